/** 16.16 fixed-point arithmetic and colour conversions. */
public final class ColorUtil {
    public static final int fixedMul(int a, int b) {
        // The product is taken in a long, then shifted back to 16.16. For 1.5 * 2.0: 98304 *
        // 131072 >> 16 = 196608, which is 3.0.
        return (int)((long)a * b >> 16);
    }

    public static final int fixedDiv(int a, int b) {
        // Shifting the dividend first keeps the quotient in 16.16, so 3.0 / 2.0 is 196608 << 16 /
        // 131072 = 98304, or 1.5. A zero b throws ArithmeticException.
        return (int)(((long)a << 16) / b);
    }

    public static final int fixedSqrt(int v) {
        if(v <= 0) {
            return 0;
        }

        // This takes the integer square root of v << 16, which is the 16.16 root of v. For 4.0
        // (262144), n = 2^34 and the root is 131072, which is 2.0.
        long n = (long)v << 16;
        long root = 0;
        // n stays below 2^47, so 2^46 is the highest even power of two that the search can need.
        long bit = 1L << 46;
        while(bit > n) {
            bit >>= 2;
        }

        while(bit != 0) {
            if(n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }

        return (int)root;
    }

    public static final int toInt(byte[] rgb) {
        // Masking with 255 undoes the sign extension of bytes above 127.
        return (rgb[0] & 255) << 16 | (rgb[1] & 255) << 8 | rgb[2] & 255;
    }

    public static final void fromInt(byte[] rgb, int color) {
        rgb[0] = (byte)(color >> 16);
        rgb[1] = (byte)(color >> 8);
        rgb[2] = (byte)color;
    }

    /** rgb 0..255 to hue 0..360, saturation and value 0..1. */
    public static final void rgbToHsv(char[] rgb, float[] hsv) {
        float r = rgb[0] / 255F;
        float g = rgb[1] / 255F;
        float b = rgb[2] / 255F;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float d = max - min;
        float h = 0F;
        if(d > 0F) {
            // Red's sector centres on 0 degrees, green's on 120 and blue's on 240. For (255, 128,
            // 0): d = 1, so h = 60 * 128 / 255, about 30.1.
            if(max == r) {
                h = 60F * ((g - b) / d);
            } else if(max == g) {
                h = 60F * ((b - r) / d + 2F);
            } else {
                h = 60F * ((r - g) / d + 4F);
            }
            if(h < 0F) {
                h += 360F;
            }
        }

        hsv[0] = h;
        hsv[1] = max > 0F ? d / max : 0F;
        hsv[2] = max;
    }

    /** The reverse of rgbToHsv; saturation and value are clamped to 0..1. */
    public static final void hsvToRgb(float[] hsv, char[] rgb) {
        float s = Math.min(1F, Math.max(0F, hsv[1]));
        float v = Math.min(1F, Math.max(0F, hsv[2]));
        // The modulo makes a hue of 360 wrap to sector 0.
        float h = (hsv[0] % 360F) / 60F;
        int sector = (int)h;
        float f = h - sector;
        float p = v * (1F - s);
        float q = v * (1F - s * f);
        float t = v * (1F - s * (1F - f));
        float r, g, b;
        switch(sector) {
            case 0: r = v; g = t; b = p; break;
            case 1: r = q; g = v; b = p; break;
            case 2: r = p; g = v; b = t; break;
            case 3: r = p; g = q; b = v; break;
            case 4: r = t; g = p; b = v; break;
            default: r = v; g = p; b = q; break;
        }

        // Adding 0.5 before the cast rounds to the nearest step.
        rgb[0] = (char)(r * 255F + 0.5F);
        rgb[1] = (char)(g * 255F + 0.5F);
        rgb[2] = (char)(b * 255F + 0.5F);
    }
}
