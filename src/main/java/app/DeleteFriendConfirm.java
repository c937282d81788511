/*
 * Confirms a friend deletion. On a positive choice it deletes the entry held in
 * FriendScreen.selected. If that succeeds, it removes the row from the owner's data and its list.
 */
package app;

final class DeleteFriendConfirm
extends BaseListener
{
    DeleteFriendConfirm( FriendScreen a_owner )
    {
        this.owner = a_owner;
    }

    @Override
    public final void onConfirm()
    {
        // Only choice 1 deletes. A false result from deleteFriend leaves the data and the list
        // unchanged.
        if( this.choice == 1
        &&  GameMidlet.deleteFriend( FriendScreen.selected.userId ) )
        {
            this.owner.friends.removeElementAt( this.owner.friendList.selectedIndex );
            this.owner.friendList.removeSelected();
            // Removing the last row on a page refetches the current page and rebuilds the list, so
            // the screen never shows an empty page without reloading.
            if( this.owner.friends.size() == 0 )
            {
                this.owner.components.removeElement( this.owner.friendList );
                FriendScreen.restoreFriends( this.owner );
                this.owner.buildFriendList();
                this.owner.addComponent( this.owner.friendList );
                this.owner.friendList.selectable = true;
                this.owner.friendList.selectFirst();
            }
        }
    }

    private FriendScreen owner;
}
