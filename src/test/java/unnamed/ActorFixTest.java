/*
 * Tests of actor behaviour on a freshly reloaded level: the boss's hit box in phase two, the
 * removal of type-31 actors when that phase starts, a prop block's state after some ticks, and a
 * unit walking a chain of path nodes. Each test reloads the level first, so actors found by id
 * start from the level's own data.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ActorFixTest {
	@Before
	public void start() throws Exception {
		StartTest.reloadLevel();
	}

	@Test
	public void theBossPhaseTwoBoxIsItsFrameInsetOnEachSide() {
		final Actor boss = GameWorld.findActorById(10);
		boss.setStateBoss(2);
		final SpriteSheet s = GameWorld.sprites[boss.spriteId];
		s.computeFrameBounds(s.getFrameId(boss.animId, boss.frame), boss.posX, boss.posY, 0);
		// The static bounds are copied so the expected box is fixed before getHitBox runs.
		final int[] f = (int[]) SpriteSheet.frameBounds.clone();
		// The hit box is the frame inset by 10 on x and 4 on y; frame bounds {0, 0, 40, 60} would
		// give {10, 4, 30, 56}.
		assertArrayEquals(new int[] {f[0] + 10, f[1] + 4, f[2] - 10, f[3] - 4}, boss.getHitBox());
	}

	@Test
	public void theBossRemovesEveryType31() {
		for (int i = 0; i < 6; i++) GameWorld.addActor(GameWorld.createActor(31));
		GameWorld.findActorById(10).setStateBoss(2);
		// Every live slot up to actorCount is checked, so none of the six added actors may remain.
		for (int i = 0; i < GameWorld.actorCount; i++) assertTrue(GameWorld.actors[i].type != 31);
	}

	@Test
	public void aKindFiveBlockLeavesItsRest() {
		final Actor b = GameWorld.createActor(2);
		b.spriteId = 0;
		b.data[0] = 1;
		b.data[1] = 5;
		b.stats[1] = 3;
		GameWorld.addActor(b);
		b.setStateProp(4);
		for (int i = 0; i < 3; i++) GameWorld.tick();
		assertEquals(5, b.state);
	}

	@Test
	public void anIdleUnitWithBitTwoWalksItsNodeChain() {
		final Actor u = GameWorld.findActorById(4);
		final Actor a = GameWorld.createActor(10);
		final Actor b = GameWorld.createActor(10);
		a.posX = b.posX = u.posX + 30;
		a.posY = u.posY;
		b.posY = u.posY - 30;
		// Node a links to node b by slot, making a chain: 30 px right, then 30 px up.
		a.stats[2] = (short) b.slot;
		GameWorld.addActor(a);
		GameWorld.addActor(b);
		u.setPathNode(a.slot);
		u.stats[5] = 2;
		// Thirty ticks are enough for the unit to pass a and stop on b.
		for (int i = 0; i < 30; i++) GameWorld.tick();
		assertEquals(b.posX, u.posX);
		assertEquals(b.posY, u.posY);
	}
}
