/*
 * Wraps a MIDP Image with packed size, flag and source-region bits, so one image can be drawn
 * whole, transformed or as a sub-region. The class also holds static state and logic for a board
 * of eight answer buttons. initButtons allocates the buttons and shared panels, and layoutButtons
 * places them in one or two columns under a centred background panel that carries a score readout.
 * updateButtons advances each button's animation; when a button in state 2 finishes, it is
 * revealed and updateScore resums and re-centres the score through centerScore. paintButtons draws
 * the board and a row of strike marks each frame, and setLayoutActive turns the whole board on or
 * off.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Instances are image wrappers, but most members are static, so every static method below reads
 * and writes the same shared fields.
 */
public final class GameScreen {

	/**
	 * Image drawn by draw and drawRows; the region constructor reuses another instance's image, so
	 * several instances can paint from one Image.
	 */
	private Image cachedImage;
	// width in bits 0-11, height in bits 12-23, flags above
	private int cursorX;
	// source region: x in the low 15 bits, y above it, bit 30 marks a region
	private int cursorY;
    /**
     * Eight board buttons created by initButtons; every layout, paint and update loop walks all
     * eight, so initButtons must run before any of them.
     */
    private static ScreenState buttons[];
    /**
     * Origin of the board: the background panel and both button columns are placed relative to its
     * x and y.
     */
    private static Rect bufferA;
    private static GameScreen menuBackground;
    private static GameScreen menuLogo;
    /**
     * Answer data matched to buttons by index; a slot with zero points never shows its lower strip
     * and is ignored by allButtonsActive.
     */
    private static Glyph answerSlots[];
    private static Panel backgroundPanel;
    private static Effect config;
    /**
     * Selects layout and multiplier: 1 gives four rows per column, other values give three rows
     * plus a footer button; updateScore also multiplies the summed points by it.
     */
    private static int currentMode;
    /**
     * Last value stored by setLayoutActive; only a change of this value triggers layout or hiding.
     */
    private static boolean layoutActive;
    /**
     * Inset area of a button, as an offset from its position, inside which the upper strip is
     * centred.
     */
    private static Rect bounds;
    /**
     * Number of leading answer slots in play; buttons at or past it never show their lower strip
     * and are skipped by allButtonsActive.
     */
    private static int scrollX;
    /**
     * Number of buttons that layoutButtons places; buttons from this index on stay hidden.
     */
    private static int scrollOffset;
    private static Panel scorePanel = new Panel();
    private static int strikeCount;
    private static ProgressBar progressBar;
    private static Glyph roundAnswers[];
    private static TextLine textLines[];
    private static TextBlock textBlocks[];
    private static int answerOrder[];
    private static Sprite cursorSprite;
    private static Sprite highlightSprite;
    private static TextLine questionLine;
    private static int roundNumber;
    private static int roundCount;
    private static int playerScore;
    private static int opponentScore;
    private static boolean roundOver;
    public static boolean gameActive;
    private static Rect screenRect = new Rect();
    private static Rect headerBounds = new Rect();
    private static Rect footerBounds = new Rect();
    private static Rect bodyBounds = new Rect();
    public static GameScreen instance;
    public static GameScreen arrowDown;
    private static GameScreen fontSmall;
    private static GameScreen fontMedium;
    private static GameScreen fontLarge;
    private static GameScreen dialogScene;
    private static GameScreen previousScene;
    private static GameScreen backScreen;
    private static GameScreen sceneInstance;
	/**
	 * Measures and draws the footer button's title in layoutButtons and paintButtons.
	 */
	private static TextFont font;
    public static TextFont smallFont;
	private static GameCanvas gameCanvas;
    public static GameMIDletFAMFEUD midlet;
    public static Thread[] workerThreads = new Thread[10];
    public static int activeWorkers;
    private static boolean busy3 = false;
    private static boolean needsRepaint = true;
    private static boolean initialized = true;
    private static boolean showOverlay = false;
	public static Display display;
    private static int screenHeight;
    private static int screenWidth;
    private static long startTime;
    private static long endTime;
    private static long lastTime;
    public static int busyFlag = 0;
    private static Thread gameThread;
    private static Thread soundThread;
    private static String pendingText;
    private static boolean paused;
    private static boolean paused2;
    private static boolean showLabels;
    private static boolean hideMusicOption = false;
    public static boolean musicEnabled = true;
    private static int soundId;
    private static String statusText;
    private static boolean needsRedraw2 = true;
    private static int backgroundColor = 0;
    private static int seed = rgb(15, 46, 114);
    private static int MENU_SELECTED_COLOR = rgb(252, 172, 4);
	private static String[] logLines = null;
    private static int logLineCount;
    private static boolean musicEnabled2 = false;
    private static boolean sfxOn  = true;
    private static Player currentPlayer  = null;
    private static int currentSoundId = -1;
    private static Actor actors[];
    private static boolean actorsReady;
    private static Panel panelC;
    private static Panel bottomBar;
    private static Panel layout;
    private static int alphaValue;
    private static int rightPos;
    private static boolean redrawNeeded;
    private static int offsetX2;
    private static int colCount;
    private static int speed;
    private static boolean soundOn;
    /**
     * Image drawn once per strike mark; its width sets both the spacing and the centring of the
     * row.
     */
    private static GameScreen overlayScene;
    private static boolean archiveLoaded;
    private static boolean dirtyFlagA = false;
    private static boolean showHint = false;
    private static Rect viewRect = new Rect();
    private static int pauseTicks = 0;
    private static int retryCount = 0;
    private static boolean[] pairFlags = new boolean[] {false, false};
    private static boolean confirmPressed;
    private static int endDelay;
    private static int delayTicks;
    private static StringTable stringTable;
    private static boolean stringsLoaded;
    private static int pendingAction = -1;
    private static Panel statusPanel;
    private static Panel titlePanel;
    private static Sprite checkBox;
    private static GameScreen nextScreen;
    private static boolean introRunning;
    private static Tween[][] tweenGrid;
    private static Point cameraPos;
    private static int lastScore;
    private static int alphaLevel;
    private static int focusIndex;
    private static int hitCount;
    private static int maxWidth;
    private static int scrollDelta;
    private static int currentValue;
    private static Effect effectLayer;
    private static Point boardOffset;
    private static TextLine hintBox;
    private static Tween[] cursorSlots;
    private static int lastLevel;
    /**
     * While true, paintButtons draws no in-game strike marks.
     */
    private static boolean dirty;
    private static boolean isVersus;
    private static int pendingPoints;
    private static boolean flashing;
    private static MenuState menuState;
    private static int pendingIndex;
    private static boolean inGame;
    private static boolean gameOver;
    private static boolean backPending = false;
    private static int initLives;
    private static int initScore;
    private static int initLevel;
    private static Rect titleRect = new Rect();
    private static Rect infoRect = new Rect();
    private static Rect tempRect = new Rect();
    private static Rect titleRect2 = new Rect();
    private static Rect measureRect = new Rect();
    private static Rect fromRect = new Rect();
    private static Rect toRect = new Rect();
    private static Rect contentRect = new Rect();
    private static Rect footerRect = new Rect();
    private static Panel bannerPanel;
    private static Actor focusActor;
    private static int currentRow;
    private static int targetRow;
    private static int roundStrikeCount;
    private static Tween resultItems[];
    private static int lastSelection;
    private static boolean headerVisible;
    private static boolean hasSelection;
    private static int sectionsLoaded;
    private static MenuState resultState;
    private static boolean waiting;
    private static int pendingOp;
    /**
     * Lets paintButtons show roundStrikeCount marks when no game is running.
     */
    private static boolean showRoundStrikes;
    private static boolean listReady;
    private static boolean resultBackPending = false;
    private static int defaultAlpha = 3;
    private static Rect listBounds = new Rect();
    private static Actor leftButton;
    private static Actor bannerActor;
    private static Tween iconsA[];
    private static Tween iconsB[];
    private static Tween iconsC[];
    private static Tween iconsD[];
    private static Tween bottomSlots[];
    private static Panel backgroundPanel2;
    private static Panel footerPanel;
    private static Panel centerPanel;
    private static int lastState;
    private static boolean cardMode;
    private static boolean finished;
    private static int currentIndex;
    private static int choiceMatrix[][];
    private static StringTable stringTables[];
    private static GameScreen menuScreen;
    private static int alignX;
    private static int alignY;
    private static Effect effectMain;
    private static Panel bottomPanel;
    private static int gapX;
    private static int gapY;
    private static short encodedShort;
    private static int baseX;
    private static boolean menuVisible;
    private static boolean buttonsReady;
    private static boolean flagP = false;
    private static boolean flagQ = false;
    private static Rect leftRect = new Rect();
    private static Rect panelS = new Rect();
    private static Rect centerRect = new Rect();
    private static int animFrame = 0;
    private static int animTimer = 0;
    private static ViewState entries[];
    private static Rect mainRect;
    private static GameScreen menuScreenAlt;
    private static GameScreen backScreen2;
    private static TextLine menuButtons;
    private static Effect menuCursor;
    private static int currentScore;
    private static boolean menuDirty;
    private static Panel detailBox;
    private static Rect headerRect;
    private static int menuSelected;
    private static int selectedStep;
    private static Panel cursorBox;
    private static byte[] rawData;
    /**
     * Seeded from the clock when the class loads, so each run gives a different sequence.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * keyDown, keyTimes and keyRepeat run in parallel with five entries each, so any key index
     * must stay below 5 in all three.
     */
    private static boolean[] keyDown = new boolean[5];
    private static int[] keyTimes = new int[5];
    private static int[] keyRepeat = new int[5];
    private static int promptX;
    private static int promptY;
    private static int promptWidth;
    private static int promptHeight;
    private static int promptLines;
    private static int promptScroll;
    private static boolean promptVisible;
    private static Command leftCommand;
    private static Command rightCommand;
    private static char[] leftLabel;
    private static char[] rightLabel;
    private static char[] oneChars = "1".toCharArray();
    private static char[] twoChars = "2".toCharArray();
    private static char[] threeChars = "3".toCharArray();
    private static char[] fourChars = "4".toCharArray();
    private static char[] fiveChars = "5".toCharArray();
    private static int leftIndex;
    private static int rightIndex;
    /**
     * Entries run in the order 4, 1, 2, 3, 5, so index k does not give digit k + 1.
     */
    private static char[][] digitLabels = {fourChars, oneChars, twoChars, threeChars, fiveChars};
    private static char[][] specialChars = {"\u00de".toCharArray(), "\u00c6".toCharArray(), "\u00c5".toCharArray(),
            "\u00d8".toCharArray()};
    private static int inputLength;
    private static int inputCursor;
    private static char emptyLabel[] = "".toCharArray();
    private static int keyBuffer;
    private static int statusCode;
    private static boolean inputActive;
    private static int inputX;
    private static int inputY;
    private static Sprite markerSprite = new Sprite();
    private static Tween iconsTop[];
    private static Tween iconsBottom[];
    private static Tween iconsLeft[];
    private static Tween iconsRight[];
    private static boolean iconsVisible;
    private static int iconIndex;
    private static int listSize = 0;
    private static final byte[] toneCorrect = {6};
    private static final byte[] toneWrong = {5};
    private static final byte[] toneStrike = {10};
    private static final byte[] toneWin = {11};
    private static final byte[] toneReveal;
    private static final byte[] toneBuzz;
    private static final byte[] toneSelect;
    private static final byte[] toneBack;
    private static boolean soundLoaded;
    private static boolean soundPlaying;
    private static boolean soundPending;
    private static boolean soundStopped;
    private static boolean soundFailed;
    private static int textX;
    private static int textY;
    private static String inputText;
    private static int inputMax;
    private static char[] dotChars;
    private static int dotCount;
    private static int dotTimer;
    private static Rect sizeCursor;
    private static boolean sizeChanged;
    private static int sizeIndex;
    private static boolean loadStarted;
    private static boolean loadDone;
    private static int loadProgress;
    private static boolean loadFailed;
    private static int loadStep;
    private static int loadTotal;
    private static int[] resourceOffsets;
    private static int[] resourceSizes;
    private static DataInputStream dataStream;
    private static byte[] resourceData;
    private static byte[] readBuffer;
    private static Hashtable cache;
    private static String[] textKeys;
    private static String[] textValues;
    private static int[] textOffsets;
    private static int[] textLengths;
    private static int textCount;
    private static byte[] frameData;
    private static short[] frameIndex;
    private static byte[][] frameSets;
    private static short[] frameWidths;
    private static GameScreen[] images;
    private static byte[] imageFlags;
    private static short[] imageIds;
    static byte[] animFrames;
    private static byte[] animFlags;
    static int[] animOffsets;
    private static short[] animStarts;
    private static short[] animLengths;
    private static byte[] spriteModes;
    private static short[] spriteIds;
    static short[][] frameRects;
    static short[][] frameOffsets;
    private static String[] fileNames;
    private static boolean[] fileLoaded;
    private static short[] moduleCounts;
    static byte[][] moduleFlags;
    static short[][][] moduleRects;
    static int[][][] moduleColors;
    private static short[] layerCounts;
    static byte[][] layerFlags;
    static short[][][] layerRects;
    static int[][][] layerColors;
    static short[] layerIds;
    private static String[][] layerNames;
    static byte[][] sequenceFlags;
    private static short[][] sequenceIds;
    static short[][][] sequenceRects;
    static int[][][] sequenceColors;
    private static byte[] paletteData;
    private static String[][] questionTexts;
    private static boolean[][] questionUsed;
    private static int[][][] questionPoints;
    static byte[][] questionFlags;
    private static boolean questionsLoaded;
    private static short stageCount;
    private static short stageIndex;
    private static String message;
    private static String helpText;
    private static int pendingOffset;
    private static boolean saveExists;
    private static boolean saveLoaded;
    private static int coins;
    private static int saveGold;
    private static int saveLives;
    private static boolean debugSound;
    private static int pendingError;
    private static byte[][][] bankTable;
    private static int screenId;
    private static boolean soundPreference;
    private static int pendingCount;
    private static String debugText;
    private static boolean returnPending;
    private static int nextState;
    private static Vector menuItems;
    private static int[] opStack;
    private static int opTop;
    private static String[] mainMenuItems;
    private static String[] scoreMenuItems;
    private static int anchorX;
    private static int anchorX2;
    private static int centerY;
    private static int centerX;
    private static int offsetY;
    private static int offsetX;
    private static int loadedCount;
    private static GameScreen titleScreen;
    private static GameScreen splashScreen;
    private static GameScreen[] menuIcons;
    private static GameScreen borderIcon;
    private static int borderIndex;
    private static GameScreen[] resultIcons;
    private static int resultIndex;
    private static int[] keyMasks;
    private static int keyState;
	private static String soundText;
	private static int menuMode;
	private static boolean hasSubMenu;
	private static int menuType;
    private static boolean menuOpen;
    private static boolean menuClosing;
    private static boolean menuMoving;
    private static Rect menuRect;
    private static Rect subMenuRect;
    private static int frame;
    private static String[] optionLabels;
    private static int selIndex;
    private static boolean menuActive;
    private static int lastMenuState;
    private static int scrollTarget;
    private static int scrollTotal;
    private static Rect scrollRect;
    private static boolean gameOver2;
    public static boolean isPlaying;
    private static int countdown;
    private static int countdown2;
    private static TextInput nameField;
    private static TextInput codeField;
    private static ScrollBar listScrollBar;
    private static ScrollBar textScrollBar;
    private static StringTable menuStrings;
    private static int menuStringIndex;
    private static GameScreen[] menuScreens;
    private static int menuCount;
    private static int menuTop;
    private static int menuVisibleCount;
    private static boolean dialogShown;
    private static boolean changed;
    private static boolean hasTimer;
    private static boolean hasKey;
    private static boolean hasWings;
	/**
	 * Blank final assigned in the static block, where it must be set before layoutTable copies it.
	 */
	private static final int blueColor;
	private static final int layoutTable[][];
    private static Glyph selectedSlot;
    private static boolean skipInputFlag;
    private static int statusTimer;
    private static boolean menuOpenFlag;
    private static boolean needsRedraw;
    private static Rect labelRect;
    private static Object lock;
    private static Panel mainBar;
    private static boolean hasLines;
    private static String labelText;
    private static boolean labelCentered;
    private static boolean finished2;
    private static int lineLimit;
    private static int firstRow;
    private static int lineStart;
    private static char rowData[][];
    private static Tween slots[];
    private static Rect recordBounds;
    private static Rect gridBounds;
    private static GameScreen activeScene;
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static int boxColor;
    private static int timeoutMs;
    private static boolean pendingDelay;
    private static int scratchInts[];
    private static int focusRow;
    private static char rowText[][];
    private static int visibleCount;
    private static int listCount;
    private static int listTopRow;
    private static boolean frameReady;

    static {
        (new byte[1])[0] = 10;
        (new byte[1])[0] = 10;
        // Each blank final tone array must be assigned exactly once, here; each holds a single
        // byte.
        toneReveal = new byte[]{7};
        toneBuzz = new byte[]{5};
        toneSelect = new byte[]{9};
        toneBack = new byte[]{9};
        (new byte[1])[0] = 9;
        (new byte[1])[0] = 9;
        int[] sequence = {0, 1, 2, 3, 4, 5, 6};
        new Rect();
        soundPlaying = false;
        soundPending = false;
        soundStopped = false;
        dotChars = new char[]{'.'};
        sizeCursor = new Rect();
        readBuffer = new byte[128];
        cache = new Hashtable();
        stageCount = 0;
        message = "";
        helpText = "";
        pendingOffset = -1;
        debugSound = false;
        pendingError = -1;
        // A 10 by 3 by 2 byte table, all zero until written.
        bankTable = new byte[10][3][2];
        screenId = 2;
        returnPending = false;
        nextState = 0;
        opStack = new int[10];
        opTop = 0;
        int[] durations = {1200000, 800000, 600000};
        keyMasks = new int[]{65536, 16384, 262144, 4096, 16384, 65536, 4096, 262144};
        keyState = 0;
        soundText = "";
        menuMode = 0;
        hasSubMenu = false;
        menuType = -1;
        menuOpen = false;
        menuClosing = false;
        menuMoving = false;
        frame = 0;
        scrollRect = new Rect();
        isPlaying = true;
        changed = false;
        hasTimer = false;
        hasKey = false;
        hasWings = false;
        // Must come before layoutTable, whose rows read this value.
        blueColor = rgb(5, 111, 169);
        // Four rows of three ints; only the middle value differs, 3 in the first three rows and 1
        // in the last.
        layoutTable = new int[][]{{0, 3, blueColor}, {0, 3, blueColor}, {0, 3, blueColor}, {0, 1, blueColor}};
        selectedSlot = null;
        skipInputFlag = false;
        statusTimer = 0;
        menuOpenFlag = false;
        needsRedraw = false;
        labelRect = new Rect();
        lock = new Object();
        mainBar = new Panel();
        slots = new Tween[3];
        recordBounds = new Rect();
        gridBounds = new Rect();
        new Rect();
        new Panel();
        new Rect();
        scratchInts = new int[2];
        frameReady = true;
    }

	/**
	 * Low 12 bits of cursorX, so widths run from 0 to 4095.
	 */
	public final int getWidth() { return cursorX & 0x00FFF; }
	/**
	 * The mask drops the flag bits above bit 23, so setFlag never changes the reported height.
	 */
	public final int getHeight() { return (cursorX & 0xFFF000) >>> 12; }
	/**
	 * Overwrites all of cursorX, clearing any flags, so setFlag must come after it. The inputs are
	 * not masked, so a width over 4095 spills into the height bits and a height over 4095 into the
	 * flag bits.
	 */
	private void setSize(int i, int j) { cursorX = i | (j << 12); }
	/**
	 * Flag i sets bit i + 24; for example, setFlag(0) sets bit 24. i must stay in 0..7 for the bit
	 * to land among the flag bits.
	 */
	private void setFlag(int i) { cursorX |= 1 << (i + 24); }
	/**
	 * True when any bit from 24 upward is set, that is, after any setFlag since the last setSize.
	 */
	private boolean hasFlags() { return (cursorX & ~0xFFFFFF) != 0x0; }

	/**
	 * Leaves the image and size unset, and draw needs cachedImage to be set before it is called.
	 */
	protected GameScreen() {
	}
	
	/**
	 * Decodes an encoded image from the whole array through load, with flag 0.
	 */
	protected GameScreen(byte[] data) {
		load(data, 0);
	}

	/**
	 * Makes a view of another instance's image, i by j in size. cursorY holds only bit 30, so draw
	 * uses drawRegion with its source at (0,0); for example, i = 16 and j = 8 draw the top-left 16
	 * by 8 pixels.
	 */
	private GameScreen(GameScreen imagedata, int i, int j) {
		setSize(i, j);
		setFlag(0);
		cachedImage = imagedata.cachedImage;
		cursorY = 0x40000000;
	}

	/**
	 * Creates the Image only when none exists, so a second call keeps the old image and size and
	 * only adds flag i. setSize runs before setFlag because it clears the flags.
	 */
	private void load(byte[] data, int i) {
		if(cachedImage == null) {
            cachedImage = Image.createImage(data, 0, data.length);
            setSize(cachedImage.getWidth(), cachedImage.getHeight());
		}
		setFlag(i);
	}
	
	/**
	 * Anchor 20 is Graphics.TOP | LEFT, so (i, j) is the top-left corner, and transform 0 is
	 * Sprite.TRANS_NONE.
	 */
	public final void draw(Graphics g, int i, int j) {
		draw(g, i, j, 20, 0);
	}
	
	/**
	 * Same top-left anchor, with transform k passed on to drawRegion.
	 */
	public final void draw(Graphics g, int i, int j, int k) {
		draw(g, i, j, 20, k);
	}
	
	/**
	 * drawImage is used only when no region bit is set and the transform is 0. Otherwise
	 * drawRegion takes x from the low 15 bits and y from bit 15 up with bit 30 cleared, plus the
	 * packed width and height, and anchors with k. With cursorY 0 and a nonzero transform, the
	 * source is (0,0) at full size, so the whole image is drawn transformed.
	 */
	private void draw(Graphics g, int i, int j, int k, int l) {
		if( ((cursorY & 0x40000000) != 0x0) || (l != 0) )
			{ g.drawRegion(cachedImage, cursorY & 0x7fff, (cursorY & 0xbfffffff) >>> 15, getWidth(), getHeight(), l, i, j, k); return; }
		g.drawImage(cachedImage, i, j, k);
    }
	
	/**
	 * Copies a band of the image from source row i and column 0, j wide and k tall, untransformed,
	 * with its top-left at (l, i1); it ignores the packed size and region bits.
	 */
	public final void drawRows(Graphics g, int i, int j, int k, int l, int i1) {
		g.drawRegion(cachedImage, 0, i, j, k, 0, l, i1, 20);
	}

    /**
     * Sets only the flag; the title and upper strip appear at the next layoutButtons, which shows
     * them for active buttons.
     */
    private static void activateButton(int operation) {
        buttons[operation].isActive = true;
    }

    /**
     * Replaces the button array and the shared board objects, so earlier button state, including
     * active flags, is lost. It must run before layout, paint or update, which all index the eight
     * buttons.
     */
    private static void initButtons() {
        buttons = new ScreenState[8];
        bufferA = new Rect();
        answerSlots = new Glyph[8];
        backgroundPanel = new Panel();
        config = new Effect();
        bounds = new Rect();

        // Each slot gets a fresh ScreenState, whose stats, strips and title the other methods use
        // directly.
        for (int k = 0; k < buttons.length; k++) {
            buttons[k] = new ScreenState();
        }
    }

    /**
     * Hides every button, then places the first scrollOffset buttons in two columns below the
     * centred background panel and picks strip visibility from the active flag and answer data.
     * Outside mode 1 it turns off the last slot and reuses the one before it as a footer button.
     */
    private static void layoutButtons() {
        // Spacing for every button comes from button 0's size.
        int buttonWidth = buttons[0].stats.getWidth();
        int buttonHeight = buttons[0].stats.getHeight();
        int maxLength = getBoardWidth();

        // Centres the panel over the board width. With buttons 60 wide the board is 121, so a
        // 101-wide panel starts 10 pixels right of bufferA.x and 8 below its y.
        backgroundPanel.setPosition(bufferA.x + (maxLength - backgroundPanel.getWidth()) / 2, bufferA.y + 8);
        backgroundPanel.visible = true;

        config.visible = true;
        // Runs after the panel moves, because the score is centred on the panel's new position.
        centerScore();

        // Rows in the first column: 4 in mode 1, otherwise 3, because the footer button set below
        // takes row 3 of the left column.
        int rowLength = currentMode != 1 ? 3 : 4;
        // The first button row starts 7 pixels below the panel's bottom edge.
        int buttonY = (bufferA.y + backgroundPanel.getHeight()) - 2 + 1 + 8;

        for (int k = 0; k < buttons.length; k++) {
            buttons[k].stats.visible = false;
            buttons[k].upperStrip.visible = false;
            buttons[k].lowerStrip.visible = false;
            buttons[k].title.visible = false;

            // Buttons from scrollOffset up keep the hidden state set just above.
            if (k < scrollOffset) {
                int buttonX = 0;
                int buttonY_1 = 0;

                // first column holds rowLength buttons, the rest go to the second column
                if (k < rowLength) {
                    buttonX = ((bufferA.x) + 1);
                    // The step is height minus one, so neighbouring buttons share a one-pixel
                    // border; with height 20 the rows sit at buttonY, +19 and +38.
                    buttonY_1 = buttonY + k * (buttonHeight - 1);
                } else {
                    // The right column starts one pixel left of the left column's right edge,
                    // sharing the border; with rowLength 3, button 4 goes in row 1 of this column.
                    buttonX = (bufferA.x + 1) + buttonWidth - 1;
                    buttonY_1 = buttonY + (k - rowLength) * (buttonHeight - 1);
                }

                buttons[k].stats.setPosition(buttonX, buttonY_1);
                // The upper strip is centred inside the bounds inset, the lower strip is centred
                // on the whole button, and the title sits 5 pixels in from the left, centred
                // vertically.
                buttons[k].upperStrip.setPosition(buttonX + bounds.x + (bounds.width - buttons[k].upperStrip.getWidth()) / 2, buttonY_1 + bounds.y + (bounds.height - buttons[k].upperStrip.height) / 2);
                buttons[k].lowerStrip.setPosition(buttonX + (buttonWidth - buttons[k].lowerStrip.getWidth()) / 2, buttonY_1 + (buttonHeight - buttons[k].lowerStrip.height) / 2);
                buttons[k].title.setPosition(buttonX + 4 + 1, buttonY_1 + (buttonHeight - buttons[k].title.getHeight()) / 2);

                buttons[k].stats.visible = true;

                // A revealed button shows its title and upper strip; an unrevealed one shows its
                // lower strip only while it is within scrollX and has nonzero points.
                if (buttons[k].isActive) {
                    buttons[k].title.visible = true;
                    buttons[k].upperStrip.visible = true;
                } else {
                    if (!(k < scrollX && answerSlots[k].points != 0)) {
                        buttons[k].lowerStrip.visible = false;
                        continue;
                    }

                    buttons[k].lowerStrip.visible = true;
                }
            }
        }

        // Outside mode 1 the last slot is hidden and the second-to-last is placed at row 3 of the
        // left column, with state 5 and one string in mode 2 and state 6 and another string
        // otherwise.
        if (currentMode != 1) {
            ScreenState lastButton = buttons[buttons.length - 1];
            ScreenState secondLastButton = buttons[buttons.length - 2];

            lastButton.stats.visible = false;
            lastButton.title.visible = false;
            lastButton.upperStrip.visible = false;
            lastButton.lowerStrip.visible = false;

            secondLastButton.stats.visible = true;
            secondLastButton.stats.setState(currentMode == 2 ? 5 : 6, false);
            secondLastButton.stats.setPosition(bufferA.x + 1, buttonY + 3 * (buttonHeight - 1));

            if (currentMode == 2) {
                secondLastButton.title.setText(getString(570360131).toCharArray());
            } else {
                secondLastButton.title.setText(getString(570360118).toCharArray());
            }

            // The title is centred horizontally on the footer using the font's measured width and
            // sits 2 pixels below the row top.
            secondLastButton.title.setPosition(bufferA.x + 1 + secondLastButton.stats.getWidth() / 2 - font.stringWidth(new String(secondLastButton.title.getText())) / 2, buttonY + 3 * (buttonHeight - 1) + 2);
            secondLastButton.title.visible = true;
            secondLastButton.upperStrip.visible = false;
            secondLastButton.lowerStrip.visible = false;
        }
    }

    /**
     * Two button widths overlapping by one pixel: 2 * (w + 1) - 1 = 2w + 1, so w = 60 gives 121.
     */
    private static int getBoardWidth() {
        return ((buttons[0].stats.getWidth() + 1) << 1) - 1;
    }

    /**
     * Lays out or hides only when the requested state differs from layoutActive; the flag is
     * stored last, so repeated calls with the same value do nothing. Hiding leaves the active
     * flags alone, so a later activation rebuilds the same board.
     */
    private static void setLayoutActive(boolean isActive) {
        if (isActive != layoutActive) {
            if (isActive) {
                layoutButtons();
            } else {
                for (int k = 0; k < buttons.length; k++) {
                    buttons[k].stats.visible = false;
                    buttons[k].upperStrip.visible = false;
                    buttons[k].title.visible = false;
                    buttons[k].lowerStrip.visible = false;
                }

                backgroundPanel.visible = false;
                config.visible = false;
            }
        }

        layoutActive = isActive;
    }

    private static void paintButtons(Graphics g) {

		// Nothing is drawn while isPlaying is false.
		if( !isPlaying )
		{
			return;
		}

		try {
			// Each button paints frame, upper strip, title, then lower strip, so later parts cover
			// earlier ones.
			for (int k = 0; k < buttons.length; k++) {
				buttons[k].stats.paint(g);
				buttons[k].upperStrip.paint(g);

				if (currentMode != 1) {
					// The footer title is drawn straight from its chars with the current clip and
					// a top-left anchor, and only while visible; all other titles paint
					// themselves.
					if (k == (buttons.length - 2) && buttons[buttons.length - 2].title.visible) {

						font.drawChars(g, buttons[k].title.chars, 0, buttons[k].title.length, buttons[k].title.x, buttons[k].title.y,
								g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 20);

					} else {
						buttons[k].title.paint(g);
					}

				} else {
					buttons[k].title.paint(g);
				}

				buttons[k].lowerStrip.paint(g);
			}

			// The panel and score paint after all buttons, so they appear on top.
			backgroundPanel.paint(g);
			config.paint(g);

			// strike marks centred in a row at y = 90
			if (inGame) {
				// In a game, marks appear only when strikeCount > 0 and dirty is false, and the
				// return skips the round-strike branch. For example, width 176, a 20-wide mark and
				// three strikes give x = 58, 78 and 98.
				if (strikeCount > 0 && !dirty) {
					for (int k = 0; k < strikeCount; k++) {
						overlayScene.draw(g, (screenWidth >> 1) - ((overlayScene.getWidth() * strikeCount) >> 1) + (k * overlayScene.getWidth()), 90);
					}
					return;
				}

			} else if (showRoundStrikes && roundStrikeCount > 0) {
				// Outside a game, roundStrikeCount marks appear only while showRoundStrikes is
				// set, centred the same way.
				for (int k = 0; k < roundStrikeCount; k++) {
					overlayScene.draw(g, (screenWidth >> 1) - ((overlayScene.getWidth() * roundStrikeCount) >> 1) + (k * overlayScene.getWidth()), 90);
				}
			}

		} catch (Exception ex) {
		}
	}

    /**
     * Advances every button's stats animation by i. A button in state 2 is set to state 1,
     * revealed and marked active once its animation ends or isKeyHeld(16777216) is true.
     */
    private static void updateButtons(int i) {
        for (int k = 0; k < buttons.length; k++) {
            buttons[k].stats.update(i);

            if (buttons[k].stats.state == 2) {
                if (buttons[k].stats.isAnimationDone() || isKeyHeld(16777216)) {
                    buttons[k].stats.setState(1, false);
                    buttons[k].upperStrip.visible = true;
                    buttons[k].title.visible = true;
                    buttons[k].isActive = true;
                    // The score is resummed for each button settled, so several buttons settling
                    // in one call each trigger a full recount.
                    updateScore();
                }
            }
        }
    }

    /**
     * Sums the points of every active button over all eight slots, not only those within scrollX,
     * then multiplies by currentMode. For example, active answers worth 30 and 12 in mode 2 give
     * 84.
     */
    private static void updateScore() {
        int buttonPressed = 0;

        for (int k = 0; k < buttons.length; k++) {
            if (isButtonActive(k)) {
                buttonPressed += answerSlots[k].points;
            }
        }

        // The score's width may change with its value, so it is re-centred right after.
        config.setValue(buttonPressed * currentMode);
        centerScore();
    }

    private static boolean isButtonActive(int i) {
        return buttons[i].isActive;
    }

    /**
     * Checks only slots below both scrollX and scrollOffset that have nonzero points; zero-point
     * or unplaced slots never block a true result, and scrollX 0 returns true at once.
     */
    private static boolean allButtonsActive() {
        for (int k = 0; k < scrollX; k++) {
            if (k < scrollOffset && answerSlots[k].points != 0) {
                if (!(buttons[k].isActive)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True while any button's stats is in state 2, the state that updateButtons settles.
     */
    private static boolean anyButtonFlipping() {
        for (int k = 0; k < buttons.length; k++) {
            if (buttons[k].stats.state == 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Centres the score inside backgroundPanel's current bounds, so it must follow any move of the
     * panel or change in the score's size. For example, a panel at x 10 and width 101 with a
     * 21-wide score puts the score at x 50.
     */
    private static void centerScore() {
        config.setX(backgroundPanel.x + (backgroundPanel.getWidth() - config.getWidth()) / 2);
        config.setY(backgroundPanel.y + (backgroundPanel.getHeight() - config.height) / 2);
    }
}
