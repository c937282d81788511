/*
 * Background thread that fetches the current request page and swaps both lists out of the owner's
 * components. It adds a rebuilt request list with focus, then hides the loading state shown by
 * reloadRequests.
 */
package app;

final class IgnoreRequestLoader
extends Thread
{
    IgnoreRequestLoader( FriendScreen a_owner )
    {
        this.owner = a_owner;
    }

    @Override
    public final void run()
    {
        FriendScreen.loadRequests( this.owner );
        this.owner.components.removeElement( this.owner.friendList );
        this.owner.components.removeElement( this.owner.requestList );
        this.owner.buildRequestList();
        this.owner.addComponent( this.owner.requestList );
        this.owner.requestList.selectable = true;
        if( this.owner.friendList != null )
            this.owner.friendList.selectable = false;
        this.owner.requestList.selectFirst();
        GameMidlet.hideLoading();
    }

    private FriendScreen owner;
}
