package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

// Ball physics, animation, trajectory prediction, shot launch
public final class Ball implements EventHandler, ValueSink {
    /**
     * The shadow is drawn 2 whole units away from the ball, stored in fixed-point form.
     */
    public static final int SHADOW_OFFSET = FixedMath.toFixed(2);

    // shot lifecycle
    public static final byte SHOT_RESET = 0;
    public static final byte SHOT_FLIGHT = 1;
    public static final byte SHOT_LAND = 2;
    public static final byte SHOT_MIDFLIGHT = 3;
    public static final byte SHOT_ROLL_PREP = 4;
    public static final byte SHOT_ROLL = 5;
    public static final byte SHOT_WAIT = 6;
    public static final byte SHOT_APPROACH = 7;
    public static final byte SHOT_HOLEOUT_PREP = 8;
    public static final byte SHOT_HOLEOUT_WAIT = 9;

    /**
     * Divides by four with a shift.
     */
    private static int divideByFour(int v) {
        // Uses an arithmetic shift, so negative values round toward negative infinity. For
        // example, -5 gives -2, not -1.
        return v >> 2;
    }

    private static int toFixed(int v) {
        return FixedMath.wholeToFixed(v);
    }

    private static int fromFixed(int v) {
        return FixedMath.toWhole(v);
    }

    // number of filled entries in pathNodes
    public int activeCount = 0;
    // hides the ball when it has dropped into the hole
    public boolean hidden;
    // surface of the last trace made while planning a roll path
    public byte lastSurface;
    // ---- state ----
    public final GameContext trace = new GameContext();
    public final Vector3 prevBall = new Vector3();
    public final Vector3 flightPos = new Vector3();
    public int pathIndex = 0;
    public final Vector3 aimTarget = new Vector3();
    public final Vector3 screenPos = new Vector3();
    public final Vector3 worldPos = new Vector3();
    public final Vector3 startPos = new Vector3();
    public final Vector3 restPos = new Vector3();
    public final Vector3 outPos = new Vector3();
    public final Vector3 spinVec = new Vector3();
    public final Vector3 velocity = new Vector3();
    public final Vector3 impulse = new Vector3();
    public final Vector3 velocityPrev = null == null ? null : null;
    public final Point spinOffset;
    public final Point spin;
    public final Point shadowPos;
    public final Point lookPoint;
    public byte bounceCount;
    public int maxPower;
    public byte surfaceType;
    public boolean hitPending;
    public byte state;
    public byte spinType;
    public byte spinTimer;
    public boolean waitingShot;
    // ---- path nodes ----
    public PathNode[] pathNodes;
    public int idleTicks;
    // roll path uses the green's height grid (true) or the terrain trace (false)
    public boolean usesTerrain;
    // path step size computed in setupShot
    public int stepLength;
    // normalized direction toward the aim target, set in setupShot
    public final Vector3 aimDir;
    public Region[] corners;
    public final Vector3 normal;
    public boolean blockedByWall;
    public boolean nearHazard;
    // ---- physics animation state ----
    public byte bounceState;
    public byte approachState;
    public int airTime;
    public int flightTime;
    public Collision world;
    public Sprite2 ballSprite;
    public Sprite2 maxDepth;
    public Animation ballAnim;
    public Animation trailAnim;
    public Animation shadowAnim;
    // upper and lower bounce percentage per surface
    public byte[] bounceMax;
    public byte[] bounceMin;
    public int[] maxPowers;
    public int animOffset;
    public final ShortTriple bounceNormal;
    private final Vector3 probePos;
    private final Vector3 camPos;
    private final Vector3 cachedPos;
    private final Vector3 tempPos;
    private final Vector3 tempRange;
    private final Vector3 reflect;
    private final ShortTriple surfaceNormal;
    private final Point tmpPoint;
    private final Vector3 deltaPos;
    private boolean foundClearSpot;

    /**
     * Creates the ball idle in SHOT_RESET with no path nodes, a maxPower of 100, and per-surface
     * tables filled for all 12 surface indices.
     */
    public Ball(Collision world) {
        new Vector3();
        this.velocityPrevUnused();
        this.spinOffset = new Point();
        this.spin = new Point();
        this.shadowPos = new Point();
        this.lookPoint = new Point();
        this.aimDir = new Vector3();
        this.corners = new Region[4];
        this.normal = new Vector3();
        this.bounceMax = new byte[12];
        this.bounceMin = new byte[12];
        this.maxPowers = new int[12];
        this.bounceNormal = new ShortTriple();
        this.probePos = new Vector3();
        this.camPos = new Vector3();
        this.cachedPos = new Vector3();
        this.tempPos = new Vector3();
        this.tempRange = new Vector3();
        this.reflect = new Vector3();
        this.surfaceNormal = new ShortTriple();
        this.tmpPoint = new Point();
        this.deltaPos = new Vector3();
        this.world = world;
        // All four corners are allocated once so that later code can fill them without allocating
        // during play.
        for (int i = 0; i < 4; i++) {
            this.corners[i] = new Region();
        }
        // Each surface keeps its bounceMax at or above its bounceMin. Surfaces 5, 6, 8 and 10 have
        // a range of 0 to 0, so they give no bounce.
        this.bounceMax[0] = 30;
        this.bounceMin[0] = 30;
        this.bounceMax[1] = 42;
        this.bounceMin[1] = 40;
        this.bounceMax[2] = 42;
        this.bounceMin[2] = 40;
        // Surface 11 shares surface 3's bounce range, and the chained assignment sets both slots
        // together.
        this.bounceMax[3] = (this.bounceMax[11] = 45);
        this.bounceMin[3] = (this.bounceMin[11] = 42);
        this.bounceMax[4] = 30;
        this.bounceMin[4] = 25;
        this.bounceMax[5] = 0;
        this.bounceMin[5] = 0;
        this.bounceMax[6] = 0;
        this.bounceMin[6] = 0;
        this.bounceMax[7] = 30;
        this.bounceMin[7] = 25;
        this.bounceMax[8] = 0;
        this.bounceMin[8] = 0;
        this.bounceMax[9] = 60;
        this.bounceMin[9] = 60;
        this.bounceMax[10] = 0;
        this.bounceMin[10] = 0;
        // Values here are not percentages. Surfaces 5, 6 and 10 get 8000 or 2000, far above the 10
        // to 120 used elsewhere, so any scaling that reads these entries must allow for that
        // range.
        this.maxPowers[0] = 100;
        this.maxPowers[1] = 60;
        this.maxPowers[2] = 60;
        // Surface 11 is set in line with surface 3, the same pairing used for the bounce tables.
        this.maxPowers[11] = 50;
        this.maxPowers[3] = 50;
        this.maxPowers[4] = 120;
        this.maxPowers[5] = 8000;
        this.maxPowers[6] = 8000;
        this.maxPowers[7] = 98;
        this.maxPowers[8] = 100;
        this.maxPowers[9] = 10;
        this.maxPowers[10] = 2000;
        this.bounceCount = 0;
        // The state is set through setBallState rather than assigned directly, so anything that
        // method does on entering SHOT_RESET also runs at construction.
        this.setBallState(SHOT_RESET);
        this.maxPower = 100;
        // A null pathNodes means no path has been planned yet. Code that reads it, or activeCount,
        // expects setup to have run first.
        this.pathNodes = null;
        this.waitingShot = false;
        this.foundClearSpot = false;
    }

    // ---- physics units ----
    // Positions are fixed point (FixedMath: 16 per whole unit, a whole unit being 1/16 m, so
    // 256 per metre); velocities are fixed units per second, accelerations fixed units per
    // second squared, times in ms.
    // 9.8 m/s^2
    private static final int GRAVITY = 2509;
    // integration step, ms
    private static final int STEP_MS = 20;
    // a path node is kept every NODE_MS of simulated time
    private static final int NODE_MS = 100;
    private static final int MAX_NODES = 160;
    // rolling deceleration = maxPowers[surface] * ROLL_FRICTION (green 50 gives 0.59 m/s^2)
    private static final int ROLL_FRICTION = 3;
    // below 1.5 m/s upward after a bounce the ball rolls
    private static final int MIN_BOUNCE_SPEED = 384;
    // the cup catches a ball whose centre passes within 9 cm of it at under 1.6 m/s
    private static final int CUP_RADIUS = 24;
    private static final int CAPTURE_SPEED = 420;
    // speed of the last roll into the cup, 1 m/s
    private static final int APPROACH_SPEED = 256;
    // time to drop into the cup, ms
    private static final int DROP_MS = 300;
    // a step onto ground higher than 2 m above the last ground hits its side (trees, walls)
    private static final int WALL_HEIGHT = 512;
    private static final byte MAX_SPIN = 16;
    // side push per spin step, fixed/s^2 (16 steps give 3 m/s^2)
    private static final int SPIN_SIDE = 48;
    // lift (backspin) or dive (topspin) per spin step, fixed/s^2
    private static final int SPIN_LIFT = 24;

    /**
     * Shot mode of the lie, set from levelFor: 1 tee, 2 through the green, 3 putting.
     */
    public byte level;
    // the course the ball is traced against (HoleScene.scene), set in setup
    public BoundsAccessor courseScene;
    // ground height under the ball, fixed point
    private int groundY;

    /**
     * Loads the ball sprite (stage 35 of the game's loading). Returns 100 when done.
     */
    public final int loadStep() {
        if (ballSprite == null) {
            ballSprite = (Sprite2) ResourceManager.loadResource(ResourceManager.TYPE_SPRITE, "ball.spr");
            return 50;
        }
        if (ballAnim == null) {
            // b0..b2: the ball from near to far (b2 also marks the trail), and its shadow
            ballAnim = new Animation(ballSprite);
            ballAnim.start("b0");
            shadowAnim = new Animation(ballSprite);
            shadowAnim.start("shadow");
            trailAnim = new Animation(ballSprite);
            trailAnim.start("b2");
            animOffset = 0;
        }
        return 100;
    }

    /**
     * Prepares the ball for a new hole traced against holeData (the hole's BoundsAccessor).
     */
    public final void setup(BoundsAccessor holeData) {
        courseScene = holeData;
        if (pathNodes == null) {
            pathNodes = new PathNode[MAX_NODES];
            for (int i = 0; i < MAX_NODES; i++) {
                pathNodes[i] = new PathNode();
            }
        }
        activeCount = 0;
        setBallState(SHOT_RESET);
    }

    // velocityPrev is never allocated; there is nothing to prepare.
    private void velocityPrevUnused() {
    }

    /**
     * Enters state s (SHOT_RESET .. SHOT_HOLEOUT_WAIT).
     */
    public final void setBallState(byte s) {
        state = s;
        switch (s) {
            case SHOT_RESET:
                bounceCount = 0;
                bounceState = 0;
                approachState = 0;
                hidden = false;
                idleTicks = 0;
                airTime = 0;
                flightTime = 0;
                break;
            case SHOT_WAIT:
                idleTicks = 0;
                break;
            case SHOT_HOLEOUT_WAIT:
                hidden = true;
                break;
        }
    }

    /**
     * True once the ball has dropped into the cup (or is dropping).
     */
    public final boolean isAirborneState() {
        return state == SHOT_HOLEOUT_PREP || state == SHOT_HOLEOUT_WAIT;
    }

    /**
     * True when the shot is over: the ball rests or is in the cup.
     */
    public final boolean isSettled() {
        return state == SHOT_WAIT || state == SHOT_HOLEOUT_WAIT;
    }

    /** Sets the rest position (whole units) a following resetBall puts the ball on. */
    public final void placeBall(Vector3 p) {
        restPos.set(p);
    }

    /**
     * Puts the ball still on restPos, ready for the next shot.
     */
    public final void resetBall() {
        worldPos.x = toFixed(restPos.x);
        worldPos.y = toFixed(restPos.y);
        worldPos.z = toFixed(restPos.z);
        flightPos.set(worldPos);
        startPos.set(worldPos);
        prevBall.set(worldPos);
        groundY = worldPos.y;
        velocity.x = velocity.y = velocity.z = 0;
        impulse.set(velocity);
        spinVec.set(velocity);
        spinType = 0x10;
        spinTimer = 0;
        activeCount = 0;
        pathIndex = 0;
        usesTerrain = false;
        nearHazard = false;
        blockedByWall = false;
        hitPending = false;
        setBallState(SHOT_RESET);
    }

    /**
     * Moves the resting ball to p (fixed point) on the ground and updates its screen points.
     */
    public final void moveTo(Mobile mobile, Vector3 p) {
        flightPos.set(p);
        groundY = probe(flightPos);
        flightPos.y = groundY;
        worldPos.set(flightPos);
        updateAimPoint(mobile);
    }

    /** Shot mode for a lie: 1 on the tee, 3 on the green, 2 anywhere else. */
    public final byte levelFor(byte surface) {
        switch (surface) {
            case 1:
                return 1;
            case 3:
                return 3;
        }
        return 2;
    }

    /** The rolling resistance of a surface (see maxPowers). */
    public final int powerForSurface(int surface) {
        return maxPowers[surface];
    }

    /**
     * Direction of heading (around y) and pitch (below the horizon) of length toFixed(1), so that
     * a camera step (Collision.stepBall) of speed s moves s whole units along it, as
     * polarToVectorAt(.., FINE_STEP) does with speed toFixed(1). Returns a shared vector.
     */
    public final Vector3 polarToVector(int heading, int pitch) {
        return polarToVectorAt(heading, pitch, FixedMath.toFixed(1));
    }

    /** The direction scaled so 256 is 1.0, times length. Returns a shared vector. */
    public final Vector3 polarToVectorAt(int heading, int pitch, int length) {
        int c = FixedMath.cos(pitch);
        tempRange.x = length * (FixedMath.sin(heading) * c >> 8);
        tempRange.y = length * FixedMath.sin(pitch);
        tempRange.z = length * (FixedMath.cos(heading) * c >> 8);
        return tempRange;
    }

    /** Dot product of two directions scaled so 256 is 1.0. */
    public static int dotProduct(Vector3 a, ShortTriple b) {
        return a.x * b.first + a.y * b.second + a.z * b.third >> 8;
    }

    /**
     * Strikes the ball with club at power percent toward aim (x, z as sin, cos scaled to 256)
     * at loft (quarter degrees). The club's reach at full power is the carry on flat ground.
     */
    public final void launch(ValueSelector club, Point aim, int loft, int power) {
        launchVelocity(club, aim, loft, power, velocity);
        flightPos.set(worldPos);
        startFlight();
        if (world != null) {
            // the game follows the flight (state 11, then 12 once the ball is well up)
            world.nextState = 11;
        }
    }

    /**
     * Predicts the flight of launch(club, aim, loft, power) without wind or spin: the path goes
     * to pathNodes and the landing point to outPos.
     */
    public final void updateTrajectory(ValueSelector club, Point aim, int loft, int power) {
        launchVelocity(club, aim, loft, power, reflect);
        tempPos.set(worldPos);
        activeCount = 0;
        addNode(tempPos, 0, surfaceType);
        for (int t = STEP_MS; t <= 20000; t += STEP_MS) {
            int vy = reflect.y;
            reflect.y -= GRAVITY * STEP_MS / 1000;
            prevBall.set(tempPos);
            tempPos.x += move(reflect.x, reflect.x, STEP_MS);
            tempPos.z += move(reflect.z, reflect.z, STEP_MS);
            tempPos.y += move(vy, reflect.y, STEP_MS);
            int ground = probe(tempPos);
            if (tempPos.y <= ground && reflect.y < 0) {
                touchDown(tempPos, ground);
                addNode(tempPos, t, trace.mode);
                break;
            }
            if (t % NODE_MS == 0) {
                addNode(tempPos, t, trace.mode);
            }
        }
        outPos.set(tempPos);
        prevBall.set(worldPos);
    }

    /**
     * Putts at power percent of the distance to target (fixed point).
     */
    public final void putt(int power, Vector3 target, boolean preview) {
        aimTarget.set(target);
        int dx = fromFixed(target.x - worldPos.x);
        int dz = fromFixed(target.z - worldPos.z);
        planPutt(power, dx * dx + dz * dz, aimTarget, preview);
        if (!preview && world != null) {
            // the game follows the roll (state 14)
            world.nextState = 14;
        }
    }

    /**
     * Plans (preview) or starts a putt at power percent of the distance whose square (whole
     * units) is distanceSq, toward the game's target.
     */
    public final void updateShot(int power, int distanceSq, boolean preview) {
        planPutt(power, distanceSq, world != null ? world.targetVector : aimTarget, preview);
    }

    /**
     * Taps the ball into the cup: a putt just strong enough to reach it.
     */
    public final void tap() {
        Vector3 hole = holePos();
        if (hole == null) {
            hole = aimTarget;
        }
        int dx = fromFixed(hole.x - worldPos.x);
        int dz = fromFixed(hole.z - worldPos.z);
        // one whole unit past the cup: it arrives slow enough to drop
        int d = FixedMath.isqrt(dx * dx + dz * dz) + 1;
        planPutt(100, d * d, hole, false);
    }

    /**
     * Sends a resting ball straight at the cup: it flies there and rolls in.
     */
    public final void tryLaunch() {
        Vector3 hole = holePos();
        if (state != SHOT_RESET || hole == null) {
            return;
        }
        int dx = fromFixed(hole.x - worldPos.x);
        int dz = fromFixed(hole.z - worldPos.z);
        int d = FixedMath.isqrt(dx * dx + dz * dz);
        int loft = FixedMath.times4(45);
        reflect.x = d == 0 ? 0 : (dx << 8) / d;
        reflect.z = d == 0 ? 256 : (dz << 8) / d;
        int v = speedForCarry(d, loft);
        velocity.x = reflect.x * (v * FixedMath.cos(loft) >> 8) >> 8;
        velocity.z = reflect.z * (v * FixedMath.cos(loft) >> 8) >> 8;
        velocity.y = v * FixedMath.sin(loft) >> 8;
        flightPos.set(worldPos);
        startFlight();
        // landing anywhere ends in the cup
        approachState = 2;
    }

    /**
     * Sets the spin from held directions (1 left, 2 right, 4 top, 8 back; 0x10 clears it).
     * Each call adds one step of spin, up to MAX_SPIN. heading is the shot's heading.
     */
    public final void setSpin(int heading, byte flags) {
        if ((flags & 0x10) != 0) {
            spinType = 0x10;
            spinTimer = 0;
            spinVec.x = spinVec.y = spinVec.z = 0;
            return;
        }
        if (spinType == 0x10) {
            spinType = 0;
        }
        if ((flags & 3) != 0) {
            spinType = (byte) (spinType & ~3 | flags & 3);
        }
        if ((flags & 12) != 0) {
            spinType = (byte) (spinType & ~12 | flags & 12);
        }
        if (spinTimer < MAX_SPIN) {
            spinTimer++;
        }
        // left pushes toward heading - 90, right toward heading + 90
        int side = (spinType & 1) != 0 ? -SPIN_SIDE : (spinType & 2) != 0 ? SPIN_SIDE : 0;
        side *= spinTimer;
        spinVec.x = FixedMath.sin(heading + FixedMath.times4(90)) * side >> 8;
        spinVec.z = FixedMath.cos(heading + FixedMath.times4(90)) * side >> 8;
        spinVec.y = (spinType & 8) != 0 ? spinTimer * SPIN_LIFT : (spinType & 4) != 0 ? -spinTimer * SPIN_LIFT : 0;
    }

    /**
     * Pushes the ball toward heading by strength; a rolling or resting ball re-plans its roll.
     */
    public final void applyImpulse(int heading, int strength) {
        velocity.x += FixedMath.sin(heading) * strength >> 6;
        velocity.z += FixedMath.cos(heading) * strength >> 6;
        if (state == SHOT_ROLL || state == SHOT_WAIT || state == SHOT_RESET) {
            flightPos.set(worldPos);
            setBallState(SHOT_ROLL_PREP);
        }
    }

    /**
     * Advances the ball by one frame.
     */
    public final void update(Mobile mobile) {
        for (int dt = GameScreen.frameDelta; dt > 0; dt -= STEP_MS) {
            tick(dt < STEP_MS ? dt : STEP_MS);
        }
        if (state != SHOT_RESET && state != SHOT_WAIT && state != SHOT_HOLEOUT_WAIT) {
            worldPos.set(flightPos);
        }
    }

    /**
     * Re-reads the ground under the ball and its screen points.
     */
    public final void refresh(Mobile mobile) {
        groundY = probe(worldPos);
        updateAimPoint(mobile);
    }

    /**
     * Projects the ball (lookPoint) and its shadow on the ground (shadowPos) to the screen.
     */
    public final void updateAimPoint(Mobile mobile) {
        probePos.set(worldPos);
        probePos.x += SHADOW_OFFSET;
        probePos.y = groundY;
        mobile.scene.project(probePos, shadowPos);
        mobile.scene.project(worldPos, lookPoint);
    }

    /**
     * Picks the ball size for a ball at pos seen from eye (both fixed point). Mode 1
     * is the ball in play, mode 0 a still or preview point; both use the same sizes.
     */
    public final void setAnimByDistance(byte mode, Vector3 eye, Vector3 pos) {
        int dx = fromFixed(pos.x - eye.x);
        int dy = fromFixed(pos.y - eye.y);
        int dz = fromFixed(pos.z - eye.z);
        int d = FixedMath.isqrt(dx * dx + dy * dy + dz * dz);
        // nearer than 8 m, 30 m, further
        int size = d < 128 ? 0 : d < 480 ? 1 : 2;
        if (size != animOffset) {
            animOffset = size;
            ballAnim.load("b" + size);
        }
    }

    /**
     * Draws the ball and its shadow.
     */
    public final void render(Mobile mobile, Graphics g) {
        if (hidden) {
            return;
        }
        updateAimPoint(mobile);
        int half = ballSprite.width >> 1;
        shadowAnim.draw(g, shadowPos.x - half, shadowPos.y - ballSprite.height + 4);
        ballAnim.draw(g, lookPoint.x - half, lookPoint.y - ballSprite.height);
    }

    /**
     * Draws the predicted flight (pathNodes) as dots.
     */
    public final void renderTrail(Mobile mobile, Graphics g) {
        int half = ballSprite.width >> 1;
        for (int i = 1; i < activeCount; i++) {
            if (mobile.scene.project(pathNodes[i].pos, tmpPoint)) {
                trailAnim.draw(g, tmpPoint.x - half, tmpPoint.y - ballSprite.height);
            }
        }
    }

    /**
     * Finds the point distance (fixed point) along pathNodes from node start: out gets the point,
     * pathPos the node before it. False past the end of the path.
     */
    public final boolean advanceAlongPath(Mobile mobile, int distance, Vector3 pathPos, Vector3 out, int start) {
        for (int i = start + 1; i < activeCount; i++) {
            PathNode b = pathNodes[i];
            if (b.distance >= distance) {
                PathNode a = pathNodes[i - 1];
                int span = b.distance - a.distance;
                int part = span == 0 ? 0 : distance - a.distance;
                if (part < 0) {
                    part = 0;
                }
                interpolate(a.pos, b.pos, part, span, out);
                pathPos.set(a.pos);
                return true;
            }
        }
        return false;
    }

    public final void putShort(short value) {
        // The ball's animations send nothing the ball acts on.
    }

    public final void putText(String text) {
    }

    // ---- physics ----

    // Launch velocity for club at power percent along aim at loft, into v.
    private void launchVelocity(ValueSelector club, Point aim, int loft, int power, Vector3 v) {
        int carry = club.selectA(holeDistanceSq()) * power / 100;
        int speed = speedForCarry(carry, loft);
        int across = speed * FixedMath.cos(loft) >> 8;
        v.x = aim.x * across >> 8;
        v.z = aim.y * across >> 8;
        v.y = speed * FixedMath.sin(loft) >> 8;
    }

    // Launch speed that carries carry whole units over flat ground at loft: v^2 = d g / sin 2a.
    private static int speedForCarry(int carry, int loft) {
        int sin2 = FixedMath.sin(loft << 1);
        if (sin2 < 16) {
            sin2 = 16;
        }
        if (carry < 0) {
            carry = 0;
        }
        return FixedMath.isqrt(toFixed(carry) * GRAVITY / sin2) << 4;
    }

    // Squared distance from the rest position to the cup, whole units (0 without a game).
    private int holeDistanceSq() {
        if (world == null) {
            return 0;
        }
        return Collision.squaredDistance(restPos, world.aimPoint2);
    }

    // The cup in fixed point, or null without a game.
    private Vector3 holePos() {
        if (world == null) {
            return null;
        }
        cachedPos.x = toFixed(world.aimPoint2.x);
        cachedPos.y = toFixed(world.aimPoint2.y);
        cachedPos.z = toFixed(world.aimPoint2.z);
        return cachedPos;
    }

    // Starts a flight from flightPos with velocity.
    private void startFlight() {
        startPos.set(flightPos);
        prevBall.set(flightPos);
        impulse.set(velocity);
        spinType = 0x10;
        spinTimer = 0;
        spinVec.x = spinVec.y = spinVec.z = 0;
        usesTerrain = false;
        blockedByWall = false;
        nearHazard = false;
        hitPending = true;
        activeCount = 0;
        setBallState(SHOT_RESET);
        setBallState(SHOT_FLIGHT);
    }

    private void tick(int h) {
        if (state != SHOT_RESET) {
            flightTime += h;
        }
        switch (state) {
            case SHOT_FLIGHT:
            case SHOT_MIDFLIGHT:
                // A restarted segment (airTime cleared) flies again from its start.
                if (airTime == 0) {
                    flightPos.set(startPos);
                    prevBall.set(startPos);
                }
                airTime += h;
                fly(h);
                break;
            case SHOT_ROLL_PREP:
                planRoll();
                startPos.set(flightPos);
                airTime = 0;
                pathIndex = 0;
                setBallState(SHOT_ROLL);
                break;
            case SHOT_ROLL:
                airTime += h;
                roll();
                break;
            case SHOT_APPROACH:
                approach(h);
                break;
            case SHOT_HOLEOUT_PREP:
                airTime += h;
                flightPos.y = groundY - toFixed(2) * airTime / DROP_MS;
                if (airTime >= DROP_MS) {
                    setBallState(SHOT_HOLEOUT_WAIT);
                }
                break;
            default:
                idleTicks += h;
                break;
        }
    }

    // One flight step: gravity, wind, spin; then landing or a side hit.
    private void fly(int h) {
        int ax = spinVec.x;
        int ay = spinVec.y - GRAVITY;
        int az = spinVec.z;
        if (world != null) {
            // The wind (bounceCount, blowing from its heading) pushes the ball with an eighth
            // of it (a few metres of drift in a strong wind).
            int w = world.bounceCount >> 3;
            ax -= FixedMath.sin(world.startAngle) * w >> 10;
            az -= FixedMath.cos(world.startAngle) * w >> 10;
        }
        prevBall.set(flightPos);
        deltaPos.set(velocity);
        velocity.x += ax * h / 1000;
        velocity.y += ay * h / 1000;
        velocity.z += az * h / 1000;
        flightPos.x += move(deltaPos.x, velocity.x, h);
        flightPos.y += move(deltaPos.y, velocity.y, h);
        flightPos.z += move(deltaPos.z, velocity.z, h);
        int lastGround = groundY;
        int ground = probe(flightPos);
        if (flightPos.y > ground) {
            groundY = ground;
            return;
        }
        if (ground - lastGround > WALL_HEIGHT && prevBall.y < ground) {
            // The side of a tree or wall: the ball bounces back off it and falls on.
            flightPos.x = prevBall.x;
            flightPos.z = prevBall.z;
            int e = bounceFor(trace.mode);
            velocity.x = -velocity.x * e / 100;
            velocity.z = -velocity.z * e / 100;
            blockedByWall = true;
            setBallState(SHOT_MIDFLIGHT);
            return;
        }
        if (velocity.y >= 0) {
            // climbing along a rising slope: stay on it
            flightPos.y = ground;
            groundY = ground;
            return;
        }
        groundY = ground;
        touchDown(flightPos, ground);
        setBallState(SHOT_LAND);
        land();
    }

    // Moves p back along its last step to where it met the ground at height ground.
    private void touchDown(Vector3 p, int ground) {
        int above = prevBall.y - ground;
        int below = ground - p.y;
        if (above > 0) {
            interpolate(prevBall, p, above, above + below, deltaPos);
            p.set(deltaPos);
        }
        p.y = ground;
    }

    // Bounce percentage for a surface, between its bounceMin and bounceMax.
    private int bounceFor(byte surface) {
        int low = bounceMin[surface];
        int range = bounceMax[surface] - low;
        if (range <= 0) {
            return low;
        }
        if (world == null) {
            return low + (range >> 1);
        }
        return low + FixedMath.nextSeed(world.random) % (range + 1);
    }

    // The ball meets the ground at flightPos (trace holds the ground there).
    private void land() {
        byte s = trace.mode;
        surfaceType = s;
        hitPending = false;
        bounceNormal.copyFrom(trace.stats);
        Vector3 hole = holePos();
        if (approachState == 2 || hole != null && horizontalSq(flightPos, hole) < CUP_RADIUS * CUP_RADIUS) {
            approachState = 1;
            setBallState(SHOT_APPROACH);
            return;
        }
        if (s == 8) {
            // water: the ball is lost where it lands
            nearHazard = true;
            rest();
            return;
        }
        int e = bounceFor(s);
        // The same share of speed is kept along the ground as across it; spin changes it on the
        // first bounce (backspin checks the ball, topspin runs it on).
        int keep = e;
        if (bounceCount == 0 && spinType != 0x10) {
            if ((spinType & 8) != 0) {
                keep -= spinTimer * 4;
            } else if ((spinType & 4) != 0) {
                keep += spinTimer * 4;
            }
        }
        if (e == 0 && keep < 10) {
            keep = 10;
        }
        velocity.x = velocity.x * keep / 100;
        velocity.z = velocity.z * keep / 100;
        velocity.y = -velocity.y * e / 100;
        if (bounceCount < 127) {
            bounceCount++;
        }
        bounceState = s;
        if (velocity.y < MIN_BOUNCE_SPEED) {
            velocity.y = 0;
            setBallState(SHOT_ROLL_PREP);
            return;
        }
        startPos.set(flightPos);
        impulse.set(velocity);
        airTime = 0;
        setBallState(SHOT_FLIGHT);
    }

    // Plans the roll from flightPos with velocity (x, z) into pathNodes.
    private void planRoll() {
        Vector3 hole = holePos();
        tempPos.set(flightPos);
        int ground = probe(tempPos);
        tempPos.y = ground;
        activeCount = 0;
        addNode(tempPos, 0, trace.mode);
        int vx = velocity.x;
        int vz = velocity.z;
        approachState = 0;
        nearHazard = false;
        int t = 0;
        boolean done = false;
        while (!done) {
            byte s = trace.mode;
            if (s == 8) {
                nearHazard = true;
                break;
            }
            int decel = maxPowers[s] * ROLL_FRICTION;
            // downhill pull: g times the slope, the slope being the normal's tilt
            int ny = normal.y > 16 ? normal.y : 16;
            int sx = GRAVITY * normal.x / ny;
            int sz = GRAVITY * normal.z / ny;
            vx += sx * STEP_MS / 1000;
            vz += sz * STEP_MS / 1000;
            int speed = FixedMath.isqrt(vx * vx + vz * vz);
            int brake = decel * STEP_MS / 1000;
            deltaPos.x = vx;
            deltaPos.z = vz;
            if (speed <= brake) {
                vx = 0;
                vz = 0;
                // friction holds the ball unless the slope pulls harder
                if (FixedMath.isqrt(sx * sx + sz * sz) <= decel) {
                    done = true;
                }
            } else {
                vx -= vx * brake / speed;
                vz -= vz * brake / speed;
            }
            tempPos.x += move(deltaPos.x, vx, STEP_MS);
            tempPos.z += move(deltaPos.z, vz, STEP_MS);
            tempPos.y = probe(tempPos);
            t += STEP_MS;
            if (hole != null && speed < CAPTURE_SPEED && horizontalSq(tempPos, hole) < CUP_RADIUS * CUP_RADIUS) {
                tempPos.x = hole.x;
                tempPos.z = hole.z;
                approachState = 1;
                done = true;
            }
            if (done || t % NODE_MS == 0) {
                addNode(tempPos, t, trace.mode);
                if (activeCount == MAX_NODES) {
                    break;
                }
            }
        }
        if (pathNodes[activeCount - 1].time != t && activeCount < MAX_NODES) {
            addNode(tempPos, t, trace.mode);
        }
        stepLength = pathNodes[activeCount - 1].distance;
    }

    // Plays the planned roll back at airTime.
    private void roll() {
        if (pathIndex >= activeCount || airTime < pathNodes[pathIndex].time) {
            pathIndex = 0;
        }
        while (pathIndex + 1 < activeCount && pathNodes[pathIndex + 1].time <= airTime) {
            pathIndex++;
        }
        if (pathIndex + 1 >= activeCount) {
            flightPos.set(pathNodes[activeCount - 1].pos);
            groundY = flightPos.y;
            velocity.x = velocity.y = velocity.z = 0;
            if (approachState == 1) {
                setBallState(SHOT_APPROACH);
            } else {
                rest();
            }
            return;
        }
        PathNode a = pathNodes[pathIndex];
        PathNode b = pathNodes[pathIndex + 1];
        int span = b.time - a.time;
        interpolate(a.pos, b.pos, airTime - a.time, span, flightPos);
        groundY = flightPos.y;
        velocity.x = (b.pos.x - a.pos.x) * 1000 / span;
        velocity.y = 0;
        velocity.z = (b.pos.z - a.pos.z) * 1000 / span;
        surfaceType = b.surface;
    }

    // Rolls the last bit into the cup, then drops.
    private void approach(int h) {
        Vector3 hole = holePos();
        if (hole == null) {
            rest();
            return;
        }
        int dx = hole.x - flightPos.x;
        int dz = hole.z - flightPos.z;
        int d = FixedMath.isqrt(dx * dx + dz * dz);
        int step = APPROACH_SPEED * h / 1000;
        if (d > 1024) {
            // far off (a shot sent at the cup): cover a tenth of the way per step
            step = d / 10;
        }
        if (d <= step) {
            flightPos.x = hole.x;
            flightPos.z = hole.z;
            groundY = probe(flightPos);
            flightPos.y = groundY;
            restPos.set(world.aimPoint2);
            airTime = 0;
            setBallState(SHOT_HOLEOUT_PREP);
            return;
        }
        flightPos.x += dx * step / d;
        flightPos.z += dz * step / d;
        groundY = probe(flightPos);
        flightPos.y = groundY;
    }

    // The ball stops at flightPos.
    private void rest() {
        velocity.x = velocity.y = velocity.z = 0;
        groundY = probe(flightPos);
        flightPos.y = groundY;
        worldPos.set(flightPos);
        restPos.x = fromFixed(flightPos.x);
        restPos.y = fromFixed(flightPos.y);
        restPos.z = fromFixed(flightPos.z);
        surfaceType = trace.mode;
        maxPower = maxPowers[surfaceType];
        setBallState(SHOT_WAIT);
    }

    // Starts a roll (putt) of power percent of the distance whose square is distanceSq (whole
    // units) toward target.
    private void planPutt(int power, int distanceSq, Vector3 target, boolean preview) {
        int dx = fromFixed(target.x - worldPos.x);
        int dz = fromFixed(target.z - worldPos.z);
        int d = FixedMath.isqrt(dx * dx + dz * dz);
        if (d == 0) {
            d = 1;
        }
        aimDir.x = (dx << 8) / d;
        aimDir.y = 0;
        aimDir.z = (dz << 8) / d;
        int length = toFixed(FixedMath.isqrt(distanceSq) * power / 100);
        // rolling to a stop over length on the lie: v^2 = 2 a s
        int speed = FixedMath.isqrt(2 * maxPowers[surfaceType] * ROLL_FRICTION * length);
        flightPos.set(worldPos);
        velocity.x = aimDir.x * speed >> 8;
        velocity.y = 0;
        velocity.z = aimDir.z * speed >> 8;
        usesTerrain = surfaceType == 3 && world != null && world.player.scene.terrain != null;
        if (!preview) {
            setBallState(SHOT_RESET);
        }
        planRoll();
        if (preview) {
            velocity.x = velocity.z = 0;
            return;
        }
        startPos.set(worldPos);
        impulse.set(velocity);
        hitPending = true;
        pathIndex = 0;
        setBallState(SHOT_ROLL);
    }

    /*
     * Reads the ground under p (fixed point): returns its height (fixed point) and leaves the
     * surface kind in trace.mode and the ground normal (y up, any length) in normal. On the green
     * with usesTerrain the height and slope come from the green's grid. With no course, or off
     * it, the ground goes on flat at the lie's height and kind.
     */
    private int probe(Vector3 p) {
        trace.config.x = fromFixed(p.x);
        trace.config.y = fromFixed(p.y);
        trace.config.z = fromFixed(p.z);
        if (SceneRenderer.trace(courseScene, trace) == null) {
            trace.config.y = restPos.y;
            trace.mode = surfaceType;
            normal.x = 0;
            normal.y = 256;
            normal.z = 0;
            return toFixed(trace.config.y);
        }
        normal.setFromSource(trace.stats);
        if (normal.y < 0) {
            // a triangle wound the other way: its normal points down
            normal.x = -normal.x;
            normal.y = -normal.y;
            normal.z = -normal.z;
        }
        if (usesTerrain && trace.mode == 3) {
            TerrainGrid grid = world.player.scene.terrain;
            grid.getCornerSamples(trace.config, world.aimPoint2, corners);
            // corners: cell, +x, +x+z, +z, 32 whole units apart
            normal.x = -((corners[1].height - corners[0].height) + (corners[2].height - corners[3].height)) * 4;
            normal.y = 256;
            normal.z = -((corners[3].height - corners[0].height) + (corners[2].height - corners[1].height)) * 4;
            return toFixed(grid.sampleHeight(trace.config, world.aimPoint2));
        }
        return toFixed(trace.config.y);
    }

    // Appends a node at p, t ms into the path.
    private void addNode(Vector3 p, int t, byte surface) {
        PathNode n = pathNodes[activeCount];
        int distance = 0;
        if (activeCount > 0) {
            PathNode last = pathNodes[activeCount - 1];
            int dx = p.x - last.pos.x;
            int dy = p.y - last.pos.y;
            int dz = p.z - last.pos.z;
            distance = last.distance + FixedMath.isqrt(dx * dx + dy * dy + dz * dz);
        }
        n.pos.set(p);
        n.distance = distance;
        n.time = t;
        n.surface = surface;
        activeCount++;
    }

    // out = a + (b - a) * part / whole
    private static void interpolate(Vector3 a, Vector3 b, int part, int whole, Vector3 out) {
        if (whole == 0) {
            out.set(b);
            return;
        }
        out.x = a.x + (b.x - a.x) * part / whole;
        out.y = a.y + (b.y - a.y) * part / whole;
        out.z = a.z + (b.z - a.z) * part / whole;
    }

    // Distance covered in h ms going from speed v0 to v1, rounded to the nearest unit.
    private static int move(int v0, int v1, int h) {
        int twice = (v0 + v1) * h;
        return (twice + (twice < 0 ? -1000 : 1000)) / 2000;
    }

    private static int horizontalSq(Vector3 a, Vector3 b) {
        int dx = a.x - b.x;
        int dz = a.z - b.z;
        // 0x7fff fixed units or more apart the square would overflow: such points are far apart
        if (dx > 0x7fff || dx < -0x7fff || dz > 0x7fff || dz < -0x7fff) {
            return Integer.MAX_VALUE;
        }
        return dx * dx + dz * dz;
    }
}
