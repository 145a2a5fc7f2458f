/*
 * Parses a binary resource into a list of strings that callers fetch by index.
 */
package unnamed;

public final class StringTable extends Drawable {
  private StringBuffer[] strings;

  public final void release() { }

  /**
   * Builds and returns a new table, leaving this instance unchanged; returns null when the header
   * does not match.
   */
  public final Drawable load(byte[] data, String name, byte[] aux) {
    if (!isValidHeader(data)) {
      return null;
    } else {
      StringTable table = new StringTable();

      if (!table.parseStrings(data)) {
        return null;
      } else {
        return table;
      }
    }
  }

  /**
   * Reads the entry count as a short at byte 5 and the start of the entries as an int at byte 7.
   * Each entry is a short character count followed by twice that many bytes, so a count of 3 reads
   * 6 bytes and advances 8.
   */
  private boolean parseStrings(byte[] data) {
    short count = ResourceLoader.readShort(data, 5);
    strings = new StringBuffer[count];

    int pos = 0;
    int offset = ResourceLoader.readInt(data, 7);

    for (int i = 0; i < count; i++) {
      int raw = ResourceLoader.readShort(data, offset);
      int length = raw << 1;
      offset += 2;

      strings[i] = TextFont.readString(data, offset, length);
      offset += length;
    }

    return true;
  }

  /**
   * Expects the tag IGL, then a type byte equal to ResourceManager.TYPE_PLAIN, then version 1.
   */
  private static boolean isValidHeader(byte[] data) {
    return data[0] == 'I'
      && data[1] == 'G'
      && data[2] == 'L'
      && data[3] == ResourceManager.TYPE_PLAIN.intValue()
      && data[4] == 1;
  }

  public final StringBuffer getString(int index) {
    return strings[index];
  }
}
