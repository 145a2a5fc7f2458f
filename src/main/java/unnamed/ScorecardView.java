/*
 * Renders a golf scorecard on a fixed 240x400 canvas, plus two simpler text views chosen by the
 * profile's lastSeen mode. prepare collects the enabled holes from one bitmask and the enabled
 * players from another, sorts the players by score to par, and clears the cached panel. The first
 * paintRows after that rebuilds the static panel image through buildPanel, which also fixes column
 * positions, row counts and scroll positions. Later frames draw live text over that cached image.
 * setPhase and advancePhase drive a horizontal slide through slideOffset, which every draw
 * subtracts from its x positions, and sprites and fonts are loaded lazily by loadAssets and
 * dropped by release.
 */
package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds layout values that buildPanel computes and that paintRows and paintNavigation read on
 * every frame, so buildPanel has to run before those values mean anything.
 */
public final class ScorecardView implements EventHandler {
    /**
     * Number of hole columns that fit across, copied from maxRows in buildPanel; rowScroll may go
     * no higher than rowCount minus this.
     */
    public int visibleRows;
    private int panelWidth;
    /**
     * Horizontal shift subtracted from every drawn x. At 0 the panel rests in place; setPhase and
     * advancePhase animate it.
     */
    public int slideOffset;
    private int panelX;
    private int headerX;
    private int headerY;
    private int rowsY;
    private int footerY;
    private int col0X;
    private int col1X;
    private int col2X;
    private int col3X;
    private int infoY1;
    private int infoY2;
    private int infoY3;
    private int lineHeight;
    /**
     * Hole columns that fit in the width left after the name column, the arrow and the margins,
     * derived in buildPanel.
     */
    private int maxRows;
    /**
     * Hole columns actually drawn: the smaller of rowCount and maxRows.
     */
    private int shownRows;
    /**
     * Pitch of one hole column, which is the width of "000" plus 4 pixels.
     */
    private int rowSpacing;
    private int bodyHeight;
    public int visibleItems;
    private int headerHeight;
    private int footerHeight;
    /**
     * Half of the width a 240-pixel screen has left after the panel and an 8-pixel margin, used to
     * center the panel.
     */
    private int centerOffset;
    public Image panelImage;
    /**
     * Index into rowIndices of the first hole column drawn.
     */
    public int rowScroll;
    /**
     * Index into itemOrder of the first player row drawn.
     */
    public int itemScroll;
    /**
     * Zero-based numbers of the enabled holes in ascending order; only the first rowCount entries
     * are valid.
     */
    private int[] rowIndices;
    public byte rowCount;
    /**
     * Player ids sorted by score to par; only the first totalItems entries are valid.
     */
    private int[] itemOrder;
    public byte totalItems;
    private Sprite lineSprite;
    private Sprite arrowLeft;
    private Sprite arrowRight;
    private Sprite arrowDown;
    private Sprite arrowUp;
    private Sprite logoSprite;
    private Sprite boxYellow;
    private Sprite boxRed;
    private Sprite boxBlue;
    private Sprite headerSprite;
    private Sprite unusedSprite;
    private TextFont primaryFont;
    private TextFont secondaryFont;
    private TextFont iconFont;
    public Sprite loadingSprite;
    private StringBuffer textBuffer;
    private StringBuffer titleText;
    /**
     * One name scroller per visible player row, created anew in each buildPanel call.
     */
    public ScrollingText[] itemScrollers;
    public int screenWidth;
    public int screenHeight;
    /**
     * Slide state: 0 while sliding in, 2 while sliding out, 1 at rest.
     */
    public int phase;
    public boolean reversing;
    /**
     * marqueeOffset is the legend's current shift, marqueeBack picks the sweep direction and
     * marqueeTicks counts pause frames at each end of a sweep.
     */
    private int marqueeOffset;
    private boolean overflowing;
    private boolean marqueeBack;
    private int marqueeTicks;

    public ScorecardView() {
        // Sized for at most 18 holes and six player slots; the 240x400 screen size matches the
        // literals used in buildPanel.
        this.rowIndices = new int[18];
        this.itemOrder = new int[6];
        this.textBuffer = new StringBuffer(26);
        this.marqueeOffset = 0;
        this.overflowing = false;
        this.marqueeBack = false;
        this.marqueeTicks = 0;
        this.screenWidth = 240;
        this.screenHeight = 400;
    }

    // dispatch draw by view mode:
    //   1 message, 5 status, else scorecard
    public final void drawCurrent(final Mobile mobile, final Graphics graphics, final boolean holeIntro) {
        // Nothing is drawn until a profile exists.
        if (mobile.profile == null) {
            return;
        }
        // If any resource fails to load, the frame is skipped. Resources already loaded stay
        // cached, so the next call retries only the missing ones.
        if (!this.loadAssets(mobile.profile.lastSeen)) {
            return;
        }
        if (mobile.profile.lastSeen == 1) {
            this.drawMessage(mobile, graphics);
            return;
        }
        if (mobile.profile.lastSeen == 5) {
            this.drawStatus(mobile, graphics, holeIntro);
            return;
        }
        this.paintRows(mobile, graphics);
    }

    // init collections + reset offscreen panel
    public final boolean prepare(final Mobile mobile) {
        // Garbage collection is requested before and after the work to reclaim memory from the old
        // panel image and the old scrollers.
        System.gc();
        if (!this.loadAssets(mobile.profile.lastSeen)) {
            return false;
        }
        // This uses maxRows from the previous build, which is 0 before the first one; buildPanel
        // computes it again.
        this.shownRows = Math.min(this.rowCount, this.maxRows);
        final StringBuffer title = mobile.strings.getString(titleId(mobile));
        this.titleText = new StringBuffer(title.toString().toUpperCase());
        // Clearing the image makes the next paintRows rebuild the panel, so a new hole or player
        // set takes effect.
        this.panelImage = null;
        // Puts the panel at rest with no slide offset.
        this.setPhase(1);
        // Holes must be collected before players, because collectItemOrder totals scores over
        // rowIndices through itemTotal.
        this.collectRowIndices(mobile);
        this.collectItemOrder(mobile);
        System.gc();
        return true;
    }

    // release sprites
    public final void release() {
        this.releaseSprites();
    }

    // slide panel on/off-screen
    public final void setPhase(final int phase) {
        this.phase = phase;
        if (this.phase == 0) {
            // Phase 0 starts fully offset by the panel width so advancePhase can slide it in; the
            // name scrollers are restarted.
            this.slideOffset = this.panelWidth;
            this.reversing = false;
            for (int i = 0; i < this.itemScrollers.length; ++i) {
                this.itemScrollers[i].restart();
            }
        } else if (this.phase == 2) {
            // Sliding out starts at -1 rather than 0 because advancePhase multiplies the offset by
            // 4 with a left shift, and 0 would never grow.
            this.slideOffset = -1;
        } else if (this.phase == 1) {
            // Phase 1 is the resting state, with the panel fully in place.
            this.slideOffset = 0;
            this.reversing = false;
        }
    }

    // one slide step forward
    public final void advancePhase() {
        // Sliding in halves the offset at each step, for example 200, 100, 50, 25, 12, 6, 3, 1, 0.
        // The phase switches to rest on the step after the offset reaches 0.
        if (this.phase == 0) {
            if (this.slideOffset != 0) {
                this.slideOffset >>= 1;
            } else {
                this.phase = 1;
            }
        }
        if (this.phase == 2) {
            // Sliding out multiplies the negative offset by 4: -1, -4, -16, -64, -256. Once it is
            // at or past minus the panel width, the phase returns to 1 with reversing set, and the
            // offset stays where it stopped.
            if (this.slideOffset > -this.panelWidth) {
                this.slideOffset <<= 2;
            } else {
                this.phase = 1;
                this.reversing = true;
            }
        }
    }

    // scroll the hole columns by one, clamped
    public final void scrollRowsBack() {
        // Cannot go below the first hole column.
        --this.rowScroll;
        if (this.rowScroll < 0) {
            this.rowScroll = 0;
        }
    }

    public final void scrollRowsForward() {
        ++this.rowScroll;
        // The upper bound keeps the last visibleRows holes on screen; for example, 9 holes with 6
        // visible allows values 0 to 3. The second check raises a negative bound to 0 when there
        // are fewer holes than columns.
        if (this.rowScroll > this.rowCount - this.visibleRows) {
            this.rowScroll = this.rowCount - this.visibleRows;
        }
        if (this.rowScroll < 0) {
            this.rowScroll = 0;
        }
    }

    // scroll the player rows by one, clamped
    public final void scrollItemsBack() {
        --this.itemScroll;
        if (this.itemScroll < 0) {
            this.itemScroll = 0;
        }
    }

    public final void scrollItemsForward() {
        ++this.itemScroll;
        // Same clamping as the hole columns; for example, 5 players with 3 visible allows values 0
        // to 2.
        if (this.itemScroll > this.totalItems - this.visibleItems) {
            this.itemScroll = this.totalItems - this.visibleItems;
        }
        if (this.itemScroll < 0) {
            this.itemScroll = 0;
        }
    }

    // collect enabled holes from the hole bitmask
    private void collectRowIndices(final Mobile mobile) {
        // Bit i of the profile's timeLeft mask enables hole i, so a mask with its low nine bits
        // set yields 0 to 8 and rowCount 9. The indices come out ascending, which the early stop
        // in itemTotal depends on.
        this.rowCount = 0;
        for (int i = 0; i < 18; ++i) {
            if ((mobile.profile.timeLeft & 1 << i) != 0x0) {
                this.rowIndices[this.rowCount] = i;
                ++this.rowCount;
            }
        }
    }

    // collect enabled players and sort them
    // (lowest total first, active player first on ties)
    private void collectItemOrder(final Mobile mobile) {
        this.totalItems = 0;
        for (byte player = 0; player < 6; ++player) {
            // Slot 5 is tested only when it is the active player. Otherwise the counter skips to 6
            // and bit 6 is tested in its place, which is why totals below has seven entries.
            if (player == 5 && mobile.profile.cursorMode != 5) {
                ++player;
            }
            if ((mobile.profile.bonus & 1 << player) != 0x0) {
                this.itemOrder[this.totalItems] = player;
                ++this.totalItems;
            }
        }
        // totals is indexed by player id, not by sort position.
        final int[] totals = new int[7];
        for (byte i = 0; i < this.totalItems; ++i) {
            totals[this.itemOrder[i]] = this.itemTotal(mobile, this.itemOrder[i]);
        }
        // Exchange sort, ascending by total. On a tie the pair is swapped when the later player is
        // the active one; for example, players 0 and 1 both at +2 with 1 active end up ordered 1,
        // 0.
        for (byte i = 0; i < this.totalItems; ++i) {
            for (byte j = (byte)(i + 1); j < this.totalItems; ++j) {
                if (totals[this.itemOrder[i]] > totals[this.itemOrder[j]] || (this.itemOrder[j] == mobile.profile.cursorMode && totals[this.itemOrder[i]] == totals[this.itemOrder[j]])) {
                    final int swap = this.itemOrder[i];
                    this.itemOrder[i] = this.itemOrder[j];
                    this.itemOrder[j] = swap;
                }
            }
        }
    }

    // return the player id at a 1-based rank
    public final int playerAtRank(final Mobile mobile, int rank) {
        // The order is rebuilt on each call so ranks follow the current scores. The rank is then
        // clamped into 1 to totalItems before the zero-based lookup.
        this.collectItemOrder(mobile);
        if (rank < 1) {
            rank = 1;
        }
        if (rank > this.totalItems) {
            rank = this.totalItems;
        }
        return this.itemOrder[rank - 1];
    }

    // bitmask of the players tied with the leader
    public final short winnersMask(final Mobile mobile) {
        // Works on the freshly sorted order. The leader's bit is set first, then each following
        // player's bit while the total matches, stopping at the first different total. For
        // example, players 2, 0 and 4 with totals -3, -3 and 1 give the mask 0b101.
        this.collectItemOrder(mobile);
        short mask = 0;
        int leaderTotal = 0;
        for (byte i = 0; i < this.totalItems; ++i) {
            if (i == 0) {
                mask |= (short)(1 << this.itemOrder[i]);
                leaderTotal = this.itemTotal(mobile, this.itemOrder[i]);
            } else {
                final int total;
                if ((total = this.itemTotal(mobile, this.itemOrder[i])) != leaderTotal) {
                    break;
                }
                mask |= (short)(1 << this.itemOrder[i]);
                leaderTotal = total;
            }
        }
        return mask;
    }

    // scorecard mode (neither message nor status) needs the full asset set
    private static boolean isArrowMode(final int mode) {
        return mode != 1 && mode != 5;
    }

    // lazy-load UI assets and fonts for the given view mode
    private boolean loadAssets(final int mode) {
        // Each resource is loaded only while its field is still null. Any failure returns false at
        // once and leaves the later fields untouched until the next call.
        final Mobile mobile = Mobile.getInstance();
        if (this.primaryFont == null) {
            // The font object is the one Mobile holds, so setBounds acts on that shared instance.
            this.primaryFont = mobile.largeFont;
            if (this.primaryFont == null) {
                return false;
            }
            this.primaryFont.setBounds(this.screenWidth, this.screenHeight);
        }
        if (this.loadingSprite == null) {
            this.loadingSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "loading.raw");
            if (this.loadingSprite == null) {
                return false;
            }
        }
        // Scorecard mode needs the arrows, logo, legend boxes, header and two more fonts, while
        // message and status modes need only the line sprite.
        if (isArrowMode(mode)) {
            if (this.arrowLeft == null) {
                this.arrowLeft = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "arwl.raw");
                if (this.arrowLeft == null) {
                    return false;
                }
            }
            if (this.arrowRight == null) {
                this.arrowRight = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "arwr.raw");
                if (this.arrowRight == null) {
                    return false;
                }
            }
            if (this.arrowDown == null) {
                this.arrowDown = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "arwd.raw");
                if (this.arrowDown == null) {
                    return false;
                }
            }
            if (this.arrowUp == null) {
                this.arrowUp = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "arwu.raw");
                if (this.arrowUp == null) {
                    return false;
                }
            }
            if (this.logoSprite == null) {
                this.logoSprite = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "scorecard_logo.raw");
                if (this.logoSprite == null) {
                    return false;
                }
            }
            if (this.boxYellow == null) {
                this.boxYellow = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "box_yellow.raw");
                if (this.boxYellow == null) {
                    return false;
                }
            }
            if (this.boxRed == null) {
                this.boxRed = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "box_red.raw");
                if (this.boxRed == null) {
                    return false;
                }
            }
            if (this.boxBlue == null) {
                this.boxBlue = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "box_blue.raw");
                if (this.boxBlue == null) {
                    return false;
                }
            }
            if (this.headerSprite == null) {
                this.headerSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "creation_header.raw");
                if (this.headerSprite == null) {
                    return false;
                }
            }
            if (this.secondaryFont == null) {
                this.secondaryFont = mobile.smallFont;
                if (this.secondaryFont == null) {
                    return false;
                }
                this.secondaryFont.setBounds(this.screenWidth, this.screenHeight);
            }
            if (this.iconFont == null) {
                final byte[] paletteData;
                // The icon font draws the active player's name and figures. It is built from a
                // palette taken from pal.bin.
                final byte[] extractPalette = Sprite.extractPalette(paletteData = ResourceLoader.loadBytes("/pal.bin"), 29);
                this.iconFont = new TextFont("font", "!\"#$%'.;0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz,:-()`=*/?\u00a1\u00b0\u00bf\u00c0\u00c1\u00c4\u00c8\u00c9\u00ca\u00d3\u00d6\u00dc\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00cc\u00cd\u00ce\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc&@+<>[]_{}\\^\u00a9\u00ae\u2122\u00e2", 0, extractPalette);
                if (this.iconFont == null) {
                    return false;
                }
                this.iconFont.drawMode = 0;
            }
        }
        else if (this.lineSprite == null) {
            // Only message and status modes load the line sprite; scorecard mode never does.
            this.lineSprite = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "sk_line.raw");
            if (this.lineSprite == null) {
                return false;
            }
        }
        return true;
    }

    // scroll the hole columns so the current hole is in view
    private void scrollToRow(final Mobile mobile) {
        for (int i = 0; i < this.rowCount; ++i) {
            // currentHole is one-based and rowIndices is zero-based, hence the +1. The view starts
            // one column before the current hole so the previous hole stays visible; for example,
            // a current hole at position 4 scrolls to 3, and then the usual upper and lower clamps
            // apply.
            if (mobile.profile.currentHole() == this.rowIndices[i] + 1) {
                this.rowScroll = i - 1;
                if (this.rowScroll > this.rowCount - this.visibleRows) {
                    this.rowScroll = this.rowCount - this.visibleRows;
                }
                if (this.rowScroll < 0) {
                    this.rowScroll = 0;
                    return;
                }
                break;
            }
        }
    }

    // scroll the player rows so the active player is in view
    private void scrollToItem(final Mobile mobile) {
        for (int i = 0; i < this.totalItems; ++i) {
            if (mobile.profile.cursorMode == this.itemOrder[i]) {
                // The active player's row becomes the first visible row, clamped so the list does
                // not scroll past its end.
                this.itemScroll = i;
                if (this.itemScroll > this.totalItems - this.visibleItems) {
                    this.itemScroll = this.totalItems - this.visibleItems;
                }
                if (this.itemScroll < 0) {
                    this.itemScroll = 0;
                    return;
                }
                break;
            }
        }
    }
    
    // release sprite refs
    private void releaseSprites() {
        // Every sprite goes back to ResourceManager and its field is cleared, so the next
        // loadAssets loads them again. The font fields are kept.
        ResourceManager.releaseResource(this.arrowLeft);
        ResourceManager.releaseResource(this.arrowRight);
        ResourceManager.releaseResource(this.arrowDown);
        ResourceManager.releaseResource(this.arrowUp);
        ResourceManager.releaseResource(this.lineSprite);
        ResourceManager.releaseResource(this.loadingSprite);
        ResourceManager.releaseResource(this.logoSprite);
        ResourceManager.releaseResource(this.boxYellow);
        ResourceManager.releaseResource(this.boxRed);
        ResourceManager.releaseResource(this.boxBlue);
        ResourceManager.releaseResource(this.headerSprite);
        ResourceManager.releaseResource(this.unusedSprite);
        this.arrowLeft = null;
        this.arrowRight = null;
        this.arrowDown = null;
        this.arrowUp = null;
        this.lineSprite = null;
        this.loadingSprite = null;
        this.logoSprite = null;
        this.boxYellow = null;
        this.boxRed = null;
        this.boxBlue = null;
        this.headerSprite = null;
        this.unusedSprite = null;
    }
    
    // build full panel into offscreen Image (layout, headers, row stripes, name scrollers)
    private Image buildPanel(final Mobile mobile, final boolean withSoftkeys) {
        // Widths are measured and labels drawn with drawMode 0; both fonts are set back to 2 at
        // the end.
        this.primaryFont.drawMode = 0;
        this.secondaryFont.drawMode = 0;
        // The panel width starts as the name column: the width of string 127, plus two arrow
        // widths, plus 10 pixels.
        this.panelWidth = 10 + this.primaryFont.textWidth(mobile.strings.getString(127)) + (this.arrowLeft.width << 1);
        this.rowSpacing = 4 + this.primaryFont.textWidth(new StringBuffer("000"));
        // Example: with string 127 at 60 pixels, arrows 10 wide and "000" 18 wide, rowSpacing is
        // 22 and maxRows is (240-90-8-10)/22 = 6. The final panelWidth is then 90+132 = 222, and
        // centerOffset is (240-222-8)>>1 = 5.
        this.maxRows = (240 - this.panelWidth - 8 - this.arrowUp.width) / this.rowSpacing;
        this.shownRows = Math.min(this.rowCount, this.maxRows);
        this.visibleRows = this.maxRows;
        this.panelWidth += this.maxRows * this.rowSpacing;
        this.centerOffset = 240 - this.panelWidth - 8 >> 1;
        this.visibleItems = 1;
        this.lineHeight = this.primaryFont.height;
        this.headerHeight = 4 + this.lineHeight;
        this.footerHeight = this.headerHeight;
        // Body space for six line pitches plus 4 pixels, where each pitch is the line height plus
        // 4.
        this.bodyHeight = 4 + (this.lineHeight + 4) * 6;
        // Vertical space still free after the header, footer, body, the header sprite and 38 more
        // pixels, minus the softkey image when one is requested.
        int freeSpace = 400 - this.headerHeight - this.footerHeight - this.bodyHeight - this.headerSprite.height - 38;
        if (withSoftkeys) {
            freeSpace -= mobile.dialog.bodyImage.height;
        }
        // Free space becomes whole line pitches, rounded down to an even count when above 1,
        // because each extra player needs two rows: one in the player table and one in the score
        // grid. Example with line height 16 and a 40-pixel header sprite: 400-20-20-124-40-38 =
        // 158, 158/20 = 7, rounded down to 6. That gives 1+3 = 4 players, which the cap then
        // lowers to 3.
        if ((freeSpace = freeSpace / (this.lineHeight + 4)) > 1 && freeSpace % 2 != 0) {
            --freeSpace;
        }
        this.visibleItems += freeSpace >> 1;
        this.visibleItems = Math.min(this.visibleItems, this.totalItems);
        this.visibleItems = Math.min(this.visibleItems, 3);
        // The body grows by two pitches for each player beyond the first.
        this.bodyHeight += (this.visibleItems - 1) * (this.lineHeight + 4) * 2;
        // Both scroll targets depend on visibleRows and visibleItems, so they are set only after
        // those values are known.
        this.scrollToRow(mobile);
        this.scrollToItem(mobile);
        this.panelX = 4 + this.centerOffset - 0;
        this.headerX = 4 + this.centerOffset + 4 - 0;
        // headerY is half of what remains of the screen height after the header sprite, the title
        // bar, one line pitch and the body.
        this.headerY = (400 - this.headerSprite.height - (mobile.titleBar.height) - this.lineHeight - 4 - this.bodyHeight) >> 1;
        this.rowsY = this.headerY + this.headerHeight + 2;
        this.footerY = this.rowsY + this.bodyHeight + 2;
        final int scrollerWidth = (this.panelWidth - 10) / 4;
        this.itemScrollers = new ScrollingText[this.visibleItems];
        for (int i = 0; i < this.visibleItems; ++i) {
            this.itemScrollers[i] = new ScrollingText();
            this.itemScrollers[i].setWidth(scrollerWidth);
        }
        final Image image;
        // The whole panel is drawn at screen coordinates into a full-screen mutable image, then
        // cropped at the end.
        final Graphics graphics = (image = Image.createImage(240, 400)).getGraphics();
        this.paintBackground(graphics);
        graphics.setColor(6184542);
        // Two-tone header: the same rounded rectangle is filled twice with different colors,
        // clipped first to its top half and then to its lower part. It is then outlined with the
        // clip reset.
        graphics.setClip(this.panelX, this.headerY, this.panelWidth, this.headerHeight >> 1);
        graphics.fillRoundRect(this.panelX, this.headerY, this.panelWidth, this.headerHeight, 10, 10);
        graphics.setColor(2500134);
        graphics.setClip(this.panelX, this.headerY + (this.headerHeight >> 1), this.panelWidth, this.headerHeight << 1);
        graphics.fillRoundRect(this.panelX, this.headerY, this.panelWidth, this.headerHeight, 10, 10);
        graphics.setClip(0, 0, 240, 400);
        graphics.drawRoundRect(this.panelX, this.headerY, this.panelWidth, this.headerHeight, 10, 10);
        graphics.setColor(3684408);
        graphics.fillRoundRect(this.panelX, this.rowsY, this.panelWidth, this.bodyHeight, 10, 10);
        graphics.setColor(0);
        graphics.drawRoundRect(this.panelX, this.rowsY, this.panelWidth, this.bodyHeight, 10, 10);
        graphics.setColor(6316128);
        // The footer gets the same two-tone fill and outline as the header.
        graphics.setClip(this.panelX, this.footerY, this.panelWidth, this.footerHeight >> 1);
        graphics.fillRoundRect(this.panelX, this.footerY, this.panelWidth, this.footerHeight, 10, 10);
        graphics.setColor(2368548);
        graphics.setClip(this.panelX, this.footerY + (this.footerHeight >> 1), this.panelWidth, this.footerHeight << 1);
        graphics.fillRoundRect(this.panelX, this.footerY, this.panelWidth, this.footerHeight, 10, 10);
        graphics.setClip(0, 0, 240, 400);
        graphics.drawRoundRect(this.panelX, this.footerY, this.panelWidth, this.footerHeight, 10, 10);
        final TextFont primaryFont = this.primaryFont;
        final int rowY = this.rowsY + 2;
        final int rowX = this.panelX + 2;
        final int freeWidth = this.panelWidth - 8;
        final int freeWidth2 = freeWidth - primaryFont.textWidth(mobile.strings.getString(50));
        final int freeWidth3 = freeWidth2 - primaryFont.textWidth(mobile.strings.getString(281));
        final int freeWidth4 = freeWidth3 - primaryFont.textWidth(mobile.strings.getString(282));
        // The width left after the four column labels (strings 50, 281, 282 and 126) is split
        // evenly into the three gaps between them.
        final int columnGap = (freeWidth4 - primaryFont.textWidth(mobile.strings.getString(126))) / 3;
        graphics.setColor(14145495);
        graphics.setClip(rowX, rowY, this.panelWidth - 2, this.lineHeight + 4);
        graphics.fillRoundRect(rowX, rowY, this.panelWidth - 4, this.lineHeight + 4, 10, 10);
        graphics.setClip(0, 0, 240, 400);
        final int labelY = rowY + 2;
        final int labelX = rowX + 2;
        // col0X to col3X keep the label x positions; paintRows centers each column's values under
        // them.
        this.col0X = labelX;
        primaryFont.drawText(graphics, mobile.strings.getString(50), labelX, labelY, 2048);
        final int col1 = labelX + (primaryFont.textWidth(mobile.strings.getString(50)) + columnGap);
        this.col1X = col1;
        primaryFont.drawText(graphics, mobile.strings.getString(281), col1, labelY, 2048);
        final int col2 = col1 + (primaryFont.textWidth(mobile.strings.getString(281)) + columnGap);
        this.col2X = col2;
        primaryFont.drawText(graphics, mobile.strings.getString(282), col2, labelY, 2048);
        final int col3 = col2 + (primaryFont.textWidth(mobile.strings.getString(282)) + columnGap);
        this.col3X = col3;
        primaryFont.drawText(graphics, mobile.strings.getString(126), col3, labelY, 2048);
        primaryFont.textWidth(mobile.strings.getString(126));
        graphics.setColor(3754066);
        int stripeY = labelY;
        // Odd-numbered player rows get a background stripe.
        for (int i = 0; i < this.visibleItems; ++i) {
            stripeY += this.lineHeight + 4;
            if (i % 2 != 0) {
                graphics.fillRect(this.panelX + 2, stripeY, this.panelWidth - 4, this.lineHeight + 4);
            }
        }
        stripeY += this.lineHeight + 6;
        final int infoX = rowX;
        final TextFont secondaryFont = this.secondaryFont;
        graphics.setColor(14145495);
        graphics.setClip(infoX, stripeY, this.panelWidth - 2, this.lineHeight + 4);
        graphics.fillRoundRect(infoX, stripeY, this.panelWidth - 4, this.lineHeight + 4, 10, 10);
        graphics.setClip(0, 0, 240, 400);
        final int infoTop = stripeY + 2;
        final int infoLeft = infoX + 2;
        // infoY1 to infoY3 are the y positions of three labeled rows (strings 117, 127 and 116).
        // paintRows draws hole numbers, getTile values and readByte values in them.
        this.infoY1 = infoTop;
        this.secondaryFont.drawText(graphics, mobile.strings.getString(117), infoLeft, infoTop, 2048);
        final int secondY = infoTop + (this.lineHeight + 4);
        this.infoY2 = secondY;
        secondaryFont.drawText(graphics, mobile.strings.getString(127), infoLeft, secondY, 2048);
        final int thirdY = secondY + (this.lineHeight + 4);
        this.infoY3 = thirdY;
        graphics.setColor(3754066);
        graphics.drawRect(-2, -2, 1, 1);
        graphics.fillRect(this.panelX + 2, thirdY - 1, this.panelWidth - 4, this.lineHeight + 4);
        secondaryFont.drawText(graphics, mobile.strings.getString(116), infoLeft, thirdY, 2048);
        int bandY = thirdY;
        // The score grid rows below the third info row are also striped at odd indexes.
        for (int k = 0; k < this.visibleItems; ++k) {
            bandY += this.lineHeight + 4;
            if (k % 2 != 0) {
                graphics.fillRect(this.panelX + 2, bandY - 1, this.panelWidth - 4, this.lineHeight + 4);
            }
        }
        this.primaryFont.drawMode = 2;
        this.secondaryFont.drawMode = 2;
        // The height covers the header, body, footer and the two 2-pixel gaps; the crop starts at
        // panelX and headerY.
        final int panelHeight = this.bodyHeight + this.footerHeight + this.headerHeight + 4;
        Image panel;
        // This MIDP overload copies the region, without a transform, into an immutable image.
        return panel = Image.createImage(image, this.panelX, this.headerY, this.panelWidth, panelHeight, 0);
    }
    
    // draw full table: title, player rows (name, rank, holes played, total), hole numbers, distances, pars, scores, logo and legend
    public final void paintRows(final Mobile mobile, final Graphics graphics) {
        // The static panel is built once after prepare clears it, and later frames reuse it.
        if (this.panelImage == null) {
            this.panelImage = this.buildPanel(mobile, false);
        }
        this.paintBackground(graphics);
        // panelX follows the slide on every frame, and the logo and legend positions depend on it.
        this.panelX = 4 + this.centerOffset - 0 - this.slideOffset;
        this.primaryFont.drawMode = 0;
        this.secondaryFont.drawMode = 0;
        this.headerSprite.draw(graphics, 0, 0);
        // Anchor 17 is HCENTER|TOP, so the panel is centered on x 120, half the screen width,
        // shifted by the slide.
        graphics.drawImage(this.panelImage, 120 - this.slideOffset - 0, this.headerY, 17);
        this.primaryFont.drawText(graphics, this.titleText, this.panelX + 2 + (this.panelWidth >> 1), this.headerY + 2, 4352);
        int nameX = this.col0X - this.slideOffset;
        // The first player row sits one line pitch below the column labels.
        int rowY = this.rowsY + 8 + this.lineHeight;
        for (int i = 0; i < this.visibleItems; ++i) {
            final int player;
            // Row i shows the player at sort position itemScroll + i, so its rank is that position
            // plus one.
            if ((player = this.itemOrder[this.itemScroll + i]) >= 0) {
                final StringBuffer name = mobile.getPlayerName(player);
                final int nameWidth = this.primaryFont.textWidth(mobile.strings.getString(127)) + 2;
                this.itemScrollers[i].setWidth(nameWidth);
                this.itemScrollers[i].setAlignment(1);
                // The active player is drawn with the icon font in every column of its row.
                final TextFont textFont = (mobile.profile.cursorMode == player) ? this.iconFont : this.secondaryFont;
                this.itemScrollers[i].drawScrolling(graphics, textFont, name, nameX, rowY, 2048);
                this.itemScrollers[i].setAlignment(2);
                final int rankX = this.col1X - this.slideOffset;
                this.textBuffer.setLength(0);
                this.textBuffer.append(this.itemScroll + i + 1);
                final int rankWidth = this.secondaryFont.textWidth(this.textBuffer);
                final int rankColumnWidth = this.primaryFont.textWidth(mobile.strings.getString(281));
                // Each value is centered under its header label by (label width - value width) >>
                // 1; for example, a label 30 wide and a value 6 wide start 12 pixels in.
                textFont.drawText(graphics, this.textBuffer, rankX + (rankColumnWidth - rankWidth >> 1), rowY, 0);
                final int playedX = this.col2X - this.slideOffset;
                this.textBuffer.setLength(0);
                this.textBuffer.append(mobile.profile.holesPlayed[player]);
                final int playedWidth = this.secondaryFont.textWidth(this.textBuffer);
                final int playedColumnWidth = this.primaryFont.textWidth(mobile.strings.getString(282));
                textFont.drawText(graphics, this.textBuffer, playedX + (playedColumnWidth - playedWidth >> 1), rowY, 0);
                final int totalX = this.col3X - this.slideOffset;
                final int total = this.itemTotal(mobile, player);
                this.textBuffer.setLength(0);
                this.textBuffer.append(total);
                final int totalWidth = this.secondaryFont.textWidth(this.textBuffer);
                final int totalColumnWidth = this.primaryFont.textWidth(mobile.strings.getString(126));
                textFont.drawText(graphics, this.textBuffer, totalX + (totalColumnWidth - totalWidth >> 1), rowY, 2048);
            }
            nameX = this.col0X - this.slideOffset;
            rowY += this.lineHeight + 4;
        }
        // Digit widths used to center numbers inside a three-digit cell.
        final int oneDigitWidth = this.secondaryFont.textWidth(new StringBuffer("0"));
        final int twoDigitWidth = this.secondaryFont.textWidth(new StringBuffer("00"));
        final int threeDigitWidth = this.secondaryFont.textWidth(new StringBuffer("000"));
        final int nameColumnWidth = this.primaryFont.textWidth(mobile.strings.getString(127));
        // Hole columns begin after the name column, one arrow width and 6 pixels.
        final int holesOffset = nameColumnWidth + this.arrowLeft.width + 6;
        int numberX = this.headerX + holesOffset - this.slideOffset;
        final int infoY1 = this.infoY1;
        int rowScroll;
        if ((rowScroll = this.rowScroll) > 18 - this.shownRows) {
            rowScroll = 18 - this.shownRows;
        }
        final TextFont secondaryFont = this.secondaryFont;
        for (int i = 0; i < this.shownRows; ++i) {
            // Hole numbers are centered in a three-digit cell; for example, hole 12 with a
            // two-digit width of 12 in an 18-pixel cell starts 3 pixels in.
            final int x = numberX + ((threeDigitWidth - ((this.rowIndices[rowScroll + i] + 1 > 9) ? twoDigitWidth : oneDigitWidth) >> 1));
            this.textBuffer.setLength(0);
            this.textBuffer.append(this.rowIndices[rowScroll + i] + 1);
            this.secondaryFont.drawText(graphics, this.textBuffer, x, infoY1, 2048);
            // Each next x is computed from the base plus i+1 pitches rather than accumulated.
            numberX = this.headerX + holesOffset + this.rowSpacing * (i + 1) - this.slideOffset;
        }
        final int infoY2 = this.infoY2;
        int distanceX = this.headerX + holesOffset - this.slideOffset;
        for (int i = 0; i < this.shownRows; ++i) {
            this.textBuffer.setLength(0);
            // The getTile value for each shown hole is left-aligned at its column start.
            this.textBuffer.append(mobile.gameHandler.getTile(this.rowIndices[rowScroll + i]));
            secondaryFont.drawText(graphics, this.textBuffer, distanceX, infoY2, 2048);
            distanceX = this.headerX + holesOffset + this.rowSpacing * (i + 1) - this.slideOffset;
        }
        final int infoY3 = this.infoY3;
        int parX = this.headerX + holesOffset - this.slideOffset;
        // The readByte values are centered as if one digit wide.
        final int parOffset = threeDigitWidth - oneDigitWidth >> 1;
        for (int i = 0; i < this.shownRows; ++i) {
            final int x = parX + parOffset;
            this.textBuffer.setLength(0);
            this.textBuffer.append(mobile.gameHandler.readByte(this.rowIndices[rowScroll + i]));
            secondaryFont.drawText(graphics, this.textBuffer, x, infoY3, 2048);
            parX = this.headerX + holesOffset + this.rowSpacing * (i + 1) - this.slideOffset;
        }
        int scoreY = this.infoY3 + this.lineHeight + 4;
        int playerX = this.headerX - this.slideOffset;
        for (int i = 0; i < this.visibleItems; ++i) {
            final int player;
            if ((player = this.itemOrder[this.itemScroll + i]) >= 0) {
                final StringBuffer name = mobile.getPlayerName(player);
                this.itemScrollers[i].setWidth(nameColumnWidth + 2);
                this.itemScrollers[i].setAlignment(1);
                final TextFont textFont = (mobile.profile.cursorMode == player) ? this.iconFont : this.secondaryFont;
                this.itemScrollers[i].drawScrolling(graphics, textFont, name, playerX, scoreY, 1);
                this.itemScrollers[i].setAlignment(2);
                // This player's score cells run across the same hole columns as the header rows.
                int scoreX = this.headerX + holesOffset - this.slideOffset;
                for (int j = 0; j < this.shownRows; ++j) {
                    final int hole = this.rowIndices[rowScroll + j] + 1;
                    final byte strokes = mobile.profile.playerCounts[player][hole - 1];
                    final byte par = mobile.gameHandler.readByte(hole - 1);
                    // Scores stop at the first shown hole past holesPlayed, comparing the
                    // one-based hole number, so cells for unplayed holes stay blank.
                    if (hole > mobile.profile.holesPlayed[player]) {
                        break;
                    }
                    int strokesWidth;
                    // Only counts above 9 are measured; single digits reuse the cached one-digit
                    // width.
                    if (strokes > 9) {
                        this.textBuffer.setLength(0);
                        this.textBuffer.append(strokes);
                        strokesWidth = this.secondaryFont.textWidth(this.textBuffer);
                    } else {
                        strokesWidth = oneDigitWidth;
                    }
                    // A cell whose count differs from the hole's readByte value gets a colored,
                    // outlined box. One color is used for a count of 1, one for counts below the
                    // value and one for counts above it; equal counts are drawn plain.
                    if (strokes != par) {
                        graphics.setColor((strokes == 1) ? 15120904 : ((strokes < par) ? 13434880 : 213));
                        graphics.fillRoundRect(scoreX + 1, scoreY + 0, this.rowSpacing - 4 - 2, this.lineHeight - 0, 5, 5);
                        graphics.setColor(0);
                        graphics.drawRoundRect(scoreX + 1, scoreY + 0, this.rowSpacing - 4 - 2, this.lineHeight - 0, 5, 5);
                    }
                    this.textBuffer.setLength(0);
                    this.textBuffer.append(strokes);
                    textFont.drawText(graphics, this.textBuffer, scoreX + (threeDigitWidth - strokesWidth >> 1), scoreY, 2048);
                    scoreX = this.headerX + holesOffset + this.rowSpacing * (j + 1) - this.slideOffset;
                }
            }
            playerX = this.headerX - this.slideOffset;
            scoreY += this.lineHeight + 4;
        }
        // The logo straddles the panel's left edge but is never placed left of x 2, and it is
        // centered vertically on the footer.
        final int logoX = Math.max(2, this.panelX - (this.logoSprite.width >> 1));
        this.logoSprite.draw(graphics, logoX, this.footerY - (this.logoSprite.height - this.footerHeight >> 1));
        this.primaryFont.drawMode = 2;
        this.secondaryFont.drawMode = 2;
        // The legend is drawn last and moves its marquee by one step on each paint.
        this.paintNavigation(mobile, graphics);
    }
    
    // message view mode: centered message between two line sprites
    private void drawMessage(final Mobile mobile, final Graphics graphics) {
        final short textId;
        // An id of -1 means there is no message, and nothing is drawn, not even the background.
        if ((textId = mobile.course.parts[mobile.profile.rankA].x) == -1) {
            return;
        }
        this.paintBackground(graphics);
        final StringBuffer message = mobile.strings.getString(textId);
        final int textHeight;
        // The black band extends the text height by 4 pixels above and below, and the line sprites
        // mark its top and bottom edges.
        final int halfHeight = (textHeight = this.primaryFont.getHeight(message)) >> 1;
        final int centerY = this.screenHeight >> 1;
        graphics.setColor(0);
        graphics.fillRect(0, centerY - halfHeight - 4, this.screenWidth, textHeight + 8);
        this.lineSprite.draw(graphics, 0, centerY - halfHeight - 4);
        this.lineSprite.draw(graphics, 0, centerY + halfHeight + 4);
        this.primaryFont.drawText(graphics, message, 0, centerY - halfHeight, 4096);
    }

    // text id of the scorecard title for the round type
    private static short titleId(final Mobile mobile) {
        // Mode values 1 to 5 each pick their own title id; any other mode gets 104.
        switch (mobile.profile.lastSeen) {
            case 1:
                return 105;
            case 2:
                return 106;
            case 3:
                return 107;
            case 4:
                return 411;
            case 5:
                return 109;
            default:
                return 104;
        }
    }
    
    // player's score relative to par over the collected holes played so far
    private int itemTotal(final Mobile mobile, final int player) {
        int total = 0;
        // Holes are summed in order up to the first whose zero-based index is not below
        // holesPlayed, so the ascending rowIndices make this the played prefix. Each hole adds
        // strokes minus its readByte value; for example, 3 on a 4 and 6 on a 5 give 0.
        for (byte i = 0; i < this.rowCount && this.rowIndices[i] < mobile.profile.holesPlayed[player]; ++i) {
            total += mobile.profile.playerCounts[player][this.rowIndices[i]] - mobile.gameHandler.readByte(this.rowIndices[i]);
        }
        return total;
    }
    
    // status view mode: round type, hole number and formatted hole message
    private void drawStatus(final Mobile mobile, final Graphics graphics, final boolean holeIntro) {
        this.paintBackground(graphics);
        int textHeight = 0;
        // The height starts at three lines. When the primary message id exists, one line is taken
        // off before the measured message height is added.
        textHeight += this.primaryFont.lineHeight * 3;
        final short fallbackId = mobile.course.parts[mobile.profile.rankA].y;
        // During the hole intro the id comes from the hole's part x; otherwise it comes from
        // getCoordA, using the stage and lock flag. The part's y is the fallback when that id is
        // -1, and if both are -1 only the background is drawn.
        final short textId = !holeIntro ? mobile.course.getCoordA(mobile.profile.rankA, mobile.profile.stageZ, mobile.profile.lockFlag) : mobile.course.parts[mobile.profile.rankA].x;
        StringBuffer message;
        if (textId != -1) {
            message = mobile.strings.getString(textId);
            textHeight -= this.primaryFont.lineHeight;
        }
        else {
            if (fallbackId == -1) {
                return;
            }
            message = mobile.strings.getString(fallbackId);
        }
        // The converted getCoordD value and then Mobile.unitSuffix are filled into the message, in
        // that order.
        final int value = mobile.convertDistance(mobile.course.getCoordD(mobile.profile.rankA, mobile.profile.stageZ, mobile.profile.lockFlag), 4, mobile.profile.hintLevel);
        mobile.formatter.setText(message).fillNumber(value).fillString(Mobile.unitSuffix);
        final int totalHeight = textHeight + this.primaryFont.measure(mobile.formatter.buffer);
        final int centerX = this.screenWidth >> 1;
        // The text block is centered 19 pixels above the middle of the screen.
        final int centerY = (this.screenHeight >> 1) - 19;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, centerY - (totalHeight >> 1) - 4, this.screenWidth, totalHeight + 8);
        this.lineSprite.drawAnchored(graphics, 0, centerY - (totalHeight >> 1) - 4, 36);
        this.lineSprite.drawAnchored(graphics, 0, centerY + (totalHeight >> 1) + 4, 20);
        this.primaryFont.drawText(graphics, mobile.getRoundTypeName((int)mobile.profile.lastSeen), centerX, centerY - (totalHeight >> 1) + 0, 4096);
        int offset = 0 + this.primaryFont.lineHeight;
        this.textBuffer.setLength(0);
        // The hole line is string 32, a space and rankA + 1, since rankA is zero-based.
        this.textBuffer.append(mobile.strings.getString(32)).append(" ").append(mobile.profile.rankA + 1);
        this.primaryFont.drawText(graphics, this.textBuffer, centerX, centerY - (totalHeight >> 1) + offset, 4096);
        offset += this.primaryFont.lineHeight;
        this.primaryFont.drawText(graphics, centerX, centerY - (totalHeight >> 1) + offset, 4096);
    }
    
    // draw footer legend: colored boxes with labels, scrolled as a marquee when too wide
    private void paintNavigation(final Mobile mobile, final Graphics graphics) {
        final int boxesWidth;
        // The legend width is three boxes, each followed by 2 pixels, plus the three label widths;
        // for example, boxes 10 wide and labels of 40, 30 and 50 give 36+120 = 156.
        final int legendWidth1 = (boxesWidth = (this.boxYellow.width + 2) * 3) + this.primaryFont.textWidth(mobile.strings.getString(128));
        final int legendWidth2 = legendWidth1 + this.primaryFont.textWidth(mobile.strings.getString(392));
        final int legendWidth = legendWidth2 + this.primaryFont.textWidth(mobile.strings.getString(393));
        final int logoX = Math.max(2, this.panelX - (this.logoSprite.width >> 1));
        // Room to the right of the logo, minus the legend and a 6-pixel margin. Half of it goes
        // into each of the two inner gaps, or 2 pixels when it is negative.
        final int spare = this.panelX + this.panelWidth - (logoX + this.logoSprite.width) - legendWidth - 6;
        final int gap = (spare < 0) ? 2 : (spare / 2);
        final int legendX = logoX + this.logoSprite.width + 2 + this.marqueeOffset;
        final int legendY = this.footerY + (this.footerHeight - this.boxYellow.height >> 1);
        // The clip covers only the strip right of the logo, so a scrolling legend is cut off at
        // both ends.
        graphics.setClip(logoX + this.logoSprite.width + 2, legendY, this.panelX + this.panelWidth - (logoX + this.logoSprite.width) - 4, this.footerHeight);
        // Overflow is decided without the 6-pixel margin. When the legend fits, the marquee offset
        // is reset.
        if (this.panelX + this.panelWidth - (logoX + this.logoSprite.width) - legendWidth < 0) {
            this.overflowing = true;
        }
        else {
            this.overflowing = false;
            this.marqueeOffset = 0;
        }
        // Trace from offset 0: the offset first steps to 1, then pauses for twelve calls while
        // marqueeTicks counts past 10. It then decreases by one per call until the legend's right
        // end is within 6 pixels of the panel edge, pauses again, and climbs back to 1, repeating.
        if (this.overflowing) {
            if (this.marqueeBack) {
                if (legendX + legendWidth < this.panelX + this.panelWidth - 6) {
                    if (this.marqueeTicks > 10) {
                        this.marqueeBack = false;
                        this.marqueeTicks = 0;
                    }
                    else {
                        ++this.marqueeTicks;
                    }
                }
                else {
                    --this.marqueeOffset;
                }
            }
            else if (legendX > logoX + this.logoSprite.width + 2) {
                if (this.marqueeTicks > 10) {
                    this.marqueeBack = true;
                    this.marqueeTicks = 0;
                }
                else {
                    ++this.marqueeTicks;
                }
            }
            else {
                ++this.marqueeOffset;
            }
        }
        // Each box is followed by 2 pixels and then its label; the next box starts gap pixels
        // after that label.
        this.boxYellow.drawUnclipped(graphics, legendX, legendY);
        final int label1X = legendX + (this.boxYellow.width + 2);
        this.primaryFont.drawText(graphics, mobile.strings.getString(128), label1X, legendY, 2048);
        final int box2X = label1X + (gap + this.primaryFont.textWidth(mobile.strings.getString(128)));
        this.boxRed.drawUnclipped(graphics, box2X, legendY);
        final int label2X = box2X + (this.boxYellow.width + 2);
        this.primaryFont.drawText(graphics, mobile.strings.getString(392), label2X, legendY, 2048);
        final int box3X = label2X + (gap + this.primaryFont.textWidth(mobile.strings.getString(392)));
        this.boxBlue.drawUnclipped(graphics, box3X, legendY);
        final int label3X = box3X + (this.boxYellow.width + 2);
        this.primaryFont.drawText(graphics, mobile.strings.getString(393), label3X, legendY, 2048);
        // The clip is reset so that later drawing is not confined to the legend strip.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
    
    public final void paintBackground(final Graphics graphics) {
        // Fills the screen with the loading.raw sprite at the origin, so loadAssets must have
        // loaded it first.
        this.loadingSprite.draw(graphics, 0, 0);
    }

    public final void paint(final Graphics graphics) {
        // The round-end pop-up draws this background also after rounds that showed no scorecard.
        this.loadAssets(1);
        this.paintBackground(graphics);
    }
}
