package app;

import javax.microedition.lcdui.Font;

// The community client's fonts under the names the widgets use (not the game's default-package TokenKind).
public class TokenKind {
	public static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font listFont = FONT_SMALL;
	public static final Font defaultFont = FONT_SMALL;
	public static final Font buttonFont = FONT_MEDIUM;
}
