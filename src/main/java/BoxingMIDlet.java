import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The class the host starts: it creates the canvas, shows it and runs the game loop. */
public final class BoxingMIDlet extends MIDlet {
    private boolean started = false;
    private boolean destroyed = false;

    /**
     * The host calls this on the first start and after each pause.
     */
    protected final void startApp() {
        if(started) {
            // the host's resume after a pause
            GameScreen.getInstance().showNotify();
            return;
        }

        started = true;
        GameScreen.createInstance(this);
        GameScreen screen = GameScreen.getInstance();
        Display.getDisplay(this).setCurrent(screen);
        screen.startGame();
        screen.startThread();
    }

    protected final void pauseApp() {
        GameScreen.getInstance().hideNotify();
    }

    public final synchronized void destroyApp(boolean unconditional) {
        // the host and the game loop's own end both call this; the game stops once
        if(destroyed) {
            return;
        }

        // Set before stopping, so a call made while stopGame runs returns at once.
        destroyed = true;
        GameScreen.getInstance().stopGame();
        notifyDestroyed();
    }
}
