// Per-entity state (action code, facing) and stats of every layer, addressed by (group, unit index).
import engine.scene.GameObject;

public class StatsStore {
	/* group: 0 board, 1 panel (enemies), 2 stage, 3 hero, 4 effects.
	 * state slots: 0 action code (also the animation played), 1 facing (2 left, 3 right).
	 * hero stats: 0 HP, 1 max HP, 2 MP, 3 max MP, 4 attack, 5 defence, 6 exp, 7 exp to next level, 8 level, 9 critical %.
	 * enemy stats: 0 HP, 1 max HP, 2 attack, 3 exp value. */
	static final int N = GameRenderer.MAX_ENTITIES;
	/**
	 * Slot 1 of every unit starts at 3, so a unit that has never been turned faces right.
	 */
	static byte[][][] state = new byte[5][N][2];
	static int[][][] stat = new int[5][N][10];
	static int[][][] initial = new int[5][N][10];

	// The hero at level 1: the values BattleHandler.levelUp gives for level 1 with no bonuses.
	static final int[] HERO = {112, 112, 118, 118, 17, 13, 0, 109, 1, 5};

	static {
		for (int g = 0; g < 5; g++) {
			for (int i = 0; i < N; i++) {
				state[g][i][1] = 3;
			}
		}
		// Only hero unit 0 gets stats at class load. Every other unit reads 0 until initUnit is
		// called for it.
		initUnit(3, 0, HERO);
	}

	// Sets both the live and the initial stats of a unit.
	public static void initUnit(int g, int i, int[] v) {
		// A negative index means no unit. Writes are dropped here and in the other setters, and
		// the getters return 0.
		if (i < 0) {
			return;
		}
		// Copies v.length slots, so a shorter array leaves the rest unchanged and more than 10
		// values throw.
		for (int k = 0; k < v.length; k++) {
			stat[g][i][k] = v[k];
			initial[g][i][k] = v[k];
		}
	}

	public static int getAction(int g, int i, int slot) {
		return i < 0 ? 0 : state[g][i][slot];
	}

	// Sets the action code; a new code starts its animation from the first frame.
	public static void setState(GameObject o, int g, int i, byte s) {
		if (i < 0) {
			return;
		}
		// Restarts the animation when the code changes or the object plays another one. Setting
		// the same code again keeps the running frame.
		if (state[g][i][0] != s || o.getAnim(i) != s) {
			o.setAnim(i, s);
		}
		state[g][i][0] = s;
	}

	public static void setStateWith(GameObject o, int g, int i, byte s, byte dir) {
		// Facing goes first, then the action, with the same negative-index rule.
		setDirection(o, g, i, dir);
		setState(o, g, i, s);
	}

	public static void setDirection(GameObject o, int g, int i, byte dir) {
		if (i < 0) {
			return;
		}
		state[g][i][1] = dir;
		o.setFacing(i, dir);
	}

	// Script command 6: the walking pose of unit 0 of the group.
	public static void applyPose(GameObject o, int g, byte s, byte dir) {
		setStateWith(o, g, 0, s, dir);
	}

	public static int getStatValue(int g, int i, int k) {
		return i < 0 ? 0 : stat[g][i][k];
	}

	public static void setStatValue(int g, int i, int k, int v) {
		if (i >= 0) {
			stat[g][i][k] = v;
		}
	}

	public static int getInitialStat(int g, int i, int k) {
		// Unlike the other getters, i must be non-negative here.
		return initial[g][i][k];
	}

	// Box overlap of unit ai of a and unit bi of b: true tests the body box, false the attack box.
	public static boolean isColliding(GameObject a, int ai, boolean aBody, GameObject b, int bi, boolean bBody) {
		return GameObject.collide(a, ai, aBody, b, bi, bBody);
	}

	/**
	 * Reads the state slots, not the stat array.
	 */
	public static int getStat(int g, int i, int slot) {
		return getAction(g, i, slot);
	}

	public static void queueAction(GameObject o, int g, int i, byte s) {
		setState(o, g, i, s);
	}

	public static void queueAction(GameObject o, int g, int i, byte s, byte dir) {
		setStateWith(o, g, i, s, dir);
	}
}
