package unnamed;

import java.util.Vector;

/**
 * The entities of the level being played, read from its level_NN.bin: one line per entity,
 * "type x y link p0 p1 p2 p3 p4" followed by the x y pairs of its points, in pixels; link is
 * the index of a linked entity or -1. Lines starting with '#' are comments.
 */
public final class Entities {
    public static final int PARAMS = 5;
    public static Point[] points;
    /**
     * The clock time each entity was last set off, 0 for never.
     */
    public static int[] triggerTimes;
    /**
     * The surfaces the ball touched in the last step; 0 while it flies.
     */
    public static int contactCount;
    static int[] types;
    static Point[] positions;
    static int[][] params;
    static boolean[] active;
    static int[] links;
    static int[] firsts;
    static int[] pointCounts;

    /**
     * The numbers of each line of a plain text file, one row per line; blank lines and lines
     * starting with '#' are left out.
     */
    public static int[][] parse(byte[] data) {
        Vector rows = new Vector();
        // Holds the numbers of one line, at most 64.
        int[] row = new int[64];
        int count = 0;
        boolean comment = false;
        int value = 0;
        int sign = 1;
        boolean inNumber = false;
        // Runs one past the end with a made-up newline, so the last number and the last line are
        // kept even without a final newline.
        for (int i = 0; i <= data.length; i++) {
            // Bytes are signed; those from 128 up come out negative and act as separators like any
            // other non-digit.
            int c = i < data.length ? data[i] : '\n';
            if (c == '-' || c >= '0' && c <= '9') {
                // Digits inside a comment line are dropped.
                if (!comment) {
                    if (c == '-') {
                        sign = -1;
                    } else {
                        value = value * 10 + c - '0';
                    }
                    inNumber = true;
                }
                continue;
            }
            if (inNumber) {
                row[count++] = sign * value;
                value = 0;
                sign = 1;
                inNumber = false;
            }
            // '#' starts a comment only before the first number of a line; later on it is just a
            // separator.
            if (c == '#' && count == 0) {
                comment = true;
            } else if (c == '\n') {
                if (count > 0) {
                    int[] line = new int[count];
                    System.arraycopy(row, 0, line, 0, count);
                    rows.addElement(line);
                }
                count = 0;
                comment = false;
            }
        }
        int[][] result = new int[rows.size()][];
        rows.copyInto(result);
        return result;
    }

    /**
     * Reads a level file.
     */
    public static void load(byte[] data) {
        int[][] lines = parse(data);
        int n = lines.length;
        types = new int[n];
        positions = new Point[n];
        params = new int[n][];
        active = new boolean[n];
        links = new int[n];
        firsts = new int[n];
        pointCounts = new int[n];
        triggerTimes = new int[n];
        int total = 0;
        for (int i = 0; i < n; i++) {
            // Each line holds type, x, y, link and PARAMS values, 9 numbers, before its points; a
            // line of 13 numbers has (13 - 9) / 2 = 2 points. A line needs at least those 9
            // numbers.
            total += (lines[i].length - 4 - PARAMS) / 2;
        }
        points = new Point[total];
        int next = 0;
        for (int i = 0; i < n; i++) {
            int[] line = lines[i];
            types[i] = line[0];
            // Positions are kept with 12 fraction bits: pixel 5 is stored as 5 << 12 = 20480.
            positions[i] = new Point(line[1] << 12, line[2] << 12);
            links[i] = line[3];
            params[i] = new int[PARAMS];
            System.arraycopy(line, 4, params[i], 0, PARAMS);
            active[i] = true;
            // The points of entity i are points[firsts[i]] to points[firsts[i] + pointCounts[i] -
            // 1].
            firsts[i] = next;
            // k + 1 < length drops an odd number left at the end of a line.
            for (int k = 4 + PARAMS; k + 1 < line.length; k += 2) {
                points[next++] = new Point(line[k] << 12, line[k + 1] << 12);
            }
            pointCounts[i] = next - firsts[i];
        }
    }

    public static int[] entityTypes() {
        return types;
    }

    public static Point[] entityPositions() {
        return positions;
    }

    public static int[] entityParams(int i) {
        return params[i];
    }

    public static boolean[] entityActive() {
        return active;
    }

    public static int firstPoint(int i) {
        return firsts[i];
    }

    public static int segmentCount(int i) {
        // An entity without points gives -1, which loops over no segment.
        return pointCounts[i] - 1;
    }

    /**
     * Length in pixels of segment k of entity i.
     */
    public static int segmentLength(int i, int k) {
        Point a = points[firsts[i] + k];
        Point b = points[firsts[i] + k + 1];
        // Shifted to whole pixels before squaring, so fractions are dropped; points (0,0) and
        // (3,4) give 5.
        int dx = (b.x - a.x) >> 12;
        int dy = (b.y - a.y) >> 12;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }
}
