package unnamed;

/**
 * stats[5] holds the current screen edge (0 top, 1 right, 2 bottom, 3 left). stats[0..1] are a
 * start point and stats[7..8] a destination on that edge.
 */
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
    private int[] extraValues;
    private short targetIndex = -1;
    private short pendingY = -1;
    Actor target;
    public static int sharedCounter;
    short variant;
    int spriteId;
    int frame;
    private static int[] actionCodes = { 49, 1, 4, 4, 4, 47, 48, 4, 35, 4 };
    private static int[] actionFlags = { 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 };
    public static final int[] dirY;
    private static int[][] intTable;
    private static byte[][] byteTable;
    private static byte[][] extraByteTable;
    private static short[][] shortTable;

    public final void setState(int nextState) {
        // Re-entering the current state is a no-op: timer, stateStep and the cleared flags keep
        // their values.
        if (this.state == nextState) {
            return;
        }
        this.state = nextState;
        this.flags &= ~0x1000;
        this.flags &= ~0x80;
        this.stateStep = 1;
        // The 0x400 decision uses data[2] as it stands before the switch, so entering state 2 is
        // judged on the old value; the data[2] = 2 written there only affects later transitions.
        if (this.state != 0 && ((this.data[2] == 1 && (this.state == 5 || this.state == 6 || this.state == 10 || this.state == 8)) || this.data[2] == 2)) {
            this.flags &= ~0x400;
        }
        else {
            this.flags |= 0x400;
        }
        this.timer = 0;
        switch (this.state) {
            case 2: {
                this.data[2] = 2;
                GameWorld.notifyEvent(9);
                this.data[6] = 1;
                this.posX = Camera.spawnX;
                this.posY = Camera.spawnY;
                this.data[3] = 3;
                this.stats[0] = (short)this.posX;
                this.stats[1] = (short)this.posY;
                this.stats[2] = 40;
                this.stats[3] = 100;
                // stats[4] starts equal to stats[2], and stats[20..22] equal stats[19].
                this.stats[4] = this.stats[2];
                this.stats[19] = 600;
                this.stats[20] = this.stats[19];
                this.stats[21] = this.stats[19];
                this.stats[22] = this.stats[19];
                this.stats[9] = (short)Camera.anchorX;
                this.stats[10] = (short)Camera.anchorY;
                this.stats[14] = (short)Camera.returnX;
                this.stats[15] = (short)Camera.returnY;
                this.stats[16] = 51;
                this.stats[17] = 0;
                this.stats[18] = 3;
                this.data[4] = 0;
                this.data[1] = 60;
                GameWorld.player.flags &= ~0x10;
                GameWorld.player.spriteId = 49;
                GameWorld.player.data[2] = 125;
                // Places the player at horizontal centre, three quarters down the screen. Example:
                // 240x320 gives Camera.x + 120 and Camera.y + 240.
                GameWorld.player.moveTo(Camera.x + (Screen.width >> 1), Camera.y + Screen.height * 3 / 4, 0);
                GameWorld.player.setPhase(0);
                this.target = GameWorld.player;
                sharedCounter = 0;
                // remove every actor of type 31
                for (int index = GameWorld.firstActor; index < GameWorld.actorCount; index++) {
                    if (GameWorld.actors[index] != null && GameWorld.actors[index].type == 31) {
                        GameWorld.removeActor(GameWorld.actors[index]);
                    }
                }
                this.setFrame(40);
                this.setAnimation(35);
                return;
            }
            case 3: {
                this.data[5] = -1;
                return;
            }
            case 4: {
                this.setPriority(this.stats[5]);
                final short edge;
                // The destination lies at most 70 px inside the top edge. Example: Camera.y 100,
                // target.posY 300 gives start y 100 and destination y 170.
                if ((edge = this.stats[5]) == 0) {
                    this.stats[0] = (short)this.target.posX;
                    this.stats[1] = (short)Camera.y;
                    this.stats[7] = this.stats[0];
                    if (this.target.posY > Camera.y + 70) {
                        this.stats[8] = (short)(this.stats[1] + 70);
                    }
                    else {
                        this.stats[8] = (short)this.target.posY;
                    }
                }
                else if (edge == 2) {
                    this.stats[0] = (short)this.target.posX;
                    this.stats[1] = (short)(Camera.y + Screen.height);
                    this.stats[7] = this.stats[0];
                    if (this.target.posY < this.stats[1] - 70) {
                        this.stats[8] = (short)(this.stats[1] - 70);
                    }
                    else {
                        this.stats[8] = (short)this.target.posY;
                    }
                }
                else if (edge == 3) {
                    this.stats[0] = (short)Camera.x;
                    this.stats[1] = (short)this.target.posY;
                    // Horizontal edges use a 50 px reach instead of 70.
                    if (this.target.posX > this.stats[0] + 50) {
                        this.stats[7] = (short)(this.stats[0] + 50);
                    }
                    else {
                        this.stats[7] = (short)this.target.posX;
                    }
                    this.stats[8] = this.stats[1];
                }
                else if (edge == 1) {
                    this.stats[0] = (short)(Camera.x + Screen.width);
                    this.stats[1] = (short)this.target.posY;
                    if (this.target.posX < this.stats[0] - 50) {
                        this.stats[7] = (short)(this.stats[0] - 50);
                    }
                    else {
                        this.stats[7] = (short)this.target.posX;
                    }
                    this.stats[8] = this.stats[1];
                }
                this.posX = this.stats[0];
                this.posY = this.stats[1];
                this.setFrame(16 + this.getPriority());
                return;
            }
            case 5: {
                this.setPriority(this.stats[5]);
                // The offset is negated, so the start point mirrors the target about the screen
                // centre, clamped to a third of the screen. Example: width 240, Camera.x 0,
                // target.posX 200 gives offsetX -80 and stats[0] 40.
                int offsetX = -(this.target.posX - (Screen.width / 2 + Camera.x));
                int offsetY = -(this.target.posY - (Screen.height / 2 + Camera.y));
                if (Math.abs(offsetX) > Screen.width / 3) {
                    offsetX = (offsetX > 0) ? (Screen.width / 3) : (-(Screen.width / 3));
                }
                if (Math.abs(offsetY) > Screen.height / 3) {
                    offsetY = (offsetY > 0) ? (Screen.height / 3) : (-(Screen.height / 3));
                }
                final short edge;
                if ((edge = this.stats[5]) == 0) {
                    this.stats[0] = (short)(Screen.width / 2 + Camera.x + offsetX);
                    this.stats[1] = (short)Camera.y;
                    this.stats[7] = this.stats[0];
                    this.stats[8] = (short)(this.stats[1] + 80);
                }
                else if (edge == 2) {
                    this.stats[0] = (short)(Screen.width / 2 + Camera.x + offsetX);
                    this.stats[1] = (short)(Camera.y + Screen.height);
                    this.stats[7] = this.stats[0];
                    this.stats[8] = (short)(this.stats[1] - 70);
                }
                else if (edge == 3) {
                    this.stats[0] = (short)Camera.x;
                    this.stats[1] = (short)(Screen.height / 2 + Camera.y + offsetY);
                    this.stats[7] = (short)(this.stats[0] + 50);
                    this.stats[8] = this.stats[1];
                }
                else if (edge == 1) {
                    this.stats[0] = (short)(Camera.x + Screen.width);
                    this.stats[1] = (short)(Screen.height / 2 + Camera.y + offsetY);
                    this.stats[7] = (short)(this.stats[0] - 50);
                    this.stats[8] = this.stats[1];
                }
                this.posX = this.stats[0];
                this.posY = this.stats[1];
                this.setFrame(0 + this.getPriority());
                return;
            }
            case 6: {
                this.setFrame(4 + this.getPriority());
                return;
            }
            case 7:
            case 8: {
                this.setFrame(28 + this.getPriority());
                return;
            }
            case 9: {
                // chooseEdge reads target, so a null target leaves position and frame unchanged.
                if (this.target != null) {
                    this.stats[5] = (short)this.chooseEdge(2);
                    this.setPriority(this.stats[5]);
                    final short edge = this.stats[5];
                    final int offsetX = this.target.posX - (Screen.width / 2 + Camera.x);
                    final int offsetY = this.target.posY - (Screen.height / 2 + Camera.y);
                    final int entryFrame;
                    if (edge == 0) {
                        // The short cast truncates positions to 16 bits before they are stored in
                        // the int fields.
                        this.posX = (short)(Camera.x + Screen.width / 2);
                        this.posY = (short)Camera.y;
                        // Entry frames run from 8 to 15, two per edge, picked by which side of
                        // centre the target is on. Example: edge 3 with offsetY < 0 gives 14.
                        entryFrame = (offsetX < 0) ? (8 + (edge << 1)) : (9 + (edge << 1));
                    }
                    else if (edge == 2) {
                        this.posX = (short)(Camera.x + Screen.width / 2);
                        this.posY = (short)(Camera.y + Screen.height);
                        entryFrame = (offsetX < 0) ? (8 + (edge << 1)) : (9 + (edge << 1));
                    }
                    else if (edge == 3) {
                        this.posX = (short)Camera.x;
                        this.posY = (short)(Camera.y + Screen.height / 2);
                        entryFrame = (offsetY < 0) ? (8 + (edge << 1)) : (9 + (edge << 1));
                    }
                    else {
                        this.posX = (short)(Camera.x + Screen.width);
                        this.posY = (short)(Camera.y + Screen.height / 2);
                        entryFrame = (offsetY < 0) ? (8 + (edge << 1)) : (9 + (edge << 1));
                    }
                    this.setFrame(entryFrame);
                    return;
                }
                break;
            }
            case 10: {
                this.setFrame(24 + this.getPriority());
                return;
            }
            case 11: {
                this.setFrame(40);
                // State 2 sets stats[19] and stats[21] to 600 each, so directly after it this
                // picks the 32-based animation.
                if (this.stats[21] > this.stats[19]) {
                    this.setAnimation(47 + this.data[3]);
                    return;
                }
                this.setAnimation(32 + this.data[3]);
                return;
            }
            case 12: {
                // A non-positive data[3] selects frame 54 and re-sets flag 0x1000, which every
                // transition clears.
                if (this.data[3] <= 0) {
                    this.setFrame(54);
                    this.flags |= 0x1000;
                }
                else {
                    this.setFrame(40);
                }
                this.setAnimation(36 + this.data[3]);
                return;
            }
            case 13: {
                this.setFrame(41);
                this.flags |= 0x1000;
                this.setAnimation(32 + this.data[3]);
                return;
            }
            case 14: {
                // Compares against a 40 px band centred 28 px right of posX. Example: posX 100
                // gives frame 43 below 108, 44 above 148, otherwise 42.
                if (this.target.posX < this.posX + 28 - 20) {
                    this.setFrame(43);
                }
                else if (this.target.posX > this.posX + 28 + 20) {
                    this.setFrame(44);
                }
                else {
                    this.setFrame(42);
                }
                this.setAnimation(32 + this.data[3]);
                if (this.isTouching(this.target)) {
                    this.setSubState(0);
                    return;
                }
                break;
            }
            case 15: {
                this.setFrame(45);
                this.setAnimation(32 + this.data[3]);
                return;
            }
            case 16: {
                this.setFrame(46);
                this.setAnimation(47 + this.data[3]);
                return;
            }
            case 17: {
                this.setFrame(53);
                this.flags |= 0x1000;
                this.setAnimation(32 + this.data[3]);
                return;
            }
            case 18: {
                this.setFrame(54);
                this.flags |= 0x1000;
                this.setAnimation(36 + this.data[3]);
                return;
            }
            case 19: {
                this.setFrame(24 + this.getPriority());
                break;
            }
            default: {
                break;
            }
        }
    }

    // Mode 0 picks a random screen edge other than the current one; mode 2 picks the edge nearest the target.
    private int chooseEdge(final int mode) {
        int edge = 0;
        final int offsetX = this.target.posX - (Screen.width / 2 + Camera.x);
        final int offsetY = this.target.posY - (Screen.height / 2 + Camera.y);
        final int chosen;
        if (mode == 0) {
            int candidate;
            // Rerolls while the roll equals stats[5], so mode 0 never returns the current edge.
            for (candidate = GameWorld.random(4); candidate == this.stats[5]; candidate = GameWorld.random(4)) {}
            chosen = candidate;
        }
        else {
            // Any mode other than 0 or 2 returns edge 0.
            if (mode != 2) {
                return edge;
            }
            // Screen.width / 2 - |offsetX| is the target's distance to the nearer left or right
            // edge. When it is near both kinds of edge, the left or right edge wins only if that
            // distance is the larger one. Example: width 240, height 320, offsets 100 and 100 give
            // 20 and 60, so 2 is returned.
            boolean nearSide = Screen.width / 2 - Math.abs(offsetX) < 50;
            final boolean nearTopOrBottom = Screen.height / 2 - Math.abs(offsetY) < 70;
            if (nearSide && nearTopOrBottom) {
                nearSide = Screen.width / 2 - Math.abs(offsetX) > Screen.height / 2 - Math.abs(offsetY);
            }
            if (nearSide) {
                return (offsetX < 0) ? 3 : 1;
            }
            chosen = (offsetY < 0) ? 0 : 2;
        }
        edge = chosen;
        return edge;
    }

    private void setAnimation(int animation) {
        // A negative data[3] forces animation 36 whatever is requested.
        if (this.data[3] < 0) {
            animation = 36;
        }
        // The counters reset only on a change, so requesting the running animation does not
        // restart it.
        if (animation != this.stats[11]) {
            this.stats[11] = (short)animation;
            this.stats[12] = 0;
            this.stats[13] = 1;
        }
    }

    private void setSecondaryAnimation(final int animation) {
        // Reset values 0 and 3 match those state 2 writes into stats[17] and stats[18].
        if (animation != this.stats[16]) {
            this.stats[16] = (short)animation;
            this.stats[17] = 0;
            this.stats[18] = 3;
        }
    }

    // Velocity decays by 32 per tick; positions are kept in 1/64 units and bounce off the field edges.
    private void updateMovement() {
        this.preUpdate();
        // Flag 0x40 skips all movement after preUpdate, leaving velocity undecayed.
        if ((this.flags & 0x40) != 0) {
            return;
        }
        final int subX = this.animData[2];
        final int subY = this.animData[3];
        final int velocityX = this.animData[0];
        final int velocityY = this.animData[1];
        // Decay moves toward zero and never crosses it. Example: velocity 40 becomes 8, then 0;
        // -20 becomes 0.
        final int newVelocityX = (velocityX > 0) ? Math.max(0, velocityX - 32) : Math.min(0, velocityX + 32);
        final int newVelocityY = (velocityY > 0) ? Math.max(0, velocityY - 32) : Math.min(0, velocityY + 32);
        int newSubX = subX + newVelocityX;
        int newSubY = subY + newVelocityY;
        this.animData[0] = newVelocityX;
        this.animData[1] = newVelocityY;
        // Arithmetic shift floors, so sub-position -1 maps to tile -1, not 0.
        int tileX = newSubX >> 6;
        int tileY = newSubY >> 6;
        final int[] bounds;
        // With no bounds the decayed velocity is still stored, but position and sub-position stay
        // unchanged.
        if ((bounds = this.getBounds()) != null) {
            GameWorld.player.flags |= 0x80;
            final int left = tileX + bounds[0] - this.posX;
            final int top = tileY + bounds[1] - this.posY;
            final int right = tileX + bounds[2] - this.posX;
            final int bottom = tileY + bounds[3] - this.posY;
            // An out-of-field step snaps both axes back to the current tile, dropping the sub-tile
            // fraction, and reverses only the offending velocity component.
            if (top < 0 || bottom >= GameWorld.fieldHeight) {
                tileX = this.posX;
                newSubX = tileX << 6;
                tileY = this.posY;
                newSubY = tileY << 6;
                this.animData[1] = -this.animData[1];
            }
            if (left < 0 || right >= GameWorld.fieldWidth) {
                tileX = this.posX;
                newSubX = tileX << 6;
                tileY = this.posY;
                newSubY = tileY << 6;
                this.animData[0] = -this.animData[0];
            }
            GameWorld.player.flags &= ~0x80;
            final int deltaX = tileX - this.posX;
            final int deltaY = tileY - this.posY;
            // Facing and frame change only when the tile position actually changes.
            if (deltaX != 0 || deltaY != 0) {
                this.setPriority(priorityFor(deltaX, deltaY));
                final int priority = this.getPriority();
                if (this.frame != priority) {
                    this.setFrame(priority);
                }
            }
            this.posX = tileX;
            this.posY = tileY;
            this.animData[2] = newSubX;
            this.animData[3] = newSubY;
        }
    }
}
