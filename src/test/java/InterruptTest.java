import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A phone interruption, as the emulator delivers it: pauseApp/startApp and hideNotify/showNotify. */
public class InterruptTest {

    static void invoke(Object target, String method) throws Exception {
        target.getClass().getMethod(method).invoke(target);
    }

    /** Waits until the frame loop runs (or has stopped). */
    static void waitLoop(boolean running) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while ((Emu.get("soundThread") != null) != running) {
            if (System.currentTimeMillis() > end) fail(running ? "the loop did not restart" : "the loop did not stop");
            Thread.sleep(20);
        }
    }

    @Test
    public void anInterruptionStopsTheLoopAndSoundAndTheGameGoesOnAfterIt() throws Exception {
        PauseMenuTest.startGame(true);
        int stage = PauseMenuTest.stage();

        invoke(Emu.midlet, "pauseApp");
        waitLoop(false);
        assertNull(Emu.get("player"));
        invoke(Emu.midlet, "startApp");
        waitLoop(true);
        // Back from an interruption, the game waits in its pause menu.
        Emu.waitScreen(3000, 24);
        assertEquals(stage, PauseMenuTest.stage());

        // On a menu screen the menu music comes back with the loop.
        invoke(Emu.canvas(), "hideNotify");
        waitLoop(false);
        assertNull(Emu.get("player"));
        invoke(Emu.canvas(), "showNotify");
        waitLoop(true);
        assertNotNull(Emu.get("player"));
        assertEquals(184549634, ((Integer) Emu.get("currentSoundId")).intValue());

        PauseMenuTest.choose(570360144); // Resume
        Emu.waitScreen(3000, 101);
        assertEquals(stage, PauseMenuTest.stage());
        // The frames drawn after the pause are the game's, not the white pause fill.
        Thread.sleep(300);
        java.lang.reflect.Field f = Emu.canvas().getClass().getDeclaredField("bi");
        f.setAccessible(true);
        Image frame = (Image) f.get(null);
        int[] rgb = new int[frame.getWidth() * frame.getHeight()];
        frame.getRGB(rgb, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        int white = 0;
        for (int p : rgb) if ((p & 0xffffff) == 0xffffff) white++;
        assertTrue("white pixels " + white + " of " + rgb.length, white < rgb.length / 2);
    }
}
