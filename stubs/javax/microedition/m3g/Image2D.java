/*
 * Keeps pixels in one packed byte array of width × height × components. The blank constructor
 * fills it with 255 bytes, and the Image constructor converts the Image's ARGB pixels. Only
 * mutable images accept set, which copies row by row with a row stride of width × components.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

// Stand-in for JSR-184 (javax.microedition.m3g.Image2D): keeps the scene graph, draws nothing.
// Pixels are kept as bytes in the format's component order.
public class Image2D extends Object3D {

    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private static final String[] LAYOUT = { "a", "l", "la", "rgb", "rgba" };

    private final int format;
    private final int width;
    private final int height;
    private final boolean mutable;
    private final byte[] pixels;

    // Mutable, all pixels opaque white.
    public Image2D(int format, int width, int height) {
        this(format, width, height, null, true);
    }

    // image is a javax.microedition.lcdui.Image.
    public Image2D(int format, Object image) {
        this(format, toImage(image).getWidth(), ((Image) image).getHeight(), pixelsOf(format, (Image) image), false);
    }

    private Image2D(int format, int width, int height, byte[] image, boolean mutable) {
        int bpp = layout(format).length();
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        this.format = format;
        this.width = width;
        this.height = height;
        this.mutable = mutable;
        pixels = new byte[width * height * bpp];
        if (image == null) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = (byte) 255;
            }
        } else if (image.length < pixels.length) {
            throw new IllegalArgumentException();
        } else {
            System.arraycopy(image, 0, pixels, 0, pixels.length);
        }
    }

    public void set(int x, int y, int width, int height, byte[] image) {
        if (!mutable) {
            throw new IllegalStateException();
        }
        int bpp = layout(format).length();
        if (x < 0 || y < 0 || width <= 0 || height <= 0 || x + width > this.width || y + height > this.height
                || image.length < width * height * bpp) {
            throw new IllegalArgumentException();
        }
        for (int row = 0; row < height; row++) {
            System.arraycopy(image, row * width * bpp, pixels, ((y + row) * this.width + x) * bpp, width * bpp);
        }
    }

    public int getFormat() { return format; }

    public boolean isMutable() { return mutable; }

    private static String layout(int format) {
        if (format < ALPHA || format > RGBA) {
            throw new IllegalArgumentException();
        }
        return LAYOUT[format - ALPHA];
    }

    private static Image toImage(Object image) {
        if (image instanceof Image) {
            return (Image) image;
        }
        throw image == null ? new NullPointerException() : new IllegalArgumentException();
    }

    /**
     * Each ARGB pixel gives one byte per layout letter, and luminance is the plain mean (r + g +
     * b) / 3; for example, 0xFF306090 gives (48 + 96 + 144) / 3 = 96.
     */
    private static byte[] pixelsOf(int format, Image image) {
        String layout = layout(format);
        int w = image.getWidth(), h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        byte[] out = new byte[argb.length * layout.length()];
        int k = 0;
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            int r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
            for (int j = 0; j < layout.length(); j++) {
                switch (layout.charAt(j)) {
                    case 'a': out[k++] = (byte) (c >>> 24); break;
                    case 'r': out[k++] = (byte) r; break;
                    case 'g': out[k++] = (byte) g; break;
                    case 'b': out[k++] = (byte) b; break;
                    default: out[k++] = (byte) ((r + g + b) / 3); break;
                }
            }
        }
        return out;
    }
}
