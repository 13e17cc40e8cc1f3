/*
 * Renders a range of characters from a TrueType face into a single PNG strip and writes a matching
 * .mxf file for each sheet that main asks for. The file holds a short image id, then bytes for the
 * line height, the top offset, the first code and the glyph count, then one width byte per glyph.
 * sheet draws each character alone on a large canvas with draw and crops it to the box that ink
 * finds. It needs two passes: every width and the shared top and bottom rows must be known before
 * the sheet image can be allocated and the glyphs packed left to right.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;

// Draws the bitmap font sheets from DejaVu (Debian's fonts-dejavu-core) and writes their .mxf metrics.
// Run once from the project root: java tools/FontSheets.java src/main/resources
public class FontSheets {
    public static void main(String[] args) throws Exception {
        // name, image id, face, pixel size, colour, first char, last char, blank columns after each glyph
        sheet(args[0], "font", 1033, "DejaVuSans", 9, 0xFFFFFF, 32, 126, 0);
        sheet(args[0], "fontblack", 1034, "DejaVuSans", 9, 0x000000, 32, 126, 0);
        sheet(args[0], "font_ext", 1035, "DejaVuSans", 9, 0xFFFFFF, 160, 255, 0);
        sheet(args[0], "font_gunplay", 1036, "DejaVuSans-Bold", 11, 0xFFFFFF, 32, 126, 1);
        sheet(args[0], "font_gunplay_ext", 1037, "DejaVuSans-Bold", 11, 0xFFFFFF, 160, 255, 0);
        sheet(args[0], "smallfont", 1084, "DejaVuSansCondensed-Bold", 16, 0xFFFFFF, 32, 255, 0);
    }

    static void sheet(String dir, String name, int imageId, String face, int size, int rgb, int first, int last,
            int pad) throws Exception {
        // Font.createFont throws when the face file is not at this fixed path, which ends main;
        // sheets written by earlier calls stay on disk.
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/" + face + ".ttf"))
                .deriveFont((float) size);
        // the line box: from the top of the ascenders to the bottom of the descenders
        int[] box = ink(draw(font, "Hbdlgjpqy", rgb));
        // top and bottom start at the reference line box and can only widen when a glyph reaches
        // above or below it, so every glyph's ink fits the sheet height; a range of 32..126 gives
        // n = 95 slots.
        int n = last - first + 1, top = box[1], bottom = box[3], total = 0;
        BufferedImage[] glyphs = new BufferedImage[n];
        int[][] inks = new int[n][];
        int[] widths = new int[n];
        for(int i = 0; i < n; i++) {
            char c = (char) (first + i);
            // Characters the font cannot show and codes 127..159 keep a null glyph and a width of
            // 0, so they still get a width byte but no pixels.
            if(!font.canDisplay(c) || c > 126 && c < 160) {
                continue;
            }
            glyphs[i] = draw(font, String.valueOf(c), rgb);
            // A glyph with no painted pixels, such as the space, takes its advance width from the
            // font metrics; it is left out of the sheet and out of the top and bottom rows.
            if((inks[i] = ink(glyphs[i])) == null) {
                widths[i] = glyphs[i].createGraphics().getFontMetrics(font).charWidth(c);
            } else {
                // With ink spanning columns 9..14 and pad 1 the width is 14 - 9 + 1 + 1 = 7; the
                // pad column is left transparent in the sheet.
                widths[i] = inks[i][2] - inks[i][0] + 1 + pad;
                top = Math.min(top, inks[i][1]);
                bottom = Math.max(bottom, inks[i][3]);
            }
            total += widths[i];
        }
        BufferedImage sheet = new BufferedImage(total, bottom - top + 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name + ".mxf")));
        out.writeShort(imageId);
        // The second byte is top minus the line-box top, which is 0 or negative because top only
        // decreases; writeByte keeps the low 8 bits, so -2 is stored as 254.
        out.writeByte(box[3] - box[1] + 1);
        out.writeByte(top - box[1]);
        out.writeByte(first);
        out.writeByte(n);
        // x grows by every slot's width, including the 0 of skipped characters, so glyph i starts
        // at the sum of the widths before it.
        for(int i = 0, x = 0; i < n; x += widths[i++]) {
            int[] r = inks[i];
            if(r != null) {
                // The glyph's ink columns and the sheet's shared rows top..bottom are copied at
                // the same size, because the destination height equals bottom - top + 1; the
                // destination width leaves out the pad.
                g.drawImage(glyphs[i], x, 0, x + r[2] - r[0] + 1, sheet.getHeight(), r[0], top, r[2] + 1, bottom + 1, null);
            }
            out.writeByte(widths[i]);
        }
        out.close();
        ImageIO.write(sheet, "png", new File(dir, name + ".png"));
    }

    // s drawn without anti-aliasing, baseline at y = 2 * size
    static BufferedImage draw(Font font, String s, int rgb) {
        int size = font.getSize();
        // The canvas leaves a margin of one size at the left and two sizes above the baseline;
        // width size * (length + 4), height 4 * size.
        BufferedImage im = new BufferedImage(size * (s.length() + 4), size * 4, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(font);
        g.setColor(new Color(rgb));
        g.drawString(s, size, size * 2);
        return im;
    }

    // bounds of the drawn pixels {left, top, right, bottom}, null when none
    static int[] ink(BufferedImage im) {
        int[] r = null;
        for(int y = 0; y < im.getHeight(); y++) {
            for(int x = 0; x < im.getWidth(); x++) {
                // A pixel counts as ink when its alpha byte is non-zero; anti-aliasing is off, so
                // only the glyph's solid pixels are counted.
                if(im.getRGB(x, y) >>> 24 != 0) {
                    r = r == null ? new int[] {x, y, x, y}
                            : new int[] {Math.min(r[0], x), Math.min(r[1], y), Math.max(r[2], x), Math.max(r[3], y)};
                }
            }
        }
        return r;
    }
}
