/*
 * Worker that refetches the friend ranking for OverallRankScreen. It clears friendList, loads it
 * again, swaps both views out, rebuilds friendView, adds it unfocused and asks for a repaint.
 */
package app;

final class RankFilterThread extends Thread {
    private OverallRankScreen screen;

    RankFilterThread(OverallRankScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.friendList = null;
        OverallRankScreen.loadFriends(this.screen);
        // Both views are removed before the rebuild so that only the rebuilt friendView is in
        // components afterwards.
        this.screen.components.removeElement(this.screen.overallView);
        this.screen.components.removeElement(this.screen.friendView);
        OverallRankScreen.refreshFriends(this.screen);
        this.screen.addComponent(this.screen.friendView);
        if (this.screen.overallView != null) {
            this.screen.overallView.selectable = false;
        }
        this.screen.friendView.selectable = false;
        GameMidlet.refresh();
    }
}
