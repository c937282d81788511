/*
 * Sets GameMidlet's static flags, builds the core, wires key input and itself into GameMidlet,
 * then starts the inherited runnable on a new thread.
 */
import app.GameMidlet;
import ui.KeyState;
import core.ScreenBase;

public class GameLauncher extends ScreenBase {
	private GameMidlet gameCore;

	public GameLauncher() {
		GameMidlet.debugMode = false;
		GameMidlet.active = true;
		gameCore = new GameMidlet();
		KeyState.init(gameCore);
		GameMidlet.midlet = this;
		new Thread(super.runnable).start();
	}
}
