import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Glu-Test-Localisation set in the descriptor: every bank string shows as its id, menus included,
 * which still work. (Glu-Locale picks among the data's banks; with its one bank, en, no value
 * changes what shows.)
 */
public class LocalePropertiesTest {
    @Test
    public void stringsShowAsTheirIds() throws Exception {
        Emu.startJad("Glu-Test-Localisation", "true");
        Emu.mainMenu();
        assertArrayEquals(new String[] {"570360176", "570360107", "570360168", "570360102", "570360132"},
                (String[]) Emu.get("menuEntries"));
        Emu.menuRow(570360102); // About
        Emu.pressGame(javax.microedition.lcdui.Canvas.FIRE);
        Emu.waitScreen(3000, 21);
        assertEquals("570360125", Emu.get("labelText"));
    }
}
