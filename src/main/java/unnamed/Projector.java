package unnamed;

/**
 * The main view camera. World points (whole world units, 1/16 m) become camera space, then
 * screen points in the renderer's current viewport (the surface Rect given to setAnchor).
 * <p>
 * Units: origin, distance and camera-space values are camera units (world units * 16, the
 * scaleBy16 of HoleScene.setupShot); angles are quarter-degrees (FixedMath); yaw 0 looks along
 * +z and yaw 90 degrees along +x; pitch 0 is level and 90 degrees looks straight down. Camera
 * space: x to the right, y up, z ahead.
 */
public class Projector {
    /** Pivot the camera turns about (camera units). */
    public final Vector3 origin = new Vector3();
    /** Backdrop scroll of the current angles: x from the yaw, y from the pitch (pixels). */
    public final Point screenPoint = new Point();
    public int yaw;
    public int pitch;
    /** Eye distance behind the origin along the view direction (world units). */
    public int distance;
    /** Points nearer than this are not on screen (world units). */
    public int nearPlane = FixedMath.toFixed(1);
    /** Zoom, 16 is 1.0. */
    public int zoom = FixedMath.toFixed(1);
    /** Extra pitch taken off (quarter-degrees), see ShotCamera.setTilt. */
    protected int tilt;
    private Rect surface;
    private int focalX = 1;
    private int focalY = 1;
    /**
     * Sines and cosines are scaled by 256, so these start values are the terms of angle 0.
     */
    private int sinYaw, cosYaw = 256, sinPitch, cosPitch = 256;
    private final Vector3 eye = new Vector3();

    /**
     * Sets the viewport the camera projects into and its focal lengths in pixels.
     */
    public final void setAnchor(Rect surface, int focalX, int focalY) {
        this.surface = surface;
        this.focalX = focalX;
        this.focalY = focalY;
        update();
    }

    public final void setOrigin(int x, int y, int z) {
        origin.x = x;
        origin.y = y;
        origin.z = z;
        update();
    }

    /**
     * No update: the near plane is read only when a point is tested in toScreen.
     */
    public final void setNearPlane(int near) {
        nearPlane = near;
    }

    /**
     * Sets the zoom (16 is 1.0), not a distance. The backdrop scroll does not depend on it.
     */
    public final void setFarPlane(int zoom) {
        this.zoom = zoom;
        update();
    }

    public final void setViewAngles(int yaw, int pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        update();
    }

    public final void setDistance(int distance) {
        this.distance = distance;
        update();
    }

    // Recomputes the eye position, the angle terms and the backdrop scroll.
    protected final void update() {
        // The tilt lowers the pitch used for the eye, the pitch terms and the vertical backdrop
        // scroll alike.
        int p = pitch - tilt;
        sinYaw = FixedMath.sin(yaw);
        cosYaw = FixedMath.cos(yaw);
        sinPitch = FixedMath.sin(p);
        cosPitch = FixedMath.cos(p);

        // forward = (sin yaw * cos p, -sin p, cos yaw * cos p), scaled 256 * 256
        int d = FixedMath.scaleBy16(distance);
        // Two 256-scaled terms give 65536, hence >> 16. The single sine on y needs only >> 8. Long
        // math keeps d * 65536 within range. At yaw 0 and pitch 0, a distance of 100 gives d 1600
        // and puts the eye 1600 behind the origin on z.
        eye.x = origin.x - (int) (((long) d * sinYaw * cosPitch) >> 16);
        eye.y = origin.y + (int) (((long) d * sinPitch) >> 8);
        eye.z = origin.z - (int) (((long) d * cosYaw * cosPitch) >> 16);

        // 229 quarter-degrees is one radian, so a pixel per radian is focal / 229 per step.
        screenPoint.x = yaw * focalX / 229;
        // For example, a yaw of 360 (90 degrees) with focalX 120 scrolls 360 * 120 / 229 = 188
        // pixels.
        screenPoint.y = p * focalY / 229;
    }

    /**
     * Camera-space position of a world point given in whole world units.
     */
    public final void projectVertex(Vector3 world, Vector3 out) {
        // Scaled by 16 first so the difference from the eye is in camera units.
        transform(FixedMath.scaleBy16(world.x), FixedMath.scaleBy16(world.y), FixedMath.scaleBy16(world.z), out);
    }

    /**
     * Camera-space position of a point already in camera units (world * 16).
     */
    public final void projectUnclamped(Vector3 p, Vector3 out) {
        transform(p.x, p.y, p.z, out);
    }

    private void transform(int x, int y, int z, Vector3 out) {
        int dx = x - eye.x;
        int dy = y - eye.y;
        int dz = z - eye.z;

        // turn by -yaw about y
        int rx = (int) (((long) dx * cosYaw - (long) dz * sinYaw) >> 8);
        int rz = (int) (((long) dx * sinYaw + (long) dz * cosYaw) >> 8);

        // then pitch down
        out.x = rx;
        out.y = (int) (((long) dy * cosPitch + (long) rz * sinPitch) >> 8);
        out.z = (int) (((long) rz * cosPitch - (long) dy * sinPitch) >> 8);
    }

    /**
     * Screen point of a camera-space point. False when the point is nearer than the near plane
     * (result unchanged) or falls outside the viewport (result still written).
     */
    public final boolean toScreen(Vector3 cam, Point result) {
        // The near plane is kept in world units, so it is scaled to compare with cam.z. Nothing
        // projects before setAnchor has given a viewport.
        if (cam.z < FixedMath.scaleBy16(nearPlane) || null == surface) {
            return false;
        }

        // Zoom 16 is 1.0, hence >> 4. For example, focalX 100 at zoom 32 gives fx 200, and a point
        // at cam.x 50, cam.z 100 lands 100 pixels right of the centre.
        long fx = (long) focalX * zoom >> 4;
        long fy = (long) focalY * zoom >> 4;
        result.x = surface.centerX + (int) (cam.x * fx / cam.z);
        // Subtracted because screen y grows downward while camera y grows upward.
        result.y = surface.centerY - (int) (cam.y * fy / cam.z);

        return result.x >= surface.left && result.x <= surface.right
                && result.y >= surface.top && result.y <= surface.bottom;
    }
}
