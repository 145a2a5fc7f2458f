package unnamed;

/**
 * A staged loader: each call runs one loading step and returns the progress 0..100, or -1.
 */
public interface TimeMapper
{
    /**
     * Each call does one step, so callers call again until it reports 100 or -1.
     */
    int timeToFrame(long budget);
}
