/*
 * Drives the menus from the main menu with Host key presses and checks menu ids, selections and
 * stored values, reading private MenuScreen fields by reflection. Several tests end with
 * Host.restart to show that saved data outlives a new GameScreen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import monkey.Monkey;

public class MenusTest {

    /**
     * Reads the named private int of the screen's MenuScreen.
     */
    private static int field(String name) throws Exception {
        Field field = MenuScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(Host.screen.menu);
    }

    @Test
    public void helpTurnsPagesAndGoesBack() throws Exception {
        Host.toMainMenu();
        Host.choose(2);
        assertEquals(-21, Host.menuId());
        // Help opens on page 226; right goes two pages on and left two back, stopping at 238, so
        // ten presses from 228 end there; 512 returns to the main menu.
        assertEquals(226, field("currentPage"));
        Host.press(8);
        Host.press(8);
        assertEquals(230, field("currentPage"));
        Host.press(4);
        assertEquals(228, field("currentPage"));
        for (int i = 0; i < 10; i++) {
            Host.press(8);
        }
        assertEquals(238, field("currentPage"));
        Host.press(512);
        assertEquals(-16, Host.menuId());
    }

    @Test
    public void soundOptionChangesLiveAndRightSoftKeyRestores() {
        Host.toMainMenu();
        Host.choose(4);
        assertEquals(-39, Host.menuId());
        // Options (-39) opens the sound setting (-2); right changes soundSetting at once, 512
        // restores the value held on entry, and 256 keeps the change and stores it in
        // savedSetting.
        Host.choose(0);
        assertEquals(-2, Host.menuId());
        assertEquals(0, BaseScreen.selection);
        Host.press(8);
        assertEquals(1, GameScreen.soundSetting);
        Host.press(512);
        assertEquals(-39, Host.menuId());
        assertEquals(0, GameScreen.soundSetting);
        Host.choose(0);
        Host.press(8);
        Host.press(256);
        assertEquals(-39, Host.menuId());
        assertEquals(1, GameScreen.soundSetting);
        assertEquals(1, MenuScreen.savedSetting);
    }

    @Test
    public void resetDataAsksAndResetsTheSavedResults() {
        Host.toMainMenu();
        // A level score of 5000 and a table score of 999999 are saved first. In the confirmation
        // (-38), option 0 keeps the data and option 1 resets it, so after a restart the level
        // score is 0 and table 0 starts at 300000 again.
        Host.screen.raiseScore(5000, 0);
        Host.screen.addScore(0, 999999, new byte[]{65});
        Host.screen.saveProgress();
        Host.choose(4);
        Host.choose(1);
        assertEquals(-38, Host.menuId());
        Host.choose(0);
        assertEquals(-39, Host.menuId());
        assertEquals(5000, Host.screen.levelScores[0]);
        Host.choose(1);
        Host.choose(1);
        assertEquals(-39, Host.menuId());
        Host.restart();
        assertEquals(0, Host.screen.levelScores[0]);
        assertEquals(300000, Host.screen.scores[0][0]);
    }

    @Test
    public void quitAsksThenEndsTheGame() {
        Host.toMainMenu();
        // Quitting (-8) takes right and then a fire press, and the next frame releases the
        // resources and sets quitRequested.
        Host.screen.midlet = new Monkey();
        Host.choose(5);
        assertEquals(-8, Host.menuId());
        Host.press(8);
        Host.screen.keyPressed(Host.screen.getKeyCode(Canvas.FIRE));
        Host.frame(33);
        assertNull(GameDisplay.resources);
        assertTrue(GameDisplay.quitRequested);
    }

    @Test
    public void moreOpensTheDescriptorsLink() {
        Host.toMainMenu();
        // extraOption adds a seventh main menu item leading to -11, where option 1 passes exitUrl
        // to platformRequest and Host records it; the static option is cleared again.
        GameDisplay.extraOption = true;
        GameDisplay.exitUrl = "http://localhost/more";
        Host.choose(6);
        assertEquals(-11, Host.menuId());
        Host.choose(1);
        GameDisplay.extraOption = false;
        assertEquals("http://localhost/more", Host.openedUrl);
    }

    @Test
    public void playLeadsThroughCharacterAndWorldToTheLevel() {
        Host.toMainMenu();
        // Option 0 at each step goes main menu, -28, -25, -29, -33, then state 5 with a new run in
        // mode 0, on track 0 and with a score of 0.
        Host.choose(0);
        assertEquals(-28, Host.menuId());
        Host.choose(0);
        assertEquals(-25, Host.menuId());
        Host.choose(0);
        assertEquals(-29, Host.menuId());
        Host.choose(0);
        assertEquals(-33, Host.menuId());
        Host.choose(0);
        assertEquals(5, GameDisplay.state);
        GameState game = Host.game();
        assertEquals(0, game.mode);
        assertEquals(0, game.track);
        assertEquals(0, RunScore.score);
    }

    @Test
    public void aWorldsLastLevelCountsInItsTotalAndTowardsTheNextWorld() {
        Host.toMainMenu();
        // Slots 0 to 6 and 13 leave world 1 locked, and slot 14 opens it; totalScore(0) adds the
        // nine scores of 100 to 900.
        for (int slot = 0; slot < 7; slot++) {
            Host.screen.raiseScore(100, slot);
        }
        Host.screen.raiseScore(100, 13);
        assertTrue(Host.screen.isLocked(1));
        Host.screen.raiseScore(100, 14);
        assertFalse(Host.screen.isLocked(1));
        assertEquals(900, Host.screen.totalScore(0));
    }

    @Test
    public void aClearedLevelAsksForPractice() {
        Host.toMainMenu();
        // With slot 1 scored, choosing it asks at -13, and option 0 starts it in mode 1 on track
        // 1.
        Host.screen.raiseScore(100, 1);
        Host.choose(0);
        Host.choose(0);
        Host.choose(0);
        Host.choose(0);
        Host.choose(1);
        assertEquals(-13, Host.menuId());
        Host.choose(0);
        assertEquals(1, Host.game().mode);
        assertEquals(1, Host.game().track);
    }

    @Test
    public void theTrialEditionKeepsItsLocks() {
        Host.toMainMenu();
        // Option 1 in -28 and -25 and option 3 in -33 leave each menu in place, so these entries
        // stay locked.
        Host.choose(0);
        Host.choose(1);
        assertEquals(-28, Host.menuId());
        Host.choose(0);
        Host.choose(1);
        assertEquals(-25, Host.menuId());
        Host.choose(0);
        Host.choose(0);
        Host.choose(3);
        assertEquals(-33, Host.menuId());
        assertEquals(8, GameDisplay.state);
    }

    @Test
    public void recordsShowEachWorldAndScrollTheStatistics() throws Exception {
        Host.toMainMenu();
        // Records (-23) shows AIAI with 300000 at the top of table 0; four rights move the
        // selection to 4, and down presses scroll listOffset to at most 3.
        Host.choose(1);
        assertEquals(-23, Host.menuId());
        assertEquals("AIAI", ByteText.bytesToString(Host.screen.scoreNames[0][0]));
        assertEquals(300000, Host.screen.scores[0][0]);
        Host.press(8);
        Host.press(8);
        Host.press(8);
        Host.press(8);
        assertEquals(4, BaseScreen.selection);
        Host.press(2);
        Host.press(2);
        assertEquals(2, field("listOffset"));
        Host.press(2);
        assertEquals(3, field("listOffset"));
        Host.press(2);
        assertEquals(3, field("listOffset"));
    }

    @Test
    public void aQualifyingScoreIsNamedIntoItsTableAndSaved() {
        Host.toMainMenu();
        // A pending 250000 for table 1 opens name entry (-26); these keys give the name AB, and
        // fire at selection 37 ends it with row 1 of table 1 selected, kept after a restart.
        RunScore.pendingTable = 1;
        RunScore.score = 250000;
        RunScore.offerNameEntry();
        assertEquals(-26, Host.menuId());
        Host.frames(2);
        Host.press(16);
        Host.press(8);
        Host.press(16);
        Host.press(4);
        Host.press(4);
        assertEquals(37, BaseScreen.selection);
        Host.press(16);
        assertEquals(-23, Host.menuId());
        assertEquals(1, BaseScreen.selection);
        assertEquals(250000, Host.screen.scores[1][1]);
        assertEquals("AB", ByteText.bytesToString(Host.screen.scoreNames[1][1]));
        RunScore.pendingTable = -1;
        Host.restart();
        assertEquals(250000, Host.screen.scores[1][1]);
    }

    @Test
    public void progressComesBackAfterARestart() {
        Host.toMainMenu();
        // The score, time, counter and sound set here all come back after a restart.
        Host.screen.raiseScore(1234, 2);
        Host.screen.levelTimes[2] = 5678;
        Host.screen.addCounter(7, 42);
        Host.screen.setSound(1);
        Host.restart();
        assertEquals(1234, Host.screen.levelScores[2]);
        assertEquals(5678, Host.screen.levelTimes[2]);
        assertEquals(42, Host.screen.counters[7]);
        assertEquals(1, MenuScreen.savedSetting);
    }
}
