/*
 * Reloads a friend page away from key handling: it fetches the page, removes both lists from
 * components, rebuilds and adds the friend list, unfocuses the game list and hides the loading
 * indicator that reloadFriendsAsync showed.
 */
package app;

final class FriendReloadThread extends Thread {
    private FriendProfileScreen screen;

    FriendReloadThread(final FriendProfileScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        FriendProfileScreen.reloadFriends(this.screen);
        this.screen.components.removeElement(this.screen.friendsList);
        this.screen.components.removeElement(this.screen.gamesList);
        this.screen.buildFriendList();
        this.screen.addComponent(this.screen.friendsList);
        if(this.screen.gamesList != null) {
            this.screen.gamesList.selectable = false;
        }

        GameMidlet.hideLoading();
    }
}
