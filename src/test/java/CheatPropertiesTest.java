import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Glu-Cheats-Enable set in the descriptor: the codes typed on About show the font test and the
 * version (MIDlet-Version from the descriptor).
 */
public class CheatPropertiesTest {
    @Test
    public void cheatCodesOnAboutShowTheFontTestAndTheVersion() throws Exception {
        Emu.startJad("Glu-Cheats-Enable", "true", "MIDlet-Version", "2.3.4");
        Emu.mainMenu();
        Emu.menuRow(570360102); // About
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(3000, 21);
        String about = (String) Emu.get("labelText");
        assertTrue(about, about.contains("2.3.4"));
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
