package unnamed;

/**
 * The state of a linear congruential random sequence ({@link FixedMath#nextSeed}).
 */
public final class LcgSeed
{
    public int value;
}
