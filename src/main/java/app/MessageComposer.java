/*
 * Builds a compose screen with a prompt line, a text input and two buttons, then sends the typed
 * text to one recipient. The static msgType picks the recipient: 9 uses targetUser and 17 uses the
 * sender of SysMsgScreen.selectedMessage. Callers must set msgType, targetUser and returnCode
 * before constructing the screen, because the constructor and onCommand read them. In composeForm,
 * index 0 is the input field, 1 is the send button and 2 is the back button. onUpdate moves the
 * selection between them by key, and onCommand acts on the selected index.
 */
package app;

import javax.microedition.lcdui.Canvas;

import ui.KeyState;


public final class MessageComposer extends BaseScreen {
	public static int msgType;
	public static int returnCode;
	private ItemList2 composeForm;
	public static ScoreEntry targetUser;
	public InputField inputField;
	private Button sendButton;
	private Button backButton;
	public MessageComposer() {
		String what = "";
		caption = "\u53D1\u6D88\u606F";
		type = 2;
		font = Fonts.FONT_SMALL;
		int what_y = originY + 6;
		// With msgType 9, targetUser must be non-null. Any msgType other than 9 or 17 leaves the
		// prompt text empty.
		if (msgType == 9) {
			what = "TO" + targetUser.name + ":";
		} else if (msgType == 17) {
			what = "\u56DE\u590D:";
		}
		ListItem prompt = new ListItem(what);
		prompt.align = 0;
		prompt.x = originX + 6;
		prompt.y = what_y;
		prompt.height = font.getHeight();
		prompt.font = font;
		prompt.width = font.stringWidth(prompt.text);
		addView(prompt);
		// what_y moves down by one font line plus 6, so the form starts just under the prompt.
		what_y += font.getHeight();
		what_y += 6;
		composeForm = new ItemList2();
		composeForm.itemGap = 6;
		composeForm.paddingLeft = 6;
		composeForm.setBounds(originX, what_y, width, height - what_y
				+ originY);
		composeForm.setWidth(contentWidth);
		composeForm.locked = true;
		// The input is as wide as the form's inner width minus the left padding on both sides
		// (paddingLeft << 1 = 12 here). Its height is half the screen height.
		inputField = new InputField(composeForm.innerWidth - (composeForm.paddingLeft << 1),
				height >> 1);
		inputField.x = originX;
		inputField.y = what_y;
		composeForm.appendItem(inputField);
		int yy = inputField.height;
		sendButton = new Button("\u53D1\u9001", font);
		composeForm.appendItem(sendButton);
		backButton = new Button("\u8FD4\u56DE",font);
		// placeInline puts the back button on the send button's row, so back becomes index 2
		// beside send at index 1.
		composeForm.placeInline(backButton);
		// Centres the two buttons with a 20-pixel gap. For example, width 240 and buttons 40 wide
		// each give (240 - 100) / 2 = 70, plus originX.
		sendButton.x = (width - (sendButton.width + 20 + backButton.width)) / 2
				+ originX;
		backButton.x = sendButton.x + sendButton.width + 20;
		composeForm.selectIndex(0);
		addView(composeForm);
	}

	public void onCommand(Object action, int status) {
		super.onCommand(action, status);
		if (action == composeForm) {
			if (composeForm.selectedIndex == 0) {
				// Activating the input field stores its text in Settings.lastInput and shows a
				// screen chosen by msgType.
				Settings.lastInput = inputField.text;
				if (msgType == 9) {
					GameMidlet.display.show((byte) 11);
				}
				if (msgType == 17) {
					GameMidlet.display.show((byte) 13);
				}
			}else if (composeForm.selectedIndex == 1) {
				// sendButton is disabled once a send begins, so later activations return here.
				if (sendButton.enabled == false) {
					return;
				}
				// Blank or whitespace-only text, and text flagged by hasSpecialChars, each stop
				// with a message and leave the button enabled.
				if (inputField.text == null || "".equals(inputField.text.trim())) {
					GameMidlet.showMessage("\u4E0D\u80FD\u4E3A\u7A7A!");
					return;
				} else if (RenderUtil.hasSpecialChars(inputField.text)) {
					GameMidlet.showMessage("\u542B\u6709\u7279\u6B8A\u5B57\u7B26");
					return;
				} else if (msgType == 9) {
					KeyState.statusText = "sending...begin";
					sendButton.enabled=false;
					// The text is encoded before sending. After the call returns, the next screen
					// is the one stored in returnCode.
					GameMidlet.sendMessage(targetUser.userId, RenderUtil
							.encodeText(inputField.text));
					KeyState.statusText = "sending...end";
					GameMidlet.display.pendingScreen = MessageComposer.returnCode;
				} else if (msgType == 17) {
					KeyState.statusText = "sending...begin";
					sendButton.enabled=false;
					GameMidlet.sendMessage(
							SysMsgScreen.selectedMessage.senderId,
							RenderUtil.encodeText(inputField.text));
					KeyState.statusText = "sending...end";
					GameMidlet.display.pendingScreen = MessageComposer.returnCode;
				}
			} else if (composeForm.selectedIndex == 2) {
				GameMidlet.display.pendingScreen = MessageComposer.returnCode;
			}
		}
	}

	public void onUpdate() {
		super.onUpdate();
		if (composeForm.selectable) {
			// While send (1) or back (2) is selected, UP goes back to the input field and
			// LEFT/RIGHT switch between the buttons. FIRE goes to the form, and other keys do
			// nothing.
			if (composeForm.selectedIndex == 1) {
				switch (KeyState.keyAction) {
				case Canvas.UP:
					composeForm.selectIndex(0);
					return;
				case Canvas.RIGHT:
					composeForm.selectIndex(2);
					return;
				case Canvas.FIRE:
					composeForm.update();

				}
			} else if (composeForm.selectedIndex == 2) {
				switch (KeyState.keyAction) {
				case Canvas.UP:
					composeForm.selectIndex(0);
					return;
				case Canvas.LEFT:
					composeForm.selectIndex(1);
					return;
				case Canvas.FIRE:
					composeForm.update();

				}
			} else {
				// With the input field selected, every key goes to the form.
				composeForm.update();
				composeForm.selectable = true;
			}
		}
	}

	/**
	 * Backing out goes to the same returnCode target as a send or the back button.
	 */
	public void goBack() {
		GameMidlet.display.pendingScreen = MessageComposer.returnCode;
	}
}
