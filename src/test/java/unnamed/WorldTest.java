/*
 * Runs the world loop against a freshly reloaded level: StartTest.reloadLevel() runs before every
 * test, so state such as the player position and itemCounts does not carry over between tests. The
 * tests check the actor types after loading, move the player with held keys sent through
 * AppRuntime.canvas, spawn an item onto the player and run GameWorld.tick() many times in a row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class WorldTest {
	@Before
	public void start() throws Exception {
		StartTest.reloadLevel();
	}

	@Test
	public void theLevelLoadsIntoActors() {
		// Expected types for ids 2 upward, in order; -1 marks id 14, where findActorById must
		// return null.
		final int[] types = {2, 7, 9, 53, 52, 12, 34, 10, 35, 40, 5, 32, -1, 3, 15, 16, 19, 37, 51};
		for (int i = 0; i < types.length; i++) {
			final Actor a = GameWorld.findActorById(i + 2);
			assertEquals(types[i], a == null ? -1 : a.type);
		}
		assertEquals(GameWorld.player, GameWorld.findActorById(16000));
		assertEquals(0, GameWorld.player.type);
		assertEquals(202, GameWorld.companion.type);
	}

	@Test
	public void aHeldKeyMovesThePlayer() {
		final Actor p = GameWorld.player;
		int x = p.posX;
		// Right is sent by game action through getKeyCode, while down is sent as the raw KEY_NUM8
		// code.
		final int right = AppRuntime.canvas.getKeyCode(Canvas.RIGHT);
		AppRuntime.canvas.keyPressed(right);
		for (int i = 0; i < 10; i++) GameWorld.tick();
		AppRuntime.canvas.keyReleased(right);
		assertTrue("moved right", p.posX > x);
		final int y = p.posY;
		AppRuntime.canvas.keyPressed(Canvas.KEY_NUM8);
		for (int i = 0; i < 10; i++) GameWorld.tick();
		AppRuntime.canvas.keyReleased(Canvas.KEY_NUM8);
		assertTrue("moved down", p.posY > y);
	}

	@Test
	public void theLastItemKindIsTakenAndAKindFiveItemHasItsPrompt() {
		final Actor p = GameWorld.player;
		final Actor item = GameWorld.createActor(19);
		// The item spawns at the player's own position, and its first argument, 40, is the
		// itemCounts slot checked below.
		item.spawn((short) 40, p.posX, p.posY, p.posX, p.posY, -1);
		GameWorld.addActor(item);
		final int had = GameWorld.itemCounts[40];
		for (int i = 0; i < 10; i++) GameWorld.tick();
		// Picking the item up raises that count by item.data[3].
		assertEquals(had + item.data[3], GameWorld.itemCounts[40]);
		item.spawn((short) 5, 0, 0, 0, 0, -1);
		// Respawning the same actor with kind 5 and then calling showPrompt fills
		// GameWorld.promptText.
		item.showPrompt(true);
		assertEquals("Text 317", GameWorld.promptText.toString());
	}

	@Test
	public void everyActorUpdatesForAMinuteOfPlay() {
		// The test passes if 1200 ticks in a row throw nothing and leave at least one actor.
		for (int i = 0; i < 1200; i++) GameWorld.tick();
		assertTrue(GameWorld.actorCount > 0);
	}
}
