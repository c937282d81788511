import static org.junit.Assert.*;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The battle rules on the game a new game builds: the hero (GameCanvas.level, BattleHandler) and the
 * enemies of map 1 (game.panel, EnemyAi) run their own code frame by frame, the frames driven by the test. */
public class BattleTest {
	static GameCanvas game;
	static GameRenderer r;
	static Random dice;
	int e; // an e20 of map 1 (level 1), with HP 60, attack 16, exp value 40

	@BeforeClass
	public static void newGame() {
		EngineTest.newGame(); // a new game, with its loop stopped: here the test paints the frames
		game = EngineTest.game;
		r = game.geometry;
		dice = GameCanvas.random;
	}

	// Pins the game's dice: every roll is v, so GameRenderer.randomBetween(a, b) = a + v % (b - a).
	static void roll(final int v) {
		// Only nextInt() is pinned. The other Random methods still draw real numbers.
		GameCanvas.random = new Random() {
			public int nextInt() {
				return v;
			}
		};
	}

	@Before
	public void heroByAnEnemy() {
		e = game.panel.find((short) 20);
		// find gives -1 when no e20 is on the map.
		assertTrue(e >= 0);
		StatsStore.initUnit(1, e, new int[] {60, 60, 16, 40});
		GameCanvas.level.resetState(); // the hero of a new game: level 1
		// the hero stands 20 px left of it, facing it; the enemy faces him
		GameCanvas.level.setPosition(0, game.panel.getX(e) - 20, game.panel.getY(e));
		StatsStore.setStateWith(GameCanvas.level, 3, 0, (byte) 0, (byte) 3);
		StatsStore.setStateWith(game.panel, 1, e, (byte) 0, (byte) 2);
		// Cleared, so enemyAttacks can see the enemy's hit set it to 1.
		r.actedFlag = 0;
		roll(45); // no critical (45 > 5 %), damage spread 45 % 7 = 3, a gold drop for an e20 (30 <= 45 < 60)
	}

	@After
	public void realDice() {
		GameCanvas.random = dice;
	}

	// One frame as GameScreen runs it: the hero acts and animates, then the enemies.
	static void frame() {
		GameCanvas.level.updateAll();
		game.panel.updateAll();
	}

	@Test
	public void heroAttackBoxHittingAnEnemyLowersItsHpAndAKillGivesExpAndGold() {
		// Stat 4 is the hero's attack. The pinned dice add a spread of 3.
		int atk = StatsStore.getStatValue(3, 0, 4);
		StatsStore.setState(GameCanvas.level, 3, 0, (byte) 2); // attack: frame 5, then frame 6 with its attack box
		frame();
		assertEquals("HP less attack + spread", 60 - (atk + 3), StatsStore.getStatValue(1, e, 0));
		assertEquals("the enemy is hurt", 11, StatsStore.getAction(1, e, 0));
		assertEquals("the combo goes on as a landed hit", 31, StatsStore.getAction(3, 0, 0));
		assertEquals("its damage number", atk + 3, r.queue[r.queueHead][4]);

		int exp = r.experience;
		int gold = game.gameScene.actions.getAmount();
		// 5 HP is below one hit of atk + 3, so the next attack kills it.
		StatsStore.setStatValue(1, e, 0, 5);
		StatsStore.setState(GameCanvas.level, 3, 0, (byte) 2);
		frame();
		// An enemy of level 1 and a hero of level 1 give 40 * 1 / 1 = 40.
		assertEquals("exp value * enemy level / hero level", exp + 40 * 1 / 1, r.experience);
		// At level 1: 5 * 1 + 30 = 35.
		assertEquals("(5 * level + 30) gold", gold + 35, game.gameScene.actions.getAmount());
		assertTrue("it is gone", game.panel.find((short) 20) != e);
	}

	// Frames until the enemy's attack (frame 3 of its animation 2 holds the box) has hit the hero.
	void enemyAttacks() {
		StatsStore.setState(game.panel, 1, e, (byte) 2);
		// Up to 10 frames. The box appears on frame 3 of animation 2.
		for (int i = 0; i < 10 && r.actedFlag == 0; i++) {
			frame();
		}
		assertEquals("its hit has landed", 1, r.actedFlag);
	}

	@Test
	public void enemyHitLowersHeroHpAndHpAtZeroPutsHimIntoTheDyingState() {
		int hp = StatsStore.getStatValue(3, 0, 0);
		enemyAttacks();
		assertEquals("HP less (attack - defence) + spread", hp - (16 - StatsStore.getStatValue(3, 0, 5) + 3), StatsStore.getStatValue(3, 0, 0));
		assertEquals("alive, he stands on", 0, StatsStore.getAction(3, 0, 0));

		// 4 HP is below the next hit, and HP stops at 0 instead of going negative.
		StatsStore.setStatValue(3, 0, 0, 4);
		r.actedFlag = 0;
		enemyAttacks();
		assertEquals(0, StatsStore.getStatValue(3, 0, 0));
		assertEquals("dying", 24, StatsStore.getAction(3, 0, 0));
		// Up to 60 frames for the fall and the dead pose before the prompt.
		for (int i = 0; i < 60 && r.pendingAction == 0; i++) {
			Phone.frames(1); // the game's loop: he falls (25), lies dead (26), then the revive prompt is asked
		}
		assertEquals(26, StatsStore.getAction(3, 0, 0));
		assertEquals(1, r.pendingAction);
		Phone.frames(1);
		Phone.press(-6); // revive, so the game goes on
		assertEquals(0, r.pendingAction);
	}

	@Test
	public void enoughExpRaisesTheLevelAndTheStats() {
		assertEquals(1, StatsStore.getStatValue(3, 0, 8));
		// One point short of the threshold must not level up.
		r.experience = r.expNext - 1;
		GameCanvas.level.levelUp(); // GameScreen calls it each frame, the kills right after adding exp
		assertEquals("one short: level 1", 1, StatsStore.getStatValue(3, 0, 8));
		r.experience = r.expNext + 7;
		GameCanvas.level.levelUp();
		assertEquals(2, StatsStore.getStatValue(3, 0, 8));
		assertEquals("the rest is kept", 7, r.experience);
		// 9 * 2 * 2 + 100 * 2 = 36 + 200 = 236.
		assertEquals("next: 9 * 2 * 2 + 100 * 2", 236, r.expNext);
		int[] level2 = {118, 118, 126, 126, 22 + r.stats[1], 15};
		for (int k = 0; k < 6; k++) {
			assertEquals("stat " + k, level2[k], StatsStore.getStatValue(3, 0, k));
		}
	}

	@Test
	public void reachingLevelTenShowsItsMilestoneMessage() {
		// Level 9, so a single levelUp reaches 10.
		StatsStore.setStatValue(3, 0, 8, 9);
		GameCanvas.textBox.clear();
		r.experience = r.expNext;
		GameCanvas.level.levelUp();
		assertEquals(10, StatsStore.getStatValue(3, 0, 8));
		assertFalse(GameCanvas.textBox.isEmpty());
		GameCanvas.textBox.clear();
	}

	@Test
	public void aBossAtZeroHpIsCountedOnceWhenTheBombGoesOffAgain() {
		int boss = game.panel.spawn(engine.scene.Camera.getX() + 120, engine.scene.Camera.getY() + 160, (short) 116, (byte) 0, (byte) 0, false, "", (byte) 1, (byte) 0, (byte) 0, (short) 116);
		r.hp = 1;
		r.turnTick = r.timers[3] / 2; // the bomb hits every enemy on screen
		int kills = game.panel.kills;
		int exp = r.experience;
		game.panel.update(boss); // 1 HP off: the boss falls
		assertEquals(kills + 1, game.panel.kills);
		int reward = r.experience - exp;
		// Further updates at 0 HP, with and without timers[5], must not count the kill or give the
		// reward again.
		game.panel.update(boss);
		r.timers[5] = 1; // and with the timer bonus
		game.panel.update(boss);
		r.turnTick = -1;
		r.timers[5] = 0;
		game.panel.setDead(boss, true);
		assertEquals("one kill", kills + 1, game.panel.kills);
		assertEquals("one reward", exp + reward, r.experience);
	}

	@Test
	public void aStateChangeStartsItsAnimation() {
		BattleHandler hero = GameCanvas.level;
		StatsStore.setState(hero, 3, 0, (byte) 2); // hero.dat animation 2: frames 5, 6, 6, 5
		assertEquals(2, hero.getAnim(0));
		assertEquals(5, hero.getFrame(0));
		hero.updateAll();
		StatsStore.setState(hero, 3, 0, (byte) 2);
		// Setting the state it already has does not restart the animation, so the frame stays at
		// 6.
		assertEquals("the same state goes on playing", 6, hero.getFrame(0));
		StatsStore.setStateWith(hero, 3, 0, (byte) 3, (byte) 2); // jump, facing left: animation 3 is frame 3 for 6 ticks
		assertEquals(3, hero.getAnim(0));
		assertEquals(3, hero.getFrame(0));
		assertEquals(2, hero.getFacing(0));
		for (int i = 0; i < 6; i++) {
			hero.updateAll();
		}
		assertEquals("at its end the jump turns into the fall", 5, StatsStore.getAction(3, 0, 0));
		assertEquals(5, hero.getAnim(0));
		assertEquals(4, hero.getFrame(0));
	}
}
