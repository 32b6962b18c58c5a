package unnamed;

/**
 * One actor record serves several behaviours: the ranged attacker run by updateState, the arcing
 * pickup and the flying ring actor. What each slot of data, stats and animData means depends on
 * which behaviour set the actor up.
 */
public final class Actor implements Renderable {

    int type;
    int slot;
    int flags;
    int posX;
    int posY;
    int stateStep;
    int state;
    /** Tick counter used by the state machines. */
    private int timer;
    byte[] data;
    /**
     * For the attacker, stats[0] is the attack cooldown, stats[1] a countdown and stats[2] the
     * last frame that fired. For a pickup, stats[1..2] hold the start point, stats[3..8] the arc
     * trail and stats[9..10] the end point.
     */
    short[] stats;
    /** Auxiliary per-actor data used by different state machines. */ int[] animData;
    private int[] scratch;
    private short targetIndex = -1;
    private short pendingY = -1;
    Actor target;
    int spriteId;
    int delay;
    /** Current animation frame index. */
    int frame;
    private static int[] actionCodes = {49, 1, 4, 4, 4, 47, 48, 4, 35, 4};
    public static final int[] dirTable;
    private static int[][] rangeTable;
    private static byte[][][] frameData;
    private static byte[] collisionMap;
    private static byte[] alphaData;
    private static byte[] maskData;
    private static byte[] dropTable;
    private static byte[] dropTableB;
    private static byte[][] animFrames;
    private static short[] shortTable;
    private static byte[][] attackTable;
    private static short[][] colorTable;
    public static boolean debugEnabled;
    private static byte[] blob;

    private void updateState() {
        advanceFrame();
        // Flag 64 freezes everything, the cooldown included. Flag 16 below still lets the cooldown
        // run but skips the state machine.
        if ((flags & 64) != 0) return;
        if (stats[0] > 0) stats[0]--;
        if ((flags & 16) != 0) return;
        if (!isOnScreen()) return;

        switch (state) {

            case 0:
                // IDLE: scan for a target, transition to state 1 when one enters attack range
                {
                    Actor self = this;
                    Actor found;
                    if ((found = findNearestTarget()) != null && self.canReach(found, self.posX, self.posY)) {
                        int rangeResult;
                        // Bands 0 to 2 start an attack. Any other band only resets the idle frame,
                        // and only when delay is non-zero.
                        if ((rangeResult = self.rangeBand(found, 80, 100, 140)) == 0 || rangeResult == 1 || rangeResult == 2) {
                            self.setState7(1);
                            self.target = found;
                        } else if (self.delay != 0) {
                            self.setFrame(0);
                            return;
                        }
                    }
                    return;
                }

            case 1:
                // Wait for the animation to end, then switch to state 2
                {
                    Actor self = this;
                    if (self.isFrameReady()) self.setState7(2);
                    return;
                }

            case 2:
                // Check the target: attack (state 3) when in range, else give up (state 4)
                {
                    Actor self = this;
                    Actor t = this.target;
                    // While GAME_STATE is 3 the player is dropped as target, so a new target is
                    // searched for.
                    if (world.GAME_STATE == 3 && self.target == world.player) t = null;
                    if (t == null || !isTargetable(t)) t = self.findNearestTarget();
                    if (t != null && self.canReach(t, self.posX, self.posY)) {
                        self.faceTowards(t);
                        // delay follows the frame base of the current state as set in setState7:
                        // 13 for state 2 and 5 for state 3, each plus getPriority().
                        self.delay = 13 + self.getPriority();
                        self.target = t;
                        int rangeResult;
                        // Band 2 keeps holding in state 2 without attacking, and band 3 or more
                        // drops the target. An attack also waits until the cooldown in stats[0]
                        // reaches zero.
                        if ((rangeResult = self.rangeBand(t, 80, 100, 140)) == 0 || rangeResult == 1) {
                            if (self.stats[0] <= 0) {
                                self.setState7(3);
                                return;
                            }
                        } else if (rangeResult >= 3) {
                            self.setState7(4);
                            self.target = null;
                        }
                        return;
                    }
                    self.setState7(4);
                    self.target = null;
                    return;
                }

            case 3:
                // Attack loop: spawn a projectile on trigger frames, back to state 2 when the animation ends
                {
                    Actor self = this;
                    if (self.isFrameReady()) {
                        // Restarts the 20-tick cooldown that state 2 must wait out before the next
                        // attack.
                        self.stats[0] = 20;
                        self.setState7(2);
                        return;
                    }
                    if (self.data[2] == 1) {
                        // stats[2] remembers the frame that last fired, so a frame held over
                        // several ticks spawns only one projectile.
                        if (self.stats[2] != self.frame && self.frame % 2 == 1) {     // odd frames only
                            Actor t;
                            if ((t = self.target) != null && isTargetable(t)) {
                                self.faceTowards(t);
                                self.delay = 5 + self.getPriority();
                                Actor proj = world.createActor(11);
                                int bandIndex = world.sprites[self.spriteId].anchorIndex(5 + self.getPriority(), self.frame);
                                int[] coords;
                                // The projectile leaves from the sprite's anchor point for the
                                // current frame, raised by 30.
                                proj.startAction(22, (coords = world.sprites[self.spriteId].anchorPoint(bandIndex, self.posX, self.posY))[0], coords[1] + 30, 30, t.posX, t.posY, 70, self.slot);
                                world.addActor(proj);
                                if (t.type == 12) t.reactToAttacker(proj);
                            } else {
                                self.stats[0] = 20;
                                self.setState7(2);
                            }
                            self.stats[2] = (short) self.frame;
                            return;
                        }
                    } else {
                        Actor t;
                        if (self.data[2] == 0 && self.frame == 1 && (t = self.target) != null) {
                            self.faceTowards(t);
                            self.delay = 5 + self.getPriority();
                            Actor proj = world.createActor(11);
                            proj.startAction(21, self.posX, self.posY, 40, t.posX, t.posY, 70, self.slot);
                            world.addActor(proj);
                            if (t.type == 12) t.reactToAttacker(proj);
                        }
                    }
                    return;
                }

            case 4:
                // Advance until animation ends, return to state 0
                {
                    Actor self = this;
                    if (self.isFrameReady()) self.setState7(0);
                    return;
                }

            case 5:
                // Wait for frame end then enter state 6
                {
                    Actor self = this;
                    if (self.isFrameReady()) self.setState7(6);
                    return;
                }

            case 6:
                // Count down stats[1]; when expired go to state 7
                {
                    Actor self = this;
                    // The counter is decremented before the test. A start value of 3 leaves on the
                    // third tick, and a value of 0 or less leaves after one tick.
                    stats[1]--;
                    if (self.stats[1] <= 0) self.setState7(7);
                    return;
                }

            case 7:
                // When animation ends return to idle state 0
                {
                    Actor self = this;
                    if (self.isFrameReady()) self.setState7(0);
                    return;
                }

            case 8:
                // When animation ends, request removal from world
                {
                    Actor self = this;
                    if (self.isFrameReady()) world.removeActor(self);
                    break;
                }
        }
    }

    /**
     * Returns the bounding box region this actor covers, or null when flag 1024 is set.
     */
    private int[] getRegion() {
        if ((flags & 1024) != 0) return null;
        // The box is 46 wide, centred on posX, and runs from 11 above posY to 6 below it.
        return world.setRect(world.tempRect, posX - 23, posY - 11, 46, 17);
    }

    // Transitions the actor to newState, faces the target if any, and sets the appropriate animation frame.
    private void setState7(int newState) {
        // Re-entering the current state does nothing, so its animation is not restarted.
        if (newState == this.state) return;
        flags &= ~4096;
        this.state = newState;
        if (target != null) faceTowards(target);
        switch (this.state) {
            case 0:
                setFrame(0);
                return;
            case 1:
                setFrame(1 + getPriority());
                return;
            case 2:
                setFrame(13 + getPriority());
                return;
            case 3:
                setFrame(5 + getPriority());
                return;
            case 4:
                setFrame(9 + getPriority());
                return;
            case 5:
                if (target != null) target = null;
                if (data[2] == 0) {
                    world.playSound(349, 256);
                } else if (data[2] == 1) {
                    world.playSound(350, 256);
                }
                setFrame(18);
                return;
            case 6:
                setFrame(19);
                return;
            case 7:
                setFrame(20);
                return;
            case 8:
                setFrame(17);
                break;
        }
    }

    // Initializes this actor as a pickup that arcs from (x, y) to (endX, endY).
    public final void spawn(short kind, int x, int y, int endX, int endY, int dir) {
        // data[0] holds the kind and data[1] a lifetime countdown, where 0 means it never expires.
        // data[2] is the phase and data[3] the quantity passed to addItem.
        spriteId = 14;
        data[0] = (byte) kind;
        data[1] = (byte) dir;
        data[2] = 0;
        data[3] = 1;
        stats[1] = (short) x;
        stats[2] = (short) y;
        stats[9] = (short) endX;
        stats[10] = (short) endY;
        animData[0] = 0;
        // Kinds not listed here keep whatever delay the actor already had.
        switch (kind) {
            case 1:
                delay = 14;
                break;
            case 2:
                delay = 18;
                break;
            case 3:
                delay = 19;
                break;
            case 4:
                delay = 20;
                break;
            case 5:
                delay = 21;
                break;
            case 6:
                delay = 7;
                break;
            case 7:
                delay = 8;
                break;
            case 8:
                delay = 10;
                break;
            case 9:
            case 10:
                delay = 0;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                delay = 1;
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                delay = 2;
                break;
            case 20:
            case 21:
                delay = 4;
                break;
            case 22:
                delay = 15;
                break;
            case 27:
                delay = 11;
                break;
            case 32:
                delay = 17;
                break;
            case 33:
                delay = 3;
                break;
            case 34:
                delay = 16;
                break;
            case 35:
                delay = 12;
                break;
            case 40:
                // The quantity is a multiple of 5 from randomRange(1, 6), at most 30, so it fits
                // the byte.
                data[3] = (byte) world.randomRange(1, 6);
                data[3] *= 5;
                delay = 5;
                break;
        }
        if (data[0] == 6) delay = 7 + world.randomInt(3);
        this.posX = x;
        this.posY = y;
        type = 19;
        stateStep = 1;
    }

    /**
     * Pickup update: arc motion, then wait for the player to touch it, then remove it.
     */
    private void updateWander() {
        advanceFrame();
        if ((flags & 64) != 0) return;
        if (data[2] == 0) {                                 // arc phase
            animData[0]++;                             // arc step, 1..4
            if (animData[0] <= 4) {
                // Steps 1 to 4 move in a straight line from start to end while a sine term lifts
                // the item. With world.sin taking degrees and scaled by 65536, step 2 gives
                // sin(270), an offset of 40 toward smaller y. Step 4 gives sin(360), so the item
                // lands exactly on the end point.
                int offset = 40 * world.sin(180 + 180 * animData[0] / 4) / 65536;
                posX = stats[1] + (stats[9] - stats[1]) * animData[0] / 4;
                posY = offset + stats[2] + (stats[10] - stats[2]) * animData[0] / 4;
                if (animData[0] < 4) {
                    // Steps 1 to 3 store their positions in pairs in stats[3..8]. Step 4 is the
                    // end point already held in stats[9..10].
                    int idx = animData[0] - 1;
                    stats[3 + (idx << 1)] = (short) posX;
                    stats[4 + (idx << 1)] = (short) posY;
                }
                return;
            }
            // Phase 1 begins one tick after the last arc step.
            data[2] = 1;
            return;
        }

        if (data[2] == 1) {                                   // collision-check phase
            if (data[1] > 0) {
                // Only a positive lifetime counts down. When it reaches 0 the item fades out
                // uncollected.
                data[1]--;             // lifetime countdown
                if (data[1] == 0) {
                    delay = 6;
                    data[2] = 2;
                    return;
                }
            }

            // A player in state 6 cannot collect items.
            if (world.player.state != 6) {
                int[] playerRect = new int[4];
                world.setRect(playerRect, world.player.posX - 1, world.player.posY - 1, 3, 3);
                int[] bulletRect;
                if (data[0] == 35) {
                    // Kind 35 uses a 60 by 60 box from 107 to 47 above its position instead of the
                    // sprite bounds.
                    bulletRect = world.setRect(world.tempRect, posX - 30, posY - 107, 60, 60);
                } else {
                    bulletRect = this.getScreenBounds();
                }
                if (world.rectsIntersect(bulletRect, playerRect)) {
                    delay = 6;
                    // Moving to phase 2 at once means the item is collected only once.
                    data[2] = 2;
                    world.pickupFeedback(1);
                    Actor fx;
                    (fx = world.createActor(13)).initAt(world.player.posX, world.player.posY - 74, 10, world.itemFrames[data[0]]);
                    fx.setVelocity(-1, 1, data[3]);
                    world.addActor(fx);
                    // A stats[0] of -1 means there is no linked world object.
                    if (stats[0] != -1) world.setObjectState(stats[0], 0);
                    // A kind that wrapped to a negative byte gives no item.
                    if (data[0] >= 0) world.addItem(data[0], data[3]);
                }
                return;
            }
        } else if (data[2] == 2 && isFrameReady()) {
            world.removeActor(this);
        }
    }

    // Places this actor at a random spot near the base point, or on a ring around it.
    private void initPosition(int baseX, int baseY, int index, int count, boolean random) {
        data[2] = (byte) count;
        data[1] = (byte) index;
        // count must be positive. This staggers the hover timer across the group. With count 4,
        // index 1 gives (17 + 5) % 23 = 22 and index 2 gives 28 % 23 = 5, so members reach the
        // 23-tick hover check on different ticks.
        animData[12] = (17 + data[1] * 23 / data[2]) % 23;

        data[4] = 0;
        if (random) {
            // Java % keeps the sign, so the x offset is -29..29 and the height is 0..29.
            posX = baseX + (world.random.nextInt() % 30);
            this.posY = baseY;
            animData[0] = Math.abs(world.random.nextInt() % 30);
            state = 0;
            data[3] = 0;
        } else {
            int angle = index * 360 / count;

            // Ring members sit on an ellipse 50 wide and 36 tall. With count 4, index 1 is at
            // angle 90, which is 36 below the base point.
            posX = baseX + 50 * world.cos(angle) / 65536;
            this.posY = baseY + 36 * world.sin(angle) / 65536;
            animData[7] = angle;
            animData[0] = 64;
            state = 1;
            data[3] = 1;
            timer = animData[12];

            // The effect marks the spawn at the drawn position, 64 above the ground point.
            Actor spawned = world.createActor(5);

            Actor alias = spawned;
            alias.flags |= 6144;
            alias.spriteId = 0;
            alias.setFrame(80);
            alias.posX = posX;
            alias.posY = this.posY - animData[0];
            alias.stateStep = 2;
            world.addActor(alias);
        }

        target = null;
        // animData[1..3] keep the starting point and height that the fly-out phase moves away
        // from.
        animData[1] = posX;
        animData[2] = this.posY;
        animData[3] = animData[0];
        spriteId = 20;
        flags |= 16384;
    }

    /**
     * Update for a flying actor that rises, hovers, swoops at a target and then returns.
     */
    private void updateAttack() {
        advanceFrame();
        if ((flags & 64) != 0) return;
        // A grouped actor (data[3] is 1) needs a non-null target. Once that target drops to state
        // 0, the actor finishes through mode 5.
        if (data[3] == 1 && state != 3 && state != 5 && this.target.state == 0) {
            setMode3(5);
        }
        switch (state) {
            case 0: {                              // fly-out phase
                timer++;
                // Height climbs 5 per tick up to 44, and the horizontal step scales with it, so
                // the full distance animData[8] is covered on the same tick. A start height of 20
                // gives a limit of 24, reached on tick 5. animData[3] must not be 44, or the limit
                // is zero.
                animData[9] = 5 * timer;
                int limit = 44 - animData[3];
                if (animData[9] > limit) {
                    animData[9] = limit;
                    setMode3(1);
                }
                animData[0] = animData[3] + animData[9];
                int step = animData[8] * animData[9] / limit;
                posX = animData[1] + step * world.cos(animData[7]) / 65536;
                posY = animData[2] + step * world.sin(animData[7]) / 65536;
                return;
            }
            case 1: {                              // hover and look for a target
                timer++;
                // Hover acts only once every 23 ticks.
                if (timer >= 23) {
                    timer = 0;
                    if (data[3] == 1) {
                        Actor self = this;
                        Actor other;
                        int result;
                        if ((other = self.findNearestTarget()) != null) {
                            int dx = other.posX - self.posX;
                            int dy = other.posY - self.posY;
                            // 4900 is 70 squared. A target within 70 units releases every grouped
                            // type-33 actor that shares this actor's target, this one included if
                            // its type is 33, and sends them all at the new target.
                            if (dx * dx + dy * dy < 4900) {
                                Actor hit = other;
                                Actor owner = self;
                                if (world.actors != null) {
                                    Actor ownerTarget = owner.target;
                                    for (int idx = 0; idx < world.actorCount; idx++) {
                                        Actor candidate;
                                        if ((candidate = world.actors[idx]) != null && candidate.type == 33
                                                && candidate.data[3] == 1 && candidate.target == ownerTarget) {
                                            Actor nextTarget = hit;
                                            Actor projectile = candidate;
                                            candidate.data[3] = 0;
                                            projectile.target = nextTarget;
                                            projectile.setMode3(2);
                                        }
                                    }
                                }
                                result = 1;
                            } else {
                                result = 0;
                            }
                        } else {
                            result = 0;
                        }
                        if (result == 0) {
                            setMode3(4);
                            return;
                        }
                        break;
                    }
                    // An ungrouped actor that finds no target keeps hovering and retries 23 ticks
                    // later.
                    this.target = findNearestTarget();
                    if (this.target != null) {
                        setMode3(2);
                        return;
                    }
                }
                break;
            }
            case 2: {                              // swoop toward the target
                if (animData[3] != 44) {
                    int diff = 44 - animData[0];
                    animData[3] += diff < 0 ? -2 : 2;
                }
                if (animData[10] == 180) {
                    setMode3(1);
                    return;
                }
                // animData[10] runs 0, 16, ... 176 and is then capped at 180, so a swoop lasts 12
                // ticks before the actor returns to hover.
                animData[10] += 16;
                if (animData[10] > 180) animData[10] = 180;
                animData[11] = 180 + (animData[10] << 1);
                int dx = animData[4] - animData[1];
                int dy = animData[5] - animData[2];
                // The shift binds looser than the minus, so scale is (65536 - cos) / 2. It eases
                // from 0 to 65536 as the angle goes from 0 to 180.
                int scale = 65536 - world.cos(animData[10]) >> 1;
                // animData[11] spans 180 to 540, one full sine period. The height rises by 40
                // around angle 45 and dips by 40 around angle 135.
                int swing = -(40 * world.sin(animData[11]) / 65536);
                posX = animData[1] + dx * scale / 65536;
                posY = animData[2] + dy * scale / 65536;
                animData[0] = animData[3] + swing;
                // The index is 0..11, so blob needs at least 12 entries.
                frame = blob[animData[10] >> 4];
                if (data[0] == 0) {
                    Actor self = this;
                    Actor tgt = this.target;
                    // data[0] allows one hit per swoop. A hit needs a height of at most 48 and a
                    // position within 16 across and 8 deep of the target.
                    if ((self.animData[0] <= 48 && self.posX >= tgt.posX - 16
                            && self.posX <= tgt.posX + 16 && self.posY >= tgt.posY - 8
                            && self.posY <= tgt.posY + 8)) {
                        data[0] = 1;
                        Actor tg2;
                        // A charging type-0 target ends this actor, and the event is not sent.
                        if ((tg2 = this.target).type == 0 && tg2.isCharging()) {
                            setMode3(3);
                            return;
                        }
                        if ((tg2.type != 0 || !tg2.isExhausted())
                                && (tg2.type != 12 || tg2.data[15] <= rangeTable[tg2.data[8]][1] - rangeTable[tg2.data[8]][2])) {
                            animData[13] = 10;
                            animData[14] = world.sprites[spriteId].frameCount(animData[13]);
                            animData[15] = tg2.posX;
                            animData[16] = posY - animData[0];
                        }
                        tg2.onEvent(12, 6, this);
                    }
                }
                return;
            }
            case 3: {                              // remove once the animation ends
                if (isFrameReady()) {
                    world.removeActor(this);
                    return;
                }
                break;
            }
            case 4: {                              // return to a point near the target
                int done = 0;
                timer++;
                animData[9] = 10 * timer;
                if (animData[9] >= animData[8]) {
                    animData[9] = animData[8];
                    done = 1;
                }
                posX = animData[1] + (animData[9] * world.cos(animData[7])) / 65536;
                posY = animData[2] + (animData[9] * world.sin(animData[7])) / 65536;
                if (done != 0) {
                    setMode3(1);
                    // Set after setMode3, this overrides the staggered start that setMode3(1) may
                    // set, so the hover waits a full 23 ticks here.
                    timer = 0;
                }

                return;
            }
            case 5: {                          // after 16 ticks, spawn an effect and finish
                timer++;
                if (timer >= 16) {
                    setMode3(3);
                    setMode3(3);
                    Actor spawned = world.createActor(5);
                    Actor alias = spawned;
                    alias.flags |= 6144;
                    alias.spriteId = 0;
                    alias.setFrame(113);
                    alias.posX = posX;
                    alias.posY = posY - animData[0];
                    alias.stateStep = 2;
                    world.addActor(alias);
                }
                break;
            }
        }

    }

    // Switches the flying actor to the given mode and sets up its path and frame.
    private void setMode3(int mode) {
        // Unlike setState7, repeating the current mode runs its setup again.
        this.state = mode;

        switch (this.state) {
            case 0:
                int abs = Math.abs(world.random.nextInt() % 360);
                // Mode 0 picks a random point on a 70 by 50 ellipse around the actor. It stores
                // the heading and distance measured from animData[1..2].
                animData[4] = posX + 70 * world.cos(abs) / 65536;
                animData[5] = posY + 50 * world.sin(abs) / 65536;
                animData[6] = 44;
                animData[7] = world.atan2((long) (animData[5] - animData[2]), (long) (animData[4] - animData[1]));
                animData[8] = world.distance(animData[4] - animData[1], animData[5] - animData[2]);
                animData[9] = 0;
                timer = 0;
                if (posY < world.player.posY) {
                    setFrame(0);
                    return;
                }
                setFrame(1);
                return;
            case 1:
                int heading;
                if (data[3] == 1) {
                    heading = world.atan2((long) (this.target.posY - posY), (long) (this.target.posX - posX));
                } else {
                    heading = world.atan2((long) (world.player.posY - posY), (long) (world.player.posX - posX));
                    if (data[4] == 0) {
                        timer = animData[12];
                        data[4] = 1;
                    } else {
                        timer = 0;
                    }
                }
                // Each 90 degrees of heading selects the next frame, counting from frame 2.
                setFrame(2 + heading / 90);
                flags &= ~4096;
                return;
            case 2:
                animData[1] = posX;
                animData[2] = posY;
                animData[3] = animData[0];
                int tx = this.target.posX;
                int ty = this.target.posY;
                int dx = tx - animData[1];
                // dy is stretched by 110/90 so the heading matches the 110 by 90 ellipse that the
                // end point lies on.
                int dy = (ty - animData[2]) * 110 / 90;

                animData[7] = world.atan2((long) dy, (long) dx);
                // Adds -29..29 degrees of jitter.
                animData[7] = animData[7] + world.random.nextInt() % 30;
                // The swoop ends past the target, on the far side along the heading.
                animData[4] = tx + 110 * world.cos(animData[7]) / 65536;
                animData[5] = ty + 90 * world.sin(animData[7]) / 65536;
                animData[10] = 0;
                animData[11] = 180;
                setFrame(6 + animData[7] / 90);
                flags |= 4096;
                // Re-arms the single hit for this swoop.
                data[0] = 0;
                return;
            case 3:
                if (posY < world.player.posY) {
                    setFrame(2);
                } else {
                    setFrame(5);
                }
                flags |= 4096;
                flags |= 128;
                return;
            case 4:
                Actor t = this.target;

                animData[1] = posX;
                animData[2] = posY;
                // Reverses the heading, so the actor returns to the opposite side of the target on
                // the 50 by 36 ring. A heading of 30 becomes 210.
                animData[7] = (animData[7] + 180) % 360;
                animData[4] = t.posX + 50 * world.cos(animData[7]) / 65536;
                animData[5] = t.posY + 36 * world.sin(animData[7]) / 65536;
                animData[8] = world.distance(animData[4] - animData[1], animData[5] - animData[2]);
                animData[9] = 0;
                timer = 0;
                setFrame(11 + animData[7] / 90);
                flags |= 4096;
                return;
            case 5:
                t = this.target;
                if (posY < t.posY) {
                    setFrame(15);
                } else {
                    setFrame(16);
                }
                timer = 0;
        }
    }

    // True in states 1 and 2 while data[3] is 0.
    private boolean canAct2() {
        if ((state != 2 && state != 1) || data[3] != 0) return false;
        return true;
    }

    // Turns the sound on or off.
    private static void setSoundState(boolean on) {
        if (on) {
            // The channel is switched on only when options[4] is positive, but the sound is
            // requested either way.
            if (world.options[4] > 0) world.setAudioChannel(1, 1, 2);
            world.playSound(344, 256);
        } else {
            world.setAudioChannel(1, 2, 2);
            world.playSound(-1, 0);
        }
    }


    private void clearState() {
        flags |= 0x4000;
        // Replaces the arrays with 5 bytes and 2 shorts, so slots another behaviour used beyond
        // these are gone.
        data = new byte[5];
        stats = new short[2];
        timer = 0;
        state = 2;
        spriteId = 18;
        stats[0] = -1;
        stats[1] = -1;
        data[1] = 0;
        data[2] = 120;
        // Because % keeps the sign, data[3] falls in 21..39 and data[4] in 1..19.
        data[3] = (byte) (30 + world.random.nextInt() % 10);
        data[4] = (byte) (10 + world.random.nextInt() % 10);
        data[0] = 0;
        stateStep = 1;
        target = null;
    }


    private void respawn(int x, int y, int kind) {
        clearState();
        spriteId = 18;
        this.posX = x;
        this.posY = y;
        // stats now hold the spawn point. data[3] and data[4] are zeroed over the random values
        // that clearState set.
        stats[0] = (short) posX;
        stats[1] = (short) posY;
        data[0] = (byte) kind;
        data[3] = 0;
        data[4] = 0;
        // Integer.MIN_VALUE matches no state used in this class, so no previous state carries into
        // setState4(4).
        state = Integer.MIN_VALUE;
        setState4(4);
    }
}
