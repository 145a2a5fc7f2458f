/*
 * Shows a progress band over the current menu while a Loader runs a request, then turns the
 * outcome into a message box. The entry event (65531) loads the font and line image, creates a
 * Loader and starts it with the event's arg and data. Each update event polls the loader's
 * progress to handle failure, success or a passed deadline, and keeps the menu underneath
 * updating. The paint event draws the menu, then a black band with text chosen by progress.
 * loadState records which text was last drawn; it gates cancelling with key -7 and the soft keys,
 * and tells isCurrent whether a frame has been shown.
 */
package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;
import TigerWoodsPGATOUR07.EASports.ScreenHandler;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class LoadingScreen2 implements ScreenHandler, EventHandler
{
    public static boolean ready;
    public Loader loader;
    public TextFont font;
    public Sprite lineImage;
    public StringBuffer text;
    /**
     * Cycles through 1 to the length of dotsText on each painted frame.
     */
    public byte dotCount;
    public String dotsText;
    /**
     * 0 after a start until the first paint, then 1 finished, 2 at 99 percent, 3 in progress.
     */
    private byte loadState;
    /**
     * Fixed layout size used for the band, text bounds and centring.
     */
    public int width;
    public int height;
    
    static {
        LoadingScreen2.ready = false;
    }
    
    public LoadingScreen2() {
        this.text = new StringBuffer();
        this.dotCount = 1;
        this.dotsText = "...";
        this.width = 240;
        this.height = 400;
    }
    
    private void loadResources() {
        if (this.font == null) {
            this.font = Mobile.getInstance().largeFont;
        }
        if (this.lineImage == null) {
            this.lineImage = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "sk_line.raw");
        }
    }
    
    private void releaseResources() {
        if (this.lineImage != null) {
            ResourceManager.releaseResource(this.lineImage);
            this.lineImage = null;
        }
    }
    
    public final boolean handleEvent(final MIDlet midlet, final int event, final int arg, final Object data) {
        switch (event) {
            case 65531: {
                // Re-entry while a request is still running is ignored, so only one loader runs at
                // a time.
                if (this.loader != null && this.loader.isLoading()) {
                    return true;
                }
                this.loadResources();
                this.loader = new Loader();
                if (this.loader == null) {
                    ((Mobile)midlet).messageBox.setup(5, 320, 19, 0);
                    ((Mobile)midlet).screens.show(((Mobile)midlet).messageBox, 22);
                    return false;
                }
                // Reset so isCurrent reports false until this request's first frame is drawn.
                this.loadState = 0;
                // Account calls (codes other than 7) name no file in the progress text.
                if (arg != 7) ((Mobile)midlet).handler.state.pendingFile = new StringBuffer();
                this.loader.start(arg, data);
                return true;
            }
            case 65533: {
                return true;
            }
            case 65535: {
                this.updateLoading((Mobile)midlet);
                return true;
            }
            case 65530: {
                this.paintLoading((Mobile)midlet, (Graphics)data);
                return true;
            }
            case 257: {
                return true;
            }
            case 65534: {
                return true;
            }
            case 258: {
                return this.handleKey((Mobile)midlet, arg);
            }
            case 65532: {
                // data must be an Integer; any value other than 200 cancels the request and frees
                // the line image, while 200 keeps both.
                if (((Integer)data).intValue() != 200) {
                    this.loader.cancel();
                    this.loader = null;
                    this.releaseResources();
                }
                return true;
            }
            default: {
                return true;
            }
        }
    }
    
    /**
     * Key -7 cancels and closes the screen except in stage 2, where it is swallowed; -8 is always
     * swallowed and other keys are passed on.
     */
    private boolean handleKey(final Mobile mobile, final int key) {
        switch (key) {
            case -7: {
                if (this.loadState != 2) {
                    this.loader.cancel();
                    mobile.screens.popScreen();
                }
                return true;
            }
            case -8: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    private void paintLoading(final Mobile mobile, final Graphics graphics) {
        if (this.loader == null) {
            return;
        }
        try {
            final int progress;
            // Negative progress draws nothing here; updateLoading handles those failures.
            if ((progress = this.loader.getProgress()) < 0) {
                return;
            }
            // The black band is four text lines tall plus 4 pixels of margin on each side, with a
            // line image drawn at each edge, centred on centreY.
            final int centreY = this.height >> 1;
            MenuScreen.overlayDrawn = true;
            mobile.handler.state.paint(mobile, graphics);
            this.text.setLength(0);
            // With lineHeight 16, bandHeight is 64; centreY 200 gives a rectangle from y 164 to
            // 236 (height 72), with line images at 164 and 236.
            final int bandHeight = this.font.lineHeight << 2;
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, centreY - (bandHeight >> 1) - 4, this.width, bandHeight + 8);
            this.lineImage.draw(graphics, 0, centreY - (bandHeight >> 1) - 4);
            this.lineImage.draw(graphics, 0, centreY + (bandHeight >> 1) + 4);
            // cycles the number of trailing dots shown
            this.dotCount %= this.dotsText.length();
            // With "..." the count goes 1, 2, 3, then 3 % 3 = 0 becomes 1 again.
            ++this.dotCount;
            if (this.loader.isFinished()) {
                this.loadState = 1;
                final StringBuffer text = mobile.strings.getString(354);
                this.text.append((Object)text).append('~').append(this.dotsText.substring(0, this.dotCount));
            }
            else if (progress == 99) {
                this.loadState = 2;
                final StringBuffer text = mobile.strings.getString(426);
                this.text.append((Object)text).append('~').append(this.dotsText.substring(0, this.dotCount)).append('~').append((Object)mobile.handler.state.pendingFile);
            }
            else {
                this.loadState = 3;
                final StringBuffer text = mobile.strings.getString(225);
                // Pieces are separated by '~' in the buffer passed to the font.
                this.text.append((Object)text).append('~').append(this.dotsText.substring(0, this.dotCount)).append('~').append((Object)mobile.handler.state.pendingFile).append('~').append(progress).append('%');
            }
            this.font.setBounds(this.width - 20, this.height);
            this.font.measure(this.text);
            this.font.drawText(graphics, this.width >> 1, centreY, 4608);
            if (this.loadState != 2) {
                mobile.drawSoftKeys(graphics, -1, 294, false);
            }
        }
        catch (Exception ex) {}
    }
    
    private void updateLoading(final Mobile mobile) {
        if (this.loader == null) {
            return;
        }
        final int progress;
        // A negative progress is a failure. -3 shows its own message with code 38, and any other
        // failure shows the generic one with code 0. -2 (nickname taken) shows it over this
        // screen as state 21, which closes both and opens the nickname entry (group 22).
        if ((progress = this.loader.getProgress()) < 0) {
            if (progress == -2) {
                mobile.messageBox.setup(5, 296, 19, 21);
                mobile.screens.show(mobile.messageBox, 0);
                return;
            }
            mobile.screens.popScreen();
            int code = 0;
            if (progress == -3) {
                mobile.messageBox.setup(5, 320, 19, 4);
                code = 38;
            }
            else {
                mobile.messageBox.setup(5, 296, 19, 19);
            }
            mobile.screens.show(mobile.messageBox, code);
            return;
        }
        // On success the menu group is restored, or the main menu is reopened, before the result
        // message and the profile refreshes.
        if (progress == 100) {
            this.loader.finish();
            // A menu left with no group (a score sent from a round) opens the main menu again.
            if (!mobile.handler.state.popGroup(mobile)) mobile.handler.state.openMainMenu(mobile);
            mobile.screens.popScreen();
            mobile.messageBox.setup(6, 295, 19, 0);
            mobile.screens.show(mobile.messageBox, 0);
            mobile.profile.refreshIron();
            mobile.profile.refreshPng();
            return;
        }
        // loading took longer than its deadline
        if (this.loader.isLoading() && this.loader.deadline != -1L && this.loader.deadline < System.currentTimeMillis()) {
            this.loader.finish();
            mobile.screens.popScreen();
            mobile.messageBox.setup(5, 296, 19, 19);
            mobile.screens.show(mobile.messageBox, 0);
        }
        mobile.handler.state.update(mobile);
    }
    
    public final boolean isCurrent(final Mobile mobile) {
        // True only once a frame has been drawn since the last start and this screen is on top.
        return this.loadState != 0 && mobile.screens.getCurrentScreen() == this;
    }
}
