/*
 * Draws the game board for each frame and owns the sprites it needs. loadSprites must run first,
 * because the sprites it fetches are null until then. render then updates a smoothed camera and
 * draws the world in camera-translated coordinates: backdrop, link lines, entities, player or
 * ghost, and effects. After that it adds an overlay chosen by ModeManager.state(): HUD, hint,
 * stats, results, time-attack table or pause menu. Shared state ties the calls together:
 * applyScroll sets scrollDelta and animTime for frame timing, initPath fills pathIndices for
 * drawLinks, and computeBounds sets the static map limits that updateCamera reads in state 10.
 * Menu overlays write their item ids into gameState.menuItems and clamp gameState.menuSelection to
 * match.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board extends Ui {
    /**
     * Six label text ids drawn down the left column by drawResults in its default case, one beside
     * each of the six values drawn in the right column.
     */
    public static final int[] statTextIds = {25, 135, 26, 30, 41, 42};
    /**
     * Default result menu item ids, one row per gameState.mode (index 0 to 4); drawResults copies
     * the row when menuState is 0 and may then replace it.
     */
    public static final int[][] resultMenuItems = {{21, 165, 40, 16}, {165, 40, 16}, {11, 16}, {24, 40, 16}, {11, 16}};
    public static final int[][] emptyIntTable = {};
    private Font hudFont;
    public FrameImage ballSprite;
    public FrameImage characterSprite;
    private FrameImage bananaSprite;
    private FrameImage bunchSprite;
    private FrameImage platformSprite;
    private FrameImage goalSprite;
    private FrameImage softkeySprite;
    private FrameImage switchSprite;
    private FrameImage conveyorSprite;
    private FrameImage trampolineSprite;
    private FrameImage bumperSprite;
    private FrameImage wormholeSprite;
    private FrameImage spikeSprite;
    /**
     * Cache of ball strips indexed by ball id (four slots), filled lazily by loadSprites and
     * drawGhost so each ball's strip is built at most once.
     */
    private FrameImage[] ballSprites;
    private FrameImage characterIcons;
    private Image pivotImage;
    private Image clockImage;
    private Image startImage;
    private Image hudImage;
    /**
     * Top-left of the view in world pixels; render translates the Graphics by its negative so that
     * world coordinates land on screen.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Camera values of the previous two frames, kept for the three-frame average in updateCamera.
     */
    private int lastCameraX;
    private int lastCameraY;
    private int halfWidth;
    private int halfHeight;
    /**
     * World pixel position of the last active type 16 entity seen by isOnScreen; drawEdgeArrows
     * points its arrow at it.
     */
    private int targetX;
    private int targetY;
    /**
     * Sixteen entity indices that follow the linkedEntity chain from the first type 1 entity;
     * slots after the end of the chain hold -1.
     */
    private int[] pathIndices = new int[16];
    private Graphics graphics;
    /**
     * Animator slot of the effect spawned by effectBelow or effectFollow, or -1 when none; used to
     * avoid stacking a second copy while the first is active.
     */
    private int belowEffectId = -1;
    private int followEffectId = -1;
    /**
     * Delta from the last applyScroll call, and zero in state 9; it drives backdrop scrolling and
     * the player frame accumulator.
     */
    private int scrollDelta;
    /**
     * gameState.clock captured by applyScroll; animated frames are picked by dividing it by 100 or
     * 200.
     */
    private int animTime;
    public int backgroundOffset;
    public int animFrame;
    /**
     * Collects scrollDelta; each 100 gathered advances animFrame by one.
     */
    public int animAccumulator;
    /**
     * Row of the character sheet in use, eight frames per row; a change of row resets animFrame to
     * 0 in drawPlayer.
     */
    public int playerAnimState;
    /**
     * Set once the current hint has shown for its full 4500 ms; only setCurrentHint with a
     * different id clears it.
     */
    public boolean hintExpired;
    public int prevCameraX;
    public int prevCameraY;
    public int hintStartTime;
    public int currentHint;
    /**
     * Edge flags written only in state 10 by updateCamera: each is true while the view point is
     * still inside the map limit on that side, and drawEdgeArrows draws that side's arrow when it
     * is true.
     */
    public static boolean atTop = true;
    public static boolean atBottom = true;
    public static boolean atLeft = true;
    public static boolean atRight = true;
    /**
     * Map scroll limits in pixels, set by computeBounds from the type 7 entities.
     */
    public static int minMapX;
    public static int maxMapX;
    public static int maxMapY;

    public final void applyScroll(int delta) {
        // Cleared before the state check so that in state 9 the stored delta is zero, which stops
        // backdrop scrolling and player frame advance; animTime still follows the clock.
        this.scrollDelta = 0;
        this.animTime = gameState.clock;
        if (ModeManager.state() != 9) {
            this.scrollDelta = delta;
            // Effects advance only outside state 9.
            super.animator.update(this.scrollDelta);
        }
    }

    public final void loadSprites() {
        super.animator.renderer = GameDisplay.resources.getFrame(17L);
        // The scene is rebuilt on every call; only the sprite loading below is guarded.
        Ui.createScene(GameDisplay.screenWidth(), GameDisplay.screenHeight(), this.backgroundOffset, false);
        // hudFont doubles as the "already loaded" marker, so the shared sprites and images are
        // fetched on the first call only.
        if (this.hudFont == null) {
            this.hudFont = new Font();
            this.hudFont.setGlyphs(GameDisplay.resources.getFrame(13L), 1, 0);
            this.switchSprite = new FrameImage();
            this.switchSprite.initGrid(GameDisplay.resources.getImage(18L), 46, 13, 22, 9);
            this.goalSprite = new FrameImage();
            this.goalSprite.initGrid(GameDisplay.resources.getImage(12L), 16, 18, 8, 6);
            this.trampolineSprite = new FrameImage();
            this.trampolineSprite.initGrid(GameDisplay.resources.getImage(20L), 52, 12, 26, 6);
            this.pivotImage = GameDisplay.resources.getImage(16L);
            this.bumperSprite = new FrameImage();
            this.bumperSprite.initStrip(GameDisplay.resources.getImage(21L), 2);
            this.spikeSprite = new FrameImage();
            this.spikeSprite.initStrip(GameDisplay.resources.getImage(24L), 2);
            this.characterIcons = new FrameImage();
            this.characterIcons.initStrip(GameDisplay.resources.getImage(14L), 4);
            this.wormholeSprite = new FrameImage();
            this.wormholeSprite.initStrip(GameDisplay.resources.getImage(23L), 4);
            this.softkeySprite = new FrameImage();
            this.softkeySprite.initStrip(GameDisplay.resources.getImage(26L), 2);
            this.platformSprite = new FrameImage();
            this.platformSprite.initGrid(GameDisplay.resources.getImage(9L), 10, 16, 5, 4);
            this.bananaSprite = GameDisplay.resources.getFrame(10L);
            this.bunchSprite = GameDisplay.resources.getFrame(11L);
            this.conveyorSprite = GameDisplay.resources.getFrame(19L);
            this.clockImage = GameDisplay.resources.getImage(15L);
            this.startImage = GameDisplay.resources.getImage(22L);
            this.hudImage = GameDisplay.resources.getImage(25L);
        }
        // The cache is created once, then filled only for the ball currently selected, so
        // switching balls later builds only the new strip.
        if (this.ballSprites == null) {
            this.ballSprites = new FrameImage[4];
        }
        if (this.ballSprites[gameState.ball] == null) {
            this.ballSprite = new FrameImage();
            this.ballSprite.initStrip(GameDisplay.resources.getImage(GameAssets.BALL_ASSETS[gameState.ball]), 16);
            this.ballSprites[gameState.ball] = this.ballSprite;
        }
        // Ball and character are picked again on every call, so a change of gameState.ball or
        // gameState.character shows after the next loadSprites.
        this.ballSprite = this.ballSprites[gameState.ball];
        this.characterSprite = GameDisplay.resources.getFrame(GameAssets.CHARACTER_ASSETS[gameState.character]);
    }

    public final void render(Graphics g) {
        // Nothing is drawn until a Graphics is given and the game state exists and reports ready.
        if (g != null && gameState != null && gameState.ready) {
            this.graphics = g;
            // Half sizes are recomputed each frame; updateCamera, the overlays and drawEdgeArrows
            // read them.
            this.halfWidth = GameDisplay.screenWidth() / 2;
            this.halfHeight = GameDisplay.screenHeight() / 2;
            // The camera must be set before drawWorld, which translates by it; overlays are drawn
            // afterwards in plain screen coordinates.
            updateCamera();
            drawWorld();
            switch (ModeManager.state()) {
                case 0:
                case 5:
                    // States 0 and 5 share the overlay, which gets true only in state 0.
                    Ui.paintOverlay(this.graphics, ModeManager.state() == 0);
                    break;
                case 1:
                    drawLevelCard();
                    drawPlayerName();
                    break;
                case 6:
                    drawHint();
                    drawStats();
                    break;
                case 8:
                    Ui.paintOverlay(this.graphics, true);
                    break;
                case 9:
                    drawHud();
                    drawPauseMenu();
                    // Reset after the pause menu is drawn each frame.
                    Ui.menuOffset = 0;
                    break;
                case 11:
                case 12:
                case 14:
                case 15:
                    drawResults();
                    break;
                case 13:
                    drawHint();
                    break;
                // Any state not listed, such as 2, 4 or 10, gets the HUD and player name.
                default:
                    drawHud();
                    drawPlayerName();
                    break;
            }
            // Softkeys are drawn last in every state, on top of any overlay.
            drawSoftkeys();
            return;
        }
    }

    private void updateCamera() {
        // In state 9 the camera is left exactly as it was, so the view does not move.
        if (ModeManager.state() != 9) {
            // State 10 does not shift the history, so the smoothing values stay at what they were
            // when state 10 began.
            if (ModeManager.state() != 10) {
                this.prevCameraX = this.lastCameraX;
                this.prevCameraY = this.lastCameraY;
                this.lastCameraX = this.cameraX;
                this.lastCameraY = this.cameraY;
            }
            int tileX = gameState.viewX;
            int tileY = gameState.viewY;
            // A negative view row is clamped to 0, so the camera never aims above the top row.
            if (tileY < 0) {
                tileY = 0;
            }
            // The view point sits at the horizontal center and one third down the screen.
            this.cameraX = Ui.toPixel(tileX << 12) - this.halfWidth;
            this.cameraY = Ui.toPixel(tileY << 12) - (GameDisplay.screenHeight() / 3);
            if (ModeManager.state() == 10) {
                // The edge tests use a point half of halfWidth left of the view point, compared
                // with the limits set by computeBounds.
                int centerX = Ui.toPixel(tileX << 12) - (this.halfWidth >> 1);
                int py = Ui.toPixel(tileY << 12);
                if (py <= 0) {
                    atTop = false;
                } else {
                    atTop = true;
                }
                if (py > maxMapY) {
                    atBottom = false;
                } else {
                    atBottom = true;
                }
                if (centerX > maxMapX) {
                    atRight = false;
                } else {
                    atRight = true;
                }
                if (centerX < minMapX) {
                    atLeft = false;
                } else {
                    atLeft = true;
                }
            }
            if (ModeManager.state() != 10) {
                // Three-frame moving average: with a target of 300 and previous values of 270 and
                // 240, the camera lands on 270, which lags behind and smooths quick moves.
                this.cameraX = (this.cameraX + this.lastCameraX + this.prevCameraX) / 3;
                this.cameraY = (this.cameraY + this.lastCameraY + this.prevCameraY) / 3;
            }
        }
    }

    private void drawWorld() {
        // The backdrop is drawn before the translation, using the camera values directly.
        drawBackdrop();
        this.graphics.translate(-this.cameraX, -this.cameraY);
        drawLinks();
        drawEntities();
        // States 0, 1 and 5 show the start image bobbing above the player in place of the player
        // sprite.
        if (ModeManager.state() != 5 && ModeManager.state() != 0 && ModeManager.state() != 1) {
            if (gameState.mode == 3) {
                drawGhost();
            }
            // Any Throwable from drawPlayer is caught here, so drawEffects and the translation
            // restore below still run.
            try {
                if (ModeManager.state() != 12) {
                    drawPlayer();
                }
            } catch (Throwable th) {
            }
        } else {
            // Anchor 3 (HCENTER|VCENTER) centers the image 30 px above the player, offset by a 0
            // to 10 oscillation.
            this.graphics.drawImage(this.startImage, Ui.toScreen(gameState.playerX), Ui.toScreen(gameState.playerY) + -30 + Ui.oscillateNow(0, 10, 15), 3);
        }
        drawEffects();
        // This must undo the translation above, or every later overlay would be drawn shifted by
        // the camera.
        this.graphics.translate(this.cameraX, this.cameraY);
    }

    private void drawGhost() {
        if (gameState.replayX != null) {
            // Replay samples are 250 ms apart, starting after the first 250 ms: at 1125 ms elapsed
            // this gives sample 3. The index is capped at replayLength and at 399.
            int sample = Math.min(gameState.replayLength, (gameState.elapsed - 250) / 250);
            if (sample > 399) {
                sample = 399;
            } else if (sample < 0) {
                return;
            }
            // The ghost's ball strip is built on demand in the shared cache when it has not been
            // loaded yet.
            if (gameState.replayBall != -1) {
                if (this.ballSprites == null) {
                    this.ballSprites = new FrameImage[4];
                }
                if (this.ballSprites[gameState.replayBall] == null) {
                    this.ballSprites[gameState.replayBall] = new FrameImage();
                    this.ballSprites[gameState.replayBall].initStrip(GameDisplay.resources.getImage(GameAssets.BALL_ASSETS[gameState.replayBall]), 16);
                }
            }
            int x = gameState.replayX[sample];
            int y = gameState.replayY[sample];
            // Between samples the position is interpolated linearly: at 1125 ms, frac is 125, so x
            // moves halfway from sample 3 toward sample 4. The last sample is used as it stands.
            if (sample != gameState.replayLength) {
                short nextX = gameState.replayX[sample + 1];
                short nextY = gameState.replayY[sample + 1];
                int frac = (gameState.elapsed - 250) % 250;
                int dx = nextX - x;
                int dy = nextY - y;
                int stepX = dx * frac;
                int stepY = dy * frac;
                int offX = stepX / 250;
                int offY = stepY / 250;
                x += offX;
                y += offY;
            }
            if (gameState.replayBall != -1) {
                // The ghost is drawn only when a replay ball is set, and its frame advances every
                // 100 ms of elapsed time.
                this.ballSprites[gameState.replayBall].draw(this.graphics, Ui.toScreen(x), Ui.toScreen(y), gameState.elapsed / 100);
            }
        }
    }

    // Draws a titled stat row once the result phase has passed the given time.
    private int drawStatRow(int y, int textId, int unit, int count, int total, int time) {
        // Before the given phase time the row is skipped and y is returned unchanged, so rows
        // appear one by one. Once shown, the title is centered, the values go on the line below,
        // and one small-font line of spacing follows.
        if (gameState.phaseTime() > time) {
            y = drawStatValues(Ui.font.drawText(this.graphics, this.halfWidth, y, textId), unit, count, total) + Ui.smallFont.height;
        }
        return y;
    }

    private int drawStatValues(int row, int unit, int count, int total) {
        // Fixed columns: unit at 30, text 97 at 90, count at 105, text 98 at 130 and total at 150.
        // The y returned by the last number becomes the caller's next row position.
        Ui.smallFont.align = 0;
        Ui.smallFont.drawNumber(this.graphics, 30, row, unit, 1);
        Ui.smallFont.align = 0;
        Ui.smallFont.drawText(this.graphics, 90, row, 97);
        Ui.smallFont.drawNumber(this.graphics, 105, row, count, 1);
        Ui.smallFont.drawText(this.graphics, 130, row, 98);
        return Ui.smallFont.drawNumber(this.graphics, 150, row, total, 6);
    }

    private void drawStats() {
        int pickupsEnd;
        Ui.font.align = 1;
        if (gameState.mode != 3) {
            // The bonus row appears after 750 ms with a unit of lap * 100, and the trick row after
            // 1500 ms with a unit of trickTotal / trickCount, which needs trickCount to be
            // nonzero. Each row starts where the previous one ended.
            int tricksEnd = drawStatRow(drawStatRow(30, 87, gameState.lap * 100, gameState.bonusCount, gameState.bonusTotal, 750), 90, gameState.trickTotal / gameState.trickCount, gameState.trickCount, gameState.trickTotal, 1500);
            // Level type 3 has no pickups row, so the total goes straight under the tricks.
            if (Levels.currentType != 3) {
                pickupsEnd = drawStatRow(tricksEnd, 99, 1000, gameState.pickupCount, gameState.pickupCount * 1000, 2250);
            } else {
                pickupsEnd = tricksEnd;
            }
            if (gameState.phaseTime() > 3000) {
                int totalY = Ui.font.drawText(this.graphics, this.halfWidth, pickupsEnd, 100);
                // After 3000 ms the grand total counts up over 1500 ms. With grandTotal 6000 at
                // phase time 3750 it shows 6000 * 750 / 1500 = 3000, and from 4500 ms on it is
                // capped at 6000.
                Ui.font.drawNumber(this.graphics, this.halfWidth, totalY, Math.min(gameState.grandTotal, (gameState.grandTotal * (gameState.phaseTime() - 3000)) / 1500), 0);
            }
        } else {
            // Mode 3 shows the time-attack table instead of the score rows.
            drawTimeAttackResults();
        }
    }

    private void drawResults() {
        int triggeredCount = 0;
        // Counts entities whose trigger time is nonzero; the count is shown as one of the
        // default-case values.
        for (int i = 0; i < Entities.triggerTimes.length; i++) {
            if (Entities.triggerTimes[i] != 0) {
                triggeredCount++;
            }
        }
        int titleId = 0;
        switch (ModeManager.state()) {
            case 11:
                // When currentType + 1 is below 3, state 11 uses title 59 and the follow-on text
                // below names the next type.
                if (Levels.currentType + 1 < 3) {
                    titleId = 59;
                    break;
                } else {
                    if (gameState.newRecord) {
                    }
                    titleId = 38;
                    break;
                }
            case 14:
                titleId = 8;
                break;
            case 15:
                if (gameState.mode != 3) {
                    titleId = 85;
                    break;
                } else {
                    // State 15 in mode 3 draws nothing here and leaves menuItems as they were.
                    return;
                }
            default:
                titleId = 103;
                break;
        }
        Ui.font.align = 1;
        int titleBottom = Ui.font.drawText(this.graphics, this.halfWidth, 20, titleId);
        int top = titleBottom + 10;
        int y = top;
        switch (ModeManager.state()) {
            case 11:
                Ui.smallFont.align = 1;
                if (Levels.currentType + 1 < 3) {
                    int nextY = Ui.smallFont.drawText(this.graphics, this.halfWidth, y, 38);
                    // Follow-on text id is 32 plus the next type: type 0 gives 33 and type 1 gives
                    // 34.
                    y = Ui.smallFont.drawText(this.graphics, this.halfWidth, nextY, (Levels.currentType + 1) + 32);
                    break;
                } else if (!gameState.newRecord) {
                    y = Ui.smallFont.drawText(this.graphics, this.halfWidth, y, 37);
                    break;
                } else {
                    y = Ui.smallFont.drawText(this.graphics, this.halfWidth, y, 35);
                    break;
                }
            case 14:
                break;
            case 15:
                if (gameState.mode == 2 || gameState.mode == 4) {
                    int best = 0;
                    int bestIndex = 0;
                    // Finds the player with the highest value in column 1; the strict comparison
                    // keeps the lowest index on ties, and the table is skipped when every value is
                    // 0.
                    for (int i = 0; i < ModeManager.results.length; i++) {
                        int score = ModeManager.results[i][1];
                        if (best < score) {
                            best = score;
                            bestIndex = i;
                        }
                    }
                    if (best != 0) {
                        int nextY = Ui.font.drawText(this.graphics, this.halfWidth, y, 124 + bestIndex);
                        y = Ui.font.drawText(this.graphics, this.halfWidth, nextY, 17);
                        for (int i = 0; i < ModeManager.results.length; i++) {
                            Ui.smallFont.align = 0;
                            Ui.smallFont.drawText(this.graphics, 20, y, 124 + i);
                            Ui.smallFont.align = 2;
                            y = Ui.smallFont.drawNumber(this.graphics, GameDisplay.screenWidth() - 20, y, ModeManager.results[i][1], 6);
                        }
                    }
                }
                if (GameDisplay.extraOption) {
                    Ui.smallFont.align = 1;
                    // With extraOption set, text 173 is wrapped across the panel width, and its
                    // measured height moves y down past it.
                    int textHeight = wrappedHeight(Ui.smallFont, 173, GameDisplay.screenWidth() - 20);
                    ByteText text = ResourceLoader.texts[173];
                    Ui.smallFont.drawWrapped(this.graphics, 10, y, GameDisplay.screenWidth() - 20, textHeight, text.data, 0);
                    y += textHeight;
                }
                break;
            default:
                Ui.smallFont.align = 0;
                for (int i = 0; i < statTextIds.length; i++) {
                    y = Ui.smallFont.drawText(this.graphics, 10, y, statTextIds[i]);
                }
                int right = GameDisplay.screenWidth() - 10;
                // The value column restarts at top, so each value lines up with its label when
                // both fonts give lines of equal height.
                int columnY = top;
                Ui.smallFont.align = 2;
                // The six values are total time, best lap, distance / 10000, distance / elapsed,
                // the triggered count and lap. The distance / elapsed value needs a nonzero
                // elapsed.
                int bestLapY = Ui.drawTimeDelta(Ui.smallFont, this.graphics, right, columnY, gameState.totalTime);
                int distanceY = Ui.drawTimeDelta(Ui.smallFont, this.graphics, right, bestLapY, gameState.bestLap);
                int speedY = Ui.smallFont.drawNumber(this.graphics, right, distanceY, gameState.distance / 10000, 4);
                int triggersY = Ui.smallFont.drawNumber(this.graphics, right, speedY, gameState.distance / gameState.elapsed, 4);
                int lapsY = Ui.smallFont.drawNumber(this.graphics, right, triggersY, triggeredCount, 4);
                y = Ui.smallFont.drawNumber(this.graphics, right, lapsY, gameState.lap, 4);
                break;
        }
        // The array is sized from the mode's default row and may be swapped below for the state's
        // own list.
        gameState.menuItems = new int[resultMenuItems[gameState.mode].length];
        int listIcon = -1;
        // Works out to one pixel below the last line drawn.
        int hintY = (y + 20) - 19;
        if (gameState.menuState == 0) {
            for (int i = 0; i < gameState.menuItems.length; i++) {
                gameState.menuItems[i] = resultMenuItems[gameState.mode][i];
            }
            // In mode 3 with a single result, the first item becomes 165.
            if (gameState.mode == 3 && ModeManager.results.length == 1) {
                gameState.menuItems[0] = 165;
            }
            if (ModeManager.state() == 14) {
                gameState.menuItems = new int[2];
                gameState.menuItems[0] = 2;
                gameState.menuItems[1] = 3;
            } else if (ModeManager.state() == 15 || ModeManager.state() == 11 || ((gameState.mode == 2 || gameState.mode == 4) && ModeManager.state() == 15)) {
                gameState.menuItems = new int[1];
                gameState.menuItems[0] = 4;
                if (GameDisplay.extraOption) {
                    listIcon = 175;
                    gameState.menuItems = new int[2];
                    gameState.menuItems[0] = 3;
                    gameState.menuItems[1] = 2;
                }
            }
        } else {
            gameState.menuItems = new int[2];
            gameState.menuItems[0] = 3;
            gameState.menuItems[1] = 2;
            listIcon = 14;
        }
        drawList(listIcon, hintY);
    }

    private void drawTimeAttackResults() {
        int timeBottom;
        Ui.font.align = 1;
        // The run counts as new when it beats the stored time for this track or when no time is
        // stored (0).
        if (gameState.elapsed < MenuScreen.gameScreen.levelTimes[gameState.track] || MenuScreen.gameScreen.levelTimes[gameState.track] == 0) {
            timeBottom = Ui.drawTime(Ui.font, this.graphics, this.halfWidth, Ui.font.drawText(this.graphics, this.halfWidth, 30, 134), gameState.elapsed);
        } else {
            // Otherwise the stored time is centered, and the row below shows this run's time at
            // the left and the signed difference at the right.
            int titleBottom = Ui.font.drawText(this.graphics, this.halfWidth, 30, 135);
            int rowY = Ui.drawTime(Ui.font, this.graphics, this.halfWidth, titleBottom, MenuScreen.gameScreen.levelTimes[gameState.track]) + 6;
            Ui.font.align = 2;
            Ui.drawTimeDelta(Ui.font, this.graphics, GameDisplay.screenWidth() - 20, rowY, gameState.elapsed - MenuScreen.gameScreen.levelTimes[gameState.track]);
            Ui.font.align = 0;
            timeBottom = Ui.drawTime(Ui.font, this.graphics, 20, rowY, gameState.elapsed);
        }
        int y = timeBottom + 6;
        // The order is the identity, so players are listed in index order.
        int[] order = new int[ModeManager.results.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        for (int player = 0; player < ModeManager.results.length; player++) {
            int index = order[player];
            Ui.smallFont.align = 0;
            Ui.smallFont.drawText(this.graphics, 20, y, 137 + player);
            Ui.smallFont.align = 1;
            if (ModeManager.results[index][5] != 0) {
                Ui.drawTime(Ui.smallFont, this.graphics, this.halfWidth, y, ModeManager.results[index][5]);
                Ui.smallFont.align = 2;
                int delta = ModeManager.results[index][5] - MenuScreen.gameScreen.levelTimes[gameState.track];
                // A delta equal to the time itself means the stored time is 0, so the difference
                // shows as 0 instead.
                if (delta == ModeManager.results[index][5]) {
                    delta = 0;
                }
                y = Ui.drawTimeDelta(Ui.smallFont, this.graphics, GameDisplay.screenWidth() - 20, y, delta);
            } else {
                // Players without a time (column 5 equal to 0) get empty texts, and y still
                // advances through the centered call.
                Ui.smallFont.drawText(this.graphics, GameDisplay.screenWidth() - 20, y, new byte[0]);
                y = Ui.smallFont.drawText(this.graphics, this.halfWidth, y, new byte[0]);
            }
        }
        gameState.menuItems = new int[1];
        gameState.menuItems[0] = 4;
        // Time attack always ends with the single item 4, placed 20 px below the table.
        drawList(-1, y + 20);
    }

    private void drawHudBar(int x, int y, int w) {
        // The bar is 16 px tall and centered on y. Its body is the left w - 16 px of hudImage,
        // clipped.
        int y2 = y - 8;
        this.graphics.setClip(x, y2, w - 16, 16);
        this.graphics.drawImage(this.hudImage, x, y2, 20);
        // The right cap is a 17 px clip into which the image is shifted so that its columns from
        // 112 on show. For x 1 and w 54, the body spans 1 to 39 and the image sits at -73 for the
        // cap.
        this.graphics.setClip(x + w + -16, y2, 17, 16);
        this.graphics.drawImage(this.hudImage, x + w - 16 - 112, y2, 20);
        // The clip is restored to the full screen, or every later draw would be cut to the cap.
        this.graphics.setClip(0, 0, GameDisplay.screenWidth(), GameDisplay.screenHeight());
    }

    private void drawHud() {
        drawTopBar();
        drawEdgeArrows();
        drawHint();
    }

    private void drawTopBar() {
        int right = GameDisplay.screenWidth() - 5;
        this.graphics.drawImage(this.clockImage, this.halfWidth, 5, 17);
        Ui.font.align = 1;
        if (gameState.mode != 3) {
            // Countdowns under 100 show as 0.
            int time = gameState.countdown;
            if (time < 100) {
                time = 0;
            }
            // Above 10000 the seconds are always shown; below that they blink 200 ms on and 200 ms
            // off. At 9350 ms, 9350 / 200 = 46 is even, so 9 is drawn.
            if (time > 10000 || (time / 200) % 2 == 0) {
                Ui.font.drawNumber(this.graphics, this.halfWidth, 23, time / 1000, 2);
            }
            // The right-side bars hold the character icon with lives and the score, and the
            // left-side bars hold speed and the banana count.
            drawHudBar(GameDisplay.screenWidth() - 55, 10, 54);
            drawHudBar(GameDisplay.screenWidth() - 71, 30, 70);
            this.characterIcons.draw(this.graphics, GameDisplay.screenWidth() - 40, 10, gameState.character);
            drawHudNumber(right, 10, gameState.lives, 2, 2);
            drawHudNumber(right, 30, RunScore.score, 6, 2);
            drawHudBar(1, 10, 54);
            drawHudBar(1, 30, 70);
            drawHudNumber(5, 30, gameState.getSpeed(), 3, 0);
            this.hudFont.align = 0;
            this.hudFont.drawText(this.graphics, 37, 30, 101);
            drawHudNumber(5, 10, gameState.bananas, 3, 0);
            this.bunchSprite.draw(this.graphics, 45, 10, 0);
        } else {
            // Mode 3 shows elapsed seconds large with hundredths ((elapsed / 10) % 100) below
            // them.
            Ui.font.drawNumber(this.graphics, this.halfWidth, 17, gameState.elapsed / 1000, 3);
            drawHudNumber(this.halfWidth, 35, (gameState.elapsed / 10) % 100, 2, 1);
        }
        if (ModeManager.variant() == 3) {
            // Variant 3 adds lap and lap count near the bottom, with a single character drawn
            // between them.
            Ui.font.drawNumber(this.graphics, this.halfWidth - 30, 253, gameState.lap, 3);
            Ui.font.drawChar(this.graphics, this.halfWidth - 8, 253, (byte) 47);
            Ui.font.drawNumber(this.graphics, this.halfWidth + 24, 253, gameState.lapCount, 3);
        }
        if (ModeManager.state() != 9) {
            drawProgressBar();
        }
    }

    private void drawPlayerName() {
        // Modes 2, 3 and 4 label the view with text 137 plus the ball id.
        if (gameState.mode == 2 || gameState.mode == 3 || gameState.mode == 4) {
            Ui.smallFont.align = 0;
            Ui.smallFont.drawText(this.graphics, 15, 50, 137 + gameState.ball);
        }
    }

    private void drawHudNumber(int x, int y, int value, int digits, int align) {
        // The alignment is set before each number because hudFont is shared by every HUD number
        // and label.
        this.hudFont.align = align;
        this.hudFont.drawNumber(this.graphics, x, y, value, digits);
    }

    private void drawSoftkeys() {
        // Softkey frame 1 appears bottom-left only in states 2 and 10; frame 0 appears
        // bottom-right in every state except 9.
        if (ModeManager.state() == 2 || ModeManager.state() == 10) {
            this.softkeySprite.draw(this.graphics, 15, GameDisplay.screenHeight() - 15, 1);
        }
        if (ModeManager.state() != 9) {
            this.softkeySprite.draw(this.graphics, GameDisplay.screenWidth() - 10, GameDisplay.screenHeight() - 10, 0);
        }
        // State 1 shows text 58 at the bottom-left; the listed result, pause and mode-3 stats
        // states show text 7 there.
        if (ModeManager.state() == 1) {
            Ui.smallFont.align = 0;
            Ui.smallFont.drawText(this.graphics, 5, GameDisplay.screenHeight() - 12, 58);
        } else if (ModeManager.state() == 12 || ModeManager.state() == 15 || ModeManager.state() == 11 || ModeManager.state() == 14 || (ModeManager.state() == 6 && gameState.mode == 3) || ModeManager.state() == 9) {
            Ui.smallFont.align = 0;
            Ui.smallFont.drawText(this.graphics, 5, GameDisplay.screenHeight() - 12, 7);
        }
    }

    private void drawProgressBar() {
        // Fill is a percentage of progressMax, drawn as one 4 px cell per 4 percent over a 100 px
        // track centered on the screen. At 50 percent this gives 12 cells.
        int fill = (gameState.progress * 100) / gameState.progressMax;
        int x = (GameDisplay.screenWidth() >> 1) - 50;
        drawHudBar(x - 10, GameDisplay.screenHeight() - 10, 120);
        for (int i = 0; i < fill / 4; i++) {
            // Each cell's blend weight rises with its index, from 0 for the first cell to 244 for
            // the 25th, with integer truncation.
            int color = Ui.blend(12255232, 65280, ((i << 8) / 100) * 4);
            this.graphics.setColor(color);
            this.graphics.fillRect(x + (i * 4), GameDisplay.screenHeight() - 15, 4, 10);
        }
        // The color is reset after the bar so later draws do not inherit the last cell's color.
        this.graphics.setColor(16777215);
    }

    public final void setCurrentHint(int hint) {
        // The timer restarts only when the id changes, so setting the same hint again does not
        // bring back one that has expired.
        if (hint != this.currentHint) {
            this.hintStartTime = gameState.clock;
            this.currentHint = hint;
            this.hintExpired = false;
        }
    }

    private int hintElapsed() {
        return gameState.clock - this.hintStartTime;
    }

    private void drawHint() {
        if (!this.hintExpired) {
            int elapsed = hintElapsed();
            // A hint shows for 4500 ms, and its y follows a sine of elapsed time scaled by half
            // the screen height.
            if (elapsed < 4500) {
                int y = MathUtil.fromFixed(MathUtil.sin((elapsed * 7 * 3000) >> 12) * (GameDisplay.screenHeight() >> 1));
                Ui.font.align = 1;
                switch (ModeManager.state()) {
                    case 2:
                    case 4:
                    case 13:
                        // In states 2, 4 and 13 a start text also shows for the first 2000 ms,
                        // outside mode 3 and variant 3 and only while showStartText is set: 131
                        // for startKind 1, 132 for startKind 3, otherwise 130.
                        if (gameState.mode != 3 && elapsed < 2000 && gameState.showStartText && ModeManager.variant() != 3) {
                            int startText = 130;
                            if (gameState.startKind == 1) {
                                startText = 131;
                            } else if (gameState.startKind == 3) {
                                startText = 132;
                            }
                            Ui.font.drawText(this.graphics, this.halfWidth, this.halfHeight + 25, startText);
                        }
                        break;
                    case 9:
                        // State 9 returns before drawing, but the hint does not expire, so its
                        // time keeps running while paused.
                        return;
                    default:
                        break;
                }
                // In modes 2, 3 and 4, hint 51 is preceded by the player name 124 plus the ball
                // id.
                if ((gameState.mode == 2 || gameState.mode == 3 || gameState.mode == 4) && this.currentHint == 51) {
                    y = Ui.font.drawText(this.graphics, this.halfWidth, y, 124 + gameState.ball);
                }
                Ui.font.drawText(this.graphics, this.halfWidth, y, this.currentHint);
                return;
            }
            // Marked only after the full time, so later calls skip straight out until a new hint
            // is set.
            this.hintExpired = true;
        }
    }

    private void drawLevelCard() {
        // The tip text id is 177 plus the tip index, wrapped into three lines of the main font at
        // y 80.
        ByteText tip = ResourceLoader.texts[177 + gameState.tipIndex()];
        Ui.font.align = 1;
        Ui.font.drawWrapped(this.graphics, 20, 80, GameDisplay.screenWidth() - 40, Ui.font.height * 3, tip.data, 0);
        // Column 2 of the level table holds an offset from text 240, or -1 when the level has no
        // hint box.
        if (Levels.table[gameState.track][2] != -1) {
            drawLevelHint();
        }
        drawHint();
    }

    private void drawLevelHint() {
        int width = GameDisplay.screenWidth() + -20 + -10 + -4;
        ByteText hint = ResourceLoader.texts[Levels.table[gameState.track][2] + 240];
        int rows = 1;
        int h = Ui.smallFont.height;
        int len = hint.length() - 1;
        byte[] text = hint.data;
        // Passing a null Graphics measures the text without drawing it. Rows are added until the
        // returned position reaches the last index of the text.
        while (Ui.smallFont.drawWrapped(null, 0, 0, width, rows * h, text, 0) < len) {
            rows++;
        }
        int boxHeight = h * rows;
        // The box is sized to the measured rows and placed so that it ends 25 px above the bottom
        // of the screen.
        int y = (GameDisplay.screenHeight() - boxHeight) + -25;
        drawPanel(y + 2, boxHeight);
        Ui.smallFont.drawWrapped(this.graphics, 15, y + h, width, boxHeight, hint.data, 0);
    }

    private void drawEdgeArrows() {
        int dir = -1;
        // Target position relative to the camera, clamped to an inner box: x from 25 to screen
        // width - 25, and y from 71 to screen height - 36.
        int ax = this.targetX - this.cameraX;
        int ay = this.targetY - this.cameraY;
        int maxX = (GameDisplay.screenWidth() - 5) - 20;
        int maxY = ((GameDisplay.screenHeight() - 10) - 20) - 6;
        if (ax > maxX) {
            ax = maxX;
            dir = 0;
        }
        if (ay > maxY) {
            ay = maxY;
            dir = 2;
        }
        if (ax < 25) {
            ax = 25;
            dir = 4;
        }
        if (ay < 71) {
            ay = 71;
            dir = 6;
        }
        // Corner cases override the side direction when both axes sit at a limit; for example,
        // past both the right and top limits gives dir 7.
        if (ay >= maxY && ax >= maxX) {
            dir = 1;
        }
        if (ay >= maxY && ax <= 25) {
            dir = 3;
        }
        if (ay <= 71 && ax <= 25) {
            dir = 5;
        }
        if (ay <= 71 && ax >= maxX) {
            dir = 7;
        }
        if (dir != -1) {
            // The blend weight falls with the larger axis distance: 400 px away gives 255 - 100 =
            // 155, and from about 1020 px on it is 0. An oscillation of 0 to 60 is added.
            int alpha = 255 - (Math.max(Math.abs(this.targetX - this.cameraX), Math.abs(this.targetY - this.cameraY)) >> 2);
            if (alpha < 0) {
                alpha = 0;
            }
            int color = Ui.blend(16711680, 65280, alpha + Ui.oscillateNow(0, 60, 20));
            if (ModeManager.variant() != 3) {
                Ui.drawArrow(this.graphics, ax, ay, color, dir);
            }
        }
        // In state 10, the edge flags set by updateCamera add green arrows at the middle of each
        // side where the view can still move.
        if (ModeManager.state() == 10) {
            if (atLeft) {
                Ui.drawArrow(this.graphics, 25, GameDisplay.screenHeight() >> 1, 65280, 9);
            }
            if (atRight) {
                Ui.drawArrow(this.graphics, maxX, GameDisplay.screenHeight() >> 1, 65280, 8);
            }
            if (atTop) {
                Ui.drawArrow(this.graphics, GameDisplay.screenWidth() >> 1, 71, 65280, 10);
            }
            if (atBottom) {
                Ui.drawArrow(this.graphics, GameDisplay.screenWidth() >> 1, maxY, 65280, 11);
            }
        }
    }

    private void drawEffects() {
        super.animator.render(this.graphics);
    }

    private void drawList(int labelIndex, int y) {
        // If the list shrank below the stored selection, the selection goes back to the first item
        // rather than the last.
        if (gameState.menuSelection > gameState.menuItems.length - 1) {
            gameState.menuSelection = 0;
        }
        drawMenu(labelIndex, gameState.menuItems, gameState.menuSelection, y);
    }

    private void drawPauseMenu() {
        // The main pause list is item 11, then 40 in modes 0, 1 and 3, then 146 or 150 depending
        // on the sound setting, then 16, giving three or four items. It is copied into an array of
        // the exact length.
        if (gameState.pauseState == 0) {
            int[] items = new int[6];
            int count = 1;
            items[0] = 11;
            if (gameState.mode == 0 || gameState.mode == 3 || gameState.mode == 1) {
                count++;
                items[count - 1] = 40;
            }
            items[count] = GameScreen.soundSetting == 0 ? 146 : 150;
            count++;
            items[count] = 16;
            count++;
            gameState.menuItems = new int[count];
            System.arraycopy(items, 0, gameState.menuItems, 0, count);
            drawList(79, 55);
            return;
        }
        // Any nonzero pauseState shows the two-item list 3 and 2 under label 14.
        gameState.menuItems = new int[2];
        gameState.menuItems[0] = 3;
        gameState.menuItems[1] = 2;
        drawList(14, 55);
    }

    // Returns the height needed to show the given text wrapped to the given width.
    public static int wrappedHeight(Font font, int textId, int width) {
        // Height starts at 1 and grows one font line at a time until a measuring pass (null
        // Graphics) reaches the last index of the text, so the result is 1 plus a whole number of
        // lines.
        int height = 1;
        ByteText text = ResourceLoader.texts[textId];
        while (font.drawWrapped(null, 0, 0, width, height, text.data, 0) < text.length() - 1) {
            height += font.height;
        }
        return height;
    }

    private void drawMenu(int labelIndex, int[] items, int selected, int y) {
        // The item count is published to gameState for code outside this drawing.
        gameState.menuCount = items.length;
        // The panel holds one small-font line per item plus 20, and with a label also the label's
        // wrapped height plus 4. Its width matches the inner outline drawn by drawPanel.
        int h = ((Ui.smallFont.height + 0) * items.length) + 20 + 0;
        int w = ((GameDisplay.screenWidth() + -20) + -10) + -1;
        int labelH = 0;
        if (labelIndex != -1) {
            labelH = wrappedHeight(Ui.font, labelIndex, w);
            h += labelH + 4;
        }
        drawPanel(y, h);
        int cy = y + 20;
        if (labelIndex != -1) {
            ByteText label = ResourceLoader.texts[labelIndex];
            Ui.font.align = 1;
            Ui.font.drawWrapped(this.graphics, 15, cy, w, labelH, label.data, 0);
            cy += 4 + labelH;
        }
        Ui.smallFont.align = 1;
        for (int i = 0; i < items.length; i++) {
            if (i == selected) {
                // The selected item gets an arrow on each side, at x 30 and at screen width - 30.
                Ui.drawArrow(this.graphics, 30, cy, 0, 8);
                Ui.drawArrow(this.graphics, ((GameDisplay.screenWidth() + -10) + -20), cy, 0, 9);
            }
            // Each item is drawn 2 px above cy, and the returned bottom becomes the next cy.
            cy = Ui.smallFont.drawText(this.graphics, this.halfWidth, cy + -2, items[i]) + 0;
        }
    }

    private void drawPanel(int y, int h) {
        this.graphics.setColor(6834208);
        // The filled panel is inset 10 px from each side; the outline sits 5 px further in and is
        // 11 px shorter than h.
        this.graphics.fillRoundRect(10, y, GameDisplay.screenWidth() + -20, h, 20, 20);
        this.graphics.setColor(11042880);
        this.graphics.drawRoundRect(15, y + 5, ((GameDisplay.screenWidth() + -20) + -10) + -1, (h - 10) - 1, 15, 15);
    }

    private void drawBackdrop() {
        if (ModeManager.state() != 9) {
            // The backdrop scroll freezes in state 9 along with scrollDelta.
            Ui.backdrop.scroll(this.scrollDelta);
        }
        Ui.backdrop.draw(this.graphics, this.cameraX, this.cameraY);
    }

    private void drawPlayer() {
        // The player is drawn only while crashState is -1.
        if (gameState.crashState == -1) {
            int tx = gameState.playerX;
            int ty = gameState.playerY;
            int px = Ui.toPixel(tx << 12);
            int py = Ui.toPixel(ty << 12);
            // Angle normalized to 0..359: -30 becomes 330.
            int angle = gameState.angle % 360;
            if (angle < 0) {
                angle += 360;
            }
            int facing = gameState.direction();
            int flip = 0;
            // Facing -1 selects transform 2 for the character sprite.
            if (facing == -1) {
                flip = 2;
            }
            int oldState = this.playerAnimState;
            this.animAccumulator += this.scrollDelta;
            // Frames advance once per full 100 of accumulated scroll, with the remainder kept: 80
            // plus a delta of 150 gives two frames and leaves 30.
            while (this.animAccumulator > 100) {
                this.animAccumulator -= 100;
                this.animFrame++;
            }
            // The landing pose covers 100 to 300 ms after landTime; boosting also uses the exhaust
            // row.
            boolean landed = gameState.clock - gameState.landTime < 300 && gameState.clock - gameState.landTime > 100;
            boolean exhaust = landed || gameState.boosting;
            if (exhaust) {
                this.playerAnimState = 6;
                // Exhaust frames alternate every 100 ms. While boosting, a boostLevel under 819
                // moves them to frames 3 and 4 and one under 1365 fixes frame 2; the landing pose
                // always uses frame 2.
                this.animFrame = (this.animTime / 100) % 2;
                if (!landed) {
                    if (gameState.boostLevel < 819) {
                        this.animFrame += 3;
                    } else if (gameState.boostLevel < 1365) {
                        this.animFrame = 2;
                    }
                } else {
                    this.animFrame = 2;
                }
            } else if (!gameState.crashed && !gameState.falling) {
                // Row 5 is used in states 6 and 13, and in the first 2000 ms of state 2 while
                // nothing is in contact.
                if (ModeManager.state() == 6 || ModeManager.state() == 13 || (Entities.contactCount == 0 && gameState.phaseTime() < 2000 && ModeManager.state() == 2)) {
                    this.playerAnimState = 5;
                } else if (Entities.contactCount == 0 && gameState.actionTime() > 300) {
                    this.playerAnimState = 2;
                } else if (ModeManager.state() == 4) {
                    this.playerAnimState = 4;
                    this.animFrame = this.animTime / 200;
                } else {
                    // While already in row 1, frames cycle through eight every 100 ms, counted
                    // backwards when facing -1; character 2 drops the transform in that case.
                    if (this.playerAnimState == 1) {
                        this.animFrame = (this.animTime / 100) % 8;
                        if (facing == -1) {
                            if (gameState.character == 2) {
                                flip = 0;
                            }
                            this.animFrame = 8 - this.animFrame;
                        }
                    } else {
                        // Outside row 1, the frame comes from the angle in steps of 60 degrees.
                        this.animFrame = angle / 60;
                    }
                    // Above speed 60 on a frame that is a multiple of 8, the row switches to 1.
                    // Below speed 30 on such a frame it switches to 0. Otherwise rows 0 and 1 are
                    // kept and any other row becomes 0.
                    if (gameState.getSpeed() > 60 && this.animFrame % 8 == 0) {
                        this.playerAnimState = 1;
                    } else if (gameState.getSpeed() >= 30 || this.animFrame % 8 != 0) {
                        if (this.playerAnimState != 1 && this.playerAnimState != 0) {
                            this.playerAnimState = 0;
                        }
                    } else {
                        this.playerAnimState = 0;
                    }
                }
            } else {
                // Crashed or falling players use row 3, without the transform, with frames every
                // 200 ms.
                this.playerAnimState = 3;
                this.animFrame = this.animTime / 200;
                flip = 0;
            }
            if (oldState != this.playerAnimState) {
                this.animFrame = 0;
            }
            // Each row holds eight frames, so row 1 frame 3 is index 11. abs keeps a negative
            // frame count inside the row.
            int frameIndex = Math.abs(this.animFrame % 8) + (this.playerAnimState * 8);
            if (gameState.character != 2 || this.playerAnimState != 0 || facing != -1) {
                this.characterSprite.drawTransformed(this.graphics, px, py, frameIndex, flip);
            } else {
                this.characterSprite.drawTransformed(this.graphics, px - 2, py, frameIndex, flip);
            }
            if (exhaust) {
                Image ballImage = this.ballSprite.image;
                // With exhaust, a 34 by 17 region from column 136 of the ball image is drawn on
                // each side above the player, and the ball itself is not drawn.
                this.graphics.drawRegion(ballImage, 136, 0, 34, 17, 0, px - 17, py - 17, 3);
                this.graphics.drawRegion(ballImage, 136, 0, 34, 17, 0, px + 17, py - 17, 3);
                return;
            }
            // The ball frame runs down as the angle grows, from 16 at 0 degrees to 1 at 359
            // degrees.
            this.ballSprite.draw(this.graphics, px, py, 16 - (angle / 23));
        }
    }

    private void drawPlatformSegment(int x1, int y1, int x2, int y2, int length, int baseFrame, boolean highlighted, int off) {
        // Stamps are at most 10 px apart: a length of 25 gives 3 steps and 4 stamps, because both
        // ends are drawn.
        int steps = length / 10;
        if (steps * 10 < length) {
            steps++;
        }
        if (steps > 0) {
            // Stepping uses 12 fractional bits so that the small per-step deltas do not round
            // away.
            int dx = ((x2 - x1) << 12) / steps;
            int dy = ((y2 - y1) << 12) / steps;
            int steps2 = steps + 1;
            int fx = x1 << 12;
            int fy = y1 << 12;
            // Frames without highlight are 7 further on than the highlighted ones.
            int frame = highlighted ? baseFrame : baseFrame + 7;
            for (int k = 0; k < steps2; k++) {
                this.platformSprite.draw(this.graphics, fx >> 12, fy >> 12, frame);
                fx += dx;
                fy += dy;
                if (off > 0) {
                    // With a positive drop, each later stamp's y is run through MathUtil.mul with
                    // off + 4096, so the effect builds up along the segment.
                    fy = MathUtil.mul(fy, off + 4096);
                }
            }
        }
    }

    private static boolean hasFlag(int a, int b) {
        // True only when some shared bit gives a positive result.
        return (a & b) > 0;
    }

    public final void initPath() {
        int entity = 0;
        int[] types = Entities.entityTypes();
        int i = 0;
        // The path starts at the first type 1 entity, or at entity 0 when there is none.
        while (true) {
            if (i >= types.length) {
                break;
            } else if (types[i] == 1) {
                entity = i;
                break;
            } else {
                i++;
            }
        }
        int step = 0;
        // Follows linkedEntity for 16 steps and stops at -1: a chain 3, 7, end gives 3, 7, then -1
        // in every later slot.
        while (step < this.pathIndices.length) {
            this.pathIndices[step] = entity;
            if (entity != -1) {
                entity = gameState.linkedEntity(entity);
            }
            step++;
        }
    }

    private void drawLinks() {
        int[] types = Entities.entityTypes();
        Point[] positions = Entities.entityPositions();
        for (int i = 0; i < types.length; i++) {
            int x = Ui.toPixel(positions[i].x);
            int y = Ui.toPixel(positions[i].y);
            int[] params = Entities.entityParams(i);
            switch (types[i]) {
                case 2: {
                    int flags = params[2];
                    if (hasFlag(flags, 8)) {
                        int pair = params[2] >> 8;
                        for (int j = i + 1; j < types.length; j++) {
                            if (j != i && types[j] == 2 && (Entities.entityParams(j)[2] >> 8) == pair) {
                                int pairX = Ui.toPixel(positions[j].x);
                                int pairY = Ui.toPixel(positions[j].y);
                                Ui.drawLine(this.graphics, x - 10, y, pairX - 10, pairY, 12632256, 8421504);
                                Ui.drawLine(this.graphics, x + 10, y, pairX + 10, pairY, 12632256, 8421504);
                                break;
                            }
                        }
                        break;
                    }
                    int linked;
                    // Flag 128 draws a single line to the linked entity when there is one.
                    if (hasFlag(flags, 128) && (linked = gameState.linkedEntity(i)) != -1) {
                        int linkX = Ui.toPixel(positions[linked].x);
                        int linkY = Ui.toPixel(positions[linked].y);
                        Ui.drawLine(this.graphics, x, y, linkX, linkY, 12632256, 8421504);
                    }
                    break;
                }
                case 5: {
                    boolean notOnPath = true;
                    // Type 5 entities on the path from initPath get no link line.
                    for (int j = 0; j < this.pathIndices.length; j++) {
                        if (this.pathIndices[j] == i) {
                            notOnPath = false;
                            break;
                        }
                    }
                    int linked;
                    if (notOnPath && (linked = gameState.linkedEntity(i)) != -1) {
                        int linkX = Ui.toPixel(positions[linked].x);
                        int linkY = Ui.toPixel(positions[linked].y);
                        Ui.drawLine(this.graphics, x, y, linkX, linkY, 12632256, 8421504);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private boolean isOnScreen(int x, int y, int type, int index) {
        int dx = x - this.cameraX;
        int dy = y - this.cameraY;
        switch (type) {
            case 2: {
                int[] params = Entities.entityParams(index);
                int i5 = params[4];
                // Type 2 entities are culled only vertically, 50 px outside the view, and only
                // when params[4] is 0 and the entity has not been triggered.
                if (i5 == 0 && Entities.triggerTimes[index] == 0 && (dy < -50 || dy > super.viewHeight + 50)) {
                    return false;
                }
                break;
            }
            case 3:
            case 4:
            case 6:
            case 11:
            case 12:
            case 15:
                // Pickups and other small entities are culled on both axes with a 50 px margin.
                if (dx < -50 || dy < -50 || dx > super.viewWidth + 50 || dy > super.viewHeight + 50) {
                    return false;
                }
                return true;
            case 16:
                // The goal position is recorded before the culling test and then falls through to
                // the vertical-only test of type 18, so the arrow target is kept up to date even
                // off-screen.
                this.targetX = x;
                this.targetY = y;
            case 18:
                if (dy < -50 || dy > super.viewHeight + 50) {
                    return false;
                }
                return true;
            default:
                break;
        }
        return true;
    }

    // Computes the map scroll limits from the positions of the type 7 entities.
    public static void computeBounds(int[] types, Point[] positions) {
        // There must be at least one type 7 entity, since the scans start from xs[0]. The limits
        // are converted with toPixel; the smallest y is not used.
        int count = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == 7) {
                count++;
            }
        }
        int[] xs = new int[count];
        int[] ys = new int[count];
        int n = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == 7) {
                xs[n] = positions[i].x;
                ys[n] = positions[i].y;
                n++;
            }
        }
        int maxX = xs[0];
        for (int i = 0; i < xs.length; i++) {
            if (xs[i] > maxX) {
                maxX = xs[i];
            }
        }
        int minX = xs[0];
        for (int i = 0; i < xs.length; i++) {
            if (xs[i] < minX) {
                minX = xs[i];
            }
        }
        int maxY = ys[0];
        for (int i = 0; i < ys.length; i++) {
            if (ys[i] > maxY) {
                maxY = ys[i];
            }
        }
        minMapX = Ui.toPixel(minX);
        maxMapX = Ui.toPixel(maxX);
        maxMapY = Ui.toPixel(maxY);
    }

    private void drawEntities() {
        int[] types = Entities.entityTypes();
        Point[] positions = Entities.entityPositions();
        // One bob offset is shared per frame by bananas, bunches and type 21 texts, so they move
        // together.
        int offY = Ui.toScreen(Ui.oscillate(0, 5, 20, gameState.clock));
        int px = 0;
        int py = 0;
        for (int i = 0; i < types.length; i++) {
            // Inactive entities skip both the culling test and the drawing.
            boolean selectable = Entities.entityActive()[i];
            if (selectable) {
                px = Ui.toPixel(positions[i].x);
                py = Ui.toPixel(positions[i].y);
                selectable = isOnScreen(px, py, types[i], i);
            }
            if (selectable) {
                int[] params = Entities.entityParams(i);
                switch (types[i]) {
                    case 2:
                        drawPlatform(i, px, py, params);
                        break;
                    case 3:
                        this.bananaSprite.draw(this.graphics, px, py + offY, this.animTime / 200);
                        break;
                    case 4:
                        this.bunchSprite.draw(this.graphics, px, py + offY, this.animTime / 200);
                        break;
                    case 6:
                        // Bumpers show frame 1 only while selected, within 300 ms of the action
                        // and with no other entity active; spikes below use the same rule.
                        if (i != gameState.selectedEntity || (gameState.activeEntity != -1 && gameState.activeEntity != gameState.selectedEntity) || gameState.actionTime() >= 300) {
                            this.bumperSprite.draw(this.graphics, px, py, 0);
                            break;
                        } else {
                            this.bumperSprite.draw(this.graphics, px, py, 1);
                            break;
                        }
                    case 11:
                        if (i != gameState.selectedEntity || (gameState.activeEntity != -1 && gameState.activeEntity != gameState.selectedEntity) || gameState.actionTime() >= 300) {
                            this.spikeSprite.draw(this.graphics, px, py, 0);
                            break;
                        } else {
                            this.spikeSprite.draw(this.graphics, px, py, 1);
                            break;
                        }
                    case 12:
                        drawSwitch(px, py, params);
                        break;
                    case 15:
                        this.wormholeSprite.draw(this.graphics, px, py, this.animTime / 200);
                        break;
                    case 16:
                        drawGoal(i, params);
                        break;
                    case 18:
                        drawConveyor(i, params);
                        break;
                    case 19:
                        drawTrampoline(i, px, py);
                        break;
                    case 20:
                        drawRope(i);
                        break;
                    case 21: {
                        int w = GameDisplay.screenWidth() + -100;
                        // Type 21 shows text 251 plus params[2], wrapped to screen width - 100 and
                        // centered on the entity.
                        ByteText text = ResourceLoader.texts[251 + params[2]];
                        Ui.smallFont.drawWrapped(this.graphics, px - (w / 2), py + offY, w, 100, text.data, 0);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    private void drawRope(int entity) {
        int linked = gameState.linkedEntity(entity);
        // A rope is drawn only while it has a link, from its first point to the next, and is
        // skipped when either point is null.
        if (linked != -1) {
            int first = Entities.firstPoint(entity);
            Point from = Entities.points[first];
            Point to = Entities.points[first + 1];
            if (from != null && to != null) {
                int x = Ui.toPixel(from.x);
                int y = Ui.toPixel(from.y);
                Ui.drawLine(this.graphics, x, y, Ui.toPixel(to.x), Ui.toPixel(to.y), 11184810, 5263440);
            }
        }
    }

    private void drawTrampoline(int entity, int x, int y) {
        int lift = 0;
        if (entity == gameState.selectedEntity && (gameState.activeEntity == -1 || gameState.activeEntity == gameState.selectedEntity)) {
            // The top is raised 7 px and drops by 1 every 50 ms of action time: at 120 ms the lift
            // is 5. Only the selected trampoline lifts, and only while no other entity is active.
            lift = 7 - (gameState.actionTime() / 50);
            if (lift < 0) {
                lift = 0;
            }
        }
        // Frame 1 is the base, 5 px lower; frame 0 is the top, raised by the lift.
        this.trampolineSprite.draw(this.graphics, x, y + 5, 1);
        this.trampolineSprite.draw(this.graphics, x, y - lift, 0);
    }

    private void drawSwitch(int x, int y, int[] params) {
        int frame = 0;
        // params[1] values 1, 2 and 3 select transforms 3, 5 and 6, and any other value selects 0;
        // params[0] is the frame.
        switch (params[1]) {
            case 1:
                frame = 3;
                break;
            case 2:
                frame = 5;
                break;
            case 3:
                frame = 6;
                break;
            default:
                break;
        }
        this.switchSprite.drawTransformed(this.graphics, x, y, params[0], frame);
    }

    private void drawConveyor(int entity, int[] params) {
        int first = Entities.firstPoint(entity);
        int left = Ui.toPixel(Entities.points[first].x);
        int y = Ui.toPixel(Entities.points[first].y);
        int right = Ui.toPixel(Entities.points[first + 1].x);
        // Belt phase steps every 100 ms, in the direction of params[0]'s sign. With animTime 1700
        // and a positive direction, shift is 17, -17 % 3 = -2 becomes 1, and offset is 1, giving
        // start frame 1, middle 4 and end 7.
        int shift = (this.animTime * (params[0] > 0 ? 1 : -1)) / 100;
        int phase = (-shift) % 3;
        if (phase < 0) {
            phase += 3;
        }
        int offset = 2 - phase;
        int startFrame = offset;
        int endFrame = 6 + offset;
        int endWidth = this.conveyorSprite.frameWidth(endFrame);
        int x = left;
        this.conveyorSprite.draw(this.graphics, x, y, startFrame);
        x += this.conveyorSprite.frameWidth(startFrame);
        int midFrame = offset % 3 + 3;
        int midWidth = this.conveyorSprite.frameWidth(midFrame);
        // Middle tiles repeat while they leave room for the end cap, which goes right after the
        // last one.
        while (x < right - endWidth) {
            this.conveyorSprite.draw(this.graphics, x, y, midFrame);
            x += midWidth;
        }
        this.conveyorSprite.draw(this.graphics, x, y, endFrame);
    }

    private void drawGoal(int entity, int[] params) {
        int first = Entities.firstPoint(entity);
        // The goal row sits 4 px below its first point, and x0 is that point's x shifted down 12
        // bits.
        int y = 4 + Ui.toPixel(Entities.points[first].y);
        int w0 = params[0];
        int w1 = params[1];
        // params[2] is split in half and used for both part 2 and part 3, so parts run left to
        // right as w0, w1, half, half, params[3], params[4].
        int w2 = params[2] >> 1;
        int w4 = params[3];
        int w5 = params[4];
        int x0 = Entities.points[first].x >> 12;
        int x1 = x0 + w0;
        int x2 = x0 + w0 + w1;
        int x3 = x0 + w0 + w1 + w2;
        int x4 = x0 + w0 + w1 + w2 + w2;
        int x5 = x0 + w0 + w1 + w2 + w2 + w4;
        // Parts 0 to 2 are tiled from their right end leftwards and parts 3 to 5 rightwards, which
        // lets each stop early once it leaves the view.
        drawGoalPart(x2, y, w2, 2);
        drawGoalPart(x1, y, w1, 1);
        drawGoalPart(x0, y, w0, 0);
        drawGoalPart(x3, y, w2, 3);
        drawGoalPart(x4, y, w4, 4);
        drawGoalPart(x5, y, w5, 5);
    }

    private void drawPlatform(int entity, int x, int y, int[] params) {
        int frame = -1;
        int flags = params[2];
        boolean highlighted = false;
        int first = Entities.firstPoint(entity);
        int segments = Entities.segmentCount(entity);
        int drop = 0;
        // Flag 64 platforms start dropping 1000 ms after their trigger, by 1 for every 4 ms: at
        // 1400 ms the drop is 100.
        if (hasFlag(flags, 64) && Entities.triggerTimes[entity] != 0 && gameState.clock - Entities.triggerTimes[entity] > 1000) {
            drop = (gameState.clock - Entities.triggerTimes[entity] - 1000) / 4;
        }
        for (int i = 0; i < segments; i++) {
            // The frame is chosen once, on the first segment, by flag priority: 8, 64, 1, 16, 2,
            // 128, otherwise 2.
            if (frame == -1) {
                frame = 2;
                if (hasFlag(flags, 8)) {
                    frame = 6;
                } else if (hasFlag(flags, 64)) {
                    frame = 5;
                } else if (hasFlag(flags, 1)) {
                    frame = 0;
                } else if (hasFlag(flags, 16)) {
                    frame = 3;
                } else if (hasFlag(flags, 2)) {
                    frame = 4;
                } else if (hasFlag(flags, 128)) {
                    frame = 1;
                }
                highlighted = entity == gameState.highlightedEntity;
            }
            // Each segment runs from one point to the next. The first segment's length is doubled
            // unless the platform has exactly two segments.
            drawPlatformSegment(Ui.toPixel(Entities.points[first].x), Ui.toPixel(Entities.points[first].y), Ui.toPixel(Entities.points[first + 1].x), Ui.toPixel(Entities.points[first + 1].y), Ui.toPixel((Entities.segmentLength(entity, i) << 12) * ((i != 0 || segments == 2) ? 1 : 2)), frame, highlighted, drop);
            first++;
        }
        // The pivot is drawn only when at least one segment was drawn and the platform is not
        // dropping.
        if (frame != -1 && drop == 0) {
            this.graphics.drawImage(this.pivotImage, x, y + 4, 3);
        }
    }

    private void drawGoalPart(int x, int y, int width, int part) {
        int frame;
        int left = Ui.toScreen(x);
        int pixelWidth = Ui.toScreen(width);
        // Each part is at least two 16 px tiles wide.
        int tiles = pixelWidth / 16;
        if (tiles < 2) {
            tiles = 2;
        }
        // Parts 3 to 5 use sheet rows 2, 1 and 0, with one extra tile (two for part 5), drawn left
        // to right with transform 2 and stopping past the right of the view.
        if (part > 2) {
            int count = tiles + 1;
            if (part == 5) {
                count++;
            }
            int row = 3 - part + 2;
            for (int i = 0; i < count; i++) {
                int tileX = left + (i * 16);
                if (tileX > super.viewWidth + this.cameraX + 8) {
                    return;
                }
                int base = row * 3;
                if (i == 0) {
                    frame = base + 2;
                } else if (i != count - 1) {
                    frame = base + 1;
                } else {
                    frame = base;
                }
                this.goalSprite.drawTransformed(this.graphics, tileX, y, frame, 2);
            }
            return;
        }
        int last = tiles;
        int first = 0;
        if (part == 0) {
            first = -1;
        }
        // Parts 0 to 2 are drawn from the right end back to the left, with part 0 one tile longer.
        // A 48 px part 1 gives stamps at 48, 32, 16 and 0 with frames 5, 4, 4 and 3, stopping once
        // past the left of the view.
        for (int i = last; i >= first; i--) {
            int tileX = left + (i * 16);
            if (tileX < this.cameraX - 8) {
                return;
            }
            int base = part * 3;
            if (i == last) {
                frame = base + 2;
            } else if (i != first) {
                frame = base + 1;
            } else {
                frame = base;
            }
            this.goalSprite.drawTransformed(this.graphics, tileX, y, frame, 0);
        }
    }

    public final void effectAbove() {
        // Two effects of type 0 spawn 20 px to either side and 30 px above the player.
        super.animator.spawnEffect(gameState.playerX + -20, gameState.playerY + -30, 0);
        super.animator.spawnEffect(gameState.playerX + 20, gameState.playerY + -30, 0);
    }

    public final void effectBeside() {
        super.animator.spawnEffect(gameState.playerX + -20, gameState.playerY + -20, 4);
    }

    public final void effectFollow() {
        int x = gameState.playerX - 17;
        int y = gameState.playerY - 17;
        // A new follow effect spawns only when none is tracked or its slot has gone inactive;
        // otherwise the live one is moved to stay 17 px up and left of the player.
        if (this.followEffectId == -1 || !super.animator.active[this.followEffectId]) {
            this.followEffectId = super.animator.spawnEffect(x, y, 1);
            return;
        }
        if (this.followEffectId != -1) {
            super.animator.setOrigin(this.followEffectId, x, y);
        }
    }

    public final void effectAt(int x, int y) {
        super.animator.spawnEffect(x, y, 2);
    }

    public final void effectCenteredAt(int x, int y) {
        // The position is shifted back by half of the first two emitterParams values for effect 5,
        // so the effect centers on x, y.
        int cx = x - (FrameAnimator.emitterParams[5][0] >> 1);
        int cy = y - (FrameAnimator.emitterParams[5][1] >> 1);
        super.animator.spawnEffect(cx, cy, 5);
    }

    public final void effectBelow() {
        // Only one effect of type 3 at a time, 17 px below the player; it is not moved after it
        // spawns.
        if (this.belowEffectId == -1 || !super.animator.active[this.belowEffectId]) {
            this.belowEffectId = super.animator.spawnEffect(gameState.playerX, gameState.playerY + 17, 3);
        }
    }
}
