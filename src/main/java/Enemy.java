/**
 * Drives every enemy type in a battle scene as a per-tick state machine keyed on type and action.
 * initialize() sets movement defaults and per-type quirks, then applyStateParams() loads
 * level-scaled stats for types 10 to 29 from stateTable. changeState() is the only way an action
 * changes, because it also restarts the frame and picks the animation through selectAnimation().
 * Each tick runAi() applies removal and map rules, then a type branch and, for types 10 to 29, a
 * shared branch. Walking types hand their combat to attackByMode(), which picks a chase, patrol,
 * melee, ranged or rush routine from the type.
 */
public class Enemy extends Actor
{
    /**
     * Only type 1 reads this counter in runAi(). Its value modulo 40 staggers when the first three
     * entities are switched to action 72.
     */
    int tickCount;
    /**
     * When set, attackByMode() only rolls a new attackMode from speedTable through
     * setSpeedFromTable(), and no movement routine runs in that call.
     */
    boolean useSpeedTable;
    /**
     * Chooses the routine attackByMode() dispatches to, from 1 to 6. The default of 3 is replaced
     * at the start of every attackByMode() call by a value fixed by type.
     */
    int attackMode;
    /**
     * Rows of {threshold, mode} read in order by setSpeedFromTable(). The first row whose
     * threshold exceeds the 0 to 4 draw supplies the mode.
     */
    int[][] speedTable;
    /**
     * Dash flag for patrolOrAttack(). It is set when canDashLeft(60) succeeds with the target
     * close on the negative side, and it makes the enemy move 3 * speed per tick. It is cleared
     * only when the target is seen on the other side.
     */
    private boolean retreating;
    /**
     * Counterpart of retreating for the positive side. It is set by canDashRight(60) and cleared
     * when the target is seen at a negative targetDx.
     */
    private boolean advancing;
    // Per-type stats, indexed by type; the columns are read in order by applyStateParams().
    private short[][] stateTable = new short[][]{
        {},
        {},
        {30},
        {},
        {},
        {},
        {},
        {2000},
        {},
        {},
        {100, 0, 0, 12, 2, 120, 0, 10, 60, 50, 50, -1, -1, -1, -1},
        {150, 0, 0, 12, 2, 150, 0, 10, 60, 60, 40, 100, 15, -1, -1},
        {30000, 100, 0, 100, 4, 800, 0, 20, 60, 100, 20, 200, 10, -1, 20},
        {30000, 300, 0, 100, 3, 800, 0, 30, 60, 60, 30, 90, 20, -1, -1},
        {20000, 200, 0, 150, 4, 800, 0, 40, 60, 90, 20, 130, 10, -1, -1},
        {100, 0, 0, 24, 2, 120, 0, 10, 60, 60, 40, -1, -1, -1, -1},
        {100, 0, 0, 24, 0, 120, 0, 10, 60, 100, 10, -1, -1, -1, -1},
        {500, 28, 0, 62, 2, 120, 0, 10, 60, 40, 40, -1, -1, -1, -1},
        {12000, 58, 0, 102, 2, 120, 0, 10, 60, 60, 30, 90, 10, -1, -1},
        {15000, 78, 0, 202, 2, 120, 0, 10, 60, 60, 30, 100, 10, -1, -1},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };
    /**
     * Length of one wander leg in walkOffset units. turnAround() re-rolls it to one of 80, 120,
     * 160, 180 or 200.
     */
    private int walkRange;
    /**
     * Position within the current leg, kept between 0 and walkRange by the wander code. It starts
     * at walkRange, so while walkStep is positive it counts down, and it counts up after walkStep
     * is negated.
     */
    private int walkOffset;
    /**
     * Signed step taken from walkOffset each wander tick. It becomes -speed at the bottom of a leg
     * and speed again at the top.
     */
    private byte walkStep;
    /**
     * Horizontal distance within which the near attack roll is tried. It comes from stateTable
     * column 9, but type 12 replaces it with half the screen width minus 30.
     */
    private int attackRange;
    /**
     * Outer band for the second roll. A -1 from stateTable switches the band off, because every
     * check also requires farRange != -1.
     */
    private int farRange;
    private int altRange;
    /**
     * Thresholds compared against randomRange(0, 100) rolls: attackChance for the near band,
     * secondChance for the far band or the second slice of a near roll, and skillChance for the
     * action 74 slice. For types 10 to 29, columns 10, 12 and 14 of stateTable replace the
     * constructor defaults of 30.
     */
    int attackChance;
    int secondChance;
    int skillChance;
    /**
     * When true, updateTargetInfo() puts a visible player in the strike zone whichever way the
     * enemy faces. When false, the player must also be on the side that facingRight allows.
     */
    boolean rangedMode;
    byte phase;
    /**
     * Player position captured when action 73 starts. The effect fired on frame 4 lands where the
     * player stood at that moment, not where the player has since moved.
     */
    int targetX;
    int targetY;
    /**
     * Results of the last updateTargetInfo() call: whether the player is inside the strike zone,
     * and targetDx, which is player2.worldX minus this x and is positive when the player has the larger
     * x.
     */
    boolean inStrikeZone;
    short targetDx;
    
    /**
     * Sets defaults only. For types 10 to 29, applyStateParams() overwrites the chances and speed
     * during initialize().
     */
    public Enemy() {
        this.tickCount = 0;
        this.useSpeedTable = false;
        this.attackMode = 3;
        this.retreating = false;
        this.advancing = false;
        this.walkRange = 200;
        this.attackChance = 30;
        this.secondChance = 30;
        this.skillChance = 30;
        this.rangedMode = false;
        this.phase = 0;
        this.inStrikeZone = false;
    }
    
    /**
     * Must run after type and level are set. Speed and bodyWidth are fixed first so that walkStep
     * and collideWidth can copy them. applyStateParams() may then replace speed for types 10 to
     * 29. The starting action comes last so that a pending spawn request can override it.
     */
    @Override
    public void initialize() {
        this.spawnRange = 300;
        this.randomizeWalkRange();
        this.walkRange = 200;
        this.walkOffset = this.walkRange;
        this.speed = 4;
        this.bodyWidth = 12;
        this.offsetY = -8;
        // Type quirks: type 1 never moves, type 2 takes power from its one-entry stateTable
        // row, type 7 takes its hit points from its row, and type 10 gets a narrow body drawn
        // higher.
        switch (this.type) {
            case 1: {
                this.speed = 0;
                break;
            }
            case 2: {
                this.speed = 10;
                this.power = this.stateTable[this.type][0];
                break;
            }
            // canvas.map.flagged is shared by all enemies. Consecutive type 6 spawns therefore
            // alternate between speed 2 and speed 3, toggling the flag each time.
            case 6: {
                if (Enemy.canvas.map.flagged) {
                    this.speed = 3;
                    Enemy.canvas.map.flagged = false;
                    break;
                }
                this.speed = 2;
                Enemy.canvas.map.flagged = true;
                break;
            }
            case 7: {
                this.hp = this.maxHp = this.stateTable[this.type][0];
                break;
            }
            case 10: {
                this.bodyWidth = 2;
                this.offsetY = -4;
                break;
            }
        }
        // walkStep copies speed here, before applyStateParams() may replace speed for types 10 to
        // 29. Those types step by this value on their first wander leg, until an end of the leg
        // resets walkStep from speed.
        this.walkStep = this.speed;
        this.collideWidth = this.bodyWidth;
        this.drawLayer = 2;
        this.applyStateParams();
        // Every enemy starts with setFacing(false) in idle action 1, unless the pending spawn
        // request below changes this.
        this.setFacing(false);
        this.changeState((byte)1);
        // A pending spawn request on the world applies to the next enemy initialized and is then
        // reset to -1, so later enemies keep their defaults. It widens sightRange to twice the
        // screen width (4 * w / 2 equals 2 * w, 480 for a 240-wide screen) and picks an entry
        // action. Values other than 1, 2, 3 and 10 are cleared without effect.
        if (Enemy.canvas.map.pendingSpawn > -1) {
            switch (Enemy.canvas.map.pendingSpawn) {
                case 1: {
                    this.sightRange = 4 * Enemy.canvas.screenWidth / 2;
                    this.changeState((byte)66);
                    break;
                }
                case 2: {
                    this.sightRange = 4 * Enemy.canvas.screenWidth / 2;
                    this.changeState((byte)1);
                    break;
                }
                case 3: {
                    this.sightRange = 4 * Enemy.canvas.screenWidth / 2;
                    this.changeState((byte)67);
                    this.setFacing(true);
                    break;
                }
                case 10: {
                    this.sightRange = 2 * Enemy.canvas.screenWidth;
                    this.changeState((byte)76);
                    break;
                }
            }
            Enemy.canvas.map.pendingSpawn = -1;
        }
    }
    
    /**
     * Only types 10 to 29 take stats from stateTable; other types keep what initialize() set. Hit
     * points, attack power and bounty grow with level, and the other columns are copied unchanged
     * in column order.
     */
    @Override
    protected void applyStateParams() {
        if (this.type < 10 || this.type >= 30) {
            return;
        }
        // Type 11 on role 4 uses a base of 9000 and attacks from any facing. Worked example for
        // type 10 at level 1: maxHp = 100 + 10 * 26 + 5 * 15 = 435, and level 2 gives 100 + 510 +
        // 200 = 810.
        if (this.type == 11 && Enemy.canvas.map.stage == 4) {
            this.rangedMode = true;
            this.maxHp = (short)(9000 + 10 * (1 + 25 * this.level) + 5 * (25 * this.level - 10));
        }
        else {
            this.maxHp = (short)(this.stateTable[this.type][0] + 10 * (1 + 25 * this.level) + 5 * (25 * this.level - 10));
        }
        this.hp = this.maxHp;
        // Type 10 at level 1 gets 0 + 3 * 15 + 3 * 1 - 15 = 33. Each extra level adds 150, so
        // level 2 gets 183.
        this.power = (short)(this.stateTable[this.type][1] + 3 * (25 * this.level - 10) + 3 * (1 + 25 * (this.level - 1)) - 15);
        this.cooldown = this.stateTable[this.type][2];
        // Type 10 at level 1 has a bounty of 12 + 24 = 36.
        this.bounty = (short)(this.stateTable[this.type][3] + 24 * this.level);
        this.speed = (byte)this.stateTable[this.type][4];
        this.sightRange = this.stateTable[this.type][5];
        this.pauseTime = this.stateTable[this.type][6];
        this.rechargeTime = this.stateTable[this.type][7];
        this.chaseLimit = this.stateTable[this.type][8];
        this.attackRange = this.stateTable[this.type][9];
        this.attackChance = this.stateTable[this.type][10];
        this.farRange = this.stateTable[this.type][11];
        this.secondChance = this.stateTable[this.type][12];
        this.altRange = this.stateTable[this.type][13];
        this.skillChance = this.stateTable[this.type][14];
        // A random part from randomRange(20, 80), plus 40 for each level above 1.
        this.money = Enemy.dialog.randomRange(20, 80) + 40 * (this.level - 1);
        // Roles 1 and 11 make every type ranged. The per-type switch below runs afterwards and
        // sets rangedMode again for types 12 to 19.
        if (Enemy.canvas.map.stage == 1 || Enemy.canvas.map.stage == 11) {
            this.rangedMode = true;
        }
        switch (this.type) {
            case 12: {
                this.rangedMode = true;
                // Type 12 ignores its table ranges and scales to the screen. On a 240-wide screen,
                // attackRange is 90 and farRange is 210.
                this.attackRange = Enemy.canvas.screenWidth / 2 - 30;
                this.farRange = Enemy.canvas.screenWidth - 30;
                break;
            }
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19: {
                if (Enemy.canvas.map.stage == 9 || Enemy.canvas.map.stage == 10) {
                    this.rangedMode = false;
                    break;
                }
                this.rangedMode = true;
                break;
            }
            case 17: {
                this.rangedMode = false;
                break;
            }
        }
    }
    
    /**
     * Handles being engaged by the second player. It returns true after switching to recoil state
     * 20 or 21, and false when the current action cannot be interrupted. Types 0, 2, 3, 4 and 7
     * react only from actions 0 to 3, and always with state 20.
     */
    @Override
    public boolean engageTarget() {
        switch (this.type) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 7: {
                switch (this.state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        this.changeState((byte)20);
                        return true;
                    }
                    default: {
                        return false;
                    }
                }
            }
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19: {
                // While player2 is in action 72 or 73 (or 74 when player2's type is 0), types 10
                // to 19 can also be interrupted out of actions 73 to 77. Otherwise only actions 0
                // to 3 can be interrupted.
                if (((Enemy.canvas.player2.state == 72 || Enemy.canvas.player2.state == 73) && Enemy.canvas.player2.type == 2) || ((Enemy.canvas.player2.state == 72 || Enemy.canvas.player2.state == 73) && Enemy.canvas.player2.type == 1) || ((Enemy.canvas.player2.state == 72 || Enemy.canvas.player2.state == 73 || Enemy.canvas.player2.state == 74) && Enemy.canvas.player2.type == 0)) {
                    switch (this.state) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 73:
                        case 74:
                        case 75:
                        case 76:
                        case 77: {
                            // Recoil side comes from screenX. An enemy at or below player2's screenX
                            // takes setFacing(true) and action 21; otherwise it takes
                            // setFacing(false) and action 20. sendSignal(12) fires in both cases.
                            if (this.screenX <= ((BattleWorld)Enemy.canvas.player2).screenX) {
                                this.setFacing(true);
                                this.changeState((byte)21);
                            }
                            else {
                                this.setFacing(false);
                                this.changeState((byte)20);
                            }
                            this.sendSignal(12);
                            return true;
                        }
                    }
                }
                switch (this.state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        if (this.screenX <= ((BattleWorld)Enemy.canvas.player2).screenX) {
                            this.setFacing(true);
                            this.changeState((byte)21);
                        }
                        else {
                            this.setFacing(false);
                            this.changeState((byte)20);
                        }
                        this.sendSignal(12);
                        return true;
                    }
                    default: {
                        return false;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Every action change goes through here. The frame restarts at 0, selectAnimation() picks
     * anim, and frameCount becomes the length of that animation's entry in
     * bodySprite.frames. If the lookup throws, the error is logged, action stays updated and
     * frameCount keeps its old value.
     */
    @Override
    public void changeState(final byte action) {
        try {
            this.frame = 0;
            this.state = action;
            this.selectAnimation();
            this.frameCount = (byte)this.bodySprite.frames[this.anim].length;
        }
        catch (Exception ex) {
            Enemy.dialog.logError("changeNowState monster type :" + this.type + ": Errors");
            ex.printStackTrace();
        }
    }
    
    /**
     * Maps type and action to anim in two passes. The per-type switch runs first. Then, for
     * types 10 to 29, a shared table overrides it for the common actions, so a type's own entry
     * survives only for actions the shared table lacks, such as 43, 64 to 67 and 72 to 75. An
     * action matched by neither pass leaves anim as it was.
     */
    private void selectAnimation() {
        switch (this.type) {
            case 0: {
                switch (this.state) {
                    case 0:
                    case 1: {
                        this.anim = 0;
                        break;
                    }
                    case 20:
                    case 21: {
                        this.anim = 1;
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (this.state) {
                    case 72: {
                        this.anim = 0;
                        break;
                    }
                    case 73: {
                        this.anim = 1;
                        break;
                    }
                    case 74: {
                        this.anim = 2;
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 10:
                    case 11: {
                        this.anim = 0;
                        break;
                    }
                    case 20:
                    case 21: {
                        this.anim = 1;
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (this.state) {
                    case 0:
                    case 1: {
                        this.anim = 2;
                        break;
                    }
                    case 20:
                    case 21: {
                        this.anim = 3;
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (this.state) {
                    case 0:
                    case 1: {
                        this.anim = 4;
                        break;
                    }
                    case 20:
                    case 21: {
                        this.anim = 5;
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (this.state) {
                    case 0:
                    case 1: {
                        this.anim = 6;
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (this.state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        this.anim = 0;
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (this.state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3: {
                        this.anim = 0;
                        break;
                    }
                    case 20:
                    case 21: {
                        this.anim = 1;
                        break;
                    }
                    case 42: {
                        this.anim = 2;
                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (this.state) {
                    case 43: {
                        this.anim = 11;
                        break;
                    }
                    case 66:
                    case 67: {
                        this.anim = 10;
                        break;
                    }
                }
                break;
            }
            case 11: {
                switch (this.state) {
                    case 64:
                    case 65: {
                        this.anim = 10;
                        break;
                    }
                    case 66:
                    case 67: {
                        this.anim = 11;
                        break;
                    }
                    case 72: {
                        this.anim = 12;
                        break;
                    }
                }
                break;
            }
            case 12: {
                switch (this.state) {
                    case 72: {
                        this.anim = 10;
                        break;
                    }
                    case 73: {
                        this.anim = 11;
                        break;
                    }
                    case 74: {
                        this.anim = 12;
                        break;
                    }
                    case 75: {
                        this.anim = 13;
                        break;
                    }
                }
                break;
            }
            case 18:
            case 19:
            case 13: {
                switch (this.state) {
                    case 72: {
                        this.anim = 10;
                        break;
                    }
                }
                break;
            }
            case 14: {
                switch (this.state) {
                    case 72: {
                        this.anim = 10;
                        break;
                    }
                }
                break;
            }
            case 16:
            case 15:
            case 17: {
                switch (this.state) {
                    case 43: {
                        // Only type 16 has its own animation for action 43. Types 15 and 17 keep
                        // their previous anim.
                        if (this.type == 16) {
                            this.anim = 10;
                            break;
                        }
                        break;
                    }
                    case 66:
                    case 67: {
                        this.anim = 10;
                        break;
                    }
                }
                break;
            }
            case 30: {
                switch (this.state) {
                    case 0:
                    case 1: {
                        this.anim = 0;
                        break;
                    }
                    case 64:
                    case 65: {
                        this.anim = 1;
                        break;
                    }
                }
                break;
            }
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37: {
                switch (this.state) {
                    case 0:
                    case 1: {
                        // Each of types 31 to 37 uses two consecutive animations, starting at
                        // index 2. For example, type 33 uses 6 for idle and 7 for walking.
                        this.anim = (byte)(2 + 2 * (this.type - 31));
                        break;
                    }
                    case 2:
                    case 3: {
                        this.anim = (byte)(3 + 2 * (this.type - 31));
                        break;
                    }
                }
                break;
            }
        }
        if (this.type < 10 || this.type >= 30) {
            return;
        }
        switch (this.state) {
            case 0:
            case 1: {
                this.anim = 0;
                break;
            }
            case 2:
            case 3: {
                this.anim = 1;
                break;
            }
            case 4:
            case 5: {
                this.anim = 6;
                break;
            }
            case 20:
            case 21: {
                this.anim = 2;
                break;
            }
            case 38:
            case 39: {
                this.anim = 5;
                break;
            }
            case 40:
            case 41: {
                this.anim = 7;
                break;
            }
            case 42: {
                this.anim = 8;
                break;
            }
            case 44:
            case 45: {
                this.anim = 4;
                break;
            }
            case 54:
            case 55: {
                this.anim = 9;
                break;
            }
            case 76:
            case 77: {
                this.anim = 3;
                break;
            }
        }
    }
    
    /**
     * Applies per-map adjustments chosen by the first player's role. It runs every tick before the
     * type logic, puts enemies on fixed ground heights, and can remove them or force them idle.
     */
    private void applyMapRules() {
        switch (Enemy.canvas.map.stage) {
            case 2: {
                return;
            }
            case 4: {
                // On role 4, a type 11 walking in action 2 above y 304 is put back on that line,
                // and its x is reduced by 8.
                if (this.type == 11 && this.worldY < 304 && !this.facingRight && this.state == 2) {
                    this.worldY = 304;
                    this.worldX -= 8;
                    break;
                }
                break;
            }
            case 6: {
                if (this.type == 12 || this.type == 13) {
                    // Types 12 and 13 walking in action 3 on the 304 line from x 385 step up by 16
                    // and move 8 along x. Type 14 is held at y 256 from x 385 onwards and at y 272
                    // before that.
                    if (this.worldY == 304 && this.facingRight && this.state == 3 && this.worldX >= 385) {
                        this.worldY -= 16;
                        this.worldX += 8;
                    }
                }
                else if (this.type == 14) {
                    if (this.worldX >= 385) {
                        this.worldY = 256;
                    }
                    else {
                        this.worldY = 272;
                    }
                }
                // During fadeStep 2, these three types are forced idle while canvas.phase is below
                // 2. In idle, walk or strafe actions, their hit points are copied into
                // canvas.expPoints.
                if (Enemy.canvas.fadeStep == 2 && (this.type == 12 || this.type == 13 || this.type == 14)) {
                    if (Enemy.canvas.phase < 2) {
                        this.changeState((byte)1);
                    }
                    switch (this.state) {
                        case 1:
                        case 0:
                        case 2:
                        case 3:
                        case 38:
                        case 39: {
                            Enemy.canvas.expPoints = this.hp;
                        }
                    }
                }
                break;
            }
            case 7: {
                // On role 7, every enemy except type 33 is removed during flash frames 5 to 10,
                // once the chest is open and task 29 has reached status 2.
                if (Enemy.canvas.chestOpened && Enemy.canvas.flashFrame >= 5 && Enemy.canvas.flashFrame <= 10 && Enemy.canvas.taskStatus[29] >= 2 && this.type != 33) {
                    Enemy.canvas.entities.removeElement(this);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Per-tick update. It removes enemies 300 beyond the left, bottom or right bounds. It then
     * freezes while player2 upgrades, holds idle while paused, and skips off-screen enemies (role
     * 4 removes them instead). After that it applies map rules, runs the type branch and, for
     * types 10 to 29, the shared branch. Both branches may change state in the same tick.
     */
    @Override
    public void runAi() {
        if (this.worldX <= -300 || this.worldY > Enemy.canvas.map.maxY() + 300 || this.worldX > Enemy.canvas.map.maxX() + 300) {
            Enemy.canvas.entities.removeElement(this);
        }
        else if ((this.state == 0 || this.state == 1 || this.state == 66 || this.state == 67 || this.state == 76) && this.hp <= 0) {
            this.beginAttack();
        }
        // All enemy updates stop while player2 is upgrading. While the game is paused, the enemy
        // is set back to action 1 once and then stays there.
        if (Enemy.canvas.player2.isUpgrading) {
            return;
        }
        if (Enemy.canvas.paused) {
            if (this.state != 1) {
                this.changeState((byte)1);
            }
            return;
        }
        // The view test uses half the screen width as a margin. Role 4 maps remove an out-of-view
        // enemy instead of skipping it.
        if (!this.inView(Enemy.canvas.screenWidth / 2)) {
            if (Enemy.canvas.map.stage != 4) {
                return;
            }
            Enemy.canvas.entities.removeElement(this);
            return;
        }
        this.applyMapRules();
        switch (this.type) {
            case 0: {
                switch (this.state) {
                    case 20:
                    case 21: {
                        // alertOthers() is called on every tick of the recoil until the animation
                        // ends and introDone is set.
                        if (!this.introDone) {
                            this.alertOthers(this);
                        }
                        if (this.animFinished()) {
                            this.changeState((byte)1);
                            this.introDone = true;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                // tickCount % 40 schedules the staggered triggers below: entity 0 at 0, entity 1
                // at 15 and entity 2 at 25 of each 40-tick cycle. The casts require the first
                // three entities to be Enemy instances.
                ++this.tickCount;
                final int mod40 = this.tickCount % 40;
                switch (this.state) {
                    case 72: {
                        if (this.animFinished()) {
                            this.changeState((byte)74);
                            break;
                        }
                        break;
                    }
                    case 73: {
                        if (this.animFinished()) {
                            Enemy.canvas.entities.removeElement(this);
                            break;
                        }
                        break;
                    }
                    case 74: {
                        switch (Enemy.canvas.map.stage) {
                            case 2: {
                                if (mod40 == 0) {
                                    ((Enemy)Enemy.canvas.entities.elementAt(0)).changeState((byte)72);
                                    break;
                                }
                                if (mod40 == 15) {
                                    ((Enemy)Enemy.canvas.entities.elementAt(1)).changeState((byte)72);
                                    break;
                                }
                                if (mod40 == 25) {
                                    ((Enemy)Enemy.canvas.entities.elementAt(2)).changeState((byte)72);
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Any other action, including the initial 1, is replaced by 74, so type 1
                    // reaches 74 on its first tick.
                    default: {
                        this.changeState((byte)74);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.state) {
                    case 0:
                    case 1: {
                        // The frame is pinned to 0 so the idle pose holds. With groundType() at 0
                        // the enemy waits in action 10 or 11; otherwise it starts walking.
                        this.frame = 0;
                        if (this.groundType() == 0) {
                            if (this.facingRight) {
                                this.changeState((byte)11);
                                break;
                            }
                            this.changeState((byte)10);
                            break;
                        }
                        if (this.facingRight) {
                            this.changeState((byte)3);
                            break;
                        }
                        this.changeState((byte)2);
                        break;
                    }
                    case 2:
                    case 3: {
                        // isBlocked(20) ends the walk in the recoil pair and returns at once.
                        // Otherwise groundType() selects following (2), the ranged try (3), or a
                        // return to idle when it is 0 and hasFloor() is false.
                        if (this.isBlocked((byte)20)) {
                            if (this.facingRight) {
                                this.changeState((byte)21);
                                return;
                            }
                            this.changeState((byte)20);
                            return;
                        }
                        this.clampPosition();
                        if (this.groundType() == 2) {
                            this.climbDown();
                            break;
                        }
                        if (this.groundType() == 3) {
                            this.climbUp();
                            break;
                        }
                        if (this.groundType() == 0 && !this.hasFloor()) {
                            if (this.facingRight) {
                                this.changeState((byte)0);
                                break;
                            }
                            this.changeState((byte)1);
                            break;
                        }
                        break;
                    }
                    // Waiting states keep the frame at 0 until windDownDone() is true. Then
                    // walking resumes with the same facing: 10 goes to 2 and 11 goes to 3.
                    case 10: {
                        this.frame = 0;
                        if (this.windDownDone()) {
                            this.changeState((byte)2);
                            break;
                        }
                        break;
                    }
                    case 11: {
                        this.frame = 0;
                        if (this.windDownDone()) {
                            this.changeState((byte)3);
                            break;
                        }
                        break;
                    }
                    case 20:
                    case 21: {
                        // When the recoil finishes, an effect is spawned at the enemy's position,
                        // and action 43 removes the enemy on the next tick.
                        if (this.animFinished()) {
                            Enemy.canvas.map.spawnEffect(this.worldX, this.worldY, 10, 5, (byte)0);
                            this.changeState((byte)43);
                            break;
                        }
                        break;
                    }
                    case 43: {
                        Enemy.canvas.entities.removeElement(this);
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (this.state) {
                    case 20: {
                        if (this.animFinished()) {
                            this.changeState((byte)43);
                            break;
                        }
                        break;
                    }
                    case 43: {
                        // Types 3 and 4 call finishDeath() and then move to action 21; they are
                        // not removed here.
                        this.finishDeath();
                        this.changeState((byte)21);
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (this.state) {
                    case 0:
                    case 1: {
                        // Bobbing: y grows by 4 each tick for the first half of the animation and
                        // shrinks by 4 for the second half. With frameCount 8 it moves +16 then
                        // -16, ending each loop where it began.
                        if (this.frame < this.frameCount / 2) {
                            this.worldY += 4;
                            break;
                        }
                        this.worldY -= 4;
                        break;
                    }
                    case 20: {
                        if (this.animFinished()) {
                            this.changeState((byte)43);
                            break;
                        }
                        break;
                    }
                    case 43: {
                        this.finishDeath();
                        this.changeState((byte)21);
                        break;
                    }
                }
                break;
            }
            case 5: {
                // Type 5 is kept in action 1 at all times.
                if (this.state != 1) {
                    this.changeState((byte)1);
                    break;
                }
                break;
            }
            case 6: {
                switch (this.state) {
                    case 0:
                    case 1: {
                        this.moveOrTurn((byte)2, (byte)3);
                        break;
                    }
                    case 2:
                    case 3: {
                        // Type 6 patrol: walkOffset moves by walkStep each tick, and the walk
                        // reverses at either end. With walkRange 200 and speed 2, it counts from
                        // 200 down past 0 in 101 ticks. walkStep then becomes -2 and it counts
                        // back up past 200, so each leg lasts about 100 ticks. A block, or a
                        // blockedAhead() of 1, reverses the walk at once without touching
                        // walkOffset.
                        this.walkOffset -= this.walkStep;
                        if (!this.isBlocked((byte)10) && this.blockedAhead() != 1) {
                            if (this.walkOffset < 0) {
                                this.walkStep = (byte)(-this.speed);
                                this.walkOffset = 0;
                                if (this.facingRight) {
                                    this.facingRight = false;
                                    this.changeState((byte)2);
                                }
                                else {
                                    this.facingRight = true;
                                    this.changeState((byte)3);
                                }
                            }
                            else if (this.walkOffset > this.walkRange) {
                                this.walkStep = this.speed;
                                this.walkOffset = this.walkRange;
                                if (this.facingRight) {
                                    this.facingRight = false;
                                    this.changeState((byte)2);
                                }
                                else {
                                    this.facingRight = true;
                                    this.changeState((byte)3);
                                }
                            }
                        }
                        else if (this.facingRight) {
                            this.facingRight = false;
                            this.changeState((byte)2);
                        }
                        else {
                            this.facingRight = true;
                            this.changeState((byte)3);
                        }
                        this.clampPosition();
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (this.state) {
                    case 0:
                    case 1: {
                        if (this.groundType() == 0) {
                            if (this.facingRight) {
                                this.changeState((byte)11);
                                break;
                            }
                            this.changeState((byte)10);
                            break;
                        }
                        if (this.facingRight) {
                            this.changeState((byte)3);
                            break;
                        }
                        this.changeState((byte)2);
                        break;
                    }
                    case 10: {
                        if (this.windDownDone()) {
                            this.changeState((byte)2);
                            break;
                        }
                        break;
                    }
                    case 11: {
                        if (this.windDownDone()) {
                            this.changeState((byte)3);
                            break;
                        }
                        break;
                    }
                    case 20:
                    case 21: {
                        // Type 7 shakes during its recoil: x changes by +4 on even frames and -4
                        // on odd frames, so it stays in place over each pair of frames. It walks
                        // again when the animation ends.
                        if (this.frame % 2 == 0) {
                            this.worldX += 4;
                        }
                        else {
                            this.worldX -= 4;
                        }
                        this.moveOrTurn((byte)2, (byte)3);
                        this.introDone = true;
                        break;
                    }
                    case 42: {
                        if (this.animFinished()) {
                            this.changeState((byte)43);
                            break;
                        }
                        break;
                    }
                    case 43: {
                        Enemy.canvas.entities.removeElement(this);
                        break;
                    }
                }
                break;
            }
            case 10:
            case 15:
            case 16:
            case 17: {
                switch (this.state) {
                    case 66:
                    case 67: {
                        // Entry animations 66 and 67 end in the walk pair, and walking hands
                        // control to attackByMode().
                        this.moveOrTurn((byte)2, (byte)3);
                        break;
                    }
                    case 2:
                    case 3: {
                        this.attackByMode();
                        break;
                    }
                }
                break;
            }
            case 11: {
                // tryMoveSteps(2) advances the animation. When canStep(2) allows, the 64/65
                // sequence starts and the method returns, so the shared branch is skipped this
                // tick.
                if (this.tryMoveSteps(2)) {
                    if (this.facingRight) {
                        this.changeState((byte)64);
                        return;
                    }
                    this.changeState((byte)65);
                    return;
                }
                switch (this.state) {
                    case 64: {
                        // When 64 or 65 finishes, the enemy enters 66 or 67 and spawnNearPlayer()
                        // moves it beside player2.
                        if (this.animFinished()) {
                            this.changeState((byte)66);
                            this.spawnNearPlayer();
                            break;
                        }
                        break;
                    }
                    case 65: {
                        if (this.animFinished()) {
                            this.changeState((byte)67);
                            this.spawnNearPlayer();
                            break;
                        }
                        break;
                    }
                    case 66:
                    case 67: {
                        this.moveOrTurn((byte)72, (byte)72);
                        break;
                    }
                    case 72: {
                        // The effect fires on frame 3 with two thirds of power, 22 for a
                        // power of 33. Effect id 27 is used only for side 0.
                        if (this.frame == 3) {
                            int effId = 9;
                            if (this.flip == 0) {
                                effId = 27;
                            }
                            Enemy.canvas.hud.addEffect(this.worldX, this.worldY, 10, 2, effId, -this.hitWidth / 2, -this.hitHeight / 2, 2 * this.power / 3, this.flip, 13);
                        }
                        this.moveOrTurn((byte)2, (byte)3);
                        break;
                    }
                    case 2:
                    case 3: {
                        this.attackByMode();
                        break;
                    }
                }
                break;
            }
            case 12: {
                // Action 73 needs a moving target. The player's position is stored at the start
                // and used on frame 4, so the hit lands where the player stood.
                if (this.tryMoveSteps(1) && !Enemy.canvas.player2.isIdleState()) {
                    this.targetX = Enemy.canvas.player2.worldX;
                    this.targetY = Enemy.canvas.player2.worldY;
                    this.changeState((byte)73);
                    return;
                }
                switch (this.state) {
                    case 72: {
                        // Actions 72 to 74 fire their effects on fixed frames with twice
                        // power, then return to idle when the animation ends.
                        if (this.frame == 1) {
                            Enemy.canvas.hud.addEffect(this.worldX, this.worldY, 10, 3, 0, 0, -(this.hitHeight + 50), (short)(2 * this.power), this.flip, 14);
                        }
                        this.moveOrTurn((byte)1, (byte)0);
                        break;
                    }
                    case 73: {
                        if (this.frame == 4) {
                            Enemy.canvas.hud.addEffect(this.targetX, this.targetY, 0, 4, 0, 0, 0, (short)(2 * this.power), this.flip, 17);
                        }
                        this.moveOrTurn((byte)1, (byte)0);
                        break;
                    }
                    case 74: {
                        int effId = 27;
                        if (this.flip == 2) {
                            effId = 9;
                        }
                        // Two hits, on frames 8 and 16. Their vertical offsets add a value from
                        // randomRange(10, 20) or randomRange(30, 40) to -hitHeight.
                        switch (this.frame) {
                            case 8: {
                                Enemy.canvas.hud.addEffect(this.worldX, this.worldY, 10, 5, effId, -this.hitWidth, -this.hitHeight + Enemy.dialog.randomRange(10, 20), (short)(2 * this.power), this.flip, 18);
                                break;
                            }
                            case 16: {
                                Enemy.canvas.hud.addEffect(this.worldX, this.worldY, 10, 5, effId, -this.hitWidth, -this.hitHeight + Enemy.dialog.randomRange(30, 40), (short)(2 * this.power), this.flip, 18);
                                break;
                            }
                        }
                        this.moveOrTurn((byte)1, (byte)0);
                        break;
                    }
                    case 75: {
                        // Action 75 flashes the screen on frame 2 and removes the enemy, with an
                        // effect, when it finishes.
                        if (this.frame == 2) {
                            Enemy.canvas.startFlash(15);
                        }
                        if (this.animFinished()) {
                            Enemy.canvas.entities.removeElement(this);
                            Enemy.canvas.map.spawnEffect(this.worldX, this.worldY, 13, 5, (byte)0);
                            break;
                        }
                        break;
                    }
                    case 2:
                    case 3: {
                        // A pending flashRequested turns the walk into action 75 and clears the
                        // flag, so one request ends one type 12.
                        if (!Enemy.canvas.flashRequested) {
                            this.attackByMode();
                            break;
                        }
                        this.changeState((byte)75);
                        Enemy.canvas.flashRequested = false;
                        break;
                    }
                }
                break;
            }
            case 18:
            case 19:
            case 13: {
                // The steps allowed by tryMoveSteps() fall as hit points drop: 2 above two thirds
                // of maxHp, 1 above half, 0 otherwise, plus hpThird on roles above 7 or on role 6
                // in fadeStep 2. For maxHp 900, 700 hit points give 2, 500 give 1 and 400 give 0.
                // Integer division rounds each threshold down.
                int bonus = 2;
                int hpThird = 0;
                if (Enemy.canvas.map.stage > 7) {
                    hpThird = 1;
                }
                else if (Enemy.canvas.fadeStep == 2 && Enemy.canvas.map.stage == 6) {
                    hpThird = 1;
                }
                if (this.hp > 2 * this.maxHp / 3) {
                    bonus = 2 + hpThird;
                }
                else if (this.hp > 1 * this.maxHp / 2) {
                    bonus = 1 + hpThird;
                }
                else {
                    bonus = 0 + hpThird;
                }
                if (this.tryMoveSteps(bonus)) {
                    if (this.state != 72) {
                        this.changeState((byte)72);
                    }
                    return;
                }
                // A type 13 above half health ignores a flash request during fadeStep 2, because
                // the flag is cleared before the check below.
                if (this.type == 13 && this.hp > this.maxHp / 2 && Enemy.canvas.fadeStep == 2 && Enemy.canvas.flashRequested) {
                    Enemy.canvas.flashRequested = false;
                }
                // Otherwise a flash request removes the enemy, with an effect 40 above it, and the
                // request is consumed.
                if (Enemy.canvas.flashRequested) {
                    Enemy.canvas.entities.removeElement(this);
                    Enemy.canvas.map.spawnEffect(this.worldX, this.worldY - 40, 14, 5, (byte)10);
                    Enemy.canvas.flashRequested = false;
                    return;
                }
                switch (this.state) {
                    case 72: {
                        this.moveOrTurn((byte)1, (byte)0);
                        break;
                    }
                    case 2:
                    case 3: {
                        this.attackByMode();
                        break;
                    }
                }
                break;
            }
            case 14: {
                if (this.tryMoveSteps(1)) {
                    // On ticks where tryMoveSteps(1) succeeds, type 14 also moves by 4 * speed,
                    // which is 16 for the speed of 4 in its row.
                    this.moveBy(4 * this.speed);
                    if (this.state != 72) {
                        this.changeState((byte)72);
                    }
                    return;
                }
                switch (this.state) {
                    case 72: {
                        this.moveOrTurn((byte)1, (byte)0);
                        break;
                    }
                    case 2:
                    case 3: {
                        this.attackByMode();
                        break;
                    }
                }
                break;
            }
            case 30: {
                switch (this.state) {
                    case 64:
                    case 65: {
                        // Type 30 plays 64 or 65 once and is removed on its last frame.
                        if (this.animFinished()) {
                            this.changeState((byte)1);
                            Enemy.canvas.entities.removeElement(this);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37: {
                switch (this.state) {
                    case 0:
                    case 1: {
                        // Types 31 to 37 stay idle until the animation ends, then start walking.
                        this.moveOrTurn((byte)2, (byte)3);
                        break;
                    }
                }
                break;
            }
        }
        // Shared behaviour for types 10 to 29 follows, after the type branch has run.
        if (this.type < 10 || this.type >= 30) {
            return;
        }
        switch (this.state) {
            case 0:
            case 1: {
                // Type 14 always counts as having someone nearby, so it never enters the 54/55
                // waiting pair.
                byte nearby = this.groundType();
                if (this.type == 14) {
                    nearby = 1;
                }
                // With nobody nearby the enemy waits in 54 or 55; otherwise it starts walking when
                // the idle animation ends.
                if (nearby == 0) {
                    if (this.facingRight) {
                        this.changeState((byte)55);
                        break;
                    }
                    this.changeState((byte)54);
                    break;
                }
                if (this.animFinished()) {
                    this.moveOrTurn((byte)2, (byte)3);
                }
                break;
            }
            case 4:
            case 5: {
                this.moveOrTurn((byte)40, (byte)41);
                break;
            }
            case 20: {
                // Types 12, 13 and 14 do not shake during the recoil.
                if (this.type != 12 && this.type != 13 && this.type != 14) {
                    if (this.frame % 2 == 0) {
                        this.worldX += 4;
                    }
                    else {
                        this.worldX -= 4;
                    }
                }
                if (!this.introDone) {
                    this.alertOthers(this);
                }
                // If player2 is on its last frame or skipTurn is set, the recoil becomes the 44
                // strafe after x moves by -4. Otherwise the enemy returns to idle 1 when the
                // animation ends. Both paths set introDone, which stops the alert calls.
                if (!Enemy.canvas.player2.checkLastFrame() && !this.skipTurn) {
                    if (this.animFinished()) {
                        this.changeState((byte)1);
                        this.introDone = true;
                    }
                    break;
                }
                this.skipTurn = false;
                this.worldX -= 4;
                this.changeState((byte)44);
                this.introDone = true;
                break;
            }
            case 21: {
                if (this.type != 12 && this.type != 13 && this.type != 14) {
                    if (this.frame % 2 == 0) {
                        this.worldX += 4;
                    }
                    else {
                        this.worldX -= 4;
                    }
                }
                if (!this.introDone) {
                    this.alertOthers(this);
                }
                // Mirror of action 20: the strafe is 45 with x moved by +4, and the idle action is
                // 0.
                if (!Enemy.canvas.player2.checkLastFrame() && !this.skipTurn) {
                    if (this.animFinished()) {
                        this.changeState((byte)0);
                        this.introDone = true;
                    }
                    break;
                }
                this.skipTurn = false;
                this.worldX += 4;
                this.changeState((byte)45);
                this.introDone = true;
                break;
            }
            case 38: {
                // Actions 38 and 39 strafe until windDownDone() is true, or at once for type 14.
                // They then pass to 4 or 5, which lead through 40 or 41 back to idle.
                this.driftLeft();
                if (this.type == 14 || this.windDownDone()) {
                    this.changeState((byte)4);
                    break;
                }
                break;
            }
            case 39: {
                this.driftRight();
                if (this.type == 14 || this.windDownDone()) {
                    this.changeState((byte)5);
                    break;
                }
                break;
            }
            case 40:
            case 41: {
                this.moveOrTurn((byte)1, (byte)0);
                break;
            }
            case 42: {
                // Type 14 moves from 42 to 43 when its animation ends. Other types also wait until
                // windDownDone() is true.
                if (this.type == 14) {
                    if (this.animFinished()) {
                        this.changeState((byte)43);
                    }
                    break;
                }
                if (this.windDownDone() && this.animFinished()) {
                    this.changeState((byte)43);
                }
                break;
            }
            case 43: {
                // finishDeath() runs first for every type. Types 16, 18 and 19 then report tasks
                // 5, 17 and 28.
                this.finishDeath();
                if (this.type == 16) {
                    Enemy.canvas.tryCompleteTask(5);
                }
                else if (this.type == 7) {
                    this.frame = (byte)(this.frameCount - 1);
                }
                else if (this.type == 18) {
                    Enemy.canvas.tryCompleteTask(17);
                }
                else if (this.type == 19) {
                    Enemy.canvas.tryCompleteTask(28);
                }
                // Type 12 is not removed here. It moves to action 75, which removes it after the
                // flash, and it advances canvas.phase. Type 13 is removed with an effect and sets
                // phase to 4. Every other type is removed at once.
                if (this.type == 12) {
                    this.changeState((byte)75);
                    Enemy.canvas.flashRequested = false;
                    Enemy.canvas.phase++;
                    Enemy.canvas.expPoints = this.hp;
                    break;
                }
                if (this.type == 13) {
                    Enemy.canvas.entities.removeElement(this);
                    Enemy.canvas.map.spawnEffect(this.worldX, this.worldY - 40, 14, 5, (byte)10);
                    Enemy.canvas.flashRequested = false;
                    Enemy.canvas.phase = 4;
                    break;
                }
                Enemy.canvas.entities.removeElement(this);
                break;
            }
            case 44: {
                this.driftLeft();
                // Actions 44 and 45 keep strafing until leadInDone() is true, then pass to 38
                // or 39.
                if (this.leadInDone()) {
                    this.changeState((byte)38);
                    break;
                }
                break;
            }
            case 45: {
                this.driftRight();
                if (this.leadInDone()) {
                    this.changeState((byte)39);
                    break;
                }
                break;
            }
            case 54:
            case 55: {
                // Waiting pair: only when windDownDone() is true does the enemy return to idle at
                // the end of its animation.
                if (this.windDownDone()) {
                    this.moveOrTurn((byte)1, (byte)0);
                }
                break;
            }
            case 76:
            case 77: {
                // Actions 76 and 77 play through once, then return to idle with the same facing.
                this.moveOrTurn((byte)1, (byte)0);
                break;
            }
        }
    }
    
    /**
     * Waits for the current animation to end, then changes to whenLeft if facingRight is set and to
     * whenRight otherwise. In most pairs the odd action goes with facingRight, but idle is 1 when
     * not facing left and 0 when facing left, which is why those calls pass (1, 0).
     */
    private void moveOrTurn(final byte whenRight, final byte whenLeft) {
        if (this.animFinished()) {
            if (this.facingRight) {
                this.changeState(whenLeft);
            }
            else {
                this.changeState(whenRight);
            }
        }
    }
    
    /**
     * Places the enemy at player2.worldX plus an offset from pickOffset(-160, -80, 80, 160), then
     * clamps it twice. First screenX (x minus viewX()) is set to 20 or screenWidth - 20 if it
     * leaves 16..screenWidth - 16; then x is clamped. With viewX() 0 and player2 at x 100, an
     * offset of -160 gives x -60, screenX becomes 20, then x is raised to 32. The enemy takes
     * setFacing(true) when it ends up at a smaller x than player2.
     */
    private void spawnNearPlayer() {
        this.worldX = (short)(Enemy.canvas.player2.worldX + Enemy.dialog.pickOffset(-160, -80, 80, 160));
        this.cameraX = Enemy.canvas.map.viewX();
        this.screenX = (short)(this.worldX - this.cameraX);
        if (this.screenX <= 16) {
            this.screenX = 20;
            this.worldX = (short)(this.screenX + this.cameraX);
        }
        else if (this.screenX > Enemy.canvas.screenWidth - 16) {
            this.screenX = (short)(Enemy.canvas.screenWidth - 20);
            this.worldX = (short)(this.screenX + this.cameraX);
        }
        if (this.worldX < 32) {
            this.worldX = 32;
            this.screenX = (short)(this.worldX - this.cameraX);
        }
        else if (this.worldX > Enemy.canvas.map.maxX() - 32) {
            this.worldX = (short)(Enemy.canvas.map.maxX() - 32);
            this.screenX = (short)(this.worldX - this.cameraX);
        }
        if (this.worldX - Enemy.canvas.player2.worldX < 0) {
            this.setFacing(true);
        }
        else {
            this.setFacing(false);
        }
    }
    
    /**
     * Draws 0 to 4 from |nextInt() % 5|; the remainder is taken before the absolute value, so it
     * stays in range. The mode comes from the first row whose threshold exceeds the draw. With
     * {{2, 1}, {5, 3}}, draws 0 and 1 pick mode 1 and draws 2 to 4 pick mode 3. If no row exceeds
     * the draw, attackMode is left unchanged.
     */
    public void setSpeedFromTable(final int[][] table) {
        int val = Math.abs(Actor.random.nextInt() % 5);
        for (int i = 0; i < table.length; ++i) {
            if (val < table[i][0]) {
                this.attackMode = table[i][1];
                break;
            }
        }
    }
    
    /**
     * Runs the combat routine for walking enemies. The mode is fixed by type on every call: type
     * 12 is ranged (5), type 13 is melee (4), type 14 is patrol (3) and all others rush (6).
     * Nothing happens once player2's hit points reach 0.
     */
    protected void attackByMode() {
        if (!this.introDone) {
            this.alertOthers(this);
        }
        if (this.type == 12) {
            this.attackMode = 5;
        }
        else if (this.type == 13) {
            this.attackMode = 4;
        }
        else if (this.type == 14) {
            this.attackMode = 3;
        }
        else {
            this.attackMode = 6;
        }
        if (Enemy.canvas.player2.hp <= 0) {
            return;
        }
        // With useSpeedTable set, this call only rolls a new attackMode and runs no routine.
        if (this.useSpeedTable) {
            this.setSpeedFromTable(this.speedTable);
        }
        else {
            switch (this.attackMode) {
                case 1: {
                    this.walkTowardPlayer();
                    break;
                }
                case 2: {
                    this.chaseIfNear();
                    break;
                }
                case 3: {
                    this.patrolOrAttack();
                    break;
                }
                case 4: {
                    this.meleeAttack();
                    break;
                }
                case 5: {
                    this.rangedAttack();
                    break;
                }
                case 6: {
                    this.rushAttack();
                    break;
                }
            }
        }
    }
    
    /**
     * Walks toward player2, and clamps position, only while the horizontal gap exceeds
     * attackRange. Inside that range the current action is left alone.
     */
    protected void walkTowardPlayer() {
        if (Math.abs(this.worldX - Enemy.canvas.player2.worldX) > this.attackRange) {
            if (this.worldX - Enemy.canvas.player2.worldX < 0) {
                this.setFacing(false);
                this.changeState((byte)2);
                this.clampPosition();
            }
            else {
                this.setFacing(true);
                this.changeState((byte)3);
                this.clampPosition();
            }
        }
    }
    
    /**
     * The player is in range when within sightRange horizontally and when player2.worldY lies between y
     * + verticalReach and y, which requires a verticalReach of 0 or less. In range, the enemy
     * walks until within attackRange, then starts 76 or 77 once the current animation has ended.
     * Out of range it wanders. With deltaX exactly 0 while in range, nothing changes this tick.
     */
    protected void chaseIfNear() {
        boolean inRange = false;
        final short deltaX = (short)(Enemy.canvas.player2.worldX - this.worldX);
        final short deltaY = (short)(this.worldY - Enemy.canvas.player2.worldY);
        int below;
        if (Enemy.canvas.player2.worldY >= this.worldY + this.verticalReach) {
            below = 1;
        }
        else {
            below = 0;
        }
        if (Math.abs(deltaX) < this.sightRange && deltaY >= 0 && below == 1) {
            inRange = true;
        }
        if (deltaX > 0 && inRange && this.hp > 0) {
            if (Math.abs(deltaX) <= this.attackRange) {
                if (this.state != 77 && this.animFinished()) {
                    this.setFacing(true);
                    this.changeState((byte)77);
                }
            }
            else {
                if (this.state != 3) {
                    this.setFacing(true);
                    this.changeState((byte)3);
                }
                this.clampPosition();
            }
        }
        else if (deltaX < 0 && inRange && this.hp > 0) {
            if (Math.abs(deltaX) <= this.attackRange) {
                if (this.state != 76 && this.animFinished()) {
                    this.setFacing(false);
                    this.changeState((byte)76);
                }
            }
            else {
                if (this.state != 2) {
                    this.setFacing(false);
                    this.changeState((byte)2);
                }
                this.clampPosition();
            }
        }
        else if (!inRange && this.hp > 0) {
            this.wander();
        }
    }
    
    /**
     * Used by type 14, with bands set by |targetDx|. Up to 50 it moves or dashes, up to
     * attackRange it rolls for an attack, up to farRange it rolls for 72, and beyond that it walks
     * toward the player. Type 14 has attackRange 90, attackChance 20, farRange 130 and
     * secondChance 10, so a target 70 away is attacked on rolls up to 20, and one 110 away gets 72
     * on rolls up to 10. The vOffset of -150 accepts player2.worldY up to y + 150.
     */
    protected void patrolOrAttack() {
        this.updateTargetInfo(-150);
        final int hDist = 50;
        if (this.targetDx >= 0 && this.inStrikeZone && this.hp > 0) {
            this.setFacing(true);
            if (this.retreating) {
                this.retreating = false;
            }
            // Within 50: once canDashRight(60) succeeds, advancing stays set and the enemy moves 3
            // * speed per tick (12 for speed 4). Before that it walks with moveBy(speed + speed /
            // 2), which is 6 for speed 4.
            if (Math.abs(this.targetDx) <= hDist) {
                if (this.canDashRight((byte)60)) {
                    this.advancing = true;
                }
                if (this.advancing) {
                    this.worldX += 3 * this.speed;
                    this.cameraX = Enemy.canvas.map.viewX();
                    this.screenX = (short)(this.worldX - this.cameraX);
                }
                else {
                    if (this.state != 3) {
                        this.changeState((byte)3);
                    }
                    this.moveBy(this.speed + this.speed / 2);
                }
            }
            else if (Math.abs(this.targetDx) <= this.attackRange) {
                if (Enemy.dialog.randomRange(0, 100) <= this.attackChance) {
                    if (this.state != 77) {
                        this.changeState((byte)77);
                    }
                }
                else {
                    // A failed roll falls back to rollChance(80), which keeps the walk animation
                    // and may take a one-pixel step.
                    this.rollChance(80);
                }
            }
            else if (Math.abs(this.targetDx) <= this.farRange && this.farRange != -1) {
                if (Enemy.dialog.randomRange(0, 100) <= this.secondChance) {
                    if (this.state != 72) {
                        this.changeState((byte)72);
                    }
                }
                else {
                    this.rollChance(80);
                }
            }
            else {
                if (this.state != 3) {
                    this.changeState((byte)3);
                }
                this.clampPosition();
            }
        }
        else if (this.targetDx < 0 && this.inStrikeZone && this.hp > 0) {
            this.setFacing(false);
            if (this.advancing) {
                this.advancing = false;
            }
            if (Math.abs(this.targetDx) <= hDist) {
                if (this.canDashLeft((byte)60)) {
                    this.retreating = true;
                }
                if (this.retreating) {
                    this.worldX -= 3 * this.speed;
                    this.cameraX = Enemy.canvas.map.viewX();
                    this.screenX = (short)(this.worldX - this.cameraX);
                }
                else {
                    if (this.state != 2) {
                        this.changeState((byte)2);
                    }
                    this.moveBy(this.speed + this.speed / 2);
                }
            }
            else if (Math.abs(this.targetDx) <= this.attackRange) {
                if (Enemy.dialog.randomRange(0, 100) <= this.attackChance) {
                    if (this.state != 76) {
                        this.changeState((byte)76);
                    }
                }
                else {
                    this.rollRetreat(80);
                }
            }
            else if (Math.abs(this.targetDx) <= this.farRange && this.farRange != -1) {
                if (Enemy.dialog.randomRange(0, 100) <= this.secondChance) {
                    if (this.state != 72) {
                        this.changeState((byte)72);
                    }
                }
                else {
                    this.rollRetreat(80);
                }
            }
            else {
                if (this.state != 2) {
                    this.changeState((byte)2);
                }
                this.clampPosition();
            }
        }
        else if (!this.inStrikeZone && this.hp > 0) {
            // Outside the strike zone the enemy patrols with wanderNoIdle(), which keeps walking
            // even with nobody nearby.
            this.wanderNoIdle();
        }
    }
    
    /**
     * Used by type 13. It turns around when isBlocked(10) is true and idles when groundType() is
     * 0. Otherwise it applies the near and far rolls without the close band. Type 13 has
     * attackRange 60 and farRange 90, so a target 40 away is attacked on rolls up to 30, and one
     * 80 away gets 72 on rolls up to 20.
     */
    protected void meleeAttack() {
        this.updateTargetInfo(-16);
        if (this.isBlocked((byte)10)) {
            this.turnAround();
            return;
        }
        if (this.groundType() == 0) {
            if (this.facingRight) {
                this.changeState((byte)0);
            }
            else {
                this.changeState((byte)1);
            }
            return;
        }
        if (this.targetDx >= 0 && this.inStrikeZone && this.hp > 0) {
            this.setFacing(true);
            if (Math.abs(this.targetDx) <= this.attackRange) {
                if (Enemy.dialog.randomRange(0, 100) <= this.attackChance) {
                    if (this.state != 77) {
                        this.changeState((byte)77);
                    }
                }
                else {
                    this.rollChance(80);
                }
            }
            else if (Math.abs(this.targetDx) <= this.farRange && this.farRange != -1) {
                if (Enemy.dialog.randomRange(0, 100) <= this.secondChance) {
                    if (this.state != 72) {
                        this.changeState((byte)72);
                    }
                }
                else {
                    this.rollChance(80);
                }
            }
            else {
                if (this.state != 3) {
                    this.changeState((byte)3);
                }
                this.clampPosition();
            }
        }
        else if (this.targetDx < 0 && this.inStrikeZone && this.hp > 0) {
            this.setFacing(false);
            if (Math.abs(this.targetDx) <= this.attackRange) {
                if (Enemy.dialog.randomRange(0, 100) <= this.attackChance) {
                    if (this.state != 76) {
                        this.changeState((byte)76);
                    }
                }
                else {
                    this.rollRetreat(80);
                }
            }
            else if (Math.abs(this.targetDx) <= this.farRange && this.farRange != -1) {
                if (Enemy.dialog.randomRange(0, 100) <= this.secondChance) {
                    if (this.state != 72) {
                        this.changeState((byte)72);
                    }
                }
                else {
                    this.rollRetreat(80);
                }
            }
            else {
                if (this.state != 2) {
                    this.changeState((byte)2);
                }
                this.clampPosition();
            }
        }
        else if (!this.inStrikeZone && this.hp > 0) {
            this.wander();
        }
    }
    
    /**
     * Recomputes targetDx and inStrikeZone for the attack routines. The player must be within
     * sightRange horizontally, and player2.worldY must lie from y + verticalReach to y - vOffset; with
     * vOffset -16 that is at most 16 past y. Ranged enemies accept either side. Others need
     * player2.worldX at least this x when facingRight is set, and at most this x when it is not.
     */
    private void updateTargetInfo(final int vOffset) {
        this.inStrikeZone = false;
        this.targetDx = (short)(Enemy.canvas.player2.worldX - this.worldX);
        final short deltaY = (short)(this.worldY - Enemy.canvas.player2.worldY);
        int below;
        if (Enemy.canvas.player2.worldY >= this.worldY + this.verticalReach) {
            below = 1;
        }
        else {
            below = 0;
        }
        if (Math.abs(this.targetDx) < this.sightRange && deltaY >= vOffset && below == 1) {
            if (this.rangedMode) {
                this.inStrikeZone = true;
            }
            else if ((this.worldX <= Enemy.canvas.player2.worldX || !this.facingRight) && (this.worldX >= Enemy.canvas.player2.worldX || this.facingRight)) {
                this.inStrikeZone = true;
            }
        }
    }
    
    private void pickRandomAction() {
        final int roll = Enemy.dialog.randomRange(0, 100);
        if (roll <= this.attackChance) {
            if (this.state != 72) {
                this.setFacing(true);
                this.changeState((byte)72);
            }
        }
        else if (roll <= this.attackChance + this.skillChance) {
            if (this.state != 74) {
                this.setFacing(true);
                this.changeState((byte)74);
            }
        }
        else {
            this.rollChance(80);
        }
    }
    
    /**
     * Used by type 12, whose ranges are half and all of the screen width minus 30. One roll splits
     * each band. Near: up to attackChance gives 72, and up to attackChance + secondChance gives 73
     * (20 and 30 for type 12). Far: up to secondChance gives 72, and up to secondChance +
     * skillChance gives 74 (10 and 30). Higher rolls fall back to the stepping helpers.
     */
    protected void rangedAttack() {
        this.updateTargetInfo(-16);
        if (this.isBlocked((byte)10)) {
            this.turnAround();
            return;
        }
        if (this.groundType() == 0) {
            if (this.facingRight) {
                this.changeState((byte)0);
            }
            else {
                this.changeState((byte)1);
            }
            return;
        }
        if (this.targetDx >= 0 && this.inStrikeZone && this.hp > 0) {
            this.setFacing(true);
            if (Math.abs(this.targetDx) <= this.attackRange) {
                final int roll = Enemy.dialog.randomRange(0, 100);
                if (roll <= this.attackChance) {
                    if (this.state != 72) {
                        this.changeState((byte)72);
                    }
                }
                else if (roll <= this.attackChance + this.secondChance) {
                    if (this.state != 73) {
                        // Action 73 needs player2 to be moving, and it records player2's position.
                        // An idle player2 sends the enemy to idle instead: 0 on this side and 1 on
                        // the other.
                        if (!Enemy.canvas.player2.isIdleState()) {
                            this.targetX = Enemy.canvas.player2.worldX;
                            this.targetY = Enemy.canvas.player2.worldY;
                            this.changeState((byte)73);
                        }
                        else {
                            this.changeState((byte)0);
                        }
                    }
                }
                else {
                    this.rollChance(80);
                }
            }
            else if (Math.abs(this.targetDx) <= this.farRange && this.farRange != -1) {
                final int roll = Enemy.dialog.randomRange(0, 100);
                if (roll <= this.secondChance) {
                    if (this.state != 72) {
                        this.changeState((byte)72);
                    }
                }
                else if (roll <= this.secondChance + this.skillChance) {
                    if (this.state != 74) {
                        this.changeState((byte)74);
                    }
                }
                else {
                    this.rollChance(80);
                }
            }
            else {
                if (this.state != 3) {
                    this.changeState((byte)3);
                }
                this.clampPosition();
            }
        }
        else if (this.targetDx < 0 && this.inStrikeZone && this.hp > 0) {
            this.setFacing(false);
            if (Math.abs(this.targetDx) <= this.attackRange) {
                final int roll = Enemy.dialog.randomRange(0, 100);
                if (roll <= this.attackChance) {
                    if (this.state != 72) {
                        this.changeState((byte)72);
                    }
                }
                else if (roll <= this.attackChance + this.secondChance) {
                    if (this.state != 73) {
                        if (!Enemy.canvas.player2.isIdleState()) {
                            this.targetX = Enemy.canvas.player2.worldX;
                            this.targetY = Enemy.canvas.player2.worldY;
                            this.changeState((byte)73);
                        }
                        else {
                            this.changeState((byte)1);
                        }
                    }
                }
                else {
                    this.rollRetreat(80);
                }
            }
            else if (Math.abs(this.targetDx) <= this.farRange && this.farRange != -1) {
                final int roll = Enemy.dialog.randomRange(0, 100);
                if (roll <= this.secondChance) {
                    if (this.state != 72) {
                        this.changeState((byte)72);
                    }
                }
                else if (roll <= this.secondChance + this.skillChance) {
                    if (this.state != 74) {
                        this.changeState((byte)74);
                    }
                }
                else {
                    this.rollRetreat(80);
                }
            }
            else {
                if (this.state != 2) {
                    this.changeState((byte)2);
                }
                this.clampPosition();
            }
        }
        else if (!this.inStrikeZone && this.hp > 0) {
            this.wander();
        }
    }
    
    /**
     * The default routine for types 10 to 29 other than 12, 13 and 14. It turns around when
     * blocked, or when nobody is nearby and a rollChance(50) comes back 0. Otherwise it applies
     * the same near and far rolls as meleeAttack() and wanders outside the zone. A vOffset of 0
     * means player2.worldY may not exceed y.
     */
    protected void rushAttack() {
        this.updateTargetInfo(0);
        if ((this.groundType() != 0 || Enemy.dialog.rollChance(50) != 0) && !this.isBlocked((byte)10)) {
            if (this.targetDx >= 0 && this.inStrikeZone && this.hp > 0) {
                this.setFacing(true);
                if (Math.abs(this.targetDx) <= this.attackRange) {
                    if (Enemy.dialog.randomRange(0, 100) <= this.attackChance) {
                        if (this.state != 77) {
                            this.changeState((byte)77);
                        }
                    }
                    else {
                        this.rollChance(80);
                    }
                }
                else if (Math.abs(this.targetDx) <= this.farRange && this.farRange != -1) {
                    if (Enemy.dialog.randomRange(0, 100) <= this.secondChance) {
                        if (this.state != 72) {
                            this.changeState((byte)72);
                        }
                    }
                    else {
                        this.rollChance(80);
                    }
                }
                else {
                    if (this.state != 3) {
                        this.changeState((byte)3);
                    }
                    this.clampPosition();
                }
            }
            else if (this.targetDx < 0 && this.inStrikeZone && this.hp > 0) {
                this.setFacing(false);
                if (Math.abs(this.targetDx) <= this.attackRange) {
                    if (Enemy.dialog.randomRange(0, 100) <= this.attackChance) {
                        if (this.state != 76) {
                            this.changeState((byte)76);
                        }
                    }
                    else {
                        this.rollRetreat(80);
                    }
                }
                else if (Math.abs(this.targetDx) <= this.farRange && this.farRange != -1) {
                    if (Enemy.dialog.randomRange(0, 100) <= this.secondChance) {
                        if (this.state != 72) {
                            this.changeState((byte)72);
                        }
                    }
                    else {
                        this.rollRetreat(80);
                    }
                }
                else {
                    if (this.state != 2) {
                        this.changeState((byte)2);
                    }
                    this.clampPosition();
                }
            }
            else if (!this.inStrikeZone && this.hp > 0) {
                this.wander();
            }
            return;
        }
        this.turnAround();
    }
    
    /**
     * Fallback when an attack roll misses. If Enemy.dialog.rollChance(chance) returns 0, the walk
     * animation restarts from frame 0. Otherwise the walk continues without a restart, and a
     * one-pixel stepForward() is taken unless speed is 0.
     */
    private void rollChance(final int chance) {
        if (Enemy.dialog.rollChance(chance) == 0) {
            this.changeState((byte)3);
        }
        else {
            if (this.state != 3) {
                this.changeState((byte)3);
            }
            if (this.speed != 0) {
                this.stepForward();
            }
        }
    }
    
    /**
     * Same as rollChance() for the other facing, using walk action 2.
     */
    private void rollRetreat(final int chance) {
        if (Enemy.dialog.rollChance(chance) == 0) {
            this.changeState((byte)2);
        }
        else {
            if (this.state != 2) {
                this.changeState((byte)2);
            }
            if (this.speed != 0) {
                this.stepForward();
            }
        }
    }
    
    /**
     * Flips facingRight, starts the matching walk, rolls a new walkRange and moves x by 8: minus 8
     * when the enemy was facing left, plus 8 otherwise. walkOffset keeps its current value.
     */
    private void turnAround() {
        if (this.facingRight) {
            this.setFacing(false);
            this.changeState((byte)2);
            this.randomizeWalkRange();
            this.worldX -= 8;
        }
        else {
            this.setFacing(true);
            this.changeState((byte)3);
            this.randomizeWalkRange();
            this.worldX += 8;
        }
    }
    
    /**
     * Uses the same leg logic as type 6 in runAi(): walkOffset bounces between 0 and walkRange,
     * and walkStep changes sign at each end. It also turns around when nobody is nearby. Every
     * path ends in clampPosition().
     */
    private void wander() {
        this.walkOffset -= this.walkStep;
        if (this.isBlocked((byte)10) || this.groundType() == 0 || this.blockedAhead() == 1) {
            this.turnAround();
        }
        else if (this.walkOffset < 0) {
            this.walkStep = (byte)(-this.speed);
            this.walkOffset = 0;
            this.turnAround();
        }
        else if (this.walkOffset > this.walkRange) {
            this.walkStep = this.speed;
            this.walkOffset = this.walkRange;
            this.turnAround();
        }
        this.clampPosition();
    }
    
    /**
     * Same as wander() but without the groundType() check, so patrolOrAttack() keeps patrolling
     * when alone.
     */
    private void wanderNoIdle() {
        this.walkOffset -= this.walkStep;
        if (this.isBlocked((byte)10) || this.blockedAhead() == 1) {
            this.turnAround();
        }
        else if (this.walkOffset < 0) {
            this.walkStep = (byte)(-this.speed);
            this.walkOffset = 0;
            this.turnAround();
        }
        else if (this.walkOffset > this.walkRange) {
            this.walkStep = this.speed;
            this.walkOffset = this.walkRange;
            this.turnAround();
        }
        this.clampPosition();
    }
    
    /**
     * Moves one pixel in the facing direction and undoes the move when blockedAhead() is 1 or
     * isBlocked(10) is true. For type 11 on role 4, the move is also undone at an edge. Type 10
     * steps only on walk frames 1 to 4. screenX is always recomputed from viewX().
     */
    protected void stepForward() {
        if (this.type == 10 && (this.frame > 4 || this.frame < 1) && (this.state == 2 || this.state == 3)) {
            return;
        }
        if (this.facingRight) {
            --this.worldX;
            if (this.blockedAhead() == 1 || this.isBlocked((byte)10)) {
                ++this.worldX;
            }
            if (this.isOnEdge() && this.type == 11 && Enemy.canvas.map.stage == 4) {
                ++this.worldX;
            }
            this.cameraX = Enemy.canvas.map.viewX();
            this.screenX = (short)(this.worldX - this.cameraX);
        }
        else {
            ++this.worldX;
            if (this.blockedAhead() == 1 || this.isBlocked((byte)10)) {
                --this.worldX;
            }
            if (this.isOnEdge() && this.type == 11 && Enemy.canvas.map.stage == 4) {
                --this.worldX;
            }
            this.cameraX = Enemy.canvas.map.viewX();
            this.screenX = (short)(this.worldX - this.cameraX);
        }
    }
    
    /**
     * Picks walkRange from 200, 180, 160, 80 and 120 using the value of |nextInt() % 5|.
     */
    public void randomizeWalkRange() {
        switch (Math.abs(Actor.random.nextInt() % 5)) {
            case 0: {
                this.walkRange = 200;
                break;
            }
            case 1: {
                this.walkRange = 180;
                break;
            }
            case 2: {
                this.walkRange = 160;
                break;
            }
            case 3: {
                this.walkRange = 80;
                break;
            }
            case 4: {
                this.walkRange = 120;
                break;
            }
        }
    }
    
    /**
     * Starts action 42 unless 42 is already playing or 43 has begun, so calling this every tick
     * does not restart the animation.
     */
    protected void beginAttack() {
        if (this.state != 42 && this.state != 43) {
            this.changeState((byte)42);
        }
    }
    
    /**
     * True while action 42, the state beginAttack() enters, is playing.
     */
    protected boolean isAttacking() {
        return this.state == 42;
    }
    
    /**
     * Advances the animation first, then asks canStep(n). A true result also sets introDone, which
     * stops further alert calls.
     */
    private boolean tryMoveSteps(final int n) {
        this.advanceAnimation();
        if (this.canStep(n)) {
            this.introDone = true;
            return true;
        }
        return false;
    }
}
