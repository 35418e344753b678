package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into frames. Each frame is six values: x, y, width, height and the anchor
 * (ax, ay), the point of the frame placed at the drawing position. Frame numbers wrap around
 * the frame count, so animations can count up freely.
 */
public final class FrameImage {
    public Image image;
    private short[] frames;
    private int count;

    /**
     * Takes the frame table as read from an .imp file.
     */
    public final void load(Image img, short[] data) {
        image = img;
        frames = data;
        // Six shorts a frame; values past the last full frame are ignored.
        count = data.length / 6;
    }

    /**
     * n frames of equal width side by side, each anchored at its centre.
     */
    public final void initStrip(Image img, int n) {
        // Integer division: a 100-pixel image in 3 frames gives 33-pixel frames and leaves the
        // last column unused.
        int w = img.getWidth() / n;
        int h = img.getHeight();
        short[] data = new short[n * 6];
        for (int i = 0; i < n; i++) {
            setFrame(data, i, i * w, 0, w, h, w / 2, h / 2);
        }
        load(img, data);
    }

    /**
     * Frames of w by h read across the rows of the image, each anchored at (ax, ay).
     */
    public final void initGrid(Image img, int w, int h, int ax, int ay) {
        int columns = img.getWidth() / w;
        int n = columns * (img.getHeight() / h);
        short[] data = new short[n * 6];
        for (int i = 0; i < n; i++) {
            // Frames are numbered across each row first: frame columns is the first of the second
            // row.
            setFrame(data, i, i % columns * w, i / columns * h, w, h, ax, ay);
        }
        load(img, data);
    }

    private static void setFrame(short[] data, int i, int x, int y, int w, int h, int ax, int ay) {
        data[i * 6] = (short) x;
        data[i * 6 + 1] = (short) y;
        data[i * 6 + 2] = (short) w;
        data[i * 6 + 3] = (short) h;
        data[i * 6 + 4] = (short) ax;
        data[i * 6 + 5] = (short) ay;
    }

    private int index(int frame) {
        // Java's % keeps the sign of frame, so negatives are moved up: frame -1 of 4 becomes 3. A
        // frame lookup needs load to have run with at least one frame.
        frame %= count;
        return (frame < 0 ? frame + count : frame) * 6;
    }

    public final int frameWidth(int frame) {
        return frames[index(frame) + 2];
    }

    public final int frameHeight(int frame) {
        return frames[index(frame) + 3];
    }

    public final void draw(Graphics g, int x, int y, int frame) {
        drawTransformed(g, x, y, frame, 0);
    }

    /**
     * Draws with one of the Sprite.TRANS_ transforms, turning the frame about its centre.
     */
    public final void drawTransformed(Graphics g, int x, int y, int frame, int transform) {
        int i = index(frame);
        int w = frames[i + 2];
        int h = frames[i + 3];
        // The anchor is taken off, so (x, y) lands on the frame's anchor point.
        int left = x - frames[i + 4];
        int top = y - frames[i + 5];
        if (transform == 0) {
            g.drawRegion(image, frames[i], frames[i + 1], w, h, 0, left, top, Graphics.TOP | Graphics.LEFT);
        } else {
            // The transform turns the region about the point given, so the frame's untransformed
            // centre is passed with VCENTER | HCENTER.
            g.drawRegion(image, frames[i], frames[i + 1], w, h, transform, left + w / 2, top + h / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
    }
}
