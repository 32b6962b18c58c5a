package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ea.sdk.SDKMIDlet;

import org.junit.Test;

public class SaveTest {
	@Test
	public void actorsSavedWhenTheMidletIsLeftAreRestoredWhenItStartsAgain() throws Exception {
		StartTest.reloadLevel();
		final Actor ally = GameWorld.findActorById(4);
		ally.posX = 120;
		ally.posY = 90;
		ally.stats[9] = 55;
		GameWorld.removeActor(GameWorld.findActorById(8));
		final Actor made = GameWorld.createActor(31);
		made.posY = 99;
		made.data[0] = 2;
		GameWorld.addActor(made);
		((BaseMIDlet) SDKMIDlet.instance).pauseApp();

		StartTest.reloadLevel();
		GameWorld.restore();
		final Actor ally2 = GameWorld.findActorById(4);
		assertEquals(120, ally2.posX);
		assertEquals(90, ally2.posY);
		// Health comes back full: stats[6] from the saved maximum stats[9].
		assertEquals(55, ally2.stats[6]);
		assertNull(GameWorld.findActorById(8));
		final Actor back = GameWorld.findActorById(made.slot);
		assertTrue(back != made);
		assertEquals(31, back.type);
		assertEquals(99, back.posY);
		assertEquals(2, back.data[0]);
	}

	@Test
	public void onlyActorsOfKeptTypesAreSavedAndTheGameGoesOnAfterARestore() throws Exception {
		StartTest.reloadLevel();
		final int[] types = {200, 5, 33, 11, 13, 19};
		Actor item = null;
		for (int i = 0; i < types.length; i++) GameWorld.addActor(item = GameWorld.createActor(types[i]));
		item.spawn((short) 3, 300, 50, 300, 50, -1);
		((BaseMIDlet) SDKMIDlet.instance).pauseApp();

		StartTest.reloadLevel();
		GameWorld.restore();
		assertEquals(3, GameWorld.findActorById(item.slot).data[0]);
		assertNull(GameWorld.findActorById(item.slot - 1));
		assertEquals(5, GameWorld.findActorById(12).type);
		for (int i = 0; i < 20; i++) GameWorld.tick();
		AppRuntime.canvas.paint(javax.microedition.lcdui.Image.createImage(AppRuntime.WIDTH, AppRuntime.HEIGHT).getGraphics());
	}
}
