package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

/**
 * HUD and touch-control state for play: loads the HUD sprites, lays out touch widgets, and picks
 * which ones are live for each region in showRegion.
 */
public final class Collision implements ValueSink, EventHandler {

    /**
     * Angle limits use times4 scaling, the same scaling as the ±90 offsets in computeSpinVector
     * and the rotation in updateCameraBounds.
     */
    public static final int ANGLE_MIN = FixedMath.times4(-10);
    public static final int ANGLE_MAX = FixedMath.times4(10);
    public static final int FINE_STEP = FixedMath.toFixed(-4);
    public static final int COARSE_STEP = FixedMath.toFixed(-4);

    public static final int BANNER_Y = FixedMath.times4(25);
    public static final int CURVE_ANGLE = FixedMath.times4(18);
    public static final int BUTTON_Y = FixedMath.times4(20);

    private int aimRange;

    public boolean ballHit;
    public boolean isHooked;

    public final Point ballPos = new Point();

    public int shotCount;

    /**
     * One slot per bit of the 32-bit unlockBits, so every set bit fits even when all are set.
     */
    public short[] clubIds= new short[32];

    public boolean isMissedShot = false;

    public StringBuffer debugBuffer=new StringBuffer(200);

    public Mobile player;
    public ShotController camera;
    public Ball aimState;

    public final Point aimAngles = new Point();

    public int indicatorX;

    public LcgSeed random = new LcgSeed();

    public byte[] clubDistances = new byte[18];

    private TextFont font;

    private Sprite barSprite;

    private Sprite barEnd;

    private StringBuffer distanceText2 = new StringBuffer(26);

    public byte pauseFlag;

    private int infoMode;

    public int y;

    private int bounceCount;

    private int startAngle;

    public final Vector3 aimPoint2 = new Vector3();

    private final Point puttVector = new Point();

    private GameScreen cameraStyle;

    private Sprite backgroundSprite;

    private int clipTop;

    private Sprite pauseSprite;

    private Sprite aimRlSprite;

    private Sprite aimUdSprite;

    private Sprite puttImage;

    private Sprite bunkerImage;

    private Sprite buttonSprite;

    private int pendingStroke;

    private int facing;

    private Sprite golferGridSprite;

    private Sprite popUpSprite;

    private Sprite coinSprite;

    private Sprite disabledPowerBar;

    private Sprite activePowerBar;

    private Sprite indicatorSprite;

    private Sprite bannerSprite;

    private int bannerFrameWidth;

    private int bannerFrameHeight;

    public Widget aimSlider;

    public Widget anchorItem;

    public Widget popUpHud;

    public Widget clubSlider = new Widget(2000, 0, 0, 240, 0);

    public Widget leftButton = new Widget(2302, 0, 0, 0, 0);

    public Widget helpButton = new Widget(2303, 0, 0, 0, 0);

    public Widget[] touchGrid;

    public Widget[] bottomPanel;

    public byte panelClosedY = 30;

    /**
     * Starts at -1 so the first showRegion call always counts as a region change and cancels
     * active controls.
     */
    public int lastRegion = -1;

    public int menuState;

    public boolean dirty = false;

    public static boolean isNetwork;

    /**
     * Right-aligns the label line and the info line by indenting the narrower one by the width
     * difference. Example: label 50+10=60 px and info 40 px gives the info line a 20 px shift.
     */
    private void drawClubPanel(Graphics graphics, int offsetX) {
        StringBuffer parText = new StringBuffer(20);
        StringBuffer infoText = player.infoText(infoMode);
        int frameX = 0;
        // Slot 13 draws the bar from x=20 inside barSprite instead of x=0.
        if ((camera.currentClubSlot()) == 13) {
            frameX = 20;
        }

        int labelWidth = this.font.stringWidth(distanceText2) + 10;
        int infoWidth = this.font.stringWidth(infoText);
        // Mode 7 reads the last played hole, so holesPlayed must be at least 1; zero makes hole -1
        // and throws ArrayIndexOutOfBoundsException.
        if (infoMode == 7) {
            byte round = player.profile.currentRound;
            int hole = player.profile.holesPlayed(round) - 1;
            parText.append(player.profile.scores[round][hole] - clubDistances[hole]).append(new StringBuffer().append(" ").append(infoText).toString());
            infoWidth = this.font.stringWidth(parText);
        }
        int textY;
        int endY;
        Sprite sprite;
        int endX;
        int endOffset;
        if (labelWidth > infoWidth) {
            int shift = labelWidth - infoWidth;
            barSprite.drawInRegion(graphics, 240 +offsetX, 343, 10, barSprite.height, frameX, 0);
            this.font.drawString(graphics, distanceText2, 240 +offsetX + 10, 340, 0);
            textY = 340 + (this.font.fontHeight + 2);
            this.barEnd.draw(graphics, 240 +offsetX, textY);
            textY += 4;
            if (infoMode != 7)
                this.font.drawString(graphics, infoText, 240 +offsetX + shift, textY, 0);
            else
                this.font.drawString(graphics, parText, 240 +offsetX + shift, textY, 0);
            textY += this.font.fontHeight + 2;
            endY = textY;
            sprite = this.barEnd;
            endX = 240 +offsetX;
            endOffset = shift;
        } else {
            int shift = infoWidth - labelWidth;
            // Mode 7 moves both the bar and the par text 2 px left, matching the -2 in the draw
            // call below.
            if (infoMode == 7)
                shift -= 2;
            barSprite.drawInRegion(graphics, 240 +offsetX + shift, 343, 10, barSprite.height, frameX, 0);
            this.font.drawString(graphics, distanceText2, 240 +offsetX + 10 + shift, 340, 0);
            textY = 340 + (this.font.fontHeight + 2);
            this.barEnd.draw(graphics, 240 +offsetX + shift, textY);
            textY += 4;
            if (infoMode != 7)
                this.font.drawString(graphics, infoText, 240 +offsetX, textY, 0);
            else
                this.font.drawString(graphics, parText, 240 +offsetX - 2, textY, 0);
            textY += this.font.fontHeight + 2;
            endY = textY;
            sprite = this.barEnd;
            endX = 240;
            endOffset = offsetX;
        }
        sprite.draw(graphics, endX + endOffset, endY);
    }

    /**
     * Collects the ids of set unlock bits into the front of clubIds. count never exceeds i, so
     * clearing slot i never wipes an id already stored below it. hitBitToId receives the isolated
     * bit, not its index.
     */
    private void drawStatsPopup(Mobile mobile, Graphics graphics) {
        int count = 0;
        for (int i = 0; i < 32; i++) {
            clubIds[i] = 0;
            int bits = 0;
            if((bits = mobile.profile.unlockBits & 1 << i) != 0) {
                short id = hitBitToId(bits);
                clubIds[count] = id;
                count++;
            }
        }
        // Height fits at most 10 clubs plus three more lines. Example: 4 clubs at lineHeight 12
        // gives 84 px, centred on y=200 with 5 px padding each side.
        int clubs = Math.min(10, count);
        int h = ((clubs + 2)+1) * this.font.lineHeight;

        mobile.backdrop.paint(graphics);

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, (int)(200 - (h >> 1)) - 5, 240, h + 10);
        mobile.divider.draw(graphics, 0, (int)(200 - (h >> 1)) - 5);
        mobile.divider.draw(graphics, 0, (int)(200 + (h >> 1)) + 5);

        int textY = 200 - (h >> 1);
        int x = 240;
        // Scroll marks only show for a non-empty list. When both arrows and a bar exist, the bar's
        // width decides x. Text is centred at x>>1 within what remains.
        if(count > 0) {
            if(font.hasArrows()) {
                x = 240 - player.hud.scrollMarks.drawArrows(graphics, textY + font.lineHeight+2) - 2;
            }
            if(font.hasScrollBar()) {
                x = 240 - player.hud.scrollMarks.drawBar(graphics, textY - 5, h) - 2;
            }
        }

        this.font.drawString(graphics, player.strings.get(299), x >> 1, textY, 4096);
        textY += this.font.lineHeight;
        this.distanceText2.setLength(0);
        this.distanceText2.append(player.strings.get(126)).append(": ").append(mobile.profile.points);
        this.font.drawString(graphics, distanceText2, x >> 1, textY, 4096);
        textY += this.font.fontHeight + 5;

        // One-shot flag: cleared first so the text is rebuilt only once per setting. '~' goes
        // between entries only, not after the last.
        if(isMissedShot) {
            isMissedShot=false;
            debugBuffer.setLength(0);
            for(int k=0; k < count; k++) {
                debugBuffer.append(player.strings.get(clubIds[k])).append(" ");
                debugBuffer.append(player.strings.get(300));
                if(k < count - 1) {
                    debugBuffer.append('~');
                }
            }
            this.font.pushState();
            this.font.setBounds(x - 20, h - (this.font.lineHeight << 1));
            this.font.setText(debugBuffer);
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
     * Sets the hole score to par plus a skill-based adjustment of a 0..99 roll. If nextRandom can
     * be negative, the roll can be negative too, since Java's % keeps the sign of the dividend.
     */
    private void rollStatDelta(Mobile mobile, byte round, byte hole) {
        int i = FixedMath.nextRandom(random) % 100;
        i = setAimPoint(mobile.profile.skill, i);
        mobile.profile.scores[round][hole] = mobile.course.parFor(hole);
        mobile.profile.scores[round][hole] += i;
    }

    /**
     * Multiplier by club slot: 51 for 0–2, 41 for 3–9, 31 for 10–12. Any other slot gives a zero
     * vector. Returns the shared puttVector, which computeSpinVector and projectToScreen also
     * overwrite, so copy it before calling another of them.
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
     * Side 1 points 90 units left of camera.angle and side 2 points 90 units right. Any other side
     * returns (0,0). The result is the shared puttVector.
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
     * The product is shifted, not the factor, since * binds tighter than >>. Example: world.x=1
     * and screen.x=0 give -24000>>11 = -12, because the arithmetic shift rounds down. world.x
     * above about 89,000 overflows the multiply.
     */
    public final Point projectToScreen(Vector3 world, Point screen) {
        puttVector.x = -1500 * ((world.x << 4) + (screen.x >> 8)) >> 11;
        puttVector.y = -1500 * ((world.z << 4) + (screen.y >> 8)) >> 11;
        return puttVector;
    }

    /**
     * Computed once and cached while aimRange is positive; a zero result is recomputed on every
     * call. Measures the projected pixel gap of ±20 units around the view origin. The shift
     * applies to the difference before Math.abs. Overwrites player.view.transform.
     */
    private void updateCameraBounds() {
        if(aimRange > 0) return;
        Vector3 a = new Vector3();
        Vector3 b = new Vector3();
        player.view.transform.setPosition(FixedMath.toCameraUnits(aimPoint2.x), FixedMath.toCameraUnits(aimPoint2.y + FixedMath.toFixed(3)), FixedMath.toCameraUnits(aimPoint2.z));
        player.view.transform.setRotation(0, FixedMath.times4(90));
        player.view.transform.setScale(FixedMath.scaleFactor(256));
        a.set(player.view.origin);
        b.set(player.view.origin);
        a.x += 20;
        b.x -= 20;
        Point pixela = new Point();
        Point pixelb = new Point();
        player.view.project(a, pixela);
        player.view.project(b, pixelb);
        aimRange = Math.abs(pixelb.x - pixela.x >> 4);
    }

    /**
     * Steps aimAngles.x by 1 until the target projects within x 119..121 (±1 px of 120), with at
     * most 15 tries. It returns the last angle even if it never converged.
     */
    private int findLandingDistance(Mobile mobile, Vector3 target) {
        int iterations = 15;
        do {
            mobile.view.projectToView(target, puttVector);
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
     * clipTop must be set from the divider before any widget is built, because clampWidget and
     * layoutHudWidgets read it.
     */
    private void loadHudSprites() {
        backgroundSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_hud_divider.raw");
        clipTop = backgroundSprite.height;

        pauseSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_pause.raw");
        bannerSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_icons.raw");

        // tc_icons holds 6 frames side by side.
        bannerFrameWidth = bannerSprite.width / 6;
        bannerFrameHeight = bannerSprite.height;

        aimRlSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_arrows_aim_rl.raw");
        aimUdSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_arrows_aim_ud.raw");
        puttImage = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_arrows_spin_rl.raw");
        bunkerImage = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_arrows_spin_ud.raw");
        buttonSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_arrows_sel.raw");

        // pendingStroke and facing hold one frame (a quarter of the strip width) and the height of
        // tc_arrows_sel. touchGrid 8–12 are sized from them.
        pendingStroke = buttonSprite.width / 4;
        facing = buttonSprite.height;

        golferGridSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_grid_golfer.raw");
        coinSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_coin.raw");
        popUpSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_pop_up.raw");
        disabledPowerBar = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_dis_pow_bar.raw");
        activePowerBar = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_act_pow_bar.raw");
        indicatorSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_indicator.raw");

        clubSlider = new Widget(2000, 0, 0, 240, clipTop);
        aimSlider = new Widget(2999, (120 + 10) - clipTop / 2, 0, clipTop * 2, clipTop);

        anchorItem = new Widget(2300, (60 + 30) - golferGridSprite.width / 2, 230 - golferGridSprite.height / 2, golferGridSprite.width, golferGridSprite.height);
        popUpHud = new Widget(2301, 0, 180 - popUpSprite.height / 2 - 40, 180, popUpSprite.height);

        leftButton = new Widget(2302, 0, 362, 80, 38);
        helpButton = new Widget(2303, 160, 362, 80, 38);

        // The buttons are resized to frame 7, vertically centred on y=381: left at x=2 and help
        // centred. Both stay hidden here.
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
     * baseY is the middle of the area below the divider on a 400 px screen; clipTop 40 gives 220.
     * Horizontal strips hold 4 frames across and vertical strips 4 frames down. All arrows are
     * grown to at least 50x50.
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
        // If clipTop exceeds 140, spac goes negative and the up and down arrows swap places.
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
        // Panels 0–2 share the top-left spot and 4–5 the bottom-right. showRegion adds only one of
        // each overlapping group per region.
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
        if(w < minW) {
            // Growth splits the extra size evenly on both sides. Example: width 30 becomes 50 and
            // x moves left by 10.
            x -= (minW - w) / 2;
            w = minW;
        }
        if(h < minH) {
            y -= (minH - h) / 2;
            h = minH;
        }
        if(x < 0) x = 0;
        if(y < (int)(clipTop)) {
            y = (int)(clipTop);
        }
        // These clamps leave a 1 px margin inside 240x400. They run after the left and top clamps,
        // so a widget of 240 px or wider ends with a negative x.
        if(x + w > 240) {
            x = 240 - w - 1;
        }
        if(y + h > 400) {
            y = 400 - h - 1;
        }
        widget.setBounds(x, y, w, h);
    }

    /**
     * cameraStyle must be a TouchGameCanvas or the casts throw. A locked flow leaves every control
     * unchanged. Active controls are cancelled only when the region changes, but the control list
     * is rebuilt on every call.
     */
    public final void showRegion(int i) {
        if (player.flowState.locked)
            return;

        new StringBuffer().append("....... REG Game ").append(i).toString();

        if (i != lastRegion) {
            ((TouchGameCanvas)cameraStyle).cancelActiveControls();
        }
        ((TouchGameCanvas)cameraStyle).clearTouchControls();
        ((TouchGameCanvas)cameraStyle).resetLayout();

        if (i != 39) {
            ((TouchGameCanvas)cameraStyle).addTouchControl(leftButton);
            ((TouchGameCanvas)cameraStyle).addTouchControl(helpButton);
        }

        lastRegion = i;

        // With the pause popup up, only the left and help buttons stay. Soft keys are re-enabled
        // unless panelClosedY still holds its initial 30.
        if (pauseFlag == 1) {
            if (panelClosedY != 30) {
                setSoftKeysEnabled(true);
            }
            new StringBuffer().append("=== POPUP: ").append(panelClosedY).toString();
            return;
        }

        clubSlider.setVisible(false);
        ((TouchGameCanvas)cameraStyle).addTouchControl(clubSlider);

        // Regions 5, 8 and 9 keep isNetwork and dirty as they are. Every other region clears
        // isNetwork and sets dirty.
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

            // Region 5 uses banner 2200; regions 8 and 9 use 2202.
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

            // popUpHud is added before anchorItem in this state.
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

}
