import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A font drawn from one row of glyphs in a PNG sheet, described by an .mxf file (see tools/FontSheets.java):
// image id (u16), line height, row of the sheet's top relative to the line's top (signed), first char,
// glyph count, then each glyph's width in the sheet (0 = missing); glyphs sit side by side from x = 0.
public final class BitmapFont {
    public BitmapFont fallback;
    public int lineHeight;
    public int spacing;
    private Image image;
    private int top;
    private int first;
    private int[] edges; // glyph i spans edges[i] to edges[i + 1]
    private boolean caps;

    public static BitmapFont load(ResourceLoader rl, int id, int spacing) {
        return load(rl, id, spacing, false);
    }

    // spacing: pixels added after each glyph; caps: lower-case letters are drawn as capitals
    public static BitmapFont load(ResourceLoader rl, int id, int spacing, boolean caps) {
        BitmapFont f = new BitmapFont();
        try {
            DataInputStream in = new DataInputStream(rl.openStream(id));
            f.image = rl.loadImage(in.readUnsignedShort());
            f.lineHeight = in.readUnsignedByte();
            f.top = in.readByte();
            f.first = in.readUnsignedByte();
            // edges holds running sums of the widths; widths 3, 5 give edges 0, 3, 8, so glyph 1
            // spans x 3 to 8.
            f.edges = new int[in.readUnsignedByte() + 1];
            for(int i = 1; i < f.edges.length; i++) {
                f.edges[i] = f.edges[i - 1] + in.readUnsignedByte();
            }
            in.close();
        } catch(IOException e) {
            // A font that fails to read is null.
            return null;
        }
        f.spacing = spacing;
        f.caps = caps;
        return f;
    }

    private char upper(char c) {
        // Latin-1 small letters 224..254 sit 32 above their capitals; 247 and 255 have no capital
        // there.
        if(caps && (c >= 'a' && c <= 'z' || c >= 224 && c != 247 && c != 255)) {
            c -= 32;
        }
        return c;
    }

    // this font or the first fallback that holds c, null when none does
    private BitmapFont holder(char c) {
        BitmapFont f = this;
        // A char is missing when outside first..first + count - 1 or when its glyph width is 0.
        while(f != null && (c < f.first || c >= f.first + f.edges.length - 1 || f.edges[c - f.first] == f.edges[c - f.first + 1])) {
            f = f.fallback;
        }
        return f;
    }

    public final int charWidth(char c) {
        // '|' takes no width and is never drawn.
        if(c == '|') {
            return 0;
        }
        c = upper(c);
        BitmapFont f = holder(c);
        if(f == null) {
            // A char no font holds is measured as a space.
            f = holder(c = ' ');
        }
        c -= f.first;
        return f.edges[c + 1] - f.edges[c] + f.spacing;
    }

    public final int widthOf(char[] data, int offset, int length) {
        int w = 0;
        // A '\0' ends the text before length runs out.
        for(int i = offset; i < offset + length && data[i] != '\0'; i++) {
            w += charWidth(data[i]);
        }
        return w;
    }

    public final int stringWidth(String s) {
        return widthOf(s.toCharArray(), 0, s.length());
    }

    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawChars(g, s.toCharArray(), 0, s.length(), x, y, anchor);
    }

    public final void drawChars(Graphics g, char[] data, int offset, int length, int x, int y, int anchor) {
        if((anchor & Graphics.HCENTER) != 0) {
            // Centring uses half the width, rounded down.
            x -= widthOf(data, offset, length) >> 1;
        } else if((anchor & Graphics.RIGHT) != 0) {
            x -= widthOf(data, offset, length);
        }
        if((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight >> 1;
        } else if((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
        }
        for(int i = offset; i < offset + length && data[i] != '\0'; i++) {
            char c = upper(data[i]);
            BitmapFont f = c == '|' ? null : holder(c);
            if(f != null) {
                int k = c - f.first;
                // Each glyph is cut from the image of the font that holds it, over that sheet's
                // full height.
                g.drawRegion(f.image, f.edges[k], 0, f.edges[k + 1] - f.edges[k], f.image.getHeight(), Sprite.TRANS_NONE,
                        x, y + f.top, Graphics.LEFT | Graphics.TOP);
            }
            // The pen moves on even when nothing was drawn, so a missing char leaves a space's
            // gap.
            x += charWidth(c);
        }
    }
}
