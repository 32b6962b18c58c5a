package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class ShotsAndIdsTest {
	@Before
	public void start() throws Exception {
		StartTest.reloadLevel();
		ScriptedPartsTest.tick(3);
	}

	// The patrol wakes the spawner, whose creatures come from new Actor(type); then an hour's worth of ids.
	@Test
	public void everyActorHasItsOwnIdAndIdsStayInAShort() {
		ScriptedPartsTest.walkInto(400, 220);
		ScriptedPartsTest.tick(100);
		assertTrue(ShotTest.count(32) > 2);
		for (int i = 0; i < GameWorld.actorCount; i++) assertSame(GameWorld.actors[i], GameWorld.findActorById(GameWorld.actors[i].slot));
		for (int i = 0; i < 20000; i++) GameWorld.removeActor(GameWorld.findActorById(GameWorld.allocateActor(5)));
		assertTrue(GameWorld.allocateActor(5) <= Short.MAX_VALUE);
	}

	// The player takes the level's item with # and 5: no shot is launched.
	@Test
	public void takingAnItemLaunchesNoShot() {
		SelectionTest.faceActor(18);
		SelectionTest.press(Canvas.KEY_POUND, 2);
		SelectionTest.press(Canvas.KEY_NUM5, 1);
		for (int i = 0; i < 60; i++) {
			GameWorld.tick();
			assertEquals(0, ShotTest.count(11));
		}
		assertNull(GameWorld.findActorById(18));
	}

	// A soldier that goes down (data[26] 1, which no soldier of the level has) offers command 10; fire
	// with a charge of it ends its wait at once.
	@Test
	public void theDownedSoldiersPromptedCommandReachesIt() {
		GameWorld.removeActor(GameWorld.findActorById(13));
		GameWorld.removeActor(GameWorld.findActorById(14));
		final Actor s = GameWorld.findActorById(7);
		s.data[26] = 1;
		s.stats[2] = 1;
		GameWorld.abilityLevels[10] = 1;
		ShotTest.shoot(1, GameWorld.player, s);
		assertEquals(13, s.state);
		SelectionTest.faceActor(7);
		SelectionTest.press(Canvas.KEY_POUND, 2);
		assertEquals(1 << 10, GameWorld.promptBit);
		SelectionTest.press(AppRuntime.canvas.getKeyCode(Canvas.FIRE), 30);
		assertEquals(16, s.state);
	}
}
