import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The main menu's jobs, in one running game: each test starts on the main menu (18), chooses its
 * row with the keys and comes back; the last one exits and starts the MIDlet again. The screen is
 * 128x160, the size GameCanvas paints, so the help text is longer than its box.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    static final int BACK = -7;

    static String[] labels() throws Exception { return (String[]) Emu.get("menuEntries"); }
    static String selected() throws Exception { return labels()[(Integer) Emu.get("selIndex")]; }

    /** Starts the game once, with the shipped descriptor, and goes through the start to the main menu. */
    static void mainMenu() throws Exception {
        Emu.start("--resizableDevice", "128", "160", "--propertiesjad", "src/main/jad/survey-game.jad");
        Emu.mainMenu();
    }

    /** On the main menu: moves down to the row with this text and selects it. */
    static void choose(int id, int screen) throws Exception {
        Emu.menuRow(id);
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(5000, screen);
    }

    static void back() throws Exception {
        Emu.press(BACK);
        Emu.waitScreen(5000, 18);
    }

    @Test
    public void a_optionsToggleSoundAndAreSavedOnLeaving() throws Exception {
        mainMenu();
        choose(570360107, 19);
        final String on = GamePlay.text(570360116), off = GamePlay.text(570360110), sound = GamePlay.text(570360114);
        // One row (the start hides the second), sound off as the sound prompt was answered "no".
        assertArrayEquals(new String[] {sound + " " + off}, labels());
        Emu.pressGame(Canvas.FIRE);
        GamePlay.until("sound on", 5000, () -> labels()[0].equals(sound + " " + on));
        assertTrue((Boolean) Emu.get("soundEnabled"));
        // Leaving writes the settings record 0: 512 bytes, the first the flag of the second
        // option, which switching sound on clears.
        back();
        assertEquals(GamePlay.text(570360107), selected());
        byte[] saved = (byte[]) Emu.call("readRecord", 0, 1);
        assertEquals(512, saved.length);
        assertEquals(0, saved[0]);
    }

    @Test
    public void b_helpPagesWithUpAndDown() throws Exception {
        mainMenu();
        choose(570360168, 20);
        String help = (String) Emu.get("labelText");
        assertTrue(help, help.endsWith(GamePlay.text(570360149)));
        final int rows = ((char[][]) Emu.get("rowData"))[1].length, lines = (Integer) Emu.get("lineLimit");
        assertTrue(rows + " rows in " + lines, rows > lines && lines > 0);
        Emu.pressGame(Canvas.DOWN);
        GamePlay.until("paged down", 5000, () -> (Integer) Emu.get("firstRow") == Math.min(lines, rows - lines));
        Emu.pressGame(Canvas.UP);
        GamePlay.until("paged up", 5000, () -> (Integer) Emu.get("firstRow") == 0);
        back();
    }

    /** About shows MIDlet-Version from the descriptor, in a box without scroll marks. */
    @Test
    public void c_aboutShowsTheVersion() throws Exception {
        mainMenu();
        choose(570360102, 21);
        String about = (String) Emu.get("labelText");
        assertTrue(about, about.contains("1.0.0"));
        assertFalse(about, about.contains("%"));
        // the short text fits its box, so it gets no scroll marks
        assertFalse((Boolean) Emu.get("hasScrollMarks"));
        back();
    }

    @Test
    public void d_exitAsksClosesAndTheNextStartReadsTheSettings() throws Exception {
        mainMenu();
        choose(570360132, 25);
        assertEquals(GamePlay.text(570360126), Emu.get("labelText"));
        back();
        choose(570360132, 25);
        Emu.pressGame(Canvas.FIRE);
        GamePlay.until("closed", 10000, () -> MIDletBridge.getCurrentMIDlet() != Emu.midlet);

        // The new start's sfxOn begins true and takes the saved false from record store 0.
        Emu.restart();
        Emu.waitScreen(30000, 37);
        assertEquals(Boolean.FALSE, Emu.get("sfxOn"));
    }
}
