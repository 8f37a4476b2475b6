import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the game canvas and its thread on the first start, resumes it on later
 * ones, and pauses it when the phone pauses the application. When the phone ends the MIDlet, the
 * game's run loop ends with it.
 */
public final class cMIDlet extends MIDlet {
    public static cMIDlet instance;
    public static GameCanvas canvas;
    private boolean closed;

    protected void startApp() {
        instance = this;
        // canvas is static and built once; later starts only show it again and resume.
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
            canvas.resumeIfPaused();
        }
    }

    protected void pauseApp() {
        GameCanvas.pauseGame();
    }

    /** Called by the phone, or by the run loop once gameState is -1; only the run loop's call notifies. */
    public void destroyApp(boolean unconditional) {
        // A call from the phone does not notify. It only sets gameState to -1, and the run loop
        // then makes the call that notifies. closed prevents a second notify.
        if (GameCanvas.gameState == -1 && !closed) {
            notifyDestroyed();
        }
        closed = true;
        GameCanvas.gameState = -1;
    }
}
