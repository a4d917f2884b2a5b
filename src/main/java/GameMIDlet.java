import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the one MainCanvas, shows it and repaints it at a steady rate while
 * instance is set. MainCanvas's exit prompt clears instance, which ends the loop.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
    static GameMIDlet instance;
    private MainCanvas canvas;

    protected void startApp() {
        // startApp runs again after pauseApp: the canvas and its loop are already there.
        if (canvas != null) {
            return;
        }
        instance = this;
        canvas = new MainCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(this).start();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        Navigator.reset();
    }

    public void run() {
        while (instance != null) {
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
