/*
 * Tests of event scripts, unlock notices, talk notices and the event queue. StartTest.start runs
 * once for the class. Before each test the events are reloaded and the flags, unlock mask, counter
 * 2, notice and message are reset. After each test every actor slot, the selection, the notice and
 * the action prompt are cleared, so no test sees another's actors. whiteIn renders the shown
 * screen to check that text was drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class EventTest {
	@BeforeClass
	public static void start() throws Exception {
		StartTest.start();
	}

	@Before
	public void setUp() {
		GameWorld.loadEvents();
		GameWorld.worldFlags = 0;
		GameWorld.unlockMask = 0;
		GameWorld.counters[2] = 0;
		GameWorld.noticeKind = 0;
		GameWorld.messageText = null;
	}

	@After
	public void tearDown() {
		for (int i = 0; i < GameWorld.MAX_ACTORS; i++) GameWorld.actors[i] = null;
		GameWorld.actorCount = 0;
		GameWorld.selectedActor = null;
		GameWorld.noticeKind = 0;
		GameWorld.messageText = null;
		GameWorld.setActionPromptText(-1, 0);
	}

	/**
	 * Draws the shown screen into a viewport-sized image and counts pure white pixels in rows top
	 * to top + rows - 1, with alpha masked off by 0xFFFFFF; whiteIn(2, 20) scans rows 2 to 21.
	 */
	private static int whiteIn(int top, int rows) {
		final Image img = Image.createImage(Viewport.width, Viewport.height);
		GameWorld.drawShown(new DrawTarget(img.getGraphics()));
		final int[] px = new int[Viewport.width * rows];
		img.getRGB(px, 0, Viewport.width, 0, top, Viewport.width, rows);
		int white = 0;
		for (int i = 0; i < px.length; i++) if ((px[i] & 0xFFFFFF) == 0xFFFFFF) white++;
		return white;
	}

	@Test
	public void anUnlockedAbilityIsShownAndUnlockingTheLastRunsEventElevensScript() {
		final Actor p = new Actor(0);
		// Adding the flag records its bit number, 14, in unlockedBits[1] and draws the ability's
		// message.
		p.addFlag(1 << 14);
		assertEquals(14, GameWorld.unlockedBits[1]);
		assertTrue("the ability's message is drawn", whiteIn(2, 20) > 0);
		assertEquals(0, GameWorld.worldFlags & 0x800);

		// The mask holds every bit from 0 to 28 except 12, so adding bit 12 completes it: world
		// flag bit 11 (0x800) is set and the message becomes label 353.
		GameWorld.unlockMask = 0x1fffffff & ~(1 << 12);
		p.addFlag(1 << 12);
		assertEquals(0x800, GameWorld.worldFlags & 0x800);
		assertEquals(Font.label(353, null).toString(), GameWorld.messageText.toString());
	}

	@Test
	public void talkingToAnActorOffersTheQueueEntryWhichTheActionKeyTakes() {
		final Actor npc = new Actor(9);
		npc.slot = 5;
		npc.state = 1;
		npc.stats[5] = 0x40;
		GameWorld.selectedActor = npc;
		// Command 25, given with the npc selected, drops the selection and opens a notice of kind
		// 1 titled with label 320.
		new Actor(0).handleCommand(25);
		assertNull(GameWorld.selectedActor);
		assertEquals(1, GameWorld.noticeKind);
		assertEquals(Font.label(320, null).toString(), GameWorld.noticeTitle.toString());

		// Key 16 must stay down across a tick for the press to take the entry; the following event
		// update then closes the notice and advances eventIndex and counter 2 to 1.
		GameWorld.keyPressed(16);
		GameWorld.tick();
		GameWorld.keyReleased(16);
		GameWorld.updateEvents();
		assertEquals(0, GameWorld.noticeKind);
		assertEquals(1, GameWorld.eventIndex);
		assertEquals(1, GameWorld.counters[2]);
	}

	@Test
	public void postedEventsWaitForTheEventUpdateAndUnknownScriptsDoNothing() {
		GameWorld.eventQueue.post(9, null, 0);
		// Posting changes nothing until updateEvents. Event 999 has no script, so the second
		// update leaves only bit 9 set.
		GameWorld.eventQueue.post(999, new int[] {1}, 1);
		assertEquals(0, GameWorld.worldFlags);
		GameWorld.updateEvents();
		assertEquals(1 << 9, GameWorld.worldFlags);
		GameWorld.updateEvents();
		assertEquals(1 << 9, GameWorld.worldFlags);
		assertEquals(Integer.MIN_VALUE, GameWorld.findScript(0, 5));
		// Integer.MIN_VALUE marks a lookup that finds nothing, including one index past the last
		// event.
		assertEquals(Integer.MIN_VALUE, GameWorld.eventAt(GameWorld.eventCount));
	}
}
