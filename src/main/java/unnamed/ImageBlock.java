package unnamed;

/**
 * A texture of the 3-D renderer: its flat colour (the colour of its top-left pixel) and its slot
 * in the renderer's lit-colour table.
 */
public final class ImageBlock {
    public final int color;
    public final int index;

    public ImageBlock(int color, int index) {
        this.color = color;
        this.index = index;
    }
}
