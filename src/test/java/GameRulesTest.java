import static org.junit.Assert.*;

import org.junit.Test;

/**
 * How a game is decided, played with the keys: the last round (roundNumber 3) ends the game, lost
 * when behind. (300 points lead to the bonus stage: BonusStageTest.)
 */
public class GameRulesTest {
    static String formatted(int id) throws Exception {
        return new String((char[]) Emu.call("formatText", id, ((String) Emu.get("helpText")).toCharArray()));
    }

    @Test
    public void behindAfterTheLastRoundLosesAndBackReturnsToTheMainMenu() throws Exception {
        Emu.start("--resizableDevice", "128", "160");
        Emu.mainMenu();
        GamePlay.faceOff(() -> {
            Emu.set("roundNumber", 3);
            Emu.set("roundsPlayed", 3);
            GamePlay.setScore("rivalTeam", 250);
            return true;
        });
        // The last round's board has 6 rows, worth three times their points.
        assertEquals(6, GamePlay.intField("boardSlotCount"));
        GamePlay.playUntil("the board", 15000, () -> GamePlay.stage() == 2, GamePlay::bestRow);
        assertEquals(3 * GamePlay.points(0), GamePlay.board());
        // Struck out, then whatever the rival's steal gives, the player is behind: the game is lost.
        GamePlay.playUntil("the game's end", 30000, () -> formatted(570360087).equals(GamePlay.message()), GamePlay::wrongRow);
        assertTrue(GamePlay.score("homeTeam") < GamePlay.score("rivalTeam"));
        // The remaining answers are shown one by one, then game over (28).
        GamePlay.playUntil("game over", 15000, () -> Emu.screen() == 28, () -> -1);
        Emu.press(GamePlay.RIGHT_SOFT);
        Emu.waitScreen(5000, 18);
    }
}
