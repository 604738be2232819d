/*
 * Code from another version, kept out of the build (not compiled): what is left of the first
 * commit's GameScreen.7.java startMode(int), setupBoard and setState cases 100/101. This game holds
 * them under other names: startMode(int)'s non-8 branch is setGameMode, setupBoard's mode-8 branch
 * is initLayout (the indicators' arrow images are set in initTextItems), and cases 100/101 are
 * setState's own (screen 22 leads to 100, then 101). Left here, in their methods and cases, are only
 * the lines those do not hold, as they have no place in this game: mode 8's view switch and the
 * other modes' standard board, the board game's reset, pieces, anchors and speeds, its lives, turns,
 * moves and selection, and calls of methods that exist nowhere (switchView, setFirstMove,
 * setAwaitingInput, setupStandardBoard, layoutBoard, ...).
 */
final class GameScreenOtherVersion7 {
    private static void startMode(int newMode) {
        if (newMode == 8) {
            switchView(1, 0);
            return;
        }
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
        setAwaitingInput(false);
        updateHud();
    }

    private static void setupBoard() {
        // Modes other than 8 use the standard board and panel setup and skip everything below.
        if (mode != 8) {
            setupStandardBoard();
            setupStandardPanels();
            return;
        }
        for (int k = 0; k < textItems.length; k++) {
            textItems[k].font = textFont;
        }
        positionItems(0, 0);
        for (int k = 0; k < contestants.length; k++) {
            contestants[k].marker.anchor = 8;
            contestants[k].badge.anchor = 8;
            contestants[k].piece.speed = 1;
        }
        mainAnimation.speed = 1;
        statusIcon.anchor = 8;
        // layoutBoard runs only after the rectangle is final.
        layoutBoard();
        setAwaitingInput(false);
        setFirstMove(false);
    }

    // setState, original cases 100 and 101:
    private static void originalStateCases(int i) {
        switch (i) {
                case 100:
                    selectorAnimation.visible = false;
                    firstMove = true;
                    selectedColumn = 0;
                    selectedRow = 0;
                    selectedIndex = 0;
                    awaitingInput = true;
                    livesFirst = 5;
                    livesSecond = 5;
                    gameOver = false;
                    lastMove = -1;
                    pendingReset = false;
                    turnNumber = 1;
                    turnCount = 0;
                    currentTurn = null;
                    resultShown = false;
                    resetBoard();
                    break;
                case 101:
                    // When the first side has no lives left, state 101 also
                    // clears secondFlag and the four direction highlights and switches to game
                    // mode 2.
                    if (livesFirst == 0) {
                        secondFlag = false;
                        highlightUp = false;
                        highlightDown = false;
                        highlightLeft = false;
                        highlightRight = false;
                        setGameMode(2);
                    }
                    break;
        }
    }
}
