package app;

import javax.microedition.lcdui.Graphics;

import ui.KeyState;

// Base of every widget (list rows and lists): the screen it reports to, key/pointer hooks and the list helpers the screens call.
public class BaseComponent {
	public BaseScreen listener;
	public BaseScreen owner;
	public int leftTarget = -1, rightTarget = -1;
	// inner spacing: PersonalSettingsScreen's option boxes, ImageTextItem
	public int padding;

	public void init() {
	}

	// FIRE on a focused list is its action
	public void preUpdate() {
		// Key action 8 is FIRE. The listener is set by addComponent or by BaseScreen.update.
		if (KeyState.keyAction == 8 && this.listener != null) {
			this.listener.onItemAction(this, 0);
		}
	}

	/**
	 * fire is ignored, and a negative target leaves the selection as it is.
	 */
	public void selectOrScroll(boolean fire, int target) {
		if (target >= 0) {
			((ItemList2) this).selectIndex(target);
		}
	}

	public void update() {
	}

	public void paint(Graphics g) {
	}

	public void paintAt(Graphics g) {
		this.paint(g);
	}

	public void handlePress() {
	}

	public void handleRelease() {
	}

	// whether the screen point lies on this component
	public boolean contains(int px, int py) {
		// Only lists have a hit box, so other components never receive pointer events.
		if (this instanceof ItemList2) {
			ItemList2 list = (ItemList2) this;
			return RenderUtil.inRect(px, py, list.originX, list.originY, list.width, list.height);
		}
		return false;
	}

	// focuses the first row of a list
	public void handlesKeys() {
		if (this instanceof ItemList2) {
			((ItemList2) this).selectFirst();
		}
	}

	/**
	 * These helpers cast this to ItemList2, so any other component throws ClassCastException.
	 */
	public ListItem addLine(String text, int color) {
		return ((ItemList2) this).addStyledItem(text, color);
	}

	public ListItem addTextLine(String text, int color) {
		return ((ItemList2) this).addStyledItem(text, color);
	}

	public ListItem addInlineText(String text, int color) {
		return ((ItemList2) this).addLineWithStyle(text, color);
	}

	public ListItem setText(String text) {
		return ((ItemList2) this).addLineWithStyle(text, 0);
	}

	public void setContentWidth(int width) {
		((ItemList2) this).setWidth(width);
	}
}
