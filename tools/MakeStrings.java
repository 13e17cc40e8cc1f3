/*
 * Turns each language's UTF-8 text file into a binary table: three little-endian shorts (a zero,
 * the text count and the total character count), an offset and a length for each text, then all
 * texts joined, one Latin-1 byte per character. For the lines "Hi" and "Yes" the shorts are 0, 2,
 * 5, then (0, 2) and (2, 3), followed by the bytes of "HiYes".
 */
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

// Builds the text tables GameScreen.loadText reads, from UTF-8 sources with one text per line (id = line - 1).
// Run from the project root: java tools/MakeStrings.java src/main/text src/main/resources
public class MakeStrings {
    public static void main(String[] args) throws IOException {
        for(String lang : new String[] {"de", "en", "es", "fr", "it"}) {
            List<String> texts = Files.readAllLines(Paths.get(args[0], "strings_" + lang + ".txt"), StandardCharsets.UTF_8);
            String data = String.join("", texts);
            for(int i = 0; i < data.length(); i++) {
                // Characters above 255 are rejected because getBytes with ISO_8859_1 would replace
                // them with a question mark and lose the text.
                if(data.charAt(i) > 255) {
                    throw new IOException(lang + ": not Latin-1: " + data.charAt(i));
                }
            }
            OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(args[1], "strings_" + lang + ".bin")));
            write16(out, 0);
            write16(out, texts.size());
            write16(out, data.length());
            int offset = 0;
            for(String s : texts) {
                write16(out, offset);
                write16(out, s.length());
                offset += s.length();
            }
            out.write(data.getBytes(StandardCharsets.ISO_8859_1));
            out.close();
        }
    }

    /**
     * Writes the low byte first; OutputStream.write keeps only 8 bits, so a value of 65536 or more
     * loses its high bits.
     */
    static void write16(OutputStream out, int v) throws IOException {
        out.write(v);
        out.write(v >> 8);
    }
}
