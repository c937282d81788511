package app;

// A personal setting. Fields: key title value ("1" allow, "0" deny).
public class SettingEntry {
	/**
	 * value holds the text "1" or "0", not a number.
	 */
	public String key, title, value;
}
