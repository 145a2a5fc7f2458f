package unnamed;

/**
 * Plain holder of origin, extent and padding values with no behavior.
 */
public final class Region {
    public int originX;
    public int originY;
    public int extentX;
    public int extentY;
    public int padding;
}
