package unnamed;

/**
 * What a finished run leaves for the menus: its score and the score table it qualified for.
 */
public final class RunScore {
    /**
     * The score table of a pending high score, -1 when there is none.
     */
    public static int pendingTable = -1;
    /**
     * The running score, zeroed when a run starts from the level carousel.
     */
    public static int score;

    /**
     * Called as the menus load: a pending high score opens the name entry.
     */
    public static void offerNameEntry() {
        // Table 0 is a real table and only -1 skips the name entry. Nothing here clears the
        // pending table.
        if (pendingTable != -1) {
            MenuScreen.gameScreen.enterMenu(-26);
        }
    }
}
