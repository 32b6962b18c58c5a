package unnamed;

public final class Actor implements Entity {
	int type;
	int slot;
	int flags;
	int posX;
	int posY;
	int frameCounter;
	int state;
	private int timer;
	byte[] data;
	short[] stats;
	int[] animData;
	private int[] scratch;
	private short targetIndex = -1;
	private short pendingY = -1;
	private int cachedMode = 0;
	Actor target;
	public static int instanceCount;
	short facing;
	int spriteId;
	int animationId;
	int frame;
	private int accumulator;

	private static int[] actionCodes = { 49, 1, 4, 4, 4, 47, 48, 4, 35, 4 };

	private static int[] animNext = { -1, 0, 0, 2, 1, -1, -1, 2, -1, 0 };
	private static int[] actionFlags = { 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 };

	private static int[] animIndex = { 23, 4, 4, 23, 4, 4, 4 };

	private static int[] offsetTable = { 0, -1, 0, -1, -1, -1, -1 };

	public static final int[] sinTable;
	public static final int[] dirX;
	public static final int[] dirY;
	private static int[][] intRows;
	private static byte[][][] byteLayers;
	private static byte[] lookupBytes;
	private static byte[] offsetBytes;
	private static int[] lengthTable;
	private static byte[] maskData;
	private static byte[] dropTable;
	private static byte[][] animFrames;
	private static byte[][] spriteData;
	private static byte[] codeBytesC;
	private static byte[] codeBytesD;
	private static short[] lookupShorts;
	private static byte[][] byteRows;
	private static short[][] shortRows;
	public static int[][] sharedRows;

	// Per-frame update, dispatched on the actor type; each type can be paused
	// through its bit in GameWorld.pausedTypes.
	final void update() {
		// Bit 0x08 stops all updating of this actor, ahead of any per-type pause check.
		if ((this.flags & 0x08) != 0) {
			return;
		}
		switch (this.type) {
			case 0:
				if ((GameWorld.pausedTypes & (1 << 1)) == 0) {
					Actor unitA = this;
					unitA.advanceFrame();
					if ((unitA.flags & 0x40) == 0) {
						int pressedDirs = 0;
						int lastDir = 4;
						if ((unitA.flags & 0x100) == 0) {
							for (int bit = 0; bit < 4; bit++) {
								if ((GameWorld.keysHeld & Actor.sinTable[bit]) != 0) {
									pressedDirs |= 1 << bit;
									lastDir = bit;
								}
							}
							if (GameWorld.isKeyPressed(262144)
									&& (unitA.state == 0 || unitA.state == 1 || unitA.state == 2 || unitA.state == 8
											|| unitA.state == 11 || unitA.state == 12)) {
								unitA.selectTarget(true, false);
							}
						}
						if (unitA.state != 9 && unitA.state != 10) {
							// Bit 0x80 is set on this actor only while isHazardAt runs. The same
							// set-then-clear pairing surrounds the other world queries below, and
							// each pair must stay balanced so the bit does not carry into later
							// frames.
							if (GameWorld.mode == 3) {
								unitA.flags |= 0x80;
								if (GameWorld.isHazardAt(unitA.posX, unitA.posY)) {
									unitA.takeDamage(5);
								}
								unitA.flags &= ~0x80;
							} else if (unitA.isOnScreen()) {
								int myX = unitA.posX;
								int myY = unitA.posY;
								int facingEnemy = 0;
								// facingEnemy is reset for each actor. After the loop it is
								// non-zero only when the scan stopped on a facing actor with an
								// unblocked path. A facing but blocked last candidate leaves it 0.
								for (int idx = GameWorld.firstActorIndex; idx < GameWorld.actorCount; idx++) {
									facingEnemy = 0;
									Actor other;
									if ((other = GameWorld.actors[idx]) != null && (other.flags & 0x8e000) != 0
											&& other.isOnScreen() && other.isTargetable()) {
										// quadrant of the other actor relative to this one
										int side = myX - other.posX >> 31 & 1 | other.posY - myY >> 30 & 2;
										// side has bit 0 set when the other actor has the larger
										// x, and bit 1 set when it has the smaller y. Equal
										// coordinates count as smaller x and larger y. The >> 30
										// works because any negative int shifted by 30 is -1 or
										// -2, and both have bit 1 set.
										byte dir = unitA.data[0];
										// data[0] selects which two side values count as facing. 0
										// accepts 2 or 3 (smaller y), 1 accepts 1 or 3 (larger x),
										// 2 accepts 0 or 1 (larger y) and 3 accepts 0 or 2
										// (smaller x). For dir 1: 2 - ((1 ^ 0) & 1) = 1 and (1 - 2
										// >> 31 & 3) = 3.
										facingEnemy = (2 - ((dir ^ dir >> 1) & 1) != side && (dir - 2 >> 31 & 3) != side) ? 0 : 1;
										if (facingEnemy != 0) {
											if (!GameWorld.isPathBlocked(unitA.posX, unitA.posY, other.posX, other.posY, 1)) {
												break;
											}
											facingEnemy = 0;
										}
									}
								}
								// In mode 0 a facing, reachable actor triggers event 1. In mode 1,
								// having none, or being off screen, resets the encounter.
								if (facingEnemy != 0) {
									if (GameWorld.mode == 0 && unitA.state != 13) {
										unitA.animData[13] = 0;
										unitA.animData[14] = 0;
										GameWorld.triggerEvent(1);
										unitA.selectTarget(true, false);
									}
								} else if (GameWorld.mode == 1) {
									GameWorld.resetEncounter();
									unitA.selectTarget(true, false);
								}
							} else if (GameWorld.mode == 1) {
								GameWorld.resetEncounter();
								unitA.selectTarget(true, false);
							}
						}
						// While data[5] is 1, data[2] climbs by 3 per frame and is capped at
						// data[3], and reaching the cap clears data[5]. For example 10 heading to
						// 14 becomes 13, then 14. Otherwise data[4] drops by 1 per frame until it
						// is no longer above data[2].
						if (unitA.data[5] == 1) {
							if (unitA.data[2] + 3 < unitA.data[3]) {
								unitA.data[2] += 3;
							} else {
								unitA.data[2] = unitA.data[3];
								unitA.data[5] = 0;
							}
						} else if (unitA.data[2] < unitA.data[4]) {
							unitA.data[4]--;
						}

						if (unitA.state == 0) {
							if (pressedDirs != 0) {
								if (GameWorld.mode != 1 && GameWorld.mode != 2) {
									unitA.setAction2(1);
									unitA.steer(pressedDirs, lastDir);
								} else {
									unitA.setAction2(2);
									unitA.steer(pressedDirs, lastDir);
								}
							} else {
								byte dir = unitA.data[0];
								if (GameWorld.mode != 1 && GameWorld.mode != 2) {
									// The comparison comes first so an idle animation that is
									// already running is not set again every frame.
									if (unitA.animationId != dir + 4) {
										unitA.setFrame(dir + 4);
									}
								} else {
									if (GameWorld.focusActor != null) {
										unitA.faceToward(GameWorld.focusActor.posX, GameWorld.focusActor.posY);
									}
									if (unitA.animationId != dir + 52) {
										unitA.setFrame(dir + 52);
									}
								}
								if (GameWorld.mode != 1 && GameWorld.pointerId != Integer.MIN_VALUE && GameWorld.pointerX >= 0
										&& GameWorld.pointerY >= 0 && (unitA.flags & 0x10) == 0) {
									// animData[12] runs a 30-tick cycle. Markers are placed on
									// ticks 3, 6, 9 and 12 (steps 1 to 4). Ticks 15 to 27 place
									// nothing, and at tick 30 (step 10) the count restarts from 0.
									int tick = unitA.animData[12];
									if (++tick > 0 && tick % 3 == 0) {
										int step;
										if ((step = tick / 3) < 5) {
											int parity = step % 2;
											int dx = GameWorld.pointerX - unitA.posX;
											int dy = GameWorld.pointerY - unitA.posY;
											if (GameWorld.path != null) {
												int node;
												if ((node = GameWorld.findPathIndex(GameWorld.path, unitA.posX, unitA.posY)) != -1) {
													// path stores y before x: path[node] is y and
													// path[node + 1] is x.
													dx = GameWorld.path[node + 1] - unitA.posX;
													dy = GameWorld.path[node] - unitA.posY;
												} else if (GameWorld.pathIndex != -1) {
													short[] segment;
													if ((segment = GameWorld.computePath(unitA.posX, unitA.posY,
															GameWorld.path[GameWorld.pathIndex + 1],
															GameWorld.path[GameWorld.pathIndex])) != null) {
														GameWorld.path = GameWorld.splicePath(GameWorld.path, segment, GameWorld.pathIndex);
													}
												} else {
													GameWorld.path = GameWorld.computePath(unitA.posX, unitA.posY,
															GameWorld.pointerX, GameWorld.pointerY);
												}
												// node is stored even when it is -1, so a frame that
												// spliced or rebuilt the path leaves pathIndex at
												// -1. On those frames dx and dy still point straight
												// at the pointer.
												GameWorld.pathIndex = node;
											}
											// place a footstep marker along the direction of travel
											int length = GameWorld.intSqrt(dx * dx + dy * dy << 6) << 3;
											int unitX = (dx << 6 << 6) / length;
											int unitY = (dy << 6 << 6) / length;
											int markX = unitA.posX + (unitX * 15 * step >> 6);
											int markY = unitA.posY + (unitY * 15 * step >> 6);
											if (!GameWorld.isBlocked(markX, markY)) {
												Actor marker;
												(marker = GameWorld.spawnActor(5)).spriteId = 9;

												// Each direction has two frames, and parity
												// alternates them between consecutive markers.
												marker.setFrame((GameWorld.directionOf(dx, dy) << 1) + parity);

												// 0x800 is the bit the type 5 branch of update()
												// checks to remove an actor once its frame is ready.
												marker.flags |= 0x1800;
												marker.posX = markX;
												marker.posY = markY;

												GameWorld.addActor(marker);
											}
										} else if (step >= 10) {
											tick = 0;
										}
									}

									unitA.animData[12] = tick;
								}
							}
						} else if (unitA.state == 1) {
							unitA.steer(pressedDirs, lastDir);
						} else if (unitA.state == 2) {
							unitA.steer(pressedDirs, lastDir);
						} else if (unitA.state == 6) {
							int action;
							if ((action = unitA.animData[2]) == 19) {
								GameWorld.handleAction19();
							} else if (action == 11) {
								GameWorld.handleAction11();
							} else if (action == 18) {
								GameWorld.handleAction18();
							} else if (action == 16) {
								GameWorld.handleAction16();
							} else if (action != 8 && action != 9) {
								if (action == 20 || action == 21 || action == 23 || action == 15 || action == 17
										|| action == 12 || action == 13 || action == 22 || action == 5 || action == 7
										|| action == 6 || action == 1 || action == 4 || action == 0 || action == 3
										|| action == 2 || action == 10) {
									GameWorld.finishAction();
									unitA.setAction2(7);
								}
							} else {
								GameWorld.finishAction();
								unitA.setAction2(7);
								if ((GameWorld.keysHeld & 0xaa0f) != 0) {
									GameWorld.companion.cancelAction();
									unitA.setAction2(2);
								}
							}
						} else if (unitA.state == 8) {
							int[] box = unitA.getClickBox();
							unitA.flags |= 0x80;
							// The do/while(false) lets break skip the push-back and the frame
							// check while still reaching the flag clear after the loop.
							do {
								if (GameWorld.overlapsAny(box[0], box[1], box[2], box[3])) {
									if (GameWorld.hitActorIndex < 0) {
										unitA.setAction2(0);
										break;
									}
									Actor blocker = GameWorld.actors[GameWorld.hitActorIndex];
									blocker.flags |= 0x80;
									// push back, opposite to the facing direction
									int back = unitA.data[0] + 2 & 3;
									int startX = unitA.animData[0];
									int startY = unitA.animData[1];
									GameWorld.traceMove(startX, startY, startX + dirX[back] * 384, startY + dirY[back] * 384);
									unitA.animData[0] = GameWorld.resultX;
									unitA.animData[1] = GameWorld.resultY;
									unitA.posX = GameWorld.resultX >> 6;
									unitA.posY = GameWorld.resultY >> 6;
									blocker.flags &= ~0x80;
								}
								if (unitA.isFrameReady()) {
									unitA.setAction2(0);
								}
							} while (false);
							unitA.flags &= ~0x80;
						} else if (unitA.state == 9) {
							if (unitA.isFrameReady()) {
								unitA.setAction2(10);
							}
						} else if (unitA.state == 11) {
							if (unitA.isFrameReady()) {
								unitA.setAction2(0);
							}
						} else if (unitA.state == 3) {
							if (unitA.isFrameReady()) {
								if (GameWorld.mode != 1 && GameWorld.mode != 2) {
									unitA.setAction2(6);
								} else if (GameWorld.focusActor != null && (GameWorld.focusActor.flags & 0x8a000) != 0) {
									unitA.setAction2(4);
								} else {
									unitA.setAction2(6);
								}
								int action;
								if ((action = unitA.animData[2]) == 19 || action == 18 || action == 11) {
									GameWorld.prepareAction();
								}
							}
						} else if (unitA.state == 4) {
							// data[7] counts down. At zero it is held at 0, and state 4 is left
							// only once neither 0x1010 key bit is held.
							unitA.data[7]--;
							if (unitA.data[7] < 0) {
								if ((GameWorld.keysHeld & 0x1010) == 0) {
									unitA.setAction2(6);
								}
								unitA.data[7] = 0;
							}
						} else if (unitA.state == 5) {
							if (unitA.isFrameReady()) {
								unitA.setAction2(6);
							}
						} else if (unitA.state == 7) {
							if (GameWorld.mode == 1 && pressedDirs != 0) {
								unitA.setAction2(2);
								unitA.steer(pressedDirs, lastDir);
								// This return skips all the per-frame counters updated below for
								// this frame.
								return;
							}
							if (unitA.isFrameReady()) {
								unitA.setAction2(0);
							}
						} else if (unitA.state == 13) {
							if (GameWorld.focusActor != null && GameWorld.focusActor.type == 38) {
								if (unitA.faceToward(GameWorld.focusActor.posX, GameWorld.focusActor.posY)) {
									// The saved frame is put back after setFrame, so turning to
									// face the focus keeps the current frame index.
									int savedFrame = unitA.frame;
									unitA.setFrame(4 + unitA.data[0]);
									unitA.frame = savedFrame;
								}
							} else {
								unitA.setAction2(0);
								GameWorld.setLockOn(false);
							}
						}

						// animData[8] climbs by one per frame and saturates at 42.
						unitA.animData[8]++;
						if (unitA.animData[8] > 42) {
							unitA.animData[8] = 42;
						}
						if (unitA.isExhausted()) {
							Actor linked;
							if ((linked = GameWorld.findActor(unitA.animData[9])) != null) {
								linked.posX = unitA.posX;
								linked.posY = unitA.posY + 1;
							}
							if ((GameWorld.keysHeld & 0x1010) != 0) {
								if ((GameWorld.optionFlags & 0x400) == 0) {
									GameWorld.playSound((short) 10);
								}
								unitA.animData[8] = unitA.maxEnergy();
								Actor effect;
								if ((effect = GameWorld.findActor(unitA.animData[9])) != null) {
									GameWorld.removeActor(effect);
								}
							}
						}
						unitA.animData[6]--;
						if (unitA.animData[6] < 0) {
							unitA.animData[6] = 0;
						}
						if (unitA.isCharging()) {
							Actor linked;
							if ((linked = GameWorld.findActor(unitA.animData[7])) != null) {
								linked.posX = unitA.posX;
								linked.posY = unitA.posY + 1;
							}
							if ((GameWorld.keysHeld & 0x1010) != 0) {
								unitA.animData[6] = 0;
								Actor effect;
								if ((effect = GameWorld.findActor(unitA.animData[7])) != null) {
									GameWorld.removeActor(effect);
								}
							}
						}
						if (unitA.animData[11] > 0) {
							unitA.animData[11]--;
						}
						if (GameWorld.mode != 1 && GameWorld.mode != 2 && GameWorld.mode != 3 && GameWorld.mode != 4) {
							if (unitA.state == 0) {
								unitA.selectTarget(false, false);
							}
						} else {
							unitA.data[6]--;
							if (unitA.data[6] < 0) {
								unitA.data[6] = 0;
							}
							if (unitA.state == 8 || unitA.state == 9 || unitA.state == 10) {
								return;
							}
							if (GameWorld.focusActor != null && (GameWorld.focusActor.flags & 0xa000) != 0
									&& (unitA.flags & 0x100) == 0) {
								// animData[13] counts frames the 0x1010 keys stay held after the
								// wind-up below sets it to 1. A release before 7 fires command 8
								// for counts 1 to 2, or command 9 for counts 3 to 6. Reaching 7
								// fires the selected skill. The count is cleared either way.
								if (unitA.animData[13] > 0) {
									int released = 0;
									if ((GameWorld.keysHeld & 0x1010) == 0) {
										if (unitA.animData[13] < 7) {
											released = 1;
										}
									} else {
										unitA.animData[13]++;
									}
									if (unitA.animData[13] == 7 || released != 0) {
										if (GameWorld.focusActor != null && (GameWorld.focusActor.flags & 0x2000) != 0) {
											if (GameWorld.focusActor.state == 13) {
												unitA.handleCommand(10);
											} else if (unitA.animData[13] < 3) {
												if ((GameWorld.statusFlags & 8) != 0 && GameWorld.statusValue == 8) {
													unitA.setAction2(7);
												} else {
													unitA.handleCommand(8);
												}
											} else if (unitA.animData[13] < 7) {
												if ((GameWorld.statusFlags & 8) != 0 && GameWorld.statusValue == 8) {
													unitA.setAction2(7);
												} else {
													unitA.handleCommand(9);
												}
											} else {
												unitA.handleCommand(GameWorld.skillIds[GameWorld.skillIndex]);
											}
										}
										unitA.animData[13] = 0;
									}
								} else if ((GameWorld.keysHeld & 0x1010) != 0 && unitA.data[6] <= 0
										&& GameWorld.focusActor != null && GameWorld.focusActor.type == 12) {
									if (GameWorld.mode != 3 && GameWorld.mode != 4) {
										if (unitA.state != 3 && unitA.state != 4 && unitA.state != 5 && unitA.state != 7) {
											unitA.setAction2(3);

											unitA.animData[13]++;
											unitA.animData[14] = 0;

											Actor companion;
											(companion = GameWorld.companion).stats[1] = 7;
											companion.changeState(4);
										}
									} else {
										GameWorld.triggerEvent(1);
									}
								}
							}
							// Integer.MIN_VALUE in animData[15] turns this preview off.
							// animData[14] counts frames spent in states 3 to 5 and picks the
							// preview. Below 3 and below 7 it uses fixed animations. Otherwise,
							// when data[7] is at least 4, it uses the skill's base animation at 7,
							// +1 at 10 and +2 at 13, each restarting animData[16].
							if (unitA.animData[15] != Integer.MIN_VALUE) {
								if (GameWorld.focusActor != null && (GameWorld.focusActor.flags & 0xa000) != 0) {
									if (unitA.state == 3 || unitA.state == 4 || unitA.state == 5) {
										unitA.animData[14]++;
									}
									if (unitA.animData[14] < 3) {
										unitA.animData[15] = 60;
									} else if (unitA.animData[14] < 7) {
										unitA.animData[15] = 61;
									} else if (unitA.data[7] < 4) {
										unitA.animData[15] = GameWorld.skillAnimation(GameWorld.skillIds[GameWorld.skillIndex]);
									} else if (unitA.animData[14] == 13) {
										unitA.animData[15] = GameWorld.skillBaseAnimation(GameWorld.skillIds[GameWorld.skillIndex]) + 2;
										unitA.animData[16] = 0;
									} else if (unitA.animData[14] == 10) {
										unitA.animData[15] = GameWorld.skillBaseAnimation(GameWorld.skillIds[GameWorld.skillIndex]) + 1;
										unitA.animData[16] = 0;
									} else if (unitA.animData[14] == 7) {
										unitA.animData[15] = GameWorld.skillBaseAnimation(GameWorld.skillIds[GameWorld.skillIndex]);
										unitA.animData[16] = 0;
									}
								}

								Sprite sheet = GameWorld.sprites[0];
								// animData[16] advances one frame and wraps at the frame count of
								// animation animData[15] in sprite sheet 0.
								unitA.animData[16] = ++unitA.animData[16] % sheet.getFrameCount(unitA.animData[15]);
							}

							if (unitA.state != 13 && (GameWorld.focusActor == null || !GameWorld.focusActor.isOnScreen())) {
								unitA.selectTarget(false, false);
								return;
							}
						}
					}
					return;
				}
				break;
			case 2:
				if ((GameWorld.pausedTypes & (1 << 10)) == 0) {
					Actor unitA = this;
					unitA.advanceFrame();
					if ((unitA.flags & 0x40) == 0) {
						switch (unitA.data[0]) {
							case 0: {
								int state = unitA.state;
								switch (state) {
									case 1:
										switch (unitA.data[1]) {
											case 0:
											case 3:
												if (unitA.isFrameReady()) {
													unitA.setMode3(2);
													return;
												}
												break;
											case 11:
												if (unitA.isFrameReady()) {
													GameWorld.removeActor(unitA);
												}
												break;
											default:
												break;
										}
										return;
									case 2:
										switch (unitA.data[1]) {
											case 0:
											case 3:
												if (unitA.timer > 0) {
													unitA.timer--;
													if (unitA.timer == 0) {
														unitA.setMode3(6);
													}
												}
												break;
											default:
												break;
										}
										return;
									case 6:
										switch (unitA.data[1]) {
											case 0:
											case 3:
												if (unitA.isFrameReady()) {
													unitA.setMode3(0);
												}
												return;
											default:
												return;
										}
									default:
										break;
								}
								return;
							}
							case 1: {
								int state = unitA.state;
								if (unitA.data[1] == 5) {
									unitA.data[5] = 1;
									if (state == 4) {
										// For variant 5, data[5] is set to 1 every frame. In state
										// 4 it is cleared when another resting type 2 variant 5
										// actor with non-null bounds lies within 17 on both axes.
										for (int idx = 0; idx < GameWorld.actorCount; idx++) {
											Actor other;
											if ((other = GameWorld.actors[idx]) != null && other.type == 2
													&& other.data[1] == 5 && other.state == 0
													&& unitA.computeBounds(other.spriteId, 9, 0, other.posX, other.posY) != null
													&& other.posX <= unitA.posX + 17 && other.posX >= unitA.posX - 17
													&& other.posY <= unitA.posY + 17 && other.posY >= unitA.posY - 17) {
												unitA.data[5] = 0;
												break;
											}
										}
									}
								}

								switch (state) {
									case 0: {
										int height;
										// && binds tighter than ||, so this breaks unless data[1]
										// is 5 or 2 and the height is positive. height is only
										// assigned when the first half is false.
										if (unitA.data[1] != 5 && unitA.data[1] != 2 || (height = unitA.animData[2]) <= 0) {
											break;
										}
										// In state 0 the fall uses twice the gravity applied in
										// state 3 below, and height never goes below 0.
										int velocity = unitA.animData[5] - (unitA.animData[9] << 1);
										unitA.animData[2] = Math.max(0, height + velocity);
										unitA.animData[5] = velocity;
										break;
									}
									case 1:
										switch (unitA.data[1]) {
											case 2:
											case 5: {
												// move in 6-bit fixed point with drag and gravity
												int result = 0;
												int[] motion;
												int fixedX = (motion = unitA.animData)[0];
												int fixedY = motion[1];
												int height = motion[2];
												int velX = motion[3];
												int velY = motion[4];
												int velZ = motion[5];
												int dragX = motion[6];
												int dragY = motion[7];
												int dragZ = motion[8];
												int gravity = motion[9];

												// Drag pulls each velocity toward zero without
												// crossing it: 10 with drag 3 gives 7, and 2 with
												// drag 3 gives 0. Gravity is subtracted from z after
												// its drag.
												int newVelX = velX > 0 ? Math.max(0, velX - dragX) : Math.min(0, velX + dragX);
												int newVelY = velY > 0 ? Math.max(0, velY - dragY) : Math.min(0, velY + dragY);
												int newVelZ = (velZ > 0 ? Math.max(0, velZ - dragZ) : Math.min(0, velZ + dragZ))
														- gravity;
												int newFixedX = fixedX + newVelX;
												int newFixedY = fixedY + newVelY;
												int newHeight = height + newVelZ;
												int tileX = newFixedX >> 6;
												int tileY = newFixedY >> 6;
												int[] box = unitA.getClickBox();

												int speed = Math.abs(newVelX) + Math.abs(newVelY) + Math.abs(newVelZ);
												if (box != null) {
													// The box is relative to posX and posY, so it is
													// moved onto the candidate tile before testing.
													int left = tileX + box[0] - unitA.posX;
													int top = tileY + box[1] - unitA.posY;
													int right = tileX + box[2] - unitA.posX;
													int bottom = tileY + box[3] - unitA.posY;
													GameWorld.hero.flags |= 0x80;
													int layer = unitA.data[1] == 2 ? 1 : 3;
													int savedFlags = unitA.flags;
													// 0x08 is the bit that makes update() skip an actor.
													// It is set only for the collision tests, and the
													// saved flags are restored afterwards.
													unitA.flags |= 0x08;
													int hit = 0;
													if (GameWorld.collidesWithWalls(left, top, right, bottom)) {
														hit = 1;
													}
													if (GameWorld.hitsObstacle(left, top, right, bottom, layer)) {
														hit = 1;
													}
													unitA.flags = savedFlags;
													// A hit keeps the actor on its current tile and
													// zeroes the horizontal velocity, while vertical
													// motion continues. result 2 marks an impact faster
													// than stats[3].
													if (hit != 0) {
														if (speed > unitA.stats[3]) {
															result = 2;
														}
														newFixedX = (tileX = unitA.posX) << 6;
														newFixedY = (tileY = unitA.posY) << 6;
														newVelY = 0;
														newVelX = 0;
													}
												}
												GameWorld.hero.flags &= ~0x80;
												unitA.posX = tileX;
												unitA.posY = tileY;
												// Landing at or below stats[3] gives result 1, and
												// landing faster gives 2. Height and vertical speed
												// are then zeroed.
												if (newHeight <= 0) {
													if (speed > unitA.stats[3]) {
														result = 2;
													} else {
														result = 1;
													}
													newHeight = 0;
													newVelZ = 0;
												}
												motion[0] = newFixedX;
												motion[1] = newFixedY;
												motion[2] = newHeight;
												GameWorld.hero.animData[4] = unitA.posX;
												// hero.animData[4] and [5] receive this actor's
												// position, with y raised by the height in whole
												// units.
												GameWorld.hero.animData[5] = unitA.posY - (newHeight >> 6);
												motion[3] = newVelX;
												motion[4] = newVelY;
												motion[5] = newVelZ;

												if (result == 2) {
													if (unitA.data[1] == 2) {
														unitA.setMode3(0);
													} else {
														unitA.setMode3(3);
													}
												}
												if (result == 1) {
													unitA.setMode3(0);
												}

												// reflect the wobble value back into the byte range
												byte wobble = unitA.data[7];
												int wobbleStep = unitA.data[8];
												int sum;
												// The sum is an int, so it cannot wrap before the
												// check. Examples: 120 + 10 = 130 becomes 124 and
												// the step turns to -10; -125 - 10 = -135 becomes
												// -121.
												if ((sum = wobble + wobbleStep) > 127) {
													sum = 254 - sum;
													wobbleStep = -wobbleStep;
												} else if (sum < -128) {
													sum = -256 - sum;
													wobbleStep = -wobbleStep;
												}
												unitA.data[7] = (byte) sum;
												unitA.data[8] = (byte) wobbleStep;
												break;
											}

											case 4:
												if (unitA.isFrameReady()) {
													unitA.setMode3(2);
												}
												break;

											default:
												if (unitA.isFrameReady()) {
													unitA.setMode3(2);
												}
												break;
										}
										break;

									case 2:
										switch (unitA.data[1]) {
											case 1:
												if (unitA.isFrameReady()) {
													GameWorld.removeActor(unitA);
													return;
												}
												break;
											case 4:
												if (unitA.timer > 0) {
													unitA.timer--;
												}
												if (unitA.timer == 0) {
													GameWorld.removeActor(unitA);
												}
												break;
											default:
												break;
										}
										break;

									case 3:
										switch (unitA.data[1]) {
											case 5: {
												int height;
												if ((height = unitA.animData[2]) > 0) {
													int velocity = unitA.animData[5] - unitA.animData[9];
													height = Math.max(0, height + velocity);
													unitA.animData[2] = height;
													unitA.animData[5] = velocity;
												}

												if (height == 0 && unitA.isFrameReady()) {
													unitA.setMode3(4);
												}
												break;
											}
											default:
												break;
										}
										break;

									case 5:
										switch (unitA.data[1]) {
											case 5:
												if (unitA.isFrameReady()) {
													unitA.setMode3(0);
												}
												break;
											default:
												break;
										}
										break;

									default:
										break;
								}

								if (unitA.timer > 0) {
									unitA.timer--;
									// state was read before the switch, so a mode change made
									// above in this frame does not affect this check.
									if (unitA.timer == 0 && unitA.data[1] == 5 && state == 2) {
										unitA.setMode3(5);
										if (GameWorld.focusActor != null
												&& GameWorld.hero.pathCost(GameWorld.focusActor) == Integer.MIN_VALUE) {
											GameWorld.focusActor.updateSprite(false);
											GameWorld.focusActor = null;
										}
									}
								}
								return;
							}
							case 2: {
								int state = unitA.state;
								switch (state) {
									case 0:
										switch (unitA.data[1]) {
											case 8: {
												// data[11] makes the aim points be computed once.
												// They lie on an ellipse around this actor, with
												// horizontal radius 45 and vertical radius 25, at
												// angle ± spread toward a point 60 above the anchor.
												// The sine and cosine results are scaled down by
												// 65536.
												if (unitA.data[1] == 8 && unitA.data[11] == 0) {
													// aim points on both sides of the anchor
													Actor anchor;
													int angle = GameWorld.angleOf(
															(long) ((anchor = GameWorld.findActor(unitA.stats[10])).posY - 60 - unitA.posY),
															(long) (anchor.posX - unitA.posX));
													int spread = GameWorld.arcAngle(2949120L
															/ GameWorld.distance(unitA.posX - anchor.posX, unitA.posY - (anchor.posY - 60)));
													unitA.animData[13] = unitA.posX + 45 * GameWorld.cosine(angle - spread) / 65536;
													unitA.animData[14] = unitA.posY + 25 * GameWorld.sine(angle - spread) / 65536;
													unitA.animData[15] = unitA.posX + 45 * GameWorld.cosine(angle + spread) / 65536;
													unitA.animData[16] = unitA.posY + 25 * GameWorld.sine(angle + spread) / 65536;
													unitA.data[11] = 1;
												}
												unitA.updateVariant8();
												return;
											}
											case 10:
												unitA.updateVariant10();
												break;
											default:
												break;
										}
										return;

									case 1:
										if (unitA.isFrameReady()) {
											unitA.setMode3(2);
											return;
										}
										break;

									case 2:
										switch (unitA.data[1]) {
											case 8:
												unitA.setMode3(4);
												return;
											case 10:
												unitA.data[5] = 0;
												unitA.updateVariant10();
												break;
											default:
												break;
										}
										return;

									case 3:
										if (unitA.isFrameReady()) {
											unitA.setMode3(0);
											return;
										}
										break;

									case 4:
										switch (unitA.data[1]) {
											case 8:
												unitA.setMode3(6);
												break;
											default:
												break;
										}
										return;

									case 6:
										switch (unitA.data[1]) {
											case 7:
												if (unitA.timer > 0) {
													unitA.timer--;
													if (unitA.timer == 0) {
														int count = 4 + GameWorld.random(4);
														for (int n = 0; n < count; n++) {
															Actor shard;
															(shard = new Actor(33)).initScatter(unitA.posX, unitA.posY, n, count, false);
															shard.target = unitA;
															shard.prepare();
															GameWorld.addActor(shard);
														}
													}
												}
												return;
											case 8:
												if (unitA.timer > 0) {
													unitA.timer--;
												}
												if (GameWorld.mode != 1) {
													// The volley fires only on the single frame where
													// timer equals stats[1] - 30. data[4] counts
													// volleys, and shots spawn only for the first four
													// and only when animData[12] matches this actor's
													// slot.
													if (unitA.timer == unitA.stats[1] - 30) {
														unitA.data[4]++;
														if (unitA.data[4] <= 4 && unitA.animData[12] == unitA.slot) {
															unitA.spawnShot(40, 60);
															unitA.spawnShot(110, -60);
														}
													}
													// Once data[4] reaches 4 the actor stays in state 6
													// instead of returning to mode 0.
													if (unitA.data[4] < 4 && unitA.timer == 0) {
														unitA.setMode3(0);
														return;
													}
												}
												return;
											case 10:
												unitA.data[5] = 0;
												unitA.updateVariant10();
												return;
											default:
												return;
										}

									default:
										break;
								}
								return;
							}

							case 3:
								unitA.onEvent(unitA.state);
								break;

							default:
								break;
						}
					}
					return;
				}
				break;

			case 5:
				if ((GameWorld.pausedTypes & 262144) == 0) {
					this.advanceFrame();
					if ((this.flags & 0x800) != 0 && this.isFrameReady()) {
						GameWorld.removeActor(this);
						return;
					}
				}
				break;

			case 7:
				if ((GameWorld.pausedTypes & 4096) == 0) {
					updateType7();
					return;
				}
				break;
			case 9:
				if ((GameWorld.pausedTypes & 8) == 0) {
					Actor unitB = this;
					unitB.advanceFrame();
					if ((unitB.flags & 0x40) == 0) {
						// stats[16] moves one step per frame toward stats[6].
						if (unitB.stats[16] > unitB.stats[6]) {
							unitB.stats[16]--;
						} else if (unitB.stats[16] < unitB.stats[6]) {
							unitB.stats[16]++;
						}

						unitB.timer++;
						if (unitB.data[8] > 0) {
							unitB.data[8]--;
						}
						if (unitB.data[9] > 0) {
							unitB.data[9]--;
						}

						if (unitB.stats[17] != -1) {
							Actor carried;
							if ((carried = GameWorld.findActor(unitB.stats[17])) != null) {
								carried.posX = unitB.posX;
								carried.posY = unitB.posY;
							} else {
								unitB.stats[17] = -1;
							}
						}

						// The mask keeps the ever-increasing timer non-negative: once timer++
						// wraps to Integer.MIN_VALUE, the mask turns it into 0.
						unitB.timer &= 0x7FFFFFFF;
						switch (unitB.state) {
							case 0:
								unitB.updateCooldown();
								return;
							case 1:
								unitB.saveMode();
								unitB.think2();
								return;
							case 2: {
								if (unitB.data[0] == 1) {
									int dx = GameWorld.hero.posX - unitB.posX;
									int dy = GameWorld.hero.posY - unitB.posY;
									if (unitB.canReach2(GameWorld.hero)
											&& dx * dx + dy * dy < dropTable[unitB.data[2]] * dropTable[unitB.data[2]]) {
										unitB.setMode2(1);
										return;
									}
								}
								if (unitB.think2() != -1) {
									unitB.saveMode();
									if (unitB.stats[0] < 0 || unitB.stats[1] < 0) {
										unitB.followChain(false);
									}
									int dx = unitB.stats[0] - unitB.posX;
									int dy = unitB.stats[1] - unitB.posY;
									int dist = GameWorld.distance(dx, dy);
									unitB.setPriority(getDirection(dx, dy));
									int moving;
									// Within 6 units the actor snaps onto the waypoint instead of
									// overshooting it. Otherwise it moves 6 units toward it in
									// 6-bit fixed point; dx 30, dy 40 and dist 50 give stepX 230,
									// about 3.6 units.
									if (dist <= 6) {
										unitB.posX = unitB.stats[0];
										unitB.posY = unitB.stats[1];
										moving = 0;
									} else {
										int stepX = (dx * 6 << 6) / dist;
										int stepY = (dy * 6 << 6) / dist;
										int nextX = (unitB.posX << 6) + stepX >> 6;
										int nextY = (unitB.posY << 6) + stepY >> 6;
										// Only data[0] == 1 checks the line. When it is blocked,
										// the chain is cleared and the position is left unchanged.
										if (unitB.data[0] == 1
												&& GameWorld.isLineBlocked(unitB.posX, unitB.posY, nextX, nextY, 6)) {
											unitB.clearChain();
											unitB.setMode2(1);
											moving = 1;
										} else {
											unitB.posX = nextX;
											unitB.posY = nextY;
											moving = 1;
										}
									}

									if (moving == 0) {
										// waypoint reached
										if (unitB.animationId != 4 + unitB.getPriority() && unitB.data[2] != 8) {
											unitB.setFrame(4 + unitB.getPriority());
										}
										// For data[0] 1, stats[12] holds the id of the next
										// waypoint, and each reached waypoint actor is removed.
										// For data[0] 2, stats[2] holds it. A value of 0 or below
										// ends the chain.
										if (unitB.data[0] == 1) {
											if (unitB.stats[12] != -1) {
												Actor waypoint = GameWorld.findActor(unitB.stats[12]);
												unitB.stats[12] = waypoint.stats[2];
												GameWorld.removeActor(waypoint);
												if (unitB.stats[12] > 0) {
													Actor next;
													if ((next = GameWorld.findActor(unitB.stats[12])) != null) {
														unitB.stats[0] = (short) next.posX;
														unitB.stats[1] = (short) next.posY;
														unitB.stats[3] = 0;
													}
													return;
												}
												unitB.data[0] = 0;
												unitB.setMode2(1);
												return;
											}
											unitB.setMode2(1);
											unitB.approachUnit(GameWorld.hero);
											return;
										}
										if (unitB.data[0] == 2) {
											Actor waypoint = GameWorld.findActor(unitB.stats[2]);
											unitB.stats[2] = waypoint.stats[2];
											if (unitB.stats[2] > 0) {
												Actor next;
												if ((next = GameWorld.findActor(unitB.stats[2])) != null) {
													unitB.stats[0] = (short) next.posX;
													unitB.stats[1] = (short) next.posY;
													unitB.stats[3] = 0;
												}
											} else {
												unitB.data[0] = 0;
											}
											unitB.setMode2(1);
											unitB.approachUnit(GameWorld.hero);
											return;
										}
										unitB.followChain(true);
										if (unitB.stats[2] <= 0) {
											unitB.stats[0] = (short) unitB.posX;
											unitB.stats[1] = (short) unitB.posY;
											unitB.setMode2(1);
											unitB.data[0] = 0;
										}
										return;
									}
									if (unitB.state == 2 && unitB.animationId != 0 + unitB.getPriority()) {
										if (unitB.data[2] == 8) {
											unitB.updateFacing();
										} else {
											unitB.setFrame(0 + unitB.getPriority());
										}
									}
									unitB.stats[3] = 0;
									return;
								}
								unitB.setMode2(1);
								return;
							}
							case 3:
								unitB.approachUnit(GameWorld.hero);
								return;

							case 4:
								if (unitB.isFrameReady()) {
									unitB.setMode2(5);
								}
								return;

							case 5:
								// idleTicks counts every frame a type 9 actor spends in state 5.
								GameWorld.idleTicks++;
								return;

							case 6:
								if (unitB.timer >= maskData[unitB.data[1]] && unitB.data[9] <= 20) {
									if (unitB.target != null) {
										unitB.faceTowards(unitB.target);
									}
									unitB.setMode2(7);
								}
								return;

							case 7:
								if (unitB.isFrameReady()) {
									Actor missile = GameWorld.spawnActor(11);
									int dir = unitB.getPriority();
									int startX = unitB.posX + animFrames[unitB.data[2]][dir];
									int startY = unitB.posY + spriteData[unitB.data[2]][dir] + 30;
									if (unitB.target != null) {
										unitB.faceTowards(unitB.target);
										Actor victim = unitB.target;
										missile.initParticles(lengthTable[unitB.data[1]], startX, startY, 30, victim.posX,
												victim.posY, 30, unitB.slot);
										GameWorld.addActor(missile);

										if (victim.type == 12) {
											victim.reactToAttacker(missile);
										}

										// data[8] is the cooldown before the next shot. It is 30
										// against a type 12 victim whose data[8] is 3, otherwise
										// 25, plus 10 when data[2] is 1.
										if (victim.type == 12 && victim.data[8] == 3) {
											unitB.data[8] = 30;
										} else {
											unitB.data[8] = 25;
										}
										if (unitB.data[2] == 1) {
											unitB.data[8] += 10;
										}
										// data[1] indexes lengthTable and maskData and advances
										// once per shot. From 2 it goes to 3 + data[4] when
										// data[4] is set, otherwise to 0, and any value past 3
										// goes back to 0. At 2 it also resets to 0 against a type
										// 12 victim whose data[8] is 3.
										unitB.data[1]++;
										if (unitB.data[1] == 2) {
											if (victim.type == 12 && victim.data[8] == 3) {
												unitB.data[1] = 0;
											}
										} else if (unitB.data[1] == 3) {
											if (unitB.data[4] != -1) {
												unitB.data[1] = (byte) (3 + unitB.data[4]);
											} else {
												unitB.data[1] = 0;
											}
										} else if (unitB.data[1] > 3) {
											unitB.data[1] = 0;
										}
									}

									unitB.setMode2(1);
								}
								return;

							case 8:
								if (unitB.isFrameReady()) {
									unitB.setMode2(1);
								}
								return;

							case 9:
								if ((unitB.flags & 0x20) == 0) {
									unitB.data[10]--;
									if (unitB.data[10] <= 0) {
										unitB.setMode2(11);
									}
								}
								return;

							case 10:
								// The labelled break skips spawning while the previous effect
								// still shows animation 12, but the exit check at 35 ticks below
								// still runs.
								spawnEffect: {
									if (unitB.isFrameReady()) {
										Actor previous;
										if (unitB.stats[18] != -1 && (previous = GameWorld.findActor(unitB.stats[18])) != null) {
											if (previous.animationId == 12) {
												break spawnEffect;
											}
											GameWorld.removeActor(previous);
										}

										int effectId;
										Actor effect = GameWorld.findActor(effectId = GameWorld.allocateActor(5));
										int dir = unitB.getPriority();
										if (effect != null) {
											effect.posX = unitB.posX + codeBytesC[dir];
											effect.posY = unitB.posY + codeBytesD[dir];

											effect.spriteId = 0;
											effect.frameCounter = 0;
											effect.setFrame(12);
											unitB.stats[18] = (short) effectId;
										}
									}
								}
								if (unitB.timer >= 35) {
									unitB.setMode2(1);
								}
								return;

							case 11:
								if (unitB.isFrameReady()) {
									unitB.setMode2(1);
								}
								return;

							case 12:
								// stats[6] rises by 2 per frame and is capped at 100. stats[14]
								// counts those frames and is then set to -1.
								if (unitB.stats[6] < 100) {
									unitB.stats[14]++;
									unitB.stats[6] += 2;
									if (unitB.stats[6] >= 100) {
										unitB.stats[6] = 100;
										unitB.setMode2(11);
										unitB.stats[14] = -1;
									}
								}
								return;

							case 13:
								if (unitB.isFrameReady()) {
									unitB.setMode2(14);
								}
								break;
							default:
								break;
						}
					}
					return;
				}
				break;

			case 10:
				return;

			case 11:
				if ((GameWorld.pausedTypes & 1 << 19) == 0) {
					updateType11();
					return;
				}
				break;

			case 12:
				if ((GameWorld.pausedTypes & 1 << 2) == 0) {
					updateType12();
					return;
				}
				break;

			case 13:
				if ((GameWorld.pausedTypes & 1 << 20) == 0) {
					updateType13();
					return;
				}
				break;

			case 19:
				if ((GameWorld.pausedTypes & 1 << 11) == 0) {
					updateType19();
					return;
				}
				break;

			case 31:
				if ((GameWorld.pausedTypes & 1 << 6) == 0) {
					updateType31();
					return;
				}
				break;

			case 32:
				if ((GameWorld.pausedTypes & 1 << 7) == 0) {
					updateType32();
					return;
				}
				break;

			case 33:
				if ((GameWorld.pausedTypes & 1 << 8) == 0) {
					updateType33();
					return;
				}
				break;

			case 34:
				if ((GameWorld.pausedTypes & 1 << 17) == 0) {
					updateType34();
					return;
				}
				break;

			case 35:
				if ((GameWorld.pausedTypes & 1 << 5) == 0) {
					updateType35();
					return;
				}
				break;

			case 36:
				if ((GameWorld.pausedTypes & 1 << 13) == 0) {
					updateType36();
					return;
				}
				break;

			case 37:
				if ((GameWorld.pausedTypes & 1 << 4) == 0) {
					updateType37();
					return;
				}
				break;

			case 38:
				if ((GameWorld.pausedTypes & 1 << 14) == 0) {
					updateType38();
					return;
				}
				break;

			case 40:
				if ((GameWorld.pausedTypes & 1 << 15) == 0) {
					updateType40();
					return;
				}
				break;

			case 41:
				if ((GameWorld.pausedTypes & 1 << 17) == 0) {
					updateType41();
					return;
				}
				break;

			case 51:
				if ((GameWorld.pausedTypes & 1 << 16) == 0) {
					updateType51();
					return;
				}
				break;

			case 52:
				if ((GameWorld.pausedTypes & 1 << 20) == 0) {
					updateType52();
				}
				break;

			case 53:
				return;

			case 200:
				if ((GameWorld.pausedTypes & 1 << 20) == 0) {
					updateType200();
					return;
				}
				break;

			case 204:
				if ((GameWorld.pausedTypes & 1 << 20) == 0) {
					Actor unitA = this;

					unitA.advanceFrame();
					if ((unitA.flags & 0x40) == 0 && unitA.isFrameReady()) {
						GameWorld.removeActor(unitA);
					}
					return;
				}
				break;

			case 201:
				if ((GameWorld.pausedTypes & 1 << 20) == 0) {
					updateType201();
					return;
				}
				break;

			case 202:
				if ((GameWorld.pausedTypes & 1 << 9) == 0) {
					updateType202();
					return;
				}
				break;

			case 205:
				if ((GameWorld.pausedTypes & 1 << 20) == 0) {
					updateType205();
					return;
				}
				break;

			default:
				break;
		}
	}

}
