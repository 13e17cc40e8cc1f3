import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The class the host starts: it creates the canvas, shows it and runs the game loop. */
public final class BoxingMIDlet extends MIDlet {
    private boolean started = false;

    protected final void startApp() {
        if(started) {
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
    }

    public final void destroyApp(boolean unconditional) {
        GameScreen.getInstance().stopGame();
        notifyDestroyed();
    }
}
