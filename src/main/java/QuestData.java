/**
 * Static, read-only quest content plus the current quest position. dialogues and idleDialogues are
 * nested by speaker group, then step, then line. taskTexts gives a title, objective and reward per
 * task, and questTable holds five bytes per quest row. currentStage and currentSubStage are shared
 * static state, and creating any QuestData overwrites them for every reader. The tables are plain
 * arrays with no bounds checks, so callers must keep their indexes within each group's own length;
 * groups and their idle counterparts differ in size.
 */
public class QuestData {
    
	/**
	 * Shared by all code that reads QuestData; only the constructor writes it here.
	 */
	public static int currentStage =0;
	/**
	 * Paired with currentStage. Both are set together by the constructor, so one should not be
	 * read as current without the other.
	 */
	public static byte currentSubStage =0;

	/**
	 * Indexed as dialogues[group][step][line]. Each step is an array of lines shown in order, and
	 * groups have different step counts (group 2 has 12 steps, group 1 has one). Step indexes must
	 * stay below the size of their own group.
	 */
	public static String[][][] dialogues = {
	// dialogues[0]
		{ {"Sos cover : the real world also need you to save ."},
		  {"Sos cover: the arena to get a win ."},
		  {"Sos cover: the arena with three victories ."},
		  {"Sos cover: Arena eight victories ."},
		  {"Sos cover : the completion of the final trials of the arena ."} },
		
		// dialogues[1]: merchant
		{ {"Holm : Come, come, buy things ."} },
		
		// dialogues[2]
		{ {"Cronos : I have been very weak .",
		   "Noah : there are ways to save the common people ?",
		   "Cronos : I hope you beat the devil Sim .",
		   "Noah : I want to Shou Ren Xin , rescued Xima",
		   "Cronos : No, Noah , you are too weak" },
		  {"Cronus : first went to visit Bruno ."},
		  {"Noah: I've been ready for the elders .",
		   "Cronos : I hope you will succeed."},
		  {"Cronos : Well , yes, we continue to move forward !"},
		  {"Cronus : Hurry damage the seal, time is running out ."},
		  {"Cronus : to find an angel , sos cover to talk about ."},
		  {"Cronus : you always ready for battle ."},
		  {"Cronos : We want to go to cold Frozen former !",
		   "Noah: I've been ready for the elders .",
		   "Cronus : go ask Hina ."},
		  {"Cronos : I believe in your ability !"},
		  {"Cronus : go to the original frozen to find the Taini Si Mami ."},
		  {"Cronus : silvery in the vicinity of Tai Nisi ."},
		  {"Cronos : The ultimate challenge around the corner , red !"} },
		
		// dialogues[3]
		{ {"Hina : Noah you are seriously injured and can not tamper with .",
		   "Noah : I'm fine, sister Xima it ?",
		   "Hina : ...",
		   "Noah : I am or what will not change .",
		   "Hina : We keep Mozu fighting in the end .",
		   "Noah : Tell me how to do next .",
		   "Hina : to ask the elders of Cronus ."},
		  
		  {"Hina : help me adopt some natural lava spend it"},
		  {"Hina : You get really amulet ."},
		  {"Hina : look for Bruno to ask to see ."},
		  {"Hina : You can be equipped with amulets ."} },            
		
		// dialogues[4]
		{ {"Lu Sha Princess : After reading beat the devil !"} },
		
		// dialogues[5]: weapon master
		{ {"Bruno : to find the merchant Holm"},
		  {"Bruno : flame debris to find it!"},
		  {"Bruno : repair amulet easy!"},
		  {"Bruno : go to the ice caves to get Qiongyu"},
		  {"Bruno : the ice caves to get Spike"},
		  {"Bruno : go to the ice caves to get the phoenix feather"},
		  {"Bruno : the pieces to get the furnace up !"} }
	};

	/**
	 * Same nesting as dialogues, but many steps are zero-length arrays, so a caller must handle
	 * having no lines to show. Group sizes differ from dialogues (group 0 has six steps here
	 * against five there), so a step valid in one table is not always valid in the other.
	 */
	public static String[][][] idleDialogues = {
		// idleDialogues[0]
		{ new String[0], new String[0], new String[0], new String[0], new String[0], 
		  {"Sos cover : go to the arena and thought level ."} },
		
		// idleDialogues[1]: merchant
		{ {"Holm : Here I can be a good thing ."}, new String[0] },
		
		// idleDialogues[2]
		{ {"Cronus : I know your child ."},
		  new String[0], new String[0], new String[0], new String[0], new String[0],
		  new String[0], new String[0], new String[0], new String[0], new String[0],
		  new String[0] },
		
		// idleDialogues[3]
		{ {"Hina : This flower I think of the sister ."},
		  new String[0], new String[0] },
		
		// idleDialogues[4]
		{ new String[0] },
		
		// idleDialogues[5]: weapon master
		{ {"Bruno : This sword is tailored for you ."}, new String[0],new String[0],
		   new String[0],new String[0], new String[0], new String[0], new String[0]
		}
	};

	/**
	 * Prefix label for the task display, stored apart from taskTexts.
	 */
	public static String taskTypeLabel = "Task type:";
    /**
     * Each row has three strings: title, objective and reward. The objective starts with a word
     * followed by a '^'. Some rewards are empty strings, so a display must allow blank reward
     * text. Rows line up with the tasks by index.
     */
    public static String[][] taskTexts = {
    	{"( Main ) dead are gone", "Conversation ^ went to the elders of Cronus .", ""},
    	{"(Primary) time secret", "Conversation ^", ""},
    	{"(Master ) to restore the strength of a", "Conversation ^ go to Bruno .", "Get weapons lightsaber"},
    	{"( Main ) to restore the strength of two", "Conversation ^ to find the merchant Holm .", "2 bottles of red ^ 2 bottle Blue"}, 
    	{"(Main) chopper small scale", "Upgrade ^ to the lava cave to rise to 5 .", "Get lightsabers weapon skills Star"}, 
    	{"(primary)The exercise of the  flame", "After the Daguai ^ lava cave kill 20 ooze , the report Cronus .", "Gold award"}, 
    	{"( Support ) to collect lava spend", "Collection ^ collected in the lava caves five lava spend .", "Lightsaber weapon skills month India"}, 
    	{"( Sticks) with useful fragments", "Collection ^ 10 flame debris to Bruno", "Get a bottle of red"}, 
    	{"( Branch ) reasonable transaction", "Collect ^ gather flame debris 10 to", "5 cell pack , opened"}, 
    	{"(Primary) time secret", "Timing challenges ^ 3 minutes kill checkpoints strange rushed to the lava caves", "Lightsaber weapon skills Stars eclipse"},  
    	{"(Main) ancient athletics", "Conversation ^ find sos cover .", "5 cell pack , opened"}, 
    	{"(Main) ancient athletics", "Conversation ^", "Ancient arena opens"}, 
    	{"(Main) become a legend", "Dungeon ^ arena for the victory of a challenge .", "A bottle of small potions"}, 
    	{"(Main) became legendary 2", "Dungeon ^ Arena for the three challenges of victory .", "3 bottle potions"}, 
    	{"(Main) Legend 3", "Dungeon ^ Arena eight challenge victory .", "5 bottles of big health capsules"}, 
    	{"( Master) to become a legend 4", "Dungeon ^ complete the final trials in the arena .", "The key to the lava cave"}, 
    	{"( Main ) the essence of time", "Conversation ^ key to Lu Sha Princess", "5 cell pack , opened"}, 
    	{"(Main) clearance lava hole", "Kill Boss, ^", "Get Sword"}, 
    	{"(Main) frozen original", "Investigation ^ of the specified map to map the left to find the clue of the ice tower .", "Sword skills \"Hurricane \""}, 
    	{"( Main ) Ice River Body", "Conversation ^", "Sword skills \"earthquake \""}, 
    	{"( Main ) Ice River Body 2", "Conversation ^ Bruno asked to recast amulet thing .", "Get sword skill \"Tsunami \""}, 
    	{"( Main ) Ice River Body 3", "Conversation ^ in the freezing of the original to find the other parts of the amulet .", "Access to weapons dagger"}, 
    	{"(Main) Ice Creek Body 4", "Cross the border to find the original - ^ in the frozen Qiongyu", "Dagger skills \" bloodthirsty \""}, 
    	{"( Main ) Ice River Body 5", "Clearance ^ within three minutes of freezing of the original find - Spike", "Dagger skills \" Eviscerate \""},
    	{"( Main ) Ice River Body 6", "Pass ^ in the freezing of the original find - phoenix feather", "Dagger skills twisted muscle \""}, 
    	{"(Main) Ice River Body 7", "synthesis ^ re - cast the amulet ( required emblems , Qiong Yu , Spike, phoenix feather ) .", "Get amulet"}, 
    	{"(Main) Body / completed", "Conversation ^ will take the matter to the amulet Hina ( required amulet ) .", "Access to jewelry - [ Tai Nisi waiting ]"}, 
    	{"(Main) Tai Nisi Ice Queen", "Pass ^ equipment [ Tai Nisi waiting for , go to the original freezing points two , check it out .", ""}, 
    	{"(Main) ice mirror edge", "Clearance ^ 3 Tai Nisi of the original break in the frozen ice mirror phantom , and with Taini Si Mami dialogue .", ""}, 
    	{"(Main) forgotten ringtones", "Conversation ^", ""}, 
    	{"(Main) final challenge", "Kill devil Xin ^", ""} 
    };
    
    /**
     * Five bytes per row. The first column never decreases down the table, from 1 to 20. Columns 1
     * and 3 hold values from 31 to 36, and columns 2 and 4 hold small step counters. For each
     * value in column 1, column 2 counts up by one at each later row with that value; rows with 33
     * run from 0 to 11.
     */
    public static byte[][] questTable = {
    	{1,34,0,33,0},
    	{1,33,0,33,1},
    	{2,33,1,36,0},
    	{2,36,0,32,0},
    	{2,33,2,33,2},
    	{5,33,3,33,3},
    	{5,34,1,34,0},
    	{5,36,1,36,1},
    	{8,32,0,32,1},
    	{8,33,4,33,4},
    	{10,33,5,31,0},
    	{10,31,0,31,1},
    	{10,31,1,31,2},
    	{10,31,2,31,3},
    	{10,31,3,31,4},
    	{10,31,4,31,5},
    	{12,35,0,35,0},
    	{12,33,6,33,5},
    	{15,33,7,33,6},
    	{15,34,2,34,1},
    	{15,34,3,36,2},
    	{15,36,2,36,3},
    	{15,36,3,36,4},
    	{16,36,4,36,5},
    	{17,36,5,36,6},
    	{18,36,6,36,7},
    	{19,34,4,34,2},
    	{20,33,8,33,7},
    	{20,33,9,33,8},
    	{20,33,10,33,9},
    	{20,33,11,33,10}
    };
    
    /**
     * Taken from questTable at class load, so it holds the row count, 31, and changes if rows are
     * added.
     */
    public static int questCount = questTable.length;
    /**
     * Rises in order but skips 5 through 9, so it cannot be used as a dense index; look values up
     * instead of treating position as id.
     */
    public static byte[] questIds = {
    	0, 1, 2, 3, 4, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
        21, 22, 23, 24, 25, 26, 27, 28, 29, 30
    };

    /**
     * Building an instance only sets the shared statics. Every reader of currentStage and
     * currentSubStage sees the new values, and the object itself holds no state.
     */
    public QuestData(int curStage,byte subStage){
    	QuestData.currentStage = curStage;
    	QuestData.currentSubStage = subStage;
    }
}
