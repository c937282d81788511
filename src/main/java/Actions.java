// Actions: the player's items and money (GameScreen.actions) and the cut-scene overlay animation.
public class Actions
{
	/**
	 * Counts per item id, each kept between 0 and 99 by addItem and removeItem; at 99 or below a
	 * count fits in the single byte that GameScreen.saveGame writes for it.
	 */
	public int[] items = new int[100];
	private int amount;
	private int gold;
	public String popup = "";
	public int popupTimer;
	/**
	 * Ticks per animation step; startAnim keeps it at 1 or more, so animStep never divides by
	 * zero.
	 */
	private int animFrames = 1;
	private boolean animLoop;
	public int slot;
	public int phase;
	private GameCanvas game;

	public Actions(GameCanvas game)
	{
		this.game = game;
	}

	public void reset()
	{
		for (int i = 0; i < items.length; i++) {items[i] = 0;}
		amount = 0;
		gold = 0;
		popupTimer = 0;
	}

	/**
	 * Adds the items and then shows a popup naming the item id, with an " xN" suffix only when
	 * more than one is given.
	 */
	public void setCode(int itemId, int n)
	{
		addItem(itemId, n);
		showPopup(game.geometry.messages[GameRenderer.MSG_GOT] + "\u7269\u54c1" + itemId + (n > 1 ? " x" + n : ""));
	}

	public void addItem(int itemId, int n)
	{
		items[itemId] += n;
		if (items[itemId] > 99) {items[itemId] = 99;}
	}

	public void removeItem(int itemId, int n)
	{
		items[itemId] -= n;
		if (items[itemId] < 0) {items[itemId] = 0;}
	}

	public int getAmount()
	{
		return amount;
	}

	public void setAmount(int v)
	{
		// A popup appears only when money rises and shows the difference: going from 50 to 80
		// shows 30, while a drop or an equal value changes the amount silently.
		if (v > amount) {showPopup(game.geometry.messages[GameRenderer.MSG_GOT_GOLD] + (v - amount));}
		amount = v;
	}

	public int getGold()
	{
		return gold;
	}

	public void setGold(int v)
	{
		gold = v;
	}

	public void startAnim(int anim, int frames, boolean loop)
	{
		this.animFrames = Math.max(1, frames);
		this.animLoop = loop;
		// Restarts the step count, so animStep begins again at step 0.
		game.geometry.actionTicks = 0;
	}

	public void setSlot(int s)
	{
		slot = s;
	}

	public void setPhase(int p)
	{
		phase = p;
	}

	// step of the overlay animation: advances every animFrames ticks, stops at the last of ten unless it loops
	public int animStep()
	{
		// Example: with animFrames 3 and 31 ticks, n is 10, so a looping animation shows step 0
		// and a non-looping one stays on step 9.
		int n = game.geometry.actionTicks / animFrames;
		return animLoop ? n % 10 : Math.min(n, 9);
	}

	void showPopup(String s)
	{
		popup = s;
		// The popup is drawn while popupTimer is above 0, and GameScreen.update lowers it by one
		// each frame, so it lasts 30 frames.
		popupTimer = 30;
	}
}
