import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
    private static Graphics g = null;
    private static Image bi = Image.createImage(128, 160);
    private static Graphics g2 = null;

    public GameCanvas() {
        this.setFullScreenMode(true);
    }

    public final void hideNotify() {
        // Skipped while s.b_13 is set.
        if (!s.b_13)
            s.d_3();
    }

    public final void showNotify() {
        if (!s.b_13)
            s.e_3();
    }

    public final void keyPressed(int i) {
        s.a(i, true);
    }

    public final void keyReleased(int i) {
        s.a(i, false);
    }

    public final void pointerDragged(int i, int i1) {
    }

    public final void pointerPressed(int i, int i1) {
        s.a_25(i);
    }

    public final void pointerReleased(int i, int i1) {
        s.i_3();
    }

    public static void launch(MIDlet p, String m) {
        try {
            // The MIDlet is destroyed whether or not the platform request throws.
            p.platformRequest(m);
            s.f_3();
            p.notifyDestroyed();
        } catch (Exception e) {
            p.notifyDestroyed();
        }
    }

    public final void run() {
        s.c_5();
    }

    public final void paint(Graphics da) {
        // The game renders into an off-screen buffer, which is then copied onto the screen
        if (g == null) {
            g2 = da;
            // The buffer's Graphics is created only once, on the first paint, and reused
            // afterwards.
            g = bi.getGraphics();
        }
        s.a(g);

        g2.setColor(0);
        g2.fillRect(0, 0, 132, 176);
        // The 128x160 buffer sits centred on the 132x176 black fill: (132-128)/2 = 2 and
        // (176-160)/2 = 8. Anchor 20 is TOP|LEFT (16|4).
        g2.drawImage(bi, 2, 8, 20);
    }

    public final void commandAction(Command c, Displayable d) {
        s.a(c);
    }

    public final void sizeChanged(int x, int y) {
        s.a_4();
    }
}
