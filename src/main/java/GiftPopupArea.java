// Where the level-up gift popup text sits: the 160x65 text area of the 176x220 dialog box, as in script dialogs.
public class GiftPopupArea {
	static int left = GameRenderer.OFFSET_X;
	static int top = GameRenderer.OFFSET_Y;
	static int textHeight = 65;
}
