/*
 * Runs a table-driven menu system in which each row of menuEntries describes one menu: its id,
 * title and label texts, option count, layout code and a list of option triples. enterState
 * switches the active row and rebuilds the option icons. refresh runs each frame to read keys,
 * move BaseScreen.selection and animate scrolling. handleAction turns an action id into a state
 * change, a setting or a game start. paintHeader and paintBody draw the active row, mostly through
 * paintCarousel, which lays five options on an arc. BaseScreen.selection, the entries table and
 * GameScreen.tick timing are shared by all of these steps.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen {
    /**
     * getIconType returns the index of the first group that contains an item id, and that index is
     * the frame drawn from iconSprites; for example item 160 sits in group 4 and 33 in group 25,
     * while an id found in no group falls back to frame 0.
     */
    private static final int[][] iconGroups = {
        {64}, {65}, {66}, {67}, {82, 160}, {81, 161}, {155}, {156}, {157},
        {158, 162}, {113}, {28}, {103}, {2, 23}, {3, 22}, {29}, {31}, {123}, {18}, {6},
        {19, 74}, {12}, {122, 83}, {27}, {32}, {33}, {34}, {47}, {36, 37} };
    /**
     * Maps a carousel position in the level menus to a slot within a world: positions 0 to 4 keep
     * their number, position 5 shows slot 6 and position 10 shows slot 5. getIndexForSlot searches
     * it in reverse, and its 15 entries set the option count for menus -33 and -1.
     */
    public static final int[] slotOrder = {0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 5, 11, 12, 13, 14};
    /**
     * Only element 0 is read here, by action -19, as the level started when selection 3 is chosen.
     */
    public static final int[] altSlotOrder = {11, 12, 13, 14, 26, 27, 28, 29, 41, 42, 43, 44};
    /**
     * The sequence updateCombo matches; a press counts when keyState shares a bit with the next
     * mask.
     */
    public static final int[] keyMasks;
    public static final int[] labelIds;
    /**
     * paintRecords reads labelIds and iconOrder with the same offset, so both need at least
     * iconOrder.length entries; the list shows five rows at a time, which needs iconOrder.length
     * of five or more.
     */
    public static final int[] iconOrder;
    // Menu definitions; index 0 is the menu id, 8 the option count, 9 the layout,
    // options start at index 11 with three values each.
    public static final int[][] menuEntries;
    /**
     * Two-frame strip drawn under every carousel item: frame 1 for the selected item, frame 0 for
     * the others.
     */
    private FrameImage cursorSprite;
    private FrameImage iconSprites;
    /**
     * Four-frame strip drawn in layout -5 menus, with the option value as the frame index.
     */
    private FrameImage digitSprite;
    private Image bannerImage;
    private Image footerImage;
    /**
     * Set by the constructor and read by the static helpers canSelect and applySound, so a newer
     * MenuScreen replaces it for every instance.
     */
    public static GameScreen gameScreen;
    public static boolean hintShown;
    public boolean showLeftLabel = true;
    /**
     * These stay -1 until a menu picks them; chosenLevel is an absolute index, the world's
     * findGroupStart plus the slot.
     */
    private int chosenWorld = -1;
    private int chosenLevel = -1;
    private int chosenCharacter = -1;
    /**
     * Reset whenever the menu changes; paintCarousel grows its radius from idleTime, so options
     * spread out again after each switch.
     */
    private int lastInputTime;
    /**
     * -1 while moving forward, 1 while moving back and 0 when idle; paintCarousel uses it for the
     * easing direction and hides the side arrows while it is nonzero.
     */
    private int scrollDirection;
    private int scrollStartTime;
    /**
     * Seven bytes created on the first name-entry paint; inputLength stays between 0 and 5 between
     * actions, so byte 6 is never written and stays 0.
     */
    public byte[] inputBuffer;
    private int inputLength = 0;
    private int comboIndex = 0;
    /**
     * Page reader state: cursorRow is the wrapped row drawing starts from, cursorOffset is what
     * drawWrapped returned for that row, and currentPage is a title text id whose body is the next
     * text id.
     */
    private int cursorOffset;
    private int cursorRow;
    private int currentPage;
    private int lastPage;
    private int startPage;
    public static int[] playerCharacters;
    private int playerCount;
    public int playerIndex;
    private int[] optionIcons;
    private int optionCount = 0;
    /**
     * A stack of (cursorRow, currentPage) pairs pushed on forward page steps and popped on
     * backward ones; historyDepth is the stack size.
     */
    private int[][] pageHistory = new int[64][2];
    private int historyDepth;
    public int soundChoice;
    /**
     * First visible row of the five-row records list; refresh clamps it to 0 through
     * iconOrder.length - 5, which is 3 for eight entries.
     */
    public int listOffset;
    /**
     * Added to text id 124 to pick the line shown under the name entry.
     */
    public static int digitCount;
    public static int savedSetting;

    static {
        keyMasks = new int[]{1, 1, 2, 2, 4, 8, 4, 8, 256};
        labelIds = new int[]{105, 107, 166, 106, 108, 167, 168, 169};
        iconOrder = new int[]{0, 2, 5, 1, 3, 8, 6, 7};
        // An option triple's first value is both the text id for the caption drawn by paintOptions
        // and the item id that enterState looks up in iconGroups; its second value is the action
        // that action -27 dispatches.
        menuEntries = new int[][]{{-16, 1, 16, 7, -27, 6, -8, 0, 7, -9, 2, 27, -28, 0, 28, -23, 0, 19, -21, 0, 12, -4, 0, 18,
                -17, 0, 6, -8, 0, 174, -11, 0},
                {-28, 1, 46, 7, -27, 5, -16, 0, 4, -9, 2, 29, -25, 0, 31, -37, 0, 123, -20, 0, 74, -22, 0},
                {-23, 1, 104, 0, -12, 5, -16, 0, 5, -6, 2, 32, -23, 0, 33, -23, 0, 34, -23, 0, 37, -23, 0, 103, -23, 0},
                {-21, 1, 19, 0, -12, 5, -32, 0, 0, -8, 2}, {-4, 1, 12, 114, -12, 5, -32, 0, 0, -8, 2},
                {-17, 1, 18, 7, -16, 5, -16, 0, 0, -1, 2},
                {-8, 1, 55, 7, -27, 5, -16, 0, 2, -9, 2, 3, -16, 0, 2, -34, 0},
                {-26, 1, 61, 7, -26, 122, -30, 0, 0, -7, 2},
                {-38, 1, 109, 4, -27, 5, -17, 0, 2, -9, 2, 3, -17, 0, 2, -38, 0},
                {-24, 1, 111, 4, -17, 5, -17, 0, 4, -2, 2, 155, -24, 0, 156, -24, 0, 157, -24, 0, 158, -24, 0},
                {-35, 1, 112, 4, -17, 5, -17, 0, 4, -2, 2, 155, -35, 0, 156, -35, 0, 157, -35, 0, 158, -35, 0},
                {-25, 1, 115, 7, -29, 5, -28, 0, 4, -5, 2, 116, -29, 0, 117, -29, 0, 118, -29, 0, 119, -29, 0},
                {-29, 1, 39, 7, -33, 5, -25, 0, 3, -4, 2, 32, -33, 0, 33, -33, 0, 34, -33, 0},
                {-33, 1, 40, 7, -10, 5, -29, 0, 0, -3, 2},
                {-13, 1, 164, 7, -27, 5, -33, 0, 2, -9, 2, 2, -13, 0, 3, -33, 0},
                {-22, 1, 63, 7, -27, 5, -28, 0, 4, -9, 2, 64, -31, 0, 65, -31, 0, 66, -31, 0, 67, -31, 0},
                {-31, 1, 115, 7, -27, 5, -22, 0, 4, -5, 2, 116, -15, 0, 117, -15, 0, 118, -15, 0, 119, -15, 0},
                {-37, 1, 63, 7, -9, 5, -28, 0, 4, -9, 2, 64, -9, 0, 65, -9, 0, 66, -9, 0, 67, -9, 0},
                {-5, 1, 39, 7, -19, 5, -9, 0, 4, -4, 2, 32, -19, 0, 33, -19, 0, 34, -19, 0, 37, -19, 0},
                {-6, 1, 75, 76, -19, 6, -16, 0, 2, -9, 2, 76, -19, 0, 77, -5, 0},
                {-9, 1, 115, 7, -5, 5, -37, 0, 4, -5, 2, 116, -5, 0, 117, -5, 0, 118, -5, 0, 119, -5, 0},
                {-40, 1, 115, 7, -36, 5, -20, 0, 4, -5, 2, 116, -36, 0, 117, -36, 0, 118, -36, 0, 119, -36, 0},
                {-20, 1, 63, 7, -40, 5, -28, 0, 4, -9, 2, 64, -40, 0, 65, -40, 0, 66, -40, 0, 67, -40, 0},
                {-14, 1, 113, 4, -14, 5, -17, 0, 2, -2, 2, 23, -14, 0, 22, -14, 0},
                {-2, 1, 82, 4, -2, 5, -17, 0, 4, -2, 2, 3, -2, 0, 2, -2, 0, 157, -2, 0, 158, -2, 0},
                {-7, 1, 160, 4, -7, 5, -17, 0, 2, -2, 2, 82, -7, 0, 161, -7, 0},
                {-3, 1, 18, 7, -27, 5, -16, 0, 4, -1, 2, 160, -7, 0, 81, -2, 0, 83, -38, 0, 113, -14, 0},
                {-39, 1, 18, 7, -27, 5, -16, 0, 3, -1, 2, 82, -2, 0, 83, -38, 0, 113, -14, 0},
                {-18, 1, 18, 7, -27, 5, -16, 0, 4, -1, 2, 82, -24, 0, 81, -35, 0, 83, -38, 0, 113, -14, 0},
                {-36, 1, 39, 7, -1, 5, -40, 0, 3, -4, 2, 32, -1, 0, 33, -1, 0, 34, -1, 0},
                {-1, 1, 40, 7, -10, 5, -36, 0, 0, -3, 2},
                {-11, 1, 14, 7, -27, 5, -16, 0, 2, -9, 2, 3, -16, 0, 2, -11, 0}};
        // A soundSetting of zero stores 2, anything else stores 0; the -2 action compares this
        // against GameScreen.soundSetting to decide whether to stop or resync music.
        savedSetting = GameScreen.soundSetting != 0 ? 0 : 2;
    }

    public MenuScreen(GameScreen gameScreen) {
        MenuScreen.gameScreen = gameScreen;
    }

    /**
     * Ticks since the last menu switch or picker step.
     */
    private int idleTime() {
        return GameScreen.tick - lastInputTime;
    }

    /**
     * Returns ticks since the last scroll started; a gap over 1000 either way restarts the clock
     * and returns 0, so a stale scroll never animates. For example, with scrollStartTime 0 and
     * tick 1500 it stores 1500 and returns 0. Calling it can therefore change scrollStartTime.
     */
    private int scrollElapsed() {
        int delta;
        if ((delta = Math.abs(GameScreen.tick - scrollStartTime)) > 1000) {
            scrollStartTime = GameScreen.tick;
            delta = 0;
        }
        return delta;
    }

    /**
     * Has to run before any painting, since every sprite and image field stays null until then;
     * resetting lastInputTime makes the first carousel grow from radius zero.
     */
    public final void load() {
        BaseScreen.fonts = new Font[2];
        BaseScreen.fonts[0] = Ui.MONO_SMALL;
        BaseScreen.fonts[1] = Ui.MONO_LARGE;
        this.lastInputTime = GameScreen.tick;
        this.cursorSprite = new FrameImage();
        this.cursorSprite.initStrip(GameDisplay.resources.getImage(3L), 2);
        this.digitSprite = new FrameImage();
        this.digitSprite.initStrip(GameDisplay.resources.getImage(8L), 4);
        this.iconSprites = GameDisplay.resources.getFrame(7L);
        this.bannerImage = GameDisplay.resources.getImage(5L);
        this.footerImage = GameDisplay.resources.getImage(6L);
        RunScore.offerNameEntry();
    }

    private static int[] currentEntry() {
        return BaseScreen.entries[BaseScreen.entryIndex];
    }

    /**
     * Reads one value of the selected option's triple; with selection 2 and index 1 it reads entry
     * slot 11 + 6 + 1 = 18.
     */
    private static int entryField(final int index) {
        final int[] entry = BaseScreen.entries[BaseScreen.entryIndex];
        final int slot = 11 + 3 * BaseScreen.selection + index;
        return entry[slot];
    }

    /**
     * Positions below 11 except 5 are always selectable; 11 and up are selectable when
     * isBonusLocked is false, except 14; 5 and 14 further need their slot unlocked. A paused
     * screen makes every slot selectable.
     */
    private static boolean canSelect(final int i, final int slot) {
        // Only action -10 calls this, after it has mapped the carousel position to a slot.
        final boolean bonus = i >= 11 && !gameScreen.isBonusLocked() && i != 14;
        final boolean base = i < 11 && i != 5;
        final boolean special =
                (i == 5 && gameScreen.isUnlocked(slot)
                || i == 14 && !gameScreen.isBonusLocked())
                    && gameScreen.isUnlocked(slot);
        return bonus || base || special
                || gameScreen.paused;
    }

    /**
     * Plays a click first, then dispatches. Layout -5 menus play track selection + 1 unless the
     * action is one of the four back or party actions, and every other case plays track 5 except
     * action -23 inside menu -23. Cases that break fall through to enterState(action), because
     * action ids double as menu ids.
     */
    public final void handleAction(final int action) {
        final int[] entry = currentEntry();
        final int menuId = entry[0];
        if (entry[9] == -5 && action != -28 && action != -37 && action != -20 && action != -22) {
            GameScreen.playTrack(BaseScreen.selection + 1);
        } else if (action != -23 || menuId != -23) {
            GameScreen.playTrack(5);
        }
        switch (action) {
        case -40:
        case -31:
        case -9:
            // Entering the character picks from another menu sizes playerCharacters by the chosen
            // count, so selection 2 gives three steps; from menus -36 and -5 the existing
            // playerCharacters is kept and the current step's value is restored.
            if (menuId != -36 && menuId != -5) {
                this.playerCount = BaseScreen.selection + 1;
                playerCharacters = new int[this.playerCount];
                // enterState runs before chosenWorld and chosenLevel are cleared.
                this.enterState(action);
                this.chosenWorld = 0;
                this.chosenLevel = 0;
                return;
            }
            this.enterState(action);
            BaseScreen.selection = playerCharacters[this.playerIndex];
            return;
        case -38:
            if (menuId == -38) {
                // Confirming inside menu -38 itself resets and saves progress; from any other
                // menu, -38 only opens that menu.
                gameScreen.resetStats();
                gameScreen.saveProgress();
                this.returnToOptions();
                return;
            }
            this.enterState(action);
            return;
        case -37:
        case -22:
        case -20:
            if (!GameDisplay.quickMode) {
                if (menuId != -40 && menuId != -9 && menuId != -31) {
                    // Outside the character menus, only action -22 with the game complete is swallowed;
                    // all other cases fall through to enterState below.
                    if (action == -22 && !gameScreen.isPartyLocked() || action != -22) {
                        break;
                    }
                    return;
                }
                // Stepping back past the first step leaves the character menu and resets to step 0.
                --this.playerIndex;
                if (this.playerIndex < 0) {
                    this.enterState(action);
                    this.playerIndex = 0;
                    BaseScreen.selection = 0;
                    return;
                }
                // Staying in the picker restarts idleTime so the carousel regrows for the previous
                // step.
                this.lastInputTime = GameScreen.tick;
                BaseScreen.selection = playerCharacters[this.playerIndex];
                return;
            }
            return;
        case -36:
        case -15:
        case -5:
            if (menuId != -1) {
                // Menu -1 advances the step without storing the selection.
                playerCharacters[this.playerIndex] = BaseScreen.selection;
            }
            ++this.playerIndex;
            // After the last step, action -15 starts the game with the first character and wraps
            // to step 0; other actions enter their state and stay on the last step, restoring its
            // value only when the action equals the current menu id.
            if (this.playerIndex == this.playerCount) {
                if (action != -15) {
                    this.enterState(action);
                    --this.playerIndex;
                    if (menuId == action) {
                        BaseScreen.selection = playerCharacters[this.playerIndex];
                        return;
                    }
                    BaseScreen.selection = 0;
                    return;
                }
                this.playerIndex = 0;
                // Execution continues below, so the selection is cleared and the idle clock
                // restarted after the game starts.
                gameScreen.startLevel(0, playerCharacters[0], 4);
            }
            this.lastInputTime = GameScreen.tick;
            BaseScreen.selection = 0;
            return;
        case -34:
            gameScreen.exitGame();
            return;
        case -33:
        case -1:
            // Leaving the level detail menu -13 reopens the level list with the cursor on the
            // level that was shown; getIndexForSlot gives -1 if that level is not in slotOrder.
            if (menuId == -13) {
                this.enterState(action);
                BaseScreen.selection = getIndexForSlot(this.chosenLevel, this.chosenWorld);
                return;
            }
            // Anywhere else the selection is a world index; a locked world does nothing, and an
            // unlocked one builds its scene before entering the menu.
            this.chosenWorld = BaseScreen.selection;
            if (!gameScreen.isLocked(this.chosenWorld)) {
                Ui.createScene(GameDisplay.screenWidth(), GameDisplay.screenHeight(),
                        this.chosenWorld, false);
                this.enterState(action);
                return;
            }
            return;
        case -30:
            // Deletes one character: clears the current byte, then steps back; at length 0 the
            // byte at 0 is cleared and the length returns to 0.
            this.inputBuffer[this.inputLength] = 0;
            --this.inputLength;
            if (this.inputLength < 0) {
                this.inputLength = 0;
                return;
            }
            return;
        case -29:
            if (GameDisplay.quickMode) {
                // In quick mode menu -25 only proceeds for selection 0 or below; other menus
                // proceed normally.
                if (menuId == -25) {
                    if (BaseScreen.selection <= 0) {
                        this.chosenCharacter = BaseScreen.selection;
                        this.enterState(action);
                    }
                    return;
                }
                this.enterState(action);
                return;
            }
            if (menuId == -25) {
                this.chosenCharacter = BaseScreen.selection;
            }
            this.enterState(action);
            return;
        case -27:
            // Runs the action stored in the selected option's triple, so the click logic above
            // runs again for that action.
            this.handleAction(entryField(1));
            return;
        case -26:
            // Accepts the highlighted character; the name is committed after the sixth character
            // or when position 37 is chosen.
            ++this.inputLength;
            if (this.inputLength < 6 && BaseScreen.selection != 37) {
                return;
            }
            // Holding inputLength at 5 means later previews overwrite byte 5, so byte 6 still ends
            // the string.
            this.inputLength = 5;
            this.enterState(-23);
            gameScreen.addScore(
                    RunScore.pendingTable, RunScore.score, this.inputBuffer);
            // The score list opens on the table the new score was added to.
            BaseScreen.selection = RunScore.pendingTable;
            gameScreen.saveProgress();
            return;
        case -21:
            // Page readers cover the text ids from startPage to lastPage, two ids per page; break
            // then enters the reader menu.
            startPage = 226;
            lastPage = 240;
            currentPage = startPage;
            this.resetPage();
            break;
        case -19: {
            this.chosenWorld = BaseScreen.selection;
            if (!gameScreen.isLocked(BaseScreen.selection)) {
                int level = GameScreen.findGroupStart(chosenWorld);
                // World 3 starts at the first level of altSlotOrder instead of its group start,
                // and marks hintShown.
                if (BaseScreen.selection == 3) {
                    level = altSlotOrder[0];
                    hintShown = true;
                }
                BaseScreen.selection = 0;
                gameScreen.startLevel(level, playerCharacters[0], 2);
                return;
            }
            return;
        }
        case -17:
            // Only menu -2 commits soundChoice; the first two tests add nothing once menuId
            // equals -2.
            if (menuId != -7 && menuId != -14 && menuId == -2) {
                gameScreen.setSound(this.soundChoice);
            }
            this.returnToOptions();
            return;
        case -13:
            BaseScreen.selection = 0;
            gameScreen.startLevel(this.chosenLevel, this.chosenCharacter, 1);
            return;
        case -11:
            // Only option 1 of menu -11 leaves the application; anything else enters menu -11.
            if (menuId == -11 && BaseScreen.selection == 1) {
                gameScreen.midlet.exitToURL(GameDisplay.exitUrl);
                return;
            }
            this.enterState(action);
            return;
        case -10:
            try {
                // Turns the carousel position into a level: for example, with a group start of 30,
                // selection 5 gives slot 6 and level 36. Slots 3 and up do nothing in quick mode.
                RunScore.score = 0;
                int slotNumber = getSlotForIndex(BaseScreen.selection, false);
                this.chosenLevel = GameScreen.findGroupStart(this.chosenWorld) + slotNumber;
                boolean boss = GameDisplay.quickMode && slotNumber >= 3;
                if (!boss) {
                    // An unlocked level outside menu -1 opens the detail menu -13 first; otherwise
                    // canSelect decides, and the start mode is 3 with the first party member in
                    // menu -1 or 0 with chosenCharacter elsewhere.
                    if (gameScreen.isUnlocked(this.chosenLevel) && menuId != -1) {
                        this.enterState(-13);
                        return;
                    }
                    if (MenuScreen.canSelect(slotNumber, this.chosenLevel)) {
                        BaseScreen.selection = 0;
                        if (menuId == -1) {
                            gameScreen.startLevel(
                                    this.chosenLevel, playerCharacters[0], 3);
                            return;
                        }
                        gameScreen.startLevel(
                                this.chosenLevel, this.chosenCharacter, 0);
                    }
                }
                return;
            }
            catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        case -4:
            startPage = 224;
            lastPage = 225;
            currentPage = startPage;
            this.resetPage();
            break;
        case -2:
            // Confirming in menu -2 applies the choice and touches music only if it differs from
            // savedSetting: option 0 stops it, option 1 resyncs it.
            if (menuId == -2) {
                gameScreen.setSound(BaseScreen.selection);
                if (BaseScreen.selection == 0 && savedSetting != GameScreen.soundSetting) {
                    MusicPlayer.stop();
                } else if (BaseScreen.selection == 1 && savedSetting != GameScreen.soundSetting) {
                    gameScreen.syncMusic();
                }
                savedSetting = GameScreen.soundSetting;
                this.returnToOptions();
                return;
            }
            // Opening the menu prefills both selection and soundChoice from the current setting,
            // so -17 can restore it if the menu is left.
            this.enterState(action);
            // Settings above 1 show as option 1, since this menu offers two options.
            BaseScreen.selection = this.soundChoice = GameScreen.soundSetting;
            if (BaseScreen.selection > 1) {
                BaseScreen.selection = 1;
                return;
            }
            return;
        default:
            break;
        }
        this.enterState(action);
    }

    private void returnToOptions() {
        this.enterState(-39);
    }

    /**
     * Starts the reader at the first row of startPage with an empty history.
     */
    private void resetPage() {
        cursorRow = 0;
        cursorOffset = 0;
        historyDepth = 0;
        currentPage = startPage;
    }

    public final void enterState(int state) {
        // The selection and idle clock are reset only when the new state differs from the entry
        // that was current before super.enterState runs, so re-entering a menu keeps its cursor.
        int current = currentEntry()[0];
        if (current != state) {
            this.lastInputTime = GameScreen.tick;
            BaseScreen.selection = 0;
        }
        super.enterState(state);
        int[] entry = currentEntry();
        // Re-entering name entry with a buffer already present puts the cursor on position 37.
        if (state == -26 && this.inputBuffer != null) {
            BaseScreen.selection = 37;
        }

        // An option count of 0 leaves optionIcons empty, and paintItem then draws characters
        // instead of icons.
        int optionCount = entry[8];
        optionIcons = new int[optionCount];
        for (int i = 0; i < optionCount; ++i) {
            int itemId = entry[11 + i * 3];
            optionIcons[i] = getIconType(itemId);
        }
    }

    /**
     * Per-frame input for the active row. It returns true when nothing moved (no options, input
     * held back, a swallowed key or no key) and false after a selection step or any page-reader
     * frame.
     */
    public final boolean refresh(int keyState, int[] entry) {
        this.updateCombo(keyState);
        // Any held key clears gameScreen.stopped.
        if (GameDisplay.keysHeld > 0 || gameScreen.stopped) {
            gameScreen.stopped = false;
        }
        this.optionCount = entry[8];
        int layout = entry[9];
        int menuId = entry[0];
        // showLeftLabel is forced on for every layout but paging, where paintHeader clears it.
        if (layout != -8) {
            showLeftLabel = true;
        }
        switch (layout) {
        case -8:
            // The page reader reads its own keys and skips the selection logic.
            this.navigatePage();
            return false;
        case -7:
            // Name entry has 38 positions: 0 to 25 letters, 26 to 35 digits, 36 a space and 37 the
            // end marker.
            this.optionCount = 38;
            break;
        case -6:
            // On records option 4, keys 1 and 2 scroll the list one row, but only while their
            // modifier keys 5, 9 or 6, 10 are not held.
            if (BaseScreen.selection == 4) {
                if (GameDisplay.pressPending == 1) {
                    if (GameScreen.isKeyHeld(1) && !GameScreen.isKeyHeld(5) && !GameScreen.isKeyHeld(9)) {
                        this.listOffset--;
                        GameDisplay.pressPending = 0;
                    } else if (GameScreen.isKeyHeld(2) && !GameScreen.isKeyHeld(6) && !GameScreen.isKeyHeld(10)) {
                        this.listOffset++;
                        GameDisplay.pressPending = 0;
                    }
                }
                if (this.listOffset < 0) {
                    this.listOffset = 0;
                } else if (this.listOffset > iconOrder.length - 5) {
                    this.listOffset = iconOrder.length - 5;
                }
            } else {
                this.listOffset = 0;
            }
            break;
        case -5:
            this.optionCount = 4;
            break;
        case -3:
            // The level lists use all 15 slotOrder positions; other -3 menus let keys 1 and 2 step
            // chosenLevel directly.
            if (menuId == -33 || menuId == -1) {
                this.optionCount = MenuScreen.slotOrder.length;
                break;
            }
            if (GameDisplay.pressPending != 1) break;
            if (GameScreen.isKeyHeld(1)) {
                --this.chosenLevel;
                break;
            }
            if (!GameScreen.isKeyHeld(2)) break;
            ++this.chosenLevel;
            break;
        case -2:
            this.optionCount = 2;
            break;
        case -1:
            --this.optionCount;
            break;
        default:
            break;
        }
        // Menu -16 hides its last option without extraOption; paintOptions and paintItem apply the
        // same rule.
        if (menuId == -16 && !GameDisplay.extraOption) {
            --this.optionCount;
        }
        if (this.optionCount == 0) {
            return true;
        }
        // Holds input until the last scroll is 100 ticks old, or 250 ticks when pressPending is 0.
        if (GameDisplay.pressPending != 1 && (this.scrollElapsed() <= 250 || GameDisplay.pressPending != 0)
                || this.scrollElapsed() <= 100) {
            return true;
        }
        // Keys 256 and 512 are swallowed here and do not move the selection.
        if (GameScreen.isKeyHeld(256)) {
            return true;
        }
        if (GameScreen.isKeyHeld(512)) {
            return true;
        }
        int previous = BaseScreen.selection;
        // Key 8 steps forward. Name entry wraps (position 37 goes to 0) and always animates; other
        // menus stop at the last option, and a blocked step starts no scroll animation.
        if (GameScreen.isKeyHeld(8) && !GameScreen.isKeyHeld(10)
                && !GameScreen.isKeyHeld(9)) {
            BaseScreen.selection++;
            if (menuId == -26) {
                if (BaseScreen.selection > optionCount - 1) {
                    BaseScreen.selection = 0;
                }
                this.scrollDirection = -1;
                this.scrollStartTime = GameScreen.tick;
            } else if (BaseScreen.selection > optionCount - 1) {
                BaseScreen.selection = optionCount - 1;
            } else {
                this.scrollDirection = -1;
                this.scrollStartTime = GameScreen.tick;
            }
            GameDisplay.pressPending = 0;
        }
        else if (GameScreen.isKeyHeld(4) && !GameScreen.isKeyHeld(6)
                && !GameScreen.isKeyHeld(5)) {
            BaseScreen.selection--;
            if (menuId == -26) {
                if (BaseScreen.selection < 0) {
                    BaseScreen.selection = optionCount - 1;
                }
                this.scrollStartTime = GameScreen.tick;
                this.scrollDirection = 1;
            } else if (BaseScreen.selection < 0) {
                BaseScreen.selection = 0;
            } else {
                this.scrollDirection = 1;
                this.scrollStartTime = GameScreen.tick;
            }
            GameDisplay.pressPending = 0;
        } else {
            // With no key, the animation stops and its clock restarts, so the next press waits out
            // the hold in the check above.
            this.scrollDirection = 0;
            this.scrollStartTime = GameScreen.tick;
            return true;
        }
        // In menu -2 each step applies the sound setting at once, as a preview.
        applySound(menuId);
        if (BaseScreen.selection != previous) {
            // Moving in menu -7 pauses music or resyncs it, depending on GameScreen.soundOn.
            if (menuId == -7) {
                if (!GameScreen.soundOn) {
                    GameScreen.pauseMusic();
                } else {
                    gameScreen.syncMusic();
                }
            }
            GameScreen.playTrack(5);
        }
        return false;
    }

    /**
     * Only option -2 has an effect; it writes the current selection as the sound setting.
     */
    private static void applySound(final int option) {
        switch (option) {
        case -2:
            gameScreen.setSound(BaseScreen.selection);
            break;
        default:
            break;
        }
    }

    private void navigatePage() {
        // Key 512 leaves the reader for menu -16.
        if (GameScreen.isKeyHeld(512)) {
            this.enterState(-16);
            GameDisplay.pressPending = 0;
            return;
        }

        ByteText pageText = ResourceLoader.texts[currentPage + 1];
        if (GameDisplay.pressPending == 1 && this.scrollElapsed() > 100) {
            if (GameScreen.isKeyHeld(8) && !GameScreen.isKeyHeld(10)
                    && !GameScreen.isKeyHeld(9)) {
                this.scrollStartTime = GameScreen.tick;
                // History is pushed only while currentPage is below lastPage - 2, so the last page
                // adds no entries.
                if (this.currentPage < this.lastPage - 2) {
                    pageHistory[this.historyDepth][0] = this.cursorRow;
                    pageHistory[this.historyDepth][1] = this.currentPage;
                    ++this.historyDepth;
                }
                // If the wrapped text did not reach its end, the next view starts at the returned
                // offset; at the end it moves two ids ahead to the next page, when there is one,
                // at row 0.
                if (this.cursorOffset != pageText.length() - 1) {
                    this.cursorRow = this.cursorOffset;
                }
                if (pageText.length() - 1 == this.cursorOffset && this.currentPage + 2 < this.lastPage) {
                    this.currentPage += 2;
                    this.cursorRow = 0;
                }
                pageText = ResourceLoader.texts[this.currentPage + 1];
                // Uses the same box as paintPage with null graphics, so cursorOffset matches what
                // the next paint will show.
                this.cursorOffset = this.fonts[0].drawWrapped(null, 20, 53, GameDisplay.screenWidth() - 40, 245, pageText.data, this.cursorRow);
            } else if (GameScreen.isKeyHeld(4) && !GameScreen.isKeyHeld(5)
                    && !GameScreen.isKeyHeld(6)) {
                this.scrollStartTime = GameScreen.tick;
                // Backward steps restore the row and page saved by the last forward step; with an
                // empty history they only restart the scroll clock.
                if (this.historyDepth > 0) {
                    --this.historyDepth;
                    this.cursorRow = pageHistory[this.historyDepth][0];
                    this.currentPage = pageHistory[this.historyDepth][1];
                }
            }
        }
        // Cleared on every frame, pressed or not, so each press is handled once.
        GameDisplay.pressPending = 0;
    }

    // Entering the keys of keyMasks in order sets gameScreen.paused.
    private void updateCombo(int keyState) {
        if (GameDisplay.quickMode) {
            return;
        }
        if (!gameScreen.paused && GameDisplay.pressPending == 1) {
            // Only runs while pressPending is 1; reaching the end sets paused and leaves comboIndex
            // past the table, which is safe because the paused check stops further reads.
            if ((keyState & keyMasks[this.comboIndex]) > 0) {
                ++this.comboIndex;
                if (this.comboIndex > keyMasks.length - 1) {
                    gameScreen.paused = true;
                    return;
                }
            } else {
                this.comboIndex = 0;
            }
        }
    }

    /**
     * Linear search over all groups; the first match wins and unmatched ids give 0.
     */
    private static int getIconType(int itemId) {
        for (int group = 0; group < iconGroups.length; ++group) {
            for (int i = 0; i < iconGroups[group].length; ++i) {
                if (iconGroups[group][i] == itemId) {
                    return group;
                }
            }
        }
        return 0;
    }

    public final void startAnimation() {
        // Nothing is scheduled before graphics exists.
        if (this.graphics == null) {
            return;
        }
        try {
            final int duration = Ui.oscillateNow(0, 250, 1)
                    + 500;
            // Cancels the request identified by GameDisplay.requestId before scheduling a repaint
            // that lasts 500 ticks plus an oscillating amount.
            Ui.repaintTimer.cancel((int) GameDisplay.requestId);
            Ui.repaintTimer.schedule(graphics, gameScreen.frameCount, duration);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void paintHeader() {
        // The title is drawn only when entry[2] is nonzero, centred with anchor 17 (TOP plus
        // HCENTER); in the page layout the title is the current page id and the left label is
        // hidden.
        final int[] entry = currentEntry();
        int layout = entry[9];
        int titleId = entry[2];
        if (titleId != 0) {
            graphics.drawImage(this.footerImage, GameDisplay.screenWidth() >> 1, 2, 17);
            if (layout == -8) {
                titleId = this.currentPage;
                this.showLeftLabel = false;
            } else {
                this.showLeftLabel = true;
            }
            this.fonts[1].align = 1;
            this.fonts[1].drawText(graphics,
                    GameDisplay.screenWidth() >> 1, 15, titleId);
        }
        // entry[3] is drawn on the left at itemX, and entry[5] is drawn at the x that itemXFor
        // gives for that label.
        final int leftLabelId = entry[3];
        if (leftLabelId != 0 && this.showLeftLabel) {
            this.fonts[0].align = 0;
            this.fonts[0].drawText(graphics,
                    this.itemX(), this.itemY(), leftLabelId);
        }
        final int rightLabelId = entry[5];
        if (rightLabelId != 0) {
            this.fonts[0].align = 0;
            this.fonts[0].drawText(graphics, this.itemXFor(rightLabelId),
                    this.itemY(), rightLabelId);
        }
    }

    /**
     * Draws the body by layout code; every layout except -8 and -3 takes its caption from the
     * selected option's text.
     */
    public final void paintBody() {
        int[] entry = MenuScreen.currentEntry();
        int layout = entry[9];
        final int menuId = entry[0];
        switch (layout) {
        case -8:
            this.paintPage();
            break;
        case -7:
            this.paintNameEntry();
            break;
        case -6:
            // Records show the table carousel and, below it, the rows painted by paintRecords.
            this.paintCarousel(entry[8], ResourceLoader.texts[entryField(0)].data, BaseScreen.selection, 110, 60);
            this.paintRecords();
            break;
        case -5: {
            this.paintText(4, ResourceLoader.texts[
                               entryField(0)
                               ].data, BaseScreen.selection);
            if (menuId != -9 && menuId != -40 && menuId != -31) {
                break;
            }
            final Font font = this.fonts[0];
            // Shows the step number as text id 124 + playerIndex, so step 0 uses 124.
            int y = font.drawText(graphics, GameDisplay.screenWidth() >> 1, 165, 124 + this.playerIndex);
            // Text 128 is drawn directly below the step line, at the y returned by the first draw.
            font.drawText(graphics, GameDisplay.screenWidth() >> 1, y, 128);
            break;
        }
        case -4: {
            this.paintOptions(entry);
            // Locked worlds show text 172 instead of the score line; menu -29 shows the world's
            // total score with seven digits.
            if (gameScreen.isLocked(BaseScreen.selection)) {
                this.fonts[0].drawText(graphics,
                        GameDisplay.screenWidth() >> 1, 180, 172);
                break;
            }
            if (menuId == -29) {
                int y = this.fonts[0].drawText(graphics,
                        GameDisplay.screenWidth() >> 1, 180, 102);
                this.fonts[0].drawNumber(
                        graphics, GameDisplay.screenWidth() >> 1, y,
                        gameScreen.totalScore(BaseScreen.selection), 7);
            }
            break;
        }
        case -3:
            this.paintLevelSelect();
            break;
        case -2:
            this.paintText(2, ResourceLoader.texts[
                               entryField(0)
                               ].data, BaseScreen.selection);
            break;
        case -1: {
            int count = entry[8];
            // Layout -1 shows one option fewer than the row declares, matching refresh.
            count--;
            this.paintText(count,
                    ResourceLoader.texts[
                      entryField(0)
                      ].data, BaseScreen.selection);
            break;
        }
        default:
            this.paintOptions(entry);
            if (menuId == -28) {
                // Holds one hint per option, so this menu must have at most four options; the
                // fourth hint depends on isPartyLocked.
                final int[] hintIds = {170, 171, 171,
                        gameScreen.isPartyLocked() ? 172 : 171
                };
                this.fonts[0].drawText(graphics,
                        GameDisplay.screenWidth() >> 1, 180, hintIds[BaseScreen.selection]);
            }
            break;
        }
        // A paused game shows text 129 near the bottom of every menu.
        if (gameScreen.paused) {
            this.fonts[0].align = 1;
            this.fonts[0].drawText(graphics, GameDisplay.screenWidth() >> 1, GameDisplay.screenHeight() - 20, 129);
        }
    }

    private void paintPage() {
        // Draws the page body from the wrapped row and keeps the returned offset for navigatePage.
        ByteText pageText = ResourceLoader.texts[this.currentPage + 1];
        try {
            this.cursorOffset = this.fonts[0].drawWrapped(graphics, 20, 53, GameDisplay.screenWidth() - 40, 245, pageText.data, this.cursorRow);
        }
        catch (Throwable t) {
            // a failed draw leaves the previous offset
        }
        // Left arrow unless the reader is at the very first row of startPage.
        if (this.currentPage > this.startPage || (this.currentPage == this.startPage && this.cursorRow != 0)) {
            Ui.drawArrow(graphics, 10, GameDisplay.screenHeight() / 2, 0, 9);
        }
        int pageLength = pageText.length();
        // The right arrow shows when a later page exists, or when this is the last page and the
        // text has not reached its end.
        if (this.currentPage + 2 < this.lastPage || (this.currentPage + 2 == this.startPage && this.cursorOffset <= pageLength - 1) || (this.currentPage + 2 == this.lastPage && this.cursorOffset < pageLength - 1)) {
            Ui.drawArrow(graphics, GameDisplay.screenWidth() - 10, GameDisplay.screenHeight() / 2, 0, 8);
        }
    }

    /**
     * Only the level lists -33 and -1 draw anything here; the caption is text 177 plus the
     * absolute level.
     */
    private void paintLevelSelect() {
        final int[] entry = currentEntry();
        final int menuId = entry[0];
        final Font font = this.fonts[0];
        if (menuId == -33 || menuId == -1) {
            int slot = getSlotForIndex(BaseScreen.selection, false);
            int level = slot;
            if (menuId == -33 || menuId == -1) {
                level += GameScreen.findGroupStart(this.chosenWorld);
            }
            ByteText levelText = ResourceLoader.texts[177 + level];
            this.paintCarousel(this.optionCount, levelText.data, BaseScreen.selection, 110, 60);
            font.align = 1;
            // Blocked levels show text 172, and text 36 below it except for slot 5 or in quick
            // mode; the checks match canSelect and paintItem.
            if (BaseScreen.selection > 10 && gameScreen.isBonusLocked()
                    || (slot == 5 || slot == 14) && !gameScreen.isUnlocked(level) && !gameScreen.paused
                    || GameDisplay.quickMode && level >= 3) {
                int y = font.drawText(graphics, GameDisplay.screenWidth() >> 1, 180, 172);
                if (slot != 5 && !GameDisplay.quickMode) {
                    font.drawText(graphics, GameDisplay.screenWidth() >> 1, y, 36);
                    return;
                }
            } else {
                // Menu -33 shows the best score with six digits, and menu -1 the best time, using
                // a fixed placeholder when the time is 0.
                if (menuId == -33) {
                    int y = font.drawText(graphics, GameDisplay.screenWidth() >> 1, 180, 176);
                    font.drawNumber(graphics, GameDisplay.screenWidth() >> 1, y, gameScreen.levelScores[level], 6);
                    return;
                }
                if (gameScreen.levelTimes[level] == 0) {
                    font.drawText(graphics, GameDisplay.screenWidth() >> 1, 180,
                            new byte[]{45, 45, 58, 45, 45, 46, 45, 45, 0});
                    return;
                }
                Ui.drawTime(font, graphics, GameDisplay.screenWidth() >> 1, 180, gameScreen.levelTimes[level]);
            }
        }
    }

    private void paintNameEntry() {
        // The buffer is created on the first paint, so inputBuffer is null until name entry has
        // been drawn once.
        if (this.inputBuffer == null) {
            this.inputBuffer = new byte[7];
            this.inputLength = 0;
        }
        // Writes the highlighted character into the current slot every frame as a live preview;
        // position 37 writes 0 and ends the string there.
        this.inputBuffer[this.inputLength] =
                (BaseScreen.selection != 37)
            ? MenuScreen.charFor(BaseScreen.selection) : 0;
        this.paintText(38,
                this.inputBuffer, BaseScreen.selection);
        int y = this.fonts[0].drawText(graphics, BaseScreen.centerX, 165, 124 + digitCount);
        this.fonts[0].drawText(graphics, BaseScreen.centerX, y, 61);
    }

    /**
     * Converts a name-entry position to an ASCII byte: 0 to 25 become 65 to 90 (A to Z), 26 to 35
     * become 48 to 57 (0 to 9), and anything higher becomes 32, a space. For example, 27 gives 49,
     * the digit 1.
     */
    private static byte charFor(final int i) {
        byte character;
        if (i < 26) {
            character = (byte) (i + 65);
        } else if (i < 36) {
            character = (byte) (i + 48 - 26);
        } else {
            character = 32;
        }
        return character;
    }

    private void paintRecords() {
        Font font = this.fonts[0];
        font.align = 0;
        int y, offset;
        // Any selection but 4 is a score table index: names left-aligned at x 40, scores
        // right-aligned with six digits, each row starting at the y the previous number returned.
        if (BaseScreen.selection != 4) {
            int level = BaseScreen.selection;
            y = 165;
            for (int i = 0; i < gameScreen.scores[level].length; i++) {
                font.align = 0;
                font.drawText(graphics, 40, y, gameScreen.scoreNames[level][i]);
                font.align = 2;
                y = font.drawNumber(graphics, GameDisplay.screenWidth() - 40, y, gameScreen.scores[level][i], 6);
            }
            return;
        }
        y = 165;
        // Option 4 lists five counters starting at listOffset; the offset, not the row, decides
        // the format, so offsets 0 to 2 are drawn as durations and the rest as five-digit numbers.
        for (offset = this.listOffset; offset < this.listOffset + 5; ++offset) {
            font.align = 0;
            font.drawText(graphics, 10, y, labelIds[offset]);
            font.align = 2;
            if (offset < 3) {
                y = Ui.drawDuration(font, graphics, GameDisplay.screenWidth() - 10, y, gameScreen.counters[iconOrder[offset]]);
            } else {
                y = font.drawNumber(graphics, GameDisplay.screenWidth() - 10, y, gameScreen.counters[iconOrder[offset]], 5);
            }
        }
        // Up and down arrows show when rows are hidden above or below the visible five.
        if (this.listOffset != 0) {
            Ui.drawArrow(graphics, GameDisplay.screenWidth() >> 1, 150, 0, 10);
        }
        if (this.listOffset + 5 != MenuScreen.iconOrder.length) {
            Ui.drawArrow(graphics, GameDisplay.screenWidth() >> 1, y + 1 + 2, 0, 11);
        }
    }

    private void paintItem(int x, int y, boolean selected, int value) {
        int[] entry = MenuScreen.currentEntry();
        int layout = entry[9];
        int menuId = entry[0];
        // The cursor frame is always drawn; value -1 marks an empty arc slot, and menu -16 without
        // extraOption skips value 6.
        this.cursorSprite.draw(graphics, x, y, selected ? 1 : 0);
        if (value == -1 || menuId == -16 && !GameDisplay.extraOption && value == 6) {
            return;
        }
        // Layout -5 draws the digit frame raised 5 pixels, or bobbing when selected, and marks
        // values 1 and up in quick mode.
        if (layout == -5) {
            int yOffset = -5;
            if (selected) {
                yOffset = Ui.oscillateNow(0, 6, 20);
            }
            this.digitSprite.draw(graphics, x, y + yOffset, value);
            if (GameDisplay.quickMode && value >= 1) {
                this.paintBadge(x, y, false, -1);
            }
            return;
        }
        // Level lists draw frame 28 for slots 11 and up, frame 27 for slots 5 and 14, and
        // otherwise world frame 24 plus chosenWorld with a number badge of position + 1.
        if (menuId == -33 || menuId == -1) {
            int slotNumber = getSlotForIndex(value, false);
            if (slotNumber != 5 && slotNumber != 14) {
                if (slotNumber >= 11) {
                    this.iconSprites.draw(graphics, x, y, 28);
                } else {
                    this.iconSprites.draw(graphics, x, y, 24 + this.chosenWorld);
                    this.paintBadge(x, y, true, value + 1);
                }
            } else {
                this.iconSprites.draw(graphics, x, y, 27);
            }
            int levelIndex = GameScreen.findGroupStart(this.chosenWorld) + getSlotForIndex(value, false);
            // Unlocked levels get the -2 badge in menu -33; blocked ones get the -1 badge by the
            // same tests as paintLevelSelect.
            if (gameScreen.isUnlocked(levelIndex) && (!GameDisplay.quickMode || value < 3)) {
                if (menuId == -33) {
                    this.paintBadge(x, y, false, -2);
                    return;
                }
            } else if (gameScreen.isBonusLocked() && value > 10 && slotNumber != 14 ||
                    (slotNumber == 5 || slotNumber == 14) && !gameScreen.isUnlocked(levelIndex) && !gameScreen.paused ||
                    GameDisplay.quickMode && value >= 3) {
                this.paintBadge(x, y, false, -1);
            }
            return;
        }
        // Option icons come from optionIcons. Icons 24 to 26 carry numbers 1 to 3 and get the -1
        // badge when that world is locked; icon 20 when the party is locked, icon 28 when bonus is
        // locked, and icons 16 and 17 in quick mode also get the -1 badge.
        if (this.optionIcons.length > 0 && value < this.optionIcons.length) {
            int icon = this.optionIcons[value];
            this.iconSprites.draw(graphics, x, y, icon);
            boolean bo = GameDisplay.quickMode && (icon == 17 || icon == 16);
            if (icon >= 24 && icon <= 26) {
                this.paintBadge(x, y, true, icon - 24 + 1);
                if (!gameScreen.isLocked(icon - 24)) {
                    return;
                }
            } else {
                if (menuId == -16) {
                    return;
                }
                if (icon == 20 && gameScreen.isPartyLocked() || bo) {
                    this.paintBadge(x, y, false, -1);
                }
                if ((icon != 28 || !gameScreen.isBonusLocked()) && !bo) {
                    return;
                }
            }
            this.paintBadge(x, y, false, -1);
            return;
        }
        // Without an icon, the value is drawn as a character; position 37 draws text 4 instead.
        this.fonts[0].align = 1;
        if (value != 37) {
            this.fonts[0].drawText(graphics, x, y - 5, new byte[]{
                    MenuScreen.charFor(value), 0
            });
            return;
        }
        this.fonts[0].drawText(graphics, x, y - 5, 4);
    }

    private void paintBadge(final int x, final int y, final boolean flip, final int value) {
        // flip puts the badge 14 pixels left of the item instead of right; numbers use drawNumber,
        // -1 draws arrow frame 12 ten pixels lower and -2 draws arrow frame 13.
        int xOffset = flip ? -14 : 14;
        if (value >= 0) {
            this.fonts[0].drawNumber(graphics, x + xOffset, y - 5, value, 0);
            return;
        }
        if (value == -1) {
            Ui.drawArrow(graphics, x + xOffset, y - 5 + 10, 0, 12);
        } else if (value == -2) {
            Ui.drawArrow(graphics, x + xOffset, y - 5, 0, 13);
        }
    }

    private void paintOptions(int[] entryData) {
        // Menus with no options draw nothing; menu -16 drops its last option without extraOption,
        // as refresh does.
        if (entryData[8] > 0) {
            int optionCount = entryData[8];
            int menuId = entryData[0];
            if (!GameDisplay.extraOption && menuId == -16) {
                --optionCount;
            }
            this.paintText(optionCount,
                    ResourceLoader.texts[entryField(0)].data, BaseScreen.selection);
        }
    }

    private void paintText(final int count, final byte[] text, final int selection) {
        this.paintCarousel(count, text, selection, 110, 60);
    }

    private void paintCarousel(int optionCount, byte[] text, int selection, int titleY, int promptY) {
        // Draws five arc positions, selection - 2 to selection + 2, with the selected one at the
        // top and the caption text at promptY.
        if (optionCount <= 0) {
            return;
        }
        this.paintBanner(titleY);
        int[] entry = currentEntry();
        int menuId = entry[0];
        // 1838 is one option step in MathUtil units; 6434 and the first index set the left edge
        // so the selection lands at the top of the arc.
        int baseAngle = (selection + 1) * 1838;
        int rotOffset;
        if (this.scrollElapsed() < 100 && this.scrollDirection != 0) {
            // Fixed point with 4096 as one: at 25 elapsed ticks, (100 - 25) << 12 = 307200, and
            // dividing by 100 gives 3072, three quarters of the step still to go.
            int progress = 100 - this.scrollElapsed() << 12;
            rotOffset = (MathUtil.easeOut(1838, progress / 100) * -scrollDirection >> 4096) - baseAngle;
        } else {
            rotOffset = -baseAngle;
        }
        int centerY = GameDisplay.screenHeight() - 0 - 4;
        // The arc opens as the menu idles: 100 ticks after a switch the radius is 50, and it
        // reaches 190 at 380 ticks.
        int radius = Math.min(this.idleTime() / 2, 190);
        rotOffset -= 6434;
        int first = selection - 2;
        rotOffset += 1838 * first;
        for (int i = first; i < first + 5; ++i) {
            // rotOffset advances one step before each item, and the shift by 12 scales the
            // fixed-point product back to pixels.
            int x = (MathUtil.cos(rotOffset += 1838) * radius >> 12)
                    + (GameDisplay.screenWidth() >> 1);
            int y = (MathUtil.sin(rotOffset) * radius >> 12) + centerY;
            int value = i % optionCount;
            // Outside name entry, positions before 0 or past the last option are empty. Name entry
            // wraps instead, showing 37 at -1 and 36 at -2.
            if (menuId != -26) {
                value = i % optionCount;
                if (i >= optionCount || i < 0) {
                    value = -1;
                }
            } else if (i == -1) {
                value = 37;
            } else if (i > this.optionCount) {
                value = 0;
            } else if (i == -2) {
                value = 36;
            }
            this.paintItem(x, y, i % optionCount == selection, value);
        }
        if (this.scrollDirection == 0) {
            // The side arrows show only when no scroll is running, and only toward existing
            // options; name entry, which wraps, always shows both.
            if (selection < optionCount - 1 || menuId == -26) {
                Ui.drawArrow(graphics, (GameDisplay.screenWidth() >> 1) + 35, 110, 0, 8);
            }
            if (selection > 0 || menuId == -26) {
                Ui.drawArrow(graphics, (GameDisplay.screenWidth() >> 1) - 35, 110, 0, 9);
            }
        }
        this.fonts[0].align = 1;
        this.fonts[0].drawText(graphics, GameDisplay.screenWidth() >> 1, promptY, text);
    }

    private void paintBanner(final int y) {
        // Anchor 20 is TOP plus LEFT, so the banner's top edge sits 30 pixels above y.
        graphics.drawImage(this.bannerImage, 0, y - 30 + 0, 20);
    }

    /**
     * There is no bounds check; every call here passes false and reads slotOrder.
     */
    private static int getSlotForIndex(int selection, boolean alternate) {
        if (alternate) {
            return MenuScreen.altSlotOrder[selection];
        }
        return MenuScreen.slotOrder[selection];
    }

    /**
     * Subtracts the world's group start to get a slot, then returns the carousel position showing
     * it, for example slot 5 gives position 10. It returns -1 when no position holds the slot.
     */
    private static int getIndexForSlot(int slot, int row) {
        slot -= GameScreen.findGroupStart(row);
        int index = 0;
        while (index < MenuScreen.slotOrder.length) {
            if (MenuScreen.slotOrder[index] == slot) {
                return index;
            }
            ++index;
        }
        return -1;
    }
}
