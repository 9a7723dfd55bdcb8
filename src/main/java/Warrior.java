/*
 * Models the player fighter: it derives combat stats from level and per-type skill slots, runs a
 * byte-coded state machine every tick, paints body, weapon and effect sprites, and trades damage
 * with the actors in GameCanvas.entities. tick drives update, which first runs talk-prompt
 * detection, physics, the rally point, knockback and the combo timer, then switches on state.
 * setState resets frame except in states 22–37, picks the animation row and caches frame counts
 * from the loaded sprites, so the load methods must have run before any state change. Outgoing
 * hits go through dealArea and dealSplash, which spend the hpLane counter for the current type and
 * feed exp, money and levelUp. Incoming hits go through attackNearby, gated by the lastAttackTime
 * cooldown.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.game.Loader;
import app.game.Sprite;

public class Warrior extends BattleWorld {

    public int maxHealth;
    public int armor;
    public int speed;
    boolean isSelected;
    /**
     * Target point and size offsets filled by findTarget; paintMovement draws the locked effect
     * there and checkHit moves the type 0 hit box there in states 72 and 73.
     */
    int targetX;
    int targetY;
    int targetWidth;
    int targetHeight;
    /**
     * Static, so one lock is shared by every Warrior instance; paintMovement sets it when
     * findTarget succeeds and clearTarget drops it.
     */
    static boolean isTargetLocked;

    /**
     * Set by levelUp; paint draws the upgrade overlay while it is true and clears it after one
     * pass through the upgradeAnim frames.
     */
    boolean isUpgrading;

    Sprite upgradeAnim;

    int upgradeFrame;
    /**
     * Fill width in pixels of the bar shown in states 70 and 71; paintHealthBar grows it by 2 per
     * frame toward healthBarMaxWidth, and reaching the maximum forces a state change.
     */
    int healthBarWidth;
    final int healthBarMaxWidth;
    /**
     * Entity index of the NPC whose talk prompt this warrior raised, so findTalkNpc clears only
     * that NPC's prompt when the warrior walks away.
     */
    byte talkNpcIndex;
    boolean isBusy;
    /**
     * Selects the findTarget probe in state 75 for type 2: 1 scans 40 px ahead and switches to 72
     * on a hit, 2 scans 60 px and switches to 73.
     */
    public byte targetType;
    /**
     * Respawn point 32 px behind the warrior, refreshed by updateRally and used by checkBoundary
     * on stages above 7.
     */
    short rallyX;
    short rallyY;

    /**
     * Facing captured together with the rally point, so a respawn restores the facing the warrior
     * had there.
     */
    boolean isFacingRight;
    /**
     * Toggled on every paint while canAttack is false, so body and weapon are drawn only on
     * alternate frames during the hit cooldown.
     */
    boolean blinkState;
    /**
     * Milliseconds after lastAttackTime before canAttack is restored by attackNearby or
     * attackWithDamage.
     */
    int cooldownMs;
    /**
     * Combo hit count raised by gainBounty; comboTimer is reloaded to 10 on each hit and tickCombo
     * zeroes the count once the timer runs out.
     */
    short comboCount;
    int comboTimer;

    int[][] frameTable;

    /**
     * When nonzero, the states that test it zero the ScreenShake offsets, turn targeting off and
     * clear it again.
     */
    int pendingReset;

    private byte stateFlag;

    private String roleName;

    private int ownerId;

    public short attackBonus;

    public short defenseBonus;

    public short healthBonus;

    public short rangeBonus;

    /**
     * Input to every calc method, so changing it needs recalcStats, resetStats or levelUp to
     * refresh the derived stats.
     */
    public byte level;

    private String nameKey;

    public int costGold;

    private byte dashStep;

    private byte dashDistance;

    /**
     * Cleared by markAttacked; attackNearby skips every incoming hit while it is false, and
     * paintBody blinks the sprite.
     */
    boolean canAttack;

    public long lastAttackTime;

    static final short ATTACK_DELAY = 3000;

    private long lastUpdateTime;

    private boolean isRetreating;

    /**
     * Effect style passed to spawnEffect by dealSplash; selectAnim and updateLane choose it from
     * how far the frame is from the end of the animation.
     */
    private byte attackStyle;

    static Vector spawnQueue;

    private boolean isTaunting;

    public byte tauntFrame;

    private final byte baseSpeed;

    private final byte baseRange;

    public int gold;

    private boolean isTargetingEnabled;

    public Sprite attackAnim;

    public Sprite walkAnim;

    /**
     * Frame cycle of the overlay effect drawn by paintMovement in states 72–75; setState restarts
     * it and copies anim into effectAnim.
     */
    protected byte effectFrameCount;

    protected byte effectFrame;

    protected byte effectAnim;

    /**
     * Vertical movement integrator shared by stepMove and stepBack: moveBudget is the pixel budget
     * for the current tick, gravity is added to it each tick, and moveOffset tracks the distance
     * covered.
     */
    private byte moveOffset;

    private byte moveBudget;

    private byte moveEnd;

    private byte moveLimit;

    /**
     * Filled with true only in the screenState == defaultAction branch of the constructor.
     */
    public boolean abilityReady[];

    public boolean hasShield;

    public boolean hasAura;

    /**
     * Per-type resource counters: dealArea and dealSplash refuse to act while the counter for the
     * current type is below lowHpThreshold, and spend one per damaged enemy; getHp returns the one
     * matching type.
     */
    public short hpLane0;

    public short hpLane1;

    public short hpLane2;

    public short initialHp;

    public short lowHpThreshold;

    /**
     * Indexed as 3 * type + j with j from 1 to 3; codes 17, 18 and 19 in skillTypes add
     * skillValues percent to attack, defense and toughness.
     */
    public byte skillTypes[];

    public byte skillValues[];

    /**
     * Rows are indexed by 3 * type + skill, so types 0–2 with skills 0–2 use all nine rows; column
     * 0 multiplies power in dealArea, column 1 sets how many frames before the end checkLastFrame
     * fires, and column 2 is the mp cost charged by trySkill.
     */
    public short skillTable[][] = {
        {
            2, 4, 200, 80
        }, {
            2, 4, 200, 80
        }, {
            2, 4, 300, 80
        }, {
            2, 3, 200, 80
        }, {
            2, 7, 100, 80
        }, {
            2, 4, 500, 80
        }, {
            2, 4, 200, 80
        }, {
            2, 4, 200, 80
        }, {
            2, -1, 100, 80
        }
    };

    public boolean canMove;

    public boolean canAct;

    /**
     * Counted down by updateLane; only while it is zero do the breakpoint frames in states 76 and
     * 77 end the attack.
     */
    public int cooldownTicks;

    public byte lastAction;

    public byte nextAction;

    /**
     * Tile coordinates are turned into world pixels, then resetStats derives every stat from
     * level, so any level change made before that call is reflected in the starting stats.
     */
    public Warrior(short col, short row, byte tileW, byte tileH) {
        healthBarWidth = 0;
        healthBarMaxWidth = 80;
        talkNpcIndex = 0;
        isBusy = false;
        targetType = 0;
        cooldownMs = 1000;
        comboCount = 0;
        comboTimer = 0;
        frameTable = (new int[][] {
            {
                2, 6, 11, 16
            }, {
                6, 15, 24
            }, {
                5, 11, 16, 23
            }, {
                5, 11, 15
            }
        });
        pendingReset = 0;
        level = 1;
        costGold = 500;
        canAttack = true;
        baseSpeed = 5;
        baseRange = 5;
        moveLimit = 12;
        abilityReady = new boolean[10];
        hasShield = false;
        hasAura = false;
        hpLane0 = 200;
        hpLane1 = 200;
        hpLane2 = 200;
        initialHp = 200;
        lowHpThreshold = 10;
        skillTypes = new byte[10];
        skillValues = new byte[10];
        canMove = true;
        canAct = true;
        cooldownTicks = 0;
        lastAction = -1;
        nextAction = -1;
        // In this screen state the warrior starts at level 30 with every ability, shield, aura and
        // 3000 money; because resetStats runs later, attack, hp and the other stats come out at
        // level 30 values.
        if(GameCanvas.screenState == GameCanvas.defaultAction)
        {
            level = 30;
            for(int i = 0; i < abilityReady.length; i++)
                abilityReady[i] = true;

            hasShield = true;
            hasAura = true;
            money = 3000;
        }
        // Centres the warrior horizontally on its tile and puts it at the top of the row, e.g. col
        // 3 with tileW 16 gives worldX 48 + 8 = 56; screen position is world position minus
        // camera.
        worldX = (short)(col * tileW + tileW / 2);
        worldY = (short)(row * tileH);
        screenX = (short)(worldX - cameraX);
        screenY = (short)(worldY - cameraY);
        collideWidth = 12;
        collideHeight = 12;
        type = 0;
        // The lane counters are set from initialHp after resetStats, so each starts at initialHp
        // (200).
        resetStats();
        hpLane0 = initialHp;
        hpLane1 = initialHp;
        hpLane2 = initialHp;
        isUpgrading = false;
    }

    /**
     * Base attack is level * 5; each of the type's three skill slots coded 17 then adds its
     * percent to the running value, so bonuses compound. Level 10 gives 50, a 20 slot makes it 60,
     * and a further 10 slot makes it 66; integer division drops fractions.
     */
    protected short calcAttack(int level) {
        short value = (short)(level * 5);
        for(int j = 1; j < 4; j++)
            if(skillTypes[3 * type + j] == 17)
                value += (value * skillValues[3 * type + j]) / 100;

        return value;
    }

    /**
     * Base defense equals level; slots coded 18 add their percent the same compounding way as
     * calcAttack.
     */
    protected short calcDefense(int level) {
        short value = (short)(level * 1);
        for(int j = 1; j < 4; j++)
            if(skillTypes[3 * type + j] == 18)
                value += (value * skillValues[3 * type + j]) / 100;

        return value;
    }

    /**
     * Power derives from attack, not level: attack 50 gives 50 * 3 + 10 = 160.
     */
    protected short calcPower(int attack) {
        return (short)(attack * 3 + 10);
    }

    /**
     * Base toughness is level * 2 + 1; slots coded 19 add their percent in turn.
     */
    protected short calcToughness(int level) {
        short value = (short)(level * 2 + 1);
        for(int j = 1; j < 4; j++)
            if(skillTypes[3 * type + j] == 19)
                value += (value * skillValues[3 * type + j]) / 100;

        return value;
    }

    /**
     * Shared base for maxHp and maxMp; at level 1 with no skill bonuses attack 5 and defense 1
     * give 10 + 75 = 85 before the bonus field is added.
     */
    protected short calcMaxPoints(int defense, int attack) {
        return (short)(defense * 10 + attack * 15);
    }

    /**
     * Rises by one per level from 70 and is capped at 100, which is reached at level 31.
     */
    protected short calcAccuracy(int level) {
        short value = (short)(70 + level - 1);
        return value < 100 ? value : 100;
    }

    /**
     * Rises by two per level from 10 and is capped at 100, reached at level 46.
     */
    protected short calcCritChance(int level) {
        short value = (short)(10 + 2 * (level - 1));
        return value < 100 ? value : 100;
    }

    /**
     * Grows by one every two levels with integer division: level 30 gives 2 + 29 / 2 = 16.
     */
    protected short calcDodge(int level) {
        short value = (short)(2 + (level - 1) / 2);
        return value < 100 ? value : 100;
    }

    /**
     * Refreshes the derived stats for the current level without refilling hp or mp or touching
     * exp.
     */
    public void recalcStats() {
        attack = calcAttack(level);
        defense = calcDefense(level);
        power = calcPower(attack);
        toughness = calcToughness(level);
        maxHp = (short)(calcMaxPoints(defense, attack) + maxHpBonus);
        maxMp = (short)(calcMaxPoints(defense, attack) + maxMpBonus);
    }

    /**
     * Full reset to a fresh warrior of the current level: stats recomputed, hp and mp refilled,
     * exp cleared, movement constants restored, facing set to right and command set to -1. power
     * must follow attack because calcPower reads it.
     */
    public void resetStats() {
        attack = calcAttack(level);
        defense = calcDefense(level);
        power = calcPower(attack);
        toughness = calcToughness(level);
        maxHp = (short)(calcMaxPoints(defense, attack) + maxHpBonus);
        maxMp = (short)(calcMaxPoints(defense, attack) + maxMpBonus);
        hp = maxHp;
        mp = maxMp;
        exp = 0;
        expNeeded = expForLevel(level);
        stepSize = 4;
        accuracy = calcAccuracy(level);
        critChance = calcCritChance(level);
        dodge = calcDodge(level);
        walkSpeed = 8;
        gravity = -6;
        timerReset = 22;
        moveBudget = moveLimit;
        resetTimer();
        setFacing(true);
        command = -1;
    }

    /**
     * Zeroes every stat, position and counter and drops all three role sprites, so the load
     * methods will build them again; hp and mp end at zero because they are copied after maxHp and
     * maxMp are cleared.
     */
    public void clearAll() {
        level = 0;
        worldX = 0;
        worldY = 0;
        screenX = 0;
        screenY = 0;
        collideWidth = 0;
        collideHeight = 0;
        attack = 0;
        defense = 0;
        power = 0;
        toughness = 0;
        maxHp = 0;
        maxMp = 0;
        hp = maxHp;
        mp = maxMp;
        type = 0;
        exp = 0;
        expNeeded = 0;
        money = 0;
        accuracy = 0;
        critChance = 0;
        dodge = 0;
        hpLane0 = 0;
        hpLane1 = 0;
        hpLane2 = 0;
        isUpgrading = false;
        bodySprite = null;
        attackAnim = null;
        walkAnim = null;
        command = 0;
    }

    /**
     * Builds the body and upgrade sprites from fixed definition and image indices in the /role
     * resource, each only when it is still null.
     */
    public void loadRoleSprites(Loader loader) {
        if(bodySprite == null) {
            loader.open("/role");
            bodySprite = new Sprite(loader, 0);
            bodySprite.setImage(loader.getImage(6));
        }
        if(upgradeAnim == null) {
            upgradeAnim = new Sprite(loader, 21);
            upgradeAnim.setImage(loader.getImage(27));
        }
        loader.close();
    }

    /**
     * Builds the attack sprite once; later calls return at once, so repeated loads keep the
     * existing sprite.
     */
    public void loadAttackSprite(Loader loader) {
        if(attackAnim != null) {
            return;
        } else {
            loader.open("/role");
            attackAnim = new Sprite(loader, 7);
            attackAnim.setImage(loader.getImage(13));
            loader.close();
            return;
        }
    }

    /**
     * Fills walkAnim, which is the weapon sprite used for type 1 in paintWeapon, animateFrame and
     * setState.
     */
    public void loadDefenseSprite(Loader loader) {
        if(walkAnim != null) {
            return;
        } else {
            loader.open("/role");
            walkAnim = new Sprite(loader, 14);
            walkAnim.setImage(loader.getImage(20));
            loader.close();
            return;
        }
    }

    public void onIdle() {
    }

    /**
     * Reads the current body frame's bounds into the body box and the weapon frame's bounds into
     * the hit box that checkHit and other actors' overlap tests use, then advances the frame. When
     * GameCanvas.frameCounter is 80 the frame is only wrapped and not advanced, which holds the
     * pose on that tick.
     */
    private void animateFrame(int weaponAnim) {
        int bodyFrame = bodySprite.frameAt(anim, frame);
        int box[] = new int[4];
        bodySprite.getBounds(box, bodyFrame, 1, flip);
        bodyLeft = box[0];
        bodyTop = box[1];
        bodyRight = box[2];
        bodyBottom = box[3];
        bodyWidth = bodyRight - bodyLeft;
        bodyHeight = bodyBottom - bodyTop;
        if(type == 1) {
            int weaponFrame = walkAnim.frameAt(weaponAnim, frame);
            walkAnim.getBounds(box, weaponFrame, 2, flip);
        } else {
            int weaponFrame = attackAnim.frameAt(weaponAnim, frame);
            attackAnim.getBounds(box, weaponFrame, 2, flip);
        }
        hitLeft = box[0];
        hitTop = box[1];
        hitRight = box[2];
        hitBottom = box[3];
        hitWidth = hitRight - hitLeft;
        hitHeight = hitBottom - hitTop;
        if(GameCanvas.frameCounter == 80) {
            if(frame >= bodySprite.frames[anim].length)
                frame = 0;
        } else if(++frame >= bodySprite.frames[anim].length)
            frame = 0;
    }

    /**
     * Advances at most one level per call and carries the surplus, e.g. exp 130 with expNeeded 100
     * gives the next level with exp 30. attack is computed before power because power derives from
     * it, and hp and mp are refilled.
     */
    public void levelUp() {
        if(exp >= expNeeded) {
            level++;
            defense = calcDefense(level);
            attack = calcAttack(level);
            exp -= expNeeded;
            expNeeded = expForLevel(level);
            power = calcPower(attack);
            toughness = calcToughness(level);
            maxHp = (short)(calcMaxPoints(defense, attack) + maxHpBonus);
            maxMp = (short)(calcMaxPoints(defense, attack) + maxMpBonus);
            hp = maxHp;
            mp = maxMp;
            accuracy = calcAccuracy(level);
            critChance = calcCritChance(level);
            dodge = calcDodge(level);
            isUpgrading = true;
        }
    }

    /**
     * Subtracts from mp, not hp, and clamps the result at zero.
     */
    public void takeDamage(int amount) {
        mp -= amount;
        if(mp < 0)
            mp = 0;
    }

    public void resetTimer() {
        timer = timerReset;
    }

    /**
     * Chooses how the frame is advanced and what is drawn by state: the listed basic states use
     * animate, the chain states 22–37, 76 and 77 use animateFrame except for type 0, and states
     * 72–75 draw the effect overlay instead of the weapon. Any other state draws only the body.
     */
    public void paint(Graphics g, int i) {
        switch(state) {
        case 0: // '\0'
        case 1: // '\001'
        case 6: // '\006'
        case 7: // '\007'
        case 62: // '>'
        case 63: // '?'
            animate();
            paintBody(g);
            paintWeapon(g);
            break;

        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 26: // '\032'
        case 27: // '\033'
        case 28: // '\034'
        case 29: // '\035'
        case 30: // '\036'
        case 31: // '\037'
        case 32: // ' '
        case 33: // '!'
        case 34: // '"'
        case 35: // '#'
        case 36: // '$'
        case 37: // '%'
        case 76: // 'L'
        case 77: // 'M'
            if(type == 0) {
                animate();
            } else {
                animateFrame(anim);
            }
            paintBody(g);
            paintWeapon(g);
            break;

        case 72: // 'H'
        case 73: // 'I'
        case 74: // 'J'
        case 75: // 'K'
            animateFrame(anim);
            paintBody(g);
            paintMovement(g);
            break;

        default:
            animate();
            paintBody(g);
            break;
        }
        // The overlay is clipped to a 50 px box above the head and advances one upgradeAnim frame
        // per paint; after the last frame of animation 0 the flag clears and the overlay stops.
        if(isUpgrading) {
            g.setClip(screenX - bodyWidth / 2, screenY - bodyHeight - 30, 50, 50);
            Dialog.drawText(16251781, "Upgrade", (short)100, (short)(screenX - bodyWidth / 2), (short)(screenY - bodyHeight - 30), (short)0, g, GameCanvas.font);
            upgradeAnim.draw(screenX, screenY + 12, 0, upgradeFrame, 0, g);
            if(++upgradeFrame >= upgradeAnim.frames[0].length) {
                upgradeFrame = 0;
                isUpgrading = false;
            }
        }
        if(showGuardSpark)
            GameCanvas.drawGuardSpark(screenX, screenY - bodyHeight);
        if(showAttackSpark)
            GameCanvas.drawAttackSpark(screenX, screenY - bodyHeight);
    }

    /**
     * Looks for the first entity of type 0, 2 or 10–29 that is active, not in state 42, and
     * strictly in front of the warrior within range pixels on screen; on a match it fills the
     * target fields and returns true. Width offset is bodyWidth / widthDivisor and height offset
     * is bodyHeight * heightFactor / heightDivisor, e.g. 40 / 2 = 20 and 50 * 3 / 5 = 30; a
     * divisor of 500 leaves width 0 for any body under 500 px.
     */
    private boolean findTarget(int range, int widthDivisor, int heightFactor, int heightDivisor) {
        for(Enumeration enumeration = GameCanvas.entities.elements(); enumeration.hasMoreElements();) {
            Actor actor = (Actor)enumeration.nextElement();
            if((actor.type >= 10 || actor.type == 0 || actor.type == 2) && actor.type < 30 && actor.isActive() && actor.state != 42 && (facingRight && actor.screenX - screenX < range && actor.screenX - screenX > 0 || !facingRight && screenX - actor.screenX < range && screenX - actor.screenX > 0)) {
                // Index 0 seeds the target from the matched actor; each later entity replaces it
                // when it lies on the facing side and no farther than the entity just before it in
                // the list, converted to screen space through the map view.
                for(int index = 0; index < GameCanvas.entities.size(); index++)
                    if(index == 0) {
                        targetX = actor.screenX;
                        targetY = actor.screenY;
                        if(actor.bodyWidth != 0)
                            targetWidth = actor.bodyWidth / widthDivisor;
                        if(actor.bodyHeight != 0)
                            targetHeight = (actor.bodyHeight * heightFactor) / heightDivisor;
                    } else if(worldX <= ((Actor)GameCanvas.entities.elementAt(index)).worldX && ((Actor)GameCanvas.entities.elementAt(index)).worldX - worldX <= ((Actor)GameCanvas.entities.elementAt(index - 1)).worldX - worldX && facingRight || worldX >= ((Actor)GameCanvas.entities.elementAt(index)).worldX && ((Actor)GameCanvas.entities.elementAt(index)).worldX - worldX >= ((Actor)GameCanvas.entities.elementAt(index - 1)).worldX - worldX && !facingRight) {
                        targetX = ((Actor)GameCanvas.entities.elementAt(index)).worldX - GameCanvas.map.viewX();
                        targetY = ((Actor)GameCanvas.entities.elementAt(index)).worldY - GameCanvas.map.viewY();
                        if(((Actor)GameCanvas.entities.elementAt(index)).bodyWidth != 0)
                            targetWidth = ((Actor)GameCanvas.entities.elementAt(index)).bodyWidth / widthDivisor;
                        if(((Actor)GameCanvas.entities.elementAt(index)).bodyHeight != 0)
                            targetHeight = (((Actor)GameCanvas.entities.elementAt(index)).bodyHeight * heightFactor) / heightDivisor;
                    }

                return true;
            }
        }

        return false;
    }

    /**
     * Drops the shared lock as well as this warrior's target fields.
     */
    private void clearTarget() {
        isTargetLocked = false;
        targetX = 0;
        targetY = 0;
        targetWidth = 0;
        targetHeight = 0;
    }

    /**
     * Advances the overlay frame, wrapping at effectFrameCount, then draws it for the current
     * type.
     */
    private void paintMovement(Graphics g) {
        if(++effectFrame >= effectFrameCount)
            effectFrame = 0;
        switch(type) {
        case 0: // '\0'
            switch(state) {
            case 72: // 'H'
            case 73: // 'I'
                int widthDivisor = 2;
                int heightFactor = 3;
                int heightDivisor = 5;
                if(state == 73) {
                    widthDivisor = 500;
                    heightFactor = 1;
                    heightDivisor = 2;
                }
                // The target is re-probed with half the screen width as range only on overlay
                // frames 0 and 1, and also frames 6 and 10 in state 72; between probes the last
                // lock is reused.
                if(effectFrame <= 1 || state == 72 && (effectFrame == 6 || effectFrame == 10))
                    if(findTarget(GameCanvas.screenWidth / 2, widthDivisor, heightFactor, heightDivisor))
                        isTargetLocked = true;
                    else
                        clearTarget();
                // The overlay is drawn offset back toward the warrior by targetWidth and up by
                // targetHeight from the target point.
                if(isTargetLocked)
                    if(facingRight)
                        attackAnim.draw((targetX + ScreenShake.offsetX) - targetWidth, (targetY + ScreenShake.offsetY) - targetHeight, effectAnim, effectFrame, flip, g);
                    else
                        attackAnim.draw(targetX + ScreenShake.offsetX + targetWidth, (targetY + ScreenShake.offsetY) - targetHeight, effectAnim, effectFrame, flip, g);
                break;

            case 74: // 'J'
                attackAnim.draw(screenX + ScreenShake.offsetX, screenY + ScreenShake.offsetY, effectAnim, effectFrame, flip, g);
                break;
            }
            break;

        case 1: // '\001'
            walkAnim.draw(screenX + ScreenShake.offsetX, screenY + ScreenShake.offsetY, effectAnim, effectFrame, flip, g);
            break;

        case 2: // '\002'
            attackAnim.draw(screenX + ScreenShake.offsetX, screenY + ScreenShake.offsetY, effectAnim, effectFrame, flip, g);
            break;
        }
    }

    /**
     * The body is drawn every frame when canAttack is true, and every other frame while the
     * cooldown runs; at zero hp it is always drawn. The clip is reset to the full screen first
     * because paint may have left the upgrade clip in place.
     */
    private void paintBody(Graphics g) {
        if(!canAttack)
            blinkState = !blinkState;
        else
            blinkState = true;
        if(blinkState || hp <= 0) {
    		updateScreenPosition();
    		
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0);
            // A 30 by 10 filled ellipse centred under the feet serves as the shadow.
            g.fillArc(screenX + ScreenShake.offsetX - 15, shadowY + ScreenShake.offsetY, 30, 10, 0, 360);
            bodySprite.draw(screenX + ScreenShake.offsetX, screenY + ScreenShake.offsetY, anim, frame, flip, g);
            // Only states 70 and 71 show the bar; every other state resets its fill so it restarts
            // from empty next time.
            if(state == 71 || state == 70)
                paintHealthBar(g);
            else
                resetHealthBar();
        }
    }

    /**
     * Uses the same visibility rule as paintBody so body and weapon blink together; type 1 draws
     * walkAnim, all other types attackAnim.
     */
    private void paintWeapon(Graphics g) {
        if(blinkState || hp <= 0)
            if(type == 1)
                walkAnim.draw(screenX + ScreenShake.offsetX, screenY + ScreenShake.offsetY, anim, frame, flip, g);
            else
                attackAnim.draw(screenX + ScreenShake.offsetX, screenY + ScreenShake.offsetY, anim, frame, flip, g);
    }

    private void resetHealthBar() {
        healthBarWidth = 0;
    }

    /**
     * Unless GameCanvas.frameCounter is 80, each call grows the fill by 2 px, so 80 px fills after
     * 40 calls. At full width the warrior is moved 16 px in its facing direction and 8 px down,
     * put into state 11 (facing right) or 10, and its command cleared, which ends state 70 or 71.
     */
    private void paintHealthBar(Graphics g) {
        int x = screenX + ScreenShake.offsetX;
        int y = screenY + ScreenShake.offsetY;
        if(GameCanvas.frameCounter != 80)
            if(healthBarWidth < healthBarMaxWidth) {
                healthBarWidth += 2;
            } else {
                if(facingRight) {
                    worldX += 16;
                    worldY += 8;
                    setState((byte)11);
                } else {
                    worldX -= 16;
                    worldY += 8;
                    setState((byte)10);
                }
                command = -1;
                healthBarWidth = 0;
            }
        int barRise = 38;
        int barHeight = 10;
        // An effect sprite cycling four frames sits just above the bar; the full-width bar is
        // drawn first and the fill of healthBarWidth on top of it.
        GameCanvas.effectSprite.draw(x, (y - bodyHeight) - barRise - 5, 8, GameCanvas.animFrame % 4, 0, g);
        Dialog.drawBar(0x480080, 0x480080, 0xff0000, x - healthBarMaxWidth / 2, (y - bodyHeight) - barRise, healthBarMaxWidth, barHeight, g);
        Dialog.drawBar(0x480080, 0x480080, 255, x - healthBarMaxWidth / 2, (y - bodyHeight) - barRise, healthBarWidth, barHeight, g);
    }

    /**
     * Draws the body sprite without the blink or shadow that paintBody adds.
     */
    public void paintShadow(Graphics g) {
        bodySprite.draw(screenX + ScreenShake.offsetX, screenY + ScreenShake.offsetY, anim, frame, flip, g);
    }

    /**
     * Counts taunt ticks; tauntFrame reaches 6 on the sixth tick after setTaunt, which ends the
     * taunt and resets the counter.
     */
    private void tickTaunt() {
        if(isTaunting) {
            tauntFrame++;
            if(tauntFrame > 5) {
                isTaunting = false;
                tauntFrame = 0;
            }
        }
    }
    
    /**
     * An incoming hit during the states that call this moves to state 12; tryRanged does the same
     * with state 13, and case 12/13 then starts the rise in state 44 or 45.
     */
    private void tryMelee() {
        if(attackNearby()) setState((byte)12);
    }

    private void tryRanged() {
        if(attackNearby()) setState((byte)13);
    }

    /**
     * Runs only on stage 7. The first Enemy of type 31–37 that isNear this warrior becomes
     * GameCanvas.talkNpc (type minus 31, so 0–6) and its prompt is shown once; an Enemy that is
     * out of range or of another type hides the prompt only if it is the NPC this warrior raised.
     */
    private void findTalkNpc() {
        if(GameCanvas.map.stage != 7) return;
        for(Enumeration enumeration = GameCanvas.entities.elements(); enumeration.hasMoreElements();) {
            Actor actor = (Actor)enumeration.nextElement();
            if(!(actor instanceof Enemy))
                continue;
            BattleWorld enemy = (Enemy)actor;
            if(!enemy.isNear(this) || enemy.type != 31 && enemy.type != 32 && enemy.type != 33 && enemy.type != 34 && enemy.type != 35 && enemy.type != 36 && enemy.type != 37) {
                byte index = (byte)GameCanvas.entities.indexOf(enemy);
                if(GameCanvas.talkNpc == (byte)(enemy.type - 31) && talkNpcIndex == index && GameCanvas.talkNpc != -1 && GameCanvas.talkShown[GameCanvas.talkNpc]) {
                    GameCanvas.talkShown[GameCanvas.talkNpc] = false;
                    GameCanvas.talkBlink = 0;
                    GameCanvas.talkNpc = -1;
                    GameCanvas.talkFrame = 0;
                }
                continue;
            }
            talkNpcIndex = (byte)GameCanvas.entities.indexOf(enemy);
            GameCanvas.talkNpc = (byte)(enemy.type - 31);
            // Prompt position is set once when first shown: type 31 anchors 60 px below its
            // origin, the others above their body; NPC 0 gets no blink.
            if(!GameCanvas.talkShown[GameCanvas.talkNpc]) {
                if(GameCanvas.talkNpc != 0)
                    GameCanvas.talkBlink = 35;
                GameCanvas.talkShown[GameCanvas.talkNpc] = true;
                GameCanvas.talkX = enemy.worldX;
                if(enemy.type == 31)
                    GameCanvas.talkY = enemy.worldY + 60;
                else
                    GameCanvas.talkY = enemy.worldY - enemy.bodyHeight;
            }
            break;
        }
    }

    /**
     * Knockback moves the warrior only in the states isAttackState lists, by knockDir * knockSpeed
     * pixels per tick, and screenX is resynced at once.
     */
    private void applyKnockback() {
        if(knockedBack && isAttackState()) {
            worldX += knockDir * knockSpeed;
            screenX = (short)(worldX - GameCanvas.map.viewX());
        }
    }

    /**
     * Shared housekeeping runs before the state switch every tick, so the talk prompt, physics,
     * rally point, knockback and combo timer stay current even when a state returns early.
     */
    public void update(Graphics g) {
        findTalkNpc();
        updatePhysics(false);
        updateRally();
        applyKnockback();
        tickCombo();
        // Until introDone is set, states 8, 9, 14 and 15 are diverted into intro states 6 or 7;
        // resumeState remembers the request and case 6/7 restores it once the intro animation
        // reaches its last frame.
        if(!introDone && (state == 14 || state == 15 || state == 8 || state == 9)) {
            resumeState = state;
            if(state == 14 || state == 8) {
                setState((byte)6);
            } else if(state == 15 || state == 9) {
                setState((byte)7);
            }
            return;
        }
        switch(state) {
        case 0: // '\0'
        	// Command 6 moves to state 71 on every fifth tick while facing right; otherwise
        	// standing on open ground with no floor starts the fall in state 11.
        	if(command == 6){
        		if(++tickCount % 5 == 0 && facingRight)
                    setState((byte)71);
        	} else if(groundType() == 0 && !hasFloor())
                setState((byte)11);
            attackNearby();
            break;

        case 1: // '\001'
        	// Mirror of case 0: command 5 enters state 70 while facing left, and a missing floor
        	// ahead starts the fall in state 10.
        	if(command == 5){
        		if(++tickCount % 5 == 0 && !facingRight)
                    setState((byte)70);
        	} else if(groundType() == 0 && !hasFloorAhead())
                setState((byte)10);
            attackNearby();
            break;

        case 2: // '\002'
            if(pendingReset != 0) {
                ScreenShake.offsetX = 0;
                ScreenShake.offsetY = 0;
                isTargetingEnabled = false;
                pendingReset = 0;
            }
            // Ground type 3 climbs up; open ground without a floor drops the warrior 8 px and
            // starts a fall. case 3 does the same with ground type 2 and climbDown.
            if(groundType() == 3)
                climbUp();
            else if(groundType() == 0 && !hasFloor()) {
                worldY += 8;
                setState((byte)10);
            }
            attackNearby();
            break;

        case 3: // '\003'
            if(pendingReset != 0) {
                ScreenShake.offsetX = 0;
                ScreenShake.offsetY = 0;
                isTargetingEnabled = false;
                pendingReset = 0;
            }
            if(groundType() == 2)
                climbDown();
            else if(groundType() == 0 && !hasFloor()) {
                worldY += 8;
                setState((byte)11);
            }
            attackNearby();
            break;

        case 4: // '\004'
            // When the hit animation ends, zero hp goes to the death state 78 and otherwise to 40;
            // case 5 uses 69 and 41.
            if(animFinished())
                if(hp <= 0)
                    setState((byte)78);
                else
                    setState((byte)40);
            break;

        case 5: // '\005'
            if(animFinished())
                if(hp <= 0)
                    setState((byte)69);
                else
                    setState((byte)41);
            break;

        case 6: // '\006'
        case 7: // '\007'
            if(frame >= frameCount - 1) {
                introDone = true;
                setState(resumeState);
            }
            break;

        case 8: // '\b'
            if(pendingReset != 0) {
                ScreenShake.offsetX = 0;
                ScreenShake.offsetY = 0;
                isTargetingEnabled = false;
                pendingReset = 0;
            }
            if(leadInDone())
                setState((byte)10);
            tryMelee();
            break;

        case 9: // '\t'
            if(pendingReset != 0) {
                ScreenShake.offsetX = 0;
                ScreenShake.offsetY = 0;
                isTargetingEnabled = false;
                pendingReset = 0;
            }
            if(leadInDone())
                setState((byte)11);
            tryRanged();
            break;

        case 10: // '\n'
            if(windDownDone())
                setState((byte)1);
            tryMelee();
            break;

        case 11: // '\013'
            if(windDownDone())
                setState((byte)0);
            tryRanged();
            break;

        // resetMove refills the movement budget before the rise, which stepMove spends in state 44
        // or 45.
        case 12: // '\f'
        case 13: // '\r'
            resetMove();
            if(facingRight)
                setState((byte)45);
            else
                setState((byte)44);
            break;

        case 14: // '\016'
            if(pendingReset != 0) {
                ScreenShake.offsetX = 0;
                ScreenShake.offsetY = 0;
                isTargetingEnabled = false;
                pendingReset = 0;
            }
            moveLeft();
            if(leadInDone())
                setState((byte)16);
            tryMelee();
            break;

        case 15: // '\017'
            if(pendingReset != 0) {
                ScreenShake.offsetX = 0;
                ScreenShake.offsetY = 0;
                isTargetingEnabled = false;
                pendingReset = 0;
            }
            moveRight();
            if(leadInDone())
                setState((byte)17);
            tryRanged();
            break;

        case 16: // '\020'
        case 54: // '6'
            moveLeft();
            if(windDownDone())
                setState((byte)1);
            tryMelee();
            break;

        case 17: // '\021'
        case 55: // '7'
            moveRight();
            if(windDownDone())
                setState((byte)0);
            tryRanged();
            break;

        case 20: // '\024'
        case 21: // '\025'
            if(pendingReset != 0) {
                ScreenShake.offsetX = 0;
                ScreenShake.offsetY = 0;
                isTargetingEnabled = false;
                pendingReset = 0;
            }
            // markAttacked starts the invulnerable cooldown when the animation ends, so the
            // warrior is not hit again at once.
            if(animFinished()) {
                returnToStand();
                markAttacked();
            }
            break;

        // Chain states deal splash damage every tick; when the lead-in ends the state moves to its
        // paired follow-up, and if the animation has also finished it goes straight on to
        // wind-down. setState keeps frame in states 22–37, so the animation runs on across these
        // changes.
        case 22: // '\026'
	        dealSplash(g);
	        if(leadInDone()){
	        	setState((byte)24);
	        	if(animFinished())
	                setState((byte)56);
	        }else if(animFinished()){
	                setState((byte)50);
	        }
	        break;
	
	    case 23: // '\027'
	    	dealSplash(g);
	        if(leadInDone()){
	        	setState((byte)25);
	        	if(animFinished())
	                setState((byte)57);
	        }else if(animFinished()){
	                setState((byte)51);
	        }
	        break;
	
	    // Follow-up states return to standing once recovery is done, or drop into a wind-down
	    // state if the animation finishes first.
	    case 24: // '\030'
	    	dealSplash(g);
	        if(recoveryDone()){
	            setState((byte)1);
	        }else if(animFinished()){
	                setState((byte)10);
	        }
	        break;
	
	    case 25: // '\031'
	    	dealSplash(g);
	        if(recoveryDone()){
	        	setState((byte)0);
	        }else if(animFinished()){
	                setState((byte)57);
	        }
	        break;
	
	    case 26: // '\032'
	    	dealSplash(g);
	        if(leadInDone()){
	        	setState((byte)28);
	        	if(animFinished())
	                setState((byte)56);
	        }else if(animFinished()){
	                setState((byte)50);
	        }
	        break;
	
	    case 27: // '\033'
	    	dealSplash(g);
	        if(leadInDone()){
	        	setState((byte)29);
	        	if(animFinished())
	                setState((byte)57);
	        }else if(animFinished()){
	                setState((byte)51);
	        }
	        break;
	
	    case 28: // '\034'
	    	dealSplash(g);
	        if(recoveryDone())
	        	setState((byte)1);
	        else if(animFinished()){
	                setState((byte)56);
	        }
	        break;
	
	    case 29: // '\035'
	    	dealSplash(g);
	        if(recoveryDone()){
	        	setState((byte)0);
	        }else if(animFinished()){
	                setState((byte)57);
	        }
	        break;
	
	    // Moving chain states also step the warrior sideways every tick while they deal damage.
	    case 30: // '\036'
	    	dealSplash(g);
	        moveLeft();
	        if(leadInDone()){
	        	setState((byte)32);
	        	if(animFinished())
	                setState((byte)54);
	        }else if(animFinished()){
	                setState((byte)52);
	        }
	        break;
	
	    case 31: // '\037'
	    	dealSplash(g);
	        moveRight();
	        if(leadInDone()){
	        	setState((byte)33);
	        	if(animFinished())
	                setState((byte)55);
	        }else if(animFinished()){
	                setState((byte)53);
	        }
	        break;
	
	    case 32: // ' '
	    	dealSplash(g);
	        moveLeft();
	        if(recoveryDone()){
	            setState((byte)1);
	        }else if(animFinished()){
	                setState((byte)54);
	        }
	        break;
	
	    case 33: // '!'
	    	dealSplash(g);
	        moveRight();
	        if(recoveryDone()){
	        	setState((byte)0);
	        }else if(animFinished()){
	                setState((byte)55);
	        }
	        break;
	
	    case 34: // '"'
	    	dealSplash(g);
	        moveLeft();
	        if(leadInDone()){
	        	setState((byte)36);
	        	if(animFinished())
	                setState((byte)54);
	        }else if(animFinished()){
	                setState((byte)52);
	        }
	        break;
	
	    case 35: // '#'
	    	dealSplash(g);
	        moveRight();
	        if(leadInDone()){
	        	setState((byte)37);
	        	if(animFinished())
	                setState((byte)55);
	        }else if(animFinished()){
	                setState((byte)53);
	        }
	        break;
	
	    case 36: // '$'
	    	dealSplash(g);
	        moveLeft();
	        if(recoveryDone()){
	        	setState((byte)1);
	        }else if(animFinished()){
	                setState((byte)54);
	        }
	        break;
	
	    case 37: // '%'
	    	dealSplash(g);
	        moveRight();
	        if(recoveryDone()){
	        	setState((byte)0);
	        }else if(animFinished()){
	                setState((byte)55);
	        }
	        break;

        // The fall runs stepBack each tick and moves to the landing state 4 or 5 once the ground
        // is reached.
        case 38: // '&'
            driftLeft();
            if(stepBack())
                setState((byte)4);
            break;

        case 39: // '\''
            driftRight();
            if(stepBack())
                setState((byte)5);
            break;

        // After the landing recovery the cooldown starts and the warrior stands; 40 returns to
        // state 1 and 41 to state 0.
        case 40: // '('
            if(animFinished()) {
                markAttacked();
                setState((byte)1);
            }
            break;

        case 41: // ')'
            if(animFinished()) {
                markAttacked();
                setState((byte)0);
            }
            break;

        // The rise runs stepMove each tick; when the budget is spent or the warrior is blocked
        // above, the fall starts in state 38 or 39.
        case 44: // ','
            if(pendingReset != 0) {
                ScreenShake.offsetX = 0;
                ScreenShake.offsetY = 0;
                isTargetingEnabled = false;
                pendingReset = 0;
            }
            driftLeft();
            if(stepMove())
                setState((byte)38);
            break;

        case 45: // '-'
            if(pendingReset != 0) {
                ScreenShake.offsetX = 0;
                ScreenShake.offsetY = 0;
                isTargetingEnabled = false;
                pendingReset = 0;
            }
            driftRight();
            if(stepMove())
                setState((byte)39);
            break;

        case 50: // '2'
            if(leadInDone())
                setState((byte)56);
            tryMelee();
            break;

        case 51: // '3'
            if(leadInDone())
                setState((byte)57);
            tryRanged();
            break;

        case 52: // '4'
            moveLeft();
            if(leadInDone())
                setState((byte)54);
            tryMelee();
            break;

        case 53: // '5'
            moveRight();
            if(leadInDone())
                setState((byte)55);
            tryRanged();
            break;

        case 56: // '8'
            if(windDownDone())
                setState((byte)1);
            tryMelee();
            break;

        case 57: // '9'
            if(windDownDone())
                setState((byte)0);
            tryRanged();
            break;

        case 62: // '>'
        case 63: // '?'
            if(pendingReset != 0) {
                ScreenShake.offsetX = 0;
                ScreenShake.offsetY = 0;
                isTargetingEnabled = false;
                pendingReset = 0;
            }
            attackNearby();
            if(groundType() == 0 && !hasFloor()) {
                worldY += 8;
                if(facingRight)
                    setState((byte)11);
                else
                    setState((byte)10);
            }
            break;

        // The warrior stays in state 70 or 71 until something clears command to -1, then returns
        // to standing.
        case 70: // 'F'
        case 71: // 'G'
        	groundType();
        	attackNearby();
            if(command == -1)
                returnToStand();
            break;

        case 72: // 'H'
        	dealArea(g);
        	if(animFinished()){
    			clearTarget();
    			returnToStand();
    		}
            break;

        case 73: // 'I'
        	dealArea(g);
        	if(animFinished()){
    			clearTarget();
    			returnToStand();
    		}
            break;

        case 74: // 'J'
        	dealArea(g);
    		// Three frames before the end of the type 2 animation an effect is added at the
    		// warrior's position, using id 27 when flip is 2 and otherwise 9, shifted 35 px in
    		// altMode and given 6 * level + 15 (195 at level 30).
    		if(type == 2 && frame == frameCount - 3) {
            	int effectId = 9;
            	if(flip == 2) effectId = 27;
            	int shiftX = 0;
            	if(GameCanvas.altMode) shiftX = -35;
				GameCanvas.hud.addEffect(worldX, worldY, 10, 1, effectId, 55 + shiftX, -18, 6 * level + 15, flip, 36);
    		}
    		if(animFinished()){
    			clearTarget();
    			returnToStand();
    		}
            break;

        case 75: // 'K'
        	// Type 2 dashes after frame 1 and probes for a target per targetType; a hit switches
        	// to state 72 or 73 and returns before dealArea runs this tick.
        	if(type == 2) {
        		if(frame > 1)
	                dash();
        		if(targetType == 1) {
	                if(findTarget(40, 500, 1, 2)) {
	                	setState((byte)72);
	                	return;
	                }
	            } else if(targetType == 2 && findTarget(60, 2, 1, 2)) {
	            	setState((byte)73);
	            	return;
	            }
        	}
        	dealArea(g);
        	if(animFinished()){
    			clearTarget();
    			returnToStand();
    		}
            break;

        case 76: // 'L'
        case 77: // 'M'
        	// Outside altMode updateLane can end the attack at breakpoint frames; in altMode only
        	// the effect style is chosen.
        	if(!GameCanvas.altMode)updateLane();
        	else selectAnim();
        	dealSplash(g);
        	attackNearby();
        	break;
        }
    }

    /**
     * Standing state follows facing: 0 when facing right, 1 when facing left.
     */
    private void returnToStand() {
        if(facingRight)
            setState((byte)0);
        else
            setState((byte)1);
    }

    /**
     * update runs first so the taunt and boundary checks see this tick's state and position.
     */
    public void tick(Graphics g) {
        update(g);
        tickTaunt();
        checkTargeting();
        checkBoundary();
    }

    /**
     * Skipped in the states isIdleState lists, so the rally point is only taken from other states.
     * Facing right at worldX 300 gives rallyX 268.
     */
    private void updateRally() {
        if(isIdleState())
            return;
        isFacingRight = facingRight;
        int distance = 32;
        if(isFacingRight)
            rallyX = (short)(worldX - distance);
        else
            rallyX = (short)(worldX + distance);
        rallyY = worldY;
    }

    /**
     * Leaving the map vertically (below 3 * maxY or above -200) respawns the warrior. On stage 7
     * it goes to a fixed point and hp is halved but kept at least 1 (7 becomes 3, 1 becomes 0 then
     * 1); above stage 7 it goes to the rally point, loses 100 hp and enters death state 69 at
     * zero. Lower stages do nothing here.
     */
    private void checkBoundary() {
        if(worldY > 3 * GameCanvas.map.maxY() || worldY < -200) {
            if(GameCanvas.map.stage == 7) {
                setWorldX((short)454);
                setWorldY((short)112);
                if(!isFacingRight)
                    setState((byte)1);
                else
                    setState((byte)0);
                hp >>= 1;
                if(hp < 1)
                    hp = 1;
                markAttacked();
                command = -1;
            } else
            if(GameCanvas.map.stage > 7) {
                setWorldX(rallyX);
                setWorldY(rallyY);
                setFacing(isFacingRight);
                if(!isFacingRight)
                    setState((byte)1);
                else
                    setState((byte)0);
                hp -= 100;
                markAttacked();
                command = -1;
                if(hp <= 0) {
                    hp = 0;
                    setState((byte)69);
                }
            }
        } else
        if(hp <= 0 && stepSize != 1) {
            gravity = -2;
            stepSize = 1;
            resetPosition();
        }
    }

    /**
     * Climbs up to moveBudget pixels in stepSize steps and then adds gravity to the budget; it
     * returns true when blocked above or when the budget is spent. With budget 12, gravity -6 and
     * step 4 the first tick rises 12 px and leaves budget 6; the next tick drops the budget to 0,
     * advances moveOffset only, and returns true.
     */
    private boolean stepMove() {
        moveEnd = (byte)(moveOffset + moveBudget);
        moveBudget += gravity;
        if(moveBudget <= 0) {
            for(byte step = moveOffset; step < moveEnd; step += stepSize) {
                if(blockedAbove())
                    return true;
                moveOffset += stepSize;
            }
            // moveOffset is pulled back by 4 after the final advance, so the fall starts from that
            // offset.
            moveOffset -= 4;
            return true;
        }
        for(byte step = moveOffset; step < moveEnd; step += stepSize) {
            if(blockedAbove())
                return true;
            moveOffset += stepSize;
            worldY -= stepSize;
            screenY = (short)(worldY - GameCanvas.map.viewY());
        }
        return false;
    }

    private void resetMove() {
        moveOffset = 0;
        moveBudget = moveLimit;
        moveEnd = 0;
    }

    /**
     * Falls by the growing magnitude of the budget, which is first clamped to zero or less; with
     * gravity -6 and step 4 the first tick falls 8 px and the next 12 px. Landing lifts the
     * warrior 4 px, refills the budget and returns true.
     */
    private boolean stepBack() {
        if(moveBudget > 0)
            moveBudget = 0;
        moveEnd = (byte)(moveOffset + moveBudget - 10);
        moveBudget += gravity;
        int distance = Math.abs(moveBudget);
        for(byte step = 0; step < distance; step += stepSize) {
            if(landState() == 1) {
                worldY -= 4;
                screenY = (short)(worldY - GameCanvas.map.viewY());
                resetMove();
                return true;
            }
            moveOffset -= stepSize;
            worldY += stepSize;
            screenY = (short)(worldY - GameCanvas.map.viewY());
        }

        return false;
    }

    /**
     * Calls onHit and starts the cooldown; attackNearby ignores incoming hits and paintBody blinks
     * until cooldownMs has passed since lastAttackTime.
     */
    public void markAttacked() {
        onHit();
        lastAttackTime = System.currentTimeMillis();
        canAttack = false;
    }

    /**
     * Restores canAttack once the cooldown has passed, then takes the first overlapping entity
     * with a nonzero hit box and that a per-entity dodge roll does not miss. It returns true on
     * that first hit, which tryMelee and tryRanged use to change state.
     */
    private boolean attackNearby() {
        updateStatus();
        if(System.currentTimeMillis() - lastAttackTime >= cooldownMs)
            canAttack = true;
        for(Enumeration enumeration = GameCanvas.entities.elements(); enumeration.hasMoreElements();) {
            BattleWorld actor = (Actor)enumeration.nextElement();
            if(!canAttack || Dialog.randomRange(0, 100) < dodge || !actor.overlaps(this))
                continue;

            // only attackers with an active hit box count
            if(actor.hitRight != 0 | actor.hitBottom != 0 | actor.hitLeft != 0 | actor.hitTop != 0) {
                short damage = 0;
                if(actor instanceof Enemy) {
                    BattleWorld enemy = (Enemy)actor;
                    short strength = enemy.power;
                    // The warrior is turned to face the attacker before choosing a reaction, so
                    // facingRight below points at the enemy.
                    if(actor.screenX <= screenX)
                        setFacing(false);
                    else
                        setFacing(true);
                    // Enemy type 2 knocks the warrior into state 12 or 13. Types 10–20 cause a hit
                    // reaction, a rise when types 13, 14, 18 or 19 attack from their state 72 with
                    // doubled power, or a rise when rollKnockdown(3) succeeds; otherwise 10 ticks
                    // of hitstun. Other types change no state but still deal damage.
                    switch(enemy.type) {
                    case 2: // '\002'
                        if(facingRight)
                            setState((byte)13);
                        else
                            setState((byte)12);
                        break;

                    case 10: // '\n'
                    case 11: // '\013'
                    case 12: // '\f'
                    case 13: // '\r'
                    case 14: // '\016'
                    case 15: // '\017'
                    case 16: // '\020'
                    case 17: // '\021'
                    case 18: // '\022'
                    case 19: // '\023'
                    case 20: // '\024'
                        if((enemy.type == 18 || enemy.type == 19 || enemy.type == 13 || enemy.type == 14) && enemy.state == 72) {
                            strength *= 2;
                            if(facingRight)
                                setState((byte)45);
                            else
                                setState((byte)44);
                        } else if(facingRight)
                            setState((byte)21);
                        else
                            setState((byte)20);
                        if(rollKnockdown(3)) {
                            if(facingRight)
                                setState((byte)45);
                            else
                                setState((byte)44);
                            break;
                        }
                        addHitstun(10);
                        break;
                    }
                    // Damage comes from calcDamage using the attacker's power and this warrior's
                    // toughness; a hit box owner that is not an Enemy deals 0 but still counts as
                    // a hit.
                    spawnEffect(worldX, worldY - bodyHeight / 2, flip, (byte)0);
                    damage = calcDamage(strength, toughness, 0);
                }
                // hp is clamped at zero here; the death state is entered later when a landing
                // animation finishes with hp at 0.
                hp -= damage;
                if(hp <= 0)
                    hp = 0;
                return true;
            }
        }

        return false;
    }

    /**
     * Applies calcDamage(strength, toughness, 0) once when the cooldown has passed and the state
     * is one isMovable lists, provided GameCanvas.entities is non-empty; it returns whether damage
     * was applied.
     */
    public boolean attackWithDamage(short strength) {
        if(System.currentTimeMillis() - lastAttackTime >= cooldownMs)
            canAttack = true;
        if(canAttack && isMovable()) {
            for(Enumeration enumeration = GameCanvas.entities.elements(); enumeration.hasMoreElements();) {
                Actor actor = (Actor)enumeration.nextElement();
                short damage = calcDamage(strength, toughness, 0);
                hp -= damage;
                if(hp <= 0)
                    hp = 0;
                return true;
            }

        }
        return false;
    }
    
    /**
     * Refuses with a message while the lane counter for the current type is below lowHpThreshold.
     * States 72–74 multiply power by column 0 of the type's skill row (2 in every row, so 160
     * becomes 320); state 75 uses plain power.
     */
    private void dealArea(Graphics graphics) {
        if(type == 0 && hpLane0 < lowHpThreshold) {
        	showNoResource();
            return;
        }
        if(type == 1 && hpLane1 < lowHpThreshold) {
        	showNoResource();
            return;
        }
        if(type == 2 && hpLane2 < lowHpThreshold) {
        	showNoResource();
            return;
        }
        short strength = power;
        switch(state){
        case 72:
        	strength *= skillTable[3 * type + 0][0];
        	break;
        case 73:
        	strength *= skillTable[3 * type + 1][0];
        	break;
        case 74:
        	strength *= skillTable[3 * type + 2][0];
        default:
        	break;
        }
        for(Enumeration enumeration = GameCanvas.entities.elements(); enumeration.hasMoreElements();) {
            Actor actor = (Actor)enumeration.nextElement();
            // Only actors that are hittable and pass isTargetValid for the current state are
            // struck, and clearing hittable limits each actor to one hit until it is set again.
            if(!actor.hittable || !isTargetValid(actor))continue;
        	actor.hittable = false;
            short damage = 0;
            if(actor instanceof Enemy) {
                Enemy enemy = (Enemy)actor;
                switch(enemy.type) {
                // Types 0 and 2 get an effect and a combo step but no damage.
                case 0:
                case 2:
                	spawnEffect(enemy.worldX, enemy.worldY - enemy.bodyHeight / 2, flip, (byte)0);
                	gainBounty();
                	break;
                case 7:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                	spawnEffect(enemy.worldX, enemy.worldY - enemy.bodyHeight / 2, flip, (byte)0);
            	    // Each damaging hit does at least 1 damage, shows the number, and spends one
            	    // point of this type's lane counter while the counter is still at or above the
            	    // threshold.
            	    damage = calcDamage(strength, enemy.toughness, 0);
            	    if(damage < 1) damage = 1;
            	    spawnNumber(damage, enemy.worldX, enemy.worldY - 10, enemy.bodyTop, flip, (byte)4); //render number
            	    gainBounty();
                    enemy.hp -= damage;
                    if(type == 0 && hpLane0 >= lowHpThreshold) {
                    	hpLane0--;
                    } else if(type == 1 && hpLane1 >= lowHpThreshold) {
                    	hpLane1--;
                    } else if(type == 2 && hpLane2 >= lowHpThreshold) {
                    	hpLane2--;
                	}
                    // A kill awards the enemy's exp and money, tries one levelUp, and resets the
                    // enemy's position.
                    if(enemy.hp <= 0) {
                        exp += enemy.expReward();
                        money += enemy.money;
                        levelUp();
                        enemy.resetPosition();
                    }
                	break;
                }
            }
        }
    }
    
    /**
     * Shows message 0/4 when the current type's lane counter is too low to attack.
     */
    private void showNoResource() {
    	GameCanvas.showMessage((byte) 0, (byte) 4, null);
    }

    /**
     * Same lane check and per-actor flow as dealArea, but strength is rolled per actor. A roll
     * under critChance doubles power, then a roll r from Dialog.randomRange(4, 7) scales it by r /
     * 5, e.g. power 160 with r 6 gives 192. The accuracy roll decides between a hit and the miss
     * effect.
     */
    private void dealSplash(Graphics graphics) {
        if(type == 0 && hpLane0 < lowHpThreshold) {
        	showNoResource();
            return;
        }
        if(type == 1 && hpLane1 < lowHpThreshold) {
        	showNoResource();
            return;
        }
        if(type == 2 && hpLane2 < lowHpThreshold) {
        	showNoResource();
            return;
        }
        short strength = power;
        for(Enumeration enumeration = GameCanvas.entities.elements(); enumeration.hasMoreElements();) {
            Actor actor = (Actor)enumeration.nextElement();
            if(!actor.hittable || !isTargetValid(actor))continue;
        	strength = Dialog.randomRange(0, 100) < critChance ? (short)(power * 2) : power;
        	strength = (short)(Dialog.randomRange(4, 7) * strength / 5);
        	actor.hittable = false;
        	// hitTime is stamped whether the accuracy roll hits or misses.
        	actor.hitTime = System.currentTimeMillis();
            short damage = 0;
            if(actor instanceof Enemy) {
                Enemy enemy = (Enemy)actor;
                if(Dialog.randomRange(0, 100) <= accuracy)
                    switch(enemy.type) {
                    // Types 0, 2, 3 and 4 show an effect and step the combo but take no damage;
                    // types 7 and 10–20 take damage as in dealArea.
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    	spawnEffect(enemy.worldX, enemy.worldY - enemy.bodyHeight / 2, flip, attackStyle);
                    	gainBounty();
                    	break;
                    case 7:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    	spawnEffect(enemy.worldX, enemy.worldY - enemy.bodyHeight / 2, flip, attackStyle);
                    	damage = calcDamage(strength, enemy.toughness, 0);
                    	if(damage < 1) damage = 1;
                	    spawnNumber(damage, enemy.worldX, enemy.worldY - 10, enemy.bodyTop, flip, (byte)4); //render number
                	    gainBounty();
                        enemy.hp -= damage;
                        if(type == 0 && hpLane0 >= lowHpThreshold) {
                        	hpLane0--;
                        } else if(type == 1 && hpLane1 >= lowHpThreshold) {
                        	hpLane1--;
                        } else if(type == 2 && hpLane2 >= lowHpThreshold) {
                        	hpLane2--;
                    	}
                        if(enemy.hp <= 0) {
                            exp += enemy.expReward();
                            money += enemy.money;
                            levelUp();
                            enemy.resetPosition();
                        }
                    	break;
                    }
                else spawnEffect(enemy.worldX, enemy.worldY - enemy.bodyHeight / 6 + enemy.bodyTop, flip, (byte)8); //miss effect
            }
        }
    }

    /**
     * Counts a combo hit and reloads the combo timer to 10 ticks; existing kind 6 particles are
     * removed before a new combo number is spawned.
     */
    protected void gainBounty() {
    	comboCount++;
		comboTimer = 10;
		for(int i = 0; i < GameCanvas.effects.size(); i++){
			if(((Particle)GameCanvas.effects.elementAt(i)).kind == 6){
				GameCanvas.effects.removeElementAt(i);
			}
		}
		spawnNumber(comboCount, 0, 0, 0, flip, (byte)6); //Combo
    }

    /**
     * Counts the combo window down one tick at a time; at zero the combo resets. While the count
     * sits at 5, 11, 17 and so on (count % 6 == 5), the map shakes on every tick.
     */
    protected void tickCombo() {
        if(comboTimer > 0) {
            comboTimer--;
        } else {
            comboTimer = 0;
            comboCount = 0;
        }
        if(comboCount % 6 == 5)
			GameCanvas.map.shake();
    }

    /**
     * Works as a latch: it returns true only on the call after frameDone was set, and clears it.
     * States 72–74 set it once frame is past frameCount minus the row's column 1 (frameCount 20
     * with column 1 equal to 4 fires from frame 17); column 0 fires at once and a negative value
     * never sets it. States 22–29 leave it untouched; other states set it on the last frame.
     */
    protected boolean checkLastFrame() {
        if(frameDone) {
            frameDone = false;
            return true;
        }
    	switch(state) {
        case 72:
        	if(skillTable[3 * type][1] > 0) frameDone = frame > frameCount - skillTable[3 * type][1];
        	else if(skillTable[3 * type][1] == 0) frameDone = true;
        	break;
        case 73:
        	if(skillTable[3 * type + 1][1] > 0) frameDone = frame > frameCount - skillTable[3 * type + 1][1];
        	else if(skillTable[3 * type + 1][1] == 0) frameDone = true;
        	break;
        case 74:
        	if(skillTable[3 * type + 2][1] > 0) frameDone = frame > frameCount - skillTable[3 * type + 2][1];
        	else if(skillTable[3 * type + 2][1] == 0) frameDone = true;
        	break;
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        	return false;
        default:
            frameDone = frame == frameCount - 1;
            return false;
    	}
        return false;
    }

    /**
     * Only the chain, skill and lane states 22–37 and 72–77 can land a hit; in every other state
     * the answer is false.
     */
    private boolean isTargetValid(Actor actor) {
    	switch(state) {
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 72:
        case 73:
        case 74:
        case 75:
        case 76:
        case 77:
            return checkHit(actor);
        }
        return false;
    }

    /**
     * The hit box is the current weapon frame's bounds offset by the warrior's screen position.
     * For type 0 in states 72 and 73 it is moved onto the locked target instead, and with no lock
     * nothing can be hit. Dying actors are excluded, and canBeHit has the final say.
     */
    private boolean checkHit(Actor actor) {
        int left = screenX + hitLeft;
        int top = screenY + hitTop;
        int right = screenX + hitRight;
        int bottom = screenY + hitBottom;
        switch(type) {
        case 0:
	        switch(state) {
	        case 72:
	        case 73:
	        	if(isTargetLocked){
	        		left = targetX - targetWidth + hitLeft;
	        		top = targetY - targetHeight + hitTop;
	        		right = targetX - targetWidth + hitRight;
	                bottom = targetY - targetHeight + hitBottom;
	        	}else return false;
	        	break;
	        }
	        break;
        }
        if(intersects(actor.screenX + actor.bodyLeft, actor.screenY + actor.bodyTop, actor.screenX + actor.bodyRight, actor.screenY + actor.bodyBottom, left, top, right, bottom))
            if(!actor.isDying())
                return actor.canBeHit();
            else
                return false;
        return false;
    }

    /**
     * Starts or stops a taunt and restarts its tick count.
     */
    public void setTaunt(boolean flag) {
        isTaunting = flag;
        tauntFrame = 0;
    }

    public void setTargeting(boolean flag) {
        isTargetingEnabled = flag;
    }

    public boolean isTaunting() {
        return isTaunting;
    }

    public boolean isTargeting() {
        return isTargetingEnabled;
    }

    private void checkTargeting() {
        if(!isTargetingEnabled) return;
    }

    private boolean isTargetingOn() {
        return isTargetingEnabled;
    }

    /**
     * Picks the effect style from how many frames remain: for type 0 with frameCount 20, frames
     * 0–10 give 1, 11–14 give 2 and 15–19 give 1. Type 2 uses four bands in the same way.
     */
    public void selectAnim() {
    	switch(type) {
        case 0:
            if(frame <= frameCount - 10)
                setAttackStyle((byte)1);
            else if(frame <= frameCount - 6)
                setAttackStyle((byte)2);
            else if(frame <= frameCount - 1)
                setAttackStyle((byte)1);
            break;
        case 1:
            if(frame <= frameCount - 11)
                setAttackStyle((byte)1);
            else if(frame <= frameCount - 1)
                setAttackStyle((byte)3);
            break;
        case 2:
            if(frame <= frameCount - 13)
                setAttackStyle((byte)1);
            else if(frame <= frameCount - 10)
                setAttackStyle((byte)2);
            else if(frame <= frameCount - 7)
                setAttackStyle((byte)3);
            else if(frame <= frameCount - 1)
                setAttackStyle((byte)1);
            break;
        }
    }

    public void setAttackStyle(byte style) {
        attackStyle = style;
    }

    /**
     * Forces the rise state 45 or 44 from facing, skipping setState when already there so the
     * frame is not reset, then resyncs camera and screen position.
     */
    protected void resetPosition() {
        if(facingRight) {
            if(state != 45)
                setState((byte)45);
        } else if(state != 44)
            setState((byte)44);
        cameraX = GameCanvas.map.viewX();
        cameraY = GameCanvas.map.viewY();
        screenX = (short)(worldX - cameraX);
        screenY = (short)(worldY - cameraY);
    }

    /**
     * States 78 and 69 are the ones entered on zero hp, and checkHit ignores actors in them.
     */
    protected boolean isDying() {
        if(state == 78 || state == 69)
            return true;
        else
            return false;
    }

    /**
     * Maps state, and for some states type, to the animation row of the body sprite; a state not
     * listed keeps the previous anim.
     */
    private void setAnimIndex() {
    	switch(state) {
        case 0:
        case 1:
        	switch(type) {
        	case 0:
        		anim = 0;
        		break;
        	case 1:
        		anim = 1;
        		break;
        	case 2:
        		anim = 2;
        		break;
        	}
        	break;
        case 2:
        case 3:
            anim = 3;
            break;
        case 4:
        case 5:
            anim = 16;
            break;
        case 6:
        case 7:
        	switch(type) {
        	case 0:
        		anim = 4;
        		break;
        	case 1:
        		anim = 5;
        		break;
        	case 2:
        		anim = 6;
        		break;
        	}
            break;
        case 8:
        case 9:
        case 14:
        case 15:
        case 50:
        case 51:
        case 52:
        case 53:
            anim = 8;
            break;
        case 10:
        case 11:
        case 16:
        case 17:
        case 54:
        case 55:
        case 56:
        case 57:
            anim = 9;
            break;
        case 12:
        case 13:
        case 44:
        case 45:
            anim = 14;
            break;
        case 18:
        case 19:
            anim = 8;
            break;
        case 20:
        case 21:
            anim = 13;
            break;
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        	switch(type) {
        	case 0:
        		anim = 23;
        		break;
        	case 1:
        		anim = 24;
        		break;
        	case 2:
        		anim = 25;
        		break;
        	}
        	break;
        case 38:
        case 39:
            anim = 15;
            break;
        case 40:
        case 41:
            anim = 17;
            break;
        case 62:
        case 63:
        	switch(type) {
        	case 0:
        		anim = 10;
        		break;
        	case 1:
        		anim = 11;
        		break;
        	case 2:
        		anim = 12;
        		break;
        	}
            break;
        case 69:
        case 78:
            anim = 19;
            break;
        case 70:
        case 71:
            anim = 18;
            break;
        case 72:
        	switch(type) {
        	case 0:
        		anim = 26;
        		break;
        	case 1:
        		anim = 29;
        		break;
        	case 2:
        		anim = 35;
        		break;
        	}
            break;
        case 73:
        	switch(type) {
        	case 0:
        		anim = 27;
        		break;
        	case 1:
        		anim = 30;
        		break;
        	case 2:
        		anim = 33;
        		break;
        	}
            break;
        case 74:
        	switch(type) {
        	case 0:
        		anim = 28;
        		break;
        	case 1:
        		anim = 31;
        		break;
        	case 2:
        		anim = 34;
        		break;
        	}
            break;
        case 75:
            anim = 32;
            break;
        case 76: // 'L'
        case 77: // 'M'
        	switch(type) {
        	case 0:
        		anim = 20;
        		break;
        	case 1:
        		anim = 21;
        		break;
        	case 2:
        		anim = 22;
        		break;
        	}
            break;
        }
    }

    /**
     * Enters the same rise state 45 or 44 that resetPosition uses, but without the camera resync.
     */
    public void idleState() {
        if(facingRight)
            setState((byte)45);
        else
            setState((byte)44);
    }

    /**
     * Frame is kept only for chain states 22–37 so a chain continues its animation; any other
     * state restarts at frame 0. For states 72–75 the overlay restarts on the same row, with its
     * length taken from walkAnim for type 1 and attackAnim otherwise; frameCount always comes from
     * the body sprite.
     */
    public void setState(byte newState) {
    	switch(newState) {
    	case 22:
    	case 23:
    	case 24:
    	case 25:
    	case 26:
    	case 27:
    	case 28:
    	case 29:
    	case 30:
    	case 31:
    	case 32:
    	case 33:
    	case 34:
    	case 35:
    	case 36:
    	case 37:
    		break;
    	default:
    		frame = 0;
    		break;
    	}
        state = newState;
        setAnimIndex();
        if(state == 72 || state == 73 || state == 74 || state == 75) {
            effectFrame = 0;
            effectAnim = anim;
            if(type == 1)
                effectFrameCount = (byte)walkAnim.frames[effectAnim].length;
            else
                effectFrameCount = (byte)attackAnim.frames[effectAnim].length;
        }
        frameCount = (byte)bodySprite.frames[anim].length;
    }

    public void setOwner(int id) {
        ownerId = id;
    }

    public void onSpawn() {
    }

    public boolean isAlive() {
        return false;
    }

    public void onDeath() {
    }

    /**
     * Counts cooldownTicks down, and while it is zero reaching one of the type's breakpoint frames
     * returns the warrior to standing. Type 1 also shakes the map three frames before each
     * breakpoint. The style bands match selectAnim except type 1, whose first band ends 9 frames
     * from the end rather than 11.
     */
    public void updateLane(){
    	if(cooldownTicks > 0){
    		cooldownTicks--;
    	}
    	switch(type) {
    	case 0:
    		if(cooldownTicks == 0){
				if(frame == frameCount - 10){
					returnToStand();
				} else if(frame == frameCount - 6){
					returnToStand();
				} else if(frame == frameCount - 1){
					returnToStand();
				}
			}
			if(frame <= frameCount - 10)
	            setAttackStyle((byte)1);
	        else if(frame <= frameCount - 6)
	            setAttackStyle((byte)2);
	        else if(frame <= frameCount - 1)
	            setAttackStyle((byte)1);
	        break;
    	case 1:
    		if(cooldownTicks == 0){
				if(frame == frameCount - 9){
					returnToStand();
				} else if(frame == frameCount - 1){
					returnToStand();
				}
			}
    		if(frame == frameCount - 9 - 3){
    			GameCanvas.map.shake();
			} else if(frame == frameCount - 1 - 3){
    			GameCanvas.map.shake();
			}
			if(frame <= frameCount - 9)
	            setAttackStyle((byte)1);
	        else if(frame <= frameCount - 1)
	            setAttackStyle((byte)3);
	        break;
    	case 2:
    		if(cooldownTicks == 0){
				if(frame == frameCount - 13){
					returnToStand();
				} else if(frame == frameCount - 10){
					returnToStand();
				} else if(frame == frameCount - 7){
					returnToStand();
				} else if(frame == frameCount - 1){
					returnToStand();
				}
			}
    		if(frame <= frameCount - 13)
	            setAttackStyle((byte)1);
	        else if(frame <= frameCount - 10)
	            setAttackStyle((byte)2);
	        else if(frame <= frameCount - 7)
	            setAttackStyle((byte)3);
	        else if(frame <= frameCount - 1)
	            setAttackStyle((byte)1);
	        break;
    	}
    }
    
    /**
     * States in which applyKnockback may push the warrior.
     */
    public boolean isAttackState() {
    	switch(state) {
    	default:
    		return false;
    	case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
    	case 6:
    	case 7:
    	case 38:
    	case 39:
    	case 40:
    	case 41:
    	case 62:
    	case 63:
    	case 70:
    	case 71:
    	case 72:
    	case 73:
    	case 74:
    	case 75:
    	case 76:
    	case 77:
    		return true;
    	}
    }
    
    /**
     * States in which attackWithDamage can apply damage.
     */
    public boolean isMovable() {
    	switch(state) {
    	default:
    		return false;
    	case 0:
        case 1:
        case 2:
        case 3:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 14:
        case 15:
        case 16:
        case 17:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
        case 62:
        case 63:
        case 76:
        case 77:
    		return true;
    	}
    }
    
    /**
     * States in which updateRally leaves the rally point unchanged.
     */
    public boolean isIdleState() {
    	switch(state) {
        default:
            return false;
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 44:
        case 45:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
            return true;
        }
    }
    
    private boolean isAnimating() {
    	switch(state) {
    	default:
    		return false;
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 72:
        case 73:
        case 74:
        case 75:
        case 76:
        case 77:
        	return true;
        }
    }
    
    /**
     * Charges the mp cost from column 2 of row 3 * type + skill and returns true only if mp covers
     * it; e.g. type 0 skill 2 costs 300, and with 250 mp nothing is deducted and false is
     * returned.
     */
    public boolean trySkill(int skill) {
        if(mp >= skillTable[3 * type + skill][2]) {
            mp -= skillTable[3 * type + skill][2];
            if(mp <= 0) mp = 0;
            return true;
        }
        return false;
    }
    
    /**
     * Returns the lane counter for the current type, or 0 when type is outside 0–2.
     */
    public short getHp() {
        short hp = 0;
        if(type == 0) {
            hp = hpLane0;
        } else if(type == 1) {
            hp = hpLane1;
        } else if(type == 2) {
            hp = hpLane2;
        }
        return hp;
    }
}
