/*
 * Category menu for rankings. It loads the rankings and shows the entries of kind "-1". Choosing
 * an entry either lists its children, the entries whose kind equals its id, in place, or opens a
 * leaf ranking. Leaf id "0" opens OverallRankScreen, and other leaves open RankPageScreen with the
 * entry's id and key.
 */
package app;

import java.util.Vector;

public final class RankScreen extends BaseScreen {
    private ItemList list;
    private Vector filteredRankings;
    public static Vector rankings;

    /** 加载排行榜并按类型过滤，构建列表。 */
    public RankScreen() {
        this.title = "排行";
        this.type = 2;
        try {
            // The load is tried twice. Only a failure of the second attempt is printed.
            GameMidlet.loadData();
        } catch (Exception ignored) {
            try {
                GameMidlet.loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If rankings is still null no list is built, and update returns early so the missing list
        // is never used.
        if (rankings != null) {
            this.filteredRankings = filterByKind("-1");
        }
        if (rankings != null) {
            this.buildList();
            this.addComponent(this.list);
            this.list.selectable = true;
            this.list.selectIndex(0);
        }
    }

    /** 构建排行榜列表 UI。 */
    private void buildList() {
        this.list = new ItemList();
        this.list.setContentWidth(this.screenWidth);
        this.list.setBounds(this.x, this.top, this.width, this.height);
        int count = this.filteredRankings.size();
        for (int i = 0; i < count; ++i) {
            RankEntry entry = (RankEntry) this.filteredRankings.elementAt(i);
            TextAreaItem container = new TextAreaItem();
            container.width = this.list.width;
            MenuList rankBox = new MenuList();
            rankBox.padding = 10;
            rankBox.paddingRight = (byte) (this.screenWidth / 40);
            rankBox.paddingTop = rankBox.itemGap = 3;
            rankBox.font = Fonts.FONT_MEDIUM;
            rankBox.clipping = false;
            container.layoutText(rankBox);
            rankBox.addStyledItem(entry.name, 5876190).font = Fonts.FONT_MEDIUM;
            // The name item is made the only selectable entry, so selecting a row gives
            // textArea.selectedIndex 0.
            rankBox.entries.addElement(rankBox.items.lastElement());
            container.layoutText(rankBox);
            this.list.appendItem(container);
            container.layoutText(rankBox);
        }
    }

    /**
     * Linear scan of all rankings keeping those whose kind equals the argument. It returns an
     * empty vector when nothing matches, which marks a leaf.
     */
    private static Vector filterByKind(String kind) {
        Vector result = new Vector<>();
        int total = rankings.size();

        for (int i = 0; i < total; ++i) {
            RankEntry entry = (RankEntry) rankings.elementAt(i);
            if (entry.kind.equals(kind)) {
                result.addElement(entry);
            }
        }
        return result;
    }

    /** 每帧更新：刷新 UI 采集输入。 */
    public final void update() {
        super.update();

        if (rankings == null) {
            return;
        }
        this.list.update();
    }

    /** 选中条目后进入其子分类或对应的排行页。 */
    public final void handleEvent(Object source, int eventType) {
        super.handleEvent(source, eventType);
        if (source == this.list) {
            ListItem selectedItem = this.list.getSelectedItem();
            if (selectedItem instanceof TextAreaItem) {
                TextAreaItem btn = (TextAreaItem) selectedItem;
                if (btn.textArea.selectedIndex == 0) {
                    // The list index maps to filteredRankings because rows are appended in that
                    // order.
                    RankEntry entry = (RankEntry) this.filteredRankings.elementAt(this.list.selectedIndex);
                    Vector filtered = filterByKind(entry.id);

                    if (filtered.size() == 0) {
                        // The static fields of the target screen are set before pendingScreen is
                        // changed. overallList is cleared so that OverallRankScreen loads data for
                        // the new title.
                        if (entry.id.equals("0")) {
                            OverallRankScreen.title = entry.name;
                            OverallRankScreen.overallList = null;
                            OverallRankScreen.rankTitle = entry.id;
                            GameMidlet.display.pendingScreen = 12;
                        } else {
                            RankPageScreen.rankType = entry.id;
                            RankPageScreen.rankFilter = entry.key;
                            RankPageScreen.title = entry.name;
                            GameMidlet.display.pendingScreen = 11;
                        }
                    } else {
                        // Drilling down replaces the shown level in place. goBack requests screen
                        // 0 at every level.
                        this.filteredRankings = filtered;
                        this.components.removeElement(this.list);
                        this.buildList();
                        this.list.selectable = true;
                        this.list.handlesKeys();
                        this.addComponent(this.list);
                    }
                }
            }
        }
    }

    public final void goBack() {
        GameMidlet.display.pendingScreen = 0;
    }
}
