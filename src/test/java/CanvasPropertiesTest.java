import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Glu-Canvas-Variance and Glu-Ignore-Notify set in the descriptor, and the canvas's touch and
 * size-change callbacks.
 */
public class CanvasPropertiesTest {
    @Test
    public void varianceNotifyTouchAndSizeChange() throws Exception {
        Emu.startJad("Glu-Canvas-Variance", "-12", "Glu-Ignore-Notify", "true");
        Emu.mainMenu();
        Canvas c = Emu.canvas();
        assertEquals(c.getHeight() - 12, Emu.get("screenHeight"));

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

        // The screen loses its full-screen mode: the game takes the new size, variance included.
        int before = c.getHeight();
        c.setFullScreenMode(false);
        long end = System.currentTimeMillis() + 3000;
        while (c.getHeight() == before && System.currentTimeMillis() < end) Thread.sleep(20);
        System.out.println("height " + before + " -> " + c.getHeight());
        Thread.sleep(300);
        assertEquals(c.getHeight() - 12, Emu.get("screenHeight"));
    }

    private static void touch(int x) throws Exception {
        Emu.canvasCall("pointerPressed", x, 100);
        Thread.sleep(120);
        Emu.canvasCall("pointerReleased", x, 100);
        Thread.sleep(120);
    }
}
