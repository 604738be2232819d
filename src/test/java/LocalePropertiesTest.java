import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Glu-Locale and Glu-Test-Localisation set in the descriptor: the named string bank is chosen, and
 * every bank string shows as its id, menus included, which still work.
 */
public class LocalePropertiesTest {
    @Test
    public void stringsShowAsTheirIds() throws Exception {
        Emu.startJad("Glu-Locale", "en", "Glu-Test-Localisation", "true");
        Emu.mainMenu();
        assertEquals("en", ((String[]) Emu.get("stringKeys"))[(Integer) Emu.get("currentBank")]);
        assertArrayEquals(new String[] {"570360176", "570360107", "570360168", "570360102", "570360132"},
                (String[]) Emu.get("optionLabels"));
        Emu.menuRow(570360102); // About
        Emu.pressGame(javax.microedition.lcdui.Canvas.FIRE);
        Emu.waitScreen(3000, 21);
        assertEquals("570360125", Emu.get("labelText"));
    }
}
