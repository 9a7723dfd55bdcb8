import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: shows the GameCanvas and runs its game loop while the application is active. */
public class WarriorMidlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            GameCanvas.display = Display.getDisplay(this);
            canvas = new GameCanvas();
            GameCanvas.display.setCurrent(canvas);
        }
        canvas.start();
    }

    protected void pauseApp() {
        canvas.stop();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
    }
}
