package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

public final class Collision implements ValueSink, EventHandler {
    public static final int ANGLE_MIN = FixedMath.times4(-10);
    public static final int ANGLE_MAX = FixedMath.times4(10);

    public static final int FINE_STEP = FixedMath.toFixed(-4);
    public static final int BACK_DISTANCE = FixedMath.toWhole(-1152);
    public static final int COARSE_STEP = FixedMath.toFixed(-4);
    public static final int BANNER_Y = FixedMath.times4(25);
    public static final int LATERAL_OFFSET = FixedMath.times4(5);
    public static final int CURVE_ANGLE = FixedMath.times4(18);
    public static final int BUTTON_Y = FixedMath.times4(20);
    public static final int CLUB_OFFSET = FixedMath.times4(45);
    public static final int MAX_ANGLE = FixedMath.times4(135);

    public byte aimDirection;

    public boolean active = true;
    public boolean ballHit;
    public boolean aimReady;

    public GameContext aimData = new GameContext();
    public int shotCount;
    public int clubFrameIndex;

    public StringBuffer logBuffer = new StringBuffer(64);

    public Mobile owner;

    public ShotController controller;
    public Ball aimState;

    public final Vector3 lastPos = new Vector3();
    public final Point aimAngles = new Point();
    public final Vector3 aimPos = new Vector3();
    public int chargeLevel;
    public final Vector3 targetVector = new Vector3();
    public final Vector3 flagPosition = new Vector3();
    public int clampedLevel;
    public int aimAngle2;
    public int clubIndex2;
    public byte[] clubDistances = new byte[18];
    private Sprite2 aimSprite;
    private final Point ballSpin = new Point();
    private int decay;
    private int angleOffset;
    private byte lastPhase;
    public int stateValue;
    private byte flags;
    public final Vector3 aimPoint2 = new Vector3();
    private byte aimMode;
    private int flagX;
    private int flagY;
    private int aimTimer;
    private int pitchAccum;
    private int elevation;
    private int lastSlope;
    private final Vector3 center = new Vector3();
    private final Vector3 screenStart = new Vector3();
    private final Vector3 aimVector = new Vector3();
    private final Vector3 direction = new Vector3();
    private final Vector3 scratch = new Vector3();
    private final ShortTriple cameraRig = new ShortTriple();
    private final Point offset = new Point();
    private int facing;

    private void setAimPoint(int heading, int pitch) {
        aimAngles.x = heading;
        aimAngles.y = pitch;
        aimPos.set(aimState.polarToVector(aimAngles.x, aimAngles.y));
        owner.scene.aimCursor.setAngles(aimAngles.x, aimAngles.y);
    }

    private void nudgeAim(int headingDelta, int pitchDelta) {
        aimAngles.x += headingDelta;
        aimAngles.y += pitchDelta;
        aimPos.set(aimState.polarToVector(aimAngles.x, aimAngles.y));
        owner.scene.aimCursor.setAngles(aimAngles.x, aimAngles.y);
    }

    /**
     * Moves lastPos one step along dir scaled by speed, with an 8-bit fraction, then shifts it by
     * the whole-unit offsets. Y is subtracted because it runs opposite to the direction's Y. When
     * collide is 1, this returns true only if the step was lifted onto a surface.
     */
    private boolean stepBall(Vector3 dir, int speed, int depthOffset, int heightOffset, int collide) {
        boolean stop = false;
        scratch.x = dir.x * speed;
        scratch.z = dir.z * speed;
        scratch.y = dir.y * speed;
        scratch.x >>= 8;
        scratch.y >>= 8;
        scratch.z >>= 8;
        lastPos.x += scratch.x;
        lastPos.z += scratch.z;
        lastPos.y -= scratch.y;
        lastPos.y += FixedMath.wholeToFixed(heightOffset);
        lastPos.z += FixedMath.wholeToFixed(depthOffset);
        // Any other collide value only moves the cursor and never reports a stop.
        if (collide == 1) {
            scratch.x = FixedMath.toWhole(lastPos.x);
            scratch.y = FixedMath.toWhole(lastPos.y);
            scratch.z = FixedMath.toWhole(lastPos.z);
            aimData.config.set(scratch);
            owner.scene.collide(aimData);
            scratch.set(aimData.config);
            cameraRig.set(aimData.stats);
            byte phase = aimData.mode;
            // keep the ball above the surface it hit
            if (scratch.y > FixedMath.toWhole(lastPos.y) - 15 && phase != 0) {
                lastPos.y = FixedMath.wholeToFixed(scratch.y + 15);
                stop = true;
            }
        }
        owner.scene.aimCursor.setPosition(FixedMath.keep(lastPos.x), FixedMath.keep(lastPos.y), FixedMath.keep(lastPos.z));
        return stop;
    }

    /**
     * Phases 0 and 9 are the only ones that count as not airborne; every other phase value returns
     * true.
     */
    private static boolean isAirborne(byte phase) {
        if (phase != 0 && phase != 9) {
            return true;
        }
        return false;
    }

    private void traceLanding(byte phase) {
        int found = 0;
        // Shift binds looser than minus, so the difference is shifted rather than the ball
        // position alone.
        aimVector.x = targetVector.x - aimState.worldPos.x >> 4;
        aimVector.z = targetVector.z - aimState.worldPos.z >> 4;
        // The +1 keeps the divisor nonzero when the target sits on the ball.
        int dist = (FixedMath.sqrtFixed256(aimVector.x * aimVector.x + aimVector.z * aimVector.z) >> 4) + 1;
        offset.x = divideScaled(aimVector.x, dist, 8);
        offset.y = divideScaled(aimVector.z, dist, 8);
        screenStart.x = FixedMath.toWhole(targetVector.x);
        screenStart.y = FixedMath.toWhole(targetVector.y);
        screenStart.z = FixedMath.toWhole(targetVector.z);
        // Step toward the ball in coarse steps until the probe hits, then out again one step at a time until it clears.
        while (!isAirborne(phase) && found == 0) {
            aimData.config.set(screenStart);
            owner.scene.collide(aimData);
            screenStart.set(aimData.config);
            cameraRig.set(aimData.stats);
            if (!isAirborne(phase = aimData.mode)) {
                screenStart.x = screenStart.x - FixedMath.toWhole(offset.x * 3);
                screenStart.z = screenStart.z - FixedMath.toWhole(offset.y * 3);
                continue;
            }
            while (phase != 0 && phase != 9) {
                aimData.config.set(screenStart);
                owner.scene.collide(aimData);
                screenStart.set(aimData.config);
                cameraRig.set(aimData.stats);
                if ((phase = aimData.mode) != 0 && phase != 9) {
                    screenStart.x = FixedMath.toWhole(FixedMath.wholeToFixed(screenStart.x) + offset.x);
                    screenStart.z = FixedMath.toWhole(FixedMath.wholeToFixed(screenStart.z) + offset.y);
                    continue;
                }
                found = 1;
            }
        }
        // screenStart holds whole units, so the flag position loses the target's fractional bits.
        flagPosition.x = FixedMath.wholeToFixed(screenStart.x);
        flagPosition.y = FixedMath.wholeToFixed(screenStart.y);
        flagPosition.z = FixedMath.wholeToFixed(screenStart.z);
    }

    private void advanceShot(Mobile mobile, int pitchDelta, int yawDelta) {
        // screenStart keeps the previous target so that any of the checks below can undo the whole
        // move.
        screenStart.set(targetVector);
        int oldAimTimer = aimTimer;
        int oldPitchAccum = pitchAccum;
        decay = 0;
        aimTimer += yawDelta;
        pitchAccum += pitchDelta;
        int sinD = FixedMath.sin(-aimAngles.x);
        int cosD = FixedMath.cos(-aimAngles.x);
        // This rotates the offsets (aimTimer, pitchAccum) by minus the heading around center. The
        // shift applies to the whole rotated sum before center is added.
        targetVector.x = (aimTimer * cosD - pitchAccum * sinD >> 8) + center.x;
        targetVector.z = (aimTimer * sinD + pitchAccum * cosD >> 8) + center.z;
        // Power is only re-predicted when something moved. A prediction over 100 is clamped and
        // the move is undone.
        if (yawDelta != 0 || pitchDelta != 0) {
            aimAngle2 = squaredDistanceShifted(aimState.worldPos, targetVector);
            clampedLevel = controller.predictPower(aimAngle2, clubIndex2);
            if (clampedLevel > 100) {
                clampedLevel = 100;
                targetVector.set(screenStart);
                aimTimer = oldAimTimer;
                pitchAccum = oldPitchAccum;
            }
        }
        aimVector.x = FixedMath.toWhole(targetVector.x - aimState.worldPos.x);
        aimVector.z = FixedMath.toWhole(targetVector.z - aimState.worldPos.z);
        int dist = (FixedMath.sqrtFixed256(aimVector.x * aimVector.x + aimVector.z * aimVector.z) >> 4) + 1;
        offset.x = divideScaled(aimVector.x, dist, 8);
        offset.y = divideScaled(aimVector.z, dist, 8);
        direction.z = FixedMath.cos(aimAngles.x);
        direction.x = FixedMath.sin(aimAngles.x);
        direction.y = 0;
        cameraRig.x = (short) offset.x;
        cameraRig.y = 0;
        cameraRig.z = (short) offset.y;
        // the target may not move behind the ball
        if (Ball.dotProduct(direction, cameraRig) < 0) {
            targetVector.set(screenStart);
            aimTimer = oldAimTimer;
            pitchAccum = oldPitchAccum;
        }
        refreshAimState(mobile);
        if (!isAirborne(lastPhase)) {
            mobile.scene.project(targetVector, ballSpin);
            // The screen bounds are 240 wide, 375 at the bottom and 20 at the top. A move is
            // undone only if it pushes further toward the edge it already crosses, so a target off
            // screen can still be brought back.
            if (ballSpin.x < 0 && (yawDelta < 0 || pitchDelta < 0) || ballSpin.x + aimSprite.width > 240 && (yawDelta > 0 || pitchDelta < 0)
                    || ballSpin.y + aimSprite.height > 375 && pitchDelta < 0 || ballSpin.y < 20 && pitchDelta > 0) {
                targetVector.set(screenStart);
                aimTimer = oldAimTimer;
                pitchAccum = oldPitchAccum;
            }
        }
        aimState.aimTarget.set(targetVector);
        aimVector.x = FixedMath.toWhole(targetVector.x - aimState.worldPos.x);
        aimVector.z = FixedMath.toWhole(targetVector.z - aimState.worldPos.z);
        // Unlike the distances above, no 1 is added here.
        int dist2 = FixedMath.sqrtFixed256(aimVector.x * aimVector.x + aimVector.z * aimVector.z) >> 4;
        offset.x = divideScaled(aimVector.x, dist2, 8);
        offset.y = divideScaled(aimVector.z, dist2, 8);
        controller.setAimDirection(offset);
        // While the last phase is airborne, the flag follows the target directly instead of coming
        // from traceLanding.
        if (isAirborne(lastPhase)) {
            flagPosition.set(targetVector);
        }
    }

    private void updateAim(Mobile mobile) {
        aimVector.x = FixedMath.toWhole(aimState.worldPos.x);
        aimVector.y = FixedMath.toWhole(aimState.worldPos.y);
        aimVector.z = FixedMath.toWhole(aimState.worldPos.z);
        scratch.x = FixedMath.toWhole(targetVector.x);
        scratch.y = FixedMath.toWhole(targetVector.y);
        scratch.z = FixedMath.toWhole(targetVector.z);
        int height1 = mobile.scene.terrain.heightAt(scratch, aimPoint2);
        int height2 = mobile.scene.terrain.heightAt(aimVector, aimPoint2);
        targetVector.y = FixedMath.wholeToFixed(height1);
        // This is the target's ground height minus the ball's ground height, in whole units.
        angleOffset = height1 - height2;
        aimAngle2 = squaredDistance(aimVector, scratch);
    }

    /**
     * Places the target on a circle around the ball. elevation is the angle relative to the
     * heading and lastSlope is the radius. Both are saved first so that a landing off surface type
     * 3 can be rolled back.
     */
    private void orbitTarget(Mobile mobile, int distanceDelta, int angleDelta) {
        int oldX = targetVector.x;
        int oldZ = targetVector.z;
        int oldY = targetVector.y;
        int oldElevation = elevation;
        int oldSlope = lastSlope;
        elevation -= angleDelta;
        lastSlope += distanceDelta;
        // The angle is kept within 45 either side of the 90 used below when the view is recentred.
        if (elevation > MAX_ANGLE) {
            elevation = MAX_ANGLE;
        } else if (elevation < CLUB_OFFSET) {
            elevation = CLUB_OFFSET;
        }
        // The radius is kept between 235 and 8000.
        if (lastSlope > 8000) {
            lastSlope = 8000;
        } else if (lastSlope < 235) {
            lastSlope = 235;
        }
        int sinA = FixedMath.sin(elevation - controller.heading);
        int cosA = FixedMath.cos(elevation - controller.heading);
        targetVector.x = (lastSlope * cosA >> 8) + aimState.worldPos.x;
        targetVector.z = (lastSlope * sinA >> 8) + aimState.worldPos.z;
        scratch.x = FixedMath.toWhole(targetVector.x);
        scratch.y = FixedMath.toWhole(targetVector.y);
        scratch.z = FixedMath.toWhole(targetVector.z);
        targetVector.y = FixedMath.wholeToFixed(mobile.scene.terrain.heightAt(scratch, aimPoint2));
        aimData.config.set(scratch);
        mobile.scene.collide(aimData);
        scratch.set(aimData.config);
        cameraRig.set(aimData.stats);
        // A target that does not land on type 3 restores the old position and resets the aim
        // flags.
        if (aimData.mode != 3) {
            elevation = oldElevation;
            lastSlope = oldSlope;
            targetVector.x = oldX;
            targetVector.y = oldY;
            targetVector.z = oldZ;
            flags = 0;
            flagY = 0;
            aimMode = 1;
            flagX = 1;
        }
        mobile.scene.project(targetVector, ballSpin);
        // Only horizontal overflow triggers recentring. The camera is turned to face the target
        // and the angle is reset to straight ahead.
        if (ballSpin.x < 0 || ballSpin.x > 240) {
            screenStart.x = FixedMath.toWhole(targetVector.x - aimState.worldPos.x);
            screenStart.z = FixedMath.toWhole(targetVector.z - aimState.worldPos.z);
            controller.setHeading(FixedMath.angleOf(screenStart.x, screenStart.z), true);
            placeBehindBall(controller.heading);
            elevation = FixedMath.times4(90);
            int sinB = FixedMath.sin(elevation - controller.heading);
            int cosB = FixedMath.cos(elevation - controller.heading);
            // pull the target in until it lies on surface type 3
            do {
                lastSlope--;
                targetVector.x = (lastSlope * cosB >> 8) + aimState.worldPos.x;
                targetVector.z = (lastSlope * sinB >> 8) + aimState.worldPos.z;
                scratch.x = FixedMath.toWhole(targetVector.x);
                scratch.y = FixedMath.toWhole(targetVector.y);
                scratch.z = FixedMath.toWhole(targetVector.z);
                targetVector.y = FixedMath.wholeToFixed(mobile.scene.terrain.heightAt(scratch, aimPoint2));
                aimData.config.set(scratch);
                mobile.scene.collide(aimData);
                scratch.set(aimData.config);
                cameraRig.set(aimData.stats);
            } while (aimData.mode != 3);
            aimState.refresh(mobile);
            controller.setTarget(aimState.lookPoint);
            refreshCamera();
            mobile.scene.terrain.orient(aimPoint2, mobile.scene, -aimAngles.x);
            mobile.scene.project(targetVector, ballSpin);
        }
        updateAim(mobile);
        aimState.updateShot(100, aimAngle2, true);
        aimState.moveTo(mobile, aimState.worldPos);
    }

    /**
     * Casts one step from the ball at a fixed low pitch. Returns true if it came to rest on a
     * surface.
     */
    public final boolean probeShot(int distance) {
        lastPos.set(aimState.worldPos);
        setAimPoint(aimAngles.x, LATERAL_OFFSET);
        aimPos.set(aimState.polarToVectorAt(aimAngles.x, aimAngles.y, distance));
        return stepBall(aimPos, FixedMath.toFixed(1), 0, 22, 1);
    }

    private void stepFromBall(int speed) {
        lastPos.set(aimState.worldPos);
        setAimPoint(controller.heading, CURVE_ANGLE);
        stepBall(aimPos, speed, 0, 10, 1);
    }

    private void placeBehindBall(int heading) {
        setAimPoint(heading, FixedMath.times4(20));
        lastPos.set(aimState.worldPos);
        // The start height comes from aimPoint2 as last filled by a terrain height query, not from
        // the ball.
        lastPos.y = aimPoint2.y << 4;
        aimPos.set(aimState.polarToVectorAt(aimAngles.x, aimAngles.y, BACK_DISTANCE));
        // This lifts the camera start 28 whole units before the step back.
        lastPos.y += FixedMath.wholeToFixed(28);
        stepBall(aimPos, FixedMath.toFixed(1), 0, 0, 1);
    }

    private void settleAim() {
        // Decay falls by a fifteenth per call, multiplying before dividing to keep precision. For
        // example, 150 becomes 140, then 130.
        decay = decay * 14 / 15;
        int speed = FixedMath.toWhole(decay) + FixedMath.toFixed(-20);
        // The step starts 528 above the flag's height.
        int height = flagPosition.y + 528;
        aimPos.set(aimState.polarToVector(aimAngles.x, FixedMath.times4(10)));
        lastPos.x = flagPosition.x;
        lastPos.z = flagPosition.z;
        lastPos.y = height;
        stepBall(aimPos, speed, 0, 33, 1);
    }
}
