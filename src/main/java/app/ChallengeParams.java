package app;

// A challenge asked from RankPageScreen (screen 32 starts it): mode 11, the opponent and the rank type.
public class ChallengeParams {
	public static int mode;
	public static String opponentId, rankType;
}
