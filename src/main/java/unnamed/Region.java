package unnamed;

/**
 * Plain holder of a grid cell (gridX, gridY), its height and extent values with no behavior.
 */
public final class Region {
    public int gridX;
    public int gridY;
    public int extentX;
    public int extentY;
    public int height;
}
