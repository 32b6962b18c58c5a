package unnamed;

public final class Actor implements Renderable {

	/** @return the bounds computed for this actor's sprite, or null if data[0] is neither 0 nor 1 */
	private int[] findRoute() {
		return ((data[0] == 1) || (data[0] == 0)) ? computeBounds(spriteId, 12, 0, posX, posY) : null;
	}

	/** Reset the group and restart phase 3 */
	public final void reset3() {
		stats[4] = 2;
		instanceCount = 0;
		flags &= ~128;
		flags &= ~1024;
		stats[3] = 60;
		
		Actor actor;
		if((actor = GameWorld.getActor((stats[2] + data[0]))) != null) {
			actor.data[0] = 3;
			actor.data[6] = -1;
		}
		// setPhase(3) sets stats[1] to -1, so the first update in phase 3 wakes the linked actor
		// at once.
		setPhase(3);
		
		if(GameWorld.focusActor != null) {
			GameWorld.focusActor.applyAction(false);
			GameWorld.focusActor = null;
		}
	}

	int type, slot, flags;
	/** The actual (absolute) position */
	int posX, posY;
	int stateStep, state;
	byte[] data;
	short[] stats;
	int[] animData;
	private int[] scratch;
	private short targetIndex = -1, pendingY = -1;
	Actor target;
	public static int instanceCount;
	int spriteId, delay;
	private static int[] actionFlagTable = {0, 0, 1, 1, 1, 0, 0, 0, 0, 0};
	private static int[] animIndexTable = {23, 4, 4, 23, 4, 4, 4};
	public static final int[] offsets;
	public static final int[] dirTable;
	private static int[][] rangeTable;
	private static byte[][][] frameData;
	private static byte[] soundBytes;
	private static byte[][] enemyName;
	private static byte[][] enemyInfo;
	private static byte[] shadeBytes;
	private static byte[][] attackTable;
	private static short[][] colorTable;
	
	/////////////
	
	/** Set the mode */
	private void setMode(int mode) {
		this.state = mode;
		if(state != 0 && state != 1)stats[0] = 0;
		switch(state) {
			case 0:
				setFrame(0 + getPriority());
				break;
			case 1:
				setFrame(4 + getPriority());
				break;
			case 2:
				alertNearbyUnits(200, true);
				setFrame(8 + getPriority());
				if(GameWorld.actors != null)
				for(int index = 0; index<GameWorld.actorCount; index++)
					if((GameWorld.actors[index] != null) && (GameWorld.actors[index].type == 12) && (GameWorld.actors[index].state == 14)) {
						short[] pos;
						Actor gate1 = GameWorld.actors[index];
						gate1.clearProjectiles();
			    		
			    		int px = gate1.posX, py = gate1.posY;
			    		int dx = px - posX;
			    		int dy = py - posY;
			    		int distSq = dx * dx + dy * dy;
			    		// The squared distance is compared against 60 * 60 to avoid a square root.
			    		// For example, dx 40 and dy 50 give 4100, which is over 3600, so the gate
			    		// is moved.
			    		if(distSq > 60 * 60)
			    			pos = findFreeSpot(60, gate1, 0);
			    		else pos = null;
						
						gate1.data[20] = (byte)40;
						gate1.data[18] = (byte)40;
						gate1.data[2] = (byte)2;
						if(pos != null) {
							gate1.setPosition(pos[0], pos[1]);
							gate1.posX = pos[0];
							gate1.posY = pos[1];
							gate1.setState2(15);
						}
						else gate1.setState2(1);
						gate1.target = null;
					}
				break;
			case 3:
				setFrame(12 + getPriority());
			break;
		}
	}
	
	/////////////
	
	/** Update the frame of the spawner */
	private void updateSpawner() {
		if((flags & 16) != 0)return;
		if(!isOnScreen()) {
			return;
		}
		advanceFrame();
		if((flags & 64) != 0)return;
		
		if(isFrameReady() && (data[5] == 2)) {
			// Moving data[5] past 2 keeps this block from running again.
			data[5]++;
			setAction(5);
			// Setting the counter to 100 makes the check below run past 100 on this same tick, so
			// the linked actor is removed at once.
			if(isSpawned())animData[0] = 100;
			if(this == GameWorld.focusActor) {
				GameWorld.focusActor = null;
				GameWorld.setFocus(( -1), 0);
			}
			if(stats[2] != ( -1))GameWorld.setFlag(stats[2], 0);
		}
		
		// Remove the linked actor once the counter runs past 100
		if((data[0] == 1) && isSpawned()) {
			animData[0]++;
			// The counter starts at 0 in setAction(3), so the linked actor is removed after 101
			// ticks.
			if(animData[0] > 100) {
				data[8] = 0;
				Actor actor;
				if((actor = GameWorld.getActor(animData[1])) != null)GameWorld.removeActor(actor);
			}
		}
		switch(state) {
			case 1:
				if(!((data[0] == 1) || (data[0] == 3))) {
					if(data[4] > 0) {
						if(isAlone() && !isPlayerPresent()) setAction(4);
					}
				}
				break;
			case 2:
				stats[1]--;
				if(stats[1] < 0) {
					if(isAlone() && !isPlayerPresent() && (data[4] != 0))setAction(4); else setAction(1);
				}
				break;
			case 3:
			case 4:
				data[6]--;
				// Limit the number of live spawned creatures
				if((data[0] == 1) || (data[0] == 3)) {
					int limit = (data[0] == 1)?4:8;
					// The cap only holds back state 3; state 4 keeps spawning past it. The cap is
					// 4 when data[0] is 1 and 8 otherwise.
					if((state == 3) && (instanceCount >= limit))break;
				}
				if((data[6] < 0) && (data[7] > 0)) {
					int frame;
					frame = GameWorld.animations[this.spriteId].frameIndex(0, 0);
					int[] spawnPos;
					// Spawners with data[0] of 0 or 1 spawn at the sprite's anchor; the others
					// spawn at their own position.
					if(!((data[0] == 1) || (data[0] == 0))) {
						(spawnPos = new int[2])[0] = posX;
						spawnPos[1] = posY;
					} else spawnPos = GameWorld.animations[spriteId].anchor(frame, posX, posY);
					Actor spawned = null;
					switch(data[2]) {
						case 0:
							Actor creature = new Actor(32);
							spawned = creature;
							creature.initDefaults();
							creature.state = 2;
							creature.spriteId = 19;
							creature.posX = spawnPos[0];
							creature.posY = spawnPos[1];
							creature.stats[0] = (short)creature.posX;
							creature.stats[1] = (short)creature.posY;
							creature.data[0] = 1;
							instanceCount++;
							break;
						case 1:
							spawned = new Actor(31);
							byte b = (byte)GameWorld.random(3);
							spawned.respawn(spawnPos[0], spawnPos[1], b);
						break;
					}
					if(spawned != null)GameWorld.addActor(spawned);
					data[7]--;
					// A new creature follows every 25 ticks when data[0] is 1, otherwise every 10.
					// data[7] counts the spawns still owed.
					if(data[0] == 1)data[6] = 25;
					else data[6] = 10;
				} else if(data[7] <= 0) {
					if(data[4] > 0)data[4]--;
					if(data[0] == 1)setAction(1);
					else setAction(2);
				}
				if(this == GameWorld.focusActor)GameWorld.focusActor = null;
				break;
		}
	}
	
	/////////////
	
	/** Set the action of the enemy */
	private void setAction(int action) {
		this.state = action;
		flags &= ~4096;
		flags &= ~128;

		stateStep = 1;
		switch(state) {
			case 1:
			case 2:
				stats[1] = stats[0];
				if(data[5] == ( -1))setFrame(0);
				else setFrame(1 + data[5]);
				break;
			case 3:
				if((data[8] == 0) && (data[0] == 1)) {
					int slot;
					animData[0] = 0;
					data[8] = 1;
					slot = GameWorld.allocateSlot(200);
					Actor actor;
					actor = GameWorld.getActor(slot);
					actor.initSingle(3, posX + 5, posY + 30, 100);
					animData[1] = slot;
				}
			// Case 3 falls through into case 4, so it also resets the frame and the spawn
			// counters.
			case 4:
				if(data[5] == ( -1))setFrame(0);
				else setFrame(1 + data[5]);
				data[6] = ( -1);
				// When data[0] is 1, each wave spawns exactly one creature.
				if(data[0] == 1)data[7] = 1;
				else data[7] = data[3];
				break;
			case 5:
				flags |= 1024;
				GameWorld.sendEvent(3, slot, 40);
				setFrame(4);
				break;
		}
		// data[1] mirrors the state so that updatePatrol can read it and skip any member whose
		// state is 5.
		data[1] = (byte)state;
	}
	
	/////////////
	
	/** @return true if the monster is spawned, false if not */
	private boolean isSpawned() {
		if(data[8] == 1)return true;
		return false;
	}
	
	/////////////
	
	/** @return true if the nearest target lies within the closest range bands, false if not */
	private boolean isAlone() {
		Actor hero;
		if((hero = findNearestTarget()) == null)return false;
		if(rangeBand(hero, 120, 120, 140) <= 1)return true;
		return false;
	}
	
	/////////////
	
	/** Update the patrol state */
	private void updatePatrol() {
		if((flags & 16) != 0) return;
		
		if(state != 0) {
			if(!isOnScreen())return;
			GameWorld.setViewPoint(550, 230);
			Animation anm;
			anm = GameWorld.animations[animData[0]];
			animData[3]--;
			if(animData[3] <= 0) {
				animData[2]++;
				// If animData[4] is 1 the animation loops back to frame 0; otherwise it holds the
				// last frame and sets animData[4] to 2, which phases 2 and 5 wait for.
				if(animData[2] >= anm.length(animData[1]))if(animData[4] == 1)animData[2] = 0; else {
					animData[2]--;
					animData[4] = 2;
			}
				// animData[3] holds the ticks left on the current frame.
				animData[3] = anm.duration(animData[1], animData[2]);
			}
			advanceFrame();
			if((flags & 64) != 0)return;
			switch(state) {
				case 1:
					stats[0]--;
					// stats[0] starts at 120, so phase 3 begins on the 121st update.
					if(stats[0] < 0)setPhase(3);
					break;
				case 2:
					if(animData[4] == 2) {
						setPhase(1);
						stats[0] = 0;
					}
					break;
				case 3:
					stats[0]--;
					stats[1]--;
					// This fires when the timer runs out or no spawned creatures remain; the timer
					// then restarts at 35.
					if((stats[1] < 0) || (instanceCount == 0)) {
						Actor actor;
						int index = stats[2], counter;
						// Mode 1 walks data[0] consecutive slots starting at stats[2]; mode 2
						// touches only the slot stats[2] + data[0], the same one reset3 uses.
						if(stats[4] == 1)for(counter = 0; counter < data[0]; counter++) {
							if((actor = GameWorld.getActor(index)) != null) {
								boolean condition = ((actor.isSpawned() && (instanceCount == 0)) | (stats[1] < 0));
								if((actor.data[1] != 5) && (condition))actor.setAction(3);
							}
							index++;
						} else if(stats[4] == 2)if((actor = GameWorld.getActor(index + data[0])) != null)if(actor.data[1] != 5)actor.setAction(3);
						stats[1] = 35;
					}
					if(stats[0] < 0) {
						Actor actor;
						int index = stats[2], counter2;
						if(stats[4] == 1)for(counter2 = 0; counter2 < data[0]; counter2++) {
							if(((actor = GameWorld.getActor(index)) != null))if(actor.data[1] != 5)actor.setAction(1);
							index++;
						} else if(stats[4] == 2)if((actor = GameWorld.getActor(index + data[0])) != null)if(actor.data[1] != 5)actor.setAction(1);
						setPhase(1);
					}
				break;
				case 5:
					if(animData[4] == 2) {
						// setPhase has no case for 0, so only the state and the flags change here.
						setPhase(0);
						GameWorld.setFlag(stats[5], 0);
						GameWorld.removeActor(this);
					}
				break;
			}
		}
	}
	
	/////////////
	
	/** Set the phase */
	public final void setPhase(int phase) {
		this.state = phase;
		flags &= ~4096;
		flags &= ~128;
		stateStep = 1;
		switch(state) {
			case 1:
				setFrame(0);
				stats[0] = 120;
				animData[1] = 2;
				animData[4] = 1;
				break;
			case 2:
				instanceCount = 0;
				animData[1] = 3;
				animData[4] = 0;
				break;
			case 3:
				setFrame(1);
				stats[0] = 100;
				stats[1] = ( -1);
				flags |= 4096;
				animData[1] = 4;
				animData[4] = 1;
				break;
			case 5:
				setFrame(0);
				animData[1] = 6;
				animData[4] = 0;
		}
	}
	
	/////////////
	
	/** Update the wanderer */
	private void updateWander2() {
		if((flags & 16) != 0)return;
		advanceFrame();
		if((flags & 64) != 0)return;
		switch(state) {
			case 1:
				stats[0]--;
				if(stats[0] < 0)setRetreat(2);
			break;
			case 2:
				if(isFrameReady())GameWorld.removeActor(this);
			break;
		}
	}
	
	/////////////
	
	/** Set the retreat state of a wanderer */
	private void setRetreat(int retreat) {
		this.state = retreat;
		flags &= ~4096;
		flags &= ~128;
		stateStep = 1;
		switch(state) {
			case 1:
				setFrame(112);
				break;
			case 2:
				setFrame(18);
			break;
		}
	}
	
	////////
	
	/** Update the formation of creatures */
	private void updateFormation() {
		Actor leader, actor;
		short index = stats[2], counter;
		int found = 1;
		// Check the state of every member against its bit in the mask
		for(counter = 0; counter < stats[0]; counter++) {
			actor = GameWorld.getActor(animData[counter]);
			// A set bit requires the member not to be in state 0 or 2; a clear bit requires it not
			// to be in state 6. Any mismatch clears found.
			if((index & (1 << counter)) != 0) {
				if((actor.state == 0) || (actor.state == 2))found = 0;
			} else if(actor.state == 6)found = 0;
		}
		leader = GameWorld.getActor(stats[1]);
		if(found == 0) {
			byte rg;
			int[] area, t;
			rg = leader.data[3];
			rg = attackTable[rg][2];
			t = computeBounds(leader.spriteId, rg, 0, leader.posX, leader.posY);
			area = GameWorld.view.getBounds();
			// 1 when the view area does not overlap the leader's bounds
			found = (((area[2] < t[0]) || (area[0] > t[2]) || (area[1] > t[3]) || (area[3] < t[1])))?1:0;
			// The leader is switched to 3 only while the view overlaps its bounds and it is not
			// already in state 0 or 3.
			if((leader.state == 0) || (leader.state == 3) || (found == 0))return;
			leader.setState3(3);
			return;
		} else if((leader.state == 2) || (leader.state == 1))return;
		// When every member matches its bit, the leader is moved to 1 unless it is already in
		// state 1 or 2.
		leader.setState3(1);
	}
}
