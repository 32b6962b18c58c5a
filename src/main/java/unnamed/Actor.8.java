package unnamed;

public final class Actor implements Renderable
{
    int     type;
    int     slot;
    int     flags;
    int     posX;
    int     posY;
    int     state;
    byte[]  data;
    short[] stats;
    int[]   animData;
    private short targetIndex = -1;
    private short pendingY = -1;
    public static int instanceCount;
    short   facing;
    int     spriteId;
    int     delay;
    int     frame;
    private static int[] actionCodes;
    private static int[] animNext;
    private static int[] animIndex;
    private static int[] offsetTable;
    private static int[] animCounts;
    public static final int[] dirX;
    public static final int[] dirY;
    private static int[][] rangeTable;
    private static int[][] aimOffsets;
    private static byte[][][] frameData;
    private static byte[] alphaData;
    private static byte[] maskData;
    private static byte[] dropTable;
    private static byte[][] animFrames;
    private static byte[][] spriteData;
    private static short[] shortTable;
    private static byte[][] attackTable;
    private static short[][] colorTable;
    public static int[][] delays;
    private static int[] heightTable;

    private boolean hasTrigger()
    {

        boolean isTrigger = false;
        // Flag bit 0x400 rules out most of these cases.
        switch(type)
        {
        case 9: // '\t'
            if(canEngage())
                isTrigger = true;
            break;

        case 12: // '\f'
            if(isOnScreen2())
                isTrigger = true;
            break;

        case 33: // '!'
            if(canAct2())
                isTrigger = true;
            break;

        case 19: // '\023'
            boolean trigger = false;
            if((flags & 0x400) == 0 && (Game.player.animData[10] & 0x10000) != 0)
            {
                int dx = Game.player.posX - posX;
                int dy = Game.player.posY - posY;
                if(Game.sqrt(dx * dx + dy * dy) < 80)
                    trigger = true;
            }
            if(trigger)
                isTrigger = true;
            break;

        case 31: // '\037'
            boolean trigger1 = false;
            if((flags & 0x400) != 0 || (flags & 0x20) != 0)
                trigger1 = true;
            if(!trigger1)
                isTrigger = true;
            break;

        case 32: // ' '
            boolean trigger2 = false;
            if((flags & 0x400) != 0)
                trigger2 = true;
            if(!trigger2)
                isTrigger = true;
            break;

        case 35: // '#'
            boolean trigger3 = false;
            if((flags & 0x400) != 0 || instanceCount > 0)
                trigger3 = true;
            if(!trigger3)
                isTrigger = true;
            break;

        case 40: // '('
            boolean trigger4 = false;
            if((flags & 0x400) == 0 && (flags & 0x20) == 0)
            {
                if((Game.player.animData[10] & 0x80) != 0)
                    if(state == 5 || data[0] == 2 || data[0] == 3)
                    {
                        trigger4 = false;
                    } else
                    if(isSpawned() || data[0] == 1 && instanceCount > 0)
                    {
                        trigger4 = false;
                    } else
                    {
                        int dx = Game.player.posX - posX;
                        int dy = Game.player.posY - posY;
                        // 0x2f44 is 12100, a radius of 110.
                        if(posX >= Game.viewX && posY >= Game.viewY && posX <= Game.viewX + Screen.fieldWidth && posY <= Game.viewY + Screen.fieldHeight && dx * dx + dy * dy < 0x2f44)
                            trigger4 = true;
                    }
            }
            if(trigger4)
                isTrigger = true;
            break;

        case 51: // '3'
            boolean trigger5 = false;
            // When stats[4] is 1, this query sets flags 0x80 and 0x400 as a side effect and
            // reports false.
            if(stats[4] == 1)
            {
                flags |= 0x80;
                flags |= 0x400;
            } else
            if(instanceCount <= 0 && state == 1)
                trigger5 = true;
            if(trigger5)
                isTrigger = true;
            break;

        case 2: // '\002'
            boolean trigger6 = false;
            if((flags & 0x10) == 0 && (flags & 0x400) == 0)
            {
                if(Game.mode != 1 && Game.mode != 2)
                {
                    int mask;
                    // data[3] == 16 is skipped while world flag 0x4000 is set. A mask with any bit
                    // from 23 up triggers without the player's animData[10] bit.
                    if((data[3] != 16 || (Game.worldFlags & 0x4000) == 0) && (mask = delays[data[5]][state]) != 0 && ((Game.player.animData[10] & mask) != 0 || mask >> 23 != 0))
                    {
                        int dx = Game.player.posX - posX;
                        int dy = Game.player.posY - posY;
                        int distSq = dx * dx + dy * dy;
                        // Some mask values add a distance cap: 100 for 0x40000 or 0x8000, 60 for
                        // 0x80000, 34 for 0x10000000, and a squared 6400 (80) for 0x100000.
                        if((mask != 0x40000 && mask != 32768 || Game.sqrt(distSq) <= 100) && (mask != 0x80000 || Game.sqrt(distSq) <= 60) && (mask != 0x10000000 || Game.sqrt(distSq) <= 34) && (mask != 0x100000 || distSq <= 6400))
                        {
                            int range = shortTable[data[1]];
                            if(data[1] == 7)
                            {
                                // The two checks are not chained, so progress 1000 and above adds
                                // 50, 900..999 adds 20 and 800..899 adds 10.
                                if(Game.progress >= 1000)
                                    range += 30;
                                if(Game.progress >= 900)
                                    range += 20;
                                else
                                if(Game.progress >= 800)
                                    range += 10;
                            }
                            if(distSq < range * range)
                                trigger6 = true;
                        }
                    }
                }
            }
            if(trigger6)
                isTrigger = true;
            break;

        case 34: // '"'
            boolean trigger7 = false;
            if((flags & 0x400) == 0 && (Game.player.animData[10] & 0x1000) != 0)
            {
                int dx = Game.player.posX - posX;
                int dy = Game.player.posY - posY;
                int distSq = dx * dx + dy * dy;
                // States -1 and 8 never trigger. Otherwise the limit 0x1fa4 is 8100, a radius of
                // 90.
                if(state == -1 || state == 8)
                    trigger7 = false;
                else
                if(distSq < 0x1fa4)
                    trigger7 = true;
            }
            if(trigger7)
                isTrigger = true;
            break;

        default:
            isTrigger = false;
            break;
        }
        return isTrigger;
    }

    private boolean canAct()
    {

        // Flag 0x400000 makes the actor able to act whatever its type.
        if((flags & 0x400000) != 0)
            return true;
        switch(type)
        {
        default:
            break;

        case 19: // '\023'
            if(Game.lookupValue(data[0]) != 0x80000000)
                return true;
            break;

        case 9: // '\t'
            if(state != 3)
            {
                if(Game.counters[2] <= 0 && Game.eventIndex < Game.eventCount && Game.eventAt(Game.eventIndex) >= 0)
                    return true;
                if(Game.findScript(0, slot) >= 0)
                    return true;
            }
            break;

        case 2: // '\002'
            if(Game.findScript(0, slot) >= 0)
                return true;
            break;
        }
        return false;
    }

    public final void markTargets()
    {
        // Sets bit 0x800 on each resource entry this actor type uses. A negative spriteId means
        // none.
        switch(type)
        {
        default:
            break;

        case 34: // '"'
        case 41: // ')'
            if(spriteId >= 0)
                Game.resources[spriteId].type |= 0x800;
            break;

        case 40: // '('
            Game.resources[46].type |= 0x800;
            if(data[2] == 0)
                Game.resources[19].type |= 0x800;
            else
            if(data[2] == 1)
                Game.resources[18].type |= 0x800;
            break;

        case 15: // '\017'
        case 16: // '\020'
        case 11: // '\013'
        case 35: // '#'
        case 36: // '$'
        case 31: // '\037'
        case 32: // ' '
        case 205:
        case 201:
        case 204:
            if(spriteId >= 0)
                Game.resources[spriteId].type |= 0x800;
            break;

        case 3: // '\003'
        case 5: // '\005'
        case 19: // '\023'
        case 38: // '&'
            if(spriteId >= 0)
                Game.resources[spriteId].type |= 0x800;
            break;

        case 51: // '3'
            Game.resources[55].type |= 0x800;
            Game.resources[16].type |= 0x800;
            break;

        case 33: // '!'
            Game.resources[20].type |= 0x800;
            Game.resources[68].type |= 0x800;
            break;

        case 37: // '%'
            if(spriteId >= 0)
                Game.resources[spriteId].type |= 0x800;
            Game.resources[16].type |= 0x800;
            Game.resources[35].type |= 0x800;
            break;

        case 9: // '\t'
            // data[3] indexes actionCodes, so it must be 0..9.
            Game.resources[actionCodes[data[3]]].type |= 0x800;
            break;

        case 12: // '\f'
            // data[12] indexes animIndex, so it must be 0..6.
            Game.resources[animIndex[data[12]]].type |= 0x800;
            Game.resources[16].type |= 0x800;
            break;

        case 2: // '\002'
            // The local array shadows the field. attackTable rows come in groups of 4 with the
            // resource index first, and negative indexes are skipped.
            byte data[] = attackTable[this.data[3]];
            for(int i = 0; i < data.length; i += 4)
                if(data[i] >= 0)
                    Game.resources[data[i]].type |= 0x800;

            Game.resources[14].type |= 0x800;
            if(this.data[3] == 0 || this.data[3] == 7)
            {
                Game.resources[20].type |= 0x800;
                Game.resources[68].type |= 0x800;
            }
            if(this.data[3] == 8)
            {
                Game.resources[4].type |= 0x800;
                Game.resources[16].type |= 0x800;
            } else
            if(this.data[3] == 11 || this.data[3] == 5 || this.data[3] == 10)
                Game.resources[51].type |= 0x800;
            break;
        }
    }

    private int getPriority()
    {
        // Priority occupies bits 20 and 21, giving 0..3.
        return (flags & 0x300000) >> 20;
    }

    // Direction 0..3 along the dominant axis of (dx, dy).
    public static int getDirection(int dx, int dy)
    {
        // Ties go to the horizontal axis: 1 for dx >= 0, 3 for negative dx, 2 for dy >= 0, 0 for
        // negative dy.
        if(Math.abs(dx) >= Math.abs(dy))
        {
            if(dx >= 0)
                return 1;
            return 3;
        }
        if(dy >= 0)
            return 2;
        return 0;
    }

    public final void setPriority(int priority)
    {
        // Clears bits 20 and 21 and ORs in the new value. priority must be 0..3, or it spills into
        // bit 22 and above.
        flags = flags & 0xffcfffff | priority << 20;
    }

    private short[] findFreeSpot(int radius, Actor target, int heading)
    {


        short[] result = new short[2];
        int tx = target.posX;
        int ty = target.posY;
        int dx = tx - posX;
        int dy = ty - posY;
        int startHeading = heading;
        // When the target shares a row or column with this actor, the start heading comes from the
        // target's priority bits instead of the angle. For a type 0 target it comes from this
        // actor's data[0].
        if(dx != 0 && dy != 0)
        {
            startHeading = heading + Game.angle(dy, dx);
        } else
        {
            int priority = target.getPriority();
            if(target.type == 0)
                priority = data[0];
            switch(priority)
            {
            case 0: // '\0'
                startHeading += 270;
                break;

            case 1: // '\001'
                break;

            case 2: // '\002'
                startHeading += 90;
                break;

            case 3: // '\003'
                startHeading += 180;
                break;
            }
        }
        boolean done = false;
        int fx = posX;
        int fy = posY;
        // Tries up to two rings, radius and then 2 * radius, at 24 headings 15 degrees apart. The
        // first point that is on screen, unblocked and reachable wins.
        for(int j = 1; !done && j <= 2; j++)
        {
            for(int i = 0; !done && i < 360;)
            {
                int _heading = (startHeading + i + 360) % 360;
                fx = posX + (j * radius * Game.cos(_heading)) / 65536;
                fy = posY + (j * radius * Game.sin(_heading)) / 65536;
                // Non-short-circuit & runs all three tests for every candidate.
                done = isOnScreenAt(fx, fy) & !Game.isBlocked(fx, fy) & canReach(this, fx, fy);
                i += 15;
            }

        }

        // fx and fy still hold the last tried point when nothing passed, so the explicit fallback
        // to the actor's own position is needed.
        if(done)
        {
            result[0] = (short)fx;
            result[1] = (short)fy;
        } else
        {
            result[0] = (short)posX;
            result[1] = (short)posY;
        }

        return result;
    }

    private short[] findPathTo(int radius, Actor target, int hdgOffsets[], boolean flag)
    {
        if(target == null)
            return null;
        short result[] = new short[2];
        int offsets[] = hdgOffsets;

        // Shuffles the caller's hdgOffsets array in place (offsets is the same array), so the new
        // order is visible to the caller and carries into the next call. Each pass swaps slot i1
        // with a random lower slot, and the loop stops once i1 reaches 1.
        for(int i1 = hdgOffsets.length - 1; i1 > 1; i1--)
        {
            int j1 = Math.abs(Game.random.nextInt()) % i1;
            int k1 = offsets[j1];
            offsets[j1] = offsets[i1];
            offsets[i1] = k1;
        }

        int tx = target.posX;
        int ty = target.posY;
        int dx = posX - tx;
        int base = Game.angle(posY - ty, dx);
        boolean done = false;
        int newX = posX;
        int newY = posY;
        for(int i = 0; !done && i < hdgOffsets.length; i++)
        {
            // Candidate points lie on a circle of the given radius around the target, at the
            // target-to-self bearing plus each offset. cos and sin are scaled by 65536, so a cos
            // of 32768 with radius 40 gives newX = tx + 20.
            int recip = (base + offsets[i] + 360) % 360;
            newX = tx + (radius * Game.cos(recip)) / 65536;
            newY = ty + (radius * Game.sin(recip)) / 65536;
            done = (canReach(target, newX, newY) && isOnScreenAt(newX, newY)) & !Game.isBlocked(newX, newY);
            if(flag)
                done &= isPathClear(this, newX, newY);
        }

        if(done)
        {
            result[0] = (short)newX;
            result[1] = (short)newY;
        } else
        {
            // Null means no heading passed every check. A null target also gives null.
            result = null;
        }
        return result;
    }

    private static boolean isWithin(Actor target, int radius, int x, int y)
    {
        if(target == null)
            return false;
        int tx = target.posX;
        int ty = target.posY;
        int dx = x - tx;
        int dy = y - ty;
        // Strict comparison: a point exactly at radius counts as outside.
        if(dx * dx + dy * dy < radius * radius)
            return true;
        return false;
    }

    private Actor findNearestTarget()
    {
        if(Game.actors != null)
        {
            // Distance is Manhattan, and strict < keeps the first of equal candidates. Candidates
            // must be on screen and carry a bit of 0x32000.
            int minDist = -1;
            Actor result = null;
            for(int i = Game.firstActor; i < Game.actorCount; i++)
            {
                if(Game.actors[i] == null)
                    continue;
                Actor candidate = Game.actors[i];
                if(candidate == Game.player && (Game.mode == 3 || Game.mode == 4))
                    continue;
                if(candidate.type == 9 && !candidate.shouldRetreat())
                    continue;
                if(candidate.type == 12 && !candidate.isOnScreen2())
                    continue;
                int tx = candidate.posX;
                int ty = candidate.posY;
                if(isOnScreenAt(tx, ty) && (candidate.flags & 0x32000) != 0)
                {
                    int dx = tx - posX;
                    int dy = ty - posY;
                    int dist = Math.abs(dx) + Math.abs(dy);
                    if(minDist == -1 || dist < minDist)
                    {
                        minDist = dist;
                        result = candidate;
                    }
                }
            }

            return result;
        } else
        {
            return null;
        }
    }

    private boolean canReach(Actor actor, int x, int y)
    {
        // The 0x80 bit is set on both actors only for the line test and then cleared
        // unconditionally, so a 0x80 bit already set before the call does not survive it.
        flags |= 0x80;
        actor.flags |= 0x80;
        boolean result = !Game.isLineBlocked(actor.posX, actor.posY, x, y, 1);
        flags &= 0xffffff7f;
        actor.flags &= 0xffffff7f;
        return result;
    }

    public final boolean isOnScreen()
    {
        int ax = Game.viewX;
        int ay = Game.viewY;
        if(posX >= ax && posX <= ax + Screen.viewWidth && posY >= ay && posY <= ay + Screen.viewHeight)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private static boolean isOnScreenAt(int x, int y)
    {
        int ax = Game.viewX;
        int ay = Game.viewY;
        if(x >= ax && x <= ax + Screen.viewWidth && y >= ay && y <= ay + Screen.viewHeight)
            return true;
        return false;
    }

    private int rangeBand(Actor target, int r1, int r2, int r3)
    {
        // Returns -1 for no target or when off screen. Otherwise it returns 0..3 by strict
        // comparison of squared distance with r1, r2 and r3, which must ascend.
        if(target == null || !isOnScreen())
        {
            return -1;
        } else
        {
            int tx = target.posX;
            int ty = target.posY;
            int dx = posX - tx;
            int dy = posY - ty;
            int distSq;
            if((distSq = dx * dx + dy * dy) < r1 * r1)
                return 0;
            if(distSq < r2 * r2)
                return 1;
            if(distSq < r3 * r3)
                return 2;
            return 3;
        }
    }

    private static void playEffect(int x, int y)
    {
        // Picks variant 0..2 and counts it in instanceCount, which types 35, 40 and 51 test.
        Game.getEffect(Game.effectSlot(31)).spawn(x, y, Math.abs(Game.random.nextInt()) % 3);
        instanceCount++;
    }

    public final void setPosition(int x, int y, int dir)
    {
        // animData[0..1] hold the position with 6 fractional bits
        posX = x;
        // For example, x = 10 is stored as 640.
        animData[0] = x << 6;
        posY = y;
        animData[1] = y << 6;
        data[0] = (byte)dir;
    }

    public final boolean faceToward(int x, int y)
    {
        int dx = x - posX;
        int dy = posY - y;
        // (dx >> 30) & 2 is 2 for a negative offset and 0 otherwise, for |dx| below 2^30. This
        // gives 1 or 3 horizontally and 0 or 2 vertically, matching getDirection because dy is
        // taken as posY - y. Ties go to the vertical axis here, unlike getDirection.
        byte dir = (byte)(Math.abs(dx) > Math.abs(dy) ? 1 + ((dx >> 30) & 2) : (dy >> 30) & 2);
        boolean changed = dir != data[0];
        data[0] = dir;
        return changed;
    }

    public final void setAction2(int action)
    {
        // Requesting the current state again returns early, so the running animation is not
        // restarted.
        if(action == state)
            return;
        flags &= 0xffffefff;
        int frame = data[0];
        // Leaving state 6 ends the attack that belongs to frame 19 or frame 11. Leaving state 13
        // releases a type 38 target.
        if(state == 6)
        {
            frame = animData[2];
            if(frame == 19)
                Game.endHeldAttack();
            else
            if(frame == 11)
                Game.endLoopAttack();
        }
        if(state == 13)
        {
            if(Game.target != null && Game.target.type == 38)
            {
                if(Game.target != null)
                {
                    Game.target.applyAction(false);
                    Game.target = null;
                }
            }
        }
        // Frame numbers are a block base plus the facing in data[0], e.g. base 48 with facing 2
        // gives 50.
        frame = data[0];
        switch(action)
        {
        case 1: // '\001'
            setFrame(frame + 0);
            break;

        case 2: // '\002'
            resetAttackCounters();
            setFrame(frame + 48);
            break;

        case 6: // '\006'
            if(Game.mode == 1 || Game.mode == 2)
            {
                setFrame(frame + 68);
            } else
            {
                int curFrame;
                // Action 6 keeps the current animation when it is already in one of these frames
                // instead of restarting it.
                if((curFrame = animData[2]) != 20 && curFrame != 12 && curFrame != 22 && curFrame != 21 && curFrame != 17 && curFrame != 15)
                    setFrame(frame + 12);
            }
            if(Game.target != null)
            {
                animData[4] = Game.target.posX;
                animData[5] = Game.target.posY;
            }
            break;

        case 3: // '\003'
            if(Game.mode == 1 || Game.mode == 2)
            {
                if(Game.target != null && (Game.target.flags & 0x8a000) != 0)
                {
                    setFrame(frame + 56);
                    resetAttackCounters();
                } else
                {
                    setFrame(frame + 8);
                }
            } else
            {
                if(Game.mode == 3 || Game.mode == 4)
                    Game.setBattleState(0);
                setFrame(frame + 8);
            }
            break;

        case 7: // '\007'
            Game.hud.reset();
            if(Game.mode == 1 || Game.mode == 2)
            {
                resetAttackCounters();
                setFrame(frame + 52);
                if(animData[2] == 8 || animData[2] == 9)
                    selectTarget(true, true);
            } else
            {
                setFrame(frame + 16);
                selectTarget(true, true);
            }
            break;

        case 8: // '\b'
            setFrame(frame + 20);
            break;

        case 9: // '\t'
            if(state == 6 && (Game.mode == 1 || Game.mode == 2))
                Game.comboTimer = 0;
            setFrame(frame + 24);
            flags |= 0x1000;
            break;

        case 10: // '\n'
            flags |= 0x1000;
            Game.postEvent(319, 1, 290, 1, 2);
            break;

        case 11: // '\013'
            setFrame(frame + 28);
            break;

        case 12: // '\f'
            setFrame(frame + 24);
            flags |= 0x1000;
            break;

        case 13: // '\r'
            setFrame(frame + 4);
            Game.setPrompt(0);
            break;

        case 0: // '\0'
            if(Game.mode == 1 || Game.mode == 2)
            {
                resetAttackCounters();
                setFrame(frame + 52);
            } else
            {
                setFrame(frame + 4);
            }
            animData[12] = 0;
            Game.comboTimer = 0;
            Game.setPrompt(0);
            break;

        case 4: // '\004'
            setFrame(frame + 60);
            break;

        case 5: // '\005'
            setFrame(frame + 64);
            break;
        }
        // state is assigned last, so every check above sees the state being left.
        state = action;
    }

    private void steer(int dirMask, int dir)
    {
        int frame;
        int dx = 0;
        int dy = 0;
        byte prevDir = data[0];
        if(dirMask != 0)
        {
            // Speeds are added to animData[0..1], so they are in 1/64 position units: the default
            // 384 moves 6 per call. Mode 3 starts at 192 and adds by progress, e.g. progress 250
            // gives 320.
            int speed = 192 << 1;
            if(Game.mode == 3)
            {
                speed = 192;
                if(Game.progress >= 500)
                    speed += 192;
                else
                if(Game.progress >= 200)
                    speed += 128;
                else
                if(Game.progress >= 100)
                    speed += 64;
            }
            // A dir2 of 4 means no side direction, so dirX and dirY need an entry at index 4.
            int dir2 = 4;
            // More than one direction held: pick a main and a side direction
            if((dirMask & dirMask - 1) != 0)
            {
                // The main direction is the previous facing if it is still held, else prevDir + 1,
                // else prevDir - 1.
                dir = prevDir;
                if((dirMask & 1 << dir) == 0)
                {
                    dir = dir + 1 & 3;
                    if((dirMask & 1 << dir) == 0)
                        dir = (dir - 2) + 4 & 3;
                }
                // The side direction is a held neighbour of the main one and moves at half speed.
                // With speed 384 that is 384 along the main direction and 192 along the side.
                dir2 = dir + 1 & 3;
                if((dirMask & 1 << dir2) == 0)
                {
                    dir2 = (dir - 1) + 4 & 3;
                    if((dirMask & 1 << dir2) == 0)
                        dir2 = 4;
                }
            }
            // In state 2 the actor keeps facing the target, and the frame block is picked by
            // movement direction. data[1] remembers the last movement direction, so the frame is
            // reset only when either one changes.
            if(state == 2)
            {
                Actor ac;
                if((ac = Game.target) != null)
                {
                    boolean changed = faceToward(ac.posX, ac.posY);
                    if(data[1] != dir || changed)
                    {
                        frame = 48;
                        switch(dir)
                        {
                        default:
                            break;

                        case 0: // '\0'
                            frame = 48;
                            break;

                        case 1: // '\001'
                            frame = 36;
                            break;

                        case 2: // '\002'
                            frame = 44;
                            break;

                        case 3: // '\003'
                            frame = 40;
                            break;
                        }
                        frame += data[0];
                        setFrame(frame);
                        data[1] = (byte)dir;
                    }
                }
            } else
            if(prevDir != dir)
            {
                setFrame(dir);
                data[0] = (byte)dir;
            }
            dx = dirX[dir] * speed + (dirX[dir2] * (speed >> 1));
            dy = dirY[dir] * speed + (dirY[dir2] * (speed >> 1));
        }
        // With no held direction, dx and dy stay zero and the actor drops back to action 0.
        if(dx == 0 && dy == 0)
        {
            setAction2(0x00);
            return;
        }
        int box[] = getClickBox();
        // The 0x80 bit on this actor and on any blocker is held only across the move and cleared
        // after the position update.
        flags |= 0x80;
        int found;
        Actor _child = null;
        if(Game.tryMove(box[0], box[1], box[2], box[3]))
        {
            if((found = Game.edgeDirection(posX, posY)) != -1)
                setPosition(posX, posY, (found + 2) & 3);
            if(Game.blockerIndex >= 0)
            {
                Actor ac = Game.actors[Game.blockerIndex];
                _child = ac;
                ac.flags |= 0x80;
            }
        }
        int ox = animData[0];
        int oy = animData[1];
        // Passing over a type 41 or type 34 actor on the path costs 5 damage.
        if((found = Game.actorOnPath(ox, oy, ox + dx, oy + dy)) != -1)
            if(Game.actors[found].type == 41 || Game.actors[found].type == 34)
                takeDamage(5);
        // Game.moveX and moveY are read as the new position in the same 6-fraction-bit form,
        // whatever tryMove returned.
        animData[0] = Game.moveX;
        animData[1] = Game.moveY;
        posX = Game.moveX >> 6;
        posY = Game.moveY >> 6;
        if(_child != null)
            _child.flags &= 0xffffff7f;
        flags &= 0xffffff7f;
        if(state == 2)
        {
            if(Game.mode == 0)
                setAction2(0x01);
        } else
        {
            selectTarget(true, true);
            if(Game.mode == 1)
                setAction2(0x02);
        }
    }

    static 
    {
        actionCodes = new int[] {
            49, 1, 4, 4, 4, 47, 48, 4, 35, 4
        };
        animNext = new int[] {
            -1, 0, 0, 2, 1, -1, -1, 2, -1, 0
        };
        animIndex = new int[] {
            23, 4, 4, 23, 4, 4, 4
        };
        offsetTable = new int[] {
            0, -1, 0, -1, -1, -1, -1
        };
        animCounts = new int[] {
            0, 0, 0, 0, 0, 0, 0
        };
    }
}
