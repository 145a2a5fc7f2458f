/*
 * Fixed-size wrapper over a short array; get and set index it directly, so a bad index throws
 * ArrayIndexOutOfBoundsException.
 */
package unnamed;

public final class ShortArray {
  public final short[] values;

  public ShortArray(int size) {
    values = new short[size];
  }

  public final int size() {
    return values.length;
  }

  public final void set(int index, short value) {
    values[index] = value;
  }

  public final short get(int index) {
    return values[index];
  }
}
