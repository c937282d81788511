package app;

// The text last typed in the message composer, offered again by the text prompt.
public class Settings {
	/**
	 * Static and in memory only: null until something is stored, and lost when the application
	 * exits.
	 */
	public static String lastInput;
}
