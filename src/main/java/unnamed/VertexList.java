/*
 * Fixed-size list of 2D points; every slot gets its own Point2 up front, so setVertex writes into
 * that point in place.
 */
package unnamed;

public final class VertexList {
  public final Point2[] vertices;

  public VertexList(int size) {
    vertices = new Point2[size];

    for (int i = 0; i < size; i++) {
      vertices[i] = new Point2();
    }
  }

  public final void setVertex(int index, short x, short y) {
    vertices[index].x = x;
    vertices[index].y = y;
  }
}
