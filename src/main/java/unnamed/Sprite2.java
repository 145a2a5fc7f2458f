package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite: frames of one size plus named frame sequences. File format (.spr),
 * big-endian:
 * <pre>
 * 'S' 'P' 'R'
 * u16 width, u16 height          size of one frame
 * u16 sequence count S
 * S x { u8 name length, name (ASCII); u16 frameDelay (ms, &gt; 0); s16 endFrameId;
 *       u16 frame count N (&gt;= 1); N x s16 frame id }
 * the rest of the file: a PNG whose frames stand side by side, frame id k at x = k * width
 *   (may be empty, see {@link SpriteSet})
 * </pre>
 */
public final class Sprite2 extends Drawable
{
    public int width;
    public int height;
    private Sprite image;
    private Hashtable sequences;

    public final Drawable load(byte[] data, String name, byte[] palette) {
        // Any other header returns null, so callers must handle a null sprite.
        if (data[0] != 'S' || data[1] != 'P' || data[2] != 'R') {
            return null;
        }
        Sprite2 sprite = new Sprite2();
        sprite.width = ResourceLoader.readShort(data, 3);
        sprite.height = ResourceLoader.readShort(data, 5);
        int count = ResourceLoader.readShort(data, 7);
        int pos = 9;
        sprite.sequences = new Hashtable();
        for (int i = 0; i < count; i++) {
            // The length is a signed byte, so names must be at most 127 bytes long.
            int length = data[pos++];
            // Decoded with the platform's default charset, which matches for ASCII names.
            String key = new String(data, pos, length);
            pos += length;
            FrameData seq = new FrameData();
            seq.frameDelay = ResourceLoader.readShort(data, pos);
            seq.endFrameId = ResourceLoader.readShort(data, pos + 2);
            seq.frameCount = ResourceLoader.readShort(data, pos + 4);
            // Each sequence header is 6 bytes: delay, end frame, frame count.
            pos += 6;
            seq.frameIds = new short[seq.frameCount];
            for (int k = 0; k < seq.frameCount; k++) {
                seq.frameIds[k] = ResourceLoader.readShort(data, pos);
                pos += 2;
            }
            // A repeated name replaces the earlier sequence.
            sprite.sequences.put(key, seq);
        }
        // With no bytes left after the sequences, image stays null and drawFrame draws nothing.
        if (pos < data.length) {
            byte[] png = new byte[data.length - pos];
            System.arraycopy(data, pos, png, 0, png.length);
            sprite.image = (Sprite)new Sprite().load(png, name, palette);
        }
        return sprite;
    }

    public final void release() {
        if (image != null) {
            image.release();
        }
    }

    /** Draws frame id frame with its top-left corner at (x, y); ids past the image draw nothing. */
    public final void drawFrame(Graphics g, int x, int y, int frame) {
        // Example: width 16, frame 3 needs an image at least 64 wide.
        if (image != null && frame >= 0 && (frame + 1) * width <= image.width) {
            image.drawInRegion(g, x, y, width, height, frame * width, 0);
        }
    }

    /** The named sequence, or null. */
    public final FrameData findSequence(String name) {
        // Unknown names give null.
        return (FrameData)sequences.get(name);
    }

    /** A new animation running the named sequence from its first frame. */
    public final Animation getAnimation(String name) {
        Animation animation = new Animation(this);
        animation.start(name);
        return animation;
    }
}
