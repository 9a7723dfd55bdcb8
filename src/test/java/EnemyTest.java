/*
 * Checks enemy spawning and AI on real stages: the stat values stages give their enemies, how
 * several enemy types change state toward the warrior, shots, vanishing and reappearing, crossings
 * between stages, and deaths with their drops and task updates. setUp seeds both Dialog.random and
 * Actor.random with 1 so AI draws repeat on each run. The helper alone loads a stage, keeps one
 * enemy of a type as the only entity and places the warrior dx from it with 30000 hp, enough to
 * last the long runs. Tests then set chance fields, states and GameCanvas.phase by hand, and tick
 * with game.tick or TestGame.run.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class EnemyTest {
    GameCanvas game;
    Warrior w;

    @Before
    public void setUp() {
        game = TestGame.start();
        w = GameCanvas.player2;
        Dialog.random = new Random(1);
        Actor.random = new Random(1);
    }

    /** Loads a stage and keeps the first enemy of a type alone on it, the warrior dx away. */
    private Enemy alone(int stage, int type, int dx) {
        GameCanvas.loadStage((byte)stage);
        GameCanvas.fadeStep = 2;
        // The enemy is looked up before the list is cleared, because find only searches
        // GameCanvas.entities.
        Enemy e = find(type);
        GameCanvas.entities.removeAllElements();
        GameCanvas.entities.addElement(e);
        w.setWorldX((short)(e.worldX + dx));
        // Type 14 gets a fixed y of 288 instead of the enemy's own y. dx is a signed offset, so a
        // negative value puts the warrior on the enemy's left.
        w.setWorldY((short)(type == 14 ? 288 : e.worldY));
        w.hp = w.maxHp = 30000;
        GameCanvas.map.follow(w);
        e.updatePhysics(true);
        return e;
    }

    /**
     * Returns the first match in list order, or null when there is none; every entry is cast to
     * Enemy during the search.
     */
    private Enemy find(int type) {
        for (int i = 0; i < GameCanvas.entities.size(); i++)
            if (((Enemy)GameCanvas.entities.elementAt(i)).type == type)
                return (Enemy)GameCanvas.entities.elementAt(i);
        return null;
    }

    @Test
    public void stagesSpawnTheirEnemiesWithLevelScaledStatsAndEntryActions() {
        GameCanvas.loadStage((byte)8);
        Enemy e = find(10);
        // These exact numbers pin the level-scaled stats and the state after loading for stage 8's
        // type-10 enemy, so any change to those formulas fails here.
        assertEquals(435, e.maxHp);
        assertEquals(435, e.hp);
        assertEquals(33, e.power);
        assertEquals(36, e.expReward());
        assertEquals(66, e.state);
        assertEquals(-1, GameCanvas.map.pendingSpawn);
        // On the same stage, type 18 must have 12710 max hp and type 16 must start in state 1.
        assertEquals(12710, find(18).maxHp);
        assertEquals(1, find(16).state);
        GameCanvas.loadStage((byte)2);
        // The first three entities on stage 2 must all be type 1; turretsFireInTurn reads the same
        // three by index.
        for (int i = 0; i < 3; i++)
            assertEquals(1, ((Enemy)GameCanvas.entities.elementAt(i)).type);
        GameCanvas.loadStage((byte)9);
        assertEquals(76, find(19).state);
    }

    @Test
    public void rushAttacksAPlayerInReachAndWalksTowardsOneFurther() {
        Enemy e = alone(8, 15, 20);
        // With attackChance 100 and the warrior 20 px ahead, state 3 must switch to 77 within a
        // single game.tick.
        e.attackChance = 100;
        e.setFacing(true);
        e.changeState((byte)3);
        game.tick();
        assertEquals(77, e.state);
        // Reloading puts the warrior 120 px away, out of reach, where one tick must keep state 3
        // and move the enemy right by exactly speed, for example 2 px for a speed of 2.
        e = alone(8, 15, 120);
        e.setFacing(true);
        e.changeState((byte)3);
        int x = e.worldX;
        game.tick();
        assertEquals(3, e.state);
        assertEquals(x + e.speed, e.worldX);
    }

    @Test
    public void chaseWalksToThePlayerThenStrikes() {
        Enemy e = alone(8, 15, -150);
        // sightRange 300 covers the 150 px gap. chaseIfNear is called directly rather than through
        // a tick, so only its own state change and step are observed.
        e.sightRange = 300;
        e.changeState((byte)3);
        int x = e.worldX;
        e.chaseIfNear();
        assertEquals(2, e.state);
        assertFalse(e.facingRight);
        assertTrue(e.worldX < x);
        // The warrior is moved 20 px left of the enemy's new position, and the frame is set to the
        // last one of the animation before the second call, which must then switch to state 76.
        w.setWorldX((short)(e.worldX - 20));
        e.frame = (byte)(e.frameCount - 1);
        e.chaseIfNear();
        assertEquals(76, e.state);
    }

    @Test
    public void meleeBossStrikesOnTheSideOfThePlayer() {
        Enemy e = alone(6, 13, -30);
        // GameCanvas.phase is set to 2 here and in the next two boss tests. This boss must turn
        // left to strike at the warrior 30 px on that side.
        GameCanvas.phase = 2;
        e.attackChance = 100;
        e.changeState((byte)3);
        game.tick();
        assertEquals(76, e.state);
        assertFalse(e.facingRight);
    }

    @Test
    public void patrolBossMovesInOnAClosePlayer() {
        Enemy e = alone(6, 14, 30);
        GameCanvas.phase = 2;
        e.changeState((byte)2);
        int x = e.worldX;
        game.tick();
        assertEquals(3, e.state);
        assertTrue(e.facingRight);
        // The step is one and a half times speed with integer division: speed 4 gives 4 + 2 = 6
        // px, and speed 3 gives 3 + 1 = 4 px.
        assertEquals(x + e.speed + e.speed / 2, e.worldX);
    }

    @Test
    public void rangedBossFiresAShotThatHurtsTheWarrior() {
        Enemy e = alone(6, 12, 100);
        GameCanvas.phase = 2;
        // secondChance 0 and skillChance 100 steer the choice from state 3 to state 74. The shot
        // must then appear in hud.shots within 9 more ticks and hurt the warrior within 15 after
        // that.
        e.secondChance = 0;
        e.skillChance = 100;
        e.changeState((byte)3);
        TestGame.run(game, 1);
        assertEquals(74, e.state);
        TestGame.run(game, 9);
        assertEquals(1, GameCanvas.hud.shots.size());
        TestGame.run(game, 15);
        assertTrue(w.hp < 30000);
    }

    @Test
    public void turretsFireInTurn() {
        GameCanvas.loadStage((byte)2);
        w.setWorldX((short)300);
        w.hp = w.maxHp = 30000;
        boolean[] fired = new boolean[3];
        // Over 60 ticks each of the three turrets must be seen in state 72 on at least one tick.
        for (int t = 0; t < 60; t++) {
            TestGame.run(game, 1);
            for (int i = 0; i < 3; i++)
                fired[i] |= ((Enemy)GameCanvas.entities.elementAt(i)).state == 72;
        }
        assertTrue(fired[0] && fired[1] && fired[2]);
    }

    @Test
    public void vanishingEnemyReappearsBesideTheWarrior() {
        Enemy e = alone(8, 11, 170);
        e.rechargeTime = 0;
        boolean vanished = false;
        // Runs up to 300 ticks and stops only once the enemy has been seen in state 64 or 65 and
        // is now in 66 or 67. If that order never happens, the asserts below fail.
        for (int t = 0; t < 300 && !(vanished && e.state == 66 || vanished && e.state == 67); t++) {
            TestGame.run(game, 1);
            vanished |= e.state == 64 || e.state == 65;
        }
        assertTrue(vanished);
        assertTrue(e.state == 66 || e.state == 67);
        // It started 170 px away, so the reappearance must bring it within 160 px of the warrior
        // on x.
        assertTrue(Math.abs(e.worldX - w.worldX) <= 160);
    }

    @Test
    public void stage4sType11sAreMetWhenTheWarriorWalksInFromStage2() {
        GameCanvas.loadStage((byte)2);
        GameCanvas.entities.removeAllElements();
        // Starting at x 630 with key 6 held, the warrior must leave stage 2 and arrive on stage 4.
        w.setWorldX((short)630);
        w.hp = w.maxHp = 30000;
        game.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM6);
        TestGame.run(game, 10);
        assertEquals(4, GameCanvas.map.stage);
        Enemy e = find(11);
        assertNotNull(e);
        assertTrue(e.rangedMode);
        // After the key is released, the type-11 enemy must leave states 0 and 1 at least once in
        // 40 ticks and stay on the list.
        game.keyReleased(javax.microedition.lcdui.Canvas.KEY_NUM6);
        boolean acted = false;
        for (int t = 0; t < 40; t++) {
            TestGame.run(game, 1);
            acted |= e.state != 1 && e.state != 0;
        }
        assertTrue(GameCanvas.entities.contains(e));
        assertTrue(acted);
        // Walking on for 10 more ticks must keep the same enemy object on the list.
        game.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM6);
        TestGame.run(game, 10);
        assertTrue(GameCanvas.entities.contains(e));
    }

    @Test
    public void aFlashFromTheVillageLeavesTheFieldsType18Fighting() {
        // Task 29 is marked active and tryCompleteTask(29) is called before the warrior walks from
        // x 630 into stage 8. After 20 ticks with the warrior 60 px to its left, the type-18 enemy
        // must still be on the list and in a state other than 0 or 1.
        GameCanvas.taskStatus[29] = 1;
        new QuestData(29, (byte)1);
        GameCanvas.tryCompleteTask(29);
        w.setWorldX((short)630);
        w.hp = w.maxHp = 30000;
        game.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM6);
        TestGame.run(game, 10);
        game.keyReleased(javax.microedition.lcdui.Canvas.KEY_NUM6);
        assertEquals(8, GameCanvas.map.stage);
        Enemy e = find(18);
        w.setWorldX((short)(e.worldX - 60));
        TestGame.run(game, 20);
        assertTrue(GameCanvas.entities.contains(e));
        assertTrue(e.state != 1 && e.state != 0);
    }

    @Test
    public void aStruckMonsterRecoilsThroughCanBeHitThenDiesAndDrops() {
        // Task 5 is set active so that the kill below can move it to status 2.
        GameCanvas.taskStatus[5] = 1;
        new QuestData(5, (byte)1);
        // dx -20 puts the warrior on the enemy's left, and setFacing(true) turns it toward the
        // enemy.
        Enemy e = alone(8, 16, -20);
        w.setFacing(true);
        int items = GameCanvas.inventory.items.size();
        e.hp = 1;
        boolean recoiled = false;
        game.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM5);
        // One key press, then up to 80 ticks that stop as soon as the enemy leaves the list; with
        // hp 1, the first blow that lands kills.
        for (int t = 0; t < 80 && GameCanvas.entities.contains(e); t++) {
            TestGame.run(game, 1);
            recoiled |= e.state == 20 || e.state == 21;
        }
        assertTrue(recoiled);
        assertFalse(GameCanvas.entities.contains(e));
        // The drop passes either as a new inventory entry or as a first item whose count has gone
        // above 3.
        assertTrue(GameCanvas.inventory.items.size() > items || ((Inventory.Item)GameCanvas.inventory.items.elementAt(0)).count > 3);
        assertEquals(2, GameCanvas.taskStatus[5]);
    }

    @Test
    public void aMonsterKilledFromItsRightDiesToo() {
        // Here the warrior stands 20 px to the right and faces left, the mirror of the previous
        // test.
        Enemy e = alone(8, 15, 20);
        w.setFacing(false);
        e.changeState((byte)1);
        e.hp = 1;
        game.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM5);
        for (int t = 0; t < 80 && GameCanvas.entities.contains(e); t++)
            TestGame.run(game, 1);
        assertFalse(GameCanvas.entities.contains(e));
    }

    @Test
    public void bossesStandThroughTheIntroThenFightAndType12sDeathFlashes() {
        GameCanvas.loadStage((byte)6);
        w.setWorldX((short)360);
        w.setWorldY((short)304);
        w.hp = w.maxHp = 30000;
        // After 30 ticks with the warrior at (360, 304), every entity on stage 6 must still be in
        // state 1, and expPoints must be above 0.
        TestGame.run(game, 30);
        for (int i = 0; i < GameCanvas.entities.size(); i++)
            assertEquals(1, ((Enemy)GameCanvas.entities.elementAt(i)).state);
        assertTrue(GameCanvas.expPoints > 0);
        ((Enemy)GameCanvas.entities.elementAt(0)).hp = 0;
        ((Enemy)GameCanvas.entities.elementAt(1)).hp = 0;
        // With the first two entities' hp forced to 0, the 60 ticks must move GameCanvas.phase to
        // 4, show flashFrame below flashLength on some tick, and leave no type-12 enemy.
        boolean flashed = false;
        for (int t = 0; t < 60; t++) {
            TestGame.run(game, 1);
            flashed |= GameCanvas.flashFrame < GameCanvas.flashLength;
        }
        assertEquals(4, GameCanvas.phase);
        assertTrue(flashed);
        assertNull(find(12));
    }
}
