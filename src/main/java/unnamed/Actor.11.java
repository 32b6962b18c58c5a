package unnamed;

// A game actor: movement toward a goal, target choice, attacks, projectile handling and
// the per-frame animation selection.
public final class Actor implements Renderable {
    int type;
    int slot;
    int flags;
    int posX;
    int posY;
    int stateStep;
    int state;
    byte[] data;
    short[] stats;
    int[] animData;
    private short firstIndex = -1;
    private short secondIndex = -1;

    Actor target;

    public static int instanceCount;
    short tag;
    int spriteId;
    int delay;

    private static int[] actionCodes = { 49, 1, 4, 4, 4, 47, 48, 4, 35, 4 };

    private static int[] actionFlags = { 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 };

    public static final int[] offsets;
    public static final int[] dirY;
    private static int[][] rangeTable;
    private static int[][] aimOffsets;
    private static byte[][][] frameData;
    private static byte[] collisionMap;
    private static byte[] alphaData;
    private static byte[] maskData;
    private static byte[] dropTable;
    private static byte[][] animFrames;
    private static byte[][] spriteData;
    private static short[] shortTable;
    private static byte[][] attackTable;
    private static short[][] shortRows;
    public static int[][] delays;
    public static boolean debugEnabled;
    private static int[] heightTable;
    private static int[] angleLimits;
    private static int[] penaltyTable;
    private static int[] atan2Table;

    private boolean moveTowards(int step, boolean faceTarget) {
        int dx = stats[0] - posX;
        int dy = stats[1] - posY;
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        int dist = absDx + absDy;
        // Distance is Manhattan. Within 8 units the actor snaps onto the destination, except in
        // state 10, and reports no movement.
        if (dist <= 8) {
            if (state != 10) {
                posX = stats[0];
                posY = stats[1];
            }
            return false;
        }
        if (faceTarget)
            setPriority(getDirection(dx, dy));
        if (dist <= step) {
            if (state != 10) {
                posX = stats[0];
                posY = stats[1];
            }
            return false;
        }
        int major = absDx > absDy ? absDx : absDy;
        // Steps are in 1/64 units, scaled so the longer axis moves exactly `step`. With dx = 30,
        // dy = 10 and step = 4, stepX is 256 and stepY is 85. That moves +4 in x and +1 in y, and
        // the fraction is dropped each frame.
        int stepX = (dx * step << 6) / major;
        int stepY = (dy * step << 6) / major;
        int newX = (posX << 6) + stepX >> 6;
        int newY = (posY << 6) + stepY >> 6;
        if (isPathClear(this, newX, newY)) {
            posX = newX;
            posY = newY;
            return true;
        }
        // The return value is true only when a step was actually taken, so a blocked path also
        // gives false.
        return false;
    }

    // Draws the small health bar above the actor.
    public final void drawHealthBar(Painter painter) {
        if (state != 0 && state != 3 && state != 15 && state != 16 && state != 13) {
            int x = stats[13] - 14 - World.cameraX;
            int y = stats[14] - 30 - World.cameraY;
            int healthWidth = stats[2] * 28 / stats[5];
            // A living actor whose share rounds to 0 still gets one pixel. stats[5] must not be 0.
            if (stats[2] > 0 && healthWidth == 0)
                healthWidth = 1;
            int backWidth = stats[3] * 28 / stats[5];
            SpriteSheet frame = World.spriteSheets[7];
            SpriteSheet.setTarget(painter);
            // The frame and the back bar are drawn before the health bar so the health bar paints
            // over them.
            frame.drawFrame(0, x, y, 0);
            painter.setColor(16754688);
            painter.fillRect(x, y + 1, backWidth, 3);
            painter.setColor(16720418);
            painter.fillRect(x, y + 1, healthWidth, 3);
            return;
        }
    }

    private void resetTimer() {
        data[18] = data[11];
        if (this != World.leader)
            data[18] <<= 1;
        setState2(1);
    }

    // True when the actor lies inside the visible part of the map.
    private boolean isInView() {
        if ((flags & 0x400) != 0)
            return false;
        switch (state) {
            case 0:
            case 3:
            case 12:
            case 16:
                return false;
            default:
                if (posX < World.cameraX)
                    return false;
                if (posY < World.cameraY)
                    return false;
                if (posX > World.cameraX + Viewport.width)
                    return false;
                if (posY > World.cameraY + Viewport.height)
                    return false;
                return true;
        }
    }

    private void chooseAttackFrame() {
        byte step = data[1];
        byte anim = data[0];
        byte nextStep;
        if ((target.flags & 0x4000) != 0) {
            anim = 9;
            nextStep = 0;
        } else if (anim != -1 && step != -1) {
            nextStep = (byte) (step + 1);
            if (nextStep >= frameData[data[8]][anim].length) {
                // Index = data[9]*4, plus 2 for anyone but the leader, plus 1 unless the target is
                // in band 1. For example, data[9] = 1, not the leader, band 2 gives 7.
                anim = (byte) ((data[9] << 2) + (this == World.leader ? 0 : 2)
                        + (getAttackAngle(target) == 1 ? 0 : 1));
                nextStep = 0;
            }
        } else {
            anim = (byte) ((data[9] << 2) + (this == World.leader ? 0 : 2)
                    + (getAttackAngle(target) == 1 ? 0 : 1));
            nextStep = 0;
        }
        data[0] = anim;
        data[1] = nextStep;
        int frame = currentFrameValue();
        data[14] = (byte) rangeTable[data[8]][mapFrameIndex(frame)];
    }

    private void chooseMoveFrame() {
        byte step = data[1];
        byte anim = data[0];
        // At the start of a sequence, sometimes switch to another living, visible target.
        if (step == 0 && isOnScreen() && (target.flags & 0x4000) == 0 && World.random(100) < 40) {
            Actor player = World.player;
            Actor firstAlly = World.getActor(data[5]);
            Actor secondAlly = World.getActor(data[6]);
            boolean firstAvailable = isOnScreenAt(firstAlly.posX, firstAlly.posY) && firstAlly.stats[6] > 0;
            boolean secondAvailable = isOnScreenAt(secondAlly.posX, secondAlly.posY) && secondAlly.stats[6] > 0;
            // The player's health is read from data[2], while the allies use stats[6].
            boolean playerAvailable = isOnScreenAt(player.posX, player.posY) && player.data[2] > 0;
            // Targets rotate player, first ally, second ally, then back to the player. The current
            // target stays when no other one qualifies.
            if (target == player) {
                if (firstAvailable) {
                    target = firstAlly;
                } else if (secondAvailable) {
                    target = secondAlly;
                }
            } else if (target == firstAlly) {
                if (secondAvailable) {
                    target = secondAlly;
                } else if (playerAvailable) {
                    target = player;
                }
            } else if (playerAvailable) {
                target = player;
            } else if (firstAvailable) {
                target = firstAlly;
            }
        }
        if (step != -1)
            step++;
        if ((target.flags & 0x4000) != 0) {
            anim = 9;
            step = 0;
        } else if (data[4] <= 0) {
            anim = 8;
            step = 0;
            data[4] = 30;
        } else if (anim == -1 || step == -1 || step >= frameData[data[8]][anim].length) {
            // data[9] moves to 1 once health drops below half, and nothing here moves it back.
            if (data[9] == 0 && stats[2] < stats[5] / 2)
                data[9] = 1;
            int side = getAttackAngle(target) == 1 ? 0 : 1;
            // Here the +2 depends on the target being the player, not on this actor being the
            // leader.
            anim = (byte) ((data[9] << 2) + (target == World.player ? 0 : 2) + side);
            step = 0;
        }
        data[0] = anim;
        data[1] = step;
        int frame = currentFrameValue();
        data[14] = (byte) rangeTable[data[8]][mapFrameIndex(frame)];
    }

    private int currentFrameValue() {
        if ((flags & 0x20) != 0) {
            data[0] = -1;
            data[1] = -1;
            // Flag 0x20 drops the current sequence and uses the fixed frame in data[22].
            return data[22];
        }
        if (target != null && data[0] != -1 && data[1] != -1)
            return frameData[data[8]][data[0]][data[1]];
        return -1;
    }

    /**
     * Frames 0..2 map to rangeTable columns 3..5. Every other value, including -1, maps to 6.
     * Columns 1 and 2 hold the cooldown values.
     */
    private static int mapFrameIndex(int frame) {
        if (frame == 0)
            return 3;
        if (frame == 1)
            return 4;
        if (frame == 2)
            return 5;
        return 6;
    }

    private void spawnProjectile(int x, int y, int frame, int mask) {
        // Existing projectiles are removed first, so only the new one stays referenced. If
        // allocation fails, all three slots stay -1.
        clearProjectiles();
        int index = World.allocateSlot(5);
        Actor spawn = World.getActor(index);
        if (spawn != null) {
            spawn.posX = x;
            spawn.posY = y;
            spawn.spriteId = 0;
            spawn.stateStep = 2;
            spawn.setFrame(frame);
            if ((mask & 1) != 0)
                stats[9] = (short) index;
            if ((mask & 2) != 0)
                stats[8] = (short) index;
            if ((mask & 4) != 0)
                stats[7] = (short) index;
        }
    }

    private void alignProjectiles(int i) {
        if (state != 13) {
            Actor ai1 = null;
            // When several bits are set, the later slot wins, in the order 4, then 2, then 1.
            if ((i & 1) != 0 && stats[9] != -1)
                ai1 = World.getActor(stats[9]);
            if ((i & 2) != 0 && stats[8] != -1)
                ai1 = World.getActor(stats[8]);
            if ((i & 4) != 0 && stats[7] != -1)
                ai1 = World.getActor(stats[7]);
            if (ai1 != null) {
                ai1.posX = stats[13];
                ai1.posY = stats[14] - 40;
            }
        }
    }

    private void clearProjectiles() {
        if (stats[9] != -1) {
            Actor ai1 = World.getActor(stats[9]);
            if (ai1 != null)
                World.removeActor(ai1);
            stats[9] = -1;
        }
        if (stats[8] != -1) {
            Actor ai1 = World.getActor(stats[8]);
            if (ai1 != null)
                World.removeActor(ai1);
            stats[8] = -1;
        }
        if (stats[7] != -1) {
            Actor ai1 = World.getActor(stats[7]);
            if (ai1 != null)
                World.removeActor(ai1);
            stats[7] = -1;
        }
        if (stats[8] != -1) {
            spawnProjectile(stats[13], stats[14] - 40, 14, 2);
            return;
        }
        if (stats[7] != -1) {
            spawnProjectile(stats[13], stats[14] - 40, 15, 4);
            return;
        }
        if (stats[9] != -1) {
            spawnProjectile(stats[13], stats[14] - 40, 110, 1);
            return;
        }
    }

    private void updateFrame() {
        if (target == null) {
            setState2(1);
            return;
        }
        if (data[8] == 3)
            chooseMoveFrame();
        else
            chooseAttackFrame();
        setState2(4);
    }

    private boolean attackTarget(Actor enemy, int range) {
        if (range == -1 || enemy == null || !isTargetable(enemy))
            return false;
        if (stats[12] > 0)
            return false;
        data[14] = (byte) rangeTable[data[8]][mapFrameIndex(range)];
        faceTowards(enemy);
        Actor projectile = World.createActor(11);
        int priority = getPriority();
        final int spawnX = posX + collisionMap[priority];
        final int spawnY = posY + alphaData[priority] + 40;
        int enemyX = enemy.posX;
        int enemyY = enemy.posY;
        int action = 0;
        switch (range) {
            case 0:
                action = 12;
                break;
            case 1:
                action = 13;
                break;
            case 2:
                action = 18;
                break;
            case 3:
                action = target.type == 0 ? 18 : 1;
                break;
            default:
                action = 12;
                break;
        }
        // Distant shots sometimes aim slightly beside the enemy.
        if (data[19] > 0 && (action == 12 || action == 13)) {
            int ax = enemy.posX;
            int ay = enemy.posY;
            int dx = posX - ax;
            int dy = posY - ay;
            // Scatter applies only beyond 100 units, because 10000 is the squared distance.
            if (dx * dx + dy * dy > 10000) {
                data[21]++;
                if (data[21] >= 10)
                    data[21] = 0;
                // data[19] offsets about that many shots out of every ten. With data[19] = 2 the
                // modulus is 50, so counter values 0 and 5 scatter. With 5 the modulus is 20, so
                // 0, 2, 4, 6 and 8 scatter. Values above 100 make the divisor 0 and the division
                // throws.
                if (data[21] * 10 % (100 / data[19]) < 10) {
                    int adX = 30 * World.randomBit();
                    if (adX == 0)
                        adX = -30;
                    // Adding 360 before the modulo keeps a negative sum in 0..359. cos and sin are
                    // scaled by 65536, so the aim point ends up 20 units from the enemy, turned 30
                    // degrees either way.
                    int angle = (World.atan2((long) dy, (long) dx) + adX + 360) % 360;
                    enemyX = ax + 20 * World.cos(angle) / 65536;
                    enemyY = ay + 20 * World.sin(angle) / 65536;
                }
            }
        }
        projectile.startAction(action, spawnX, spawnY, 40, enemyX, enemyY, 40, slot);
        World.addActor(projectile);
        if (enemy.type == 9) {
            final Actor spawned = projectile;
            final Actor victim = enemy;
            if (spawned != null && victim.data[9] <= 20 &&
                    victim.state != 9 &&
                    victim.state != 11 &&
                    victim.state != 10 &&
                    victim.state != 4 &&
                    victim.state != 5 &&
                    victim.state != 6 &&
                    victim.state != 7) {
                // stats[19] is a ten-bit pattern walked by stats[20], which runs 0..9. A pattern
                // of 0b101 reacts to shots 0 and 2 of every ten, and a shot that lands in the
                // wrong state does not advance the pattern.
                boolean fire = (victim.stats[19] & 1 << victim.stats[20]) != 0;
                victim.stats[20]++;
                victim.stats[20] %= 10;
                if (fire) {
                    if (victim.data[9] <= 0 && (victim.stats[5] & 0x100) == 0) {
                        victim.setMode2(1);
                        Actor owner = victim;
                        if (victim.data[9] <= 0) {
                            owner.data[9] = 50;
                            int index = World.allocateSlot(200);
                            Actor star = World.getActor(index);
                            star.initSingle(2, owner.posX, owner.posY, 30);
                            owner.stats[17] = (short) index;
                        }
                    } else if ((victim.stats[5] & 0x80) == 0) {
                        // Dodge sideways from the incoming shot.
                        final Actor owner2 = spawned;
                        final Actor mover = victim;
                        // Candidate angles alternate between the two sides and widen from 60
                        // degrees. The first spot 80 units away that is both reachable and clear
                        // wins. If none qualifies, the victim's destination stays unchanged.
                        final int[] angles = { 60, 240, 75, 255, 90, 270, 105, 285, 120, 300 };
                        final Actor anchor = World.getActor(owner2.animData[1]);
                        int baseAngle = World.atan2(
                                (long) (owner2.posY - mover.posY),
                                (long) (owner2.posX - mover.posX));
                        int idx = 0;
                        int tx = 0, ty = 0;
                        boolean found = false;
                        while (idx < angles.length && !found) {
                            int ang = (baseAngle + angles[idx]) % 360;
                            tx = mover.stats[10] + 80 * World.cos(ang) / 65536;
                            ty = mover.stats[11] + 80 * World.sin(ang) / 65536;
                            // The single & runs both checks even when the first one fails.
                            found = mover.canReach(anchor, tx, ty) & mover.isPathClear(mover, tx, ty);
                            idx++;
                        }
                        if (found) {
                            mover.stats[0] = (short) tx;
                            mover.stats[1] = (short) ty;
                            mover.setMode2(2);
                        }
                    }
                }
            }
        }
        return true;
    }

    private boolean canAttack(Actor ai1) {
        if (!isOnScreen())
            return false;
        if (getAttackAngle(ai1) != 3)
            return true;
        return false;
    }

    private int getAttackAngle(Actor ai1) {
        if (ai1 != null && isOnScreen()) {
            int n = aimOffsets[data[8]][0];
            int n2 = aimOffsets[data[8]][1];
            int n3 = aimOffsets[data[8]][2];
            return rangeBand(ai1, n3, n2, n);
        }
        return -1;
    }

    private boolean isInMeleeRange(Actor ai1) {
        int angle = getAttackAngle(ai1);
        if (angle == 1 || angle == 2)
            return true;
        return false;
    }

    private boolean isPathClear(Actor ai1, int i, int i1) {
        // Flag 0x80 is held only while the two collision tests run, and it is cleared before
        // returning. Any change here must keep it paired.
        flags |= 0x80;
        boolean flag = !World.collidesWithMap(i, i1, ai1.posX, ai1.posY, 3)
                & !World.collidesWithActors(i, i1, ai1.posX, ai1.posY, 6);
        flags &= ~0x80;
        return flag;
    }

    private boolean isAttackReady() {
        // data[15] counts down from column 1, so this is true for the first column-2 ticks after
        // startCooldown. With 30 and 10, that is while data[15] is 21..30.
        if (data[15] > rangeTable[data[8]][1] - rangeTable[data[8]][2])
            return true;
        return false;
    }

    private boolean startCooldown() {
        // A new cooldown starts only once the previous one has run out. The effect actor's slot is
        // kept in stats[10].
        if (data[15] > 0)
            return false;
        data[15] = (byte) rangeTable[data[8]][1];
        if (target != null)
            faceTowards(target);
        int index = World.allocateSlot(200);
        Actor effect = World.getActor(index);
        effect.initSingle(2, posX, posY, rangeTable[data[8]][2]);
        stats[10] = (short) index;
        return true;
    }

    private boolean stepAside(Actor ai1, int distance, int mode) {
        if (ai1 == null)
            return false;
        int dx = ai1.posX - posX;
        int dy = ai1.posY - posY;
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        int max = absDx > absDy ? absDx : absDy;
        int stepX, stepY;
        if (max != 0) {
            // The offset has length `distance` along the longer axis toward ai1. With dx = 10, dy
            // = -20 and distance 32, the offset is (16, -32). When ai1 shares the position, both
            // offsets are 0.
            stepX = (dx * distance << 6) / max;
            stepY = (dy * distance << 6) / max;
        } else {
            stepX = dx * distance << 6;
            stepY = dy * distance << 6;
        }
        int offX = stepX >> 6;
        int offY = stepY >> 6;
        // Mode 1 sets the destination directly away from ai1 without testing collisions. Only
        // stats[0] and stats[1] change, and the actor itself does not move.
        if (mode == 1) {
            int newX = posX - offX;
            int newY = posY - offY;
            stats[0] = (short) newX;
            stats[1] = (short) newY;
            return true;
        }
        // (-offY, offX) and (offY, -offX) are the two perpendicular sides. A coin flip decides
        // which one is tried first.
        int ax, ay, bx, by;
        if (World.random(2) == 0) {
            ax = posX - offY;
            ay = posY + offX;
            bx = posX + offY;
            by = posY - offX;
        } else {
            bx = posX - offY;
            by = posY + offX;
            ax = posX + offY;
            ay = posY - offX;
        }
        if (!World.collidesWithMap(ax, ay, posX, posY, 3) && !World.collidesWithActors(ax, ay, posX, posY, 6)) {
            stats[0] = (short) ax;
            stats[1] = (short) ay;
            return true;
        }
        if (!World.collidesWithMap(bx, by, posX, posY, 3) && !World.collidesWithActors(bx, by, posX, posY, 6)) {
            stats[0] = (short) bx;
            stats[1] = (short) by;
            return true;
        }
        return false;
    }

    public final void reactToAttacker(Actor ai1) {
        if (ai1 == null)
            return;
        if (data[2] != 1 && ai1.animData[0] != 21 && ai1.animData[0] != 22)
            return;
        if ((data[24] & 3) == 0)
            return;
        if (isAttackReady())
            return;
        if (state != 1 && state != 2 && state != 6 && state != 8)
            return;
        if (state == 8 && stats[2] <= 0)
            return;
        if ((data[16] & 2) != 0)
            return;
        if (stats[12] > 0)
            return;
        // data[10] is the reaction chance in percent, halved when data[16] bit 4 is set.
        int n = (data[16] & 4) != 0 ? data[10] >> 1 : data[10];
        if (World.random(100) >= n) {
            if (ai1.animData[0] == 22 || ai1.animData[0] == 21) {
                // On a failed roll, only a ranged shot starts a cooldown.
                setState2(1);
                startCooldown();
            }
            return;
        }
        boolean bashDone = false;
        boolean isMelee = ai1.animData[0] == 12 || ai1.animData[0] == 13;
        boolean isRanged = ai1.animData[0] == 21 || ai1.animData[0] == 22;
        if ((data[24] & 1) != 0 && (isMelee || isRanged)
                && stepAside(target, 32, 0)) {
            data[13] = 0;
            data[20] = 10;
            state = Integer.MIN_VALUE;
            setState2(2);
            bashDone = true;
        }
        if ((data[24] & 2) != 0 && !bashDone) {
            if (data[15] <= 0 && !isRanged) {
                setState2(1);
                startCooldown();
            }
            return;
        }
    }

    private boolean canTarget(Actor ai1) {
        if ((ai1.flags & 0x10) != 0)
            return false;
        if (!isOnScreen())
            return false;
        return isTargetable(ai1);
    }

    private static boolean isTargetable(Actor actor) {
        short health;
        if (actor.type == 0) {
            health = actor.data[2];
        } else if (actor.type == 9) {
            health = actor.stats[6];
            // Type 9 in state 12 is never targetable, whatever its health.
            if (actor.state == 12)
                return false;
        } else if (actor.type != 38 && (actor.flags & 0xc000) == 0) {
            health = actor.stats[2];
        } else {
            // Type 38 and actors flagged 0xc000 always count as alive.
            health = 1;
        }
        if (health > 0)
            return true;
        return false;
    }

    private boolean findTarget() {
        boolean found = false;
        Actor candidate = null;
        // Bit 1 picks the player except in game mode 3. Bits 4 and 2 take the first type-9 actor
        // in slot order with data[2] of 1 or 0 respectively.
        if ((data[23] & 1) != 0 && World.gameMode != 3) {
            candidate = World.player;
        } else {
            for (int index = World.firstActor; index < World.actorCount; index++) {
                if (World.actors[index] != null && World.actors[index].type == 9) {
                    if ((data[23] & 4) != 0 && World.actors[index].data[2] == 1) {
                        candidate = World.actors[index];
                        break;
                    }
                    if ((data[23] & 2) != 0 && World.actors[index].data[2] == 0) {
                        candidate = World.actors[index];
                        break;
                    }
                }
            }
        }
        if (candidate == null)
            return false;
        if (canTarget(candidate)) {
            if (stats[4] > 0) {
                if (stats[4] <= 0)
                    return found;
                int targetX = candidate.posX;
                int targetY = candidate.posY;
                // Accept only a candidate in the quadrant the actor is facing.
                int quadrant = posX - targetX >> 31 & 1 | targetY - posY >> 30 & 2;
                int facing = getPriority();
                // For facing 0 this accepts quadrants 2 and 3, for 1 it accepts 1 and 3, for 2 it
                // accepts 0 and 1, and for 3 it accepts 0 and 2. Any other quadrant rejects the
                // candidate, but only while stats[4] holds a waypoint.
                if (2 - ((facing ^ facing >> 1) & 1) != quadrant && (facing - 2 >> 31 & 3) != quadrant)
                    return found;
            }
            found = true;
            target = candidate;
        }
        return found;
    }

    private void setDestination(short x, short y) {
        stats[0] = x;
        stats[1] = y;
    }

    // Moves the destination along the chain of waypoints.
    private void followWaypoint() {
        Actor waypoint;
        // stats[4] is the current waypoint slot, and the chain ends at a value of 0 or less. When
        // a next waypoint exists, its position overrides the current one's.
        if (stats[4] > 0 && (waypoint = World.getActor(stats[4])) != null) {
            if (waypoint.stats[0] > 0) {
                stats[0] = (short) waypoint.posX;
                stats[1] = (short) waypoint.posY;
            }
            stats[4] = waypoint.stats[2];
            Actor next;
            if (stats[4] > 0 && (next = World.getActor(stats[4])) != null) {
                stats[0] = (short) next.posX;
                stats[1] = (short) next.posY;
            }
        }
    }

    public final void setAllies(Actor first, Actor second) {
        // Slots are stored as bytes, so only slots up to 127 keep their value.
        data[5] = (byte) first.slot;
        data[6] = (byte) second.slot;
        World.player.animData[10] = 0;
        World.player.setBits(142590056);
        World.iconSlots[0] = 3;
        World.iconSlots[1] = 6;
        World.iconSlots[2] = 5;
        World.showIcon(getIcon(), 1 << World.iconSlots[World.slotIndex]);
        // Raising both allies to at least 5 makes them count as available targets in
        // chooseMoveFrame.
        if (first.stats[6] < 5)
            first.stats[6] = 5;
        if (second.stats[6] < 5)
            second.stats[6] = 5;
        first.applyFlag(284);
        second.applyFlag(284);
    }
}
