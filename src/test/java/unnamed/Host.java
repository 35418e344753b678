package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import monkey.Monkey;

/**
 * Runs the game's own classes on MicroEmulator's headless device, as the MIDlet joins them,
 * frame by frame with a clock the tests move.
 */
final class Host {
    static GameScreen screen;
    static Monkey midlet;
    static Graphics graphics;
    static String openedUrl;

    static void boot() {
        // Every test calls this, but the emulator and the MIDlet are built once per JVM, so static
        // game state outlives each test unless begin() resets it.
        if (midlet != null) {
            return;
        }
        // Set before any AWT-backed image or font class is touched, so the J2SE device can run
        // with no display.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // A name without a leading slash resolves against the unnamed package, as
                // Class.getResourceAsStream does.
                return Host.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        List<String> params = new ArrayList<String>();
        // Record stores are kept in memory, so saved data lasts only as long as the JVM, across
        // tests and across restart().
        params.add("--rms");
        params.add("memory");
        final Common common = new Common(context);
        common.initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // The bridge gets its emulator before new Monkey() below, so the MIDlet finds one when it
        // is built.
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() {
                return common.getRecordStoreManager();
            }

            public Launcher getLauncher() {
                return common.getLauncher();
            }

            public String getAppProperty(String key) {
                return common.getAppProperty(key);
            }

            public InputStream getResourceAsStream(String name) {
                return common.getResourceAsStream(name);
            }

            public void notifyDestroyed(MIDletContext midletContext) {
                // the MIDlet stays for the next test
            }

            public void destroyMIDletContext(MIDletContext midletContext) {
            }

            public int checkPermission(String permission) {
                return common.checkPermission(permission);
            }

            public boolean platformRequest(String url) {
                // The URL is kept for tests to check; false is returned and nothing is opened.
                openedUrl = url;
                return false;
            }
        });
        midlet = new Monkey();
        // All drawing goes to this 240 by 320 off-screen image; nothing is shown.
        graphics = Image.createImage(240, 320).getGraphics();
        // Start of the test clock; each frame() asks for a time this far on plus its millis.
        GameDisplay.time = 1000000;
    }

    /**
     * One frame of the loop, millis after the last, and the screen drawn.
     */
    static void frame(int millis) {
        // Example: frame(33) with the clock at 1000000 hands the screen 1000033.
        screen.frame(GameDisplay.time + millis);
        screen.render(graphics);
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // 33 ms a frame, about 30 frames a second.
            frame(33);
        }
    }

    /**
     * A press of the key of mask held for 165 milliseconds, as the menus need.
     */
    static void press(int mask) {
        // Masks 256 and 512 send the raw codes -6 and -7; 1, 2, 4 and 8 go through the canvas's
        // mapping for up, down, left and right, and any other mask is sent as fire.
        int code = mask == 256 ? -6 : mask == 512 ? -7 : screen.getKeyCode(mask == 1 ? Canvas.UP : mask == 2 ? Canvas.DOWN
                : mask == 4 ? Canvas.LEFT : mask == 8 ? Canvas.RIGHT : Canvas.FIRE);
        screen.keyPressed(code);
        // Five frames of 33 ms hold the key 165 ms; the nine after let the menu settle, so one
        // press takes 14 frames, 462 ms.
        frames(5);
        screen.keyReleased(code);
        frames(9);
    }

    /**
     * Starts the MIDlet's screen afresh with no saved data: chooses the language at index
     * language and the sound, waits through the splash and the loading screen and leaves the
     * title for the main menu.
     */
    static void start(int language, boolean sound) {
        // Down moves the language cursor one entry per press, from the first.
        begin(true);
        for (int i = 0; i < language; i++) {
            press(2);
        }
        press(16);
        // Right chooses sound on and left sound off.
        press(sound ? 8 : 4);
        press(16);
        throughTitle();
    }

    private static void throughTitle() {
        // Waits up to 200 frames of 100 ms for the title, state 7; fire is pressed even if it
        // never comes.
        for (int i = 0; i < 200 && GameDisplay.state != 7; i++) {
            frame(100);
        }
        press(16);
        frames(10);
    }

    /**
     * Waits for the menus after a run.
     */
    static void toMenus() {
        // Up to 300 frames, about 10 s, for state 8; no failure is raised if it is not reached.
        for (int i = 0; i < 300 && GameDisplay.state != 8; i++) {
            frame(33);
        }
    }

    /**
     * A new screen up to the language menu, with no saved data when fresh.
     */
    static void begin(boolean fresh) {
        boot();
        try {
            if (fresh) {
                // Any exception here is ignored, including the one thrown when no store exists
                // yet.
                RecordStore.deleteRecordStore("smbtnt2");
            }
        } catch (Exception e) {
            // nothing saved yet
        }
        // These statics outlive the screen, so each is reset here or the last test's values would
        // carry over.
        GameDisplay.state = 0;
        GameDisplay.quitRequested = false;
        GameDisplay.resetKeys();
        ResourceLoader.texts = null;
        Ui.backdrop = null;
        RunScore.pendingTable = -1;
        BaseScreen.selection = 0;
        GameDisplay.resources = new ResourceLoader();
        screen = new GameScreen(midlet);
        // Two frames take the new screen to the language menu, state 4.
        frames(2);
    }

    static void toMainMenu() {
        start(0, false);
    }

    /**
     * Starts the screen again on the saved data, as after the MIDlet is restarted.
     */
    static void restart() {
        // The record store is kept, so the data written before is read back.
        begin(false);
        press(16);
        press(16);
        throughTitle();
    }

    /**
     * Chooses option index of the current menu with fire.
     */
    static void choose(int index) {
        // Ten frames first let a newly opened menu settle.
        frames(10);
        // Menus move with left and right; after 40 presses fire is sent whether or not index was
        // reached.
        for (int i = 0; i < 40 && BaseScreen.selection != index; i++) {
            press(BaseScreen.selection < index ? 8 : 4);
        }
        press(16);
    }

    static int menuId() {
        // The first value of the current entry is the menu id the tests compare with, such as -16.
        return BaseScreen.entries[BaseScreen.entryIndex][0];
    }

    /**
     * Waits for the level that startLevel or the run began to load, skips its card and waits
     * for the ball to be let go.
     */
    static void toPlay() {
        // Up to 3000 frames, about 99 s, for state 9 with the run ready in PLAY; fire skips the
        // level card when it shows.
        for (int i = 0; i < 3000 && !(GameDisplay.state == 9 && game().ready && ModeManager.state() == GameState.PLAY); i++) {
            frame(33);
            if (GameDisplay.state == 9 && game().ready && ModeManager.state() == GameState.CARD) {
                press(16);
            }
        }
    }

    /**
     * Puts the ball at (x, y) in pixels, at rest.
     */
    static void place(int x, int y) {
        try {
            // The fields are private and must be doubles for setDouble; any reflection failure
            // becomes an IllegalStateException.
            for (String name : new String[]{"x", "y", "vx", "vy"}) {
                Field field = GameState.class.getDeclaredField(name);
                field.setAccessible(true);
                field.setDouble(game(), name.equals("x") ? x : name.equals("y") ? y : 0);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Plays the run that startLevel began, holding the keys of mask from the ready signal on,
     * until the goal, a lost ball or the time limit; returns the phase it ended in.
     */
    static int playUntilDone(int mask) {
        toPlay();
        // Keys are held by setting the mask directly, with no keyPressed call.
        GameDisplay.keys = mask;
        // Up to 2000 frames of 100 ms, 200 s of game time, before giving up.
        for (int i = 0; i < 2000; i++) {
            frame(100);
            int phase = ModeManager.state();
            if (phase == GameState.GOAL || phase == GameState.OUT || phase == GameState.TALLY) {
                break;
            }
        }
        // Cleared so the held keys do not carry into the next run.
        GameDisplay.keys = 0;
        return ModeManager.state();
    }

    /**
     * Ends the run through the pause menu and waits for the menus.
     */
    static void leaveRun() {
        // The pause phase is forced directly instead of pressing a key.
        ModeManager.phase = GameState.PAUSE;
        frame(33);
        // At most three tries, each choosing the pause menu's last item and then yes.
        for (int i = 0; i < 3 && ModeManager.state() == GameState.PAUSE && GameDisplay.state == 9; i++) {
            int[] items = game().menuItems;
            select(items[items.length - 1]);
            select(GameState.TEXT_YES);
        }
        toMenus();
    }

    /**
     * Moves the in-game menu cursor to the item showing text id, and chooses it.
     */
    static void select(int id) {
        GameState game = game();
        // At most eight downs; fire is pressed even if id was not found.
        for (int i = 0; i < 8 && game.menuItems[game.menuSelection] != id; i++) {
            press(2);
        }
        press(16);
    }

    /**
     * The run GameScreen holds.
     */
    static GameState game() {
        try {
            // The run is a private field of GameScreen, read by reflection.
            Field field = GameScreen.class.getDeclaredField("game");
            field.setAccessible(true);
            return (GameState) field.get(screen);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
