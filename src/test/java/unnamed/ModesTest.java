/*
 * Tests the multi-player game modes by driving full levels frame by frame through the static Host
 * harness and checking GameState, ModeManager and RunScore afterwards. Each test starts from the
 * main menu and overrides MenuScreen.playerCharacters before startLevel, so the player count comes
 * from that array. clearLevel is the shared step that plays one turn to its results screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModesTest {

    /**
     * Holds right through the current player's level and its tally, up to the results.
     */
    private static void clearLevel() {
        // playUntilDone must end the run at GOAL, or the tally loop below would spin on the wrong
        // state.
        assertEquals(GameState.GOAL, Host.playUntilDone(8));
        // Runs at most 400 frames of 33 ms, so a tally that never reaches RESULTS ends the loop
        // instead of hanging the test.
        for (int i = 0; i < 400 && ModeManager.state() != GameState.RESULTS; i++) {
            Host.frame(33);
            // Only in mode 3, and only once the tally phase has run over 500, is key 16 pressed to
            // move on.
            if (ModeManager.state() == GameState.TALLY && Host.game().mode == 3 && Host.game().phaseTime() > 500) {
                Host.press(16);
            }
        }
    }

    @Test
    public void playersTakeTurnsThroughTheLevelsAndTheBestWins() {
        Host.toMainMenu();
        MenuScreen.playerCharacters = new int[]{0, 1};
        Host.screen.startLevel(0, 0, 2);
        GameState game = Host.game();
        // Replaces the generated order so both rounds use known levels 0 and 1.
        game.levelOrder = new int[]{0, 1};
        for (int level = 0; level < 2; level++) {
            for (int player = 0; player < 2; player++) {
                clearLevel();
                // Turns alternate by player inside each level, so ball and character follow the
                // inner loop index.
                assertEquals(player, game.ball);
                assertEquals(player, game.character);
                assertEquals(level + 1, game.lap);
                assertEquals(2, game.lapCount);
                assertEquals(3, ModeManager.variant());
                // Column 1 of a player's results row holds the score, column 5 the elapsed time.
                assertEquals(RunScore.score, ModeManager.results[player][1]);
                assertEquals(game.elapsed, ModeManager.results[player][5]);
                Host.select(GameState.TEXT_CONTINUE);
            }
        }
        Host.frames(3);
        assertEquals(GameState.FINAL, ModeManager.state());
        // The final result is the higher of the two scores, e.g. 1200 and 900 give 1200.
        int best = Math.max(ModeManager.results[0][1], ModeManager.results[1][1]);
        Host.select(4);
        Host.toMenus();
        assertEquals(best, RunScore.score);
        assertEquals(3, RunScore.pendingTable);
        assertEquals(-26, Host.menuId());
        // pendingTable is static, so it is set back to -1 to keep it from reaching later tests.
        RunScore.pendingTable = -1;
    }

    @Test
    public void timeAttackKeepsTheBestTimeAndItsGhost() {
        Host.toMainMenu();
        MenuScreen.playerCharacters = new int[]{0, 0};
        Host.screen.startLevel(2, 0, 3);
        GameState game = Host.game();
        // No ghost exists yet, so the first run has nothing to replay.
        assertEquals(null, game.replayX);
        clearLevel();
        int first = game.elapsed;
        assertEquals(first, Host.screen.levelTimes[2]);
        assertNotNull(GameState.ghostX[2]);
        // One ghost sample is kept per GHOST_STEP of elapsed time, e.g. 9000 elapsed with a step
        // of 100 gives 90 samples.
        assertEquals(first / GameState.GHOST_STEP, GameState.ghostX[2].length);
        Host.select(GameState.TEXT_NEXT_PLAYER);
        Host.toPlay();
        assertEquals(1, game.ball);
        // Checks identity, so the second player replays the stored ghost array itself.
        assertTrue(game.replayX == GameState.ghostX[2]);
        assertEquals(0, game.replayBall);
        assertEquals(GameState.ghostX[2].length - 1, game.replayLength);
        clearLevel();
        // The stored time keeps the lower of the two runs.
        assertEquals(Math.min(first, game.elapsed), Host.screen.levelTimes[2]);
        assertEquals(game.elapsed, ModeManager.results[1][5]);
    }

    @Test
    public void thePartyPlaysFiveDifferentLevelsOfEachWorld() {
        Host.toMainMenu();
        MenuScreen.playerCharacters = new int[]{0};
        Host.screen.startLevel(0, 0, 4);
        GameState game = Host.game();
        int[] order = game.levelOrder;
        assertEquals(15, order.length);
        for (int i = 0; i < 15; i++) {
            // Entries 0-4 come from levels 0-14, 5-9 from 15-29 and 10-14 from 30-44.
            assertEquals(i / 5, order[i] / 15);
            for (int j = 0; j < i; j++) {
                assertTrue(order[i] != order[j]);
            }
        }
        assertEquals(order[0], game.track);
        Host.toPlay();
        assertEquals(15, game.lapCount);
        assertEquals(3, ModeManager.variant());
    }
}
