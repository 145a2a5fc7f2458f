/*
 * Receiver that accepts text strings and short values.
 */
package unnamed;

public interface ValueSink {
  void putText(String text);

  void putShort(short value);
}
