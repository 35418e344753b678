/*
 * Runs one play session as a phase machine whose phase lives in ModeManager.phase. Each frame
 * isRunning turns wall time into a delta of 0 to 100 ms and first loads the level's assets through
 * prepare and startRun. After that it advances the game clock and dispatches on the phase. Ball
 * physics run in move, collide and segment on double pixel coordinates. They read the static
 * Entities arrays, where positions are 12-bit fixed point, and set per-entity triggers and
 * touches. init must run before play so the physics constants are set, board must be assigned
 * before the first level loads, and finish ends the session by making isRunning return false.
 */
package unnamed;

/**
 * The rules of a run: the ball rolling through a level by tilting, the entities' effects, the
 * phases that Board draws (ModeManager.state()), lives, results and turns. GameScreen calls
 * isRunning() once a frame; it advances the run one frame and returns false when it is over.
 */
public final class GameState {
    /**
     * Phase ids kept in ModeManager.phase. The order matters: isRunning pauses only phases up to
     * LOOK, so OUT and the result screens from WORLD_DONE on cannot be paused, and the result
     * screens fall to resultMenu through the switch's default.
     */
    static final int FADE_IN = 0;
    static final int CARD = 1;
    static final int READY = 2;
    static final int PLAY = 3;
    static final int GOAL = 4;
    static final int FADE_OUT = 5;
    static final int TALLY = 6;
    static final int RETURN_FADE = 8;
    static final int PAUSE = 9;
    static final int LOOK = 10;
    static final int WORLD_DONE = 11;
    static final int RESULTS = 12;
    static final int OUT = 13;
    static final int GAME_OVER = 14;
    static final int FINAL = 15;

    /**
     * Text ids, used both as hints given to the board and as the values of menuItems, so the pause
     * and result menus switch on the chosen text.
     */
    static final int TEXT_NONE = 0;
    static final int TEXT_YES = 2;
    static final int TEXT_NO = 3;
    static final int TEXT_GOAL = 10;
    static final int TEXT_CONTINUE = 11;
    static final int TEXT_FALL_OUT = 13;
    static final int TEXT_TIME_OVER = 15;
    static final int TEXT_MAIN_MENU = 16;
    static final int TEXT_NEXT_LEVEL = 21;
    static final int TEXT_NEXT_PLAYER = 24;
    static final int TEXT_LEVEL_SELECT = 40;
    static final int TEXT_TURN = 51;
    static final int TEXT_CRASH = 141;
    static final int TEXT_SOUND_OFF = 146;
    static final int TEXT_SOUND_ON = 150;
    static final int TEXT_TRY_AGAIN = 165;

    /**
     * Milliseconds of each timed phase.
     */
    static final int FADE_TIME = 300;
    static final int CARD_TIME = 3000;
    static final int READY_TIME = 2000;
    static final int GOAL_TIME = 1500;
    static final int OUT_TIME = 2000;
    static final int CRASH_TIME = 1000;
    static final int TALLY_TIME = 4500;
    /**
     * A platform with flag 64 stops colliding once FALL_DELAY ms have passed since it was first
     * touched.
     */
    static final int FALL_DELAY = 1000;
    /**
     * Least time between two wormhole jumps, so the ball is not sent straight back by the linked
     * wormhole.
     */
    static final int WORMHOLE_WAIT = 1000;
    /**
     * Milliseconds between two samples of the ghost, and the most samples kept.
     */
    static final int GHOST_STEP = 250;
    /**
     * At most 400 samples of 250 ms each, so a ghost covers the first 100 seconds of a run; RADIUS
     * is the ball's radius in pixels.
     */
    static final int GHOST_LENGTH = 400;
    static final int RADIUS = 16;
    static final int LIVES = 3;

    /**
     * Physics from constants.dat: gravity and tilt (pixels per second squared), the top speed
     * the tilt gives, rolling friction (per mille a second), trampoline and bumper speeds, the
     * conveyor's pull (per mille a second) and a banana's points.
     */
    static int gravity;
    static int tiltAcceleration;
    static int topSpeed;
    static int friction;
    static int trampolineSpeed;
    static int bumperSpeed;
    static int conveyorPull;
    static int bananaPoints;

    /**
     * The best run of each level: its ghost positions and its player.
     */
    static short[][] ghostX = new short[45][];
    static short[][] ghostY = new short[45][];
    static int[] ghostBall = new int[45];

    private final GameScreen screen;
    /**
     * The menus' backdrop, theirs again when the run is over.
     */
    private final Backdrop menuBackdrop;
    public Board board;
    public boolean pauseRequested;
    public boolean ready;
    /**
     * Selects the rules: lives are lost only in modes 0 and 2 or more, modes 2 and up give each
     * player their own ball and results row, mode 3 waits for a key after the tally, and modes 2
     * and 4 use score table 3.
     */
    public int mode;
    public int character;
    public int ball;
    public int track;
    public int[] levelOrder;
    /**
     * Game milliseconds, frozen while paused; every timer here (phaseStart, actionStart,
     * crashTime, airTime, triggerTimes) is measured against it.
     */
    public int clock;
    public int viewX;
    public int viewY;
    public int playerX;
    public int playerY;
    public int angle;
    public int crashState = -1;
    public boolean crashed;
    public boolean falling;
    public int landTime = -1000;
    public boolean boosting;
    public int boostLevel;
    /**
     * Milliseconds left: the level's seconds from Levels.table times 1000.
     */
    public int countdown;
    public int bananas;
    public int lives;
    public int lap;
    public int lapCount;
    public int progress;
    /**
     * Never 0, so it can divide: horizontal pixels from the start to the goal.
     */
    public int progressMax = 1;
    public int elapsed;
    public int totalTime;
    public int bestLap;
    public int distance;
    public boolean showStartText;
    public int startKind;
    public int selectedEntity = -1;
    public int activeEntity = -1;
    public int highlightedEntity = -1;
    public int[] menuItems = new int[0];
    public int menuSelection;
    public int menuCount;
    public int menuState;
    public int pauseState;
    public int bonusCount;
    public int bonusTotal;
    public int trickCount;
    public int trickTotal;
    public int pickupCount;
    public int grandTotal;
    public boolean newRecord;
    public short[] replayX;
    public short[] replayY;
    public int replayLength;
    /**
     * -1 when the level has no ghost.
     */
    public int replayBall = -1;

    /**
     * One player with character 0 until applySelections gives one character per player.
     */
    private int[] characters = {0};
    private int player;
    private int orderIndex;
    private boolean running = true;
    /**
     * True from an accepted load request until prepare sees the loader done.
     */
    private boolean loading;
    private boolean worldOpened;
    private int leaveItem;
    private int phaseStart;
    private int actionStart;
    private int resumePhase;
    private int crashTime;
    private int airTime;
    /**
     * Begins at -WORMHOLE_WAIT so that a wormhole works almost as soon as the clock begins.
     */
    private int wormholeTime = -WORMHOLE_WAIT;
    private long lastTime;
    /**
     * Ball centre in pixels and its speed in pixels per second; tilt runs from -1 to 1.
     */
    private double x;
    private double y;
    private double vx;
    private double vy;
    private double tilt;
    private int startX;
    private int startY;
    private int goalIndex = -1;
    /**
     * Which entities the ball touched on the previous step, so bumpers and switches act only on a
     * new contact.
     */
    private boolean[] touched;
    private short[] recordX = new short[GHOST_LENGTH];
    private short[] recordY = new short[GHOST_LENGTH];
    private int recordLength;

    public GameState(GameScreen screen) {
        this.screen = screen;
        menuBackdrop = Ui.backdrop;
    }

    /**
     * Reads the physics and sets up a new run with full lives.
     */
    public final void init() {
        // Reads the first number of each of the first eight non-comment lines of asset 41, in the
        // order of the fields above; fewer lines would fail here.
        int[][] values = Entities.parse(GameDisplay.resources.getBytes(41L));
        gravity = values[0][0];
        tiltAcceleration = values[1][0];
        topSpeed = values[2][0];
        friction = values[3][0];
        trampolineSpeed = values[4][0];
        bumperSpeed = values[5][0];
        conveyorPull = values[6][0];
        bananaPoints = values[7][0];
        lives = LIVES;
        // Starts the frame timer now so the first delta is measured from init.
        lastTime = GameDisplay.time;
        screen.addCounter(6, 1);
    }

    /**
     * The level slot to play first; its data is read once loaded.
     */
    public final void loadLevel(int slot) {
        track = slot;
    }

    /**
     * Each player's character, one per player, as chosen in the per-player menus.
     */
    public final void applySelections(int[] selections) {
        characters = selections;
        // One row of six per player; column 1 holds the player's score and column 5 their time.
        ModeManager.results = new int[selections.length][6];
    }

    /**
     * The game is hidden: play stops on the pause menu.
     */
    public final void onPause() {
        pauseRequested = true;
    }

    public final int direction() {
        // Rolling left gives -1; at rest or moving right gives 1, which sets the direction of the
        // spin in move.
        return vx < 0 ? -1 : 1;
    }

    public final int getSpeed() {
        // Speed in pixels per second divided by 10, with the root truncated first: vx 300 and vy
        // 400 give 500, so 50.
        return (int) Math.sqrt(vx * vx + vy * vy) / 10;
    }

    public final int tipIndex() {
        return track;
    }

    public final int phaseTime() {
        return clock - phaseStart;
    }

    public final int actionTime() {
        return clock - actionStart;
    }

    public final int linkedEntity(int i) {
        return Entities.links[i];
    }

    private void setPhase(int phase) {
        // Each phase change restarts phaseTime; only the three fade phases tell Ui of the change.
        ModeManager.phase = phase;
        phaseStart = clock;
        if (phase == FADE_IN || phase == FADE_OUT || phase == RETURN_FADE) {
            Ui.onStateChange();
        }
    }

    /**
     * A new press of one of the keys of mask, which it uses up.
     */
    private static boolean pressed(int mask) {
        // Key bits as GameDisplay sets them: 1 up, 2 down, 16 fire, 256 left soft key, 512 right
        // soft key. Clearing pressPending means one press triggers at most one of the checks in a
        // frame.
        if (GameDisplay.pressPending == 1 && (GameDisplay.keys & mask) != 0) {
            GameDisplay.pressPending = 0;
            return true;
        }
        return false;
    }

    public final boolean isRunning() {
        // Limiting delta to 100 ms keeps a long stall from throwing the ball far in one frame; a
        // clock that goes back gives 0.
        int delta = (int) Math.max(0, Math.min(100, GameDisplay.time - lastTime));
        lastTime = GameDisplay.time;
        if (!ready) {
            if (prepare()) {
                startRun();
            }
            return running;
        }
        // A frozen clock holds the countdown and every phase timer while paused.
        if (ModeManager.phase != PAUSE) {
            clock += delta;
        }
        board.applyScroll(delta);
        // A pause request that arrives during OUT or a result screen stays set until a pausable
        // phase comes, for instance the RETURN_FADE after a restart.
        if (pauseRequested && ModeManager.phase != PAUSE && ModeManager.phase <= LOOK) {
            pause();
        }
        switch (ModeManager.phase) {
            case FADE_IN:
                if (phaseTime() >= FADE_TIME) {
                    setPhase(CARD);
                }
                break;
            case CARD:
                if (phaseTime() >= CARD_TIME || pressed(16 | 256)) {
                    setPhase(READY);
                    board.setCurrentHint(turnHint());
                }
                break;
            case READY:
                // In the second half of READY the ball already rolls and can be tilted; PLAY
                // begins at READY_TIME.
                if (phaseTime() >= READY_TIME / 2) {
                    startKind = 1;
                    move(delta);
                }
                if (phaseTime() >= READY_TIME) {
                    showStartText = false;
                    setPhase(PLAY);
                }
                checkPause();
                break;
            case PLAY:
                play(delta);
                break;
            case GOAL:
                // The ball keeps rolling through the goal, untilted, because move reads the arrows
                // only in PLAY and READY.
                move(delta);
                if (phaseTime() >= GOAL_TIME) {
                    tally();
                }
                break;
            case FADE_OUT:
                // After the fade, prepare asks for the new level's assets on its first call and is
                // then polled until they are loaded.
                if (phaseTime() >= FADE_TIME && prepare()) {
                    startLevel();
                }
                break;
            case TALLY:
                // Mode 3 waits for fire or the left soft key. Other modes leave after 4500 ms, or
                // on a press after 3000 ms, two thirds of TALLY_TIME.
                if (mode == 3 ? pressed(16 | 256)
                        : phaseTime() >= TALLY_TIME || phaseTime() >= TALLY_TIME * 2 / 3 && pressed(16 | 256)) {
                    keepBestTime();
                    menuSelection = 0;
                    setPhase(worldOpened ? WORLD_DONE : RESULTS);
                }
                break;
            case RETURN_FADE:
                if (phaseTime() >= FADE_TIME) {
                    setPhase(READY);
                    board.setCurrentHint(turnHint());
                }
                break;
            case PAUSE:
                pauseMenu();
                break;
            case LOOK:
                look(delta);
                break;
            case OUT:
                if (phaseTime() >= OUT_TIME) {
                    lose();
                }
                break;
            default:
                resultMenu();
                break;
        }
        return running;
    }

    /**
     * Asks the loader for what the level to play needs: its data, its backdrop and the
     * characters of all players. True once all is loaded.
     */
    private boolean prepare() {
        if (!loading) {
            // Level type 0, 1 or 2 picks a backdrop group and other types load none. The request
            // holds the level file, the backdrop assets and one character asset per player.
            int type = Levels.table[track][0];
            long[] group = type == 0 ? GameAssets.SPACE_BACKGROUND_ASSETS : type == 1 ? GameAssets.SKY_BACKGROUND_ASSETS
                    : type == 2 ? GameAssets.SEA_BACKGROUND_ASSETS : new long[0];
            long[] ids = new long[1 + group.length + characters.length];
            ids[0] = GameAssets.LEVEL_ASSETS[track];
            System.arraycopy(group, 0, ids, 1, group.length);
            for (int i = 0; i < characters.length; i++) {
                ids[1 + group.length + i] = GameAssets.CHARACTER_ASSETS[characters[i]];
            }
            // Any return other than 0 leaves loading false, so the request is made again on the
            // next call.
            loading = GameDisplay.resources.requestLoad(ids) == 0;
            return false;
        }
        // Nothing is used until the loader's state reaches 2.
        if (GameDisplay.resources.state != 2) {
            return false;
        }
        loading = false;
        return true;
    }

    private void startRun() {
        // Mode 2 without a given order plays ten levels of the track's group: slots 0 to 4 and 6
        // to 10, skipping slot 5. A group starting at 15 gives 15 to 19 and 21 to 25.
        if (mode == 2 && levelOrder == null) {
            int start = GameScreen.findGroupStart(Levels.table[track][0]);
            levelOrder = new int[10];
            for (int i = 0; i < 10; i++) {
                levelOrder[i] = start + (i < 5 ? i : i + 1);
            }
        }
        ModeManager.kind = levelOrder != null ? 3 : 0;
        lapCount = levelOrder != null ? levelOrder.length : 1;
        totalTime = 0;
        turn(0);
        startLevel();
        ready = true;
    }

    /**
     * Hands the ball to player p.
     */
    private void turn(int p) {
        player = p;
        // In modes 2 and up the ball is the player's index, and the player's character and saved
        // score come back. Other modes keep ball 0 and the current score.
        ball = mode >= 2 ? p : 0;
        if (mode >= 2) {
            character = characters[p];
            RunScore.score = ModeManager.results[p][1];
        }
    }

    /**
     * Reads the level of track and puts the ball at its start.
     */
    private void startLevel() {
        // The level must be loaded before the bounds, path and start scan below, since they all
        // read the new Entities arrays.
        Entities.load(GameDisplay.resources.getBytes(GameAssets.LEVEL_ASSETS[track]));
        Levels.currentType = Levels.table[track][0];
        lap = orderIndex + 1;
        board.backgroundOffset = Levels.currentType;
        board.loadSprites();
        Board.computeBounds(Entities.types, Entities.positions);
        board.initPath();
        touched = new boolean[Entities.types.length];
        // If there are several start (type 1) or goal (type 16) entities, the last one counts.
        for (int i = 0; i < Entities.types.length; i++) {
            if (Entities.types[i] == 1) {
                startX = Entities.positions[i].x >> 12;
                startY = Entities.positions[i].y >> 12;
            } else if (Entities.types[i] == 16) {
                goalIndex = i;
            }
        }
        // Goal x minus start x: a start at 100 and a goal at 2100 give 2000.
        progressMax = Math.max(1, (Entities.positions[goalIndex].x >> 12) - startX);
        replayX = ghostX[track];
        replayY = ghostY[track];
        // The ghost's player is kept so the board can show it with that player's ball.
        replayLength = replayX == null ? 0 : replayX.length - 1;
        replayBall = replayX == null ? -1 : ghostBall[track];
        resetBall();
        bananas = 0;
        GameScreen.selectLevelMusic();
        screen.syncMusic();
        setPhase(FADE_IN);
    }

    private void resetBall() {
        x = startX;
        y = startY;
        vx = 0;
        vy = 0;
        tilt = 0;
        angle = 0;
        elapsed = 0;
        distance = 0;
        recordLength = 0;
        crashed = false;
        falling = false;
        crashState = -1;
        boosting = false;
        // Seconds in the level table become milliseconds.
        countdown = Levels.table[track][1] * 1000;
        showStartText = true;
        startKind = Levels.currentType == 3 ? 3 : 0;
        selectedEntity = activeEntity = highlightedEntity = -1;
        // Every entity is set active again with its trigger cleared, so bananas, switches and
        // falling platforms are back after a restart.
        for (int i = 0; i < Entities.triggerTimes.length; i++) {
            Entities.triggerTimes[i] = 0;
            Entities.active[i] = true;
        }
        updateView();
    }

    private int turnHint() {
        return mode >= 2 ? TEXT_TURN : TEXT_NONE;
    }

    /**
     * The view follows the ball everywhere except in LOOK; progress is clamped to 0..progressMax.
     */
    private void updateView() {
        playerX = (int) x;
        playerY = (int) y;
        viewX = playerX;
        viewY = playerY;
        progress = Math.max(0, Math.min(progressMax, playerX - startX));
    }

    private void checkPause() {
        if (pressed(512)) {
            pause();
        }
    }

    private void pause() {
        pauseRequested = false;
        // Pausing from LOOK resumes into PLAY, not back into looking around.
        resumePhase = ModeManager.phase == LOOK ? PLAY : ModeManager.phase;
        pauseState = 0;
        menuSelection = 0;
        GameScreen.pauseMusic();
        setPhase(PAUSE);
    }

    private void play(int delta) {
        // A pause taken here changes the phase, so the rest of the frame's play is skipped.
        checkPause();
        if (ModeManager.phase != PLAY) {
            return;
        }
        if (pressed(1)) {
            setPhase(LOOK);
            return;
        }
        countdown -= delta;
        elapsed += delta;
        totalTime += delta;
        screen.addCounter(0, delta);
        if (mode > 0) {
            screen.addCounter(mode == 1 ? 2 : 5, delta);
        }
        if (boosting) {
            board.effectFollow();
        }
        // Sample n is taken once elapsed reaches (n + 1) * 250 ms, at most one a frame, from the
        // position before this frame's move.
        if (elapsed >= (recordLength + 1) * GHOST_STEP && recordLength < GHOST_LENGTH) {
            recordX[recordLength] = (short) playerX;
            recordY[recordLength] = (short) playerY;
            recordLength++;
        }
        move(delta);
        // Only one ending is taken per frame, in this order: crash, falling out below the map,
        // time over, goal. A crash waits CRASH_TIME before the life is lost.
        if (crashed) {
            if (clock - crashTime >= CRASH_TIME) {
                out(TEXT_CRASH, 4);
            }
        } else if (playerY > Board.maxMapY + 100) {
            falling = true;
            out(TEXT_FALL_OUT, 3);
        } else if (countdown <= 0) {
            countdown = 0;
            out(TEXT_TIME_OVER, 8);
        } else if (inGoal()) {
            screen.addCounter(1, 1);
            GameScreen.playEffect(2);
            board.setCurrentHint(TEXT_GOAL);
            setPhase(GOAL);
        }
    }

    private boolean inGoal() {
        int[] p = Entities.params[goalIndex];
        int gx = Entities.positions[goalIndex].x >> 12;
        int gy = Entities.positions[goalIndex].y >> 12;
        // The goal area is the sum of the five params wide, from 80 pixels above to 10 below the
        // goal's point. A goal at x 2000 with params summing to 120 accepts x from 2000 to 2120.
        int width = p[0] + p[1] + p[2] + p[3] + p[4];
        return playerX >= gx && playerX <= gx + width && playerY >= gy - 80 && playerY <= gy + 10;
    }

    private void out(int hint, int counter) {
        // After OUT_TIME the OUT phase calls lose.
        screen.addCounter(counter, 1);
        GameScreen.playEffect(1);
        board.setCurrentHint(hint);
        setPhase(OUT);
    }

    /**
     * Moves the ball by delta milliseconds in steps of at most 10.
     */
    private void move(int delta) {
        // Tilt follows left or right only in PLAY and READY; in other phases it eases back to 0.
        int target = 0;
        if (ModeManager.phase == PLAY || ModeManager.phase == READY) {
            if (GameScreen.isKeyHeld(4)) {
                target = -1;
            } else if (GameScreen.isKeyHeld(8)) {
                target = 1;
            }
        }
        while (delta > 0) {
            // The frame is split into steps of at most 10 ms, so 35 ms runs as 10, 10, 10 and 5,
            // with collisions checked after each step.
            int step = Math.min(10, delta);
            delta -= step;
            double dt = step / 1000.0;
            // Tilt moves toward its target by at most 4 per second, so going from 0 to full tilt
            // takes 250 ms.
            tilt += Math.max(-dt * 4, Math.min(dt * 4, target - tilt));
            // A crashed ball gets neither tilt nor gravity and keeps the velocity the crash gave
            // it.
            if (!crashed) {
                // Tilt adds speed only below topSpeed, but it always brakes when it leans against
                // the motion.
                if (vx * tilt <= 0 || Math.abs(vx) < topSpeed) {
                    vx += tilt * tiltAcceleration * dt;
                }
                vy += gravity * dt;
            }
            x += vx * dt;
            y += vy * dt;
            collide(dt);
            double rolled = Math.sqrt(vx * vx + vy * vy) * dt;
            // Distance is counted in hundredths of a pixel.
            distance += (int) (rolled * 100);
            if (Entities.contactCount > 0) {
                // The ball spins only while touching something. Arc over radius gives the angle in
                // degrees: rolling 16 pixels turns it 57 degrees.
                angle += (int) (rolled * 180 / Math.PI / RADIUS) * direction();
            }
        }
        if (playerY > Board.maxMapY + 400) {
            crashState = 0;
        }
        // Scales speed to 0..4096, reaching 4096 at speed 60 (600 pixels per second); speed 30
        // gives 2048.
        boostLevel = Math.min(4096, getSpeed() * 4096 / 60);
        updateView();
    }

    /**
     * Finds what the ball touches and applies each entity's effect.
     */
    private void collide(double dt) {
        int[] types = Entities.types;
        // A contact count of 0 from the previous step means the ball was in the air before this
        // one.
        boolean airborne = Entities.contactCount == 0;
        Entities.contactCount = 0;
        boolean onBoost = false;
        highlightedEntity = -1;
        for (int i = 0; i < types.length; i++) {
            if (!Entities.active[i]) {
                continue;
            }
            int[] p = Entities.params[i];
            int ex = Entities.positions[i].x >> 12;
            int ey = Entities.positions[i].y >> 12;
            // A square test: the ball is near when both offsets from the entity's point are under
            // 30 pixels.
            boolean near = Math.abs(x - ex) < RADIUS + 14 && Math.abs(y - ey) < RADIUS + 14;
            boolean hit = false;
            switch (types[i]) {
                case 2:
                    // Platform flags in p[2]: 64 makes it fall after FALL_DELAY, 16 makes it
                    // bounce back 70 percent, 1 removes friction and 2 makes friction four times
                    // as strong. Each pair of consecutive points is one segment.
                    if ((p[2] & 64) != 0 && Entities.triggerTimes[i] != 0 && clock - Entities.triggerTimes[i] > FALL_DELAY) {
                        break;
                    }
                    int first = Entities.firstPoint(i);
                    double bounce = (p[2] & 16) != 0 ? 0.7 : 0;
                    int rub = (p[2] & 1) != 0 ? 0 : (p[2] & 2) != 0 ? friction * 4 : friction;
                    for (int k = 0; k < Entities.segmentCount(i); k++) {
                        Point a = Entities.points[first + k];
                        Point b = Entities.points[first + k + 1];
                        if (segment(a.x >> 12, a.y >> 12, b.x >> 12, b.y >> 12, bounce, rub, dt)) {
                            hit = true;
                        }
                    }
                    if (hit) {
                        highlightedEntity = i;
                        if ((p[2] & 64) != 0 && Entities.triggerTimes[i] == 0) {
                            Entities.triggerTimes[i] = clock;
                        }
                    }
                    break;
                case 18:
                case 20: {
                    Point a = Entities.points[Entities.firstPoint(i)];
                    Point b = Entities.points[Entities.firstPoint(i) + 1];
                    // Type 18 uses a.y for both ends, giving a level belt; type 20 runs from a to
                    // b. Segment is called for both types, but only 18 pulls.
                    int endY = types[i] == 18 ? a.y : b.y;
                    if (segment(a.x >> 12, a.y >> 12, b.x >> 12, endY >> 12, 0, friction, dt) && types[i] == 18) {
                        // A fraction of the gap to the belt speed p[0] is taken away each step,
                        // capped at all of it: a pull of 2000 over a 10 ms step closes 2 percent
                        // of the gap.
                        double pull = Math.min(1, conveyorPull * dt / 1000);
                        vx += (p[0] - vx) * pull;
                        onBoost = true;
                    }
                    break;
                }
                case 19:
                    // A 52-pixel flat top 6 pixels above the entity's point; it launches only a
                    // ball that is not rising.
                    if (segment(ex - 26, ey - 6, ex + 26, ey - 6, 0, friction, dt) && vy >= 0) {
                        vy = -trampolineSpeed;
                        touch(i);
                        board.effectAbove();
                        onBoost = true;
                    }
                    break;
                case 3:
                case 4:
                    if (near) {
                        Entities.active[i] = false;
                        // Type 3 counts 1 banana and type 4 counts 10; the entity is deactivated
                        // so it pays once. In type 3 levels the points are scored now, and in
                        // other levels they are counted in the tally.
                        int count = types[i] == 3 ? 1 : 10;
                        bananas += count;
                        screen.addCounter(7, count);
                        if (Levels.currentType == 3) {
                            RunScore.score += count * bananaPoints;
                        }
                        board.effectAt(ex, ey);
                    }
                    break;
                case 6:
                    if (near) {
                        double dx = x - ex;
                        double dy = y - ey;
                        // The distance is kept at 1 or more so the division has a divisor; the new
                        // velocity points away from the bumper at bumperSpeed.
                        double d = Math.max(1, Math.sqrt(dx * dx + dy * dy));
                        vx = dx / d * bumperSpeed;
                        vy = dy / d * bumperSpeed;
                        if (!touched[i]) {
                            touch(i);
                            board.effectBeside();
                        }
                        hit = true;
                    }
                    break;
                case 11:
                    // The crash stops the ball sideways and throws it upward at half trampoline
                    // speed; play ends the life CRASH_TIME later.
                    if (near && !crashed) {
                        touch(i);
                        crashed = true;
                        crashTime = clock;
                        vx = 0;
                        vy = -trampolineSpeed / 2;
                        board.effectAbove();
                    }
                    break;
                case 12:
                    if (near && !touched[i]) {
                        touch(i);
                        // Each new contact flips p[0] between 0 and 1 and switches the linked
                        // entity on or off. Because hit equals near, it stays touched while the
                        // ball overlaps and does not toggle again.
                        p[0] = 1 - p[0];
                        if (linkedEntity(i) != -1) {
                            Entities.active[linkedEntity(i)] = !Entities.active[linkedEntity(i)];
                        }
                    }
                    hit = near;
                    break;
                case 15:
                    if (near && linkedEntity(i) != -1 && clock - wormholeTime > WORMHOLE_WAIT) {
                        wormholeTime = clock;
                        touch(i);
                        board.effectCenteredAt(ex, ey);
                        Point to = Entities.positions[linkedEntity(i)];
                        // The ball jumps to the linked entity's point with its velocity unchanged,
                        // with an effect at both ends.
                        x = to.x >> 12;
                        y = to.y >> 12;
                        board.effectCenteredAt((int) x, (int) y);
                    }
                    break;
            }
            // Platforms count as touched only when a segment was hit; other entities count when
            // hit or near.
            touched[i] = hit || near && types[i] != 2;
        }
        // A landing counts only after more than 300 ms in the air, which keeps small hops from
        // repeating the effect.
        if (airborne && Entities.contactCount > 0 && clock - airTime > 300) {
            landTime = clock;
            board.effectBelow();
        }
        if (Entities.contactCount == 0 && !airborne) {
            airTime = clock;
        }
        // Boosting lasts while a belt or trampoline is touched, or for 500 ms after the last
        // trampoline touch.
        boosting = onBoost || clock - actionStart < 500 && selectedEntity != -1 && Entities.types[selectedEntity] == 19;
    }

    /**
     * Records the entity as the latest one acted on and starts actionTime from now.
     */
    private void touch(int i) {
        selectedEntity = i;
        activeEntity = i;
        actionStart = clock;
        Entities.triggerTimes[i] = clock;
    }

    /**
     * Keeps the ball out of the segment from (ax, ay) to (bx, by), in pixels: the speed into it
     * goes, times bounce back out, and rub (per mille a second) slows the ball along it. True
     * when touching.
     */
    private boolean segment(double ax, double ay, double bx, double by, double bounce, int rub, double dt) {
        double dx = bx - ax;
        double dy = by - ay;
        double length = dx * dx + dy * dy;
        // t locates the closest point on the segment, clamped to its ends. For segment
        // (0,0)-(100,0) and a ball at (30,10), t is 0.3 and the distance is 10, so the ball is
        // pushed down to y 16.
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / length));
        double nx = x - (ax + dx * t);
        double ny = y - (ay + dy * t);
        double d = Math.sqrt(nx * nx + ny * ny);
        // At distance 0 there is no normal to push along, so no contact is made.
        if (d >= RADIUS || d == 0) {
            return false;
        }
        nx /= d;
        ny /= d;
        x += nx * (RADIUS - d);
        y += ny * (RADIUS - d);
        double into = vx * nx + vy * ny;
        // Only speed going into the surface is changed: it is removed, and with bounce 0.7 it is
        // reflected at 70 percent.
        if (into < 0) {
            vx -= nx * into * (1 + bounce);
            vy -= ny * into * (1 + bounce);
        }
        // Rub is per mille a second: rub 500 over a 10 ms step keeps 0.995 of the speed along the
        // surface.
        double keep = Math.max(0, 1 - rub * dt / 1000);
        double along = vx * -ny + vy * nx;
        vx -= -ny * along * (1 - keep);
        vy -= nx * along * (1 - keep);
        Entities.contactCount++;
        return true;
    }

    private void look(int delta) {
        // The view pans a quarter pixel per millisecond, 250 pixels a second, within the map
        // bounds. Leaving snaps it back onto the ball.
        int step = delta / 4;
        if (GameScreen.isKeyHeld(4)) {
            viewX = Math.max(Board.minMapX, viewX - step);
        } else if (GameScreen.isKeyHeld(8)) {
            viewX = Math.min(Board.maxMapX, viewX + step);
        }
        if (GameScreen.isKeyHeld(1)) {
            viewY = Math.max(0, viewY - step);
        } else if (GameScreen.isKeyHeld(2)) {
            viewY = Math.min(Board.maxMapY, viewY + step);
        }
        if (pressed(16 | 256 | 512)) {
            updateView();
            setPhase(PLAY);
        }
    }

    /**
     * Moves the menu cursor with up and down; the item chosen with fire or the left soft key,
     * else -1.
     */
    private int menuChoice() {
        if (pressed(1)) {
            // The cursor wraps: up from 0 with three items goes to 2. Using at least 1 keeps the
            // modulo from being by zero.
            menuSelection = (menuSelection + menuCount - 1) % Math.max(1, menuCount);
        } else if (pressed(2)) {
            menuSelection = (menuSelection + 1) % Math.max(1, menuCount);
        } else if (menuItems.length > 0 && pressed(16 | 256)) {
            // The index is clamped to the items, in case menuCount and menuItems differ.
            return menuItems[Math.min(menuSelection, menuItems.length - 1)];
        }
        return -1;
    }

    private void pauseMenu() {
        // pauseState 1 is the confirmation of leaving; the right soft key resumes only from the
        // top level.
        if (pauseState == 0 && pressed(512)) {
            resume();
            return;
        }
        int item = menuChoice();
        if (pauseState == 1) {
            if (item == TEXT_YES) {
                finish();
            } else if (item == TEXT_NO) {
                pauseState = 0;
            }
            return;
        }
        switch (item) {
            case TEXT_CONTINUE:
                resume();
                break;
            case TEXT_SOUND_OFF:
            case TEXT_SOUND_ON:
                // Also stored in MenuScreen.savedSetting so the menus keep the choice.
                screen.setSound(GameScreen.soundSetting == 0 ? 1 : 0);
                MenuScreen.savedSetting = GameScreen.soundSetting;
                break;
            case TEXT_LEVEL_SELECT:
            case TEXT_MAIN_MENU:
                leaveItem = item;
                pauseState = 1;
                menuSelection = 0;
                break;
        }
    }

    private void resume() {
        screen.syncMusic();
        setPhase(resumePhase);
    }

    private void restart() {
        resetBall();
        setPhase(RETURN_FADE);
    }

    /**
     * A life is gone: the level starts again while lives are left; practice has no end of
     * lives, and with several players the turn ends instead.
     */
    private void lose() {
        // With several players in modes 2 and up, losing ends the turn with a time of 0 and costs
        // no life.
        if (mode >= 2 && characters.length > 1) {
            ModeManager.results[player][5] = 0;
            nextTurn();
            return;
        }
        // Only modes 0 and 2 and up lose a life, so other modes always restart.
        if (mode == 0 || mode >= 2) {
            lives--;
        }
        if (lives > 0) {
            restart();
        } else {
            menuSelection = 0;
            setPhase(GAME_OVER);
        }
    }

    /**
     * Counts up the level's result and keeps its best score.
     */
    private void tally() {
        // The bonus is whole seconds left times lap times 100: 23.4 seconds left on lap 2 gives
        // 4600.
        bonusCount = countdown / 1000;
        bonusTotal = bonusCount * lap * 100;
        trickCount = 1;
        trickTotal = Levels.currentType == 3 ? 3000 : 1000;
        // Type 3 levels count no pickups here because their bananas were scored during play.
        pickupCount = Levels.currentType == 3 ? 0 : bananas;
        grandTotal = bonusTotal + trickTotal + pickupCount * bananaPoints;
        RunScore.score += grandTotal;
        newRecord = screen.levelTimes[track] == 0 || elapsed < screen.levelTimes[track];
        if (bestLap == 0 || elapsed < bestLap) {
            bestLap = elapsed;
        }
        if (mode >= 2) {
            ModeManager.results[player][1] = RunScore.score;
            ModeManager.results[player][5] = elapsed;
        }
        int world = track / 15;
        // Taken before raiseScore so that an unlock caused by this score shows as worldOpened, for
        // worlds 0 and 1 only.
        boolean closed = screen.isLocked(world + 1);
        screen.raiseScore(grandTotal, track);
        int slot = track % 15;
        // Slot 10 also credits 1 to the slot five below it, and slot 13 to the next slot.
        if (slot == 10 || slot == 13) {
            screen.raiseScore(1, track + (slot == 10 ? -5 : 1));
        }
        worldOpened = closed && world < 2 && !screen.isLocked(world + 1);
        screen.saveProgress();
        menuSelection = 0;
        menuState = 0;
        setPhase(TALLY);
    }

    /**
     * A new best time of the level is kept, with its ghost.
     */
    private void keepBestTime() {
        // The new time is stored with the samples recorded so far, and the ball that set it;
        // progress is saved again.
        if (newRecord) {
            screen.levelTimes[track] = elapsed;
            ghostX[track] = new short[recordLength];
            ghostY[track] = new short[recordLength];
            System.arraycopy(recordX, 0, ghostX[track], 0, recordLength);
            System.arraycopy(recordY, 0, ghostY[track], 0, recordLength);
            ghostBall[track] = ball;
            screen.saveProgress();
        }
    }

    /**
     * The result screens' menus.
     */
    private void resultMenu() {
        int item = menuChoice();
        if (item == -1) {
            return;
        }
        int phase = ModeManager.phase;
        // menuState 1 is the confirmation of leaving: yes finishes, anything else goes back.
        if (menuState == 1) {
            if (item == TEXT_YES) {
                finish();
            } else {
                menuState = 0;
            }
        } else if (phase == GAME_OVER) {
            // Yes after game over gives full lives, clears the score and retries the level; no
            // goes back to level select.
            if (item == TEXT_YES) {
                lives = LIVES;
                RunScore.score = 0;
                restart();
            } else {
                leaveItem = TEXT_LEVEL_SELECT;
                finish();
            }
        } else if (item == TEXT_YES) {
            // Outside game over and the confirmation, yes opens exitUrl and quits.
            screen.midlet.exitToURL(GameDisplay.exitUrl);
        } else if (phase == WORLD_DONE) {
            setPhase(RESULTS);
        } else if (phase == FINAL) {
            leaveItem = TEXT_LEVEL_SELECT;
            finish();
        } else if (item == TEXT_TRY_AGAIN) {
            restart();
        } else if (item == TEXT_LEVEL_SELECT || item == TEXT_MAIN_MENU) {
            leaveItem = item;
            menuState = 1;
            menuSelection = 0;
        } else if (item == TEXT_NEXT_LEVEL) {
            nextLevel();
        } else {
            nextTurn();
        }
    }

    /**
     * Normal play goes on to the next level of the carousel while it is open to play.
     */
    private void nextLevel() {
        // start is the track of the world's slot 0. The current slot must appear in
        // MenuScreen.slotOrder, whose 11 entries give the order in which levels follow.
        int start = track - track % 15;
        int position = 0;
        while (MenuScreen.slotOrder[position] != track % 15) {
            position++;
        }
        int next = position + 1 < 11 ? MenuScreen.slotOrder[position + 1] : -1;
        // The run ends at the end of the order, at any slot from 3 on since quickMode is on, or at
        // slot 5 while that level is locked.
        if (next == -1 || GameDisplay.quickMode && next >= 3 || next == 5 && !screen.isUnlocked(start + 5)) {
            leaveItem = TEXT_LEVEL_SELECT;
            finish();
            return;
        }
        track = start + next;
        orderIndex++;
        GameScreen.playEffect(0);
        setPhase(FADE_OUT);
    }

    /**
     * The next player's turn, or the next level of the order once all have played it.
     */
    private void nextTurn() {
        // The next player plays the same level; once all have played, the next level of the order
        // starts with player 0. After that, mode 3 goes back to level select and other modes show
        // FINAL.
        if (player + 1 < characters.length) {
            turn(player + 1);
        } else if (levelOrder != null && orderIndex + 1 < levelOrder.length) {
            orderIndex++;
            track = levelOrder[orderIndex];
            turn(0);
        } else if (mode == 3) {
            leaveItem = TEXT_LEVEL_SELECT;
            finish();
            return;
        } else {
            menuSelection = 0;
            setPhase(FINAL);
            return;
        }
        // FADE_OUT loads the assets through prepare and then restarts the level for the new turn.
        setPhase(FADE_OUT);
    }

    /**
     * The run is over: a score good enough for its table is left for the name entry, and the
     * menus open on the main menu when that was chosen.
     */
    private void finish() {
        if (leaveItem == TEXT_MAIN_MENU) {
            screen.enterMenu(-16);
        }
        // Mode 0 uses the world's table and modes 2 and 4 use table 3 with the best player's
        // score. Other modes have no table, so no name entry is left pending.
        int table = mode == 0 ? track / 15 : mode == 2 || mode == 4 ? 3 : -1;
        if (mode == 2 || mode == 4) {
            RunScore.score = 0;
            for (int p = 0; p < ModeManager.results.length; p++) {
                RunScore.score = Math.max(RunScore.score, ModeManager.results[p][1]);
            }
        }
        RunScore.pendingTable = table != -1 && RunScore.score > 0
                && screen.qualifiesForScore(table, RunScore.score) ? table : -1;
        Ui.backdrop = menuBackdrop;
        // Makes isRunning return false from now on, ending the session.
        running = false;
    }
}
