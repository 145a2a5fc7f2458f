package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

/**
 * Turns touch-widget events and synthesized key presses into key codes sent to the canvas, runs
 * the swing actions and the menu idle timeout, and draws the aim, banner and distance widgets.
 */
public final class Collision implements ValueSink, EventHandler {
    public static final int ANGLE_MINUS_10 = FixedMath.degrees(-10);
    public static final int ANGLE_10 = FixedMath.degrees(10);
    public static final int FIXED_MINUS_4 = FixedMath.toFixed(-4);
    public static final int ANGLE_25 = FixedMath.degrees(25);
    public static final int ANGLE_18 = FixedMath.degrees(18);
    public static final int ANGLE_20 = FixedMath.degrees(20);
    public static final int ANGLE_45 = FixedMath.degrees(45);
    public static final int ANGLE_135 = FixedMath.degrees(135);
    public byte aimDirection;
    public boolean active = true;
    public boolean shown;
    public boolean ready;
    public static long startTime = 0L;
    public int offsetX;
    public int offsetY;
    public int clubSrcX;
    public int clubSrcY;
    public Mobile player;
    public ShotController aimState;
    public Panel panel;
    public int clampedLevel;
    public int aimAngle2;
    public int aimAngle1;
    public int clubIndex2;
    private BitmapFont labelFont;
    private BitmapFont courseSettings;
    private SpriteSheet clubsImage;
    public int baseY;
    public byte currentState;
    public byte nextState;
    private byte flags;
    public static boolean debugMode;
    private GameScreen cameraStyle;
    private int clipTop;
    private SpriteSheet menuButtonSprite;
    private SpriteSheet aimRlSprite;
    private SpriteSheet aimUdSprite;
    private SpriteSheet altAimRlSprite;
    private SpriteSheet altAimUdSprite;
    private SpriteSheet buttonSprite;
    private SpriteSheet popUpSprite;
    private SpriteSheet pipSprite;
    private SpriteSheet bannerSprite;
    private int bannerFrameWidth;
    private int bannerFrameHeight;
    public Widget aimSlider;
    public Widget anchorItem;
    public Widget leftButton = new Widget(2302, 0, 0, 0, 0);
    public Widget helpButton = new Widget(2303, 0, 0, 0, 0);
    public Widget[] aimWidgets;
    public Widget[] bannerItems;
    public int menuState;
    private long idleSince;
    private boolean hasInput;
    public int actionCounter;
    public boolean dirty = false;
    public static boolean isDemo;
    public static boolean isNetwork;
    public static int cursorX;
    public static int cursorY;
    public int lastHole = -1;
    public StringBuffer distanceText = new StringBuffer();
    /**
     * 0 means no synthesized key is pending.
     */
    public int pendingKey;
    /**
     * -1 means no release is scheduled.
     */
    public long keyReleaseDeadline = -1L;

    /**
     * aimWidgets is indexed by widget id minus 2100, so part must be an aim id from 2100 upward.
     */
    private void dispatchDpadItem(int part) {
        ((BaseCanvas) cameraStyle).addTouchControl(aimWidgets[part - 2100]);
    }

    /**
     * bannerItems is indexed by widget id minus 2200.
     */
    private void dispatchBannerItem(int part) {
        ((BaseCanvas) cameraStyle).addTouchControl(bannerItems[part - 2200]);
    }

    public final boolean handleButtonEvent(Widget button, short buttonState) {
        // Touch input is ignored while a key from pressKey is still pending, so its press and a
        // touch press never overlap on the same canvas.
        if (pendingKey != 0) {
            return false;
        }
        switch (button.id) {
            // Holding this button pauses the idle timer, and its release restarts it. Otherwise it
            // behaves exactly like 2100 and 2104.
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
            case 2204:
                // Only in menu 3 with state 5 or 8 does this button drive the swing: press starts
                // the hold (10), state 2 cancels (12), release swings (11). Elsewhere a release
                // taps key -319.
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
            case 2300:
                // Toggles menu 1. Opening it during state 8 cancels the shot and requests state 9
                // first.
                if (buttonState == 5) {
                    if (menuState == 1) {
                        setMenuState(0);
                    } else {
                        if (currentState == 8) {
                            aimState.cancelShot();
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
     * Leaving menu 3 cancels any shot in progress. isNetwork is true only for state 5 with menu 1,
     * and dirty is raised only when that flag actually changes. hasInput is cleared, and the
     * region and idle timer are refreshed, even when the menu state is unchanged.
     */
    public final void setMenuState(int menuState) {
        if (menuState != this.menuState) {

            if (this.menuState == 3) {
                aimState.cancelShot();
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
     * releaseExpiredKey runs before the idle check so a pending key is still released while the
     * idle timer is disabled.
     */
    private void updateTimeout() {
        releaseExpiredKey();
        // no timeouts
        if (idleSince == -1) {
            return;
        }
        switch (menuState) {
            // Menu 3 falls through to the 3000 ms timeout unless the aim is at its peak. Menus 1,
            // 2 and 3 drop back to 0 after 3 s without input.
            case 3:
                if (aimState.atPeak) {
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
     * No action runs while aimState.state is 1.
     */
    private void performAction(int act) {
        if (aimState.state == 1) {
            return;
        }
        switch (act) {
            case 0:
                break;
            case 1:
                ((BaseCanvas) cameraStyle).clearTouchControls();
                ((BaseCanvas) cameraStyle).resetInput();
                Renderer.getInstance().clearMenu();
                debugMode = true;
                break;
            case 2:
                if (!hasInput) {
                    aimState.cancelShot();
                    nextState = 6;
                }
                break;
            case 3:
                nextState = 5;
                setMenuState(0);
                break;
            case 4:
                if (menuState != 3) {
                    aimState.cancelShot();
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
            case 10:
                // The hasInput guard makes repeated press events start the hold only once. The
                // idle timer stays off until the matching release or cancel.
                if (!hasInput) {
                    hasInput = true;
                    if (aimState.state != 3) {
                        aimDirection = 0;
                    }
                    aimState.setHolding(true);
                    active = true;
                    disableIdleTimer();
                }
                break;
            case 11:
                if (hasInput) {
                    hasInput = false;
                    if (!aimState.finished) {
                        resetIdleTimer();
                        // menuState is written directly rather than through setMenuState, so no
                        // cancelShot or showRegion runs before the swing is applied.
                        menuState = 0;
                    }
                    aimState.updateSwing(true);

                    // vibrate when the power lands close to the target level
                    int powerDiff = Math.abs(aimState.power - clampedLevel);
                    if (powerDiff <= 5 && clampedLevel > 0) {
                        if (player.shot.state == 1) {
                            SoundPlayer2.vibrate();
                        }
                    }
                }
                break;
            case 12:
                if (hasInput) {
                    hasInput = false;
                    if (!aimState.finished) {
                        resetIdleTimer();
                    }
                    aimState.cancelShot();
                }
                break;
        }
    }

    public final void drawItem(Graphics dst, Widget ctl) {
        // Nothing is drawn while actionCounter is positive.
        if (actionCounter > 0) {
            return;
        }
        switch (ctl.id) {
            case 2000:
                drawShotInfo(dst, false);
                break;

            // Frames sit in columns of the widget's own size, and the highlighted frame is two
            // columns after the normal one. For example, a 40-pixel-wide control reads from x 40,
            // or x 120 when highlighted.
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
                altAimRlSprite.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;
            case 2105: {
                int col = ctl.highlighted ? 2 : 0;
                int row = 0;
                altAimRlSprite.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;
            case 2106: {
                int col = 0;
                int row = ctl.highlighted ? 3 : 1;
                altAimUdSprite.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
            }
            break;
            case 2107: {
                int col = 0;
                int row = ctl.highlighted ? 2 : 0;
                altAimUdSprite.drawInRegion(dst, ctl.originX, ctl.originY, ctl.width, ctl.height, col * ctl.width, row * ctl.height);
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
                clubsImage.drawInRegion(dst, 5, 400 - clubsImage.height, 28, clubsImage.height, clubSrcX, clubSrcY);
                break;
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
            case 2999: {
                int sliderStateFrame = aimSlider.highlighted ? 1 : 0;
                int sliderW = menuButtonSprite.width / 2;
                menuButtonSprite.drawInRegion(dst, 130, 0,
                        sliderW, menuButtonSprite.width,
                        sliderW * sliderStateFrame, 0);
            }
            break;
        }
    }

    /**
     * Snaps the pip to the screen corner nearest the control on a 240x400 screen. With a 32-pixel
     * pip, x is -8 or 218, and y is clipTop-8 or 376. The clip set here stays in effect after
     * return.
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
     * lastHole records the last flip (-1 before the first call, 0 unflipped, 1 flipped). The
     * anchor and aim widgets 8 and 9 are shifted by 20 pixels only when that changes. The first
     * unflipped call does not move them.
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

            Widget hack = aimWidgets[8];
            hack.moveBy(hack.originX + requestedOfsX, hack.originY);
            hack = aimWidgets[9];
            hack.moveBy(hack.originX + requestedOfsX, hack.originY);

            lastHole = flipChange;
        }
    }

    private void drawDistance(Graphics dst, Widget ctl) {
        int ox;
        int bgSize = this.popUpSprite.width / 2;
        this.popUpSprite.drawInRegion(dst, ctl.originX + ctl.width - bgSize, ctl.originY, bgSize, this.popUpSprite.height, bgSize, 0);
        ox = ctl.originX + ctl.width;
        // first step skips the cap drawn above, then tile leftwards off the screen edge
        int step = bgSize * 2;
        int next;
        for (; (next = ox - step) > -bgSize; ox = next, step = bgSize) {
            this.popUpSprite.drawInRegion(dst, next, ctl.originY, bgSize, this.popUpSprite.height, 0, 0);
        }
        int frameW = this.clubsImage.width / 3;
        int p = 90 - frameW / 2;
        this.clubsImage.drawInRegion(dst, p, 140 - this.clubsImage.height / 2, 28, this.clubsImage.height, clubSrcX, clubSrcY);
        int distance = aimState.currentClub().distanceFor(clubIndex2);
        // A club table entry of 0 falls back to a value derived from aimAngle2: the square root,
        // shifted right 4.
        if (distance == 0) {
            distance = FixedMath.sqrtFixed256(aimAngle2);
            distance >>= 4;
        }
        // The buffer is reused across frames, so it must be emptied before appending.
        distanceText.setLength(0);
        distance = player.computeDistance(distance, 0, player.shot.level);
        distanceText.append((Object) player.clubLabels.labelFor(aimState.currentClub().labelIndex)).append(" ");
        distanceText.append(distance).append((Object) Mobile.UNIT_SUFFIX);
        this.courseSettings.drawText(dst, distanceText, ctl.originX + ctl.width / 2, ctl.originY, 2 | 16);
    }

    public final void setSoftKeysEnabled(boolean enabled) {
        // Each soft key is shown only when enabled and the player has a matching index other than
        // -1.
        leftButton.setVisible(enabled && player.leftIndex != -1);
        helpButton.setVisible(enabled && player.rightIndex != -1);
    }

    /**
     * Synthesizes a press of key -315 (keyID 2) or -316 (keyID 1) and holds only one at a time;
     * while one is pending, further calls return false. Other keyIDs return false without setting
     * pendingKey. A key left pending is released later by releaseExpiredKey.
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
                        // In states 8 and 9 with menu 2, the key is held for 250 ms, or 750 ms
                        // when held is true. In state 5 the same menu presses and releases at once
                        // instead.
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
     * Releases the synthesized key only once keyReleaseDeadline has passed. Clearing the deadline
     * before keyReleased and pendingKey after it means a second call can't release the same key
     * twice.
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
