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
		ScriptedPartsTest.walkInto(490, 220);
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
		final Actor s = GameWorld.findActorById(7);
		s.data[26] = 1;
		s.stats[2] = 1;
		GameWorld.itemCounts[10] = 1;
		ShotTest.shoot(1, GameWorld.player, s);
		assertEquals(13, s.state);
		SelectionTest.faceActor(7);
		SelectionTest.press(Canvas.KEY_POUND, 2);
		assertEquals(1 << 10, GameWorld.promptBit);
		SelectionTest.press(AppRuntime.canvas.getKeyCode(Canvas.FIRE), 30);
		assertEquals(16, s.state);
	}

	// A jumper retreating in state 6 stands on its goal, in the player's box: it stays there.
	@Test
	public void aJumperOnItsGoalStaysThere() {
		final Actor j = GameWorld.findActorById(13);
		GameWorld.player.posX = j.posX;
		GameWorld.player.posY = j.posY;
		j.stats[0] = (short) j.posX;
		j.stats[1] = (short) j.posY;
		j.data[4] = 15;
		j.state = 6;
		ScriptedPartsTest.tick(5);
		assertEquals(j.stats[0], j.posX);
	}

	// The player walks a while, then into the trigger of the ride on the 38: the ride lasts.
	@Test
	public void aRideStartedLateGetsItsWholeTimeLimit() {
		GameWorld.removeActor(GameWorld.findActorById(13));
		final Actor ride = GameWorld.findActorById(25);
		ScriptedPartsTest.tick(100);
		ScriptedPartsTest.walkInto(200, 290);
		ScriptedPartsTest.tick(60);
		assertSame(ride, GameWorld.controlled);
	}

	// A unit with the patrol bit (which no unit of the level has) walks to its one node and stays in
	// one state there.
	@Test
	public void aUnitAtTheEndOfItsPatrolStaysInOneState() {
		final Actor u = GameWorld.findActorById(31);
		final Actor node = GameWorld.createActor(10);
		node.posX = u.posX + 30;
		node.posY = u.posY;
		GameWorld.addActor(node);
		u.setPathNode(node.slot);
		u.stats[5] = 2;
		u.setState(2);
		ScriptedPartsTest.tick(10);
		assertEquals(node.posX, u.posX);
		final int state = u.state;
		for (int i = 0; i < 5; i++) {
			GameWorld.tick();
			assertEquals(state, u.state);
		}
	}
}
