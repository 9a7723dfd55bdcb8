import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * An entity of GameCanvas.entities: a monster, an object or an NPC. Enemy fills in the hooks;
 * this class gives it the movement, sight and reward helpers its AI calls.
 */
public abstract class Actor extends BattleWorld {
    static GameCanvas canvas;
    static Dialog dialog = new Dialog();
    static Random random = new Random();

    byte speed;
    int sightRange;
    /** How far below its feet the actor sees; 0 or less. */
    int verticalReach;
    /** Radius of alertOthers(). */
    int spawnRange;
    int cooldown;
    short bounty;
    int pauseTime;
    /** Ticks between two tries of a boss's special move. */
    int rechargeTime;
    int chaseLimit;
    boolean skipTurn;
    int offsetY;
    int drawLayer;

    /** Every actor starts alive; Enemy gives monsters and type 7 their own hit points. */
    public Actor() {
        collideHeight = 24;
        hp = maxHp = 1;
    }

    public abstract void initialize();

    protected abstract void applyStateParams();

    public abstract boolean engageTarget();

    public abstract void changeState(byte state);

    public abstract void runAi();

    /** A strike reaches the actor only when its AI takes the recoil. */
    public boolean canBeHit() {
        return engageTarget();
    }

    public int expReward() {
        return bounty;
    }

    /** Monsters within spawnRange of the source start to look as far as spawnRange. */
    public void alertOthers(Enemy source) {
        for (int i = 0; i < GameCanvas.entities.size(); i++) {
            Actor other = (Actor)GameCanvas.entities.elementAt(i);
            if (other != source && other.type >= 10 && other.type < 30 && Math.abs(other.worldX - source.worldX) <= source.spawnRange && other.sightRange < source.spawnRange)
                other.sightRange = source.spawnRange;
        }
    }

    /** Vibrates the phone for n hundredths of a second. */
    public void sendSignal(int n) {
        if (GameCanvas.display != null)
            GameCanvas.display.vibrate(n * 10);
    }

    /** The kill's drop goes into the bag: a life potion from type 3, magic from type 4. */
    protected void finishDeath() {
        int item = type == 3 ? 0 : type == 4 ? 3 : Dialog.pickOffset(0, 3, 10, 11);
        if (GameCanvas.inventory.addItem(item, 1))
            GameCanvas.showMessage((byte)0, (byte)20, "Get " + GameCanvas.inventory.itemNames[item]);
    }

    /** The walk step: speed pixels the way the actor faces, kept inside the map and on its ground. */
    public void clampPosition() {
        moveX(facingRight ? speed : -speed);
        if (worldX < 0)
            worldX = 0;
        else if (worldX > GameCanvas.map.maxX())
            worldX = (short)GameCanvas.map.maxX();
        groundType();
        updateScreenPosition();
    }

    public void moveBy(int n) {
        moveX(facingRight ? n : -n);
        updateScreenPosition();
    }

    /** A wall, or the end of the map, within d pixels ahead. */
    public boolean isBlocked(byte d) {
        int x = facingRight ? worldX + collideWidth / 2 + d : worldX - collideWidth / 2 - d;
        return x < 0 || x > GameCanvas.map.maxX() || wallAt(x);
    }

    /** 2 for a wall one step ahead, 1 for an edge, 0 for a clear way. */
    public byte blockedAhead() {
        if (isBlocked(speed))
            return 2;
        return (byte)(isOnEdge() ? 1 : 0);
    }

    public boolean isOnEdge() {
        return !hasFloorAhead();
    }

    private boolean canDash(int dir, int d) {
        int x = worldX + dir * (collideWidth / 2 + d);
        for (int step = worldX; step != x; step += dir)
            if (wallAt(step))
                return false;
        return groundUnder(x);
    }

    public boolean canDashLeft(byte d) {
        return canDash(-1, d);
    }

    public boolean canDashRight(byte d) {
        return canDash(1, d);
    }

    /** On screen, or within margin pixels of it. */
    public boolean inView(int margin) {
        return screenX >= -margin && screenX <= GameCanvas.screenWidth + margin;
    }

    /** Counts the ticks towards the next special move. */
    public void advanceAnimation() {
        if (timer < rechargeTime)
            timer++;
    }

    /** Once rechargeTime has passed, allows the special move n times in ten; 0 never. */
    public boolean canStep(int n) {
        if (n <= 0 || timer < rechargeTime)
            return false;
        timer = 0;
        return Dialog.randomRange(0, 10) < n;
    }

    /** Draws the actor with its sprite, raised by offsetY, and moves its animation on. */
    public void paint(Graphics g) {
        animate();
        bodySprite.draw(screenX + ScreenShake.offsetX, screenY + offsetY + ScreenShake.offsetY, anim, frame, flip, g);
    }
}
