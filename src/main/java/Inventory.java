/*
 * Keeps the player's bag as a Vector of Item entries and applies each item's effect when it is
 * used. addItem fills and orders the list, and loadItems and the remove and consume methods change
 * it. useItem and useBasicItem read the itemStats, itemDescriptions and player fields to apply
 * effects and show messages. The Vector is built in the constructor, so every list method needs a
 * constructed Inventory. categoryOf and getItemCategory map an item type into bands 1 to 6 by the
 * limit constants; drawItem and drawItemIcon draw icon frames by type plus 15.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Inventory {

	final  byte tierOne   = 1;
	final  byte tierTwo   = 2, tierThree = 3, tierFour = 4, tierFive = 5, tierSix = 6;
	public static final  byte ID_LIFE_LIMIT  = 6;
	public static final  byte ID_MAGIC_LIMIT = 9;
	public static final  byte ID_TASK_LIMIT  = 28;
	public static final  byte ID_DAGGER_BASE = 9, ID_SWORD_BASE = 10, ID_SPECIAL_BASE = 11,
		               ID_LAVA_BASE  = 12, ID_FLAME_BASE = 13, ID_AMULET_BASE  = 14,
		               ID_ICE_BASE   = 15, ID_SPECIAL_END = 16;
	/**
	 * Upper bounds for categories 4 to 6 in categoryOf and getItemCategory; the first three bands
	 * use the static limits 6, 9 and 28.
	 */
	byte TIER_FOUR_LIMIT    = 37;
	byte TIER_FIVE_LIMIT    = 42;
	byte TIER_SIX_LIMIT     = 45, TIER_SEVEN_LIMIT = 46;

	/**
	 * Holds Item objects, created in the constructor; addItem keeps potions ordered by type and
	 * merges stacks for types below 6, 10 and 11.
	 */
	Vector items;// 已有道具表
	/**
	 * addItem refuses a new entry once items.size() reaches this value, except when it can merge
	 * into an existing stack.
	 */
	public byte capacity = 10;
	byte scrollOffset;
	/**
	 * Per-slot flags; only setCapacity sets them here.
	 */
	public boolean[] slotVisible = new boolean[27];
	byte cursor;
	boolean refreshNeeded = false;
    boolean loading       = false;
    byte state = 0;
    

	private void init() {
	}
	
	/**设定背包容量
	 * */
	public void setCapacity(byte capacity) {

		// capacity must not exceed 27, the length of slotVisible, or the loop below throws. Slots
		// at or above the new capacity keep their earlier flags.
		this.capacity = capacity;

		for (int i = 0; i < capacity; ++i) slotVisible[i] = true;
	}

	/**判断道具类别
	 * < ID_LIFE_LIMIT  : 药品
	 * < ID_MAGIC_LIMIT : 武器
	 * < ID_TASK_LIMIT  : 任务物品
	 */
	public int categoryOf(int itemType) {

		// Bands are tested in rising order, so the first limit the type is below wins. For
		// example, 7 gives 2, 30 gives 4 and 50 gives 0. A negative type gives 1.
		if (itemType < ID_LIFE_LIMIT)  return 1;
		if (itemType < ID_MAGIC_LIMIT) return 2;
		if (itemType < ID_TASK_LIMIT)  return 3;
		if (itemType < TIER_FOUR_LIMIT)  return 4;
		if (itemType < TIER_FIVE_LIMIT)  return 5;
		if (itemType < TIER_SIX_LIMIT)  return 6;
		return 0;
	}

	// 读取背包道具列表: {道具编号, 数量}
	public void loadItems(byte[][] spawnedItems) {

		byte tempType = 0;
		int n = 0;

		try {
			// Entries are appended in input order with no merging or sorting, unlike addItem, and
			// nothing checks capacity. Each row must hold at least the type and the count.
			n = spawnedItems.length;

			for (int i = 0; i < n; ++i) {
				tempType = spawnedItems[i][0];
				byte count = spawnedItems[i][1];

				// All six categories append the same way. A category 0 type (45 and above) is
				// skipped without notice.
				switch (categoryOf(tempType)) {
					case 1:
						items.addElement(new Item(tempType, count));
						break;

					case 2:
						items.addElement(new Item(tempType, count));
						break;

					case 3:
					case 4:
					case 5:
					case 6:
						items.addElement(new Item(tempType, count));
						break;
				}
			}
		} catch (Exception e) {
			// The log shows the category of the last type read, which is the row that failed if
			// the failure happened while reading a row.
			Dialog.logError("Loaded backpack error :" + categoryOf(tempType));
			e.printStackTrace();
		}
	}

	/**
	 * Same banding as categoryOf, but applied to the item at a list position; an index out of
	 * range throws.
	 */
	public byte getItemCategory(int index) {
		Item item = (Item) items.elementAt(index);

		if (item.type < ID_LIFE_LIMIT)  return 1;
		if (item.type < ID_MAGIC_LIMIT) return 2;
		if (item.type < ID_TASK_LIMIT)  return 3;
		if (item.type < TIER_FOUR_LIMIT)  return 4;
		if (item.type < TIER_FIVE_LIMIT)  return 5;
		if (item.type < TIER_SIX_LIMIT)  return 6;
		return 0;
	}

	
	public boolean addItem(int type, int count) {
		
		// Bag full: go on only if the item can merge into an existing stack. That means a potion
		// (below 6) or type 10 or 11 that is already in the list. Otherwise show the full message
		// and refuse.
		if (items.size() >= capacity) {
			if (type==11||type==10||type<ID_LIFE_LIMIT) // 特殊情况
			{
				int found = 0;
				for (int k = 0; k < items.size(); ++k) 
				{
					Item item = (Item)(items.elementAt(k));
				    if(item.type == type &&type==11||item.type == type &&type==10||item.type == type &&type<ID_LIFE_LIMIT)
				    	found = 1;
				}
				if(found==0)
			    {
				   GameCanvas.showMessage((byte) 0, (byte) 1, null);
				   return false;
			    }
			}
			else// 其他情况 ， 背包栏位满了。
			{
				GameCanvas.showMessage((byte) 0, (byte) 1, null);
				return false;
			}
		} // ~BAG-FULL

		// 增加物品
		if (items.size()==0) {
			// On an empty list, every type is simply added.
			items.addElement(new Item((byte) type, (byte) count));
		} else if (type < ID_LIFE_LIMIT) { // 药水，按编号排序;
			// The scan goes over the whole list, not only potions. The item goes before the first
			// entry with a larger type, or merges with an equal one. For example, [2,7] plus type
			// 1 gives [1,2,7], and plus type 2 adds to the type 2 count.
			for (int i=0; i < items.size(); ++i) {
				Item item = (Item) items.elementAt(i);

				if (type < item.type) {
					items.insertElementAt(new Item((byte) type, (byte) count), i);
					return true;
				} else
					if (type==item.type) {
					item.count += count;
					return true;
				}
			}
			items.addElement(new Item((byte) type, (byte) count));
		} else if (type < ID_MAGIC_LIMIT) { // 武器，按编号排序;

				// The new item goes before the first entry whose type is greater than or equal to
				// it, so equal weapons make a second entry. For example, [1,10] plus 7 gives
				// [1,7,10]. If no entry qualifies, the check on the last index appends it.
				for (int i=0; i < items.size(); ++i) {
					if (type<=((Item)(items.elementAt(i))).type) {
						items.insertElementAt(new Item((byte) type, (byte) count), i);
						break;
					} 
					
				if (i == items.size()-1) {
					items.addElement(new Item((byte) type, (byte) count));
					break;
				}
			}
		}
		// 有与之有同的道具,改变其数量,不另行添加新号码
		// 否则,直接添加一个新的道具号码
		else {
				// Task types 9 to 27. A second type 9 is not added. Types 10 and 11 merge their
				// counts. Other task types, or a first 10 or 11, are appended.
				if (type < ID_TASK_LIMIT) {
				for (int i=0; i < items.size(); ++i) {
					Item item = (Item) items.elementAt(i);
					
					if (type==9&&type==item.type)
					{
						return true;
					}
					else if (type==10 && type == item.type||
							 type==11 && type == item.type)
					{
						item.count += count;// 加量
						return true;
					}
				} // ~for: loop
				items.addElement(new Item((byte) type, (byte) count));
			} 
			// 不满足以上任何条件,直接添加道具
			else {
				// Inserting at size() appends, so types 28 and above always go at the end as new
				// entries.
				items.insertElementAt(new Item((byte) type, (byte) count), items.size());
			}
		}// ~outter else
		
		return true;
	}
	public void removeItemAt(byte index) {
		
		items.removeElementAt(index);
	}
	/**
	 * Removes only the first entry with that type.
	 */
	public boolean removeItemById(byte id) {
		
		for (int i=0; i < items.size(); ++i) {
			
			if (((Item) items.elementAt(i)).type==id) {
				items.removeElementAt(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when the stack reaches zero and is removed. The caller must then treat
	 * later indexes as shifted down by one.
	 */
	public boolean consumeItem(byte index) {
		
		Item item = (Item) items.elementAt(index);
		--item.count;

		if (item.count == 0) {
			items.removeElementAt(index);
			return true;
		}
		
		return false;
	}

	/**
	 * Returns true only when the used stack is removed. Equipment and types 28 and above leave the
	 * list unchanged and return false.
	 */
	public boolean useItem(byte index, Warrior player) {
		Item item = (Item) items.elementAt(index);

		// + 药品类
		if (item.type < ID_LIFE_LIMIT) {

			if (item.type < 3) {
				// Column 3 of itemStats is the HP restored and column 4 is the MP restored. For
				// example, type 1 adds 400 HP, clamped to maxHp.
				player.hp += itemStats[item.type][3];

				if (player.hp > player.maxHp) {
					player.hp = player.maxHp;
				}
				
				GameCanvas.showMessage((byte) 0, (byte) 20, "Increase:"+itemStats[item.type][3]+"Life");
				
			} else if (item.type < 6) {
				player.mp += itemStats[item.type][4];

				if (player.mp > player.maxMp) {
					player.mp = player.maxMp;
				}
				
				GameCanvas.showMessage((byte) 0, (byte) 20, "Increase:"+itemStats[item.type][4]+"Magic");
			}

			--item.count;

			if (item.count == 0) {
				items.removeElementAt(index);
				return true;
			}
		}
		// + 装备类（用后不丢失）
		else if (item.type < ID_MAGIC_LIMIT) {
			// Equipment is marked used and its count is kept.
			if(item.used==false)
			{
				item.used = true;
			}
		}
		// + 任务类
		else if (item.type < ID_TASK_LIMIT) {
			// Every task type loses one from its count, even one with no effect below.
			item.count--;
			
			if (item.type == 9) {
				GameCanvas.switchState((byte) 0, GameCanvas.defaultMode);
				if(Dialogue.queue.size() != 0){
					Dialogue.queue.removeAllElements();
				}
			}else if (item.type == 12) {// 使用后恢复10%HP
				// Integer division: a maxHp of 500 restores 50, and 13 below restores 500*3/20 =
				// 75.
				player.hp += player.maxHp/10;
				if(player.hp>player.maxHp){
					player.hp=player.maxHp;
				}
				GameCanvas.showMessage((byte) 1, (byte) 20, itemDescriptions[item.type]);
			}else if (item.type == 13) {// 使用后恢复15%HP
				player.hp += player.maxHp*3/20;
				if(player.hp>player.maxHp){
					player.hp=player.maxHp;
				}
				GameCanvas.showMessage((byte) 1, (byte) 20, itemDescriptions[item.type]);
			}else if (item.type == 14) {// 当前武器耐久恢复50点
				// The durability lane is chosen by player2.type: 0, 2 and 3 map to lanes 0, 1 and
				// 2. Any other type changes nothing, but the message still shows.
				if(GameCanvas.player2.type==0){
					GameCanvas.player2.hpLane0 += 50;
					if(GameCanvas.player2.hpLane0 > GameCanvas.player2.initialHp)
					{
						GameCanvas.player2.hpLane0 = GameCanvas.player2.initialHp;
					}
				}else if(GameCanvas.player2.type==2){
					GameCanvas.player2.hpLane1 += 50;
					if(GameCanvas.player2.hpLane1 > GameCanvas.player2.initialHp)
					{
						GameCanvas.player2.hpLane1 = GameCanvas.player2.initialHp;
					}
				}else if(GameCanvas.player2.type==3){
					GameCanvas.player2.hpLane2 += 50;
					if(GameCanvas.player2.hpLane2 > GameCanvas.player2.initialHp)
					{
						GameCanvas.player2.hpLane2 = GameCanvas.player2.initialHp;
					}
				}
				GameCanvas.showMessage((byte) 1, (byte) 20, "Restore the current weapon 50 point durable");
			}
			else if (item.type == 16) {// 当前武器耐久全满，并提高生命上限
				if(GameCanvas.player2.type==0){
					GameCanvas.player2.hpLane0 = GameCanvas.player2.initialHp;
					if(GameCanvas.player2.hpLane0 > GameCanvas.player2.initialHp)
					{
						GameCanvas.player2.hpLane0 = GameCanvas.player2.initialHp;
					}
				}else if(GameCanvas.player2.type==2){
					GameCanvas.player2.hpLane1 = GameCanvas.player2.initialHp;
					if(GameCanvas.player2.hpLane1 > GameCanvas.player2.initialHp)
					{
						GameCanvas.player2.hpLane1 = GameCanvas.player2.initialHp;
					}
				}else if(GameCanvas.player2.type==3){
					GameCanvas.player2.hpLane2 = GameCanvas.player2.initialHp;
					if(GameCanvas.player2.hpLane2 > GameCanvas.player2.initialHp)
					{
						GameCanvas.player2.hpLane2 = GameCanvas.player2.initialHp;
					}
				}
				
				// Adds a third of maxHp. For example, a maxHp of 600 gets a bonus of 200 and
				// becomes 800.
				player.maxHpBonus =(short)(player.maxHp / 3);
				player.maxHp += player.maxHpBonus;
				GameCanvas.showMessage((byte) 1, (byte) 20, "Fully restored weapons durable and increase the upper limit of 30% HP");
			}

			if (item.count == 0) {
				items.removeElementAt(index);
				return true;
			}
		}
		return false;
	}

	/**
	 * Rows are indexed by item type, 0 to 28. useItem and useBasicItem read column 3 as HP and
	 * column 4 as MP.
	 */
	public final short itemStats[][] = {{40,100,0,150,0},//初级生命0
		{160,400,0,400,0},//中级生命1
		{600,800,0,1000,0},//大级生命2
		{40,100,0,0,150},//初级魔力3
		{160,400,0,0,400},//中级魔力4
		{600,800,0,0,1000},//大级魔力5
		{1,0,0,9,0},//武器6
		{1,0,0,9,0},//武器7
		{1,0,0,9,0},//武器8
		{1,500,0,0,0},
		{1,0,0,9,0},
		{1,0,0,9,0},
		{300,600,0,2,0},
		{300,600,0,2,0},
		{120,300,0,2,0},
		{2000,5000,0,100,0},
		{800,2000,0,2,0},
		{200,500,0,2,0},
		{200,500,0,2,0},
		{200,500,0,2,0},
		{1,0,0,2,0},
		{1,0,0,2,0},
		{1,0,0,2,0},
		{1,0,0,2,0},
		{1,0,0,2,0},
		{1,0,0,2,0},
		{1,0,0,2,0},
		{1,0,0,2,0},
		{1,0,0,2,0},
	};
	/**
	 * Indexed by item type, as is itemDescriptions, which useItem reads for types 12 and 13.
	 */
	final String[] itemNames = {
			"Small Life Pharmacy",
			"Life in Pharmacy",
			"Big Life Pharmacy",
			"Small magic potions",
			"In magic potions",
			"Big magic potions",
			"Lightsaber",
			"Sword",
			"Dagger",
			"Back to the city",
			"Lava flower",
			"Flame debris",
			"Hematospermia",
			"Ice Soul",
			"Refining knife Stone",
			"Phoenix tail feathers",
			"Arcanum ",
			"Forged",
			"Obsidian",
			"Fine stone",
			"Qiong Yu",
			"Spike",
			"Wind feather",
			"Amulet",
			"Tai Nisi waiting",
			"Lava cave key",
			"Live the tower emblems",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			};
	
	final String itemDescriptions[] = { 
			"Can restore a small amount of the value of life",
			"Can recover the amount of the value of life",
			"Can restore the value of life",
			"Can restore a small amount of mana",
			"Can recover the amount of mana",
			"Can recover a lot of mana",
			"Lightsaber Description: ancient race to the communication tools",
			"Sword Description: The soul shining opacity blue light of the inviolability of",
			"The dagger instructions such as: the soul flashing the inviolability of opacity and blue light",
			"From the level of the characters sent back to the forefront of heaven .",
			"The task of props",
			"The task of props",
			"Restore 10% HP",
			"Restore 15 % HP",
			"50 point durable recovery of a weapon",
			"When the character dies , the items automatically , the role of the resurrection and restore 25% HP , and the current screen strange has been pushed back hard straight .The article has a number of carrying limit",
			"100% durable HP upper limit of 30% of the blood to restore the current weaponry",
			"Forging items: to enhance the power of 1% to 10%",
			"Forging items: to enhance the physical 1% to 10%",
			"Forging items : to enhance the defense of 1% to 11%",
			"The task of props",
			"The task of props",
			"The task of props",
			"The task of props",
			"The task of props",
			"The task of props",
			"The task of props",
			"The task of props",
			"The task of props",
			"The task of props",
			"The task of props",
			"The task of props",
			"Special items",
			"Special items",
			"Special items",
			"Special items",
			"Special items",
			"Special items",
			"Special items",
			"Special items"};
	
	public final byte itemLinks[][] = {
			{0, 2},
			{4, 5},
			{6, 1, 1, 0, 1},
			{7, 1, 0, 0, 1},
			{8, 1, 0, 0, 1},
	};
	
	/**
	 * init runs first and has no effect. The Vector is created after setCapacity, which touches
	 * only slotVisible.
	 */
	public Inventory(GameCanvas canvas) {

		init();
		setCapacity((byte) 10);
		items = new Vector();
	}
	public void drawItem(Graphics g, short x, short y, Item item)
	{
		if(item.type < ID_LIFE_LIMIT)
			GameCanvas.iconSprites.drawFrame(x, y, item.type+ 15,  0, 0, g);//药品
		else if(item.type < ID_MAGIC_LIMIT)
			GameCanvas.iconSprites.drawFrame(x, y, item.type+ 15,  0, 0, g);// 神兵	
		else if(item.type < ID_TASK_LIMIT)
			GameCanvas.iconSprites.drawFrame(x, y, item.type+ 15,  0, 0, g);
		else
			GameCanvas.iconSprites.drawFrame(x, y, item.type+ 15,  0, 0, g);
		
		// Counts are drawn only for potions and types 10 and 11, the non-potion types that addItem
		// merges into stacks.
		if((item.type < ID_LIFE_LIMIT) || (ID_SWORD_BASE == item.type) || (ID_SPECIAL_BASE == item.type)){ 
			Dialog.drawNumber(x + 4, y+2, 5, item.count, GameCanvas.spriteSheet, 48, true, g);
		}
	}
	
	public void drawItemIcon(Graphics g, short x, short y, byte itemType, byte count)
	{
		GameCanvas.iconSprites.drawFrame(x, y, itemType+ 15, 0,0, g);
		
		if(itemType < ID_LIFE_LIMIT)
			Dialog.drawNumber(x + 4, y+2, 5, count, GameCanvas.spriteSheet, 48, true, g);
	}
	
	/**
	 * index is treated as an item type, not a list position, and no Item is consumed. Instead
	 * player2.nextAction is decremented, and true is returned once it reaches zero. Types 6 and
	 * above do nothing and return false.
	 */
	public boolean useBasicItem(byte index, Warrior player) {

		// + 药品类
		if (index < ID_LIFE_LIMIT) {

			if (index < 3) {
				player.hp += itemStats[index][3];

				if (player.hp > player.maxHp) {
					player.hp = player.maxHp;
				}
				
				GameCanvas.showMessage((byte) 0, (byte) 20, "Increase:"+itemStats[index][3]+"Life");
				
			} else if (index < 6) {
				player.mp += itemStats[index][4];

				if (player.mp > player.maxMp) {
					player.mp = player.maxMp;
				}
				
				GameCanvas.showMessage((byte) 0, (byte) 20, "Increase:"+itemStats[index][4]+"Magic");
			}

			--GameCanvas.player2.nextAction;

			if (GameCanvas.player2.nextAction == 0) {
				return true;
			}
		}
		
		
		return false;
	}

	public class Item {
		byte type;
		byte count;
		byte slot;
		byte extraA, extraB;
		boolean used;
		byte extraC;


		/**
		 * slot starts at -1 and used starts false; only useItem changes used here.
		 */
		public Item (byte type, byte count) {
			this.type = type;
			this.count = count;
			this.used = false;
			this.slot = -1;
		}
	}
}
