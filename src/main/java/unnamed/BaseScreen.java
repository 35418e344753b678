package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu engine over a table of menu rows (see MenuScreen.menuEntries): it keeps the
 * current row and selection, runs a row's soft-key actions through handleAction and paints the
 * backdrop under the subclass's header and body. It also runs the screens shown before the
 * texts are loaded: the language menu, the sound prompt and the splash images.
 */
public abstract class BaseScreen {
    /**
     * Milliseconds each splash image stays.
     */
    private static final int SPLASH_TIME = 1500;
    /**
     * The names of ResourceLoader.LANGUAGE_CODES, each in its own language.
     */
    private static final String[] LANGUAGE_NAMES = {"English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol",
            "Nederlands", "Portugu\u00eas"};
    public static Font[] fonts;
    public static int[][] entries;
    public static int entryIndex;
    public static int selection;
    public static int centerX;
    public Graphics graphics;
    /**
     * How many menus deep the player is below the return state, at most the depth given to
     * setup; startLevel clears it.
     */
    public int stackTop;
    private int depth;
    private int returnState;
    private int choice;
    private long introStart = -1;

    public abstract boolean refresh(int keys, int[] entry);

    public abstract void handleAction(int action);

    public abstract void paintHeader();

    public abstract void paintBody();

    public final void setup(GameDisplay screen, int depth, int[][] table) {
        this.depth = depth;
        entries = table;
        entryIndex = 0;
        centerX = GameDisplay.screenWidth() >> 1;
    }

    public final void setReturnState(int state) {
        returnState = state;
    }

    /**
     * Opens the row whose menu id is state; an id without a row is ignored.
     */
    public void enterState(int state) {
        for (int i = 0; i < entries.length; i++) {
            if (entries[i][0] == state) {
                entryIndex = i;
                // Opening the return state clears the depth; any other row counts one level
                // deeper, never past the depth given to setup.
                stackTop = state == returnState ? 0 : Math.min(stackTop + 1, depth);
                return;
            }
        }
    }

    /**
     * Lets refresh take the arrows; where it gives the keys back, a new press of fire or the
     * left soft key runs the row's left action, the right soft key its right action.
     */
    public final void handleInput(int keys) {
        int[] entry = entries[entryIndex];
        // Only a press not yet used by a menu fires an action, and only when refresh hands the
        // keys back.
        if (!refresh(keys, entry) || GameDisplay.pressPending != 1) {
            return;
        }
        // Fire (16) and the left soft key (256) share the left action in entry[4]; the right soft
        // key (512) runs entry[6].
        if (Keys.isHeld(keys, 256) || Keys.isHeld(keys, 16)) {
            // Cleared before the action runs, so one press fires one action even when the action
            // opens another row.
            GameDisplay.pressPending = 0;
            handleAction(entry[4]);
        } else if (Keys.isHeld(keys, 512)) {
            GameDisplay.pressPending = 0;
            handleAction(entry[6]);
        }
    }

    public final void paint(Graphics g) {
        graphics = g;
        if (Ui.backdrop != null) {
            Ui.backdrop.scroll(1);
            Ui.backdrop.draw(g, 0, 0);
        }
        paintHeader();
        paintBody();
    }

    /**
     * x and y of the left soft-key label.
     */
    public final int itemX() {
        return 4;
    }

    public final int itemY() {
        return GameDisplay.screenHeight() - fonts[0].height - 2;
    }

    /**
     * x of the right soft-key label showing text textId.
     */
    public final int itemXFor(int textId) {
        byte[] text = ResourceLoader.texts[textId].data;
        // Every byte of the text but the last is measured; the label ends 4 pixels in from the
        // right edge.
        return GameDisplay.screenWidth() - 4 - fonts[0].width(text, 0, text.length - 1);
    }

    /**
     * Moves choice with the arrows, one step a press, between 0 and count - 1.
     */
    private void moveChoice(int keys, int count) {
        if (GameDisplay.pressPending != 1) {
            return;
        }
        if (Keys.isHeld(keys, 1) || Keys.isHeld(keys, 4)) {
            // The choice stops at the ends and does not wrap.
            choice = Math.max(0, choice - 1);
            GameDisplay.pressPending = 0;
        } else if (Keys.isHeld(keys, 2) || Keys.isHeld(keys, 8)) {
            choice = Math.min(count - 1, choice + 1);
            GameDisplay.pressPending = 0;
        }
    }

    /**
     * True when a new press of fire or the left soft key has come, which it uses up.
     */
    private static boolean confirmed(int keys) {
        if (GameDisplay.pressPending == 1 && (Keys.isHeld(keys, 16) || Keys.isHeld(keys, 256))) {
            GameDisplay.pressPending = 0;
            return true;
        }
        return false;
    }

    /**
     * Paints over the backdrop: these screens draw on a plain colour.
     */
    private void clear(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, GameDisplay.screenWidth(), GameDisplay.screenHeight());
    }

    private static byte[] bytes(String text) {
        byte[] result = new byte[text.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) text.charAt(i);
        }
        return result;
    }

    /**
     * The language menu over the languages whose bits are set in mask: sets Settings.language
     * and returns 1 once one is chosen, 0 when the right soft key quits, -1 meanwhile.
     */
    public final int runMenu(int mask, int keys) {
        // Sized for every language; only the first count slots are filled, in code order.
        int[] codes = new int[ResourceLoader.LANGUAGE_CODES.length];
        int count = 0;
        for (int i = 0; i < codes.length; i++) {
            if ((mask >> i & 1) != 0) {
                codes[count++] = i;
            }
        }
        // Checked before moveChoice and confirmed, so the right soft key quits even when arrows
        // are held.
        if (GameDisplay.pressPending == 1 && Keys.isHeld(keys, 512)) {
            GameDisplay.pressPending = 0;
            return 0;
        }
        moveChoice(keys, count);
        if (confirmed(keys)) {
            Settings.language = codes[choice];
            // choice is shared with the sound prompt that comes next; 1 starts that prompt on its
            // second item, the one pollChoice reports as yes.
            choice = 1;
            return 1;
        }
        clear(0x4878ff);
        Ui.font.align = 1;
        int y = 70;
        for (int i = 0; i < count; i++) {
            if (i == choice) {
                Ui.drawArrow(graphics, centerX - 70, y + Ui.font.height / 2, 0, 8);
                Ui.drawArrow(graphics, centerX + 70, y + Ui.font.height / 2, 0, 9);
            }
            // drawText returns the y of the next line; 12 more pixels part the names.
            y = Ui.font.drawText(graphics, centerX, y, bytes(LANGUAGE_NAMES[codes[i]])) + 12;
        }
        Ui.drawArrow(graphics, 12, GameDisplay.screenHeight() - 12, 0, 13);
        Ui.drawArrow(graphics, GameDisplay.screenWidth() - 12, GameDisplay.screenHeight() - 12, 0xff0000, 12);
        return -1;
    }

    /**
     * The sound prompt: returns the choice, 0 for no and 1 for yes, once made, else -1.
     */
    public final int pollChoice(int keys) {
        if (ResourceLoader.texts == null) {
            // The texts are read on the first call, since this prompt draws texts 82, 3, 2 and 7.
            GameDisplay.resources.loadTexts();
        }
        moveChoice(keys, 2);
        if (confirmed(keys)) {
            return choice;
        }
        clear(0x4878ff);
        Ui.font.align = 1;
        int y = Ui.font.drawText(graphics, centerX, 110, 82) + 20;
        int[] labels = {3, 2};
        for (int i = 0; i < 2; i++) {
            // Item 0 sits 50 pixels left of the centre, item 1 50 pixels right.
            int x = centerX + (i * 2 - 1) * 50;
            Ui.font.drawText(graphics, x, y, labels[i]);
            if (i == choice) {
                Ui.drawArrow(graphics, x - 35, y + Ui.font.height / 2, 0, 8);
            }
        }
        Ui.smallFont.align = 0;
        Ui.smallFont.drawText(graphics, itemX(), GameDisplay.screenHeight() - Ui.smallFont.height - 2, 7);
        return -1;
    }

    /**
     * Shows each of the first count images of ids on its colour in turn; true when all have
     * been shown.
     */
    public final boolean runIntro(long[] ids, int[] colors, int count) {
        // introStart is set on the first call and never reset, so the splash sequence runs once
        // for this screen.
        if (introStart < 0) {
            introStart = GameDisplay.time;
        }
        // Each image gets SPLASH_TIME; 3200 ms after the start, 3200 / 1500 = 2 shows the third
        // image.
        int shown = (int) ((GameDisplay.time - introStart) / SPLASH_TIME);
        if (shown >= count) {
            return true;
        }
        clear(colors[shown]);
        Image image = GameDisplay.resources.getImage(ids[shown]);
        graphics.drawImage(image, centerX, GameDisplay.screenHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
        return false;
    }
}
