package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
}
