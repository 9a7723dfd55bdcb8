import javax.microedition.lcdui.Graphics;

/**
 * One visual effect in GameCanvas.effects: an effect animation at a map position, a floating
 * damage number (kind 4) or the combo counter (kind 6). It is removed when its time runs out.
 */
public class Particle {
    static final byte DAMAGE = 4, COMBO = 6;

    byte kind;
    int x, y;
    int anim;
    int value;
    int flip;
    int life;
    int frame;

    Particle(byte kind, int x, int y, int anim, int value, int flip, int life) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.anim = anim;
        this.value = value;
        this.flip = flip;
        this.life = life;
    }

    /** Advances one tick; false once the particle is over. Numbers rise as they fade. */
    boolean tick() {
        frame++;
        if (kind == DAMAGE)
            y -= 2;
        return --life > 0;
    }

    void paint(Graphics g, int viewX, int viewY) {
        if (kind == COMBO) {
            Dialog.drawText(0xffff00, value + " Hits", (short)80, (short)(GameCanvas.screenWidth - 70), (short)40, (short)0, g, GameCanvas.font);
        } else if (kind == DAMAGE) {
            Dialog.drawNumber(x - viewX + ScreenShake.offsetX, y - viewY + ScreenShake.offsetY, 5, value, GameCanvas.spriteSheet, 48, false, g);
        } else {
            GameCanvas.effectSprite.draw(x - viewX + ScreenShake.offsetX, y - viewY + ScreenShake.offsetY, anim, frame, flip, g);
        }
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
