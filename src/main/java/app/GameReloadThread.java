/*
 * Fetches a game page through loadGames, replaces whichever list is showing with a freshly built
 * game list, focuses that list on its first row, and hides the loading indicator. gamesList is
 * null on the first load, so it is checked before removal.
 */
package app;

final class GameReloadThread extends Thread {
    private FriendProfileScreen screen;

    GameReloadThread(final FriendProfileScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        FriendProfileScreen.loadGames(this.screen);
        this.screen.components.removeElement(this.screen.friendsList);
        if(this.screen.gamesList != null) {
            this.screen.components.removeElement(this.screen.gamesList);
        }

        this.screen.buildGameList();
        this.screen.addComponent(this.screen.gamesList);
        this.screen.gamesList.selectable = true;
        if(this.screen.friendsList != null) {
            this.screen.friendsList.selectable = false;
        }

        this.screen.gamesList.selectFirst();
        GameMidlet.hideLoading();
    }
}
