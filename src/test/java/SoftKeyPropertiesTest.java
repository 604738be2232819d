import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Glu-Left-Key-Code, Glu-Right-Key-Code, Glu-Back-Key-Code and Glu-Softkey-Reverse, set in the
 * descriptor: the soft keys move to the given codes and trade commands.
 */
public class SoftKeyPropertiesTest {
    @Test
    public void softKeysFollowTheDescriptor() throws Exception {
        Emu.startJad("Glu-Left-Key-Code", "-21", "Glu-Right-Key-Code", "-22", "Glu-Back-Key-Code", "-23",
                "Glu-Softkey-Reverse", "true");
        Emu.mainMenu();
        Emu.menuRow(570360107); // Options
        // The emulator's own soft keys are no longer soft keys.
        Emu.press(-6);
        Emu.press(-7);
        Thread.sleep(300);
        assertEquals(18, Emu.screen());
        // Reversed: the select command sits on the right key, the left key has no command here.
        Emu.press(-21);
        Thread.sleep(300);
        assertEquals(18, Emu.screen());
        Emu.press(-22);
        Emu.waitScreen(3000, 19);
        // On Options, the left key carries "back".
        Emu.press(-21);
        Emu.waitScreen(3000, 18);
        Emu.press(-22);
        Emu.waitScreen(3000, 19);
        // The back key code goes back whatever the labels.
        Emu.press(-23);
        Emu.waitScreen(3000, 18);
    }
}
