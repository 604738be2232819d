import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Glu-Cheats-Enable set in the descriptor: the codes typed on About show the font test and the
 * version (About's own text, whose version MenuJobsTest checks).
 */
public class CheatPropertiesTest {
    @Test
    public void cheatCodesOnAboutShowTheFontTestAndTheVersion() throws Exception {
        Emu.startJad("Glu-Cheats-Enable", "true");
        Emu.mainMenu();
        Emu.menuRow(570360102); // About
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(3000, 21);
        String about = (String) Emu.get("labelText");
        type("7*9*3*1*");
        Thread.sleep(200);
        String shown = (String) Emu.get("labelText");
        assertTrue(shown, shown.startsWith("!\"#$%&'()*+,-./"));
        type("7#9#3#1#");
        Thread.sleep(200);
        assertEquals(about, Emu.get("labelText"));
    }

    private static void type(String keys) throws Exception {
        for (char k : keys.toCharArray()) Emu.press(k);
    }
}
