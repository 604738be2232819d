import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Test helper for the game screen (101): reads the stage, the dialogs, the list and the board, and
 * plays with the keys through the canvas, as a player does.
 */
final class GamePlay {
    static final int RIGHT_SOFT = -7;

    interface Cond { boolean ok() throws Exception; }

    /** Picks the list row to choose when the answer list is open. */
    interface Pick { int row() throws Exception; }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static int stage() throws Exception { return (Integer) Emu.get("currentStage"); }
    static int mode() throws Exception { return (Integer) Emu.get("dialogMode"); }
    static int intField(String name) throws Exception { return (Integer) Emu.get(name); }
    static int score(String team) throws Exception { return (Integer) field(Emu.get(team), "score"); }
    static void setScore(String team, int score) throws Exception { setField(Emu.get(team), "score", score); }
    static int board() throws Exception { return (Integer) field(Emu.get("boardScore"), "value"); }
    static String text(int id) throws Exception { return (String) Emu.call("getString", id); }

    static boolean open(String dialog) throws Exception {
        return (Boolean) invoke(Emu.get(dialog), "isOpen");
    }

    /** Calls a public method of a game object, found by name and argument count. */
    static Object invoke(Object o, String name, Object... args) throws Exception {
        for (java.lang.reflect.Method m : o.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                try {
                    return MethodHandles.lookup().unreflect(m).bindTo(o).invokeWithArguments(args);
                } catch (Exception | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new Exception(t);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The text dialogB shows, or null while no message is up for dismissal. */
    static String message() throws Exception {
        if (!(Boolean) Emu.get("dialogShown") || !open("dialogB")) return null;
        char[] t = (char[]) field(field(Emu.get("dialogB"), "textBlock"), "text");
        return t == null ? null : new String(t);
    }

    static void until(String what, long ms, Cond c) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + what + " (screen " + Emu.screen() + ", stage " + stage()
                        + ", mode " + mode() + ", message " + message() + ", shown " + Emu.get("dialogShown") + ", changed "
                        + Emu.get("changed") + ", dialogB on " + field(Emu.get("dialogB"), "enabled") + ", turnPhase " + Emu.get("turnPhase")
                        + ", hits " + Emu.get("homeStrikes") + ", listed " + Emu.get("activeCount") + ")");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for a message with this text and dismisses it with FIRE. */
    static void dismiss(String text) throws Exception {
        until("message " + text, 8000, () -> text.equals(message()));
        Emu.pressGame(Canvas.FIRE);
    }

    /** Answer index (survey order, best first) that list row shows. */
    static int answerAt(int row) throws Exception { return ((int[]) Emu.get("indices"))[row]; }

    static int points(int answer) throws Exception {
        return (Integer) field(((Object[]) Emu.get("answerEntries"))[answer], "points");
    }

    /** A board answer scores: it has points and lies within the board's 8 (round 1) or 6 slots. */
    static boolean scores(int answer) throws Exception {
        return points(answer) != 0 && answer < intField("boardSlotCount");
    }

    /** The listed row of the best answer still on the list. */
    static int bestRow() throws Exception {
        int best = -1;
        for (int r = 0; r < intField("activeCount"); r++) {
            if (scores(answerAt(r)) && (best == -1 || answerAt(r) < answerAt(best))) best = r;
        }
        return best;
    }

    /** The first listed row whose answer does not score. */
    static int wrongRow() throws Exception {
        for (int r = 0; r < intField("activeCount"); r++) if (!scores(answerAt(r))) return r;
        return -1;
    }

    /** With the answer list open (mode 2), moves the focus to the row the shorter way round and picks it. */
    static int pick(int row) throws Exception {
        until("answer list", 8000, () -> mode() == 2);
        if (row < 0) throw new AssertionError("no row to pick");
        int n = intField("activeCount");
        for (int i = 0; intField("listFocus") != row; i++) {
            if (i > n) {
                StringBuilder b = new StringBuilder();
                for (String f : "screenId currentStage nextStage dialogMode dialogShown changed gamePhase pendingStep busy workerStartPending matchSetUp codeEntryActive surveyCode sequenceIndex rowTextPending resultPending turnPhase firstVisible2 capacity activeCount".split(" ")) b.append(f).append('=').append(Emu.get(f)).append(' ');
                b.append("worker9=").append(((Object[]) Emu.get("workerThreads"))[9]);
                throw new AssertionError("focus " + intField("listFocus") + " does not reach row " + row + ": " + b);
            }
            int down = (row - intField("listFocus") + n) % n;
            Emu.pressGame(down <= n - down ? Canvas.DOWN : Canvas.UP);
        }
        int answer = answerAt(row);
        Emu.pressGame(Canvas.FIRE);
        until("pick taken", 8000, () -> mode() != 2);
        return answer;
    }

    /**
     * Plays on until done: dismisses every message, opens the answer list from the question and
     * picks the row the policy names.
     */
    static void playUntil(String what, long ms, Cond done, Pick policy) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.ok()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out playing until " + what + " (screen "
                    + Emu.screen() + ", stage " + stage() + ", mode " + mode() + ", message " + message() + ")");
            if (Emu.screen() == 101 && message() != null) Emu.pressGame(Canvas.FIRE);
            else if (Emu.screen() == 101 && mode() == 1 && open("dialogA")) Emu.pressGame(Canvas.FIRE);
            else if (Emu.screen() == 101 && mode() == 2) pick(policy.row());
            // FIRE also cuts short the result pause (mode 5), the turn marker's jump and a rival's walk.
            else if (Emu.screen() == 101 && stage() != 0 && (mode() == 5 || mode() == 0)) Emu.pressGame(Canvas.FIRE);
            else Thread.sleep(20);
        }
    }

    /** From the main menu: Play (22 -> 100 -> 101), and the welcome message of stage 0. */
    static void newGame() throws Exception {
        Emu.menuRow(570360176);
        Emu.pressGame(Canvas.FIRE);
        Emu.waitScreen(5000, 101);
        until("welcome", 8000, () -> stage() == 0 && text(570360142).equals(message()));
    }

    /** From the main menu: a new game, set() run during its welcome, then the face-off's message dismissed. */
    static void faceOff(Cond set) throws Exception {
        newGame();
        set.ok();
        Emu.pressGame(Canvas.FIRE);
        dismiss(text(570360174));
    }

    /** RGB of the canvas buffer (what the game painted last) at x, y. */
    static int shown(int x, int y) throws Exception {
        Class<?> canvas = Emu.game.getClassLoader().loadClass("GameCanvas");
        Field f = canvas.getDeclaredField("bufferImage");
        f.setAccessible(true);
        return rgb((Image) f.get(null), x, y);
    }

    static int rgb(Image image, int x, int y) {
        int[] px = new int[1];
        image.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xffffff;
    }
}
