// Hud: the in-game status bar (HP, MP, level, money, skill keys) drawn over the play frame.
import javax.microedition.lcdui.Graphics;

public class Hud
{
	private int slots;
	private int slotSize;
	private int screenW;
	private GameCanvas game;
	private boolean shown;

	public Hud(int slots, int slotSize, int screenW, int screenH, GameCanvas game)
	{
		this.slots = slots;
		this.slotSize = slotSize;
		this.screenW = screenW;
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
		g.drawString("\u91d1" + game.gameScene.actions.getAmount(), screenW - 2, 2, Graphics.RIGHT | Graphics.TOP);
		String[] keys = {"1", "3", "7", "9"};
		for (int i = 0; i < slots; i++)
		{
			int x = screenW - 2 - (slots - i) * (slotSize - 4);
			g.setColor(0x606060);
			g.drawRect(x, slotSize + 6, slotSize - 6, slotSize - 6);
			g.setColor(0xC0C0C0);
			g.drawString(keys[i % 4], x + (slotSize - 6) / 2, slotSize + 7, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private void drawBar(Graphics g, int x, int y, int w, int h, int v, int max, int color)
	{
		g.setColor(0x404040);
		g.fillRect(x, y, w, h);
		g.setColor(color);
		if (max > 0) {g.fillRect(x, y, w * Math.max(0, Math.min(v, max)) / max, h);}
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, w, h);
	}
}
