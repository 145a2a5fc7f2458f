/*
 * Wraps an lcdui Image and draws it, with every drawing method except drawUnclipped narrowing the
 * Graphics clip and then restoring it from per-instance fields. load decodes PNG bytes into a new
 * Sprite, first optionally overwriting the PLTE chunk with a palette that extractPalette can pull
 * from a packed list, and recomputing that chunk's CRC through a lazily built shared table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite extends Drawable {

    private Image image;
    public int width;
    public int height;

    // Saved clip region for save/restore
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;

    // Shared CRC32 lookup table (lazy init)
    public static int[] crcTable;

    public Sprite() {
    }

    public Sprite(String filename) {
        try {
            // Any failure is swallowed, leaving image null and width and height 0.
            this.image = Image.createImage(filename);
            this.width = image.getWidth();
            this.height = image.getHeight();
        } catch (Exception e) {
        }
    }

    public final void release() {
        image = null;
    }

    public final Drawable load(byte[] imageData, String filename, byte[] cellChunk) {
        Sprite td = new Sprite();
        if (cellChunk != null) {
            // The palette is written into imageData itself, so the caller's array is changed.
            appendChunk(imageData, cellChunk);
        }
        td.image = Image.createImage(imageData, 0, imageData.length);
        td.width = td.image.getWidth();
        td.height = td.image.getHeight();
        return td;
    }

    // Save current clip state
    private void saveClip(Graphics g) {
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
    }

    // Restore previously saved clip state
    private void restoreClip(Graphics g) {
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    // Draw image within a clipped region at an offset
    public final void drawInRegion(Graphics g, int clipLeft, int clipTop, int clipRight, int clipBottom, int drawX, int drawY) {
        saveClip(g);
        // clipRect intersects with the current clip, and its last two arguments are a width and a
        // height, so clipRight and clipBottom act as sizes.
        g.clipRect(clipLeft, clipTop, clipRight, clipBottom);
        // Shifts the image so that its pixel (drawX, drawY) lands at the clip corner: clipLeft 10
        // with drawX 32 places the image at x = -22.
        g.drawImage(this.image, clipLeft - drawX, clipTop - drawY, 20);
        restoreClip(g);
    }

    // Draw image at position within its own bounds
    public final void draw(Graphics g, int x, int y) {
        saveClip(g);
        // setClip replaces the caller's clip rather than intersecting with it, bounding it to the
        // sprite.
        g.setClip(x, y, this.width, this.height);
        g.drawImage(this.image, x, y, 20);
        restoreClip(g);
    }

    // Draw image with anchor point offset
    public final void drawAnchored(Graphics g, int x, int y, int anchor) {
        saveClip(g);

        int anchorOffX = 0;
        int anchorOffY = 0;

        // Later tests override earlier ones: for x, bit 4 beats 8, which beats 1; for y, bit 32
        // beats 16, which beats 2. A 40x20 sprite at (100, 50) with bits 1 and 2 clips to (80, 40,
        // 40, 20).
        if ((anchor & 1) != 0) {
            anchorOffX = this.width >> 1;
        }
        if ((anchor & 8) != 0) {
            anchorOffX = this.width;
        }
        if ((anchor & 4) != 0) {
            anchorOffX = 0;
        }
        if ((anchor & 2) != 0) {
            anchorOffY = this.height >> 1;
        }
        if ((anchor & 16) != 0) {
            anchorOffY = 0;
        }
        if ((anchor & 32) != 0) {
            anchorOffY = this.height;
        }

        g.setClip(x - anchorOffX, y - anchorOffY, this.width, this.height);
        g.drawImage(this.image, x, y, anchor);
        restoreClip(g);
    }

    // Draw image directly without clip save/restore
    public final void drawUnclipped(Graphics g, int x, int y) {
        g.drawImage(this.image, x, y, 20);
    }

    // Overwrite the data of the PNG's PLTE chunk with the given palette and update the chunk CRC
    private static void appendChunk(byte[] pngData, byte[] chunkData) {
        int idx = 0;

        for (int i = 0; i < pngData.length - 4; i++) {
            if (pngData[i + 0] != 80  // P
                || pngData[i + 1] != 76 // L
                || pngData[i + 2] != 84 // T
                || pngData[i + 3] != 69) { // E
                continue;
            }
            idx = i - 4;
            break;
        }

        int length = ((pngData[idx] & 0xFF) << 24)
            + ((pngData[idx + 1] & 0xFF) << 16)
            + ((pngData[idx + 2] & 0xFF) << 8)
            + (pngData[idx + 3] & 0xFF);
        // Chunk data starts after the 4-byte length and the 4-byte type that sit at idx; oldSize
        // is where the CRC follows the data.
        int oldIhdrChunk = idx + 8;
        int oldSize = oldIhdrChunk + length;

        for (int i = 0; i < chunkData.length; i++) {
            // chunkData must fit in length bytes; the length field is unchanged, so a shorter
            // palette leaves old bytes in place, and the CRC covers them.
            pngData[i + oldIhdrChunk] = chunkData[i];
        }

        // The CRC covers the type and data, starting 4 bytes before the data; crc32 returns the
        // raw register, so it is inverted here and then written big-endian.
        int crc = crc32(pngData, oldIhdrChunk - 4, length + 4);
        crc = ~crc;

        oldIhdrChunk = oldSize;
        pngData[oldIhdrChunk++] = (byte)(crc >> 24);
        pngData[oldIhdrChunk++] = (byte)(crc >> 16);
        pngData[oldIhdrChunk++] = (byte)(crc >> 8);
        pngData[oldIhdrChunk] = (byte) crc;
    }

    // Build CRC32 lookup table (polynomial 0xEDB88320)
    private static void buildCrcTable() {
        crcTable = new int[256];

        for (int n = 0; n < 256; n++) {
            int c = n;
            int k = 8;

            while (k > 0) {
                if ((c & 1) == 1) {
                    // Shift binds tighter than XOR, so this is 0xEDB88320 ^ (c >>> 1), the
                    // reflected CRC-32 step.
                    c = 0xEDB88320 ^ c >>> 1;
                } else {
                    c >>>= 1;
                }
                k--;
            }
            crcTable[n] = c;
        }
    }

    // Compute CRC32 over a byte array region
    private static int crc32(byte[] data, int offset, int length) {
        int idx = offset;
        int crcReg = -1;

        if (crcTable == null) {
            buildCrcTable();
        }

        while (length-- != 0) {
            // Bytes are sign-extended when XORed, but & 255 keeps only the low 8 bits for the
            // index.
            crcReg = crcTable[(crcReg ^ data[idx++]) & 255] ^ crcReg >>> 8;
        }

        return crcReg;
    }

    // Skips cellCount length-prefixed RGB palettes and returns a copy of the next one;
    // a count byte of 0 means 256 entries
    public static byte[] extractPalette(byte[] data, int cellCount) {
        byte[] result = null;

        try {
            int savedIndex = 0;
            int i = 0;
            int offset = 0;

            for (i = 0; i < cellCount; i++) {
                // Each entry is a count byte followed by count RGB triples: data {2, six bytes, 1,
                // three bytes} with cellCount 1 skips 7 bytes and returns the last 3. A read past
                // the end, or null data, lands in the catch and yields null.
                savedIndex = data[offset] == 0 ? 256 : data[offset] & 0xFF;
                offset++;
                offset += savedIndex * 3;
            }

            savedIndex = data[offset] == 0 ? 256 : data[offset] & 0xFF;
            offset++;
            result = new byte[savedIndex * 3];

            for (i = 0; i < savedIndex * 3; i++) {
                result[i] = data[offset++];
            }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }
}
