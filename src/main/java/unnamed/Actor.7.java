package unnamed;

// ═══════════════════════════════════════════════════════════════
//  Игровая сущность
// ═══════════════════════════════════════════════════════════════
public final class Actor implements Renderable {

    // ── Тип сущности: поведение выбирается через switch ────────
    int type;

    int slot;

    // ── Битовые флаги ──────────────────────────────────────────
    int flags;


    
    // ── Позиция на карте ───────────────────────────────────────
    int posX;
    int posY;

    // ── Состояние конечного автомата ───────────────────────────
    int state;
    int stateStep;
    private int auxValue;
    int animData[];

    byte data[];

    short stats[];

    private short targetIndex = -1;

    private short pendingY = -1;
    
 // ── Сущность-цель ────────────────────────────────────────
    Actor target;
    
    public static int instanceCount;

    int spriteId;

    int timer;

    private int scratch[];

    private static int[] actionCodes = { 49, 1, 4, 4, 4, 47, 48, 4, 35, 4 };
    public static final int[] offsetTable;
    public static final int[] sizeTable;
    public static final int[] valueTable;
    private static byte[][][] byteLayers;
    private static byte[] packedBytes;
    private static int[] packedInts;
    private static byte[] rawBytes;
    private static byte[] extraBytes;
    private static byte[][] byteRows;
    private static byte[][] byteColumns;
    private static short[][] shortRows;
    private static int[] intValues;

/**
     * Обработка попадания или события от другой сущности;
     * реакция зависит от типа этой сущности.
     *
     * @param event  код события (вида удара или действия)
     * @param amount величина урона
     * @param source сущность-источник (или null)
     */
    private void onEvent(int event, int amount, Actor source) {
	    // This counts hits from a type 11 source whose animData[1] is 16000, on any actor except
	    // types 0 and 9. The count happens before the type-specific handling.
	    if (source != null
	            && source.type == 11
	            && source.animData[1] == 16000
	            && Actor.this.type != 0
	            && Actor.this.type != 9) {
	        GameWorld.specialHits++;
	    }
	    switch (Actor.this.type) {
	        case 0: {
	            Actor src = source;
	            int dmg = amount;
	            int evt = event;
	            Actor self = this;
	            if (animData[11] > 0) {
	                // Damage is halved with a shift, which rounds down: 7 becomes 3 and 1 becomes
	                // 0.
	                dmg >>= 1;
	            }
	            int health = self.data[2];
	            // Any hit on type 0 switches control mode 3 back to mode 0.
	            if (GameWorld.controlMode == 3) {
	                GameWorld.changeMode(0);
	            }
	            // While the actor is exhausted, damage is not applied unless the event is 27.
	            // Instead, the actor found through animData[9] gets an effect facing the source.
	            if (self.isExhausted() && evt != 27) {
	                if (src != null) {
	                    final int dx = src.posX - self.posX;
	                    final int dy = src.posY - self.posY;
	                    // Picks one of four directions from the offset to the source, and ties go
	                    // to the vertical axis. For example, dx = 5, dy = -3 gives 1; dx = -2, dy
	                    // = 2 gives 2; dx = 0, dy = -4 gives 0.
	                    final int dir = Math.abs(dx) > Math.abs(dy)
	                        ? dx > 0 ? 1 : 3
	                        : dy > 0 ? 2 : 0;
	                    Actor effectTarget = GameWorld.findActor(self.animData[9]);
	                    effectTarget.addEffect(dir);
	                }
	            } else {
	                GameWorld.hitFlag = true;
	                GameWorld.hud.invalidate();
	                int remaining;
	                // Health never goes below zero. With health 4 and damage 9 the stored value is
	                // 0, which leads to action 9 instead of the hit reaction.
	                if ((remaining = health - dmg) < 0) {
	                    remaining = 0;
	                }
	                self.setHealth(remaining);
	                if (GameWorld.controlMode == 1 || GameWorld.controlMode == 2) {
	                    self.selectTarget(true, true);
	                }
	                if (remaining > 0) {
	                    if (evt == 27) {
	                        self.posX += src.animData[8] * 10;
	                        self.posY += src.animData[9] * 10;
	                        int direction;
	                        if ((direction = GameWorld.findDirection(self.posX, self.posY)) != -1) {
	                            // This parses as (direction + 2) & 3, which turns a direction 0..3
	                            // into its opposite: 0→2, 1→3, 2→0, 3→1.
	                            self.initAt(self.posX, self.posY, direction + 2 & 3);
	                        }
	                    }
	                    // Action 8 follows only when the damage left after halving is more than 3.
	                    if (dmg > 3) {
	                        self.setAction2(8);
	                    }
	                    GameWorld.flash(100);
	                } else {
	                    self.setAction2(9);
	                }
	            }
	            break;
	        }
	        case 2: {
	            int evt = event;
	            Actor self = this;
	            // data[0] and data[1] select which event triggers this actor. Each trigger acts
	            // only from state 0 and moves to state 1, so repeated events do nothing.
	            switch (data[0]) {
	                case 0:
	                    switch (self.data[1]) {
	                        case 0:
	                            if (evt == 16) {
	                                if (self.state == 0) {
	                                    self.spawnAttacks();
	                                    self.setState3(1);
	                                }
	                            }
	                            break;
	                        case 3:
	                            if (evt == 30) {
	                                if (self.state == 0) {
	                                    self.spawnAttacks();
	                                    self.setState3(1);
	                                }
	                            }
	                            break;
	                        case 11:
	                            if (evt == 9) {
	                                if (self.state == 0) {
	                                    self.setState3(1);
	                                    int originX = self.posX;
	                                    int originY = self.posY;
	                                    int spawnX = originX;
	                                    int spawnY = originY;
	                                    Actor owner = self;
	                                    Actor created = GameWorld.findActor(GameWorld.spawnActorId(2));
	                                    int targetY = spawnY;
	                                    int targetX = spawnX;
	                                    Actor spawned = created;
	                                    // The spawned actor is placed at this actor's position
	                                    // with a fixed set of data and stats values.
	                                    created.spriteId = 52;
	                                    spawned.posX = targetX;
	                                    spawned.posY = targetY;
	                                    spawned.data[0] = 1;
	                                    spawned.data[1] = 5;
	                                    spawned.data[2] = 0;
	                                    spawned.data[3] = 5;
	                                    spawned.data[5] = 1;
	                                    spawned.stats[2] = 64;
	                                    spawned.stats[3] = 800;
	                                    spawned.stats[4] = 30;
	                                    spawned.stats[5] = 25;
	                                    spawned.animData[10] = 0;
	                                    spawned.data[9] = 0;
	                                    spawned.data[10] = 0;
	                                    spawned.stats[1] = 0;
	                                    spawned.stats[6] = -1;
	                                    spawned.stats[7] = -1;
	                                    spawned.stats[0] = -1;
	                                    spawned.stateStep = 1;
	                                    // The state is set to Integer.MIN_VALUE so that it differs
	                                    // from 0 when setState3(0) runs on the new actor.
	                                    spawned.state = -2147483648;
	                                    spawned.setState3(0);
	                                    Actor effect = GameWorld.createEffect(13);
	                                    // The effect starts 74 units above the owner.
	                                    effect.placeAt(owner.posX, owner.posY - 74, 10, 317);
	                                    effect.setVelocity(-1, 1, 5);
	                                    GameWorld.addActor(effect);
	                                    GameWorld.playEffect(40, 5);
	                                }
	                            }
	                            break;
	                    }
	                    break;
	                case 1:
	                    switch (self.data[1]) {
	                        case 1:
	                            if (evt == 0) {
	                                if (self.state == 0) {
	                                    self.setState3(1);
	                                }
	                            }
	                            break;
	                        case 4:
	                            if (evt == 26) {
	                                if (self.state == 0) {
	                                    self.setState3(1);
	                                    int originX = self.posX;
	                                    int originY = self.posY;
	                                    int power = 10;
	                                    int effectX = originX;
	                                    int effectY = originY;
	                                    Actor effect = GameWorld.createEffect(13);
	                                    effect.placeAt(effectX, effectY - 74, 10, 317);
	                                    effect.setVelocity(-1, 1, power);
	                                    GameWorld.addActor(effect);
	                                    GameWorld.playEffect(40, power);
	                                }
	                            }
	                            break;
	                        case 2:
	                        case 5:
	                            break;
	                    }
	                    break;
	            }
	            break;
	        }
	        case 12: {
	            int hitPower = source != null ? source.animData[3] : 0;
	            int dmg = amount;
	            int evt = event;
	            Actor self = this;
	            // Hits are ignored in states 0, 3, 12 and 16, and also when there is no source.
	            if (state == 12 || self.state == 0 || self.state == 3 || self.state == 16) {
	                break;
	            }
	            if (source == null) {
	                break;
	            }
	            // In state 13 with stats[2] at zero, only event 20 has an effect: it clears
	            // stats[11] and sets stats[6] to -1.
	            if (self.state == 13 && self.stats[2] <= 0) {
	                if (evt == 20) {
	                    self.stats[11] = 0;
	                    self.stats[6] = -1;
	                }
	            } else {
	                if (self.state == 15 || self.stats[2] <= 0) {
	                    break;
	                }
	                if (self.isAttackReady()) {
	                    final int dx = source.posX - self.posX;
	                    final int dy = source.posY - self.posY;
	                    final int dir = Math.abs(dx) > Math.abs(dy)
	                        ? dx > 0 ? 1 : 3
	                        : dy > 0 ? 2 : 0;
	                    Actor effectTarget;
	                    if ((effectTarget = GameWorld.findActor(self.stats[10])) != null) {
	                        effectTarget.addEffect(dir);
	                    }
	                } else {
	                    if ((source.flags & 16384) != 0) {
	                        self.target = source;
	                    } else {
	                        int ownerId = source.animData[1];
	                        if (ownerId > 0) {
	                            Actor owner;
	                            // 270336 is 0x42000, so an owner becomes the target only if
	                            // neither bit 0x2000 nor bit 0x40000 is set. A source with bit
	                            // 0x4000 is taken as the target itself.
	                            if ((owner = GameWorld.findActor(ownerId)) != null && (owner.flags & 270336) == 0) {
	                                self.target = owner;
	                            }
	                        }
	                    }
	                    self.stats[2] -= dmg;
	                    if (self.stats[2] < 0) {
	                        self.stats[2] = 0;
	                    }
	                    // data[17] counts consecutive hits of event 12, or of event 13 when
	                    // data[8] is 3. Any other damaging event resets it to 0.
	                    if (evt == 12 || self.data[8] == 3 && evt == 13) {
	                        self.data[17]++;
	                    } else {
	                        self.data[17] = 0;
	                    }
	                    if ((self.data[16] & 2) != 0) {
	                        // ANDing with -3 clears only bit 0x2 and leaves the other bits of
	                        // data[16] as they are.
	                        self.data[16] &= -3;
	                        self.clearProjectiles();
	                    }
	                    if (evt == 2) {
	                        if (self.state == 2) {
	                            self.setAction(1);
	                        }
	                        // A nonzero stats[12] left from an earlier hit makes the actor step
	                        // aside before stats[12] is replaced by the new hit power.
	                        if (self.stats[12] > 0) {
	                            self.stepAside(self.target, 6, 1);
	                            self.moveTowards(6, false);
	                        }
	                        self.stats[12] = (short) hitPower;
	                        if (self.data[18] < self.stats[12]) {
	                            // data[18] keeps the largest hit power seen so far. The byte cast
	                            // wraps values above 127.
	                            self.data[18] = (byte) self.stats[12];
	                        }
	                        self.spawnProjectile(self.stats[13], self.stats[14] - 40, 14, 2);
	                        self.checkDeath();
	                    } else if (evt == 12 || evt == 13) {
	                        if (self.state != 10) {
	                            self.setAction(8);
	                            self.data[16] |= 64;
	                            if ((source.flags & 16384) != 0) {
	                                self.stats[11] = 5;
	                            } else {
	                                self.stats[11] = (short) source.animData[3];
	                            }
	                        }
	                    } else if (evt == 22 || evt == 21) {
	                        if (self.state != 10) {
	                            self.setAction(8);
	                            self.data[16] |= 64;
	                            self.stats[11] = 5;
	                        }
	                    } else if (evt == 15) {
	                        // Because of short-circuit evaluation, checkDeath runs only when the
	                        // state is not 10.
	                        if (self.state != 10 && !self.checkDeath()) {
	                            self.setAction(9);
	                        }
	                        self.data[16] |= 2;
	                        self.stats[11] = (short) hitPower;
	                        if (self.data[18] < self.stats[11]) {
	                            self.data[18] = (byte) self.stats[11];
	                        }
	                        self.spawnProjectile(self.stats[13], self.stats[14] - 40, 15, 4);
	                    } else if (evt == 8) {
	                        if (self.state != 10) {
	                            self.setAction(8);
	                        }
	                        self.data[16] |= 4;
	                        self.spawnProjectile(self.stats[13], self.stats[14] - 40, 110, 1);
	                    } else if (evt == 3 || evt == 1 || evt == 14 || evt == 24 || evt == 18
	                            || evt == 17) {
	                        self.data[16] |= 32;
	                        if (evt == 1) {
	                            self.data[16] |= 8;
	                        }
	                        if (evt == 14 || evt == 24) {
	                            self.data[16] |= 16;
	                        }
	                        // Hit power accumulates in stats[11] over repeated events of this
	                        // group instead of replacing it.
	                        self.stats[11] += (short) hitPower;
	                        self.setAction(10);
	                        int push = 6;
	                        if (evt == 1) {
	                            push = 20;
	                        }
	                        if (evt == 14) {
	                            push = 50;
	                        }
	                        if (evt == 17) {
	                            push = 60;
	                        }
	                        if (push != 0) {
	                            self.stepAside(self.target, push, 1);
	                            // The push distances 6, 20, 50 and 60 give data[3] values of 3,
	                            // 10, 25 and 30.
	                            self.data[3] = (byte) (push / 2);
	                        } else {
	                            self.data[3] = 0;
	                        }
	                    }
	                }
	            }
	            break;
	        }
	        case 33: {
	            Actor self = this;
	            // Outside state 3, a hit moves the actor to mode 3. If this actor is the selected
	            // one, its sound state is also switched off.
	            if (state != 3) {
	                self.setMode3(3);
	                if (GameWorld.selectedActor != null && GameWorld.selectedActor == self) {
	                    setSoundState(false);
	                }
	            }
	            break;
	        }
	        case 31: {
	            Actor self = this;
	            if (state == 9 || self.state == 0) {
	                break;
	            }
	            if (self.state == 4) {
	                break;
	            }
	            self.setState4(9);
	            break;
	        }
	        case 32: {
	            Actor self = this;
	            if (state == 7 || self.state == 0) {
	                break;
	            }
	            if (self.state == 3) {
	                break;
	            }
	            self.switchState(7);
	            break;
	        }
	        case 34: {
	            int evt = event;
	            Actor self = this;
	            switch (evt) {
	                case 6: {
	                    // Event 6 sets stats[1] to 80 and state 5 unless the state is already 6.
	                    // Event 12 acts only in state 6.
	                    if (self.state != 6) {
	                        self.stats[1] = 80;
	                        self.setState7(5);
	                    }
	                    break;
	                }
	                case 12: {
	                    if (self.state == 6) {
	                        self.setState7(8);
	                    }
	                    break;
	                }
	            }
	            break;
	        }
	        case 35: {
	            int evt = event;
	            Actor self = this;
	            if (state == 0 || self.state == 1 || self.state == 2) {
	                break;
	            }
	            if (evt == 14) {
	                // Event 14 takes 20 from stats[2] when data[2] is 1, and 10 otherwise.
	                int loss = self.data[2] == 1 ? 20 : 10;
	                if (self.data[2] == 2 && (self.state == 15 || self.state == 12)) {
	                    self.data[3]--;
	                }
	                if (self.stats[2] > 0) {
	                    self.stats[2] -= loss;
	                }
	                if (self.data[2] == 1) {
	                    self.setState5(10);
	                } else {
	                    self.setState5(15);
	                }
	                // When stats[2] drops to 40 or below while data[2] is 1, it is raised back to
	                // 40 and data[2] becomes 3. This branch can therefore fire only once.
	                if (self.data[2] == 1 && self.stats[2] <= 40) {
	                    self.stats[2] = 40;
	                    self.data[2] = 3;
	                    self.setState5(19);
	                    if (self.stats[23] != -1) {
	                        // instanceCount is reset before all type 31 actors are removed. Event
	                        // stats[23] starts only when stats[23] is not -1.
	                        instanceCount = 0;
	                        for (int index = GameWorld.firstActor; index < GameWorld.actorCount; ++index) {
	                            if (GameWorld.actors[index] != null && GameWorld.actors[index].type == 31) {
	                                GameWorld.removeActor(GameWorld.actors[index]);
	                            }
	                        }
	                        GameWorld.startEvent(self.stats[23], 0);
	                    }
	                }
	            }
	            break;
	        }
	        case 40: {
	            Actor src = source;
	            int evt = event;
	            Actor self = this;
	            if (state == 5 || self.state == 0 || self.isSpawned()) {
	                break;
	            }
	            if (self.state == 3) {
	                break;
	            }
	            if (src == null) {
	                break;
	            }
	            if (evt != 14) {
	                break;
	            }
	            self.data[5]++;
	            // data[5] counts event 14 hits. Frames 2 and 3 are shown for the first two hits;
	            // later hits only increase the counter.
	            if (self.data[5] < 3) {
	                self.setFrame(1 + self.data[5]);
	            }
	            break;
	        }
	        case 51: {
	            Actor src = source;
	            int evt = event;
	            Actor self = this;
	            if (stats[4] == 1) {
	                break;
	            }
	            if (src == null) {
	                break;
	            }
	            if (evt != 14) {
	                break;
	            }
	            if (self.stats[3] > 0) {
	                self.stats[3] -= 20;
	                self.stats[0] = 5;
	                if (self.stats[3] <= 0) {
	                    Actor linked;
	                    // The linked actor's id is stats[2] plus data[0]. That actor receives
	                    // signal 1 once stats[3] reaches zero or below, for example after five
	                    // hits starting from 100.
	                    if ((linked = GameWorld.findActor(self.stats[2] + self.data[0])) != null) {
	                        linked.signal(1);
	                    }
	                    // Every type 32 actor is removed once stats[3] is used up, and then phase
	                    // 5 starts.
	                    for (int index = GameWorld.firstActor; index < GameWorld.actorCount; ++index) {
	                        if (GameWorld.actors[index] != null && GameWorld.actors[index].type == 32) {
	                            GameWorld.removeActor(GameWorld.actors[index]);
	                        }
	                    }
	                    self.setPhase(5);
	                }
	            }
	            break;
	        }
	        case 9: {
	            Actor src = source;
	            int dmg = amount;
	            int evt = event;
	            Actor self = this;
	            if ((stats[5] & 8) != 0) {
	                if (self.state == 4 || self.state == 0) {
	                    break;
	                }
	                if (self.state == 5) {
	                    break;
	                }
	                if (self.state == 12) {
	                    break;
	                }
	                if (src != null) {
	                    if (self.data[9] > 20) {
	                        int dx = src.posX - self.posX;
	                        int dy = src.posY - self.posY;
	                        int dir = Math.abs(dx) > Math.abs(dy)
	                            ? dx > 0 ? 1 : 3
	                            : dy > 0 ? 2 : 0;
	                        Actor effectTarget;
	                        if ((effectTarget = GameWorld.findActor(self.stats[17])) != null) {
	                            effectTarget.addEffect(dir);
	                        }
	                        break;
	                    }
	                    if ((src.flags & 16384) != 0) {
	                        self.target = src;
	                    } else {
	                        int ownerId;
	                        if ((ownerId = src.animData[1]) > 0) {
	                            Actor owner;
	                            if ((owner = GameWorld.findActor(ownerId)) != null) {
	                                self.target = owner;
	                            }
	                        }
	                    }
	                }
	                GameWorld.hitFlag = true;
	                // Damage is subtracted only while stats[6] is positive. A result of zero or
	                // less is clamped to 0 and switches to mode 4.
	                if (self.stats[6] > 0) {
	                    self.stats[6] -= dmg;
	                }
	                if (self.stats[6] > 0) {
	                    if (evt == 12 || evt == 13) {
	                        if (self.state != 9) {
	                            self.setMode2(8);
	                        }
	                    } else if (self.stats[6] < self.stats[9] >> 1) {
	                        self.setMode2(10);
	                    } else if (self.state != 9) {
	                        self.setMode2(9);
	                        self.data[10] = (byte) src.animData[3];
	                    }
	                } else {
	                    self.stats[6] = 0;
	                    self.setMode2(4);
	                }
	            }
	            break;
	        }
	    }
	}

	

    /**
     * Устанавливает позицию сущности на карте.
     */
    public final void setPosition(int x, int y) {
        switch (type) {
            case 0:
                initAt(x, y, data[0]);
                return;
            case 2:
                posX = x;
                posY = y;
                // The position is also stored scaled by 64, so x = 3 gives 192.
                animData[0] = x << 6;
                animData[1] = y << 6;
                return;
            case 9:
                posX = x;
                posY = y;
                // Type 9 also keeps the position in stats[0] and stats[1]. The short cast keeps
                // only values from -32768 to 32767 intact.
                stats[0] = (short) x;
                stats[1] = (short) y;
                dropTable();
                return;
            case 36:
                posX = x;
                posY = y;
                animData[2] = x << 6;
                animData[3] = y << 6;
                return;
            default:
                posX = x;
                posY = y;
                return;
        }
    }

    /**
     * Сущность типа 9 с одним из флагов 0x30 в stats[5].
     */
    public final boolean isAggressive() {
        // 0x30 covers bits 0x10 and 0x20, and either one is enough.
        return type == 9 && (stats[5] & 0x30) != 0;
    }

    /**
     * Назначает цель по индексу; для игрока при флагах 2048
     * передаёт игроку команду 11.
     */
    public final void useOn(int targetIndex, int flags) {
        if (type == 12) {
            target = GameWorld.findActor(targetIndex);
            data[22] = (byte) flags;
            setAction(4);
        } else if (type == 0 && (GameWorld.selectedActor = GameWorld.findActor(targetIndex)) != null
                && flags == 2048) {
            GameWorld.player.handleCommand(11);
        }
    }

    /**
     * Сущность типа 9 находится в радиусе 150 от игрока.
     */
    public final boolean isNearPlayer() {
        if (type == 9 && (stats[5] & 0x30) != 0) {
            if (state != 4 && state != 5 && state != 10) {
                int dx = GameWorld.player.posX - posX;
                int dy = GameWorld.player.posY - posY;
                // 22500 is 150 squared, so comparing squared distances avoids a square root. A
                // player at dx 90, dy 120 (distance 150) counts as near.
                if (dx * dx + dy * dy <= 22500) {
                    if ((stats[5] & 0x10) != 0) {
                        return true;
                    }
                    if ((stats[5] & 0x20) != 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
