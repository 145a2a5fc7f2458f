/*
 * Runs one play screen of a golf round: staged asset loading, per-frame shot logic, per-paint
 * drawing, stat recording and saving the shot to mobile.progress. updateLoading must bring
 * chargeLevel to 100 before update does anything. After that, update runs the logic for
 * currentState, and any change it wants goes into nextState. Nothing new happens in update until
 * renderState draws the frame and its private advanceState switches state and runs the new state's
 * entry work. Keys and touch widgets only set flags, buttonFlags, menuState and pendingKey, which
 * update reads each frame, while recordEvent feeds a 28-slot stack of pop-up entries that update
 * shows one by one.
 */
package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

/**
 * Turns keys into aim, club and menu flags, draws the aim line and ball trail, and copies the shot
 * state to and from mobile.progress.
 *
 * Renders the course view and the shot overlays for the current play state.
 *
 * Keeps the shot flow as numbered states: nextState requests a change and advanceState applies it,
 * running each state's entry work once.
 *
 * Tracks the state of the current shot and turns stat events into updates on player.stats.
 * Award-worthy events also queue history entries, at most 28, for later display.
 *
 * Runs the per-frame shot flow: input acceleration, the numbered shot states, record pop-ups and
 * the sliding info panel.
 *
 * HUD and touch-control state for play: loads the HUD sprites, lays out touch widgets, and picks
 * which ones are live for each region in showRegion.
 *
 * Turns touch-widget events and synthesized key presses into key codes sent to the canvas, runs
 * the swing actions and the menu idle timeout, and draws the aim, banner and distance widgets.
 */
public final class Collision
        implements ValueSink, EventHandler {
    /**
     * ANGLE_MIN and ANGLE_MAX bound how far camera.angle may run ahead of aimAngles.x while aiming
     * in state 5. Past either bound, update nudges the aim heading by the same step and steps the
     * camera behind the ball again.
     */
    public static final int ANGLE_MIN = FixedMath.times4(-10);
    public static final int ANGLE_MAX = FixedMath.times4(10);
    /**
     * Distance passed to strikeBall whenever the camera is put behind the ball. Its absolute value
     * is also the camera distance set on state 12 entry and the far plane used in states 12 and 35
     * off surface type 3.
     */
    public static final int FINE_STEP = FixedMath.toFixed(-4);
    /**
     * Distance along the view direction that placeBehindBall passes to polarToVectorAt, giving the
     * vector the camera is stepped along.
     */
    public static final int BACK_DISTANCE = FixedMath.toWhole(-1152);
    /**
     * Speed that stepFromBall hands to stepBall on each frame of state 12, moving the camera along
     * its heading while the ball flies.
     */
    public static final int COARSE_STEP = FixedMath.toFixed(-4);
    /**
     * Pitch given to setAimPoint with the current heading when state 6 starts.
     */
    public static final int BANNER_Y = FixedMath.times4(25);
    /**
     * Pitch that strikeBall sets on the view before it steps the camera.
     */
    public static final int LATERAL_OFFSET = FixedMath.times4(5);
    /**
     * Pitch that stepFromBall sets, with camera.angle as the heading.
     */
    public static final int CURVE_ANGLE = FixedMath.times4(18);
    /**
     * Half-width of the random jitter added to startAngle on a new shot: the remainder of nextSeed
     * by twice this value, minus this value.
     */
    public static final int BUTTON_Y = FixedMath.times4(20);
    /**
     * CLUB_OFFSET and MAX_ANGLE are the lower and upper clamps for elevation, the angle
     * orbitTarget uses to place the target around the ball.
     */
    public static final int CLUB_OFFSET = FixedMath.times4(45);
    public static final int MAX_ANGLE = FixedMath.times4(135);
    /**
     * When the debug digits push aimTilt to this value or beyond, handleKey sets it back to 0.
     */
    private static final int AIM_TILT_LIMIT = 201;
    /**
     * Pause after a club change in state 5, menu 2, skipped when the slot reached is 0 after a +1
     * move or 13 after a -1 move.
     */
    private static final long CLUB_CHANGE_PAUSE_MS = 250L;
    /**
     * Picks the dot sprite drawn under the ball in state 5: 1 draws dotSpriteA, 2 draws
     * dotSpriteB, any other value draws none. Action 10 zeroes it unless camera.state is 3.
     */
    public byte aimDirection;
    /**
     * Side of the square, in pixels, used to zoom the top-down hole view in states 23 and 33.
     * updateCameraBounds fills it and skips all later calls while it is above 0.
     */
    private int aimRange;
    /**
     * In states 8 and 9 the camera sprite is drawn only while this is true. Key 42 toggles it in
     * those states, and action 10 and state 7 entry set it.
     */
    public boolean active = true;
    /**
     * Forces a scene rebuild in states 8, 9 and 39 even when the camera has not moved; states 8
     * and 9 clear it after rebuilding.
     */
    public boolean ballHit;
    /**
     * State chosen by update's state 26 while aimActive is set; the confirm key in handleKeyPress
     * then copies it to nextState, provided camera.power is above 0.
     */
    public byte animFrame;
    /**
     * Set by the confirm key in state 10 on the way to 18. State 19 then treats the shot as a hit
     * for lie types 1 and 5, or goes to 26 for the others, and clears it.
     */
    public boolean ballHit2;
    /**
     * Set in state 19 for distanceBand 1 to 3 or 9. While set, entering 8 or 9 diverts to 39 with
     * shot type 5, the confirm key follows animFrame, and state 4 entry does not save the shot.
     */
    public boolean aimActive;
    /**
     * Set in state 19 after state 17 or 18 when clubIndex2 is below 256. Entering 8 or 9 then
     * diverts to 39 with shot type 6, and the confirm key leads to state 4 or 10.
     */
    public boolean isAnimating;
    /**
     * Armed on state 10 entry under the conditions checked there; lets update's state 26 offer
     * state 39 once, after which it is cleared. State 30 entry also clears it.
     */
    public boolean isHooked;
    /**
     * True only while renderState paints state 5.
     */
    public boolean drawingInProgress;
    /**
     * Set when state 7 sends the shot straight to state 10. Update's state 26 then skips the
     * replay offer and clears it.
     */
    public boolean replayBlocked;
    /**
     * Key 48 in state 5 is consumed while less than 1200 ms have passed since this timestamp.
     */
    public static long frameCounter = 0L;
    /**
     * A true value forces one scene rebuild in state 5, which clears it.
     */
    private boolean loaded = false;
    public final Point ballPos = new Point();
    /**
     * Probe for scene.findSurface: config is set to a point in whole units before each call and
     * read back as the surface point, stats are copied into cameraRig and mode is read as the
     * surface kind.
     */
    public GameContext aimData = new GameContext();
    public int shotCount;
    public int currentPar;
    public int clubSrcX;
    public int clubSrcY;
    public StringBuffer logBuffer = new StringBuffer(64);
    /**
     * Message ids of the set bits of profile.flagBits, packed in bit order by drawStatsPopup; 32
     * slots cover all 32 bits.
     */
    public short[] clubIds = new short[32];
    /**
     * Set on state 28 entry for hole-by-hole lie types unless forceMiss is set. drawStatsPopup
     * then rebuilds and measures the list text once and clears it.
     */
    public boolean isMissedShot = false;
    public StringBuffer debugBuffer = new StringBuffer(200);
    public Mobile player;
    public ShotController camera;
    public Ball aimState;
    /**
     * Camera position in fixed units. stepBall moves it and copies it to mainCamera every time,
     * and applyShotState saves it.
     */
    public final Vector3 lastPos = new Vector3();
    /**
     * View heading in x and pitch in y; setAimPoint and nudgeAim keep mainCamera's view angles
     * equal to these.
     */
    public final Point aimAngles = new Point();
    /**
     * lastPos as of the previous painted frame; renderState compares the two to decide whether the
     * 3D scene must be rebuilt.
     */
    public final Vector3 aimPoint = new Vector3();
    /**
     * Direction vector that stepBall moves lastPos along, filled from polarToVector or
     * polarToVectorAt.
     */
    public final Vector3 aimPos = new Vector3();
    /**
     * Loading progress returned by updateLoading: stage codes below 50, then 50 to 100 while the
     * hole loads. update does nothing until it is exactly 100.
     */
    public int chargeLevel;
    /**
     * Aim target in fixed units; its y is the terrain height found by updateAim, updatePuttAim or
     * orbitTarget.
     */
    public final Vector3 targetVector = new Vector3();
    /**
     * Landing point found by traceLanding, in fixed units. settleAim places the camera above it,
     * and advanceShot moves it with the target while the target's phase is not 0 or 9.
     */
    public final Vector3 flagPosition = new Vector3();
    /**
     * Percentage drawn by the aim marker and as the mark on the power meter. It comes from
     * camera.calcAccuracy on a new shot and from camera.predictPower while aiming in state 6,
     * never above 100. Action 11 compares power with it.
     */
    public int clampedLevel;
    /**
     * Squared ball-to-target distance, from squaredDistanceShifted in advanceShot or
     * squaredDistance in updatePuttAim; its root gives the aim distances shown in the footer.
     */
    public int aimAngle2;
    /**
     * Distance from aimCursor, where the shot started, to the ball, after a fixed-point root and
     * toWhole.
     */
    public int indicatorX;
    /**
     * Squared distance from the ball to the hole position aimPoint2. Values below 256 pass the
     * check in states 7, 10, 19 and the confirm key, and values below 25600 select view mode 0 in
     * state 7.
     */
    public int clubIndex2;
    /**
     * Distance drawn under the flag in state 5, set by computeShot.
     */
    public int aimAngle3;
    /**
     * Set when a lie 1 or 5 challenge fails in state 19; state 28 then queues entry 61 and leaves
     * through 31.
     */
    public boolean hitHazard;
    /**
     * State being left, stored by advanceState when nextState is applied; entry work and several
     * draw branches test it.
     */
    public byte clubIndex;
    /**
     * State parked by advanceState() before moving to 34, or read from progress.mapId by
     * readShotState; state 33 and update's state 32 resume it.
     */
    public byte currentShotType;
    /**
     * Generator state for FixedMath.nextSeed, seeded from the clock in the constructor.
     */
    public LcgSeed random = new LcgSeed();
    /**
     * Indexed by currentHole() - 1, one entry for each of 18 indices.
     */
    public byte[] clubDistances = new byte[18];
    /**
     * Tee distance per difficulty row and hole column, read from the .crs file; computeShot uses
     * it while the ball is on the tee.
     */
    public short[][] clubTable = new short[3][18];
    /**
     * Count of painted frames; drawTrail uses it to shift the trail dots along the path.
     */
    public int animTick;
    private TextFont font;
    private TextFont courseSettings;
    private Sprite2 aimSprite;
    private Sprite2 aimExSprite;
    private Sprite2 flagSprite;
    private Sprite2 selectedClub;
    private Sprite2 downArrowSprite;
    private Sprite2 spinSprite;
    private Animation aimAnim;
    private Animation aimBobPrimary;
    private Animation flagAnim;
    private Animation arrowUp;
    private Animation arrowDown;
    private Animation cardSprite;
    private Sprite ballLieImage;
    private Sprite ballBigImage;
    private Sprite clubsImage;
    private Sprite indicatorSprite;
    private Sprite barSprite;
    private Sprite cursorSprite;
    private Sprite barEnd;
    public Sprite dotSpriteA;
    public Sprite dotSpriteB;
    private StringBuffer distanceText2 = new StringBuffer(26);
    private StringBuffer clubText = new StringBuffer(26);
    private StringBuffer recordText = new StringBuffer(10);
    /**
     * aimAngles as of the previous painted frame, compared in the same way as aimPoint.
     */
    private final Point ballVelocity = new Point();
    /**
     * Screen point of targetVector, where the aim marker and its labels are drawn.
     */
    private final Point ballSpin = new Point();
    /**
     * Camera approach value for state 6: set negative from the putt length on entry, zeroed by
     * advanceShot on every call, and shrunk by settleAim each frame.
     */
    private int decay;
    /**
     * Ball rest position when the current shot was set up; distances from it give indicatorX and
     * the shot length recorded in state 16.
     */
    private final Vector3 aimCursor = new Vector3();
    /**
     * Target height minus ball height in whole units, drawn as a distance with an up arrow when 0
     * or more and a down arrow when negative.
     */
    private int aimSpin;
    /**
     * Surface mode found at the target by updateAim. Any mode other than 0 and 9 selects aimAnim
     * rather than aimBobPrimary and frees the target from the on-screen limits in advanceShot.
     */
    private byte lastPhase;
    /**
     * Mesh handed to scene.setShot before each rebuild; set from findSurface on state 2 and 4
     * entry and cleared when a hole or round starts.
     */
    public MeshObject currentShot;
    /**
     * 1 while queued pop-ups are being shown after startSwing. update pops one entry at a time and
     * sets it back to 0 when popHistory returns 30.
     */
    public byte pauseFlag;
    /**
     * Horizontal offset of the sliding distance panel, which is drawn at 240 plus this value: 0
     * keeps it past the right edge and negative values slide it in.
     */
    public int aimOffset;
    /**
     * Panel slide mode read at the end of update: 0 slides out, 1 and 2 slide in, 3 is at rest, 4
     * snaps the offset to 0. Pop-ups and settle timers wait for 3.
     */
    public int elevation2;
    /**
     * Result band chosen on state 19 entry from rankB. It picks the label text from bandLabel and
     * infoText, and bands 1 to 3 and 9 make the replay offer possible.
     */
    private int distanceBand;
    /**
     * Width the state 19 panel slides in to: the wider of the distance text plus 10 and the band
     * label.
     */
    private int maxClubDist;
    public int heightOffset;
    /**
     * Random per-shot value clamped to a range per difficulty by randomizeAndClamp, or a course
     * preset. It is shown in the header scaled by 3600 and scales computeAimVector.
     */
    public int bounceCount;
    /**
     * Heading compared with aimAngles.x to choose the compass frame in drawShotInfo and used by
     * computeAimVector; randomized by reset and jittered on each new shot.
     */
    public int startAngle;
    /**
     * Current shot state; 1 blocks key handling and per-frame logic.
     */
    public byte currentState;
    /**
     * Pending state, 0 for none; only renderState's call to advanceState applies it.
     */
    public byte nextState;
    /**
     * Rules of the current round. Type 5 walks course part groups in nextHitIndex, the others take
     * holes from the bits of progress.timeLeft; types 1 and 5 are the staged challenges, and many
     * switches branch on it.
     */
    public byte lieType;
    /**
     * Held inputs: direction keys set bits 1, 2, 4 and 8, which update reads as four directions in
     * states 5, 6, 9 and 12; action 9 sets 0x10. Cleared on every key press and state change.
     */
    private byte flags;
    public final Vector3 aimPoint2 = new Vector3();
    /**
     * Last terrain height found at the target, in whole units; kept when findSurface returns null.
     */
    private int aimAngle;
    /**
     * Milliseconds since ballPhase last flipped; setClub zeroes it.
     */
    private int idleTimer;
    /**
     * Which pair of texts the header shows, 0 or 1. update flips it every 3000 ms, and
     * drawShotInfo forces 0 while clubSlider is visible.
     */
    private byte ballPhase;
    /**
     * 1 makes states 8 and 9 capture and draw the scene's effect layer.
     */
    private byte displayMode;
    /**
     * Copy of profile.difficulty taken at load; the value 1 adds the debug markers and aim line in
     * state 5 and calls scene.prepareDebug on rebuilds.
     */
    private byte courseDifficulty;
    /**
     * Key-repeat count from 1 to 20. It is the per-frame angle step in state 5 and grows by one on
     * each acceleration tick.
     */
    private byte aimMode;
    /**
     * Repeat step passed to advanceShot, orbitTarget and aimState.applyImpulse; grows while a
     * direction is held and starts again at 1 on each key press.
     */
    private int flagX;
    /**
     * Milliseconds since the last acceleration tick, counted only while flags or buttonFlags has a
     * bit set.
     */
    private int flagY;
    /**
     * Milliseconds the ball has spent settled with the panel at rest in states 11, 12 and 35;
     * above 1000 the shot moves to 16.
     */
    private int holeTimer;
    private String animationName;
    private byte animationFrame;
    /**
     * Set by action 1; the next update logs the screen stack, clears the menu, pops the screen and
     * clears it.
     */
    public static boolean debugMode;
    /**
     * Set on state 19 entry when eventFlags bit 2 is set; it hides the footer text in state 16.
     */
    public boolean ballLanded;
    /**
     * Milliseconds spent in the current state. advanceState zeroes it, and some states hold it
     * back while the camera animates or no key is held.
     */
    public int lieX;
    /**
     * aimTimer and pitchAccum are the target's sideways and forward offsets from center in state
     * 6, rotated by the heading in advanceShot; zeroed on entry to states 6 and 7.
     */
    private int aimTimer;
    private int pitchAccum;
    /**
     * elevation and lastSlope are the angle and radius orbitTarget uses to place the target around
     * the ball in state 9.
     */
    private int elevation;
    private int lastSlope;
    /**
     * Target position taken on state 6 entry; advanceShot applies its offsets from here.
     */
    private final Vector3 center = new Vector3();
    /**
     * Stack of pop-up entries, filled with 30 by reset; currentCursorX is its length.
     */
    private byte[] history = new byte[28];
    private int currentCursorX;
    /**
     * Width of the wider label in the last drawDistanceComparison, which sets how far slide mode 1
     * brings the panel in.
     */
    public int maxLabelWidth;
    /**
     * Ten fixed offsets on an arc, built in the constructor; drawDotPattern adds them to the
     * ball's shadow position.
     */
    private Point[] dotPoints = new Point[10];
    /**
     * Set in state 28 when other players share the lead. The next release of -6 in state 28 then
     * switches to lie type 7 through state 29 instead of leaving.
     */
    public boolean forceMiss;
    /**
     * lieAngle, ballCarry and ballRoll carry the winners mask, the flag bits and a random hole
     * index from state 28 to state 29 with lie type 7.
     */
    public short lieAngle;
    public int ballCarry;
    public int ballRoll;
    /**
     * ballTimer, animationSpeed and animationTarget drive the bouncing power text in drawText.
     */
    public int ballTimer;
    public int animationSpeed;
    public int animationTarget;
    public SoundPlayer resultScreen;
    /**
     * Scratch holders shared by many methods; any call in between can overwrite them, so each use
     * fills them right before reading.
     */
    private final Vector3 screenStart = new Vector3();
    private final Vector3 aimVector = new Vector3();
    private final Vector3 direction = new Vector3();
    private final Vector3 scratch = new Vector3();
    private final ShortTriple cameraRig = new ShortTriple();
    private final Point offset = new Point();
    private final Point screenTarget = new Point();
    private final Point puttVector = new Point();
    /**
     * Debug unlock bits built key by key in handleKey; 63 means all six are set, and it only has
     * effect while Mobile.debug is true.
     */
    public byte cheatCode;
    /**
     * Debug push bits; while one is set, update pushes the ball every frame in one of four
     * directions relative to the heading, with strength flagX.
     */
    public byte buttonFlags;
    /**
     * Built by debug digit keys and shown as "Next Pow" while above 0; zeroed on state 4 entry.
     */
    public short aimTilt;
    public int offsetX;
    public int offsetY;
    public int offsetZ;
    /**
     * GameScreen.instance; the touch code casts it to TouchGameCanvas and sends it synthesized key
     * codes.
     */
    private GameScreen cameraStyle;
    private Sprite backgroundSprite;
    /**
     * Height of the HUD divider image; clampWidget keeps touch widgets below it and drawCursor
     * clips to it.
     */
    private int clipTop;
    private Sprite menuButtonSprite;
    private Sprite aimRlSprite;
    private Sprite aimUdSprite;
    private Sprite puttImage;
    private Sprite bunkerImage;
    private Sprite buttonSprite;
    /**
     * pendingStroke and facing hold one cell of tc_arrows_sel, a quarter of its width and its full
     * height; touchGrid 8 to 12 use this size.
     */
    private int pendingStroke;
    private int facing;
    private Sprite golferGridSprite;
    private Sprite popUpSprite;
    private Sprite pipSprite;
    private Sprite disabledPowerBar;
    private Sprite activePowerBar;
    private Sprite headerImage;
    private Sprite bannerSprite;
    /**
     * The icons sheet holds six frames side by side; drawItem picks frames 0, 3 and 5 for widgets
     * 2201, 2200 and 2202.
     */
    private int bannerFrameWidth;
    private int bannerFrameHeight;
    public Widget aimSlider;
    public Widget anchorItem;
    public Widget popUpHud;
    /**
     * Rebuilt with full-width bounds in loadHudSprites. It is made visible in regions 6, 11, 12,
     * 14, 23, 24 and 25, and its widget draws drawShotInfo.
     */
    public Widget clubSlider = new Widget(2000, 0, 0, 240, 0);
    public Widget leftButton = new Widget(2302, 0, 0, 0, 0);
    public Widget helpButton = new Widget(2303, 0, 0, 0, 0);
    /**
     * Arrow and select widgets with ids 2100 to 2112, stored at index id minus 2100.
     */
    public Widget[] touchGrid;
    /**
     * Icon widgets with ids 2200 to 2205, stored at index id minus 2200.
     */
    public Widget[] bottomPanel;
    /**
     * Entry last popped from history; 30 means no pop-up is up, and showRegion enables the soft
     * keys during a pop-up only when it is not 30.
     */
    public byte panelClosedY = 30;
    /**
     * Region last shown, -1 at start; showing a different region cancels active touch controls.
     */
    public int lastRegion = -1;
    /**
     * Aiming sub-mode: in state 5, 1 routes direction keys to the aim, 2 to club changes and 3 to
     * the swing actions 10 to 12. Modes 1, 2 and 3 fall back to 0 after 3000 ms idle.
     */
    public int menuState;
    /**
     * Start of the idle period in milliseconds; -1 turns the timeout off until resetIdleTimer
     * runs.
     */
    private long idleSince;
    /**
     * True from action 10 until action 11 or 12, so each swing starts and ends once.
     */
    private boolean hasInput;
    /**
     * Paints left during which drawItem draws nothing; some state entries set it to 4 and
     * renderState counts it down.
     */
    public int actionCounter;
    /**
     * Forces a scene rebuild in states 5, 8 and 9; set by showRegion and setMenuState.
     */
    public boolean dirty = false;
    /**
     * True when setMenuState last changed the menu during state 8 or 9.
     */
    public static boolean isDemo;
    /**
     * True only in state 5 with menu 1; each change of this value marks the scene dirty.
     */
    public static boolean isNetwork;
    /**
     * cursorX and cursorY are a screen point next to anchorItem, set by updateCursorPosition.
     */
    public static int cursorX;
    public static int cursorY;
    /**
     * Last flip applied to the anchor widgets by updateCursorPosition: -1 before the first call, 0
     * normal, 1 for states 8 and 9.
     */
    public int lastHole = -1;
    public static int roundCount;
    public StringBuffer distanceText = new StringBuffer();
    /**
     * Synthesized key held down by pressKey, 0 for none; while it is non-zero, pressKey and
     * handleButtonEvent refuse new input.
     */
    public int pendingKey;
    /**
     * Time in milliseconds at which releaseExpiredKey releases pendingKey, -1 for none.
     */
    public long keyReleaseDeadline = -1L;

    /**
     * Shifts value left by shift bits before dividing, giving a quotient with shift fraction bits;
     * a zero divisor gives 0. Example: 3, 2 and 8 give 768 / 2 = 384.
     */
    public static final int divideScaled(int value, int divisor, int shift) {
        if (divisor == 0) return 0;
        return (value << shift) / divisor;
    }

    /**
     * Multiplies two values that carry 8 fraction bits and drops 8 bits from the product: 512
     * times 768 is 393216, which becomes 1536.
     */
    public static final int multiplyFixed(int a, int b) {
        return a * b >> 8;
    }

    /**
     * Squared distance in the x-z plane, y ignored: each whole-unit difference goes through
     * wholeToFixed and loses 4 bits before squaring.
     */
    public static final int squaredDistance(Vector3 first, Vector3 second) {
        int dx = FixedMath.wholeToFixed(first.x - second.x) >> 4;
        int dz = FixedMath.wholeToFixed(first.z - second.z) >> 4;
        return dx * dx + dz * dz;
    }

    /**
     * Squared x-z distance of two points already in fixed units: each difference loses 2 bits and
     * each square 4 more, so a difference of 64 becomes 16, squares to 256 and ends as 16.
     */
    private static int squaredDistanceShifted(Vector3 first, Vector3 second) {
        int dx = first.x - second.x >> 2;
        int dz = first.z - second.z >> 2;
        return (dx * dx >> 4) + (dz * dz >> 4);
    }

    /**
     * Takes the fixed-point square root of value times minus scale, with 8 extra bits, over the
     * product of cos and sin of angle shortened by 8 bits.
     */
    public static final int tanScaled(int value, int angle, int scale) {
        int numerator = value * -scale << 8;
        int denominator = FixedMath.cos(angle) * FixedMath.sin(angle) >> 8;
        return FixedMath.sqrtFixed256(numerator / denominator);
    }

    /**
     * Drops the low 4 bits with rounding: a low nibble of 8 or more carries one up. 24 gives 40 >>
     * 4 = 2, while 23 gives 1.
     */
    public static final int roundNibble(int value) {
        int remainder = value & 0xF;
        if (remainder >= 8) value += 16;
        return value >> 4;
    }

    /**
     * Scales by 10936/10000, then adds 16 when the low nibble is 8 or more, keeping the low bits:
     * 100 gives 109, whose nibble is 13, so 125.
     */
    public static final int toAngleUnits(int value) {
        int raw = value * 10936 / 10000;
        int remainder = raw & 0xF;
        if (remainder >= 8) raw += 16;
        return raw;
    }

    /**
     * Scales by 3937/100, then adds 256 when the low byte is 128 or more, keeping the low bits: 10
     * gives 393, whose low byte is 137, so 649.
     */
    public static final int metersToInches(int meters) {
        int raw = meters * 3937 / 100;
        int remainder = raw & 255;
        if (remainder >= 128) raw += 256;
        return raw;
    }

    /**
     * Goes to fixed, divides by 1000, scales by 6214/10000 and returns to whole, then adds 16 when
     * the low nibble is 8 or more.
     */
    public static final int kmToMiles(int km) {
        int rawFixed = FixedMath.wholeToFixed(km);
        int resolution = rawFixed / 1000;
        int rawMiles = resolution * 6214 / 10000;
        int miles = FixedMath.toWhole(rawMiles);
        int remainder = miles & 0xF;
        if (remainder >= 8) miles += 16;
        return miles;
    }

    /**
     * Goes to fixed, scales by 328/100 and returns to whole, then adds 16 when the low nibble is 8
     * or more.
     */
    public static final int metersToFeet(int meters) {
        int rawFixed = FixedMath.wholeToFixed(meters);
        int rawFeet = rawFixed * 328 / 100;
        int feet = FixedMath.toWhole(rawFeet);
        int remainder = feet & 0xF;
        if (remainder >= 8) feet += 16;
        return feet;
    }

    /**
     * Sets the starting view angles, a clock-seeded random startAngle, the first bounceCount, and
     * state 1, in which handleKey, handleKeyPress and update return at once.
     */
    public Collision() {
        cameraStyle = GameScreen.instance;
        aimDirection = 0;
        pauseFlag = 0;
        elevation2 = 0;
        heightOffset = FixedMath.toFixed(-5);
        aimAngles.x = FixedMath.times4(90);
        aimAngles.y = FixedMath.times4(0);
        random.value = (int) System.currentTimeMillis();
        startAngle = FixedMath.times4(FixedMath.nextSeed(random) % 360);
        bounceCount = FixedMath.toFixed(5);
        clampedLevel = 100;
        active = true;
        currentState = 1;
        displayMode = 1;
        courseDifficulty = 1;
        aimMode = 1;
        flagX = 1;
        // Builds ten arc points at angles 9 times i: x is minus sin times 50 and y is cos times 90
        // minus 90, each product shortened by 8 bits.
        for (int i = 0; i < 10; i++) {
            dotPoints[i] = new Point();
            dotPoints[i].x = (short) (-FixedMath.sin(FixedMath.times4(9 * i)) * 50 >> 8);
            dotPoints[i].y = (short) ((FixedMath.cos(FixedMath.times4(9 * i)) * 90 >> 8) - 90);
        }
    }

    /**
     * Reads the course file: the course code, prefixed by a folder for courses not built in, plus
     * ".crs". After the three marker bytes come 18 signed bytes for clubDistances and 54
     * little-endian shorts for clubTable, row by row; a file without the marker leaves both arrays
     * unchanged.
     */
    private void loadCourseData(byte courseId) {
        StringBuffer buffer = new StringBuffer(64);
        CourseData.appendCode(courseId, buffer, false);
        if (!player.profile.builtIn[courseId]) {
            buffer.append(new StringBuffer().append("/").append((Object) buffer).toString());
        }
        buffer.append(".crs");
        int pos = 0;
        byte[] data = ResourceLoader.loadBytes(buffer.toString());
        // the file starts with the "CRS" marker
        if (data[pos++] == 67 && data[pos++] == 82 && data[pos++] == 83) {
            for (int club = 0; club < 18; club++) {
                clubDistances[club] = data[pos++];
            }
            // table entries are stored little-endian
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 18; col++) {
                    // Low byte first: bytes 0x34 then 0x12 give 0x1234.
                    int low = data[pos++] & 255;
                    int high = data[pos++] & 255;
                    clubTable[row][col] = (short) (high << 8 | low);
                }
            }
        }
    }

    /**
     * Advances loading by one stage per call and returns the progress; the caller keeps calling
     * until 100, or stops on -1. Stages below 50 load fonts, sprites and animations and build the
     * Ball and ShotController; from 50 on each call asks scene.advance to load the hole and maps
     * its status s to 50 + s/2, so 60 gives 80 and 100 gives 100, and the call that reaches 100
     * runs finishLoading.
     */
    public final int updateLoading(long deltaTime) {
        Mobile mobile = Mobile.getInstance();
        // Each case does one stage and names the next; stages 35 and 45 repeat until
        // aimState.loadStep or camera.initClubs reports 100.
        switch (chargeLevel) {
            case 0:
                chargeLevel = 3;
                break;
            case 3:
                font = mobile.largeFont;
                courseSettings = mobile.smallFont;
                chargeLevel = 6;
                break;
            case 6:
                aimSprite = (Sprite2) ResourceManager.loadResource(ResourceManager.TYPE_SPRITE, "gui_aim.spr");
                aimExSprite = (Sprite2) ResourceManager.loadResource(ResourceManager.TYPE_SPRITE, "gui_aimx.spr");
                flagSprite = (Sprite2) ResourceManager.loadResource(ResourceManager.TYPE_SPRITE, "gui_flag.spr");
                selectedClub = (Sprite2) ResourceManager.loadResource(ResourceManager.TYPE_SPRITE, "gui_up.spr");
                downArrowSprite = (Sprite2) ResourceManager.loadResource(ResourceManager.TYPE_SPRITE, "gui_down.spr");
                spinSprite = (Sprite2) ResourceManager.loadResource(ResourceManager.TYPE_SPRITE, "gui_spin.spr");
                new SpriteSet("swing_meter");
                new SpriteSet("swing_fill");
                new SpriteSet("swing_arrows");
                chargeLevel = 15;
                break;
            case 15:
                aimAnim = aimSprite.getAnimation("aim_bob");
                // This object is added as each animation's listener; putText takes these animation
                // names and restarts the matching animation.
                aimAnim.addListener(this);
                aimAnim.reset();
                aimBobPrimary = aimExSprite.getAnimation("aim_bob");
                aimBobPrimary.addListener(this);
                aimBobPrimary.reset();
                flagAnim = flagSprite.getAnimation("flag_bob");
                flagAnim.addListener(this);
                flagAnim.reset();
                arrowUp = selectedClub.getAnimation("up_bob");
                arrowUp.addListener(this);
                arrowUp.reset();
                arrowDown = downArrowSprite.getAnimation("down_bob");
                arrowDown.addListener(this);
                arrowDown.reset();
                cardSprite = spinSprite.getAnimation("s0");
                cardSprite.addListener(this);
                cardSprite.reset();
                chargeLevel = 20;
                break;
            case 20:
                ballLieImage = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "ball_lie.raw");
                clubsImage = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "clubs.raw");
                ballBigImage = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "ball_big.raw");
                indicatorSprite = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "wind_arws.raw");
                barSprite = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "gui_disticon.raw");
                cursorSprite = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "load_flag.raw");
                barEnd = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "feedline.raw");
                dotSpriteA = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "drawShot.raw");
                dotSpriteB = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "fadeShot.raw");
                loadHudSprites();
                chargeLevel = 25;
                break;
            case 25:
                chargeLevel = 30;
                break;
            case 30:
                aimState = new Ball(this);
                camera = new ShotController(this);
                chargeLevel = 35;
                break;
            case 35:
                if (aimState.loadStep() == 100) {
                    chargeLevel = 45;
                }
                break;
            case 45:
                if (camera.initClubs() == 100) {
                    chargeLevel = 49;
                }
                break;
            case 49:
                resultScreen = new SoundPlayer(ResourceManager.getSoundPlayer());
                chargeLevel = 50;
        }
        // Runs a collection after every stage, between the loads.
        System.gc();
        // Below 50 the stage code itself is returned, so the caller sees 3, 6, 15 and so on.
        if (chargeLevel < 50) {
            return chargeLevel;
        }
        StringBuffer nameBuffer = new StringBuffer(26);
        StringBuffer pathBuffer = new StringBuffer(26);
        // The path prefix is used only for courses that are not built in; built-in ones pass an
        // empty path.
        if (!mobile.profile.builtIn[mobile.profile.selectedSlot]) {
            CourseData.appendCode(mobile.profile.selectedSlot, pathBuffer, false);
        }
        if (chargeLevel >= 50) {
            // -1 when the course name for the slot and hole cannot be built, and also when
            // scene.advance fails.
            if (!Mobile.buildCourseName(mobile, mobile.profile.selectedSlot, mobile.profile.currentHole(), nameBuffer)) {
                return -1;
            }
            currentShot = null;
            int status = mobile.scene.advance(pathBuffer.toString(), nameBuffer.toString(), mobile.profile.autoPlay);
            if (status == -1) {
                return -1;
            }
            // status 60 gives 80; chargeLevel only reaches 100 when scene.advance reports 100.
            chargeLevel = 50 + (status >> 1);
        }
        if (chargeLevel >= 100) {
            finishLoading(mobile);
        }
        return chargeLevel;
    }

    /**
     * Prepares play once the hole is loaded: takes the difficulty and hole position, shares the
     * terrain grid with the scene's effect layer and image, sets its detail, puts the ball in the
     * scene, resets the camera and computes aimRange.
     */
    private void finishLoading(Mobile mobile) {
        courseDifficulty = mobile.profile.difficulty;
        aimPoint2.set(mobile.scene.holePos);
        holeTimer = 0;
        if (mobile.scene.terrain == null) mobile.scene.terrain = new TerrainGrid();
        // The grid is also the layer over the green, drawn into the scene's frame (states 8, 9).
        mobile.scene.effectLayer = mobile.scene.terrain;
        mobile.scene.terrain.image = mobile.scene.renderer.image;
        // autoPlay 0, 1 and 2 give detail 11, 13 and 15, any other value 11; state 2 entry sets 11
        // again for each hole.
        switch (mobile.profile.autoPlay) {
            case 0:
                mobile.scene.terrain.setDetail(11);
                break;
            case 1:
                mobile.scene.terrain.setDetail(13);
                break;
            case 2:
                mobile.scene.terrain.setDetail(15);
                break;
            default:
                mobile.scene.terrain.setDetail(11);
        }
        aimState.setup(mobile.scene.scene);
        this.camera.resetState();
        // Runs last; it leaves the main camera straight above the hole, facing down.
        updateCameraBounds();
    }

    /**
     * On any key outside state 1, first clears the held directions and key-repeat acceleration, so
     * no direction keeps acting. Then soft keys queue mobile.pendingKey by state, and the confirm
     * keys 8 and 53 pick a deferred state or run the state's action. Returns true for -8, 55, 57
     * and the debug toggles.
     */
    public final boolean handleKeyPress(Mobile mobile, int key) {
        if (currentState == 1) {
            return false;
        }
        flags = 0;
        flagY = 0;
        aimMode = 1;
        flagX = 1;
        // With debug on and the full code entered, four keys toggle the debug push bits instead;
        // any other key returns false.
        if (Mobile.debug && cheatCode == 63) {
            switch (key) {
                case 1:
                    buttonFlags ^= 4;
                    return true;
                case 2:
                    buttonFlags ^= 1;
                    return true;
                case 5:
                    buttonFlags ^= 2;
                    return true;
                case 6:
                    buttonFlags ^= 8;
                    return true;
            }
            return false;
        }
        switch (key) {
            case -8:
                return true;
            case -7:
                // In 5, 8 and 9, menu 3 finishes the swing with action 11; otherwise those states
                // fall through and, like 12, 14 and 24, queue -7 on mobile.pendingKey and return
                // false, as key is -7 here.
                switch (currentState) {
                    case 5:
                    case 8:
                    case 9:
                        if (menuState == 3) {
                            performAction(11);
                            resetIdleTimer();
                            return false;
                        }
                    case 12:
                    case 14:
                    case 24:
                        mobile.pendingKey = -7;
                        return key == -8;
                    case 22:
                    case 28:
                        if (key == -8) {
                            mobile.pendingKey = -6;
                            return true;
                        }
                }
                break;
            case -6:
                switch (currentState) {
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 22:
                    case 28:
                        mobile.pendingKey = -6;
                        break;
                }
                break;
            case 1:
            case 2:
            case 5:
            case 6:
            case 50:
            case 52:
            case 54:
            case 56:
                resetIdleTimer();
                break;
            case 8:
            case 53:
                // Confirm: a stored animFrame state wins when aimActive is set and power is above
                // 0. Else a pending isAnimating goes to 4 for lie 1, a ball far from the hole,
                // volume other than 1 or aimActive, and to 10 otherwise; in state 10 itself
                // confirm moves to 18 and marks ballHit2.
                if (aimActive && camera.power > 0) {
                    nextState = animFrame;
                    animFrame = 0;
                    aimActive = false;
                } else if (isAnimating) {
                    if (lieType == 1 || clubIndex2 >= 256 || player.profile.volume != 1 || aimActive) {
                        nextState = 4;
                    } else {
                        nextState = 10;
                    }
                    isAnimating = false;
                } else if (currentState == 10) {
                    nextState = 18;
                    ballHit2 = true;
                    isAnimating = false;
                }
                // Then the state's own action: 5 starts fine aiming with action 2, 6 returns with
                // action 3, 9 runs action 0, and 22 and 28 queue -6.
                switch (currentState) {
                    case 5:
                        performAction(2);
                        break;
                    case 6:
                        performAction(3);
                        break;
                    case 9:
                        performAction(0);
                        break;
                    case 22:
                    case 28:
                        mobile.pendingKey = -6;
                        break;
                }
                break;
            case 55:
            case 57:
                return true;
        }
        return false;
    }

    /**
     * Release handling: -7 runs the state's action, such as starting the swing in 5 and 6 or
     * opening menu 3 in 8 and 9; -6 closes menu 2, opens it, returns from 6, or moves 22 to 28.
     * Returns true only for -8.
     */
    public final boolean handleKeyRelease(Mobile mobile, int key) {
        switch (key) {
            case -8:
                return true;
            case -7:
                switch (currentState) {
                    case 5:
                    case 6:
                        if (menuState == 3) {
                            performAction(10);
                        } else {
                            performAction(4);
                        }
                        break;
                    case 8:
                        performAction(6);
                        break;
                    case 9:
                        performAction(6);
                        break;
                    case 12:
                    case 14:
                    case 24:
                    case 35:
                        performAction(0);
                }
                break;
            case -6:
                switch (currentState) {
                    case 5:
                    case 8:
                    case 9:
                        if (menuState == 2) {
                            setMenuState(0);
                        } else performAction(8);
                        break;
                    case 6:
                        performAction(0);
                        break;
                    case 22:
                        nextState = 28;
                        break;
                    // Release of -6 in 28: with forceMiss the round continues as lie type 7
                    // through state 29; otherwise it is reset and saved, and 31 closes the screen.
                    case 28:
                        if (forceMiss) {
                            lieType = 7;
                            nextState = 29;
                            forceMiss = false;
                        } else {
                            reset(mobile);
                            applyShotState(mobile);
                            nextState = 31;
                        }
                        mobile.canvas.refresh();
                }
                break;
        }
        return false;
    }

    /**
     * Clears held directions, key-repeat acceleration and the debug push bits.
     */
    public final void reset() {
        this.flags = 0;
        this.flagY = 0;
        this.aimMode = 1;
        this.flagX = 1;
        this.buttonFlags = 0;
    }

    /**
     * Handles key events outside state 1: direction keys set bits in flags by state, change clubs
     * in state 5 menu 2, scroll the scorecard in 22 and switch font style in 28, and some keys
     * build the debug unlock code. Returns true when the key was used.
     */
    public final boolean handleKey(Mobile mobile, int keyCode) {
        if(this.currentState == 1) {
            return false;
        }

        // Once the full cheat code is entered, directions set button bits and digits build the tilt value
        if(Mobile.debug && this.cheatCode == 63) {
            byte handled = 0;
            switch(keyCode) {
            case 1:
                this.buttonFlags = (byte)(this.buttonFlags | 4);
                handled = 1;
                break;
            case 2:
                this.buttonFlags = (byte)(this.buttonFlags | 1);
                handled = 1;
                break;
            case 5:
                this.buttonFlags = (byte)(this.buttonFlags | 2);
                handled = 1;
                break;
            case 6:
                this.buttonFlags = (byte)(this.buttonFlags | 8);
                handled = 1;
                break;
            case 48:
                // Each digit key appends its digit to aimTilt: 1 then 5 gives 15, then 0 gives
                // 150.
                this.aimTilt = (short)(this.aimTilt * 10);
                handled = 1;
                break;
            case 49:
                this.aimTilt *= 10;
                this.aimTilt = (short)(this.aimTilt + 1);
                handled = 1;
                break;
            case 50:
                this.aimTilt *= 10;
                this.aimTilt = (short)(this.aimTilt + 2);
                handled = 1;
                break;
            case 51:
                this.aimTilt *= 10;
                this.aimTilt = (short)(this.aimTilt + 3);
                handled = 1;
                break;
            case 52:
                this.aimTilt *= 10;
                this.aimTilt = (short)(this.aimTilt + 4);
                handled = 1;
                break;
            case 53:
                this.aimTilt *= 10;
                this.aimTilt = (short)(this.aimTilt + 5);
                handled = 1;
                break;
            case 54:
                this.aimTilt *= 10;
                this.aimTilt = (short)(this.aimTilt + 6);
                handled = 1;
                break;
            case 55:
                this.aimTilt *= 10;
                this.aimTilt = (short)(this.aimTilt + 7);
                handled = 1;
                break;
            case 56:
                this.aimTilt *= 10;
                this.aimTilt = (short)(this.aimTilt + 8);
                handled = 1;
                break;
            case 57:
                this.aimTilt *= 10;
                this.aimTilt = (short)(this.aimTilt + 9);
                handled = 1;
                break;
            default:
                break;
            }

            // Example: 20 followed by 1 makes 201, which reaches the limit and becomes 0.
            if(this.aimTilt >= AIM_TILT_LIMIT) {
                this.aimTilt = 0;
            }

            if(handled > 0) {
                return true;
            }
        }

        switch(keyCode) {
        case -8:
            return true;
        case -7:
            if(Mobile.debug && this.cheatCode == 63) {
                // With the code entered, soft key -7 calls aimState.tryLaunch and -6 zeroes
                // bounceCount; each clears the code, so it must be entered again.
                this.aimState.tryLaunch();
                this.cheatCode = 0;
                return true;
            }

            // Otherwise -7 sets flag 0x10 in state 12 through action 9, or starts the swing in
            // menu 3 through action 10.
            if(this.currentState == 12) {
                this.performAction(9);
                return true;
            }

            if(this.menuState == 3) {
                this.performAction(10);
                return true;
            }
            break;
        case -6:
            if(Mobile.debug && this.cheatCode == 63) {
                this.bounceCount = 0;
                this.cheatCode = 0;
                return true;
            }
            break;
        case 1:
        case 50:
            if(Mobile.debug && this.cheatCode == 63) {
                return true;
            }

            // Keys 1 and 50: bit 4 in states 6 and 12, scroll back by item in 22, font style 0 in
            // 28.
            switch(this.currentState) {
            case 6:
            case 12:
                this.flags = (byte)(this.flags | 4);
                break;
            case 22:
                mobile.scorecard.scrollItemsBack();
                break;
            case 28:
                this.font.setStyle((byte)0);
                break;
            default:
                break;
            }
            return true;
        case 52:
            // Keys 52 and 54 first advance or wipe the code, then fall through and act exactly
            // like keys 2 and 5.
            if((this.cheatCode & 8) == 8) {
                this.cheatCode = (byte)(this.cheatCode | 16);
            } else {
                this.cheatCode = 0;
            }
        case 2:
            switch(this.currentState) {
            case 5:
                // Menu 1 sets aim bit 1; menu 2 moves the club by +1, reapplies the shot, takes
                // the club's out position as the new target and refreshes the aim, then pauses.
                if(this.menuState == 1) {
                    this.flags = (byte)(this.flags | 1);
                    this.disableIdleTimer();
                } else if(this.menuState == 2) {
                    this.camera.moveClub(1);
                    this.camera.applyShot(false);
                    this.targetVector.set(this.aimState.outPos);
                    this.updateAim(mobile);
                    if(this.camera.currentClubSlot() != 0) {
                        try {
                            Thread.sleep(CLUB_CHANGE_PAUSE_MS);
                        } catch (Throwable ignored) {
                        }
                    }

                    // Turns the idle timeout off, so menu 2 does not fall back to 0 after a club
                    // change.
                    this.disableIdleTimer();
                }
                break;
            case 6:
            case 12:
                this.flags = (byte)(this.flags | 1);
                break;
            // In states 8 and 9, menu 1 sets aim bit 1 and menu 2 sets bit 8; update's state 9
            // turns bit 8 into a shorter orbit radius.
            case 8:
            case 9:
                if(this.menuState == 1) {
                    this.flags = (byte)(this.flags | 1);
                    this.disableIdleTimer();
                } else if(this.menuState == 2) {
                    this.flags = (byte)(this.flags | 8);
                    this.disableIdleTimer();
                }
                break;
            case 22:
                mobile.scorecard.scrollRowsBack();
                break;
            default:
                break;
            }
            return true;
        case 54:
            if((this.cheatCode & 16) == 16) {
                this.cheatCode = (byte)(this.cheatCode | 32);
            } else {
                this.cheatCode = 0;
            }
        case 5:
            switch(this.currentState) {
            case 5:
                // Mirror of key 2: bit 2 in menu 1, or a club move by -1 with the same refresh and
                // pause in menu 2.
                if(this.menuState == 1) {
                    this.flags = (byte)(this.flags | 2);
                    this.disableIdleTimer();
                } else if(this.menuState == 2) {
                    this.camera.moveClub(-1);
                    this.camera.applyShot(false);
                    this.targetVector.set(this.aimState.outPos);
                    this.updateAim(mobile);
                    if(this.camera.currentClubSlot() != 13) {
                        try {
                            Thread.sleep(CLUB_CHANGE_PAUSE_MS);
                        } catch (Throwable ignored) {
                        }
                    }

                    this.disableIdleTimer();
                }
                break;
            case 6:
            case 12:
                this.flags = (byte)(this.flags | 2);
                break;
            case 8:
            case 9:
                if(this.menuState == 1) {
                    this.flags = (byte)(this.flags | 2);
                    this.disableIdleTimer();
                } else if(this.menuState == 2) {
                    // Menu 2 sets bit 4, which update's state 9 turns into a longer orbit radius.
                    this.flags = (byte)(this.flags | 4);
                    this.disableIdleTimer();
                }
                break;
            case 22:
                mobile.scorecard.scrollRowsForward();
                break;
            default:
                break;
            }
            return true;
        // Keys 6 and 56: bit 8 in states 6 and 12, scroll forward by item in 22, font style 1 in
        // 28.
        case 6:
        case 56:
            switch(this.currentState) {
            case 6:
            case 12:
                this.flags = (byte)(this.flags | 8);
                break;
            case 22:
                mobile.scorecard.scrollItemsForward();
                break;
            case 28:
                this.font.setStyle((byte)1);
                break;
            default:
                break;
            }
            return true;
        case 8:
        case 53:
            if(Mobile.debug && this.cheatCode == 63) {
                this.cheatCode = 0;
                return true;
            }

            switch(this.currentState) {
            case 6:
                this.performAction(0);
                break;
            default:
                break;
            }
            return true;
        case 35:
            if(Mobile.debug && this.cheatCode == 63) {
                this.cheatCode = 0;
                this.nextState = 10;
                return true;
            }

            // Key 35 adds bit 8 only after 42, 49 and 51; with the full code it instead sends the
            // shot to state 10.
            if((this.cheatCode & 4) == 4) {
                this.cheatCode = (byte)(this.cheatCode | 8);
            } else {
                this.cheatCode = 0;
            }
            return true;
        case 42:
            if(Mobile.debug && this.cheatCode == 63) {
                return true;
            }

            // 42 sets bit 1; 49, 51, 35, 52 and 54 add bits 2, 4, 8, 16 and 32, each only when the
            // previous bit is set, so 42, 49, 51, 35, 52, 54 reaches 63. A key out of order resets
            // the code to 0.
            this.cheatCode = (byte)(this.cheatCode | 1);
            switch(this.currentState) {
            case 8:
            case 9:
                // In states 8 and 9, key 42 also toggles whether the camera sprite is drawn.
                this.active = !this.active;
                break;
            default:
                break;
            }
            return true;
        case 48:
            switch(this.currentState) {
            case 5:
                // Key 48 in state 5 is consumed within 1200 ms of frameCounter; in state 12 it
                // runs action 0, which does nothing.
                if(System.currentTimeMillis() - frameCounter <= 1200L) {
                    return true;
                }

                if(!this.drawingInProgress) {
                }
                return false;
            case 12:
                this.performAction(0);
                return false;
            default:
                return false;
            }
        case 49:
            if((this.cheatCode & 1) == 1) {
                this.cheatCode = (byte)(this.cheatCode | 2);
            } else {
                this.cheatCode = 0;
            }
            return true;
        case 51:
            if((this.cheatCode & 2) == 2) {
                this.cheatCode = (byte)(this.cheatCode | 4);
            } else {
                this.cheatCode = 0;
            }
            return true;
        case 55:
        case 57:
            break;
        default:
            return false;
        }

        return false;
    }

    /**
     * Draws a line, clipped to the scene viewport, from the ball's start position to the target
     * flattened to height 0 in whole units; restores the clip and color after. Only state 5 with
     * courseDifficulty 1 calls it.
     */
    private void drawAimLine(Mobile mobile, Graphics graphics) {
        int color = graphics.getColor();
        this.screenStart.x = FixedMath.toWhole(this.targetVector.x);
        this.screenStart.z = FixedMath.toWhole(this.targetVector.z);
        this.screenStart.y = 0;
        mobile.scene.projectDirect(this.screenStart, this.offset);
        mobile.scene.projectDirect(this.aimState.startPos, this.screenTarget);
        graphics.setColor(51200);
        GameScreen.saveClip(graphics);
        graphics.setClip(mobile.scene.viewX, this.player.scene.viewY, this.player.scene.viewWidth, this.player.scene.viewHeight);
        graphics.drawLine(this.screenTarget.x, this.screenTarget.y, this.offset.x, this.offset.y);
        GameScreen.restoreClip(graphics);
        graphics.setColor(color);
    }

    /**
     * Rebuilds aimData from the target in whole units and takes the terrain height into aimAngle.
     * When locateOnTerrain returns null, the previous height is kept. aimSpin then holds the
     * target height minus the ball height, in whole units.
     */
    private void updateAim(Mobile mobile) {
        this.scratch.x = FixedMath.toWhole(this.targetVector.x);
        this.scratch.z = FixedMath.toWhole(this.targetVector.z);
        this.scratch.y = this.aimAngle;
        this.aimData.config.set(this.scratch);
        if(null != mobile.scene.findSurface(this.aimData)) {
            this.aimAngle = this.aimData.config.y;
        }

        // Keeps the surface point, its stats and its mode; renderState picks the aim marker
        // animation from lastPhase.
        this.scratch.set(this.aimData.config);
        this.cameraRig.copyFrom(this.aimData.stats);
        this.lastPhase = this.aimData.mode;
        this.targetVector.y = FixedMath.wholeToFixed(this.aimAngle);
        // Subtracting in fixed units before converting keeps the sign, so a target below the ball
        // gives a negative value and the down arrow.
        this.aimSpin = FixedMath.toWhole(this.targetVector.y - this.aimState.worldPos.y);
    }

    private void computeShot(Mobile mobile) {
        this.scratch.x = FixedMath.toWhole(this.aimState.worldPos.x);
        this.scratch.y = FixedMath.toWhole(this.aimState.worldPos.y);
        this.scratch.z = FixedMath.toWhole(this.aimState.worldPos.z);
        // Straight-line distance from aimCursor, where the shot started, to the ball in whole
        // units.
        this.indicatorX = squaredDistance(this.scratch, this.aimCursor);
        this.indicatorX = FixedMath.toWhole(FixedMath.sqrtFixed256(this.indicatorX));
        // Kept squared; callers take its root when they need the length.
        this.clubIndex2 = squaredDistance(this.scratch, this.aimPoint2);
        boolean atTeePosition;
        // The ball counts as on the tee only when its whole-unit position equals scene.ballPos in
        // all three axes.
        if(mobile.scene.ballPos.x == this.scratch.x && mobile.scene.ballPos.y == this.scratch.y && mobile.scene.ballPos.z == this.scratch.z) {
            atTeePosition = true;
        } else {
            atTeePosition = false;
        }

        // Off the tee, half of one fixed unit is added to the truncated root. On the tee,
        // difficulty must be 0..2 and currentHole() must be 1..18 to stay inside clubTable.
        if(!atTeePosition) {
            this.aimAngle3 = FixedMath.toFixed(FixedMath.sqrtFixed256(this.clubIndex2) >> 8) + (FixedMath.toFixed(1) >> 1);
        } else {
            // From the tee the value comes from the table, by difficulty and hole
            this.aimAngle3 = this.clubTable[mobile.progress.difficulty][mobile.progress.currentHole() - 1];
        }

    }

    /**
     * Saves the shot to mobile.progress: a map id chosen by state, the lie type, the camera
     * position and angles and the ball rest position, then calls saveState. Does nothing before
     * aimState and camera exist, or in states 0, 1 and 32.
     */
    private void applyShotState(Mobile mobile) {
        if(this.aimState == null || this.camera == null) {
            return;
        }

        byte state;
        // In state 34 the state parked by advanceState() is used, so a resumed game goes back to
        // the shot state and not to 34.
        if(this.currentState == 34) {
            state = this.currentShotType;
        } else {
            state = this.currentState;
        }

        // Aiming and flight states store 4, states 26 and 27 store 30, 28 stores 1, which update's
        // state 32 turns into 2; 30, 31, 33, 34 and 38 keep the old map id; any other state stores
        // itself.
        switch(state) {
            case 0:
            case 1:
            case 32:
                return;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 23:
            case 24:
            case 25:
            case 35:
                mobile.progress.mapId = 4;
                mobile.progress.lastSeen = this.lieType;
                break;
            case 26:
            case 27:
                mobile.progress.mapId = 30;
                mobile.progress.lastSeen = this.lieType;
                break;
            case 28:
                mobile.progress.mapId = 1;
                break;
            case 29:
                mobile.progress.mapId = 4;
                mobile.progress.lastSeen = this.lieType;
                break;
            case 30:
            case 31:
            case 33:
            case 34:
            case 38:
                mobile.progress.lastSeen = this.lieType;
                break;
            default:
                mobile.progress.mapId = state;
                mobile.progress.lastSeen = this.lieType;
                break;
        }

        // readShotState restores these three values and, for a hole already under way, the rest
        // position.
        mobile.progress.playerOneScore.set(this.lastPos);
        mobile.progress.aimAngles.set(this.aimAngles);
        mobile.progress.playerTwoScore.set(this.aimState.restPos);
        mobile.progress.saveState();
    }

    /**
     * Reverse of applyShotState: restores camera, angles, the parked state and the lie type. The
     * rest position comes from progress only when the current hole has strokes or the lie type is
     * 1 or 5; otherwise the ball goes to the tee. A ball on the tee is marked waitingShot.
     */
    private void readShotState(Mobile mobile) {
        if(this.aimState == null || this.camera == null) {
            return;
        }

        this.lastPos.set(mobile.progress.playerOneScore);
        this.aimAngles.set(mobile.progress.aimAngles);
        this.currentShotType = mobile.progress.mapId;
        this.lieType = mobile.progress.lastSeen;
        if(mobile.progress.getRoundCount(mobile.progress.currentHole()) > 0 || this.lieType == 1 || this.lieType == 5) {
            this.aimState.restPos.set(mobile.progress.playerTwoScore);
        } else {
            this.aimState.restPos.set(mobile.scene.ballPos);
        }

        if(this.aimState.restPos.x == mobile.scene.ballPos.x && this.aimState.restPos.y == mobile.scene.ballPos.y && this.aimState.restPos.z == mobile.scene.ballPos.z) {
            this.aimState.waitingShot = true;
        }

    }

    /**
     * Parks the shot in state 34 and keeps the current state in currentShotType; 24 is kept as 23,
     * so resuming goes through 23, which redraws the zoomed view and moves on to 24. States 29,
     * 30, 32, 33 and 34 are left unchanged.
     */
    public final void advanceState() {
        switch(this.currentState) {
        case 24:
            this.currentShotType = 23;
            this.currentState = 34;
            return;
        case 29:
        case 30:
        case 32:
        case 33:
        case 34:
            return;
        default:
            this.currentShotType = this.currentState;
            this.currentState = 34;
        }
    }

    /**
     * Queues soft key -7 on the singleton Mobile; nothing else changes.
     */
    public static void resetPlayer() {
        Mobile mobile = Mobile.getInstance();
        mobile.pendingKey = -7;
    }

    /**
     * Draws ball and shadow sprites at growing distances along the ball's path, then puts the ball
     * animation back at the ball. With animTick a multiple of 10 the distances are 0, 300, 1050,
     * 2700 and so on, each passed to advanceAlongPath shifted down by 2; the loop ends when the
     * path runs out.
     */
    private void drawTrail(Mobile mobile, Graphics graphics) {
        if(this.aimState.pathNodes.length == 0) {
            return;
        }

        Point screenPos = new Point();
        Vector3 ballPos = new Vector3();
        Vector3 pathPos = new Vector3();
        int step = 1;
        // Start offset cycles through 0 to 360 in steps of 40 as frames are painted, so the dots
        // crawl along the path.
        int distance = this.animTick * 40 % 400;
        while(true) {
            int previous = distance;
            // Past the end of the path the ball goes back to its own position
            if(!this.aimState.advanceAlongPath(mobile, distance >> 2, pathPos, ballPos, 0)) {
                this.aimState.setAnimByDistance((byte)0, this.lastPos, this.aimState.worldPos);
                return;
            }

            this.aimState.setAnimByDistance((byte)0, this.lastPos, ballPos);
            mobile.scene.project(ballPos, screenPos);
            // Shadow and ball are centred on the projected point; the shadow sits 4 pixels lower.
            int shadowX = screenPos.x - (this.aimState.ballSprite.width >> 1);
            int shadowY = screenPos.y - this.aimState.ballSprite.height + 4;
            this.aimState.shadowAnim.draw(graphics, shadowX, shadowY);
            int ballX = screenPos.x - (this.aimState.ballSprite.width >> 1);
            int ballY = screenPos.y - this.aimState.ballSprite.height;
            this.aimState.ballAnim.draw(graphics, ballX, ballY);
            step++;
            distance = previous + (150 * step + previous);
        }
    }

    /**
     * Paints the frame for currentState. The 3D scene is rebuilt only when the camera position or
     * angles changed since the last paint, or a flag asks for it. Some states pick their next
     * state here. After drawing, the camera is stored for the next comparison and any pending
     * nextState is applied; the graphics color is restored. A null Graphics does nothing.
     */
    public final void renderState(Mobile player, Graphics graphics) {
        Graphics g = graphics;
        if (g == null) {
            return;
        }
        int color = g.getColor();
        // actionCounter drops by one per paint and stops at 0; drawItem draws nothing while it is
        // above 0.
        if (--this.actionCounter < 0) {
            this.actionCounter = 0;
        }
        ++this.animTick;
        switch (this.currentState) {
            case 24: {
                player.scene.renderer.draw(g);
                this.aimState.render(player, g);
                player.drawSoftKeys(g, -1, -1, true);
                break;
            }
            case 35: 
            case 12: {
                // States 35 and 12 rebuild the scene only when lastPos or aimAngles differ from
                // the last paint.
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles)) {
                    player.scene.setShot(this.currentShot);
                    player.scene.renderScene(player.scene.shot);
                }
                player.scene.renderer.draw(g);
                this.aimState.render(player, g);
                // The ball image, spin card and bouncing power text show only before the first
                // bounce while the ball is in the flight state.
                if (this.aimState.bounceCount == 0 && this.aimState.state == Ball.SHOT_FLIGHT) {
                    this.drawClubAndCard(player, g);
                    this.drawText(graphics);
                }
                this.camera.drawSprite(graphics);
                this.drawDistanceComparison(graphics, this.aimOffset, this.indicatorX, FixedMath.toWhole(FixedMath.sqrtFixed256(this.clubIndex2)));
                player.drawSoftKeys(g, -1, -1, true);
                break;
            }
            case 28: {
                player.scene.renderer.draw(g);
                // While pop-ups are pending only the scene is drawn. Afterwards hole-by-hole
                // rounds get the stats pop-up, or just the soft keys when forceMiss continues the
                // round.
                if (this.pauseFlag == 1) break;
                switch (this.lieType) {
                    case 0: 
                    case 2: 
                    case 3: 
                    case 4: 
                    case 6: 
                    case 7: {
                        if (this.forceMiss) {
                            player.drawSoftKeys(g, -1, -1, true);
                            break;
                        }
                        this.drawStatsPopup(player, g);
                        break;
                    }
                }
                break;
            }
            case 19: {
                player.scene.renderer.draw(g);
                // The camera sprite stays when the previous state was 16 or 18.
                if (this.clubIndex == 18 || this.clubIndex == 16) {
                    this.camera.drawSprite(graphics);
                }
                // When isAirborneState is true, hole-by-hole types get the outcome panel, and lie
                // types 1 and 5 get nothing more. Otherwise the ball is drawn unless the previous
                // state was 20 or 21.
                if (this.aimState.isAirborneState()) {
                    if (this.lieType == 1 || this.lieType == 5) break;
                    this.drawClubPanel(g, this.aimOffset);
                    break;
                }
                if (this.clubIndex == 20 || this.clubIndex == 21) break;
                this.aimState.render(player, g);
                break;
            }
            case 8: {
                // Rebuilds when the aim moved, or when ballHit or dirty requests a redraw. Both
                // flags are cleared here, so each request causes exactly one rebuild. The effect
                // layer captures the terrain image only after the rebuild, so its lines are drawn
                // on the new image.
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles) || this.ballHit || this.dirty) {
                    player.scene.setShot(this.currentShot);
                    player.scene.renderScene(player.scene.shot);
                    if (this.displayMode == 1) {
                        player.scene.effectLayer.capture(player.scene.terrain.image);
                    }
                    this.ballHit = false;
                    this.dirty = false;
                }
                player.scene.renderer.draw(g);
                if (this.displayMode == 1) {
                    player.scene.effectLayer.draw(g);
                }
                // Trail dots only when profile.cursorRow is 1.
                if (player.profile.cursorRow == 1) {
                    this.drawTrail(player, g);
                }
                player.scene.project(this.targetVector, this.ballPos);
                this.cursorSprite.draw(g, this.ballPos.x, this.ballPos.y - this.cursorSprite.height);
                // Pinned to 80 on every paint of state 8, replacing the value computed for the
                // shot.
                this.clampedLevel = 80;
                if (player.profile.speed == 1) {
                    this.drawPowerMeter(g);
                }
                this.aimState.render(player, g);
                if (this.active) {
                    this.camera.drawSprite(graphics);
                }
                this.drawShotInfo(g, true);
                break;
            }
            // Same as state 8, except the target gets the bobbing aim animation instead of the
            // flag cursor and clampedLevel is left alone.
            case 9: {
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles) || this.ballHit || this.dirty) {
                    player.scene.setShot(this.currentShot);
                    player.scene.renderScene(player.scene.shot);
                    if (this.displayMode == 1) {
                        player.scene.effectLayer.capture(player.scene.terrain.image);
                    }
                    this.ballHit = false;
                    this.dirty = false;
                }
                player.scene.renderer.draw(g);
                if (this.displayMode == 1) {
                    player.scene.effectLayer.draw(g);
                }
                if (this.player.profile.cursorRow == 1) {
                    this.drawTrail(player, g);
                }
                player.scene.project(this.targetVector, this.ballSpin);
                this.aimAnim.draw(g, this.ballSpin.x, this.ballSpin.y);
                this.aimState.render(player, g);
                if (this.active) {
                    this.camera.drawSprite(graphics);
                }
                this.drawShotInfo(g, true);
                break;
            }
            // Footer text while statusBits bit 2 is set and the ball has not landed; update holds
            // this state up to 2500 ms for the same bit.
            case 16: {
                player.scene.renderer.draw(g);
                this.aimState.render(player, g);
                this.camera.drawSprite(graphics);
                if ((player.profile.statusBits & 2) != 0 && !this.ballLanded) {
                    this.drawFooterText(g);
                }
                this.drawDistanceComparison(graphics, this.aimOffset, this.indicatorX, FixedMath.toWhole(FixedMath.sqrtFixed256(this.clubIndex2)));
                break;
            }
            // States 20 and 21 show their message box on the first paint and move to 19. The box
            // is skipped for lie type 1, and when the hole has 12 or more strokes unless the lie
            // type is 5.
            case 20: {
                player.scene.renderer.draw(g);
                if (this.clubIndex == 11) {
                    this.camera.drawSprite(graphics);
                }
                if (this.lieType != 1 && (player.profile.getRoundCount(player.profile.currentHole()) < 12 || this.lieType == 5)) {
                    this.setSoftKeysEnabled(true);
                    player.messageBox.setup(5, 79, 19, 0);
                    player.messageBox.dismiss();
                    player.canvas.show(player.messageBox, 2);
                }
                this.nextState = 19;
                break;
            }
            case 21: {
                player.scene.renderer.draw(g);
                if (this.clubIndex == 11) {
                    this.camera.drawSprite(graphics);
                }
                if (this.lieType != 1 && (player.profile.getRoundCount(player.profile.currentHole()) < 12 || this.lieType == 5)) {
                    this.setSoftKeysEnabled(true);
                    player.messageBox.setup(5, 80, 19, 0);
                    player.messageBox.dismiss();
                    player.canvas.show(player.messageBox, 2);
                }
                this.nextState = 19;
                break;
            }
            // State 39 also rebuilds on ballHit, but not on dirty, then draws only the scene and
            // the camera sprite.
            case 39: {
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles) || this.ballHit) {
                    player.scene.setShot(this.currentShot);
                    player.scene.renderScene(player.scene.shot);
                }
                player.scene.renderer.draw(g);
                this.camera.drawSprite(graphics);
                break;
            }
            // State 5, aiming: rebuild when needed, flag marker with the distance to the pin, aim
            // marker with height difference and level percent, shot-shape dots, the info header,
            // and with courseDifficulty 1 the debug crosses and aim line.
            case 5: {
                this.drawingInProgress = true;
                // loaded and dirty each force one rebuild and are cleared here.
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles) || this.loaded || this.dirty) {
                    player.scene.setShot(this.currentShot);
                    if (this.courseDifficulty == 1) {
                        player.scene.prepareDebug();
                    }
                    player.scene.renderScene(player.scene.shot);
                    this.loaded = false;
                    this.dirty = false;
                }
                player.scene.renderer.draw(g);
                this.screenStart.set(this.aimPoint2);
                this.screenStart.y += FixedMath.toFixed(4);
                if (player.scene.projectIfVisible(this.screenStart, this.offset)) {
                    // Only the flag's x follows the projection; its y is pinned to 35.
                    this.offset.y = 35;
                    this.flagAnim.draw(g, this.offset.x - (this.flagSprite.width >> 1), this.offset.y);
                    // aimAngle3 comes from computeShot: the table value on the tee, or the rounded
                    // distance to the hole elsewhere.
                    int yards = this.player.convertDistance(this.aimAngle3, 0, this.player.profile.hintLevel);
                    this.clubText.setLength(0);
                    this.clubText.append(yards).append((Object)Mobile.unitSuffix);
                    this.font.drawText(g, this.clubText, this.offset.x, this.offset.y + (this.cursorSprite.height >> 1), 1 | 0x10);
                }
                // Trail of the last shot while no state change is pending and profile.brightness
                // is 1.
                if (this.nextState == 0 && player.profile.brightness == 1) {
                    this.aimState.renderTrail(player, g);
                }
                // Raises the target to at most 768 fixed units below the ball's height before it
                // is projected.
                if (this.aimState.worldPos.y - 768 > this.targetVector.y) {
                    this.targetVector.y = this.aimState.worldPos.y - 768;
                }
                player.scene.project(this.targetVector, this.ballSpin);
                // aimAnim when the surface under the target has a phase other than 0 and 9,
                // aimBobPrimary otherwise.
                Animation anim = isAirborne(this.lastPhase) ? this.aimAnim : this.aimBobPrimary;
                anim.draw(g, this.ballSpin.x, this.ballSpin.y);
                int anchorX = this.ballSpin.x + this.aimSprite.width;
                int anchorY = this.ballSpin.y - this.font.lineHeight * 2;
                // Only the magnitude is drawn; the arrow carries the sign.
                int carry = this.player.convertDistance(this.aimSpin, 0, this.player.profile.hintLevel);
                int distWidth = carry < 0 ? -carry : carry;
                this.distanceText2.setLength(0);
                this.distanceText2.append(distWidth).append((Object)Mobile.unitSuffix);
                Animation arrow = this.aimSpin >= 0 ? this.arrowUp : this.arrowDown;
                arrow.draw(g, anchorX, anchorY + (this.font.lineHeight >> 1));
                this.font.drawText(g, this.distanceText2, anchorX + this.downArrowSprite.width, anchorY, 1 | 0x10);
                int anchorY2 = anchorY + this.font.lineHeight;
                this.distanceText2.setLength(0);
                this.distanceText2.append(this.clampedLevel).append('%');
                this.font.drawText(g, this.distanceText2, anchorX, anchorY2, 1 | 0x10);
                this.aimState.render(player, g);
                if (this.player.profile.speed == 1 && this.menuState == 3) {
                    this.drawPowerMeter(g);
                }
                this.camera.drawSprite(graphics);
                // Dots start 10 pixels left of the ball's shadow; their count grows with
                // camera.power and aimDirection chooses the sprite.
                this.drawDotPattern(g, this.aimState.shadowPos.x - 10, this.aimState.shadowPos.y, this.camera.power, this.aimDirection);
                this.drawShotInfo(g, false);
                // Debug overlay: a white cross at the ball, a cross at the target clipped to the
                // viewport, the aim line and the flag cursor at the hole.
                if (this.courseDifficulty == 1) {
                    this.screenStart.x = FixedMath.toWhole(this.aimState.worldPos.x);
                    this.screenStart.y = FixedMath.toWhole(this.aimState.worldPos.y);
                    this.screenStart.z = FixedMath.toWhole(this.aimState.worldPos.z);
                    player.scene.projectDirect(this.screenStart, this.offset);
                    g.setColor(0x00FFFFFF);
                    g.drawLine(this.offset.x - 1, this.offset.y, this.offset.x + 1, this.offset.y);
                    g.setColor(0x00FFFFFF);
                    g.drawLine(this.offset.x, this.offset.y - 1, this.offset.x, this.offset.y + 1);
                    this.scratch.x = FixedMath.toWhole(this.targetVector.x);
                    this.scratch.y = FixedMath.toWhole(this.targetVector.y);
                    this.scratch.z = FixedMath.toWhole(this.targetVector.z);
                    player.scene.projectDirect(this.scratch, this.offset);
                    g.setColor(200);
                    GameScreen.saveClip(g);
                    g.setClip(this.player.scene.viewX, this.player.scene.viewY, this.player.scene.viewWidth, this.player.scene.viewHeight);
                    g.drawLine(this.offset.x - 1, this.offset.y, this.offset.x + 1, this.offset.y);
                    g.setColor(200);
                    g.drawLine(this.offset.x, this.offset.y - 1, this.offset.x, this.offset.y + 1);
                    GameScreen.restoreClip(g);
                    this.drawAimLine(player, g);
                    player.scene.projectDirect(this.aimPoint2, this.offset);
                    this.cursorSprite.draw(g, this.offset.x, this.offset.y - this.cursorSprite.height);
                }
                this.drawingInProgress = false;
                break;
            }
            // Scorecard view; the renderer menu is set to 9 on every paint.
            case 22: {
                player.scorecard.paintRows(player, g);
                player.drawSoftKeys(g, 19, -1, false);
                Renderer.getInstance().setMenuDirectly(9);
                break;
            }
            case 10: {
                player.scene.renderer.draw(g);
                this.aimState.render(player, g);
                this.camera.drawSprite(graphics);
                break;
            }
            // State 11: the ball image from the difficulty bonus until the first bounce, the
            // camera sprite, the bouncing power text and the sliding distance panel.
            case 11: {
                player.scene.renderer.draw(g);
                this.aimState.render(player, g);
                if (this.aimState.bounceCount == 0 && this.aimState.state == Ball.SHOT_FLIGHT) {
                    int club = this.player.profile.getBonusFor(player.profile.difficulty);
                    this.ballBigImage.drawInRegion(g, 216, 369, 18, this.ballBigImage.height, 18 * club, 0);
                }
                this.camera.drawSprite(graphics);
                this.drawText(g);
                this.drawDistanceComparison(graphics, this.aimOffset, this.indicatorX, FixedMath.toWhole(FixedMath.sqrtFixed256(this.clubIndex2)));
                break;
            }
            // Camera sprite only when aimActive is set, the shot type is not 3, gridSize is 1 and
            // the camera exists.
            case 26: {
                player.scene.renderer.draw(g);
                if (!this.aimActive || this.camera.shotType == 3) break;
                if (this.player.profile.gridSize != 1) break;
                if (this.camera == null) break;
                this.camera.drawSprite(graphics);
                break;
            }
            // Top-down view of the hole: no shot mesh, a square aimRange pixels wide centred on
            // the surface with a small offset, then state 24 is requested.
            case 23: {
                player.scene.setShot((MeshObject)null);
                this.offset.x = player.scene.renderer.surface.centerX - (this.aimRange >> 1) - 1;
                this.offset.y = player.scene.renderer.surface.centerY - (this.aimRange >> 1) - 3;
                player.scene.renderer.setZoom(player.scene.hole2dSprite.world, this.offset, (short)this.aimRange, (short)this.aimRange);
                player.scene.renderScene(player.scene.shot);
                player.scene.renderer.draw(g);
                this.aimState.ballAnim.load("b0");
                this.nextState = 24;
                break;
            }
            // Placeholder message, then the screen closes through 31.
            case 38: {
                this.distanceText2.setLength(0);
                this.distanceText2.append("THIS FEATURE IS NOT YET IMPLEMENTED");
                this.font.drawText(g, this.distanceText2, 0, 0, 0x21);
                this.setSoftKeysEnabled(true);
                player.messageBox.setup(4, -1, 19, 6);
                player.messageBox.dismiss();
                player.canvas.show(player.messageBox, 2);
                this.nextState = 31;
                break;
            }
            // State 33 restores a parked shot: rebuild the scene for the listed shot types, aim
            // the camera straight down for 23 and 24, then enter the saved state directly without
            // entry work, or request it through nextState so its entry work runs.
            case 33: {
                switch (this.currentShotType) {
                    case 22: 
                    case 35: 
                    case 10: 
                    case 11: 
                    case 12: 
                    case 6: 
                    case 16: 
                    case 17: 
                    case 18: 
                    case 19: {
                        player.scene.setShot(this.currentShot);
                        player.scene.renderScene(player.scene.shot);
                    }
                }
                switch (this.currentShotType) {
                    case 23: 
                    case 24: {
                        this.player.scene.mainCamera.setOrigin(FixedMath.scaleBy16(this.aimPoint2.x), FixedMath.scaleBy16(this.aimPoint2.y + FixedMath.toFixed(3)), FixedMath.scaleBy16(this.aimPoint2.z));
                        this.player.scene.mainCamera.setViewAngles(this.player.scene.mainCamera.yaw, FixedMath.times4(90));
                        player.scene.setShot((MeshObject)null);
                        this.offset.x = player.scene.renderer.surface.centerX - (this.aimRange >> 1) - 1;
                        this.offset.y = player.scene.renderer.surface.centerY - (this.aimRange >> 1) - 3;
                        player.scene.renderer.setZoom(player.scene.hole2dSprite.world, this.offset, (short)this.aimRange, (short)this.aimRange);
                        player.scene.renderScene(player.scene.shot);
                        break;
                    }
                }
                switch (this.currentShotType) {
                    case 6: 
                    case 10: 
                    case 16: 
                    case 17: 
                    case 18: 
                    case 19: 
                    case 23: 
                    case 24: 
                    case 26: 
                    case 28: 
                    case 39: {
                        this.currentState = this.currentShotType;
                        break;
                    }
                    default: {
                        this.nextState = this.currentShotType;
                        break;
                    }
                }
                break;
            }
            // State 14 rebuilds on camera change and draws the ball, distance panel and soft keys.
            case 14: {
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles)) {
                    player.scene.setShot(this.currentShot);
                    player.scene.renderScene(player.scene.shot);
                }
                player.scene.renderer.draw(g);
                this.aimState.render(player, g);
                this.drawDistanceComparison(graphics, this.aimOffset, this.indicatorX, FixedMath.toWhole(FixedMath.sqrtFixed256(this.clubIndex2)));
                player.drawSoftKeys(g, -1, -1, true);
                break;
            }
            // State 7 only picks the view mode: 0 when clubIndex2 is below 25600, 1 beyond; it
            // draws nothing.
            case 7: {
                if (this.clubIndex2 < 256 * 100) {
                    this.player.scene.setViewMode((byte)0);
                    break;
                }
                this.player.scene.setViewMode((byte)1);
                break;
            }
            // State 6 rebuilds with no shot mesh and draws the target marker with height
            // difference and level, using the same layout as state 5.
            case 6: {
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles)) {
                    player.scene.setShot((MeshObject)null);
                    player.scene.renderScene(player.scene.shot);
                }
                player.scene.renderer.draw(g);
                player.scene.project(this.targetVector, this.ballSpin);
                int anchorX = this.ballSpin.x + this.aimSprite.width;
                int anchorY = this.ballSpin.y - this.font.lineHeight * 2;
                int carry = this.player.convertDistance(this.aimSpin, 0, this.player.profile.hintLevel);
                int distWidth = carry < 0 ? -carry : carry;
                this.distanceText2.setLength(0);
                this.distanceText2.append(distWidth).append((Object)Mobile.unitSuffix);
                Animation arrow = this.aimSpin >= 0 ? this.arrowUp : this.arrowDown;
                arrow.draw(g, anchorX, anchorY + (this.font.lineHeight >> 1));
                this.font.drawText(g, this.distanceText2, anchorX + this.downArrowSprite.width, anchorY, 1 | 0x10);
                int anchorY2 = anchorY + this.font.lineHeight;
                this.distanceText2.setLength(0);
                this.distanceText2.append(this.clampedLevel).append('%');
                this.font.drawText(g, this.distanceText2, anchorX, anchorY2, 1 | 0x10);
                Animation anim = isAirborne(this.lastPhase) ? this.aimAnim : this.aimBobPrimary;
                anim.draw(g, this.ballSpin.x, this.ballSpin.y);
                this.aimState.render(player, g);
                break;
            }
            default: {
                break;
            }
        }
        // Debug text: a label while the code is 63, and the pending power from aimTilt while it is
        // above 0.
        if (Mobile.debug) {
            if (this.cheatCode == 63 && this.font != null) {
                this.distanceText2.setLength(0);
                this.distanceText2.append("Cheater");
                this.font.drawText(g, this.distanceText2, 0, 0, 0x42);
            }
            if (this.aimTilt > 0) {
                this.distanceText2.setLength(0);
                this.distanceText2.append(new StringBuffer().append("Next Pow: ").append(this.aimTilt).toString());
                this.font.drawText(g, this.distanceText2, 0, -12, 0x42);
            }
        }
        // Stored after drawing, so the next paint's comparison only sees movement since this one.
        this.aimPoint.set(this.lastPos);
        this.ballVelocity.set(this.aimAngles);
        // The pending state is applied only here, after the frame is drawn.
        this.advanceState(player);
        g.setColor(color);
    }

    /**
     * Ball image frame from profile.getBonusFor(difficulty), 18 pixels per frame, with the spin
     * card drawn over it while spinTimer is non-zero.
     */
    private void drawClubAndCard(Mobile player, Graphics g) {
        int club = this.player.profile.getBonusFor(player.profile.difficulty);
        this.ballBigImage.drawInRegion(g, 216, 369, 18, this.ballBigImage.height, 18 * club, 0);
        if (this.aimState.spinTimer != 0) {
            this.cardSprite.draw(g, 216, 369);
        }
    }

  /**
   * Applies nextState if one is set: the old state goes to clubIndex, timers and acceleration
   * reset, the touch region of the new state is shown, then the leaving work for the old state and
   * the entry work for the new one run. Entry work may set nextState again, which chains another
   * state after the next paint.
   */
  private void advanceState(Mobile mobile) {
    if (this.nextState == 0) {
      return;
    }

    this.lieX = 0;
    this.flagY = 0;

    this.aimMode = 1;

    this.clubIndex = this.currentState;
    this.currentState = this.nextState;
    this.nextState = 0;

    // For 33 the region of the parked shot type is shown.
    showRegion(((this.currentState != 33) ? this.currentState : this.currentShotType));
    this.flags = 0;

    this.flagY = 0;

    // Leaving state 3 resets the camera distance and the panel; leaving 11 or 12 sets slide mode 0
    // so the panel slides out.
    switch (this.clubIndex) {
      case 3:
        this.player.scene.mainCamera.setDistance(FixedMath.toFixed(1));

        this.elevation2 = 0;
        this.aimOffset = 0;
        break;
      case 11:
      case 12:
        this.elevation2 = 0;
        break;
    }

    switch (this.currentState)
    {
      // State 4 sets up a new shot: clears power, debug power and the hole timer, resets the spin
      // card, places the ball for challenge types, reads the surface under it, chooses the heading
      // and random values, and aims the camera at the hole.
      case 4:
      {
        this.actionCounter = 4;

        mobile.scene.mainCamera.setDistance(FixedMath.toFixed(1));

        this.camera.power = 0;

        this.aimTilt = 0;
        this.holeTimer = 0;

        this.animationName = "s0";

        this.animationFrame = 16;

        this.cardSprite.load(this.animationName);
        this.camera.clearLabel();

        switch (this.lieType) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7:
            // With 12 or more strokes on this hole, a message box is shown and 26 follows,
            // skipping the shot setup.
            if (mobile.progress.getRoundCount(mobile.progress.currentHole()) >= 12) {
              setSoftKeysEnabled(true);

              mobile.dialog.setup(5, 81, 19, 0);

              mobile.dialog.dismiss();

              mobile.screens.show(mobile.dialog, 2);

              this.nextState = 26;
              return;
            }
            break;
          case 5:
            // Lie 5 places the ball only when readyFlag asks, at the course point for the current
            // part, group and lock, or at the tee when that point is 0,0.
            if (mobile.progress.readyFlag == 1) {
              pushHistory((byte)63);
              startSwing();

              this.scratch.x = mobile.course.pinX(mobile.progress.rankA, mobile.progress.stageZ, mobile.progress.lockFlag);
              this.scratch.z = mobile.course.pinZ(mobile.progress.rankA, mobile.progress.stageZ, mobile.progress.lockFlag);

              this.scratch.y = 0;

              if ((this.scratch.x == 0) && (this.scratch.z == 0)) {
                this.scratch.set(mobile.scene.ballPos);
              }

              this.aimState.placeBall(this.scratch);
              this.camera.resetState();

              mobile.progress.readyFlag = 0;
            }
            break;
          // Lie 1 always starts the pop-ups and places the ball: at its rest position, or with
          // readyFlag at the group's point like lie 5, with rankA taken mod 5.
          case 1:
            pushHistory((byte)63);
            startSwing();

            if (mobile.progress.readyFlag == 0)
            {
              this.scratch.set(this.aimState.restPos);
            }
            else {
              this.scratch.x = mobile.course.pinX((byte)(mobile.progress.rankA % 5), mobile.progress.stageZ, mobile.progress.lockFlag);
              this.scratch.z = mobile.course.pinZ((byte)(mobile.progress.rankA % 5), mobile.progress.stageZ, mobile.progress.lockFlag);

              this.scratch.y = 0;

              if ((this.scratch.x == 0) && (this.scratch.z == 0)) {
                this.scratch.set(mobile.scene.ballPos);
              }
            }

            this.aimState.placeBall(this.scratch);
            this.camera.resetState();

            mobile.progress.readyFlag = 0;
            break;
        }

        // findSurface receives the rest position in aimData.config, and whatever config holds
        // afterwards is copied back as the ball's rest position.
        this.aimData.config.set(this.aimState.restPos);

        // The surface found under the rest position gives currentShot, the snapped rest position,
        // the surface type, the club stats and the ball level.
        this.currentShot = this.player.scene.findSurface(this.aimData);

        this.cameraRig.copyFrom(this.aimData.stats);

        this.aimState.restPos.set(this.aimData.config);

        this.aimState.surfaceType = this.aimData.mode;

        this.camera.initClubStats(this.aimState.surfaceType);

        this.aimState.level = this.aimState.levelFor(this.aimState.surfaceType);

        this.aimState.resetBall();

        // Surface type 3 goes to state 7 and keeps the old random values; any other surface goes
        // to 5.
        if (this.aimState.surfaceType == 3) {
          this.nextState = 7;
        }
        else {
          int presetAngle = -1;
          int presetBounce = -1;

          // Lie types 1, 3, 4 and 5 take angle and bounce presets from course.setOffset; -1 means
          // no preset.
          switch (this.lieType) {
            case 1:
            case 3:
            case 4:
            case 5:
              mobile.course.setOffset((byte)(mobile.progress.rankA % 5), mobile.progress.difficulty);
              presetAngle = mobile.course.offsetX;
              presetBounce = mobile.course.offsetY;
              break;
          }

          // Without a preset, startAngle moves by up to BUTTON_Y either way and wraps at
          // times4(360).
          if (presetAngle == -1) {
            this.startAngle += FixedMath.nextSeed(this.random) % (BUTTON_Y << 1) - BUTTON_Y;
            this.startAngle %= FixedMath.times4(360);
            this.nextState = 5;
          }
          else {
            this.startAngle = presetAngle;
          }

          // Without a preset, bounceCount takes a random step and is clamped to the difficulty's
          // range.
          if (presetBounce == -1) {
            this.bounceCount = randomizeAndClamp(mobile.progress.difficulty, this.bounceCount);
          }
          else {
            this.bounceCount = presetBounce;
          }

          this.nextState = 5;
        }

        // Start point of this shot; distances for the result are measured from here.
        this.aimCursor.set(this.aimState.restPos);

        int dx = this.aimPoint2.x - this.aimState.restPos.x;
        int dz = this.aimPoint2.z - this.aimState.restPos.z;

        // Heading straight at the hole; the camera then goes behind the ball and turns until the
        // hole projects to the screen centre.
        this.aimAngles.x = FixedMath.atan2(dx, dz);

        strikeBall(FINE_STEP);

        this.screenStart.x = FixedMath.wholeToFixed(this.aimPoint2.x);
        this.screenStart.y = FixedMath.wholeToFixed(this.aimPoint2.y);
        this.screenStart.z = FixedMath.wholeToFixed(this.aimPoint2.z);

        aimAt(mobile, this.screenStart);

        this.camera.setAngle(this.aimAngles.x, false);

        computeShot(mobile);

        // Level percentage for this distance and surface.
        this.clampedLevel = this.camera.calcAccuracy(this.clubIndex2, this.aimState.surfaceType);

        this.camera.applyShot(false);

        setClub((byte)1);

        // Without aimActive the new shot is saved at once; with it, no save happens here.
        if (!this.aimActive) {
          applyShotState(this.player);
          return;
        }
        break;
      }
      // State 9 first resets the acceleration step, then shares state 8's entry work.
      case 9:
        this.flagX = 1;
        // falls through
      case 8:
        // Coming from 7, on surface type 3, the camera goes behind the ball and the terrain
        // overlay is rebuilt for the new view.
        if (this.clubIndex == 7) {
          placeBehindBall(this.camera.angle);

          this.aimState.resetBall();

          this.aimState.setAnimByDistance((byte)0, this.lastPos, this.aimState.worldPos);

          this.aimState.updateAimPoint(mobile);

          this.camera.copyAim(this.aimState.shadowPos);

          updateCursorPosition();

          this.player.scene.terrain.updateTerrain(this.aimPoint2, this.player.scene, -this.aimAngles.x);
        }

        // Zeroing aimPoint.x makes the next paint see a camera change and rebuild the scene.
        if ((this.clubIndex == 33) || (this.clubIndex == 7)) {
          this.aimPoint.x = 0;
        }

        // aimActive or isAnimating diverts to 39 with camera shot type 5 or 6; currentState is set
        // directly, so 39 runs no entry work.
        if (this.aimActive) {
          this.camera.setShotType((byte)5);

          this.currentState = 39;
          showRegion(this.currentState);
        }

        if (this.isAnimating) {
          this.camera.setShotType((byte)6);

          this.currentState = 39;
          showRegion(this.currentState);
        }
        break;
      // State 5 starts aiming: the camera goes behind the ball, and unless coming from 6 the
      // club's out position becomes the target; the view then turns onto the target and the aim is
      // refreshed.
      case 5:
        this.aimState.resetBall();

        this.player.scene.setViewMode((byte)1);

        this.aimAngles.x = this.camera.angle;

        strikeBall(FINE_STEP);

        if (this.clubIndex != 6) {
          this.camera.applyShot(false);

          this.targetVector.set(this.aimState.outPos);
        }

        // aimAt returns the heading that centres the target, and camera.angle takes it, so the
        // state 5 gap between camera and aim starts at 0.
        this.camera.angle = aimAt(mobile, this.targetVector);

        strikeBall(FINE_STEP);

        updateAim(mobile);

        this.aimState.updateAimPoint(mobile);

        this.aimState.setAnimByDistance((byte)1, this.lastPos, this.aimState.worldPos);

        this.camera.copyAim(this.aimState.shadowPos);
        updateCursorPosition();

        // Forces a rebuild on the next paint.
        this.aimPoint.x = 0;
        break;
      // State 6, fine aiming: offsets start at 0 around the current target, the landing point is
      // traced, and decay starts at minus the distance from the flight position to it, which
      // settleAim then shrinks.
      case 6:
        this.aimTimer = 0;
        this.pitchAccum = 0;

        this.center.set(this.targetVector);

        this.aimState.resetBall();

        advanceShot(mobile, 0, 0);

        traceLanding(this.lastPhase);

        this.puttVector.x = (this.flagPosition.x >> 4) - FixedMath.toWhole(this.aimState.flightPos.x);
        this.puttVector.y = (this.flagPosition.z >> 4) - FixedMath.toWhole(this.aimState.flightPos.z);

        this.decay = -FixedMath.sqrtFixed256(this.puttVector.x * this.puttVector.x + this.puttVector.y * this.puttVector.y);

        setAimPoint(this.aimAngles.x, BANNER_Y);

        this.flagX = 1;
        break;
      // State 7, on surface type 3: the target starts on the hole, the camera turns toward it,
      // elevation starts at times4(90) and the radius at the current distance.
      case 7:
        this.active = true;

        this.targetVector.x = FixedMath.wholeToFixed(this.aimPoint2.x);
        this.targetVector.y = FixedMath.wholeToFixed(this.aimPoint2.y);
        this.targetVector.z = FixedMath.wholeToFixed(this.aimPoint2.z);

        this.aimTimer = 0;
        this.pitchAccum = 0;

        this.screenStart.x = this.aimPoint2.x - FixedMath.toWhole(this.aimState.worldPos.x);
        this.screenStart.z = this.aimPoint2.z - FixedMath.toWhole(this.aimState.worldPos.z);

        this.camera.setAngle(FixedMath.atan2(this.screenStart.x, this.screenStart.z), true);

        placeBehindBall(this.camera.angle);

        this.elevation = FixedMath.times4(90);

        this.lastSlope = FixedMath.sqrtFixed256(squaredDistanceShifted(this.aimState.worldPos, this.targetVector));

        orbitTarget(this.player, 0, 0);

        // Close to the hole with volume 1 and no diversion pending, the shot goes straight to 10
        // and replayBlocked is set; otherwise 9 follows with the shot reapplied.
        if ((this.lieType != 1) && (this.clubIndex2 < 256) && (mobile.progress.volume == 1) && !this.aimActive && !this.isAnimating) {
          this.replayBlocked = true;

          this.nextState = 10;

          this.isAnimating = false;
          return;
        }

        this.nextState = 9;

        this.camera.applyShot(true);
        break;
      case 38:
        mobile.loadingScreen.start(mobile.gameHandler, 20);
        break;
      // States 27 and 37 start pop-ups and move to the next hole in timeLeft after the current
      // one, or to 28 when none is left.
      case 27:
        startSwing();

        this.aimState.state = Ball.SHOT_RESET;

        byte hitIndex_27 = nextHitIndex(mobile, mobile.progress.currentHole());

        if (hitIndex_27 == 0) {
          this.nextState = 28;
          return;
        }

        mobile.progress.setCurrentHole(hitIndex_27);

        this.nextState = 30;

        break;
      case 37:
        startSwing();

        this.aimState.state = Ball.SHOT_RESET;

        byte hitIndex_37 = nextHitIndex(mobile, mobile.progress.currentHole());

        if (hitIndex_37 == 0) {
          this.nextState = 28;
          return;
        }

        mobile.progress.setCurrentHole(hitIndex_37);

        this.nextState = 30;
        break;
      // State 30 starts a hole: menus and soft keys off, panel reset, shot mesh cleared; unless
      // coming from 32, loading screen 18 starts and the replay arming is cleared.
      case 30:
        this.actionCounter = 4;
        Renderer.getInstance().clearMenu();

        setSoftKeysEnabled(false);

        this.elevation2 = 0;
        this.aimOffset = 0;
        this.currentShot = null;
        mobile.progress.lockFlag = 0;

        if (this.clubIndex == 32) break;
        mobile.loadingScreen.start(mobile.gameHandler, 18);
        this.isHooked = false;

        break;
      // State 2: the ball goes to the tee for hole-by-hole types, while challenge types reset
      // stage and lock; both then ask for state 4.
      case 2:
        switch (this.lieType) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7:
            this.aimState.placeBall(mobile.scene.ballPos);

            this.aimState.resetBall();

            this.camera.resetState();

            this.nextState = 4;
            break;
          case 1:
          case 5:
            mobile.progress.stageZ = 0;

            mobile.progress.lockFlag = 0;

            this.nextState = 4;
        }

        // rankB starts at minus the clubDistances entry for index currentHole() - 1, so an entry
        // of 4 gives -4. currentHole() must be 1 to 18 here, as the array has 18 slots.
        this.player.progress.rankB = (byte)-this.clubDistances[(mobile.progress.currentHole() - 1)];

        this.holeTimer = 0;

        // Terrain detail returns to 11, whatever autoPlay chose at load.
        this.player.scene.terrain.setDetail(11);

        this.screenStart.x = FixedMath.toWhole(this.aimState.worldPos.x);
        this.screenStart.y = FixedMath.toWhole(this.aimState.worldPos.y);
        this.screenStart.z = FixedMath.toWhole(this.aimState.worldPos.z);

        // Surface under the ball sets the shot mesh and surface type; mode 1 marks waitingShot.
        this.aimData.config.set(this.screenStart);

        this.currentShot = this.player.scene.findSurface(this.aimData);

        this.cameraRig.copyFrom(this.aimData.stats);

        this.screenStart.set(this.aimData.config);

        byte mode2 = this.aimData.mode;

        if (mode2 == 1) {
          this.aimState.waitingShot = true;
        }

        this.aimState.surfaceType = mode2;
        break;
      // State 3 saves the shot; update then requests 4.
      case 3:
        applyShotState(mobile);
        break;
      case 14:
        placeBehindBall(this.aimAngles.x);
        break;
      // State 16 records the finished stroke: stroke counts, the shot length from aimCursor and,
      // for a waiting shot, the surface and distance records, then event 28 with rankB. Lie 5
      // records only the stroke; other lie types record nothing.
      case 16:
        int eventType;
        byte param2, param3, param4;
        switch (this.lieType) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7:
            recordEvent(1, 0, 1, 0);
            recordEvent(0, 0, 1, 0);

            int distance = squaredDistance(this.aimState.restPos, this.aimCursor);

            recordEvent(46, mobile.progress.difficulty, 0, distance);

            if (this.aimState.waitingShot)
            {
              recordEvent(25, mobile.progress.difficulty, this.aimState.surfaceType, 0);

              int surfaceValue = FixedMath.sqrtFixed256(distance) >> 4;

              recordEvent(19, mobile.progress.difficulty, surfaceValue, distance);

              this.aimState.waitingShot = false;
            }

            eventType = 28;
            param2 = mobile.progress.difficulty;
            param3 = mobile.progress.rankB;
            param4 = this.aimState.surfaceType;
            break;
          case 5:
            eventType = 1; param2 = 0; param3 = 1; param4 = 0;
            break;
          default:
            return;
        }

        recordEvent(eventType, param2, param3, param4);
        break;
      // States 17 and 18 record events 29 and 13, the stroke and the 60 check for hole-by-hole
      // types; lie 5 only counts the stroke.
      case 17:
      case 18:
        switch (this.lieType) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7:
            recordSimpleEvent(29, mobile.progress.difficulty);
            recordSimpleEvent(13, mobile.progress.difficulty);
            recordEvent(1, 0, 1, 0);
            recordEvent(0, 0, 1, 0);

            recordSimpleEvent(60, mobile.progress.difficulty);
            this.aimState.waitingShot = false;
            break;
          case 5:
            recordEvent(1, 0, 1, 0);
        }

        break;
      // State 19 turns the result into a band and panel text, records score events and starts the
      // pop-up sequence.
      case 19:
        if ((mobile.progress.eventFlags & 0x2) != 0) {
          this.ballLanded = true;
        }

        this.holeTimer = 0;

        switch (this.lieType) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7:
            byte difficulty = mobile.progress.difficulty;

            // When isAirborneState is true the score bands follow; otherwise event 3 is recorded
            // and, on holes whose clubDistances entry is 4, event 47 with the stroke count.
            if (this.aimState.isAirborneState())
            {
              this.elevation2 = 2;
              int distance = squaredDistance(this.aimPoint2, this.aimCursor);

              int surfaceValue = FixedMath.sqrtFixed256(distance) >> 4;

              // rankB starts at minus the hole's clubDistances value and gains one per stroke, so
              // rankB - 1 equals minus that value after exactly one stroke. With a value of 4:
              // rankB -3 gives -4, band 9.
              if (mobile.progress.rankB - 1 == -this.clubDistances[(mobile.progress.currentHole() - 1)])
              {
                if (this.lieType == 0) {
                  mobile.progress.checksum += (mobile.progress.rankB - 1);
                }

                recordEvent(24, difficulty, 0, 0);
                recordEvent(35, difficulty, 0, 0);

                this.distanceBand = 9;
              }
              else
              {
                // Otherwise rankB picks the band: 0 gives 0, 1 to 3 give 4 to 6, 4 to 12 give 7,
                // and -1 to -3 give 1 to 3 with their events; any other value leaves distanceBand
                // as it was.
                switch (mobile.progress.rankB)
                {
                  case 0:
                    this.distanceBand = 0;
                    break;
                  case 1:
                    this.distanceBand = 4;
                    break;
                  case 2:
                    this.distanceBand = 5;
                    break;
                  case 3:
                    this.distanceBand = 6;
                    break;
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 11:
                  case 12:
                    this.distanceBand = 7;
                    break;
                  case -1:
                    // For lie type 0 the checksum grows by how many strokes the hole was under its
                    // value.
                    if (this.lieType == 0) {
                      mobile.progress.checksum += 1;
                    }

                    this.distanceBand = 1;

                    recordEvent(21, difficulty, mobile.progress.rankB, 0);
                    recordEvent(32, difficulty, 0, 0);
                    break;
                  case -2:
                    if (this.lieType == 0) {
                      mobile.progress.checksum += 2;
                    }

                    this.distanceBand = 2;

                    recordEvent(22, difficulty, mobile.progress.rankB, 0);
                    recordEvent(33, difficulty, 0, 0);
                    break;
                  case -3:
                    if (this.lieType == 0) {
                      mobile.progress.checksum += 3;
                    }

                    this.distanceBand = 3;

                    recordEvent(23, difficulty, mobile.progress.rankB, 0);
                    recordEvent(34, difficulty, 0, 0); break;
                }
              }

              // Distance records by previous state: 17 or 18 record events 20 and 45, 16 records
              // event 48.
              if ((this.clubIndex == 17) || (this.clubIndex == 18))
              {
                recordEvent(20, difficulty, surfaceValue, distance);
                recordEvent(45, difficulty, 0, distance);
              }
              else if (this.clubIndex == 16) {
                recordEvent(48, difficulty, 0, distance);
              }

              recordEvent(28, mobile.progress.difficulty, mobile.progress.rankB, this.aimState.surfaceType);

              int textValue = this.player.convertDistance(surfaceValue, 1, this.player.progress.hintLevel);

              this.distanceText2.setLength(0);
              this.distanceText2.append(textValue).append((Object) Mobile.unitSuffix);

              // Panel width: the wider of the distance text plus 10 and the band label; band 7
              // puts the over-value count in front of the label.
              StringBuffer rowText = mobile.bandLabel(this.distanceBand);

              this.maxClubDist = this.font.textWidth(this.distanceText2);
              this.maxClubDist += 10;

              int labelWidth = this.font.textWidth(rowText);

              if (this.distanceBand == 7) {
                StringBuffer rowBuffer = new StringBuffer(64);

                byte cursorMode = this.player.progress.cursorMode;

                int clubIndex = this.player.progress.currentHoleOf(cursorMode) - 1;

                int distance2 = this.player.progress.playerCounts[cursorMode][clubIndex] - this.clubDistances[clubIndex];

                rowBuffer.setLength(0);
                rowBuffer.append(distance2).append((Object) rowText);

                labelWidth = this.font.textWidth(rowBuffer);
              }

              if (labelWidth > this.maxClubDist) {
                this.maxClubDist = labelWidth;
              }
            }
            else
            {
              recordEventNoDetail(3, 0, this.aimState.surfaceType);

              if (this.clubDistances[(mobile.progress.currentHole() - 1)] == 4)
              {
                recordEvent(47, mobile.progress.difficulty, this.aimState.surfaceType, mobile.progress.getRoundCount(mobile.progress.currentHole()));
              }
            }

            recordSimpleEvent(60, mobile.progress.difficulty);
            startSwing();
            break;
        }

        // startSwing also runs here for every lie type, after the hole-by-hole branch already
        // called it.
        startSwing();
        break;
      // Camera distance for the flight view, from FINE_STEP's magnitude.
      case 12:
        this.player.scene.mainCamera.setDistance(Math.abs(FINE_STEP));

        break;
      // State 23 entry points the camera straight down from above the hole; renderState then zooms
      // to aimRange.
      case 23:
        this.player.scene.mainCamera.setOrigin(FixedMath.scaleBy16(this.aimPoint2.x), FixedMath.scaleBy16(this.aimPoint2.y + FixedMath.toFixed(3)), FixedMath.scaleBy16(this.aimPoint2.z));

        this.player.scene.mainCamera.setViewAngles(this.player.scene.mainCamera.yaw, FixedMath.times4(90));

        this.player.scene.mainCamera.setDistance(FixedMath.toWhole(256));

        break;
      case 22:
        mobile.scorecard.prepare(mobile);

        break;
      // State 25 resets the ball, puts the camera behind it, rebuilds the terrain overlay and goes
      // to 17.
      case 25:
        this.aimState.resetBall();

        placeBehindBall(this.aimAngles.x);

        this.player.scene.terrain.updateTerrain(this.aimPoint2, this.player.scene, -this.aimAngles.x);

        this.nextState = 17;
        break;
      // State 11 starts the bouncing power text: the target is power divided by 8, at least 4, so
      // power 80 gives 10.
      case 11:
        this.animationTarget = Math.max(this.camera.power >> 3, 4);

        this.animationSpeed = this.animationTarget;

        this.ballTimer = 0;

        return;
      // State 10: view mode 0, isHooked may arm a replay, the camera taps, the camera is put
      // behind the ball and the sound player stops.
      case 10:
        this.aimState.resetBall();

        this.player.scene.setViewMode((byte)0);

        if ((this.player.progress.getRoundCount(this.player.progress.currentHole()) + 1 < this.player.gameHandler.readByte(this.player.progress.currentHole() - 1)) && (this.lieType != 1) && (this.clubIndex2 < 256) && (this.player.progress.volume == 1)) {
          this.isHooked = true;
        }

        this.camera.onTap();

        placeBehindBall(this.camera.angle);

        mobile.scene.project(this.aimState.worldPos, this.offset);
        this.camera.copyAim(this.offset);

        updateCursorPosition();

        mobile.scene.setShot(this.currentShot);

        ResourceManager.getSoundPlayer().stop();

        break;
      // State 29 sets up a round: clears it, remembers the player slot, reads the course file and
      // fills progress.timeLeft with one bit per hole to play, bit i for hole i + 1, by lie type.
      // Then it goes to the first hole or to 28 when no bit is set.
      case 29:
        this.currentShot = null;

        int g4 = 0;

        byte randomHoles = 0;

        reset(mobile);

        int liAimTime = 19;

        mobile.progress.scrollSpeed = mobile.progress.cursorMode;

        mobile.progress.lastSeen = this.lieType;

        // The player's own slot bit is always set in bonus.
        mobile.progress.bonus |= 1 << mobile.progress.cursorMode;

        mobile.progress.rankA = mobile.progress.tutorialSeen;

        loadCourseData(mobile.progress.selectedSlot);

        switch (this.lieType)
        {
          case 0:
            switch (mobile.progress.spinCount)
            {
              case 0:
                // spinCount picks all 18 holes (0x3ffff), bits 0 to 8 (511), bits 9 to 17
                // (261632), or 3 or 9 random holes from an empty mask.
                mobile.progress.timeLeft = 262143;
                break;
              case 1:
                mobile.progress.timeLeft = 511;
                break;
              case 2:
                mobile.progress.timeLeft = 261632;
                break;
              case 3:
                randomHoles = 3;
                mobile.progress.timeLeft = 0;
                break;
              case 4:
                randomHoles = 9;

                mobile.progress.timeLeft = 0;
                break;
              default:
                mobile.progress.timeLeft = 262143;
            }

            // pick randomHoles distinct random holes out of 18
            for (int i = 0; i < randomHoles; ++i)
            {
              do {
                // Picks one of bits 0 to 17 and retries until it hits a clear bit, so each pass
                // adds a new bit. randomHoles must never exceed the clear bits left or the retry
                // cannot end; from an empty mask with randomHoles at most 9 it always finishes.
                g4 = 1 << FixedMath.nextSeed(this.random) % 18;
              }
              while ((mobile.progress.timeLeft & g4) != 0);

              mobile.progress.timeLeft |= g4;
            }
            break;
          case 1:
            // Adds the bit of the part's group for this difficulty; shift binds looser than minus,
            // so groupId 5 sets bit 4.
            mobile.progress.timeLeft |= 1 << mobile.course.parts[(byte)(mobile.progress.rankA % 5)].groupId[mobile.progress.difficulty] - 1;

            mobile.progress.stageZ = -1;
            mobile.progress.lockFlag = 0;

            liAimTime = 20;
            break;
          // Lie 2: every hole, slots 0 to 5 in bonus; each other set slot gets holesPlayed 1,
          // since nextSeed % 1 + 1 is always 1, its current hole 2, and one rolled score.
          case 2:
            mobile.progress.timeLeft = 262143;
            mobile.progress.bonus = 63;

            for (int i = 0; i < 7; ++i)
            {
              if (i == mobile.progress.cursorMode)
              {
                continue;
              }

              if ((mobile.progress.bonus & 1 << i) != 0)
              {
                g4 = FixedMath.nextSeed(this.random) % 1 + 1;

                mobile.progress.holesPlayed[i] = (byte)g4;

                mobile.progress.setCurrentHoleOf((byte)i, (byte)(mobile.progress.holesPlayed[i] + 1));

                for (int j = 0; j < g4; ++j) {
                  rollStatDelta(mobile, (byte)i, (byte)j);
                }
              }
            }

            break;
          // Lie 3 plays bits 0 to 8 and starts the part's opponent at hole 1, then shares lie 4's
          // code; lie 4 plays bits 9 to 17 with the third part's opponent starting at hole 10.
          case 3:
          {
            byte opponent = mobile.course.parts[mobile.progress.rankA].param;

            mobile.progress.timeLeft = 511;

            mobile.progress.setCurrentHoleOf(opponent, (byte)1);
          }
            // falls through
          case 4:
          {
            byte opponent = mobile.course.parts[mobile.progress.rankA].param;

            if (this.lieType == 4) {
              opponent = mobile.course.parts[2].param;

              mobile.progress.timeLeft = 261632;

              mobile.progress.setCurrentHoleOf(opponent, (byte)10);
            }

            // An opponent in the player's own slot is moved to slot 6.
            if (mobile.progress.cursorMode == opponent) {
              mobile.progress.bonus |= 64;
              mobile.progress.cursorMode = 6;
            }
            else {
              mobile.progress.bonus |= 1 << opponent;
            }

            break;
          }
          // Lie 5 reloads the course parts when a png was found for the slot; its holes come from
          // part groups, so timeLeft is not set.
          case 5:
            if (mobile.progress.pngFound[mobile.progress.selectedSlot]) {
              mobile.course.load(mobile.progress.selectedSlot);
            }

            mobile.progress.stageZ = -1;
            mobile.progress.lockFlag = 0;

            liAimTime = 18;
            break;
          case 6:
            switch (mobile.progress.dropCount)
            {
              case 0:
                mobile.progress.timeLeft = 262143;
                break;
              case 1:
                mobile.progress.timeLeft = 511;
                break;
              case 2:
                mobile.progress.timeLeft = 261632;
                break;
              case 3:
                randomHoles = 3;
                mobile.progress.timeLeft = 0;
                break;
              case 4:
                break;
              case 5:
                // dropCount 5 takes the mask from progress.elapsedTicks.
                mobile.progress.timeLeft = mobile.progress.elapsedTicks;
            }

            // dropCount 4 picks 9 random holes, like spinCount 4.
            if (mobile.progress.dropCount == 4) {
              randomHoles = 9;
              mobile.progress.timeLeft = 0;
            }

            for (int i = 0; i < randomHoles; ++i)
            {
              do {
                g4 = 1 << FixedMath.nextSeed(this.random) % 18;
              }
              while ((mobile.progress.timeLeft & g4) != 0);

              mobile.progress.timeLeft |= g4;
            }
            break;
          // Lie 7 continues a round from state 28: only hole ballRoll + 1 is played, bonus is the
          // winners mask, and each other winner gets the hole's base byte plus a random delta.
          case 7:
            liAimTime = 18;

            mobile.progress.flagBits = this.ballCarry;
            mobile.progress.timeLeft = 1 << this.ballRoll;
            mobile.progress.bonus = this.lieAngle;

            byte firstHole = nextHitIndex(mobile, (byte)0);

            for (int i = 0; i < 7; ++i) {
              if (i == mobile.progress.cursorMode)
              {
                continue;
              }

              if ((mobile.progress.bonus & 1 << i) != 0)
              {
                mobile.progress.holesPlayed[i] = firstHole;

                mobile.progress.setCurrentHoleOf((byte)i, (byte)(mobile.progress.holesPlayed[i] + 1));

                mobile.progress.playerCounts[i][(firstHole - 1)] = mobile.gameHandler.readByte(firstHole - 1);

                int clubIndex = FixedMath.nextSeed(this.random) % 100;

                g4 = classifyRange(mobile.progress.difficulty, clubIndex);

                mobile.progress.playerCounts[i][(firstHole - 1)] += g4;
              }
            }
        }

        byte firstHole = nextHitIndex(mobile, (byte)0);

        if (firstHole == 0) {
          this.nextState = 28;
          return;
        }

        mobile.progress.setCurrentHole(firstHole);

        applyShotState(mobile);

        // The loading screen id depends on lie type: 19 by default, 20 for lie 1, 18 for lie 5 and
        // 7.
        mobile.loadingScreen.start(mobile.gameHandler, liAimTime);

        break;
      // State 28 ends a round: marks the stats pop-up, compares ranks for multi-player types,
      // queues the result entry, and records the end-of-round events with timeLeft as the hole
      // mask.
      case 28:
        byte result = 0;

        switch (this.lieType) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7:
            if (!this.forceMiss) {
              this.isMissedShot = true;
            }
            break;
        }

        int elapsed_20 = mobile.progress.timeLeft;

        switch (this.lieType) {
          case 2:
          case 3:
          case 4:
          case 7:
            this.lieAngle = mobile.scorecard.winnersMask(mobile);

            // With the player first, any other bit in the winners mask means a shared lead:
            // forceMiss keeps the round going on a random hole. Otherwise a win is recorded.
            if (mobile.scorecard.playerAtRank(mobile, 1) == mobile.progress.cursorMode) {
              // anyone besides the player sharing the lead
              if ((this.lieAngle ^ 1 << mobile.progress.cursorMode) > 0)
              {
                this.forceMiss = true;
                this.ballCarry = mobile.progress.flagBits;
                this.ballRoll = (FixedMath.nextSeed(this.random) % 18);

                result = 11;
              }
              else {
                if ((this.lieType == 2) || (this.lieType == 7)) {
                  recordSimpleEvent(8, mobile.progress.difficulty);
                  recordSimpleEvent(9, mobile.progress.difficulty);

                  result = 9;
                } else {
                  recordSimpleEvent(62, mobile.progress.difficulty);
                  recordSimpleEvent(64, mobile.progress.difficulty);

                  result = 62;
                }
              }
            } else if ((this.lieType == 2) || (this.lieType == 7)) {
              // Not first: lie types 2 and 7 record event 8 and queue 10; lie types 3 and 4 queue
              // 61.
              recordSimpleEvent(8, mobile.progress.difficulty);

              result = 10;
            } else {
              result = 61;
            }

            pushHistory(result);

            break;
          // Challenges: a loss queues 61; a win records 62 and 64, and on the third part 64 is
          // pushed before 62, so 62 pops first. The round is saved either way.
          case 1:
          case 5:
            if (this.hitHazard) {
              result = 61;
            }
            else {
              recordSimpleEvent(62, mobile.progress.difficulty);
              recordSimpleEvent(64, mobile.progress.difficulty);

              // When tutorialSeen is 2, 64 is pushed before result.
              if (mobile.progress.tutorialSeen == 2) {
                pushHistory((byte)64);
              }

              result = 62;
            }

            pushHistory(result);

            applyShotState(mobile);

            break;
        }

        // For hole-by-hole types the end-of-round events get timeLeft as hitMask: 0x3ffff for all
        // 18 holes, 511 or 0x3fe00 for nine.
        if ((this.lieType != 1) && (this.lieType != 5))
        {
          recordEvent(14, mobile.progress.difficulty, 1, elapsed_20);

          recordEvent(17, mobile.progress.difficulty, 1, elapsed_20);

          recordEvent(26, mobile.progress.difficulty, 0, elapsed_20);

          recordEvent(27, mobile.progress.difficulty, 0, elapsed_20);

          recordEvent(15, mobile.progress.difficulty, 0, elapsed_20);

          recordEvent(18, mobile.progress.difficulty, 0, elapsed_20);

          recordEvent(49, mobile.progress.difficulty, 0, elapsed_20);

          recordEvent(50, mobile.progress.difficulty, 0, elapsed_20);

          recordEvent(51, mobile.progress.difficulty, 0, elapsed_20);

          recordEvent(52, mobile.progress.difficulty, 0, elapsed_20);

          recordEvent(59, mobile.progress.difficulty, 0, elapsed_20);

          recordEvent(53, mobile.progress.difficulty, 0, elapsed_20);

          recordEvent(58, mobile.progress.difficulty, 0, elapsed_20);

          recordSimpleEvent(60, mobile.progress.difficulty);
        }

        startSwing();

        break;
      // State 26 closes a hole: streak events for hole-by-hole types, rankB added to fuel and
      // reset for the current hole, a hole event, and each opponent's score rolled for this hole.
      case 26:
        if ((this.lieType != 5) && (this.lieType != 1)) {
          recordEventNoDetail(4, 0, mobile.progress.rankB);

          recordEventNoDetail(5, 0, mobile.progress.rankB);

          recordSimpleEvent(57, mobile.progress.difficulty);

          recordSimpleEvent(55, mobile.progress.difficulty);
        }

        // fuel totals rankB over holes: holes at -1 and +2 give +1.
        mobile.progress.fuel += mobile.progress.rankB;
        mobile.progress.rankB = (byte)-this.clubDistances[(mobile.progress.currentHole() - 1)];

        this.aimState.state = Ball.SHOT_RESET;

        if ((this.lieType != 5) && (this.lieType != 1)) {
          recordEvent(12, mobile.progress.difficulty, 1, 0);
        }

        switch (this.lieType)
        {
          case 2:
            for (int i = 0; i < 7; ++i) {
              if (i == mobile.progress.cursorMode)
              {
                continue;
              }

              if (((mobile.progress.bonus & 1 << i) != 0) && (mobile.progress.holesPlayed[i] < 18))
              {
                rollStatDelta(mobile, (byte)i, (byte)(mobile.progress.currentHoleOf(i) - 1));
              }
            }

            break;
          case 3:
          case 4:
            byte opponent = mobile.course.parts[mobile.progress.rankA].param;

            rollStatDelta(mobile, opponent, (byte)(mobile.progress.currentHoleOf(opponent) - 1));
        }

        startSwing();

        // Event flags belong to one hole and are cleared here.
        mobile.progress.eventFlags = 0;

        break;
      // State 32 resumes a saved game: with no current hole the screen pops; with a course png the
      // course is reloaded and loading screen 18 starts; otherwise the screen pops.
      case 32:
        this.actionCounter = 4;

        if (mobile.progress.currentHole() == 0) {
          mobile.screens.popScreenWithData(1, GameScreen.NO_ARG);
          return;
        }

        if (mobile.progress.pngFound[mobile.progress.selectedSlot]) {
          mobile.course.load(mobile.progress.selectedSlot);

          loadCourseData(mobile.progress.selectedSlot);

          mobile.loadingScreen.start(mobile.gameHandler, 18);
          return;
        }

        mobile.screens.popScreenWithData(1, GameScreen.NO_ARG);
        break;
      // State 33 puts the camera back where it was saved; with the ball in SHOT_RESET and a shot
      // type other than 5 and 6 the shot is reapplied.
      case 33:
        this.actionCounter = 4;

        this.player.scene.mainCamera.setViewAngles(this.aimAngles.x, this.aimAngles.y);

        this.player.scene.mainCamera.setOrigin(FixedMath.keep(this.lastPos.x), FixedMath.keep(this.lastPos.y), FixedMath.keep(this.lastPos.z));

        if ((this.aimState.state == Ball.SHOT_RESET) && (this.camera.shotType != 5) && (this.camera.shotType != 6)) {
          this.camera.applyShot(false);
          return;
        }
        break;
    }
  }

    /**
     * Next hole to play, 0 when none is left. Lie 5 steps stageZ and returns that group's hole.
     * Other lie types return index + 1 of the first set timeLeft bit at or after start; callers
     * pass the current hole number, so hole 3 looks from bit 3, hole 4. With timeLeft 511, start 9
     * gives 0.
     */
    private byte nextHitIndex(Mobile mobile, byte start)
    {
        if(lieType == 5)
        {
            mobile.stats.stageZ++;
            if(mobile.stats.stageZ < mobile.course.parts[mobile.stats.rankA].groupCount)
                return mobile.course.parts[mobile.stats.rankA].groupId[mobile.stats.stageZ];
        } else
        {
            for(int index = start; index < 18; index++)
                if((mobile.stats.timeLeft & 1 << index) != 0)
                    return (byte)(index + 1);

        }
        return 0;
    }

    /**
     * Moves i by a random whole amount from nextSeed % 916 - 458, then clamps by zone: 0 to
     * 140..593, 1 to 593..822, 2 to 1160..1738; other zones are not clamped. In zone 1, a result
     * of 500 gives 593.
     */
    private int randomizeAndClamp(byte zone, int i)
    {
        int j = i + FixedMath.toFixed((FixedMath.nextSeed(random) % 916 - 458));
        switch(zone)
        {
        case 0: // '\0'
            if(FixedMath.toWhole(j) > 593)
                j = FixedMath.toFixed(593);
            else
            if(FixedMath.toWhole(j) < 140)
                return FixedMath.toFixed(140);
            break;

        case 1: // '\001'
            if(FixedMath.toWhole(j) > 822)
                j = FixedMath.toFixed(822);
            else
            if(FixedMath.toWhole(j) < 593)
                return FixedMath.toFixed(593);
            break;

        case 2: // '\002'
            if(FixedMath.toWhole(j) > 1738)
                j = FixedMath.toFixed(1738);
            else
            if(FixedMath.toWhole(j) < 1160)
                return FixedMath.toFixed(1160);
            break;
        }
        return j;
    }

    /**
     * Queues a pop-up entry when fewer than 28 are held; a full stack drops it. Entry 60 goes to
     * the bottom, so it pops last: pushing 38, 60, 43 gives 60, 38, 43, popped as 43, 38, 60.
     */
    private void pushHistory(byte entry)
    {
        if(currentCursorX < 28)
        {
            // entry 60 is put at the front of the history
            if(entry == 60)
            {
                System.arraycopy(history, 0, history, 1, currentCursorX);
                history[0] = 60;
                currentCursorX++;
            } else
            {
                history[currentCursorX++] = entry;
            }
        }
    }

    /**
     * Pops the newest entry, or 30 when none is left, which ends the pop-up sequence in update.
     */
    private byte popHistory()
    {
        if(currentCursorX > 0)
            return history[--currentCursorX];
        else
            return 30;
    }

    /**
     * Starts the pop-up sequence: pauseFlag 1 makes update pop entries once the panel is at rest,
     * and showRegion cuts the touch controls down to the soft keys.
     */
    private void startSwing()
    {
        pauseFlag = 1;
        showRegion(currentState);
    }

    /**
     * Clears a round: panel offset, the history stack, stats, hazard and forceMiss, the landed
     * flag, ball and camera state, and draws a new random startAngle.
     */
    private void reset(Mobile mobile)
    {
        elevation2 = 0;
        aimOffset = 0;
        for(int i = 0; i < history.length; i++)
            history[i] = 30;

        currentCursorX = 0;
        mobile.stats.resetStats();
        hitHazard = false;
        forceMiss = false;
        ballLanded = false;
        if(aimState != null)
            aimState.setBallState(Ball.SHOT_RESET);
        if(camera != null)
            camera.resetState();
        startAngle = FixedMath.times4((FixedMath.nextSeed(random) % 360));
    }

    /**
     * Draws camera.power as a bouncing percentage: the height grows by a speed that drops 3 per
     * frame; on landing the target halves and the speed restarts. With target 10: heights 10, 17,
     * 21, 22, 20, 15, 7, then 0, and the next bounce starts at 5.
     */
    private void drawText(Graphics g)
    {
        distanceText2.setLength(0);
        distanceText2.append(camera.power).append('%');

        int i = font.textWidth(distanceText2);
        ballTimer += animationSpeed;
        animationSpeed -= 3;
        if(ballTimer <= 0)
        {
            ballTimer = 0;
            animationTarget >>= 1;
            animationSpeed = animationTarget;
        }

        font.drawText(g, distanceText2, 120 - (i >> 1), 400 - ballTimer - 30, 0);
    }

    /**
     * Turns one stat event into updates on player.stats; value1 is usually the difficulty used to
     * index per-difficulty arrays. Award events also queue a history entry, bump a counter row and
     * call markAchievement. hitMask is a hole mask for round events and a distance or stroke count
     * for others.
     */
    public final void recordEvent(int eventId, int value1, int value2, int hitMask)
    {
        switch(eventId)
        {
        // 0 adds to clubStep; 1 adds to rankB and to the current hole's round count.
        case 0: // '\0'
            player.stats.clubStep += value2;
            break;

        case 1: // '\001'
            player.stats.rankB += value2;
            player.stats.addRoundCount(player.stats.currentHole(), (byte)value2);
            break;

        case 2: // '\002'
            int i = player.stats.swingCount;
            player.stats.swingCount = i + 1;
            break;

        // 3 counts birdies for surface types 5, 6, 9 and 10; state 19 passes the surface type as
        // value2.
        case 3: // '\003'
            switch(value2)
            {
            case 5: // '\005'
            case 6: // '\006'
            case 9: // '\t'
            case 10: // '\n'
                player.stats.birdies++;
                break;
            }
            break;

        // 12 counts a hole per difficulty and, for each eventFlags bit, a flagged total; bit 4
        // also banks pendingBonus and resets it.
        case 12: // '\f'
            player.stats.drives[value1]++;
            if((player.stats.eventFlags & 1) != 0)
                player.stats.flaggedDrives[value1]++;
            if((player.stats.eventFlags & 2) != 0)
                player.stats.flaggedSecond[value1]++;
            if((player.stats.eventFlags & 4) != 0)
            {
                player.stats.flaggedFourth[value1]++;
                player.stats.flaggedTotals[value1] += player.stats.pendingBonus;
                player.stats.pendingBonus = 0;
            }
            break;

        // 28 sets eventFlags bit 2 once per hole and counts a lost ball when rankB is -2 or lower
        // and the surface is 3 or isAirborneState is true.
        case 28: // '\034'
            if(value2 <= -2 && (hitMask == 3 || aimState.isAirborneState()) && (player.stats.eventFlags & 2) == 0)
            {
                player.stats.eventFlags |= 2;
                int j = player.stats.lostBalls;
                player.stats.lostBalls = j + 1;
            }
            break;

        case 29: // '\035'
            player.stats.pendingBonus++;
            break;

        // 4 and 5 run streaks: pars grows on holes with rankB below 0 and resets otherwise;
        // parStreak needs rankB below -1.
        case 4: // '\004'
            if(value2 < 0)
            {
                player.stats.pars++;
                player.stats.birdieStreak++;
            } else
            {
                player.stats.pars = 0;
            }
            break;

        case 5: // '\005'
            if(value2 < -1)
            {
                player.stats.parStreak++;
                player.stats.streakTotal++;
            } else
            {
                player.stats.parStreak = 0;
            }
            break;

        case 6: // '\006'
        case 7: // '\007'
        default:
            break;

        case 13: // '\r'
            player.stats.eventFlags |= 4;
            break;

        // 25 sets eventFlags bit 1 for surface types 2 and 3.
        case 25: // '\031'
            if(value2 == 2 || value2 == 3)
                player.stats.eventFlags |= 1;
            break;

        case 8: // '\b'
            player.stats.fairwayHits[value1]++;
            break;

        case 9: // '\t'
            player.stats.putts[value1]++;
            break;

        // 19 and 20 keep the best value per difficulty and queue 38 or 39 when a new best is set.
        case 19: // '\023'
            if(hitMask >= 0 && value2 > player.stats.bestScores[value1])
            {
                player.stats.bestScores[value1] = (short)value2;
                pushHistory((byte)38);
            }
            break;

        case 20: // '\024'
            if(hitMask >= 0 && value2 > player.stats.bestCounts[value1])
            {
                player.stats.bestCounts[value1] = (short)value2;
                pushHistory((byte)39);
            }
            break;

        // 15 needs all 18 holes and keeps the lowest score, 0 meaning none yet, queueing 41; 18
        // does the same for nine holes and queues 40.
        case 15: // '\017'
            if(hitMask == 0x3ffff)
            {
                int k = player.stats.computeScore();
                if(player.stats.firstSeen[value1] == 0 || player.stats.firstSeen[value1] > k)
                {
                    player.stats.firstSeen[value1] = (short)k;
                    pushHistory((byte)41);
                }
            }
            break;

        case 18: // '\022'
            if(hitMask == 511 || hitMask == 0x3fe00)
            {
                int l = player.stats.computeScore();
                if(player.stats.firstSeenAlt[value1] == 0 || player.stats.firstSeenAlt[value1] > l)
                {
                    player.stats.firstSeenAlt[value1] = (short)l;
                    pushHistory((byte)40);
                }
            }
            break;

        // 27, 26, 17 and 14 add to totals only for the round kind their mask names: nine holes for
        // 27 and 17, eighteen for 26 and 14.
        case 27: // '\033'
            if(hitMask == 511 || hitMask == 0x3fe00)
            {
                int total = player.stats.computeScore();
                player.stats.sums[value1] += total;
            }
            break;

        case 26: // '\032'
            if(hitMask == 0x3ffff)
            {
                int sum = player.stats.computeScore();
                player.stats.sumScores[value1] += sum;
            }
            break;

        case 17: // '\021'
            if(hitMask == 511 || hitMask == 0x3fe00)
                player.stats.accumulated[value1] += value2;
            break;

        // 21 to 24 count per-hole outcomes; 22 to 24 also queue an entry, bump a counter row and
        // set an achievement bit.
        case 21: // '\025'
            if(value2 == -1)
                player.stats.chipCount[value1]++;
            break;

        case 22: // '\026'
            if(value2 == -2)
            {
                player.stats.chipsIn[value1]++;
                pushHistory((byte)43);
                player.stats.counters[0][value1]++;
                player.stats.markAchievement(1);
            }
            break;

        case 23: // '\027'
            if(value2 == -3)
            {
                player.stats.sandSaves[value1]++;
                pushHistory((byte)54);
                player.stats.counters[11][value1]++;
                player.stats.markAchievement(2);
            }
            break;

        case 24: // '\030'
            player.stats.holeOuts[value1]++;
            pushHistory((byte)56);
            player.stats.counters[13][value1]++;
            player.stats.markAchievement(4);
            break;

        case 14: // '\016'
            if(hitMask == 0x3ffff)
                player.stats.penaltyStrokes[value1] += value2;
            break;

        // 64 maps difficulty 0, 1 and 2 to bits 1, 2 and 4; once clubEvents rows 0 to 2 all hold a
        // count for this difficulty and slot, the bit is set and row 3 counted.
        case 64: // '@'
            int mask;
            switch(value1)
            {
            case 0: // '\0'
                mask = 1;
                break;

            case 1: // '\001'
                mask = 2;
                break;

            case 2: // '\002'
                mask = 4;
                break;

            default:
                mask = 0;
                break;
            }
            // Stops once the stored mask already holds this bit.
            if((player.stats.clubMasks[player.stats.selectedSlot] & mask) != 0)
                break;
            if(player.stats.clubEvents[0][player.stats.selectedSlot][value1] > 0 && player.stats.clubEvents[1][player.stats.selectedSlot][value1] > 0 && player.stats.clubEvents[2][player.stats.selectedSlot][value1] > 0)
            {
                player.stats.clubMasks[player.stats.selectedSlot] |= mask;
                player.stats.clubEvents[3][player.stats.selectedSlot][value1]++;
            }
            break;

        // 60 fires once per difficulty: counters row 17 must still be 0 and rows 0 to 16 all above
        // 0. It then queues 60, counts row 17 and falls through into 62's work.
        case 60: // '<'
            if(player.stats.counters[17][value1] > 0)
                break;
            for(int row = 0; row < 18; row++)
                if(row != 17 && player.stats.counters[row][value1] <= 0)
                    return;

            pushHistory((byte)60);
            player.stats.counters[17][value1]++;
            // fall through

        case 62: // '>'
            // 62 saves the shot and counts the event for the current part in clubEvents[rankA].
            applyShotState(player);
            player.stats.clubEvents[player.stats.rankA][player.stats.selectedSlot][value1]++;
            break;

        // 53, 55, 57, 58 and 59 are streak or round awards; each queues its own number, counts its
        // row and sets its bit, and 55 and 57 also reset their streak.
        case 53: // '5'
            if(player.stats.birdieStreak >= 10 && hitMask == 0x3ffff)
            {
                pushHistory((byte)53);
                player.stats.counters[10][value1]++;
                player.stats.markAchievement(0x4000);
            }
            break;

        case 55: // '7'
            if(player.stats.parStreak >= 2)
            {
                pushHistory((byte)55);
                player.stats.counters[12][value1]++;
                player.stats.parStreak = 0;
                player.stats.markAchievement(0x2000);
            }
            break;

        case 57: // '9'
            if(player.stats.pars >= 5)
            {
                pushHistory((byte)57);
                player.stats.counters[14][value1]++;
                player.stats.pars = 0;
                player.stats.markAchievement(0x1000);
            }
            break;

        case 58: // ':'
            if(player.stats.streakTotal >= 3)
            {
                pushHistory((byte)58);
                player.stats.counters[15][value1]++;
                player.stats.markAchievement(0x8000);
            }
            break;

        case 59: // ';'
            if(hitMask != 0x3ffff || player.stats.lostBalls < 18)
                break;
            pushHistory((byte)59);
            player.stats.counters[16][value1]++;
            player.stats.markAchievement(0x10000);
            break;

        case 16: // '\020'
            break;

        // 48, 46 and 45 compare hitMask, a squared distance from state 16 or 19, with fixed
        // thresholds; 48 also needs isBelowThreshold to be false.
        case 48: // '0'
            if(hitMask <= 85619 || isBelowThreshold())
                break;
            pushHistory((byte)48);
            player.stats.counters[5][value1]++;
            player.stats.markAchievement(128);
            break;

        // 47: hitMask is the stroke count and value2 the surface type; one stroke from surface
        // type 3 qualifies.
        case 47: // '/'
            if(hitMask != 1 || value2 != 3)
                break;
            pushHistory((byte)47);
            player.stats.counters[4][value1]++;
            player.stats.markAchievement(64);
            break;

        case 46: // '.'
            if(hitMask <= 22608884)
                break;
            pushHistory((byte)46);
            player.stats.counters[3][value1]++;
            player.stats.markAchievement(32);
            break;

        case 45: // '-'
            if(hitMask <= 48161)
                break;
            pushHistory((byte)45);
            player.stats.counters[2][value1]++;
            player.stats.markAchievement(16);
            break;

        // 44 is awarded for any lie type but 1 and 5.
        case 44: // ','
            if(lieType == 1 || lieType == 5)
                break;
            pushHistory((byte)44);
            player.stats.counters[1][value1]++;
            player.stats.markAchievement(8);
            break;

        // 49 needs a full round with every hole at or under its clubDistances value; any hole over
        // it returns with nothing recorded.
        case 49: // '1'
            if(hitMask != 0x3ffff)
                break;
            int hole = 0;
            do
            {
                if(hole >= 18)
                    break;
                if(player.stats.getRoundCount((byte)(hole + 1)) > clubDistances[hole])
                    return;
                hole++;
            } while(true);
            pushHistory((byte)49);
            player.stats.counters[6][value1]++;
            player.stats.markAchievement(256);
            break;

        // 50 needs a full round with computeScore at most 60; 51 a full round with no birdies and
        // no swings counted; 52 a nine-hole round with fuel at -9 or less.
        case 50: // '2'
            int score = player.stats.computeScore();
            if(hitMask != 0x3ffff || score > 60)
                break;
            pushHistory((byte)50);
            player.stats.counters[7][value1]++;
            player.stats.markAchievement(512);
            break;

        case 51: // '3'
            if(player.stats.birdies + player.stats.swingCount > 0 || hitMask != 0x3ffff)
                break;
            pushHistory((byte)51);
            player.stats.counters[8][value1]++;
            player.stats.markAchievement(1024);
            break;

        case 52: // '4'
            if((hitMask != 511 && hitMask != 0x3fe00) || player.stats.fuel > -9)
                break;
            pushHistory((byte)52);
            player.stats.counters[9][value1]++;
            player.stats.markAchievement(2048);
            break;

        // 31 queues its entry; 32 to 35 queue theirs when a count hits exactly 25, 10, 5 and 5,
        // and 36 when countTiles hits 10.
        case 31: // '\037'
            if(currentCursorX < 28)
                pushHistory((byte)31);
            break;

        case 32: // ' '
            if(player.stats.chipCount[value1] == 25)
                pushHistory((byte)32);
            break;

        case 33: // '!'
            if(player.stats.chipsIn[value1] == 10)
                pushHistory((byte)33);
            break;

        case 34: // '"'
            if(player.stats.sandSaves[value1] == 5)
                pushHistory((byte)34);
            break;

        case 35: // '#'
            if(player.stats.holeOuts[value1] == 5)
                pushHistory((byte)35);
            break;

        case 36: // '$'
            if(player.stats.countTiles(value1, true) == 10)
                pushHistory((byte)36);
            break;
        }
    }

    private void recordEventNoDetail(int eventId, int value1, int value2)
    {
        recordEvent(eventId, value1, value2, 0);
    }

    public final void recordSimpleEvent(int eventId, int value1)
    {
        recordEvent(eventId, value1, 0, 0);
    }

    /**
     * Maps one flag bit to a message id, 0 for any other value. Each bit gives the same id that
     * mapEventToId gives the history entry whose event passes that bit to markAchievement, such as
     * 1 for 43 and 4096 for 57.
     */
    private static short hitBitToId(int hitBit)
    {
        switch(hitBit)
        {
        case 1: // '\001'
            return 155;

        case 2: // '\002'
            return 166;

        case 4: // '\004'
            return 168;

        case 8: // '\b'
            return 156;

        case 16: // '\020'
            return 157;

        case 32: // ' '
            return 158;

        case 64: // '@'
            return 159;

        case 128: 
            return 160;

        case 256: 
            return 161;

        case 512: 
            return 162;

        case 1024: 
            return 163;

        case 2048: 
            return 164;

        case 4096: 
            return 169;

        case 8192: 
            return 167;

        case 16384: 
            return 165;

        case 32768: 
            return 170;

        case 65536: 
            return 171;
        }
        return 0;
    }

    /**
     * Message id for a popped history entry; unknown entries give -1, which makes update show no
     * box and hide the soft keys. Entry 63 takes its id from the course for the current part,
     * group and lock.
     */
    private int mapEventToId(int eventCode)
    {
        switch(eventCode)
        {
        default:
            return -1;

        case 31: // '\037'
            return 139;

        case 9: // '\t'
            return 308;

        case 10: // '\n'
            return 309;

        case 11: // '\013'
            return 328;

        case 43: // '+'
            return 155;

        case 44: // ','
            return 156;

        case 45: // '-'
            return 157;

        case 46: // '.'
            return 158;

        case 47: // '/'
            return 159;

        case 48: // '0'
            return 160;

        case 49: // '1'
            return 161;

        case 50: // '2'
            return 162;

        case 51: // '3'
            return 163;

        case 52: // '4'
            return 164;

        case 53: // '5'
            return 165;

        case 54: // '6'
            return 166;

        case 55: // '7'
            return 167;

        case 56: // '8'
            return 168;

        case 57: // '9'
            return 169;

        case 58: // ':'
            return 170;

        case 59: // ';'
            return 171;

        case 60: // '<'
            return 172;

        case 32: // ' '
            return 202;

        case 41: // ')'
            return 211;

        case 40: // '('
            return 210;

        case 33: // '!'
            return 203;

        case 34: // '"'
            return 204;

        case 35: // '#'
            return 205;

        case 36: // '$'
            return 206;

        case 37: // '%'
            return 207;

        case 39: // '\''
            return 209;

        case 38: // '&'
            return 208;

        case 64: // '@'
            return 305;

        case 63: // '?'
            return player.course.getCoordA((byte)(player.stats.rankA % 5), player.stats.stageZ, player.stats.lockFlag);

        case 62: // '>'
            return 227;

        case 61: // '='
            return 228;
        }
    }

    /**
     * Number shown in the box for an entry: counts and bests per difficulty, ballRoll + 1 for 11,
     * the best scores less 72 for 41 and less 36 for 40; unknown entries show 35.
     */
    private int getEventValue(int toastType, byte playerIdx)
    {
        switch(toastType)
        {
        default:
            return 35;

        case 31: // '\037'
            return 64;

        case 11: // '\013'
            return ballRoll + 1;

        case 32: // ' '
            return player.stats.chipCount[playerIdx];

        case 33: // '!'
            return player.stats.chipsIn[playerIdx];

        case 34: // '"'
            return player.stats.sandSaves[playerIdx];

        case 35: // '#'
            return player.stats.holeOuts[playerIdx];

        case 36: // '$'
            return 0;

        case 41: // ')'
            return player.stats.firstSeen[playerIdx] - 72;

        case 40: // '('
            return player.stats.firstSeenAlt[playerIdx] - 36;

        case 39: // '\''
            return player.stats.bestCounts[playerIdx];

        case 38: // '&'
            return player.stats.bestScores[playerIdx];
        }
    }

    public final void putShort(short value)
    {
    }

    /**
     * Receives an animation name and restarts the matching animations; both aim animations share
     * "aim_bob", and any other name restarts the spin card.
     */
    public final void putText(String name)
    {
        if(name.equals("aim_bob"))
        {
            aimBobPrimary.reset();
            aimAnim.reset();
        } else
        if(name.equals("flag_bob"))
            flagAnim.reset();
        else
        if(name.equals("up_bob"))
            arrowUp.reset();
        else
        if(name.equals("down_bob"))
            arrowDown.reset();
        else
            cardSprite.reset();
    }

    /**
     * Turns a roll from 0 to 99 into a delta from -2 to 2, with bands that differ by kind: for
     * kind 0, below 5 gives -2, below 25 gives -1, below 60 gives 0, so 30 gives 0. Values of 100
     * or more and other kinds give 0.
     */
    private static int classifyRange(byte kind, int value)
    {
        switch(kind)
        {
        case 0: // '\0'
            if(value < 5)
                return -2;
            if(value < 25)
                return -1;
            if(value < 60)
                return 0;
            if(value < 85)
                return 1;
            if(value < 100)
                return 2;
            break;

        case 1: // '\001'
            if(value < 5)
                return -2;
            if(value < 35)
                return -1;
            if(value < 70)
                return 0;
            if(value < 90)
                return 1;
            if(value < 100)
                return 2;
            break;

        case 2: // '\002'
            if(value < 10)
                return -2;
            if(value < 50)
                return -1;
            if(value < 80)
                return 0;
            if(value < 95)
                return 1;
            if(value < 100)
                return 2;
            break;
        }
        return 0;
    }

    /**
     * Sets the header phase and restarts its 3000 ms flip timer.
     */
    public final void setClub(byte phase)
    {
        ballPhase = phase;
        idleTimer = 0;
    }

    /**
     * Sets heading and pitch, rebuilds the direction vector from them and turns the main camera to
     * match.
     */
    private void setAimPoint(int heading, int pitch) {
        aimAngles.x = heading;
        aimAngles.y = pitch;
        aimPos.set(aimState.polarToVector(aimAngles.x, aimAngles.y));
        player.scene.mainCamera.setViewAngles(aimAngles.x, aimAngles.y);
    }

    /**
     * Same as setAimPoint, with relative changes.
     */
    private void nudgeAim(int headingDelta, int pitchDelta) {
        aimAngles.x += headingDelta;
        aimAngles.y += pitchDelta;
        aimPos.set(aimState.polarToVector(aimAngles.x, aimAngles.y));
        player.scene.mainCamera.setViewAngles(aimAngles.x, aimAngles.y);
    }

    /**
     * Moves the camera: adds dir times speed, shortened by 8 bits, to lastPos (y is subtracted),
     * then the height and depth offsets. With collide 1 it probes the surface under the new point
     * and lifts the camera to 15 above a surface within 15 of it, returning true. The camera
     * origin always follows lastPos.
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
        // Example: surface at 100, camera at 110: 100 is above 95, so the camera goes to 115 and
        // stop is true.
        if (collide == 1) {
            scratch.x = FixedMath.toWhole(lastPos.x);
            scratch.y = FixedMath.toWhole(lastPos.y);
            scratch.z = FixedMath.toWhole(lastPos.z);
            aimData.config.set(scratch);
            player.scene.findSurface(aimData);
            scratch.set(aimData.config);
            cameraRig.copyFrom(aimData.stats);
            byte phase = aimData.mode;
            // keep the ball above the surface it hit
            if (scratch.y > FixedMath.toWhole(lastPos.y) - 15 && phase != 0) {
                lastPos.y = FixedMath.wholeToFixed(scratch.y + 15);
                stop = true;
            }
        }
        player.scene.mainCamera.setOrigin(FixedMath.keep(lastPos.x), FixedMath.keep(lastPos.y), FixedMath.keep(lastPos.z));
        return stop;
    }

    /**
     * True for any phase other than 0 and 9.
     */
    private static boolean isAirborne(byte phase) {
        if (phase != 0 && phase != 9) {
            return true;
        }
        return false;
    }

    /**
     * Finds where the aim line meets the edge of the phase 0 or 9 surface: from the target it
     * steps toward the ball three units at a time until a probe leaves that surface, then one unit
     * at a time back until it returns. The result goes to flagPosition; a phase not 0 or 9 on
     * entry leaves the target itself.
     */
    private void traceLanding(byte phase) {
        int found = 0;
        aimVector.x = targetVector.x - aimState.worldPos.x >> 4;
        aimVector.z = targetVector.z - aimState.worldPos.z >> 4;
        // The +1 keeps the divisor above 0 when the target sits on the ball.
        int dist = (FixedMath.sqrtFixed256(aimVector.x * aimVector.x + aimVector.z * aimVector.z) >> 4) + 1;
        offset.x = divideScaled(aimVector.x, dist, 8);
        offset.y = divideScaled(aimVector.z, dist, 8);
        screenStart.x = FixedMath.toWhole(targetVector.x);
        screenStart.y = FixedMath.toWhole(targetVector.y);
        screenStart.z = FixedMath.toWhole(targetVector.z);
        // Step toward the ball in coarse steps until the probe hits, then out again one step at a time until it clears.
        while (!isAirborne(phase) && found == 0) {
            aimData.config.set(screenStart);
            player.scene.findSurface(aimData);
            screenStart.set(aimData.config);
            cameraRig.copyFrom(aimData.stats);
            if (!isAirborne(phase = aimData.mode)) {
                screenStart.x = screenStart.x - FixedMath.toWhole(offset.x * 3);
                screenStart.z = screenStart.z - FixedMath.toWhole(offset.y * 3);
                continue;
            }
            while (phase != 0 && phase != 9) {
                aimData.config.set(screenStart);
                player.scene.findSurface(aimData);
                screenStart.set(aimData.config);
                cameraRig.copyFrom(aimData.stats);
                if ((phase = aimData.mode) != 0 && phase != 9) {
                    screenStart.x = FixedMath.toWhole(FixedMath.wholeToFixed(screenStart.x) + offset.x);
                    screenStart.z = FixedMath.toWhole(FixedMath.wholeToFixed(screenStart.z) + offset.y);
                    continue;
                }
                found = 1;
            }
        }
        flagPosition.x = FixedMath.wholeToFixed(screenStart.x);
        flagPosition.y = FixedMath.wholeToFixed(screenStart.y);
        flagPosition.z = FixedMath.wholeToFixed(screenStart.z);
    }

    /**
     * Moves the target in state 6 by the given deltas and undoes the move when the needed power
     * passes 100, when the target would go behind the ball, or when a target on phase 0 or 9 would
     * leave the screen. Then it refreshes heights and passes a direction toward the target to the
     * camera.
     */
    private void advanceShot(Mobile mobile, int pitchDelta, int yawDelta) {
        screenStart.set(targetVector);
        int oldAimTimer = aimTimer;
        int oldPitchAccum = pitchAccum;
        decay = 0;
        aimTimer += yawDelta;
        pitchAccum += pitchDelta;
        int sinD = FixedMath.sin(-aimAngles.x);
        int cosD = FixedMath.cos(-aimAngles.x);
        // Offsets rotated by minus the heading: aimTimer moves across the view, pitchAccum along
        // it, both added to center.
        targetVector.x = (aimTimer * cosD - pitchAccum * sinD >> 8) + center.x;
        targetVector.z = (aimTimer * sinD + pitchAccum * cosD >> 8) + center.z;
        if (yawDelta != 0 || pitchDelta != 0) {
            // Power needed for the new distance; above 100 the move is undone and the level stays
            // 100.
            aimAngle2 = squaredDistanceShifted(aimState.worldPos, targetVector);
            clampedLevel = camera.predictPower(aimAngle2, clubIndex2);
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
        cameraRig.first = (short) offset.x;
        cameraRig.second = 0;
        cameraRig.third = (short) offset.y;
        // the target may not move behind the ball
        if (Ball.dotProduct(direction, cameraRig) < 0) {
            targetVector.set(screenStart);
            aimTimer = oldAimTimer;
            pitchAccum = oldPitchAccum;
        }
        updateAim(mobile);
        // On phase 0 or 9 the marker must stay within the screen: past the left edge, 240 on the
        // right, 375 at the bottom or 20 at the top, the move is undone.
        if (!isAirborne(lastPhase)) {
            mobile.scene.project(targetVector, ballSpin);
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
        int dist2 = FixedMath.sqrtFixed256(aimVector.x * aimVector.x + aimVector.z * aimVector.z) >> 4;
        offset.x = divideScaled(aimVector.x, dist2, 8);
        offset.y = divideScaled(aimVector.z, dist2, 8);
        // Direction toward the target with 8 fraction bits, for the camera's aim.
        camera.setAimPoint(offset);
        if (isAirborne(lastPhase)) {
            flagPosition.set(targetVector);
        }
    }

    /**
     * Samples the terrain heights at the target and ball against the hole position, sets the
     * target's height, aimSpin as target minus ball, and aimAngle2 as the squared distance in
     * whole units.
     */
    private void updatePuttAim(Mobile mobile) {
        aimVector.x = FixedMath.toWhole(aimState.worldPos.x);
        aimVector.y = FixedMath.toWhole(aimState.worldPos.y);
        aimVector.z = FixedMath.toWhole(aimState.worldPos.z);
        scratch.x = FixedMath.toWhole(targetVector.x);
        scratch.y = FixedMath.toWhole(targetVector.y);
        scratch.z = FixedMath.toWhole(targetVector.z);
        int height1 = mobile.scene.terrain.sampleHeight(scratch, aimPoint2);
        int height2 = mobile.scene.terrain.sampleHeight(aimVector, aimPoint2);
        targetVector.y = FixedMath.wholeToFixed(height1);
        aimSpin = height1 - height2;
        aimAngle2 = squaredDistance(aimVector, scratch);
    }

    /**
     * Moves the target around the ball in state 9 by angle and radius changes, accepted only while
     * the target stays on surface type 3. If the target projects off the screen width, the camera
     * turns to face it and the radius shrinks until it is back on type 3. Then heights, power and
     * the ball's aim are refreshed.
     */
    private void orbitTarget(Mobile mobile, int distanceDelta, int angleDelta) {
        int oldX = targetVector.x;
        int oldZ = targetVector.z;
        int oldY = targetVector.y;
        int oldElevation = elevation;
        int oldSlope = lastSlope;
        elevation -= angleDelta;
        lastSlope += distanceDelta;
        if (elevation > MAX_ANGLE) {
            elevation = MAX_ANGLE;
        } else if (elevation < CLUB_OFFSET) {
            elevation = CLUB_OFFSET;
        }
        // Radius kept between 235 and 8000.
        if (lastSlope > 8000) {
            lastSlope = 8000;
        } else if (lastSlope < 235) {
            lastSlope = 235;
        }
        int sinA = FixedMath.sin(elevation - camera.angle);
        int cosA = FixedMath.cos(elevation - camera.angle);
        targetVector.x = (lastSlope * cosA >> 8) + aimState.worldPos.x;
        targetVector.z = (lastSlope * sinA >> 8) + aimState.worldPos.z;
        scratch.x = FixedMath.toWhole(targetVector.x);
        scratch.y = FixedMath.toWhole(targetVector.y);
        scratch.z = FixedMath.toWhole(targetVector.z);
        targetVector.y = FixedMath.wholeToFixed(mobile.scene.terrain.sampleHeight(scratch, aimPoint2));
        aimData.config.set(scratch);
        mobile.scene.findSurface(aimData);
        scratch.set(aimData.config);
        cameraRig.copyFrom(aimData.stats);
        // A point off surface type 3 is refused: all values restored and the held directions
        // cleared, so the key must be pressed again.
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
        // Off-screen: the camera re-centres on the target, elevation returns to times4(90), and
        // the radius shrinks by one per probe until the point is on surface type 3.
        if (ballSpin.x < 0 || ballSpin.x > 240) {
            screenStart.x = FixedMath.toWhole(targetVector.x - aimState.worldPos.x);
            screenStart.z = FixedMath.toWhole(targetVector.z - aimState.worldPos.z);
            camera.setAngle(FixedMath.atan2(screenStart.x, screenStart.z), true);
            placeBehindBall(camera.angle);
            elevation = FixedMath.times4(90);
            int sinB = FixedMath.sin(elevation - camera.angle);
            int cosB = FixedMath.cos(elevation - camera.angle);
            // pull the target in until it lies on surface type 3
            do {
                lastSlope--;
                targetVector.x = (lastSlope * cosB >> 8) + aimState.worldPos.x;
                targetVector.z = (lastSlope * sinB >> 8) + aimState.worldPos.z;
                scratch.x = FixedMath.toWhole(targetVector.x);
                scratch.y = FixedMath.toWhole(targetVector.y);
                scratch.z = FixedMath.toWhole(targetVector.z);
                targetVector.y = FixedMath.wholeToFixed(mobile.scene.terrain.sampleHeight(scratch, aimPoint2));
                aimData.config.set(scratch);
                mobile.scene.findSurface(aimData);
                scratch.set(aimData.config);
                cameraRig.copyFrom(aimData.stats);
            } while (aimData.mode != 3);
            aimState.refresh(mobile);
            camera.copyAim(aimState.lookPoint);
            updateCursorPosition();
            mobile.scene.terrain.updateTerrain(aimPoint2, mobile.scene, -aimAngles.x);
            mobile.scene.project(targetVector, ballSpin);
        }
        updatePuttAim(mobile);
        aimState.updateShot(100, aimAngle2, true);
        aimState.moveTo(mobile, aimState.worldPos);
    }

    /**
     * Puts the camera at the ball, sets pitch LATERAL_OFFSET and steps it by distance along the
     * heading, 22 units up, with the surface check; returns whether it was lifted off a surface.
     */
    public final boolean strikeBall(int distance) {
        lastPos.set(aimState.worldPos);
        setAimPoint(aimAngles.x, LATERAL_OFFSET);
        aimPos.set(aimState.polarToVectorAt(aimAngles.x, aimAngles.y, distance));
        return stepBall(aimPos, FixedMath.toFixed(1), 0, 22, 1);
    }

    /**
     * Puts the camera at the ball facing camera.angle with pitch CURVE_ANGLE and steps it by
     * speed, 10 units up, with the surface check.
     */
    private void stepFromBall(int speed) {
        lastPos.set(aimState.worldPos);
        setAimPoint(camera.angle, CURVE_ANGLE);
        stepBall(aimPos, speed, 0, 10, 1);
    }

    /**
     * Puts the camera at the ball but at the hole's height plus 28, facing heading with pitch
     * times4(20), then steps it by BACK_DISTANCE with the surface check.
     */
    private void placeBehindBall(int heading) {
        setAimPoint(heading, FixedMath.times4(20));
        lastPos.set(aimState.worldPos);
        lastPos.y = aimPoint2.y << 4;
        aimPos.set(aimState.polarToVectorAt(aimAngles.x, aimAngles.y, BACK_DISTANCE));
        lastPos.y += FixedMath.wholeToFixed(28);
        stepBall(aimPos, FixedMath.toFixed(1), 0, 0, 1);
    }

    /**
     * Eases the camera in state 6 above the landing point: decay shrinks by a fifteenth each call,
     * so -1500 becomes -1400, then -1306, and the step along the view shrinks with it.
     */
    private void settleAim() {
        decay = decay * 14 / 15;
        int speed = FixedMath.toWhole(decay) + FixedMath.toFixed(-20);
        int height = flagPosition.y + 528;
        aimPos.set(aimState.polarToVector(aimAngles.x, FixedMath.times4(10)));
        lastPos.x = flagPosition.x;
        lastPos.z = flagPosition.z;
        lastPos.y = height;
        stepBall(aimPos, speed, 0, 33, 1);
    }

    // Per-frame update: timers, input, the shot state machine and record pop-ups
    public final void update(Mobile mob) {
        // Per-frame logic. Nothing runs in state 1 or before loading reaches 100, and after the
        // camera and ball updates nothing more runs while a state change is pending.
        if (currentState == 1) {
            return;
        }
        if (chargeLevel != 100) {
            return;
        }

        // Debug request from action 1: logs the screen stack, clears the menu and pops the screen
        // once.
        if (debugMode) {
            cameraStyle.logScreenStack();
            Renderer.getInstance().clearMenu();
            mob.canvas.popScreen();
            debugMode = false;
        }

        // Camera and ball advance every frame, even while a state change is pending.
        camera.updateFrame(mob);
        aimState.update(mob);

        if (nextState != 0) {
            return;
        }
        // Time in the current state grows by the frame time.
        lieX += GameScreen.frameDelta;

        if (flags != 0 || buttonFlags != 0) {
            flagY += GameScreen.frameDelta;
        }
        // Every 100 ms of holding, aimMode grows up to 20 and flagX grows: in state 9 by 1 up to
        // 5, by 3 up to 15, then by 5, so 1 goes to 6, 9, 12, 15, 18, 23; elsewhere by 16. Growth
        // stops once flagX reaches 1024.
        if (flagY > 100 && aimMode < 20) {
            aimMode++;
            if (flagX < 1024) {
                int step = 1;
                if (currentState == 9) {
                    if (flagX > 15) {
                        step = 5;
                    } else if (flagX > 5) {
                        step = 3;
                    }
                } else {
                    step = 16;
                }
                flagX += step;
            }
            flagY = 0;
        }

        // Debug push bits: 1 and 2 push across the heading, 4 along it and 8 backwards, each with
        // strength flagX.
        if ((buttonFlags & 1) != 0) {
            aimState.applyImpulse(aimAngles.x - FixedMath.times4(90), flagX);
        }

        if ((buttonFlags & 2) != 0) {
            aimState.applyImpulse(aimAngles.x + FixedMath.times4(90), flagX);
        }

        if ((buttonFlags & 4) != 0) {
            aimState.applyImpulse(aimAngles.x, flagX);
        }

        if ((buttonFlags & 8) != 0) {
            aimState.applyImpulse(aimAngles.x + FixedMath.times4(180), flagX);
        }

        aimAnim.advance(GameScreen.frameDelta);
        aimBobPrimary.advance(GameScreen.frameDelta);
        flagAnim.advance(GameScreen.frameDelta);
        arrowUp.advance(GameScreen.frameDelta);
        arrowDown.advance(GameScreen.frameDelta);

        // Card animation speed scales with the spin timer
        cardSprite.advance(GameScreen.frameDelta * aimState.spinTimer >> 2);

        // Per-state frame logic; states not listed do nothing here.
        switch (currentState) {
            case 3:
                nextState = 4;
                break;
            case 26:
                // State 26 waits 100 ms after the pop-ups, then moves the other players on a hole
                // and chooses the next step: a replay offer, the next hole, or the end of the
                // round.
                if (pauseFlag == 0 && lieX > 100) {
                    byte strokeResult = nextHitIndex(mob, mob.profile.currentHole());
                    switch (lieType) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                            // holesPlayed takes each slot's current hole; slots in bonus other
                            // than the player advance by one, capped at 18.
                            for (int index = 0; index < 7; index++) {
                                mob.profile.holesPlayed[index] = mob.profile.currentHoleOf(index);
                                if (index != mob.profile.cursorMode && (mob.profile.bonus & 1 << index) != 0) {
                                    int value;
                                    if ((value = mob.profile.holesPlayed[index] + 1) > 18) {
                                        value = 18;
                                    }
                                    mob.profile.setCurrentHoleOf((byte) index, (byte) value);
                                }
                            }
                            break;
                        case 7:
                            mob.profile.holesPlayed[mob.profile.cursorMode] = mob.profile.currentHoleOf(mob.profile.cursorMode);
                            break;
                        default:
                            break;
                    }
                    if (aimActive) {
                        // A replay is offered at most once per isHooked, never for lie type 1,
                        // and not while replayBlocked. Declining clears the block.
                        if (lieType != 1 && isHooked && !replayBlocked) {
                            isHooked = false;
                            nextState = 39;
                            showRegion(currentState);
                            camera.setShotType((byte) 5);
                        } else {
                            replayBlocked = false;
                            nextState = 4;
                        }
                        // With no next hole, animFrame keeps the end state for the confirm key: 22
                        // for lie types 0, 2, 6 and 7, 28 otherwise.
                        if (strokeResult == 0) {
                            switch (lieType) {
                                case 0:
                                case 2:
                                case 6:
                                case 7:
                                    Renderer.getInstance().clearMenu();
                                    animFrame = 22;
                                    break;
                                default:
                                    Renderer.getInstance().clearMenu();
                                    animFrame = 28;
                                    break;
                            }
                            // This break leaves case 26 outright, so a zero stroke result never
                            // reaches profile.apply or applyShotState below.
                            break;
                        }
                        // Otherwise animFrame 30 makes confirm start the next hole.
                        animFrame = 30;
                    } else {
                        if (strokeResult == 0) {
                            switch (lieType) {
                                case 0:
                                case 2:
                                case 6:
                                case 7:
                                    Renderer.getInstance().clearMenu();
                                    nextState = 22;
                                    break;
                                default:
                                    Renderer.getInstance().clearMenu();
                                    nextState = 28;
                                    break;
                            }
                            break;
                        }
                        // Without aimActive the next hole starts at once through 30, or the round
                        // ends at 22 or 28 when none is left.
                        nextState = 30;
                    }
                    if (strokeResult != 0) {
                        mob.profile.setCurrentHole(strokeResult);
                    }
                    applyShotState(mob);
                }
                break;
            // State 9 orbits the target: bits 8 and 4 change the radius and bits 1 and 2 the
            // angle, by flagX each frame.
            case 9:
                if ((flags & 8) != 0) {
                    orbitTarget(mob, -flagX, 0);
                }
                if ((flags & 4) != 0) {
                    orbitTarget(mob, flagX, 0);
                }
                if ((flags & 1) != 0) {
                    orbitTarget(mob, 0, -flagX);
                }
                if ((flags & 2) != 0) {
                    orbitTarget(mob, 0, flagX);
                }
                break;
            // State 6 moves the target by flagX per held direction, then eases the camera toward
            // the landing point.
            case 6: {
                if ((flags & 8) != 0) {
                    advanceShot(mob, -flagX, 0);
                }
                if ((flags & 4) != 0) {
                    advanceShot(mob, flagX, 0);
                }
                if ((flags & 1) != 0) {
                    advanceShot(mob, 0, -flagX);
                }
                if ((flags & 2) != 0) {
                    advanceShot(mob, 0, flagX);
                }
                settleAim();
                aimState.updateAimPoint(mob);
                break;
            }
            // State 10 waits until isAirborneState is true, then goes to 18.
            case 10:
                aimState.setAnimByDistance((byte) 0, lastPos, aimState.worldPos);
                aimState.updateAimPoint(mob);
                if (aimState.isAirborneState()) {
                    nextState = 18;
                }
                break;
            // State 11: while camera.state is 1 the state timer is held back. After 400 ms, once
            // flightTime passes 1500, flight view 12 takes over with the velocity restored from
            // the impulse.
            case 11: {
                if (camera.state == 1) {
                    lieX -= GameScreen.frameDelta;
                }
                if (lieX > 400 && aimState.flightTime > 1500) {
                    nextState = 12;
                    aimState.airTime = 0;
                    aimState.velocity.set(aimState.impulse);
                }
                // The ball must rest with the panel still for 1000 ms in all before 16.
                if (aimState.isSettled() && elevation2 == 3) {
                    holeTimer += GameScreen.frameDelta;
                }
                if (holeTimer > 1000) {
                    nextState = 16;
                } else {
                    // Any bounce starts the panel sliding in.
                    if (aimState.bounceCount > 0) {
                        elevation2 = 1;
                    }
                    aimState.updateAimPoint(mob);
                    aimState.setAnimByDistance((byte) 1, lastPos, aimState.worldPos);
                    puttVector.x = 0;
                    puttVector.y = 0;
                    mob.scene.project(aimCursor, puttVector);
                    camera.copyAim(puttVector);
                    updateCursorPosition();
                }
                break;
            }
            case 14:
                if (aimState.isSettled()) {
                    nextState = 17;
                }
                placeBehindBall(aimAngles.x);
                aimState.updateAimPoint(mob);
                aimState.setAnimByDistance((byte) 0, lastPos, aimState.worldPos);
                break;
            // States 12 and 35 follow the ball; only 12 moves the camera.
            case 12:
            case 35: {
                if (aimState.isSettled() && elevation2 == 3) {
                    holeTimer += GameScreen.frameDelta;
                }
                if (holeTimer > 1000) {
                    nextState = 16;
                } else {
                    if (aimState.bounceCount > 0) {
                        elevation2 = 1;
                    }
                    // lieX grows only while a direction is held, so the spin updates below run
                    // every 100 ms of holding, until the first bounce.
                    if (flags == 0) {
                        lieX -= GameScreen.frameDelta;
                    }
                    // Spin card animation
                    if (lieX > 100 && aimState.bounceCount == 0) {
                        lieX -= 100;
                        aimState.setSpin(aimAngles.x, flags);
                        if (aimState.spinType != animationFrame) {
                            switch (aimState.spinType) {
                                case 0x01:
                                    animationName = "s4";
                                    break;
                                case 0x02:
                                    animationName = "s6";
                                    break;
                                case 0x04:
                                    animationName = "s2";
                                    break;
                                case 0x05:
                                    animationName = "s1";
                                    break;
                                case 0x06:
                                    animationName = "s3";
                                    break;
                                case 0x08:
                                    animationName = "s8";
                                    break;
                                case 0x09:
                                    animationName = "s7";
                                    break;
                                case 0x0a:
                                    animationName = "s9";
                                    break;
                                case 0x10:
                                    animationName = "s0";
                                    break;
                                default:
                                    animationName = "s0";
                            }
                            cardSprite.load(animationName);
                        }
                        animationFrame = aimState.spinType;
                    }
                    // Far plane 8 over surface type 3, FINE_STEP's magnitude elsewhere.
                    int bounceSpeed = (aimState.surfaceType == 3) ? 8 : Math.abs(FINE_STEP);
                    mob.scene.mainCamera.setFarPlane(bounceSpeed);
                    if (currentState != 35) {
                        stepFromBall(COARSE_STEP);
                    }
                    aimState.updateAimPoint(mob);
                    aimState.setAnimByDistance((byte) 1, lastPos, aimState.worldPos);
                    puttVector.x = 0;
                    puttVector.y = 0;
                    mob.scene.project(aimCursor, puttVector);
                    camera.copyAim(puttVector);
                    updateCursorPosition();
                }
                break;
            }
            // State 5 turns the camera by aimMode per frame. Past ANGLE_MIN or ANGLE_MAX the aim
            // follows, and with no key held the aim closes about half the gap each frame: a gap of
            // 9 becomes 5, 3, 2, 1 and 0.
            case 5: {
                boolean moved = false;
                if ((flags & 1) != 0) {
                    camera.adjustAngle(-aimMode, false);
                    if (camera.angle - aimAngles.x < ANGLE_MIN) {
                        nudgeAim(-aimMode, 0);
                        moved = strikeBall(FINE_STEP);
                    }
                    targetVector.set(aimState.outPos);
                    updateAim(mob);
                } else if ((flags & 2) != 0) {
                    camera.adjustAngle(aimMode, false);
                    if (camera.angle - aimAngles.x > ANGLE_MAX) {
                        nudgeAim(aimMode, 0);
                        moved = strikeBall(FINE_STEP);
                    }
                    targetVector.set(aimState.outPos);
                    updateAim(mob);
                } else {
                    int blend = (camera.angle - aimAngles.x);
                    if (blend != 0) {
                        blend = ((blend >> 1) != 0) ? (blend >> 1) : blend;
                        nudgeAim(blend, 0);
                        moved = strikeBall(FINE_STEP);
                    }
                }
                if (moved) {
                    aimState.updateAimPoint(mob);
                }
                camera.copyAim(aimState.shadowPos);
                updateCursorPosition();
                break;
            }
            // State 16 waits 2500 ms while statusBits bit 2 is set, then, like 17 and 18, goes to
            // 19.
            case 16:
                if (lieX < 2500 && (player.profile.statusBits & 2) != 0) {
                    break;
                }
            case 17:
            case 18:
                nextState = 19;
                break;
            case 24:
                if (aimState.isSettled()) {
                    nextState = 17;
                }
                aimState.updateAimPoint(mob);
                break;
            // State 19 waits for the pop-ups, then for isAirborneState to be false or 1500 ms,
            // before judging the shot.
            case 19:
                if (pauseFlag != 0) {
                    break;
                }
                if (!aimState.isAirborneState() || lieX >= 1500) {
                    switch (lieType) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                        case 7:
                            // Hole-by-hole types: isAirborneState true leads to 26, with aimActive
                            // set for bands 1 to 3 and 9; after 17 or 18 a ball close to the hole
                            // sets isAnimating; otherwise a new shot at 4.
                            if (aimState.isAirborneState()) {
                                if ((distanceBand > 0 && distanceBand <= 3) || distanceBand == 9) {
                                    aimActive = true;
                                }
                                nextState = 26;
                                break;
                            }
                            if (clubIndex == 17 || clubIndex == 18) {
                                computeShot(mob);
                                if (clubIndex2 < 256 && !ballHit2) {
                                    isAnimating = true;
                                } else if (ballHit2) {
                                    nextState = 26;
                                    ballHit2 = false;
                                    break;
                                }
                            }
                            nextState = 4;
                            break;
                        case 1:
                        case 5: {
                            boolean next_nextStage = false;
                            boolean ballHit = false;
                            // Goal of the current point: -16 means ending on surface type 3, 0
                            // means isAirborneState true, any other value is the largest allowed
                            // distance to the hole.
                            short allowedLie = mob.course.getCoordD(mob.profile.rankA, mob.profile.stageZ, mob.profile.lockFlag);

                            int outDist = 0;
                            if ((allowedLie == -16) ? aimState.surfaceType == 3
                                    : allowedLie == 0 ? aimState.isAirborneState()
                                            : (outDist = FixedMath.sqrtFixed256(squaredDistance(aimState.restPos, aimPoint2)) >> 4) <= allowedLie) {
                                ballHit = true;
                            }

                            if (ballHit2) {
                                ballHit = true;
                                ballHit2 = false;
                            }
                            // The single-hole challenge (lie type 1) gives one shot an attempt, from
                            // the start of group stageZ: a hit wins it (26, then 28), a miss sends
                            // the ball to the next group's start, and a miss on the last group
                            // loses it (28 with hitHazard).
                            if (lieType == 1) {
                                if (ballHit) {
                                    nextState = 26;
                                } else if (mob.profile.stageZ + 1 >= mob.course.parts[mob.profile.rankA].groupCount) {
                                    this.hitHazard = true;
                                    nextState = 28;
                                } else {
                                    mob.profile.stageZ++;
                                    mob.profile.readyFlag = 1;
                                    nextState = 4;
                                }
                                break;
                            }

                            // Lie 5: a hit advances lockFlag; past the group's point count it goes
                            // to 26, otherwise to 4. A miss retries from 4.
                            int followState;
                            if (ballHit) {
                                mob.profile.outcome = 1;
                                next_nextStage = true;
                                mob.profile.lockFlag++;
                                if (mob.profile.lockFlag >= mob.course.parts[mob.profile.rankA].pointCount[mob.profile.stageZ]) {
                                    if (mob.profile.stageZ + 1 >= mob.course.parts[mob.profile.rankA].groupCount) {
                                        next_nextStage = false;
                                    }
                                    followState = 26;
                                } else {
                                    followState = 4;
                                }
                            } else {
                                followState = 4;
                            }
                            // When the points left exceed part.extra minus the score, the
                            // challenge is lost at 28: with 10 points in all and the ball at index
                            // 4, 10 - 3 = 7 are left.
                            int oobDistance = mob.course.parts[mob.profile.rankA].extra - mob.profile.computeScore();
                            int distanceFromOrigin = mob.course.totalPointCount((int) mob.profile.rankA);
                            int distanceToBall = mob.course.cumulativePointIndex((int) mob.profile.stageZ,
                                    (int) mob.profile.lockFlag, (int) mob.profile.rankA);
                            if (distanceFromOrigin - (distanceToBall - 1) > oobDistance) {
                                followState = 28;
                                this.hitHazard = true;
                            } else if (next_nextStage) {
                                setSoftKeysEnabled(true);
                                mob.messageBox.setup(5, 279, 19, 0);
                                mob.messageBox.dismiss();
                                mob.canvas.show(mob.messageBox, 2);
                            } else {
                                setSoftKeysEnabled(false);
                            }
                            nextState = (byte) followState;
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            // State 28 after the pop-ups: challenges reset and save; a lost one ends at 31, a won
            // one moves to the next part, choosing its lie type from the part's kind.
            case 28:
                if (pauseFlag == 1) {
                    break;
                }

                switch (lieType) {
                    case 1:
                    case 5: {
                        boolean ballHit = hitHazard;
                        reset(mob);
                        applyShotState(mob);

                        if (ballHit) {
                            nextState = 31;
                            break;
                        }
                        // tutorialSeen counts parts; reaching 3 sets it back to 2 and ends at 31.
                        mob.profile.tutorialSeen++;
                        if (mob.profile.tutorialSeen >= 3) {
                            mob.profile.tutorialSeen = 2;
                            nextState = 31;
                            break;
                        }
                        switch (mob.course.parts[mob.profile.tutorialSeen].kind) {
                            case 0:
                                lieType = 1;
                                break;
                            case 1:
                                lieType = 3;
                                break;
                            case 2:
                                lieType = 4;
                                break;
                            case 3:
                                lieType = 2;
                                break;
                            case 4:
                                lieType = 5;
                                break;
                            default:
                                break;
                        }
                        // The next part is a fresh challenge: its ball goes to the part's start.
                        mob.profile.readyFlag = 1;
                        nextState = 29;
                        break;
                    }
                    // Multi-player types with a shared lead queue soft key -6, whose release
                    // starts lie type 7.
                    case 2:
                    case 7:
                        if (forceMiss) {
                            mob.pendingKey = -6;
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 29:
                nextState = 2;
                break;
            // State 30: resets the hole's score and ball state, plays sound 11 and sets surface 1
            // with its power; challenges then go to 4, hole-by-hole types put the ball on the tee
            // and go to 3.
            case 30: {
                player.profile.rankB = (byte) -clubDistances[mob.profile.currentHole() - 1];
                ballLanded = false;
                aimState.waitingShot = true;
                holeTimer = 0;
                aimPos.set(aimState.polarToVector(aimAngles.x, aimAngles.y));
                resultScreen.play((byte) 11);
                aimState.surfaceType = 1;
                aimState.maxPower = (byte) aimState.powerForSurface(aimState.surfaceType);
                switch (lieType) {
                    case 1:
                    case 5:
                        nextState = 4;
                        break;
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                        // the ball goes on the new hole's tee (state 4 sets it down there)
                        aimState.placeBall(mob.scene.ballPos);
                        nextState = 3;
                        break;
                    default:
                        break;
                }
                break;
            }
            // State 32 resumes: the shot state is read from progress, the camera restored, then
            // the saved state follows, with 1 mapped to 2.
            case 32:
                readShotState(mob);
                player.scene.mainCamera.setViewAngles(aimAngles.x, aimAngles.y);
                player.scene.mainCamera.setOrigin(FixedMath.keep(lastPos.x), FixedMath.keep(lastPos.y), FixedMath.keep(lastPos.z));
                if (currentShotType == 1) {
                    nextState = 2;
                } else {
                    nextState = currentShotType;
                }
                break;
            case 31:
                mob.canvas.popScreenWithData(1, GameScreen.NO_ARG);
                return;
            default:
                break;
        }
        // Header phase alternates between 0 and 1 every 3000 ms.
        idleTimer += GameScreen.frameDelta;
        if (idleTimer > 3000) {
            ballPhase++;
            if (ballPhase >= 2) {
                ballPhase = 0;
            }
            idleTimer = 0;
        }
        updateTimeout();

        // Pop-ups run only while pauseFlag is 1, the panel is at rest and no sound plays, one
        // entry per frame.
        switch (pauseFlag) {
            case 1: {
                if (elevation2 != 3 || ResourceManager.getSoundPlayer().isPlaying()) {
                    break;
                }
                byte defaultHeight = popHistory();
                panelClosedY = defaultHeight;

                // A popped value of 30 ends the pop-up sequence: soft keys go off, pauseFlag
                // clears and the region is shown again. panelClosedY starts at this value.
                if (defaultHeight == 30) {
                    setSoftKeysEnabled(false);
                    pauseFlag = 0;
                    showRegion(currentState);
                    player.messageBox.parentState = null;
                    break;
                }

                int fieldRange = 2;
                int messageId = mapEventToId(defaultHeight);
                int effectBitsLocal = 0;
                // Box style bits 8, 16 or 32 by difficulty, used for award entries.
                if (mob.profile.difficulty == 0) {
                    effectBitsLocal = 8;
                } else if (mob.profile.difficulty == 1) {
                    effectBitsLocal = 16;
                } else if (mob.profile.difficulty == 2) {
                    effectBitsLocal = 32;
                }
                new StringBuffer().append("=== Record: ").append(defaultHeight).toString();
                switch (defaultHeight) {
                    // 38 and 39 show a distance with units; 38 refreshes computeShot first.
                    case 38: {
                        computeShot(mob);
                        int value = getEventValue((int) defaultHeight, mob.profile.difficulty);
                        int scaled = player.convertDistance(value, 4, player.profile.hintLevel);
                        mob.messageBox.setup(5, messageId, 19, 3, scaled, Mobile.unitSuffix);
                        mob.messageBox.dismiss();
                        break;
                    }
                    case 39: {
                        int value = getEventValue((int) defaultHeight, mob.profile.difficulty);
                        int scaled = player.convertDistance(value, 1, player.profile.hintLevel);
                        mob.messageBox.setup(5, messageId, 19, 3, scaled, Mobile.unitSuffix);
                        mob.messageBox.dismiss();
                        break;
                    }
                    case 40:
                    case 41:
                        mob.messageBox.setup(5, messageId, 19, 2, getEventValue((int) defaultHeight, mob.profile.difficulty));
                        mob.messageBox.dismiss();
                        break;
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                    case 60:
                        mob.messageBox.setup(effectBitsLocal | 4 | 1, messageId, 19, 7);
                        mob.messageBox.dismiss();
                        break;
                    // 61 passes 28 to canvas.show instead of 2.
                    case 61:
                        mob.messageBox.setup(5, messageId, 7, 4);
                        mob.messageBox.dismiss();
                        fieldRange = 28;
                        break;
                    case 62:
                        mob.messageBox.setup(effectBitsLocal | 4 | 1, messageId, 19, 8);
                        mob.messageBox.dismiss();
                        break;
                    // 63 shows the challenge point's allowed distance converted with mode 4.
                    case 63: {
                        int eventValue = mob.convertDistance(mob.course.getCoordD((byte) (mob.profile.rankA % 5), mob.profile.stageZ,
                                mob.profile.lockFlag), 4, mob.profile.hintLevel);
                        this.recordText.setLength(0);
                        this.recordText.append(Mobile.unitSuffix.toString());
                        mob.messageBox.setup(5, messageId, 19, 3, eventValue, this.recordText);
                        mob.messageBox.dismiss();
                        break;
                    }
                    case 64:
                        mob.messageBox.setup(effectBitsLocal | 4 | 1, messageId, 19, 9);
                        mob.messageBox.dismiss();
                        break;
                    default:
                        mob.messageBox.setup(5, messageId, 19, 2, getEventValue((int) defaultHeight, mob.profile.difficulty));
                        mob.messageBox.dismiss();
                        break;
                }

                // Entries without a message id show nothing and hide the soft keys.
                if (messageId != -1) {
                    setSoftKeysEnabled(true);
                    mob.canvas.show(mob.messageBox, fieldRange);
                } else {
                    setSoftKeysEnabled(false);
                }
                break;
            }
            default:
                break;
        }
        // Panel slide: 10 pixels per frame toward its target offset, then mode 3 holds it.
        switch (elevation2) {
            // Mode 1 slides in to the comparison width plus 15, or plus 5 in state 3: with
            // maxLabelWidth 40 it stops at -55.
            case 1: {
                computeShot(mob);

                aimOffset -= 10;
                if (currentState == 3) {
                    if (aimOffset < -(maxLabelWidth + 5)) {
                        aimOffset = -(maxLabelWidth + 5);
                        elevation2 = 3;
                    }
                } else if (aimOffset < -(maxLabelWidth + 10 + 5)) {
                    aimOffset = -(maxLabelWidth + 10 + 5);
                    elevation2 = 3;
                }
                break;
            }
            // Mode 2 slides in to the outcome width plus 5.
            case 2: {
                computeShot(mob);

                aimOffset -= 10;
                if (aimOffset < -(maxClubDist + 5)) {
                    aimOffset = (short) (-(maxClubDist + 5));
                    elevation2 = 3;
                }
                break;
            }
            case 3:
                return;
            case 4: {
                aimOffset = 0;
                break;
            }
            // Mode 0 slides back out to 0.
            case 0: {
                aimOffset += 10;
                if (aimOffset > 0) {
                    aimOffset = 0;
                    elevation2 = 3;
                }
                break;
            }
            default:
                break;
        }
    }

  /**
   * Maps a surface type to an x offset in the lie image in steps of 27: 2 and 3 give 27 and 54, 4
   * and 7 give 108, 5, 6 and 10 give 81, others 0. shotCount and currentPar hold the source x and
   * y that drawStatusIcons uses.
   */
  private void setClubFrame(byte clubFrame) {
    int offset = 0;
    switch (clubFrame) {
      case 1:
      default:
        offset = 0;
        break;
      case 2:
        offset = 27;
        break;
      case 3:
        offset = 54;
        break;
      case 4:
      case 7:
        offset = 108;
        break;
      case 5:
      case 6:
      case 10:
        offset = 81;
        break;
    }
    shotCount = offset;
    currentPar = 0;
  }

  /**
   * Maps a club slot to a 28-pixel frame of clubsImage: slots 3 to 12 give 28, 13 gives 56, others
   * 0; widgets 2203 and 2301 draw it.
   */
  private void setShotFrame(int shotType) {
    int offset = 0;
    switch (shotType) {
      case 0:
      case 1:
      case 2:
      default:
        offset = 0;
        break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
        offset = 28;
        break;
      case 13:
        offset = 56;
        break;
    }
    clubSrcX = offset;
    clubSrcY = 0;
  }

  /**
   * Fills the top band: light grey for half the divider height, dark grey for the next half; the
   * clip is left at the full 240 by 400 screen.
   */
  private void drawBackground(Graphics graphics) {
    graphics.setClip(0, 0, 240, 400);
    graphics.setColor(102, 102, 102);
    graphics.fillRect(0, 0, 240, backgroundSprite.height >> 1);
    graphics.setColor(52, 52, 52);
    graphics.fillRect(0, backgroundSprite.height >> 1, 240,
        backgroundSprite.height >> 1);
  }

  /**
   * Upper-cases both buffers in place and draws them side by side at y 355, then the status icons.
   */
  private void drawHeaderText(Graphics graphics) {
    String distance = distanceText2.toString();
    distanceText2.setLength(0);
    distanceText2.append(distance.toUpperCase());
    String club = clubText.toString();
    clubText.setLength(0);
    clubText.append(club.toUpperCase());
    courseSettings.drawText(graphics, distanceText2, 2, 355, 2560);
    courseSettings.drawText(graphics, clubText,
        4 + courseSettings.textWidth(distanceText2), 355, 2560);
    drawStatusIcons(graphics);
  }

  /**
   * Draws the ball frame for the difficulty bonus and the lie frame for the surface type, both at
   * the lower right.
   */
  private void drawStatusIcons(Graphics graphics) {
    int bounces = player.profile.getBonusFor(player.profile.difficulty);
    ballBigImage.drawInRegion(graphics, 216, 369, 18, ballBigImage.height,
        18 * bounces, 0);
    setClubFrame(aimState.surfaceType);
    int shots = shotCount;
    int par = currentPar;
    ballLieImage.drawInRegion(graphics, 211, 369, 27, ballLieImage.height, shots,
        par);
  }

  /**
   * Draws the info header and footer: the texts for ballPhase and lie type, then either a compass
   * frame with a number or, while aiming, the distance split into two units, then the club and its
   * distance. Soft keys are added in states 5, 6, 8 and 9.
   */
  private void drawShotInfo(Graphics graphics, boolean aiming) {
    int color = graphics.getColor();
    drawBackground(graphics);
    // While the club slider is visible the header always shows phase 0.
    if (clubSlider.visible) {
      ballPhase = 0;
    }
    switch (ballPhase) {
      case 0:
        // Phase 0: challenge types show the part's name and point progress, others string 126 and
        // fuel.
        switch (lieType) {
          case 1:
          case 5:
            distanceText2.setLength(0);
            clubText.setLength(0);
            int courseNameId =
                player.course.parts[player.profile.rankA].x;
            distanceText2.append(player.strings.getString(courseNameId));
            int index = player.course.cumulativePointIndex(player.profile.stageZ,
                player.profile.lockFlag, player.profile.rankA);
            int total = player.course.totalPointCount(player.profile.rankA);
            clubText.append(index).append('/').append(total);
            break;

          case 2:
          case 3:
          case 4:
          default:
            distanceText2.setLength(0);
            clubText.setLength(0);
            distanceText2.append(player.strings.getString(126));
            clubText.append(player.profile.fuel);
            break;
        }
        break;

      // Phase 1: the hole number and its clubDistances value.
      case 1:
        distanceText2.setLength(0);
        clubText.setLength(0);
        distanceText2.append(player.strings.getString(117)).append(" ")
            .append(player.profile.currentHole());
        clubText.append(player.strings.getString(116)).append(" ")
            .append(clubDistances[player.profile.currentHole() - 1]);
        break;
    }
    StringBuffer labelA = new StringBuffer(26);
    StringBuffer labelB = new StringBuffer(26);
    StringBuffer labelC = new StringBuffer(26);
    // Box positions are sized from sample texts with fixed digits, not from the current values.
    labelA.append(player.strings.getString(117)).append(" 00");
    labelB.append(player.strings.getString(116)).append(" 0");
    labelC.append(player.strings.getString(126)).append(" ");
    int maxWidth = Math.max(font.textWidth(labelA), font.textWidth(labelB));
    int labelWidth = Math.max(font.textWidth(labelC), maxWidth);
    backgroundSprite.drawAnchored(graphics, labelWidth, 0, 20);
    int secondX = (labelWidth << 1) + (backgroundSprite.width >> 1);
    backgroundSprite.drawAnchored(graphics, secondX, 0, 20);
    backgroundSprite.drawAnchored(graphics,
        secondX + backgroundSprite.width + (backgroundSprite.width / 2), 0, 20);
    courseSettings.drawText(
        graphics, distanceText2, labelWidth >> 1, backgroundSprite.height / 2,
        4608);
    courseSettings.drawText(graphics, clubText,
        labelWidth + (backgroundSprite.width >> 1) + (labelWidth >> 1),
        backgroundSprite.height / 2, 4608);
    // Compass frame from the angle between aim and startAngle, in 45-degree sectors with 22 added
    // for rounding. With times4 scaling throughout, a difference of -100 gives (100 + 22) / 45 =
    // 2, and +100 gives (260 + 22) / 45 = 6; anything above 7 wraps to 0.
    if (!aiming) {
      int angleDelta;
      int angleMod = (angleDelta = aimAngles.x - startAngle)
          % FixedMath.times4(360);
      // one of eight compass frames, each covering 45 degrees
      int frame;
      if ((frame = ((angleMod > 0 ? FixedMath.times4(360) - Math.abs(
          angleMod) : Math.abs(angleMod)) + FixedMath.times4(22)) / FixedMath
          .times4(45)) > 7) {
        frame = 0;
      }
      // The number beside it is bounceCount times 3600, converted with mode 3.
      int angleUnits = bounceCount * 60 * 60;
      indicatorSprite.drawInRegion(graphics, 218, (clipTop - 21) / 2, 22, 21,
          frame * 22, 0);
      int distance = player.convertDistance(angleUnits, 3,
          player.profile.hintLevel);
      distanceText2.setLength(0);
      distanceText2.append(distance).append(" ").append(Mobile.unitSuffix);
      font.textWidth(distanceText2);
      String upper = distanceText2.toString();
      distanceText2.setLength(0);
      distanceText2.append(upper.toUpperCase());
      courseSettings.drawText(graphics, distanceText2, 216,
          backgroundSprite.height / 2, 8704);
    } else {
      int dist1 = player.scene.terrain.sampleHeight(aimPoint2, aimPoint2);
      aimVector.x = FixedMath.toWhole(aimState.worldPos.x);
      aimVector.y = FixedMath.toWhole(aimState.worldPos.y);
      aimVector.z = FixedMath.toWhole(aimState.worldPos.z);
      int dist2 = player.scene.terrain.sampleHeight(aimVector, aimPoint2);
      int distanceLeft = player.convertDistance(dist1 - dist2 << 4, 2, 1);
      int raw;
      int magnitude = Math.abs(raw = player.convertDistance(
          FixedMath.sqrtFixed256(aimAngle2), 2, player.profile.hintLevel));
      StringBuffer unit;
      int major;
      int minor;
      int base;
      // split the value into a major and a minor unit
      if (player.profile.hintLevel == 1) {
        unit = player.strings.getString(125);
        major = magnitude / 100;
        minor = magnitude;
        base = 100;
      } else {
        unit = player.strings.getString(124);
        major = magnitude / 36;
        minor = magnitude;
        base = 36;
      }
      int remainder = minor % base;
      distanceText2.setLength(0);
      clubText.setLength(0);
      distanceText2.append(major).append(unit);
      clubText.append(remainder).append(Mobile.unitSuffix);
      labelA.setLength(0);
      labelA.append("00").append(unit).append(" 00").append(Mobile.unitSuffix);
      font.textWidth(labelA);
      font.textWidth(distanceText2);
      font.textWidth(clubText);
      String upper = distanceText2.toString();
      distanceText2.setLength(0);
      distanceText2.append(upper.toUpperCase());
      String upper2 = clubText.toString();
      clubText.setLength(0);
      clubText.append(upper2.toUpperCase());
      courseSettings.drawText(graphics, distanceText2, 180,
          backgroundSprite.height / 2, 2560);
      courseSettings.drawText(graphics, clubText,
          180 + courseSettings.textWidth(distanceText2) + 2,
          backgroundSprite.height / 2, 2560);
    }
    // The footer, for every lie type: the club and its distance, or the round's progress.
    {
      // Footer: the club name and its distance, from selectA or, when that is 0, the aim distance;
      // phase 1 shows stage progress or the stroke number.
      switch (ballPhase) {
        case 0:
          int shotValue;
          if ((shotValue = camera.currentClub().selectA(clubIndex2)) == 0) {
            shotValue = FixedMath.sqrtFixed256(aimAngle2) >> 4;
          }
          int shotDistance = player.convertDistance(shotValue, 0,
              player.profile.hintLevel);
          distanceText2.setLength(0);
          clubText.setLength(0);
          distanceText2.append(player.strings.getString(camera.currentClub().spare1))
              .append(" ");
          clubText.append(shotDistance).append(Mobile.unitSuffix);
          break;

        case 1:
          distanceText2.setLength(0);
          clubText.setLength(0);
          switch (lieType) {
            case 1:
              distanceText2.append(player.strings.getString(306));
              int holeLength =
                  player.course.parts[player.profile.rankA].groupCount;
              clubText.append(player.profile.stageZ).append('/')
                  .append(holeLength);
              break;

            case 5:
              distanceText2.append(player.strings.getString(131));
              holeLength =
                  player.course.parts[player.profile.rankA].groupCount;
              clubText.append(player.profile.stageZ + 1).append('/')
                  .append(holeLength);
              break;

            default:
              distanceText2.append(player.strings.getString(120)).append(" ");
              clubText.append(player.profile.getRoundCount(
                  player.profile.currentHole()) + 1);
              break;
          }
          break;
        default:
          break;
      }
      labelA.setLength(0);
      labelB.setLength(0);
      if (lieType == 1 || lieType == 5) {
        if (font.textWidth(player.strings.getString(131)) > font.textWidth(player.strings
            .getString(camera.currentClub().spare1))) {
          labelA.append(player.strings.getString(131));
        } else {
          labelA.append(player.strings.getString(camera.currentClub().spare1));
        }
      } else {
        labelA.append(player.strings.getString(camera.currentClub().spare1));
      }
      int shotAmount;
      if ((shotAmount = camera.currentClub().selectA(clubIndex2)) == 0) {
        shotAmount = FixedMath.sqrtFixed256(aimAngle2) >> 4;
      }
      int num = player.convertDistance(shotAmount, 0,
          player.profile.hintLevel);
      labelB.append("000").append(Mobile.unitSuffix);
      int maxWidth3 = font.textWidth(labelA);
      int maxWidth5 = font.textWidth(labelB);
      // Sets the club frame drawn by widget 2203.
      setShotFrame(camera.currentClubSlot());
      if (!clubSlider.visible) {
        drawHeaderText(graphics);
      }
    }
    switch (currentState) {
      case 5:
      case 8:
        player.drawSoftKeys(graphics, -1, -1, true);
        break;

      case 6:
      case 9:
        player.drawSoftKeys(graphics, -1, -1, true);
        break;

      case 7:
      default:
        break;
    }
    graphics.setColor(color);
  }

  /**
   * rankB plus the hole's value is the number of strokes on this hole, so this is true while none
   * has been counted.
   */
  private boolean isBelowThreshold() {
    return player.profile.rankB
        + clubDistances[player.profile.currentHole() - 1] < 1;
  }

  /**
   * Power meter at x 11, 100 pixels tall from y 100, filled from the bottom: power rounds to the
   * nearest 5, so 73 fills 75 and 72 fills 70. The level mark and the power text are placed the
   * same way.
   */
  private void drawPowerMeter(Graphics graphics) {
    disabledPowerBar.draw(graphics, 11, 100);
    int filled1 = (camera.power + 2) / 5 * 5;
    activePowerBar.drawInRegion(graphics, 11, 100 + (100 - filled1),
        activePowerBar.width, filled1, 0, 100 - filled1);
    int filled2 = (clampedLevel + 2) / 5 * 5;
    headerImage.drawAnchored(graphics, 11, 100 + (99 - filled2), 6);
    StringBuffer buffer;
    (buffer = new StringBuffer(26)).append(camera.power).append("%");
    int textX = 11 + (disabledPowerBar.width - font.textWidth(buffer)) / 2;
    int textY = 100 - font.getHeight(buffer) / 2;
    font.drawText(graphics, buffer, textX, textY, 2560);
  }

  /**
   * Draws percent / 10 of the arc dots, 10 at 100 percent, with sprite A for style 1 and B for
   * style 2; any other style draws none.
   */
  private void drawDotPattern(Graphics graphics, int x, int y, int percent,
      int style) {
    Sprite dotSprite;
    if (style == 1) {
      dotSprite = dotSpriteA;
    } else {
      if (style != 2) {
        return;
      }
      dotSprite = dotSpriteB;
    }
    for (int i = 0; i < 10 * percent / 100; i++) {
      dotSprite.draw(graphics, dotPoints[i].x + x, dotPoints[i].y + y);
    }
  }

  /**
   * String 307 right-aligned 2 pixels in from the screen edge, above y 340.
   */
  private void drawFooterText(Graphics graphics) {
    StringBuffer buffer = player.strings.getString(307);
    font.drawText(graphics, buffer, 240 - font.textWidth(buffer) - 2,
        340 - font.lineHeight - 2, 0);
  }

  /**
   * Draws two distances stacked at 240 plus x, each after a bar icon, with the narrower row moved
   * right by the width gap so both end together, and a divider under each. maxLabelWidth keeps the
   * wider width for the slide.
   */
  private void drawDistanceComparison(Graphics graphics, int x, int leftValue,
      int rightValue) {
    int leftDisplay = player.convertDistance(leftValue, 0,
        player.profile.hintLevel);
    logBuffer.setLength(0);
    logBuffer.append(leftDisplay).append(Mobile.unitSuffix);
    int leftWidth = font.textWidth(logBuffer);
    int rightDisplay = player.convertDistance(rightValue, 0,
        player.profile.hintLevel);
    logBuffer.setLength(0);
    logBuffer.append(rightDisplay).append(Mobile.unitSuffix);
    int rightWidth = font.textWidth(logBuffer);
    int nextY;
    Sprite endSprite;
    Graphics target;
    int originX;
    int inset;
    if (leftWidth > rightWidth) {
      maxLabelWidth = leftWidth;
      int gap = leftWidth - rightWidth;
      distanceText2.setLength(0);
      player.convertDistance(leftValue, 0, player.profile.hintLevel);
      distanceText2.append(leftDisplay).append(Mobile.unitSuffix);
      barSprite.drawInRegion(graphics, 240 + x, 327, 10, barSprite.height, 0, 0);
      font.drawText(graphics, distanceText2, 240 + x + 10, 325, 0);
      int textY = 325 + (font.lineHeight + 2);
      barEnd.draw(graphics, 240 + x, textY);
      textY += 4;
      player.convertDistance(rightValue, 0, player.profile.hintLevel);
      distanceText2.setLength(0);
      distanceText2.append(rightDisplay).append(Mobile.unitSuffix);
      barSprite.drawInRegion(
          graphics, 240 + x + gap,
          textY + 3,
          10,
          barSprite.height,
          10,
          0);
      font.drawText(graphics, distanceText2, 240 + x + 10 + gap, textY, 0);
      nextY = textY + (font.lineHeight + 2);
      endSprite = barEnd;
      target = graphics;
      originX = 240 + x;
      inset = gap;
    } else {
      maxLabelWidth = rightWidth;
      int gap = rightWidth - leftWidth;
      distanceText2.setLength(0);
      player.convertDistance(leftValue, 0, player.profile.hintLevel);
      distanceText2.append(leftDisplay).append(Mobile.unitSuffix);
      barSprite.drawInRegion(graphics, 240 + x + gap, 327, 10,
          barSprite.height,
          0, 0);
      font.drawText(graphics, distanceText2, 240 + x + 10 + gap, 325, 0);
      int textY = 325 + (font.lineHeight + 2);
      barEnd.draw(graphics, 240 + x + gap, textY);
      textY += 4;
      distanceText2.setLength(0);
      player.convertDistance(rightValue, 0, player.profile.hintLevel);
      distanceText2.append(rightDisplay).append(Mobile.unitSuffix);
      barSprite.drawInRegion(
          graphics, 240 + x,
          textY + 3,
          10,
          barSprite.height,
          10,
          0);
      font.drawText(graphics, distanceText2, 240 + x + 10, textY, 0);
      nextY = textY + (font.lineHeight + 2);
      endSprite = barEnd;
      target = graphics;
      originX = 240;
      inset = x;
    }
    endSprite.draw(target, originX + inset, nextY);
  }

    /**
     * Draws the outcome panel at 240 plus offsetX: the distance row with its icon, a divider, then
     * the band text, which for band 7 carries the over-value count, with the narrower row shifted
     * right. Slot 13 uses the second icon frame.
     */
    private void drawClubPanel(Graphics graphics, int offsetX) {
        StringBuffer parText = new StringBuffer(20);
        StringBuffer infoText = player.infoText(distanceBand);
        int frameX = 0;
        if ((camera.currentClubSlot()) == 13) {
            frameX = 20;
        }

        int labelWidth = this.font.textWidth(distanceText2) + 10;
        int infoWidth = this.font.textWidth(infoText);
        if (distanceBand == 7) {
            byte round = player.profile.cursorMode;
            int hole = player.profile.currentHoleOf(round) - 1;
            parText.append(player.profile.playerCounts[round][hole] - clubDistances[hole]).append(new StringBuffer().append(" ").append(infoText).toString());
            infoWidth = this.font.textWidth(parText);
        }
        int textY;
        int endY;
        Sprite sprite;
        int endX;
        int endOffset;
        if (labelWidth > infoWidth) {
            int shift = labelWidth - infoWidth;
            barSprite.drawInRegion(graphics, 240 +offsetX, 343, 10, barSprite.height, frameX, 0);
            this.font.drawText(graphics, distanceText2, 240 +offsetX + 10, 340, 0);
            textY = 340 + (this.font.lineHeight + 2);
            this.barEnd.draw(graphics, 240 +offsetX, textY);
            textY += 4;
            if (distanceBand != 7)
                this.font.drawText(graphics, infoText, 240 +offsetX + shift, textY, 0);
            else
                this.font.drawText(graphics, parText, 240 +offsetX + shift, textY, 0);
            textY += this.font.lineHeight + 2;
            endY = textY;
            sprite = this.barEnd;
            endX = 240 +offsetX;
            endOffset = shift;
        } else {
            int shift = infoWidth - labelWidth;
            if (distanceBand == 7)
                shift -= 2;
            barSprite.drawInRegion(graphics, 240 +offsetX + shift, 343, 10, barSprite.height, frameX, 0);
            this.font.drawText(graphics, distanceText2, 240 +offsetX + 10 + shift, 340, 0);
            textY = 340 + (this.font.lineHeight + 2);
            this.barEnd.draw(graphics, 240 +offsetX + shift, textY);
            textY += 4;
            if (distanceBand != 7)
                this.font.drawText(graphics, infoText, 240 +offsetX, textY, 0);
            else
                this.font.drawText(graphics, parText, 240 +offsetX - 2, textY, 0);
            textY += this.font.lineHeight + 2;
            endY = textY;
            sprite = this.barEnd;
            endX = 240;
            endOffset = offsetX;
        }
        sprite.draw(graphics, endX + endOffset, endY);
    }

    /**
     * Draws the end-of-round box over the scorecard: a black band centred on y 200 with dividers,
     * a title, the fuel line and the list of set flag bits as message texts, up to 10 rows sizing
     * the box. The list text is rebuilt and measured only when isMissedShot asks.
     */
    private void drawStatsPopup(Mobile mobile, Graphics graphics) {
        int count = 0;
        for (int i = 0; i < 32; i++) {
            clubIds[i] = 0;
            int bits = 0;
            if((bits = mobile.profile.flagBits & 1 << i) != 0) {
                short id = hitBitToId(bits);
                clubIds[count] = id;
                count++;
            }
        }
        int clubs = Math.min(10, count);
        int h = ((clubs + 2)+1) * this.font.lineHeight;

        mobile.scorecard.paint(graphics);

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 200 - (h >> 1) - 5, 240, h + 10);
        mobile.divider.draw(graphics, 0, 200 - (h >> 1) - 5);
        mobile.divider.draw(graphics, 0, 200 + (h >> 1) + 5);

        int textY = 200 - (h >> 1);
        int x = 240;
        if(count > 0) {
            if(font.hasArrows()) {
                x = 240 - player.handler.state.drawLeftArrow(graphics, textY + font.lineHeight+2) - 2;
            }
            if(font.hasScrollBar()) {
                x = 240 - player.handler.state.drawRightArrow(graphics, textY - 5, h) - 2;
            }
        }

        this.font.drawText(graphics, player.strings.getString(299), x >> 1, textY, 4096);
        textY += this.font.lineHeight;
        this.distanceText2.setLength(0);
        this.distanceText2.append(player.strings.getString(126)).append(": ").append(mobile.profile.fuel);
        this.font.drawText(graphics, distanceText2, x >> 1, textY, 4096);
        textY += this.font.lineHeight + 5;

        if(isMissedShot) {
            isMissedShot=false;
            debugBuffer.setLength(0);
            for(int k=0; k < count; k++) {
                debugBuffer.append(player.strings.getString(clubIds[k])).append(" ");
                debugBuffer.append(player.strings.getString(300));
                if(k < count - 1) {
                    debugBuffer.append('~');
                }
            }
            this.font.pushState();
            this.font.setBounds(x - 20, h - (this.font.lineHeight << 1));
            this.font.measure(debugBuffer);
            this.font.popState();
        }

        this.font.pushState();
        this.font.setBounds(x, h - (this.font.lineHeight << 1));
        this.font.drawText(graphics, x >> 1, textY, 4352);
        this.font.popState();

        helpButton.setVisible(false);

        player.drawSoftKeys(graphics, 19, -1, false);
    }

    /**
     * Sets a player's count for a hole to the hole's base byte plus a random delta from
     * classifyRange at the current difficulty.
     */
    private void rollStatDelta(Mobile mobile, byte round, byte hole) {
        int i = FixedMath.nextSeed(random) % 100;
        i = classifyRange(mobile.profile.difficulty, i);
        mobile.profile.playerCounts[round][hole] = mobile.gameHandler.readByte(hole);
        mobile.profile.playerCounts[round][hole] += i;
    }

    /**
     * Returns a vector opposite startAngle, scaled by bounceCount and a factor by club slot: 51
     * for slots 0 to 2, 41 for 3 to 9, 31 for 10 to 12, and 0 for other slots, which gives a zero
     * vector. The result is the shared puttVector, which the next call overwrites.
     */
    public final Point computeAimVector() {
        int i = 0;

        switch(camera.currentClubSlot()) {
            case 0:
            case 1:
            case 2:
                i = 51;
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                i = 41;
                break;

            case 10:
            case 11:
            case 12:
                i = 31;
                break;
        }
        int sinAngle = FixedMath.sin(startAngle);
        int cosAngle = FixedMath.cos(startAngle);
        puttVector.x = -(sinAngle * FixedMath.wholeToFixed(bounceCount)) * i;
        puttVector.y = -(cosAngle * FixedMath.wholeToFixed(bounceCount)) * i;
        return puttVector;
    }

    /**
     * Returns a vector at right angles to camera.angle, to one side for 1 and the other for 2,
     * scaled by 350; any other side gives zero. Shares puttVector with the other vector methods.
     */
    public final Point computeSpinVector(byte side) {
        puttVector.x = 0;
        puttVector.y = 0;
        switch(side) {
            case 1:
                puttVector.x = FixedMath.sin(camera.angle + FixedMath.times4(-90)) * 350;
                puttVector.y = FixedMath.cos(camera.angle + FixedMath.times4(-90)) * 350;
                break;

            case 2:
                puttVector.x = FixedMath.sin(camera.angle + FixedMath.times4(90)) * 350;
                puttVector.y = FixedMath.cos(camera.angle + FixedMath.times4(90)) * 350;
                break;
        }
        return puttVector;
    }

    /**
     * Arithmetic only: each component is world shifted up 4 plus screen shifted down 8, times
     * -1500, shifted down 11. Returns the shared puttVector.
     */
    public final Point projectToScreen(Vector3 world, Point screen) {
        puttVector.x = -1500 * ((world.x << 4) + (screen.x >> 8)) >> 11;
        puttVector.y = -1500 * ((world.z << 4) + (screen.y >> 8)) >> 11;
        return puttVector;
    }

    /**
     * Computes aimRange once: puts the camera straight above the hole, projects points 20 units
     * either side of its origin and keeps their pixel distance shifted down 4. Later calls return
     * at once while aimRange is above 0.
     */
    private void updateCameraBounds() {
        if(aimRange > 0) return;
        Vector3 a = new Vector3();
        Vector3 b = new Vector3();
        player.scene.mainCamera.setOrigin(FixedMath.scaleBy16(aimPoint2.x), FixedMath.scaleBy16(aimPoint2.y + FixedMath.toFixed(3)), FixedMath.scaleBy16(aimPoint2.z));
        player.scene.mainCamera.setViewAngles(0, FixedMath.times4(90));
        player.scene.mainCamera.setDistance(FixedMath.toWhole(256));
        a.set(player.scene.mainCamera.origin);
        b.set(player.scene.mainCamera.origin);
        a.x += 20;
        b.x -= 20;
        Point pixela = new Point();
        Point pixelb = new Point();
        player.scene.project(a, pixela);
        player.scene.project(b, pixelb);
        aimRange = Math.abs(pixelb.x - pixela.x >> 4);
    }

    /**
     * Turns the heading one unit at a time, at most 15 steps, until the target projects within x
     * 119 to 121, and returns the heading reached.
     */
    private int aimAt(Mobile mobile, Vector3 target) {
        int iterations = 15;
        do {
            mobile.scene.project(target, puttVector);
            if (puttVector.x > 121) {
                aimAngles.x++;
            } else if (puttVector.x < 119) {
                aimAngles.x--;
            } else {
                break;
            }
            setAimPoint(aimAngles.x, aimAngles.y);
        } while (--iterations > 0);
        return aimAngles.x;
    }

    /**
     * Loads the HUD images, derives the frame sizes from them, builds the fixed widgets and
     * soft-key buttons, then lays out the touch grid.
     */
    private void loadHudSprites() {
        backgroundSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_hud_divider.raw");
        clipTop = backgroundSprite.height;

        menuButtonSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_pause.raw");
        bannerSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_icons.raw");

        bannerFrameWidth = bannerSprite.width / 6;
        bannerFrameHeight = bannerSprite.height;

        aimRlSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_arrows_aim_rl.raw");
        aimUdSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_arrows_aim_ud.raw");
        puttImage = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_arrows_spin_rl.raw");
        bunkerImage = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_arrows_spin_ud.raw");
        buttonSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_arrows_sel.raw");

        pendingStroke = buttonSprite.width / 4;
        facing = buttonSprite.height;

        golferGridSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_grid_golfer.raw");
        pipSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_coin.raw");
        popUpSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_pop_up.raw");
        disabledPowerBar = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_dis_pow_bar.raw");
        activePowerBar = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_act_pow_bar.raw");
        headerImage = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_indicator.raw");

        // Full screen width and divider height, once the image is known.
        clubSlider = new Widget(2000, 0, 0, 240, clipTop);
        aimSlider = new Widget(2999, (120 + 10) - clipTop / 2, 0, clipTop * 2, clipTop);

        anchorItem = new Widget(2300, (60 + 30) - golferGridSprite.width / 2, 230 - golferGridSprite.height / 2, golferGridSprite.width, golferGridSprite.height);
        popUpHud = new Widget(2301, 0, 180 - popUpSprite.height / 2 - 40, 180, popUpSprite.height);

        leftButton = new Widget(2302, 0, 362, 80, 38);
        helpButton = new Widget(2303, 160, 362, 80, 38);

        // The soft-key buttons take the renderer's frame 7 size, centred on y 381; the help button
        // moves to the screen centre.
        int w = Renderer.getFrameWidth(7);
        int h = Renderer.getFrameHeight(7);
        int y = 381 - h / 2;


        leftButton.setOriginAndSize(2, y, w, h);
        helpButton.setOriginAndSize((240 - w) / 2, y, w, h);

        leftButton.setVisible(false);
        helpButton.setVisible(false);

        layoutHudWidgets();
    }

    /**
     * Builds touchGrid 0 to 12 and bottomPanel 0 to 5 with their ids, positions and sprite cell
     * sizes, each grown and clamped by clampWidget.
     */
    private void layoutHudWidgets() {
        touchGrid = new Widget[13];
        int baseY = (400 - clipTop) / 2 + clipTop;

        int w = aimRlSprite.width / 4;
        int h = aimRlSprite.height;
        int hw = w / 2;
        int hh = h / 2;
        touchGrid[0] = new Widget(2100, 30 - hw, baseY - hh, w, h);
        clampWidget(touchGrid[0], 50, 50);
        touchGrid[1] = new Widget(2101, 210 - hw, baseY - hh, w, h);
        clampWidget(touchGrid[1], 50, 50);

        w = aimUdSprite.width;
        h = aimUdSprite.height / 4;
        hw = w / 2;
        hh = h / 2;
        // The vertical arrows sit this far above and below the row's centre, so a taller divider
        // brings them closer.
        int spac = 140 - clipTop;
        touchGrid[2] = new Widget(2102, 120 - hw, baseY - spac - hh, w, h);
        clampWidget(touchGrid[2], 50, 50);
        touchGrid[3] = new Widget(2103, 120 - hw, baseY + spac - hh, w, h);
        clampWidget(touchGrid[3], 50, 50);

        w = puttImage.width / 4;
        h = puttImage.height;
        hw = w / 2;
        hh = h / 2;
        touchGrid[4] = new Widget(2104, 40 - hw, 200 - hh, w, h);
        clampWidget(touchGrid[4], 50, 50);
        touchGrid[5] = new Widget(2105, 200 - hw, 200 - hh, w, h);
        clampWidget(touchGrid[5], 50, 50);

        w = bunkerImage.width;
        h = bunkerImage.height / 4;
        hw = w / 2;
        hh = h / 2;
        spac = 100 - clipTop;
        touchGrid[6] = new Widget(2106, 120 - hw, 200 - spac - hh, w, h);
        clampWidget(touchGrid[6], 50, 50);
        touchGrid[7] = new Widget(2107, 120 - hw, 200 + spac - hh, w, h);
        clampWidget(touchGrid[7], 50, 50);

        w = pendingStroke;
        h = facing;
        hw = w / 2;
        hh = h / 2;
        touchGrid[8] = new Widget(2108, 35 - hw, 230 - hh, w, h);
        clampWidget(touchGrid[8], 50, 50);
        touchGrid[9] = new Widget(2109, 145 - hw, 230 - hh, w, h);
        clampWidget(touchGrid[9], 50, 50);
        touchGrid[10] = new Widget(2110, 35 - hw, 140 - hh, w, h);
        clampWidget(touchGrid[10], 50, 50);
        touchGrid[11] = new Widget(2111, 145 - hw, 140 - hh, w, h);
        clampWidget(touchGrid[11], 50, 50);
        touchGrid[12] = new Widget(2112, 20 - hw, 220 - hh, w, h);
        clampWidget(touchGrid[12], 50, 50);

        bottomPanel = new Widget[6];
        int bannerMinW = 48;
        int bannerMinH = 40;
        bottomPanel[0] = new Widget(2200, 0, clipTop, bannerFrameWidth, bannerFrameHeight);
        clampWidget(bottomPanel[0], bannerMinW, bannerMinH);
        bottomPanel[1] = new Widget(2201, 0, clipTop, bannerFrameWidth, bannerFrameHeight);
        clampWidget(bottomPanel[1], bannerMinW, bannerMinH);
        bottomPanel[2] = new Widget(2202, 0, clipTop, bannerFrameWidth, bannerFrameHeight);
        clampWidget(bottomPanel[2], bannerMinW, bannerMinH);
        bottomPanel[3] = new Widget(2203, 0, 400 - bannerFrameHeight, bannerFrameWidth, bannerFrameHeight);
        clampWidget(bottomPanel[3], bannerMinW, bannerMinH);

        int rightX = 240 - bannerFrameWidth;
        int bottomY = 400 - bannerFrameHeight;
        bottomPanel[4] = new Widget(2204, rightX, bottomY, bannerFrameWidth, bannerFrameHeight);
        clampWidget(bottomPanel[4], bannerMinW, bannerMinH);
        bottomPanel[5] = new Widget(2205, rightX, bottomY, bannerFrameWidth, bannerFrameHeight);
        clampWidget(bottomPanel[5], bannerMinW, bannerMinH);
    }

    // Grows the widget to the minimum touch size and keeps it inside the screen below the HUD divider.
    private void clampWidget(Widget widget, int minW, int minH) {
        int x = widget.originX;
        int y = widget.originY;
        int w = widget.width;
        int h = widget.height;
        // Example: width 30 with a minimum of 50 moves x left by 10 and becomes 50, keeping the
        // widget centred.
        if(w < minW) {
            x -= (minW - w) / 2;
            w = minW;
        }
        if(h < minH) {
            y -= (minH - h) / 2;
            h = minH;
        }
        if(x < 0) x = 0;
        if(y < clipTop) {
            y = clipTop;
        }
        if(x + w > 240) {
            x = 240 - w - 1;
        }
        if(y + h > 400) {
            y = 400 - h - 1;
        }
        widget.setBounds(x, y, w, h);
    }

    /**
     * Rebuilds the touch controls for region i, a state number. The soft keys come first, except
     * in 39; during pop-ups nothing else is added. Otherwise the club slider is always added,
     * hidden unless the region shows it, followed by the region's own arrows and icons.
     */
    public final void showRegion(int i) {
        if (player.inputBlocked)
            return;

        new StringBuffer().append("....... REG Game ").append(i).toString();

        // A new region cancels controls in use; the same region keeps them.
        if (i != lastRegion) {
            ((TouchGameCanvas)cameraStyle).cancelActiveControls();
        }
        ((TouchGameCanvas)cameraStyle).clearTouchControls();
        ((TouchGameCanvas)cameraStyle).resetInput();

        if (i != 39) {
            ((TouchGameCanvas)cameraStyle).addTouchControl(leftButton);
            ((TouchGameCanvas)cameraStyle).addTouchControl(helpButton);
        }

        lastRegion = i;

        // During pop-ups only the soft keys stay; they are enabled while a pop-up entry is up.
        if (pauseFlag == 1) {
            if (panelClosedY != 30) {
                setSoftKeysEnabled(true);
            }
            new StringBuffer().append("=== POPUP: ").append(panelClosedY).toString();
            return;
        }

        clubSlider.setVisible(false);
        ((TouchGameCanvas)cameraStyle).addTouchControl(clubSlider);

        // Outside the aim states isNetwork clears and the scene is marked for a rebuild.
        if(i != 5 && i != 9 && i != 8) {
            isNetwork = false;
            dirty = true;
        }

        switch (i) {
        default:
            break;

        case 5:
        case 8:
        case 9:
            ((TouchGameCanvas)cameraStyle).addTouchControl(aimSlider);

            dispatchBannerItem(2203);
            dispatchBannerItem(2204);

            // Region 5 shows icon 2200, 8 and 9 show 2202.
            int region = i == 5 ? 2200 : 2202;
            dispatchBannerItem(region);

            switch(menuState) {
            case 0:
            case 3:
                updateCursorPosition();
                ((TouchGameCanvas)cameraStyle).addTouchControl(anchorItem);
                break;

            case 1:
                updateCursorPosition();
                ((TouchGameCanvas)cameraStyle).addTouchControl(anchorItem);
                dispatchDpadItem(2108);
                dispatchDpadItem(2109);
                break;

            case 2:
                ((TouchGameCanvas)cameraStyle).addTouchControl(popUpHud);
                updateCursorPosition();
                ((TouchGameCanvas)cameraStyle).addTouchControl(anchorItem);
                dispatchDpadItem(2110);
                dispatchDpadItem(2111);
                break;
            }
            break;

        case 6:
            clubSlider.setVisible(true);
            ((TouchGameCanvas)cameraStyle).addTouchControl(aimSlider);
            dispatchDpadItem(2100);
            dispatchDpadItem(2101);
            dispatchDpadItem(2102);
            dispatchDpadItem(2103);
            dispatchBannerItem(2201);
            break;

        case 12:
            clubSlider.setVisible(true);
            ((TouchGameCanvas)cameraStyle).addTouchControl(aimSlider);
            dispatchDpadItem(2104);
            dispatchDpadItem(2105);
            dispatchDpadItem(2106);
            dispatchDpadItem(2107);
            dispatchBannerItem(2205);
            break;

        case 11:
        case 14:
        case 23:
        case 24:
        case 25:
            clubSlider.setVisible(true);
            ((TouchGameCanvas)cameraStyle).addTouchControl(aimSlider);
            break;

        case 20:
        case 21:
        case 22:
        case 26:
        case 28:
        case 38:
            setSoftKeysEnabled(true);
            break;
        }
    }

    /**
     * touchGrid is indexed by widget id minus 2100, so part must be an aim id from 2100 upward.
     */
    private void dispatchDpadItem(int part) {
        ((TouchGameCanvas) cameraStyle).addTouchControl(touchGrid[part - 2100]);
    }

    /**
     * bottomPanel is indexed by widget id minus 2200.
     */
    private void dispatchBannerItem(int part) {
        ((TouchGameCanvas) cameraStyle).addTouchControl(bottomPanel[part - 2200]);
    }

    /**
     * Turns touch events into synthesized key codes on the canvas or into actions; returns true
     * when handled. While pressKey holds a key, all touch is refused.
     */
    public final boolean handleButtonEvent(Widget button, short buttonState) {
        if (pendingKey != 0) {
            return false;
        }
        switch (button.id) {
            // Select buttons 2108 and 2109 also stop the idle timeout before acting like the
            // arrows.
            case 2108:
                disableIdleTimer();
                //fall through
            case 2100:
            case 2104:
                switch (buttonState) {
                    case 0x01:
                        cameraStyle.keyPressed(-315);
                        return true;
                    case 0x02:
                        resetIdleTimer();
                        cameraStyle.keyReleased(-315);
                        return true;
                }
                break;
            case 2109:
                disableIdleTimer();
                //fall through
            case 2101:
            case 2105:
                switch (buttonState) {
                    case 0x01:
                        cameraStyle.keyPressed(-316);
                        return true;
                    case 0x02:
                        resetIdleTimer();
                        cameraStyle.keyReleased(-316);
                        return true;
                }
                break;
            case 2102:
            case 2106:
                switch (buttonState) {
                    case 0x01:
                        cameraStyle.keyPressed(-313);
                        return true;
                    case 0x02:
                        cameraStyle.keyReleased(-313);
                        return true;
                }
                break;
            case 2103:
            case 2107:
                switch (buttonState) {
                    case 0x01:
                        cameraStyle.keyPressed(-314);
                        return true;
                    case 0x02:
                        cameraStyle.keyReleased(-314);
                        return true;
                }
                break;
            case 2110:
                disableIdleTimer();
                // in states 8 and 9 the key is pressed while held, otherwise on release
                if (buttonState == 4
                        && (currentState == 9
                                || currentState == 8)) {
                    cameraStyle.keyPressed(-315);
                }
                // Release: outside 8 and 9 the press is sent here, so the key arrives as a quick
                // tap.
                if (buttonState == 5) {
                    resetIdleTimer();
                    if (!(currentState == 9
                            || currentState == 8)) {
                        cameraStyle.keyPressed(-315);
                    }
                    cameraStyle.keyReleased(-315);
                    return true;
                }
                break;
            case 2111:
                disableIdleTimer();
                if (buttonState == 4
                        && (currentState == 9
                                || currentState == 8)) {
                    cameraStyle.keyPressed(-316);
                }
                if (buttonState == 5) {
                    resetIdleTimer();
                    if (!(currentState == 9
                            || currentState == 8)) {
                        cameraStyle.keyPressed(-316);
                    }

                    cameraStyle.keyReleased(-316);
                    return true;
                }
                break;

            // Icons act on release, state 5 in buttonState.
            case 2200:
                if (buttonState == 5) {
                    performAction(2);
                    return true;
                }
                break;
            case 2201:
                if (buttonState == 5) {
                    performAction(3);
                    return true;
                }
                break;
            case 2202:
                if (buttonState == 5) {
                    cameraStyle.keyPressed(-311);
                    cameraStyle.keyReleased(-311);
                    return true;
                }
                break;
            case 2203:
                if (buttonState == 5) {
                    cameraStyle.keyPressed(-318);
                    cameraStyle.keyReleased(-318);
                    return true;
                }
                break;
            // In menu 3 during states 5 and 8, icon 2204 is the swing button: state 1 starts, 2
            // cancels and 5 finishes; elsewhere a release sends -319.
            case 2204:
                if (menuState == 3 && (currentState == 5 || currentState == 8)) {
                    switch (buttonState) {
                        case 1:
                            performAction(10);
                            return true;
                        case 2:
                            performAction(12);
                            return true;
                        case 5:
                            performAction(11);
                            return true;
                    }
                } else if (buttonState == 5) {
                    cameraStyle.keyPressed(-319);
                    cameraStyle.keyReleased(-319);
                    return true;
                }
                break;
            case 2205:
                if (buttonState == 1) {
                    performAction(9);
                    return true;
                }
                break;
            // The golfer widget toggles menu 1; opening it from state 8 clears the shot and goes
            // to 9.
            case 2300:
                if (buttonState == 5) {
                    if (menuState == 1) {
                        setMenuState(0);
                    } else {
                        if (currentState == 8) {
                            camera.clearShot();
                            nextState = 9;
                        }
                        setMenuState(1);
                    }
                }
                break;
            case 2302:
                if (buttonState == 5) {
                    cameraStyle.keyPressed(-318);
                    cameraStyle.keyReleased(-318);
                    return true;
                }
                break;
            case 2303:
                if (buttonState == 5) {
                    cameraStyle.keyPressed(-319);
                    cameraStyle.keyReleased(-319);
                    return true;
                }
                break;
            case 2999:
                if (buttonState == 5) {
                    performAction(1);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Switches the aiming sub-mode: leaving menu 3 clears the shot, isDemo and isNetwork update,
     * and any change of isNetwork marks the scene dirty. The region is rebuilt and the idle timer
     * restarts even when the mode is unchanged.
     */
    public final void setMenuState(int menuState) {
        if (menuState != this.menuState) {

            if (this.menuState == 3) {
                camera.clearShot();
            }

            isDemo = currentState == 9 || currentState == 8;

            boolean wantsTime = false;
            if (currentState == 5) {
                wantsTime = menuState == 1;
            }
            if (isNetwork != wantsTime) {
                dirty = true;
                isNetwork = wantsTime;
            }
        }
        hasInput = false;
        this.menuState = menuState;
        showRegion(currentState);
        resetIdleTimer();
    }

    /**
     * Releases an expired synthesized key, then closes menus 1, 2 and 3 after 3000 ms idle.
     */
    private void updateTimeout() {
        releaseExpiredKey();
        // no timeouts
        if (idleSince == -1) {
            return;
        }
        switch (menuState) {
            // Menu 3 stays open while camera.atPeak is set; otherwise it times out like 1 and 2.
            case 3:
                if (camera.atPeak) {
                    return;
                }
            case 1:
            case 2:
                if (System.currentTimeMillis() > idleSince + 3000) {
                    setMenuState(0);
                }
                break;
        }
    }

    private void resetIdleTimer() {
        idleSince = System.currentTimeMillis();
    }

    private void disableIdleTimer() {
        idleSince = -1;
    }

    /**
     * No action runs while camera.state is 1.
     */
    private void performAction(int act) {
        // Runs a numbered action, except while camera.state is 1.
        if (camera.state == 1) {
            return;
        }
        switch (act) {
            case 0:
                break;
            // 1 clears touch input and the menu and lets the next update pop the screen.
            case 1:
                ((TouchGameCanvas) cameraStyle).clearTouchControls();
                ((TouchGameCanvas) cameraStyle).resetInput();
                Renderer.getInstance().clearMenu();
                debugMode = true;
                break;
            // 2 enters state 6 unless a swing is in progress.
            case 2:
                if (!hasInput) {
                    camera.clearShot();
                    nextState = 6;
                }
                break;
            case 3:
                nextState = 5;
                setMenuState(0);
                break;
            case 4:
                if (menuState != 3) {
                    camera.clearShot();
                    setMenuState(3);
                }
                break;
            case 6:
                nextState = 8;
                setMenuState(3);
                break;
            case 8:
                if (currentState == 8) {
                    nextState = 9;
                }
                setMenuState(2);
                break;
            case 9:
                flags |= 0x10;
                break;
            // 10 starts holding the swing once, turning off the idle timeout.
            case 10:
                if (!hasInput) {
                    hasInput = true;
                    if (camera.state != 3) {
                        aimDirection = 0;
                    }
                    camera.setHolding(true);
                    active = true;
                    disableIdleTimer();
                }
                break;
            // 11 releases it: unless the swing has finished, the menu closes to 0; then a
            // vibration when power lands within 5 of the level, such as power 78 against level 80.
            case 11:
                if (hasInput) {
                    hasInput = false;
                    if (!camera.finished) {
                        resetIdleTimer();
                        menuState = 0;
                    }
                    camera.updateSwing(true);

                    // vibrate when the power lands close to the target level
                    int powerDiff = Math.abs(camera.power - clampedLevel);
                    if (powerDiff <= 5 && clampedLevel > 0) {
                        if (player.profile.vibration == 1) {
                            SoundPlayer2.vibrate();
                        }
                    }
                }
                break;
            // 12 cancels the swing.
            case 12:
                if (hasInput) {
                    hasInput = false;
                    if (!camera.finished) {
                        resetIdleTimer();
                    }
                    camera.clearShot();
                }
                break;
        }
    }

    /**
     * Draws one touch widget by id, nothing while actionCounter is above 0.
     */
    public final void drawItem(Graphics dst, Widget ctl) {
        if (actionCounter > 0) {
            return;
        }
        switch (ctl.id) {
            case 2000:
                drawShotInfo(dst, false);
                break;

            // The arrow sheets hold four frames: highlighted widgets use frame 3 or 2, normal ones
            // 1 or 0, so each direction has its own pair.
            case 2100: {
                int col = ctl.highlighted ? 3 : 1;
                int row = 0;
                aimRlSprite.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;
            case 2101: {
                int col = ctl.highlighted ? 2 : 0;
                int row = 0;
                aimRlSprite.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;
            case 2102: {
                int col = 0;
                int row = ctl.highlighted ? 3 : 1;
                aimUdSprite.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;
            case 2103: {
                int col = 0;
                int row = ctl.highlighted ? 2 : 0;
                aimUdSprite.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;
            case 2104: {
                int col = ctl.highlighted ? 3 : 1;
                int row = 0;
                puttImage.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;
            case 2105: {
                int col = ctl.highlighted ? 2 : 0;
                int row = 0;
                puttImage.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;
            case 2106: {
                int col = 0;
                int row = ctl.highlighted ? 3 : 1;
                bunkerImage.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;
            case 2107: {
                int col = 0;
                int row = ctl.highlighted ? 2 : 0;
                bunkerImage.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;
            case 2108:
            case 2110: {
                int col = ctl.highlighted ? 2 : 0;
                int row = 0;
                buttonSprite.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;
            case 2109:
            case 2111: {
                int col = ctl.highlighted ? 3 : 1;
                int row = 0;
                buttonSprite.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;
            case 2112: {
                int col = 0;
                int row = ctl.highlighted ? 1 : 0;
                buttonSprite.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;

            // Icon widgets draw their frame from the icon sheet, with the corner pip when
            // highlighted.
            case 2200:
                if (ctl.highlighted) {
                    drawCursor(dst, ctl);
                }
                bannerSprite.drawInRegion(dst, ctl.originX, ctl.originY, bannerFrameWidth, bannerFrameHeight, 3 * bannerFrameWidth, 0);
                break;
            case 2201:
                if (ctl.highlighted) {
                    drawCursor(dst, ctl);
                }
                bannerSprite.drawInRegion(dst, ctl.originX, ctl.originY, bannerFrameWidth, bannerFrameHeight, 0 * bannerFrameWidth, 0);
                break;
            case 2202:
                if (ctl.highlighted) {
                    drawCursor(dst, ctl);
                }
                bannerSprite.drawInRegion(dst, ctl.originX, ctl.originY, bannerFrameWidth, bannerFrameHeight, 5 * bannerFrameWidth, 0);
                break;
            case 2203:
                if (ctl.highlighted) {
                    drawCursor(dst, ctl);
                }
                // 2203 draws the club frame chosen by setShotFrame at the lower left, not at the
                // widget's origin.
                clubsImage.drawInRegion(dst, 5, 400 - clubsImage.height, 28, clubsImage.height, clubSrcX, clubSrcY);
                break;
            // 2204 draws the status icons only while highlighted.
            case 2204:
                if (ctl.highlighted) {
                    drawCursor(dst, ctl);
                    drawStatusIcons(dst);
                }
                break;
            case 2205:
                if (ctl.highlighted) {
                    System.out.println("TSCTL_RESET");
                }
                if (ctl.highlighted) {
                    drawCursor(dst, ctl);
                    drawClubAndCard(Renderer.getMobile(), dst);
                }
                break;
            case 2300:
                break;
            case 2301:
                drawDistance(dst, ctl);
                break;
            case 2302:
            case 2303:
                if (ctl.highlighted) {
                    Renderer.drawImageFrame(8, dst, ctl.originX, ctl.originY, 0);
                }
                break;
            // The pause button is the left or right half of its sheet.
            case 2999: {
                int sliderStateFrame = aimSlider.highlighted ? 1 : 0;
                int sliderW = menuButtonSprite.width / 2;
                menuButtonSprite.drawInRegion(dst, 130, 0,
                        sliderW, menuButtonSprite.height,
                        sliderW * sliderStateFrame, 0);
            }
            break;
        }
    }

    /**
     * Draws the pip in the screen corner nearest the widget, partly off screen, clipped below the
     * divider.
     */
    private void drawCursor(Graphics dst, Widget ctl) {
        dst.setClip(0, clipTop, 240, 400 - clipTop);
        int cy;
        int x = ctl.originX;
        int y = ctl.originY;
        int pipSize = pipSprite.width;

        if (x < 240 / 2) {
            x = -pipSize / 4;
        } else {
            x = 240 - pipSize * 11 / 16;
        }
        if (y < 400 / 2) {
            cy = clipTop - pipSize / 4;
        } else {
            cy = 400 - pipSize * 3 / 4;
        }
        pipSprite.drawUnclipped(dst, x, cy);
    }

    /**
     * Keeps cursorX and cursorY next to anchorItem. When the flip for states 8 and 9 changes,
     * anchorItem and select buttons 8 and 9 move by 20 pixels; the very first call outside 8 and 9
     * moves nothing.
     */
    private void updateCursorPosition() {
        cursorX = anchorItem.originX + 12;
        cursorY = anchorItem.originY + 68;
        boolean flipped = currentState == 8 || currentState == 9;
        int flipChange = flipped ? 1 : 0;
        if (lastHole != flipChange) {
            // flipped while the state is 8 or 9
            int requestedOfsX = flipped ? 20 : -20;
            if (lastHole == -1 && flipChange == 0) {
                requestedOfsX = 0;
            }
            anchorItem.moveBy(anchorItem.originX + requestedOfsX, anchorItem.originY);
            cursorX = (anchorItem.originX - (anchorItem.width - 26));
            cursorY = anchorItem.originY + (anchorItem.height - 12);

            Widget hack = touchGrid[8];
            hack.moveBy(hack.originX + requestedOfsX, hack.originY);
            hack = touchGrid[9];
            hack.moveBy(hack.originX + requestedOfsX, hack.originY);

            lastHole = flipChange;
        }
    }

    /**
     * Draws the distance pop-up: its right cap at the widget's right edge, tiles leftward to the
     * screen edge, the club frame, and the club name with its distance centred on top.
     */
    private void drawDistance(Graphics dst, Widget ctl) {
        int ox;
        int bgSize = this.popUpSprite.width / 2;
        this.popUpSprite.drawInRegion(dst, ctl.originX + ctl.width - bgSize, ctl.originY, bgSize, this.popUpSprite.height, bgSize, 0);
        ox = ctl.originX + ctl.width;
        // first step skips the cap drawn above, then tile leftwards off the screen edge
        int step = bgSize * 2;
        int next;
        // With the widget at x 0 and 180 wide and half-width 30: the cap covers 150 to 180, tiles
        // go at 120, 90, 60, 30 and 0, and the loop stops when the next would be -30.
        for (; (next = ox - step) > -bgSize; ox = next, step = bgSize) {
            this.popUpSprite.drawInRegion(dst, next, ctl.originY, bgSize, this.popUpSprite.height, 0, 0);
        }
        int frameW = this.clubsImage.width / 3;
        int p = 90 - frameW / 2;
        this.clubsImage.drawInRegion(dst, p, 140 - this.clubsImage.height / 2, 28, this.clubsImage.height, clubSrcX, clubSrcY);
        int distance = camera.currentClub().selectA(clubIndex2);
        if (distance == 0) {
            distance = FixedMath.sqrtFixed256(aimAngle2);
            distance >>= 4;
        }
        distanceText.setLength(0);
        distance = player.convertDistance(distance, 0, player.profile.hintLevel);
        distanceText.append((Object) player.strings.getString(camera.currentClub().spare1)).append(" ");
        distanceText.append(distance).append((Object) Mobile.unitSuffix);
        this.courseSettings.drawText(dst, distanceText, ctl.originX + ctl.width / 2, ctl.originY, 2 | 16);
    }

    /**
     * Each soft-key button shows only when enabled and when the player has a label for that side.
     */
    public final void setSoftKeysEnabled(boolean enabled) {
        leftButton.setVisible(enabled && player.leftIndex != -1);
        helpButton.setVisible(enabled && player.rightIndex != -1);
    }

    /**
     * Presses a synthesized direction key for touch input: keyID 2 sends -315, 1 sends -316,
     * anything else is refused. Returns false, changing nothing, while another key is held or when
     * the state and menu accept no direction.
     */
    public final synchronized boolean pressKey(int keyID, boolean held) {
        // First key blocks
        if (pendingKey != 0) {
            return false;
        }
        pendingKey = 0;
        keyReleaseDeadline = -1;
        if (keyID == 2) {
            pendingKey = -315;
        } else if (keyID == 1) {
            pendingKey = -316;
        } else {
            return false;

        }
        switch (currentState) {
            case 5:
                switch (menuState) {
                    case 1:
                        cameraStyle.keyPressed(pendingKey);
                        // Menu 1 holds the key for 300 ms when held, 100 for a tap; in 8 and 9
                        // menu 2 holds 750 or 250; state 5 menu 2 presses and releases at once.
                        keyReleaseDeadline = System.currentTimeMillis() + (held ? 300 : 100);
                        return true;
                    case 2:
                        cameraStyle.keyPressed(pendingKey);
                        cameraStyle.keyReleased(pendingKey);
                        pendingKey = 0;
                        keyReleaseDeadline = -1;
                        return true;
                }
                break;
            case 9:
            case 8:
                switch (menuState) {
                    case 1:
                        cameraStyle.keyPressed(pendingKey);
                        keyReleaseDeadline = System.currentTimeMillis() + (held ? 300 : 100);
                        return true;
                    case 2:
                        cameraStyle.keyPressed(pendingKey);
                        keyReleaseDeadline = System.currentTimeMillis() + (held ? 750 : 250);
                        return true;
                }
                break;
        }
        pendingKey = 0;
        keyReleaseDeadline = -1;
        return false;
    }

    /**
     * Releases pendingKey once its deadline has passed; update calls it every frame through
     * updateTimeout.
     */
    private synchronized void releaseExpiredKey() {
        if (pendingKey != 0
                && keyReleaseDeadline != -1
                && System.currentTimeMillis() > keyReleaseDeadline) {
            keyReleaseDeadline = -1;
            cameraStyle.keyReleased(pendingKey);
            pendingKey = 0;
        }
    }
}
