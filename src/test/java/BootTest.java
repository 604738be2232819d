import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BootTest {
    @Test
    public void startsThroughTheIntroToTheMainMenu() throws Exception {
        Emu.start();
        // the sound prompt: two rows, "no" selected; UP then select turns the sound on
        Emu.waitScreen(30000, 37);
        String[] rows = (String[]) Emu.get("menuEntries");
        assertArrayEquals(new String[] {str(0x131), str(0x163)}, rows);
        assertEquals(1, Emu.get("selIndex"));
        Emu.pressGame(Canvas.UP);
        assertEquals(0, Emu.get("selIndex"));
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(5000, 9, 10, 11);
        assertEquals(Boolean.TRUE, Emu.get("soundEnabled"));

        // worker slot 0 decoded the splash pictures of list 0x122; screen 14 shows them in turn,
        // and one skipped with FIRE leaves the next its full time
        Emu.waitScreen(10000, 14);
        Object[] splash = (Object[]) Emu.get("logoFrames");
        assertEquals(2, splash.length);
        assertSame(splash[0], Emu.get("activeScene"));
        Thread.sleep(1500);
        Emu.pressGame(Canvas.FIRE);
        Thread.sleep(2000);
        assertEquals(14, Emu.screen());
        assertSame(splash[1], Emu.get("activeScene"));

        Emu.waitScreen(10000, 18);
        // screen 17 found no save record 1 and made the default one
        assertEquals(str(0x16C), Emu.get("message"));

        // the main menu: five rows with wrap-around and the left soft key (after the menu music
        // has started: with no audio device its start holds a frame for a moment)
        Thread.sleep(1500);
        assertEquals(5, ((String[]) Emu.get("menuEntries")).length);
        assertEquals(0, Emu.get("leftIndex"));
        assertEquals(0, Emu.get("selIndex"));
        Emu.pressGame(Canvas.UP);
        assertEquals(4, Emu.get("selIndex"));
        Emu.pressGame(Canvas.DOWN);
        assertEquals(0, Emu.get("selIndex"));
        Emu.pressGame(Canvas.DOWN);
        assertEquals(1, Emu.get("selIndex"));

        // painted, the rows sit lineHeight plus a half-line gap apart (as showMenu lays them
        // out) and the soft-key glyph is in the bottom-left corner
        Thread.sleep(1500);
        int w = (Integer) Emu.get("screenWidth"), h = (Integer) Emu.get("screenHeight");
        Image img = Image.createImage(w, h);
        synchronized (Emu.midlet) {
            Emu.set("needsRepaint", true);
            Emu.call("paintScene", img.getGraphics());
        }
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        int lineHeight = (Integer) field(Emu.get("font"), "lineHeight");
        int top = (Integer) Emu.get("menuTopY");
        for (int r = 0; r < 5; r++) {
            int y = top + r * (lineHeight + lineHeight / 2);
            assertTrue("row " + r, white(px, w, y, 0, w));
            assertFalse("gap after row " + r, white(px, w, y + lineHeight, 0, w));
        }
        assertTrue("soft key", white(px, w, h - 2 - lineHeight, 0, 10));

        // the canvas draws each frame to the Graphics that paint is given, not the first one's
        Canvas c = Emu.canvas();
        Image screen = Image.createImage(c.getWidth(), c.getHeight());
        synchronized (Emu.midlet) {
            GamePlay.invoke(c, "paint", screen.getGraphics());
        }
        px = new int[c.getWidth() * c.getHeight()];
        screen.getRGB(px, 0, c.getWidth(), 0, 0, c.getWidth(), c.getHeight());
        assertFalse("gap after row 0 on the screen", white(px, c.getWidth(), top + lineHeight, 0, c.getWidth()));
    }

    private static String str(int rec) throws Exception {
        return (String) Emu.call("getString", 0x21FF0000 | rec);
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** True when pixel row y holds a white pixel between x0 and x1. */
    private static boolean white(int[] px, int w, int y, int x0, int x1) {
        for (int x = x0; x < x1; x++) if ((px[y * w + x] & 0xFFFFFF) == 0xFFFFFF) return true;
        return false;
    }
}
