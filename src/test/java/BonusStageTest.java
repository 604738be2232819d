import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The bonus stage (stage 4) of a won game, played through with the keys: 300 points lead to it,
 * then the two-choice dialog, the timed answers from the list, both reveal passes and the
 * 200-point end message, then game over (28). Both games of this test run in one emulator: the
 * first bonus stage loses, the second wins.
 */
public class BonusStageTest {
    private static final int WIN = 570360106, LOSE = 570360165;

    @Test
    public void playsTheBonusStageToItsEndBothWays() throws Exception {
        Emu.start();
        Emu.mainMenu();
        GamePlay.newGame();
        toTheBonusStage();
        // Second choice, non-scoring answers only: the partner's five picks make at most 5 x 32 < 200.
        // Sub-states: the second choice goes from 0 straight to the questions (1); time up or all
        // answered (6); the player's picks (7); the players change places (3); the partner's picks
        // (8); the end (9, shown for one frame, then 11).
        assertEquals("[0, 1, 6, 7, 3, 8, 11]", playBonus(1, false).toString());
        int score = score();
        assertTrue("score " + score, score < 200);
        assertEquals(Emu.call("getString", LOSE), dialogText());
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(5000, 28);

        // Select plays again; the first choice and the top answers, with the surveys and the
        // partner's picks drawn from a fixed seed, reach 200.
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(5000, 101);
        toTheBonusStage();
        // The first choice sends the partner off (5) before the questions.
        assertEquals("[0, 5, 1, 6, 7, 3, 8, 11]", playBonus(0, true).toString());
        score = score();
        assertTrue("score " + score, score >= 200);
        assertEquals(new String((char[]) Emu.call("formatText", WIN, String.valueOf(score).toCharArray())), dialogText());
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(5000, 28);
    }

    /**
     * From a new game's welcome, where the player's score is set to 290: the best rows to the
     * 300-point message, which leads to stage 4 (updateHomeRound's result 4, a won game).
     */
    private static void toTheBonusStage() throws Exception {
        GamePlay.until("welcome", 8000, () -> GamePlay.stage() == 0 && GamePlay.text(570360142).equals(GamePlay.message()));
        GamePlay.setScore("homeTeam", 290);
        GamePlay.playUntil("300 points", 40000, () -> GamePlay.text(570360083).equals(GamePlay.message()), GamePlay::bestRow);
        assertTrue(GamePlay.score("homeTeam") >= 300);
        Emu.pressGame(Canvas.FIRE);
        GamePlay.until("the bonus stage", 10000, () -> GamePlay.stage() == 4);
    }

    /**
     * In stage 4, takes the given choice, answers every question with a top (best) or a
     * non-scoring answer and confirms everything else until the end message. Returns the
     * sub-states passed, in order.
     */
    private static List<Integer> playBonus(int choice, boolean best) throws Exception {
        List<Integer> subs = new ArrayList<Integer>();
        boolean seeded = false;
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            assertTrue("bonus stage did not end, sub-states " + subs, System.currentTimeMillis() < end);
            int stage, sub, mode, focus = 0, target = -1;
            synchronized (Emu.midlet) {
                stage = (Integer) Emu.get("currentStage");
                sub = (Integer) Emu.get("lastState");
                mode = (Integer) Emu.get("dialogMode");
                if (stage == 4 && sub == 1 && mode == 2) {
                    focus = (Integer) Emu.get("listFocus");
                    target = answerRow(best);
                }
            }
            // The sub-state of the last bonus stage stays until stage 4 starts again at 0.
            if (stage != 4 || subs.isEmpty() && sub != 0) { Thread.sleep(20); continue; }
            if (sub != 9 && (subs.isEmpty() || subs.get(subs.size() - 1) != sub)) subs.add(sub);
            if (sub == 11) return subs;
            if (sub == 0 && dialogFinished()) {
                // the choices are up; from here the surveys and the partner's picks are drawn
                // from a fixed seed and survey position
                choicesInBox();
                if (!seeded) {
                    Emu.set("random", new java.util.Random(1));
                    Emu.set("surveyEntry", 0);
                    Emu.set("surveyBank", (short) 0);
                }
                seeded = true;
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
        Emu.canvasCall(c, "keyPressed", code);
        Thread.sleep(40);
        Emu.canvasCall(c, "keyReleased", code);
        Thread.sleep(40);
    }

    /** The list row of the first answer that is the top one (best) or scores nothing. */
    private static int answerRow(boolean best) throws Exception {
        int[] indices = (int[]) Emu.get("indices");
        Object[] answers = (Object[]) Emu.get("answerEntries");
        int count = (Integer) Emu.get("activeCount");
        for (int row = 0; row < count; row++) {
            int points = (Integer) GamePlay.field(answers[indices[row]], "points");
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
            Object[] answers = (Object[]) GamePlay.field(surveys[k], "answers");
            for (int pick : picks[k]) if (pick != -1) sum += (Integer) GamePlay.field(answers[pick], "points");
        }
        int score = (Integer) Emu.get("currentScore");
        assertEquals(sum, score);
        return score;
    }

    /** Both choice lines show, and lie inside the dialog's box. */
    private static void choicesInBox() throws Exception {
        Object dialog = Emu.get("dialogB"), box = GamePlay.field(dialog, "box");
        int x = (Integer) GamePlay.field(box, "x"), y = (Integer) GamePlay.field(box, "y");
        int w = (Integer) GamePlay.field(box, "width"), h = (Integer) GamePlay.field(box, "height");
        for (Object line : (Object[]) GamePlay.field(dialog, "lines")) {
            assertTrue((Boolean) GamePlay.field(line, "visible"));
            int lx = (Integer) GamePlay.field(line, "posX"), lw = (Integer) GamePlay.invoke(line, "measureWidth");
            int ly = (Integer) GamePlay.field(line, "posY"), lh = (Integer) GamePlay.field(GamePlay.field(line, "font"), "lineHeight");
            assertTrue(lx + "," + ly + " in " + x + "," + y + " " + w + "x" + h,
                    lx >= x && ly >= y && lx + lw <= x + w && ly + lh <= y + h);
        }
    }

    private static String dialogText() throws Exception {
        return new String((char[]) GamePlay.field(GamePlay.field(Emu.get("dialogB"), "textBlock"), "text"));
    }
}
