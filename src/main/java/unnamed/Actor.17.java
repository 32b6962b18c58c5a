package unnamed;

/**
 * Game actor with state, animation and AI state machines.
 */
public final class Actor implements Renderable {
    // Type values compared against Actor.type
    public static final int TYPE_HUMAN = 0x00;
    public static final int TYPE_BEAST = 0x09;
    public static final int TYPE_ARCHER = 0x0c;

    // ========================
    // FIELDS (RUNTIME)
    // ========================
    /** Actor type (TYPE_HUMAN, TYPE_BEAST, etc.) */
    int type;

    int slot;

    /** Bitfield state flags */
    int flags;

    /** Current position in the game world */
    int posX;
    int posY;

    /** State machine step counter */
    int stateStep;

    /** Current state machine state */
    int state;

    private int timer;

    byte[] data;
    short[] stats;
    int[] animData;

    private short targetIndex = -1;
    private short pendingY = -1;

    /** Current target actor for combat/actions */
    Actor target;

    /** Global instance count tracker */
    public static int instanceCount;

    /** Sprite ID */
    int spriteId;

    /** Current animation frame */
    int delay;

    public static final int[] frameOffsets;
    public static final int[] frameCounts;
    private static int[][] weaponStats;
    private static byte[][][] animationFrames;
    private static byte[] spriteIndices;
    private static byte[] spriteFlags;
    private static byte[][] frameSequences;
    private static byte[][] frameDurations;
    private static short[][] frameOffsetsXY;

    // ========================
    // CONSTANTS: DATA INDICES (data[])
    // ========================

    // [0] = AI Behavior Type
    private static final int DATA_TYPE = 0;

    // [1] = Despawn Flag
    private static final int DATA_DESPAWN_FLAG = 1;

    // [2] = Despawn Timer
    private static final int DATA_DESPAWN_TIMER = 2;

    // [3] = Cooldown
    private static final int DATA_COOLDOWN = 3;

    // [4] = Retreat Delay
    private static final int DATA_RETREAT_DELAY = 4;

    // Moving toward the destination
    private static final int S_MOVE_TARGET = 2;
    // No per-tick logic
    private static final int S_PAYLOAD = 3;
    // Turning to face the target
    private static final int S_CHASE = 5;
    // Attack wind-up
    private static final int S_ATTACK_A = 6;
    // Strike that hits an overlapping target
    private static final int S_ATTACK_B = 7;
    // Death animation, then removal
    private static final int S_DESTROY_PK = 9;
    // Recovery after a strike
    private static final int S_ATTACK_C = 10;

    /**
     * Updates the actor state machine. Handles:
     * - Off-screen despawn timers
     * - Target checks and state switches
     * - Target acquisition, pathfinding and movement
     *
     * @see #setState4(int)
     */
    private void think() {
        if ((flags & 0x10) != 0) {
            return;
        }
        advanceFrame();
        if ((flags & 0x40) != 0) {
            return;
        }
        // Handle off-screen despawn timers
        if (state != 4) {
            if (!isOnScreen()) {
                if (data[DATA_DESPAWN_FLAG] == 1) {
                    // After being armed, an actor stays off-screen for 120 ticks before removal.
                    // Reaching the screen resets the count.
                    if (data[DATA_DESPAWN_TIMER] <= 0) {
                        // Despawn timer expired: remove from world
                        GameWorld.removeActor(this);
                        return;
                    }
                    data[DATA_DESPAWN_TIMER]--;
                }
            } else if ((flags & 0x20) == 0) {
                // Actor is on-screen: reset despawn timer and arm the flag
                data[DATA_DESPAWN_TIMER] = 120;
                data[DATA_DESPAWN_FLAG] = 1;
                if (data[DATA_COOLDOWN] > 0) {
                    data[DATA_COOLDOWN]--;
                }
            }
        }
        // Validate attack target and switch states if needed
        Actor selfRegThis = this;
        if ((selfRegThis.flags & 0x20) == 0 && selfRegThis.target != null
                && selfRegThis.state != S_DESTROY_PK
                && selfRegThis.canSeeTarget()) {
            // Reading target.data[9], [8] and [15] requires the target's data array to hold at
            // least 16 entries. initState allocates only 5.
            if ((selfRegThis.target.type == TYPE_HUMAN && selfRegThis.target.isExhausted())
                    || (selfRegThis.target.type == TYPE_BEAST && selfRegThis.target.data[9] > 20)
                    || (selfRegThis.target.type == TYPE_ARCHER && selfRegThis.target.data[15] > weaponStats[selfRegThis.target.data[8]][1]
                            - weaponStats[selfRegThis.target.data[8]][2])) {
                int[] offsets = {-5, 0, 5};
                short[] pos = selfRegThis.findPathTo(50, selfRegThis.target, offsets, false);
                if (pos != null) {
                    selfRegThis.setTarget(pos[0], pos[1]);
                    // The actor is placed on the found spot at once, not just given it as a
                    // destination.
                    selfRegThis.posX = pos[0];
                    selfRegThis.posY = pos[1];
                }
                selfRegThis.setState4(8);
            } else if ((selfRegThis.state != S_ATTACK_A) && (selfRegThis.state != S_ATTACK_B) && (selfRegThis.state != S_ATTACK_C)
                    && ((selfRegThis.target.type == TYPE_HUMAN && selfRegThis.target.state != 8)
                            || (selfRegThis.target.type == TYPE_ARCHER && selfRegThis.target.state != 8)
                            || (selfRegThis.target.type == TYPE_BEAST && selfRegThis.target.state != 8
                                    && selfRegThis.target.shouldRetreat()))) {
                // The player in phase 3 is not attacked. The actor goes idle instead.
                if (selfRegThis.target == GameWorld.player && GameWorld.phase == 3) {
                    selfRegThis.setState4(1);
                } else {
                    selfRegThis.setState4(S_ATTACK_A);
                }
            }
        }
        // Main state machine: dispatch based on current state
        switch (state) {
            case 1: { // Idle: search for targets
                Actor self = this;
                if (data[DATA_RETREAT_DELAY] > 0) {
                    self.data[DATA_RETREAT_DELAY]--;
                }
                self.target = self.findNearestTarget();
                if (self.target == null || !self.canReach(self.target, self.posX, self.posY)) {
                    break;
                }
                // Pathfind to target if delay expired
                if (self.data[DATA_RETREAT_DELAY] <= 0) {
                    int priority = 16;
                    // When rangeBand reports more than 1, the actor paths to attackRange using
                    // nine offsets. Otherwise it paths to 16 using the narrow {-5, 0, 5} set.
                    if (self.rangeBand(self.target, 16, Tuning.attackRange, Tuning.rangeMargin) > 1) {
                        priority = Tuning.attackRange;
                    }
                    int[] offsets = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                    if (priority == 16) {
                        offsets = new int[]{-5, 0, 5};
                    }
                    short[] pos = self.findPathTo(priority, self.target, offsets, false);
                    if (pos != null) {
                        self.setTarget(pos[0], pos[1]);
                        self.setState4(S_MOVE_TARGET);
                    }
                }
                break;
            }
            case S_MOVE_TARGET: {
                Actor self3 = this;
                if (target == null || !self3.canReach(self3.target, self3.posX, self3.posY)) {
                    self3.setState4(1);
                    self3.setTarget((short) self3.posX, (short) self3.posY);
                    break;
                }
                if (self3.data[DATA_COOLDOWN] <= 0) {
                    int priority = 16;
                    if (self3.rangeBand(self3.target, 16, Tuning.attackRange, Tuning.rangeMargin) > 1) {
                        priority = Tuning.attackRange;
                    }
                    int[] offsets = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                    if (priority == 16) {
                        offsets = new int[]{-5, 0, 5};
                    }
                    short[] pos = self3.findPathTo(priority, self3.target, offsets, false);
                    if (pos != null) {
                        // Java's % keeps the sign of the dividend, so a negative draw gives
                        // 30+(-9..9), a cooldown of 21..39 ticks. That fits in a byte.
                        self3.data[DATA_COOLDOWN] = (byte) (30 + (GameWorld.random.nextInt() % 10));
                        self3.setTarget(pos[0], pos[1]);
                        // Force the state to be re-entered
                        self3.state = Integer.MIN_VALUE;
                        // setState4 returns at once when the requested state equals the current
                        // one. Setting state to Integer.MIN_VALUE first, which no real state uses,
                        // makes the call reset stateStep and pick the animation again.
                        self3.setState4(S_MOVE_TARGET);
                    }
                }
                // moveToward returns false both on arrival and when blocked. Either way the actor
                // idles with a retreat delay of 10+(-9..9), that is 1..19 ticks.
                if (!self3.moveToward(3)) {
                    self3.data[DATA_RETREAT_DELAY] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    self3.setState4(1);
                }
                break;
            }
            case S_PAYLOAD:
                break;
            case 4: { // Heading back toward the view
                Actor self4 = this;
                // With flag 0x20 the actor keeps heading toward the view at speed 2 and never
                // returns to idle from here.
                if ((flags & 0x20) != 0) {
                    self4.moveToward(2);
                    break;
                }
                if (self4.isOnScreen()) {
                    self4.setState4(1);
                    break;
                }
                if (!self4.moveToward(3)) {
                    self4.data[DATA_RETREAT_DELAY] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    self4.setState4(1);
                }
                break;
            }
            case S_CHASE: {
                Actor self5 = this;
                if (isFrameReady()) {
                    self5.setState4(1);
                }
                break;
            }
            case S_ATTACK_A: {
                Actor selfMixer3 = this;
                if (isFrameReady()) {
                    if (selfMixer3.target == null || (selfMixer3.target == GameWorld.player && GameWorld.phase == 3)) {
                        selfMixer3.setState4(1);
                        break;
                    }
                    selfMixer3.setState4(S_ATTACK_B);
                }
                break;
            }
            case S_ATTACK_B: {
                Actor selfMixer4 = this;
                if (isFrameReady()) {
                    selfMixer4.setState4(S_ATTACK_C);
                }
                break;
            }
            case 8: {
                Actor self6 = this;
                if (isFrameReady()) {
                    // One draw feeds both timers, so cooldown and retreat delay are equal
                    // (21..39).
                    int cautious = GameWorld.random.nextInt() % 10;
                    self6.data[DATA_COOLDOWN] = (byte) (cautious + 30);
                    self6.data[DATA_RETREAT_DELAY] = (byte) (cautious + 30);
                    self6.setState4(1);
                }
                break;
            }
            case S_DESTROY_PK: {
                Actor self7 = this;
                if (isFrameReady()) {
                    instanceCount--;
                    GameWorld.removeActor(self7);
                }
                break;
            }
            case S_ATTACK_C: {
                Actor self8 = this;
                if (isFrameReady()) {
                    self8.data[DATA_COOLDOWN] = (byte) (30 + GameWorld.random.nextInt() % 10);
                    self8.data[DATA_RETREAT_DELAY] = (byte) (10 + GameWorld.random.nextInt() % 10);
                    self8.setState4(1);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Switches the state machine to the given state and selects its animation.
     * Turns toward the target first when facing the wrong way.
     */
    public final void setState4(int newFrame) {
        // Requesting the current state again leaves stateStep, flags and the animation untouched.
        // Callers that need a restart must change state to some other value first.
        if (state == newFrame) {
            // State is already set: do nothing
            return;
        }
        int targetLayer;
        Actor tgt;
        // 1 when the target is below this actor
        targetLayer = (tgt = target) != null && tgt.posY > posY ? 1 : 0;
        // Facing values 0 and 2 stand for "target above" and "target below" (targetLayer << 1). On
        // a mismatch the requested state is replaced by 5, so the caller's state is dropped. In
        // think, state 5 returns to idle once its animation finishes.
        if (tgt != null && getPriority() != targetLayer << 1) {
            // Turn toward the target first
            newFrame = 5;
            setPriority(tgt.posY - posY > 0 ? 2 : 0);
        }
        state = newFrame;
        flags &= ~0x1000;
        flags &= ~0x80;
        stateStep = 1;
        // Flag 0x400 is set only for states 0, 3, 4 and 9 and cleared for all others.
        if (state == 0 || state == 4 || state == 3 || state == 9) {
            flags |= 0x400;
        } else {
            flags &= ~0x400;
        }
        // Apply frame selection based on the new state
        switch (state) {
            case 1:
                setFrame(targetLayer);
                return;
            case 2:
                setFrame(targetLayer + 2);
                return;
            case 3:
                setFrame(targetLayer + 2);
                return;
            case 4:
                // Head toward the centre of the view
                setTarget((short) (GameWorld.cameraX + Viewport.width / 2), (short) (GameWorld.cameraY + Viewport.height / 2));
                setPriority(GameWorld.cameraY + Viewport.height / 2 - posY > 0 ? 2 : 0);
                // Frame 2 is used when the view centre is above or level with the actor, frame 3
                // when it is below.
                setFrame((GameWorld.cameraY + Viewport.height / 2 <= posY ? 0 : 1) + 2);
                return;
            case 5:
                setFrame(targetLayer + 16);
                return;
            case 6:
                setFrame(targetLayer + 4);
                return;
            case 7: {
                Actor t = this.target;
                // Strike direction: front (0), left (1), right (2)
                int dir = 0;
                int offX = 0;
                int offY = -20;
                // A horizontal dead zone of ±8 units keeps a strike in front. Example: a target 10
                // units left gives dir=1 and an effect offset of (-15,-12).
                if (t.posX < posX - 8) {
                    dir = 1;
                    offX = -15;
                    offY = -12;
                } else if (t.posX > posX + 8) {
                    dir = 2;
                    offX = 15;
                    offY = -12;
                }
                // Strike frames run from 6 to 11: 6 + 2*dir + targetLayer. Right and below gives
                // 6+4+1=11.
                setFrame(6 + (dir << 1) + targetLayer);
                // Damage and the hit effect need overlapping bounds. A data type outside 0..2
                // deals 0.
                if (canSeeTarget()) {
                    int damage = 0;
                    switch (data[DATA_TYPE]) {
                        case 0:
                            damage = 5;
                            break;
                        case 1:
                            damage = 7;
                            break;
                        case 2:
                            damage = 10;
                            break;
                        default:
                            break;
                    }
                    t.onEvent(12, damage, this);
                    // Spawn the hit effect
                    Actor spell = GameWorld.obtainActor(GameWorld.findFreeSlot(5));
                    // For a target below, the vertical offset is mirrored, so the effect appears
                    // on the target's side.
                    int facing = targetLayer == 0 ? 1 : -1;
                    if (spell != null) {
                        spell.posX = posX + offX;
                        spell.posY = posY + facing * offY;
                        spell.spriteId = 0;
                        spell.flags |= 0x800;
                        spell.stateStep = 1;
                        spell.setFrame(71);
                    }
                    return;
                }
                break;
            }
            case 8:
                setFrame(targetLayer + 16);
                return;
            case 9:
                setFrame(targetLayer + 14);
                return;
            case 10:
                setFrame(targetLayer);
                break;
            default:
                break;
        }
    }

    /** Bounding box of this actor as {x, y, w, h}. */
    private int[] getBounds() {
        return GameWorld.setRect(new int[4], posX - 15, posY - 15, 30, 30);
    }

    /** Whether this actor's bounds overlap the target's bounds. */
    private boolean canSeeTarget() {
        int[] targetBounds;
        // target must be non-null here. The 30x30 box around this actor and the 16x16 box around
        // the target overlap only when the centres are within about 23 units on both axes (15+8).
        GameWorld.setRect(targetBounds = new int[4], target.posX - 8, target.posY - 8, 16, 16);
        return GameWorld.rectsOverlap(getBounds(), targetBounds);
    }

    /**
     * Steps toward the destination in stats[0..1] by the given speed.
     * Returns true while still moving.
     */
    private boolean moveToward(int speed) {
        int dx = stats[0] - posX;
        int dy = stats[1] - posY;
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        int distance;
        // A Manhattan distance of 3 or less counts as arrived. This also keeps major above zero,
        // so the divisions below cannot divide by zero.
        if ((distance = absDx + absDy) <= 3) {
            return false;
        }
        if (distance <= speed && canReach(this, stats[0], stats[1])) {
            posX = stats[0];
            posY = stats[1];
            return false;
        }
        // Step along the major axis in 1/64 units
        int major = absDx > absDy ? absDx : absDy;
        // Steps are 1/64-unit fixed point scaled so the major axis moves exactly speed units.
        // Example: dx=30, dy=10, speed=3 gives major=30, stepX=(90<<6)/30=192 (3 units) and
        // stepY=(30<<6)/30=64 (1 unit).
        int stepX = (dx * speed << 6) / major;
        int stepY = (dy * speed << 6) / major;
        // Addition binds tighter than >>, so this is ((posX<<6)+stepX)>>6. Any fraction is dropped
        // every tick because posX is stored in whole units.
        int nextX = (posX << 6) + stepX >> 6;
        int nextY = (posY << 6) + stepY >> 6;
        if (canReach(this, nextX, nextY)) {
            posX = nextX;
            posY = nextY;
            return true;
        }
        return false;
    }

    private void setTarget(short x, short y) {
        stats[0] = x;
        stats[1] = y;
    }

    /** Resets the AI data, destination and arc arrays to their starting values. */
    private void initState() {
        flags |= 0x4000;
        data = new byte[5];
        stats = new short[2];
        animData = new int[9];
        timer = 0;
        // The destination starts at (-1,-1). state is assigned directly, without setState4, so no
        // animation is chosen and flags keep their values.
        stats[0] = -1;
        stats[1] = -1;
        data[DATA_DESPAWN_FLAG] = 0;
        data[DATA_DESPAWN_TIMER] = 120;
        // The initial cooldown is 50+(-9..9), that is 41..59 ticks.
        data[DATA_COOLDOWN] = (byte) (50 + GameWorld.random.nextInt() % 10);
        data[DATA_RETREAT_DELAY] = (byte) (10 + GameWorld.random.nextInt() % 10);
        data[DATA_TYPE] = 0;
        animData[0] = -1;
        animData[1] = -1;
        animData[2] = -1;
        animData[3] = -1;
        animData[4] = -1;
        animData[5] = -1;
        animData[6] = -1;
        // animData[8]=1 starts any jump in the rising phase.
        animData[8] = 1;
        animData[7] = -1;
        stateStep = 1;
        state = 2;
        spriteId = 19;
        target = null;
    }

    /** Execute a tick of actor behaviour per current state/AI mode. */
    private void thinkAggressive() {
        if ((flags & 0x10) != 0) {
            return;
        }
        advanceFrame();
        if ((flags & 0x40) != 0) {
            return;
        }
        if (!isOnScreen()) {
            if (data[DATA_DESPAWN_FLAG] == 1) {
                if (data[DATA_DESPAWN_TIMER] <= 0) {
                    // instanceCount is decremented only for data type 1, matching the removal in
                    // state 7.
                    if (data[DATA_TYPE] == 1) {
                        instanceCount--;
                    }
                    GameWorld.removeActor(this);
                    return;
                }
                data[DATA_DESPAWN_TIMER]--;
            }
        } else {
            data[DATA_DESPAWN_TIMER] = 120;
            if (data[DATA_COOLDOWN] > 0) {
                data[DATA_COOLDOWN]--;
            }
        }
        // Only data type 1 arms the despawn flag. Actors of other data types keep the 0 from
        // initState and are never removed while off-screen.
        if (data[DATA_TYPE] == 1) {
            data[DATA_DESPAWN_FLAG] = 1;
        }
        Actor selfRegThis = this;
        Actor currentTarget;
        if ((currentTarget = this.target) != null
                && selfRegThis.state != 7
                && selfRegThis.isAttackReady()) {
            if ((currentTarget.type == TYPE_HUMAN && currentTarget.isExhausted())
                    || (selfRegThis.target.type == TYPE_BEAST && selfRegThis.target.data[9] > 20)
                    || (selfRegThis.target.type == TYPE_ARCHER
                    && selfRegThis.target.data[15] > weaponStats[selfRegThis.target.data[8]][1] - weaponStats[selfRegThis.target.data[8]][2])) {
                int[] offsets = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                short[] spot;
                if ((spot = selfRegThis.findPathTo(20, selfRegThis.target, offsets, false)) != null) {
                    selfRegThis.setDestination(spot[0], spot[1]);
                    selfRegThis.posX = spot[0];
                    selfRegThis.posY = spot[1];
                }
                // Mode 6 ends only after this 15-tick delay has run out and the frame is ready.
                selfRegThis.data[DATA_RETREAT_DELAY] = 15;
                selfRegThis.setMode(6);
                // Step away from the target along the facing axis
                int dy = (currentTarget.posY <= selfRegThis.posY ? 24 : -24);
                int dx = (currentTarget.posX <= selfRegThis.posX ? 24 : -24);
                if (selfRegThis.getPriority() == 3 || selfRegThis.getPriority() == 1) {
                    selfRegThis.setDestination((short) (selfRegThis.posX + dx), (short) selfRegThis.posY);
                } else if (selfRegThis.getPriority() == 0 || selfRegThis.getPriority() == 2) {
                    selfRegThis.setDestination((short) selfRegThis.posX, (short) (selfRegThis.posY + dy));
                }
            } else if ((currentTarget.type == TYPE_HUMAN && currentTarget.state != 8)
                    || (currentTarget.type == TYPE_ARCHER && currentTarget.state != 8)
                    || (currentTarget.type == TYPE_BEAST
                    && currentTarget.state != 8
                    && currentTarget.shouldRetreat())) {
                if (selfRegThis.target == null || (selfRegThis.target == GameWorld.player
                        && GameWorld.phase == 3)) {
                    selfRegThis.data[DATA_RETREAT_DELAY] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    selfRegThis.data[DATA_COOLDOWN] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    selfRegThis.setMode(1);
                }
                // While this branch holds, the 5 damage is applied on every tick spent in state 5,
                // not once per jump.
                if (selfRegThis.state == 5) {
                    currentTarget.onEvent(12, 5, selfRegThis);
                }
            }
        }
        switch (state) {
            case 1: {
                Actor self = this;
                if (data[DATA_RETREAT_DELAY] > 0) {
                    self.data[DATA_RETREAT_DELAY]--;
                }
                self.target = self.findNearestTarget();
                Actor foundTarget;
                if ((foundTarget = self.target) != null && self.canReach(foundTarget, self.posX, self.posY)) {
                    boolean tooClose = self.rangeBand(self.target, 20, 80, Settings.rangeMargin) <= 1;
                    // A sheltered position blocks the jump attack even at close range.
                    boolean inVillage = GameWorld.isSheltered(self.posX, self.posY);
                    // Check if within attack range
                    if (self.data[DATA_COOLDOWN] <= 0 && tooClose && !inVillage
                            && !GameWorld.isPathBlocked(self.posX, self.posY, foundTarget.posX, foundTarget.posY, 3)) {
                        self.setMode(4);
                        break;
                    }
                    if (self.data[DATA_RETREAT_DELAY] <= 0) {
                        int desiredDistance = tooClose ? 16 : Tuning.attackRange;
                        int[] offsets = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                        short[] pos = self.findPathTo(desiredDistance, self.target, offsets, false);
                        if (pos != null) {
                            self.setDestination(pos[0], pos[1]);
                            int rand = GameWorld.random.nextInt() % 10;
                            self.data[DATA_COOLDOWN] = (byte) (rand + 10);
                            self.setMode(2);
                        }
                    }
                }
                break;
            }
            case 2: {
                Actor mover = this;
                Actor chased;
                // Stop movement if no target or out of range
                if ((chased = this.target) == null || !mover.canReachTarget(chased)) {
                    mover.data[DATA_RETREAT_DELAY] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    mover.data[DATA_COOLDOWN] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    mover.setMode(1);
                    mover.setDestination((short) mover.posX, (short) mover.posY);
                    break;
                }
                boolean tooClose = mover.rangeBand(mover.target, 20, 80, Settings.rangeMargin) <= 1;
                if (tooClose) {
                    // Check if the path to the target is clear for an attack
                    if (!GameWorld.isSheltered(mover.posX, mover.posY)) {
                        int curX = mover.posX;
                        int curY = mover.posY;
                        // Flag 0x80 is set on both actors only for the path checks. It is cleared
                        // before the break below, so no exit leaves it set.
                        mover.flags |= 0x80;
                        chased.flags |= 0x80;
                        GameWorld.tracePath(chased.posX, chased.posY, curX, curY, 1);
                        boolean clear = !GameWorld.isPathBlocked(chased.posX, chased.posY, curX, curY, 3);
                        if (clear) {
                            // The line check runs only when the path check has passed.
                            clear = !GameWorld.isLineBlocked(chased.posX, chased.posY, curX, curY, 1);
                        }
                        mover.flags &= ~0x80;
                        chased.flags &= ~0x80;
                        if (clear) {
                            if (mover.data[DATA_COOLDOWN] <= 0 && mover.isFrameReady()) {
                                mover.faceTowards(chased);
                                mover.setMode(4);
                            }
                            // With a clear path the actor does not move this tick, whether or not
                            // it attacks.
                            break;
                        }
                    }
                } else if (mover.data[DATA_COOLDOWN] <= 0) {
                    int[] offsets = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                    short[] spot = mover.findPathTo(80, mover.target, offsets, false);
                    if (spot != null) {
                        mover.data[DATA_COOLDOWN] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                        mover.setDestination(spot[0], spot[1]);
                        // Force the state to be re-entered
                        mover.state = Integer.MIN_VALUE;
                        mover.setMode(2);
                    }
                }
                // A failed step sends the actor back to idle facing its target, with both timers
                // at 1..19.
                if (!mover.trySpendAction(3)) {
                    mover.data[DATA_RETREAT_DELAY] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    mover.data[DATA_COOLDOWN] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    mover.faceTowards(chased);
                    mover.setMode(1);
                    break;
                }
                if (mover.delay != 4 + mover.getPriority()) {
                    mover.setFrame(4 + mover.getPriority());
                }
                break;
            }
            case 3: {
                Actor self3 = this;
                if (isFrameReady()) {
                    self3.setMode(1);
                }
                break;
            }
            case 4: {
                Actor attacker = this;
                if (isFrameReady()) {
                    if (attacker.target == null || (attacker.target == GameWorld.player && GameWorld.phase == 3)) {
                        attacker.data[DATA_RETREAT_DELAY] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                        attacker.data[DATA_COOLDOWN] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                        attacker.setMode(1);
                        break;
                    }
                    attacker.faceTowards(attacker.target);
                    attacker.setMode(5);
                }
                break;
            }
            case 5: {
                Actor attacker = this;
                if (this.target != null) {
                    Actor victim = attacker.target;
                    if (!attacker.isAttackReady()) {
                        // Advance one step along the jump arc
                        Actor jumper = attacker;
                        int[] arc;
                        boolean moved;
                        // animData holds the jump in 1/64 units. The jump ends when the next value
                        // of arc[2]+arc[5] shifts to 10 or less: 700>>6=10 stops, 704>>6=11
                        // continues.
                        if ((arc = attacker.animData)[2] + arc[5] >> 6 <= 10) {
                            moved = false;
                        } else {
                            arc[0] += arc[3];
                            arc[1] += arc[4];
                            arc[2] += arc[5];
                            // arc[8]==1 is the rising phase. Once arc[2] passes 30 whole units
                            // (1984>>6=31), the phase flips to falling and arc[5] changes sign.
                            if (arc[8] == 1) {
                                arc[7] -= arc[6];
                                arc[2] += arc[7];
                                if (arc[2] >> 6 > 30) {
                                    arc[8] = 0;
                                    arc[5] = -arc[5];
                                }
                            } else {
                                arc[7] += arc[6];
                                arc[2] += arc[7];
                            }
                            int oldX = jumper.posX;
                            int oldY = jumper.posY;
                            jumper.posX = arc[0] >> 6;
                            jumper.posY = arc[1] >> 6;
                            // If blocked, step back and turn around
                            if (GameWorld.isSolid(jumper.posX, jumper.posY)) {
                                jumper.posX = oldX;
                                jumper.posY = oldY;
                                // Adding 2 modulo 4 reverses the facing: 0 and 2 swap, 1 and 3
                                // swap.
                                jumper.setPriority((jumper.getPriority() + 2) % 4);
                                moved = false;
                            } else {
                                moved = true;
                            }
                        }
                        if (!moved) {
                            attacker.data[DATA_RETREAT_DELAY] = (byte) (20 + GameWorld.random.nextInt() % 10);
                            attacker.data[DATA_COOLDOWN] = (byte) (20 + GameWorld.random.nextInt() % 10);
                            attacker.faceTowards(victim);
                            attacker.setMode(1);
                            break;
                        }
                        if (attacker.delay != 0 + attacker.getPriority()) {
                            attacker.setFrame(0 + attacker.getPriority());
                            break;
                        }
                    } else {
                        // Landed: spawn a hit effect on the actor found at this spot
                        if (GameWorld.hitTest(attacker.posX, attacker.posY, 0)) {
                            Actor hit;
                            int tx = (hit = GameWorld.actors[GameWorld.hitIndex]).posX;
                            // The effect is raised by the current jump height, arc[2] in whole
                            // units.
                            int ty = hit.posY - (attacker.animData[2] >> 6);
                            Actor effect;
                            (effect = GameWorld.obtainActor(GameWorld.findFreeSlot(5))).posX = tx;
                            effect.posY = ty;
                            effect.spriteId = 0;
                            effect.flags |= 0x800;
                            effect.stateStep = 1;
                            effect.setFrame(83);
                        }
                        attacker.faceTowards(victim);
                        // % 15 gives 20+(-14..14), that is 6..34 ticks.
                        attacker.data[DATA_RETREAT_DELAY] = (byte) (20 + GameWorld.random.nextInt() % 15);
                        attacker.data[DATA_COOLDOWN] = (byte) (20 + GameWorld.random.nextInt() % 15);
                        attacker.setMode(1);
                    }
                }
                break;
            }
            case 6: {
                Actor self5 = this;
                if (data[DATA_RETREAT_DELAY] > 0) {
                    self5.data[DATA_RETREAT_DELAY]--;
                }
                if (self5.isFrameReady() && self5.data[DATA_RETREAT_DELAY] <= 0) {
                    int rand4 = GameWorld.random.nextInt() % 10;
                    self5.data[DATA_COOLDOWN] = (byte) (rand4 + 10);
                    self5.data[DATA_RETREAT_DELAY] = (byte) (rand4 + 10);
                    self5.setMode(1);
                    break;
                }
                self5.trySpendAction(12);
                break;
            }
            case 7: {
                Actor self7 = this;
                if (isFrameReady()) {
                    if (self7.data[DATA_TYPE] == 1) {
                        instanceCount--;
                    }
                    GameWorld.removeActor(self7);
                }
                break;
            }
            default:
                break;
        }
    }

}
