import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Glu-Canvas-Variance and Glu-Ignore-Notify set in the descriptor, and the canvas's touch and
 * size-change callbacks.
 */
public class CanvasPropertiesTest {
    static final int VARIANCE = -12;

    @Test
    public void varianceNotifyTouchAndSizeChange() throws Exception {
        Emu.startJad("Glu-Canvas-Variance", String.valueOf(VARIANCE), "Glu-Ignore-Notify", "true");
        Emu.mainMenu();
        Canvas c = Emu.canvas();
        // The game lays out for the canvas height plus the variance.
        int before = c.getHeight();
        assertEquals(before + VARIANCE, Emu.get("screenHeight"));

        // hideNotify does not pause the game: the loop still runs and takes keys.
        Emu.canvasCall("hideNotify");
        Emu.menuRow(570360107); // Options
        int w = c.getWidth();

        // A touch in the middle third is fire (select), in the right third the right soft key
        // (back here), in the left third the left soft key (select).
        touch(w / 2);
        Emu.waitScreen(3000, 19);
        touch(w - 1);
        Emu.waitScreen(3000, 18);
        touch(0);
        Emu.waitScreen(3000, 19);

        // The screen loses its full-screen mode (220 -> 176 px high): sizeChanged gives the game
        // the new height, variance included.
        c.setFullScreenMode(false);
        GamePlay.until("a new canvas height", 3000, () -> c.getHeight() != before);
        GamePlay.until("the new height laid out", 3000, () -> Emu.get("screenHeight").equals(c.getHeight() + VARIANCE));
    }

    private static void touch(int x) throws Exception {
        Emu.canvasCall("pointerPressed", x, 100);
        Thread.sleep(120);
        Emu.canvasCall("pointerReleased", x, 100);
        Thread.sleep(120);
    }
}
