package app;

import javax.microedition.lcdui.Font;

// The community client's fonts: small for body text and lists, medium for headers, tabs and buttons, large (bold) for titles.
public class Fonts {
	public static final Font FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * LARGE is medium size in bold, not a bigger size.
	 */
	public static final Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
}
