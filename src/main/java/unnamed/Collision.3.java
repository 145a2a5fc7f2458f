package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

/*
 * Renders the course view and the shot overlays for the current play state.
 */
public final class Collision
implements ValueSink, EventHandler {
    // Fixed-point constants.
    public static final int MIN_ANGLE = FixedMath.times4(-10);
    public static final int MAX_ANGLE = FixedMath.times4(10);
    public static final int LOW_OFFSET = FixedMath.toFixed(-4);
    public static final int DEPTH_OFFSET = FixedMath.toFixed(-4);
    public static final int WIDE_ANGLE = FixedMath.times4(25);
    public byte aimDirection;
    private int aimRange;
    public boolean active = true;
    public boolean ballHit;
    public boolean aimActive;
    public boolean drawingInProgress;
    private boolean loaded = false;
    public final Point ballPos = new Point();
    public StateTracker tracker = new StateTracker();
    public Mobile player;
    public ShotController camera;
    public Ball aimState;
    public final Vector3 lastPos = new Vector3();
    public final Point aimAngles = new Point();
    public final Vector3 aimPoint = new Vector3();
    public final Vector3 targetVector = new Vector3();
    public int clampedLevel;
    public int indicatorX;
    public int distanceSq;
    public int pinDistance;
    public byte clubIndex;
    public byte currentShotType;
    public int animTick;
    private TextFont font;
    private Sprite2 aimSprite;
    private Sprite2 flagSprite;
    private Sprite2 downArrowSprite;
    private Animation aimAnim;
    private Animation aimBobPrimary;
    private Animation flagAnim;
    private Animation arrowUp;
    private Animation arrowDown;
    private Animation cardSprite;
    private Sprite ballBigImage;
    private Sprite cursorSprite;
    private StringBuffer distanceText2 = new StringBuffer(26);
    private StringBuffer clubText = new StringBuffer(26);
    private final Point ballVelocity = new Point();
    private final Point ballSpin = new Point();
    private int aimSpin;
    private byte lastPhase;
    public ShotState currentShot;
    public byte pauseFlag;
    public int aimOffset;
    public int y;
    public byte currentState;
    public byte nextState;
    public byte lieType;
    public final Vector3 aimPoint2 = new Vector3();
    private byte bonusFlag;
    private byte courseDifficulty;
    public boolean ballLanded;
    public boolean forceMiss;
    private final Vector3 screenStart = new Vector3();
    private final Vector3 scratch = new Vector3();
    private final Point offset = new Point();
    public byte cheatCode;
    public short aimTilt;
    public int menuState;
    public int actionCounter;
    public boolean dirty = false;

    /**
     * Draws one frame for currentState, then calls advanceState. With a null Graphics it returns
     * before any counter or state changes.
     */
    public final void renderState(Mobile player, Graphics graphics) {
        Graphics g = graphics;
        if (g == null) {
            return;
        }
        int color = g.getColor();
        // Counts down by one per frame and stops at zero; it never stays negative.
        if (--this.actionCounter < 0) {
            this.actionCounter = 0;
        }
        ++this.animTick;
        switch (this.currentState) {
            case 24: {
                player.scene.terrain.draw(g);
                this.aimState.render(player, g);
                player.drawSoftKeys(g, -1, -1, true);
                break;
            }
            case 35: 
            case 12: {
                // The terrain is rebuilt only when the aim point or angles changed since the last
                // frame. Otherwise the image built earlier is drawn again.
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles)) {
                    player.scene.setShot(this.currentShot);
                    player.scene.terrain.rebuild();
                }
                player.scene.terrain.draw(g);
                this.aimState.render(player, g);
                if (this.aimState.bounceCount == 0 && this.aimState.state == 1) {
                    this.drawClubAndCard(player, g);
                    this.drawText(graphics);
                }
                this.camera.drawSprite(graphics);
                this.drawDistanceComparison(graphics, this.aimOffset, this.indicatorX, FixedMath.toWhole(FixedMath.sqrtFixed256(this.distanceSq)));
                player.drawSoftKeys(g, -1, -1, true);
                break;
            }
            case 28: {
                player.scene.terrain.draw(g);
                // While pauseFlag is 1, only the terrain is drawn. Lie types not listed below also
                // get nothing beyond the terrain.
                if (this.pauseFlag == 1) break;
                switch (this.lieType) {
                    case 0: 
                    case 2: 
                    case 3: 
                    case 4: 
                    case 6: 
                    case 7: {
                        // forceMiss replaces the stats popup with the soft keys alone.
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
                player.scene.terrain.draw(g);
                if (this.clubIndex == 18 || this.clubIndex == 16) {
                    this.camera.drawSprite(graphics);
                }
                // An airborne ball shows the club panel, except for lie types 1 and 5. On the
                // ground, club indexes 20 and 21 skip the ball render.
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
                // layer captures the terrain image only after the rebuild, so it always holds the
                // new image.
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles) || this.ballHit || this.dirty) {
                    player.scene.setShot(this.currentShot);
                    player.scene.terrain.rebuild();
                    if (this.bonusFlag == 1) {
                        player.scene.effectLayer.capture(player.scene.terrain.image);
                    }
                    this.ballHit = false;
                    this.dirty = false;
                }
                player.scene.terrain.draw(g);
                if (this.bonusFlag == 1) {
                    player.scene.effectLayer.draw(g);
                }
                if (player.game.shotTrailMode == 1) {
                    this.drawTrail(player, g);
                }
                // The cursor is drawn with its bottom edge at the projected target point.
                player.scene.project(this.targetVector, this.ballPos);
                this.cursorSprite.draw(g, this.ballPos.x, this.ballPos.y - this.cursorSprite.height);
                // Reset to 80 on every frame of this state. States 5 and 6 print clampedLevel as a
                // percentage.
                this.clampedLevel = 80;
                if (player.game.powerMeterMode == 1) {
                    this.drawPowerMeter(g);
                }
                this.aimState.render(player, g);
                if (this.active) {
                    this.camera.drawSprite(graphics);
                }
                this.drawShotInfo(g, true);
                break;
            }
            case 9: {
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles) || this.ballHit || this.dirty) {
                    player.scene.setShot(this.currentShot);
                    player.scene.terrain.rebuild();
                    if (this.bonusFlag == 1) {
                        player.scene.effectLayer.capture(player.scene.terrain.image);
                    }
                    this.ballHit = false;
                    this.dirty = false;
                }
                player.scene.terrain.draw(g);
                if (this.bonusFlag == 1) {
                    player.scene.effectLayer.draw(g);
                }
                if (this.player.game.shotTrailMode == 1) {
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
            case 16: {
                player.scene.terrain.draw(g);
                this.aimState.render(player, g);
                this.camera.drawSprite(graphics);
                if ((player.game.flags & 2) != 0 && !this.ballLanded) {
                    this.drawFooterText(g);
                }
                this.drawDistanceComparison(graphics, this.aimOffset, this.indicatorX, FixedMath.toWhole(FixedMath.sqrtFixed256(this.distanceSq)));
                break;
            }
            case 20: {
                player.scene.terrain.draw(g);
                if (this.clubIndex == 11) {
                    this.camera.drawSprite(graphics);
                }
                // The prompt is skipped for lieType 1. Otherwise it is shown only when the hole
                // number is below 12 or the lie type is 5. The move to state 19 happens either
                // way.
                if (this.lieType != 1 && (player.game.holeNumber(player.game.currentHole()) < 12 || this.lieType == 5)) {
                    this.setSoftKeysEnabled(true);
                    player.messageBox.setup(5, 79, 19, 0);
                    player.messageBox.layout();
                    player.screenStack.push(player.messageBox, 2);
                }
                this.nextState = 19;
                break;
            }
            case 21: {
                player.scene.terrain.draw(g);
                if (this.clubIndex == 11) {
                    this.camera.drawSprite(graphics);
                }
                if (this.lieType != 1 && (player.game.holeNumber(player.game.currentHole()) < 12 || this.lieType == 5)) {
                    this.setSoftKeysEnabled(true);
                    player.messageBox.setup(5, 80, 19, 0);
                    player.messageBox.layout();
                    player.screenStack.push(player.messageBox, 2);
                }
                this.nextState = 19;
                break;
            }
            case 39: {
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles) || this.ballHit) {
                    player.scene.setShot(this.currentShot);
                    player.scene.terrain.rebuild();
                }
                player.scene.terrain.draw(g);
                this.camera.drawSprite(graphics);
                break;
            }
            case 5: {
                // Stays true for the whole of state 5's drawing and is cleared at its end.
                this.drawingInProgress = true;
                // The loaded and dirty flags force a rebuild even when the aim has not moved. Both
                // are cleared once the rebuild is done.
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles) || this.loaded || this.dirty) {
                    player.scene.setShot(this.currentShot);
                    if (this.courseDifficulty == 1) {
                        player.scene.prepareDebug();
                    }
                    player.scene.terrain.rebuild();
                    this.loaded = false;
                    this.dirty = false;
                }
                player.scene.terrain.draw(g);
                this.screenStart.set(this.aimPoint2);
                // The pin point is projected 4 fixed units above aimPoint2. When it is visible,
                // the flag is centred on its x position, its y is pinned to 35, and the distance
                // is printed half a cursor height below.
                this.screenStart.y += FixedMath.toFixed(4);
                if (player.scene.projectIfVisible(this.screenStart, this.offset)) {
                    this.offset.y = 35;
                    this.flagAnim.draw(g, this.offset.x - (this.flagSprite.width >> 1), this.offset.y);
                    int yards = this.player.convertDistance(this.pinDistance, 0, this.player.game.units);
                    this.clubText.setLength(0);
                    this.clubText.append(yards).append((Object)Mobile.unitSuffix);
                    this.font.drawString(g, this.clubText, this.offset.x, this.offset.y + (this.cursorSprite.height >> 1), 1 | 0x10);
                }
                if (this.nextState == 0 && player.game.ballTrailMode == 1) {
                    this.aimState.renderTrail(player, g);
                }
                // Keeps the target no more than 768 fixed units below the ball's world height
                // before projecting it. For example, with the ball at y 2000 and the target at y
                // 1000, the target is raised to 1232; a target already above 1232 is left as it
                // is.
                if (this.aimState.worldPos.y - 768 > this.targetVector.y) {
                    this.targetVector.y = this.aimState.worldPos.y - 768;
                }
                player.scene.project(this.targetVector, this.ballSpin);
                // An airborne phase uses aimAnim; any other phase uses aimBobPrimary.
                Animation anim = isAirborne(this.lastPhase) ? this.aimAnim : this.aimBobPrimary;
                anim.draw(g, this.ballSpin.x, this.ballSpin.y);
                int anchorX = this.ballSpin.x + this.aimSprite.width;
                // The label block sits one aim-sprite width to the right of the projected point
                // and starts two text lines above it.
                int anchorY = this.ballSpin.y - this.font.lineHeight * 2;
                int carry = this.player.convertDistance(this.aimSpin, 0, this.player.game.units);
                // The distance text always shows the magnitude, and the arrow shows the sign. For
                // example, a carry of -12 prints "12" with the down arrow, and zero uses the up
                // arrow. The text is offset by the down arrow's width whichever arrow is drawn.
                int distWidth = carry < 0 ? -carry : carry;
                this.distanceText2.setLength(0);
                this.distanceText2.append(distWidth).append((Object)Mobile.unitSuffix);
                Animation arrow = this.aimSpin >= 0 ? this.arrowUp : this.arrowDown;
                arrow.draw(g, anchorX, anchorY + (this.font.lineHeight >> 1));
                this.font.drawString(g, this.distanceText2, anchorX + this.downArrowSprite.width, anchorY, 1 | 0x10);
                int anchorY2 = anchorY + this.font.lineHeight;
                this.distanceText2.setLength(0);
                this.distanceText2.append(this.clampedLevel).append('%');
                this.font.drawString(g, this.distanceText2, anchorX, anchorY2, 1 | 0x10);
                this.aimState.render(player, g);
                if (this.player.game.powerMeterMode == 1 && this.menuState == 3) {
                    this.drawPowerMeter(g);
                }
                this.camera.drawSprite(graphics);
                this.drawAimBar(g, this.aimState.shadowPos.x - 10, this.aimState.shadowPos.y, this.camera.power, this.aimDirection);
                this.drawShotInfo(g, false);
                if (this.courseDifficulty == 1) {
                    // Debug crosshairs are shown only when courseDifficulty is 1, the same
                    // condition that calls prepareDebug above. World coordinates are reduced to
                    // whole units before projectDirect.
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
                    // The target cross is clipped to the scene area. The previous clip is saved
                    // first and restored afterwards, so the aim line and cursor drawn next are not
                    // clipped.
                    GameScreen.saveClip(g);
                    g.setClip(this.player.scene.clipX, this.player.scene.clipY, this.player.scene.clipWidth, this.player.scene.clipHeight);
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
            case 22: {
                player.hud.render(player, g);
                player.drawSoftKeys(g, 19, -1, false);
                Renderer.getInstance().setMenuDirectly(9);
                break;
            }
            case 10: {
                player.scene.terrain.draw(g);
                this.aimState.render(player, g);
                this.camera.drawSprite(graphics);
                break;
            }
            case 11: {
                player.scene.terrain.draw(g);
                this.aimState.render(player, g);
                if (this.aimState.bounceCount == 0 && this.aimState.state == 1) {
                    int club = this.player.game.clubFrame(player.game.selectedClub);
                    this.ballBigImage.drawInRegion(g, 216, 369, 18, this.ballBigImage.height, 18 * club, 0);
                }
                this.camera.drawSprite(graphics);
                this.drawText(g);
                this.drawDistanceComparison(graphics, this.aimOffset, this.indicatorX, FixedMath.toWhole(FixedMath.sqrtFixed256(this.distanceSq)));
                break;
            }
            case 26: {
                player.scene.terrain.draw(g);
                if (!this.aimActive || this.camera.shotType == 3) break;
                if (this.player.game.shotControlMode != 1) break;
                if (this.camera == null) break;
                this.camera.drawSprite(graphics);
                break;
            }
            case 23: {
                player.scene.setShot((ShotState)null);
                // Places a square of side aimRange on the viewport centre, shifted 1 pixel left
                // and 3 pixels up. For example, with centre (120, 160) and aimRange 40, the corner
                // is (99, 137). The same aimRange is passed, cast to short, as both the width and
                // the height of the zoom.
                this.offset.x = player.scene.terrain.viewport.centerX - (this.aimRange >> 1) - 1;
                this.offset.y = player.scene.terrain.viewport.centerY - (this.aimRange >> 1) - 3;
                player.scene.terrain.setZoom(player.scene.zoomImage, this.offset, (short)this.aimRange, (short)this.aimRange);
                player.scene.terrain.rebuild();
                player.scene.terrain.draw(g);
                // State 23 runs once. It loads the ball animation and hands over to state 24,
                // which draws the built terrain without any rebuild check.
                this.aimState.ballAnim.load("b0");
                this.nextState = 24;
                break;
            }
            case 38: {
                this.distanceText2.setLength(0);
                this.distanceText2.append("THIS FEATURE IS NOT YET IMPLEMENTED");
                this.font.drawString(g, this.distanceText2, 0, 0, 0x21);
                this.setSoftKeysEnabled(true);
                player.messageBox.setup(4, -1, 19, 6);
                player.messageBox.layout();
                player.screenStack.push(player.messageBox, 2);
                this.nextState = 31;
                break;
            }
            case 33: {
                // This state routes to the next state in three passes, and their order matters.
                // First, some shot types rebuild the terrain with the current shot. Then types 23
                // and 24 place the camera and set up the zoomed view. Last, the state is switched.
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
                        player.scene.terrain.rebuild();
                    }
                }
                switch (this.currentShotType) {
                    case 23: 
                    case 24: {
                        // Puts the camera at aimPoint2, raised by 3 fixed units, with each
                        // coordinate passed through scaleBy16. The current first angle is kept,
                        // and the second is set to times4(90).
                        this.player.scene.camera.setPosition(FixedMath.scaleBy16(this.aimPoint2.x), FixedMath.scaleBy16(this.aimPoint2.y + FixedMath.toFixed(3)), FixedMath.scaleBy16(this.aimPoint2.z));
                        this.player.scene.camera.setAngles(this.player.scene.camera.rotation.x, FixedMath.times4(90));
                        player.scene.setShot((ShotState)null);
                        this.offset.x = player.scene.terrain.viewport.centerX - (this.aimRange >> 1) - 1;
                        this.offset.y = player.scene.terrain.viewport.centerY - (this.aimRange >> 1) - 3;
                        player.scene.terrain.setZoom(player.scene.zoomImage, this.offset, (short)this.aimRange, (short)this.aimRange);
                        player.scene.terrain.rebuild();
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
                        // These types become the current state within this same frame. Every other
                        // type is handed over through nextState.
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
            case 14: {
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles)) {
                    player.scene.setShot(this.currentShot);
                    player.scene.terrain.rebuild();
                }
                player.scene.terrain.draw(g);
                this.aimState.render(player, g);
                this.drawDistanceComparison(graphics, this.aimOffset, this.indicatorX, FixedMath.toWhole(FixedMath.sqrtFixed256(this.distanceSq)));
                player.drawSoftKeys(g, -1, -1, true);
                break;
            }
            case 7: {
                // The threshold applies to the squared distance: 256 * 100 is 25600. At or above
                // it, view mode 1 is used.
                if (this.distanceSq < 256 * 100) {
                    this.player.scene.setViewMode((byte)0);
                    break;
                }
                this.player.scene.setViewMode((byte)1);
                break;
            }
            case 6: {
                if (!this.aimPoint.isEqualTo(this.lastPos) || !this.ballVelocity.sameAs(this.aimAngles)) {
                    // Unlike the other rebuilds, this state rebuilds the terrain with no shot set.
                    player.scene.setShot((ShotState)null);
                    player.scene.terrain.rebuild();
                }
                player.scene.terrain.draw(g);
                player.scene.project(this.targetVector, this.ballSpin);
                int anchorX = this.ballSpin.x + this.aimSprite.width;
                int anchorY = this.ballSpin.y - this.font.lineHeight * 2;
                int carry = this.player.convertDistance(this.aimSpin, 0, this.player.game.units);
                int distWidth = carry < 0 ? -carry : carry;
                this.distanceText2.setLength(0);
                this.distanceText2.append(distWidth).append((Object)Mobile.unitSuffix);
                Animation arrow = this.aimSpin >= 0 ? this.arrowUp : this.arrowDown;
                arrow.draw(g, anchorX, anchorY + (this.font.lineHeight >> 1));
                this.font.drawString(g, this.distanceText2, anchorX + this.downArrowSprite.width, anchorY, 1 | 0x10);
                int anchorY2 = anchorY + this.font.lineHeight;
                this.distanceText2.setLength(0);
                this.distanceText2.append(this.clampedLevel).append('%');
                this.font.drawString(g, this.distanceText2, anchorX, anchorY2, 1 | 0x10);
                Animation anim = isAirborne(this.lastPhase) ? this.aimAnim : this.aimBobPrimary;
                anim.draw(g, this.ballSpin.x, this.ballSpin.y);
                this.aimState.render(player, g);
                break;
            }
            default: {
                break;
            }
        }
        if (Mobile.debug) {
            if (this.cheatCode == 63 && this.font != null) {
                this.distanceText2.setLength(0);
                this.distanceText2.append("Cheater");
                this.font.drawString(g, this.distanceText2, 0, 0, 0x42);
            }
            if (this.aimTilt > 0) {
                this.distanceText2.setLength(0);
                this.distanceText2.append(new StringBuffer().append("Next Pow: ").append(this.aimTilt).toString());
                this.font.drawString(g, this.distanceText2, 0, -12, 0x42);
            }
        }
        // These run after all drawing. They update aimPoint and ballVelocity from lastPos and
        // aimAngles, so the isEqualTo and sameAs tests in the cases above compare against the
        // values seen on the previous frame. Moving them before the switch would stop those
        // rebuilds from firing when the aim changes.
        this.aimPoint.set(this.lastPos);
        this.ballVelocity.set(this.aimAngles);
        this.advanceState(player);
        // Restores the colour saved on entry, because several states change it.
        g.setColor(color);
    }

    /**
     * Club frames are 18-pixel-wide cells in one strip, so frame n starts at source x 18 * n;
     * frame 3 starts at x 54. The card is overlaid only while spinTimer is non-zero.
     */
    private void drawClubAndCard(Mobile player, Graphics g) {
        int club = this.player.game.clubFrame(player.game.selectedClub);
        this.ballBigImage.drawInRegion(g, 216, 369, 18, this.ballBigImage.height, 18 * club, 0);
        if (this.aimState.spinTimer != 0) {
            this.cardSprite.draw(g, 216, 369);
        }
    }
}
