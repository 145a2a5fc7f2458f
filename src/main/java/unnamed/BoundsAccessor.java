/*
 * Reads the corners of bounds, which must be a BoundingBox or a ClassCastException follows.
 */
package unnamed;

public final class BoundsAccessor {
  public Projector owner;

  public Bounded bounds;

  public final Vector3 getMax() {
    return ((BoundingBox)bounds).max;
  }

  public final Vector3 getMin() {
    return ((BoundingBox)bounds).min;
  }
}
