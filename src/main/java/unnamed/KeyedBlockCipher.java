/*
 * Encrypts strings with a 16-round Feistel cipher whose 18 subkeys and four 256-entry tables are
 * derived from a text key. The constructor first fills every table from a 48-bit linear
 * congruential generator with a fixed start seed. It then mixes the key bytes into the subkeys and
 * rebuilds every subkey and table entry by repeatedly encrypting a zero block with the tables
 * built so far. encrypt zero-pads the string's bytes to a multiple of 8 and runs them through
 * encryptChained, which carries chainLeft and chainRight from block to block. The unchained
 * encryptBlocks is called only during key setup.
 */
package unnamed;

/**
 * Feistel block cipher over 8-byte blocks with key-dependent tables.
 * {@link #encrypt(String)} chains the blocks, starting from a zero vector.
 */
public final class KeyedBlockCipher {
  /**
   * pSubkeys[0] and pSubkeys[17] are XORed into the halves before the first round and after the
   * last; pSubkeys[1] to pSubkeys[16] each feed one round.
   */
  public final int[] pSubkeys = new int[18];

  /**
   * The round function indexes sBox0 to sBox3 with the top to bottom bytes of a 32-bit half.
   */
  public final int[] sBox0 = new int[256];

  public final int[] sBox1 = new int[256];

  public final int[] sBox2 = new int[256];

  public final int[] sBox3 = new int[256];

  /**
   * Scratch block that loadKey encrypts in place again and again; its last contents stay here
   * after construction.
   */
  public byte[] block = new byte[8];

  /**
   * Generator state for nextRandom; initKey sets it before initTables, so every instance starts
   * from the same tables before the key is applied.
   */
  private long seed;

  /**
   * Halves of the previous ciphertext block, stored by encryptChained and zeroed by resetChain;
   * chainLeft is the first word written, chainRight the second.
   */
  public int chainRight;

  public int chainLeft;

  /**
   * Uses all of key.getBytes() in the platform default charset; an empty key skips the key mixing
   * and leaves only the generator-filled tables.
   */
  public KeyedBlockCipher(String key) {
    initKey(key.getBytes(), 0, key.getBytes().length);
  }

  /**
   * The seed must be set before initTables draws from it, and loadKey must run after it, because
   * it overwrites entries that initTables has already filled.
   */
  private void initKey(byte[] keyBytes, int keyOffset, int keyLength) {
    seed = 25215062877L;
    initTables();
    loadKey(keyBytes, keyOffset, keyLength);
  }

  /**
   * Key schedule: XORs the key, repeated as often as needed, into the 18 subkeys, then replaces
   * subkeys and table entries two at a time with the halves of a block encrypted under the partly
   * updated state.
   */
  private void loadKey(byte[] keyBytes, int keyOffset, int keyLength) {
    if (keyLength == 0) {
      return;
    }

    int keySpan;
    int wordIndex;
    int k;
    // keyOffset becomes the end index and keyPos the start, so the key bytes are read in a cycle;
    // for example, a 3-byte key abc gives the words abca, bcab, cabc, then repeats.
    keyOffset += keySpan = keyLength;
    int keyPos = keyOffset - keyLength;
    int cleartextWord = 0;

    for (wordIndex = 0; wordIndex < 18; wordIndex++) {
      for (k = 0; k < 4; k++) {
        // Each shift by 8 pushes out the oldest byte, so after four steps the word holds exactly
        // those four bytes, most significant first; the 0xFF mask stops bytes above 127 from
        // sign-extending.
        cleartextWord =
            cleartextWord << 8 | 0xFF & keyBytes[keyPos];

        // Wraps back to the first key byte once the end index is reached.
        if (++keyPos == keyOffset) {
          keyPos -= keySpan;
        }
      }

      pSubkeys[wordIndex] ^= cleartextWord;
    }

    // The chain of encryptions starts from an all-zero block, and each later call encrypts the
    // previous output.
    for (wordIndex = 0; wordIndex < 8; wordIndex++) {
      block[wordIndex] = 0;
    }

    // Nine encryptions refill the 18 subkeys and 128 per table refill the tables, 521 in all; each
    // one already uses the entries replaced before it, so these loops must keep this order.
    for (wordIndex = 0; wordIndex < 18;) {
      encryptBlocks(block, 0, block, 0, 8);
      pSubkeys[wordIndex++] = readInt(block, 0);
      pSubkeys[wordIndex++] = readInt(block, 4);
    }

    for (wordIndex = 0; wordIndex < 256;) {
      encryptBlocks(block, 0, block, 0, 8);
      sBox0[wordIndex++] = readInt(block, 0);
      sBox0[wordIndex++] = readInt(block, 4);
    }

    for (wordIndex = 0; wordIndex < 256;) {
      encryptBlocks(block, 0, block, 0, 8);
      sBox1[wordIndex++] = readInt(block, 0);
      sBox1[wordIndex++] = readInt(block, 4);
    }

    for (wordIndex = 0; wordIndex < 256;) {
      encryptBlocks(block, 0, block, 0, 8);
      sBox2[wordIndex++] = readInt(block, 0);
      sBox2[wordIndex++] = readInt(block, 4);
    }

    for (wordIndex = 0; wordIndex < 256;) {
      encryptBlocks(block, 0, block, 0, 8);
      sBox3[wordIndex++] = readInt(block, 0);
      sBox3[wordIndex++] = readInt(block, 4);
    }
  }

  /**
   * Encrypts whole 8-byte blocks independently from rawData into cipherData, which may be the same
   * array at the same offset because each block is fully read before it is written. Bytes past the
   * last full block are left alone, and the count processed is returned, so a dataLength of 13
   * gives 8.
   */
  private int encryptBlocks(
      byte[] rawData, int inputOffset, byte[] cipherData, int outputOffset, int dataLength)
  {
    int remainder = dataLength % 8;
    int lengthBlocksEven = dataLength - remainder;
    int inputEnd = inputOffset + lengthBlocksEven;
    int[] p = pSubkeys;
    int p1 = p[0];
    int p2 = p[1];
    int p3 = p[2];
    int p4 = p[3];
    int p5 = p[4];
    int p6 = p[5];
    int p7 = p[6];
    int p8 = p[7];
    int p9 = p[8];
    int p10 = p[9];
    int p11 = p[10];
    int p12 = p[11];
    int p13 = p[12];
    int p14 = p[13];
    int p15 = p[14];
    int p16 = p[15];
    int p17 = p[16];
    int p18 = p[17];

    int cleartextRight;
    int cleartextLeft;
    int fOfBlock;
    int feistelSplitLeft;
    int feistelSplitRight;
    int[] sLefts = this.sBox0;
    int[] sRights = this.sBox1;
    int[] sMids = this.sBox2;
    int[] sLasts = this.sBox3;
    while (inputOffset < inputEnd) {
      // Big-endian load of the left half; the first byte needs no mask because the shift by 24
      // pushes its sign-extension bits out of the int.
      cleartextLeft =
          rawData[(inputOffset++)] << 24
              | (rawData[(inputOffset++)] & 0xFF) << 16
              | (rawData[(inputOffset++)] & 0xFF) << 8
              | rawData[(inputOffset++)] & 0xFF;

      cleartextRight =
          rawData[(inputOffset++)] << 24
              | (rawData[(inputOffset++)] & 0xFF) << 16
              | (rawData[(inputOffset++)] & 0xFF) << 8
              | rawData[(inputOffset++)] & 0xFF;

      cleartextLeft ^= feistelSplitLeft = p1;

      // Round function of a half x: ((sBox0[top byte] + sBox1[second byte]) ^ sBox2[third byte]) +
      // sBox3[low byte], since + binds tighter than ^ in Java. The >>> 24 already yields 0 to 255,
      // so it needs no mask.
      feistelSplitRight =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      // The sBox3 term completes the function, and the result and pSubkeys[1] are XORed into the
      // other half; later rounds alternate halves in the same way.
      cleartextRight ^= (fOfBlock = sLasts[(cleartextLeft & 0xFF)])
              + feistelSplitRight ^ p2;

      feistelSplitLeft =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextRight & 0xFF)] + feistelSplitLeft;
      cleartextLeft ^= fOfBlock ^ p3;

      feistelSplitRight =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextLeft & 0xFF)] + feistelSplitRight;
      cleartextRight ^= fOfBlock ^ p4;

      feistelSplitLeft =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextRight & 0xFF)] + feistelSplitLeft;
      cleartextLeft ^= fOfBlock ^ p5;

      feistelSplitRight =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextLeft & 0xFF)] + feistelSplitRight;
      cleartextRight ^= fOfBlock ^ p6;

      feistelSplitLeft =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextRight & 0xFF)] + feistelSplitLeft;
      cleartextLeft ^= fOfBlock ^ p7;

      feistelSplitRight =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextLeft & 0xFF)] + feistelSplitRight;
      cleartextRight ^= fOfBlock ^ p8;

      feistelSplitLeft =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextRight & 0xFF)] + feistelSplitLeft;
      cleartextLeft ^= fOfBlock ^ p9;

      feistelSplitRight =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextLeft & 0xFF)] + feistelSplitRight;
      cleartextRight ^= fOfBlock ^ p10;

      feistelSplitLeft =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextRight & 0xFF)] + feistelSplitLeft;
      cleartextLeft ^= fOfBlock ^ p11;

      feistelSplitRight =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextLeft & 0xFF)] + feistelSplitRight;
      cleartextRight ^= fOfBlock ^ p12;

      feistelSplitLeft =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextRight & 0xFF)] + feistelSplitLeft;
      cleartextLeft ^= fOfBlock ^ p13;

      feistelSplitRight =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextLeft & 0xFF)] + feistelSplitRight;
      cleartextRight ^= fOfBlock ^ p14;

      feistelSplitLeft =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextRight & 0xFF)] + feistelSplitLeft;
      cleartextLeft ^= fOfBlock ^ p15;

      feistelSplitRight =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextLeft & 0xFF)] + feistelSplitRight;
      cleartextRight ^= fOfBlock ^ p16;

      feistelSplitLeft =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      fOfBlock = sLasts[(cleartextRight & 0xFF)] + feistelSplitLeft;
      cleartextLeft ^= fOfBlock ^ p17;

      // After the last subkey, the halves are written right half first and then left half, each
      // big-endian.
      cleartextRight ^= p18;

      cipherData[(outputOffset++)] = (byte)(cleartextRight >>> 24);
      cipherData[(outputOffset++)] = (byte)(cleartextRight >>> 16);
      cipherData[(outputOffset++)] = (byte)(cleartextRight >>> 8);
      cipherData[(outputOffset++)] = (byte)cleartextRight;

      cipherData[(outputOffset++)] = (byte)(cleartextLeft >>> 24);
      cipherData[(outputOffset++)] = (byte)(cleartextLeft >>> 16);
      cipherData[(outputOffset++)] = (byte)(cleartextLeft >>> 8);
      cipherData[(outputOffset++)] = (byte)cleartextLeft;
    }

    return lengthBlocksEven;
  }

  /**
   * Big-endian 4-byte read, packed the same way as the block loads in the cipher loops.
   */
  private static final int readInt(byte[] data, int offset) {
    return data[(offset + 0)] << 24
        | (data[(offset + 1)] & 0xFF) << 16
        | (data[(offset + 2)] & 0xFF) << 8
        | data[(offset + 3)] & 0xFF;
  }

  /**
   * Advances a 48-bit linear congruential generator by the same step as java.util.Random and
   * returns bits 16 to 47 of the state as an int.
   */
  private synchronized int nextRandom() {
    seed = seed * 25214903917L + 11L & 0x0000_FFFF_FFFF_FFFFL;
    return (int)(seed >>> 16);
  }

  /**
   * Draws the 18 subkeys, then for each index b one value for each of the four tables in turn;
   * changing this order changes every derived table and so every ciphertext.
   */
  private void initTables() {
    int b = 0;

    while (b < pSubkeys.length) {
      pSubkeys[b++] = nextRandom();
    }

    b = 0;

    while (b < sBox0.length) {
      sBox0[b] = nextRandom();
      sBox1[b] = nextRandom();
      sBox2[b] = nextRandom();
      sBox3[b] = nextRandom();
      ++b;
    }
  }

  /**
   * Rounds up to a multiple of 8: 13 has remainder 5, giving 13 - 5 + 8 = 16, while 16 and 0 come
   * back unchanged.
   */
  private static int paddedLength(int dataLength) {
    int remainderMod8;

    if ((remainderMod8 = dataLength % 8) == 0) {
      return dataLength;
    } else {
      dataLength -= remainderMod8;
      dataLength += 8;
      return dataLength;
    }
  }

  /**
   * Two lowercase hex digits per byte, read as unsigned: 0x0A gives 0a and -1 gives ff. The buffer
   * starts with room for length characters and grows to 2 * length.
   */
  public static String toHex(byte[] data) {
    int length = data.length;
    StringBuffer hexStringBuffer = new StringBuffer(length);

    for (int i = 0; i < length; i++) {
      int unsignedValue;

      if ((unsignedValue = data[i] & 0xFF) < 16) {
        hexStringBuffer.append("0");
      }

      hexStringBuffer.append(Integer.toHexString(unsignedValue));
    }

    return hexStringBuffer.toString();
  }

  /**
   * Called at the start of each encrypt so blocks from earlier calls have no effect on the output.
   */
  private void resetChain() {
    chainLeft = chainRight = 0;
  }

  /**
   * Runs the same rounds as encryptBlocks, but each block is first combined with the previous
   * ciphertext halves. Those start from chainLeft and chainRight and are stored back on exit, so a
   * later call can continue the same chain. Partial trailing blocks are skipped, and the number of
   * bytes processed is returned.
   */
  private int encryptChained(
      byte[] rawData, int inputOffset, byte[] cipherData, int outputOffset, int dataLength)
  {
    int remainder = dataLength % 8;
    int lengthBlocksEven = dataLength - remainder;
    int inputEnd = inputOffset + lengthBlocksEven;
    int[] p1;
    // Here p2 to p19 hold pSubkeys[0] to pSubkeys[17], one position off from the names in
    // encryptBlocks.
    int p2 = (p1 = pSubkeys)[0];
    int p3 = p1[1];
    int p4 = p1[2];
    int p5 = p1[3];
    int p6 = p1[4];
    int p7 = p1[5];
    int p8 = p1[6];
    int p9 = p1[7];
    int p10 = p1[8];
    int p11 = p1[9];
    int p12 = p1[10];
    int p13 = p1[11];
    int p14 = p1[12];
    int p15 = p1[13];
    int p16 = p1[14];
    int p17 = p1[15];
    int p18 = p1[16];
    int p19 = p1[17];
    int[] sLefts = this.sBox0;
    int[] sRights = this.sBox1;
    int[] sMids = this.sBox2;
    int[] sLasts = this.sBox3;
    int prevLeft = chainLeft;
    int prevRight = chainRight;
    int cleartextLeft;
    int cleartextRight;
    int fOfBlock;
    int feistelMid;
    int feistelInit;

    while (inputOffset < inputEnd) {
      cleartextLeft =
          rawData[(inputOffset++)] << 24
              | (rawData[(inputOffset++)] & 0xFF) << 16
              | (rawData[(inputOffset++)] & 0xFF) << 8
              | rawData[(inputOffset++)] & 0xFF;

      cleartextRight =
          rawData[(inputOffset++)] << 24
              | (rawData[(inputOffset++)] & 0xFF) << 16
              | (rawData[(inputOffset++)] & 0xFF) << 8
              | rawData[(inputOffset++)] & 0xFF;

      // each block is XORed with the previous cipher block before encryption
      cleartextLeft ^= prevLeft ^ p2;
      // pSubkeys[0] is already folded into the left XOR above, so the right half takes only its
      // chain value.
      cleartextRight ^= prevRight;

      feistelInit =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      cleartextRight ^= (fOfBlock = sLasts[(cleartextLeft & 0xFF)])
              + feistelInit ^ p3;

      feistelMid =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextRight & 0xFF)] + feistelMid;
      cleartextLeft ^= feistelInit ^ p4;

      feistelMid =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextLeft & 0xFF)] + feistelMid;
      cleartextRight ^= feistelInit ^ p5;

      feistelMid =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextRight & 0xFF)] + feistelMid;
      cleartextLeft ^= feistelInit ^ p6;

      feistelMid =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextLeft & 0xFF)] + feistelMid;
      cleartextRight ^= feistelInit ^ p7;

      feistelMid =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextRight & 0xFF)] + feistelMid;
      cleartextLeft ^= feistelInit ^ p8;

      feistelMid =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextLeft & 0xFF)] + feistelMid;
      cleartextRight ^= feistelInit ^ p9;

      feistelMid =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextRight & 0xFF)] + feistelMid;
      cleartextLeft ^= feistelInit ^ p10;

      feistelMid =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextLeft & 0xFF)] + feistelMid;
      cleartextRight ^= feistelInit ^ p11;

      feistelMid =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextRight & 0xFF)] + feistelMid;
      cleartextLeft ^= feistelInit ^ p12;

      feistelMid =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextLeft & 0xFF)] + feistelMid;
      cleartextRight ^= feistelInit ^ p13;

      feistelMid =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextRight & 0xFF)] + feistelMid;
      cleartextLeft ^= feistelInit ^ p14;

      feistelMid =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextLeft & 0xFF)] + feistelMid;
      cleartextRight ^= feistelInit ^ p15;

      feistelMid =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextRight & 0xFF)] + feistelMid;
      cleartextLeft ^= feistelInit ^ p16;

      feistelMid =
          sLefts[(cleartextLeft >>> 24)]
              + sRights[(cleartextLeft >>> 16 & 0xFF)]
              ^ sMids[(cleartextLeft >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextLeft & 0xFF)] + feistelMid;
      cleartextRight ^= feistelInit ^ p17;

      feistelMid =
          sLefts[(cleartextRight >>> 24)]
              + sRights[(cleartextRight >>> 16 & 0xFF)]
              ^ sMids[(cleartextRight >>> 8 & 0xFF)];

      feistelInit = sLasts[(cleartextRight & 0xFF)] + feistelMid;
      cleartextLeft ^= feistelInit ^ p18;

      cleartextRight ^= p19;

      cipherData[(outputOffset++)] = (byte)(cleartextRight >>> 24);
      cipherData[(outputOffset++)] = (byte)(cleartextRight >>> 16);
      cipherData[(outputOffset++)] = (byte)(cleartextRight >>> 8);
      cipherData[(outputOffset++)] = (byte)cleartextRight;

      cipherData[(outputOffset++)] = (byte)(cleartextLeft >>> 24);
      cipherData[(outputOffset++)] = (byte)(cleartextLeft >>> 16);
      cipherData[(outputOffset++)] = (byte)(cleartextLeft >>> 8);
      cipherData[(outputOffset++)] = (byte)cleartextLeft;
      // The chain halves follow the write order of the output, first word and then second, which
      // matches how the next block's left and right halves are loaded.
      prevLeft = cleartextRight;
      prevRight = cleartextLeft;
    }

    // Stored so a later call continues the chain; encrypt resets it before use.
    chainLeft = prevLeft;
    chainRight = prevRight;
    return lengthBlocksEven;
  }

  /**
   * Encrypts the string's default-charset bytes, zero-padded up to a multiple of 8, so "hello" (5
   * bytes) yields 8 bytes of ciphertext and an empty string yields an empty array.
   */
  public final byte[] encrypt(String s) {
    resetChain();

    byte[] paddedPlain = new byte[paddedLength(s.getBytes().length)];
    byte[] plainBytes = s.getBytes();
    byte[] cipherData = new byte[paddedLength(plainBytes.length)];

    for (int i = 0; i < paddedPlain.length; i++) {
      paddedPlain[i] = i < plainBytes.length ? plainBytes[i] : (byte)0;
    }

    // The return value can be ignored because paddedPlain is always a whole number of blocks, so
    // every byte is processed.
    encryptChained(paddedPlain, 0, cipherData, 0, paddedPlain.length);
    return cipherData;
  }
}
