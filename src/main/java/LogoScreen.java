/*
 * Loads splash images and a MIDI clip, then paints a splash in three phases chosen by state: an
 * intro with the game logo and rating stars, a still frame, and a frame-sequence animation driven
 * by seque. Each paint call increments animTime, and a phase moves on once animTime passes a
 * threshold. playMusic moves the intro into the next phase and starts or stops the clip, and
 * handleLogoKey calls it only after the more-games bar has been shown. Static methods paint the
 * exit and more-games prompts and map their keys to return codes, sharing the static screen size,
 * confirmLeft, pic and strType.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class LogoScreen {
    Image[] images;
    Image gameLogo;
    Image spLogo;
    Image cpLogo;

    /**
     * Static, but assigned by the constructor, so the static prompt painters use the size from the
     * most recently built instance.
     */
    static int screen_w;
    static int screen_h;
    byte rating;
    byte state = 0;
    byte index = 0;
    int index1 = 0;
    /**
     * Static. When false, every prompt draws its labels and images mirrored, and the key handlers
     * swap kR and kL to match.
     */
    static boolean confirmLeft = true;
    boolean hasMoreGamesButton = false;
    Player player = null;


    // each frame lists {image, x, y}; 30 = CP logo, 31 = SP logo, -1 = nothing drawn
    int seque[][][] = {
		{{3, 14, 81}, {4, 66, 87}},
		{{3, 14, 91}, {4, 66, 97}},
		{{-1}},
		{{5, 64, 68}},
		{{-1}},
		{{5, 64, 68}, {6, 114, 73}},
		{{6, 10, 73}, {7, 114, 73}},
		{{7, 10, 73}, {6, 114, 73}, {5, 64, 68}},
		{{6, 10, 73}, {7, 114, 73}},
		{{3, 64, 95}, {5, 115, 70}},
		{{3, 64, 81}, {5, 12, 70}},
		{{3, 64, 81}, {5, 115, 70}},
		{{3, 64, 81}, {30, 12, 90}},
		{{3, 64, 81}, {30, 12, 81}, {5, 115, 70}},
		{{3, 64, 81}, {30, 12, 81}, {31, 115, 90}},
		{{3, 64, 81}, {30, 12, 81}, {31, 115, 81}},
};
    /**
     * Static. It is set to null when a prompt is dismissed and reloaded on demand by the prompt
     * painters.
     */
    static Image pic=null;
    /**
     * 0 selects the exit confirmation and any other value selects the more-games screen. HandleKey
     * sets it to 1 after exiting from the confirmation.
     */
    static int strType=0;

    boolean moreGamesShown = false;
    boolean animationDone = false;
    /**
     * Image and sound failures are only printed and swallowed, so a missing resource leaves its
     * field null and fails later at paint or play time. The player is realized and set to half
     * volume but not started.
     */
    public LogoScreen(int screen_w,int screen_h,int rating,boolean cfL,boolean moreGames){
        this.screen_w = screen_w;
        this.screen_h = screen_h;
        this.rating = (byte) rating;
        confirmLeft = cfL;
        hasMoreGamesButton = moreGames;
        images = new Image[12];
        try {
            for(int i=0;i<images.length;i++){
                images[i] = Image.createImage("/logo/"+i+".png");
            }
            gameLogo = Image.createImage("/logo/GameLogo.png");
            spLogo = Image.createImage("/logo/SPLogo.png");
            cpLogo = Image.createImage("/logo/CPLogo.png");
            pic = Image.createImage("/logo/back.png");
        } catch (Exception e) {
            System.out.println("ShowLogo Load Image Error");
        }
        try {
        	player = Manager.createPlayer("".getClass()
                    .getResourceAsStream("/logo/sound1.mid"), "audio/midi");
            player.realize();
            VolumeControl v = (VolumeControl) player.getControl("VolumeControl");
            v.setLevel(50);
        } catch (Exception e) {
            System.out.println("ShowLogo Load mid Error");
        }
    }

    /**
     * Drops every image reference and the frame table, then stops the player and closes it. A
     * MediaException from stop is printed, and close still runs.
     */
    public void release(){
        if(images!=null){
            for(int i=0;i<images.length;i++){
                images[i] = null;
            }
            images = null;
        }
        gameLogo=null;spLogo=null;cpLogo = null;seque = null;pic=null;
        if(player!=null){
            try {
                player.stop();
            } catch (MediaException e) {e.printStackTrace();
            }
            player.close();
            player = null;
        }
        System.out.println("Destory");
    }

    int animTime = 0;

    /**
     * animTime counts paint calls, not wall time, so each phase lasts a number of frames that
     * depends on the repaint rate.
     */
    public void paint(Graphics g) {
        switch (state) {
            case 0:
                paintIntro(g);
                break;
            case 1:
                paintLogoFade(g);
                break;
            case 2:
                paintAnimation(g);
                break;
        }
        animTime++;
    }

    private void paintIntro(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screen_w, screen_h);

        int h = gameLogo.getHeight() + 10 + images[3].getHeight();

        // Centres the logo-plus-stars block with an extra half-logo upward shift. For example, a
        // height of 208, a logo 40 high and images[3] 20 high give h = 70 and y = (208 - 70 - 20)
        // / 2 = 59.
        int y = (screen_h - h - gameLogo.getHeight() / 2)/2;
        g.drawImage(gameLogo, screen_w / 2, y, Graphics.HCENTER | Graphics.TOP);

        // Row width is images[3], a 3 px gap, then five stars with 1 px between them. Star i sits
        // at left + w3 + 3 + i*w1 + i and is filled (images[2]) when i < rating, so rating 3 fills
        // stars 0 to 2. A rating of -1 hides the row.
        int topw = images[3].getWidth() + 3 + images[1].getWidth() * 5 + 5;
        int left = (screen_w - topw) / 2;
        if (rating != -1) {
            for (int i = 0; i < 5; i++) {
                if (i < rating) {
                    g.drawImage(images[2], left + images[3].getWidth() + 3 + i * images[1].getWidth() + i, y + 20 + gameLogo.getHeight(), 0);
                } else {
                    g.drawImage(images[1], left + images[3].getWidth() + 3 + i * images[1].getWidth() + i, y + 20 + gameLogo.getHeight(), 0);
                }
            }
            g.drawImage(images[3], left, y + gameLogo.getHeight() + 10, 0);
        }
        g.drawImage(images[3], screen_w / 2, y + gameLogo.getHeight() + 10, Graphics.HCENTER | Graphics.TOP);
        // Without a more-games button the intro ends by itself. With one, it waits at state 0 and
        // keeps drawing the bar until handleLogoKey calls playMusic.
        if (animTime > 15) {
		if(!hasMoreGamesButton){
            state = 1;
	    }else{
	    moreGamesShown = true;
	    g.drawImage(images[8],	
                screen_w/2,
		screen_h - images[10].getHeight() - 5 - images[9].getHeight() - images[8].getHeight(),
		Graphics.HCENTER | Graphics.TOP);
	    // Tiles one more image than fits, so the strip reaches the right edge. A width of 176 with
	    // 16 px tiles draws 176 / 16 + 1 = 12 tiles.
	    for (int i = 0; i < screen_w / images[9].getWidth() + 1; i++) {
		g.drawImage(images[9], i * images[9].getWidth(), screen_h - images[10].getHeight() - 4 - images[9].getHeight(), 0);
	    }
	    if (confirmLeft) {
		g.drawImage(images[10], 2, screen_h - images[10].getHeight() - 2, 0);
                g.drawImage(images[11], screen_w - images[11].getWidth() - 2, screen_h - images[11].getHeight() - 2, 0);
            }else{
		g.drawImage(images[11], 2, screen_h - images[11].getHeight() - 2, 0);
                g.drawImage(images[10], screen_w - images[10].getWidth() - 2, screen_h - images[10].getHeight() - 2, 0);
            }
        }	
	}
    }

    private void paintLogoFade(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screen_w, screen_h);
        int x = (screen_w - images[0].getWidth()) / 2;
        int y = (screen_h - images[0].getHeight()) / 2;
        g.drawImage(images[0], x, y, 0);
        g.drawImage(images[3], x + 14, y + 81, 0);
        g.drawImage(images[4], x + images[3].getWidth() + 18, y + 87, 0);

        // animTime is reset here so the animation phase counts its own frames from zero.
        if (animTime > 15) {
            state = 2;
            animTime = 0;
        }
    }

    /**
     * The background frame images[0] is centred, and each seque entry gives an offset from its
     * top-left corner.
     */
    private void paintAnimation(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screen_w, screen_h);

        int x = (screen_w - images[0].getWidth()) / 2;
        int y = (screen_h - images[0].getHeight()) / 2;
        g.drawImage(images[0], x, y, 0);
        for (int i = 0; i < seque[index].length; i++) {
            if (seque[index][i][0] != -1) {
                if (seque[index][i][0] == 30) {
                    g.drawImage(cpLogo,
                            x + seque[index][i][1],
                            y + seque[index][i][2],
                            0);
                } else if (seque[index][i][0] == 31) {
                    g.drawImage(spLogo,
                            x + seque[index][i][1],
                            y + seque[index][i][2],
                            0);
                } else {
                    g.drawImage(images[seque[index][i][0]],
                            x + seque[index][i][1],
                            y + seque[index][i][2],
                            0);
                }
            }
        }

        // The frame advances on every second paint and is clamped to the last frame. Frame 15 is
        // therefore reached after 30 paints and then held.
        index1++;
        if (index1 % 2 == 0) {
            index = (byte) (++index > seque.length - 1 ? seque.length - 1 : index);

            // No frame has more than three entries, so the index test holds from frame 3 onward,
            // and completion in practice waits for animTime to pass 60 paints.
            if (index > seque[index].length - 1 && animTime > 60) {
                animationDone = true;

            }
        }

    }

    /**
     * Has effect only during the intro (state 0): it moves to the still frame, restarts the frame
     * count, and starts or stops the clip.
     */
    public void playMusic(boolean m){
        if(state == 0){
            state = 1;
            animTime = 0;
            try {
                if(m){
                    player.start();
                }else{
                    player.stop();
                }
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Clips to the full screen before filling, so it covers whatever the previous painter left. It
     * reloads pic if a key handler cleared it.
     */
    public static void paintExitPrompt(Graphics g) {
        g.setClip(0, 0,	screen_w,screen_h);
        g.setColor(0x000000);
        g.fillRect(0,0,screen_w,screen_h);
        if (pic == null) {
            try {
                pic = Image.createImage("/logo/back.png");
            } catch (Exception e) {
                System.out.println("DrawExit Load Image Error");
            }
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, screen_w, screen_h);
        // Anchor 3 is HCENTER | VCENTER, which centres the background image on the screen.
        g.drawImage(pic, screen_w / 2, screen_h / 2, 3);
        g.setColor(0xffffff);

        g.drawString("你确定要访问", screen_w / 2, screen_h / 2 - 25, Graphics.HCENTER | Graphics.TOP);
        g.drawString("游戏频道吗？", screen_w / 2, screen_h / 2, Graphics.HCENTER | Graphics.TOP);

        if (confirmLeft) {
            g.drawString("确认", 2, screen_h - 25, Graphics.LEFT | Graphics.TOP);
            g.drawString("返回", screen_w - 2 - g.getFont().stringWidth("退出"), screen_h - 25, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawString("返回", 2, screen_h - 25, Graphics.LEFT | Graphics.TOP);
            g.drawString("确认", screen_w - 2 - g.getFont().stringWidth("确认"), screen_h - 25, Graphics.LEFT | Graphics.TOP);
        }
    }
	

    /**
     * The highlighted answer is drawn in red. Its side follows confirmLeft, in the same way as the
     * bar in paintIntro.
     */
    public static void paintExitOrMore(Graphics g) {
        if (strType == 0) {
            g.setColor(0x000000);
            g.fillRect(0, 0, screen_w, screen_h);

            g.setColor(0xffffff);
            g.drawString("确认退出", screen_w / 2, screen_h / 2, Graphics.HCENTER | Graphics.TOP);

            if (!confirmLeft) {
                g.setColor(0xff0000);
                g.drawString("是", 2, screen_h - 25, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xffffff);
                g.drawString("否", screen_w - 2 - g.getFont().stringWidth("否"), screen_h - 25, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setColor(0xffffff);
                g.drawString("否", 2, screen_h - 25, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xff0000);
                g.drawString("是", screen_w - 2 - g.getFont().stringWidth("否"), screen_h - 25, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            if (pic == null) {
                try {
                    pic = Image.createImage("/logo/back.png");
                } catch (Exception e) {
                    System.out.println("DrawExit Load Image Error");
                }
            }
            g.setColor(0x000000);
            g.fillRect(0, 0, screen_w, screen_h);
            g.drawImage(pic, screen_w / 2, screen_h / 2, 3);
            g.setColor(0xffffff);

            g.drawString("更多精彩游戏", screen_w / 2, screen_h / 2 - 25, Graphics.HCENTER | Graphics.TOP);
            g.drawString("尽在游戏频道", screen_w / 2, screen_h / 2, Graphics.HCENTER | Graphics.TOP);
            g.drawString("wap.games.example", screen_w / 2, screen_h / 2 + 25, Graphics.HCENTER | Graphics.TOP);

            if (confirmLeft) {
                g.setColor(0xff0000);
                g.drawString("确认", 2, screen_h - 25, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xffffff);
                g.drawString("退出", screen_w - 2 - g.getFont().stringWidth("退出"), screen_h - 25, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setColor(0xffffff);
                g.drawString("退出", 2, screen_h - 25, Graphics.LEFT | Graphics.TOP);
                g.setColor(0xff0000);
                g.drawString("确认", screen_w - 2 - g.getFont().stringWidth("确认"), screen_h - 25, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * After the swap, kR together with the two kS keys acts as confirm and kL as the other choice.
     * It returns 0 when the confirmation is dismissed, 1 after exiting from the more-games screen,
     * and -1 for any other key.
     */
    public static int HandleKey(int keyCode,int kR,int kL,int kS1,int kS2,CMidlet midlet){
        int tmp = kR;
        if(!confirmLeft){
            kR = kL;
            kL = tmp;
        }

        if(strType == 0){
            if(keyCode == kS1 || keyCode == kR || keyCode == kS2){
                pic = null;
                return 0;
            }else if(keyCode == kL){
                GameCanvas.running = false;

                midlet.exitApp();
                strType = 1;
            }
        } else {

            // Tries the platform request and exits the app whether or not it throws.
            if(keyCode == kS1 || keyCode == kR || keyCode == kS2){
                try {
                    midlet.platformRequest("http://wap.games.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentID=YOUR_CONTENT_ID");
                    GameCanvas.running = false;

                    midlet.exitApp();
                } catch (Exception e) {GameCanvas.running = false;
                    midlet.exitApp();
                    e.printStackTrace();
                }
                return 1;
            }else if(keyCode == kL){
                GameCanvas.running = false;
                midlet.exitApp();
                return 1;
            }
        }
        return -1;
    }


    /**
     * Unlike HandleKey, a successful platform request does not exit, and only a thrown exception
     * stops the canvas and exits. kL clears pic and returns 0.
     */
    public static int HandleKeyAlt(int keyCode,int kR,int kL,int kS1,int kS2,CMidlet midlet){
        int tmp = kR;
        if(!confirmLeft){
            kR = kL;
            kL = tmp;
        }

        if( keyCode == kR || keyCode == kS1|| keyCode == kS2 ){
            try {
                midlet.platformRequest("http://wap.games.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentID=YOUR_CONTENT_ID");
            } catch (Exception e) {GameCanvas.running = false;
                midlet.exitApp();
                e.printStackTrace();
            }
            return 1;
        }else if(keyCode == kL){
            pic = null;
            return 0;
        }
        return -1;
    }
    /**
     * Ignores all keys until the intro has shown the more-games bar. It returns true only for a
     * confirm key, which starts the music, while kL stops it and returns false.
     */
    public boolean handleLogoKey(int keyCode,int kR,int kL,int kS1,int kS2){
        int tmp = kR;
        if(!confirmLeft){
            kR = kL;
            kL = tmp;
        }

        if(moreGamesShown&&(keyCode == kS1 || keyCode == kR || keyCode == kS2)){

            playMusic(true);
            return true;
        }else if(moreGamesShown&&keyCode == kL){
            playMusic(false);
            return false;
        }
        return false;
    }

}
