package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board extends Ui {
    public static final int[] emptyIntArray = {25, 135, 26, 30, 41, 42};
    public static final int[][] typeSpriteIds = {{21, 165, 40, 16}, {165, 40, 16}, {11, 16}, {24, 40, 16}, {11, 16}};
    public static final int[][] emptyIntTable = {};
    private Font hudPanel;
    public FrameImage shipSprite;
    public FrameImage playerSprite;
    private FrameImage coinSprite;
    private FrameImage gemSprite;
    private FrameImage trailSprite;
    private FrameImage tileSprite;
    private FrameImage buttonSprite;
    private FrameImage cardSprite;
    private FrameImage chainSprite;
    private FrameImage mineSprite;
    private FrameImage flagSprite;
    private FrameImage lavaSprite;
    private FrameImage stoneSprite;
    private FrameImage[] playerSprites;
    private FrameImage playerIcon;
    private Image markerImage;
    private Image headerImage;
    private Image hintImage;
    private Image barImage;
    private int cameraX;
    private int cameraY;
    private int lastCameraX;
    private int lastCameraY;
    private int halfWidth;
    private int halfHeight;
    private int targetX;
    private int targetV;
    private int[] pathIndices = new int[16];
    private Graphics graphics;
    private int pickupIconId = -1;
    private int hintIconId = -1;
    private int scrollDelta;
    private int animTime;
    public int backgroundOffset;
    public int animFrame;
    public int animAccumulator;
    public int playerAnimState;
    public boolean hintExpired;
    public int prevCameraX;
    public int prevCameraY;
    public int hintStartTime;
    public int currentHint;
    public static boolean atTop = true;
    public static boolean atBottom = true;
    public static boolean atLeft = true;
    public static boolean atRight = true;
    public static int minMapX;
    public static int maxMapX;
    public static int maxMapY;

    public final void applyScroll(int delta) {
        this.scrollDelta = 0;
        this.animTime = gameState.clock;
        if (ModeManager.state() != 9) {
            this.scrollDelta = delta;
            super.animator.update(this.scrollDelta);
        }
    }

    public final void loadSprites() {
        super.animator.renderer = GameDisplay.resources.getFrame(17L);
        Ui.createScene(GameDisplay.screenWidth(), GameDisplay.screenHeight(), this.backgroundOffset, false);
        if (this.hudPanel == null) {
            this.hudPanel = new Font();
            this.hudPanel.setGlyphs(GameDisplay.resources.getFrame(13L), 1, 0);
            this.cardSprite = new FrameImage();
            this.cardSprite.initGrid(GameDisplay.resources.getImage(18L), 46, 13, 22, 9);
            this.tileSprite = new FrameImage();
            this.tileSprite.initGrid(GameDisplay.resources.getImage(12L), 16, 18, 8, 6);
            this.mineSprite = new FrameImage();
            this.mineSprite.initGrid(GameDisplay.resources.getImage(20L), 52, 12, 26, 6);
            this.markerImage = GameDisplay.resources.getImage(16L);
            this.flagSprite = new FrameImage();
            this.flagSprite.initStrip(GameDisplay.resources.getImage(21L), 2);
            this.stoneSprite = new FrameImage();
            this.stoneSprite.initStrip(GameDisplay.resources.getImage(24L), 2);
            this.playerIcon = new FrameImage();
            this.playerIcon.initStrip(GameDisplay.resources.getImage(14L), 4);
            this.lavaSprite = new FrameImage();
            this.lavaSprite.initStrip(GameDisplay.resources.getImage(23L), 4);
            this.buttonSprite = new FrameImage();
            this.buttonSprite.initStrip(GameDisplay.resources.getImage(26L), 2);
            this.trailSprite = new FrameImage();
            this.trailSprite.initGrid(GameDisplay.resources.getImage(9L), 10, 16, 5, 4);
            this.coinSprite = GameDisplay.resources.getFrame(10L);
            this.gemSprite = GameDisplay.resources.getFrame(11L);
            this.chainSprite = GameDisplay.resources.getFrame(19L);
            this.headerImage = GameDisplay.resources.getImage(15L);
            this.hintImage = GameDisplay.resources.getImage(22L);
            this.barImage = GameDisplay.resources.getImage(25L);
        }
        if (this.playerSprites == null) {
            this.playerSprites = new FrameImage[4];
        }
        if (this.playerSprites[gameState.vehicle] == null) {
            this.shipSprite = new FrameImage();
            this.shipSprite.initStrip(GameDisplay.resources.getImage(GameAssets.BALL_ASSETS[gameState.vehicle]), 16);
            this.playerSprites[gameState.vehicle] = this.shipSprite;
        }
        this.shipSprite = this.playerSprites[gameState.vehicle];
        this.playerSprite = GameDisplay.resources.getFrame(GameAssets.CHARACTER_ASSETS[gameState.character]);
    }

    public final void render(Graphics g) {
        if (g != null && gameState != null && gameState.ready) {
            this.graphics = g;
            this.halfWidth = GameDisplay.screenWidth() / 2;
            this.halfHeight = GameDisplay.screenHeight() / 2;
            updateCamera();
            drawWorld();
            switch (ModeManager.state()) {
                case 0:
                case 5:
                    Ui.paintOverlay(this.graphics, ModeManager.state() == 0);
                    break;
                case 1:
                    drawPlayerCard();
                    drawHelpIcon();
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
                    buildMenu();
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
                default:
                    drawHud();
                    drawHelpIcon();
                    break;
            }
            drawButtons();
            return;
        }
    }

    private void updateCamera() {
        if (ModeManager.state() != 9) {
            if (ModeManager.state() != 10) {
                this.prevCameraX = this.lastCameraX;
                this.prevCameraY = this.lastCameraY;
                this.lastCameraX = this.cameraX;
                this.lastCameraY = this.cameraY;
            }
            int tileX = gameState.viewX;
            int tileY = gameState.viewY;
            if (tileY < 0) {
                tileY = 0;
            }
            this.cameraX = Ui.toPixel(tileX << 12) - this.halfWidth;
            this.cameraY = Ui.toPixel(tileY << 12) - (GameDisplay.screenHeight() / 3);
            if (ModeManager.state() == 10) {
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
                this.cameraX = (this.cameraX + this.lastCameraX + this.prevCameraX) / 3;
                this.cameraY = (this.cameraY + this.lastCameraY + this.prevCameraY) / 3;
            }
        }
    }

    private void drawWorld() {
        applyCamera();
        this.graphics.translate(-this.cameraX, -this.cameraY);
        drawSelectedLinks();
        drawEntities();
        if (ModeManager.state() != 5 && ModeManager.state() != 0 && ModeManager.state() != 1) {
            if (gameState.mode == 3) {
                drawOrbit();
            }
            try {
                if (ModeManager.state() != 12) {
                    drawPlayer();
                }
            } catch (Throwable th) {
            }
        } else {
            this.graphics.drawImage(this.hintImage, Ui.toScreenX(gameState.playerX), Ui.toScreenX(gameState.playerY) + -30 + Ui.calculateAnimationEase(0, 10, 15), 3);
        }
        drawOverlay();
        this.graphics.translate(this.cameraX, this.cameraY);
    }

    private void drawOrbit() {
        if (gameState.replayX != null) {
            int min = Math.min(gameState.replayLength, (gameState.elapsed - 250) / 250);
            if (min > 399) {
                min = 399;
            } else if (min < 0) {
                return;
            }
            if (gameState.replayVehicle != -1) {
                if (this.playerSprites == null) {
                    this.playerSprites = new FrameImage[4];
                }
                if (this.playerSprites[gameState.replayVehicle] == null) {
                    this.playerSprites[gameState.replayVehicle] = new FrameImage();
                    this.playerSprites[gameState.replayVehicle].initStrip(GameDisplay.resources.getImage(GameAssets.BALL_ASSETS[gameState.replayVehicle]), 16);
                }
            }
            int x1 = gameState.replayX[min];
            int y1 = gameState.replayY[min];
            if (min != gameState.replayLength) {
                short nextX = gameState.replayX[min + 1];
                short nextY = gameState.replayY[min + 1];
                int frac = (gameState.elapsed - 250) % 250;
                int dx = nextX - x1;
                int dy = nextY - y1;
                int stepX = dx * frac;
                int stepY = dy * frac;
                int offX = stepX / 250;
                int offY = stepY / 250;
                x1 += offX;
                y1 += offY;
            }
            if (gameState.replayVehicle != -1) {
                this.playerSprites[gameState.replayVehicle].draw(this.graphics, Ui.toScreenX(x1), Ui.toScreenX(y1), gameState.elapsed / 100);
            }
        }
    }

    // Draws a titled stat row once the result phase has passed the given time.
    private int drawPanelRow(int x, int y, int w, int h, int count, int limit) {
        if (gameState.phaseTime() > limit) {
            x = drawPanelValues(Ui.font.drawText(this.graphics, this.halfWidth, x, y), w, h, count) + Ui.smallFont.height;
        }
        return x;
    }

    private int drawPanelValues(int row, int unit, int count, int total) {
        Ui.smallFont.align = 0;
        Ui.smallFont.drawNumber(this.graphics, 30, row, unit, 1);
        Ui.smallFont.align = 0;
        Ui.smallFont.drawText(this.graphics, 90, row, 97);
        Ui.smallFont.drawNumber(this.graphics, 105, row, count, 1);
        Ui.smallFont.drawText(this.graphics, 130, row, 98);
        return Ui.smallFont.drawNumber(this.graphics, 150, row, total, 6);
    }

    private void drawStats() {
        int row1;
        Ui.font.align = 1;
        if (gameState.mode != 3) {
            int row2 = drawPanelRow(drawPanelRow(30, 87, gameState.lap * 100, gameState.bonusCount, gameState.bonusTotal, 750), 90, gameState.trickTotal / gameState.trickCount, gameState.trickCount, gameState.trickTotal, 1500);
            if (Levels.currentType != 3) {
                row1 = drawPanelRow(row2, 99, 1000, gameState.pickupCount, gameState.pickupCount * 1000, 2250);
            } else {
                row1 = row2;
            }
            if (gameState.phaseTime() > 3000) {
                int row2_1 = Ui.font.drawText(this.graphics, this.halfWidth, row1, 100);
                Ui.font.drawNumber(this.graphics, this.halfWidth, row2_1, Math.min(gameState.grandTotal, (gameState.grandTotal * (gameState.phaseTime() - 3000)) / 1500), 0);
            }
        } else {
            drawResults2();
        }
    }

    private void drawResults() {
        int triggeredCount = 0;
        for (int i2 = 0; i2 < Entities.triggerTimes.length; i2++) {
            if (Entities.triggerTimes[i2] != 0) {
                triggeredCount++;
            }
        }
        int i7 = 0;
        switch (ModeManager.state()) {
            case 11:
                if (Levels.currentType + 1 < 3) {
                    i7 = 59;
                    break;
                } else {
                    if (gameState.newRecord) {
                    }
                    i7 = 38;
                    break;
                }
            case 14:
                i7 = 8;
                break;
            case 15:
                if (gameState.mode != 3) {
                    i7 = 85;
                    break;
                } else {
                    return;
                }
            default:
                i7 = 103;
                break;
        }
        Ui.font.align = 1;
        int a1 = Ui.font.drawText(this.graphics, this.halfWidth, 20, i7);
        int i3 = a1 + 10;
        int i5 = i3;
        switch (ModeManager.state()) {
            case 11:
                Ui.smallFont.align = 1;
                if (Levels.currentType + 1 < 3) {
                    int a2 = Ui.smallFont.drawText(this.graphics, this.halfWidth, i5, 38);
                    i5 = Ui.smallFont.drawText(this.graphics, this.halfWidth, a2, (Levels.currentType + 1) + 32);
                    break;
                } else if (!gameState.newRecord) {
                    i5 = Ui.smallFont.drawText(this.graphics, this.halfWidth, i5, 37);
                    break;
                } else {
                    i5 = Ui.smallFont.drawText(this.graphics, this.halfWidth, i5, 35);
                    break;
                }
            case 14:
                break;
            case 15:
                if (gameState.mode == 2 || gameState.mode == 4) {
                    int best = 0;
                    int bestIndex = 0;
                    for (int i6 = 0; i6 < ModeManager.results.length; i6++) {
                        int score = ModeManager.results[i6][1];
                        if (best < score) {
                            best = score;
                            bestIndex = i6;
                        }
                    }
                    if (best != 0) {
                        int a2 = Ui.font.drawText(this.graphics, this.halfWidth, i5, 124 + bestIndex);
                        i5 = Ui.font.drawText(this.graphics, this.halfWidth, a2, 17);
                        for (int i6 = 0; i6 < ModeManager.results.length; i6++) {
                            Ui.smallFont.align = 0;
                            Ui.smallFont.drawText(this.graphics, 20, i5, 124 + i6);
                            Ui.smallFont.align = 2;
                            i5 = Ui.smallFont.drawNumber(this.graphics, GameDisplay.screenWidth() - 20, i5, ModeManager.results[i6][1], 6);
                        }
                    }
                }
                if (GameDisplay.extraOption) {
                    Ui.smallFont.align = 1;
                    int textHeight = countSteps(Ui.smallFont, 173, GameDisplay.screenWidth() - 20);
                    ByteText t1 = ResourceLoader.texts[173];
                    Ui.smallFont.drawWrapped(this.graphics, 10, i5, GameDisplay.screenWidth() - 20, textHeight, t1.data, 0);
                    i5 += textHeight;
                }
                break;
            default:
                Ui.smallFont.align = 0;
                for (int i6 = 0; i6 < emptyIntArray.length; i6++) {
                    i5 = Ui.smallFont.drawText(this.graphics, 10, i5, emptyIntArray[i6]);
                }
                int right = GameDisplay.screenWidth() - 10;
                int i8 = i3;
                Ui.smallFont.align = 2;
                int c = Ui.drawTimeDelta(Ui.smallFont, this.graphics, right, i8, gameState.totalTime);
                int c2 = Ui.drawTimeDelta(Ui.smallFont, this.graphics, right, c, gameState.bestLap);
                int a3 = Ui.smallFont.drawNumber(this.graphics, right, c2, gameState.distance / 10000, 4);
                int a4 = Ui.smallFont.drawNumber(this.graphics, right, a3, gameState.distance / gameState.elapsed, 4);
                int a5 = Ui.smallFont.drawNumber(this.graphics, right, a4, triggeredCount, 4);
                i5 = Ui.smallFont.drawNumber(this.graphics, right, a5, gameState.lap, 4);
                break;
        }
        gameState.menuItems = new int[typeSpriteIds[gameState.mode].length];
        int listIcon = -1;
        int hintY = (i5 + 20) - 19;
        if (gameState.menuState == 0) {
            for (int i9 = 0; i9 < gameState.menuItems.length; i9++) {
                gameState.menuItems[i9] = typeSpriteIds[gameState.mode][i9];
            }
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

    private void drawResults2() {
        int b;
        Ui.font.align = 1;
        if (gameState.elapsed < CodeEntryScreen.gameScreen.levelStars[gameState.track] || CodeEntryScreen.gameScreen.levelStars[gameState.track] == 0) {
            b = Ui.drawTime(Ui.font, this.graphics, this.halfWidth, Ui.font.drawText(this.graphics, this.halfWidth, 30, 134), gameState.elapsed);
        } else {
            int a1 = Ui.font.drawText(this.graphics, this.halfWidth, 30, 135);
            int b2 = Ui.drawTime(Ui.font, this.graphics, this.halfWidth, a1, CodeEntryScreen.gameScreen.levelStars[gameState.track]) + 6;
            Ui.font.align = 2;
            Ui.drawTimeDelta(Ui.font, this.graphics, GameDisplay.screenWidth() - 20, b2, gameState.elapsed - CodeEntryScreen.gameScreen.levelStars[gameState.track]);
            Ui.font.align = 0;
            b = Ui.drawTime(Ui.font, this.graphics, 20, b2, gameState.elapsed);
        }
        int i2 = b + 6;
        int[] is = new int[ModeManager.results.length];
        for (int i3 = 0; i3 < is.length; i3++) {
            is[i3] = i3;
        }
        for (int i4 = 0; i4 < ModeManager.results.length; i4++) {
            int i5 = is[i4];
            Ui.smallFont.align = 0;
            Ui.smallFont.drawText(this.graphics, 20, i2, 137 + i4);
            Ui.smallFont.align = 1;
            if (ModeManager.results[i5][5] != 0) {
                Ui.drawTime(Ui.smallFont, this.graphics, this.halfWidth, i2, ModeManager.results[i5][5]);
                Ui.smallFont.align = 2;
                int i6 = ModeManager.results[i5][5] - CodeEntryScreen.gameScreen.levelStars[gameState.track];
                if (i6 == ModeManager.results[i5][5]) {
                    i6 = 0;
                }
                i2 = Ui.drawTimeDelta(Ui.smallFont, this.graphics, GameDisplay.screenWidth() - 20, i2, i6);
            } else {
                Ui.smallFont.drawText(this.graphics, GameDisplay.screenWidth() - 20, i2, new byte[0]);
                i2 = Ui.smallFont.drawText(this.graphics, this.halfWidth, i2, new byte[0]);
            }
        }
        gameState.menuItems = new int[1];
        gameState.menuItems[0] = 4;
        drawList(-1, i2 + 20);
    }

    private void drawBanner(int x, int y, int w) {
        int y2 = y - 8;
        this.graphics.setClip(x, y2, w - 16, 16);
        this.graphics.drawImage(this.barImage, x, y2, 20);
        this.graphics.setClip(x + w + -16, y2, 17, 16);
        this.graphics.drawImage(this.barImage, x + w - 16 - 112, y2, 20);
        this.graphics.setClip(0, 0, GameDisplay.screenWidth(), GameDisplay.screenHeight());
    }

    private void drawHud() {
        drawTopBar();
        drawEdgeArrows();
        drawHint();
    }

    private void drawTopBar() {
        int right = GameDisplay.screenWidth() - 5;
        this.graphics.drawImage(this.headerImage, this.halfWidth, 5, 17);
        Ui.font.align = 1;
        if (gameState.mode != 3) {
            int time = gameState.countdown;
            if (time < 100) {
                time = 0;
            }
            if (time > 10000 || (time / 200) % 2 == 0) {
                Ui.font.drawNumber(this.graphics, this.halfWidth, 23, time / 1000, 2);
            }
            drawBanner(GameDisplay.screenWidth() - 55, 10, 54);
            drawBanner(GameDisplay.screenWidth() - 71, 30, 70);
            this.playerIcon.draw(this.graphics, GameDisplay.screenWidth() - 40, 10, gameState.character);
            drawLabel(right, 10, gameState.rank, 2, 2);
            drawLabel(right, 30, LevelLoader.levelCursor, 6, 2);
            drawBanner(1, 10, 54);
            drawBanner(1, 30, 70);
            drawLabel(5, 30, gameState.getSpeed(), 3, 0);
            this.hudPanel.align = 0;
            this.hudPanel.drawText(this.graphics, 37, 30, 101);
            drawLabel(5, 10, gameState.coins, 3, 0);
            this.gemSprite.draw(this.graphics, 45, 10, 0);
        } else {
            Ui.font.drawNumber(this.graphics, this.halfWidth, 17, gameState.elapsed / 1000, 3);
            drawLabel(this.halfWidth, 35, (gameState.elapsed / 10) % 100, 2, 1);
        }
        if (ModeManager.variant() == 3) {
            Ui.font.drawNumber(this.graphics, this.halfWidth - 30, 253, gameState.lap, 3);
            Ui.font.drawChar(this.graphics, this.halfWidth - 8, 253, (byte) 47);
            Ui.font.drawNumber(this.graphics, this.halfWidth + 24, 253, gameState.lapCount, 3);
        }
        if (ModeManager.state() != 9) {
            drawProgressBar();
        }
    }

    private void drawHelpIcon() {
        if (gameState.mode == 2 || gameState.mode == 3 || gameState.mode == 4) {
            Ui.smallFont.align = 0;
            Ui.smallFont.drawText(this.graphics, 15, 50, 137 + gameState.vehicle);
        }
    }

    private void drawLabel(int x, int y, int value, int digits, int color) {
        this.hudPanel.align = color;
        this.hudPanel.drawNumber(this.graphics, x, y, value, digits);
    }

    private void drawButtons() {
        if (ModeManager.state() == 2 || ModeManager.state() == 10) {
            this.buttonSprite.draw(this.graphics, 15, GameDisplay.screenHeight() - 15, 1);
        }
        if (ModeManager.state() != 9) {
            this.buttonSprite.draw(this.graphics, GameDisplay.screenWidth() - 10, GameDisplay.screenHeight() - 10, 0);
        }
        if (ModeManager.state() == 1) {
            Ui.smallFont.align = 0;
            Ui.smallFont.drawText(this.graphics, 5, GameDisplay.screenHeight() - 12, 58);
        } else if (ModeManager.state() == 12 || ModeManager.state() == 15 || ModeManager.state() == 11 || ModeManager.state() == 14 || (ModeManager.state() == 6 && gameState.mode == 3) || ModeManager.state() == 9) {
            Ui.smallFont.align = 0;
            Ui.smallFont.drawText(this.graphics, 5, GameDisplay.screenHeight() - 12, 7);
        }
    }

    private void drawProgressBar() {
        int fill = (gameState.progress * 100) / gameState.progressMax;
        int x = (GameDisplay.screenWidth() >> 1) - 50;
        drawBanner(x - 10, GameDisplay.screenHeight() - 10, 120);
        for (int i3 = 0; i3 < fill / 4; i3++) {
            int color = Ui.blend(12255232, 65280, ((i3 << 8) / 100) * 4);
            this.graphics.setColor(color);
            this.graphics.fillRect(x + (i3 * 4), GameDisplay.screenHeight() - 15, 4, 10);
        }
        this.graphics.setColor(16777215);
    }

    public final void setCurrentHint(int hint) {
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
            int i1 = 0;
            int i2 = 0;
            int elapsed = hintElapsed();
            if (elapsed < 4500) {
                int s1 = this.halfWidth;
                int h1 = MathUtil.fromFixed(MathUtil.sin((elapsed * 7 * 3000) >> 12) * (GameDisplay.screenHeight() >> 1));
                Ui.font.align = 1;
                switch (ModeManager.state()) {
                    case 2:
                    case 4:
                    case 13:
                        if (gameState.mode != 3 && elapsed < 2000 && gameState.showStartText && ModeManager.variant() != 3) {
                            int i3 = 130;
                            if (gameState.startKind == 1) {
                                i3 = 131;
                            } else if (gameState.startKind == 3) {
                                i3 = 132;
                            }
                            Ui.font.drawText(this.graphics, this.halfWidth, this.halfHeight + 25, i3);
                        }
                        break;
                    case 9:
                        return;
                    default:
                        break;
                }
                int i4 = h1;
                if ((gameState.mode == 2 || gameState.mode == 3 || gameState.mode == 4) && this.currentHint == 51) {
                    i4 = Ui.font.drawText(this.graphics, s1, i4, 124 + gameState.vehicle);
                }
                Ui.font.drawText(this.graphics, s1, i4, this.currentHint);
                return;
            }
            this.hintExpired = true;
        }
    }

    private void drawPlayerCard() {
        ByteText t1 = ResourceLoader.texts[177 + gameState.tipIndex()];
        Ui.font.align = 1;
        Ui.font.drawWrapped(this.graphics, 20, 80, GameDisplay.screenWidth() - 40, Ui.font.height * 3, t1.data, 0);
        if (Levels.table[gameState.track][2] != -1) {
            drawBottomRoute();
        }
        drawHint();
    }

    private void drawBottomRoute() {
        int x = GameDisplay.screenWidth() + -20 + -10 + -4;
        ByteText t1 = ResourceLoader.texts[Levels.table[gameState.track][2] + 240];
        int rows = 1;
        int h = Ui.smallFont.height;
        int len = t1.length() - 1;
        byte[] text = t1.data;
        while (Ui.smallFont.drawWrapped(null, 0, 0, x, rows * h, text, 0) < len) {
            rows++;
        }
        int h2 = h * rows;
        int y = (GameDisplay.screenHeight() - h2) + -25;
        drawPanel(y + 2, h2);
        Ui.smallFont.drawWrapped(this.graphics, 15, y + h, x, h2, t1.data, 0);
    }

    private void drawEdgeArrows() {
        int dir = -1;
        int ax = this.targetX - this.cameraX;
        int ay = this.targetV - this.cameraY;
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
            int alpha = 255 - (Math.max(Math.abs(this.targetX - this.cameraX), Math.abs(this.targetV - this.cameraY)) >> 2);
            if (alpha < 0) {
                alpha = 0;
            }
            int color = Ui.blend(16711680, 65280, alpha + Ui.calculateAnimationEase(0, 60, 20));
            if (ModeManager.variant() != 3) {
                Ui.drawArrow(this.graphics, ax, ay, color, dir);
            }
        }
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

    private void drawOverlay() {
        super.animator.render(this.graphics);
    }

    private void drawList(int labelIndex, int y) {
        if (gameState.menuSelection > gameState.menuItems.length - 1) {
            gameState.menuSelection = 0;
        }
        drawSegments(labelIndex, gameState.menuItems, gameState.menuSelection, y);
    }

    private void buildMenu() {
        if (gameState.pauseState == 0) {
            int[] is = new int[6];
            int count = 0 + 1;
            is[0] = 11;
            if (gameState.mode == 0 || gameState.mode == 3 || gameState.mode == 1) {
                count++;
                is[count - 1] = 40;
            }
            is[count] = GameScreen.difficulty == 0 ? 146 : 150;
            int count2 = count + 1;
            is[count2] = 16;
            int count3 = count2 + 1;
            gameState.menuItems = new int[count3];
            System.arraycopy(is, 0, gameState.menuItems, 0, count3);
            drawList(79, 55);
            return;
        }
        gameState.menuItems = new int[2];
        gameState.menuItems[0] = 3;
        gameState.menuItems[1] = 2;
        drawList(14, 55);
    }

    // Returns the height needed to show the given text wrapped to the given width.
    public static int countSteps(Font font, int textId, int width) {
        int height = 1;
        ByteText t1 = ResourceLoader.texts[textId];
        while (font.drawWrapped(null, 0, 0, width, height, t1.data, 0) < t1.length() - 1) {
            height += font.height;
        }
        return height;
    }

    private void drawSegments(int labelIndex, int[] is, int selected, int y) {
        gameState.menuCount = is.length;
        int h = ((Ui.smallFont.height + 0) * is.length) + 20 + 0;
        int w = ((GameDisplay.screenWidth() + -20) + -10) + -1;
        int labelH = 0;
        if (labelIndex != -1) {
            labelH = countSteps(Ui.font, labelIndex, w);
            h += labelH + 4;
        }
        drawPanel(y, h);
        int cy = y + 20;
        if (labelIndex != -1) {
            ByteText t1 = ResourceLoader.texts[labelIndex];
            Ui.font.align = 1;
            Ui.font.drawWrapped(this.graphics, 15, cy, w, labelH, t1.data, 0);
            cy += 4 + labelH;
        }
        Ui.smallFont.align = 1;
        for (int i8 = 0; i8 < is.length; i8++) {
            if (i8 == selected) {
                Ui.drawArrow(this.graphics, 30, cy, 0, 8);
                Ui.drawArrow(this.graphics, ((GameDisplay.screenWidth() + -10) + -20), cy, 0, 9);
            }
            cy = Ui.smallFont.drawText(this.graphics, this.halfWidth, cy + -2, is[i8]) + 0;
        }
    }

    private void drawPanel(int y, int h) {
        this.graphics.setColor(6834208);
        this.graphics.fillRoundRect(10, y, GameDisplay.screenWidth() + -20, h, 20, 20);
        this.graphics.setColor(11042880);
        this.graphics.drawRoundRect(15, y + 5, ((GameDisplay.screenWidth() + -20) + -10) + -1, (h - 10) - 1, 15, 15);
    }

    private void applyCamera() {
        if (ModeManager.state() != 9) {
            Ui.backdrop.scroll(this.scrollDelta);
        }
        Ui.backdrop.draw(this.graphics, this.cameraX, this.cameraY);
    }

    private void drawPlayer() {
        if (gameState.crashState == -1) {
            int tx = gameState.playerX;
            int ty = gameState.playerY;
            int px = Ui.toPixel(tx << 12);
            int py = Ui.toPixel(ty << 12);
            int angle = gameState.angle % 360;
            if (angle < 0) {
                angle += 360;
            }
            int facing = gameState.direction();
            int flip = 0;
            if (facing == -1) {
                flip = 2;
            }
            int oldState = this.playerAnimState;
            this.animAccumulator += this.scrollDelta;
            while (this.animAccumulator > 100) {
                this.animAccumulator -= 100;
                this.animFrame++;
            }
            boolean landed = gameState.clock - gameState.landTime < 300 && gameState.clock - gameState.landTime > 100;
            boolean exhaust = landed || gameState.boosting;
            if (exhaust) {
                this.playerAnimState = 6;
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
                if (ModeManager.state() == 6 || ModeManager.state() == 13 || (Entities.contactCount == 0 && gameState.phaseTime() < 2000 && ModeManager.state() == 2)) {
                    this.playerAnimState = 5;
                } else if (Entities.contactCount == 0 && gameState.actionTime() > 300) {
                    this.playerAnimState = 2;
                } else if (ModeManager.state() == 4) {
                    this.playerAnimState = 4;
                    this.animFrame = this.animTime / 200;
                } else {
                    if (this.playerAnimState == 1) {
                        this.animFrame = (this.animTime / 100) % 8;
                        if (facing == -1) {
                            if (gameState.character == 2) {
                                flip = 0;
                            }
                            this.animFrame = 8 - this.animFrame;
                        }
                    } else {
                        this.animFrame = angle / 60;
                    }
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
                this.playerAnimState = 3;
                this.animFrame = this.animTime / 200;
                flip = 0;
            }
            if (oldState != this.playerAnimState) {
                this.animFrame = 0;
            }
            int frameIndex = Math.abs(this.animFrame % 8) + (this.playerAnimState * 8);
            if (gameState.character != 2 || this.playerAnimState != 0 || facing != -1) {
                this.playerSprite.drawTransformed(this.graphics, px, py, frameIndex, flip);
            } else {
                this.playerSprite.drawTransformed(this.graphics, px - 2, py, frameIndex, flip);
            }
            if (exhaust) {
                Image exhaustPlayer = this.shipSprite.image;
                this.graphics.drawRegion(exhaustPlayer, 136, 0, 34, 17, 0, px - 17, py - 17, 3);
                this.graphics.drawRegion(exhaustPlayer, 136, 0, 34, 17, 0, px + 17, py - 17, 3);
                return;
            }
            this.shipSprite.draw(this.graphics, px, py, 16 - (angle / 23));
        }
    }

    private void drawTrail(int x1, int y1, int x2, int y2, int length, int baseFrame, boolean highlighted, int off) {
        int steps = length / 10;
        if (steps * 10 < length) {
            steps++;
        }
        if (steps > 0) {
            int dx = ((x2 - x1) << 12) / steps;
            int dy = ((y2 - y1) << 12) / steps;
            int steps2 = steps + 1;
            int fx = x1 << 12;
            int fy = y1 << 12;
            int frame = highlighted ? baseFrame : baseFrame + 7;
            for (int k = 0; k < steps2; k++) {
                this.trailSprite.draw(this.graphics, fx >> 12, fy >> 12, frame);
                fx += dx;
                fy += dy;
                if (off > 0) {
                    fy = MathUtil.mul(fy, off + 4096);
                }
            }
        }
    }

    private static boolean hasFlag(int a, int b) {
        return (a & b) > 0;
    }

    public final void initPath() {
        int i2 = 0;
        int[] is = Entities.entityTypes();
        int i3 = 0;
        while (true) {
            if (i3 >= is.length) {
                break;
            } else if (is[i3] == 1) {
                i2 = i3;
                break;
            } else {
                i3++;
            }
        }
        int i22 = i2;
        int i4 = 0;
        while (i4 < this.pathIndices.length) {
            this.pathIndices[i4] = i22;
            if (i22 != -1) {
                i22 = gameState.linkedEntity(i22);
            }
            i4++;
        }
    }

    private void drawSelectedLinks() {
        int[] is = Entities.entityTypes();
        Point[] os = Entities.entityPositions();
        for (int i1 = 0; i1 < is.length; i1++) {
            int a1 = Ui.toPixel(os[i1].x);
            int a2 = Ui.toPixel(os[i1].y);
            int[] is1 = Entities.entityParams(i1);
            switch (is[i1]) {
                case 2: {
                    int i3 = is1[2];
                    if (hasFlag(i3, 8)) {
                        int i4 = is1[2] >> 8;
                        for (int i5 = i1 + 1; i5 < is.length; i5++) {
                            if (i5 != i1 && is[i5] == 2 && (Entities.entityParams(i5)[2] >> 8) == i4) {
                                int a3 = Ui.toPixel(os[i5].x);
                                int a4 = Ui.toPixel(os[i5].y);
                                Ui.drawLine(this.graphics, a1 - 10, a2, a3 - 10, a4, 12632256, 8421504);
                                Ui.drawLine(this.graphics, a1 + 10, a2, a3 + 10, a4, 12632256, 8421504);
                                break;
                            }
                        }
                        break;
                    }
                    int linked;
                    if (hasFlag(i3, 128) && (linked = gameState.linkedEntity(i1)) != -1) {
                        int a5 = Ui.toPixel(os[linked].x);
                        int a6 = Ui.toPixel(os[linked].y);
                        Ui.drawLine(this.graphics, a1, a2, a5, a6, 12632256, 8421504);
                    }
                    break;
                }
                case 5: {
                    boolean notOnPath = true;
                    for (int i5 = 0; i5 < this.pathIndices.length; i5++) {
                        if (this.pathIndices[i5] == i1) {
                            notOnPath = false;
                            break;
                        }
                    }
                    int linked;
                    if (notOnPath && (linked = gameState.linkedEntity(i1)) != -1) {
                        int a7 = Ui.toPixel(os[linked].x);
                        int a8 = Ui.toPixel(os[linked].y);
                        Ui.drawLine(this.graphics, a1, a2, a7, a8, 12632256, 8421504);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private boolean canSelect(int x, int y, int type, int index) {
        int dx = x - this.cameraX;
        int dy = y - this.cameraY;
        switch (type) {
            case 2: {
                int[] is = Entities.entityParams(index);
                int i5 = is[4];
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
                if (dx < -50 || dy < -50 || dx > super.viewWidth + 50 || dy > super.viewHeight + 50) {
                    return false;
                }
                return true;
            case 16:
                this.targetX = x;
                this.targetV = y;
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
    public static void computeBounds(int[] is, Point[] os) {
        int count = 0;
        for (int i2 = 0; i2 < is.length; i2++) {
            if (is[i2] == 7) {
                count++;
            }
        }
        int[] xs = new int[count];
        int[] ys = new int[count];
        int i2 = 0;
        for (int i3 = 0; i3 < is.length; i3++) {
            if (is[i3] == 7) {
                xs[i2] = os[i3].x;
                ys[i2] = os[i3].y;
                i2++;
            }
        }
        int maxX = xs[0];
        for (int i4 = 0; i4 < xs.length; i4++) {
            if (xs[i4] > maxX) {
                maxX = xs[i4];
            }
        }
        int minX = xs[0];
        for (int i5 = 0; i5 < xs.length; i5++) {
            if (xs[i5] < minX) {
                minX = xs[i5];
            }
        }
        int maxYv = ys[0];
        for (int i6 = 0; i6 < ys.length; i6++) {
            if (ys[i6] > maxYv) {
                maxYv = ys[i6];
            }
        }
        minMapX = Ui.toPixel(minX);
        maxMapX = Ui.toPixel(maxX);
        maxMapY = Ui.toPixel(maxYv);
    }

    private void drawEntities() {
        int[] is = Entities.entityTypes();
        Point[] os = Entities.entityPositions();
        int offY = Ui.toScreenX(Ui.oscillate(0, 5, 20, gameState.clock));
        int px = 0;
        int py = 0;
        for (int i3 = 0; i3 < is.length; i3++) {
            boolean selectable = Entities.entityActive()[i3];
            if (selectable) {
                px = Ui.toPixel(os[i3].x);
                py = Ui.toPixel(os[i3].y);
                selectable = canSelect(px, py, is[i3], i3);
            }
            if (selectable) {
                int[] is1 = Entities.entityParams(i3);
                switch (is[i3]) {
                    case 2:
                        drawPanelRow2(i3, px, py, is1);
                        break;
                    case 3:
                        this.coinSprite.draw(this.graphics, px, py + offY, this.animTime / 200);
                        break;
                    case 4:
                        this.gemSprite.draw(this.graphics, px, py + offY, this.animTime / 200);
                        break;
                    case 6:
                        if (i3 != gameState.selectedEntity || (gameState.activeEntity != -1 && gameState.activeEntity != gameState.selectedEntity) || gameState.actionTime() >= 300) {
                            this.flagSprite.draw(this.graphics, px, py, 0);
                            break;
                        } else {
                            this.flagSprite.draw(this.graphics, px, py, 1);
                            break;
                        }
                    case 11:
                        if (i3 != gameState.selectedEntity || (gameState.activeEntity != -1 && gameState.activeEntity != gameState.selectedEntity) || gameState.actionTime() >= 300) {
                            this.stoneSprite.draw(this.graphics, px, py, 0);
                            break;
                        } else {
                            this.stoneSprite.draw(this.graphics, px, py, 1);
                            break;
                        }
                    case 12:
                        drawDrawRow(px, py, is1);
                        break;
                    case 15:
                        this.lavaSprite.draw(this.graphics, px, py, this.animTime / 200);
                        break;
                    case 16:
                        drawSpan(i3, is1);
                        break;
                    case 18:
                        drawChain(i3, is1);
                        break;
                    case 19:
                        drawMarker(i3, px, py);
                        break;
                    case 20:
                        drawCoin(i3);
                        break;
                    case 21: {
                        int w = GameDisplay.screenWidth() + -100;
                        ByteText t1 = ResourceLoader.texts[251 + is1[2]];
                        Ui.smallFont.drawWrapped(this.graphics, px - (w / 2), py + offY, w, 100, t1.data, 0);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    private void drawCoin(int i1) {
        int i3 = gameState.linkedEntity(i1);
        if (i3 != -1) {
            int first = Entities.firstPoint(i1);
            Point o1 = Entities.points[first];
            Point o2 = Entities.points[first + 1];
            if (o1 != null && o2 != null) {
                int a1 = Ui.toPixel(o1.x);
                int a2 = Ui.toPixel(o1.y);
                Ui.drawLine(this.graphics, a1, a2, Ui.toPixel(o2.x), Ui.toPixel(o2.y), 11184810, 5263440);
            }
        }
    }

    private void drawMarker(int i1, int x, int y) {
        int lift = 0;
        if (i1 == gameState.selectedEntity && (gameState.activeEntity == -1 || gameState.activeEntity == gameState.selectedEntity)) {
            lift = 7 - (gameState.actionTime() / 50);
            if (lift < 0) {
                lift = 0;
            }
        }
        this.mineSprite.draw(this.graphics, x, y + 5, 1);
        this.mineSprite.draw(this.graphics, x, y - lift, 0);
    }

    private void drawDrawRow(int x, int y, int[] is) {
        int frame = 0;
        switch (is[1]) {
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
        this.cardSprite.drawTransformed(this.graphics, x, y, is[0], frame);
    }

    private void drawChain(int i1, int[] is) {
        int first = Entities.firstPoint(i1);
        int a1 = Ui.toPixel(Entities.points[first].x);
        int a2 = Ui.toPixel(Entities.points[first].y);
        int a3 = Ui.toPixel(Entities.points[first + 1].x);
        int i2 = (this.animTime * (is[0] > 0 ? 1 : -1)) / 100;
        int i3 = (-i2) % 3;
        if (i3 < 0) {
            i3 += 3;
        }
        int i4 = 2 - i3;
        int startFrame = i4;
        int endFrame = 6 + i4;
        int endWidth = this.chainSprite.frameWidth(endFrame);
        int x = a1;
        this.chainSprite.draw(this.graphics, x, a2, startFrame);
        x += this.chainSprite.frameWidth(startFrame);
        int midFrame = i4 % 3 + 3;
        int midWidth = this.chainSprite.frameWidth(midFrame);
        while (x < a3 - endWidth) {
            this.chainSprite.draw(this.graphics, x, a2, midFrame);
            x += midWidth;
        }
        this.chainSprite.draw(this.graphics, x, a2, endFrame);
    }

    private void drawSpan(int i1, int[] is) {
        int first = Entities.firstPoint(i1);
        int i2 = 4 + Ui.toPixel(Entities.points[first].y);
        int i3 = is[0];
        int i4 = is[1];
        int i5 = is[2] >> 1;
        int i6 = is[3];
        int i7 = is[4];
        int i8 = Entities.points[first].x >> 12;
        int i10 = i8 + i3;
        int i11 = i8 + i3 + i4;
        int i12 = i8 + i3 + i4 + i5;
        int i13 = i8 + i3 + i4 + i5 + i5;
        int i14 = i8 + i3 + i4 + i5 + i5 + i6;
        drawSpanPart(i11, i2, i5, 2);
        drawSpanPart(i10, i2, i4, 1);
        drawSpanPart(i8, i2, i3, 0);
        drawSpanPart(i12, i2, i5, 3);
        drawSpanPart(i13, i2, i6, 4);
        drawSpanPart(i14, i2, i7, 5);
    }

    private void drawPanelRow2(int i1, int i2, int i3, int[] is) {
        int i5 = -1;
        int flags = is[2];
        boolean z1 = false;
        int first = Entities.firstPoint(i1);
        int c1 = Entities.segmentCount(i1);
        int i6 = 0;
        if (hasFlag(flags, 64) && Entities.triggerTimes[i1] != 0 && gameState.clock - Entities.triggerTimes[i1] > 1000) {
            i6 = (gameState.clock - Entities.triggerTimes[i1] - 1000) / 4;
        }
        for (int i7 = 0; i7 < c1; i7++) {
            if (i5 == -1) {
                i5 = 2;
                if (hasFlag(flags, 8)) {
                    i5 = 6;
                } else if (hasFlag(flags, 64)) {
                    i5 = 5;
                } else if (hasFlag(flags, 1)) {
                    i5 = 0;
                } else if (hasFlag(flags, 16)) {
                    i5 = 3;
                } else if (hasFlag(flags, 2)) {
                    i5 = 4;
                } else if (hasFlag(flags, 128)) {
                    i5 = 1;
                }
                z1 = i1 == gameState.highlightedEntity;
            }
            drawTrail(Ui.toPixel(Entities.points[first].x), Ui.toPixel(Entities.points[first].y), Ui.toPixel(Entities.points[first + 1].x), Ui.toPixel(Entities.points[first + 1].y), Ui.toPixel((Entities.segmentLength(i1, i7) << 12) * ((i7 != 0 || c1 == 2) ? 1 : 2)), i5, z1, i6);
            first++;
        }
        if (i5 != -1 && i6 == 0) {
            this.graphics.drawImage(this.markerImage, i2, i3 + 4, 3);
        }
    }

    private void drawSpanPart(int i1, int i2, int i3, int i4) {
        int i5;
        int b1 = Ui.toScreenX(i1);
        int b2 = Ui.toScreenX(i3);
        int i6 = b2 / 16;
        if (i6 < 2) {
            i6 = 2;
        }
        if (i4 > 2) {
            int i7 = i6 + 1;
            if (i4 == 5) {
                i7++;
            }
            int i8 = 3 - i4;
            int i9 = i8 + 2;
            for (int i10 = 0; i10 < i7; i10++) {
                int i11 = b1 + (i10 * 16);
                if (i11 > super.viewWidth + this.cameraX + 8) {
                    return;
                }
                int i12 = 0 + (i9 * 3);
                if (i10 == 0) {
                    i5 = i12 + 2;
                } else if (i10 != i7 - 1) {
                    i5 = i12 + 1;
                } else {
                    i5 = i12;
                }
                this.tileSprite.drawTransformed(this.graphics, i11, i2, i5, 2);
            }
            return;
        }
        int i6_2 = i6;
        int i10_2 = 0;
        if (i4 == 0) {
            i10_2 = 0 - 1;
        }
        for (int i13 = i6_2; i13 >= i10_2; i13--) {
            int i12 = b1 + (i13 * 16);
            if (i12 < this.cameraX - 8) {
                return;
            }
            int i11 = 0 + (i4 * 3);
            if (i13 == i6_2) {
                i5 = i11 + 2;
            } else if (i13 != i10_2) {
                i5 = i11 + 1;
            } else {
                i5 = i11;
            }
            this.tileSprite.drawTransformed(this.graphics, i12, i2, i5, 0);
        }
    }

    public final void hintTop() {
        super.animator.selectFrame(gameState.playerX + -20, gameState.playerY + -30, 0);
        super.animator.selectFrame(gameState.playerX + 20, gameState.playerY + -30, 0);
    }

    public final void hintMid() {
        super.animator.selectFrame(gameState.playerX + -20, gameState.playerY + -20, 4);
    }

    public final void toggleHintIcon() {
        int x = gameState.playerX - 17;
        int y = gameState.playerY - 17;
        if (this.hintIconId == -1 || !super.animator.active[this.hintIconId]) {
            this.hintIconId = super.animator.selectFrame(x, y, 1);
            return;
        }
        if (this.hintIconId != -1) {
            super.animator.setOrigin(this.hintIconId, x, y);
        }
    }

    public final void addSmallIcon(int x, int y) {
        super.animator.selectFrame(x, y, 2);
    }

    public final void addCenteredIcon(int x, int y) {
        int cx = x - (FrameAnimator.frameSizes[5][0] >> 1);
        int cy = y - (FrameAnimator.frameSizes[5][1] >> 1);
        super.animator.selectFrame(cx, cy, 5);
    }

    public final void addIcon() {
        if (this.pickupIconId == -1 || !super.animator.active[this.pickupIconId]) {
            this.pickupIconId = super.animator.selectFrame(gameState.playerX, gameState.playerY + 17, 3);
        }
    }
}
