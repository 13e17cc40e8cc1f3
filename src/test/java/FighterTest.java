/*
 * Tests Fighter's combat rules on two boxers built straight from Cards, with no screen or scene.
 * ring() seeds GameScreen.random, links the player a and the opponent b, resets their round and
 * sets them facing each other. run() steps both in 20 ms frames, a before b, calling prepareFrame
 * before each update. Each test starts moves with attack, defend or setAction, then checks the
 * health lost from 100, the action codes, energy and the getCount tallies.
 */
import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Before;
import org.junit.Test;

/** The rules the tutorial's drills rest on, on two boxers built directly (no display). */
public class FighterTest {
    private Fighter a;
    private Fighter b;

    // Speed and Stamina at 80 play at Fighter's table values.
    private static Fighter boxer(int side, int speed, int stamina) {
        Card c = new Card();
        c.power = c.defense = c.chin = 50;
        c.speed = speed;
        c.stamina = (short) stamina;
        c.moveSpeed = 229376;
        c.reach = 163840;
        c.minDistance = 163840;
        c.maxDistance = 327680;
        c.guardStrength = 50;
        c.maxEnergy = 250;
        c.recoveryRate = 50;
        Fighter f = new Fighter(-1, null);
        // run, initialize and load are called in this order, and only then is the side set with
        // makePlayer or makeOpponent.
        f.run();
        f.initialize();
        f.load(-1, c);
        if(side < 0) {
            f.makePlayer();
        } else {
            f.makeOpponent();
        }
        return f;
    }

    @Before
    public void ring() {
        ring(80, 80);
    }

    // a with the Speed and Stamina given, b with 80 and 80
    private void ring(int speed, int stamina) {
        // A fixed seed makes each random choice in Fighter repeat from run to run, so exact counts
        // and actions can be asserted.
        GameScreen.random = new Random(5);
        a = boxer(-1, speed, stamina);
        b = boxer(1, 80, 80);
        // The two are linked both ways, so each one's punches can reach the other.
        a.opponent = b;
        b.opponent = a;
        a.resetRound();
        b.resetRound();
        a.setPosition(-98304, 0);
        b.setPosition(98304, 0);
    }

    private void run(int ms) {
        // At 20 ms a frame, run(400) is 20 frames.
        for(int t = 0; t < ms; t += 20) {
            a.prepareFrame();
            a.update(20);
            b.prepareFrame();
            b.update(20);
        }
    }

    private int jabDamage(boolean blocked) {
        // A fresh ring for each call, so the open and the blocked jab start from the same seed,
        // health and places.
        ring();
        if(blocked) {
            b.defend();
        }
        a.attack((byte) 0, a.getDirection(), true);
        run(400);
        // Health starts at 100 here, so this is the damage taken.
        return 100 - b.health;
    }

    @Test
    public void blockedPunchDoesLess() {
        int open = jabDamage(false);
        assertEquals(1, a.hitCount);
        // In these tests getCount's second index is 0 after a landed punch, 1 after a blocked one
        // and 2 after a knockdown. The first is 0 for punch 0, 4 for a punch after a block, 3 for
        // a charged punch and 1 for punch 7 thrown plain.
        assertEquals(1, a.getCount(0, 0));
        int blocked = jabDamage(true);
        assertEquals(0, a.hitCount);
        assertTrue(open > 0 && blocked < open);
        assertEquals(1, a.getCount(0, 1));
    }

    @Test
    public void blockThenCounter() {
        b.attack((byte) 0, 0, true);
        a.defend();
        run(200);
        // Blocking b's punch puts a in action 60, and a's punch 400 ms later is tallied under kind
        // 4.
        assertEquals(60, a.action);
        run(400);
        a.attack((byte) 0, a.getDirection(), true);
        run(400);
        assertEquals(1, a.getCount(4, 0));
    }

    @Test
    public void chargedPunch() {
        // Action 42 costs 25 of the 250 energy, leaving 225, and turns into 43, a high attack,
        // within 620 ms.
        a.setAction(42);
        assertTrue(a.isCharged());
        assertFalse(a.isHighAttack());
        assertEquals(225, a.energy);
        run(620);
        assertEquals(43, a.action);
        assertTrue(a.isHighAttack());
        a.attack((byte) 7, a.getDirection(), true);
        run(600);
        assertEquals(1, a.getCount(3, 0));
        int power = 100 - b.health;
        ring();
        a.attack((byte) 7, a.getDirection(), true);
        run(600);
        assertEquals(1, a.getCount(1, 0));
        // The charged punch did at least twice the plain one's damage, minus one.
        assertTrue(power >= 2 * (100 - b.health) - 1);
    }

    @Test
    public void knockdownAndGettingUp() {
        // At health 1 one jab floors b, counts a knockdown and puts a in action 29.
        b.health = 1;
        a.attack((byte) 0, a.getDirection(), true);
        run(200);
        assertTrue(b.isKnockedDown());
        assertEquals(1, b.knockdowns);
        assertEquals(29, a.action);
        assertEquals(1, a.getCount(0, 2));
        run(2000);
        // Twelve struggles after 2000 ms get b up within the next second with health left.
        for(int i = 0; i < 12; ++i) {
            b.struggle();
        }
        run(1000);
        assertFalse(b.isKnockedDown());
        assertTrue(b.health > 0);
    }

    @Test
    public void opponentChoosesMoves() {
        // From 327680 away the AI picks action 2, and within 300 ms b has moved in.
        b.setPosition(327680, 0);
        b.updateAi(1000);
        assertEquals(2, b.action);
        run(300);
        int[] at = new int[2];
        b.readPosition(at);
        assertTrue(at[0] < 327680);
        b.setPosition(98304, 0);
        run(600);
        int punches = 0;
        // Forty 100 ms steps in close; actions 10 to 23 or a charge count as punches.
        for(int i = 0; i < 40; ++i) {
            b.prepareFrame();
            b.updateAi(100);
            punches += b.action >= 10 && b.action < 24 || b.isCharged() ? 1 : 0;
            b.update(100);
        }
        assertTrue(punches > 0);
        assertTrue(a.health < 100);
    }

    @Test
    public void speedAndStaminaCount() {
        // With Speed 30 against 80, both jab at once but only b lands.
        ring(30, 80);
        a.attack((byte) 0, a.getDirection(), true);
        b.attack((byte) 0, b.getDirection(), true);
        run(400);
        assertEquals(0, a.hitCount);
        assertEquals(1, b.hitCount);

        // With Stamina 30, the same charge leaves a with less energy than b.
        ring(80, 30);
        a.setAction(42);
        b.setAction(42);
        assertTrue(a.energy < b.energy);
    }
}
