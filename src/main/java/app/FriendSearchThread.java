/*
 * Collects the trimmed nickname and phone, using empty strings when a field has no text, stores
 * them as SearchResultScreen's static search keys, and then sets the pending screen to 53. The
 * keys must be stored first, because SearchResultScreen's constructor searches with them.
 */
package app;

final class FriendSearchThread extends Thread {
    private AddFriendScreen screen;

    FriendSearchThread(final AddFriendScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        AddFriendScreen owner = this.screen;
        String nickname = "";
        if(owner.nicknameField.text != null) {
            nickname = owner.nicknameField.text.trim();
        }

        if(nickname == null) {
            nickname = "";
        }

        String phone = "";
        if(owner.phoneField.text != null) {
            phone = owner.phoneField.text.trim();
        }

        SearchResultScreen.setSearchKeys(nickname, phone);
        GameMidlet.display.pendingScreen = 53;
        GameMidlet.hideLoading();
    }
}
