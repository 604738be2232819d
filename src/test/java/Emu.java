import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Test helper: starts GameMIDletFAMFEUD in MicroEmulator (headless, in-memory record stores), as
 * the emulator starts it, and reaches the game's classes through the MIDlet's own class loader.
 */
final class Emu {
    static MIDlet midlet;
    static Class<?> game;

    /** Starts the MIDlet once per JVM; extra emulator arguments such as --propertiesjad may be given. */
    static synchronized void start(String... args) throws Exception {
        if (midlet != null) return;
        System.setProperty("java.awt.headless", "true");
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = "GameMIDletFAMFEUD";
        org.microemu.app.Headless.main(all);
        long end = System.currentTimeMillis() + 20000;
        while ((midlet = MIDletBridge.getCurrentMIDlet()) == null || !midlet.getClass().getName().equals("GameMIDletFAMFEUD")) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start");
            Thread.sleep(20);
        }
        game = midlet.getClass().getClassLoader().loadClass("GameScreen");
    }

    /**
     * Starts the MIDlet again in the same emulator once the running one has destroyed itself, as a
     * player starts it again: a new class loader, so fresh static state, and the same record stores.
     */
    static synchronized void restart() throws Exception {
        MIDlet old = midlet;
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == old) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not close");
            Thread.sleep(20);
        }
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        while ((midlet = MIDletBridge.getCurrentMIDlet()) == old || !midlet.getClass().getName().equals("GameMIDletFAMFEUD")) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start again");
            Thread.sleep(20);
        }
        game = midlet.getClass().getClassLoader().loadClass("GameScreen");
    }

    static Object get(String name) throws Exception {
        Field f = game.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(String name, Object value) throws Exception {
        Field f = game.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static int screen() throws Exception {
        return ((Integer) get("screenId")).intValue();
    }

    static Object call(String name, Object... args) throws Exception {
        for (Method m : game.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Canvas canvas() {
        return (Canvas) Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases a key through the canvas, as the phone's keypad does. */
    static void press(int keyCode) throws Exception {
        Canvas c = canvas();
        Method p = c.getClass().getMethod("keyPressed", int.class);
        Method r = c.getClass().getMethod("keyReleased", int.class);
        p.invoke(c, keyCode);
        Thread.sleep(120);
        r.invoke(c, keyCode);
        Thread.sleep(120);
    }

    static void pressGame(int gameAction) throws Exception {
        press(canvas().getKeyCode(gameAction));
    }

    /** Waits until the screen id is one of the given ones; fails after the timeout. */
    static int waitScreen(long ms, int... ids) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            int s = screen();
            for (int id : ids) if (s == id) return s;
            if (System.currentTimeMillis() > end) throw new AssertionError("screen " + s + ", expected one of " + java.util.Arrays.toString(ids));
            Thread.sleep(20);
        }
    }
}
