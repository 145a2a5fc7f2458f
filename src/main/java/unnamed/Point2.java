package unnamed;

/**
 * Two 16-bit values: a screen anchor or a vertex's light pair.
 */
public final class Point2 {
    /**
     * Both values are signed 16-bit, -32768..32767. The empty constructor leaves them 0.
     */
    public short x;
    public short y;

    public Point2() {
    }

    public Point2(short x, short y) {
        this.x = x;
        this.y = y;
    }
}
