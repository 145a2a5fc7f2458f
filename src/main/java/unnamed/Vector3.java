package unnamed;

public final class Vector3 {

    public int x;
    public int y;
    public int z;

    // Copy all components from another Vector3
    public final void set(Vector3 other) {
        x = other.x;
        y = other.y;
        z = other.z;
    }

    // Copy all components from a ShortTriple
    public final void setFromSource(ShortTriple src) {
        // The short components widen to int with their sign kept.
        x = src.first;
        y = src.second;
        z = src.third;
    }

    // Component-wise equality check
    public final boolean isEqualTo(Vector3 other) {
        return x == other.x && y == other.y && z == other.z;
    }

    // Element-wise subtraction, returns this
    public final Vector3 subtract(Vector3 other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }
}
