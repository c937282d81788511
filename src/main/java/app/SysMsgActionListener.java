/*
 * Dialog callback: on action type 1 it passes SysMsgScreen.selectedMessage to handleSelected for
 * the owning screen.
 */
package app;

final class SysMsgActionListener extends BaseListener {

    private SysMsgScreen owner;

    SysMsgActionListener(SysMsgScreen owner) {
        this.owner = owner;
    }

    public final void onAction() {
        if (actionType == 1) {
            SysMsgScreen.handleSelected(owner, SysMsgScreen.selectedMessage);
        }

    }
}
