/*
 * Keeps a box that grows to enclose each point given to expandTo, and recomputes center as the
 * midpoint of the corners after every point.
 */
package unnamed;

public class BoundingBox extends DepthKey {
  public final Vector3 max = new Vector3();

  public final Vector3 min = new Vector3();

  public final Vector3 center = new Vector3();

  public BoundingBox() {
    reset();
  }

  public final void expandTo(short x, short y, short z) {
    if (x > max.x) {
      max.x = x;
    }

    if (y > max.y) {
      max.y = y;
    }

    if (z > max.z) {
      max.z = z;
    }

    if (x < min.x) {
      min.x = x;
    }

    if (y < min.y) {
      min.y = y;
    }

    if (z < min.z) {
      min.z = z;
    }

    center.x = (max.x + min.x) / 2;
    center.y = (max.y + min.y) / 2;
    center.z = (max.z + min.z) / 2;
  }

  /**
   * Setting max to the smallest and min to the largest int makes the first expandTo set both
   * corners to that point; center reads 0 until then.
   */
  public final void reset() {
    max.x = Integer.MIN_VALUE;
    max.y = Integer.MIN_VALUE;
    max.z = Integer.MIN_VALUE;

    min.x = Integer.MAX_VALUE;
    min.y = Integer.MAX_VALUE;
    min.z = Integer.MAX_VALUE;

    center.x = 0;
    center.y = 0;
    center.z = 0;
  }
}
