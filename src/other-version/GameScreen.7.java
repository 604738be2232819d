/*
 * Code from another version, kept out of the build (not compiled): from GameScreen.7.java of the
 * first commit, the two-player board game's mode switch startMode(int) and setupBoard, and the original
 * setState case 100/101 resets of that game: nothing calls them, and they need methods that exist
 * nowhere (switchView, setFirstMove, setAwaitingInput, setupStandardBoard, ...).
 */
final class GameScreenOtherVersion7 {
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

    // setState, original cases 100 and 101 of the two-player game:
    private static void originalStateCases(int i) {
        switch (i) {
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
        }
    }
}
