/*
 * Shows the body, time and sender of the static message, and in mode 0 adds reply and delete
 * entries. Callers set message and mode before construction. Reply sets MessageComposer.returnCode
 * to 16 and requests screen 17. Delete opens a DeleteConfirmListener dialog, and confirming it
 * calls deleteMessage.
 */
package app;

public final class MessageDetailScreen extends BaseScreen {
  public static MessageInfo message;
  public static int mode = 0;
  private MenuList detailForm;
  public static byte status;
  public MessageDetailScreen() {
    caption = "\u4FE1\u606F\u8BE6\u60C5";
    type = 2;

    try {
      // The constructor blocks the calling thread for 600 ms before building the view. An
      // interrupt is only printed.
      Thread.sleep(600);
    } catch (InterruptedException e) {
		e.printStackTrace();
    }

    int cy = originY;
    detailForm = MenuList.createMultiline(
    							message.body, width * 10 / 11, 0);
    detailForm.font = Fonts.FONT_SMALL;
    // Mode 0 shows message.sender. Any other mode shows a fixed sender label instead.
    if(mode==0){
    	detailForm.addLine("\u65F6\u95F4:"+RenderUtil.formatTime(message.time), 0);
    	detailForm.addLine("\u53D1\u9001\u8005:"+message.sender, 0);
    }
    else{
    	detailForm.addLine("\u65F6\u95F4:"+RenderUtil.formatTime(message.time), 0);
    	detailForm.addLine("\u53D1\u9001\u8005:"+"\u7CFB\u7EDF", 0);
    }
    detailForm.setBounds(originX, originY, width, height);
    if (mode == 0) {
      ListItem replyItem = new ListItem(0x59a9de, "\u56DE\u590D", detailForm.font);
      detailForm.appendItem(replyItem);
      replyItem.x = width * 3 / 8;
      // Copying the last item into entries makes it selectable. Reply becomes entry 0 and delete
      // entry 1, which is what onCommand tests.
      detailForm.entries.addElement(detailForm.items.lastElement());
      ListItem deleteItem = new ListItem(0x59a9de, "\u5220\u9664", detailForm.font);
      detailForm.placeInline(deleteItem);
      deleteItem.x += 10;
      detailForm.entries.addElement(detailForm.items.lastElement());
    }
    addView(detailForm);
    detailForm.selectable = true;
    detailForm.selectedIndex = 0;
  }
  public void onUpdate() {
    super.onUpdate();
    if (detailForm.selectable) {
      detailForm.selectable = true;
      detailForm.update();
    }
  }
  public void onCommand(Object action, int status) {
    super.onCommand(action, status);
    // Only mode 0 reacts, since the other modes have no reply or delete entries.
    if (action == detailForm && mode == 0) {
      if (detailForm.selectedIndex == 0) {
        MessageComposer.returnCode = 16;
        GameMidlet.display.pendingScreen = 17;
      }
      else {
        DeleteConfirmListener listener = new DeleteConfirmListener(this);
        listener.setMessage("\u786E\u8BA4\u5220\u9664?");
        GameMidlet.dialogs[1] = listener;
      }
    }
  }
  public void goBack() {
    GameMidlet.display.pendingScreen = 6;
  }
  static void deleteMessage(MessageDetailScreen screen) {
    // The message is removed from SysMsgScreen and the screen changes only when
    // GameMidlet.deleteMessage returns true.
    if (GameMidlet.deleteMessage(message.messageId)) {
      SysMsgScreen.removeMessage(message);
      GameMidlet.display.pendingScreen = 6;
    }
  }
}
