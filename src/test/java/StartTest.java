/*
 * After TestGame.start and 40 ticks, the warrior must stand on stage 7 in state 0 at y 112, with
 * six entities loaded.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void gameStartsInTheVillageWithTheWarriorOnItsGround() {
        GameCanvas game = TestGame.start();
        TestGame.run(game, 40);
        assertEquals(7, GameCanvas.map.stage);
        assertEquals(0, GameCanvas.player2.state);
        assertEquals(112, GameCanvas.player2.worldY);
        assertEquals(6, GameCanvas.entities.size());
    }
}
