/*
 * Plays each of the 45 level slots from the main menu by holding right until the run ends, and
 * fails listing every slot that ended outside GOAL or TALLY as slot:phase.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelsTest {

    /**
     * Every level is finished by holding right from its start.
     */
    @Test
    public void everyLevelCanBeFinished() {
        Host.toMainMenu();
        StringBuffer failed = new StringBuffer();
        for (int slot = 0; slot < 45; slot++) {
            Host.screen.startLevel(slot, 0, 1);
            int phase = Host.playUntilDone(8);
            if (phase != GameState.GOAL && phase != GameState.TALLY) {
                failed.append(slot).append(':').append(phase).append(' ');
            }
            // Quits through the pause menu so the next slot starts from the menus.
            Host.leaveRun();
        }
        assertTrue(failed.toString(), failed.length() == 0);
    }
}
