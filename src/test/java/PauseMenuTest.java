import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The in-game pause menu (24) and its confirm-quit screen (25), reached with the keys. */
public class PauseMenuTest {
    static final int RIGHT_SOFT = -7, BACK = -8;

    /** Boots to the main menu and starts a game; returns once the game is past its welcome stage 0. */
    static void startGame(boolean sound) throws Exception {
        Emu.start();
        long end = System.currentTimeMillis() + 50000;
        while (System.currentTimeMillis() < end) {
            int s = Emu.screen();
            if (s == 37) {
                if (sound && ((Integer) Emu.get("selIndex")) != 0) Emu.pressGame(Canvas.UP);
                else Emu.pressGame(Canvas.FIRE);
            } else if (s == 18) {
                Emu.pressGame(Canvas.FIRE);
            } else if (s == 101 && stage() != 0 && stage() != 7) {
                return;
            } else if (s == 101 && stage() == 0 && (Boolean) Emu.get("dialogShown")) {
                Emu.pressGame(Canvas.FIRE);
            }
            Thread.sleep(50);
        }
        fail("no game past stage 0: screen " + Emu.screen() + ", stage " + stage());
    }

    static int stage() throws Exception {
        return (Integer) Emu.get("currentStage");
    }

    /** On a menu, moves the selection to the row with the given string and selects it. */
    static void choose(int stringId) throws Exception {
        String label = (String) Emu.call("getString", stringId);
        for (int i = 0; i < 8; i++) {
            String[] rows = (String[]) Emu.get("optionLabels");
            if (rows[(Integer) Emu.get("selIndex")].equals(label)) {
                Emu.pressGame(Canvas.FIRE);
                return;
            }
            Emu.pressGame(Canvas.DOWN);
        }
        fail("no row " + label);
    }

    @Test
    public void pauseMenuResumesOpensOptionsAndHelpAndQuitsToTheMainMenu() throws Exception {
        startGame(false);
        int stage = stage();

        Emu.press(RIGHT_SOFT);
        Emu.waitScreen(3000, 24);
        choose(570360144); // Resume
        Emu.waitScreen(3000, 101);
        assertEquals(stage, stage());

        Emu.press(BACK);
        Emu.waitScreen(3000, 24);
        choose(570360107); // Options
        Emu.waitScreen(3000, 19);
        Emu.press(BACK);
        Emu.waitScreen(3000, 24);
        choose(570360168); // Help
        Emu.waitScreen(3000, 20);
        Emu.press(BACK);
        Emu.waitScreen(3000, 24);
        choose(570360112); // Quit: asks first
        Emu.waitScreen(3000, 25);
        Emu.press(BACK);
        Emu.waitScreen(3000, 24);
        choose(570360112);
        Emu.waitScreen(3000, 25);
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(3000, 18);

        // The quit left the match: Play starts a new one that shows its welcome message again.
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(5000, 101);
        long end = System.currentTimeMillis() + 10000;
        while (!(stage() == 0 && (Integer) Emu.get("statusCode") == 1) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(1, ((Integer) Emu.get("statusCode")).intValue());
    }
}
