import org.microemu.app.Headless;

/** Starts MicroEmulator's headless device once, then builds a fresh game for each test. */
class TestGame {
    private static boolean started;

    static GameCanvas start() {
        if (!started) {
            Headless.main(new String[] { "--rms", "memory" });
            started = true;
        }
        GameCanvas.taskStatus = new byte[QuestData.questCount];
        GameCanvas.screenState = GameCanvas.PLAY;
        GameCanvas.paused = false;
        GameCanvas.chestOpened = false;
        Dialogue.queue.removeAllElements();
        return new GameCanvas();
    }

    /** Runs n ticks of the game, painting each as the loop does. */
    static void run(GameCanvas game, int n) {
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = 0; i < n; i++) {
            game.tick();
            game.paint(screen.getGraphics());
        }
    }
}
