import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * A game played with the keys from the main menu: the face-off, the board with a right pick, a
 * wrong pick and a strike-out, the rival's steal, the round's end, game over (28) and a new game;
 * then the save record carries the survey deck over a restart.
 */
public class GameTest {
    static String formatted(int id) throws Exception {
        return new String((char[]) Emu.call("formatText", id, ((String) Emu.get("helpText")).toCharArray()));
    }

    static String formatted(int id, int number) throws Exception {
        return new String((char[]) Emu.call("formatText", id, ((String) Emu.get("helpText")).toCharArray(), number));
    }

    /** Position of the current survey in the two banks of 50. */
    static int deckPosition() throws Exception {
        return (Short) Emu.get("surveyBank") * 50 + (Integer) Emu.get("surveyEntry");
    }

    @Test
    public void playsAGameToGameOverAndAgainAndTheDeckGoesOnAfterARestart() throws Exception {
        Emu.start("--resizableDevice", "128", "160");
        Emu.mainMenu();
        // Face-off: the question, then FIRE buzzes in and opens the list, which wraps both ways.
        GamePlay.faceOff(() -> true);
        GamePlay.until("question", 5000, () -> GamePlay.mode() == 1 && GamePlay.open("dialogA"));
        Object survey = Emu.get("currentSurvey");
        assertEquals(new String((char[]) GamePlay.field(survey, "chars")),
                new String((char[]) GamePlay.field(GamePlay.field(Emu.get("dialogA"), "textBlock"), "text")));
        Emu.pressGame(Canvas.FIRE);
        GamePlay.until("answer list", 3000, () -> GamePlay.mode() == 2);
        int listed = GamePlay.intField("activeCount");
        // An answer longer than its overlay's page (15/16 of the screen) starts on its first page.
        java.lang.reflect.Constructor<?> make = Emu.game.getClassLoader().loadClass("TextBlock").getDeclaredConstructor();
        make.setAccessible(true);
        Object overlay = make.newInstance();
        GamePlay.invoke(overlay, "init", Emu.get("smallFont"), Emu.get("arrowUp"), Emu.get("arrowDown"), false);
        GamePlay.invoke(overlay, "setText", String.join("", java.util.Collections.nCopies(40, "a long answer ")).toCharArray(), 100, 150);
        assertEquals(0, GamePlay.field(overlay, "pageStart"));
        assertEquals(0, GamePlay.intField("listFocus"));
        Emu.pressGame(Canvas.UP);
        assertEquals(listed - 1, GamePlay.intField("listFocus"));
        Emu.pressGame(Canvas.DOWN);
        assertEquals(0, GamePlay.intField("listFocus"));
        assertEquals(0, GamePlay.pick(GamePlay.bestRow()));
        GamePlay.dismiss(GamePlay.text(570360179));
        // The top answer wins the face-off at once; its points are on the board.
        GamePlay.dismiss(GamePlay.text(570360152));
        assertEquals(GamePlay.points(0), GamePlay.board());

        // The player's team plays the board: a right pick uncovers its row and adds its points.
        GamePlay.until("stage 2", 8000, () -> GamePlay.stage() == 2);
        GamePlay.playUntil("the list", 8000, () -> GamePlay.mode() == 2, () -> -1);
        int right = GamePlay.pick(GamePlay.bestRow());
        GamePlay.dismiss(GamePlay.text(570360179));
        Object[] buttons = (Object[]) Emu.get("buttons");
        GamePlay.until("row " + right + " uncovered", 5000, () -> (Boolean) GamePlay.field(buttons[right], "isActive"));
        assertEquals(GamePlay.points(0) + GamePlay.points(right), GamePlay.board());
        assertEquals(0, GamePlay.intField("homeStrikes"));

        // A wrong pick is a strike, drawn as a mark at y = 90 once its message is dismissed.
        GamePlay.pick(GamePlay.wrongRow());
        assertEquals(1, GamePlay.intField("homeStrikes"));
        GamePlay.dismiss(GamePlay.text(570360179));
        assertEquals(1, GamePlay.intField("strikeCount"));
        Image mark = (Image) GamePlay.field(Emu.get("strikeMark"), "cachedImage");
        int x = GamePlay.intField("screenWidth") / 2;
        GamePlay.until("strike mark", 3000, () -> GamePlay.shown(x, 98) == GamePlay.rgb(mark, mark.getWidth() / 2, 8));

        // Two more wrong picks strike the team out; the rival team may steal the board's points.
        GamePlay.playUntil("three strikes", 15000, () -> formatted(570360081).equals(GamePlay.message()), GamePlay::wrongRow);
        assertEquals(3, GamePlay.intField("homeStrikes"));
        int bank = GamePlay.board(), home = GamePlay.score("homeTeam"), rival = GamePlay.score("rivalTeam");
        assertEquals(0, home + rival);
        Emu.pressGame(Canvas.FIRE);
        GamePlay.dismiss(formatted(570360091));
        assertEquals(3, GamePlay.stage());
        assertTrue((Boolean) Emu.get("rivalStealing"));
        GamePlay.playUntil("the steal's result", 15000, () -> formatted(570360092, bank).equals(GamePlay.message())
                || formatted(570360093, bank).equals(GamePlay.message()), () -> -1);
        if (GamePlay.intField("rivalStrikes") == 0) {
            assertEquals(formatted(570360092, bank), GamePlay.message());
            assertEquals(bank, GamePlay.score("rivalTeam"));
            assertEquals(0, GamePlay.score("homeTeam"));
        } else {
            assertEquals(bank, GamePlay.score("homeTeam"));
            assertEquals(0, GamePlay.score("rivalTeam"));
        }
        // The next round starts with a new face-off and a new survey.
        GamePlay.playUntil("round 2", 20000, () -> GamePlay.stage() == 1 && GamePlay.mode() == 1, () -> -1);
        assertEquals(1, GamePlay.intField("roundsPlayed"));
        assertNotSame(survey, Emu.get("currentSurvey"));

        // The rival team at 300 points wins when this round ends: game over.
        GamePlay.setScore("rivalTeam", 300);
        GamePlay.playUntil("game over", 30000, () -> Emu.screen() == 28,
                () -> GamePlay.stage() == 1 ? GamePlay.bestRow() : GamePlay.wrongRow());
        assertEquals(GamePlay.text(570360156), Emu.get("labelText"));
        // The game's end wrote the save record (store 1) with the survey deck's place.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) Emu.call("readRecord", 1, 1)));
        in.readBoolean();
        assertEquals((short) (Short) Emu.get("surveyBank"), in.readShort());
        in.readShort();
        in.readUTF();
        in.readUTF();
        assertEquals((int) (Integer) Emu.get("surveyEntry"), in.readInt());

        // Select plays again: a new game from its welcome, scores and rounds at 0.
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(5000, 101);
        GamePlay.until("welcome", 8000, () -> GamePlay.text(570360142).equals(GamePlay.message()));
        assertEquals(0, GamePlay.score("homeTeam") + GamePlay.score("rivalTeam") + GamePlay.intField("roundsPlayed"));
        Emu.pressGame(Canvas.FIRE);
        GamePlay.until("face-off", 8000, () -> GamePlay.text(570360174).equals(GamePlay.message()));
        int saved = deckPosition();

        // The phone closes the game and it starts again: the deck goes on from the saved place.
        Emu.restart();
        Emu.mainMenu();
        assertEquals(saved, deckPosition());
        GamePlay.faceOff(() -> true);
        int step = (deckPosition() - saved + 100) % 100;
        assertTrue("moved on by " + step, step >= 1 && step <= 5);
    }
}
