/*
 * Shows a network prompt with soft-key labels and runs connection and score-upload work on a
 * background thread. Key presses in onKey pick the next state, startState stores it in the shared
 * static state and starts run on a new thread, and run does the blocking NetworkHelper calls and
 * writes the result state back. paint reads the same state field to choose which screen to draw,
 * and it is the only view of progress. pendingAction is also static and carries what to do once a
 * connection succeeds.
 */
import javax.microedition.lcdui.Graphics;
import sdk.network.client.NetworkHelper;
import sdk.network.client.StringCallback;

public class ConnectPrompt implements Runnable {
	GameCanvas gameCanvas;
	private final byte labelOk = 1;
	private final byte labelBack = 2;
	private final byte labelYes = 3;
	private final byte labelNo = 4;
	private final byte labelRetry = 5;
	private final byte labelEmpty = 0;
	/**
	 * Indexed directly by the label bytes above, so slot 0 (labelEmpty) holds an empty string;
	 * drawButtons skips that slot rather than drawing it.
	 */
	private String[] labels = {"", "确定", "返回", "是", "否", "重试"};
	private int screenWidth;
	private int screenHeight;
	boolean leftAlign = true;

	/**
	 * Volatile because onKey and paint read and write it on the UI thread while run writes it on a
	 * worker thread. paint maps 0 to need-network, 1 to connecting, 2 to connected, 3 to failed, 7
	 * and 8 to a reply screen, 9 to uploading and 10 to the score confirmation.
	 */
	public static volatile byte state = 0;

	/**
	 * Read in state 2 when key -6 is pressed, to choose between starting state 4, state 5 or the
	 * upload (state 9).
	 */
	private static int pendingAction = 0;

	private final byte actionNone = 0;
	private final byte actionOk = 1;
	private final byte actionBack = 2;
	private final byte actionYes = 3;
	public final byte actionNo = 4;
	public final byte actionRetry = 5;

	private final byte optionA = 1;
	private final byte optionB = 2;
	private final byte optionC = 3;

	private final byte stateLogoRetry = 7;
	private final byte stateLogo = 8;

	private final byte statePointsUpload = 9;
	public final byte statePointsConfirm = 10;

	private int points = 0;
	private volatile String responseText = "";

	public boolean pendingFlag = false;

	public ConnectPrompt(GameCanvas gameCanvas) {
		this.gameCanvas = gameCanvas;
	}

	/**
	 * Pushes clientId, key, channel and the min/max range into NetworkHelper, then resets state to
	 * 0 so the next paint shows the need-network screen.
	 */
	public void setup(String projectId, int clientId, String key, String channel,
	                  String version, int min, int max, int screenWidth,
	                  int screenHeight, boolean leftAlign) {
		NetworkHelper.setItem(clientId, key, channel);
		NetworkHelper.setRange(min, max);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.leftAlign = leftAlign;
		state = 0;
	}

	/**
	 * Returns true at once when already online. Otherwise it tries one connect: a thrown exception
	 * gives false, and a connect that returns gives whatever isOnline reports afterwards.
	 */
	public boolean ensureNetwork() {
		if (!NetworkHelper.isOnline()) {
			System.out.println("111111111111111111111111112222222222222222222222222222");
			try {
				NetworkHelper.connect();
			} catch (Exception e) {
				return false;
			}
			boolean result = NetworkHelper.isOnline();
			System.out.println("33333333333333333333333" + result);
			return result;
		}
		return true;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	private int getPoints() {
		return points;
	}

	/**
	 * Uses takeReply plus clearPending when a request is pending, and getReply otherwise. Both
	 * pass the current points. A result whose first element is "0" sets state 7 and any other code
	 * sets state 8; the second element is returned as the text either way.
	 */
	public String requestReply() {
		String text = "";
		if (NetworkHelper.hasPendingRequest()) {
			String[] result = NetworkHelper.takeReply(getPoints());
			NetworkHelper.clearPending();
			if ("0".equals(result[0])) {
				text = result[1];
				state = 7;
			} else {
				text = result[1];
				state = 8;
			}
		} else {
			String[] result = NetworkHelper.getReply(getPoints());
			if ("0".equals(result[0])) {
				text = result[1];
				state = 7;
			} else {
				text = result[1];
				state = 8;
			}
		}
		return text;
	}

	/**
	 * Clears to black first, so states with no case here (4, 5 and others) show a blank screen
	 * while run works.
	 */
	public void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setColor(0xffffff);
		switch (state) {
			case 0:
				paintNeedNetwork(g);
				break;
			case 1:
				paintConnecting(g);
				break;
			case 2:
				paintNetworkOk(g);
				break;
			case 3:
				paintNetworkFailed(g);
				break;
			case 7:
				paintLogo(g);
				break;
			case 8:
				paintLogoRetry(g);
				break;
			case 9:
				paintPointsUploading(g);
				break;
			case 10:
				paintPointsConfirm(g);
				break;
		}
	}

	/**
	 * The text box is laid out only while empty, so later paints reuse the same layout. It is
	 * cleared when leaving this screen or when run gets a new reply, so fresh responseText is laid
	 * out on the next paint.
	 */
	private void paintLogo(Graphics g) {
		if (gameCanvas.textBox.isEmpty()) {
			gameCanvas.textBox.setText(responseText, 120, gameCanvas.screenHeight, false, 50,
					0xffffff
			);
		}
		gameCanvas.textBox.paint(g, (gameCanvas.screenWidth >> 1) - 60, 20);
		drawButtons(g, labelEmpty, labelBack, 0xffffff);
	}

	private void paintLogoRetry(Graphics g) {

		if (gameCanvas.textBox.isEmpty()) {
			gameCanvas.textBox.setText(responseText, 120, gameCanvas.screenHeight, false, 50,
					0xffffff
			);
		}
		gameCanvas.textBox.paint(g, (gameCanvas.screenWidth >> 1) - 60, 20);
		drawButtons(g, labelEmpty, labelBack, 0xffffff);
	}

	private void paintPointsUploading(Graphics g) {
		drawTextWithHint(g, "积分上传中请稍等", screenWidth / 2, screenHeight / 3, Graphics.HCENTER | Graphics.TOP, false, 0xffffff);

	}

	private void paintPointsConfirm(Graphics g) {
		g.drawString("您当前的积分为:" + getPoints() + "分", gameCanvas.screenWidth / 2, gameCanvas.screenHeight / 2 - 50,
				Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString("是否提交成绩?", gameCanvas.screenWidth / 2, gameCanvas.screenHeight / 2 + 20 - 50,
				Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString("选择 是 提交成绩", gameCanvas.screenWidth / 2, gameCanvas.screenHeight / 2 + 40 - 50,
				Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString("选择 否 返回", gameCanvas.screenWidth / 2, gameCanvas.screenHeight / 2 + 60 - 50,
				Graphics.HCENTER | Graphics.BOTTOM);
		drawButtons(g, labelOk, labelBack, 0xffffff);
	}

	private void paintNetworkFailed(Graphics g) {
		drawTextWithHint(g, "联网失败，服务器已关", screenWidth / 2, screenHeight / 3, Graphics.HCENTER | Graphics.TOP, false, 0xffffff);
		drawTextWithHint(g, "闭或联网失败，按确定", screenWidth / 2, screenHeight / 3 + 30, Graphics.HCENTER | Graphics.TOP, false, 0xffffff);
		drawTextWithHint(g, "重新尝试联网。", screenWidth / 2, screenHeight / 3 + 60, Graphics.HCENTER | Graphics.TOP, true, 0xffffff);

		drawButtons(g, labelOk, labelBack, 0xffffff);
	}

	private void paintNetworkOk(Graphics g) {
		g.setColor(0xffffff);
		g.drawString("联网成功", screenWidth / 2, screenHeight / 3, Graphics.HCENTER | Graphics.TOP);
		drawButtons(g, labelOk, labelEmpty, 0xffffff);
	}

	private void paintConnecting(Graphics g) {
		drawTextWithHint(g, "联网中请稍等", screenWidth / 2, screenHeight / 3, Graphics.HCENTER | Graphics.TOP, true, 0xffffff);
	}

	public void paintNeedNetwork(Graphics g) {
		drawTextWithHint(g, "需要联网才能使用互动", screenWidth / 2, screenHeight / 3, Graphics.HCENTER | Graphics.TOP, false, 0xffffff);
		drawTextWithHint(g, "功能，是否立刻联网？", screenWidth / 2, screenHeight / 3 + 30, Graphics.HCENTER | Graphics.TOP, true, 0xffffff);

		drawButtons(g, labelYes, labelNo, 0xffffff);
	}

	/**
	 * Runs on the thread started by startState and acts on the state set just before the start.
	 * State 1 repaints first so the connecting screen shows during the blocking ensureNetwork
	 * call.
	 */
	public void run() {
		switch (state) {
			case 1:
				gameCanvas.repaint();
				boolean result = ensureNetwork();

				if (result) {
					state = 2;
				} else {
					state = 3;
				}
				break;
			// menu.state is set to 3 both before the request and in the catch, so the menu ends at
			// 3 whether or not request throws. When offline, it stores the action and returns to
			// state 0 so the user is asked to connect first.
			case 4:
				if (NetworkHelper.isOnline()) {
					try {
						gameCanvas.menu.state = 3;
						NetworkHelper.request(gameCanvas.midlet);
					} catch (Exception e) {
						gameCanvas.menu.state = 3;
					}
				} else {
					pendingAction = actionOk;
					state = 0;
				}
				break;
			case 5:
				if (NetworkHelper.isOnline()) {
					try {
						gameCanvas.menu.state = 3;
						NetworkHelper.request(gameCanvas.midlet, navigationListener);

					} catch (Exception e) {
						gameCanvas.menu.state = 3;
					}
				} else {
					pendingAction = actionBack;
					state = 0;

				}
				break;

			// requestReply itself sets state 7 or 8. Clearing the text box makes the next
			// paintLogo lay out the new responseText.
			case 9:
				if (NetworkHelper.isOnline()) {
					responseText = requestReply();
					gameCanvas.textBox.clear();
				} else {
					gameCanvas.textBox.clear();
					state = 0;
				}
				break;
		}
	}

	/**
	 * leftAlign mirrors placement: when it is false, a label asked for on the left is drawn at the
	 * right edge and the other way round. Both sit 5 px from the bottom and 5 px from the side.
	 */
	private void drawAligned(Graphics g, String label, boolean alignLeft, int color) {
		int y;
		y = screenHeight - 5;
		g.setColor(color);
		if (leftAlign) {
			if (alignLeft) {
				g.drawString(label, 5, y, Graphics.LEFT | Graphics.BOTTOM);
			} else {
				g.drawString(label, screenWidth - 5, y, Graphics.RIGHT | Graphics.BOTTOM);
			}
		} else {
			if (alignLeft) {
				g.drawString(label, screenWidth - 5, y, Graphics.RIGHT | Graphics.BOTTOM);
			} else {
				g.drawString(label, 5, y, Graphics.LEFT | Graphics.BOTTOM);
			}

		}
	}

	/**
	 * Key -6 and key -7 are the only codes handled. States 1 and 9 are not listed here, so keys do
	 * nothing while run is working.
	 */
	public void onKey(int key) {
		switch (state) {
			case 0:
				if (key == -6 ) {
					System.out.println("1111111111");
					startState((byte) 1);
				} else if (key == -7 ) {
					if (pendingAction == optionC) {
						state = statePointsConfirm;
					} else {
						gameCanvas.menu.state = 2;
					}
				}
				break;
			// Moves on only for key -6. The stored pendingAction picks the next background step,
			// and any other value sends the menu to state 3.
			case 2:
				if (isInteractive()) {
					if (key == -6 ) {
						if (pendingAction == actionOk) {
							pendingAction = actionOk;
							startState((byte) 4);
						} else if (pendingAction == actionBack) {
							pendingAction = actionBack;
							startState((byte) 5);
						} else if (pendingAction == actionYes) {
							pendingAction = actionYes;
							startState( statePointsUpload);
						} else {
							gameCanvas.menu.state = 3;
						}
					}
				}
				break;
			case 3:
				if (isInteractive()) {
					if (key == -6 ) {
						startState((byte) 1);
					} else if (key == -7 ) {
						if (pendingAction == optionC) {
							state = statePointsConfirm;
						} else {
							gameCanvas.menu.state = 3;
						}
					}
				}
				break;
			case 7:
				if (key == -7) {
					gameCanvas.textBox.clear();
					gameCanvas.beginTransition((byte) 2);
				}
				break;
			case 8:
				if (key == -7) {
					state = statePointsConfirm;
				}
				break;
			// Key -6 stores actionYes and starts the upload (state 9) on a worker thread. Key -7
			// clears the text box and starts canvas transition 2.
			case statePointsConfirm:
				if (key == -6 ) {
					pendingAction = actionYes;
					startState(statePointsUpload);
				} else if (key == -7 ) {
					gameCanvas.textBox.clear();
					gameCanvas.beginTransition((byte) 2);
				}
				break;
		}
	}

	/**
	 * state must be assigned before the thread starts, because run switches on it as soon as it
	 * begins.
	 */
	public void startState(byte s) {
		state = s;
		new Thread(this).start();
	}

	private void drawButtons(Graphics g, byte leftLabel, byte rightLabel,
	                         int textColor) {
		if (leftLabel != labelEmpty) {
			drawAligned(g, labels[leftLabel], true, textColor);
		}
		if (rightLabel != labelEmpty) {
			drawAligned(g, labels[rightLabel], false, textColor);
		}
	}

	private void drawTextWithHint(Graphics g, String text, int x, int y,
	                              int anchor, boolean showHint, int color) {
		g.setColor(color);
		g.drawString(text, x, y, anchor);
		if (showHint) {
			g.drawString("请使用cmwap联网", x, y + 30, anchor);
		}
	}

	/**
	 * False only while connecting (1) or uploading (9), which are the two states run is still
	 * working on.
	 */
	public boolean isInteractive() {
		if (state == 1 || state == statePointsUpload) {
			return false;
		}
		return true;
	}

	/**
	 * A response of exactly "0" resets the menu, and any other response is ignored.
	 */
	StringCallback navigationListener = new StringCallback() {
		@Override
		public void onResult(final String response) {
			if (response.equals("0")) {
				gameCanvas.menu.reset();
			}
		}
	};

}
