package app;

final class RankReloadThread extends Thread {
    private RankScreen2 screen;

    RankReloadThread(RankScreen2 screen) {
        this.screen = screen;
    }

    public final void run() {
        RankScreen2.overallList = null;
        RankScreen2.reloadOverall(this.screen);
        this.screen.components.removeElement(this.screen.friendView);
        this.screen.components.removeElement(this.screen.overallView);
        RankScreen2.rebuildOverall(this.screen);
        this.screen.addComponent(this.screen.overallView);
        if (this.screen.friendView != null) {
            this.screen.friendView.selectable = false;
        }
        this.screen.overallView.selectable = true;
        this.screen.overallView.handlesKeys();
        GameMidlet.refresh();
    }
}
