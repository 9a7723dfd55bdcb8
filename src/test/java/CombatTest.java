/*
 * Drives melee and ranged combat on stage 8 through the real key handler and game loop, one tick
 * at a time through TestGame.run. setUp keeps one type-16 enemy as the only entity, stands the
 * warrior 20 px to its left facing it, and seeds Dialog.random with 3 so random draws repeat on
 * each run. The helpers combo and strike press key 5 every fourth tick while ticking. particles
 * counts live effects of one kind, and combo uses it with kind 8. Game state is read and set
 * through static GameCanvas fields, and setUp calls TestGame.start before each test.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class CombatTest {
    GameCanvas game;
    Warrior w;
    Enemy monster;

    @Before
    public void setUp() {
        game = TestGame.start();
        w = GameCanvas.player2;
        Dialog.random = new Random(3);
        GameCanvas.loadStage((byte)8);
        GameCanvas.fadeStep = 2;
        // The loop does not break, so if several entities have type 16 the last one becomes
        // monster; the casts assume every entity on stage 8 is an Enemy.
        for (int i = 0; i < GameCanvas.entities.size(); i++)
            if (((Enemy)GameCanvas.entities.elementAt(i)).type == 16)
                monster = (Enemy)GameCanvas.entities.elementAt(i);
        // Clearing the list and re-adding only monster leaves it the sole target, so no other
        // stage-8 enemy can take the blows.
        GameCanvas.entities.removeAllElements();
        GameCanvas.entities.addElement(monster);
        w.setWorldX((short)(monster.worldX - 20));
        w.setWorldY(monster.worldY);
        w.setFacing(true);
        // Tests that want hits rely on this value; aMissShowsTheMissEffect overrides it with -1.
        w.accuracy = 100;
        GameCanvas.map.follow(w);
    }

    /** Attacks for a number of ticks at the loop's pace; returns the ticks a miss effect was up. */
    private int combo(int ticks) throws InterruptedException {
        int misses = 0;
        // For 12 ticks the key goes down at t = 0, 4 and 8, three presses. A tick counts toward
        // the result when at least one kind-8 particle exists after it, so one lingering effect
        // seen on three ticks adds 3.
        for (int t = 0; t < ticks; t++) {
            if (t % 4 == 0)
                game.keyPressed(Canvas.KEY_NUM5);
            TestGame.run(game, 1);
            misses += particles(8) > 0 ? 1 : 0;
            // The 80 ms pause means twelve ticks take at least 960 ms of wall-clock time.
            Thread.sleep(80);
        }
        return misses;
    }

    /**
     * Counts GameCanvas.effects entries whose kind equals the argument in one pass; it returns 0
     * on an empty list and casts every entry to Particle.
     */
    private int particles(int kind) {
        int n = 0;
        for (int i = 0; i < GameCanvas.effects.size(); i++)
            n += ((Particle)GameCanvas.effects.elementAt(i)).kind == kind ? 1 : 0;
        return n;
    }

    @Test
    public void aComboDamagesCountsWearsTheWeaponAndKillsForExperienceMoneyAndALevel() throws InterruptedException {
        // One point short of expNeeded, so any experience from the kill later in this test is
        // enough for level 2.
        w.exp = w.expNeeded - 1;
        int hp = monster.hp;
        short durability = w.hpLane0;
        combo(12);
        assertTrue(monster.hp < hp);
        assertTrue(w.comboCount >= 2);
        assertTrue(w.hpLane0 < durability);
        assertTrue(particles(4) > 0);
        assertEquals(1, particles(6));
        // attack and the monster's money are read before the kill so the level gain and the reward
        // can be checked against them.
        int attack = w.attack;
        int money = monster.money;
        // With 1 hp left, the first blow that lands in the second combo kills the monster.
        monster.hp = 1;
        combo(12);
        assertTrue(monster.hp <= 0);
        assertEquals(2, w.level);
        assertTrue(w.attack > attack);
        assertEquals(money, w.money);
        // The level-up is expected to refill hp to maxHp.
        assertEquals(w.maxHp, w.hp);
    }

    @Test
    public void everySixthHitShakesTheScreen() throws InterruptedException {
        // Starting at a count of 4 with the timer running, the two presses of combo(8), at t = 0
        // and 4, bring the count to 6 if both land, and that hit is expected to start ScreenShake.
        w.comboCount = 4;
        w.comboTimer = 10;
        combo(8);
        assertTrue(ScreenShake.ticks > 0);
    }

    @Test
    public void aWornOutWeaponShowsItsMessageAndDealsNothing() throws InterruptedException {
        // One point under lowHpThreshold puts hpLane0 in the range where the attack must leave the
        // monster's hp unchanged and set GameCanvas.message.
        w.hpLane0 = (short)(w.lowHpThreshold - 1);
        int hp = monster.hp;
        combo(12);
        assertEquals(hp, monster.hp);
        assertEquals("The weapon is worn out", GameCanvas.message);
    }

    @Test
    public void aMissShowsTheMissEffect() throws InterruptedException {
        // With accuracy -1 the test expects no swing to hurt: combo must report at least one tick
        // with a kind-8 particle and the monster keeps its hp.
        w.accuracy = -1;
        int hp = monster.hp;
        assertTrue(combo(12) > 0);
        assertEquals(hp, monster.hp);
    }

    @Test
    public void aMonsterBlowHurtsAndKnocksTheWarriorUntilItDiesAndLivesAgainInTheVillage() throws InterruptedException {
        // The warrior moves 20 px to the monster's right; the monster is turned toward it and put
        // in state 77, the state key 5 gives the warrior in MovementTest.
        w.setWorldX((short)(monster.worldX + 20));
        monster.setFacing(true);
        monster.changeState((byte)77);
        int hp = w.hp;
        // Runs up to 8 ticks, stopping on the first tick the warrior's hp drops, so the state is
        // read right after the blow lands.
        for (int t = 0; t < 8 && w.hp == hp; t++)
            TestGame.run(game, 1);
        assertTrue(w.hp < hp);
        // Any of states 20, 21, 44 or 45 passes as the hit reaction.
        assertTrue(w.state == 20 || w.state == 21 || w.state == 44 || w.state == 45);
        // Forcing hp to 0 and running 80 ticks must end on stage 7 with hp refilled to maxHp.
        w.hp = 0;
        TestGame.run(game, 80);
        assertEquals(7, GameCanvas.map.stage);
        assertEquals(w.maxHp, w.hp);
    }

    @Test
    public void noPotionStopsADeathUnderWayByTheQuickKeyOrTheBag() {
        // Each round reloads stage 8 because the previous round ends on stage 7. The warrior is
        // put at (200, 144) with 0 hp, and 3 ticks run before any key, so the death is already
        // under way.
        for (int round = 0; round < 2; round++) {
            GameCanvas.loadStage((byte)8);
            GameCanvas.entities.removeAllElements();
            w.setWorldX((short)200);
            w.setWorldY((short)144);
            w.hp = 0;
            TestGame.run(game, 3);
            // Round 0 tries key 0, round 1 the sequence star, 5, star; in both, hp must still be 0
            // straight after the keys, and the same respawn must follow.
            if (round == 0) {
                game.keyPressed(Canvas.KEY_NUM0);
            } else {
                game.keyPressed(Canvas.KEY_STAR);
                game.keyPressed(Canvas.KEY_NUM5);
                game.keyPressed(Canvas.KEY_STAR);
            }
            assertEquals(0, w.hp);
            TestGame.run(game, 80);
            assertEquals(7, GameCanvas.map.stage);
            assertEquals(w.maxHp, w.hp);
        }
    }

    /** Attacks until both monsters are struck; returns what each lost. */
    private int[] strike(Enemy a, Enemy b) {
        // The loop ends once both monsters have lost hp or after 20 ticks, pressing key 5 at t =
        // 0, 4, 8, 12 and 16; an enemy never hit gives 0 in the returned drops.
        int hpA = a.hp, hpB = b.hp;
        for (int t = 0; t < 20 && (a.hp == hpA || b.hp == hpB); t++) {
            if (t % 4 == 0)
                game.keyPressed(Canvas.KEY_NUM5);
            TestGame.run(game, 1);
        }
        return new int[] { hpA - a.hp, hpB - b.hp };
    }

    @Test
    public void aBlowOnTwoMonstersIsDoubledOnlyByACritAndScaledFromThePowerForEach() {
        // A second type-16 enemy, built and initialized by hand, stands exactly on the first so
        // one swing can reach both.
        Enemy other = new Enemy();
        other.type = 16;
        other.level = 1;
        other.setWorldX(monster.worldX);
        other.setWorldY(monster.worldY);
        other.bodySprite = GameCanvas.enemySprites[16];
        other.initialize();
        GameCanvas.entities.addElement(other);
        // Only the no-argument nextInt is pinned to 6; the other Random methods keep their
        // unseeded behaviour. The last line of the test puts back the seed-3 generator that setUp
        // uses.
        Dialog.random = new Random() {
            public int nextInt() {
                return 6;
            }
        };
        w.critChance = 0;
        // Expected damage per enemy is 4/5 of power with integer division, passed through
        // calcDamage against the first monster's toughness, and at least 1. With power 50 that is
        // 4 * 50 / 5 = 40 before calcDamage, and with critChance 100 it doubles to 4 * 2 * 50 / 5
        // = 80. Both enemies share type and level, so the same value is expected for each.
        int hit = Math.max(1, w.calcDamage((short)(4 * w.power / 5), monster.toughness, 0));
        assertArrayEquals(new int[] { hit, hit }, strike(monster, other));
        w.critChance = 100;
        // hittable is set back to true on both, so the second strike can reach them right after
        // the first.
        monster.hittable = other.hittable = true;
        hit = Math.max(1, w.calcDamage((short)(4 * 2 * w.power / 5), monster.toughness, 0));
        assertArrayEquals(new int[] { hit, hit }, strike(monster, other));
        Dialog.random = new Random(3);
    }

    @Test
    public void aBlockedShotShowsTheGuardSparkOnlyWhileItIsThere() {
        w.markAttacked();
        int hp = w.hp;
        // The effect is placed 30 px left of and 10 px above the warrior. On at least one of the
        // next 8 ticks the warrior must show the guard spark, and it must lose no hp.
        GameCanvas.hud.addEffect(w.worldX - 30, w.worldY - 10, 10, 1, 9, 0, 0, 50, 0, 13);
        boolean shown = false;
        for (int t = 0; t < 8; t++) {
            TestGame.run(game, 1);
            shown |= w.showGuardSpark;
        }
        assertTrue(shown);
        // After ten more ticks the flag must be off.
        TestGame.run(game, 10);
        assertFalse(w.showGuardSpark);
        assertEquals(hp, w.hp);
    }

    @Test
    public void theWarriorsShotHitsAMonsterOnItsWay() throws InterruptedException {
        // Type 2 with 1000 mp, standing 90 px left of the monster. keyPressed acts at once, so
        // state 74 is set before any tick, and the 30 ticks must let the shot reach the monster.
        w.type = 2;
        w.mp = w.maxMp = 1000;
        w.setWorldX((short)(monster.worldX - 90));
        GameCanvas.map.follow(w);
        int hp = monster.hp;
        game.keyPressed(Canvas.KEY_NUM7);
        assertEquals(74, w.state);
        TestGame.run(game, 30);
        assertTrue(monster.hp < hp);
    }
}
