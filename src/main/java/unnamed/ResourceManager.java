package unnamed;

/**
 * Loads resources by type: reads a jar file's bytes and hands them to the type's parser.
 * Every call makes a new object, so releasing one user's copy never breaks another's.
 */
public final class ResourceManager
{
    /** A PNG image (.raw), parsed by {@link Sprite}. */
    public static final Integer TYPE_IMAGE = new Integer(0);
    /** An animated sprite (.spr), parsed by {@link Sprite2}. */
    public static final Integer TYPE_SPRITE = new Integer(1);
    /** The menu tree (tw.mnu), parsed by {@link SpriteSheet}. */
    public static final Integer TYPE_MENU = new Integer(2);
    /** A string table; also the type byte of its header. */
    public static final Integer TYPE_PLAIN = new Integer(3);

    /**
     * Indexed by the TYPE_ value, so this order must stay 0 image, 1 sprite, 2 menu, 3 string
     * table.
     */
    private static final Drawable[] parsers = {
        new Sprite(), new Sprite2(), new SpriteSheet(), new StringTable()
    };

    private static SoundPlayer2 soundPlayer;

    /** Returns the parsed resource, or null when the file is missing or does not parse. */
    public static Drawable loadResource(Integer type, String name) {
        try {
            byte[] data = ResourceLoader.loadBytes(name);
            if (data == null) {
                return null;
            }
            // A type outside 0..3 throws here and comes back as null, like a file that does not
            // parse.
            return parsers[type.intValue()].load(data, name, null);
        } catch (Exception e) {
            return null;
        }
    }

    public static void releaseResource(Drawable resource) {
        if (resource != null) {
            resource.release();
        }
    }

    /** The one shared sound player. */
    public static SoundPlayer2 getSoundPlayer() {
        // Made on first request and then kept for every later caller.
        if (soundPlayer == null) {
            soundPlayer = SoundPlayer2.create();
        }
        return soundPlayer;
    }
}
