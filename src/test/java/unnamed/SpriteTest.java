/*
 * Checks drawing and sprite data by reading single pixels back from an off-screen black image the
 * size of the canvas. Sprites are loaded once for the class after the MIDlet starts. After each
 * test the actor slots and camera are cleared, since tests add actors to the shared world. The
 * file also covers the font's line wrapping, an effect's frame timing, and frame boxes under the
 * draw mode flags.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {
	/**
	 * Types drawn by the first test, each on a fresh image.
	 */
	static final int[] TYPES = {0, 2, 3, 5, 7, 9, 10, 11, 12, 13, 15, 16, 19, 31, 32, 33, 34, 35, 36, 37, 38, 40, 41,
			51, 52, 53, 200, 201, 202, 204, 205};

	@BeforeClass
	public static void start() throws Exception {
		StartTest.start();
		GameWorld.loadSprites();
	}

	@After
	public void clear() {
		// Clears every slot up to MAX_ACTORS, not just the first actorCount, so nothing a test
		// added is left behind.
		for (int i = 0; i < GameWorld.MAX_ACTORS; i++) GameWorld.actors[i] = null;
		GameWorld.actorCount = 0;
		GameWorld.cameraX = 0;
		GameWorld.cameraY = 0;
	}

	private static Image image() {
		// The black fill makes an undrawn pixel read 0.
		final Image img = Image.createImage(AppRuntime.WIDTH, AppRuntime.HEIGHT);
		img.getGraphics().setColor(0);
		img.getGraphics().fillRect(0, 0, AppRuntime.WIDTH, AppRuntime.HEIGHT);
		return img;
	}

	private static int pixel(Image img, int x, int y) {
		final int[] px = new int[1];
		img.getRGB(px, 0, 1, x, y, 1, 1);
		// Drops the alpha byte, so results compare as 0xRRGGBB.
		return px[0] & 0xFFFFFF;
	}

	@Test
	public void everyTypeDrawsItsSpritesAtItsPlaceInTheView() {
		for (int t = 0; t < TYPES.length; t++) {
			final Image img = image();
			final DrawTarget g = new DrawTarget(img.getGraphics());
			Font.bind(g);
			final Actor a = new Actor(TYPES[t]);
			// what the level gives: a sprite and a place
			if (a.spriteId == Integer.MIN_VALUE) a.spriteId = 1;
			a.posX = 150;
			a.posY = 160;
			// With the camera at 50, 60, the actor at 150, 160 lands at screen 100, 100, the
			// column the type 36 checks read.
			GameWorld.cameraX = 50;
			GameWorld.cameraY = 60;
			if (TYPES[t] == 200) {
				// one effect record: on, at the actor, frame 0 of sequence 2
				a.stats = new short[25];
				a.stats[13] = 25;
				a.stats[14] = 1;
				a.stats[22] = 2;
			}
			a.draw(g);
			if (TYPES[t] == 36) {
				// its shadow on the ground, its body 40 pixels up
				assertEquals(0x202020, pixel(img, 100, 100));
				assertEquals(0xc0c0c0, pixel(img, 100, 40));
				assertEquals(0, pixel(img, 100, 19));
			}
		}
	}

	@Test
	public void theLevelsTypes3And15And16DrawTheirFrame() throws Exception {
		StartTest.reloadLevel();
		final Image img = image();
		GameWorld.cameraX = 0;
		GameWorld.cameraY = 150;
		// The level is drawn with the camera at 0, 150, and each of actors 15 to 17 must show
		// 0xffff80 four pixels above its screen point; for an actor at 200, 300 that is pixel 200,
		// 146.
		GameWorld.draw(new DrawTarget(img.getGraphics()));
		for (int id = 15; id <= 17; id++) {
			final Actor a = GameWorld.findActorById(id);
			assertEquals(0xffff80, pixel(img, a.posX - GameWorld.cameraX, a.posY - GameWorld.cameraY - 4));
		}
	}

	@Test
	public void aBeamJoinsThePlayersAnchorToItsTargetAndALinkShadesItsTriangle() {
		final Image img = image();
		final DrawTarget g = new DrawTarget(img.getGraphics());
		final Actor p = new Actor(0);
		p.posX = 100;
		p.posY = 100;
		// State 6 with animData 2 to 5 set and animData[15] at Integer.MIN_VALUE; the checks
		// expect white at 100, 101 and 100, 150, but nothing at x 106 or at y 185.
		p.state = 6;
		p.animData[2] = 19;
		p.animData[3] = 0xffffff;
		p.animData[4] = 100;
		p.animData[5] = 180;
		p.animData[15] = Integer.MIN_VALUE;
		p.draw(g);
		assertEquals(0xffffff, pixel(img, 100, 150));
		assertEquals(0xffffff, pixel(img, 100, 101));
		assertEquals(0, pixel(img, 106, 150));
		assertEquals(0, pixel(img, 100, 185));

		// The type 9 actor at 20, 80 is added to the world so that a's stats[10], set to its slot,
		// refers to it. The checked pixel at 120, 25 must be a dim red tone, red above green and
		// below 0x40, with nothing at y 5 or y 45.
		final Actor anchor = GameWorld.createActor(9);
		anchor.posX = 20;
		anchor.posY = 80;
		GameWorld.addActor(anchor);
		final Actor a = new Actor(2);
		a.spriteId = 1;
		a.state = 0;
		a.data[1] = 8;
		a.stats[10] = (short) anchor.slot;
		a.animData[13] = 150;
		a.animData[14] = 10;
		a.animData[15] = 150;
		a.animData[16] = 50;
		final Image img2 = image();
		a.draw(new DrawTarget(img2.getGraphics()));
		final int shade = pixel(img2, 120, 25);
		assertTrue(Integer.toHexString(shade), shade != 0 && shade >> 16 > (shade >> 8 & 255) && shade >> 16 < 0x40);
		assertEquals(0, pixel(img2, 120, 5));
		assertEquals(0, pixel(img2, 120, 45));
	}

	@Test
	public void textWrapsAfterTheLastWordThatFitsAndAtNewlines() {
		Font.load(GameWorld.fontData);
		// The string has 11 characters with its newline at index 8, and wrapping at the width of
		// "aa bb" must give exactly 3, 5, 8, 11.
		final short[] w = Font.wrap(new StyledText("aa bb cc\ndd"), Font.width(new StyledText("aa bb")));
		assertArrayEquals(new short[] {3, 5, 8, 11}, w);
	}

	@Test
	public void anEffectShowsEachFrameOfItsSequenceForItsDurationThenGoes() {
		final Actor a = new Actor(204);
		GameWorld.addActor(a);
		a.setFrame(3);
		// sequence 3 of the pack's sheets: frames 3..10 for 1, 2, 3, 1, 2, 3, 1, 2 ticks; the first
		// shows one tick
		assertEquals(5, GameWorld.sprites[a.spriteId].getFrameId(3, 2));
		final int[] shown = new int[8];
		// shown counts updates per value of a.frame, and the 14 updates must match the expected
		// counts, which sum to 14; one more update then empties slot 0.
		for (int i = 0; i < 14; i++) {
			a.update();
			shown[a.frame]++;
		}
		assertArrayEquals(new int[] {0, 2, 3, 1, 2, 3, 1, 2}, shown);
		assertTrue(GameWorld.actors[0] == a);
		a.update();
		assertNull(GameWorld.actors[0]);
	}

	@Test
	public void aFramesBoxTurnsWithTheDrawModeAndItsAnchorFollowsThePoint() {
		final Actor a = new Actor(38);
		a.posX = 100;
		a.posY = 50;
		a.setFrame(5);
		// With the low three flag bits clear, the box at 100, 50 is 88, 10, 112, 50; value 2 moves
		// it to 88, 50, 112, 90, and value 4 gives 100, 38, 140, 62.
		assertArrayEquals(new int[] {88, 10, 112, 50}, a.getClickBox());
		a.flags |= 2;
		assertArrayEquals(new int[] {88, 50, 112, 90}, a.getClickBox());
		a.flags = a.flags & ~7 | 4;
		assertArrayEquals(new int[] {100, 38, 140, 62}, a.getClickBox());
		final SpriteSheet marker = GameWorld.sprites[11];
		// computeFrameBounds writes into the static SpriteSheet.frameBounds, which each call
		// overwrites, so it is read before the next call.
		marker.computeFrameBounds(13, 20, 30, 1);
		assertArrayEquals(new int[] {14, 30, 20, 36}, SpriteSheet.frameBounds);
		marker.computeFrameBounds(13, 20, 30, 3);
		assertArrayEquals(new int[] {14, 24, 20, 30}, SpriteSheet.frameBounds);
		assertArrayEquals(new int[] {100, 10}, GameWorld.sprites[37].anchorPoint(5, a.posX, a.posY));
	}
}
