package unnamed;

/**
 * The level table read from levels.dat: one line per level slot holding its type (0 space,
 * 1 sky, 2 sea, 3 bonus), its time limit in seconds and its hint text offset (-1 for none).
 */
public final class Levels {
    public static int[][] table;
    /**
     * The type of the level being played.
     */
    public static int currentType;

    public static void init() {
        // Replaces the whole table, so this must run after GameDisplay.resources is set.
        table = Entities.parse(GameDisplay.resources.getBytes(42L));
    }
}
