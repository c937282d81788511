/*
 * Shows two tabbed, paged score lists: an overall ranking kept in static fields and a friend
 * ranking kept per instance. The tab menu holds the selection until DOWN hands it to the visible
 * list, and UP on that list's first row hands it back. Switching tabs rebuilds the matching view.
 * The friend list is fetched by starting a RankFilterThread the first time, and page entries start
 * a RankReloadThread or RankFilterThread behind a loading indicator. Each row for another user has
 * a challenge entry that fills the Challenge fields and requests screen 32. The static helpers at
 * the end give other classes access to the private loaders and builders.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import ui.KeyState;

public final class OverallRankScreen extends BaseScreen {
	/**
	 * Friend-list paging state: the requested page, the page size, and the page count and current
	 * page reported by the last fetch.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private int pageTotal;
	private int lastCount;
	/**
	 * Overall-list paging is static, so the page reached outlives any one instance of this screen.
	 */
	public static int overallPage = 1;
	private static int overallPageSize = 10;
	public static int overallTotal;
	public static int overallLast;
	public static String rankTitle;
	public Vector friendList;
	public static Vector overallList;

	public ItemList2 overallView, friendView;
	private ItemList2 tabMenu;
	public static ScoreEntry selectedEntry;
	public static String title;

	/**
	 * scrollY is the top of the next block to lay out. It starts at startY and moves down by
	 * rowHeight after the tabs, so both lists start below the tab row.
	 */
	private int scrollY = 0;
	private int rowHeight = 25;

	public OverallRankScreen() {

		caption = title;
		type = 3;
		originY=startY;
		// Overall data is fetched synchronously before any view is built, because buildOverallView
		// reads overallList, overallTotal and overallLast.
		loadOverallData();
		font = Fonts.FONT_SMALL;
		scrollY = startY;
		tabMenu = createTabs("\u603B\u6392\u540D", "\u597D\u53CB\u6392\u540D",
				menuX, scrollY, contentWidth, rowHeight, 0);
		tabMenu.owner = this;
		tabMenu.selectable = true;
		tabMenu.selectFirst();
		scrollY += rowHeight;
		buildOverallView();
		addView(overallView);
		overallView.owner = this;
		overallView.selectable = false;

	}

	private void buildFriendView() {
		// A new friendView is made on each call, and friendList must be non-null.
		friendView = new ItemList();
		friendView.setWidth(width);
		friendView.locked = true;
		friendView.selectable = false;
		friendView.owner = this;
		// The list height leaves room for the tab row plus 28 more pixels. For example,
		// availableHeight 300 gives 300 - 25 - 25 - 3 = 247.
		friendView.setBounds(originX, scrollY, width, availableHeight
				- rowHeight - 25 - 3);
		int nSize = friendList.size();
		for (int i = 0; i < nSize; i++) {
			ScoreEntry entry = (ScoreEntry) friendList.elementAt(i);
			TextAreaItem listItem = new TextAreaItem();
			System.out.println("++++++++++++============" + friendList.size());

			// Row width comes from overallView, so that view must already exist. The constructor
			// builds it first.
			listItem.width = overallView.innerWidth;
			MenuList menu = new MenuList();

			menu.paddingRight = 5;
			menu.paddingTop = 2;
			menu.paddingBottom = 2;
			menu.font = Fonts.FONT_SMALL;
			menu.clipping = false;
			// layoutText is called before the menu is filled, after it is filled, and after the
			// row is appended; buildOverallView uses the same sequence.
			listItem.layoutText(menu);
			// A missing name is replaced inside the ScoreEntry itself, so the fallback stays in
			// friendList.
			if (entry.name == null || entry.name.length() == 0) {
				entry.name = "\u6E38\u5BA2";
			}
			menu.addStyledItem(entry.rank + "." + entry.name, 0);
			menu.addRightItem(RenderUtil.formatTime(entry.time),
					0);
			menu.addStyledItem("  \u5206\u6570:" + entry.score, 0);
			// Only other users' rows get the challenge entry, which becomes the menu's only
			// selectable entry at index 0. onCommand checks entries.size() before treating index 0
			// as a challenge.
			if (!entry.userId.equals(GameMidlet.currentUser.userId)) {
				menu.addFlowItem("\u53D1\u8D77\u6311\u6218", 0x59a9de);
				menu.entries.addElement(menu.items.lastElement());
			}
			listItem.layoutText(menu);
			friendView.appendItem(listItem);
			listItem.layoutText(menu);
		}
		// An empty page shows a placeholder item instead of a pager.
		if (nSize == 0) {
			friendView.appendItem(RenderUtil.createEmptyItem(friendView.innerWidth,
					(byte) (contentWidth / 40)));
		} else {
			RenderUtil.addPager(friendView, contentWidth, pageTotal, lastCount);
		}
	}

	private void buildOverallView() {
		overallView = new ItemList();
		overallView.setWidth(width);
		overallView.locked = true;
		overallView.selectable = false;
		overallView.owner = this;
		overallView.setBounds(originX, scrollY, width, availableHeight
				- rowHeight - 25 - 3);
		int nSize = overallList.size();
		for (int i = 0; i < nSize; i++) {
			ScoreEntry entry = (ScoreEntry) overallList.elementAt(i);
			TextAreaItem listItem = new TextAreaItem();
			listItem.width = overallView.innerWidth;
			MenuList menu = new MenuList();

			menu.paddingRight = 5;
			menu.paddingTop = 2;
			menu.paddingBottom = 2;
			menu.font = Fonts.FONT_SMALL;
			menu.clipping = false;
			listItem.layoutText(menu);
			if (entry.name == null || entry.name.length() == 0) {
				entry.name = "\u6E38\u5BA2";
			}
			menu.addStyledItem(entry.rank + "." + entry.name, 0);
			menu.addRightItem(RenderUtil.formatTime(entry.time),
					0);
			menu.addStyledItem("  \u5206\u6570:" + entry.score, 0);
			if (!entry.userId.equals(GameMidlet.currentUser.userId)) {
				menu.addFlowItem("\u53D1\u8D77\u6311\u6218", 0x59a9de);
				menu.entries.addElement(menu.items.lastElement());
			}
			listItem.layoutText(menu);
			overallView.appendItem(listItem);
			listItem.layoutText(menu);
		}
		if (nSize == 0) {
			overallView.appendItem(RenderUtil.createEmptyItem(overallView.innerWidth,
					(byte) (contentWidth / 40)));
		} else {
			// The overall pager uses the static page count and current page recorded by
			// loadOverallData.
			RenderUtil.addPager(overallView, contentWidth, overallTotal, overallLast);
		}
	}

	private static void loadOverallData() {
		// The fetch reports its page count and current page through GameMidlet.pageCount and
		// currentPage. overallPage is then overwritten with the returned page, so the next page
		// step starts from that page rather than from the one requested.
		overallList = GameMidlet.fetchOverall(overallPage, overallPageSize);
		overallTotal = GameMidlet.pageCount;
		overallLast = GameMidlet.currentPage;
		overallPage = overallLast;
		System.out.println("TOP>SIZE+++++++" + overallList.size());

	}

	public void onCommand(Object action, int s) {
		super.onCommand(action, s);
		// Tab 0 rebuilds the overall view from the static list without fetching again. Removing
		// both views first leaves only one list among the children.
		if (action == tabMenu) {
			if (tabMenu.selectedIndex == 0) {
				children.removeElement(friendView);
				children.removeElement(overallView);
				buildOverallView();
				children.addElement(overallView);

				if (friendView != null) {
					friendView.selectable = false;
				}
				overallView.selectable = false;
				overallView.selectIndex(-1);
			} else if (tabMenu.selectedIndex == 1) {
				// Tab 1 fetches in the background the first time, and after that rebuilds from the
				// cached friendList.
				if (friendList == null) {
					loadFriendPage();
				} else {
					children.removeElement(overallView);
					children.removeElement(friendView);
					buildFriendView();
					children.addElement(friendView);
					friendView.selectable = false;
					if (overallView != null) {
						overallView.selectable = false;
					}
					friendView.selectIndex(-1);
				}

			}
		} else if (action == friendView) {
			ListItem listItem = friendView.getSelectedItem();
			// Kind 0 rows may hold a challenge entry. Kind 1 rows hold page-turn entries that are
			// matched by their text, and other kinds are ignored.
			switch (listItem.kind) {
			case 0:
				if (listItem instanceof TextAreaItem
						&& ((TextAreaItem) listItem).textArea.entries.size() != 0) {
					TextAreaItem textItem = (TextAreaItem) listItem;
					int sel = textItem.textArea.selectedIndex;
					if (sel == 0) {
						// The row's index in friendView is also used as its index into friendList.
						ScoreEntry entry = (ScoreEntry) friendList
								.elementAt(friendView.selectedIndex);
						Challenge.challengeType = 12;
						Challenge.opponentId = entry.userId;
						Challenge.rankType = rankTitle;
						GameMidlet.display.pendingScreen = 32;
					}
				}
				break;
			case 1:
				if (listItem instanceof TextAreaItem) {
					TextAreaItem textItem = (TextAreaItem) listItem;
					if (textItem.textArea.selectedIndex != -1) {
						ListItem menuItem = (ListItem) textItem.textArea.entries
								.elementAt(textItem.textArea.selectedIndex);
						// An entry whose text matches the fixed label lowers pageNo, and any other
						// entry raises it. Either way the friend page is then fetched again.
						if (menuItem.text.equals("\u4E0A\u4E00\u9875")) {
							pageNo -= 1;
							loadFriendPage();
						} else {
							pageNo += 1;
							loadFriendPage();
						}
					}

				}
				break;
			}
		} else if (action == overallView) {
			ListItem listItem = overallView.getSelectedItem();
			switch (listItem.kind) {
			case 0:
				if (listItem instanceof TextAreaItem) {
					TextAreaItem textItem = (TextAreaItem) listItem;
					System.out
							.println("##################:" + textItem.textArea.selectedIndex);
					if (textItem.textArea.entries.size() != 0
							&& textItem.textArea.selectedIndex == 0) {
						// As for friends, the overall view's selected row index also indexes
						// overallList.
						ScoreEntry entry = (ScoreEntry) overallList
								.elementAt(overallView.selectedIndex);
						Challenge.challengeType = 12;
						Challenge.opponentId = entry.userId;
						Challenge.rankType = rankTitle;
						GameMidlet.display.pendingScreen = 32;
					}
				}
				break;
			case 1:
				if (listItem instanceof TextAreaItem) {
					TextAreaItem textItem = (TextAreaItem) listItem;
					if (textItem.textArea.selectedIndex != -1) {
						ListItem menuItem = (ListItem) textItem.textArea.entries
								.elementAt(textItem.textArea.selectedIndex);
						if (menuItem.text.equals("\u4E0A\u4E00\u9875")) {

							// The same fixed-label test moves the static overallPage down or up
							// before the reload.
							overallPage -= 1;
							nextPage();
						} else {

							overallPage += 1;
							nextPage();
						}
					}
				}
				break;
			}
		}
	}

	private void nextPage() {
		// Shows the loading indicator, then hands the reload to its own thread so the fetch runs
		// off the calling thread.
		GameMidlet.showLoading();
		new RankReloadThread(this).start();

	}

	private void loadFriendPage() {
		GameMidlet.showLoading();
		new RankFilterThread(this).start();

	}

	public void onUpdate() {
		super.onUpdate();
		// While the tabs are selectable they get the keys, and DOWN passes the selection to the
		// list under the current tab.
		if (tabMenu.selectable) {
			tabMenu.update();
			switch (KeyState.keyAction) {
			case Canvas.DOWN:
				if (tabMenu.selectedIndex == 0) {
					tabMenu.selectable = false;
					overallView.selectable = true;
					overallView.selectFirst();
				} else if (tabMenu.selectedIndex == 1) {
					tabMenu.selectable = false;
					friendView.selectable = true;
					friendView.selectFirst();
				}
				break;
			}
		} else if (overallView != null && overallView.selectable) {
			// UP on the first row clears any inner menu selection in that row and returns the
			// selection to the tabs. Every other key goes to the list.
			if (KeyState.keyAction == Canvas.UP && overallView.selectedIndex == 0) {
				if (overallView.getSelectedItem() instanceof TextAreaItem) {
					TextAreaItem listItem = (TextAreaItem) overallView.getSelectedItem();
					listItem.textArea.selectable = false;
					listItem.textArea.selectIndex(-1);
				}
				tabMenu.selectable = true;
				overallView.selectable = false;
				overallView.selectIndex(-1);
			} else {
				overallView.update();
			}
		} else if (friendView != null && friendView.selectable) {
			if (KeyState.keyAction == Canvas.UP && friendView.selectedIndex == 0) {
				if (friendView.getSelectedItem() instanceof TextAreaItem) {
					TextAreaItem listItem = (TextAreaItem) friendView.getSelectedItem();
					listItem.textArea.selectable = false;
					listItem.textArea.selectIndex(-1);
				}
				tabMenu.selectable = true;
				friendView.selectable = false;
				friendView.selectIndex(-1);
			} else {
				friendView.update();
			}
		}
	}

	public void onShow() {
		super.onShow();
	}

	public void onHide() {
		super.onHide();
	}

	public void goBack() {
		// The back target depends on GameMidlet.fromRank.
		if (GameMidlet.fromRank) {
			GameMidlet.display.pendingScreen = 1;

		} else {
			GameMidlet.display.pendingScreen = 0;
		}

	}

	static void loadFriends(OverallRankScreen screen) {
		// Fetches the friend page at pageNo, records the reported page count and current page, and
		// then overwrites pageNo with the current page. loadOverallData does the same for the
		// static fields.
		screen.friendList = GameMidlet.fetchFriends(screen.pageNo, screen.pageSize);
		screen.pageTotal = GameMidlet.pageCount;
		screen.lastCount = GameMidlet.currentPage;
		screen.pageNo = screen.lastCount;
	}

	static void reloadOverall(OverallRankScreen screen) {
		// Overall data is static, so this reload refreshes only the shared fields. rebuildOverall
		// then rebuilds this screen's view from them.
		loadOverallData();
	}

	static void rebuildOverall(OverallRankScreen screen) {
		screen.buildOverallView();
	}

	static void refreshFriends(OverallRankScreen screen) {
		screen.buildFriendView();
	}

}
