// GameScreen: the in-game screen; drives each play frame, dialogs, the in-game menu, save/continue, death and score upload.
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import engine.core.res.data.ResourceScript;
import engine.scene.Camera;
import engine.scene.Effects;
import engine.scene.ResourceLoader;

public class GameScreen
{
	public static final int[] COLORS = {0xFFFFFF, 0xFFFF00, 0xFF0000, 0x00FF00};
	/**
	 * The overlay state set by the script: 0 is free play. Any other value blocks play keys in
	 * handleKey, counts idleTicks in update and draws drawOverlay.
	 */
	public static int state;
	public static int cameraX;
	public static int counter;
	/**
	 * Recomputed by each update: true while an overlay, a waiting dialog or a death state is
	 * active.
	 */
	public static boolean enabled;

	public boolean isRunning;
	public ResourceScript script;
	public String[] helpTexts;
	public Actions actions;

	private GameCanvas game;
	private int textX;
	private int textY;
	private int textW;
	private int textH;
	private int menuIndex;
	private int menuMode;
	private int deathMode;
	private boolean uploading;
	/**
	 * -1 means there is no position to restore. Otherwise startTransition puts the hero at savedX,
	 * savedY once and sets this back to -1.
	 */
	private int savedX = -1;
	private int savedY;
	/**
	 * The hero's action in the previous frame. applyMotion compares against it so a jump's upward
	 * push is given only on the first frame of the jump.
	 */
	private int lastHeroState = -1;
	/**
	 * Frames that actedFlag has stayed set. The flag is cleared when this passes 12, so after 13
	 * frames.
	 */
	private int hurtTimer;

	/**
	 * Save record layout in bytes: 1 marker, 10 hero stats of 4 bytes, experience, expNext, money
	 * and gold of 4 bytes each, map mode, chapter, x and y of 2 bytes each, 100 item counts and 9
	 * equipment bytes, for 174 in total.
	 */
	private static final int SAVE_LEN = 1 + 10 * 4 + 4 * 4 + 2 * 4 + 100 + 9;
	private static final String HELP = "【操作】#r方向键或4、6键左右移动，连按两次同一方向冲刺。#r"
			+ "2键或上键跳跃，空中再按一次二段跳；8键或下键从平台跳下。#r"
			+ "5键或确认键攻击，连续按下可打出连招；站在NPC身边按5键对话，站在门边按0键进门。#r"
			+ "【技能】#r1键冲刺斩、3键护体、7键狂暴、9键绝技，均消耗灵力值。#r"
			+ "#键翻滚闪避，0键使用特殊道具。#r"
			+ "【成长】#r击败妖怪获得经验、金币和物品，经验满后自动升级，生命和灵力随等级提高。#r"
			+ "【任务】#r完成任务目标（击败指定的妖怪或到达指定地点）后剧情推进，进入下一关。#r"
			+ "【菜单】#r游戏中按左右软键打开菜单，可以继续游戏、保存游戏、开关音乐、查看帮助或返回主菜单。#r"
			+ "主菜单选择继续游戏可读取存档。生命耗尽时可选择原地复活，或结束游戏并提交积分。";
	private static final String[] HINTS = {
		"\u6309#c15\u952e#c0\u653b\u51fb\u9762\u524d\u7684\u5996\u602a\u3002",
		"\u6309#c12\u952e#c0\u8df3\u8dc3\uff0c\u53ef\u4ee5\u8df3\u4e0a\u9ad8\u53f0\u3002",
		"\u8d70\u5230NPC\u8eab\u8fb9\u6309#c15\u952e#c0\u5bf9\u8bdd\u3002",
		"\u7075\u529b\u8db3\u591f\u65f6\u6309#c11 3 7 9\u952e#c0\u91ca\u653e\u6280\u80fd\u3002",
		"\u51fb\u8d25\u5996\u602a\u4f1a\u6389\u843d\u91d1\u5e01\u548c\u7269\u54c1\u3002",
		"\u6309\u8f6f\u952e\u6253\u5f00\u83dc\u5355\uff0c\u8bb0\u5f97\u4fdd\u5b58\u6e38\u620f\u3002"
	};

	public GameScreen(GameCanvas game)
	{
		this.game = game;
	}

	public void onEnter()
	{
		game.status = new Status();
		actions = new Actions(game);
		helpTexts = new String[40];
		// The 40 entries repeat the six hints in order; entry 7, for example, is HINTS[1].
		for (int i = 0; i < helpTexts.length; i++) {helpTexts[i] = HINTS[i % HINTS.length];}
	}

	public void onExit()
	{
		state = 0;
		isRunning = false;
	}

	public void release()
	{
		actions = null;
		helpTexts = null;
		script = null;
	}

	// sprite types of the level objects (slots 0-5 are the hero's, registered by gotoScene), then the hero
	public void initResources()
	{
		Effects.register((short)20, "e20", 6);
		Effects.register((short)22, "e22", 7);
		Effects.register((short)10, "npc", 8);
		Effects.register((short)1004, "gate", 9);
		game.level.gotoScene();
	}

	public void releaseResources()
	{
		script = null;
		isRunning = false;
		uploading = false;
		GameCanvas.textBox.clear();
	}

	public void onPause()
	{
		state = 0;
		script = null;
		deathMode = 0;
		uploading = false;
		GameCanvas.textBox.clear();
	}

	public void onIdle()
	{
		game.geometry.stance = 0;
		menuMode = 0;
		menuIndex = 0;
		// Opens the in-game menu the same way the soft keys do in handleKey, and also records the
		// pause state as the last game state.
		game.pushState();
		GameCanvas.lastGameState = GameCanvas.STATE_PAUSE;
	}

	// level start, save, load

	public void startGame()
	{
		// Cleared first so that a position left over from resetGame is not reused. loadGame may
		// set it again.
		savedX = -1;
		// A new game starts unless loadMode is 1 and a save loads; a missing save, or one whose
		// first byte is -1, falls back to newGame.
		if (game.geometry.loadMode != 1 || !loadGame()) {newGame();}
		cameraX = 3;
		counter = 0;
		state = 0;
		enabled = false;
		deathMode = 0;
		uploading = false;
		game.geometry.pendingAction = 0;
		// Dialog and lock flags are cleared before the map loads, so a script that was waiting in
		// the previous level cannot hold up the new one.
		clearScriptState();
		startTransition();
		isRunning = true;
	}

	private void newGame()
	{
		game.level.resetState();
		actions.reset();
		game.panel.kills = 0;
		engine.core.app.Controller.setChapter(0, (byte)1);
		engine.core.app.Controller.loadFile("/mission.dat", 0);
		game.geometry.setMode(1);
	}

	/**
	 * The write order here must match the read offsets in loadGame exactly. Both use record id 1
	 * and SAVE_LEN bytes.
	 */
	public void saveGame()
	{
		ArchiveStore.allocBuffer(SAVE_LEN);
		ArchiveStore.putByte((byte)1);
		// Hero stats 0 to 9. The HUD reads 0 and 1 as HP and max HP, 2 and 3 as MP and max MP, and
		// 8 as the level.
		for (int k = 0; k < 10; k++) {ArchiveStore.putInt(StatsStore.getStatValue(3, 0, k));}
		ArchiveStore.putInt(game.geometry.experience);
		ArchiveStore.putInt(game.geometry.expNext);
		ArchiveStore.putInt(actions.getAmount());
		ArchiveStore.putInt(actions.getGold());
		ArchiveStore.putShort((short)game.geometry.getMode());
		ArchiveStore.putShort((short)engine.core.app.Controller.getChapter());
		ArchiveStore.putShort((short)game.level.getX(0));
		ArchiveStore.putShort((short)game.level.getY(0));
		for (int i = 0; i < 100; i++) {ArchiveStore.putByte((byte)actions.items[i]);}
		for (int i = 0; i < 9; i++) {ArchiveStore.putByte((byte)game.geometry.equipment[i]);}
		ArchiveStore.writeRecord(ArchiveStore.getBuffer(), (byte)1);
		ArchiveStore.resetBuffer();
	}

	private boolean loadGame()
	{
		byte[] b = ArchiveStore.readRecord((byte)1, SAVE_LEN);
		// Offsets traced for the 174-byte record: stats at 1 to 40, experience at 41, expNext at
		// 45, money at 49, gold at 53, mode at 57, chapter at 59, x at 61, y at 63, items at 65 to
		// 164 and equipment at 165 to 173.
		if (b == null || b[0] == -1) {return false;}
		int p = 1;
		for (int k = 0; k < 10; k++, p += 4) {StatsStore.setStatValue(3, 0, k, readInt(b, p));}
		game.geometry.experience = readInt(b, p);
		game.geometry.expNext = readInt(b, p + 4);
		actions.reset();
		// amount is 0 after the reset, so any saved money triggers the gain popup here. Clearing
		// popupTimer at the end hides it again.
		actions.setAmount(readInt(b, p + 8));
		actions.setGold(readInt(b, p + 12));
		p += 16;
		game.geometry.setMode(ArchiveStore.toShort(b[p], b[p + 1]));
		int chapter = ArchiveStore.toShort(b[p + 2], b[p + 3]);
		engine.core.app.Controller.setChapter(chapter, (byte)1);
		engine.core.app.Controller.loadFile("/mission.dat", chapter);
		// Kept until startTransition, which startGame calls next, places the hero there over the
		// start position given by the map's object file.
		savedX = ArchiveStore.toShort(b[p + 4], b[p + 5]);
		savedY = ArchiveStore.toShort(b[p + 6], b[p + 7]);
		p += 8;
		// Bytes are sign-extended when read, but the saved counts of 0 to 99 come back unchanged.
		for (int i = 0; i < 100; i++) {actions.items[i] = b[p++];}
		for (int i = 0; i < 9; i++) {game.geometry.equipment[i] = b[p++];}
		actions.popupTimer = 0;
		return true;
	}

	private static int readInt(byte[] b, int p)
	{
		return ArchiveStore.toInt(b[p], b[p + 1], b[p + 2], b[p + 3]);
	}

	// loads the map of geometry's mode with its objects and places the hero
	public void startTransition()
	{
		// All four object groups are emptied before the new map's objects are spawned, so nothing
		// from the previous map stays.
		game.board.clear();
		game.panel.clear();
		game.stage.clear();
		game.grid.clear();
		Camera.loadMap("/map/" + game.geometry.getMode() + ".map");
		loadObjects("/map/" + game.geometry.getMode() + ".obj");
		if (savedX >= 0)
		{
			game.level.setPosition(0, savedX, savedY);
			savedX = -1;
		}
		// Stops any motion left from before the transition.
		GameCanvas.level.setVelocity(0, (byte)0, (byte)0);
		// The hero starts in action 0 facing 3, which is right in the object file format.
		StatsStore.setStateWith(GameCanvas.level, 3, 0, (byte)0, (byte)3);
		// Centers on the hero in 16-pixel tiles: a hero at x 200 and y 96 centers on tile 12, 6.
		game.followCamera.centerOn(game.level.getX(0) / 16, game.level.getY(0) / 16, 16);
	}

	/* /map/N.obj (text tokens): hero start X Y, then per object
	 * GROUP (0 board, 1 enemies) X Y TYPE CODE FACING (2 left, 3 right) LEVEL HP ATTACK EXP; code 1000 is the target marker */
	private void loadObjects(String path)
	{
		try
		{
			ResourceLoader in = ResourceLoader.open(path);
			game.level.setPosition(0, in.nextInt(), in.nextInt());
			while (in.hasMore())
			{
				int group = in.nextInt();
				// Any group value other than 0 goes to the enemy group.
				engine.scene.GameObject o = group == 0 ? game.board : game.panel;
				int x = in.nextInt();
				int y = in.nextInt();
				int type = in.nextInt();
				int code = in.nextInt();
				int facing = in.nextInt();
				int level = in.nextInt();
				int hp = in.nextInt();
				int i = o.spawn(x, y, (short)type, (byte)(facing == 3 ? 1 : 0), (byte)0, facing == 2, "", (byte)level, (byte)0, (byte)0, (short)code);
				// Java evaluates array initializers left to right, so the stats read as HP, HP
				// again as the maximum, ATTACK and then EXP, matching the file order.
				StatsStore.initUnit(group, i, new int[] {hp, hp, in.nextInt(), in.nextInt()});
				StatsStore.setStateWith(o, group, i, (byte)0, (byte)facing);
			}
		}
		catch (IOException e)
		{
			// A missing or unreadable file only logs the path. Objects already spawned stay, and
			// the hero keeps whatever position he had.
			System.out.println("no " + path);
		}
	}

	public void resetGame()
	{
		// Refills HP and MP to their maximums, then reloads the current map with the hero kept
		// where he stands, because savedX and savedY are taken from his position.
		StatsStore.setStatValue(3, 0, 0, StatsStore.getStatValue(3, 0, 1));
		StatsStore.setStatValue(3, 0, 2, StatsStore.getStatValue(3, 0, 3));
		savedX = game.level.getX(0);
		savedY = game.level.getY(0);
		startTransition();
	}

	public void refresh()
	{
		game.followCamera.centerOn(game.level.getX(0) / 16, game.level.getY(0) / 16, 16);
	}

	public void setLayoutSlot(byte kind, int index)
	{
		// Kind 3 and any value outside 0, 1, 2 and 4 match no group, and the camera target is left
		// as it was.
		engine.scene.GameObject o = kind == 0 ? game.board : kind == 1 ? game.panel : kind == 2 ? game.stage : kind == 4 ? game.grid : null;
		if (o == null) {return;}
		// The target is the object's screen position, its world position minus the camera offset.
		game.followCamera.targetX = o.getX(index) - Camera.getX();
		game.followCamera.targetY = o.getY(index) - Camera.getY();
		game.followCamera.targetW = 1;
		game.followCamera.targetH = 1;
		game.followCamera.clampX = game.followCamera.defaultClamp;
		game.followCamera.clampY = game.followCamera.defaultClamp;
	}

	public void showText(String s, int x, int y, int w, int h)
	{
		// The box rectangle is kept so that drawWorld can frame the text with a 4-pixel margin.
		GameCanvas.textBox.setText(s, w, h, false, 0, 0xFFFFFF);
		textX = x;
		textY = y;
		textW = w;
		textH = h;
	}

	public void printStatus()
	{
		// Death state 1 blocks play keys and keeps enabled true. State 2, set by update when
		// pendingAction is 1, shows the revive prompt.
		deathMode = 1;
	}

	// the play frame

	// a script command waits on the text that showText put up
	private boolean dialogWaiting()
	{
		GameRenderer r = game.geometry;
		// A value of 1 in any of these fields means a script step is waiting for the player to
		// close the text.
		return r.introState == 1 || r.bgState == 1 || r.hintStep == 1 || r.optState == 1 || r.noticeState == 1
				|| r.choiceStep == 1 || r.txState == 1 || r.fxState == 1 || r.endStep == 1 || r.sceneState == 1 || r.helpShown == 1;
	}

	private void advanceDialog()
	{
		GameRenderer r = game.geometry;
		// Each waiting field moves on to its next value, 2 or 3 depending on the field, so the
		// script can continue on its next update.
		if (r.introState == 1) {r.introState = 2;}
		if (r.bgState == 1) {r.bgState = 2;}
		if (r.hintStep == 1) {r.hintStep = 2;}
		if (r.optState == 1) {r.optState = 3;}
		if (r.noticeState == 1) {r.noticeState = 2;}
		if (r.choiceStep == 1) {r.choiceStep = 2;}
		if (r.txState == 1) {r.txState = 3;}
		if (r.fxState == 1) {r.fxState = 3;}
		if (r.endStep == 1) {r.endStep = 2;}
		if (r.sceneState == 1) {r.sceneState = 2;}
		r.helpShown = 0;
		GameCanvas.textBox.clear();
	}

	// a level starts with no script waiting on a dialog, no input lock and no pause
	private void clearScriptState()
	{
		GameRenderer r = game.geometry;
		r.introState = r.bgState = r.hintState = r.hintStep = r.optState = r.noticeState = 0;
		r.choiceState = r.choiceStep = r.txState = r.fxState = r.endActive = r.endStep = r.sceneState = 0;
		r.helpShown = r.lockInput = 0;
		r.setPaused(false);
		GameCanvas.textBox.clear();
	}

	private void update()
	{
		GameRenderer r = game.geometry;
		// Help is requested through helpShown; the text is set only when the box is empty, so the
		// reader's current page is not reset each frame.
		if (r.helpShown == 1 && GameCanvas.textBox.isEmpty())
		{
			showText(HELP, 12, 30, GameCanvas.screenWidth - 24, GameCanvas.screenHeight - 80);
		}
		if (r.pendingAction == 1) {deathMode = 2;}
		enabled = state != 0 || dialogWaiting() || deathMode != 0;
		// Counts the frames a dialog has been waiting. handleKey ignores closing keys until this
		// passes 8.
		game.geometry.optDelay = dialogWaiting() ? game.geometry.optDelay + 1 : 0;
		// The script still runs during the death prompt, but the return below freezes the world
		// and its objects.
		game.controller.script.update();
		if (deathMode == 2) {return;}
		// Reset to 120 at the start of each frame, before any object updates.
		r.bestDist = 120;
		if (r.targetFlag == 0) {r.itemCode = 0;} // nothing near in the last frame; else the hero's update still reads it
		r.targetFlag = 0;
		applyMotion();
		GameCanvas.level.updateAll();
		game.panel.updateAll();
		game.board.updateAll();
		game.stage.updateAll();
		game.grid.updateAll();
		GameCanvas.level.levelUp();
		if (actions.popupTimer > 0) {actions.popupTimer--;}
		// Counts the frames an overlay has been up. drawOverlay grows its bands from this count.
		if (state != 0) {game.geometry.idleTicks++;} else {game.geometry.idleTicks = 0;}
		// The clock that Actions.animStep divides to get its step.
		game.geometry.actionTicks++;
		// The camera bounds use a third of the screen in each direction.
		game.followCamera.updateCamera(cameraX, counter, GameCanvas.screenWidth / 3, GameCanvas.screenHeight / 3,
				GameCanvas.screenWidth / 3, GameCanvas.screenHeight / 3);
	}

	// velocities of the hero and the walking enemies by their action (walk, dash, knock-back, jump and fall under gravity)
	private void applyMotion()
	{
		int s = StatsStore.getAction(3, 0, 0);
		int dir = StatsStore.getAction(3, 0, 1) == 2 ? -1 : 1;
		// Horizontal speed by hero action: 1 walks 6, 16 dashes 12, and 9 knocks back 4 against
		// the facing. Other actions do not move him on the ground.
		int dx = s == 1 ? 6 * dir : s == 16 ? 12 * dir : s == 9 ? -4 * dir : 0;
		int dy = 0;
		if (s == 3 || s == 4 || s == 5 || s == 6 || s == 10 || s == 19 || s == 25 || s == 36 || s == 37)
		{
			// Airborne actions: 3 and 4 push up 16 and 12 on their first frame. After that dy
			// rises by 2 per frame up to 12, so a jump goes -16, -14 and so on until it falls at
			// 12.
			dy = (s == 3 || s == 4) && s != lastHeroState ? (s == 3 ? -16 : -12) : Math.min(GameCanvas.level.getDy(0) + 2, 12);
			// In the air, stance 1 or 2 steers the hero 5 pixels left or right instead of his
			// ground speed.
			dx = game.geometry.stance == 1 ? -5 : game.geometry.stance == 2 ? 5 : dx;
		}
		lastHeroState = s;
		GameCanvas.level.setVelocity(0, (byte)dx, (byte)dy);
		if (game.geometry.actedFlag != 0 && ++hurtTimer > 12)
		{
			game.geometry.actedFlag = 0;
			hurtTimer = 0;
		}
		for (int i = 0; i < game.panel.getCount(); i++)
		{
			if (game.panel.getType(i) == 20 || game.panel.getType(i) == 22)
			{
				int a = StatsStore.getAction(1, i, 0);
				int d = StatsStore.getAction(1, i, 1) == 2 ? -1 : 1;
				// a walker stops once the hero is within its reach ahead (EnemyAi attacks him from there)
				int gap = (GameCanvas.level.getX(0) - game.panel.getX(i)) * d;
				if (a == 1 && gap >= 0 && gap < game.panel.getW(i) && Math.abs(GameCanvas.level.getY(0) - game.panel.getY(i)) < 24) {a = 0;}
				// A walking enemy (action 1) moves 3 forward and action 11 moves 2 back; every
				// other action stands still.
				game.panel.setVelocity(i, (byte)(a == 1 ? 3 * d : a == 11 ? -2 * d : 0), (byte)0);
			}
		}
	}

	// index of the NPC (board type 10, codes 1-9) the hero stands by, or -1
	private int npcNear()
	{
		// Codes are checked from 1 to 9, so when two NPCs are close the lower code wins. Near
		// means within 32 pixels horizontally and 40 vertically.
		for (short c = 1; c < 10; c++)
		{
			int i = game.board.find(c);
			if (i >= 0 && game.board.getType(i) == 10 && Math.abs(game.board.getX(i) - GameCanvas.level.getX(0)) < 32
					&& Math.abs(game.board.getY(i) - GameCanvas.level.getY(0)) < 40)
			{
				return i;
			}
		}
		return -1;
	}

	// frames and keys are handled one at a time, whichever thread paints or delivers them
	public synchronized void render(Graphics g)
	{
		// While the score upload runs, the splash owns the screen and the world is not updated.
		if (uploading)
		{
			game.splash.paint(g);
			return;
		}
		try
		{
			// An error in the frame logic is logged, so the world is still drawn this frame.
			update();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		drawWorld(g);
		if (deathMode == 2)
		{
			drawPrompt(g, game.geometry.messages[GameRenderer.MSG_ASK_REVIVE]);
			GameCanvas.drawChoices(g, GameCanvas.CHOICE_2, GameCanvas.CHOICE_3, 0xFFFFFF);
		}
	}

	private void drawWorld(Graphics g)
	{
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		g.setClip(0, 0, w, h);
		game.applyShake(g);
		// Layers are drawn back to front: map, stage, board, enemies, hero and then grid on top.
		Camera.paintMap(g);
		game.stage.paint(g);
		game.board.paint(g);
		game.panel.paint(g);
		GameCanvas.level.paint(g);
		game.grid.paint(g);
		// Resets the translation to the origin, so the HUD and boxes below draw at fixed screen
		// positions.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		int npc = npcNear();
		// The talk hint shows only in free play, with no dialog waiting and no death state.
		if (npc >= 0 && state == 0 && !dialogWaiting() && deathMode == 0)
		{
			g.setColor(0xFFFFFF);
			g.drawString("5:\u5bf9\u8bdd", game.board.getX(npc) - Camera.getX(), game.board.getY(npc) - 40 - Camera.getY(), Graphics.HCENTER | Graphics.BOTTOM);
		}
		game.hud.paint(g);
		drawEnemyBar(g);
		if (actions.popupTimer > 0)
		{
			g.setColor(0xFFFF00);
			g.drawString(actions.popup, w / 2, 50, Graphics.HCENTER | Graphics.TOP);
		}
		if (state != 0) {drawOverlay(g);}
		if (dialogWaiting() && !GameCanvas.textBox.isEmpty())
		{
			g.setColor(0x102040);
			g.fillRect(textX - 4, textY - 4, textW + 8, textH + 8);
			g.setColor(0xC0A060);
			g.drawRect(textX - 4, textY - 4, textW + 8, textH + 8);
			GameCanvas.textBox.paint(g, textX, textY);
			GameCanvas.drawChoices(g, GameCanvas.CHOICE_0, GameCanvas.CHOICE_NONE, 0xFFFFFF);
		}
	}

	private void drawEnemyBar(Graphics g)
	{
		GameRenderer r = game.geometry;
		int hp = r.hpBar;
		int max = r.hpBarMax;
		// Post-increment: the bar is drawn while the timer is 0 to 40, so for 41 frames after the
		// timer is reset.
		int timer = r.hpBarTimer++;
		if (timer > 40 || max <= 0) {return;}
		int x = GameCanvas.screenWidth / 2 - 40;
		g.setColor(0x400000);
		g.fillRect(x, 46, 80, 5);
		g.setColor(0xFF2020);
		// The fill is scaled to 80 pixels: 30 of 120 HP gives 20 pixels, and negative HP draws an
		// empty bar.
		g.fillRect(x, 46, 80 * Math.max(0, hp) / max, 5);
		g.setColor(0xFFFFFF);
		g.drawRect(x, 46, 80, 5);
	}

	// cut-scene overlays set by ScriptInterpreter through GameScreen.state
	private void drawOverlay(Graphics g)
	{
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		if (state == 1 || state == 19)
		{
			// Each band grows by h/20 per idle tick up to half the screen. With h 208, after 5
			// ticks each band is 52 pixels tall.
			int band = Math.min(h / 2, game.geometry.idleTicks * h / 20);
			// Phase 17 reverses the growth, so the bands shrink from half the screen to nothing.
			if (game.geometry.phaseState == 17) {band = h / 2 - band;}
			g.setColor(state == 1 ? game.geometry.colorR << 16 | game.geometry.colorG << 8 | game.geometry.colorB : 0xFFFFFF);
			g.fillRect(0, 0, w, band);
			g.fillRect(0, h - band, w, band);
			return;
		}
		int bx = w / 2 - 60;
		int by = h / 2 - 40;
		g.setColor(0x301808);
		g.fillRect(bx, by, 120, 80);
		g.setColor(0xE0B040);
		g.drawRect(bx, by, 120, 80);
		// The inner box widens by 2 per animation step while staying centered at bx + 60, and
		// grows taller by 2 per slot.
		g.drawRect(bx + 50 - actions.animStep(), by + 20, 20 + 2 * actions.animStep(), 20 + actions.slot * 2);
		String label = game.geometry.cardOn != 0 ? "\u793c\u5305" : state == 9 ? "\u4fee\u70bc" : "\u5546\u5e97";
		g.drawString(label + (state == 9 ? " " + actions.phase : ""), w / 2, by + 4, Graphics.HCENTER | Graphics.TOP);
		if (state == 15 && script != null)
		{
			// The script only advances while this overlay is drawn.
			script.update();
			script.paint(g, w / 2, by + 56);
		}
	}

	private void drawPrompt(Graphics g, String text)
	{
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		// The prompt text is set once, when the box is empty, and the box is cleared again by the
		// key that answers it.
		if (GameCanvas.textBox.isEmpty()) {GameCanvas.textBox.setText(text, w - 40, h / 3, false, 0, 0xFFFFFF);}
		g.setColor(0x000000);
		g.fillRect(10, h / 3 - 10, w - 20, h / 3 + 20);
		g.setColor(0xFFFFFF);
		g.drawRect(10, h / 3 - 10, w - 20, h / 3 + 20);
		GameCanvas.textBox.paint(g, 20, h / 3);
	}

	// keys in play

	public synchronized void handleKey(int k)
	{
		try
		{
			if (uploading)
			{
				game.splash.onKey(k);
				return;
			}
			if (dialogWaiting())
			{
				// a dialog stays up a moment, so the attack key that ended the fight does not close it unread
				if ((k == 53 || k == 8 || k == -6) && game.geometry.optDelay > 8)
				{
					// Pages forward until the last page; a close key on the last page ends the
					// dialog.
					if (GameCanvas.textBox.getCurrentPage() < GameCanvas.textBox.getPageCount()) {GameCanvas.textBox.nextPage();}
					else {advanceDialog();}
				}
				return;
			}
			if (deathMode == 2)
			{
				if (k == -6) {revive();}
				else if (k == -7) {endGame();}
				return;
			}
			// Death state 1, an overlay or an input lock blocks every other key.
			if (deathMode != 0 || state != 0 || game.geometry.lockInput == 1) {return;}
			if (k == -6 || k == -7)
			{
				game.geometry.stance = 0;
				menuMode = 0;
				menuIndex = 0;
				game.pushState();
				return;
			}
			int npc = npcNear();
			// Talking pauses play and loads the script file named by the NPC's code, so code 3
			// loads /script/npc3.txt. The isPaused check stops a second key from loading it twice.
			if ((k == 53 || k == 8) && npc >= 0 && !game.geometry.isPaused())
			{
				game.geometry.setPaused(true);
				game.controller.loadScript("/script/npc" + game.board.getCode(npc) + ".txt");
				return;
			}
			GameCanvas.level.dispatchKeyPress(k);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	public synchronized void onKeyRepeat(int k)
	{
		try
		{
			// Forwarded unless the upload, a dialog or a death state is active; unlike handleKey,
			// state and lockInput are not checked.
			if (!uploading && !dialogWaiting() && deathMode == 0) {GameCanvas.level.dispatchKeyRelease(k);}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	private void revive()
	{
		// Refills HP and MP and returns the hero to action 0 without reloading the map.
		StatsStore.setStatValue(3, 0, 0, StatsStore.getStatValue(3, 0, 1));
		StatsStore.setStatValue(3, 0, 2, StatsStore.getStatValue(3, 0, 3));
		StatsStore.setState(GameCanvas.level, 3, 0, (byte)0);
		game.geometry.experience = game.geometry.expNext;
		game.geometry.pendingAction = 0;
		deathMode = 0;
		GameCanvas.textBox.clear();
	}

	// the game is over: offer the score upload (ConnectPrompt 10 -> 9 -> 7/8), which ends in the main menu
	private void endGame()
	{
		deathMode = 0;
		game.geometry.pendingAction = 0;
		GameCanvas.textBox.clear();
		// Example: 12 kills, level 5 and 340 money give 120 + 500 + 340 = 960 points.
		game.splash.setPoints(game.panel.kills * 10 + StatsStore.getStatValue(3, 0, 8) * 100 + actions.getAmount());
		ConnectPrompt.state = game.splash.statePointsConfirm;
		// From now on render and handleKey pass everything to the splash.
		uploading = true;
	}

	private int softKey(int x, int y)
	{
		// Only the bottom 30 pixels act as soft keys. On a 176-wide screen, x below 58 is the left
		// key, x above 117 is the right key, and the middle does nothing.
		if (y < GameCanvas.screenHeight - 30) {return 0;}
		if (x < GameCanvas.screenWidth / 3) {return -6;}
		if (x > GameCanvas.screenWidth * 2 / 3) {return -7;}
		return 0;
	}

	public void handlePointerPressed(int x, int y)
	{
		int k = softKey(x, y);
		if (k != 0) {handleKey(k);}
	}

	public void handlePointerReleased(int x, int y)
	{
	}

	public void handleMenuPointerPressed(int x, int y)
	{
		int k = softKey(x, y);
		if (k != 0) {handleMenuInput(k);}
	}

	public void handleMenuPointerReleased(int x, int y)
	{
	}

	// in-game menu (GameCanvas state 4)

	public synchronized void paintScreen(Graphics g)
	{
		drawWorld(g);
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		String[] m = game.geometry.messages;
		// Menu modes: 0 is the list, 1 the saved notice, 2 help and 3 the return-to-main-menu
		// question.
		if (menuMode == 2)
		{
			paintPages(g, m[GameRenderer.MSG_HELP], HELP);
			return;
		}
		if (menuMode == 1 || menuMode == 3)
		{
			drawPrompt(g, m[menuMode == 1 ? GameRenderer.MSG_SAVED : GameRenderer.MSG_ASK_MAIN_MENU]);
			if (menuMode == 1) {GameCanvas.drawChoices(g, GameCanvas.CHOICE_0, GameCanvas.CHOICE_NONE, 0xFFFFFF);}
			else {GameCanvas.drawChoices(g, GameCanvas.CHOICE_2, GameCanvas.CHOICE_3, 0xFFFFFF);}
			return;
		}
		int lh = GameCanvas.font.getHeight() + 6;
		int top = h / 2 - lh * 5 / 2;
		g.setColor(0x000000);
		g.fillRect(w / 2 - 60, top - 8, 120, lh * 5 + 16);
		g.setColor(0xC0A060);
		g.drawRect(w / 2 - 60, top - 8, 120, lh * 5 + 16);
		for (int i = 0; i < 5; i++)
		{
			// The five labels are consecutive messages starting at MSG_CONTINUE; entry 2 also
			// shows whether music is on.
			String s = m[GameRenderer.MSG_CONTINUE + i];
			if (i == 2) {s = s + (GameCanvas.musicEnabled ? ":\u5f00" : ":\u5173");}
			g.setColor(i == menuIndex ? 0xFFFF00 : 0xFFFFFF);
			g.drawString(s, w / 2, top + i * lh, Graphics.HCENTER | Graphics.TOP);
		}
		GameCanvas.drawChoices(g, GameCanvas.CHOICE_0, GameCanvas.CHOICE_1, 0xFFFFFF);
	}

	public synchronized void handleMenuInput(int k)
	{
		try
		{
			// While game.status is not DEFAULT, keys go to game.handleMenuKey until it reports the
			// status is done.
			if (game.status.mode != Status.DEFAULT)
			{
				if (game.handleMenuKey(k)) {game.status.mode = Status.DEFAULT;}
				return;
			}
			switch (menuMode)
			{
			case 0:
				// Adding 4 modulo 5 moves up with wrap-around, so from entry 0 it goes to 4.
				if (k == 50 || k == 1) {menuIndex = (menuIndex + 4) % 5;}
				else if (k == 56 || k == 6) {menuIndex = (menuIndex + 1) % 5;}
				else if (k == -7) {game.popState();}
				else if (k == 53 || k == 8 || k == -6) {selectMenu();}
				break;
			case 1:
				// Any key closes the saved notice.
				menuMode = 0;
				GameCanvas.textBox.clear();
				break;
			case 2:
				if (k == -7)
				{
					menuMode = 0;
					GameCanvas.textBox.clear();
				}
				else if (k == 52 || k == 2 || k == 50 || k == 1) {GameCanvas.textBox.prevPage();}
				else if (k == 54 || k == 5 || k == 56 || k == 6) {GameCanvas.textBox.nextPage();}
				break;
			case 3:
				if (k == -6)
				{
					GameCanvas.textBox.clear();
					menuMode = 0;
					// The menu state is popped before the transition to the main menu starts.
					game.popState();
					GameCanvas.beginTransition(GameCanvas.STATE_MENU);
				}
				else if (k == -7)
				{
					GameCanvas.textBox.clear();
					menuMode = 0;
				}
				break;
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	private void selectMenu()
	{
		// Cleared first so the help page or a prompt that follows sets its own text.
		GameCanvas.textBox.clear();
		switch (menuIndex)
		{
		case 0:
			game.popState();
			break;
		case 1:
			saveGame();
			menuMode = 1;
			break;
		case 2:
			GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
			break;
		case 3:
			menuMode = 2;
			break;
		case 4:
			menuMode = 3;
			break;
		}
	}

	public void handleMenuKeyReleased(int k)
	{
	}

	// pages drawn for the main menu

	// loading screen between screens
	public void drawTipBar(Graphics g, int progress, int max)
	{
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		g.setColor(0xFFFFFF);
		g.drawString("\u8f7d\u5165\u4e2d...", w / 2, h / 2 - 20, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawRect(20, h / 2 - 4, w - 40, 8);
		g.setColor(0xE0B040);
		// Example: 3 of 6 on a 176-wide screen fills 67 pixels.
		g.fillRect(21, h / 2 - 3, (w - 41) * progress / max, 7);
	}

	// sound settings page (MainScene state 4): left soft key toggles the music
	public void paintTitle(Graphics g)
	{
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		g.setColor(0xFFFFFF);
		g.drawString("\u97f3\u4e50\u8bbe\u7f6e", w >> 1, 10, Graphics.HCENTER | Graphics.TOP);
		g.drawString("\u97f3\u4e50:" + (GameCanvas.musicEnabled ? "\u5f00" : "\u5173"), w >> 1, h / 2, Graphics.HCENTER | Graphics.BOTTOM);
		GameCanvas.drawChoices(g, GameCanvas.CHOICE_6, GameCanvas.CHOICE_1, 0xFFFFFF);
	}

	// help page (MainScene state 5): 4/6 page through the text
	public void paintHelp(Graphics g)
	{
		paintPages(g, "\u6e38\u620f\u5e2e\u52a9", HELP);
	}

	private void paintPages(Graphics g, String title, String text)
	{
		int w = GameCanvas.screenWidth;
		int h = GameCanvas.screenHeight;
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		g.setColor(0xFFFFFF);
		g.drawString(title, w >> 1, 10, Graphics.HCENTER | Graphics.TOP);
		if (GameCanvas.textBox.isEmpty())
		{
			// The height is rounded down to whole lines: with h 208, font height 14 and 16-pixel
			// lines, 144 pixels give exactly 9 lines.
			GameCanvas.textBox.setText(text, w - 16, (h - 40 - GameCanvas.font.getHeight() - 10) / GameCanvas.textBox.getLineHeight() * GameCanvas.textBox.getLineHeight(), false, 0, 0xFFFFFF);
		}
		GameCanvas.textBox.paint(g, 8, 28 + GameCanvas.font.getHeight());
		// The page counter appears only when the text spans more than one page.
		if (GameCanvas.textBox.getPageCount() > 1)
		{
			g.setColor(0xFFFFFF);
			g.drawString(GameCanvas.textBox.getCurrentPage() + " / " + GameCanvas.textBox.getPageCount(), w / 2, h - 25, Graphics.HCENTER | Graphics.TOP);
		}
		GameCanvas.drawChoices(g, GameCanvas.CHOICE_NONE, GameCanvas.CHOICE_1, 0xFFFFFF);
	}
}
