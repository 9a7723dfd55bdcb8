import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The flying attack effects and the status display. An effect launched by the warrior (kind 36)
 * strikes the entities it meets by the rules of a melee hit; one launched by an enemy strikes the
 * warrior through Warrior.attackWithDamage. Either ends on its first strike or when its time is up.
 */
public class Hud {
    static final int WARRIOR_SHOT = 36, REACH = 12;
    /** Ticks the guard spark stays up after a blocked shot last touches the warrior. */
    static final int GUARD_TICKS = 4;

    /** Per effect: x, y, speed, ticks left, animation, damage, flip, kind, frame. */
    Vector shots = new Vector();
    /** Largest boss hit points seen on this stage, the full length of the boss bar. */
    int bossMax;

    /**
     * Launches an effect from x, y moved by dx, dy (mirrored for flip 2), travelling speed
     * pixels a tick the way flip faces, for 8 * life ticks, drawn with effect animation effId.
     */
    public void addEffect(int x, int y, int speed, int life, int effId, int dx, int dy, int damage, int flip, int kind) {
        shots.addElement(new int[] { x + (flip == 2 ? -dx : dx), y + dy, speed, 8 * life, effId, damage, flip, kind, 0 });
    }

    public void tick() {
        for (int i = shots.size() - 1; i >= 0; i--) {
            int[] s = (int[])shots.elementAt(i);
            s[0] += s[6] == 2 ? -s[2] : s[2];
            s[8]++;
            if (--s[3] <= 0 || (s[7] == WARRIOR_SHOT ? strikeEntity(s) : strikeWarrior(s)))
                shots.removeElementAt(i);
        }
    }

    private boolean touches(int[] s, BattleWorld who) {
        return who.intersects(s[0] - REACH, s[1] - REACH, s[0] + REACH, s[1] + REACH,
            who.worldX + who.bodyLeft, who.worldY + who.bodyTop, who.worldX + who.bodyRight, who.worldY + who.bodyBottom);
    }

    private boolean strikeEntity(int[] s) {
        Warrior w = GameCanvas.player2;
        for (int i = 0; i < GameCanvas.entities.size(); i++) {
            Actor a = (Actor)GameCanvas.entities.elementAt(i);
            if (!a.hittable || a.isDying() || !touches(s, a) || !a.canBeHit())
                continue;
            a.hittable = false;
            a.hitTime = System.currentTimeMillis();
            w.spawnEffect(a.worldX, a.worldY - a.bodyHeight / 2, w.flip, (byte)0);
            w.gainBounty();
            if (a.type == 7 || a.type >= 10 && a.type < 30) {
                short damage = w.calcDamage((short)s[5], a.toughness, 0);
                if (damage < 1)
                    damage = 1;
                w.spawnNumber(damage, a.worldX, a.worldY - 10, a.bodyTop, w.flip, (byte)4);
                a.hp -= damage;
                if (a.hp <= 0) {
                    w.exp += a.expReward();
                    w.money += a.money;
                    w.levelUp();
                    a.resetPosition();
                }
            }
            return true;
        }
        return false;
    }

    private boolean strikeWarrior(int[] s) {
        Warrior w = GameCanvas.player2;
        if (!touches(s, w))
            return false;
        if (!w.attackWithDamage((short)s[5])) {
            w.showGuardSpark = true;
            w.hitstun = Math.max(w.hitstun, GUARD_TICKS);
            return false;
        }
        w.setState(w.facingRight ? (byte)21 : (byte)20);
        w.addHitstun(6);
        return true;
    }

    public void paintShots(Graphics g, int viewX, int viewY) {
        for (int i = 0; i < shots.size(); i++) {
            int[] s = (int[])shots.elementAt(i);
            GameCanvas.effectSprite.draw(s[0] - viewX + ScreenShake.offsetX, s[1] - viewY + ScreenShake.offsetY, s[4], s[8], s[6], g);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    /** Hit points, magic, experience, level, money, weapon durability, the boss bar and the message. */
    public void paint(Graphics g) {
        Warrior w = GameCanvas.player2;
        int width = GameCanvas.screenWidth;
        g.setClip(0, 0, width, GameCanvas.screenHeight);
        g.setColor(0x202040);
        g.fillRect(0, 0, width, 30);
        Dialog.drawBar(0xffffff, 0x400000, 0x400000, 2, 2, 60, 6, g);
        Dialog.drawBar(0xffffff, 0xe02020, 0xe02020, 2, 2, 60 * w.hp / Math.max(1, (int)w.maxHp), 6, g);
        Dialog.drawBar(0xffffff, 0x000040, 0x000040, 2, 10, 60, 6, g);
        Dialog.drawBar(0xffffff, 0x2040e0, 0x2040e0, 2, 10, 60 * w.mp / Math.max(1, (int)w.maxMp), 6, g);
        Dialog.drawBar(0xffffff, 0x404000, 0x404000, 2, 18, 60, 4, g);
        Dialog.drawBar(0xffffff, 0xe0e020, 0xe0e020, 2, 18, (int)(60L * w.exp / Math.max(1, w.expNeeded)), 4, g);
        g.setFont(GameCanvas.font);
        g.setColor(0xffffff);
        g.drawString("Lv" + w.level + " $" + w.money, 66, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString("W" + (w.type + 1) + ":" + w.getHp(), 66, 14, Graphics.TOP | Graphics.LEFT);
        if (GameCanvas.map.stage == 6 && GameCanvas.expPoints > 0) {
            if (GameCanvas.expPoints > bossMax)
                bossMax = GameCanvas.expPoints;
            Dialog.drawBar(0xffffff, 0x400000, 0x400000, 10, 34, width - 20, 5, g);
            Dialog.drawBar(0xffffff, 0xff8000, 0xff8000, 10, 34, (width - 20) * GameCanvas.expPoints / bossMax, 5, g);
        }
        if (GameCanvas.messageTime > 0) {
            g.setClip(0, 0, width, GameCanvas.screenHeight);
            Dialog.drawText(GameCanvas.messageType == 0 ? 0xffffff : 0x80ff80, GameCanvas.message, (short)(width - 8), (short)4, (short)(GameCanvas.screenHeight - 20), (short)0, g, GameCanvas.font);
        }
        g.setClip(0, 0, width, GameCanvas.screenHeight);
    }
}
