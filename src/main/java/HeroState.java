// Where the level-up gift popup text sits: the 160x65 text area of the 176x220 dialog box, as in script dialogs.
public class HeroState {
	static int screenLeft = GameRenderer.OFFSET_X;
	static int screenTop = GameRenderer.OFFSET_Y;
	static int textStyle = 65;
}
