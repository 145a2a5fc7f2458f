/*
 * Integer fixed-point math: shift conversions, Newton square roots, table sine and cosine, an
 * arcsine polynomial that atanApprox and atan2 build on, a linear congruential random step, and an
 * in-place quicksort of DepthKey arrays. Angles are in quarter degrees (times4(360) is a full
 * turn), and trig values are scaled so 256 means 1.0. The random methods keep their state in the
 * object passed in, so a sequence continues only while the caller reuses that object.
 */
package unnamed;

public final class FixedMath {

    // Sine table for 0..90 degrees in half-degree steps
    // Values scaled to 256
    private static final short[] sineTable = {
        0, 2, 4, 7, 9, 11, 13, 16, 18, 20, 22, 25, 27, 29, 31, 33, 36, 38, 40, 42,
        44, 47, 49, 51, 53, 55, 58, 60, 62, 64, 66, 68, 71, 73, 75, 77, 79, 81, 83,
        85, 88, 90, 92, 94, 96, 98, 100, 102, 104, 106, 108, 110, 112, 114, 116, 118,
        120, 122, 124, 126, 128, 130, 132, 134, 136, 138, 139, 141, 143, 145, 147,
        149, 150, 152, 154, 156, 158, 159, 161, 163, 165, 166, 168, 170, 171, 173,
        175, 176, 178, 179, 181, 183, 184, 186, 187, 189, 190, 192, 193, 195, 196,
        198, 199, 200, 202, 203, 204, 206, 207, 208, 210, 211, 212, 213, 215, 216,
        217, 218, 219, 221, 222, 223, 224, 225, 226, 227, 228, 229, 230, 231, 232,
        233, 234, 235, 236, 237, 237, 238, 239, 240, 241, 241, 242, 243, 243, 244,
        245, 245, 246, 247, 247, 248, 248, 249, 249, 250, 250, 251, 251, 252, 252,
        252, 253, 253, 254, 254, 254, 254, 255, 255, 255, 255, 255, 256, 256, 256,
        256, 256, 256, 256, 256
    };

    // Fixed-point conversions
    public static final int toFixed(int i)      { return i << 4; }
    /**
     * Arithmetic shift rounds toward negative infinity: toWhole(40) is 2 and toWhole(-1) is -1.
     */
    public static final int toWhole(int f)      { return f >> 4; }
    public static final int toWhole12(int f)    { return f >> 12; }
    public static final int floorToWhole(int f) { return f >> 4; }
    public static final int identity(int i)     { return i; }

    // Shorthand conversions
    public static final int wholeToFixed(int i) { return i << 4; }
    public static final int toFixed256(int i)   { return i << 8; }
    /**
     * Used to build angles in quarter degrees: times4(90) = 360 is a right angle and times4(360) =
     * 1440 is a full turn.
     */
    public static final int times4(int i)       { return i << 2; }
    public static final int passThrough(int i)  { return i; }
    public static final int scaleBy16(int i)    { return i << 4; }
    public static final int keep(int i)         { return i; }

    // Newton's method sqrt in 24.8 fixed-point
    public static final int sqrtFixed256(int val) {
        // Input and output carry 8 fractional bits, so the loop solves g*g = val*256: val = 1024
        // (4.0) goes 640, 524, 512 and returns 512 (2.0).
        long x = val;
        long g = (x + 256) >> 1;
        if (val < 0) return 0;
        for (int iter = 16; iter > 0; iter--) {
            // For val = 0 the guess halves down to 0, and this return comes before dividing by it.
            if (g == 0) return 0;
            g = (g + (x * 256 / g)) >> 1;
        }
        return (int) g;
    }

    // Newton's method sqrt in 22.10 fixed-point
    public static final int sqrtFixed1024(int val) {
        long x = val;
        long g = (x + 1024) >> 1;
        if (val < 0) return 0;
        for (int iter = 16; iter > 0; iter--) {
            if (g == 0) return 0;
            g = (g + (x * 1024 / g)) >> 1;
        }
        return (int) g;
    }

    // Newton's method integer sqrt
    public static final int isqrt(int val) {
        long x = val;
        // Unscaled: val = 10 goes 5, 3, 3, and val = 0 returns 0 at once.
        long g = (x + 1L) >> 1;
        // A fixed 32 iterations is used instead of a convergence test; it settles for any int.
        for (int iter = 32; iter > 0; iter--) {
            if (g == 0) return 0;
            g = (g + (x / g)) >> 1;
        }
        return (int) g;
    }

    // Sine via lookup table, result in [-256, 256]
    public static final int sin(int angle) {
        int idx = 0;
        boolean neg = false;

        if (angle < 0) {
            neg = true;
            idx = -angle;
        } else {
            idx = angle;
        }

        idx = idx % times4(360);

        // Folds the angle into 0..360 (0..90 degrees): above 270 degrees it mirrors and negates,
        // above 180 it shifts back and negates, and above 90 it mirrors.
        if (idx > times4(270)) {
            neg = !neg;
            idx = times4(360) - idx;
        } else if (idx > times4(180)) {
            neg = !neg;
            idx = idx - times4(180);
        } else if (idx > times4(90)) {
            idx = times4(180) - idx;
        }

        // Table entries are half a degree apart, so the quarter-degree index is halved; sin(120),
        // which is 30 degrees, reads entry 60, which is 128 (0.5).
        return neg ? -sineTable[idx >> 1] : sineTable[idx >> 1];
    }

    // Cosine via sine with phase offset
    public static final int cos(int angle) {
        // Adding 360 quarter degrees shifts by a right angle, so cos(0) reads sin(360) = 256.
        return sin(angle + times4(90));
    }

    public static final int mulDiv(int a, int b, int c) {
        // The 64-bit product avoids int overflow before the divide; c = 0 throws
        // ArithmeticException.
        return (int)(((long)a * b) / c);
    }

    // Approximate asin via sqrt polynomial
    private static int asinApprox(int v) {
        int result;
        boolean neg = false;
        if (v < 0) {
            neg = true;
            v = -v;
        }
        int sq = sqrtFixed256(256 - v);
        int t = 0;
        t = (t - (4 * v) / 256 + 19);
        t = (t * v / 256) - 54;
        t = (t * v / 256) + 402;
        // At v = 0, sq = 256 and t = 402, and 256*402*720/205824 is exactly 360, so the result is
        // 0; at v = 256, sq = 0 and the result is 360 (90 degrees).
        result = times4(90) - (sq * t * times4(180)) / 205824;
        return neg ? -result : result;
    }

    // Approximate atan
    private static int atanApprox(int v) {
        // v is a tangent times 256, and the root of 256 + (v>>4)^2 is the secant, so v*256/sq is
        // the sine: v = 256 gives a root near 362 and a sine near 181, which is about 180 (45
        // degrees).
        int sq = sqrtFixed256(256 + (v >> 4) * (v >> 4));
        if (sq == 0) return times4(90);
        return asinApprox((v * 256) / sq);
    }

    // Quadrant-aware atan2
    public static final int atan2(int y, int x) {
        int val;
        if (y == 0) {
            if (x >= 0) {
                return 0;
            } else {
                return times4(180);
            }
        } else if (x == 0) {
            if (y > 0) {
                return times4(90);
            } else {
                return -times4(90);
            }
        } else {
            // The ratio is made positive and the quadrant restores the sign: atan2(1, -1) gets
            // about 180 and returns 720 - 180 = 540 (135 degrees).
            val = atanApprox(Math.abs((y * 256) / x));
            if (x > 0) {
                if (y > 0) {
                    return val;
                } else {
                    return -val;
                }
            }
            // x < 0
            return y > 0 ? times4(180) - val : val - times4(180);
        }
    }

    // LCG point randomizer: advances p.y, outputs p.x
    public static final void nextPoint(Point p) {
        // The state wraps modulo 2^32, and the output is bits 16..30 of it, a value in 0..32767.
        p.y = p.y * 1103515245 + 12345;
        p.x = ((p.y) >> 16) & 0x7FFF;
    }

    // LCG single-int variant
    public static final int nextSeed(LcgSeed s) {
        s.value = s.value * 1103515245 + 12345;
        return (s.value >> 16) & 0x7FFF;
    }

    // Recursive quicksort with depth key comparison
    public static void sortItems(int lo, int hi, DepthKey[] keys) {
        int left = lo;
        int right = hi;
        DepthKey pivot = null;

        if (hi > lo) {
            // Hoare-style partition on inclusive bounds lo..hi around the middle element; the left
            // < hi and right > lo guards stop the scans at the range ends.
            pivot = keys[(hi + lo) >>> 1];
            while (left <= right) {
                while (left < hi && keys[left].isShallowerThan(pivot))
                    left++;
                while (right > lo && keys[right].isDeeperThan(pivot))
                    right--;
                if (left <= right) {
                    DepthKey tmp = keys[left];
                    keys[left] = keys[right];
                    keys[right] = tmp;
                    left++;
                    right--;
                }
            }
            if (lo < right) sortItems(lo, right, keys);
            if (left < hi) sortItems(left, hi, keys);
        }
    }
}
