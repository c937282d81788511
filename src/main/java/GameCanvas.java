/*
 * Runs the whole MIDlet screen. A thread repaints at a fixed frame time and starts or stops
 * background music by state. beginTransition switches to the loading state; updateTransition then
 * works over several frames, tearing down the old screen, building the next one while a progress
 * bar advances, and finally installing the target state. paint and the key and pointer handlers
 * dispatch on the shared static gameState, and hideNotify parks play on a pause screen that the
 * next key or tap leaves. Static helpers play MIDI, draw soft-key labels and read a packed
 * resource file.
 */
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Owns every game subsystem, most of which are handed this canvas, so initGame builds them in a
 * fixed order and releaseGame tears them down.
 */
public class GameCanvas extends Canvas
implements Runnable
{
	private Thread thread;
	static boolean running = false;
	private byte frameDelayMs = 70; //14 frames per s
	private static long lastSecondTime = 0;
	private static long frameStartTime = 0;
	private static byte frameCounter = 0;
	private static byte fpsValue = 0;

	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Shared by painting, input and the run loop; holds one of the STATE_ constants, 0 to 4.
	 */
	public static byte gameState;
	public static byte lastGameState;
	private static final byte STATE_RUN = 0;
	private static final byte STATE_LOAD = 1;
	public static final byte STATE_MENU = 2;
	public static final byte STATE_ALERT = 3;
	public static final byte STATE_PAUSE = 4;

	/**
	 * transitionStep walks from 0 to 4 in updateTransition; transitionFrom and transitionTo name
	 * the screens being left and entered.
	 */
	private static byte transitionStep;
	private static byte transitionFrom;
	private static byte transitionTo;
	private static byte progress;
	private static byte progressMax = 50; //loading bar steps
	public static byte tileSize = 16;
	public static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);  //用什么字号渲染
	private static boolean firstRun = true;

	/**
	 * Set while the platform hides the canvas; input in the RUN state restores the earlier state
	 * only when this is false.
	 */
	private boolean hidden;

	public static final byte CHOICE_0 = 0;
	public static final byte CHOICE_1 = 1;
	public static final byte CHOICE_2 = 2;
	public static final byte CHOICE_3 = 3;
	public static final byte CHOICE_4 = 4;
	public static final byte CHOICE_5 = 5;
	public static final byte CHOICE_6 = 6;
	public static final byte CHOICE_NONE = -1;

	/**
	 * Indexed by the CHOICE_ constants 0 to 6; drawChoices keeps CHOICE_NONE out of it.
	 */
	private static String[] choiceLabels = {
	    "\u786e\u8ba4", "\u8fd4\u56de", "\u662f", "\u5426", "\u8df3\u8fc7", "\u9000\u51fa", "\u53d8\u66f4"
	};
	private static Image loadedImage;
	public static Random random;


	public CMidlet midlet;
	public GameScreen gameScene;
	public GameRenderer geometry;
	public static BattleHandler level;
	public engine.scene.GameObject stage;
	public TurnHandler board;
	public EnemyAi panel;
	public CombatAi grid;
	public FollowCamera followCamera;
	public Hud hud;

	/**
	 * shakeIndex walks the offset table in applyShake, shakeTick counts completed passes, and
	 * shakeLength is the pass limit.
	 */
	private boolean shaking;
	private byte shakeIndex;
	private byte shakeTick;
	private byte shakeLength;

	public static engine.ui.text.TextBox textBox;
	public ScriptInterpreter controller;
	public Status status;
	public boolean visible;
	public Image backgroundImage;
	public String title;
	public String message;
	public int scoreA;
	public int scoreB;
	public int scoreC;
	private byte savedState;
	private boolean transitionDone;

	public MainScene menu;
	public ConnectPrompt splash;
	public static boolean musicEnabled = false;
	public static Player player = null;
	private static boolean musicPlaying = false;
	private static boolean musicRetry = false;
	public static byte volumeLevel = 4;
	public static String musicFile = "bg.mid";


////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean paused = false;
	public static String lastText = "";
	public static int fpsCounter = 0;
	public static int defaultStatus = Status.DEFAULT;

	/**
	 * Full-screen mode is set before the size is read, so screenWidth and screenHeight hold the
	 * full-screen area. The text box must exist before dialogHeight, which is two of its lines.
	 * The constructor ends in the loading state aimed at the menu, and the run loop completes it.
	 */
	public GameCanvas(CMidlet midlet)
	{
		this.hidden = false;
		this.shaking = false;
		this.shakeIndex = 0;
		this.shakeTick = 0;
		this.shakeLength = 0;
		this.visible = true;
		this.message = "";
		this.scoreA = 0;
		this.scoreB = 0;
		this.scoreC = 0;
		this.savedState = 0;
		this.transitionDone = false;
		this.midlet = midlet;
		setFullScreenMode(true);
		MainScene.menuScene = new LogoScreen(getWidth(), getHeight(), -1, true, true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		random = new Random();
		textBox = new engine.ui.text.TextBox(font, 0, 0);
		engine.ui.text.TextBox.setColors(GameScreen.COLORS);
		GameRenderer.dialogHeight = 2 * textBox.getLineHeight();
		controller = new ScriptInterpreter(this);
		initGame();
		beginTransition(STATE_MENU);
	}

	/**
	 * Each tickProgress between builds advances the loading bar. The follow camera is not made
	 * here; loadGameSession makes it.
	 */
	private void initGame()
	{
		engine.scene.ResourceLoader.load("pt.plte");
		engine.scene.Effects.configure(30, 15);
		tickProgress();
		hud = new Hud(4, 20, screenWidth, screenHeight, this);
		splash = new ConnectPrompt(this);
		splash.setup("\u9b3c\u624b\u4f0f\u9b54\u5f55", 10744, "APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER",  "/icon.png", -6, -7, screenWidth, screenHeight, true);
		board = new TurnHandler(true, this);
		tickProgress();
		panel = new EnemyAi(true, this);
		tickProgress();
		stage = new engine.scene.GameObject(false);
		tickProgress();
		grid = new CombatAi(true, this);
		tickProgress();
		board.setLayer(60, (byte)0);
		tickProgress();
		panel.setLayer(80, (byte)1);
		tickProgress();
		stage.setLayer(30, (byte)2);
		tickProgress();
		grid.setLayer(30, (byte)4);
		tickProgress();
		level = new BattleHandler(this);
		tickProgress();
		geometry = new GameRenderer(this);
		tickProgress();
		gameScene = new GameScreen(this);
		engine.scene.Camera.init();
		ArchiveStore.setArchiveName("gsfml");
		ArchiveStore.setArchiveAmount((byte)3, true);
		gameScene.onEnter();
	}

    /**
     * Calls release on followCamera, so a session must have been loaded through loadGameSession
     * first.
     */
    public void releaseGame()
    {
		gameScene.onExit();
		level.release();
		stage.release();
		board.release();
		panel.release();
		grid.release();
		followCamera.release();
		hud.release();
		engine.scene.Camera.shutdown();
		level = null;
		stage = null;
		board = null;
		panel = null;
		grid = null;
		hud = null;
		followCamera = null;
		loadedImage = null;
		gameScene.release();
		engine.scene.Effects.clear();
    }

	/**
	 * Creates a thread only while the field is null, so repeated calls start at most one loop.
	 */
	synchronized void startThread()
	{
		if (this.thread == null)
		{
		running = true;
		this.thread = new Thread(this);
		this.thread.start();
		}
  	}

	public void stopThread()
	{
		running = false;
	}

	/**
	 * The pause state is left alone. Any other non-RUN state is remembered, an ALERT screen is
	 * told it is idle, and the state becomes RUN, which paints the paused screen.
	 */
	protected void hideNotify()
	{
		if (gameState == 4) return;
			if (gameState != STATE_RUN) {lastGameState = gameState;}
			if (gameState == STATE_ALERT)
			{
				gameScene.onIdle();
			}
			gameState = STATE_RUN;
			hidden = true;
	}

	protected void showNotify()
	{
		hidden = false;
	}

	/**
	 * Each frame, music follows the state and the screen is painted synchronously. The thread then
	 * yields until frameDelayMs has passed since the frame began. Once a second the frame count
	 * becomes fpsValue; the frame that does this reset is not counted.
	 */
	public void run()
	{
		lastSecondTime = System.currentTimeMillis(); // 1s fps
		while(running)
		{
			frameStartTime = System.currentTimeMillis();
			switch(gameState)
			{
			case STATE_MENU:
				playMusic((byte)-1);
				break;
			case STATE_RUN:
				stopMusic();
				break;
			case STATE_LOAD:
				updateTransition();
				stopMusic();
				break;
			case STATE_PAUSE:
				stopMusic();
				break;
			case STATE_ALERT:
				playMusic((byte)-1);
				break;
			default:
				break;
			}

			repaint();
			serviceRepaints();
			for(; System.currentTimeMillis() - frameStartTime < frameDelayMs;  this.thread.yield()) ;

			if(System.currentTimeMillis() - lastSecondTime >= 1000L)
			{
				fpsValue = frameCounter;
				frameCounter = 0;
				lastSecondTime = System.currentTimeMillis();
			}
			else
			{
				frameCounter++;
			}
		}
	}

	/**
	 * Records the current state as the screen being left, so gameState must still hold the old
	 * screen when this is called. Clearing progress restarts the bar.
	 */
	public static void beginTransition(byte to)
	{
		transitionFrom = gameState;
		transitionTo = to;
		transitionStep = 0;
		progress = 0;
		gameState = STATE_LOAD;
	}

	/**
	 * Builds the screen being entered: ALERT starts or restarts play, and MENU creates the menu if
	 * it is absent, then initialises it.
	 */
	public void openScreen(byte build)
	{
		switch (build)
		{
			default:
				break;
			case STATE_ALERT:
				this.startGameFlow();
				break;
			case STATE_MENU:
				if (this.menu == null) {this.menu = new MainScene();}
				this.menu.init(this, this.midlet);
				break;
		}
	}

	/**
	 * Tears down the screen being left. At start-up this is RUN, which needs nothing.
	 */
	public void runScreenAction(byte build)
	{
		switch (build)
		{
			case STATE_MENU:
				this.menu.release();
				this.menu = null;
				break;
			case STATE_ALERT:
				this.handleMenuAction();
				break;
			default:
				break;
		}
	}

	/**
	 * Stops at progressMax - 5, 45 of 50, so build steps never fill the bar. Painting is forced at
	 * once so the bar moves during long loads on this thread.
	 */
	public void tickProgress()
	{
		if(progress < progressMax - 5)
		{
			progress++;
			repaint();
			serviceRepaints();
		}
	}

	/**
	 * One step per frame while loading. Step 0 stops music, step 1 tears down the old screen, step
	 * 2 builds the new one, and step 3 adds progressMax / 10 = 5 plus the trailing increment, 6
	 * per frame in all, until 50 is reached. Step 4 installs the target state. progress is capped
	 * at progressMax after every call.
	 */
	private void updateTransition()
	{
		if (transitionStep == 0)
		{
			stopMusic();
			transitionStep = 1;
		}
		else if (transitionStep == 1) //Un动作 Un结构
		{
			runScreenAction(transitionFrom);
			System.gc();
			transitionStep = 2;
		}
		else if (transitionStep == 2) //to
		{
			openScreen(transitionTo);
			System.gc();
			transitionStep = 3; //动作进度条 提前通道
		}
		else if (transitionStep == 3)
		{
			progress += progressMax/10;
			if(progress >= progressMax) {transitionStep = 4;}
		}
		else if(progress >= progressMax && transitionStep == 4) //等 进度条 载入完成 从而切换
		{
			gameState = transitionTo;
			transitionDone = true;
		}
		progress++;
		if (progress > progressMax)
		{
			progress = progressMax;
		}
	}

	private void startGameFlow()
	{
		// The first entry loads session resources; later entries only restart play through
		// showMainMenu.
		if(firstRun) {loadGameSession();}
		else {showMainMenu();}
	}

	/**
	 * Leaving ALERT for the menu resets the whole session through resumeGame; going from ALERT to
	 * ALERT only clears objects through pauseGame.
	 */
	private void handleMenuAction() {
		if(transitionTo == STATE_MENU) {resumeGame();}
		else if (transitionTo == STATE_ALERT) {pauseGame();}
	}

	private void loadGameSession()
	{
		// Cleared first, so only one full load happens until resumeGame sets the flag again.
		firstRun = false;
		tickProgress();
		followCamera = new FollowCamera(screenWidth, screenHeight, tileSize, false, this);
		tickProgress();
		engine.scene.Camera.setEnabled(false);
		tickProgress();
		gameScene.initResources();
		tickProgress();
		level.onEnter();
		tickProgress();
		panel.onEnter();
		tickProgress();
		board .onEnter();
		tickProgress();
		grid.onEnter();
		tickProgress();
		showMainMenu();
		tickProgress();
	}

	private void resumeGame()
	{
		// Setting the flag again makes the next ALERT entry rebuild through loadGameSession, which
		// creates a new FollowCamera after this one is released below.
		firstRun = true; //用于 重复 新加载重置
		resetGameState();
		tickProgress();
		board.clear();
		tickProgress();
		panel.clear();
		tickProgress();
		stage.clear();
		tickProgress();
		level.clear();
		tickProgress();
		grid.clear();
		tickProgress();
		panel.onReset();
		tickProgress();
		level.onReset();
		tickProgress();
		board.onReset();
		tickProgress();
		grid.onReset();
		tickProgress();
		gameScene.releaseResources();
		tickProgress();
		followCamera.release();
		tickProgress();
		engine.scene.Effects.setActive(true);
		tickProgress();
	}

	private void showMainMenu()
	{
		hud.show();
		tickProgress();
		resetGameState();
		tickProgress();
		GameScreen.state = 0;
		tickProgress();
		gameScene.startGame();
		tickProgress();
	}

	private void pauseGame()
	{
		board.clear();
		tickProgress();;
		panel.clear();
		tickProgress();
		stage.clear();
		tickProgress();
		grid.clear();
		tickProgress();
		gameScene.onPause();
		tickProgress();
	}

	/**
	 * Clears script and shake state and has each subsystem exit; showMainMenu and resumeGame both
	 * rely on it.
	 */
	private void resetGameState()
	{
		controller.script.clear();
		controller.reset();
		level.onExit();
		panel.onExit();
		grid.onExit();
		board.onExit();
		shaking = false;
		shakeIndex = 0;
		shakeTick = 0;
		shakeLength = 0;

		if (backgroundImage != null)
		{
			backgroundImage = null;
		}
	}

	/**
	 * The black fill happens on every paint. The loading bar shows only once a finished transition
	 * has set transitionDone, so the first load shows just the fill.
	 */
	protected void paint(Graphics graphics)
	{
		graphics.setFont(font);
		graphics.translate(0, 0);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		switch (gameState)
		{
		case 0://STATE_RUN:
			paintPaused(graphics);
			break;
		case 1://STATE_LOAD:
			if(!transitionDone) return;
			gameScene.drawTipBar(graphics, progress, progressMax);
			break;
		case 2://STATE_menu:
			menu.paint(graphics);
			break;
		case 3://STATE_GAME:
			gameScene.render(graphics);
			break;
		case 4://STATE_PAUSE:
			gameScene.paintScreen(graphics);
			break;
		default:
			break;
		}

	}

	/**
	 * Painted for the RUN state that hideNotify uses: a centred white label plus only the left
	 * choice label.
	 */
	private void paintPaused(Graphics graphics)
	{
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(0xFFFFFF);
		graphics.drawString("\u6682\u505c", screenWidth / 2, screenHeight / 2 - 10, Graphics.HCENTER | Graphics.TOP);
	    drawChoices(graphics, CHOICE_0, CHOICE_NONE, 0xFFFFFF);
	}

	/**
	 * In RUN, any key returns to lastGameState unless the canvas is still hidden. Other states
	 * pass the mapped key to the active screen.
	 */
	protected void keyPressed(int keyCode)
	{
		int val = this.mapKey(keyCode);
		switch(gameState)
		{
		case 0://STATE_RUN
			if(!hidden) {gameState = lastGameState;}
			StatsStore.setState(level, 3, 0, (byte)0);
			break;
		case 2://STATE_menu
			menu.onKey(val);
			break;
		case 3://STATE_GAME
			gameScene.handleKey(val);
			break;
		case 4://STATE_PAUSE
			gameScene.handleMenuInput(val);
			break;
		default:
			break;
		}
	}

	protected void keyReleased(int paramInt)
	{
		int val = this.mapKey(paramInt);
		switch(gameState)
		{
		case 2://STATE_menu
			menu.onKeyRepeat(val);
			break;
		case 3://STATE_GAME
			gameScene.onKeyRepeat(val);
			break;
		case 4://STATE_PAUSE
			gameScene.handleMenuKeyReleased(val);
			break;
		default:
			break;
		}
	}

	/**
	 * Digit, pound and star codes and the -6 and -7 codes pass through unchanged. Every other code
	 * becomes its game action, so callers receive either a raw key code or a Canvas game action
	 * value.
	 */
	public int mapKey(int paramInt)
	{
	    if( paramInt == Canvas.KEY_NUM0 ||paramInt == Canvas.KEY_NUM1 ||paramInt == Canvas.KEY_NUM2 ||paramInt == Canvas.KEY_NUM3
	    ||paramInt == Canvas.KEY_NUM4 ||paramInt == Canvas.KEY_NUM5 ||paramInt == Canvas.KEY_NUM6 ||paramInt == Canvas.KEY_NUM7
	    ||paramInt == Canvas.KEY_NUM8 ||paramInt == Canvas.KEY_NUM9 ||paramInt == Canvas.KEY_POUND ||paramInt == Canvas.KEY_STAR
	    ||paramInt == -6 || paramInt == -7)
	    	{
	    	return paramInt;
	    }
		return getGameAction(paramInt);
	}

	protected void pointerPressed(int x, int y)
	{
		switch(gameState)
		{
		case 0:
			if(!hidden)
			{
				gameState = lastGameState;
			}
			break;
		case 3:
			gameScene.handlePointerPressed(x, y);
			break;
		case 4:
			gameScene.handleMenuPointerPressed(x, y);
			break;
		}
	}

	protected void pointerReleased(int x, int y)
	{
		switch(gameState)
		{
		case 3:
			gameScene.handlePointerReleased(x, y);
			break;
		case 4:
			gameScene.handleMenuPointerReleased(x, y);
			break;
		}
	}

	/**
	 * Each call moves the drawing origin by the next of eight offsets. After every pass of eight,
	 * shakeTick grows, and shaking stops once it exceeds shakeLength, so a length of 2 lasts 3
	 * passes, or 24 calls.
	 */
	public void applyShake(Graphics graphics)
	{
		if (!shaking) {return;}
		int[][] offsets = {{-2, 0}, {0, -3}, {2, 0}, {0, 3}, {-1, 0}, {0, -1}, {1, 0}, {0, 1}};
		int offsetX = offsets[shakeIndex][0];
		int offsetY = offsets[shakeIndex][1];
		graphics.translate(offsetX, offsetY);
		shakeIndex++;
		if(shakeIndex > offsets.length - 1)
		{
			shakeTick++;
			shakeIndex = 0;
			if (shakeTick > shakeLength)
			{
				shakeTick = 0;
				shaking = false;
			}
		}
	}

	public void startShake(int length)
	{
		if(shaking) {return;}
		shaking = true;
		shakeIndex = 0;
		shakeLength = (byte) length;
		shakeTick = 0;
	}

	/**
	 * The left choice is drawn at the bottom-left and the right one at the bottom-right, 5 pixels
	 * from the edges; CHOICE_NONE skips that side.
	 */
	public static void drawChoices(Graphics graphics, byte leftChoice, byte rightChoice, int color)
	{
		if (leftChoice != CHOICE_NONE)
		{
			drawChoiceText(graphics, choiceLabels[leftChoice], true, color);
		}
		if (rightChoice != CHOICE_NONE)
		{
			drawChoiceText(graphics, choiceLabels[rightChoice], false, color);
		}
	}

	private static void drawChoiceText(Graphics graphics, String label, boolean rightAnchor, int color)
	{
		graphics.setColor(color);
		if(rightAnchor)
		{
			graphics.drawString(label, 5, screenHeight - 5, Graphics.LEFT | Graphics.BOTTOM);
		}
		else
		{
			graphics.drawString(label, screenWidth - 5, screenHeight - 5, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Sets a 24 by 12 clip at the bottom-left corner, except when rightAnchor is false or side is
	 * CHOICE_2 or CHOICE_3.
	 */
	private static void clipChoice(Graphics graphics, byte side, boolean rightAnchor)
	{
		int x = 0;
		int y = screenHeight - 12;
		if(!rightAnchor || side == CHOICE_2 || side == CHOICE_3) {return;}
		graphics.setClip(x, y, 24, 12);
	}
	/**
	 * Needs an existing player, since the control is fetched before the switch. Levels 0 to 4 map
	 * to 0 to 40 on the control's 0 to 100 scale; other values are stored but leave the volume
	 * unchanged.
	 */
	public static void setVolume(int vol)
	{
		VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");
		volumeLevel=(byte)vol;
		switch(volumeLevel)
			 {
		 	case 0:
				volumeControl.setLevel(0);
				break;
			case 1:
				volumeControl.setLevel(10);
				break;
			case 2:
				volumeControl.setLevel(20);
				break;
			case 3:
				volumeControl.setLevel(30);
				break;
			case 4:
				volumeControl.setLevel(40);
				break;
		 }
	}

	//播放声音文件
	public static void playMusic(byte Loop)
	{
		// The run loop calls this every frame, and musicPlaying keeps it to one player. A loop
		// count of -1 repeats without end.
		if (musicEnabled&&(!musicPlaying)) {
		Object o = null;
		o = new Object();
		try {
			String mMusicFile = new StringBuffer().append("/mid/").append(musicFile).toString();
			player = Manager.createPlayer(o.getClass().getResourceAsStream(mMusicFile),"audio/midi");
			player.setLoopCount(Loop);
			player.prefetch();
			setVolume(volumeLevel);
			player.start();
			musicPlaying = true;
		  } catch (Exception e) {
		   System.out.println(new StringBuffer().append("Open mid Err ").append(e).append(" FileName:").append(musicFile).toString());
		   if (player != null) {
		    player.close();
		   }
		   // For this one exact exception text, the player is stopped and the load is retried
		   // once; musicRetry blocks any deeper retry.
		   if (e.toString().equals("javax.microedition.media.MediaException: -18") && !musicRetry) {
		    stopMusic();
		    musicRetry = true;
		    playMusic(Loop);
		    musicRetry = false;
		   }
		  }
		}
		else if (!musicEnabled&&musicPlaying) {
		   stopMusic();
		}
	}

	//停止播放音乐文件
	public static void stopMusic() {
	      try {
	       // Does nothing unless music is playing; errors are only printed.
	       if (musicPlaying) {
	        player.realize();
	        player.close();
	        musicPlaying = false;
	       }
	      } catch (Exception e) {
	          System.out.println(new StringBuffer().append("Close Mid Err ").append(e).toString());
	      }
	     }

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public static String[] dataStrings = null;
	public static byte[] dataBytes = null;
	//加载资源数据
	public static Image loadResources(String path)
	{
		// Reads a little-endian packed file: two single bytes into dataBytes, nine length-prefixed
		// UTF-8 strings into dataStrings, then a length-prefixed image. An image length of zero
		// gives null. Both static arrays are replaced on every call.
		Image img = null;
		Object o = null;
		int DataStrNum = 9;
		dataStrings = new String[DataStrNum];
		dataBytes = new byte[2];
		o = new Object();
		DataInputStream is = null;
		try
		{
			is = new DataInputStream(o.getClass().getResourceAsStream(path));
			byte[] b1 = new byte[1];
			is.readFully(b1);
			dataBytes[0] = b1[0];
			is.readFully(b1);
			dataBytes[1] = b1[0];
			for (int i = 0; i < DataStrNum; i++)
			{
				byte[] b2 = new byte[2];
				is.readFully(b2);
				// A length of 0x8000 or more reads as negative, so the allocation throws and the
				// catch below handles it.
				byte[] b3 = new byte[readShort(b2)];
				is.readFully(b3);
				dataStrings[i] = decodeUtf8(b3);
				System.out.println("data="+dataStrings[i]);
			}
			byte[] b2 = new byte[2];
			is.readFully(b2);
			short l_img = readShort(b2);
			if (l_img != 0)
			{

				byte[] b3 = new byte[l_img];
				is.readFully(b3);
				img = Image.createImage(b3, 0, b3.length);
			}
			is.close();
			is = null;
			o = null;
			System.gc();
		}
		catch(Exception exception)
		{
			// On failure the stream is closed, and whatever image was built, usually none, is
			// returned.
			System.out.println(new StringBuffer().append("LoadData:").append(exception.toString()).toString());
            exception.printStackTrace();
			try
			{
				if (is != null) is.close();
			}
			catch (Exception e)
			{
			}
		}
		return img;
	}

	//小端顺序读取short数据
	public static short readShort(byte abyte0[])
	{
		// Low byte first: bytes 0x34 then 0x12 give 0x1234, or 4660. Masking each byte with 0xff
		// stops sign extension before the shift.
		return (short)((short)(abyte0[0 + 0] & 0xff) | (short)(abyte0[0 + 1] & 0xff) << 8);
	}

	//解析成 UTF-8 字符串
	public static String decodeUtf8(byte[] data)
	{
		// Stays empty if decoding fails; trim also drops spaces or control characters at either
		// end.
		String str = "";
		try
		{
			str = new String(data, "UTF-8").trim();
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer().append("getString:").append(e.toString()).toString());
		}
		return str;
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////



	public void pushState()
	{
		// Holds one level only: a second pushState before popState overwrites the saved state.
		this.savedState = gameState;
		gameState = STATE_PAUSE;
	}

	public void popState()
	{
		gameState = this.savedState;
	}

	/**
	 * Works on status.mode, and the confirm keys are -6, 8 (Canvas.FIRE) and 53 (Canvas.KEY_NUM5),
	 * matching what mapKey produces. True comes back only for -7 in modes 1 and 3 and for a
	 * confirm key in mode 5. In mode 1, -6 switches back to status.returnMode.
	 */
	public boolean handleMenuKey(int keyCode)
	{
		switch (status.mode)
		{
			case 1:
				if (keyCode == -6)
				{
					status.mode = status.returnMode;
					break;
				}
				else if (keyCode == -7)
				{
					return true;
				}
				break;
			case 3:
				if ((keyCode == -6) || (keyCode == 8) || (keyCode == 53))
				{
					status.confirm();
					break;
				}
				else if (keyCode == -7)
				{
					status.close();
					return true;
				}
				break;
			case 5:
				if ((keyCode == -6) || (keyCode == 8) || (keyCode == 53))
				{
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}
}
