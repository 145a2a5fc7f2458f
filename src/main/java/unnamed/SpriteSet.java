package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A set of animations sharing one image that can take a palette (golfers, swing meter). Files:
 * base + ".spr", a {@link Sprite2} file with no PNG after its sequences (frame size and named
 * sequences), and base + ".png", the frames side by side, an 8-bit PNG with a 256-entry PLTE
 * that the palette replaces. base may start with '/'.
 */
public final class SpriteSet
{
    public Sprite2 sequences;
    private Sprite image;

    public SpriteSet(String base) {
        this(base, null, (byte)0);
    }

    /** flag is accepted as callers pass it and selects nothing. */
    public SpriteSet(String base, byte[] palette, byte flag) {
        // Frame size and sequences come from the .spr; its image, if any, is not used here.
        sequences = (Sprite2)ResourceManager.loadResource(ResourceManager.TYPE_SPRITE, base + ".spr");
        // Only this image takes the palette.
        image = (Sprite)new Sprite().load(ResourceLoader.loadBytes(base + ".png"), base, palette);
    }

    /**
     * Draws frame id frame with its bottom-right corner at (x, y). transform and anchor (0 and 9
     * at every caller) change nothing.
     */
    public final void drawFrame(Graphics g, int x, int y, int frame, int transform, int anchor) {
        int w = sequences.width;
        int h = sequences.height;
        // Negative frames and frames past the image width draw nothing.
        if (frame >= 0 && (frame + 1) * w <= image.width) {
            // Example: 24x32 frames at (100, 200) draw from (76, 168).
            image.drawInRegion(g, x - w, y - h, w, h, frame * w, 0);
        }
    }

    /** A new animation running the named sequence from its first frame. */
    public final Animation getAnimation(String name) {
        Animation animation = new Animation(this);
        animation.start(name);
        return animation;
    }

    public final void dispose() {
        // Only the image is released; the sequences stay loaded.
        image.release();
    }
}
