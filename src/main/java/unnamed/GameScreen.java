/*
 * Runs a J2ME game's screen state machine, whose current id lives in GameDisplay.state. step
 * advances non-drawing states each frame. render draws the matching screen and, for states 3, 4
 * and 6, also reads menu input and changes state. Screen changes that need assets go through
 * loadScreen: it unloads everything but the common assets, shows a loading state (5 or 14) and
 * requests a bundle list, and step moves to the stored nextState once the resource loader reports
 * state 2. The class also keeps progress (counters, four six-rank score tables, per-level times
 * and scores, sound setting) in one record store, and derives group locks from level scores
 * grouped by Levels.table.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import monkey.Monkey;

/**
 * Switches on GameDisplay.state; onHide, onShow and waitingToResume together drive the resume
 * screen through hidden and waitForKey.
 */
public final class GameScreen extends GameDisplay {
    /**
     * Indexed by a scene group from 0 to 2, either Ui.backdrop.theme or the highest unlocked group
     * found by startLoad.
     */
    public  static final long[] themeBundles[] = {GameAssets.SPACE_BACKGROUND_ASSETS, GameAssets.SKY_BACKGROUND_ASSETS,    GameAssets.SEA_BACKGROUND_ASSETS};
    /**
     * Always loaded by startLoad, with one group bundle from themeBundles added after them.
     */
    public  static final long[] menuBundles[]    = {GameAssets.MENU_ASSETS, GameAssets.SKY_BACKGROUND_ASSETS};
    /**
     * Ids in these rows survive the unload pass in loadScreen; every other loaded id is removed
     * before a new screen loads.
     */
    public  static final long[] fixedIds[]     = {GameAssets.COMMON_ASSETS};

    /**
     * Six descending defaults, one per rank; resetStats inserts each into all four tables, so a
     * fresh table reads 300000 down to 10000.
     */
    public static final int[] scoreSteps = {
            300000, 200000, 100000, 50000, 25000, 10000
    };

    /**
     * Seven bytes, the same length as each scoreNames entry, so addScore copies it whole into a
     * name slot.
     */
    public static final byte[] defaultName = new byte[]{65, 73, 65, 73, 0, 0, 0};

    /**
     * 0 mutes effects and music; loadProgress clamps stored values above 1 to 1, but a failed read
     * leaves it at 2.
     */
    public static int soundSetting;

    /**
     * Set by startLevel from the level's sky type (1 to 4) and handed to MusicPlayer.selectSet by
     * selectLevelMusic.
     */
    public static int musicMode;

    /**
     * GameDisplay.time narrowed to int each step; paintIntro divides it by 300 to blink its
     * prompt.
     */
    public static int tick;
    public  static long lastTime;
    public MenuScreen menu;
    public Monkey midlet;
    public int[] counters;
    /**
     * Parallel to scores: scoreNames[table][rank] holds the seven-byte name for
     * scores[table][rank].
     */
    public byte[][][] scoreNames;
    /**
     * Four tables of six ranks, rank 0 highest; addScore keeps each table in descending order.
     */
    public int[][] scores;
    public static boolean soundOn = true;
    /**
     * Indexed by level slot and sized to GameAssets.LEVEL_ASSETS.length; saved and loaded in pairs
     * with levelScores.
     */
    public int[] levelTimes;
    /**
     * A zero entry means the level counts as not cleared, which isUnlocked, countCleared and
     * isPartyLocked all rely on.
     */
    public int[] levelScores;
    public static int offsetY = 0;
    public Image background;
    public Image logo;
    public Image bar;
    public int frameCount;
    /**
     * When true, isLocked reports every group open, and isPartyLocked returns false unless
     * unlockAll is set.
     */
    public boolean paused;
    public boolean stopped;
    /**
     * Counts onShow calls that found the screen hidden.
     */
    public int ticks;
    /**
     * Counts onHide calls that set hidden.
     */
    public int updates;
    /**
     * Together with hidden, makes render draw the resume screen and makes step wait for a key.
     */
    public boolean waitForKey;
    public boolean hidden;
    private GameState game;
    /**
     * The flat id list from the last loadScreen; state 15 requests it again after its transition.
     */
    public long[] loadedIds;
    /**
     * The loading state that loadScreen shows, 5 for a level and 14 for menus or the title.
     */
    public int pendingState;
    /**
     * The state that step enters once the loader reaches state 2.
     */
    private int nextState;
    private Board board;

    /**
     * Bytes in use at the last sampleMemory call; memPeak keeps the largest such value.
     */
    public static int memUsed;
    public static int memPeak;

    public GameScreen(Monkey midlet) {
        paused = false;
        updates = 0;
        ticks = 0;
        this.midlet = midlet;
    }

    /**
     * Runs its body at most once per hidden cycle, because onShow is what clears hidden again.
     * While in play (state 9) the game is paused; in every other state the music is paused
     * instead.
     */
    public final void onHide() {
        if (GameDisplay.state != 5) {
            try {
                // The hidden guard stops repeated hide events from counting or pausing twice
                // before onShow clears it.
                if (!hidden) {
                    hidden = true;
                    updates++;
                    // In play the game handles its own pause and music keeps its state; every
                    // other state pauses music.
                    if (GameDisplay.state == 9) {
                        game.onPause();
                    } else if (GameDisplay.state == 5) {
                        game.pauseRequested = true;
                    }
                    if (GameDisplay.state != 9) {
                        pauseMusic();
                    }
                }
                return;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return;
            }
        }
    }

    /**
     * Terminal states 7 and 8 keep hidden set and raise waitForKey, so the resume screen shows.
     * Other states clear hidden so the next onHide pauses again.
     */
    public final void onShow() {
        // Loading state 5 is skipped entirely, matching onHide.
        if (GameDisplay.state != 5) {
            try {
                if (hidden) {
                    ticks++;
                    boolean terminal = GameDisplay.state == 8 || GameDisplay.state == 7;
                    if (terminal) {
                        waitForKey = true;
                    } else {
                        hidden = false;
                    }
                }
                // Waits before marking stopped; stopped is set even when the try block throws.
                ByteUtil.sleep(500);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            stopped = true;
        }
    }

    private static void releaseEngine() {
        // Nulling the reference makes a second call a no-op.
        if (GameDisplay.resources != null) {
            GameDisplay.resources.release();
            GameDisplay.resources = null;
        }
    }

    public final void exitGame() {
        // Resources are released before progress is written and the MIDlet is asked to quit.
        releaseEngine();
        saveProgress();
        midlet.quitApp();
    }

    /**
     * Change the current state (id) and notify the UI layer.
     */
    private void setState(int newState) {
        GameDisplay.state = newState;
        Ui.onStateChange();
    }

    /**
     * Handle fading screen transitions. Returns true if the current frame should be skipped.
     */
    private boolean waitingToResume() {
        // Entering play clears both resume flags, so the resume screen never blocks the game
        // state.
        if (GameDisplay.state == 9) {
            hidden = false;
            waitForKey = false;
            return false;
        }
        if (hidden && waitForKey) {
            // Either key clears hidden and the key state so the press is not also read by the next
            // screen, then restarts menu music.
            if (isKeyHeld(256) || isKeyHeld(16)) {
                hidden = false;
                GameDisplay.resetKeys();
                playMenuMusic();
            }
            return true;
        }
        return false;
    }

    public final void step() {
        try {
            lastTime = GameDisplay.time;
            // Narrowing to int can give a negative value; adding Integer.MAX_VALUE moves it back
            // into range, e.g. -1 becomes 2147483646.
            tick = (int) GameDisplay.time;
            if (tick < 0) {
                tick += Integer.MAX_VALUE;
            }
            // While the resume screen is up the frame does nothing else; this early return also
            // skips frameDone and the sleep below.
            if (waitingToResume()) {
                return;
            }
            switch (GameDisplay.state) {
                case 0:
                    // Initial state: load progress and startup assets, then state 2 refreshes and
                    // state 4 shows the first menu in render.
                    initGame();
                    setState(2);
                    break;
                case 2:
                    GameDisplay.refresh(true);
                    setState(4);
                    break;

                case 5: // loading screen
                    // Resource loader state 2 means the requested list has finished, so the game
                    // or menu may start.
                    if (GameDisplay.resources.state == 2) {
                        setState(nextState);
                        Ui.onStateChange();
                    }
                    break;
                case 7:
                    // Any key on the title screen moves to the menu and frees the title
                    // background, id 4, which paintIntro reloads on demand.
                    if (GameDisplay.keys != 0) {
                        setState(8);
                        GameDisplay.resources.remove(4L);
                        background = null;
                        GameDisplay.resetKeys();
                    }
                    break;
                case 8:
                    menu.handleInput(GameDisplay.keys);
                    break;
                // The board and game are linked in both directions before each tick. leaveStoppedGame
                // unloads everything once the game stops running.
                case 9: // in-game
                    ((Ui) board).originX = GameDisplay.originX;
                    ((Ui) board).originY = GameDisplay.originY;

                    // Each tick re-links board and game, then leaveStoppedGame may replace both
                    // with a menu load.
                    board.gameState = game;
                    game.board = board;
                    leaveStoppedGame();
                    break;
                case 14:
                    GameDisplay.fullRepaint = true;
                    // Menu or title loading has finished: enter the stored state and build the
                    // menus, with waitForKey raised.
                    if (GameDisplay.resources.state == 2) {
                        setState(nextState);
                        openMenus();
                        waitForKey = true;
                    }
                    break;
                case 15:
                    // Waits for the UI transition before entering the pending state and requesting
                    // the last id list again.
                    if (Ui.isTransitionDone()) {
                        setState(pendingState);
                        GameDisplay.resources.requestLoad(loadedIds);
                    }
                    GameDisplay.fullRepaint = true;
                    break;
                default:
                    GameDisplay.refresh(true);
                    break;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Marks the frame finished even when a state handler threw.
        GameDisplay.frameDone = true;
        ByteUtil.sleep(5);
    }

    private void openMenus() {
        // Loads the menu, restarts menu music and, only when no backdrop exists yet, builds a
        // scene for the highest unlocked group.
        menu.load();
        playMenuMusic();
        // isLocked(0) is always false, so the countdown stops at slot 0 at the latest.
        if (Ui.backdrop == null) {
            int slot = 2;
            while (isLocked(slot)) {
                slot--;
            }
            Ui.createScene(GameDisplay.screenWidth(), GameDisplay.screenHeight(), slot, true);
        }
    }

    private void startLoad(boolean isTitleScreen) {
        // One slot more than menuBundles, filled below with a single theme row.
        long[][] bundles = new long[menuBundles.length + 1][];
        // State 8 is the menu and state 7 the title screen, entered once loading state 14
        // completes.
        int targetState = 8;

        if (isTitleScreen) {
            targetState = 7;
        }
        for (int i = 0; i < menuBundles.length; i++) {
            bundles[i] = menuBundles[i];
        }
        // A menu load uses the scene's own group. A title load, or one with no scene yet, uses the
        // highest group that is not locked.
        if (!isTitleScreen && Ui.backdrop != null) {
            bundles[menuBundles.length] = themeBundles[Ui.backdrop.theme];
        } else {
            int slot = 2;
            // Counts down past locked groups; if groups 2 and 1 are locked the title uses
            // themeBundles[0].
            while (isLocked(slot)) {
                slot--;
            }
            bundles[menuBundles.length] = themeBundles[slot];
        }
        loadScreen(bundles, targetState, 14);
    }

    private void loadScreen(long[][] bundles, int nextState, int pendingState) {
        // Music is paused and the old game and board dropped before their assets are unloaded
        // below.
        pauseMusic();
        if (game != null) {
            game = null;
        }
        if (board != null) {
            board = null;
        }
        // Both states are stored before setState so that step can leave the loading state by
        // reading nextState.
        this.nextState = nextState;
        this.pendingState = pendingState;
        setState(this.pendingState);

        long[] entries = GameDisplay.resources.loadOrder;

        for (int i = 0; i < entries.length; i++) {
            // An entry is removed unless some fixedIds row lists it; the break only ends the scan
            // of one row.
            boolean shouldRemove = true;

            for (int j = 0; j < fixedIds.length; j++) {
                for (int k = 0; k < fixedIds[j].length; k++) {
                    if (fixedIds[j][k] == entries[i]) {
                        shouldRemove = false;
                        break;
                    }
                }
            }
            if (shouldRemove) {
                GameDisplay.resources.remove(entries[i]);
            }

        }
        // Asks for collection after unloading so freed assets can be reclaimed before the new
        // request.
        System.gc();
        loadedIds = concatLongs(bundles);
        Ui.onStateChange();
        GameDisplay.resources.requestLoad(loadedIds);
    }

    private static long[] concatLongs(long[][] rows) {
        // Null rows are skipped in both passes; rows {1,2}, null, {3} give {1,2,3}.
        int total = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                total += rows[i].length;
            }
        }
        long[] result = new long[total];
        int pos = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                for (int j = 0; j < rows[i].length; j++) {
                    result[pos] = rows[i][j];
                    pos++;
                }
            }
        }
        return result;
    }

    private void leaveStoppedGame() {
        // When the game stops, progress is saved and a menu load starts, which also drops the game
        // and board.
        if (!game.isRunning()) {
            saveProgress();
            startLoad(false);
        }
    }

    private void paintGame(Graphics g) {
        board.render(g);
    }

    public final void enterMenu(int menuId) {
        menu.enterState(menuId);
    }

    public final void render(Graphics g) {
        try {
            // Counts every render call, including ones that show the resume screen.
            frameCount++;
            // The resume screen replaces all state drawing while hidden and waitForKey.
            if (hidden && waitForKey && g != null) {
                paintResume(g);
                return;
            }
            switch (GameDisplay.state) {
                case 3:
                    menu.graphics = g;
                    GameDisplay.fullRepaint = true;
                    // The choice is -1 until the player picks; picking moves on to the splash
                    // intro in state 6.
                    int idx = menu.pollChoice(GameDisplay.keys);
                    if (idx != -1) {
                        // Choice 0 sets soundSetting 0. Any other choice sets it to 1 only when it
                        // was 0, so a stored 1 is kept.
                        if (idx == 0) {
                            MenuScreen.savedSetting = 0;
                            soundSetting = 0;
                        } else if (soundSetting == 0) {
                            MenuScreen.savedSetting = 1;
                            soundSetting = 1;
                        }
                        setState(6);
                    }
                    break;
                case 4:
                    menu.graphics = g;
                    GameDisplay.fullRepaint = true;
                    // Result 0 asks the display to quit; result 1 sets text counts and moves to
                    // the sound menu in state 3.
                    switch (menu.runMenu(31, GameDisplay.keys)) {
                        case 0:
                            GameDisplay.quitRequested = true;
                            break;
                        case 1:
                            ResourceLoader.setTextCounts(252, 225, 224, 225);
                            setState(3);
                            break;
                    }
                    break;
                case 5:
                    paintLoading(g, GameDisplay.resources.getProgress());
                    break;
                case 6:
                    menu.graphics = g;
                    // When the splash run reports done, the title screen and its assets start
                    // loading.
                    if (menu.runIntro(GameAssets.SPLASH_ASSETS, new int[]{0xffffff, 0xffffff}, 2)) {
                        startLoad(true);
                    }
                    break;
                case 7:
                    paintIntro(g);
                    break;
                case 8:
                case 10:
                case 11:
                    menu.paint(g);
                    break;
                case 9:
                    paintGame(g);
                    break;
                case 14:
                    paintLoading(g, GameDisplay.resources.getProgress());
                    break;
                case 15:
                    GameDisplay.fullRepaint = true;
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, GameDisplay.screenWidth(), GameDisplay.screenHeight());
                    break;
            }
            // overlays on top
            if ((!Ui.isTransitionDone() || GameDisplay.state == 6) && GameDisplay.state != 5 && GameDisplay.state != 14) {
                Ui.paintOverlay(g, true);
            }
            return;
        } catch (Throwable throwable) {
            return;
        }
    }

    private void paintResume(Graphics g) {
        try {
            // Draws nothing until fonts and texts are loaded, so an early hide leaves the screen
            // unchanged.
            if (g == null || Ui.font == null || Ui.bodyFont == null || ResourceLoader.texts == null) {
                return;
            }
            g.setColor(0xffffff);
            g.fillRect(0, 0, GameDisplay.screenWidth(), GameDisplay.screenHeight());
            if (logo != null) {
                g.drawImage(logo, GameDisplay.screenWidth() >> 1, GameDisplay.screenHeight() >> 2, Graphics.VCENTER | Graphics.HCENTER);
            }

            Ui.font.align  = 0;
            Ui.font.drawText(g, 5, GameDisplay.screenHeight() - 20, 7);

            int[] ids = new int[1];
            ids[0] = 11;
            // Box height is one font line plus padding, plus the wrapped height of text 79 plus 4;
            // e.g. font height 12 and wrapped height 30 give 12 + 20 + 30 + 4 = 66.
            int boxY = Ui.font.height * ids.length + 20 + 0;
            int totalTextWidth = GameDisplay.screenWidth() - 20 - 10 - 1;
            int lineHeight = Board.wrappedHeight(Ui.bodyFont, 79, totalTextWidth);
            boxY += lineHeight + 4;
            g.setColor(0x684820);
            g.fillRoundRect(10, GameDisplay.screenHeight() >> 1, GameDisplay.screenWidth() - 20, boxY, 20, 20);
            g.setColor(0xa88040);
            // The inner border sits 5 pixels inside the filled box on each side.
            g.drawRoundRect(15, (GameDisplay.screenHeight() >> 1) + 5, GameDisplay.screenWidth() - 20 - 10 - 1, boxY - 10 - 1, 15, 15);
            int textY = (GameDisplay.screenHeight() >> 1) + 20;
            ByteText pausedText = ResourceLoader.texts[79];
            Ui.bodyFont.align = 1;
            Ui.bodyFont.drawWrapped(g, 15, textY, totalTextWidth, lineHeight, pausedText.data, 0);
            textY += 4 + lineHeight;
            Ui.font.align = 1;
            // Arrows go near both edges, with text 11 centred between them on the same line.
            Ui.drawArrow(g, 30, textY, 0, 8);
            Ui.drawArrow(g, GameDisplay.screenWidth() - 10 - 20, textY, 0, 9);
            Ui.font.drawText(g, GameDisplay.screenWidth() >> 1, textY - 2, ids[0]);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private static void sampleMemory() {
        // Used memory is total heap minus free heap at the moment of the call.
        memUsed = (int) (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        if (memUsed > memPeak) {
            memPeak = memUsed;
        }
    }

    private void paintLoading(Graphics g, int percent) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, GameDisplay.screenWidth(), GameDisplay.screenHeight());
        // Adds 25 before scaling, so the bar starts partly filled; on a 240-pixel screen, progress
        // 50 gives 240 * 75 / 100 = 180 columns.
        percent += 25;
        int shownWidth = (GameDisplay.screenWidth() * percent / 100) / 1;
        for (int i = 0; i < shownWidth; i++) {
            // Each one-pixel column gets a colour blended by its index, giving a gradient across
            // the bar.
            g.setColor(Ui.blend(0xd1e4f6, 0x4f9cc0, i * 1));
            g.fillRect(i * 1, GameDisplay.screenHeight() / 2, 1, 16);
        }
        if (bar == null) {
            bar = GameDisplay.resources.getImage(44L);
        }
        // Tiles the bar image from x = 0 until a tile starts past the right edge; width 240 and
        // tile 64 draw at 0, 64, 128, 192 and 256.
        for (int x = 0; x - bar.getWidth() < GameDisplay.screenWidth(); x += bar.getWidth()) {
            g.drawImage(bar, x, GameDisplay.screenHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }

        if (logo == null) {
            logo = GameDisplay.resources.getImage(43L);
        }
        if (logo != null) {
            g.drawImage(logo, GameDisplay.screenWidth() >> 1, GameDisplay.screenHeight() >> 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (ResourceLoader.texts != null) {
            ByteText text = ResourceLoader.texts[9];
            if (Ui.font == null) {
                // Without the bitmap font the system font draws text 9 instead.
                g.drawString(text.toString(), GameDisplay.screenWidth() >> 1, (GameDisplay.screenHeight() >> 1) + 25, Graphics.TOP | Graphics.HCENTER);
            } else {
                Ui.font.align = 1;
                Ui.font.drawText(g, GameDisplay.screenWidth() >> 1, (GameDisplay.screenHeight() >> 1) + 25, 9);
            }
        }
    }

    private void paintIntro(Graphics g) {
        if (background == null) {
            background = GameDisplay.resources.getImage(4L);
        }
        if (logo == null) {
            logo = GameDisplay.resources.getImage(43L);
        }
        // Both images must be present before either is drawn; the logo is placed bottom-centred at
        // a fixed point.
        if (background != null && logo != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(logo, 125, 268, Graphics.BOTTOM | Graphics.HCENTER);
        }
        Ui.font.align = 1;
        // tick / 300 alternates parity, so the prompt shows for 300 ticks and hides for the next
        // 300.
        if (tick / 300 % 2 == 0) { // blinking prompt
            Ui.font.drawText(g, GameDisplay.screenWidth() >> 1, GameDisplay.screenHeight() - 20 - offsetY, 96);
        }
    }

    private void initGame() {
        try {
            // Order matters here: progress must be loaded and startup assets pumped before the UI
            // and menu are prepared.
            sampleMemory();
            menu = new MenuScreen(this);
            loadProgress();
            loadBundles();
            Ui.prepare();
            menu.setup(this, 3, MenuScreen.menuEntries);
            menu.setReturnState(-16);
            menu.enterState(-16);
            Display.getDisplay(midlet);
            return;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return;
        }
    }

    private static void loadBundles() throws Exception {
        ResourceLoader.setBasePaths("/", "");
        try {
            // A failed initialisation is printed and loading continues.
            GameDisplay.resources.initialize();
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }

        // The layout is one leading marker, then the splash assets, then the common assets.
        long bundles[] = new long[GameAssets.SPLASH_ASSETS.length + 1 + GameAssets.COMMON_ASSETS.length];
        // The leading slot holds a fixed value ahead of the asset ids, so the list is one longer
        // than the two asset arrays.
        bundles[0] = 0xffffffff00000000L;
        for (int i = 0; i < GameAssets.SPLASH_ASSETS.length; i++) {
            bundles[i + 1] = GameAssets.SPLASH_ASSETS[i];
        }

        for (int i = 0; i < GameAssets.COMMON_ASSETS.length; i++) {
            bundles[i + 1 + GameAssets.SPLASH_ASSETS.length] = GameAssets.COMMON_ASSETS[i];
        }
        GameDisplay.resources.requestLoad(bundles);
        // Calls pump once per requested id, so loading here is synchronous before Levels.init
        // runs.
        for (int i = 0; i < bundles.length; i++) {
            GameDisplay.resources.pump();
        }
        // Runs after pumping, so the level table is ready before any group lookup uses it.
        Levels.init();
    }

    private int[] pickLevels() {
        int[] result = new int[15];
        // Five picks per group across three groups: slots 0 to 4 from group 0, 5 to 9 from group
        // 1, 10 to 14 from group 2.
        int prev = result.length / 3;
        for (int k = 0; k < result.length; k++) {
            result[k] = -1;
        }
        for (int group = 0; group < 3; group++) {
            // The range may take in type-3 rows that findGroupEnd attaches to the group.
            int from = findGroupStart(group);
            int to = findGroupEnd(group, from);
            int chosen = 0;
            while (chosen < prev) {
                int slot = group * prev + chosen;
                // try random picks until one isn't already used (retries until unique)
                while (true) {
                    // The duplicate check scans all fifteen slots, so no level appears twice
                    // anywhere; each group range must hold at least five distinct levels for this
                    // loop to end.
                    boolean duplicate = false;
                    int candidate = ByteUtil.randomBetween(from, to);
                    for (int j = 0; j < result.length; j++) {
                        if (result[j] == candidate) {
                            duplicate = true;
                            break;
                        }
                    }
                    if (!duplicate) {
                        result[slot] = candidate;
                        chosen++;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * In mode 4 the random order replaces levelSlot with its first pick. The sky type in
     * Levels.table sets musicMode, the music set (sky 0 gives 1, 1 gives 2, 2 gives 3, a
     * bonus level 4).
     */
    public final void startLevel(int levelSlot, int character, int playMode) {
        // The menu stack is emptied before a level starts.
        menu.stackTop = 0;

        // Only the chosen character's asset is loaded.
        long[] characterBundle = {GameAssets.CHARACTER_ASSETS[character]};
        int[] picks = null;
        long[] skyBundle = {};

        if (playMode == 4) {
            picks = pickLevels();
            // Mode 4 starts with the first pick, which comes from group 0.
            levelSlot = picks[0];
        }

        int sky = Levels.table[levelSlot][0];
        switch (sky) {
            case 0:
                musicMode = 1;
                skyBundle = GameAssets.SPACE_BACKGROUND_ASSETS;
                break;
            case 1:
                musicMode = 2;
                skyBundle = GameAssets.SKY_BACKGROUND_ASSETS;
                break;
            case 2:
                musicMode = 3;
                skyBundle = GameAssets.SEA_BACKGROUND_ASSETS;
                break;
            // Sky type 3 keeps the empty sky bundle.
            case 3:
                musicMode = 4;
                break;
        }

        long[] level = {GameAssets.LEVEL_ASSETS[levelSlot]};
        long[] ballBundle = {GameAssets.BALL_ASSETS[0]};

        long[][] bundles = {characterBundle, GameAssets.GAMEPLAY_ASSETS, ballBundle, skyBundle, level};
        // Modes 2 to 4 load every ball instead of only the first.
        switch (playMode) {
            case 2:
            case 3:
            case 4:
                // Modes 2 to 4 swap the single-ball row for the whole BALL_ASSETS array; the other
                // rows stay the same.
                bundles = new long[][]{
                        characterBundle, GameAssets.GAMEPLAY_ASSETS, GameAssets.BALL_ASSETS, skyBundle, level
                };
                break;
        }

        // Must run before board and game are created, since loadScreen nulls both fields.
        loadScreen(bundles, 9, 5);
        board = new Board();
        board.init();
        game = new GameState(this);
        game.init();
        game.mode = playMode;
        game.character = character;
        if (playMode == 4) {
            game.levelOrder = picks;
        } else if (playMode == 2 && levelSlot == MenuScreen.altSlotOrder[0]) {
            game.levelOrder = MenuScreen.altSlotOrder;
        }
        game.loadLevel(levelSlot);

        if (playMode == 2 || playMode == 3 || playMode == 4) {
            // Modes 2 to 4 apply the player character choices kept by MenuScreen.
            game.applySelections(MenuScreen.playerCharacters);
        }
    }

    public final void resetStats() {
        // Fresh arrays start at zero, so every level reads as not cleared and every table is empty
        // before the defaults go in.
        counters = new int[9];
        levelScores = new int[GameAssets.LEVEL_ASSETS.length];
        levelTimes = new int[GameAssets.LEVEL_ASSETS.length];
        scores = new int[4][6];
        scoreNames = new byte[4][6][7];
        for (int i = 0; i < scoreSteps.length; i++) {
            // Scores start at zero, so each default lands at the next rank and each table ends in
            // descending order.
            addScore(1, scoreSteps[i], defaultName);
            addScore(0, scoreSteps[i], defaultName);
            addScore(2, scoreSteps[i], defaultName);
            addScore(3, scoreSteps[i], defaultName);
        }
    }

    /**
     * The field order must match saveProgress exactly. The trailing sound flag that saveProgress
     * writes is not read back. The raw soundSetting is stored in savedSetting, then clamped to 1. If
     * the record is missing, the defaults use 1; if it is unreadable, the defaults use 2 and are
     * written back at once.
     */
    private void loadProgress() {
        // The store name must match the one saveProgress writes.
        byte[] data = readRecord("smbtnt2");
        if (data == null) {
            resetStats();
            MenuScreen.savedSetting = 1;
            soundSetting = 1;
            return;
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        DataInputStream dataIn = new DataInputStream(stream);
        try {
            counters = new int[9];
            scores = new int[4][6];
            scoreNames = new byte[4][6][7];
            levelTimes = new int[GameAssets.LEVEL_ASSETS.length];
            // Per-level arrays are sized by the current asset count, so the record must hold that
            // many level pairs.
            levelScores = new int[GameAssets.LEVEL_ASSETS.length];
            // counters
            for (int i = 0; i < counters.length; i++) {
                counters[i] = dataIn.readInt();
            }
            // leaderboard scores
            for (int i = 0; i < scores.length; i++) {
                for (int j = 0; j < 6; j++) {
                    scores[i][j] = dataIn.readInt();
                    // Each name takes exactly seven bytes after its score; a record too short for
                    // any read throws and falls into the reset below.
                    dataIn.read(scoreNames[i][j], 0, 7);
                }
            }
            // per-level stats
            for (int i = 0; i < levelTimes.length; i++) {
                levelTimes[i] = dataIn.readInt();
                levelScores[i] = dataIn.readInt();
            }
            soundSetting = dataIn.readInt();
            MenuScreen.savedSetting = soundSetting;
            if (soundSetting > 1) {
                soundSetting = 1;
            }
            dataIn.close();
            stream.close();
        } catch (Throwable e) {
            // Any read failure replaces partly loaded values with defaults and rewrites the
            // record.
            resetStats();
            MenuScreen.savedSetting = 2;
            soundSetting = 2;
            saveProgress();
        }
    }

    public final void saveProgress() {
        // Layout for L levels is 9 counters, 24 score and name pairs of 11 bytes, L pairs of ints,
        // the sound int and a boolean: 305 + 8L bytes.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);
        try {
            // counters
            for (int i = 0; i < counters.length; i++) {
                out.writeInt(counters[i]);
            }
            // scores leaderboard
            for (int i = 0; i < scores.length; i++) {
                for (int j = 0; j < 6; j++) {
                    out.writeInt(scores[i][j]);
                    // Writes the full seven-byte name array, matching the seven-byte read in
                    // loadProgress.
                    out.write(scoreNames[i][j]);
                }
            }
            // per-level stats
            for (int i = 0; i < levelTimes.length; i++) {
                out.writeInt(levelTimes[i]);
                out.writeInt(levelScores[i]);
            }
            out.writeInt(soundSetting);
            out.writeBoolean(soundOn);
            // The byte array is taken before closing; any failure leaves the old record as it was.
            writeRecord("smbtnt2", stream.toByteArray());
            out.close();
            stream.close();
        } catch (Throwable throwable) {
            return;
        }
    }

    // assumes only 1 record stored per store
    private static byte[] readRecord(String storeName) {
        RecordStore store = null;
        try {
            // With create set to false a missing store throws, which this method reports as null.
            store = RecordStore.openRecordStore(storeName, false);
            // Only record id 1 is read.
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Throwable throwable) {
            return null;
        }
    }

    private static void writeRecord(String storeName, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            try {
                // setRecord fails when record 1 does not exist yet; addRecord then creates it, and
                // the first record in a new store gets id 1.
                store.setRecord(1, data, 0, data.length);
            } catch (Throwable throwable) {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Throwable throwable) {
            return;
        }
    }

    public final void addCounter(int stat, int amount) {
        // stat indexes the nine-entry counters array.
        counters[stat] += amount;
    }

    public final boolean qualifiesForScore(int table, int score) {
        int slot;
        // find insertion slot
        for (slot = 0; slot < 6; slot++) {
            // Same rank search as addScore without changing anything; a tie qualifies, e.g. 10000
            // against a bottom score of 10000 takes rank 5.
            if (score >= scores[table][slot]) {
                break;
            }
        }
        if (slot >= 6) {
            return false;
        }
        return true;
    }

    public final int totalScore(int group) {
        int start = findGroupStart(group);
        // The end is inclusive and may include type-3 rows attached to the group.
        int end = levelEnd(group);
        int sum = 0;
        for (int i = start; i <= end; i++) {
            sum += levelScores[i];
        }
        return sum;
    }

    public static boolean isSpecialLevel(int levelSlot) {
        // A level is special when it appears anywhere in the alternate slot order.
        for (int i = 0; i < MenuScreen.altSlotOrder.length; i++) {
            if (MenuScreen.altSlotOrder[i] == levelSlot) {
                return true;
            }
        }
        return false;
    }

    public final boolean isUnlocked(int levelSlot) {
        // Out-of-range slots count as locked instead of throwing.
        if (levelSlot < 0 || levelSlot >= levelScores.length) {
            return false; //level does not exist

        }
        if (levelScores[levelSlot] == 0) {
            return false;
        }
        return true;
    }

    public final boolean raiseScore(int score, int levelSlot) {
        // Only a strictly higher score is stored; an equal score returns false.
        if (levelScores[levelSlot] < score) {
            levelScores[levelSlot] = score;
            return true;
        }
        return false;
    }

    public final boolean isPartyLocked() {
        // With unlockAll off and paused on, nothing is reported locked.
        if (!GameDisplay.unlockAll && paused) {
            return false;
        }
        if (isBonusLocked()) {
            return true;
        }
        // Any level with a zero score keeps this reporting true.
        for (int i = 0; i < levelScores.length; i++) {
            if (!isUnlocked(i)) {
                return true;
            }
        }
        return false;
    }

    // false for group 0 or when paused; otherwise true with the unlock-all flag set,
    // or while the previous group has fewer than 8 counted levels
    public final boolean isLocked(int group) {
        if (group == 0 || paused) {
            return false;
        }
        if (GameDisplay.unlockAll && group > 0) {
            return true;
        }
        // Group 2, for example, stays locked until group 1 has eight counted levels.
        if (countCleared(group - 1) < 8) {
            return true;
        }
        return false;
    }

    public final boolean isBonusLocked() {
        return isLocked(3);
    }

    public final int countCleared(int group) {
        int from = findGroupStart(group);
        int to = levelEnd(group);
        int collected = 0;
        // The loop end is clipped to levelScores.length so table rows beyond the saved levels are
        // ignored.
        for (int i = from; i < Math.min(to + 1, levelScores.length); i++) {
            if (levelScores[i] == 0) {
                continue;
            }
            // With ten cleared levels in a group, nine are counted because offset 5 is skipped.
            if (i - from == 5) {
                continue; // the sixth level of a group is not counted
            }
            collected++;
        }
        return collected;
    }

    private int levelEnd(int group) {
        int start = findGroupStart(group);
        int end = findGroupEnd(group, start);
        return end;

    }

    private static int findGroupEnd(int group, int start) {
        for (int i = start; i < Levels.table.length; i++) {
            // Type-3 rows do not end a group; with types 0, 0, 3, 1 group 0 ends at row 2.
            if (Levels.table[i][0] != group && Levels.table[i][0] != 3) {
                return i - 1;
            }
        }
        // With no later group the range runs to the last table row.
        return Levels.table.length - 1;
    }

    public static int findGroupStart(int group) {
        for (int i = 0; i < Levels.table.length; i++) {
            // Returns the first row of the group, or -1 when no row has that type.
            if (Levels.table[i][0] == group) {
                return i;
            }
        }
        return -1;
    }

    public final boolean addScore(int table, int score, byte[] name) {
        int slot;
        // find insertion slot (rank: 0=best, 5=worst)
        for (slot = 0; slot < 6; slot++) {
            // The first rank whose score is not above the new one is the insert point, so a tie
            // goes above the existing entry.
            if (score >= scores[table][slot]) break;
        }
        if (slot >= 6) return false; // didn't make the board

        int[] newScores = new int[6];
        byte[][] newNames = new byte[6][7];

        // copy scores above insert slot
        for (int k = 0; k < slot; k++) {
            newScores[k] = scores[table][k];
            newNames[k] = scoreNames[table][k];
        }
        // shift down scores below insert slot
        for (int k = slot; k < 5; k++) {
            newScores[k + 1] = scores[table][k];
            newNames[k + 1] = scoreNames[table][k];
        }
        newScores[slot] = score;
        // Copies the name over a zeroed seven-byte row, so name must be at most seven bytes long.
        System.arraycopy(name, 0, newNames[slot], 0, name.length);
        scores[table] = newScores;
        scoreNames[table] = newNames;
        return true;
    }

    public static void selectLevelMusic() {
        // Set 1 with the music mode chosen in startLevel.
        MusicPlayer.selectSet(1, musicMode);
    }

    private void playMenuMusic() {
        // Selects set 0 and then plays it only when syncMusic's conditions hold.
        MusicPlayer.selectSet(0, 0);
        syncMusic();
    }

    public final void setSound(int setting) {
        soundSetting = setting;
        // The new setting is written to the record at once.
        saveProgress();
    }

    public static void playTrack(int id){
        if (!soundOn && soundSetting != 0){
            MusicPlayer.play(id);
        }
    }

    public static void playEffect(int id){
        // Setting 0 mutes effects; any other value plays them.
        if (soundSetting != 0 ){
            MusicPlayer.play(id);
        }
    }

    public final void syncMusic() {
        // Plays only with sound on, the screen shown and a nonzero setting; track 104 replaces
        // trackBase in play on a level of current type 3.
        if (soundOn && !hidden && soundSetting != 0) {
            MusicPlayer.play(Levels.currentType == 3 && GameDisplay.state == 9 ? 104 : MusicPlayer.trackBase);
        }
    }

    public static void pauseMusic() {
        MusicPlayer.pause();
    }

    public final static boolean isKeyHeld(int key) {
        // Tests key against the key state GameDisplay holds for the current frame.
        return Keys.isHeld(GameDisplay.keys, key);
    }
}
