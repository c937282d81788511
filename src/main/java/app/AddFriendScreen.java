/*
 * Builds a search form with phone and nickname input fields and a centered search button in one
 * list, and reacts when that list reports a selection. Picking either field sends the display to
 * another screen (3 or 6). The button shows the loading indicator and starts FriendSearchThread,
 * which stores the field values as search keys and moves on. Back navigation sets the pending
 * screen to 5.
 */
package app;

public final class AddFriendScreen extends BaseScreen {
    private ItemList2 form;
    public InputItem phoneField;
    public InputItem nicknameField;
    private Button searchButton;

    public AddFriendScreen() {
        this.type = 2;
        this.title = "\u6dfb\u52a0\u597d\u53cb";
        int startY = this.top;
        (this.form = new ItemList2()).setBounds(this.left, this.top, this.width, this.height);
        this.form.highlightSelected = false;
        this.form.paddingTop = 6;
        this.form.itemGap = 8;
        this.font = Fonts.FONT_SMALL;
        // Fields take four fifths of the list's inner width: with innerWidth 200 the shift gives
        // 800 and the division gives 160.
        int fieldWidth = this.form.innerWidth << 2;
        fieldWidth /= 5;
        this.phoneField = new InputItem("\u624b\u673a\u53f7\u7801:", this.font, fieldWidth);
        // The phone value column is sized to an 11-digit sample string.
        this.phoneField.setValueWidth(this.font.stringWidth("12332123432"));
        this.nicknameField = new InputItem("\u6635\u79f0:", this.font, fieldWidth);
        // align the nickname field's value column with the phone field's
        InputItem field = this.nicknameField;
        // With the phone label width copied over, valueX works out the same in either branch; with
        // field width 160 and labelWidth 60 it is 95.
        int labelWidth = this.phoneField.labelWidth;
        if(field.suffix != null) {
            field.valueX = field.width - 5 - labelWidth;
            field.labelWidth = labelWidth;
        } else {
            field.valueX = field.width - labelWidth - 5;
            field.labelWidth = labelWidth;
        }

        // The nickname value column is as wide as eight repeats of one character.
        this.nicknameField.setValueWidth(this.font.stringWidth("\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a"));
        this.searchButton = new Button("\u641c\u7d22", this.font);
        this.form.appendItem(this.phoneField);
        this.form.appendItem(this.nicknameField);
        this.form.appendItem(this.searchButton);
        this.form.centerItem(this.searchButton);
        this.form.selectIndex(0);
        this.addComponent(this.form);
    }

    public final void handleEvent(Object sender, int event) {
        super.handleEvent(sender, event);
        if(sender == this.form) {
            // The list's selected index says which item fired: 0 and 1 are the two fields in
            // append order, and 2 is the button.
            switch (this.form.selectedIndex) {
                case 0: {
                    GameMidlet.display.show((byte)3);
                    return;
                }
                case 1: {
                    GameMidlet.display.show((byte)6);
                    return;
                }
                case 2: {
                    // The thread hides the loading indicator itself when it finishes.
                    GameMidlet.showLoading();
                    (new FriendSearchThread(this)).start();
                    return;
                }
            }
        }

    }

    public final void handleKey() {
        super.handleKey();
        this.form.update();
    }

    public final void navigateBack() {
        GameMidlet.display.pendingScreen = 5;
    }
}
