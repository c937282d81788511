/*
 * Starts CMidlet, waits for the main menu, starts a new game as the menu would, then stops the
 * game's loop thread so the tests can call engine code directly without frames painted
 * concurrently. Each test then drives one engine part on that game: the GameObject pools, Camera,
 * the Controller mission tables, the ScriptInterpreter and the TextBox. newGame and the shared
 * static game are also used by BattleTest.
 */
import static org.junit.Assert.*;

import java.awt.Graphics2D;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import engine.core.app.Controller;
import engine.scene.Camera;
import engine.scene.GameObject;
import engine.ui.text.TextBox;

/** The engine's rules, on the engine the game creates: a new game is started, then its pools, camera, mission
 * table, script reader and text box are driven directly, with the game's own loop stopped. */
public class EngineTest {
	static GameCanvas game;

	@BeforeClass
	public static void newGame() {
		Phone.start("CMidlet");
		// The canvas may not exist yet, so it is read again on every poll until it does and the
		// state is the menu; 300 polls of 50 ms give about 15 s.
		for (int i = 0; i < 300 && (game == null || GameCanvas.gameState != GameCanvas.STATE_MENU); i++) {
			game = ((CMidlet) MIDletBridge.getCurrentMIDlet()).canvas;
			Phone.sleep(50);
		}
		GameCanvas.beginTransition(GameCanvas.STATE_ALERT); // what the menu's new game does
		for (int i = 0; i < 300 && GameCanvas.gameState != GameCanvas.STATE_ALERT; i++) {
			Phone.sleep(50);
		}
		assertEquals("the game has started", GameCanvas.STATE_ALERT, GameCanvas.gameState);
		game.stopThread(); // the loop paints frames by itself, which would race the tests' direct calls
		Phone.sleep(200);
	}

	// An entity facing right, of a sprite type the game registered (20 = the e20 enemy), playing animation anim.
	static int spawn(GameObject pool, int x, int type, int anim, int code) {
		// Returns the slot the entity took, or -1 when the pool is full, as the pool test asserts.
		return pool.spawn(x, 100, (short) type, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) anim, (short) code);
	}

	@Test
	public void poolSpawnsIntoFreeSlotsFindsByCodeAndFreesRemovedOnes() {
		GameObject pool = game.stage;
		pool.clear();
		// Slots fill in order from 0, and slot i gets code 100 + i, so code 104 is found in slot
		// 4.
		for (int i = 0; i < pool.getCount(); i++) {
			assertEquals(i, spawn(pool, 10 * i, 20, 0, 100 + i));
		}
		assertEquals("a full pool spawns nothing", -1, spawn(pool, 0, 20, 0, 99));
		assertEquals(4, pool.find((short) 104));
		assertEquals(-1, pool.find((short) 99));
		pool.setRemoved(4, true);
		assertEquals("a removed entity is not found", -1, pool.find((short) 104));
		// setRemoved only marks the slot; updateAll frees it, so a spawn before that frame still
		// finds the pool full.
		assertEquals("its slot is held until the frame ends", -1, spawn(pool, 0, 20, 0, 99));
		pool.updateAll();
		assertEquals("then freed", 4, spawn(pool, 0, 20, 0, 99));
		assertEquals(4, pool.find((short) 99));
		pool.clear();
	}

	@Test
	public void oneFrameUpdatesEachLiveEntityAndReportsTheEndOfItsAnimation() {
		final int[] updates = new int[3];
		final int[] ends = new int[3];
		// Counts update and onActionEnd calls per slot while step keeps the entity moving and
		// animating.
		GameObject pool = new GameObject(true) {
			public void update(int i) {
				updates[i]++;
				step(i);
			}

			public void onActionEnd(int i) {
				ends[i]++;
			}
		};
		pool.setLayer(3, (byte) 2);
		spawn(pool, 100, 20, 1, 1); // e20 animation 1: frame 1 for 3 ticks, then frame 0 for 3
		spawn(pool, 200, 20, 1, 2);
		// Slot 1 is removed before any update, so it must never be called back.
		pool.setRemoved(1, true);
		pool.setVelocity(0, (byte) 2, (byte) -1);
		for (int f = 1; f <= 6; f++) {
			assertEquals("frame shown before tick " + f, f <= 3 ? 1 : 0, pool.getFrame(0));
			pool.updateAll();
			assertEquals(f, updates[0]);
			assertEquals("animation ends after its 6 ticks", f == 6 ? 1 : 0, ends[0]);
		}
		// Six updates at velocity 2, -1 from 100, 100 give x = 100 + 6 × 2 = 112 and y = 100 - 6 =
		// 94.
		assertEquals("moved by its velocity each update", 112, pool.getX(0));
		assertEquals(94, pool.getY(0));
		assertEquals("a removed entity gets no callbacks", 0, updates[1] + ends[1]);
		pool.setFlag(0); // script command 8: the pool stops acting, its animations go on
		pool.updateAll();
		// No update call is counted, yet the looped animation ticks on: its seventh tick falls in
		// frame 1's first 3 ticks.
		assertEquals(6, updates[0]);
		assertEquals(1, pool.getFrame(0));
	}

	@Test
	public void attackBoxHitsOnlyOnItsFrameAndOnTheSideFaced() {
		GameObject pool = game.stage; // animates though inactive
		pool.clear();
		int a = spawn(pool, 100, 20, 2, 1); // animation 2: frame 2 (4 ticks), then frame 3 with attack box 0,-26,32,22
		int b = spawn(pool, 125, 20, 0, 2); // body box -10,-30,20,30 on every frame
		pool.setX(b, 120);
		// With body box x from -10 to 10, a at 100 spans 90 to 110 and b at 120 spans 110 to 130:
		// boxes that only share an edge do not collide.
		assertFalse("bodies touching on the right", GameObject.collide(pool, a, true, pool, b, true));
		pool.setX(b, 80);
		assertFalse("bodies touching on the left", GameObject.collide(pool, a, true, pool, b, true));
		pool.setX(b, 119);
		assertTrue("bodies 1 px into each other", GameObject.collide(pool, a, true, pool, b, true));
		pool.setX(b, 125);
		// The boolean picks the body box when true and the attack box when false.
		assertFalse("frame 2 has no attack box", GameObject.collide(pool, a, false, pool, b, true));
		for (int i = 0; i < 4; i++) {
			pool.updateAll();
		}
		// After 4 ticks a shows frame 3: its attack box spans x 100 to 132 and y 74 to 96,
		// overlapping b's body at 115 to 135 and 70 to 100.
		assertTrue("frame 3's attack box reaches b", GameObject.collide(pool, a, false, pool, b, true));
		// StatsStore.isColliding, given b first, reports the same hit.
		assertTrue(StatsStore.isColliding(pool, b, true, pool, a, false));
		pool.setFacing(a, (byte) 2);
		// Mirrored, the box spans x 68 to 100, short of b at 115; with b at 75 its body spans 65
		// to 85 and is hit.
		assertFalse("facing left, the box is mirrored away from b", GameObject.collide(pool, a, false, pool, b, true));
		pool.setX(b, 75);
		assertTrue("and reaches b on the left", GameObject.collide(pool, a, false, pool, b, true));
		pool.clear();
	}

	@Test
	public void cameraIsClampedToTheWorldAndFindsTheTileAtAPixel() {
		// the new game is on map 1: 80 x 20 tiles of 16 px (platforms on row 13 from column 18, ground from row 17),
		// seen through the 240 x 320 screen
		assertEquals(1280, Camera.getWorldWidth());
		assertEquals(320, Camera.getWorldHeight());
		Camera.setPosition(-40, 30);
		assertEquals(0, Camera.getX());
		// The world is as high as the 320 px screen, so y clamps to 0 as x does from -40.
		assertEquals(0, Camera.getY());
		Camera.setX(2000);
		Camera.apply();
		// x clamps to 1280 - 240 = 1040.
		assertEquals(1040, Camera.getX());
		Camera.setX(-16);
		Camera.apply();
		Camera.apply();
		// setX(-16) is a step: 1040 - 16 = 1024, and the second apply adds nothing.
		assertEquals("a scroll step is applied once", 1024, Camera.getX());

		// Column 18 starts at x 288 and row 13 at y 208, so 293, 211 lies on the platform and one
		// pixel left or above lies in air.
		assertEquals(3, Camera.getTile(18 * 16 + 5, 13 * 16 + 3));
		assertEquals(0, Camera.getTile(18 * 16 - 1, 13 * 16 + 3));
		assertEquals(0, Camera.getTile(18 * 16 + 5, 13 * 16 - 1));
		assertEquals(1, Camera.getTile(100, 17 * 16));
		assertEquals("left of the world is wall", 1, Camera.getTile(-1, 100));
		assertEquals("above it is air", 0, Camera.getTile(100, -20));
		// 223 / 16 = 13 and 303 / 16 = 18: a pixel maps to the tile containing it.
		assertEquals(13, Camera.tileRow(13 * 16 + 15));
		assertEquals(18, Camera.getCameraCol(18 * 16 + 15));
	}

	@Test
	public void missionTaskCompletesOnItsKillsThenOnReachingItsTile() {
		// chapter 0 of /mission.dat: kill 3 of code 20 (starts script 1), then reach tile 76,16 of map 1 (script 2)
		Controller.loadFile("/mission.dat", 0);
		assertEquals(2, Controller.getCount());
		assertEquals("the first task is current", 2, Controller.getSlotState(0));
		Controller.countKill(20);
		// A kill of code 22 does not count toward the code 20 task.
		Controller.countKill(22);
		Controller.countKill(20);
		// State 2 marks the current task and 3 a finished one, as these assertions use them.
		assertEquals("two kills of three", 2, Controller.getCodeState(Controller.getCode(0)));
		Controller.countKill(20);
		assertEquals(3, Controller.getCodeState(Controller.getCode(0)));
		assertEquals(1, Controller.getScript(0));
		// Clearing slot 0 drops the finished task, and the tile task takes its place as slot 0.
		Controller.clearSlot(0);

		assertEquals(1, Controller.getCount());
		assertEquals(3, Controller.getSlotType(0));
		assertEquals("the next task is current", 2, Controller.getSlotState(0));
		Controller.reachTile(1, 0, 76, 15);
		// A wrong row on map 1 and the right tile on map 2 both leave the task unfinished.
		Controller.reachTile(2, 0, 76, 16);
		assertEquals("not that tile", 2, Controller.getTaskState(Controller.getTaskId(0)));
		Controller.reachTile(1, 0, 76, 16);
		assertEquals(3, Controller.getTaskState(Controller.getTaskId(0)));
		assertEquals(2, Controller.getScript(0));
	}

	@Test
	public void scriptRunsItsCommandsInOrderWaitingOnAnUnfinishedOne() {
		ScriptInterpreter si = game.controller;
		GameRenderer r = game.geometry;
		r.dialogOn = 0;
		r.colorR = 0;
		GameRenderer.loopCount = 0;
		// The lines are command 10, a line starting with #, command 2 with argument 2, and command
		// 13 with 5, 6, 7; the renderer fields and loopCount are zeroed first so results start
		// from known values.
		si.processString("10\n# wait: done when its count passes 2\n2 2\n13 5 6 7\n");
		si.script.update();
		assertEquals(1, r.dialogOn);
		assertEquals("one command per frame", 0, r.colorR);
		// Traced: update 1 ran command 10, updates 2 to 4 are spent on the wait, and update 5
		// below runs command 13 and ends the script.
		for (int i = 0; i < 3; i++) {
			si.script.update();
			assertEquals("the wait has not finished", 0, r.colorR);
		}
		assertTrue(si.script.isRunning());
		si.script.update();
		assertEquals(5, r.colorR);
		assertEquals(7, r.colorB);
		assertFalse(si.script.isRunning());
	}

	// The strings a text box draws, each as colour:text/.
	static String drawn(TextBox box) {
		// Paints into an offscreen 240 × 320 image through a graphics object that records each
		// string with the colour current at that call instead of drawing it.
		final StringBuffer s = new StringBuffer();
		J2SEMutableImage image = new J2SEMutableImage(240, 320);
		box.paint(new J2SEDisplayGraphics((Graphics2D) image.getImage().getGraphics(), image) {
			public void drawString(String t, int x, int y, int anchor) {
				// Empty strings are skipped, so a cleared box records nothing.
				if (t.length() > 0) {
					s.append(Integer.toHexString(getColor())).append(':').append(t).append('/');
				}
			}
		}, 0, 0);
		return s.toString();
	}

	@Test
	public void textWrapsToItsWidthAndShowsAPageAtATime() {
		TextBox box = GameCanvas.textBox;
		// The width fits four characters, so the five characters before the line break wrap after
		// the fourth, and the height fits two lines, giving two pages; #c1 draws in ffff00 and #c0
		// in the 0xFFFFFF passed last.
		box.setText("#c1任务完成！#c0#r赤眼小鬼已被消灭", GameCanvas.font.stringWidth("赤眼小鬼"), 2 * box.getLineHeight(), false, 0, 0xFFFFFF);
		assertEquals(2, box.getPageCount());
		assertFalse("showing", box.isEmpty());
		assertEquals("ffff00:任务完成/ffff00:！/", drawn(box));
		box.nextPage();
		assertEquals("ffffff:赤眼小鬼/ffffff:已被消灭/", drawn(box));
		box.nextPage();
		// Pages count from 1, and nextPage on the last page leaves it there.
		assertEquals("the last page stays", 2, box.getCurrentPage());
		box.clear();
		assertTrue(box.isEmpty());
		assertEquals("", drawn(box));
	}
}
