package unnamed;

/**
 * The phase of a run that Board draws, and each player's results.
 */
public final class ModeManager {
    /**
     * Per player: [1] score, [5] time of the last level in milliseconds.
     */
    public static int[][] results = new int[1][6];
    static int phase;
    static int kind;

    /**
     * Board reads this phase; the tests compare it with GameState's phase constants.
     */
    public static int state() {
        return phase;
    }

    /**
     * 3 while the run follows a list of levels, else 0.
     */
    public static int variant() {
        return kind;
    }
}
