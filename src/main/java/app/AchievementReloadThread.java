/*
 * Reloads the ranking page of the achievement screen on a background thread. It clears the cached
 * page, fetches it again, swaps the old list for a newly built one, moves key focus from the tabs'
 * lists to it and asks for a repaint.
 */
package app;

final class AchievementReloadThread extends Thread {
    private AchievementScreen screen;

    AchievementReloadThread(AchievementScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        AchievementScreen.achievements = null;
        AchievementScreen.loadAchievementPage(this.screen);
        // The old list must be removed before the rebuild, because the rebuild assigns a new
        // ItemList to the same field and the old reference would be lost.
        this.screen.components.removeElement(this.screen.achievementList);
        AchievementScreen.buildAchievementListFrom(this.screen);
        if (this.screen.lockedList != null) {
            this.screen.lockedList.selectable = false;
        }

        this.screen.achievementList.selectable = true;
        this.screen.achievementList.handlesKeys();
        this.screen.addComponent(this.screen.achievementList);
        GameMidlet.refresh();
    }
}
