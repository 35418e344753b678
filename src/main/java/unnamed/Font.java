package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font over a FrameImage holding the Latin-1 characters from 32 on, one frame each.
 * align places the text: 0 left of x, 1 centred on x, 2 right of x. Every draw returns the y of
 * the next line.
 */
public final class Font {
    public int align;
    public int height;
    private FrameImage glyphs;
    private int spacing;

    /**
     * spacing is added after each character, lineGap below each line.
     */
    public final void setGlyphs(FrameImage glyphs, int spacing, int lineGap) {
        this.glyphs = glyphs;
        this.spacing = spacing;
        // Line height is the height of frame 0, the glyph of character 32, plus lineGap.
        this.height = glyphs.frameHeight(0) + lineGap;
    }

    private int charWidth(int c) {
        // Codes below 32 draw and measure as frame 0.
        return glyphs.frameWidth(c < 32 ? 0 : c - 32) + spacing;
    }

    private static int end(byte[] text, int from) {
        // A text ends at its first 0 byte, or at the end of the array when it has none.
        while (from < text.length && text[from] != 0) {
            from++;
        }
        return from;
    }

    public final int width(byte[] text, int from, int to) {
        int w = 0;
        for (int i = from; i < to; i++) {
            // Masked so Latin-1 codes from 128 up pick frames 96 and above instead of going
            // negative.
            w += charWidth(text[i] & 0xff);
        }
        return w;
    }

    public final int drawText(Graphics g, int x, int y, int textId) {
        return drawText(g, x, y, ResourceLoader.texts[textId].data);
    }

    public final int drawText(Graphics g, int x, int y, byte[] text) {
        drawLine(g, x, y, text, 0, end(text, 0));
        return y + height;
    }

    public final int drawChar(Graphics g, int x, int y, byte c) {
        return drawText(g, x, y, new byte[]{c});
    }

    /**
     * The value with at least digits digits, zeros in front.
     */
    public final int drawNumber(Graphics g, int x, int y, int value, int digits) {
        // The sign is not counted among the digits: -7 with 3 digits draws "-007".
        StringBuffer text = new StringBuffer().append(Math.abs(value));
        while (text.length() < digits) {
            text.insert(0, '0');
        }
        if (value < 0) {
            text.insert(0, '-');
        }
        return drawText(g, x, y, text.toString().getBytes());
    }

    private void drawLine(Graphics g, int x, int y, byte[] text, int from, int to) {
        if (align == 1) {
            // Centred text starts half its width left of x.
            x -= width(text, from, to) / 2;
        } else if (align == 2) {
            x -= width(text, from, to);
        }
        for (int i = from; i < to; i++) {
            int c = text[i] & 0xff;
            glyphs.draw(g, x, y, c < 32 ? 0 : c - 32);
            x += charWidth(c);
        }
    }

    /**
     * Lays text out from offset start in lines of at most width, breaking at spaces and at
     * byte 10, as many lines as fit in boxHeight. With g null it only measures. Returns the
     * offset of the first character left out, which is the end of the text when all fitted.
     */
    public final int drawWrapped(Graphics g, int x, int y, int width, int boxHeight, byte[] text, int start) {
        // The end is found from the start of the array, not from start.
        int last = end(text, 0);
        int pos = start;
        // The x each line is drawn at, so every line is aligned the same way inside the box.
        int lineX = align == 1 ? x + width / 2 : align == 2 ? x + width : x;
        // Stops when the next line's height no longer fits in what is left of boxHeight.
        while (pos < last && height <= boxHeight) {
            int stop = pos;
            int w = 0;
            int space = -1;
            while (stop < last && text[stop] != 10) {
                int cw = charWidth(text[stop] & 0xff);
                // stop > pos puts at least one character on every line even when it is wider than
                // width, so the loop always moves on.
                if (w + cw > width && stop > pos) {
                    break;
                }
                if (text[stop] == 32) {
                    space = stop;
                }
                w += cw;
                stop++;
            }
            int next = stop;
            // Byte 10 ends the line and is skipped.
            if (stop < last && text[stop] == 10) {
                next = stop + 1;
            } else if (stop < last && space > pos) {
                stop = space;
                next = space + 1;
            }
            if (g != null) {
                drawLine(g, lineX, y, text, pos, stop);
            }
            y += height;
            boxHeight -= height;
            pos = next;
        }
        return pos;
    }
}
