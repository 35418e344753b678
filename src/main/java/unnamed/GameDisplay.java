package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and its loop: each frame sets time, lets the resource loader take one
 * step, runs step() and repaints through render(). Keys become the bit mask keys (see Keys); a
 * key released within a frame still counts for that frame.
 */
public abstract class GameDisplay extends Canvas {
    /**
     * Milliseconds between two frames at most.
     */
    private static final int FRAME_TIME = 33;
    /**
     * A held key scrolls again after REPEAT_DELAY, then every REPEAT_TIME.
     */
    private static final int REPEAT_DELAY = 400;
    private static final int REPEAT_TIME = 120;
    public static int state;
    public static long time;
    public static int keys;
    public static int keysHeld;
    /**
     * 1 when a press has come that the menus have not used yet.
     */
    public static int pressPending;
    public static ResourceLoader resources;
    public static int originX;
    public static int originY;
    public static boolean popRequested;
    public static String versionText = "";
    public static boolean fullRepaint;
    public static boolean frameDone;
    public static boolean quitRequested;
    public static boolean unlockAll;
    /**
     * The trial edition's restrictions; always on.
     */
    public static final boolean quickMode = true;
    /**
     * The "more" link of the main menu, from the MIDlet's descriptor.
     */
    public static boolean extraOption;
    public static String exitUrl;
    public static long requestId;
    /**
     * Used until sizeChanged reports the real size.
     */
    private static int width = 240;
    private static int height = 320;
    private static int released;
    private static long pressTime;
    private static long repeatTime;

    protected GameDisplay() {
        setFullScreenMode(true);
    }

    public abstract void step();

    public abstract void render(Graphics g);

    public abstract void onHide();

    public abstract void onShow();

    public static int screenWidth() {
        return width;
    }

    public static int screenHeight() {
        return height;
    }

    public static void refresh(boolean full) {
        fullRepaint = full;
    }

    public static void resetKeys() {
        keys = 0;
        keysHeld = 0;
        pressPending = 0;
        released = 0;
    }

    /**
     * Runs frames until quitRequested is set.
     */
    public final void loop() {
        while (!quitRequested) {
            // A frame taking FRAME_TIME or longer is followed by the next at once, with no sleep.
            long start = System.currentTimeMillis();
            frame(start);
            long spent = System.currentTimeMillis() - start;
            if (spent < FRAME_TIME) {
                ByteUtil.sleep((int) (FRAME_TIME - spent));
            }
        }
    }

    /**
     * One frame at the time now.
     */
    final void frame(long now) {
        time = now;
        // The loader takes its step before step(), so step() sees what loaded in this frame.
        resources.pump();
        step();
        if (Ui.repaintTimer.isDue()) {
            fullRepaint = true;
        }
        // Only a finished frame or a full refresh repaints; serviceRepaints waits for paint to
        // end, so render runs before the keys below change.
        if (frameDone || fullRepaint) {
            frameDone = false;
            fullRepaint = false;
            repaint();
            serviceRepaints();
        }
        // Released keys are cleared only after step(), so a key pressed and released within one
        // frame still counts for it.
        keys &= ~released;
        released = 0;
        // Auto-repeat: a key held over REPEAT_DELAY gives a new press every REPEAT_TIME, rounded
        // up to frames; pressed at 0, it fires at the first frame after 400 ms and again at least
        // 120 ms later.
        if (keys != 0 && now - pressTime > REPEAT_DELAY && now - repeatTime > REPEAT_TIME) {
            repeatTime = now;
            pressPending = 1;
        }
    }

    private int keyBit(int keyCode) {
        // The soft keys (-6 left, -7 right) are no game actions, so they are checked first.
        if (keyCode == -6) {
            return 256;
        }
        if (keyCode == -7) {
            return 512;
        }
        // getGameAction throws IllegalArgumentException for a code it does not know; such keys
        // give bit 0.
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    return 1;
                case DOWN:
                    return 2;
                case LEFT:
                    return 4;
                case RIGHT:
                    return 8;
                case FIRE:
                    return 16;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    protected final void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        keys |= bit;
        // A press drops a release of the same key noted earlier in this frame.
        released &= ~bit;
        // Counts every press, keys with bit 0 too; keyReleased never takes it below 0.
        keysHeld++;
        pressPending = 1;
        // time is the start of the current frame, not the moment of the press.
        pressTime = time;
    }

    protected final void keyReleased(int keyCode) {
        released |= keyBit(keyCode);
        keysHeld = Math.max(0, keysHeld - 1);
    }

    protected final void paint(Graphics g) {
        render(g);
    }

    protected final void sizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    protected final void hideNotify() {
        onHide();
    }

    protected final void showNotify() {
        onShow();
    }
}
