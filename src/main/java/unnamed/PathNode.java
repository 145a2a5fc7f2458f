package unnamed;

/**
 * One point of a planned ball path (a roll, a putt or a predicted flight): where the ball is, how
 * far along the path and how long after its start.
 */
public final class PathNode {
    // position, fixed point
    public final Vector3 pos = new Vector3();
    // path length from the first node, fixed point
    public int distance;
    // time from the first node, ms
    public int time;
    // surface kind under pos
    public byte surface;
}
