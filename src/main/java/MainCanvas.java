/*
 * Runs every screen of the game as one state machine on a full-screen MIDP Canvas. The static
 * currentState picks what paint draws and how keyPressed reacts. setState moves between states,
 * remembers one previous state and zeroes menuIndex, which serves as menu cursor, page number or
 * frame counter depending on the state. Drawing is mostly queued into SpriteRenderer with a depth
 * and flushed, sorted by depth, at the end of each paint; direct Graphics calls made during paint
 * land underneath the queue. The same class holds the dialogue text box, the story and help
 * screens, a record-store save and load, and the activation screens that defer to ChargeManager.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MainCanvas extends Canvas {
   public static byte runMode = 0;
   /**
    * Layout code below uses the literals 240 and 320 directly, so changing these two constants
    * alone moves nothing on screen.
    */
   public static final int SCREEN_WIDTH = 240;
   public static final int SCREEN_HEIGHT = 320;
   /**
    * Arguments follow MIDP Font.getFont(face, style, size): face 0 and style 0 are system and
    * plain, and size 8, 0 and 16 are small, medium and large.
    */
   protected static final Font smallFont = Font.getFont(0, 0, 8);
   protected static final Font mediumFont = Font.getFont(0, 0, 0);
   protected static final Font largeFont = Font.getFont(0, 0, 16);
   /**
    * These negative codes are the device key codes that keyPressed compares against as raw
    * literals, for example -6 left soft key, -7 right soft key and -5 fire, so renaming these
    * constants does not change behaviour.
    */
   public static final int KEY_UP = -1;
   public static final int KEY_DOWN = -2;
   public static final int KEY_LEFT = -3;
   public static final int KEY_RIGHT = -4;
   public static final int KEY_SOFT_LEFT = -6;
   public static final int KEY_SOFT_RIGHT = -7;
   public static final int KEY_FIRE = -5;
   public static final int KEY_CLEAR = -11;
   /**
    * The values are the character codes of '0' to '9' and '*', which is what keyPressed receives
    * for the keypad; drawTransition sends KEY_NUM0 itself to advance a timed screen.
    */
   public static final byte KEY_NUM0 = 48;
   public static final byte KEY_NUM1 = 49;
   public static final byte KEY_NUM2 = 50;
   public static final byte KEY_NUM3 = 51;
   public static final byte KEY_NUM4 = 52;
   public static final byte KEY_NUM5 = 53;
   public static final byte KEY_NUM6 = 54;
   public static final byte KEY_NUM7 = 55;
   public static final byte KEY_NUM8 = 56;
   public static final byte KEY_NUM9 = 57;
   public static final byte KEY_STAR = 42;
   /**
    * paint and keyPressed switch on the bare numbers, not on these names, so a state is identified
    * by its number; values 12 and 30 to 51 are unused here, and the names do not always match the
    * screen drawn, for example 5 shows the options list.
    */
   protected static final byte STATE_LAUNCH = -3;
   protected static final byte STATE_LOGO = -2;
   protected static final byte STATE_SPLASH = -1;
   protected static final byte STATE_PRESS_KEY = 0;
   protected static final byte STATE_LOAD_LEVEL = 1;
   protected static final byte STATE_MAIN_MENU = 2;
   protected static final byte STATE_GAME_MENU = 3;
   protected static final byte STATE_SOUND = 4;
   protected static final byte STATE_HELP_MENU = 5;
   protected static final byte STATE_ABOUT = 6;
   protected static final byte STATE_PLAYING = 7;
   protected static final byte STATE_SLOT_8 = 8;
   protected static final byte STATE_PAUSED = 9;
   protected static final byte STATE_DIALOG = 10;
   protected static final byte STATE_SLOT_11 = 11;
   protected static final byte STATE_SLOT_13 = 13;
   protected static final byte STATE_FADE_IN = 14;
   protected static final byte STATE_FADE_OUT = 15;
   protected static final byte STATE_MAP_TITLE = 16;
   protected static final byte STATE_SLOT_17 = 17;
   protected static final byte STATE_ENDING_SCENE = 18;
   protected static final byte STATE_EXITING = 19;
   protected static final byte STATE_LOADING = 20;
   protected static final byte STATE_RETURN_MAIN = 21;
   protected static final byte STATE_SLOT_22 = 22;
   protected static final byte STATE_INTRO = 23;
   protected static final byte STATE_CHARACTERS = 24;
   protected static final byte STATE_HELP = 25;
   protected static final byte STATE_CONTROLS = 26;
   protected static final byte STATE_KEY_HELP = 27;
   protected static final byte STATE_NEW_GAME = 28;
   protected static final byte STATE_GAME_SOUND = 29;
   /**
    * currentState is the current state, and paint and keyPressed both switch on it. Only setState
    * also keeps previousState up to date.
    */
   static byte currentState = -3;
   /**
    * Holds only one level of history: any later setState overwrites it, so back actions that call
    * setState(previousState) return to the state entered just before the current one.
    */
   static byte previousState = -3;
   /**
    * Shared by all states: the selected row on menus, the page on key help and help screens, and a
    * per-paint frame counter in timed states such as fades, transitions and the exit screen; every
    * setState resets it to 0 so each state's count starts fresh.
    */
   static int menuIndex = 0;
   static int tickCount = 0;
   static boolean firstRun = true;
   /**
    * Incremented once per paint while in state 7, so it counts drawn play frames.
    */
   public static int playTime = 0;
   /**
    * Kept equal to soundOption == 0 by the sound key handlers; paint, showNotify and hideNotify
    * start or stop the player from this flag.
    */
   public static boolean soundEnabled = false;
   GameCore game;
   /**
    * Set by the constructor to the one canvas, giving static code access to it.
    */
   static MainCanvas instance;
   static SoundPlayer sound = new SoundPlayer();
   int offsetX = 0;
   int offsetY = 0;
   /**
    * Each row is four numbers passed as the source region of image 55 to addImageBytesItem; menus
    * choose a label by row index, and drawMainMenu maps menuIndex 3 to row 12.
    */
   byte[][] buttonLayout = {{0, 15, 53, 14}, {54, 15, 51, 14}, {0, 45, 52, 14}, {0, 30, 53, 14}, {54, 30, 52, 14},
         {54, 0, 51, 14}, {54, 75, 51, 14}, {54, 45, 51, 14}, {54, 60, 51, 14}, {1, 75, 52, 14}, {0, 0, 53, 14},
         {1, 60, 52, 14}, {1, 89, 51, 15}};
   /**
    * Cycles 0 to 21 in animateFrame; only values 0 to 3 draw anything. The main menu resets it to
    * 0 when the selection moves.
    */
   byte animFrame = 0;
   /**
    * Walk-cycle counter for drawWalkFrame, running 0 to 9 and back to 0.
    */
   byte spriteFrame = 0;
   /**
    * Fourteen entries shown four per page by drawKeyHelp, giving four pages.
    */
   private static final String[] keyHelpLabels = {"\u65b9\u5411\u4e0a\u952e", "\u5411\u4e0a\u79fb\u52a8",
         "\u65b9\u5411\u4e0b\u952e", "\u5411\u4e0b\u79fb\u52a8", "\u65b9\u5411\u5de6\u952e",
         "\u5411\u5de6\u79fb\u52a8", "\u65b9\u5411\u53f3\u952e", "\u5411\u53f3\u79fb\u52a8", "OK\u952e",
         "\u53d1\u52a8\u6280\u80fd", "\u952e\u76d81\u53f7\u952e", "\u5207\u6362\u6280\u80fd",
         "\u952e\u76d80\u53f7\u952e", "\u5207\u6362\u89d2\u8272"};
   /**
    * Flipped on each key-help paint to alternate the page arrows between two colour values.
    */
   boolean blinkState;
   /**
    * Together with pressFrame, drives the game menu: false runs the opening animation and idle
    * display, true runs the closing animation and then acts on menuIndex.
    */
   boolean buttonPressed = false;
   /**
    * Set when the key help or in-game sound screen is opened from the game menu; drawOptionsScreen
    * checks it to return to the game menu instead of the main menu, and drawReturnMain clears it.
    */
   boolean pendingDialog = false;
   byte pressFrame = 0;
   /**
    * Sine scaled by 1000 at 0, 10, 20 up to 90 degrees; getSin and getCos fold any angle into this
    * quarter wave.
    */
   int[] SIN_TABLE = new int[]{0, 174, 342, 500, 643, 766, 866, 940, 985, 1000};
   /**
    * Byte counter for the press-key blink; after 127 it wraps to -128, which is still even, so the
    * on/off alternation continues across the wrap.
    */
   byte blinkCounter;
   protected static final byte STATE_CONFIRM_RETURN = 73;
   /**
    * Indexed by game.mapId - 11 in drawTitleScroll, so with 24 entries only map ids 11 to 34 have
    * a name; two entries are empty strings and show no text.
    */
   public static String[] mapNames = {"\u9676\u74e6\u6751", "\u9676\u74e6\u6751\u6751\u53e3",
         "\u6751\u53e3\u4e09\u5c94\u8def", "\u9676\u74e6\u6751\u796d\u575b", "\u7cae\u4ed3\u6d1e\u53e3",
         "\u9648\u7cae\u7cae\u4ed3", "\u65b0\u7cae\u7cae\u4ed3", "\u9676\u74e6\u6751\u897f\u90ca",
         "\u9676\u74e6\u6751\u4e1c\u90ca", "", "\u9676\u74e6\u6751\u6cd5\u9635\u5916", "\u4e1b\u6797\u5165\u53e3",
         "\u7687\u5bab\u62a4\u57ce\u6cb3", "\u5bab\u5916\u4e1b\u6797", "\u4e1b\u6797\u5c0f\u5f84",
         "\u5bab\u5916\u56db\u5c94\u8def", "\u5bab\u5916\u519b\u8425", "\u5bab\u5916\u6c34\u6e20",
         "\u7687\u5bab\u5730\u7262\u5165\u53e3", "", "\u5730\u7262", "\u5730\u7262\u4e2d\u67a2",
         "\u5211\u56da\u5ba4", "\u5730\u7262\u5bc6\u5ba4"};
   /**
    * Step in the 14-step map-name slide of drawTitleScroll, reset to 0 when the slide ends.
    */
   byte scrollIndex = 0;
   /**
    * Frames of the text-box open and close animation in image 58: index 0 is empty, 1 to 3 are
    * growing pieces and 4 is the full box; spriteOffsets holds the matching draw offset at the
    * same index.
    */
   short[][] spriteRects = {{0, 0, 0, 0}, {102, 93, 32, 5}, {0, 92, 100, 9}, {0, 65, 176, 27}, {0, 0, 240, 65}};
   byte[][] spriteOffsets = {{0, 0}, {72, -28}, {38, -26}, {0, -17}, {0, 0}};
   /**
    * Position in drawBlink's six-step sequence.
    */
   byte blinkIndex = 0;
   /**
    * Filled by loadTextLines from a resource; textId indexes it, so it must be loaded before any
    * dialogue state is entered.
    */
   public static String[] textLines = null;
   /**
    * Fifteen regions of image 59, one per name plate; namePlate must stay within 0 to 14.
    */
   byte[][] plateRects = {{0, 36, 34, 12}, {0, 12, 34, 12}, {35, 0, 35, 12}, {35, 12, 35, 12}, {70, 0, 34, 12},
         {70, 12, 34, 12}, {70, 24, 34, 12}, {35, 36, 35, 12}, {105, 24, 35, 12}, {0, 24, 34, 12}, {0, 0, 34, 12},
         {70, 36, 34, 12}, {107, 36, 33, 12}, {105, 12, 35, 12}, {0, 48, 34, 12}};
   /**
    * Characters revealed on the current page of the text box, counting from 0 up to 2 *
    * charsPerLine (24), which fits in a byte.
    */
   static byte charsShown;
   /**
    * Index of the first text line on the current page; pages are two lines, so keyPressed advances
    * it by 2.
    */
   static int firstLine = 0;
   static short textId;
   static byte namePlate;
   /**
    * -1 means no portrait is drawn; other values index drawPortrait's table of ten regions, so
    * they must be 0 to 9.
    */
   static byte portrait = -1;
   /**
    * Set by keyPressed when the last page has been read; drawTextBox then plays the closing
    * animation and leaves the dialogue state, clearing it again.
    */
   static boolean textDone = false;
   /**
    * Width of one text line in characters; page and line arithmetic in drawTextBox and keyPressed
    * derive from it.
    */
   static int charsPerLine = 12;
   static int textColor;
   /**
    * Initialisers run top to bottom, so each grid field uses those above: gridStep = 240 / 8 = 30,
    * gridSize = 320 / 30 + 1 = 11, gridCells has 11 slots and gridExtent = 11 * 1 + 15 + 2 = 28.
    */
   byte cellSize = 8;
   byte gridSpacing = 1;
   byte gridDepth = 3;
   int gridStep = 240 / this.cellSize;
   int gridSize = 320 / this.gridStep + 1;
   int[] gridCells = new int[this.gridSize];
   int gridExtent = this.gridSize * this.gridSpacing + this.gridStep / 2 + 2;
   private static final String[] INTRO_TEXT = {"=\u6e38\u620f\u6982\u8981=",
         "\u672c\u4f5c\u88ab\u8a89\u4e3a\u4e1c\u65b9\u7248\u7684",
         "\u585e\u5c14\u8fbe\u4f20\u8bf4\uff0c\u5b8c\u5168\u7ee7",
         "\u627f\u4e86\u6b64\u5927\u4f5c\u7684\u7cbe\u9ad3\u3002",
         "\u6e38\u620f\u878d\u52a8\u4f5c\uff0c\u89d2\u8272\u626e",
         "\u6f14\uff0c\u89e3\u8c1c\u4e3a\u4e00\u4f53\uff0c\u62e5",
         "\u6709\u4e30\u5bcc\u7684\u9053\u5177\u7279\u6280\u7cfb",
         "\u7edf\u4ee5\u53ca\u6570\u4e0d\u5b8c\u7684\u9690\u85cf",
         "\u8981\u7d20\uff0c\u8fd8\u540c\u65f6\u6709\u4e09\u4e2a",
         "\u4e3b\u89d2\u4f9b\u4f60\u5dee\u9063\uff0c\u4e00\u8d77", "\u6765\u63a2\u7d22\u8c1c\u9898\u5427\u3002",
         "=\u6545\u4e8b\u80cc\u666f=", "\u7687\u671d\u672b\u5e74\u5728\u94ed\u6c0f\u738b\u65cf",
         "\u7edf\u6cbb\u4e0b\u767e\u59d3\u4eec\u5b89\u5c45\u4e50",
         "\u4e1a\uff0c\u8fc7\u7740\u98ce\u8c03\u96e8\u987a\u7684",
         "\u751f\u6d3b\u3002\u4f46\u662f\uff0c\u968f\u7740\u5148",
         "\u5e1d\u7684\u75c5\u901d\uff0c\u592a\u5e08\u4fbf\u7be1",
         "\u4f4d\u628a\u6301\u4e86\u653f\u6743\uff0c\u5b9e\u884c",
         "\u60e8\u65e0\u4eba\u9053\u7684\u82db\u653f\u3002\u51e0",
         "\u5e74\u6765\u6ef4\u96e8\u672a\u4e0b\uff0c\u6240\u6709",
         "\u6c5f\u6cb3\u6e10\u6e10\u5e72\u67af\uff0c\u7530\u5730",
         "\u4e00\u7247\u8352\u829c\u2026\u5e7c\u4e3b\u5728\u674e",
         "\u9053\u957f\u7684\u5bbf\u4f0f\u7199\u9635\u5e87\u62a4",
         "\u4e0b\u9003\u8131\u4e86\u592a\u5e08\u7684\u9b54\u722a",
         "\u4e00\u76f4\u9690\u5c45\u4e8e\u9676\u74e6\u6751\u3002",
         "\u4e3b\u89d2\u5510\u5c0f\u6bc5\u7acb\u5fd7\u8981\u62ef",
         "\u6551\u767e\u59d3\uff0c\u8ddf\u968f\u9053\u957f\u5728",
         "\u9676\u74e6\u6751\u5b66\u4e60\u672c\u9886\u3002\u5510",
         "\u5c0f\u6bc5\u5076\u9047\u5230\u4e86\u9690\u59d3\u57cb",
         "\u540d\u7684\u7687\u5b50\u94ed\u8f69\uff0c\u4e3a\u4e86",
         "\u62ef\u6551\u4e24\u4eba\u90fd\u7231\u7740\u7684\u5c11",
         "\u5973\u73b2\u73d1\uff0c\u5510\u5c0f\u6bc5\u4e0e\u94ed",
         "\u8f69\u5728\u9053\u957f\u7684\u6307\u5f15\u4e0b\u8d70",
         "\u51fa\u4e86\u4e00\u76f4\u5e87\u62a4\u4ed6\u4eec\u7684",
         "\u5bbf\u4f0f\u7199\u9635\uff0c\u5f00\u59cb\u4e86\u547d", "\u8fd0\u65c5\u7a0b\u3002"};
   /**
    * Scroll offset in pixels for the intro text, and zeroed by menu actions before entering a
    * screen.
    */
   short scrollPos = 0;
   byte scrollDelay = 0;
   private static final String[] STORY_TEXT = {"\u5149\u4e4b\u6751\u7684\u6751\u6c11\uff0c\u68a6\u60f3\u6210\u4e3a",
         "\u4e00\u4e2a\u5149\u8363\u7684\u9a91\u58eb\uff0c\u6c34\u957f\u8001",
         "\u7684\u5f1f\u5b50\uff0c\u5728\u8425\u6551\u9732\u53ef\u7684\u8fc7",
         "\u7a0b\u4e2d\uff0c\u5feb\u901f\u6210\u957f\u6210\u4e86\u4e00\u4e2a",
         "\u80fd\u4fdd\u62a4\u7231\u4eba\u7684\u52c7\u58eb\u3002\u540e\u6765",
         "\u6210\u4e3a\u5b88\u62a4\u4e9a\u7279\u5170\u8482\u65af\u7684\u9a91\uff0c",
         "\u58eb\u3002\u5e2e\u52a9\u597d\u53cb\u5e1d\u745f\u738b\u5b50\u56de",
         "\u5230\u5bab\u5ef7\u6536\u590d\u4e86\u88ab\u62a2\u5360\u7684\u653f",
         "\u6743\uff0c\u8ba9\u4e9a\u7279\u5170\u8482\u65af\u5927\u9646\u56de",
         "\u5230\u7684\u8bfa\u65af\u738b\u65cf\u7684\u7edf\u6cbb\uff0c\u4e5f",
         "\u5e73\u606f\u4e86\u5929\u795e\u7684\u5929\u7f5a\u3002"};
   private static final String[] STORY_TEXT_2 = {"\u65e9\u5e74\u88ab\u5978\u81e3\u9a71\u9010\u7684",
         "\u738b\u5b50\uff0c\u4e9a\u7279\u5170\u8482\u65af", "\u771f\u6b63\u7684\u7edf\u6cbb\u8005\u3002\u4e3a",
         "\u4e86\u4fdd\u62a4\u7231\u4eba\uff0c\u4e5f\u4e3a", "\u4e86\u633d\u6551\u5929\u7f5a\u4e0b\u7684\u81e3",
         "\u6c11\uff0c\u6bc5\u7136\u8d70\u5411\u4e86\u8270", "\u96be\u7684\u6062\u590d\u738b\u6743\u7684\u6597",
         "\u4e89\u4e2d\u53bb\u3002\u4e0e\u5170\u4fee\u65af", "\u867d\u7136\u662f\u60c5\u654c\uff0c\u5374\u60c5",
         "\u540c\u624b\u8db3\uff0c\u4e8c\u4eba\u82f1\u52c7", "\u7684\u6218\u6597\u7ecf\u5386\u88ab\u81e3\u6c11",
         "\u4eec\u4f20\u9882\uff0c\u5e1d\u745f\u6210\u4e3a", "\u53d7\u4eba\u656c\u4ef0\u7684\u5723\u7687\u3002"};
   private static final String[] STORY_TEXT_3 = {"\u9732\u53ef\u5728\u5e73\u51e1\u4e2d\u957f\u5927",
         "\u4e86\uff0c\u6210\u4e3a\u4e00\u4e2a\u5feb\u4e50", "\u7684\u5c11\u5973\u796d\u53f8\u3002\u5979\u7684",
         "\u4e0d\u5e73\u51e1\u7684\u751f\u6d3b\u88ab\u56fd", "\u5e08\u6253\u7834\u4e86\uff0c\u56fd\u5e08\u6d1e",
         "\u6089\u4e86\u5979\u795e\u79d8\u8eab\u4efd\u3002", "\u5728\u6c34\u957f\u8001\u7684\u795d\u798f\u4e0b",
         "\u957f\u5927\u7684\u9732\u53ef\uff0c\u662f\u5b88", "\u62a4\u4e9a\u7279\u5170\u8482\u65af\u7684\u5973",
         "\u795e\u3002\u9732\u53ef\u662f\u6cb3\u6d41\u6d77", "\u6d0b\u4e4b\u795e\u4fc4\u523b\u963f\u8bfa\u65af",
         "\u4e0e\u6ca7\u6d77\u5973\u795e\u6cf0\u897f\u4e1d", "\u7684\u5973\u513f\uff0c\u56fd\u5e08\u9634\u8c0b",
         "\u5728\u658b\u5e86\u65e5\u70e7\u6b7b\u5979\uff0c", "\u8ba9\u9732\u53ef\u91cd\u56de\u4e8c\u795e\u7684",
         "\u6000\u62b1\uff0c\u5984\u60f3\u7528\u6b64\u4e3e", "\u6362\u6765\u6df1\u7231\u5973\u513f\u7684\u4e8c",
         "\u795e\u7684\u601c\u60af\uff0c\u80fd\u7ed9\u4e9a", "\u7279\u5170\u8482\u65af\u4e0b\u70b9\u96e8\u3002",
         "\u4f46\u4e0d\u77e5\uff0c\u9732\u53ef\u5982\u679c", "\u51fa\u4e8b\uff0c\u5c31\u662f\u4e9a\u7279\u5170",
         "\u8482\u65af\u7684\u8986\u706d\u3002"};
   private static final String[] SKILLS_TEXT = {"\u3010\u666e\u901a\u653b\u51fb\u3011\uff1a\u5149\u5c5e\u6027\uff0c\u53ef",
         "\u4ee5\u6253\u5f00\u4e9a\u7279\u5170\u5927\u9646\u5149\u4e4b\u7403\uff0c",
         "\u5a01\u529b\u5c0f\uff0c\u901f\u5ea6\u5feb\u3002",
         "\u3010\u6c14\u65cb\u9556\u3011\uff1a\u6c14\u5c5e\u6027\uff0c\u53ef\u4ee5",
         "\u8fdc\u8ddd\u79bb\u7684\u63a8\u52a8\u7269\u4f53\u3002",
         "\u3010\u666e\u901a\u653b\u51fb\u3011\uff1a\u98ce", "\u5c5e\u6027\uff0c\u53ef\u4ee5\u780d\u5012\u4e9a",
         "\u7279\u5170\u5927\u9646\u7684\u6811\u6728\u3002", "\u5a01\u529b\u5927\uff0c\u901f\u5ea6\u6162\u3002",
         "\u3010\u5149\u4e4b\u955c\u3011\uff1a\u5149\u5c5e", "\u6027\uff0c\u53ef\u4ee5\u6253\u5f00\u8fdc\u8ddd",
         "\u79bb\u5149\u4e4b\u7403\u3002", "\u3010\u5149\u4e4b\u8f6e\u3011\uff1a\u5149\u5c5e",
         "\u6027\uff0c\u5149\u4e4b\u955c\u52a0\u5f3a\uff0c", "\u53ef\u4ee5\u7ed5\u5f00\u969c\u788d\u7269\uff0c",
         "\u6253\u5f00\u5149\u4e4b\u7403\u3002", "\u3010\u666e\u901a\u653b\u51fb\u3011\uff1a\u6c34",
         "\u5c5e\u6027\uff0c\u5a01\u529b\u4e2d\u3002", "\u3010\u8840\u7075\u6280\u3011\uff1a\u6c34\u5c5e",
         "\u6027\uff0c\u5168\u961f\u6210\u5458\u8865\u6ee1", "\u751f\u547d\u503c\u3002",
         "\u3010\u9a6d\u6c34\u5492\u3011\uff1a\u6c34\u5c5e", "\u6027\uff0c\u53ef\u4ee5\u8f6c\u79fb\u4e00\u5c0f",
         "\u90e8\u5206\u7684\u6c34\u3002", "\u3010\u51b0\u6676\u9a6d\u3011\uff1a\u6c34",
         "\u5c5e\u6027\uff0c\u53ef\u4ee5\u5728\u6c34", "\u9762\u5236\u9020\u539a\u51b0\u5c42\u3002"};
   /**
    * Scroll offset for the character story text, reset when another character is picked.
    */
   short storyScroll = 0;
   /**
    * On the character screen, true shows the character's skill lines instead of the scrolling
    * story.
    */
   boolean showSkills = false;
   private static final String[] HELP_TEXT = {"\u3010\u89d2\u8272\u5934\u50cf\u3011",
         "\u6700\u524d\u9762\u7684\u662f\u5f53\u524d\u63a7\u5236\u7684\u89d2\u8272",
         "\u7070\u8272\u5934\u50cf\u8868\u793a\u4e0d\u5728\u961f\u4f0d\u4e2d\uff0c",
         "\u5355\u72ec\u884c\u52a8\u7684\u89d2\u8272",
         "\u95ee\u53f7\u5934\u50cf\u8868\u793a\u76ee\u524d\u8fd8\u6ca1\u6709\u6fc0",
         "\u6d3b\u7684\u89d2\u8272\u3002", "\u3010\u751f\u547d\u503c\u3011",
         "\u961f\u4f0d\u4e2d\u53ea\u8981\u6709\u4e00\u4eba\u751f\u547d\u503c\u4e3a",
         "\u96f6\u65f6\uff0c\u5219\u6e38\u620f\u5931\u8d25",
         "\u89d2\u8272\u53ef\u4ee5\u901a\u8fc7\u8349\u836f\u6765\u8865\u5145\u751f", "\u547d\u503c",
         "\u89d2\u8272\u53ef\u4ee5\u83b7\u5f97\u7a00\u6709\u7684\u9053\u5177\u6765",
         "\u6c38\u4e45\u7684\u589e\u52a0\u751f\u547d\u503c",
         "\u6bcf\u4f4d\u89d2\u8272\u751f\u547d\u503c\u4e0a\u9650\u4e3a6\u3002", "\u3010\u80fd\u91cf\u69fd\u3011",
         "\u89d2\u8272\u5fc5\u987b\u5728\u80fd\u91cf\u69fd\u6ee1\u65f6\uff0c\u624d",
         "\u80fd\u53d1\u52a8\u653b\u51fb\u548c\u6280\u80fd\u3002",
         "\u80fd\u91cf\u69fd\u4f1a\u81ea\u52a8\u589e\u957f\u3002",
         "\u89d2\u8272\u6280\u80fd\u4e0d\u4e00\u6837\u65f6\uff0c\u80fd\u91cf\u69fd",
         "\u589e\u957f\u901f\u5ea6\u4e5f\u4e0d\u4e00\u6837\u3002", "\u3010\u6280\u80fd\u3011",
         "\u4e2d\u95f4\u7684\u662f\u89d2\u8272\u6fc0\u6d3b\u7684\u6280\u80fd\u3002",
         "\u4e24\u8fb9\u7684\u662f\u53ef\u4ee5\u5207\u6362\u7684\u6280\u80fd\u3002",
         "\u3010\u7279\u6b8a\u63d0\u793a\u3011", "\u6309\u4e0bOK\u62165\u53f7\u952e\u65f6\uff0c\u5c06\u51fa\u73b0",
         "\u7279\u6b8a\u7684\u4e8b\u4ef6"};
   private static final String[] CONTROLS_LIST = {"\u952e\u76d82468", "\u6216\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3",
         "\u79fb\u52a8\u5f53\u524d\u4e3b\u89d2", "\u952e\u76d85\u53f7\u952e\u6216OK\u952e",
         "\u53d1\u52a8\u5f53\u524d\u6280\u80fd", "\u952e\u76d81\u53f7\u952e\u62163\u952e",
         "\u5207\u6362\u89d2\u8272\u6280\u80fd", "\u952e\u76d80\u53f7\u952e",
         "\u5207\u6362\u5df2\u6fc0\u6d3b\u7684\u89d2\u8272", "\u5de6\u8f6f\u952e\u8c03\u51fa\u83dc\u5355",
         "\u53f3\u8f6f\u952e\u6682\u505c"};
   private static final String[] contactLines = {"\u661f\u8fb0\u5de5\u4f5c\u5ba4\u8363\u8a89\u51fa\u54c1",
         "\u5ba2\u670d\u7535\u8bdd\u53caEmail\uff1a", "010-00000000", "help@studio.example"};
   public static final String[] EMPTY_STRINGS = new String[0];
   /**
    * Regions of image 56 for drawButtonFrame: rows 0 to 2 are whole frames for the first stages,
    * row 3 is the end piece and row 4 the middle tile of the full frame.
    */
   short[][] buttonRects = {{48, 72, 5, 30}, {34, 66, 10, 45}, {32, 0, 23, 65}, {13, 0, 19, 112}, {0, 1, 13, 110}};
   /**
    * Page count for key help, computed in drawKeyHelp and used by keyPressed to bound the page
    * index.
    */
   private int menuPage;
   /**
    * Plays the role of buttonPressed for the options screen, with scrollCount as its frame
    * counter; confirmPressed marks that the right soft key, not a menu choice, started the closing
    * animation.
    */
   boolean aboutPressed = false;
   boolean confirmPressed = false;
   byte scrollCount = 0;
   /**
    * Index into the two value labels on the sound screens: 0 turns sound on and 1 turns it off.
    */
   static int soundOption = 0;
   static boolean keyHeld;
   /**
    * Set by showNotify when it resumes from pause; paint in state 7 then draws one frame and
    * returns to the pause screen, whose paint clears the flag.
    */
   boolean repaintPending = false;
   boolean redrawNeeded;
   RecordStore recordStore;
   private Object lock;
   static byte[] saveBuffer = new byte[40];
   /**
    * Result of activation: drawActivationDialog treats 1 as success and keyPressed in state 53
    * treats 0 as not yet activated; it is also written to and read from the save record.
    */
   static int activationResult = 0;
   protected static final byte STATE_CHARGE_PROMPT = 52;
   protected static final byte STATE_CHARGING = 53;
   protected static final byte STATE_CHARGE_INFO = 54;
   protected static final byte STATE_EXIT_PROMPT = 70;
   protected static final byte STATE_EXIT_CONFIRM = 71;

   /**
    * Switches to full-screen mode, publishes this canvas through instance and creates the GameCore
    * before ChargeManager.init runs.
    */
   public MainCanvas() {
      this.setFullScreenMode(true);
      instance = this;
      this.game = new GameCore();
      ChargeManager.init();
   }

   /**
    * Zeroing menuIndex here is what restarts the frame counters and menu cursors of the next
    * state; states that need to keep the cursor set currentState directly instead.
    */
   public static void setState(byte state) {
      menuIndex = 0;
      previousState = currentState;
      currentState = state;
   }

   /**
    * Queues image 69 at the top-left corner (anchor 20 is TOP|LEFT) at depth 0, so it lies behind
    * every other queued item.
    */
   private void addBackdrop() {
      SpriteRenderer.addImageItem(69, 0, 0, 20, (byte)0, 0);
   }

   private void drawExitingScreen(Graphics g) {
      g.setFont(smallFont);
      String[] lines = new String[]{"正在退出游戏"};
      g.setFont(smallFont);

      for(int i = 0; i < lines.length; ++i) {
         SpriteRenderer.addTextItem((byte)4, lines[i], 120, 60 + i * 20, 17, 16777215, 1);
      }

      // After setState(19) menuIndex is 0, so paints 1 to 10 show the message and the eleventh
      // calls GameMIDlet.quit.
      if (++menuIndex > 10) {
         GameMIDlet.quit();
      }

   }

   /**
    * Resets the camera to the origin so the menu is laid out in screen coordinates, then queues
    * backdrop, walking figure and the label of the selected entry.
    */
   private void drawMainMenu(Graphics g) {
      MapScene.setCameraOrigin(0, 0);
      this.fillBackground(g, 0);
      this.addBackdrop();
      this.drawWalkFrame(149, 316, 1, 101);
      g.setFont(smallFont);
      // Maps the seven menu positions to buttonLayout rows; position 3 uses row 12 rather than row
      // 3.
      int[] labelIndices = new int[]{0, 1, 2, 12, 3, 4, 5};
      SpriteRenderer.addImageBytesItem(55, 94, 316, this.buttonLayout[labelIndices[menuIndex]], 36, (byte)0, 100);
   }

   /**
    * Queues image 53 at one of four x positions for the first four frames of animFrame's cycle and
    * nothing for the rest.
    */
   private void animateFrame() {
      byte[] xPositions = new byte[]{108, 93, 80, 67};
      if (this.animFrame <= 3) {
         SpriteRenderer.addImageItem(53, xPositions[this.animFrame], 315, 36, (byte)0, 101);
      }

      this.animFrame = (byte)(this.animFrame > 20 ? 0 : this.animFrame + 1);
   }

   /**
    * Draws image 96 at x, plus a copy 71 or 72 pixels to the left with the byte argument 1 when
    * mirrored is 1; the one-pixel shift on two of every three frames makes the figure step in
    * place.
    */
   private void drawWalkFrame(int x, int y, int mirrored, int depth) {
      if (mirrored == 1) {
         SpriteRenderer.addImageItem(96, this.spriteFrame % 3 == 0 ? x - 71 : x - 72, y, 36, (byte)1, depth);
      }

      SpriteRenderer.addImageItem(96, this.spriteFrame % 3 == 0 ? x : x + 1, y, 36, (byte)0, depth);
      // Counts 0 to 9 and wraps, so frames 0, 3, 6 and 9 use the unshifted x.
      this.spriteFrame = (byte)(this.spriteFrame > 8 ? 0 : this.spriteFrame + 1);
   }

   /**
    * Draws the in-game sound overlay around the centre point x, y; the caller passes the camera
    * position plus half the screen so the overlay follows the map camera.
    */
   private void drawGameSoundMenu(Graphics g, int x, int y) {
      g.setFont(smallFont);
      this.drawButtonFrame(x - 51, y + 56, 4, 9000);
      SpriteRenderer.addImageBytesItem(55, x - 26, y - 28, this.buttonLayout[3], 36, (byte)0, 9100);
      String[] labels = new String[]{"声音"};
      String[] values = new String[]{"开", "关"};

      for(int i = 0; i < labels.length; ++i) {
         SpriteRenderer.addTextItem((byte)4, labels[i], x - 30, y + 10 + 30 * i, 36, 0, 9100);
         // soundOption 0 or 1 picks the first or second value label for every row.
         SpriteRenderer.addTextItem((byte)4, values[soundOption], x + 10, y + 10 + 30 * i, 36, 0, 9100);
      }

      // Starts or stops the player on every paint of this screen, so toggling soundOption in
      // keyPressed is heard on the next paint.
      if (soundEnabled) {
         sound.play(0);
      } else {
         sound.stop();
      }

   }

   private void drawKeyHelp(Graphics g, int x, int y) {
      g.setFont(smallFont);
      // With 14 labels: (14 - 1) / 4 + 1 = 4 pages.
      this.menuPage = (keyHelpLabels.length - 1) / 4 + 1;
      if (menuIndex >= this.menuPage || menuIndex < 0) {
         // Wraps an out-of-range page back into range, for example -1 becomes (-1 + 4) % 4 = 3 and
         // 4 becomes 0.
         menuIndex = (menuIndex + this.menuPage) % this.menuPage;
      }

      this.drawButtonFrame(x - 51, y + 56, 4, 9000);
      int first = menuIndex * 4;
      SpriteRenderer.addImageBytesItem(55, x - 26, y - 28, this.buttonLayout[2], 36, (byte)0, 9100);

      // The loop also stops at the end of the array, so the last page (first = 12) shows only
      // labels 12 and 13.
      for(int i = 0; i < 4 && first + i < keyHelpLabels.length; ++i) {
         SpriteRenderer.addTextItem((byte)4, keyHelpLabels[first + i], x, y - 22 + i * 15, 17, 0, 9100);
      }

      // Left arrow only when a previous page exists and right arrow only when a later one does;
      // anchors 24 and 20 are TOP|RIGHT and TOP|LEFT so the pair sits either side of x.
      if (menuIndex != 0) {
         SpriteRenderer.addTextItem((byte)4, "<<", x - 1, y + 40, 24, this.blinkState ? 16777215 : 16711680, 9100);
      }

      if (menuIndex != this.menuPage - 1) {
         SpriteRenderer.addTextItem((byte)4, ">>", x + 1, y + 40, 20, this.blinkState ? 16777215 : 16711680, 9100);
      }

      this.blinkState = !this.blinkState;
   }

   /**
    * Game menu over the running map: pressFrame counts paints, and buttonPressed picks between the
    * opening/idle branch and the closing branch that finally acts on menuIndex.
    */
   private void drawGameMenu(Graphics g, int x, int y) {
      // Row 0 holds x offsets and row 1 y offsets for frame stages 0 to 4, so the frame grows
      // outward from the screen centre.
      byte[][] frameOffsets = new byte[][]{{-2, -5, -11, -25, -51}, {15, 23, 33, 56, 56}};
      if (!this.buttonPressed) {
         if (this.pressFrame < 5) {
            this.drawButtonFrame(x + 120 + frameOffsets[0][this.pressFrame], y + 160 + frameOffsets[1][this.pressFrame], this.pressFrame, 9000);
         } else {
            this.drawButtonFrame(x + 120 + frameOffsets[0][4], y + 160 + frameOffsets[1][4], 4, 9000);
            SpriteRenderer.addImageBytesItem(55, x + 68 + 32, y + 80 + 56, this.buttonLayout[10], 36, (byte)0, 9100);
            SpriteRenderer.addImageBytesItem(55, x + 68 + 32, y + 100 + 56, this.buttonLayout[2], 36, (byte)0, 9100);
            SpriteRenderer.addImageBytesItem(55, x + 68 + 32, y + 120 + 56, this.buttonLayout[3], 36, (byte)0, 9100);
            SpriteRenderer.addImageBytesItem(55, x + 68 + 32, y + 140 + 56, this.buttonLayout[11], 36, (byte)0, 9100);
            // The cursor figure sits 20 pixels lower per menuIndex, beside the four labels drawn
            // above it.
            this.drawWalkFrame(x + 54 + 32, y + 80 + 56 + menuIndex * 20, 0, 9100);
         }
      } else if (this.pressFrame < 5) {
         this.drawButtonFrame(x + 120 + frameOffsets[0][4 - this.pressFrame], y + 160 + frameOffsets[1][4 - this.pressFrame], 4 - this.pressFrame, 9000);
      } else {
         this.pressFrame = 0;
         this.buttonPressed = false;
         // 0 resumes play, 1 opens key help, 2 opens in-game sound and 3 asks whether to return to
         // the main menu; pendingDialog marks that 1 and 2 were opened from here.
         switch(menuIndex) {
         case 0:
            this.scrollPos = 0;
            setState((byte)7);
            break;
         case 1:
            this.scrollPos = 0;
            setState((byte)27);
            this.pendingDialog = true;
            break;
         case 2:
            this.scrollPos = 0;
            this.pendingDialog = true;
            setState((byte)29);
            break;
         case 3:
            this.scrollPos = 0;
            setState((byte)73);
            break;
         default:
            break;
         }
      }

      // Counts up to 10 and then drops to 6, so once open the value stays between 6 and 10 and
      // never falls back into the opening stages until a key sets it to 0.
      this.pressFrame = (byte)(this.pressFrame >= 10 ? 6 : this.pressFrame + 1);
   }

   /**
    * Draws straight to g; since queued items are only drawn by flushDrawQueue at the end of paint,
    * this fill always lies under them, whenever in paint it is called.
    */
   public void fillBackground(Graphics g, int color) {
      g.setColor(color);
      g.fillRect(0, 0, 240, 320);
   }

   private void showEnding() {
      MapScene.setCameraOrigin(0, 0);
      this.game.showText(223, 2, 7);
   }

   /**
    * Folds the angle onto the table by its distance from 90 or 270 degrees. Example: 30 gives
    * distance 60, index 9 - 6 = 3, result 500; 200 gives distance 70 from 270, index 2, result
    * -342. Precision is 10 degrees since distance / 10 truncates.
    */
   public int getSin(int angle) {
      int distance;
      int index;
      int value;
      if (180 - angle % 360 >= 0) {
         distance = Math.abs(90 - angle % 360);
         index = 9 - distance / 10;
         value = this.SIN_TABLE[index];
         return value;
      } else {
         distance = Math.abs(270 - angle % 360);
         index = 9 - distance / 10;
         value = this.SIN_TABLE[index] * -1;
         return value;
      }
   }

   /**
    * Picks a quadrant from angle % 360 and reads the table forwards or backwards. Example: 120
    * gives offset 30, index 3, result -500; 200 gives index 9 - 20 / 10 = 7, result -940; 300
    * gives index 30 / 10 = 3, result 500; 270 gives index 0, result 0.
    */
   public int getCos(int angle) {
      int offset;
      int index;
      int value;
      if (90 - angle % 360 < 0 && angle % 360 - 270 < 0) {
         if (180 - angle % 360 >= 0) {
            offset = angle % 360 - 90;
            index = offset / 10;
            value = this.SIN_TABLE[index] * -1;
            return value;
         } else {
            index = 9 - angle % 360 % 90 / 10;
            value = this.SIN_TABLE[index] * -1;
            return value;
         }
      } else if (90 - angle % 360 >= 0) {
         index = 9 - angle % 360 / 10;
         value = this.SIN_TABLE[index];
         return value;
      } else {
         index = angle % 360 % 90 / 10;
         value = this.SIN_TABLE[index];
         return value;
      }
   }

   private void initPressKeyScreen(Graphics g) {
      this.addBackdrop();
      g.setFont(smallFont);
   }

   /**
    * Timed full-screen stage for states -2, -1 and 20: picks a fill colour value and an optional
    * centred image, shows them for seven paints and then advances by sending a key press.
    */
   private void drawTransition(Graphics g, int kind) {
      Image image = null;
      int color = 16777215;
      switch(kind) {
      case -3:
         color = 16777215;
         image = SpriteRenderer.getImage(97);
         break;
      case -2:
         color = 16777215;
         image = SpriteRenderer.getImage(97);
         break;
      case -1:
         image = SpriteRenderer.getImage(22);
         color = 0;
         break;
      case 20:
         // Only on the paint with menuIndex 1 does state 20 set the starting map and entry point
         // to 11, load the dialogue text and fetch image 69, so this work happens once per visit.
         if (menuIndex == 1) {
            this.game.mapId = 11;
            this.game.entryPoint = 11;
            loadTextLines("content.dat");
            SpriteRenderer.getImage(69);
         }

         image = null;
         color = 0;
         break;
      default:
         break;
      }

      // menuIndex is incremented before the test, so paints with 1 to 7 draw the screen and the
      // eighth sends the key.
      if (++menuIndex < 8) {
         this.fillBackground(g, color);
         if (image != null) {
            // Anchor 1 | 2 is HCENTER | VCENTER, so the image is centred on the screen centre 120,
            // 160.
            g.drawImage(image, 120, 160, 1 | 2);
         }
      } else {
         // Reuses keyPressed so the timed advance and a real key take the same route: state -2
         // moves to -1, -1 releases image 22 and moves to 20, and 20 moves to 0 once menuIndex is
         // above 1.
         this.keyPressed(KEY_NUM0);
      }

   }

   /**
    * Queues a full-screen filled rectangle in the given colour value at depth 0, beneath the
    * dialogs queued on top of it.
    */
   public void startTransition(int color) {
      SpriteRenderer.addFilledShapeItem((byte)1, 0, 0, 240, 320, true, 20, color, 0);
   }

   /**
    * The left label maps to the left soft key, fire and 5, which go to state 21 (return to main
    * menu); the right label maps to the right soft key, which goes back to play.
    */
   private void drawReturnConfirm(Graphics g) {
      this.fillBackground(g, 0);
      SpriteRenderer.addTextItem((byte)4, "是否返回", MapScene.cameraX + 120 - 30, MapScene.cameraY + 160 - 12, 20, 16777215, 1);
      SpriteRenderer.addTextItem((byte)4, "主菜单", MapScene.cameraX + 120 - 25, MapScene.cameraY + 160 + 13, 20, 16777215, 1);
      SpriteRenderer.addTextItem((byte)4, "是", MapScene.cameraX, MapScene.cameraY + 320 - 1, 36, 16777215, 1);
      SpriteRenderer.addTextItem((byte)4, "否", MapScene.cameraX + 240 - 1, MapScene.cameraY + 320 - 1, 0x20 | 8, 16777215, 1);
   }

   /**
    * Each call draws the current state: some draw straight to g, most queue SpriteRenderer items,
    * and all queued items are drawn together by flushDrawQueue at the end.
    */
   protected void paint(Graphics g) {
      g.setFont(smallFont);
      if (this.redrawNeeded) {
         this.redrawNeeded = false;
      }

      switch(currentState) {
      case -3:
         // Launch screen belongs to ChargeManager; menuIndex is counted here, as it is in other
         // timed states.
         ChargeManager.paintLaunch(g);
         ++menuIndex;
         break;
      case -2:
         this.drawTransition(g, -2);
         break;
      case -1:
         this.drawTransition(g, -1);
         break;
      case 0:
         this.fillBackground(g, 0);
         // The prompt is queued on even counts only, so it shows on every other paint.
         if (++this.blinkCounter % 2 == 0) {
            SpriteRenderer.addTextItem((byte)4, "按任意键继续", 120, 310, 0x20 | 1, 16711680, 9999);
         }

         sound.play(0);
         this.initPressKeyScreen(g);
         break;
      case 1:
         this.fillBackground(g, 0);
         this.drawLoadProgress(g);
         break;
      case 2:
         this.fillBackground(g, 0);
         this.drawMainMenu(g);
         break;
      case 3:
         this.game.paint(g);
         this.drawGameMenu(g, MapScene.cameraX, MapScene.cameraY);
         break;
      case 4:
         this.fillBackground(g, 0);
         this.drawSoundSettings(g);
         break;
      case 5:
         this.fillBackground(g, 0);
         this.drawOptionsScreen(g);
         break;
      case 6:
         this.fillBackground(g, 0);
         this.drawAboutScreen(g);
         break;
      case 7:
         // The game advances once per paint here, and the map is drawn after the update.
         this.game.update();
         this.game.paint(g);
         ++playTime;
         // After showNotify resumes into play, one game frame is drawn and then the pause screen
         // is entered directly. Because currentState is assigned here without setState, previousState
         // and menuIndex stay unchanged.
         if (this.repaintPending) {
            currentState = 9;
         }
         break;
      case 9:
         // The pause text is drawn directly; anchor 17 is HCENTER | TOP.
         g.setColor(16777215);
         g.drawString("暂 停", 120, 160, 17);
         this.repaintPending = false;
         break;
      case 10:
         // During the ending there is no map behind the box; otherwise the map keeps animating and
         // its actors stay drawn while the text box runs.
         if (!GameCore.isEnding) {
            this.game.paint(g);
            this.game.map.updateAnimations();
            this.game.map.drawActors();
         }

         // The box is anchored at the bottom edge of the camera view; 4 is the number of opening
         // frames.
         this.drawTextBox(g, MapScene.cameraX, MapScene.cameraY + 320, 4);
         break;
      case 14:
         // The map and actors keep updating while the fade-in shape is drawn over them.
         this.game.paint(g);
         this.game.updateMap();
         this.game.updateActors();
         this.drawFadeIn(g);
         break;
      case 15:
         this.drawFadeOut(g);
         break;
      case 16:
         // handleMapEvent queues the map-name banner and may switch to play; the map is painted in
         // the same call.
         this.handleMapEvent(g);
         this.game.paint(g);
         break;
      case 18:
         this.fillBackground(g, 0);
         this.showEnding();
         break;
      case 19:
         this.fillBackground(g, 0);
         this.drawExitingScreen(g);
         break;
      case 20:
         // drawTransition fills the background first, so the loading text drawn next sits on top
         // of it.
         this.drawTransition(g, 20);
         g.setColor(16711680);
         g.drawString("加载中......", 120, 160, 17);
         break;
      case 21:
         this.fillBackground(g, 0);
         this.drawReturnMain(g);
         break;
      case 23:
         this.drawIntroScroll(g);
         break;
      case 24:
         this.drawStoryScreen(g);
         break;
      case 25:
         this.drawHelpMenu(g);
         break;
      case 26:
         this.drawControlsHelp(g);
         break;
      case 27:
         this.game.paint(g);
         this.drawKeyHelp(g, MapScene.cameraX + 120, MapScene.cameraY + 160);
         break;
      case 28:
         this.fillBackground(g, 0);
         this.drawLoadBarDone(g);
         break;
      case 29:
         this.game.paint(g);
         this.drawGameSoundMenu(g, MapScene.cameraX + 120, MapScene.cameraY + 160);
         break;
      case 52:
         g.translate(0, 0);
         // Each activation screen starts with a full-screen backdrop at depth 0 under its dialog.
         this.startTransition(0);
         ChargeManager.drawChargePrompt();
         break;
      case 53:
         g.translate(0, 0);
         this.startTransition(0);
         this.drawActivationDialog(0, 0);
         break;
      case 54:
         g.translate(0, 0);
         this.startTransition(0);
         ChargeManager.drawChargeInfo(g);
         break;
      case 70:
         ChargeManager.drawExitPrompt(g);
         break;
      case 71:
         ChargeManager.drawExitConfirm(g);
         break;
      case 73:
         this.drawReturnConfirm(g);
         break;
      default:
         break;
      }

      // Runs in every state, so every item queued above is drawn once in depth order and the queue
      // is emptied for the next paint.
      this.flushDrawQueue(g);
   }

   /**
    * Runs the map-name banner and, once it finishes, decides from the map id and event flags
    * whether a scripted event should start, then enters play.
    */
   private void handleMapEvent(Graphics g) {
      if (this.drawTitleScroll(g)) {
         switch(this.game.mapId) {
         case 11:
            if (GameCore.eventFlags[0][1] != 1) {
               this.game.eventId = 0;
               this.game.eventPending = true;
            }
            break;
         case 12:
            if (GameCore.eventFlags[10][0] == 1 && GameCore.eventFlags[10][1] != 1) {
               this.game.eventId = 17;
               this.game.eventPending = true;
            }
            break;
         case 14:
            // On map 14 both tests can pass: if entryPoint is 16 and flag [1][0] is still unset,
            // eventId is first set to 2 and then overwritten with 5, and the flag is set so 5
            // fires only once.
            if (this.game.entryPoint == 16) {
               this.game.eventId = 2;
               this.game.eventPending = true;
            }

            if (GameCore.eventFlags[1][0] != 1) {
               this.game.eventId = 5;
               this.game.eventPending = true;
               GameCore.eventFlags[1][0] = 1;
            }
            break;
         case 19:
            // Setting the flag here makes event 10 a one-time event; the events on maps 11, 12 and
            // 29 depend on flags set elsewhere.
            if (GameCore.eventFlags[6][0] != 1) {
               this.game.eventId = 10;
               this.game.eventPending = true;
               GameCore.eventFlags[6][0] = 1;
            }
            break;
         case 29:
            if (GameCore.eventFlags[28][1] == 1) {
               this.game.eventId = 24;
               this.game.eventPending = true;
            }
            break;
         default:
            break;
         }

         setState((byte)7);
      }

   }

   /**
    * New-game loading: GameCore.initNewGame is called once per paint until it reports completion,
    * then the level loader in state 1 takes over with initStep reset to 0.
    */
   private void drawLoadBarDone(Graphics g) {
      // Bar width is initStep * 240 / 5, so with initStep 3 the bar is 144 pixels wide and at 5 it
      // fills the screen.
      SpriteRenderer.addFilledShapeItem((byte)1, MapScene.cameraX, MapScene.cameraY + 180, this.game.initStep * 240 / 5, 2, true, 36, 65280, 9000);
      if (this.game.initNewGame()) {
         setState((byte)1);
         this.game.initStep = 0;
      }

   }

   /**
    * Queues the same progress bar as drawLoadBarDone without advancing any loading.
    */
   private void drawLoadBar(Graphics g) {
      SpriteRenderer.addFilledShapeItem((byte)1, MapScene.cameraX, MapScene.cameraY + 180, this.game.initStep * 240 / 5, 2, true, 36, 65280, 9000);
   }

   /**
    * Calls GameCore.loadLevel once per paint; when it reports completion the bar is forced full,
    * the camera is centred near the current player and the fade-in starts.
    */
   private void drawLoadProgress(Graphics g) {
      MapScene.setCameraOrigin(0, 0);
      if (this.game.loadLevel()) {
         this.game.loadStep = 6;
         // The camera is clamped by the map so it cannot show past the map edges around the
         // player.
         MapScene.cameraX = this.game.map.clampCameraX(this.game.players[GameCore.currentPlayer].posX + 8);
         MapScene.cameraY = this.game.map.clampCameraY(this.game.players[GameCore.currentPlayer].posY - 4);
         setState((byte)14);
      }

      // Width is loadStep * 240 / 6, so each loading step adds 40 pixels.
      SpriteRenderer.addFilledShapeItem((byte)1, MapScene.cameraX, MapScene.cameraY + 180, this.game.loadStep * 240 / 6, 2, true, 36, 16711680, 9000);
   }

   /**
    * Slides the map name in from the right, holds it for eight paints and slides it out to the
    * left; returns true on the paint that finishes the 14 steps and resets for the next map.
    */
   public boolean drawTitleScroll(Graphics g) {
      // One x offset per paint: 140, 90, 40, eight zeros, then -40, -90, -140.
      short[] offsets = new short[]{140, 90, 40, 0, 0, 0, 0, 0, 0, 0, 0, -40, -90, -140};
      SpriteRenderer.addFilledShapeItem((byte)1, MapScene.cameraX, MapScene.cameraY + 160 - 10, 240, 20, true, 20, 5853482, 5001);
      SpriteRenderer.addTextItem((byte)4, mapNames[this.game.mapId - 11], MapScene.cameraX + 120 + offsets[this.scrollIndex], MapScene.cameraY + 160 - 10, 17, 16777215, 5002);
      if (++this.scrollIndex >= offsets.length) {
         this.scrollIndex = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Queues the page indicator from image 68: frame 0 for four paints and frame 1 for two,
    * repeating.
    */
   public void drawBlink(Graphics g, int x, int y) {
      byte[][] frames = new byte[][]{{0, 0, 12, 13}, {13, 0, 12, 12}};
      byte[] sequence = new byte[]{0, 0, 0, 0, 1, 1};
      SpriteRenderer.addImageBytesItem(68, x, y, frames[sequence[this.blinkIndex]], 36, (byte)0, 9000);
      if (++this.blinkIndex >= sequence.length) {
         this.blinkIndex = 0;
      }

   }

   /**
    * Reads the resource as a 16-bit count followed by that many lines, each a 16-bit byte length
    * and UTF-8 bytes. textLines is cleared first, so if the resource is missing or unreadable it
    * stays null or holds null entries after the line where reading stopped.
    */
   public static void loadTextLines(String name) {
      // getResourceAsStream returns null for a missing resource; the first read then throws, and
      // the catch below absorbs it.
      InputStream in = MainCanvas.class.getResourceAsStream("/" + name);
      DataInputStream data = new DataInputStream(in);
      textLines = null;

      try {
         short count = data.readShort();
         textLines = new String[count];

         for(int i = 0; i < count; ++i) {
            byte[] bytes = new byte[data.readShort()];
            data.readFully(bytes);
            textLines[i] = new String(bytes, "UTF-8");
         }

         data.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Chooses the colour value for the current text id: a listed set of ids gets one highlight
    * value, ids 84, 144, 149 and 150 get another, and every other id gets 0.
    */
   public void updateTextColor() {
      if (textId == 17 || textId == 35 || textId == 61 || textId == 78 || textId == 77 || textId == 82 || textId == 86 || textId == 93 || textId == 96 || textId == 97 || textId == 98 || textId == 99 || textId == 101 || textId == 102 || textId == 116 || textId == 118 || textId == 119 || textId == 135 || textId == 141 || textId == 142 || textId == 143 || textId == 148 || textId == 151 || textId == 158 || textId == 164 || textId == 180 || textId == 184 || textId == 185 || textId == 195 || textId == 196 || textId == 206 || textId == 208 || textId == 216 || textId == 223 || textId == 224 || textId == 225) {
         textColor = 16771584;
      } else if (textId != 84 && textId != 144 && textId != 149 && textId != 150) {
         textColor = 0;
      } else {
         textColor = 16717591;
      }

   }

   /**
    * Runs the dialogue box for state 10 with menuIndex as its frame counter: opening animation,
    * then typed text two lines per page, then after textDone the closing animation and a return to
    * play or the main menu.
    */
   private void drawTextBox(Graphics g, int x, int y, int frames) {
      this.updateTextColor();
      int openFrames = frames;
      if (!textDone) {
         // The first openFrames paints draw the growing box pieces and hold the text at zero
         // characters.
         if (menuIndex < openFrames) {
            SpriteRenderer.addImageShortItem(58, x + this.spriteOffsets[menuIndex][0], y + this.spriteOffsets[menuIndex][1], this.spriteRects[menuIndex], 36, (byte)0, 5000);
            charsShown = 0;
         } else {
            // Reveals one more character per paint, up to two full lines (24).
            charsShown = (byte)Math.min(++charsShown, charsPerLine * 2);
            int length = textLines[textId].length();
            if (portrait != -1) {
               this.drawPortrait(x + 14, y - 65, portrait);
            }

            SpriteRenderer.addImageShortItem(58, x + this.spriteOffsets[4][0], y + this.spriteOffsets[4][1], this.spriteRects[4], 36, (byte)0, 5000);
            SpriteRenderer.addImageBytesItem(59, x + 14, y - 50, this.plateRects[namePlate], 36, (byte)0, 5000);
            g.setFont(smallFont);
            // The first line of the page starts at firstLine*charsPerLine. Both ends are clamped to
            // the string length, so a short last page never indexes past the end.
            SpriteRenderer.addTextItem((byte)4, textLines[textId].substring(Math.min(firstLine * charsPerLine, length), Math.min(length, firstLine * charsPerLine + Math.min(charsShown, charsPerLine))), x + 14, y - 48, 20, textColor, 5001);
            if (charsShown >= charsPerLine && firstLine < (textLines[textId].toCharArray().length + charsPerLine - 1) / charsPerLine - 1) {
               SpriteRenderer.addTextItem((byte)4, textLines[textId].substring(Math.min((firstLine + 1) * charsPerLine, length), Math.min(length, (firstLine + 1) * charsPerLine + Math.min(charsShown - charsPerLine, charsPerLine))), x + 14, y - 28, 20, textColor, 5001);
            }

            // The blinking indicator sits at the bottom-right corner of the box.
            this.drawBlink(g, x + 240 - 13, y - 1);
         }
      } else if (menuIndex < openFrames) {
         // Closing uses the frames in reverse: with openFrames 4 the paints use indices 4, 3, 2
         // and 1.
         SpriteRenderer.addImageShortItem(58, x + this.spriteOffsets[openFrames - menuIndex][0], y + this.spriteOffsets[openFrames - menuIndex][1], this.spriteRects[openFrames - menuIndex], 36, (byte)0, 5000);
      } else {
         // A dialogue shown during the ending returns to the main menu and clears the ending flag;
         // any other returns to play.
         if (GameCore.isEnding) {
            setState((byte)2);
            GameCore.isEnding = false;
         } else {
            setState((byte)7);
         }

         textDone = false;
         firstLine = 0;
         // idleTicks is reset only when no scripted event is waiting to follow this dialogue.
         if (!this.game.eventPending) {
            this.game.idleTicks = 0;
         }

         // The talk target is put into state 2 when it is actor 6 and no event follows, and into
         // state 7 otherwise.
         if (this.game.talkTarget == 6 && !this.game.eventPending) {
            this.game.map.setActorState(this.game.talkTarget, (byte)2);
         } else {
            this.game.map.setActorState(this.game.talkTarget, (byte)7);
         }
      }

      // Past 10 the counter drops to 5, so it keeps cycling 5 to 11, stays above 4 for
      // keyPressed's page test and never re-enters the opening frames.
      menuIndex = menuIndex > 10 ? 5 : menuIndex + 1;
   }

   /**
    * Queues one of ten regions of image 45 by index; icon must be 0 to 9.
    */
   public void drawPortrait(int x, int y, int icon) {
      SpriteRenderer.addImageShortItem(45, x, y,
            (new short[][]{{0, 0, 28, 36}, {28, 0, 29, 34}, {57, 0, 30, 33}, {87, 0, 36, 33}, {123, 0, 31, 33},
            {0, 36, 35, 36}, {39, 38, 28, 34}, {71, 34, 36, 38}, {110, 35, 26, 37}, {137, 34, 40, 38}})[icon], 36,
            (byte)0, 5000);
   }

   /**
    * Fade-out before a level change: for 18 paints draws a shape whose angle-like argument grows
    * by 20 per paint (0 to 340), then picks the next state.
    */
   private void drawFadeOut(Graphics g) {
      this.game.eventPending = false;
      if (menuIndex > 17) {
         // A current hero with no hit points ends the run: heroes are stored, the return-to-main
         // screen is entered and each hero's column 12 is reset to column 10.
         if (this.game.players[GameCore.currentPlayer].hp <= 0) {
            this.game.storeHeroes();
            setState((byte)21);

            for(int i = 0; i < GameCore.heroStats.length; ++i) {
               GameCore.heroStats[i][12] = GameCore.heroStats[i][10];
            }
         } else if (GameCore.isEnding) {
            // Otherwise the ending scene follows if it is flagged, or the next level loads in
            // state 1.
            setState((byte)18);
         } else {
            setState((byte)1);
         }

         for(int i = 0; i < this.gridSize; ++i) {
            this.gridCells[i] = 0;
         }
      } else {
         SpriteRenderer.addRoundShapeItem((byte)2, MapScene.cameraX - 200 + MapScene.screenWidth / 2, MapScene.cameraY - 200 + MapScene.screenHeight / 2, 400, 400, 0, menuIndex * 20, true, 20, 0, 9999);
      }

      ++menuIndex;

      // Each cell greater than gridSpacing pushes a count into the next cell; the clearing above
      // zeroes all cells on the switching paint.
      for(int i = 0; i < this.gridCells.length - 1; ++i) {
         if (this.gridCells[i] > this.gridSpacing) {
            ++this.gridCells[i + 1];
         }
      }

   }

   /**
    * Mirror of drawFadeOut: the argument shrinks from 340 to 0 over 18 paints, then the map-name
    * banner (state 16) starts.
    */
   private void drawFadeIn(Graphics g) {
      this.game.loadStep = 0;
      if (menuIndex <= 17) {
         SpriteRenderer.addRoundShapeItem((byte)2, MapScene.cameraX - 200 + MapScene.screenWidth / 2, MapScene.cameraY - 200 + MapScene.screenHeight / 2, 400, 400, 0, (17 - menuIndex) * 20, true, 20, 0, 9999);
      } else {
         setState((byte)16);
         this.gridCells[this.gridCells.length - 1] = 0;
      }

      ++menuIndex;
   }

   private void drawIntroScroll(Graphics g) {
      this.fillBackground(g, 0);
      g.setFont(smallFont);
      SpriteRenderer.addImageBytesItem(55, 94, 24, this.buttonLayout[6], 36, (byte)0, 50);
      SpriteRenderer.addTextItem((byte)4, "返回", MapScene.cameraX + 240 - 1, MapScene.cameraY + 320 - 1, 0x20 | 8, 16777215, 1);

      for(int i = 0; i < INTRO_TEXT.length; ++i) {
         if (300 + i * 17 - this.scrollPos > 40 && 300 + i * 17 - this.scrollPos <= 280) {
            SpriteRenderer.addTextItem((byte)4, INTRO_TEXT[i], 120, 300 + i * 17 - this.scrollPos, 17, 16777215, 50);
         }
      }

      // Filling after queuing does not hide the text, because queued items are drawn later by
      // flushDrawQueue.
      this.fillBackground(g, 0);
      // Wraps once the last line has scrolled past, restarting the text from the bottom.
      if (++this.scrollPos >= INTRO_TEXT.length * 17 + 300) {
         this.scrollPos = 0;
      }

   }

   /**
    * Character screen: menuIndex 0 to 2 picks the character, whose name is drawn above either the
    * scrolling story or, when showSkills is set, its slice of SKILLS_TEXT (0 to 4, 5 to 15 or 16
    * to 26).
    */
   private void drawStoryScreen(Graphics g) {
      this.addBackdrop();
      g.setFont(smallFont);
      SpriteRenderer.addImageBytesItem(55, 62, 24, this.buttonLayout[7], 36, (byte)0, 50);
      // menuIndex selects one of three characters (0..2). showSkills replaces that character's story
      // with the matching slice of SKILLS_TEXT.
      switch(menuIndex) {
      case 0:
         SpriteRenderer.addTextItem((byte)4, "兰", 40, 40, 20, 65526, 50);
         SpriteRenderer.addTextItem((byte)4, "修", 40, 55, 20, 65526, 50);
         SpriteRenderer.addTextItem((byte)4, "斯", 40, 70, 20, 65526, 50);
         if (this.showSkills) {
            for(int i = 0; i < 5; ++i) {
               SpriteRenderer.addTextItem((byte)4, SKILLS_TEXT[i], 5, 130 + i * 15, 20, 16777215, 50);
            }

            break;
         }

         for(int i = 0; i < STORY_TEXT.length; ++i) {
            // The first character's story is visible only in the band 125 < y <= 185; the other
            // two use 40 < y <= 175.
            if (200 + i * 17 - this.storyScroll > 125 && 200 + i * 17 - this.storyScroll <= 185) {
               SpriteRenderer.addTextItem((byte)4, STORY_TEXT[i], 120, 200 + i * 17 - this.storyScroll, 17, 16777215, 50);
            }
         }

         // Resets storyScroll to start the story again once it passes the length-based limit; the
         // other characters use their own limits.
         if (++this.storyScroll >= STORY_TEXT.length * 17 + 200) {
            this.storyScroll = 0;
         }
         break;
      case 1:
         SpriteRenderer.addTextItem((byte)4, "帝  瑟", 125, 45, 20, 65526, 50);
         if (this.showSkills) {
            for(int i = 5; i < 16; ++i) {
               SpriteRenderer.addTextItem((byte)4, SKILLS_TEXT[i], 5, 33 + (i - 5) * 15, 20, 16777215, 50);
            }

            break;
         }

         for(int i = 0; i < STORY_TEXT_2.length; ++i) {
            if (180 + i * 17 - this.storyScroll > 40 && 180 + i * 17 - this.storyScroll <= 175) {
               SpriteRenderer.addTextItem((byte)4, STORY_TEXT_2[i], 5, 180 + i * 17 - this.storyScroll, 20, 16777215, 50);
            }
         }

         if (++this.storyScroll >= STORY_TEXT_2.length * 15 + 180) {
            this.storyScroll = 0;
         }
         break;
      case 2:
         SpriteRenderer.addTextItem((byte)4, "露  可", 128, 30, 20, 65526, 50);
         if (this.showSkills) {
            for(int i = 16; i < 27; ++i) {
               SpriteRenderer.addTextItem((byte)4, SKILLS_TEXT[i], 5, 33 + (i - 16) * 15, 20, 16777215, 50);
            }

            break;
         }

         for(int i = 0; i < STORY_TEXT_3.length; ++i) {
            if (180 + i * 17 - this.storyScroll > 40 && 180 + i * 17 - this.storyScroll <= 175) {
               SpriteRenderer.addTextItem((byte)4, STORY_TEXT_3[i], 5, 180 + i * 17 - this.storyScroll, 20, 16777215, 50);
            }
         }

         if (++this.storyScroll >= STORY_TEXT_3.length * 15 + 180) {
            this.storyScroll = 0;
         }
         break;
      default:
         break;
      }

      // As in drawIntroScroll, this direct fill lies under everything queued above it.
      this.fillBackground(g, 0);
   }

   private void drawHelpMenu(Graphics g) {
      this.fillBackground(g, 0);
      g.setFont(smallFont);
      SpriteRenderer.addImageBytesItem(55, 94, 80, this.buttonLayout[8], 36, (byte)0, 50);
      SpriteRenderer.addTextItem((byte)4, "返回", MapScene.cameraX + 240 - 1, MapScene.cameraY + 320 - 1, 0x20 | 8, 16777215, 1);
      switch(menuIndex) {
      case 0:
         SpriteRenderer.addImageRegionItem(91, 95, 117, 0, 0, 50, 14, 36, (byte)0, 50);
         SpriteRenderer.addImageRegionItem(91, 88, 115, 50, 14, 50, 14, 36, (byte)0, 49);
         SpriteRenderer.addImageItem(92, 81, 113, 36, (byte)0, 48);

         for(int i = 0; i < 6; ++i) {
            SpriteRenderer.addTextItem((byte)4, HELP_TEXT[i], 8, 80 + i * 17 + 56, 20, 16777215, 50);
         }
         break;
      case 1:
         for(int i = 0; i < 4; ++i) {
            SpriteRenderer.addImageRegionItem(91, 103 + i * 7, 117, 45, 42, 13, 12, 36, (byte)0, 50);
         }

         for(int i = 6; i < 14; ++i) {
            SpriteRenderer.addTextItem((byte)4, HELP_TEXT[i], 8, 136 + (i - 6) * 17, 20, 16777215, 50);
         }
         break;
      case 2:
         SpriteRenderer.addImageRegionItem(91, 98, 117, 0, 42, 45, 7, 36, (byte)0, 45);
         SpriteRenderer.addImageRegionItem(91, 101, 116, 0, 49, 35, 5, 36, (byte)0, 46);
         SpriteRenderer.addImageRegionItem(91, 101, 116, 0, 54, 15, 5, 36, (byte)0, 47);

         for(int i = 14; i < 20; ++i) {
            SpriteRenderer.addTextItem((byte)4, HELP_TEXT[i], 8, 136 + (i - 14) * 17, 20, 16777215, 50);
         }
         break;
      case 3:
         SpriteRenderer.addImageRegionItem(82, 108, 117, 0, 35, 17, 17, 36, (byte)0, 50);
         SpriteRenderer.addImageRegionItem(82, 95, 115, 54, 5, 12, 12, 36, (byte)0, 50);
         SpriteRenderer.addImageRegionItem(82, 126, 115, 36, 18, 12, 12, 36, (byte)0, 50);

         for(int i = 20; i < 23; ++i) {
            SpriteRenderer.addTextItem((byte)4, HELP_TEXT[i], 8, 136 + (i - 20) * 17, 20, 16777215, 50);
         }
         break;
      case 4:
         SpriteRenderer.addImageItem(19, 88, 117, 36, (byte)0, 50);
         SpriteRenderer.addImageItem(71, 110, 117, 36, (byte)0, 50);
         SpriteRenderer.addImageItem(18, 135, 117, 36, (byte)0, 50);

         for(int i = 23; i < 26; ++i) {
            SpriteRenderer.addTextItem((byte)4, HELP_TEXT[i], 8, 136 + (i - 23) * 17, 20, 16777215, 50);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Static list of CONTROLS_LIST lines with a back label; keyPressed leaves on the right soft
    * key.
    */
   private void drawControlsHelp(Graphics g) {
      this.fillBackground(g, 0);
      g.setFont(smallFont);
      SpriteRenderer.addImageBytesItem(55, 94, 80, this.buttonLayout[9], 36, (byte)0, 50);

      for(int i = 0; i < CONTROLS_LIST.length; ++i) {
         SpriteRenderer.addTextItem((byte)4, CONTROLS_LIST[i], 120, 84 + i * 17, 17, 16777215, 50);
      }

      SpriteRenderer.addTextItem((byte)4, "返回", MapScene.cameraX + 240 - 1, MapScene.cameraY + 320 - 1, 0x20 | 8, 16777215, 1);
   }

   /**
    * Static about screen with its title label and contactLines; the right soft key or clear
    * returns to the previous state.
    */
   private void drawAboutScreen(Graphics g) {
      this.fillBackground(g, 0);
      g.setFont(smallFont);
      SpriteRenderer.addImageBytesItem(55, 94, 80, this.buttonLayout[4], 36, (byte)0, 50);

      for(int i = 0; i < contactLines.length; ++i) {
         SpriteRenderer.addTextItem((byte)4, contactLines[i], 120, 136 + i * 17, 17, 16777215, 50);
      }

      SpriteRenderer.addTextItem((byte)4, "返回", MapScene.cameraX + 240 - 1, MapScene.cameraY + 320 - 1, 0x20 | 8, 16777215, 1);
   }

   /**
    * Builds a menu frame from image 56 in stages: stages 0 to 2 are single pieces, stage 3 is two
    * ends around one tile and stage 4 is two ends around five tiles. A byte argument of 1 marks
    * the mirrored left end, as in drawWalkFrame.
    */
   private void drawButtonFrame(int x, int y, int stage, int depth) {
      switch(stage) {
      case 0:
      case 1:
      case 2:
         SpriteRenderer.addImageShortItem(56, x, y, this.buttonRects[stage], 36, (byte)0, depth);
         break;
      case 3:
         SpriteRenderer.addImageShortItem(56, x, y, this.buttonRects[3], 36, (byte)1, depth);
         SpriteRenderer.addImageShortItem(56, x + 19, y - 1, this.buttonRects[4], 36, (byte)0, depth);
         SpriteRenderer.addImageShortItem(56, x + 32, y, this.buttonRects[3], 36, (byte)0, depth);
         break;
      case 4:
         SpriteRenderer.addImageShortItem(56, x, y, this.buttonRects[3], 36, (byte)1, depth);

         for(int i = 0; i < 5; ++i) {
            // Tiles are 13 pixels apart from x + 19, so the five tiles end at x + 84, where the
            // right end piece starts.
            SpriteRenderer.addImageShortItem(56, x + 19 + 13 * i, y - 1, this.buttonRects[4], 36, (byte)0, depth);
         }

         SpriteRenderer.addImageShortItem(56, x + 84, y, this.buttonRects[3], 36, (byte)0, depth);
         break;
      default:
         break;
      }

   }

   /**
    * Options list using the same open, idle and close animation as drawGameMenu, driven by
    * scrollCount and aboutPressed, with entries for the intro, help and controls screens.
    */
   private void drawOptionsScreen(Graphics g) {
      this.addBackdrop();
      byte[][] frameOffsets = new byte[][]{{-2, -5, -11, -25, -51}, {15, 23, 33, 56, 56}};
      SpriteRenderer.addTextItem((byte)4, "返回", MapScene.cameraX + 240 - 1, MapScene.cameraY + 320 - 1, 0x20 | 8, 16777215, 1);
      if (!this.aboutPressed) {
         if (this.scrollCount < 5) {
            this.drawButtonFrame(120 + frameOffsets[0][this.scrollCount], 160 + frameOffsets[1][this.scrollCount], this.scrollCount, 60);
         } else {
            this.drawButtonFrame(120 + frameOffsets[0][4], 160 + frameOffsets[1][4], 4, 60);
            SpriteRenderer.addImageBytesItem(55, 100, 145, this.buttonLayout[6], 36, (byte)0, 70);
            SpriteRenderer.addImageBytesItem(55, 100, 165, this.buttonLayout[8], 36, (byte)0, 70);
            SpriteRenderer.addImageBytesItem(55, 100, 185, this.buttonLayout[9], 36, (byte)0, 70);
            this.drawWalkFrame(86, 80 + menuIndex * 20 + 65, 0, 70);
         }
      } else if (this.scrollCount < 5) {
         this.drawButtonFrame(120 + frameOffsets[0][4 - this.scrollCount], 160 + frameOffsets[1][4 - this.scrollCount], 4 - this.scrollCount, 60);
      } else {
         this.scrollCount = 0;
         this.aboutPressed = false;
         // When the right soft key started the close, the screen exits to the game menu if
         // pendingDialog is set, or to the main menu otherwise, instead of opening an entry.
         if (this.confirmPressed) {
            if (this.pendingDialog) {
               setState((byte)3);
               this.pendingDialog = false;
            } else {
               setState((byte)2);
            }

            this.confirmPressed = false;
         } else {
            switch(menuIndex) {
            case 0:
               this.scrollPos = 0;
               setState((byte)23);
               break;
            case 1:
               this.scrollPos = 0;
               setState((byte)25);
               break;
            case 2:
               this.scrollPos = 0;
               setState((byte)26);
               break;
            default:
               break;
            }
         }
      }

      // Same cycle as pressFrame: up to 10, then back to 6, so the idle branch repeats until a key
      // restarts the count.
      this.scrollCount = (byte)(this.scrollCount >= 10 ? 6 : this.scrollCount + 1);
   }

   /**
    * Main-menu sound screen: same labels and player control as drawGameSoundMenu, drawn on a black
    * fill instead of over the map.
    */
   private void drawSoundSettings(Graphics g) {
      this.fillBackground(g, 0);
      g.setFont(smallFont);
      SpriteRenderer.addImageBytesItem(55, 94, 80, this.buttonLayout[3], 36, (byte)0, 50);
      String[] labels = new String[]{"声音"};
      String[] values = new String[]{"开", "关"};

      for(int i = 0; i < labels.length; ++i) {
         SpriteRenderer.addTextItem((byte)4, labels[i], 102 + MapScene.cameraX, 146 + 30 * i + MapScene.cameraY, 17, 16777215, 50);
         SpriteRenderer.addTextItem((byte)4, values[soundOption], 142 + MapScene.cameraX, 146 + 30 * i + MapScene.cameraY, 17, 16777215, 50);
      }

      if (soundEnabled) {
         sound.play(0);
      } else {
         sound.stop();
      }

   }

   /**
    * Dispatches the key by currentState; each case reacts to raw key codes, for example -6 and -7
    * for the soft keys, -5 fire, -1 to -4 arrows and 50, 52, 54, 56 and 53 for keypad 2, 4, 6, 8
    * and 5.
    */
   public void keyPressed(int keyCode) {
      keyHeld = true;
      switch(currentState) {
      case -3:
         ChargeManager.keyPressed(keyCode);
         break;
      case -2:
         setState((byte)-1);
         break;
      case -1:
         SpriteRenderer.resetImageSlot(22);
         setState((byte)20);
         break;
      case 0:
         setState((byte)2);
         break;
      case 2:
         // Main menu: left and right wrap the selection 0 to 6; soft left, fire or 5 acts on it.
         switch(keyCode) {
         case -6:
         case -5:
         case 53:
            switch(menuIndex) {
            case 0:
               // Continue loads the saved record and then enters level loading; loadGame's result
               // is not checked, so state 1 is entered either way.
               this.loadGame();
               SpriteRenderer.resetImageSlot(69);
               setState((byte)1);
               break;
            case 1:
               SpriteRenderer.resetImageSlot(69);
               setState((byte)28);
               break;
            case 2:
               setState((byte)5);
               break;
            case 3:
               GameMIDlet.instance.showMoreGames();
               break;
            case 4:
               setState((byte)4);
               break;
            case 5:
               setState((byte)6);
               break;
            case 6:
               setState((byte)70);
               break;
            default:
               break;
            }
            break;
         case -4:
         case 54:
            menuIndex = menuIndex == 6 ? 0 : menuIndex + 1;
            this.animFrame = 0;
            break;
         case -3:
         case 52:
            menuIndex = menuIndex == 0 ? 6 : menuIndex - 1;
            this.animFrame = 0;
            break;
         default:
            break;
         }
         break;
      case 3:
         // Down and up wrap the game-menu cursor 0 to 3; a selection key only starts the closing
         // animation, and drawGameMenu acts on menuIndex once it ends.
         switch(keyCode) {
         case -6:
         case -5:
         case 53:
            this.buttonPressed = true;
            this.pressFrame = 0;
            break;
         case -2:
         case 56:
            menuIndex = menuIndex == 3 ? 0 : menuIndex + 1;
            break;
         case -1:
         case 50:
            menuIndex = menuIndex == 0 ? 3 : menuIndex - 1;
            break;
         default:
            break;
         }
         break;
      case 4:
      case 29:
         switch(keyCode) {
         // Right soft key or clear commits the sound setting and returns to the screen that opened
         // it (main menu or game menu).
         case -11:
         case -7:
            if (soundOption == 1) {
               soundEnabled = false;
            } else {
               soundEnabled = true;
            }

            setState(previousState);
            break;
         case -6:
         case -4:
         case -3:
         case -2:
         case -1:
         case 50:
         case 52:
         case 54:
         case 56:
            // Any arrow, keypad 2, 4, 6, 8 or the left soft key flips between the two options and
            // updates soundEnabled at once.
            soundOption = soundOption == 0 ? 1 : 0;
            if (soundOption == 1) {
               soundEnabled = false;
            } else {
               soundEnabled = true;
            }
            break;
         default:
            break;
         }
         break;
      case 5:
         switch(keyCode) {
         // Right soft key zeroes the cursor and starts the closing animation marked as a back
         // action; selection keys start it as an entry choice.
         case -7:
            menuIndex = 0;
            this.scrollCount = 0;
            this.confirmPressed = true;
            this.aboutPressed = true;
            break;
         case -6:
         case -5:
         case 53:
            this.scrollCount = 0;
            this.aboutPressed = true;
            break;
         case -2:
         case 56:
            menuIndex = menuIndex == 2 ? 0 : menuIndex + 1;
            break;
         case -1:
         case 50:
            menuIndex = menuIndex == 0 ? 2 : menuIndex - 1;
            break;
         default:
            break;
         }
         break;
      case 6:
      case 23:
         switch(keyCode) {
         case -11:
         case -7:
            setState(previousState);
            break;
         default:
            break;
         }
         break;
      case 7:
         // GameCore receives every key in play before the soft keys are checked.
         this.game.keyPressed(keyCode);
         switch(keyCode) {
         case -7:
            // Pausing stops music only when sound is turned on; resuming below restarts it under
            // the same condition.
            setState((byte)9);
            if (soundOption == 0) {
               sound.stop();
            }
            break;
         case -6:
            this.pressFrame = 0;
            setState((byte)3);
            break;
         default:
            break;
         }
         break;
      case 9:
         switch(keyCode) {
         case -7:
            setState((byte)7);
            if (soundOption == 0) {
               sound.play(0);
            }
            break;
         default:
            break;
         }
         break;
      case 10:
         switch(keyCode) {
         case -5:
         case 53:
            // Ignored while the box is still opening (menuIndex 4 or less). The first press
            // completes the two visible lines; the next moves to the following page, or on the
            // last page sets textDone to start closing.
            if (!textDone && menuIndex > 4) {
               // Example with 3 lines: the test is firstLine < 3 - 2 = 1, so from page 0 a press
               // moves to firstLine 2, and the press after that page is complete ends the
               // dialogue.
               if (firstLine < (textLines[textId].toCharArray().length + charsPerLine - 1) / charsPerLine - 2) {
                  if (charsShown < charsPerLine * 2) {
                     charsShown = (byte)(charsPerLine * 2);
                  } else {
                     firstLine += 2;
                     charsShown = 0;
                  }
               } else if (charsShown < charsPerLine * 2) {
                  charsShown = (byte)(charsPerLine * 2);
               } else {
                  textDone = true;
                  menuIndex = 0;
               }
            }
            break;
         default:
            break;
         }
         break;
      case 20:
         // Waits until menuIndex is above 1, which means drawTransition's load step on paint 1 has
         // already run.
         if (menuIndex > 1) {
            setState((byte)0);
         }

         sound.play(0);
         break;
      case 24:
         switch(keyCode) {
         case -7:
            setState((byte)5);
            break;
         case -4:
         case 54:
            // Left and right wrap the character 0 to 2 and restart its story with skills hidden;
            // up and down toggle skills.
            menuIndex = menuIndex == 2 ? 0 : menuIndex + 1;
            this.storyScroll = 0;
            this.showSkills = false;
            break;
         case -3:
         case 52:
            menuIndex = menuIndex == 0 ? 2 : menuIndex - 1;
            this.storyScroll = 0;
            this.showSkills = false;
            break;
         case -2:
         case 56:
            this.showSkills = !this.showSkills;
            break;
         case -1:
         case 50:
            this.showSkills = !this.showSkills;
            break;
         default:
            break;
         }
         break;
      case 25:
         switch(keyCode) {
         case -7:
            setState((byte)5);
            break;
         case -4:
         case 54:
            menuIndex = menuIndex == 4 ? 0 : menuIndex + 1;
            break;
         case -3:
         case 52:
            menuIndex = menuIndex == 0 ? 4 : menuIndex - 1;
            break;
         default:
            break;
         }
         break;
      case 26:
         switch(keyCode) {
         case -7:
            setState((byte)5);
            break;
         default:
            break;
         }
         break;
      case 27:
         switch(keyCode) {
         case -7:
            setState(previousState);
            break;
         case -4:
         case 54:
            // Unlike the drawKeyHelp wrap, key paging stops at the first and last page.
            if (menuIndex < this.menuPage - 1) {
               ++menuIndex;
            }
            break;
         case -3:
         case 52:
            if (menuIndex > 0) {
               --menuIndex;
            }
            break;
         default:
            break;
         }
         break;
      // Charge prompt and info: right soft key quits, selection keys start activation in state 53.
      case 52:
      case 54:
         switch(keyCode) {
         case -7:
            GameMIDlet.quit();
            break;
         case -6:
         case -5:
         case 53:
            setState((byte)53);
            break;
         default:
            break;
         }
         break;
      case 53:
         switch(keyCode) {
         case -7:
            // Unpaid, back returns to the charge prompt; paid, to play, where the heroes go on.
            if (activationResult == 0) {
               setState((byte)52);
            } else {
               setState((byte)7);
            }
            break;
         default:
            break;
         }
         break;
      // Exit prompt: right soft key asks for confirmation, selection keys go back to the previous
      // state.
      case 70:
         switch(keyCode) {
         case -7:
            setState((byte)71);
            break;
         case -6:
         case -5:
         case 53:
            setState(previousState);
            break;
         default:
            break;
         }
         break;
      // Both keys quit; the selection keys call showMoreGames first.
      case 71:
         switch(keyCode) {
         case -7:
            GameMIDlet.quit();
            break;
         case -6:
         case -5:
         case 53:
            GameMIDlet.instance.showMoreGames();
            GameMIDlet.quit();
            break;
         default:
            break;
         }
         break;
      case 73:
         switch(keyCode) {
         case -7:
            setState((byte)7);
            break;
         case -6:
         case -5:
         case 53:
            setState((byte)21);
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

   }

   /**
    * keyHeld tracks any key; GameCore only hears releases during play.
    */
   public void keyReleased(int keyCode) {
      keyHeld = false;
      if (currentState == 7) {
         this.game.keyReleased();
      }

   }

   /**
    * Return-to-main screen: frees cached images on paint 1 and enters the main menu after ten
    * paints, clearing pendingDialog.
    */
   private void drawReturnMain(Graphics g) {
      MapScene.setCameraOrigin(0, 0);
      g.setFont(smallFont);
      SpriteRenderer.addTextItem((byte)4, "正在返回主界面", 120, 160, 17, 16777215, 1);
      if (menuIndex == 1) {
         // An empty keep list passes no image ids to keep.
         SpriteRenderer.clearImagesExcept(new int[0]);
      }

      if (++menuIndex > 10) {
         this.pendingDialog = false;
         setState((byte)2);
      }

   }

   /**
    * Sorts the queue, then draws items from lowest to highest depth, so higher depth values end up
    * in front. Resetting queueLength to 0 empties the queue, so every frame must re-queue everything
    * it wants shown.
    */
   private void flushDrawQueue(Graphics g) {
      this.sortDrawQueue();

      for(int i = 0; i < SpriteRenderer.queueLength; ++i) {
         SpriteRenderer.drawItem(g, SpriteRenderer.drawOrder[i]);
      }

      // Only the count is reset; drawOrder and itemDepth entries are overwritten by the next
      // paint's queueing.
      SpriteRenderer.queueLength = 0;
   }

   // Insertion sort of the queued items by their depth.
   private void sortDrawQueue() {
      // Strict less-than comparisons keep items of equal depth in the order they were queued, so
      // among same-depth items the later one draws on top.
      for(int i = 1; i < SpriteRenderer.queueLength; ++i) {
         if (SpriteRenderer.itemDepth[SpriteRenderer.drawOrder[i]] < SpriteRenderer.itemDepth[SpriteRenderer.drawOrder[i - 1]]) {
            int item = SpriteRenderer.drawOrder[i];
            int j = i - 1;

            do {
               SpriteRenderer.drawOrder[j + 1] = SpriteRenderer.drawOrder[j];
            } while (--j >= 0 && SpriteRenderer.itemDepth[item] < SpriteRenderer.itemDepth[SpriteRenderer.drawOrder[j]]);

            SpriteRenderer.drawOrder[j + 1] = item;
         }
      }

   }

   /**
    * When shown again from pause, returns to the state before the pause and repaints once; paint
    * in state 7 then jumps straight back to the pause screen so the game does not resume without a
    * key.
    */
   public void showNotify() {
      if (currentState == 9) {
         setState(previousState);
         this.repaintPending = true;
         this.repaint();
      }

      // Sound is restarted on any show when soundEnabled is set, including when the pause screen
      // stays up.
      if (soundEnabled) {
         sound.play(0);
      }

   }

   /**
    * Losing the display always stops sound and pauses play, so showNotify can find state 9.
    */
   public void hideNotify() {
      sound.stop();
      if (currentState == 7) {
         setState((byte)9);
      }

   }

   /**
    * Removes the whole store; if it does not exist the exception is only printed.
    */
   public void deleteSaveData() {
      try {
         RecordStore.deleteRecordStore("Atlantis");
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Opens the store, creating it if missing; on failure recordStore keeps its previous value.
    */
   private void openRecordStore() {
      try {
         this.recordStore = RecordStore.openRecordStore("Atlantis", true);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Writes the whole game as one record. Layout in order: map id, entry point, checkpoint, party
    * flags and current player as bytes, inventory bytes, event flags row by row as bytes, hero
    * stats as shorts and one int for activation. loadGame reads the same order, so a change to
    * either side must be made to both.
    */
   public void saveGame() throws Exception {
      this.game.storeHeroes();
      // Deleting before reopening leaves a new, empty store, so the single record added below gets
      // record id 1, which is the id loadGame reads.
      this.deleteSaveData();
      this.openRecordStore();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeByte(this.game.mapId);
      out.writeByte(this.game.entryPoint);
      out.writeByte(this.game.checkpoint);
      out.writeByte(GameCore.partyFlags);
      out.writeByte(GameCore.currentPlayer);

      for(int i = 0; i < GameCore.inventory.length; ++i) {
         out.writeByte(GameCore.inventory[i]);
      }

      for(int i = 0; i < GameCore.eventFlags.length; ++i) {
         // Every row is assumed to have the length of row 1; the same bound is used when loading.
         for(int j = 0; j < GameCore.eventFlags[1].length; ++j) {
            out.writeByte(GameCore.eventFlags[i][j]);
         }
      }

      for(int i = 0; i < GameCore.heroStats.length; ++i) {
         for(int j = 0; j < GameCore.heroStats[1].length; ++j) {
            out.writeShort(GameCore.heroStats[i][j]);
         }
      }

      // With chargeMode 0 the activation field is stored as 0.
      if (ChargeManager.chargeMode == 0) {
         out.writeInt(0);
      } else {
         out.writeInt(activationResult);
      }

      byte[] data = bytes.toByteArray();
      bytes.close();
      out.close();
      this.recordStore.addRecord(data, 0, data.length);
      this.recordStore.closeRecordStore();
   }

   /**
    * Reads record 1 back in the order saveGame wrote it and returns true, or false on any failure;
    * fields read before a failure keep their new values.
    */
   public boolean loadGame() {
      this.openRecordStore();

      try {
         ByteArrayInputStream bytes = new ByteArrayInputStream(this.recordStore.getRecord(1));
         DataInputStream in = new DataInputStream(bytes);
         // Reads after these close calls still succeed because closing a ByteArrayInputStream has
         // no effect.
         bytes.close();
         in.close();
         this.game.mapId = in.readByte();
         this.game.entryPoint = in.readByte();
         this.game.checkpoint = in.readByte();
         GameCore.partyFlags = in.readByte();
         GameCore.currentPlayer = in.readByte();

         for(int i = 0; i < GameCore.inventory.length; ++i) {
            GameCore.inventory[i] = in.readByte();
         }

         for(int i = 0; i < GameCore.eventFlags.length; ++i) {
            for(int j = 0; j < GameCore.eventFlags[1].length; ++j) {
               GameCore.eventFlags[i][j] = in.readByte();
            }
         }

         for(int i = 0; i < GameCore.heroStats.length; ++i) {
            for(int j = 0; j < GameCore.heroStats[1].length; ++j) {
               GameCore.heroStats[i][j] = in.readShort();
            }
         }

         // Restores the activation result, so a saved activation survives a restart.
         activationResult = in.readInt();
         this.recordStore.closeRecordStore();
         return true;
      } catch (Exception ex) {
         // A missing store is created empty by openRecordStore, so getRecord(1) throws and the
         // method ends here returning false after closing the store.
         try {
            this.recordStore.closeRecordStore();
         } catch (RecordStoreException closeError) {
         }

         ex.printStackTrace();
         System.out.println("READ ERROR!");
         return false;
      }
   }

   /**
    * Activation progress screen with menuIndex as its counter: on count 3 a ChargeManager is
    * started, and at 5 the count waits until ChargeManager.requestDone is set; every other count
    * advances by one per paint.
    */
   public void drawActivationDialog(int x, int y) {
      if (menuIndex == 3) {
         new ChargeManager(this.game).start();
         ++menuIndex;
      } else if (menuIndex == 5) {
         if (ChargeManager.requestDone) {
            ++menuIndex;
         }
      } else if (menuIndex == 6) {
         ++menuIndex;
      } else if (menuIndex == 7) {
         ++menuIndex;
      } else {
         ++menuIndex;
      }

      SpriteRenderer.addFilledShapeItem((byte)1, x, y, 240, 320, true, 20, 0, 1);
      // For counts below 10 only the waiting text shows; from then on the outcome is shown, and
      // after count 20 the soft-key labels change to a single back label.
      if (menuIndex < 10) {
         SpriteRenderer.addTextItem((byte)4, "请稍后", x + 120, y + 160 - 10 + 2, 17, 16777215, 1200);
      } else {
         if (menuIndex > 20) {
            ChargeManager.setSoftKeys("", "返回");
         }

         if (activationResult == 1) {
            // On success the message depends on chargeMode: mode 0 shows activation text, other
            // modes show the price from ChargeManager.prices at priceIndex.
            if (ChargeManager.chargeMode == 0) {
               SpriteRenderer.addTextItem((byte)4, "激活成功,", x + 120, y + 35, 17, 16777215, 1200);
               SpriteRenderer.addTextItem((byte)4, "本次激活不收费", x + 120, y + 60, 17, 16777215, 1200);
            } else {
               SpriteRenderer.addTextItem((byte)4, "游戏开通成功,", x + 120, y + 40, 17, 16777215, 1200);
               SpriteRenderer.addTextItem((byte)4, "本次消费" + ChargeManager.prices[ChargeManager.priceIndex] + "元", x + 120, y + 60, 17, 16777215, 1200);
            }
         } else {
            // errorCode -1 shows a fixed network message plus ChargeManager.errorDetail; any other
            // code selects column 1 of its row in ChargeManager.errorMessages.
            SpriteRenderer.addTextItem((byte)4, ChargeManager.errorCode == -1 ? "联网错误" : ChargeManager.errorMessages[ChargeManager.errorCode][1], x + 120, y + 160 - 10 + 2, 17, 16777215, 1200);
            if (ChargeManager.errorCode == -1) {
               SpriteRenderer.addTextItem((byte)4, ChargeManager.errorDetail, x + 5, y + 160 - 10 + 2 + 30, 20, 16777215, 1200);
            }
         }
      }

   }
}
