/*
 * Worker that refetches the overall ranking of OverallRankScreen. It clears the static
 * overallList, reloads it, removes both views, rebuilds overallView, gives it key focus while
 * unfocusing friendView, and asks for a repaint.
 */
package app;

final class RankReloadThread extends Thread {
    private OverallRankScreen screen;

    RankReloadThread(OverallRankScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        OverallRankScreen.overallList = null;
        OverallRankScreen.reloadOverall(this.screen);
        this.screen.components.removeElement(this.screen.friendView);
        // Both views are removed before the rebuild replaces overallView, so the old instance does
        // not stay in components.
        this.screen.components.removeElement(this.screen.overallView);
        OverallRankScreen.rebuildOverall(this.screen);
        this.screen.addComponent(this.screen.overallView);
        if (this.screen.friendView != null) {
            this.screen.friendView.selectable = false;
        }
        this.screen.overallView.selectable = true;
        this.screen.overallView.handlesKeys();
        GameMidlet.refresh();
    }
}
