/*
 * Provides the static machinery behind a MIDP game screen: key codes become bit flags and digit
 * history, soft-key labels are chosen, countdown timers run, bars slide in, a text box is laid out
 * with its animated suffix marks, save slots live in RMS record stores, and resources are loaded
 * with a shared byte cache. Key presses enter through handleKey, which fills keysPressed, keysHeld
 * and keyBuffer for later polling. Resource reads go through loadBytes into openResource, which
 * hands back lastChunk and lastLength as side results that loadBytes reads straight after the
 * call. loadStringTable must run before any indirect or bank-relative id is opened, and selectBank
 * clears the cache because bank-relative ids resolve differently afterwards.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Almost everything is static, so all uses of this class share one set of input, timer, text and
 * resource state.
 */
public final class GameScreen {
    private int width;
    private int height;
    private static int gameState;
    private static Rect viewRect;
    private static int frameDelta;
    private static Loader loader;
    private static int lastTick;
    public static boolean running;
    private static Rect tempRect = new Rect();
    public static GameScreen instance;
    public static GameScreen nextInstance;
    private static GameScreen sceneInstance;
    private static TextFont font;
    public static TextFont smallFont;
    private static GameCanvas canvas;
    public static GameMIDletFAMFEUD midlet;
    private static boolean enabled = true;
    private static int screenHeight;
    private static int screenWidth;
    private static int screenOffset;
    private static int highlightColor = packColor(252, 172, 4);
    private static int textColor;
    private static Panel panel;
    private static int currentState;
    private static int nextState;
    private static int stateTime;
    private static int selection;
    private static int itemCount;
    private static int scrollPos;
    private static int pageSize;
    /**
     * Five timer slots kept in parallel arrays; a slot index means the same timer in timerActive,
     * timerCounter and delays.
     */
    private static boolean[] timerActive = new boolean[5];
    private static int[] timerCounter = new int[5];
    private static int[] delays = new int[5];
    private static int keysActive;
    private static int keysPressed;
    private static int keysHeld;
    private static int keyLeft;
    private static int keyRight;
    private static int keyFire;
    private static boolean reversed;
    private static Command leftCommand;
    private static Command rightCommand;
    private static char[] leftLabel;
    private static char[] rightLabel;
    private static char[] labelOne = "1".toCharArray();
    private static char[] labelTwo = "2".toCharArray();
    private static char[] labelFour = "4".toCharArray();
    private static char[] labelFive = "5".toCharArray();
    private static int leftIndex;
    private static int rightIndex;
    /**
     * Indexed by leftIndex and rightIndex, so the order here, not the case that set the index,
     * decides the label shown.
     */
    private static char[][] labelTable = {GameScreen.labelFour, GameScreen.labelOne, GameScreen.labelTwo,
            GameScreen.labelThree, GameScreen.labelFive};
    private static int leftPriority;
    private static int rightPriority;
    private static char[] emptyLabel = "".toCharArray();
    /**
     * Holds the most recent key presses as hex nibbles, the newest in the low four bits.
     */
    private static int keyBuffer;
    private static int scrollTarget;
    private static int elapsed;
    private static Sprite headerSprite = new Sprite();
    private static Tween[] barsMain;
    private static Tween[] barsAlt;
    private static Tween[] barsBack;
    private static Tween[] barsExtra;
    private static boolean visible;
    private static int headerHeight;
    private static int phase = 0;
    private static final byte[] tokenSix = {6};
    private static final byte[] tokenFive = {5};
    private static final byte[] tokenTen = {10};
    private static final byte[] tokenEleven = {11};
    private static final byte[] tokenTwoA;
    private static final byte[] tokenTwoB;
    private static final byte[] tokenThreeA;
    private static final byte[] tokenThreeB;
    private static boolean loadingDone;
    private static int lineCount;
    private static int charTick;
    private static String currentText;
    private static int textY;
    private static char[] suffixChars;
    private static int textWidth;
    private static int suffixWidth;
    private static Rect boxRect;
    private static boolean showMenuBar;
    /**
     * Length of the array a cache hit in openResource wrapped, or -1 when the stream came from
     * somewhere else.
     */
    private static int lastLength;
    /**
     * When set, cached bytes are still returned but dropped from the cache right after use.
     */
    private static boolean cacheDisabled;
    private static int loadedSection;
    /**
     * Bytes of the section stream already consumed, used to skip forward or decide to reopen.
     */
    private static int sectionSize;
    /**
     * recordIds and recordOffsets describe the current section; recordOffsets[i + 1] -
     * recordOffsets[i] is the size of record i.
     */
    private static int[] recordIds;
    private static int[] recordOffsets;
    private static DataInputStream dataStream;
    /**
     * Whole record read by the last packed lookup, so loadBytes can reuse it without rereading the
     * stream.
     */
    private static byte[] lastChunk;
    private static byte[] readBuffer;
    /**
     * Maps Integer resource ids to their loaded byte arrays.
     */
    private static Hashtable cache;
    private static String[] stringKeys;
    private static String[] stringValues;
    private static int[] stringIds;
    /**
     * Real resource ids, looked up by the low 15 bits of an indirect id.
     */
    private static int[] resourceIndex;
    /**
     * Index into the string tables chosen by selectBank, or -1 for "multi".
     */
    private static int currentBank;
    private static GameScreen borderIcon;
    private static boolean menuActive;
    private static boolean hasLines;
    private static String labelText;
    private static boolean labelCentered;
    private static boolean scrollable;
    private static int visibleLines;
    private static int firstRow;
    private static int scrollOffset;
    /**
     * Result of wrapLines; the row count used for layout is the length of element 1.
     */
    private static char[][] wrappedRows;
    private static Rect textArea;
    private static Rect textBounds;

    /**
     * Standard binary search over an ascending array, returning the index of key or -1. A negative
     * rangeEnd searches the whole array, otherwise only indices 0 to rangeEnd. Example: {2, 5, 9}
     * with key 9 checks mid 1 (value 5), moves start to 2, then finds 9 at index 2.
     */
    public static int binarySearch(int[] numbers, int key, int n, int rangeEnd) {
        int start = 0;
        int end = (rangeEnd < 0) ? numbers.length - 1 : rangeEnd;
        while (start <= end) {
            // The shift halves the sum.
            int mid = (start + end) >> 1;
            int midValue = numbers[mid];

            if (midValue == key) {
                return mid;
            } else if (key < midValue) {
                end = mid - 1;
            } else if (key > midValue) {
                start = mid + 1;
            }
        }
        return -1;
    }

    /**
     * Sleeps the calling thread; an interrupt just ends the sleep early.
     */
    public static void pause(long l) {
        try {
            Thread.sleep(l);
        } catch (InterruptedException _ex) {
        }
    }

    /**
     * Builds a fixed prefix, an underscore and the slot number, so every save slot is a separate
     * record store.
     */
    private static String recordStoreName(int slot) {
        return new StringBuffer().append(String.valueOf("familyfeuduk")).append("_").append(String.valueOf(slot)).toString();
    }

    /**
     * Failures, such as a store that does not exist, are ignored.
     */
    private static void deleteRecordStore(int i) {
        try {
            RecordStore.deleteRecordStore(recordStoreName(i));
        } catch (Exception _ex) {
        } 
    }

    /**
     * True only when the store opens without being created and holds at least one record; any
     * exception counts as absent.
     */
    private static boolean recordStoreExists(int i) {
        RecordStore recordstore = null;
        int j = 0;
        try {
            // The false flag opens an existing store only, so checking never creates one.
            recordstore = RecordStore.openRecordStore(recordStoreName(i), false);
            j = recordstore.getNumRecords();
        } catch (Exception _ex) {
        }
        closeStore(recordstore);
        return j != 0;
    }

    /**
     * Reads record 1 of the slot's store, returning null if the store or record is missing.
     */
    private static byte[] readRecord(int i, int j) {
        RecordStore recordstore = null;
        byte abyte0[] = null;
        try {
            recordstore = RecordStore.openRecordStore(recordStoreName(i), false);
            abyte0 = recordstore.getRecord(1);
        } catch (Exception _ex) {
        }
        closeStore(recordstore);
        return abyte0;
    }

    /**
     * Writes the data as record 1 of the slot's store, creating the store when needed, and reports
     * whether a write succeeded.
     */
    private static boolean writeRecord(int i, int j, byte abyte0[]) {
        boolean flag = false;
        RecordStore recordstore = null;
        String s = recordStoreName(i);
        try {
            try {
                recordstore = RecordStore.openRecordStore(s, false);
            } catch (Exception _ex) {
                closeStore(null);
                // Opening without create failed, so the store is created this time.
                recordstore = RecordStore.openRecordStore(s, true);
            }
            // On an existing store this overwrites record 1.
            recordstore.setRecord(1, abyte0, 0, abyte0.length);
            flag = true;
        } catch (InvalidRecordIDException _ex) {
            // the store has no record yet
            try {
                // In a freshly created store the first added record gets id 1, so later setRecord
                // calls find it.
                recordstore.addRecord(abyte0, 0, abyte0.length);
                flag = true;
            } catch (Exception _ex2) {
            }
        } catch (Exception _ex) {
        }
        // Runs on every path, including failures, so the store is never left open by this method.
        closeStore(recordstore);
        return flag;
    }

    private static void closeStore(RecordStore recordstore) {
        if (recordstore != null) {
            try {
                recordstore.closeRecordStore();
            } catch (Exception _ex) {
            }
        }
    }

    /**
     * Replaces each numbered placeholder "%0s", "%1s", and so on with the matching argument, then
     * turns any plain "%s" left over into "s". Example: "%0s scored %1s" with {"Ann", "40"} gives
     * "Ann scored 40".
     */
    private static String formatArgs(String s, String args[]) {
        for (int j = 0; j < args.length; j++) {
            s = replaceAll(s, new StringBuffer().append("%").append(j).append("s").toString(), args[j]);
        }
        return replaceAll(s, "%s", "s");
    }

    /**
     * Replaces every occurrence by rebuilding the string around the first match until none is
     * left; a null replacement deletes the matches.
     */
    private static String replaceAll(String s, String s1, String s2) {
        if (s2 == null) {
            s2 = "";
        }
        int i;
        while ((i = s.indexOf(s1)) != -1) {
            s = new StringBuffer().append(s.substring(0, i)).append(s2).append(s.substring(i + s1.length())).toString();
        }
        return s;
    }

    /**
     * Copies the elements in order; every element must be a String or copyInto throws
     * ArrayStoreException.
     */
    private static String[] vectorToArray(Vector vector) {
        String as[] = new String[vector.size()];
        vector.copyInto(as);
        return as;
    }

    /**
     * Only the exact strings "true" and "1" count as true; null and anything else give false.
     */
    private static boolean parseBoolean(String s) {
        return "true".equals(s) || "1".equals(s);
    }

    /**
     * Resets the slot's delay to zero, so it fires once unless a delay is set afterwards.
     */
    private static void startTimer(int slot, int i) {
        delays[slot] = 0;
        timerCounter[slot] = i;
        timerActive[slot] = true;
    }

    /**
     * Counts the slot down by the given step and returns true on the tick it reaches zero or
     * below. A slot with a positive delay restarts by adding the delay to the overshoot, so timing
     * does not drift; with no delay it stops. Example: counter 100, step 30, delay 0 returns true
     * on the fourth call with the counter at -20 and the slot turned off.
     */
    private static boolean tickTimer(int slot, int i) {
        boolean flag = false;
        if (timerActive[slot]) {
            timerCounter[slot] -= i;
            if (timerCounter[slot] <= 0) {
                if (delays[slot] > 0) {
                    timerCounter[slot] += delays[slot];
                } else {
                    timerActive[slot] = false;
                }
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Covers the whole screen area in one colour, ignoring any clip already set.
     */
    private static void fillBackground(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static void clipToScreen(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * True only when the buffered digits equal keyCode exactly, and then clears the buffer so the
     * code fires once. Example: typing 1 then 2 gives 0x12, which matches consumeKey(0x12), but
     * typing 3, 1, 2 gives 0x312, which does not.
     */
    private static boolean consumeKey(int keyCode) {
        if (keyBuffer == keyCode) {
            keyBuffer = 0;
            return true;
        }
        return false;
    }

    /**
     * On press, records the key in keyBuffer, turns soft keys into command flags, and sets input
     * flags for other keys; on release it clears every held flag at once.
     */
    public static void handleKey(int i, boolean flag) {
        int j = keyToFlag(i);
        if (flag) {
            // the last typed digits, one hex nibble per key
            if (i >= '0' && i <= '9') {
                // Shifting by four keeps the last eight keys in the int and drops older ones off
                // the top.
                keyBuffer = (keyBuffer << 4) | (i - 48);
            } else if (i == '*') {
                keyBuffer = (keyBuffer << 4) | 10;
            } else if (i == '#') {
                keyBuffer = (keyBuffer << 4) | 11;
            }
            boolean flag1 = false;
            int k = 1;
            int l = -1;
            // When reversed, the soft keys swap roles, so keyLeft selects the right command and
            // keyRight the left.
            if (reversed) {
                k = -1;
                l = 1;
            }
            // Either sign of the stored soft-key code is accepted.
            if (i == keyLeft || i == -keyLeft) {
                flag1 = true;
            } else if (i == keyRight || i == -keyRight) {
                flag1 = true;
                k = l;
            }
            if (flag1) {
                Command command = leftCommand;
                char ac[] = leftLabel;
                if (k == -1) {
                    command = rightCommand;
                    ac = rightLabel;
                }
                // A command is only triggered when its soft key currently shows a label.
                if (ac != emptyLabel) {
                    updateCommandFlags(command);
                }
                flag1 = true;
            }
            if (!flag1) {
                if (i == keyFire) {
                    // Fire gives the same flags as the right-priority command in
                    // updateCommandFlags.
                    addFlags(0xa00000);
                } else {
                    // These two bits are pressed-only events and are never kept in keysHeld.
                    if (j != 0x400000 && j != 0x200000) {
                        keysHeld |= j;
                    }
                    addFlags(j);
                }
            }
        } else {
            keysHeld = 0;
        }
    }

    /**
     * Maps a key code to input bits, checking digits and '*'/'#' first and then the MIDP game
     * action. Digits 2, 4, 6, 8 and 5 also carry the bit of the matching direction or fire:
     * 0x40100 includes 256 (UP), 65600 includes 64 (LEFT), 16416 includes 32 (RIGHT), 4224
     * includes 128 (DOWN), and 0x1008010 includes 0x1000010 (FIRE).
     */
    private static int keyToFlag(int keyCode) {
        switch (keyCode) {
            case 35: // '#'
                return 1024;

            case 42: // '*'
                return 512;

            case 48: // '0'
                return 0x100000;

            case 49: // '1'
                return 0x80000;

            case 50: // '2'
                return 0x40100;

            case 51: // '3'
                return 0x20000;

            case 52: // '4'
                return 65600;

            case 53: // '5'
                return 0x1008010;

            case 54: // '6'
                return 16416;

            case 55: // '7'
                return 8192;

            case 56: // '8'
                return 4224;

            case 57: // '9'
                return 2048;
        }

        int gameAction = 0;
        try {
            // getGameAction throws for key codes the device does not know, and that case falls
            // through to 0.
            gameAction = ((Canvas) (canvas)).getGameAction(keyCode);
        } catch (Exception _ex) {
        }

        // The cases are the MIDP constants UP=1, LEFT=2, RIGHT=5, DOWN=6, FIRE=8 and GAME_A to
        // GAME_D=9 to 12.
        switch (gameAction) {
            case 2: // '\002'
                return 64;
            case 6: // '\006'
                return 128;
            case 1: // '\001'
                return 256;
            case 5: // '\005'
                return 32;
            case 9: // '\t'
                return 8;
            case 10: // '\n'
                return 4;
            case 11: // '\013'
                return 2;
            case 12: // '\f'
                return 1;
            case 8: // '\b'
                return 0x1000010;
        }
        return 0;
    }

    /**
     * True only when every bit of mask is set, so a combined mask needs all its keys.
     */
    public static boolean isKeyActive(int mask) {
        return (keysActive & mask) == mask;
    }

    private static void addFlags(int i) {
        keysPressed |= i;
    }

    /**
     * A command whose priority matches neither stored priority, or a null command, adds nothing.
     */
    public static void updateCommandFlags(Command command) {
        if (command != null) {
            int i;
            if ((i = command.getPriority()) == leftPriority) {
                addFlags(0x1400000);
            } else if (i == rightPriority) {
                addFlags(0xa00000);
            }
        }
    }

    /**
     * Bits 0 and 2 choose the left label and bits 1, 3 and 4 choose the right one; a combination
     * outside the listed cases leaves that side empty with index -1. Example: flags 6 gives left
     * index 1 and right index 2, then both labels are read from labelTable.
     */
    private static void setLabels(int flags) {
        switch (flags & 5) {
            default:
                leftLabel = emptyLabel;
                leftIndex = -1;
                break;
            case 4: // '\004'
                leftLabel = labelOne;
                leftIndex = 1;
                break;
            case 1: // '\001'
                leftLabel = labelFour;
                leftIndex = 0;
                break;
        }
        switch (flags & 0x1a) {
            case 2: // '\002'
                rightLabel = labelTwo;
                rightIndex = 2;
                break;
            case 16: // '\020'
                rightLabel = labelFive;
                rightIndex = 4;
                break;
            case 8: // '\b'
                rightIndex = 3;
                break;
            default:
                rightLabel = emptyLabel;
                rightIndex = -1;
                break;
        }
        if (leftIndex != -1) {
            leftLabel = labelTable[leftIndex];
        } else {
            leftLabel = emptyLabel;
        }
        if (rightIndex != -1) {
            rightLabel = labelTable[rightIndex];
        } else {
            rightLabel = emptyLabel;
        }
    }

    /**
     * Takes both current soft commands off the canvas; the fields themselves keep their values.
     */
    private static void removeCommands() {
        Command command = leftCommand;
        Command command1 = rightCommand;
        if (command != null) {
            ((Displayable) (canvas)).removeCommand(command);
        }
        if (command1 != null) {
            ((Displayable) (canvas)).removeCommand(command1);
        }
    }

    private static void resetFlags() {
        showMenuBar = false;
        menuActive = false;
    }

    /**
     * Creates four tweens for each bar chain and measures the header from Panel.bounds; it must
     * run before placeBars, advanceBars or updateSliders, which use these arrays.
     */
    private static void initBars() {
        barsMain = new Tween[4];
        barsAlt = new Tween[4];
        for (int i = 0; i < 4; i++) {
            barsMain[i] = new Tween();
            barsAlt[i] = new Tween();
        }
        barsExtra = new Tween[4];
        for (int i = 0; i < 4; i++) {
            barsExtra[i] = new Tween();
        }
        barsBack = new Tween[4];
        for (int i = 0; i < 4; i++) {
            barsBack[i] = new Tween();
        }
        // Element 3 minus element 1 of Panel.bounds gives the header height used by layoutBox.
        headerHeight = Panel.bounds[3] - Panel.bounds[1];
        headerSprite.attach(sceneInstance, 2, 0);
        headerSprite.ready = true;
        if (phase != 1) {
            phase = 1;
        }
    }

    /**
     * Only the first tween of each chain is advanced here; scrollTarget then follows the back
     * chain.
     */
    private static void advanceBars(int dt) {
        elapsed += dt;
        barsMain[0].advance(dt);
        barsAlt[0].advance(dt);
        barsExtra[0].advance(dt);
        barsBack[0].advance(dt);
        scrollTarget = barsBack[0].getValue();
    }

    private static void drawHeader(Graphics g) {
        if (visible) {
            // Centres the border icon horizontally, 5 pixels below the top.
            borderIcon.draw(g, (screenWidth >> 1) - (borderIcon.getWidth2() >> 1), 5);
        }
    }

    /**
     * Sets up the two bar chains relative to the bottom of the screen. Example with font height 16
     * and screen height 320: half is 8, quarter is 4 and baseY is 300, so the main chain gets
     * stages 320 to 292 and 292 to 300, and the second chain gets 320 to 288 and 288 to 300.
     */
    private static void placeBars() {
        TextFont textFont = font;
        Object obj = null;
        int fontHeight = textFont.height;
        int startY = screenHeight;
        int half = fontHeight / 2;
        int quarter = fontHeight / 4;
        int baseY = screenHeight - (fontHeight + quarter);

        // main bar: slides in and settles at the base line
        barsMain[0].configure(startY, baseY - half, 100, 0);
        barsMain[0].next = barsMain[1];
        barsMain[1].configure(baseY - half, baseY, 80, 0);
        barsMain[1].next = null;

        // second bar: waits, then follows the same path
        barsAlt[0].configure(startY, startY, 1, 200);
        barsAlt[0].next = barsAlt[1];
        barsAlt[1].configure(startY, baseY - (half + quarter), 100, 0);
        barsAlt[1].next = barsAlt[2];
        barsAlt[2].configure(baseY - (half + quarter), baseY, 80, 0);
        barsAlt[2].next = null;
    }

    private static void markActive() {
        if (!visible) {
            visible = true;
        }
    }

    /**
     * Rebuilds the back chain from the screen width and copies its starting value into
     * scrollTarget.
     */
    private static void updateSliders() {
        Tween.setupThreeStage(barsBack, screenWidth, 0, 300, 500);
        scrollTarget = barsBack[0].getValue();
    }

    /**
     * Fills rect with the text box: 4 pixels in from each side, below the header when visible, and
     * one font line short of the bottom. Example: width 240, height 320, header 30, font 16 gives
     * x 4, y 35, width 232, height 269.
     */
    private static void layoutBox(Rect rect) {
        TextFont textFont = font;
        Object obj = null;
        int fontHeight = textFont.height;
        int top = 0;

        if (visible) {
            top = 5 + headerHeight;
        }

        rect.x = 4;
        rect.y = top;
        rect.width = screenWidth - 8;
        rect.height = screenHeight - (top + fontHeight);
    }

    /**
     * Picks one of the fixed byte arrays by token number, screen and state; even states and odd
     * states alternate between two arrays. A token number outside 0 to 2 or a state outside 0 to 3
     * gives null.
     */
    private static byte[] pickTokenBytes(int tokenNum, int screenNum, int state) {
        byte[] temp = null;

        if (tokenNum > 2) {
            return null;
        }
        if (screenNum == 0) {
            if (tokenNum == 0) {
                temp = tokenTwoB;
            } else if (tokenNum == 1) {
                if (state == 0) {
                    temp = tokenThreeA;
                } else if (state == 1) {
                    temp = tokenThreeB;
                } else if (state == 2) {
                    temp = tokenThreeA;
                } else if (state == 3) {
                    temp = tokenThreeB;
                }

            } else if (tokenNum == 2) {
                temp = tokenTwoA;
            }

        } else {
            if (tokenNum == 0) {
                temp = tokenFive;
            } else if (tokenNum == 1) {
                if (state == 0) {
                    temp = tokenTen;
                } else if (state == 1) {
                    temp = tokenEleven;
                } else if (state == 2) {
                    temp = tokenTen;
                } else if (state == 3) {
                    temp = tokenEleven;
                }

            } else if (tokenNum == 2) {
                temp = tokenSix;
            }

        }
        return temp;
    }

    /**
     * Exchanges b with the bytes of a starting at offset 41, so calling it twice with the same
     * arrays restores both; a needs at least 41 + b.length bytes.
     */
    private static void swapBytes(byte[] a, byte[] b) {
        for (int j = 0; j < b.length; j++) {
            byte temp = a[41 + j];
            a[41 + j] = b[j];
            b[j] = temp;
        }
    }

    /**
     * Measures the text and the suffix once here, so drawText can centre them every frame without
     * measuring again.
     */
    private static void startText(String text, int y) {
        textY = y;
        charTick = 0;
        lineCount = 0;
        currentText = text;

        textWidth = font.measureString(currentText);
        suffixWidth = font.measureChars(suffixChars);
    }

    /**
     * Adds char_rate to a counter and, each time it reaches 200, shows one more suffix mark,
     * cycling 0 to 3. Example: a rate of 50 takes four calls to move lineCount from 0 to 1.
     */
    private static void advanceText(int char_rate) {
        if (!loadingDone) {
            return;
        }

        charTick += char_rate;
        if (charTick >= 200) {
            charTick = 0;
            lineCount = (lineCount + 1) % 4;
        }
    }

    /**
     * Draws the centred text and then lineCount suffix marks; nothing is drawn until loadingDone
     * is set.
     */
    private static void drawText(Graphics g) {
        if (!loadingDone) {
            return;
        }

        int lineX = ((screenWidth - textWidth) >> 1);

        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the x and y given are the top-left corner.
        font.drawRun(
                g,
                currentText.toCharArray(),
                0,
                currentText.length(),
                lineX,
                textY,
                g.getClipX(),
                g.getClipY(),
                g.getClipWidth(),
                g.getClipHeight(),
                20
        );

        // up to three suffix marks after the text
        int xWidth = lineX + (textWidth + 1);
        int i = 0;
        while (i < lineCount) {
            font.drawChars(g, suffixChars, xWidth, textY, 20);
            // Each further mark starts two pixels after the previous one.
            xWidth += suffixWidth + 2;
            i++;
        }
    }

    /**
     * Lays out a scrolling text box for the given text: starts the bar animations, fits the box
     * under the header and border icon, wraps the text with smallFont and works out how many lines
     * fit.
     */
    private static void showText(String text) {
        // The box is only marked active when no menu or text box was already showing.
        if (!showMenuBar && !menuActive) {
            markActive();
        }

        // Both flags are cleared before showMenuBar is set, so menuActive is always false
        // afterwards.
        resetFlags();

        showMenuBar = true;

        placeBars();
        updateSliders();

        Rect region = boxRect;
        layoutBox(region);
        if (visible) {
            region.y += borderIcon.getHeight2() + 5;
            region.height -= borderIcon.getHeight2() + 5;
        }

        scrollable = false;
        firstRow = 0;
        scrollOffset = 0;
        hasLines = true;
        labelCentered = true;
        labelText = text;

        textArea.setFrom(region);
        textBounds.setFrom(region);

        int totalLines;
        int height;
        totalLines = (wrappedRows = smallFont.wrapLines(text, textArea.width))[1].length;
        height = totalLines * smallFont.height;
        if (height > totalLines) {
            // A box with no height takes the full height of the text.
            if (textArea.height <= 0) {
                textArea.height = height;
            } else {
                // leave room for the scroll marks above and below
                int iconHeight = instance.getHeight2();
                // Reserves one and a half icon heights at the top and again at the bottom.
                // Example: an icon 10 high gives a margin of 15, moving y down by 15 and shrinking
                // the height by 30.
                int margin = iconHeight + iconHeight / 2;
                scrollable = true;
                textArea.y += margin;
                textArea.height -= margin << 1;
            }
        }
        // Never more lines than the text has, nor more than fit in the area.
        visibleLines = Math.min(totalLines, textArea.height / smallFont.height);
        scrollOffset = scrollTarget;
    }

    /**
     * Reads the table resource: an int count and that many ints into resourceIndex, then an
     * unsigned byte count and, for each entry, a UTF key, a UTF value and an int id. A read error
     * is swallowed, leaving whatever was filled before it.
     */
    private static void loadStringTable() {
        try {
            DataInputStream in = openResource(537657636);

            resourceIndex = new int[in.readInt()];
            for (int i = 0; i < resourceIndex.length; i++) {
                resourceIndex[i] = in.readInt();
            }
            int l = in.readUnsignedByte();
            stringKeys = new String[l];
            stringValues = new String[l];
            stringIds = new int[l];

            for (int i = 0; i < l; i++) {
                stringKeys[i] = in.readUTF();
                stringValues[i] = in.readUTF();
                stringIds[i] = in.readInt();
            }
            in.close();
        } catch (IOException _ex) {
        }
    }

    /**
     * "multi" selects -1; any other name selects the index of the matching key, or 0 when none
     * matches.
     */
    private static void selectBank(String s) {
        currentBank = 0;
        if (!"multi".equals(s)) {
            for (int i = 0; i < stringKeys.length; i++) {
                if (stringKeys[i].equals(s)) {
                    currentBank = i;
                    break;
                }
            }
        } else {
            currentBank = -1;
        }
        // Cached bytes may belong to the old bank, since bank-relative ids in openResource resolve
        // through currentBank.
        cache.clear();
    }

    /**
     * Returns the whole contents of a resource, from the cache when present, otherwise by opening
     * it and reading everything.
     */
    private static byte[] loadBytes(int resourceId) {
        // Ids whose bits under 0x1f000000 equal this constant are indirect: the low 15 bits select
        // the real id from resourceIndex.
        if ((resourceId & 0x1f000000) == 100663296) {
            resourceId = resourceIndex[resourceId & 0x7fff];
        }
        byte abyte0[] = null;
        Integer integer = new Integer(resourceId);
        Object obj1 = cache.get(integer);
        Object obj = null;
        if (obj1 instanceof byte[]) {
            abyte0 = (byte[]) (byte[]) cache.get(integer);
        }
        if (abyte0 == null) {
            DataInputStream datainputstream;
            if ((datainputstream = openResource(resourceId)) != null) {
                try {
                    // lastChunk and lastLength were set by the openResource call just above and
                    // say how the stream was produced.
                    if (lastChunk != null) {
                        abyte0 = lastChunk;
                        datainputstream.close();
                    } else if (lastLength >= 0) {
                        abyte0 = readBytes(datainputstream, lastLength);
                    } else {
                        // With no known length, the stream is copied through readBuffer until read
                        // returns -1.
                        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                        int i = 0;
                        do {
                            if ((i = datainputstream.read(readBuffer)) == -1) {
                                break;
                            }
                            bytearrayoutputstream.write(readBuffer, 0, i);
                        } while (true);
                        abyte0 = bytearrayoutputstream.toByteArray();
                        datainputstream.close();
                        bytearrayoutputstream.close();
                    }
                    if (abyte0 != null) {
                        cache.put(integer, abyte0);
                    }
                } catch (IOException _ex) {
                }
            }
        }
        // Runs even when the bytes came from the cache, so with caching off nothing stays stored.
        if (cacheDisabled) {
            cache.remove(integer);
        }
        return abyte0;
    }

    /**
     * Opens a resource as a stream from one of three sources: the cache, a record inside a packed
     * section, or a classpath file named by the id in hex. Returns null when the classpath file is
     * missing or an IOException occurs.
     */
    public static DataInputStream openResource(int resourceId) {
        if ((resourceId & 0x1f000000) == 100663296) {
            resourceId = resourceIndex[resourceId & 0x7fff];
        }
        // Reset on every call so loadBytes never sees values left over from an earlier resource.
        lastLength = -1;
        lastChunk = null;

        try {
            Integer integer = new Integer(resourceId);
            byte abyte0[] = null;
            // Ids whose bits under 0x1f000000 equal this constant always bypass the cache lookup.
            if ((resourceId & 0x1f000000) != 16777216) {
                abyte0 = (byte[]) (byte[]) cache.get(integer);
            }
            if (cacheDisabled) {
                cache.remove(integer);
            }
            if (abyte0 != null) {
                lastLength = abyte0.length;
                return new DataInputStream(new ByteArrayInputStream(abyte0));
            }

            if ((resourceId & 0x20000000) != 0) {
                // packed resource: section in bits 16-23, record id in the low bits
                int section = (resourceId >>> 16) & 0xff;
                int resourceIdx = resourceId & 0x7fff;

                // Section 255 means the section of the current bank, taken from the low 15 bits of
                // its entry in stringIds.
                if (section == 255) {
                    section = stringIds[currentBank] & 0x7fff;
                }

                if (section != loadedSection) {
                    readHeader(section);
                }
                int i = 0;
                // Linear search for the record whose low 15 bits match the requested index.
                do {
                    if (i >= recordIds.length) {
                        break;
                    }
                    if ((recordIds[i] & 0x7fff) == resourceIdx) {
                        break;
                    }
                    i++;
                } while (true);
                int recordOffset = recordOffsets[i];
                // The size comes from the next offset, so recordOffsets needs one more entry than
                // there are records.
                int recordSize = recordOffsets[i + 1] - recordOffset;
                // the section stream only reads forward, so reopen it to go back
                if (recordOffset < sectionSize) {
                    readHeader(section);
                }
                // Example: with 100 bytes already consumed and a record at offset 150 of size 40,
                // 50 bytes are skipped, 40 read, and sectionSize becomes 190; a later record at
                // offset 120 then forces a reopen.
                int skipSize = recordOffset - sectionSize;
                if (skipSize > 0) {
                    dataStream.skip(skipSize);
                }
                // The record is read in full so the caller gets an in-memory stream and loadBytes
                // can reuse lastChunk.
                lastChunk = readBytes(dataStream, recordSize);

                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(lastChunk));
                sectionSize += skipSize + recordSize;
                return datainputstream;
            }

            // The low 15 bits in hex name the file, for example id 0x2a opens "/2a".
            String s = new StringBuffer().append("/").append(Integer.toHexString(resourceId & 0x7fff)).toString();
            InputStream inputstream;
            // Any class in the same application can locate the resource; the String class is used
            // only for that lookup.
            if ((inputstream = s.getClass().getResourceAsStream(s)) == null) {
                return null;
            }
            return new DataInputStream(inputstream);
        } catch (IOException _ex) {
            return null;
        }
    }
}
