/*
 * Checks how the player picks an actor with the pound key and acts on what it prompts. The shared
 * helpers are reused by other tests: press taps a key for one frame and then lets further frames
 * pass, faceActor places the player against an actor, and typeAt finds the first live actor of a
 * type. Each test starts from a reloaded level with three frames run and then calls GameWorld.tick
 * itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class SelectionTest {
	@Before
	public void start() throws Exception {
		StartTest.reloadLevel();
		for (int i = 0; i < 3; i++) GameWorld.tick();
	}

	static void press(int code, int frames) {
		// The key is down for the first frame only and up for the rest, so press(code, N) runs N
		// ticks in all; with N of 0 or 1 it still runs that one held frame.
		AppRuntime.canvas.keyPressed(code);
		GameWorld.tick();
		AppRuntime.canvas.keyReleased(code);
		for (int i = 1; i < frames; i++) GameWorld.tick();
	}

	// The player stands 30 above the actor, facing down at it.
	static Actor faceActor(int id) {
		// Only position and data[0] of the player change; the actor itself is left where it is.
		final Actor a = GameWorld.findActorById(id);
		GameWorld.player.posX = a.posX;
		GameWorld.player.posY = a.posY - 30;
		GameWorld.player.data[0] = 2;
		return a;
	}

	/**
	 * Linear scan of slots 0 to actorCount-1 in order, returning the first match or null; it
	 * expects every slot below actorCount to hold an actor.
	 */
	static Actor typeAt(int type) {
		for (int i = 0; i < GameWorld.actorCount; i++) {
			if (GameWorld.actors[i].type == type) return GameWorld.actors[i];
		}
		return null;
	}

	@Test
	public void poundSelectsTheActorInFrontAndShowsItsPromptMarkerAndCompanion() {
		// Masking with 0xc000000 and comparing to the mask needs both bits set, 0x4000000 and
		// 0x8000000, not just one of them.
		assertTrue("the start unlocks abilities", (GameWorld.player.animData[10] & 0xc000000) == 0xc000000);
		final Actor soldier = faceActor(7);
		press(Canvas.KEY_POUND, 4);
		assertSame(soldier, GameWorld.selectedActor);
		assertNotNull(GameWorld.promptText);
		// Integer.MIN_VALUE in posX is treated here as not placed, so any other value counts as
		// shown.
		assertTrue("companion shown", GameWorld.companion.state != 0 && GameWorld.companion.posX != Integer.MIN_VALUE);
		assertTrue("marker shown", typeAt(201).posX != Integer.MIN_VALUE);
	}

	@Test
	public void fireRunsThePromptedCommand() {
		final Actor toggle = faceActor(24);
		press(Canvas.KEY_POUND, 2);
		// The prompt for actor 24 is bit 23; FIRE then runs that command, and the toggle must be
		// in state 6 within the two frames.
		assertEquals(1 << 23, GameWorld.promptBit);
		press(AppRuntime.canvas.getKeyCode(Canvas.FIRE), 2);
		assertEquals(6, toggle.state);
	}

	@Test
	public void takingAnItemRunsItsEvent() {
		faceActor(18);
		press(Canvas.KEY_POUND, 2);
		// Bit 16 is this item's prompt, and key 5 rather than FIRE takes it here.
		assertEquals(1 << 16, GameWorld.promptBit);
		press(Canvas.KEY_NUM5, 2);
		assertEquals("Text 340", GameWorld.messageText.toString());
	}

	@Test
	public void reviveUsesUpOneItem() {
		final Actor unit = GameWorld.findActorById(4);
		// The unit is moved and put in state 5 by hand; with two items stocked, the revive must
		// leave it in state 12 and one item left, so exactly one is spent.
		unit.posX = 60;
		unit.posY = 200;
		unit.setState(5);
		GameWorld.itemCounts[5] = 2;
		faceActor(4);
		press(Canvas.KEY_POUND, 2);
		press(Canvas.KEY_NUM5, 2);
		assertEquals(12, unit.state);
		assertEquals(1, GameWorld.itemCounts[5]);
	}

	@Test
	public void aFollowerComesToThePlayer() {
		final Actor unit = GameWorld.findActorById(4);
		// Distance is read before and after 40 frames, and the unit must close it by more than 10.
		final int far = GameWorld.distance(unit.posX - GameWorld.player.posX, unit.posY - GameWorld.player.posY);
		for (int i = 0; i < 40; i++) GameWorld.tick();
		assertTrue(GameWorld.distance(unit.posX - GameWorld.player.posX, unit.posY - GameWorld.player.posY) < far - 10);
	}

	@Test
	public void aFarJumperWalksIn() {
		final Actor jumper = GameWorld.findActorById(13);
		// Actor 7 is removed and the random seed fixed, so the jumper's choices repeat from run to
		// run; a frame counts as walked when the jumper is in state 2 and its y fell during that
		// frame, toward the player 100 above.
		GameWorld.removeActor(GameWorld.findActorById(7));
		GameWorld.player.posX = jumper.posX;
		GameWorld.player.posY = jumper.posY - 100;
		GameWorld.random.setSeed(1);
		int walked = 0;
		for (int i = 0; i < 25; i++) {
			final int y = jumper.posY;
			GameWorld.tick();
			if (jumper.state == 2 && jumper.posY < y) walked++;
		}
		assertTrue(walked > 0);
	}

	@Test
	public void theMenuClosesWithTheActionThatOpenedIt() {
		GameWorld.itemCounts[2] = 3;
		faceActor(24);
		press(Canvas.KEY_POUND, 2);
		// Command 11 opens the menu directly, with no key; after 60 frames it must be closed
		// again.
		GameWorld.player.handleCommand(11);
		assertTrue(GameWorld.menuOpen);
		for (int i = 0; i < 60; i++) GameWorld.tick();
		assertFalse(GameWorld.menuOpen);
		// the item the menu's cursor rests on is used up one at a time
		final int item = GameWorld.menuItem;
		final int count = GameWorld.itemCounts[item];
		press(Canvas.KEY_POUND, 2);
		// Command 19 uses the item under the menu's cursor; the count read before must fall by
		// exactly one.
		GameWorld.player.handleCommand(19);
		assertEquals(count - 1, GameWorld.itemCounts[item]);
	}

	@Test
	public void aPressOnThePlayerDoesNotStopTheGame() {
		// Pointer coordinates are on screen, so the camera is subtracted from the player's world
		// position; the test passes if 40 frames run with the pointer held without throwing.
		AppRuntime.canvas.pointerPressed(GameWorld.player.posX - GameWorld.cameraX, GameWorld.player.posY - GameWorld.cameraY);
		for (int i = 0; i < 40; i++) GameWorld.tick();
		AppRuntime.canvas.pointerReleased(0, 0);
	}
}
