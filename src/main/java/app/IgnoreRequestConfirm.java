/*
 * Confirmation listener that, on choice 1, ignores the request in FriendScreen.selected and
 * refreshes the request list.
 */
package app;

final class IgnoreRequestConfirm
extends BaseListener
{
    IgnoreRequestConfirm( FriendScreen a_owner )
    {
        this.owner = a_owner;
    }

    @Override
    public final void onConfirm()
    {
        if( this.choice == 1 )
            FriendScreen.ignoreRequest2( this.owner, FriendScreen.selected );
    }

    private FriendScreen owner;
}
