/*
 * Mutable pair of int coordinates with in-place copy and value comparison; both helpers require a
 * non-null argument.
 */
package unnamed;

public final class Point
{
    public int x;
    public int y;
    
    public Point() {
    }
    
    public Point(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
    
    public final void set(final Point point) {
        this.x = point.x;
        this.y = point.y;
    }
    
    public final boolean sameAs(final Point point) {
        return this.x == point.x && this.y == point.y;
    }
}
