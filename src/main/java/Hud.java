// Hud: the in-game status bar (HP, MP, level, money, skill keys) drawn over the play frame.
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import engine.scene.Camera;

public class Hud
{
	private int slots;
	private int slotSize;
	private int screenW;
	private int screenH;
	private GameCanvas game;
	private boolean shown;
	// frames each damage number of the two rings (game.geometry.queue, damagePopups) has been up
	private int[] queueAge = new int[20];
	private int[] popupAge = new int[20];

	public Hud(int slots, int slotSize, int screenW, int screenH, GameCanvas game)
	{
		this.slots = slots;
		this.slotSize = slotSize;
		this.screenW = screenW;
		this.screenH = screenH;
		this.game = game;
	}

	public void show()
	{
		shown = true;
	}

	public void release()
	{
		shown = false;
		game = null;
	}

	public void paint(Graphics g)
	{
		// Nothing is drawn until show is called.
		if (!shown) {return;}
		int hp = StatsStore.getStatValue(3, 0, 0);
		int hpMax = StatsStore.getStatValue(3, 0, 1);
		int mp = StatsStore.getStatValue(3, 0, 2);
		int mpMax = StatsStore.getStatValue(3, 0, 3);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenW, slotSize + 4);
		drawBar(g, 2, 2, 70, 7, hp, hpMax, 0xE02020);
		drawBar(g, 2, 11, 70, 7, mp, mpMax, 0x2060E0);
		g.setColor(0xFFFFFF);
		g.drawString("Lv" + StatsStore.getStatValue(3, 0, 8), 76, 2, Graphics.LEFT | Graphics.TOP);
		// Shows the money kept in the game screen's actions.
		g.drawString("\u91d1" + game.gameScene.actions.getAmount(), screenW - 2, 2, Graphics.RIGHT | Graphics.TOP);
		String[] keys = {"1", "3", "7", "9"};
		for (int i = 0; i < slots; i++)
		{
			// Slots are right-aligned, each one slotSize - 4 apart. With screen width 176, 4 slots
			// of size 20, slot 0 starts at x 110.
			int x = screenW - 2 - (slots - i) * (slotSize - 4);
			g.setColor(0x606060);
			g.drawRect(x, slotSize + 6, slotSize - 6, slotSize - 6);
			g.setColor(0xC0C0C0);
			g.drawString(keys[i % 4], x + (slotSize - 6) / 2, slotSize + 7, Graphics.HCENTER | Graphics.TOP);
		}
		paintNotices(g);
	}

	// the battle's notices, each ended by its own timer: damage numbers, hurt flash, combo count,
	// the item under the hero, ammo left, "MP too low", "equipped", the level-10 gift note
	private void paintNotices(Graphics g)
	{
		GameRenderer r = game.geometry;
		int w = screenW;
		// Each ring's live count drops by the number of popups that ended this frame.
		if (r.queueCount > 0) {r.queueCount -= drawPopups(g, r.queue, r.queueHead, queueAge);}
		if (r.popupCount > 0) {r.popupCount -= drawPopups(g, r.damagePopups, r.popupIndex, popupAge);}
		if (r.contactFlag != 0)
		{
			g.setColor(0xFF0000);
			g.drawRect(0, 0, w - 1, screenH - 1);
			g.drawRect(1, 1, w - 3, screenH - 3);
			// The red border is drawn for a single frame each time the flag is set.
			r.contactFlag = 0;
		}
		if (r.hitCombo[0] != 0)
		{
			g.setColor(0xFFC000);
			g.drawString(r.hitCombo[1] + "\u8fde\u51fb", w - 4, 2 * slotSize + 4, Graphics.RIGHT | Graphics.TOP);
			// The combo counter stays up until its frame count passes 40.
			if (++r.hitCombo[2] > 40) {r.hitCombo[0] = r.hitCombo[1] = 0;}
		}
		if (r.targetTypeId >= 0 && r.targetIndex >= 0)
		{
			// Toggles between 0 and 1 every 4 frames, bobbing the marker up and down by 3 pixels.
			r.targetFrame = ++r.targetTimer / 4 % 2;
			int x = game.board.getX(r.targetIndex) - Camera.getX();
			int y = game.board.getY(r.targetIndex) - game.board.getHeight(r.targetIndex) - Camera.getY() - 4 - 3 * r.targetFrame;
			g.setColor(0xFFFF00);
			g.fillTriangle(x - 5, y - 6, x + 5, y - 6, x, y);
		}
		if (r.amountTimer > 0)
		{
			r.amountTimer--;
			// The remaining-amount text rises by one pixel per frame above the hero.
			r.amountFrame++;
			g.setColor(0x80FF80);
			g.drawString("\u5269\u4f59" + r.remainingAmount, GameCanvas.level.getX(0) - Camera.getX(),
					GameCanvas.level.getY(0) - GameCanvas.level.getHeight(0) - Camera.getY() - r.amountFrame, Graphics.HCENTER | Graphics.BOTTOM);
		}
		if (r.insufficient != 0)
		{
			g.setColor(0x80C0FF);
			g.drawString(r.messages[GameRenderer.MSG_MP_LOW], w / 2, 100, Graphics.HCENTER | Graphics.TOP);
			// The low-MP notice ends once its timer reaches 20.
			if (++r.insufficientTimer >= 20) {r.insufficient = 0;}
		}
		if (r.hasItem != 0)
		{
			g.setColor(0xFFFF80);
			g.drawString(r.messages[GameRenderer.MSG_EQUIP_OK], w / 2, 82, Graphics.HCENTER | Graphics.TOP);
			if (--r.itemTimer <= 0) {r.hasItem = 0;}
		}
		if (r.popupShown != 0)
		{
			g.setColor(0x301808);
			g.fillRect(r.popupX, r.popupY, 160, 20);
			g.setColor(0xE0B040);
			g.drawRect(r.popupX, r.popupY, 160, 20);
			g.drawString(r.messages[GameRenderer.MSG_NEXT_PACK_READY], r.popupX + 80, r.popupY + 4, Graphics.HCENTER | Graphics.TOP);
			// The next-pack note stays for about 60 frames.
			if (++r.popupTimer > 60) {r.popupShown = 0;}
		}
	}

	// floating damage numbers: [0] kind (0 free, 1 hero hurt red, 2 critical yellow, 3 enemy hurt white), [1] x, [2] y, [3] drift, [4] value;
	// the newest one is drawn large while game.geometry.retaliate says it was a critical. Returns how many ended.
	private int drawPopups(Graphics g, int[][] ring, int head, int[] ages)
	{
		int ended = 0;
		Font f = g.getFont();
		for (int i = 0; i < ring.length; i++)
		{
			// A free slot's age is reset, so a reused entry starts its rise from 0.
			if (ring[i][0] == 0) {ages[i] = 0; continue;}
			int age = ++ages[i];
			boolean big = i == head && ring[i][0] == 2 && game.geometry.retaliate != 0;
			g.setFont(big ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE) : f);
			g.setColor(ring[i][0] == 1 ? 0xFF4040 : ring[i][0] == 2 ? 0xFFFF00 : 0xFFFFFF);
			// Each number drifts sideways by drift times age over 8 and rises 2 pixels per frame.
			// With drift 8 at age 4 it is 4 pixels across and 8 up; it ends at age 13.
			g.drawString("" + ring[i][4], ring[i][1] - Camera.getX() + ring[i][3] * age / 8, ring[i][2] - Camera.getY() - age * 2,
					Graphics.HCENTER | Graphics.BOTTOM);
			if (age > 12)
			{
				ring[i][0] = 0;
				ended++;
				if (big) {game.geometry.retaliate = 0;}
			}
		}
		// Restores the font in case the large one was used.
		g.setFont(f);
		return ended;
	}

	private void drawBar(Graphics g, int x, int y, int w, int h, int v, int max, int color)
	{
		g.setColor(0x404040);
		g.fillRect(x, y, w, h);
		g.setColor(color);
		// v is clamped to the range 0 to max, and max 0 leaves the bar empty. Example: 45 of 90 in
		// a 70-wide bar fills 35 pixels.
		if (max > 0) {g.fillRect(x, y, w * Math.max(0, Math.min(v, max)) / max, h);}
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, w, h);
	}
}
