/*
 * Shows two tabs of paged messages whose lists and page numbers live in static fields, so they
 * outlive any one instance of the screen; the constructor fetches each missing list through
 * GameMidlet, and clear() forces a new fetch. Each list becomes an ItemList2 of text rows followed
 * by a pager row or an empty row. Key focus moves between the tab bar and the shown list; a pager
 * link changes the page and starts a loader thread, a friend request opens a confirm dialog, and
 * any other message opens screen 16 through pendingScreen.
 */
package app;

import java.util.Vector;

import ui.KeyState;

// Screen 6: system messages (notices, and friend requests to accept) and personal messages, one tab each.
public final class SysMsgScreen extends BaseScreen {
	public static Vector systemMessages, personalMessages, loadedList;
	public static MessageInfo selectedMessage;
	// the tab to show when the screen is opened again (back from a message)
	private static int shownTab;
	/**
	 * Pages count from 1; each fetch replaces them with GameMidlet's pageCount and currentPage.
	 */
	private static int systemPage = 1, systemPages, personalPage = 1, personalPages;
	public ItemList2 systemView, personalView;
	private ItemList2 tabs;
	private int listY;

	public SysMsgScreen() {
		this.title = "消息";
		this.type = 2;
		prepareMessages(this);
		this.tabs = this.createTabs("系统消息", "个人消息", this.left, this.top, this.width, 25, 6);
		this.tabs.selectable = true;
		this.tabs.selectIndex(shownTab);
		this.listY = this.top + 25;
		this.buildView();
		// Only the remembered tab's list is added as a component.
		this.addView(shownTab == 0 ? this.systemView : this.personalView);
	}

	// forgets the loaded messages: the next opening fetches them again
	static void clear() {
		systemMessages = personalMessages = loadedList = null;
		systemPage = personalPage = 1;
		shownTab = 0;
	}

	static void buildSystemList(SysMsgScreen s) {
		// pageCount and currentPage are read right after the call, before any other fetch can
		// replace them.
		systemMessages = loadedList = GameMidlet.fetchMessages(1, systemPage, 10);
		systemPages = GameMidlet.pageCount;
		systemPage = GameMidlet.currentPage;
	}

	static void prepareMessages(SysMsgScreen s) {
		// The system list is fetched again when either systemMessages or loadedList is null;
		// clear() resets both together.
		if (systemMessages == null || loadedList == null) {
			buildSystemList(s);
		}
		if (personalMessages == null) {
			personalMessages = GameMidlet.fetchMessages(0, personalPage, 10);
			personalPages = GameMidlet.pageCount;
			personalPage = GameMidlet.currentPage;
		}
	}

	static void buildList(SysMsgScreen s) {
		s.buildView();
	}

	static boolean isSystemTab(SysMsgScreen s) {
		return s.tabs.selectedIndex == 0;
	}

	static void removeMessage(MessageInfo m) {
		if (systemMessages != null) {
			// Removing from both lists covers either tab; Vector.removeElement does nothing when
			// the message is absent.
			systemMessages.removeElement(m);
		}
		if (personalMessages != null) {
			personalMessages.removeElement(m);
		}
	}

	// after OK on a friend request: accept it and reload the system messages
	static void handleSelected(SysMsgScreen s, MessageInfo m) {
		GameMidlet.acceptFriend(m.senderId);
		GameMidlet.showLoading();
		new ShowSysMsgThread(s).start();
	}

	void buildView() {
		this.systemView = this.buildRows(systemMessages, systemPages, systemPage);
		this.personalView = this.buildRows(personalMessages, personalPages, personalPage);
	}

	// one row a message: sender and time, then the start of the text
	private ItemList2 buildRows(Vector messages, int pages, int page) {
		// A list that has not been fetched gives a null view, which shownView's callers in
		// handleInput check for.
		if (messages == null) {
			return null;
		}
		ItemList2 view = new ItemList();
		view.setWidth(this.width);
		// The view starts without selection; handleInput turns it on when focus moves from the
		// tabs into it.
		view.locked = true;
		view.selectable = false;
		for (int i = 0; i < messages.size(); i++) {
			MessageInfo m = (MessageInfo) messages.elementAt(i);
			TextAreaItem row = new TextAreaItem();
			row.width = view.innerWidth;
			MenuList menu = new MenuList();
			menu.paddingTop = menu.paddingBottom = 2;
			menu.paddingRight = 5;
			menu.font = Fonts.FONT_SMALL;
			menu.clipping = false;
			row.layoutText(menu);
			// The sender's name for personal messages (kind 0), a friend-request label for kind 2,
			// otherwise a system label.
			menu.addStyledItem(m.kind == 0 ? m.sender : m.kind == 2 ? "好友请求" : "系统", 0x59A9DE);
			menu.addRightItem(RenderUtil.formatTime(m.time), 0x808080);
			// Only the first wrapped line of the body is shown, with "..." when it is shorter than
			// the whole body; e.g. a body that wraps into three lines shows line one plus "...". A
			// null body wraps to one empty line and gets no dots.
			String body = RenderUtil.wrapText(m.body, menu.font, menu.innerWidth)[0];
			menu.addStyledItem(body.length() < (m.body == null ? 0 : m.body.length()) ? body + "..." : body, 0);
			menu.selectable = false;
			row.layoutText(menu);
			view.appendItem(row);
			row.layoutText(menu);
		}
		if (messages.size() == 0) {
			// An empty tab gets the empty row instead of a pager, padded by a fortieth of the
			// screen width, e.g. 6 pixels on a 240-wide screen.
			view.appendItem(RenderUtil.createEmptyItem(view.innerWidth, (byte) (this.screenWidth / 40)));
		} else {
			RenderUtil.addPager(view, this.screenWidth, pages, page);
		}
		// Since listY is top + 25, the height works out to height - top; e.g. top 20 and height
		// 280 give a list at y 45 that is 260 tall.
		view.setBounds(this.left, this.listY, this.width, this.height + 25 - this.listY);
		return view;
	}

	// the tab bar's list (the tab's view, built on first use)
	private ItemList2 shownView() {
		return this.tabs.selectedIndex == 0 ? this.systemView : this.personalView;
	}

	public void handleEvent(Object source, int arg) {
		super.handleEvent(source, arg);
		if (source == this.tabs) {
			// Switching tab rebuilds both views from the cached vectors and adds only the new
			// tab's list; the tab is kept for the next construction.
			shownTab = this.tabs.selectedIndex;
			this.components.removeElement(this.systemView);
			this.components.removeElement(this.personalView);
			this.buildView();
			this.addView(this.shownView());
			return;
		}
		if (source != this.systemView && source != this.personalView) {
			return;
		}
		ItemList2 view = (ItemList2) source;
		ListItem row = view.getSelectedItem();
		if (row == null) {
			return;
		}
		if (row.kind == 1) {
			TextAreaItem pager = (TextAreaItem) row;
			// With no link selected in the pager row, nothing happens.
			if (pager.textArea.selectedIndex == -1) {
				return;
			}
			// The direction comes from the link's text: the back link steps -1 and the other link
			// +1. The page number changes before the loader thread starts.
			int step = ((ListItem) pager.textArea.entries.elementAt(pager.textArea.selectedIndex)).text.equals("上一页") ? -1 : 1;
			GameMidlet.showLoading();
			if (view == this.systemView) {
				systemPage += step;
				new ShowSysMsgThread(this).start();
			} else {
				personalPage += step;
				new ReloadSysMsgThread(this).start();
			}
			return;
		}
		// Only data rows (kind 0) go on; the empty row (kind 2) does nothing.
		if (row.kind != 0) {
			return;
		}
		// view.selectedIndex indexes the message Vector directly, which holds because buildRows
		// appends one row per message, in order, before any pager or empty row.
		MessageInfo m = (MessageInfo) (view == this.systemView ? systemMessages : personalMessages).elementAt(view.selectedIndex);
		selectedMessage = m;
		if (m.kind == 2) {
			SysMsgActionListener confirm = new SysMsgActionListener(this);
			confirm.setMessage(m.sender + "请求加您为好友, 同意添加好友?");
			// The confirmation is shown by storing it in dialog slot 1; the screen does not change
			// here.
			GameMidlet.dialogs[1] = confirm;
			return;
		}
		MessageDetailScreen.message = m;
		// Personal messages open in mode 0, all other kinds reaching this point in mode 1.
		MessageDetailScreen.mode = m.kind == 0 ? 0 : 1;
		GameMidlet.display.pendingScreen = 16;
	}

	public void handleInput() {
		super.handleInput();
		ItemList2 view = this.shownView();
		if (this.tabs.selectable) {
			this.tabs.update();
			// Key action 6 moves focus from the tabs into the shown list and selects its first
			// row; with no list loaded, focus stays on the tabs.
			if (KeyState.keyAction == 6 && this.shownView() != null) {
				this.tabs.selectable = false;
				this.shownView().selectable = true;
				this.shownView().selectFirst();
			}
		} else if (view != null && view.selectable) {
			// Key action 1 on the first row, or with no row selected, returns focus to the tabs
			// and clears the list's selection; any other key goes to the list.
			if (KeyState.keyAction == 1 && view.selectedIndex <= 0) {
				this.tabs.selectable = true;
				view.selectable = false;
				view.selectIndex(-1);
			} else {
				view.update();
			}
		}
	}

	public void goBack() {
		// Back returns to the community home (screen 0).
		GameMidlet.display.pendingScreen = 0;
	}
}
