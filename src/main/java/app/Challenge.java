package app;

// A challenge asked from RankScreen2 (screen 32 starts it): type 12, the opponent and the rank id (in title).
public class Challenge {
	public static int challengeType;
	public static String opponentId, title;
}
