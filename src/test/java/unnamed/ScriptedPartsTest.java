/*
 * Drives the level's scripted parts frame by frame on the test thread. Each test starts from a
 * freshly laid out level with three frames run. It then moves the player onto a trigger or holds
 * keys, ticks the world, and checks actors and world state. The static helpers tick, walkInto and
 * hold are also called by other test classes after their own reloadLevel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class ScriptedPartsTest {
	/**
	 * Runs before each test: reloadLevel stops the frame loop, so only the test's own tick calls
	 * advance the world, and three frames pass before any test begins.
	 */
	@Before
	public void start() throws Exception {
		StartTest.reloadLevel();
		tick(3);
	}

	/**
	 * Advances the world exactly frames times on the calling thread; a count of zero or below runs
	 * nothing.
	 */
	static void tick(int frames) {
		for (int i = 0; i < frames; i++) GameWorld.tick();
	}

	// The player steps into the level's trigger at x, y and its script runs.
	static void walkInto(int x, int y) {
		// The position is set directly, with no walking, so ground between the old spot and x, y
		// is skipped; the three frames that follow are all the trigger and its script get before
		// the caller checks.
		GameWorld.player.posX = x;
		GameWorld.player.posY = y;
		tick(3);
	}

	static void hold(int code, int frames) {
		// The key stays down for all frames ticks and is released after them; with frames 0 no
		// tick runs between press and release.
		AppRuntime.canvas.keyPressed(code);
		tick(frames);
		AppRuntime.canvas.keyReleased(code);
	}

	static int right() {
		// MIDP maps game actions to device key codes, so tests ask the canvas for the code rather
		// than using a constant.
		return AppRuntime.canvas.getKeyCode(Canvas.RIGHT);
	}

	@Test
	public void aRideOnA38GoesWithTheKeysAndEndsWithFive() {
		final Actor ride = GameWorld.findActorById(25);
		walkInto(200, 290);
		// The trigger hands control to actor 25, puts the player in state 13 and sets lockOn; key
		// 5 then leads, within 45 frames, to the ride being removed and all three returned.
		assertSame(ride, GameWorld.controlled);
		assertEquals(13, GameWorld.player.state);
		assertTrue(GameWorld.lockOn);
		final int x = ride.posX;
		hold(right(), 5);
		assertTrue(ride.posX > x);
		hold(Canvas.KEY_NUM5, 1);
		tick(45);
		assertNull(GameWorld.controlled);
		assertNull(GameWorld.findActorById(25));
		assertEquals(0, GameWorld.player.state);
		assertFalse(GameWorld.lockOn);
	}

	@Test
	public void aRideOnA38EndsAtItsTimeLimit() {
		walkInto(200, 290);
		// The ride is still held 70 frames after the trigger and gone 130 frames after it, so the
		// limit falls between those counts.
		tick(70);
		assertNotNull(GameWorld.controlled);
		tick(60);
		assertNull(GameWorld.controlled);
		assertNull(GameWorld.findActorById(25));
	}

	@Test
	public void theKeysPushARidden36AndTheShown37FleesItAndPostsItsArrival() {
		final Actor ride = GameWorld.findActorById(27);
		walkInto(200, 36);
		assertTrue(Actor.isPlayerPresent());
		assertEquals(0, GameWorld.findActorById(19).flags & 0x10);
		final int x = ride.posX;
		hold(right(), 5);
		assertTrue(ride.posX > x + 15);
		// Bounded wait of up to 100 frames for actor 19 to leave; world flag bit 13 is expected
		// set once it has.
		for (int i = 0; i < 100 && GameWorld.findActorById(19) != null; i++) GameWorld.tick();
		assertNull(GameWorld.findActorById(19));
		assertTrue((GameWorld.worldFlags & 1 << 13) != 0);
	}

	@Test
	public void theLevelStartsThePatrolWhichWakesItsSpawner() {
		walkInto(490, 220);
		assertEquals(3, GameWorld.findActorById(20).state);
		assertEquals(3, GameWorld.findActorById(11).state);
	}

	@Test
	public void theSoldierBossFightsWithItsTwoAllies() {
		final Actor boss = GameWorld.findActorById(30);
		walkInto(440, 50);
		final Actor first = GameWorld.findActorById(31);
		// Stops as soon as the boss targets actor 31; the assertion fails only if 400 frames pass
		// without that.
		for (int i = 0; i < 400 && boss.target != first; i++) GameWorld.tick();
		assertSame(first, boss.target);
	}

	@Test
	public void starFiresTheSpecialOnceReadyAndZeroTheMissileThatFireCancels() {
		final Actor p = GameWorld.player;
		// 45 frames first; then '*' makes the actor named in animData[9] and lowers animData[8]
		// below 42, key 0 starts a charge whose missile slot is animData[7], and FIRE ends the
		// charge and removes that missile.
		tick(45);
		hold('*', 1);
		assertNotNull(GameWorld.findActorById(p.animData[9]));
		assertTrue(p.animData[8] < 42);
		hold(Canvas.KEY_NUM0, 1);
		assertTrue(p.isCharging());
		final Actor missile = GameWorld.findActorById(p.animData[7]);
		assertNotNull(missile);
		hold(AppRuntime.canvas.getKeyCode(Canvas.FIRE), 1);
		assertFalse(p.isCharging());
		assertNull(GameWorld.findActorById(missile.slot));
	}
}
