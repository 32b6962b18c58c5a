package unnamed;

public final class Actor implements Renderable {

    private static int[] penaltyTable;
    private static int[] atan2Table;
    private static int[][] rangeTable;
    private static int[] actionCodes = {49, 1, 4, 4, 4, 47, 48, 4, 35,
            4};
    /**
     * Indexed by data[3] for type 9, which sets the blend of the body sprite.
     */
    private static int[] actionFlags = {0, 0, 1, 1, 1, 0, 0, 0, 0,
            0};
    /**
     * Indexed by data[3] for type 9, which sets the palette of the body sprite.
     */
    private static int[] animNext = {-1, 0, 0, 2, 1, -1, -1, 2, -1,
            0};
    private static int[] animIndex = {23, 4, 4, 23, 4, 4, 4};
    /**
     * Indexed by data[12] for type 12, which sets the palette of the body sprite.
     */
    private static int[] offsetTable = {0, -1, 0, -1, -1, -1, -1};
    /**
     * Indexed by data[12] for type 12, which sets the blend of the body sprite.
     */
    private static int[] animCounts = {0, 0, 0, 0, 0, 0, 0};
    private static byte[] effectIds = {21, 22};
    public static final int[] sharedValues;
    private static int[] lengthTable;
    private static byte[][] spriteData;
    private static byte[] blob;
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
    private int[] auxValues;
    private short primaryRef = -1;
    private short secondaryRef = -1;

    int spriteId;
    int delay;
    int frame;

    /**
     * Draws the actor according to type, at its world position minus the camera. Any type without
     * its own case draws nothing. Any temporary change to posY, a palette or a blend is undone
     * before returning, because sprites are shared through World.sprites.
     */
    final void draw(Graphics gfx) {

        // flag 0x10: skip drawing
        if ((flags & 0x10) != 0) return;

        switch (type) {
            case 0: {
                int attackStep;
                int[] coords;
                Animation.bind(gfx);
                World.sprites[70].play(1, posX - World.cameraX, posY - World.cameraY, 0);
                if (World.mode == 3) {
                    World.sprites[11].playFrame(10, World.frameCounter % 4, posX - World.cameraX, posY - World.cameraY, 0);
                } else {
                    // In mode 4 the actor is hidden whenever frameCounter % 3 is 0, so it blinks
                    // on 2 of every 3 frames.
                    if (World.mode != 4 || World.frameCounter % 3 > 0) {
                        // data[0] == 2 draws the body before the beam and any other value draws it
                        // after, which decides whether the beam covers the actor or the actor
                        // covers the beam.
                        if (data[0] == 2) this.drawTo(gfx);
                        attackStep = animData[2];
                        // Beam ends are moved to 1/64-pixel units with a shift of 6, so a
                        // 100-pixel anchor becomes 6400. The bottom end is shifted the same way.
                        if (state == 6 && (attackStep == 19 || attackStep == 11)) {
                            int frame = World.sprites[spriteId].findFrame(delay, this.frame);
                            coords = World.sprites[spriteId].anchorOf(frame, posX, posY);
                            int topBeamX = coords[0] << 6;
                            int topBeamY = coords[1] << 6;
                            int botBeamX = animData[4] << 6;
                            int botBeamY = animData[5] << 6;
                            int beamWidth = animData[3];
                            if ((World.worldFlags & 1) != 0)
                                World.drawOverlay(gfx);
                            if (attackStep == 11) {
                                // While hitFlag is set, the beam is skipped when frameCounter % 5
                                // is 0 or 1, so it shows on 3 of every 5 frames. The flag is
                                // cleared on every draw, so each set of the flag covers one frame
                                // only.
                                if (!World.hitFlag || World.frameCounter % 5 >= 2)
                                    World.drawBeam(gfx, botBeamX, botBeamY, topBeamX, topBeamY,
                                            beamWidth, beamWidth, 224);
                                World.hitFlag = false;
                            } else {
                                World.drawBeam(gfx, botBeamX, botBeamY, topBeamX, topBeamY,
                                        beamWidth, beamWidth, 218);
                            }
                        }
                        if (data[0] != 2) this.drawTo(gfx);
                        // Integer.MIN_VALUE in animData[15] means there is no cursor, so it is
                        // tested before the cursor is drawn.
                        if ((World.mode == 1 || World.mode == 2) &&
                                animData[15] != Integer.MIN_VALUE &&
                                (state == 3 || state == 4 || state == 5 || state == 6 || state == 2 || state == 0)) {
                            Animation cursorAnim = World.sprites[0];
                            int frame = World.sprites[spriteId].findFrame(delay, this.frame);
                            coords = World.sprites[spriteId].anchorOf(frame, posX, posY);
                            cursorAnim.playFrame(animData[15], animData[16], coords[0] - World.cameraX, coords[1] - World.cameraY, 0);
                        }
                    }
                }
                return;
            }
            case 7:
                return;
            case 10:
                return;
            default:
                break;
            case 2: {
                // animData[2] holds a height in 1/64-pixel units, so the shift gives whole pixels;
                // only a positive height takes the lifted branch below.
                int attackStep = animData[2] >> 6;
                if (data[1] == 7 && state == 6 &&
                        (timer & 1) == 0) {
                    Animation auraAnim = World.sprites[0];
                    Animation.bind(gfx);
                    if (data[1] == 7 && data[2] == 3)
                        auraAnim.play(230, posX - 14 - World.cameraX, posY - 55 - World.cameraY, 0);
                    else if (data[1] == 7 && data[2] == 1)
                        auraAnim.play(230, posX + 14 - World.cameraX, posY - 55 - World.cameraY, 0);
                    // After the frame is played, break leaves the switch, and nothing follows it
                    // in this method, so this acts as a return. This path draws on even timer
                    // values only.
                    if (timer != 0) {
                        World.sprites[spriteId].playFrame(0 + data[2], 0, posX - World.cameraX,
                                posY - World.cameraY, 0);
                        break;
                    }
                }
                // The body is drawn raised by attackStep, then lowered by floorDepth scaled by
                // data[7]/128. For example, data[6]=40 with beam heights 10, 5 and 5 gives
                // floorDepth 20, and data[7]=64 gives auraOffset 10. data holds bytes, so both
                // factors lie in -128..127.
                if (attackStep > 0) {
                    int prevY = posY;
                    posY -= attackStep;
                    int botBeamY = Math.abs(animData[3] >> 6);
                    int verticalBeamH = Math.abs(animData[4] >> 6);
                    int topBeamY = Math.abs(animData[5] >> 6);
                    int floorDepth = Math.max(0, data[6] - botBeamY - verticalBeamH - topBeamY);
                    int auraOffset = (floorDepth * data[7]) >> 7;
                    posY += auraOffset;
                    this.drawTo(gfx);
                    if (data[1] == 5) {
                        // Undoing the lift puts the shadow back at ground level. The type 5 shadow
                        // also subtracts auraOffset, so it lands on the original posY.
                        posY += attackStep;
                        World.sprites[70].play(1, posX - World.cameraX, posY - World.cameraY - auraOffset, 0);
                    } else if (data[1] == 2) {
                        posY += attackStep;
                        World.sprites[70].play(4, posX - World.cameraX, posY - World.cameraY + 26, 0);
                    }
                    // posY is restored only after all drawing, so the stored position is the same
                    // after draw returns as before.
                    posY = prevY;
                    break;
                } else {
                    if (data[1] == 8) {
                        if (state == 0) {
                            this.drawTo(gfx);
                            Actor g = World.actorAt(stats[10]);
                            World.drawLink(gfx, 0x18fd3e5a, g.posX - World.cameraX, g.posY - World.cameraY - 60,
                                    animData[13] - World.cameraX, animData[14] - World.cameraY,
                                    animData[15] - World.cameraX, animData[16] - World.cameraY);
                            break;
                        } else if ((state == 6 || state == 2 || state == 4) &&
                                timer > stats[1] -
                                        30 &&
                                timer % 2 == 0) {
                            this.drawTo(gfx);
                            Actor g = World.actorAt(stats[10]);
                            World.drawLink(gfx, 0x18fd3e5a, g.posX - World.cameraX, g.posY - World.cameraY - 60,
                                    animData[13] - World.cameraX, animData[14] - World.cameraY,
                                    animData[15] - World.cameraX, animData[16] - World.cameraY);
                            break;
                        }
                    } else {
                        this.drawTo(gfx);
                    }
                }
                return;
            }
            case 16:
            case 3:
                // Only sprites with flag 0x1000 are played directly, using the low 3 bits of
                // flags. Otherwise, break leads to the default exit and nothing is drawn.
                if ((World.sprites[spriteId].flags & 0x1000) != 0) {
                    World.sprites[spriteId].play(delay, posX - World.cameraX, posY - World.cameraY,
                            flags & 7);
                    return;
                }
                break;
            case 15:
                if ((World.sprites[spriteId].flags & 0x1000) != 0) {
                    // The blend is set from data[0] and reset to 0 because World.sprites entries
                    // are shared between actors.
                    World.sprites[spriteId].setBlend(data[0]);
                    World.sprites[spriteId].play(delay, posX - World.cameraX, posY - World.cameraY,
                            flags & 7);
                    World.sprites[spriteId].setBlend(0);
                    return;
                }
                break;
            case 5:
                drawTo(gfx);
                return;
            case 34:
                if (state != -1)
                    drawTo(gfx);
                return;
            case 38: {
                Animation.bind(gfx);
                World.sprites[70].play(3, posX - World.cameraX, posY - World.cameraY, 0);
                drawTo(gfx);
                if (state == 1 || state == 0) {
                    // The bar shows the remaining part of stats[1], scaled to 22 pixels, and
                    // stats[1] must not be 0. For example, stats[1]=100 and stats[0]=25 give 16.
                    int barW = (stats[1] - stats[0]) * 22 / stats[1];
                    int barX = posX - World.cameraX - 16;
                    int barY = posY - World.cameraY - 27;
                    Animation barAnim = World.sprites[spriteId];
                    int iconX = posX - World.cameraX;
                    int iconY = posY - World.cameraY;
                    barAnim.play(64, iconX, iconY, 0);
                    // The priority icon blinks, showing on 1 of every 3 ticks while state is 1.
                    if (state == 1 && World.ticks % 3 < 1) {
                        barAnim.play(65 + getPriority(), iconX, iconY, 0);
                    }
                    barAnim.playFrame(16, (int) (World.ticks % 8), barX, barY, 0);
                    gfx.setColor(0x11b7ff);
                    gfx.fillRect(barX + 10, barY + 5, barW, 2);
                }
                return;
            }
            case 36: {
                int prevY = posY;
                Animation.bind(gfx);
                World.sprites[70].play(1, posX - World.cameraX, posY - World.cameraY, 0);
                // The body is drawn 40 pixels above the shadow and posY is put back afterwards.
                posY -= 40;
                drawTo(gfx);
                posY = prevY;
                return;
            }
            case 9: {
                int barX, barY;
                int hpLen;
                if (data[2] != 8 && !World.hideStatus &&
                        (stats[5] & 0x8) != 0) {
                    // The HP bar is 28 pixels wide against stats[9], which must not be 0. Any
                    // positive HP shows at least 1 pixel. For example, 1 of 100 gives 0, which
                    // becomes 1.
                    hpLen = stats[6] *
                            28 / stats[9];
                    if (stats[6] >
                            0 &&
                            hpLen == 0)
                        hpLen = 1;
                    barX = posX - 14 - World.cameraX;
                    barY = posY -
                            65 -
                            World.cameraY;
                    Animation.bind(gfx);
                    World.sprites[7].play(0, barX, barY, 0);
                    // The red bar, whose width comes from stats[16], is drawn first. The green
                    // current-HP bar is then drawn over it, so only the lost part stays red.
                    if (stats[6] < stats[16]) {
                        int dmgW = stats[16] * 28 / stats[9];
                        gfx.setColor(0xff0000);
                        gfx.fillRect(barX, barY + 1, dmgW, 3);
                    }
                    gfx.setColor(0xff00);
                    gfx.fillRect(barX, barY + 1, hpLen, 3);
                }
                Animation.bind(gfx);
                World.sprites[70].play(1, posX - World.cameraX, posY - World.cameraY, 0);
                int dir = data[3];
                Animation bodyAnim = World.sprites[spriteId];
                // data[3] indexes animNext and actionFlags, which have 10 entries each, so it must
                // be 0..9. The sprite is shared through World.sprites, so palette and blend are
                // reset after drawing.
                bodyAnim.paletteIndex = animNext[dir];
                bodyAnim.setBlend(actionFlags[dir]);
                drawTo(gfx);
                bodyAnim.paletteIndex = -1;
                bodyAnim.setBlend(0);
                if (data[0] != 3 &&
                        (state ==
                                1 ||
                                state == 2)) {
                    // hpLen is reused here as a marker flag, where -1 means no marker is drawn.
                    hpLen = -1;
                    byte[] drawParams2 = data;
                    boolean hasStarter = World.lookup(0, slot) >= 0;
                    if (hasStarter) {
                        hpLen = 1;
                    } else if (drawParams2[6] != 0 && World.ruleTable[2] != 1 &&
                            World.ruleValue(
                                    World.selectedSlot) != Integer.MIN_VALUE) {
                        hpLen = 1;
                    }
                    if (hpLen != -1)
                        World.sprites[3].play(1, posX - World.cameraX, posY -
                                World.cameraY - 64, 0);
                }
                if (state == 12) {
                    int icon;
                    int offset;
                    // Below 43, icon 115 cycles through frames 0..3. From 43 up, icon 116 plays
                    // frame stats[14]-43. A negative stats[14] gives a negative offset and draws
                    // nothing.
                    if (stats[14] < 43) {
                        icon = 115;
                        offset = stats[14] % 4;
                    } else {
                        icon = 116;
                        offset = stats[14] - 43;
                    }
                    if (offset >= 0)
                        World.sprites[0].playFrame(icon, offset, posX - World.cameraX, posY - World.cameraY, 0);
                }
                return;
            }
            case 11: {
                // The lift in animData[7] (1/64-pixel units) applies to every branch of the inner
                // switch and is undone after it.
                posY -= animData[7] >> 6;
                switch (animData[0]) {
                    default:
                        drawTo(gfx);
                        break;
                    // These cases have no break, so after drawAt they fall through into drawTo
                    // below. drawAt gets the already-lifted position in 1/64-pixel units.
                    case 0:
                    case 3:
                    case 6:
                    case 14:
                    case 17:
                        World.drawAt(gfx, posX << 6, posY << 6);
                    case 1:
                    case 2:
                    case 8:
                    case 9:
                    case 12:
                    case 13:
                    case 15:
                    case 16:
                    case 18:
                    case 20:
                    case 22:
                    case 23:
                    case 30:
                        drawTo(gfx);
                        break;
                    case 21:
                    case 25:
                        Animation jumpAnim = World.sprites[70];
                        Animation.bind(gfx);
                        // The shadow is drawn at ground level by briefly undoing the lift, and the
                        // lift is reapplied before the body is drawn.
                        posY += animData[7] >> 6;
                        jumpAnim.play(2, posX - World.cameraX + 1,
                                posY - World.cameraY + 4, 0);
                        posY -= animData[7] >> 6;
                        drawTo(gfx);
                        break;
                }
                posY += animData[7] >> 6;
                return;
            }
            case 12: {
                if ((flags & 0x10) == 0 && state != 3 && state != 0) {
                    if (state != 13 && state != 3 && state != 15 && state != 16)
                        World.sprites[70].play(1, posX - World.cameraX, posY - World.cameraY, 0);
                    // data[12] indexes animCounts and offsetTable, which have 7 entries each, so
                    // it must be 0..6. Blend and palette are reset because the sprite is shared.
                    int dir = data[12];
                    Animation bodyAnim = World.sprites[spriteId];
                    bodyAnim.setBlend(animCounts[dir]);
                    bodyAnim.paletteIndex = offsetTable[dir];
                    drawTo(gfx);
                    bodyAnim.paletteIndex = -1;
                    bodyAnim.setBlend(0);
                }
                return;
            }
            case 32: {
                if (state != 0) {
                    Animation.bind(gfx);
                    if (state != 5) {
                        World.sprites[70].play(2, posX - World.cameraX + 1,
                                posY - World.cameraY + 5, 0);
                        drawTo(gfx);
                    } else {
                        World.sprites[70].play(3, posX - World.cameraX + 1,
                                posY - World.cameraY + 4, 0);
                        // In state 5 the body is raised by animData[2] (1/64-pixel units) with a
                        // different shadow frame, and posY is restored afterwards.
                        posY -= animData[2] >> 6;
                        drawTo(gfx);
                        posY += animData[2] >> 6;
                    }
                }
                return;
            }
            case 13: {
                int workerNum;
                Icon label = null;
                int label_width;
                int label_height;
                int font_height;
                short labelState = stats[0];
                workerNum = stats[3];
                switch (labelState) {
                    case 0:
                        Font.load(World.fontData);
                        font_height = Font.lineHeight();
                        if (workerNum != -1) {
                            Icon monsterName = Font.label(stats[2], null);
                            label = new Icon(100, 0);
                            label.append(monsterName);
                            label.append(Font.label(stats[3], null));
                            if (stats[4] > 0) {
                                if (stats[5] == 1)
                                    label.appendText(" + ");
                                else if (stats[5] == 2)
                                    label.appendText(" - ");
                            }
                            label.append(new Icon("" + stats[4]));
                        } else {
                            if (stats[5] == 0) {
                                label = Font.label(stats[2], null);
                            } else {
                                label = new Icon(100, 0);
                                label.append(Font.label(stats[2], null));
                                if (stats[4] > 0) {
                                    if (stats[5] == 1)
                                        label.appendText(" + ");
                                    else if (stats[5] == 2)
                                        label.appendText(" - ");
                                }
                                label.append(new Icon("" + stats[4]));
                            }
                        }
                        // The width has a 4-pixel margin. The panel below is centred on mL_x, and
                        // the text gets the alignment bits from stats[6].
                        label_width = 4 + Font.width(label);
                        label_height = font_height + 2;
                        int mL_x = posX - World.cameraX;
                        int mL_y = posY - World.cameraY;
                        if ((stats[6] & 0x4) != 0) {
                            // A label that sticks out past the left edge snaps to x=1 if at least
                            // half of it is on screen. Otherwise it is pushed fully off screen.
                            // The right edge is handled the same way against Viewport.maxX.
                            if (mL_x <= 0) {
                                if (mL_x + label_width / 2 >= 0)
                                    mL_x = 1;
                                else
                                    mL_x = -label_width - 4;
                            } else if (mL_x + label_width + 2 >=
                                    Viewport.maxX) {
                                if (mL_x + label_width / 2 + 2 <=
                                        Viewport.maxX)
                                    mL_x = Viewport.maxX - label_width - 2;
                                else
                                    mL_x = Viewport.maxX;
                            }
                        } else if ((stats[6] & 0x1) != 0) {
                            if (mL_x - label_width / 2 < 0) {
                                if (mL_x >= 0)
                                    mL_x = label_width / 2;
                                else
                                    mL_x = -label_width - 4;
                            } else if (mL_x + label_width / 2 >
                                    Viewport.maxX) {
                                if (mL_x <= Viewport.maxX + label_width / 2)
                                    mL_x = Viewport.maxX - label_width / 2;
                                else
                                    mL_x = Viewport.maxX + label_width;
                            }
                        } else if ((stats[6] & 0x8) != 0) {
                            if (mL_x + label_width < 0) {
                                if (mL_x + label_width + label_width / 2 >
                                        0)
                                    mL_x = -label_width;
                                else
                                    mL_x = -2 * label_width - 4;
                            } else if (mL_x > Viewport.maxX) {
                                if (mL_x - label_width / 2 < Viewport.maxX)
                                    mL_x = Viewport.maxX;
                                else
                                    mL_x = Viewport.maxX + label_width +
                                            2;
                            }
                        }
                        World.drawPanel(gfx, 0xa0000000, mL_x - (label_width >> 1),
                                mL_y - (label_height - 1), label_width, label_height);
                        Font.draw(label, mL_x, mL_y, stats[6]);
                        return;
                    case 1:
                        Font.load(World.fontData);
                        font_height = Font.lineHeight();
                        label = Font.label(stats[2], null);
                        // Text wraps at 122 pixels, and the box adds 10 pixels of padding on each
                        // side to make 142. Wrapped text is capped at 6 lines. A single line
                        // shrinks the box to the text width plus 20.
                        short[] maxwid = Font.wrap(label, 122);
                        label_width = 142;

                        if (maxwid[0] > 6)
                            maxwid[0] = 6;
                        if (maxwid[0] == 1)
                            label_width = Font.width(label) + 20;

                        // For example, a 12-pixel line height with 3 lines gives 56.
                        label_height = font_height * maxwid[0] + 20;

                        int mT_x = posX - World.cameraX;
                        int mT_y = posY - World.cameraY;
                        labelState = stats[6];

                        // Bits 0x1 and 0x8 centre or right-align the box on x. Bits 0x2 and 0x20
                        // centre or bottom-align it on y.
                        if ((labelState & 0x1) != 0)
                            mT_x -= label_width >> 1;
                        else if ((labelState & 0x8) != 0)
                            mT_x -= label_width;
                        if ((labelState & 0x2) != 0)
                            mT_y -= label_height >> 1;
                        else if ((labelState & 0x20) != 0)
                            mT_y -= label_height;
                        // The clip is saved here and put back after the text, so later drawing is
                        // not clipped to the box.
                        int oldX = gfx.getClipX(), oldY = gfx.getClipY();
                        int oldW = gfx.getClipWidth(), oldH = gfx.getClipHeight();
                        if (mT_x <= 0) {
                            if (mT_x + label_width / 2 >= 0)
                                mT_x = 1;
                            else
                                mT_x = -label_width - 4;
                        } else if (mT_x + label_width + 2 >=
                                Viewport.maxX) {
                            if (mT_x + label_width / 2 + 2 <=
                                    Viewport.maxX)
                                mT_x = Viewport.maxX - label_width - 2;
                            else
                                mT_x = Viewport.maxX;
                        }
                        if (mT_y <= 0) {
                            if (mT_y + label_height / 2 + 2 >= 0)
                                mT_y = 1;
                            else
                                mT_y = -label_height - 4;
                        } else if (mT_y + label_height + 2 >=
                                Screen.height) {
                            if (mT_y + label_height / 2 + 2 <=
                                    Screen.height)
                                mT_y = Screen.height - label_height - 2;
                            else
                                mT_y = Viewport.maxY;
                        }
                        gfx.setClip(mT_x - 1, mT_y - 1, label_width +
                                1, label_height + 2);
                        World.drawPanel(gfx, 0xa0000000, mT_x - 1, mT_y - 1,
                                label_width + 2, label_height +
                                        2);
                        Animation pinIcon = World.sprites[2];
                        Animation.bind(gfx);
                        pinIcon.play(4, mT_x + (label_width >> 1),
                                mT_y - 1, 0);
                        pinIcon.play(4, mT_x + (label_width >> 1),
                                mT_y + label_height, 0);
                        Font.bind(gfx);
                        Font.drawLines(label, maxwid, 1, maxwid[0], mT_x +
                                10, mT_y + 10, 0);
                        gfx.setClip(oldX, oldY, oldW, oldH);
                        break;
                    default:
                        break;
                }
                return;
            }
            case 19: {
                int frameX;
                int frameY;
                if (World.focusActor != null && World.focusActor == this && data[0] == 35) {
                    World.overlay.renderFocus(gfx);
                }
                if (data[2] == 0) {
                    Animation animation = World.sprites[0];

                    // This draws animData[0]+1 markers from the (x, y) pairs that start at
                    // stats[1], so stats needs at least 2*animData[0]+3 entries. The last marker
                    // gets frame 30 and earlier ones get higher frames. For example, with
                    // animData[0]=2, the first pair gets frame 32.
                    for (int r = 0; r <= animData[0]; r++) {
                        frameX = stats[(1 + (r << 1))] - World.cameraX;
                        frameY = stats[(2 + (r << 1))] - World.cameraY;
                        int frame = 30 + (animData[0] - r);
                        Animation.bind(gfx);
                        animation.playAt(frame, frameX, frameY, 0x11);
                    }

                    return;
                }

                this.drawTo(gfx);

                if (World.hasEffect(data[0]) != Integer.MIN_VALUE) {
                    World.drawIconAt(gfx, posX, posY - 12);
                }
                return;
            }
            case 33: {
                int auraStart;
                int auraDuration;
                Animation deskAnim = World.sprites[spriteId];
                // Each draw uses up one tick of the countdown in animData[14]. When it reaches 0,
                // animData[13] is set back to -1 so the aura stops. Drawing therefore changes
                // state, and calling draw twice in a frame shortens the aura.
                if (animData[13] != -1 &&
                        animData[14] >
                                0) {
                    animData[14]--;
                    auraStart = animData[13];
                    auraDuration = animData[14];
                    int auraX = animData[15] - World.cameraX;
                    int auraY = animData[16] - World.cameraY;
                    deskAnim.playFrame(auraStart, auraDuration, auraX, auraY, 0);
                    if (animData[14] == 0)
                        animData[13] = -1;
                }
                deskAnim.playFrame(delay, frame, posX - World.cameraX, posY -
                        World.cameraY - animData[0], flags & 7);
                gfx.setColor(0x4350e);
                gfx.plot(posX - World.cameraX - 3, posY - World.cameraY - 2);
                return;
            }
            case 31:
                if (state != 0) {
                    World.sprites[spriteId].setBlend(data[0]);
                    this.drawTo(gfx);
                    World.sprites[spriteId].setBlend(0);
                }
                return;
            case 41:
                if (state == 0) return;
                this.drawTo(gfx);
                return;
            case 35: {
                if ((flags & 0x10) != 0 || data[2] == 0) return;
                if (stats[16] != -1)
                    World.sprites[spriteId].playFrame(stats[16], stats[17], stats[14] -
                            World.cameraX, stats[15] - World.cameraY, 0);
                if (state != 0 &&
                        state != 3) {
                    if (state == 9) {
                        int objectY = posY;
                        if (stats[5] == 0) {
                            posY += World.lift + 18;
                        } else if (stats[5] == 2) {
                            posY -= 18;
                        }
                        drawTo(gfx);
                        posY = objectY;
                    } else {
                        drawTo(gfx);
                    }
                }
                if (stats[11] != -1)
                    World.sprites[spriteId].playFrame(stats[11], stats[12], stats[9] -
                            World.cameraX, stats[10] - World.cameraY, 0);
                int barW;
                int barX;
                int barY;
                int barH;
                int barFrame;
                int tranFrame;
                Animation barAnim;
                if (data[2] == 2) {
                    if ((flags & 0x400) == 0) {
                        // Both widths are scaled to a 28-pixel bar against stats[20], which must
                        // not be 0. The red bar of width barH is drawn first, and the green bar of
                        // width barW is drawn over it.
                        barW = stats[19] * 28 / stats[20];
                        barH = stats[21] *
                                28 / stats[20];
                        barX = -(barW / 2);
                        int framePos = World.sprites[spriteId].findFrame(stats[11], stats[12]);
                        int[] coord = World.sprites[spriteId].anchorOf(framePos, stats[9], stats[10]);
                        barX = coord[0] - World.cameraX + barX;
                        barY = coord[1] - World.cameraY - 25;
                        if (barH == barW || ((stats[21] >> 2) & 1) ==
                                0) {
                            barAnim = World.sprites[7];
                            Animation.bind(gfx);
                            barAnim.play(0, barX, barY, 0);
                        }
                        gfx.setColor(0xff0000);
                        gfx.fillRect(barX, barY + 1, barH, 3);
                        gfx.setColor(0xff00);
                        gfx.fillRect(barX, barY + 1, barW, 3);
                        if (stats[22] !=
                                stats[19] &&
                                stats[19] > 0) {
                            barFrame = 115;
                            tranFrame = (int) ((World.ticks >> 1) % 4);
                            // A gap under 168 chooses frame 7 - gap/24, capped at 6. For example,
                            // a gap of 48 gives frame 5. A larger gap cycles frames 0..3 of frame
                            // set 115 every two ticks.
                            if (stats[22] - stats[19] < 168) {
                                barFrame = 116;
                                tranFrame = 7 -
                                        (stats[22] - stats[19]) /
                                                24;
                                if (tranFrame >= 7) tranFrame = 6;
                            }
                            if (tranFrame >= 0)
                                World.sprites[0].playFrame(barFrame, tranFrame, barX + 10, barY + 65, 0);
                        }
                    }
                }
                if ((flags & 0x400) == 0) {
                    // Width is stats[2]/stats[3] of 28 pixels, and stats[3] must not be 0. Any
                    // positive value shows at least 1 pixel. For example, 1 of 100 gives 0, which
                    // becomes 1.
                    barW = stats[2] *
                            28 / stats[3];
                    if (stats[2] > 0 &&
                            barW == 0)
                        barW = 1;
                    barH = stats[4] * 28 / stats[3];
                    barX = -(barW / 2);
                    barY = 0;
                    // Priority 0 puts the bar above and priority 2 below. Priority 3 makes it end
                    // at the actor's x, and priority 1 makes it start there. Any other value
                    // leaves it centred on the actor's position.
                    if (getPriority() == 0) {
                        barY = -34;
                    } else if (getPriority() == 2) {
                        barY = 34;
                    } else if (getPriority() == 3) {
                        barX = -barW;
                        barY = -26;
                    } else if (getPriority() == 1) {
                        barX = 0;
                        barY = -26;
                    }
                    int offX = barX;
                    barX = posX -
                            World.cameraX +
                            offX;
                    barY = posY -
                            World.cameraY +
                            barY;
                    if (data[2] == 2) {
                        int framePos = World.sprites[spriteId].findFrame(delay, frame);
                        int[] coord = World.sprites[spriteId].anchorOf(framePos, posX, posY);
                        barX = coord[0] - World.cameraX + offX;
                        barY = coord[1] - World.cameraY - 30;
                    }
                    barAnim = World.sprites[7];
                    Animation.bind(gfx);
                    barAnim.play(0, barX, barY, 0);
                    gfx.setColor(0xff0000);
                    gfx.fillRect(barX, barY + 1, barH, 3);
                    gfx.setColor(0xff2222);
                    gfx.fillRect(barX, barY + 1, barW, 3);
                }
                return;
            }
            case 37: {
                // The body is drawn 44 pixels up and posY is restored before the shadow, so the
                // shadow stays at ground level.
                posY -= 44;
                switch (state) {
                    case 0:
                        this.drawTo(gfx);
                        break;
                    case 1:
                    case 2:
                    case 5:
                        int icon = stats[10];
                        World.sprites[spriteId].play(icon, posX - World.cameraX, posY - World.cameraY, 0);
                        break;
                    case 3:
                        Animation opnAnim = World.sprites[spriteId];
                        int icon_i;
                        if (data[0] == 1) {
                            // stats[3] indexes atan2Table when data[0] is 1 and penaltyTable
                            // otherwise, so it must be in range for whichever table is used.
                            icon_i = atan2Table[stats[3]];
                        } else {
                            icon_i = penaltyTable[stats[3]];
                        }
                        opnAnim.play(icon_i, posX -
                                World.cameraX, posY -
                                World.cameraY, 0);
                        break;
                    case 4:
                        if (data[1] == 0) {
                            Animation giftAnim = World.sprites[spriteId];
                            int libIcon = 18;
                            if (stats[5] == 1) libIcon = 22;
                            giftAnim.play(libIcon, posX -
                                    World.cameraX, posY -
                                    World.cameraY, 0);
                        } else if (data[1] == 1) {
                            if (animData[1] != -1) {
                                Animation valueAnim = World.sprites[0];
                                if (stats[5] == 1) {
                                    // The icon sits 17 pixels to the left when stats[5] is 1 and
                                    // 17 pixels to the right otherwise.
                                    valueAnim.playFrame(animData[1], animData[2], posX - 17 - World.cameraX, posY - 14 - World.cameraY, 0);
                                } else {
                                    valueAnim.playFrame(animData[1], animData[2], posX + 17 - World.cameraX, posY - 14 - World.cameraY, 0);
                                }
                            }
                            this.drawTo(gfx);
                        } else if (data[1] == 2) {
                            Animation valueAnim = World.sprites[spriteId];
                            int proveIcon = 18;
                            if (stats[5] == 1) proveIcon = 22;
                            valueAnim.play(proveIcon, posX - World.cameraX, posY - World.cameraY, 0);
                        }
                        break;
                    default:
                        break;
                }
                posY += 44;
                World.sprites[70].play(1, posX - World.cameraX, posY - World.cameraY, 0);
                return;
            }
            case 53:
                return;
            case 40: {
                if (state == 0 || (data[0] != 1 && data[0] != 0))
                    return;
                this.drawTo(gfx);
                return;
            }
            case 51: {
                if (state != 0) {
                    if (animData[1] != -1) {
                        World.sprites[16].playFrame(animData[1], animData[2], posX - World.cameraX,
                                posY - World.cameraY, 0);
                    }
                    if (stats[4] == 2) {
                        int barX = posX -
                                14 -
                                World.cameraX;
                        int barY = posY -
                                80 -
                                World.cameraY;
                        // stats[3] in 0..60 fills 0..28 pixels. For example, 30 gives 14.
                        int animLength = stats[3] *
                                28 / 60;
                        Animation barAnim = World.sprites[7];
                        Animation.bind(gfx);
                        barAnim.play(0, barX, barY, 0);
                        gfx.setColor(0xff00);
                        gfx.fillRect(barX, barY + 1, animLength, 3);
                    }
                    if (state != 2 &&
                            state != 5)
                        this.drawTo(gfx);
                }
                return;
            }
            case 200: {
                int maxOff = stats[13];
                Animation fxAnim = World.sprites[spriteId];
                Animation.bind(gfx);
                // each effect record spans 11 entries
                for (int i = 14; i < maxOff; i += 11) {
                    if (stats[i] != 0) {
                        int effX = 0;
                        int effY = 0;
                        // Flag 0x40 makes the record's position absolute; without it, the position
                        // is relative to the actor.
                        if ((stats[i] & 0x40) == 0) {
                            effX = this.posX;
                            effY = this.posY;
                        }
                        // This equals effX - cameraX + (stats[i+2] >> 6), so the x offset is in
                        // 1/64-pixel units.
                        effX -= World.cameraX - (stats[i + 2] >> 6);
                        effY -= World.cameraY;
                        // With flag 0x2, the y offset is stats[i+3] minus stats[i+4], both in
                        // 1/64-pixel units.
                        if ((stats[i] & 0x2) != 0) {
                            effY += ((stats[i + 3] - stats[i + 4]) >> 6);
                        } else {
                            effY += (stats[i + 3] >> 6);
                        }
                        fxAnim.playFrame(stats[i + 8], stats[i + 9], effX, effY, 0);
                    }
                }

                return;
            }
            case 201:
                drawMarker(gfx);
                return;
            case 204:
                drawTo(gfx);
                return;
            case 205:
                if (spriteId < 0) return;
                this.drawTo(gfx);
                return;
            case 202: {
                if (state == 0) return;
                // Integer.MIN_VALUE in posX means the actor has no position yet.
                if (this.posX ==
                        Integer.MIN_VALUE)
                    return;
                Animation g_sign = World.sprites[11];
                Animation.bind(gfx);
                switch (state) {
                    case 1:
                    case 4:
                        int dx = 12;
                        int dy = 12;
                        if (state == 4)
                            if (stats[1] != 0) {
                                // Both offsets go from 12 when stats[0] is 0 down to 3 when
                                // stats[0] equals stats[1]. For example, 5 of 10 gives 7. The
                                // stats[1] test keeps the division from dividing by zero.
                                dx = 3 + 9 * (stats[1] - stats[0]) / stats[1];
                                dy = 3 + 9 * (stats[1] - stats[0]) / stats[1];
                            }
                        int frame = 0;
                        if (state == 4) {
                            frame = 23;
                        }
                        // An odd stats[0] moves every corner to the next frame, so the frames
                        // alternate as stats[0] changes.
                        if (stats[0] %
                                2 == 1) frame++;
                        g_sign.play(frame + 2, posX - dx - World.cameraX, posY - dy - World.cameraY, 0);
                        g_sign.play(frame + 4, posX + dx - World.cameraX, posY - dy - World.cameraY, 0);
                        g_sign.play(frame, posX - World.cameraX, posY + dy - World.cameraY, 0);
                        break;
                    case 5:
                    case 6:
                        drawTo(gfx);
                        break;
                    default:
                        break;
                }
                return;
            }
        }
    }

}
