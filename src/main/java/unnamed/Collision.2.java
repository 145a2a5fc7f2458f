package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

/**
 * Turns keys into aim, club and menu flags, draws the aim line and ball trail, and copies the shot
 * state to and from mobile.progress.
 */
public final class Collision implements ValueSink, Drawable2 {
    public static final int ANGLE_MIN = FixedMath.times4(-10);
    public static final int ANGLE_MAX = FixedMath.times4(10);
    public static final int COARSE_STEP = FixedMath.toFixed(-4);
    public static final int FINE_STEP = FixedMath.toFixed(-4);
    public static final int BANNER_Y = FixedMath.times4(25);
    public static final int LATERAL_OFFSET = FixedMath.times4(5);
    public static final int CURVE_ANGLE = FixedMath.times4(18);
    public static final int BUTTON_Y = FixedMath.times4(20);
    public static final int MAX_ANGLE = FixedMath.times4(135);

    public boolean active = true;
    public boolean ballHit;
    public boolean ballHit2;
    public boolean drawingInProgress;
    public static long frameCounter = 0L;
    public CobalaObject shotData = new CobalaObject();
    public int shotCount;
    public Mobile player;
    public ShotController camera;
    public Ball aimState;
    public final Vector3 lastPos = new Vector3();
    public final Point aimAngles = new Point();
    public final Vector3 targetVector = new Vector3();
    public int indicatorX;
    public int clubIndex2;
    public int aimAngle3;
    public byte currentShotType;
    public byte[] clubDistances = new byte[18];
    public short[][] clubTable = new short[3][18];
    public int animTick;
    private TextFont font;
    private final Vector3 aimCursor = new Vector3();
    private int angleOffset;
    private byte lastPhase;
    public int y;
    private int bounceCount;
    public byte currentState;
    public byte nextState;
    public byte lieType;
    private byte flags;
    public final Vector3 aimPoint2 = new Vector3();
    private int aimAngle;
    private final Vector3 screenStart = new Vector3();
    private final Vector3 scratch = new Vector3();
    private final ShortTriple cameraRig = new ShortTriple();
    private final Point offset = new Point();
    private final Point screenTarget = new Point();
    public byte cheatCode;
    public byte buttonFlags;
    public short aimTilt;
    /**
     * Tilt entry wraps, so any value of 201 or more resets to 0 and aimTilt stays within 0..200.
     */
    private static final int AIM_TILT_LIMIT = 201;
    private int facing;
    public int menuState;
    /**
     * Blocks the thread handling the key after each club change in state 5.
     */
    private static final long CLUB_CHANGE_PAUSE_MS = 250L;

    /**
     * Returns true for keys it takes. In state 1 every key is refused. cheatCode collects bits 1,
     * 2, 4, 8, 16 and 32 from keys 42, 49, 51, 35, 52 and 54, pressed in that order. A key of the
     * sequence pressed out of order clears it, and other keys leave it alone. At 63 the sequence
     * is complete.
     */
    public final boolean handleKey(Mobile mobile, int keyCode) {
        if(this.currentState == 1) {
            return false;
        }

        // Once the full cheat code is entered, directions set button bits and digits build the tilt value
        if(Mobile.cheatsEnabled && this.cheatCode == 63) {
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
                // Each digit key appends a decimal digit: 48 multiplies by ten and adds nothing,
                // and 49 to 57 add 1 to 9. Entering 1 then 5 gives 15.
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

            // This is checked after every key, so the value is at most 200 before the next
            // multiply, and 200 * 10 + 9 = 2009 still fits a short. For example, 20 then 5 gives
            // 205, which wraps to 0.
            if(this.aimTilt >= AIM_TILT_LIMIT) {
                this.aimTilt = 0;
            }

            // Keys not handled above go on to the normal handling below, even with the code
            // complete.
            if(handled > 0) {
                return true;
            }
        }

        switch(keyCode) {
        case -8:
            return true;
        case -7:
            // With the code complete, this key launches through aimState and clears the code
            // instead of doing its state action.
            if(Mobile.cheatsEnabled && this.cheatCode == 63) {
                this.aimState.tryLaunch();
                this.cheatCode = 0;
                return true;
            }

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
            if(Mobile.cheatsEnabled && this.cheatCode == 63) {
                this.bounceCount = 0;
                this.cheatCode = 0;
                return true;
            }
            break;
        case 1:
        case 50:
            if(Mobile.cheatsEnabled && this.cheatCode == 63) {
                return true;
            }

            switch(this.currentState) {
            case 6:
            case 12:
                this.flags = (byte)(this.flags | 4);
                break;
            case 22:
                mobile.menu.moveUp();
                break;
            case 28:
                this.font.setStyle((byte)0);
                break;
            default:
                break;
            }
            return true;
        // After updating cheatCode there is no break, so 52 also runs the left handling.
        case 52:
            if((this.cheatCode & 8) == 8) {
                this.cheatCode = (byte)(this.cheatCode | 16);
            } else {
                this.cheatCode = 0;
            }
        case 2:
            switch(this.currentState) {
            case 5:
                if(this.menuState == 1) {
                    this.flags = (byte)(this.flags | 1);
                    this.disableIdleTimer();
                } else if(this.menuState == 2) {
                    // On a club change the shot is recomputed, and the target is re-read from the
                    // ball's outPos before the pause. There is no pause when the slot reads 0
                    // afterwards.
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

                    this.disableIdleTimer();
                }
                break;
            case 6:
            case 12:
                this.flags = (byte)(this.flags | 1);
                break;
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
                mobile.menu.moveLeft();
                break;
            default:
                break;
            }
            return true;
        // After updating cheatCode there is no break, so 54 also runs the right handling.
        case 54:
            if((this.cheatCode & 16) == 16) {
                this.cheatCode = (byte)(this.cheatCode | 32);
            } else {
                this.cheatCode = 0;
            }
        case 5:
            switch(this.currentState) {
            case 5:
                if(this.menuState == 1) {
                    this.flags = (byte)(this.flags | 2);
                    this.disableIdleTimer();
                } else if(this.menuState == 2) {
                    this.camera.moveClub(-1);
                    this.camera.applyShot(false);
                    this.targetVector.set(this.aimState.outPos);
                    this.updateAim(mobile);
                    // There is no pause when the slot reads 13 afterwards.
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
                    this.flags = (byte)(this.flags | 4);
                    this.disableIdleTimer();
                }
                break;
            case 22:
                mobile.menu.moveRight();
                break;
            default:
                break;
            }
            return true;
        case 6:
        case 56:
            switch(this.currentState) {
            case 6:
            case 12:
                this.flags = (byte)(this.flags | 8);
                break;
            case 22:
                mobile.menu.moveDown();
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
            if(Mobile.cheatsEnabled && this.cheatCode == 63) {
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
            if(Mobile.cheatsEnabled && this.cheatCode == 63) {
                this.cheatCode = 0;
                this.nextState = 10;
                return true;
            }

            if((this.cheatCode & 4) == 4) {
                this.cheatCode = (byte)(this.cheatCode | 8);
            } else {
                this.cheatCode = 0;
            }
            return true;
        case 42:
            if(Mobile.cheatsEnabled && this.cheatCode == 63) {
                return true;
            }

            this.cheatCode = (byte)(this.cheatCode | 1);
            switch(this.currentState) {
            case 8:
            case 9:
                this.active = !this.active;
                break;
            default:
                break;
            }
            return true;
        case 48:
            switch(this.currentState) {
            case 5:
                // frameCounter is compared with the clock in milliseconds, and a press within 1200
                // ms of it is taken without action.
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

    private void drawAimLine(Mobile mobile, Graphics graphics) {
        // Both colour and clip are put back at the end, so callers get the Graphics unchanged.
        int color = graphics.getColor();
        // The target is projected at height 0, while the ball end uses its start position.
        this.screenStart.x = FixedMath.toWhole(this.targetVector.x);
        this.screenStart.z = FixedMath.toWhole(this.targetVector.z);
        this.screenStart.y = 0;
        mobile.course.projectToScreen(this.screenStart, this.offset);
        mobile.course.projectToScreen(this.aimState.startPos, this.screenTarget);
        graphics.setColor(51200);
        GameScreen.saveClip(graphics);
        graphics.setClip(mobile.course.clipX, this.player.course.clipY, this.player.course.clipWidth, this.player.course.clipHeight);
        graphics.drawLine(this.screenTarget.x, this.screenTarget.y, this.offset.x, this.offset.y);
        GameScreen.restoreClip(graphics);
        graphics.setColor(color);
    }

    /**
     * Rebuilds shotData from the target in whole units and takes the terrain height into aimAngle.
     * When locateOnTerrain returns null, the previous height is kept. angleOffset then holds the
     * target height minus the ball height, in whole units.
     */
    private void updateAim(Mobile mobile) {
        this.scratch.x = FixedMath.toWhole(this.targetVector.x);
        this.scratch.z = FixedMath.toWhole(this.targetVector.z);
        this.scratch.y = this.aimAngle;
        this.shotData.config.set(this.scratch);
        if(null != mobile.course.locateOnTerrain(this.shotData)) {
            this.aimAngle = this.shotData.config.y;
        }

        this.scratch.set(this.shotData.config);
        this.cameraRig.copyFrom(this.shotData.stats);
        this.lastPhase = this.shotData.mode;
        this.targetVector.y = FixedMath.wholeToFixed(this.aimAngle);
        this.angleOffset = FixedMath.toWhole(this.targetVector.y - this.aimState.worldPos.y);
    }

    private void computeShot(Mobile mobile) {
        this.scratch.x = FixedMath.toWhole(this.aimState.worldPos.x);
        this.scratch.y = FixedMath.toWhole(this.aimState.worldPos.y);
        this.scratch.z = FixedMath.toWhole(this.aimState.worldPos.z);
        // This gives the whole-unit distance from the ball to aimCursor, taken from the squared
        // distance and its root.
        this.indicatorX = squaredDistance(this.scratch, this.aimCursor);
        this.indicatorX = FixedMath.toWhole(FixedMath.sqrtFixed256(this.indicatorX));
        this.clubIndex2 = squaredDistance(this.scratch, this.aimPoint2);
        boolean atTeePosition;
        // The tee case needs an exact match of all three whole coordinates.
        if(mobile.course.teePos.x == this.scratch.x && mobile.course.teePos.y == this.scratch.y && mobile.course.teePos.z == this.scratch.z) {
            atTeePosition = true;
        } else {
            atTeePosition = false;
        }

        // Off the tee, half of one fixed unit is added to the truncated root. On the tee,
        // difficulty must be 0..2 and getLossCount() must be 1..18 to stay inside clubTable.
        if(!atTeePosition) {
            this.aimAngle3 = FixedMath.toFixed(FixedMath.sqrtFixed256(this.clubIndex2) >> 8) + (FixedMath.toFixed(1) >> 1);
        } else {
            // From the tee the value comes from the table, by difficulty and hole
            this.aimAngle3 = this.clubTable[mobile.progress.difficulty][mobile.progress.getLossCount() - 1];
        }

    }

    /**
     * Writes the shot state into mobile.progress and saves it. Does nothing until both aimState
     * and camera exist.
     */
    private void applyShotState(Mobile mobile) {
        if(this.aimState == null || this.camera == null) {
            return;
        }

        byte state;
        // In state 34 the state remembered by advanceState is stored instead.
        if(this.currentState == 34) {
            state = this.currentShotType;
        } else {
            state = this.currentState;
        }

        switch(state) {
            // These states save nothing, not even positions.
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
            // Any other state is stored as the map id itself.
            default:
                mobile.progress.mapId = state;
                mobile.progress.lastSeen = this.lieType;
                break;
        }

        mobile.progress.playerOneScore.set(this.lastPos);
        mobile.progress.tally.set(this.aimAngles);
        mobile.progress.playerTwoScore.set(this.aimState.restPos);
        mobile.progress.saveState();
    }

    /**
     * Reads back what applyShotState stored. Does nothing until both aimState and camera exist.
     */
    private void readShotState(Mobile mobile) {
        if(this.aimState == null || this.camera == null) {
            return;
        }

        this.lastPos.set(mobile.progress.playerOneScore);
        this.aimAngles.set(mobile.progress.tally);
        this.currentShotType = mobile.progress.mapId;
        this.lieType = mobile.progress.lastSeen;
        // The saved ball position is used only when countInSuit for the current count is positive
        // or the lie is 1 or 5. Otherwise the ball goes back to the tee.
        if(mobile.progress.countInSuit(mobile.progress.getLossCount()) > 0 || this.lieType == 1 || this.lieType == 5) {
            this.aimState.restPos.set(mobile.progress.playerTwoScore);
        } else {
            this.aimState.restPos.set(mobile.course.teePos);
        }

        // Sets waitingShot when the ball sits on the tee. It is never cleared here.
        if(this.aimState.restPos.x == mobile.course.teePos.x && this.aimState.restPos.y == mobile.course.teePos.y && this.aimState.restPos.z == mobile.course.teePos.z) {
            this.aimState.waitingShot = true;
        }

    }

    /**
     * Moves to state 34 and keeps the state it left in currentShotType for applyShotState.
     * Returning early from 34 keeps a second call from overwriting the kept state with 34.
     */
    public final void advanceState() {
        switch(this.currentState) {
        // State 24 is kept as 23, not 24.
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
     * Only queues key code -7 on the shared Mobile instance.
     */
    public static void resetPlayer() {
        Mobile mobile = Mobile.getInstance();
        mobile.pendingKey = -7;
    }

    /**
     * Draws ball and shadow at spaced points along aimState's path, shifted by animTick. It ends
     * by putting the ball animation back at worldPos.
     */
    private void drawTrail(Mobile mobile, Graphics graphics) {
        if(this.aimState.pathNodes.length == 0) {
            return;
        }

        Point screenPos = new Point();
        Vector3 ballPos = new Vector3();
        Vector3 pathPos = new Vector3();
        int step = 1;
        // The start offset cycles through 0, 40, ... 360 as animTick grows.
        int distance = this.animTick * 40 % 400;
        while(true) {
            int previous = distance;
            // Past the end of the path the ball goes back to its own position
            if(!this.aimState.advanceAlongPath(mobile, distance >> 2, pathPos, ballPos, 0)) {
                this.aimState.setAnimByDistance((byte)0, this.lastPos, this.aimState.worldPos);
                return;
            }

            this.aimState.setAnimByDistance((byte)0, this.lastPos, ballPos);
            mobile.course.projectToView(ballPos, screenPos);
            int shadowX = screenPos.x - (this.aimState.ballSprite.width >> 1);
            int shadowY = screenPos.y - this.aimState.ballSprite.height + 4;
            // The shadow is drawn first and 4 pixels lower, so the ball covers it.
            this.aimState.shadowAnim.render(graphics, shadowX, shadowY);
            int ballX = screenPos.x - (this.aimState.ballSprite.width >> 1);
            int ballY = screenPos.y - this.aimState.ballSprite.height;
            this.aimState.ballAnim.render(graphics, ballX, ballY);
            step++;
            // Spacing grows as next = 2 * previous + 150 * step. Starting from 0, this gives 300,
            // 1050, 2700. The loop ends only when advanceAlongPath returns false.
            distance = previous + (150 * step + previous);
        }
    }

}
