import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BootTest {
    @Test
    public void startsThroughTheIntroToTheMainMenu() throws Exception {
        Emu.start();
        long end = System.currentTimeMillis() + 60000;
        int last = -1;
        while (System.currentTimeMillis() < end) {
            int s = Emu.screen();
            if (s != last) { System.out.println("screen " + s); last = s; }
            if (s == 18) break;
            if (s == 37) Emu.pressGame(Canvas.FIRE);
            Thread.sleep(50);
        }
        assertEquals(18, Emu.screen());
    }
}
