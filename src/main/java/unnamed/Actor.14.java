package unnamed;

/**
 * posX equal to Integer.MIN_VALUE means no marker position is held; the next interpolation step
 * snaps to the focus instead of averaging.
 */
public final class Actor implements Renderable {

	int type;
	int slot;
	int flags;
	int posX;
	int posY;
	int state;
	byte[] data;
	short[] stats;
	int[] animData;

	private int[] scratch;
	private short targetIndex = -1;
	Actor target;
	int spriteId;
	int delay;
	private int accumulator;

	private static int[] animNext = { -1, 0, 0, 2, 1, -1, -1, 2, -1, 0, };
	private static int[] actionFlags = { 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, };

	private static byte[] dropTableB;
	private static byte[][] spriteData;
	private static short[][] colorTable;

	// Follows the focused actor, averaging its centre and half extents with the previous values.
	private void interpolatePosition() {
		Actor focus;
		if ((focus = World.focusedActor) != null) {
			int width;
			int height = width = 0;
			int cx = focus.posX;
			int cy = focus.posY;
			int[] center = focus.getDrawBox();
			if (center != null) {
				// The box is read as {x0, y0, x1, y1}. For box 10,20,30,60 the centre is 20,40
				// with half extents 10 and 20.
				cx = center[2] + center[0] >> 1;
				cy = center[3] + center[1] >> 1;
				width = Math.max(cx - center[0], 0);
				height = Math.max(cy - center[1], 0);
			}
			if (posX == Integer.MIN_VALUE) {
				posX = cx;
				posY = cy;
				// Half extents are kept in bytes, so values above 127 wrap.
				data[0] = (byte) width;
				data[1] = (byte) height;
			} else {
				posX = (posX + cx) / 2;
				posY = (posY + cy) / 2;
				data[0] = (byte) ((data[0] + width) / 2);
				data[1] = (byte) ((data[1] + height) / 2);
			}
			// data[2] cycles 0 to 8 and drives both the colour and the pulse in drawMarker.
			data[2]++;
			if (data[2] > 8) {
				data[2] = 0;
			}
		} else {
			posX = Integer.MIN_VALUE;
		}
	}

	private void drawMarker(Painter g) {
		Actor focus = World.focusedActor;
		if (posX != Integer.MIN_VALUE && focus != null) {
			int clickPriority = focus.getClickPriority();
			if (clickPriority == 0) {
				return;
			}
			int frame;
			if (World.focusedActor.type == 12 || World.focusedActor.type == 51) {
				frame = 6;
			} else {
				frame = 0;
				if (World.focusedActor.canAct()) {
					frame = 3;
				}
			}
			// The palette index is base 0, 3 or 6 plus data[2] % 3, so it stays within 0 to 8.
			frame += data[2] % 3;
			g.setColor(Palette.colors[frame]);
			int hWidth = data[0];
			int hHeight = data[1];
			int size = Math.max(Math.max(hWidth, hHeight), 10);
			if (clickPriority == 1) {
				hHeight = size >> 1;
			}
			// Pulse the marker size over the 9-step animation cycle.
			if (data[2] < 4) {
				hWidth = size + data[2];
				hHeight = hHeight + data[2];
			} else {
				hWidth = size + (8 - data[2]);
				hHeight = hHeight + (8 - data[2]);
			}
			// Priority 1 draws an ellipse whose vertical radius is half the size. Priority 2 draws
			// four corner sprites. Any other non-zero priority only sets the colour.
			if (clickPriority == 1) {
				g.drawArc(posX - World.cameraX - hWidth, posY - World.cameraY - hHeight, hWidth << 1, hHeight << 1, 0, 360);
				return;
			}
			int markerFrame;
			if (clickPriority == 2) {
				Sprite sprite = World.sprites[11];
				if (World.focusedActor.canAct()) {
					markerFrame = (int) (16L + World.frameCount % 3L);
				} else {
					markerFrame = (int) (13L + World.frameCount % 3L);
				}
				sprite.drawFrame(markerFrame, posX - hWidth - World.cameraX, posY - hHeight - World.cameraY, 0);
				sprite.drawFrame(markerFrame, posX + hWidth - World.cameraX, posY - hHeight - World.cameraY, 4);
				sprite.drawFrame(markerFrame, posX - hWidth - World.cameraX, posY + hHeight - World.cameraY, 2);
				sprite.drawFrame(markerFrame, posX + hWidth - World.cameraX, posY + hHeight - World.cameraY, 3);
			}
		}
	}

	private void updateAttackState() {
		// Bit 8 of flags turns region checks off entirely.
		if ((flags & 8) == 0) {
			if (World.mode == 1) {
				return;
			}
			if (World.mode == 2) {
				return;
			}
			// With stats[3] == 0, state 3 is final and is never left here.
			if (stats[3] != 0 || state != 3) {
				Actor actor = World.player;
				// The region is posX..posX+stats[1] by posY..posY+stats[2], edges inclusive.
				boolean outOfRange = actor.posX < posX || actor.posX > posX + stats[1] || actor.posY < posY
						|| actor.posY > posY + stats[2];
				if (outOfRange) {
					if (state == 2) {
						if (stats[3] == 0) {
							setState(4);
						} else {
							setState(3);
						}
						queueEvents(false);
					}
				} else {
					if (state == 2) {
						// With stats[3] == 2, the enter event is posted again on every update
						// while inside.
						if (stats[3] == 2) {
							queueEvents(true);
						}
					} else if (stats[3] == 2 || stats[3] == 1 || stats[3] == 0 && state != 4) {
						setState(2);
						queueEvents(true);
					}
				}
			}
		}
	}

	/**
	 * animData[0..stats[5]) goes to the enter event and animData[stats[5]..stats[0]) to the exit
	 * event. With stats[0]=5 and stats[5]=2, enter gets 2 values and exit gets 3.
	 */
	private void queueEvents(boolean onHit) {
		if (onHit) {
			short actionId;
			if ((actionId = stats[4]) > 0) {
				int[] combatState = null;
				if (stats[5] > 0) {
					combatState = new int[stats[5]];
					for (int i = 0; i < stats[5]; i++) {
						combatState[i] = animData[i];
					}
				}
				World.eventQueue.post(actionId, combatState, stats[5]);
			}
		} else {
			short actionId;
			if ((actionId = stats[6]) > 0) {
				int[] combatState = null;
				int count = 0;
				if (stats[0] > 0) {
					count = stats[0] - stats[5];
					if (count > 0) {
						combatState = new int[count];
						for (int counter = 0; counter < count; counter++) {
							combatState[counter] = animData[counter + stats[5]];
						}
					}
				}

				World.eventQueue.post(actionId, combatState, count);
			}
		}
	}

	private void setState(int state) {
		if (this.state == state) {
			return;
		}
		this.state = state;
	}

	public final void startAction(int type, int fromX, int fromY, int fromZ, int toX, int toY, int toZ, int id) {
		int constWidth;
		int varWidth = constWidth = 0;
		int dx = toX - fromX;
		int dy = toY - fromY;
		int dz = toZ - fromZ;
		int width;
		int precision = width = 0;
		switch (type) {
			case 0:
				width = 35;
				break;

			case 1:
				width = 35;
				constWidth = 20;
				varWidth = 10;
				precision = 5;
				break;

			case 2:
				width = 35;
				constWidth = 0;
				varWidth = 30;
				if (World.progress >= 600) {
					varWidth += 40;
				} else if (World.progress >= 400) {
					varWidth += 20;
				}
				precision = 0;
				break;

			case 3:
				width = 35;
				constWidth = 10;
				varWidth = 40;
				precision = 2;
				break;

			case 6:
				width = 35;
				precision = 5;
				break;

			case 8:
				width = 35;
				constWidth = 0;
				varWidth = 40;
				precision = 1;
				break;

			case 9:
				width = 35;
				precision = 5;
				break;

			case 12:
				if (id == 16000 && World.progress >= 100) {
					width = 13;
				} else {
					width = 11;
				}
				constWidth = 5;
				varWidth = 5;
				precision = 0;
				break;

			case 13:
				width = 15;
				constWidth = 10;
				varWidth = 5;
				precision = 0;
				break;

			case 14:
				width = 35;
				constWidth = 50;
				varWidth = 15;
				precision = 5;
				break;

			case 15:
				width = 35;
				constWidth = 0;
				varWidth = 80;
				precision = 3;
				break;

			case 16:
			case 30:
				width = 35;
				break;

			case 17:
				width = 35;
				constWidth = 100;
				varWidth = 8;
				precision = 10;
				break;

			case 18:
				width = 35;
				constWidth = 15;
				varWidth = 15;
				precision = 0;
				break;

			case 20:
				width = 35;
				break;

			case 21:
				width = 8;
				constWidth = 15;
				varWidth = 1;
				precision = 0;
				break;

			case 22:
				width = 8;
				constWidth = 5;
				varWidth = 1;
				precision = 0;
				break;

			case 23:
				width = 15;
				constWidth = 5;
				varWidth = 1;
				precision = 0;
				break;

			case 25:
				width = 13;
				constWidth = 15;
				varWidth = 1;
				precision = 5;
				break;

			case 26:
				width = 35;
				constWidth = 0;
				varWidth = 0;
				precision = 10;
				break;

			// Unlisted types keep width 0, which makes baseSpeed 0 and leaves the actor at rest.
			default:
				break;
		}

		// Pick a random diagonal direction when start and target coincide.
		if (dx == 0 && dy == 0) {
			dx = World.random(2);
			// Forcing dx to ±1 keeps the distance non-zero, so the division below cannot fail.
			if (dx > 0) {
				dx = 1;
			} else {
				dx = -1;
			}

			int roll = World.random(2);
			if (roll > 0) {
				dy = 1;
			}
			if (roll == 0) {
				dy = -1;
			}
		}
		// Scale the direction vector to the speed, in 1/64 units.
		int speedFactor = width << 6;
		speedFactor <<= 6;
		int distance = dx * dx + dy * dy << 6;
		distance = World.isqrt(distance);
		distance <<= 3;
		int baseSpeed = speedFactor / distance;
		dx *= baseSpeed;
		dy *= baseSpeed;
		dz *= baseSpeed;

		int varSpeed = varWidth;
		int extraWidth = constWidth;
		int projectileId = id;
		int verticalVel = dz;
		int horizontalVelY = dy;
		int horizontalVelX = dx;
		int startZ = fromZ;
		int startY = fromY;
		int startX = fromX;
		int actionId = type;

		int[] data = animData;
		data[0] = (short) actionId;
		state = 0;
		data[1] = projectileId;
		// Positions are stored in 1/64 units, matching the velocity scale.
		data[5] = startX << 6;
		data[6] = startY << 6;
		data[7] = startZ << 6;
		posX = startX;
		posY = startY;
		data[14] = 0;
		// The velocities are truncated to 16 bits before being stored.
		data[8] = (short) horizontalVelX;
		data[9] = (short) horizontalVelY;
		data[10] = (short) verticalVel;
		spriteId = 0;
		data[2] = extraWidth;
		data[3] = varSpeed;
		data[13] = 0;
		data[15] = precision;

		switch (type) {
			case 0:
				setFrame(0);
				data[4] = 2;
				World.playEffect(2);
				break;

			case 1:
			case 3:
				setFrame(85);
				data[4] = 3;
				World.playEffect(5);
				break;

			case 2:
				setFrame(36);
				data[4] = 3;
				World.playEffect(5);
				break;

			case 6:
				setFrame(93);
				data[4] = 4;
				World.playEffect(1);
				break;

			case 8:
				setFrame(7);
				data[4] = 3;
				World.playEffect(5);
				break;

			case 9:
			case 16:
				setFrame(8);
				data[4] = 2;
				World.playEffect(1);
				break;

			case 12:
				setFrame(28);
				data[4] = 3;
				break;

			case 13:
				setFrame(32);
				data[4] = 3;
				break;

			case 14:
				setFrame(40);
				data[4] = 3;
				World.playEffect(2);
				break;

			case 15:
				setFrame(85);
				data[4] = 3;
				World.playEffect(2);
				break;

			case 17:
				setFrame(103);
				data[4] = 3;
				World.playEffect(2);
				break;

			case 18:
				setFrame(44);
				data[4] = 3;
				break;

			case 20:
				setFrame(89);
				data[4] = 3;
				World.playEffect(5);
				break;

			case 21:
				setFrame(16);
				data[4] = 5;
				data[11] = -32;
				break;

			case 22:
				setFrame(19);
				data[4] = 5;
				data[11] = -32;
				break;

			case 23:
				setFrame(97);
				data[4] = 3;
				World.playEffect(10);
				break;

			case 25:
				setFrame(68);
				data[4] = 5;
				data[11] = -50;
				World.playEffect(10);
				break;

			case 26:
				setFrame(8);
				data[4] = 2;
				World.playEffect(12);
				break;

			case 30:
				setFrame(8);
				data[4] = 2;
				World.playEffect(11);
				break;

			default:
				setFrame(93);
				World.playEffect(1);
				data[4] = 3;
				break;
		}
	}

}
