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
		if (SDKMIDlet.instance == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.ea.sdk.SDKMIDlet"});
		}
		for (int i = 0; i < 100 && (AppRuntime.canvas == null || !AppRuntime.canvas.isShown()); i++) Thread.sleep(50);
	}

	// Stops the frame loop and lays the level out anew, for tests that drive the world themselves.
	static void reloadLevel() throws Exception {
		start();
		if (AppRuntime.running) {
			AppRuntime.running = false;
			Thread.sleep(200);
		}
		for (int i = 0; i < GameWorld.MAX_ACTORS; i++) GameWorld.actors[i] = null;
		GameWorld.actorCount = 0;
		GameWorld.screenMode = 0;
		GameWorld.selectedActor = null;
		GameWorld.loadLevel(AppRuntime.LEVEL);
	}

	@Test
	public void startShowsTheCanvasPaintedByScreen() {
		assertNotNull(SDKMIDlet.instance);
		assertTrue(Display.getDisplay(SDKMIDlet.instance).getCurrent() == AppRuntime.canvas);
		final Image img = Image.createImage(AppRuntime.WIDTH, AppRuntime.HEIGHT);
		img.getGraphics().setColor(0x123456);
		img.getGraphics().fillRect(0, 0, AppRuntime.WIDTH, AppRuntime.HEIGHT);
		AppRuntime.canvas.paint(img.getGraphics());
		final int[] px = new int[AppRuntime.WIDTH * 40];
		img.getRGB(px, 0, AppRuntime.WIDTH, 0, 0, AppRuntime.WIDTH, 40);
		int white = 0;
		for (int i = 0; i < px.length; i++) if ((px[i] & 0xFFFFFF) == 0xFFFFFF) white++;
		assertEquals(0, px[0] & 0xFFFFFF);
		assertTrue("label and text drawn", white > 20);
		assertEquals("Level 1", Screen.label);
	}
}
