/*
 * Plays whole levels and single game objects through Host, which drives the real GameScreen frame
 * by frame, and checks phases, scores, lives, saved progress and what each object does to the
 * ball. The object tests first find a level holding the wanted entity type by parsing the level
 * files with Entities.parse. They then start that level so Entities holds the same rows, read the
 * entity's fixed-point position, place the ball there and step frames. Each test begins at
 * Host.toMainMenu, directly or through play, which wipes the saved data; Host.restart is used
 * where a test checks what was saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.Test;

public class GameTest {

    /**
     * Starts slot in practice and waits for the ball to be let go.
     */
    private static GameState play(int slot) {
        Host.toMainMenu();
        Host.screen.startLevel(slot, 0, 1);
        Host.toPlay();
        return Host.game();
    }

    /**
     * Steps the clock in 33 ms frames and rounds a partial last step up, so run(100) plays four
     * frames, 132 ms in all.
     */
    private static void run(int millis) {
        for (int t = 0; t < millis; t += 33) {
            Host.frame(33);
        }
    }

    /**
     * The first level holding an entity of type with all of flags in its third parameter, as
     * {slot, index of the last such entity}.
     */
    private static int[] find(int type, int flags) throws Exception {
        // Slots 0 to 44 map to /level_00.bin to /level_44.bin, with a 0 added below ten, so slot 7
        // reads /level_07.bin; available() is taken as the whole file size.
        for (int slot = 0; slot < 45; slot++) {
            InputStream in = GameTest.class.getResourceAsStream("/level_" + (slot < 10 ? "0" : "") + slot + ".bin");
            byte[] data = new byte[in.available()];
            new DataInputStream(in).readFully(data);
            int[][] lines = Entities.parse(data);
            int found = -1;
            // found is overwritten on each match, so the last matching row wins; every bit of
            // flags must be set in column 6, and type 15 rows with -1 in column 3 are skipped.
            for (int i = 0; i < lines.length; i++) {
                if (lines[i][0] == type && (lines[i][6] & flags) == flags && (type != 15 || lines[i][3] != -1)) {
                    found = i;
                }
            }
            if (found != -1) {
                return new int[]{slot, found};
            }
        }
        // Reached only when none of the 45 levels holds a matching row, which fails the test.
        throw new AssertionError("no level has type " + type);
    }

    private static int[] find(int type) throws Exception {
        return find(type, 0);
    }

    private static int[] at(int[] found) {
        // Entities.positions is filled by the level just loaded and indexed like the parsed rows;
        // >> 12 turns its fixed-point values into pixels, and the third value is the banana count
        // at the start, for comparison after a pickup.
        GameState game = play(found[0]);
        Point p = Entities.positions[found[1]];
        return new int[]{p.x >> 12, p.y >> 12, game.bananas};
    }

    @Test
    public void aLevelPlaysFromTheCarouselToItsResult() {
        Host.toMainMenu();
        // Five choices of option 0 lead from the main menu through the menus -28, -25, -29 and -33
        // into the first level.
        for (int i = 0; i < 5; i++) {
            Host.choose(0);
        }
        GameState game = Host.game();
        assertEquals(0, game.mode);
        // Holding right (mask 8) must reach the goal; the tally total is 100 per bonus plus 1000
        // plus 1000 per banana, so 2 bonuses and 5 bananas give 6200.
        assertEquals(GameState.GOAL, Host.playUntilDone(8));
        run(GameState.GOAL_TIME);
        assertEquals(GameState.TALLY, ModeManager.state());
        assertEquals(game.grandTotal, RunScore.score);
        assertEquals(game.bonusCount * 100 + 1000 + game.bananas * 1000, game.grandTotal);
        assertEquals(game.grandTotal, Host.screen.levelScores[0]);
        run(GameState.TALLY_TIME);
        assertEquals(GameState.RESULTS, ModeManager.state());
        int time = game.elapsed;
        assertEquals(time, Host.screen.levelTimes[0]);
        assertEquals(1, Host.screen.counters[1]);
        // Next level keeps the same GameState, now on track 1 and lap 2; 512 then opens the pause
        // menu, from which level select ends the run.
        Host.select(GameState.TEXT_NEXT_LEVEL);
        Host.toPlay();
        assertEquals(1, game.track);
        assertEquals(2, game.lap);
        Host.press(512);
        Host.select(GameState.TEXT_LEVEL_SELECT);
        Host.select(GameState.TEXT_YES);
        Host.toMenus();
        // -26 is the menu RunScore.offerNameEntry also opens, with table 0 pending; after the
        // restart the best time and the unlock are still there.
        assertEquals(-26, Host.menuId());
        assertEquals(0, RunScore.pendingTable);
        RunScore.pendingTable = -1;
        Host.restart();
        assertEquals(time, Host.screen.levelTimes[0]);
        assertTrue(Host.screen.isUnlocked(0));
    }

    @Test
    public void fallingOffOrRunningOutOfTimeCostsALife() {
        Host.toMainMenu();
        Host.screen.startLevel(0, 0, 0);
        Host.toPlay();
        GameState game = Host.game();
        // A ball 150 px below Board.maxMapY is out after one frame, with the fall-out hint.
        Host.place(game.playerX, Board.maxMapY + 150);
        Host.frame(33);
        assertEquals(GameState.OUT, ModeManager.state());
        assertEquals(GameState.TEXT_FALL_OUT, game.board.currentHint);
        run(GameState.OUT_TIME);
        // Each loss takes one life from three, and the run returns through RETURN_FADE.
        assertEquals(2, game.lives);
        assertEquals(GameState.RETURN_FADE, ModeManager.state());
        Host.toPlay();
        // 50 ms left and a 100 ms frame run the countdown out at once.
        game.countdown = 50;
        Host.frame(100);
        assertEquals(GameState.TEXT_TIME_OVER, game.board.currentHint);
        run(GameState.OUT_TIME);
        assertEquals(1, game.lives);
        assertEquals(1, Host.screen.counters[3]);
        assertEquals(1, Host.screen.counters[8]);
    }

    @Test
    public void withNoLivesLeftTheRunEndsOrContinues() {
        Host.toMainMenu();
        Host.screen.startLevel(0, 0, 0);
        Host.toPlay();
        GameState game = Host.game();
        // One life, a 10 ms countdown and OUT_TIME + 100 ms reach game over; Yes restores three
        // lives and sets the score back to 0, while No goes to the menus (state 8) with no table
        // pending.
        game.lives = 1;
        RunScore.score = 500;
        game.countdown = 10;
        run(GameState.OUT_TIME + 100);
        assertEquals(GameState.GAME_OVER, ModeManager.state());
        Host.select(GameState.TEXT_YES);
        assertEquals(3, game.lives);
        assertEquals(0, RunScore.score);
        Host.toPlay();
        game.lives = 1;
        game.countdown = 10;
        run(GameState.OUT_TIME + 100);
        Host.select(GameState.TEXT_NO);
        Host.toMenus();
        assertEquals(8, GameDisplay.state);
        assertEquals(-1, RunScore.pendingTable);
    }

    @Test
    public void thePauseMenuResumesTogglesSoundAndLeaves() {
        GameState game = play(0);
        Host.press(512);
        assertEquals(GameState.PAUSE, ModeManager.state());
        // The pause menu has four items; the sound item reads TEXT_SOUND_OFF while the setting is
        // 0, and choosing it flips 0 and 1.
        assertEquals(4, game.menuItems.length);
        int sound = GameScreen.soundSetting;
        Host.select(sound == 0 ? GameState.TEXT_SOUND_OFF : GameState.TEXT_SOUND_ON);
        assertEquals(1 - sound, GameScreen.soundSetting);
        Host.select(GameState.TEXT_CONTINUE);
        assertEquals(GameState.PLAY, ModeManager.state());
        // hideNotify during play pauses the run on the next frame.
        Host.screen.hideNotify();
        Host.frame(33);
        assertEquals(GameState.PAUSE, ModeManager.state());
        // Main menu first asks to confirm (pauseState 1); No sets it back to 0, and Yes ends the
        // run at the main menu, id -16.
        Host.select(GameState.TEXT_MAIN_MENU);
        assertEquals(1, game.pauseState);
        Host.select(GameState.TEXT_NO);
        assertEquals(0, game.pauseState);
        Host.select(GameState.TEXT_MAIN_MENU);
        Host.select(GameState.TEXT_YES);
        Host.toMenus();
        assertEquals(-16, Host.menuId());
    }

    @Test
    public void lookingAroundMovesTheViewWithinTheMap() {
        GameState game = play(0);
        // Up enters LOOK; holding right for 20 s scrolls the view until it stops at Board.maxMapX,
        // and fire puts the view back on the ball.
        Host.press(1);
        assertEquals(GameState.LOOK, ModeManager.state());
        int x = game.viewX;
        GameDisplay.keys = 8;
        run(20000);
        GameDisplay.keys = 0;
        assertEquals(Board.maxMapX, game.viewX);
        assertTrue(game.viewX > x);
        Host.press(16);
        assertEquals(GameState.PLAY, ModeManager.state());
        assertEquals(game.playerX, game.viewX);
    }

    @Test
    public void hiddenInTheMenusTheResumeScreenWaitsForAKey() {
        Host.toMainMenu();
        // Hiding and showing in the menus sets waitForKey; a frame alone leaves the main menu up,
        // and fire clears hidden.
        Host.screen.hideNotify();
        Host.screen.showNotify();
        assertTrue(Host.screen.waitForKey);
        Host.frame(33);
        assertEquals(-16, Host.menuId());
        Host.press(16);
        assertFalse(Host.screen.hidden);
        assertEquals(8, GameDisplay.state);
    }

    @Test
    public void theBallRollsDownASlopeAndTurns() {
        GameState game = play(0);
        int best = 0;
        Point top = null;
        // Finds the type 2 segment that runs right and drops more than one unit per four across,
        // keeping the largest drop; a=(0,0), b=(40,12) qualifies as 12 * 4 = 48 > 40, and fixed
        // point leaves the ratio unchanged.
        for (int i = 0; i < Entities.types.length; i++) {
            for (int k = 0; Entities.types[i] == 2 && k < Entities.segmentCount(i); k++) {
                Point a = Entities.points[Entities.firstPoint(i) + k];
                Point b = Entities.points[Entities.firstPoint(i) + k + 1];
                if (b.x > a.x && (b.y - a.y) * 4 > (b.x - a.x) && b.y - a.y > best) {
                    best = b.y - a.y;
                    top = a;
                }
            }
        }
        // The ball starts 4 px right of and 20 px above the top point; after 300 ms it must be
        // over 10 px right, turning and moving.
        Host.place((top.x >> 12) + 4, (top.y >> 12) - 20);
        run(300);
        assertTrue(game.playerX > (top.x >> 12) + 10);
        assertTrue(game.angle > 0);
        assertTrue(game.getSpeed() > 0);
    }

    @Test
    public void bananasAndBunchesAreTaken() throws Exception {
        // A banana (type 3) adds 1 to bananas and to counters[7], a bunch (type 4) adds 10, each
        // taken by placing the ball on it for one frame.
        int[] banana = at(find(3));
        int taken = Host.screen.counters[7];
        Host.place(banana[0], banana[1]);
        Host.frame(33);
        assertEquals(banana[2] + 1, Host.game().bananas);
        assertEquals(taken + 1, Host.screen.counters[7]);
        int[] bunch = at(find(4));
        Host.place(bunch[0], bunch[1]);
        Host.frame(33);
        assertEquals(bunch[2] + 10, Host.game().bananas);
    }

    @Test
    public void bumpersPushAndTrampolinesAndConveyorsBoost() throws Exception {
        // A bumper (type 6) pushes a ball placed 20 px to its left further left within one frame.
        int[] bumper = at(find(6));
        Host.place(bumper[0] - 20, bumper[1]);
        Host.frame(33);
        assertTrue(Host.game().playerX < bumper[0] - 20);
        // A trampoline (type 19) lifts a ball from 22 px above to past 40 px above within 200 ms
        // and sets boosting.
        int[] trampoline = at(find(19));
        Host.place(trampoline[0], trampoline[1] - 22);
        run(200);
        assertTrue(Host.game().playerY < trampoline[1] - 40);
        assertTrue(Host.game().boosting);
        // A conveyor (type 18) carries a ball from 20 px right of it to past 60 px right within
        // 500 ms.
        int[] conveyor = at(find(18));
        Host.place(conveyor[0] + 20, conveyor[1] - 16);
        run(500);
        assertTrue(Host.game().playerX > conveyor[0] + 60);
    }

    @Test
    public void spikesCrashTheBall() throws Exception {
        // Spikes (type 11) crash the ball at once; after CRASH_TIME the phase is OUT with the
        // crash hint.
        int[] spike = at(find(11));
        Host.place(spike[0], spike[1]);
        Host.frame(33);
        assertTrue(Host.game().crashed);
        run(GameState.CRASH_TIME + 50);
        assertEquals(GameState.OUT, ModeManager.state());
        assertEquals(GameState.TEXT_CRASH, Host.game().board.currentHint);
    }

    @Test
    public void switchesToggleTheirLinkAndWormholesCarryTheBall() throws Exception {
        int[] found = find(12);
        int[] sw = at(found);
        // A switch (type 12) turns off the entity in its link and sets its own first parameter to
        // 1 on contact.
        int link = Entities.links[found[1]];
        Host.place(sw[0], sw[1]);
        Host.frame(33);
        assertFalse(Entities.active[link]);
        assertEquals(1, Entities.params[found[1]][0]);
        found = find(15);
        int[] hole = at(found);
        // Touching a wormhole (type 15) moves the ball to within 20 px of its linked entity's x.
        Point to = Entities.positions[Entities.links[found[1]]];
        Host.place(hole[0], hole[1]);
        Host.frame(33);
        assertTrue(Math.abs(Host.game().playerX - (to.x >> 12)) < 20);
    }

    @Test
    public void aFallingPlatformGivesWayAfterASecond() throws Exception {
        // Type 2 with flag 64; x is the pixel midpoint of the first segment, as >> 13 halves the
        // sum and drops the 12 fraction bits, so 100 px and 140 px give 120.
        int[] found = find(2, 64);
        GameState game = play(found[0]);
        int index = found[1];
        Point a = Entities.points[Entities.firstPoint(index)];
        Point b = Entities.points[Entities.firstPoint(index) + 1];
        int x = ((a.x + b.x) >> 13);
        // Placed 15 px above, the ball touches it in one frame and sets its trigger time; 500 ms
        // later it rests about 16 px above the first point, and 1000 ms after that it is more than
        // 20 px below it.
        Host.place(x, (a.y >> 12) - 15);
        Host.frame(33);
        assertTrue(Entities.triggerTimes[index] != 0);
        run(500);
        assertTrue(Math.abs(game.playerY - ((a.y >> 12) - 16)) < 3);
        run(1000);
        assertTrue(game.playerY > (a.y >> 12) + 20);
    }

    @Test
    public void clearingAWorldsEighthLevelOpensTheNextAndSlotTenOpensSlotFive() {
        Host.toMainMenu();
        // Scores in slots 0 to 7 alone leave world 1 locked; clearing slot 10 opens world 1 and
        // slot 5, WORLD_DONE follows the tally, and choosing text id 4 there leads to RESULTS.
        for (int slot = 0; slot < 8; slot++) {
            Host.screen.raiseScore(1, slot);
        }
        assertTrue(Host.screen.isLocked(1));
        Host.screen.startLevel(10, 0, 1);
        assertEquals(GameState.GOAL, Host.playUntilDone(8));
        run(GameState.GOAL_TIME + GameState.TALLY_TIME + 200);
        assertFalse(Host.screen.isLocked(1));
        assertTrue(Host.screen.isUnlocked(5));
        assertEquals(GameState.WORLD_DONE, ModeManager.state());
        Host.select(4);
        assertEquals(GameState.RESULTS, ModeManager.state());
    }
}
