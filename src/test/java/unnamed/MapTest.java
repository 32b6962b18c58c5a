package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// The pack's map has a wall in column 10 from row 2 to row 13 (cells of 16 pixels), open above and below.
public class MapTest {
	private Actor block;

	@BeforeClass
	public static void start() throws Exception {
		StartTest.start();
		GameWorld.loadMap();
	}

	@After
	public void clear() {
		if (block != null) GameWorld.removeActor(block);
		block = null;
	}

	// An actor with an 8 by 8 box around (x, y).
	private Actor place(int x, int y) {
		block = new Actor(0);
		block.posX = x;
		block.posY = y;
		GameWorld.addActor(block);
		return block;
	}

	private static int indexOf(Actor a) {
		for (int i = 0; i < GameWorld.actorCount; i++) if (GameWorld.actors[i] == a) return i;
		return -1;
	}

	@Test
	public void aLineIsBlockedByTheWallAndByAnActorUnlessItIsFlagged() {
		assertEquals(640, GameWorld.fieldWidth);
		assertEquals(576, GameWorld.fieldHeight);
		assertFalse(GameWorld.isLineBlocked(88, 264, 248, 264, 1));
		assertTrue(GameWorld.isLineBlocked(88, 136, 248, 136, 1));
		assertTrue(GameWorld.isPathBlocked(88, 136, 248, 136, 1));

		final Actor a = place(168, 264);
		assertTrue(GameWorld.isLineBlocked(88, 264, 248, 264, 1));
		assertEquals(indexOf(a), GameWorld.hitActorIndex);
		assertFalse("the map alone is clear", GameWorld.isPathBlocked(88, 264, 248, 264, 1));
		a.flags |= 0x80;
		assertFalse(GameWorld.isLineBlocked(88, 264, 248, 264, 1));
	}

	@Test
	public void aPathGoesAroundTheWall() {
		final short[] p = GameWorld.computePath(88, 136, 248, 136);
		assertNotNull(p);
		assertEquals(136, p[p.length - 2]);
		assertEquals(248, p[p.length - 1]);
		int x = 88;
		int y = 136;
		for (int i = 0; i < p.length; i += 2) {
			assertFalse(GameWorld.isPathBlocked(x, y, p[i + 1], p[i], 0));
			x = p[i + 1];
			y = p[i];
		}
		// 22 cells under the wall
		assertEquals(44, p.length);
		assertFalse(GameWorld.reachableWithin(88, 136, 248, 136, 21));
		assertTrue(GameWorld.reachableWithin(88, 136, 248, 136, 22));
		// the furthest node in sight: from the start the one below the wall's corner, past the
		// wall the goal; none at the goal
		assertEquals(18, GameWorld.findPathIndex(p, 88, 136));
		assertEquals(42, GameWorld.findPathIndex(p, 184, 232));
		assertEquals(-1, GameWorld.findPathIndex(p, 248, 136));
	}

	@Test
	public void aMoveStopsAtTheWallOrAtTheActorItMeets() {
		// from (120, 136) right: column 10 starts at x 160
		assertEquals(-1, GameWorld.traceMove(120 << 6, 136 << 6, 200 << 6, 136 << 6));
		assertEquals(159, GameWorld.resultX >> 6);
		assertEquals(136, GameWorld.resultY >> 6);

		final Actor a = place(100, 264);
		assertEquals(indexOf(a), GameWorld.traceMove(40 << 6, 264 << 6, 140 << 6, 264 << 6));
		assertEquals(91, GameWorld.resultX >> 6);
		assertTrue(GameWorld.overlapsAny(90, 260, 98, 268));
		assertEquals(indexOf(a), GameWorld.hitActorIndex);
		assertTrue(GameWorld.overlapsAny(155, 100, 163, 108));
		assertEquals(-1, GameWorld.hitActorIndex);
	}

	@Test
	public void theGroundTellsWallsHazardsAndShelters() {
		assertTrue(GameWorld.isBlocked(165, 40));
		assertTrue(GameWorld.isBlocked(-1, 40));
		assertFalse(GameWorld.isBlocked(150, 40));
		assertTrue(GameWorld.isHazardAt(300, 60));
		assertTrue(GameWorld.isSheltered(370, 120));
		assertFalse(GameWorld.isSheltered(300, 60));
		// on the wall's left edge the way out is left, so the wall is to the right
		assertEquals(1, GameWorld.findDirection(161, 100));
		assertEquals(-1, GameWorld.findDirection(150, 100));
	}
}
