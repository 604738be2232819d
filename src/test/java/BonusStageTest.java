import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The bonus stage (stage 4) of a won game, played through with the keys: the two-choice dialog,
 * the timed answers from the list, both reveal passes and the 200-point end message, then back to
 * the menus. Both games of this test run in one emulator: the first loses, the second wins.
 */
public class BonusStageTest {
    private static final int WIN = 570360106, LOSE = 570360165;

    @Test
    public void playsTheBonusStageToItsEndBothWays() throws Exception {
        Emu.start();
        long end = System.currentTimeMillis() + 30000;
        while (Emu.screen() != 18 && System.currentTimeMillis() < end) {
            if (Emu.screen() == 37) Emu.pressGame(Canvas.FIRE);
            Thread.sleep(50);
        }
        assertEquals(18, Emu.screen());

        // Second choice, non-scoring answers only: the partner's five picks make at most 5 x 32 < 200.
        Emu.pressGame(Canvas.FIRE);
        // Sub-states: the second choice goes from 0 straight to the questions (1); time up or all
        // answered (6); the player's picks (7); the players change places (3); the partner's picks
        // (8); the end (9, shown for one frame, then 11).
        assertEquals("[0, 1, 6, 7, 3, 8, 11]", playBonus(1, false).toString());
        int score = score();
        assertTrue("score " + score, score < 200);
        assertEquals(Emu.call("getString", LOSE), dialogText());
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(5000, 28);

        // From the game-over screen, select starts a new game; the first choice and the top
        // answers, with the rival picks drawn from a fixed seed, reach 200.
        Emu.pressGame(Canvas.FIRE);
        // The first choice sends the partner off (5) before the questions.
        assertEquals("[0, 5, 1, 6, 7, 3, 8, 11]", playBonus(0, true).toString());
        score = score();
        assertTrue("score " + score, score >= 200);
        assertEquals(new String((char[]) Emu.call("formatText", WIN, String.valueOf(score).toCharArray())), dialogText());
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(5000, 28);
        Emu.press(-7);
        Emu.waitScreen(5000, 18);
    }

    /**
     * Starts stage 4 from the game in play as updateMenu does with result 4 (a won game), takes
     * the given choice, answers every question with a top (best) or a non-scoring answer and
     * confirms everything else until the end message. Returns the sub-states passed, in order.
     */
    private static List<Integer> playBonus(int choice, boolean best) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // In play: the match is set up (paused3) and its first stage built (initDone).
        while (Emu.screen() != 101 || !(Boolean) Emu.get("paused3") || !(Boolean) Emu.get("initDone")
                || (Integer) Emu.get("currentStage") == 7) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no game in play");
            if (Emu.screen() != 101) Emu.pressGame(Canvas.FIRE);
            Thread.sleep(100);
        }
        synchronized (Emu.midlet) {
            Emu.set("random", new java.util.Random(7));
            Emu.set("nextStage", 4);
            Emu.call("leaveState");
        }
        List<Integer> subs = new ArrayList<Integer>();
        end = System.currentTimeMillis() + 60000;
        while (true) {
            assertTrue("bonus stage did not end, sub-states " + subs, System.currentTimeMillis() < end);
            int stage, sub, mode, focus = 0, target = -1;
            synchronized (Emu.midlet) {
                stage = (Integer) Emu.get("currentStage");
                sub = (Integer) Emu.get("lastState");
                mode = (Integer) Emu.get("dialogMode");
                if (stage == 4 && sub == 1 && mode == 2) {
                    focus = (Integer) Emu.get("coins");
                    target = answerRow(best);
                }
            }
            // The sub-state of the last bonus stage stays until stage 4 starts again at 0.
            if (stage != 4 || subs.isEmpty() && sub != 0) { Thread.sleep(20); continue; }
            if (sub != 9 && (subs.isEmpty() || subs.get(subs.size() - 1) != sub)) subs.add(sub);
            if (sub == 11) return subs;
            if (sub == 0 && dialogFinished()) {
                key(selected() == choice ? Canvas.FIRE : Canvas.RIGHT);
            } else if (target >= 0) {
                key(focus == target ? Canvas.FIRE : Canvas.DOWN);
            } else if (sub != 0 && sub != 9 && !(sub == 1 && mode == 2)) {
                key(Canvas.FIRE);
            } else {
                Thread.sleep(50);
            }
        }
    }

    /** A short key press through the canvas; presses stay latched until the next frame reads them. */
    private static void key(int gameAction) throws Exception {
        Canvas c = Emu.canvas();
        int code = c.getKeyCode(gameAction);
        c.getClass().getMethod("keyPressed", int.class).invoke(c, code);
        Thread.sleep(40);
        c.getClass().getMethod("keyReleased", int.class).invoke(c, code);
        Thread.sleep(40);
    }

    /** The list row of the first answer that is the top one (best) or scores nothing. */
    private static int answerRow(boolean best) throws Exception {
        int[] indices = (int[]) Emu.get("indices");
        Object[] answers = (Object[]) Emu.get("answerEntries");
        int count = (Integer) Emu.get("activeCount");
        for (int row = 0; row < count; row++) {
            int points = (Integer) field(answers[indices[row]], "style");
            if (best ? indices[row] == 0 : points == 0) return row;
        }
        throw new AssertionError("no such answer in the list");
    }

    private static int selected() throws Exception {
        Object dialog = Emu.get("dialogB");
        return (Integer) dialog.getClass().getMethod("getSelectedIndex").invoke(dialog);
    }

    private static boolean dialogFinished() throws Exception {
        Object dialog = Emu.get("dialogB");
        return (Boolean) dialog.getClass().getMethod("isFinished").invoke(dialog)
                && (Boolean) dialog.getClass().getMethod("isOpen").invoke(dialog);
    }

    /**
     * currentScore, checked against the points of every pick on the board: each revealed pick
     * adds its answer's points.
     */
    private static int score() throws Exception {
        int[][] picks = (int[][]) Emu.get("choiceMatrix");
        Object[] surveys = (Object[]) Emu.get("archives");
        int sum = 0;
        for (int k = 0; k < picks.length; k++) {
            Object[] answers = (Object[]) field(surveys[k], "glyphs");
            for (int pick : picks[k]) if (pick != -1) sum += (Integer) field(answers[pick], "style");
        }
        int score = (Integer) Emu.get("currentScore");
        assertEquals(sum, score);
        return score;
    }

    private static String dialogText() throws Exception {
        return new String((char[]) field(field(Emu.get("dialogB"), "textBlock"), "text"));
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
