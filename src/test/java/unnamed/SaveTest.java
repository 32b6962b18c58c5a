package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ea.sdk.SDKMIDlet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class SaveTest {
	@BeforeClass
	public static void start() throws Exception {
		StartTest.start();
	}

	@After
	public void clear() {
		for (int i = 0; i < GameWorld.MAX_ACTORS; i++) GameWorld.actors[i] = null;
		GameWorld.actorCount = 0;
	}

	// The level as it loads: two type 9 actors and two of type 31.
	private void loadLevel() {
		clear();
		for (int i = 0; i < 4; i++) {
			final Actor a = new Actor(i < 2 ? 9 : 31);
			a.slot = i + 1;
			GameWorld.addActor(a);
		}
	}

	@Test
	public void actorsSavedWhenTheMidletIsLeftAreRestoredWhenItStartsAgain() {
		loadLevel();
		final Actor a = GameWorld.actors[0];
		a.posX = 120;
		a.posY = -40;
		a.state = 2;
		a.data[3] = 7;
		a.stats[9] = 55;
		a.stats[20] = 300;
		GameWorld.actors[2].posX = 64;
		final Actor made = GameWorld.createActor(31);
		made.posY = 99;
		made.data[0] = 3;
		GameWorld.addActor(made);
		GameWorld.removeActor(GameWorld.actors[1]);
		GameWorld.removeActor(GameWorld.actors[3]);
		((BaseMIDlet) SDKMIDlet.instance).pauseApp();

		loadLevel();
		GameWorld.restore();
		final Actor b = GameWorld.actors[0];
		assertEquals(120, b.posX);
		assertEquals(-40, b.posY);
		assertEquals(2, b.state);
		assertEquals(7, b.data[3]);
		assertEquals(55, b.stats[9]);
		assertEquals(300, b.stats[20]);
		assertNull(GameWorld.actors[1]);
		assertEquals(64, GameWorld.actors[2].posX);
		assertNull(GameWorld.actors[3]);
		final Actor c = GameWorld.actors[4];
		assertTrue(c != made);
		assertEquals(31, c.type);
		assertEquals(made.slot, c.slot);
		assertEquals(99, c.posY);
		assertEquals(3, c.data[0]);
		assertEquals(5, GameWorld.actorCount);
	}

	@Test
	public void aSaveWithFewerActorsRemovesTheLevelsLaterOnes() {
		loadLevel();
		GameWorld.removeActor(GameWorld.actors[3]);
		GameWorld.removeActor(GameWorld.actors[2]);
		GameWorld.save();
		loadLevel();
		GameWorld.restore();
		assertEquals(2, GameWorld.actorCount);
		assertNull(GameWorld.actors[2]);
		assertNull(GameWorld.actors[3]);
	}
}
