package unnamed;

/**
 * A fixed number of ShortTriples: the hole's vertices (x, y, z in world units) or its normals
 * (scaled so that 256 is 1.0).
 */
public final class VertexPool {
    private final ShortTriple[] items;

    public VertexPool(int size) {
        items = new ShortTriple[size];

        // Every slot holds a triple from the start, so get never returns null and set allocates
        // nothing.
        for (int i = 0; i < size; i++) {
            items[i] = new ShortTriple();
        }
    }

    /**
     * index must be 0..size-1, or the array access throws.
     */
    public final void set(int index, short first, short second, short third) {
        items[index].first = first;
        items[index].second = second;
        items[index].third = third;
    }

    public final ShortTriple get(int index) {
        // Returns the stored triple itself, so changing it changes the pool.
        return items[index];
    }

    public final int size() {
        return items.length;
    }
}
