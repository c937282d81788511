import static org.junit.Assert.*;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import engine.scene.Camera;

/** Playing, as CMidlet starts the game: move, fight, talk, the mission, save and continue, death and the score upload. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	static GameCanvas game;

	@BeforeClass
	public static void newGame() {
		Phone.start("CMidlet");
		game = ((CMidlet) MIDletBridge.getCurrentMIDlet()).canvas;
		for (int i = 0; i < 100 && GameCanvas.gameState != GameCanvas.STATE_MENU; i++) Phone.frames(1);
		// menuScene is still null until the menu builds it, hence the null check first.
		for (int i = 0; i < 100 && (MainScene.menuScene == null || !MainScene.menuScene.moreGamesShown); i++) Phone.frames(1);
		Phone.press(-6); // sound on
		assertTrue(Phone.waitFor("联网"));
		Phone.press(-7); // no network
		Phone.frames(3);
		Phone.press(53); // title
		assertEquals(3, game.menu.state);
		choose(3); // new game
		Phone.press(-6); // overwrite: yes
		waitForPlay();
	}

	/** Moves the main menu's cursor to the entry that leads to the given menu state, and confirms it. */
	static void choose(int entry) {
		for (int i = 0; i < 12 && menuOrder()[game.menu.selection] != entry; i++) Phone.press(54);
		Phone.press(53);
	}

	static byte[] menuOrder() {
		try {
			java.lang.reflect.Field f = MainScene.class.getDeclaredField("menuOrder");
			f.setAccessible(true);
			return (byte[]) f.get(game.menu);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void waitForPlay() {
		// The test takes STATE_ALERT to mean the level is in play. Fails after 200 frames, about
		// 14 s.
		for (int i = 0; i < 200 && GameCanvas.gameState != GameCanvas.STATE_ALERT; i++) Phone.frames(1);
		assertEquals(GameCanvas.STATE_ALERT, GameCanvas.gameState);
		Phone.frames(5);
	}

	/**
	 * Keeps the key down for n frames before release, whereas Phone.press releases after one
	 * frame.
	 */
	static void hold(int key, int n) {
		Phone.display().keyPressed(key);
		Phone.frames(n);
		Phone.display().keyReleased(key);
		Phone.frames(3);
	}

	static int heroX() {
		// Object 0 of the level is the hero.
		return GameCanvas.level.getX(0);
	}

	static int hp() {
		return StatsStore.getStatValue(3, 0, 0);
	}

	/** The first live enemy of that type with the given HP, away from the NPC, and the hero beside it (on its left). */
	static int enemyBesideHero(int type, int hp) {
		for (int i = 0; i < game.panel.getCount(); i++) {
			if (game.panel.getType(i) == type && !game.panel.isRemoved(i) && StatsStore.getStatValue(1, i, 0) > 0) {
				int npc = game.board.getX(game.board.find((short) 1));
				if (Math.abs(game.panel.getX(i) - npc) < 150) {
					// Within 150 px of the NPC, key 53 would talk instead of attack, so the enemy
					// is moved 200 px past it.
					game.panel.setPosition(i, npc + 200, game.panel.getY(i)); // away from the NPC, where key 5 talks
				}
				// The hero stands 24 px to the enemy's left at the same y; kill() turns him right
				// first.
				GameCanvas.level.setPosition(0, game.panel.getX(i) - 24, game.panel.getY(i));
				// kill() sets HP 1 so one hit kills. f_ sets 90 so the enemy outlasts the hero.
				StatsStore.setStatValue(1, i, 0, hp);
				return i;
			}
		}
		fail("no enemy of type " + type);
		return -1;
	}

	/** Kills an enemy of that type with the attack key; returns whether its HP reached 0. */
	static boolean kill(int type) {
		hold(54, 1); // face right
		int e = enemyBesideHero(type, 1);
		// At most 10 attacks. The 10 frames after them let the kill and its drop resolve.
		for (int i = 0; i < 10 && StatsStore.getStatValue(1, e, 0) > 0; i++) Phone.press(53);
		Phone.frames(10);
		return StatsStore.getStatValue(1, e, 0) <= 0;
	}

	@Test
	public void a_newGameShowsTheHeroAndAKeyMovesHim() {
		String shown = Phone.frames(1);
		assertTrue(shown, shown.indexOf("Lv1") >= 0);
		assertFalse(GameCanvas.level.isRemoved(0));
		int x = heroX();
		assertTrue(x >= Camera.getX() && x < Camera.getX() + GameCanvas.screenWidth);
		hold(54, 5);
		assertTrue("hero at " + x + " -> " + heroX(), heroX() > x + 10);
		x = heroX();
		hold(52, 5);
		assertTrue(heroX() < x - 10);
	}

	/**
	 * Runs before a_: NAME_ASCENDING sorts '2' before '_', just as c2_ runs before c_.
	 */
	@Test
	public void a2_minimizeAndRestoreLeaveAGameThatTakesKeys() throws Exception {
		MIDletBridge.getMIDletAccess().pauseApp(); // as MicroEmulator's window does
		MIDletBridge.getMIDletAccess().startApp();
		Phone.frames(5);
		int x = heroX();
		hold(54, 5);
		assertTrue("hero at " + x + " -> " + heroX(), heroX() > x + 10);
	}

	@Test
	public void b_attackingKillsAnEnemyAndGivesExpAndGold() {
		Random random = GameCanvas.random;
		// Only nextInt() is fixed. It is restored in finally so later tests get the real generator
		// even if the kill fails.
		GameCanvas.random = new Random() {
			public int nextInt() {
				return 40; // the kill drops gold
			}
		};
		// Weighted sum: stat 8 of 1 with 950 experience gives 1950. A rise of that stat outweighs
		// experience falling back below 1000.
		int exp = game.geometry.experience + 1000 * StatsStore.getStatValue(3, 0, 8);
		int gold = game.gameScene.actions.getAmount();
		try {
			assertTrue(kill(20));
		} finally {
			GameCanvas.random = random;
		}
		assertTrue(game.geometry.experience + 1000 * StatsStore.getStatValue(3, 0, 8) > exp);
		assertTrue(game.gameScene.actions.getAmount() > gold);
		assertTrue(Phone.frames(1).indexOf("金" + game.gameScene.actions.getAmount()) >= 0);
	}

	@Test
	public void c2_keyZeroUsesTheGateOnlyBesideIt() {
		int gate = game.board.find((short) 1004);
		int x = game.board.getX(gate);
		// 30 px left of the gate counts as beside it, and key 48 puts the hero exactly at the
		// gate's x. 300 px away the key does nothing.
		GameCanvas.level.setPosition(0, x - 30, game.board.getY(gate));
		Phone.frames(3);
		Phone.press(48);
		Phone.frames(20);
		assertEquals(x, heroX()); // placed at the gate
		GameCanvas.level.setPosition(0, x + 300, game.board.getY(gate));
		Phone.frames(3);
		Phone.press(48);
		Phone.frames(20);
		assertEquals(x + 300, heroX());
	}

	@Test
	public void c_anNpcsDialogOpensAndClosesOnTheKeys() {
		int npc = game.board.find((short) 1);
		GameCanvas.level.setPosition(0, game.board.getX(npc) - 20, game.board.getY(npc));
		Phone.frames(3);
		assertTrue(Phone.frames(1).indexOf("5:对话") >= 0);
		Phone.press(53);
		assertTrue(Phone.waitFor("村长"));
		Phone.frames(8); // read it
		Phone.press(53);
		Phone.frames(3);
		assertTrue(Phone.frames(1).indexOf("村长") < 0);
		assertEquals(0, game.geometry.introState);
		hold(54, 3); // the hero walks again
	}

	@Test
	public void d_completingTheMissionRunsItsScript() {
		assertTrue(kill(20));
		// Counts on the kill made in b_.
		assertTrue(kill(20)); // the third foot demon
		assertTrue(Phone.waitFor("任务完成"));
		Phone.frames(8); // read it
		Phone.press(53);
		Phone.frames(3);
		assertTrue(Phone.frames(1).indexOf("任务完成") < 0);
		// The spot is x = 1224, y = 271.
		GameCanvas.level.setPosition(0, 76 * 16 + 8, 16 * 16 + 15); // the east gate
		assertTrue(Phone.waitFor("穿过山门"));
		Phone.frames(8); // read it
		Phone.press(53);
		Phone.frames(10);
		assertEquals(2, game.geometry.getMode()); // moved on to the shrine
		assertEquals(1, engine.core.app.Controller.getChapter());
	}

	@Test
	public void e_saveThenContinueRestoresTheHero() {
		hold(54, 4);
		// Marker values, HP 77 and gold 1234, that continue must bring back.
		StatsStore.setStatValue(3, 0, 0, 77);
		game.gameScene.actions.setAmount(1234);
		int x = heroX();
		Phone.press(-6); // in-game menu
		assertEquals(GameCanvas.STATE_PAUSE, GameCanvas.gameState);
		// Key sequence follows the entry order of the in-game menu and its save prompt.
		Phone.press(56);
		Phone.press(53); // save
		Phone.press(53);
		for (int i = 0; i < 3; i++) Phone.press(56);
		Phone.press(53); // main menu
		Phone.press(-6);
		for (int i = 0; i < 200 && GameCanvas.gameState != GameCanvas.STATE_MENU; i++) Phone.frames(1);
		Phone.frames(3);
		assertEquals(3, game.menu.state);
		choose(4); // continue
		waitForPlay();
		assertEquals(2, game.geometry.getMode());
		assertEquals(1, engine.core.app.Controller.getChapter());
		assertEquals(77, hp());
		assertEquals(1234, game.gameScene.actions.getAmount());
		// The position is restored only to within 8 px, not exactly.
		assertTrue(x + " -> " + heroX(), Math.abs(heroX() - x) < 8);
	}

	@Test
	public void f_dyingShowsTheRevivePromptAndNoLeadsToTheScoreUpload() {
		String revive = game.geometry.messages[GameRenderer.MSG_ASK_REVIVE];
		// Round 0 answers yes to the revive prompt. Round 1 dies again, and the no after the loop
		// leads to the upload prompt.
		for (int round = 0; round < 2; round++) {
			// HP 1 against an enemy with 90 HP, so the hero dies first.
			StatsStore.setStatValue(3, 0, 0, 1);
			hold(54, 1);
			enemyBesideHero(22, 90);
			assertTrue(Phone.waitFor(revive));
			assertTrue(hp() <= 0);
			if (round == 0) {
				Phone.press(-6); // yes: revived
				assertTrue(hp() > 0);
				assertTrue(Phone.frames(1).indexOf(revive) < 0);
			}
		}
		Phone.press(-7); // no
		assertTrue(Phone.waitFor("是否提交成绩"));
		assertEquals(10, ConnectPrompt.state);
		Phone.press(-7); // back: the game ends in the main menu
		for (int i = 0; i < 200 && GameCanvas.gameState != GameCanvas.STATE_MENU; i++) Phone.frames(1);
		assertEquals(GameCanvas.STATE_MENU, GameCanvas.gameState);
	}
}
