/*
 * Runs a stack of menu groups taken from one loaded menu sheet. menuStack holds Integer group ids:
 * switchGroup pushes one, popGroup pops one, and both call enterGroup, which resets scrolling and
 * sizes the list for that group. Resources load one per loadNextResource call, driven by
 * waitForLoad, and paint needs all of them loaded. Keys reach handleKey or handleKeyEvent. They
 * move the cursor, cycle a value or record a soft key, and handleNav and handleFire run
 * applyAction, whose result decides whether the target group is entered. Dialog answers come back
 * through onEnter2, which re-enters the current group before acting on the answer and then reloads
 * the option bytes from the profile.
 */
package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Menu screen for the golf front end: owns the stack of menu group ids, loads its sprites and
 * fonts step by step, draws whichever group is on top and turns keys into profile changes, dialogs
 * and game events. Group 9 hands drawing and arrow keys to mobile.scorecard.
 */
public final class MenuScreen implements ValueSink, EventHandler
{
    /**
     * While set, paint draws a black band with string 425 across the middle and pushes it to the
     * screen at once, and soft key -7 is ignored. onEnter2 sets it around a file deletion so the
     * band shows while the delete blocks.
     */
    public static boolean inputLocked = false;
    /**
     * Loaded when the object is built, not by loadNextResource. paint draws it as the edge line
     * above and below the band.
     */
    public Sprite separatorLine = (Sprite) ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "sk_line.raw");
    /**
     * paint draws the band only while this is false, and it clears the flag at the end of every
     * frame.
     */
    public static boolean overlayDrawn = false;
    public int screenWidth;
    public int screenHeight;
    /**
     * The slot a dialog answer chose (event 23 for golfers, 24 for courses). The later
     * confirmation (25 or 26) reads it to build the name of the file to delete and to check
     * whether that slot is the one in use.
     */
    public byte selectedSlot;
    /**
     * Working copies of the profile settings edited in group 1. applyAction 12 writes them back
     * and saves, applyAction 13 reloads them, and onEnter2 overwrites them from the profile after
     * every event.
     */
    public byte soundOption;
    public byte vibrateOption;
    public byte optionC;
    public byte optionD;
    public byte optionE;
    public byte optionF;
    /**
     * Language choice kept in the range 1..5 by toggleOption. drawOptions maps it to a string id
     * for display.
     */
    public byte languageIndex;
    /**
     * Index in the edited buffer where the next character goes. Every path that advances it stops
     * at getMaxLength - 1.
     */
    public byte textCursor;
    /**
     * Keypad index (0..9) of the pending multi-tap key, or -1 when no tap is pending. cycleIndex
     * also stores arrow keys here.
     */
    public byte lastKey;
    /**
     * Number of taps on the same key, taken modulo the length of that key's character row.
     */
    public byte keyRepeat;
    /**
     * Time after which a pending multi-tap character is committed. It is set 2000 ms after each
     * key, and trackKey(-1) then moves the cursor on.
     */
    public long keyRepeatUntil;
    public boolean cursorOn;
    /**
     * Next time the text cursor flips. update adds 350 ms each time it toggles cursorOn.
     */
    public long blinkUntil;
    /**
     * Multi-tap character rows, one per digit key. Taps start from index 1, because keyRepeat is
     * incremented before use. Example: one tap on key 2 gives 'A' and a second gives 'B'. A
     * seventh tap wraps (7 % 7 = 0) back to the digit '2'.
     */
    public char keypadChars[][];
    /**
     * RGB triples. loadNextResource fills them with computed defaults, and loadGradients
     * overwrites them from palette 26 when the character editor opens.
     */
    public int gradientA[][] = new int[3][3];
    public int gradientB[][] = new int[6][3];
    public int gradientC[][] = new int[3][3];
    /**
     * Appearance being edited in group 18. handleAdjust cycles gender over 2 values, build over 3,
     * face over 6 and hair over 3.
     */
    public byte build;
    public byte face;
    public byte hair;
    public byte gender;
    /**
     * Appearance last applied to the character sprites. When all four match the edited values,
     * soft key 1 saves (action 22); otherwise it previews (action 23). savedGender -1 tells
     * enterGroup 18 not to reload the edited values from the profile.
     */
    public byte savedBuild;
    public byte savedFace;
    public byte savedHair;
    public byte savedGender;
    /**
     * Pixel height of the list area for the current group, set by enterGroup and used to derive
     * visibleCount and visibleRows.
     */
    public int listHeight;
    /**
     * Height left below the header, from computeWidth. paint recomputes it every frame.
     */
    public int availableHeight;
    /**
     * Set once the version prefix has been inserted into the about text. Cleared only when a
     * language change reloads the strings.
     */
    public boolean versionAppended;
    public int rowHeight;
    /**
     * Reused key for looking up soft key 1 in a group's softKeys table. Every lookup in this class
     * sets value to 1 first.
     */
    public IntKey lookupKey = new IntKey();
    /**
     * Index into Mobile.gameCodes and the preview and purchase tables for group 12. Entering group
     * 12 resets it to 0.
     */
    public int playerIndex;
    /**
     * Holds the selected row of group 12. applyAction 24 sets it to 1. onEnter2 opens the purchase
     * link when it is 1 and the preview link otherwise.
     */
    public int lastGroup;
    /**
     * Texts of the two rows of group 12, rebuilt by updatePlayerIcon each time the shown game
     * changes.
     */
    public StringBuffer subtitles[] = new StringBuffer[2];
    /**
     * Time at which onEnter2 set GameScreen.busy. update clears busy once a further second has
     * passed and puts -1 back, meaning no wait is pending.
     */
    public long pendingTimeout = -1L;
    /**
     * One scroller per row index. drawItem uses index i2 for the right-hand label and i2 plus the
     * item count for the left text, so the two never share a scroller.
     */
    public ScrollingText scrollers[];
    // Entries of the saved file list
    // StringBuffers for item names
    public StringBuffer[] itemTexts = null;
    // IDs for each item (corresponds to texts array)
    public int[] itemIds = null;
    // Number of items
    public int optionCount = 0;
    // Max digits from the TAF_MAX_DIGITS property
    public int maxDigits = 0;
    /**
     * Display name of the golfer or course whose pack requestDownload asks for.
     */
    public StringBuffer pendingFile;
    /**
     * Set while the character editor saves or previews. update copies it into mobile.inputBlocked
     * and handleKey drops every key. The "fore" event from the animation clears it.
     */
    private boolean transitioning;
    /**
     * The loaded menu sheet. Its groupId always matches the top of menuStack, because switchGroup,
     * popGroup, openMainMenu and openOnlineMenu change both together.
     */
    public SpriteSheet currentMenu;
    public TextFont font;
    /**
     * Assigned the same TextFont as font, so setBounds on either one changes both.
     */
    private TextFont unselectedFont;
    private ScrollingText scrollerA;
    private ScrollingText scrollerB;
    private ScrollingText scrollerC;
    public Sprite menuBg;
    public Sprite menuHeader;
    public Sprite menuNonSelect;
    public Sprite menuSelect;
    public Sprite creationHeader;
    private Sprite creationNonselect;
    private Sprite creationSelect;
    private Sprite arrowUp;
    private Sprite arrowDown;
    private Sprite tigerLogo;
    private TextFont plainFont;
    private TextFont paletteFont;
    private Sprite scrollTopArrow;
    private Sprite scrollBottomArrow;
    private Sprite scrollLeftArrow;
    private Sprite scrollRightArrow;
    private Sprite scrollLeftIdle;
    private Sprite scrollRightIdle;
    private Sprite2 ballSprite;
    private SpriteSet spriteSet;
    private Animation animation;
    private Sprite ballShadow;
    /**
     * Integer group ids with the root at the bottom. Popping the last one makes popGroup return
     * false, and the callers then close the menu.
     */
    private Stack menuStack = new Stack();
    private long accumulatedDelta;
    /**
     * First row of the stats list (group 3). moveCursor keeps it between 0 and 20 - visibleRows.
     */
    public int listOffset;
    /**
     * Rows of group 3 that fit on screen. drawStats recomputes it each frame and lowers it by one
     * for each row whose value wraps to a second line.
     */
    public int visibleRows;
    /**
     * Help topic 0..8, cycled by handleTitleKey. loadHelpText maps it to a title and a body
     * string.
     */
    private int titleIndex;
    private StringBuffer headerText;
    private StringBuffer headerSubText;
    /**
     * Only variant 0 picks a text in drawAbout.
     */
    private int headerVariant;
    private StringBuffer versionText;
    /**
     * Index of the first row drawn. moveCursor and ensureVisible move it so that selectedIndex
     * stays within firstRow .. firstRow + visibleCount - 1.
     */
    public int firstRow;
    public int selectedIndex;
    public int visibleCount;
    /**
     * Number of rows, either the menu item count or the count built up by addItem, depending on
     * the group's drawing routine.
     */
    public int itemTotal;
    /**
     * Row that was selected when action 11 ran. requestDownload treats row 1 as the course and any
     * other row as the golfer.
     */
    private int lastChoice;
    /**
     * Widest item label in pixels plus padding, worked out by measureLabels. Together with
     * listRight it gives the width of the scrollers in groups 7, 10, 11 and 13.
     */
    private int maxLabelWidth;
    private int listRight;
    /**
     * Index 0..17 of the part shown in group 4, cycled by handleAdjust.
     */
    private byte partIndex;
    private Sprite playerIcon;
    public ScrollingText scrollerMain = new ScrollingText();
    /**
     * Shared scratch buffer. getStatValue returns it directly, so the caller must draw the result
     * before the next call overwrites it.
     */
    public StringBuffer valueBuffer = new StringBuffer();
    /**
     * When set and sound is on, entering group 0 enables sound once and clears the flag.
     */
    public boolean musicPending = false;

    /**
     * Row table filled by addItem: values hold the left text, labels the right-hand text and
     * boldFlags whether a highlighted label uses the large font. itemTotal is the next free slot.
     */
    public StringBuffer[] labels = new StringBuffer[32];
    public StringBuffer[] values = new StringBuffer[32];
    public boolean[] boldFlags = new boolean[32];
    public ScrollingText scrollerFirst = new ScrollingText();
    public ScrollingText scrollerSecond = new ScrollingText();
    /**
     * Moves the right-hand label column left by this many pixels and widens it.
     * drawCharacterEditor uses 30, and resetLayout sets it back to 0.
     */
    public int labelOffset = 0;
    /**
     * Never written, so it stays empty. addRow and the other helpers pass it as the value, and
     * drawItem, seeing a zero-length value, shows the menu item's own text instead.
     */
    public StringBuffer rowText = new StringBuffer();


    public MenuScreen()
    {
        // The layout is built for a fixed 240 by 400 screen. drawItem and drawCentered also
        // hard-code the 240 width.
        screenWidth = 240;
        screenHeight = 400;
        keypadChars = new char[10][];
        keypadChars[0] = (new char[] {
            '0'
        });
        keypadChars[1] = (new char[] {
            '1', '.', '?', '!', '-', '\'', '`', '+', '_', '=', '#', '$', '%', '^', '&', '*', '{', '}', '/'
        });
        keypadChars[2] = (new char[] {
            '2', 'A', 'B', 'C', 'a', 'b', 'c'
        });
        keypadChars[3] = (new char[] {
            '3', 'D', 'E', 'F', 'd', 'e', 'f'
        });
        keypadChars[4] = (new char[] {
            '4', 'G', 'H', 'I', 'g', 'h', 'i'
        });
        keypadChars[5] = (new char[] {
            '5', 'J', 'K', 'L', 'j', 'k', 'l'
        });
        keypadChars[6] = (new char[] {
            '6', 'M', 'N', 'O', 'm', 'n', 'o'
        });
        keypadChars[7] = (new char[] {
            '7', 'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's'
        });
        keypadChars[8] = (new char[] {
            '8', 'T', 'U', 'V', 't', 'u', 'v'
        });
        keypadChars[9] = (new char[] {
            '9', 'W', 'X', 'Y', 'Z', 'w', 'x', 'y', 'z'
        });
        // Thirty-two scrollers cover both index ranges drawItem uses, for row tables of up to 32
        // rows with items on top.
        scrollers = new ScrollingText[32];
        for(int i = 0; i < 32; i++)
            scrollers[i] = new ScrollingText();
    }

    public final int waitForLoad(long maxMillis)
    {
        // The first loadNextResource call happens before the time check, so even a zero budget
        // loads one item. A result of -1 leaves the failed field null, and the loop retries the
        // same item until the budget runs out.
        long lStart = System.currentTimeMillis();
        int j;
        while((j = loadNextResource()) < 99 && System.currentTimeMillis() - lStart < maxMillis) ;
        return j;
    }

    /**
     * A second key path. Soft keys go straight to handleNav. Fire on row 1 of the main menu runs
     * that item's own action, and fire anywhere else acts like soft key 1. Key -8 is swallowed.
     */
    public final boolean handleKeyEvent(Mobile mobile, int i)
    {
        switch(i)
        {
        case -8:
            return true;

        case -7:
            return handleNav(mobile, 2);

        case -6:
            return handleNav(mobile, 1);

        case 8:
        case 53:
            if(currentMenu.groupId == 0 && currentMenu.getSelected() == 1) return handleFire(mobile);
            return handleNav(mobile, 1);
        }
        return false;
    }

    public final boolean handleKey(Mobile mobile, int i)
    {
        // Keys are dropped while the appearance animation runs and before the menu sheet has
        // loaded.
        if(transitioning) return true;
        if(currentMenu == null) return true;
        // In text entry groups, handleTextKey sees the key first. Only keys it does not take (up,
        // down, fire, soft keys) reach the switch below.
        if(isTextEntryGroup(currentMenu.groupId) && handleTextKey(mobile, i)) return true;
        switch(i)
        {
        // -444 skips the cursor logic and goes straight to handleAdjust, which treats it as RIGHT
        // in the groups it lists.
        case -444:
            break;

        case -8:
            return true;

        case -7:
            // Soft keys are not acted on here. The key code is stored in mobile.pendingKey, unless
            // the soft key has neither an action nor a target group.
            if(MenuScreen.inputLocked) return true;
            if(currentMenu.getSoftKeyAction(2) == -1 && currentMenu.getSoftKeyGroup(2) == -1) return true;
            mobile.pendingKey = -7;
            return true;

        case -6:
            // The lookups on soft key 1 run inside a catch that swallows any Throwable, so a
            // failed lookup ends as a consumed key.
            try
            {
                if(currentMenu.getSoftKeyAction(1) == -1 && currentMenu.getSoftKeyGroup(1) == -1) return true;
                mobile.pendingKey = -6;
            }
            catch(Throwable _ex) { }
            return true;

        // MIDP game action UP (1) or key '2' (50). In group 9 it scrolls the scorecard. Elsewhere
        // it falls into the DOWN case, whose moveCursor call tells up from down by the key code.
        case 1:
        case 50:
            if(currentMenu.groupId == 9)
            {
                mobile.scorecard.scrollItemsBack();
                return true;
            }
            // fall through

        case 6:
        case 56:
        {
            if(currentMenu.groupId == 9)
            {
                mobile.scorecard.scrollItemsForward();
                return true;
            }
            boolean flag = moveCursor(mobile, i);
            if(isTextEntryGroup(currentMenu.groupId))
            {
                // In text entry groups, when the selection lands on row visibleCount - firstRow +
                // 1 and the item after the next one has no text (an input field line), the window
                // moves down one row. With visibleCount 6 and firstRow 0, that row is 7.
                int row = visibleCount - firstRow + 1;
                if(row == currentMenu.getSelected() && row + 1 < currentMenu.getItemCount() && currentMenu.getItemText(mobile.strings, row + 1) == null)
                    firstRow++;
                // keep the selected field and the line below it on screen
                while(selectedIndex + 2 > firstRow + visibleCount)
                    firstRow += 2;
            }
            // Soft key 1's label and action depend on the selected row, so they are worked out
            // again after every move.
            refreshSelection(mobile);
            return flag;
        }

        // LEFT (2) or key '4' (52). In group 9 it scrolls scorecard rows. Elsewhere it falls
        // through to RIGHT, and both reach handleAdjust after the switch.
        case 2:
        case 52:
            if(currentMenu.groupId == 9)
            {
                mobile.scorecard.scrollRowsBack();
                return true;
            }
            // fall through

        case 5:
        case 54:
            if(currentMenu.groupId == 9)
            {
                mobile.scorecard.scrollRowsForward();
                return true;
            }
            break;

        case 8:
        case 53:
            // Fire only records pending key 8, and only when soft key 1 has an action or a target
            // group.
            if(currentMenu.getSoftKeyAction(1) == -1 && currentMenu.getSoftKeyGroup(1) == -1) return true;
            mobile.pendingKey = 8;
            return true;

        default:
            return false;
        }
        // Only LEFT, RIGHT and -444 get here. The adjusted value can decide soft key 1, for
        // example a golfer that has not been found, so the selection is refreshed afterwards.
        boolean adjusted = handleAdjust(mobile, i);
        refreshSelection(mobile);
        return adjusted;
    }

    public final void paint(Mobile mobile, Graphics g)
    {
        int kind = currentMenu.groupId;
        // Group 9 draws nothing of its own: the scorecard paints the whole screen.
        if(kind != 9)
        {
            availableHeight = computeWidth(kind);
            menuBg.draw(g, 0, 0);
            // Groups 0, 8 and 15 use the main menu header and all others use the creation header.
            // The text of each group's list starts below whichever header is drawn here.
            if(kind == 0 || kind == 8 || kind == 15)
                menuHeader.draw(g, 0, 0);
            else
                creationHeader.draw(g, 0, 0);
        }

        // Groups without their own case draw a plain centred list.
        switch(kind)
        {
        case 23:
            drawSavedList(g);
            break;

        default:
            drawSimpleList(mobile, g);
            break;

        case 0:
            drawMainMenu(mobile, g);
            break;

        case 1:
            drawOptions(g);
            break;

        case 18:
            drawCharacterEditor(g);
            break;

        case 2:
        case 15:
        case 19:
        case 24:
            drawCenteredList(mobile, g);
            break;

        case 3:
            drawStats(mobile, g);
            break;

        case 4:
            drawPartDetails(mobile, g);
            break;

        case 6:
            drawHelp(g);
            break;

        case 14:
            drawAbout(mobile, g);
            break;

        case 16:
        case 17:
        case 20:
        case 22:
            drawTextEntry(mobile, g);
            break;

        case 9:
            mobile.scorecard.drawCurrent(mobile, g, false);
            break;

        case 7:
            drawQuickPlay(mobile, g);
            break;

        case 10:
            drawTournamentSetup(mobile, g);
            break;

        case 13:
            drawPracticeSetup(mobile, g);
            break;

        case 11:
            drawCourseInfo(mobile, g);
            break;

        case 5:
            drawRecords(mobile, g);
            break;

        case 8:
            drawOnlineMenu(mobile, g);
            break;

        case 12:
            drawPlayerSelect(mobile, g);
            break;
        }
        // Soft key labels are drawn last, over whatever the group drew.
        Renderer.getInstance().setMenu();
        drawSoftKeys(mobile, g);

        // Band geometry with screenHeight 400 and a line height of 20: the middle is 200, the
        // black band runs from 186 for 28 pixels, and edge lines are drawn at 186 and 214.
        if(MenuScreen.inputLocked && !MenuScreen.overlayDrawn)
        {
            int x = screenWidth;
            int y = screenHeight;
            int r = y >> 1;
            int fh = font.lineHeight;
            g.setColor(0, 0, 0);
            g.fillRect(0, r - (fh >> 1) - 4, screenWidth, fh + 8);
            separatorLine.draw(g, 0, (r - (fh >> 1)) - 4);
            separatorLine.draw(g, 0, r + (fh >> 1) + 4);
            StringBuffer sb = mobile.strings.getString(425);
            int barHeight = 38 - separatorLine.height;
            font.drawText(g, sb, x >> 1, y >> 1, 4608);
            // Two black bars at the bottom, each a third of the screen wide and 38 pixels minus
            // the line height tall, cover the left and right soft key areas. The middle third
            // stays visible.
            g.fillRect(0, screenHeight - barHeight, screenWidth / 3, barHeight);
            g.fillRect((screenWidth << 1) / 3, screenHeight - barHeight, screenWidth / 3, barHeight);
            // The frame is flushed here because onEnter2 calls paint directly just before a
            // blocking file deletion, when no normal repaint can happen.
            mobile.canvas.refresh();
            ((GameCanvas) (mobile.canvas)).flushGraphics();
            if(!LoadingScreen2.ready) LoadingScreen2.ready = true;
        }
        MenuScreen.overlayDrawn = false;
    }

    public final void update(Mobile mobile)
    {
        // GameScreen.busy was set by onEnter2. It is released here one second after that call.
        if(pendingTimeout > -1L && System.currentTimeMillis() > pendingTimeout + 1000L)
        {
            pendingTimeout = -1L;
            GameScreen.busy = false;
        }
        mobile.inputBlocked = transitioning;
        int i = GameScreen.frameDelta;
        if(animation != null)
        {
            // The animation never advances more steps than it has frames, even after a long frame.
            int j = i;
            if(i > animation.getFrameCount()) j = animation.getFrameCount();
            animation.advance(j);
        }
        accumulatedDelta += (long) i;
        // In text entry groups, the cursor flips every 350 ms, and trackKey(-1) commits a pending
        // multi-tap character once its 2 s wait has passed.
        if(isTextEntryGroup(currentMenu.groupId))
        {
            if(System.currentTimeMillis() >= blinkUntil)
            {
                blinkUntil = System.currentTimeMillis() + 350L;
                cursorOn = !cursorOn;
            }
            trackKey((byte)-1);
        }
        mobile.canvas.refresh();
    }

    /**
     * Receives the answer to a dialog or event: i is the event id and obj its result, usually an
     * Integer where 1 means yes. Returns false only when there is no connection or no loaded menu.
     */
    public final boolean onEnter2(Mobile mobile, int i, Object obj)
    {
        // The trace text is built and then dropped without being used.
        StringBuffer trace = new StringBuffer();
        trace.append("Menu onEnter() : ");
        trace.append(i);
        trace.append(", ");
        trace.append(obj);
        trace.toString();
        GameScreen.busy = true;
        pendingTimeout = System.currentTimeMillis();
        maxDigits = 0;
        // The digit limit for group 20 comes from the TAF_MAX_DIGITS application property and
        // stays 0 when the property is absent or empty. A value that is not a number makes
        // Integer.parseInt throw.
        String val = ((MIDlet)mobile).getAppProperty("TAF_MAX_DIGITS");
        if(val != null && val.length() > 0) maxDigits = Integer.parseInt(val);
        if(mobile.connection == null || currentMenu == null) return false;
        // "More games" dialog 385 answered yes: open the preview (row 0) or buy (row 1) link of
        // the game shown, before enterGroup starts the group over.
        if(i == 29 && ((Integer)obj).intValue() == 1) openLink(mobile, lastGroup == 1 ? Mobile.purchaseLinks[playerIndex] : Mobile.previewLinks[playerIndex]);
        // The current group is entered again before the answer is handled, so the steps below
        // start from reset scroll and selection state. A group they switch to is then entered on
        // top of it.
        enterGroup(mobile, currentMenu.groupId);
        // Yes answers to events 6, 4, 7 and 5 reset awards, records, statistics and progress, each
        // saved at once.
        if(i == 6 && ((Integer)obj).intValue() == 1)
        {
            mobile.profile.resetAwards();
            mobile.profile.saveState();
        }
        if(i == 4 && ((Integer)obj).intValue() == 1)
        {
            mobile.profile.resetRecords();
            mobile.profile.saveState();
        }
        if(i == 7 && ((Integer)obj).intValue() == 1)
        {
            mobile.profile.resetStatistics();
            mobile.profile.saveState();
        }
        if(i == 5 && ((Integer)obj).intValue() == 1)
        {
            mobile.profile.resetProgress();
            mobile.profile.saveState();
        }
        if(i == 22 && ((Integer)obj).intValue() == 1) requestDownload(mobile);
        // A golfer slot above 0 was chosen in the saved list: the slot is remembered and
        // confirmation dialog 25 is shown with the golfer's name. Slot 0 is ignored here.
        if(i == 23 && ((Integer)obj).intValue() > 0)
        {
            selectedSlot = ((Integer)obj).byteValue();
            StringBuffer sb2 = mobile.getGolferName(((Integer)obj).intValue());
            mobile.dialog.setup(5, 214, 7, 5, 0, sb2);
            mobile.canvas.show(mobile.dialog, 25);
        }
        // Confirmed golfer deletion. The file name comes from appendPrefix with true. When the
        // deleted slot is stageQ, the stage pair and the whole profile are reset. A new download
        // request follows.
        if(i == 25 && ((Integer)obj).intValue() == 1)
        {
            StringBuffer sb = new StringBuffer(20);
            mobile.profile.appendPrefix(selectedSlot, sb, true);
            ResourceLoader.deleteFile(sb.toString());
            mobile.profile.refreshIron();
            if(selectedSlot == mobile.profile.stageQ)
            {
                mobile.profile.stageP = 0;
                mobile.profile.stageQ = 0;
                mobile.profile.resetAll();
            }
            MenuScreen.inputLocked = false;
            requestDownload(mobile);
        }
        // Course slots start at 0, so this test is >= 0, unlike the golfer test above.
        if(i == 24 && ((Integer)obj).intValue() >= 0)
        {
            selectedSlot = ((Integer)obj).byteValue();
            StringBuffer sb3 = mobile.getCourseTitle((int)((Integer)obj).byteValue());
            mobile.dialog.setup(5, 213, 7, 5, 0, sb3);
            mobile.canvas.show(mobile.dialog, 26);
        }
        // Confirmed course deletion, the same as golfers but named by CourseData.appendCode.
        // LoadingScreen2.ready is set around the delete.
        if(i == 26 && ((Integer)obj).intValue() == 1)
        {
            LoadingScreen2.ready = true;
            StringBuffer sb = new StringBuffer(20);
            CourseData.appendCode(selectedSlot, sb, true);
            ResourceLoader.deleteFile(sb.toString());
            mobile.profile.refreshPng();
            if(selectedSlot == mobile.profile.stageP)
            {
                mobile.profile.stageP = 0;
                mobile.profile.stageQ = 0;
                mobile.profile.resetAll();
            }
            LoadingScreen2.ready = false;
            MenuScreen.inputLocked = false;
            requestDownload(mobile);
        }
        if(i == 1) openMainMenu(mobile);
        // Event 27 carries the action id that applyAction passed when it asked for confirmation. A
        // yes answer starts that game mode.
        if(i == 27 && ((Integer)obj).intValue() > 0) startGame(mobile, ((Integer)obj).intValue());
        if(i == 30)
        {
            if(mobile.connection != null) mobile.connection.close();
            // Offered after a career's result box (OverlayScreen state 9), whose state 18 is not
            // shown: the box lets go of its parent, so the online groups build their touch rows.
            mobile.messageBox.parentState = null;
            switchGroup(mobile, 15);
        }
        // Row 0 of the answered dialog opens group 16 and row 1 opens group 17, after stageU is
        // cleared.
        if(i == 32)
        {
            mobile.profile.stageU = 0;
            if(((Integer)obj).intValue() == 0) switchGroup(mobile, 16);
            else
            if(((Integer)obj).intValue() == 1) switchGroup(mobile, 17);
        }
        if(i == 33)
        {
            mobile.profile.stageU = 0;
            mobile.dialog.setup(5, 408, 19, 0);
            mobile.canvas.show(mobile.dialog, 0);
        }
        // Preview the edited appearance (23), which makes the saved values equal the edited ones,
        // then save it (22), which now takes the equal branch and stores it.
        if(i == 31)
        {
            applyAction(mobile, 23);
            applyAction(mobile, 22);
        }
        if(i == 35) openMainMenu(mobile);
        // Event 37 is the variant for a file in use: it sets mapId to 1, saves, and then goes on
        // as event 36.
        if(i == 37)
        {
            mobile.profile.mapId = 1;
            mobile.profile.saveState();
            i = 36;
        }
        // Ids from 100 up are courses (id - 100) and lower ids are golfer slots, matching itemIds
        // of group 23. Example: id 103 deletes the file named by CourseData.appendCode(3, ...).
        if(i == 36)
        {
            StringBuffer s = new StringBuffer();
            int id = ((Integer)obj).intValue();
            if(id >= 100) CourseData.appendCode(id - 100, s, true);
            else mobile.profile.appendPrefix(id, s, true);
            // The band is painted and flushed before the blocking delete. Group 23 is then entered
            // again so that its list is rebuilt without the deleted file.
            MenuScreen.inputLocked = true;
            MenuScreen.overlayDrawn = false;
            paint(mobile, mobile.canvas.graphics);
            ResourceLoader.deleteFile(new String(s));
            MenuScreen.inputLocked = false;
            mobile.profile.refreshIron();
            mobile.profile.refreshPng();
            enterGroup(mobile, 23);
        }
        if(i == 38) switchGroup(mobile, 23);
        // Setting copies are refreshed from the profile after every event, which throws away
        // unsaved edits made in group 1.
        if(mobile != null && mobile.profile != null)
        {
            soundOption = mobile.profile.soundEnabled;
            vibrateOption = mobile.profile.vibration;
            optionC = mobile.profile.speed;
            optionD = mobile.profile.cursorRow;
            optionE = mobile.profile.volume;
            optionF = mobile.profile.hintLevel;
            languageIndex = mobile.profile.language;
        }
        // With mapId 1, the main menu's row 0 is hidden, so the selection starts on row 1.
        if(currentMenu.groupId == 0 && mobile.profile.mapId == 1) currentMenu.setSelected(1);
        refreshSelection(mobile);
        return true;
    }

    /**
     * Animation listener. "back" starts the "fore" sequence, and "fore" unlocks input and pops the
     * character editor group. The pair is started by applyAction 22.
     */
    public final void putText(String event)
    {
        if(event.equals("back"))
        {
            animation.load("fore");
            return;
        }
        if(event.equals("fore"))
        {
            transitioning = false;
            popGroup(Mobile.getInstance());
        }
    }

    public final void putShort(short event)
    {
    }

    /**
     * Loads one missing resource per call, in a fixed order, and returns a progress value from 5
     * to 95, then 100 once everything is present. It returns -1 when the current item failed. The
     * field stays null, so the next call retries the same item.
     */
    private int loadNextResource()
    {
        Mobile mobile = Mobile.getInstance();
        if(currentMenu == null)
        {
            // The menu sheet comes first. Entries are pruned according to the mobile's flags, and
            // root group 0 is pushed before anything is drawn.
            currentMenu = (SpriteSheet)ResourceManager.loadResource(ResourceManager.TYPE_MENU, "tw.mnu");
            if(currentMenu == null) return -1;
            removeUnavailableEntries(mobile);
            menuStack.push(new Integer(0));
            // Default colours. gradientA[1] is {127, 128, 205} and gradientA[2] is {85, 128, 155};
            // gradientB[5] is {42, 0, 5}.
            gradientA[0][0] = gradientA[0][1] = gradientA[0][2] = 0;
            for(int i = 1; i < 3; i++)
            {
                gradientA[i][0] = 255 / (i + 1);
                gradientA[i][1] = 128;
                gradientA[i][2] = 255 - i * 50;
            }

            for(int j = 0; j < 6; j++)
            {
                gradientB[j][0] = 255 / (j + 1);
                gradientB[j][1] = 0;
                gradientB[j][2] = 255 - j * 50;
            }

            for(int k = 0; k < 3; k++)
            {
                gradientC[k][0] = 255 / (k + 1);
                gradientC[k][1] = 0;
                gradientC[k][2] = 255 - k * 50;
            }

            return 5;
        }

        // Both the selected and unselected fonts are the mobile's large font, bounded to the full
        // screen.
        if(font == null)
        {
            font = mobile.largeFont;
            if(font == null) return -1;
            font.setBounds(screenWidth, screenHeight);
            return 10;
        }

        if(unselectedFont == null)
        {
            unselectedFont = font;
            if(unselectedFont == null) return -1;
            unselectedFont.setBounds(screenWidth, screenHeight);
            return 15;
        }

        if(menuBg == null)
        {
            menuBg = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "menu_bg.raw");
            if(menuBg == null) return -1;
            return 16;
        }

        if(menuHeader == null)
        {
            menuHeader = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "menu_header.raw");
            if(menuHeader == null) return -1;
            return 17;
        }

        if(menuNonSelect == null)
        {
            menuNonSelect = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "menu_nonselect.raw");
            if(menuNonSelect == null) return -1;
            return 18;
        }

        if(menuSelect == null)
        {
            menuSelect = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "menu_select.raw");
            if(menuSelect == null) return -1;
            return 19;
        }

        if(creationHeader == null)
        {
            creationHeader = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "creation_header.raw");
            if(creationHeader == null) return -1;
            return 20;
        }

        if(creationNonselect == null)
        {
            creationNonselect = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "creation_nonselect.raw");
            if(creationNonselect == null) return -1;
            return 21;
        }

        if(creationSelect == null)
        {
            creationSelect = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "creation_select.raw");
            if(creationSelect == null) return -1;
            return 25;
        }

        if(arrowUp == null)
        {
            arrowUp = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "menu_arrow_up.raw");
            if(arrowUp == null) return -1;
            return 30;
        }

        if(arrowDown == null)
        {
            arrowDown = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "menu_arrow_down.raw");
            if(arrowDown == null) return -1;
            return 35;
        }

        if(tigerLogo == null)
        {
            tigerLogo = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "menu_tiger.raw");
            if(tigerLogo == null) return -1;
            return 40;
        }

        if(paletteFont == null)
        {
            byte paletteData[];
            // Palette 27 from pal.bin gives the highlighted menu font. plainFont below loads the
            // same glyphs without a palette.
            byte pal[] = Sprite.extractPalette(paletteData = ResourceLoader.loadBytes("/pal.bin"), 27);
            paletteFont = new TextFont("menu_font", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789\u00c0\u00c1\u00c4\u00c7\u00c8\u00d1\u00d3\u00da\u00dc\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc'", 1, pal);
            if(paletteFont == null) return -1;
            return 45;
        }

        if(plainFont == null)
        {
            plainFont = new TextFont("menu_font", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789\u00c0\u00c1\u00c4\u00c7\u00c8\u00d1\u00d3\u00da\u00dc\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00ec\u00ed\u00ee\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc'", 1);
            if(plainFont != null) return 50;
            return -1;
        }

        if(ballSprite == null)
        {
            ballSprite = (Sprite2)ResourceManager.loadResource(ResourceManager.TYPE_SPRITE, "ball_big.spr");
            if(ballSprite != null) return 55;
            return -1;
        }

        if(ballShadow == null)
        {
            ballShadow = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "ball_big_shadow.raw");
            if(ballShadow != null) return 60;
            return -1;
        }

        if(scrollTopArrow == null)
        {
            scrollTopArrow = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "arwu.raw");
            if(scrollTopArrow != null) return 65;
            return -1;
        }

        if(scrollBottomArrow == null)
        {
            scrollBottomArrow = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "arwd.raw");
            if(scrollBottomArrow != null) return 70;
            return -1;
        }

        if(scrollLeftArrow == null)
        {
            scrollLeftArrow = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "arwl.raw");
            if(scrollLeftArrow != null) return 75;
            return -1;
        }

        if(scrollRightArrow == null)
        {
            scrollRightArrow = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "arwr.raw");
            if(scrollRightArrow != null) return 80;
            return -1;
        }

        if(scrollLeftIdle == null)
        {
            scrollLeftIdle = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "arwli.raw");
            if(scrollLeftIdle != null) return 85;
            return -1;
        }

        if(scrollRightIdle == null)
        {
            scrollRightIdle = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "arwri.raw");
            if(scrollRightIdle != null) return 90;
            return -1;
        }
        // The game icon is tried only in a promo mode. If it fails to load, the method still
        // returns 100, so a missing icon does not hold up loading.
        if(playerIcon == null && mobile.promoMode != 0)
        {
            playerIcon = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, (new StringBuffer()).append(Mobile.gameCodes[playerIndex].toLowerCase()).append(".raw").toString());
            if(playerIcon != null) return 95;
        }
        return 100;
    }

    /**
     * Works out the label column width for group i. It reads texts through currentMenu, so the
     * sheet must already be on group i, as it is when callers run setGroup before enterGroup.
     */
    private void measureLabels(Mobile mobile, int i)
    {
        maxLabelWidth = 0;
        FrameSequence s = currentMenu.groups[i];
        for(int j = 0; j < s.size(); j++)
        {
            StringBuffer s2;
            int k;
            if((s2 = currentMenu.getItemText(mobile.strings, j)) != null && (k = font.textWidth(s2)) > maxLabelWidth) maxLabelWidth = k;
        }

        // Padding then a cap. Widths 100 give 102 and then 106. Widths 130 give 132, capped to
        // 122, and then 126.
        maxLabelWidth += 2;
        if(maxLabelWidth > 120) maxLabelWidth = 122;
        maxLabelWidth += 4;
        listRight = screenWidth - scrollRightArrow.width - 2;
    }

    private void drawSoftKeys(Mobile mobile, Graphics g)
    {
        // Labels are drawn only while this handler is the current screen, so a dialog shown over
        // the menu does not get them.
        if(mobile.canvas.getCurrentScreen() == mobile.handler) mobile.drawSoftKeys(g, currentMenu.getSoftKeyLabel(1), currentMenu.getSoftKeyLabel(2), false);
    }

    /**
     * The up arrow shows when rows are hidden above and the down arrow when rows are hidden below.
     * Example: total 8, visible 5, top 3 shows only the up arrow. An empty list shows neither.
     */
    private void drawScrollArrows(Graphics g, int y, int height, int visible, int total, int top)
    {
        int j = total - visible;
        if(top > 0 && total != 0) arrowUp.drawAnchored(g, menuNonSelect.width >> 1, y - 12, 33);
        if(top < j && total != 0) arrowDown.drawAnchored(g, menuNonSelect.width >> 1, y + height + 2, 17);
    }

    private void startMenuMusic(Mobile mobile)
    {
        // Music starts only when nothing is playing, no dialog is up, the canvas is shown and
        // sound is on.
        if(ResourceManager.getSoundPlayer().isPlaying() || mobile.dialog.visible || !((Displayable)(mobile.canvas)).isShown() || soundOption == 0) return;
        GameScreen.busy = true;
        ResourceManager.getSoundPlayer().play((byte)1, true);
        GameScreen.busy = false;
    }

    private void drawMainMenu(Mobile mobile, Graphics g)
    {
        startMenuMusic(mobile);
        tigerLogo.drawAnchored(g, screenWidth, screenHeight, 40);
        itemTotal = currentMenu.getItemCount();
        // With listHeight 240 and a row height of 48, five rows fit. The loop stops at whichever
        // comes first: the window bottom or the last item.
        rowHeight = menuNonSelect.height + 12;
        visibleCount = listHeight / rowHeight;
        int top = menuHeader.height + 20;
        int height = visibleCount * rowHeight;
        int y = top;
        for(int i = firstRow - 1; y + rowHeight <= top + height && i < itemTotal - 1; y += rowHeight)
        {
            i++;
            StringBuffer s = currentMenu.getItemText(mobile.strings, i);
            // The selected row uses the palette font, set against x = width - 5; other rows use
            // the plain font from x = 5. Both are centred vertically on the select sprite's
            // height.
            if(currentMenu.getSelected() == i)
            {
                menuSelect.draw(g, 0, y);
                scrollers[i].setWidth(menuSelect.width - 10);
                scrollers[i].setAlignment(0);
                scrollers[i].drawScrolling(g, paletteFont, s, menuSelect.width - 5, y + ((menuSelect.height - paletteFont.getHeight(s)) >> 1), 8448);
            } else
            {
                menuNonSelect.draw(g, 0, y);
                scrollers[i].setWidth(menuNonSelect.width - 10);
                scrollers[i].setAlignment(1);
                scrollers[i].drawScrolling(g, plainFont, s, 5, y + ((menuSelect.height - paletteFont.getHeight(s)) >> 1), 2304);
            }
        }

    }

    /**
     * Draws one line per item with no scrolling and a filled band behind the selected line.
     */
    private void drawSimpleList(Mobile mobile, Graphics g)
    {
        int y = creationHeader.height + 20;
        int cx = screenWidth >> 1;
        for(int i = 0; i < currentMenu.getItemCount(); i++)
        {
            TextFont bs;
            if(currentMenu.getSelected() == i)
            {
                fillBackground(g, y, font.lineHeight);
                bs = font;
            } else
            {
                bs = unselectedFont;
            }
            bs.drawText(g, currentMenu.getItemText(mobile.strings, i), cx, y, 0x1000);
            y += font.lineHeight;
        }

    }

    private void drawOptions(Graphics g)
    {
        // Builds seven rows: five on/off settings, one two-state text and the language.
        resetLayout();
        addToggleRow(soundOption);
        addToggleRow(vibrateOption);
        addToggleRow(optionC);
        addToggleRow(optionD);
        addToggleRow(optionE);
        addTextRow(optionF != 0 ? 44 : 43);
        int id;
        // Language 1 shows string 2, 2 shows 3, 3 shows 6, 4 shows 4, 5 shows 5, and any other
        // value shows 2.
        switch(languageIndex)
        {
        case 1:
            id = 2;
            break;

        case 2:
            id = 3;
            break;

        case 3:
            id = 6;
            break;

        case 4:
            id = 4;
            break;

        case 5:
            id = 5;
            break;

        default:
            id = 2;
            break;
        }
        addTextRow(id);
        // resetLayout set five visible rows, so seven option rows show five at a time.
        // ensureVisible then moves the window to the selected row.
        visibleCount = Math.min(itemTotal, visibleCount);
        ensureVisible();
        ensureVisible();
        drawCentered(g, 23, creationHeader.height);
    }

    /**
     * Text entry layout: each input field is an item with no text that follows its label. Field i
     * shows the buffer of item i - 1, the label index that getTextBuffer and the selection use.
     */
    private void drawTextEntry(Mobile mobile, Graphics g)
    {
        int y = creationHeader.height + 12;
        int offset = screenWidth >> 3;
        int sel = currentMenu.groupId;
        listHeight = availableHeight;
        itemTotal = currentMenu.getItemCount();
        // Six rows are drawn, each font.height + 4 pixels tall, whatever listHeight is.
        visibleCount = 6;
        int height = visibleCount * (font.height + 4);
        int i = firstRow - 1;
        for(int j = y; j < y + height && i < itemTotal - 1; j += font.height + 4)
        {
            i++;
            StringBuffer s = currentMenu.getItemText(mobile.strings, i);
            int fw = mobile.displayWidth - (offset << 1);
            font.setBounds(fw, font.height + 2);
            if(s == null)
            {
                StringBuffer name = new StringBuffer(getTextBuffer(mobile, sel, i - 1).toString());
                int len = name.length();
                if(len > 0 && len < getMaxLength(sel, i) && name.charAt(len - 1) == '0') cursorOn = false;
                // Group 17 item 9 groups its characters with slashes after the 2nd and 4th.
                // "120399" becomes "12/03/99" and "1203" becomes "12/03/".
                if(sel == 17 && i == 9)
                {
                    if(name.length() > 2) name.insert(2, '/');
                    else if(name.length() == 2) name.append('/');
                    if(name.length() > 5) name.insert(5, '/');
                    else if(name.length() == 5) name.append('/');
                    if(i - 1 == currentMenu.getSelected()) cursorOn = false;
                } else if(sel == 17 && i == 7 || sel == 16 && i == 5)
                {
                    StringBuffer tempName = new StringBuffer();
                    int nameLength = name.length();
                    for(int k2 = 0; k2 < nameLength; k2++)
                        tempName.append('*');

                    if(textCursor < nameLength && i - 1 == currentMenu.getSelected()) tempName.setCharAt(name.length() - 1, name.charAt(textCursor));
                    name = tempName;
                }

                // Characters are dropped from the front until the text fits, so the end being
                // typed stays visible.
                for(; font.textWidth(name) >= fw - 4; name.deleteCharAt(0)) ;
                TextFont textFont;
                if(currentMenu.getSelected() == i - 1)
                {
                    g.setColor(0xffff00);
                    g.fillRect(offset, j - 2, screenWidth - (offset << 1), font.height + 3);
                    g.setColor(0);
                    g.drawRect(offset, j - 2, screenWidth - (offset << 1), font.height + 3);
                    // On the blink phase with the cursor not at the end, the last character is
                    // left out and the rest is shifted left by half its width, rounded up: a width
                    // of 7 shifts by 4. The continue still runs the loop's step to the next row.
                    if(cursorOn && textCursor != len)
                    {
                        if(name.length() > 0)
                        {
                            int k = name.length() - 1;
                            char cTemp = name.charAt(k);
                            int nw = font.getCharWidth(cTemp);
                            int shift = nw >> 1;
                            if((nw & 1) == 1) shift++;
                            name.deleteCharAt(k);
                            font.drawText(g, name, (screenWidth >> 1) - shift, j, 0x1000);
                            name.append(cTemp);
                        }
                        continue;
                    }
                    textFont = font;
                } else
                {
                    g.setColor(0x9b9b9b);
                    g.fillRect(offset, j - 2, screenWidth - (offset << 1), font.height + 3);
                    g.setColor(0);
                    g.drawRect(offset, j - 2, screenWidth - (offset << 1), font.height + 3);
                    textFont = unselectedFont;
                }
                textFont.drawText(g, name, screenWidth >> 1, j, 0x1000);
            } else
            {
                // Label rows give the font back its full-screen bounds, which the field rows
                // narrowed.
                font.setBounds(screenWidth, screenHeight);
                ((currentMenu.getSelected() == i ? font : unselectedFont)).drawText(g, s, screenWidth >> 1, j, 0x1000);
            }
        }

        font.setBounds(screenWidth, screenHeight);
    }

    private void drawStats(Mobile mobile, Graphics g)
    {
        int lineH = font.lineHeight;
        // The difficulty name sits one line above the list start, and the rows begin below it plus
        // the arrow height.
        int i = creationHeader.height + 20 - lineH;
        font.drawText(g, mobile.getDifficultyName(mobile.profile.difficulty), screenWidth >> 1, i, 4608);
        int top = i + (scrollLeftArrow.height + lineH);
        int y = top + (font.lineHeight >> 1);
        visibleRows = listHeight / font.lineHeight;
        for(int row = listOffset; row < Math.min(listOffset + visibleRows, currentMenu.getItemCount()); row++)
        {
            StringBuffer s2 = getStatValue(mobile, row);
            StringBuffer s = currentMenu.getItemText(mobile.strings, row);
            font.drawText(g, s, 1, y, 0);
            // When a label is too wide to share a line with its value, the value moves to the next
            // line. That costs a row, so visibleRows drops by one.
            if(font.textWidth(s) > screenWidth - font.textWidth(s2) - 4)
            {
                y += font.lineHeight;
                visibleRows--;
            }
            font.drawText(g, s2, screenWidth - 2, y, 0x2000);
            y += font.lineHeight;
        }

    }

    /**
     * Formats stat row i for the current difficulty into valueBuffer and returns that shared
     * buffer. Every value ends in a space. Rows outside 0..19 give an empty buffer.
     */
    private StringBuffer getStatValue(Mobile mobile, int i)
    {
        valueBuffer.setLength(0);
        switch(i)
        {
        case 11:
            valueBuffer.append((new StringBuffer()).append(mobile.profile.missRate(mobile.profile.difficulty)).append(" ").toString());
            break;

        case 8:
        {
            // A zero average shows string 78. A positive value gets a '+': 3 gives "+3 " and -2
            // gives "-2 ".
            byte swings = mobile.profile.averageRank(mobile.profile.difficulty);
            if(swings == 0)
            {
                valueBuffer.append((Object) mobile.strings.getString(78));
                valueBuffer.append(" ");
            } else
            if(swings > 0) valueBuffer.append((new StringBuffer()).append("+").append(swings).append(" ").toString());
            else valueBuffer.append((new StringBuffer()).append(swings).append(" ").toString());
            break;
        }

        case 7:
            // A stored value of 0 or less shows "--". Anything else is shown minus 36; row 4 below
            // subtracts 72 the same way.
            if(mobile.profile.highs[mobile.profile.difficulty] <= 0) valueBuffer.append("-- ");
            else valueBuffer.append((new StringBuffer()).append(mobile.profile.highs[mobile.profile.difficulty] - 36).append(" ").toString());
            break;

        case 5:
        {
            byte stones = mobile.profile.averageSum(mobile.profile.difficulty);
            if(stones == 0)
            {
                valueBuffer.append((Object) mobile.strings.getString(78));
                valueBuffer.append(" ");
            } else
            if(stones > 0) valueBuffer.append((new StringBuffer()).append("+").append(stones).append(" ").toString());
            else valueBuffer.append((new StringBuffer()).append(stones).append(" ").toString());
            break;
        }

        case 18:
            valueBuffer.append((new StringBuffer()).append(mobile.profile.misses[mobile.profile.difficulty]).append(" ").toString());
            break;

        case 6:
            valueBuffer.append((new StringBuffer()).append(mobile.profile.forfeits[mobile.profile.difficulty]).append(" ").toString());
            break;

        case 4:
            if(mobile.profile.ranks[mobile.profile.difficulty] <= 0) valueBuffer.append("-- ");
            else valueBuffer.append((new StringBuffer()).append(mobile.profile.ranks[mobile.profile.difficulty] - 72).append(" ").toString());
            break;

        case 3:
            valueBuffer.append((new StringBuffer()).append(mobile.profile.wins[mobile.profile.difficulty]).append(" ").toString());
            break;

        case 2:
            valueBuffer.append((new StringBuffer()).append(mobile.profile.totalPlays[mobile.profile.difficulty]).append(" ").toString());
            break;

        case 10:
            valueBuffer.append((new StringBuffer()).append(mobile.profile.hitRate(mobile.profile.difficulty)).append(" ").toString());
            break;

        case 0:
        {
            valueBuffer.append(mobile.profile.countTiles(mobile.profile.difficulty, false));
            valueBuffer.append('/');
            int par = CourseData.getMaxHand();
            // In the non-full version, the total is four per course found: two found courses show
            // "n/8".
            if(!mobile.fullVersion) par = 4 * mobile.profile.countPngFound();
            valueBuffer.append(par);
            valueBuffer.append(" ");
            break;
        }

        case 1:
            valueBuffer.append(mobile.profile.countInSuit((int) mobile.profile.difficulty));
            valueBuffer.append('/');
            valueBuffer.append(CourseData.getSuitTypes());
            valueBuffer.append(" ");
            break;

        case 15:
            valueBuffer.append((new StringBuffer()).append(mobile.profile.streaks[mobile.profile.difficulty]).append(" ").toString());
            break;

        case 14:
            valueBuffer.append((new StringBuffer()).append(mobile.profile.bestStreaks[mobile.profile.difficulty]).append(" ").toString());
            break;

        case 13:
            valueBuffer.append((new StringBuffer()).append(mobile.profile.okayRate(mobile.profile.difficulty)).append(" ").toString());
            break;

        case 17:
            valueBuffer.append((new StringBuffer()).append(mobile.profile.games[mobile.profile.difficulty]).append(" ").toString());
            break;

        case 16:
            valueBuffer.append((new StringBuffer()).append(mobile.profile.draws[mobile.profile.difficulty]).append(" ").toString());
            break;

        case 12:
        {
            // Stored distances are converted with the profile's hint level and followed by
            // Mobile.unitSuffix.
            int distance = mobile.convertDistance(mobile.profile.hits[mobile.profile.difficulty], 1, mobile.profile.hintLevel);
            valueBuffer.append(distance).append((Object) Mobile.unitSuffix).append(" ");
            break;
        }

        case 9:
        {
            int distance = mobile.convertDistance(mobile.profile.bad[mobile.profile.difficulty], 0, mobile.profile.hintLevel);
            valueBuffer.append(distance).append((Object) Mobile.unitSuffix).append(" ");
            break;
        }

        case 19:
            valueBuffer.append((new StringBuffer()).append(mobile.profile.winRate(mobile.profile.difficulty)).append(" ").toString());
            break;

        default:
            break;
        }
        return valueBuffer;
    }

    /**
     * Shows part partIndex: title, a wrapped description, then three rows of counts, each with a
     * ball drawn only when its count is above zero.
     */
    private void drawPartDetails(Mobile mobile, Graphics g)
    {
        int i = creationHeader.height + 20;
        StringBuffer names[] = new StringBuffer[3];
        font.drawText(g, mobile.getPartTitle(partIndex), screenWidth >> 1, i, 0x1200);
        int x = i + font.lineHeight;
        StringBuffer s = mobile.getPartDescription(partIndex);
        font.setBounds(screenWidth - 20, screenHeight);
        font.measure(s);
        font.drawText(g, screenWidth >> 1, x, 0x1000);
        // Three lines are kept for the description, whatever its wrapped length.
        x += font.lineHeight * 3;
        names[0] = mobile.strings.getString(46);
        names[1] = mobile.strings.getString(47);
        names[2] = mobile.strings.getString(48);
        StringBuffer line2 = mobile.strings.getString(191);
        int x2 = ballShadow.width + 4 + 2;
        for(int k = 0; k < 3; k++)
        {
            ballShadow.drawAnchored(g, 4, x + (font.lineHeight << 1), 36);
            if(mobile.profile.handCounts[partIndex][k] > 0) ballSprite.drawFrame(g, 4, (x + (font.lineHeight << 1)) - ballSprite.height - (ballShadow.height >> 1), 1 + k);
            font.drawText(g, names[k], x2, x, 1);
            int valueY = x + font.lineHeight;
            font.drawText(g, line2, x2, valueY, 2048);
            valueBuffer.setLength(0);
            valueBuffer.append(mobile.profile.handCounts[partIndex][k]);
            font.drawText(g, valueBuffer, screenWidth - 2, valueY - 2, 8192);
            x = valueY + (font.height + 6);
        }

        font.setBounds(screenWidth, screenHeight);
    }

    private void drawAbout(Mobile mobile, Graphics g)
    {
        int y = font.lineHeight;
        int i = creationHeader.height + 20 - y;
        font.setBounds(screenWidth - 20 - scrollTopArrow.width, listHeight);
        // The about text is built once per entry into groups 6 and 14, because enterGroup nulls
        // versionText there.
        if(versionText == null)
        {
            switch(headerVariant)
            {
            case 0:
                versionText = mobile.strings.getString(148);
                break;
            }
            // insert changes the buffer that getString returned, so versionAppended stops later
            // entries from adding the prefix again.
            if(!versionAppended)
            {
                String versionId = ((MIDlet)mobile).getAppProperty("MIDlet-Version");
                versionText.insert(0, (new StringBuffer()).append(mobile.strings.getString(150).toString()).append(" ").append(versionId).append('~').toString());
                versionAppended = true;
            }
            font.measure(versionText);
        }
        StringBuffer title = mobile.strings.getString(25);
        font.drawText(g, title, screenWidth >> 1, i + 0, 0x1200);
        i += font.lineHeight + y;
        // Draws the text laid out by the earlier measure call, moved left by half an arrow width.
        font.drawText(g, (screenWidth >> 1) - (scrollTopArrow.width / 2), i, 0x1100);
        font.setBounds(screenWidth, screenHeight);
    }

    private void drawRecords(Mobile mobile, Graphics g)
    {
        int x = screenWidth / 2;
        int y = creationHeader.height + 20;
        StringBuffer names[] = new StringBuffer[3];
        font.drawText(g, mobile.getCourseTitle((int)mobile.profile.topSuit), screenWidth >> 1, y, 4608);
        // Row spacing is a quarter of what is left of the list. Balls step right by a third of the
        // leftover half-width plus one ball: a 20-pixel ball gives (120 - 60) / 3 + 20 = 40.
        int spacing = (listHeight - y) >> 2;
        int spriteUserOffset = ((screenWidth >> 1) - (ballSprite.width * 3)) / 3;
        spriteUserOffset = spriteUserOffset + ballSprite.width;

        names[0] = mobile.strings.getString(290);
        names[1] = mobile.strings.getString(291);
        names[2] = mobile.strings.getString(292);

        y += spacing;

        // The first ball row, labelled with string 51, reads tileFlags[3]. The three named rows
        // below read tileFlags[0] to [2].
        font.drawText(g, mobile.strings.getString(51), (screenWidth >> 1) - font.margin, y + ballShadow.height, 9216);
        for(int i = 0; i < 3; i++)
        {
            ballShadow.draw(g, x, y);
            if(mobile.profile.tileFlags[3][mobile.profile.topSuit][i] > 0) ballSprite.drawFrame(g, x, y - ballSprite.height + (ballShadow.height - 2), 1 + i);
            x += spriteUserOffset;
        }

        for(int i = 0; i < names.length; i++)
        {
            x = screenWidth / 2;
            y = y + (font.lineHeight << 1);
            font.drawText(g, names[i], screenWidth / 2 - font.margin, y + ballShadow.height, 9216);
            for(int j = 0; j < 3; j++)
            {
                ballShadow.draw(g, x, y);
                if(mobile.profile.tileFlags[i][mobile.profile.topSuit][j] > 0) ballSprite.drawFrame(g, x, y - ballSprite.height + (ballShadow.height - 2), 1 + j);
                x += spriteUserOffset;
            }
        }
        font.setBounds(screenWidth, screenHeight);
    }

    private void drawPlayerSelect(Mobile mobile, Graphics g)
    {
        int i = creationHeader.height + 20;
        font.setBounds(screenWidth - 20, listHeight);
        playerIcon.drawAnchored(g, screenWidth >> 1, i, 17);
        // Left and right arrows show only when there is more than one game to page through.
        if(Mobile.gameCount > 1)
        {
            scrollLeftArrow.draw(g, (screenWidth >> 1) - (playerIcon.width >> 1) - scrollLeftArrow.width - 5, i + (playerIcon.height >> 1));
            scrollRightArrow.draw(g, (screenWidth >> 1) + (playerIcon.width >> 1) + 5, i + (playerIcon.height >> 1));
        }
        i += playerIcon.height + font.lineHeight;
        for(int idx = 0; idx < currentMenu.getItemCount(); idx++)
        {
            // Row 0 is skipped when the game has no preview or promoMode is 1. Row 1 is skipped
            // when there is no purchase link in promoMode 2. Skipped rows take no space.
            if(idx == 0 && (!Mobile.previewAvailable[playerIndex] || mobile.promoMode == 1)) continue;
            if(idx == 1 && (!Mobile.purchaseAvailable[playerIndex] && mobile.promoMode == 2)) continue;
            TextFont bs;
            if(currentMenu.getSelected() == idx)
            {
                fillBackground(g, i, font.lineHeight);
                bs = font;
            } else
            {
                bs = unselectedFont;
            }
            bs.drawText(g, subtitles[idx], screenWidth >> 1, i, 0x1100);
            i += font.lineHeight;
        }
        font.setBounds(screenWidth, screenHeight);
    }

    private void drawHelp(Graphics g)
    {
        int y = font.lineHeight;
        int i = creationHeader.height + 20 - y;
        // Bounds are narrowed before loadHelpText so the body is wrapped to this width. The text
        // loads once per topic, because handleTitleKey nulls it.
        font.setBounds(screenWidth - 20 - scrollTopArrow.width, listHeight);
        if(headerSubText == null) loadHelpText();
        scrollerMain.setWidth(150);
        scrollerMain.setAlignment(2);
        scrollerMain.drawScrolling(g, font, headerText, (screenWidth >> 1) - 75, (i + 0) - 5, 2304);
        i += font.lineHeight + y;
        font.drawText(g, 10, i, 2304);
        font.setBounds(screenWidth, screenHeight);
    }

    /**
     * Maps the nine help topics to title and body strings and lays out the body with the current
     * font bounds. An index outside 0..8 leaves both null.
     */
    private void loadHelpText()
    {
        StringTable st = Mobile.getInstance().strings;
        switch(titleIndex)
        {
        default:
            break;

        case 0:
            headerText = st.getString(59);
            headerSubText = st.getString(146);
            break;

        case 1:
            headerText = st.getString(57);
            headerSubText = st.getString(143);
            break;

        case 2:
            headerText = st.getString(324);
            headerSubText = st.getString(321);
            break;

        case 3:
            headerText = st.getString(325);
            headerSubText = st.getString(322);
            break;

        case 4:
            headerText = st.getString(326);
            headerSubText = st.getString(323);
            break;

        case 5:
            headerText = st.getString(141);
            headerSubText = st.getString(145);
            break;

        case 6:
            headerText = st.getString(142);
            headerSubText = st.getString(147);
            break;

        case 7:
            headerText = st.getString(399);
            headerSubText = st.getString(400);
            break;

        case 8:
            headerText = st.getString(370);
            headerSubText = st.getString(395);
            break;
        }
        font.measure(headerSubText);
    }

    private void drawQuickPlay(Mobile mobile, Graphics g)
    {
        resetLayout();
        // The bold flag of the golfer and course rows is their found flag, so a row for a missing
        // file never gets the large font.
        addRow(mobile.getGolferName((int) mobile.profile.topAll), mobile.profile.ironFound[mobile.profile.topAll]);
        addRow(mobile.getCourseTitle((int) mobile.profile.topSuit), mobile.profile.pngFound[mobile.profile.topSuit]);
        addRowText(mobile.getDifficultyName(mobile.profile.difficulty));
        addRowText(mobile.getModeName(mobile.profile.spinCount));
        drawCentered(g, 21, creationHeader.height);
    }

    private void drawTournamentSetup(Mobile mobile, Graphics g)
    {
        resetLayout();
        addRow(mobile.getGolferName((int) mobile.profile.topAll), mobile.profile.ironFound[mobile.profile.topAll]);
        addRow(mobile.getCourseTitle((int) mobile.profile.topSuit), mobile.profile.pngFound[mobile.profile.topSuit]);
        addRowText(mobile.getDifficultyName(mobile.profile.difficulty));
        addRowText(mobile.getModeName(mobile.profile.dropCount));
        // In mode 5, eighteen extra rows follow, each showing string 117 and a number N, on when
        // bit N-1 of elapsedTicks is set. Row N = 3 tests bit value 4.
        if(mobile.profile.dropCount == 5) for(int i = 1; i < 19; i++)
        {
            int bit = 1 << i - 1;
            StringBuffer s = new StringBuffer();
            s.append((Object) mobile.strings.getString(117));
            s.append(" ");
            s.append(i);
            addItem(s, mobile.strings.getString((mobile.profile.elapsedTicks & bit) != 0 ? 28 : 29), true);
        }

        else firstRow = 0;
        ensureVisible();
        drawCentered(g, 33, creationHeader.height);
    }

    private void drawCourseInfo(Mobile mobile, Graphics g)
    {
        resetLayout();
        addRow(mobile.getGolferName((int) mobile.profile.topAll), mobile.profile.ironFound[mobile.profile.topAll]);
        addRow(mobile.getCourseTitle((int) mobile.profile.topSuit), mobile.profile.pngFound[mobile.profile.topSuit]);
        addRowText(mobile.getDifficultyName(mobile.profile.difficulty));
        valueBuffer.setLength(0);
        valueBuffer.append(mobile.profile.tutorialSeen + 1);
        valueBuffer.append('/');
        valueBuffer.append(3);
        int top = creationHeader.height + 20;
        int rowH = Renderer.getFrameHeight(9);
        // Three rows are in the table by now, so the medals start three row steps plus half a row
        // below the list top.
        int y = top + itemTotal * (rowH + 8) + rowH / 2;
        int ballY = y;
        for(int i = 0; i < 3; i++)
        {
            ballShadow.draw(g, 10, (ballY + ballSprite.height) - (ballShadow.height - 2));
            // One medal per round 0..2, filled only when hasFourOf holds for that round on the
            // chosen course.
            if(mobile.profile.hasFourOf(i, mobile.profile.topSuit)) ballSprite.drawFrame(g, 10, ballY, i + 1);
            ballY += ballSprite.height + 5;
        }
        // The career round (valueBuffer, "N/3") under the three medals of its rounds.
        font.drawText(g, valueBuffer, 10 + (ballSprite.width >> 1), ballY, 0x1000);

        int x = 10 + (ballSprite.width + 10);
        font.setBounds((screenWidth - x) - 8, listHeight);
        // The side text is the course info when both files are found. A missing course with the
        // course row selected shows 327, and a missing golfer with the golfer row selected shows
        // 391. Any other case falls back to the course info.
        if(mobile.profile.ironFound[mobile.profile.topAll] && mobile.profile.pngFound[mobile.profile.topSuit]) font.measure(mobile.strings.getString(Mobile.getCourseInfoId(mobile.profile.topSuit)));
        else
        if(!mobile.profile.pngFound[mobile.profile.topSuit] && currentMenu.getSelected() == 1)
        {
            y += font.lineHeight;
            font.measure(mobile.strings.getString(327));
        } else
        if(!mobile.profile.ironFound[mobile.profile.topAll] && currentMenu.getSelected() == 0)
        {
            y += font.lineHeight;
            font.measure(mobile.strings.getString(391));
        } else
        {
            font.measure(mobile.strings.getString(Mobile.getCourseInfoId(mobile.profile.topSuit)));
        }
        font.drawText(g, x, y, 0);
        font.setBounds(screenWidth, screenHeight);
        drawCentered(g, 32, creationHeader.height);
    }

    private void drawPracticeSetup(Mobile mobile, Graphics g)
    {
        resetLayout();
        addRow(mobile.getGolferName((int) mobile.profile.topAll), mobile.profile.ironFound[mobile.profile.topAll]);
        addRow(mobile.getCourseTitle((int) mobile.profile.topSuit), mobile.profile.pngFound[mobile.profile.topSuit]);
        addRowText(mobile.getDifficultyName(mobile.profile.difficulty));
        drawCentered(g, 317, creationHeader.height);
    }

    private void drawCharacterEditor(Graphics g)
    {
        resetLayout();
        labelOffset = 30;
        // One row showing string 368 + gender, then three rows with no label, which show only
        // their menu item text.
        addTextRow(368 + gender);
        addBlankRow();
        addBlankRow();
        addBlankRow();
        visibleCount = itemTotal;
        drawCentered(g, 370, creationHeader.height);
        if(animation != null) animation.draw(g, 225, 362);
    }

    private void drawOnlineMenu(Mobile mobile, Graphics g)
    {
        tigerLogo.drawAnchored(g, screenWidth, screenHeight, 40);
        itemTotal = currentMenu.getItemCount();
        visibleCount = listHeight / rowHeight;
        int top = menuHeader.height + 20;
        int height = visibleCount * rowHeight;
        int y = top;
        // Like the main menu, except row 3 is skipped when the game handler is inactive or
        // lastSeen is 1, and its text becomes string 312 when lastSeen is 5. A skipped row does
        // not move y.
        for(int i = firstRow - 1; y + rowHeight <= top + height && i < itemTotal - 1; )
        {
            i++;
            if((!mobile.gameHandler.isActive() || mobile.profile.lastSeen == 1) && 3 == i) continue;
            StringBuffer s = 3 == i && mobile.profile.lastSeen == 5 ? mobile.strings.getString(312) : currentMenu.getItemText(mobile.strings, i);
            if(currentMenu.getSelected() == i)
            {
                menuSelect.draw(g, 0, y);
                scrollers[i].setWidth(menuSelect.width - 10);
                scrollers[i].setAlignment(0);
                scrollers[i].drawScrolling(g, paletteFont, s, menuSelect.width - 5, y + ((menuSelect.height - paletteFont.getHeight(s)) >> 1), 8448);
            } else
            {
                menuNonSelect.draw(g, 0, y);
                scrollers[i].setWidth(menuNonSelect.width - 10);
                scrollers[i].setAlignment(1);
                scrollers[i].drawScrolling(g, plainFont, s, 5, y + ((menuSelect.height - paletteFont.getHeight(s)) >> 1), 2304);
            }
            y += rowHeight;
        }

    }

    /**
     * Draws the group's title, then a list centred in the available height. Example: listHeight
     * 236, rowHeight 48 and 3 items give h = 144, so the list starts 46 pixels down.
     */
    private void drawCenteredList(Mobile mobile, Graphics g)
    {
        int y = creationHeader.height + 20;
        itemTotal = currentMenu.getItemCount();
        if(currentMenu.groupId == 15) y = menuHeader.height + 20;
        switch(currentMenu.groupId)
        {
        case 2:
            drawCentered(g, 34, y - 20);
            break;

        case 15:
            drawCentered(g, 346, y - 20);
            break;

        case 19:
            drawCentered(g, 401, y - 20);
            break;

        case 24:
            drawCentered(g, 440, y - 20);
            break;
        }
        visibleCount = listHeight / rowHeight;
        if(visibleCount > itemTotal) visibleCount = itemTotal;
        int h = visibleCount * rowHeight;
        int y2 = y + ((listHeight >> 1) - (h >> 1));
        int i = firstRow - 1;
        for(int j = y2; j + rowHeight <= y2 + h && i < itemTotal - 1; j += rowHeight)
        {
            i++;
            StringBuffer s = currentMenu.getItemText(mobile.strings, i);
            if(currentMenu.getSelected() == i)
            {
                menuSelect.draw(g, 0, j);
                scrollers[i].setWidth(menuSelect.width - 10);
                scrollers[i].setAlignment(0);
                scrollers[i].drawScrolling(g, paletteFont, s, menuSelect.width - 5, j + ((menuSelect.height - paletteFont.height) / 2), 8448);
            } else
            {
                menuNonSelect.draw(g, 0, j);
                scrollers[i].setWidth(menuNonSelect.width - 10);
                scrollers[i].setAlignment(1);
                scrollers[i].drawScrolling(g, plainFont, s, 5, j + ((menuNonSelect.height - plainFont.height) / 2), 2304);
            }
        }

    }

    /**
     * Screen height minus the header and 72 pixels of margins: a 60-pixel header on a 400-pixel
     * screen leaves 268.
     */
    private int computeWidth(int kind)
    {
        Sprite ref = kind == 0 || kind == 8 ? menuHeader : creationHeader;
        int dh = screenHeight - ref.height - 20 - 32 - 20;
        return dh;
    }

    /**
     * Runs the selected item's own action and enters its target group only when the action returns
     * true, which it does not do when a dialog took over.
     */
    private boolean handleFire(Mobile mobile)
    {
        int j = currentMenu.getAction();
        int fargroup = currentMenu.getTargetGroup();
        if(applyAction(mobile, j)) switchGroup(mobile, fargroup);
        return true;
    }

    private boolean handleNav(Mobile mobile, int i)
    {
        // In group 12, soft key 1 on row 0 does nothing when the shown game has no preview.
        if(i == 1 && currentMenu.groupId == 12 && currentMenu.getSelected() == 0 && !Mobile.previewAvailable[playerIndex]) return true;
        int action = currentMenu.getSoftKeyAction(i);
        int fargroup = currentMenu.getSoftKeyGroup(i);
        if(applyAction(mobile, action)) switchGroup(mobile, fargroup);
        return true;
    }

    private void startGame(Mobile mobile, int i)
    {
        // A new round starts from an empty round record (strokes, field, mask, saved state).
        if(i != 9) mobile.profile.newRound();
        // The player takes the chosen golfer's slot in the field (cursorMode 0..5).
        if(i != 9) mobile.profile.cursorMode = mobile.profile.topAll;
        // Every start except action 9 records the difficulty in stageS, which applyAction 6 copies
        // back.
        if(i != 9) mobile.profile.stageS = mobile.profile.difficulty;
        switch(i)
        {
        case 1:
            sendEvent(mobile, 11);
            break;

        case 9:
            sendEvent(mobile, 12);
            break;

        case 7:
            // In mode 5 with no holes switched on, dialog 2 is shown and the tournament does not
            // start.
            if(mobile.profile.elapsedTicks == 0 && mobile.profile.dropCount == 5)
            {
                mobile.dialog.setup(5, 219, 9, 0);
                mobile.canvas.show(mobile.dialog, 2);
            } else
            {
                sendEvent(mobile, 10);
            }
            break;

        case 16:
            sendEvent(mobile, 14);
            break;

        case 8:
            // The event sent depends on the kind of the current part. Kind 4 also sets
            // tutorialSeen back to 0.
            switch(mobile.course.parts[mobile.profile.tutorialSeen].kind)
            {
            case 0:
                sendEvent(mobile, 13);
                break;

            case 3:
                sendEvent(mobile, 14);
                break;

            case 1:
                sendEvent(mobile, 15);
                break;

            case 2:
                sendEvent(mobile, 16);
                break;

            case 4:
                mobile.profile.tutorialSeen = 0;
                sendEvent(mobile, 17);
                break;
            }
            break;
        }
    }

    /**
     * Performs action i. Returns false when a dialog is shown in place of going on, so handleFire
     * and handleNav leave the target group alone. Actions without a case return true.
     */
    private boolean applyAction(Mobile mobile, int i)
    {
        switch(i)
        {
        case -1:
            return true;

        case 0:
            // The top of the stack is the group being left. Leaving group 11 puts topSuit back
            // from stageP and reloads that course if its file is present.
            if(((Integer)menuStack.peek()).intValue() == 11)
            {
                byte which = mobile.profile.topSuit = mobile.profile.stageP;
                if(mobile.profile.pngFound[which]) mobile.course.load(which);
            }
            if(!popGroup(mobile)) mobile.canvas.closeMenu();
            break;

        case 1:
            // On the main menu, selections whose files are missing fall back to golfer 0 and
            // course 1. Unless mapId is 1, confirmation 27 is shown carrying the action id, which
            // onEnter2 later passes to startGame.
            if(currentMenu.groupId == 0)
            {
                if(!mobile.profile.ironFound[mobile.profile.topAll]) mobile.profile.topAll = 0;
                if(!mobile.profile.pngFound[mobile.profile.topSuit]) mobile.profile.topSuit = 1;
                if(mobile.profile.mapId != 1)
                {
                    mobile.dialog.setup(5, 220, 12, 4);
                    mobile.canvas.show(mobile.dialog, 27, new Integer(i));
                    return false;
                }
                startGame(mobile, i);
                break;
            }
            // fall through

        case 7:
        case 8:
        case 16:
            // Outside the main menu, action 1 and modes 7, 8 and 16 require both the golfer and
            // the course to be found.
            if(!mobile.profile.ironFound[mobile.profile.topAll] || !mobile.profile.pngFound[mobile.profile.topSuit])
            {
                mobile.dialog.setup(5, 223, 12, 14);
                mobile.canvas.show(mobile.dialog, 0);
                return false;
            }
            if(mobile.profile.mapId != 1)
            {
                mobile.dialog.setup(5, 220, 12, 4);
                mobile.canvas.show(mobile.dialog, 27, new Integer(i));
                return false;
            }
            startGame(mobile, i);
            break;

        case 2:
            mobile.dialog.setup(5, 212, 12, 4);
            mobile.canvas.show(mobile.dialog, 8);
            break;

        case 3:
            handleFire(mobile);
            break;

        case 4:
            mobile.dialog.setup(5, 218, 7, 4);
            mobile.canvas.show(mobile.dialog, 4);
            break;

        case 5:
            mobile.dialog.setup(5, 215, 7, 4);
            mobile.canvas.show(mobile.dialog, 5);
            break;

        case 6:
            mobile.profile.difficulty = mobile.profile.stageS;
            sendEvent(mobile, 9);
            break;

        case 9:
            if(mobile.profile.mapId != 1)
            {
                mobile.dialog.setup(5, 220, 12, 4);
                mobile.canvas.show(mobile.dialog, 27, new Integer(i));
                return false;
            }
            startGame(mobile, i);
            break;

        case 10:
            mobile.quitRequested = true;
            mobile.gameHandler.stop();
            openMainMenu(mobile);
            break;

        case 11:
            lastChoice = currentMenu.getSelected();
            // The row is remembered so requestDownload knows whether to ask for the golfer or the
            // course.
            return requestDownload(mobile);

        case 12:
            mobile.profile.soundEnabled = soundOption;
            mobile.profile.vibration = vibrateOption;
            mobile.profile.speed = optionC;
            mobile.profile.hintLevel = optionF;
            mobile.profile.volume = optionE;
            mobile.profile.cursorRow = optionD;
            // The strings are reloaded only when the language really changed, and the about prefix
            // is marked for a rebuild.
            if(mobile.profile.language != languageIndex)
            {
                mobile.profile.language = languageIndex;
                versionAppended = false;
                mobile.reloadStrings();
            }
            if(!popGroup(mobile)) mobile.canvas.closeMenu();
            return mobile.profile.saveState();

        case 13:
            // Cancel: sound and vibration, which toggleOption changes straight away, are set back
            // to the stored settings.
            soundOption = mobile.profile.soundEnabled;
            if(soundOption == 0)
            {
                ResourceManager.getSoundPlayer().stop();
                ResourceManager.getSoundPlayer().disableSound();
            } else SoundPlayer2.enableSound();
            vibrateOption = mobile.profile.vibration;
            // Vibration switched here and then cancelled is as stored again.
            if(vibrateOption != 0) SoundPlayer2.enableVibration();
            else SoundPlayer2.disableVibration();
            optionC = mobile.profile.speed;
            optionF = mobile.profile.hintLevel;
            languageIndex = mobile.profile.language;
            optionE = mobile.profile.volume;
            optionD = mobile.profile.cursorRow;
            if(!popGroup(mobile)) mobile.canvas.closeMenu();
            return true;

        case 14:
            mobile.dialog.setup(5, 217, 7, 4);
            mobile.canvas.show(mobile.dialog, 6);
            break;

        case 15:
            mobile.dialog.setup(5, 216, 7, 4);
            mobile.canvas.show(mobile.dialog, 7);
            break;

        case 17:
            mobile.preparePromo();
            // Shows dialog 301 when the promo mode offers no preview for this game. Otherwise
            // dialog 385 asks whether to open the link. lastGroup is left as it is, so the answer
            // opens the preview link when it is not 1.
            if(mobile.promoMode != 2 && (mobile.promoMode != 3 || !Mobile.previewAvailable[playerIndex]))
            {
                mobile.dialog.setup(5, 301, 12, 14);
                mobile.canvas.show(mobile.dialog);
            } else
            {
                mobile.dialog.setup(5, 385, 12, 4);
                mobile.canvas.show(mobile.dialog, 29);
            }
            return false;

        case 28:
        {
            int oldItem = currentMenu.getSelected();
            // With stageU set, dialog 32 asks first and carries the row. Otherwise rows 0 and 1
            // open groups 16 and 17, and any other row falls through to the dialog of action 20.
            if(mobile.profile.stageU != 0)
            {
                mobile.dialog.setup(5, 409, 7, 17);
                mobile.canvas.show(mobile.dialog, 32, new Integer(oldItem));
                break;
            }
            if(oldItem == 0) return switchGroup(mobile, 16);
            if(oldItem == 1) return switchGroup(mobile, 17);
        }
            // fall through

        case 20:
            mobile.dialog.setup(5, 427, -1, 20);
            mobile.canvas.show(mobile.dialog, 39);
            break;

        case 21:
            mobile.dialog.setup(5, 427, -1, 20);
            mobile.canvas.show(mobile.dialog, 40);
            break;

        case 22:
            // Unchanged since the last preview: the appearance is stored in the profile and the
            // exit animation starts, and putText pops the group when it ends. Otherwise
            // savedGender -1 keeps enterGroup from reloading the values, and dialog 31 offers to
            // apply them.
            if(gender == savedGender && build == savedBuild && face == savedFace && hair == savedHair)
            {
                mobile.profile.stageW = build;
                mobile.profile.stageX = face;
                mobile.profile.stageY = hair;
                mobile.profile.stageV = gender;
                transitioning = true;
                mobile.profile.saveState();
                animation.load("back");
            } else
            {
                savedGender = -1;
                mobile.dialog.setup(6, 390, 7, 4);
                mobile.canvas.show(mobile.dialog, 31);
            }
            break;

        case 23:
            transitioning = true;
            saveAppearance();
            transitioning = false;
            break;

        case 24:
            mobile.preparePromo();
            if(mobile.promoMode != 2 && (mobile.promoMode != 3 || !Mobile.purchaseAvailable[playerIndex]))
            {
                mobile.dialog.setup(5, 301, 12, 14);
                mobile.canvas.show(mobile.dialog);
            } else
            {
                mobile.dialog.setup(5, 385, 12, 4);
                mobile.canvas.show(mobile.dialog, 29);
                lastGroup = 1;
            }
            return false;

        case 25:
            mobile.canvas.setReturnScreen(mobile.canvas.getLastScreen());
            mobile.canvas.show(mobile.handler);
            openMainMenu(mobile);
            break;

        case 27:
            if(mobile.profile.stageU == 0)
            {
                mobile.dialog.setup(5, 407, 19, 0);
                mobile.canvas.show(mobile.dialog, 0);
            } else
            {
                mobile.dialog.setup(5, 410, 7, 4);
                mobile.canvas.show(mobile.dialog, 33);
            }
            break;

        case 31:
            // Leaving without saving: the saved values go back to the profile's appearance before
            // the group is popped.
            loadAppearance(mobile);
            applyAction(mobile, 0);
            break;

        case 32:
            mobile.canvas.show(mobile.onlineScreen, 6);
            break;

        case 33:
            mobile.scorecard.release();
            if(!popGroup(mobile)) mobile.canvas.closeMenu();
            break;

        case 34:
        {
            int mode = 435;
            int actionId = 36;
            int id = itemIds[selectedIndex];
            // A file that is in use when mapId is not 1 (course stageP or golfer stageQ) gets
            // dialog 439 and event 37, which also sets mapId to 1. Any other file gets dialog 435
            // and event 36.
            if(mobile.profile.mapId != 1 && (id >= 100 && mobile.profile.stageP == id - 100 || mobile.profile.stageQ == id))
            {
                mode = 439;
                actionId = 37;
            }
            mobile.dialog.setup(6, mode, 7, 5, 0, itemTexts[selectedIndex]);
            mobile.canvas.show(mobile.dialog, actionId, new Integer(id));
            break;
        }

        default:
            break;
        }
        return true;
    }

    /**
     * A target of -1 means the action has no group to open. The id is pushed before setGroup, so
     * menuStack and currentMenu change together.
     */
    public final boolean switchGroup(Mobile mobile, int i)
    {
        StringBuffer trace = new StringBuffer();
        trace.append("Menu switchGroup() : ");
        trace.append(i);
        trace.toString();
        if(i == -1) return false;
        menuStack.push(new Integer(i));
        currentMenu.setGroup(i);
        enterGroup(mobile, i);
        return true;
    }

    /**
     * Resets the scroll, key and row state, measures labels and then sizes the list for the group.
     * Scrollers A, B and C are created only in case 0, so groups 7, 10, 11 and 13 need group 0 to
     * have been entered first.
     */
    private boolean enterGroup(Mobile mobile, int menuIndex)
    {
        transitioning = false;
        mobile.inputBlocked = transitioning;
        firstRow = 0;
        selectedIndex = 0;
        lastKey = -1;
        keyRepeat = 0;
        rowHeight = 0;
        resetScrollers();
        measureLabels(mobile, menuIndex);
        availableHeight = computeWidth(menuIndex);
        switch(menuIndex)
        {
        case 0:
        {
            // With mapId 1, row 0 is not shown: the list starts on row 1 and counts one row fewer.
            // Five items with a 48-pixel row give 192 pixels, cut to the available height.
            if(mobile.profile.mapId == 1)
            {
                firstRow = 1;
                selectedIndex = 1;
            }
            currentMenu.groups[0].selected = selectedIndex;
            int cnt = currentMenu.getItemCount();
            if(mobile.profile.mapId == 1) cnt--;
            rowHeight = menuNonSelect.height + 12;
            listHeight = cnt * rowHeight;
            if(listHeight > availableHeight) listHeight = availableHeight;
            scrollerA = new ScrollingText();
            scrollerB = new ScrollingText();
            scrollerC = new ScrollingText();
            if(musicPending && soundOption == 1)
            {
                SoundPlayer2.enableSound();
                musicPending = false;
            }
            break;
        }

        case 1:
            listHeight = currentMenu.getItemCount() * font.lineHeight;
            break;

        case 2:
        case 19:
        case 24:
            listHeight = availableHeight;
            rowHeight = menuNonSelect.height + 12;
            break;

        case 3:
            listOffset = 0;
            listHeight = availableHeight - (font.lineHeight << 1);
            break;

        case 4:
            listHeight = availableHeight - font.lineHeight;
            break;

        case 5:
            listHeight = availableHeight - font.lineHeight;
            break;

        case 6:
        case 14:
            headerSubText = null;
            headerText = null;
            versionText = null;
            listHeight = availableHeight - font.lineHeight;
            break;

        case 7:
        {
            int labelWidth = listRight - maxLabelWidth - scrollRightArrow.width;
            scrollerA.setWidth(labelWidth);
            listHeight = currentMenu.getItemCount() * font.lineHeight;
            break;
        }

        case 8:
        {
            int cnt = currentMenu.getItemCount();
            // When the game handler is inactive or lastSeen is 1, the list starts at row 1 and is
            // one row shorter.
            if(!mobile.gameHandler.isActive() || mobile.profile.lastSeen == 1)
            {
                firstRow = 1;
                selectedIndex = 1;
                cnt--;
            }
            currentMenu.groups[8].selected = selectedIndex;
            rowHeight = menuNonSelect.height + 12;
            listHeight = cnt * rowHeight;
            if(listHeight > availableHeight) listHeight = availableHeight;
            break;
        }

        case 9:
            mobile.scorecard.prepare(mobile);
            break;

        case 10:
        {
            int labelWidth = listRight - maxLabelWidth - scrollRightArrow.width;
            scrollerA.setWidth(labelWidth);
            currentMenu.groups[10].selected = selectedIndex;
            // Mode 5 adds hole rows, so the list takes all the available height. Otherwise it is
            // one line per item.
            if(mobile.profile.dropCount == 5) listHeight = availableHeight;
            else listHeight = currentMenu.getItemCount() * font.lineHeight;
            break;
        }

        case 11:
        {
            int labelWidth = listRight - maxLabelWidth - scrollRightArrow.width;
            scrollerA.setWidth(labelWidth);
            if(mobile.profile.pngFound[mobile.profile.topSuit]) mobile.course.load(mobile.profile.topSuit);
            listHeight = availableHeight;
            break;
        }

        case 12:
            listHeight = availableHeight;
            playerIndex = 0;
            lastGroup = currentMenu.getSelected();
            updatePlayerIcon(mobile);
            break;

        case 13:
        {
            int labelWidth = listRight - maxLabelWidth - scrollRightArrow.width;
            scrollerA.setWidth(labelWidth);
            scrollerB.setWidth(labelWidth);
            scrollerC.setWidth(labelWidth);
            listHeight = currentMenu.getItemCount() * font.lineHeight;
            break;
        }

        case 15:
        {
            // Entering group 15 clears the two online text buffers.
            if(mobile.profile.labelBuffer.length() > 0) mobile.profile.labelBuffer.delete(0, mobile.profile.labelBuffer.length());
            if(mobile.profile.outputBuffer.length() > 0) mobile.profile.outputBuffer.delete(0, mobile.profile.outputBuffer.length());
            firstRow = 0;
            selectedIndex = 0;
            int cnt = currentMenu.getItemCount();
            currentMenu.groups[15].selected = selectedIndex;
            rowHeight = menuNonSelect.height + 12;
            listHeight = cnt * rowHeight;
            if(listHeight > availableHeight) listHeight = availableHeight;
            break;
        }

        case 16:
            listHeight = currentMenu.getItemCount() * (font.height + 5);
            if(listHeight > availableHeight) listHeight = availableHeight;
            break;

        case 17:
            listHeight = currentMenu.getItemCount() * (font.height + 5);
            if(listHeight > availableHeight) listHeight = availableHeight;
            break;

        case 18:
            rowHeight = creationSelect.height + 12;
            // savedGender -1 means the edited appearance must be kept, which applies when the
            // group is re-entered on the way to saving it. Otherwise the values are loaded from
            // the profile, the palette colours are read and the sprites rebuilt.
            if(savedGender != -1)
            {
                listHeight = availableHeight;
                build = mobile.profile.stageW;
                face = mobile.profile.stageX;
                hair = mobile.profile.stageY;
                gender = mobile.profile.stageV;
                loadGradients();
                saveAppearance();
            }
            break;

        case 20:
            mobile.profile.lineBuffer.setLength(0);
            listHeight = availableHeight;
            break;

        case 23:
        {
            Vector golferFiles = new Vector();
            Vector courseFiles = new Vector();
            // Scans golfer slots 0..5 and course slots 0..5 for saved files. Golfers are listed
            // first with their slot as id, then courses with slot + 100.
            for(int i = 0; i < 6; i++)
            {
                StringBuffer pe = new StringBuffer();
                mobile.profile.appendPrefix(i, pe, true);
                if(pe.length() != 0 && ResourceLoader.fileExists(new String(pe))) golferFiles.addElement(new Integer(i));
            }

            for(int i = 0; i < 6; i++)
            {
                StringBuffer pe = new StringBuffer();
                CourseData.appendCode(i, pe, true);
                if(pe.length() != 0 && ResourceLoader.fileExists(new String(pe))) courseFiles.addElement(new Integer(i));
            }

            optionCount = golferFiles.size() + courseFiles.size();
            // When no file exists, the group pops itself at once and dialog 438 is shown.
            if(optionCount == 0)
            {
                popGroup(mobile);
                mobile.dialog.setup(5, 438, 19, 0);
                mobile.canvas.show(mobile.dialog);
                break;
            }
            itemTexts = new StringBuffer[optionCount];
            itemIds = new int[optionCount];
            int idx = 0;
            for(int i = 0; i < golferFiles.size(); i++)
            {
                itemTexts[idx] = mobile.getGolferName(((Integer)golferFiles.elementAt(i)).intValue());
                itemIds[idx++] = ((Integer)golferFiles.elementAt(i)).intValue();
            }

            for(int i = 0; i < courseFiles.size(); i++)
            {
                itemTexts[idx] = mobile.getCourseTitle(((Integer)courseFiles.elementAt(i)).intValue());
                itemIds[idx++] = ((Integer)courseFiles.elementAt(i)).intValue() + 100;
            }

            rowHeight = font.height + 12;
            listHeight = availableHeight;
            selectedIndex = 0;
            break;
        }

        default:
            listHeight = currentMenu.getItemCount() * font.lineHeight;
            if(listHeight > availableHeight) listHeight = availableHeight;
            break;
        }
        if(isTextEntryGroup(menuIndex))
        {
            currentMenu.setSelected(0);
            // Field editing starts on item 0 with the cursor at the end of its buffer, capped at
            // maxLen - 1. A 3-character buffer with the 64 limit puts it at 3.
            textCursor = (byte)Math.min(getTextBuffer(mobile, menuIndex, currentMenu.getSelected()).length(), getMaxLength(menuIndex, currentMenu.getSelected()) - 1);
            lastKey = -1;
            keyRepeat = 0;
        }
        refreshSelection(mobile);
        if(menuIndex == 0)
        {
            // The main menu refreshes the found flags and replaces a chosen golfer or course that
            // no longer exists. Any other group stops and releases the player.
            mobile.profile.refreshIron(); mobile.profile.refreshPng();
            // A chosen course or golfer stays while it is there; one that is gone falls back to the first that is.
            if(!mobile.profile.pngFound[mobile.profile.topSuit]) mobile.profile.updateTopSuit();
            if(!mobile.profile.ironFound[mobile.profile.topAll]) mobile.profile.updateTopAll();
        } else
        {
            ResourceManager.getSoundPlayer().stop();
            ResourceManager.getSoundPlayer().release();
        }
        return true;
    }

    public boolean popGroup(Mobile mobile)
    {
        // Removes the current group. On an empty stack it returns false and currentMenu keeps its
        // group, and callers then close the menu.
        menuStack.pop();
        if(menuStack.empty()) return false;
        currentMenu.setGroup(((Integer)menuStack.peek()).intValue());
        enterGroup(mobile, currentMenu.groupId);
        return true;
    }

    private static boolean isUpKey(int key)
    {
        switch(key)
        {
        case 1:
        case 50:
            return true;
        }
        return false;
    }

    private static boolean isDownKey(int key)
    {
        switch(key)
        {
        case 6:
        case 56:
            return true;
        }
        return false;
    }

    /**
     * Moves the selection for an up or down key, with each group's own wrapping rules, and then
     * resets multi-tap state in text entry groups. Always returns true.
     */
    private boolean moveCursor(Mobile mobile, int i)
    {
        navigation:
        {
            switch(currentMenu.groupId)
            {
            case 0:
            case 1:
            case 8:
            {
                int offset = 0;
                int j = currentMenu.groupId;
                if(j == 0)
                {
                    // offset is the first row that may be selected. With mapId 1, row 0 of the
                    // main menu is hidden.
                    if(mobile.profile.mapId == 1) offset = 1;
                }
                else if(j == 8)
                {
                    if(currentMenu.getSelected() == 3 && (!mobile.gameHandler.isActive() || mobile.profile.lastSeen == 1)) offset = 1;
                }
                // Wrapping with five items, four visible and offset 1: up from row 1 goes to row 4
                // with firstRow 1, and down from row 4 goes back to row 1 with firstRow 1.
                if(isUpKey(i))
                {
                    selectedIndex--;
                    if(selectedIndex < offset)
                    {
                        selectedIndex = itemTotal - 1;
                        firstRow = itemTotal - visibleCount;
                    }
                    if(firstRow > selectedIndex) firstRow--;
                } else
                if(isDownKey(i))
                {
                    selectedIndex++;
                    if(selectedIndex > itemTotal - 1)
                    {
                        selectedIndex = offset;
                        firstRow = offset;
                    }
                    if(selectedIndex - firstRow >= visibleCount) firstRow++;
                }
                currentMenu.groups[j].selected = selectedIndex;
                break navigation;
            }

            case 3:
                // Group 3 scrolls over its twenty stat rows without moving a selection.
                if(isUpKey(i) && listOffset > 0) listOffset--;
                else
                if(isDownKey(i) && listOffset < 20 - visibleRows) listOffset++;
                break navigation;

            case 6:
            case 14:
                // Any key but up scrolls the measured text in direction 1.
                if(i == 1 || i == 50) font.scroll((byte)0);
                else font.scroll((byte)1);
                break navigation;

            case 7:
            case 11:
            case 13:
                // These groups let the menu sheet handle wrapping, so it is given selectedIndex
                // first and then read back.
                currentMenu.setSelected(selectedIndex);
                if(isUpKey(i)) currentMenu.selectPrevious();
                else currentMenu.selectNext();
                selectedIndex = currentMenu.getSelected();
                break navigation;

            case 10:
                if(isUpKey(i))
                {
                    selectedIndex--;
                    if(selectedIndex < 0)
                    {
                        selectedIndex = itemTotal - 1;
                        firstRow = itemTotal - visibleCount;
                    }
                    if(firstRow > selectedIndex) firstRow--;
                } else
                if(isDownKey(i))
                {
                    selectedIndex++;
                    if(selectedIndex > itemTotal - 1)
                    {
                        selectedIndex = 0;
                        firstRow = 0;
                    }
                    if(selectedIndex - firstRow >= visibleCount) firstRow++;
                }
                // Only the first four rows exist in the sheet. The hole rows of mode 5 live in the
                // row table alone, so only rows 0..3 are copied into the sheet's selection.
                if(selectedIndex < 4) currentMenu.groups[10].selected = selectedIndex;
                break navigation;

            case 12:
                // Group 12 moves between its two rows only when both can be shown. Otherwise the
                // key does nothing.
                if(Mobile.previewAvailable[playerIndex] && (mobile.promoMode != 2 || Mobile.purchaseAvailable[playerIndex]) && mobile.promoMode != 1) break;
                break navigation;

            default:
                break;
            }
            if(isUpKey(i))
            {
                currentMenu.selectPrevious();
                if(selectedIndex > 0) selectedIndex--;
                else
                {
                    selectedIndex = itemTotal - 1;
                    firstRow = itemTotal - visibleCount;
                }
                if(firstRow > selectedIndex) firstRow--;
                if(isTextEntryGroup(currentMenu.groupId))
                {
                    // In text entry groups the input field items have no text, so moving keeps
                    // stepping until it lands on a label.
                    while(currentMenu.getItemText(mobile.strings, currentMenu.getSelected()) == null)
                    {
                        currentMenu.selectPrevious();
                        if(selectedIndex > 0) selectedIndex--;
                        else
                        {
                            selectedIndex = itemTotal - 1;
                            firstRow = itemTotal - visibleCount;
                        }
                        if(firstRow > selectedIndex) firstRow--;
                    }
                }
            } else
            {
                currentMenu.selectNext();
                if(selectedIndex < itemTotal - 1) selectedIndex++;
                else
                {
                    selectedIndex = 0;
                    firstRow = 0;
                }
                // Going down scrolls once the selection passes the first page, as long as rows
                // remain below.
                if(selectedIndex >= visibleCount && firstRow + visibleCount < itemTotal) firstRow++;
                if(isTextEntryGroup(currentMenu.groupId))
                {
                    while(currentMenu.getItemText(mobile.strings, currentMenu.getSelected()) == null)
                    {
                        currentMenu.selectNext();
                        if(selectedIndex < itemTotal - 1) selectedIndex++;
                        else
                        {
                            selectedIndex = 0;
                            firstRow = 0;
                        }
                        if(selectedIndex >= visibleCount && firstRow + visibleCount < itemTotal) firstRow++;
                    }
                }
            }
        }
        if(currentMenu.groupId == 12) lastGroup = currentMenu.getSelected();
        if(isTextEntryGroup(currentMenu.groupId))
        {
            textCursor = (byte)Math.min(getTextBuffer(mobile, currentMenu.groupId, currentMenu.getSelected()).length(), getMaxLength(currentMenu.groupId, currentMenu.getSelected()) - 1);
            lastKey = -1;
            keyRepeat = 0;
        }
        return true;
    }

    private boolean handleAdjust(Mobile mobile, int i)
    {
        switch(currentMenu.groupId)
        {
        case 1:
        case 4:
        case 5:
        case 7:
        case 10:
        case 11:
        case 12:
        case 13:
        case 18:
            // -444 acts as RIGHT in the groups listed above.
            if(i == -444) i = 5;
            break;
        }
        switch(currentMenu.groupId)
        {
        default:
            break;

        case 1:
            return toggleOption(i);

        case 12:
            if(Mobile.gameCount <= 1) return true;
            playerIndex = cycleIndex(i, playerIndex, Mobile.gameCount);
            updatePlayerIcon(mobile);
            refreshSelection(mobile);
            return true;

        case 3:
            mobile.profile.difficulty = cycleIndex(i, mobile.profile.difficulty, 3);
            break;

        case 7:
            return handleStatsKey(mobile, i);

        case 10:
            handleAttrKey(mobile, i);
            MenuScreen mb = null;
            int height = 0;
            if(mobile.profile.dropCount == 5)
            {
                mb = this;
                height = availableHeight;
            } else
            {
                mb = this;
                // Switching mode may add or remove the hole rows, so the list height is worked out
                // again.
                height = currentMenu.getItemCount() * font.lineHeight;
            }
            mb.listHeight = height;
            return true;

        case 18:
            int selected = currentMenu.getSelected();
            if(selected == 0) gender = cycleIndex(i, gender, 2);
            else
            if(selected == 1) build = cycleIndex(i, build, 3);
            else
            if(selected == 2) face = cycleIndex(i, face, 6);
            else
            if(selected == 3) hair = cycleIndex(i, hair, 3);
            return true;

        case 5:
            cycleSide(mobile, i);
            return true;

        case 4:
            partIndex = cycleIndex(i, partIndex, 18);
            return true;

        case 11:
            return handleSelectKey(mobile, i);

        case 13:
            return handleListKey(mobile, i);

        case 6:
            return handleTitleKey(i);
        }
        return false;
    }

    /**
     * Steps value left or right and wraps within 0..count-1, and records the key in lastKey. For
     * example 0 with LEFT and count 3 gives 2. Other keys return the value unchanged.
     */
    private byte cycleIndex(int key, int value, int count)
    {
        lastKey = (byte) key;
        switch(key)
        {
        case 2:
        case 52:
            value--;
            if(value == -1) value = count - 1;
            break;

        case 5:
        case 54:
            value++;
            if(value == count) value = 0;
            break;
        }
        return (byte) value;
    }

    private void cycleSide(Mobile mobile, int key)
    {
        // In the non-full version, the step is repeated until it lands on a course whose file was
        // found.
        mobile.profile.topSuit = cycleIndex(key, mobile.profile.topSuit, 6);
        if(!mobile.fullVersion && !mobile.profile.pngFound[mobile.profile.topSuit])
        {
            while(!mobile.profile.pngFound[mobile.profile.topSuit])
                mobile.profile.topSuit = cycleIndex(key, mobile.profile.topSuit, 6);
        }
    }

    private void cycleMainIndex(Mobile mobile, int key)
    {
        mobile.profile.topAll = cycleIndex(key, mobile.profile.topAll, 6);
        if(!mobile.fullVersion && !mobile.profile.ironFound[mobile.profile.topAll])
        {
            while(!mobile.profile.ironFound[mobile.profile.topAll])
                mobile.profile.topAll = cycleIndex(key, mobile.profile.topAll, 6);
        }
    }

    private boolean toggleOption(int key)
    {
        switch(currentMenu.getSelected())
        {
        case 0:
            // Any value other than 1 becomes 1 and 1 becomes 0. Sound and vibration take effect at
            // once, with a sample sound or a vibration as feedback.
            soundOption = (byte)(soundOption != 1 ? 1 : 0);
            if(soundOption == 0) ResourceManager.getSoundPlayer().disableSound();
            else
            {
                SoundPlayer2.enableSound();
                ResourceManager.getSoundPlayer().playOnce((byte)9);
            }
            break;

        case 1:
            vibrateOption = (byte)(vibrateOption != 1 ? 1 : 0);
            if(vibrateOption == 0) SoundPlayer2.disableVibration();
            else
            {
                SoundPlayer2.enableVibration();
                SoundPlayer2.vibrate();
            }
            break;

        case 2:
            optionC = (byte)(optionC != 1 ? 1 : 0);
            break;

        case 3:
            optionD = (byte)(optionD != 1 ? 1 : 0);
            break;

        case 4:
            optionE = (byte)(optionE != 1 ? 1 : 0);
            break;

        case 5:
            optionF = (byte)(optionF != 1 ? 1 : 0);
            break;

        case 6:
            // Language cycles through 1..5 on left and right only. Other keys leave it unchanged.
            if(key == 2 || key == 52)
            {
                languageIndex--;
                if(languageIndex < 1) languageIndex = 5;
            } else
            if(key == 5 || key == 54)
            {
                languageIndex++;
                if(languageIndex > 5) languageIndex = 1;
            }
            break;
        }
        return true;
    }

    private boolean handleStatsKey(Mobile mobile, int key)
    {
        switch(currentMenu.getSelected())
        {
        case 0:
            cycleMainIndex(mobile, key);
            scrollerA.restart();
            break;

        case 1:
            cycleSide(mobile, key);
            break;

        case 2:
            mobile.profile.difficulty = cycleIndex(key, mobile.profile.difficulty, 3);
            break;

        case 3:
            mobile.profile.spinCount = cycleIndex(key, mobile.profile.spinCount, 5);
            break;
        }
        // Each change is saved at once. The save result becomes the key's result.
        return mobile.profile.saveState();
    }

    private boolean handleTitleKey(int key)
    {
        titleIndex = cycleIndex(key, titleIndex, 9);
        headerSubText = null;
        headerText = null;
        return true;
    }

    private boolean handleAttrKey(Mobile mobile, int key)
    {
        switch(selectedIndex)
        {
        case 0:
            cycleMainIndex(mobile, key);
            scrollerA.restart();
            break;

        case 1:
            cycleSide(mobile, key);
            break;

        case 2:
            mobile.profile.difficulty = cycleIndex(key, mobile.profile.difficulty, 3);
            break;

        case 3:
            mobile.profile.dropCount = cycleIndex(key, mobile.profile.dropCount, 6);
            break;

        default:
            // Hole rows begin at row 4, which is hole 1, so row 4 toggles bit value 1 and row 6
            // toggles bit value 4.
            int bit = 1 << (byte)(selectedIndex - 3) - 1;
            if((mobile.profile.elapsedTicks & bit) != 0) mobile.profile.elapsedTicks = mobile.profile.elapsedTicks & ~bit;
            else mobile.profile.elapsedTicks = mobile.profile.elapsedTicks | bit;
            break;
        }
        return mobile.profile.saveState();
    }

    private boolean handleSelectKey(Mobile mobile, int key)
    {
        switch(currentMenu.getSelected())
        {
        case 0:
            cycleMainIndex(mobile, key);
            scrollerA.restart();
            break;

        case 1:
            cycleSide(mobile, key);
            // A new course updates soft key 1, reloads the course when it is found and starts the
            // round count again.
            setPlayAction(mobile, 0, 1, 8);
            if(mobile.profile.pngFound[mobile.profile.topSuit]) mobile.course.load(mobile.profile.topSuit);
            mobile.profile.tutorialSeen = 0;
            break;

        case 2:
            mobile.profile.difficulty = cycleIndex(key, mobile.profile.difficulty, 3);
            mobile.profile.tutorialSeen = 0;
            break;
        }
        return mobile.profile.saveState();
    }

    private boolean handleListKey(Mobile mobile, int key)
    {
        switch(currentMenu.getSelected())
        {
        case 0:
            cycleMainIndex(mobile, key);
            scrollerA.restart();
            break;

        case 1:
            cycleSide(mobile, key);
            scrollerB.restart();
            break;

        case 2:
            mobile.profile.difficulty = cycleIndex(key, mobile.profile.difficulty, 3);
            scrollerC.restart();
            break;
        }
        return mobile.profile.saveState();
    }

    /**
     * Works out soft key 1 again for the selected row. Only groups 0, 7, 10, 11, 12, 13 and 18
     * change it.
     */
    public final void refreshSelection(Mobile mobile)
    {
        FrameMark mark;
        switch(currentMenu.groupId)
        {
        case 0:
            updateMainMenuAction();
            return;

        case 7:
            setPlayAction(mobile, 0, 1, 1);
            return;

        case 10:
            setPlayAction(mobile, 0, 1, 7);
            return;

        case 11:
            setPlayAction(mobile, 0, 1, 8);
            return;

        case 12:
            lookupKey.value = 1;
            mark = (FrameMark)currentMenu.groups[currentMenu.groupId].softKeys.get(lookupKey);
            switch(currentMenu.getSelected())
            {
            case 0:
                // In promo mode 2, a row whose link is missing gets no soft key (text and action
                // -1). Otherwise the row gets label 13 with action 17 (preview) or 24 (purchase).
                if(!Mobile.previewAvailable[playerIndex] && mobile.promoMode == 2)
                {
                    mark.textId = -1;
                    mark.action = -1;
                } else
                {
                    mark.textId = 13;
                    mark.action = 17;
                }
                return;

            case 1:
                if(!Mobile.purchaseAvailable[playerIndex] && mobile.promoMode == 2)
                {
                    mark.textId = -1;
                    mark.action = -1;
                } else
                {
                    mark.textId = 13;
                    mark.action = 24;
                }
                return;

            default:
                return;
            }

        case 13:
            setPlayAction(mobile, 0, 1, 16);
            return;

        case 15:
            return;

        case 18:
            lookupKey.value = 1;
            mark = (FrameMark)currentMenu.groups[currentMenu.groupId].softKeys.get(lookupKey);
            if(gender == savedGender && build == savedBuild && face == savedFace && hair == savedHair)
            {
                mark.textId = 297;
                mark.action = 22;
            } else
            {
                mark.textId = 389;
                mark.action = 23;
            }
            return;

        default:
            return;
        }
    }

    private void updateMainMenuAction()
    {
        switch(currentMenu.getSelected())
        {
        default:
            lookupKey.value = 1;
            FrameMark a = (FrameMark)currentMenu.groups[currentMenu.groupId].softKeys.get(lookupKey);
            a.action = currentMenu.getAction();
            a.targetGroup = currentMenu.getTargetGroup();
            a.textId = 13;
            break;

        // Row 1 of the main menu gets no action, label 140 and target group 7, so the key only
        // opens that group.
        case 1:
            lookupKey.value = 1;
            FrameMark a2 = (FrameMark)currentMenu.groups[currentMenu.groupId].softKeys.get(lookupKey);
            a2.action = -1;
            a2.targetGroup = 7;
            a2.textId = 140;
            break;
        }
    }

    /**
     * Points soft key 1 at download (action 11, label 31) when the golfer row or the course row is
     * selected and its file is missing. Otherwise it points at the given play action with label
     * 10.
     */
    private void setPlayAction(Mobile mobile, int golferRow, int courseRow, int value)
    {
        lookupKey.value = 1;
        FrameMark a = (FrameMark)currentMenu.groups[currentMenu.groupId].softKeys.get(lookupKey);
        int selected;
        if((selected = currentMenu.getSelected()) == golferRow && !mobile.profile.ironFound[mobile.profile.topAll] || selected == courseRow && !mobile.profile.pngFound[mobile.profile.topSuit])
        {
            a.action = 11;
            a.textId = 31;
        } else
        {
            a.action = value;
            a.textId = 10;
        }
    }

    /**
     * Drops all stacked groups and makes online group 8 the only entry.
     */
    public final void openOnlineMenu(Mobile mobile)
    {
        menuStack.removeAllElements();
        menuStack.push(new Integer(8));
        currentMenu.setGroup(8);
        currentMenu.setSelected(0);
        enterGroup(mobile, 8);
    }

    private static void sendEvent(Mobile mobile, int id)
    {
        mobile.canvas.show(mobile.gameHandler, id, GameScreen.NO_ARG);
    }

    /**
     * Drops all stacked groups and makes group 0 the only entry, selecting row 1.
     */
    public final void openMainMenu(Mobile mobile)
    {
        menuStack.removeAllElements();
        menuStack.push(new Integer(0));
        currentMenu.setGroup(0);
        currentMenu.setSelected(1);
        enterGroup(mobile, 0);
    }

    /**
     * Asks to download the golfer or course pack for groups 7, 10, 11 and 13 only, and returns
     * false elsewhere. The file name is the short prefix, '_', a fixed suffix and ".pak", and it
     * goes to dialog 41.
     */
    private boolean requestDownload(Mobile mobile)
    {
        int screen = currentMenu.groupId;
        int result = lastChoice;
        boolean player = true;
        StringBuffer sb = new StringBuffer(20);
        switch(screen)
        {
        case 7:
        case 10:
        case 11:
        case 13:
            if(result == 1) player = false;
            break;

        default:
            return false;
        }
        if(player)
        {
            mobile.profile.appendPrefix(mobile.profile.topAll, sb, false);
            pendingFile = mobile.getGolferName((int) mobile.profile.topAll);
            sb.append('_').append("sonyericsson_g700ts").append(".pak");
        } else
        {
            CourseData.appendCode(mobile.profile.topSuit, sb, false);
            pendingFile = mobile.getCourseTitle((int) mobile.profile.topSuit);
            sb.append('_').append("sonyericsson_g700ts").append(".pak");
        }
        mobile.dialog.setup(5, 427, -1, 20);
        mobile.canvas.show(mobile.dialog, 41, sb);
        return true;
    }

    /**
     * Marks the edited appearance as applied and rebuilds the sprites from it.
     */
    private void saveAppearance()
    {
        savedGender = gender;
        savedBuild = build;
        savedFace = face;
        savedHair = hair;
        reloadCharacter();
    }

    private void loadAppearance(Mobile mobile)
    {
        savedGender = mobile.profile.stageV;
        savedBuild = mobile.profile.stageW;
        savedFace = mobile.profile.stageX;
        savedHair = mobile.profile.stageY;
        reloadCharacter();
    }

    private void reloadCharacter()
    {
        // The sprite set is chosen by the edited gender, while the palette comes from the saved
        // values.
        String basePath = (new StringBuffer()).append(gender != 0 ? "f" : "m").append("_iron").toString();
        // The old set is disposed before a new one loads. If loading throws, animation stays null,
        // and draw and update skip it.
        if(spriteSet != null)
        {
            animation = null;
            spriteSet.dispose();
        }
        try
        {
            byte pal[] = ShotController.loadPalette(savedGender, savedBuild, savedFace, savedHair);
            spriteSet = new SpriteSet(basePath, pal, (byte)1);
            animation = spriteSet.getAnimation("0");
            animation.addListener(this);
        }
        catch(Exception _ex) { }
    }

    /**
     * Puts one character at the cursor, appending at the end or overwriting inside, and moves the
     * cursor on up to maxLen - 1. Each key also resets the 2-second commit wait.
     */
    public final void typeChar(Mobile mobile, char ch)
    {
        int kind = currentMenu.groupId;
        int menu = currentMenu.getSelected();
        StringBuffer name = getTextBuffer(mobile, kind, menu);
        keyRepeatUntil = System.currentTimeMillis() + 2000L;
        int maxLen = getMaxLength(kind, menu);
        if(textCursor >= name.length()) name.append(ch);
        else name.setCharAt(textCursor, ch);
        if(textCursor < maxLen - 1) textCursor++;
    }

    /**
     * True for the fields where a keypad key types its own digit: group 17 item 8 and all of group
     * 20.
     */
    public final boolean isTextEntryItem()
    {
        int kind = currentMenu.groupId;
        int menu = currentMenu.getSelected();
        if(kind == 17 && menu == 8 || kind == 20) return true;
        return false;
    }

    private boolean handleTextKey(Mobile mobile, int key)
    {
        int kind = currentMenu.groupId;
        int menu = currentMenu.getSelected();
        StringBuffer name = getTextBuffer(mobile, kind, menu);
        byte id = -1;
        switch(key)
        {
        case -8:
        case 2:
            // Delete (-8) and LEFT remove the last character. The cursor steps back only when it
            // was at or past the end.
            if(name.length() <= textCursor && textCursor > 0) textCursor--;
            if(name.length() > 0) name.deleteCharAt(name.length() - 1);
            keyRepeat = 0;
            lastKey = -1;
            return true;

        case 5:
            // RIGHT moves the cursor only while it is inside the text, and ends any pending tap.
            if(name.length() > textCursor)
            {
                textCursor++;
                keyRepeat = 0;
                lastKey = -1;
            }
            return true;

        // Keys '0' to '9' (48..57) fall through a chain of increments that turns the key into its
        // digit. '5' (53) runs six increments from -1 and gives 5, and '9' starts at 0 and gives
        // 9.
        case 57:
            id = 0;
            // fall through

        case 56:
            id++;
            // fall through

        case 55:
            id++;
            // fall through

        case 54:
            id++;
            // fall through

        case 53:
            id++;
            // fall through

        case 52:
            id++;
            // fall through

        case 51:
            id++;
            // fall through

        case 50:
            id++;
            // fall through

        case 49:
            id++;
            // fall through

        case 48:
            id++;
            break;

        default:
            break;
        }
        if(id == -1) return false;
        keyRepeatUntil = System.currentTimeMillis() + 2000L;
        int maxLen = getMaxLength(kind, menu);
        // Digit-only fields take the first character of the row, the digit itself, and move the
        // cursor on at once.
        if(kind == 17 && menu == 8 || kind == 20)
        {
            if(textCursor >= name.length()) name.append(keypadChars[id][0]);
            else name.setCharAt(textCursor, keypadChars[id][0]);
            if(textCursor < maxLen - 1) textCursor++;
        } else
        {
            // Multi-tap: trackKey commits the previous key's character first when a different key
            // is pressed. The tap count then picks the character, which is written over the cursor
            // without moving it.
            trackKey(id);
            keyRepeat = (byte)(++keyRepeat % keypadChars[id].length);
            char ch = keypadChars[id][keyRepeat];
            if(textCursor >= name.length()) name.append(ch);
            else name.setCharAt(textCursor, ch);
        }
        return true;
    }

    /**
     * Called with -1 on each update as a timer, or with a keypad index before a tap. It decides
     * when a multi-tap character is final and moves the cursor on.
     */
    private void trackKey(byte key)
    {
        int menu = currentMenu.groupId;
        int selected = currentMenu.getSelected();
        int maxLen = getMaxLength(menu, selected);
        StringBuffer name = getTextBuffer(Mobile.getInstance(), menu, selected);
        if(key == -1)
        {
            if(lastKey != -1 && System.currentTimeMillis() >= keyRepeatUntil && textCursor < maxLen - 1)
            {
                textCursor++;
                keyRepeat = 0;
                lastKey = -1;
            }
            return;
        }
        // Key '0' with nothing pending moves the cursor over an existing character. Key '0' while
        // a tap is pending, or a different key, commits the pending character, hides the cursor
        // for 350 ms and moves on.
        if(key == 0 && lastKey == -1)
        {
            if(name.length() > textCursor) textCursor++;
        } else
        if(key == 0 || key != lastKey && lastKey != -1)
        {
            keyRepeat = 0;
            lastKey = -1;
            cursorOn = false;
            blinkUntil = System.currentTimeMillis() + 350L;
            if(textCursor < maxLen - 1) textCursor++;
        }
        lastKey = key;
    }

    private int getMaxLength(int menu, int selected)
    {
        // Fields allow 64 characters. Group 17 item 8 allows 8, and group 20 allows maxDigits,
        // which is 0 when the property is missing.
        int maxLen = 64;
        if(menu == 17 && selected == 8) maxLen = 8;
        else
        if(menu == 20) maxLen = maxDigits;
        return maxLen;
    }

    /**
     * Maps a group and item to the profile buffer that the field edits. It returns null for groups
     * outside 16, 17, 20 and 22 and for group 16 items without a case.
     */
    private static StringBuffer getTextBuffer(Mobile mobile, int menu, int selected)
    {
        switch(menu)
        {
        default:
            return null;

        case 17:
            switch(selected)
            {
            default:
                return mobile.profile.lineBuffer;

            case 0:
                return mobile.profile.pathBuffer;

            case 2:
                return mobile.profile.infoBuffer;

            case 4:
                return mobile.profile.textBuffer;

            case 6:
                return mobile.profile.labelBuffer;

            case 8:
                return mobile.profile.keyBuffer;
            }

        case 16:
            switch(selected)
            {
            default:
                return null;

            case 0:
                return mobile.profile.detailBuffer;

            case 2:
                return mobile.profile.statusBuffer;

            case 4:
                return mobile.profile.outputBuffer;
            }

        case 20:
            return mobile.profile.lineBuffer;

        case 22:
            return mobile.profile.textBuffer;
        }
    }

    private void loadGradients()
    {
        int start = 0;
        transitioning = true;
        byte in[];
        // Palette 26 holds 6 colours for gradientB, then 3 for gradientC (byte 18 on) and 3 for
        // gradientA (byte 27 on). Each byte is masked to 0..255.
        byte pal[] = Sprite.extractPalette(in = ResourceLoader.loadBytes("/pal.bin"), 26);
        for(int i = 0; i < 6; i++)
        {
            gradientB[i][0] = 0xff & pal[i * 3 + start + 0];
            gradientB[i][1] = 0xff & pal[i * 3 + start + 1];
            gradientB[i][2] = 0xff & pal[i * 3 + start + 2];
        }

        start += 18;
        for(int i = 0; i < 3; i++)
        {
            gradientC[i][0] = 0xff & pal[i * 3 + start + 0];
            gradientC[i][1] = 0xff & pal[i * 3 + start + 1];
            gradientC[i][2] = 0xff & pal[i * 3 + start + 2];
        }
        start += 9;
        for(int i = 0; i < 3; i++)
        {
            gradientA[i][0] = 0xff & pal[i * 3 + start + 0];
            gradientA[i][1] = 0xff & pal[i * 3 + start + 1];
            gradientA[i][2] = 0xff & pal[i * 3 + start + 2];
        }
        transitioning = false;
    }

    private static boolean isTextEntryGroup(int screen)
    {
        switch(screen)
        {
        case 16:
        case 17:
        case 20:
        case 22:
            return true;
        }
        return false;
    }

    /**
     * Asks the platform to open the link. If that throws, dialog 441 is shown and the app keeps
     * running. Otherwise the app ends with notifyDestroyed.
     */
    public static void openLink(Mobile mobile, String value)
    {
        int started = 1;
        try
        {
            ((MIDlet)mobile).platformRequest(value);
        }
        catch(Exception _ex)
        {
            started = 0;
            mobile.dialog.setup(5, 441, 19, 0);
            mobile.canvas.show(mobile.dialog, 0);
        }
        if(started != 0) ((MIDlet)mobile).notifyDestroyed();
    }

    /**
     * Draws the up arrow at the right edge above y and returns its width so the caller can leave
     * room for it.
     */
    public final int drawLeftArrow(Graphics g, int y)
    {
        scrollTopArrow.drawAnchored(g, screenWidth - 1, y - 2, 40);
        return scrollTopArrow.width;
    }

    public final int drawRightArrow(Graphics g, int y, int height)
    {
        scrollBottomArrow.drawAnchored(g, screenWidth - 1, y + height + 2, 40);
        return scrollBottomArrow.width;
    }

    /**
     * Draws the saved file names from firstRow, centred on the screen. With visibleCount 4 and
     * rowHeight 32, the first row is at 200 - 64 - 24 = 112.
     */
    private void drawSavedList(Graphics g)
    {
        itemTotal = optionCount;
        visibleCount = listHeight / rowHeight;
        if(visibleCount > itemTotal) visibleCount = itemTotal;
        int h = visibleCount * rowHeight + 12;
        int currY = (screenHeight / 2) - ((visibleCount * rowHeight) / 2) - 24;
        drawScrollArrows(g, currY, h, visibleCount, itemTotal, firstRow);
        for(int i = firstRow; i < firstRow + visibleCount; i++)
        {
            StringBuffer text = itemTexts[i];
            TextFont bs;
            Sprite bg;
            if(selectedIndex == i)
            {
                bs = font;
                bg = menuSelect;
            }
            else
            {
                bs = unselectedFont;
                bg = menuNonSelect;
            }
            bs.drawText(g, text, 10, currY + (bg.height >> 1), 2560);
            currY += rowHeight;
        }

    }

    private void fillBackground(Graphics g, int i, int h)
    {
        g.setColor(32929);
        g.fillRect(0, i, screenWidth, h);
    }

    /**
     * Sends every row scroller back to its start, so a new group does not begin mid-scroll.
     */
    private void resetScrollers()
    {
        for(int i = 0; i < scrollers.length; i++)
        {
            scrollers[i].restart();
            scrollers[i].setAlignment(2);
        }

    }

    private void updatePlayerIcon(Mobile mobile)
    {
        playerIcon = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, (new StringBuffer()).append(Mobile.gameCodes[playerIndex].toLowerCase()).append(".raw").toString());
        // The selection is moved to row 1 when the game has no preview or promoMode is 1, and to
        // row 0 when the purchase link is missing in promoMode 2.
        if(Mobile.previewAvailable[playerIndex] && mobile.promoMode != 1)
        {
            if(!Mobile.purchaseAvailable[playerIndex] && mobile.promoMode == 2) currentMenu.setSelected(0);
        } else
        {
            currentMenu.setSelected(1);
        }
        subtitles[0] = currentMenu.getItemText(mobile.strings, 0);
        int offset = 0;
        // The second row's text is string 382 plus an offset chosen by the game code. Codes
        // outside the three listed use 382.
        if(Mobile.gameCodes[playerIndex].toLowerCase().compareTo("tet") == 0) offset = 0;
        else
        if(Mobile.gameCodes[playerIndex].toLowerCase().compareTo("nfs") == 0) offset = 1;
        else
        if(Mobile.gameCodes[playerIndex].toLowerCase().compareTo("mon") == 0) offset = 2;
        subtitles[1] = mobile.strings.getString(382 + offset);
    }

    /**
     * Prunes menu entries by text id: three from group 0 according to the mobile's flags, and one
     * from group 24 in the non-full version.
     */
    private void removeUnavailableEntries(Mobile mobile)
    {
        if(mobile.promoMode == 0) removeEntries(0, 302);
        if(mobile.hidePromoEntry) removeEntries(0, 401);
        if(mobile.hideOnlineEntry) removeEntries(0, 346);
        if(!mobile.fullVersion) removeEntries(24, 436);
    }

    /**
     * Removes the items of the group whose text id equals key.
     */
    private void removeEntries(int group, int key)
    {
        for(int i = 0; i < currentMenu.groups[group].items.size(); i++)
            if(((FrameMark)currentMenu.groups[group].items.elementAt(i)).textId == key) currentMenu.groups[group].items.removeElementAt(i);

    }

    /**
     * Checks the account fields in order and shows the message for the first one that fails. The
     * path and info must not be empty, and info needs a '.' after its first character with text
     * after it: "a.b" passes and ".ab" fails. The label must have at least 4 characters and the
     * key at least 8.
     */
    public static boolean validateCreate(Mobile mobile)
    {
        int reason = -1;
        int atPos = mobile.profile.infoBuffer.toString().indexOf('.');
        if(mobile.profile.pathBuffer.length() == 0 || mobile.profile.infoBuffer.length() == 0 || atPos <= 0 || mobile.profile.infoBuffer.length() <= atPos + 1) reason = 371;
        else
        if(mobile.profile.labelBuffer.length() < 4) reason = 372;
        else
        if(mobile.profile.keyBuffer.length() < 8) reason = 396;
        if(reason != -1)
        {
            mobile.dialog.setup(5, reason, 19, 0);
            return mobile.canvas.show(mobile.dialog, 0);
        }
        return mobile.canvas.show(mobile.onlineScreen, 3);
    }

    /**
     * Same checks for login, on the status, detail and output buffers, then online screen 2.
     */
    public static boolean validateLogin(Mobile mobile)
    {
        int reason = -1;
        int atPos;
        if((atPos = mobile.profile.statusBuffer.toString().indexOf('.')) <= 0 || mobile.profile.detailBuffer.length() == 0 || mobile.profile.statusBuffer.length() == 0 || mobile.profile.statusBuffer.length() <= atPos + 1) reason = 371;
        else
        if(mobile.profile.outputBuffer.length() < 4) reason = 372;
        if(reason != -1)
        {
            mobile.dialog.setup(5, reason, 19, 0);
            return mobile.canvas.show(mobile.dialog, 0);
        }
        return mobile.canvas.show(mobile.onlineScreen, 2);
    }

    public static boolean commitName(Mobile mobile, StringBuffer name)
    {
        return mobile.canvas.show(mobile.onlineScreen, 7, name);
    }

    /**
     * Empties the row table and sets the default of five visible rows.
     */
    public final void resetLayout()
    {
        itemTotal = 0;
        visibleCount = 5;
        labelOffset = 0;
    }

    /**
     * The first argument becomes the left text and the second the right-hand label. The flag lets
     * a highlighted label use the large font.
     */
    private void addItem(StringBuffer sb, StringBuffer sb2, boolean flag)
    {
        values[itemTotal] = sb;
        labels[itemTotal] = sb2;
        boldFlags[itemTotal] = flag;
        itemTotal++;
    }

    public final void addItemById(int id1, int id2, boolean a)
    {
        addItem(Renderer.getMobile().strings.getString(id1), Renderer.getMobile().strings.getString(id2), a);
    }

    private void addRow(StringBuffer sb, boolean a)
    {
        addItem(rowText, sb, a);
    }

    private void addRowText(StringBuffer sb)
    {
        addItem(rowText, sb, true);
    }

    private void addTextRow(int id)
    {
        addItem(rowText, Renderer.getMobile().strings.getString(id), true);
    }

    private void addToggleRow(byte on)
    {
        addTextRow(on != 0 ? 28 : 29);
    }

    private void addBlankRow()
    {
        addItem(rowText, null, true);
    }

    /**
     * Draws row table entry firstRow + slot at y. The highlight follows selectedIndex when a menu
     * is loaded. An empty value falls back to the menu item text, and a null label draws nothing
     * on the right. Any exception drops the row silently.
     */
    public final void drawItem(Graphics g, int y, int slot)
    {
        try
        {
            int i2 = slot + firstRow;
            Mobile mobile = Renderer.getMobile();
            if(i2 < itemTotal)
            {
                boolean selected = boldFlags[i2];
                int cw = Renderer.getFrameWidth(11);
                boolean flag = true;
                ScrollingText scroller = scrollerFirst;
                ScrollingText scroller_first = scrollerSecond;
                StringBuffer first;
                if(currentMenu != null)
                {
                    flag = (selectedIndex == i2);
                    if(values[i2].length() == 0)
                        first = currentMenu.getItemText(mobile.strings, i2);
                    else
                        first = values[i2];
                    scroller = scrollers[i2 + currentMenu.getItemCount()];
                    scroller_first = scrollers[i2];
                }
                else
                {
                    first = values[i2];
                }

                Renderer.getInstance();
                Renderer.drawTitleBar(g, y, flag, labelOffset);
                int textY = y + (Renderer.getFrameHeight(11) - mobile.largeFont.height) / 2;
                if(first != null)
                {
                    scroller.setWidth(cw - 4);
                    scroller.setAlignment(1);
                    scroller.drawScrolling(g, paletteFont != null ? paletteFont : mobile.smallFont, first, 2, textY, 2304);
                }
                if(labels[i2] != null)
                {
                    TextFont bold = flag && selected ? mobile.largeFont : mobile.smallFont;
                    scroller_first.setWidth(240 - cw - 4 + labelOffset);
                    scroller_first.setAlignment(2);
                    scroller_first.drawScrolling(g, bold, labels[i2], cw - labelOffset, textY, 4352);
                }
            }
        }
        catch(Exception _ex)
        {
        }
    }

    /**
     * Moves firstRow just enough to bring selectedIndex into view. With selection 6, firstRow 0
     * and five visible rows, firstRow becomes 2.
     */
    private void ensureVisible()
    {
        MenuScreen mb = null;
        int v = 0;
        if(selectedIndex < firstRow)
        {
            mb = this;
            v = selectedIndex;
        }
        else
        {
            if(selectedIndex < firstRow + visibleCount)
            {
                return;
            }
            mb = this;
            v = (selectedIndex - visibleCount) + 1;
        }
        mb.firstRow = v;
    }

    /**
     * Centres the string horizontally on the fixed 240-pixel width, raised by half a line from y.
     */
    private static void drawCentered(Graphics g, int textId, int y)
    {
        Mobile mobile = Renderer.getMobile();
        StringBuffer s = mobile.strings.getString(textId);
        TextFont bs;
        bs = mobile.largeFont;
        bs.drawText(g, s, (240 - bs.textWidth(s)) / 2, y - bs.lineHeight / 2, 17);
    }
}
