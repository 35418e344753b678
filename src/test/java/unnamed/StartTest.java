/*
 * Tests startup: language and sound choices, the order of the opening screens, ResourceLoader
 * bundle loading and text setup, and menu key handling. Host.start, Host.begin and Host.boot bring
 * the static game up to different points before each check. GameDisplay.state and its key bits are
 * static, so tests that change them set them back afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsInTheChosenLanguageToTheMainMenu() {
        // Language 1 with sound off; the asserted texts show the French table was loaded.
        Host.start(1, false);
        assertEquals(8, GameDisplay.state);
        assertEquals(-16, Host.menuId());
        assertEquals(1, Settings.language);
        assertEquals("Chargement...", ResourceLoader.texts[9].toString());
        assertEquals("Activ\u00e9", ResourceLoader.texts[23].toString());
        assertEquals(0, GameScreen.soundSetting);
        assertNotNull(Ui.backdrop);
    }

    @Test
    public void soundYesTurnsTheSettingOn() {
        Host.start(0, true);
        assertEquals(1, GameScreen.soundSetting);
        assertEquals(0, MusicPlayer.currentSet);
    }

    @Test
    public void quitInTheLanguageMenuEndsTheGame() {
        Host.start(0, false);
        GameDisplay.state = 4;
        // Forces state 4 first, so the 512 press is handled there and sets the quit flag.
        Host.press(512);
        assertTrue(GameDisplay.quitRequested);
        // The flag is static and is reset so it does not carry into other tests.
        GameDisplay.quitRequested = false;
    }

    @Test
    public void splashLoadingAndTitleComeInTurn() {
        Host.begin(true);
        assertEquals(4, GameDisplay.state);
        Host.press(16);
        assertEquals(3, GameDisplay.state);
        Host.press(16);
        assertEquals(6, GameDisplay.state);
        // State 6 still holds after 1000 and only gives way to 14 after a further 3000.
        Host.frame(1000);
        assertEquals(6, GameDisplay.state);
        Host.frame(3000);
        assertEquals(14, GameDisplay.state);
        // State 14 passes on its own within 100 frames, needing no key.
        for (int i = 0; i < 100 && GameDisplay.state == 14; i++) {
            Host.frame(33);
        }
        assertEquals(7, GameDisplay.state);
        Host.press(16);
        assertEquals(8, GameDisplay.state);
    }

    @Test
    public void loaderLoadsABundleAndReportsProgress() {
        Host.boot();
        ResourceLoader loader = new ResourceLoader();
        // A load asked for before initialize is refused with -1.
        assertEquals(-1, loader.requestLoad(new long[]{43L}));
        loader.initialize();
        // With nothing queued, progress reads 100.
        assertEquals(100, loader.getProgress());
        assertEquals(0, loader.requestLoad(new long[]{43L, 44L, 42L}));
        // A second request while three entries are still queued is refused.
        assertEquals(-1, loader.requestLoad(new long[]{43L}));
        assertEquals(0, loader.getProgress());
        loader.pump();
        // One pump of the three entries reads 50.
        assertEquals(50, loader.getProgress());
        loader.pump();
        loader.pump();
        assertEquals(2, loader.state);
        assertNotNull(loader.getImage(43L));
        assertNotNull(loader.getBytes(42L));
        // remove returns 0 the first time and -1 once the entry is gone.
        assertEquals(0, loader.remove(43L));
        assertEquals(-1, loader.remove(43L));
    }

    @Test
    public void loaderStopsOnAnEntryItCannotLoad() {
        Host.boot();
        ResourceLoader loader = new ResourceLoader();
        loader.initialize();
        loader.requestLoad(new long[]{200L, 43L});
        // Entry 200 cannot be loaded, so every pump fails and 43, queued after it, is never
        // loaded.
        assertEquals(-1, loader.pump());
        assertEquals(-1, loader.pump());
        assertEquals(6, loader.state);
        assertEquals(null, loader.getImage(43L));
    }

    @Test
    public void textsTakeTheVersionInPlaceOfTheMark() {
        Host.boot();
        GameDisplay.versionText = "9.8.7";
        Settings.language = 0;
        ResourceLoader.setTextCounts(252, 225, 224, 225);
        GameDisplay.resources.loadTexts();
        String about = ResourceLoader.texts[225].toString();
        assertTrue(about, about.indexOf("9.8.7") != -1);
        // No '#' may be left in the text once the version is put in.
        assertFalse(about.indexOf('#') != -1);
        assertEquals("Yes", ResourceLoader.texts[2].toString());
    }

    @Test
    public void keysMoveTheMenuOneStepAPress() {
        Host.toMainMenu();
        int right = Host.screen.getKeyCode(Canvas.RIGHT);
        Host.screen.keyPressed(right);
        // The right key maps to bit 8 in the static key state.
        assertEquals(8, GameDisplay.keys);
        Host.frame(33);
        Host.frame(120);
        Host.frame(100);
        // The key is held over 253 ms of frames, yet the selection moves only once.
        assertEquals(1, BaseScreen.selection);
        Host.screen.keyReleased(right);
        Host.frame(33);
        assertEquals(0, GameDisplay.keys);
        Host.screen.keyPressed(-7);
        // Raw code -7 maps to 512, the same bit the quit test presses.
        assertEquals(512, GameDisplay.keys);
        Host.frame(33);
        Host.screen.keyReleased(-7);
        assertEquals(-8, Host.menuId());
    }
}
