package app;

// A message or confirm box shown by GameMidlet; on OK choice = actionType = 1, on Cancel both 0, then onConfirm() and onAction().
public class BaseListener {
	/**
	 * 1 for OK and 0 for Cancel, always set together by GameMidlet.tick.
	 */
	public int choice, actionType;
	public String message;

	public void setMessage(String message) {
		this.message = message;
	}

	public void onConfirm() {
	}

	public void onAction() {
	}
}
