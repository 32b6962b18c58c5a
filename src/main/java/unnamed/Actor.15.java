package unnamed;

/**
 * A world entity; the methods shown run one tick of a moving projectile and of the area spell that
 * a kind-14 hit can spawn.
 */
public final class Actor implements Renderable {
    int type;
    int slot;
    int flags;
    int posX;
    int posY;
    byte[] data;
    /**
     * For the area spell: [0] ticks run, then from index 3 one triple per fragment (id, x step, y
     * step), 16 triples ending at index 50.
     */
    short[] stats;
    /**
     * For projectiles: [0] kind, [1] owner id, [2] passed to onEvent, [4] passed to
     * collidesWithActor, [5..7] x, y and height with 6 fractional bits, [8..10] per-tick
     * velocities, [11] and [12] a curve on height, [14] ticks alive.
     */
    int[] animData;
    private short targetIndex = -1;
    private short pendingY = -1;
    int spriteId;
    int delay;
    public static final int[] offsets;
    public static final int[] dirY;
    private static byte[][][] frameData;
    private static byte[] maskData;
    private static byte[] dropTable;
    private static byte[][] animFrames;
    private static byte[] codeBytesC;
    private static int[] angleLimits;

    private void moveAndAttack() {
        advanceFrame();
        if ((this.flags & 64) != 0) {
            return;
        }
        int kind = this.animData[0];
        // Values in 1/64 pixel, so an animData[5] of 640 gives posX 10.
        this.animData[5] = this.animData[5] + this.animData[8];
        this.animData[6] = this.animData[6] + this.animData[9];
        this.animData[7] = this.animData[7] + this.animData[10];
        // [11] is added to [12] every tick and [12] to height, so height follows a curve instead
        // of a straight line.
        if (this.animData[11] != 0) {
            this.animData[12] = this.animData[12] + this.animData[11];
            this.animData[7] = this.animData[7] + this.animData[12];
        }
        int oldX = this.posX;
        int oldY = this.posY;
        this.posX = this.animData[5] >> 6;
        this.posY = this.animData[6] >> 6;
        this.animData[14] = this.animData[14] + 1;
        boolean hit = false;
        Actor target = GameWorld.findActor(this.animData[1]);
        int targetFlags = 0;
        // The owner is marked during the collision test and restored afterwards
        if (target != null) {
            targetFlags = target.flags;
            target.flags |= 128;
        }
        // 2: hit an actor, 1: hit terrain, 0: nothing
        int collision = GameWorld.collidesWithActor(oldX, oldY, this.posX, this.posY, this.animData[4]) ? 2
                : GameWorld.collidesWithTerrain(oldX, oldY, this.posX, this.posY, 1) ? 1 : 0;
        if (target != null) {
            // Restoring the saved value, not just clearing bit 128, keeps the bit on an owner that
            // already had it.
            target.flags = targetFlags;
        }
        int tx = this.posX;
        int ty = this.posY - (this.animData[7] >> 6);
        Actor t = null;
        // Height below zero counts as a hit even with no collision: the projectile has reached the
        // ground.
        if (collision != 0 || this.animData[7] < 0) {
            if (collision == 2) {
                // lastHitIndex is read straight after collidesWithActor; no other collision call
                // may come between them.
                t = GameWorld.actors[GameWorld.lastHitIndex];
                Actor source = GameWorld.findActor(this.animData[1]);
                // 8192 against 8192 or 32768 in either order, and any pair of 131072 and 65536,
                // skip damage; two 32768 actors are not matched. With no source, damage is never
                // skipped. A skipped hit leaves hit false, so the projectile flies on.
                boolean skipDamage = source != null && (((source.flags & 8192) != 0 && (t.flags & 8192) != 0)
                        || ((source.flags & 8192) != 0 && (t.flags & 32768) != 0)
                        || ((source.flags & 32768) != 0 && (t.flags & 8192) != 0)
                        || ((source.flags & 131072) != 0 && (t.flags & 131072) != 0)
                        || ((source.flags & 131072) != 0 && (t.flags & 65536) != 0)
                        || ((source.flags & 65536) != 0 && (t.flags & 131072) != 0)
                        || ((source.flags & 65536) != 0 && (t.flags & 65536) != 0));
                if (!skipDamage) {
                    // The projectile is put back at its position before this tick's move and is
                    // passed to the event.
                    this.posX = oldX;
                    this.posY = oldY;
                    t.onEvent(this.animData[0], this.animData[2], this);
                    if (t.type == 12 && GameWorld.hasCharge(8) && source != null && source.type == 0) {
                        // For kinds 12 and 13 a sound plays and charge 8 is left untouched.
                        if (kind == 12 || kind == 13) {
                            GameWorld.playSound(8, 586, 0);
                        } else {
                            GameWorld.consumeCharge(8);
                        }
                    }
                    hit = true;
                    tx = t.posX;
                    // Effects appear at the target, lifted by the projectile's height.
                    ty = t.posY - (this.animData[7] >> 6);
                    // 843776 is 57344 | 262144 | 524288, where 57344 is 8192 | 16384 | 32768.
                    if (this.animData[1] == 16000 && this.animData[15] > 0 && (843776 & t.flags) != 0 && ((8192 & t.flags) == 0 || !t.isAttackReady())) {
                        Actor lightning = GameWorld.createActor(13);
                        lightning.initAt(this.posX, this.posY - 74, 10, 317);
                        lightning.setVelocity(-1, 1, this.animData[15]);
                        GameWorld.addActor(lightning);
                        GameWorld.showMessage(40, this.animData[15]);
                    }
                }
            } else {
                hit = true;
            }
        }
        // Every hit removes the projectile after its effect; kinds with no case vanish with no
        // effect.
        if (hit) {
            switch (kind) {
                case 0:
                    Actor dust = GameWorld.createActor(200);
                    dust.initParticles(tx, ty, 42, 43);
                    GameWorld.addActor(dust);
                    break;
                case 1:
                case 3:
                case 15:
                    Actor flash = GameWorld.createActor(200);
                    flash.initParticles(tx, ty, 87, 88);
                    GameWorld.addActor(flash);
                    break;
                case 2:
                    Actor sparks = GameWorld.createActor(200);
                    sparks.initParticles(tx, ty, 38, 39);
                    GameWorld.addActor(sparks);
                    break;
                case 6:
                    Actor fire = GameWorld.createActor(200);
                    fire.initParticles(tx, ty, 96, 7);
                    GameWorld.addActor(fire);
                    break;
                case 8:
                    Actor slash = GameWorld.createActor(200);
                    slash.initParticles(tx, ty, 11, 10);
                    GameWorld.addActor(slash);
                    break;
                default:
                    break;
                case 9:
                case 16:
                case 26:
                case 30:
                    Actor blood = GameWorld.createActor(200);
                    blood.initParticles(tx, ty, 8, 9);
                    GameWorld.addActor(blood);
                    break;
                case 12:
                    Actor splash = GameWorld.createActor(200);
                    splash.initParticles(tx, ty, 30, 31);
                    GameWorld.addActor(splash);
                    break;
                case 13:
                case 23:
                    Actor glow = GameWorld.createActor(200);
                    glow.initParticles(tx, ty, 34, 35);
                    GameWorld.addActor(glow);
                    break;
                case 14:
                    Actor impact = GameWorld.createActor(200);
                    impact.initParticles(tx, ty, 42, 43);
                    GameWorld.addActor(impact);
                    // Only an actor hit sets t; a terrain or ground hit shows just the impact
                    // particles.
                    if (t != null) {
                        Actor area = GameWorld.createActor(205);
                        area.setPosition(t.posX, t.posY);
                        // The owner id travels in the area's animData[0]; castAreaSpell passes it
                        // on as the damage source.
                        area.animData[0] = this.animData[1];
                        int radius = 60;
                        // Radius 60, 85 from difficulty 700, 110 from 800.
                        if (GameWorld.difficulty >= 800) radius += 50;
                        else if (GameWorld.difficulty >= 700) radius += 25;
                        // Each of the 16 fragments keeps its id and its step per frame in stats
                        for (int n = 0; n < 16; n++) {
                            int pieceId = GameWorld.allocateActor(5);
                            // The id is cast to short, so actor ids must fit in 16 bits.
                            area.stats[3 + n * 3] = (short) pieceId;
                            Actor piece;
                            // If the fragment isn't found its steps stay unset; castAreaSpell also
                            // moves only ids that findActor resolves.
                            if ((piece = GameWorld.findActor(pieceId)) != null) {
                                piece.spriteId = 0;
                                piece.setFrame(76);
                                piece.posX = area.posX;
                                piece.posY = area.posY;
                                // Sixteen fragments spaced 22 angle units apart.
                                int destX = area.posX + radius * GameWorld.cos(n * 22) / 65536;
                                // (r * sin << 1) / 4 halves the vertical offset, flattening the
                                // ring into an ellipse.
                                int destY = area.posY + (radius * GameWorld.sin(n * 22) / 65536 << 1) / 4;
                                // Steps are an eighth of the offset because castAreaSpell moves
                                // the fragments eight times. Division truncates: an offset of 60
                                // gives a step of 7, so the fragment ends 56 away.
                                area.stats[3 + n * 3 + 1] = (short) ((destX - area.posX) / 8);
                                area.stats[3 + n * 3 + 2] = (short) ((destY - area.posY) / 8);
                            }
                        }
                        GameWorld.addActor(area);
                    }
                    break;
                case 17:
                    Actor dissolve = GameWorld.createActor(200);
                    dissolve.initParticles(tx, ty, 103, 104);
                    GameWorld.addActor(dissolve);
                    break;
                case 18:
                    Actor holy = GameWorld.createActor(200);
                    holy.initParticles(tx, ty, 46, 47);
                    GameWorld.addActor(holy);
                    break;
                case 20:
                    Actor holy2 = GameWorld.createActor(200);
                    holy2.initParticles(tx, ty, 96, 92);
                    GameWorld.addActor(holy2);
                    break;
                case 21:
                    Actor splat;
                    // Below ground a type-41 actor is spawned; above it, a type-5 sprite with
                    // flags 6144, which is 2048 | 4096.
                    if (this.animData[7] < 0) {
                        splat = GameWorld.createActor(41);
                    } else {
                        splat = GameWorld.createActor(5);
                        splat.flags |= 6144;
                        splat.spriteId = 0;
                        splat.setFrame(18);
                    }
                    splat.posX = tx;
                    splat.posY = ty;
                    GameWorld.addActor(splat);
                    break;
                case 22:
                    Actor splat2;
                    splat2 = GameWorld.createActor(5);
                    splat2.flags |= 6144;
                    splat2.spriteId = 0;
                    splat2.setFrame(21);
                    splat2.posX = tx;
                    splat2.posY = ty;
                    GameWorld.addActor(splat2);
                    break;
                case 25:
                    // Above ground the effect is placed 40 lower.
                    if (this.animData[7] < 0) {
                        playEffect(tx, ty);
                        break;
                    } else {
                        playEffect(tx, ty + 40);
                        break;
                    }
            }
            GameWorld.removeActor(this);
            return;
        }
        // No hit: leave trail sprites behind the projectile. Half and a quarter of this tick's
        // velocity set how far back: an animData[8] of 256 (4 px per tick) puts copies 2 and 1
        // pixels back, plus up to 2 pixels of jitter.
        switch (kind) {
            case 0:
                Actor spark = GameWorld.createActor(5);
                spark.spriteId = 0;
                spark.setFrame(1);
                spark.flags |= 2048;
                spark.posX = (this.posX + GameWorld.randomRange(-2, 2)) - (this.animData[8] >> 6);
                spark.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] + this.animData[9]) >> 6);
                GameWorld.addActor(spark);
                return;
            case 1:
            case 3:
            case 15:
                Actor flash = GameWorld.createActor(5);
                flash.spriteId = 0;
                flash.setFrame(86);
                flash.flags |= 2048;
                flash.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                flash.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(flash);
                Actor flash2 = GameWorld.createActor(5);
                flash2.spriteId = 0;
                flash2.setFrame(86);
                flash2.flags |= 2048;
                flash2.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 2) >> 6);
                flash2.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(flash2);
                return;
            case 2:
                Actor sparks = GameWorld.createActor(5);
                sparks.spriteId = 0;
                sparks.setFrame(37);
                sparks.flags |= 2048;
                sparks.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                sparks.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(sparks);
                Actor sparks2 = GameWorld.createActor(5);
                sparks2.spriteId = 0;
                sparks2.setFrame(37);
                sparks2.flags |= 2048;
                sparks2.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 2) >> 6);
                sparks2.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(sparks2);
                return;
            case 6:
                Actor fire = GameWorld.createActor(5);
                fire.spriteId = 0;
                fire.setFrame(94);
                fire.flags |= 2048;
                fire.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                fire.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(fire);
                Actor fire2 = GameWorld.createActor(5);
                fire2.spriteId = 0;
                fire2.setFrame(94);
                fire2.flags |= 2048;
                fire2.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 2) >> 6);
                fire2.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(fire2);
                return;
            default:
                return;
            case 8:
                Actor slash = GameWorld.createActor(5);
                slash.spriteId = 0;
                slash.setFrame(81);
                slash.flags |= 2048;
                slash.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                slash.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(slash);
                return;
            case 9:
            case 16:
            case 26:
            case 30:
                Actor blood = GameWorld.createActor(5);
                blood.spriteId = 0;
                blood.setFrame(10);
                blood.flags |= 2048;
                blood.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                blood.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(blood);
                return;
            // Kinds 12, 13, 22 and 23 have no jitter.
            case 12:
                Actor puddle = GameWorld.createActor(5);
                puddle.spriteId = 0;
                puddle.setFrame(29);
                puddle.flags |= 2048;
                puddle.posX = this.posX;
                puddle.posY = this.posY - (this.animData[7] >> 6);
                GameWorld.addActor(puddle);
                return;
            case 13:
            case 23:
                Actor glow = GameWorld.createActor(5);
                glow.spriteId = 0;
                glow.setFrame(33);
                glow.flags |= 2048;
                glow.posX = this.posX;
                glow.posY = this.posY - (this.animData[7] >> 6);
                GameWorld.addActor(glow);
                return;
            case 14:
                Actor dust = GameWorld.createActor(5);
                dust.spriteId = 0;
                dust.setFrame(41);
                dust.flags |= 2048;
                dust.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                dust.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(dust);
                return;
            case 17:
                Actor fiery = GameWorld.createActor(5);
                fiery.spriteId = 0;
                fiery.setFrame(101);
                fiery.flags |= 2048;
                fiery.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                fiery.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(fiery);
                return;
            case 18:
                Actor holy = GameWorld.createActor(5);
                holy.spriteId = 0;
                holy.setFrame(45);
                holy.flags |= 2048;
                holy.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                holy.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(holy);
                Actor holy2 = GameWorld.createActor(5);
                holy2.spriteId = 0;
                holy2.setFrame(45);
                holy2.flags |= 2048;
                holy2.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 2) >> 6);
                holy2.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(holy2);
                return;
            case 20:
                Actor beam = GameWorld.createActor(5);
                beam.spriteId = 0;
                beam.setFrame(89);
                beam.flags |= 2048;
                beam.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                beam.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(beam);
                Actor beam2 = GameWorld.createActor(5);
                beam2.spriteId = 0;
                beam2.setFrame(91);
                beam2.flags |= 2048;
                beam2.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 2) >> 6);
                beam2.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(beam2);
                return;
            case 21:
                Actor splat = GameWorld.createActor(5);
                splat.spriteId = 0;
                splat.setFrame(17);
                splat.flags |= 2048;
                splat.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                splat.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(splat);
                Actor splat2 = GameWorld.createActor(5);
                splat2.spriteId = 0;
                splat2.setFrame(17);
                splat2.flags |= 2048;
                splat2.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 2) >> 6);
                splat2.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(splat2);
                return;
            case 22:
                Actor splash = GameWorld.createActor(5);
                splash.spriteId = 0;
                splash.setFrame(20);
                splash.flags |= 2048;
                splash.posX = this.posX - ((this.animData[8] >> 2) >> 6);
                splash.posY = this.posY - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(splash);
                return;
            case 25:
                Actor burn = GameWorld.createActor(5);
                burn.spriteId = 0;
                burn.setFrame(69);
                burn.flags |= 2048;
                burn.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                burn.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(burn);
                return;
        }
    }

    /**
     * One tick of the area spell. A negative spriteId skips the frame advance; bit 64 in flags
     * makes the tick do nothing.
     */
    private void castAreaSpell() {
        if (this.spriteId >= 0) {
            advanceFrame();
        }
        if ((this.flags & 64) != 0) {
            return;
        }
        // stats[0] counts ticks, so fragments move and damage is dealt on eight calls; the next
        // call removes the fragments and this actor.
        if (this.stats[0] < 8) {
            this.stats[0] = (short) (this.stats[0] + 1);
            // Move each fragment by its stored step
            for (int i = 0; i < 16; i++) {
                Actor p;
                if ((p = GameWorld.findActor(this.stats[3 + (i * 3)])) != null) {
                    p.posX += this.stats[3 + (i * 3) + 1];
                    p.posY += this.stats[3 + (i * 3) + 2];
                }
            }
            Actor origin = this;
            int radius = 60;
            // Same radius rule as the fragment ring in moveAndAttack; change both together or the
            // damage area drifts from the ring.
            if (GameWorld.difficulty >= 800) radius += 50;
            else if (GameWorld.difficulty >= 700) radius += 25;
            // A short-lived type-11 source carries the owner id as its animData[1]; it exists only
            // while the events below run and is removed in the same tick.
            Actor area = GameWorld.createActor(11);
            area.spriteId = 0;
            area.animData[0] = 24;
            area.animData[1] = origin.animData[0];
            area.animData[3] = 10;
            GameWorld.addActor(area);
            for (int i2 = GameWorld.firstActiveIndex; i2 < GameWorld.actorCount; i2++) {
                Actor a;
                // 1152 is 128 | 1024: an actor must have none of those bits and one of 8192, 16384
                // or 32768. Types 35 and 51, and type 12 with bit 16 of data[16], are never hit.
                if ((GameWorld.actors[i2].flags & 1152) == 0 && (GameWorld.actors[i2].flags & 57344) != 0
                        && (a = GameWorld.actors[i2]).type != 35 && a.type != 51
                        && (a.type != 12 || (a.data[16] & 16) == 0)) {
                    int dx = origin.posX - a.posX;
                    int dy = origin.posY - a.posY;
                    // Squared distances avoid a square root: at radius 60 an actor counts when dx²
                    // + dy² is under 3600. This is a circle, while the fragments spread on an
                    // ellipse of half height.
                    if (dx * dx + dy * dy < radius * radius) {
                        // This runs on each of the eight ticks, so an actor that stays inside gets
                        // the event up to eight times.
                        GameWorld.actors[i2].onEvent(24, 30, area);
                    }
                }
            }
            GameWorld.removeActor(area);
        } else {
            for (int i4 = 0; i4 < 16; i4++) {
                Actor p2;
                if ((p2 = GameWorld.findActor(this.stats[3 + (i4 * 3)])) != null) {
                    GameWorld.removeActor(p2);
                }
            }
            GameWorld.removeActor(this);
        }
    }
}
