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
    public final Trace trace = new Trace();
    public final Vector3 prevBall = new Vector3();
    public final Vector3 ballPos = new Vector3();
    public int pathIndex = 0;
    public final Vector3 aimPos = new Vector3();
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
    public final Point screenOffset;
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
    public GridCorner[] corners;
    public final Vector3 normal;
    public boolean blockedByWall;
    public boolean nearHazard;
    // ---- physics animation state ----
    public byte bounceState;
    public byte approachState;
    public int airTime;
    public int flightTime;
    public Collision world;
    public Sprite2 minY;
    public Sprite2 maxDepth;
    public Animation mainAnim;
    public Animation trailAnim;
    public Animation shadowAnim;
    // upper and lower bounce percentage per surface
    public byte[] bounceMax;
    public byte[] bounceMin;
    public int[] maxPowers;
    public int animOffset;
    public final short_triple bounceNormal;
    private final Vector3 probePos;
    private final Vector3 camPos;
    private final Vector3 cachedPos;
    private final Vector3 tempPos;
    private final Vector3 tempRange;
    private final Vector3 reflect;
    private final short_triple surfaceNormal;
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
        this.screenOffset = new Point();
        this.aimDir = new Vector3();
        this.corners = new GridCorner[4];
        this.normal = new Vector3();
        this.bounceMax = new byte[12];
        this.bounceMin = new byte[12];
        this.maxPowers = new int[12];
        this.bounceNormal = new short_triple();
        this.probePos = new Vector3();
        this.camPos = new Vector3();
        this.cachedPos = new Vector3();
        this.tempPos = new Vector3();
        this.tempRange = new Vector3();
        this.reflect = new Vector3();
        this.surfaceNormal = new short_triple();
        this.tmpPoint = new Point();
        this.deltaPos = new Vector3();
        this.world = world;
        // All four corners are allocated once so that later code can fill them without allocating
        // during play.
        for (int i = 0; i < 4; i++) {
            this.corners[i] = new GridCorner();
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
}
