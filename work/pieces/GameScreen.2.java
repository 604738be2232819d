/*
 * Runs the game as a frame loop over static state. One thread at a time claims the loop under the
 * canvas lock. Each pass waits until at least 10 ms have passed, measures the frame time, and,
 * holding the midlet lock, latches the keys and steps the screen that screenId names, passing any
 * new screen number to runAction. Screen ids of 100 and above are in-game. There a stage machine
 * (currentStage) and, in stage 4, a sub-state machine (lastState) drive tweens, dialogs and
 * scoring. Lower ids are boot, intro and menu screens. A pass ends with a forced repaint.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Instances are built from loadResource results during screen 3 and screen 12. The loop and
 * everything it touches are static, so all of them share this one set of fields.
 */
public final class GameScreen {
   private int cursorX;
   private int cursorY;
   private static ScreenState[] buttons;
   private static Rect bufferA;
   private static GameScreen currentView;
   private static Glyph[] answerSlots;
   private static Panel backgroundPanel;
   private static int currentMode;
   private static boolean firstFrame;
   private static Rect bounds;
   private static int scrollX;
   private static int scrollOffset;
   private static Panel defaultPanel = new Panel();
   /**
    * Incremented once each time a pending refresh dialog is dismissed while inGame is set.
    */
   private static int frameTime;
   private static ProgressBar background;
   private static Glyph[] answerEntries;
   private static TextBlock[] labels2;
   /**
    * Maps the focused list position coins to the item id that deselectItem and onItemTapped
    * receive.
    */
   private static int[] indices;
   private static Sprite cursorSprite;
   private static TextLine currentScreen;
   /**
    * Number of list rows shown at once. The dialogMode 2 key handling scrolls firstVisible2 so
    * that coins stays between firstVisible2 and firstVisible2 + capacity - 1.
    */
   private static int capacity;
   /**
    * Index of the focused entry in the dialogMode 2 list. The wrap-around key handling keeps it
    * between 0 and activeCount - 1, and it indexes indices.
    */
   private static int coins;
   /**
    * Number of entries in the dialogMode 2 list. Wrapping sends focus to activeCount - 1 from the
    * top, and back to 0 from the bottom.
    */
   private static int activeCount;
   /**
    * First visible row of the dialogMode 2 list. It changes only when focus moves past a window
    * edge or wraps, and refreshList is called after each change.
    */
   private static int firstVisible2;
   /**
    * Toggled by a cheat code while the dialogMode 2 list is shown and cheats are enabled.
    */
   public static boolean paused;
   private static Rect dirtyHeader = new Rect();
   private static Rect itemPanelA = new Rect();
   /**
    * These resource-backed instances are created in screen 3's initialization, in a fixed order,
    * each from its own resource id.
    */
   public static GameScreen instance;
   public static GameScreen arrowDown;
   private static GameScreen fontSmall;
   private static GameScreen fontMedium;
   private static GameScreen fontLarge;
   private static GameScreen dialogScene;
   private static GameScreen encodeSpriteId;
   /**
    * Assigned the same object as dialogScene during initialization rather than a separately loaded
    * resource.
    */
   private static GameScreen backScreen;
   private static GameScreen sceneInstance;
   private static TextFont font;
   /**
    * After initialization this refers to the same TextFont object as font, not to the one created
    * just before it.
    */
   public static TextFont smallFont;
   /**
    * Its monitor elects the single loop thread. It is also repainted at the end of every pass once
    * initialized is false.
    */
   private static GameCanvas canvas;
   /**
    * Each frame's update runs while holding this object's monitor, so code that locks it sees
    * state between frames only. It is also the Runnable given to worker threads and the source of
    * application properties.
    */
   public static GameMIDletFAMFEUD midlet;
   /**
    * Ten slots for background threads that run the midlet. Slot releaseAll is filled when busy3 is
    * handled, an empty slot 0 lets screen 12 load, and a filled slot 9 holds gameplay setup back.
    */
   public static Thread[] workerThreads = new Thread[10];
   /**
    * Slot index in workerThreads for the next thread the loop starts when busy3 is set.
    */
   public static int releaseAll;
   /**
    * When set, the loop first waits for any running worker, reported by activeWorkerSlot, and
    * skips the rest of each frame while it waits. Once none runs, it clears the flag and starts a
    * new midlet thread.
    */
   private static boolean busy3 = false;
   /**
    * Set before every forced repaint so the paint code can tell a frame is ready to draw.
    */
   private static boolean needsRepaint = true;
   /**
    * While true, passes only keep time: no key latching, no update and no repaint happen. It
    * starts true, so updates begin only once it has been cleared.
    */
   private static boolean initialized = true;
   private static boolean showPausedOverlay = false;
   private static int screenHeight;
   private static int screenWidth;
   /**
    * Timestamp taken at the start of the previous frame. The spin at the top of each pass measures
    * the 10 ms minimum from it.
    */
   private static long startTime;
   /**
    * Frame time of the previous pass. It is reused in place of any measured frame longer than one
    * second.
    */
   private static long endTime;
   /**
    * Running total of all frame times the loop has measured.
    */
   private static long lastTime;
   /**
    * When nonzero, each pass sleeps 100 ms after repainting. When zero, the computed sleep is 0
    * for any non-negative frame time.
    */
   public static int busyFlag = 0;
   /**
    * The thread allowed to run the loop. Setting it to null, on screen 31 or when an exception
    * escapes a pass, ends the loop after the current pass.
    */
   private static Thread gameThread;
   /**
    * The thread currently inside the loop. It is claimed under the canvas lock and cleared on exit
    * so that a later gameThread can take over.
    */
   private static Thread soundThread;
   private static String demoUrl;
   /**
    * Demo flag from the application properties. It stays true only when a demo URL is also
    * present. It lets the back key on screen 15 go to screen 18, and it makes initialization read
    * record store 2.
    */
   private static boolean paused2;
   /**
    * Enables the cheat-code checks. Both reads take it from the same cheat-enable application
    * property.
    */
   private static boolean showLabels;
   /**
    * Set from the softkey-reverse application property, the same value that swaps the command
    * priorities.
    */
   private static boolean musicEnabled;
   private static boolean hideMusicOption = false;
   public static boolean ignoreNotify = true;
   private static int canvasVariance;
   /**
    * Holds the MIDlet-Version application property, "0.0.0" when absent. One cheat code formats it
    * into a debug message.
    */
   private static String playerName;
   private static boolean needsRedraw2 = true;
   /**
    * Reset to seed on every gameplay frame that runs the main block.
    */
   private static int backgroundColor = 0;
   /**
    * Colour built by rgb from the components 15, 46 and 114 at class load. Gameplay frames copy it
    * into backgroundColor.
    */
   private static int seed = rgb(15, 46, 114);
   private static int seedB = rgb(252, 172, 4);
   private static String[] logLines = null;
   private static int index;
   /**
    * Gates playSound for pendingAction at the end of each frame. Screens 7 and 8 copy it from
    * soundPreference.
    */
   private static boolean musicEnabled2 = false;
   /**
    * Initialization loads it from the first boolean of settings record 0. It is false when no
    * record exists, and forced false on screens 7 and 8 when soundPreference is set.
    */
   private static boolean sfxOn = true;
   private static int currentSoundId = -1;
   /**
    * Two actors whose frames are set from pauseTicks and retryCount when results are pending in
    * archive mode, and reset to frame 0 at the stage-1 timer event.
    */
   private static Actor[] buttons2;
   private static Panel getPointPacked;
   private static Panel bottomBar;
   private static Panel layout;
   /**
    * Item id tapped on dialog dismissal when speed is 0. At the stage-1 timer event, any value
    * other than 255 calls selectOption instead of switching to screen mode 2.
    */
   private static int alphaValue;
   /**
    * Item id tapped on dialog dismissal when speed is 1.
    */
   private static int rightPos;
   /**
    * Arms the offsetX2 countdown in stage 1. It is set when dialogA opens and cleared when dialogA
    * is dismissed.
    */
   private static boolean redrawNeeded;
   /**
    * Delay countdown for stage 1, started at 1000 plus randomRange(0, 3000) when dialogA opens.
    * When it reaches zero, screen mode 0 is set and the colCount countdown starts.
    */
   private static int offsetX2;
   /**
    * Second stage-1 countdown, started at 1000. When it reaches zero, it queues a sound and calls
    * selectOption.
    */
   private static int colCount;
   private static int speed;
   /**
    * One-shot flag. When set, the next dialog dismissal in stage 1 clears it, switches to screen
    * mode 1 and activates the layout instead of running the usual dismissal handling.
    */
   private static boolean soundOn;
   private static boolean archiveLoaded;
   private static boolean dirtyFlagA = false;
   private static boolean showHint = false;
   private static int pauseTicks = 0;
   private static int retryCount = 0;
   /**
    * Copy of the demo flag. It picks screen 15, when set, or 28 as the destination when gameplay
    * ends through endDelay or menuOpen.
    */
   private static boolean confirmPressed;
   /**
    * A value of 5 suspends the whole gameplay block. A value of 1 sets endDelay to 1, which leaves
    * gameplay.
    */
   private static int lastKey;
   /**
    * A value of 5 means no pending step. Any other value is passed once to finishStep and then
    * reset to 5, and a value of 1 also ends gameplay in the same pass.
    */
   private static int endDelay;
   /**
    * Guards beginSetup so it runs on the first eligible gameplay frame only.
    */
   private static boolean paused3;
   /**
    * Id passed to playSound, or -1 when none is queued. Handlers queue it during a frame; the end
    * of the frame plays it if musicEnabled2 is set and always resets it.
    */
   private static int pendingAction = -1;
   private static int lastScore;
   private static int focusIndex;
   private static int hitCount;
   private static int currentValue;
   /**
    * When set, stage 2 does not call endRound when countRemaining reaches zero.
    */
   private static boolean isVersus;
   private static boolean flashing;
   private static int pendingIndex;
   private static boolean inGame;
   private static int initLives;
   private static int initLevel;
   private static Panel bannerBox;
   /**
    * The actor that the stage-3 tween moves horizontally at screenHeight. It is replaced by the
    * next entry of actorSetB.actors each time a slide finishes with moveMode 2.
    */
   private static Actor activeButton;
   /**
    * Chooses what happens when the stage-3 slide tween ends: 2 moves on to the next actor, 1 shows
    * a random line with the current actor and then becomes 0, and 0 does nothing.
    */
   private static int moveMode;
   private static int listSelection;
   /**
    * When 3 or more, the stage-3 timer event calls finishRound instead of starting another slide.
    */
   private static int menuPadding;
   /**
    * Tween array whose element 0 gives the stage-3 actor's x each frame. The confirm key finishes
    * it at once.
    */
   private static Tween[] resultItems;
   private static int lastSelection;
   private static boolean hasSelection;
   private static int loadDataTables;
   /**
    * Gates all stage-3 per-frame updates.
    */
   private static boolean listDirty;
   private static int initialValue = 3;
   private static Rect listBounds = new Rect();
   /**
    * With bannerSprite, the pair of actors moved by the stage-4 tweens. lastState and cardMode
    * decide which of the two a revealed choice applies to.
    */
   private static Actor leftButton;
   private static Actor bannerSprite;
   /**
    * iconsA and iconsB drive the x of leftButton and bannerSprite; iconsC and iconsD drive their y
    * in sub-state 0.
    */
   private static Tween[] iconsA;
   private static Tween[] iconsB;
   private static Tween[] iconsC;
   private static Tween[] iconsD;
   private static Tween[] bottomSlots;
   private static Panel backgroundPanel2;
   /**
    * Made visible at centerRect's centre x and top y once a slide in sub-state 2 or 3 finishes,
    * and hidden again when the 5000 wait ends.
    */
   private static Panel footerPanel;
   private static Panel centerBox;
   /**
    * Stage-4 sub-state, changed through changeState. The per-frame update and the dialog-dismissal
    * handler both switch on it. Sub-state 9 sets it to 11 after showing its message, so that
    * message appears once.
    */
   private static int lastState;
   /**
    * Picks sub-state 7 rather than 8 after sub-state 6, raises the meter limit from 25 to 40, and
    * swaps which actor a revealed choice applies to.
    */
   private static boolean cardMode;
   /**
    * Set when sub-state 8 finds both choices of the current row nonzero. The next dismissal then
    * calls advanceSlot instead of queuing a row.
    */
   private static boolean finished;
   /**
    * Row into choiceMatrix and archives. When it equals archives.length, the next dismissal in
    * sub-state 7 or 8 moves to sub-state 3.
    */
   private static int currentIndex;
   /**
    * Two glyph indices per row: column 0 is read in sub-state 7 and column 1 in sub-state 8. A
    * value of -1 means the row has no entry on that side.
    */
   private static int[][] choiceMatrix;
   private static StringTable[] archives;
   /**
    * Frame time accumulated after a slide finishes in sub-states 2 and 3. Reaching 5000, or
    * pressing the confirm key, which jumps it to 5000, moves on.
    */
   private static int alignX;
   /**
    * Frame time accumulated in sub-state 1 to drive the meter shown by menuBox.
    */
   private static int alignY;
   private static Effect menuBox;
   private static Panel bottomPanel;
   /**
    * Reveal timer for sub-states 7 and 8. It is set to 3000 when a row is queued; the value 3000
    * also marks the one frame on which the queued choice is evaluated.
    */
   private static int gapX;
   private static int baseX;
   private static boolean menuVisible;
   private static boolean flagP = false;
   private static boolean flagQ = false;
   private static Rect centerRect = new Rect();
   /**
    * Result codes 0, 1 or 2. animFrame is set for choices that apply to leftButton and animTimer
    * for choices that apply to bannerSprite; outcomes that concern both set both.
    */
   private static int animFrame = 0;
   private static int animTimer = 0;
   private static ViewState[] entries;
   private static Rect mainRect;
   private static GameScreen backScreen2;
   /**
    * Sum of the points of collected strips. 200 is the threshold tested for the final outcome and
    * for the end message.
    */
   private static int currentScore;
   /**
    * Entry whose strip is being collected, or -1 when none.
    */
   private static int menuSelected;
   /**
    * Frame time accumulated while an entry is collected; dividing it by 100 gives the progress
    * passed to the caption.
    */
   private static int selectedStep;
   private static Panel cursorBox;
   /**
    * Per-timer active flags. The prompt handling starts timer 0 only when its flag is false.
    */
   private static boolean[] timerActive = new boolean[5];
   /**
    * Keys latched for the current frame, copied from keysPressed at the start of the update.
    */
   private static int keysDown;
   /**
    * Collects key presses between frames. Clearing it at the latch means each press is seen by one
    * frame's update.
    */
   private static int keysPressed;
   private static int ammo;
   /**
    * Key codes read from application properties, defaulting to -6, -7 and -8.
    */
   private static int keyLeft;
   private static int keyRight;
   private static int keyFire;
   private static boolean reversed;
   /**
    * Softkey commands labelled "+" and "-", both of Command type 1. Their priorities are swapped
    * when the softkey-reverse property is set.
    */
   private static Command leftCommand;
   private static Command rightCommand;
   /**
    * Default digit labels, replaced by localized strings on screen 5.
    */
   private static char[] labelOne = "1".toCharArray();
   private static char[] labelTwo = "2".toCharArray();
   private static char[] labelThree = "3".toCharArray();
   private static char[] labelFour = "4".toCharArray();
   private static char[] labelFive = "5".toCharArray();
   /**
    * Holds references to the label arrays themselves. After the fields are reassigned, the table
    * still shows the old text until screen 5 rebuilds it in the same order.
    */
   private static char[][] labelTable = {labelFour, labelOne, labelTwo, labelThree, labelFive};
   private static int leftPriority;
   private static int rightPriority;
   /**
    * Progress through stage 0: 0 before its first message, 1 after it, 2 after the first
    * dismissal, 3 after the second.
    */
   private static int statusCode;
   private static boolean initDone;
   /**
    * Copied into lineStart every frame while the menu bar is shown.
    */
   private static int scrollTarget;
   /**
    * Holds the gameplay block off. It is cleared on a frame where no abort to screen 24 is taken.
    */
   private static boolean busy;
   private static boolean aborted;
   private static boolean skipInput;
   /**
    * Request to leave gameplay on the next gameplay frame. It is cleared when acted on.
    */
   private static boolean menuOpen;
   private static boolean loadingDone;
   private static boolean showMenuBar;
   private static boolean useIntern;
   private static String helpText;
   private static boolean busy2;
   /**
    * Set once the key sequence has been completed. From then on, the in-game branch handles
    * numeric code entry whenever pendingError is -1.
    */
   private static boolean debugSound;
   /**
    * Is -1 while a code can be typed. Pressing key 512 stores the parsed code here, which ends
    * entry.
    */
   private static int pendingError;
   /**
    * Current screen number. Screen 2 assigns 3 directly; every other change goes through
    * runAction.
    */
   private static int screenId;
   /**
    * Chosen on screen 37: true unless the option at selIndex 1 is picked. Screens 7 and 8 copy it
    * into musicEnabled2.
    */
   private static boolean soundPreference;
   /**
    * pendingCount and pendingMessage describe the screen-25 message and where it goes next.
    * returnPending additionally calls leaveState when that target is 18.
    */
   private static int pendingCount;
   private static String pendingMessage;
   private static boolean returnPending;
   /**
    * Frame countdown for screen 42. It is decremented only while that screen is active, and
    * reaching zero moves to screen 18.
    */
   private static int nextState;
   /**
    * When positive, the back key on screens other than 28 and a demo screen 15 goes to action 1.
    */
   private static int opTop;
   /**
    * Reset to defaultAnchorX and defaultAnchorY each frame; screen 9 overrides them to animate the
    * logo.
    */
   private static int anchorX;
   private static int anchorX2;

    /**
     * Body of the loop thread. It returns at once if another thread is already looping and this
     * one is not gameThread; otherwise it waits for the old thread to leave and then runs passes
     * until gameThread changes.
     */
    public static void runGameLoop() {
        Thread thread = Thread.currentThread();
        synchronized (canvas) {
            while (soundThread != null) {
                // A thread that is not gameThread gives up instead of queueing, so only gameThread
                // ever replaces a running loop.
                if (gameThread != thread) {
                    return;
                }

                // Wait for the previous loop thread to exit before taking over.
                long sleepWait = 50L;
                try {
                    Thread.sleep(sleepWait);
                } catch (InterruptedException ex) {
                    // Retry until the previous loop thread exits.
                }
            }

            // The claim happens while the canvas lock is still held, so two threads cannot both
            // pass the check and claim the loop.
            soundThread = thread;
        }

        // The loop runs while gameThread is this thread. Nulling or replacing gameThread ends it
        // after the current pass.
        while (gameThread == soundThread) {
            showPausedOverlay = false;

            try {
                long now;
                long dt;
                // Spins without sleeping until 10 ms have passed since the last frame start, which
                // sets the minimum frame length. dt is that frame's measured duration.
                while ((dt = (now = System.currentTimeMillis()) - startTime) < 10L) {
                    // Wait until 10 ms have passed since startTime before continuing.
                }

                startTime = now;
                // A stall longer than one second, such as a 3000 ms suspend, reuses the previous
                // frame's dt (for example 16) so animations do not jump ahead.
                if (dt > 1000L) {
                    dt = endTime;
                }

                endTime = dt;
                // Updates start only after initialized is cleared. Until then passes just keep
                // time and sleep.
                if (!initialized) {
                    // The whole update holds the midlet lock, so key input and other code locking
                    // midlet see state only between frames.
                    synchronized (midlet) {
                        // Moves the keys gathered since the last frame into keysDown and clears
                        // the gatherer, so a press counts in one frame only.
                        keysDown = keysPressed;
                        keysPressed = 0;
                        int dtMs = (int) dt;
                        // break tick skips the rest of the update but still leaves the screen-31
                        // check, the repaint and the sleep to run.
                        tick: {
                            if (busy3) {
                                // While a worker still runs, the frame only waits and yields; the
                                // new thread starts on the first frame that finds no running
                                // worker.
                                int runningSlot = activeWorkerSlot();
                                int pad = 0;
                                if (runningSlot != -1) {
                                    waitForWorkers(dtMs);
                                    Thread.yield();
                                    break tick;
                                }

                                busy3 = false;
                                // The new thread runs the midlet itself, in slot releaseAll.
                                workerThreads[releaseAll] = new Thread(midlet);
                                workerThreads[releaseAll].start();
                            }

                            // Cheat codes are checked only when cheats are enabled and only on
                            // screen 21.
                            if (showLabels && screenId == 21) {
                                // Each cheatEntered code gates one debug display: the first shows
                                // a fixed character string, the second the version text formatted
                                // into a message.
                                if (cheatEntered(2056927770)) {
                                    Object placeholder = null;
                                    showDebugText("!\"#$%&'()*+,-./:;<=>?@\\_`|~\u00c2\u00a9\u00c2\u00ae\u00c3\u02dc\u00c3\u2020\u00c3\u00a6\u00c3\u017e\u00c3\u20260123456789AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz\u00c3\u20ac\u00c3\u00a0\u00c3?\u00c3\u00a1\u00c3\u201a\u00c3\u00a2\u00c3\u0192\u00c3\u00a3\u00c3\u201e\u00c3\u00a4\u00c3\u2021\u00c3\u00a7\u00c3\u02c6\u00c3\u00a8\u00c3\u2030\u00c3\u00a9\u00c3\u0160\u00c3\u00aa\u00c3\u2039\u00c3\u00ab\u00c3\u0152\u00c3\u00ac\u00c3?\u00c3\u00ad\u00c3\u017d\u00c3\u00ae\u00c3?\u00c3\u00af\u00c3\u2018\u00c3\u00b1\u00c3\u2019\u00c3\u00b2\u00c3\u201c\u00c3\u00b3\u00c3\u201d\u00c3\u00b4\u00c3\u2022\u00c3\u00b5\u00c3\u2013\u00c3\u00b6\u00c3\u2122\u00c3\u00b9\u00c3\u0161\u00c3\u00ba\u00c3\u203a\u00c3\u00bb\u00c3\u0153\u00c3\u00bc\u00c3\u0178\u00c2\u00a1\u00c2\u00bf");
                                } else if (cheatEntered(2073770779)) {
                                    String[] args = {String.valueOf(playerName)};
                                    showDebugText(formatArgs(getString(570360125), args));
                                }
                            }

                            int tickA = dtMs;
                            int tickB = dtMs;
                            // Menu-bar scrolling: the key read as leftHeld (mask 256) and the key
                            // read as rightHeld (mask 128) page by lineLimit rows once the slot
                            // animation has finished.
                            if (showMenuBar) {
                                advanceSelection(tickB);
                                int tickC = tickB;
                                // While slots[0] is still animating, it advances instead of
                                // accepting paging keys.
                                if (!slots[0].isDone()) {
                                    slots[0].advance(tickC);
                                } else {
                                    int rowLength = rowData[1].length;
                                    boolean leftHeld = isKeyHeld(256);
                                    boolean rightHeld = isKeyHeld(128);
                                    // Paging keeps firstRow between 0 and rowLength - lineLimit.
                                    // With rowLength 10 and lineLimit 4, paging forward from 4
                                    // gives 8, clamped to 6; paging back from 2 gives 0.
                                    if (leftHeld && firstRow != 0) {
                                        if (firstRow - lineLimit > 0) {
                                            firstRow -= lineLimit;
                                        } else {
                                            firstRow = 0;
                                        }
                                    }

                                    if (rightHeld && firstRow + lineLimit < rowLength) {
                                        firstRow += lineLimit;
                                        if (lineLimit + firstRow > rowLength) {
                                            firstRow = rowLength - lineLimit;
                                        }
                                    }
                                }

                                // Runs every frame the menu bar is shown, even while the slot
                                // animation plays.
                                lineStart = scrollTarget;
                            }

                            int tickC2 = tickA;
                            // Option list with wrap-around: mask 256 moves the selection up and
                            // mask 128 hands off to layoutResult.
                            if (menuActive) {
                                advanceSelection(tickC2);
                                boolean leftHeld = isKeyHeld(256);
                                boolean rightHeld = isKeyHeld(128);
                                if (leftHeld) {
                                    // Moving up from the first option wraps to the last and shows
                                    // the final window. With 6 options and visibleCount2 of 4,
                                    // selIndex becomes 5 and firstVisible becomes 2.
                                    if (selIndex == 0) {
                                        firstVisible = (selIndex = optionLabels.length - 1) - visibleCount2 + 1;
                                    } else if (--selIndex < firstVisible) {
                                        firstVisible = selIndex;
                                    }
                                } else if (rightHeld) {
                                    layoutResult();
                                }
                            }

                            // One-shot key flags for this frame, read by the screen handlers below
                            // and cleared after runAction.
                            keyConfirm = isKeyHeld(16);
                            // Remembers actionType before this frame's handlers and runAction run;
                            // screen 14 compares against it.
                            int prevAction = actionType;
                            keyBack = isKeyHeld(8388608);
                            keyMenu = isKeyHeld(16777216);
                            int nextAction = 0;
                            // The logo anchors return to their defaults every frame. Only screen 9
                            // moves them, so leaving it restores the defaults.
                            anchorX = defaultAnchorX;
                            anchorX2 = defaultAnchorY;
                            // The decrement happens only while screen 42 is active, because &&
                            // skips it on other screens.
                            if (screenId == 42 && --nextState <= 0) {
                                nextAction = 18;
                            }

                            // Ids of 100 and above take the in-game branch; all others take the
                            // menu branch below.
                            if (screenId >= 100) {
                                int sub = 0;
                                if (!debugSound) {
                                    // Secret key sequence: holding the next expected key advances
                                    // the match, and any other key press resets it to the start.
                                    if (isKeyHeld(keySequence[sequenceIndex])) {
                                        sequenceIndex++;
                                    } else if (keysDown != 0) {
                                        sequenceIndex = 0;
                                    }

                                    // Completing the sequence switches this branch to numeric
                                    // entry. Numeric entry resets sequenceIndex to 0, so the
                                    // sequence array is never indexed past its end.
                                    if (sequenceIndex >= keySequence.length) {
                                        debugSound = true;
                                        cheatMode = true;
                                    }
                                } else if (debugSound && pendingError == -1) {
                                    // Numeric key entry of a code, confirmed with key 512.
                                    sequenceIndex = 0;
                                    // Key 512 commits the typed digits as a decimal number into
                                    // pendingError, which ends entry, and clears the typed text.
                                    if (isKeyHeld(512)) {
                                        pendingError = Integer.parseInt(debugLabel);
                                        debugLabel = "";
                                        numberDigit = 0;
                                        break tick;
                                    }

                                    // numberDigit doubles as a latch. A nonzero value blocks more
                                    // digits until a frame with no keys resets it to 0.
                                    if (keysDown != 0 && numberDigit == 0) {
                                        int keyIndex = -1;
                                        // The masks from 1048576 down to 2048 halve at each step
                                        // and map to digits 0 to 9; the first held mask wins, and
                                        // no match leaves -1.
                                        if (isKeyHeld(1048576)) {
                                            keyIndex = 0;
                                        } else if (isKeyHeld(524288)) {
                                            keyIndex = 1;
                                        } else if (isKeyHeld(262144)) {
                                            keyIndex = 2;
                                        } else if (isKeyHeld(131072)) {
                                            keyIndex = 3;
                                        } else if (isKeyHeld(65536)) {
                                            keyIndex = 4;
                                        } else if (isKeyHeld(32768)) {
                                            keyIndex = 5;
                                        } else if (isKeyHeld(16384)) {
                                            keyIndex = 6;
                                        } else if (isKeyHeld(8192)) {
                                            keyIndex = 7;
                                        } else if (isKeyHeld(4096)) {
                                            keyIndex = 8;
                                        } else if (isKeyHeld(2048)) {
                                            keyIndex = 9;
                                        }

                                        numberDigit = keyIndex;
                                        if (keyIndex > -1) {
                                            // Appends the digit's decimal text to the code being
                                            // typed.
                                            debugLabel = new StringBuffer().append(debugLabel).append("").append(numberDigit).toString();
                                        }
                                        break tick;
                                    }

                                    if (keysDown == 0) {
                                        numberDigit = 0;
                                    }
                                    break tick;
                                }

                                int tickI = dtMs;
                                // The key tested with mask 2097152, together with busy, holds the
                                // gameplay block off; while it holds, the branch after the block
                                // may abort to screen 24.
                                boolean leftHeld = isKeyHeld(2097152);
                                int screenNext = 0;
                                switch (screenId) {
                                    // Screen 100 leads straight into 101, the screen that runs
                                    // gameplay.
                                    case 100:
                                        screenNext = 101;
                                        break;
                                    case 101:
                                        if (!leftHeld && !busy) {
                                            int tickD = tickI;
                                            block: {
                                                // A lastKey of 5 skips the whole gameplay block for
                                                // as long as it stays 5.
                                                if (lastKey != 5) {
                                                    // Gameplay waits while worker slot 9 is occupied.
                                                    if (workerThreads[9] != null) {
                                                        waitForWorkers(tickD);
                                                    } else {
                                                        int unusedFlag = 0;
                                                        loadingDone = false;
                                                        // Setup is spread over frames: the first frame calls
                                                        // beginSetup, the next passes a pending endDelay to
                                                        // finishStep, and only later frames run the normal
                                                        // update.
                                                        if (!paused3) {
                                                            beginSetup();
                                                            paused3 = true;
                                                        } else if (endDelay != 5) {
                                                            finishStep(endDelay);
                                                            endDelay = 5;
                                                        } else if (lastKey == 1) {
                                                            endDelay = 1;
                                                        } else {
                                                            int tickE = tickD;
                                                            // A queued row message shows only while dialogB is
                                                            // not hidden. Bar characters become newlines and the
                                                            // placeholder "%0s" is replaced by the glyph's
                                                            // characters.
                                                            if (rowTextPending && !dialogB.hidden) {
                                                                if (flagP) {
                                                                    String text = replaceAll(getString(570360145), "|", "\n");
                                                                    Object placeholder = null;
                                                                    showTextMessage(replaceAll(text, "%0s", new String(glyph.chars)).toCharArray(), 2, 0);
                                                                } else if (flagQ) {
                                                                    String text = replaceAll(getString(570360154), "|", "\n");
                                                                    Object placeholder = null;
                                                                    showTextMessage(replaceAll(text, "%0s", new String(glyph.chars)).toCharArray(), 2, 0);
                                                                }
                                                            } else if (changed && !dialogB.hidden) {
                                                                showTextMessage(getString(570360179).toCharArray(), 2, 0);
                                                                if (archiveLoaded && dirtyFlagA) {
                                                                    showHint = true;
                                                                }
                                                            }

                                                            // Confirm key (mask 16777216) on an open row dialog
                                                            // with nothing selected: the row is done and changed
                                                            // is set, and the rest of this frame's update is
                                                            // skipped.
                                                            if (isKeyHeld(16777216) && rowTextPending && isNoSelection()) {
                                                                if (dialogB.isOpen()) {
                                                                    rowTextPending = false;
                                                                    changed = true;
                                                                    dialogB.setOpen(false);
                                                                    break block;
                                                                }
                                                            } else if (isKeyHeld(16777216) && changed && dialogB.isOpen()) {
                                                                dialogShown = false;
                                                                dialogB.setOpen(false);
                                                                // When ended is set, a sound is queued for the end
                                                                // of the frame and the flag is cleared.
                                                                if (ended) {
                                                                    ended = false;
                                                                    int unusedIndex = 0;
                                                                    int unusedCount = 0;
                                                                    pendingAction = 184549633;
                                                                }

                                                                // A pending refresh queues a different sound and
                                                                // skips the rest of this frame.
                                                                if (pendingRefresh) {
                                                                    pendingRefresh = false;
                                                                    dialogB.setOpen(false);
                                                                    changed = false;
                                                                    int unusedIndex = 0;
                                                                    int unusedCount = 0;
                                                                    pendingAction = 184549636;
                                                                    if (inGame) {
                                                                        frameTime++;
                                                                    }
                                                                    break block;
                                                                }

                                                                // In game or archive mode, dismissing deselects the
                                                                // focused list item and skips the rest of the frame.
                                                                if (inGame || archiveLoaded) {
                                                                    changed = false;
                                                                    dialogB.setOpen(false);
                                                                    deselectItem(indices[coins]);
                                                                    break block;
                                                                }

                                                                // Otherwise, with no selection, the stored glyph is
                                                                // shown as row text on its branch row, and hasKey
                                                                // tells the reveal timer to finish early.
                                                                if (isNoSelection()) {
                                                                    changed = false;
                                                                    dialogB.setOpen(false);
                                                                    int branchSaved = branch;
                                                                    char[] chars = glyph.chars;
                                                                    int valueA = glyph.length;
                                                                    Glyph glyphRef = glyph;
                                                                    Object placeholder = null;
                                                                    showRowText(branchSaved, chars, valueA, glyphRef.style, true);
                                                                    hasKey = true;
                                                                }
                                                            }

                                                            // One-shot: advanceState2 runs once per set of
                                                            // playing.
                                                            if (playing) {
                                                                advanceState2();
                                                                playing = false;
                                                            }

                                                            // Pending results are handled only when no row or
                                                            // follow-up dialog is outstanding. In archive mode
                                                            // the button frames show pauseTicks and retryCount;
                                                            // otherwise showScores runs while dialogB is not
                                                            // hidden.
                                                            if (resultPending && !changed && !rowTextPending) {
                                                                if (archiveLoaded) {
                                                                    buttons2[0].setFrame(pauseTicks);
                                                                    buttons2[1].setFrame(retryCount);
                                                                    resultPending = false;
                                                                } else if (!dialogB.hidden) {
                                                                    showScores();
                                                                }
                                                            }

                                                            // 7 is the 'none' value for both nextStage and
                                                            // currentStage. A requested stage is applied at the
                                                            // start of a frame, and no stage update runs on that
                                                            // frame.
                                                            if (nextStage != 7) {
                                                                setStage(nextStage);
                                                                nextStage = 7;
                                                            } else {
                                                                if (currentStage != 7) {
                                                                    int tickF = tickE;
                                                                    switch (currentStage) {
                                                                        case 0:
                                                                            // Stage 0 shows its first message once: initDone
                                                                            // must be set, and statusCode moves from 0 to 1 so
                                                                            // the message is not repeated.
                                                                            if (initDone && statusCode == 0) {
                                                                                statusCode = 1;
                                                                                showMessage(570360142, 0);
                                                                                setLabels(1);
                                                                            }
                                                                            break;
                                                                        case 1: {
                                                                            int tickG = tickF;
                                                                            // Stage 1 animates only in archive mode, updating
                                                                            // every panel and button with the frame time.
                                                                            if (archiveLoaded) {
                                                                                getPointPacked.update(tickG);
                                                                                bottomBar.update(tickG);
                                                                                updateButtons(tickG);
                                                                                buttons2[0].update(tickG);
                                                                                buttons2[1].update(tickG);
                                                                                layout.update(tickG);
                                                                                // colCount counts down through positiveDiff. The
                                                                                // frame it becomes 0, a sound is queued and
                                                                                // selectOption runs; a value already at 0 does
                                                                                // nothing.
                                                                                if (colCount != 0 && (colCount = positiveDiff(colCount, tickG)) == 0) {
                                                                                    int unusedIndex = 0;
                                                                                    int unusedCount = 0;
                                                                                    pendingAction = 184549635;
                                                                                    selectOption();
                                                                                }

                                                                                // Chains animations: once animation 4 of
                                                                                // getPointPacked ends, animation 5 starts; once
                                                                                // animation 2 or 3 of bottomBar ends, animation 6 or
                                                                                // 7 starts.
                                                                                if (getPointPacked.isAnimDone() && getPointPacked.animation == 4) {
                                                                                    getPointPacked.setAnimation(5, true);
                                                                                }

                                                                                if (bottomBar.isAnimDone()) {
                                                                                    if (bottomBar.animation == 2) {
                                                                                        bottomBar.setAnimation(6, true);
                                                                                    } else if (bottomBar.animation == 3) {
                                                                                        bottomBar.setAnimation(7, true);
                                                                                    }
                                                                                }

                                                                                // When the offsetX2 delay armed by dialogA runs out,
                                                                                // screen mode 0 is set, the 1000 colCount countdown
                                                                                // starts, and the layout animation and panels are
                                                                                // refreshed.
                                                                                if (redrawNeeded && offsetX2 != 0 && (offsetX2 = positiveDiff(offsetX2, tickG)) == 0) {
                                                                                    setScreenMode(0);
                                                                                    colCount = 1000;
                                                                                    layout.setAnimation(1, true);
                                                                                    updatePanels(1, true, true);
                                                                                }
                                                                            }
                                                                            break;
                                                                        }
                                                                        case 2:
                                                                            updateScene(tickF);
                                                                            break;
                                                                        case 3: {
                                                                            int tickG = tickF;
                                                                            // Stage 3 slides activeButton with resultItems[0]
                                                                            // and acts when the slide ends.
                                                                            if (listDirty) {
                                                                                bannerBox.update(tickG);
                                                                                updateButtons(tickG);
                                                                                activeButton.update(tickG);
                                                                                int tickH = tickG;
                                                                                if (resultItems[0].isDone()) {
                                                                                    if (moveMode == 2) {
                                                                                        int nextIndex;
                                                                                        // Cycles through the actors in order. With 3 actors,
                                                                                        // selection 2 wraps to 0; the break leaves the stage
                                                                                        // switch for this frame.
                                                                                        listSelection = nextIndex = (listSelection + 1) % actorSetB.actors.length;
                                                                                        activeButton = actorSetB.actors[nextIndex];
                                                                                        refreshActor();
                                                                                        break;
                                                                                    }

                                                                                    if (moveMode == 1) {
                                                                                        // Picks a line with randomIndex(60) and shows its
                                                                                        // glyph with the current actor. moveMode 0 keeps
                                                                                        // this from repeating on later frames.
                                                                                        lastSelection = randomIndex(60);
                                                                                        showTextWithButton(currentArchive2.glyphs[lastSelection].chars, activeButton);
                                                                                        moveMode = 0;
                                                                                    }
                                                                                    break;
                                                                                }

                                                                                // The confirm key finishes the slide at once instead
                                                                                // of advancing it by the frame time.
                                                                                if (isKeyHeld(16777216)) {
                                                                                    resultItems[0].finish();
                                                                                } else {
                                                                                    resultItems[0].advance(tickH);
                                                                                }

                                                                                // The actor follows the tween's value horizontally
                                                                                // and stays at screenHeight vertically.
                                                                                activeButton.setPosition(resultItems[0].getValue(), screenHeight);
                                                                            }
                                                                            break;
                                                                        }
                                                                        case 4: {
                                                                            int tickG = tickF;
                                                                            // Stage 4: lastState picks what animates this frame,
                                                                            // and the shared updates after the sub-state switch
                                                                            // run every frame the menu is visible.
                                                                            if (menuVisible) {
                                                                                // Sub-state 0 moves both actors vertically until
                                                                                // both of its tweens finish.
                                                                                if (lastState == 0) {
                                                                                    int tickH = tickG;
                                                                                    if (!iconsC[0].isDone() || !iconsD[0].isDone()) {
                                                                                        iconsC[0].advance(tickH);
                                                                                        iconsD[0].advance(tickH);
                                                                                        leftButton.setPosition(leftButton.getX(), iconsC[0].getValue());
                                                                                        bannerSprite.setPosition(bannerSprite.getX(), iconsD[0].getValue());
                                                                                    }
                                                                                } else if (lastState == 2) {
                                                                                    if (iconsA[0].isDone()) {
                                                                                        alignX += tickG;
                                                                                        if (isKeyHeld(16777216)) {
                                                                                            alignX = 5000;
                                                                                        }

                                                                                        // The footer is hidden before changing state, so it
                                                                                        // does not stay shown into the next sub-state.
                                                                                        if (alignX >= 5000) {
                                                                                            footerPanel.visible = false;
                                                                                            changeState(4);
                                                                                        }
                                                                                    } else {
                                                                                        iconsA[0].advance(tickG);
                                                                                        leftButton.setPosition(iconsA[0].getValue(), leftButton.getY());
                                                                                        if (iconsA[0].isDone()) {
                                                                                            bannerSprite.snapTo(centerRect, true);
                                                                                            footerPanel.visible = true;
                                                                                            Panel panelTmp = footerPanel;
                                                                                            int valueA = centerRect.getCenterX();
                                                                                            Rect rectTmp = centerRect;
                                                                                            Object placeholder = null;
                                                                                            panelTmp.setPosition(valueA, rectTmp.y);
                                                                                        }
                                                                                    }
                                                                                } else if (lastState == 3) {
                                                                                    if (iconsA[0].isDone() && iconsB[0].isDone()) {
                                                                                        alignX += tickG;
                                                                                        if (isKeyHeld(16777216)) {
                                                                                            alignX = 5000;
                                                                                        }

                                                                                        if (alignX >= 5000) {
                                                                                            footerPanel.visible = false;
                                                                                            changeState(8);
                                                                                        }
                                                                                    } else {
                                                                                        iconsA[0].advance(tickG);
                                                                                        iconsB[0].advance(tickG);
                                                                                        leftButton.setPosition(iconsA[0].getValue(), leftButton.getY());
                                                                                        bannerSprite.setPosition(iconsB[0].getValue(), bannerSprite.getY());
                                                                                        if (iconsA[0].isDone() && iconsB[0].isDone()) {
                                                                                            bannerSprite.snapTo(centerRect, true);
                                                                                            footerPanel.visible = true;
                                                                                            Panel panelTmp = footerPanel;
                                                                                            int valueA = centerRect.getCenterX();
                                                                                            Rect rectTmp = centerRect;
                                                                                            Object placeholder = null;
                                                                                            panelTmp.setPosition(valueA, rectTmp.y);
                                                                                        }
                                                                                    }
                                                                                } else if (lastState == 5) {
                                                                                    if (!iconsB[0].isDone()) {
                                                                                        iconsB[0].advance(tickG);
                                                                                        bannerSprite.setPosition(iconsB[0].getValue(), bannerSprite.getY());
                                                                                        if (iconsB[0].isDone()) {
                                                                                            showMessage(570360108, 0);
                                                                                        }
                                                                                    }
                                                                                } else if (lastState == 4) {
                                                                                    if (!iconsA[0].isDone() || !iconsB[0].isDone()) {
                                                                                        iconsA[0].advance(tickG);
                                                                                        iconsB[0].advance(tickG);
                                                                                        leftButton.setPosition(iconsA[0].getValue(), leftButton.getY());
                                                                                        bannerSprite.setPosition(iconsB[0].getValue(), bannerSprite.getY());
                                                                                        if (iconsA[0].isDone() && iconsB[0].isDone()) {
                                                                                            int unusedIndex = 0;
                                                                                            int unusedCount = 0;
                                                                                            int messageId = 570360133;
                                                                                            String[] args = {String.valueOf(0), String.valueOf(200)};
                                                                                            showTextMessage(formatArgs(getString(messageId), args).toCharArray(), 2, 0);
                                                                                        }
                                                                                    }
                                                                                } else if (lastState == 1) {
                                                                                    int dVal;
                                                                                    if ((dVal = fixedMul((alignY += tickG) / 1000, 512)) > 512) {
                                                                                        dVal -= 512;
                                                                                    }

                                                                                    // The meter shows the limit minus dVal, never below
                                                                                    // 0. Reaching the limit, 40 in cardMode or 25
                                                                                    // otherwise, leads to sub-state 6.
                                                                                    int limit = cardMode ? 40 : 25;
                                                                                    menuBox.setValue(Math.max(0, limit - dVal));
                                                                                    if (dVal >= limit) {
                                                                                        changeState(6);
                                                                                    }
                                                                                } else if (lastState != 7 && lastState != 8) {
                                                                                    // Sub-state 9 shows a message formatted with the
                                                                                    // score when it is 200 or more, or another message
                                                                                    // below that, then becomes 11 so this runs once.
                                                                                    if (lastState == 9) {
                                                                                        if (lastState == 1) {
                                                                                            setScreenMode(1);
                                                                                        } else if (lastState == 9) {
                                                                                            if (currentScore >= 200) {
                                                                                                showTextMessage(formatTextOne(570360106, String.valueOf(currentScore).toCharArray()), 2, 0);
                                                                                            } else {
                                                                                                showMessage(570360165, 0);
                                                                                            }
                                                                                        }

                                                                                        lastState = 11;
                                                                                    }
                                                                                } else {
                                                                                    // Sub-states 7 and 8 evaluate the queued choice when
                                                                                    // gapX is 3000, then let gapX run down before moving
                                                                                    // to the next row.
                                                                                    int tickH = tickG;
                                                                                    if (isNoSelection()) {
                                                                                        if (gapX == 3000) {
                                                                                            int choice;
                                                                                            // Column 0 holds the choice for sub-state 7 and
                                                                                            // column 1 for sub-state 8. A -1 gives both sides
                                                                                            // result 2 right away.
                                                                                            if ((choice = choiceMatrix[currentIndex][lastState == 7 ? 0 : 1]) == -1) {
                                                                                                animFrame = 2;
                                                                                                animTimer = 2;
                                                                                                resultPending = true;
                                                                                            } else {
                                                                                                Glyph glyphL = archives[currentIndex].glyphs[choice];
                                                                                                // The choice applies to bannerSprite in sub-state 7
                                                                                                // without cardMode or in sub-state 8 with cardMode,
                                                                                                // and to leftButton otherwise.
                                                                                                Actor target = leftButton;
                                                                                                if (lastState == 7 && !cardMode) {
                                                                                                    target = bannerSprite;
                                                                                                } else if (lastState == 8 && cardMode) {
                                                                                                    target = bannerSprite;
                                                                                                }

                                                                                                // Choice 0 attaches the row's strip to backScreen2
                                                                                                // and sets its state to 8. Banner-side rows use the
                                                                                                // entry five places further on.
                                                                                                if (choice == 0) {
                                                                                                    if (target == bannerSprite) {
                                                                                                        entries[currentIndex + 5].strip.attach(backScreen2);
                                                                                                        Effect effect = entries[currentIndex + 5].strip;
                                                                                                        Object placeholder = null;
                                                                                                        effect.state = 8;
                                                                                                    } else {
                                                                                                        entries[currentIndex].strip.attach(backScreen2);
                                                                                                        Effect effect = entries[currentIndex].strip;
                                                                                                        Object placeholder = null;
                                                                                                        effect.state = 8;
                                                                                                    }
                                                                                                }

                                                                                                // On the last row of sub-state 8, the outcome
                                                                                                // follows the total score: 200 or more gives both
                                                                                                // sides 1, otherwise 2.
                                                                                                if (lastState == 8 && currentIndex == choiceMatrix.length - 1) {
                                                                                                    if (currentScore >= 200) {
                                                                                                        animFrame = 1;
                                                                                                        animTimer = 1;
                                                                                                        resultPending = true;
                                                                                                    } else {
                                                                                                        animFrame = 2;
                                                                                                        animTimer = 2;
                                                                                                        resultPending = true;
                                                                                                    }
                                                                                                } else if (glyphL.style >= 20) {
                                                                                                    if (target == bannerSprite) {
                                                                                                        animTimer = 1;
                                                                                                    } else {
                                                                                                        animFrame = 1;
                                                                                                    }

                                                                                                    resultPending = true;
                                                                                                } else if (glyphL.style < 10) {
                                                                                                    animFrame = 2;
                                                                                                    animTimer = 2;
                                                                                                    resultPending = true;
                                                                                                } else {
                                                                                                    if (target == bannerSprite) {
                                                                                                        animTimer = 0;
                                                                                                    } else {
                                                                                                        animFrame = 0;
                                                                                                    }

                                                                                                    resultPending = true;
                                                                                                    gapX /= 2;
                                                                                                }
                                                                                            }
                                                                                        }

                                                                                        // The confirm key, or hasKey, zeroes the wait when
                                                                                        // no dialog is outstanding. gapPrev is forced to 1
                                                                                        // when hasKey is set and the wait was already 0, so
                                                                                        // the expiry below still fires.
                                                                                        int gapPrev = gapX;
                                                                                        if ((isKeyHeld(16777216) || hasKey) && !changed && !rowTextPending) {
                                                                                            gapX = 0;
                                                                                        }

                                                                                        if (hasKey && gapPrev == 0) {
                                                                                            gapPrev = 1;
                                                                                        }

                                                                                        // positiveDiff takes the frame time from the wait.
                                                                                        // The frame on which it first reaches 0, with
                                                                                        // gapPrev still nonzero, fires the expiry once.
                                                                                        gapX = positiveDiff(gapX, tickH);
                                                                                        // On expiry, sub-state 7 advances to the next slot.
                                                                                        // Sub-state 8 advances too unless both of the row's
                                                                                        // choices are nonzero, in which case it sets
                                                                                        // finished and shows a message with the row's first
                                                                                        // glyph.
                                                                                        if (gapPrev != 0 && gapX == 0 && !changed && !rowTextPending) {
                                                                                            hasKey = false;
                                                                                            dialogB.setOpen(false);
                                                                                            if (lastState != 8) {
                                                                                                advanceSlot();
                                                                                            } else if (currentIndex != -1 && choiceMatrix[currentIndex][0] != 0 && choiceMatrix[currentIndex][1] != 0) {
                                                                                                finished = true;
                                                                                                showTextMessage(formatTextOne(570360069, archives[currentIndex].glyphs[0].chars), 0, 0);
                                                                                            } else {
                                                                                                finished = false;
                                                                                                advanceSlot();
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }

                                                                                // Shared stage-4 updates run every visible frame,
                                                                                // after the sub-state logic has placed the actors.
                                                                                bottomSlots[0].advance(tickG);
                                                                                bottomPanel.update(tickG);
                                                                                layoutCenterLabel();
                                                                                if (centerBox.visible) {
                                                                                    centerBox.update(tickG);
                                                                                }

                                                                                footerPanel.update(tickG);
                                                                                backgroundPanel2.update(tickG);
                                                                                leftButton.update(tickG);
                                                                                bannerSprite.update(tickG);
                                                                                int tickH = tickG;
                                                                                // Collecting an entry's strip: progress is
                                                                                // hundredths of the accumulated time. With selected
                                                                                // 4, the cursor follows the caption while progress
                                                                                // is below 7, rests on the strip at 7 and 8, and the
                                                                                // strip is collected at 9.
                                                                                if (menuSelected != -1) {
                                                                                    int progress = (selectedStep += tickH) / 100;
                                                                                    entries[menuSelected].caption.setProgress(progress);
                                                                                    int countA = entries[menuSelected].selected;
                                                                                    if (progress < countA + 3 && countA >= 1) {
                                                                                        int posA = entries[menuSelected].caption.getX() + entries[menuSelected].caption.getY();
                                                                                        int posB = 0;
                                                                                        int ePos = setPosX(posA, mainRect.x + (entries[menuSelected].outer.getWidth() - cursorBox.getWidth()));
                                                                                        cursorBox.posX = ePos;
                                                                                    } else {
                                                                                        Panel panelRef = cursorBox;
                                                                                        int posA = mainRect.x + entries[menuSelected].inner.x;
                                                                                        Effect effect = entries[menuSelected].strip;
                                                                                        Object placeholder = null;
                                                                                        panelRef.setPosition(posA, effect.y);
                                                                                    }

                                                                                    // An entry with selected 0 is collected at once.
                                                                                    // Collecting hides the cursor, marks the strip, adds
                                                                                    // its points to the score, clears the selection and
                                                                                    // refreshes the timer.
                                                                                    if (progress >= countA + 5 || countA == 0) {
                                                                                        cursorBox.visible = false;
                                                                                        entries[menuSelected].strip.collected = true;
                                                                                        int scorePrev = currentScore;
                                                                                        Effect effect = entries[menuSelected].strip;
                                                                                        Object placeholder = null;
                                                                                        currentScore = scorePrev + effect.points;
                                                                                        menuSelected = -1;
                                                                                        refreshTimer();
                                                                                    }
                                                                                }
                                                                            }
                                                                            break;
                                                                        }
                                                                        default:
                                                                            break;
                                                                    }
                                                                }

                                                                // dialogB is updated only on frames where
                                                                // dialogShown is set; its dismissal handling depends
                                                                // on the stage.
                                                                if (dialogShown) {
                                                                    if (dialogB.isOpen() && isKeyHeld(16777216)) {
                                                                        dialogB.setOpen(false);
                                                                        dialogShown = false;
                                                                        // A finished dialog in stage 4 switches to cardMode,
                                                                        // fills the meter to 40 and moves to sub-state 5.
                                                                        if (dialogB.isFinished()) {
                                                                            int unusedArg = 0;
                                                                            switch (currentStage) {
                                                                                case 4: {
                                                                                    int unusedId = 0;
                                                                                    cardMode = true;
                                                                                    menuBox.setValue(40);
                                                                                    changeState(5);
                                                                                    break;
                                                                                }
                                                                                default:
                                                                                    break;
                                                                            }
                                                                        } else {
                                                                            // An unfinished dialog's dismissal is handled by the
                                                                            // current stage.
                                                                            setLabels(2);
                                                                            switch (currentStage) {
                                                                                // In stage 0, each dismissal advances statusCode (1
                                                                                // to 2 with a new message and commands removed, then
                                                                                // 2 to 3). Because the stage here is 0, the inner
                                                                                // switch always schedules stage 1 and calls
                                                                                // resetStage.
                                                                                case 0: {
                                                                                    if (statusCode == 1) {
                                                                                        showMessage(570360119, 0);
                                                                                        setLabels(0);
                                                                                        removeCommands();
                                                                                        statusCode = 2;
                                                                                    } else if (statusCode == 2) {
                                                                                        statusCode = 3;
                                                                                    }

                                                                                    busy2 = true;
                                                                                    int unusedArg = 0;
                                                                                    if (currentStage != 7) {
                                                                                        int unusedId = 0;
                                                                                        switch (currentStage) {
                                                                                            case 0: {
                                                                                                int unusedSlot = 0;
                                                                                                nextStage = 1;
                                                                                                leaveState();
                                                                                                resetStage();
                                                                                                break;
                                                                                            }
                                                                                            case 5: {
                                                                                                if (bkCount >= 4) {
                                                                                                    int unusedSlot = 0;
                                                                                                    nextStage = 4;
                                                                                                    leaveState();
                                                                                                    break;
                                                                                                }
                                                                                                int unusedSlot = 0;
                                                                                                nextStage = 1;
                                                                                                leaveState();
                                                                                                break;
                                                                                            }
                                                                                            default:
                                                                                                break;
                                                                                        }
                                                                                    }
                                                                                    break;
                                                                                }
                                                                                // Stage 1 dismissal tries, in order: the soundOn
                                                                                // one-shot, a tap on rightPos when speed is 1, a tap
                                                                                // on alphaValue when speed is 0, and otherwise the
                                                                                // direction flags.
                                                                                case 1: {
                                                                                    if (soundOn) {
                                                                                        soundOn = false;
                                                                                        setScreenMode(1);
                                                                                        setLayoutActive(true);
                                                                                        break;
                                                                                    }

                                                                                    if (speed == 1) {
                                                                                        onItemTapped(rightPos, false);
                                                                                        break;
                                                                                    }

                                                                                    if (speed == 0) {
                                                                                        onItemTapped(alphaValue, false);
                                                                                        break;
                                                                                    }

                                                                                    setLabels(0);
                                                                                    boolean[] flags;
                                                                                    // Flag 0 must be set for any change. Flag 1 then
                                                                                    // picks stage 2, and its absence picks stage 3.
                                                                                    if ((flags = computeDirectionFlags())[0]) {
                                                                                        if (flags[1]) {
                                                                                            int unusedArg = 0;
                                                                                            nextStage = 2;
                                                                                            leaveState();
                                                                                            break;
                                                                                        }

                                                                                        int unusedArg = 0;
                                                                                        nextStage = 3;
                                                                                        leaveState();
                                                                                    }
                                                                                    break;
                                                                                }
                                                                                case 2:
                                                                                    updateMenu();
                                                                                    break;
                                                                                case 3:
                                                                                    updateResults();
                                                                                    break;
                                                                                // Stage 4 dismissal advances the sub-state: 0 and 5
                                                                                // go to 1; 4 also clears the score first; 6 goes to
                                                                                // 7 or 8 by cardMode. 9 and 11 enter the menu; other
                                                                                // states outside 7 and 8 do nothing.
                                                                                case 4:
                                                                                    if (lastState == 0) {
                                                                                        changeState(1);
                                                                                        break;
                                                                                    }

                                                                                    if (lastState != 9 && lastState != 11) {
                                                                                        if (lastState == 5) {
                                                                                            changeState(1);
                                                                                            break;
                                                                                        }

                                                                                        if (lastState == 4) {
                                                                                            int unusedArg = 0;
                                                                                            currentScore = 0;
                                                                                            refreshTimer();
                                                                                            changeState(1);
                                                                                            break;
                                                                                        }

                                                                                        if (lastState == 6) {
                                                                                            if (cardMode) {
                                                                                                changeState(7);
                                                                                                break;
                                                                                            }
                                                                                            changeState(8);
                                                                                            break;
                                                                                        }

                                                                                        if (lastState != 7 && lastState != 8) {
                                                                                            break;
                                                                                        }

                                                                                        // A finished row advances the slot instead of
                                                                                        // queuing another.
                                                                                        if (finished) {
                                                                                            advanceSlot();
                                                                                            finished = false;
                                                                                            break;
                                                                                        }

                                                                                        // Once every row has been shown, dismissal moves to
                                                                                        // sub-state 3.
                                                                                        if (currentIndex == archives.length) {
                                                                                            changeState(3);
                                                                                            break;
                                                                                        }

                                                                                        finished = false;
                                                                                        // The shown row index adds archives.length on the
                                                                                        // sub-state-8 side. With 5 archives and currentIndex
                                                                                        // 2, sub-state 8 uses row 7.
                                                                                        int rowChoice = choiceMatrix[currentIndex][lastState == 7 ? 0 : 1];
                                                                                        int rowIndex = currentIndex + (lastState == 7 ? 0 : archives.length);
                                                                                        // A row with no choice shows empty text at once.
                                                                                        // Otherwise, with no selection, the glyph and row
                                                                                        // are stored and rowTextPending makes the next frame
                                                                                        // show its message.
                                                                                        if (rowChoice == -1) {
                                                                                            showRowText(rowIndex, "".toCharArray(), 0, 0, true);
                                                                                        } else if (isNoSelection()) {
                                                                                            Glyph glyphL = archives[currentIndex].glyphs[rowChoice];
                                                                                            Object placeholder = null;
                                                                                            glyph = glyphL;
                                                                                            branch = rowIndex;
                                                                                            rowTextPending = true;
                                                                                        }

                                                                                        // Restarting the wait at 3000 marks the next stage-4
                                                                                        // frame as the one that evaluates this row's choice.
                                                                                        gapX = 3000;
                                                                                        break;
                                                                                    }

                                                                                    enterMenu();
                                                                                    break;
                                                                                // Stage 5 dismissal goes to stage 4 once bkCount
                                                                                // reaches 4, and to stage 1 before that.
                                                                                case 5: {
                                                                                    if (bkCount >= 4) {
                                                                                        int unusedArg = 0;
                                                                                        nextStage = 4;
                                                                                        leaveState();
                                                                                        break;
                                                                                    }

                                                                                    int unusedArg = 0;
                                                                                    nextStage = 1;
                                                                                    leaveState();
                                                                                    break;
                                                                                }
                                                                                default:
                                                                                    break;
                                                                            }
                                                                        }
                                                                    }

                                                                    dialogB.update(tickE);
                                                                } else if (!changed) {
                                                                    if (dialogMode == 1) {
                                                                        int tickH = tickE;
                                                                        // Remembering dialogA's state before the update lets
                                                                        // the frame in which it opens be detected after the
                                                                        // update.
                                                                        boolean dialogWas = dialogA.isOpen();
                                                                        if (dialogA.isOpen() && isKeyHeld(16777216)) {
                                                                            switch (currentStage) {
                                                                                case 1:
                                                                                    redrawNeeded = false;
                                                                                    updatePanels(0, true, false);
                                                                                    break;
                                                                                case 2:
                                                                                    flashing = true;
                                                                                    break;
                                                                                default:
                                                                                    break;
                                                                            }

                                                                            setScreenMode(2);
                                                                        }

                                                                        dialogA.update(tickH);
                                                                        // When dialogA has just opened in stage 1, the
                                                                        // offsetX2 delay starts at 1000 plus randomRange(0,
                                                                        // 3000) and the layout is shown.
                                                                        if (!dialogWas && dialogA.isOpen()) {
                                                                            switch (currentStage) {
                                                                                case 1:
                                                                                    redrawNeeded = true;
                                                                                    offsetX2 = 1000 + randomRange(0, 3000);
                                                                                    layout.visible = true;
                                                                                    break;
                                                                                default:
                                                                                    break;
                                                                            }
                                                                        }
                                                                    } else if (dialogMode == 2) {
                                                                        int unusedArg = 0;
                                                                        // Mode 2 list: the confirm key switches to screen
                                                                        // mode 3; otherwise the frame is centred and the
                                                                        // keys for masks 128 and 256 move the focus.
                                                                        if (isKeyHeld(16777216)) {
                                                                            setScreenMode(3);
                                                                        } else {
                                                                            // Centres the background frame. With screenWidth 240
                                                                            // and a 200-wide background, x is 20.
                                                                            setFramePosition((screenWidth - background.width) / 2, (screenHeight - background.height) / 2);
                                                                            int unusedId = 0;
                                                                            if (showLabels && cheatEntered(-1313367237)) {
                                                                                paused = !paused;
                                                                            }

                                                                            // Focus moves with wrap-around and scrolls the
                                                                            // window only at its edges. With 8 entries and
                                                                            // capacity 5, focus 4 in a window starting at 0
                                                                            // moves to 5 and the window to 1. From focus 7 it
                                                                            // wraps to 0 with the window at 0; mask 256 at 0
                                                                            // wraps to 7 with the window at 3.
                                                                            if (isKeyHeld(128)) {
                                                                                if (coins == activeCount - 1) {
                                                                                    firstVisible2 = 0;
                                                                                    refreshList();
                                                                                    setFocus(0);
                                                                                } else {
                                                                                    if (coins == firstVisible2 + capacity - 1) {
                                                                                        firstVisible2++;
                                                                                        refreshList();
                                                                                    }

                                                                                    setFocus(coins + 1);
                                                                                }
                                                                            } else if (isKeyHeld(256)) {
                                                                                if (coins == 0) {
                                                                                    firstVisible2 = activeCount - capacity;
                                                                                    refreshList();
                                                                                    setFocus(activeCount - 1);
                                                                                } else {
                                                                                    if (coins == firstVisible2) {
                                                                                        firstVisible2--;
                                                                                        refreshList();
                                                                                    }

                                                                                    setFocus(coins - 1);
                                                                                }
                                                                            }
                                                                        }
                                                                    } else if (dialogMode == 3) {
                                                                        // Mode 3 refreshes the stage-1 panels, then switches
                                                                        // to screen mode 4 and hides revealed items.
                                                                        switch (currentStage) {
                                                                            case 1:
                                                                                updatePanels(0, false, true);
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }

                                                                        setScreenMode(4);
                                                                        setRevealed(false);
                                                                    } else if (dialogMode == 5) {
                                                                        int tickH = tickE;
                                                                        // Mode 5 counts frame time in frame. Because bnPrev
                                                                        // must be below 2000 and frame at or above it, the
                                                                        // event fires once per run-up; the confirm key, when
                                                                        // nothing is busy, jumps straight to 2000.
                                                                        int bnPrev = frame;
                                                                        frame += tickH;
                                                                        if (bnPrev < 2000) {
                                                                            if (!anyBusy() && isKeyHeld(16777216)) {
                                                                                frame = 2000;
                                                                            }

                                                                            int bnNow = frame;
                                                                            int unusedArg = 0;
                                                                            if ((bnPrev < 2000 && bnNow >= 2000 ? 1 : 0) != 0) {
                                                                                switch (currentStage) {
                                                                                    // Stage-1 event: reset both button frames, then show
                                                                                    // a direction message, select an option, or fall
                                                                                    // back to screen mode 2.
                                                                                    case 1: {
                                                                                        buttons2[0].setFrame(0);
                                                                                        buttons2[1].setFrame(0);
                                                                                        boolean[] saved;
                                                                                        if ((saved = computeDirectionFlags())[0]) {
                                                                                            if (saved[1]) {
                                                                                                showMessage(570360152, 0);
                                                                                                break;
                                                                                            }
                                                                                            showTextMessage(formatTextOne(570360135, helpText.toCharArray()), 2, 0);
                                                                                            break;
                                                                                        }

                                                                                        if (alphaValue != 255) {
                                                                                            selectOption();
                                                                                            break;
                                                                                        }

                                                                                        setScreenMode(2);
                                                                                        break;
                                                                                    }
                                                                                    case 2:
                                                                                        startRound();
                                                                                        break;
                                                                                    // Stage-3 event: end the round if menuPadding
                                                                                    // reached 3 or a selection exists; otherwise, if
                                                                                    // items remain hidden, start a slide for the next
                                                                                    // actor.
                                                                                    case 3:
                                                                                        activeButton.setFrame(0);
                                                                                        if (menuPadding >= 3) {
                                                                                            finishRound();
                                                                                            break;
                                                                                        }

                                                                                        if (hasSelection) {
                                                                                            finishRound();
                                                                                            break;
                                                                                        }

                                                                                        if (!allRevealed()) {
                                                                                            listBounds.reset();
                                                                                            activeButton.snapTo(listBounds, false);
                                                                                            // Sets up the two-stage slide from screenWidth / 8 -
                                                                                            // listBounds.x to screenWidth - listBounds.x with
                                                                                            // 600 and 0. For example, with width 240 and x 40
                                                                                            // the values are -10 and 200.
                                                                                            int tickJ = screenWidth / 8 - listBounds.x;
                                                                                            int tickK = screenWidth - listBounds.x;
                                                                                            Tween.setupTwoStage(resultItems, tickJ, tickK, 600, 0);
                                                                                            activeButton.setPosition(resultItems[0].getValue(), screenHeight);
                                                                                            moveMode = 2;
                                                                                        }
                                                                                        break;
                                                                                    default:
                                                                                        break;
                                                                                }

                                                                                // When countRemaining reaches zero the round also
                                                                                // ends: stage 2 calls endRound unless isVersus is
                                                                                // set, and stage 3 calls finishRound unless a
                                                                                // selection exists.
                                                                                if (countRemaining(checkIndex) == 0) {
                                                                                    switch (currentStage) {
                                                                                        case 2:
                                                                                            if (!isVersus) {
                                                                                                endRound();
                                                                                            }
                                                                                            break;
                                                                                        case 3:
                                                                                            if (!hasSelection) {
                                                                                                finishRound();
                                                                                            }
                                                                                            break;
                                                                                        default:
                                                                                            break;
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    } else if (dialogMode == 4) {
                                                                        // Mode 4 taps the focused list item again on every
                                                                        // frame it stays active.
                                                                        onItemTapped(indices[coins], true);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // After the gameplay block, endDelay 1 or menuOpen
                                            // leaves gameplay: to screen 15 in demo mode,
                                            // otherwise to screen 28.
                                            if (endDelay == 1 || menuOpen) {
                                                menuOpen = false;
                                                if (confirmPressed) {
                                                    screenNext = 15;
                                                } else {
                                                    screenNext = 28;
                                                }
                                            }

                                            // Every frame that ran the block asks for a redraw and
                                            // resets the background colour to seed.
                                            needsRedraw2 = true;
                                            backgroundColor = seed;
                                            break;
                                        }

                                        // While gameplay is held off, an empty worker slot 9
                                        // outside stage 0 aborts to screen 24 and pushes the
                                        // current screen with pushOp. Otherwise busy is cleared so
                                        // the block can run again.
                                        if (workerThreads[9] == null && currentStage != 0) {
                                            pushOp();
                                            screenNext = 24;
                                            aborted = true;
                                            break;
                                        }

                                        busy = false;
                                        break;
                                    default:
                                        break;
                                }

                                // 0 means stay on the current screen; runAction is skipped for it.
                                nextAction = screenNext;
                            } else {
                                // Back key: screen 24 resets its labels, screens 28 and demo 15 go
                                // to 18, and any other screen goes to action 1 when opTop is
                                // positive.
                                if (keyBack) {
                                    if (screenId == 24) {
                                        setLabels(3);
                                    }

                                    if (screenId == 28) {
                                        nextAction = 18;
                                    } else if (screenId == 15 && paused2) {
                                        nextAction = 18;
                                    } else if (opTop > 0) {
                                        nextAction = 1;
                                    }
                                }

                                if (keyMenu) {
                                    // The selected option label, or an empty string when no
                                    // options exist, decides menu actions by comparison with
                                    // localized strings.
                                    String text = optionLabels != null ? optionLabels[selIndex] : "";
                                    switch (screenId) {
                                        case 15:
                                            nextAction = 27;
                                            break;
                                        case 18:
                                            if (text.equals(getString(570360176))) {
                                                nextAction = 22;
                                                break;
                                            }

                                            if (text.equals(getString(0))) {
                                                nextAction = 22;
                                                break;
                                            }

                                            if (text.equals(getString(570360107))) {
                                                nextAction = 19;
                                                break;
                                            }

                                            if (text.equals(getString(570360168))) {
                                                nextAction = 20;
                                                break;
                                            }

                                            if (text.equals(getString(570360102))) {
                                                nextAction = 21;
                                                break;
                                            }

                                            // A label that matches none of the known strings shows
                                            // a message screen (25) that then goes on to screen
                                            // 31.
                                            pendingMessage = getString(570360126);
                                            pendingCount = 31;
                                            nextAction = 25;
                                            break;
                                        // Screen 24's third known label queues a message that
                                        // returns to 18 and calls leaveState, and resets ammo. Any
                                        // other label resumes gameplay at 101 and clears aborted.
                                        case 24:
                                            if (text.equals(getString(570360168))) {
                                                nextAction = 20;
                                            } else if (text.equals(getString(570360107))) {
                                                nextAction = 19;
                                            } else if (text.equals(getString(570360112))) {
                                                pendingMessage = getString(570360127);
                                                pendingCount = 18;
                                                returnPending = true;
                                                nextAction = 25;
                                                ammo = 0;
                                            } else {
                                                nextAction = 101;
                                                aborted = false;
                                            }

                                            setLabels(3);
                                            break;
                                        case 28:
                                            nextAction = 22;
                                            break;
                                        default:
                                            break;
                                    }

                                    // Any transition chosen above records the current screen with
                                    // pushOp before runAction applies it.
                                    if (nextAction != 0) {
                                        pushOp();
                                    }

                                    // These screens act on the menu key after the push. Screen 25
                                    // overrides nextAction with the stored pendingCount.
                                    switch (screenId) {
                                        case 19:
                                            if (text.startsWith(getString(570360114))) {
                                                toggleOption(0);
                                            } else if (text.startsWith(getString(570360166))) {
                                                toggleOption(1);
                                            }

                                            // The labels are rebuilt after a toggle so the option
                                            // text shows the new setting.
                                            optionLabels = buildOptionLabels();
                                            break;
                                        case 25:
                                            if ((nextAction = pendingCount) == 18 && returnPending) {
                                                returnPending = false;
                                                leaveState();
                                            }
                                            break;
                                        case 26:
                                            // Screen 26 sets skipInput before going on to 22.
                                            skipInput = true;
                                            nextAction = 22;
                                            break;
                                        case 27:
                                            nextAction = 31;
                                            break;
                                        case 37:
                                            // Only the option at selIndex 1 turns soundPreference
                                            // off; any other choice leaves it on.
                                            soundPreference = selIndex != 1;
                                            nextAction = 7;
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                // Per-screen work that runs every frame on the non-gameplay
                                // screens, key or not.
                                switch (screenId) {
                                    case 2:
                                        // Assigned directly rather than through runAction, so
                                        // screen 3's setup starts on the next frame.
                                        screenId = 3;
                                        break;
                                    case 3: {
                                        System.out.println("ST_INITIALIZE ");
                                        loadStringTable();
                                        System.out.println("Past ResMgr.init();");
                                        busy2 = true;
                                        // Reads the app properties, each with a fallback used when
                                        // the property is absent.
                                        playerName = midlet.getAppPropertyOr("MIDlet-Version", "0.0.0");
                                        keyLeft = Integer.parseInt(midlet.getAppPropertyOr("Glu-Left-Key-Code", String.valueOf(-6)));
                                        keyRight = Integer.parseInt(midlet.getAppPropertyOr("Glu-Right-Key-Code", String.valueOf(-7)));
                                        keyFire = Integer.parseInt(midlet.getAppPropertyOr("Glu-Back-Key-Code", String.valueOf(-8)));
                                        // The softkey-reverse property swaps which command gets
                                        // priority 1. With it set, "+" gets 2 and "-" gets 1.
                                        boolean reversedFlag = parseBoolean(midlet.getAppPropertyOr("Glu-Softkey-Reverse", null));
                                        musicEnabled = reversedFlag;
                                        reversed = reversedFlag;
                                        if (reversedFlag) {
                                            leftPriority = 2;
                                            rightPriority = 1;
                                        } else {
                                            leftPriority = 1;
                                            rightPriority = 2;
                                        }

                                        // Changes only the field; labelTable still holds the
                                        // earlier array until screen 5 rebuilds it.
                                        labelFour = "OK".toCharArray();
                                        leftCommand = new Command("+", 1, leftPriority);
                                        rightCommand = new Command("-", 1, rightPriority);
                                        // Demo mode needs both the enable flag and a URL; without
                                        // a URL both demo flags are turned off again.
                                        confirmPressed = paused2 = parseBoolean(midlet.getAppPropertyOr("Glu-Demo-Enabled", null));
                                        if (paused2) {
                                            demoUrl = midlet.getAppPropertyOr("Glu-Demo-URL", null);
                                            getString(0);
                                        }

                                        if (demoUrl == null) {
                                            paused2 = false;
                                            confirmPressed = false;
                                        }

                                        showLabels = parseBoolean(midlet.getAppPropertyOr("Glu-Cheats-Enable", null));
                                        ignoreNotify = parseBoolean(midlet.getAppPropertyOr("Glu-Ignore-Notify", null));
                                        if (parseBoolean(midlet.getAppPropertyOr("Glu-Upsell-Enabled", null))) {
                                            midlet.getAppPropertyOr("Glu-Upsell-URL", null);
                                        }

                                        hideMusicOption = true;
                                        showLabels = parseBoolean(midlet.getAppPropertyOr("Glu-Cheats-Enable", null));
                                        useIntern = parseBoolean(midlet.getAppPropertyOr("Glu-Test-Localisation", null));
                                        // Picks the string bank from the locale property before
                                        // the canvas size is recorded and resources load.
                                        selectBank(midlet.getAppPropertyOr("Glu-Locale", null));
                                        setCanvasSize(((Displayable) canvas).getWidth(), ((Displayable) canvas).getHeight());
                                        int flagInit = 0;
                                        // Settings record 0 holds sfxOn as its first boolean. A
                                        // read failure, including EOFException on an empty record,
                                        // deletes the store and throws. The catch at the end of
                                        // the pass then stops the loop.
                                        if (recordStoreExists(0)) {
                                            try {
                                                byte[] saved = readRecord(0, 1);
                                                sfxOn = new DataInputStream(new ByteArrayInputStream(saved)).readBoolean();
                                                flagInit = 1;
                                            } catch (IOException ex) {
                                                deleteRecordStore(0);
                                                throw new RuntimeException("Control:  Could not load settings");
                                            }
                                        }

                                        // Without a settings record, sfxOn defaults to false.
                                        if (flagInit == 0) {
                                            sfxOn = false;
                                        }

                                        // Record store 2 is read only in demo mode.
                                        if (paused2 && recordStoreExists(2)) {
                                            readRecord(2, 1);
                                        }

                                        resetView(0);
                                        // Builds a TextFont around the device default font, white
                                        // (16777215) with the font's height.
                                        TextFont fontHolder = new TextFont();
                                        Font defaultFont = Font.getDefaultFont();
                                        int unusedFlag = 0;
                                        int whiteColor = 16777215;
                                        Font font = defaultFont;
                                        TextFont fontHolder2 = fontHolder;
                                        fontHolder.font = font;
                                        fontHolder2.color = whiteColor;
                                        fontHolder2.height = font.getHeight();
                                        font.getBaselinePosition();
                                        (GameScreen.font = new TextFont()).setBounds(570556785, 587333991);
                                        smallFont = new TextFont();
                                        smallFont = GameScreen.font;
                                        // Loads the screen resources in a fixed order. Results
                                        // kept in fields are reused later, such as backScreen,
                                        // which aliases dialogScene.
                                        instance = new GameScreen(loadResource(570491242));
                                        arrowDown = new GameScreen(loadResource(570491234));
                                        new GameScreen(loadResource(570491194));
                                        fontSmall = new GameScreen(loadResource(570491245));
                                        new GameScreen(loadResource(570491212));
                                        fontMedium = new GameScreen(loadResource(570491181));
                                        fontLarge = new GameScreen(loadResource(570491222));
                                        dialogScene = new GameScreen(loadResource(570491173));
                                        encodeSpriteId = new GameScreen(loadResource(570491187));
                                        backScreen = dialogScene;
                                        sceneInstance = new GameScreen(loadResource(570491189));
                                        loadTables();
                                        initSliders();
                                        initSlots2();
                                        // Setup finishes in one frame; action 5 runs the next part
                                        // of loading.
                                        nextAction = 5;
                                        break;
                                    }
                                    case 5: {
                                        // Loads more data, creates the splash screen from its
                                        // resource and drops that resource from the cache.
                                        loadBytes(getIntArray(621543713));
                                        splashScreen = new GameScreen(loadResource(33554771));
                                        removeCached(33554771);
                                        // Replaces the default digit labels with localized strings
                                        // and rebuilds labelTable from the new arrays in the order
                                        // four, one, two, three, five.
                                        labelFour = getString(570360111).toCharArray();
                                        labelTwo = getString(570360171).toCharArray();
                                        labelOne = getString(570360123).toCharArray();
                                        labelThree = getString(570360124).toCharArray();
                                        labelFive = getString(570360121).toCharArray();
                                        labelTable = new char[][]{labelFour, labelOne, labelTwo, labelThree, labelFive};
                                        nextAction = 6;
                                        break;
                                    }
                                    case 7:
                                    case 8:
                                        // Applies the sound choice: musicEnabled2 follows
                                        // soundPreference, and choosing sound turns sfxOn off.
                                        musicEnabled2 = soundPreference;
                                        if (soundPreference) {
                                            sfxOn = false;
                                        }

                                        removeCommands();
                                        nextAction = 9;
                                        break;
                                    case 9: {
                                        removeCommands();
                                        // Each frame adds at most 200 to the intro time, so one
                                        // long frame cannot skip the logo animation.
                                        introTime += Math.min(dtMs, 200);
                                        if (keyConfirm) {
                                            nextAction = 12;
                                        } else if (introTime > 1500) {
                                            nextAction = 10;
                                        } else {
                                            // Slide the logo in while it bounces.
                                            int sub = introTime % 500 - 250;
                                            // A parabola repeating every 500: sub runs from -250
                                            // to 249, and 62500 is 250 × 250, so anchorX2 equals
                                            // bounceHeight at the ends and 0 in the middle. At
                                            // introTime 375, sub is 125 and anchorX2 is
                                            // bounceHeight / 4.
                                            anchorX2 = bounceHeight * (sub * sub) / 62500;
                                            // Slides the logo in from the right edge. With
                                            // screenWidth 240 and logoWidth 120, x is 240 at time
                                            // 0, 180 at 750 and 120 at 1500.
                                            anchorX = screenWidth - logoWidth + logoWidth * (1500 - introTime) / 1500;
                                            activeScreen = screens[0];
                                        }
                                        break;
                                    }
                                    case 10:
                                        removeCommands();
                                        if (keyConfirm) {
                                            nextAction = 12;
                                        } else {
                                            // Each expiry of timer 1 steps introTime to the next
                                            // screen in screens, until the list runs out and
                                            // screen 11 follows.
                                            if (tickTimer(1, dtMs)) {
                                                ++introTime;
                                            }

                                            if (introTime < screens.length) {
                                                activeScreen = screens[introTime];
                                            } else {
                                                nextAction = 11;
                                            }
                                        }
                                        break;
                                    case 11:
                                        removeCommands();
                                        // Screen 11 waits for the confirm key or timer 1 before
                                        // loading.
                                        if (!keyConfirm && !tickTimer(1, dtMs)) {
                                            break;
                                        }

                                        nextAction = 12;
                                        break;
                                    case 12:
                                        removeCommands();
                                        // Loading starts only when worker slot 0 is empty;
                                        // otherwise the frame waits for workers.
                                        if (workerThreads[0] == null) {
                                            getIntArray(0);
                                            borderIcon = new GameScreen(loadResource(587137359));
                                            nextAction = 13;
                                            loadingDone = false;
                                            break;
                                        } else {
                                            waitForWorkers(dtMs);
                                            break;
                                        }
                                    case 13:
                                        // Screen 13 keeps adding frame time until the confirm key
                                        // or timer 1. It then drops the splash screen reference
                                        // and moves to 14.
                                        if (!keyConfirm && !tickTimer(1, dtMs)) {
                                            introTime += dtMs;
                                            break;
                                        } else {
                                            splashScreen = null;
                                            nextAction = 14;
                                            break;
                                        }
                                    case 14:
                                        // Re-runs action 14 only when actionType was 6 before this
                                        // frame.
                                        if (prevAction == 6) {
                                            nextAction = 14;
                                        }
                                        break;
                                    case 17:
                                        nextAction = 42;
                                        break;
                                    case 22:
                                        nextAction = 100;
                                        break;
                                    case 30:
                                        nextAction = 31;
                                        break;
                                    case 32:
                                        nextAction = 17;
                                        break;
                                    case 38:
                                        // Screen 38 forwards to pendingTarget once menuActive has
                                        // cleared.
                                        if (!menuActive) {
                                            nextAction = pendingTarget;
                                        }
                                        break;
                                    case 42:
                                        if (keyConfirm) {
                                            nextAction = 18;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // Applies the screen change chosen this frame.
                            if (nextAction != 0) {
                                runAction(nextAction);
                            }

                            // Clears the one-shot key flags so the next frame starts without them.
                            keyMenu = false;
                            keyBack = false;
                            keyConfirm = false;
                            int tickL = dtMs;
                            // Prompt input uses actionType as set after runAction, so a new prompt
                            // responds on the frame it opens.
                            if (promptActive) {
                                boolean keyConfirmHeld = isKeyHeld(16);
                                boolean keyUpHeld = isKeyHeld(256);
                                boolean keyDownHeld = isKeyHeld(128);
                                switch (actionType) {
                                    case 1:
                                        if (keyUpHeld) {
                                            scrollToRow(focusRow - 1);
                                        } else if (keyDownHeld) {
                                            scrollToRow(focusRow + 1);
                                        }
                                        break;
                                    case 2:
                                    case 5:
                                        if (keyUpHeld) {
                                            // List scrolling keeps listTopRow at 0 or above and
                                            // below listCount.
                                            listTopRow = Math.max(0, listTopRow - 1);
                                        } else if (keyDownHeld) {
                                            listTopRow = Math.min(listTopRow + 1, listCount - 1);
                                        }
                                        break;
                                    case 4:
                                        // Type 4 starts timer 0 with timeoutMs on its first frame.
                                        // It becomes type 6 when the timer expires or the confirm
                                        // key is pressed.
                                        if (!timerActive[0]) {
                                            startTimer(0, timeoutMs);
                                            break;
                                        }

                                        if (!tickTimer(0, tickL) && !keyConfirmHeld) {
                                            break;
                                        }

                                        actionType = 6;
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // The queued sound plays only when music is enabled, and the queue is
                            // cleared either way so nothing carries into the next frame.
                            if (pendingAction != -1) {
                                if (musicEnabled2) {
                                    playSound(pendingAction, false);
                                }

                                pendingAction = -1;
                            }
                        }
                    }

                    // Screen 31 ends the program: nulling gameThread makes the loop condition fail
                    // after this pass, and the midlet is told it is destroyed.
                    if (screenId == 31) {
                        gameThread = null;
                        ((MIDlet) midlet).notifyDestroyed();
                    }
                }

                // serviceRepaints waits for the repaint to finish, so each updated frame is drawn
                // before the next update begins.
                if (!initialized) {
                    needsRepaint = true;
                    ((Canvas) canvas).repaint();
                    ((Canvas) canvas).serviceRepaints();
                }

                long sleepMs = 100L;
                // Only a nonzero busyFlag produces a sleep (100 ms). Otherwise frame pacing rests
                // on the 10 ms spin at the top.
                if (busyFlag == 0) {
                    sleepMs = Math.max(0L - dt, 0L);
                }

                // Adds the clamped frame time to the running total.
                lastTime += dt;
                if (sleepMs > 0L) {
                    long sleepArg = sleepMs;

                    try {
                        Thread.sleep(sleepArg);
                    } catch (InterruptedException ex) {
                    }
                }
            } catch (Exception ex) {
                // An exception escaping a pass, such as the settings-load RuntimeException, stops
                // the loop by nulling gameThread.
                gameThread = null;
            } catch (Error err) {
                // Errors are printed and logged with their text before the loop is stopped the
                // same way.
                Throwable errCopy = err;
                err.printStackTrace();
                logMessage(new StringBuffer().append("ERROR in Control.run() (trace=\"").append(
                        (String) null).append("\"): ").append(errCopy.toString()).toString(), true);
                gameThread = null;
            }
        }

        // Releases the loop so that a later gameThread waiting in the claim step can take over.
        soundThread = null;
    }
}
