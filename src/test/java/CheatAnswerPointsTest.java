import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Glu-Cheats-Enable set in the descriptor: the code #1#79#3# typed in a game's answer list shows
 * each answer's points beside its row, and typed again hides them.
 */
public class CheatAnswerPointsTest {
    /** The canvas buffer's pixels along the row, from its text's left to the screen's right edge. */
    static int[] strip(Object line) throws Exception {
        int x = (Integer) GamePlay.field(line, "posX"), y = (Integer) GamePlay.field(line, "posY");
        int w = GamePlay.intField("screenWidth") - x, h = (Integer) GamePlay.field(GamePlay.field(line, "font"), "lineHeight");
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) px[i] = GamePlay.shown(x + i % w, y + i / w);
        return px;
    }

    @Test
    public void theCodeInTheAnswerListShowsEachAnswersPoints() throws Exception {
        Emu.startJad("Glu-Cheats-Enable", "true");
        Emu.mainMenu();
        GamePlay.faceOff(() -> true);
        GamePlay.until("question", 5000, () -> GamePlay.mode() == 1 && GamePlay.open("dialogA"));
        Emu.pressGame(Canvas.FIRE);
        GamePlay.until("answer list", 3000, () -> GamePlay.mode() == 2);
        int row = GamePlay.bestRow();
        Object line = ((Object[]) Emu.get("textLines"))[row];
        // The best answer's row has points; without the code only its text shows.
        assertFalse((Boolean) Emu.get("showAnswerPoints"));
        assertEquals(GamePlay.points(GamePlay.answerAt(row)), GamePlay.field(line, "points"));
        int[] last = strip(line), now;
        while (!java.util.Arrays.equals(last, now = strip(line))) { last = now; Thread.sleep(100); } // the list settled
        int[] before = now;
        for (char k : "#1#79#3#".toCharArray()) Emu.press(k);
        assertTrue((Boolean) Emu.get("showAnswerPoints"));
        GamePlay.until("the points beside the row", 3000, () -> !java.util.Arrays.equals(before, strip(line)));
        assertEquals(2, GamePlay.mode());
        // Typed again, the points go.
        for (char k : "#1#79#3#".toCharArray()) Emu.press(k);
        assertFalse((Boolean) Emu.get("showAnswerPoints"));
        GamePlay.until("the row as before", 3000, () -> java.util.Arrays.equals(before, strip(line)));
    }
}
