/*
 * Shows a paged list of recommended entries, each with a wrapped label, a player count and one
 * selectable entry that opens the entry's actionUrl through RenderUtil.openLink. The first entry
 * is drawn as an ImageItem with a 40x40 icon loaded from its iconUrl, and the rest are
 * TextAreaItems. Page state is static and shared. Turning a page changes pageNo and hands the
 * fetch and rebuild to a RankLoadThread. The caption, soft keys and back target depend on
 * GameMidlet.fromGame.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Image;



public final class RecommendScreen extends BaseScreen {
	public ItemList2 boutiqueView;
	private static int pageNo = 1;
	private static int pageSize = 10;
	private static int totalCount;
	private static int lastCount;
	public Vector items;
	/**
	 * Icon for the first entry. It is set only when a fetch returns at least one entry.
	 */
	private Image thumbnail;

	public RecommendScreen() {
		thumbnail = null;
		type = 2;
		caption="\u901B\u901B";
		if(!GameMidlet.fromGame){
			caption="\u7CBE\u54C1\u63A8\u8350";
			softKeys=new String[]{"","\u8FD4\u56DE\u6E38\u620F"};
		}
		loadItems();
		buildView();
		addView(boutiqueView);
		boutiqueView.selectable = true;
		boutiqueView.selectIndex(0);
	}

	private void buildView() {
		boutiqueView = new ItemList();
		boutiqueView.setWidth(width);
		boutiqueView.locked = true;
		boutiqueView.setBounds(originX, originY, width, height);
		int size = items.size();
		for (int i = 0; i < size; i++) {
			FriendEntry entry = (FriendEntry) items.elementAt(i);
			// Only the first row gets the icon, so loadItems must set thumbnail before buildView
			// runs.
			if (i == 0) {
				ImageItem imageItem = new ImageItem();
				imageItem.verticalPadding = 6;
				imageItem.iconLeft = 0;
				imageItem.rightPadding = 0;
				imageItem.iconGap = 0;
				imageItem.highlighted = false;
				imageItem.setIcon(RenderUtil.scaleImage(thumbnail, 40, 40));
				imageItem.width = boutiqueView.innerWidth;
				MenuList menu = new MenuList();
				menu.paddingLeft = 0;
				menu.paddingRight = 2;
				menu.paddingTop = 2;
				menu.paddingBottom = 2;
				menu.itemGap = 0;
				menu.font = Fonts.FONT_SMALL;
				menu.clipping = false;
				imageItem.layoutForm(menu);
				RenderUtil.addWrappedText(menu, entry.label, menu.innerWidth,
						0x59a9de);
				menu.addFontItem("\u6709" + entry.playerCount + "\u4EBA\u5728\u73A9",
						0, Fonts.FONT_SMALL);
				menu.addFlowItem("\u4E0B\u8F7D", 0xff4500);
				// The trailing flow item becomes the menu's only selectable entry, index 0, which
				// onCommand tests.
				menu.entries.addElement(menu.items.lastElement());
				// The inner menu starts unselectable, with entry 0 already chosen.
				menu.selectable = false;
				menu.selectIndex(0);
				imageItem.layoutForm(menu);
				boutiqueView.appendItem(imageItem);
				imageItem.layoutForm(menu);
			} else {
				TextAreaItem listItem = new TextAreaItem();
				listItem.padding = 6;
				listItem.topMargin = 0;
				listItem.width = boutiqueView.innerWidth;
				MenuList menu = new MenuList();
				menu.paddingRight = 2;
				menu.paddingTop = 6;
				menu.paddingBottom = 6;
				menu.itemGap = 0;
				menu.font = Fonts.FONT_SMALL;
				menu.clipping = false;
				listItem.layoutText(menu);
				RenderUtil.addWrappedText(menu, entry.label, menu.innerWidth,
						0x59a9de);
				menu.addFontItem("\u6709" + entry.playerCount + "\u4EBA\u5728\u73A9",
						0, Fonts.FONT_SMALL);
				menu.addFlowItem("\u4E0B\u8F7D", 0xff4500);
				menu.entries.addElement(menu.items.lastElement());
				menu.selectable = false;
				menu.selectIndex(0);
				listItem.layoutText(menu);
				boutiqueView.appendItem(listItem);
				listItem.x = originX;
				listItem.layoutText(menu);
			}
		}
		// An empty result shows a placeholder. Otherwise a pager is built from the static
		// totalCount and lastCount.
		if (items.size() == 0) {
			boutiqueView.appendItem(RenderUtil.createEmptyItem(boutiqueView.innerWidth,
					(byte) (contentWidth / 40)));
		} else {
			RenderUtil.addPager(boutiqueView, contentWidth, totalCount, lastCount);
		}
	}

	private void reloadItems() {
		GameMidlet.showLoading();
		new RankLoadThread(this).start();

	}

	private void loadItems() {
		// If there is no current user, the profile is loaded before fetching.
		if (GameMidlet.currentUser == null) {
			GameMidlet.loadProfile();
		}
		// Fetches only while items is null, so later calls reuse the cached list. RankLoadThread
		// sets it to null to force a new fetch.
		if (items == null) {
			items = GameMidlet.fetchRecommend(pageNo, pageSize);
			totalCount = GameMidlet.pageCount;
			lastCount = GameMidlet.currentPage;
			// pageNo takes the page the fetch reports, so the next page step starts from there.
			pageNo = lastCount;
			if (items.size() > 0) {
				FriendEntry entry = (FriendEntry) items.elementAt(0);
				String iconUrl = entry.iconUrl;
				System.out.println(iconUrl);
				Image image = null;
				// Any exception while loading the icon is swallowed. A failure or a null image
				// falls back to GameMidlet.defaultImage.
				try {
					image = GameMidlet.loadImage(iconUrl);
				} catch (Exception ex) {
				}
				if (image != null) {
					thumbnail = image;
				} else {
					thumbnail = GameMidlet.defaultImage;
				}
			}
		}
	}

	public void onUpdate() {
		super.onUpdate();
		// The list is made selectable on every update, so it always receives the keys.
		boutiqueView.selectable=true;
		boutiqueView.update();

	}

	public void onCommand(Object action, int status) {
		super.onCommand(action, status);
		if (action == boutiqueView) {
			ListItem listItem;
			switch ((listItem = boutiqueView.getSelectedItem()).kind) {
			case 0:
				String url;
				// Row 0 is the ImageItem, whose menu is form; the other rows are TextAreaItems,
				// whose menu is textArea. The row index also indexes items.
				if (boutiqueView.selectedIndex == 0) {
					ImageItem imageItem = (ImageItem) boutiqueView.getSelectedItem();
					if (imageItem.form.selectedIndex == 0) {
						url = ((FriendEntry) items.elementAt(boutiqueView.selectedIndex)).actionUrl;
						RenderUtil.openLink(GameMidlet.browser, url);
					}
				} else {
					TextAreaItem textItem = (TextAreaItem) boutiqueView.getSelectedItem();
					if (textItem.textArea.selectedIndex == 0) {
						url = ((FriendEntry) items.elementAt(boutiqueView.selectedIndex)).actionUrl;
						RenderUtil.openLink(GameMidlet.browser, url);
					}
				}
				break;
			case 1:
				TextAreaItem textItem = (TextAreaItem) listItem;
				if (textItem.textArea.selectedIndex != -1) {
					ListItem menuItem = (ListItem) textItem.textArea.entries
							.elementAt(textItem.textArea.selectedIndex);
					// An entry matching the fixed label lowers pageNo and any other entry raises
					// it. The reload then runs on a RankLoadThread.
					if (menuItem.text.equals("\u4E0A\u4E00\u9875")) {

						pageNo -= 1;
						reloadItems();
					} else {

						pageNo += 1;
						reloadItems();
					}
				}
				break;
			}
		}
	}

	public void goBack() {
		// From a game, back requests screen 0. Otherwise GameMidlet.exitToMain is called.
		if (GameMidlet.fromGame) {
			GameMidlet.display.pendingScreen = 0;
		} else {
			GameMidlet.exitToMain();
		}

	}

	static void refreshItems(RecommendScreen screen) {
		screen.loadItems();
	}

	static void rebuildView(RecommendScreen screen) {
		screen.buildView();
	}

}
