package unnamed;

/**
 * The fixed indices used below, up to attrs[26], stats[22] and vars[16], require arrays at least
 * that long.
 */
public final class Actor implements Renderable
{
    int type;
    int id;
    int flags;
    int x, y;

    int stateTick;
    int spriteId, animation;
    int state;
    private int timer;

    byte[] attrs;
    short[] stats;
    int[] vars;
    private int[] extraData;
    private short targetX = -1;
    private short targetY = -1;
    Actor target;

    public static int sharedCounter;
    short variant;

    private static int[] typeSprites =
    {
        49, 1, 4, 4, 4, 47, 48, 4, 35, 4
    };
    private static int[] typeFlags =
    {
        0, 0, 1, 1, 1, 0, 0, 0, 0, 0
    };
    /**
     * Indexed by attrs[12], so that field must stay in 0..6.
     */
    private static int[] kindSprites =
    {
        23, 4, 4, 23, 4, 4, 4
    };
    private static int[] kindOffsets =
    {
        0, -1, 0, -1, -1, -1, -1
    };
    private static int[] kindExtras =
    {
        0, 0, 0, 0, 0, 0, 0
    };
    public static final int typeGroups[];
    public static final int typeDefaults[];
    private static int stateTable[][];
    private static byte[][][] scriptTable;
    private static byte indexTable[];
    private static byte[] spawnData;
    private static int offsetTable[];
    private static byte[] dropTable;
    private static byte[] soundTable;
    private static byte frameTables[][];
    private static byte[][] pathTables;
    private static byte speedTable[];
    private static byte actionTables[][];
    private static short statTables[][];
    private static int valueTable[];

    private void resetAttackCounters()
    {
        this.vars[14] = 0;
        this.vars[15] = 60;
        this.vars[16] = 0;
    }

    private boolean isReachable(Actor other, int x, int y)
    {
        if (other.type == 2 && (other.attrs[1] == 5 || other.attrs[1] == 2))
        {
            // The overlap test reads boxes as [left, top, right, bottom]. Touching edges count as
            // overlap, and a null box on other also returns true.
            int ownBox[] = getClickBox();
            int otherBox[];
            if ((otherBox = other.getClickBox()) == null || ownBox[2] >= otherBox[0] && ownBox[0] <= otherBox[2] && ownBox[1] <= otherBox[3] && ownBox[3] >= otherBox[1])
            {
                return true;
            }
        }
        // Example: x=10, other.x=20, y=8, other.y=5 gives 1 | 2 = 3. Bit 0 is set when other lies
        // at a larger x and bit 1 when other lies at a smaller y, while both differences stay
        // within ±2^30.
        int quadrant = x - other.x >> 31 & 1 | other.y - y >> 30 & 2; // direction from (x, y) to other
        // For attrs[0] in 0..3 the test below accepts two quadrants each: 0 accepts 2 and 3, 1
        // accepts 1 and 3, 2 accepts 0 and 1, and 3 accepts 0 and 2.
        byte attrBytes[] = attrs;
        // accept only when the facing in attrs[0] matches that direction
        if (2 - ((attrBytes[0] ^ attrBytes[0] >> 1) & 1) != quadrant && (attrBytes[0] - 2 >> 31 & 3) != quadrant)
        {
            return false;
        }

        return true;
    }

    private int pathCost(Actor other)
    {
        // squared distance, or MIN_VALUE when other can't be reached
        int dx = this.x - other.x;
        int dy = other.y - this.y;
        // The sum stays in int range while both differences are within ±32767.
        int distance = dx * dx + dy * dy;
        if (World.isBlocked(other.getScreenBounds()))
        {
            distance = 0x80000000;
        }
        else
        {

            // The 0x80 bit is set on other only for the line and trigger checks, and other's flags
            // are then restored to their exact previous value.
            int savedFlags = other.flags;
            other.flags |= 0x80;
            if (World.isLineBlocked(this.x, this.y, other.x, other.y, 1))
            {
                distance = 0x80000000;
            } else
            if (!other.hasTrigger())
            {
                distance = 0x80000000;
            }
            other.flags = savedFlags;
        }
        return distance;
    }

    /**
     * Without forceSearch, a selection that is still reachable is kept. Otherwise the choice is
     * the closest candidate strictly farther than the current selection, wrapping to the overall
     * closest when none is farther. ignoreCurrent makes it pick the closest outright.
     */
    public final void selectTarget(boolean forceSearch, boolean ignoreCurrent)
    {
        int initialCost = Integer.MIN_VALUE;
        Actor current = World.selected;
        Object self = this;
        int currentCost = initialCost;
        Object nearest = null;
        int nearestCost = 0x80000000;
        Object nextFarther = null;
        int nextCost = 0x80000000;

        if (current != null)
        {
            currentCost = ((Actor)self).pathCost(((Actor) (current)));
            // An unreachable or blocked selection is deselected before any search, so it is never
            // kept.
            if (currentCost == 0x80000000 || !((Actor) (self)).isReachable(((Actor) (current)), ((Actor) (self)).x, ((Actor) (self)).y))
            {
                ((Actor) (current)).applyAction(false);
                current = null;
                World.selected = null;
                currentCost = 0x80000000;
            }

            if (!forceSearch && current != null)
                return;

            if (ignoreCurrent)
            {
                currentCost = 0x80000000;
            }
        }

        // A candidate at the same squared distance as the current selection is not counted as
        // farther. Among equal costs the first in array order wins, since both comparisons are
        // strict.
        for (int index = World.firstActor; index < World.actorCount; index++)
        {
            Actor candidate = World.actors[index];
            // In phases 1 and 2 only actors with a bit of 0x8e000 qualify, and every phase also
            // requires hasTrigger.
            if ((World.phase == 1 || World.phase == 2) && (candidate.flags & 0x8e000) == 0 || !candidate.hasTrigger())
            {
                continue;
            }
            boolean farther = false;
            int cost;
            if (((Actor) (self)).isReachable(candidate, ((Actor) (self)).x, ((Actor) (self)).y))
            {
                cost = ((Actor) (self)).pathCost(candidate);
            } else
            {
                cost = 0x80000000;
            }

            if (cost == 0x80000000)
            {
                continue;
            }

            if (nearestCost == 0x80000000 || nearestCost > cost)
            {
                nearest = candidate;
                nearestCost = cost;
            }

            if (cost > currentCost && (nextCost == 0x80000000 || nextCost > cost))
            {
                farther = true;
            }

            if (farther)
            {
                nextFarther = candidate;
                nextCost = cost;
            }
        }

        // When nothing is reachable, chosen is null and the current selection, possibly already
        // cleared, is stored back unchanged.
        Object chosen = nextFarther == null ? nearest : nextFarther;
        if (chosen != null)
        {
            if (current != null)
            {
                ((Actor) (current)).applyAction(false);
            }
            ((Actor) (chosen)).applyAction(true);
            current = (Actor) chosen;
            World.view.refresh();
        }
        World.selected = ((Actor) (current));
    }

    /**
     * Commands 23, 24 and 25 take the final branch, and every other id goes through the chain
     * below. With no selection the cursor is reset and nothing else runs.
     */
    public final void handleCommand(int kCmdId)
    {
        if (World.selected == null)
        {
            World.setCursor(-1, 0);
            return;
        }
        setCursor(World.selected.x, World.selected.y);
        Actor effect = null;
        if (kCmdId != 25 && kCmdId != 23 && kCmdId != 24)
        {
            if (kCmdId == 27)
            {
                if (World.selected.type == 9)
                {
                    World.selected.setStage(12);
                    World.selected.stats[9] = 100;
                    World.selected.applyAction(false);
                    World.selected = null;
                    World.setMode(5, -1);
                    (effect = World.createActor(13)).initAt(World.cursor.x, World.cursor.y - 37, 10, 465);
                    effect.setVelocity(-1, 2, 1);
                    World.addActor(effect);
                }
            } else if (kCmdId == 26)
            {
                if (World.selected.type == 9)
                {
                    World.selected.stats[9] = 100;
                    World.selected.stats[6] = World.selected.stats[9];
                    World.setMode(2, -1);
                    (effect = World.createActor(13)).initAt(World.cursor.x, World.cursor.y - 74, 10, 462);
                    effect.setVelocity(-1, 2, 1);
                    World.addActor(effect);
                } else if (World.selected.type == 35)
                {
                    World.selected.stats[22] = World.selected.stats[20];
                    World.selected.setMode2(11);
                    World.selected.attrs[1] = 60;
                    World.selected.clearFrames();
                    (effect = World.createActor(13)).initAt(World.cursor.x, World.cursor.y - 37, 10, 628);
                    effect.setVelocity(-1, 0, 0);
                    World.addActor(effect);
                }
                // Command 26 always ends with the selection cleared, whatever the selected type.
                if (World.selected != null)
                {
                    World.selected.applyAction(false);
                    World.selected = null;
                }
            } else if (kCmdId == 16)
            {
                setAction2(3);
                vars[2] = kCmdId;
                World.selected.applyAction(false);
                World.clearSelection();
                if (World.selected.type == 19 && World.selected.stats[0] != -1)
                {
                    World.sendCommand(World.selected.stats[0], 0);
                }
                return;
            }
            else if (kCmdId == 28)
            {
                // Only attrs[1] of 10 does anything here, and command 28 always returns.
                switch (World.selected.attrs[1])
                {
                    case 10:
                        World.setMode(22, -1);
                        int spawnX = World.selected.x;
                        int spawnY = World.selected.y;
                        Actor spawned;
                        (spawned = World.newActor(World.allocSlot(2))).spriteId = 52;
                        spawned.x = spawnX;
                        spawned.y = spawnY;
                        spawned.attrs[0] = 0;
                        spawned.attrs[1] = 11;
                        spawned.attrs[2] = 0;
                        spawned.attrs[3] = 11;
                        spawned.attrs[5] = 9;
                        spawned.stats[2] = 0;
                        spawned.stats[3] = 0;
                        spawned.stats[4] = 0;
                        spawned.stats[5] = 0;
                        spawned.vars[10] = 0;
                        spawned.attrs[9] = 0;
                        spawned.attrs[10] = 0;
                        spawned.stats[1] = 0;
                        spawned.stats[6] = -1;
                        spawned.stats[7] = -1;
                        spawned.stats[0] = -1;
                        spawned.stateTick = 1;
                        spawned.state = 0x80000000;
                        spawned.setState3(0);
                        World.selected.applyAction(false);
                        World.selected = null;
                        break;
                }
                return;
            }
            else if (kCmdId == 11 || kCmdId == 19 || kCmdId == 18)
            {
                // States 6 and 3 are left as they are; every other state switches to action 3.
                if (state != 6 && state != 3)
                {
                    setAction2(3);
                }

                vars[2] = kCmdId;
                vars[4] = World.selected.x;
                vars[5] = World.selected.y;
                vars[3] = 16777215;
                // Command 18 keeps the selection's action applied, while 11 and 19 turn it off
                // first.
                if (kCmdId != 18)
                {
                    World.selected.applyAction(false);
                }

                if (kCmdId == 19)
                {
                    World.useItem();
                    return;
                }

                if (kCmdId == 11)
                {
                    World.openMenu();
                    return;
                }

                if (kCmdId == 18)
                {
                    World.closeMenu();
                    return;
                }
            }
            else
            {
                if (kCmdId == 8 || kCmdId == 9)
                {
                    // attrs[6] is 4 at power 200 or more, otherwise 6.
                    if (World.power >= 200)
                    {
                        attrs[6] = 4;
                    } else
                    {
                        attrs[6] = 6;
                    }

                    // Type 12 selections always switch to action 6, even from states 3 and 6.
                    if (World.selected.type == 12)
                    {
                        setAction2(6);
                    }
                    else if (state != 6 && state != 3)
                    {
                        setAction2(3);
                    }

                    vars[2] = kCmdId;
                    vars[4] = World.selected.x;
                    vars[5] = World.selected.y;
                    vars[3] = 16777215;
                    World.applyResult(World.calcResult(kCmdId));
                    return;
                }

                // Other commands act only when the low 23 bits of calcResult are nonzero.
                // calcResult is evaluated again for applyResult.
                if ((World.calcResult(kCmdId) & 0x7fffff) != 0)
                {
                    if (state != 6 && state != 3)
                    {
                        setAction2(3);
                    }
                    vars[2] = kCmdId;
                    vars[4] = World.selected.x;
                    vars[5] = World.selected.y;
                    vars[3] = 16777215;
                    World.applyResult(World.calcResult(kCmdId));
                }
            }
        }
        else
        {
            if (kCmdId == 25 && World.selected.type == 9)
            {
                if (World.selected.state != 3)
                {
                    int command;
                    // findChild signals no match with MIN_VALUE, and stats[15] is the fallback. A
                    // negative result sends no command.
                    if ((command = World.findChild(0, World.selected.id)) == 0x80000000)
                    {
                        command = World.selected.stats[15];
                    }
                    if (command >= 0)
                    {
                        World.sendCommand(command, 0);
                        World.selected.approachUnit(World.cursor);
                    } else
                    if ((World.selected.stats[5] & 0x40) != 0 && World.cooldowns[2] <= 0 && World.cursorIndex < World.cursorCount && World.canSelect(World.cursorIndex) != 0x80000000)
                    {
                        World.playSound(World.slotOf(World.cursorIndex), 1, 315, 1, 1);
                    }
                }
                if (World.selected != null)
                {
                    World.selected.applyAction(false);
                    World.selected = null;
                }
            }
            // A type 9 with command 25 has just cleared the selection, so the code below runs only
            // for type 2 selections.
            if (World.selected == null || World.selected.type != 2)
            {
                return;
            }
            if (World.camera != null)
            {
                int box[] = World.selected.getDrawBox();
                if (box != null)
                {
                    // This centres the camera on the box. For example, box x from 10 to 30 gives
                    // 20, and the shift rounds toward negative infinity.
                    World.camera.x = box[2] + box[0] >> 1;
                    World.camera.y = box[3] + box[1] >> 1;
                }
            }

            switch (World.selected.attrs[1])
            {
                case 7:
                    // Toggles between states 0 and 6. In other states only the timer and event
                    // calls below run.
                    if (World.selected.state == 0)
                    {
                        World.selected.setState3(6);
                        World.selected.timer = 15;
                    }
                    else if (World.selected.state == 6)
                    {
                        World.selected.setState3(0);
                        World.selected.timer = 0;
                    }
                    World.setTimer(1);

                    if ((World.worldFlags & 0x100) == 0)
                    {
                        World.triggerEvent((short)8);
                    }
                    break;

                case 13:
                    if (World.selected.stats[9] != -1)
                    {
                        short bonusKey = 0;
                        // Values below -1 fall back to key 0, while -1 itself is passed through.
                        if (World.selected.stats[10] >= -1)
                        {
                            bonusKey = World.selected.stats[10];
                        }
                        World.setPending(World.selected.stats[9] + World.bonusFor(bonusKey), World.selected.stats[8]);
                    }
                    World.selected.setState3(2);
                    return;
            }
            return;
        }
    }

    /**
     * Bars are 28 pixels wide at a value of 125. For example, 60 gives 60*28/125 = 13.
     */
    public final void draw(Painter graphics)
    {
        int barX = x - 14 - World.viewX;
        int barY = y - 65 - World.viewY;
        int healthWidth = attrs[2] * 28 / 125;
        // Any positive health keeps at least one pixel, since values 1..4 round down to 0.
        if (attrs[2] > 0 && healthWidth == 0)
        {
            healthWidth = 1;
        }
        int lastWidth = attrs[4] * 28 / 125;

        Animation sprites[] = World.sprites;

        Animation.setGraphics(graphics);
        sprites[7].drawFrame(0, barX, barY, 0);

        // red bar for attrs[4], green bar for the current health
        graphics.setColor(0xff0000);
        graphics.fillRect(barX, barY + 1, lastWidth, 3);

        // Green is drawn over red, so only the part of attrs[4] above current health stays red.
        graphics.setColor(65280);
        graphics.fillRect(barX, barY + 1, healthWidth, 3);
        if (vars[11] > 0)
        {
            graphics.setColor(0xffffff);
            graphics.fillRect(barX, barY + 1, healthWidth, 3);
            graphics.setColor(12437450);
            // The outline blinks once vars[11] drops below 50, showing for 4 of every 6 values.
            if (vars[11] >= 50 || vars[11] % 6 < 4)
            {
                graphics.drawRect(barX + 1, barY + 1, healthWidth - 2, 2);
            }
        }
    }

    /**
     * While vars[11] is positive, every hit counts as 2 whatever damage is passed.
     */
    private void takeDamage(int damage)
    {
        if (vars[11] > 0)
        {
            damage = 2;
        }

        int health = attrs[2];

        if (World.phase == 3)
        {
            // The flash runs before the exhaustion check, so it happens even when no damage is
            // applied.
            World.flashScreen(0);
        }

        if (isExhausted())
        {
            return;
        }
        World.dirty = true;
        World.view.refresh();

        // For nonnegative damage, health ends at zero at most. For example, 5 health and 9 damage
        // leave 0.
        health -= Math.min(damage, health);
        if (health < 0)
        {
            health = 0;
        }
        setHealth(health);

        // In phases 1 and 2, each hit reselects the closest target and ignores the current one.
        if (World.phase == 1 || World.phase == 2)
        {
            selectTarget(true, true);
        }
        if (health > 0)
        {
            // Hits of 3 or less on a surviving actor trigger no reaction. With vars[11] set,
            // damage is 2, so there is never one.
            if (damage > 3)
            {
                setAction2(8);
                World.shake(20);
            }
        }
        else
        {
            setAction2(9);
        }

        return;
    }

    /**
     * attrs[4] trails the displayed health. Before the new value is written it is raised to the
     * old one, and it is never lowered here. For example, health going from 100 to 70 with
     * attrs[4] at 80 leaves attrs[4] at 100.
     */
    private void setHealth(int health)
    {
        if (attrs[4] < attrs[2])
        {
            attrs[4] = attrs[2];
        }

        // Health is stored as a byte, so values above 127 wrap.
        attrs[2] = (byte)health;

        // attrs[3] follows health except when attrs[5] is 1.
        if (attrs[5] != 1)
        {
            attrs[3] = attrs[2];
        }
    }

    public final boolean isStunned()
    {
        if (vars[11] > 0)
        {
            return true;
        }
        return false;
    }

    public final void spawnMissile()
    {
        // The base is 120, raised by 100 from wave 400 and by 200 from wave 600, giving 120, 220
        // or 320.
        vars[6] = 120;
        if (World.wave >= 600)
        {
            vars[6] += 200;
        } else
        if (World.wave >= 400)
        {
            vars[6] += 100;
        }

        Actor actor;
        int slot = World.allocSlot(200);
        (actor = World.newActor(slot)).spriteId = 68;
        actor.initSingle(0, x, y, 120);
        vars[7] = slot;
        (actor = World.createActor(13)).initAt(x, y - 37, 10, 464);
        World.addActor(actor);
    }

    public final boolean isCharging()
    {
        if (vars[6] > 0)
        {
            return true;
        }
        return false;
    }

    public final void fireSpecial()
    {
        // Fires only when vars[8] is exactly 42, then resets it to 0.
        if (vars[8] != 42)
        {
            return;
        }

        World.playTone(32);
        vars[8] = 0;

        Actor actor;
        int slot = World.allocSlot(200);

        (actor = World.newActor(slot)).initSingle(2, x, y, maxEnergy());
        vars[9] = slot;
        (actor = World.createActor(13)).initAt(x, y - 37, 10, 399);
        World.addActor(actor);
        World.setTimer(5);

    }

    /**
     * Returns 30 at power 300 or more, otherwise 16.
     */
    private static int maxEnergy()
    {
        if (World.power >= 300)
        {
            return 30;
        } else
        {
            return 16;
        }
    }

    public final boolean isExhausted()
    {
        // True only when bit 0x4000 of vars[10] is set and vars[8] is below maxEnergy.
        if (vars[8] < maxEnergy() && (vars[10] & 0x4000) != 0)
        {
            return true;
        }
        return false;
    }

    public final void addFlag(int bit)
    {
        World.unlockMask |= bit;
        vars[10] |= bit;
        // Only a single-bit argument can match a bitIndex entry. A mask with several bits still
        // sets them but records no owner.
        for (int index = 0; index < World.bitIndex.length; index++)
        {
            if (bit == 1 << World.bitIndex[index])
            {
                World.bitOwner[index] = World.bitIndex[index];
            }
        }

        Icon icon = new Icon(250, 0);
        int textIndex;
        // indexOfBit returns MIN_VALUE for bits without a text entry, and those bits get no
        // message.
        if ((textIndex = World.indexOfBit(bit)) != 0x80000000)
        {
            Icon nameText = TextFormatter.format(World.nameTable[textIndex], null);
            icon.append(nameText);
            icon.append(" : ");
            icon.append(TextFormatter.format(World.descTable[textIndex], nameText));
            World.showMessage(icon, 1, 545);
        }
        // Fires once all 29 low bits are unlocked, as long as worldFlags bit 0x800 is clear.
        if ((World.unlockMask & 0x1fffffff) == 0x1fffffff && (World.worldFlags & 0x800) == 0)
        {
            World.triggerEvent((short)11);
        }
    }

    public final void setBits(int bits)
    {
        vars[10] |= bits;
    }

    public final void clearBits(int bits)
    {
        vars[10] &= ~bits;
    }

    /**
     * stats[2] must be set before this call, since stats[3] copies it. The home position is stored
     * as shorts, so coordinates outside short range are truncated.
     */
    private void initStats()
    {
        this.attrs[9] = 1;
        this.attrs[13] = 0;
        this.attrs[19] = 5;
        if (this.attrs[19] > 10)
        {
            this.attrs[19] = 10;
        }
        this.attrs[10] = 70;
        this.attrs[11] = 30;
        this.attrs[18] = this.attrs[11];
        // 30 >> 2 gives 7.
        this.attrs[20] = (byte)(this.attrs[11] >> 2);
        this.stats[5] = 70;
        this.stats[3] = this.stats[2];
        this.attrs[24] = 13;
        this.attrs[23] = 7;
        this.attrs[26] = 0;
        this.stats[6] = -1;
        this.stats[15] = -1;
        this.stats[16] = -1;
        this.stats[0] = (short)this.x;
        this.stats[1] = (short)this.y;
        this.timer = 0;
    }

    /**
     * When no free spot is found near the cursor, the allocated actor is discarded.
     */
    private void spawnShot(int spotKind, int spotRange)
    {
        Actor actor;
        int slot = World.allocSlot(12);

        (actor = World.newActor(slot)).x = World.cursor.x;
        actor.y = World.cursor.y;
        short spot[];
        if ((spot = findFreeSpot(spotKind, World.cursor, spotRange)) != null)
        {
            actor.setPosition(spot[0], spot[1]);
            actor.x = spot[0];
            actor.y = spot[1];
            int direction = getDirection(this.x - actor.x, this.y - actor.y);
            // x and y are saved before setPriority and the sprite lookup and written back
            // afterwards, so the spot found stays the final position.
            int savedX = actor.x;
            int savedY = actor.y;
            actor.attrs[7] = 1;
            actor.setPriority(direction);
            actor.attrs[8] = 2;
            actor.attrs[12] = 2;
            actor.spriteId = kindSprites[actor.attrs[12]];
            actor.x = savedX;
            actor.y = savedY;
            actor.stats[2] = 70;
            actor.initStats();
            actor.flags |= 0x10;
            actor.state = 0x80000000;
            actor.setState2(15);

        }
        else
        {
            World.discardActor(actor);
        }
    }

    /**
     * Returns true after clamping stats[2] to 0 and entering state 12. State 12 is exempt from the
     * death check in setState2, so this call does not recurse.
     */
    private boolean checkDeath()
    {
        if (stats[2] <= 0)
        {
            stats[2] = 0;
            stats[12] = 0;
            stats[11] = 75;
            attrs[16] = 0;
            setState2(12);
            return true;
        }
        return false;
    }

    /**
     * Each state shows its base frame plus getPriority(), with bases spaced four apart.
     */
    public final void setState2(int newState)
    {
        // Re-entering the current state is a no-op, so stateTick is not reset.
        if (state == newState)
        {
            return;
        }

        // While stats[12] is positive, only states 1, 8 and 10 are accepted.
        if (stats[12] > 0 && newState != 1 && newState != 8 && newState != 10)
        {
            return;
        }

        // check death condition
        if (newState != 12 && newState != 13 && newState != 16 && state != 0 && state != 3 && state != 15)
        {
            if (checkDeath())
            {
                return;
            }
        }

        state = newState;

        // Every state change clears bits 0x1000 and 0x80 and restarts stateTick at 1. The cases
        // below set these bits again where needed.
        flags &= 0xffffefff;
        flags &= 0xffffff7f;
        stateTick = 1;

        // Bit 0x10 survives only into states 0 and 3.
        if (state != 0 && state != 3)
        {
            flags &= 0xffffffef;
        }

        if (state == 0 || state == 3 || state == 15 || state == 16)
        {
            flags |= 0x80;
            flags |= 0x400;
        }
        else
        {
            flags &= 0xffffff7f;
            flags &= 0xfffffbff;
        }

        // The stored command fires once, on reaching state stats[16]. stats[15] is then cleared so
        // it cannot repeat.
        if (stats[15] != -1 && stats[16] != 0 && state == stats[16])
        {
            World.sendCommand(stats[15], 0);
            stats[15] = -1;
        }

        switch (newState)
        {
            case 0:
                setFrame(4 + getPriority());
                return;

            case 1:
                setFrame(4 + getPriority());
                return;

            case 2:
                setFrame(0 + getPriority());
                return;

            case 3:
                if (target == null)
                {
                    target = World.cursor;
                }
                setFrame(4 + getPriority());
                return;

            case 4:
                if (target != null)
                {
                    faceTowards(target);
                }
                setFrame(8 + getPriority());
                flags |= 0x1000;
                return;

            case 5:
                if (target != null)
                {
                    faceTowards(target);
                }
                setFrame(12 + getPriority());
                flags |= 0x1000;
                return;

            case 6:
                if (target != null)
                {
                    faceTowards(target);
                }

                setFrame(36 + getPriority());
                flags |= 0x1000;
                return;

            case 7:
                setFrame(16 + getPriority());
                flags |= 0x1000;
                return;

            case 8:
                setFrame(20 + getPriority());
                return;

            case 9:
                setFrame(0 + getPriority());
                stepAside(target, 25, 2);
                break;

            case 10:
                setFrame(24 + getPriority());
                flags |= 0x1000;
                return;

            case 11:
                setFrame(28 + getPriority());
                return;

            case 12:
                flags |= 0x1000;
                // Entering state 12 or 13 keeps an animation already on frame 24 + getPriority()
                // instead of restarting it.
                if (animation != 24 + getPriority())
                {
                    setFrame(24 + getPriority());
                }
                clearProjectiles();
                return;

            case 13:
                flags |= 0x1000;
                if (animation != 24 + getPriority())
                {
                    setFrame(24 + getPriority());
                }
                timer = 0;

                short projectileX = stats[13];
                int projectileY = stats[14];

                // The projectile is raised by 10 for priorities 0 and 3, by 20 for priorities 1
                // and 2, and not at all otherwise.
                switch (getPriority())
                {
                    case 0:
                    case 3:
                         projectileY -= 10;
                         break;

                    case 1:
                    case 2:
                        projectileY -= 20;
                        break;
                }
                spawnProjectile(projectileX, projectileY, 12, 4);

                return;

            case 14:
                setFrame(4 + getPriority());
                spawnProjectile(stats[13], stats[14] - 30, 109, 4);
                return;

            case 15:
                if (target != null)
                {
                    faceTowards(target);
                }
                flags &= 0xffffffef;
                Actor actor;
                (actor = World.createActor(204)).x = x;
                actor.y = y;
                actor.setFrame(0);
                World.addActor(actor);
                setFrame(40 + getPriority());
                return;

            case 16:
                clearProjectiles();
                (actor = World.createActor(204)).x = x;
                actor.y = y;
                actor.setFrame(1);
                World.addActor(actor);
                flags |= 0x1000;
                flags |= 0x80;
                setFrame(44 + getPriority());
                return;
        }
    }

}
