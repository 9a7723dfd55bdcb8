/*
 * Loads the role sprite through Loader and checks its frame-sequence lengths, one frame's box for
 * flip 0 and its mirror for flip 2, and the all-zero box for frame 0. It also checks the frame
 * index wrap and that drawing leaves a non-white pixel on a new mutable image, which MIDP fills
 * with white.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.game.Loader;
import app.game.Sprite;

public class SpriteTest {
    @Test
    public void aRoleSpriteGivesItsFramesAndBoxesMirroredForFlipTwoAndDrawsPastItsEnd() {
        TestGame.start();
        Loader loader = new Loader();
        loader.open("/role");
        Sprite body = new Sprite(loader, 0);
        body.setImage(loader.getImage(6));
        loader.close();
        assertEquals(36, body.frames.length);
        assertEquals(16, body.frames[20].length);
        assertEquals(24, body.frames[21].length);
        assertEquals(23, body.frames[22].length);
        int[] box = new int[4];
        body.getBounds(box, body.frameAt(20, 3), 2, 0);
        assertArrayEquals(new int[] { 8, -28, 40, -4 }, box);
        body.getBounds(box, body.frameAt(20, 3), 2, 2);
        assertArrayEquals(new int[] { -40, -28, -8, -4 }, box);
        body.getBounds(box, body.frameAt(20, 0), 2, 0);
        assertArrayEquals(new int[4], box);
        // Sequence 20 has 16 frames, so index 19 wraps back to frame 3.
        assertEquals(body.frameAt(20, 3), body.frameAt(20, 3 + 16));
        Image screen = Image.createImage(40, 40);
        body.draw(20, 39, 0, 1000, 2, screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 20, 30, 1, 1);
        assertNotEquals(0xffffff, pixel[0] & 0xffffff);
    }
}
