import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.game.Sprite;

/** Random rolls, error logging and the small drawing helpers shared by the game's classes. */
public class Dialog {
    static Random random = new Random();

    /** A number from a up to, but not including, b. */
    public static int randomRange(int a, int b) {
        return a + Math.abs(random.nextInt() % (b - a));
    }

    /** Non-zero with a chance of n in 100, 0 otherwise. */
    public static int rollChance(int n) {
        return randomRange(0, 100) < n ? 1 : 0;
    }

    /** One of the four values, each as likely. */
    public static int pickOffset(int a, int b, int c, int d) {
        int[] values = { a, b, c, d };
        return values[randomRange(0, 4)];
    }

    public static void logError(String message) {
        System.err.println(message);
    }

    /** Draws text with a one-pixel dark outline, clipped to width w; the clip is kept. */
    public static void drawText(int color, String text, short w, short x, short y, short anchor, Graphics g, Font font) {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.setFont(font);
        g.clipRect(x - 1, y - 1, w + 2, font.getHeight() + 2);
        g.setColor(0);
        g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT | anchor);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT | anchor);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** A bar of width w inside a frame: border colour, background colour, then the filled part. */
    public static void drawBar(int border, int back, int fill, int x, int y, int w, int h, Graphics g) {
        g.setColor(back);
        g.fillRect(x, y, w, h);
        g.setColor(border);
        g.drawRect(x, y, w, h);
        g.setColor(fill);
        g.fillRect(x + 1, y + 1, w - 1, h - 1);
    }

    /**
     * Draws value with the digit frames firstDigit..firstDigit + 9 of sheet, spacing pixels
     * apart; fromRight puts the last digit at x, otherwise the first digit starts at x.
     */
    public static void drawNumber(int x, int y, int spacing, int value, Sprite sheet, int firstDigit, boolean fromRight, Graphics g) {
        String digits = String.valueOf(Math.abs(value));
        int left = fromRight ? x - (digits.length() - 1) * spacing : x;
        for (int i = 0; i < digits.length(); i++)
            sheet.drawFrame(left + i * spacing, y, firstDigit + digits.charAt(i) - '0', 0, 0, g);
    }
}
