/*
 * Starts the MIDlet once in a headless emulator with in-memory record storage, then waits for its
 * canvas and frame loop. reloadLevel stops that loop and rebuilds the level, so tests can call
 * GameWorld.tick themselves; the other test classes call it before their tests. The tests here
 * check the first painted screen and the white pixel counts of the start's texts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		// Headless.main runs only while no MIDlet exists, so every class shares one instance; each
		// wait is capped at 100 tries of 50 ms and does not fail when the cap is reached.
		if (SDKMIDlet.instance == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.ea.sdk.SDKMIDlet"});
		}
		for (int i = 0; i < 100 && (AppRuntime.canvas == null || !AppRuntime.canvas.isShown()); i++) Thread.sleep(50);
		// the frame loop starts just after the canvas is shown
		for (int i = 0; i < 100 && !stopped && !AppRuntime.running; i++) Thread.sleep(50);
	}

	/**
	 * Set once reloadLevel has stopped the loop, so later start calls skip waiting for a loop that
	 * is no longer running.
	 */
	private static boolean stopped;

	// Stops the frame loop and lays the level out anew, for tests that drive the world themselves.
	static void reloadLevel() throws Exception {
		start();
		// Clearing running ends the loop, and the 200 ms sleep gives its thread time to leave the
		// frame it is in before the world is reset.
		if (AppRuntime.running) {
			AppRuntime.running = false;
			Thread.sleep(200);
		}
		stopped = true;
		for (int i = 0; i < GameWorld.MAX_ACTORS; i++) GameWorld.actors[i] = null;
		GameWorld.actorCount = 0;
		GameWorld.screenMode = 0;
		GameWorld.noticeKind = 0;
		GameWorld.selectedActor = null;
		GameWorld.cameraX = GameWorld.cameraY = 0;
		// A fresh queue and a zeroed spawn count keep events and counts from one test out of the
		// next level.
		GameWorld.eventQueue = new EventQueue();
		Actor.spawnedCount = 0;
		GameWorld.loadLevel(AppRuntime.LEVEL);
	}

	@Test
	public void startShowsTheCanvasPaintedByScreen() throws Exception {
		assertNotNull(SDKMIDlet.instance);
		assertTrue(Display.getDisplay(SDKMIDlet.instance).getCurrent() == AppRuntime.canvas);
		reloadLevel();
		assertTrue("label and text drawn", white(true) > 20);
		assertEquals("Level 1", Screen.label);
	}

	// White pixels in the top 40 rows of the canvas painted, or of the message boxes alone.
	private static int white(boolean canvas) {
		final Image img = Image.createImage(AppRuntime.WIDTH, AppRuntime.HEIGHT);
		img.getGraphics().setColor(0x123456);
		img.getGraphics().fillRect(0, 0, AppRuntime.WIDTH, AppRuntime.HEIGHT);
		if (canvas) AppRuntime.canvas.paint(img.getGraphics());
		else GameWorld.drawShown(new DrawTarget(img.getGraphics()));
		final int[] px = new int[AppRuntime.WIDTH * 40];
		img.getRGB(px, 0, AppRuntime.WIDTH, 0, 0, AppRuntime.WIDTH, 40);
		int white = 0;
		for (int i = 0; i < px.length; i++) if ((px[i] & 0xFFFFFF) == 0xFFFFFF) white++;
		// The painted canvas's top-left pixel must be black, so there the fill colour 0x123456 has
		// been painted over.
		if (canvas) assertEquals(0, px[0] & 0xFFFFFF);
		return white;
	}

	@Test
	public void theStartsTextsKeepOneFontWhateverLabelsAreUpAndGoUnderAMessage() throws Exception {
		reloadLevel();
		// The camera is set 88 left of and 104 above the player; a type 13 actor added at the
		// player must not change the white count.
		GameWorld.cameraX = GameWorld.player.posX - 88;
		GameWorld.cameraY = GameWorld.player.posY - 104;
		final int plain = white(true);
		final Actor fx = GameWorld.createActor(13);
		fx.initAt(GameWorld.player.posX, GameWorld.player.posY, 10, 317);
		GameWorld.addActor(fx);
		assertEquals(plain, white(true));
		// With a long message up, the painted canvas and the message boxes alone must give the
		// same white count in the top 40 rows; messageText is then cleared so the message does not
		// carry into later tests.
		GameWorld.showMessage(new StyledText("a b c d e f g h i j k l m n o p q r s t u v w x y z a b c d e f g h i j k l m n o"), 1, 100);
		assertEquals(white(false), white(true));
		GameWorld.messageText = null;
	}
}
