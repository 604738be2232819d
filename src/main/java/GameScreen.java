import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import java.util.Hashtable;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameScreen {
    /*
 * Runs the game as a frame loop over static state. One thread at a time claims the loop under the
 * canvas lock. Each pass waits until at least 10 ms have passed, measures the frame time, and,
 * holding the midlet lock, latches the keys and steps the screen that screenId names, passing any
 * new screen number to setState. Screen ids of 100 and above are in-game. There a stage machine
 * (currentStage) and, in stage 4, a sub-state machine (lastState) drive tweens, dialogs and
 * scoring. Lower ids are boot, intro and menu screens. A pass ends with a forced repaint.
 */
    /**
 * Instances are built from loadResource results during screen 3 and screen 12. The loop and
 * everything it touches are static, so all of them share this one set of fields.
 */
   private int sizeAndFlags;
   private int regionBits;
   private static ScreenState[] buttons;
   private static Rect boardRect;
   private static GameScreen currentView;
   private static Glyph[] answerSlots;
   private static Panel backgroundPanel;
   private static int currentMode;
   private static boolean firstFrame;
   private static Rect pointsInset;
   private static int boardAnswerCount;
   private static int boardSlotCount;
   private static Panel defaultPanel = new Panel();
   /**
    * Incremented once each time a pending refresh dialog is dismissed while inGame is set.
    */
   private static int strikeCount;
   private static ProgressBar background;
   private static Glyph[] answerEntries;
   private static TextBlock[] rowOverlays;
   /**
    * Maps the focused list position coins to the item id that revealAnswer and answerChosen
    * receive.
    */
   private static int[] indices;
   private static Sprite upArrowSprite;
   private static TextLine listCaption;
   /**
    * Number of list rows shown at once. The dialogMode 2 key handling scrolls firstVisible2 so
    * that coins stays between firstVisible2 and firstVisible2 + capacity - 1.
    */
   private static int capacity;
   /**
    * Index of the focused entry in the dialogMode 2 list. The wrap-around key handling keeps it
    * between 0 and activeCount - 1, and it indexes indices.
    */
   private static int listFocus;
   /**
    * Number of entries in the dialogMode 2 list. Wrapping sends focus to activeCount - 1 from the
    * top, and back to 0 from the bottom.
    */
   private static int activeCount;
   /**
    * First visible row of the dialogMode 2 list. It changes only when focus moves past a window
    * edge or wraps, and layout() is called after each change.
    */
   private static int firstVisible2;
   /**
    * Mode of the survey dialog and answer list, set through setListMode: 0 hides both, 1 opens
    * dialogA, 2 shows the list with key focus, 3 moves it off the screen, 4 submits the focused
    * item with answerChosen, and 5 counts frame up to the 2000 ms stage event.
    */
   private static int dialogMode;
   /**
    * The survey title dialog that dialogMode 1 opens. The confirm key while it is open buzzes in.
    */
   private static DialogView dialogA;
   /**
    * The message dialog of showMessage and showBubble. While dialogShown is set, the gameplay
    * frame updates it and handles its dismissal by stage.
    */
   private static DialogView dialogB;
   /**
    * Toggled by a cheat code while the dialogMode 2 list is shown and cheats are enabled.
    */
   public static boolean showAnswerPoints;
   private static Rect overlayBounds = new Rect();
   /**
    * These resource-backed instances are created in screen 3's initialization, in a fixed order,
    * each from its own resource id.
    */
   public static GameScreen arrowUp;
   public static GameScreen arrowDown;
   private static GameScreen fontSmall;
   private static GameScreen fontMedium;
   private static GameScreen fontLarge;
   private static GameScreen dialogScene;
   private static GameScreen bonusDigits;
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
    * gamePaused is false.
    */
   private static GameCanvas canvas;
   /**
    * Each frame's update runs while holding this object's monitor, so code that locks it sees
    * state between frames only. It is also the Runnable given to worker threads and the source of
    * application properties.
    */
   public static GameMIDletFAMFEUD midlet;
   /**
    * Ten slots for background threads that run the midlet. Slot workerJob is filled when workerStartPending is
    * handled, an empty slot 0 lets screen 12 load, and a filled slot 9 holds gameplay setup back.
    */
   public static Thread[] workerThreads = new Thread[10];
   /**
    * Slot index in workerThreads for the next thread the loop starts when workerStartPending is set.
    */
   public static int workerJob;
   /**
    * When set, the loop first waits for any running worker, reported by findRunningThread, and
    * skips the rest of each frame while it waits. Once none runs, it clears the flag and starts a
    * new midlet thread.
    */
   private static boolean workerStartPending = false;
   /**
    * Set before every forced repaint so the paint code can tell a frame is ready to draw.
    */
   private static boolean needsRepaint = true;
   /**
    * While true, passes only keep time: no key latching, no update and no repaint happen. It
    * starts true, so updates begin only once it has been cleared.
    */
   private static boolean gamePaused = true;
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
   private static long previousDt;
   /**
    * Running total of all frame times the loop has measured.
    */
   private static long totalTime;
   /**
    * When nonzero, each pass sleeps 100 ms after repainting. When zero, the computed sleep is 0
    * for any non-negative frame time.
    */
   public static int activeWorkers = 0;
   /**
    * The thread allowed to run the loop. Setting it to null, on screen 31 or when an exception
    * escapes a pass, ends the loop after the current pass.
    */
   private static Thread gameThread;
   /**
    * The thread currently inside the loop. It is claimed under the canvas lock and cleared on exit
    * so that a later gameThread can take over.
    */
   private static Thread loopThread;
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
   private static boolean cheatsEnabled;
   /**
    * Set from the softkey-reverse application property, the same value that swaps the command
    * priorities.
    */
   private static boolean softKeysReversed;
   private static boolean hideSfxOption = false;
   public static boolean ignoreNotify = true;
   private static int canvasVariance;
   /**
    * Holds the MIDlet-Version application property, "0.0.0" when absent. One cheat code formats it
    * into a debug message.
    */
   private static String midletVersion;
   private static boolean needsRedraw2 = true;
   /**
    * Reset to backdropColor on every gameplay frame that runs the main block.
    */
   private static int backgroundColor = 0;
   /**
    * Colour built by rgb from the components 15, 46 and 114 at class load. Gameplay frames copy it
    * into backgroundColor.
    */
   private static int backdropColor = rgb(15, 46, 114);
   private static int accentColor = rgb(252, 172, 4);
   private static String[] logLines = null;
   private static int logIndex;
   /**
    * Gates playSound for pendingSound at the end of each frame. Screens 7 and 8 copy it from
    * soundPreference.
    */
   private static boolean soundEnabled = false;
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
   private static Actor[] faceOffActors;
   /**
    * The rival team. Stage 3 slides its actors in one after another.
    */
   private static ActorSet rivalTeam;
   private static Panel topPanel;
   private static Panel bottomBar;
   private static Panel buzzerPanel;
   /**
    * Item id tapped on dialog dismissal when speed is 0. At the stage-1 timer event, any value
    * other than 255 calls pickAnswer instead of switching to screen mode 2.
    */
   private static int playerPick;
   /**
    * Item id tapped on dialog dismissal when speed is 1.
    */
   private static int rivalPick;
   /**
    * Arms the buzzDelay countdown in stage 1. It is set when dialogA opens and cleared when dialogA
    * is dismissed.
    */
   private static boolean buzzArmed;
   /**
    * Delay countdown for stage 1, started at 1000 plus randomRange(0, 3000) when dialogA opens.
    * When it reaches zero, screen mode 0 is set and the pickDelay countdown starts.
    */
   private static int buzzDelay;
   /**
    * Second stage-1 countdown, started at 1000. When it reaches zero, it queues a sound and calls
    * pickAnswer.
    */
   private static int pickDelay;
   private static int speed;
   /**
    * One-shot flag. When set, the next dialog dismissal in stage 1 clears it, switches to screen
    * mode 1 and activates the buzzerPanel instead of running the usual dismissal handling.
    */
   private static boolean soundOn;
   private static boolean archiveLoaded;
   private static boolean dirtyFlagA = false;
   private static boolean showHint = false;
   private static int pauseTicks = 0;
   private static int retryCount = 0;
   /**
    * Copy of the demo flag. It picks screen 15, when set, or 28 as the destination when gameplay
    * ends through pendingStep or menuOpen.
    */
   private static boolean confirmPressed;
   /**
    * A value of 5 suspends the whole gameplay block. A value of 1 sets pendingStep to 1, which leaves
    * gameplay. beginSetup parks it at 0 while a match is set up, and finishStep sets 2 once the
    * match runs; paintScene draws the stage only outside 0, 1 and 5.
    */
   private static int gamePhase;
   /**
    * A value of 5 means no pending step. Any other value is passed once to finishStep and then
    * reset to 5, and a value of 1 also ends gameplay in the same pass.
    */
   private static int pendingStep;
   /**
    * Guards beginSetup so it runs once per match, on the match's first eligible gameplay frame;
    * enterMenu and screen 25 clear it when a match is left.
    */
   private static boolean matchSetUp;
   /**
    * In-game stage: 0 welcome, 1 face-off, 2 the player's team plays the board, 3 the rival team
    * plays or steals, 4 bonus round; 7 means none. setStage applies the stages requested through
    * nextStage, and enterState, resetState and leaveState act on the stage it names.
    */
   private static int currentStage = 7;
   /**
    * Stage requested for the next gameplay frame, or 7 for none. A requester sets it and then
    * runs leaveState for the stage it leaves.
    */
   private static int nextStage = 7;
   /**
    * Set when the current stage is to be built. The first gameplay frame that finds worker slot 9
    * empty runs buildStage and clears it, so a stage loaded by the worker is built after the
    * load.
    */
   private static boolean stageBuildPending;
   /**
    * Id passed to playSound, or -1 when none is queued. Handlers queue it during a frame; the end
    * of the frame plays it if soundEnabled is set and always resets it.
    */
   private static int pendingSound = -1;
   private static int bobPhase;
   private static int markerPlayer;
   private static int homeStrikes;
   private static int scrollGoal;
   /**
    * When set, stage 2 does not call endRound when countVisible reaches zero.
    */
   private static boolean homeStealing;
   private static boolean flashing;
   private static int pendingIndex;
   private static boolean inGame;
   private static int initLives;
   private static int initLevel;
   private static Panel bannerBox;
   /**
    * The actor that the stage-3 tween moves horizontally at screenHeight. It is replaced by the
    * next entry of rivalTeam.actors each time a slide finishes with moveMode 2.
    */
   private static Actor activeButton;
   /**
    * The survey being played. pickRivalAnswer returns an index into its answers.
    */
   private static StringTable currentSurvey;
   /**
    * Chooses what happens when the stage-3 slide tween ends: 2 moves on to the next actor, 1 shows
    * a random line with the current actor and then becomes 0, and 0 does nothing.
    */
   private static int moveMode;
   private static int listSelection;
   /**
    * When 3 or more, the stage-3 timer event calls finishRound instead of starting another slide.
    */
   private static int rivalStrikes;
   /**
    * Tween array whose element 0 gives the stage-3 actor's x each frame. The confirm key finishes
    * it at once.
    */
   private static Tween[] resultItems;
   private static int lastSelection;
   private static boolean rivalStealing;
   private static int stealPoints;
   /**
    * Gates all stage-3 per-frame updates.
    */
   private static boolean rivalStageLoaded;
   private static int initialValue = 3;
   private static Rect listBounds = new Rect();
   /**
    * With rightPlayer, the pair of actors moved by the stage-4 tweens. lastState and cardMode
    * decide which of the two a revealed choice applies to.
    */
   private static Actor leftPlayer;
   private static Actor rightPlayer;
   /**
    * leftXTweens and rightXTweens drive the x of leftPlayer and rightPlayer; leftYTweens and rightYTweens drive their y
    * in sub-state 0.
    */
   private static Tween[] leftXTweens;
   private static Tween[] rightXTweens;
   private static Tween[] leftYTweens;
   private static Tween[] rightYTweens;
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
    * calls nextQuestion instead of queuing a row.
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
    * Frame time accumulated in sub-state 1 to drive the meter shown by bonusCountdown.
    */
   private static int alignY;
   private static Effect bonusCountdown;
   private static Panel bottomPanel;
   /**
    * Reveal timer for sub-states 7 and 8. It is set to 3000 when a row is queued; the value 3000
    * also marks the one frame on which the queued choice is evaluated.
    */
   private static int revealTimer;
   private static int finalListHeight;
   private static boolean menuVisible;
   private static boolean flagP = false;
   private static boolean flagQ = false;
   /**
    * Queues the row message for glyph, shown on the next frame on which dialogB is free. It is
    * cleared when that message is confirmed.
    */
   private static boolean rowTextPending;
   /**
    * Glyph of the queued row message; confirming the message shows it as row text on row branch.
    */
   private static Glyph glyph;
   private static int branch;
   /**
    * Set when the top answer is given. The next dialog dismissal queues sound 184549633.
    */
   private static boolean ended;
   /**
    * Set when a wrong answer is given. The next dialog dismissal queues sound 184549636 and, in
    * game mode, counts a strike in strikeCount.
    */
   private static boolean pendingRefresh;
   private static Rect centerRect = new Rect();
   /**
    * Result codes 0, 1 or 2. animFrame is set for choices that apply to leftPlayer and animTimer
    * for choices that apply to rightPlayer; outcomes that concern both set both.
    */
   private static int animFrame = 0;
   private static int animTimer = 0;
   /**
    * Set once animFrame and animTimer hold new poses. They are applied, by showScores or to
    * faceOffActors in archive mode, when no row or follow-up message is outstanding.
    */
   private static boolean resultPending;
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
   /**
    * One-shot flags of this frame's confirm (mask 16), back (mask 8388608) and menu (mask
    * 16777216) keys. They are latched before the screen handlers and cleared after setState.
    */
   private static boolean keyConfirm;
   private static boolean keyBack;
   private static boolean keyMenu;
   private static int heldKeys;
   /**
    * Key codes read from application properties, defaulting to -6, -7 and -8.
    */
   private static int leftSoftKeyCode;
   private static int rightSoftKeyCode;
   private static int backKeyCode;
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
    * Copied into textOffsetX every frame while the menu bar is shown.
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
   private static boolean showStringIds;
   private static String helpText;
   private static boolean busy2;
   /**
    * Set once the key sequence has been completed. From then on, the in-game branch handles
    * numeric code entry whenever surveyCode is -1.
    */
   private static boolean codeEntryActive;
   /**
    * Is -1 while a code can be typed. Pressing key 512 stores the parsed code here, which ends
    * entry.
    */
   private static int surveyCode;
   /**
    * Secret key sequence, the digit keys 4, 6, 2, 8, 6, 4, 8, 2, that switches the in-game branch
    * to numeric code entry. sequenceIndex counts the keys matched so far.
    */
   private static int[] keySequence = {65536, 16384, 262144, 4096, 16384, 65536, 4096, 262144};
   private static int sequenceIndex;
   /**
    * Set together with codeEntryActive when the key sequence is completed.
    */
   private static boolean cheatMode;
   /**
    * Decimal digits typed so far in numeric code entry.
    */
   private static String debugLabel = "";
   /**
    * Last digit typed, or -1 for a key that is no digit. A nonzero value blocks more digits until
    * a frame with no keys resets it.
    */
   private static int numberDigit;
   /**
    * Current screen number. Screen 2 assigns 3 directly; every other change goes through
    * setState.
    */
   private static int screenId;
   /**
    * Chosen on screen 37: true unless the option at selIndex 1 is picked. Screens 7 and 8 copy it
    * into soundEnabled.
    */
   private static boolean soundPreference;
   /**
    * messageNextScreen and pendingMessage describe the screen-25 message and where it goes next.
    * returnPending additionally calls leaveState when that target is 18.
    */
   private static int messageNextScreen;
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
   private static int stateStackTop;
   /**
    * First option row shown by the option menu, and the number of rows shown at once.
    */
   private static int menuFirstRow;
   private static int menuRowCount;
   /**
    * Screen that screen 38 goes on to once menuActive has cleared.
    */
   private static int pendingTarget;
   /**
    * True while a timed prompt is shown. Its key handling follows actionType: 1 scrolls by row, 2
    * and 5 scroll the list, 4 waits for timer 0 or the confirm key and then becomes 6.
    */
   private static boolean promptActive;
   private static int actionType;
   /**
    * Reset to defaultAnchorX and defaultAnchorY each frame; screen 9 overrides them to animate the
    * logo.
    */
   private static int anchorX;
   private static int anchorY;
   /**
    * Logo position that anchorX and anchorY return to every frame: the centred logo.
    */
   private static int defaultAnchorX;
   private static int defaultAnchorY;
   /**
    * Height of the logo bounce on screen 9.
    */
   private static int bounceHeight;
   /**
    * Distance the logo slides in from the right edge on screen 9, half of the screen width plus
    * the logo width, so that it stops centred.
    */
   private static int logoSlideDistance;
   /**
    * Intro time: on screens 9 and 13 the milliseconds shown so far, on screen 10 the index of the
    * logo frame in logoFrames.
    */
   private static int introTime;
   /**
    * Logo frames that screen 10 steps through; screen 9 shows the first.
    */
   private static GameScreen[] logoFrames;
   /**
    * Logo frame drawn on screens 9 to 11.
    */
   private static GameScreen logoFrame;

    /**
     * Body of the loop thread. It returns at once if another thread is already looping and this
     * one is not gameThread; otherwise it waits for the old thread to leave and then runs passes
     * until gameThread changes.
     */
    public static void runGameLoop() {
        Thread thread = Thread.currentThread();
        synchronized (canvas) {
            while (loopThread != null) {
                // A thread that is not gameThread gives up instead of queueing, so only gameThread
                // ever replaces a running loop.
                if (gameThread != thread) {
                    return;
                }

                // Wait for the previous loop thread to exit before taking over.
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ex) {
                    // Retry until the previous loop thread exits.
                }
            }

            // The claim happens while the canvas lock is still held, so two threads cannot both
            // pass the check and claim the loop.
            loopThread = thread;
        }

        // The loop runs while gameThread is this thread. Nulling or replacing gameThread ends it
        // after the current pass.
        while (gameThread == loopThread) {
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
                    dt = previousDt;
                }

                previousDt = dt;
                // Updates start only after gamePaused is cleared. Until then passes just keep
                // time and sleep.
                if (!gamePaused) {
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
                            if (workerStartPending) {
                                // While a worker still runs, the frame only waits and yields; the
                                // new thread starts on the first frame that finds no running
                                // worker.
                                if (findRunningThread() != -1) {
                                    advanceText(dtMs);
                                    Thread.yield();
                                    break tick;
                                }

                                workerStartPending = false;
                                // The new thread runs the midlet itself, in slot workerJob.
                                workerThreads[workerJob] = new Thread(midlet);
                                workerThreads[workerJob].start();
                            }

                            // Cheat codes are checked only when cheats are enabled and only on
                            // screen 21.
                            if (cheatsEnabled && screenId == 21) {
                                // Each consumeKey code gates one debug display: the first shows
                                // a fixed character string, the second the version text formatted
                                // into a message.
                                if (consumeKey(2056927770)) {
                                    showText("!\"#$%&'()*+,-./:;<=>?@\\_`|~\u00c2\u00a9\u00c2\u00ae\u00c3\u02dc\u00c3\u2020\u00c3\u00a6\u00c3\u017e\u00c3\u20260123456789AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz\u00c3\u20ac\u00c3\u00a0\u00c3?\u00c3\u00a1\u00c3\u201a\u00c3\u00a2\u00c3\u0192\u00c3\u00a3\u00c3\u201e\u00c3\u00a4\u00c3\u2021\u00c3\u00a7\u00c3\u02c6\u00c3\u00a8\u00c3\u2030\u00c3\u00a9\u00c3\u0160\u00c3\u00aa\u00c3\u2039\u00c3\u00ab\u00c3\u0152\u00c3\u00ac\u00c3?\u00c3\u00ad\u00c3\u017d\u00c3\u00ae\u00c3?\u00c3\u00af\u00c3\u2018\u00c3\u00b1\u00c3\u2019\u00c3\u00b2\u00c3\u201c\u00c3\u00b3\u00c3\u201d\u00c3\u00b4\u00c3\u2022\u00c3\u00b5\u00c3\u2013\u00c3\u00b6\u00c3\u2122\u00c3\u00b9\u00c3\u0161\u00c3\u00ba\u00c3\u203a\u00c3\u00bb\u00c3\u0153\u00c3\u00bc\u00c3\u0178\u00c2\u00a1\u00c2\u00bf");
                                } else if (consumeKey(2073770779)) {
                                    String[] args = {String.valueOf(midletVersion)};
                                    showText(formatArgs(getString(570360125), args));
                                }
                            }

                            // Menu-bar scrolling: the key read as leftHeld (mask 256) and the key
                            // read as rightHeld (mask 128) page by lineLimit rows once the slot
                            // animation has finished.
                            if (showMenuBar) {
                                advanceBars(dtMs);
                                // While slots[0] is still animating, it advances instead of
                                // accepting paging keys.
                                if (!slots[0].isFinished()) {
                                    slots[0].advance(dtMs);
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
                                textOffsetX = scrollTarget;
                            }

                            // Option list with wrap-around: mask 256 moves the selection up and
                            // mask 128 hands off to selectNextMenuItem.
                            if (menuActive) {
                                advanceBars(dtMs);
                                boolean leftHeld = isKeyHeld(256);
                                boolean rightHeld = isKeyHeld(128);
                                if (leftHeld) {
                                    // Moving up from the first option wraps to the last and shows
                                    // the final window. With 6 options and menuRowCount of 4,
                                    // selIndex becomes 5 and menuFirstRow becomes 2.
                                    if (selIndex == 0) {
                                        menuFirstRow = (selIndex = menuEntries.length - 1) - menuRowCount + 1;
                                    } else if (--selIndex < menuFirstRow) {
                                        menuFirstRow = selIndex;
                                    }
                                } else if (rightHeld) {
                                    selectNextMenuItem();
                                }
                            }

                            // One-shot key flags for this frame, read by the screen handlers below
                            // and cleared after setState.
                            keyConfirm = isKeyHeld(16);
                            // Remembers actionType before this frame's handlers and setState run;
                            // screen 14 compares against it.
                            int prevAction = actionType;
                            keyBack = isKeyHeld(8388608);
                            keyMenu = isKeyHeld(16777216);
                            int nextAction = 0;
                            // The logo anchors return to their defaults every frame. Only screen 9
                            // moves them, so leaving it restores the defaults.
                            anchorX = defaultAnchorX;
                            anchorY = defaultAnchorY;
                            // The decrement happens only while screen 42 is active, because &&
                            // skips it on other screens.
                            if (screenId == 42 && --nextState <= 0) {
                                nextAction = 18;
                            }

                            // Ids of 100 and above take the in-game branch; all others take the
                            // menu branch below.
                            if (screenId >= 100) {
                                if (!codeEntryActive) {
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
                                        codeEntryActive = true;
                                        cheatMode = true;
                                    }
                                } else if (codeEntryActive && surveyCode == -1) {
                                    // Numeric key entry of a code, confirmed with key 512.
                                    sequenceIndex = 0;
                                    // Key 512 commits the typed digits as a decimal number into
                                    // surveyCode, which ends entry, and clears the typed text.
                                    if (isKeyHeld(512)) {
                                        surveyCode = Integer.parseInt(debugLabel);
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
                                            block: {
                                                // A gamePhase of 5 skips the whole gameplay block for
                                                // as long as it stays 5.
                                                if (gamePhase != 5) {
                                                    // Gameplay waits while worker slot 9 is occupied.
                                                    if (workerThreads[9] != null) {
                                                        advanceText(dtMs);
                                                    } else {
                                                        loadingDone = false;
                                                        // Setup is spread over frames: the first frame calls
                                                        // beginSetup, the next passes a pending pendingStep to
                                                        // finishStep, and only later frames run the normal
                                                        // update.
                                                        if (!matchSetUp) {
                                                            beginSetup();
                                                            matchSetUp = true;
                                                        } else if (pendingStep != 5) {
                                                            finishStep(pendingStep);
                                                            pendingStep = 5;
                                                        } else if (gamePhase == 1) {
                                                            pendingStep = 1;
                                                        } else {
                                                            // A queued row message shows only while dialogB is
                                                            // closed (not enabled). Bar characters become newlines and the
                                                            // placeholder "%0s" is replaced by the glyph's
                                                            // characters.
                                                            if (rowTextPending && !dialogB.enabled) {
                                                                if (flagP) {
                                                                    String text = replaceAll(getString(570360145), "|", "\n");
                                                                    showMessage(replaceAll(text, "%0s", new String(glyph.chars)).toCharArray(), 2, 0);
                                                                } else if (flagQ) {
                                                                    String text = replaceAll(getString(570360154), "|", "\n");
                                                                    showMessage(replaceAll(text, "%0s", new String(glyph.chars)).toCharArray(), 2, 0);
                                                                }
                                                            } else if (changed && !dialogB.enabled) {
                                                                showMessage(getString(570360179).toCharArray(), 2, 0);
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
                                                                    dialogB.setEnabled(false);
                                                                    break block;
                                                                }
                                                            } else if (isKeyHeld(16777216) && changed && dialogB.isOpen()) {
                                                                dialogShown = false;
                                                                dialogB.setEnabled(false);
                                                                // When ended is set, a sound is queued for the end
                                                                // of the frame and the flag is cleared.
                                                                if (ended) {
                                                                    ended = false;
                                                                    pendingSound = 184549633;
                                                                }

                                                                // A pending refresh queues a different sound and
                                                                // skips the rest of this frame.
                                                                if (pendingRefresh) {
                                                                    pendingRefresh = false;
                                                                    dialogB.setEnabled(false);
                                                                    changed = false;
                                                                    pendingSound = 184549636;
                                                                    if (inGame) {
                                                                        strikeCount++;
                                                                    }
                                                                    break block;
                                                                }

                                                                // In game or archive mode, dismissing deselects the
                                                                // focused list item and skips the rest of the frame.
                                                                if (inGame || archiveLoaded) {
                                                                    changed = false;
                                                                    dialogB.setEnabled(false);
                                                                    revealAnswer(indices[listFocus]);
                                                                    break block;
                                                                }

                                                                // Otherwise, with no selection, the stored glyph is
                                                                // shown as row text on its branch row, and skipRevealWait
                                                                // tells the reveal timer to finish early.
                                                                if (isNoSelection()) {
                                                                    changed = false;
                                                                    dialogB.setEnabled(false);
                                                                    showRowText(branch, glyph.chars, glyph.length, glyph.points, true);
                                                                    skipRevealWait = true;
                                                                }
                                                            }

                                                            // One-shot: buildStage runs once per set of
                                                            // stageBuildPending.
                                                            if (stageBuildPending) {
                                                                buildStage();
                                                                stageBuildPending = false;
                                                            }

                                                            // Pending results are handled only when no row or
                                                            // follow-up dialog is outstanding. In archive mode
                                                            // the button frames show pauseTicks and retryCount;
                                                            // otherwise showScores runs while dialogB is not
                                                            // enabled.
                                                            if (resultPending && !changed && !rowTextPending) {
                                                                if (archiveLoaded) {
                                                                    faceOffActors[0].setFrame(pauseTicks);
                                                                    faceOffActors[1].setFrame(retryCount);
                                                                    resultPending = false;
                                                                } else if (!dialogB.enabled) {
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
                                                                            // Stage 1 animates only in archive mode, updating
                                                                            // every panel and button with the frame time.
                                                                            if (archiveLoaded) {
                                                                                topPanel.update(dtMs);
                                                                                bottomBar.update(dtMs);
                                                                                updateButtons(dtMs);
                                                                                faceOffActors[0].update(dtMs);
                                                                                faceOffActors[1].update(dtMs);
                                                                                buzzerPanel.update(dtMs);
                                                                                // pickDelay counts down through positiveDifference. The
                                                                                // frame it becomes 0, a sound is queued and
                                                                                // pickAnswer runs; a value already at 0 does
                                                                                // nothing.
                                                                                if (pickDelay != 0 && (pickDelay = positiveDifference(pickDelay, dtMs)) == 0) {
                                                                                    pendingSound = 184549635;
                                                                                    pickAnswer();
                                                                                }

                                                                                // Chains animations: once animation 4 of
                                                                                // topPanel ends, animation 5 starts; once
                                                                                // animation 2 or 3 of bottomBar ends, animation 6 or
                                                                                // 7 starts.
                                                                                if (topPanel.isAnimationDone() && topPanel.state == 4) {
                                                                                    topPanel.setState(5, true);
                                                                                }

                                                                                if (bottomBar.isAnimationDone()) {
                                                                                    if (bottomBar.state == 2) {
                                                                                        bottomBar.setState(6, true);
                                                                                    } else if (bottomBar.state == 3) {
                                                                                        bottomBar.setState(7, true);
                                                                                    }
                                                                                }

                                                                                // When the buzzDelay countdown armed by dialogA runs out,
                                                                                // screen mode 0 is set, the 1000 pickDelay countdown
                                                                                // starts, and the buzzerPanel animation and panels are
                                                                                // refreshed.
                                                                                if (buzzArmed && buzzDelay != 0 && (buzzDelay = positiveDifference(buzzDelay, dtMs)) == 0) {
                                                                                    setListMode(0);
                                                                                    pickDelay = 1000;
                                                                                    buzzerPanel.setState(1, true);
                                                                                    updateFaceOffPanels(1, true, true);
                                                                                }
                                                                            }
                                                                            break;
                                                                        }
                                                                        case 2:
                                                                            updateBoard(dtMs);
                                                                            break;
                                                                        case 3: {
                                                                            // Stage 3 slides activeButton with resultItems[0]
                                                                            // and acts when the slide ends.
                                                                            if (rivalStageLoaded) {
                                                                                bannerBox.update(dtMs);
                                                                                updateButtons(dtMs);
                                                                                activeButton.update(dtMs);
                                                                                if (resultItems[0].isFinished()) {
                                                                                    if (moveMode == 2) {
                                                                                        // Cycles through the actors in order. With 3 actors,
                                                                                        // selection 2 wraps to 0; the break leaves the stage
                                                                                        // switch for this frame.
                                                                                        listSelection = (listSelection + 1) % rivalTeam.actors.length;
                                                                                        activeButton = rivalTeam.actors[listSelection];
                                                                                        layoutResult();
                                                                                        break;
                                                                                    }

                                                                                    if (moveMode == 1) {
                                                                                        // Picks a line with pickRivalAnswer(60) and shows its
                                                                                        // glyph with the current actor. moveMode 0 keeps
                                                                                        // this from repeating on later frames.
                                                                                        lastSelection = pickRivalAnswer(60);
                                                                                        showBubble(currentSurvey.answers[lastSelection].chars, activeButton);
                                                                                        moveMode = 0;
                                                                                    }
                                                                                    break;
                                                                                }

                                                                                // The confirm key finishes the slide at once instead
                                                                                // of advancing it by the frame time.
                                                                                if (isKeyHeld(16777216)) {
                                                                                    resultItems[0].finish();
                                                                                } else {
                                                                                    resultItems[0].advance(dtMs);
                                                                                }

                                                                                // The actor follows the tween's value horizontally
                                                                                // and stays at screenHeight vertically.
                                                                                activeButton.setPosition(resultItems[0].getValue(), screenHeight);
                                                                            }
                                                                            break;
                                                                        }
                                                                        case 4: {
                                                                            // Stage 4: lastState picks what animates this frame,
                                                                            // and the shared updates after the sub-state switch
                                                                            // run every frame the menu is visible.
                                                                            if (menuVisible) {
                                                                                // Sub-state 0 moves both actors vertically until
                                                                                // both of its tweens finish.
                                                                                if (lastState == 0) {
                                                                                    if (!leftYTweens[0].isFinished() || !rightYTweens[0].isFinished()) {
                                                                                        leftYTweens[0].advance(dtMs);
                                                                                        rightYTweens[0].advance(dtMs);
                                                                                        leftPlayer.setPosition(leftPlayer.getX(), leftYTweens[0].getValue());
                                                                                        rightPlayer.setPosition(rightPlayer.getX(), rightYTweens[0].getValue());
                                                                                    }
                                                                                } else if (lastState == 2) {
                                                                                    if (leftXTweens[0].isFinished()) {
                                                                                        alignX += dtMs;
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
                                                                                        leftXTweens[0].advance(dtMs);
                                                                                        leftPlayer.setPosition(leftXTweens[0].getValue(), leftPlayer.getY());
                                                                                        if (leftXTweens[0].isFinished()) {
                                                                                            rightPlayer.copyBoundsTo(centerRect, true);
                                                                                            footerPanel.visible = true;
                                                                                            footerPanel.setPosition(centerRect.getCenterX(), centerRect.y);
                                                                                        }
                                                                                    }
                                                                                } else if (lastState == 3) {
                                                                                    if (leftXTweens[0].isFinished() && rightXTweens[0].isFinished()) {
                                                                                        alignX += dtMs;
                                                                                        if (isKeyHeld(16777216)) {
                                                                                            alignX = 5000;
                                                                                        }

                                                                                        if (alignX >= 5000) {
                                                                                            footerPanel.visible = false;
                                                                                            changeState(8);
                                                                                        }
                                                                                    } else {
                                                                                        leftXTweens[0].advance(dtMs);
                                                                                        rightXTweens[0].advance(dtMs);
                                                                                        leftPlayer.setPosition(leftXTweens[0].getValue(), leftPlayer.getY());
                                                                                        rightPlayer.setPosition(rightXTweens[0].getValue(), rightPlayer.getY());
                                                                                        if (leftXTweens[0].isFinished() && rightXTweens[0].isFinished()) {
                                                                                            rightPlayer.copyBoundsTo(centerRect, true);
                                                                                            footerPanel.visible = true;
                                                                                            footerPanel.setPosition(centerRect.getCenterX(), centerRect.y);
                                                                                        }
                                                                                    }
                                                                                } else if (lastState == 5) {
                                                                                    if (!rightXTweens[0].isFinished()) {
                                                                                        rightXTweens[0].advance(dtMs);
                                                                                        rightPlayer.setPosition(rightXTweens[0].getValue(), rightPlayer.getY());
                                                                                        if (rightXTweens[0].isFinished()) {
                                                                                            showMessage(570360108, 0);
                                                                                        }
                                                                                    }
                                                                                } else if (lastState == 4) {
                                                                                    if (!leftXTweens[0].isFinished() || !rightXTweens[0].isFinished()) {
                                                                                        leftXTweens[0].advance(dtMs);
                                                                                        rightXTweens[0].advance(dtMs);
                                                                                        leftPlayer.setPosition(leftXTweens[0].getValue(), leftPlayer.getY());
                                                                                        rightPlayer.setPosition(rightXTweens[0].getValue(), rightPlayer.getY());
                                                                                        if (leftXTweens[0].isFinished() && rightXTweens[0].isFinished()) {
                                                                                            String[] args = {String.valueOf(0), String.valueOf(200)};
                                                                                            showMessage(formatArgs(getString(570360133), args).toCharArray(), 2, 0);
                                                                                        }
                                                                                    }
                                                                                } else if (lastState == 1) {
                                                                                    int dVal;
                                                                                    if ((dVal = mulFixed((alignY += dtMs) / 1000, 512)) > 512) {
                                                                                        dVal -= 512;
                                                                                    }

                                                                                    // The meter shows the limit minus dVal, never below
                                                                                    // 0. Reaching the limit, 40 in cardMode or 25
                                                                                    // otherwise, leads to sub-state 6.
                                                                                    int limit = cardMode ? 40 : 25;
                                                                                    bonusCountdown.setValue(Math.max(0, limit - dVal));
                                                                                    if (dVal >= limit) {
                                                                                        changeState(6);
                                                                                    }
                                                                                } else if (lastState != 7 && lastState != 8) {
                                                                                    // Sub-state 9 shows a message formatted with the
                                                                                    // score when it is 200 or more, or another message
                                                                                    // below that, then becomes 11 so this runs once.
                                                                                    if (lastState == 9) {
                                                                                        if (lastState == 1) {
                                                                                            setListMode(1);
                                                                                        } else if (lastState == 9) {
                                                                                            if (currentScore >= 200) {
                                                                                                showMessage(formatText(570360106, String.valueOf(currentScore).toCharArray()), 2, 0);
                                                                                            } else {
                                                                                                showMessage(570360165, 0);
                                                                                            }
                                                                                        }

                                                                                        lastState = 11;
                                                                                    }
                                                                                } else {
                                                                                    // Sub-states 7 and 8 evaluate the queued choice when
                                                                                    // revealTimer is 3000, then let revealTimer run down before moving
                                                                                    // to the next row.
                                                                                    if (isNoSelection()) {
                                                                                        if (revealTimer == 3000) {
                                                                                            int choice;
                                                                                            // Column 0 holds the choice for sub-state 7 and
                                                                                            // column 1 for sub-state 8. A -1 gives both sides
                                                                                            // result 2 right away.
                                                                                            if ((choice = choiceMatrix[currentIndex][lastState == 7 ? 0 : 1]) == -1) {
                                                                                                animFrame = 2;
                                                                                                animTimer = 2;
                                                                                                resultPending = true;
                                                                                            } else {
                                                                                                Glyph glyphL = archives[currentIndex].answers[choice];
                                                                                                // The choice applies to rightPlayer in sub-state 7
                                                                                                // without cardMode or in sub-state 8 with cardMode,
                                                                                                // and to leftPlayer otherwise.
                                                                                                Actor target = leftPlayer;
                                                                                                if (lastState == 7 && !cardMode) {
                                                                                                    target = rightPlayer;
                                                                                                } else if (lastState == 8 && cardMode) {
                                                                                                    target = rightPlayer;
                                                                                                }

                                                                                                // Choice 0 attaches the row's strip to backScreen2
                                                                                                // and sets its row height to 8. Banner-side rows use the
                                                                                                // entry five places further on.
                                                                                                if (choice == 0) {
                                                                                                    if (target == rightPlayer) {
                                                                                                        entries[currentIndex + 5].strip.attach(backScreen2);
                                                                                                        Effect effect = entries[currentIndex + 5].strip;
                                                                                                        effect.height = 8;
                                                                                                    } else {
                                                                                                        entries[currentIndex].strip.attach(backScreen2);
                                                                                                        Effect effect = entries[currentIndex].strip;
                                                                                                        effect.height = 8;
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
                                                                                                } else if (glyphL.points >= 20) {
                                                                                                    if (target == rightPlayer) {
                                                                                                        animTimer = 1;
                                                                                                    } else {
                                                                                                        animFrame = 1;
                                                                                                    }

                                                                                                    resultPending = true;
                                                                                                } else if (glyphL.points < 10) {
                                                                                                    animFrame = 2;
                                                                                                    animTimer = 2;
                                                                                                    resultPending = true;
                                                                                                } else {
                                                                                                    if (target == rightPlayer) {
                                                                                                        animTimer = 0;
                                                                                                    } else {
                                                                                                        animFrame = 0;
                                                                                                    }

                                                                                                    resultPending = true;
                                                                                                    revealTimer /= 2;
                                                                                                }
                                                                                            }
                                                                                        }

                                                                                        // The confirm key, or skipRevealWait, zeroes the wait when
                                                                                        // no dialog is outstanding. gapPrev is forced to 1
                                                                                        // when skipRevealWait is set and the wait was already 0, so
                                                                                        // the expiry below still fires.
                                                                                        int gapPrev = revealTimer;
                                                                                        if ((isKeyHeld(16777216) || skipRevealWait) && !changed && !rowTextPending) {
                                                                                            revealTimer = 0;
                                                                                        }

                                                                                        if (skipRevealWait && gapPrev == 0) {
                                                                                            gapPrev = 1;
                                                                                        }

                                                                                        // positiveDifference takes the frame time from the wait.
                                                                                        // The frame on which it first reaches 0, with
                                                                                        // gapPrev still nonzero, fires the expiry once.
                                                                                        revealTimer = positiveDifference(revealTimer, dtMs);
                                                                                        // On expiry, sub-state 7 advances to the next slot.
                                                                                        // Sub-state 8 advances too unless both of the row's
                                                                                        // choices are nonzero, in which case it sets
                                                                                        // finished and shows a message with the row's first
                                                                                        // glyph.
                                                                                        if (gapPrev != 0 && revealTimer == 0 && !changed && !rowTextPending) {
                                                                                            skipRevealWait = false;
                                                                                            dialogB.setEnabled(false);
                                                                                            if (lastState != 8) {
                                                                                                nextQuestion();
                                                                                            } else if (currentIndex != -1 && choiceMatrix[currentIndex][0] != 0 && choiceMatrix[currentIndex][1] != 0) {
                                                                                                finished = true;
                                                                                                showMessage(formatText(570360069, archives[currentIndex].answers[0].chars), 0, 0);
                                                                                            } else {
                                                                                                finished = false;
                                                                                                nextQuestion();
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }

                                                                                // Shared stage-4 updates run every visible frame,
                                                                                // after the sub-state logic has placed the actors.
                                                                                bottomSlots[0].advance(dtMs);
                                                                                bottomPanel.update(dtMs);
                                                                                layoutCenterLabel();
                                                                                if (centerBox.visible) {
                                                                                    centerBox.update(dtMs);
                                                                                }

                                                                                footerPanel.update(dtMs);
                                                                                backgroundPanel2.update(dtMs);
                                                                                leftPlayer.update(dtMs);
                                                                                rightPlayer.update(dtMs);
                                                                                // Collecting an entry's strip: progress is
                                                                                // hundredths of the accumulated time. With textLength
                                                                                // 4, the cursor follows the caption while progress
                                                                                // is below 7, rests on the strip at 7 and 8, and the
                                                                                // strip is collected at 9.
                                                                                if (menuSelected != -1) {
                                                                                    int progress = (selectedStep += dtMs) / 100;
                                                                                    entries[menuSelected].caption.setLength(progress);
                                                                                    int countA = entries[menuSelected].textLength;
                                                                                    if (progress < countA + 3 && countA >= 1) {
                                                                                        int posA = entries[menuSelected].caption.getX() + entries[menuSelected].caption.getY();
                                                                                        cursorBox.x = min(posA, mainRect.x + (entries[menuSelected].textArea.getWidth() - cursorBox.getWidth()));
                                                                                    } else {
                                                                                        cursorBox.setPosition(mainRect.x + entries[menuSelected].pointsArea.x, entries[menuSelected].strip.y);
                                                                                    }

                                                                                    // An entry with textLength 0 is collected at once.
                                                                                    // Collecting hides the cursor, marks the strip, adds
                                                                                    // its points to the score, clears the selection and
                                                                                    // refreshes the timer.
                                                                                    if (progress >= countA + 5 || countA == 0) {
                                                                                        cursorBox.visible = false;
                                                                                        entries[menuSelected].strip.collected = true;
                                                                                        currentScore += entries[menuSelected].strip.value;
                                                                                        menuSelected = -1;
                                                                                        refreshTotal();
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
                                                                        dialogB.setEnabled(false);
                                                                        dialogShown = false;
                                                                        // A finished dialog (the two choices of stage 4) on
                                                                        // its first choice switches to cardMode, fills the
                                                                        // meter to 40 and moves to sub-state 5; the second
                                                                        // choice is dismissed by the stage as sub-state 0.
                                                                        if (dialogB.isFinished() && dialogB.getSelectedIndex() == 0) {
                                                                            switch (currentStage) {
                                                                                case 4: {
                                                                                    cardMode = true;
                                                                                    bonusCountdown.setValue(40);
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
                                                                                // resetState.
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
                                                                                    if (currentStage != 7) {
                                                                                        switch (currentStage) {
                                                                                            case 0: {
                                                                                                nextStage = 1;
                                                                                                leaveState();
                                                                                                resetState();
                                                                                                break;
                                                                                            }
                                                                                            case 5: {
                                                                                                if (roundsPlayed >= 4) {
                                                                                                    nextStage = 4;
                                                                                                    leaveState();
                                                                                                    break;
                                                                                                }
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
                                                                                // one-shot, a tap on rivalPick when speed is 1, a tap
                                                                                // on playerPick when speed is 0, and otherwise the
                                                                                // direction flags.
                                                                                case 1: {
                                                                                    if (soundOn) {
                                                                                        soundOn = false;
                                                                                        setListMode(1);
                                                                                        setLayoutActive(true);
                                                                                        break;
                                                                                    }

                                                                                    if (speed == 1) {
                                                                                        answerChosen(rivalPick, false);
                                                                                        break;
                                                                                    }

                                                                                    if (speed == 0) {
                                                                                        answerChosen(playerPick, false);
                                                                                        break;
                                                                                    }

                                                                                    setLabels(0);
                                                                                    boolean[] flags;
                                                                                    // Flag 0 must be set for any change. Flag 1 then
                                                                                    // picks stage 2, and its absence picks stage 3.
                                                                                    if ((flags = getScoreFlags())[0]) {
                                                                                        if (flags[1]) {
                                                                                            nextStage = 2;
                                                                                            leaveState();
                                                                                            break;
                                                                                        }

                                                                                        nextStage = 3;
                                                                                        leaveState();
                                                                                    }
                                                                                    break;
                                                                                }
                                                                                case 2:
                                                                                    updateHomeRound();
                                                                                    break;
                                                                                case 3:
                                                                                    updateRivalRound();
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
                                                                                            currentScore = 0;
                                                                                            refreshTotal();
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
                                                                                            nextQuestion();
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
                                                                                            glyph = archives[currentIndex].answers[rowChoice];
                                                                                            branch = rowIndex;
                                                                                            rowTextPending = true;
                                                                                        }

                                                                                        // Restarting the wait at 3000 marks the next stage-4
                                                                                        // frame as the one that evaluates this row's choice.
                                                                                        revealTimer = 3000;
                                                                                        break;
                                                                                    }

                                                                                    enterMenu();
                                                                                    break;
                                                                                // Stage 5 dismissal goes to stage 4 once roundsPlayed
                                                                                // reaches 4, and to stage 1 before that.
                                                                                case 5: {
                                                                                    if (roundsPlayed >= 4) {
                                                                                        nextStage = 4;
                                                                                        leaveState();
                                                                                        break;
                                                                                    }

                                                                                    nextStage = 1;
                                                                                    leaveState();
                                                                                    break;
                                                                                }
                                                                                default:
                                                                                    break;
                                                                            }
                                                                        }
                                                                    }

                                                                    dialogB.update(dtMs);
                                                                } else if (!changed) {
                                                                    if (dialogMode == 1) {
                                                                        // Remembering dialogA's state before the update lets
                                                                        // the frame in which it opens be detected after the
                                                                        // update.
                                                                        boolean dialogWas = dialogA.isOpen();
                                                                        if (dialogA.isOpen() && isKeyHeld(16777216)) {
                                                                            switch (currentStage) {
                                                                                case 1:
                                                                                    buzzArmed = false;
                                                                                    updateFaceOffPanels(0, true, false);
                                                                                    break;
                                                                                case 2:
                                                                                    flashing = true;
                                                                                    break;
                                                                                default:
                                                                                    break;
                                                                            }

                                                                            setListMode(2);
                                                                        }

                                                                        dialogA.update(dtMs);
                                                                        // When dialogA has just opened in stage 1, the
                                                                        // buzzDelay countdown starts at 1000 plus randomRange(0,
                                                                        // 3000) and the buzzerPanel is shown.
                                                                        if (!dialogWas && dialogA.isOpen()) {
                                                                            switch (currentStage) {
                                                                                case 1:
                                                                                    buzzArmed = true;
                                                                                    buzzDelay = 1000 + randomRange(0, 3000);
                                                                                    buzzerPanel.visible = true;
                                                                                    break;
                                                                                default:
                                                                                    break;
                                                                            }
                                                                        }
                                                                    } else if (dialogMode == 2) {
                                                                        // Mode 2 list: the confirm key switches to screen
                                                                        // mode 3; otherwise the frame is centred and the
                                                                        // keys for masks 128 and 256 move the focus.
                                                                        if (isKeyHeld(16777216)) {
                                                                            setListMode(3);
                                                                        } else {
                                                                            // Centres the background frame. With screenWidth 240
                                                                            // and a 200-wide background, x is 20.
                                                                            setFramePosition((screenWidth - background.width) / 2, (screenHeight - background.height) / 2);
                                                                            if (cheatsEnabled && consumeKey(-1313367237)) {
                                                                                showAnswerPoints = !showAnswerPoints;
                                                                            }

                                                                            // Focus moves with wrap-around and scrolls the
                                                                            // window only at its edges. With 8 entries and
                                                                            // capacity 5, focus 4 in a window starting at 0
                                                                            // moves to 5 and the window to 1. From focus 7 it
                                                                            // wraps to 0 with the window at 0; mask 256 at 0
                                                                            // wraps to 7 with the window at 3.
                                                                            if (isKeyHeld(128)) {
                                                                                if (listFocus == activeCount - 1) {
                                                                                    firstVisible2 = 0;
                                                                                    layout();
                                                                                    setFocus(0);
                                                                                } else {
                                                                                    if (listFocus == firstVisible2 + capacity - 1) {
                                                                                        firstVisible2++;
                                                                                        layout();
                                                                                    }

                                                                                    setFocus(listFocus + 1);
                                                                                }
                                                                            } else if (isKeyHeld(256)) {
                                                                                if (listFocus == 0) {
                                                                                    firstVisible2 = activeCount - capacity;
                                                                                    layout();
                                                                                    setFocus(activeCount - 1);
                                                                                } else {
                                                                                    if (listFocus == firstVisible2) {
                                                                                        firstVisible2--;
                                                                                        layout();
                                                                                    }

                                                                                    setFocus(listFocus - 1);
                                                                                }
                                                                            }
                                                                        }
                                                                    } else if (dialogMode == 3) {
                                                                        // Mode 3 refreshes the stage-1 panels, then switches
                                                                        // to screen mode 4 and hides revealed items.
                                                                        switch (currentStage) {
                                                                            case 1:
                                                                                updateFaceOffPanels(0, false, true);
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }

                                                                        setListMode(4);
                                                                        setRevealed(false);
                                                                    } else if (dialogMode == 5) {
                                                                        // Mode 5 counts frame time in frame. Because bnPrev
                                                                        // must be below 2000 and frame at or above it, the
                                                                        // event fires once per run-up; the confirm key, when
                                                                        // nothing is busy, jumps straight to 2000.
                                                                        int bnPrev = frame;
                                                                        frame += dtMs;
                                                                        if (bnPrev < 2000) {
                                                                            if (!anyButtonFlipping() && isKeyHeld(16777216)) {
                                                                                frame = 2000;
                                                                            }

                                                                            if (bnPrev < 2000 && frame >= 2000) {
                                                                                switch (currentStage) {
                                                                                    // Stage-1 event: reset both button frames, then show
                                                                                    // a direction message, select an option, or fall
                                                                                    // back to screen mode 2.
                                                                                    case 1: {
                                                                                        faceOffActors[0].setFrame(0);
                                                                                        faceOffActors[1].setFrame(0);
                                                                                        boolean[] saved;
                                                                                        if ((saved = getScoreFlags())[0]) {
                                                                                            if (saved[1]) {
                                                                                                showMessage(570360152, 0);
                                                                                                break;
                                                                                            }
                                                                                            showMessage(formatText(570360135, helpText.toCharArray()), 2, 0);
                                                                                            break;
                                                                                        }

                                                                                        if (playerPick != 255) {
                                                                                            pickAnswer();
                                                                                            break;
                                                                                        }

                                                                                        setListMode(2);
                                                                                        break;
                                                                                    }
                                                                                    case 2:
                                                                                        endTurn();
                                                                                        break;
                                                                                    // Stage-3 event: end the round if rivalStrikes
                                                                                    // reached 3 or a selection exists; otherwise, if
                                                                                    // items remain hidden, start a slide for the next
                                                                                    // actor.
                                                                                    case 3:
                                                                                        activeButton.setFrame(0);
                                                                                        if (rivalStrikes >= 3) {
                                                                                            finishRound();
                                                                                            break;
                                                                                        }

                                                                                        if (rivalStealing) {
                                                                                            finishRound();
                                                                                            break;
                                                                                        }

                                                                                        if (!allButtonsActive()) {
                                                                                            listBounds.reset();
                                                                                            activeButton.copyBoundsTo(listBounds, false);
                                                                                            // Sets up the two-stage slide from screenWidth / 8 -
                                                                                            // listBounds.x to screenWidth - listBounds.x with
                                                                                            // 600 and 0. For example, with width 240 and x 40
                                                                                            // the values are -10 and 200.
                                                                                            Tween.setupTwoStage(resultItems, screenWidth / 8 - listBounds.x, screenWidth - listBounds.x, 600, 0);
                                                                                            activeButton.setPosition(resultItems[0].getValue(), screenHeight);
                                                                                            moveMode = 2;
                                                                                        }
                                                                                        break;
                                                                                    default:
                                                                                        break;
                                                                                }

                                                                                // When countVisible reaches zero the round also
                                                                                // ends: stage 2 calls endRound unless homeStealing is
                                                                                // set, and stage 3 calls finishRound unless a
                                                                                // selection exists.
                                                                                if (countVisible(roundNumber) == 0) {
                                                                                    switch (currentStage) {
                                                                                        case 2:
                                                                                            if (!homeStealing) {
                                                                                                endRound();
                                                                                            }
                                                                                            break;
                                                                                        case 3:
                                                                                            if (!rivalStealing) {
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
                                                                        answerChosen(indices[listFocus], true);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // After the gameplay block, pendingStep 1 or menuOpen
                                            // leaves gameplay: to screen 15 in demo mode,
                                            // otherwise to screen 28.
                                            if (pendingStep == 1 || menuOpen) {
                                                menuOpen = false;
                                                if (confirmPressed) {
                                                    screenNext = 15;
                                                } else {
                                                    screenNext = 28;
                                                }
                                            }

                                            // Every frame that ran the block asks for a redraw and
                                            // resets the background colour to backdropColor.
                                            needsRedraw2 = true;
                                            backgroundColor = backdropColor;
                                            break;
                                        }

                                        // While gameplay is held off, an empty worker slot 9
                                        // outside stage 0 aborts to screen 24 and pushes the
                                        // current screen with pushState. Otherwise busy is cleared so
                                        // the block can run again.
                                        if (workerThreads[9] == null && currentStage != 0) {
                                            pushState();
                                            screenNext = 24;
                                            aborted = true;
                                            break;
                                        }

                                        busy = false;
                                        break;
                                    default:
                                        break;
                                }

                                // 0 means stay on the current screen; setState is skipped for it.
                                nextAction = screenNext;
                            } else {
                                // Back key: screen 24 resets its labels, screens 28 and demo 15 go
                                // to 18, and any other screen goes to action 1 when stateStackTop is
                                // positive.
                                if (keyBack) {
                                    if (screenId == 24) {
                                        setLabels(3);
                                    }

                                    if (screenId == 28) {
                                        nextAction = 18;
                                    } else if (screenId == 15 && paused2) {
                                        nextAction = 18;
                                    } else if (stateStackTop > 0) {
                                        nextAction = 1;
                                    }
                                }

                                if (keyMenu) {
                                    // The selected option label, or an empty string when no
                                    // options exist, decides menu actions by comparison with
                                    // localized strings.
                                    String text = menuEntries != null ? menuEntries[selIndex] : "";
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
                                            messageNextScreen = 31;
                                            nextAction = 25;
                                            break;
                                        // Screen 24's third known label queues a message that
                                        // returns to 18 and calls leaveState, and resets heldKeys. Any
                                        // other label resumes gameplay at 101 and clears aborted.
                                        case 24:
                                            if (text.equals(getString(570360168))) {
                                                nextAction = 20;
                                            } else if (text.equals(getString(570360107))) {
                                                nextAction = 19;
                                            } else if (text.equals(getString(570360112))) {
                                                pendingMessage = getString(570360127);
                                                messageNextScreen = 18;
                                                returnPending = true;
                                                nextAction = 25;
                                                heldKeys = 0;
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
                                    // pushState before setState applies it.
                                    if (nextAction != 0) {
                                        pushState();
                                    }

                                    // These screens act on the menu key after the push. Screen 25
                                    // overrides nextAction with the stored messageNextScreen.
                                    switch (screenId) {
                                        case 19:
                                            if (text.startsWith(getString(570360114))) {
                                                toggleOption(0);
                                            } else if (text.startsWith(getString(570360166))) {
                                                toggleOption(1);
                                            }

                                            // The labels are rebuilt after a toggle so the option
                                            // text shows the new setting.
                                            menuEntries = buildOptionsMenu();
                                            break;
                                        case 25:
                                            if ((nextAction = messageNextScreen) == 18 && returnPending) {
                                                returnPending = false;
                                                leaveState();
                                                // The match is left, so the next one is set up again by beginSetup.
                                                matchSetUp = false;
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
                                        // Assigned directly rather than through setState, so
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
                                        midletVersion = midlet.getAppPropertyOr("MIDlet-Version", "0.0.0");
                                        leftSoftKeyCode = Integer.parseInt(midlet.getAppPropertyOr("Glu-Left-Key-Code", String.valueOf(-6)));
                                        rightSoftKeyCode = Integer.parseInt(midlet.getAppPropertyOr("Glu-Right-Key-Code", String.valueOf(-7)));
                                        backKeyCode = Integer.parseInt(midlet.getAppPropertyOr("Glu-Back-Key-Code", String.valueOf(-8)));
                                        // The softkey-reverse property swaps which command gets
                                        // priority 1. With it set, "+" gets 2 and "-" gets 1.
                                        boolean reversedFlag = parseBoolean(midlet.getAppPropertyOr("Glu-Softkey-Reverse", null));
                                        softKeysReversed = reversedFlag;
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
                                        leftCommand = new Command("+", Command.SCREEN, leftPriority);
                                        rightCommand = new Command("-", Command.SCREEN, rightPriority);
                                        // Demo mode needs both the enable flag and a URL; without
                                        // a URL both demo flags are turned off again.
                                        confirmPressed = paused2 = parseBoolean(midlet.getAppPropertyOr("Glu-Demo-Enabled", null));
                                        if (paused2) {
                                            demoUrl = midlet.getAppPropertyOr("Glu-Demo-URL", null);
                                            // Loads the demo's end message (updateHomeRound, updateRivalRound) ahead.
                                            getString(570360180);
                                        }

                                        if (demoUrl == null) {
                                            paused2 = false;
                                            confirmPressed = false;
                                        }

                                        cheatsEnabled = parseBoolean(midlet.getAppPropertyOr("Glu-Cheats-Enable", null));
                                        ignoreNotify = parseBoolean(midlet.getAppPropertyOr("Glu-Ignore-Notify", null));
                                        if (parseBoolean(midlet.getAppPropertyOr("Glu-Upsell-Enabled", null))) {
                                            midlet.getAppPropertyOr("Glu-Upsell-URL", null);
                                        }

                                        hideSfxOption = true;
                                        cheatsEnabled = parseBoolean(midlet.getAppPropertyOr("Glu-Cheats-Enable", null));
                                        showStringIds = parseBoolean(midlet.getAppPropertyOr("Glu-Test-Localisation", null));
                                        // Picks the string bank from the locale property before
                                        // the canvas size is recorded and resources load.
                                        selectBank(midlet.getAppPropertyOr("Glu-Locale", null));
                                        setCanvasSize(canvas.getWidth(), canvas.getHeight());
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
                                        fontHolder.font = defaultFont;
                                        fontHolder.color = 16777215;
                                        fontHolder.lineHeight = defaultFont.getHeight();
                                        defaultFont.getBaselinePosition();
                                        (GameScreen.font = new TextFont()).setBounds(570556785, 587333991);
                                        smallFont = new TextFont();
                                        smallFont = GameScreen.font;
                                        // Loads the screen resources in a fixed order. Results
                                        // kept in fields are reused later, such as backScreen,
                                        // which aliases dialogScene.
                                        arrowUp = new GameScreen(loadResource(570491242));
                                        arrowDown = new GameScreen(loadResource(570491234));
                                        new GameScreen(loadResource(570491194));
                                        fontSmall = new GameScreen(loadResource(570491245));
                                        loadingImage = new GameScreen(loadResource(570491212));
                                        fontMedium = new GameScreen(loadResource(570491181));
                                        fontLarge = new GameScreen(loadResource(570491222));
                                        dialogScene = new GameScreen(loadResource(570491173));
                                        bonusDigits = new GameScreen(loadResource(570491187));
                                        backScreen = dialogScene;
                                        sceneInstance = new GameScreen(loadResource(570491189));
                                        loadIndex();
                                        initBars();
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
                                        logoImage = new GameScreen(loadResource(33554771));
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
                                        // Applies the sound choice: soundEnabled follows
                                        // soundPreference, and choosing sound turns sfxOn off.
                                        soundEnabled = soundPreference;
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
                                            // to 249, and 62500 is 250 × 250, so anchorY equals
                                            // bounceHeight at the ends and 0 in the middle. At
                                            // introTime 375, sub is 125 and anchorY is
                                            // bounceHeight / 4.
                                            anchorY = bounceHeight * (sub * sub) / 62500;
                                            // Slides the logo in from the right edge. With
                                            // screenWidth 240 and logoSlideDistance 120, x is 240 at time
                                            // 0, 180 at 750 and 120 at 1500.
                                            anchorX = screenWidth - logoSlideDistance + logoSlideDistance * (1500 - introTime) / 1500;
                                            logoFrame = logoFrames[0];
                                        }
                                        break;
                                    }
                                    case 10:
                                        removeCommands();
                                        if (keyConfirm) {
                                            nextAction = 12;
                                        } else {
                                            // Each expiry of timer 1 steps introTime to the next
                                            // frame in logoFrames, until the list runs out and
                                            // screen 11 follows.
                                            if (tickTimer(1, dtMs)) {
                                                ++introTime;
                                            }

                                            if (introTime < logoFrames.length) {
                                                logoFrame = logoFrames[introTime];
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
                                            advanceText(dtMs);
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
                                            logoImage = null;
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
                                setState(nextAction);
                            }

                            // Clears the one-shot key flags so the next frame starts without them.
                            keyMenu = false;
                            keyBack = false;
                            keyConfirm = false;
                            // Prompt input uses actionType as set after setState, so a new prompt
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

                                        if (!tickTimer(0, dtMs) && !keyConfirmHeld) {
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
                            if (pendingSound != -1) {
                                if (soundEnabled) {
                                    playSound(pendingSound, false);
                                }

                                pendingSound = -1;
                            }
                        }
                    }

                    // Screen 31 ends the program: nulling gameThread makes the loop condition fail
                    // after this pass, and the midlet is told it is destroyed. The demo leaves
                    // through GameCanvas.launch, which first asks the phone to open the demo URL.
                    if (screenId == 31) {
                        gameThread = null;
                        if (confirmPressed) {
                            GameCanvas.launch((MIDlet) midlet, demoUrl);
                        } else {
                            ((MIDlet) midlet).notifyDestroyed();
                        }
                    }
                }

                // serviceRepaints waits for the repaint to finish, so each updated frame is drawn
                // before the next update begins.
                if (!gamePaused) {
                    needsRepaint = true;
                    canvas.repaint();
                    canvas.serviceRepaints();
                }

                long sleepMs = 100L;
                // Only a nonzero activeWorkers produces a sleep (100 ms). Otherwise frame pacing rests
                // on the 10 ms spin at the top.
                if (activeWorkers == 0) {
                    sleepMs = Math.max(0L - dt, 0L);
                }

                // Adds the clamped frame time to the running total.
                totalTime += dt;
                if (sleepMs > 0L) {

                    try {
                        Thread.sleep(sleepMs);
                    } catch (InterruptedException ex) {
                    }
                }
            } catch (Exception ex) {
                // An exception escaping a pass, such as the settings-load RuntimeException, is
                // printed and stops the loop by nulling gameThread.
                ex.printStackTrace();
                gameThread = null;
            } catch (Error err) {
                // Errors are printed and logged with their text before the loop is stopped the
                // same way.
                err.printStackTrace();
                log(new StringBuffer().append("ERROR in Control.run() (trace=\"null\"): ")
                        .append(err.toString()).toString(), true);
                gameThread = null;
            }
        }

        // Releases the loop so that a later gameThread waiting in the claim step can take over.
        loopThread = null;
    }

    /**
     * Starts a match on the first gameplay frame of screen 101 that finds worker slot 9 empty;
     * matchSetUp keeps it from running again. The gameplay phase gamePhase is parked at 0, in which
     * no stage is drawn, and step 2, the running phase, is queued in pendingStep for finishStep on
     * the next frame. The stage-0 progress and whatever an earlier match left queued are reset.
     */
    private static void beginSetup() {
        nextStage = 7;
        gamePhase = 0;
        pendingStep = 2;
        statusCode = 0;
        initDone = false;
        menuOpen = false;
        rowTextPending = false;
        changed = false;
        resultPending = false;
        stageBuildPending = false;
    }

    /**
     * Applies the gameplay step queued in pendingStep, once; the caller then resets pendingStep to 5.
     * The step becomes the gameplay phase gamePhase: 5 holds the gameplay block, 1 leaves gameplay
     * and 2 runs the match. Step 2 also starts the match's first stage: with no stage yet, stage
     * 0 (the welcome) is requested; a stage that the new match has already set up is built on the
     * next frame.
     */
    private static void finishStep(int step) {
        gamePhase = step;
        if (step == 2) {
            if (currentStage == 7) {
                nextStage = 0;
            } else {
                stageBuildPending = true;
            }
        }
    }

    /**
     * Applies a stage requested through nextStage. The requester has already run leaveState for
     * the stage it leaves. The new stage is loaded by the midlet thread in worker slot 9
     * (startMode, which sets up the stage that currentStage names), and gameplay waits while that
     * slot is filled; stageBuildPending then has buildStage build the stage after the load.
     */
    private static void setStage(int stage) {
        currentStage = stage;
        stageBuildPending = true;
        startThread(9);
    }

    /**
     * Builds the current stage once its resources are loaded: enterState sets up the stage's
     * scene and resetState starts its round. initDone then lets stage 0 show its first message.
     */
    private static void buildStage() {
        enterState();
        resetState();
        initDone = true;
    }

    /**
     * Ends the match and returns to the menus. The current stage is left and the stage machine
     * set to none; menuOpen makes the gameplay frame go on to screen 28, or 15 in demo mode.
     * matchSetUp is cleared so that the next match is set up again by beginSetup.
     */
    private static void enterMenu() {
        leaveState();
        currentStage = 7;
        nextStage = 7;
        matchSetUp = false;
        menuOpen = true;
    }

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
    /**
 * Instances are image wrappers, but most members are static, so every static method below reads
 * and writes the same shared fields.
 */

	/**
	 * Image drawn by draw and drawRows; the region constructor reuses another instance's image, so
	 * several instances can paint from one Image.
	 */
	private Image cachedImage;
    private static GameScreen menuBackground;
    private static GameScreen menuLogo;
    private static Effect boardScore;
    /**
     * Last value stored by setLayoutActive; only a change of this value triggers layout or hiding.
     */
    private static boolean layoutActive;
    private static TextLine textLines[];
    private static Sprite downArrowSprite;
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
    private static GameScreen previousScene;
    private static String pendingText;
    private static int soundId;
    private static String statusText;
    private static boolean actorsReady;
    /**
     * Image drawn once per strike mark; its width sets both the spacing and the centring of the
     * row.
     */
    private static GameScreen strikeMark;
    private static Rect viewRect = new Rect();
    private static boolean[] pairFlags = new boolean[] {false, false};
    private static int delayTicks;
    private static StringTable loadedSurvey;
    private static boolean stringsLoaded;
    private static Panel statusPanel;
    private static Panel titlePanel;
    private static Sprite turnMarker;
    private static GameScreen nextScreen;
    private static boolean introRunning;
    private static Tween[][] dropTweens;
    private static Point markerPos;
    private static int turnPlayer;
    private static int maxWidth;
    private static int scrollDelta;
    private static Effect homeScoreLabel;
    private static Point boardOffset;
    private static TextLine hintBox;
    private static Tween[] markerJumpTweens;
    private static int turnPhase;
    /**
     * While true, paintButtons draws no in-game strike marks.
     */
    private static boolean strikesHidden;
    private static int pendingPoints;
    private static MenuState homeRoundState;
    private static boolean homeActorsPrepared;
    private static boolean backPending = false;
    private static int initScore;
    private static Rect titleRect = new Rect();
    private static Rect infoRect = new Rect();
    private static Rect tempRect = new Rect();
    private static Rect titleRect2 = new Rect();
    private static Rect measureRect = new Rect();
    private static Rect fromRect = new Rect();
    private static Rect toRect = new Rect();
    private static Rect contentRect = new Rect();
    private static Rect footerRect = new Rect();
    private static boolean headerVisible;
    private static int sectionsLoaded;
    private static MenuState rivalRoundState;
    private static boolean waiting;
    private static int pendingOp;
    private static boolean rivalActorsPrepared;
    private static boolean resultBackPending = false;
    private static GameScreen menuScreen;
    private static int gapY;
    private static short encodedShort;
    private static boolean finalActorsPrepared;
    private static Rect leftRect = new Rect();
    private static Rect panelS = new Rect();
    private static GameScreen menuScreenAlt;
    private static TextLine totalCaption;
    private static Effect totalLabel;
    private static boolean menuDirty;
    private static Panel detailBox;
    private static Rect headerRect;
    private static byte[] sineTable;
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
    private static final byte[] lowerLooksB = {6};
    private static final byte[] faceLooksB = {5};
    private static final byte[] middleLooksB = {10};
    private static final byte[] middleLooksBOdd = {11};
    private static final byte[] lowerLooksA;
    private static final byte[] faceLooksA;
    private static final byte[] middleLooksA;
    private static final byte[] middleLooksAOdd;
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
    private static Rect boxLayoutRect;
    private static boolean sizeChanged;
    private static int loadProgress;
    private static int loadStep;
    private static DataInputStream dataStream;
    private static byte[] readBuffer;
    private static Hashtable cache;
    private static GameScreen[] images;
    private static short[] spriteIds;
    static short[][] frameRects;
    private static short stageCount;
    private static short stageIndex;
    private static String message;
    private static int surveyEntry;
    private static int savedRoundsPlayed;
    private static int savedHomeScore;
    private static byte[][][] memberLooks;
    private static int[] stateStack;
    private static String[] mainMenuItems;
    private static String[] scoreMenuItems;
    private static int centerY;
    private static int centerX;
    private static int offsetY;
    private static int offsetX;
    private static int loadedCount;
    private static GameScreen titleScreen;
    private static GameScreen logoImage;
    private static GameScreen[] menuIcons;
    private static GameScreen borderIcon;
    private static int borderIndex;
    private static GameScreen[] resultIcons;
    private static int resultIndex;
	private static int menuMode;
	private static boolean hasSubMenu;
	private static int menuType;
    private static boolean menuClosing;
    private static boolean menuMoving;
    private static Rect menuRect;
    private static Rect subMenuRect;
    private static int frame;
    private static String[] menuEntries;
    private static int selIndex;
    private static boolean menuActive;
    private static int menuTopY;
    private static Rect scrollRect;
    private static boolean gameOver2;
    public static boolean modeReady;
    private static int countdown;
    private static int countdown2;
    private static ActorSet homeTeam;
    private static int menuStringIndex;
    private static int menuCount;
    private static int menuTop;
    private static boolean dialogShown;
    private static boolean changed;
    private static boolean hasTimer;
    private static boolean skipRevealWait;
    private static boolean hasWings;
	/**
	 * Blank final assigned in the static block, where it must be set before layoutTable copies it.
	 */
	private static final int blueColor;
	private static final int layoutTable[][];
    private static boolean skipInputFlag;
    private static int statusTimer;
    private static boolean menuOpenFlag;
    private static boolean listRevealed;
    private static Rect speakerRect;
    private static Object lock;
    private static Panel mainBar;
    private static boolean hasLines;
    private static String labelText;
    private static boolean labelCentered;
    private static boolean hasScrollMarks;
    private static int lineLimit;
    private static int firstRow;
    private static int textOffsetX;
    private static char rowData[][];
    private static Tween slots[];
    private static Rect textBounds;
    private static Rect textBoxBounds;
    private static GameScreen activeScene;
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static int boxColor;
    private static int timeoutMs;
    private static int scratchInts[];
    private static int focusRow;
    private static char rowText[][];
    private static int visibleCount;
    private static int listCount;
    private static int listTopRow;
    private static boolean frameReady;

    static {
        // Each blank final looks array must be assigned exactly once, here; each holds a single
        // byte.
        lowerLooksA = new byte[]{7};
        faceLooksA = new byte[]{5};
        middleLooksA = new byte[]{9};
        middleLooksAOdd = new byte[]{9};
        int[] sequence = {0, 1, 2, 3, 4, 5, 6};
        new Rect();
        soundPlaying = false;
        soundPending = false;
        soundStopped = false;
        dotChars = new char[]{'.'};
        boxLayoutRect = new Rect();
        readBuffer = new byte[128];
        cache = new Hashtable();
        stageCount = 0;
        message = "";
        helpText = "";
        surveyEntry = -1;
        codeEntryActive = false;
        surveyCode = -1;
        // A 10 by 3 by 2 byte table, all zero until written.
        memberLooks = new byte[10][3][2];
        screenId = 2;
        returnPending = false;
        nextState = 0;
        stateStack = new int[10];
        stateStackTop = 0;
        int[] durations = {1200000, 800000, 600000};
        keySequence = new int[]{65536, 16384, 262144, 4096, 16384, 65536, 4096, 262144};
        sequenceIndex = 0;
        debugLabel = "";
        menuMode = 0;
        hasSubMenu = false;
        menuType = -1;
        menuOpen = false;
        menuClosing = false;
        menuMoving = false;
        frame = 0;
        scrollRect = new Rect();
        modeReady = true;
        changed = false;
        hasTimer = false;
        skipRevealWait = false;
        hasWings = false;
        // Must come before layoutTable, whose rows read this value.
        blueColor = rgb(5, 111, 169);
        // Four rows of three ints; only the middle value differs, 3 in the first three rows and 1
        // in the last.
        layoutTable = new int[][]{{0, 3, blueColor}, {0, 3, blueColor}, {0, 3, blueColor}, {0, 1, blueColor}};
        glyph = null;
        skipInputFlag = false;
        statusTimer = 0;
        menuOpenFlag = false;
        listRevealed = false;
        speakerRect = new Rect();
        lock = new Object();
        mainBar = new Panel();
        slots = new Tween[3];
        textBounds = new Rect();
        textBoxBounds = new Rect();
        new Rect();
        new Panel();
        new Rect();
        scratchInts = new int[2];
        frameReady = true;
    }

	/**
	 * Low 12 bits of sizeAndFlags, so widths run from 0 to 4095.
	 */
	public final int getWidth() { return sizeAndFlags & 0x00FFF; }
	/**
	 * The mask drops the flag bits above bit 23, so setFlag never changes the reported height.
	 */
	public final int getHeight() { return (sizeAndFlags & 0xFFF000) >>> 12; }
	/**
	 * Overwrites all of sizeAndFlags, clearing any flags, so setFlag must come after it. The inputs are
	 * not masked, so a width over 4095 spills into the height bits and a height over 4095 into the
	 * flag bits.
	 */
	private void setSize(int i, int j) { sizeAndFlags = i | (j << 12); }
	/**
	 * Flag i sets bit i + 24; for example, setFlag(0) sets bit 24. i must stay in 0..7 for the bit
	 * to land among the flag bits.
	 */
	private void setFlag(int i) { sizeAndFlags |= 1 << (i + 24); }
	/**
	 * True when any bit from 24 upward is set, that is, after any setFlag since the last setSize.
	 */
	private boolean hasFlags() { return (sizeAndFlags & ~0xFFFFFF) != 0x0; }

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
	 * Makes a view of another instance's image, i by j in size. regionBits holds only bit 30, so draw
	 * uses drawRegion with its source at (0,0); for example, i = 16 and j = 8 draw the top-left 16
	 * by 8 pixels.
	 */
	private GameScreen(GameScreen imagedata, int i, int j) {
		setSize(i, j);
		setFlag(0);
		cachedImage = imagedata.cachedImage;
		regionBits = 0x40000000;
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
	 * (i, j) is the top-left corner, and transform 0 is Sprite.TRANS_NONE.
	 */
	public final void draw(Graphics g, int i, int j) {
		draw(g, i, j, Graphics.TOP | Graphics.LEFT, 0);
	}
	
	/**
	 * Same top-left anchor, with transform k passed on to drawRegion.
	 */
	public final void draw(Graphics g, int i, int j, int k) {
		draw(g, i, j, Graphics.TOP | Graphics.LEFT, k);
	}
	
	/**
	 * drawImage is used only when no region bit is set and the transform is 0. Otherwise
	 * drawRegion takes x from the low 15 bits and y from bit 15 up with bit 30 cleared, plus the
	 * packed width and height, and anchors with k. With regionBits 0 and a nonzero transform, the
	 * source is (0,0) at full size, so the whole image is drawn transformed.
	 */
	private void draw(Graphics g, int i, int j, int k, int l) {
		if( ((regionBits & 0x40000000) != 0x0) || (l != 0) )
			{ g.drawRegion(cachedImage, regionBits & 0x7fff, (regionBits & 0xbfffffff) >>> 15, getWidth(), getHeight(), l, i, j, k); return; }
		g.drawImage(cachedImage, i, j, k);
    }
	
	/**
	 * Copies a band of the image from source row i and column 0, j wide and k tall, untransformed,
	 * with its top-left at (l, i1); it ignores the packed size and region bits.
	 */
	public final void drawRows(Graphics g, int i, int j, int k, int l, int i1) {
		g.drawRegion(cachedImage, 0, i, j, k, 0, l, i1, Graphics.TOP | Graphics.LEFT);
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
        boardRect = new Rect();
        answerSlots = new Glyph[8];
        backgroundPanel = new Panel();
        boardScore = new Effect();
        pointsInset = new Rect();

        // Each slot gets a fresh ScreenState, whose panel, strips and title the other methods use
        // directly.
        for (int k = 0; k < buttons.length; k++) {
            buttons[k] = new ScreenState();
            buttons[k].panel.group = 1;
        }
        backgroundPanel.group = 1;
    }

    /**
     * Hides every button, then places the first boardSlotCount buttons in two columns below the
     * centred background panel and picks strip visibility from the active flag and answer data.
     * Outside mode 1 it turns off the last slot and reuses the one before it as a footer button.
     */
    private static void layoutButtons() {
        // Spacing for every button comes from button 0's size.
        int buttonWidth = buttons[0].panel.getWidth();
        int buttonHeight = buttons[0].panel.getHeight();
        int maxLength = getBoardWidth();

        // Centres the panel over the board width. With buttons 60 wide the board is 121, so a
        // 101-wide panel starts 10 pixels right of boardRect.x and 8 below its y.
        backgroundPanel.setPosition(boardRect.x + (maxLength - backgroundPanel.getWidth()) / 2, boardRect.y + 8);
        backgroundPanel.visible = true;

        boardScore.visible = true;
        // Runs after the panel moves, because the score is centred on the panel's new position.
        centerScore();

        // Rows in the first column: 4 in mode 1, otherwise 3, because the footer button set below
        // takes row 3 of the left column.
        int rowLength = currentMode != 1 ? 3 : 4;
        // The first button row starts 7 pixels below the panel's bottom edge.
        int buttonY = (boardRect.y + backgroundPanel.getHeight()) - 2 + 1 + 8;

        for (int k = 0; k < buttons.length; k++) {
            buttons[k].panel.visible = false;
            buttons[k].upperStrip.visible = false;
            buttons[k].lowerStrip.visible = false;
            buttons[k].title.visible = false;

            // Buttons from boardSlotCount up keep the hidden state set just above.
            if (k < boardSlotCount) {
                int buttonX = 0;
                int buttonY_1 = 0;

                // first column holds rowLength buttons, the rest go to the second column
                if (k < rowLength) {
                    buttonX = ((boardRect.x) + 1);
                    // The step is height minus one, so neighbouring buttons share a one-pixel
                    // border; with height 20 the rows sit at buttonY, +19 and +38.
                    buttonY_1 = buttonY + k * (buttonHeight - 1);
                } else {
                    // The right column starts one pixel left of the left column's right edge,
                    // sharing the border; with rowLength 3, button 4 goes in row 1 of this column.
                    buttonX = (boardRect.x + 1) + buttonWidth - 1;
                    buttonY_1 = buttonY + (k - rowLength) * (buttonHeight - 1);
                }

                buttons[k].panel.setPosition(buttonX, buttonY_1);
                // The upper strip is centred inside the pointsInset inset, the lower strip is centred
                // on the whole button, and the title sits 5 pixels in from the left, centred
                // vertically.
                buttons[k].upperStrip.setPosition(buttonX + pointsInset.x + (pointsInset.width - buttons[k].upperStrip.getWidth()) / 2, buttonY_1 + pointsInset.y + (pointsInset.height - buttons[k].upperStrip.height) / 2);
                buttons[k].lowerStrip.setPosition(buttonX + (buttonWidth - buttons[k].lowerStrip.getWidth()) / 2, buttonY_1 + (buttonHeight - buttons[k].lowerStrip.height) / 2);
                buttons[k].title.setPosition(buttonX + 4 + 1, buttonY_1 + (buttonHeight - buttons[k].title.getFontHeight()) / 2);

                buttons[k].panel.visible = true;

                // A revealed button shows its title and upper strip; an unrevealed one shows its
                // lower strip only while it is within boardAnswerCount and has nonzero points.
                if (buttons[k].isActive) {
                    buttons[k].title.visible = true;
                    buttons[k].upperStrip.visible = true;
                } else {
                    if (!(k < boardAnswerCount && answerSlots[k].points != 0)) {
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

            lastButton.panel.visible = false;
            lastButton.title.visible = false;
            lastButton.upperStrip.visible = false;
            lastButton.lowerStrip.visible = false;

            secondLastButton.panel.visible = true;
            secondLastButton.panel.setState(currentMode == 2 ? 5 : 6, false);
            secondLastButton.panel.setPosition(boardRect.x + 1, buttonY + 3 * (buttonHeight - 1));

            if (currentMode == 2) {
                secondLastButton.title.setChars(getString(570360131).toCharArray());
            } else {
                secondLastButton.title.setChars(getString(570360118).toCharArray());
            }

            // The title is centred horizontally on the footer using the font's measured width and
            // sits 2 pixels below the row top.
            secondLastButton.title.setPosition(boardRect.x + 1 + secondLastButton.panel.getWidth() / 2 - font.stringWidth(new String(secondLastButton.title.getBuffer(), 0, secondLastButton.title.length)) / 2, buttonY + 3 * (buttonHeight - 1) + 2);
            secondLastButton.title.visible = true;
            secondLastButton.upperStrip.visible = false;
            secondLastButton.lowerStrip.visible = false;
        }
    }

    /**
     * Two button widths overlapping by one pixel: 2 * (w + 1) - 1 = 2w + 1, so w = 60 gives 121.
     */
    private static int getBoardWidth() {
        return ((buttons[0].panel.getWidth() + 1) << 1) - 1;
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
                    buttons[k].panel.visible = false;
                    buttons[k].upperStrip.visible = false;
                    buttons[k].title.visible = false;
                    buttons[k].lowerStrip.visible = false;
                }

                backgroundPanel.visible = false;
                boardScore.visible = false;
            }
        }

        layoutActive = isActive;
    }

    private static void paintButtons(Graphics g) {

		// Nothing is drawn while modeReady is false.
		if( !modeReady )
		{
			return;
		}

		try {
			// Each button paints frame, upper strip, title, then lower strip, so later parts cover
			// earlier ones.
			for (int k = 0; k < buttons.length; k++) {
				buttons[k].panel.paint(g);
				buttons[k].upperStrip.paint(g);

				if (currentMode != 1) {
					// The footer title is drawn straight from its chars with the current clip and
					// a top-left anchor, and only while visible; all other titles paint
					// themselves.
					if (k == (buttons.length - 2) && buttons[buttons.length - 2].title.visible) {

						font.drawChars(g, buttons[k].title.buffer, 0, buttons[k].title.length, buttons[k].title.posX, buttons[k].title.posY,
								g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.TOP | Graphics.LEFT);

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
			boardScore.paint(g);

			// strike marks centred in a row at y = 90
			if (inGame) {
				// In a game, strike marks appear only when strikeCount > 0 and strikesHidden is false, and the
				// return skips the round-strike branch. For example, width 176, a 20-wide mark and
				// three strikes give x = 58, 78 and 98.
				if (strikeCount > 0 && !strikesHidden) {
					for (int k = 0; k < strikeCount; k++) {
						strikeMark.draw(g, (screenWidth >> 1) - ((strikeMark.getWidth() * strikeCount) >> 1) + (k * strikeMark.getWidth()), 90);
					}
					return;
				}

			} else if (rivalStageLoaded && rivalStrikes > 0) {
				// Outside a game, the rival's strikes (rivalStrikes) appear only while stage 3 is
				// loaded (rivalStageLoaded), centred the same way.
				for (int k = 0; k < rivalStrikes; k++) {
					strikeMark.draw(g, (screenWidth >> 1) - ((strikeMark.getWidth() * rivalStrikes) >> 1) + (k * strikeMark.getWidth()), 90);
				}
			}

		} catch (Exception ex) {
		}
	}

    /**
     * Advances every button's panel animation by i. A button in state 2 is set to state 1,
     * revealed and marked active once its animation ends or isKeyHeld(16777216) is true.
     */
    private static void updateButtons(int i) {
        for (int k = 0; k < buttons.length; k++) {
            buttons[k].panel.update(i);

            if (buttons[k].panel.state == 2) {
                if (buttons[k].panel.isAnimationDone() || isKeyHeld(16777216)) {
                    buttons[k].panel.setState(1, false);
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
     * Sums the points of every active button over all eight slots, not only those within boardAnswerCount,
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
        boardScore.setValue(buttonPressed * currentMode);
        centerScore();
    }

    private static boolean isButtonActive(int i) {
        return buttons[i].isActive;
    }

    /**
     * Checks only slots below both boardAnswerCount and boardSlotCount that have nonzero points; zero-point
     * or unplaced slots never block a true result, and boardAnswerCount 0 returns true at once.
     */
    private static boolean allButtonsActive() {
        for (int k = 0; k < boardAnswerCount; k++) {
            if (k < boardSlotCount && answerSlots[k].points != 0) {
                if (!(buttons[k].isActive)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True while any button's panel is in state 2, the state that updateButtons settles.
     */
    private static boolean anyButtonFlipping() {
        for (int k = 0; k < buttons.length; k++) {
            if (buttons[k].panel.state == 2) {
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
        boardScore.setX(backgroundPanel.x + (backgroundPanel.getWidth() - boardScore.getWidth()) / 2);
        boardScore.setY(backgroundPanel.y + (backgroundPanel.getHeight() - boardScore.height) / 2);
    }

    /*
 * Provides the static machinery behind a MIDP game screen: key codes become bit flags and digit
 * history, soft-key labels are chosen, countdown timers run, bars slide in, a text box is laid out
 * with its animated suffix marks, save slots live in RMS record stores, and resources are loaded
 * with a shared byte cache. Key presses enter through handleKey, which fills keysPressed, the
 * held-key mask heldKeys and keyBuffer for later polling. Resource reads go through loadBytes into openResource, which
 * hands back lastChunk and lastLength as side results that loadBytes reads straight after the
 * call. loadStringTable must run before any indirect or bank-relative id is opened, and selectBank
 * clears the cache because bank-relative ids resolve differently afterwards.
 */
    /**
 * Almost everything is static, so all uses of this class share one set of input, timer, text and
 * resource state.
 */
    private int width;
    private int height;
    private static int gameState;
    private static int frameDelta;
    private static Panel loader;
    private static int lastTick;
    public static boolean running;
    public static GameScreen nextInstance;
    private static boolean enabled = true;
    private static int screenOffset;
    private static int highlightColor = rgb(252, 172, 4);
    private static int textColor;
    private static int currentState;
    private static int stateTime;
    private static int selection;
    private static int itemCount;
    private static int scrollPos;
    private static int pageSize;
    /**
     * Five timer slots kept in parallel arrays; a slot index means the same timer in timerActive,
     * timerCounter and delays.
     */
    private static int[] timerCounter = new int[5];
    private static int[] delays = new int[5];
    private static int elapsed;
    private static Sprite selectionMarker = new Sprite();
    private static Tween[] barsMain;
    private static Tween[] barsAlt;
    private static Tween[] barsBack;
    private static Tween[] barsExtra;
    private static boolean headerShown;
    private static int headerHeight;
    private static int phase = 0;
    private static int markCount;
    private static int markTimer;
    private static String currentText;
    private static int textWidth;
    private static int suffixWidth;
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
    private static int sectionPos;
    /**
     * recordIds and recordOffsets describe the current section; recordOffsets[i + 1] -
     * recordOffsets[i] is the size of record i.
     */
    private static int[] recordIds;
    private static int[] recordOffsets;
    /**
     * Whole record read by the last packed lookup, so loadBytes can reuse it without rereading the
     * stream.
     */
    private static byte[] lastChunk;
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
    public static void handleKey(int keyCode, boolean pressed) {
        int j = keyToFlag(keyCode);
        if (pressed) {
            // the last typed digits, one hex nibble per key
            if (keyCode >= '0' && keyCode <= '9') {
                // Shifting by four keeps the last eight keys in the int and drops older ones off
                // the top.
                keyBuffer = (keyBuffer << 4) | (keyCode - '0');
            } else if (keyCode == '*') {
                keyBuffer = (keyBuffer << 4) | 10;
            } else if (keyCode == '#') {
                keyBuffer = (keyBuffer << 4) | 11;
            }
            boolean flag1 = false;
            int k = 1;
            int l = -1;
            // When reversed, the soft keys swap roles, so leftSoftKeyCode selects the right command and
            // rightSoftKeyCode the left.
            if (reversed) {
                k = -1;
                l = 1;
            }
            // Either sign of the stored soft-key code is accepted.
            if (keyCode == leftSoftKeyCode || keyCode == -leftSoftKeyCode) {
                flag1 = true;
            } else if (keyCode == rightSoftKeyCode || keyCode == -rightSoftKeyCode) {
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
                if (keyCode == backKeyCode) {
                    // Fire gives the same flags as the right-priority command in
                    // updateCommandFlags.
                    addFlags(0xa00000);
                } else {
                    // These two bits are pressed-only events and are never kept in the held mask.
                    if (j != 0x400000 && j != 0x200000) {
                        heldKeys |= j;
                    }
                    addFlags(j);
                }
            }
        } else {
            heldKeys = 0;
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
            case Canvas.KEY_POUND:
                return 1024;

            case Canvas.KEY_STAR:
                return 512;

            case Canvas.KEY_NUM0:
                return 0x100000;

            case Canvas.KEY_NUM1:
                return 0x80000;

            case Canvas.KEY_NUM2:
                return 0x40100;

            case Canvas.KEY_NUM3:
                return 0x20000;

            case Canvas.KEY_NUM4:
                return 65600;

            case Canvas.KEY_NUM5:
                return 0x1008010;

            case Canvas.KEY_NUM6:
                return 16416;

            case Canvas.KEY_NUM7:
                return 8192;

            case Canvas.KEY_NUM8:
                return 4224;

            case Canvas.KEY_NUM9:
                return 2048;
        }

        int gameAction = 0;
        try {
            // getGameAction throws for key codes the device does not know, and that case falls
            // through to 0.
            gameAction = canvas.getGameAction(keyCode);
        } catch (Exception _ex) {
        }

        switch (gameAction) {
            case Canvas.LEFT:
                return 64;
            case Canvas.DOWN:
                return 128;
            case Canvas.UP:
                return 256;
            case Canvas.RIGHT:
                return 32;
            case Canvas.GAME_A:
                return 8;
            case Canvas.GAME_B:
                return 4;
            case Canvas.GAME_C:
                return 2;
            case Canvas.GAME_D:
                return 1;
            case Canvas.FIRE:
                return 0x1000010;
        }
        return 0;
    }

    /**
     * True only when every bit of mask is set in keysDown, the keys the frame loop latched from
     * keysPressed, so a combined mask needs all its keys.
     */
    public static boolean isKeyHeld(int mask) {
        return (keysDown & mask) == mask;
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
            canvas.removeCommand(command);
        }
        if (command1 != null) {
            canvas.removeCommand(command1);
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
        selectionMarker.setImage(sceneInstance, 2, 0);
        selectionMarker.visible = true;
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
        if (headerShown) {
            // Centres the border icon horizontally, 5 pixels below the top.
            borderIcon.draw(g, (screenWidth >> 1) - (borderIcon.getWidth() >> 1), 5);
        }
    }

    /**
     * Sets up the two bar chains relative to the bottom of the screen. Example with font height 16
     * and screen height 320: half is 8, quarter is 4 and baseY is 300, so the main chain gets
     * stages 320 to 292 and 292 to 300, and the second chain gets 320 to 288 and 288 to 300.
     */
    private static void placeBars() {
        int fontHeight = font.lineHeight;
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

    private static void showHeader() {
        if (!headerShown) {
            headerShown = true;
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
        int fontHeight = font.lineHeight;
        int top = 0;

        if (headerShown) {
            top = 5 + headerHeight;
        }

        rect.x = 4;
        rect.y = top;
        rect.width = screenWidth - 8;
        rect.height = screenHeight - (top + fontHeight);
    }

    /**
     * Picks one of the fixed look arrays by part, variant and style set; even and odd style sets
     * alternate between two arrays. A part outside 0 to 2 or a style set outside 0 to 3
     * gives null.
     */
    private static byte[] pickLooks(int part, int variant, int styleSet) {
        byte[] looks = null;

        if (part > 2) {
            return null;
        }
        if (variant == 0) {
            if (part == 0) {
                looks = faceLooksA;
            } else if (part == 1) {
                if (styleSet == 0) {
                    looks = middleLooksA;
                } else if (styleSet == 1) {
                    looks = middleLooksAOdd;
                } else if (styleSet == 2) {
                    looks = middleLooksA;
                } else if (styleSet == 3) {
                    looks = middleLooksAOdd;
                }

            } else if (part == 2) {
                looks = lowerLooksA;
            }

        } else {
            if (part == 0) {
                looks = faceLooksB;
            } else if (part == 1) {
                if (styleSet == 0) {
                    looks = middleLooksB;
                } else if (styleSet == 1) {
                    looks = middleLooksBOdd;
                } else if (styleSet == 2) {
                    looks = middleLooksB;
                } else if (styleSet == 3) {
                    looks = middleLooksBOdd;
                }

            } else if (part == 2) {
                looks = lowerLooksB;
            }

        }
        return looks;
    }

    /**
     * Exchanges b with the bytes of a starting at offset 41, so calling it twice with the same
     * arrays restores both; a needs at least 41 + b.length bytes.
     */
    private static void swapPalette(byte[] a, byte[] b) {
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
        markTimer = 0;
        markCount = 0;
        currentText = text;

        textWidth = font.stringWidth(currentText);
        suffixWidth = font.textWidth(dotChars);
    }

    /**
     * Adds elapsedMs to a counter and, each time it reaches 200, shows one more suffix mark,
     * cycling 0 to 3. Example: a rate of 50 takes four calls to move markCount from 0 to 1.
     */
    private static void advanceText(int elapsedMs) {
        if (!loadingDone) {
            return;
        }

        markTimer += elapsedMs;
        if (markTimer >= 200) {
            markTimer = 0;
            markCount = (markCount + 1) % 4;
        }
    }

    /**
     * Draws the centred text and then markCount suffix marks; nothing is drawn until loadingDone
     * is set.
     */
    private static void drawText(Graphics g) {
        if (!loadingDone) {
            return;
        }

        int lineX = ((screenWidth - textWidth) >> 1);

        // The x and y given are the top-left corner.
        font.drawChars(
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
                Graphics.TOP | Graphics.LEFT
        );

        // up to three suffix marks after the text
        int xWidth = lineX + (textWidth + 1);
        int i = 0;
        while (i < markCount) {
            font.drawChars(g, dotChars, xWidth, textY, Graphics.TOP | Graphics.LEFT);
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
            showHeader();
        }

        // Both flags are cleared before showMenuBar is set, so menuActive is always false
        // afterwards.
        resetFlags();

        showMenuBar = true;

        placeBars();
        updateSliders();

        Rect region = boxLayoutRect;
        layoutBox(region);
        if (headerShown) {
            region.y += borderIcon.getHeight() + 5;
            region.height -= borderIcon.getHeight() + 5;
        }

        hasScrollMarks = false;
        firstRow = 0;
        textOffsetX = 0;
        hasLines = true;
        labelCentered = true;
        labelText = text;

        textBounds.setFrom(region);
        textBoxBounds.setFrom(region);

        int totalLines;
        int height;
        totalLines = (rowData = smallFont.wrapLines(text, textBounds.width))[1].length;
        height = totalLines * smallFont.lineHeight;
        if (height > textBounds.height) {
            // A box with no height takes the full height of the text.
            if (textBounds.height <= 0) {
                textBounds.height = height;
            } else {
                // leave room for the scroll marks above and below
                int iconHeight = arrowUp.getHeight();
                // Reserves one and a half icon heights at the top and again at the bottom.
                // Example: an icon 10 high gives a margin of 15, moving y down by 15 and shrinking
                // the height by 30.
                int margin = iconHeight + iconHeight / 2;
                hasScrollMarks = true;
                textBounds.y += margin;
                textBounds.height -= margin << 1;
            }
        }
        // Never more lines than the text has, nor more than fit in the area.
        lineLimit = Math.min(totalLines, textBounds.height / smallFont.lineHeight);
        textOffsetX = scrollTarget;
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
        if (obj1 instanceof byte[]) {
            abyte0 = (byte[]) cache.get(integer);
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
                abyte0 = (byte[]) cache.get(integer);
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
                if (recordOffset < sectionPos) {
                    readHeader(section);
                }
                // Example: with 100 bytes already consumed and a record at offset 150 of size 40,
                // 50 bytes are skipped, 40 read, and sectionPos becomes 190; a later record at
                // offset 120 then forces a reopen.
                int skipSize = recordOffset - sectionPos;
                if (skipSize > 0) {
                    dataStream.readFully(new byte[skipSize]);
                }
                // The record is read in full so the caller gets an in-memory stream and loadBytes
                // can reuse lastChunk.
                lastChunk = readBytes(dataStream, recordSize);

                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(lastChunk));
                sectionPos += skipSize + recordSize;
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

    /*
 * Loads packed game data from numbered resources and manages the runtime state built from it. A
 * one-time index read (loadIndex) fills fixed tables for sprites, actions, points and coordinate
 * groups. Per-section layer, event and trigger tables are read later by loadGroup. Activating a
 * trigger (prepareGroup) loads the images for the action slots in its bit set, and deactivating it
 * (unloadGroup) releases images no other active trigger still needs. Byte and string records pass
 * through a shared Hashtable cache. The same class also steps two-row int animation cursors and
 * serialises save-game fields into a padded record.
 */
  public static Display display;

  private static String getSpriteOrCreate;

  private static Panel answerPanel;

  private static int initSaveState;

  /**
   * While true, loadBytes(int[]) sleeps in 100 ms steps before each record.
   */
  private static boolean pauseLoad;

  private static byte[] dataVersion;

  /**
   * Entry counts of eight consecutive ranges of sprite resource numbers, walked by toPackedId.
   */
  private static short[] tileCounts;

  /**
   * Seven length-prefixed byte blocks, selected through spritePalettes and passed to swapPalette around
   * load.
   */
  private static byte[][] palettes;

  private static byte[] spritePalettes;

  /**
   * One shared instance per sprite slot, indexed through spriteIndex, so action ids with the same
   * spriteIndex share a sprite.
   */
  private static GameScreen[] spriteCache;

  /**
   * Maps each of the 76 action ids to a slot in spriteIds, spritePalettes and spriteCache.
   */
  private static short[] spriteIndex;

  /**
   * Per action: used as a bit offset into sizeAndFlags (plus 24), and bit value 4 makes getPackedSize
   * swap width and height.
   */
  static byte[] actionTransforms;

  private static byte[] actionPriority;

  static int[] pointColors;

  private static short[] pointWidths;

  private static byte[] pointFlags;

  private static short[] pointHeights;

  static short[][] groupX;

  private static short[] groupCounts;

  static short[][] groupY;

  private static String[] sectionNames;

  private static boolean[] sectionLoaded;

  static byte[][] frameTileCounts;

  private static short[] frameCounts;

  static short[][][] frameTileIds;

  /**
   * Each entry joins two unsigned shorts as high << 16 | low; 0x0001 then 0x0002 give 65538.
   */
  static int[][][] frameTileOffsets;

  static byte[][] altSizes;

  private static short[] altCount;

  static short[][][] altTileX;

  static int[][][] altTileY;

  static short[] eventCount;

  private static String[][] eventNames;

  static byte[][] eventArgs;

  private static short[][] animKeyCounts;

  static short[][][] animFrames;

  /**
   * Stored as the read short times 10.
   */
  static int[][][] animDurations;

  private static byte[] triggerCount;

  private static String[][] triggerNames;

  /**
   * Active flag per trigger per section; set by prepareGroup and cleared by unloadGroup.
   */
  private static boolean[][] triggerState;

  /**
   * Per trigger, a bit set over the 76 action ids naming the sprites that trigger needs.
   */
  private static int[][][] triggerData;

  static byte[][] triggerFlags;

  private static boolean loaded;

  private static short surveyBank;

  private static short saveFlags;

  private static boolean progressSaved;

  private static int savedRivalScore;

  // Opens a resource section and reads its table of record ids and offsets.
  private static void readHeader(int groupId) {
    try {
      // Only one section stream is kept open, so the previous one is closed before the next is
      // opened.
      if (GameScreen.dataStream != null) {
        GameScreen.dataStream.close();
      }
      GameScreen.dataStream = GameScreen.openResource(GameScreen.loadedSection = groupId & 32767);
      int header;
      // Bit 15 of the header means ids are consecutive from a stored start; bit 14 means offsets
      // are ints rather than unsigned shorts.
      boolean fixedIds = ((header =
              GameScreen.dataStream.readUnsignedShort()) & 32768) != 0;
      boolean longIndices = (header & 16384) != 0;
      int count;
      GameScreen.recordIds = new int[count =
              GameScreen.dataStream.readUnsignedShort()];
      GameScreen.recordOffsets = new int[count + 1];
      // Header bytes: 2 for the header word, 2 for the count, 2 per short offset and 4 for the
      // closing int. For example, 3 records with fixed ids and short offsets give 4 + 6 + 4 + 2 =
      // 16.
      GameScreen.sectionPos = 4 + (count << 1) + 4;
      if (longIndices) {
        // Int offsets take 4 bytes instead of 2, so 2 extra bytes per record are added.
        GameScreen.sectionPos += count << 1;
      }
      int startingId = 0;
      if (fixedIds) {
        startingId = GameScreen.dataStream.readUnsignedShort();
        GameScreen.sectionPos += 2;
      }
      for (int i = 0; i < count; ++i) {
        if (fixedIds) {
          GameScreen.recordIds[i] = startingId + i;
        } else {
          GameScreen.recordIds[i] = GameScreen.dataStream.readUnsignedShort();
          GameScreen.sectionPos += 2;
        }
        // Adds the section in bits 16-30 and sets bit 29. Section 5, id 12 becomes 0x2005000C.
        GameScreen.recordIds[i] |= GameScreen.loadedSection << 16 | 536870912;
        GameScreen.recordOffsets[i] = longIndices ? GameScreen.dataStream
                .readInt() : GameScreen.dataStream.readUnsignedShort();
      }
      // Read errors are swallowed, leaving recordIds and recordOffsets partly filled.
      GameScreen.recordOffsets[count] = GameScreen.dataStream.readInt();
    } catch (IOException ex) { }
  }

  /**
   * Returns the string for a record id: cached Strings are returned directly, and raw bytes, from
   * the cache or loadBytes, are decoded as UTF-8 and then cached or evicted according to
   * cacheDisabled.
   */
  public static String getString(int i) {
    Object obj = null;
    if (GameScreen.showStringIds && (i & 536870912) != 0
            && (i >> 16 & 255) == 255) {
      return String.valueOf(i);
    }
    // Ids 0 and 32767 always yield null, without touching the cache.
    if (i == 0 || i == 32767) {
      return null;
    }
    try {
      Integer key = new Integer(i);
      obj = GameScreen.cache.get(key);
      String ostr;
      // A cached String is returned as is, and the cacheDisabled setting is not applied to it.
      if (obj instanceof String) {
        ostr = (String) obj;
      } else {
        if (obj == null) {
          obj = GameScreen.loadBytes(i);
        }
        String str = new String((byte[]) obj, "UTF-8");
        if (GameScreen.cacheDisabled) {
          GameScreen.cache.remove(key);
        } else {
          GameScreen.cache.put(key, str);
        }
        ostr = str;
      }
      return ostr;
    }
    catch (Exception e) {
      // Any failure, including a failed load or decode, yields null rather than an exception.
      return null;
    }
  }

  /**
   * Expands an id into a list of record ids according to its bits 24-28: type 0x05 reads an
   * explicit int list from the resource, type 0x08 returns the section's record ids, and anything
   * else is a one-element list.
   */
  private static int[] getIntArray(int groupId) {
    int[] intArray = null;
    // The returned array comes from the stream: an unsigned short count followed by that many
    // ints.
    if ((groupId & 520093696) == 83886080) {
      try {
        DataInputStream dataInputStream;
        intArray =
                new int[(dataInputStream =
                GameScreen.openResource(groupId)).readUnsignedShort()];
        for (int i = 0; i < intArray.length; ++i) {
          intArray[i] = dataInputStream.readInt();
        }
        dataInputStream.close();
        return intArray;
      }
      catch (IOException ex) { }
    }
    // An IOException in the branch above falls through to here; since the type is 0x05, the
    // singleton branch is taken.
    if ((groupId & 520093696) == 134217728) {
      GameScreen.readHeader(groupId);
      // Returns the static recordIds array itself, so a later readHeader replaces the field but
      // not this array.
      intArray = GameScreen.recordIds;
    } else {
      intArray = new int[] {
              groupId
      };
    }
    return intArray;
  }

  /**
   * Loads records strictly in order. Before each one it waits while pauseLoad is set and ignores
   * interrupts during the wait.
   */
  private static byte[][] loadBytes(int[] array) {
    byte[][] array2 = new byte[array.length][];
    loadProgress = 0;
    while (loadProgress < array.length) {
      while (pauseLoad) {
        try {
          Thread.sleep(100L);
        }
        catch (InterruptedException ex) { }
      }
      array2[GameScreen.loadProgress] = GameScreen
              .loadBytes(array[GameScreen.loadProgress]);
      ++loadProgress;
    }
    return array2;
  }

  /**
   * Evicts the listed ids from the cache, except ids with bit 30 set, which stay cached.
   */
  private static void releaseAll(int[] array) {
    for (int i = 0; i < array.length; ++i) {
      if ((array[i] & 1073741824) == 0) {
        GameScreen.removeCached(array[i]);
      }
    }
  }

  private static void removeCached(int id) {
    GameScreen.cache.remove(new Integer(id));
  }

  /**
   * Row 0 holds twelve ints of cursor state; row 1 is left for the key durations that
   * initAnimation installs.
   */
  public static int[][] createCursor() {
    int[][] cursor = new int[2][];
    cursor[0] = new int[12];
    return cursor;
  }

  /**
   * Installs the durations, records their count in state[7] and their sum in state[11], sets the
   * loop flag in state[1] and speed 1 in state[0], then rewinds forward. With keys {100, 50, 200},
   * state[11] becomes 350.
   */
  public static int[][] initAnimation(int[][] cursor, int[] keys, int startKey,
          int endKey, boolean loop) {
    int[] state;
    cursor[1] = keys;
    (state = cursor[0])[7] = keys.length;
    state[11] = 0;
    for (int k = 0; k < state[7]; ++k) {
      state[11] += keys[k];
    }
    state[1] = (loop ? 1 : 0);
    state[0] = 1;
    state[2] = (0);
    GameScreen.startSequence(cursor, 1);
    return cursor;
  }

  /**
   * Puts the cursor at the first key (direction 1) or the last key (any other value) and sets
   * state[3] to the direction, which advance multiplies into each step.
   */
  public static int[][] startSequence(int[][] cursor, int direction) {
    int[] state = cursor[0];
    GameScreen.resetCursor(cursor, direction);
    // The position starts at the current key's start: 0 going forward, or the total (350 in the
    // example) going back.
    state[4] = (state[5]);
    state[3] = (direction);
    GameScreen.updateCursor(cursor);
    return cursor;
  }

  // Steps the animation cursor by the elapsed time, wrapping or stopping at the ends.
  public static void advance(int[][] cursor, int deltaTime, Panel panel) {
    int[] state;
    int dir;
    // Returns early for a non-looping cursor already on its final key in the current direction
    // with position equal to that key's end boundary, which is where a clamped finish leaves it.
    if ((cursor[0][1] == 0
            && cursor[0][8] == ((((state = cursor[0])[3]) > 0) ? (state[7] - 1)
            : 0) && cursor[0][4] == cursor[0][6] ? 1 : 0) != 0) {
      return;
    }
    int[] array;
    dir = (array = cursor[0])[3];
    // The step is elapsed time times direction times state[0]; a zero result leaves the cursor and
    // its derived fields untouched.
    int amount = deltaTime * (dir * array[0]);
    if (amount == 0) {
      return;
    }
    (state = cursor[0])[4] = (state[4] + amount);
    // Loops because one large step can cross several key boundaries. Forward crosses at or above
    // state[6], backward at or below it.
    while ((dir > 0 && state[4] >= state[6]) || (dir < 0 && state[4] <= state[6])) {
      int atEnd;
      // Reaching the boundary of the final key marks the panel finished, even when the cursor then
      // loops.
      if ((atEnd = state[8] == ((dir > 0) ? (state[7] - 1) : 0) ? 1 : 0) != 0) {
        panel.finished = (true);
      }
      // Moves to the next key. The old end becomes the start, and the new end adds that key's
      // duration. With {100, 50, 200} and position 120 this is key 1, spanning 100 to 150.
      if (atEnd == 0) {
        cursor[0][8] += dir;
        (state = cursor[0])[5] = (state[6]);
        (state = cursor[0])[6] = (state[6] + dir * cursor[1][state[8]]);
      } else if (cursor[0][1] != 1) {
        (state = cursor[0])[4] = ((dir > 0) ? state[11] : 0);
        // Non-looping: clamp to 350 or 0 and stop.
        break;
      } else {
        // Looping wraps by one full length: a forward position of 420 with total 350 becomes 70 on
        // key 0.
        state = cursor[0];
        state[4] = (state[4] - dir * state[11]);
        GameScreen.resetCursor(cursor, dir);
      }
    }
    GameScreen.updateCursor(cursor);
  }

  /**
   * Direction 1 selects key 0 spanning 0 to its duration. Any other value selects the last key,
   * which runs from the total back to total minus its duration; with {100, 50, 200} that is 350
   * back to 150.
   */
  private static void resetCursor(int[][] cursor, int direction) {
    int[] state = cursor[0];
    if (direction == 1) {
      state[8] =
              (0);
      state[5] = (0);
      state[6] = cursor[1][0];
    } else {
      state[8] =
              (state[7] - 1);
      state[5] = (state[11]);
      state[6] =
              (state[11] - cursor[1][state[7] - 1]);
    }
  }

  /**
   * state[9] becomes the time into the current key, measured from state[5] going forward and from
   * state[6] going back, and state[10] becomes that key's duration.
   */
  private static void updateCursor(int[][] cursor) {
    int[] state;
    (state = cursor[0])[9] = state[3] > 0
              ? state[4] - state[5]
              : state[4] - state[6];
    state[10] = cursor[1][state[8]];
  }

  private static void loadIndex() {
    // sectionLoaded is one of the last arrays allocated, so a read that fails before it leaves the
    // index unloaded and a later call retries.
    if (GameScreen.sectionLoaded != null) {
      return;
    }
    try {
      // The stream layout is fixed: 2 version bytes, 7 palettes, 8 tile counts, 67 sprite entries,
      // 76 action entries, 12 point entries, then 8 coordinate groups.
      DataInputStream dis = GameScreen.openResource(50332020);
      GameScreen.dataVersion = new byte[2];
      dis.readFully(GameScreen.dataVersion);
      GameScreen.palettes = new byte[7][];
      for (int i = 0; i < 7; ++i) {
        GameScreen.palettes[i] = new byte[dis.readShort()];
        dis.readFully(GameScreen.palettes[i]);
      }
      GameScreen.tileCounts = new short[8];
      for (int i = 0; i < 8; ++i) {
        GameScreen.tileCounts[i] = dis.readShort();
      }
      // Sprite entries are 3 bytes each: a short resource number and a byte selecting a palette, or
      // -1 for none.
      GameScreen.spriteIds = new short[67];
      GameScreen.spritePalettes = new byte[67];
      GameScreen.spriteCache = new GameScreen[67];
      for (int i = 0; i < 67; ++i) {
        GameScreen.spriteIds[i] = dis.readShort();
        GameScreen.spritePalettes[i] = dis.readByte();
      }
      // Action entries are 4 bytes each: a short sprite slot, a flag byte and the byte returned by
      // getTileFlag.
      GameScreen.spriteIndex = new short[76];
      GameScreen.actionTransforms = new byte[76];
      GameScreen.actionPriority = new byte[76];
      for (int i = 0; i < 76; ++i) {
        GameScreen.spriteIndex[i] = dis.readShort();
        GameScreen.actionTransforms[i] = dis.readByte();
        GameScreen.actionPriority[i] = dis.readByte();
      }
      // Point entries are 9 bytes each; they serve ids 76 to 87 in getPackedSize and getTileFlag.
      GameScreen.pointColors = new int[12];
      GameScreen.pointWidths = new short[12];
      GameScreen.pointHeights = new short[12];
      GameScreen.pointFlags = new byte[12];
      for (int i = 0; i < 12; ++i) {
        GameScreen.pointColors[i] = dis.readInt();
        GameScreen.pointWidths[i] = dis.readShort();
        GameScreen.pointHeights[i] = dis.readShort();
        GameScreen.pointFlags[i] = dis.readByte();
      }
      GameScreen.groupCounts = new short[8];
      GameScreen.groupX = new short[8][];
      GameScreen.groupY = new short[8][];
      for (short i = 0; i < 8; ++i) {
        short count = dis.readShort();
        GameScreen.groupCounts[i] = count;
        GameScreen.groupX[i] = new short[count];
        GameScreen.groupY[i] = new short[count];
        for (int j = 0; j < count; ++j) {
          GameScreen.groupX[i][j] = dis.readShort();
          GameScreen.groupY[i][j] = dis.readShort();
        }
      }
      // Only the outer per-section arrays are made here; loadGroup fills one section at a time.
      GameScreen.sectionNames = new String[12];
      GameScreen.sectionLoaded = new boolean[12];
      GameScreen.frameCounts = new short[12];
      GameScreen.frameTileCounts = new byte[12][];
      GameScreen.frameTileIds = new short[12][][];
      GameScreen.frameTileOffsets = new int[12][][];
      GameScreen.altCount = new short[12];
      GameScreen.altSizes = new byte[12][];
      GameScreen.altTileX = new short[12][][];
      GameScreen.altTileY = new int[12][][];
      GameScreen.eventCount = new short[12];
      GameScreen.eventNames = new String[12][];
      GameScreen.eventArgs = new byte[12][];
      GameScreen.animKeyCounts = new short[12][];
      GameScreen.animFrames = new short[12][][];
      GameScreen.animDurations = new int[12][][];
      GameScreen.triggerCount = new byte[12];
      GameScreen.triggerNames = new String[12][];
      GameScreen.triggerState = new boolean[12][];
      GameScreen.triggerData = new int[12][][];
      GameScreen.triggerFlags = new byte[12][];
      dis.close();
    }
    catch (Exception e) { }
  }

  /**
   * Reads section gid on first use, then always activates trigger tid through prepareGroup, even
   * if the section was already loaded.
   */
  public static void loadGroup(int gid, int tid) {
    try {
      if (!GameScreen.sectionLoaded[gid]) {
        // The flag is set before reading, so later calls skip the read whatever its outcome.
        GameScreen.sectionLoaded[gid] = (true);
        DataInputStream dataInputStream =
                new DataInputStream(GameScreen
                .openResource(gid + 50332021));
        GameScreen.sectionNames[gid] = (dataInputStream.readUTF());
        GameScreen.frameCounts[gid] = (dataInputStream.readShort());
        GameScreen.frameTileCounts[gid] = (new byte[GameScreen.frameCounts[gid]]);
        GameScreen.frameTileIds[gid] = (new short[GameScreen.frameCounts[gid]][]);
        GameScreen.frameTileOffsets[gid] = (new int[GameScreen.frameCounts[gid]][]);
        for (int i = 0; i < GameScreen.frameCounts[gid]; ++i) {
          GameScreen.frameTileCounts[gid][i] = (dataInputStream.readByte());
          GameScreen.frameTileIds[gid][i] = new short[GameScreen.frameTileCounts[gid][i]];
          GameScreen.frameTileOffsets[gid][i] = new int[GameScreen.frameTileCounts[gid][i]];
          // Each tile is three shorts: an x, then two shorts joined into one int.
          for (int j = 0; j < GameScreen.frameTileCounts[gid][i]; ++j) {
            GameScreen.frameTileIds[gid][i][j] =
                    dataInputStream.readShort();
            GameScreen.frameTileOffsets[gid][i][j] =
                    ((dataInputStream
                    .readShort() & 65535) << 16 | 65535 & dataInputStream
                    .readShort());
          }
        }
        GameScreen.altCount[gid] = (dataInputStream.readShort());
        GameScreen.altSizes[gid] = (new byte[GameScreen.altCount[gid]]);
        GameScreen.altTileX[gid] = (new short[GameScreen.altCount[gid]][]);
        GameScreen.altTileY[gid] = (new int[GameScreen.altCount[gid]][]);
        for (int i = 0; i < GameScreen.altCount[gid]; ++i) {
          GameScreen.altSizes[gid][i] = (dataInputStream.readByte());
          GameScreen.altTileX[gid][i] = new short[GameScreen.altSizes[gid][i]];
          GameScreen.altTileY[gid][i] = new int[GameScreen.altSizes[gid][i]];
          for (int j = 0; j < GameScreen.altSizes[gid][i]; ++j) {
            GameScreen.altTileX[gid][i][j] =
                    dataInputStream.readShort();
            GameScreen.altTileY[gid][i][j] =
                    ((dataInputStream
                    .readShort() & 65535) << 16 | 65535 & dataInputStream
                    .readShort());
          }
        }
        GameScreen.eventCount[gid] = (dataInputStream.readShort());
        GameScreen.eventNames[gid] = (new String[GameScreen.eventCount[gid]]);
        GameScreen.eventArgs[gid] = (new byte[GameScreen.eventCount[gid]]);
        GameScreen.animKeyCounts[gid] = (new short[GameScreen.eventCount[gid]]);
        GameScreen.animFrames[gid] = (new short[GameScreen.eventCount[gid]][]);
        GameScreen.animDurations[gid] = (new int[GameScreen.eventCount[gid]][]);
        for (int i = 0; i < GameScreen.eventCount[gid]; ++i) {
          GameScreen.eventNames[gid][i] = (dataInputStream.readUTF());
          GameScreen.eventArgs[gid][i] = (dataInputStream.readByte());
          GameScreen.animKeyCounts[gid][i] =
                  dataInputStream.readByte();
          GameScreen.animFrames[gid][i] = new short[GameScreen.animKeyCounts[gid][i]];
          GameScreen.animDurations[gid][i] = new int[GameScreen.animKeyCounts[gid][i]];
          // Each event has animKeyCounts[gid][i] point pairs, with y scaled by 10.
          for (int j = 0; j < GameScreen.animKeyCounts[gid][i]; ++j) {
            GameScreen.animFrames[gid][i][j] =
                    dataInputStream.readShort();
            GameScreen.animDurations[gid][i][j] =
                    dataInputStream.readShort() * 10;
          }
        }
        GameScreen.triggerCount[gid] = (dataInputStream.readByte());
        GameScreen.triggerNames[gid] = (new String[GameScreen.triggerCount[gid]]);
        GameScreen.triggerState[gid] = (new boolean[GameScreen.triggerCount[gid]]);
        GameScreen.triggerData[gid] = (new int[GameScreen.triggerCount[gid]][]);
        GameScreen.triggerFlags[gid] = (new byte[GameScreen.triggerCount[gid]]);
        for (int i = 0; i < GameScreen.triggerCount[gid]; ++i) {
          GameScreen.triggerNames[gid][i] =
                  (dataInputStream.readUTF());
          // Three ints are read into the set, giving 96 bits, enough for the 76 action ids.
          int[] array = GameScreen.createBitSet(76);
          for (int j = 0; j < 3; ++j) {
            array[j] = (dataInputStream.readInt());
          }
          GameScreen.triggerData[gid][i] = (array);
          GameScreen.triggerFlags[gid][i] =
                  (dataInputStream.readByte());
        }
        dataInputStream.close();
      }
    }
    catch (Exception ex) {

    }
    GameScreen.prepareGroup(gid, tid);
  }

  /**
   * Deactivates trigger tid of section gid. It drops sprites no longer used by any active trigger,
   * then frees the section's tables if none of its triggers remain active.
   */
  public static void unloadGroup(int gid, int tid) {
    if (GameScreen.sectionLoaded[gid]) {
      boolean modified = false;
      if (GameScreen.triggerState[gid][tid]) {
        modified = (true);
        GameScreen.triggerState[gid][tid] = (false);
        // All 76 action ids are checked, not just those in the deactivated trigger's set; only
        // existing sprites are considered.
        for (int j = 0; j < 76; ++j) {
          GameScreen sprite;
          if ((sprite = GameScreen.getOrCreateSprite(j, false)) == null) {
            continue;
          }
          boolean f = false;
          // Scans every loaded section, so a sprite shared with another section's active trigger
          // is kept.
          for (int i = 0; i < 12 && !f; ++i) {
            if (GameScreen.sectionLoaded[i]) {
              for (int k = 0; k < GameScreen.triggerCount[i]; ++k) {
                if (GameScreen.triggerState[i][k] && GameScreen
                        .isBitSet(GameScreen.triggerData[i][k], j)) {
                  f = (true);
                  break;
                }
              }
            }
          }
          // Release the sprite only when no other active trigger still uses it.
          if (!f) {
            // Clears this action's slot bit so that a later prepareGroup handles the slot again.
            sprite.sizeAndFlags =
                    (sprite.sizeAndFlags & ~(1 << actionTransforms[j] + 24));
            if (!sprite.hasFlags()) {
              sprite.cachedImage = (null);
            }
            if (!sprite.hasFlags()) {
              GameScreen.setSprite(j, null);
            }
          }
        }
      }
      boolean inUse = false;
      for (int tID = 0; tID < GameScreen.triggerCount[gid]; ++tID) {
        if (GameScreen.triggerState[gid][tID]) {
          inUse = (true);
          break;
        }
      }
      // Tables are freed only if this call actually deactivated a trigger. Names and counts are
      // kept, and a later loadGroup rereads the section because sectionLoaded is now false.
      if (modified && !inUse && GameScreen.sectionLoaded[gid]) {
        GameScreen.sectionLoaded[gid] = (false);
        GameScreen.frameTileCounts[gid] = (null);
        GameScreen.frameTileIds[gid] = (null);
        GameScreen.frameTileOffsets[gid] = (null);
        GameScreen.altSizes[gid] = (null);
        GameScreen.altTileX[gid] = (null);
        GameScreen.altTileY[gid] = (null);
        GameScreen.eventArgs[gid] = (null);
        GameScreen.animKeyCounts[gid] = (null);
        GameScreen.animFrames[gid] = (null);
        GameScreen.animDurations[gid] = (null);
        GameScreen.triggerState[gid] = (null);
        GameScreen.triggerNames[gid] = (null);
        GameScreen.triggerData[gid] = (null);
        GameScreen.triggerFlags[gid] = (null);
      } else if (modified && inUse) {
      }
    }
  }

  /**
   * Activates a trigger once. Pass 0 finds which sprites need image data and requests those
   * records in one batch; pass 1 loads each record into its sprite and then evicts the batch from
   * the cache.
   */
  private static void prepareGroup(int gid, int tid) {
    if (!GameScreen.triggerState[gid][tid]) {
      GameScreen.triggerState[gid][tid] = (true);

      // Bit set over the 59 sprite resource numbers, so each resource is requested once even if
      // several actions share it.
      int[] array = GameScreen.createBitSet(59);
      int count = 0;
      int[] bytes = null;
      // First pass collects the images to load, second pass hands them to the sprites.
      for (int step = 0; step < 2; ++step) {
        for (int i = 0; i < 76; ++i) {
          if (GameScreen.isBitSet(GameScreen
                  .triggerData[gid][tid], i)) {
            // Resolves action i to its sprite slot and then to that slot's resource number.
            int lid = GameScreen.spriteIds[GameScreen.spriteIndex[i]];
            GameScreen sprite = GameScreen.getOrCreateSprite(i, true);
            byte transform = GameScreen.actionTransforms[i];
            // Slots whose bit is already set in sizeAndFlags are skipped in both passes.
            if ((sprite.sizeAndFlags & 1 << transform + 24) == 0) {
              if (step == 0) {
                if (sprite.cachedImage == null) {
                  // Only a sprite without an image needs data; one with an image gets load
                  // with null bytes.
                  if (!GameScreen.isBitSet(array, lid)) {
                    ++count;
                    array[lid / 32] |= 1 << lid % 32;
                  }
                } else {
                  sprite.load(null, transform);
                }
              } else {
                // Pass 1 does not check cachedImage again; any slot whose bit is still clear is
                // loaded from bytes.
                byte[] imageBytes = GameScreen
                        .loadBytes(GameScreen.toPackedId(lid));
                // When a palette is selected, swapPalette is applied with it both before and after
                // load.
                if (GameScreen.spritePalettes[GameScreen.spriteIndex[i]] != -1) {
                  GameScreen.swapPalette(imageBytes, GameScreen.palettes[GameScreen.spritePalettes[GameScreen.spriteIndex[i]]]);
                }
                sprite.load(imageBytes, transform);
                if (GameScreen.spritePalettes[GameScreen.spriteIndex[i]] != -1) {
                  GameScreen.swapPalette(imageBytes, GameScreen.palettes[GameScreen.spritePalettes[GameScreen.spriteIndex[i]]]);
                }
              }
            }
          }
        }
        if (step == 0) {
          bytes = new int[count];
          int resets = 0;
          // Packed ids are built in ascending resource order, and only numbers below 59 are
          // collected.
          for (int i = 0; i < 59; ++i) {
            if (GameScreen.isBitSet(array, i)) {
              bytes[resets++] = GameScreen.toPackedId(i);
            }
          }
          // The returned arrays are discarded; only the loading side effects are used here.
          GameScreen.loadBytes(bytes);
        } else {
          // Evicts the batch ids, except those with bit 30 set.
          GameScreen.releaseAll(bytes);
        }
      }
    }
  }

  // Maps a sprite resource number to its packed resource id.
  private static int toPackedId(int resourceId) {
    int c = 0;
    int rem = resourceId;
    // Walks the range counts to find the range holding the number. With counts {20, 15, ...}, 27
    // passes 20 and stops in range 1. A number at or above the sum of all eight counts runs past
    // tileCounts.
    while (rem >= GameScreen.tileCounts[c]) {
      rem -= GameScreen.tileCounts[c];
      ++c;
    }
    // The range goes into bits 16 and up, and the full resource number, not the remainder, is
    // added to the constant base.
    return 570687873 + (c <<
            16) + resourceId;
  }

  /**
   * Returns width << 16 | height: sprite dimensions for ids below 76, point table values for 76 to
   * 87. Width 24 and height 32 give 1572896.
   */
  static int getPackedSize(int id) {
    int w;
    int h;
    if (id < 76) {
      GameScreen sprite = GameScreen.getOrCreateSprite(id,
              false);
      // Flag bit 4 swaps the two dimensions. The sprite must already exist, because
      // getOrCreateSprite is called with create set to false.
      if ((GameScreen.actionTransforms[id] & 4) == 0) {
        w = sprite.getWidth();
        h = sprite.getHeight();
      } else {
        w = sprite.getHeight();
        h = sprite.getWidth();
      }
    } else {
      w = GameScreen.pointWidths[id - 76];
      h = GameScreen.pointHeights[id - 76];
    }
    return w << 16 | h;
  }

  /**
   * Same id split as getPackedSize: action bytes for ids below 76, point flags for 76 to 87.
   */
  static int getTileFlag(int id) {
    if (id < 76) {
      return GameScreen.actionPriority[id];
    }
    return GameScreen.pointFlags[id - 76];
  }

  private static void setSprite(int id, GameScreen sprite) {
    GameScreen.spriteCache[GameScreen.spriteIndex[id]] = sprite;
  }

  static GameScreen getSprite(int id) {
    return GameScreen.getOrCreateSprite(id, false);
  }

  /**
   * Creates and registers an instance only when create is true; otherwise returns null for an
   * empty slot.
   */
  private static GameScreen getOrCreateSprite(int id, boolean create) {
    GameScreen sprite = GameScreen.spriteCache[GameScreen.spriteIndex[id]];
    if (create && sprite == null) {
      sprite = new GameScreen();
      GameScreen.setSprite(id, sprite);
    }
    return sprite;
  }

  /**
   * Writes the save fields in a fixed order, which a loader must read back in the same order.
   */
  private static boolean saveGame() {
    ByteArrayOutputStream baStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(baStream);
    int recordsWritten = 0;
    try {
      dataOutputStream.writeBoolean(GameScreen.loaded);
      dataOutputStream.writeShort(GameScreen.surveyBank);
      dataOutputStream.writeShort(GameScreen.saveFlags);
      // message and helpText must be non-null, because writeUTF throws NullPointerException for
      // null and only IOException is caught here.
      dataOutputStream.writeUTF(GameScreen.message);
      dataOutputStream.writeUTF(GameScreen.helpText);
      dataOutputStream.writeInt(GameScreen.surveyEntry);
      dataOutputStream.writeBoolean(GameScreen.busy2);
      dataOutputStream.writeBoolean(GameScreen.progressSaved);
      dataOutputStream.writeInt(GameScreen.savedRoundsPlayed);
      dataOutputStream.writeInt(GameScreen.savedHomeScore);
      dataOutputStream.writeInt(GameScreen.savedRivalScore);
      // Every row is sized from memberLooks[0] and memberLooks[0][0], so all rows must match those
      // sizes.
      for (int i = 0; i < GameScreen.memberLooks.length; ++i) {
        for (int j = 0; j < GameScreen.memberLooks[0].length; ++j) {
          for (int k = 0; k < GameScreen.memberLooks[0][0].length; ++k) {
            dataOutputStream.writeByte(GameScreen.memberLooks[i][j][k]);
          }
        }
      }
      // Pad the record to a multiple of 512 bytes.
      int remainder = 512 - baStream.size() % 512;
      // A 700-byte body gets 324 zero bytes and becomes 1024. A body already a multiple of 512
      // gets a full extra 512 bytes.
      while (remainder-- > 0) {
        baStream.write(0);
      }
      baStream.close();
      return GameScreen.writeRecord(1, 1, baStream.toByteArray());
    }
    catch (IOException savedata) {
      // Any write failure is printed and turned into a RuntimeException, so callers never see
      // false from this path.
      System.out.println(savedata);
      throw new RuntimeException("SaveGameMgr:  Could not save game");
    }
  }

  private static void initSaveDefaults() {
    // Fills only memberLooks[0][i][0], using the first byte returned by pickLooks for each i.
    for (int i = 0; i < GameScreen.memberLooks[0].length; ++i) {
      GameScreen.memberLooks[0][i][0] = GameScreen.pickLooks(i, 0, 0)[0];
    }
    // getString returns null if a lookup fails, and saveGame cannot write a null message or help
    // text.
    GameScreen.message =
            GameScreen.getString(570360172);
    GameScreen.helpText =
            GameScreen.getString(570360151);
    GameScreen.surveyBank = (0);
    // Starts surveyEntry at -1 and surveyBank at 0 for a fresh save.
    GameScreen.surveyEntry = (-1);
  }

    private static int stage;
    private static int quizScore;
    private static boolean quizAnswered;
    private static int boardGroup = 2;
    private static int boardAnimation;
    private static Rect itemRect = new Rect();
    private static boolean listAnswered;
    private static boolean loadingShown;
    private static int roundIndex;
    private static boolean introActive;

    private static void enterState() {
        switch (currentStage) {
            case 1:
                {
                    titleRect.reset();
                    topPanel.group = 0;
                    topPanel.setState(0, true);
                    topPanel.setPosition(screenWidth / 2, screenHeight / 2);
                    bottomBar.group = 0;
                    bottomBar.setState(1, true);
                    bottomBar.setPosition(screenWidth / 2, screenHeight / 2);
                    faceOffActors[0].reset();
                    faceOffActors[0].setPosition(screenWidth / 4, screenHeight);
                    faceOffActors[0].setVisible(true);
                    faceOffActors[1].reset();
                    faceOffActors[1].setPosition(screenWidth - screenWidth / 4, screenHeight);
                    faceOffActors[1].setVisible(true);
                    faceOffActors[1].copyBoundsTo(titleRect, true);
                    setHint(0);
                    pickSurvey((short) -1);
                    introActive = true;
                    currentStage = 1;
                    return;
                }
            case 2:
                {
                    infoRect.reset();
                    tempRect.reset();
                    statusPanel.setSequence(boardGroup, 0);
                    statusPanel.setPosition(screenWidth / 2, screenHeight / 2);
                    statusPanel.setState(0, true);
                    titlePanel.setSequence(boardGroup, 0);
                    titlePanel.setState(boardAnimation, true);
                    titlePanel.setPosition(0, 0);
                    titlePanel.measure(tempRect);
                    titlePanel.setPosition(screenWidth / 2, screenHeight - (tempRect.y + tempRect.height));
                    titlePanel.measure(tempRect);
                    for (int i = 0; i < homeTeam.actors.length; i++) {
                        measureRect.reset();
                        homeTeam.actors[i].reset();
                        homeTeam.actors[i].copyBoundsTo(measureRect, true);
                        if (measureRect.width > maxWidth) {
                            maxWidth = measureRect.width;
                        }
                    }
                    titlePanel.getFrameBounds(infoRect, 1);
                    boardOffset.x = infoRect.x;
                    boardOffset.y = infoRect.y;
                    homeScoreLabel.attach(nextScreen);
                    homeScoreLabel.setValue(homeTeam.score);
                    homeScoreLabel.setStyle(3);
                    homeScoreLabel.reset();
                    if (homeScoreLabel.highlightIndex != -1) {
                        homeScoreLabel.highlightIndex = -1;
                    }
                    turnMarker.start(null, 6, 100);
                    char[] charArray = message.toCharArray();
                    // counts the trailing spaces of the message
                    int spaceCount = 0;
                    for (int i2 = 0; i2 < charArray.length; i2++) {
                        if (charArray[i2] != ' ') {
                            spaceCount = 0;
                        } else {
                            spaceCount++;
                        }
                    }
                    char[] charArray2 = new char[message.toCharArray().length - spaceCount];
                    for (int i3 = 0; i3 < charArray2.length; i3++) {
                        charArray2[i3] = charArray[i3];
                    }
                    hintBox.setChars(charArray2);
                    int firstPlayer;
                    stage = firstPlayer = roundIndex % homeTeam.actors.length + 1;
                    turnPlayer = 255;
                    passTurnTo(firstPlayer);
                    scrollDelta = scrollGoal;
                    layoutItems();
                    placeMarker();
                    resetLayout();
                    itemRect.reset();
                    Actor[] actorArr = homeTeam.actors;
                    for (int i4 = 0; i4 < actorArr.length; i4++) {
                        actorArr[i4].copyBoundsTo(itemRect, false);
                        int startY = screenHeight - itemRect.y;
                        int endY = screenHeight - titlePanel.getHeight() / 2;
                        Tween.setupThreeStage(dropTweens[i4], startY, endY, 400, i4 * 100);
                        dropTweens[i4][0].next = dropTweens[i4][1];
                        actorArr[i4].setPosition(actorArr[i4].getX(), startY);
                    }
                    introRunning = true;
                    turnMarker.visible = false;
                    setHint(570360095);
                    turnPhase = 0;
                    return;
                }
            case 3:
                {
                    listBounds.reset();
                    bannerBox.group = initialValue;
                    bannerBox.setState(0, true);
                    bannerBox.setPosition(screenWidth / 2, screenHeight / 2);
                    bannerBox.measure(listBounds);
                    for (int i5 = 0; i5 < rivalTeam.actors.length; i5++) {
                        rivalTeam.actors[i5].reset();
                        rivalTeam.actors[i5].setVisible(false);
                    }
                    setRevealed(true);
                    moveMode = 0;
                    listSelection = roundIndex % rivalTeam.actors.length + 1;
                    return;
                }
            case 4:
                {
                    footerPanel.group = 3;
                    footerPanel.setState(0, true);
                    footerPanel.setPosition(screenWidth / 2, screenHeight / 2);
                    bottomPanel.group = 4;
                    bottomPanel.setState(4, true);
                    bottomPanel.visible = false;
                    backgroundPanel2.group = 4;
                    backgroundPanel2.setState(5, true);
                    backgroundPanel2.visible = false;
                    bonusCountdown.attach(menuScreen);
                    bonusCountdown.reset();
                    if (!bonusCountdown.started) {
                        bonusCountdown.started = true;
                        bonusCountdown.start();
                    }
                    bonusCountdown.setStyle(3);
                    bonusCountdown.setPosition(0, 0);
                    bonusCountdown.blinking = false;
                    bottomPanel.visible = false;
                    gapY = (screenHeight - bonusCountdown.height * 3 / 2) / 2;
                    leftPlayer.reset();
                    rightPlayer.reset();
                    for (int i6 = 0; i6 < entries.length; i6++) {
                        entries[i6].strip.attach(menuScreenAlt);
                        entries[i6].strip.reset();
                        entries[i6].strip.setStyle(1);
                        entries[i6].strip.height = 8;
                    }
                    detailBox.group = 4;
                    detailBox.setState(0, false);
                    cursorBox.group = 4;
                    cursorBox.setState(2, false);
                    cursorBox.visible = false;
                    detailBox.loadFrame(1);
                    for (int i7 = 0; i7 < Panel.frameCount; i7++) {
                        entries[i7].textArea.x = Panel.frameRects[i7].x;
                        entries[i7].textArea.y = Panel.frameRects[i7].y;
                        entries[i7].textArea.width = Panel.frameRects[i7].width;
                        entries[i7].textArea.height = Panel.frameRects[i7].height;
                    }
                    detailBox.loadFrame(2);
                    for (int i8 = 0; i8 < Panel.frameCount; i8++) {
                        entries[i8].pointsArea.x = Panel.frameRects[i8].x;
                        entries[i8].pointsArea.y = Panel.frameRects[i8].y;
                        entries[i8].pointsArea.width = Panel.frameRects[i8].width;
                        entries[i8].pointsArea.height = Panel.frameRects[i8].height;
                    }
                    detailBox.getFrameBounds(headerRect, 3);
                    totalCaption.setChars(getString(570360105).toCharArray());
                    totalLabel.attach(menuScreenAlt);
                    totalLabel.setValue(0);
                    totalLabel.reset();
                    totalLabel.height = 8;
                    mainRect.x = 0;
                    mainRect.y = 0;
                    mainRect.width = detailBox.getWidth();
                    mainRect.height = detailBox.getHeight();
                    mainRect.x = (screenWidth - mainRect.width) / 2;
                    mainRect.y = screenHeight / 16 - 1;
                    drawRows();
                    if (true != menuDirty) {
                        drawRows();
                    }
                    menuDirty = true;
                    menuDirty = true;
                    menuSelected = -1;
                    currentScore = 0;
                    currentScore = 0;
                    refreshTotal();
                    for (int i9 = 0; i9 < entries.length; i9++) {
                        entries[i9].caption.reset();
                        entries[i9].textLength = -1;
                    }
                    setHint(0);
                    setHintVisible(false);
                    resetMenu();
                    setListMode(0);
                    changeState(0);
                    int secondChoice = 570360161;
                    int firstChoice = 570360103;
                    showMessage(570360178, screenHeight - screenHeight / 3);
                    dialogB.setChoices(firstChoice, secondChoice);
                    setLabels(3);
                    break;
                }
            default:
                break;
        }
    }

    private static void resetState() {
        switch (currentStage) {
            case 0:
                loadStep = 0;
                return;
            case 1:
                showMessage(570360174, 0);
                soundOn = true;
                roundLost = false;
                playerPick = 255;
                rivalPick = 255;
                speed = 2;
                pickDelay = 0;
                buzzDelay = 0;
                buzzArmed = false;
                return;
            case 2:
                setRevealed(false);
                if (roundLost) {
                    pendingPoints = boardScore.value;
                }
                return;
            case 3:
                headerVisible = true;
                if (roundLost) {
                    stealPoints = boardScore.value;
                    rivalStealing = true;
                    showMessage(formatText(570360091, helpText.toCharArray()), 2, 0);
                    return;
                }
                rivalStealing = false;
                showMessage(formatText(570360089, helpText.toCharArray()), 2, 0);
                return;
            case 4:
                alignY = 0;
                currentIndex = 0;
                cardMode = true;
                for (int i = 0; i < archives.length; i++) {
                    archives[i] = null;
                    choiceMatrix[i][0] = -1;
                    choiceMatrix[i][1] = -1;
                }
                break;
            default:
                break;
        }
    }

    private static void leaveState() {
        switch (currentStage) {
            case 0:
                loadingShown = false;
                return;
            case 1:
                dirtyFlagA = false;
                showHint = false;
                faceOffActors[1].resetHidden();
                actorsReady = false;
                unloadGroup(0, 0);
                archiveLoaded = false;
                return;
            case 2:
                unloadGroup(2, 0);
                for (int i = 1; i < homeTeam.actors.length; i++) {
                    homeTeam.actors[i].resetHidden();
                }
                quizAnswered = false;
                inGame = false;
                nextScreen = null;
                return;
            case 3:
                unloadGroup(initialValue, 0);
                for (int i2 = 1; i2 < rivalTeam.actors.length; i2++) {
                    rivalTeam.actors[i2].resetHidden();
                }
                listAnswered = false;
                rivalStageLoaded = false;
                return;
            case 4:
                rightPlayer.resetHidden();
                finalActorsPrepared = false;
                unloadGroup(3, 0);
                unloadGroup(4, 0);
                menuVisible = false;
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the hint image that the stage-1 painter draws centred at y = 90 (showHint).
     */
    private static void setHintVisible(boolean visible) {
        showHint = visible;
    }

    /**
     * Starts the stage-4 bonus scene that enterState has just rebuilt: the slide wait (alignX), the
     * reveal timer (revealTimer) and the strip collection (selectedStep) begin at zero, no row is marked
     * finished, both outcome codes (animFrame, animTimer) are back to 0, and menuVisible is set, so
     * the stage-4 frame update runs until leaveState clears it again.
     */
    private static void resetMenu() {
        alignX = 0;
        revealTimer = 0;
        selectedStep = 0;
        finished = false;
        animFrame = 0;
        animTimer = 0;
        menuVisible = true;
    }

    public static int mixKey(int keyCode, int keyCode3) {
        // the shifted terms are always zero, so keyCode3 comes back unchanged
        return keyCode3 ^ (0 | 0 << (keyCode3 >> 2) & 2 | 0 >> (keyCode3 >> 2) & 1);
    }

    private static void initSlots2() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Tween();
        }
    }

    private static void paintTextBox(Graphics g) {
        if (!hasLines) {
            return;
        }
        int dispWidth = screenWidth;
        int dispHeight = screenHeight;
        int len = rowData[1].length;
        char[] chars = rowData[0];
        char[] starts = rowData[1];
        char[] counts = rowData[2];
        int dispY = 0 + textBounds.y + (textBounds.height - lineLimit * smallFont.lineHeight) / 2;
        for (int row = 0; row < lineLimit; row++) {
            int dispX = textOffsetX + textBounds.x;
            char start = starts[row + firstRow];
            char count;
            if ((count = counts[row + firstRow]) > '\0') {
                if (labelCentered) {
                    int lineWidth = smallFont.substringWidth(labelText, start, count);
                    dispX += (textBounds.width - lineWidth) / 2;
                }
                smallFont.drawChars(g, chars, start, count, dispX, dispY, 0, 0, dispWidth, dispHeight, Graphics.TOP | Graphics.LEFT);
            }
            dispY += smallFont.lineHeight;
        }
        if (hasScrollMarks) {
            int arrowX = textOffsetX + (textBoxBounds.width - arrowUp.getWidth()) / 2;
            if (firstRow != 0) {
                arrowUp.draw(g, arrowX, 0 + textBounds.y - arrowUp.getHeight());
            }
            if (firstRow + lineLimit < len) {
                arrowDown.draw(g, arrowX, 0 + textBounds.y + textBounds.height);
            }
        }
    }

    public static int countLines(char[][] textData) {
        if (textData == null) {
            return 0;
        }
        return textData[1].length;
    }

    public static int copyRow(int row, char[] cArr, char[][] textData) {
        int clamped;
        int count = lineLength(clamped = Math.min(Math.max(row, 0), countLines(textData) - 1), textData);
        int min = Math.min(Math.max(clamped, 0), countLines(textData) - 1);
        System.arraycopy(textData[0], textData[1][min], cArr, 0, count);
        return count;
    }

    public static int lineLength(int row, char[][] textData) {
        int min = Math.min(Math.max(row, 0), countLines(textData) - 1);
        return textData[2][min];
    }

    private static void resetView(int mode) {
        actionType = mode;
        // Stops the popup timer, so the popup's first frame starts it again with its own length.
        timerActive[0] = false;
        boxX = 0;
        boxY = 0;
        boxW = screenWidth;
        boxH = screenHeight;
        activeScene = null;
        rowText = null;
    }

    private static void scrollToRow(int row) {
        if (actionType == 1) {
            if ((focusRow = (row + countLines(rowText)) % countLines(rowText)) < listTopRow) {
                listTopRow = focusRow;
                return;
            }
            if (focusRow >= listTopRow + visibleCount) {
                listTopRow = focusRow - visibleCount + 1;
            }
        }
    }

    private static void paintList(Graphics g, int x, int y, int width, int height) {
        if (rowText == null) {
            return;
        }
        g.setColor(15906560);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(16777215);
        if (listCount > 1) {
            int barHeight = boxH - 4;
            int thumbHeight = Math.max(10, barHeight / listCount);
            g.fillRect(x + width - 2 - 4 + 1, y + 2 + (barHeight - thumbHeight) * 100 * listTopRow / (listCount - 1) / 100, 3, thumbHeight);
        } else {
            x += 2;
        }
        int textY = y + 2;
        for (int row = listTopRow; row < listTopRow + visibleCount; row++) {
            int anchor = Graphics.TOP | Graphics.LEFT;
            int skip = 0;
            int textX = x + 2;
            char[] textData = rowText[0];
            char[] columns = rowText[1];
            char[] dataRows = rowText[2];
            // a leading marker char selects centred or right-aligned text
            switch (textData[columns[row]]) {
                case '\u000b':
                    anchor = Graphics.TOP | Graphics.HCENTER;
                    textX = x + width / 2 - 2 * (width % 2);
                    skip = 1;
                    break;
                case '\f':
                    anchor = Graphics.TOP | Graphics.RIGHT;
                    textX += boxW - 4 - 4;
                    skip = 1;
                    break;
                default:
                    break;
            }
            font.drawChars(g, textData, columns[row] + skip, dataRows[row] - skip, textX, textY, x, y, width, height, anchor);
            textY += font.lineHeight;
        }
    }

    private static void setPoint(int px, int py) {
        scratchInts[0] = px;
        scratchInts[1] = py;
    }

    /*
 * Manages a scrolling list of answer tiles drawn inside a padded frame, where one focused entry is
 * shown as an expanded text overlay and two indicator sprites sit above and below the tiles when
 * not every entry fits. All methods share static state. init2 builds a fixed pool of 40 tile lines
 * and overlays, and layout positions them from the frame origin. setFocus and setRevealed change
 * which tiles and overlays are visible and record changed regions through addDirtyRect. layout does
 * nothing until answerEntries is set and the list is revealed. createCanvas fixes the screen size
 * that paintTiles uses to limit overlay height.
 */
    private static Rect dirtyTiles = new Rect();

    /**
     * smallFont must be set before this runs, since every TextLine is built with it. The
     * 40-element arrays bound every slot index, and indices maps a slot to its entry in
     * answerEntries.
     */
    private static void init2()
    {
        background = new ProgressBar();

        textLines = new TextLine[ 40 ];
        rowOverlays = new TextBlock[ 40 ];
        indices = new int[ 40 ];

        upArrowSprite = new Sprite();
        downArrowSprite = new Sprite();

        listCaption = new TextLine( smallFont );

        for( int ii = 0; ii < textLines.length; ii++ ) textLines[ii] = new TextLine( smallFont );
        for( int ii = 0; ii < rowOverlays.length; ii++ ) rowOverlays[ii] = new TextBlock();
    }

    private static int gamePadding()
    {
        return background.border.getSize();
    }

    /**
     * Row pitch is the font height plus a quarter of it. For example, a 16-pixel font gives 16 + 4
     * = 20 pixels per tile, and getGap is that 4-pixel spacing.
     */
    private static int getTileStride()
    {
        return textLines[0].getFontHeight() + (textLines[0].getFontHeight() / 4);
    }

    private static int getGap()
    {
        return (textLines[0].getFontHeight() / 4);
    }

    /**
     * The score line takes vertical space only when it has text, so an empty score lets the tiles
     * start right under the padding.
     */
    private static int getScoreHeight()
    {
        if( listCaption.getLength() > 0 )
        {
            return listCaption.getFontHeight();
        }
        else
        {
            return 0;
        }
    }

    /**
     * layout runs again only when the origin actually moves, so repeated calls with the same
     * position do no work.
     */
    private static void setFramePosition( int leftX, int topY )
    {
        if( background.x != leftX || background.y != topY )
        {
            background.setPosition( leftX, topY );

            layout();
        }
    }

    /**
     * Returns both the scroll start and the focus to the first entry before laying out again.
     */
    private static void reset()
    {
        firstVisible2 = 0;
        listFocus   = 0;

        layout();
    }

    /**
     * active must be below 40. Every tile's visibility is recomputed and every overlay is hidden.
     * Then only the focused overlay is shown, if revealed, and its tile is hidden so the overlay
     * replaces it.
     */
    private static void setFocus( int active )
    {
// Clear the dirty regions.

        dirtyTiles.reset();

        for( int ii = 0; ii < rowOverlays.length; ii++ )
        {
            textLines[ii].visible = isTileVisible( ii );

            rowOverlays[ii].visible = false;
        }

// Show the overlay of the new focus and hide its tile.

        rowOverlays[ active ].visible = listRevealed;

        textLines[ active ].visible = false;

        // Dirty regions are recorded only when the focus actually changes. The background
        // rectangle is inflated by -4 and the overlay rectangle by 1 so that the overlay's edge is
        // also covered.
        if( listFocus != active )
        {
// Dirty the old focus overlay region, which is now hidden.

            rowOverlays[ listFocus ].copyBoundsTo( headerBounds );

            headerBounds.inflate( 1 );

            addDirtyRect( headerBounds );

// Dirty the new focus background region.

            rowOverlays[ active ].copyBoundsTo( dirtyTiles );

            dirtyTiles.inflate( -4 );

// Also dirty the new focus overlay region.

            rowOverlays[ active ].copyBoundsTo( headerBounds );

            headerBounds.inflate( 1 );

// Accumulate the changes.

            addDirtyRect( dirtyTiles );
            addDirtyRect( headerBounds );
        }

// And update the focus selection.

        listFocus = active;
    }

    /**
     * Counts active slots whose entry index is below the mode limit (8 in mode 1, otherwise 6) and
     * whose entry points are nonzero. Slots that point past the limit are ignored.
     */
    private static int countVisible( int mode )
    {
        int count = 0;
        int modus = (mode == 1) ? 8 : 6;

        for( int ii = 0; ii < activeCount; ii++ )
        {
            int index = 0;

            if( (index = indices[ ii ]) < modus )
            {
                if( answerEntries[ index ].points != 0 ) count++;
            }
        }

        return count;
    }

// Picks one of the 'countVisible()' entries at random.

    private static int getNthVisible( int mode )
    {
        // The count is scaled by 1000 before randomRange and divided back, so the random value
        // maps to a whole entry offset. With 3 eligible entries the scalar is 3000, and a draw of
        // 2450 gives offset 2, the third eligible entry. If nothing matches, the loop falls
        // through and 0 is returned.
        int  scalar = countVisible( mode ) * 1000;
        int  offset = randomRange( 0, scalar ) / 1000;
        int  modus  = (mode == 1) ? 8 : 6;

        for( int ii = 0; ii < activeCount; ii++ )
        {
            int index = 0;

            if( (index = indices[ ii ]) < modus )
            {
                if( answerEntries[ index ].points != 0 )
                {
                    if( offset == 0 ) return indices[ ii ];

                    offset--;
                }
            }
        }

        return 0;
    }

    /**
     * Acts only on a change of state. Both indicators appear only when the list is revealed and
     * activeCount differs from capacity, meaning the entries do not all fit.
     */
    private static void setRevealed( boolean visible )
    {
        if( listRevealed != visible )
        {
            listRevealed = visible;

            upArrowSprite.visible = visible && activeCount != capacity;
            downArrowSprite.visible = visible && activeCount != capacity;

            listCaption.visible = visible;

            for( int ii = 0; ii < textLines.length; ii++ )
            {
                textLines[ii].visible = isTileVisible( ii );

                rowOverlays[ii].visible = false;
            }

            if( visible )
            {
                layout();
            }
        }
    }

    /**
     * Rebuilds each slot's overlay from the entry it maps to. Text wraps to the frame width minus
     * padding on both sides and is limited to fifteen sixteenths of screen height; a 320-pixel
     * screen allows 300. Overlays stay hidden here until setFocus or layout shows the focused one.
     */
    private static void paintTiles()
    {
        int  measure = background.width - (gamePadding() << 1);

        for( int ii = 0; ii < activeCount; ii++ )
        {
            char[] chars = answerEntries[ indices[ ii ] ].chars;

            rowOverlays[ ii ].visible = false;

            rowOverlays[ ii ].init( smallFont, arrowUp, arrowDown, false );

            rowOverlays[ ii ].setText( chars, measure, screenHeight - (screenHeight / 16) );
        }
    }

    private static void layout()
    {
        if( answerEntries != null && listRevealed )
        {
            int cursorHeight = 0;
            int padding = 0;

            if( textLines.length > 0 )
            {
                padding = textLines[0].font.lineHeight / 4;
            }

            // The score is right-aligned against the frame's inner edge, one pixel above the
            // padding line.
            listCaption.setPosition(
                background.x + background.width - (listCaption.measureWidth() + gamePadding()),
                background.y + gamePadding() - 1
            );

            if( isPartial() )
            {
                cursorHeight = (upArrowSprite.height + padding);

                // The sine value is scaled by a quarter of the sprite height and divided by 1024
                // through the shift. The top indicator stays still while the first entry has
                // focus, and the bottom one stays still while the last entry has focus.
                int   offset = Math.abs( sine( 0 ) *  ( upArrowSprite.height / 4 ) );
                int    mid_x = background.x + ( (background.width  - upArrowSprite.getWidth()) / 2 );

                if( isPartial() )
                {
                    upArrowSprite.visible = listRevealed;

                    int    mid_y = background.y + gamePadding() + getScoreHeight();

                    if( listFocus == 0 )
                    {
                        upArrowSprite.setPosition(mid_x, mid_y);
                    }
                    else
                    {
                        upArrowSprite.setPosition(mid_x, mid_y - (offset >> 10));
                    }
                }

                if( isPartial() )
                {
                    downArrowSprite.visible = listRevealed;

                    int    mid_y = background.y + background.height - ( (upArrowSprite.height * 3) / 2);

                    if( listFocus == activeCount - 1 )
                    {
                        downArrowSprite.setPosition( mid_x, mid_y );
                    }
                    else
                    {
                        downArrowSprite.setPosition( mid_x, mid_y + (offset >> 10) );
                    }
                }
            }
            else
            {
                upArrowSprite.visible = false;
                downArrowSprite.visible = false;
            }

            // Tiles start below the padding, the top indicator's reserved height and the score
            // line. Each visible tile then advances by getTileStride.
            int    left_x = background.x + gamePadding();
            int lineBased = background.y + gamePadding() + cursorHeight + getScoreHeight() - 1;

            for( int ii = 0; ii < textLines.length; ii++ )
            {
                if( !isTileVisible( ii ) )
                {
                    textLines[ii].visible = false;

                    rowOverlays[ii].visible = false;
                }
                else
                {
                    if( cheatsEnabled ) textLines[ii].setPoints( answerEntries[ indices[ ii ] ].points );
                   
                    textLines[ii].setChars( answerEntries[ indices[ ii ] ].chars );
                    textLines[ii].truncate( background.width - (gamePadding() << 1), true );

                    textLines[ii].visible = true;

                    textLines[ii].setPosition( left_x, lineBased );

                    int   overlayY = lineBased;

                    rowOverlays[ii].copyBoundsTo( overlayBounds );

                    int   tail = upArrowSprite.visible  ? ((upArrowSprite.height * 3) / 2) : 0;

                    // When an overlay would run past the frame bottom, less padding and the bottom
                    // indicator's reserve, it is raised by all but one of its page lines.
                    if( overlayY + overlayBounds.height > background.y + background.height - (gamePadding() + tail ) )
                    {
// Scroll up by all but one line to show the last line of the text.

                        overlayY -= smallFont.lineHeight * (rowOverlays[ii].getLinesPerPage() - 1);
                    }

                    rowOverlays[ii].setPosition( left_x, overlayY );

                    lineBased += getTileStride();
                }
            }

            // The focused overlay is always shown, and its bounds, grown by 1 pixel, are recorded
            // as dirty.
            rowOverlays[ listFocus ].visible = true;

            rowOverlays[ listFocus ].copyBoundsTo( headerBounds );

            headerBounds.inflate( 1 );

            addDirtyRect( headerBounds );
        }
    }

    /**
     * Returns how many tiles fit in height. If all entries fit after padding and score,
     * activeCount is returned. Otherwise 1.5 sprite heights are reserved twice for the indicators.
     * Example: height 200, padding 4, no score, stride 20, sprite 10 gives tmp 192. Twelve entries
     * need 236, which exceeds 192, so tmp becomes 162 and 162 / 20 gives 8 tiles.
     */
    private static int fitCount( int height )
    {
        int tmp = height - (gamePadding() << 1) - getScoreHeight();

        if( activeCount * getTileStride() - getGap() > tmp )
        {
            tmp -= (upArrowSprite.height * 3) / 2 << 1;

            return tmp / getTileStride();
        }
        else
        {
            return activeCount;
        }
    }

    /**
     * A tile is visible only when the list is revealed, its id is below activeCount, and it lies
     * inside the scroll window from firstVisible2 up to firstVisible2 + capacity.
     */
    private static boolean isTileVisible( int id )
    {
        return (listRevealed && id < activeCount && id >= firstVisible2 && id < firstVisible2 + capacity);
    }

    private static boolean isPartial()
    {
        return activeCount != capacity;
    }

    /**
     * Uses one int per 32 bits, rounding up. Size 33 gives 2 ints, and bit 33 is then bit 1 of
     * word 1.
     */
    private static int[] createBitSet( int size )
    {
        return new int[ (size + 31) / 32 ];
    }

    private static boolean isBitSet( int[] bits, int predicate )
    {
        return (bits[ predicate / 32 ] & (1 << (predicate % 32))) != 0;
    }

    /**
     * Only the height receives the variance; the width is stored unchanged.
     */
    public static void setCanvasSize( int width, int height )
    {
// Allow the canvas to vary by this number of pixels.

        height += canvasVariance;

        screenWidth = width;
        screenHeight = height;
    }

    public static GameCanvas createCanvas()
    {
        canvas = new GameCanvas();

        // midlet must be set before this call. The variance property is parsed with
        // Integer.parseInt and defaults to "0", so a non-numeric value throws
        // NumberFormatException before the size is stored.
        display = Display.getDisplay( midlet );

// Allow the canvas height to vary a +/- a certain number of pixels.

        canvasVariance = Integer.parseInt( midlet.getAppPropertyOr("Glu-Canvas-Variance", "0") );

// Prepare the canvas size.

        setCanvasSize( canvas.getWidth(), canvas.getHeight() );

        return canvas;
    }


    /*
 * Draws and animates the game screen, keeping nearly all of its state in static fields shared by
 * painting and updating. paintScene picks what to draw from screenId; inside scene 101 it also uses
 * gamePhase and currentStage, and it draws while holding the midlet's monitor. pauseGame and
 * resumeGame drop and restart the canvas thread and the looping music, and startThread runs the
 * midlet on one of ten worker slots, one at a time. updateBoard uses 10-bit fixed-point helpers to
 * drop the actors, scroll the board and move the pointer between actors. Flags such as
 * needsRepaint, needsRedraw2 and the ready flags control what each frame draws.
 */
    /**
 * Instances of this class also serve as drawable images: strikeMark, logoImage, logoFrame,
 * loadingImage and activeScene hold GameScreen objects that are placed with draw and measured with
 * getWidth and getHeight.
 */
    private static GameScreen frameImage;
    private static int frameCount;
    private static Player player = null;
    private static boolean boardShown;
    private static int cellPaddingX;
    private static int cellPaddingY;
    private static int cellGap;
    private static int frameCounter;
    private static boolean musicMuted;
    private static boolean threadRetry;
    private static boolean suspended;
    private static GameScreen loadingImage;
    private static int displayMode;
    private static boolean hasCustomName;
    private static boolean transitionReady;

    /**
     * Draws one frame. Everything between the first clear and the final white fill runs under the
     * midlet's monitor, so code that synchronizes on the same object cannot change scene state
     * mid-frame. needsRepaint is cleared only on the success path, so a frame that throws is
     * attempted again on the next call.
     */
    public static void paintScene(Graphics g) {
        if (!needsRepaint) {
            return;
        }
        try {
            // This clear runs outside the monitor, before any scene drawing, so the scene paints
            // on top of it.
            if (needsRedraw2) {
                clipToScreen(g);
                fillBackground(g, backgroundColor);
                needsRedraw2 = false;
            }

            synchronized (midlet) {
                try {
                    // Ids of 100 and above are game scenes: id 101 is the only one drawn here, and
                    // any other id falls to the debug text and the overlays below. Ids under 100
                    // are the simple full-screen cases in the else branch.
                    if (screenId >= 100) {
                        switch (screenId) {
                            case 101:
                                // While gamePhase is 0, 1 or 5 the round has no screen content yet.
                                // The busy fill and drawText below still run in those
                                // phases.
                                if (gamePhase != 5 && gamePhase != 0 && gamePhase != 1) {
                                    try {
                                        // Stages 7 and 8 draw nothing, not even the dialogs.
                                        if (currentStage != 7 && currentStage != 8) {
                                            switch (currentStage) {
                                                case 1:
                                                    // Both ready flags are needed because the objects
                                                    // used here are built in steps. loadHintImage clears
                                                    // archiveLoaded, which blanks this screen until it
                                                    // is set again.
                                                    if (archiveLoaded && modeReady) {
                                                        try {
                                                            topPanel.paint(g);
                                                            paintButtons(g);
                                                            faceOffActors[0].paint(g);
                                                            faceOffActors[1].paint(g);
                                                            buzzerPanel.paint(g);
                                                            bottomBar.paint(g);
                                                            // The hint is centred horizontally at y = 90 and
                                                            // hidden while dialogB is enabled. Example:
                                                            // screenWidth 176 and a 100-pixel overlay give x =
                                                            // 88 - 50 = 38.
                                                            if (showHint && !dialogB.enabled) {
                                                                strikeMark.draw(g,
                                                                        (screenWidth >> 1) - (strikeMark.getWidth() >> 1), 90);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                    break;
                                                case 2:
                                                    if (inGame && modeReady) {
                                                        try {
                                                            // Once the round timer has expired, the overlay
                                                            // drawn under listRevealed below is switched off
                                                            // for this and later frames.
                                                            if (homeRoundState.finished) {
                                                                setRevealed(false);
                                                            }
                                                            statusPanel.paint(g);
                                                            paintButtons(g);
                                                            // Draws every actor of homeTeam. Their positions come
                                                            // from the drop tweens in updateBoard.
                                                            for (int q = 0; q < homeTeam.actors.length; q++) {
                                                                homeTeam.actors[q].paint(g);
                                                            }
                                                            titlePanel.paint(g);
                                                            homeScoreLabel.paint(g);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                    break;
                                                case 3:
                                                    if (rivalStageLoaded && modeReady) {
                                                        bannerBox.paint(g);
                                                        paintButtons(g);
                                                        activeButton.paint(g);
                                                    }
                                                    break;
                                                case 4:
                                                    if (menuVisible && modeReady) {
                                                        try {
                                                            backgroundPanel2.paint(g);
                                                            detailBox.paint(g);
                                                            // Each menu entry draws its strip first and its
                                                            // caption on top of it.
                                                            for (int m = 0; m < entries.length; m++) {
                                                                entries[m].strip.paint(g);
                                                                entries[m].caption.paint(g);
                                                            }
                                                            cursorBox.paint(g);
                                                            totalCaption.paint(g);
                                                            totalLabel.paint(g);
                                                            leftPlayer.paint(g);
                                                            rightPlayer.paint(g);
                                                            footerPanel.paint(g);
                                                            bottomPanel.paint(g);
                                                            bonusCountdown.paint(g);
                                                            centerBox.paint(g);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }

                                            // dialogA goes beneath the overlay below and dialogB
                                            // above it, so dialogB always covers the rest of the
                                            // screen.
                                            dialogA.paint(g);
                                            if (listRevealed) {
                                                background.paint(g);
                                                upArrowSprite.paint(g);
                                                downArrowSprite.paint(g);
                                                for (int oi = 0; oi < textLines.length; oi++) {
                                                    textLines[oi].paint(g);
                                                }
                                                // Fills the focused row's rectangle (headerBounds)
                                                // between the rows and the focused row's full text,
                                                // which stays readable on a solid block.
                                                g.setColor(highlightColor);
                                                g.fillRect(headerBounds.x, headerBounds.y, headerBounds.width, headerBounds.height);
                                                for (int i = 0; i < rowOverlays.length; i++) {
                                                    rowOverlays[i].paint(g);
                                                }
                                                listCaption.paint(g);
                                            }
                                            dialogB.paint(g);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Set by startThread when a previous worker is still alive.
                                // Filling the frame here hides the half-updated screen until the
                                // worker ends.
                                if (workerStartPending) {
                                    fillBackground(g, backdropColor);
                                }
                                drawText(g);
                                break;
                            default:
                                break;
                        }

                        // Only shown when codeEntryActive is set and surveyCode is -1. It prints the
                        // debugLabel field at (10, 10), as its top-left corner.
                        if (codeEntryActive && surveyCode == -1) {
                            g.setColor(16711680);
                            g.drawString("S: " + debugLabel, 10, 10, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        switch (screenId) {
                            case 2:
                            case 3:
                                clipToScreen(g);
                                fillBackground(g, 0);
                                g.setColor(16777215);
                                // The dots sit centred horizontally
                                // with their top at mid-height.
                                g.drawString("...", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                                break;
                            case 9:
                            case 10:
                            case 11:
                                // Scenes 9 to 13 ask for a full clear on the next frame, because
                                // the image they draw does not cover the whole screen.
                                needsRedraw2 = true;
                                if (logoFrame != null) {
                                    logoFrame.draw(g, anchorX, anchorY);
                                }
                                break;
                            case 12:
                                drawText(g);
                                needsRedraw2 = true;
                                logoImage.draw(g, defaultAnchorX, defaultAnchorY);
                                break;
                            case 13: {
                                needsRedraw2 = true;
                                g.setColor(0);
                                logoImage.draw(g, defaultAnchorX, defaultAnchorY);
                                // thickness of each of the ten wipe stripes grows with the progress
                                final int stripeThickness = (logoImage.getHeight() * introTime << 2) / 1000 / 10 / 3 + 1;
                                for (int l = 0; l < 10; ++l) {
                                    final int imageWidth = logoImage.getWidth();
                                    final int stripeY = anchorY + logoImage.getHeight() * l / 10;
                                    for (int v = 0; v < stripeThickness; ++v) {
                                        // Each stripe line spans the image width starting at
                                        // anchorX, using the colour set just above.
                                        g.drawLine(anchorX, stripeY + v, anchorX + imageWidth, stripeY + v);
                                    }
                                }
                                break;
                            }
                            case 15:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 24:
                            case 25:
                            case 26:
                            case 28:
                                fillBackground(g, 4078449);
                                break;
                            case 17:
                            // These scenes leave the background alone because the loading image is
                            // drawn over the frame at the end of the method.
                            case 32:
                            case 42:
                                break;
                            default:
                                fillBackground(g, 0);
                                break;
                        }
                    }

                    try {
                        if (promptActive) {
                            // Until the transition is ready, the paint thread sleeps 85 ms each
                            // frame instead of drawing, which slows repaints while the transition
                            // loads. pauseGame and resumeGame both set the flag.
                            if (!transitionReady) {
                                try {
                                    Thread.sleep(85L);
                                } catch (InterruptedException ignore) {
                                }
                            } else {
                                fillBackground(g, backgroundColor);
                                switch (actionType) {
                                    case 2:
                                    case 5:
                                        paintList(g, boxX, boxY, boxW, boxH);
                                        break;
                                    case 4:
                                        clipToScreen(g);
                                        fillBackground(g, 0);
                                        // When displayMode is not 1 and the image is smaller than
                                        // the screen in either direction, the accent colour fills
                                        // the margins around the centred image.
                                        if (displayMode != 1 && (activeScene.getWidth() < screenWidth
                                                || activeScene.getHeight() < screenHeight)) {
                                            fillBackground(g, accentColor);
                                        }
                                        if (activeScene != null) {
                                            // The image is centred
                                            // on the screen.
                                            activeScene.draw(g, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER, 0);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (showMenuBar || menuActive) {
                            if (showMenuBar) {
                                drawHeader(g);
                                paintTextBox(g);
                            }
                            paintMenu(g);
                        }

                        if (font != null) {
                            // When reversed is set, the two codes trade corners. Both sit
                            // 2 pixels in from the bottom corners of the screen.
                            int k = reversed ? rightIndex : leftIndex;
                            int r = reversed ? leftIndex : rightIndex;
                            // Scene 15 draws no softkey glyphs.
                            if (screenId != 15) {
                                if (k != -1) {
                                    font.drawChars(g, specialChars[k], 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                                }
                                if (r != -1) {
                                    font.drawChars(g, specialChars[r], screenWidth - 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                                }
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("in menu " + e);
                    }

                    // Scenes 17, 32 and 42 skipped their background fill above, so the centred
                    // loading image is the last thing drawn over the rest of the frame.
                    if (screenId == 42 || screenId == 32 || screenId == 17) {
                        loadingImage.draw(g, screenWidth / 2 - loadingImage.getWidth() / 2,
                                screenHeight / 2 - loadingImage.getHeight() / 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors inside the locked section are logged to the screen log rather than
                    // thrown on, so the white fill and the needsRepaint reset still run.
                    log("Ex in Scenes.paint() (trace=\"null\"): " + e.toString(), true);
                }
            }

            // Runs after everything else, so when set it covers the whole frame. pauseGame sets it
            // on every call.
            if (showPausedOverlay) {
                clipToScreen(g);
                fillBackground(g, 16777215);
            }
            needsRepaint = false;
        } catch (Exception e) {
            // Any exception that escapes clears gameThread and leaves needsRepaint set.
            gameThread = null;
        } catch (Error e) {
            e.printStackTrace();
            log("ERROR in Control.paint() (trace=\"null\"): " + e.toString(), true);
            gameThread = null;
        }
    }

    /**
     * Does nothing when already paused, except setting showPausedOverlay. Otherwise it clears
     * gameThread, stops the current sound and asks for a full clear and a redraw.
     */
    protected static void pauseGame() {
        if (!gamePaused) {
            gameThread = null;
            gamePaused = true;
            suspended = true;
            busy = true;
            frameCounter = 0;
            stopSound();
            needsRedraw2 = true;
            transitionReady = true;
        }
        showPausedOverlay = true;
    }

    /**
     * Always marks the transition as ready. Only a paused game is restarted: the tick clock is
     * reset to now with a 1000 ms interval, and a new thread runs the canvas.
     */
    protected static void resumeGame() {
        transitionReady = true;
        if (gamePaused) {
            gamePaused = false;
            // Music restarts only for scenes 18 to 99, and only when not muted. stopSound runs
            // first so two players never overlap.
            if (screenId < 100 && screenId >= 18 && !musicMuted) {
                stopSound();
                playSound(184549634, true);
            }
            suspended = false;
            startTime = System.currentTimeMillis();
            previousDt = 1000L;
            (gameThread = new Thread(canvas)).start();
        }
    }

    /**
     * Only one worker runs at a time. If any slot still holds a live thread, nothing is started:
     * workerStartPending and threadRetry are set, and workerJob still records the slot that was asked
     * for.
     */
    private static void startThread(int index) {
        workerJob = index;
        if (findRunningThread() == -1) {
            workerStartPending = false;
            workerThreads[index] = new Thread(midlet);
            workerThreads[index].start();
            return;
        }
        workerStartPending = true;
        threadRetry = true;
    }

    /**
     * Returns the lowest slot index holding a live thread, or -1 when every slot is empty or
     * finished.
     */
    private static int findRunningThread() {
        int found = -1;
        for (int i = 0; i < workerThreads.length; i++) {
            if (workerThreads[i] != null && workerThreads[i].isAlive()) {
                found = i;
                break;
            }
        }
        return found;
    }

    // Appends a message to the on-screen log, wrapped to the screen width.
    private static void log(String message, boolean show) {
        // A null message is logged as the text "(null)" rather than failing.
        if (message == null) {
            message = "(null)";
        }
        // The plain, small system font sets the line height
        // used to size the buffer.
        Font logFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        if (logLines == null) {
            // The buffer is sized on first use to the number of lines of height plus 2 that fit on
            // the screen, and is kept afterwards.
            logLines = new String[screenHeight / (logFont.getHeight() + 2)];
        }
        int length;
        for (; message.length() > 0; message = message.substring(length)) {
            // Grows the prefix one character at a time while it stays narrower than screenWidth -
            // 4. Each pass stores the longest fitting piece and cuts it off the message.
            for (length = 0; length < message.length()
                    && logFont.stringWidth(message.substring(0, length + 1)) < screenWidth - 4; length++) {
            }
            logLines[logIndex] = message.substring(0, length);
            // The buffer is a ring, so once it is full the oldest line is overwritten.
            logIndex = (logIndex + 1) % logLines.length;
        }
        // repaint followed by serviceRepaints paints the new lines before log returns.
        needsRepaint = true;
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Bits 0x1f000000 of the id choose the content type: one value gives MIDI, another gives MPEG,
     * and anything else is opened as WAV. If the player cannot be created, the method returns
     * null.
     */
    private static Player createPlayer(int soundId) {
        Player created = null;
        int type;
        String contentType;
        if ((type = soundId & 0x1f000000) == 184549376) {
            contentType = "audio/midi";
        } else if (type == 167772160) {
            contentType = "audio/mpeg";
        } else {
            contentType = "audio/x-wav";
        }
        try {
            created = Manager.createPlayer(openResource(soundId), contentType);
        } catch (Exception e) {
        }
        return created;
    }

    private static void playSound(int soundId, boolean loop) {
        // Does nothing when sound is disabled (the default) or the id is 0. Otherwise any playing
        // sound is stopped before the new one starts.
        if (soundEnabled && soundId != 0) {
            stopSound();
            currentSoundId = soundId;
            Player newPlayer;
            player = newPlayer = createPlayer(soundId);
            try {
                // A loop count of -1 repeats without end. It must be set before start, because a
                // started Player rejects the call.
                if (loop) {
                    newPlayer.setLoopCount(-1);
                }
                // If createPlayer returned null, the call above throws and the catch below
                // swallows it, so no sound plays while player stays null.
                newPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    private static void stopSound() {
        Player current;
        // Without an active player this returns at once, so it can be called freely before playing
        // something new.
        if ((current = player) == null) {
            return;
        }
        try {
            current.stop();
            current.deallocate();
        } catch (Exception e) {
        }
        // close runs outside the try, and afterwards the player and sound id are cleared, so a
        // later stopSound call returns at once.
        current.close();
        player = null;
        currentSoundId = -1;
    }

    // Fixed-point helpers use 10 fractional bits.
    public static final int fromFixed(int value) {
        // An arithmetic shift rounds toward negative infinity. Example: 1536 (1.5) gives 1, and -1
        // gives -1, not 0.
        return value >> 10;
    }

    private static int mulFixed(int a, int b) {
        // Widening to long before the multiply keeps the product from overflowing. Example: 1536 *
        // 2048 >> 10 = 3072, which is 1.5 times 2 giving 3.0.
        return (int) ((long) a * b >> 10);
    }

    /**
     * Negative values become 0 and values above max become max. Example: clamp(-5, 10) is 0 and
     * clamp(14, 10) is 10.
     */
    public static final int clamp(int value, int max) {
        if (value < 0) {
            return 0;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    private static int min(int a, int b) {
        if (a > b) {
            return b;
        }
        return a;
    }

    // Moves value towards target by at most step.
    public static final int approach(int value, int step, int target) {
        // Never overshoots the target. Example: approach(1000, 300, 250) gives 700, and
        // approach(400, 300, 250) stops at 250.
        if (value < target) {
            if (value + step > target) {
                return target;
            }
            return value + step;
        }
        if (value > target) {
            if (value - step < target) {
                return target;
            }
            return value - step;
        }
        return value;
    }

    private static int lerp(int from, int to, int progress) {
        // progress is 10-bit fixed, so 1024 reaches to. Example: from 10240, to 51200, progress
        // 512 gives 10240 + 20480 = 30720, the midpoint.
        return from + (int) ((long) (to - from) * progress >> 10);
    }

    private static int positiveDifference(int a, int b) {
        // Returns a - b only when a exceeds b, otherwise 0, so the result is never negative.
        if (b >= a) {
            return 0;
        }
        return a - b;
    }

    private static int rgb(int red, int green, int blue) {
        return (red << 16) + (green << 8) + blue;
    }

    private static void loadHintImage() {
        // Clearing archiveLoaded stops stage 1 from painting until the question is ready again.
        // speed 2 and a zeroed timer restart the hint sequence.
        strikeMark = new GameScreen(loadResource(570491231));
        speed = 2;
        pickDelay = 0;
        archiveLoaded = false;
    }

    private static void pickActors() {
        // Runs once per round, until actorsReady is cleared. Each set is indexed by the round
        // modulo its length: round 5 with three actors picks index 2.
        if (!actorsReady) {
            faceOffActors[0] = homeTeam.actors[roundIndex % homeTeam.actors.length];
            faceOffActors[1] = rivalTeam.actors[roundIndex % rivalTeam.actors.length];
            faceOffActors[0].reset();
            faceOffActors[1].reset();
            actorsReady = true;
        }
    }

    private static void scheduleEvent(int type, int param) {
        // Holds only one pending event, so a second call before it is handled overwrites the
        // first.
        pauseTicks = type;
        retryCount = param;
        resultPending = true;
    }

    private static boolean[] getScoreFlags() {
        // Cases in order: playerPick 0 gives [true, true]; rivalPick 0 gives [true, false]; a
        // value of 255 on either side clears flag 0 and leaves flag 1 as it was. Otherwise flag 0
        // is true and flag 1 is rivalPick >= playerPick, so left 40 and right 70 give [true,
        // true].
        if (playerPick == 0) {
            pairFlags[0] = true;
            pairFlags[1] = true;
        } else if (rivalPick == 0) {
            pairFlags[0] = true;
            pairFlags[1] = false;
        } else if (rivalPick == 255) {
            pairFlags[0] = false;
        } else if (playerPick == 255) {
            pairFlags[0] = false;
        } else {
            if (rivalPick < playerPick) {
                pairFlags[1] = false;
            } else {
                pairFlags[1] = true;
            }
            pairFlags[0] = true;
        }
        return pairFlags;
    }

    private static void pickAnswer() {
        // The skill passed to pickRivalAnswer depends on the default panel's state. The result
        // indexes currentSurvey.answers, and that answer is shown in the rival's bubble.
        if (defaultPanel.state == 0) {
            rivalPick = pickRivalAnswer(100);
        } else {
            rivalPick = pickRivalAnswer(80);
        }
        showBubble(currentSurvey.answers[rivalPick].chars, faceOffActors[1]);
        speed = 1;
    }

    private static void updateFaceOffPanels(int result, boolean updateBar, boolean updateTop) {
        // The bar changes only from state 1. Result 1 moves it to state 2; any other result moves
        // it to state 3, queues a sound and hides the buzzerPanel.
        if (updateBar && bottomBar.state == 1) {
            if (result == 1) {
                bottomBar.setState(2, true);
            } else {
                pendingSound = 184549635;
                bottomBar.setState(3, true);
                buzzerPanel.visible = false;
            }
        }
        // The top panel changes only from state 0, to state 4, so repeated calls do not restart
        // it.
        if (updateTop && topPanel.state == 0) {
            topPanel.setState(4, true);
        }
    }

    private static void createBoard() {
        // Padding of 2 and a gap of 1 pixel between cells are set before the board's panels are
        // created.
        cellPaddingX = 2;
        cellPaddingY = 2;
        cellGap = 1;
        statusPanel = new Panel();
        titlePanel = new Panel();
        turnMarker = new Sprite();
        markerPos = new Point();
        markerJumpTweens = new Tween[3];
        // updateBoard indexes the rows of this array by actor index, so homeTeam may hold at most
        // five actors; it reads column 0 of each row.
        dropTweens = new Tween[5][4];
        homeScoreLabel = new Effect();
        boardOffset = new Point();
        homeRoundState = new MenuState();
        for (int i = 0; i < markerJumpTweens.length; i++) {
            markerJumpTweens[i] = new Tween();
        }
        for (int i = 0; i < dropTweens.length; i++) {
            for (int j = 0; j < dropTweens[0].length; j++) {
                dropTweens[i][j] = new Tween();
            }
        }
        hintBox = new TextLine(font);
        boardShown = false;
    }

    private static void updateBoard(int delta) {
        if (!inGame) {
            return;
        }
        // Advances the pointer's bob phase by 200 fixed-point units per unit of delta.
        bobPhase += delta * 200;
        if (introRunning) {
            Actor[] actors = homeTeam.actors;
            // The last actor's tween decides when the drop ends, so all actors finish falling
            // before the pointer appears.
            if (dropTweens[actors.length - 1][0].isFinished()) {
                introRunning = false;
                turnMarker.visible = true;
            }
            for (int i = 0; i < actors.length; i++) {
                dropTweens[i][0].advance(delta);
                // Only y follows the tween; each actor keeps its x.
                actors[i].setPosition(actors[i].getX(), dropTweens[i][0].getValue());
            }
            // The greeting shows once, on the frame the drop ends. A set player name is formatted
            // into it; without one a fixed message is used.
            if (!introRunning) {
                if (hasCustomName) {
                    showMessage(formatText(570360078, helpText.toCharArray()), 2, 0);
                } else {
                    showMessage(570360077, 0);
                }
            }
        }
        if (turnPhase == 3) {
            fromRect.reset();
            toRect.reset();
            // The board scrolls toward its target by up to 300 units per unit of delta before the
            // pointer starts its jump.
            if (scrollDelta != scrollGoal) {
                scrollDelta = approach(scrollDelta, delta * 300, scrollGoal);
                updateScroll();
                layoutItems();
            } else {
                turnMarker.visible = true;
                // When the jump tween finishes, the pointer rests on the target actor, which
                // becomes the new starting point, and the game waits for confirmation.
                if (markerJumpTweens[0].isFinished()) {
                    turnPhase = 1;
                    setListMode(2);
                    markerPlayer = turnPlayer;
                    bobPhase = 0;
                    flashing = true;
                } else {
                    markerJumpTweens[0].advance(delta);
                    // Holding this key skips the rest of the jump.
                    if (isKeyHeld(16777216)) {
                        markerJumpTweens[0].finish();
                    }
                    Actor[] actors = homeTeam.actors;
                    int progress = markerJumpTweens[0].getValue();
                    actors[markerPlayer].copyBoundsTo(fromRect, true);
                    actors[turnPlayer].copyBoundsTo(toRect, true);
                    // Centres the pointer over each actor and places it 1.5 pointer heights above
                    // the actor's top.
                    int fromX = fromRect.x + (fromRect.width - turnMarker.getWidth()) / 2;
                    int fromY = fromRect.y - turnMarker.height * 3 / 2;
                    int toX = toRect.x + (toRect.width - turnMarker.getWidth()) / 2;
                    int toY = toRect.y - turnMarker.height * 3 / 2;
                    // The ends are shifted into 10-bit fixed point before the lerp, so the path
                    // keeps sub-pixel precision.
                    markerPos.x = lerp(fromX << 10, toX << 10, progress) >> 10;
                    markerPos.y = lerp(fromY << 10, toY << 10, progress) >> 10;
                    // lift the pointer along a half sine arc while it jumps
                    markerPos.y -= mulFixed(sine(mulFixed(184320, progress) >> 10), 51200) >> 10;
                }
            }
        } else if (turnPhase == 1 && isKeyHeld(512) && flashing && dialogMode == 2) {
            flashing = false;
            showMessage(currentSurvey.chars, 2, 0);
        }
        statusPanel.update(delta);
        titlePanel.update(delta);
        updateButtons(delta);
        turnMarker.update(delta);
        for (int i = 0; i < homeTeam.actors.length; i++) {
            homeTeam.actors[i].update(delta);
        }
        int pointerY = markerPos.y;
        if (turnPhase != 3) {
            // Outside a jump the pointer bobs by the absolute sine of the bob phase times half its
            // height, and it is stopped and given alpha 0.
            pointerY += Math.abs(sine(bobPhase >> 10) * (turnMarker.height / 2)) >> 10;
            turnMarker.stop();
            turnMarker.alpha = 0;
        } else {
            // While jumping, the pointer is drawn with alpha 150.
            turnMarker.alpha = 150;
        }
        turnMarker.setPosition(markerPos.x, pointerY);
    }

    /**
     * Keeps the resting pointer anchored while the line-up scrolls: each scroll step places
     * markerPos over the actor at markerPlayer, centred on it and 1.5 pointer heights above its top,
     * which is the point the jump starts from once the scroll has reached scrollGoal.
     */
    private static void updateScroll() {
        fromRect.reset();
        homeTeam.actors[markerPlayer].copyBoundsTo(fromRect, true);
        markerPos.x = fromRect.x + (fromRect.width - turnMarker.getWidth()) / 2;
        markerPos.y = fromRect.y - turnMarker.height * 3 / 2;
    }

    /*
 * Runs the turn-by-turn rounds of a team answer-guessing game, where strikes, steals and a
 * 300-point threshold decide each round, plus a timed bonus stage that fills an answer board
 * toward 200 points. All state is static and shared: endRound and finishRound score a finished
 * round and store a result code in homeRoundState or rivalRoundState, and updateHomeRound or updateRivalRound then
 * act on that code on later calls. Those later calls reveal any remaining answers one per call,
 * then either save and return to the menu or hand the code to leaveState through nextStage. The
 * bonus stage is driven by changeState numbers, with tweens sliding players and a countdown panel
 * in and out. Resource loading with patch overlays and an integer sine helper sit alongside.
 */
    // Round flow, board layout and scoring for the game screen, plus the helpers for loading
    // resources and computing sine values.
    private static boolean bonusRound;
    private static boolean roundLost;
    private static int roundsPlayed;

    /**
     * Ends the current turn: returns to screen mode 0, resets every home player's pose, passes the
     * turn to the next player and ends the round if it is over.
     */
    private static void endTurn()
    {
        setListMode(0);
        turnPhase = 3;
        for(int i = 0; i < homeTeam.actors.length; i++)
            homeTeam.actors[i].setFrame(0);

        // Wraps around the team, e.g. with 5 players and turnPlayer 4 the turn goes to (4 + 1) %
        // 5 = 0.
        passTurnTo((turnPlayer + 1) % homeTeam.actors.length);
        layoutItems();
        resetLayout();
        // A lost round, three or more strikes and a steal attempt all close the round the same
        // way, through endRound.
        if(roundLost)
        {
            endRound();
        } else
        if(homeStrikes >= 3)
        {
            endRound();
        } else
        if(homeStealing)
        {
            endRound();
        }
        resetLayout();
    }

    /**
     * Steps the round forward one call at a time. While the round runs it only moves turnPhase 0
     * to 1 and confirms phase 1. Once homeRoundState is finished it reveals leftover answers, handles
     * demo mode, then either ends the game or passes the result on.
     */
    private static void updateHomeRound()
    {
        if(turnPhase == 0)
        {
            setListMode(1);
            turnPhase = 1;
            return;
        }
        if(homeRoundState.finished)
        {
            boolean flag = false;
            // After a steal, unrevealed answers are shown one per call; the method returns after
            // each so the next call continues from pendingIndex.
            if(homeStealing && !allButtonsActive())
            {
                for(int i = pendingIndex; i < boardSlotCount; i++)
                {
                    // Answers whose buttons are already active are revealed already and are skipped.
                    if(isButtonActive(i))
                        continue;
                    activateButton(i);
                    pendingIndex = i;
                    flag = true;
                    break;
                }

            }
            if(flag)
            {
                setRevealed(false);
                // The text id is offset by the answer's index, so each answer position gets its
                // own id, paired with that answer's text.
                showMessage(formatText(570360069 + pendingIndex, currentSurvey.answers[pendingIndex].chars), 0, 0);
                pendingIndex++;
                turnPhase = 5;
                return;
            }
            setLabels(0);
            // In demo mode a continue result takes two calls: the first shows a message and arms
            // backPending, the second turns the result into 7 and quits.
            if(confirmPressed && homeRoundState.result == 1)
            {
                if(backPending)
                {
                    backPending = false;
                    homeRoundState.result = 7;
                    busy2 = false;
                    saveGame();
                    enterMenu();
                    return;
                }
                showMessage(570360180, 0);
                backPending = true;
                return;
            }
            // Result 7 ends the game: it stops running, saves and returns to the menu instead of
            // going to another state.
            if(homeRoundState.result == 7)
            {
                busy2 = false;
                saveGame();
                enterMenu();
                return;
            }
            nextStage = homeRoundState.result;
            leaveState();
            return;
        }
        if(turnPhase == 1)
        {
            flashing = true;
            setLabels(3);
        }
    }

    /**
     * Centres the turn marker horizontally over the marked player and places it one and a half
     * marker heights above the player's top edge.
     */
    private static void placeMarker()
    {
        titleRect2.reset();
        homeTeam.actors[markerPlayer].copyBoundsTo(titleRect2, true);
        // E.g. bounds width 40 and marker width 10 put the marker 15 units in from the player's
        // left edge.
        markerPos.set(titleRect2.x + (titleRect2.width - turnMarker.getWidth()) / 2, titleRect2.y - (turnMarker.height * 3) / 2);
        // The marker position is fixed-point with 10 fractional bits.
        turnMarker.setPosition(markerPos.x >> 10, markerPos.y >> 10);
    }

    /**
     * Hands the turn to player i and starts the marker animation; does nothing if i already has
     * the turn.
     */
    private static void passTurnTo(int i)
    {
        if(turnPlayer == i)
            return;
        // 255 means no player had the turn yet, so the marker starts on the new player rather than
        // on the previous one.
        if(turnPlayer == 255)
            markerPlayer = i;
        else
            markerPlayer = turnPlayer;
        // Three chained segments covering 0 to 1024, with a short middle segment from 502 to 522;
        // the marker stays hidden while they start.
        markerJumpTweens[0].configure(0, 502, 1300, 0);
        markerJumpTweens[1].configure(502, 522, 500, 0);
        markerJumpTweens[2].configure(522, 1024, 1300, 500);
        markerJumpTweens[0].next = markerJumpTweens[1];
        markerJumpTweens[1].next = markerJumpTweens[2];
        markerJumpTweens[2].next = null;
        turnMarker.visible = false;
        turnPlayer = i;
        // Mirrors the reversed order used by layoutItems, where five slots sit maxWidth + 15
        // apart; e.g. maxWidth 40 and i = 1 give 3 * 55 - 20 = 145.
        scrollGoal = (4 - i) * (maxWidth + 15) - maxWidth / 2;
    }

    /**
     * Makes every board element visible again and marks the board for redrawing, then reruns
     * layoutItems so the positions match the current sizes.
     */
    private static void resetLayout()
    {
        setLayoutActive(false);
        for(int i = 0; i < homeTeam.actors.length; i++)
            homeTeam.actors[i].setVisible(true);

        statusPanel.setState(0, true);
        titlePanel.visible = true;
        turnMarker.visible = true;
        strikesHidden = true;
        homeScoreLabel.visible = true;
        hintBox.visible = true;
        layoutItems();
    }

    /**
     * Centres the board horizontally and lines the players up along its bottom, keeping a 20-unit
     * screen margin.
     */
    private static void layoutItems()
    {
        contentRect.reset();
        footerRect.reset();
        int cx = screenWidth / 2;
        titlePanel.x = cx;
        titlePanel.measure(contentRect);
        // 5 * maxWidth + 60 is five players with four 15-unit gaps; e.g. board x 0, width 400
        // and maxWidth 40 give startX = (400 - 260) / 2 = 70.
        int startX = contentRect.x + (contentRect.width - (5 * maxWidth + 60)) / 2;
        Actor players[] = homeTeam.actors;
        int i = startX + scrollDelta;
        // The shift is found from startX plus scrollDelta; e.g. a start of 10 gives shift 10, moving
        // the row back to the margin.
        int shift = 0;
        // Keep the row of players inside the screen margins.
        if(i < 20)
            shift = 20 - i;
        else
        if(i + maxWidth > screenWidth - 20)
            shift = screenWidth - (i + maxWidth + 20);
        homeScoreLabel.setPosition(titlePanel.x + boardOffset.x, titlePanel.y + boardOffset.y);
        statusPanel.measure(footerRect);
        // A failure while positioning the message label is only printed, so the players below are
        // still placed.
        try
        {
            hintBox.setPosition(footerRect.x + (footerRect.width - hintBox.measureWidth()) / 2, footerRect.y + (footerRect.height - hintBox.getFontHeight()) / 2);
        }
        catch(Exception e)
        {
            System.out.println("Err " + e);
        }
        // Players are placed in reverse, so the last player gets the leftmost slot and player 0
        // the rightmost.
        for(int k = 0; k < players.length; k++)
            players[players.length - 1 - k].setPosition(startX + shift + (15 + maxWidth) * k, screenHeight - titlePanel.getHeight() / 2);

    }

    /**
     * Scores a round for the side that had the turn. It sets homeRoundState.finished and a result
     * code: 3 on three strikes, 4 when the home side reaches 300 or leads after round 3, 7 when
     * the game is lost, and 1 to continue. It also queues the matching message.
     */
    private static void endRound()
    {
        setRevealed(false);
        strikeCount = 0;
        homeRoundState.finished = true;
        if(homeStrikes == 3)
        {
            roundLost = true;
            homeRoundState.result = 3;
            showMessage(formatText(570360081, helpText.toCharArray()), 2, 0);
        } else
        {
            int i = 0;
            // A bonus round adds 300 to whichever side scores, except when the home side wins a
            // steal in modes 1 to 3.
            if(bonusRound)
                i = 300;
            if(!homeStealing)
                homeTeam.score += boardScore.value + i;
            else
            if(currentMode != 3 && currentMode != 2 && currentMode != 1 || homeStrikes != 0)
                rivalTeam.score += pendingPoints + i;
            else
                homeTeam.score += pendingPoints;
            updateScoreLabel();
            // In round 3 the game always ends: 300 or more, or a strict lead, gives 4, and a tie
            // or deficit gives 7.
            if(roundNumber == 3)
            {
                if(homeTeam.score >= 300)
                {
                    homeRoundState.result = 4;
                    showMessage(570360083, 0);
                } else
                if(homeTeam.score > rivalTeam.score)
                {
                    homeRoundState.result = 4;
                    showMessage(formatText(570360085, helpText.toCharArray()), 2, 0);
                } else
                {
                    homeRoundState.result = 7;
                    showMessage(formatText(570360087, helpText.toCharArray()), 2, 0);
                }
            } else
            {
                // The first round played does not advance roundNumber, so two rounds pass before
                // roundNumber first goes up (roundsPlayed 0 then 1).
                if(roundsPlayed != 0)
                    roundNumber++;
                roundsPlayed++;
                if(homeTeam.score >= 300)
                {
                    homeRoundState.result = 4;
                    showMessage(570360083, 0);
                } else
                if(rivalTeam.score >= 300)
                {
                    homeRoundState.result = 7;
                    showMessage(formatText(570360087, helpText.toCharArray()), 2, 0);
                } else
                {
                    homeRoundState.result = 1;
                    if(homeStealing)
                    {
                        if(homeStrikes == 0)
                            showMessage(formatText(570360079, String.valueOf(pendingPoints).toCharArray()), 2, 0);
                        else
                            showMessage(formatText(570360080, helpText.toCharArray(), pendingPoints), 2, 0);
                    } else
                    {
                        showMessage(formatText(570360082, String.valueOf(boardScore.value).toCharArray()), 2, 0);
                    }
                }
            }
        }
        if(homeRoundState.result == 7)
        {
            busy2 = false;
            saveGame();
            return;
        }
        // Setting roundsPlayed to 4 marks the game as decided in the home side's favour for
        // whatever reads it next.
        if(homeRoundState.result == 4)
            roundsPlayed = 4;
        // State is saved unless the round ended on three strikes without a steal.
        if(homeStealing || homeStrikes != 3)
            saveGame();
    }

    /**
     * Shows only the home score; the null check lets scoring run before the label has been
     * created.
     */
    private static void updateScoreLabel()
    {
        if(homeScoreLabel == null)
            return;
        homeScoreLabel.setValue(homeTeam.score);
    }

    /**
     * Allocates the duel panel, tweens and state; it must run before layoutResult or updateRivalRound
     * touch resultItems or rivalRoundState.
     */
    private static void initPanels()
    {
        bannerBox = new Panel();
        resultItems = new Tween[3];
        rivalRoundState = new MenuState();
        for(int i = 0; i < resultItems.length; i++)
            resultItems[i] = new Tween();

        rivalStageLoaded = false;
    }

    /**
     * Duel counterpart of updateHomeRound. The first call after headerVisible only slides the duel
     * player in. While the duel runs, each call forwards lastSelection to answerChosen. Once
     * finished, it reveals answers only when both rivalStealing and waiting are set.
     */
    private static void updateRivalRound()
    {
        if(headerVisible)
        {
            headerVisible = false;
            layoutResult();
            return;
        }
        if(rivalRoundState.finished)
        {
            boolean flag = false;
            if(rivalStealing && waiting && !allButtonsActive())
            {
                for(int i = pendingOp; i < boardSlotCount; i++)
                {
                    if(isButtonActive(i))
                        continue;
                    activateButton(i);
                    pendingOp = i;
                    flag = true;
                    break;
                }

            }
            if(flag)
            {
                showMessage(formatText(570360069 + pendingOp, currentSurvey.answers[pendingOp].chars), 0, 0);
                pendingOp++;
                return;
            }
            setLabels(0);
            if(confirmPressed && rivalRoundState.result == 1)
            {
                if(resultBackPending)
                {
                    resultBackPending = false;
                    rivalRoundState.result = 7;
                    busy2 = false;
                    saveGame();
                    enterMenu();
                    return;
                }
                showMessage(570360180, 0);
                resultBackPending = true;
                return;
            }
            if(rivalRoundState.result == 7)
            {
                busy2 = false;
                saveGame();
                enterMenu();
                return;
            }
            nextStage = rivalRoundState.result;
            leaveState();
            return;
        }
        answerChosen(lastSelection, false);
    }

    /**
     * Slides the duel player in from the left. It starts with the player's right edge at screen x
     * 0 and ends at one eighth of the screen width; e.g. screenWidth 240 and bounds.x 0 give a
     * target of 30.
     */
    private static void layoutResult()
    {
        listBounds.reset();
        activeButton.copyBoundsTo(listBounds, false);
        int from = -(listBounds.x + listBounds.width);
        int to = screenWidth / 8 - listBounds.x;
        Tween.setupThreeStage(resultItems, from, to, 300, 0);
        activeButton.setPosition(resultItems[0].getValue(), screenHeight);
        activeButton.setVisible(true);
        moveMode = 1;
    }

    /**
     * Scores a duel round, mirroring endRound with the sides swapped and no bonus-round extra.
     * Three duel strikes give result 2. Without a steal the away side takes the label value. A
     * steal goes to the away side with no strikes and to the home side otherwise.
     */
    private static void finishRound()
    {
        rivalRoundState.finished = true;
        if(rivalStrikes == 3)
        {
            roundLost = true;
            rivalRoundState.result = 2;
            showMessage(formatText(570360078, helpText.toCharArray()), 2, 0);
        } else
        {
            if(!rivalStealing)
                rivalTeam.score += boardScore.value;
            else
            if(rivalStrikes == 0)
                rivalTeam.score += stealPoints;
            else
                homeTeam.score += stealPoints;
            updateScoreLabel();
            if(roundNumber == 3)
            {
                if(homeTeam.score >= 300)
                {
                    rivalRoundState.result = 4;
                    showMessage(570360083, 0);
                } else
                if(homeTeam.score > rivalTeam.score)
                {
                    rivalRoundState.result = 4;
                    showMessage(formatText(570360085, helpText.toCharArray()), 2, 0);
                } else
                {
                    rivalRoundState.result = 7;
                    showMessage(formatText(570360087, helpText.toCharArray()), 2, 0);
                }
                updateScoreLabel();
            } else
            {
                if(roundsPlayed != 0)
                    roundNumber++;
                roundsPlayed++;
                if(homeTeam.score >= 300)
                {
                    rivalRoundState.result = 4;
                    showMessage(570360083, 0);
                } else
                if(rivalTeam.score >= 300)
                {
                    rivalRoundState.result = 7;
                    showMessage(formatText(570360087, helpText.toCharArray()), 2, 0);
                } else
                {
                    rivalRoundState.result = 1;
                    if(rivalStealing)
                    {
                        if(rivalStrikes == 0)
                            showMessage(formatText(570360092, helpText.toCharArray(), stealPoints), 2, 0);
                        else
                            showMessage(formatText(570360093, helpText.toCharArray(), stealPoints), 2, 0);
                    } else
                    {
                        showMessage(formatText(570360094, helpText.toCharArray(), boardScore.value), 2, 0);
                    }
                }
                updateScoreLabel();
            }
        }
        if(rivalRoundState.result == 7)
        {
            busy2 = false;
            saveGame();
            return;
        }
        if(rivalRoundState.result == 4)
            roundsPlayed = 4;
        if(rivalStealing || rivalStrikes != 3)
            saveGame();
    }

    /**
     * Allocates the bonus-stage objects: four tweens per player for entering and leaving, three
     * for the countdown panel, and five question slots. It must run before changeState.
     */
    private static void initSlots()
    {
        leftXTweens = new Tween[4];
        rightXTweens = new Tween[4];
        leftYTweens = new Tween[4];
        rightYTweens = new Tween[4];
        bottomSlots = new Tween[3];
        backgroundPanel2 = new Panel();
        footerPanel = new Panel();
        centerBox = new Panel();
        choiceMatrix = new int[5][2];
        archives = new StringTable[5];
        bonusCountdown = new Effect();
        bottomPanel = new Panel();
        for(int i = 0; i < leftXTweens.length; i++)
        {
            leftXTweens[i] = new Tween();
            rightXTweens[i] = new Tween();
            leftYTweens[i] = new Tween();
            rightYTweens[i] = new Tween();
        }

        for(int i = 0; i < bottomSlots.length; i++)
            bottomSlots[i] = new Tween();

    }

    /**
     * Applies the pending poses to both players and clears resultPending.
     */
    private static void showScores()
    {
        leftPlayer.setFrame(animFrame);
        rightPlayer.setFrame(animTimer);
        resultPending = false;
    }

    /**
     * Moves the bonus stage to state i and restarts alignX. States 7 and 8 end the timed part:
     * the countdown slides down and the question index is reset. Other numbers slide players in or
     * out, start the countdown, set up the question queue or react to the 200-point target.
     */
    private static void changeState(int i)
    {
        if(i != 7 && i != 8)
        {
            if(i == 0)
            {
                flagP = true;
                flagQ = true;
                leftPlayer.copyBoundsTo(leftRect, false);
                rightPlayer.copyBoundsTo(panelS, false);
                // Both players rise from below the screen; the right player's animation is delayed
                // by 500.
                Tween.setupThreeStage(leftYTweens, screenHeight - leftRect.y, screenHeight + 10, 400, 0);
                Tween.setupThreeStage(rightYTweens, screenHeight - panelS.y, screenHeight + 10, 400, 500);
                // A lead segment that does not move, at the second tween's value, is chained ahead
                // of it, so the right player waits in place first.
                rightYTweens[0].configure(rightYTweens[1].start >> 10, rightYTweens[1].start >> 10, 0, 200);
                rightYTweens[0].next = rightYTweens[1];
                int gap = screenWidth / 8;
                // Centres both players as a pair with a gap of one eighth of the screen width;
                // e.g. screenWidth 240 and two widths of 60 give gap 30 and left (240 - 150) / 2 =
                // 45.
                int left = (screenWidth - (leftRect.width + panelS.width + gap)) / 2;
                leftPlayer.setVisible(true);
                leftPlayer.setPosition(left - leftRect.x, leftYTweens[0].getValue());
                rightPlayer.setVisible(true);
                rightPlayer.setPosition(left - leftRect.x + leftRect.width + gap, rightYTweens[0].getValue());
            } else
            if(i == 2)
            {
                slideOutLeft();
            } else
            if(i == 3)
            {
                animFrame = 0;
                animTimer = 0;
                resultPending = true;
                slideOutLeft();
                flagQ = true;
                rightPlayer.copyBoundsTo(centerRect, false);
                // The right player comes in from beyond the right edge toward the screen centre.
                Tween.setupThreeStage(rightXTweens, screenWidth - centerRect.x, screenWidth / 2, 500, 0);
            } else
            if(i == 5)
            {
                slideOutRight();
            } else
            if(i == 4)
            {
                slideOutRight();
                flagP = true;
                leftPlayer.copyBoundsTo(centerRect, false);
                // The left player comes in from off the left edge toward the screen centre, while
                // the right one leaves.
                Tween.setupThreeStage(leftXTweens, -(-centerRect.x + centerRect.width), screenWidth / 2, 500, 0);
            } else
            if(i == 1)
            {
                if(!cardMode)
                {
                    // The first pass uses the first queued question; the second pass loads the
                    // next survey into currentSurvey first.
                    showSurvey(archives[0], 10, finalListHeight);
                } else
                {
                    encodedShort = pickSurvey(encodedShort);
                    showSurvey(currentSurvey, 10, finalListHeight);
                }
                // The countdown panel rises until a quarter of its height is left below it; e.g.
                // height 40 stops 50 units above the bottom.
                int to = screenHeight - (bottomPanel.getHeight() + bottomPanel.getHeight() / 4);
                Tween.setupThreeStage(bottomSlots, screenHeight, to, 400, 0);
                leftPlayer.copyBoundsTo(leftRect, true);
                bottomPanel.x = leftRect.right() + bonusCountdown.getWidth() / 2;
                centerBox.x = bottomPanel.x;
                bonusCountdown.visible = true;
                bottomPanel.visible = true;
                centerBox.visible = false;
                layoutCenterLabel();
                setListMode(1);
            } else
            if(i == 6)
            {
                // Once every question is used, only the closing message is shown.
                if(currentIndex == archives.length)
                {
                    showMessage(570360129, 0);
                } else
                {
                    pendingSound = 0;
                    centerBox.visible = true;
                    showMessage(570360169, 0);
                    setRevealed(false);
                    initAnimation();
                    if(cardMode)
                    {
                        // The second pass fills every remaining slot with currentSurvey and
                        // clears the chosen answer to -1. It loads a new survey after each slot
                        // except the last.
                        for(int k = currentIndex; k < archives.length; k++)
                        {
                            archives[k] = currentSurvey;
                            if(cardMode)
                            {
                                choiceMatrix[k][1] = pickRivalAnswer(95);
                                choiceMatrix[k][0] = -1;
                            }
                            if(k != archives.length - 1)
                                encodedShort = pickSurvey(encodedShort);
                        }

                    }
                }
            } else
            if(i == 9)
            {
                // Below 200 only pendingSound is reset to 0; at 200 or more both players take
                // pose 1 at once.
                if(currentScore < 200)
                {
                    pendingSound = 0;
                } else
                if(currentScore >= 200)
                {
                    animFrame = 1;
                    animTimer = 1;
                    showScores();
                }
            }
        } else
        {
            // -1 lets the pre-increment in nextQuestion start at question 0.
            currentIndex = -1;
            revealTimer = 1;
            Tween.setupTwoStage(bottomSlots, bottomPanel.y, screenHeight, 400, 0);
            setListMode(0);
            // On state 8 in the first pass the total is rebuilt from zero. Each question's chosen
            // answer is written back to the board, and showRowText adds its points again;
            // choiceMatrix[k][0] must be a valid answer index here.
            if(i == 8 && !cardMode)
            {
                currentScore = 0;
                refreshTotal();
                for(int k = 0; k < archives.length; k++)
                {
                    Glyph answer = archives[k].answers[choiceMatrix[k][0]];
                    showRowText(k + 0 * archives.length, answer.chars, answer.length, answer.points, false);
                }

            }
        }
        alignX = 0;
        lastState = i;
    }

    /**
     * Advances to the next bonus question and shows its text. Past the last question it either
     * shows the points still missing, in state 7, or goes on to state 9.
     */
    private static void nextQuestion()
    {
        if(++currentIndex == archives.length)
        {
            if(lastState == 7)
            {
                // The shortfall to 200 is clamped at zero; e.g. a total of 170 shows 30, and a
                // total of 230 shows 0.
                int i = 200 - currentScore;
                showMessage(formatText(570360139, String.valueOf(i < 0 ? 0 : i).toCharArray()), 2, 0);
                return;
            }
            changeState(9);
            return;
        }
        showMessage(archives[currentIndex].chars, 2, 0);
        leftPlayer.setFrame(0);
    }

    /**
     * Slides the left player out from its current x to bounds.x minus bounds.width; e.g. bounds x
     * 10 and width 60 give -50.
     */
    private static void slideOutLeft()
    {
        flagP = false;
        leftPlayer.copyBoundsTo(centerRect, false);
        Tween.setupTwoStage(leftXTweens, leftPlayer.getX(), -(-centerRect.x + centerRect.width), 500, 0);
    }

    /**
     * Slides the right player, not the left one, out toward screenWidth minus its bounds x.
     */
    private static void slideOutRight()
    {
        flagQ = false;
        rightPlayer.copyBoundsTo(centerRect, false);
        Tween.setupTwoStage(rightXTweens, rightPlayer.getX(), screenWidth - centerRect.x, 500, 0);
    }

    /**
     * Moves the countdown and timer panels to the countdown tween's current y, then centres the
     * countdown label inside the panel.
     */
    private static void layoutCenterLabel()
    {
        bottomPanel.y = bottomSlots[0].getValue();
        centerBox.y = bottomSlots[0].getValue();
        bonusCountdown.setX(bottomPanel.x + (bottomPanel.getWidth() - bonusCountdown.getWidth()) / 2);
        bonusCountdown.setY(bottomPanel.y + (bottomPanel.getHeight() - bonusCountdown.height) / 2);
    }

    /**
     * Starts the timer panel's animation again from its first key, playing it once. Bonus state 6
     * calls it right after showing the panel when time runs out. The timer panel lies over the
     * countdown panel (layoutCenterLabel), so it takes its frames from the same group.
     */
    private static void initAnimation()
    {
        centerBox.group = bottomPanel.group;
        centerBox.setState(centerBox.state, false);
    }

    private static boolean isNoSelection()
    {
        if(menuSelected == -1)
            return true;
        return false;
    }

    /**
     * Allocates ten board rows and the total labels; totalCaption uses smallFont, so smallFont must
     * already be set.
     */
    private static void initSlotRows()
    {
        entries = new ViewState[10];
        mainRect = new Rect();
        totalLabel = new Effect();
        detailBox = new Panel();
        headerRect = new Rect();
        cursorBox = new Panel();
        for(int i = 0; i < entries.length; i++)
            entries[i] = new ViewState();

        totalCaption = new TextLine(smallFont);
    }

    /**
     * Clears the board: each row label is centred vertically in its text area and hidden with its
     * points. The total is redrawn and the panel is shown at mainRect.
     */
    private static void drawRows()
    {
        detailBox.getWidth();
        for(int i = 0; i < entries.length; i++)
        {
            entries[i].caption.setPosition(entries[i].textArea.x, entries[i].textArea.y + (entries[i].textArea.height - entries[i].caption.getFontHeight()) / 2);
            entries[i].caption.visible = false;
            entries[i].strip.visible = false;
        }

        refreshTotal();
        detailBox.setPosition(mainRect.x, mainRect.y);
        detailBox.visible = true;
    }

    /**
     * Redraws the total from currentScore, right-aligned 19 units past the total area's right edge;
     * e.g. right edge 200 and a value width 30 put it at mainRect.x + 189.
     */
    private static void refreshTotal()
    {
        totalCaption.setPosition(mainRect.x + headerRect.x, mainRect.y + headerRect.y + (headerRect.height - totalCaption.getFontHeight()) / 2);
        totalCaption.visible = true;
        totalLabel.setValue(currentScore);
        totalLabel.setPosition((mainRect.x + headerRect.right()) - totalLabel.getWidth() + 19, mainRect.y + headerRect.y + (headerRect.height - totalLabel.height) / 2);
        totalLabel.visible = true;
    }

    /**
     * Writes an answer into a board row, cut to fit its text area. An unselected row adds its
     * points to currentScore. A selected row becomes menuSelected, hides its points and gets the
     * highlight.
     */
    private static void showRowText(int row, char text[], int captionLength, int points, boolean selected)
    {
        int top = mainRect.y;
        entries[row].caption.visible = true;
        entries[row].caption.setChars(text);
        entries[row].caption.setPosition(mainRect.x + entries[row].textArea.x, top + entries[row].textArea.y + (entries[row].textArea.height - entries[row].caption.getFontHeight()) / 2);
        entries[row].caption.setLength(captionLength);
        // Leaves room for the ellipsis width inside the text area.
        entries[row].caption.truncate(entries[row].textArea.width - entries[row].caption.font.textWidth(TextLine.ELLIPSIS), true);
        entries[row].textLength = entries[row].caption.getLength();
        entries[row].strip.visible = true;
        entries[row].strip.setValue(points);
        entries[row].strip.setPosition(mainRect.x + entries[row].pointsArea.right() - entries[row].strip.getWidth(), top + entries[row].pointsArea.y + (entries[row].pointsArea.height - entries[row].strip.height) / 2);
        if(!selected)
        {
            currentScore += points;
            refreshTotal();
            return;
        }
        pendingSound = 0;
        menuSelected = row;
        selectedStep = 0;
        entries[row].caption.setLength(-1);
        entries[row].strip.visible = false;
        cursorBox.visible = true;
        // An empty label puts the highlight over the points area instead of the text area.
        if(entries[row].caption.getLength() == 0)
        {
            cursorBox.setPosition(mainRect.x + entries[row].pointsArea.x, top + entries[row].pointsArea.y);
            return;
        }
        cursorBox.setPosition(mainRect.x + entries[row].textArea.x, top + entries[row].textArea.y);
    }

    /**
     * Reads exactly i bytes; readFully throws EOFException if the stream ends sooner.
     */
    private static byte[] readBytes(DataInputStream datainputstream, int i)
        throws IOException
    {
        byte abyte0[] = new byte[i];
        datainputstream.readFully(abyte0);
        return abyte0;
    }

    /**
     * Loads resource bytes by id. Ids whose masked high bits equal 0x6000000 and whose 0xff0000
     * bits are zero are built by combining two entries of resourceIndex. All other ids go straight
     * to loadBytes.
     */
    public static byte[] loadResource(int i)
    {
        if((i & 0x1f000000) == 0x6000000)
        {
            int j = i & 0x7fff;
            if((i & 0xff0000) == 0)
            {
                // A combined resource: a base resource with a patch copied in at offset 41.
                int k = resourceIndex[j], i1 = resourceIndex[j + 2];
                // The base id is loaded through loadResource again, so it may itself be a combined
                // resource.
                byte abyte0[] = loadResource(k), abyte1[] = loadBytes(i1);
                // With no patch the base array is returned as it is, without a copy.
                if(abyte1 == null)
                    return abyte0;
                byte abyte2[] = new byte[abyte0.length];
                System.arraycopy(abyte0, 0, abyte2, 0, abyte0.length);
                // The patch must fit, so 41 plus its length cannot exceed the base length, or
                // arraycopy throws.
                System.arraycopy(abyte1, 0, abyte2, 41, abyte1.length);
                return abyte2;
            }
        }
        return loadBytes(i);
    }

    /**
     * Returns the sine of an integer angle in degrees, scaled so that 90 degrees gives 1024. The
     * angle is folded into 0 to 90 and the sign is tracked: e.g. -210 becomes 210, then 150 with a
     * sign flip, then 30, and the two sign flips cancel.
     */
    public static final int sine(int angle)
    {
        boolean negativeAngle = false;
        boolean pastHalfTurn = false;
        int value, tableIndex;
        if(angle < 0)
        {
            negativeAngle = true;
            angle = -angle;
        }
        // Reduces by repeated subtraction, so large angles take one pass per 360.
        for(; angle >= 360; angle -= 360);
        if(angle > 180)
        {
            pastHalfTurn = true;
            angle = 360 - angle;
        }
        if(angle > 90 && angle <= 180)
            angle = 180 - angle;
        tableIndex = (angle * 90) / 90;
        // Exactly 90 skips the table and uses 256.
        if(tableIndex < 90)
        {
            if(sineTable == null)
            {
                sineTable = new byte[] {
                    0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 
                    44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 
                    87, 91, 95, 100, 104, 108, 112, 116, 120, 124, 
                    -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, 
                    -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, 
                    -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, 
                    -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, 
                    -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, 
                    -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, 
                    -1
                };
            }
            // Table entries are unsigned bytes.
            value = sineTable[tableIndex];
            if(value < 0)
                value += 256;
        } else
        {
            value = 256;
        }
        if(pastHalfTurn)
            value = -value;
        if(negativeAngle)
            value = -value;
        // Shifting by 2 scales the 0 to 256 range up to 0 to 1024.
        return value << 2;
    }

    /**
     * Adds the remainder of a non-negative draw modulo high - low to low; a span of zero makes the modulo
     * throw ArithmeticException.
     */
    public static int randomRange(int low, int high)
    {
        int rand = Math.abs(random.nextInt());
        return low + rand % (high - low);
    }

    /*
 * Runs the game's screen flow as a static state machine. setState first runs exit actions for the
 * state being left, such as saving the options or clearing an alert. It then resolves targets that
 * redirect, such as popping the state stack or advancing splash frames. Finally it either resets
 * match data for in-game states (100 and above) or sets up menus, messages, splash and popup
 * layout for lower states. pushState and setState case 1 share stateStack. showMenu,
 * selectNextMenuItem and paintMenu share menuTopY, menuFirstRow and menuRowCount. State 17
 * builds the runtime objects through the init methods.
 */
    /*
 * Nearly all state lives in static fields, so only one set of screen, menu and match data exists
 * at a time. Instances are used as images: they are built from resource data, or from another
 * instance plus two sizes, and are queried with getWidth and getHeight and drawn with draw.
 */
    private static boolean loadingImages;
    /**
     * Scratch list for building menus: state 17 fills it for the main and pause menus, and
     * buildOptionsMenu refills it for the options menu.
     */
    private static Vector textList;
    private static GameScreen[] preloadedImages;
    /**
     * The logo from state 11 on, then, on each visit to state 14, the splash picture that state
     * shows as its popup.
     */
    private static GameScreen splashImage;
    private static int splashIndex;
    /**
     * addDirtyRect grows this and previousRepaintRect together, so both accumulated areas always
     * include every added rectangle.
     */
    private static Rect repaintRect;
    private static Rect previousRepaintRect;
    /**
     * Images of the dialog buttons, picked by column 0 of a layoutTable row; initLayout installs
     * them.
     */
    private static GameScreen[] panelImages;

    /**
     * Switches to newState in three steps: exit actions for the current state, redirections that
     * may replace newState, then entry actions. Lower states also build a soft-key bit mask and
     * set needsRepaint. Example: setState(6) builds a two-entry menu, preselects entry 1 and ends
     * in state 37 with soft-key bit 1.
     */
    private static void setState(int newState) {
        // Leave the current state
        switch (screenId) {
            // Leaving state 19 writes sfxOn as one boolean byte, then pads with
            // zeros up to 512. The record passed to writeRecord is therefore always 512 bytes: 1
            // data byte plus 511 zeros.
            case 19:
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
                    DataOutputStream output = new DataOutputStream(stream);
                    output.writeBoolean(sfxOn);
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
            // Leaving the alert state drops its text and its target, so the next alert starts from
            // zero.
            case 25:
                pendingMessage = null;
                messageNextScreen = 0;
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
                    // 1. Requires stateStackTop > 0.
                    newState = (entry = stateStack[--stateStackTop]) & 0xffff;
                    restoredSelection = entry >>> 16;
                    break;
                }
            case 6:
                {
                    String[] items = {getString(570360113), getString(570360163)};
                    showMenu(items, false);
                    selIndex = 1;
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
                    if (splashIndex < logoFrames.length) {
                        splashImage = logoFrames[splashIndex];
                        splashIndex++;
                        break;
                    }
                    for (int k = 0; k < logoFrames.length; k++) {
                        logoFrames[k] = null;
                    }
                    logoFrames = null;
                    logoImage = null;
                    splashImage = null;
                    splashIndex = 0;
                    activeScene = null;
                    removeCached(33554771);
                    int[] ids = getIntArray(621543714);
                    for (int k = 0; k < ids.length; k++) {
                        removeCached(ids[k]);
                    }
                    newState = 32;
                    break;
                }
            case 22:
                // State 22 clears the stack and soft keys here only when no game is being returned
                // to; the entry code below clears the stack again.
                if (!skipInput) {
                    stateStackTop = 0;
                    setLabels(0);
                }
                break;
            case 39:
                {
                    createEmptyList(50);
                    createEmptyList(50);
                    createEmptyList(50);
                    createEmptyList(50);
                    int[] ids;
                    // Decodes every image listed by getIntArray(0) up front into preloadedImages,
                    // then starts a sound with its second argument true.
                    preloadedImages = new GameScreen[(ids = getIntArray(0)).length];
                    for (int k = 0; k < ids.length; k++) {
                        preloadedImages[k] = new GameScreen(loadResource(ids[k]));
                    }
                    playSound(184549634, true);
                    break;
                }
            case 42:
                // State 42 keeps its number and starts the frame countdown that the loop runs down
                // on this screen before it moves on to the main menu: 25 frames.
                nextState = 25;
                break;
            default:
                break;
        }
        // In-game states skip the menu entry code and the soft-key update: the stack is emptied,
        // overlays and menu state are reset, and busy is cleared before the per-state reset, so
        // the gameplay block runs.
        if (newState >= 100) {
            stateStackTop = 0;
            screenId = newState;
            resetFlags();
            restartSlideIn();
            busy = false;
            switch (newState) {
                // State 100 starts a new match: the board goes back to mode 1 (four rows per
                // column) with no answers, strike marks (strikeCount) or list entries, no stage is
                // active, the dialogs, the board origin and both team scores are cleared. setGameMode(0) runs
                // only after all of this reset.
                case 100:
                    System.gc();
                    currentMode = 1;
                    boardAnswerCount = 0;
                    boardSlotCount = 0;
                    answerEntries = null;
                    upArrowSprite.visible = false;
                    downArrowSprite.visible = false;
                    currentStage = 7;
                    nextStage = 7;
                    dialogA.reset();
                    dialogB.reset();
                    strikeCount = 0;
                    boardRect.reset();
                    homeTeam.score = 0;
                    rivalTeam.score = 0;
                    setGameMode(0);
                    break;
                case 101:
                    // State 101 hides the popup.
                    promptActive = false;
                    break;
                default:
                    break;
            }
        } else {
            switch (newState) {
                case 9:
                    {
                        promptActive = false;
                        resetFlags();
                        // State 9 prepares the splash from two images built from the logo with
                        // sizes 29 and 39 and the logo height, followed by the logo itself.
                        int logoHeight = logoImage.getHeight();
                        (logoFrames = new GameScreen[3])[0] = new GameScreen(logoImage, 29, logoHeight);
                        logoFrames[1] = new GameScreen(logoImage, 39, logoHeight);
                        logoFrames[2] = logoImage;
                        introTime = 0;
                        // Shift binds after addition, so this is (screenWidth + logoSlideDistance) / 2,
                        // the right edge of a centred logo. Example: screen 240 and logo 100 give
                        // logoSlideDistance 170 and defaultAnchorX 70: the slide in from the right ends
                        // with the logo centred, and the bounce lands on the centred y.
                        logoSlideDistance = screenWidth + logoImage.getWidth() >> 1;
                        bounceHeight = (screenHeight - logoHeight) / 2;
                        defaultAnchorX = (screenWidth - logoImage.getWidth()) / 2;
                        defaultAnchorY = bounceHeight;
                        playSound(184549632, false);
                        break;
                    }
                case 10:
                    {
                        introTime = 0;
                        // State 10 records the logo's current position as the start of the next
                        // movement and starts timer 1 at 250, repeating every 250.
                        anchorX = defaultAnchorX;
                        anchorY = defaultAnchorY;
                        startTimer(1, 250);
                        delays[1] = 250;
                        break;
                    }
                case 11:
                    splashImage = logoImage;
                    startTimer(1, 800);
                    break;
                case 12:
                    // The banner is placed just below the logo's bottom edge. Worker slot 0 loads
                    // the splash pictures (loadSplashImages) while it shows; the loop waits for it.
                    startText("...", defaultAnchorY + logoImage.getHeight());
                    loadingDone = true;
                    startThread(0);
                    break;
                case 13:
                    introTime = 0;
                    promptActive = false;
                    startTimer(1, 1000);
                    break;
                case 14:
                    // Shows the current frame as a popup of kind 4 lasting 3000. A message is
                    // chosen from actionType; when one exists, it is wrapped and the popup is
                    // clamped to the screen.
                    if (splashImage != null) {
                        GameScreen image = splashImage;
                        resetView(4);
                        activeScene = image;
                        timeoutMs = 3000;
                        String message = null;
                        switch (actionType) {
                            case 1:
                                message = scoreText();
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
                                // 5 visible lines and listCount 7 - 5 + 1 = 3.
                                int visibleLines = lineCount = (rowText = font.wrapLines(content, boxW - 4 - 4))[1].length;
                                int available = boxH - 4;
                                visibleCount = Math.min(visibleLines, available / font.lineHeight);
                                listCount = lineCount - visibleCount + 1;
                                listTopRow = 0;
                                // Each setPoint call overwrites scratchInts, so the x pair is
                                // copied back before the y pair is stored.
                                setPoint(boxX, boxW);
                                boxX = scratchInts[0];
                                boxW = scratchInts[1];
                                setPoint(boxY, boxH);
                                boxY = scratchInts[0];
                                boxH = scratchInts[1];
                            }
                        }
                        promptActive = true;
                    }
                    break;
                case 17:
                    // State 17 builds every runtime object in one go: animations, items, fonts,
                    // teams, dialogs, face-off panels, presenters, text items, players and layout.
                    // Only then does it load the save and the menu texts.
                    stopSound();
                    repaintRect = new Rect();
                    previousRepaintRect = new Rect();
                    initAnimations();
                    initButtons();
                    initFonts();
                    homeTeam = new ActorSet();
                    rivalTeam = new ActorSet();
                    dialogA = new DialogView();
                    dialogB = new DialogView();
                    topPanel = new Panel();
                    bottomBar = new Panel();
                    buzzerPanel = new Panel();
                    panelImages = new GameScreen[2];
                    (faceOffActors = new Actor[2])[0] = new Actor();
                    faceOffActors[1] = new Actor();
                    initTextItems();
                    initPlayers();
                    initLayout();
                    // Load the saved game, or create a default one
                    if (recordStoreExists(1)) {
                        if (recordStoreExists(1)) {
                            try {
                                byte[] data = readRecord(1, 1);
                                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                                DataInputStream input;
                                // The fields are read back in the order saveGame writes them.
                                loaded = (input = new DataInputStream(stream)).readBoolean();
                                surveyBank = input.readShort();
                                saveFlags = input.readShort();
                                message = input.readUTF();
                                helpText = input.readUTF();
                                surveyEntry = input.readInt();
                                busy2 = input.readBoolean();
                                progressSaved = input.readBoolean();
                                savedRoundsPlayed = input.readInt();
                                savedHomeScore = input.readInt();
                                savedRivalScore = input.readInt();
                                for (int x = 0; x < memberLooks.length; x++) {
                                    for (int y = 0; y < memberLooks[0].length; y++) {
                                        for (int z = 0; z < memberLooks[0][0].length; z++) {
                                            memberLooks[x][y][z] = input.readByte();
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                System.out.println(e);
                                deleteRecordStore(1);
                                throw new RuntimeException("SaveGameMgr:  Could not load game");
                            }
                        } else {
                            surveyBank = 0;
                            surveyEntry = -1;
                        }
                    } else {
                        // Without record 1, a default save is created instead of loading one.
                        initSaveDefaults();
                    }
                    (textList = new Vector<>(20)).addElement(getString(570360176));
                    textList.addElement(getString(570360107));
                    textList.addElement(getString(570360168));
                    textList.addElement(getString(570360102));
                    textList.addElement(getString(570360132));
                    mainMenuItems = vectorToArray(textList);
                    (textList = new Vector<>(5)).addElement(getString(570360144));
                    textList.addElement(getString(570360107));
                    textList.addElement(getString(570360168));
                    textList.addElement(getString(570360112));
                    scoreMenuItems = vectorToArray(textList);
                    break;
                case 18:
                    {
                        // State 18 shows the main menu over a captured background and clears the
                        // game flags and the stack. Its music is only restarted when a different
                        // sound id is current.
                        aborted = false;
                        skipInput = false;
                        promptActive = false;
                        showMenu(mainMenuItems, true);
                        softkeys = 1;
                        stateStackTop = 0;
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
                        // softKeysReversed (the soft-key reverse setting), then appends another text
                        // before showing it.
                        String message = formatArgs(getString(570360130), new String[]{softKeysReversed ? getString(570360155) : getString(570360160)});
                        showText(new StringBuffer().append(message).append(getString(570360149)).toString());
                        break;
                    }
                case 21:
                    {
                        String[] args = {String.valueOf(midletVersion)};
                        showText(formatArgs(getString(570360125), args));
                        break;
                    }
                case 22:
                    stateStackTop = 0;
                    keyBuffer = 0;
                    break;
                case 24:
                    showMenu(scoreMenuItems, true);
                    softkeys = 1;
                    break;
                case 25:
                    showText(pendingMessage);
                    softkeys = 3;
                    break;
                case 28:
                    showText(getString(570360156));
                    playSound(184549634, true);
                    softkeys = 9;
                    break;
                case 30:
                // States 30 and 31 hide the popup and overlays and clear the stack.
                case 31:
                    promptActive = false;
                    resetFlags();
                    stateStackTop = 0;
                    break;
                default:
                    break;
            }
            // While entries remain on the stack, bit 2 is added to the soft-key mask, except in
            // the alert state 25.
            if (stateStackTop > 0 && newState != 25) {
                softkeys |= 2;
            }
            // State 38 leaves the soft keys untouched. An exception from setLabels is printed and
            // ignored, so the state change still completes.
            if (newState != 38) {
                try {
                    setLabels(softkeys);
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append(" ERRR ").append(e).toString());
                }
            }
            needsRepaint = true;
        }
        screenId = newState;
        // After a pop, the selection is advanced restoredSelection times from entry 0. This also
        // scrolls the visible window, so the saved entry is both selected and shown.
        if (menuActive && restoredSelection != 0) {
            for (int k = 0; k < restoredSelection; k++) {
                selectNextMenuItem();
            }
        }
    }

    // Saves the current state with the menu selection in the upper 16 bits
    private static void pushState() {
        stateStack[stateStackTop++] = screenId | selIndex << 16;
    }

    /**
     * Option 0 flips sound and any other value flips the second option. Sound is stopped on every
     * sound toggle and whenever the second option turns on. A sound plays when sound becomes
     * enabled. This keeps soundEnabled and sfxOn from both being true: switching either one on
     * switches the other off.
     */
    private static void toggleOption(int option) {
        if (option == 0) {
            soundEnabled = !soundEnabled;
            stopSound();
            if (soundEnabled) {
                sfxOn = false;
                playSound(184549633, false);
                return;
            }
        } else if (sfxOn = !sfxOn) {
            soundEnabled = false;
            stopSound();
        }
    }

    /**
     * Each entry is an option label, a space, and one of two texts chosen by its flag. The second
     * entry is left out while hideSfxOption is set, so the menu then has one entry.
     */
    private static String[] buildOptionsMenu() {
        textList.removeAllElements();
        textList.addElement(new StringBuffer().append(getString(570360114)).append(" ")
                .append(soundEnabled ? getString(570360116) : getString(570360110)).toString());
        if (!hideSfxOption) {
            textList.addElement(new StringBuffer().append(getString(570360166)).append(" ")
                    .append(sfxOn ? getString(570360116) : getString(570360110)).toString());
        }
        return vectorToArray(textList);
    }

    public static void loadSplashImages() {
        int[] resources = getIntArray(621543712);
        int[] frameIds = getIntArray(621543714);
        loadedCount = 0;
        // Loads the first resource list, then decodes each splash frame. loadingImages is set and
        // loadedCount rises by one per decoded frame, so the count ends equal to frameIds.length.
        loadBytes(resources);
        loadingImages = true;
        logoFrames = new GameScreen[frameIds.length];
        for (int k = 0; k < frameIds.length; k++) {
            logoFrames[k] = new GameScreen(loadResource(frameIds[k]));
            loadedCount++;
        }
        loadingImages = false;
        getString(570360146);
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
        // A menu that keeps the background keeps the screen's header: showHeader turns it on, so
        // paintMenu draws the header icon behind the menu and the menu area starts below it.
        if (keepBackground) {
            showHeader();
        }
        resetFlags();
        menuActive = true;
        restartSlideIn();
        resetMenuCursor();
        elapsed = 0;
        menuEntries = entries;
        menuFirstRow = 0;
        selIndex = 0;
        TextFont font = GameScreen.font;
        int lineHeight;
        int gap = (lineHeight = font.lineHeight) / 2;
        Rect menuArea;
        layoutBox(menuArea = scrollRect);
        if (headerShown) {
            menuArea.y += borderIcon.getHeight() + 5;
            menuArea.height -= (borderIcon.getHeight() + 5) / 2;
        }
        int available = menuArea.height;
        int totalHeight;
        // Example: 5 entries with lineHeight 12 give gap 6 and a height of 5 * 18 - 6 = 84. If the
        // area is 80 high this does not fit, so the scrolling branch runs.
        if ((totalHeight = entries.length * (lineHeight + gap) - gap) <= menuArea.height) {
            menuRowCount = entries.length;
        } else {
            // Not all entries fit: leave room for the scroll arrows
            int arrowsHeight = arrowDown.getHeight() + arrowUp.getHeight();
            // Reserves both arrow heights plus half of that again. Continuing the example with
            // 8-high arrows: reserved 24, visible count (80 - 24) / 18 = 3, height 3 * 18 - 6 + 24
            // = 72, so menuTopY is the area top plus 4.
            int reserved = arrowsHeight + arrowsHeight / 2;
            totalHeight = (menuRowCount = (available - reserved) / (lineHeight + gap)) * (lineHeight + gap) - gap + reserved;
        }
        menuTopY = menuArea.y + (menuArea.height - totalHeight) / 2;
    }

    private static void selectNextMenuItem() {
        // The last entry wraps to the first and resets the window to the top.
        if (selIndex == menuEntries.length - 1) {
            selIndex = 0;
            menuFirstRow = 0;
            return;
        }
        // When the selection passes the window, the window scrolls so that the selection is its
        // last visible row. Example: 3 visible rows, first visible 0, selection 2 to 3 makes first
        // visible 1.
        if (++selIndex >= menuFirstRow + menuRowCount) {
            menuFirstRow = selIndex - menuRowCount + 1;
        }
    }

    /**
     * Draws the header behind the menu, then the rows of the window, each centred on the screen
     * and shifted by scrollTarget, the slide-in offset. The selected row gets the cursor sprite
     * (selectionMarker) to its left, a quarter of the cursor's width away, centred on the line
     * height.
     */
    private static void paintMenu(Graphics graphics) {
        if (!menuActive) {
            return;
        }
        drawHeader(graphics);
        TextFont font = GameScreen.font;
        int lineHeight = font.lineHeight;
        // Rows are lineHeight tall with a half-line gap between them, as showMenu lays them out.
        int gap = lineHeight / 2;
        int areaWidth = screenWidth;
        int scrollable = menuEntries.length > menuRowCount ? 1 : 0;
        int y = menuTopY;
        int arrowGap = arrowUp.getHeight() / 2;
        // When the list scrolls, the up arrow sits at menuTopY and the rows start one arrow
        // height plus half of it lower. The down arrow sits half an arrow height below the last
        // row.
        if (scrollable != 0) {
            y += arrowUp.getHeight() + arrowGap;
        }
        for (int index = menuFirstRow; index < menuFirstRow + menuRowCount; index++) {
            int x = scrollTarget + (screenWidth - font.stringWidth(menuEntries[index])) / 2;
            if (index == selIndex) {
                int cursorGap = selectionMarker.getWidth() / 4;
                int markX = x - cursorGap - selectionMarker.getWidth();
                selectionMarker.setPosition(markX, y + (lineHeight - selectionMarker.height) / 2);
                selectionMarker.paint(graphics);
            }
            font.drawString(graphics, menuEntries[index], x, y);
            y += lineHeight + gap;
        }
        if (scrollable != 0) {
            int x = scrollTarget + (areaWidth - arrowUp.getWidth()) / 2;
            arrowUp.draw(graphics, x, menuTopY);
            arrowDown.draw(graphics, x, y - gap + arrowGap);
        }
    }

    /**
     * Starts game mode mode (0 = a new match; startMode reads it as currentStage). Play stops until
     * the mode is ready: the board is not drawn, both dialogs are hidden and the match restarts
     * at stage 0. A centred banner (570360119, with the animated dots of drawText) shows while
     * worker slot 9 runs startMode, which loads and builds what the mode needs and sets modeReady
     * again; the loop holds screen 101 back until that worker has ended, then hides the banner.
     * The soft keys stay empty meanwhile.
     */
    private static void setGameMode(int mode) {
        currentStage = mode;
        modeReady = false;
        dialogA.setEnabled(false);
        dialogB.setEnabled(false);
        startText(getString(570360119), screenHeight >> 1);
        loadingDone = true;
        setLabels(0);
        startThread(9);
    }

    /**
     * Restarts the slide-in shared by menus and the text box: the bars start again from the
     * bottom edge and the horizontal offset scrollTarget, which paintMenu adds to every row, from
     * the right screen edge. advanceBars moves them on every frame while a menu or text box is
     * shown, so the next menu slides in.
     */
    private static void restartSlideIn() {
        placeBars();
        updateSliders();
    }

    /**
     * Puts the selection cursor, the sprite paintMenu draws left of the selected row, back to the
     * start of its animation on frame 2 of sceneInstance, and shows it.
     */
    private static void resetMenuCursor() {
        selectionMarker.setImage(sceneInstance, 2, 0);
        selectionMarker.visible = true;
    }

    /**
     * Message of a kind-1 popup: the match score, home team first, as "home - rival".
     */
    private static String scoreText() {
        return new StringBuffer().append(homeTeam.score).append(" - ").append(rivalTeam.score).toString();
    }

    /**
     * Message of a kind-5 popup: the help text that state 20 shows.
     */
    private static String hintText() {
        String message = formatArgs(getString(570360130), new String[]{softKeysReversed ? getString(570360155) : getString(570360160)});
        return new StringBuffer().append(message).append(getString(570360149)).toString();
    }

    /**
     * Builds the animated objects of the match: the panels, pointer, drop tweens, score readout,
     * round timer and hint line of the board stage (createBoard), the tweens, panels, question
     * slots and countdown of the bonus stage (initSlots), and the slide panel, tweens and result
     * state of the rival stage (initPanels).
     */
    private static void initAnimations() {
        createBoard();
        initSlots();
        initPanels();
    }

    /**
     * Screen 3 has built the bitmap font from its two resources; the text lines, the menu and the
     * text box all share it as smallFont.
     */
    private static void initFonts() {
        smallFont = font;
    }

    /**
     * Builds the text items of the answer list (init2: frame, tile lines, overlays, score line,
     * indicator sprites) and gives the two indicators their arrow images, up above the tiles and
     * down below them. Then the board rows of the bonus stage with their total line
     * (initSlotRows).
     */
    private static void initTextItems() {
        init2();
        upArrowSprite.setImage(arrowUp, 1, 0);
        downArrowSprite.setImage(arrowDown, 1, 0);
        initSlotRows();
    }

    /**
     * Fills both teams, the home team homeTeam and the rival team rivalTeam, with five new
     * actors each; startMode gives them their looks and enterState places them.
     */
    private static void initPlayers() {
        ActorSet[] teams = {homeTeam, rivalTeam};
        for (int t = 0; t < teams.length; t++) {
            teams[t].actors = new Actor[5];
            for (int k = 0; k < teams[t].actors.length; k++) {
                teams[t].actors[k] = new Actor();
            }
        }
    }

    /**
     * Sets up the question dialog and the list box, installs the board's images and lays the
     * board out. The dialog buttons use panelImages (fontSmall and fontMedium); each button's upper strip shows its points from dialogScene, its lower
     * strip its slot number (from 1) from fontLarge, and the score readout boardScore uses fontLarge
     * too. The default panel's frame 1 gives the inset inside each button where the points are
     * centred (pointsInset), and the background panel shows its animation 4, hidden until
     * layoutButtons places it. The board rectangle boardRect is two buttons wide and four button
     * rows high (rows overlap by one pixel) plus the background panel, centred horizontally and 8
     * pixels above 1/16 of the screen height. startMode runs it again once the graphics are
     * loaded, because every size comes from the panels' current frames.
     */
    private static void initLayout() {
        panelImages[0] = fontSmall;
        panelImages[1] = fontMedium;
        // The question dialog is 7/8 of the screen wide and a third of it high, centred
        // horizontally at 1/16 of the height, and hidden; the answer list's box takes its frame
        // from panelImages too, and its focused row is drawn on highlightColor.
        int panelWidth = screenWidth - screenWidth / 8;
        int panelHeight = screenHeight / 3;
        dialogA.init(panelImages[layoutTable[1][0]], layoutTable[1][2], null, null);
        dialogA.setBoxSize(panelWidth, panelHeight);
        dialogA.setOrigin((screenWidth - panelWidth) / 2, screenHeight / 16);
        background.setup(panelImages[layoutTable[0][0]], layoutTable[0][2]);
        highlightColor = 673898;
        dialogA.setEnabled(false);
        for (int k = 0; k < buttons.length; k++) {
            buttons[k].upperStrip.attach(dialogScene);
            buttons[k].upperStrip.reset();
            buttons[k].lowerStrip.attach(fontLarge);
            buttons[k].lowerStrip.reset();
            // Slots are numbered from 1, so button 0 shows 1.
            buttons[k].lowerStrip.setValue(k + 1);
            buttons[k].panel.setState(0, false);
            buttons[k].panel.visible = true;
        }
        defaultPanel.setSequence(1, 0);
        defaultPanel.setState(1, false);
        defaultPanel.getFrameBounds(pointsInset, 1);
        backgroundPanel.setState(4, false);
        backgroundPanel.visible = false;
        boardScore.attach(fontLarge);
        boardScore.reset();
        boardScore.setValue(0);
        boardScore.setStyle(1);
        boardScore.visible = false;
        boardRect.x = 0;
        boardRect.y = 0;
        boardRect.width = getBoardWidth();
        // Shift binds after subtraction, so this is (button height - 1) × 4 + 3; the +2 and -2
        // then cancel, and the background panel's height is added. Example: button height 10 and
        // panel height 12 give 36 + 3 + 12 = 51.
        int boardHeight = (buttons[0].panel.getHeight() - 1 << 2) + 1 + 2;
        boardHeight += 2;
        boardRect.height = boardHeight - 2 + backgroundPanel.getHeight();
        boardRect.x = (screenWidth - boardRect.width) / 2;
        boardRect.y = screenHeight / 16 - 8;
    }

    /*
 * Runs the screens of a survey quiz game from static state shared by all methods, with instances
 * standing for images. pickSurvey chooses a bank and an entry, loads that entry into a new
 * StringTable and passes it to showSurvey. showSurvey fills both the alphabetical answer list and
 * the answer board. answerChosen scores a picked answer according to currentStage, uncovering it
 * on the board and taking it off the list. setListMode moves the list through its hidden, title,
 * shown and slid-off states, and startMode resets the state for a stage before it calls
 * finishSetup.
 */
  /**
   * While true, pickSurvey keeps surveyBank and surveyEntry as they are, so the same entry is
   * loaded again.
   */
  private static boolean surveyLocked;
  /**
   * Animation the status panel is set to when a team-round pick is scored.
   */
  private static int buzzerFrame;

  /**
   * Marks a survey as chosen, moves surveyEntry and surveyBank on unless they are locked, then
   * reads that entry from the bank's resource into a new StringTable and shows it with no entry
   * limit.
   * The argument is returned unchanged.
   */
  private static short pickSurvey(short surveyId)
  {
    busy2 = true;
    StringTable survey = loadedSurvey = new StringTable();
    // The shared table is loaded on the first call and then reused; a currentBank outside 0 to 5
    // leaves it null, so a later call tries again.
    if (StringTable.indexes == null)
    {
      int[] table = null;
      switch (currentBank)
      {
        case 0:
          table = getIntArray(0);
          break;
        case 1:
          table = getIntArray(0);
          break;
        case 2:
          table = getIntArray(0);
          break;
        case 3:
          table = getIntArray(0);
          break;
        case 4:
          table = getIntArray(0);
          break;
        case 5:
          table = getIntArray(0);
          break;
        default:
          break;
      }
      StringTable.indexes = table;
    }
    if (!surveyLocked)
    {
      // surveys are kept in banks of 50 entries each
      if (codeEntryActive && surveyCode <= 199 && surveyCode >= 0)
      {
        // A preset index is split into a bank and an entry by repeated steps of 50, with the bank
        // toggling between 0 and 1. For example, 120 goes to bank 1 and 70, then to bank 0 and 20,
        // so entry 20 of bank 0 is used.
        surveyBank = 0;
        while (surveyCode > 49)
        {
          if (surveyBank + 1 < 2)
          {
            surveyBank++;
          }
          else
          {
            surveyBank = 0;
          }
          surveyCode -= 50;
        }
        if ((surveyEntry = surveyCode) <= -1)
        {
          surveyEntry = 0;
        }
        // A preset applies to one call only; later calls go back to random steps.
        codeEntryActive = false;
        surveyCode = -1;
      }
      else
      {
        // Moves ahead a few entries at random. For example, 48 plus 3 gives 51, which becomes
        // entry 1 of the other bank.
        if ((surveyEntry += randomRange(1, 5)) > 199)
        {
          surveyEntry -= 199;
        }
        if (surveyEntry > 49)
        {
          surveyEntry -= 50;
          if (surveyBank + 1 < 2)
          {
            surveyBank++;
          }
          else
          {
            surveyBank = 0;
          }
          if (surveyEntry <= -1)
          {
            surveyEntry = 0;
          }
        }
      }
    }
    // The state is saved before the load, so the chosen bank and index are recorded even when
    // loading fails.
    saveGame();
    int entry = surveyEntry;
    try
    {
      // A bank outside the switch leaves -1 as the resource id.
      int resourceId = -1;
      switch (surveyBank)
      {
        case 0:
          resourceId = 587137364;
          break;
        case 1:
          resourceId = 587137391;
          break;
        case 2:
          resourceId = 0;
          break;
        case 3:
          resourceId = 0;
          break;
        default:
          break;
      }
      byte[] data = loadBytes(resourceId);
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream dataStream = new DataInputStream(byteStream);
      survey.load(dataStream, entry);
      dataStream.close();
      byteStream.close();
    }
    catch (Exception e)
    {
      // Any failure while loading is only printed; loadedSurvey is still the freshly created
      // StringTable and is shown below all the same.
      System.out.println(new StringBuffer().append("unable to load archived survey SINGLE").append(e).toString());
    }
    // -1 means no limit on list entries, and 0 keeps the default list height.
    showSurvey(loadedSurvey, -1, 0);
    // Asks for a collection once the temporary byte streams are out of scope.
    System.gc();
    return surveyId;
  }

  /**
   * Makes survey current, then rebuilds the pick list (sorted by text and capped at maxEntries
   * when that is positive) and the board (capped by roundNumber). Both read the same answer array, and
   * the board is never cut down by maxEntries.
   */
  private static void showSurvey(StringTable survey, int maxEntries, int listHeight)
  {
    currentSurvey = survey;
    // The panel takes nine tenths of each screen side; a 240-pixel width gives 240 - 24 = 216.
    int panelWidth = screenWidth - screenWidth / 10;
    int panelHeight = screenHeight - screenHeight / 10;
    if (listHeight > 0)
    {
      panelHeight = listHeight;
    }
    int height = panelHeight;
    background.setSize(panelWidth, height);
    // With no labels there are no rows, so fitCount is skipped.
    if (textLines.length == 0)
    {
      capacity = 0;
    }
    else
    {
      capacity = fitCount(height);
    }
    Glyph[] answers = currentSurvey.answers;
    int limit = maxEntries;
    Glyph[] entries = answers;
    answerEntries = answers;
    activeCount = 0;
    firstVisible2 = 0;
    if (answerEntries != null)
    {
      activeCount = entries.length;
      if (limit > 0 && activeCount > limit)
      {
        activeCount = limit;
      }
      // Starts from the identity order, so row i points at answer i before sorting.
      for (int index = 0; index < activeCount; index++)
      {
        indices[index] = index;
      }
      // sort the list entries by their text
      for (int outer = 0; outer < activeCount - 1; outer++)
      {
        // Exchange sort on each answer's text as a String; any out-of-order pair is swapped, so
        // when it ends the rows are in ascending text order. The cost grows with the square of
        // activeCount.
        for (int inner = outer + 1; inner < activeCount; inner++)
        {
          if (String.valueOf(answerEntries[indices[outer]].chars).compareTo(String.valueOf(answerEntries[indices[inner]].chars)) > 0)
          {
            int swap = indices[outer];
            indices[outer] = indices[inner];
            indices[inner] = swap;
          }
        }
      }
      int leftMargin = gamePadding();
      // Labels fill the panel less a margin on each side.
      int labelWidth = background.width - (leftMargin + gamePadding());
      for (int row = 0; row < activeCount; row++)
      {
        char[] text = answerEntries[indices[row]].chars;
        // Every filled label starts hidden; labels past activeCount keep their old text.
        textLines[row].visible = false;
        textLines[row].font = smallFont;
        textLines[row].setChars(text);
        textLines[row].truncate(labelWidth, true);
      }
      layoutList();
      layout();
      paintTiles();
    }
    Glyph[] boardSource = currentSurvey.answers;
    int currentLevel = roundNumber;
    Glyph[] boardEntries = boardSource;
    answerSlots = boardSource;
    currentMode = currentLevel;
    boardAnswerCount = boardEntries.length;
    // Level 1 boards have 8 slots and all others 6; clamp then reduces boardAnswerCount against
    // that number.
    boardSlotCount = currentLevel != 1 ? 6 : 8;
    boardAnswerCount = clamp(boardAnswerCount, boardSlotCount);
    // Each new survey starts the board score at zero.
    boardScore.setValue(0);
    for (int row = 0; row < buttons.length; row++)
    {
      buttons[row].isActive = false;
      buttons[row].upperStrip.visible = false;
      buttons[row].title.visible = false;
      // A row is live, showing cover frame 0 with its points and text, only if it lies within both
      // the count and the slots and scores above zero. For example, on level 2 with 7 answers,
      // rows 0 to 5 can be live and row 6 gets blank frame 3.
      if (row < boardAnswerCount && row < boardSlotCount && boardEntries[row].points != 0)
      {
        buttons[row].panel.setState(0, false);
        buttons[row].panel.visible = true;
        buttons[row].upperStrip.setValue(boardEntries[row].points);
        buttons[row].title.setChars(boardEntries[row].chars);
        buttons[row].title.truncate(35, true);
        buttons[row].lowerStrip.visible = true;
      }
      else
      {
        buttons[row].panel.visible = true;
        buttons[row].panel.setState(3, false);
        buttons[row].lowerStrip.visible = false;
        buttons[row].title.visible = false;
      }
    }
    layoutActive = true;
    boardScore.visible = true;
    backgroundPanel.visible = true;
    layoutButtons();
  }

  /**
   * Hides the survey title dialog and asks for a redraw.
   */
  private static void closeDialog()
  {
    dialogA.setEnabled(false);
    setLabels(2);
  }

  /**
   * A textId of 0 clears the hint with null text rather than looking up a string.
   */
  private static void setHint(int textId)
  {
    char[] text = null;
    if (textId != 0)
    {
      text = getString(textId).toCharArray();
    }
    listCaption.setChars(text);
    layout();
  }

  /**
   * Uncovers the board row with frame 2 and queues effect 0, but only for a scoring answer inside
   * the board slots, then takes the answer off the list whether it scored or not.
   */
  private static void revealAnswer(int index)
  {
    setListMode(5);
    int slot = index;
    if (index < boardSlotCount && answerSlots[slot].points != 0)
    {
      pendingSound = 0;
      buttons[slot].panel.setState(2, false);
      buttons[slot].lowerStrip.visible = false;
    }
    removeFromList(index);
  }

  /**
   * Hides the last row's label and marker, finds the row that holds index, and shifts the later
   * ids and label texts up by one. For example, ids [3,0,2] with index 0 become [3,2]. index must
   * be among the listed rows.
   */
  private static void removeFromList(int index)
  {
    activeCount--;
    textLines[activeCount].visible = false;
    rowOverlays[activeCount].visible = false;
    int position = -1;
    // Scans up to the old last row, which is now at activeCount after the decrement.
    for (int row = 0; row <= activeCount; row++)
    {
      if (indices[row] == index)
      {
        position = row;
        break;
      }
    }
    for (int row = position; row < activeCount; row++)
    {
      indices[row] = indices[row + 1];
      textLines[row].setChars(new String(textLines[row + 1].getBuffer(), 0, textLines[row + 1].length).toCharArray());
    }
    layoutList();
    paintTiles();
  }

  /**
   * Fits the list window to the rows still listed: it never holds more rows than there are, its
   * first row keeps it inside the list and the focus stays on a listed row. Each label is then
   * shown only inside that window, which hides the labels of rows taken off the list.
   */
  private static void layoutList()
  {
    if (capacity > activeCount)
    {
      capacity = activeCount;
    }
    if (firstVisible2 > activeCount - capacity)
    {
      firstVisible2 = activeCount - capacity;
    }
    if (firstVisible2 < 0)
    {
      firstVisible2 = 0;
    }
    if (listFocus >= activeCount)
    {
      listFocus = activeCount - 1;
    }
    if (listFocus < 0)
    {
      listFocus = 0;
    }
    for (int row = 0; row < textLines.length; row++)
    {
      textLines[row].visible = isTileVisible(row);
    }
  }

  /**
   * Every mode change restarts the mode timer frame, even for modes with no branch below.
   */
  private static void setListMode(int mode)
  {
    frame = 0;
    dialogMode = mode;
    if (mode == 0)
    {
      dialogA.setEnabled(false);
      setRevealed(false);
      return;
    }
    if (dialogMode == 1)
    {
      setRevealed(false);
      dialogA.setEnabled(true);
      // The title dialog keeps its current width, may use half the screen height, is centred
      // across the screen and sits one sixteenth of the height from the top.
      dialogA.setCharText(currentSurvey.chars, dialogA.getBoxWidth(), screenHeight / 2);
      dialogA.setOrigin((screenWidth - dialogA.getBoxWidth()) / 2, screenHeight / 16);
      dialogA.deactivate();
      setLabels(3);
      return;
    }
    if (dialogMode == 2)
    {
      // Shows the list from its first row.
      reset();
      setRevealed(true);
      int margins = gamePadding() << 1;
      int maxHeight = screenHeight - screenHeight / 16;
      int height;
      // Full height is every row (less the trailing spacing) plus two margins plus the footer. If
      // that exceeds fifteen sixteenths of the screen, only the rows that fit are kept and the
      // panel is sized around them.
      if ((height = activeCount * getTileStride() - getGap() + margins + getScoreHeight()) > maxHeight)
      {
        int rowsHeight = (capacity = fitCount(maxHeight)) * getTileStride() - getGap();
        int edge = gamePadding();
        // The shift binds after the addition, so this adds 2 × (margin + 1.5 line heights); a
        // margin of 4 and a line height of 12 add (4 + 18) × 2 = 44.
        height = rowsHeight + (edge + upArrowSprite.height * 3 / 2 << 1);
      }
      else
      {
        capacity = fitCount(height);
      }
      if (inGame)
      {
        // Ten extra pixels while a round is ready.
        height += 10;
      }
      background.setHeight(height);
      layout();
      dialogA.setEnabled(false);
      setFramePosition((screenWidth - background.width) / 2, (screenHeight - background.height) / 2);
      setLabels(3);
      return;
    }
    if (dialogMode == 3)
    {
      dialogA.setEnabled(false);
      // Moves the panel fully past the left edge at the same vertical centre.
      setFramePosition(-background.width, (screenHeight - background.height) / 2);
      setLabels(2);
    }
  }

  /**
   * A non-positive height defaults to seven eighths of the screen. The dialog is fifteen
   * sixteenths wide at x = width/32, which centres it: a 240-pixel screen gives width 225 at x 7.
   * Button layout 2 is always used.
   */
  private static void showMessage(int textId, int height)
  {
    if (height <= 0)
    {
      height = screenHeight - screenHeight / 8;
    }
    dialogShown = true;
    dialogB.reset();
    setDialogButtons(2);
    dialogB.setTextResource(textId, screenWidth - screenWidth / 16, height);
    dialogB.setOrigin(screenWidth / 32, (screenHeight - dialogB.getScrollEnd()) / 2);
    dialogB.setEnabled(true);
    dialogB.deactivate();
    setLabels(3);
  }

  /**
   * Same layout as the text-id version, with the button layout chosen by the caller and the redraw
   * requested first.
   */
  private static void showMessage(char[] text, int buttonLayout, int flags)
  {
    setLabels(3);
    int height = screenHeight - screenHeight / 8;
    dialogShown = true;
    dialogB.reset();
    setDialogButtons(buttonLayout);
    dialogB.setCharText(text, screenWidth - screenWidth / 16, height);
    dialogB.setOrigin(screenWidth / 32, (screenHeight - dialogB.getScrollEnd()) / 2);
    dialogB.setEnabled(true);
    dialogB.deactivate();
  }

  /**
   * Speech bubble: the speaker's position fills speakerRect, the dialog's right edge is placed on
   * the anchor's x (but never left of x = 5), it is raised by its height less the pointer's, so
   * the pointer below the body reaches down to the anchor, and the pointer aims at the anchor.
   */
  private static void showBubble(char[] text, Actor speaker)
  {
    speakerRect.reset();
    dialogShown = true;
    dialogB.reset();
    setDialogButtons(3);
    dialogB.setCharText(text, screenWidth - screenWidth / 16, 0);
    dialogB.adjustLayout(screenWidth / 16);
    speaker.copyBoundsTo(speakerRect, true);
    int offset = dialogB.getScrollEnd() - dialogB.getExtraOffset();
    int left;
    if ((left = speakerRect.x - dialogB.getBoxWidth()) < 5)
    {
      left = 5;
    }
    dialogB.setOrigin(left, speakerRect.y - offset);
    dialogB.clampScroll(speakerRect.x);
    dialogB.setEnabled(true);
    dialogB.deactivate();
    setLabels(3);
  }

  /**
   * Looks up button images from a layoutTable row and installs them in dialogB, with fontMedium as
   * the choice cursor.
   */
  private static void setDialogButtons(int layoutRow)
  {
    GameScreen first = panelImages[layoutTable[layoutRow][0]];
    // an index of 3 means the dialog has no second button
    GameScreen second = layoutTable[layoutRow][1] == 3 ? null : panelImages[layoutTable[layoutRow][1]];
    int fillColor = layoutTable[layoutRow][2];
    dialogB.init(first, fillColor, second, fontMedium);
  }

  /**
   * Reapplies the looks saved by startMode. Part p is stored for slot 2 - p, so memberLooks[..][2]
   * goes to slot 0; five members per team are assumed.
   */
  private static void restoreAppearance()
  {
    for (int index = 0; index < 10; index++)
    {
      ActorSet team;
      int member;
      if (index < 5)
      {
        team = homeTeam;
        member = index;
      }
      else
      {
        team = rivalTeam;
        member = index - 5;
      }
      team.actors[member].setPart(0, memberLooks[index][2][0], memberLooks[index][2][1]);
      team.actors[member].setPart(1, memberLooks[index][1][0], memberLooks[index][1][1]);
      team.actors[member].setPart(2, memberLooks[index][0][0], memberLooks[index][0][1]);
    }
  }

  /**
   * skill acts as a percentage: randomRange(0, 1000) <= skill × 10, so 95 gives a threshold of 950 and
   * about a 95% chance of a correct answer. Otherwise a wrong entry is drawn at random, and a
   * correct one is returned when no wrong entry is left.
   */
  private static int pickRivalAnswer(int skill)
  {
    if (randomRange(0, 1000) <= skill * 10)
    {
      return getNthVisible(roundNumber);
    }
    int currentLevel = roundNumber;
    int remaining;
    if ((remaining = activeCount - countVisible(currentLevel)) == 0)
    {
      return getNthVisible(currentLevel);
    }
    // Scales the draw by 1000 and then divides, giving a skip count within the remaining wrong
    // entries; the scan returns the entry where the count runs out.
    int skip = randomRange(0, remaining * 1000) / 1000;
    int slots = currentLevel == 1 ? 8 : 6;
    for (int row = 0; row < activeCount; row++)
    {
      int id = indices[row];
      // Wrong here means no points, or an index past the board slots for this level.
      if (answerEntries[id].points == 0 || id >= slots)
      {
        if (skip == 0)
        {
          return indices[row];
        }
        skip--;
      }
    }
    return 0;
  }

  private static void answerChosen(int index, boolean first)
  {
    Glyph answer = currentSurvey.answers[index];
    // 1 marks a wrong pick: no points, or past the 8 or 6 board slots.
    int wrong = answer.points == 0 ? 1 : 0;
    if (index >= (roundNumber == 1 ? 8 : 6))
    {
      wrong = 1;
    }
    int chosen = index;
    switch (currentStage)
    {
      // Two-sided picking: the pick is stored for its side, a miss by the first side is flagged,
      // and getScoreFlags together with the wrong flag decides the turn, whether the pick is
      // revealed, and whether changed is set. Every path hides the buzzer layout, the dialog and
      // the list, then sets speed to 2.
      case 1:
        {
          int pick = chosen;
          int side;
          if (first)
          {
            playerPick = pick;
            side = 0;
          }
          else
          {
            rivalPick = pick;
            side = 1;
          }
          // Any outcome other than a first-side miss clears both miss flags.
          if (wrong != 0 && first)
          {
            dirtyFlagA = true;
          }
          else
          {
            dirtyFlagA = false;
            showHint = false;
          }
          boolean[] flags;
          boolean secondFlag = (flags = getScoreFlags())[1];
          if (flags[0])
          {
            if (!first)
            {
              revealAnswer(pick);
            }
            else if (secondFlag)
            {
              scheduleEvent(1, 2);
              changed = true;
            }
            else
            {
              scheduleEvent(2, 1);
              if (first && side == 0)
              {
                changed = true;
                if (wrong != 0)
                {
                  pendingRefresh = true;
                  revealAnswer(pick);
                }
              }
            }
          }
          else if (wrong != 0)
          {
            if (side == 1)
            {
              scheduleEvent(1, 2);
            }
            else
            {
              scheduleEvent(2, 1);
            }
            pendingRefresh = true;
            changed = true;
            setRevealed(false);
            revealAnswer(pick);
          }
          else
          {
            if (first)
            {
              changed = true;
            }
            else
            {
              revealAnswer(pick);
            }
            if (side != 0)
            {
              scheduleEvent(2, 1);
            }
            else
            {
              scheduleEvent(1, 2);
            }
          }
          buzzerPanel.visible = false;
          dialogA.setEnabled(false);
          setRevealed(false);
          speed = 2;
          return;
        }
      // Team round: input is locked, highlights are cleared and the buzzer display is reset and
      // recentred. A wrong pick adds a strike, gives every member mood 2 and reveals the pick. A
      // right pick only sets the flags and the moods, and does not call revealAnswer on this path.
      case 2:
        {
          int isWrong = wrong;
          int pick = chosen;
          setInputLocked(true);
          for (int member = 0; member < homeTeam.actors.length; member++)
          {
            homeTeam.actors[member].setHighlighted(false);
          }
          statusPanel.setState(buzzerFrame, true);
          titlePanel.visible = false;
          turnMarker.visible = false;
          strikesHidden = false;
          homeScoreLabel.visible = false;
          hintBox.visible = false;
          titlePanel.x = screenWidth / 2;
          statusPanel.x = screenWidth / 2;
          if (isWrong != 0)
          {
            pendingRefresh = true;
            changed = true;
            setRevealed(false);
            homeStrikes++;
            for (int member = 0; member < homeTeam.actors.length; member++)
            {
              homeTeam.actors[member].setFrame(2);
            }
            revealAnswer(pick);
            return;
          }
          // Index 0 is the first answer in survey order, not the first list row.
          if (pick == 0)
          {
            ended = true;
          }
          for (int member = 0; member < homeTeam.actors.length; member++)
          {
            homeTeam.actors[member].setFrame(1);
          }
          changed = true;
          dialogA.setEnabled(false);
          setRevealed(false);
          return;
        }
      // Bonus round: the pick is always revealed first. A wrong pick adds a bonus strike and
      // queues its own effect, and a pick of index 0 queues a different one.
      case 3:
        {
          int isWrong = wrong;
          int pick = chosen;
          revealAnswer(chosen);
          if (isWrong != 0)
          {
            pendingSound = 184549636;
            setRevealed(false);
            rivalStrikes++;
            activeButton.setFrame(2);
            return;
          }
          if (pick == 0)
          {
            pendingSound = 184549633;
          }
          activeButton.setFrame(1);
          return;
        }
      // Final round, with one survey per currentIndex. On the player's turn the pick goes into slot
      // [0] and a second pick at skill 95 is drawn after the player's pick leaves the list.
      // Otherwise a pick equal to slot [0] is rejected and only removed, so the same survey stays
      // open.
      case 4:
        {
          int accepted = 1;
          if (!cardMode)
          {
            if (chosen != choiceMatrix[currentIndex][0])
            {
              choiceMatrix[currentIndex][1] = chosen;
            }
            else
            {
              pendingSound = 0;
              setRevealed(false);
              removeFromList(chosen);
              accepted = 0;
            }
          }
          else
          {
            removeFromList(chosen);
            choiceMatrix[currentIndex][0] = chosen;
            choiceMatrix[currentIndex][1] = pickRivalAnswer(95);
          }
          if (accepted != 0)
          {
            archives[currentIndex] = currentSurvey;
            // After the last survey the game moves to phase 6; before that the next survey is
            // shown with at most 10 entries.
            if (++currentIndex == archives.length)
            {
              changeState(6);
              return;
            }
            // The second pass reuses the surveys stored on the first pass, so both passes cover
            // the same questions.
            if (!cardMode)
            {
              showSurvey(archives[currentIndex], 10, finalListHeight);
            }
            else
            {
              encodedShort = pickSurvey(encodedShort);
              showSurvey(currentSurvey, 10, finalListHeight);
            }
            setListMode(1);
          }
          break;
        }
      default:
        break;
    }
  }

  /**
   * Locking withdraws the confirmation the team turn waits for (flashing), so the question cannot
   * be called up again while a pick is scored; the next turn sets it again once the marker has
   * reached its player. Unlocking sets it at once.
   */
  private static void setInputLocked(boolean locked)
  {
    flashing = !locked;
  }

  /**
   * Fills a text template with value and then number, in that order.
   */
  private static char[] formatText(int textId, char[] value, int number)
  {
    String[] values = {String.valueOf(value), String.valueOf(number)};
    return formatArgs(getString(textId), values).toCharArray();
  }

  private static char[] formatText(int textId, char[] value)
  {
    String[] values = {String.valueOf(value)};
    return formatArgs(getString(textId), values).toCharArray();
  }

  /**
   * Records the stage and both scores, which startMode case 5 restores later.
   */
  private static void saveProgress()
  {
    progressSaved = true;
    savedRoundsPlayed = roundsPlayed;
    savedHomeScore = homeTeam.score;
    savedRivalScore = rivalTeam.score;
    saveGame();
  }

  /**
   * Ends a setup run on the worker thread: the objects the setup replaced are collected before
   * play resumes, and the next frame is painted in full.
   */
  private static void finishSetup()
  {
    System.gc();
    needsRepaint = true;
  }

  /**
   * Resets the state for currentStage; finishSetup runs afterwards for every mode, unknown ones
   * included.
   */
  public static void startMode()
  {
    switch (currentStage)
    {
      // New game: clears the preparation flags, starts at roundNumber 1 and roundsPlayed 0 with
      // zero scores and a default player name, and gives every member except home member 0 a
      // random look.
      case 0:
        {
          faceOffActors[0].reset();
          faceOffActors[1].reset();
          actorsReady = false;
          homeActorsPrepared = false;
          rivalActorsPrepared = false;
          finalActorsPrepared = false;
          menuDirty = false;
          roundNumber = 1;
          roundsPlayed = 0;
          homeTeam.score = 0;
          rivalTeam.score = 0;
          helpText = getString(570360151);
          for (int teamIndex = 0; teamIndex < 2; teamIndex++)
          {
            int member;
            ActorSet team;
            byte styleSet;
            if (teamIndex == 0)
            {
              member = 1;
              team = homeTeam;
              styleSet = 0;
            }
            else
            {
              member = 0;
              team = rivalTeam;
              // The home team always uses style set 0, while the rival team draws one.
              styleSet = (byte) randomRange(0, 4);
            }
            for (; member < team.actors.length; member++)
            {
              Actor avatar = team.actors[member];
              // Dividing a draw from 0 to 999 by 500 gives a variant of 0 or 1.
              byte variant = (byte) (randomRange(0, 999) / 500);
              for (int part = 0; part < 3; part++)
              {
                // Parts are applied in reverse slot order; shades are drawn only for slots 1 and
                // 0, and slot 2 keeps shade 0.
                int slot = 2 - part;
                byte[] choices;
                byte look = (choices = pickLooks(part, variant, styleSet))[randomRange(0, choices.length)];
                byte shade = 0;
                if (slot == 1)
                {
                  shade = (byte) randomRange(0, 3);
                }
                else if (slot == 0)
                {
                  shade = (byte) randomRange(0, 1);
                }
                avatar.setPart(slot, look, shade);
                memberLooks[member + teamIndex * team.actors.length][part][0] = look;
                memberLooks[member + teamIndex * team.actors.length][part][1] = shade;
                // Yields between steps so other threads can run during this long setup loop.
                Thread.yield();
              }
              Thread.yield();
            }
            Thread.yield();
          }
          // The board's panels (buttons, score box, defaultPanel) take their frames from group
          // 1, which initLayout measures.
          loadGroup(1, 0);
          // Graphics are built under lock so they do not overlap with mode 1's check of
          // archiveLoaded.
          synchronized (lock)
          {
            restoreAppearance();
            initLayout();
          }
          menuDirty = true;
          break;
        }
      case 1:
        loadHintImage();
        synchronized (lock)
        {
          // Builds the graphics only when no earlier call has marked them ready.
          if (!archiveLoaded)
          {
            restoreAppearance();
            initLayout();
          }
        }
        Thread.yield();
        loadGroup(0, 0);
        // The flag is set under the same lock that guards the check above.
        synchronized (lock)
        {
          archiveLoaded = true;
          break;
        }
      case 2:
        homeStrikes = 0;
        turnPlayer = 255;
        inGame = false;
        flashing = false;
        pendingIndex = 0;
        maxWidth = 0;
        // The label font is loaded once and then reused by the status label made below.
        if (font == null)
        {
          (font = new TextFont()).setBounds(570556785, 587333991);
          hintBox.font = font;
        }
        homeRoundState.finished = false;
        // Each round timer starts stopped at 7 seconds.
        homeRoundState.result = 7;
        // The current board score is carried only when roundLost is set.
        if (homeStealing = roundLost)
        {
          pendingPoints = boardScore.value;
        }
        try
        {
          hintBox = new TextLine(font);
          loadGroup(2, 0);
          nextScreen = new GameScreen(loadResource(570491192));
          if (!homeActorsPrepared)
          {
            for (int member = 0; member < homeTeam.actors.length; member++)
            {
              homeTeam.actors[member].prepare();
            }
            homeActorsPrepared = true;
          }
          // Reached only when nothing above throws; an exception is printed and leaves inGame
          // false.
          inGame = true;
          break;
        }
        catch (Exception e)
        {
          System.out.println(new StringBuffer().append("ERROR 123 ").append(e).toString());
          break;
        }
      case 3:
        rivalStrikes = 0;
        // Rival round: moveMode 3, no rival strikes yet (rivalStrikes), and rival member 0 answers
        // first.
        moveMode = 3;
        waiting = true;
        pendingOp = 0;
        rivalStageLoaded = false;
        activeButton = rivalTeam.actors[0];
        rivalRoundState.finished = false;
        rivalRoundState.result = 7;
        loadGroup(initialValue, 0);
        if (!rivalActorsPrepared)
        {
          for (int member = 0; member < rivalTeam.actors.length; member++)
          {
            rivalTeam.actors[member].prepare();
          }
          rivalActorsPrepared = true;
        }
        rivalStageLoaded = true;
        skipInputFlag = true;
        break;
      case 4:
        currentIndex = 0;
        gapY = 0;
        finished = false;
        finalListHeight = 0;
        menuVisible = false;
        // The counts of leftXTweens cover all four slot arrays, so the others must be at least as
        // long.
        for (int slot = 0; slot < leftXTweens.length; slot++)
        {
          leftXTweens[slot].reset();
          rightXTweens[slot].reset();
          leftYTweens[slot].reset();
          rightYTweens[slot].reset();
        }
        for (int slot = 0; slot < bottomSlots.length; slot++)
        {
          bottomSlots[slot].reset();
        }
        leftRect.reset();
        panelS.reset();
        centerRect.reset();
        flagP = false;
        flagQ = false;
        mainRect.reset();
        leftPlayer = homeTeam.actors[0];
        rightPlayer = homeTeam.actors[1];
        alignY = 0;
        if (!finalActorsPrepared)
        {
          leftPlayer.prepare();
          rightPlayer.prepare();
          finalActorsPrepared = true;
        }
        // Each copy is taken right after the load before it, so it keeps the dialogScene or
        // bonusDigits value current at that moment.
        loadGroup(3, 0);
        menuScreenAlt = dialogScene;
        backScreen2 = bonusDigits;
        loadGroup(4, 0);
        menuScreen = dialogScene;
        menuVisible = true;
        break;
      case 5:
        roundsPlayed = savedRoundsPlayed;
        homeTeam.score = savedHomeScore;
        rivalTeam.score = savedRivalScore;
        // roundNumber follows roundsPlayed only for 2 and 3; 3 gives round 3, while 4 or 0 gives
        // round 1.
        roundNumber = roundsPlayed < 4 && roundsPlayed > 1 ? roundsPlayed : 1;
        break;
      default:
        break;
    }
    finishSetup();
  }

    /*
 * Members only GameCanvas needs: touch input mapped onto the keys the game already handles, the
 * canvas size change and the stop before the MIDlet is destroyed after a platform request.
 */
    /**
     * Key code the last pointer press was turned into, released again by pointerReleased.
     */
    private static int pointerKey;

    /**
     * A touch at x acts as the key under that part of the screen: the left third as the left soft
     * key, the right third as the right soft key and the middle as fire (confirm). handleKey then
     * treats it like that key press, soft-key swapping included.
     */
    public static void pointerPressedAt(int x) {
        if (x < screenWidth / 3) {
            pointerKey = leftSoftKeyCode;
        } else if (x >= screenWidth - screenWidth / 3) {
            pointerKey = rightSoftKeyCode;
        } else {
            pointerKey = canvas.getKeyCode(Canvas.FIRE);
        }
        handleKey(pointerKey, true);
    }

    /**
     * Lifting the pointer releases the key the press was turned into.
     */
    public static void pointerReleased() {
        handleKey(pointerKey, false);
    }

    /**
     * Takes the canvas's new size, as at start-up, and asks for the next frame to be painted in
     * full.
     */
    public static void canvasSizeChanged() {
        setCanvasSize(canvas.getWidth(), canvas.getHeight());
        needsRepaint = true;
    }

    /**
     * The MIDlet is about to be destroyed after a platform request: the frame loop ends after its
     * current pass, as on the exit screen, and the sound stops.
     */
    public static void stopForExit() {
        gameThread = null;
        stopSound();
    }

}
