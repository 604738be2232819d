import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    private static Graphics g = null;
    private static Image bi = null;
    private static Graphics g2 = null;

    public GameCanvas() {
        this.setFullScreenMode(true);
    }

    public final void hideNotify() {
        // Skipped while GameScreen.ignoreNotify is set.
        if (!GameScreen.ignoreNotify)
            GameScreen.pauseGame();
    }

    public final void showNotify() {
        if (!GameScreen.ignoreNotify)
            GameScreen.resumeGame();
    }

    public final void keyPressed(int i) {
        GameScreen.handleKey(i, true);
    }

    public final void keyReleased(int i) {
        GameScreen.handleKey(i, false);
    }

    public final void pointerDragged(int i, int i1) {
    }

    public final void pointerPressed(int i, int i1) {
        GameScreen.pointerPressedAt(i);
    }

    public final void pointerReleased(int i, int i1) {
        GameScreen.pointerReleased();
    }

    public static void launch(MIDlet p, String m) {
        try {
            // The MIDlet is destroyed whether or not the platform request throws.
            p.platformRequest(m);
            GameScreen.stopForExit();
            p.notifyDestroyed();
        } catch (Exception e) {
            p.notifyDestroyed();
        }
    }

    public final void run() {
        GameScreen.runGameLoop();
    }

    public final void paint(Graphics da) {
        // The game renders into an off-screen buffer, which is then copied onto the screen
        // The screen's Graphics is valid only during this paint, so each paint takes its own.
        g2 = da;
        if (g == null) {
            // The buffer and its Graphics are created only once, on the first paint, at the
            // canvas size the game lays its screens out for (GameScreen.setCanvasSize), and
            // reused afterwards.
            bi = Image.createImage(getWidth(), getHeight());
            g = bi.getGraphics();
        }
        GameScreen.paintScene(g);

        // Anchor 20 is TOP|LEFT (16|4).
        g2.drawImage(bi, 0, 0, 20);
    }

    public final void commandAction(Command c, Displayable d) {
        GameScreen.updateCommandFlags(c);
    }

    public final void sizeChanged(int x, int y) {
        GameScreen.canvasSizeChanged();
    }
}
