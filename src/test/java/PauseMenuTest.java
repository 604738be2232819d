import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The in-game pause menu (24) and its confirm-quit screen (25), reached with the keys. */
public class PauseMenuTest {
    static final int BACK = -8;

    /** On the pause menu: selects the row with this text and waits for the screen it opens. */
    static void choose(int stringId, int screen) throws Exception {
        Emu.menuRow(stringId);
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(3000, screen);
    }

    @Test
    public void pauseMenuResumesOpensOptionsAndHelpAndQuitsToTheMainMenu() throws Exception {
        Emu.start();
        Emu.mainMenu();
        GamePlay.faceOff(() -> true);
        int stage = GamePlay.stage();

        Emu.press(GamePlay.RIGHT_SOFT);
        Emu.waitScreen(3000, 24);
        choose(570360144, 101); // Resume
        assertEquals(stage, GamePlay.stage());

        Emu.press(BACK);
        Emu.waitScreen(3000, 24);
        choose(570360107, 19); // Options
        Emu.press(BACK);
        Emu.waitScreen(3000, 24);
        choose(570360168, 20); // Help
        Emu.press(BACK);
        Emu.waitScreen(3000, 24);
        choose(570360112, 25); // Quit: asks first
        Emu.press(BACK);
        Emu.waitScreen(3000, 24);
        choose(570360112, 25);
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(3000, 18);

        // The quit left the match: Play starts a new one, from its welcome at stage 0.
        GamePlay.newGame();
    }
}
