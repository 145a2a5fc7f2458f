package unnamed;

/**
 * A depth value for sorting what is drawn; FixedMath.sortItems puts the shallower keys first.
 */
public class DepthKey {
    /** Distance from the camera, larger is farther. */
    public int depth;

    public final boolean isShallowerThan(DepthKey other) {
        // Equal depths give false from both tests.
        return depth < other.depth;
    }

    public final boolean isDeeperThan(DepthKey other) {
        return depth > other.depth;
    }
}
