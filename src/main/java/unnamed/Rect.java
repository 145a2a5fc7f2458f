/*
 * Axis-aligned rectangle with inclusive edges, plus center, size and a flags word; set derives
 * every other field from position and size, copyFrom copies all nine, and contains tests nesting.
 */
package unnamed;

public final class Rect {

    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
    public int centerX = 0;
    public int centerY = 0;
    public int width = 0;
    public int height = 0;
    public int flags = 0;

    // Copy all fields from another Rect
    public final void copyFrom(Rect src) {
        left = src.left;
        top = src.top;
        right = src.right;
        bottom = src.bottom;
        centerX = src.centerX;
        centerY = src.centerY;
        width = src.width;
        height = src.height;
        flags = src.flags;
    }

    // Set rect from position and dimensions
    public final void set(int x, int y, int w, int h, int f) {
        left = x;
        top = y;
        // Edges are inclusive: set(10, 20, 4, 6) gives right 13, bottom 25, centerX 12 and centerY
        // 23.
        right = left + w - 1;
        bottom = top + h - 1;
        centerX = left + w / 2;
        centerY = top + h / 2;
        width = w;
        height = h;
        flags = f;
    }

    // Test if this rect completely contains another rect
    public final boolean contains(Rect other) {
        // Inclusive edge test; centers, sizes and flags are not compared.
        return other.left >= left
            && other.top >= top
            && other.right <= right
            && other.bottom <= bottom;
    }
}
