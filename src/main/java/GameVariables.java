// Random helper under the name TurnHandler uses (the same as GameRenderer.moveTowards).
public class GameVariables {
	public static int moveTowards(int current, int target) {
		return GameRenderer.moveTowards(current, target);
	}
}
