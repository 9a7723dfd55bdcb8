/*
 * Checks the warrior's movement and attack states through key presses: walking, walls and the
 * world's edge, jumps, slopes and ledges, crossing between stages 7 and 8, a pit, the combos of
 * three weapons, the air attack, a skill and the down key. setUp removes all entities so no enemy
 * touches the warrior. hold presses a key, runs a number of ticks and releases it. Positions are
 * checked against two ground heights: y 112 on the start stage and 144 on stage 8.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MovementTest {
    GameCanvas game;
    Warrior w;

    @Before
    public void setUp() {
        game = TestGame.start();
        w = GameCanvas.player2;
        GameCanvas.entities.removeAllElements();
    }

    private void hold(int key, int ticks) {
        game.keyPressed(key);
        TestGame.run(game, ticks);
        game.keyReleased(key);
        // One extra tick after the release lets the game act on it, so hold(key, n) advances n + 1
        // ticks.
        TestGame.run(game, 1);
    }

    @Test
    public void walksBothWaysFacingItsWayAndStopsAtTheEdgeOfTheWorld() {
        int x = w.worldX;
        hold(Canvas.KEY_NUM6, 10);
        assertTrue(w.worldX > x);
        assertTrue(w.facingRight);
        assertEquals(0, w.state);
        x = w.worldX;
        hold(Canvas.KEY_NUM4, 10);
        assertTrue(w.worldX < x);
        assertFalse(w.facingRight);
        assertEquals(1, w.state);
        // 300 ticks of walking left must end clamped at x 0, still on stage 7, so the left edge
        // here leads to no crossing.
        hold(Canvas.KEY_NUM4, 300);
        assertEquals(0, w.worldX);
        assertEquals(7, GameCanvas.map.stage);
    }

    @Test
    public void stopsAtAWall() {
        GameCanvas.loadStage((byte)8);
        GameCanvas.entities.removeAllElements();
        w.setWorldX((short)1100);
        w.setWorldY((short)144);
        hold(Canvas.KEY_NUM6, 40);
        // The expected x stops half the collision box plus one pixel short of x 1120; with a
        // collideWidth of 20 that is 1120 - 10 - 1 = 1109.
        assertEquals(70 * 16 - w.collideWidth / 2 - 1, w.worldX);
    }

    @Test
    public void jumpsInPlaceAndForwardAndLands() {
        int x = w.worldX;
        game.keyPressed(Canvas.KEY_NUM2);
        int top = w.worldY;
        // The lowest worldY over 40 ticks is the peak, because y grows downward; it must be more
        // than 40 px above the ground at 112.
        for (int i = 0; i < 40; i++) {
            TestGame.run(game, 1);
            top = Math.min(top, w.worldY);
        }
        assertTrue(top < 112 - 40);
        assertEquals(112, w.worldY);
        assertEquals(x, w.worldX);
        assertEquals(0, w.state);
        // With key 6 held, pressing 2 must give state 15 at once. Key 6 is released right after,
        // yet the jump must still carry the warrior more than 20 px right.
        game.keyPressed(Canvas.KEY_NUM6);
        game.keyPressed(Canvas.KEY_NUM2);
        assertEquals(15, w.state);
        game.keyReleased(Canvas.KEY_NUM6);
        TestGame.run(game, 40);
        assertEquals(112, w.worldY);
        assertTrue(w.worldX > x + 20);
        assertEquals(0, w.state);
    }

    @Test
    public void aHeldRightWalksOnOnceAForwardJumpHasLanded() {
        game.keyPressed(Canvas.KEY_NUM6);
        TestGame.run(game, 5);
        // Key 2 is pressed and released while key 6 stays held; after landing, 5 more ticks must
        // show state 3 and a growing x.
        game.keyPressed(Canvas.KEY_NUM2);
        game.keyReleased(Canvas.KEY_NUM2);
        TestGame.run(game, 20);
        assertEquals(112, w.worldY);
        int x = w.worldX;
        TestGame.run(game, 5);
        assertEquals(3, w.state);
        assertTrue(w.worldX > x);
    }

    @Test
    public void walksUpAndDownTheSlopeAndFallsOffALedge() {
        // Facing left at x 120, 4 ticks to the right must climb above 112, 3 more must reach 96,
        // and 20 more must come back down to 112; each hold also adds its release tick.
        w.setFacing(false);
        w.setWorldX((short)120);
        hold(Canvas.KEY_NUM6, 4);
        assertTrue(w.worldY < 112);
        hold(Canvas.KEY_NUM6, 3);
        assertEquals(96, w.worldY);
        hold(Canvas.KEY_NUM6, 20);
        assertEquals(112, w.worldY);
        GameCanvas.loadStage((byte)8);
        GameCanvas.entities.removeAllElements();
        // At x 1145 on stage 8, 5 ticks to the right must leave the ground at 112, and 10 more
        // must land at 144 in state 0.
        w.setWorldX((short)1145);
        w.setWorldY((short)112);
        hold(Canvas.KEY_NUM6, 5);
        assertTrue(w.worldY > 112);
        TestGame.run(game, 10);
        assertEquals(144, w.worldY);
        assertEquals(0, w.state);
    }

    @Test
    public void crossesIntoTheFieldAtTheVillageEdgeAndBack() {
        w.setWorldX((short)630);
        hold(Canvas.KEY_NUM6, 10);
        assertEquals(8, GameCanvas.map.stage);
        assertEquals(144, w.worldY);
        // setUp cleared the list on stage 7, so more than 10 entities shows that stage 8's own
        // enemies were loaded on the crossing.
        assertTrue(GameCanvas.entities.size() > 10);
        w.setWorldX((short)10);
        hold(Canvas.KEY_NUM4, 10);
        assertEquals(7, GameCanvas.map.stage);
        // Back at x 10 and heading left, the warrior must come out on stage 7 beyond x 550.
        assertTrue(w.worldX > 550);
    }

    @Test
    public void fallingIntoThePitOfTheFieldCostsHitPointsAndAForwardJumpClearsIt() {
        GameCanvas.loadStage((byte)8);
        GameCanvas.entities.removeAllElements();
        w.setWorldX((short)440);
        w.setWorldY((short)144);
        int hp = w.hp = 500;
        // From x 440 the walk falls in. The loss must be exactly 100 hp, and the warrior must end
        // back at y 144, left of x 464 (29 * 16).
        hold(Canvas.KEY_NUM6, 20);
        TestGame.run(game, 20);
        assertEquals(hp - 100, w.hp);
        assertEquals(144, w.worldY);
        assertTrue(w.worldX < 29 * 16);
        // From x 456 a forward jump must clear the pit with no hp lost and land beyond x 512 (32 *
        // 16).
        w.setWorldX((short)456);
        game.keyPressed(Canvas.KEY_NUM6);
        game.keyPressed(Canvas.KEY_NUM2);
        game.keyReleased(Canvas.KEY_NUM6);
        TestGame.run(game, 30);
        assertEquals(hp - 100, w.hp);
        assertEquals(144, w.worldY);
        assertTrue(w.worldX > 32 * 16);
    }

    @Test
    public void eachWeaponRunsItsComboAndTheAirAttack() {
        // The expected frame counts equal the lengths of frame sequences 20, 21 and 22 in the role
        // sprite checked by SpriteTest.
        int[] lengths = { 16, 24, 23 };
        for (int type = 0; type < 3; type++) {
            game.keyPressed(Canvas.KEY_NUM5);
            assertEquals(77, w.state);
            assertEquals(lengths[type], w.frameCount);
            // Pressing key 5 every 4 ticks for length - 2 ticks keeps the combo in state 77; with
            // no more presses, one more full length of ticks must bring it back to 0.
            for (int i = 0; i < lengths[type] - 2; i++) {
                if (i % 4 == 0)
                    game.keyPressed(Canvas.KEY_NUM5);
                TestGame.run(game, 1);
            }
            assertEquals(77, w.state);
            TestGame.run(game, lengths[type]);
            assertEquals(0, w.state);
            // Key 9 is pressed after each combo, and the next pass expects the next length, so
            // each press must switch to the next of the three frame counts.
            game.keyPressed(Canvas.KEY_NUM9);
        }
        game.keyPressed(Canvas.KEY_NUM2);
        TestGame.run(game, 5);
        game.keyPressed(Canvas.KEY_NUM5);
        // An attack 5 ticks into a jump must give a state from 22 to 37, and 40 ticks later the
        // warrior must stand at 112 in state 0.
        assertTrue(w.state >= 22 && w.state <= 37);
        TestGame.run(game, 40);
        assertEquals(0, w.state);
        assertEquals(112, w.worldY);
        for (int forward = 0; forward < 2; forward++) {
            if (forward == 1)
                game.keyPressed(Canvas.KEY_NUM6);
            game.keyPressed(Canvas.KEY_NUM2);
            game.keyReleased(Canvas.KEY_NUM6);
            // Waits for state 11 or 17 before attacking. Key 5 must then give 27 for the jump in
            // place and 35 (27 + 8) for the forward one, and only the forward jump may gain x over
            // the 30 ticks.
            while (w.state != 11 && w.state != 17)
                TestGame.run(game, 1);
            int x = w.worldX;
            game.keyPressed(Canvas.KEY_NUM5);
            assertEquals(27 + 8 * forward, w.state);
            TestGame.run(game, 30);
            assertEquals(0, w.state);
            assertEquals(forward == 1, w.worldX > x);
        }
    }

    @Test
    public void aSkillCostsMagicAndIsRefusedWithout() {
        // 250 mp covers one 200 mp skill. The 50 left refuses the second, which changes neither
        // state nor mp and sets the message.
        int mp = w.mp = 250;
        game.keyPressed(Canvas.KEY_NUM1);
        assertEquals(72, w.state);
        assertEquals(mp - 200, w.mp);
        TestGame.run(game, 20);
        assertEquals(0, w.state);
        game.keyPressed(Canvas.KEY_NUM1);
        assertEquals(0, w.state);
        assertEquals(50, w.mp);
        assertEquals("Not enough magic", GameCanvas.message);
    }

    @Test
    public void holdingDownChargesAndDropsTheWarrior() {
        // Holding key 8 for 6 ticks must reach state 71, and 2 ticks after the release the state
        // must be 0.
        game.keyPressed(Canvas.KEY_NUM8);
        TestGame.run(game, 6);
        assertEquals(71, w.state);
        game.keyReleased(Canvas.KEY_NUM8);
        TestGame.run(game, 2);
        assertEquals(0, w.state);
    }
}
