/*
 * Shows one page of user search results for the nickname and phone keys stored by setSearchKeys,
 * which must run before the screen is built because the constructor fetches page 1 synchronously.
 * Each row holds the user's nickname, rank and phone, plus add-friend and view entries. Picking
 * add sends a friend request, and picking view opens FriendProfileScreen for that user. Paging
 * goes through ResultReloadThread, which refetches with the stored keys and swaps the list; back
 * navigation sets the pending screen to 52.
 */
package app;

import java.util.Vector;

import ui.KeyState;

public final class SearchResultScreen extends BaseScreen {
    /**
     * pageNo is the page requested and is replaced by GameMidlet.currentPage after a fetch, while
     * total and pages keep pageCount and currentPage for the pager.
     */
    private int pageNo;
    private int pageSize;
    private int total;
    private int pages;
    /**
     * Static, so the keys outlive the screen and are reused by every page reload until they are
     * set again.
     */
    private static String nickname;
    private static String phone;
    public ItemList2 resultList;
    private Vector results;

    public static void setSearchKeys(String nicknameKey, String phoneKey) {
        nickname = nicknameKey;
        phone = phoneKey;
    }

    public SearchResultScreen() {
        this.pageNo = 1;
        this.pageSize = 10;
        this.type = 2;
        this.title = "\u641c\u7d22\u7ed3\u679c";
        int startY = this.top;
        this.loadResults();
        this.buildResultList();
        this.addComponent(this.resultList);
        this.resultList.selectable = true;
        this.resultList.selectIndex(0);
    }

    /**
     * Builds a new list from results: one row per entry, then an empty-state item or a pager. The
     * caller adds it to components, and reloads remove the old list first.
     */
    private void buildResultList() {
        this.resultList = new ItemList();
        this.resultList.setWidth(this.listWidth);
        this.resultList.locked = true;
        this.resultList.setBounds(this.left, this.top, this.width, this.height);

        for(int i = 0; i < this.results.size(); ++i) {
            ScoreEntry entry = (ScoreEntry)this.results.elementAt(i);
            TextAreaItem row;
            (row = new TextAreaItem()).width = this.resultList.innerWidth;
            MenuList menu;
            (menu = new MenuList()).paddingRight = 5;
            menu.paddingBottom = 2;
            menu.paddingTop = 2;
            menu.font = Fonts.FONT_SMALL;
            menu.clipping = false;
            row.layoutText(menu);
            menu.addStyledItem(entry.nickname, 0);
            // Rank and phone are joined into one string, so rank 3 and phone 555 give 3555; the
            // text then starts at half the inner width, 100 for a width of 200.
            ListItem info = new ListItem(0, (new StringBuffer(String.valueOf(entry.rank))).append(entry.phone).toString(), menu.font);
            menu.placeInline(info);
            info.x = this.resultList.innerWidth / 2;
            // entries receive the add item first and the view button second, so inner index 0
            // means add and 1 means view.
            menu.entries.addElement(menu.addStyledItem("\u6dfb\u52a0\u597d\u53cb", 5876190));
            ListItem viewButton = new ListItem(5876190, "\u67e5\u770b", menu.font);
            menu.placeInline(viewButton);
            viewButton.x = this.resultList.innerWidth / 2;
            menu.entries.addElement(menu.items.lastElement());
            menu.selectable = false;
            menu.selectIndex(0);
            row.layoutText(menu);
            this.resultList.appendItem(row);
            row.layoutText(menu);
        }

        if(this.results.size() == 0) {
            // The empty-state size is listWidth / 40 as a byte, for example 6 for a width of 240.
            this.resultList.appendItem(RenderUtil.createEmptyItem(this.resultList.innerWidth, (byte)(this.listWidth / 40)));
        } else {
            RenderUtil.addPager(this.resultList, this.listWidth, this.total, this.pages);
        }
    }

    private void reloadResultsAsync() {
        GameMidlet.showLoading();
        (new ResultReloadThread(this)).start();
    }

    private void loadResults() {
        // Uses the static keys, so setSearchKeys must have run; the paging values are copied right
        // after the fetch.
        this.results = GameMidlet.searchUsers(nickname, phone, this.pageNo, this.pageSize);
        this.total = GameMidlet.pageCount;
        this.pages = GameMidlet.currentPage;
        this.pageNo = this.pages;
    }

    public final void handleKey() {
        super.handleKey();
        // Only action 1 on the first row is handled specially before the normal update.
        if(this.resultList.selectable) {
            switch (KeyState.keyAction) {
                case 1: {
                    // moving up from the first row wraps to the last one
                    if(this.resultList.selectedIndex == 0) {
                        // items.size() is one past the last index, and the update below then
                        // handles the key from there.
                        this.resultList.selectedIndex = (short)this.resultList.items.size();
                        break;
                    }
                    break;
                }
            }
        }

        // The list is made selectable on every key, whatever happened above.
        this.resultList.selectable = true;
        this.resultList.update();
    }

    public final void handleEvent(Object sender, int event) {
        super.handleEvent(sender, event);
        if(sender == this.resultList) {
            ListItem selected = this.resultList.getSelectedItem();
            // Type 0 items are result rows and type 1 is the pager.
            switch (selected.type) {
                case 0: {
                    TextAreaItem row = (TextAreaItem)this.resultList.getSelectedItem();
                    // Inner index 0 is the add entry; any other index, the view entry included,
                    // opens the profile.
                    if(row.textArea.selectedIndex == 0) {
                        // The row index equals the results index because rows were appended in
                        // result order before the pager.
                        ScoreEntry entry = (ScoreEntry)this.results.elementAt(this.resultList.selectedIndex);
                        GameMidlet.addFriend(entry.userId);
                        return;
                    }

                    // The profile screen reads selectedFriend in its constructor and uses
                    // nextScreen to return here, so both are set before the pending screen
                    // changes.
                    FriendProfileScreen.selectedFriend = (ScoreEntry)this.results.elementAt(this.resultList.selectedIndex);
                    FriendProfileScreen.nextScreen = "\u597d\u53cb\u641c\u7d22\u7ed3\u679c";
                    GameMidlet.display.pendingScreen = 111;
                    return;
                }
                case 1: {
                    TextAreaItem pager = (TextAreaItem)selected;
                    // -1 means nothing in the pager is selected; the label checked is the one
                    // FriendProfileScreen logs as prePage, and any other entry counts as next
                    // page.
                    if(pager.textArea.selectedIndex != -1) {
                        ListItem entry = (ListItem)pager.textArea.entries.elementAt(pager.textArea.selectedIndex);
                        if(entry.text.equals("\u4e0a\u4e00\u9875")) {
                            --this.pageNo;
                            this.reloadResultsAsync();
                            return;
                        }

                        ++this.pageNo;
                        this.reloadResultsAsync();
                        return;
                    }
                    break;
                }
            }

        }
    }

    public final void navigateBack() {
        GameMidlet.display.pendingScreen = 52;
    }

    /**
     * Package-level hooks that let ResultReloadThread call the private loader and builder.
     */
    static void reloadResults(SearchResultScreen screen) {
        screen.loadResults();
    }

    static void rebuildResults(SearchResultScreen screen) {
        screen.buildResultList();
    }
}
