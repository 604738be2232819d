import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * How a game is decided, played with the keys: the last round (roundNumber 3) ends the game, and
 * 300 points lead to the bonus stage (4).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameRulesTest {
    static String formatted(int id) throws Exception {
        return new String((char[]) Emu.call("formatText", id, ((String) Emu.get("helpText")).toCharArray()));
    }

    /** From the main menu to the face-off of a new game's first round; set() runs during the welcome. */
    static void faceOff(GamePlay.Cond set) throws Exception {
        Emu.start("--resizableDevice", "128", "160");
        Emu.mainMenu();
        GamePlay.newGame();
        set.ok();
        Emu.pressGame(Canvas.FIRE);
        GamePlay.dismiss(GamePlay.text(570360174));
    }

    @Test
    public void a_behindAfterTheLastRoundLosesAndBackReturnsToTheMainMenu() throws Exception {
        faceOff(() -> {
            Emu.set("roundNumber", 3);
            Emu.set("roundsPlayed", 3);
            GamePlay.setScore("actorSetB", 250);
            return true;
        });
        // The last round's board has 6 rows, worth three times their points.
        assertEquals(6, GamePlay.intField("scrollOffset"));
        GamePlay.playUntil("the board", 15000, () -> GamePlay.stage() == 2, GamePlay::bestRow);
        assertEquals(3 * GamePlay.points(0), GamePlay.board());
        // Struck out, then whatever the rival's steal gives, the player is behind: the game is lost.
        GamePlay.playUntil("the game's end", 30000, () -> formatted(570360087).equals(GamePlay.message()), GamePlay::wrongRow);
        assertTrue(GamePlay.score("nameField") < GamePlay.score("actorSetB"));
        // The remaining answers are shown one by one, then game over (28).
        GamePlay.playUntil("game over", 15000, () -> Emu.screen() == 28, () -> -1);
        Emu.press(GamePlay.RIGHT_SOFT);
        Emu.waitScreen(5000, 18);
    }

    @Test
    public void b_threeHundredPointsLeadToTheBonusStage() throws Exception {
        faceOff(() -> {
            GamePlay.setScore("nameField", 290);
            return true;
        });
        GamePlay.playUntil("300 points", 40000, () -> GamePlay.text(570360083).equals(GamePlay.message()), GamePlay::bestRow);
        assertEquals(0, GamePlay.intField("hitCount"));
        assertTrue(GamePlay.score("nameField") >= 300);
        assertEquals(4, GamePlay.intField("roundsPlayed"));
        Emu.pressGame(Canvas.FIRE);
        GamePlay.until("the bonus stage", 10000, () -> GamePlay.stage() == 4);
    }
}
