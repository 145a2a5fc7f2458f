package unnamed;

/**
 * Base of every resource that {@link ResourceManager} loads: an instance is the parser for its
 * type and makes a new resource from a file's bytes.
 */
public abstract class Drawable
{
    /** Returns a new resource made from the data, or null when the data does not fit. */
    public abstract Drawable load(byte[] data, String name, byte[] palette);

    /** Frees what the resource holds. */
    public abstract void release();
}
