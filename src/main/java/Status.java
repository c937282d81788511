// Status: the confirm/purchase modal of the in-game menu (GameCanvas.handleMenuKey reads mode/returnMode).
public class Status
{
	public static final int DEFAULT = 0;
	public int mode = DEFAULT;
	public int returnMode = DEFAULT;

	public void confirm()
	{
		// Mode 5 opens the modal. close returns to DEFAULT, not to returnMode.
		mode = 5;
	}

	public void close()
	{
		mode = DEFAULT;
	}
}
