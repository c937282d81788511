package app;

import javax.microedition.lcdui.Font;

// Fonts of the friend screens: body text and headers.
public class Config {
	public static final Font bodyFont = TokenKind.FONT_SMALL;
	public static final Font headerFont = TokenKind.FONT_MEDIUM;
}
