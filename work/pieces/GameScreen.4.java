/*
 * Runs the turn-by-turn rounds of a team answer-guessing game, where strikes, steals and a
 * 300-point threshold decide each round, plus a timed bonus stage that fills an answer board
 * toward 200 points. All state is static and shared: endRound and finishRound score a finished
 * round and store a result code in roundState or duelState, and updateMenu or updateResults then
 * act on that code on later calls. Those later calls reveal any remaining answers one per call,
 * then either save and return to the menu or hand the code to leaveState through nextState. The
 * bonus stage is driven by changeState numbers, with tweens sliding players and a countdown panel
 * in and out. Resource loading with patch overlays and an integer sine helper sit alongside.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

// Round flow, board layout and scoring for the game screen, plus the helpers for loading
// resources and computing sine values.
public final class GameScreen
{
    private int counter;
    private static Entry[] entries;
    private static NumberLabel roundPointsLabel;
    private static int gameMode;
    private static Rect screenBounds;
    private static int keyState;
    private static int answerCount;
    private static Panel titlePanel = new Panel();
    private static int roundTimer;
    private static Answer[] answers;
    private static Sprite backgroundSprite;
    private static Sprite logoSprite;
    private static int frameCount;
    private static GameScreen activeScreen;
    private static GameScreen pendingScreen;
    private static GameFont smallFont;
    public static GameFont mainFont;
    private static int screenHeight;
    private static int screenWidth;
    private static int scrollOffset;
    private static int scrollSpeed;
    private static int blinkTimer;
    private static int blinkState;
    private static int fadeLevel;
    private static int fadeStep;
    private static int pauseTimer = 0;
    private static int pauseState = 0;
    private static boolean demoMode;
    private static int menuIndex;
    private static int menuCount;
    /**
     * Starts at -1; showRowText and bonus states 6 and 9 reset it to 0.
     */
    private static int selectionTimer = -1;
    private static Panel messagePanel;
    private static Panel boardPanel;
    private static Sprite turnMarker;
    private static Point markerPosition;
    private static int turnCount;
    private static int activePlayer;
    private static int markedPlayer;
    private static int strikes;
    private static int playerWidth;
    private static int rowOffset;
    private static int rowTarget;
    private static NumberLabel scoreLabel;
    private static Point scoreOffset;
    private static TextLabel messageLabel;
    /**
     * Three tweens chained by next in selectStage, forming one movement of the turn marker.
     */
    private static Tween[] markerTweens;
    private static int menuPhase;
    private static boolean boardDirty;
    private static boolean stealAttempt;
    /**
     * Points used when a steal attempt is scored, as opposed to the label value used for a normal
     * win.
     */
    private static int roundPoints;
    private static boolean menuConfirmed;
    /**
     * Holds the finished flag and result code that endRound writes and updateMenu reads on later
     * calls.
     */
    private static RoundState roundState;
    /**
     * Index where the next reveal scan resumes, so each call to updateMenu reveals at most one
     * answer.
     */
    private static int revealIndex;
    private static boolean quitPending = false;
    private static Rect markerBounds = new Rect();
    private static Rect boardBounds = new Rect();
    private static Rect messageBounds = new Rect();
    private static Panel duelPanel;
    private static Player duelPlayer;
    private static int duelPhase;
    private static int duelStrikes;
    private static Tween[] duelTweens;
    private static int duelSelection;
    private static boolean duelStarting;
    private static boolean duelSteal;
    private static int duelPoints;
    private static RoundState duelState;
    private static boolean duelRevealAll;
    private static int duelRevealIndex;
    private static boolean duelActive;
    private static boolean duelQuitPending = false;
    private static Rect duelBounds = new Rect();
    private static Player leftPlayer;
    private static Player rightPlayer;
    private static Tween[] leftExitTweens;
    private static Tween[] rightExitTweens;
    private static Tween[] leftEnterTweens;
    private static Tween[] rightEnterTweens;
    private static Tween[] countdownTweens;
    private static Panel leftPanel;
    private static Panel rightPanel;
    private static Panel timerPanel;
    private static int bonusState;
    private static boolean secondPass;
    private static int questionIndex;
    /**
     * One pair of ints per bonus question; [0] is read as the index of the chosen answer when the
     * board is refilled, and [1] gets a chooseRandomIndex(95) draw on the second pass.
     */
    private static int[][] answerSlots;
    private static Question[] questions;
    private static int stateTimer;
    private static NumberLabel countdownLabel;
    private static Panel countdownPanel;
    private static int bonusPhase;
    private static short questionId;
    private static int answerTime;
    private static boolean leftShown = false;
    private static boolean rightShown = false;
    private static Rect leftBounds = new Rect();
    private static Rect rightBounds = new Rect();
    private static Rect exitBounds = new Rect();
    private static int leftPose = 0;
    private static int rightPose = 0;
    /**
     * Ten board rows filled by showRowText and hidden by drawRows.
     */
    private static AnswerRow[] answerRows;
    private static Rect boardOrigin;
    private static TextLabel totalLabel;
    private static NumberLabel totalValueLabel;
    private static int totalPoints;
    private static Panel answerPanel;
    private static Rect totalArea;
    /**
     * -1 means no row is selected, as isNoSelection checks.
     */
    private static int selectedRow;
    private static int cursorPosition;
    private static Panel highlightPanel;
    /**
     * Built on the first sine call that needs a table lookup.
     */
    private static byte[] sineTable;
    /**
     * loadResource reads the base id at index j and the patch id at j + 2.
     */
    private static int[] resourceIndex;
    private static String opponentName;
    private static boolean gameRunning;
    private static boolean bonusRound;
    private static boolean roundLost;
    private static int roundNumber;
    private static int roundsPlayed;
    private static Team homeTeam;
    private static Team awayTeam;
    private static Question currentQuestion;
    /**
     * Copied from the round's result code just before leaveState is called.
     */
    private static int nextState;
    /**
     * Set when poses are changed ahead of time; showScores applies them and clears it.
     */
    private static boolean posesPending;

    /**
     * Ends the current turn: returns to screen mode 0, resets every home player's pose, passes the
     * turn to the next player and ends the round if it is over.
     */
    private static void resetScreen()
    {
        setScreenMode(0);
        menuPhase = 3;
        for(int i = 0; i < homeTeam.players.length; i++)
            homeTeam.players[i].setPose(0);

        // Wraps around the team, e.g. with 5 players and activePlayer 4 the turn goes to (4 + 1) %
        // 5 = 0.
        selectStage((activePlayer + 1) % homeTeam.players.length);
        layoutItems();
        resetLayout();
        // A lost round, three or more strikes and a steal attempt all close the round the same
        // way, through endRound.
        if(roundLost)
        {
            endRound();
        } else
        if(strikes >= 3)
        {
            endRound();
        } else
        if(stealAttempt)
        {
            endRound();
        }
        resetLayout();
    }

    /**
     * Steps the round forward one call at a time. While the round runs it only moves menuPhase 0
     * to 1 and confirms phase 1. Once roundState is finished it reveals leftover answers, handles
     * demo mode, then either ends the game or passes the result on.
     */
    private static void updateMenu()
    {
        if(menuPhase == 0)
        {
            setScreenMode(1);
            menuPhase = 1;
            return;
        }
        if(roundState.finished)
        {
            boolean flag = false;
            // After a steal, unrevealed answers are shown one per call; the method returns after
            // each so the next call continues from revealIndex.
            if(stealAttempt && !allRevealed())
            {
                for(int i = revealIndex; i < answerCount; i++)
                {
                    // Answers already marked dirty are revealed already and are skipped.
                    if(isDirty(i))
                        continue;
                    markDirty(i);
                    revealIndex = i;
                    flag = true;
                    break;
                }

            }
            if(flag)
            {
                setRevealed(false);
                // The text id is offset by the answer's index, so each answer position gets its
                // own id, paired with that answer's text.
                layoutQuestions(formatTextOne(570360069 + revealIndex, currentQuestion.answers[revealIndex].text), 0, 0);
                revealIndex++;
                menuPhase = 5;
                return;
            }
            setLabels(0);
            // In demo mode a continue result takes two calls: the first shows a message and arms
            // quitPending, the second turns the result into 7 and quits.
            if(demoMode && roundState.result == 1)
            {
                if(quitPending)
                {
                    quitPending = false;
                    roundState.result = 7;
                    gameRunning = false;
                    saveGame();
                    enterMenu();
                    return;
                }
                showMessage(0, 0);
                quitPending = true;
                return;
            }
            // Result 7 ends the game: it stops running, saves and returns to the menu instead of
            // going to another state.
            if(roundState.result == 7)
            {
                gameRunning = false;
                saveGame();
                enterMenu();
                return;
            }
            nextState = roundState.result;
            leaveState();
            return;
        }
        if(menuPhase == 1)
        {
            menuConfirmed = true;
            setLabels(3);
        }
    }

    /**
     * Centres the turn marker horizontally over the marked player and places it one and a half
     * marker heights above the player's top edge.
     */
    private static void drawCamera()
    {
        markerBounds.reset();
        homeTeam.players[markedPlayer].getBounds(markerBounds, true);
        // E.g. bounds width 40 and marker width 10 put the marker 15 units in from the player's
        // left edge.
        markerPosition.set(markerBounds.x + (markerBounds.width - turnMarker.width()) / 2, markerBounds.y - (turnMarker.height * 3) / 2);
        // The marker position is fixed-point with 10 fractional bits.
        turnMarker.setPosition(markerPosition.x >> 10, markerPosition.y >> 10);
    }

    /**
     * Hands the turn to player i and starts the marker animation; does nothing if i already has
     * the turn.
     */
    private static void selectStage(int i)
    {
        if(activePlayer == i)
            return;
        // 255 means no player had the turn yet, so the marker starts on the new player rather than
        // on the previous one.
        if(activePlayer == 255)
            markedPlayer = i;
        else
            markedPlayer = activePlayer;
        // Three chained segments covering 0 to 1024, with a short middle segment from 502 to 522;
        // the marker stays hidden while they start.
        markerTweens[0].setup(0, 502, 1300, 0);
        markerTweens[1].setup(502, 522, 500, 0);
        markerTweens[2].setup(522, 1024, 1300, 500);
        markerTweens[0].next = markerTweens[1];
        markerTweens[1].next = markerTweens[2];
        markerTweens[2].next = null;
        turnMarker.visible = false;
        activePlayer = i;
        // Mirrors the reversed order used by layoutItems, where five slots sit playerWidth + 15
        // apart; e.g. playerWidth 40 and i = 1 give 3 * 55 - 20 = 145.
        rowTarget = (4 - i) * (playerWidth + 15) - playerWidth / 2;
    }

    /**
     * Makes every board element visible again and marks the board for redrawing, then reruns
     * layoutItems so the positions match the current sizes.
     */
    private static void resetLayout()
    {
        setLayoutActive(false);
        for(int i = 0; i < homeTeam.players.length; i++)
            homeTeam.players[i].setVisible(true);

        messagePanel.setMode(0, true);
        boardPanel.visible = true;
        turnMarker.visible = true;
        boardDirty = true;
        scoreLabel.visible = true;
        messageLabel.visible = true;
        layoutItems();
    }

    /**
     * Centres the board horizontally and lines the players up along its bottom, keeping a 20-unit
     * screen margin.
     */
    private static void layoutItems()
    {
        boardBounds.reset();
        messageBounds.reset();
        int cx = screenWidth / 2;
        boardPanel.x = cx;
        boardPanel.getBounds(boardBounds);
        // 5 * playerWidth + 60 is five players with four 15-unit gaps; e.g. board x 0, width 400
        // and playerWidth 40 give startX = (400 - 260) / 2 = 70.
        int startX = boardBounds.x + (boardBounds.width - (5 * playerWidth + 60)) / 2;
        Player players[] = homeTeam.players;
        int i = startX + rowOffset;
        // The shift is found from startX plus rowOffset; e.g. a start of 10 gives shift 10, moving
        // the row back to the margin.
        int shift = 0;
        // Keep the row of players inside the screen margins.
        if(i < 20)
            shift = 20 - i;
        else
        if(i + playerWidth > screenWidth - 20)
            shift = screenWidth - (i + playerWidth + 20);
        scoreLabel.setPosition(boardPanel.x + scoreOffset.x, boardPanel.y + scoreOffset.y);
        messagePanel.getBounds(messageBounds);
        // A failure while positioning the message label is only printed, so the players below are
        // still placed.
        try
        {
            messageLabel.setPosition(messageBounds.x + (messageBounds.width - messageLabel.width()) / 2, messageBounds.y + (messageBounds.height - messageLabel.height()) / 2);
        }
        catch(Exception e)
        {
            System.out.println("Err " + e);
        }
        // Players are placed in reverse, so the last player gets the leftmost slot and player 0
        // the rightmost.
        for(int k = 0; k < players.length; k++)
            players[players.length - 1 - k].setPosition(startX + shift + (15 + playerWidth) * k, screenHeight - boardPanel.height() / 2);

    }

    /**
     * Scores a round for the side that had the turn. It sets roundState.finished and a result
     * code: 3 on three strikes, 4 when the home side reaches 300 or leads after round 3, 7 when
     * the game is lost, and 1 to continue. It also queues the matching message.
     */
    private static void endRound()
    {
        setRevealed(false);
        roundTimer = 0;
        roundState.finished = true;
        if(strikes == 3)
        {
            roundLost = true;
            roundState.result = 3;
            layoutQuestions(formatTextOne(570360081, opponentName.toCharArray()), 2, 0);
        } else
        {
            int i = 0;
            // A bonus round adds 300 to whichever side scores, except when the home side wins a
            // steal in modes 1 to 3.
            if(bonusRound)
                i = 300;
            if(!stealAttempt)
                homeTeam.score += roundPointsLabel.value + i;
            else
            if(gameMode != 3 && gameMode != 2 && gameMode != 1 || strikes != 0)
                awayTeam.score += roundPoints + i;
            else
                homeTeam.score += roundPoints;
            updateScoreLabel();
            // In round 3 the game always ends: 300 or more, or a strict lead, gives 4, and a tie
            // or deficit gives 7.
            if(roundNumber == 3)
            {
                if(homeTeam.score >= 300)
                {
                    roundState.result = 4;
                    showMessage(570360083, 0);
                } else
                if(homeTeam.score > awayTeam.score)
                {
                    roundState.result = 4;
                    layoutQuestions(formatTextOne(570360085, opponentName.toCharArray()), 2, 0);
                } else
                {
                    roundState.result = 7;
                    layoutQuestions(formatTextOne(570360087, opponentName.toCharArray()), 2, 0);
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
                    roundState.result = 4;
                    showMessage(570360083, 0);
                } else
                if(awayTeam.score >= 300)
                {
                    roundState.result = 7;
                    layoutQuestions(formatTextOne(570360087, opponentName.toCharArray()), 2, 0);
                } else
                {
                    roundState.result = 1;
                    if(stealAttempt)
                    {
                        if(strikes == 0)
                            layoutQuestions(formatTextOne(570360079, String.valueOf(roundPoints).toCharArray()), 2, 0);
                        else
                            layoutQuestions(formatText(570360080, opponentName.toCharArray(), roundPoints), 2, 0);
                    } else
                    {
                        layoutQuestions(formatTextOne(570360082, String.valueOf(roundPointsLabel.value).toCharArray()), 2, 0);
                    }
                }
            }
        }
        if(roundState.result == 7)
        {
            gameRunning = false;
            saveGame();
            return;
        }
        // Setting roundsPlayed to 4 marks the game as decided in the home side's favour for
        // whatever reads it next.
        if(roundState.result == 4)
            roundsPlayed = 4;
        // State is saved unless the round ended on three strikes without a steal.
        if(stealAttempt || strikes != 3)
            saveState();
    }

    /**
     * Shows only the home score; the null check lets scoring run before the label has been
     * created.
     */
    private static void updateScoreLabel()
    {
        if(scoreLabel == null)
            return;
        scoreLabel.setValue(homeTeam.score);
    }

    /**
     * Allocates the duel panel, tweens and state; it must run before layoutResult or updateResults
     * touch duelTweens or duelState.
     */
    private static void initPanels()
    {
        duelPanel = new Panel();
        duelTweens = new Tween[3];
        duelState = new RoundState();
        for(int i = 0; i < duelTweens.length; i++)
            duelTweens[i] = new Tween();

        duelActive = false;
    }

    /**
     * Duel counterpart of updateMenu. The first call after duelStarting only slides the duel
     * player in. While the duel runs, each call forwards duelSelection to onItemTapped. Once
     * finished, it reveals answers only when both duelSteal and duelRevealAll are set.
     */
    private static void updateResults()
    {
        if(duelStarting)
        {
            duelStarting = false;
            layoutResult();
            return;
        }
        if(duelState.finished)
        {
            boolean flag = false;
            if(duelSteal && duelRevealAll && !allRevealed())
            {
                for(int i = duelRevealIndex; i < answerCount; i++)
                {
                    if(isDirty(i))
                        continue;
                    markDirty(i);
                    duelRevealIndex = i;
                    flag = true;
                    break;
                }

            }
            if(flag)
            {
                layoutQuestions(formatTextOne(570360069 + duelRevealIndex, currentQuestion.answers[duelRevealIndex].text), 0, 0);
                duelRevealIndex++;
                return;
            }
            setLabels(0);
            if(demoMode && duelState.result == 1)
            {
                if(duelQuitPending)
                {
                    duelQuitPending = false;
                    duelState.result = 7;
                    gameRunning = false;
                    saveGame();
                    enterMenu();
                    return;
                }
                showMessage(0, 0);
                duelQuitPending = true;
                return;
            }
            if(duelState.result == 7)
            {
                gameRunning = false;
                saveGame();
                enterMenu();
                return;
            }
            nextState = duelState.result;
            leaveState();
            return;
        }
        onItemTapped(duelSelection, false);
    }

    /**
     * Slides the duel player in from the left. It starts with the player's right edge at screen x
     * 0 and ends at one eighth of the screen width; e.g. screenWidth 240 and bounds.x 0 give a
     * target of 30.
     */
    private static void layoutResult()
    {
        duelBounds.reset();
        duelPlayer.getBounds(duelBounds, false);
        int from = -(duelBounds.x + duelBounds.width);
        int to = screenWidth / 8 - duelBounds.x;
        Tween.animateAll(duelTweens, from, to, 300, 0);
        duelPlayer.setPosition(duelTweens[0].current(), screenHeight);
        duelPlayer.setVisible(true);
        duelPhase = 1;
    }

    /**
     * Scores a duel round, mirroring endRound with the sides swapped and no bonus-round extra.
     * Three duel strikes give result 2. Without a steal the away side takes the label value. A
     * steal goes to the away side with no strikes and to the home side otherwise.
     */
    private static void finishRound()
    {
        duelState.finished = true;
        if(duelStrikes == 3)
        {
            roundLost = true;
            duelState.result = 2;
            layoutQuestions(formatTextOne(570360078, opponentName.toCharArray()), 2, 0);
        } else
        {
            if(!duelSteal)
                awayTeam.score += roundPointsLabel.value;
            else
            if(duelStrikes == 0)
                awayTeam.score += duelPoints;
            else
                homeTeam.score += duelPoints;
            updateScoreLabel();
            if(roundNumber == 3)
            {
                if(homeTeam.score >= 300)
                {
                    duelState.result = 4;
                    showMessage(570360083, 0);
                } else
                if(homeTeam.score > awayTeam.score)
                {
                    duelState.result = 4;
                    layoutQuestions(formatTextOne(570360085, opponentName.toCharArray()), 2, 0);
                } else
                {
                    duelState.result = 7;
                    layoutQuestions(formatTextOne(570360087, opponentName.toCharArray()), 2, 0);
                }
                updateScoreLabel();
            } else
            {
                if(roundsPlayed != 0)
                    roundNumber++;
                roundsPlayed++;
                if(homeTeam.score >= 300)
                {
                    duelState.result = 4;
                    showMessage(570360083, 0);
                } else
                if(awayTeam.score >= 300)
                {
                    duelState.result = 7;
                    layoutQuestions(formatTextOne(570360087, opponentName.toCharArray()), 2, 0);
                } else
                {
                    duelState.result = 1;
                    if(duelSteal)
                    {
                        if(duelStrikes == 0)
                            layoutQuestions(formatText(570360092, opponentName.toCharArray(), duelPoints), 2, 0);
                        else
                            layoutQuestions(formatText(570360093, opponentName.toCharArray(), duelPoints), 2, 0);
                    } else
                    {
                        layoutQuestions(formatText(570360094, opponentName.toCharArray(), roundPointsLabel.value), 2, 0);
                    }
                }
                updateScoreLabel();
            }
        }
        if(duelState.result == 7)
        {
            gameRunning = false;
            saveGame();
            return;
        }
        if(duelState.result == 4)
            roundsPlayed = 4;
        if(duelSteal || duelStrikes != 3)
            saveState();
    }

    /**
     * Allocates the bonus-stage objects: four tweens per player for entering and leaving, three
     * for the countdown panel, and five question slots. It must run before changeState.
     */
    private static void initSlots()
    {
        leftExitTweens = new Tween[4];
        rightExitTweens = new Tween[4];
        leftEnterTweens = new Tween[4];
        rightEnterTweens = new Tween[4];
        countdownTweens = new Tween[3];
        leftPanel = new Panel();
        rightPanel = new Panel();
        timerPanel = new Panel();
        answerSlots = new int[5][2];
        questions = new Question[5];
        countdownLabel = new NumberLabel();
        countdownPanel = new Panel();
        for(int i = 0; i < leftExitTweens.length; i++)
        {
            leftExitTweens[i] = new Tween();
            rightExitTweens[i] = new Tween();
            leftEnterTweens[i] = new Tween();
            rightEnterTweens[i] = new Tween();
        }

        for(int i = 0; i < countdownTweens.length; i++)
            countdownTweens[i] = new Tween();

    }

    /**
     * Applies the pending poses to both players and clears posesPending.
     */
    private static void showScores()
    {
        leftPlayer.setPose(leftPose);
        rightPlayer.setPose(rightPose);
        posesPending = false;
    }

    /**
     * Moves the bonus stage to state i and restarts stateTimer. States 7 and 8 end the timed part:
     * the countdown slides down and the question index is reset. Other numbers slide players in or
     * out, start the countdown, set up the question queue or react to the 200-point target.
     */
    private static void changeState(int i)
    {
        if(i != 7 && i != 8)
        {
            if(i == 0)
            {
                leftShown = true;
                rightShown = true;
                leftPlayer.getBounds(leftBounds, false);
                rightPlayer.getBounds(rightBounds, false);
                // Both players rise from below the screen; the right player's animation is delayed
                // by 500.
                Tween.animateAll(leftEnterTweens, screenHeight - leftBounds.y, screenHeight + 10, 400, 0);
                Tween.animateAll(rightEnterTweens, screenHeight - rightBounds.y, screenHeight + 10, 400, 500);
                // A lead segment that does not move, at the second tween's value, is chained ahead
                // of it, so the right player waits in place first.
                rightEnterTweens[0].setup(rightEnterTweens[1].value >> 10, rightEnterTweens[1].value >> 10, 0, 200);
                rightEnterTweens[0].next = rightEnterTweens[1];
                int gap = screenWidth / 8;
                // Centres both players as a pair with a gap of one eighth of the screen width;
                // e.g. screenWidth 240 and two widths of 60 give gap 30 and left (240 - 150) / 2 =
                // 45.
                int left = (screenWidth - (leftBounds.width + rightBounds.width + gap)) / 2;
                leftPlayer.setVisible(true);
                leftPlayer.setPosition(left - leftBounds.x, leftEnterTweens[0].current());
                rightPlayer.setVisible(true);
                rightPlayer.setPosition(left - leftBounds.x + leftBounds.width + gap, rightEnterTweens[0].current());
            } else
            if(i == 2)
            {
                slideOutLeft();
            } else
            if(i == 3)
            {
                leftPose = 0;
                rightPose = 0;
                posesPending = true;
                slideOutLeft();
                rightShown = true;
                rightPlayer.getBounds(exitBounds, false);
                // The right player comes in from beyond the right edge toward the screen centre.
                Tween.animateAll(rightExitTweens, screenWidth - exitBounds.x, screenWidth / 2, 500, 0);
            } else
            if(i == 5)
            {
                layoutLeftPanel();
            } else
            if(i == 4)
            {
                layoutLeftPanel();
                leftShown = true;
                leftPlayer.getBounds(exitBounds, false);
                // The left player comes in from off the left edge toward the screen centre, while
                // the right one leaves.
                Tween.animateAll(leftExitTweens, -(-exitBounds.x + exitBounds.width), screenWidth / 2, 500, 0);
            } else
            if(i == 1)
            {
                if(!secondPass)
                {
                    // The first pass uses the first queued question; the second pass loads the
                    // next survey into currentQuestion first.
                    startQuestion(questions[0], 10, answerTime);
                } else
                {
                    questionId = loadSurvey(questionId);
                    startQuestion(currentQuestion, 10, answerTime);
                }
                int from = screenHeight;
                // The countdown panel rises until a quarter of its height is left below it; e.g.
                // height 40 stops 50 units above the bottom.
                int to = screenHeight - (countdownPanel.height() + countdownPanel.height() / 4);
                Tween.animateAll(countdownTweens, from, to, 400, 0);
                leftPlayer.getBounds(leftBounds, true);
                countdownPanel.x = leftBounds.right() + countdownLabel.width() / 2;
                timerPanel.x = countdownPanel.x;
                countdownLabel.visible = true;
                countdownPanel.visible = true;
                timerPanel.visible = false;
                layoutCenterLabel();
                setScreenMode(1);
            } else
            if(i == 6)
            {
                // Once every question is used, only the closing message is shown.
                if(questionIndex == questions.length)
                {
                    showMessage(570360129, 0);
                } else
                {
                    selectionTimer = 0;
                    timerPanel.visible = true;
                    showMessage(570360169, 0);
                    setRevealed(false);
                    initAnimation();
                    if(secondPass)
                    {
                        // The second pass fills every remaining slot with currentQuestion and
                        // clears the chosen answer to -1. It loads a new survey after each slot
                        // except the last.
                        for(int k = questionIndex; k < questions.length; k++)
                        {
                            questions[k] = currentQuestion;
                            if(secondPass)
                            {
                                answerSlots[k][1] = chooseRandomIndex(95);
                                answerSlots[k][0] = -1;
                            }
                            if(k != questions.length - 1)
                                questionId = loadSurvey(questionId);
                        }

                    }
                }
            } else
            if(i == 9)
            {
                // Below 200 the selection timer just restarts; at 200 or more both players take
                // pose 1 at once.
                if(totalPoints < 200)
                {
                    selectionTimer = 0;
                } else
                if(totalPoints >= 200)
                {
                    leftPose = 1;
                    rightPose = 1;
                    showScores();
                }
            }
        } else
        {
            // -1 lets the pre-increment in nextQuestion start at question 0.
            questionIndex = -1;
            bonusPhase = 1;
            int to = screenHeight;
            Tween.animateAllOut(countdownTweens, countdownPanel.y, to, 400, 0);
            setScreenMode(0);
            // On state 8 in the first pass the total is rebuilt from zero. Each question's chosen
            // answer is written back to the board, and showRowText adds its points again;
            // answerSlots[k][0] must be a valid answer index here.
            if(i == 8 && !secondPass)
            {
                totalPoints = 0;
                refreshTimer();
                for(int k = 0; k < questions.length; k++)
                {
                    Answer answer = questions[k].answers[answerSlots[k][0]];
                    showRowText(k + 0 * questions.length, answer.text, answer.style, answer.points, false);
                }

            }
        }
        stateTimer = 0;
        bonusState = i;
    }

    /**
     * Advances to the next bonus question and shows its text. Past the last question it either
     * shows the points still missing, in state 7, or goes on to state 9.
     */
    private static void nextQuestion()
    {
        if(++questionIndex == questions.length)
        {
            if(bonusState == 7)
            {
                // The shortfall to 200 is clamped at zero; e.g. a total of 170 shows 30, and a
                // total of 230 shows 0.
                int i = 200 - totalPoints;
                layoutQuestions(formatTextOne(570360139, String.valueOf(i < 0 ? 0 : i).toCharArray()), 2, 0);
                return;
            }
            changeState(9);
            return;
        }
        layoutQuestions(questions[questionIndex].text, 2, 0);
        leftPlayer.setPose(0);
    }

    /**
     * Slides the left player out from its current x to bounds.x minus bounds.width; e.g. bounds x
     * 10 and width 60 give -50.
     */
    private static void slideOutLeft()
    {
        leftShown = false;
        leftPlayer.getBounds(exitBounds, false);
        Tween.animateAllOut(leftExitTweens, leftPlayer.getX(), -(-exitBounds.x + exitBounds.width), 500, 0);
    }

    /**
     * Slides the right player, not the left one, out toward screenWidth minus its bounds x.
     */
    private static void layoutLeftPanel()
    {
        rightShown = false;
        rightPlayer.getBounds(exitBounds, false);
        Tween.animateAllOut(rightExitTweens, rightPlayer.getX(), screenWidth - exitBounds.x, 500, 0);
    }

    /**
     * Moves the countdown and timer panels to the countdown tween's current y, then centres the
     * countdown label inside the panel.
     */
    private static void layoutCenterLabel()
    {
        countdownPanel.y = countdownTweens[0].current();
        timerPanel.y = countdownTweens[0].current();
        countdownLabel.setX(countdownPanel.x + (countdownPanel.measure() - countdownLabel.width()) / 2);
        countdownLabel.setY(countdownPanel.y + (countdownPanel.height() - countdownLabel.height) / 2);
    }

    private static boolean isNoSelection()
    {
        if(selectedRow == -1)
            return true;
        return false;
    }

    /**
     * Allocates ten board rows and the total labels; totalLabel uses mainFont, so mainFont must
     * already be set.
     */
    private static void initSlotRows()
    {
        answerRows = new AnswerRow[10];
        boardOrigin = new Rect();
        totalValueLabel = new NumberLabel();
        answerPanel = new Panel();
        totalArea = new Rect();
        highlightPanel = new Panel();
        for(int i = 0; i < answerRows.length; i++)
            answerRows[i] = new AnswerRow();

        totalLabel = new TextLabel(mainFont);
    }

    /**
     * Clears the board: each row label is centred vertically in its text area and hidden with its
     * points. The total is redrawn and the panel is shown at boardOrigin.
     */
    private static void drawRows()
    {
        answerPanel.measure();
        for(int i = 0; i < answerRows.length; i++)
        {
            answerRows[i].label.setPosition(answerRows[i].textArea.x, answerRows[i].textArea.y + (answerRows[i].textArea.height - answerRows[i].label.height()) / 2);
            answerRows[i].label.visible = false;
            answerRows[i].pointsLabel.visible = false;
        }

        refreshTimer();
        answerPanel.setPosition(boardOrigin.x, boardOrigin.y);
        answerPanel.visible = true;
    }

    /**
     * Redraws the total from totalPoints, right-aligned 19 units past the total area's right edge;
     * e.g. right edge 200 and a value width 30 put it at boardOrigin.x + 189.
     */
    private static void refreshTimer()
    {
        totalLabel.setPosition(boardOrigin.x + totalArea.x, boardOrigin.y + totalArea.y + (totalArea.height - totalLabel.height()) / 2);
        totalLabel.visible = true;
        totalValueLabel.setValue(totalPoints);
        totalValueLabel.setPosition((boardOrigin.x + totalArea.right()) - totalValueLabel.width() + 19, boardOrigin.y + totalArea.y + (totalArea.height - totalValueLabel.height) / 2);
        totalValueLabel.visible = true;
    }

    /**
     * Writes an answer into a board row, cut to fit its text area. An unselected row adds its
     * points to totalPoints. A selected row becomes selectedRow, hides its points and gets the
     * highlight.
     */
    private static void showRowText(int row, char text[], int style, int points, boolean selected)
    {
        int top = boardOrigin.y;
        answerRows[row].label.visible = true;
        answerRows[row].label.setText(text);
        answerRows[row].label.setPosition(boardOrigin.x + answerRows[row].textArea.x, top + answerRows[row].textArea.y + (answerRows[row].textArea.height - answerRows[row].label.height()) / 2);
        answerRows[row].label.setStyle(style);
        // Leaves room for the ellipsis width inside the text area.
        answerRows[row].label.truncate(answerRows[row].textArea.width - answerRows[row].label.font.stringWidth(TextLabel.ELLIPSIS), true);
        answerRows[row].textLength = answerRows[row].label.length();
        answerRows[row].pointsLabel.visible = true;
        answerRows[row].pointsLabel.setValue(points);
        answerRows[row].pointsLabel.setPosition(boardOrigin.x + answerRows[row].pointsArea.right() - answerRows[row].pointsLabel.width(), top + answerRows[row].pointsArea.y + (answerRows[row].pointsArea.height - answerRows[row].pointsLabel.height) / 2);
        if(!selected)
        {
            totalPoints += points;
            refreshTimer();
            return;
        }
        selectionTimer = 0;
        selectedRow = row;
        cursorPosition = 0;
        answerRows[row].label.setStyle(-1);
        answerRows[row].pointsLabel.visible = false;
        highlightPanel.visible = true;
        // An empty label puts the highlight over the points area instead of the text area.
        if(answerRows[row].label.length() == 0)
        {
            highlightPanel.setPosition(boardOrigin.x + answerRows[row].pointsArea.x, top + answerRows[row].pointsArea.y);
            return;
        }
        highlightPanel.setPosition(boardOrigin.x + answerRows[row].textArea.x, top + answerRows[row].textArea.y);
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
        boolean flag = false;
        boolean flag1 = false;
        int value, i;
        if(angle < 0)
        {
            flag = true;
            angle = -angle;
        }
        // Reduces by repeated subtraction, so large angles take one pass per 360.
        for(; angle >= 360; angle -= 360);
        if(angle > 180)
        {
            flag1 = true;
            angle = 360 - angle;
        }
        if(angle > 90 && angle <= 180)
            angle = 180 - angle;
        i = (angle * 90) / 90;
        // Exactly 90 skips the table and uses 256.
        if(i < 90)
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
            value = sineTable[i];
            if(value < 0)
                value += 256;
        } else
        {
            value = 256;
        }
        if(flag1)
            value = -value;
        if(flag)
            value = -value;
        // Shifting by 2 scales the 0 to 256 range up to 0 to 1024.
        return value << 2;
    }

    /**
     * Seeded from the current time, so draws differ between runs.
     */
    private static Random rng = new Random(System.currentTimeMillis());
    /**
     * Adds the remainder of a non-negative draw modulo j - i to i; a span of zero makes the modulo
     * throw ArithmeticException.
     */
    public static int randomRange(int i, int j)
    {
        int rand = Math.abs(rng.nextInt());
        return i + rand % (j - i);
    }
}
