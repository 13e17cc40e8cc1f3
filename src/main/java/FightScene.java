import javax.microedition.lcdui.Graphics;

/** Screen 1: the fight of the current match. (skeleton) */
public final class FightScene extends BaseScreen {
    public long roundTime;
    public int roundsWon;
    public Fighter player;
    public Fighter opponent;
    public Fighter knockedDown;

    public final void loadResources() {
        loadProgress = 100;
        ready = true;
    }

    public final void exit() {
    }

    public final void pause() {
    }

    public final void update(long delta) {
    }

    public final void render(Graphics g) {
    }

    public final void handleKey(int keys, int softKey) {
    }

    public final void changeState(int next) {
        state = next;
    }
}
