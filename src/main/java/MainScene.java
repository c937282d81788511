/*
 * Runs the screens shown before gameplay as a byte state machine. The host feeds key codes to
 * onKey and calls paint each frame, and both switch on the same state values, given as plain
 * literals that match the STATE_ constants. A static first-run flag makes the first instance start
 * at the logo screen and later instances start at the main menu. The menu walks menuOrder, whose
 * bytes are both indexes into images and ids of menu actions. The text screens share the canvas
 * text box, which their draw methods fill only while it is empty, so its paging survives between
 * frames. init must run before paint or onKey, since both dereference game, images and menuOrder.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainScene {
    /**
     * Filled by init with twelve images. Index 0 is the backdrop, 1 the bobbing intro picture and
     * 2 the side image drawn on both sides of the menu item. Indexes 3 to 11 are the menu item
     * pictures, picked through menuOrder.
     */
    Image[] images;
    Image extraImage;
    /**
     * Loaded on first use by drawMusicDialog and set back to null once the player answers the
     * music prompt.
     */
    Image musicIcon0;
    Image musicIcon1;
    Image mainImage2;
    private byte mode;
    private final boolean enabled;

    /**
     * Position in menuOrder, not an image index; handleMainKey wraps it at both ends.
     */
    public byte selection;
    /**
     * Menu item ids in display order, each also an index into images; item 5 is included only when
     * game.visible is true, giving nine or eight entries.
     */
    private byte[] menuOrder;

    /**
     * Answer returned by the logo screen, copied into GameCanvas.musicEnabled when its animation
     * ends; soundChecked makes onKey accept that answer only once.
     */
    static boolean soundOn = false;
    /**
     * Not assigned in this class, yet drawStartup and onKey use it while the state is 0, so it
     * must be non-null by then.
     */
    static LogoScreen menuScene;
    static boolean soundChecked = false;

    private boolean blinkUp;
    /**
     * Vertical offset for the intro picture, kept between -3 and 0 by tick.
     */
    public int blinkOffset;

    /**
     * Current screen; paint and onKey match these values as numeric literals, so renumbering a
     * STATE_ constant also means editing those case labels.
     */
    byte state;
    private int frameCount;

    private final byte STATE_LOADING = 0;
    private final byte STATE_MUSIC_PROMPT = 1;
    final byte STATE_INTRO = 2;
    final byte STATE_MAIN_MENU = 3;
    private final byte STATE_HELP = 4;
    private final byte STATE_CREDITS = 5;
    private final byte STATE_ABOUT = 6;
    private final byte STATE_GAME_SCENE = 7;
    private final byte STATE_EMPTY = 8;
    private final byte STATE_NO_SAVE = 9;
    private final byte STATE_RESTART_PROMPT = 10;
    private final byte STATE_EXIT_PROMPT = 11;
    private final byte STATE_UNUSED_12 = 12;
    private final byte STATE_BLANK = 13;
    private final byte STATE_COPYRIGHT = 14;
    public final byte STATE_SCENE_A = 15;
    private final byte STATE_SCENE_B = 16;
    public final byte STATE_SCENE_C = 17;

    private GameCanvas game;
    private CMidlet midlet;
    private static boolean firstRun = true;

    /**
     * Loads every menu image at once and chooses the menu order; game and midlet are kept for key
     * handling and transitions.
     */
    public void init(GameCanvas canvas, CMidlet midlet) {
        this.game = canvas;
        this.midlet = midlet;

        this.images = new Image[12];
        this.images[0] = GameRenderer.loadImage("img/menu");
        this.images[1] = GameRenderer.loadImage("img/main");
        this.images[2] = GameRenderer.loadImage("img/j");
        this.images[3] = GameRenderer.loadImage("img/0");
        this.images[4] = GameRenderer.loadImage("img/1");
        this.images[5] = GameRenderer.loadImage("img/more");
        this.images[6] = GameRenderer.loadImage("img/3");
        this.images[7] = GameRenderer.loadImage("img/4");
        this.images[8] = GameRenderer.loadImage("img/5");
        this.images[9] = GameRenderer.loadImage("img/6");
        this.images[10] = GameRenderer.loadImage("img/7");
        this.images[11] = GameRenderer.loadImage("img/8");
        this.mainImage2 = GameRenderer.loadImage("img/main2");

        // Item 5 (the screen painted by drawGameScene) is offered only when the canvas reports
        // visible.
        if (this.game.visible) {
            this.menuOrder = new byte[]{3, 4, 10, 11, 5, 6, 7, 8, 9};
        } else {
            this.menuOrder = new byte[]{3, 4, 10, 11, 6, 7, 8, 9};
        }
    }

    /**
     * Drops the references taken by init; paint and onKey cannot run again until init is called.
     */
    public void release() {
        this.game = null;
        this.midlet = null;
        this.images = null;
        this.menuOrder = null;
        this.mainImage2 = null;
    }

    /**
     * Paints the logo screen over black each frame. When it reports its animation done, the saved
     * sound answer is applied, the logo is released, and control passes to game.splash via
     * STATE_SCENE_A.
     */
    private void drawStartup(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        menuScene.paint(g);

        if (menuScene.animationDone) {
            GameCanvas.musicEnabled = soundOn;
            menuScene.release();
            this.state = (byte) this.STATE_SCENE_A;
        }
    }

    /**
     * Moves blinkOffset one step per call. Starting from 0 and counting down, it runs 0, -1, -2,
     * -3, -2, -1, 0, a six-call cycle.
     */
    public void tick() {
        if (this.blinkUp) {
            this.blinkOffset++;
            if (this.blinkOffset >= 0) {
                this.blinkUp = false;
            }
        } else {
            this.blinkOffset--;
            if (this.blinkOffset <= -3) {
                this.blinkUp = true;
            }
        }
    }

    /**
     * The two icons are centred horizontally, one anchored by its bottom and one by its top at the
     * vertical midline, so they meet at the screen centre.
     */
    private void drawMusicDialog(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        if (this.musicIcon0 == null) {
            this.musicIcon0 = GameRenderer.loadImage("img/music0");
        }
        if (this.musicIcon1 == null) {
            this.musicIcon1 = GameRenderer.loadImage("img/music1");
        }

        g.drawImage(this.musicIcon0, GameCanvas.screenWidth / 2,
                GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawImage(this.musicIcon1, GameCanvas.screenWidth / 2,
                GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);

        g.setColor(0xFFFFFF);
        GameCanvas.drawChoices(g, (byte) 2, (byte) 3, 0xFFFFFF);
    }

    /**
     * Calls tick on every paint, so the bobbing speed follows the frame rate.
     */
    private void drawIntro(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.drawImage(this.images[0], 0, 0, 0);
        g.drawImage(this.images[1], GameCanvas.screenWidth / 2,
                GameCanvas.screenHeight - 20 + this.blinkOffset, Graphics.HCENTER | Graphics.BOTTOM);

        tick();
    }

    private void drawMainMenu(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.drawImage(this.images[0], 0, 0, 0);
        // The item picture comes from menuOrder; for example, selection 0 draws images[3] in both
        // menu layouts.
        g.drawImage(this.images[this.menuOrder[this.selection]],
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 40,
                Graphics.HCENTER | Graphics.TOP);

        // The same image is drawn right-anchored 40 px left of centre. It is drawn again through
        // drawRegion with transform 2, which is Sprite.TRANS_MIRROR, with its top-left 40 px right
        // of centre, giving a mirrored pair.
        g.drawImage(this.images[2], GameCanvas.screenWidth / 2 - 40,
                GameCanvas.screenHeight - 40, Graphics.RIGHT | Graphics.TOP);
        drawImageRegion(this.images[2], g, 2,
                GameCanvas.screenWidth / 2 + 40, GameCanvas.screenHeight - 40);
    }

    /**
     * Draws the whole image with the given transform. Anchor 0 is treated by MIDP as TOP|LEFT, so
     * x and y are the top-left corner of the transformed image.
     */
    public static void drawImageRegion(Image image, Graphics g,
            int transform, int x, int y) {
        g.drawRegion(image, 0, 0, image.getWidth(),
                image.getHeight(), transform, x, y,
                0);
    }

    /**
     * Clears to black and lets LogoScreen draw the prompt; keys in this state go to
     * LogoScreen.HandleKeyAlt.
     */
    private void drawGameScene(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        LogoScreen.paintExitPrompt(g);
    }

    /**
     * Delegates entirely to the game scene, with no background clear here.
     */
    private void drawHelpPage(Graphics g) {
        this.game.gameScene.paintTitle(g);
    }

    private void drawCredits(Graphics g) {
        this.game.gameScene.paintHelp(g);
    }

    /**
     * Anchor 17 is HCENTER|TOP. The text area is the screen width minus 16 wide, and its height
     * leaves room for the title, the page counter and the choice bar.
     */
    private void drawAbout(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.setColor(255, 255, 255);
        g.drawString("游戏关于", GameCanvas.screenWidth >> 1, 10, 17);

        // Fills the box only while it is empty, so the page position persists across frames;
        // handleMainKey clears the box when entering this screen, so the text is laid out afresh.
        if (GameCanvas.textBox.isEmpty()) {
            String aboutText = "\u201C\u661F\u6CB3\u4E92\u5A31\u5DE5\u4F5C\u5BA4\u201D"
                    + "\u4E3A\u9B3C\u624B\u4F0F\u9B54\u5F55\u6E38\u620F\u7684"
                    + "\u8F6F\u4EF6\u8457\u4F5C\u6743\u4EBA\u3002#r\u201C\u661F\u6CB3\u4E92\u5A31"
                    + "\u5DE5\u4F5C\u5BA4\u201D\u5728\u4E2D\u56FD\u5927"
                    + "\u9646\u4ECE\u4E8B\u672C\u6E38\u620F\u7684\u5546\u4E1A\u8FD0\u8425\u3002#r\u201C\u661F"
                    + "\u6CB3\u4E92\u5A31\u5DE5\u4F5C\u5BA4\u201D"
                    + "\u540C\u65F6\u8D1F\u8D23\u5904\u7406\u672C\u6E38\u620F\u8FD0\u8425\u7684\u76F8\u5173"
                    + "\u5BA2\u6237\u670D\u52A1\u53CA\u6280\u672F\u652F\u6301\u3002#r\u5BA2\u670D\u8054\u7CFB"
                    + "\u4EBA:\u9648\u4E00\u5E06#r\u7535\u8BDD:4000000000#remail:service@studio.example";

            GameCanvas.textBox.setText(aboutText,
                    GameCanvas.screenWidth - 16,
                    GameCanvas.screenHeight - 30 - GameCanvas.font.getHeight() - 10,
                    false, 0, 0xFFFFFF);
        }

        this.game.textBox.paint(g, 8, 28 + GameCanvas.font.getHeight());

        // The counter appears only when the text spans several pages, for example "2 / 3".
        if (this.game.textBox.getPageCount() > 1) {
            g.drawString(this.game.textBox.getCurrentPage() + " / "
                    + this.game.textBox.getPageCount(),
                    GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 25,
                    Graphics.HCENTER | Graphics.TOP);
        }

        GameCanvas.drawChoices(g, (byte) -1, (byte) 1, 0xFFFFFF);
    }

    private void drawNone(Graphics g) {
    }

    private void drawRestartPrompt(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.setColor(0xFFFFFF);
        g.drawString("重新开始游戏将",
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
                Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("覆盖存档是否继续",
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
                Graphics.HCENTER | Graphics.TOP);

        GameCanvas.drawChoices(g, (byte) 2, (byte) 3, 0xFFFFFF);
    }

    private void drawBlank(Graphics g) {
    }

    public void drawExitPrompt(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.setColor(0xFFFFFF);
        g.drawString("是否退出游戏",
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
                Graphics.HCENTER | Graphics.BOTTOM);

        GameCanvas.drawChoices(g, (byte) 2, (byte) 3, 0xFFFFFF);
    }

    private void drawNoArchive(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.setColor(0xFFFFFF);
        g.drawString("无存档",
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
                Graphics.HCENTER | Graphics.BOTTOM);

        GameCanvas.drawChoices(g, (byte) -1, (byte) 1, 0xFFFFFF);
    }

    /**
     * Left and right move through menuOrder with wraparound, so with eight items, moving left from
     * 0 gives 7. Confirm acts on the item id rather than the position, so each action is the same
     * in either menu layout.
     */
    private void handleMainKey(int key) {
        // previous item: key 4 or LEFT
        if (key == 52 || key == 2) {
            this.selection--;
            if (this.selection < 0) {
                this.selection = (byte) (this.menuOrder.length - 1);
            }
        // next item: key 6 or RIGHT
        } else if (key == 54 || key == 5) {
            this.selection++;
            if (this.selection >= this.menuOrder.length) {
                this.selection = 0;
            }
        } else {
            // confirm: key 5, FIRE or left soft key
            if (key == 53 || key == 8
                    || key == -6) {
                // Select menu item based on current selection
                switch (this.menuOrder[this.selection]) {
                    case 3:
                        this.state = (byte) this.STATE_RESTART_PROMPT;
                        this.game.textBox.clear();
                        break;
                    case 4:
                        // Reads record 1 of store 1. A first byte of -1 is treated as no save,
                        // which shows the no-save screen instead of loading with loadMode 1.
                        if (ArchiveStore.readRecord((byte) 1, 1)[0] != -1) {
                            this.game.geometry.loadMode = 1;
                            this.game.textBox.clear();
                            this.game.beginTransition((byte) 3);
                        } else {
                            this.state = (byte) this.STATE_NO_SAVE;
                        }
                        break;
                    case 5:
                        this.state = (byte) this.STATE_GAME_SCENE;
                        break;
                    case 6:
                        this.state = (byte) this.STATE_HELP;
                        break;
                    case 7:
                        this.state = (byte) this.STATE_CREDITS;
                        this.game.textBox.clear();
                        break;
                    case 8:
                        this.state = (byte) this.STATE_ABOUT;
                        this.game.textBox.clear();
                        break;
                    case 9:
                        this.state = (byte) this.STATE_EXIT_PROMPT;
                        break;
                    case 0:
                        this.state = (byte) this.STATE_GAME_SCENE;
                        break;
                    // Items 10 and 11 start splash sub-states 4 and 5. While in states 15 to 17,
                    // both paint and onKey forward to the splash object.
                    case 10:
                        this.state = (byte) this.STATE_SCENE_C;
                        this.game.splash.startState((byte) 4);
                        break;
                    case 11:
                        this.state = (byte) this.STATE_SCENE_B;
                        this.game.splash.startState((byte) 5);
                        break;
                }
            }
        }
    }

    /**
     * States 8, 12 and 13 have no case here, so keys are ignored in them.
     */
    public void onKey(int key) {
        switch (this.state) {
            case 0:
                // A key reaches the logo screen only if no answer has been taken yet, its
                // more-games page has been shown, and the key is a soft key, 5 or FIRE.
                if (soundChecked || !menuScene.moreGamesShown
                        || (key != -6
                                && key != -7
                                && key != 53
                                && key != 8)) {
                    break;
                }

                soundOn = menuScene.handleLogoKey(key,
                        -6,
                        -7,
                        53,
                        8);
                soundChecked = true;
                break;

            case 1:
                if (key == -6) { // Yes
                    this.state = (byte) this.STATE_INTRO;
                    GameCanvas.musicEnabled = true;
                    this.musicIcon0 = null;
                    this.musicIcon1 = null;
                } else if (key == -7) { // No
                    this.state = (byte) this.STATE_INTRO;
                    GameCanvas.musicEnabled = false;
                    this.musicIcon0 = null;
                    this.musicIcon1 = null;
                }
                break;

            // Any key leaves the intro. The cursor starts on item 3 when there is no save, or on
            // item 4 when a save exists.
            case 2:
                this.state = (byte) this.STATE_MAIN_MENU;
                if (ArchiveStore.readRecord((byte) 1, 1)[0] == -1) {
                    this.selection = 0;
                } else {
                    this.selection = 1;
                }
                break;

            case 3:
                handleMainKey(key);
                break;

            // Pages with left and right (4, 6 or game LEFT, RIGHT). Going back clears the box so
            // the next text screen refills it.
            case 5:
                if (key == -7) {
                    this.state = (byte) this.STATE_MAIN_MENU;
                    this.game.textBox.clear();
                } else {
                    if (key == 52 || key == 2) {
                        this.game.textBox.prevPage();
                    } else if (key == 54 || key == 5) {
                        this.game.textBox.nextPage();
                    }
                }
                break;

            case 6:
                if (key == -7) {
                    this.state = (byte) this.STATE_MAIN_MENU;
                } else {
                    // This screen pages with up and down (2, 8 or game UP, DOWN), unlike the
                    // credits screen.
                    if (key == 50 || key == 1) {
                        this.game.textBox.prevPage();
                    } else if (key == 56 || key == 6) {
                        this.game.textBox.nextPage();
                    }
                }
                break;

            case 4:
                if (key == -7) {
                    this.state = (byte) this.STATE_MAIN_MENU;
                } else if (key == -6) {
                    // The left soft key flips music on and off while the help page is shown.
                    GameCanvas.musicEnabled = !GameCanvas.musicEnabled;
                }
                break;

            case 7:
                // Leaves for the menu only when LogoScreen reports 0; any other result keeps this
                // state.
                if (LogoScreen.HandleKeyAlt(key,
                        -6,
                        -7,
                        8,
                        53,
                        this.midlet) == 0) {
                    this.state = (byte) this.STATE_MAIN_MENU;
                }
                break;

            case 9:
                if (key == -7) {
                    this.state = (byte) this.STATE_MAIN_MENU;
                }
                break;

            case 10:
                // Confirming starts the same transition as loading a save, but with loadMode 0.
                if (key == -6) {
                    this.game.geometry.loadMode = 0;
                    this.game.textBox.clear();
                    this.game.beginTransition((byte) 3);
                } else if (key == -7) {
                    this.state = (byte) this.STATE_MAIN_MENU;
                    this.game.textBox.clear();
                }
                break;

            case 11:
                if (key == -6) {
                    this.midlet.exitGame();
                } else if (key == -7) {
                    this.state = (byte) this.STATE_MAIN_MENU;
                }
                break;

            case 14:
                handleCopyrightKey(key);
                break;

            case 15:
                this.game.splash.onKey(key);
                break;

            case 16:
                this.game.splash.onKey(key);
                break;

            case 17:
                this.game.splash.onKey(key);
                break;
        }
    }

    public void onKeyRepeat(int key) {
    }

    /**
     * firstRun is static, so only the first instance constructed in the process shows the logo
     * screen; the state field is assigned twice, and the branch below sets the final value.
     */
    public MainScene() {
        this.enabled = false;
        this.state = 0;
        this.frameCount = 0;

        if (firstRun) {
            this.state = (byte) this.STATE_LOADING;
            firstRun = false;
        } else {
            this.state = (byte) this.STATE_MAIN_MENU;
        }
    }

    /**
     * Each state has its own draw method. States 15 to 17 all paint through game.splash, and state
     * 12 draws nothing.
     */
    public void paint(Graphics g) {
        switch (this.state) {
            case 0:
                drawStartup(g);
                break;

            case 3:
                drawMainMenu(g);
                break;

            case 7:
                drawGameScene(g);
                break;

            case 4:
                drawHelpPage(g);
                break;

            case 5:
                drawCredits(g);
                break;

            case 6:
                drawAbout(g);
                break;

            case 1:
                drawMusicDialog(g);
                break;

            case 2:
                drawIntro(g);
                break;

            case 8:
                drawNone(g);
                break;

            case 9:
                drawNoArchive(g);
                break;

            case 10:
                drawRestartPrompt(g);
                break;

            case 11:
                drawExitPrompt(g);
                break;

            case 13:
                drawBlank(g);
                break;

            case 14:
                drawCopyright(g);
                break;

            case 15:
            case 16:
            case 17:
                this.game.splash.paint(g);
                break;
        }

        this.frameCount++;
    }

    /**
     * Unlike drawAbout, this uses the text box through game and anchors at a 10 px margin.
     */
    public void drawCopyright(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.setColor(0xFFFFFF);
        g.drawString("版权声明", GameCanvas.screenWidth >> 1, 10, 17);

        String copyrightText = "\u60A8\u6B63\u5728\u4F7F\u7528\u7684\u5E94\u7528\u7A0B\u5E8F"
                + "\u7531\u6668\u5149\u6570\u7801\u5DE5\u4F5C\u5BA4"
                + "\u5F00\u53D1\uFF0C\u5E76"
                + "\u62E5\u6709\u5176\u5168\u90E8\u77E5\u8BC6\u4EA7\u6743"
                + "\u548C\u7248\u6743\u3002\u6B64\u5E94\u7528\u7A0B\u5E8F"
                + "\u4E3A\u6F14\u793A\u7248\u672C\uFF0C\u53EA\u63D0\u4F9B"
                + "\u4E8E\u5408\u4F5C\u4F19\u4F34\u6F14\u793A\u4F7F\u7528\uFF0C"
                + "\u4EFB\u4F55\u672A\u7ECF\u672C\u516C\u53F8\u6388\u6743"
                + "\u7684\u4F20\u64AD\u548C\u4F7F\u7528\u884C\u4E3A\uFF0C"
                + "\u672C\u516C\u53F8\u90FD\u5C06\u8FFD\u7A76\u5176\u76F8"
                + "\u5173\u7684\u6CD5\u5F8B\u8D23\u4EFB\u3002";

        if (this.game.textBox.isEmpty()) {
            // The height is rounded down to a multiple of 25. For example, a 320 px screen gives
            // 270, then 270 / 25 * 25 = 250.
            this.game.textBox.setText(copyrightText,
                    GameCanvas.screenWidth - 20,
                    (GameCanvas.screenHeight - 50) / 25 * 25,
                    false, 0, 0xFFFFFF);
        }

        this.game.textBox.paint(g, 10, 30);

        if (this.game.textBox.getPageCount() > 1) {
            g.drawString(this.game.textBox.getCurrentPage() + " / "
                    + this.game.textBox.getPageCount(),
                    GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 25,
                    Graphics.HCENTER | Graphics.TOP);
        }

        GameCanvas.drawChoices(g, (byte) 2, (byte) 3, 0xFFFFFF);
    }

    /**
     * Up and down page through the text. Confirm keys clear the box and move on to the music
     * prompt, and the right soft key exits the game.
     */
    public void handleCopyrightKey(int key) {
        if (key == 50 || key == 1) {
            this.game.textBox.prevPage();
        } else if (key == 56 || key == 6) {
            this.game.textBox.nextPage();
        } else if (key == -6 || key == 8
                || key == 53) {
            this.state = (byte) this.STATE_MUSIC_PROMPT;
            this.game.textBox.clear();
        } else if (key == -7) {
            this.midlet.exitGame();
        }
    }

    /**
     * Clears the shared text box and stops the game scene before starting transition 3.
     */
    public void reset() {
        this.game.textBox.clear();
        this.game.gameScene.isRunning = false;
        this.game.beginTransition((byte) 3);
    }
}
