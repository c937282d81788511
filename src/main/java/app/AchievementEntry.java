package app;

// An achievement. Fields: unlocked name points info (date) description.
public class AchievementEntry {
	/**
	 * True only when the server's field 0 is exactly "1".
	 */
	public boolean unlocked;
	public String name, points, info, description;
}
