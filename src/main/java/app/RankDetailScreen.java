package app;

// The achievement-ranking entry to open in FriendProfileScreen (screen 111), with the name of the screen to return to.
public class RankDetailScreen {
	/**
	 * Both fields are static, so only one entry is held at a time.
	 */
	public static ScoreEntry entry;
	public static String title;
}
