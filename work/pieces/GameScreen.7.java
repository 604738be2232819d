/*
 * Runs the game's screen flow as a static state machine. setState first runs exit actions for the
 * state being left, such as saving the options or clearing an alert. It then resolves targets that
 * redirect, such as popping the state stack or advancing splash frames. Finally it either resets
 * match data for in-game states (100 and above) or sets up menus, messages, splash and popup
 * layout for lower states. pushState and setState case 1 share stateStack. showMenu,
 * selectNextMenuItem and paintMenu share menuTop, menuFirstVisible and menuVisibleCount. startMode
 * and setupBoard prepare contestants, panels and the board rectangle for a game mode.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

/**
 * Nearly all state lives in static fields, so only one set of screen, menu and match data exists
 * at a time. Instances are used as images: they are built from resource data, or from another
 * instance plus two sizes, and are queried with getWidth and getHeight and drawn with draw.
 */
public final class GameScreen {
    private int width;
    private int height;
    private static Contestant[] contestants;
    private static Rect boardRect;
    private static GameScreen markerImage;
    private static GameScreen badgeImage;
    private static Animation mainAnimation;
    private static Icon statusIcon;
    private static int currentPlayer;
    private static boolean firstMove;
    private static Rect cellRect;
    private static int moveCount;
    private static int passCount;
    private static Animation pointerAnimation = new Animation();
    private static int elapsed;
    private static Backdrop backdrop;
    private static Entity[] entities;
    private static TextItem[] textItems;
    private static ImageItem upItem;
    private static ImageItem downItem;
    private static TextItem textItem;
    private static int selectedIndex;
    private static int selectedColumn;
    private static int selectedRow;
    private static boolean awaitingInput;
    private static Rect clipRect = new Rect();
    public static GameScreen arrowUp;
    public static GameScreen arrowDown;
    private static GameScreen panelImageA;
    private static GameScreen panelImageB;
    private static GameScreen badgeSourceImage;
    private static GameScreen markerSourceImage;
    private static BitmapFont menuFont;
    public static BitmapFont textFont;
    private static Engine engine;
    public static Thread[] threads = new Thread[10];
    private static boolean firstRun = true;
    private static int screenHeight;
    private static int screenWidth;
    private static long lastTime;
    public static int busyFlag = 0;
    private static Thread worker;
    private static boolean alternateLabel;
    private static boolean secondOptionHidden = false;
    private static int pendingState;
    private static String valueText;
    private static boolean needsRepaint = true;
    private static int darkColor = rgb(15, 46, 114);
    private static int accentColor = rgb(252, 172, 4);
    private static String[] lines = null;
    private static int selectedSlot;
    /**
     * toggleOption keeps this flag and secondOptionEnabled from both being true: switching either
     * one on switches the other off.
     */
    private static boolean soundEnabled = false;
    private static boolean secondOptionEnabled = true;
    private static Player player = null;
    /**
     * State 18 compares this with its music id and only stops and restarts playback when they
     * differ.
     */
    private static int currentSoundId = -1;
    private static Slot[] slots;
    private static Animation effectAnimationA;
    private static Animation effectAnimationB;
    private static Animation effectAnimationC;
    private static int frameCounter;
    private static int tick = 0;
    private static int livesFirst;
    private static int livesSecond;
    private static boolean gameOver;
    private static int lastMove = -1;
    private static ImageItem hintItem;
    private static int layoutLeft;
    private static int layoutTop;
    private static int layoutRight;
    private static int layoutBottom;
    private static int marginX;
    private static int marginY;
    private static int spacing;
    private static int padding;
    private static int difficulty = 3;
    private static Stage[] stages;
    private static int cursorX;
    private static int cursorY;
    private static int cursorColumn;
    private static int cursorRow;
    private static int cursorTimer;
    /**
     * Timer values by slot; state 10 writes slot 1 directly right after startTimer(1, 250).
     */
    private static int[] timers = new int[5];
    private static int menuTimer;
    private static int menuOffsetX;
    private static int menuAnimation;
    private static ImageItem menuCursor = new ImageItem();
    private static boolean titleShown;
    private static boolean transitionPending;
    private static boolean gameInProgress;
    private static boolean returnToGame;
    private static boolean bannerVisible;
    private static boolean loadingImages;
    private static boolean savedFlag;
    private static short savedCount;
    private static short savedTotal;
    private static String savedName;
    private static String savedDescription;
    private static int savedIndex;
    private static boolean savedFirstFlag;
    private static boolean secondFlag;
    private static int savedValue1;
    private static int savedValue2;
    private static int savedValue3;
    /**
     * Filled byte by byte from the save record in x, y, z order, so its dimensions must be
     * allocated before state 17 loads the record; they decide how many bytes are read.
     */
    private static byte[][][] savedBoard;
    private static int state;
    private static int stateTimer;
    private static String alertText;
    private static int nextState;
    private static Vector textList;
    /**
     * Each entry packs a state in the low 16 bits and a menu selection above them; pushState
     * writes entries and setState(1) reads them back, with stackSize counting the used entries.
     */
    private static int[] stateStack;
    private static int stackSize;
    private static String[] menuItems;
    private static String[] secondaryMenuItems;
    private static int splashStartX;
    private static int splashStartY;
    private static int splashEndX;
    private static int splashY;
    private static int splashStep;
    private static int splashX;
    private static int splashTargetY;
    private static GameScreen logoImage;
    private static GameScreen splashImage;
    private static GameScreen[] splashFrames;
    private static GameScreen titleImage;
    private static int loadedCount;
    private static GameScreen[] preloadedImages;
    private static int splashIndex;
    /**
     * addDirtyRect grows this and previousRepaintRect together, so both accumulated areas always
     * include every added rectangle.
     */
    private static Rect repaintRect;
    private static Rect previousRepaintRect;
    private static int highlightColor;
    private static String[] menuEntries;
    private static int menuSelection;
    private static boolean menuVisible;
    private static int menuFirstVisible;
    private static int menuVisibleCount;
    private static int menuTop;
    private static Rect menuBounds;
    private static boolean resultShown;
    public static boolean playing;
    private static int turnNumber;
    private static int turnCount;
    private static Tally firstTally;
    private static Tally secondTally;
    private static Panel firstPanel;
    private static Panel secondPanel;
    private static Turn currentTurn;
    private static int phase;
    private static GameScreen[] panelImages;
    private static int mode;
    private static int nextPhase;
    private static boolean pendingReset;
    private static boolean highlightUp;
    private static boolean highlightDown;
    private static boolean highlightLeft;
    private static boolean highlightRight;
    /**
     * In mode 8, column 0 of a row picks an image from panelImages and column 2 is passed along
     * with it; row 0 feeds the backdrop and row 1 the first panel.
     */
    private static final int[][] layoutTable;
    private static Animation selectorAnimation;
    private static GameScreen popupImage;
    private static int popupDuration;
    private static int popupKind;
    private static int popupX;
    private static int popupY;
    private static int popupWidth;
    private static int popupHeight;
    private static boolean popupVisible;
    /**
     * Output of fitToScreen: index 0 holds the adjusted position and index 1 the adjusted size,
     * and both are read right after each call.
     */
    private static int[] fitResult;
    /**
     * Result of menuFont.wrap for the popup message; the row at index 1 has one entry per wrapped
     * line, so its length is the line count.
     */
    private static char[][] popupLines;
    private static int popupVisibleLines;
    private static int popupScrollMax;
    private static int popupScroll;

    /**
     * Switches to newState in three steps: exit actions for the current state, redirections that
     * may replace newState, then entry actions. Lower states also build a soft-key bit mask and
     * set needsRepaint. Example: setState(6) builds a two-entry menu, preselects entry 1 and ends
     * in state 37 with soft-key bit 1.
     */
    private static void setState(int newState) {
        // Leave the current state
        switch (state) {
            // Leaving state 19 writes secondOptionEnabled as one boolean byte, then pads with
            // zeros up to 512. The record passed to writeRecord is therefore always 512 bytes: 1
            // data byte plus 511 zeros.
            case 19:
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
                    DataOutputStream output = new DataOutputStream(stream);
                    output.writeBoolean(secondOptionEnabled);
                    int remaining = 512 - stream.size();
                    while (remaining-- > 0) {
                        stream.write(0);
                    }
                    stream.close();
                    writeRecord(0, 1, stream.toByteArray());
                    break;
                } catch (IOException e) {
                    // An IOException skips the save silently and the state change still goes
                    // ahead.
                    break;
                }
            // Leaving the alert state drops its text and resets stateTimer, so the next alert
            // starts from zero.
            case 25:
                alertText = null;
                stateTimer = 0;
                break;
            default:
                break;
        }
        int softkeys = 0;
        // Stays -1 unless an entry is popped from the stack; the loop at the end runs no steps for
        // -1 or 0.
        int restoredSelection = -1;
        switch (newState) {
            case 1:
                {
                    // Return to the state saved on the stack, with its menu selection
                    int entry;
                    // Pops the top entry: the low 16 bits give the state to enter and the upper
                    // bits the selection to reapply at the end. Example: an entry pushed for state
                    // 19 with selection 1 is 19 | 1 << 16 = 65555, giving state 19 and selection
                    // 1. Requires stackSize > 0.
                    newState = (entry = stateStack[--stackSize]) & 0xffff;
                    restoredSelection = entry >>> 16;
                    break;
                }
            case 6:
                {
                    String[] items = {text(570360113), text(570360163)};
                    showMenu(items, false);
                    menuSelection = 1;
                    softkeys = 1;
                    newState = 37;
                    break;
                }
            case 14:
                {
                    // Each visit to state 14 takes the next splash frame, leaving newState as 14
                    // so the entry code below shows it as a popup. Once all frames have been used,
                    // the frames, logo and popup image are dropped and their resources released,
                    // and the target becomes 32.
                    if (splashIndex < splashFrames.length) {
                        splashImage = splashFrames[splashIndex];
                        splashIndex++;
                        break;
                    }
                    for (int k = 0; k < splashFrames.length; k++) {
                        splashFrames[k] = null;
                    }
                    splashFrames = null;
                    logoImage = null;
                    splashImage = null;
                    splashIndex = 0;
                    popupImage = null;
                    releaseResource(33554771);
                    int[] ids = resourceList(621543714);
                    for (int k = 0; k < ids.length; k++) {
                        releaseResource(ids[k]);
                    }
                    newState = 32;
                    break;
                }
            case 22:
                // State 22 clears the stack and soft keys here only when no game is being returned
                // to; the entry code below clears the stack again.
                if (!returnToGame) {
                    stackSize = 0;
                    showSoftkeys(0);
                }
                break;
            case 39:
                {
                    createEmptyList(50);
                    createEmptyList(50);
                    createEmptyList(50);
                    createEmptyList(50);
                    int[] ids;
                    // Decodes every image listed by resourceList(0) up front into preloadedImages,
                    // then starts a sound with its second argument true.
                    preloadedImages = new GameScreen[(ids = resourceList(0)).length];
                    for (int k = 0; k < ids.length; k++) {
                        preloadedImages[k] = new GameScreen(resourceData(ids[k]));
                    }
                    playSound(184549634, true);
                    break;
                }
            case 42:
                // State 42 keeps its number but sets nextState to 25, the state that shows
                // alertText.
                nextState = 25;
                break;
            default:
                break;
        }
        // In-game states skip the menu entry code and the soft-key update: the stack is emptied,
        // overlays and menu state are reset, and transitionPending is cleared before the per-state
        // reset.
        if (newState >= 100) {
            stackSize = 0;
            state = newState;
            hideOverlays();
            resetMenuState();
            int gameState = newState;
            transitionPending = false;
            switch (gameState) {
                // State 100 starts a new match: player 1 moves first, both sides get 5 lives, and
                // counters, panels, tallies and the board are cleared. setGameMode(0) runs only
                // after all of this reset.
                case 100:
                    System.gc();
                    selectorAnimation.visible = false;
                    currentPlayer = 1;
                    firstMove = true;
                    moveCount = 0;
                    passCount = 0;
                    entities = null;
                    selectedColumn = 0;
                    selectedRow = 0;
                    selectedIndex = 0;
                    awaitingInput = true;
                    upItem.visible = false;
                    downItem.visible = false;
                    livesFirst = 5;
                    livesSecond = 5;
                    gameOver = false;
                    lastMove = -1;
                    phase = 7;
                    nextPhase = 7;
                    pendingReset = false;
                    turnNumber = 1;
                    turnCount = 0;
                    mode = 7;
                    currentTurn = null;
                    resultShown = false;
                    firstPanel.reset();
                    secondPanel.reset();
                    elapsed = 0;
                    boardRect.clear();
                    resetBoard();
                    firstTally.value = 0;
                    secondTally.value = 0;
                    setGameMode(0);
                    break;
                case 101:
                    // State 101 hides the popup. When the first side has no lives left, it also
                    // clears secondFlag and the four direction highlights and switches to game
                    // mode 2.
                    popupVisible = false;
                    if (livesFirst == 0) {
                        secondFlag = false;
                        highlightUp = false;
                        highlightDown = false;
                        highlightLeft = false;
                        highlightRight = false;
                        setGameMode(2);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (newState) {
                case 9:
                    {
                        popupVisible = false;
                        hideOverlays();
                        // State 9 prepares the splash from two images built from the logo with
                        // sizes 29 and 39 and the logo height, followed by the logo itself.
                        int logoHeight = logoImage.getHeight();
                        (splashFrames = new GameScreen[3])[0] = new GameScreen(logoImage, 29, logoHeight);
                        splashFrames[1] = new GameScreen(logoImage, 39, logoHeight);
                        splashFrames[2] = logoImage;
                        splashStep = 0;
                        // Shift binds after addition, so this is (screenWidth + logoWidth) / 2,
                        // the right edge of a centred logo. Example: screen 240 and logo 100 give
                        // splashEndX 170 and splashX 70.
                        splashEndX = screenWidth + logoImage.getWidth() >> 1;
                        splashY = (screenHeight - logoHeight) / 2;
                        splashX = (screenWidth - logoImage.getWidth()) / 2;
                        splashTargetY = splashY;
                        playSound(184549632, false);
                        break;
                    }
                case 10:
                    {
                        splashStep = 0;
                        // State 10 records the logo's current position as the start of the next
                        // movement and starts timer 1 at 250.
                        splashStartX = splashX;
                        splashStartY = splashTargetY;
                        startTimer(1, 250);
                        timers[1] = 250;
                        break;
                    }
                case 11:
                    splashImage = logoImage;
                    startTimer(1, 800);
                    break;
                case 12:
                    // The banner is placed just below the logo's bottom edge.
                    showBanner("...", splashTargetY + logoImage.getHeight());
                    bannerVisible = true;
                    setHudMode(0);
                    break;
                case 13:
                    splashStep = 0;
                    popupVisible = false;
                    startTimer(1, 1000);
                    break;
                case 14:
                    // Shows the current frame as a popup of kind 4 lasting 3000. A message is
                    // chosen from popupKind; when one exists, it is wrapped and the popup is
                    // clamped to the screen.
                    if (splashImage != null) {
                        GameScreen image = splashImage;
                        setPopupKind(4);
                        popupImage = image;
                        popupDuration = 3000;
                        String message = null;
                        switch (popupKind) {
                            case 1:
                                message = winnerText();
                                break;
                            case 2:
                                message = null;
                                break;
                            case 5:
                                message = hintText();
                                break;
                            default:
                                break;
                        }
                        if (message != null) {
                            String content = message;
                            if (message != null) {
                                int lineCount;
                                // The wrap width leaves 4 on each side. Visible lines are capped
                                // by how many lineHeight rows fit in the height minus 4. Example:
                                // 7 lines, height 64 and lineHeight 12 give min(7, 60 / 12 = 5) =
                                // 5 visible lines and popupScrollMax 7 - 5 + 1 = 3.
                                int visibleLines = lineCount = (popupLines = menuFont.wrap(content, popupWidth - 4 - 4))[1].length;
                                int available = popupHeight - 4;
                                popupVisibleLines = Math.min(visibleLines, available / menuFont.lineHeight);
                                popupScrollMax = lineCount - popupVisibleLines + 1;
                                popupScroll = 0;
                                // Each fitToScreen call overwrites fitResult, so the x pair is
                                // copied back before the y pair is fitted.
                                fitToScreen(popupX, popupWidth);
                                popupX = fitResult[0];
                                popupWidth = fitResult[1];
                                fitToScreen(popupY, popupHeight);
                                popupY = fitResult[0];
                                popupHeight = fitResult[1];
                            }
                        }
                        popupVisible = true;
                    }
                    break;
                case 17:
                    // State 17 builds every runtime object in one go: animations, items, fonts,
                    // tallies, panels, effect animations, slots, text items, players and layout.
                    // Only then does it load the save and the menu texts.
                    stopSound();
                    repaintRect = new Rect();
                    previousRepaintRect = new Rect();
                    initAnimations();
                    initItems();
                    initFonts();
                    firstTally = new Tally();
                    secondTally = new Tally();
                    firstPanel = new Panel();
                    secondPanel = new Panel();
                    panelImages = new GameScreen[2];
                    effectAnimationA = new Animation();
                    effectAnimationB = new Animation();
                    effectAnimationC = new Animation();
                    (slots = new Slot[2])[0] = new Slot();
                    slots[1] = new Slot();
                    initTextItems();
                    initPlayers();
                    initLayout();
                    // Load the saved game, or create a default one
                    if (recordExists(1)) {
                        if (recordExists(1)) {
                            try {
                                byte[] data = readRecord(1, 1);
                                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                                DataInputStream input;
                                savedFlag = (input = new DataInputStream(stream)).readBoolean();
                                savedCount = input.readShort();
                                savedTotal = input.readShort();
                                savedName = input.readUTF();
                                savedDescription = input.readUTF();
                                savedIndex = input.readInt();
                                savedFirstFlag = input.readBoolean();
                                secondFlag = input.readBoolean();
                                savedValue1 = input.readInt();
                                savedValue2 = input.readInt();
                                savedValue3 = input.readInt();
                                for (int x = 0; x < savedBoard.length; x++) {
                                    for (int y = 0; y < savedBoard[0].length; y++) {
                                        for (int z = 0; z < savedBoard[0][0].length; z++) {
                                            savedBoard[x][y][z] = input.readByte();
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                System.out.println(e);
                                deleteRecordStore(1);
                                throw new RuntimeException("SaveGameMgr:  Could not load game");
                            }
                        } else {
                            savedCount = 0;
                            savedIndex = -1;
                        }
                    } else {
                        // Without record 1, a default save is created instead of loading one.
                        createDefaultSave();
                    }
                    (textList = new Vector<>(20)).addElement(text(570360176));
                    textList.addElement(text(570360107));
                    textList.addElement(text(570360168));
                    textList.addElement(text(570360102));
                    textList.addElement(text(570360132));
                    menuItems = toArray(textList);
                    (new String[1])[0] = "Scores";
                    (textList = new Vector<>(5)).addElement(text(570360144));
                    textList.addElement(text(570360107));
                    textList.addElement(text(570360168));
                    textList.addElement(text(570360112));
                    secondaryMenuItems = toArray(textList);
                    break;
                case 18:
                    {
                        // State 18 shows the main menu over a captured background and clears the
                        // game flags and the stack. Its music is only restarted when a different
                        // sound id is current.
                        gameInProgress = false;
                        returnToGame = false;
                        popupVisible = false;
                        showMenu(menuItems, true);
                        softkeys = 1;
                        stackSize = 0;
                        if (184549634 != currentSoundId) {
                            stopSound();
                            playSound(184549634, true);
                        }
                        break;
                    }
                case 19:
                    // State 19 rebuilds the options menu on entry, so the on/off labels reflect
                    // the current flags.
                    showMenu(buildOptionsMenu(), true);
                    softkeys = 4;
                    break;
                case 20:
                    {
                        // Fills the template's single argument with one of two labels chosen by
                        // alternateLabel, then appends another text before showing it.
                        String message = format(text(570360130), new String[]{alternateLabel ? text(570360155) : text(570360160)});
                        showMessage(new StringBuffer().append(message).append(text(570360149)).toString());
                        break;
                    }
                case 21:
                    {
                        String[] args = {String.valueOf(valueText)};
                        showMessage(format(text(570360125), args));
                        break;
                    }
                case 22:
                    stackSize = 0;
                    menuTimer = 0;
                    break;
                case 24:
                    showMenu(secondaryMenuItems, true);
                    softkeys = 1;
                    break;
                case 25:
                    showMessage(alertText);
                    softkeys = 3;
                    break;
                case 28:
                    showMessage(text(570360156));
                    playSound(184549634, true);
                    softkeys = 9;
                    break;
                case 30:
                // States 30 and 31 hide the popup and overlays and clear the stack.
                case 31:
                    popupVisible = false;
                    hideOverlays();
                    stackSize = 0;
                    break;
                default:
                    break;
            }
            // While entries remain on the stack, bit 2 is added to the soft-key mask, except in
            // the alert state 25.
            if (stackSize > 0 && newState != 25) {
                softkeys |= 2;
            }
            // State 38 leaves the soft keys untouched. An exception from showSoftkeys is printed
            // and ignored, so the state change still completes.
            if (newState != 38) {
                try {
                    showSoftkeys(softkeys);
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append(" ERRR ").append(e).toString());
                }
            }
            needsRepaint = true;
        }
        state = newState;
        // After a pop, the selection is advanced restoredSelection times from entry 0. This also
        // scrolls the visible window, so the saved entry is both selected and shown.
        if (menuVisible && restoredSelection != 0) {
            for (int k = 0; k < restoredSelection; k++) {
                selectNextMenuItem();
            }
        }
    }

    // Saves the current state with the menu selection in the upper 16 bits
    private static void pushState() {
        stateStack[stackSize++] = state | menuSelection << 16;
    }

    /**
     * Option 0 flips sound and any other value flips the second option. Sound is stopped on every
     * sound toggle and whenever the second option turns on. A sound plays when sound becomes
     * enabled.
     */
    private static void toggleOption(int option) {
        if (option == 0) {
            soundEnabled = !soundEnabled;
            stopSound();
            if (soundEnabled) {
                secondOptionEnabled = false;
                playSound(184549633, false);
                return;
            }
        } else if (secondOptionEnabled = !secondOptionEnabled) {
            soundEnabled = false;
            stopSound();
        }
    }

    /**
     * Each entry is an option label, a space, and one of two texts chosen by its flag. The second
     * entry is left out while secondOptionHidden is set, so the menu then has one entry.
     */
    private static String[] buildOptionsMenu() {
        textList.removeAllElements();
        textList.addElement(new StringBuffer().append(text(570360114)).append(" ")
                .append(soundEnabled ? text(570360116) : text(570360110)).toString());
        if (!secondOptionHidden) {
            textList.addElement(new StringBuffer().append(text(570360166)).append(" ")
                    .append(secondOptionEnabled ? text(570360116) : text(570360110)).toString());
        }
        return toArray(textList);
    }

    public static void loadSplashImages() {
        int[] resources = resourceList(621543712);
        int[] frameIds = resourceList(621543714);
        loadedCount = 0;
        // Loads the first resource list, then decodes each splash frame. loadingImages is set and
        // loadedCount rises by one per decoded frame, so the count ends equal to frameIds.length.
        loadResources(resources);
        loadingImages = true;
        splashFrames = new GameScreen[frameIds.length];
        for (int k = 0; k < frameIds.length; k++) {
            splashFrames[k] = new GameScreen(resourceData(frameIds[k]));
            loadedCount++;
        }
        loadingImages = false;
        text(570360146);
    }

    private static int[] createEmptyList(int size) {
        // Returns a new array of 50 entries, each set to -1.
        int[] list = new int[50];
        for (int k = 0; k < 50; k++) {
            list[k] = -1;
        }
        return list;
    }

    private static void addDirtyRect(Rect rect) {
        // Unions rect into both the current and previous repaint areas.
        repaintRect.union(rect);
        previousRepaintRect.union(rect);
    }

    /**
     * Lays out a menu centred vertically in the menu area. With a title, the area starts below the
     * title plus 5 but shrinks by only half of that. Entries take lineHeight plus a half-line gap,
     * with no gap after the last entry.
     */
    private static void showMenu(String[] entries, boolean keepBackground) {
        if (keepBackground) {
            captureBackground();
        }
        hideOverlays();
        menuVisible = true;
        resetMenuState();
        resetMenuCursor();
        menuAnimation = 0;
        menuEntries = entries;
        menuFirstVisible = 0;
        menuSelection = 0;
        BitmapFont font = menuFont;
        int lineHeight;
        int gap = (lineHeight = font.lineHeight) / 2;
        Rect bounds;
        getMenuArea(bounds = menuBounds);
        if (titleShown) {
            bounds.y += titleImage.getHeight() + 5;
            bounds.height -= (titleImage.getHeight() + 5) / 2;
        }
        int available = bounds.height;
        int totalHeight;
        // Example: 5 entries with lineHeight 12 give gap 6 and a height of 5 * 18 - 6 = 84. If the
        // area is 80 high this does not fit, so the scrolling branch runs.
        if ((totalHeight = entries.length * (lineHeight + gap) - gap) <= bounds.height) {
            menuVisibleCount = entries.length;
        } else {
            // Not all entries fit: leave room for the scroll arrows
            int arrowsHeight = arrowDown.getHeight() + arrowUp.getHeight();
            // Reserves both arrow heights plus half of that again. Continuing the example with
            // 8-high arrows: reserved 24, visible count (80 - 24) / 18 = 3, height 3 * 18 - 6 + 24
            // = 72, so menuTop is the area top plus 4.
            int reserved = arrowsHeight + arrowsHeight / 2;
            totalHeight = (menuVisibleCount = (available - reserved) / (lineHeight + gap)) * (lineHeight + gap) - gap + reserved;
        }
        menuTop = bounds.y + (bounds.height - totalHeight) / 2;
    }

    private static void selectNextMenuItem() {
        // The last entry wraps to the first and resets the window to the top.
        if (menuSelection == menuEntries.length - 1) {
            menuSelection = 0;
            menuFirstVisible = 0;
            return;
        }
        // When the selection passes the window, the window scrolls so that the selection is its
        // last visible row. Example: 3 visible rows, first visible 0, selection 2 to 3 makes first
        // visible 1.
        if (++menuSelection >= menuFirstVisible + menuVisibleCount) {
            menuFirstVisible = menuSelection - menuVisibleCount + 1;
        }
    }

    /**
     * Draws the rows of the window, each centred on the screen and shifted by menuOffsetX. The
     * selected row gets the cursor image to its left, a quarter of the cursor's width away,
     * centred on the line height.
     */
    private static void paintMenu(Graphics graphics) {
        if (!menuVisible) {
            return;
        }
        paintMenuBackground(graphics);
        BitmapFont font = menuFont;
        int lineHeight = font.lineHeight;
        int areaWidth = screenWidth;
        int scrollable = menuEntries.length > menuVisibleCount ? 1 : 0;
        int y = menuTop;
        int arrowGap = arrowUp.getHeight() / 2;
        // When the list scrolls, the up arrow sits at menuTop and the rows start one arrow height
        // plus half of it lower. The down arrow sits half an arrow height below the last row.
        if (scrollable != 0) {
            y += arrowUp.getHeight() + arrowGap;
        }
        for (int index = menuFirstVisible; index < menuFirstVisible + menuVisibleCount; index++) {
            int x = menuOffsetX + (screenWidth - menuFont.stringWidth(menuEntries[index])) / 2;
            if (index == menuSelection) {
                int cursorGap = menuCursor.getWidth() / 4;
                int markX = x - cursorGap - menuCursor.getWidth();
                menuCursor.setPosition(markX, y + (lineHeight - menuCursor.height) / 2);
                menuCursor.paint(graphics);
            }
            menuFont.drawString(graphics, menuEntries[index], x, y);
            y += lineHeight;
        }
        if (scrollable != 0) {
            int x = menuOffsetX + (areaWidth - arrowUp.getWidth()) / 2;
            arrowUp.draw(graphics, x, menuTop);
            arrowDown.draw(graphics, x, y + arrowGap);
        }
    }

    /**
     * Mode 8 swaps in the panel, marker and badge source images and switches view. Any other mode
     * stops play and resets the board. It then finishes each contestant whose piece is in state 2,
     * hides the panels, and shows a centred banner with the soft keys cleared.
     */
    private static void startMode(int newMode) {
        mode = newMode;
        if (newMode == 8) {
            panelImages[0] = panelImageA;
            panelImages[1] = panelImageB;
            markerImage = markerSourceImage;
            badgeImage = badgeSourceImage;
            switchView(1, 0);
            return;
        }
        playing = false;
        resetBoard();
        phase = 0;
        for (int k = 0; k < contestants.length; k++) {
            // Only pieces in state 2 are moved back to state 1 and marked finished and moved;
            // updatePlayers runs once per such contestant.
            if (contestants[k].piece.state == 2) {
                contestants[k].piece.setState(1, false);
                contestants[k].marker.highlighted = true;
                contestants[k].token.finished = true;
                contestants[k].moved = true;
                updatePlayers();
            }
        }
        setFirstMove(false);
        firstPanel.setVisible(false);
        setAwaitingInput(false);
        secondPanel.setVisible(false);
        showBanner(text(570360119), screenHeight >> 1);
        bannerVisible = true;
        showSoftkeys(0);
        updateHud();
        setHudMode(9);
    }

    private static void setupBoard() {
        // Modes other than 8 use the standard board and panel setup and skip everything below.
        if (mode != 8) {
            setupStandardBoard();
            setupStandardPanels();
            return;
        }
        // The first panel is 7/8 of the screen wide and a third of it high, centred horizontally
        // at 1/16 of the height. Example: a 240×320 screen gives a 210×106 panel at (15, 20).
        int panelWidth = screenWidth - screenWidth / 8;
        int panelHeight = screenHeight / 3;
        firstPanel.setContent(panelImages[layoutTable[1][0]], layoutTable[1][2], null, null);
        firstPanel.setSize(panelWidth, panelHeight);
        firstPanel.setPosition((screenWidth - panelWidth) / 2, screenHeight / 16);
        GameScreen upImage = arrowUp;
        GameScreen downImage = arrowDown;
        backdrop.setImage(panelImages[layoutTable[0][0]], layoutTable[0][2]);
        for (int k = 0; k < textItems.length; k++) {
            textItems[k].font = textFont;
        }
        positionItems(0, 0);
        upItem.setImage(upImage, 1, 0);
        downItem.setImage(downImage, 1, 0);
        highlightColor = 673898;
        for (int k = 0; k < contestants.length; k++) {
            contestants[k].marker.setImage(markerImage);
            contestants[k].marker.anchor = 8;
            contestants[k].marker.reset();
            contestants[k].badge.setImage(badgeImage);
            contestants[k].badge.reset();
            // Badges are numbered from 1, so contestant 0 shows 1.
            contestants[k].badge.setNumber(k + 1);
            contestants[k].badge.anchor = 8;
            contestants[k].piece.speed = 1;
            contestants[k].piece.setState(0, false);
            contestants[k].piece.visible = true;
        }
        pointerAnimation.setFrame(1, 0);
        pointerAnimation.setState(1, false);
        pointerAnimation.setBounds(cellRect, 1);
        mainAnimation.speed = 1;
        mainAnimation.setState(4, false);
        mainAnimation.visible = false;
        statusIcon.setImage(badgeImage);
        statusIcon.reset();
        statusIcon.setNumber(0);
        statusIcon.setFrame(1);
        statusIcon.highlighted = false;
        statusIcon.anchor = 8;
        boardRect.x = 0;
        boardRect.y = 0;
        boardRect.width = computeBoardWidth();
        Rect board = boardRect;
        // Shift binds after subtraction, so this is (piece height - 1) × 4 + 3; the +2 and -2 then
        // cancel, and the animation height is added. Example: piece height 10 and animation height
        // 12 give 36 + 3 + 12 = 51.
        int boardHeight = (contestants[0].piece.getHeight() - 1 << 2) + 1 + 2;
        boardHeight += 2;
        board.height = boardHeight - 2 + mainAnimation.getHeight();
        int boardX = (screenWidth - boardRect.width) / 2;
        // The board is centred horizontally and sits 8 above 1/16 of the screen height.
        // layoutBoard runs only after the rectangle is final.
        int boardY = screenHeight / 16 - 8;
        boardRect.x = boardX;
        boardRect.y = boardY;
        layoutBoard();
        firstPanel.setVisible(false);
        setAwaitingInput(false);
        setFirstMove(false);
    }
}
