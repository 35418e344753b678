package unnamed;

/**
 * A position in 12-bit fixed point.
 */
public final class Point {
    /**
     * Both coordinates carry 12 fractional bits, so pixel 5 is stored as 20480.
     */
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
