/*
 * Draws and animates the game screen, keeping nearly all of its state in static fields shared by
 * painting and updating. paintScene picks what to draw from sceneId; inside scene 101 it also uses
 * subState and activeScreen, and it draws while holding the midlet's monitor. pauseGame and
 * resumeGame drop and restart the canvas thread and the looping music, and startThread runs the
 * midlet on one of ten worker slots, one at a time. updateBoard uses 10-bit fixed-point helpers to
 * drop the actors, scroll the board and move the pointer between actors. Flags such as mustPaint,
 * bgFill and the ready flags control what each frame draws.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Instances of this class also serve as drawable images: overlayScene and the splash, scene,
 * loading and transition fields hold GameScreen objects that are placed with draw or drawAligned
 * and measured with getWidth and getHeight.
 */
public final class GameScreen {
    private int width;
    private int height;
    private static Cell[] cells;
    private static Slot[] slots;
    private static Panel scorePanel;
    private static int strikeCount;
    private static boolean initialized;
    private static Rect screenRect;
    private static int cursorX;
    private static int cursorY;
    private static int cursorIndex;
    private static Backdrop cursorSprite;
    private static TextBox[] buttons3;
    private static Label[] labels2;
    private static int[] answerOrder;
    private static Sprite highlightSprite;
    private static Sprite shadowSprite;
    private static TextBox currentScreen;
    private static int elapsed;
    private static boolean needsCleaning;
    /**
     * Scratch rectangle kept as a field, so no new Rect is allocated each frame.
     */
    private static Rect tempRect = new Rect();
    public static GameScreen logoImage;
    private static GameScreen backImage;
    private static GameScreen titleImage;
    private static GameScreen frameImage;
    private static BitmapFont bitmapFont;
    private static GameCanvas canvas;
    public static GameMIDletFAMFEUD midlet;
    /**
     * Ten slots for worker threads that run the midlet; startThread fills the slot given by its
     * index argument.
     */
    public static Thread[] threads = new Thread[10];
    public static int threadIndex;
    /**
     * Set while a worker thread is still alive; in scene 101 paintScene then covers the frame with
     * busyColor.
     */
    private static boolean threadBusy = false;
    /**
     * paintScene returns at once unless this is set; log sets it, and a frame that completes
     * without an exception clears it.
     */
    private static boolean mustPaint = true;
    /**
     * Starts true, so the first resumeGame call starts the canvas thread.
     */
    private static boolean paused = true;
    private static boolean clearToWhite = false;
    private static int screenHeight;
    private static int screenWidth;
    private static long lastTickTime;
    private static long tickInterval;
    private static long lastFrameTime;
    private static Thread gameThread;
    private static int frameCount;
    /**
     * When true, the next paint clears the whole screen to bgColor once and then resets the flag;
     * scenes 9 to 13 set it again every frame.
     */
    private static boolean bgFill = true;
    private static int bgColor = 0;
    /**
     * Equals (15 << 16) + (46 << 8) + 114 = 994930, as rgb shows.
     */
    private static int busyColor = rgb(15, 46, 114);
    private static int accentColor = rgb(252, 172, 4);
    private static String[] logLines = null;
    private static int logIndex;
    private static boolean soundEnabled = false;
    private static Player player = null;
    private static int currentSoundId = -1;
    private static Actor[] currentActors;
    private static boolean actorsPicked;
    private static Animation getPointPacked;
    private static Animation bottomBar;
    private static Animation layout;
    private static int leftValue;
    private static int rightValue;
    private static int hintOffset;
    private static int hintTimer;
    private static int hintState;
    private static GameScreen overlayScene;
    private static boolean questionReady;
    private static boolean showHint = false;
    private static int eventType = 0;
    private static int eventParam = 0;
    /**
     * Shared array that getScoreFlags overwrites and returns, so callers must read it before the
     * next call.
     */
    private static boolean[] scoreFlags = {false, false};
    private static int subState;
    private static int nextSubState;
    private static int pendingSound = -1;
    private static Animation answerPanel;
    private static Animation boardBox;
    private static Sprite pointer;
    private static boolean dropping;
    private static Tween[][] dropTweens;
    private static Point pointerPos;
    private static int bounceTime;
    private static int toIndex;
    private static int fromIndex;
    private static int scrollPos;
    private static int scrollTarget;
    private static Panel effectLayer;
    private static Point effectPos;
    private static TextBox scoreText;
    private static Tween[] jumpTweens;
    private static int pointerMode;
    private static boolean awaitingConfirm;
    private static RoundTimer roundTimer;
    private static boolean boardReady;
    private static boolean boardShown;
    private static int cellPaddingX;
    private static int cellPaddingY;
    private static int cellGap;
    private static Rect fromRect = new Rect();
    private static Rect toRect = new Rect();
    private static Animation bannerBox;
    private static Actor activeButton;
    private static boolean listDirty;
    private static Actor leftButton;
    private static Actor bannerSprite;
    private static Animation backgroundPanel2;
    private static Animation footerPanel;
    private static Animation centerBox;
    private static int menuSelection;
    private static Panel menuBox;
    private static Animation bottomPanel;
    private static boolean menuScreenReady;
    private static int menuScroll = 0;
    private static MenuEntry[] entries;
    private static TextBox menuButtons;
    private static Panel menuCursor;
    private static Animation detailBox;
    private static Animation cursorBox;
    private static int frameCounter;
    private static boolean softkeysSwapped;
    private static int leftSoftkey;
    private static int rightSoftkey;
    /**
     * Glyph strings for the bitmap font, indexed by leftSoftkey and rightSoftkey; an index of -1
     * draws nothing in that corner.
     */
    private static char[][] softkeyChars = {"\u00de".toCharArray(), "\u00c6".toCharArray(), "\u00c5".toCharArray(),
            "\u00d8".toCharArray()};
    private static boolean needsRedraw;
    private static boolean musicMuted;
    private static boolean gameStarted;
    private static boolean threadRetry;
    private static boolean menuVisible;
    private static boolean suspended;
    private static String playerName;
    private static boolean showResults;
    private static boolean debugInfo;
    private static int errorCode;
    private static int sceneId;
    private static int imageX;
    private static int imageY;
    private static int wipeProgress;
    private static int splashX;
    private static int splashY;
    private static GameScreen splashImage;
    private static GameScreen sceneImage;
    private static GameScreen loadingImage;
    private static int displayMode;
    private static String mp3;
    private static Rect bounds;
    private static int boundsColor;
    private static boolean menuActive;
    private static boolean hasCustomName;
    public static boolean screenReady;
    private static int roundIndex;
    private static ActorSet actorSetA;
    private static ActorSet actorSetB;
    private static Dialog dialogA;
    private static Dialog dialogB;
    private static Question question;
    private static int boardMode;
    private static int activeScreen;
    private static int pendingBoardMode;
    private static boolean eventPending;
    private static GameScreen transitionImage;
    private static int transitionType;
    private static int transitionX;
    private static int transitionY;
    private static int transitionWidth;
    private static int transitionHeight;
    private static boolean transitionActive;
    private static boolean transitionReady;

    /**
     * Draws one frame. Everything between the first clear and the final white fill runs under the
     * midlet's monitor, so code that synchronizes on the same object cannot change scene state
     * mid-frame. mustPaint is cleared only on the success path, so a frame that throws is
     * attempted again on the next call.
     */
    public static void paintScene(Graphics g) {
        if (!mustPaint) {
            return;
        }
        try {
            // This clear runs outside the monitor, before any scene drawing, so the scene paints
            // on top of it.
            if (bgFill) {
                clipToScreen(g);
                fillBackground(g, bgColor);
                bgFill = false;
            }

            synchronized (midlet) {
                try {
                    // Ids of 100 and above are game scenes: id 101 is the only one drawn here, and
                    // any other id falls to the debug text and the overlays below. Ids under 100
                    // are the simple full-screen cases in the else branch.
                    if (sceneId >= 100) {
                        switch (sceneId) {
                            case 101:
                                // In sub-states 0, 1 and 5 the round has no screen content yet.
                                // The busy fill and paintForeground below still run in those
                                // states.
                                if (subState != 5 && subState != 0 && subState != 1) {
                                    try {
                                        // Screens 7 and 8 draw nothing, not even the dialogs;
                                        // setSubState(0) switches to screen 8.
                                        if (activeScreen != 7 && activeScreen != 8) {
                                            switch (activeScreen) {
                                                case 1:
                                                    // Both ready flags are needed because the objects
                                                    // used here are built in steps. loadHintImage clears
                                                    // questionReady, which blanks this screen until it
                                                    // is set again.
                                                    if (questionReady && screenReady) {
                                                        try {
                                                            getPointPacked.paint(g);
                                                            paintAll(g);
                                                            currentActors[0].paint(g);
                                                            currentActors[1].paint(g);
                                                            layout.paint(g);
                                                            bottomBar.paint(g);
                                                            // The hint is centred horizontally at y = 90 and
                                                            // hidden while dialogB is enabled. Example:
                                                            // screenWidth 176 and a 100-pixel overlay give x =
                                                            // 88 - 50 = 38.
                                                            if (showHint && !dialogB.enabled) {
                                                                overlayScene.draw(g,
                                                                        (screenWidth >> 1) - (overlayScene.getWidth() >> 1), 90);
                                                            }
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                    break;
                                                case 2:
                                                    if (boardReady && screenReady) {
                                                        try {
                                                            // Once the round timer has expired, the overlay
                                                            // drawn under needsCleaning below is switched off
                                                            // for this and later frames.
                                                            if (roundTimer.expired) {
                                                                setNeedsCleaning(false);
                                                            }
                                                            answerPanel.paint(g);
                                                            paintAll(g);
                                                            // Draws every actor of set A. Their positions come
                                                            // from the drop tweens in updateBoard.
                                                            for (int q = 0; q < actorSetA.actors.length; q++) {
                                                                actorSetA.actors[q].paint(g);
                                                            }
                                                            boardBox.paint(g);
                                                            effectLayer.paint(g);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                    break;
                                                case 3:
                                                    if (listDirty && screenReady) {
                                                        bannerBox.paint(g);
                                                        paintAll(g);
                                                        activeButton.paint(g);
                                                    }
                                                    break;
                                                case 4:
                                                    if (menuScreenReady && screenReady) {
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
                                                            menuButtons.paint(g);
                                                            menuCursor.paint(g);
                                                            leftButton.paint(g);
                                                            bannerSprite.paint(g);
                                                            footerPanel.paint(g);
                                                            bottomPanel.paint(g);
                                                            menuBox.paint(g);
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
                                            if (needsCleaning) {
                                                cursorSprite.paint(g);
                                                highlightSprite.paint(g);
                                                shadowSprite.paint(g);
                                                for (int oi = 0; oi < buttons3.length; oi++) {
                                                    buttons3[oi].paint(g);
                                                }
                                                // Fills the bounds rectangle between the buttons and
                                                // the labels, so the labels stay readable on a solid
                                                // block.
                                                g.setColor(boundsColor);
                                                g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                                                for (int i = 0; i < labels2.length; i++) {
                                                    labels2[i].paint(g);
                                                }
                                                currentScreen.paint(g);
                                            }
                                            dialogB.paint(g);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Set by startThread when a previous worker is still alive.
                                // Filling the frame here hides the half-updated screen until the
                                // worker ends.
                                if (threadBusy) {
                                    fillBackground(g, busyColor);
                                }
                                paintForeground(g);
                                break;
                            default:
                                break;
                        }

                        // Only shown when debugInfo is set and errorCode is -1. It prints the mp3
                        // field at (10, 10), with anchor 20, which is TOP|LEFT in MIDP.
                        if (debugInfo && errorCode == -1) {
                            g.setColor(16711680);
                            g.drawString("S: " + mp3, 10, 10, 20);
                        }
                    } else {
                        switch (sceneId) {
                            case 2:
                            case 3:
                                clipToScreen(g);
                                fillBackground(g, 0);
                                g.setColor(16777215);
                                // Anchor 17 is HCENTER|TOP, so the dots sit centred horizontally
                                // with their top at mid-height.
                                g.drawString("...", screenWidth / 2, screenHeight / 2, 17);
                                break;
                            case 9:
                            case 10:
                            case 11:
                                // Scenes 9 to 13 ask for a full clear on the next frame, because
                                // the image they draw does not cover the whole screen.
                                bgFill = true;
                                if (sceneImage != null) {
                                    sceneImage.draw(g, imageX, imageY);
                                }
                                break;
                            case 12:
                                paintForeground(g);
                                bgFill = true;
                                splashImage.draw(g, splashX, splashY);
                                break;
                            case 13: {
                                bgFill = true;
                                g.setColor(0);
                                splashImage.draw(g, splashX, splashY);
                                // thickness of each of the ten wipe stripes grows with the progress
                                final int kk = (splashImage.getHeight() * wipeProgress << 2) / 1000 / 10 / 3 + 1;
                                for (int l = 0; l < 10; ++l) {
                                    final int aa = splashImage.getWidth();
                                    final int bb = imageY + splashImage.getHeight() * l / 10;
                                    for (int v = 0; v < kk; ++v) {
                                        // Each stripe line spans the image width starting at
                                        // imageX, using the colour set just above.
                                        g.drawLine(imageX, bb + v, imageX + aa, bb + v);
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
                        if (transitionActive) {
                            // Until the transition is ready, the paint thread sleeps 85 ms each
                            // frame instead of drawing, which slows repaints while the transition
                            // loads. pauseGame and resumeGame both set the flag.
                            if (!transitionReady) {
                                try {
                                    Thread.sleep(85L);
                                } catch (InterruptedException ignore) {
                                }
                            } else {
                                fillBackground(g, bgColor);
                                switch (transitionType) {
                                    case 2:
                                    case 5:
                                        paintFade(g, transitionX, transitionY, transitionWidth, transitionHeight);
                                        break;
                                    case 4:
                                        clipToScreen(g);
                                        fillBackground(g, 0);
                                        // When displayMode is not 1 and the image is smaller than
                                        // the screen in either direction, the accent colour fills
                                        // the margins around the centred image.
                                        if (displayMode != 1 && (transitionImage.getWidth() < screenWidth
                                                || transitionImage.getHeight() < screenHeight)) {
                                            fillBackground(g, accentColor);
                                        }
                                        if (transitionImage != null) {
                                            // Anchor 3 is HCENTER|VCENTER, so the image is centred
                                            // on the screen.
                                            transitionImage.drawAligned(g, screenWidth / 2, screenHeight / 2, 3, 0);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (menuVisible || menuActive) {
                            if (menuVisible) {
                                drawHeader(g);
                                paintLabels(g);
                            }
                            paintMenu(g);
                        }

                        if (bitmapFont != null) {
                            // When softkeysSwapped is set, the two codes trade corners. Anchor 36
                            // is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, both 2 pixels in from the
                            // screen edges.
                            int k = softkeysSwapped ? rightSoftkey : leftSoftkey;
                            int r = softkeysSwapped ? leftSoftkey : rightSoftkey;
                            // Scene 15 draws no softkey glyphs.
                            if (sceneId != 15) {
                                if (k != -1) {
                                    bitmapFont.drawChars(g, softkeyChars[k], 2, screenHeight - 2, 36);
                                }
                                if (r != -1) {
                                    bitmapFont.drawChars(g, softkeyChars[r], screenWidth - 2, screenHeight - 2, 40);
                                }
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("in menu " + e);
                    }

                    // Scenes 17, 32 and 42 skipped their background fill above, so the centred
                    // loading image is the last thing drawn over the rest of the frame.
                    if (sceneId == 42 || sceneId == 32 || sceneId == 17) {
                        loadingImage.draw(g, screenWidth / 2 - loadingImage.getWidth() / 2,
                                screenHeight / 2 - loadingImage.getHeight() / 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors inside the locked section are logged to the screen log rather than
                    // thrown on, so the white fill and the mustPaint reset still run.
                    log("Ex in Scenes.paint() (trace=\"" + (String) null + "\"): " + e.toString(), true);
                }
            }

            // Runs after everything else, so when set it covers the whole frame. pauseGame sets it
            // on every call.
            if (clearToWhite) {
                clipToScreen(g);
                fillBackground(g, 16777215);
            }
            mustPaint = false;
        } catch (Exception e) {
            // Any exception that escapes clears gameThread and leaves mustPaint set.
            gameThread = null;
        } catch (Error e) {
            e.printStackTrace();
            log("ERROR in Control.paint() (trace=\"" + (String) null + "\"): " + e.toString(), true);
            gameThread = null;
        }
    }

    /**
     * Does nothing when already paused, except setting clearToWhite. Otherwise it clears
     * gameThread, stops the current sound and asks for a full clear and a redraw.
     */
    protected static void pauseGame() {
        if (!paused) {
            gameThread = null;
            paused = true;
            suspended = true;
            needsRedraw = true;
            frameCounter = 0;
            stopSound();
            bgFill = true;
            transitionReady = true;
        }
        clearToWhite = true;
    }

    /**
     * Always marks the transition as ready. Only a paused game is restarted: the tick clock is
     * reset to now with a 1000 ms interval, and a new thread runs the canvas.
     */
    protected static void resumeGame() {
        transitionReady = true;
        if (paused) {
            paused = false;
            // Music restarts only for scenes 18 to 99, and only when not muted. stopSound runs
            // first so two players never overlap.
            if (sceneId < 100 && sceneId >= 18 && !musicMuted) {
                stopSound();
                playSound(184549634, true);
            }
            suspended = false;
            lastTickTime = System.currentTimeMillis();
            tickInterval = 1000L;
            (gameThread = new Thread(canvas)).start();
        }
    }

    /**
     * Only one worker runs at a time. If any slot still holds a live thread, nothing is started:
     * threadBusy and threadRetry are set, and threadIndex still records the slot that was asked
     * for.
     */
    private static void startThread(int index) {
        threadIndex = index;
        if (findRunningThread() == -1) {
            threadBusy = false;
            threads[index] = new Thread(midlet);
            threads[index].start();
            return;
        }
        threadBusy = true;
        threadRetry = true;
    }

    /**
     * Returns the lowest slot index holding a live thread, or -1 when every slot is empty or
     * finished.
     */
    private static int findRunningThread() {
        int found = -1;
        for (int i = 0; i < threads.length; i++) {
            if (threads[i] != null && threads[i].isAlive()) {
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
        // Font arguments 0, 0, 8 ask for the plain, small system font, which sets the line height
        // used to size the buffer.
        Font font = Font.getFont(0, 0, 8);
        if (logLines == null) {
            // The buffer is sized on first use to the number of lines of height plus 2 that fit on
            // the screen, and is kept afterwards.
            logLines = new String[screenHeight / (font.getHeight() + 2)];
        }
        int length;
        for (; message.length() > 0; message = message.substring(length)) {
            // Grows the prefix one character at a time while it stays narrower than screenWidth -
            // 4. Each pass stores the longest fitting piece and cuts it off the message.
            for (length = 0; length < message.length()
                    && font.stringWidth(message.substring(0, length + 1)) < screenWidth - 4; length++) {
            }
            logLines[logIndex] = message.substring(0, length);
            // The buffer is a ring, so once it is full the oldest line is overwritten.
            logIndex = (logIndex + 1) % logLines.length;
        }
        // repaint followed by serviceRepaints paints the new lines before log returns.
        mustPaint = true;
        ((Canvas) canvas).repaint();
        ((Canvas) canvas).serviceRepaints();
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
        // Clearing questionReady stops screen 1 from painting until the question is ready again.
        // hintState 2 and a zeroed timer restart the hint sequence.
        overlayScene = new GameScreen(loadResource(570491231));
        hintState = 2;
        hintTimer = 0;
        questionReady = false;
    }

    private static void pickActors() {
        // Runs once per round, until actorsPicked is cleared. Each set is indexed by the round
        // modulo its length: round 5 with three actors picks index 2.
        if (!actorsPicked) {
            currentActors[0] = actorSetA.actors[roundIndex % actorSetA.actors.length];
            currentActors[1] = actorSetB.actors[roundIndex % actorSetB.actors.length];
            currentActors[0].reset();
            currentActors[1].reset();
            actorsPicked = true;
        }
    }

    private static void scheduleEvent(int type, int param) {
        // Holds only one pending event, so a second call before it is handled overwrites the
        // first.
        eventType = type;
        eventParam = param;
        eventPending = true;
    }

    private static boolean[] getScoreFlags() {
        // Cases in order: leftValue 0 gives [true, true]; rightValue 0 gives [true, false]; a
        // value of 255 on either side clears flag 0 and leaves flag 1 as it was. Otherwise flag 0
        // is true and flag 1 is rightValue >= leftValue, so left 40 and right 70 give [true,
        // true].
        if (leftValue == 0) {
            scoreFlags[0] = true;
            scoreFlags[1] = true;
        } else if (rightValue == 0) {
            scoreFlags[0] = true;
            scoreFlags[1] = false;
        } else if (rightValue == 255) {
            scoreFlags[0] = false;
        } else if (leftValue == 255) {
            scoreFlags[0] = false;
        } else {
            if (rightValue < leftValue) {
                scoreFlags[1] = false;
            } else {
                scoreFlags[1] = true;
            }
            scoreFlags[0] = true;
        }
        return scoreFlags;
    }

    private static void pickAnswer() {
        // The bound passed to random depends on the score panel's mode. The result indexes
        // question.answers, so the question needs enough answers for that bound.
        if (scorePanel.mode == 0) {
            rightValue = random(100);
        } else {
            rightValue = random(80);
        }
        setActorText(question.answers[rightValue].text, currentActors[1]);
        hintState = 1;
    }

    private static void updateButtons(int result, boolean updateBar, boolean updateTop) {
        // The bar changes only from state 1. Result 1 moves it to state 2; any other result moves
        // it to state 3, queues a sound and hides the layout.
        if (updateBar && bottomBar.state == 1) {
            if (result == 1) {
                bottomBar.setState(2, true);
            } else {
                pendingSound = 184549635;
                bottomBar.setState(3, true);
                layout.visible = false;
            }
        }
        // The top panel changes only from state 0, to state 4, so repeated calls do not restart
        // it.
        if (updateTop && getPointPacked.state == 0) {
            getPointPacked.setState(4, true);
        }
    }

    private static void setSubState(int state) {
        // State 0 switches to screen 8, which paintScene skips, and returns without advancing.
        if (state == 0) {
            setActiveScreen(8);
            subState = state;
            return;
        }
        if (state == 2) {
            // Entering state 2 shows screen 5 when results are pending and screen 0 otherwise,
            // then starts a round through advanceSubState.
            if (showResults) {
                setActiveScreen(5);
            } else {
                setActiveScreen(0);
            }
        }
        subState = state;
        advanceSubState();
    }

    private static void requestSubState(int state) {
        // The new state applies immediately only from sub-state 5; otherwise it waits in
        // nextSubState.
        if (subState == 5) {
            setSubState(state);
            return;
        }
        nextSubState = state;
    }

    private static void advanceSubState() {
        if (subState == 0) {
            startRound();
            subState = 1;
            return;
        }
        // State 2 starts a new round but keeps subState at 2. Only state 0 moves on to 1.
        if (subState == 2) {
            startRound();
        }
    }

    private static void resetGame() {
        showResults = false;
        // The board and menu are rebuilt before the modes are set, and the next sub-state is
        // queued as 1 rather than applied.
        initBoard();
        initMenu();
        boardMode = 7;
        pendingBoardMode = 7;
        nextSubState = 1;
        gameStarted = true;
    }

    private static void createBoard() {
        // Padding of 2 and a gap of 1 pixel between cells are set before the board's panels are
        // created.
        cellPaddingX = 2;
        cellPaddingY = 2;
        cellGap = 1;
        answerPanel = new Animation();
        boardBox = new Animation();
        pointer = new Sprite();
        pointerPos = new Point();
        jumpTweens = new Tween[3];
        // updateBoard indexes the rows of this array by actor index, so set A may hold at most
        // five actors; it reads column 0 of each row.
        dropTweens = new Tween[5][4];
        effectLayer = new Panel();
        effectPos = new Point();
        roundTimer = new RoundTimer();
        for (int i = 0; i < jumpTweens.length; i++) {
            jumpTweens[i] = new Tween();
        }
        for (int i = 0; i < dropTweens.length; i++) {
            for (int j = 0; j < dropTweens[0].length; j++) {
                dropTweens[i][j] = new Tween();
            }
        }
        scoreText = new TextBox(bitmapFont);
        boardShown = false;
    }

    private static void updateBoard(int delta) {
        if (!boardReady) {
            return;
        }
        // Advances the pointer's bob phase by 200 fixed-point units per unit of delta.
        bounceTime += delta * 200;
        if (dropping) {
            Actor[] actors = actorSetA.actors;
            // The last actor's tween decides when the drop ends, so all actors finish falling
            // before the pointer appears.
            if (dropTweens[actors.length - 1][0].isFinished()) {
                dropping = false;
                pointer.visible = true;
            }
            for (int i = 0; i < actors.length; i++) {
                dropTweens[i][0].update(delta);
                // Only y follows the tween; each actor keeps its x.
                actors[i].setPosition(actors[i].getX(), dropTweens[i][0].getValue());
            }
            // The greeting shows once, on the frame the drop ends. A set player name is formatted
            // into it; without one a fixed message is used.
            if (!dropping) {
                if (hasCustomName) {
                    showMessage(formatText(570360078, playerName.toCharArray()), 2, 0);
                } else {
                    showTextMessage(570360077, 0);
                }
            }
        }
        if (pointerMode == 3) {
            fromRect.clear();
            toRect.clear();
            // The board scrolls toward its target by up to 300 units per unit of delta before the
            // pointer starts its jump.
            if (scrollPos != scrollTarget) {
                scrollPos = approach(scrollPos, delta * 300, scrollTarget);
                updateScroll();
                layoutBoard();
            } else {
                pointer.visible = true;
                // When the jump tween finishes, the pointer rests on the target actor, which
                // becomes the new starting point, and the game waits for confirmation.
                if (jumpTweens[0].isFinished()) {
                    pointerMode = 1;
                    setBoardState(2);
                    fromIndex = toIndex;
                    bounceTime = 0;
                    awaitingConfirm = true;
                } else {
                    jumpTweens[0].update(delta);
                    // Holding this key skips the rest of the jump.
                    if (isKeyDown(16777216)) {
                        jumpTweens[0].finish();
                    }
                    Actor[] actors = actorSetA.actors;
                    int progress = jumpTweens[0].getValue();
                    actors[fromIndex].getBounds(fromRect, true);
                    actors[toIndex].getBounds(toRect, true);
                    // Centres the pointer over each actor and places it 1.5 pointer heights above
                    // the actor's top.
                    int fromX = fromRect.x + (fromRect.width - pointer.getWidth()) / 2;
                    int fromY = fromRect.y - pointer.height * 3 / 2;
                    int toX = toRect.x + (toRect.width - pointer.getWidth()) / 2;
                    int toY = toRect.y - pointer.height * 3 / 2;
                    // The ends are shifted into 10-bit fixed point before the lerp, so the path
                    // keeps sub-pixel precision.
                    pointerPos.x = lerp(fromX << 10, toX << 10, progress) >> 10;
                    pointerPos.y = lerp(fromY << 10, toY << 10, progress) >> 10;
                    // lift the pointer along a half sine arc while it jumps
                    pointerPos.y -= mulFixed(sin(mulFixed(184320, progress) >> 10), 51200) >> 10;
                }
            }
        } else if (pointerMode == 1 && isKeyDown(512) && awaitingConfirm && boardMode == 2) {
            awaitingConfirm = false;
            showMessage(question.text, 2, 0);
        }
        answerPanel.update(delta);
        boardBox.update(delta);
        updateEffects(delta);
        pointer.update(delta);
        for (int i = 0; i < actorSetA.actors.length; i++) {
            actorSetA.actors[i].update(delta);
        }
        int pointerY = pointerPos.y;
        if (pointerMode != 3) {
            // Outside a jump the pointer bobs by the absolute sine of the bob phase times half its
            // height, and it is stopped and given alpha 0.
            pointerY += Math.abs(sin(bounceTime >> 10) * (pointer.height / 2)) >> 10;
            pointer.stop();
            pointer.alpha = 0;
        } else {
            // While jumping, the pointer is drawn with alpha 150.
            pointer.alpha = 150;
        }
        pointer.setPosition(pointerPos.x, pointerY);
    }
}
