package unnamed;

/**
 * 12-bit fixed point: 4096 is 1, and angles are fixed radians (6434 is pi/2).
 */
public final class MathUtil {

    public static int sin(int angle) {
        // Truncates toward zero, so sin(6434) gives 4095 rather than 4096.
        return (int) (Math.sin(angle / 4096.0) * 4096);
    }

    public static int cos(int angle) {
        return (int) (Math.cos(angle / 4096.0) * 4096);
    }

    public static int mul(int a, int b) {
        // The long product keeps 4096 times 4096 from overflowing int before the shift.
        return (int) ((long) a * b >> 12);
    }

    public static int fromFixed(int value) {
        return value >> 12;
    }

    /**
     * The part of distance covered at progress t (0 to 4096), easing out towards the end.
     */
    public static int easeOut(int distance, int t) {
        // This is 2t - t*t; at t 2048 it covers 3072 of 4096, three quarters of distance.
        return mul(distance, 2 * t - mul(t, t));
    }
}
