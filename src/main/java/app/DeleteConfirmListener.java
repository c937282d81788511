/*
 * Confirmation callback: when the dialog reports action type 1, it deletes the message shown by
 * the owning detail screen.
 */
package app;


final class DeleteConfirmListener extends BaseListener {

  private MessageDetailScreen owner;

  DeleteConfirmListener(MessageDetailScreen owner) {
    this.owner = owner;
  }

  public final void onAction() {
    if (actionType == 1) {
      MessageDetailScreen.deleteMessage(owner);
    }
  }
}
