// CMidlet: the game's MIDlet (MIDlet-1); builds GameCanvas, shows it and runs its thread.
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMidlet extends MIDlet
{
	public GameCanvas canvas;

	protected void startApp()
	{
		// startApp can run again after a pause; the canvas and its thread are built only on the
		// first call.
		if (canvas == null)
		{
			app.GameMidlet.midlet = this; // the community's calls read the server address from this suite's properties
			canvas = new GameCanvas(this);
			canvas.startThread();
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		if (canvas != null) {canvas.stopThread();}
		GameCanvas.stopMusic();
	}

	public void exitApp()
	{
		destroyApp(true);
		notifyDestroyed();
	}

	public void exitGame()
	{
		exitApp();
	}
}
