/*
 * Builds, paints and drives a layer of touch widgets over the game's menus, and turns touches and
 * key presses into synthetic key presses on the game canvas. For each menu group id, buildMenu
 * creates Widgets with ids in 1000..1999 and registers them with the touch canvas. paintItem draws
 * each one by the low seven bits of its priority, and handleEvent interprets enter, press, release
 * and cancel on it. The two share selection state: handleEvent arms selectedId and stores
 * pendingGroup, and applyMenuState copies pendingGroup into lastItem, sets slider and key
 * visibility from the current MenuScreen and fires hold-to-repeat. setMenu and setMenuDirectly
 * rebuild the widgets only when the group id differs from menuGroup.
 */
package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

/**
 * Lazily created singleton; constructing it loads the shared sprite table that every draw helper
 * indexes into.
 */
public final class Renderer implements EventHandler {
    private static Renderer instance;

    /**
     * Group whose widgets are registered, or -1 when none are; every rebuild path compares a
     * requested id against it and skips work on a match.
     */
    public int menuGroup = -1;
    /**
     * Widget id stored on an enter event; applyMenuState moves it into lastItem and resets it to
     * -1, so focus changes appear on the next paint.
     */
    public int pendingGroup = -1;
    /**
     * Id of the widget that gets the focus outline; isCurrent compares against it.
     */
    public int lastItem = -1;
    /**
     * Widget id armed by an enter event; a later release acts only when it matches the released
     * widget, so dragging off a button and releasing elsewhere does nothing.
     */
    public int selectedId = -1;
    /**
     * OK, cancel and next soft buttons, plus slider and key-page references; buildMenu nulls them
     * all and only the helpers a group calls fill them again.
     */
    public Widget okButton;
    public Widget cancelButton;
    public Widget nextButton;
    public Widget upperSlider;
    public Widget lowerSlider;
    public Widget kbdPrevKey;
    public Widget kbdNextKey;
    /**
     * Key code sent when widget 1050 is released.
     */
    public int idleEvent = -317;
    /**
     * Index into charSets and charModeLabels, 0 to 3; value 2 hides the page arrows in the
     * keyboard groups.
     */
    public int kbdMode = 0x0;
    /**
     * Index of the character shown on the first of the ten keyboard keys; drawChar and handleEvent
     * add the key offset to it and wrap modulo the set length.
     */
    public int charScroll;

    /**
     * Set by createButton and returned by buildMenu.
     */
    private boolean hasItems;
    /**
     * Time in milliseconds at which an arrow was pressed, or 0 when no arrow is held; with
     * heldItem it drives the 600 ms repeat in applyMenuState.
     */
    private long holdStart;
    private Widget heldItem;

    /**
     * The four character-set mode keys, ids 1060 to 1063, made by layoutKeyboard; applyMenuState
     * reads all four in the keyboard groups.
     */
    public Widget[] kbdKeys;

    /**
     * Cleared when handleKey receives a different key code or handles nothing.
     */
    public int lastKey = 0;

    /**
     * Slots 1 to 11 of the 24 are filled by loadImages; spriteFrames holds each slot's {columns,
     * rows} grid, which the frame helpers divide the image size by.
     */
    public static Sprite[] sprites;
    public static byte[][] spriteFrames;

    /**
     * Sets of 26, 26, 10 and 18 characters shown ten at a time on the keyboard keys.
     */
    public static final String[] charSets = {
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ",
            "abcdefghijklmnopqrstuvwxyz",
            "1234567890",
            ".?!-'`+_=#$%^&*{}/"
    };
    /**
     * Same array object as charSets, not a copy.
     */
    public static final String[] charSets2 = charSets;
    /**
     * Drawn on the four mode keys, index for index with charSets.
     */
    public static final String[] charModeLabels = {
            "A B C",
            "a b c",
            "1 2 3",
            "# $ %"
    };

    private Renderer() {
        loadImages();
    }

    public static Renderer getInstance() {
        if (instance == null) {
            instance = new Renderer();
        }
        return instance;
    }

    public static Mobile getMobile() {
        return Mobile.getInstance();
    }

    /**
     * The canvas must be a TouchGameCanvas, or the cast fails with a ClassCastException.
     */
    private static void dispatch(Widget widget) {
        ((TouchGameCanvas) getMobile().canvas).addTouchControl(widget);
    }

    /**
     * A press followed at once by a release, so the game sees one complete keystroke for each
     * touch action.
     */
    private static void pressKey(int keyCode) {
        getMobile().canvas.keyPressed(keyCode);
        getMobile().canvas.keyReleased(keyCode);
    }

    /**
     * Any Throwable while walking the handler chain, such as a NullPointerException from a missing
     * handler, yields null instead.
     */
    private static MenuScreen getPracticeState() {
        try {
            return getMobile().handler.state;
        } catch (Throwable t) {
            return null;
        }
    }

    private static SpriteSheet getSubMenu() {
        try {
            return getMobile().handler.state.currentMenu;
        } catch (Throwable t) {
            return null;
        }
    }

    private static OverlayScreen getMenuState() {
        return getMobile().messageBox;
    }

    /**
     * Runs once, because a non-null sprites array returns early; if a load throws, the error is
     * printed and the images loaded before it are kept.
     */
    private static void loadImages() {
        if (sprites != null) {
            return;
        }

        try {
            sprites = new Sprite[24];
            spriteFrames = new byte[24][];

            loadImage(1, "/tc_arrows_l_r.png", 4, 1);
            loadImage(2, "/tc_arrows_u_d.png", 4, 1);
            loadImage(3, "/tc_arrows_black_l_r.png", 4, 1);
            loadImage(4, "/tc_arrows_white_l_r.png", 4, 1);
            loadImage(5, "/tc_black_grid.png", 1, 1);
            loadImage(6, "/tc_kbd_modes.png", 2, 1);
            loadImage(7, "/tc_sfk.png", 1, 1);
            loadImage(8, "/tc_sfk_on.png", 1, 1);
            loadImage(9, "/tc_opt_bg.png", 1, 1);
            loadImage(10, "/tc_opt_sel_bg.png", 1, 1);
            loadImage(11, "/tc_opt_title_bg.png", 1, 1);
        } catch (Exception e) {
            System.out.println("TC_LOAD_IMG_ERROR: " + e);
        }
    }

    /**
     * Stores the frame grid as two bytes next to the sprite so the draw helpers can split the
     * image into equal cells.
     */
    private static void loadImage(int index, String path, int cols, int rows) {
        sprites[index] = new Sprite(path);
        spriteFrames[index] = new byte[]{(byte) cols, (byte) rows};
    }

    // Draws one cell of a sprite strip laid out as cols x rows frames.
    public static void drawImageFrame(int index, Graphics g, int x, int y, int frame) {
        Sprite img = sprites[index];
        byte cols = spriteFrames[index][0];
        byte rows = spriteFrames[index][1];
        int frameW = img.width / cols;
        int frameH = img.height / rows;
        // Frames count row by row: with four columns over a 120-pixel image, frame 3 gives cx 3,
        // cy 0 and a 30-pixel cell starting at source x 90.
        int cx = frame % cols;
        int cy = frame / cols;
        img.drawInRegion(g, x, y, frameW, frameH, cx * frameW, cy * frameH);
    }

    public static int getFrameWidth(int index) {
        return sprites[index].width / spriteFrames[index][0];
    }

    public static int getFrameHeight(int index) {
        return sprites[index].height / spriteFrames[index][1];
    }

    /**
     * Ids outside 1000..1999 are left alone: paintItem and handleEvent return false for them.
     */
    private static boolean isButtonId(Widget widget) {
        return widget.id >= 1000 && widget.id <= 1999;
    }

    /**
     * While the online loading screen is current, paintItem draws nothing and handleEvent lets
     * only the OK and cancel ids through.
     */
    private static boolean isOverlayShown() {
        LoadingScreen2 loading = getMobile().onlineScreen;
        return loading != null && loading.isCurrent(getMobile());
    }

    private boolean isCurrent(Widget widget) {
        return widget.id == lastItem;
    }

    private void resetSelection() {
        lastItem = -1;
        pendingGroup = -1;
    }

    /**
     * selectedId is kept while any control is active or a finger is still down, so a release still
     * in flight can match it.
     */
    public final void clearPending() {
        if (!((TouchGameCanvas) getMobile().canvas).anyControlActive
                && !((TouchGameCanvas) getMobile().canvas).touching) {
            selectedId = -1;
        }
    }

    private void drawFocus(Graphics g, Widget widget) {
        drawOutline(g, widget.originX, widget.originY, widget.width, widget.height);
    }

    /**
     * Shared outline for focus and the selected mode key; MIDP drawRect covers w+1 by h+1 pixels.
     */
    private static void drawOutline(Graphics g, int x, int y, int w, int h) {
        g.setColor(-256);
        g.drawRect(x, y, w, h);
    }

    private void drawIfCurrent(Graphics g, Widget widget) {
        if (isCurrent(widget)) {
            drawFocus(g, widget);
        }
    }

    /**
     * Draws a soft-key plate: align 0 puts it at x 2, align 1 at the right edge less 2, align 2
     * centred; y centres it on 381, the middle of the 38-pixel band from 362 to 400 used by the
     * bottom buttons. Each align reads only its own button's highlight, so the other two may be
     * null.
     */
    public final void drawTitle(Graphics g, TextFont font, StringBuffer text, int align) {
        int width = getFrameWidth(7);
        int height = getFrameHeight(7);
        int x = 2;
        if (align == 1) {
            x = 240 - width - 2;
        }
        if (align == 2) {
            x = (240 - width) / 2;
        }
        int y = 381 - height / 2;
        // With drawDisabled set only the text is drawn, without the plate or its highlight.
        if (!drawDisabled) {
            drawImageFrame(7, g, x, y, 0);
            if (align == 0 && okButton.highlighted
                    || align == 1 && cancelButton.highlighted
                    || align == 2 && nextButton.highlighted) {
                drawImageFrame(8, g, x, y, 0);
            }
        }
        font.drawText(g, text,
                x + (width - font.textWidth(text)) / 2 - 2,
                y + (height - font.getHeight(text)) / 2 - 1,
                17);
    }

    public static void drawBackground(Graphics g) {
        int tileH = getFrameHeight(5);
        int tileW = getFrameWidth(5);

        // Tiles upward from the row whose bottom meets y 362 until a row starts at or above 0;
        // with 40-pixel tiles rows start at 322, 282 and so on down to 2, then -38, so the band
        // 0..362 is covered.
        for (int y = 362 - tileH; y > -tileH; y -= tileH) {
            for (int x = 0; x < 240; x += tileW) {
                sprites[5].draw(g, x, y);
            }
        }
    }

    public static void drawTitleBar(Graphics g, int y, boolean wide, int pad) {
        drawImageFrame(11, g, 0, y, 0);

        int w = getFrameWidth(11);
        int frame = wide ? 10 : 9;

        // A positive pad widens the bar with two extra copies of sprite 9 before the end piece is
        // drawn at w minus half the pad.
        if (pad > 0) {
            drawImageFrame(9, g, w - pad, y, 0);
            drawImageFrame(9, g, w, y, 0);
        }
        drawImageFrame(frame, g, w - pad / 2, y, 0);
    }

    private void drawColorSwatch(Graphics g, Widget widget) {
        // Swatch ids are 1100 plus group times 10 plus index; id 1113 gives group 1 and index 3,
        // so it is filled from gradientB[3] and ringed when face is 3.
        int group = (widget.id - 1100) / 10;
        int index = (widget.id - 1100) % 10;
        MenuScreen state;

        if ((state = getPracticeState()) != null) {
            int[][] colors = null;
            boolean selected = false;

            switch (group) {
                case 0:
                    colors = state.gradientA;
                    selected = index == state.build;
                    break;
                case 1:
                    colors = state.gradientB;
                    selected = index == state.face;
                    break;
                case 2:
                    colors = state.gradientC;
                    selected = index == state.hair;
                    break;
                default:
                    break;
            }

            g.setColor(colors[index][0], colors[index][1], colors[index][2]);
            g.fillRect(widget.originX, widget.originY, widget.width, widget.height);
            g.setColor(0);
            g.drawRect(widget.originX, widget.originY, widget.width, widget.height);

            // The current choice gets two rings, 2 and 3 pixels outside the swatch.
            if (selected) {
                g.setColor(-4591);

                for (int i = 2; i <= 3; i++) {
                    g.drawRect(
                            widget.originX - i,
                            widget.originY - i,
                            widget.width + i * 2,
                            widget.height + i * 2);
                }
            }
        }
    }

    private void drawLabel(Graphics g, Widget widget) {
        // Mode key ids start at 1060, so id 1062 shows label 2 and is the selected one while
        // kbdMode is 2.
        int current = widget.id - 1060;
        boolean selected = kbdMode == current;

        drawImageFrame(6, g, widget.originX, widget.originY, selected ? 1 : 0);

        TextFont font;
        if (selected) {
            font = getMobile().largeFont;
        } else {
            font = getMobile().smallFont;
        }

        String label = charModeLabels[current];
        StringBuffer text = new StringBuffer(label);
        font.drawText(g, text,
                widget.originX + (widget.width - font.textWidth(text)) / 2,
                widget.originY + (widget.height - font.height) / 2,
                17);

        if (selected && widget.id - 1060 == kbdMode) {
            drawOutline(g, widget.originX, widget.originY, widget.width, widget.height);
        }
    }

    private void drawChar(Graphics g, Widget widget) {
        int offset;
        // Keys past the end of the set draw nothing; with charScroll 20 on a 26-letter set,
        // offsets 0..5 show indices 20..25 and offsets 6..9 wrap to 0..3.
        if ((offset = widget.id - 1070) < charSets2[kbdMode].length()) {
            int idx = (charScroll + offset) % charSets2[kbdMode].length();
            char ch = charSets2[kbdMode].charAt(idx);
            String label = new StringBuffer().append(ch).append("").toString();
            StringBuffer text = new StringBuffer(label);
            TextFont font = getMobile().largeFont;
            // The focused, highlighted key switches to the small font, so a pressed key appears to
            // shrink.
            if (isCurrent(widget) && widget.highlighted) {
                font = getMobile().smallFont;
            }

            font.drawText(g, text,
                    widget.originX + (widget.width - font.textWidth(text)) / 2,
                    widget.originY + (widget.height - font.height) / 2,
                    17);

            drawIfCurrent(g, widget);
        }
    }

    /**
     * Read only by drawTitle.
     */
    public static boolean drawDisabled = false;

    public final boolean paintItem(Graphics g, Widget widget) {
        if (!isButtonId(widget)) {
            return false;
        }

        if (isOverlayShown()) {
            return true;
        }

        // Widens the clip to the full 240 by 400 screen before drawing.
        g.setClip(0, 0, 240, 400);

        // The low bit of the type picks the second frame of each arrow pair, and highlighting adds
        // 2; a highlighted lower slider, type 7, draws frame 3 of sprite 2.
        int selected = widget.priority & 1;

        switch (widget.priority & 127) {
            // Type 1 is the zero-size off-screen widget from buildMenu; painting it runs the
            // per-paint visibility and repeat logic instead of drawing.
            case 1:
                applyMenuState();
                return true;

            case 2:
                drawIfCurrent(g, widget);
                return true;

            case 4:
            case 5:
                drawImageFrame(1, g, widget.originX, widget.originY,
                        (widget.highlighted ? 2 : 0) + selected);
                return true;

            case 6:
            case 7:
                drawImageFrame(2, g, widget.originX, widget.originY,
                        (widget.highlighted ? 2 : 0) + selected);
                return true;

            case 8:
            case 9:
                drawImageFrame(4, g, widget.originX, widget.originY,
                        (widget.highlighted ? 2 : 0) + selected);
                return true;

            // Keyboard panel: a filled rectangle with a line sprite along its top and bottom
            // edges; the line sprite is loaded on first use and kept on messageBox.
            case 10:
                g.setColor(15);
                g.fillRect(widget.originX, widget.originY, widget.width, widget.height);

                if (getMobile().messageBox.skLine == null) {
                    getMobile().messageBox.skLine = (Sprite)
                            ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "sk_line.raw");
                }

                Sprite line = getMobile().messageBox.skLine;
                line.draw(g, 0, widget.originY);
                line.draw(g, 0, widget.originY + widget.height);
                return true;

            case 11:
                drawChar(g, widget);
                return true;

            case 12:
                drawLabel(g, widget);
                return true;

            // Centred label for the next button, using string 437.
            case 17:
                drawTitle(g, getMobile().largeFont, getMobile().strings.getString(437), 2);
                return true;

            // Rows 1090 and up are drawn by the MenuScreen itself at the widget's y, passing the
            // row index from the id.
            case 14:
            case 15: {
                MenuScreen state = getPracticeState();
                int i = widget.id - 1090;
                state.drawItem(g, widget.originY, i);
                return true;
            }

            case 16:
                drawColorSwatch(g, widget);
                return true;

            case 18:
            case 19:
                drawImageFrame(3, g, widget.originX, widget.originY,
                        (widget.highlighted ? 2 : 0) + selected);
                return true;
        }
        // Unknown types are still reported as handled, with nothing drawn.
        return true;
    }

    /**
     * Runs on each paint of the type-1 widget and once at the end of buildMenu; it does nothing
     * while no group is set.
     */
    private void applyMenuState() {
        if (menuGroup == -1) {
            return;
        }

        if (pendingGroup >= 0) {
            lastItem = pendingGroup;
            pendingGroup = -1;
        }

        MenuScreen state = getPracticeState();
        SpriteSheet menu = getSubMenu();

        // Each case reads only the widgets its group's layout created in buildMenu.
        switch (menuGroup) {
            case 14:
            case 6:
                // These groups follow the list font's arrow state instead of the scroll position.
                if (upperSlider != null) {
                    upperSlider.setVisible(state.font.hasArrows());
                }
                if (lowerSlider != null) {
                    lowerSlider.setVisible(state.font.hasArrows());
                }
                break;

            case 16:
            case 17: {
                // Arrows show only when rows are hidden in that direction: firstRow 0,
                // visibleCount 4 and itemTotal 6 hide the upper slider and show the lower, because
                // 0 + 4 < 6.
                upperSlider.setVisible(state.firstRow > 0);
                lowerSlider.setVisible(state.firstRow + state.visibleCount < state.itemTotal);

                boolean showKbd = true;
                // A text-entry item hides the mode keys and forces the digit set; that set fills
                // exactly ten keys, so the page arrows are hidden too.
                if (state.isTextEntryItem()) {
                    showKbd = false;
                    kbdMode = 2;
                }

                for (int i = 0; i < 4; i++) {
                    kbdKeys[i].setVisible(showKbd);
                }

                kbdPrevKey.setVisible(kbdMode != 2);
                kbdNextKey.setVisible(kbdMode != 2);
                break;
            }

            case 20: {
                upperSlider.setVisible(state.firstRow > 0);
                lowerSlider.setVisible(state.firstRow + state.visibleCount < state.itemTotal);

                boolean showKbd = true;
                if (state.isTextEntryItem()) {
                    showKbd = false;
                    kbdMode = 2;
                }

                for (int i = 0; i < 4; i++) {
                    kbdKeys[i].setVisible(showKbd);
                }

                kbdPrevKey.setVisible(kbdMode != 2);
                kbdNextKey.setVisible(kbdMode != 2);
                break;
            }

            case 22: {
                boolean canScroll = state.firstRow > 0;

                upperSlider.setVisible(canScroll);
                lowerSlider.setVisible(state.firstRow + state.visibleCount < state.itemTotal);

                boolean showKbd = true;
                if (state.isTextEntryItem()) {
                    showKbd = false;
                    kbdMode = 2;
                }

                for (int i = 0; i < 4; i++) {
                    kbdKeys[i].setVisible(showKbd);
                }

                kbdPrevKey.setVisible(kbdMode != 2);
                kbdNextKey.setVisible(kbdMode != 2);
                break;
            }

            // Group 18 builds no sliders, so it only refreshes the selection.
            case 18:
                state.refreshSelection(getMobile());
                break;

            case 1:
            case 0:
            case 10:
            case 8:
            case 15:
            case 19:
                boolean canSlide = state.firstRow > 0;

                // In group 0 with no saved round, and in group 8 on frame 3 when config is off or
                // gameMode is 1, the up arrow needs firstPracOpt above 1 rather than above 0.
                if (menuGroup == 0) {
                    if (getMobile().profile.mapId == 1) {
                        canSlide = state.firstRow > 1;
                    }
                } else if (menuGroup == 8 && menu.getSelected() == 3) {
                    if (!getMobile().gameHandler.isActive() || getMobile().profile.lastSeen == 1) {
                        canSlide = state.firstRow > 1;
                    }
                }

                // Null checks are needed because group 1 creates sliders only when it has more
                // than five items.
                if (upperSlider != null) {
                    upperSlider.setVisible(canSlide);
                }
                if (lowerSlider != null) {
                    lowerSlider.setVisible(state.firstRow + state.visibleCount < state.itemTotal);
                }
                break;

            case 9: {
                ScorecardView ps = getMobile().scorecard;
                if (ps != null
                        && getMobile().profile.lastSeen != 1
                        && getMobile().profile.lastSeen != 5) {
                    // On the scorecard, all four arrows are hidden while the slide offset is 20 or
                    // more in either direction, then show by item and row scroll; itemScroll 0
                    // with 9 items and 4 visible shows only the lower slider.
                    boolean enableBottomOnly = Math.abs(ps.slideOffset) < 20;
                    upperSlider.setVisible(enableBottomOnly && ps.itemScroll > 0);
                    lowerSlider.setVisible(enableBottomOnly && ps.itemScroll < ps.totalItems - ps.visibleItems);
                    kbdPrevKey.setVisible(enableBottomOnly && ps.rowScroll > 0);
                    kbdNextKey.setVisible(enableBottomOnly && ps.rowScroll < ps.rowCount - ps.visibleRows);
                }
                break;
            }

            case 3:
                if (upperSlider != null) {
                    upperSlider.setVisible(state.listOffset > 0);
                }
                if (lowerSlider != null) {
                    // This list is fixed at 20 entries.
                    lowerSlider.setVisible(state.listOffset + state.visibleRows < 20);
                }
                break;
        }

        // Auto-repeat a held arrow once it has been pressed for more than 600 ms.
        if (holdStart > 0L && heldItem != null) {
            // The repeat clears the hold and replays a press; the press branch in handleEvent
            // sends the key again and re-arms holdStart, so a held arrow keeps stepping about
            // every 600 ms until a cancel event or until it is hidden.
            if (System.currentTimeMillis() - holdStart > 600L) {
                Widget held = heldItem;
                holdStart = 0L;
                heldItem = null;
                if (held != null && held.visible) {
                    handleEvent(held, (short) 1);
                }
            }
        }
    }

    public final void setMenu() {
        // Without a submenu the current widgets are kept.
        if (getSubMenu() == null) {
            return;
        }
        int menuId = getSubMenu().groupId;
        // While messageBox has a parent state, group 101 is used; buildMenu has no layout case for
        // it, so only the three base buttons are built.
        if (getMenuState().parentState != null) {
            menuId = 101;
        }

        if (menuId != menuGroup) {
            System.out.println("SET_MENU:: GroupID=" + menuId);
            clearMenu();
            buildMenu(menuId);
        }
    }

    /**
     * Same rebuild as setMenu, with the group id given by the caller.
     */
    public final void setMenuDirectly(int menuId) {
        if (menuId != menuGroup) {
            System.out.println("SET_MENU_DIRECTLY:: GroupID=" + menuId);
            clearMenu();
            buildMenu(menuId);
        }
    }

    public final void clearMenu() {
        ((TouchGameCanvas) getMobile().canvas).clearTouchControls();
        // Resetting menuGroup makes the next setMenu or setMenuDirectly rebuild even for the same
        // group.
        menuGroup = -1;
    }

    /**
     * Every widget reference is cleared first, so a group that does not create a slider or key
     * leaves that field null. kbdMode restarts at 1, lower case, and the keys at its first
     * character.
     */
    private boolean buildMenu(int menuId) {
        new StringBuffer().append("....... REG Copper ").append(menuId).toString();
        resetSelection();
        // Stays -1 when no MenuScreen is found, so only the base buttons exist and the next
        // setMenu tries again.
        menuGroup = -1;
        holdStart = 0L;
        heldItem = null;
        hasItems = false;
        selectedId = -1;
        lowerSlider = null;
        upperSlider = null;
        nextButton = null;
        cancelButton = null;
        okButton = null;
        kbdNextKey = null;
        kbdPrevKey = null;
        kbdKeys = null;
        kbdMode = 1;
        charScroll = 0;

        // Invisible zero-size type-1 widget placed off-screen; painting it is what calls
        // applyMenuState.
        dispatch(createButton((byte) 1, 1051, -100, -100, 0, 0));
        // OK on the left and cancel on the right, each 80 by 38, filling the bottom band from 362
        // to 400.
        dispatch(okButton = createButton((byte) 3, 1052, 0, 362, 80, 38));
        dispatch(cancelButton = createButton((byte) 3, 1054, 160, 362, 80, 38));

        MenuScreen state;
        if ((state = getPracticeState()) != null) {
            // A failure partway is printed, and the widgets dispatched before it stay registered.
            try {
                SpriteSheet menu = getSubMenu();
                menuGroup = menuId;
                new StringBuffer().append("....... REG Copper ").append(menuGroup).toString();

                switch (menuGroup) {
                    case 102:
                    case 103: {
                        // Group 102 puts its single row at y 200 and group 103, whose low bit is
                        // 1, one row higher; with 40-pixel rows that is 160.
                        int itemH = getFrameHeight(9);
                        dispatch(createButton((byte) 14, 1090, 0, 200 - (menuGroup & 1) * itemH, 240, itemH));
                        break;
                    }

                    case 6:
                    case 3:
                    case 14: {
                        int itemH = getFrameHeight(2);
                        int sliderX = 120;
                        // The sliders sit below the header, one arrow height plus a font line
                        // down; groups 3 and 6 also get left and right arrows one line above that.
                        int y = state.creationHeader.height + itemH + state.font.height;

                        if (menuGroup == 3 || menuGroup == 6) {
                            addKeyArrows(7, y - itemH - state.font.height);
                        }

                        addSliders(y, 362 - itemH - 3, sliderX, true);
                        break;
                    }

                    case 8:
                    case 19:
                    case 0:
                    case 15:
                    case 24:
                    case 2: {
                        // Rows get ids 1000 + i, one per visible item, each drawn 6 pixels above
                        // its slot.
                        int y = state.menuHeader.height + 20;
                        int gap = 6;
                        int count = Math.min(state.visibleCount, state.itemTotal);
                        // Group 8 draws no row 3 while it is hidden (MenuScreen.drawOnlineMenu).
                        if (menuGroup == 8 && (!getMobile().gameHandler.isActive() || getMobile().profile.lastSeen == 1)) {
                            count = Math.min(count, state.itemTotal - state.firstRow - 1);
                        }
                        int listH = count * state.rowHeight;

                        // These groups centre the rows in listHeight: with listHeight 200 and
                        // three 30-pixel rows, y moves down by 100 - 45 = 55.
                        if (menuGroup == 19 || menuGroup == 24 || menuGroup == 15 || menuGroup == 2) {
                            y = state.creationHeader.height + 20;
                            if (menuGroup == 15) {
                                y = state.menuHeader.height + 20;
                            }
                            y += (state.listHeight >> 1) - (listH >> 1);
                        }

                        int ty = y;
                        for (int i = 0; i < count; i++) {
                            dispatch(createButton((byte) 3, 1000 + i, 0, ty - gap, state.menuNonSelect.width, state.rowHeight));
                            ty += state.rowHeight;
                        }

                        // The upper slider ends 12 pixels above the first row, and the lower
                        // starts at the bottom of the last.
                        addSliders(y - 12, ty, state.menuNonSelect.width / 2, false);
                        break;
                    }

                    case 9:
                        // Profile values 1 and 5 get no scorecard arrows, which applyMenuState
                        // also checks before reading them.
                        if (getMobile().profile.lastSeen != 1 && getMobile().profile.lastSeen != 5) {
                            int keyH = getFrameHeight(2);
                            int y = state.creationHeader.height - 0;
                            addModeKeys(15, y - 8);
                            addSliders(y + keyH, 366, 120, true);
                        }
                        break;

                    case 20:
                    case 16:
                    case 17:
                    case 22: {
                        int itemH = getFrameHeight(2);
                        // Sliders span the header to just above the keyboard panel at y 260.
                        addSliders(state.creationHeader.height, 260 - itemH - 6, 120, true);
                        layoutKeyboard(260, 4, 4);

                        // Next button fills the gap between OK at 0..80 and cancel at 160..240.
                        dispatch(nextButton = createButton((byte) 17, 1053, 80, 362, 80, 38));

                        int y = state.creationHeader.height + 12;
                        // Each touch row covers two items and is two text lines tall; handleEvent
                        // doubles the index back.
                        for (int i = 0; i < Math.min(state.visibleCount, state.itemTotal) / 2; i++) {
                            int h = (state.font.lineHeight + 4) * 2;
                            dispatch(createButton((byte) 3, 1130 + i, 0, y + h * i, 240, h));
                        }
                        break;
                    }

                    case 4:
                    case 5: {
                        int btnH = getFrameHeight(2);
                        addKeyArrows(1, state.creationHeader.height + btnH);
                        break;
                    }

                    case 18:
                    case 13:
                    case 1:
                    case 10:
                    case 11:
                    case 7: {
                        // Group 10 always gets five rows and sliders; other groups get up to five
                        // rows and sliders only when there are more than five items.
                        boolean forceFive = menuGroup == 10;
                        int itemH = getFrameHeight(9);
                        int rowH = itemH + 8;
                        int y = state.creationHeader.height + state.font.height + 20;

                        if (18 == menuGroup) {
                            y += 0;
                        }

                        int count = Math.min(state.itemTotal, 5);
                        int ty = y;
                        if (forceFive) {
                            count = 5;
                        }

                        for (int i = 0; i < count; i++) {
                            // Each option row's touch area is grown by 4 pixels above and below.
                            dispatch(offsetButton(0, 4, createButton((byte) 14, 1090 + i, 0, ty, 240, itemH)));

                            // In group 18, rows 1 to 4 add swatches for groups 0 to 3; layoutRows
                            // makes none for group 3.
                            if (menuGroup == 18 && i > 0) {
                                layoutRows(i - 1, ty);
                            }

                            ty += rowH;
                        }

                        if (state.itemTotal > 5 || forceFive) {
                            addSliders(y - 8, ty, 120, true);
                        }

                        // Rebuilding these groups resets the scroll and the selection to the first
                        // item.
                        state.firstRow = 0;
                        menu.setSelected(0);
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (hasItems) {
            // Sets visibility at once, so the first paint already shows the right arrows and keys.
            applyMenuState();
        }
        return hasItems;
    }

    private Widget createButton(byte type, int id, int x, int y, int w, int h) {
        hasItems = true;
        Widget btn = new Widget(id, x, y, w, h);
        // The type byte becomes the priority that paintItem switches on.
        btn.priority = type;
        return btn;
    }

    // Enlarges the touch area of a button by dx/dy on each side.
    private static Widget offsetButton(int dx, int dy, Widget btn) {
        btn.left -= dx;
        btn.top -= dy;
        btn.right += dx;
        btn.bottom += dy;
        return btn;
    }

    /**
     * Group 1 gets six swatches and groups 0 and 2 three; any other index gets none.
     */
    private void layoutRows(int groupIndex, int y) {
        int colorSize = 16;
        int rows = 0;

        switch (groupIndex) {
            case 2:
                rows = 3;
                break;
            case 0:
                rows = 3;
                break;
            case 1:
                rows = 6;
                break;
        }

        int dialerW = getFrameWidth(9) + 30;
        int cellY = y + (getFrameHeight(9) - (colorSize + 0)) / 2;
        // Squares are 16 pixels with a 9-pixel gap, so three take 66 pixels, centred in a
        // right-hand area 30 pixels wider than the option row sprite.
        int startX = 240 - dialerW + (dialerW - (rows * (colorSize + 9) - 9)) / 2;

        for (int i = 0; i < rows; i++) {
            dispatch(offsetButton(4, 9, createButton((byte) 16, 1100 + groupIndex * 10 + i, startX, cellY, colorSize, colorSize)));
            startX += 25;
        }
    }

    /**
     * The upper slider's bottom edge sits on upperY and the lower slider's top on lowerY, both
     * centred on centerX, with touch areas widened by 12 pixels sideways and 6 vertically;
     * overlayMode is only the starting visibility before applyMenuState corrects it.
     */
    private void addSliders(int upperY, int lowerY, int centerX, boolean overlayMode) {
        int w = getFrameWidth(2);
        int h = getFrameHeight(2);
        dispatch(upperSlider = offsetButton(12, 6,
                createButton((byte) 6, 1055, centerX - w / 2, upperY - h, w, h)));
        dispatch(lowerSlider = offsetButton(12, 6,
                createButton((byte) 7, 1056, centerX - w / 2, lowerY, w, h)));
        upperSlider.setVisible(overlayMode);
        lowerSlider.setVisible(overlayMode);
    }

    /**
     * Left and right arrows share ids 1057 and 1058 with addModeKeys, so handleEvent treats both
     * kinds the same.
     */
    private void addKeyArrows(int sideInset, int topY) {
        int w = getFrameWidth(1);
        int h = getFrameHeight(1);
        int leftX = sideInset;
        int rightX = 240 - sideInset - w;
        int y = topY;
        dispatch(kbdPrevKey = offsetButton(12, 12,
                createButton((byte) 4, 1057, leftX, y, w, h)));
        dispatch(kbdNextKey = offsetButton(12, 12,
                createButton((byte) 5, 1058, rightX, y, w, h)));
    }

    private void addModeKeys(int sideInset, int topY) {
        int w = getFrameWidth(3);
        int h = getFrameHeight(3);
        int leftX = sideInset;
        int rightX = 240 - sideInset - w;
        int y = topY;
        dispatch(kbdPrevKey = offsetButton(12, 12,
                createButton((byte) 18, 1057, leftX, y, w, h)));
        dispatch(kbdNextKey = offsetButton(12, 12,
                createButton((byte) 19, 1058, rightX, y, w, h)));
    }

    /**
     * Lays out a 5-by-2 grid of 30 by 26 keys with ids 1070 to 1079 over a panel widget, plus page
     * arrows 1068 and 1069 and the four mode keys.
     */
    private void layoutKeyboard(int topY, int spacing, int rowGap) {
        int modeW = getFrameWidth(4);
        int modeH = getFrameHeight(4);

        int keyCols = 5;
        int keyRows = 2;

        int modeW2 = getFrameWidth(6);
        int modeH2 = getFrameHeight(6);

        int keyboardW = keyCols * 30 + (keyCols - 1) * spacing;
        // Shift binds looser than minus, so this is (240 - width) >>> 1; with spacing 4 the grid
        // is 166 wide and starts at x 37.
        int originX = 240 - keyboardW >>> 1;

        int areaTop = topY;
        // Three gaps and two key rows: 3 * 4 + 52 = 64 pixels with the default arguments.
        int areaH = 3 * rowGap + 2 * 26;

        dispatch(createButton((byte) 10, 1040, 0, areaTop, 240, areaH));

        int cellX = originX;
        int cellY = areaTop + rowGap;
        int id = 1070;

        for (int row = 0; row < keyRows; row++) {
            cellX = originX;

            for (int col = 0; col < keyCols; col++) {
                dispatch(offsetButton(spacing / 2, rowGap / 2, createButton((byte) 11, id, cellX, cellY, 30, 26)));
                id++;
                cellX += 30 + spacing;
            }

            cellY += rowGap + 26;
        }

        // Page arrows are centred on the boundary between the two key rows.
        cellY = areaTop + 26 + rowGap / 2 - modeH / 2;

        kbdPrevKey = createButton((byte) 8, 1068, 1, cellY, modeW, modeH);
        kbdNextKey = createButton((byte) 9, 1069, 240 - modeW - 1, cellY, modeW, modeH);
        dispatch(offsetButton(spacing / 2, 12, kbdPrevKey));
        dispatch(offsetButton(spacing / 2, 12, kbdNextKey));

        System.out.println("KBD MODE SET TO " + charSets2);

        cellY = areaTop + 71;

        // Leaving out one trailing gap when halving centres the row of mode keys.
        int capW = charSets2.length * (modeW2 + spacing);
        cellX = (240 - capW + spacing) / 2;

        kbdKeys = new Widget[4];

        for (int i = 0; i < 4; i++) {
            dispatch(kbdKeys[i] = offsetButton(spacing / 2, rowGap,
                    createButton((byte) 12, 1060 + i, cellX, cellY, modeW2, modeH2)));
            cellX += modeW2 + spacing;
        }
    }

    /**
     * Event codes: 4 enter, 5 release, 1 press, 2 cancel; any other code changes nothing but is
     * still reported as handled.
     */
    public final boolean handleEvent(Widget widget, short event) {
        if (!isButtonId(widget)) {
            return false;
        }

        if (isOverlayShown() && widget.id != 1052 && widget.id != 1054) {
            return true;
        }

        boolean enter = event == 4;
        boolean release = event == 5;
        boolean press = event == 1;
        boolean cancel = event == 2;

        MenuScreen state = getPracticeState();
        SpriteSheet menu = getSubMenu();

        new StringBuffer().append("TC_EVENT=").append(Widget.describeEvent(event))
                .append(" ID=").append(widget.id)
                .append(" isSel=").append(widget.highlighted).toString();

        // List rows map to items from the scroll position: with firstRow 2, widget 1001 is item 3.
        if (widget.id >= 1000 && widget.id <= 1039) {
            int effective = widget.id;
            int idx = effective - 1000;
            int currItem = idx + state.firstRow;
            if (menuGroup == 8 && currItem >= 3 && (!getMobile().gameHandler.isActive() || getMobile().profile.lastSeen == 1)) {
                currItem++;         // the hidden row 3 has no touch row
            }

            // A release acts only on a row that was entered while already selected, so the first
            // touch selects a row and a second tap on it sends the activation key.
            if (release && selectedId == widget.id && isCurrent(widget)) {
                new StringBuffer().append("M_iTEM_RELEASE: firstPracOpt=")
                        .append(state.firstRow)
                        .append("  iSel=")
                        .append(currItem)
                        .append(" m_currPracOpt=")
                        .append(state.selectedIndex)
                        .toString();
                pressKey(-317);
            } else if (enter) {
                new StringBuffer().append("M_iTEM_ENTER: firstPracOpt=")
                        .append(state.firstRow)
                        .append("  iSel=")
                        .append(currItem)
                        .toString();

                int currSel = menu.getSelected();

                if (isCurrent(widget) || currItem == currSel) {
                    selectedId = widget.id;
                }
                pendingGroup = widget.id;

                state.selectedIndex = currItem;
                menu.setSelected(currItem);
                state.refreshSelection(getMobile());
            }

        } else if (widget.id >= 1090 && widget.id <= 1099) {
            int effective = widget.id;
            int idx = effective - 1090;
            int currItem = idx + state.firstRow;

            if (release && selectedId == widget.id && isCurrent(widget)) {
                if (menuGroup == 18 && currItem > 0) {
                    if (currItem > 3) {
                        pressKey(-318);
                    }
                } else {
                    pressKey(-444);
                }
            } else if (enter) {
                int currSel = currItem;
                if (menu != null) {
                    currSel = state.selectedIndex;
                }

                if (isCurrent(widget) || currItem == currSel) {
                    selectedId = widget.id;
                }
                pendingGroup = widget.id;

                if (menu != null) {
                    menu.setSelected(currItem);
                    state.refreshSelection(getMobile());
                    state.selectedIndex = currItem;
                }
            }

        } else if (widget.id >= 1100 && widget.id <= 1129) {
            int effective = widget.id;
            int groupIdx = (effective - 1100) / 10;
            int colorIdx = (effective - 1100) % 10;

            // A swatch tap stores its index in the matching field and redraws the selection.
            if (enter) {
                switch (groupIdx) {
                    case 0:
                        state.build = (byte) colorIdx;
                        break;
                    case 1:
                        state.face = (byte) colorIdx;
                        break;
                    case 2:
                        state.hair = (byte) colorIdx;
                        break;
                }
                state.refreshSelection(getMobile());
            }

        } else if (widget.id >= 1130 && widget.id <= 1139) {
            if (enter) {
                // Each touch row covers two items, so widget 1132 selects item firstRow + 4.
                int idx = (widget.id - 1130) * 2;
                state.selectedIndex = state.firstRow + idx;
                menu.setSelected(state.selectedIndex);
            }

        } else if (widget.id >= 1060 && widget.id <= 1064) {
            if (release && selectedId == widget.id && isCurrent(widget)) {
                pendingGroup = widget.id;
            }
            if (enter) {
                selectedId = widget.id;
                pendingGroup = widget.id;
                int idx = widget.id - 1060;
                // Switching sets restarts at the first page of the new set.
                if (charSets2[idx].length() > 0) {
                    kbdMode = idx;
                }
                charScroll = 0;
            }

        } else if (widget.id >= 1070 && widget.id <= 1089) {
            if (release && selectedId == widget.id && isCurrent(widget)) {
                pendingGroup = widget.id;
            }
            if (enter) {
                selectedId = widget.id;
                pendingGroup = widget.id;

                int offset = widget.id - 1070;
                // With the digit set and charScroll 0, widget 1073 types the character at index 3.
                if (offset <= charSets2[kbdMode].length()) {
                    int idx = (charScroll + offset) % charSets2[kbdMode].length();
                    char ch = charSets2[kbdMode].charAt(idx);
                    state.typeChar(getMobile(), ch);
                }
            }

        } else {
            switch (widget.id) {
                case 1055:
                    // Slider and arrow presses send their key at once and start the hold timer
                    // that applyMenuState repeats; cancel stops it.
                    if (press) {
                        pressKey(-313);
                        holdStart = System.currentTimeMillis();
                        heldItem = widget;
                    }
                    if (cancel) {
                        holdStart = 0L;
                        heldItem = null;
                    }
                    break;

                case 1056:
                    if (press) {
                        pressKey(-314);
                        holdStart = System.currentTimeMillis();
                        heldItem = widget;
                    }
                    if (cancel) {
                        holdStart = 0L;
                        heldItem = null;
                    }
                    break;

                case 1057:
                    if (press) {
                        pressKey(-315);
                        holdStart = System.currentTimeMillis();
                        heldItem = widget;
                    }
                    if (cancel) {
                        holdStart = 0L;
                        heldItem = null;
                    }
                    break;

                case 1058:
                    if (press) {
                        pressKey(-316);
                        holdStart = System.currentTimeMillis();
                        heldItem = widget;
                    }
                    if (cancel) {
                        holdStart = 0L;
                        heldItem = null;
                    }
                    break;

                case 1050:
                    if (release) {
                        pressKey(idleEvent);
                    }
                    break;

                case 1068:
                    // Page arrows act on press, not release.
                    if (press) {
                        scrollCharsBack();
                    }
                    break;

                case 1069:
                    if (press) {
                        scrollCharsForward();
                    }
                    break;

                // OK, cancel and next act only on a release after an enter on the same button.
                case 1052:
                    handleHold(widget, enter, release, -318);
                    break;

                case 1054:
                    handleHold(widget, enter, release, -319);
                    break;

                case 1053:
                    handleHold(widget, enter, release, -320);
                    break;
            }
        }
        return true;
    }

    private void scrollCharsBack() {
        // On the 26-letter set, charScroll 0 moves to (0 + 16) % 26 = 16, so the keys show indices
        // 16 to 25.
        if (charScroll > charSets2[kbdMode].length() - 10) {
            charScroll = 0;
        }
        charScroll = (charScroll + charSets2[kbdMode].length() - 10) % charSets2[kbdMode].length();
    }

    private void scrollCharsForward() {
        // Steps a whole page: 0, 10, 20 and back to 0 on a 26-letter set.
        charScroll += 10;
        if (charScroll >= charSets2[kbdMode].length()) {
            charScroll = 0;
        }
    }

    private void handleHold(Widget widget, boolean enter, boolean release, int keyCode) {
        if (release && widget.id == selectedId) {
            pressKey(keyCode);
        } else if (enter) {
            selectedId = widget.id;
        }
    }

    /**
     * Maps game keys 1 to 4 onto the codes the on-screen arrows send, according to the kind of
     * group shown; groups not listed handle no keys and the method returns false.
     */
    public final boolean handleKey(int keyCode, boolean pressed) {
        boolean handled = false;

        if (lastKey != keyCode) {
            lastKey = 0;
        }

        boolean list = false;
        boolean grid = false;
        boolean swapFireMove = false;

        // Groups 3, 6 and 14 are not lists but swap keys 3 and 4; every other listed group counts
        // as a list.
        switch (menuGroup) {
            case 0:
            case 1:
            case 18:
            case 24:
            case 10:
            case 11:
            case 7:
            case 8:
            case 2:
            case 19:
            case 13:
            case 15:
                list = true;
                break;

            case 16:
            case 17:
            case 22:
            case 20:
                list = true;
                grid = true;
                break;

            case 12:
                list = true;
                grid = true;
                break;

            case 9:
                list = true;
                grid = true;
                break;

            case 4:
            case 5:
                grid = true;
                list = true;
                break;

            case 3:
            case 6:
            case 14:
                grid = true;
                swapFireMove = true;
                break;
        }

        if (list) {
            switch (keyCode) {
                case 3:
                    pressKey(-313);
                    handled = true;
                    break;
                case 4:
                    pressKey(-314);
                    handled = true;
                    break;
                default:
                    break;
            }
        }

        if (swapFireMove) {
            switch (keyCode) {
                case 3:
                    pressKey(-314);
                    handled = true;
                    break;
                case 4:
                    pressKey(-313);
                    handled = true;
                    break;
                default:
                    break;
            }
        }

        // Key 1 sends the same code as the right-hand arrow, 1058, and key 2 that of the left-hand
        // one, 1057.
        if (grid) {
            switch (keyCode) {
                case 1:
                    pressKey(-316);
                    handled = true;
                    break;
                case 2:
                    pressKey(-315);
                    handled = true;
                    break;
                default:
                    break;
            }
        }

        if (!handled) {
            lastKey = 0;
        }
        return handled;
    }
}
