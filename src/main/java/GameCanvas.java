/*
 * Runs the game on its own thread: each tick advances the shared counters, the fade and the stage
 * script, the warrior, stage crossing, the camera, every entity's physics and AI, the HUD and the
 * particles; then it repaints. Key presses are routed by screenState to the play, bag, talk or
 * task-list handlers, and any screen other than PLAY sets paused. The static fields are the shared
 * state that the actors, the HUD and Dialogue read directly. The constructor must finish its
 * loading before loadStage is called, because loadStage needs map and hud to exist.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.Loader;
import app.game.PagedText;
import app.game.RichTextLayout;
import app.game.Sprite;

/**
 * The game: the loop, the keys, the painting and the screens. map holds the stage, player2 the
 * warrior, entities the enemies, objects and NPCs of the stage, effects the Particles.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * Values of screenState; switchScreen and switchState pause play for every value other than
     * PLAY.
     */
    static final byte PLAY = 0, BAG = 1, TALK = 2, TASKS = 3;
    /** The screen state in which a new warrior starts at full power; no screen leads to it. */
    static final byte defaultAction = 9;
    /** The stage that the way back (item 9) and a new life lead to: the village. */
    static byte defaultMode = 7;
    /**
     * switchState puts the warrior at this map position each time it enters PLAY, whatever stage
     * is loaded.
     */
    static final short RESPAWN_X = 454, RESPAWN_Y = 112;
    /** Enemy types that have a sprite, in the order of the /enemy pack; the image follows them. */
    static final byte[] SPRITE_TYPES = { 0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 30, 31, 32, 33, 34, 35, 36, 37 };
    /**
     * Pairs handed to inventory.loadItems when the game starts.
     */
    static final byte[][] START_KIT = { {0, 3}, {3, 2}, {9, 1}, {12, 1}, {13, 1}, {14, 1}, {16, 1} };
    /** Texts of showMessage by id; id 20 shows the text given. */
    static final String[] MESSAGES = { null, "The bag is full", null, null, "The weapon is worn out" };
    /**
     * talk() does not finish these tasks when the warrior speaks to the task's target NPC;
     * isKillTask finds them by a linear scan.
     */
    static final int[] KILL_TASKS = { 5, 17, 28 };

    static int screenWidth, screenHeight;
    static Font font;
    static Display display;
    /**
     * updateScreenPosition reads the view from this map, so it must exist before any actor moves.
     */
    static GameMap map;
    static Warrior player2;
    /**
     * Holds Actors; tick walks a copy of this list, so an actor's runAi can add or remove entities
     * without upsetting the loop.
     */
    static Vector entities = new Vector();
    /**
     * tick walks this list backwards, so removing a finished Particle does not skip the one after
     * it.
     */
    static Vector effects = new Vector();
    static Hud hud;
    static Inventory inventory;
    static Sprite effectSprite, iconSprites, spriteSheet;
    /**
     * Indexed by enemy type; only the types listed in SPRITE_TYPES get a Sprite, and the other
     * slots stay null.
     */
    static Sprite[] enemySprites = new Sprite[38];

    /** Ticks 0 to 79, or 80 while play is paused, which stops the warrior's frames. */
    static int frameCounter;
    /**
     * Advances on every tick, even while paused, and is the frame index used for both spark
     * effects.
     */
    static int animFrame;
    /** Per NPC (type - 31): its talk prompt is up. */
    static boolean[] talkShown = new boolean[7];
    /** The NPC beside the warrior (type - 31), or -1. */
    static byte talkNpc = -1;
    /**
     * While talkBlink is above 0, the prompt shows only when talkBlink % 4 < 2, which is two ticks
     * on and two off; talkFrame / 3 % 3 lifts the prompt by 0 to 2 pixels.
     */
    static int talkBlink, talkX, talkY, talkFrame;
    static boolean altMode;
    static byte screenState;
    /**
     * While this is set, the warrior, the HUD and the talk timers stop, but the entities still run
     * their physics and AI on every tick.
     */
    static boolean paused;
    static boolean flashRequested;
    /**
     * paint draws white on even flashFrame values below flashLength; startFlash(15) gives 8 white
     * frames (0, 2, ..., 14) out of 15.
     */
    static int flashFrame, flashLength;
    /** The stage's fade-in: 0 dark, 1 half, 2 done. */
    static int fadeStep, fadeTicks;
    /** The stage's script: the bosses stand while it is below 2; it rises after the fade-in. */
    static int phase, phaseTicks;
    /** Hit points of the boss in view, drawn as the boss bar. */
    static int expPoints;
    static boolean chestOpened;
    /**
     * Per task: 0 not yet given, 1 given by talk(), 2 done by finishTask.
     */
    static byte[] taskStatus = new byte[QuestData.questCount];
    static String message;
    static byte messageType;
    static int messageTime;
    /**
     * Graphics of the latest paint, which tick passes to the warrior and the spark drawers use; it
     * is null on the first tick, because run ticks before its first repaint.
     */
    private static Graphics current;

    private boolean running;
    /**
     * Set on press and cleared on release; while one is held, tick starts the walk again whenever
     * the warrior stands idle.
     */
    private boolean leftHeld, rightHeld;
    private RichTextLayout taskText = new RichTextLayout();
    /** The chosen item's description, wrapped under the bag's list. */
    PagedText itemText = new PagedText(4);

    public GameCanvas() {
        setFullScreenMode(true);
        // Actors reach the canvas through this static field.
        Actor.canvas = this;
        screenWidth = getWidth();
        screenHeight = getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Loader loader = new Loader();
        loader.open("/ui");
        iconSprites = new Sprite(loader, 0);
        spriteSheet = new Sprite(loader, 1);
        effectSprite = new Sprite(loader, 2);
        // All three UI sprites share the pack's image at index 3.
        Image image = loader.getImage(3);
        iconSprites.setImage(image);
        spriteSheet.setImage(image);
        effectSprite.setImage(image);
        loader.open("/enemy");
        // The enemy image comes right after the enemy sprites; sprite i belongs to type
        // SPRITE_TYPES[i], so sprite 8 is type 10.
        image = loader.getImage(SPRITE_TYPES.length);
        for (int i = 0; i < SPRITE_TYPES.length; i++) {
            enemySprites[SPRITE_TYPES[i]] = new Sprite(loader, i);
            enemySprites[SPRITE_TYPES[i]].setImage(image);
        }
        loader.close();
        hud = new Hud();
        inventory = new Inventory(this);
        inventory.loadItems(START_KIT);
        map = new GameMap();
        player2 = new Warrior((short)28, (short)7, (byte)16, (byte)16);
        player2.loadRoleSprites(loader);
        player2.loadAttackSprite(loader);
        player2.loadDefenseSprite(loader);
        new QuestData(0, (byte)0);
        // loadStage clears hud.shots, so hud has to be created before this call.
        loadStage(defaultMode);
        player2.setState((byte)0);
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long started = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            try {
                // Aims at 80 ms a frame: a tick and paint that take 30 ms sleep 50 ms, and one
                // that takes 95 ms still sleeps the 10 ms floor.
                Thread.sleep(Math.max(10, 80 - (System.currentTimeMillis() - started)));
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    /**
     * Resets only the stage's own state (fade, script, boss bar, shots, talk prompts); callers
     * place the warrior themselves.
     */
    static void loadStage(byte stage) {
        map.load(stage);
        fadeStep = 0;
        fadeTicks = 0;
        phase = 0;
        phaseTicks = 0;
        flashRequested = false;
        expPoints = 0;
        hud.shots.removeAllElements();
        hud.bossMax = 0;
        talkNpc = -1;
        for (int i = 0; i < talkShown.length; i++)
            talkShown[i] = false;
    }

    /** One tick of the game. */
    void tick() {
        animFrame++;
        // Cycles 0 to 79 and holds at 80 while paused, which makes BattleWorld.animate stop moving
        // frames on.
        frameCounter = paused ? 80 : (frameCounter + 1) % 80;
        if (messageTime > 0)
            messageTime--;
        // fadeStep becomes 1 on tick 4 and 2 on tick 8 after a load; from then on phase rises
        // every 20 ticks, reaching 2 at tick 48.
        if (fadeStep < 2 && ++fadeTicks % 4 == 0)
            fadeStep++;
        else if (fadeStep == 2 && phase < 2 && ++phaseTicks % 20 == 0)
            phase++;
        if (flashFrame < flashLength)
            flashFrame++;
        ScreenShake.tick();
        if (!paused) {
            if (talkBlink > 0)
                talkBlink--;
            talkFrame++;
            // The warrior moves before crossEdge, so a step taken this tick can carry it across
            // the map's edge.
            player2.tick(current);
            crossEdge();
            if ((player2.state == 0 || player2.state == 1) && (leftHeld || rightHeld))
                walk(rightHeld);
            // Once state 69 or 78 plays its last frame, the run restarts in the village.
            if ((player2.state == 69 || player2.state == 78) && player2.animFinished())
                newLife();
        }
        // The camera follows before the entities update, so their screen positions use this tick's
        // view.
        map.follow(player2);
        Object[] list = new Object[entities.size()];
        entities.copyInto(list);
        for (int i = 0; i < list.length; i++) {
            Actor actor = (Actor)list[i];
            // Passing true stops walking states 2 and 3 from stepping here; each entity's own AI
            // moves it.
            actor.updatePhysics(true);
            actor.runAi();
        }
        if (!paused)
            hud.tick();
        for (int i = effects.size() - 1; i >= 0; i--)
            if (!((Particle)effects.elementAt(i)).tick())
                effects.removeElementAt(i);
    }

    /** Past the map's edge, the warrior enters the next or previous stage, or is held at the end. */
    private void crossEdge() {
        // -1 past the left edge, 1 past the right edge, 0 while inside the map.
        int dir = player2.worldX < 0 ? -1 : player2.worldX > map.maxX() ? 1 : 0;
        if (dir == 0)
            return;
        // A negative stage means the map has no stage that way, so the warrior is held at 0 or at
        // maxX.
        byte next = map.nextStage(dir);
        if (next < 0) {
            player2.setWorldX((short)(dir < 0 ? 0 : map.maxX()));
            return;
        }
        loadStage(next);
        // Leaving to the left uses entry 1 of the new stage and leaving to the right uses entry 0;
        // the entry tile becomes the pixel at its horizontal centre and top edge.
        short[] entry = map.entry(dir < 0 ? 1 : 0);
        player2.setWorldX((short)(entry[0] * GameMap.TILE + GameMap.TILE / 2));
        player2.setWorldY((short)(entry[1] * GameMap.TILE));
    }

    /** After the death animation the run goes on in the village with full hit points. */
    private void newLife() {
        player2.hp = player2.maxHp;
        player2.stepSize = 4;
        player2.gravity = -6;
        // Loads defaultMode and places the warrior at RESPAWN_X, RESPAWN_Y.
        switchState(PLAY, defaultMode);
        player2.markAttacked();
    }

    /** Goes to a screen; the play screen loads the stage given and puts the warrior at its start. */
    static void switchState(byte state, int stage) {
        screenState = state;
        paused = state != PLAY;
        if (state == PLAY) {
            loadStage((byte)stage);
            player2.setWorldX(RESPAWN_X);
            player2.setWorldY(RESPAWN_Y);
            // Clears any held down command, as releasing the down key does.
            player2.command = -1;
            // Idle state 0 faces right and idle state 1 faces left.
            player2.setState((byte)(player2.facingRight ? 0 : 1));
        }
    }

    static void showMessage(byte type, byte id, String text) {
        // Id 20 shows the text given; any other id looks its text up in MESSAGES.
        message = id == 20 ? text : MESSAGES[id];
        messageType = type;
        messageTime = 30;
    }

    static void startFlash(int length) {
        flashLength = length;
        flashFrame = 0;
        flashRequested = true;
    }

    static void tryCompleteTask(int id) {
        // Only a task with status 1 finishes; calls for tasks not yet given or already done do
        // nothing.
        if (taskStatus[id] == 1)
            finishTask(id);
    }

    private static void finishTask(int id) {
        taskStatus[id] = 2;
        if (id == 29)
            startFlash(15);
        // Finishing the current task moves QuestData on to the next one.
        if (id == QuestData.currentStage)
            new QuestData(id + 1, (byte)0);
    }

    static void drawGuardSpark(int x, int y) {
        effectSprite.draw(x, y, 11, animFrame, 0, current);
    }

    static void drawAttackSpark(int x, int y) {
        effectSprite.draw(x, y, 12, animFrame, 0, current);
    }

    // ---- keys ----

    protected void keyPressed(int code) {
        // The game action is asked for negative key codes only; keys 2, 4, 6, 8 and 5 are mapped
        // to directions and fire whatever the device reports.
        int action = code < 0 ? getGameAction(code) : 0;
        if (code == KEY_NUM2) action = UP;
        else if (code == KEY_NUM4) action = LEFT;
        else if (code == KEY_NUM6) action = RIGHT;
        else if (code == KEY_NUM8) action = DOWN;
        else if (code == KEY_NUM5) action = FIRE;
        switch (screenState) {
        case PLAY:
            playKey(code, action);
            break;
        case BAG:
            bagKey(code, action);
            break;
        case TALK:
            // FIRE drops the line shown, and once no line is left play resumes.
            if (action == FIRE && !Dialogue.next())
                switchScreen(PLAY);
            else if (action == UP || action == DOWN)
                Dialogue.page.scrollBy(action == DOWN ? 4 : -4);
            else if (action == LEFT || action == RIGHT)
                Dialogue.page.turnPage(action == RIGHT);
            break;
        case TASKS:
            if (code == KEY_POUND || action == FIRE)
                switchScreen(PLAY);
            else if (action == UP || action == DOWN)
                taskText.scroll(action == DOWN ? 6 : -6);
            else if (action == LEFT || action == RIGHT)
                taskText.movePage(action == RIGHT);
            break;
        }
    }

    protected void keyReleased(int code) {
        int action = code < 0 ? getGameAction(code) : 0;
        // The chain is else-if, so each release clears one flag at most.
        if (action == LEFT || code == KEY_NUM4)
            leftHeld = false;
        else if (action == RIGHT || code == KEY_NUM6)
            rightHeld = false;
        else if (action == DOWN || code == KEY_NUM8)
            player2.command = -1;
        // A walk whose key is no longer held drops to the idle state with the same facing: 3
        // becomes 0 and 2 becomes 1.
        if ((player2.state == 2 && !leftHeld) || (player2.state == 3 && !rightHeld))
            player2.setState((byte)(player2.state == 3 ? 0 : 1));
    }

    private void switchScreen(byte state) {
        screenState = state;
        paused = state != PLAY;
    }

    /**
     * States 0 to 3 are the idle and walking states.
     */
    private static boolean standing(byte state) {
        return state >= 0 && state <= 3;
    }

    private void playKey(int code, int action) {
        Warrior w = player2;
        // Raw number keys are handled first and return; keys 2, 4, 5, 6 and 8 are not cased here,
        // so they fall through to the action switch.
        switch (code) {
        case KEY_NUM1:
            skill(0);
            return;
        case KEY_NUM3:
            skill(1);
            return;
        case KEY_NUM7:
            skill(2);
            return;
        case KEY_NUM9:
            if (standing(w.state)) {
                // Cycles type through 0, 1 and 2 and restarts the idle state facing the same way.
                w.type = (byte)((w.type + 1) % 3);
                w.setState(w.facingRight ? (byte)0 : (byte)1);
            }
            return;
        case KEY_NUM0:
            quickPotion();
            return;
        case KEY_STAR:
            switchScreen(BAG);
            return;
        case KEY_POUND:
            openTasks();
            return;
        }
        switch (action) {
        case LEFT:
        case RIGHT:
            // The flags are or-ed in, so holding both keys keeps both set.
            leftHeld |= action == LEFT;
            rightHeld |= action == RIGHT;
            if (standing(w.state))
                walk(action == RIGHT);
            break;
        case UP:
            // Up while walking gives 14 or 15 (state 3 gives 15); up while idle gives 9 facing
            // right or 8 facing left.
            if (w.state == 2 || w.state == 3)
                w.setState(w.state == 3 ? (byte)15 : (byte)14);
            else if (standing(w.state))
                w.setState(w.facingRight ? (byte)9 : (byte)8);
            break;
        case DOWN:
            // Down is stored as command 6 facing right or 5 facing left until the key is released.
            w.command = (byte)(w.facingRight ? 6 : 5);
            break;
        case FIRE:
            // FIRE talks only while the prompt of the NPC beside the warrior is up; otherwise it
            // attacks.
            if (talkNpc != -1 && talkShown[talkNpc])
                talk();
            else
                attack();
            break;
        }
    }

    /** Starts a walk to the side given, facing it. */
    private void walk(boolean right) {
        player2.setFacing(right);
        player2.setState(right ? (byte)3 : (byte)2);
    }

    /** Ground attack: starts the combo or carries it on; in the air, the air attack of the jump. */
    private void attack() {
        Warrior w = player2;
        // Left-facing states are even and right-facing ones odd, so an attack from a right-facing
        // idle warrior sets state 77.
        int side = w.facingRight ? 1 : 0;
        switch (w.state) {
        case 0: case 1: case 2: case 3:
            w.cooldownTicks = 0;
            w.setState((byte)(76 + side));
            break;
        case 76: case 77:
            // A press during the ground combo only sets cooldownTicks to 6 instead of restarting
            // the state.
            w.cooldownTicks = 6;
            break;
        case 8: case 9: case 50: case 51:
            w.setState((byte)(22 + side));
            break;
        case 10: case 11: case 56: case 57:
            w.setState((byte)(26 + side));
            break;
        case 14: case 15: case 52: case 53:
            w.setState((byte)(30 + side));
            break;
        case 16: case 17: case 54: case 55:
            w.setState((byte)(34 + side));
            break;
        }
    }

    /** Skill i of the weapon, paid with magic; the dagger's first two dash to their target first. */
    private void skill(int i) {
        Warrior w = player2;
        if (!standing(w.state))
            return;
        if (!w.trySkill(i)) {
            showMessage((byte)0, (byte)20, "Not enough magic");
        } else if (w.type == 2 && i < 2) {
            w.targetType = (byte)(i + 1);
            w.setState((byte)75);
        } else {
            w.setState((byte)(72 + i));
        }
    }

    /** Drinks the first potion in the bag; a warrior whose hit points have reached 0 dies all the same. */
    private void quickPotion() {
        // hp > 0 is part of the loop condition, so a warrior at 0 hit points drinks nothing; the
        // first item with a type below ID_LIFE_LIMIT is used.
        for (int i = 0; player2.hp > 0 && i < inventory.items.size(); i++) {
            Inventory.Item item = (Inventory.Item)inventory.items.elementAt(i);
            if (item.type < Inventory.ID_LIFE_LIMIT) {
                // nextAction takes the stack's count before the item is used and consumed.
                player2.nextAction = item.count;
                inventory.useBasicItem(item.type, player2);
                inventory.consumeItem((byte)i);
                return;
            }
        }
    }

    private void bagKey(int code, int action) {
        Inventory bag = inventory;
        if (code == KEY_STAR) {
            switchScreen(PLAY);
        } else if (action == UP || action == DOWN) {
            // The cursor moves within capacity rather than the item count, so empty slots can be
            // chosen.
            int cursor = bag.cursor + (action == DOWN ? 1 : -1);
            if (cursor >= 0 && cursor < bag.capacity)
                bag.cursor = (byte)cursor;
            // Keeps the cursor inside the visible rows: with 5 rows and scrollOffset 0, moving the
            // cursor to slot 5 sets scrollOffset to 1.
            if (bag.cursor < bag.scrollOffset)
                bag.scrollOffset = bag.cursor;
            else if (bag.cursor >= bag.scrollOffset + bagRows())
                bag.scrollOffset = (byte)(bag.cursor - bagRows() + 1);
        } else if (action == FIRE && bag.cursor < bag.items.size() && player2.hp > 0) {
            bag.useItem(bag.cursor, player2);
        }
    }

    private static int bagRows() {
        // Rows of 18 pixels below a 90-pixel margin: a 320-pixel screen fits (320 - 90) / 18 = 12
        // rows.
        return (screenHeight - 90) / 18;
    }

    private void openTasks() {
        int task = QuestData.currentStage;
        // A current task beyond the text table opens no screen.
        if (task >= QuestData.taskTexts.length)
            return;
        String[] texts = QuestData.taskTexts[task];
        // The task label and its three texts are laid out as colour runs in a page that is 16
        // pixels narrower and 64 pixels shorter than the screen.
        taskText.load("c(16776960)" + QuestData.taskTypeLabel + "^" + texts[0] + "^c(16777215)^" + texts[1] + "^c(8454016)^" + texts[2], screenWidth - 16, screenHeight - 64);
        switchScreen(TASKS);
    }

    // ---- talk ----

    /** The lines of an NPC's line set; a set past its dialogues is taken from its idle lines. */
    private static String[] lines(int npc, int set) {
        // NPC types start at 31, so type 33 reads row 2; a type with no row gets no lines.
        int i = npc - 31;
        if (i >= QuestData.dialogues.length)
            return new String[0];
        if (set < QuestData.dialogues[i].length)
            return QuestData.dialogues[i][set];
        // A set number past the NPC's dialogues indexes idleDialogues with that same number, and a
        // number past both gives no lines.
        return set < QuestData.idleDialogues[i].length ? QuestData.idleDialogues[i][set] : new String[0];
    }

    private static void say(String[] lines) {
        for (int i = 0; i < lines.length; i++)
            Dialogue.queue.addElement(lines[i]);
    }

    private static boolean isKillTask(int task) {
        for (int i = 0; i < KILL_TASKS.length; i++)
            if (KILL_TASKS[i] == task)
                return true;
        return false;
    }

    /**
     * Talks to the NPC beside the warrior, following QuestData.questTable: the target of the
     * current task ends it, then the giver of the current task, at the level it needs, gives it.
     * An NPC with nothing for the task says its idle line.
     */
    void talk() {
        int npc = talkNpc + 31;
        int task = QuestData.currentStage;
        int said = -1;
        // Columns of a questTable row: 0 the level needed, 1 the giver, 2 the giving lines, 3 the
        // target, 4 the ending lines.
        if (task < QuestData.questCount && taskStatus[task] == 1 && QuestData.questTable[task][3] == npc && !isKillTask(task)) {
            said = QuestData.questTable[task][4];
            say(lines(npc, said));
            finishTask(task);
            // Moving on to the next task lets the same talk give it straight away.
            task++;
        }
        if (task < QuestData.questCount && taskStatus[task] == 0 && QuestData.questTable[task][1] == npc) {
            byte[] row = QuestData.questTable[task];
            if (player2.level < row[0]) {
                showMessage((byte)0, (byte)20, "Come back at level " + row[0]);
            } else {
                taskStatus[task] = 1;
                new QuestData(task, (byte)1);
                // Keeps a line set from being queued twice when the ending and giving lines are
                // the same set.
                if (row[2] != said)
                    say(lines(npc, row[2]));
            }
        }
        // When nothing else was queued, the NPC's first idle set is said.
        if (Dialogue.queue.isEmpty() && npc - 31 < QuestData.idleDialogues.length)
            say(QuestData.idleDialogues[npc - 31][0]);
        // The talk screen opens only when some line was queued.
        if (!Dialogue.queue.isEmpty()) {
            Dialogue.show();
            switchScreen(TALK);
        }
    }

    // ---- painting ----

    protected void paint(Graphics g) {
        // Layers are painted back to front: sky, map, entities, warrior, shots, effects, talk
        // prompt, HUD, fade, flash, then the open screen; the clip is reset after each draw that
        // may narrow it.
        current = g;
        g.setClip(0, 0, screenWidth, screenHeight);
        Sprite.setClipArea(0, 0, screenWidth, screenHeight);
        g.setColor(0x70a0e0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        map.paint(g);
        for (int i = 0; i < entities.size(); i++) {
            ((Actor)entities.elementAt(i)).paint(g);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        player2.paint(g, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        hud.paintShots(g, map.viewX(), map.viewY());
        for (int i = 0; i < effects.size(); i++)
            ((Particle)effects.elementAt(i)).paint(g, map.viewX(), map.viewY());
        if (talkNpc != -1 && talkShown[talkNpc] && (talkBlink == 0 || talkBlink % 4 < 2)) {
            // The prompt sits 20 pixels above the NPC's map position, turned into screen space,
            // and bobs up to 2 more pixels.
            int x = talkX - map.viewX(), y = talkY - map.viewY() - 20 - talkFrame / 3 % 3;
            g.setColor(0xffffff);
            g.fillRoundRect(x - 14, y - 7, 28, 14, 6, 6);
            g.setColor(0);
            g.setFont(font);
            g.drawString("Talk", x, y - 6, Graphics.TOP | Graphics.HCENTER);
        }
        hud.paint(g);
        if (fadeStep < 2) {
            g.setColor(0);
            // Step 0 draws a line on every row, giving solid black; step 1 draws every other row,
            // giving half darkness.
            for (int y = 0; y < screenHeight; y += fadeStep + 1)
                g.drawLine(0, y, screenWidth, y);
        }
        if (flashFrame < flashLength && flashFrame % 2 == 0) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        if (screenState == BAG)
            paintBag(g);
        else if (screenState == TALK)
            Dialogue.paint(g);
        else if (screenState == TASKS)
            paintTasks(g);
    }

    private void paintBag(Graphics g) {
        Inventory bag = inventory;
        g.setColor(0x302818);
        g.fillRect(4, 32, screenWidth - 8, screenHeight - 40);
        g.setFont(font);
        // Rows stop at the bottom of the screen or at the bag's capacity, whichever comes first.
        for (int i = 0; i < bagRows() && bag.scrollOffset + i < bag.capacity; i++) {
            int slot = bag.scrollOffset + i, y = 38 + i * 18;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(slot == bag.cursor ? 0xc0a040 : 0x504030);
            g.drawRect(8, y - 1, screenWidth - 17, 17);
            if (slot < bag.items.size()) {
                Inventory.Item item = (Inventory.Item)bag.items.elementAt(slot);
                bag.drawItem(g, (short)10, (short)y, item);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);
                g.drawString(bag.itemNames[item.type], 32, y + 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        if (bag.cursor < bag.items.size()) {
            Inventory.Item item = (Inventory.Item)bag.items.elementAt(bag.cursor);
            // The description is wrapped again only when the chosen item's text changes, not on
            // every frame.
            if (!itemText.text.equals(bag.itemDescriptions[item.type]))
                itemText.wrap(bag.itemDescriptions[item.type], screenWidth - 16, screenHeight - 48 - bagRows() * 18, font);
            itemText.paint(g, 8, 40 + bagRows() * 18, 0, 0xe0e0a0);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private void paintTasks(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x182830);
        g.fillRect(4, 28, screenWidth - 8, screenHeight - 32);
        taskText.paint(g, 8, 32);
        Sprite.setClipArea(0, 0, screenWidth, screenHeight);
        g.setClip(0, 0, screenWidth, screenHeight);
        // The page indicator is anchored at the bottom right, 8 pixels in from the right edge and
        // 6 up from the bottom.
        taskText.drawPageIndicator(g, screenWidth - 8, screenHeight - 6, Graphics.RIGHT | Graphics.BOTTOM, 0xffffff, font);
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
