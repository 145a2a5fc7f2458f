package unnamed;

/**
 * The overhead camera of the shot minimap.
 */
public final class ShotCamera extends Projector {
    /**
     * Takes tilt (quarter-degrees) off the pitch, so the straight-down view leans a little.
     */
    public final void setTilt(int tilt) {
        this.tilt = tilt;
        // update runs after the field is set so it sees the new tilt.
        update();
    }
}
