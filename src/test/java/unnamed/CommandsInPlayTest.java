package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class CommandsInPlayTest {
	@Before
	public void start() throws Exception {
		StartTest.reloadLevel();
		for (int i = 0; i < 3; i++) GameWorld.tick();
	}

	static void fire() {
		SelectionTest.press(AppRuntime.canvas.getKeyCode(Canvas.FIRE), 1);
	}

	// The boss's fight as ShotTest starts it, its first wave beaten; the player faces the boss, which
	// sets mode 1 and selects it, and fires the command its prompt offers.
	@Test
	public void fireOnASelectedBossRunsItsPromptInModeOne() {
		ScriptedPartsTest.walkInto(210, 235);
		ScriptedPartsTest.walkInto(400, 540);
		final Actor boss = GameWorld.findActorById(10);
		boss.setStateBoss(2);
		GameWorld.tick();
		for (Actor c; (c = SelectionTest.typeAt(31)) != null; ) GameWorld.removeActor(c);
		Actor.spawnedCount = 0;
		GameWorld.player.posY = 550;
		GameWorld.player.data[0] = 0;
		ScriptedPartsTest.tick(3);
		assertSame(boss, GameWorld.selectedActor);
		assertEquals(1, GameWorld.screenMode);
		assertEquals(1 << 7, GameWorld.promptBit);
		fire();
		ScriptedPartsTest.tick(30);
		assertTrue(boss.stats[2] < 40);
	}

	// The level's one charge of command 7 is taken at the start; in the patrol's trigger, its jumpers gone
	// in its phase 1, the player faces it and '#' and 5 hit it.
	@Test
	public void poundAndFiveHitThePatrolWithTheLevelsCharge() throws Exception {
		GameWorld.itemCounts[7] = 0;
		StartTest.reloadLevel();
		GameWorld.tick();
		assertEquals(1, GameWorld.itemCounts[7]);
		final Actor patrol = GameWorld.findActorById(20);
		GameWorld.player.setPosition(490, 280);
		LevelPartsTest.walkTo(490, 220);
		for (int i = 0; i < 300 && patrol.state != 1; i++) GameWorld.tick();
		for (Actor c; (c = SelectionTest.typeAt(32)) != null; ) GameWorld.removeActor(c);
		Actor.spawnedCount = 0;
		LevelPartsTest.face(Canvas.RIGHT);
		LevelPartsTest.use(patrol);
		assertEquals(40, patrol.stats[3]);
		assertEquals(0, GameWorld.itemCounts[7]);
	}

	// From the start '#' selects an item below, a step down keeps a selection, and 5 starts taking it.
	@Test
	public void aStepKeepsTheSelectionsPrompt() {
		SelectionTest.press(Canvas.KEY_POUND, 2);
		SelectionTest.press(AppRuntime.canvas.getKeyCode(Canvas.DOWN), 10);
		assertEquals(1 << 16, GameWorld.promptBit);
		fire();
		assertEquals(3, GameWorld.player.state);
	}

	// '#' selects an item, a step left enters the ride's trigger: the ride on the 38 takes the selection
	// with no prompt, and 5 leaves the ride, not the item's command on an emptied selection.
	@Test
	public void fiveOnARideTakenWithASelectionLeavesTheRide() {
		GameWorld.player.setPosition(222, 275, 3);
		SelectionTest.press(Canvas.KEY_POUND, 2);
		SelectionTest.press(AppRuntime.canvas.getKeyCode(Canvas.LEFT), 10);
		assertSame(GameWorld.findActorById(25), GameWorld.controlled);
		assertEquals(0, GameWorld.promptBit);
		ScriptedPartsTest.hold(Canvas.KEY_NUM5, 1);
		ScriptedPartsTest.tick(45);
		assertEquals(null, GameWorld.controlled);
		assertEquals(0, GameWorld.player.state);
	}

	// The menu's action, held on with fire, is cut by a soldier's shot: the menu closes with it.
	@Test
	public void aHitThatCutsTheMenusActionClosesTheMenu() {
		GameWorld.itemCounts[2] = 3;
		SelectionTest.press(Canvas.KEY_POUND, 2);
		GameWorld.player.handleCommand(11);
		final int fire = AppRuntime.canvas.getKeyCode(Canvas.FIRE);
		AppRuntime.canvas.keyPressed(fire);
		for (int i = 0; i < 40 && GameWorld.player.state != 6; i++) GameWorld.tick();
		assertTrue(GameWorld.menuOpen);
		final Actor soldier = GameWorld.findActorById(7);
		soldier.posX = GameWorld.player.posX + 60;
		soldier.posY = GameWorld.player.posY;
		ShotTest.shoot(1, soldier, GameWorld.player);
		AppRuntime.canvas.keyReleased(fire);
		assertTrue(GameWorld.player.data[2] < 125);
		assertFalse(GameWorld.menuOpen);
	}

	// Fire held on soldier 7, which sets mode 1, opens the menu, whose action the wind-up (state 4)
	// prepares; the soldier's shot cuts the wind-up: the menu closes, the action ends, its tone stops.
	@Test
	public void aHitThatCutsTheWindUpInModeOneClosesTheMenu() {
		SelectionTest.faceActor(7);
		ScriptedPartsTest.tick(3);
		final Actor p = GameWorld.player;
		final int fire = AppRuntime.canvas.getKeyCode(Canvas.FIRE);
		AppRuntime.canvas.keyPressed(fire);
		for (int i = 0; i < 60 && p.state != 4; i++) GameWorld.tick();
		assertEquals(1, GameWorld.screenMode);
		assertTrue(GameWorld.menuOpen);
		assertEquals(11, GameWorld.action);
		for (int i = 0; i < 300 && p.state == 4; i++) GameWorld.tick();
		AppRuntime.canvas.keyReleased(fire);
		assertEquals(8, p.state);
		for (int i = 0; i < 60 && p.state != 0; i++) GameWorld.tick();
		assertFalse(GameWorld.menuOpen);
		assertEquals(-1, GameWorld.action);
		assertEquals(-1, GameWorld.channelSound[0]);
	}

	// A pointer pressed on the wall above and dragged onto the player, then one held below the player,
	// which steps onto it: the frames run on.
	@Test
	public void aPointerDraggedOrWalkedOntoThePlayerStopsNothing() {
		final int x = GameWorld.player.posX - GameWorld.cameraX;
		final int y = GameWorld.player.posY - GameWorld.cameraY;
		AppRuntime.canvas.pointerPressed(x - 40, y - 80);
		AppRuntime.canvas.pointerDragged(x, y);
		ScriptedPartsTest.tick(30);
		AppRuntime.canvas.pointerPressed(x, y + 6);
		SelectionTest.press(AppRuntime.canvas.getKeyCode(Canvas.DOWN), 30);
		AppRuntime.canvas.pointerReleased(0, 0);
	}

	// From beside the closed barrier, held Left stops the player at its side.
	@Test
	public void aClosedBarrierStopsThePlayerAtItsSide() {
		final int[] box = GameWorld.findActorById(37).getClickBox();
		GameWorld.player.setPosition(160, 215, 3);
		final int left = AppRuntime.canvas.getKeyCode(Canvas.LEFT);
		AppRuntime.canvas.keyPressed(left);
		ScriptedPartsTest.tick(30);
		AppRuntime.canvas.keyReleased(left);
		assertTrue(GameWorld.player.posX >= box[2]);
	}

	// A soldier's shot takes the player's last point of health.
	static void killPlayer() {
		final Actor p = GameWorld.player;
		ScriptedPartsTest.tick(45);
		p.data[2] = 1;
		final Actor soldier = GameWorld.findActorById(7);
		soldier.posX = p.posX;
		soldier.posY = p.posY - 60;
		ShotTest.shoot(1, soldier, p);
	}

	// A soldier's shot kills the player: '*' and '0' fire nothing after.
	@Test
	public void starAndZeroDoNothingOnceThePlayerIsDead() {
		final Actor p = GameWorld.player;
		killPlayer();
		assertEquals(0, p.data[2]);
		ScriptedPartsTest.hold('*', 1);
		ScriptedPartsTest.hold(Canvas.KEY_NUM0, 1);
		assertEquals(42, p.animData[8]);
		assertFalse(p.isCharging());
	}
}
