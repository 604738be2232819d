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

    interface Cond { boolean ok() throws Exception; }

    static void until(String what, Cond c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting: " + what);
            Thread.sleep(20);
        }
    }

    static String text(int id) throws Exception { return (String) Emu.call("getString", id); }
    static String[] labels() throws Exception { return (String[]) Emu.get("optionLabels"); }
    static String selected() throws Exception { return labels()[(Integer) Emu.get("selIndex")]; }

    /** Starts the game once and goes through the start to the main menu. */
    static void mainMenu() throws Exception {
        Emu.start("--resizableDevice", "128", "160", "--propertiesjad", "src/main/jad/survey-game.jad");
        long end = System.currentTimeMillis() + 60000;
        while (Emu.screen() != 18 && System.currentTimeMillis() < end) {
            if (Emu.screen() == 37) Emu.pressGame(Canvas.FIRE);
            Thread.sleep(50);
        }
        assertEquals(18, Emu.screen());
    }

    /** On the main menu: moves down to the row with this text and selects it. */
    static void choose(int id, int screen) throws Exception {
        String label = text(id);
        for (int i = 0; i < 5 && !label.equals(selected()); i++) Emu.pressGame(Canvas.DOWN);
        assertEquals(label, selected());
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(5000, screen);
    }

    static void back() throws Exception {
        Emu.press(BACK);
        Emu.waitScreen(5000, 18);
    }

    @Test
    public void a_optionsToggleTheirRowsAndAreSavedOnLeaving() throws Exception {
        mainMenu();
        choose(570360107, 19);
        final String on = text(570360116), off = text(570360110);
        final String sound = text(570360114), second = text(570360166);
        // Screen 3 hides the second row in this build.
        assertArrayEquals(new String[] {sound + " " + off}, labels());
        Emu.pressGame(Canvas.FIRE);
        until("sound on", () -> labels()[0].equals(sound + " " + on));
        assertTrue((Boolean) Emu.get("musicEnabled2"));
        back();
        assertEquals(text(570360107), selected());
        byte[] saved = (byte[]) Emu.call("readRecord", 0, 1);
        assertEquals(512, saved.length);
        assertEquals(0, saved[0]);

        // With the second row shown (no start shows it), selecting it switches sound off and is saved.
        Emu.set("hideMusicOption", false);
        choose(570360107, 19);
        assertArrayEquals(new String[] {sound + " " + on, second + " " + off}, labels());
        Emu.pressGame(Canvas.DOWN);
        Emu.pressGame(Canvas.FIRE);
        until("second option on", () -> labels()[1].equals(second + " " + on));
        assertEquals(sound + " " + off, labels()[0]);
        back();
        assertEquals(1, ((byte[]) Emu.call("readRecord", 0, 1))[0]);
    }

    @Test
    public void b_helpPagesWithUpAndDown() throws Exception {
        mainMenu();
        choose(570360168, 20);
        String help = (String) Emu.get("labelText");
        assertTrue(help, help.endsWith(text(570360149)));
        final int rows = ((char[][]) Emu.get("rowData"))[1].length, lines = (Integer) Emu.get("lineLimit");
        assertTrue(rows + " rows in " + lines, rows > lines && lines > 0);
        Emu.pressGame(Canvas.DOWN);
        until("paged down", () -> (Integer) Emu.get("firstRow") == Math.min(lines, rows - lines));
        Emu.pressGame(Canvas.UP);
        until("paged up", () -> (Integer) Emu.get("firstRow") == 0);
        back();
    }

    @Test
    public void c_aboutShowsTheVersion() throws Exception {
        mainMenu();
        choose(570360102, 21);
        String about = (String) Emu.get("labelText");
        assertTrue(about, about.contains("1.0.0"));
        assertFalse(about, about.contains("%"));
        back();
    }

    @Test
    public void d_exitAsksClosesAndTheOptionIsThereAtTheNextStart() throws Exception {
        mainMenu();
        choose(570360132, 25);
        assertEquals(text(570360126), Emu.get("labelText"));
        back();
        choose(570360132, 25);
        Emu.pressGame(Canvas.FIRE);
        until("closed", () -> MIDletBridge.getCurrentMIDlet() != Emu.midlet);

        Emu.restart();
        Emu.waitScreen(30000, 37);
        assertTrue("the second option read back from record store 0", (Boolean) Emu.get("sfxOn"));
    }
}
