package unnamed;

import java.util.Random;

/**
 * Reads numbers out of byte data, draws random numbers and waits.
 */
public final class ByteUtil {
    private static final Random random = new Random();

    /**
     * Big-endian 32-bit value at pos.
     */
    public static int readInt(byte[] data, int pos) {
        // Each byte is masked with 0xff to undo Java's sign extension before shifting.
        return (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | data[pos + 3] & 0xff;
    }

    /**
     * Big-endian unsigned 16-bit value at pos, as the text lengths are stored.
     */
    public static int readShort(byte[] data, int pos) {
        return (data[pos] & 0xff) << 8 | data[pos + 1] & 0xff;
    }

    /**
     * Little-endian signed 16-bit value at pos, as the frame tables are stored.
     */
    public static short readShortAlt(byte[] data, int pos) {
        // The cast keeps the sign: bytes 0xfe then 0xff read as -2.
        return (short) ((data[pos + 1] & 0xff) << 8 | data[pos] & 0xff);
    }

    /**
     * Lets the other threads run between two loading steps.
     */
    public static void pause() {
        Thread.yield();
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * A random value from min to max, both included.
     */
    public static int randomBetween(int min, int max) {
        // An empty or reversed range gives min, which also keeps nextInt from a bound of 0 or
        // less, which it rejects.
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min + 1);
    }

    /**
     * A random index into weights, each index drawn in proportion to its weight.
     */
    public static int randomWeightedIndex(int[] weights) {
        int total = 0;
        for (int i = 0; i < weights.length; i++) {
            total += weights[i];
        }
        // With all weights 0 the total is 0 and pick is 0; no index takes it and index 0 is
        // returned.
        int pick = randomBetween(0, total - 1);
        for (int i = 0; i < weights.length; i++) {
            pick -= weights[i];
            if (pick < 0) {
                return i;
            }
        }
        // Reached only when the weights sum to no more than 0.
        return 0;
    }
}
