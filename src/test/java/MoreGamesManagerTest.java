/*
 * JUnit tests for MoreGamesManager: one builds its item lists directly, and the others open the
 * menu in a headless TestGame and drive it with key taps. They check the item arrays, the right
 * soft key, the sound flag and the started or closed state of the sound player's Players. A pause
 * and a resume happen in between. The @After hook calls TestGame.stop, which does nothing when no
 * MIDlet is set, so it also runs after the test that never starts a game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

public class MoreGamesManagerTest {
    @After
    public void stop() {
        TestGame.stop();
    }

    @Test
    public void itemsByScreen() {
        MoreGamesManager m = new MoreGamesManager();
        m.configure(2, null, "1.0", true);
        m.build(0, true, false);
        // assertArrayEquals compares length and order, so an entry that is added, dropped or moved
        // fails here.
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 10, 14, 15}, m.items);
        // The three builds below share this one configure call, so their lists differ only by
        // build's arguments.
        m.configure(0, null, null, false);
        m.build(0, false, true);
        assertArrayEquals(new int[] {1, 2, 3, 4, 6, 8, 9, 15}, m.items);
        m.build(6, true, true);
        assertArrayEquals(new int[] {1, 7, 9, 16, 15}, m.items);
        m.build(7, true, true);
        assertArrayEquals(new int[] {1, 7, 9, 17}, m.items);
        m.build(1, true, true);
        assertArrayEquals(new int[] {1, 7, 9, 18}, m.items);
    }

    /**
     * TestGame.tap waits 120 ms after the press and again after the release, so each step here
     * gets frames before the next key.
     */
    static void tap(int action, int times) {
        for(int i = 0; i < times; ++i) {
            TestGame.tap(TestGame.key(action));
        }
    }

    @Test
    public void pickMenuSoundResumeHelp() throws Exception {
        GameScreen s = WayInTest.title(TestGame.start("Force-Locale", "en"), 0);
        // TestGame.press and release lock the same screen monitor, so changing the state under it
        // does not interleave with key handling.
        synchronized(s) {
            s.currentScene.changeState(7);
        }
        MoreGamesManager m = s.moreGamesManager;
        boolean sound = s.gameSettings.soundEnabled;
        TestGame.tap(-7);
        assertTrue(m.active);
        assertEquals(8, s.rightSoftKey);
        // Five DOWN taps, then FIRE, flip the sound flag, and items[5] then shows the new value: 8
        // when sound was on and is now off, 7 in the opposite case.
        tap(Canvas.DOWN, 5);
        tap(Canvas.FIRE, 1);
        assertEquals(!sound, s.gameSettings.soundEnabled);
        assertEquals(sound ? 8 : 7, m.items[5]);
        TestGame.tap(-7);
        assertFalse(m.active);
        assertEquals(64, s.rightSoftKey);

        // Under the lock, starting slot 1086 should leave exactly one Player STARTED.
        synchronized(s) {
            GameScreen.soundPlayer.startSlot(1086);
        }
        // The clone is taken now, so slots that are cleared or replaced later can still be checked
        // through these same Player objects.
        Player[] players = players();
        assertEquals(1, playing(players));
        TestGame.pause(100);
        TestGame.midlet.pauseApp();
        TestGame.pause(100);
        assertTrue(s.paused);
        assertEquals(0, playing(players));
        // On resume the menu is active again and the one Player is started again.
        TestGame.midlet.startApp();
        assertTrue(m.active);
        assertEquals(1, playing(players));
        tap(Canvas.UP, 4);
        tap(Canvas.FIRE, 1);
        assertFalse(m.active);
        assertEquals(16, s.currentScene.state);

        // restart reuses the in-memory record store, so the toggled flag must have been saved, and
        // each Player from the snapshot must end closed or be empty.
        assertEquals(!sound, WayInTest.title(TestGame.restart(), 0).gameSettings.soundEnabled);
        for(Player p : players) {
            assertTrue(p == null || p.getState() == Player.CLOSED);
        }
    }

    /**
     * Reads SoundPlayer's private slots array by reflection; the clone is shallow, so it shares
     * the Player objects.
     */
    static Player[] players() throws Exception {
        Field slots = SoundPlayer.class.getDeclaredField("slots");
        slots.setAccessible(true);
        return ((Player[]) slots.get(GameScreen.soundPlayer)).clone();
    }

    /**
     * Null slots and Players in any state other than STARTED are not counted.
     */
    static int playing(Player[] players) {
        int n = 0;
        for(Player p : players) {
            if(p != null && p.getState() == Player.STARTED) {
                ++n;
            }
        }
        return n;
    }

    @Test
    public void errorScreenKeyQuits() throws Exception {
        GameScreen s = WayInTest.title(TestGame.start("Force-Locale", "en"), 0);
        synchronized(s) {
            s.showError("no preview");
        }
        // The error screen is painted once onto an off-screen 320 x 240 image before key 53 is
        // tapped.
        s.paint(Image.createImage(320, 240).getGraphics());
        TestGame.tap(53);
        // The test passes only if the MIDlet reports itself destroyed within 2 s; otherwise
        // waitFor throws AssertionError.
        TestGame.waitFor(TestGame::ended, 2000);
    }
}
