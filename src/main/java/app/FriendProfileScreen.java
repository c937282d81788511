/*
 * Shows a chosen user's profile card with nickname, phone and an add-friend entry, a two-tab bar
 * under it, and below that either a paged list of that user's friend entries or a paged list of
 * their games. The static selectedFriend must be set before construction, and nextScreen picks
 * where back navigation goes. Focus is tracked by the selectable flags of the card form, tab bar
 * and lists, and handleKey checks them in that order. Page changes and the first game load run on
 * worker threads that fetch through GameMidlet, rebuild the list and swap it into components.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import ui.KeyState;

public final class FriendProfileScreen extends BaseScreen {
    /**
     * Page requested for the friend list; after each fetch it is replaced by the page GameMidlet
     * reports.
     */
    private int friendPage;
    private int friendPageSize;
    /**
     * friendTotal and friendPages copy GameMidlet.pageCount and currentPage after a fetch and are
     * passed to addPager unchanged.
     */
    private int friendTotal;
    private int friendPages;
    /**
     * Game paging mirrors the friend fields but stays at its defaults until the second tab is
     * first opened.
     */
    private int gamePage;
    private int gamePageSize;
    private int gameTotal;
    private int gamePages;
    /**
     * Must be set before this screen is built, because the constructor reads its nickname and
     * phone, and the fetches and the add-friend call read its userId.
     */
    public static ScoreEntry selectedFriend;
    /**
     * Compared by reference in navigateBack, so it has to be assigned one of the same literals
     * used there.
     */
    public static String nextScreen;
    public ItemList2 friendsList;
    private Vector friends;
    /**
     * Null until the game tab first triggers a fetch; handleEvent uses null to decide whether to
     * load.
     */
    private Vector games;
    public ItemList2 gamesList;
    private ImageItem profileCard;
    private ItemList2 tabBar;
    /**
     * Running y for the vertical layout; once the constructor finishes it is the top edge of both
     * lists.
     */
    private int cursorY;
    /**
     * Icon for the first game card, loaded once from the first game's iconUrl and kept across page
     * reloads.
     */
    private Image defaultIcon;

    public FriendProfileScreen() {
        super();
        this.friendPage = 1;
        this.friendPageSize = 10;
        this.gamePage = 1;
        this.gamePageSize = 10;
        this.defaultIcon = null;
        this.type = 1;
        this.cursorY = this.top;
        this.buildAddFriendButton();
        this.addComponent(this.profileCard);
        // The card starts at top, then come a 1 px gap, 2 px more and the 25 px tab bar, then the
        // list. With top 30 and a card 50 tall, the lists start at y 108.
        this.cursorY = this.profileCard.y + this.profileCard.height;
        ++this.cursorY;
        this.font = Fonts.FONT_SMALL;
        int listWidth = this.listWidth;
        this.cursorY += 2;
        // Tab 0 shows the friend list and tab 1 the game list; the bar's 25 px height matches the
        // step added to cursorY below.
        this.tabBar = this.createTabs("TA\u7684\u52a8\u6001", "TA\u7684\u6e38\u620f", this.left, this.cursorY, this.width, 25, 6);
        this.tabBar.selectable = true;
        this.tabBar.selectFirst();
        this.cursorY += 25;
        // Friends load synchronously here, while games wait for the second tab.
        this.loadFriends();
        this.buildFriendList();
        this.addComponent(this.friendsList);
        // The list starts unfocused, so focus begins on the tab bar.
        this.friendsList.selectable = false;
    }

    /**
     * Builds the profile card at the top with the default avatar and a form of nickname, phone and
     * a right-placed entry. That last item is pushed into entries so it can be selected, and the
     * owner is set so handleEvent can match the form as sender.
     */
    private void buildAddFriendButton() {
        this.profileCard = new ImageItem(this.top, this.width);
        this.profileCard.setIcon(GameMidlet.defaultAvatar);
        MenuList menu;
        (menu = new MenuList()).font = Fonts.FONT_MEDIUM;
        // The form gets the card width left after the icon and its spacing; with width 240, a 40
        // px icon, iconLeft 9, rightPadding 4 and iconGap 9 that is 178.
        menu.innerWidth = this.profileCard.width - this.profileCard.icon.getWidth() - this.profileCard.iconLeft - this.profileCard.rightPadding - this.profileCard.iconGap;
        menu.paddingTop = 5;
        menu.addStyledItem(selectedFriend.nickname, 5876190);
        System.out.println((new StringBuffer("++++")).append(selectedFriend.phone).toString());
        menu.addStyledItem(selectedFriend.phone, 0);
        menu.placeRight(new ListItem(16748288, "\u52a0\u597d\u53cb", menu.font));
        menu.entries.addElement(menu.items.lastElement());
        menu.selectable = false;
        this.profileCard.layoutForm(menu);
        this.profileCard.form.owner = this;
    }

    /**
     * Fetches the current friend page for selectedFriend; called by the constructor and, through
     * reloadFriends, by FriendReloadThread.
     */
    private void loadFriends() {
        this.friends = GameMidlet.fetchFriends(selectedFriend.userId, this.friendPage, this.friendPageSize);
        this.friendTotal = GameMidlet.pageCount;
        this.friendPages = GameMidlet.currentPage;
        // Adopting the reported page keeps later +1 and -1 steps relative to the page the fetch
        // actually returned.
        this.friendPage = this.friendPages;
    }

    public final void handleKey() {
        super.handleKey();
        // The branch order decides which area receives the key: the card form, then the tab bar,
        // then the friend list, then the game list.
        if(this.profileCard.form.selectable) {
            switch (KeyState.keyAction) {
                // Action 6 leaves the card: it is rebuilt from scratch, which drops the old form's
                // selection state, and focus returns to the tab bar.
                case 6: {
                    this.tabBar.selectable = true;
                    this.components.removeElement(this.profileCard);
                    this.profileCard = null;
                    this.buildAddFriendButton();
                    this.addComponent(this.profileCard);
                    this.profileCard.form.selectable = false;
                    return;
                }
                case 8: {
                    this.profileCard.form.update();
                    return;
                }
                default:
                    return;
            }
        } else if(this.tabBar.selectable) {
            // The tab bar processes the key before the focus checks below run.
            this.tabBar.update();
            switch (KeyState.keyAction) {
                // Action 1 moves focus up into the card form and selects its first entry.
                case 1: {
                    this.profileCard.form.selectable = true;
                    this.profileCard.form.selectFirst();
                    this.tabBar.selectable = false;
                    return;
                }
                // Action 6 hands focus to the list of the selected tab and selects its first row.
                case 6: {
                    if(this.tabBar.selectedIndex == 0) {
                        this.tabBar.selectable = false;
                        this.friendsList.selectable = true;
                        this.friendsList.selectFirst();
                        return;
                    }

                    if(this.tabBar.selectedIndex == 1) {
                        this.tabBar.selectable = false;
                        this.gamesList.selectable = true;
                        this.gamesList.selectFirst();
                        return;
                    }
                    return;
                }
                default:
                    return;
            }
        } else if(this.friendsList != null && this.friendsList.selectable) {
            // Action 1 on the first row returns focus to the tab bar and clears the row selection
            // with -1.
            if(KeyState.keyAction == 1 && this.friendsList.selectedIndex == 0) {
                this.tabBar.selectable = true;
                this.friendsList.selectable = false;
                this.friendsList.selectIndex(-1);
            } else {
                this.friendsList.update();
            }
        } else if(this.gamesList != null && this.gamesList.selectable) {
            // An empty game list also counts as being at the top, so focus can leave it.
            if(KeyState.keyAction == 1 && (this.gamesList.selectedIndex == 0 || this.gamesList.items.size() == 0)) {
                this.tabBar.selectable = true;
                this.gamesList.selectable = false;
                // The first game row is an ImageItem whose inner form must be switched off as
                // well.
                ListItem card = this.gamesList.getSelectedItem();
                if(card instanceof ImageItem) ((ImageItem)card).form.selectable = false;
                // The index is set directly to -1 and then scrolled into view.
                this.gamesList.selectedIndex = -1;
                this.gamesList.ensureSelectionVisible();
            } else {
                this.gamesList.update();
            }
        }
    }

    public final void handleEvent(Object sender, int event) {
        super.handleEvent(sender, event);
        // Events from the card's form mean its entry was picked, so a friend request goes out for
        // selectedFriend.
        if(sender == this.profileCard.form) {
            System.out.println("addFriendButton press");
            GameMidlet.addFriend(selectedFriend.userId);
            System.out.println("addFriendButton press");
        } else if(sender == this.tabBar) {
            // Tab 0 rebuilds the friend list from the cached vector without fetching.
            if(this.tabBar.selectedIndex == 0) {
                this.components.removeElement(this.gamesList);
                this.components.removeElement(this.friendsList);
                this.buildFriendList();
                this.components.addElement(this.friendsList);
                this.friendsList.selectable = false;
                if(this.gamesList != null) {
                    this.gamesList.selectable = false;
                }
            } else if(this.tabBar.selectedIndex == 1) {
                // The first visit to tab 1 fetches games on a thread, which builds and focuses the
                // list when done.
                if(this.games == null) {
                    this.reloadGamesAsync();
                    return;
                }

                // Later visits rebuild from the cached games and put focus in the list.
                this.components.removeElement(this.friendsList);
                this.components.removeElement(this.gamesList);
                this.buildGameList();
                this.components.addElement(this.gamesList);
                this.friendsList.selectable = false;
                this.gamesList.selectable = true;
            }
        } else if(sender == this.friendsList) {
            ListItem selected = this.friendsList.getSelectedItem();
            // Only type 1 items, the pager row, act here; friend rows do nothing when picked.
            switch (selected.type) {
                case 1: {
                    TextAreaItem pager = (TextAreaItem)selected;
                    // -1 means nothing inside the pager is selected. The label checked is the one
                    // logged as prePage, and any other pager entry counts as next page.
                    if(pager.textArea.selectedIndex != -1) {
                        ListItem entry = (ListItem)pager.textArea.entries.elementAt(pager.textArea.selectedIndex);
                        if(entry.text.equals("\u4e0a\u4e00\u9875")) {
                            System.out.println("...prePage");
                            --this.friendPage;
                            this.reloadFriendsAsync();
                        } else {
                            System.out.println("...nextPage");
                            ++this.friendPage;
                            this.reloadFriendsAsync();
                        }
                    }
                    break;
                }
            }
        } else if(sender == this.gamesList) {
            ListItem selected = this.gamesList.getSelectedItem();
            // Type 0 items are game rows and type 1 is the pager.
            switch (selected.type) {
                case 0: {
                    // Row 0 is the ImageItem card and later rows are TextAreaItems, matching
                    // buildGameList; in both, inner index 0 is the download entry.
                    if(this.gamesList.selectedIndex == 0) {
                        ImageItem card = (ImageItem)this.gamesList.getSelectedItem();
                        if(card.form.selectedIndex == 0) {
                            // The row index doubles as the index into games, which holds because
                            // rows are appended in game order and the pager comes last.
                            String url = ((FriendEntry)this.games.elementAt(this.gamesList.selectedIndex)).downloadUrl;
                            RenderUtil.openUrl(GameMidlet.midlet, url);
                        }
                    } else {
                        TextAreaItem row = (TextAreaItem)this.gamesList.getSelectedItem();
                        if(row.textArea.selectedIndex == 0) {
                            String url = ((FriendEntry)this.games.elementAt(this.gamesList.selectedIndex)).downloadUrl;
                            RenderUtil.openUrl(GameMidlet.midlet, url);
                        }
                    }
                    break;
                }
                case 1: {
                    TextAreaItem pager = (TextAreaItem)selected;
                    if(pager.textArea.selectedIndex != -1) {
                        ListItem entry = (ListItem)pager.textArea.entries.elementAt(pager.textArea.selectedIndex);
                        if(entry.text.equals("\u4e0a\u4e00\u9875")) {
                            System.out.println("...prePage");
                            --this.gamePage;
                            this.reloadGamesAsync();
                        } else {
                            System.out.println("...nextPage");
                            ++this.gamePage;
                            this.reloadGamesAsync();
                        }
                    }
                    break;
                }
            }
        }

    }

    /**
     * Builds a fresh friend list from the friends vector: one text row per entry, then either an
     * empty-state item or a pager. The caller must remove any old list from components and add the
     * new one.
     */
    public final void buildFriendList() {
        this.friendsList = new ItemList();
        this.friendsList.setWidth(this.width);
        this.friendsList.locked = true;
        this.friendsList.selectable = false;
        this.friendsList.owner = this;

        for(int i = 0; i < this.friends.size(); ++i) {
            FriendInfo friend = (FriendInfo)this.friends.elementAt(i);
            TextAreaItem row = new TextAreaItem();
            System.out.println((new StringBuffer("---------------")).append(friend.name).toString());
            row.width = this.friendsList.innerWidth;
            MenuList menu;
            (menu = new MenuList()).paddingRight = 5;
            menu.paddingBottom = 2;
            menu.paddingTop = 2;
            menu.font = Fonts.FONT_SMALL;
            menu.clipping = false;
            // layoutText runs before addText reads menu.innerWidth, again after the text is in,
            // and once more after appendItem.
            row.layoutText(menu);
            RenderUtil.addText(menu, friend.name, menu.innerWidth, 0);
            menu.selectable = false;
            menu.selectIndex(0);
            row.layoutText(menu);
            this.friendsList.appendItem(row);
            row.layoutText(menu);
        }

        if(this.friends.size() == 0) {
            // The empty-state item's size is listWidth / 40 cast to a byte, for example 6 for a
            // width of 240.
            this.friendsList.appendItem(RenderUtil.createEmptyItem(this.friendsList.innerWidth, (byte)(this.listWidth / 40)));
        } else {
            RenderUtil.addPager(this.friendsList, this.listWidth, this.friendTotal, this.friendPages);
        }

        // The list fills from cursorY down: with height 260 and cursorY 108 it is 260 + 25 - 108 =
        // 177 tall.
        this.friendsList.setBounds(this.left, this.cursorY, this.width, this.height + 25 - this.cursorY);
        this.friendsList.selectable = false;
    }

    /**
     * Builds a fresh game list: the first game as an ImageItem card with a 35x35 icon and the rest
     * as text rows, each with a right-placed download entry, then an empty-state item or a pager.
     * It requires games to be non-null, and defaultIcon is set by loadGames whenever games is
     * non-empty.
     */
    public final void buildGameList() {
        this.gamesList = new ItemList();
        this.gamesList.setWidth(this.width);
        this.gamesList.locked = true;
        this.gamesList.selectable = false;
        this.gamesList.owner = this;

        for(int i = 0; i < this.games.size(); ++i) {
            FriendEntry game = (FriendEntry)this.games.elementAt(i);
            System.out.println("this is listBind_TA_Game");
            if(i == 0) {
                // the first game is shown with its icon
                ImageItem card;
                (card = new ImageItem()).verticalPadding = 6;
                card.iconLeft = 0;
                card.rightPadding = 0;
                card.highlighted = false;
                card.iconGap = 0;
                card.setIcon(RenderUtil.scaleImage(this.defaultIcon, 35, 35));
                card.width = this.gamesList.innerWidth;
                MenuList menu;
                (menu = new MenuList()).paddingLeft = 0;
                menu.paddingRight = 5;
                menu.paddingBottom = 2;
                menu.paddingTop = 2;
                menu.itemGap = 0;
                menu.font = Fonts.FONT_SMALL;
                menu.clipping = false;
                card.layoutForm(menu);
                RenderUtil.addText(menu, game.gameName, menu.innerWidth, 5876190);
                ListItem downloadButton = new ListItem(16580608, "\u4e0b\u8f7d", menu.font);
                menu.setText("");
                menu.placeRight(downloadButton);
                // The download entry is added to entries, and handleEvent treats inner index 0 as
                // this entry.
                menu.entries.addElement(menu.items.lastElement());
                menu.selectable = false;
                menu.selectIndex(0);
                card.layoutForm(menu);
                this.gamesList.appendItem(card);
                card.layoutForm(menu);
            } else {
                TextAreaItem row;
                (row = new TextAreaItem()).padding = 6;
                row.topMargin = 0;
                System.out.println("this is listBind_TA_Game");
                row.width = this.gamesList.innerWidth;
                MenuList menu;
                (menu = new MenuList()).paddingRight = 5;
                menu.paddingBottom = 6;
                menu.paddingTop = 6;
                menu.itemGap = 0;
                menu.font = Fonts.FONT_SMALL;
                menu.clipping = false;
                row.layoutText(menu);
                RenderUtil.addText(menu, game.gameName, menu.innerWidth, 5876190);
                ListItem downloadButton = new ListItem(16580608, "\u4e0b\u8f7d", menu.font);
                menu.setText("");
                menu.placeRight(downloadButton);
                menu.entries.addElement(menu.items.lastElement());
                menu.selectable = false;
                menu.selectIndex(0);
                row.layoutText(menu);
                this.gamesList.appendItem(row);
                row.layoutText(menu);
            }
        }

        if(this.games.size() == 0) {
            this.gamesList.appendItem(RenderUtil.createEmptyItem(this.gamesList.innerWidth, (byte)(this.listWidth / 40)));
        } else {
            RenderUtil.addPager(this.gamesList, this.listWidth, this.gameTotal, this.gamePages);
        }

        this.gamesList.setBounds(this.left, this.cursorY, this.width, this.height + 25 - this.cursorY);
        this.gamesList.selectable = false;
    }

    /**
     * Shows the loading indicator; FriendReloadThread fetches friendPage, swaps the list in and
     * hides the indicator.
     */
    private void reloadFriendsAsync() {
        GameMidlet.showLoading();
        (new FriendReloadThread(this)).start();
    }

    private void reloadGamesAsync() {
        GameMidlet.showLoading();
        (new GameReloadThread(this)).start();
    }

    /**
     * Matches by reference against the same literals that other screens assign; a null or
     * unmatched value leaves the pending screen unchanged.
     */
    public final void navigateBack() {
        if(nextScreen == "\u597d\u53cb\u9996\u9875") {
            GameMidlet.display.pendingScreen = 5;
        } else if(nextScreen == "\u597d\u53cb\u641c\u7d22\u7ed3\u679c") {
            GameMidlet.display.pendingScreen = 53;
        } else {
            if(nextScreen == "\u6210\u5c31\u6392\u884c") {
                GameMidlet.display.pendingScreen = 2;
            }

        }
    }

    /**
     * Package-level hooks that let the worker threads run the private loaders.
     */
    static void reloadFriends(FriendProfileScreen screen) {
        screen.loadFriends();
    }

    static void loadGames(FriendProfileScreen screen) {
        // Fetches gamePage for selectedFriend and takes the paging values the same way loadFriends
        // does.
        screen.games = GameMidlet.fetchGames(selectedFriend.userId, screen.gamePage, screen.gamePageSize);
        screen.gameTotal = GameMidlet.pageCount;
        screen.gamePages = GameMidlet.currentPage;
        screen.gamePage = screen.gamePages;
        System.out.println((new StringBuffer("!!!!")).append(screen.games.size()).toString());
        // The icon is loaded only once, from the first game of the first non-empty page. An
        // exception or a null result falls back to GameMidlet.fallbackIcon.
        if(screen.games.size() > 0 && screen.defaultIcon == null) {
            String iconUrl = ((FriendEntry)screen.games.elementAt(0)).iconUrl;

            Image icon;
            try {
                icon = GameMidlet.loadImage(iconUrl);
            } catch (Exception e) {
                icon = null;
            }

            if(icon != null) {
                screen.defaultIcon = icon;
            } else {
                screen.defaultIcon = GameMidlet.fallbackIcon;
            }
        }

    }
}
