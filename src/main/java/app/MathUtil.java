package app;

// Scroll step of a list (keys or a drag), kept within the content.
public class MathUtil {
	/**
	 * The result is clamped to 0..total - visible; content shorter than the view always gives 0.
	 */
	public static int scroll(boolean wrap, int offset, int delta, int visible, int total) {
		int off = offset + delta;
		if (off > total - visible) {
			off = total - visible;
		}
		return off < 0 ? 0 : off;
	}
}
