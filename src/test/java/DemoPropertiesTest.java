import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/**
 * Glu-Demo-Enabled with Glu-Demo-URL set in the descriptor: the demo ends after its first round on
 * screen 15, which goes back to the main menu, or on through 27 to the exit, which asks the phone
 * to open the demo URL.
 */
public class DemoPropertiesTest {
    @Test
    public void theDemoEndLeavesThroughTheDemoUrl() throws Exception {
        List<String> shown = Collections.synchronizedList(new ArrayList<String>());
        Message.addListener((level, title, text, error) -> shown.add(text));
        Emu.startJad("Glu-Demo-Enabled", "true", "Glu-Demo-URL", "http://example.com/buy");
        Emu.mainMenu();
        // Back on the demo-end screen goes to the main menu.
        synchronized (Emu.midlet) {
            Emu.call("setState", 15);
        }
        Emu.press(-8); // Glu-Back-Key-Code
        Emu.waitScreen(3000, 18);
        // The demo's first round, played to its end, closes with the demo message and goes to 15:
        // no second face-off.
        GamePlay.newGame();
        GamePlay.playUntil("the demo message", 60000, () -> GamePlay.text(570360180).equals(GamePlay.message()), GamePlay::bestRow);
        assertEquals(1, GamePlay.intField("roundsPlayed"));
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(5000, 15);
        assertEquals(7, GamePlay.stage());
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(3000, 27);
        // Only the press: the MIDlet is gone before a release would reach it.
        Emu.canvasCall("keyPressed", Emu.canvas().getKeyCode(Canvas.FIRE));
        long end = System.currentTimeMillis() + 5000;
        while (MIDletBridge.getCurrentMIDlet() == Emu.midlet && System.currentTimeMillis() < end) Thread.sleep(20);
        assertNotSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());
        while (shown.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals("[MIDlet requests that the device handle the following URL: http://example.com/buy]", shown.toString());
    }
}
