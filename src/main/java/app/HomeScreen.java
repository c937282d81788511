/*
 * Builds the community home menu and turns a chosen row into a screen switch: row i of NAMES opens
 * the screen number at index i of SCREENS, which handleEvent writes to the display's pendingScreen
 * for the main loop to pick up.
 */
package app;

// The community home (screen 0): one row a screen; the right soft key leaves the community.
public final class HomeScreen extends BaseScreen {
	private static final String[] NAMES = { "好友", "消息", "排行榜", "成就", "逛逛", "个人设置" };
	/**
	 * Parallel to NAMES, so both arrays must keep the same length and order; e.g. row 1 opens
	 * screen 6.
	 */
	private static final int[] SCREENS = { 5, 6, 1, 2, 4, 3 };
	private ItemList2 menu;

	public HomeScreen() {
		this.title = "社区";
		this.type = 2;
		this.softKeys = new String[] { "选择", "退出" };
		this.menu = new ItemList2();
		this.menu.font = Fonts.FONT_MEDIUM;
		this.menu.setBounds(this.left, this.top, this.width, this.height);
		for (int i = 0; i < NAMES.length; i++) {
			ListItem row = new ListItem(0, NAMES[i], Fonts.FONT_MEDIUM);
			row.x = 10;
			// Adds 14 pixels to the font height to make the rows taller.
			row.height += 14;
			this.menu.appendItem(row);
		}
		this.menu.selectIndex(0);
		this.addComponent(this.menu);
	}

	public void handleEvent(Object source, int arg) {
		super.handleEvent(source, arg);
		if (source == this.menu && this.menu.selectedIndex >= 0) {
			int id = SCREENS[this.menu.selectedIndex];
			// Screen 6 is the message screen; clearing its cached messages first makes it fetch
			// them again when it opens.
			if (id == 6) {
				SysMsgScreen.clear();
			}
			GameMidlet.display.pendingScreen = id;
		}
	}

	public void handleInput() {
		super.handleInput();
		this.menu.update();
	}

	public void goBack() {
		GameMidlet.exitToMain();
	}
}
