/*
 * Tests TitleScene's two-sided fighter pick, reading and writing its private fields by reflection.
 * Some tests use key taps in a running game, and others set the fields and call handleKey
 * directly. pick leads from the title into state 7 and checks both starting indices. The tap
 * helper moves one side and then waits until that side's fighter is loaded. A last test reads the
 * roster and the model data files and checks their order and contents.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class PickTest {

    @After
    public void stop() {
        TestGame.stop();
    }

    /**
     * getDeclaredField only finds fields declared in TitleScene itself, not inherited ones.
     */
    static Field field(String name) throws Exception {
        Field f = TitleScene.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Failures are rethrown as AssertionError, so callers and the waitFor lambdas need no throws
     * clause.
     */
    static Object get(TitleScene t, String name) {
        try {
            return field(name).get(t);
        } catch(Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Any of the waits fails the test by timeout: 15 s for the ready title, 5 s for state 7.
     */
    static TitleScene pick(GameScreen s, int left, int right) {
        TestGame.waitFor(() -> s.currentScene instanceof TitleScene && s.currentScene.ready, 15000);
        assertEquals(0, s.currentScene.state);
        TestGame.tap(TestGame.key(Canvas.FIRE));
        TestGame.waitFor(() -> s.currentScene.state == 7, 5000);
        TitleScene t = (TitleScene) s.currentScene;
        assertEquals(left, get(t, "leftIndex"));
        assertEquals(right, get(t, "rightIndex"));
        return t;
    }

    // moves one side, then waits until its boxer is loaded
    static void tap(TitleScene t, int key, String side, int index) {
        TestGame.tap(key);
        assertEquals(index, get(t, side + "Index"));
        TestGame.waitFor(() -> get(t, side + "Fighter") != null, 5000);
    }

    @Test
    public void pickMakesTheQuickFightAndIsKept() throws Exception {
        GameScreen s = TestGame.start("Force-Locale", "en");
        TestGame.waitFor(() -> s.currentScene instanceof TitleScene && s.currentScene.ready, 15000);
        // The restart reuses the first start's record store; on it the pick opens at 6 and 7.
        GameScreen r = TestGame.restart();
        TitleScene t = pick(r, 6, 7);
        Card[] cards = (Card[]) get(t, "boxers");
        // '6' moves left from 6 to 8 and '4' moves it back, skipping 7 each time because the right
        // side holds 7.
        tap(t, '6', "left", 8);
        tap(t, '4', "left", 6);
        tap(t, '6', "left", 8);
        // FIRE keeps left at 8 and enters state 9, where keys move the right side instead: '6'
        // takes it from 7 to 9, past the left's 8.
        tap(t, TestGame.key(Canvas.FIRE), "left", 8);
        assertEquals(9, t.state);
        tap(t, '6', "right", 9);
        // Key -8 goes back to state 7, and FIRE twice passes through state 9 to the fight.
        TestGame.tap(-8);
        assertEquals(7, t.state);
        TestGame.tap(TestGame.key(Canvas.FIRE));
        assertEquals(9, t.state);
        TestGame.tap(TestGame.key(Canvas.FIRE));
        TestGame.waitFor(() -> r.currentScene instanceof FightScene, 15000);
        MatchManager m = r.matchManager;
        // The match uses the very Card objects at the picked indices.
        assertSame(cards[8], m.playerCard);
        assertSame(cards[9], m.opponentCard);
        assertEquals(6, m.rounds);
        // Another restart opens the pick at 8 and 9, so the last choice was stored.
        pick(TestGame.restart(), 8, 9);
    }

    /**
     * The method returns the index that the state moves: left in state 7, right in any other
     * state.
     */
    static int step(TitleScene t, int state, int left, int right, int keys) throws Exception {
        t.state = state;
        field("leftIndex").setInt(t, left);
        field("rightIndex").setInt(t, right);
        t.handleKey(keys, 0);
        return (Integer) get(t, state == 7 ? "leftIndex" : "rightIndex");
    }

    @Test
    public void cyclingWrapsAndSkipsTheOtherBoxer() throws Exception {
        GameScreen s = TestGame.start();
        synchronized(s) {
            TitleScene t = new TitleScene();
            t.ready = true;
            // Ten model ids make the indices wrap between 0 and 9.
            field("modelIds").set(t, new int[10]);
            // 0x8000 and 16 step down while 0x10000 and 64 step up, and each skips the other
            // side's index: from 0, stepping down wraps to 9, which right holds, and ends at 8.
            assertEquals(8, step(t, 7, 0, 9, 0x8000));
            assertEquals(0, step(t, 7, 8, 9, 0x10000));
            assertEquals(9, step(t, 7, 1, 0, 16));
            assertEquals(1, step(t, 7, 9, 0, 64));
            assertEquals(8, step(t, 9, 9, 0, 0x8000));
            assertEquals(0, step(t, 9, 9, 8, 0x10000));
        }
    }

    @Test
    public void dataFilesHoldTheRosterAndModels() throws Exception {
        ResourceLoader r = new ResourceLoader("/");
        DataLoader d = new DataLoader();
        TextureLoader m = new TextureLoader();
        d.load(r.openStream(1012));
        m.load(r.openStream(1101));
        // The ceiling of 500 lets the first card's sum of five stats through; after that, each sum
        // must not exceed the one before.
        int n = d.getCount(), own = 0, last = 500;
        assertTrue(n > 16);
        // strongest first (rank i + 1), so the last, the tutorial partner, is the weakest
        for(int i = 0; i < n; i++) {
            Card c = d.getCard(i);
            int sum = c.power + c.speed + c.defense + c.chin + c.stamina;
            assertTrue("card " + i, sum <= last);
            last = sum;
            // findModel returns -1 for a name it lacks, so own counts the cards whose last name
            // has a model.
            own += m.findModel(c.getLastName()) >= 0 ? 1 : 0;
        }
        assertTrue(own >= 8);
        assertEquals(10, m.findModel("Career Guy"));
        assertEquals(-1, m.findModel("Nobody"));
        assertEquals("Bruno", d.getPlayerCard().getLastName());
    }
}
