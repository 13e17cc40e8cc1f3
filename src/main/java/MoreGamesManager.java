import javax.microedition.lcdui.Graphics;

/** The in-game menu. (skeleton) */
public final class MoreGamesManager {
    public boolean active;

    public final void configure(int mode, String url, String version, boolean defaultLocale) {
    }

    public final void show(int screenId) {
        active = true;
    }

    public final void hide() {
    }

    public final void handleKey(int keys, int softKey) {
    }

    public final void update(long delta) {
    }

    public final void render(Graphics g) {
    }
}
