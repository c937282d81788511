/*
 * Background thread that refetches the current friend page. It removes both lists from the owner's
 * components, then adds a rebuilt friend list with focus on its first row. Finally it hides the
 * loading state that reloadFriends showed.
 */
package app;

final class FriendListLoader
extends Thread
{
    FriendListLoader( FriendScreen a_owner )
    {
        this.owner = a_owner;
    }

    @Override
    public final void run()
    {
        FriendScreen.restoreFriends( this.owner );
        this.owner.components.removeElement( this.owner.friendList );
        this.owner.components.removeElement( this.owner.requestList );
        this.owner.buildFriendList();
        this.owner.addComponent( this.owner.friendList );
        this.owner.friendList.selectable = true;
        if( this.owner.requestList != null )
            this.owner.requestList.selectable = false;
        this.owner.friendList.selectFirst();
        GameMidlet.hideLoading();
    }

    private FriendScreen owner;
}
