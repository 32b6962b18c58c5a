package unnamed;

public final class Actor implements Renderable {
    int type;
    int slot;
    int flags;
    int posX;
    int posY;
    int stateStep;
    int state;
    private int timer;
    byte[] data;
    short[] stats;
    int[] animData;
    private short targetIndex = -1;
    private short pendingY = -1;
    private int cachedMode = 0;
    int spriteId;
    int delay;
    int frame;
    private int accumulator;
    private static int[] animNext = new int[] {-1, 0, 0, 2, 1, -1, -1, 2, -1, 0};
    private static int[] actionFlags = new int[] {0, 0, 1, 1, 1, 0, 0, 0, 0, 0};
    private static int[] offsetTable = new int[] {0, -1, 0, -1, -1, -1, -1};
    public static final int[] dirX;
    public static final int[] dirY;
    private static int[][] rangeTable;
    private static byte[] collisionMap;
    private static byte[] maskData;
    private static byte[] dropTable;
    private static byte[][] animFrames;
    private static byte[][] spriteData;
    private static byte[][] attackTable;
    private static short[][] colorTable;
    public static boolean debugEnabled;

    private void aggroOnPlayer() {
        Actor p;
        if ((p = GameWorld.player) != null) {
            int dx = p.posX - posX;
            int dy = p.posY - posY;
            // dy is stretched by 90/50 so the angle points along an ellipse with semi-axes in
            // ratio 90:50. The player is in range when closer than that ellipse's boundary point
            // in the same direction.
            int angle = GameWorld.atan2(((p.posY - posY) * 90) / 50,
                    (p.posX - posX));
            int rangeX = 90 * GameWorld.cos(angle) / 131072;
            int rangeY = 50 * GameWorld.sin(angle) / 131072;
            if (dx * dx + dy * dy < rangeX * rangeX + rangeY * rangeY) {
                if (GameWorld.screenMode == 4 || GameWorld.screenMode == 3) {
                    GameWorld.setScreenMode(0);
                }
                setState3(2);
            }
            // With a player present but out of range, the state is left unchanged.
            return;
        }
        setState3(0);
    }

    private void scanForTargets() {
        if (GameWorld.gameFlags[22] > 0) {
            data[5] = 13;
        } else {
            data[5] = 0;
        }

        for (int index = GameWorld.actorStart; index < GameWorld.actorEnd; index++) {
            Actor other;
            if ((other = GameWorld.actors[index]) != null && other.type == 2) {
                if (other.data[1] == 5 || other.data[1] == 11) {
                    if (other.state == 0 || other.state == 1) {
                        boolean near;

                        // A target counts as near only inside a 35 by 35 box centred on this actor
                        // and only with a click box.
                        if ((near = other.getClickBox() != null && other.posX <= posX + 17 && other.posX >= posX - 17
                                && other.posY <= posY + 17 && other.posY >= posY - 17 ? true : false)) {
                            if (other.data[1] == 11) {
                                data[5] = 0;
                                setState3(2);
                                return;
                            }

                            if (other.state == 0) {
                                data[5] = 0;
                                setState3(6);
                                return;
                            }
                        }
                    } else if ((other.state == 4 || other.state == 5) && other.data[1] == 5
                            && (computeBounds(other.spriteId, 9, 0, other.posX, other.posY) != null)) {
                        if (other.posX <= posX + 17 && other.posX >= posX - 17 && other.posY <= posY + 17
                                && other.posY >= posY - 17) {
                            data[5] = 0;
                        }
                    }
                }
            }
        }
        // Reached whenever no nearby target returned early, so the state falls back to 0 every
        // scan.
        setState3(0);
    }

    public final void toggleMoveMode(boolean enable) {
        if (data[1] == 6) {
            if (enable) {
                if (state == 0 || state == 3)
                    setState3(1);
            } else if (state == 1 || state == 2)
                setState3(3);
        }
    }

    private void updateFacing(int facing) {
        // Each state owns 4 bytes of the row: sprite id, then base frame.
        byte[] table = attackTable[data[3]];
        int index = facing << 2;

        if (data[1] == 12 && stats[0] != -1) {
            spriteId = table[index];
            Actor owner = GameWorld.findActor(stats[0]);
            int dir = 0;

            if (owner != null) {
                int dx = owner.posX - posX;
                // Adding 23 centres each 45 degree sector on its direction. For example 340 gives
                // 363 % 360 = 3, sector 0, and 100 gives 123 / 45 = 2.
                dir = ((((GameWorld.atan2((owner.posY - posY), dx)) + 23) % 360) / 45);
            }
            setFrame(dir);
        } else if (table[index] != -1 && table[index + 1] != -1) {
            spriteId = table[index];
            setFrame(table[index + 1] + data[2]);
        }
    }

    public final void setState3(int newState) {
        if (state == newState)
            return;

        // Runs before state is assigned so it sees the new state. Calls with the current state
        // return before this.
        updateFacing(newState);

        switch (data[0]) {
            case 0:
                if (data[1] != 11 && newState == 2)
                    timer = stats[1];
                break;
            case 1:
                switch (data[1]) {
                    case 4:
                        if (newState == 1) {
                            timer = 80;
                        }
                        break;
                    case 5:
                        if (newState == 4) {
                            timer = stats[1];
                        }
                        break;
                }
                break;
            case 2:
                switch (data[1]) {
                    case 8:
                        if (newState == 4) {
                            timer = stats[1];
                        } else if (newState == 2) {
                            animData[12] = slot;
                        }
                        break;
                }
                break;
        }

        state = newState;

        // Entering the state held in stats[6] fires an event. For data[0] == 3 an override from
        // eventFor is tried first and requires selectedActor to be non-null. Integer.MIN_VALUE
        // means no override, and only positive values fire.
        if (state == stats[6]) {
            int value = Integer.MIN_VALUE;
            if (data[0] == 3)
                value = GameWorld.eventFor(0, GameWorld.selectedActor.slot);
            if (value == Integer.MIN_VALUE)
                value = stats[7];
            if (value > 0) {
                GameWorld.triggerEvent(value, slot, 0);
            }
        }
    }

    private void spawnAttacks() {
        short[] weights = new short[3];

        if (data[10] > 0)
            weights[0] = (short) data[10];
        if (data[9] > 0)
            weights[1] = (short) (weights[0] + data[9]);
        if (animData[10] > 0)
            weights[2] = (short) 100;

        int roll;
        // The weights are cumulative thresholds on one roll. For example data[10]=20 and
        // data[9]=30 give festers up to 20 and a slime up to 50. Above that, the mask shot happens
        // only when animData[10] is nonzero.
        if ((roll = GameWorld.randomInt(100)) <= weights[0] && weights[0] > 0) {
            // Spawns 5 to 7 festers. Each gets its index and the total, so initPosition can spread
            // them.
            int count = (5 + Math.abs(GameWorld.random.nextInt()) % 3);
            for (int k = 0; k < count; k++) {
                Actor fester;

                (fester = new Actor(33)).initPosition(posX, posY, k, count, true);
                fester.update2();
                GameWorld.addActor(fester);
            }
        } else if (roll <= weights[1]) {
            Actor slime = new Actor(19);

            int targetX = GameWorld.player.posX;
            int targetY = GameWorld.player.posY;
            int dx = targetX - posX;
            int angle = GameWorld.atan2(targetY - posY, dx);
            // The projectile aims at a point 40 across and 30 down the direction to the player.
            int x1 = posX + (40 * GameWorld.cos(angle) >> 16);
            int y1 = posY + (30 * GameWorld.sin(angle) >> 16);
            slime.spawn((short) 40, posX, posY, x1, y1, 100);
            slime.update2();
            GameWorld.addActor(slime);
        } else if (weights[2] > 0 && roll <= weights[2]) {
            int mask = animData[10];
            int[] ids = new int[1];
            int count = 0;

            // Collect the ids of all set bits of the mask
            for (int bit = 0; bit < 22; bit++) {
                if ((mask & (1 << bit)) != 0) {
                    if (count > 0) {
                        int[] prev = ids;
                        ids = new int[count + 1];
                        System.arraycopy(prev, 0, ids, 0, prev.length);
                        ids[ids.length - 1] = bit;
                    } else {
                        ids[count] = bit;
                    }
                    count++;
                }
            }

            int pick = GameWorld.randomInt(ids.length);

            int targetX = GameWorld.player.posX;
            int targetY = GameWorld.player.posY;
            int dx = targetX - posX;
            int angle = GameWorld.atan2(targetY - posY, dx);

            int x1 = posX + (40 * GameWorld.cos(angle) >> 16);
            int y1 = posY + (30 * GameWorld.sin(angle) >> 16);
            Actor actor = new Actor(19);
            (actor).spawn((short) ids[pick], posX, posY, x1, y1, 100);
            actor.update2();
            GameWorld.addActor(actor);
        }
    }

    public final void resetPosition() {
        // Stored in 1/64 units, for example posX 10 becomes 640.
        animData[0] = posX << 6;
        animData[1] = posY << 6;
        animData[2] = 0;
        animData[3] = 0;
        animData[4] = 0;
        animData[5] = 448;
        setState3(1);
    }

    private void initParticles(int startX, int startY, int kind, int extra) {
        // 1246 shorts hold the 14-short header plus 112 slots of 11. The burst fills 16 slots and
        // the rest leaves room for trail slots appended by updateSlots.
        this.stats = new short[1246];
        short[] p = stats;
        p[12] = 48;
        p[11] = 64;
        int offset = 14;
        int c = GameWorld.animations[spriteId].getFrameCount(kind);
        // Each column draws its angle from its own 90 degree quadrant, so each of the 4 rows
        // spreads one particle into each quadrant.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                int angle = GameWorld.randomRange(col * 90, (col + 1) * 90);
                int scale = 10 + GameWorld.randomRange(-3, 3);
                int vx = GameWorld.cos(angle) * scale >> 10;
                int vy = GameWorld.sin(angle) * scale >> 10;
                // Upward speed of 2 to 6 in 1/64 units, that is 128 to 384.
                int vz = GameWorld.randomRange(2, 6) << 6;
                offset = writeSlot(offset, 179, 4 + GameWorld.randomRange(-3, 3),
                        0, 0, 0, vx, vy, vz, kind, GameWorld.randomRange(0, c - 1));
            }
        }
        p[13] = (short) offset;
        short[] stats = this.stats;
        this.posX = startX;
        this.posY = startY;
        stateStep = 2;
        stats[0] = 0;
        stats[10] = (short) extra;
    }

    private void initSingle(int type, int startX, int startY, int param) {
        short[] stats;
        // 69 shorts give the header plus 5 slots. Setting stats[13] to the full length lets
        // addEffect fill the other 4.
        this.stats = new short[69];
        stats = this.stats;

        this.posX = startX;

        this.posY = startY;
        stateStep = 1;
        stats[0] = 1;

        stats[1] = (short) param;
        writeSlot(14, 1, param, 0, 0, 0, 0, 0, 0, type, 0);
        stats[13] = (short) this.stats.length;
    }

    private void addEffect(int kind) {
        int slot;
        short[] stats;
        // Takes the first free slot below stats[13]. When all are in use the effect is dropped.
        short limit = (stats = this.stats)[13];

        int i = 14;
        while (true) {
            if (i >= limit) {
                slot = -1;
                break;
            }
            if (stats[i] == 0) {
                slot = i;
                break;
            }
            i += 11;
        }
        if (slot != -1) {
            writeSlot(slot, 1, 3, 0, 0, 0, 0, 0, 0, kind + 3, 0);
        }
    }

    // Each slot holds 11 shorts: flags, life, x, y, z, vx, vy, vz, sequence, frame, frame timer.
    private int writeSlot(int index, int kind, int life, int x, int y, int vx, int vy,
            int vz, int flags, int sprite, int anim) {
        short[] stats;
        (stats = this.stats)[index] = (short) kind;
        stats[index + 1] = (short) life;
        stats[index + 2] = (short) x;
        stats[index + 3] = (short) y;
        stats[index + 4] = (short) vx;
        stats[index + 5] = (short) vy;
        stats[index + 6] = (short) vz;
        stats[index + 7] = (short) flags;
        stats[index + 8] = (short) sprite;
        stats[index + 9] = (short) anim;
        stats[index + 10] = (short) GameWorld.animations[spriteId].getFrameDuration(sprite, anim);
        return index + 11;
    }

    private void updateSlots() {
        short[] stats;
        short end = (stats = this.stats)[13];
        short mode = stats[0];
        boolean flag = true;

        // flag stays true only while no slot is alive. Empty slots have field 0 equal to 0.
        for (int base = 14; base < end; base += 11) {
            boolean done;
            int rec = base;

            if (stats[rec] == 0) {
                done = false;
            } else {
                short flags = stats[rec];
                int life;
                // 32760 marks an endless lifetime
                if ((life = stats[rec + 1]) != 32760)
                    life--;
                if (life <= 0) {
                    stats[rec] = 0;
                    done = false;
                } else {
                    stats[rec + 1] = (short) life;

                    short curX = stats[rec + 2];
                    short curY = stats[rec + 3];
                    int curZ = stats[rec + 4];
                    int velX = stats[rec + 5];
                    int velY = stats[rec + 6];
                    int velZ = stats[rec + 7];

                    // A slot with flag 0x80 leaves a trail by appending a new slot at stats[13]
                    // each tick. The loop bound was read before the loop, so appended slots are
                    // first updated next tick.
                    if ((flags & 0x80) != 0 && (curX != 0 || curX != 0)) {
                        stats[13] = (short) writeSlot(stats[13], 19, life + GameWorld.randomRange(-2, 2), curX, curY,
                                curZ, 0, 0, velZ, stats[10], 0);
                    }

                    // Position moves by the velocity from before this tick's damping and gravity.
                    // Z moves only when flag 2 is set.
                    int newX = curX + velX;
                    int newY = curY + velY;

                    if ((flags & 2) != 0)
                        curZ += velZ;
                    if ((flags & 4) != 0 && curZ < 0) {
                        stats[rec] = 0;
                        done = false;
                        continue;
                    }

                    // Flag 8 bounces off the ground with half the speed, for example velZ -100
                    // becomes 50.
                    if ((flags & 8) != 0 && curZ < 0) {
                        curZ = 0;
                        velZ = -(velZ >> 1);
                    }

                    // Flag 16 scales velocity by stats[12]/64. With the 48 set in initParticles
                    // that keeps 3/4 per tick.
                    if ((flags & 16) != 0) {
                        short scale = stats[12];
                        velX = velX * scale >> 6;
                        velY = velY * scale >> 6;
                        velZ = velZ * scale >> 6;
                    }

                    if ((flags & 32) != 0)
                        velZ -= stats[11];

                    stats[rec + 2] = (short) newX;
                    stats[rec + 3] = (short) newY;
                    stats[rec + 4] = (short) curZ;
                    stats[rec + 5] = (short) velX;
                    stats[rec + 6] = (short) velY;
                    stats[rec + 7] = (short) velZ;

                    int timerLeft;

                    // A frame timer of 0 keeps the frame fixed. Otherwise the frame advances and
                    // wraps to 0 after the last one.
                    if ((timerLeft = stats[rec + 10]) != 0) {
                        if (--timerLeft == 0) {
                            Animation anim = GameWorld.animations[spriteId];
                            short sequence = stats[rec + 8];
                            int frameNext;
                            if ((frameNext = stats[rec + 9] + 1) == anim.getFrameCount(sequence)) {
                                frameNext = 0;
                            }
                            timerLeft = anim.getFrameDuration(sequence, frameNext);
                            stats[rec + 9] = (short) frameNext;
                        }
                        stats[rec + 10] = (short) timerLeft;
                    }

                    done = true;
                }
            }
            if (done)
                flag = false;
        }
        // Mode 1 removes the actor once the countdown in stats[1] hits zero, even if slots are
        // still alive.
        if (mode == 1) {
            int countdown, stop;
            if ((countdown = stats[1]) != 32760)
                countdown--;
            if (countdown == 0) {
                stats[1] = (short) countdown;
                stop = 1;
            } else if (countdown < 0) {
                stop = 1;
            } else {
                stats[1] = (short) countdown;
                stop = 0;
            }
            if (stop != 0) {
                flag = true;
            }
        } else if (mode == 4) {
            int countdown = stats[1];
            Actor p;
            int stop;
            if ((p = GameWorld.findActorById(stats[2])) != null) {
                posX = p.posX;
                posY = p.posY + 1;

                short limit = stats[13];
                short minX = stats[3];
                short maxX = stats[5];
                short minY = stats[4];
                short maxY = stats[6];

                boolean spawned = false;
                for (int i5 = 14; i5 < limit; i5 += 11) {
                    // At most one empty slot is refilled per tick, and only while the countdown is
                    // positive. Its life can come out at 0 or below, so it dies on its next
                    // update.
                    if (stats[i5] == 0 && !spawned && countdown > 0) {
                        spawned = true;
                        writeSlot(i5, 1, 15 - GameWorld.randomRange(0, 20), GameWorld.randomRange(minX, maxX) << 6,
                                GameWorld.randomRange(minY, maxY) << 6, 0, 0, 0, 0, 8, GameWorld.randomRange(0, 2));
                    }

                    // Every slot gets new random velocities, including empty ones. Sequence 8 is
                    // used when rx and ry share a sign, 9 otherwise.
                    int rx = GameWorld.randomRange(-256, 256);
                    int ry = GameWorld.randomRange(-320, 256);
                    stats[i5 + 5] = (short) rx;
                    stats[i5 + 6] = (short) ry;

                    if (rx * ry >= 0) {
                        stats[i5 + 8] = 8;
                    } else {
                        stats[i5 + 8] = 9;
                    }
                }

                if (countdown != 32760)
                    countdown--;
                if (countdown == 0) {
                    stats[1] = (short) countdown;
                    stop = 1;
                } else if (countdown < 0) {
                    stop = 1;
                } else {
                    stats[1] = (short) countdown;
                    stop = 0;
                }
            } else {
                stop = 1;
            }
            flag = (stop != 0 && flag);
        }

        if (flag)
            GameWorld.removeActor(this);
    }

    public final void initAt(int startX, int y, int param, int timer) {
        posX = startX;

        // Keeps the actor more than 10 below viewTop. For example viewTop 100 and y 105 give 120.
        posY = y - GameWorld.viewTop > 10 ? y : GameWorld.viewTop + 20;
        short[] stats;
        (stats = this.stats)[0] = 0;
        stats[1] = (short) param;
        stats[2] = (short) timer;
        stats[3] = -1;
        stats[6] = 33;
        this.stats[4] = 0;
        this.timer = 0;
    }

    public final void setVelocity(int x, int y, int z) {
        // y goes to stats[5] and z to stats[4], not in argument order.
        this.stats[3] = (short) x;
        this.stats[5] = (short) y;
        this.stats[4] = (short) z;
    }

    private void tickTimer() {
        short[] stats;

        int t;
        // 32760 marks an endless lifetime that is never decremented.
        if ((t = (stats = this.stats)[1]) != 32760)
            t--;
        short mode = stats[0];

        if (t <= 0) {
            if (mode == 1) {
                debugEnabled = false;
            }
            GameWorld.removeActor(this);
            return;
        }

        switch (mode) {
            case 0:
                // After the first expiry the timer is reset to 1, so the actor rises 3 every tick
                // from then on.
                if (--timer <= 0) {
                    posY -= 3;
                    timer = 1;
                }
                break;
        }

        stats[1] = (short) t;
    }

    private void reset() {
        this.state = 0;
        this.stats[0] = 0;
    }

    private void followTarget() {
        Actor p;
        if ((p = GameWorld.selectedActor) != null) {
            // The counter is restarted only on the transition from state 0. Without the flags or a
            // trigger the state drops to 0.
            if ((p.flags & 0x8e000) != 0) {
                if (p.hasTrigger()) {
                    if (this.state == 0) {
                        this.stats[0] = 0;
                        this.state = 1;
                    }
                } else {
                    this.state = 0;
                }
            } else {
                this.state = 0;
            }
            if (this.state != 0) {
                int cx = p.posX;
                int cy = p.posY;
                Actor target = p;
                int[] bounds;
                // With flag 8 or 16 on the target its raw position is used instead of a box
                // centre.
                if ((p.flags & (8 | 16)) != 0) {
                    bounds = null;
                } else {
                    switch (target.type) {
                        case 2:
                            if (target.data[3] == 11 && target.state == 0) {
                                bounds = GameWorld.setBounds(GameWorld.boundsBuffer,
                                        target.posX - 5, target.posY - 5, 10, 10);
                            } else {
                                bounds = target.getScreenBounds();
                            }
                            break;
                        case 12:
                            bounds = GameWorld.setBounds(GameWorld.boundsBuffer,
                                    target.stats[13], target.stats[14], 12, 12);
                            break;
                        case 31:
                            bounds = GameWorld.setBounds(GameWorld.boundsBuffer, target.posX - 5, target.posY - 5,
                                    10, 10);
                            break;
                        case 32:
                            bounds = GameWorld.setBounds(GameWorld.boundsBuffer,
                                    target.posX - 4, target.posY - 4, 8, 8);
                            break;

                        case 33:
                            bounds = GameWorld.setBounds(GameWorld.boundsBuffer,
                                    target.posX - 6, target.posY - 6 - target.animData[0], 12, 12);
                            break;

                        case 35: {
                            int anim = GameWorld.animations[target.spriteId].getFrameId(target.delay, target.frame);
                            int[] origin = GameWorld.animations[target.spriteId].getFramePosition(anim, target.posX,
                                    target.posY);

                            // An engaged target breaks out here with its own box. Otherwise this
                            // case falls through to the box at the frame origin.
                            if (target.data[2] == 2) {
                                if (target.isEngaged()) {
                                    GameWorld.player.faceToward(target.stats[9] + 20, target.stats[10] - 5);
                                    GameWorld.postEvent(249, 67108864);
                                    bounds = GameWorld.setBounds(GameWorld.boundsBuffer,
                                            target.stats[9] - 4, target.stats[10] - 38, 12, 12);
                                    break;
                                }
                                GameWorld.postEvent(345, 128);
                            } else {
                                int offset = GameWorld.animations[target.spriteId].getFrameWidth(anim);

                                if (target.getPriority() == 3) {
                                    // Priority 3 shifts the box left by twice the frame width.
                                    origin[0] -= offset << 1;
                                }
                            }

                            bounds = GameWorld.setBounds(GameWorld.boundsBuffer, origin[0],
                                    origin[1], 12, 12);
                            break;
                        }
                        case 40:
                            bounds = GameWorld.setBounds(GameWorld.boundsBuffer, target.posX, target.posY + 4,
                                    8, 8);
                            break;

                        default:
                            bounds = target.getScreenBounds();
                            break;
                    }
                }
                if (bounds != null) {
                    // The midpoint of the two corners. The shift floors, so negative sums round
                    // down.
                    cx = bounds[2] + bounds[0] >> 1;
                    cy = bounds[3] + bounds[1] >> 1;
                }
                // Integer.MIN_VALUE marks no previous position, so the first tick snaps to the
                // target. Later ticks move halfway, for example 100 toward 120 gives 110.
                if (this.posX == Integer.MIN_VALUE) {
                    this.posX = cx;
                    this.posY = cy;
                } else {
                    this.posX = this.posX + cx >> 1;
                    this.posY = this.posY + cy >> 1;
                }
                // stats[0] counts ticks in every active state except 2.
                if (this.state != 2)
                    this.stats[0]++;
                switch (this.state) {
                    case 4:
                        if (this.stats[0] >= this.stats[1]) {
                            changeState(5);
                        }
                        break;
                    case 5:
                        advanceFrame();
                        if (isFrameReady()) {
                            changeState(6);
                        }
                        break;
                    case 6:
                        advanceFrame();
                        break;
                }
            } else {
                this.posX = Integer.MIN_VALUE;
            }
        } else {
            this.posX = Integer.MIN_VALUE;
        }
    }

    private void changeState(int newState) {
        this.state = newState;
        this.stats[0] = 0;
        switch (this.state) {
            case 5:
                setFrame(0);
                this.flags |= 4096;
                break;
            case 6:
                setFrame(1);
                // -4097 clears only bit 4096, which was set on entering state 5.
                this.flags &= -4097;
                break;
        }
    }

}
