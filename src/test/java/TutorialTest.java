/*
 * Plays the first-start tutorial in a headless game. From the title, FIRE leads to the arcade
 * scene, and '5' starts the drills. The test reads the scene's private drill counter by reflection
 * and, for each of the 20 drills, keeps pressing the key that drill takes until the counter moves
 * on. At the end it checks that the drills are over, that text id 99 is cached, and that the run
 * took under 90 s.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class TutorialTest {

    @After
    public void stop() {
        TestGame.stop();
    }

    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * get uses getClass, so drill must be declared on the scene's runtime class itself.
     */
    static int drill(BaseScreen a) throws Exception {
        return (Integer) get(a, "drill");
    }

    @Test
    public void firstStartPlaysTheTwentyDrillsIntoSparring() throws Exception {
        GameScreen s = TestGame.start("Force-Locale", "en");
        TestGame.waitFor(() -> s.currentScene instanceof TitleScene && s.currentScene.ready, 15000);
        assertTrue(s.gameSettings.firstSave);
        TestGame.tap(TestGame.key(Canvas.FIRE));
        TestGame.waitFor(() -> s.currentScene instanceof ArcadeScene && s.currentScene.ready, 15000);
        BaseScreen a = s.currentScene;
        assertEquals(0, a.state);
        assertEquals(13, s.cachedTextId);
        TestGame.tap('5');
        TestGame.waitFor(() -> a.state == 4, 3000);
        Fighter p = (Fighter) get(a, "playerActor");
        long start = System.currentTimeMillis();
        // Each drill has its own 20 s limit. n counts the taps made in the drill, and prev holds
        // the fighter's last seen action.
        for(int d = 0; d < 20; d++) {
            long end = System.currentTimeMillis() + 20000;
            int n = 0, prev = 0;
            while(drill(a) == d) {
                assertTrue("drill " + d + " stuck", System.currentTimeMillis() < end);
                // Drill 6 alternates '2' and '8' by tap count; drills 0 to 3 and 19 take '5', and
                // drills with no listed key take '0'.
                int key = d == 4 ? '2' : d == 5 ? '8' : d == 6 ? (n % 2 == 0 ? '2' : '8') : d == 7 ? '1' : d == 8 ? '7'
                        : d == 10 ? '#' : d == 18 ? '*' : d < 4 || d == 19 ? '5' : '0';
                // Drill 2 takes a one-second hold of '5' instead of a tap.
                if(d == 2) {
                    TestGame.press('5');
                    TestGame.pause(1000);
                    TestGame.release('5');
                    TestGame.pause(600);
                    continue;
                }
                // In drill 9, '5' replaces '0' once the action seen before was 60 and has now
                // dropped below 2.
                if(d == 9 && prev == 60 && p.action < 2) {
                    key = '5';
                }
                prev = p.action;
                // Drill 17 gets no key at all, and '0' is held back while the action is above 1.
                if(d == 17 || key == '0' && p.action > 1) {
                    TestGame.pause(20);
                    continue;
                }
                TestGame.tap(key);
                n++;
                if(d == 9) {
                    prev = p.action;
                }
            }
            // The counter must advance by exactly one per drill.
            assertEquals(d + 1, drill(a));
        }
        assertFalse((Boolean) get(a, "inDrills"));
        assertEquals(-1, get(a, "drillStage"));
        assertEquals(99, s.cachedTextId);
        assertTrue(System.currentTimeMillis() - start < 90000);
    }
}
