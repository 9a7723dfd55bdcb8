/*
 * Tests the bag by driving the game through key presses on a GameCanvas built by TestGame.start,
 * then reading the Inventory and the warrior's stats. Each test begins from a fresh game holding
 * the same seven-entry starting kit. The helper use opens the bag, steps the cursor onto an item
 * and uses it, then closes the bag if it is still open. Later checks therefore rest on counts
 * changed by earlier uses in the same test.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class BagTest {
    GameCanvas game;
    Warrior w;
    Inventory bag;

    @Before
    public void setUp() {
        game = TestGame.start();
        w = GameCanvas.player2;
        bag = GameCanvas.inventory;
    }

    /**
     * Linear search of the bag by item type; gives -1 when no entry holds that type.
     */
    private int indexOf(int type) {
        for (int i = 0; i < bag.items.size(); i++)
            if (((Inventory.Item)bag.items.elementAt(i)).type == type)
                return i;
        return -1;
    }

    /**
     * The item must be in the bag, since an index of -1 passed to elementAt throws.
     */
    private int count(int type) {
        return ((Inventory.Item)bag.items.elementAt(indexOf(type))).count;
    }

    /** Opens the bag, moves the cursor to the item and uses it. */
    private void use(int type) {
        game.keyPressed(Canvas.KEY_STAR);
        // The loop ends only when the item is present; key 8 moves the cursor down the list and
        // key 2 moves it up.
        while (bag.cursor != indexOf(type))
            game.keyPressed(bag.cursor < indexOf(type) ? Canvas.KEY_NUM8 : Canvas.KEY_NUM2);
        assertEquals(indexOf(type), bag.cursor);
        game.keyPressed(Canvas.KEY_NUM5);
        // Some items close the bag when used, so the star key is pressed only when the bag is
        // still showing.
        if (GameCanvas.screenState == GameCanvas.BAG)
            game.keyPressed(Canvas.KEY_STAR);
    }

    @Test
    public void theStartingKitIsInTheBag() {
        assertEquals(7, bag.items.size());
        assertEquals(3, count(0));
        assertEquals(2, count(3));
        assertEquals(1, count(9));
        // An item loaded into the full starting kit is appended after the seven entries, at index
        // 7.
        bag.loadItems(new byte[][] { { 30, 1 } });
        assertEquals(7, indexOf(30));
    }

    @Test
    public void addItemStacksPotionsInOrderAndRefusesANewItemWhenFull() {
        // Stacking onto the three potions gives five; the new type 1 lands at index 1, right after
        // type 0.
        assertTrue(bag.addItem(0, 2));
        assertEquals(5, count(0));
        assertTrue(bag.addItem(1, 1));
        assertEquals(1, indexOf(1));
        assertTrue(bag.addItem(10, 1));
        assertTrue(bag.addItem(10, 1));
        assertEquals(2, count(10));
        assertTrue(bag.addItem(11, 1));
        assertEquals(bag.capacity, bag.items.size());
        // A full bag still stacks onto an existing entry but refuses a new type and sets the
        // message.
        assertTrue(bag.addItem(0, 1));
        assertFalse(bag.addItem(21, 1));
        assertEquals("The bag is full", GameCanvas.message);
    }

    @Test
    public void potionsRaiseHitPointsAndMagicUpToTheirMaximumAndTheLastOneLeaves() {
        w.maxHp = 500;
        w.hp = 10;
        // Three potions: hit points go 10 to 160 here, the next use is capped at the maximum, and
        // the third removes the entry.
        use(0);
        assertEquals(160, w.hp);
        assertEquals("Increase:150Life", GameCanvas.message);
        assertEquals(2, count(0));
        w.hp = (short)(w.maxHp - 1);
        use(0);
        assertEquals(w.maxHp, w.hp);
        w.mp = 0;
        use(3);
        assertEquals(Math.min(150, w.maxMp), w.mp);
        use(0);
        assertEquals(-1, indexOf(0));
    }

    @Test
    public void itemsTwelveToSixteenHealRepairAndRaiseMaximumHitPointsThroughALevelUp() {
        w.hp = 1;
        // Items 12 and 13 heal a tenth and three twentieths of the maximum; 14 adds 50 to hpLane0.
        use(12);
        assertEquals(1 + w.maxHp / 10, w.hp);
        w.hp = 1;
        use(13);
        assertEquals(1 + w.maxHp * 3 / 20, w.hp);
        w.hpLane0 = 100;
        use(14);
        assertEquals(150, w.hpLane0);
        w.hpLane0 = 100;
        int max = w.maxHp;
        use(16);
        assertEquals(w.initialHp, w.hpLane0);
        assertEquals(max + max / 3, w.maxHp);
        w.exp = w.expNeeded;
        w.levelUp();
        w.recalcStats();
        assertTrue(w.maxHp >= max + max / 3);
        assertEquals(-1, indexOf(16));
    }

    @Test
    public void theBagShowsTheChosenItemsWholeDescriptionUnderTheList() {
        game.keyPressed(Canvas.KEY_STAR);
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = 0; i < bag.items.size(); i++) {
            game.paint(screen.getGraphics());
            assertEquals(bag.itemDescriptions[((Inventory.Item)bag.items.elementAt(i)).type], game.itemText.text);
            assertTrue(game.itemText.lineCount <= game.itemText.visibleLines);
            game.keyPressed(Canvas.KEY_NUM8);
        }
        assertTrue(game.itemText.lineCount > 1);
    }

    @Test
    public void consumeAndRemoveTakeItemsOut() {
        // Consuming a potion lowers its count from 3 to 2 and returns false while the entry
        // remains.
        assertFalse(bag.consumeItem((byte)indexOf(0)));
        assertEquals(2, count(0));
        assertTrue(bag.removeItemById((byte)13));
        assertEquals(-1, indexOf(13));
        assertFalse(bag.removeItemById((byte)13));
    }

    @Test
    public void theQuickPotionKeyDrinksTheFirstPotion() {
        w.hp = 1;
        game.keyPressed(Canvas.KEY_NUM0);
        assertEquals(Math.min(151, w.maxHp), w.hp);
        assertEquals(2, count(0));
    }

    @Test
    public void backToTheCityTakesTheWarriorToTheVillage() {
        // A queued dialogue line checks that returning to the village also empties Dialogue.queue.
        GameCanvas.loadStage((byte)8);
        w.setWorldX((short)700);
        Dialogue.queue.addElement("a line");
        use(9);
        assertEquals(7, GameCanvas.map.stage);
        assertEquals(454, w.worldX);
        assertEquals(GameCanvas.PLAY, GameCanvas.screenState);
        assertTrue(Dialogue.queue.isEmpty());
        assertEquals(-1, indexOf(9));
    }
}
