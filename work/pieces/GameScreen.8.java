/*
 * Runs the screens of a survey quiz game from static state shared by all methods, with instances
 * standing for images. pickSurvey chooses a bank and an entry, loads that entry into a new Survey
 * and passes it to showSurvey. showSurvey fills both the alphabetical answer list and the answer
 * board. answerChosen scores a picked answer according to gameMode, uncovering it on the board and
 * taking it off the list. setListMode moves the list through its hidden, title, shown and slid-off
 * states, and startMode resets the state for a mode before it calls finishSetup.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class GameScreen
{
  private int imageWidth;
  private int imageHeight;
  /**
   * Board rows; only the first boardSlots rows can hold a live answer, and the rest are drawn with
   * the blank cover frame.
   */
  private static AnswerRow[] answerRows;
  private static Answer[] boardAnswers;
  private static Sprite boardSprite;
  private static ValueBox scoreBox;
  private static int boardLevel;
  private static boolean boardVisible;
  private static Position origin;
  private static int boardCount;
  /**
   * 8 on level 1 and 6 on other levels; answers at or past this index count as wrong in
   * answerChosen and pickRivalAnswer.
   */
  private static int boardSlots;
  private static Sprite spareSprite = new Sprite();
  private static Panel listPanel;
  /**
   * Answers of the current survey in their original order; list rows reach them through sortedIds,
   * never by row number.
   */
  private static Answer[] listAnswers;
  private static TextLabel[] listLabels;
  private static ListMarker[] listMarkers;
  /**
   * Maps each list row to an index in listAnswers; only the first listCount entries are
   * meaningful, and it must be at least as long as the longest answer array shown.
   */
  private static int[] sortedIds;
  private static TextBlock listStyle;
  private static TextLabel hintLabel;
  private static int listVisibleRows;
  /**
   * Number of entries still listed; removeFromList lowers it by one for each pick.
   */
  private static int listCount;
  private static int listScroll;
  private static Position anchorPosition = new Position();
  private static Position targetPosition = new Position();
  private static GameScreen dialogFrame;
  private static GameScreen cornerImage;
  private static GameScreen frameImage;
  private static GameScreen firstImage;
  private static GameScreen secondImage;
  private static GameScreen spareImage;
  private static FontResource labelFont;
  public static FontResource textFont;
  public static Thread style[] = new Thread[10];
  private static int screenHeight;
  private static int screenWidth;
  private static long lastTime;
  public static int busy = 0;
  /**
   * While true, pickSurvey keeps surveyBank and surveyIndex as they are, so the same entry is
   * loaded again.
   */
  private static boolean surveyLocked;
  private static int frameCount;
  private static int darkColor = rgb(15, 46, 114);
  private static int accentColor = rgb(252, 172, 4);
  private static int highlightColor;
  private static Avatar[] presenters;
  private static boolean introShown;
  private static Sprite turnSprite;
  private static int firstPick;
  private static int secondPick;
  private static int pickTimer;
  private static int pickDelay;
  private static int turnState;
  private static boolean graphicsReady;
  private static boolean firstMissed = false;
  private static boolean secondMissed = false;
  private static Survey loadedSurvey;
  /**
   * -1 means no effect is queued; answerChosen and revealAnswer store 0 or an effect id here.
   */
  private static int pendingEffect = -1;
  private static Sprite buzzerSprite;
  private static Sprite faceoffSprite;
  private static TextBlock faceoffText;
  private static GameScreen faceoffImage;
  private static int fadeLevel;
  /**
   * Wrong answers counted during gameMode 2; startMode clears it for each round.
   */
  private static int strikes;
  private static int roundTotal;
  private static ValueBox strikeBox;
  private static TextLabel statusLabel;
  private static boolean buzzerActive;
  private static boolean carryScore;
  /**
   * Board score at round start, kept only when keepScore was set.
   */
  private static int carriedScore;
  private static boolean stealMode;
  private static Countdown roundTimer;
  private static int roundTicks;
  private static boolean roundReady;
  private static boolean teamPrepared;
  private static int buzzerFrame;
  private static Avatar activePlayer;
  private static int bonusLives;
  private static int bonusStrikes;
  private static Countdown bonusTimer;
  private static boolean bonusFirst;
  private static int bonusTicks;
  private static boolean bonusReady;
  private static boolean rivalsPrepared;
  private static int bonusStage = 3;
  private static Avatar firstContestant;
  private static Avatar secondContestant;
  private static Slot[] firstSlots;
  private static Slot[] secondSlots;
  private static Slot[] thirdSlots;
  private static Slot[] fourthSlots;
  private static Slot[] extraSlots;
  private static boolean playerTurn;
  private static boolean finalShown;
  private static int finalIndex;
  /**
   * One pair per final survey: [0] holds the player's pick and [1] holds the second pick, both as
   * answer indices.
   */
  private static int[][] finalPicks;
  private static Survey[] finalSurveys;
  private static GameScreen finalImage;
  private static int finalRoundScore;
  private static int finalTotal;
  private static int finalTimer;
  private static int finalScore;
  private static short currentSurveyId;
  private static int finalListHeight;
  private static boolean finalReady;
  private static boolean finalistsPrepared;
  private static boolean firstFinished = false;
  private static boolean secondFinished = false;
  private static Position scorePosition = new Position();
  private static Position timerPosition = new Position();
  private static Position answerPosition = new Position();
  private static Position finalPosition;
  private static GameScreen finalFirstImage;
  private static GameScreen finalSecondImage;
  private static boolean setupDone;
  /**
   * Chooses how Survey.sharedTable is loaded; only 0 to 5 load a table.
   */
  private static int surveySet;
  /**
   * Cycled between 0 and 1 by pickSurvey; selects the resource the survey is read from.
   */
  private static short surveyBank;
  private static String playerName;
  /**
   * Entry inside the current bank.
   */
  private static int surveyIndex;
  private static boolean surveyChosen;
  private static boolean progressSaved;
  private static int savedStage;
  private static int savedHomeScore;
  private static int savedRivalScore;
  private static boolean presetSurvey;
  private static int presetSurveyIndex;
  /**
   * Indexed [member][part][0 = look, 1 = shade]; entries 0 to 4 belong to the home team and 5 to 9
   * to the rival team, as restoreAppearance reads them.
   */
  private static byte[][][] appearances;
  private static boolean keepScore;
  private static int level;
  private static int stage;
  private static Team homeTeam;
  private static Team rivalTeam;
  private static Dialog surveyDialog;
  private static Dialog messageDialog;
  private static Survey currentSurvey;
  /**
   * 0 hidden, 1 title dialog, 2 list on screen, 3 list slid off the left edge; revealAnswer stores
   * 5, which only resets listTicks.
   */
  private static int listMode;
  private static GameScreen[] buttonImages;
  private static int listTicks;
  private static int gameMode;
  private static boolean messageShown;
  private static boolean turnOver;
  /**
   * Each row is {image index of the first button, image index of the second button or 3 for none,
   * alignment}.
   */
  private static final int[][] buttonLayouts;
  private static boolean bonusStarted;
  private static boolean strikeShown;
  private static boolean topAnswer;
  private static Position bubbleAnchor;
  /**
   * Guards initGraphics, initLayout and graphicsReady, which startMode may reach from more than
   * one mode.
   */
  private static Object lock;

  /**
   * Marks a survey as chosen, moves surveyIndex and surveyBank on unless they are locked, then
   * reads that entry from the bank's resource into a new Survey and shows it with no entry limit.
   * The argument is returned unchanged.
   */
  private static short pickSurvey(short surveyId)
  {
    surveyChosen = true;
    Survey survey = loadedSurvey = new Survey();
    Object placeholder = null;
    Object placeholder2 = null;
    // The shared table is loaded on the first call and then reused; a surveySet outside 0 to 5
    // leaves it null, so a later call tries again.
    if (Survey.sharedTable == null)
    {
      int[] table = null;
      switch (surveySet)
      {
        case 0:
          table = loadInts(0);
          break;
        case 1:
          table = loadInts(0);
          break;
        case 2:
          table = loadInts(0);
          break;
        case 3:
          table = loadInts(0);
          break;
        case 4:
          table = loadInts(0);
          break;
        case 5:
          table = loadInts(0);
          break;
        default:
          break;
      }
      Survey.sharedTable = table;
    }
    int first = 0;
    if (!surveyLocked)
    {
      // surveys are kept in banks of 50 entries each
      if (presetSurvey && presetSurveyIndex <= 199 && presetSurveyIndex >= 0)
      {
        // A preset index is split into a bank and an entry by repeated steps of 50, with the bank
        // toggling between 0 and 1. For example, 120 goes to bank 1 and 70, then to bank 0 and 20,
        // so entry 20 of bank 0 is used.
        surveyBank = 0;
        while (presetSurveyIndex > 49)
        {
          if (surveyBank + 1 < 2)
          {
            surveyBank++;
          }
          else
          {
            surveyBank = 0;
          }
          presetSurveyIndex -= 50;
        }
        if ((surveyIndex = presetSurveyIndex) <= -1)
        {
          surveyIndex = 0;
        }
        // A preset applies to one call only; later calls go back to random steps.
        presetSurvey = false;
        presetSurveyIndex = -1;
      }
      else
      {
        // Moves ahead a few entries at random. For example, 48 plus 3 gives 51, which becomes
        // entry 1 of the other bank.
        if ((surveyIndex += random(1, 5)) > 199)
        {
          surveyIndex -= 199;
        }
        if (surveyIndex > 49)
        {
          surveyIndex -= 50;
          if (surveyBank + 1 < 2)
          {
            surveyBank++;
          }
          else
          {
            surveyBank = 0;
          }
          if (surveyIndex <= -1)
          {
            surveyIndex = 0;
          }
        }
      }
    }
    // The state is saved before the load, so the chosen bank and index are recorded even when
    // loading fails.
    saveState();
    int entry = surveyIndex;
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
      // Survey and is shown below all the same.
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
   * when that is positive) and the board (capped by level). Both read the same answer array, and
   * the board is never cut down by maxEntries.
   */
  private static void showSurvey(Survey survey, int maxEntries, int listHeight)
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
    listPanel.setSize(panelWidth, height);
    // With no labels there are no rows, so rowsFor is skipped.
    if (listLabels.length == 0)
    {
      listVisibleRows = 0;
    }
    else
    {
      listVisibleRows = rowsFor(height);
    }
    Answer[] answers = currentSurvey.answers;
    int limit = maxEntries;
    Answer[] entries = answers;
    listAnswers = answers;
    listCount = 0;
    listScroll = 0;
    if (listAnswers != null)
    {
      listCount = entries.length;
      if (limit > 0 && listCount > limit)
      {
        listCount = limit;
      }
      // Starts from the identity order, so row i points at answer i before sorting.
      for (int index = 0; index < listCount; index++)
      {
        sortedIds[index] = index;
      }
      // sort the list entries by their text
      for (int outer = 0; outer < listCount - 1; outer++)
      {
        // Exchange sort on each answer's text as a String; any out-of-order pair is swapped, so
        // when it ends the rows are in ascending text order. The cost grows with the square of
        // listCount.
        for (int inner = outer + 1; inner < listCount; inner++)
        {
          if (String.valueOf(listAnswers[sortedIds[outer]].text).compareTo(String.valueOf(listAnswers[sortedIds[inner]].text)) > 0)
          {
            int swap = sortedIds[outer];
            sortedIds[outer] = sortedIds[inner];
            sortedIds[inner] = swap;
          }
        }
      }
      int leftMargin = margin();
      Panel panel = listPanel;
      Object placeholder = null;
      // Labels fill the panel less a margin on each side.
      int labelWidth = panel.width - (leftMargin + margin());
      for (int row = 0; row < listCount; row++)
      {
        char[] text = listAnswers[sortedIds[row]].text;
        // Every filled label starts hidden; labels past listCount keep their old text.
        listLabels[row].visible = false;
        listLabels[row].font = textFont;
        listLabels[row].setText(text);
        listLabels[row].setWidth(labelWidth, true);
      }
      layoutList();
      refreshList();
      updateMarkers();
    }
    Answer[] boardSource = currentSurvey.answers;
    int currentLevel = level;
    Answer[] boardEntries = boardSource;
    boardAnswers = boardSource;
    boardLevel = currentLevel;
    boardCount = boardEntries.length;
    // Level 1 boards have 8 slots and all others 6; clampCount then reduces boardCount against
    // that number.
    boardSlots = currentLevel != 1 ? 6 : 8;
    boardCount = clampCount(boardCount, boardSlots);
    // Each new survey starts the board score at zero.
    scoreBox.setValue(0);
    for (int row = 0; row < answerRows.length; row++)
    {
      answerRows[row].visible = false;
      answerRows[row].pointsBox.visible = false;
      answerRows[row].label.visible = false;
      // A row is live, showing cover frame 0 with its points and text, only if it lies within both
      // the count and the slots and scores above zero. For example, on level 2 with 7 answers,
      // rows 0 to 5 can be live and row 6 gets blank frame 3.
      if (row < boardCount && row < boardSlots && boardEntries[row].points != 0)
      {
        answerRows[row].cover.setFrame(0, false);
        answerRows[row].cover.visible = true;
        answerRows[row].pointsBox.setValue(boardEntries[row].points);
        answerRows[row].label.setText(boardEntries[row].text);
        answerRows[row].label.setWidth(35, true);
        answerRows[row].badge.visible = true;
      }
      else
      {
        answerRows[row].cover.visible = true;
        answerRows[row].cover.setFrame(3, false);
        answerRows[row].badge.visible = false;
        answerRows[row].label.visible = false;
      }
    }
    boardVisible = true;
    scoreBox.visible = true;
    boardSprite.visible = true;
    refreshBoard();
  }

  /**
   * Hides the survey title dialog and asks for a redraw.
   */
  private static void closeDialog()
  {
    surveyDialog.setVisible(false);
    requestRedraw(2);
  }

  /**
   * A textId of 0 clears the hint with null text rather than looking up a string.
   */
  private static void setHint(int textId)
  {
    char[] text = null;
    if (textId != 0)
    {
      text = getText(textId).toCharArray();
    }
    hintLabel.setText(text);
    refreshList();
  }

  /**
   * Uncovers the board row with frame 2 and queues effect 0, but only for a scoring answer inside
   * the board slots, then takes the answer off the list whether it scored or not.
   */
  private static void revealAnswer(int index)
  {
    setListMode(5);
    int slot = index;
    if (index < boardSlots && boardAnswers[slot].points != 0)
    {
      pendingEffect = 0;
      answerRows[slot].cover.setFrame(2, false);
      answerRows[slot].badge.visible = false;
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
    listCount--;
    listLabels[listCount].visible = false;
    listMarkers[listCount].visible = false;
    int position = -1;
    // Scans up to the old last row, which is now at listCount after the decrement.
    for (int row = 0; row <= listCount; row++)
    {
      if (sortedIds[row] == index)
      {
        position = row;
        break;
      }
    }
    for (int row = position; row < listCount; row++)
    {
      sortedIds[row] = sortedIds[row + 1];
      listLabels[row].setText(listLabels[row + 1].getText());
    }
    layoutList();
    updateMarkers();
  }

  /**
   * Every mode change restarts listTicks, even for modes with no branch below.
   */
  private static void setListMode(int mode)
  {
    listTicks = 0;
    listMode = mode;
    if (mode == 0)
    {
      surveyDialog.setVisible(false);
      showList(false);
      return;
    }
    if (listMode == 1)
    {
      showList(false);
      surveyDialog.setVisible(true);
      // The title dialog keeps its current width, may use half the screen height, is centred
      // across the screen and sits one sixteenth of the height from the top.
      surveyDialog.setText(currentSurvey.title, surveyDialog.getWidth(), screenHeight / 2);
      surveyDialog.setPosition((screenWidth - surveyDialog.getWidth()) / 2, screenHeight / 16);
      surveyDialog.open();
      requestRedraw(3);
      return;
    }
    if (listMode == 2)
    {
      // Shows the list from its first row.
      scrollTo(0);
      showList(true);
      int margins = margin() << 1;
      int maxHeight = screenHeight - screenHeight / 16;
      int height;
      // Full height is every row (less the trailing spacing) plus two margins plus the footer. If
      // that exceeds fifteen sixteenths of the screen, only the rows that fit are kept and the
      // panel is sized around them.
      if ((height = listCount * rowHeight() - rowSpacing() + margins + footerHeight()) > maxHeight)
      {
        int rowsHeight = (listVisibleRows = rowsFor(maxHeight)) * rowHeight() - rowSpacing();
        int edge = margin();
        TextBlock textBlock = listStyle;
        Object placeholder = null;
        // The shift binds after the addition, so this adds 2 × (margin + 1.5 line heights); a
        // margin of 4 and a line height of 12 add (4 + 18) × 2 = 44.
        height = rowsHeight + (edge + textBlock.lineHeight * 3 / 2 << 1);
      }
      else
      {
        listVisibleRows = rowsFor(height);
      }
      if (roundReady)
      {
        // Ten extra pixels while a round is ready.
        height += 10;
      }
      listPanel.setHeight(height);
      refreshList();
      surveyDialog.setVisible(false);
      moveList((screenWidth - listPanel.width) / 2, (screenHeight - listPanel.height) / 2);
      requestRedraw(3);
      return;
    }
    if (listMode == 3)
    {
      surveyDialog.setVisible(false);
      // Moves the panel fully past the left edge at the same vertical centre.
      moveList(-listPanel.width, (screenHeight - listPanel.height) / 2);
      requestRedraw(2);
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
    messageShown = true;
    messageDialog.clear();
    setDialogButtons(2);
    messageDialog.setText(textId, screenWidth - screenWidth / 16, height);
    messageDialog.setPosition(screenWidth / 32, (screenHeight - messageDialog.getHeight()) / 2);
    messageDialog.setVisible(true);
    messageDialog.open();
    requestRedraw(3);
  }

  /**
   * Same layout as the text-id version, with the button layout chosen by the caller and the redraw
   * requested first.
   */
  private static void showMessage(char[] text, int buttons, int flags)
  {
    requestRedraw(3);
    int height = screenHeight - screenHeight / 8;
    messageShown = true;
    messageDialog.clear();
    setDialogButtons(buttons);
    messageDialog.setText(text, screenWidth - screenWidth / 16, height);
    messageDialog.setPosition(screenWidth / 32, (screenHeight - messageDialog.getHeight()) / 2);
    messageDialog.setVisible(true);
    messageDialog.open();
  }

  /**
   * Speech bubble: the speaker's position fills bubbleAnchor, the dialog's right edge is placed on
   * the anchor's x (but never left of x = 5), it is raised by the part of its height outside the
   * body, and the pointer aims at the anchor.
   */
  private static void showBubble(char[] text, Avatar speaker)
  {
    bubbleAnchor.reset();
    messageShown = true;
    messageDialog.clear();
    setDialogButtons(3);
    messageDialog.setText(text, screenWidth - screenWidth / 16, 0);
    messageDialog.setInset(screenWidth / 16);
    speaker.locate(bubbleAnchor, true);
    int offset = messageDialog.getHeight() - messageDialog.getBodyHeight();
    int left;
    if ((left = bubbleAnchor.x - messageDialog.getWidth()) < 5)
    {
      left = 5;
    }
    messageDialog.setPosition(left, bubbleAnchor.y - offset);
    messageDialog.setPointerX(bubbleAnchor.x);
    messageDialog.setVisible(true);
    messageDialog.open();
    requestRedraw(3);
  }

  /**
   * Looks up button images from a buttonLayouts row and installs them with dialogFrame.
   */
  private static void setDialogButtons(int layout)
  {
    GameScreen first = buttonImages[buttonLayouts[layout][0]];
    // an index of 3 means the dialog has no second button
    GameScreen second = buttonLayouts[layout][1] == 3 ? null : buttonImages[buttonLayouts[layout][1]];
    int align = buttonLayouts[layout][2];
    messageDialog.setButtons(first, align, second, dialogFrame);
  }

  /**
   * Reapplies the looks saved by startMode. Part p is stored for slot 2 - p, so appearances[..][2]
   * goes to slot 0; five members per team are assumed.
   */
  private static void restoreAppearance()
  {
    for (int index = 0; index < 10; index++)
    {
      Team team;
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
      team.members[member].setPart(0, appearances[index][2][0], appearances[index][2][1]);
      team.members[member].setPart(1, appearances[index][1][0], appearances[index][1][1]);
      team.members[member].setPart(2, appearances[index][0][0], appearances[index][0][1]);
    }
  }

  /**
   * skill acts as a percentage: random(0, 1000) <= skill × 10, so 95 gives a threshold of 950 and
   * about a 95% chance of a correct answer. Otherwise a wrong entry is drawn at random, and a
   * correct one is returned when no wrong entry is left.
   */
  private static int pickRivalAnswer(int skill)
  {
    if (random(0, 1000) <= skill * 10)
    {
      return pickCorrectAnswer(level);
    }
    int currentLevel = level;
    int remaining;
    if ((remaining = listCount - countCorrectLeft(currentLevel)) == 0)
    {
      return pickCorrectAnswer(currentLevel);
    }
    // Scales the draw by 1000 and then divides, giving a skip count within the remaining wrong
    // entries; the scan returns the entry where the count runs out.
    int skip = random(0, remaining * 1000) / 1000;
    int slots = currentLevel == 1 ? 8 : 6;
    for (int row = 0; row < listCount; row++)
    {
      int id = sortedIds[row];
      // Wrong here means no points, or an index past the board slots for this level.
      if (listAnswers[id].points == 0 || id >= slots)
      {
        if (skip == 0)
        {
          return sortedIds[row];
        }
        skip--;
      }
    }
    return 0;
  }

  private static void answerChosen(int index, boolean first)
  {
    Answer answer = currentSurvey.answers[index];
    Object placeholder = null;
    // 1 marks a wrong pick: no points, or past the 8 or 6 board slots.
    int wrong = answer.points == 0 ? 1 : 0;
    if (index >= (level == 1 ? 8 : 6))
    {
      wrong = 1;
    }
    int chosen = index;
    switch (gameMode)
    {
      // Two-sided picking: the pick is stored for its side, a miss by the first side is flagged,
      // and getChoiceFlags together with the wrong flag decides the turn, whether the pick is
      // revealed, and whether turnOver is set. Every path hides the turn sprite, the dialog and
      // the list, then sets turnState to 2.
      case 1:
        {
          int pick = chosen;
          int side;
          if (first)
          {
            firstPick = pick;
            side = 0;
          }
          else
          {
            secondPick = pick;
            side = 1;
          }
          // Any outcome other than a first-side miss clears both miss flags.
          if (wrong != 0 && first)
          {
            firstMissed = true;
          }
          else
          {
            firstMissed = false;
            secondMissed = false;
          }
          boolean[] flags;
          boolean secondFlag = (flags = getChoiceFlags())[1];
          if (flags[0])
          {
            if (!first)
            {
              revealAnswer(pick);
            }
            else if (secondFlag)
            {
              setTurn(1, 2);
              turnOver = true;
            }
            else
            {
              setTurn(2, 1);
              if (first && side == 0)
              {
                turnOver = true;
                if (wrong != 0)
                {
                  strikeShown = true;
                  revealAnswer(pick);
                }
              }
            }
          }
          else if (wrong != 0)
          {
            if (side == 1)
            {
              setTurn(1, 2);
            }
            else
            {
              setTurn(2, 1);
            }
            strikeShown = true;
            turnOver = true;
            showList(false);
            revealAnswer(pick);
          }
          else
          {
            if (first)
            {
              turnOver = true;
            }
            else
            {
              revealAnswer(pick);
            }
            if (side != 0)
            {
              setTurn(2, 1);
            }
            else
            {
              setTurn(1, 2);
            }
          }
          turnSprite.visible = false;
          surveyDialog.setVisible(false);
          showList(false);
          turnState = 2;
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
          for (int member = 0; member < homeTeam.members.length; member++)
          {
            homeTeam.members[member].setHighlighted(false);
          }
          buzzerSprite.setFrame(buzzerFrame, true);
          faceoffSprite.visible = false;
          faceoffText.visible = false;
          buzzerActive = false;
          strikeBox.visible = false;
          statusLabel.visible = false;
          faceoffSprite.x = screenWidth / 2;
          buzzerSprite.x = screenWidth / 2;
          if (isWrong != 0)
          {
            strikeShown = true;
            turnOver = true;
            showList(false);
            strikes++;
            for (int member = 0; member < homeTeam.members.length; member++)
            {
              homeTeam.members[member].setMood(2);
            }
            revealAnswer(pick);
            return;
          }
          // Index 0 is the first answer in survey order, not the first list row.
          if (pick == 0)
          {
            topAnswer = true;
          }
          for (int member = 0; member < homeTeam.members.length; member++)
          {
            homeTeam.members[member].setMood(1);
          }
          turnOver = true;
          surveyDialog.setVisible(false);
          showList(false);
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
            pendingEffect = 184549636;
            showList(false);
            bonusStrikes++;
            activePlayer.setMood(2);
            return;
          }
          if (pick == 0)
          {
            pendingEffect = 184549633;
          }
          activePlayer.setMood(1);
          return;
        }
      // Final round, with one survey per finalIndex. On the player's turn the pick goes into slot
      // [0] and a second pick at skill 95 is drawn after the player's pick leaves the list.
      // Otherwise a pick equal to slot [0] is rejected and only removed, so the same survey stays
      // open.
      case 4:
        {
          int accepted = 1;
          if (!playerTurn)
          {
            if (chosen != finalPicks[finalIndex][0])
            {
              finalPicks[finalIndex][1] = chosen;
            }
            else
            {
              pendingEffect = 0;
              showList(false);
              removeFromList(chosen);
              accepted = 0;
            }
          }
          else
          {
            removeFromList(chosen);
            finalPicks[finalIndex][0] = chosen;
            finalPicks[finalIndex][1] = pickRivalAnswer(95);
          }
          if (accepted != 0)
          {
            finalSurveys[finalIndex] = currentSurvey;
            // After the last survey the game moves to phase 6; before that the next survey is
            // shown with at most 10 entries.
            if (++finalIndex == finalSurveys.length)
            {
              enterPhase(6);
              return;
            }
            // The second pass reuses the surveys stored on the first pass, so both passes cover
            // the same questions.
            if (!playerTurn)
            {
              showSurvey(finalSurveys[finalIndex], 10, finalListHeight);
            }
            else
            {
              currentSurveyId = pickSurvey(currentSurveyId);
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
   * Fills a text template with value and then number, in that order.
   */
  private static char[] formatText(int textId, char[] value, int number)
  {
    String[] values = {String.valueOf(value), String.valueOf(number)};
    return fillTemplate(getText(textId), values).toCharArray();
  }

  private static char[] formatText(int textId, char[] value)
  {
    String[] values = {String.valueOf(value)};
    return fillTemplate(getText(textId), values).toCharArray();
  }

  /**
   * Records the stage and both scores, which startMode case 5 restores later.
   */
  private static void saveProgress()
  {
    progressSaved = true;
    savedStage = stage;
    savedHomeScore = homeTeam.score;
    savedRivalScore = rivalTeam.score;
    saveState();
  }

  /**
   * Resets the state for gameMode; finishSetup runs afterwards for every mode, unknown ones
   * included.
   */
  public static void startMode()
  {
    switch (gameMode)
    {
      // New game: clears the preparation flags, starts at level 1 and stage 0 with zero scores and
      // a default player name, and gives every member except home member 0 a random look.
      case 0:
        {
          presenters[0].reset();
          presenters[1].reset();
          introShown = false;
          teamPrepared = false;
          rivalsPrepared = false;
          finalistsPrepared = false;
          setupDone = false;
          level = 1;
          stage = 0;
          Team home = homeTeam;
          int zero = 0;
          Object placeholder = null;
          home.score = 0;
          rivalTeam.score = 0;
          playerName = getText(570360151);
          for (int teamIndex = 0; teamIndex < 2; teamIndex++)
          {
            int member;
            Team team;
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
              styleSet = (byte) random(0, 4);
            }
            for (; member < team.members.length; member++)
            {
              Avatar avatar = team.members[member];
              // Dividing a draw from 0 to 999 by 500 gives a variant of 0 or 1.
              byte variant = (byte) (random(0, 999) / 500);
              for (int part = 0; part < 3; part++)
              {
                // Parts are applied in reverse slot order; shades are drawn only for slots 1 and
                // 0, and slot 2 keeps shade 0.
                int slot = 2 - part;
                byte[] choices;
                byte look = (choices = partChoices(part, variant, styleSet))[random(0, choices.length)];
                byte shade = 0;
                if (slot == 1)
                {
                  shade = (byte) random(0, 3);
                }
                else if (slot == 0)
                {
                  shade = (byte) random(0, 1);
                }
                avatar.setPart(slot, look, shade);
                appearances[member + teamIndex * team.members.length][part][0] = look;
                appearances[member + teamIndex * team.members.length][part][1] = shade;
                // Yields between steps so other threads can run during this long setup loop.
                Thread.yield();
              }
              Thread.yield();
            }
            Thread.yield();
          }
          // Graphics are built under lock so they do not overlap with mode 1's check of
          // graphicsReady.
          synchronized (lock)
          {
            initGraphics();
            initLayout();
          }
          setupDone = true;
          break;
        }
      case 1:
        synchronized (lock)
        {
          // Builds the graphics only when no earlier call has marked them ready.
          if (!graphicsReady)
          {
            initGraphics();
            initLayout();
          }
        }
        Thread.yield();
        loadResources(0, 0);
        // The flag is set under the same lock that guards the check above.
        synchronized (lock)
        {
          graphicsReady = true;
          break;
        }
      case 2:
        strikes = 0;
        fadeLevel = 255;
        roundReady = false;
        stealMode = false;
        roundTicks = 0;
        roundTotal = 0;
        // The label font is loaded once and then reused by the status label made below.
        if (labelFont == null)
        {
          (labelFont = new FontResource()).load(570556785, 587333991);
          statusLabel.font = labelFont;
        }
        roundTimer.running = false;
        // Each round timer starts stopped at 7 seconds.
        roundTimer.seconds = 7;
        // The current board score is carried only when keepScore is set.
        if (carryScore = keepScore)
        {
          carriedScore = scoreBox.value;
        }
        try
        {
          statusLabel = new TextLabel(labelFont);
          loadResources(2, 0);
          faceoffImage = new GameScreen(loadImage(570491192));
          if (!teamPrepared)
          {
            for (int member = 0; member < homeTeam.members.length; member++)
            {
              homeTeam.members[member].prepare();
            }
            teamPrepared = true;
          }
          // Reached only when nothing above throws; an exception is printed and leaves roundReady
          // false.
          roundReady = true;
          break;
        }
        catch (Exception e)
        {
          System.out.println(new StringBuffer().append("ERROR 123 ").append(e).toString());
          break;
        }
      case 3:
        bonusStrikes = 0;
        // Bonus round: 3 lives, no strikes, and rival member 0 answers first.
        bonusLives = 3;
        bonusFirst = true;
        bonusTicks = 0;
        bonusReady = false;
        activePlayer = rivalTeam.members[0];
        bonusTimer.running = false;
        bonusTimer.seconds = 7;
        loadResources(bonusStage, 0);
        if (!rivalsPrepared)
        {
          for (int member = 0; member < rivalTeam.members.length; member++)
          {
            rivalTeam.members[member].prepare();
          }
          rivalsPrepared = true;
        }
        bonusReady = true;
        bonusStarted = true;
        break;
      case 4:
        finalIndex = 0;
        finalScore = 0;
        finalShown = false;
        finalListHeight = 0;
        finalReady = false;
        // The counts of firstSlots cover all four slot arrays, so the others must be at least as
        // long.
        for (int slot = 0; slot < firstSlots.length; slot++)
        {
          firstSlots[slot].reset();
          secondSlots[slot].reset();
          thirdSlots[slot].reset();
          fourthSlots[slot].reset();
        }
        for (int slot = 0; slot < extraSlots.length; slot++)
        {
          extraSlots[slot].reset();
        }
        scorePosition.reset();
        timerPosition.reset();
        answerPosition.reset();
        firstFinished = false;
        secondFinished = false;
        finalPosition.reset();
        firstContestant = homeTeam.members[0];
        secondContestant = homeTeam.members[1];
        finalTotal = 0;
        if (!finalistsPrepared)
        {
          firstContestant.prepare();
          secondContestant.prepare();
          finalistsPrepared = true;
        }
        // Each copy is taken right after the load before it, so it keeps the firstImage or
        // secondImage value current at that moment.
        loadResources(3, 0);
        finalFirstImage = firstImage;
        finalSecondImage = secondImage;
        loadResources(4, 0);
        finalImage = firstImage;
        finalReady = true;
        break;
      case 5:
        stage = savedStage;
        homeTeam.score = savedHomeScore;
        rivalTeam.score = savedRivalScore;
        // Level follows the stage only for stages 2 and 3; stage 3 gives level 3, while stage 4 or
        // 0 gives level 1.
        level = stage < 4 && stage > 1 ? stage : 1;
        break;
      default:
        break;
    }
    finishSetup();
  }
}
