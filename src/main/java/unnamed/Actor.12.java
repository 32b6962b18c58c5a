package unnamed;

public final class Actor implements Renderable {

    int type;
    int slot;
    int flags;
    int posX;
    int posY;
    int stateStep;
    int state;

    /** 通用计时器 */
    private int timer;
    byte[] data;
    short[] stats;
    private int[] scratch;
    private short targetIndex = -1;
    private short pendingY = -1;
    private int cachedMode = 0;

    /** 当前目标 */
    Actor target;
    short facing;
    int delay;

    private static int[] actionCodes = {49, 1, 4, 4, 4, 47, 48, 4, 35, 4};
    public static final int[] offsets;
    public static final int[] dirY;
    private static int[][] rangeTable;
    private static byte[] maskData;
    private static byte[] dropTable;
    private static byte[] dropTableB;
    private static byte[] dropTableC;
    private static byte[][] animFrames;
    private static byte[][] spriteData;
    private static byte[][] attackTable;
    private static short[][] colorTable;
    public static int[][] delays;
    private static int[] quadrantTable;

    public final Asset getIcon() {
        Asset asset;
        switch (data[12]) {
            case 0:
                asset = AssetLoader.load(252, null);
                break;
            case 1:
                asset = AssetLoader.load(257, null);
                break;
            case 2:
                asset = AssetLoader.load(264, null);
                break;
            case 3:
                asset = AssetLoader.load(262, null);
                break;
            case 4:
                asset = AssetLoader.load(253, null);
                break;
            case 5:
                asset = AssetLoader.load(259, null);
                break;
            case 6:
                asset = AssetLoader.load(263, null);
                break;
            // Unknown icon codes fall back to the same asset as code 1.
            default:
                asset = AssetLoader.load(257, null);
                break;
        }
        return asset;
    }

    /**
     * Types 8, 5 and 6 in data[2] have no idle animation.
     */
    private void updateIdle() {
        if (data[2] != 8 && data[2] != 5 && data[2] != 6) {
            if (timer == 24) {
                // A roll above 80 plays the idle animation and leaves the timer running. Otherwise
                // the timer restarts and the roll repeats.
                if (Game.random(100) > 80) {
                    setAnimation(32 + directionIndex());
                    return;
                }
                timer = 0;
                return;
            }
            // Past 24, waits for isReady before returning to the base animation.
            if (timer > 24 && isReady()) {
                setAnimation(4 + directionIndex());
                timer = 0;
            }
            return;
        }
    }

    /**
     * Zero clears every behavior bit. Other values are ORed into stats[5].
     */
    public final void setBehavior(int bits) {
        if (bits == 0) {
            stats[5] = (short) bits;
        } else {
            stats[5] = (short) (bits | stats[5]);
        }
        // Bits 32 and 2 return early, so they skip the trail reset for 0x10 below.
        if (bits == 32) {
            data[0] = 0;
            return;
        }
        if (bits == 2) {
            timer = 0;
            setState(2);
            return;
        }
        // Resets the trail head and tail and data[7] whenever 0x10 is set after the update.
        if ((stats[5] & 0x10) != 0) {
            stats[12] = -1;
            stats[13] = -1;
            data[7] = 0;
        }
    }

    /**
     * Always resets the sub-state in data[0], even when the bits were not set.
     */
    public final void clearBehavior(int bits) {
        stats[5] = (short) (~bits & stats[5]);
        data[0] = 0;
    }

    /**
     * The target coordinates keep their old values if the node index has no actor.
     */
    public final void setPathNode(int index) {
        stats[2] = (short) index;
        Actor node;
        if ((node = Game.getActor(stats[2])) != null) {
            stats[0] = (short) node.posX;
            stats[1] = (short) node.posY;
        }
    }

    /** 释放 stats[12] 起的标记链 */
    public final void clearTrail() {
        // Follows the stats[2] links from the head, removing each marker, then resets the head,
        // tail and last seen spot.
        short index = stats[12];
        while (index != -1) {
            Actor marker;
            if ((marker = Game.getActor(index)) != null) {
                index = marker.stats[2];
                Game.removeActor(marker);
            }
        }
        stats[12] = -1;
        stats[13] = -1;
        stats[7] = -1;
        stats[8] = -1;
        data[7] = 0;
    }

    /** 生成路径标记并返回其索引 */
    private static int placeMarker(Actor from, int x, int y) {
        // Spawns a type 10 marker facing away from `from`. Its 0x10 flag mirrors whether mode is
        // 3.
        int index;
        Actor marker;
        (marker = Game.getActor(index = Game.spawnActor(10))).data[0] = (byte) directionOf(x - from.posX, y - from.posY);
        marker.posX = x;
        marker.posY = y;
        if (Game.mode == 3) {
            marker.flags |= 0x10;
        } else {
            marker.flags &= ~0x10;
        }
        return index;
    }

    /** 返回 -1 表示本帧已处理 */
    private int updateBehavior() {
        // Distances below are squared: 10000 is 100 units and 6400 is 80 units.
        int dx = Game.player.posX - posX;
        int dy = Game.player.posY - posY;
        int distSq = dx * dx + dy * dy;
        if (data[0] == 0) {
            if ((stats[5] & 0x10) != 0) {
                if (stats[12] != -1) {
                    Actor marker = Game.getActor(stats[12]);
                    if (canSee(marker)) {
                        stats[0] = (short) marker.posX;
                        stats[1] = (short) marker.posY;
                        data[0] = 1;
                        setState(2);
                        return -1;
                    }
                    clearTrail();
                }
                if (canSee(Game.player) && Game.mode != 3) {
                    setState(1);
                    engage(Game.player);
                    data[0] = 1;
                    return -1;
                }
            } else if ((stats[5] & 0x20) != 0 && distSq <= 10000 && Game.mode != 3 && (stats[2] > 0 || stats[0] != posX || stats[1] != posY)) {
                setState(2);
                data[0] = 2;
                return -1;
            }
            if ((stats[5] & 4) != 0 && findTarget()) {
                engage(this.target);
                timer = 0;
                stats[10] = (short) posX;
                stats[11] = (short) posY;
                data[0] = 3;
                return -1;
            }
            if ((stats[5] & 0x41) != 0 && distSq <= 6400 && shouldRespond()) {
                engage(Game.player);
                return -1;
            }
            if ((stats[5] & 2) != 0 && state != 2 && timer == 0) {
                setState(2);
                return -1;
            }
            if (state == 1) {
                updateIdle();
                return -1;
            }
            return 0;
        }
        // Sub-state 1 follows the player. Out of sight, it walks a marker chain: head in
        // stats[12], tail in stats[13], last seen spot in stats[7]/[8].
        if (data[0] == 1) {
            if ((stats[5] & 0x10) != 0) {
                if (!canSee(Game.player) || Game.mode == 3) {
                    if (stats[12] != -1 && stats[13] != -1) {
                        Actor last = Game.getActor(stats[13]);
                        if (Game.mode == 3 && last != null) {
                            last.flags |= 0x10;
                        }
                        if (last != null && (last.flags & 0x10) == 0) {
                            if (!last.canSee(Game.player)) {
                                // Drops a new marker at the last position where the player was
                                // seen and links it after the tail (stats[13]).
                                if (last.posX != stats[7] && last.posY != stats[8]) {
                                    short next = (short) placeMarker(last, stats[7], stats[8]);
                                    last.stats[2] = next;
                                    stats[13] = next;
                                }
                            } else {
                                int offX = last.posX - Game.player.posX;
                                int offY = last.posY - Game.player.posY;
                                // Compares squared distances against the dropTableC range, so no
                                // square root is needed.
                                if (offX * offX + offY * offY > dropTableC[data[2]] * dropTableC[data[2]]) {
                                    int angle = Game.angle((long) offY, (long) offX);
                                    // Cos and sin are scaled so 65536 means 1.0. With dropTableB
                                    // 40 and angle 0 the marker sits 40 units from the player on
                                    // the x axis.
                                    short next = (short) placeMarker(last, (short) (Game.player.posX + dropTableB[data[2]] * Game.cos(angle) / 65536),
                                            (short) (Game.player.posY + dropTableB[data[2]] * Game.sin(angle) / 65536));
                                    last.stats[2] = next;
                                    stats[13] = next;
                                }
                                stats[7] = (short) Game.player.posX;
                                stats[8] = (short) Game.player.posY;
                            }
                        } else if (last == null) {
                            clearTrail();
                            return -1;
                        }
                    } else {
                        // A last seen spot of -1 means there is nothing to follow yet.
                        if (stats[7] == -1 || stats[8] == -1) {
                            return -1;
                        }
                        if (Game.mode == 3) {
                            int offX = posX - stats[7];
                            int offY = posY - stats[8];
                            // Halves the dropTableB distance for the marker placed while mode is
                            // 3.
                            int radius = dropTableB[data[2]] >> 1;
                            if (offX * offX + offY * offY > radius * radius) {
                                int angle = Game.angle((long) offY, (long) offX);
                                short x = (short) (Game.player.posX + radius * Game.cos(angle) / 65536);
                                short y = (short) (Game.player.posY + radius * Game.sin(angle) / 65536);
                                short first = (short) placeMarker(this, x, y);
                                stats[0] = x;
                                stats[1] = y;
                                stats[12] = first;
                                stats[13] = first;
                                stats[7] = -1;
                                stats[8] = -1;
                            }
                        } else {
                            short first = (short) placeMarker(this, stats[7], stats[8]);
                            stats[0] = stats[7];
                            stats[1] = stats[8];
                            stats[12] = first;
                            stats[13] = first;
                        }
                    }
                    if (state != 2) {
                        setState(2);
                    }
                    return 0;
                }
                // Once the player is visible again, the trail is discarded and the last seen spot
                // is refreshed.
                if (stats[12] != -1) {
                    clearTrail();
                }
                stats[7] = (short) Game.player.posX;
                stats[8] = (short) Game.player.posY;
                if (distSq > dropTableC[data[2]] * dropTableC[data[2]]) {
                    pickApproachPoint();
                    if (state != 2) {
                        setState(2);
                    }
                    return 0;
                }
                if (state == 2) {
                    return 0;
                }
            }
            if ((stats[5] & 4) != 0 && findTarget()) {
                engage(this.target);
                timer = 0;
                stats[10] = (short) posX;
                stats[11] = (short) posY;
                data[0] = 3;
                return -1;
            }
        } else if (data[0] == 2) {
            if ((stats[5] & 0x20) != 0 && distSq < 10000 && Game.mode != 3 && (stats[2] > 0 || stats[0] != posX || stats[1] != posY)
                    && state != 2) {
                setState(2);
            }
            if ((stats[5] & 4) != 0 && findTarget()) {
                engage(this.target);
                timer = 0;
                stats[10] = (short) posX;
                stats[11] = (short) posY;
                data[0] = 3;
                return -1;
            }
        } else if (data[0] == 3) {
            // In sub-state 3, a visible player beyond the dropTableC range pulls the actor back to
            // sub-state 1.
            if ((stats[5] & 0x10) != 0 && distSq > dropTableC[data[2]] * dropTableC[data[2]] && Game.mode != 3 && canSee(Game.player)) {
                data[0] = 1;
                this.target = null;
                stats[7] = (short) Game.player.posX;
                stats[8] = (short) Game.player.posY;
                pickApproachPoint();
                if (state != 2) {
                    setState(2);
                }
                return 0;
            }
            if ((stats[5] & 0x20) != 0 && distSq < 10000 && Game.mode != 3) {
                stats[0] = -1;
                stats[1] = -1;
                data[0] = 2;
                this.target = null;
                if (state != 2) {
                    setState(2);
                }
                return 0;
            }
            if (state == 1) {
                if (this.target != null) {
                    Actor current;
                    // The int & keeps both operands evaluated. A target flagged 0x400 is never
                    // valid.
                    int free = ((current = this.target).flags & 0x400) == 0 ? 1 : 0;
                    int valid;
                    if (current.type == 12) {
                        valid = free & (current.state != 0 && current.state != 16 && current.state != 3 && current.state != 12 && current.state != 13 ? 1 : 0);
                    } else {
                        valid = free & (current.type == 33 && current.isVulnerable() || current.type == 31 || current.type == 32 || current.type == 35 ? 1 : 0);
                    }
                    if (valid != 0 && hasLineTo(this.target)) {
                        Actor self = this;
                        // While data[8] is above 0 no attack starts, but the frame still counts as
                        // handled.
                        if (data[8] <= 0) {
                            self.face(self.target);
                            self.setState(6);
                        }
                        return -1;
                    }
                }
                this.target = null;
                if (findTarget()) {
                    engage(this.target);
                    timer = 0;
                    data[8] = 0;
                } else {
                    data[0] = 0;
                }
                return -1;
            }
        }
        return 0;
    }

    private boolean canSee(Actor other) {
        int otherX = other.posX;
        int otherY = other.posY;
        int x = otherX;
        Actor self = this;
        // The non-short-circuit & always runs both checks.
        return !Game.isWallBetween(this.posX, self.posY, x, otherY, 3) & !Game.isObstacleBetween(self.posX, self.posY, x, otherY, 6);
    }

    /** 在玩家周围按距离取一个靠近点 */
    private void pickApproachPoint() {
        // Takes a point dropTableB[data[2]] units from the player, on the side facing this actor.
        int offX = posX - Game.player.posX;
        int angle = Game.angle((long) (posY - Game.player.posY), (long) offX);
        int x = Game.player.posX + dropTableB[data[2]] * Game.cos(angle) / 65536;
        int y = Game.player.posY + dropTableB[data[2]] * Game.sin(angle) / 65536;
        stats[0] = (short) x;
        stats[1] = (short) y;
    }

    private void face(Actor other) {
        setDirection(directionOf(other.posX - posX, other.posY - posY));
    }

    /**
     * Types 8, 5 and 6 neither turn nor change animation.
     */
    public final void engage(Actor other) {
        if (data[2] != 8 && data[2] != 5 && data[2] != 6) {
            face(other);
            setAnimation(4 + directionIndex());
        }
    }

    /**
     * An existing target is kept without being rechecked.
     */
    private boolean findTarget() {
        if (target != null) {
            return true;
        }
        Actor best = null;
        int bestDist = -1;
        for (int index = Game.enemyStart; index < Game.actorCount; index++) {
            Actor candidate;
            // A candidate needs one of the 0xe000 flags and neither 0x10 nor 0x400. With 0x4000 it
            // must have no target, or a target carrying a 0x30000 flag.
            if ((candidate = Game.actors[index]) != null && (candidate.flags & 0xe000) != 0
                    && ((candidate.flags & 0x4000) == 0 || candidate.target == null || (candidate.target.flags & 0x30000) != 0) && (candidate.flags & 0x10) == 0
                    && (candidate.flags & 0x400) == 0 && isVisible(candidate.posX, candidate.posY)) {
                int offX = candidate.posX - posX;
                int offY = candidate.posY - posY;
                int dist = offX * offX + offY * offY;
                // 102400 is 320 units squared. Strict < keeps the first of equally distant
                // candidates, and the line check runs only for closer ones.
                if ((best == null || dist < bestDist) && dist < 102400 && hasLineTo(candidate)) {
                    best = candidate;
                    bestDist = dist;
                }
            }
        }
        target = best;
        if (target != null) {
            return true;
        }
        return false;
    }

    private boolean hasLineTo(Actor other) {
        if (!Game.isBlockedBetween(posX, posY, other.posX, other.posY, 1)) {
            return true;
        }
        return false;
    }

    private void rememberState() {
        stats[4] = (short) state;
    }

    /**
     * stats[3] counts frames at the current node. node.stats[0] is the dwell length, and a
     * positive value also copies the node's position and facing.
     */
    private void followPath(boolean active) {
        Actor node;
        if (stats[2] > 0 && (node = Game.getActor(stats[2])) != null) {
            if (node.stats[0] > 0) {
                stats[0] = (short) node.posX;
                stats[1] = (short) node.posY;
                setDirection(node.data[0]);
            }
            // The node's event, if non-negative, runs only on the first frame at the node and only
            // while active.
            if (stats[3] == 0 && node.stats[1] >= 0 && active) {
                Game.runEvent(node.stats[1], 0, slot);
            }
            stats[3]++;
            // Becomes inactive or outstays the dwell to advance. stats[3] restarts only when the
            // next node exists.
            if (stats[3] > node.stats[0] || !active) {
                stats[2] = node.stats[2];
                Actor next;
                if (stats[2] > 0 && (next = Game.getActor(stats[2])) != null) {
                    stats[0] = (short) next.posX;
                    stats[1] = (short) next.posY;
                    stats[3] = 0;
                }
            }
        }
    }

    private boolean hasAbility() {
        short behavior = stats[5];
        boolean result = false;
        if ((behavior & 1) != 0) {
            int value;
            // Integer.MIN_VALUE marks an unset variable, which falls back to stats[15]. Any
            // non-negative value enables the ability.
            if ((value = Game.getVariable(0, this.slot)) == Integer.MIN_VALUE) {
                value = stats[15];
            }
            if (value >= 0) {
                result = true;
            }
        }
        if ((behavior & 0x40) != 0) {
            int entry = Integer.MIN_VALUE;
            // A queue entry is read only when counters[2] is not positive and entries remain.
            // MIN_VALUE counts as no entry.
            if ((behavior & 0x40) != 0 && Game.counters[2] <= 0 && Game.queueIndex < Game.queueSize) {
                entry = Game.queueEntry(Game.queueIndex);
            }
            if (entry != Integer.MIN_VALUE) {
                result = true;
            }
        }
        return result;
    }

    private void faceWaypoint() {
        int offX = stats[0] - posX;
        // The +23 rounds to the nearest 45-degree sector. Angle 350 gives (373%360)/45=0 and frame
        // 8. Angle 67 gives 90/45=2 and frame 10. Results are frames 8 to 15.
        setAnimation((Game.angle((long) (stats[1] - posY), (long) offX) + 23) % 360 / 45 + 8);
    }

    public final void setState(int newState) {
        // Re-entering the same state is a no-op, so the timer and animation are not restarted.
        if (this.state == newState) {
            return;
        }
        // Leaving state 10 removes the effect in stats[18] only if its delay is 12. The index is
        // forgotten either way.
        if (this.state == 10) {
            Actor self = this;
            if (stats[18] != -1) {
                Actor effect;
                if ((effect = Game.getActor(self.stats[18])) != null && effect.delay == 12) {
                    Game.removeActor(effect);
                }
                self.stats[18] = -1;
            }
        }
        timer = 0;
        // 0x1000 is cleared here and set again only by the states that need it.
        flags &= ~0x1000;
        this.state = newState;
        // Types 8, 5 and 6 in data[2] use their own animations and never reach the switch, so
        // state 12 spawns nothing for them.
        if (data[2] == 8) {
            faceWaypoint();
            return;
        }
        if (data[2] == 5) {
            setAnimation(0);
            return;
        }
        if (data[2] == 6) {
            if (this.state == 13) {
                setAnimation(2);
                flags |= 0x1000;
                return;
            }
            if (this.state == 14) {
                setAnimation(1);
                return;
            }
            setAnimation(0);
            return;
        }
        switch (this.state) {
            case 0:
                setAnimation(4 + directionIndex());
                return;
            case 1:
                setAnimation(4 + directionIndex());
                return;
            case 2:
                setAnimation(4 + directionIndex());
                return;
            case 3:
                setAnimation(4 + directionIndex());
                return;
            case 4:
                setAnimation(24 + directionIndex());
                flags |= 0x1000;
                return;
            case 5:
                flags |= 0x1000;
                return;
            case 6:
                setAnimation(8 + directionIndex());
                flags |= 0x1000;
                return;
            case 7:
                setAnimation(12 + directionIndex());
                flags |= 0x1000;
                return;
            case 8:
                setAnimation(20 + directionIndex());
                return;
            case 9:
                setAnimation(24 + directionIndex());
                flags |= 0x1000;
                return;
            case 10:
                setAnimation(24 + directionIndex());
                flags |= 0x1000;
                return;
            case 11:
                setAnimation(28 + directionIndex());
                return;
            case 12:
                {
                    // 生成一个附属对象，位置和范围取自自身
                    flags |= 0x1000;
                    Actor spawned = Game.getActor(Game.spawnActor(200));
                    Actor spawnedRef = spawned;
                    Actor self = this;
                    Actor child = spawned;
                    short[] childStats = spawned.stats = new short[91];
                    // When data[1] is 7, the child sits 10 units to the side (left when data[2] is
                    // 1) and 30 units lower.
                    if (self.data[1] == 7) {
                        if (self.data[2] == 1) {
                            child.posX = self.posX - 10;
                        } else {
                            child.posX = self.posX + 10;
                        }
                        child.posY = self.posY + 30;
                    } else {
                        child.posX = self.posX;
                        child.posY = self.posY + 1;
                    }
                    int[] bounds = self.getBounds();
                    child.stateStep = 1;
                    childStats[0] = 4;
                    childStats[1] = 15;
                    child.timer = 0;
                    childStats[2] = (short) Game.indexOf(self);
                    // Bounds are made relative to the child, with y shifted up by 15.
                    if (bounds == null) {
                        childStats[3] = -4;
                        childStats[4] = -4;
                        childStats[5] = 4;
                        childStats[6] = 4;
                    } else {
                        Game.toWorld(bounds, bounds);
                        childStats[3] = (short) (bounds[0] - child.posX);
                        childStats[4] = (short) (bounds[1] - child.posY - 15);
                        childStats[5] = (short) (bounds[2] - child.posX);
                        childStats[6] = (short) (bounds[3] - child.posY - 15);
                    }
                    childStats[13] = 91;
                    spawnedRef.stats[1] = 30;
                    // The box is widened 20 to the left, top and right and 10 at the bottom. The
                    // default -4,-4,4,4 becomes -24,-24,24,14.
                    spawnedRef.stats[3] -= 20;
                    spawnedRef.stats[4] -= 20;
                    spawnedRef.stats[5] += 20;
                    spawnedRef.stats[6] += 10;
                    stats[14] = 0;
                    break;
                }
            default:
                break;
        }
    }

    private boolean canCast() {
        if (data[2] != 8 && (stats[5] & 8) != 0 && stats[6] > 0 && state != 12) {
            return true;
        }
        return false;
    }

    private boolean shouldRespond() {
        // Any of flags 0x418 block a response, as does state 0.
        if ((flags & 0x418) != 0) {
            return false;
        }
        if (state == 0) {
            return false;
        }
        int dx = Game.player.posX - posX;
        int dy = Game.player.posY - posY;
        if (dx * dx + dy * dy <= 10000) {
            if (state == 5 && Game.items[5] > 0 && (Game.player.statusFlags[10] & 0x8000000) != 0) {
                return true;
            }
            // Below half of stats[9]: with stats[9]=50 that means stats[6] of 24 or less.
            if (state != 5 && state != 12 && stats[6] < stats[9] >> 1 && Game.items[2] > 0 && (Game.player.statusFlags[10] & 0x4000000) != 0) {
                return true;
            }
            if (stats[5] == 0) {
                return false;
            }
            return hasAbility();
        }
        return false;
    }

    public final void applyStateEffect(boolean enabled) {
        if (enabled) {
            // Tables are indexed by data[3] or data[5] and then by the current state.
            Game.playAmbient(colorTable[data[3]][state], delays[data[5]][state]);
            return;
        }
        Game.playAmbient(-1, 0);
    }

    private void updateMotion(int phase) {
        switch (phase) {
            case 0:
                switch (data[1]) {
                    case 12:
                        {
                            Actor node = Game.getActor(stats[0]);
                            if (timer == 0) {
                                Actor dest = node;
                                Actor self = this;
                                int dx = dest.posX - self.posX;
                                int dy = dest.posY - self.posY;
                                int absX = Math.abs(dx);
                                int absY = Math.abs(dy);
                                int manhattan;
                                int stillMoving;
                                // A Manhattan distance of 1 or less counts as arrived. Up to 9
                                // snaps onto the node, because a 9-unit step would overshoot it.
                                if ((manhattan = absX + absY) <= 1) {
                                    stillMoving = 0;
                                } else if (manhattan <= 9) {
                                    self.posX = dest.posX;
                                    self.posY = dest.posY;
                                    stillMoving = 1;
                                } else {
                                    // 以 6 位定点小数每步移动 9 个单位
                                    int major = absX > absY ? absX : absY;
                                    int stepX = (dx * 9 << 6) / major;
                                    int stepY = (dy * 9 << 6) / major;
                                    // Addition binds tighter than >>, so this is
                                    // ((posX<<6)+step)>>6. The fraction is lost each step, and
                                    // negative steps round toward negative infinity.
                                    self.posX = (self.posX << 6) + stepX >> 6;
                                    self.posY = (self.posY << 6) + stepY >> 6;
                                    stillMoving = 1;
                                }
                                // On arrival, node.stats[0] becomes the wait time, node.stats[2]
                                // the next node index, and the actor turns to face that next node.
                                if (stillMoving == 0) {
                                    timer = node.stats[0];
                                    stats[0] = node.stats[2];
                                    Actor next;
                                    if ((next = Game.getActor(stats[0])) != null) {
                                        int offX = next.posX - posX;
                                        // Rounds the angle to the nearest of eight 45-degree
                                        // sectors, giving animations 0 to 7.
                                        setAnimation((Game.angle((long) (next.posY - posY), (long) offX) + 23) % 360 / 45);
                                        return;
                                    }
                                }
                                break;
                            }
                            if (timer > 0) {
                                timer--;
                            }
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 2:
                switch (data[1]) {
                    case 13:
                        setMode(0);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }
}
