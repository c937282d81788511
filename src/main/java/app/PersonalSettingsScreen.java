/*
 * Personal settings screen. It loads the settings vector, shows one row per setting with "允许" and
 * "拒绝" options, and saves a choice through GameMidlet.saveSetting when one is made.
 * SettingsSaveThread then reloads the settings and rebuilds the list, so the highlighted option
 * follows the stored value.
 */
package app;

import java.util.Vector;

public final class PersonalSettingsScreen extends BaseScreen {
    /**
     * Field initializers run after the superclass constructor, so this copies whatever top
     * BaseScreen has set. It is used to size the list.
     */
    private int itemOffset = this.top;
    /**
     * Overwritten for each setting in buildList, so after a build it refers only to the last row's
     * box.
     */
    private MenuList itemBox;
    private Vector settings;
    /**
     * The setting whose row fired the last event. Its key is used for the save.
     */
    private SettingEntry selectedSetting = null;
    ItemList list;


    /** 拉取个人设置并构建设置列表。 */
    public PersonalSettingsScreen() {
        this.title = "个人设置";
        this.type = 2;
        this.settings = GameMidlet.loadSettings();
        this.buildList();
        this.addComponent(this.list);
        this.list.selectable = true;
        this.list.handlesKeys();
    }

    /** 构建设置列表：每项是一个带“允许/拒绝”选项的小框。 */
    private void buildList() {
        this.list = new ItemList();
        this.list.setContentWidth(this.screenWidth);
        this.list.setBounds(this.x, this.top, this.width, this.height + 25 - this.itemOffset);
        for (int i = 0; i < this.settings.size(); ++i) {
            SettingEntry setting = (SettingEntry) this.settings.elementAt(i);
            TextAreaItem container = new TextAreaItem();
            container.width = this.list.width;
            container.y = this.top;
            container.font = Fonts.FONT_SMALL;
            this.itemBox = new MenuList();
            this.itemBox.padding = 2;
            this.itemBox.paddingRight = (byte) (this.screenWidth / 60);
            this.itemBox.paddingTop = this.itemBox.itemGap = 2;
            this.itemBox.font = Fonts.FONT_SMALL;
            this.itemBox.clipping = false;
            this.itemBox.selectable = false;
            this.itemBox.selectIndex(0);
            // Wrap width is the container width minus the box paddings and both container margins.
            // For example, 240 - 2 - 4 - 4 - 9 = 221 on a 240-pixel screen.
            RenderUtil.addText(this.itemBox, setting.title, container.width - this.itemBox.padding - this.itemBox.paddingRight - container.bottomMargin - container.topMargin, 0);
            ListItem optionAllow = new ListItem(5876190, "允许", Fonts.FONT_SMALL);
            optionAllow.x = this.itemBox.padding;
            this.itemBox.appendItem(optionAllow);
            ListItem optionDeny = new ListItem(5876190, "拒绝", Fonts.FONT_SMALL);
            this.itemBox.placeInline(optionDeny);
            // The deny option is placed on the same line as allow and moved 20 pixels further
            // right.
            optionDeny.x += 20;

            // Only the option not currently in effect is added to entries, so it is the only one
            // that can be chosen. The option in effect gets the background color instead. A value
            // other than "1" or "0" leaves no option selectable.
            if (setting.value.equals("1")) {
                this.itemBox.entries.addElement(optionDeny);
                optionAllow.background = 11382189;
            } else if (setting.value.equals("0")) {
                this.itemBox.entries.addElement(optionAllow);
                optionDeny.background = 11382189;
            }
            container.layoutText(this.itemBox);
            this.list.appendItem(container);
        }
    }

    /** 异步保存设置并刷新列表。 */
    private void submitSelection() {
        GameMidlet.showLoading();
        new SettingsSaveThread(this).start();
    }

    public final void update() {
        super.update();
        if (this.list.selectable) {
            this.list.update();
        }
    }

    public final void handleEvent(Object source, int eventType) {
        super.handleEvent(source, eventType);
        if (source == this.list) {
            TextAreaItem container = (TextAreaItem) this.list.getSelectedItem();
            // Rows are appended in settings order, so the list index maps directly to the setting.
            this.selectedSetting = (SettingEntry) this.settings.elementAt(this.list.selectedIndex);
            // An index of -1 means no option is selected in the row, so nothing is saved.
            if (container.textArea.selectedIndex == -1) {
                return;
            }
            ListItem choice = (ListItem) container.textArea.entries.elementAt(container.textArea.selectedIndex);

            if ("允许".equals(choice.text)) {
                // The save call runs on the event path before the loading indicator appears. The
                // thread only reloads the settings and rebuilds the list.
                GameMidlet.saveSetting(this.selectedSetting.key, "1");
                this.submitSelection();
                return;
            }

            if ("拒绝".equals(choice.text)) {
                GameMidlet.saveSetting(this.selectedSetting.key, "0");
                this.submitSelection();
            }
        }
    }

    public final void goBack() {
        GameMidlet.display.pendingScreen = 0;
    }

    /**
     * Called from SettingsSaveThread, which must call this before rebuildList so the new rows show
     * the stored values.
     */
    static void reloadSettings(PersonalSettingsScreen screen) {
        screen.settings = GameMidlet.loadSettings();
    }

    static void rebuildList(PersonalSettingsScreen screen) {
        screen.buildList();
    }
}
