package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font and a text box that wraps, scrolls and draws one text.
 * Files, for a font named f:
 * <pre>
 * f.png   the glyphs side by side in the order of the char map, as tall as the font; an 8-bit
 *         PNG with a 256-entry PLTE, which a given palette replaces
 * f.fnt   u8 lineHeight; u8 spaceWidth (advance of ' ' and of chars not in the map);
 *         u8 glyph count N; N x u8 glyph width (glyph i starts at the sum of the widths before it)
 * </pre>
 * '~' and '\n' break lines. Anchor bits: 0x800 left, 0x1000 centre, 0x2000 right; 0x100 top,
 * 0x200 centre, 0x400 bottom. Missing bits mean left and top; the low bits (below 0x100) that
 * some callers pass place nothing (callers pass 1 and 17 with x at the text's left edge).
 */
public final class TextFont
{
    public int height;
    public int lineHeight;
    /** Space kept free at each side of the text box. */
    public int margin = 2;
    /** Set by callers around off-screen drawing; glyphs draw the same in every mode. */
    public int drawMode;

    private Sprite image;
    private String charMap;
    private int spacing;
    private int spaceWidth;
    private int[] glyphX;
    private int[] glyphWidth;

    /**
     * Default box until setBounds is called.
     */
    private int boxWidth = 240;
    private int boxHeight = 400;
    private int savedWidth;
    private int savedHeight;
    private Vector lines = new Vector();
    private int firstLine;
    /** Lines the box shows, fixed by measure: scrolling holds while other code resizes the box. */
    private int shownLines = 1;
    private byte style;

    public TextFont(String image, String charMap, int spacing) {
        this(image, charMap, spacing, null);
    }

    /** Loads image + ".png" and image + ".fnt"; spacing is added after each glyph. */
    public TextFont(String image, String charMap, int spacing, byte[] palette) {
        this.charMap = charMap;
        this.spacing = spacing;
        this.image = (Sprite)new Sprite().load(ResourceLoader.loadBytes(image + ".png"), image, palette);
        byte[] metrics = ResourceLoader.loadBytes(image + ".fnt");
        height = this.image.height;
        // Read as signed bytes: lineHeight, spaceWidth and each glyph width must be at most 127.
        lineHeight = metrics[0];
        spaceWidth = metrics[1];
        // Count is unsigned, so up to 255 glyphs.
        int count = metrics[2] & 0xff;
        glyphX = new int[count];
        glyphWidth = new int[count];
        // Example: widths 5, 3, 6 give glyph x 0, 5, 8.
        for (int i = 0, x = 0; i < count; x += glyphWidth[i], i++) {
            glyphX[i] = x;
            glyphWidth[i] = metrics[3 + i];
        }
    }

    /** Decodes byteLength bytes of UTF-16BE characters. */
    public static StringBuffer readString(byte[] data, int offset, int byteLength) {
        // Two bytes per char, high byte first.
        StringBuffer s = new StringBuffer(byteLength >> 1);
        for (int i = offset; i < offset + byteLength; i += 2) {
            s.append((char)(((data[i] & 0xff) << 8) | (data[i + 1] & 0xff)));
        }
        return s;
    }

    private static boolean isBreak(char c) {
        return c == '~' || c == '\n';
    }

    /** Advance of c: its glyph width plus the spacing. */
    public final int getCharWidth(char c) {
        int i = charMap.indexOf(c);
        // Chars not in the map, or past the glyph count, advance by spaceWidth and draw nothing.
        return (i < 0 || i >= glyphWidth.length ? spaceWidth : glyphWidth[i]) + spacing;
    }

    private int width(StringBuffer s, int start, int end) {
        int w = 0;
        for (int i = start; i < end; i++) {
            w += getCharWidth(s.charAt(i));
        }
        // The last char's spacing is dropped: widths 5 and 3 with spacing 1 give 6 + 4 - 1 = 9.
        return w > 0 ? w - spacing : 0;
    }

    /** Width of the widest line of s. */
    public final int textWidth(StringBuffer s) {
        int widest = 0;
        int start = 0;
        // i == length closes the last line, so empty text counts as one line of width 0.
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || isBreak(s.charAt(i))) {
                widest = Math.max(widest, width(s, start, i));
                start = i + 1;
            }
        }
        return widest;
    }

    private int blockHeight(int lineCount) {
        // The last line takes the full glyph height: 3 lines, lineHeight 12, height 14 give 38.
        return lineCount > 0 ? (lineCount - 1) * lineHeight + height : 0;
    }

    /** Height of s wrapped in the box width. */
    public final int getHeight(StringBuffer s) {
        return s == null ? 0 : blockHeight(wrap(s).size());
    }

    /** Splits s at line breaks, and at spaces (or anywhere, for long words) to fit the box. */
    private Vector wrap(StringBuffer s) {
        Vector out = new Vector();
        // Example: a 240-wide box with margin 2 leaves 236.
        int max = boxWidth - (margin << 1);
        int start = 0;
        // <= makes empty text one line and text ending in a break end with an empty line.
        while (start <= s.length()) {
            int end = start;
            int fit = -1;
            int w = 0;
            while (end < s.length() && !isBreak(s.charAt(end))) {
                w += getCharWidth(s.charAt(end));
                // end > start keeps at least one char per line, so a char wider than the box still
                // advances the loop.
                if (w - spacing > max && end > start) {
                    break;
                }
                if (s.charAt(end) == ' ') {
                    // The last space seen before the overflow is where the line may break.
                    fit = end;
                }
                end++;
            }
            // Stopped at a break or at the end: the break char is skipped.
            int next = end + 1;
            // Overflow with a space in the line: break there and drop the space. A space at start
            // is not used, as it would give an empty line.
            if (end < s.length() && !isBreak(s.charAt(end)) && fit > start) {
                end = fit;
                next = fit + 1;
            } else if (end < s.length() && !isBreak(s.charAt(end))) {
                // Overflow with no space: the word is cut and the char that overflowed starts the
                // next line.
                next = end;
            }
            StringBuffer line = new StringBuffer();
            for (int i = start; i < end; i++) {
                line.append(s.charAt(i));
            }
            out.addElement(line);
            start = next;
        }
        return out;
    }

    /** Draws s at (x, y); it breaks only at '~' and '\n'. */
    public final void drawText(Graphics g, StringBuffer s, int x, int y, int anchor) {
        if (s == null) {
            return;
        }
        Vector v = new Vector();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || isBreak(s.charAt(i))) {
                StringBuffer line = new StringBuffer();
                for (int k = start; k < i; k++) {
                    line.append(s.charAt(k));
                }
                v.addElement(line);
                start = i + 1;
            }
        }
        drawLines(g, v, 0, v.size(), x, y, anchor);
    }

    private void drawLines(Graphics g, Vector v, int from, int to, int x, int y, int anchor) {
        int block = blockHeight(to - from);
        // Vertical anchoring moves the whole block; horizontal anchoring is per line.
        if ((anchor & 0x200) != 0) {
            // Example: a 38-high block moves up 19.
            y -= block >> 1;
        } else if ((anchor & 0x400) != 0) {
            y -= block;
        }
        for (int i = from; i < to; i++, y += lineHeight) {
            StringBuffer line = (StringBuffer)v.elementAt(i);
            int w = width(line, 0, line.length());
            int cx = x;
            if ((anchor & 0x1000) != 0) {
                cx -= w >> 1;
            } else if ((anchor & 0x2000) != 0) {
                cx -= w;
            }
            for (int k = 0; k < line.length(); k++) {
                char c = line.charAt(k);
                int gi = charMap.indexOf(c);
                if (gi >= 0 && gi < glyphWidth.length) {
                    image.drawInRegion(g, cx, y, glyphWidth[gi], height, glyphX[gi], 0);
                }
                // Undrawn chars still advance, by spaceWidth.
                cx += getCharWidth(c);
            }
        }
    }

    /** Sets the text box size; the next measure wraps to it. */
    public final void setBounds(int w, int h) {
        boxWidth = w;
        boxHeight = h;
    }

    /** Makes s the box's text, wrapped to the box width, shown from its first line; returns its height. */
    public final int measure(StringBuffer s) {
        // Null text gives no lines and height 0.
        lines = s == null ? new Vector() : wrap(s);
        firstLine = 0;
        shownLines = visibleLines();
        return blockHeight(lines.size());
    }

    private int visibleLines() {
        // Example: box 400, height 14, lineHeight 12 give 386 / 12 + 1 = 33. A box shorter than
        // one glyph still shows one line.
        return Math.max(1, (boxHeight - height) / lineHeight + 1);
    }

    /** Draws the lines of the box's text that fit in the box height. */
    public final void drawText(Graphics g, int x, int y, int anchor) {
        // Uses the current box height, not shownLines, so a resized box draws to its new size
        // while scrolling keeps the old limit.
        drawLines(g, lines, firstLine, Math.min(lines.size(), firstLine + visibleLines()), x, y, anchor);
    }

    /** Scrolls the box's text one line: dir 0 up, otherwise down. */
    public final void scroll(byte dir) {
        if (dir == 0) {
            if (firstLine > 0) {
                firstLine--;
            }
        } else if (firstLine + shownLines < lines.size()) {
            firstLine++;
        }
    }

    /** True when the box's text is taller than the box. */
    public final boolean hasArrows() {
        return lines.size() > shownLines;
    }

    public final boolean hasScrollBar() {
        return hasArrows();
    }

    /** Saves the box size (not its text). */
    public final void pushState() {
        // One level only: a second push overwrites the first.
        savedWidth = boxWidth;
        savedHeight = boxHeight;
    }

    public final void popState() {
        boxWidth = savedWidth;
        boxHeight = savedHeight;
    }

    /** Stored for callers; drawing does not depend on it. */
    public final void setStyle(byte style) {
        this.style = style;
    }
}
