/*
 * Rectangle UI element holding two geometries: edge bounds (left, top, right, bottom), and an
 * origin with width and height used to draw the highlight outline. The constructor sets both from
 * the same values, and moveBy shifts both by the same amount. setVisible drops the highlight when
 * the widget is hidden. describeEvent maps event codes 1, 2, 4 and 5 to names, and any other code
 * to a numbered label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Widget {
    public int id;
    public int state;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int originX;
    public int originY;
    public int width;
    public int height;
    public int priority;
    public boolean highlighted;
    public boolean visible;
    public boolean enabled;

    public final void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            // Hiding clears the highlight, so showing the widget again does not bring the outline
            // back by itself.
            this.highlighted = false;
        }
    }

    public Widget(int id, int left, int top, int width, int height) {
        this.id = id;
        this.setBounds(left, top, width, height);
        this.setOriginAndSize(left, top, width, height);
        this.visible = true;
    }

    public final void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        // Edges are derived from the size; for example, left 10 with width 30 gives right 40.
        this.right = left + width;
        this.bottom = top + height;
    }

    public final void setOriginAndSize(int originX, int originY, int width, int height) {
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
    }

    /**
     * dx and dy are a new absolute origin, not offsets. Example: origin (10, 20) and moveBy(15,
     * 20) gives a delta of (5, 0), so the origin and all four edges move 5 right.
     */
    public final void moveBy(int dx, int dy) {
        int deltaX = dx - this.originX;
        int deltaY = dy - this.originY;
        this.originX += deltaX;
        this.originY += deltaY;
        this.left += deltaX;
        this.top += deltaY;
        this.right += deltaX;
        this.bottom += deltaY;
    }

    public final void paint(Graphics graphics) {
        if (this.highlighted) {
            graphics.setColor(0xFFFF00);
            // The outline uses origin and size rather than the edge bounds, so the two can drift
            // apart if they are set separately.
            graphics.drawRect(this.originX, this.originY, this.width, this.height);
        }
    }

    public static String describeEvent(int event) {
        switch (event) {
            case 1: {
                return "ENTER";
            }
            case 2: {
                return "LEAVE";
            }
            case 4: {
                return "ACTION_PRESS";
            }
            case 5: {
                return "ACTION_RELEASE";
            }
        }
        // Any other code falls through here; for example, 3 gives "UNKNOWN 3".
        return new StringBuffer().append("UNKNOWN ").append(event).toString();
    }
}
