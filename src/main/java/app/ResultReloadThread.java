/*
 * Fetches the current search page, rebuilds the result list in place of the old one, focuses its
 * first row, and hides the loading indicator that reloadResultsAsync showed.
 */
package app;

final class ResultReloadThread extends Thread {
    private SearchResultScreen screen;

    ResultReloadThread(final SearchResultScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        SearchResultScreen.reloadResults(this.screen);
        this.screen.components.removeElement(this.screen.resultList);
        SearchResultScreen.rebuildResults(this.screen);
        this.screen.addComponent(this.screen.resultList);
        this.screen.resultList.selectable = true;
        this.screen.resultList.selectFirst();
        GameMidlet.hideLoading();
    }
}
