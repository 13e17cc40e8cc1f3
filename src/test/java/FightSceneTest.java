/*
 * Plays whole fights in the headless game that AtTitle starts, driving FightScene by hand through
 * run(f, ms) and through tapped keys, and checks its states, counts and results. fight() builds a
 * MatchManager and switches to screen 1, then runs the scene into live play. cheat() types a digit
 * code as key presses, and decided() waits for the end and checks the outcome. In these tests
 * state 1 is live fighting and 2 a knockdown count; 3 follows a round-ending code, 0 is the break
 * before the next bell and 4 is a decided fight.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Fights in the headless game: played to their end and back, the count, the knockout and the cheats. */
public class FightSceneTest extends AtTitle {
    // a 6-round match of the given type (an amateur title fight at rank 3 for 500 unless quick), at its first bell
    static FightScene fight(int type) {
        Card a = GameScreen.assetLoader.getCard(0);
        Card b = GameScreen.assetLoader.getCard(1);
        // Both corners use the same model; findModel gives -1 if the name is not in the table.
        int m = GameScreen.modelLoader.findModel("Career Guy");
        // Done under the game's lock, the same lock AtTitle.run updates scenes under.
        synchronized(s) {
            s.matchManager = new MatchManager(type, m, null, a, m, null, b, 3, 500, 50, true, 0, 50, 6);
            s.setScreen(1, -1);
        }
        FightScene f = (FightScene) s.currentScene;
        TestGame.waitFor(() -> f.ready, 9000);
        // 2100 ms carries the scene past its opening and into state 1, which the next line checks.
        run(f, 2100);
        assertEquals(1, f.state);
        assertTrue(s.matchManager.isBusy());
        return f;
    }

    static void cheat(String code) {
        for(char c : code.toCharArray()) {
            // Each digit is pressed and released at once, and the 100 ms pause afterwards gives
            // the game time to take the code.
            TestGame.press(c);
            TestGame.release(c);
        }
        TestGame.pause(100);
    }

    static void decided(FightScene f, int result, int how) {
        // In these tests how is 111 after a points win, 110 after a count-out, three knockdowns or
        // the 1177 code, and 117 after the 1379 and 1973 codes.
        TestGame.waitFor(() -> f.state == 4, 2000);
        assertEquals(result, f.result);
        assertEquals(how, f.how);
    }

    @Test
    public void judges() {
        // judge gives 1, -1 or 0, and equal figures on both sides give 0.
        assertEquals(1, FightScene.judge(12, 0, 5, 0));
        assertEquals(-1, FightScene.judge(15, 1, 8, 0));
        assertEquals(1, FightScene.judge(3, 0, 20, 2));
        assertEquals(0, FightScene.judge(4, 0, 4, 0));
    }

    @Test
    public void wonOnPointsAndBackToThePick() {
        FightScene f = fight(0);
        // This stops 1000 ms short of ROUND_TIME, so the round must still be live.
        run(f, FightScene.ROUND_TIME - 1000);
        assertEquals(1, f.state);
        for(int r = 1; r <= 6; ++r) {
            assertEquals(r, f.round);
            // 1984 ends the current round; after six rounds roundsWon is 6.
            cheat("1984");
            TestGame.waitFor(() -> f.state == 3, 2000);
            // 5100 ms runs out the round's end. Before the last round the scene is then in state 0
            // with a full roundTime, and 2100 ms more reach the next bell.
            run(f, 5100);
            if(r < 6) {
                assertEquals(0, f.state);
                assertEquals(FightScene.ROUND_TIME, f.roundTime);
                run(f, 2100);
            }
        }
        decided(f, 1, 111);
        assertEquals(6, f.roundsWon);
        assertFalse(s.matchManager.isBusy());
        // After 1600 ms more, FIRE leads back to the title, whose state 7 is checked.
        run(f, 1600);
        TestGame.tap(TestGame.key(Canvas.FIRE));
        TestGame.waitFor(() -> s.currentScene instanceof TitleScene && s.currentScene.ready, 5000);
        assertEquals(7, s.currentScene.state);
    }

    @Test
    public void countGettingUpAndKnockouts() {
        FightScene f = fight(0);
        // 3399 floors the player, so knockedDown is the player and the state is 2.
        cheat("3399");
        TestGame.waitFor(() -> f.state == 2, 2000);
        assertSame(f.player, f.knockedDown);
        // At most 30 taps of '5' to get up; the loop ends early once the count is over.
        for(int i = 0; i < 30 && f.state == 2; ++i) {
            TestGame.tap('5');
        }
        assertEquals(1, f.state);
        assertNull(f.knockedDown);
        assertTrue(f.count < 10);

        // the referee counts one a second; ten is out
        cheat("1199");
        // Set before the count starts; the opponent then stays down while the count runs to ten,
        // one per 1000 ms run.
        f.opponent.knockdowns = 20;
        TestGame.waitFor(() -> f.state == 2, 2000);
        for(int i = 1; i <= 10; ++i) {
            run(f, 1000);
            assertEquals(i, f.count);
        }
        decided(f, 1, 110);

        // three knockdowns in a round
        FightScene g = fight(0);
        for(int i = 0; i < 3; ++i) {
            cheat("1199");
            // state >= 2 also accepts 4, because the third knockdown decides the fight at once.
            TestGame.waitFor(() -> g.state >= 2, 2000);
            if(i < 2) {
                synchronized(s) {
                    // recover() gets the opponent up and ends the count, under the game's lock.
                    g.opponent.recover();
                }
                TestGame.waitFor(() -> g.state == 1, 2000);
            }
        }
        decided(g, 1, 110);
    }

    @Test
    public void cheatsAndTheCareer() {
        FightScene f = fight(0);
        cheat("1379");
        decided(f, 1, 117);
        f = fight(0);
        cheat("1907");
        // With godMode on, health set to 1 is back above 50 within 100 ms; the same code turns it
        // off.
        assertTrue(GameScreen.godMode);
        run(f, 100);
        f.player.health = 1;
        run(f, 100);
        assertTrue(f.player.health > 50);
        cheat("1907");
        assertFalse(GameScreen.godMode);

        CareerSave c = s.gameSettings;
        // Reset so that the loss, win and money figures below come from these fights alone.
        c.resetCareer();
        f = fight(2);
        cheat("1973");
        // A type-2 loss counts in losses but leaves hasTrained and fightOver false.
        decided(f, -1, 117);
        assertEquals(1, c.losses);
        assertFalse(c.hasTrained || c.fightOver);

        c.nextOpponent = 0;
        f = fight(1);
        cheat("1177");
        decided(f, 1, 110);
        assertTrue(f.opponent.isKnockedDown());
        assertEquals(1, c.wins);
        assertEquals(1, c.knockoutWins);
        // A type-1 win pays the 500 that fight() set, makes the career professional and sets the
        // rank to 16.
        assertEquals(500, c.money);
        assertTrue(c.professional && c.hasTrained && c.inFight && c.fightOver);
        assertEquals(16, c.rank);
        // After this win FIRE leads to the career screen in state 7, not to the title.
        run(f, 1600);
        TestGame.tap(TestGame.key(Canvas.FIRE));
        TestGame.waitFor(() -> s.currentScene instanceof GameScreen2 && s.currentScene.ready, 9000);
        assertEquals(7, s.currentScene.state);
    }
}
