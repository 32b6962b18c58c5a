package unnamed;

/**
 * An actor instance moving around in the game world.
 */
public final class Actor implements Renderable {
	int type;
	int slot;
	int flags; // Bit flags; 0x010 pauses all updates, 0x040 skips the logic update.
	int posX; // Position.
	int posY;
	int stateStep;
	int state;
	private int timer;
	byte[] data;
	short[] stats;
	int[] animData;
	private int[] scratch;
	private short targetIndex = -1;
	private short pendingY = -1;
	Actor target;
	public static int instanceCount;
	short facing;
	int spriteId;
	int animation;
	int frame;

	private static int[] animNext = new int[] {
		-1, 0, 0, 2, 1, -1, -1, 2, -1, 0
	};
	private static int[] actionFlags = new int[] {
		0, 0, 1, 1, 1, 0, 0, 0, 0, 0
	};
	public static final int[] offsets;
	private static int[][] rangeTable;
	private static byte[][][] frameData;
	private static byte[][] animFrames;
	private static byte[][] spriteData;
	private static byte[][] attackTable;
	private static short[][] colorTable;
	// Pairs of (actors to spawn, wave duration) per wave.
	private static int[] heightTable;

	/** Sets a new actor state and starts its animation. */
	private void setState(int newState) 
	{
		// Re-entering the same state leaves the running animation untouched.
		if (state == newState) {
			return;
		}
		state = newState;
		flags &= ~0x1000;
		flags &= ~0x80;
		stateStep = 1;
		// 0x400 is set only for states 0, 3 and 7.
		if (state != 0 && state != 3 && state != 7) {
			flags &= ~0x400;
		} else {
			flags |= 0x400;
		}
		switch (state) {
		case 1:
			setAnimation(0 + getPriority());
			return;
		case 2:
			setAnimation(4 + getPriority());
			return;
		case 3:
			setAnimation(4 + getPriority());
			return;
		case 4: {
			Actor actor = this;
			if (target != null) {
				Actor tgt = actor.target;
				int x = actor.posX;
				int y = actor.posY;
				//Determine direction of target relative to this actor
				int dx = tgt.posX - x;
				int dy = tgt.posY - y;
				// Equal positions would give a zero squared length below. dx becomes ±1 from one
				// roll and dy is set from a second roll.
				if (dx == 0 && dy == 0) {
					if (GameWorld.random(2) > 0) {
						dx = 1;
					} else {
						dx = -1;
					}
					int roll;
					if ((roll = GameWorld.random(2)) > 0) {
						dy = 1;
					}
					if (roll == 0) {
						dy = -1;
					}
				}
				
				// Shift binds looser than addition, so the whole squared length is shifted by 6
				// before the square root is taken.
				int speed = 49152 / (GameWorld.sqrt(dx*dx+dy*dy << 6) << 3);
				dx *= speed;
				dy *= speed;
				// Applied after dx and dy were scaled, so animData[5] is 30 times their factor.
				speed *= 30;
				
				// Launch arc: start position and height, then per-tick movement.
				actor.animData[0] = (x << 6);
				actor.animData[1] = (y << 6);
				actor.animData[2] = 640;
				
				actor.posX = x;
				actor.posY = y;
				actor.animData[3] = (short)dx;
				actor.animData[4] = (short)dy;
				actor.animData[5] = (short)speed;
				actor.animData[6] = -10;
				actor.faceTowards(tgt);
				actor.animData[8] = 1;
				actor.animData[7] = -1;
			}
			setAnimation(0 + getPriority());
			return;
		}
		case 5:
			setAnimation(4 + getPriority());
			return;
		case 6:
			setAnimation(8 + getPriority());
			return;
		case 7: {
			setAnimation(12);
			Actor spawned = GameWorld.spawnActor(GameWorld.allocActor(5));
			spawned.posX = this.posX;
			spawned.posY = this.posY;
			spawned.spriteId = 0;
			spawned.flags |= 0x800;
			spawned.stateStep = 1;
			spawned.setAnimation(111);
			GameWorld.playSound(3, this.slot, 32);
			break;
		}
		default:
			break;
		}
	}

	private boolean overlapsTarget() 
	{
		int[] playerRect = new int[4];
		GameWorld.fillBounds(playerRect, target.posX - 8, target.posY - 8, 16, 16);
		int[] rect = new int[4];
		GameWorld.fillBounds(rect, posX - 5, posY - 5, 10, 10);
		return GameWorld.intersects(rect, playerRect);
	}

	/** Moves towards the destination point; returns whether a partial step was taken. */
	private boolean stepToward(final int distance) 
	{
		int xDiff = stats[0] - posX;
		int yDiff = stats[1] - posY;
		int xDiffAbs = Math.abs(xDiff);
		int yDiffAbs = Math.abs(yDiff);
		int step = xDiffAbs + yDiffAbs;
		setDirection(getDirection(xDiff, yDiff));
		// Closeness is the Manhattan sum. The actor snaps onto the point only if it is that close
		// and the point is not blocked.
		if (step <= distance && !GameWorld.isBlocked(stats[0], stats[1], posX, posY, 1)) {
			posX = stats[0];
			posY = stats[1];
			return false;
		}
		
		// The larger axis moves exactly distance and the other moves proportionally.
		int range = xDiffAbs > yDiffAbs ? xDiffAbs : yDiffAbs;
		// Values are in 1/64 units. Example: diff (30, 10), distance 4 gives dx = 256, dy = 85, a
		// move of (+4, +1).
		int dx = (xDiff * distance << 6) / range;
		int dy = (yDiff * distance << 6) / range;

		int x = (posX << 6) + dx >> 6;
		int y = (posY << 6) + dy >> 6;
		if (!GameWorld.isBlocked(x, y, posX, posY, 1)) {
			posX = x;
			posY = y;
			return true;
		}
		return false;
	}

	/* Sets the point to move towards. */
	private void setDestination(short x, short y) 
	{
		stats[0] = x;
		stats[1] = y;
	}

	/**
	 * Updates the actor every tick: hit checks against the target, timers,
	 * attack animations, the health bar and the wave state machine.
	 */
	private void updateState() 
	{
		if ((flags & 0x10) != 0) {
			return;
		}
		advanceFrame();

		// 0x010 is checked before advanceFrame and 0x040 after it, so 0x040 still lets the
		// animation run.
		if ((flags & 0x40) != 0) {
			return;
		}
		
		if (data[2] != 0) {
			//Center of the screen
			GameWorld.playEffect(
					Viewport.width / 2 + Camera.x,
					Viewport.height / 2 + Camera.y);
		}

		if (target != null && target.state != 8) {
			Actor tMage = target;
			Actor tPlayer = this;
			int[] bounds = new int[4];
			GameWorld.fillBounds(bounds, tMage.posX - 8, tMage.posY - 8, 16, 16);
			// The second box is only tested when the first one exists. At most one projectile
			// fires per tick.
			if (tPlayer.stats[16] >= 0) {
				if (GameWorld.intersects(
						tPlayer.spriteBounds(tPlayer.stats[16], tPlayer.stats[17], 
								tPlayer.stats[14], tPlayer.stats[15], 4, 4, 0), 
								bounds)) {
					tPlayer.fireDirection(0);
					tPlayer.triggerEffect(52);
				} else if (tPlayer.stats[11] >= 0 && GameWorld.intersects(
						tPlayer.spriteBounds(tPlayer.stats[11], tPlayer.stats[12], 
								tPlayer.stats[9], tPlayer.stats[10], 0, 0, 0), 
								bounds)) {
					tPlayer.fireDirection(0);
				}
			}
		}


		Actor actor = this;

		if (data[2] != 0) {
			actor.stats[25]--;
			if (actor.stats[25] < 0) {
				actor.stats[25] = 0;
			}
			actor.data[0]--;
			if (actor.data[0] < 0) {
				actor.data[0] = 0;
			}
		}
		if (stats[11] != -1) {
			Animation animation = GameWorld.animations[actor.spriteId];
			// stats[11..13] are animation, frame and ticks left; stats[16..18] are the same for
			// the second box. Frames wrap to 0.
			actor.stats[13]--;
			if (actor.stats[13] == 0) {
				actor.stats[12]++;
				if (actor.stats[12] >= animation.frameCount(actor.stats[11])) {
					actor.stats[12] = 0;
				}
				actor.stats[13] = 
						(short)animation.frameLength(actor.stats[11], actor.stats[12]);
			}
		}
		if (actor.stats[16] != -1) {
			Animation animation = GameWorld.animations[actor.spriteId];
			actor.stats[18]--;
			if (actor.stats[18] == 0) {
				actor.stats[17]++;
				if (actor.stats[17] >= animation.frameCount(actor.stats[16])) {
					actor.stats[17] = 0;
				}
				actor.stats[18] = 
						(short)animation.frameLength(actor.stats[16], actor.stats[17]);
			}
						
			// data[4] is the sweep direction, data[5] the remaining sweep ticks
			actor.data[5]--;
			if (actor.data[5] > 0) {
				if (actor.data[4] == 2) {
					actor.stats[14] -= 8;
				} else if (actor.data[4] == 1) {
					actor.stats[14] += 8;
				}
			} else if (actor.data[4] != 0) {
				actor.data[5] = 0;
				actor.data[4] = 0;
				actor.triggerEffect(51);
			} else {
				actor.data[5] = 0;
			}
		}
		if (stats[4] > actor.stats[2]) {
			actor.stats[4]--;
		}
		if (actor.data[2] == 2) {
			// stats[19] rises 24 per tick while more than 24 below stats[22]. Within 24, stats[22]
			// is lowered to stats[19] instead, so it only rises in whole steps of 24.
			if (actor.stats[22] > actor.stats[19] + 24) {
				actor.stats[19] += 24;
			} else {
				actor.stats[22] = actor.stats[19];
			}
			actor.data[1]--;
			// && binds tighter than ||. The drain fires when the counter hits zero, and either a
			// wave is past 0 or the state is not 12, 15 or 18.
			if (actor.data[1] == 0 && (actor.data[3] > 0 || actor.state != 15 &&
					actor.state != 12 && actor.state != 18)) {
				actor.stats[19] -= 90;
				actor.stats[22] = actor.stats[19];
				if (actor.stats[19] < 0) {
					actor.stats[19] = 0;
					actor.stats[21] = actor.stats[19];
					GameWorld.showNotice(319, 1, 290, 1, 2);
				}
				// The drain of 90 repeats every 60 ticks. On clamping at 0, stats[21] snaps to 0
				// too.
				actor.data[1] = 60;
				if (actor.state == 11) {
					actor.setState5(16);
				}
			}
			// stats[21] trails stats[19] downward by 2 per tick. In state 11 the wave effect fires
			// on the tick it catches up.
			if (actor.stats[21] > actor.stats[19]) {
				actor.stats[21] -= 2;
				if (actor.state == 11 && actor.stats[21] <= actor.stats[19]) {
					actor.triggerWaveEffect(32 + actor.data[3]);
				}
			} else {
				actor.stats[21] = actor.stats[19];
			}
		}
		switch (state) {
		case 1:
			actor = this;
			data[2] = 1;
			actor.posX = -1;
			actor.posY = -1;
			actor.data[5] = -1;
			actor.data[3] = 0;
			instanceCount = 0;
			for (int i = GameWorld.firstSlot; i < GameWorld.actorCount; i++) {
				if (GameWorld.actors[i] != null && GameWorld.actors[i].type == 31) {
					instanceCount++;
				}
			}
			actor.stats[25] = (short)heightTable[(actor.data[3] << 1) + 1];
			actor.stats[2] = 100;
			actor.stats[3] = actor.stats[2];
			actor.stats[4] = actor.stats[2];
			actor.target = GameWorld.player;
			// Integer.MIN_VALUE matches no case below and no earlier state.
			actor.state = -2147483648;
			actor.setState5(3);
			return;
		case 2:
			state = -2147483648;
			
			instanceCount = 0;
			for (int i = GameWorld.firstSlot; i < GameWorld.actorCount; i++) {
				if (GameWorld.actors[i] != null && GameWorld.actors[i].type == 31) {
					GameWorld.removeActor(GameWorld.actors[i]);
				}
			}
			setState5(11);
			finishWave();
			if (this == GameWorld.focus) {
				GameWorld.focus = null;
				return;
			}
			break;
		case 3:
			actor = this;
			posX = 0;
			actor.posY = 0;
			if (actor.stats[25] <= 0 || instanceCount == 0) {
				actor.data[3]++;
				// heightTable holds two ints per wave, so length >> 1 is the wave count and wave i
				// uses entries 2i and 2i + 1.
				if (actor.data[3] < heightTable.length >> 1) {
					actor.spawnFromEdges(heightTable[actor.data[3] << 1]);
					actor.stats[25] = (short)heightTable[(actor.data[3] << 1) + 1];
					return;
				}
				if (instanceCount == 0) {
					actor.stats[5] = (short)actor.chooseDirection(0);
					actor.setDirection(actor.stats[5]);
					actor.data[5] = (byte)(GameWorld.randomRange(2, 4) - 1);
					actor.setState5(4);
					return;
				}
				// Steps back so data[3] stays at the last wave while actors remain.
				actor.data[3]--;
			}
			if (actor.target != null) {
				int centerX = Viewport.width / 2 + Camera.x;
				int centerY = Viewport.height / 2 + Camera.y;
				int x = actor.target.posX - centerX;
				int y = actor.target.posY - centerY;
				// && binds tighter than ||. The target must be 50 inside each side, and 100 inside
				// the top when above centre or 70 inside the bottom otherwise.
				boolean inView = (Viewport.width / 2 - Math.abs(x)) >= 50 && 
						((Viewport.height / 2 - Math.abs(y)) >= 100 && y < 0 || 
						(Viewport.height / 2 - Math.abs(y)) >= 70 && y >= 0);
				if (!inView) {
					actor.setState5(9);
				}
			}
			return;
		case 4:
			actor = this;
			if (touches(this.target)) 
			{
				actor.fireDirection(actor.stats[5]);
			}
			if (actor.isFrameReady()) {
				actor.setState5(7);
				return;
			}
			if (actor.timer < 4) {
				actor.timer++;
				// Each step divides by 4 separately, so remainders are lost. A difference of 10
				// moves only 8.
				actor.posX += (actor.stats[7] - actor.stats[0]) / 4;
				actor.posY += (actor.stats[8] - actor.stats[1]) / 4;
			}
			return;
		case 5:
			actor = this;
			if (touches(this.target)) 
			{
				actor.fireDirection(actor.getPriority());
			}
			if (actor.isFrameReady()) {
				actor.setState5(6);
				return;
			}
			if (actor.timer < 6) {
				actor.timer++;
				actor.posX += (actor.stats[7] - actor.stats[0]) / 6;
				actor.posY += (actor.stats[8] - actor.stats[1]) / 6;
			}
			return;
		case 6:
			actor = this;
			this.timer++;
			if (actor.timer > 40) {
				actor.setState5(8);
			}
			return;
		case 7:
		case 8:
			actor = this;
			if (touches(this.target)) 
			{
				actor.fireDirection(actor.getPriority());
			}
			// data[5] counts the remaining hops. At zero the actor goes to state 5, above zero to
			// state 4, and below zero back to state 3.
			if (actor.isFrameReady()) {
				actor.data[5]--;
				if (actor.data[5] == 0) {
					actor.stats[5] = (short)actor.chooseDirection(0);
					actor.setDirection(actor.stats[5]);
					actor.setState5(5);
					return;
				}
				if (actor.data[5] > 0) {
					actor.stats[5] = (short)actor.chooseDirection(0);
					actor.setDirection(actor.stats[5]);
					actor.setState5(4);
					return;
				}
				// Only reached with data[3] equal to the wave count via the instanceCount == 0
				// path in state 3. It restarts at wave 0.
				if (actor.data[3] == heightTable.length >> 1) {
					actor.data[3] = 0;
					actor.spawnFromEdges(heightTable[actor.data[3] << 1]);
					actor.stats[25] = (short)heightTable[(actor.data[3] << 1) + 1];
				}
				actor.setState5(3);
				return;
			}
			if (actor.timer < 7) {
				actor.timer++;
				// The sign is reversed from states 4 and 5, so this moves back from stats[7..8]
				// toward stats[0..1].
				actor.posX += (actor.stats[0] - actor.stats[7]) / 7;
				actor.posY += (actor.stats[1] - actor.stats[8]) / 7;
			}
			return;
		case 9:
			actor = this;
			if (actor.isFrameReady()) {
				actor.setState5(4);
			}
			return;
		case 10:
			actor = this;
			if (actor.isFrameReady()) {
				actor.setState5(7);
			}
			return;
		case 11:
			actor = this;
			if (instanceCount <= 0) {
				if (actor.data[6] == 1) {
					actor.data[6] = 0;
					GameWorld.showHint(169, 310);
				}
				actor.setState5(13);
				// With stats[2] = 100 this is 5 * -60 / 10 = -30, giving a timer of 95. With
				// stats[2] = 40 the timer is 65.
				int healthPercent = 5 * (40 - actor.stats[2]) / 10;
				actor.stats[25] = (short)(65 - healthPercent);
				actor.data[4] = 2;
				actor.data[5] = 14;
				actor.stats[14] = (short)(Camera.heading + 112);
				actor.triggerEffect(52);
				return;
			}
			if (actor.isWithin(actor.target, 100, 
					actor.posX+25, actor.posY-60)) {
				actor.setState5(13);
				actor.stats[25] = 10;
			}
			return;
		case 12:
			actor = this;
			if (actor.isFrameReady()) {
				actor.data[3]--;
				if (actor.data[3] == -1 && actor.stats[24] != -1) {
					GameWorld.triggerEvent(actor.stats[24], 0);
					actor.setState5(18);
					return;
				}
				actor.setState5(11);
			}
			return;
		case 13:
			actor = this;
			if (actor.stats[25] <= 0) {
				if (actor.isWithin(actor.target, 100, 
						actor.posX+25, actor.posY-60)) {
					actor.setState5(14);
					return;
				}
				actor.setState5(17);
				actor.finishWave();
			}
			return;
		case 14:
			actor = this;
			if (actor.isFrameReady()) {
				actor.setState5(11);
				actor.finishWave();
			}
			return;
		case 15:
			actor = this;
			if (actor.isFrameReady()) {
				actor.finishWave();
				actor.setState5(12);
			}
			return;
		case 16:
			actor = this;
			if (actor.isFrameReady()) {
				actor.setState5(11);
			}
			return;
		case 17:
			actor = this;
			if (actor.isFrameReady()) {
				actor.setState5(11);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fires a projectile at the target in the given direction.
	 */
	private void fireDirection(int direction) {
		
		int xdir = 0;
		int ydir = 0;
		// Direction 0 is down, 2 up and 3 right. Any other value, including 1, is left.
		if (direction == 0) {
			ydir = 1;
		} else if (direction == 2) {
			ydir = -1;
		} else if (direction == 3) {
			xdir = 1;
		} else {
			xdir = -1;
		}
		Actor projectile = GameWorld.createActor(11);
		projectile.animData[8] = (short)xdir;
		projectile.animData[9] = (short)ydir;
		target.onEvent(27, 15, projectile);
	}

	private boolean inAttackRange() {
		return isWithin(target, 65, stats[9] + 20, stats[10] - 5);
	}

	/** Spawns actors at the screen edges, never the same edge twice in a row. */
	private void spawnFromEdges(int spawnChance) 
	{
		if (stats[2] < 40) {
			return;
		}
		int direction = 0;
		for (int i = 0; i < spawnChance; i++) {
			// The cap of 7 is checked before each spawn.
			boolean onTop = instanceCount < 7;
			if (!onTop) {
				break;
			}
			// A repeat of the last edge moves to the next one. Since direction starts at 0, edge 0
			// is never picked first.
			int roll = GameWorld.random(4);
			if (direction != roll) {
				direction = roll;
			} else {
				direction = (roll + 1) % 4;
			}
			// Edges in order are left, right, top and bottom, each at its midpoint.
			if (direction == 0) {
				playEffect(Camera.x, 
						Camera.y + Viewport.height / 2);
			} else if (direction == 1) {
				playEffect(Camera.x + Viewport.width, 
						Camera.y + Viewport.height / 2);
			} else if (direction == 2) {
				playEffect(Camera.x + Viewport.width / 2, 
						Camera.y);
			} else {
				playEffect(Camera.x + Viewport.width / 2, 
						Camera.y + Viewport.height);
			}
		}
	}

	private void finishWave()
	{
		if (instanceCount == 0 && stats[2] > 0) {
			// instanceCount is 0 here, so this runs for i = 1 and 2, at one and two fifths of the
			// width.
			for (int i = instanceCount + 1; i < 3; i++) {
				playEffect(Camera.x
						+ i * (Viewport.width / 5), 
						Camera.y + 20);
			}
			playEffect(Camera.x + 20, 
					Camera.y+Viewport.height/3);
			playEffect(Camera.x + Viewport.width - 20, 
					Camera.y
							+ Viewport.height/3);
			if (this == GameWorld.focus) {
				GameWorld.focus = null;
			}
			data[4] = 1;
			data[5] = 14;
			stats[14] = (short)Camera.heading;
			triggerEffect(52);
		}
	}

	private int[] boundsForState() 
	{
		// With data[2] == 0 this returns null.
		if (data[2] == 0) {
			return null;
		}
		if (data[2] == 1) {
			int flipped = 0;
			if (getPriority() == 3) {
				flipped = 1;
			}
			return spriteBounds(animation,
					frame, posX, posY, 0, 0, flipped);
		}
		return spriteBounds(animation, 
				frame, posX, 
				posY, 10, 4, 0);
	}

	/** Bounds of a sprite frame at the given position, shrunk by dX and dY on each side. */
	private int[] spriteBounds(
			int animation,
			int frame,
			int x,
			int y,
			int dX,
			int dY,
			int spriteFlipped) 
	{
		Animation anim = GameWorld.animations[spriteId];
		anim.drawFrame(anim.frameIndex(animation, frame), x, y, spriteFlipped);
		Animation.bounds[0] += dX;
		Animation.bounds[1] += dY;
		// The bounds are treated as x, y, width and height. Width and height shrink by twice the
		// inset, so the box stays centred.
		Animation.bounds[2] -= dX << 1;
		Animation.bounds[3] -= dY << 1;
		// This is a shared static array that the next call overwrites, so use it before calling
		// again.
		return Animation.bounds;
	}

	private boolean touches(Actor target) 
	{
		// A type 0 target in state 8 is never hit.
		if (target.type == 0 && target.state == 8) {
			return false;
		}
		int[] targetRect = new int[4];
		GameWorld.fillBounds(targetRect, target.posX + -8, 
				target.posY + -8, 16, 16);
		return GameWorld.intersects(boundsForState(), targetRect);
	}
}
