import java.lang.invoke.MethodHandles;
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
     * Starts the MIDlet again in the same emulator, as a player starts it again: a new class loader,
     * so fresh static state, and the same record stores. A MIDlet still running is closed first as
     * the phone closes it: its canvas is hidden (hideNotify, which stops the frame loop) and the
     * emulator destroys it (destroyApp) before it starts the new one.
     */
    static synchronized void restart() throws Exception {
        MIDlet old = midlet;
        if (MIDletBridge.getCurrentMIDlet() == old) canvasCall("hideNotify");
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        long end = System.currentTimeMillis() + 20000;
        while ((midlet = MIDletBridge.getCurrentMIDlet()) == old || !midlet.getClass().getName().equals("GameMIDletFAMFEUD")) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start again");
            Thread.sleep(20);
        }
        game = midlet.getClass().getClassLoader().loadClass("GameScreen");
    }

    /**
     * Starts the MIDlet as the README's start does, with the shipped descriptor
     * src/main/jad/survey-game.jad, after setting the given properties in a copy of it, as a
     * phone's descriptor sets them. Example: startJad("Glu-Cheats-Enable", "true").
     */
    static void startJad(String... keyValues) throws Exception {
        java.util.List<String> lines = new java.util.ArrayList<>(java.nio.file.Files.readAllLines(java.nio.file.Paths.get("src/main/jad/survey-game.jad")));
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = keyValues[i] + ":";
            lines.removeIf(l -> l.startsWith(key));
            lines.add(keyValues[i] + ": " + keyValues[i + 1]);
        }
        java.io.File jad = java.io.File.createTempFile("survey-game", ".jad");
        jad.deleteOnExit();
        java.nio.file.Files.write(jad.toPath(), lines);
        start("--propertiesjad", jad.getPath());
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
                try {
                    return MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
                } catch (Exception | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new Exception(t);
                }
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
        canvasCall(c, "keyPressed", keyCode);
        Thread.sleep(120);
        canvasCall(c, "keyReleased", keyCode);
        Thread.sleep(120);
    }

    /**
     * Calls one of the canvas's public callbacks (keyPressed, pointerPressed, ...) with int
     * arguments. Through a method handle: after some calls, Method.invoke would generate an accessor
     * class that the MIDlet's class loader cannot define.
     */
    static void canvasCall(String name, int... args) throws Exception {
        canvasCall(canvas(), name, args);
    }

    static void canvasCall(Canvas c, String name, int... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) { types[i] = int.class; values[i] = args[i]; }
        try {
            MethodHandles.publicLookup().unreflect(c.getClass().getMethod(name, types)).bindTo(c).invokeWithArguments(values);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    static void pressGame(int gameAction) throws Exception {
        press(canvas().getKeyCode(gameAction));
    }

    /** Waits for the main menu (18), answering the sound prompt (37) with FIRE on the way. */
    static void mainMenu() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (screen() != 18) {
            if (System.currentTimeMillis() > end) throw new AssertionError("screen " + screen() + ", not the main menu");
            if (screen() == 37) pressGame(Canvas.FIRE);
            Thread.sleep(50);
        }
    }

    /** Moves the menu cursor down, through the canvas, to the row that shows the given string. */
    static void menuRow(int stringId) throws Exception {
        Object label = call("getString", stringId);
        for (int i = 0; i < 10; i++) {
            if (((String[]) get("menuEntries"))[(Integer) get("selIndex")].equals(label)) return;
            pressGame(Canvas.DOWN);
        }
        throw new AssertionError("no menu row " + label);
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
