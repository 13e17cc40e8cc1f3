/*
 * Generates the placeholder resources into the folder named by the first argument: sprite sheets
 * with their animdata.mks index, the animdata.mky animation table, single-colour pictures and
 * count images, 8-bit BMPs, .m3g files that hold only a header, and silent AMR clips. main must
 * set dir before anything else, since out, plain and each ImageIO write resolve their names
 * against it. The sheets are walked twice, first to size the .mks header, then to draw each sheet
 * and write its records in the same order.
 */
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

// Writes the blank placeholder art and sounds and the sprite bank's animdata.mks / animdata.mky.
// Run: java tools/Placeholders.java src/main/resources
public class Placeholders {
    /**
     * Set once by main before any writer runs; a null value would put the files in the working
     * directory.
     */
    static File dir;

    // Sprite sheets: resource id, file, then per sprite {id, w, h, anchor x, anchor y, outline, ARGB per frame}
    // (0 = a transparent frame). A sprite's frames sit side by side; sprites are stacked top to bottom.
    static final Object[][] SHEETS = {
        {1002, "bg_generic.png", new int[] {1, 320, 240, 0, 0, 0, 0xFF1C2230}},
        {1015, "career_cursors.png", new int[] {2, 15, 15, 2, 2, 1, 0xFFFFD040, 0xFFB08020},
            new int[] {3, 60, 14, 0, 0, 1, 0xFFFFD040, 0xFFB08020},
            new int[] {6, 60, 14, 60, 0, 1, 0xFFFFD040, 0xFFB08020},
            new int[] {7, 2, 10, 0, 10, 0, 0xFFFFFFFF, 0}},
        {1026, "createchamp_option_slider.png", new int[] {15, 6, 9, 6, 4, 0, 0xFFFFFFFF},
            new int[] {16, 6, 9, 6, 4, 0, 0xFFE0A020, 0xFFA07018},
            new int[] {17, 6, 9, 0, 4, 0, 0xFFFFFFFF},
            new int[] {18, 6, 9, 0, 4, 0, 0xFFE0A020, 0xFFA07018}},
        {1088, "ui_bg_careercentral.png", new int[] {14, 320, 240, 0, -30, 0, 0xFF2A2032},
            new int[] {8, 308, 26, 32, 0, 0, 0xFF5A4A7C}},
        {1089, "ui_bg_createchamp.png", new int[] {9, 320, 240, 0, 0, 0, 0xFF1E2A24},
            new int[] {10, 308, 26, 32, 0, 0, 0xFF3A5A8C}, new int[] {11, 308, 26, 32, 0, 0, 0xFF3A6A7C},
            new int[] {12, 308, 26, 32, 0, 0, 0xFF4A4A8C}},
        {1085, "splash.png", new int[] {13, 160, 80, 80, 40, 0, 0xFF4060A0, 0xFF5070B0, 0xFF6080C0}},
        {1031, "fg_fightstats.png", new int[] {23, 320, 24, 0, 0, 0, 0xFF202840}},
        {1047, "hudtop_training.png", new int[] {24, 58, 24, -252, 0, 0, 0xFF284060}},
        {1090, "ui_buttons.png", new int[] {25, 10, 14, 0, 0, 0, 0xFFC07028}, new int[] {26, 10, 11, 0, 0, 0, 0xFFA06030}},
        {1048, "hud_corners.png", new int[] {34, 12, 12, 0, 0, 0, 0xFF8C3A3A}, new int[] {35, 12, 12, 0, 0, 0, 0xFF3A8C5A},
            new int[] {36, 12, 12, 0, 0, 0, 0xFF8C8C3A}},
        {1092, "ui_softkey_ingame.png", new int[] {37, 16, 16, 0, 16, 0, 0xFF606870},
            new int[] {38, 16, 16, 0, 16, 0, 0xFF707860}},
        {1091, "ui_softkey.png", new int[] {44, 320, 16, 0, 16, 0, 0xFF283038}},
        {1030, "fg_fightnight.png", new int[] {43, 320, 240, 0, 0, 0, 0xFF301C1C}},
        {1093, "vs.png", new int[] {45, 64, 40, 32, 20, 0, 0xFFC03030}},
    };

    // Animations: sprite id, then (frame, ms) pairs.
    static final int[][] ANIMS = {
        {2, 0, 300, 1, 300}, {3, 0, 300, 1, 300}, {6, 0, 300, 1, 300}, {7, 0, 400, 1, 400},
        {13, 0, 1000, 1, 1000, 2, 1000}, {15, 0, 150}, {17, 0, 150}, {16, 0, 300, 1, 300}, {18, 0, 300, 1, 300},
    };

    // Other pictures: file, w, h, ARGB.
    static final Object[][] PLAIN = {
        {"cameraflash.png", 32, 32, 0xFFF8F8F8}, {"ealogo_ring.png", 64, 64, 0xFF204080},
        {"ealogo_text.png", 128, 32, 0xFF2050A0}, {"fight.png", 128, 48, 0xFFC04020}, {"icon.png", 32, 32, 0xFF8C3A3A},
        {"preknockoutedging.png", 64, 64, 0x60C00000}, {"preknockoutedgingB.png", 64, 64, 0x60800000},
        {"punchimpact01.png", 32, 32, 0xC0FFC040}, {"punchimpact02.png", 32, 32, 0xC0FFA040},
        {"punchimpact03.png", 32, 32, 0xC0FF8040}, {"punchimpact04.png", 32, 32, 0xC0FF6040},
        {"tencount.png", 128, 32, 0xFF404040},
    };

    // Sounds: file, seconds.
    static final Object[][] SOUNDS = {
        {"easports.amr", 2.0}, {"bell.amr", 1.0}, {"punch.amr", 0.3}, {"crowd.amr", 2.0}, {"HITMATH.amr", 0.3},
        {"RefOne.amr", 0.6}, {"RefTwo.amr", 0.6}, {"Refthree.amr", 0.6}, {"RefFour.amr", 0.6}, {"RefFive.amr", 0.6},
        {"RefSeven.amr", 0.6}, {"RefEight.amr", 0.6}, {"RefNine.amr", 0.6}, {"RefOut.amr", 0.6},
    };

    public static void main(String[] args) throws IOException {
        dir = new File(args[0]);
        DataOutputStream mks = out("animdata.mks");
        // The first pass counts the sprite entries and finds one more than the largest sprite id;
        // with the table above, n is 28 and top is 46.
        int n = 0, top = 0;
        for (Object[] s : SHEETS) {
            for (int i = 2; i < s.length; i++, n++) {
                top = Math.max(top, ((int[]) s[i])[0] + 1);
            }
        }
        mks.writeShort(top);
        mks.writeShort(n);
        for (Object[] s : SHEETS) {
            // A sheet is as wide as its widest frame strip (frame width times frame count,
            // d.length - 6) and as tall as its sprite heights added up; ui_bg_createchamp.png is
            // 320 by 240 + 3 * 26 = 318.
            int w = 0, h = 0;
            for (int i = 2; i < s.length; i++) {
                int[] d = (int[]) s[i];
                w = Math.max(w, d[1] * (d.length - 6));
                h += d[2];
            }
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            int y = 0;
            for (int i = 2; i < s.length; i++) {
                int[] d = (int[]) s[i];
                // Each sprite record is its id, its sheet's resource id and its frame count,
                // followed by six shorts per frame: x, y, width, height, anchor x and anchor y.
                mks.writeShort(d[0]);
                mks.writeShort((Integer) s[0]);
                mks.writeShort(d.length - 6);
                for (int f = 0; f < d.length - 6; f++) {
                    int x = f * d[1];
                    for (int k : new int[] {x, y, d[1], d[2], d[3], d[4]}) {
                        mks.writeShort(k);
                    }
                    for (int py = 0; py < d[2]; py++) {
                        for (int px = 0; px < d[1]; px++) {
                            // With outline set, only a 2-pixel border takes the frame colour and
                            // the inside stays transparent; with outline 0 the whole frame is
                            // filled, and a colour of 0 gives an empty frame.
                            boolean edge = px < 2 || py < 2 || px >= d[1] - 2 || py >= d[2] - 2;
                            img.setRGB(x + px, y + py, d[5] == 0 || edge ? d[6 + f] : 0);
                        }
                    }
                }
                y += d[2];
            }
            ImageIO.write(img, "png", new File(dir, (String) s[1]));
        }
        mks.close();
        DataOutputStream mky = out("animdata.mky");
        // Each animation is written as its sprite id, its pair count and then the pairs; {13, 0,
        // 1000, 1, 1000, 2, 1000} becomes 13, 3, 0, 1000, 1, 1000, 2, 1000.
        mky.writeShort(ANIMS.length);
        for (int[] a : ANIMS) {
            mky.writeShort(a[0]);
            mky.writeShort((a.length - 1) / 2);
            for (int i = 1; i < a.length; i++) {
                mky.writeShort(a[i]);
            }
        }
        mky.close();
        for (Object[] p : PLAIN) {
            plain((String) p[0], (Integer) p[1], (Integer) p[2], (Integer) p[3]);
        }
        for (int i = 1; i <= 10; i++) {
            // Grey gets darker with i, with no borrow between channels: i = 1 gives 0xFFB8B8B8 and
            // i = 10 subtracts 0x505050 to give 0xFF707070.
            plain("count" + (i < 10 ? "0" + i : "10") + ".png", 64, 64, 0xFFC0C0C0 - i * 0x080808);
        }
        for (String b : new String[] {"BootsBase", "GlovesBase", "ShortsBase", "SkinBase", "icon"}) {
            bmp(b + ".bmp", 16);
        }
        for (String m : new String[] {"Background01.m3g", "Ring01.m3g"}) {
            DataOutputStream o = out(m);
            // Each file gets only this fixed 12-byte header and no further content; the Loader
            // stub turns any non-PNG resource into a World holding one Group.
            o.write(new byte[] {(byte) 0xAB, 'J', 'S', 'R', '1', '8', '4', (byte) 0xBB, '\r', '\n', 0x1A, '\n'});
            o.close();
        }
        for (Object[] s : SOUNDS) {
            // AMR-NB: the magic, then 20 ms frames of mode 7 (12.2 kbit/s: header 0x3C, 31 zero bytes)
            DataOutputStream o = out((String) s[0]);
            o.writeBytes("#!AMR\n");
            // Each frame lasts 20 ms, so seconds * 50 frames are written; 0.3 s gives 15 frames
            // and 6 + 15 * 32 = 486 bytes, which the Manager stub reads back as 15 * 20000 =
            // 300000 microseconds.
            for (int i = (int) Math.round((Double) s[1] * 50); i > 0; i--) {
                o.write(0x3C);
                o.write(new byte[31]);
            }
            o.close();
        }
    }

    static DataOutputStream out(String name) throws IOException {
        return new DataOutputStream(new FileOutputStream(new File(dir, name)));
    }

    static void plain(String name, int w, int h, int argb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // Index i walks the pixels row by row, going to column i % w and row i / w.
        for (int i = 0; i < w * h; i++) {
            img.setRGB(i % w, i / w, argb);
        }
        ImageIO.write(img, "png", new File(dir, name));
    }

    // An 8-bit BMP with a grey palette, every pixel index 128 (a base for the .act palettes).
    static void bmp(String name, int size) throws IOException {
        DataOutputStream o = out(name);
        // Pixel data starts after the 14-byte file header, the 40-byte info header and 256
        // four-byte palette entries.
        int data = 14 + 40 + 1024;
        // Pairs of a value and a byte count, written little-endian by le: signature, file size,
        // reserved, data offset, header size, width, height, planes, bits per pixel, compression,
        // image size, the two resolutions, colours used and important colours. Rows of 16 one-byte
        // pixels are already 4-byte aligned, so no row padding is written.
        int[] head = {0x4D42, 2, data + size * size, 4, 0, 4, data, 4, 40, 4, size, 4, size, 4, 1, 2, 8, 2, 0, 4,
            size * size, 4, 2835, 4, 2835, 4, 256, 4, 0, 4};
        for (int i = 0; i < head.length; i += 2) {
            le(o, head[i], head[i + 1]);
        }
        for (int i = 0; i < 256; i++) {
            // Entry i has blue, green and red all equal to i and a zero fourth byte, since i *
            // 0x010101 is written low byte first.
            le(o, i * 0x010101, 4);
        }
        for (int i = 0; i < size * size; i++) {
            o.write(128);
        }
        o.close();
    }

    static void le(DataOutputStream o, int v, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            // Writes the lowest byte first; OutputStream.write keeps only the low 8 bits of each
            // shifted value.
            o.write(v >> 8 * i);
        }
    }
}
