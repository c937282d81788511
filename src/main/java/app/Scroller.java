package app;

// Scroll offset of a dragged list, kept within the content.
public class Scroller {
	public static int dragOffset(boolean wrap, int offset, int delta, int visible, int total) {
		return MathUtil.scroll(wrap, offset, delta, visible, total);
	}
}
