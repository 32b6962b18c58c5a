package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

// Each part of the shipped level, reached with the keys.
public class LevelPartsTest {
	@Before
	public void start() throws Exception {
		StartTest.reloadLevel();
		GameWorld.random.setSeed(1);
		ScriptedPartsTest.tick(3);
	}

	// The player walks with the arrow keys, across and then along, to (x, y), and stands.
	static void walkTo(int x, int y) {
		final Actor p = GameWorld.player;
		for (int i = 0; i < 300 && Math.abs(p.posX - x) > 3; i++) step(p.posX < x ? Canvas.RIGHT : Canvas.LEFT);
		for (int i = 0; i < 300 && Math.abs(p.posY - y) > 3; i++) step(p.posY < y ? Canvas.DOWN : Canvas.UP);
		for (int i = 0; i < 30 && p.state != 0; i++) GameWorld.tick();
	}

	// '#' until the actor is selected.
	static void select(Actor a) {
		for (int k = 0; k < 8 && (k == 0 || GameWorld.selectedActor != a); k++) SelectionTest.press(Canvas.KEY_POUND, 2);
		assertSame(a, GameWorld.selectedActor);
	}

	static void step(int action) {
		SelectionTest.press(AppRuntime.canvas.getKeyCode(action), 1);
	}

	// A step the way the player is to face, and it stands.
	static void face(int action) {
		step(action);
		for (int i = 0; i < 30 && GameWorld.player.state != 0; i++) GameWorld.tick();
	}

	// '#' until the actor is selected, then 5.
	static void use(Actor a) {
		select(a);
		SelectionTest.press(Canvas.KEY_NUM5, 2);
		ScriptedPartsTest.tick(40);
	}

	@Test
	public void theSwitchReleasesItsFlyersWhichStrikeThePlayerAndAreHit() {
		GameWorld.player.setPosition(240, 100);
		walkTo(240, 120);
		final int health = GameWorld.player.data[2];
		use(GameWorld.findActorById(24));
		assertTrue(ShotTest.count(33) >= 4);
		// '#' and 5, command 8, hit a flyer
		Actor flyer = null;
		for (int k = 0; k < 20 && (flyer == null || flyer.state != 3); k++) {
			SelectionTest.press(Canvas.KEY_POUND, 8);
			flyer = GameWorld.selectedActor;
			if (flyer == null || flyer.type != 33 || GameWorld.promptBit != 1 << 8) continue;
			SelectionTest.press(Canvas.KEY_NUM5, 1);
			for (int i = 0; i < 40 && flyer.state != 3; i++) GameWorld.tick();
		}
		assertEquals(3, flyer.state);
		for (int i = 0; i < 400 && GameWorld.player.data[2] == health; i++) GameWorld.tick();
		assertTrue(GameWorld.player.data[2] < health);
	}

	// Walking into its trigger starts the boss's phase 1, with the charges of both its phases and some to
	// spare on the way in, in a view on the field with no wall; its hit at 40 runs script 38, whose phase 2
	// keeps its points and its sweep in the field and the view.
	@Test
	public void theBossStartsWhereThePlayerMeetsItAndItsFieldLiesInTheView() throws Exception {
		GameWorld.itemCounts = new int[64];
		start();
		final Actor boss = GameWorld.findActorById(10);
		walkTo(200, 225);
		walkTo(260, 440);
		walkTo(424, 440);
		assertEquals(3, boss.state);
		assertEquals(14, GameWorld.itemCounts[7]);
		assertEquals(56, GameWorld.itemCounts[13]);
		assertFalse(GameWorld.collidesWithWalls(GameWorld.cameraX, GameWorld.cameraY, GameWorld.cameraX + Viewport.width, GameWorld.cameraY + Viewport.height));
		final int left = GameWorld.cameraX;
		final int right = Math.min(left + Viewport.width, GameWorld.fieldWidth);
		GameWorld.triggerEvent(boss.stats[23]);
		for (int i = 0; i < 40; i++) {
			GameWorld.tick();
			assertTrue(boss.stats[14] >= left && boss.stats[14] <= right);
		}
		assertEquals(2, boss.data[2]);
		assertTrue(boss.stats[0] >= left && boss.stats[0] <= right && boss.stats[9] >= left && boss.stats[9] <= right);
	}

	// From the start, over the charges on the way in, into its trigger, the boss's fight is won with the keys:
	// the nearest creature struck (command 13) from a step off, a step aside from where the boss hops, its
	// hits (command 7) while it stands; in phase 2 from the field's south-east, where a step west turns the
	// prompt from a hit to a refill of its timer (command 26). Its last hit runs the level's end script.
	@Test
	public void theBossIsBeatenWithTheKeys() throws Exception {
		Actor boss = null;
		// as a player who loses tries again: up to three tries, each from a new start
		for (int seed = 1; seed <= 3 && (boss == null || boss.state != 18); seed++) {
			GameWorld.itemCounts = new int[64];
			StartTest.reloadLevel();
			GameWorld.random.setSeed(seed);
			ScriptedPartsTest.tick(3);
			walkTo(200, 225);
			walkTo(260, 440);
			walkTo(424, 440);
			boss = GameWorld.findActorById(10);
			fight(boss);
		}
		assertEquals(18, boss.state);
		assertEquals("Text 354", GameWorld.messageText.toString());
		// beaten, it strikes no one and the view follows the player again: through its boxes and up the field
		final Actor p = GameWorld.player;
		final int health = p.data[2];
		walkTo(p.posX, 470);
		walkTo(370, 470);
		walkTo(370, 112);
		assertEquals(112, p.posY, 3);
		assertTrue(p.isOnScreen());
		assertEquals(health, p.data[2]);
	}

	static void fight(Actor boss) {
		final Actor p = GameWorld.player;
		for (int i = 0; i < 3000 && boss.state != 18 && GameWorld.noticeKind == 0; i++) {
			Actor t = null;
			for (int k = 0; k < GameWorld.actorCount; k++) {
				final Actor c = GameWorld.actors[k];
				if (c.type == 31 && c.state != 9 && c.isOnScreen() && (t == null || far(c) < far(t))) t = c;
			}
			if ((boss.flags & 0x400) == 0 && Actor.spawnedCount <= 0 && (boss.state == 5 || boss.state == 6 || boss.data[2] == 2)) t = boss;
			final int hx = boss.state == 9 ? boss.posX : boss.stats[7];
			final int hy = boss.state == 9 ? boss.posY : boss.stats[8];
			if (p.state <= 2 && boss.data[2] == 1 && boss.state >= 4 && boss.state <= 9 && boss.state != 6
					&& Math.abs(hx - p.posX) < 36 && Math.abs(hy - p.posY) < 36) {
				step(hx > p.posX || hx == p.posX && p.posX > GameWorld.cameraX + 88 ? Canvas.LEFT : Canvas.RIGHT);
				continue;
			}
			final boolean refill = boss.data[2] == 2 && boss.stats[19] < 350 && boss.data[3] > 0;
			final int sx = (refill ? 458 : 468) - p.posX;
			final int sy = 504 - p.posY;
			if ((p.state == 0 || p.state == 2) && boss.data[2] == 2 && Math.abs(sx) + Math.abs(sy) > 8 && (t == null || t == boss || far(t) > 50)) {
				step(way(sx, sy));
				continue;
			}
			if (t == null || p.state != 0) {
				GameWorld.tick();
				continue;
			}
			final int dx = t.posX - p.posX;
			final int dy = t.posY - p.posY;
			if (t != boss && far(t) < 40) {
				step(way(-dx, -dy));
				step(way(-dx, -dy));
				continue;
			}
			if (p.data[0] != (Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? 1 : 3) : dy > 0 ? 2 : 0)) {
				step(way(dx, dy));
				for (int k = 0; k < 10 && p.state == 2; k++) GameWorld.tick();
			}
			for (int k = 0; k < 4 && GameWorld.selectedActor != t; k++) SelectionTest.press(Canvas.KEY_POUND, 1);
			if (p.state == 0 && GameWorld.selectedActor == t && GameWorld.promptBit == 1 << (t != boss ? 13 : refill ? 26 : 7)) SelectionTest.press(Canvas.KEY_NUM5, 1);
		}
	}

	private static int far(Actor a) {
		return Math.abs(a.posX - GameWorld.player.posX) + Math.abs(a.posY - GameWorld.player.posY);
	}

	private static int way(int dx, int dy) {
		return Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? Canvas.RIGHT : Canvas.LEFT) : dy > 0 ? Canvas.DOWN : Canvas.UP;
	}

	// The soldier boss has its allies from the start: met in its room, through the door at its top left,
	// or from below the room with the switch's flyers about the player, it fights with them.
	@Test
	public void theSoldierBossHasItsAlliesWhereverItIsMet() throws Exception {
		final int[] ways = {270, 16, 440, 50, 240, 100, 480, 150};
		for (int k = 0; k < ways.length; k += 4) {
			start();
			final Actor boss = GameWorld.findActorById(30);
			assertEquals(31, boss.data[5]);
			assertEquals(32, boss.data[6]);
			walkTo(260, ways[k + 1]);
			walkTo(ways[k], ways[k + 1]);
			if (k > 0) {
				face(Canvas.DOWN);
				use(GameWorld.findActorById(24));
			}
			walkTo(ways[k + 2], ways[k + 3]);
			ScriptedPartsTest.tick(100);
			assertNotNull(boss.target);
		}
	}

	@Test
	public void thePatrolHoldsTheViewOnTheField() {
		GameWorld.player.setPosition(490, 280);
		walkTo(490, 200);
		ScriptedPartsTest.tick(10);
		assertEquals(3, GameWorld.findActorById(20).state);
		assertTrue(GameWorld.cameraX + Viewport.width <= GameWorld.fieldWidth);
		assertTrue(GameWorld.cameraY + Viewport.height <= GameWorld.fieldHeight);
		assertTrue(GameWorld.player.posX > GameWorld.cameraX && GameWorld.player.posX < GameWorld.cameraX + Viewport.width);
		// the spawner's jumpers, in view, go for a target
		boolean going = false;
		for (int k = 0; k < 120 && !going; k++) {
			GameWorld.tick();
			for (int i = 0; i < GameWorld.actorCount; i++) going |= GameWorld.actors[i].type == 32 && GameWorld.actors[i].slot != 13 && GameWorld.actors[i].state == 2;
		}
		assertTrue(going);
	}

	// From the start, over its charges, into its trigger; on the screen, at the west edge of the view it
	// holds, facing the nearest of its jumpers, '#' and 5 strike it (command 9) and, in its calm with none
	// left, hit the patrol (command 7): its three hits end it.
	@Test
	public void thePatrolIsBeatenWithTheKeys() throws Exception {
		GameWorld.itemCounts = new int[64];
		start();
		walkTo(260, 280);
		walkTo(490, 280);
		walkTo(490, 220);
		final Actor patrol = GameWorld.findActorById(20);
		final Actor p = GameWorld.player;
		for (int i = 0; i < 600 && GameWorld.findActorById(20) != null; i++) {
			assertTrue(p.isOnScreen());
			if (p.posX < GameWorld.cameraX + 10) ScriptedPartsTest.hold(AppRuntime.canvas.getKeyCode(Canvas.RIGHT), 2);
			if (p.posX > GameWorld.cameraX + 22) ScriptedPartsTest.hold(AppRuntime.canvas.getKeyCode(Canvas.LEFT), 3);
			Actor t = patrol;
			for (int k = 0; k < GameWorld.actorCount; k++) {
				final Actor j = GameWorld.actors[k];
				if (j.type == 32 && j.state != 0 && j.state != 3 && j.state != 7
						&& (t == patrol || far(j) < far(t))) t = j;
			}
			step(way(t.posX - p.posX, t.posY - p.posY));
			for (int k = 0; k < 4 && GameWorld.selectedActor != t; k++) SelectionTest.press(Canvas.KEY_POUND, 1);
			if (GameWorld.selectedActor == t && GameWorld.promptBit == 1 << (t == patrol ? 7 : 9)) SelectionTest.press(Canvas.KEY_NUM5, t == patrol ? 40 : 4);
		}
		assertNull(GameWorld.findActorById(20));
	}

	// The unit fires at the soldier; hurt by the soldier's shots, item 2 heals it, and down, item 5
	// revives it: each used from the unit's south-west, below the wall's end, where the player faces the
	// unit and the soldier east of it lies off the screen (a soldier in view holds him in an encounter,
	// where only foes are selected).
	@Test
	public void theUnitFightsTheSoldierAndIsHealedAndRevived() {
		final Actor unit = GameWorld.findActorById(4);
		final Actor soldier = GameWorld.findActorById(7);
		walkTo(200, 225);
		use(GameWorld.findActorById(22));
		assertNull(GameWorld.findActorById(23));
		walkTo(270, 210);
		for (int i = 0; i < 300 && (unit.target != soldier || unit.state != 6); i++) GameWorld.tick();
		assertSame(soldier, unit.target);
		assertEquals(6, unit.state);
		for (int i = 0; i < 2000 && unit.stats[6] >= 50; i++) GameWorld.tick();
		walkTo(unit.posX - 40, unit.posY + 30);
		walkTo(unit.posX - 75, unit.posY + 30);
		face(Canvas.RIGHT);
		use(unit);
		assertEquals(100, unit.stats[6]);
		for (int i = 0; i < 3000 && unit.state != 5; i++) GameWorld.tick();
		walkTo(unit.posX - 40, unit.posY + 30);
		walkTo(unit.posX - 75, unit.posY + 30);
		face(Canvas.RIGHT);
		use(unit);
		assertEquals(12, unit.state);
	}

	@Test
	public void theHazardHurts() {
		GameWorld.player.setPosition(310, 100);
		final int health = GameWorld.player.data[2];
		walkTo(310, 70);
		assertTrue(GameWorld.player.data[2] < health);
	}

	// The block of item 22, laid on the plate and struck with command 17 from each side, opens the door
	// (barrier 2), the follower (unit 4) held between the player and the block: the shot passes it and
	// meets the block.
	@Test
	public void theStruckBlockOnThePlateOpensTheDoor() throws Exception {
		final int[] sides = {0, 30, Canvas.UP, -30, 0, Canvas.RIGHT, 30, 0, Canvas.LEFT, 0, -30, Canvas.DOWN};
		for (int k = 0; k < sides.length; k += 3) {
			start();
			final Actor plate = GameWorld.findActorById(40);
			final Actor door = GameWorld.findActorById(2);
			final Actor unit = GameWorld.findActorById(4);
			GameWorld.player.setPosition(60, 50);
			walkTo(60, 80);
			use(GameWorld.findActorById(42));
			walkTo(100, 80);
			face(Canvas.DOWN);
			use(GameWorld.findActorById(43));
			// round the plate's west side to its north
			if (sides[k + 1] < 0) walkTo(plate.posX - 40, plate.posY + sides[k + 1]);
			walkTo(plate.posX + sides[k], plate.posY + sides[k + 1]);
			face(sides[k + 2]);
			assertEquals(0, door.state);
			use(plate);
			assertEquals(2, plate.state);
			final Actor block = GameWorld.findActorById(GameWorld.nextId);
			select(block);
			unit.posX = (block.posX + GameWorld.player.posX) / 2;
			unit.posY = (block.posY + GameWorld.player.posY) / 2;
			unit.flags |= 0x40;
			SelectionTest.press(Canvas.KEY_NUM5, 40);
			unit.flags &= ~0x40;
			assertEquals(6, plate.state);
			assertTrue(door.state != 0);
		}
	}

	// The follower (unit 4), standing 2 px from the box of the block laid on the plate, sees the player past
	// it and follows him away.
	@Test
	public void theFollowerBesideTheLaidBlockFollowsThePlayerAway() {
		final Actor unit = GameWorld.findActorById(4);
		GameWorld.player.setPosition(60, 50);
		walkTo(60, 80);
		use(GameWorld.findActorById(42));
		walkTo(82, 140);
		face(Canvas.UP);
		use(GameWorld.findActorById(40));
		final int[] box = GameWorld.findActorById(GameWorld.nextId).getClickBox();
		unit.posX = box[0] - 2;
		unit.posY = box[3] - 5;
		walkTo(82, 236);
		ScriptedPartsTest.tick(100);
		assertTrue(unit.posY > box[3] + 20);
	}

	@Test
	public void theUnitThatTalksShowsItsNoticeAndRunsItsScript() {
		GameWorld.counters[2] = 0;
		GameWorld.player.setPosition(60, 180);
		walkTo(60, 210);
		use(GameWorld.findActorById(39));
		assertEquals(1, GameWorld.noticeKind);
		SelectionTest.press(Canvas.KEY_NUM5, 2);
		assertEquals(1, GameWorld.counters[2]);
	}
}
