public final class MathUtil {
    /** Clamps v to [min, max] and returns where it lies in that range, 0 to 65536 (16.16). */
    public static final int clamp(int min, int max, int v) {
        if(v < min) {
            v = min;
        } else if(v > max) {
            v = max;
        }

        // Divides by zero when max equals min; min 0, max 200, v 50 gives 16384, a quarter.
        return (int)(((long)(v - min) << 16) / (max - min));
    }

    /** Scales a 16.16 fraction to 0..range. */
    public static final int scale(int fraction, int range) {
        return (int)((long)fraction * range >> 16);
    }
}
