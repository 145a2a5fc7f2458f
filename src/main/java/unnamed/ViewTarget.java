/*
 * Holds a view's settings over a world block: a target point, a screen position, a view size and a
 * smoothing flag. setTarget copies them all in at once.
 */
package unnamed;

public final class ViewTarget extends DepthKey {
    public boolean dirty;
    public final ImageBlock world;
    public final Vector3 target = new Vector3();
    public final Point2 screenPos = new Point2((short) 50, (short) 50);
    public final Vector3 position = new Vector3();
    public int viewWidth = 256;
    public int viewHeight = 256;
    public boolean smooth = true;

    public ViewTarget(ImageBlock world) {
        super();
        this.world = world;
    }

    public final void setTarget(Vector3 target, short sx, short sy,
            int viewW, int viewH, boolean smooth) {
        this.target.set(target);

        this.screenPos.x = sx;
        this.screenPos.y = sy;

        this.viewWidth = viewW;
        this.viewHeight = viewH;

        this.smooth = smooth;

        // Every setTarget call leaves dirty false, whatever it was before.
        this.dirty = false;
    }
}
