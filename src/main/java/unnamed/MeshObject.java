package unnamed;

/**
 * One surface of the hole: its triangles (three vertex indices each), one normal index per
 * triangle, its material, and the sprites standing on it (trees, flag, hole).
 */
public final class MeshObject {
    public final ShortArray indices;
    /**
     * Not final and may stay null. SceneRenderer.trace then works the normal out from the triangle
     * itself.
     */
    public ShortArray normalIndices;
    public final HoleBinding binding;
    /** Attached sprites; null until configure. */
    public ViewTarget[] sprite;
    /** Number of attached sprites. */
    public int mode;
    /** Whether the sprites are drawn far to near (else in the order attached). */
    public boolean sorted;

    /**
     * owner is the group the mesh belongs to; the mesh keeps only its own parts.
     */
    public MeshObject(Bounded owner, ShortArray indices, HoleBinding binding) {
        this.indices = indices;
        this.binding = binding;
    }

    /**
     * Makes room for slots sprites and drops any attached ones.
     */
    public final void configure(int slots, boolean sorted) {
        sprite = new ViewTarget[slots];
        mode = 0;
        this.sorted = sorted;
    }

    /**
     * Adds a sprite; the table grows when it is full.
     */
    public final void attach(ViewTarget target) {
        // An attach before configure starts with two slots, drawn in attach order.
        if (null == sprite) {
            configure(2, false);
        }

        // The table grows by two, so a full table of 4 becomes 6. Attached sprites keep their
        // order.
        if (mode == sprite.length) {
            ViewTarget[] grown = new ViewTarget[mode + 2];
            System.arraycopy(sprite, 0, grown, 0, mode);
            sprite = grown;
        }

        sprite[mode++] = target;
    }

    /**
     * Takes off the sprite attached last (the flag, which HoleScene.setViewMode puts back).
     */
    public final void reset() {
        if (mode > 0) {
            // The slot is cleared as well as counted off. With no sprites attached, reset does
            // nothing.
            sprite[--mode] = null;
        }
    }
}
