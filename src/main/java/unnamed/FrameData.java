package unnamed;

/**
 * One named frame sequence of a {@link Sprite2}.
 */
public final class FrameData
{
    public short[] frameIds;
    public int frameCount;
    /** Milliseconds per frame; never 0. */
    public int frameDelay;
    /** Sent to the listeners when the sequence ends. */
    public short endFrameId;
}
