/*
 * Exercises shots and the player's fire. shoot builds a type 11 actor, starts it between two
 * points, adds it to the world and runs 20 frames, while count tallies live actors of a type;
 * other tests use both helpers. The selection tests go through SelectionTest.press and faceActor:
 * they select a target with pound, check the prompt bit, press FIRE, then wait a bounded number of
 * frames for the target's state. The boss tests set phase 2 directly and aim a kind 14 shot at the
 * centre of its hit box.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class ShotTest {
	@Before
	public void start() throws Exception {
		// The level is reloaded first, so the removals act on a fresh world; the three frames then
		// run without those two actors.
		StartTest.reloadLevel();
		// no creature in the way
		GameWorld.removeActor(GameWorld.findActorById(13));
		GameWorld.removeActor(GameWorld.findActorById(11));
		for (int i = 0; i < 3; i++) GameWorld.tick();
	}

	// A shot of kind from one actor to another, as the actors' own code launches it.
	static void shoot(int kind, Actor from, Actor to) {
		// The last argument is the shooter's slot, and both ends get the same value 30; the 20
		// frames after adding are the shot's whole time before the caller checks.
		final Actor shot = GameWorld.createActor(11);
		shot.startAction(kind, from.posX, from.posY, 30, to.posX, to.posY, 30, from.slot);
		GameWorld.addActor(shot);
		for (int i = 0; i < 20; i++) GameWorld.tick();
	}

	static int count(int type) {
		// Counts over slots 0 to actorCount-1 only, expecting no null there; returns 0 when none
		// match.
		int n = 0;
		for (int i = 0; i < GameWorld.actorCount; i++) if (GameWorld.actors[i].type == type) n++;
		return n;
	}

	@Test
	public void aUnitsShotHurtsASoldierAndASoldiersShotAUnit() {
		final Actor unit = GameWorld.findActorById(4);
		final Actor soldier = GameWorld.findActorById(7);
		// The unit is placed 60 above the soldier and bit 8 is ORed into stats[5], keeping the
		// other bits; health is read from stats[2] for the soldier and from stats[6] for the unit.
		unit.posX = soldier.posX;
		unit.posY = soldier.posY - 60;
		unit.stats[5] |= 8;
		final int soldierHealth = soldier.stats[2];
		shoot(1, unit, soldier);
		final int unitHealth = unit.stats[6];
		shoot(1, soldier, unit);
		assertTrue(soldier.stats[2] < soldierHealth);
		assertTrue(unit.stats[6] < unitHealth);
	}

	@Test
	public void aKind14ShotMakesItsAreaSpell() {
		final Actor soldier = GameWorld.findActorById(7);
		final Actor shot = GameWorld.createActor(11);
		// 16000 takes the place of the shooter's slot that shoot passes, and the shot starts 60 to
		// the soldier's left; the loop stops at the first frame in which a type 205 actor exists.
		shot.startAction(14, soldier.posX - 60, soldier.posY, 30, soldier.posX, soldier.posY, 30, 16000);
		GameWorld.addActor(shot);
		boolean made = false;
		for (int i = 0; i < 20 && !made; i++) {
			GameWorld.tick();
			made = count(205) > 0;
		}
		assertTrue(made);
	}

	@Test
	public void thePlayersFireOnASelectedSoldierReachesIt() {
		final Actor soldier = GameWorld.findActorById(7);
		GameWorld.player.posX = soldier.posX;
		GameWorld.player.posY = soldier.posY - 40;
		GameWorld.player.data[0] = 2;
		// Three frames let the new position and facing take hold before the three FIRE presses,
		// each held two frames and followed by 30.
		for (int i = 0; i < 3; i++) GameWorld.tick();
		final int fire = AppRuntime.canvas.getKeyCode(Canvas.FIRE);
		for (int k = 0; k < 3; k++) {
			AppRuntime.canvas.keyPressed(fire);
			for (int i = 0; i < 2; i++) GameWorld.tick();
			AppRuntime.canvas.keyReleased(fire);
			for (int i = 0; i < 30; i++) GameWorld.tick();
		}
		assertSame("the hit soldier turns on the player", GameWorld.player, soldier.target);
	}

	@Test
	public void thePlayersFireOnASelectedCreatureStrikesIt() throws Exception {
		StartTest.reloadLevel();
		GameWorld.removeActor(GameWorld.findActorById(7));
		// the level's charges of command 13, below the start
		GameWorld.player.posX = 190;
		GameWorld.player.posY = 250;
		for (int i = 0; i < 3; i++) GameWorld.tick();
		// Creature 13 must reach state 7 from the player's fire.
		strike(GameWorld.findActorById(13), 7);
	}

	// The player faces the creature on open ground, selects it and fires the command its prompt offers.
	private static void strike(Actor creature, int struck) {
		// The creature is put at 420, 280 and the player 30 to its left with data[0] 1; bit 0x40
		// is set only while selecting and cleared before FIRE, and up to three pound presses are
		// tried because one press may select another actor.
		creature.posX = 420;
		creature.posY = 280;
		GameWorld.player.posX = creature.posX - 30;
		GameWorld.player.posY = creature.posY;
		GameWorld.player.data[0] = 1;
		creature.flags |= 0x40;
		for (int k = 0; k < 3 && GameWorld.selectedActor != creature; k++) SelectionTest.press(Canvas.KEY_POUND, 2);
		assertSame(creature, GameWorld.selectedActor);
		creature.flags &= ~0x40;
		SelectionTest.press(AppRuntime.canvas.getKeyCode(Canvas.FIRE), 1);
		for (int i = 0; i < 30 && creature.state != struck; i++) GameWorld.tick();
		assertEquals(struck, creature.state);
		// Waits, without asserting, for the player to return to state 0, so the next action starts
		// from rest.
		for (int i = 0; i < 60 && GameWorld.player.state != 0; i++) GameWorld.tick();
	}

	// The player takes the level's charges below the start, then faces each object, selects it and
	// fires the command its prompt offers.
	@Test
	public void thePlayersFireOpensTheBarrierStunsAndBreaksTheTurretAndHitsTheSpawner() throws Exception {
		StartTest.reloadLevel();
		for (int i = 0; i < 3; i++) GameWorld.tick();
		GameWorld.player.posX = 200;
		GameWorld.player.posY = 245;
		for (int i = 0; i < 3; i++) GameWorld.tick();
		final Actor barrier = SelectionTest.faceActor(37);
		// fire returns the target's state after its wait: the barrier must reach 1, and the turret
		// 6 under prompt bit 12, then 8 under bit 8.
		assertEquals(1, fire(barrier, 1 << 20, 1));
		final Actor turret = SelectionTest.faceActor(8);
		assertEquals(6, fire(turret, 1 << 12, 6));
		assertEquals(8, fire(turret, 1 << 8, 8));
		// the spawner from below, out of the boss fight's trigger
		final Actor spawner = GameWorld.findActorById(11);
		GameWorld.player.posX = spawner.posX;
		GameWorld.player.posY = spawner.posY + 30;
		GameWorld.player.data[0] = 0;
		final int hits = spawner.data[5];
		// Passing the spawner's current state as the goal makes the state wait end at once; only
		// data[5] rising by one is checked.
		fire(spawner, 1 << 7, spawner.state);
		assertEquals(hits + 1, spawner.data[5]);
	}

	private static int fire(Actor a, int prompt, int state) {
		// Twenty frames first, then one pound press and up to three more until a is selected. The
		// state wait stops at 40 frames and is not asserted here, so callers check the state
		// returned.
		for (int i = 0; i < 20; i++) GameWorld.tick();
		SelectionTest.press(Canvas.KEY_POUND, 2);
		for (int k = 0; k < 3 && GameWorld.selectedActor != a; k++) SelectionTest.press(Canvas.KEY_POUND, 2);
		assertSame(a, GameWorld.selectedActor);
		assertEquals(prompt, GameWorld.promptBit);
		SelectionTest.press(AppRuntime.canvas.getKeyCode(Canvas.FIRE), 1);
		for (int i = 0; i < 40 && a.state != state; i++) GameWorld.tick();
		for (int i = 0; i < 60 && GameWorld.player.state != 0; i++) GameWorld.tick();
		return a.state;
	}

	@Test
	public void theBossInPhaseTwoStandsInTheFieldAndCanBeHit() {
		final Actor boss = GameWorld.findActorById(10);
		// setStateBoss(2) puts the boss straight into phase 2; after five frames its box, read as
		// left, top, right, bottom, must have left below right and end within the field's width
		// and height.
		boss.setStateBoss(2);
		for (int i = 0; i < 5; i++) GameWorld.tick();
		final int[] box = boss.getHitBox();
		assertTrue(box[0] < box[2] && box[2] <= GameWorld.fieldWidth && box[3] <= GameWorld.fieldHeight);
		final int health = boss.stats[2];
		hit(boss, 20);
		assertTrue(boss.stats[2] < health);
	}

	// The player's shot of command 7 from below the boss's box.
	private static void hit(Actor boss, int frames) {
		// The shot starts 40 below the box's bottom at its horizontal centre and aims at the box's
		// centre; a box 100, 20, 140, 80 gives start 120, 120 and aim 120, 50. With frames 0 the
		// shot is only added and the caller ticks.
		final int[] box = boss.getHitBox();
		final Actor shot = GameWorld.createActor(11);
		shot.startAction(14, (box[0] + box[2]) / 2, box[3] + 40, 30, (box[0] + box[2]) / 2, (box[1] + box[3]) / 2, 30, 16000);
		GameWorld.addActor(shot);
		for (int i = 0; i < frames; i++) GameWorld.tick();
	}

	// Phase 2's last hit ends the fight, with a second hit in its recoil too: the level's end script shows
	// its message; the beaten boss has no box left to hit and takes no refill of its timer (command 26).
	@Test
	public void theBossIsBeatenByItsLastHitsAndStaysBeaten() {
		final Actor boss = GameWorld.findActorById(10);
		boss.setStateBoss(2);
		for (int i = 0; i < 5; i++) GameWorld.tick();
		// data[3] is zeroed before the first hit; the first wait stops at state 15, where the
		// second hit lands, and the second waits up to 100 frames for state 18.
		boss.data[3] = 0;
		hit(boss, 0);
		for (int i = 0; i < 40 && boss.state != 15; i++) GameWorld.tick();
		hit(boss, 0);
		for (int i = 0; i < 100 && boss.state != 18; i++) GameWorld.tick();
		assertEquals(18, boss.state);
		assertEquals("Text 354", GameWorld.messageText.toString());
		assertNull(boss.getHitBox());
		// With the beaten boss selected, command 26 must leave its state at 18.
		GameWorld.selectedActor = boss;
		GameWorld.player.handleCommand(26);
		assertEquals(18, boss.state);
	}
}
