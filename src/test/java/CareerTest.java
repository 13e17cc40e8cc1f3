import static org.junit.Assert.*;

import java.lang.reflect.*;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.*;

/** A boxer made in the career, a won match brought back, and the career's rules. */
public class CareerTest extends AtTitle {
    // taps (U D L R F game actions, S the left soft key), then waits for the career in state st
    static GameScreen2 go(String keys, int st) {
        for(char c : keys.toCharArray()) {
            TestGame.tap(code(c));
        }
        // A scene being ready is not enough: its loader must also have left BaseScreen.run.
        TestGame.waitFor(() -> s.currentScene instanceof GameScreen2 && s.currentScene.ready && s.currentScene.state == st
                && loaded(), 9000);
        return (GameScreen2) s.currentScene;
    }

    // the loader is done (BaseScreen.run opens the state again after the scene is ready)
    static boolean loaded() {
        // Any thread with a BaseScreen.run frame on its stack means loading is still going.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(e -> e.getClassName().equals("BaseScreen") && e.getMethodName().equals("run"));
    }

    static int code(char c) {
        // 'S' is the left soft key, -6; U L R D F take their index in the string as the action: UP
        // 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8.
        return c == 'S' ? -6 : TestGame.key("_UL__RD_F".indexOf(c));
    }

    // holds a key until the condition holds, and 300 ms on
    static void hold(char c, BooleanSupplier until) {
        TestGame.press(code(c));
        TestGame.waitFor(until, 3000);
        // Held 300 ms past the condition, then 150 ms for the release to register.
        TestGame.pause(300);
        TestGame.release(code(c));
        TestGame.pause(150);
    }

    static void eq(String want, Object... got) {
        // Brackets and commas go, so nested arrays flatten: [SAM, [1, 2]] reads "SAM 1 2".
        assertEquals(want, Arrays.deepToString(got).replaceAll("[\\[\\],]", ""));
    }

    // a private method's result or a field
    static Object get(Object o, String name, Object... args) throws Exception {
        // Takes the first declared method of that name, whatever its parameters, and falls back to
        // a field only if none exists.
        for(Method m : GameScreen2.class.getDeclaredMethods()) {
            if(m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        Field f = GameScreen2.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // with none saved the career opens name entry
    static GameScreen2 career() {
        // With no career started, screen 6 opens name entry, state 15.
        s.gameSettings.careerStarted = false;
        synchronized(s) {
            s.setScreen(6, -1);
        }
        return go("", 15);
    }

    @Test
    public void makeABoxerWinAndTrain() throws Exception {
        CareerSave c = s.gameSettings;
        GameScreen2 g = career();
        go("DDDFUFUUFDRRRFFDDDFSRDRS", 1);
        short[] v = (short[]) get(g, "slotValues");
        for(int i = 0; i < 5; ++i) {
            int slot = i, want = i < 4 ? 30 : 15;
            // Four slots to 30 and the last to 15 spend 135 points; D moves to the next slot.
            hold('R', () -> v[slot] == want);
            assertEquals(want, v[slot]);
            go("D", 1);
        }
        // Lowers the last slot and raises it back to 15, so points flow both ways.
        hold('L', () -> v[4] < 15);
        hold('R', () -> v[4] == 15);
        go("S", 13);
        go("S", 2);
        eq("SAM 30 30 30 30 15 1 1", new String(c.name).trim(), c.power, c.speed, c.defense, c.chin, c.stamina,
                c.skinIndex, c.bootsIndex);
        go("F", 23);
        int n = ((Object[]) get(g, "opponents")).length;
        // The roster holds the last two opponents, n - 1 and n - 2.
        eq(n - 1 + " " + (n - 2), get(g, "rosterIndices"));
        go("F", 2);
        TestGame.tap(code('F'));
        TestGame.waitFor(() -> s.currentScene instanceof FightScene && s.currentScene.ready, 9000);
        FightScene f = (FightScene) s.currentScene;
        // Four rounds, each run 2100 ms to the bell, won by the cheat, then 5100 ms past the
        // round's end.
        for(int r = 0; r < 4; ++r) {
            run(f, 2100);
            FightSceneTest.cheat("1984");
            TestGame.waitFor(() -> f.state == 3, 2000);
            run(f, 5100);
        }
        assertEquals(1, f.result);
        g = go("F", 7);
        // One win pays the match prize and puts the rank at n.
        eq("1 0 0 " + s.matchManager.prize + " " + n, c.wins, c.losses, c.knockoutWins, c.money, c.rank);
        short[] t = (short[]) get(g, "slotValues");
        hold('R', () -> t[0] == 10);
        assertEquals(10, t[0]);
        go("S", 2);
        // The 30 from creation plus the 10 trained gives 40.
        assertEquals(40, c.power);
    }

    // count, ranks 0-2 (the player's skipped), type, rounds 0-1, whether only 0 is a title fight
    static Object built(GameScreen2 g, int rank) throws Exception {
        s.gameSettings.rank = rank;
        g.buildOpponents();
        MatchManager[] o = (MatchManager[]) get(g, "opponents");
        return new Object[] { o.length, o[0].rank, o[1].rank, o[2].rank, o[0].type, o[0].rounds, o[1].rounds,
                o[0].isTitleFight() && !o[1].isTitleFight() };
    }

    static Object roster(GameScreen2 g, int rank) throws Exception {
        s.gameSettings.rank = rank;
        g.buildRoster();
        return get(g, "rosterIndices");
    }

    // cards whose stats average a and b
    static int score(int a, int b) {
        Card p = new Card(), q = new Card();
        // Only power is set, so 5 * a over five stats averages a: a of 40 sets power 200.
        p.power = (short) (5 * a);
        q.power = (short) (5 * b);
        return GameScreen2.matchScore(p, q);
    }

    @Test
    public void rules() throws Exception {
        GameScreen2 g = career();
        CareerSave c = s.gameSettings;
        Card[] cards = (Card[]) get(g, "candidates");
        int n = cards.length;
        // training: a saved 95 leaves room for 5; a step stops at the pool, a refund at the slot
        c.hasTrained = true;
        c.power = 95;
        synchronized(s) {
            g.changeState(7);
        }
        short ten = 10;
        Object v = get(g, "slotValues");
        get(g, "transfer", 0, 10, true, ten, ten);
        get(g, "transfer", 1, 9, true, ten, ten);
        eq("5 5 0 0 0 0", v, get(g, "pointsLeft"));
        get(g, "transfer", 1, 9, false, ten, ten);
        // The refund gives back only the 5 the slot held, not the 10 asked for.
        eq("5 0 0 0 0 5", v, get(g, "pointsLeft"));

        eq(n - 15 + " 1 3 4 1 8 4 true", built(g, 2));
        // At rank 2 the first opponent is the sixteenth candidate card.
        assertSame(cards[15], ((MatchManager[]) get(g, "opponents"))[0].opponentCard);
        eq("1 0", roster(g, 3));
        c.professional = true;
        eq("15 1 2 4 2 10 10 true", built(g, 3));
        eq("2 1", roster(g, 4));
        // A rank of 99 comes back as 16.
        eq("14 13 12 16", roster(g, 99), c.rank);
        c.champion = true;
        c.achievements[9] = c.achievements[8] = true;
        eq("10 2 3 4 4 10 10 true", built(g, 1));
        eq("7", roster(g, 1));
        c.hasWorked = true;
        // Once hasWorked is set, every card is an opponent and none is a title fight.
        eq(n + " 2 3 4 2 10 10 false", built(g, 1));
        assertEquals(n, ((int[]) roster(g, 1)).length);

        c.stats = new int[6][3];
        c.stats[0] = new int[] { 2, 3, 4 };
        c.stats[5][2] = 5;
        eq("66 33 1 0 9", get(g, "statValue", 0, 4), get(g, "statValue", 0, 5), get(g, "statValue", 0, 3),
                get(g, "statValue", 1, 4), get(g, "statValue", 6, 6));
        eq("35 0 10 10 50", score(40, 75), score(40, 39), score(40, 40), score(40, 45), score(40, 95));

        // a new career's Done key waits for its 135 points, whatever the old career's stats
        c.power = c.speed = c.defense = c.chin = c.stamina = 100;
        synchronized(s) {
            g.startNewCareer();
            g.changeState(1);
            g.update(10);
        }
        // The left soft key stays at -1 until the new points are spent.
        assertEquals(-1, s.leftSoftKey);
    }
}
