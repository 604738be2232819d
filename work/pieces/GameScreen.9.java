import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameScreen {
    private int value;
    private static Effect activeEffect;
    private static Rect bounds;
    private static int originX;
    private static int originY;
    private static int frameCounter;
    public static GameScreen arrowUp;
    public static GameScreen arrowDown;
    private static TextFont billFont;
    public static TextFont smallFont;
    public static Thread[] threads = new Thread[10];
    private static int screenHeight;
    private static int screenWidth;
    private static Thread worker;
    private static int keyState;
    private static int highlightColor = packColor(252, 172, 4);
    private static int score;
    private static Player myPlayer = null;
    private static Actor[] buttons2;
    private static boolean titleShown;
    private static Panel getPointPacked;
    private static Panel bottomBar;
    private static int titleAlpha;
    private static int subtitleAlpha;
    private static boolean fadeDone;
    private static int fadeDelay;
    private static int fadeTimer;
    private static int fadeStep;
    private static boolean introPending;
    private static boolean titlePlayed;
    private static boolean dirtyFlagA = false;
    private static boolean showHint = false;
    private static Rect titleRect = new Rect();
    private static int pressCount = 0;
    private static int pressTime = 0;
    private static Panel answerPanel;
    private static Panel boardBox;
    private static Sprite checkBox;
    private static GameScreen nextScreen;
    private static boolean itemsReady;
    private static Tween[][] tna;
    private static int stageAlpha;
    private static int stage;
    private static int maxWidth;
    private static int offset;
    private static int startOffset;
    private static Effect effectLayer;
    private static Point effectPos;
    private static TextBox hintBox;
    private static int tick;
    private static int quizChoice;
    private static int quizScore;
    private static boolean quizStarted;
    private static boolean quizAnswered;
    private static int boardFrame;
    private static int boardAnimation;
    private static Rect infoRect = new Rect();
    private static Rect tempRect = new Rect();
    private static Rect measureRect = new Rect();
    private static Rect itemRect = new Rect();
    private static Panel listPanel;
    private static int listTimer;
    private static int listSelection;
    private static boolean visitedA;
    private static boolean visitedB;
    private static int listChoice;
    private static boolean listStarted;
    private static boolean listAnswered;
    private static int listGroup = 3;
    private static Rect listBounds = new Rect();
    private static Actor leftButton;
    private static Actor rightButton;
    private static Panel bannerBox;
    private static Panel backgroundPanel2;
    private static boolean cardMode;
    private static int matchIndex;
    private static int[][] choiceMatrix;
    private static Archive[] archives;
    private static GameScreen menuScreen;
    private static int menuIndex;
    private static int matchCount;
    private static Effect menuBox;
    private static Panel bottomPanel;
    private static int menuLeft;
    private static int menuTop;
    private static boolean menuVisible;
    private static boolean buttonsReady;
    private static int animFrame = 0;
    private static int animTimer = 0;
    private static Entry[] entries;
    private static Rect divDirty;
    private static GameScreen menuScreenAlt;
    private static TextBox menuButtons;
    private static Effect menuCursor;
    private static int rowOffset;
    private static boolean menuDirty;
    private static Panel detailBox;
    private static Rect headerRect;
    private static int selectedRow;
    private static Panel cursorBox;
    private static int loadStep;
    private static boolean loadingShown;
    private static String message;
    private static String answerText;
    private static boolean selectionMade;
    private static int seed;
    private static ActorSet actorSetA;
    private static ActorSet actorSetB;
    private static Dialog dialogB;
    private static int state;
    private static boolean introActive;
    private static boolean textVisible;
    private static String pageString;
    private static boolean centerFlag;
    private static boolean finished;
    private static int lineLimit;
    private static int firstRow;
    private static int lineStart;
    private static char[][] pageText;
    private static Tween[] slots;
    private static Rect listArea;
    private static Rect lineArea;
    private static GameScreen activeScene;
    private static int actionType;
    private static int boundsX;
    private static int boundsY;
    private static int boundsW;
    private static int boundsH;
    private static boolean pendingDelay;
    private static int[] point;
    private static int cursorRow;
    private static char[][] listData;
    private static int visibleCount;
    private static int listCount;
    private static int listTopRow;

    private static void enterState() {
        switch (state) {
            case 1:
                {
                    titleRect.reset();
                    getPointPacked.group = 0;
                    getPointPacked.setAnimation(0, true);
                    getPointPacked.setPosition(screenWidth / 2, screenHeight / 2);
                    bottomBar.group = 0;
                    bottomBar.setAnimation(1, true);
                    bottomBar.setPosition(screenWidth / 2, screenHeight / 2);
                    buttons2[0].reset();
                    buttons2[0].setPosition(screenWidth / 4, screenHeight);
                    buttons2[0].setVisible(true);
                    buttons2[1].reset();
                    buttons2[1].setPosition(screenWidth - screenWidth / 4, screenHeight);
                    buttons2[1].setVisible(true);
                    buttons2[1].setBounds(titleRect, true);
                    setLabel(0);
                    toggleFlag((short) -1);
                    introActive = true;
                    state = 1;
                    return;
                }
            case 2:
                {
                    infoRect.reset();
                    tempRect.reset();
                    answerPanel.setSequence(boardFrame, 0);
                    answerPanel.setPosition(screenWidth / 2, screenHeight / 2);
                    answerPanel.setAnimation(0, true);
                    boardBox.setSequence(boardFrame, 0);
                    boardBox.setAnimation(boardAnimation, true);
                    boardBox.setPosition(0, 0);
                    boardBox.measure(tempRect);
                    boardBox.setPosition(screenWidth / 2, screenHeight - (tempRect.top + tempRect.height));
                    boardBox.measure(tempRect);
                    for (int i = 0; i < actorSetA.actors.length; i++) {
                        measureRect.reset();
                        actorSetA.actors[i].reset();
                        actorSetA.actors[i].setBounds(measureRect, true);
                        if (measureRect.width > maxWidth) {
                            maxWidth = measureRect.width;
                        }
                    }
                    boardBox.getFrameBounds(infoRect, 1);
                    effectPos.x = infoRect.left;
                    effectPos.y = infoRect.top;
                    effectLayer.attach(nextScreen);
                    effectLayer.setIndex(actorSetA.startIndex);
                    effectLayer.setStyle(3);
                    effectLayer.reset();
                    if (effectLayer.highlightIndex != -1) {
                        effectLayer.highlightIndex = -1;
                    }
                    checkBox.start(null, 6, 100);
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
                    int stageIndex;
                    stage = stageIndex = seed % actorSetA.actors.length + 1;
                    stageAlpha = 255;
                    selectStage(stageIndex);
                    offset = startOffset;
                    layoutItems();
                    drawCamera();
                    resetLayout();
                    itemRect.reset();
                    Actor[] actorArr = actorSetA.actors;
                    for (int i4 = 0; i4 < actorArr.length; i4++) {
                        actorArr[i4].setBounds(itemRect, false);
                        int startY = screenHeight - itemRect.top;
                        int endY = screenHeight - boardBox.getHeight() / 2;
                        Tween.setupThreeStage(tna[i4], startY, endY, 400, i4 * 100);
                        tna[i4][0].next = tna[i4][1];
                        actorArr[i4].setPosition(actorArr[i4].getWidth(), startY);
                    }
                    itemsReady = true;
                    checkBox.visible = false;
                    setLabel(570360095);
                    tick = 0;
                    return;
                }
            case 3:
                {
                    listBounds.reset();
                    listPanel.group = listGroup;
                    listPanel.setAnimation(0, true);
                    listPanel.setPosition(screenWidth / 2, screenHeight / 2);
                    listPanel.measure(listBounds);
                    for (int i5 = 0; i5 < actorSetB.actors.length; i5++) {
                        actorSetB.actors[i5].reset();
                        actorSetB.actors[i5].setVisible(false);
                    }
                    setRevealed(true);
                    listTimer = 0;
                    listSelection = seed % actorSetB.actors.length + 1;
                    return;
                }
            case 4:
                {
                    bannerBox.group = 3;
                    bannerBox.setAnimation(0, true);
                    bannerBox.setPosition(screenWidth / 2, screenHeight / 2);
                    bottomPanel.group = 4;
                    bottomPanel.setAnimation(4, true);
                    bottomPanel.visible = false;
                    backgroundPanel2.group = 4;
                    backgroundPanel2.setAnimation(5, true);
                    backgroundPanel2.visible = false;
                    menuBox.attach(menuScreen);
                    menuBox.reset();
                    if (!menuBox.started) {
                        menuBox.started = true;
                        menuBox.start();
                    }
                    menuBox.setStyle(3);
                    menuBox.setPosition(0, 0);
                    menuBox.blinking = false;
                    bottomPanel.visible = false;
                    menuTop = (screenHeight - menuBox.height * 3 / 2) / 2;
                    leftButton.reset();
                    rightButton.reset();
                    for (int i6 = 0; i6 < entries.length; i6++) {
                        entries[i6].strip.attach(menuScreenAlt);
                        entries[i6].strip.reset();
                        entries[i6].strip.setStyle(1);
                        entries[i6].strip.height = 8;
                    }
                    detailBox.group = 4;
                    detailBox.setAnimation(0, false);
                    cursorBox.group = 4;
                    cursorBox.setAnimation(2, false);
                    cursorBox.visible = false;
                    detailBox.loadFrame(1);
                    for (int i7 = 0; i7 < Panel.frameCount; i7++) {
                        entries[i7].outer.left = Panel.frameRects[i7].left;
                        entries[i7].outer.top = Panel.frameRects[i7].top;
                        entries[i7].outer.width = Panel.frameRects[i7].width;
                        entries[i7].outer.height = Panel.frameRects[i7].height;
                    }
                    detailBox.loadFrame(2);
                    for (int i8 = 0; i8 < Panel.frameCount; i8++) {
                        entries[i8].inner.left = Panel.frameRects[i8].left;
                        entries[i8].inner.top = Panel.frameRects[i8].top;
                        entries[i8].inner.width = Panel.frameRects[i8].width;
                        entries[i8].inner.height = Panel.frameRects[i8].height;
                    }
                    detailBox.getFrameBounds(headerRect, 3);
                    menuButtons.setChars(getString(570360105).toCharArray());
                    menuCursor.attach(menuScreenAlt);
                    menuCursor.setIndex(0);
                    menuCursor.reset();
                    menuCursor.height = 8;
                    divDirty.left = 0;
                    divDirty.top = 0;
                    divDirty.width = detailBox.getWidth();
                    divDirty.height = detailBox.getHeight();
                    int dispX = (screenWidth - divDirty.width) / 2;
                    int dispY = screenHeight / 16 - 1;
                    divDirty.left = dispX;
                    divDirty.top = dispY;
                    drawRows();
                    if (true != menuDirty) {
                        drawRows();
                    }
                    menuDirty = true;
                    menuDirty = true;
                    selectedRow = -1;
                    rowOffset = 0;
                    rowOffset = 0;
                    refreshTimer();
                    for (int i9 = 0; i9 < entries.length; i9++) {
                        entries[i9].caption.reset();
                        entries[i9].selected = -1;
                    }
                    setLabel(0);
                    setHintVisible(false);
                    resetMenu();
                    setScreenMode(0);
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
        switch (state) {
            case 0:
                loadStep = 0;
                return;
            case 1:
                showMessage(570360174, 0);
                introPending = true;
                selectionMade = false;
                titleAlpha = 255;
                subtitleAlpha = 255;
                fadeStep = 2;
                fadeTimer = 0;
                fadeDelay = 0;
                fadeDone = false;
                return;
            case 2:
                setRevealed(false);
                if (selectionMade) {
                    quizChoice = activeEffect.selectedIndex;
                }
                return;
            case 3:
                visitedA = true;
                if (selectionMade) {
                    listChoice = activeEffect.selectedIndex;
                    visitedB = true;
                    layoutQuestions(formatText(570360091, answerText.toCharArray()), 2, 0);
                    return;
                }
                visitedB = false;
                layoutQuestions(formatText(570360089, answerText.toCharArray()), 2, 0);
                return;
            case 4:
                matchCount = 0;
                matchIndex = 0;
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
        switch (state) {
            case 0:
                loadingShown = false;
                return;
            case 1:
                dirtyFlagA = false;
                showHint = false;
                buttons2[1].reset2();
                titleShown = false;
                unloadGroup(0, 0);
                titlePlayed = false;
                return;
            case 2:
                unloadGroup(2, 0);
                for (int i = 1; i < actorSetA.actors.length; i++) {
                    actorSetA.actors[i].reset2();
                }
                quizAnswered = false;
                quizStarted = false;
                nextScreen = null;
                return;
            case 3:
                unloadGroup(listGroup, 0);
                for (int i2 = 1; i2 < actorSetB.actors.length; i2++) {
                    actorSetB.actors[i2].reset2();
                }
                listAnswered = false;
                listStarted = false;
                return;
            case 4:
                rightButton.reset2();
                buttonsReady = false;
                unloadGroup(3, 0);
                unloadGroup(4, 0);
                menuVisible = false;
                break;
            default:
                break;
        }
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

    private static void paintAll(Graphics g) {
        if (!textVisible) {
            return;
        }
        int dispWidth = screenWidth;
        int dispHeight = screenHeight;
        int len = pageText[1].length;
        char[] chars = pageText[0];
        char[] starts = pageText[1];
        char[] counts = pageText[2];
        int dispY = 0 + listArea.top + (listArea.height - lineLimit * smallFont.lineHeight) / 2;
        for (int row = 0; row < lineLimit; row++) {
            int dispX = lineStart + listArea.left;
            char start = starts[row + firstRow];
            char count;
            if ((count = counts[row + firstRow]) > '\0') {
                if (centerFlag) {
                    int lineWidth = smallFont.measureWidth(pageString, start, count);
                    dispX += (listArea.width - lineWidth) / 2;
                }
                smallFont.drawText(g, chars, start, count, dispX, dispY, 0, 0, dispWidth, dispHeight, 20);
            }
            dispY += smallFont.lineHeight;
        }
        if (finished) {
            int arrowX = lineStart + (lineArea.width - arrowUp.getWidth2()) / 2;
            if (firstRow != 0) {
                arrowUp.draw(g, arrowX, 0 + listArea.top - arrowUp.getHeight2());
            }
            if (firstRow + lineLimit < len) {
                arrowDown.draw(g, arrowX, 0 + listArea.top + listArea.height);
            }
        }
    }

    public static int columnCount(char[][] textData) {
        if (textData == null) {
            return 0;
        }
        return textData[1].length;
    }

    public static int copyRow(int row, char[] cArr, char[][] textData) {
        int clamped;
        int colCount = charAt(clamped = Math.min(Math.max(row, 0), columnCount(textData) - 1), textData);
        char[] cArr2 = textData[0];
        int min = Math.min(Math.max(clamped, 0), columnCount(textData) - 1);
        System.arraycopy(cArr2, textData[1][min], cArr, 0, colCount);
        return colCount;
    }

    public static int charAt(int row, char[][] textData) {
        int min = Math.min(Math.max(row, 0), columnCount(textData) - 1);
        return textData[2][min];
    }

    private static void resetView(int mode) {
        actionType = mode;
        pendingDelay = false;
        boundsX = 0;
        boundsY = 0;
        boundsW = screenWidth;
        boundsH = screenHeight;
        activeScene = null;
        listData = null;
    }

    private static String buildBlankText() {
        StringBuffer sb = new StringBuffer(500);
        for (int i = 0; i < ((Object[]) null).length; i++) {
            sb.append('\u000b').append((String) null).append('\n');
        }
        return sb.toString();
    }

    private static String buildNumberedList() {
        int spaceWidth = billFont.measureChar(' ');
        StringBuffer sb = new StringBuffer(500);
        String[] answerOrds = new String[((Object[]) null).length];
        int ordWidth = 0;
        for (int i = 0; i < ((Object[]) null).length; i++) {
            answerOrds[i] = String.valueOf(i + 1);
            ordWidth = Math.max(ordWidth, billFont.measureString(answerOrds[i]));
        }
        int ordWidth2 = ordWidth + billFont.measureString(". ");
        for (int i2 = 0; i2 < ((Object[]) null).length; i2++) {
            String idStr = String.valueOf(((int[]) null)[i2]);
            int freeWidth = boundsW - 4 - 4 - 1 - ordWidth2 - billFont.measureString((String) null) - billFont.measureString(idStr);
            int padding = ordWidth - billFont.measureString(answerOrds[i2]);
            while (--padding >= 0) {
                sb.append('\u0002');
            }
            sb.append(answerOrds[i2]).append(". ").append((String) null);
            int spaces = freeWidth / spaceWidth;
            int excessWidth = freeWidth - spaces * spaceWidth;
            while (--spaces >= 0) {
                sb.append(' ');
            }
            while (--excessWidth >= 0) {
                sb.append('\u0002');
            }
            sb.append(idStr).append('\n');
        }
        return sb.toString();
    }

    private static void scrollToRow(int row) {
        if (actionType == 1) {
            if ((cursorRow = (row + ((Object[]) null).length) % ((Object[]) null).length) < listTopRow) {
                listTopRow = cursorRow;
                return;
            }
            if (cursorRow >= listTopRow + visibleCount) {
                listTopRow = cursorRow - visibleCount + 1;
            }
        }
    }

    private static void paintList(Graphics g, int x, int y, int width, int height) {
        if (listData == null) {
            return;
        }
        g.setColor(15906560);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(16777215);
        if (listCount > 1) {
            int barHeight = boundsH - 4;
            int thumbHeight = Math.max(10, barHeight / listCount);
            g.fillRect(x + width - 2 - 4 + 1, y + 2 + (barHeight - thumbHeight) * 100 * listTopRow / (listCount - 1) / 100, 3, thumbHeight);
        } else {
            x += 2;
        }
        int textY = y + 2;
        for (int row = listTopRow; row < listTopRow + visibleCount; row++) {
            int anchor = 20;
            int skip = 0;
            int textX = x + 2;
            char[] textData = listData[0];
            char[] columns = listData[1];
            char[] dataRows = listData[2];
            // a leading marker char selects centred or right-aligned text
            switch (textData[columns[row]]) {
                case '\u000b':
                    anchor = 17;
                    textX = x + width / 2 - 2 * (width % 2);
                    skip = 1;
                    break;
                case '\f':
                    anchor = 24;
                    textX += boundsW - 4 - 4;
                    skip = 1;
                    break;
                default:
                    break;
            }
            billFont.drawText(g, textData, columns[row] + skip, dataRows[row] - skip, textX, textY, x, y, width, height, anchor);
            textY += billFont.lineHeight;
        }
    }

    private static void setPoint(int px, int py) {
        point[0] = px;
        point[1] = py;
    }
}
