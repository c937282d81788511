/*
 * Worker for RankPageScreen paging. It loads the page, removes the old list before buildPage
 * replaces the field, adds the new list with focus and asks for a repaint.
 */
package app;

final class RankPageThread extends Thread {
    private RankPageScreen screen;


    RankPageThread(RankPageScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        RankPageScreen.loadPageFrom(this.screen);
        this.screen.components.removeElement(this.screen.list);
        RankPageScreen.buildPage(this.screen);
        this.screen.addComponent(this.screen.list);
        this.screen.list.selectable = true;
        this.screen.list.handlesKeys();
        GameMidlet.refresh();
    }
}
