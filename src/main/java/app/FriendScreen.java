/*
 * Friends screen with an add button, a two-tab bar and one list beneath them, which shows either
 * the paged friend list or the paged request list. handleInput treats the selectable flags of the
 * button, tabs and lists as a single focus state and moves focus between them. onItemAction routes
 * activations: tabs swap the lists, and row actions open messaging or a profile, start delete or
 * ignore confirmations, or accept requests. Pager rows change the page. Page fetches for paging
 * run on FriendListLoader and IgnoreRequestLoader threads, which call back into the static helpers
 * and rebuild the lists.
 */
package app;

import java.util.Vector;

import ui.KeyState;

public final class FriendScreen
extends BaseScreen
{
    /**
     * Lays out top to bottom with contentY as a running cursor: a 2-pixel gap, the 21-high button,
     * 2 more pixels, the 25-high tabs, then the list. Friends are fetched synchronously first
     * because buildFriendList reads them. The tabs start focused and the list unfocused.
     */
    public FriendScreen()
    {
        this.title = "\u597d\u53cb";
        this.type = 2;
        this.loadFriends();
        this.font = Fonts.FONT_SMALL;
        this.contentY = this.contentTop;
        this.contentY += 2;
        this.addButton = new Button( "\u6dfb\u52a0\u597d\u53cb", Fonts.FONT_MEDIUM, Fonts.FONT_MEDIUM.stringWidth( "\u6dfb\u52a0\u597d\u53cb" ) );
        // Centres the button; for example, content width 200 and button width 60 give x =
        // contentLeft + 70.
        this.addButton.x = this.contentLeft + ( this.contentWidth - this.addButton.width ) / 2;
        this.addButton.y = this.contentY;
        this.addButton.height = 21;
        this.addButton.focused = false;
        this.addButton.style = 1;
        this.addButton.font = Fonts.FONT_MEDIUM;
        this.addComponent( this.addButton );
        this.contentY += this.addButton.height;
        this.contentY += 2;
        this.tabBar = this.createTabs( "\u597d\u53cb\u5217\u8868", "\u597d\u53cb\u8bf7\u6c42", this.contentLeft, this.contentY, this.contentWidth, 25, 6 );
        this.tabBar.selectable = true;
        this.tabBar.selectFirst();
        this.contentY += 25;
        this.buildFriendList();
        this.addComponent( this.friendList );
        // requestList stays null until the request tab is first activated.
        this.friendList.selectable = false;
    }

    @Override
    public final void handleInput()
    {
        // Focus owners are checked in order: button, tab bar, friend list, request list. The first
        // one that has focus handles the key and returns.
        super.handleInput();
        if( this.addButton.focused )
        {
            // With the button focused, key 6 hands focus back to the tabs and key 8 activates the
            // button.
            switch( KeyState.keyAction )
            {
                case 6:
                    this.addButton.focused = false;
                    this.tabBar.selectable = true;
                    return;

                case 8:
                    this.addButton.activate();
                    break;

                default:
                    break;
            }
            return;
        }
        if( this.tabBar.selectable )
        {
            // The tab bar updates first, so the selectedIndex tested under key 6 already reflects
            // this key.
            this.tabBar.update();
            switch( KeyState.keyAction )
            {
                // Key 1 moves focus up to the add button.
                case 1:
                    this.addButton.focused = true;
                    this.tabBar.selectable = false;
                    return;

                // Key 6 drops focus into the list that belongs to the active tab and selects its
                // first row.
                case 6:
                    if( this.tabBar.selectedIndex == 0 )
                    {
                        this.addButton.focused = false;
                        this.tabBar.selectable = false;
                        this.friendList.selectable = true;
                        this.friendList.selectFirst();
                        return;
                    }
                    if( this.tabBar.selectedIndex == 1 )
                    {
                        this.addButton.focused = false;
                        this.tabBar.selectable = false;
                        this.requestList.selectable = true;
                        this.requestList.selectFirst();
                    }
                    break;

                default:
                    break;
            }
            return;
        }
        if( this.friendList != null
        &&  this.friendList.selectable )
        {
            // moving up from the first row hands the focus back to the tabs
            if( KeyState.keyAction == 1
            &&  ( this.friendList.selectedIndex == 0
            ||    this.friendList.items.size() == 0 ) )
            {
                // Setting the selection to -1 and deselecting the row's inner menu leaves no row
                // highlighted while the tabs have focus.
                this.tabBar.selectable = true;
                this.friendList.selectable = false;
                final TextAreaItem a_item = (TextAreaItem)this.friendList.getSelectedItem();
                a_item.textArea.selectable = false;
                this.friendList.selectedIndex = -1;
                this.friendList.ensureSelectionVisible();
                return;
            }
            this.friendList.update();
            return;
        }
        if( this.requestList != null
        &&  this.requestList.selectable )
        {
            // Same hand-back to the tabs as for the friend list.
            if( KeyState.keyAction == 1
            &&  ( this.requestList.selectedIndex == 0
            ||    this.requestList.items.size() == 0 ) )
            {
                this.tabBar.selectable = true;
                this.requestList.selectable = false;
                final TextAreaItem a_item = (TextAreaItem)this.requestList.getSelectedItem();
                a_item.textArea.selectable = false;
                this.requestList.selectedIndex = -1;
                this.requestList.ensureSelectionVisible();
                return;
            }
            this.requestList.update();
        }
    }

    @Override
    public final void onItemAction( final Object a_source, final int a_eventType )
    {
        super.onItemAction( a_source, a_eventType );
        if( a_source == this.addButton )
        {
            // Screen changes are requested through pendingScreen rather than switched here.
            GameMidlet.display.pendingScreen = 52;
            return;
        }
        if( a_source == this.tabBar )
        {
            // Tab 0 rebuilds the friend list from the cached friends vector without refetching and
            // shows it unfocused. Both lists are removed first, so only one list is ever in
            // components.
            if( this.tabBar.selectedIndex == 0 )
            {
                this.components.removeElement( this.requestList );
                this.components.removeElement( this.friendList );
                this.buildFriendList();
                this.components.addElement( this.friendList );
                this.friendList.selectable = false;
                if( this.requestList != null )
                    this.requestList.selectable = false;
                return;
            }
            // A tab index other than 0 or 1 is ignored.
            if( this.tabBar.selectedIndex != 1 )
                return;
            // the request list is fetched the first time its tab is opened
            if( this.requestList == null )
            {
                // The loader thread builds, adds and focuses the request list itself, so nothing
                // more is done here.
                this.reloadRequests();
                return;
            }
            // Later visits rebuild from the cached requests page without a fetch.
            this.components.removeElement( this.friendList );
            this.components.removeElement( this.requestList );
            this.buildRequestList();
            this.components.addElement( this.requestList );
            this.friendList.selectable = false;
            this.requestList.selectable = false;
            return;
        }
        else
            if( a_source == this.friendList )
            {
                final ListItem a_item6 = this.friendList.getSelectedItem();
                // Kind 0 is a friend row whose inner menu holds three actions; kind 1 rows carry
                // the page-change entries.
                switch( a_item6.kind )
                {
                    case 0:
                        // The row index is used as the friends index, so list rows and the friends
                        // vector must stay aligned: row i is element i.
                        selected = (ScoreEntry)this.friends.elementAt( this.friendList.selectedIndex );
                        final TextAreaItem a_item7 = (TextAreaItem)this.friendList.getSelectedItem();
                        // The inner menu index picks the action. 0 opens messaging (screen 9) for
                        // this friend, 1 opens screen 111 with a return label, and 2 asks for
                        // delete confirmation.
                        if( a_item7.textArea.selectedIndex == 0 )
                        {
                            MessageComposer.targetUser = (ScoreEntry)this.friends.elementAt( this.friendList.selectedIndex );
                            GameMidlet.display.pendingScreen = 9;
                            return;
                        }
                        if( a_item7.textArea.selectedIndex == 1 )
                        {
                            System.out.println( "...............xiang xi ye............" );
                            FriendProfileScreen.selectedFriend = (ScoreEntry)this.friends.elementAt( this.friendList.selectedIndex );
                            FriendProfileScreen.nextScreen = "\u597d\u53cb\u9996\u9875";
                            GameMidlet.display.pendingScreen = 111;
                            System.out.println( "...............xiang xi ye............" );
                            return;
                        }
                        if( a_item7.textArea.selectedIndex != 2 )
                            return;
                        selected = (ScoreEntry)this.friends.elementAt( this.friendList.selectedIndex );
                        final DeleteFriendConfirm a_confirm = new DeleteFriendConfirm( this );
                        a_confirm.setMessage( "\u786e\u8ba4\u5220\u9664?" );
                        // Nothing is deleted yet; DeleteFriendConfirm.onConfirm acts later, only
                        // when it sees choice 1.
                        GameMidlet.dialogs[1] = a_confirm;
                        break;

                    case 1:
                        final TextAreaItem a_item8 = (TextAreaItem)a_item6;
                        // With no entry chosen in the pager row, the page does not change.
                        if( a_item8.textArea.selectedIndex == -1 )
                            return;
                        // An entry whose text equals this literal steps one page back; any other
                        // entry steps forward. The loader then refetches, and loadFriends adopts
                        // whatever page GameMidlet reports.
                        if( ( (ListItem)a_item8.textArea.entries.elementAt( a_item8.textArea.selectedIndex ) ).text.equals( "\u4e0a\u4e00\u9875" ) )
                        {
                            System.out.println( "...prePage" );
                            --this.friendPage;
                            this.reloadFriends();
                            return;
                        }
                        System.out.println( "...nextPage" );
                        ++this.friendPage;
                        this.reloadFriends();
                        return;

                    default:
                        break;
                }
            }
            else
                if( a_source == this.requestList )
                {
                    final ListItem a_item6 = this.requestList.getSelectedItem();
                    switch( a_item6.kind )
                    {
                        case 0:
                            // Request rows index into requests the same way friend rows index into
                            // friends.
                            selected = (ScoreEntry)this.requests.elementAt( this.requestList.selectedIndex );
                            final TextAreaItem a_item9 = (TextAreaItem)this.requestList.getSelectedItem();
                            // Entry 0 accepts immediately and refetches both pages. Entry 1 only
                            // opens a confirmation, which acts later through selected.
                            if( a_item9.textArea.selectedIndex == 0 )
                            {
                                GameMidlet.acceptFriend( selected.userId );
                                // loadFriends runs here on the input path, while reloadRequests
                                // starts a loader thread and shows the loading state. The friend
                                // list itself is rebuilt only when tab 0 is next activated.
                                this.loadFriends();
                                this.reloadRequests();
                                return;
                            }
                            if( a_item9.textArea.selectedIndex == 1 )
                            {
                                final IgnoreRequestConfirm a_confirm = new IgnoreRequestConfirm( this );
                                a_confirm.setMessage( "\u786e\u8ba4\u5ffd\u7565?" );
                                GameMidlet.dialogs[1] = a_confirm;
                            }
                            break;

                        case 1:
                            final TextAreaItem a_item10 = (TextAreaItem)a_item6;
                            if( a_item10.textArea.selectedIndex != -1 )
                            {
                                // Same paging rule as the friend pager, applied to requestPage.
                                if( ( (ListItem)a_item10.textArea.entries.elementAt( a_item10.textArea.selectedIndex ) ).text.equals( "\u4e0a\u4e00\u9875" ) )
                                {
                                    System.out.println( "...prePage" );
                                    --this.requestPage;
                                    this.reloadRequests();
                                    return;
                                }
                                System.out.println( "...nextPage" );
                                ++this.requestPage;
                                this.reloadRequests();
                                return;
                            }
                            break;

                        default:
                            break;
                    }
                }
    }

    /**
     * Creates a new list on every call, so callers remove the old friendList from components
     * before and add the new one after. Each friend becomes a TextAreaItem wrapping a MenuList:
     * the nickname, the detail text, then three actions. Their order in entries gives the indices
     * 0, 1 and 2 that onItemAction reads.
     */
    public final void buildFriendList()
    {
        this.friendList = new ItemList();
        this.friendList.setWidth( this.contentWidth );
        this.friendList.locked = true;
        this.friendList.selectable = false;
        this.friendList.listener = this;
        for( int i = 0; i < this.friends.size(); ++i )
        {
            final ScoreEntry a_entry = (ScoreEntry)this.friends.elementAt( i );
            final TextAreaItem a_item = new TextAreaItem();
            a_item.width = this.friendList.innerWidth;
            final MenuList a_menu = new MenuList();
            a_menu.itemGap = 5;
            a_menu.paddingTop = 2;
            a_menu.paddingBottom = 2;
            a_menu.font = Fonts.FONT_SMALL;
            a_menu.clipping = false;
            a_item.layoutText( a_menu );
            // For example, screen width 240 sets a threshold of 110 pixels. A nickname at least
            // that wide gets the details as a separate item; a shorter one gets them at half the
            // inner width.
            a_menu.addStyledItem( a_entry.nickname, 0 );
            // long names push the details onto their own line
            if( Fonts.FONT_SMALL.stringWidth( a_entry.nickname ) >= this.screenWidth / 2 - 10 )
                a_menu.addStyledItem( new StringBuffer().append( a_entry.detailLabel ).append( a_entry.detailValue ).toString(), 0 );
            else
                a_menu.addLineWithStyle( new StringBuffer().append( a_entry.detailLabel ).append( a_entry.detailValue ).toString(), 0 ).x = this.friendList.innerWidth / 2;
            // Only items added to entries are actions that can be selected or tapped; the nickname
            // and detail lines are not.
            a_menu.entries.addElement( a_menu.addStyledItem( "\u53d1\u4fe1\u606f", 5876190 ) );
            final ListItem a_item2 = new ListItem( 5876190, "\u67e5\u770b", a_menu.font );
            a_menu.placeInline( a_item2 );
            // The inline actions are nudged right by 5 pixels on screens narrower than 200 and by
            // 10 otherwise.
            if( this.screenWidth < 200 )
                a_item2.x += 5;
            else
                a_item2.x += 10;
            a_menu.entries.addElement( a_menu.items.lastElement() );
            final ListItem a_item3 = new ListItem( 5876190, "\u5220\u9664", a_menu.font );
            a_menu.placeInline( a_item3 );
            if( this.screenWidth < 200 )
                a_item3.x += 5;
            else
                a_item3.x += 10;
            a_menu.entries.addElement( a_menu.items.lastElement() );
            // The inner menu starts unfocused with entry 0 preselected, so entering a row lands on
            // its first action.
            a_menu.selectable = false;
            a_menu.selectIndex( 0 );
            a_item.layoutText( a_menu );
            this.friendList.appendItem( a_item );
            a_item.layoutText( a_menu );
        }
        // An empty page gets a single placeholder row instead of a pager; for example, width 240
        // passes 6 to createEmptyItem.
        if( this.friends.size() == 0 )
            this.friendList.appendItem( RenderUtil.createEmptyItem( this.friendList.innerWidth, (byte)( this.screenWidth / 40 ) ) );
        else
            RenderUtil.addPager( this.friendList, this.screenWidth, this.friendPageCount, this.friendLastPage );
        // The height runs from the list's top to 25 pixels below contentBottom.
        this.friendList.setBounds( this.contentLeft, this.contentY, this.contentWidth, this.contentBottom + 25 - this.contentY );
        this.friendList.selectable = false;
    }

    /**
     * Mirrors buildFriendList for requests. Each row holds the nickname, the detail at half width
     * and two actions: entry 0 accepts and entry 1 ignores. The second action is placed at half
     * the list width instead of being nudged.
     */
    public final void buildRequestList()
    {
        this.requestList = new ItemList();
        this.requestList.setWidth( this.contentWidth );
        this.requestList.locked = true;
        this.requestList.selectable = false;
        this.requestList.listener = this;
        for( int i = 0; i < this.requests.size(); ++i )
        {
            final ScoreEntry a_entry = (ScoreEntry)this.requests.elementAt( i );
            final TextAreaItem a_item = new TextAreaItem();
            a_item.width = this.friendList.innerWidth;
            final MenuList a_menu = new MenuList();
            a_menu.itemGap = 5;
            a_menu.paddingTop = 2;
            a_menu.paddingBottom = 2;
            a_menu.font = Fonts.FONT_SMALL;
            a_menu.clipping = false;
            a_item.layoutText( a_menu );
            a_menu.addStyledItem( a_entry.nickname, 0 );
            a_menu.addLineWithStyle( new StringBuffer().append( a_entry.detailLabel ).append( a_entry.detailValue ).toString(), 0 ).x = this.friendList.innerWidth / 2;
            a_menu.entries.addElement( a_menu.addStyledItem( "\u6dfb\u52a0", 5876190 ) );
            final ListItem a_item2 = new ListItem( 5876190, "\u62d2\u7edd", a_menu.font );
            a_menu.placeInline( a_item2 );
            a_item2.x = this.requestList.innerWidth / 2;
            a_menu.entries.addElement( a_menu.items.lastElement() );
            a_menu.selectable = false;
            a_menu.selectIndex( 0 );
            a_item.layoutText( a_menu );
            this.requestList.appendItem( a_item );
            a_item.layoutText( a_menu );
        }
        if( this.requests.size() == 0 )
            this.requestList.appendItem( RenderUtil.createEmptyItem( this.requestList.innerWidth, (byte)( this.screenWidth / 40 ) ) );
        else
            RenderUtil.addPager( this.requestList, this.screenWidth, this.requestPageCount, this.requestLastPage );
        this.requestList.setBounds( this.contentLeft, this.contentY, this.contentWidth, this.contentBottom + 25 - this.contentY );
        this.requestList.selectable = false;
    }

    /**
     * Shows the loading state and returns at once; the thread fetches, rebuilds and hides the
     * loading state.
     */
    private void reloadFriends()
    {
        GameMidlet.showLoading();
        new FriendListLoader( this ).start();
    }

    private void reloadRequests()
    {
        GameMidlet.showLoading();
        new IgnoreRequestLoader( this ).start();
    }

    @Override
    public final void resetSelection()
    {
        // Resetting this screen requests screen 0.
        GameMidlet.display.pendingScreen = 0;
    }

    /**
     * Requested page numbers start at 1. After each fetch they are overwritten with the page
     * GameMidlet reports, so a step past either end is replaced by the page actually returned.
     */
    private int friendPage = 1;

    private int friendPageSize = 10;

    /**
     * Page count and returned page from the last fetch, handed to RenderUtil.addPager.
     */
    private int friendPageCount;

    private int friendLastPage;

    private int requestPage = 1;

    private int requestPageSize = 10;

    private int requestPageCount;

    private int requestLastPage;

    /**
     * Read and replaced directly by the loader threads and DeleteFriendConfirm.
     */
    public ItemList2 friendList;

    public Vector friends;

    public ItemList2 requestList;

    private Vector requests;

    private Button addButton;

    private ItemList2 tabBar;

    private int contentY;

    /**
     * The entry targeted by the last row action. DeleteFriendConfirm and IgnoreRequestConfirm read
     * it statically when confirmed.
     */
    public static ScoreEntry selected = null;

    /**
     * Blocking fetch of the current friend page. It is run by the constructor, by request
     * acceptance and, through restoreFriends, by the loader thread.
     */
    private void loadFriends()
    {
        this.friends = GameMidlet.fetchFriends( this.friendPage, this.friendPageSize );
        // the fetch reports the page count and the page it actually returned
        this.friendPageCount = GameMidlet.pageCount;
        this.friendLastPage = GameMidlet.currentPage;
        // For example, asking for page 4 while GameMidlet reports currentPage 3 leaves friendPage
        // at 3, so the next step starts from there.
        this.friendPage = this.friendLastPage;
    }

    /**
     * Static entry point that lets the loader and the delete dialog reload the owner's current
     * friend page.
     */
    static void restoreFriends( FriendScreen a_screen )
    {
        a_screen.loadFriends();
    }

    /**
     * Request-side counterpart of loadFriends, run by IgnoreRequestLoader.
     */
    static void loadRequests( FriendScreen a_screen )
    {
        a_screen.requests = GameMidlet.fetchFriendRequests( a_screen.requestPage, a_screen.requestPageSize );
        a_screen.requestPageCount = GameMidlet.pageCount;
        a_screen.requestLastPage = GameMidlet.currentPage;
        a_screen.requestPage = a_screen.requestLastPage;
    }

    /**
     * Ignores the request, then starts a loader thread that refetches and redisplays the request
     * page.
     */
    static void ignoreRequest2( FriendScreen a_screen, ScoreEntry a_entry )
    {
        GameMidlet.ignoreFriendRequest( a_entry.userId );
        a_screen.reloadRequests();
    }
}
