import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.game.PagedText;

/** Lines waiting to be said, and the talk box that shows the first of them. */
public class Dialogue {
    static Vector queue = new Vector();
    static PagedText page = new PagedText(8);

    /** Wraps the first waiting line into a box three lines high. */
    static void show() {
        page.wrap((String)queue.elementAt(0), GameCanvas.screenWidth - 20, 3 * (GameCanvas.font.getHeight() + 1), GameCanvas.font);
    }

    /** Drops the line shown; false when no line is left. */
    static boolean next() {
        queue.removeElementAt(0);
        if (queue.isEmpty())
            return false;
        show();
        return true;
    }

    static void paint(Graphics g) {
        int top = GameCanvas.screenHeight - page.viewHeight - 16;
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0x102040);
        g.fillRect(4, top - 4, GameCanvas.screenWidth - 8, page.viewHeight + 16);
        g.setColor(0xffffff);
        g.drawRect(4, top - 4, GameCanvas.screenWidth - 9, page.viewHeight + 15);
        page.paint(g, 10, top, 0, 0xffffff);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
