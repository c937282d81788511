package app;

import javax.microedition.lcdui.Font;

// Body font of the message and ranking screens.
public class Fonts {
	public static final Font defaultFont = TokenKind.FONT_SMALL;
}
