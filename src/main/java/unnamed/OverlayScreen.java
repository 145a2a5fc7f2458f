/*
 * Shows a modal message or choice box over whichever screen was current when setup ran, and turns
 * soft-key commands into moves on the screen stack. A caller runs one of the setup overloads, and
 * the stack then delivers events to handleEvent. Event 65531 loads the font and sprites, 65530
 * lets the parent draw and then paints the box over it, 65535 runs update, and 65532 releases
 * everything. Event 28673 only records a soft-key code; the next update passes it to
 * handleCommand, which pops, replaces or reroutes screens according to stateId. The parent, the
 * selection index and the cached text layout are shared between these paths.
 */
package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;
import TigerWoodsPGATOUR07.EASports.ScreenHandler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class OverlayScreen
    implements ScreenHandler, EventHandler
{

    /**
     * Fixed at 240 by 400 in the constructor and used to center the box; drawSeparator and the
     * bottom image placement use the same numbers directly.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Cleared by setup and set once paint has formatted and measured the body text, so the layout
     * is worked out only once per setup.
     */
    private boolean textReady;
    /**
     * Soft-key code recorded by event 28673; update hands it to handleCommand and then clears it,
     * so zero means nothing is pending.
     */
    private int pendingKey;
    /**
     * True only while the parent handles the paint event inside handleEvent, that is, during the
     * parent's nested draw underneath this box.
     */
    public boolean active = false;
    private TextFont font;
    public Sprite skLine;
    private Sprite titleLine;
    private Sprite ballImage;
    private Sprite arrowLeft;
    private Sprite arrowRight;
    private SpriteSheet menu;
    private int stateId;
    private int textId;
    /**
     * Soft-key label id passed to drawSoftKeys; which slot it fills depends on stateId.
     */
    private int option;
    private int selectionMask;
    private StringBuffer extraText;
    // Bits: 1 and 2 separator styles, 4 black backdrop, 8/16/32 ball frame
    private int drawFlags;
    /**
     * Format buffer, created with capacity 100, that holds the body text after placeholders are
     * filled; its buffer is what gets measured and drawn.
     */
    public FormatBuffer stack;
    public int action;
    /**
     * Argument delivered with the enter event; states 4 and 5 cast it to Integer, and other states
     * may hand it back unchanged to the screen below.
     */
    private Object actionArg;
    public ScreenHandler parentState;
    /**
     * Index of the current choice in states 10 and 11; the stepping loops keep it on a set bit of
     * selectionMask, wrapping between 0 and 31.
     */
    private int selectedIndex;
    /**
     * Height of the formatted body text alone, while contentHeight also counts the ball, picker or
     * extra text around it.
     */
    public int lastTextHeight;

    public OverlayScreen()
    {
        stack = new FormatBuffer(100);
        lastTextHeight = 0;
        contentHeight = 0;
        screenWidth = 240;
        screenHeight = 400;
    }

    /**
     * Dispatches screen-stack events by code; true marks the event as handled, and any code not
     * listed returns false.
     */
    public final boolean handleEvent(MIDlet midlet, int i, int j, Object obj)
    {
        switch(i)
        {
        // Paint: the parent first draws itself with active set, so the box appears over it;
        // drawing for the online screen is delegated to mobile.handler instead.
        case 65530: // '\uFFFA'
            if(parentState != null)
            {
                active = true;
                if(parentState == ((Mobile)midlet).onlineScreen)
                    ((Mobile)midlet).handler.handleEvent(midlet, i, j, obj);
                else
                    parentState.handleEvent(midlet, i, j, obj);
                active = false;
            }
            visible = true;
            paint((Mobile)midlet, (Graphics)obj);
            return true;

        // Enter: stores the action and argument the box was opened with, then loads resources; a
        // false result from onEnter3 means the large font was not ready yet.
        case 65531: // '\uFFFB'
            visible = true;
            action = j;
            actionArg = obj;
            switch(stateId)
            {
            case 10: // '\n'
            case 11: // '\013'
                // Moves backwards to the previous set bit, wrapping below 0 to 31. With mask 0b101
                // and index 0 it goes 0, 31, 30 and so on down to 2. The mask must have at least
                // one bit set or the loop never ends.
                do
                {
                    selectedIndex--;
                    if(selectedIndex < 0)
                        selectedIndex = 31;
                } while((selectionMask & 1 << selectedIndex) == 0);
                break;
            default:
                break;
            }
            return onEnter3((Mobile)midlet);

        case 257: // '\001'
            return true;

        case 258: // '\002'
            return handleKey((Mobile)midlet, j);

        // Records the key for update instead of acting on it here, so the command runs on the next
        // update.
        case 28673: 
            pendingKey = j;
            return true;

        case 65535: 
            update(midlet);
            return true;

        // Exit: hides the box, resets its settings, returns the sprites to ResourceManager and
        // forgets the parent, so setup must run again before the next use.
        case 65532: 
            visible = false;
            releaseResources();
            parentState = null;
            return true;

        case 65533: 
            return true;

        case 65534: 
            return true;
        }

        return false;
    }

    /**
     * Setup with no selection mask and no extra text.
     */
    public final void setup(int drawFlags, int textId, int option, int stateId)
    {
        setup(drawFlags, textId, option, stateId, 0, null);
    }

    public final void setup(int drawFlags, int textId, int option, int stateId, int selectionMask)
    {
        setup(drawFlags, textId, option, stateId, selectionMask, null);
    }

    /**
     * Sets up the box before it is pushed. textId -1 means no body text; selectionMask is either a
     * number to fill in or, for states 10 and 11, the mask of selectable choices. The parent is
     * taken as whichever screen is current at the time of the call.
     */
    public final void setup(int drawFlags, int textId, int option, int stateId, int selectionMask, StringBuffer extraText)
    {
        dismissed = false;
        textReady = false;
        Mobile mobile = Mobile.getInstance();
        this.drawFlags = drawFlags;
        this.textId = textId;
        this.option = option;
        this.stateId = stateId;
        this.selectionMask = selectionMask;
        this.extraText = extraText;
        parentState = mobile.screens.getCurrentScreen();
    }

    /**
     * Clears the values setup fills in, except stateId, which keeps its last value.
     */
    private void reset()
    {
        textId = 0;
        option = 0;
        selectionMask = 0;
        extraText = null;
        drawFlags = 0;
        selectedIndex = 0;
        selectedIndex = 0;
    }

    /**
     * Each sprite is released only if loaded and is then nulled, so a second call does nothing and
     * onEnter3 reloads them on the next enter.
     */
    private void releaseResources()
    {
        reset();
        if(skLine != null)
        {
            ResourceManager.releaseResource(skLine);
            skLine = null;
        }
        if(titleLine != null)
        {
            ResourceManager.releaseResource(titleLine);
            titleLine = null;
        }
        if(ballImage != null)
        {
            ResourceManager.releaseResource(ballImage);
            ballImage = null;
        }
        if(arrowLeft != null)
        {
            ResourceManager.releaseResource(arrowLeft);
            arrowLeft = null;
        }
        if(arrowRight != null)
        {
            ResourceManager.releaseResource(arrowRight);
            arrowRight = null;
        }
        if(menu != null)
        {
            ResourceManager.releaseResource(menu);
            menu = null;
        }
    }

    private boolean onEnter3(Mobile mobile)
    {
        new StringBuffer().append("MessageBoxState onEnter() : ").append(stateId).toString();
        // The font comes from mobile.largeFont; if that is still null the method stops before
        // loading sprites or enabling the pending screen, and returns false.
        if(font == null)
        {
            font = mobile.largeFont;
            if(font == null)
                return false;
        }
        // Each image is loaded only when its field is null, so a box entered again keeps the
        // sprites it already holds.
        if(skLine == null)
            skLine = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "sk_line.raw");
        if(titleLine == null)
            titleLine = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "mn_title_line.raw");
        if(ballImage == null)
            ballImage = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "ball_big.raw");
        if(arrowLeft == null)
            arrowLeft = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "arwl.raw");
        if(arrowRight == null)
            arrowRight = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "arwr.raw");
        if(bodyImage == null)
            bodyImage = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "tc_sk_game.raw");
        if(menu == null)
            menu = (SpriteSheet)ResourceManager.loadResource(ResourceManager.TYPE_MENU, "tw.mnu");
        // Runs only after the font check has passed and every sprite has been requested.
        mobile.screens.enablePendingScreen();
        return true;
    }

    /**
     * Carries out a soft-key command for the current stateId: -7 closes only the states that offer
     * it, and -6 confirms with a per-state move on the screen stack. The result is false for
     * states that ignore the key.
     */
    private boolean handleCommand(Mobile mobile, int k)
    {
        switch(k)
        {
        case -7: 
            switch(stateId)
            {
            case 4: // '\004'
            case 5: // '\005'
            case 10: // '\n'
            case 11: // '\013'
            case 14: // '\016'
            case 17: // '\021'
            case 18: // '\022'
            case 20: // '\024'
                return mobile.screens.popScreen();

            case 16: // '\020'
                return mobile.screens.popScreenWithCode(34);
            }
            return false;

        case -6: 
            switch(stateId)
            {
            case 1: // '\001'
                mobile.handler.state.openMainMenu(mobile);
                return mobile.screens.popScreen();

            case 4: // '\004'
            case 5: // '\005'
                // The argument must be an Integer here. A zero argument with action 26 sets
                // MenuScreen.inputLocked and closes plainly; any other action with zero gets
                // Integer 1 back; a nonzero argument is returned unchanged.
                if(((Integer)actionArg).intValue() == 0)
                {
                    if(action == 26)
                    {
                        MenuScreen.inputLocked = true;
                        return mobile.screens.popScreen();
                    }
                    return mobile.screens.popScreenWithData(action, new Integer(1));
                } else
                {
                    return mobile.screens.popScreenWithData(action, actionArg);
                }

            case 9: // '\t'
                if(mobile.busy)
                    return mobile.screens.popScreen();
                short s = mobile.profile.lastSeen != 0 ? (short)387 : (short)386;
                // The box is set up again as state 18 with the parent it had (open() takes the
                // current screen), and then the game screen is entered with code 30: it sends a
                // logged-in player's score to the online screen and offers anyone else the online
                // menu, where the box, not shown, lets go of its parent.
                ScreenHandler menuhandler = parentState;
                mobile.screens.popScreenWithCode(9);
                setup(5, s, -1, 18);
                parentState = menuhandler;
                mobile.screens.show(mobile.gameHandler, 30);
                return true;

            case 10: // '\n'
            case 11: // '\013'
                return mobile.screens.popScreenWithData(action, new Integer(selectedIndex));

            case 12: // '\f'
                mobile.screens.popScreens(2);
                // Pops two screens, then returns to the online screen with code 5 and a value of
                // 25 times (difficulty + 1) plus 25: difficulty 0 gives 50, difficulty 2 gives
                // 100.
                return mobile.screens.popToScreenWithData(mobile.onlineScreen, 5, new Integer(25 * (mobile.profile.difficulty + 1) + 25));

            case 13: // '\r'
                mobile.profile.lastSeen = 0;
                // Pops all but the bottom screen before opening the main menu, after clearing
                // lastSeen.
                mobile.screens.popScreens(mobile.screens.getScreenCount() - 1);
                mobile.handler.state.openMainMenu(mobile);
                return true;

            case 14: // '\016'
                return true;

            case 15: // '\017'
                mobile.screens.popScreens(2);
                return true;

            case 17: // '\021'
                return mobile.screens.popScreenWithData(action, actionArg);

            case 18: // '\022'
                // Empties the stack entirely, switches the handler's state to group 15 and queues
                // the handler as the next screen.
                mobile.screens.popScreens(mobile.screens.getScreenCount());
                mobile.handler.state.switchGroup(mobile, 15);
                mobile.screens.setPendingScreen(mobile.handler);
                return true;

            case 19: // '\023'
                // With the game screen as parent, the box is popped and, if that leaves
                // mobile.handler on top, it is popped as well with code 35.
                if(parentState == mobile.gameHandler)
                {
                    mobile.screens.popScreen();
                    if(mobile.screens.getCurrentScreen() == mobile.handler)
                        mobile.screens.popScreenWithCode(35);
                } else
                {
                    mobile.screens.popScreen();
                }
                return true;

            case 20: // '\024'
                mobile.screens.popScreen();
                // The box is already popped, so the validation calls run with the previous screen
                // on top; actions other than 39 to 41 end like state 21, with two more pops and
                // group 22.
                switch(action)
                {
                case 39: // '\''
                    return MenuScreen.validateCreate(mobile);

                case 40: // '('
                    return MenuScreen.validateLogin(mobile);

                case 41: // ')'
                    return MenuScreen.commitName(mobile, (StringBuffer)actionArg);

                default:
                    mobile.screens.popScreens(2);
                    return mobile.handler.state.switchGroup(mobile, 22);
                }

            case 21: // '\025'
                // Leaves the switch for the shared tail below: pop two screens and switch to group
                // 22.
                break;

            default:
                // Any other state clears the game-wide pending key before closing.
                mobile.pendingKey = 0;
                return mobile.screens.popScreen();
            }
            mobile.screens.popScreens(2);
            return mobile.handler.state.switchGroup(mobile, 22);

        default:
            return false;
        }
    }

    /**
     * -7 and the confirm keys -6, 8 and 53 are stored as -7 or -6 in mobile.pendingKey, not in
     * this object's field, and keys 5 and 2 step the selection in states 10 and 11. Only -8
     * returns true; every other path returns false.
     */
    private boolean handleKey(Mobile mobile, int k)
    {
        switch(k)
        {
        case -8: 
            return true;

        case -7: 
            mobile.pendingKey = -7;
            break;

        case 5: // '\005'
            switch(stateId)
            {
            case 10: // '\n'
            case 11: // '\013'
                // Moves forward to the next set bit, wrapping past 31 to 0; with mask 0b101 and
                // index 2 it passes 3 through 31 and stops at 0. An empty mask never ends the
                // loop.
                do
                {
                    selectedIndex++;
                    if(selectedIndex > 31)
                        selectedIndex = 0;
                } while((selectionMask & 1 << selectedIndex) == 0);
                break;

            default:
                return false;
            }
            break;

        case 2: // '\002'
            switch(stateId)
            {
            case 10: // '\n'
            case 11: // '\013'
                do
                {
                    selectedIndex--;
                    if(selectedIndex < 0)
                        selectedIndex = 31;
                } while((selectionMask & 1 << selectedIndex) == 0);
                break;

            default:
                return false;
            }
            break;

        case -6: 
        case 8: // '\b'
        case 53: // '5'
            mobile.pendingKey = -6;
            break;

        default:
            return false;
        }
        return false;
    }

    /**
     * Draws a 4-pixel band across the 240-pixel width as two 2-pixel rows, darker above lighter;
     * highlight picks grey instead of amber.
     */
    private static void drawSeparator(Graphics graphics, int y, boolean highlight)
    {
        graphics.setColor(highlight ? 0xaaaaaa : 0xaa7700);
        graphics.fillRect(0, y, 240, 2);
        graphics.setColor(highlight ? 0xdddddd : 0xddaa00);
        graphics.fillRect(0, y + 2, 240, 2);
    }

    private void paint(Mobile mobile, Graphics graphics)
    {
        // The menu background is drawn for mobile.handler as parent, or for the game screen once
        // dismiss has run. The header is menuHeader for groups 0 and 8 and creationHeader
        // otherwise, and is left out after dismiss.
        if(parentState == mobile.handler || (parentState == mobile.gameHandler && dismissed))
        {
            int stateInfoId = mobile.handler.state.currentMenu.groupId;
            Sprite sprite1 = mobile.handler.state.creationHeader;
            if(stateInfoId == 0 || stateInfoId == 8)
                sprite1 = mobile.handler.state.menuHeader;
            Renderer.getInstance();
            Renderer.drawBackground(graphics);
            if(!dismissed && sprite1 != null)
                sprite1.draw(graphics, 0, 0);
            Renderer.getInstance().setMenu();
        }
        if(parentState == mobile.gameHandler && stateId != 15)
            bodyImage.draw(graphics, 0, 400 - bodyImage.height);
        // Layout is built once after setup: placeholders are filled into stack, and contentHeight
        // is summed from the parts this state shows.
        if(textId != -1 && !textReady)
        {
            lastTextHeight = 0;
            contentHeight = 0;
            font.setBounds(screenWidth, screenHeight);
            StringBuffer stringbuffer = mobile.strings.getString(textId);
            switch(stateId)
            {
            case 2: // '\002'
                stack.setText(stringbuffer).fillNumber(selectionMask);
                break;

            case 3: // '\003'
                stack.setText(stringbuffer).fillNumber(selectionMask).fillString(extraText);
                break;

            case 5: // '\005'
                stack.setText(stringbuffer).fillString(extraText);
                break;

            // No break: state 7 adds the height of string 226 and then also the ball height plus
            // 10, as states 8 and 9 do.
            case 7: // '\007'
                extraText = mobile.strings.getString(226);
                contentHeight += font.measure(extraText);

            case 8: // '\b'
            case 9: // '\t'
                contentHeight += ballImage.height + 10;
                stack.setText(stringbuffer);
                break;

            // No break: states 10 and 11 reserve 15 extra pixels and then take the plain text like
            // the default.
            case 10: // '\n'
            case 11: // '\013'
                contentHeight += 15;

            default:
                stack.setText(stringbuffer);
                break;
            }
            // Example: state 9 with a 40-pixel ball and 30-pixel text gives contentHeight 40 + 10
            // + 30 = 80.
            lastTextHeight = font.measure(stack.buffer);
            contentHeight += lastTextHeight;
            textReady = true;
        }
        int centerX = screenWidth >> 1;
        int centerY = screenHeight >> 1;
        // With contentHeight 80, centerY is 200, the black backdrop spans rows 156 to 243, and the
        // separators sit at 152 and 244, just outside it. Flag 2 is drawn after flag 1, so its
        // grey bands cover the amber ones when both are set.
        if((drawFlags & 4) != 0)
        {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, (centerY - (contentHeight >> 1)) - 4, screenWidth, contentHeight + 8);
        }
        if((drawFlags & 1) != 0)
        {
            drawSeparator(graphics, ((centerY - (contentHeight >> 1)) - 4) - 4, false);
            drawSeparator(graphics, centerY + (contentHeight >> 1) + 4, false);
        }
        if((drawFlags & 2) != 0)
        {
            drawSeparator(graphics, ((centerY - (contentHeight >> 1)) - 4) - 4, true);
            drawSeparator(graphics, centerY + (contentHeight >> 1) + 4, true);
        }
        // measure is called right before each drawText that takes no string, which is how that
        // call receives its text.
        switch(stateId)
        {
        // No break: state 7 draws the extra text at the top and then continues into the ball and
        // body layout of states 8 and 9.
        case 7: // '\007'
            font.measure(extraText);
            font.drawText(graphics, centerX, (centerY - (contentHeight >> 1)) + 1, 0x1100);

        case 8: // '\b'
        case 9: // '\t'
            font.measure(stack.buffer);
            font.drawText(graphics, centerX, (centerY + (contentHeight >> 1)) - lastTextHeight, 4096);
            if(ballImage == null)
                return;
            // Only the first set flag of 8, 16 and 32 picks the region offset 18, 36 or 54, and
            // with none set no ball is drawn. The 18-pixel width starts 9 pixels left of centerX,
            // centering it just above the body text.
            if((drawFlags & 8) != 0)
                ballImage.drawInRegion(graphics, centerX - 9, ((centerY + (contentHeight >> 1)) - lastTextHeight) - ballImage.height, 18, ballImage.height, 18, 0);
            else
            if((drawFlags & 0x10) != 0)
                ballImage.drawInRegion(graphics, centerX - 9, ((centerY + (contentHeight >> 1)) - lastTextHeight) - ballImage.height, 18, ballImage.height, 36, 0);
            else
            if((drawFlags & 0x20) != 0)
                ballImage.drawInRegion(graphics, centerX - 9, ((centerY + (contentHeight >> 1)) - lastTextHeight) - ballImage.height, 18, ballImage.height, 54, 0);
            break;

        case 10: // '\n'
            font.measure(stack.buffer);
            font.drawText(graphics, centerX, (centerY - (contentHeight >> 1)) - 2, 0x1000);
            // The picker shows the name for selectedIndex on the bottom line, with arrows 50
            // pixels to either side of the center.
            StringBuffer stringbuffer1 = mobile.getGolferName(selectedIndex);
            font.drawText(graphics, stringbuffer1, centerX, (centerY + (contentHeight >> 1)) - font.lineHeight, 4096);
            arrowLeft.draw(graphics, centerX + -50, (centerY + (contentHeight >> 1)) - 5);
            arrowRight.draw(graphics, centerX + 50, (centerY + (contentHeight >> 1)) - 5);
            break;

        case 11: // '\013'
            font.measure(stack.buffer);
            font.drawText(graphics, centerX, (centerY - (contentHeight >> 1)) - 2, 0x1000);
            StringBuffer stringbuffer2 = mobile.getCourseTitle(selectedIndex);
            font.drawText(graphics, stringbuffer2, centerX, (centerY + (contentHeight >> 1)) - font.lineHeight, 4096);
            arrowLeft.draw(graphics, centerX + -50, (centerY + (contentHeight >> 1)) - 5);
            arrowRight.draw(graphics, centerX + 50, (centerY + (contentHeight >> 1)) - 5);
            break;

        default:
            font.measure(stack.buffer);
            font.drawText(graphics, centerX, (centerY - (contentHeight >> 1)) - 2, 0x1000);
            break;
        }
        // Soft-key labels: states 4, 5, 17, 18 and 20 use fixed 7 and 8, the pickers pair option
        // with 12, state 14 puts option second alone, and every other state shows option first
        // only.
        switch(stateId)
        {
        case 4: // '\004'
        case 5: // '\005'
        case 17: // '\021'
        case 18: // '\022'
        case 20: // '\024'
            mobile.drawSoftKeys(graphics, 7, 8, false);
            return;

        case 10: // '\n'
        case 11: // '\013'
            mobile.drawSoftKeys(graphics, option, 12, false);
            return;

        case 14: // '\016'
            mobile.drawSoftKeys(graphics, -1, option, false);
            return;
        }
        mobile.drawSoftKeys(graphics, option, -1, false);
    }

    /**
     * Switches the renderer menu directly to 104 and marks the box dismissed, which changes how
     * paint draws the background behind a game-screen parent.
     */
    public final void dismiss()
    {
        Renderer.getInstance().setMenuDirectly(104);
        dismissed = true;
    }

    public boolean visible;
    public boolean dismissed;

    /**
     * In state 16 the parent also gets the tick, so it keeps running behind the box. The recorded
     * key is acted on after the pending screen is enabled, and is cleared even when handleCommand
     * returns false.
     */
    private void update(MIDlet midlet)
    {
        Mobile mobile = (Mobile)midlet;
        if(stateId == 16)
            parentState.handleEvent(midlet, 65535, 0, GameScreen.NO_ARG);
        mobile.screens.enablePendingScreen();
        if(pendingKey != 0)
        {
            handleCommand(mobile, pendingKey);
            pendingKey = 0;
        }
    }

    /**
     * Drawn at the bottom edge of the screen whenever the parent is the game screen, except in
     * state 15.
     */
    public Sprite bodyImage;
    /**
     * Total height of everything drawn in the box; the backdrop and separators are placed around
     * centerY using half of it.
     */
    public int contentHeight;
}
