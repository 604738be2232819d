/*
 * Code from another version, kept out of the build (not compiled): from GameScreen.3.java of the
 * first commit, the .3 sub-state round machine (resetGame, setSubState, requestSubState, advanceSubState):
 * nothing calls it, and it needs methods that exist nowhere (initBoard, initMenu, startRound,
 * setActiveScreen).
 */
final class GameScreenOtherVersion3 {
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

}
