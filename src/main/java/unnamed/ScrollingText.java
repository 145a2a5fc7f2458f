/*
 * Draws one line of text and runs a marquee when the text is at least as wide as the clip: every
 * 100 ms the offset moves one pixel left until the text's right end meets the clip edge, pauses,
 * then moves back to 0 and pauses again. setWidth sets that clip width and must come before
 * drawing, and restart rewinds the text and delays the next step by 3 seconds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText implements EventHandler {

    private int scrollOffset;
    private int scrollWidth;
    private int margin;
    private long nextScrollTime;
    private int alignment;
    private boolean scrollingBack = false;
    private long pauseUntil;

    public ScrollingText() {
        scrollOffset = 0;
        margin = 1;
        alignment = 2;
        scrollingBack = false;
        pauseUntil = -1L;
    }

    // Values above 2 are clamped; 2 centers text that fits
    public final void setAlignment(int value) {
        if (value > 2) value = 2;
        alignment = value;
    }

    // Set the clip width with margins applied
    public final void setWidth(int value) {
        // A margin of 1 is taken from both sides: a width of 120 leaves 118.
        scrollWidth = value - (margin << 1);
    }

    // Reset scroll offset and pause
    public final void restart() {
        scrollOffset = 0;
        nextScrollTime = System.currentTimeMillis() + 3000L;
    }

    // Draw text, scrolling if it exceeds clip width; returns the font's line height
    public final int drawScrolling(Graphics g, TextFont font, StringBuffer text, int x, int y, int anchor) {
        if (text == null) return 0;

        boolean scrolling = false;
        int textWidth = font.textWidth(text);
        int charHeight = font.lineHeight;

        if (textWidth >= scrollWidth) {
            scrolling = true;

            if (anchor == 8448) {
                x -= scrollWidth;
            }

            g.setClip(x + margin, y, scrollWidth, font.height);

            long now = System.currentTimeMillis();
            if (now > nextScrollTime) {
                nextScrollTime = now + 100L;
                if (!scrollingBack) {
                    // scrollOffset is zero or negative; this tests whether the text's right end
                    // still lies past the clip.
                    if (scrollOffset + textWidth > scrollWidth) {
                        scrollOffset--;
                    } else {
                        updateScroll();
                    }
                } else {
                    if (scrollOffset < 0) {
                        scrollOffset++;
                    } else {
                        updateScroll();
                    }
                }
            }

            x += scrollOffset;
            anchor = 2304;
        } else if (alignment == 2) {
            // Centers text that fits: with scrollWidth 100 and text 60 wide, x shifts by 20.
            x += (scrollWidth - textWidth) >> 1;
            anchor = 2048;
        }

        font.drawText(g, text, x + margin, y, anchor);

        if (scrolling) {
            // The clip is reset to the full 240x400 screen, not to what it was before.
            g.setClip(0, 0, 240, 400);
        }

        return charHeight;
    }

    // Oscillate scroll direction with pause
    private void updateScroll() {
        // The first call at an end starts the pause, calls made before it expires change nothing
        // so the offset holds, and the first call after it flips the direction and clears the
        // pause.
        if (pauseUntil == -1L) {
            pauseUntil = System.currentTimeMillis() + 600L;
        } else if (pauseUntil < System.currentTimeMillis()) {
            scrollingBack = !scrollingBack;
            pauseUntil = -1L;
        }
    }
}
