import app.game.Sprite;

/**
 * Base of every character on the map: stats, position, animation, physics against the tiles of
 * GameCanvas.map, and the combat rules shared by the warrior and the enemies. worldX is the
 * centre of the feet and worldY the feet line; screenX and screenY are the same point on screen.
 * facingRight goes with idle state 0 and flip 0; flip 2 draws the sprite mirrored.
 */
public class BattleWorld {
    /** Time in milliseconds before an actor that was struck can be struck again. */
    static final int HIT_PAUSE = 300;

    public short hp, maxHp, mp, maxMp, maxHpBonus, maxMpBonus;
    public short attack, defense, power, toughness;
    public short accuracy, critChance, dodge;
    public int exp, expNeeded, money;
    public byte level;
    public byte stepSize = 4, walkSpeed = 4, gravity = -2;
    public int timer, timerReset;
    public byte command, resumeState;
    public boolean introDone;
    public int tickCount;
    public byte type;
    public short worldX, worldY, screenX, screenY;
    public int cameraX, cameraY;
    public int collideWidth, collideHeight;
    public byte state;
    public boolean facingRight;
    public int flip;

    public Sprite bodySprite;
    public byte anim, frame, frameCount;
    public boolean frameDone;
    public int shadowY;
    public int bodyLeft, bodyTop, bodyRight, bodyBottom, bodyWidth, bodyHeight;
    public int hitLeft, hitTop, hitRight, hitBottom, hitWidth, hitHeight;

    public boolean hittable = true;
    public long hitTime;
    public boolean knockedBack;
    public int knockDir, knockSpeed;
    public boolean showGuardSpark, showAttackSpark;
    /** Ticks of recoil, or of a blocked shot, left; the knock-back and the sparks end with it. */
    int hitstun;
    /** Vertical speed of the current rise or fall, in pixels a tick. */
    int velocity;
    boolean rising;

    public void setFacing(boolean right) {
        facingRight = right;
        flip = right ? 0 : 2;
    }

    public void setWorldX(short x) {
        worldX = x;
        updateScreenPosition();
    }

    public void setWorldY(short y) {
        worldY = y;
        updateScreenPosition();
    }

    /** Camera from the map, and this actor's place on screen. */
    public void updateScreenPosition() {
        cameraX = GameCanvas.map.viewX();
        cameraY = GameCanvas.map.viewY();
        screenX = (short)(worldX - cameraX);
        screenY = (short)(worldY - cameraY);
        shadowY = screenY - 5;
    }

    protected void resetPosition() {
        updateScreenPosition();
    }

    /** One tick of movement: walking states 2 and 3 step unless held, then the screen place. */
    public void updatePhysics(boolean held) {
        updateStatus();
        if (!held && state == 2)
            moveLeft();
        else if (!held && state == 3)
            moveRight();
        updateScreenPosition();
    }

    // ---- ground and walls ----

    /**
     * The ground under the feet: 0 none, 1 floor, 2 slope down, 3 slope up. Ground found from 8
     * pixels above to 4 below the feet puts the feet on its surface.
     */
    public byte groundType() {
        GameMap map = GameCanvas.map;
        for (int y = worldY - 8; y <= worldY + 4; y++) {
            if (map.isGround(worldX, y)) {
                worldY = (short)y;
                return map.tileAt(worldX, y);
            }
        }
        return 0;
    }

    /** Ground under column x, from the feet to 4 pixels below them. */
    boolean groundUnder(int x) {
        for (int y = worldY; y <= worldY + 4; y++)
            if (GameCanvas.map.isGround(x, y))
                return true;
        return false;
    }

    /** Ground under either side of the body. */
    public boolean hasFloor() {
        return groundUnder(worldX - collideWidth / 2) || groundUnder(worldX + collideWidth / 2);
    }

    /** Ground under the side of the body that leads. */
    public boolean hasFloorAhead() {
        return groundUnder(facingRight ? worldX + collideWidth / 2 : worldX - collideWidth / 2);
    }

    boolean wallAt(int x) {
        return GameCanvas.map.tileAt(x, worldY - 9) == 1 || GameCanvas.map.tileAt(x, worldY - collideHeight) == 1;
    }

    public boolean blockedAbove() {
        return GameCanvas.map.tileAt(worldX, worldY - collideHeight - 1) == 1;
    }

    /** 1 once the falling feet meet the ground. */
    public byte landState() {
        return (byte)(groundType() != 0 ? 1 : 0);
    }

    /** Moves dx pixels, a pixel at a time, stopping at a wall. */
    boolean moveX(int dx) {
        int dir = dx > 0 ? 1 : -1;
        for (int i = 0; i != dx; i += dir) {
            if (wallAt(worldX + dir * (collideWidth / 2 + 1)))
                return false;
            worldX += dir;
        }
        return true;
    }

    public void moveLeft() {
        moveX(-walkSpeed / 2);
    }

    public void moveRight() {
        moveX(walkSpeed / 2);
    }

    /** Pushed back, against the facing of the 44/38 pair. */
    public void driftLeft() {
        moveX(stepSize);
    }

    /** Pushed back, against the facing of the 45/39 pair. */
    public void driftRight() {
        moveX(-stepSize);
    }

    public void dash() {
        moveX(facingRight ? 2 * walkSpeed : -2 * walkSpeed);
    }

    /** Rises out of a slope that the feet have walked into. */
    public void climbUp() {
        for (int n = 0; n < 16 && GameCanvas.map.isGround(worldX, worldY - 1); n++)
            worldY--;
    }

    /** Follows a slope down until the feet touch it. */
    public void climbDown() {
        for (int n = 0; n < 16 && !GameCanvas.map.isGround(worldX, worldY); n++)
            worldY++;
    }

    /** One step of a rise; true at the top, or when the head meets a ceiling. */
    public boolean leadInDone() {
        if (!rising) {
            rising = true;
            velocity = 2 * walkSpeed;
        }
        for (int i = 0; i < velocity; i++) {
            if (blockedAbove()) {
                velocity = 0;
                break;
            }
            worldY--;
        }
        velocity -= 2;
        updateScreenPosition();
        if (velocity > 0)
            return false;
        rising = false;
        velocity = 0;
        return true;
    }

    /** One step of a fall; true once on the ground. */
    public boolean windDownDone() {
        if (rising) {
            rising = false;
            velocity = 0;
        }
        if (velocity < 3 * walkSpeed)
            velocity += 2;
        for (int i = 0; i < velocity; i++) {
            if (groundType() != 0) {
                velocity = 0;
                updateScreenPosition();
                return true;
            }
            worldY++;
        }
        updateScreenPosition();
        return false;
    }

    public boolean recoveryDone() {
        return windDownDone();
    }

    // ---- animation ----

    /** Refreshes the body and hit boxes for the current frame, then moves to the next frame. */
    public void animate() {
        int id = bodySprite.frameAt(anim, frame);
        int[] box = new int[4];
        bodySprite.getBounds(box, id, 1, flip);
        bodyLeft = box[0];
        bodyTop = box[1];
        bodyRight = box[2];
        bodyBottom = box[3];
        bodyWidth = bodyRight - bodyLeft;
        bodyHeight = bodyBottom - bodyTop;
        bodySprite.getBounds(box, id, 2, flip);
        hitLeft = box[0];
        hitTop = box[1];
        hitRight = box[2];
        hitBottom = box[3];
        hitWidth = hitRight - hitLeft;
        hitHeight = hitBottom - hitTop;
        if (GameCanvas.frameCounter != 80 && ++frame >= bodySprite.frames[anim].length)
            frame = 0;
    }

    public boolean animFinished() {
        return frame >= frameCount - 1;
    }

    // ---- combat ----

    public short calcDamage(short power, short toughness, int bonus) {
        int damage = power - toughness + bonus;
        return (short)(damage < 0 ? 0 : damage);
    }

    public boolean intersects(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
        return l1 < r2 && l2 < r1 && t1 < b2 && t2 < b1;
    }

    /** This actor's hit box on the other's body box. */
    public boolean overlaps(BattleWorld other) {
        return intersects(screenX + hitLeft, screenY + hitTop, screenX + hitRight, screenY + hitBottom,
            other.screenX + other.bodyLeft, other.screenY + other.bodyTop, other.screenX + other.bodyRight, other.screenY + other.bodyBottom);
    }

    public boolean isNear(BattleWorld other) {
        return Math.abs(worldX - other.worldX) < 40 && Math.abs(worldY - other.worldY) < 40;
    }

    protected boolean isDying() {
        return state == 42 || state == 43;
    }

    /** On the screen. */
    public boolean isActive() {
        return screenX > -bodyWidth && screenX < GameCanvas.screenWidth + bodyWidth;
    }

    /** Makes a struck actor hittable again after HIT_PAUSE, and counts the recoil down. */
    public void updateStatus() {
        if (!hittable && System.currentTimeMillis() - hitTime >= HIT_PAUSE)
            hittable = true;
        if (hitstun > 0 && --hitstun == 0) {
            knockedBack = false;
            showAttackSpark = false;
            showGuardSpark = false;
        }
    }

    /** The hit is over: no more knock-back. */
    public void onHit() {
        hitstun = 0;
        knockedBack = false;
        showAttackSpark = false;
        showGuardSpark = false;
    }

    /** Recoil for n ticks, pushed away from the way the actor faces. */
    public void addHitstun(int n) {
        hitstun += n;
        knockedBack = true;
        knockDir = facingRight ? -1 : 1;
        knockSpeed = 2;
        showAttackSpark = true;
    }

    /** True one time in n. */
    public boolean rollKnockdown(int n) {
        return Dialog.randomRange(0, n) == 0;
    }

    /** A hit (kinds 0 to 3) or miss (kind 8) effect at a map position. */
    public void spawnEffect(int x, int y, int flip, byte kind) {
        GameCanvas.effects.addElement(new Particle(kind, x, y, kind, 0, flip, 6));
    }

    /** A floating number (kind 4) at x, y + top, or the combo counter (kind 6). */
    public void spawnNumber(int value, int x, int y, int top, int flip, byte kind) {
        GameCanvas.effects.addElement(new Particle(kind, x, y + top, 0, value, flip, 12));
    }

    public int expForLevel(byte level) {
        return 100 * level * level;
    }
}
