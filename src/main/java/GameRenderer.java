/*
 * Gathers the game's shared state and fixed tables in one Scene subclass, with a few static
 * helpers for box geometry, random numbers, image loading and tile collision. Most fields are
 * package-visible and have no accessor, so other classes read and write them directly and nothing
 * here keeps them consistent. Key codes, screen ids, tile, item, UI and popup codes, and the MSG_
 * indices into messages are plain constants compared by value. Layout constants are computed from
 * GameCanvas screen size when the class is initialised. resolveMove asks Camera for tile codes and
 * hands the resulting step to a GameObject as a byte velocity.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

import engine.gfx.image.ImageLoader;
import engine.world.Scene;
import engine.scene.Camera;
import engine.scene.GameObject;

/**
 * Apart from the static helpers and a few accessors its members are plain data, so changing what a
 * field means requires changing every class that reads it.
 */
public class GameRenderer extends Scene {

	/**
	 * Canvas handed in by the constructor; the static layout constants below read GameCanvas's
	 * screen size through the class, not through this reference.
	 */
	GameCanvas game;

	/**
	 * Each constant holds the ASCII code of its character, so DIGIT_5 is 53 and the digit row
	 * spans 48 to 57; KEY_STAR is 42 and KEY_POUND 35.
	 */
	public static final byte DIGIT_0 = '0';
	public static final byte DIGIT_1 = '1';
	public static final byte DIGIT_2 = '2';
	public static final byte DIGIT_3 = '3';
	public static final byte DIGIT_4 = '4';
	public static final byte DIGIT_5 = '5';
	public static final byte DIGIT_6 = '6';
	public static final byte DIGIT_7 = '7';
	public static final byte DIGIT_8 = '8';
	public static final byte DIGIT_9 = '9';
	public static final byte KEY_STAR = '*';
	public static final byte KEY_POUND = '#';

	/**
	 * These five match the MIDP Canvas game action numbers for UP, DOWN, LEFT, RIGHT and FIRE;
	 * SELECT and BACK use 3 and 4, which are not among those five.
	 */
	public static final byte ACTION_UP = 1;
	public static final byte ACTION_DOWN = 6;
	public static final byte ACTION_LEFT = 2;
	public static final byte ACTION_RIGHT = 5;
	public static final byte ACTION_FIRE = 8;

	public static final byte ACTION_SELECT = 3;
	public static final byte ACTION_BACK = 4;

	static final boolean ENABLED = true;

	/**
	 * The A and B pairs hold identical codes (-6 left, -7 right), so a test against either pair
	 * matches the same key.
	 */
	public static final byte SOFT_LEFT_A = -6;
	public static final byte SOFT_RIGHT_A = -7;
	public static final byte SOFT_LEFT_B = -6;
	public static final byte SOFT_RIGHT_B = -7;

	int mode;
	int tileX;
	int tileY;
	int cols;
	int rows;
	int timer;
	int ticks;
	int speed;
	int angle;
	int count;
	boolean flagX;

	int[] arrX = new int[6];
	int[] arrY = new int[6];
	int[] arrW = new int[6];
	int[] arrH = new int[6];

	int sizeA;
	int sizeB;
	int[] posArr = new int[3];

	/**
	 * Screen ids are only compared for equality; the groups sit in separate ranges (1, 20 to 23,
	 * 64 to 65, 200, 300 to 304, 1003), so no two screens share a value.
	 */
	static final int SCREEN_LOGO = 200;
	static final int SCREEN_MENU = 300;
	static final int SCREEN_MENU_NEW = 301;
	static final int SCREEN_MENU_LOAD = 302;
	static final int SCREEN_MENU_SETTINGS = 303;
	static final int SCREEN_MENU_HELP = 304;
	static final int SCREEN_LOADING = 64;
	static final int SCREEN_LOADED = 65;
	static final int SCREEN_GAME = 20;
	static final int SCREEN_GAME_MENU = 21;
	static final int SCREEN_GAME_DIALOG = 22;
	static final int SCREEN_GAME_SHOP = 23;
	static final int SCREEN_QUIT = 1003;
	static final int SCREEN_SPLASH = 1;

	/**
	 * In decimal these are 11, 116, then 49 to 53 (the ASCII codes of keys 1 to 5, equal to
	 * DIGIT_1 to DIGIT_5), 100, 20, 30 and 100.
	 */
	static final int LINE_HEIGHT = 0xB;
	static final int TEXT_WIDTH = 0x74;
	static final int HOTKEY_1 = 0x31;
	static final int HOTKEY_2 = 0x32;
	static final int HOTKEY_3 = 0x33;
	static final int HOTKEY_4 = 0x34;
	static final int HOTKEY_5 = 0x35;
	/**
	 * The literal 100 also sizes entities, itemIds, itemCounts, itemFlags, itemPrices, npcFlags
	 * and npcHealth, while the per-entity timer arrays further down use this constant; changing
	 * one without the others leaves the arrays different lengths.
	 */
	static final int MAX_ENTITIES = 0x64;
	static final int SHORT_DELAY = 0x14;
	static final int LONG_DELAY = 0x1E;
	static final int PERCENT = 100;

	int menuIndex;
	int menuOffset;
	int menuCount;

	/**
	 * Static, so these counters are shared by every GameRenderer instance rather than held per
	 * object.
	 */
	static int frameCount;
	static int elapsedTime;
	static int gameTime;
	static int lastTime;

	int cursorX;
	int cursorY;
	/**
	 * Static like the counters above; setPaused and isPaused are instance methods but act on this
	 * one shared flag, so pausing through one instance pauses for all.
	 */
	static boolean paused;
	int scrollX;
	int scrollY;
	int scrollStep;

	static final int PAGE_STATUS = 1;
	static final int PAGE_ITEMS = 2;
	static final int PAGE_EQUIP = 3;
	static final int PAGE_SKILLS = 4;
	static final int PAGE_QUESTS = 5;
	static final int PAGE_SYSTEM = 6;

	int pageIndex;
	int pageCount;
	int pageScroll;

	/**
	 * In decimal these are 16, 160 and 40.
	 */
	static final int ICON_SIZE = 0x10;
	static final int LIST_WIDTH = 0xa0;
	static final int LIST_ROW_HEIGHT = 0x28;
	int entityCount;

	/**
	 * 100 rows of 6 ints each; a row index must stay below 100, the value of MAX_ENTITIES.
	 */
	int[][] entities = new int[100][6];

	int entityIndex;
	int[] targetIds = new int[3];
	int heroX;
	int heroY;
	int heroDirection;
	int heroFrame;
	int heroSpeed;
	int heroState;
	int heroLevel;
	int heroExp;
	int[] heroStats = new int[3];
	int heroMoney;

	int[] hitPoints = new int[2];
	int[] magicPoints = new int[2];
	int[] attackPower = new int[2];
	int[] defensePower = new int[2];
	int[] bonusValues = new int[2];

	int attackTimer;
	int defenseTimer;
	int speedTimer;
	int regenTimer;
	int effectTimer;
	int effectType;
	int effectValue;
	int curseTarget;
	int curseCost;
	int curseResult;
	int fortuneResult;
	int fortuneValue;

	/**
	 * 0x12c0 is 4800.
	 */
	static final int SALE_PERIOD = 0x12c0;
	/**
	 * Matches the length of equipment, which is written as the literal 9.
	 */
	static final int SLOT_COUNT = 9;
	int slotIndex;
	int[] equipment = new int[9];
	int shopIndex;
	int shopScroll;
	int shopCount;

	int dialogIndex;
	int dialogLine;
	int dialogPage;
	int dialogTimer;
	int dialogSpeaker;

	int mapId;

	int[] itemIds = new int[100];
	int[] itemCounts = new int[100];
	int[] itemFlags = new int[100];
	int[] itemPrices = new int[100];

	int mapX;
	int mapY;
	int mapWidth;
	int mapHeight;
	int cameraX;
	int cameraY;
	int cameraTargetX;
	int cameraTargetY;

	int questId;
	int questState;
	int questProgress;
	int questTarget;
	int questReward;
	int questTimer;
	int npcIndex;
	int npcCount;

	int npcState;
	int npcTimer;
	int npcDialog;
	int[] npcFlags = new int[100];
	int[] npcHealth = new int[100];
	int saleTimer;
	int saleState;
	int trialTimer;
	int trialState;
	int soundState;

	int musicId;
	int musicVolume;
	int messageId;
	int messageTimer;
	int messageX;
	int messageY;
	int messageWidth;
	int messageHeight;
	int messageLines;

	int popupType;
	int popupTimer;
	static int loadProgress;
	int loadStep;
	int saveSlot;
	int saveState;
	int menuState;
	int menuSelection;
	int menuScroll;
	int menuTimer;

	int battleState;
	int battleTimer;
	int battleTarget;
	int battleDamage;
	int battleTurn;
	int enemyId;
	int enemyX;
	int enemyY;
	int enemyHp;

	int enemyState;
	int enemyTimer;
	int enemyDirection;
	int effectX;
	int effectY;
	int effectFrame;
	int effectCount;
	int animFrame;
	int animTimer;

	int animSpeed;
	int animState;
	int shakeTimer;
	int shakeX;
	int shakeY;
	int fadeLevel;
	int fadeState;
	int fadeTimer;
	int transitionState;

	int transitionTimer;
	int teleportTarget;
	int teleportX;
	int teleportY;
	int giftLevel;
	int giftState;
	int autoPotionState;
	int skillId;
	int skillLevel;

	int skillTimer;
	int skillCost;
	int comboCount;
	int comboTimer;
	int hitCount;
	int killCount;
	int dropItem;
	int dropCount;
	int dropX;

	int dropY;
	int helpPage;
	int helpPageCount;
	int keyPressed;
	int keyReleased;
	int keyHeld;
	int keyRepeat;
	int keyDelay;

	static final byte SPEED_NORMAL = 2;
	static final byte SPEED_FAST = 3;
	static final byte FACE_DOWN = 0;
	static final byte FACE_LEFT = 1;
	static final byte FACE_RIGHT = 2;
	static final byte FACE_UP = 3;

	static final byte STEP_SIZE = 1;

	static final int TILE_EMPTY = 0;
	static final int TILE_BLOCK = 1;
	static final int TILE_DOOR = 4;
	static final int TILE_STAIRS = 5;
	static final int TILE_WATER = 6;
	static final int TILE_GRASS = 7;
	static final int TILE_SAND = 8;
	static final int TILE_TREE = 9;
	static final int TILE_ROCK = 10;
	static final int TILE_BRIDGE = 11;
	static final int TILE_WELL = 12;
	static final int TILE_FENCE = 13;
	static final int TILE_HOUSE = 14;
	static final int TILE_SHOP = 15;
	static final int TILE_INN = 16;
	static final int TILE_TEMPLE = 17;
	static final int TILE_GATE = 18;
	static final int TILE_CAVE = 19;
	static final int TILE_TRAP = 20;
	static final int TILE_CHEST = 21;
	static final int TILE_SIGN = 22;
	static final int TILE_PORTAL = 23;
	static final int TILE_SPAWN = 24;
	static final int TILE_EXIT = 25;

	static final int ENTITY_HERO = 1;
	static final int ENTITY_NPC = 2;
	static final int ENTITY_ENEMY = 3;
	static final int ENTITY_ITEM = 4;
	static final int ENTITY_EFFECT = 5;

	static final int ITEM_BUN = 1;
	static final int ITEM_CARP = 2;
	static final int ITEM_PORK = 3;
	static final int ITEM_MEDICINE = 4;
	static final int ITEM_SHELL = 5;
	static final int ITEM_SWORD = 6;
	static final int ITEM_ROBE = 7;
	static final int ITEM_LAMP = 8;
	static final int ITEM_SARIRA = 9;
	static final int ITEM_ATTACK_CHARM = 10;
	static final int ITEM_DEFENSE_CHARM = 11;
	static final int ITEM_HP_CHARM = 12;
	static final int ITEM_MP_CHARM = 13;
	static final int ITEM_SPEED_UP = 14;
	static final int ITEM_AUTO_POTION = 15;
	static final int ITEM_SUIT = 16;
	static final int ITEM_CLOGS = 17;
	static final int ITEM_ARMOR = 18;
	static final int ITEM_RING = 19;
	static final int ITEM_NECKLACE = 20;
	static final int ITEM_HAT = 21;
	static final int ITEM_BOOTS = 22;
	static final int ITEM_GLOVES = 23;

	static final int UI_NONE = 0;
	static final int UI_CONFIRM = 1;
	static final int UI_CANCEL = 2;
	static final int UI_UP = 3;
	static final int UI_DOWN = 4;
	static final int UI_LEFT = 5;
	static final int UI_RIGHT = 6;

	static final int POPUP_NONE = 0;
	static final int POPUP_INFO = 1;
	static final int POPUP_CONFIRM = 2;
	static final int POPUP_SHOP = 3;
	static final int POPUP_REVIVE = 4;
	static final int POPUP_SALE = 5;

	/**
	 * Static finals are computed once when the class is initialised, so GameCanvas.screenWidth
	 * must already hold its real value by then, and later changes to it are not seen. With a width
	 * of 240, PANEL_X is 166, PANEL_TEXT_X 175 and TAB_X_STATUS 46.
	 */
	static final int PANEL_X = GameCanvas.screenWidth - 0x4a;
	static final int PANEL_MARGIN = 0x19;
	static final int PANEL_TEXT_X = GameCanvas.screenWidth - 0x41;
	static final int TAB_X_STATUS = (GameCanvas.screenWidth - 0xf0) / 2 + 0x2e;
	static final int TAB_X_ITEMS = (GameCanvas.screenWidth - 0xf0) / 2 + 0x45;
	static final int TAB_X_EQUIP = (GameCanvas.screenWidth - 0xf0) / 2 + 0x66;
	static final int TAB_X_SKILLS = (GameCanvas.screenWidth - 0xf0) / 2 + 0x89;
	static final int TAB_X_SYSTEM = (GameCanvas.screenWidth - 0xf0) / 2 + 0xaa;

	static final int BASE_OFFSET = 0;
	/**
	 * A 240 by 320 screen gives OFFSET_X 32 and OFFSET_Y 50; a screen narrower than 176 makes
	 * OFFSET_X negative.
	 */
	static final int OFFSET_X = (GameCanvas.screenWidth - 0xb0) / 2;
	static final int OFFSET_Y = (GameCanvas.screenHeight - 0xdc) / 2;

	public int originX;
	public int originY;

	/**
	 * Seventy entries, read by position: MSG_OK (0) through MSG_NO_MONEY (69) index them in order.
	 */
	String[] messages = {
		"\u786e\u5b9a",
		"\u8fd4\u56de",
		"\u7ee7\u7eed\u6e38\u620f",
		"\u4fdd\u5b58\u6e38\u620f",
		"\u97f3\u4e50\u8bbe\u7f6e",
		"\u6e38\u620f\u5e2e\u52a9",
		"\u56de\u4e3b\u83dc\u5355",
		"\u5df2\u6709\u5b58\u6863\uff0c\u5f00\u59cb\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5b58\u6863!",
		"\u662f\u5426\u56de\u9547\uff1f",
		"\u65e0",
		"\u4f7f\u7528\u6210\u529f",
		"\u8d2d\u4e70\u6210\u529f",
		"\u751f\u547d\u5df2\u6ee1",
		"\u7075\u529b\u5df2\u6ee1",
		"\u91d1\u94b1\u4e0d\u8db3\uff0c\u662f\u5426\u5145\u503c\uff1f",
		"\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907\uff01",
		"\u88c5\u5907\u6210\u529f",
		"\u5510\u9547",
		"\u5f66\u521d\u4e03\u5bb6",
		"\u662f\u5426\u4e0b\u86ca",
		"\u6d88\u8017\u94f6\u4e24",
		"NPC\u6b7b\u4ea1\uff0c",
		"\u906d\u5230\u86ca\u6bd2\u53cd\u566c\uff0c",
		"\u4e0b\u86ca\u6210\u529f,",
		"NPC\u5df2\u6b7b\u4ea1\uff0c\u65e0\u6cd5\u4e0b\u86ca",
		"\u5347\u7ea7\u6210\u529f\uff01",
		"\u7b49\u7ea7\u8fbe\u5230\u6700\u9ad8\uff0c\u65e0\u6cd5\u5347\u7ea7",
		"\u662f\u5426\u5347\u7ea7\uff1f",
		"\u83b7\u5f97\u91d1\u5e01",
		"\u83b7\u5f97",
		"\u6570\u91cf\u8fbe\u5230\u4e0a\u9650\uff0c\u65e0\u6cd5\u8d2d\u4e70",
		"\u7075\u529b\u503c\u4e0d\u8db3",
		"\u662f\u5426\u8d2d\u4e70\uff1f",
		"\u5df2\u6709\u8be5\u7269\u54c1\uff0c\u65e0\u6cd5\u7ee7\u7eed\u8d2d\u4e70",
		"\u8bd5\u7528\u65f6\u95f4\u5df2\u5230\uff0c\u662f\u5426\u8d2d\u4e70\u6b63\u7248\uff1f",
		"\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5f00\u542f\uff01",
		"\u5f00\u542f\u6210\u529f\uff0c\u83b7\u5f97\u7269\u54c1\uff1a#c1\u79fb\u52a8\u52a0\u901f\u3001\u5c01\u5370\u5251#c0\u3001\u9992\u5934*3\u3001\u9ca4\u9c7c*3\u3001#c1\u4f20\u9001\u8d1d\u58f3#c0\u3001\u4e91\u5357\u79d8\u836f\u3002",
		"\u5f00\u542f\u6210\u529f\uff0c\u83b7\u5f97\u7269\u54c1\uff1a#c1\u65e0\u6781\u5957\u88c5#c0\u3001#c1\u4f20\u9001\u8d1d\u58f3#c0\u3001#c1\u81ea\u52a8\u559d\u836f#c0\u3002",
		"\u5f00\u542f\u6210\u529f\uff0c\u83b7\u5f97\u7269\u54c1\uff1a#c1\u820d\u5229\u5b50#c0\u3001#c1\u653b\u51fb\u7b26#c0\u3001\u4e03\u661f\u706f\u3001\u732a\u8089*3\u3001#c1\u4f20\u9001\u8d1d\u58f3#c0\u3002",
		"\u5f00\u542f\u6210\u529f\uff0c\u83b7\u5f97\u7269\u54c1\uff1a#c1\u6728\u5c50#c0\u3001\u8840\u6bb7\u957f\u888d\u3001#c1\u653b\u51fb\u7b26#c0\u3001#c1\u5947\u95e8\u9041\u7532#c0\u3001#c1\u4f20\u9001\u8d1d\u58f3#c0\u3002",
		"\u5f00\u542f\u6210\u529f\uff0c\u83b7\u5f97\u7269\u54c1\uff1a#c1\u820d\u5229\u5b50#c0\u3001#c1\u5947\u95e8\u9041\u7532#c0\u3001#c1\u9632\u5fa1\u7b26#c0\u3001#c1\u4f53\u529b\u7b26#c0\u3001#c1\u7075\u529b\u7b26#c0\u3002",
		"\u79fb\u52a8\u52a0\u901f",
		"\u4e3b\u89d2\u5df2\u6ee1\u7ea7\uff0c\u65e0\u6cd5\u4f7f\u7528\uff01",
		"\u4fdd\u5b58\u6210\u529f\uff01",
		"\u653b\u51fb\u529b",
		"\u9632\u5fa1\u529b",
		"\u751f\u547d\u4e0a\u9650",
		"\u7075\u529b\u503c\u4e0a\u9650",
		"\u51cf\u5c11",
		"\u70b9\u3002",
		"\u589e\u52a0",
		"\u5360\u535c\u7ed3\u679c\u4e3a",
		"\u5409\u3002",
		"\u51f6\u3002",
		"\u8df3\u8fc7",
		"\u5c1a\u672a\u5f00\u542f",
		"\u4e0b\u4e00\u9875",
		"\u6253\u6298\u5566\uff01\u6bcf10\u5206\u949f\uff0c\u968f\u8eab\u5546\u5e97\u6240\u6709\u7269\u54c1\u62537\u6298\uff0c\u6301\u7eed2\u5206\u949f\u3002\u4f4e\u4ef7\u8d2d\u4e70\u6781\u54c1\u88c5\u5907\u7684\u597d\u673a\u4f1a\uff01\u662f\u5426\u8fdb\u5165\u968f\u8eab\u5546\u5e97\uff1f",
		"\u4e24",
		"\u662f\u5426\u539f\u5730\u590d\u6d3b\u5e76\u5347\u4e00\u7ea7\uff1f",
		"\u4efb\u52a1\u5b8c\u6210\uff01",
		"\u4efb\u52a1\u672a\u5b8c\u6210\uff01\u65e0\u6cd5\u79bb\u5f00",
		"\u65e0\u6cd5\u4f7f\u7528",
		"\u5df2\u53ef\u4ee5\u5f00\u542f\u4e0b\u4e00\u5c42\u65b0\u624b\u793c\u5305",
		"\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f",
		"\u5df2\u8fbe\u4e0a\u9650",
		"\u751f\u547d",
		"\u7075\u529b\u503c",
		"\u65e0\u6cd5\u4e0b\u86ca",
		"\u91d1\u94b1\u4e0d\u8db3"
	};

	/**
	 * Each value is the position of its string in messages, so inserting or removing a string
	 * shifts every later index and all later constants must be renumbered to match.
	 */
	static final int MSG_OK = 0;
	static final int MSG_BACK = 1;
	static final int MSG_CONTINUE = 2;
	static final int MSG_SAVE = 3;
	static final int MSG_MUSIC = 4;
	static final int MSG_HELP = 5;
	static final int MSG_MAIN_MENU = 6;
	static final int MSG_OVERWRITE_SAVE = 7;
	static final int MSG_RETURN_TOWN = 8;
	static final int MSG_NONE = 9;
	static final int MSG_USE_OK = 10;
	static final int MSG_BUY_OK = 11;
	static final int MSG_HP_FULL = 12;
	static final int MSG_MP_FULL = 13;
	static final int MSG_NO_MONEY_RECHARGE = 14;
	static final int MSG_LEVEL_TOO_LOW_EQUIP = 15;
	static final int MSG_EQUIP_OK = 16;
	static final int MSG_TOWN = 17;
	static final int MSG_HOME = 18;
	static final int MSG_ASK_CURSE = 19;
	static final int MSG_COST_SILVER = 20;
	static final int MSG_NPC_DIED = 21;
	static final int MSG_CURSE_BACKLASH = 22;
	static final int MSG_CURSE_OK = 23;
	static final int MSG_NPC_DEAD_NO_CURSE = 24;
	static final int MSG_LEVEL_UP_OK = 25;
	static final int MSG_MAX_LEVEL = 26;
	static final int MSG_ASK_LEVEL_UP = 27;
	static final int MSG_GOT_GOLD = 28;
	static final int MSG_GOT = 29;
	static final int MSG_QUANTITY_LIMIT = 30;
	static final int MSG_MP_LOW = 31;
	static final int MSG_ASK_BUY = 32;
	static final int MSG_ALREADY_OWNED = 33;
	static final int MSG_TRIAL_OVER = 34;
	static final int MSG_LEVEL_TOO_LOW_OPEN = 35;
	static final int MSG_PACK_1 = 36;
	static final int MSG_PACK_2 = 37;
	static final int MSG_PACK_3 = 38;
	static final int MSG_PACK_4 = 39;
	static final int MSG_PACK_5 = 40;
	static final int MSG_SPEED_UP = 41;
	static final int MSG_HERO_MAX_LEVEL = 42;
	static final int MSG_SAVED = 43;
	static final int MSG_ATTACK = 44;
	static final int MSG_DEFENSE = 45;
	static final int MSG_MAX_HP = 46;
	static final int MSG_MAX_MP = 47;
	static final int MSG_DECREASE = 48;
	static final int MSG_POINTS = 49;
	static final int MSG_INCREASE = 50;
	static final int MSG_FORTUNE_RESULT = 51;
	static final int MSG_FORTUNE_GOOD = 52;
	static final int MSG_FORTUNE_BAD = 53;
	static final int MSG_SKIP = 54;
	static final int MSG_NOT_OPEN = 55;
	static final int MSG_NEXT_PAGE = 56;
	static final int MSG_SALE = 57;
	static final int MSG_TAELS = 58;
	static final int MSG_ASK_REVIVE = 59;
	static final int MSG_QUEST_DONE = 60;
	static final int MSG_QUEST_NOT_DONE = 61;
	static final int MSG_CANNOT_USE = 62;
	static final int MSG_NEXT_PACK_READY = 63;
	static final int MSG_ASK_MAIN_MENU = 64;
	static final int MSG_LIMIT_REACHED = 65;
	static final int MSG_HP = 66;
	static final int MSG_MP = 67;
	static final int MSG_CANNOT_CURSE = 68;
	static final int MSG_NO_MONEY = 69;

	public String title;

	public int titleX;
	public int titleY;

	/**
	 * Public and static, so any class can change it and every instance sees the same value.
	 */
	public static int activeIndex = 0;

	/**
	 * Stores the canvas; unlike attackPower, the pairs hitPoints, magicPoints, defensePower and
	 * bonusValues start with zero in both slots.
	 */
	public GameRenderer(GameCanvas v) {
		game = v;
		attackPower[1] = 1;
	}

	/**
	 * Returns the absolute value of the integer.
	 */
	public static int abs(int x) {
		// Negating Integer.MIN_VALUE overflows back to itself, so that one input returns a
		// negative result.
		return x >= 0 ? x : -x;
	}

	/**
	 * Checks if two axis-aligned boxes overlap.
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {
		// Compares the distance between box centres with half the summed sizes on each axis. Since
		// + binds tighter than >>, w1 + w2 >> 1 means (w1 + w2) / 2 rounded down. Example: boxes
		// at x 0 and 8, both 10 wide and at equal y, give centres 5 and 13, so dx is 8, which is
		// below 10, and they overlap. At x 0 and 10, dx is 10, so boxes that merely touch do not
		// count.
		int dx = abs(x1 + (w1 >> 1) - (x2 + (w2 >> 1)));
		int dy = abs(y1 + (h1 >> 1) - (y2 + (h2 >> 1)));
		return dx < abs(w1 + w2 >> 1) && dy < abs(h1 + h2 >> 1);
	}

	/**
	 * Returns value * factor / base, computed with a factor of 1000 for precision.
	 * Returns 0 when value or base is 0.
	 */
	public static int scaleByRatio(int value, int base, int factor) {
		// Dividing value * 1000 by base first keeps three decimal digits of the ratio before
		// factor is applied. Example: value 50, base 200 and factor 80 give 50000 / 200 = 250,
		// then 250 * 80 = 20000, then / 1000 = 20. value * 1000 must fit in an int, so value has
		// to stay within about plus or minus 2,147,483.
		return base != 0 && value != 0 ? value * 1000 / base * factor / 1000 : 0;
	}

	/**
	 * Returns current plus a random non-negative offset smaller than the distance
	 * to target; returns current if both are equal.
	 */
	public static int randomBetween(int current, int target) {
		// For d = |target - current|, randomInt returns a remainder in (-d, d), and abs folds it
		// into 0 to d - 1 before it is added. Example: current 3 and target 10 give d 7 and a
		// result from 3 to 9.
		return current == target ? current
			: current + abs(randomInt(Math.abs(target - current)));
	}

	/**
	 * Returns a random int in (-bound, bound). Returns 0 for bound=0.
	 */
	public static int randomInt(int bound) {
		// Java's % keeps the sign of the dividend, so a negative nextInt() gives a negative
		// remainder; the result lies strictly between -|bound| and |bound|.
		return bound == 0 ? 0 : GameCanvas.random.nextInt() % bound;
	}

	/**
	 * Loads image from resource ("/" + filename + ".dat").
	 * Returns null on failure.
	 */
	public static Image loadImage(String filename) {
		// Only IOException is caught, so the caller must check for the null it returns; any other
		// exception from ImageLoader propagates.
		try {
			return ImageLoader.load("/" + filename + ".dat");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Moves the sprite by dx/dy unless tiles of type blockedTile lie at the
	 * box edges in the way. With slide set, a single blocked corner nudges
	 * the sprite sideways by 2 instead.
	 */
	public static void resolveMove(GameObject sprite, int index, int left, int top,
			int right, int bottom, int dx, int dy, int blockedTile, boolean slide) {
		// Vertical movement is resolved first, then horizontal. When dx is non-zero, the
		// horizontal pass always replaces any sideways nudge set by the vertical pass, and its own
		// slide can replace the vertical step. Only the two corners on the leading edge are
		// probed, one step ahead. Example: moving down with dy 3, with only the bottom-left probe
		// blocked and slide on, gives moveY 0 and moveX 2, which pushes the box away from the
		// blocked corner.
		int moveX = 0;
		int moveY = 0;

		// Moving down probes bottom + dy under the left and right x; a blocked left corner nudges
		// moveX by +2 and a blocked right corner by -2, but only when slide is set.
		if (dy > 0) {
			// Both probes blocked means a flat wall, so there is no step and no nudge.
			if (Camera.getTile(left, bottom + dy) == blockedTile && Camera.getTile(right, bottom + dy) == blockedTile) {
				moveY = 0;
			} else if (Camera.getTile(left, bottom + dy) == blockedTile) {
				moveY = 0;
				if (slide) {
					moveX = 2;
				}
			} else if (Camera.getTile(right, bottom + dy) == blockedTile) {
				moveY = 0;
				if (slide) {
					moveX = -2;
				}
			} else {
				moveY = dy;
			}
		} else if (dy < 0) {
			// Moving up probes top + dy at the same two x positions, and the nudges mirror the
			// downward case.
			if (Camera.getTile(left, top + dy) == blockedTile && Camera.getTile(right, top + dy) == blockedTile) {
				moveY = 0;
			} else if (Camera.getTile(left, top + dy) == blockedTile) {
				moveY = 0;
				if (slide) {
					moveX = 2;
				}
			} else if (Camera.getTile(right, top + dy) == blockedTile) {
				moveY = 0;
				if (slide) {
					moveX = -2;
				}
			} else {
				moveY = dy;
			}
		}

		// Moving right probes right + dx at the top and bottom y. With slide set, a blocked top
		// corner sets moveY to +2 and a blocked bottom corner sets it to -2.
		if (dx > 0) {
			if (Camera.getTile(right + dx, top) == blockedTile && Camera.getTile(right + dx, bottom) == blockedTile) {
				moveX = 0;
			} else if (Camera.getTile(right + dx, top) == blockedTile) {
				moveX = 0;
				if (slide) {
					moveY = 2;
				}
			} else if (Camera.getTile(right + dx, bottom) == blockedTile) {
				moveX = 0;
				if (slide) {
					moveY = -2;
				}
			} else {
				moveX = dx;
			}
		} else if (dx < 0) {
			if (Camera.getTile(left + dx, top) == blockedTile && Camera.getTile(left + dx, bottom) == blockedTile) {
				moveX = 0;
			} else if (Camera.getTile(left + dx, top) == blockedTile) {
				moveX = 0;
				if (slide) {
					moveY = 2;
				}
			} else if (Camera.getTile(left + dx, bottom) == blockedTile) {
				moveX = 0;
				if (slide) {
					moveY = -2;
				}
			} else {
				moveX = dx;
			}
		}

		// The byte casts wrap values outside -128 to 127, so dx and dy must stay in that range;
		// with both at 0 the sprite receives a zero velocity.
		sprite.setVelocity(index, (byte) moveX, (byte) moveY);
	}

	// The map in play (0 the opening map, 63 the boss map).
	int getMode() {
		return mode;
	}

	void setMode(int v) {
		mode = v;
	}

	void setPaused(boolean v) {
		paused = v;
	}

	boolean isPaused() {
		return paused;
	}

	/**
	 * The range is half-open, with min included and max excluded, so inRange(5, 0, 5) is false;
	 * when max is less than or equal to min, nothing is in range.
	 */
	boolean inRange(int value, int min, int max) {
		return value >= min && value < max;
	}

	/**
	 * Right and bottom edges lie outside: a 10 by 10 rect at (0, 0) holds (9, 9) but not (10, 0),
	 * and zero or negative width or height holds no point.
	 */
	boolean inRect(int px, int py, int rx, int ry, int rw, int rh) {
		return inRange(px, rx, rx + rw) && inRange(py, ry, ry + rh);
	}

	// Script wait counter (command 2) and the script dialog box (176x220, centred; text height set by GameCanvas).
	static int loopCount;
	/**
	 * OFFSET_X and OFFSET_Y are declared earlier in the class, so their values are already
	 * computed when these copies are taken; these fields are not final, so moving the box later
	 * leaves the constants untouched.
	 */
	static int dialogX = OFFSET_X;
	static int dialogY = OFFSET_Y;
	static int dialogHeight;

	// Main menu: 1 continue a saved game, 0 new game.
	int loadMode;

	// Hero controls (BattleHandler): keys held, combo, skills.
	int stance;
	int guarding;
	int guardState;
	int guardFrame;
	int attackStage;
	int attackFrame;
	int hiding;
	int sneaking;
	int pendingAttack;
	int pendingAction;
	int insufficient;
	int insufficientTimer;
	int posX;
	int posY;
	int effectActive;
	int skillFrame;
	int dashFrame;
	int shieldFrame;
	int rageFrame;
	boolean facingRight = true;
	// Skills of keys 1, 3, 7, 9: [0] running, [2] MP cost, [3] frames it lasts, [5] free uses.
	int[] dash = {0, 0, 10, 40, 0, 0};
	int[] shield = {0, 0, 15, 40, 0, 0};
	int[] rage = {0, 0, 20, 40, 0, 0};
	int[] skill = {0, 0, 30, 40, 0, 0};
	int[] stats = new int[6];
	int experience;
	int expNext;
	int atkBase;
	int atkBonus;
	int atkItem;
	int hpBase;
	int hpBonus;
	int hpItem;
	int spdBase;
	int spdBonus;
	int spdItem;
	int defBase;
	int defBonus;
	int defItem;
	int defExtra;
	int popupShown;
	int popupX;
	int popupY;

	// The current target: its unit index (panel or board), its code, and whether one was picked this frame.
	int effectIndex;
	int itemCode;
	int targetFlag;
	int bestDist = 120;
	int selectedUnit;

	// Battle (EnemyAi, CombatAi, TurnHandler).
	int pendingTurns;
	int blockFlag;
	// turnTick -1: no bomb ticking (EnemyAi hits every enemy on screen when it equals timers[3] / 2)
	int turnTick = -1;
	int[] timers = new int[6];
	int[] hitCombo = new int[3];
	// Damage numbers, a ring of 20: [0] kind (1 hero hurt, 2 critical, 3 enemy hurt), [1] x, [2] y, [3] drift, [4] value.
	int[][] queue = new int[20][5];
	int queueHead;
	int queueCount;
	/**
	 * Same 20 by 5 shape as queue.
	 */
	int[][] damagePopups = new int[20][5];
	int popupIndex;
	int popupCount;
	int retaliate;
	int hpBar;
	int hpBarMax;
	int hpBarTimer;
	int hp;
	int maxHp;
	int bossDefeated;
	int bonusValue;
	int bonusPower;
	int rankA;
	int rankM;
	int fleeing;
	int rewardAmount;
	int streak;
	int waitCounter;
	int actCounter;
	int alertFlag;
	int alertTimer;
	int rollMin;
	int rollMax;
	int defaultAction;
	int minBonus;
	int maxBonus;
	int penalty;
	int penaltyA;
	int penaltyB;
	int actedFlag;
	int contactFlag;
	/**
	 * One slot per entities row, indexed the same way, so these arrays and entities must keep the
	 * same length.
	 */
	int[] waitTimers = new int[MAX_ENTITIES];
	int[] hitTimers = new int[MAX_ENTITIES];
	int[] moveTimers = new int[MAX_ENTITIES];
	int[] idleTimers = new int[MAX_ENTITIES];
	int[] offsetX = new int[MAX_ENTITIES];
	int[] offsetY = new int[MAX_ENTITIES];
	// damage multipliers [1] of skill 3 (powerMul), skill 1 (skillPower) and skill 2 (attackPower, set in the constructor)
	int[] powerMul = {0, 1};
	int[] skillPower = {0, 1};
	int remainingAmount;
	int amountTimer;
	int amountFrame;
	/**
	 * These start at negative values, which are never valid array indexes, so code that uses them
	 * as indexes must first set them to 0 or above.
	 */
	int targetTypeId = -1;
	int targetIndex = -2;
	int targetTimer;
	int targetFrame;
	int selectedIndex = -1;

	// Script and cut-scene state (ScriptInterpreter); GameScreen advances the waits.
	int introState;
	int phaseCount;
	int phaseState;
	int idleTicks;
	int actionTicks;
	int stepCount;
	int hintState;
	int hintStep;
	int optState;
	int optDelay;
	int noticeState;
	int choiceState;
	int choiceStep;
	int txState;
	int fxState;
	int endActive;
	int endStep;
	int bgState;
	int sceneState;
	int eqState;
	int dialogOn;
	int busy;
	int hasItem;
	int itemTimer;
	int helpShown;
	int lockInput;
	int cardOn;
	int colorR;
	int colorG;
	int colorB;

	/**
	 * Any non-zero lockInput, negative values included, counts as locked.
	 */
	boolean isLocked() {
		return lockInput != 0;
	}

}
