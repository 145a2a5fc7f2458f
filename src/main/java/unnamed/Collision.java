package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

public final class Collision
        implements ValueSink, Drawable2 {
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
    private int aimRange;
    public boolean active = true;
    public boolean ballHit;
    public byte animFrame;
    public boolean ballHit2;
    public boolean aimActive;
    public boolean isAnimating;
    public boolean isHooked;
    public boolean drawingInProgress;
    public boolean clearFlag;
    public static long frameCounter = 0L;
    private boolean loaded = false;
    public final Point ballPos = new Point();
    public GameContext aimData = new GameContext();
    public int shotCount;
    public int currentPar;
    public int clubFrameOffset;
    public int clubFrameIndex;
    public StringBuffer logBuffer = new StringBuffer(64);
    public short[] clubIds = new short[32];
    public boolean isMissedShot = false;
    public StringBuffer debugBuffer = new StringBuffer(200);
    public Mobile player;
    public ShotController camera;
    public Ball aimState;
    public final Vector3 lastPos = new Vector3();
    public final Point aimAngles = new Point();
    public final Vector3 aimPoint = new Vector3();
    public final Vector3 aimPos = new Vector3();
    public int chargeLevel;
    public final Vector3 targetVector = new Vector3();
    public final Vector3 flagPosition = new Vector3();
    public int clampedLevel;
    public int aimAngle2;
    public int indicatorX;
    public int clubIndex2;
    public int aimAngle3;
    public boolean hitHazard;
    public byte clubIndex;
    public byte currentShotType;
    public RandomSource random = new RandomSource();
    public byte[] clubDistances = new byte[18];
    public short[][] clubTable = new short[3][18];
    public int animTick;
    private TextRenderer font;
    private TextRenderer courseSettings;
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
    private StringBuffer nameText = new StringBuffer(26);
    private StringBuffer pathText = new StringBuffer(26);
    private StringBuffer shortText = new StringBuffer(10);
    private final Point projectedPoint = new Point();
    private final Point markerPoint = new Point();
    private int frameDelay;
    private final Vector3 workVector = new Vector3();
    private int idleTicks;
    private byte menuIndex;
    public Shot currentShot;
    public byte pauseFlag;
    public int elevation;
    public int elevation2;
    private int windSpeed;
    private int windAngle;
    public int heightOffset;
    private int bounceCount;
    private int startAngle;
    public byte currentState;
    public byte nextState;
    public byte lieType;
    private byte flags;
    public final Vector3 aimPoint2 = new Vector3();
    private int holeDistance;
    private int pinDistance;
    private byte cameraMode;
    private byte displayMode;
    private byte courseDifficulty;
    private byte aimMode;
    private int flagX;
    private int flagY;
    private int holeTimer;
    private String statusText;
    private byte hintIndex;
    public static boolean paused;
    public boolean replayActive;
    public int scoreTotal;
    private int meterX;
    private int meterY;
    private int meterWidth;
    private int meterHeight;
    private final Vector3 cameraTarget = new Vector3();
    private byte[] scoreData = new byte[28];
    private int swingTimer;
    public int swingPower;
    private Point2[] dotPoints = new Point2[10];
    public boolean forceMiss;
    public short shotFlags;
    public int powerValue;
    public int accuracyValue;
    public SoundPlayer resultScreen;
    private final Vector3 startVector = new Vector3();
    private final Vector3 endVector = new Vector3();
    private final Vector3 cameraPos = new Vector3();
    private final Vector3 cameraLook = new Vector3();
    private final Trail trail = new Trail();
    private final Point ballScreenPos = new Point();
    private final Point flagScreenPos = new Point();
    private final Point aimScreenPos = new Point();
    public byte cheatCode;
    public byte buttonFlags;
    public short windDirection;
    public int offsetX;
    public int offsetY;
    public int offsetZ;
    private GameScreen cameraStyle;
    private Sprite windIcon;
    private int windFrame;
    private Sprite meterBackground;
    private Sprite meterFill;
    private Sprite meterArrows;
    private Sprite powerBar;
    private Sprite accuracyBar;
    private Sprite spinIcon;
    private int hudX;
    private int hudY;
    private Sprite frameImage;
    private Sprite tabImage;
    private Sprite iconImage;
    private Sprite badgeImage;
    private Sprite panelImage;
    private Sprite headerImage;
    private Sprite footerImage;
    private int panelX;
    private int panelY;
    public ScreenItem titleItem;
    public ScreenItem infoItem;
    public ScreenItem promptItem;
    public ScreenItem bannerItem = new ScreenItem(2000, 0, 0, 240, 0);
    public ScreenItem optionItem = new ScreenItem(2302, 0, 0, 0, 0);
    public ScreenItem backItem = new ScreenItem(2303, 0, 0, 0, 0);
    public ScreenItem[] menuItems;
    public ScreenItem[] resultItems;
    public byte tickLimit = 30;
    public int selectedIndex = -1;
    public int menuState;
    private long lastTime;
    private boolean timerRunning;
    public int messageId;
    public boolean messageShown = false;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static int lastScore;
    public static int bestScore;
    public int pendingIndex = -1;
    public static int roundCount;
    public StringBuffer messageText = new StringBuffer();
    public int messageTimer;
    public long startTime = -1L;

    public static final int divideScaled(int value, int divisor, int shift) {
        if (divisor == 0) return 0;
        // A zero divisor yields 0 instead of throwing. value << shift overflows for large values
        // or shifts; for example, (3, 4, 8) gives 768 / 4 = 192.
        return (value << shift) / divisor;
    }

    public static final int multiplyFixed(int a, int b) {
        // Both operands carry 8 fraction bits. For example, 384 (1.5) × 512 (2.0) >> 8 = 768
        // (3.0). The raw product must fit in an int.
        return a * b >> 8;
    }

    public static final int squaredDistance(Vector3 first, Vector3 second) {
        // Only x and z are used, so height differences are ignored. Shifting right by 4 before
        // squaring keeps the sum of squares smaller.
        int dx = FixedMath.wholeToFixed(first.x - second.x) >> 4;
        int dz = FixedMath.wholeToFixed(first.z - second.z) >> 4;
        return dx * dx + dz * dz;
    }

    private static int squaredDistanceShifted(Vector3 first, Vector3 second) {
        // This computes d²/256 in pieces so the squares stay small. For example, d = 64 gives 16 ×
        // 16 >> 4 = 16, which equals 4096 / 256. Only x and z are used.
        int dx = first.x - second.x >> 2;
        int dz = first.z - second.z >> 2;
        return (dx * dx >> 4) + (dz * dz >> 4);
    }

    public static final int tanScaled(int value, int angle, int scale) {
        // The denominator is cos·sin scaled back by 256, so it is zero whenever that product lies
        // within ±255, which happens near 0° and 90°. Callers must keep the angle away from those
        // values to avoid ArithmeticException.
        int numerator = value * -scale << 8;
        int denominator = FixedMath.cos(angle) * FixedMath.sin(angle) >> 8;
        return FixedMath.sqrtFixed256(numerator / denominator);
    }

    public static final int roundNibble(int value) {
        // This rounds half up to a multiple of 16 and then drops the low four bits. For example,
        // 24 (1.5) gives 2 and 23 gives 1.
        int remainder = value & 0xF;
        if (remainder >= 8) value += 16;
        return value >> 4;
    }

    public static final int toAngleUnits(int value) {
        // This scales by 1.0936, then adds 16 when the low four bits are 8 or more, without
        // clearing them. For example, 160 gives 174, whose low bits are 14, so the result is 190.
        int raw = value * 10936 / 10000;
        int remainder = raw & 0xF;
        if (remainder >= 8) raw += 16;
        return raw;
    }

    public static final int metersToInches(int meters) {
        // This scales by 39.37 and then rounds on the low byte. For example, 10 gives 393, whose
        // low byte is 137 (128 or more), so the result is 649. meters * 3937 overflows int above
        // about 545,000.
        int raw = meters * 3937 / 100;
        int remainder = raw & 255;
        if (remainder >= 128) raw += 256;
        return raw;
    }

    public static final int kmToMiles(int km) {
        int rawFixed = FixedMath.wholeToFixed(km);
        // The value is divided by 1000 before the 0.6214 factor is applied, so its low-order
        // precision is lost before conversion.
        int resolution = rawFixed / 1000;
        int rawMiles = resolution * 6214 / 10000;
        int miles = FixedMath.toWhole(rawMiles);
        int remainder = miles & 0xF;
        if (remainder >= 8) miles += 16;
        return miles;
    }

    public static final int metersToFeet(int meters) {
        int rawFixed = FixedMath.wholeToFixed(meters);
        // This scales by 3.28; the rounding step then adds 16 when the low nibble is 8 or more.
        int rawFeet = rawFixed * 328 / 100;
        int feet = FixedMath.toWhole(rawFeet);
        int remainder = feet & 0xF;
        if (remainder >= 8) feet += 16;
        return feet;
    }

    public Collision() {
        cameraStyle = GameScreen.instance;
        aimDirection = 0;
        pauseFlag = 0;
        elevation2 = 0;
        heightOffset = FixedMath.toFixed(-5);
        aimAngles.x = FixedMath.times4(90);
        aimAngles.y = FixedMath.times4(0);
        // The seed comes from the clock, so startAngle differs between runs.
        random.seed = (int) System.currentTimeMillis();
        startAngle = FixedMath.times4(FixedMath.nextRandom(random) % 360);
        bounceCount = FixedMath.toFixed(5);
        clampedLevel = 100;
        active = true;
        currentState = 1;
        displayMode = 1;
        courseDifficulty = 1;
        aimMode = 1;
        flagX = 1;
        for (int i = 0; i < 10; i++) {
            dotPoints[i] = new Point2();
            // Ten points are placed at 0°, 9°, …, 81°. Point 0 lands on (0, 0), and later points
            // move toward negative x and negative y, tracing an arc that starts at the origin.
            dotPoints[i].x = (short) (-FixedMath.sin(FixedMath.times4(9 * i)) * 50 >> 8);
            dotPoints[i].y = (short) ((FixedMath.cos(FixedMath.times4(9 * i)) * 90 >> 8) - 90);
        }
    }

    private void loadCourseData(byte courseId) {
        StringBuffer buffer = new StringBuffer(64);
        CourseData.appendCode(courseId, buffer, false);
        if (!player.settings.builtIn[courseId]) {
            // For a course that is not built in, the code is appended again after a slash, so code
            // "ab" gives the path "ab/ab.crs"; built-in courses load "ab.crs".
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
                    int low = data[pos++] & 255;
                    int high = data[pos++] & 255;
                    clubTable[row][col] = (short) (high << 8 | low);
                }
            }
        }
    }

    /**
     * This is a staged loader: each call runs at most one stage and returns progress in 0..100, or
     * -1 on failure. Stages 35 and 45 repeat until their subtask reports 100. Stage 15 needs the
     * sprites from stage 6, and stages 35/45 need the objects built in stage 30, so the stage
     * order must be kept.
     */
    public final int updateLoading(long deltaTime) {
        Mobile mobile = Mobile.getInstance();
        switch (chargeLevel) {
            case 0:
                chargeLevel = 3;
                break;
            case 3:
                font = mobile.textRenderer;
                courseSettings = mobile.smallTextRenderer;
                chargeLevel = 6;
                break;
            case 6:
                aimSprite = (Sprite2) ResourceManager.loadResource(ResourceManager.TYPE_TEXT, "gui_aim.spr");
                aimExSprite = (Sprite2) ResourceManager.loadResource(ResourceManager.TYPE_TEXT, "gui_aimx.spr");
                flagSprite = (Sprite2) ResourceManager.loadResource(ResourceManager.TYPE_TEXT, "gui_flag.spr");
                selectedClub = (Sprite2) ResourceManager.loadResource(ResourceManager.TYPE_TEXT, "gui_up.spr");
                downArrowSprite = (Sprite2) ResourceManager.loadResource(ResourceManager.TYPE_TEXT, "gui_down.spr");
                spinSprite = (Sprite2) ResourceManager.loadResource(ResourceManager.TYPE_TEXT, "gui_spin.spr");
                new SpriteSet("swing_meter");
                new SpriteSet("swing_fill");
                new SpriteSet("swing_arrows");
                chargeLevel = 15;
                break;
            case 15:
                aimAnim = aimSprite.getAnimation("aim_bob");
                // Each animation is registered with this object and then reset, so it starts from
                // its first frame.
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
                if (camera.resetClubs() == 100) {
                    chargeLevel = 49;
                }
                break;
            case 49:
                resultScreen = new SoundPlayer(ResourceManager.getGraphics());
                chargeLevel = 50;
        }
        // A collection is requested after each stage, so objects dropped by one stage can be
        // reclaimed before the next one loads more.
        System.gc();
        if (chargeLevel < 50) {
            return chargeLevel;
        }
        StringBuffer nameBuffer = new StringBuffer(26);
        StringBuffer pathBuffer = new StringBuffer(26);
        if (!mobile.settings.builtIn[mobile.settings.courseId]) {
            CourseData.appendCode(mobile.settings.courseId, pathBuffer, false);
        }
        if (chargeLevel >= 50) {
            if (!Mobile.buildCourseName(mobile, mobile.settings.courseId, mobile.settings.currentHole(), nameBuffer)) {
                return -1;
            }
            currentShot = null;
            int status = mobile.course.load(pathBuffer.toString(), nameBuffer.toString(), mobile.settings.detailLevel);
            if (status == -1) {
                return -1;
            }
            // From stage 50 on, every call runs course.load again and maps its status from 0..100
            // onto progress 50..100. For example, status 60 gives 80, and status 100 gives 100,
            // which triggers finishLoading. A status of -1 aborts with -1.
            chargeLevel = 50 + (status >> 1);
        }
        if (chargeLevel >= 100) {
            finishLoading(mobile);
        }
        return chargeLevel;
    }

    private void finishLoading(Mobile mobile) {
        courseDifficulty = mobile.settings.difficulty;
        aimPoint2.set(mobile.course.teePosition);
        holeTimer = 0;
        // The terrain grid is created only on first use and reused on later loads.
        if (mobile.course.terrain == null) mobile.course.terrain = new TerrainGrid();
        // Detail levels 0, 1 and 2 map to terrain detail 11, 13 and 15; any other level falls back
        // to 11.
        switch (mobile.settings.detailLevel) {
            case 0:
                mobile.course.terrain.setDetail(11);
                break;
            case 1:
                mobile.course.terrain.setDetail(13);
                break;
            case 2:
                mobile.course.terrain.setDetail(15);
                break;
            default:
                mobile.course.terrain.setDetail(11);
        }
        aimState.setup(mobile.course.holeData);
        this.camera.resetState();
        updateCameraBounds();
    }

    public final boolean handleKeyPress(Mobile mobile, int key) {
        // State 1 is the loading state; no key press is handled until it ends.
        if (currentState == 1) {
            return false;
        }
        // Every handled press clears these fields to the same values reset() uses.
        flags = 0;
        flagY = 0;
        aimMode = 1;
        flagX = 1;
        // In debug mode with cheatCode 63, keys 1, 2, 5 and 6 toggle bits 4, 1, 2 and 8 of
        // buttonFlags. Any other key returns false and skips the normal handling.
        if (Mobile.debugMode && cheatCode == 63) {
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
                        // Inside the -7 branch key is never -8, so this returns false after
                        // queuing -7. States 5, 8 and 9 reach here by fall-through when menuState
                        // is not 3.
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
                // The first branch that matches decides the state change. After that the per-state
                // switch below still runs, so a single press can both stop the meter and trigger a
                // menu action.
                if (aimActive && camera.meter.level > 0) {
                    nextState = animFrame;
                    animFrame = 0;
                    aimActive = false;
                } else if (isAnimating) {
                    // The full swing (state 10) is used only with swingMode 1, a lie type other
                    // than 1, clubIndex2 below 256 and aiming inactive; every other case goes to
                    // state 4.
                    if (lieType == 1 || clubIndex2 >= 256 || player.settings.swingMode != 1 || aimActive) {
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
                        // In menu state 2, -6 only closes the menu instead of running action 8.
                        if (menuState == 2) {
                            setMenuState(0);
                        } else performAction(8);
                        break;
                    case 6:
                        performAction(0);
                        break;
                    case 22:
                        // Releasing -6 in state 22 moves to state 28, where the next release
                        // either forces a miss or starts the next shot.
                        nextState = 28;
                        break;
                    case 28:
                        // forceMiss is consumed here, so the forced miss applies to one shot only.
                        // Otherwise the shot is reset before the new shot state is applied, and
                        // the display refreshes in both branches.
                        if (forceMiss) {
                            lieType = 7;
                            nextState = 29;
                            forceMiss = false;
                        } else {
                            resetForNextShot(mobile);
                            applyShotState(mobile);
                            nextState = 31;
                        }
                        mobile.display.refresh();
                }
                break;
        }
        return false;
    }

    /**
     * This clears the same fields as a key press, and also clears the debug toggles in
     * buttonFlags.
     */
    public final void reset() {
        this.flags = 0;
        this.flagY = 0;
        this.aimMode = 1;
        this.flagX = 1;
        this.buttonFlags = 0;
    }
}
