import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Reads each kind of data file through the game's own readers, inside the emulator (resources
 * are found through the MIDlet's class loader): the strings, the survey banks, the index, the
 * animation groups with a sprite, and the font the start loaded. Methods are called through method handles: Java 17's
 * generated reflection accessors cannot be loaded beside the MIDlet's classes.
 */
public class DataTest {
    /** Every string record the code reads. */
    static final int[] STRINGS = {0x105, 0x106, 0x107, 0x108, 0x109, 0x10A, 0x10B, 0x10C, 0x10D, 0x10E,
            0x10F, 0x110, 0x111, 0x112, 0x113, 0x115, 0x117, 0x119, 0x11B, 0x11C, 0x11D, 0x11E, 0x11F, 0x126,
            0x127, 0x129, 0x12A, 0x12B, 0x12C, 0x12E, 0x12F, 0x130, 0x131, 0x132, 0x134, 0x136, 0x137, 0x139,
            0x13B, 0x13C, 0x13D, 0x13E, 0x13F, 0x141, 0x142, 0x143, 0x144, 0x145, 0x147, 0x14B, 0x14E, 0x150,
            0x151, 0x152, 0x155, 0x157, 0x158, 0x15A, 0x15B, 0x15C, 0x160, 0x161, 0x163, 0x165, 0x166, 0x168,
            0x169, 0x16B, 0x16C, 0x16E, 0x170, 0x172, 0x173};
    /** Records the code formats with one argument, and with two. */
    static final int[] ONE_ARG = {0x105, 0x106, 0x107, 0x108, 0x109, 0x10A, 0x10B, 0x10C, 0x10E, 0x10F, 0x111,
            0x112, 0x115, 0x117, 0x119, 0x11B, 0x12A, 0x13D, 0x142, 0x147, 0x14B, 0x151, 0x15A};
    static final int[] TWO_ARGS = {0x110, 0x11C, 0x11D, 0x11E, 0x145};

    @Test
    public void readsEveryKindOfFile() throws Throwable {
        Emu.start();
        Emu.waitScreen(30000, 37);
        synchronized (Emu.midlet) { // the frame loop waits meanwhile
            strings();
            surveys();
            indexAndGroups();
            font();
        }
    }

    private void strings() throws Throwable {
        for (int rec : STRINGS) {
            String s = str(rec);
            assertTrue(Integer.toHexString(rec), s != null && s.length() > 0);
        }
        for (int rec : ONE_ARG) assertFormats(rec, "A");
        for (int rec : TWO_ARGS) assertFormats(rec, "A", "B");
        // menu rows that the code tells apart by their text
        assertDistinct(0x170, 0x12B, 0x168, 0x126, 0x144);
        assertDistinct(0x150, 0x12B, 0x168, 0x130);
        assertFalse(str(0x166).startsWith(str(0x132)));
    }

    private void assertFormats(int rec, String... args) throws Throwable {
        String s = (String) call("formatArgs", new Class<?>[] {String.class, String[].class}, str(rec), args);
        for (String a : args) assertTrue(Integer.toHexString(rec) + ": " + s, s.contains(a));
        assertEquals(Integer.toHexString(rec), -1, s.indexOf('%'));
    }

    private void assertDistinct(int... recs) throws Throwable {
        for (int i = 0; i < recs.length; i++)
            for (int j = i + 1; j < recs.length; j++) assertFalse(str(recs[i]).equals(str(recs[j])));
    }

    /** Both banks hold the 50 entries pickSurvey can land on, each readable by StringTable.load. */
    private void surveys() throws Throwable {
        Class<?> tableClass = load("StringTable");
        MethodHandle read = handle(tableClass.getDeclaredMethod("load", DataInputStream.class, int.class));
        MethodHandle create = handle(tableClass.getDeclaredConstructor());
        for (int bank : new int[] {0x22FF0154, 0x22FF016F}) {
            byte[] data = (byte[]) call("loadBytes", new Class<?>[] {int.class}, bank);
            for (int entry = 0; entry < 50; entry++) {
                Object table = create.invoke();
                read.invoke(table, new DataInputStream(new ByteArrayInputStream(data)), entry);
                assertTrue(((char[]) field(table, "chars")).length > 0);
                Object[] answers = (Object[]) field(table, "answers");
                int scoring = answers.length - 7, last = 128;
                assertTrue("entry " + entry, scoring >= 2 && scoring <= 8);
                for (int k = 0; k < scoring; k++) {
                    int points = (Integer) field(answers[k], "points");
                    assertTrue("entry " + entry, points > 0 && points <= last);
                    last = points;
                }
            }
        }
    }

    /** The index, read again by loadIndex, the groups loadGroup reads, and a sprite. */
    private void indexAndGroups() throws Throwable {
        Emu.set("sectionLoaded", null);
        call("loadIndex", new Class<?>[0]);
        assertNotNull(Emu.get("sectionLoaded"));
        int sprites = 0;
        for (short n : (short[]) Emu.get("tileCounts")) sprites += n;
        for (short id : (short[]) Emu.get("spriteIds")) assertTrue(id >= 0 && id < sprites && id < 59);
        for (short slot : (short[]) Emu.get("spriteIndex")) assertTrue(slot >= 0 && slot < 67);
        for (int gid : new int[] {0, 2, 3, 4}) {
            call("loadGroup", new Class<?>[] {int.class, int.class}, gid, 0);
            assertTrue(((int[][][]) Emu.get("animDurations"))[gid].length >= 8); // animations 0..7
            assertTrue(((byte[][]) Emu.get("frameTileCounts"))[gid].length >= 4); // frames 0..3
        }
        assertNotNull(call("getSprite", new Class<?>[] {int.class}, 0));
    }

    /**
     * The font setBounds read at the start: a bitmap font (not the device-font fallback of a
     * metrics record it cannot read) whose glyph strip holds one lineHeight-tall cell per glyph.
     */
    private void font() throws Throwable {
        Object font = Emu.get("font");
        assertNull(field(font, "font"));
        int cells = (Integer) field(font, "lineHeight") * ((char[]) field(font, "glyphChars")).length;
        assertEquals(cells, ((javax.microedition.lcdui.Image) field(field(font, "glyphs"), "cachedImage")).getHeight());
    }

    private static String str(int rec) throws Throwable {
        return (String) call("getString", new Class<?>[] {int.class}, 0x21FF0000 | rec);
    }

    private static Object call(String name, Class<?>[] types, Object... args) throws Throwable {
        return handle(Emu.game.getDeclaredMethod(name, types)).invokeWithArguments(args);
    }

    private static MethodHandle handle(Method m) throws Throwable {
        m.setAccessible(true);
        return MethodHandles.lookup().unreflect(m);
    }

    private static MethodHandle handle(Constructor<?> c) throws Throwable {
        c.setAccessible(true);
        return MethodHandles.lookup().unreflectConstructor(c);
    }

    private static Class<?> load(String name) throws Throwable {
        return Emu.game.getClassLoader().loadClass(name);
    }

    private static Object field(Object o, String name) throws Throwable {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
