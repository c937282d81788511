/*
 * Shows one page of a ranking, chosen by the static rankType and rankFilter that RankScreen sets
 * before opening this screen. Each row shows the rank, the name, a formatted time, the score and,
 * for other players, a "发起挑战" entry that opens a challenge. The pager changes currentPage, and
 * RankPageThread refetches the page and rebuilds the list.
 */
package app;

import java.util.Vector;

public final class RankPageScreen extends BaseScreen {
    private int pageSize = 10;
    /**
     * The requested page number. The pager moves it by one, and loadPage replaces it with the page
     * number GameMidlet reports.
     */
    private int currentPage = 1;
    private int pageCount;
    private int shownPage;
    private Vector pageItems;
    public ItemList list;
    public static String title;
    public static String rankType;
    public static String rankFilter;

    public RankPageScreen() {
        System.out.println("CM_Rank_Single_Page");
        this.type = 2;
        super.title = title;
        this.loadPage();
        this.buildPage();
        this.addComponent(this.list);
        this.list.selectable = true;
        this.list.selectIndex(0);
    }

    /** 构建单页排行榜列表：名次与名称、分数、挑战按钮。 */
    private void buildPage() {
        this.list = new ItemList();
        this.list.setContentWidth(this.width);
        this.list.setBounds(this.x, this.top, this.width, this.height);
        int count = this.pageItems.size();

        for (int i = 0; i < count; ++i) {
            ScoreEntry entry = (ScoreEntry) this.pageItems.elementAt(i);
            TextAreaItem container = new TextAreaItem();
            container.width = this.list.width;
            MenuList infoBox = new MenuList();
            infoBox.paddingRight = 5;
            infoBox.paddingTop = 2;
            infoBox.itemGap = 2;
            infoBox.font = Fonts.FONT_SMALL;
            infoBox.clipping = false;
            container.layoutText(infoBox);

            // An empty name is replaced with "游客" inside the cached entry itself, so the change
            // stays in pageItems.
            if (entry.name == null || entry.name.length() == 0) {
                entry.name = "游客";
            }
            infoBox.addStyledItem(new StringBuffer(String.valueOf(entry.rank)).append(". ").append(entry.name).toString(), 0);
            System.out.println(entry.key);
            // The right-aligned item shows entry.key formatted as a time.
            infoBox.addRightItem(RenderUtil.formatTime(entry.key), 0);
            infoBox.addStyledItem(new StringBuffer("分数:").append(entry.score).toString(), 0);
            // The current user's own row gets no challenge entry, so its entries stay empty and
            // handleEvent ignores it.
            if (!entry.id.equals(GameMidlet.currentUser.id)) {
                infoBox.addFlowItem("发起挑战", 5876190);
                // The challenge text becomes the box's only selectable entry, which is why
                // handleEvent tests for selectedIndex 0.
                infoBox.entries.addElement(infoBox.items.lastElement());
            }
            infoBox.selectable = false;
            infoBox.selectIndex(0);
            container.layoutText(infoBox);
            this.list.appendItem(container);
            container.layoutText(infoBox);
        }
        // An empty page gets a placeholder instead of a pager.
        if (this.pageItems.size() == 0) {
            this.list.appendItem(RenderUtil.createEmptyItem(this.list.width, (byte) (this.screenWidth / 40)));
        } else {
            RenderUtil.addPager(this.list, this.screenWidth, this.pageCount, this.shownPage);
        }
    }

    /** 异步刷新当前页数据并重建列表。 */
    private void refreshPage() {
        GameMidlet.showLoading();
        new RankPageThread(this).start();
    }

    /** 拉取当前页数据并记录列表顶与总页数。 */
    private void loadPage() {
        this.pageItems = GameMidlet.loadRankPage(rankType, rankFilter, this.currentPage, this.pageSize);
        this.pageCount = GameMidlet.pageCount;
        this.shownPage = GameMidlet.currentPage;
        // currentPage is synced to the page number reported after the request. For example, a
        // request for page 0 continues from whatever page GameMidlet says was returned.
        this.currentPage = this.shownPage;
    }

    /** 每帧更新：刷新 UI 采集输入。 */
    public final void update() {
        super.update();
        // The list is the only component, so it is made selectable on every frame before it
        // handles the keys.
        this.list.selectable = true;
        this.list.update();
    }

    /** 处理行内事件：发起挑战或翻页。 */
    public final void handleEvent(Object source, int eventType) {
        super.handleEvent(source, eventType);
        if (source == this.list) {
            ListItem selectedItem = this.list.getSelectedItem();

            // Type 1 TextAreaItems are treated as the pager. Only the "上一页" text steps back, and
            // any other selected entry steps forward.
            switch (selectedItem.type) {
                case 1:
                    if (selectedItem instanceof TextAreaItem) {
                        TextAreaItem pager = (TextAreaItem) selectedItem;
                        if (pager.textArea.selectedIndex != -1) {
                            ListItem pageBtn = (ListItem) pager.textArea.entries.elementAt(pager.textArea.selectedIndex);
                            if (pageBtn.text.equals("上一页")) {
                                --this.currentPage;
                                this.refreshPage();
                            } else {
                                ++this.currentPage;
                                this.refreshPage();
                            }
                        }
                    }
                    break;

                case 0:
                    TextAreaItem container = (TextAreaItem) this.list.getSelectedItem();
                    if (container.textArea.entries.size() != 0 && container.textArea.selectedIndex == 0) {
                        // The list index matches the index in pageItems, because rows are appended
                        // in page order and the pager comes last.
                        ScoreEntry entry = (ScoreEntry) this.pageItems.elementAt(this.list.selectedIndex);
                        // The Challenge fields are static and must be set before pendingScreen is
                        // changed to 32.
                        Challenge.challengeType = 11;
                        Challenge.opponentId = entry.id;
                        Challenge.rankType = rankType;
                        GameMidlet.display.pendingScreen = 32;
                    }
                    break;
            }
        }
    }

    public final void handleRelease() {
        super.handleRelease();
    }

    public final void handlePress() {
        super.handlePress();
    }

    public final void goBack() {
        GameMidlet.display.pendingScreen = 1;
    }

    /**
     * Gives RankPageThread access to the private loader. It must run before buildPage so that
     * pageItems and the pager numbers are current.
     */
    static void loadPageFrom(RankPageScreen screen) {
        screen.loadPage();
    }

    static void buildPage(RankPageScreen screen) {
        screen.buildPage();
    }
}
