/*
 * An animated sprite read from a Loader entry. Tables, all big-endian shorts:
 * animation count, then per animation its frame count and frame ids; frame count, then per frame
 * the drawing offset (ox, oy) from the anchor point (the feet), the image region (sx, sy, w, h),
 * the body box and the hit box (left, top, right, bottom, relative to the anchor). A hit box of
 * zeros means the frame does not strike. Flip 2 mirrors the frame about the anchor.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    private static final int MIRROR = 2;
    private static int clipX, clipY, clipW = -1, clipH;

    /** One array per animation, holding its frame ids; its length is the frame count. */
    public short[][] frames;
    /** Per frame id: ox, oy, sx, sy, w, h, body l, t, r, b, hit l, t, r, b. */
    private short[][] defs;
    private Image image;

    public Sprite(Loader loader, int index) {
        try {
            DataInputStream in = loader.entry(index);
            frames = new short[in.readShort()][];
            for (int a = 0; a < frames.length; a++) {
                frames[a] = new short[in.readShort()];
                for (int f = 0; f < frames[a].length; f++)
                    frames[a][f] = in.readShort();
            }
            defs = new short[in.readShort()][14];
            for (int d = 0; d < defs.length; d++)
                for (int k = 0; k < 14; k++)
                    defs[d][k] = in.readShort();
        } catch (IOException e) {
            throw new RuntimeException("bad sprite entry " + index + ": " + e);
        }
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /** Frame id shown at position {@code frame} of animation {@code anim}. */
    public int frameAt(int anim, int frame) {
        return frames[anim][frame % frames[anim].length];
    }

    /** Fills box with the body (kind 1) or hit (kind 2) box of a frame, mirrored for flip 2. */
    public void getBounds(int[] box, int frameId, int kind, int flip) {
        short[] d = defs[frameId];
        int k = kind == 1 ? 6 : 10;
        box[0] = d[k];
        box[1] = d[k + 1];
        box[2] = d[k + 2];
        box[3] = d[k + 3];
        if (flip == MIRROR) {
            int left = box[0];
            box[0] = -box[2];
            box[2] = -left;
        }
    }

    /** Draws a frame of an animation; the frame counter is taken modulo the animation's length. */
    public void draw(int x, int y, int anim, int frame, int flip, Graphics g) {
        drawFrame(x, y, frameAt(anim, frame), flip, 0, g);
    }

    /** Draws frame {@code frameId} with its anchor at x, y + dy. */
    public void drawFrame(int x, int y, int frameId, int flip, int dy, Graphics g) {
        short[] d = defs[frameId];
        if (d[4] <= 0 || d[5] <= 0)
            return;
        if (clipW >= 0)
            g.clipRect(clipX, clipY, clipW, clipH);
        int left = flip == MIRROR ? x - d[0] - d[4] : x + d[0];
        g.drawRegion(image, d[2], d[3], d[4], d[5], flip == MIRROR ? MIRROR : 0, left, y + dy + d[1], Graphics.TOP | Graphics.LEFT);
    }

    /** Limits every later sprite draw to this rectangle. */
    public static void setClipArea(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
    }
}
