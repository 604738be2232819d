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
        GamePlay.until(running ? "the loop restarted" : "the loop stopped", 3000, () -> (Emu.get("loopThread") != null) == running);
    }

    @Test
    public void anInterruptionStopsTheLoopAndSoundAndTheGameWaitsInItsPauseMenu() throws Exception {
        Emu.start();
        Emu.waitScreen(30000, 37);
        Emu.pressGame(Canvas.UP); // sound on
        Emu.mainMenu();
        GamePlay.faceOff(() -> true);
        int stage = GamePlay.stage();
        // With sound on, the game has a sound loaded; the interruption stops it with the loop.
        assertNotNull(Emu.get("player"));
        invoke(Emu.midlet, "pauseApp");
        waitLoop(false);
        assertNull(Emu.get("player"));
        invoke(Emu.midlet, "startApp");
        waitLoop(true);
        // Back from an interruption, the game waits in its pause menu; the frames drawn are the
        // menu's, not the white pause fill.
        Emu.waitScreen(3000, 24);
        assertEquals(stage, GamePlay.stage());
        Thread.sleep(300);
        java.lang.reflect.Field f = Emu.canvas().getClass().getDeclaredField("bufferImage");
        f.setAccessible(true);
        Image frame = (Image) f.get(null);
        int[] rgb = new int[frame.getWidth() * frame.getHeight()];
        frame.getRGB(rgb, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        int white = 0;
        for (int p : rgb) if ((p & 0xffffff) == 0xffffff) white++;
        assertTrue("white pixels " + white + " of " + rgb.length, white < rgb.length / 2);

        // On a menu screen the menu music comes back with the loop.
        invoke(Emu.canvas(), "hideNotify");
        waitLoop(false);
        invoke(Emu.canvas(), "showNotify");
        waitLoop(true);
        assertNotNull(Emu.get("player"));
        assertEquals(184549634, ((Integer) Emu.get("currentSoundId")).intValue());
    }
}
