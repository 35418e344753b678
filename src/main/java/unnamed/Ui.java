package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing helpers, the fonts, the backdrop and the screen fade shared by the menus and the
 * board. An instance is a view of the game with its own particles.
 */
public class Ui {
    /**
     * Milliseconds of the fade that follows each change of state.
     */
    private static final int FADE_TIME = 300;
    public static Font font;
    public static Font smallFont;
    public static Font bodyFont;
    public static Font MONO_SMALL;
    public static Font MONO_LARGE;
    public static Backdrop backdrop;
    /**
     * Menu drawing uses these shared statics, so every view sees the same fonts and backdrop.
     */
    public static int menuOffset;
    public static final Token repaintTimer = new Token();
    private static long transitionStart;
    private static int[] fadeRow;

    public FrameAnimator animator;
    public GameState gameState;
    public int viewWidth;
    public int viewHeight;
    public int originX;
    public int originY;

    public final void init() {
        animator = new FrameAnimator(64);
        viewWidth = GameDisplay.screenWidth();
        viewHeight = GameDisplay.screenHeight();
    }

    /**
     * Builds the fonts from the sheets loaded with the common assets.
     */
    public static void prepare() {
        font = new Font();
        font.setGlyphs(GameDisplay.resources.getFrame(38L), 0, 0);
        smallFont = new Font();
        smallFont.setGlyphs(GameDisplay.resources.getFrame(39L), 0, 0);
        // The body and mono fonts are the same two objects as font and smallFont, not copies.
        bodyFont = smallFont;
        MONO_SMALL = smallFont;
        MONO_LARGE = font;
    }

    public static void onStateChange() {
        // Both the fade and isTransitionDone measure from this moment.
        transitionStart = GameDisplay.time;
    }

    public static boolean isTransitionDone() {
        return GameDisplay.time - transitionStart >= FADE_TIME;
    }

    /**
     * The white fade since the last change of state: clearing when fadeIn, else covering.
     */
    public static void paintOverlay(Graphics g, boolean fadeIn) {
        // At 150 ms alpha is 127, and past 300 ms it stays at 255.
        int alpha = (int) Math.min(255, (GameDisplay.time - transitionStart) * 255 / FADE_TIME);
        if (fadeIn) {
            // Inverting makes the white start opaque and clear over the fade.
            alpha = 255 - alpha;
        }
        // An alpha of 0 is fully transparent, so nothing is drawn.
        if (alpha <= 0) {
            return;
        }
        int w = GameDisplay.screenWidth();
        // The row is reused and only reallocated when the screen width changes.
        if (fadeRow == null || fadeRow.length != w) {
            fadeRow = new int[w];
        }
        for (int i = 0; i < w; i++) {
            // ARGB with the fade in the top byte over pure white.
            fadeRow[i] = alpha << 24 | 0xffffff;
        }
        for (int y = 0; y < GameDisplay.screenHeight(); y++) {
            // One row per call reuses the single-row buffer. processAlpha true makes the alpha
            // byte count.
            g.drawRGB(fadeRow, 0, w, 0, y, w, 1, true);
        }
    }

    /**
     * Sets up the backdrop of a theme (0 space, 1 sky, 2 sea, 3 bonus) with the sprites of its
     * asset group where they are loaded.
     */
    public static void createScene(int width, int height, int theme, boolean menu) {
        backdrop = new Backdrop(width, height, theme);
        long[] group = null;
        // The bonus theme 3 has no group, so its backdrop gets no sprites.
        switch (theme) {
            case 0:
                group = GameAssets.SPACE_BACKGROUND_ASSETS;
                break;
            case 1:
                group = GameAssets.SKY_BACKGROUND_ASSETS;
                break;
            case 2:
                group = GameAssets.SEA_BACKGROUND_ASSETS;
                break;
        }
        if (group != null) {
            backdrop.setSprites(GameDisplay.resources.getFrame(group[1]), GameDisplay.resources.getFrame(group[0]));
        }
        // Reset runs for every theme, with or without sprites.
        backdrop.reset();
    }

    public static int toPixel(int fixed) {
        // The arithmetic shift floors, so 20480 gives 5 and -1 gives -1 rather than 0.
        return fixed >> 12;
    }

    /**
     * World pixels to screen pixels: the large art is drawn at its own size.
     */
    public static int toScreen(int value) {
        return value;
    }

    /**
     * Mixes c1 into c2 by amount, 0 giving c1 and 256 or more giving c2.
     */
    public static int blend(int c1, int c2, int amount) {
        // Clamping keeps each channel between its two ends.
        amount = Math.max(0, Math.min(256, amount));
        int color = 0;
        // Only blue, green and red are mixed, and the top byte of the result is always 0.
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = c1 >> shift & 0xff;
            int b = c2 >> shift & 0xff;
            // blend(0x000000, 0xff0000, 128) gives 0x7f0000, since 255 * 128 / 256 = 127.
            color |= (a + (b - a) * amount / 256) << shift;
        }
        return color;
    }

    /**
     * Swings between min and max and back, speed times a second over 20 seconds.
     */
    public static int oscillate(int min, int max, int speed, int time) {
        // The product is taken in long because time * speed * 25736 overflows an int after a short
        // time.
        int wave = MathUtil.sin((int) ((long) time * speed * 25736 / 20000)) + 4096;
        return min + (max - min) * wave / 8192;
    }

    public static int oscillateNow(int min, int max, int speed) {
        return oscillate(min, max, speed, (int) GameDisplay.time);
    }

    /**
     * A random drift from min to max, scaled by speed.
     */
    public static int randomDrift(int min, int max, int speed) {
        return ByteUtil.randomBetween(min, max) * speed;
    }

    /**
     * Arrows 0 to 7 point right and then on clockwise in steps of 45 degrees; 8 right, 9 left,
     * 10 up, 11 down; 12 is a lock and 13 a tick. Colour 0 draws in the menus' yellow.
     */
    public static void drawArrow(Graphics g, int x, int y, int color, int dir) {
        // Colour 0 means yellow, so pure black cannot be asked for here.
        g.setColor(color == 0 ? 0xffd800 : color);
        if (dir == 12) {
            g.fillRect(x - 5, y - 2, 11, 8);
            g.drawArc(x - 3, y - 7, 6, 10, 0, 180);
        } else if (dir == 13) {
            // The tick is drawn twice, one pixel apart, to make a two-pixel stroke.
            g.drawLine(x - 5, y, x - 2, y + 4);
            g.drawLine(x - 2, y + 4, x + 5, y - 4);
            g.drawLine(x - 5, y + 1, x - 2, y + 5);
            g.drawLine(x - 2, y + 5, x + 5, y - 3);
        } else {
            if (dir >= 8) {
                // With y growing downward, 0 points right, 2 down, 4 left and 6 up.
                dir = new int[]{0, 4, 6, 2}[dir - 8];
            }
            double angle = dir * Math.PI / 4;
            int[] px = new int[3];
            int[] py = new int[3];
            for (int i = 0; i < 3; i++) {
                // Corners lie 120 degrees apart. The tip is 8 pixels out and the back 6, so the
                // shape points.
                double a = angle + i * Math.PI * 2 / 3;
                px[i] = x + (int) (Math.cos(a) * (i == 0 ? 8 : 6));
                py[i] = y + (int) (Math.sin(a) * (i == 0 ? 8 : 6));
            }
            g.fillTriangle(px[0], py[0], px[1], py[1], px[2], py[2]);
            // The black outline goes over the fill.
            g.setColor(0);
            g.drawLine(px[0], py[0], px[1], py[1]);
            g.drawLine(px[1], py[1], px[2], py[2]);
            g.drawLine(px[2], py[2], px[0], py[0]);
        }
    }

    /**
     * Vertical gradient in bands of band pixels: colour k turns into colour k + 1 over
     * lengths[k] pixels, counted from offset; past the last length the last colour stays.
     */
    public static void drawGradient(Graphics g, int[] lengths, int[] colors, int band, int x, int w, int y, int h, int offset) {
        for (int row = y; row < y + h; row += band) {
            int depth = row - offset;
            int k = 0;
            // The walk stops at the last colour even when lengths has more entries.
            while (k < lengths.length && k + 1 < colors.length && depth >= lengths[k]) {
                depth -= lengths[k];
                k++;
            }
            int color = colors[k];
            // Rows above offset have negative depth and clamp to the first colour. With lengths
            // {100}, depth 50 blends 128 of the way.
            if (k < lengths.length && k + 1 < colors.length) {
                color = blend(colors[k], colors[k + 1], Math.max(0, depth) * 256 / lengths[k]);
            }
            g.setColor(color);
            g.fillRect(x, row, w, band);
        }
    }

    /**
     * A two-pixel line: c1 on top, c2 below.
     */
    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int c1, int c2) {
        g.setColor(c1);
        g.drawLine(x1, y1, x2, y2);
        g.setColor(c2);
        // The second line is one pixel lower.
        g.drawLine(x1, y1 + 1, x2, y2 + 1);
    }

    private static void appendTwo(StringBuffer text, int value) {
        // This pads to two digits only. Values of 100 or more print in full.
        if (value < 10) {
            text.append('0');
        }
        text.append(value);
    }

    /**
     * Milliseconds as minutes:seconds.hundredths.
     */
    public static int drawTime(Font f, Graphics g, int x, int y, int millis) {
        StringBuffer text = new StringBuffer();
        // Minutes do not wrap: 3723456 ms prints "62:03.45".
        appendTwo(text, millis / 60000);
        text.append(':');
        appendTwo(text, millis / 1000 % 60);
        text.append('.');
        appendTwo(text, millis / 10 % 100);
        return f.drawText(g, x, y, text.toString().getBytes());
    }

    /**
     * A signed difference of milliseconds as seconds.hundredths.
     */
    public static int drawTimeDelta(Font f, Graphics g, int x, int y, int millis) {
        StringBuffer text = new StringBuffer().append(millis < 0 ? '-' : '+');
        millis = Math.abs(millis);
        // Seconds are unpadded, so -1234 prints "-1.23". Zero gets a plus sign.
        text.append(millis / 1000).append('.');
        appendTwo(text, millis / 10 % 100);
        return f.drawText(g, x, y, text.toString().getBytes());
    }

    /**
     * A long time of milliseconds as hours:minutes:seconds.
     */
    public static int drawDuration(Font f, Graphics g, int x, int y, int millis) {
        // Hours are unpadded: 3723000 ms prints "1:02:03".
        StringBuffer text = new StringBuffer().append(millis / 3600000).append(':');
        appendTwo(text, millis / 60000 % 60);
        text.append(':');
        appendTwo(text, millis / 1000 % 60);
        return f.drawText(g, x, y, text.toString().getBytes());
    }

    /**
     * A timed request for a full repaint, known by the id kept in GameDisplay.requestId.
     */
    public static final class Token {
        private long due = -1;

        public final void schedule(Graphics g, int frame, int delay) {
            // The id is shared by all tokens, so only the latest schedule can be cancelled.
            GameDisplay.requestId = frame;
            due = GameDisplay.time + delay;
        }

        public final void cancel(int id) {
            // Cancelling with an older id is ignored.
            if (id == GameDisplay.requestId) {
                due = -1;
            }
        }

        /**
         * True once when a scheduled request falls due.
         */
        public final boolean isDue() {
            // A due time of -1 means no request is pending.
            if (due < 0 || GameDisplay.time < due) {
                return false;
            }
            // Clearing here makes a request report true only once.
            due = -1;
            return true;
        }
    }
}
