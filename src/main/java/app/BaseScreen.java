/*
 * Serves as the base of every community screen. It holds the components in one Vector, paints them
 * under a title bar and above a soft-key bar, and passes pointer and key input to them. Each tick
 * GameMidlet first calls handlePress or handleRelease for a queued pointer event, then update,
 * which fills in missing listeners and handles Back before the overridable chain runs. Widget
 * events climb from onAction to onCommand, so a subclass can hook in at any level. Readers copy
 * the list under its lock because loader threads add components while the loop paints.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ui.KeyState;

// A community screen: title bar, soft-key bar and its components; GameMidlet's loop drives it
// (update each tick, paint, handlePress/handleRelease, onShow/onHide).
public class BaseScreen {
	public String title, caption;
	public String[] softKeys = { "选择", "返回" };
	// header mode: 3 = no title bar
	public int type;
	public int screenWidth, screenHeight;
	// content area, each under the names the screens use
	public int left, x, originX, contentLeft, menuX;
	public int top, originY, contentTop, startY, headerBottom;
	public int width, contentWidth, listWidth;
	public int height, contentBottom, availableHeight;
	public Font font;
	public Vector components, children;

	public BaseScreen() {
		this.screenWidth = GameMidlet.display.getWidth();
		this.screenHeight = GameMidlet.display.getHeight();
		// The 25-pixel title bar sits above the content, so content starts at y 25.
		this.top = this.originY = this.contentTop = 25;
		this.width = this.contentWidth = this.listWidth = this.screenWidth;
		// Leaves room for the title and soft-key bars, 25 pixels each: on a 320-pixel screen the
		// content height is 270.
		this.height = this.contentBottom = this.screenHeight - 50;
		this.availableHeight = this.screenHeight;
		this.font = Fonts.FONT_SMALL;
		// Both names refer to one Vector, so adding through either one shows in the other.
		this.components = this.children = new Vector();
	}

	public void addComponent(BaseComponent c) {
		// Routes the component's events to this screen; update later fills in a listener for
		// components added without one.
		c.listener = this;
		this.components.addElement(c);
	}

	public void addView(BaseComponent c) {
		this.addComponent(c);
	}

	// a two-tab bar (added to the components); it reports tab changes through onItemAction
	public ItemList2 createTabs(String a, String b, int x, int y, int w, int h, int gap) {
		ScrollBar bar = new ScrollBar(this);
		bar.highlightSelected = false;
		bar.setBounds(x, y, w, h);
		// Each tab gets half the bar's width. The first starts the row and the second is placed
		// inline beside it, so both share one row.
		for (int i = 0; i < 2; i++) {
			HeaderLabelItem tab = new HeaderLabelItem(this, 0, i == 0 ? a : b, Fonts.FONT_MEDIUM);
			tab.parent = bar;
			tab.width = w / 2;
			tab.height = h;
			if (i == 0) {
				bar.appendItem(tab);
			} else {
				bar.placeInline(tab);
			}
		}
		// Focuses the first tab so the bar starts on tab a.
		bar.selectFirst();
		this.addComponent(bar);
		return bar;
	}

	// widget events: onAction -> onItemAction -> handleEvent -> onCommand; overrides call super first
	public void onAction(Object source, int arg) {
		this.onItemAction(source, arg);
	}

	public void onItemAction(Object source, int arg) {
		this.handleEvent(source, arg);
	}

	public void handleEvent(Object source, int arg) {
		this.onCommand(source, arg);
	}

	public void onCommand(Object source, int arg) {
	}

	// each tick: wire the components, Back (right soft key), then update -> handleKey -> onUpdate -> handleInput
	public void update() {
		BaseComponent[] all = this.snapshot();
		for (int i = 0; i < all.length; i++) {
			BaseComponent c = all[i];
			// A component with no listener reports to its owner when it has one, else to this
			// screen; an ImageItem's form gets the same fallback.
			if (c.listener == null) {
				c.listener = c.owner != null ? c.owner : this;
			}
			if (c instanceof ImageItem && ((ImageItem) c).form.listener == null) {
				((ImageItem) c).form.listener = this;
			}
		}
		if (KeyState.backPressed) {
			// Cleared before goBack so one press goes back only once.
			KeyState.backPressed = false;
			this.goBack();
		}
		this.handleKey();
	}

	public void handleKey() {
		this.onUpdate();
	}

	public void onUpdate() {
		this.handleInput();
	}

	public void handleInput() {
	}

	// Back: goBack -> navigateBack -> resetSelection
	public void goBack() {
		this.navigateBack();
	}

	public void navigateBack() {
		this.resetSelection();
	}

	public void resetSelection() {
	}

	public void onShow() {
	}

	public void onHide() {
	}

	private int pointerX, pointerY;

	// pointer from the loop: the soft-key bar, else the topmost component under the point
	public void handlePress(int x, int y) {
		this.pointerX = x;
		this.pointerY = y;
		this.handlePress();
	}

	public void handleRelease(int x, int y) {
		this.pointerX = x;
		this.pointerY = y;
		// The bottom 25 pixels are the soft-key bar. On a 240-pixel screen a release at x above
		// 160 goes back, a release below 80 acts as FIRE, and the middle third does nothing. No
		// component sees a release here.
		if (y >= this.screenHeight - 25) {
			if (x > this.screenWidth * 2 / 3) {
				this.goBack();
			} else if (x < this.screenWidth / 3) {
				KeyState.keyAction = 8;
			}
			return;
		}
		this.handleRelease();
	}

	public void handlePress() {
		BaseComponent c = this.componentAt();
		if (c != null) {
			c.handlePress();
		}
	}

	public void handleRelease() {
		BaseComponent c = this.componentAt();
		if (c != null) {
			c.handleRelease();
		}
	}

	private BaseComponent componentAt() {
		BaseComponent[] all = this.snapshot();
		// Scans from the last-added component down, so where components overlap the one painted on
		// top wins. The pointer position is published to KeyState before each test.
		for (int i = all.length - 1; i >= 0; i--) {
			KeyState.pointerX = this.pointerX;
			KeyState.pointerY = this.pointerY;
			KeyState.pendingPointerY = -1;
			if (all[i].contains(this.pointerX, this.pointerY)) {
				return all[i];
			}
		}
		return null;
	}

	// loader threads change the components while the loop paints
	private BaseComponent[] snapshot() {
		// Copies under the Vector's lock so iteration never sees a list that a loader thread is
		// changing.
		synchronized (this.components) {
			BaseComponent[] all = new BaseComponent[this.components.size()];
			this.components.copyInto(all);
			return all;
		}
	}

	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		g.setFont(this.font);
		BaseComponent[] all = this.snapshot();
		for (int i = 0; i < all.length; i++) {
			all[i].paintAt(g);
			// Resets the clip after each component so one component's clip cannot cut off the
			// next.
			g.setClip(0, 0, this.screenWidth, this.screenHeight);
		}
		// The bars are drawn after the components, so they cover anything scrolled beneath them.
		g.setFont(Fonts.FONT_LARGE);
		if (this.type != 3) {
			g.setColor(0x59A9DE);
			g.fillRect(0, 0, this.screenWidth, 25);
			// A caption, when set, replaces the title.
			String t = this.caption != null ? this.caption : this.title;
			if (t != null) {
				g.setColor(0xFFFFFF);
				g.drawString(t, this.screenWidth / 2, (25 - Fonts.FONT_LARGE.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
			}
		}
		int by = this.screenHeight - 25;
		g.setColor(0x59A9DE);
		g.fillRect(0, by, this.screenWidth, 25);
		g.setFont(Fonts.FONT_MEDIUM);
		g.setColor(0xFFFFFF);
		// Centres the soft-key labels vertically in the 25-pixel bar.
		int ty = by + (25 - Fonts.FONT_MEDIUM.getHeight()) / 2;
		g.drawString(this.softKeys[0], 4, ty, Graphics.TOP | Graphics.LEFT);
		g.drawString(this.softKeys[1], this.screenWidth - 4, ty, Graphics.TOP | Graphics.RIGHT);
	}
}
