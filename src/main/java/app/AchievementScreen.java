/*
 * Achievement screen with two tabs. Index 0 lists the player's own achievements from two static
 * vectors, which are split once from GameMidlet.loadAchievements. Index 1 lists a paged ranking
 * fetched through loadAchievementPage. That ranking is rebuilt in place from the cached page, or
 * refetched by AchievementReloadThread when no page is cached or the pager moves. Key focus passes
 * between the tabs and whichever list is shown, and that state is tracked through the selectable
 * flags. The static page counters and vectors persist across instances of the screen.
 */
package app;

import java.util.Vector;
import ui.KeyState;

public final class AchievementScreen extends BaseScreen {
    /**
     * Page number sent with the next ranking request, starting at 1. The pager moves it by one,
     * and each load overwrites it with the page actually shown.
     */
    private static int currentPage;
    private static int pageSize;
    /**
     * Both are copied from GameMidlet after each load and handed to RenderUtil.addPager to draw
     * the page controls.
     */
    private static int pageCount;
    private static int shownPage;

    /**
     * Y coordinate where the lists begin: the header bottom plus tabHeight, once the tabs are
     * created.
     */
    private int contentTop;
    private int tabHeight;
    public ItemList lockedList;
    public ItemList achievementList;
    private ItemList2 tabs;

    /**
     * Current ranking page of ScoreEntry objects. Null means no page is loaded, and the ranking
     * tab then starts an asynchronous reload instead of building from the cache.
     */
    public static Vector achievements;
    public static Vector unlockedAchievements;
    public static Vector lockedAchievements;

    static {
        currentPage = 1;
        pageSize = 10;
    }

    public AchievementScreen() {
        this.contentTop = 0;
        this.tabHeight = 25;
        this.type = 3;
        this.top = this.headerBottom;
        // The split runs only when a cache is missing, so reopening the screen reuses the earlier
        // split without calling loadAchievements again.
        if (unlockedAchievements == null || lockedAchievements == null) {
            Vector list = GameMidlet.loadAchievements();
            int size = list.size();
            unlockedAchievements = new Vector<>();
            lockedAchievements = new Vector<>();

            for (int i = 0; i < size; ++i) {
                AchievementEntry entry = (AchievementEntry) list.elementAt(i);
                // Entries whose unlocked flag is false go to unlockedAchievements, and the rest go
                // to lockedAchievements. buildLockedList relies on this grouping.
                if (!entry.unlocked) {
                    unlockedAchievements.addElement(entry);
                } else {
                    lockedAchievements.addElement(entry);
                }
            }
        }
        this.font = Fonts.FONT_SMALL;
        this.contentTop = this.headerBottom;
        // The tabs sit at contentTop before it is advanced. Their selectedIndex 0 and 1 pick which
        // list handleEvent builds.
        this.tabs = this.createTabs("我的成就", "成就排行", this.left, this.contentTop, this.screenWidth, this.tabHeight, 0);
        this.tabs.owner = this;
        this.tabs.selectable = true;
        this.tabs.handlesKeys();
        this.contentTop += this.tabHeight;

        this.buildLockedList();
        this.addComponent(this.lockedList);
        this.lockedList.owner = this;
        // Focus starts on the tabs. The list receives keys only after update moves focus on key
        // action 6.
        this.lockedList.selectable = false;
        this.lockedList.handlesKeys();
    }

    private void buildAchievementList() {
        this.achievementList = new ItemList();
        this.achievementList.owner = this;
        this.achievementList.setContentWidth(this.width);
        this.achievementList.selectable = false;
        // Visible height is the screen height minus the tabs, 25 and 3. For example, on a
        // 320-pixel screen: 320 - 25 - 25 - 3 = 267.
        this.achievementList.setBounds(this.x, this.contentTop, this.width, this.screenHeight - this.tabHeight - 25 - 3);
        this.achievementList.owner = this;

        // achievements must be non-null here. handleEvent checks for null first, and the reload
        // thread calls this only after loading a page.
        int size = achievements.size();

        for (int i = 0; i < size; ++i) {
            ScoreEntry entry = (ScoreEntry) achievements.elementAt(i);
            TextAreaItem container = new TextAreaItem();
            container.padding = 6;
            container.width = this.achievementList.width;
            MenuList box = new MenuList();
            box.paddingRight = (byte) (this.screenWidth / 40);
            box.paddingTop = 6;
            box.itemGap = 6;
            box.font = Fonts.FONT_SMALL;
            box.clipping = false;
            container.layoutText(box);
            box.addStyledItem(entry.name, 0).font = Fonts.FONT_LARGE;
            System.out.println(entry.name);
            IconItem icon = new IconItem(0, GameMidlet.iconBadge);
            box.placeRight(icon);
            box.addLine("已获得" + entry.count + "个成就");
            box.addFlowItem(new StringBuffer().append(entry.value).toString(), 0);
            container.layoutText(box);
            this.achievementList.appendItem(container);
            container.layoutText(box);
            box.selectable = false;
            // The inner box is not selectable. The row as a whole is chosen through the outer
            // list, and handleEvent maps its selectedIndex back to achievements.
            box.selectIndex(0);
        }

        // An empty page gets a placeholder row instead of a pager, so handleEvent never sees the
        // pager in that case.
        if (size == 0) {
            this.achievementList.appendItem(RenderUtil.createEmptyItem(this.achievementList.width, (byte) (this.screenWidth / 40)));
        } else {
            RenderUtil.addPager(this.achievementList, this.screenWidth, pageCount, shownPage);
        }
    }

    /**
     * Builds the tab 0 list entirely from the two cached vectors, with no network call. The
     * lockedAchievements group comes first, showing imageUnlocked, points and a formatted time.
     * The unlockedAchievements group follows, showing imageLocked and a wrapped description.
     */
    private void buildLockedList() {
        this.lockedList = new ItemList();
        this.lockedList.setContentWidth(this.width);
        this.lockedList.selectable = false;
        this.lockedList.setBounds(this.x, this.contentTop, this.width, this.screenHeight - this.tabHeight - 25 - 3);
        this.lockedList.owner = this;
        int size = lockedAchievements.size();

        for (int i = 0; i < size; ++i) {
            AchievementEntry entry = (AchievementEntry) lockedAchievements.elementAt(i);
            ImageTextItem container = new ImageTextItem();
            container.padding = 6;
            container.showImage = true;
            container.setImage(GameMidlet.imageUnlocked);
            container.width = this.lockedList.width;
            MenuList box = new MenuList();
            box.paddingRight = (byte) (this.screenWidth / 40);
            box.paddingTop = 6;
            box.itemGap = 6;
            box.font = Fonts.FONT_SMALL;
            box.clipping = false;
            container.setTextArea(box);
            box.addStyledItem(entry.name, 0).font = Fonts.FONT_LARGE;
            box.appendItem(new IconItem(0, GameMidlet.iconBadge));
            box.addInlineText(new StringBuffer().append(entry.points).toString(), 0);
            // 宽屏时图标与信息同行，窄屏时另起一行
            if (this.screenWidth > 200) {
                ListItem infoIcon = new IconItem(0, GameMidlet.iconInfo);
                box.placeInline(infoIcon);
                // The info icon is moved to sit just left of the time text. For example, if the
                // time item lands at x 180 and the icon is 12 wide, the icon's x becomes 168.
                infoIcon.x = box.addFlowItem(RenderUtil.formatTime(entry.info), 0).x - infoIcon.width;
            } else {
                box.appendItem(new IconItem(0, GameMidlet.iconInfo));
                box.addTextLine(RenderUtil.formatTime(entry.info), 0);
            }
            box.selectable = false;
            box.selectIndex(0);
            container.setTextArea(box);
            this.lockedList.appendItem(container);
            container.setTextArea(box);
        }

        int unlockedSize = unlockedAchievements.size();

        for (int i = 0; i < unlockedSize; ++i) {
            AchievementEntry entry = (AchievementEntry) unlockedAchievements.elementAt(i);
            ImageTextItem container = new ImageTextItem();
            container.showImage = true;
            container.setImage(GameMidlet.imageLocked);
            container.width = this.lockedList.width;
            MenuList box = new MenuList();
            box.paddingRight = (byte) (this.screenWidth / 40);
            // This group uses tighter spacing of 2 instead of 6, and its container keeps the
            // default padding.
            box.paddingTop = 2;
            box.itemGap = 2;
            box.font = Fonts.FONT_SMALL;
            box.clipping = false;
            container.setTextArea(box);
            box.addStyledItem(entry.name, 0).font = Fonts.FONT_LARGE;
            // The description is wrapped to the box width, so a long text adds lines and raises
            // the row height computed by setTextArea.
            RenderUtil.addText(box, entry.description, box.width, 0);
            container.setTextArea(box);
            this.lockedList.appendItem(container);
            container.setTextArea(box);
            box.selectable = false;
            box.selectIndex(0);
        }

        // The placeholder appears only when both groups are empty.
        if (size + unlockedSize == 0) {
            this.lockedList.appendItem(RenderUtil.createEmptyItem(this.lockedList.width, (byte) (this.screenWidth / 40)));
        }
    }

    /** 拉取当前页并重建成就列表。 */
    private void reloadAchievements() {
        // The loading indicator is shown first. The thread replaces it with the rebuilt list and
        // calls GameMidlet.refresh when it finishes.
        GameMidlet.showLoading();
        new AchievementReloadThread(this).start();
    }

    public final void handleEvent(Object source, int eventType) {
        super.handleEvent(source, eventType);
        if (source == this.tabs) {
            // Tab 0 rebuilds the list from the cached vectors on every switch. Both lists are
            // removed first so that only one is ever in components.
            if (this.tabs.selectedIndex == 0) {
                this.components.removeElement(this.achievementList);
                this.components.removeElement(this.lockedList);
                this.buildLockedList();
                this.components.addElement(this.lockedList);
                if (this.achievementList != null) {
                    this.achievementList.selectable = false;
                }
                this.lockedList.selectable = false;
                // Clearing the selection and leaving the list unselectable keeps key focus on the
                // tabs.
                this.lockedList.selectIndex(-1);
                return;
            }
            // Tab 1 without a cached page removes both lists and reloads asynchronously. The
            // thread later adds achievementList and gives it focus.
            if (achievements == null) {
                this.components.removeElement(this.lockedList);
                this.components.removeElement(this.achievementList);
                this.reloadAchievements();
                return;
            }
            this.components.removeElement(this.lockedList);
            this.components.removeElement(this.achievementList);
            // With a cached page, the list is rebuilt synchronously from it and focus stays on the
            // tabs.
            this.buildAchievementList();
            this.components.addElement(this.achievementList);
            this.achievementList.selectable = false;
            if (this.lockedList != null) {
                this.lockedList.selectable = false;
            }
            this.achievementList.selectIndex(-1);
            return;
        }
        if (source == this.achievementList) {
            ListItem selectedItem = this.achievementList.getSelectedItem();
            // Type 0 rows are ranking entries. Their index in the list equals their index in
            // achievements, because rows are appended in the same order and the pager comes after
            // them.
            switch (selectedItem.type) {
                case 0:
                    // RankDetailScreen reads these static fields when it is shown, so they must be
                    // set before pendingScreen is changed.
                    RankDetailScreen.entry = (ScoreEntry) achievements.elementAt(this.achievementList.selectedIndex);
                    RankDetailScreen.title = "成就排行";
                    GameMidlet.display.pendingScreen = 111;
                    break;

                case 1:
                    if (selectedItem instanceof TextAreaItem) {
                        TextAreaItem pager = (TextAreaItem) selectedItem;
                        if (pager.textArea.selectedIndex != -1) {
                            ListItem pageBtn = (ListItem) pager.textArea.entries.elementAt(pager.textArea.selectedIndex);
                            // Only the "上一页" text steps back. Any other selected pager entry steps
                            // forward, and loadAchievementPage then replaces currentPage with the
                            // reported page.
                            if (pageBtn.text.equals("上一页")) {
                                --currentPage;
                                this.reloadAchievements();
                            } else {
                                ++currentPage;
                                this.reloadAchievements();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Routes keys by focus. With the tabs focused, key action 6 hands focus to the current tab's
     * list. With a list focused, key action 1 on its first row hands focus back to the tabs.
     * Otherwise the focused list handles the keys.
     */
    public final void update() {
        super.update();
        if (this.tabs.selectable) {
            this.tabs.update();
            switch (KeyState.keyAction) {
                case 6:
                    if (this.tabs.selectedIndex == 0) {
                        this.tabs.selectable = false;
                        this.lockedList.selectable = true;
                        this.lockedList.handlesKeys();
                    } else if (this.tabs.selectedIndex == 1) {
                        this.tabs.selectable = false;
                        this.achievementList.selectable = true;
                        this.achievementList.handlesKeys();
                    }
                // Case 6 falls through, so both paths return after the tabs have been updated.
                default:
                    return;
            }
        } else if (this.lockedList != null && this.lockedList.selectable) {
            if (KeyState.keyAction == 1 && this.lockedList.selectedIndex == 0) {
                // The inner box of the focused row is deselected as well, so no entry stays
                // highlighted after focus leaves the list.
                if (this.lockedList.getSelectedItem() instanceof ImageTextItem) {
                    ImageTextItem textItem = (ImageTextItem) this.lockedList.getSelectedItem();
                    textItem.textArea.selectable = false;
                    textItem.textArea.selectIndex(-1);
                }

                this.tabs.selectable = true;
                this.lockedList.selectable = false;
                this.lockedList.selectIndex(-1);
                return;
            }

            this.lockedList.update();
        } else if (this.achievementList != null && this.achievementList.selectable) {
            if (KeyState.keyAction == 1 && this.achievementList.selectedIndex == 0) {
                if (this.achievementList.getSelectedItem() instanceof ImageTextItem) {
                    ImageTextItem textItem = (ImageTextItem) this.achievementList.getSelectedItem();
                    textItem.textArea.selectable = false;
                    textItem.textArea.selectIndex(-1);
                }

                this.tabs.selectable = true;
                this.achievementList.selectable = false;
                this.achievementList.selectIndex(-1);
            } else {
                this.achievementList.update();
            }
        }

    }

    public final void goBack() {
        GameMidlet.display.pendingScreen = 0;
    }

    /**
     * The request uses the fixed filter "-1" and the current page number. currentPage is then
     * synced to the page number GameMidlet reports, so the next previous or next step starts from
     * the page actually shown.
     */
    static void loadAchievementPage(AchievementScreen screen) {
        achievements = GameMidlet.loadAchievementPage("-1", currentPage, pageSize);
        pageCount = GameMidlet.pageCount;
        shownPage = GameMidlet.currentPage;
        currentPage = shownPage;
    }

    /**
     * Gives the reload thread access to the private builder. The thread must remove the old list
     * before calling this.
     */
    static void buildAchievementListFrom(AchievementScreen screen) {
        screen.buildAchievementList();
    }
}
