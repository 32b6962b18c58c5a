package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Canvas;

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

	// Pauses the MIDlet, which saves, and starts it as a new process does: no item counts, the level, then the save.
	private static void pauseAndStartAgain() throws Exception {
		((BaseMIDlet) SDKMIDlet.instance).pauseApp();
		GameWorld.itemCounts = new int[64];
		StartTest.reloadLevel();
		GameWorld.restore();
	}

	private static void hold(int action, int frames) {
		ScriptedPartsTest.hold(AppRuntime.canvas.getKeyCode(action), frames);
	}

	@Test(timeout = 20000)
	public void aFollowerSavedOnItsTrailFollowsAgainAfterANewStart() throws Exception {
		StartTest.reloadLevel();
		final Actor u = GameWorld.findActorById(4);
		// following alone, not looking for a fight
		u.stats[5] = 0x10;
		ScriptedPartsTest.tick(20);
		final int up = AppRuntime.canvas.getKeyCode(Canvas.UP);
		AppRuntime.canvas.keyPressed(up);
		for (int i = 0; i < 40 && u.stats[12] == -1; i++) GameWorld.tick();
		AppRuntime.canvas.keyReleased(up);
		assertEquals(10, GameWorld.findActorById(u.stats[12]).type);
		pauseAndStartAgain();
		hold(Canvas.RIGHT, 15);
		final Actor back = GameWorld.findActorById(4);
		assertEquals(1, back.data[0]);
		assertTrue(back.stats[0] > GameWorld.player.posX - 10);
	}

	@Test
	public void aNewStartGoesOnWithThePlayersPlaceHealthAndAbilitiesAndTheItemCounts() throws Exception {
		StartTest.reloadLevel();
		final Actor p = GameWorld.player;
		for (int i = 0; i < 400 && p.data[2] == 125; i++) GameWorld.tick();
		ScriptedPartsTest.tick(20);
		hold(Canvas.DOWN, 6);
		final int items = GameWorld.itemCounts[5];
		assertTrue(items > 0);
		pauseAndStartAgain();
		final Actor q = GameWorld.player;
		assertTrue(q != p);
		assertEquals(p.posX, q.posX);
		assertEquals(p.posY, q.posY);
		assertEquals(p.data[2], q.data[2]);
		assertEquals(p.animData[10], q.animData[10]);
		assertEquals(items, GameWorld.itemCounts[5]);
	}

	// '*' and an arrow, held, answer the notice after a death and do nothing more: the new player fires no
	// special and does not move; the soldier boss has its allies again.
	@Test
	public void answeringTheNoticeOfDeathStartsTheLevelAgainAndPlayGoesOn() throws Exception {
		StartTest.reloadLevel();
		((BaseMIDlet) SDKMIDlet.instance).pauseApp();
		final Actor dead = GameWorld.player;
		CommandsInPlayTest.killPlayer();
		for (int i = 0; i < 200 && GameWorld.noticeKind != 2; i++) GameWorld.tick();
		assertEquals(10, dead.state);
		final int right = AppRuntime.canvas.getKeyCode(Canvas.RIGHT);
		AppRuntime.canvas.keyPressed(right);
		ScriptedPartsTest.hold('*', 4);
		AppRuntime.canvas.keyReleased(right);
		final Actor p = GameWorld.player;
		assertTrue(p != dead);
		assertEquals(125, p.data[2]);
		assertEquals(42, p.animData[8]);
		assertEquals(dead.posX, p.posX);
		hold(Canvas.RIGHT, 10);
		assertTrue(p.posX > dead.posX);
		assertEquals(31, GameWorld.findActorById(30).data[5]);
	}

	// A game left on its first frame, between the start's trigger and the script it posted: after a new
	// start the script runs, and the player has the abilities and the soldier boss its allies.
	@Test
	public void aScriptPostedBeforeASaveRunsAfterANewStart() throws Exception {
		StartTest.reloadLevel();
		GameWorld.tick();
		assertEquals(0, GameWorld.player.animData[10]);
		pauseAndStartAgain();
		ScriptedPartsTest.tick(2);
		assertTrue(GameWorld.player.animData[10] != 0);
		assertEquals(31, GameWorld.findActorById(30).data[5]);
	}

	@Test
	public void eachCreatureTheSpawnerSentComesBackAfterANewStart() throws Exception {
		StartTest.reloadLevel();
		ScriptedPartsTest.walkInto(490, 220);
		ScriptedPartsTest.tick(100);
		final int n = ShotTest.count(32);
		assertTrue(n > 2);
		pauseAndStartAgain();
		assertEquals(n, ShotTest.count(32));
	}

	// A game left in the boss 35's fight, in phase 1 and in phase 2, is not saved: after a new start the game
	// goes on from the save before it, with the charges on the way in and the fight's view, and so after a
	// death in the fight that follows; the fight is then won with the keys.
	@Test(timeout = 60000)
	public void aGameLeftInTheBossesFightGoesOnFromBeforeItAfterANewStart() throws Exception {
		StartTest.reloadLevel();
		GameWorld.itemCounts = new int[64];
		GameWorld.random.setSeed(1);
		ScriptedPartsTest.tick(3);
		LevelPartsTest.walkTo(200, 225);
		LevelPartsTest.walkTo(260, 440);
		((BaseMIDlet) SDKMIDlet.instance).pauseApp();
		for (int k = 0; k < 4; k++) {
			Actor boss = GameWorld.findActorById(10);
			assertEquals(0, boss.state);
			assertEquals(260, GameWorld.player.posX, 3);
			LevelPartsTest.walkTo(424, 440);
			assertEquals(3, boss.state);
			assertEquals(14, GameWorld.itemCounts[7]);
			assertEquals(56, GameWorld.itemCounts[13]);
			assertEquals(330, GameWorld.cameraY, 6);
			if (k == 1) GameWorld.triggerEvent(boss.stats[23]);
			if (k < 2) {
				ScriptedPartsTest.tick(200);
				pauseAndStartAgain();
			} else if (k == 2) {
				// left idle, the player dies; a key on the notice starts again
				for (int i = 0; i < 3000 && GameWorld.noticeKind != 2; i++) GameWorld.tick();
				SelectionTest.press(AppRuntime.canvas.getKeyCode(Canvas.FIRE), 1);
			} else {
				// as a player who loses tries again: up to three tries, each after the notice
				for (int t = 0; t < 3 && boss.state != 18; t++) {
					if (t > 0) {
						SelectionTest.press(AppRuntime.canvas.getKeyCode(Canvas.FIRE), 1);
						LevelPartsTest.walkTo(424, 440);
						boss = GameWorld.findActorById(10);
					}
					LevelPartsTest.fight(boss);
				}
				assertEquals(18, boss.state);
			}
		}
	}
}
