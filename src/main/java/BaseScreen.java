import javax.microedition.lcdui.Graphics;

/**
 * A scene of the game: the title, a fight, the career or the tutorial. load() runs the scene's
 * loadResources() on a thread of its own beside the game loop, then opens the scene's state.
 */
public abstract class BaseScreen implements Runnable {
    public int state;
    public int loadProgress;
    public boolean ready;
    public boolean loaded;
    public boolean released;
    public long stateTime;

    public final void load(int next) {
        // -1 keeps the state already set.
        if(next != -1) {
            state = next;
        }

        new Thread(this).start();
    }

    public final void run() {
        loadResources();
        GameScreen screen = GameScreen.getInstance();
        // The state opens under the screen's lock, in step with the game loop; if the game stopped
        // meanwhile it is skipped, but ready is still set.
        synchronized(screen) {
            if(!screen.isStopped()) {
                changeState(state);
            }

            ready = true;
        }
        screen.repaint();
    }

    public abstract void loadResources();

    public abstract void exit();

    public abstract void pause();

    public abstract void update(long delta);

    public abstract void render(Graphics g);

    public abstract void handleKey(int keys, int softKey);

    public abstract void changeState(int next);
}
