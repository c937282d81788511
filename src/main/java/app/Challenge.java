package app;

// A challenge asked from a ranking (screen 32 starts it): type (11 from RankPageScreen, 12 from OverallRankScreen), the opponent and the rank id.
public class Challenge {
	public static int challengeType;
	/**
	 * GameMidlet.open(32) reads both fields and clears opponentId.
	 */
	public static String opponentId, rankType;
}
