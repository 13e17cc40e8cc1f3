/*
 * Tests the way into the game in a headless TestGame. It covers locale choice from the phone or
 * from Force-Locale, the language menu and its survival across a restart, the string table and
 * line wrapping, and a career save round trip checked field by field. Expected strings are read
 * from src/main/text/strings_<lang>.txt, where line n holds text id n.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Objects;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class WayInTest {

    @After
    public void stop() {
        TestGame.stop();
    }

    /**
     * Lines are zero-based, so id 139 is the file's 140th line.
     */
    static String text(String lang, int id) throws Exception {
        return Files.readAllLines(Paths.get("src/main/text/strings_" + lang + ".txt"), StandardCharsets.UTF_8).get(id);
    }

    /**
     * Waits up to 9 s for a ready title and checks its state; it returns the same screen, so calls
     * can be chained.
     */
    static GameScreen title(GameScreen s, int state) {
        TestGame.waitFor(() -> s.currentScene instanceof TitleScene && s.currentScene.ready, 9000);
        assertEquals(state, s.currentScene.state);
        return s;
    }

    @Test
    public void languageMenuTitleAndRestart() throws Exception {
        // The clock starts before start, so the first scene must appear between 5 s and 8 s after
        // launch.
        long t = System.currentTimeMillis();
        GameScreen s = TestGame.start("microedition.locale", "pt-PT");
        assertEquals(320, s.getWidth());
        assertEquals(240, s.getHeight());
        TestGame.waitFor(() -> s.currentScene != null, 9000);
        t = System.currentTimeMillis() - t;
        assertTrue("intro ended at " + t + " ms", t >= 5000 && t < 8000);
        // With the phone on pt-PT and no forced locale, the title opens in state 17; two DOWN taps
        // and FIRE choose the entry whose text matches strings_es.
        title(s, 17);
        TestGame.tap(TestGame.key(Canvas.DOWN));
        TestGame.tap(TestGame.key(Canvas.DOWN));
        TestGame.tap(TestGame.key(Canvas.FIRE));
        TestGame.waitFor(() -> s.currentScene.state == 0, 2000);
        assertEquals(text("es", 139), s.getText(139));

        // restart keeps the record store, so language 2 and the Spanish text remain.
        GameScreen r = title(TestGame.restart(), 0);
        assertEquals(2, r.gameSettings.language);
        assertEquals(text("es", 139), r.getText(139));
    }

    @Test
    public void forcedLocaleGoesToTheTitle() throws Exception {
        // Force-Locale takes precedence over the phone locale: the title opens in state 0 with
        // German text.
        GameScreen s = title(TestGame.start("Force-Locale", "de", "microedition.locale", "pt-PT"), 0);
        assertEquals(text("de", 139), s.getText(139));
    }

    @Test
    public void stringTableAndWrapping() throws Exception {
        GameScreen s = TestGame.start();
        assertEquals("Press 5", s.getText(139));
        assertEquals("Español", s.getText(155));
        // '|' breaks the line even though a width of 300 would fit both halves.
        s.wrapText("ab|cd".toCharArray(), 0, 5, s.font, 300);
        assertEquals("ab", line(s, 0));
        assertEquals("cd", line(s, 1));
        char[] words = "aaa bbb ccc".toCharArray();
        // The width is exactly that of "aaa bbb " (8 chars, trailing space included), so "ccc"
        // goes to the second line.
        int width = s.font.widthOf(words, 0, 8);
        s.wrapText(words, 0, words.length, s.font, width);
        assertEquals("aaa bbb", line(s, 0));
        assertEquals("ccc", line(s, 1));
        char[] word = new char[90];
        Arrays.fill(word, 'w');
        // A 90-char word with no break point is cut, and the first line holds 84 chars.
        s.wrapText(word, 0, word.length, s.font, 300);
        assertEquals(84, line(s, 0).length());
    }

    static String line(GameScreen s, int i) {
        // Rows of textLines are char arrays padded with '\0'; the text ends at the first one.
        String l = new String(s.textLines[i]);
        return l.substring(0, l.indexOf('\0'));
    }

    @Test
    public void saveRecordRoundTrip() throws Exception {
        GameScreen s = TestGame.start();
        assertEquals("BRUNO", new String(s.gameSettings.name, 0, 5));
        // Every int field gets a distinct value (1, 2, 3 and so on) and every boolean gets true,
        // so a swapped or dropped field fails the comparison.
        CareerSave a = new CareerSave();
        Field[] fields = CareerSave.class.getDeclaredFields();
        int n = 1;
        for(Field f : fields) {
            f.setAccessible(true);
            if(f.getType() == int.class) {
                f.setInt(a, n++);
            } else if(f.getType() == boolean.class) {
                f.setBoolean(a, true);
            }
        }
        // One cell each of stats, achievements and name is changed as well.
        a.stats[5][2] = 77;
        a.achievements[31] = true;
        a.name[9] = 'Z';
        a.save();
        CareerSave b = new CareerSave();
        b.load();
        for(Field f : fields) {
            // deepEquals compares array fields by content, nested arrays included.
            assertTrue(f.getName(), Objects.deepEquals(f.get(a), f.get(b)));
        }
    }
}
