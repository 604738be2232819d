import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    private static Graphics bufferGraphics = null;
    private static Image bufferImage = null;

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

    public final void keyPressed(int keyCode) {
        GameScreen.handleKey(keyCode, true);
    }

    public final void keyReleased(int keyCode) {
        GameScreen.handleKey(keyCode, false);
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

    public final void paint(Graphics g) {
        // The game renders into an off-screen buffer, which is then copied onto the screen
        if (bufferGraphics == null) {
            // The buffer and its Graphics are created only once, on the first paint, at the
            // canvas size the game lays its screens out for (GameScreen.setCanvasSize), and
            // reused afterwards.
            bufferImage = Image.createImage(getWidth(), getHeight());
            bufferGraphics = bufferImage.getGraphics();
        }
        GameScreen.paintScene(bufferGraphics);

        g.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void commandAction(Command c, Displayable d) {
        GameScreen.updateCommandFlags(c);
    }

    public final void sizeChanged(int w, int h) {
        GameScreen.canvasSizeChanged();
    }
}
