package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

/**
 * Runs the per-frame shot flow: input acceleration, the numbered shot states, record pop-ups and
 * the sliding info panel.
 */
public final class Collision implements ValueSink, EventHandler {
    /**
     * Angle limits are passed through times4. ANGLE_MIN and ANGLE_MAX bound how far the camera may
     * turn from the aim in state 5.
     */
    public static final int ANGLE_MIN = FixedMath.times4(-10);
    public static final int ANGLE_MAX = FixedMath.times4(10);
    public static final int FINE_STEP = FixedMath.toFixed(-4);
    public static final int COARSE_STEP = FixedMath.toFixed(-4);
    public static final int ANGLE_25 = FixedMath.times4(25);
    public static final int ANGLE_5 = FixedMath.times4(5);
    public static final int ANGLE_18 = FixedMath.times4(18);
    public static final int ANGLE_20 = FixedMath.times4(20);
    public static final int ANGLE_45 = FixedMath.times4(45);
    public static final int ANGLE_135 = FixedMath.times4(135);
    public byte stateCode;
    private int counter;
    public boolean enabled = true;
    public boolean visible;
    public byte pendingState;
    public boolean ballHit2;
    public boolean aimActive;
    public boolean isAnimating;
    public boolean canReplay;
    public boolean replayBlocked;
    public static long startTime = 0L;
    public final Vec2 basePoint = new Vec2();
    public History history = new History();
    public int baseValue;
    public int extraValue;
    public StringBuffer textBuffer = new StringBuffer(64);
    public short[] clubIds = new short[32];
    public StringBuffer messageBuffer = new StringBuffer(200);
    public Mobile player;
    public Camera camera;
    public AimState aimState;
    public final Vec3 lastPos = new Vec3();
    public final Vec2 aimAngles = new Vec2();
    public final Vec3 aimPos = new Vec3();
    public int chargeLevel;
    public final Vec3 targetVector = new Vec3();
    public int clubIndex2;
    public boolean hitHazard;
    public byte surfaceType;
    public byte currentShotType;
    /**
     * Indexed by strokes() - 1 in state 30, so 18 entries cover strokes 1 to 18.
     */
    public byte[] clubDistances = new byte[18];
    public short[][] clubTable = new short[3][18];
    private Overlay overlay;
    private Panel panel;
    private Animation aimAnim;
    private Animation aimBobPrimary;
    private Animation flagAnim;
    private Animation arrowUp;
    private Animation arrowDown;
    private Animation cardSprite;
    private Label leftLabel;
    private Label rightLabel;
    private StringBuffer recordText = new StringBuffer(10);
    private final Vec3 aimCursor = new Vec3();
    public byte pauseFlag;
    public int aimOffset;
    public int elevation2;
    private int shotSlot;
    private int maxClubDist;
    public int posY;
    public byte currentState;
    public byte nextState;
    public byte lieType;
    private byte flags;
    public final Vec3 aimPoint2 = new Vec3();
    private int idleTimer;
    private byte ballPhase;
    private byte aimMode;
    private int flagX;
    private int flagY;
    private int holeTimer;
    private String animationName;
    private byte animationFrame;
    public static boolean debugMode;
    public boolean ballLanded;
    public int lieX;
    public int maxLabelWidth;
    public boolean forceMiss;
    private final Vec2 puttVector = new Vec2();
    public byte buttonFlags;
    public int auxCount;
    public int auxLimit;
    public int auxIndex;
    private GameScreen cameraStyle;
    /**
     * 30 is the value that ends the record pop-up sequence.
     */
    public byte lastRecord = 30;
    public int tick;

    // Per-frame update: timers, input, the shot state machine and record pop-ups
    public final void update(Mobile mob) {
        // Nothing advances, not even timers or pop-ups, while in state 1 or unless chargeLevel is
        // exactly 100.
        if (currentState == 1) {
            return;
        }
        if (chargeLevel != 100) {
            return;
        }

        if (debugMode) {
            cameraStyle.logScreenStack();
            Renderer.getInstance().clearMenu();
            mob.controller.resetState();
            debugMode = false;
        }

        camera.updateFrame(mob);
        aimState.update(mob);

        // While a transition is pending, input, timers and the state machine stay frozen.
        if (nextState != 0) {
            return;
        }
        // This is the shared per-state timer. Each case compares it against its own thresholds
        // (100, 400, 1500, 2500).
        lieX += GameScreen.frameDelta;

        if (flags != 0 || buttonFlags != 0) {
            flagY += GameScreen.frameDelta;
        }
        // Holding a direction accelerates the step flagX. Every time flagY passes 100, aimMode
        // rises by one, up to 20. In state 9, flagX grows by 1 until it passes 5, then by 3 until
        // it passes 15, then by 5. Example: 0 to 6 in six rises, then 9, 12, 15, 18, then 23.
        // Other states add 16. Growth stops once flagX reaches 1024, so the most it can reach is
        // 1039. After aimMode reaches 20, flagY is no longer reset here.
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

        // Each bit pushes along the aim heading turned by -90, +90, 0 and 180 degrees, all scaled
        // through times4. The accelerated flagX is the push strength.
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

        switch (currentState) {
            case 3:
                nextState = 4;
                break;
            case 26:
                if (pauseFlag == 0 && lieX > 100) {
                    byte strokeResult = evaluateStroke(mob, mob.playerState.strokes());
                    switch (lieType) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 6:
                            // Values 0 to 6 are refreshed from valueAt. Every masked index other
                            // than the selected one is raised by one, capped at 18.
                            for (int index = 0; index < 7; index++) {
                                mob.playerState.values[index] = mob.playerState.valueAt(index);
                                if (index != mob.playerState.selectedIndex && (mob.playerState.mask & 1 << index) != 0) {
                                    int value;
                                    if ((value = mob.playerState.values[index] + 1) > 18) {
                                        value = 18;
                                    }
                                    mob.playerState.setValue((byte) index, (byte) value);
                                }
                            }
                            break;
                        case 7:
                            mob.playerState.values[mob.playerState.selectedIndex] = mob.playerState.valueAt(mob.playerState.selectedIndex);
                            break;
                        default:
                            break;
                    }
                    if (aimActive) {
                        // A replay is offered at most once per canReplay, never for lie type 1,
                        // and not while replayBlocked. Declining clears the block.
                        if (lieType != 1 && canReplay && !replayBlocked) {
                            canReplay = false;
                            nextState = 39;
                            showRegion(currentState);
                            camera.setMode((byte) 5);
                        } else {
                            replayBlocked = false;
                            nextState = 4;
                        }
                        if (strokeResult == 0) {
                            switch (lieType) {
                                case 0:
                                case 2:
                                case 6:
                                case 7:
                                    Renderer.getInstance().clearMenu();
                                    pendingState = 22;
                                    break;
                                default:
                                    Renderer.getInstance().clearMenu();
                                    pendingState = 28;
                                    break;
                            }
                            // This break leaves case 26 outright, so a zero stroke result never
                            // reaches playerState.apply or applyShotState below.
                            break;
                        }
                        pendingState = 30;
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
                        nextState = 30;
                    }
                    if (strokeResult != 0) {
                        mob.playerState.apply((byte) strokeResult);
                    }
                    applyShotState(mob);
                }
                break;
            // flags bits 8 and 4 move along x and bits 1 and 2 along y, using the accelerated
            // flagX as the step size.
            case 9:
                if ((flags & 8) != 0) {
                    adjustSwing(mob, -flagX, 0);
                }
                if ((flags & 4) != 0) {
                    adjustSwing(mob, flagX, 0);
                }
                if ((flags & 1) != 0) {
                    adjustSwing(mob, 0, -flagX);
                }
                if ((flags & 2) != 0) {
                    adjustSwing(mob, 0, flagX);
                }
                break;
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
                aimDownRange();
                aimState.updateAimPoint(mob);
                break;
            }
            case 10:
                aimState.setAnimByDistance((byte) 0, lastPos, aimState.worldPos);
                aimState.updateAimPoint(mob);
                if (aimState.isAirborneState()) {
                    nextState = 18;
                }
                break;
            case 11: {
                if (camera.state == 1) {
                    // Undoes this frame's increment of lieX, so the timer pauses while
                    // camera.state is 1.
                    lieX -= GameScreen.frameDelta;
                }
                // Both the state timer and the flight time must pass their limits. velocity then
                // restarts from the stored impulse with airTime cleared.
                if (lieX > 400 && aimState.flightTime > 1500) {
                    nextState = 12;
                    aimState.airTime = 0;
                    aimState.velocity.set(aimState.impulse);
                }
                // holeTimer only counts once the ball has settled and the panel is at rest
                // (elevation2 3). After it passes 1000 the state moves to 16. It is cleared again
                // only in state 30.
                if (aimState.isSettled() && elevation2 == 3) {
                    holeTimer += GameScreen.frameDelta;
                }
                if (holeTimer > 1000) {
                    nextState = 16;
                } else {
                    // Any bounce starts the panel sliding out (elevation2 1, handled at the end of
                    // update).
                    if (aimState.bounceCount > 0) {
                        elevation2 = 1;
                    }
                    aimState.updateAimPoint(mob);
                    aimState.setAnimByDistance((byte) 1, lastPos, aimState.worldPos);
                    // puttVector is a reused field, cleared to zero before each projection.
                    puttVector.x = 0;
                    puttVector.y = 0;
                    mob.world.project(aimCursor, puttVector);
                    camera.copyAim(puttVector);
                    resetPlayer();
                }
                break;
            }
            case 14:
                if (aimState.isSettled()) {
                    nextState = 17;
                }
                puttShot(aimAngles.x);
                aimState.updateAimPoint(mob);
                aimState.setAnimByDistance((byte) 0, lastPos, aimState.worldPos);
                break;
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
                    // lieX was already advanced above, so subtracting here when no direction flag
                    // is set cancels it. In states 12 and 35 this timer runs only while a
                    // direction is held.
                    if (flags == 0) {
                        lieX -= GameScreen.frameDelta;
                    }
                    // Spin card animation
                    if (lieX > 100 && aimState.bounceCount == 0) {
                        lieX -= 100;
                        aimState.setSpin(aimAngles.x, flags);
                        // The card sprite is reloaded only when the spin type changes. Unlisted
                        // types fall back to "s0", the same as 0x10.
                        if (aimState.spinType != animationFrame) {
                            switch (aimState.spinType) {
                                case 0x01 ->
                                    animationName = "s4";
                                case 0x02 ->
                                    animationName = "s6";
                                case 0x04 ->
                                    animationName = "s2";
                                case 0x05 ->
                                    animationName = "s1";
                                case 0x06 ->
                                    animationName = "s3";
                                case 0x08 ->
                                    animationName = "s8";
                                case 0x09 ->
                                    animationName = "s7";
                                case 0x0a ->
                                    animationName = "s9";
                                case 0x10 ->
                                    animationName = "s0";
                                default ->
                                    animationName = "s0";
                            }
                            cardSprite.load(animationName);
                        }
                        animationFrame = aimState.spinType;
                    }
                    // On surface type 3 the far plane is 8; otherwise it is the magnitude of
                    // FINE_STEP.
                    int bounceSpeed = (aimState.surfaceType == 3) ? 8 : Math.abs(FINE_STEP);
                    mob.world.view.setFarPlane(bounceSpeed);
                    // State 35 shares this branch but skips chipShot.
                    if (currentState != 35) {
                        chipShot(COARSE_STEP);
                    }
                    aimState.updateAimPoint(mob);
                    aimState.setAnimByDistance((byte) 1, lastPos, aimState.worldPos);
                    puttVector.x = 0;
                    puttVector.y = 0;
                    mob.world.project(aimCursor, puttVector);
                    camera.copyAim(puttVector);
                    resetPlayer();
                }
                break;
            }
            case 5: {
                boolean moved = false;
                if ((flags & 1) != 0) {
                    camera.adjustAngle(-aimMode, false);
                    // Once the camera has turned more than ANGLE_MIN (or ANGLE_MAX below) away
                    // from the aim, the aim is dragged along with it.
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
                        // The nudge is half the camera-to-aim difference, or the whole difference
                        // when halving gives zero. Examples: 10 gives 5, then 5 gives 2, 3 gives 1
                        // and 1 gives 1. The shift rounds toward negative infinity, so -5 gives -3
                        // and -1 stays -1. The step is therefore never zero while any difference
                        // remains.
                        blend = ((blend >> 1) != 0) ? (blend >> 1) : blend;
                        nudgeAim(blend, 0);
                        moved = strikeBall(FINE_STEP);
                    }
                }
                // The aim point is recomputed only when strikeBall reports movement.
                if (moved) {
                    aimState.updateAimPoint(mob);
                }
                camera.copyAim(aimState.shadowPos);
                resetPlayer();
                break;
            }
            // There is no break here. State 16 falls through to 19 unless statusBits bit 2 is set
            // and lieX is still under 2500, so that bit holds it for at most 2500 units.
            case 16:
                if (lieX < 2500 && (player.playerState.statusBits & 2) != 0) {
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
                            if (aimState.isAirborneState()) {
                                // Only shot slots 1 to 3 and 9 mark the aim as active for state
                                // 26.
                                if ((shotSlot > 0 && shotSlot <= 3) || shotSlot == 9) {
                                    aimActive = true;
                                }
                                nextState = 26;
                                break;
                            }
                            // On surfaces 17 and 18, ballHit2 sends the shot to 26 and is
                            // consumed. Otherwise an index below 256 starts the animation.
                            if (surfaceType == 17 || surfaceType == 18) {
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
                        case 5: {
                            boolean next_nextStage = false;
                            boolean ballHit = false;
                            short allowedLie = mob.course.radiusAt(mob.playerState.hole, mob.playerState.stage, mob.playerState.step);

                            int outDist = 0;
                            // The target rule depends on allowedLie. At -16 the ball must rest on
                            // surface type 3; at 0 being in the airborne state is enough;
                            // otherwise the rest distance to aimPoint2 must be within allowedLie.
                            // outDist is assigned only in that last branch and stays 0 otherwise.
                            // The >> 4 divides the root by 16, so 160 becomes 10.
                            if ((allowedLie == -16) ? aimState.surfaceType == 3
                                    : allowedLie == 0 ? aimState.isAirborneState()
                                            : (outDist = FixedMath.sqrtFixed256(squaredDistance(aimState.restPos, aimPoint2)) >> 4) <= allowedLie) {
                                ballHit = true;
                            }

                            // ballHit2 forces a hit whatever the distance and is cleared.
                            if (ballHit2) {
                                ballHit = true;
                                ballHit2 = false;
                            }

                            int followState;
                            if (ballHit) {
                                mob.playerState.outcome = 1;
                                next_nextStage = true;
                                mob.playerState.step++;
                                // When step reaches the stage's limit the flow goes to 26. The
                                // next-stage message is dropped when this was the last stage.
                                if (mob.playerState.step >= mob.course.sections[mob.playerState.hole].limits[mob.playerState.stage]) {
                                    if (mob.playerState.stage + 1 >= mob.course.sections[mob.playerState.hole].count) {
                                        next_nextStage = false;
                                    }
                                    followState = 26;
                                } else {
                                    followState = 4;
                                }
                            } else {
                                followState = 4;
                            }
                            int oobDistance = mob.course.sections[mob.playerState.hole].budget - mob.playerState.spent();
                            int distanceFromOrigin = mob.course.totalLength((int) mob.playerState.hole);
                            int distanceToBall = mob.course.distanceTo((int) mob.playerState.stage,
                                    (int) mob.playerState.step, (int) mob.playerState.hole);
                            // This check runs after the hit test and overrides its follow state.
                            // Example: totalLength 10 and distanceTo 4 leave 7; a budget of 12
                            // with 6 spent leaves 6. Since 7 > 6 the shot goes to state 28 and
                            // hitHazard is set. Otherwise the next-stage message is shown only
                            // when a stage boundary was crossed and further stages remain.
                            if (distanceFromOrigin - (distanceToBall - 1) > oobDistance) {
                                followState = 28;
                                this.hitHazard = true;
                            } else if (next_nextStage) {
                                setSoftKeysEnabled(true);
                                mob.messageBox.setup(5, 279, 19, 0);
                                mob.messageBox.layout();
                                mob.controller.show(mob.messageBox, 2);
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
            case 28:
                if (pauseFlag == 1) {
                    break;
                }

                switch (lieType) {
                    case 1:
                    case 5: {
                        // hitHazard is copied before reset and applyShotState run, so those calls
                        // cannot change which branch is taken.
                        boolean ballHit = hitHazard;
                        reset(mob);
                        applyShotState(mob);

                        if (ballHit) {
                            nextState = 31;
                            break;
                        }
                        // Attempts are capped: reaching 3 pins attempt at 2 and ends in state 31.
                        // attempt then indexes course.sections, so entries 0 to 2 are read.
                        mob.playerState.attempt++;
                        if (mob.playerState.attempt >= 3) {
                            mob.playerState.attempt = 2;
                            nextState = 31;
                            break;
                        }
                        // Section kinds 0 to 4 map to lie types 1, 3, 4, 2 and 5. Any other kind
                        // keeps the current lieType.
                        switch (mob.course.sections[mob.playerState.attempt].kind) {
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
                        nextState = 29;
                        break;
                    }
                    case 2:
                    case 7:
                        // Only the exit code changes here; nextState is left as it is.
                        if (forceMiss) {
                            mob.exitCode = -6;
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 29:
                nextState = 2;
                break;
            case 30: {
                // strokes() must be between 1 and 18, because clubDistances holds 18 entries.
                player.playerState.offset = (byte) -clubDistances[mob.playerState.strokes() - 1];
                ballLanded = false;
                aimState.waitingShot = true;
                holeTimer = 0;
                aimPos.set(aimState.polarToVector(aimAngles.x, aimAngles.y));
                player.world.effects.play(11);
                // The surface is set first so that maxPower is derived from surface type 1.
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
                        nextState = 3;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 32:
                readShotState(mob);
                player.world.view.setAngles(aimAngles.x, aimAngles.y);
                player.world.view.setPosition(FixedMath.keep(lastPos.x), FixedMath.keep(lastPos.y), FixedMath.keep(lastPos.z));
                // Shot type 1 resumes at state 2; any other value is used directly as the next
                // state.
                if (currentShotType == 1) {
                    nextState = 2;
                } else {
                    nextState = currentShotType;
                }
                break;
            case 31:
                // This returns before the idle timer, the record pop-ups and the panel slide run.
                mob.controller.post(1, GameScreen.NO_ARG);
                return;
            default:
                break;
        }
        // ballPhase alternates between 0 and 1 every 3000 units of frame time.
        idleTimer += GameScreen.frameDelta;
        if (idleTimer > 3000) {
            ballPhase++;
            if (ballPhase >= 2) {
                ballPhase = 0;
            }
            idleTimer = 0;
        }
        updateTimeout();

        switch (pauseFlag) {
            case 1: {
                // Record pop-ups wait until the panel is at rest and graphics are not busy.
                if (elevation2 != 3 || ResourceManager.getGraphics().isBusy()) {
                    break;
                }
                byte defaultHeight = popHistory();
                lastRecord = defaultHeight;

                // A popped value of 30 ends the pop-up sequence: soft keys go off, pauseFlag
                // clears and the region is shown again. lastRecord starts at this value.
                if (defaultHeight == 30) {
                    setSoftKeysEnabled(false);
                    pauseFlag = 0;
                    showRegion(currentState);
                    player.messageBox.attachment = null;
                    break;
                }

                int fieldRange = 2;
                int messageId = mapEventToId(defaultHeight);
                int effectBitsLocal = 0;
                // Difficulties 0, 1 and 2 add effect bits 8, 16 and 32; any other difficulty adds
                // none. They are combined with 4 | 1, the value 5 used for the other boxes.
                if (mob.playerState.difficulty == 0) {
                    effectBitsLocal = 8;
                } else if (mob.playerState.difficulty == 1) {
                    effectBitsLocal = 16;
                } else if (mob.playerState.difficulty == 2) {
                    effectBitsLocal = 32;
                }
                new StringBuffer().append("=== Record: ").append(defaultHeight).toString();
                switch (defaultHeight) {
                    case 38: {
                        computeShot(mob);
                        int value = getEventValue((int) defaultHeight, mob.playerState.difficulty);
                        int scaled = player.computeScore(value, 4, player.playerState.level);
                        mob.messageBox.setup(5, messageId, 19, 3, scaled, Mobile.textBuffer);
                        mob.messageBox.layout();
                        break;
                    }
                    case 39: {
                        int value = getEventValue((int) defaultHeight, mob.playerState.difficulty);
                        int scaled = player.computeScore(value, 1, player.playerState.level);
                        mob.messageBox.setup(5, messageId, 19, 3, scaled, Mobile.textBuffer);
                        mob.messageBox.layout();
                        break;
                    }
                    case 40:
                    case 41:
                        mob.messageBox.setup(5, messageId, 19, 2, getEventValue((int) defaultHeight, mob.playerState.difficulty));
                        mob.messageBox.layout();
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
                        mob.messageBox.layout();
                        break;
                    case 61:
                        mob.messageBox.setup(5, messageId, 7, 4);
                        mob.messageBox.layout();
                        // Only record 61 is shown with range 28 instead of 2.
                        fieldRange = 28;
                        break;
                    case 62:
                        mob.messageBox.setup(effectBitsLocal | 4 | 1, messageId, 19, 8);
                        mob.messageBox.layout();
                        break;
                    case 63: {
                        int eventValue = mob.computeScore(mob.course.radiusAt((byte) (mob.playerState.hole % 5), mob.playerState.stage,
                                mob.playerState.step), 4, mob.playerState.level);
                        // The shared Mobile.textBuffer is copied into this class's own buffer
                        // before being handed to the message box. StringBuffer grows past its
                        // initial 10 characters as needed.
                        this.recordText.setLength(0);
                        this.recordText.append(Mobile.textBuffer.toString());
                        mob.messageBox.setup(5, messageId, 19, 3, eventValue, this.recordText);
                        mob.messageBox.layout();
                        break;
                    }
                    case 64:
                        mob.messageBox.setup(effectBitsLocal | 4 | 1, messageId, 19, 9);
                        mob.messageBox.layout();
                        break;
                    default:
                        mob.messageBox.setup(5, messageId, 19, 2, getEventValue((int) defaultHeight, mob.playerState.difficulty));
                        mob.messageBox.layout();
                        break;
                }

                // An id of -1 means no box is shown and the soft keys are turned off.
                if (messageId != -1) {
                    setSoftKeysEnabled(true);
                    mob.controller.show(mob.messageBox, fieldRange);
                } else {
                    setSoftKeysEnabled(false);
                }
                break;
            }
            default:
                break;
        }
        // The panel slides 10 per frame regardless of frame time. Case 0 slides in to 0; case 1
        // slides out to -(maxLabelWidth + 5) in state 3 and to -(maxLabelWidth + 15) otherwise;
        // case 2 slides out to -(maxClubDist + 5). Reaching the end sets 3, the rest state.
        // Example: maxLabelWidth 40 outside state 3 stops at -55 after six frames.
        switch (elevation2) {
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
            // This snaps the panel open without changing elevation2, so it stays at 0 every frame.
            case 4: {
                aimOffset = 0;
                break;
            }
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
}
