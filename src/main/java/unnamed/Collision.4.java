package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

/**
 * Keeps the shot flow as numbered states: nextState requests a change and advanceState applies it,
 * running each state's entry work once.
 */
public final class Collision
  implements ValueSink, Drawable2
{
  public static final int ANGLE_MIN = FixedMath.times4(-10);
  public static final int ANGLE_MAX = FixedMath.times4(10);
  public static final int FINE_STEP = FixedMath.toFixed(-4);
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
  public boolean ballHit2;

  public boolean aimActive;

  public boolean isAnimating;
  public boolean isHooked;

  public boolean clearFlag;
  /**
   * Static, so shared by every instance.
   */
  public static long frameCounter = 0L;

  public final Point ballPos = new Point();

  public GameContext aimData = new GameContext();
  public int shotCount;

  public int clubFrameOffset;
  public int clubFrameIndex;
  public StringBuffer logBuffer = new StringBuffer(64);
  public boolean isMissedShot = false;

  public StringBuffer debugBuffer = new StringBuffer(200);
  public Mobile player;
  public ShotController camera;
  public Ball aimState;
  public final Vector3 lastPos = new Vector3();
  public final Point aimAngles = new Point();
  public final Vector3 aimPoint = new Vector3();
  public final Vector3 aimPos = new Vector3();
  public final Vector3 targetVector = new Vector3();
  public final Vector3 flagPosition = new Vector3();
  public int clampedLevel;
  public int clubIndex2;
  public boolean hitHazard;
  public byte clubIndex;
  public byte currentShotType;
  public LcgSeed random = new LcgSeed();
  /**
   * Indexed by getLossCount() - 1, one entry for each of 18 indices.
   */
  public byte[] clubDistances = new byte[18];

  public short[][] clubTable = new short[3][18];
  private TextFont font;
  private Sprite2 flagSprite;
  private Sprite2 selectedClub;
  private Sprite2 downArrowSprite;
  private Animation cardSprite;
  private StringBuffer distanceText2 = new StringBuffer(26);

  private int decay;
  private final Vector3 aimCursor = new Vector3();
  private byte lastPhase;
  public ShotState currentShot;
  public int aimOffset;
  public int elevation2;
  private int distanceBand;
  private int maxClubDist;
  public int y;
  private int bounceCount;
  private int startAngle;
  public byte currentState;
  public byte nextState;
  public byte lieType;
  private byte flags;
  public final Vector3 aimPoint2 = new Vector3();

  private byte aimMode;

  private int flagX;
  private int flagY;
  private int holeTimer;
  private String animationName;
  private byte animationFrame;
  public boolean ballLanded;
  public int lieX;
  private int aimTimer;
  private int pitchAccum;
  private int elevation;
  private int lastSlope;
  private final Vector3 center = new Vector3();
  public int maxLabelWidth;
  public boolean forceMiss;
  public short lieAngle;
  public int ballCarry;
  public int ballRoll;
  public int ballTimer;
  public int animationSpeed;
  public int animationTarget;
  private final Vector3 screenStart = new Vector3();
  private final Vector3 scratch = new Vector3();
  private final ShortTriple cameraRig = new ShortTriple();

  private final Point offset = new Point();
  private final Point puttVector = new Point();
  public short aimTilt;
  public int lastRegion = -1;
  public int actionCounter;
  public static int cursorX;
  public static int cursorY;
  private int facing;

  /**
   * Applies a queued state change: resets lieX, flagY, aimMode and flags, runs exit work for the
   * state left (3, 11, 12), then entry work for the new one.
   */
  private void advanceState(Mobile mobile) {
    // Zero means no pending transition; the call then does nothing and no field is reset.
    if (this.nextState == 0) {
      return;
    }

    this.lieX = 0;
    this.flagY = 0;

    this.aimMode = 1;

    // The previous state is kept in clubIndex before currentState moves on, so every later test of
    // clubIndex (3, 6, 7, 11, 12, 16 to 18, 32, 33) asks which state was just left, not which club
    // is chosen.
    this.clubIndex = this.currentState;
    this.currentState = this.nextState;
    // nextState is cleared before the switch, so a case that assigns it queues one more transition
    // for the next call instead of losing it; a case that returns early still leaves that queued
    // value in place.
    this.nextState = 0;

    // State 33 shows the region of currentShotType instead of its own number.
    showRegion(((this.currentState != 33) ? this.currentState : this.currentShotType));
    this.flags = 0;

    this.flagY = 0;

    switch (this.clubIndex) {
      case 3:
        this.player.world.view.setScale(FixedMath.toFixed(1));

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
      case 4:
      {
        this.actionCounter = 4;

        mobile.world.view.setScale(FixedMath.toFixed(1));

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
            // When this holds, a dialog opens and state 26 is queued; the return skips ball
            // placement and the rest of this case.
            if (mobile.progress.countInSuit(mobile.progress.getLossCount()) >= 12) {
              setSoftKeysEnabled(true);

              mobile.dialog.setup(5, 81, 19, 0);

              mobile.dialog.build();

              mobile.screens.show(mobile.dialog, 2);

              this.nextState = 26;
              return;
            }
            break;
          case 5:
            if (mobile.progress.readyFlag == 1) {
              pushHistory((byte)63);
              startSwing();

              this.scratch.x = mobile.courseData.pinX(mobile.progress.rankA, mobile.progress.stageZ, mobile.progress.lockFlag);
              this.scratch.z = mobile.courseData.pinZ(mobile.progress.rankA, mobile.progress.stageZ, mobile.progress.lockFlag);

              this.scratch.y = 0;

              // A pin at 0,0 counts as no pin, and the ball goes on the tee position instead.
              if ((this.scratch.x == 0) && (this.scratch.z == 0)) {
                this.scratch.set(mobile.world.teePos);
              }

              this.aimState.placeBall(this.scratch);
              this.camera.resetState();

              mobile.progress.readyFlag = 0;
            }
            break;
          case 1:
            pushHistory((byte)63);
            startSwing();

            if (mobile.progress.readyFlag == 0)
            {
              this.scratch.set(this.aimState.restPos);
            }
            else {
              // rankA is wrapped to 0..4 here, unlike the lie type 5 branch above.
              this.scratch.x = mobile.courseData.pinX((byte)(mobile.progress.rankA % 5), mobile.progress.stageZ, mobile.progress.lockFlag);
              this.scratch.z = mobile.courseData.pinZ((byte)(mobile.progress.rankA % 5), mobile.progress.stageZ, mobile.progress.lockFlag);

              this.scratch.y = 0;

              if ((this.scratch.x == 0) && (this.scratch.z == 0)) {
                this.scratch.set(mobile.world.teePos);
              }
            }

            this.aimState.placeBall(this.scratch);
            this.camera.resetState();

            mobile.progress.readyFlag = 0;
            break;
        }

        // shotStateFor receives the rest position in aimData.config, and whatever config holds
        // afterwards is copied back as the ball's rest position.
        this.aimData.config.set(this.aimState.restPos);

        this.currentShot = this.player.world.shotStateFor(this.aimData);

        this.cameraRig.set(this.aimData.slope);

        this.aimState.restPos.set(this.aimData.config);

        this.aimState.surfaceType = this.aimData.mode;

        this.camera.setSurface(this.aimState.surfaceType);

        this.aimState.level = (byte)this.aimState.levelFor(this.aimState.surfaceType);

        this.aimState.resetBall();

        // Surface 3 skips the angle and bounce setup and goes straight to state 7.
        if (this.aimState.surfaceType == 3) {
          this.nextState = 7;
        }
        else {
          int presetAngle = -1;
          int presetBounce = -1;

          switch (this.lieType) {
            case 1:
            case 3:
            case 4:
            case 5:
              mobile.courseData.lookupAim((byte)(mobile.progress.rankA % 5), mobile.progress.difficulty);
              presetAngle = mobile.courseData.presetAngle;
              presetBounce = mobile.courseData.presetBounce;
              break;
          }

          // -1 means the course data gave no preset, so the angle is jittered from its previous
          // value.
          if (presetAngle == -1) {
            // For a non-negative random value the offset runs from -BUTTON_Y up to BUTTON_Y - 1;
            // the modulo keeps the result within one turn in the same units.
            this.startAngle += FixedMath.nextRandom(this.random) % (BUTTON_Y << 1) - BUTTON_Y;
            this.startAngle %= FixedMath.times4(360);
            this.nextState = 5;
          }
          else {
            this.startAngle = presetAngle;
          }

          if (presetBounce == -1) {
            this.bounceCount = adjustAngle(mobile.progress.difficulty, this.bounceCount);
          }
          else {
            this.bounceCount = presetBounce;
          }

          this.nextState = 5;
        }

        this.aimCursor.set(this.aimState.restPos);

        int dx = this.aimPoint2.x - this.aimState.restPos.x;
        int dz = this.aimPoint2.z - this.aimState.restPos.z;

        this.aimAngles.x = FixedMath.angleOf(dx, dz);

        strikeBall(FINE_STEP);

        // aimPoint2 holds whole units while ball positions are fixed point, which is why state 7
        // converts worldPos with toWhole before subtracting.
        this.screenStart.x = FixedMath.fromWhole(this.aimPoint2.x);
        this.screenStart.y = FixedMath.fromWhole(this.aimPoint2.y);
        this.screenStart.z = FixedMath.fromWhole(this.aimPoint2.z);

        aimAt(mobile, this.screenStart);

        this.camera.setAngle(this.aimAngles.x, false);

        prepareShot(mobile);

        this.clampedLevel = this.camera.computeLevel(this.clubIndex2, this.aimState.surfaceType);

        this.camera.applyShot(false);

        beginPhase((byte)1);

        if (!this.aimActive) {
          applyShotState(this.player);
          return;
        }
        break;
      }
      // Sets flagX and then runs the state 8 entry work.
      case 9:
        this.flagX = 1;
        // falls through
      case 8:
        if (this.clubIndex == 7) {
          puttShot(this.camera.angle);

          this.aimState.resetBall();

          this.aimState.setAnimByDistance((byte)0, this.lastPos, this.aimState.worldPos);

          this.aimState.updateAimPoint(mobile);

          this.camera.copyPosition(this.aimState.shadowPos);

          updateCursorPosition();

          this.player.world.tracker.follow(this.aimPoint2, this.player.world, -this.aimAngles.x);
        }

        if ((this.clubIndex == 33) || (this.clubIndex == 7)) {
          this.aimPoint.x = 0;
        }

        // State 39 is entered directly, not through nextState, so only showRegion runs for it;
        // when both flags are set the second block repeats this with shot type 6.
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
      case 5:
        this.aimState.resetBall();

        this.player.world.setViewMode((byte)1);

        this.aimAngles.x = this.camera.angle;

        strikeBall(FINE_STEP);

        // Coming from state 6, targetVector keeps its current value instead of being refreshed
        // from outPos.
        if (this.clubIndex != 6) {
          this.camera.applyShot(false);

          this.targetVector.set(this.aimState.outPos);
        }

        this.camera.angle = aimAt(mobile, this.targetVector);

        strikeBall(FINE_STEP);

        updateAim(mobile);

        this.aimState.updateAimPoint(mobile);

        this.aimState.setAnimByDistance((byte)1, this.lastPos, this.aimState.worldPos);

        this.camera.copyPosition(this.aimState.shadowPos);
        updateCursorPosition();

        this.aimPoint.x = 0;
        break;
      case 6:
        this.aimTimer = 0;
        this.pitchAccum = 0;

        this.center.set(this.targetVector);

        this.aimState.resetBall();

        startFlight(mobile, 0, 0);

        applyPhase(this.lastPhase);

        // flagPosition is shifted right by 4 to reach the grid scale toGrid gives the flight
        // position, e.g. 320 becomes 20.
        this.puttVector.x = (this.flagPosition.x >> 4) - FixedMath.toGrid(this.aimState.flightPos.x);
        this.puttVector.y = (this.flagPosition.z >> 4) - FixedMath.toGrid(this.aimState.flightPos.z);

        // decay starts as minus the grid distance to the flag. The sum of squares must fit an int,
        // so each component needs a magnitude below about 32768.
        this.decay = -FixedMath.sqrtFixed256(this.puttVector.x * this.puttVector.x + this.puttVector.y * this.puttVector.y);

        classifyRange(this.aimAngles.x, BANNER_Y);

        this.flagX = 1;
        break;
      case 7:
        this.active = true;

        this.targetVector.x = FixedMath.fromWhole(this.aimPoint2.x);
        this.targetVector.y = FixedMath.fromWhole(this.aimPoint2.y);
        this.targetVector.z = FixedMath.fromWhole(this.aimPoint2.z);

        this.aimTimer = 0;
        this.pitchAccum = 0;

        this.screenStart.x = this.aimPoint2.x - FixedMath.toWhole(this.aimState.worldPos.x);
        this.screenStart.z = this.aimPoint2.z - FixedMath.toWhole(this.aimState.worldPos.z);

        this.camera.setAngle(FixedMath.angleOf(this.screenStart.x, this.screenStart.z), true);

        puttShot(this.camera.angle);

        this.elevation = FixedMath.times4(90);

        this.lastSlope = FixedMath.sqrtFixed256(distanceSquared(this.aimState.worldPos, this.targetVector));

        trackBall(this.player, 0, 0);

        // Under these conditions the flow skips state 9 and goes to 10, returning before
        // applyShot(true).
        if ((this.lieType != 1) && (this.clubIndex2 < 256) && (mobile.progress.volume == 1) && !this.aimActive && !this.isAnimating) {
          this.clearFlag = true;

          this.nextState = 10;

          this.isAnimating = false;
          return;
        }

        this.nextState = 9;

        this.camera.applyShot(true);
        break;
      case 38:
        mobile.scenes.switchTo(mobile.parTable, 20);
        break;
      case 27:
        startSwing();

        this.aimState.state = 0;

        byte hitIndex_27 = nextHitIndex(mobile, mobile.progress.getLossCount());

        // A hit index of 0 means nothing is left to play, and the flow moves to state 28.
        if (hitIndex_27 == 0) {
          this.nextState = 28;
          return;
        }

        mobile.progress.setLossCount((byte)hitIndex_27);

        this.nextState = 30;

        break;
      case 37:
        startSwing();

        this.aimState.state = 0;

        byte hitIndex_37 = nextHitIndex(mobile, mobile.progress.getLossCount());

        if (hitIndex_37 == 0) {
          this.nextState = 28;
          return;
        }

        mobile.progress.setLossCount((byte)hitIndex_37);

        this.nextState = 30;
        break;
      case 30:
        this.actionCounter = 4;
        Renderer.getInstance().clearMenu();

        setSoftKeysEnabled(false);

        this.elevation2 = 0;
        this.aimOffset = 0;
        this.currentShot = null;
        mobile.progress.lockFlag = 0;

        // When leaving state 32, the scene switch and the isHooked reset are skipped.
        if (this.clubIndex == 32) break;
        mobile.scenes.switchTo(mobile.parTable, 18);
        this.isHooked = false;

        break;
      case 2:
        switch (this.lieType) {
          case 0:
          case 2:
          case 3:
          case 4:
          case 6:
          case 7:
            this.aimState.placeBall(mobile.world.teePos);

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

        // rankB starts at minus the clubDistances entry for index getLossCount() - 1, so an entry
        // of 4 gives -4. getLossCount() must be 1 to 18 here, as the array has 18 slots.
        this.player.progress.rankB = (byte)-this.clubDistances[(mobile.progress.getLossCount() - 1)];

        this.holeTimer = 0;

        this.player.world.tracker.start(11);

        this.screenStart.x = FixedMath.toWhole(this.aimState.worldPos.x);
        this.screenStart.y = FixedMath.toWhole(this.aimState.worldPos.y);
        this.screenStart.z = FixedMath.toWhole(this.aimState.worldPos.z);

        this.aimData.config.set(this.screenStart);

        this.currentShot = this.player.world.shotStateFor(this.aimData);

        this.cameraRig.set(this.aimData.slope);

        this.screenStart.set(this.aimData.config);

        byte mode2 = this.aimData.mode;

        if (mode2 == 1) {
          this.aimState.waitingShot = true;
        }

        this.aimState.surfaceType = mode2;
        break;
      case 3:
        applyShotState(mobile);
        break;
      case 14:
        puttShot(this.aimAngles.x);
        break;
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

            int distance_16 = findLandingDistance(this.aimState.restPos, this.aimCursor);

            recordEvent(46, mobile.progress.difficulty, 0, distance_16);

            if (this.aimState.waitingShot)
            {
              recordEvent(25, mobile.progress.difficulty, this.aimState.surfaceType, 0);

              int surfaceValue = FixedMath.sqrtFixed256(distance_16) >> 4;

              recordEvent(19, mobile.progress.difficulty, surfaceValue, distance_16);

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

            if (this.aimState.isAirborneState())
            {
              this.elevation2 = 2;
              int distance_1;
              int distance = distance_1 = findLandingDistance(this.aimPoint2, this.aimCursor);

              int surfaceValue = FixedMath.sqrtFixed256(distance_1) >> 4;

              // True when rankB sits exactly one step above its start value: with an entry of 4
              // the start is -4 and this matches when rankB is -3.
              if (mobile.progress.rankB - 1 == -this.clubDistances[(mobile.progress.getLossCount() - 1)])
              {
                if (this.lieType == 0) {
                  // checksum changes only for lie type 0; here it adds rankB - 1 (for rankB -3
                  // that adds -4), and the cases below add 1, 2 or 3.
                  mobile.progress.checksum += (mobile.progress.rankB - 1);
                }

                recordEvent(24, difficulty, 0, 0);
                recordEvent(35, difficulty, 0, 0);

                this.distanceBand = 9;
              }
              else
              {
                // Values of rankB outside -3 to 12 match no case and leave distanceBand at
                // whatever it held before.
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

              if ((this.clubIndex == 17) || (this.clubIndex == 18))
              {
                recordEvent(20, difficulty, surfaceValue, distance_1);
                recordEvent(45, difficulty, 0, distance_1);
              }
              else if (this.clubIndex == 16) {
                recordEvent(48, difficulty, 0, distance);
              }

              recordEvent(28, mobile.progress.difficulty, mobile.progress.rankB, this.aimState.surfaceType);

              int textValue = this.player.convertDistance(surfaceValue, 1, this.player.progress.hintLevel);

              this.distanceText2.setLength(0);
              this.distanceText2.append(textValue).append((Object) Mobile.distanceUnit);

              StringBuffer rowText = mobile.bandLabel(this.distanceBand);

              this.maxClubDist = this.font.measure(this.distanceText2);
              // Leaves a margin of 10 after the distance text; the final width is the larger of
              // this and the label width.
              this.maxClubDist += 10;

              int labelWidth = this.font.measure(rowText);

              if (this.distanceBand == 7) {
                StringBuffer rowBuffer = new StringBuffer(64);

                byte cursorMode = this.player.progress.cursorMode;

                // getLossAt(cursorMode) must be 1 to 18 for this to index playerCounts and
                // clubDistances.
                int clubIndex = this.player.progress.getLossAt(cursorMode) - 1;

                int distance2 = this.player.progress.playerCounts[cursorMode][clubIndex] - this.clubDistances[clubIndex];

                rowBuffer.setLength(0);
                // For band 7 the label is measured with the count difference in front of it.
                rowBuffer.append(distance2).append((Object) rowText);

                labelWidth = this.font.measure(rowBuffer);
              }

              if (labelWidth > this.maxClubDist) {
                this.maxClubDist = labelWidth;
              }
            }
            else
            {
              recordEventNoDetail(3, 0, this.aimState.surfaceType);

              if (this.clubDistances[(mobile.progress.getLossCount() - 1)] == 4)
              {
                recordEvent(47, mobile.progress.difficulty, this.aimState.surfaceType, mobile.progress.countInSuit(mobile.progress.getLossCount()));
              }
            }

            recordSimpleEvent(60, mobile.progress.difficulty);
            startSwing();
            break;
        }

        // For lie types 0, 2, 3, 4, 6 and 7 the inner break only leaves the inner switch, so
        // startSwing runs here a second time after the call above.
        startSwing();
        break;
      case 12:
        // Math.abs turns the negative step into a positive view distance.
        this.player.world.view.setDistance(Math.abs(FINE_STEP));

        break;
      case 23:
        this.player.world.view.setPosition(FixedMath.scaleBy16(this.aimPoint2.x), FixedMath.scaleBy16(this.aimPoint2.y + FixedMath.toFixed(3)), FixedMath.scaleBy16(this.aimPoint2.z));

        this.player.world.view.setAngles(this.player.world.view.angles.yaw, FixedMath.times4(90));

        this.player.world.view.setDistance(FixedMath.toWhole(256));

        break;
      case 22:
        mobile.tournament.advance(mobile);

        break;
      case 25:
        this.aimState.resetBall();

        puttShot(this.aimAngles.x);

        this.player.world.tracker.follow(this.aimPoint2, this.player.world, -this.aimAngles.x);

        this.nextState = 17;
        break;
      case 11:
        // At least 4: a power of 80 gives 10, while any power below 40 gives 4.
        this.animationTarget = Math.max(this.camera.power >> 3, 4);

        this.animationSpeed = this.animationTarget;

        this.ballTimer = 0;

        return;
      case 10:
        this.aimState.resetBall();

        this.player.world.setViewMode((byte)0);

        // isHooked is set only when the count plus one is under parFor of the previous index and
        // the same lie, club and volume conditions as state 7 hold.
        if ((this.player.progress.countInSuit(this.player.progress.getLossCount()) + 1 < this.player.parTable.parFor(this.player.progress.getLossCount() - 1)) && (this.lieType != 1) && (this.clubIndex2 < 256) && (this.player.progress.volume == 1)) {
          this.isHooked = true;
        }

        this.camera.onTap();

        puttShot(this.camera.angle);

        mobile.world.project(this.aimState.worldPos, this.offset);
        this.camera.copyAim(this.offset);

        updateCursorPosition();

        mobile.world.release(this.currentShot);

        mobile.world.effects.reset();

        break;
      case 29:
        this.currentShot = null;

        int g4 = 0;

        byte b6 = 0;

        reset(mobile);

        int liAimTime = 19;

        mobile.progress.scrollSpeed = mobile.progress.cursorMode;

        mobile.progress.lastSeen = this.lieType;

        mobile.progress.bonus |= 1 << mobile.progress.cursorMode;

        mobile.progress.rankA = mobile.progress.tutorialSeen;

        loadCourseData(mobile.progress.selectedSlot);

        switch (this.lieType)
        {
          case 0:
            switch (mobile.progress.spinCount)
            {
              case 0:
                // 262143 sets bits 0 to 17, 511 bits 0 to 8 and 261632 bits 9 to 17; counts 3 and
                // 4 start empty and draw 3 or 9 random bits below.
                mobile.progress.timeLeft = 262143;
                break;
              case 1:
                mobile.progress.timeLeft = 511;
                break;
              case 2:
                mobile.progress.timeLeft = 261632;
                break;
              case 3:
                b6 = 3;
                mobile.progress.timeLeft = 0;
                break;
              case 4:
                b6 = 9;

                mobile.progress.timeLeft = 0;
                break;
              default:
                mobile.progress.timeLeft = 262143;
            }

            // pick b6 distinct random holes out of 18
            for (int i = 0; i < b6; ++i)
            {
              do {
                // Picks one of bits 0 to 17 and retries until it hits a clear bit, so each pass
                // adds a new bit. b6 must never exceed the clear bits left or the retry cannot
                // end; from an empty mask with b6 at most 9 it always finishes.
                g4 = 1 << FixedMath.nextRandom(this.random) % 18;
              }
              while ((mobile.progress.timeLeft & g4) != 0);

              mobile.progress.timeLeft |= g4;
            }
            break;
          case 1:
            // The shift binds after the subtraction, so this sets bit holeIndex - 1: a holeIndex
            // of 5 sets bit 4. rankA is wrapped to 0..4 to index rounds.
            mobile.progress.timeLeft |= 1 << mobile.courseData.rounds[(byte)(mobile.progress.rankA % 5)].holeIndex[mobile.progress.difficulty] - 1;

            mobile.progress.stageZ = -1;
            mobile.progress.lockFlag = 0;

            liAimTime = 20;
            break;
          case 2:
            mobile.progress.timeLeft = 262143;
            // 63 marks bits 0 to 5, so the loop below never visits slot 6.
            mobile.progress.bonus = 63;

            for (int i = 0; i < 7; ++i)
            {
              if (i == mobile.progress.cursorMode)
              {
                continue;
              }

              if ((mobile.progress.bonus & 1 << i) != 0)
              {
                // x % 1 is always 0, so g4 is always 1 and each marked opponent gets one round win
                // and one advanceShot.
                g4 = FixedMath.nextRandom(this.random) % 1 + 1;

                mobile.progress.roundWins[i] = (byte)g4;

                mobile.progress.setLossAt((byte)i, (byte)(mobile.progress.roundWins[i] + 1));

                for (int j = 0; j < g4; ++j) {
                  advanceShot(mobile, (byte)i, (byte)j);
                }
              }
            }

            break;
          case 3:
          {
            byte rankA_5 = mobile.courseData.rounds[mobile.progress.rankA].opponent;

            mobile.progress.timeLeft = 511;

            mobile.progress.setLossAt(rankA_5, (byte)1);
          }
            // falls through
          case 4:
          {
            // For lie type 3 execution falls in here with timeLeft 511 and a loss of 1 already
            // set; the opponent is read again from the same round.
            byte rankA_5 = mobile.courseData.rounds[mobile.progress.rankA].opponent;

            if (this.lieType == 4) {
              rankA_5 = mobile.courseData.rounds[2].opponent;

              mobile.progress.timeLeft = 261632;

              mobile.progress.setLossAt(rankA_5, (byte)10);
            }

            // When the chosen opponent is the player's own slot, the player moves to slot 6 and
            // bit 6 (64) is marked instead.
            if (mobile.progress.cursorMode == rankA_5) {
              mobile.progress.bonus |= 64;
              mobile.progress.cursorMode = 6;
            }
            else {
              mobile.progress.bonus |= 1 << rankA_5;
            }

            break;
          }
          case 5:
            if (mobile.progress.pngFound[mobile.progress.selectedSlot]) {
              mobile.courseData.loadSlot(mobile.progress.selectedSlot);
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
                b6 = 3;
                mobile.progress.timeLeft = 0;
                break;
              case 4:
                break;
              case 5:
                mobile.progress.timeLeft = mobile.progress.elapsedTicks;
            }

            // dropCount 4 is handled after the switch, giving the same 9 random bits from an empty
            // mask as spinCount 4 does above.
            if (mobile.progress.dropCount == 4) {
              b6 = 9;
              mobile.progress.timeLeft = 0;
            }

            for (int i = 0; i < b6; ++i)
            {
              do {
                g4 = 1 << FixedMath.nextRandom(this.random) % 18;
              }
              while ((mobile.progress.timeLeft & g4) != 0);

              mobile.progress.timeLeft |= g4;
            }
            break;
          case 7:
            liAimTime = 18;

            // These restore ballCarry, ballRoll and lieAngle, which state 28 stored when another
            // player shared the lead, so timeLeft becomes the single bit ballRoll.
            mobile.progress.flagBits = this.ballCarry;
            mobile.progress.timeLeft = 1 << this.ballRoll;
            mobile.progress.bonus = this.lieAngle;

            byte b7 = nextHitIndex(mobile, (byte)0);

            for (int i = 0; i < 7; ++i) {
              if (i == mobile.progress.cursorMode)
              {
                continue;
              }

              if ((mobile.progress.bonus & 1 << i) != 0)
              {
                mobile.progress.roundWins[i] = b7;

                mobile.progress.setLossAt((byte)i, (byte)(mobile.progress.roundWins[i] + 1));

                // Each marked opponent's count at that index becomes parFor plus the offset
                // classifyRange returns for a draw modulo 100.
                mobile.progress.playerCounts[i][(b7 - 1)] = mobile.parTable.parFor(b7 - 1);

                int clubIndex = FixedMath.nextRandom(this.random) % 100;

                g4 = classifyRange(mobile.progress.difficulty, clubIndex);

                mobile.progress.playerCounts[i][(b7 - 1)] += g4;
              }
            }
        }

        // No remaining hit index sends the flow to state 28 before any scene switch.
        byte b1 = nextHitIndex(mobile, (byte)0);

        if (b1 == 0) {
          this.nextState = 28;
          return;
        }

        mobile.progress.setLossCount((byte)b1);

        applyShotState(mobile);

        // liAimTime is 19 by default, 20 for lie type 1 and 18 for lie types 5 and 7.
        mobile.scenes.switchTo(mobile.parTable, liAimTime);

        break;
      case 28:
        byte b8 = 0;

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

        // The mask is read before any branch below can change it and is passed as the detail of
        // every event in this case.
        int elapsed_20 = mobile.progress.timeLeft;

        switch (this.lieType) {
          case 2:
          case 3:
          case 4:
          case 7:
            // Recomputed for every lie type in this group, but ballCarry and ballRoll are stored
            // alongside it only when the lead is shared.
            this.lieAngle = mobile.tournament.winnersMask(mobile);

            if (mobile.tournament.playerAtRank(mobile, 1) == mobile.progress.cursorMode) {
              // anyone besides the player sharing the lead
              if ((this.lieAngle ^ 1 << mobile.progress.cursorMode) > 0)
              {
                this.forceMiss = true;
                this.ballCarry = mobile.progress.flagBits;
                // For a non-negative random value this is 0 to 17, later used as a bit index into
                // timeLeft.
                this.ballRoll = (FixedMath.nextRandom(this.random) % 18);

                b8 = 11;
              }
              else {
                if ((this.lieType == 2) || (this.lieType == 7)) {
                  recordSimpleEvent(8, mobile.progress.difficulty);
                  recordSimpleEvent(9, mobile.progress.difficulty);

                  b8 = 9;
                } else {
                  recordSimpleEvent(62, mobile.progress.difficulty);
                  recordSimpleEvent(64, mobile.progress.difficulty);

                  b8 = 62;
                }
              }
            } else if ((this.lieType == 2) || (this.lieType == 7)) {
              recordSimpleEvent(8, mobile.progress.difficulty);

              b8 = 10;
            } else {
              b8 = 61;
            }

            pushHistory(b8);

            break;
          case 5:
            if (this.hitHazard) {
              b8 = 61;
            }
            else {
              recordSimpleEvent(62, mobile.progress.difficulty);
              recordSimpleEvent(64, mobile.progress.difficulty);

              // When tutorialSeen is 2, 64 is pushed before b8.
              if (mobile.progress.tutorialSeen == 2) {
                pushHistory((byte)64);
              }

              b8 = 62;
            }

            pushHistory(b8);

            applyShotState(mobile);

            break;
        }

        // Lie types 1 and 5 record none of these events.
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
      case 26:
        if ((this.lieType != 5) && (this.lieType != 1)) {
          recordEventNoDetail(4, 0, mobile.progress.rankB);

          recordEventNoDetail(5, 0, mobile.progress.rankB);

          recordSimpleEvent(57, mobile.progress.difficulty);

          recordSimpleEvent(55, mobile.progress.difficulty);
        }

        // rankB is added to fuel before it is reset to the start value for the current index;
        // swapping these lines would add the reset value instead.
        mobile.progress.fuel += mobile.progress.rankB;
        mobile.progress.rankB = (byte)-this.clubDistances[(mobile.progress.getLossCount() - 1)];

        this.aimState.state = 0;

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

              // Only marked opponents with fewer than 18 round wins advance.
              if (((mobile.progress.bonus & 1 << i) != 0) && (mobile.progress.roundWins[i] < 18))
              {
                advanceShot(mobile, (byte)i, (byte)(mobile.progress.getLossAt(i) - 1));
              }
            }

            break;
          case 3:
          case 4:
            byte b3 = mobile.courseData.rounds[mobile.progress.rankA].opponent;

            advanceShot(mobile, (byte)b3, (byte)(mobile.progress.getLossAt(b3) - 1));
        }

        startSwing();

        // Clears the 0x2 bit that state 19 reads to set ballLanded.
        mobile.progress.eventFlags = 0;

        break;
      case 32:
        this.actionCounter = 4;

        // A loss count of 0 returns to the title screen without loading any slot.
        if (mobile.progress.getLossCount() == 0) {
          mobile.screens.open(1, Menus.title);
          return;
        }

        if (mobile.progress.pngFound[mobile.progress.selectedSlot]) {
          mobile.courseData.loadSlot(mobile.progress.selectedSlot);

          loadCourseData(mobile.progress.selectedSlot);

          mobile.scenes.switchTo(mobile.parTable, 18);
          return;
        }

        mobile.screens.open(1, Menus.title);
        break;
      case 33:
        this.actionCounter = 4;

        this.player.world.view.setAngles(this.aimAngles.x, this.aimAngles.y);

        this.player.world.view.setPosition(FixedMath.toView(this.lastPos.x), FixedMath.toView(this.lastPos.y), FixedMath.toView(this.lastPos.z));

        // The camera is switched off only when the ball state is 0 and the shot type is neither 5
        // nor 6, the types states 8 and 9 set before jumping to 39.
        if ((this.aimState.state == 0) && (this.camera.shotType != 5) && (this.camera.shotType != 6)) {
          this.camera.setActive(false);
          return;
        }
        break;
    }
  }
}
