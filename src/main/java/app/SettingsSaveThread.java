/*
 * Worker started after a setting has been saved. It reloads the settings, removes the old list
 * before rebuildList replaces the field, then adds the new list with key focus and asks for a
 * repaint.
 */
package app;

final class SettingsSaveThread extends Thread {


    private PersonalSettingsScreen screen;

    SettingsSaveThread(PersonalSettingsScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        PersonalSettingsScreen.reloadSettings(this.screen);
        this.screen.components.removeElement(this.screen.list);
        PersonalSettingsScreen.rebuildList(this.screen);
        this.screen.addComponent(this.screen.list);
        this.screen.list.selectable = true;
        this.screen.list.handlesKeys();
        GameMidlet.refresh();
    }
}
