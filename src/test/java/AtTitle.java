import org.junit.AfterClass;
import org.junit.BeforeClass;

/** One game for the whole test class, started with the cheats on, in English, and waited for at the title. */
public abstract class AtTitle {
    static GameScreen s;

    @BeforeClass
    public static void start() throws Exception {
        s = TestGame.start("Cheats-Enabled", "on", "Force-Locale", "en");
        // Each test class starts only once the title scene is ready, within 9000 ms.
        TestGame.waitFor(() -> s.currentScene instanceof TitleScene && s.currentScene.ready, 9000);
    }

    @AfterClass
    public static void stop() {
        TestGame.stop();
    }

    static void run(FightScene f, long ms) {
        // Steps the fight by hand under the screen's monitor, the same lock the tests take around
        // scene changes.
        synchronized(s) {
            f.update(ms);
        }
    }
}
