package unnamed;

/**
 * Game object whose type selects which slots of data, stats and animData are used, and how they
 * are loaded, updated and saved.
 */
public final class Actor implements Renderable {
    private static byte[] codeBytesC;
    private static int[] actionCodes = {49, 1, 4, 4, 4, 47, 48, 4, 35, 4};
    private static int[] actionFlags = {0, 0, 1, 1, 1, 0, 0, 0, 0, 0};
    private static int[] animIndex = {23, 4, 4, 23, 4, 4, 4};
    private static byte[] emoteIds = {21, 22};
    private static int[][] rangeTable;
    private static byte[][] animFrames;

    int slot;
    int flags;
    int posX;
    int posY;
    int stateStep;
    int state; // state
    int type;
    private int timer;
    byte[] data;
    short[] stats;
    int[] animData;
    private int[] scratch;
    private short targetIndex = -1;
    private short pendingY = -1;
    Actor target;

    public static int instanceCount;
    int spriteId;  // index into GameWorld.animations
    int delay;
    int frame; // frame number;
    private int accumulator = 0;

    /**
     * True only for the twelve listed types; every other type, including 0, 5, 10 and 33, counts
     * as not movable.
     */
    final boolean isMovable() {
        if (type == 2 || type == 7 || type == 9 || type == 19 || type == 12 || type == 34 || type == 16 || type == 32 || type == 31 || type == 40 || type == 35 || type == 51) {
            return true;
        }
        return false;
    }

    /**
     * The type must already be set. The common header is slot, x and y, followed by the fields for
     * the type. data, stats and animData must already be sized for the type, except animData for
     * types 7 and 52, which is allocated here from the stored count.
     */
    final Actor load(Region in) {
        try {
            this.slot = in.readShort();
            posX = in.readShort();
            posY = in.readShort();
            switch (type) {
                case 0: {
                    byte barrierType = (byte) in.read();
                    // Integer.MIN_VALUE marks the state as not yet set.
                    state = Integer.MIN_VALUE;
                    timer = 0;
                    flags |= 1 << 16;
                    setPosition(posX, posY, barrierType);
                    break;
                }
                case 2: {
                    Region result = in;
                    Actor loader = this;
                    loader.data[0] = (byte) result.read();
                    loader.state = (byte) result.read();
                    loader.data[1] = (byte) result.read();
                    loader.data[2] = (byte) result.read();
                    loader.data[3] = (byte) result.read();
                    loader.animData[10] = result.readInt();
                    loader.data[9] = (byte) result.read();
                    loader.data[10] = (byte) result.read();
                    loader.stats[1] = result.readShort();
                    loader.stats[6] = result.readShort();
                    loader.stats[7] = result.readShort();
                    loader.stats[0] = result.readShort();
                    loader.stats[8] = result.readShort();
                    loader.stats[9] = result.readShort();
                    loader.stats[10] = result.readShort();
                    // A stored -1 means no state, so bit 4 of flags is set and the state becomes
                    // 0.
                    if (loader.state == -1) {
                        loader.flags |= 1 << 4;
                        loader.state = 0;
                    }
                    // stateStep is 0 for kind 10, and for kind 13 unless data[3] is 13, 18 or 16.
                    // It is 2 for kind 12 and 1 otherwise.
                    if (loader.data[1] == 10 || (loader.data[1] == 13 && loader.data[3] != 13 && loader.data[3] != 18 && loader.data[3] != 16)) {
                        loader.stateStep = 0;
                    } else if (loader.data[1] == 12) {
                        loader.stateStep = 2;
                    } else {
                        loader.stateStep = 1;
                    }
                    loader.animData[11] = 80;
                    loader.stats[2] = 64;
                    loader.stats[3] = 800;
                    loader.stats[4] = 30;
                    loader.stats[5] = 25;
                    // data[5] is derived from the kind stored in data[1]
                    switch (loader.data[1]) {
                        case 0:
                            loader.data[5] = 5;
                            break;
                        case 1:
                            loader.data[5] = 2;
                            break;
                        case 2:
                            loader.data[5] = 4;
                            break;
                        case 3:
                            loader.data[5] = 3;
                            break;
                        case 4:
                            loader.data[5] = 8;
                            break;
                        case 5:
                            loader.data[5] = 1;
                            break;
                        case 6:
                        case 8:
                        case 9:
                            loader.data[5] = 0;
                            loader.data[4] = 0;
                            loader.flags |= 1 << 10;
                            break;
                        case 7:
                            loader.data[5] = 12;
                            break;
                        case 10:
                            loader.data[5] = 0;
                            break;
                        case 11:
                            loader.data[5] = 9;
                            break;
                        case 12:
                            loader.flags |= 1 << 10;
                            loader.data[5] = 0;
                            break;
                        case 13:
                            loader.data[5] = 10;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 7: {
                    Region fromIndex = in;
                    Actor that = this;
                    this.stats[0] = (short) fromIndex.read();
                    that.stats[1] = fromIndex.readShort();
                    that.stats[2] = fromIndex.readShort();
                    that.state = fromIndex.read();

                    if (that.state == 1) that.flags |= 8;
                    that.stats[3] = (short) fromIndex.read();
                    that.stats[4] = fromIndex.readShort();
                    that.stats[5] = (short) fromIndex.read();
                    that.stats[6] = fromIndex.readShort();

                    // A stats[6] of -1 makes stats[5] equal to the count in stats[0].
                    if (that.stats[6] == -1) {
                        that.stats[5] = that.stats[0];
                    }

                    // The count is an unsigned byte, so animData holds 0 to 255 entries; a count
                    // of 0 leaves it empty.
                    that.animData = new int[that.stats[0]];
                    int i = 0;
                    while (i < that.stats[0]) {
                        that.animData[i] = fromIndex.readShort();
                        i++;
                    }
                    break;
                }
                case 9: {
                    Region result = in;
                    Actor loader = this;
                    int priority = result.read();
                    this.setPriority(priority);
                    loader.data[2] = (byte) result.read();
                    loader.data[3] = (byte) result.read();
                    loader.stats[6] = result.readShort();
                    loader.stats[5] = (short) (result.read() & 255);
                    loader.stats[2] = result.readShort();
                    loader.data[4] = (byte) result.read();
                    loader.data[5] = (byte) result.read();
                    loader.stats[15] = result.readShort();
                    // data[3] indexes actionCodes, so it must lie between 0 and 9.
                    loader.spriteId = actionCodes[loader.data[3]];

                    loader.stats[9] = loader.stats[6];
                    loader.flags |= 1 << 17;
                    loader.stats[16] = loader.stats[6];

                    // Only bit 0x40 of the unsigned byte in stats[5] is tested here.
                    if ((loader.stats[5] & 0x40) != 0) loader.data[6] = 4;

                    loader.stats[10] = (short) loader.posX;
                    loader.stats[11] = (short) loader.posY;

                    // A positive stats[2] names another actor whose position becomes the home
                    // point. If that actor is not found, stats[0] and stats[1] keep their previous
                    // values.
                    if (loader.stats[2] > 0) {
                        Actor ref = GameWorld.findActor(loader.stats[2]);
                        if (ref != null) {
                            loader.stats[0] = (short) ref.posX;
                            loader.stats[1] = (short) ref.posY;
                        }
                    } else {
                        loader.stats[0] = (short) loader.posX;
                        loader.stats[1] = (short) loader.posY;
                    }

                    loader.stats[19] = 0;

                    if (loader.data[5] >= 10) {
                        int chance = loader.data[5];
                        int[] slots = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
                        int k = slots.length - 1;
                        // Shuffles slots from the top down, swapping position k with one chosen
                        // from 0 to k-1; the loop stops before k reaches 1.
                        while (k > 1) {
                            int idx = Math.abs(GameWorld.rng.nextInt()) % k;
                            int temp = slots[k];
                            slots[k] = slots[idx];
                            slots[idx] = temp;
                            --k;
                        }
                        // Each value in slots below step sets one bit, and slots is a permutation
                        // of 0 to 9, so exactly step bits are set. For example, a data[5] of 35
                        // gives step 3 and three bits in stats[19]; 100 or more sets all ten, and
                        // under 10 leaves the mask at 0.
                        int step = chance / 10;
                        int j = 0;
                        while (j < 10) {
                            if (slots[j] < step) {
                                loader.stats[19] |= 1 << j;
                            }
                            ++j;
                        }
                    }

                    if (loader.data[2] == 8) loader.stateStep = 2;
                    loader.setMode2(1);
                    break;
                }
                case 53:
                    this.data[0] = (byte) in.read();
                    break;
                case 52: {
                    Region result = in;
                    Actor loader = this;
                    loader.stats[0] = (short) result.read();
                    loader.stats[1] = result.readShort();
                    loader.stats[2] = result.readShort();
                    loader.animData = new int[loader.stats[0]];
                    int i = 0;
                    while (i < loader.stats[0]) {
                        loader.animData[i] = result.readShort();
                        ++i;
                    }
                    break;
                }
                case 12: {
                    Region result = in;
                    Actor loader = this;
                    int priority = result.read();
                    loader.setPriority(priority);
                    loader.data[8] = (byte) result.read();
                    loader.data[12] = (byte) result.read();
                    // data[12] indexes animIndex, so it must lie between 0 and 6.
                    loader.spriteId = animIndex[loader.data[12]];
                    loader.data[9] = (byte) result.read();
                    loader.state = result.read() & 255;
                    if (loader.state == 0) {
                        loader.flags |= 1 << 4;
                    }
                    loader.data[19] = (byte) result.read();
                    // Clamped from above only; negative bytes are kept.
                    if (loader.data[19] > 10) {
                        loader.data[19] = 10;
                    }
                    loader.data[10] = (byte) result.read();
                    loader.data[11] = (byte) result.read();
                    // data[18] and data[20] are data[11] halved and quartered with the sign kept;
                    // for example, 12 gives 6 and 3.
                    loader.data[18] = (byte) (loader.data[11] >> 1);
                    loader.data[20] = (byte) (loader.data[11] >> 2);
                    loader.stats[2] = result.readShort();
                    loader.stats[5] = loader.stats[2];
                    loader.stats[3] = loader.stats[2];
                    loader.data[24] = (byte) result.read();
                    loader.data[23] = (byte) result.read();
                    loader.stats[4] = result.readShort();
                    loader.stats[6] = result.readShort();
                    loader.data[26] = (byte) result.read();
                    loader.animData[0] = result.readInt();
                    loader.stats[15] = result.readShort();
                    // The byte cast turns stored values 128 to 255 negative in stats[16].
                    loader.stats[16] = (byte) result.read();
                    loader.stats[0] = (short) loader.posX;
                    loader.stats[1] = (short) loader.posY;
                    if (loader.data[8] == 3) {
                        loader.data[4] = 30;
                    }
                    loader.timer = 0;
                    break;
                }
                case 34: {
                    Region result = in;
                    Actor loader = this;
                    // The index must be 0 or 1, the only entries in emoteIds.
                    byte index = loader.data[0] = (byte) result.read();
                    loader.spriteId = emoteIds[index];
                    loader.state = loader.data[2] = (byte) result.read();
                    // state keeps the first byte, while data[2] ends up holding the second one.
                    loader.data[2] = (byte) result.read();
                    loader.data[3] = -1;
                    loader.stats[2] = -1;
                    loader.target = null;
                    break;
                }
                case 10: {
                    Region result = in;
                    Actor loader = this;
                    loader.data[0] = (byte) result.read();
                    loader.stats[0] = result.readShort();
                    loader.stats[1] = result.readShort();
                    loader.stats[2] = result.readShort();
                    break;
                }
                case 35: {
                    Region result = in;
                    Actor loader = this;
                    int priority = result.read();
                    loader.setPriority(priority);
                    loader.state = result.read() & 255;
                    loader.stats[2] = result.readShort();
                    loader.stats[23] = result.readShort();
                    loader.stats[24] = result.readShort();
                    loader.spriteId = 24;
                    loader.timer = 0;
                    break;
                }
                case 40: {
                    Region result = in;
                    Actor loader = this;
                    loader.data[0] = (byte) result.read();
                    loader.data[1] = (byte) result.read();
                    loader.data[4] = (byte) result.read();
                    loader.data[2] = (byte) result.read();
                    loader.data[3] = (byte) result.read();
                    loader.stats[0] = result.readShort();
                    loader.stats[2] = result.readShort();
                    loader.timer = 0;
                    if (loader.data[1] == 0) {
                        loader.state = 1;
                    } else {
                        loader.state = 5;
                    }
                    loader.spriteId = 46;
                    break;
                }
                case 5: {
                    this.spriteId = in.read();
                    this.delay = in.read();
                    this.flags |= in.read();
                    this.stateStep = in.read();
                    break;
                }
                case 32: {
                    Region result = in;
                    Actor loader = this;
                    int priority = result.read();
                    loader.setPriority(priority);
                    loader.state = 2;
                    loader.spriteId = 19;
                    loader.stats[0] = (short) loader.posX;
                    loader.stats[1] = (short) loader.posY;
                    loader.timer = 0;
                    break;
                }
                case 31: {
                    Region result = in;
                    Actor loader = this;
                    int priority = result.read();
                    loader.setPriority(priority);
                    loader.state = 2;
                    loader.spriteId = 18;
                    loader.stats[0] = (short) loader.posX;
                    loader.stats[1] = (short) loader.posY;
                    loader.data[0] = (byte) result.read();
                    int flag = result.read();
                    loader.flags |= flag;
                    loader.timer = 0;
                    break;
                }
                case 3:
                case 15:
                case 16: {
                    this.spriteId = in.read();
                    this.delay = in.read();
                    this.flags |= in.read();
                    this.stateStep = in.read();
                    // Type 15 carries one extra byte after the four it shares with types 3 and 16.
                    if (type == 15) {
                        this.data[0] = (byte) in.read();
                    }
                    break;
                }
                case 19: {
                    Region result = in;
                    Actor loader = this;
                    loader.data[0] = (byte) result.read();
                    // The byte lands in bits 22 to 29 of flags; for example, 3 sets bits 22 and
                    // 23. Flags is only ORed, so bits already set stay set.
                    int val = result.read() << 22;
                    loader.flags |= val;
                    loader.stats[0] = result.readShort();
                    loader.spawn((short) loader.data[0], loader.posX, loader.posY, loader.posX, loader.posY, -1);
                    loader.data[2] = 1;
                    break;
                }
                case 37: {
                    Region result = in;
                    Actor loader = this;
                    // If the short cannot be read, stats[15] keeps its old value and the defaults
                    // below still apply.
                    try {
                        loader.stats[15] = result.readShort();
                    } catch (Exception ignored) {
                    }
                    loader.flags |= 1 << 4;
                    loader.animData[0] = 0;
                    loader.animData[1] = -1;
                    loader.animData[2] = 0;
                    loader.animData[3] = 0;
                    loader.animData[4] = 0;
                    break;
                }
                case 51: {
                    Region result = in;
                    Actor loader = this;
                    // The byte is read only to advance the stream; the state is then forced to 0.
                    loader.state = (byte) result.read();
                    loader.state = 0;
                    loader.data[0] = (byte) result.read();
                    loader.stats[0] = -1;
                    loader.stats[1] = -1;
                    loader.stats[2] = result.readShort();
                    loader.stats[5] = result.readShort();
                    loader.timer = 0;
                    loader.spriteId = 55;
                    break;
                }
            }
        } catch (Exception e) {
            // Any failed read is reported and swallowed. Fields read before the failure stay set,
            // and this is still returned.
            System.out.println("Entity.Load:" + e);
            e.printStackTrace();
        }
        return this;
    }


    /**
     * For most types the stored state is moved aside and state is set to Integer.MIN_VALUE before
     * the type's setter runs, so the setter starts from the sentinel rather than the value it is
     * about to apply.
     */
    final void update2() {
        switch (type) {
            case 2: {
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setState3(state);
                // Checked after setState3, which may have changed state from the stored value.
                if (data[1] == 7 && this.state == 6) {
                    int amount = 4 + GameWorld.randomInt(4);
                    int i = 0;
                    while (i < amount) {
                        Actor succ;
                        (succ = new Actor(33)).initPosition(posX, posY, i, amount, false);
                        succ.target = this;
                        succ.update2();
                        GameWorld.add(succ);
                        ++i;
                    }
                }
                break;
            }
            case 9: {
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setMode2(state);
                break;
            }
            case 12: {
                setFrame(4 + getPriority());
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setState2(state);
                break;
            }
            case 35: {
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setState5(state);
                break;
            }
            case 51: {
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setPhase(state);
                break;
            }
            case 33: {
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setMode3(state);
                break;
            }
            case 32: {
                setFrame(0 + getPriority());
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                changeState(state);
                break;
            }
            case 37: {
                setStage(0);
                break;
            }
            case 31: {
                setFrame(0 + getPriority());
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setState4(state);
                break;
            }
            case 36: {
                setFrame(delay);
                break;
            }
            case 34: {
                setFrame(0);
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setState7(state);
                break;
            }
            case 40: {
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                enterState(state);
                break;
            }
            case 19:
            case 5: {
                setFrame(delay);
                break;
            }
            case 38: {
                setFrame(delay);
                break;
            }
            case 0: {
                setAction2(0);
                break;
            }
        }
    }


    /**
     * Reads must follow exactly the order and widths that saveState writes for the same type; any
     * mismatch shifts every later field.
     */
    final Actor loadState(Entity entity) {
        byte state;
        // A first byte of -1 marks a removed actor. It is dropped from GameWorld and null is
        // returned, so callers must check for null before using the result.
        if ((state = entity.readByte()) == -1) {
            GameWorld.remove(this);
            return null;
        }
        this.slot = entity.readShort();
        flags = entity.readInt();
        if (type == 2) {
            posX = entity.readShort();
            posY = entity.readShort();
            this.state = state;
            for (int i = 0; i < 5; i++) data[i] = entity.readByte();
            for (int i = 0; i < 2; i++) stats[i] = entity.readShort();
            updateFacing(this.state);
        } else if (type == 34) {
            // nothing more is stored for this type
        } else if (type == 32) {
            posX = entity.readShort();
            posY = entity.readShort();
            for (int i = 0; i <= 0; i++) data[i] = entity.readByte();
            for (int i = 0; i < 2; i++) this.stats[i] = entity.readShort();
        } else if (type == 31) {
            posX = entity.readShort();
            posY = entity.readShort();
            for (int i = 0; i <= 0; i++) data[i] = entity.readByte();
            for (int i = 0; i < 2; i++) this.stats[i] = entity.readShort();
        } else if (type == 19) {
            posX = entity.readShort();
            posY = entity.readShort();
            spriteId = entity.readShort();
            // The stored delay is applied through setFrame, which also resets frame and the
            // accumulator.
            this.setFrame(entity.readShort());
            this.state = state;
            for (int i = 0; i < 4; i++) {
                data[i] = entity.readByte();
            }
        } else if (type == 9) {
            this.state = state;
            posX = entity.readShort();
            posY = entity.readShort();
            spriteId = entity.readShort();
            for (int i = 0; i < 11; i++) data[i] = entity.readByte();
            for (int i = 0; i < 21; i++) this.stats[i] = entity.readShort();
            // stats[6] is restored from stats[9], overriding the value just read.
            this.stats[6] = this.stats[9];
            // States 12 and 5 are not restored as they are; both resume as state 1, and 12 also
            // sets stats[14] to -1.
            if (this.state == 12) {
                this.state = 1;
                this.stats[14] = -1;
            }
            if (this.state == 5) {
                this.state = 1;
            }
        } else if (type == 12) {
            posX = entity.readShort();
            posY = entity.readShort();
            spriteId = entity.readShort();
            for (int j = 0; j < 8; j++) {
                this.data[j] = entity.readByte();
            }
            for (int j = 0; j < 5; j++) {
                this.stats[j] = entity.readShort();
            }
            if (data[7] == 1) {
                this.data[8] = 2;
                this.data[12] = 2;
                this.spriteId = animIndex[data[12]];
                this.initStats();
                // While stats[2] is still positive, any state other than 12 or 16 is replaced by
                // 1.
                if (state != 12 && state != 16 && stats[2] > 0) {
                    state = 1;
                }
                // Set to the sentinel so that setState2 below starts from it rather than from an
                // earlier state.
                this.state = Integer.MIN_VALUE;
            }
            // In restore mode a positive stats[2] is refilled from stats[5].
            if (GameWorld.restoreMode) {
                if (this.stats[2] > 0) {
                    this.stats[2] = this.stats[5];
                }
            }
            setState2(state);
        } else if (type == 51) {
            posX = entity.readShort();
            posY = entity.readShort();
            this.state = state;
            this.stats[4] = entity.readShort();
            // A stats[4] of 2 resets the actor through reset3 once the fields are read.
            if (stats[4] == 2) this.reset3();
        } else {
            this.state = state;
        }
        return this;
    }


    /**
     * Writes a header of state byte, slot and flags, then the fields for the type; types not
     * listed here store only the header.
     */
    final Actor saveState(Entity entity) {
        // State is stored as one signed byte, so only -128 to 127 survive a round trip, and a
        // stored -1 is read back by loadState as a removal marker.
        entity.writeByte((byte) state);
        entity.writeShort((short) this.slot);
        entity.writeInt(flags);
        if (type == 2) {
            entity.writeShort((short) posX);
            entity.writeShort((short) posY);
            for (int i = 0; i < 5; i++) entity.writeByte(data[i]);
            for (int i = 0; i < 2; i++) entity.writeShort(stats[i]);
        } else if (type == 32) {
            entity.writeShort((short) posX);
            entity.writeShort((short) posY);
            entity.writeByte(data[0]);
            for (int i = 0; i < 2; i++) entity.writeShort(stats[i]);
        } else if (type == 31) {
            entity.writeShort((short) posX);
            entity.writeShort((short) posY);
            entity.writeByte(data[0]);
            for (int i = 0; i < 2; i++) entity.writeShort(stats[i]);
        } else if (type == 19) {
            entity.writeShort((short) posX);
            entity.writeShort((short) posY);
            entity.writeShort((short) spriteId);
            entity.writeShort((short) delay);
            for (int i = 0; i < 4; i++) entity.writeByte(data[i]);
        } else if (type == 9) {
            entity.writeShort((short) posX);
            entity.writeShort((short) posY);
            entity.writeShort((short) spriteId);
            for (int i = 0; i < 11; i++) entity.writeByte(data[i]);
            for (int i = 0; i < 21; i++) entity.writeShort(stats[i]);
        } else if (type == 12) {
            entity.writeShort((short) posX);
            entity.writeShort((short) posY);
            entity.writeShort((short) spriteId);
            for (int i = 0; i < 8; i++) entity.writeByte(data[i]);
            for (int i = 0; i < 5; i++) entity.writeShort(stats[i]);
        } else if (type == 51) {
            entity.writeShort((short) posX);
            entity.writeShort((short) posY);
            entity.writeShort(stats[4]);
        }
        return this;
    }


    /**
     * spriteId must be a valid index into GameWorld.animations before this is called.
     */
    public final void setFrame(int cooldown) {
        delay = cooldown;
        frame = 0;
        Animation anim = GameWorld.animations[spriteId];
        // When the animation has bit 12 set, the accumulator starts from its duration for the new
        // delay at frame 0; otherwise it starts at 1.
        accumulator = (anim.flags & (1 << 12)) != 0 ? anim.duration(delay, frame) : 1;
        // Bit 9 of flags is cleared whenever a new frame sequence starts.
        flags &= ~(1 << 9);
    }

}
