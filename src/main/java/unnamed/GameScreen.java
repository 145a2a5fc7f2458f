package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import TigerWoodsPGATOUR07.EASports.Mobile;
import TigerWoodsPGATOUR07.EASports.ScreenHandler;

/**
 * The game canvas and its screen stack. A loop thread sends the top screen 65535 (update) and
 * 65530 (paint) each frame; key presses go out as 258, releases as 257, the soft key latched in
 * Mobile.pendingKey as 28673. A screen pushed or revealed gets 65531 (enter), repeated each frame
 * while it returns false; a popped screen gets 65532 (leave) with the same code and data.
 */
public final class GameScreen extends AbstractKeyMap implements Runnable
{
    public static GameScreen instance;
    /** Set while a screen enters. */
    public static boolean busy;
    /** Milliseconds of the last frame. */
    public static int frameDelta;
    /** The empty data argument. */
    public static final Integer NO_ARG = new Integer(0);

    /** Milliseconds a frame should take. */
    private static final int FRAME_TIME = 50;

    private static int clipX, clipY, clipWidth, clipHeight;

    public Graphics graphics;
    public boolean paused;
    public boolean sizeChanged;

    private final Vector screens = new Vector();
    private ScreenHandler enterScreen;
    /** The screen that got the last key press: only it gets that key's release. */
    private ScreenHandler pressScreen;
    private int enterCode;
    private Object enterData;
    private ScreenHandler pendingScreen;
    private ScreenHandler returnScreen;
    private boolean painted;

    private final int[] keyQueue = new int[32];
    private int keyHead, keyTail;
    private final Object keyLock = new Object();

    private Thread thread;
    private volatile boolean running;

    public GameScreen()
    {
        super(false);
        instance = this;
        graphics = getGraphics();
    }

    /** The buffer's Graphics is taken again when the canvas size changes. */
    protected void sizeChanged(int w, int h)
    {
        graphics = getGraphics();
    }

    public final void start()
    {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public final void stop()
    {
        running = false;
    }

    public final void run()
    {
        long last = System.currentTimeMillis();
        while(running)
        {
            long now = System.currentTimeMillis();
            // Measured from the start of the previous frame, so it includes the sleep.
            frameDelta = (int)(now - last);
            last = now;
            try
            {
                // Every Throwable is caught so that one failing frame does not end the loop.
                frame();
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
            long spent = System.currentTimeMillis() - now;
            try
            {
                // Sleeps the rest of the 50 ms, but never under 5 ms: a 30 ms frame sleeps 20, a
                // 70 ms frame sleeps 5.
                Thread.sleep(Math.max(5L, FRAME_TIME - spent));
            }
            catch(InterruptedException e) { }
        }
    }

    private void frame()
    {
        Mobile mobile = Mobile.getInstance();
        // A pending screen is pushed only once the stack is empty.
        if(screens.isEmpty())
            enablePendingScreen();
        for(int i = 0; i < 8; i++)
        {
            pollEvent(0);
            pollKey();
        }
        int key;
        // The queue is drained every frame. Keys arriving while a screen enters, or while input is
        // blocked, are dropped, not held back.
        while((key = nextKey()) != 0)
        {
            ScreenHandler top = getCurrentScreen();
            if(top == null || enterScreen != null || mobile.inputBlocked)
                continue;
            // Presses are queued with 0x20000 added, so any value above 0x10000 is a press. Mapped
            // codes from -65535 to 65535 keep presses and releases apart.
            if(key > 0x10000)
                (pressScreen = top).handleEvent(mobile, 258, key - 0x20000, NO_ARG);
            else if(top == pressScreen)
                top.handleEvent(mobile, 257, key, NO_ARG);
            // A handler may latch a soft key while handling the key, so it is delivered right
            // after each key.
            deliverPendingKey(mobile);
        }
        // A screen covered before it finished entering stops being retried.
        if(enterScreen != null && enterScreen != getCurrentScreen())
            enterScreen = null;
        if(enterScreen != null)
        {
            // While the screen is not ready, the whole frame is skipped: no update, paint or
            // flush.
            if(!enterScreen.handleEvent(mobile, 65531, enterCode, enterData))
                return;
            enterScreen = null;
        }
        ScreenHandler top = getCurrentScreen();
        if(top == null)
            return;
        // painted is cleared before the update, so a refresh made during the update stops a second
        // paint.
        painted = false;
        top.handleEvent(mobile, 65535, 0, NO_ARG);
        deliverPendingKey(mobile);
        // While paused, screens are still updated but nothing is painted or flushed.
        if(paused)
            return;
        if(!painted)
            refresh();
        flushGraphics();
    }

    /** Sends the soft key latched in Mobile.pendingKey to the top screen and clears it. */
    private void deliverPendingKey(Mobile mobile)
    {
        int key = mobile.pendingKey;
        if(key == 0)
            return;
        mobile.pendingKey = 0;
        ScreenHandler top = getCurrentScreen();
        if(top != null)
            top.handleEvent(mobile, 28673, key, NO_ARG);
    }

    /** Paints the top screen and the touch controls now; the loop flushes. */
    public final void refresh()
    {
        ScreenHandler top = getCurrentScreen();
        // A screen is painted only once it has entered.
        if(top == null || top == enterScreen)
            return;
        painted = true;
        top.handleEvent(Mobile.getInstance(), 65530, 0, graphics);
        paintTouchControls(graphics);
    }

    /** The loop paints every frame. */
    public final void requestRepaint()
    {
    }

    public final void requestRepaint(int delay)
    {
    }

    /** Clears the per-frame touch result. */
    public final void clearTouchState()
    {
        actionFired = false;
    }

    // ---- keys ----

    /** Maps the key (special codes, then game actions for keys that are no digit or soft key). */
    private int mapKey(int keyCode)
    {
        // The code is kept when enqueueEvent changed it, when it is one of the listed soft keys,
        // or when it is 32 or more. Only the rest are turned into game actions.
        int code = enqueueEvent(keyCode);
        if(code != keyCode || code == -6 || code == -7 || code == -8 || code >= 32)
            return code;
        try
        {
            // getGameAction throws IllegalArgumentException for a code the device does not know.
            // The raw code is used then.
            int action = getGameAction(keyCode);
            if(action != 0)
                return action;
        }
        catch(IllegalArgumentException e) { }
        return code;
    }

    private void queueKey(int value)
    {
        // Key callbacks run on the event thread and nextKey runs on the loop thread, so both go
        // through keyLock.
        synchronized(keyLock)
        {
            // One slot always stays empty to tell a full queue from an empty one, so at most 31
            // keys wait. Further keys are dropped.
            int next = (keyTail + 1) % keyQueue.length;
            if(next == keyHead)
                return;
            keyQueue[keyTail] = value;
            keyTail = next;
        }
    }

    private int nextKey()
    {
        synchronized(keyLock)
        {
            if(keyHead == keyTail)
                return 0;
            int value = keyQueue[keyHead];
            keyHead = (keyHead + 1) % keyQueue.length;
            return value;
        }
    }

    public final void keyPressed(int keyCode)
    {
        int code = mapKey(keyCode);
        // Code 0 is never queued, because nextKey returns 0 for an empty queue.
        if(code != 0)
            queueKey(code + 0x20000);
    }

    public final void keyReleased(int keyCode)
    {
        int code = mapKey(keyCode);
        if(code != 0)
            queueKey(code);
    }

    // ---- touch controls: Renderer in menus, the game's buttons in play ----

    /** The game being played when it is the top screen, else null (the menus' controls). */
    private Collision game()
    {
        Mobile mobile = Mobile.getInstance();
        if(mobile.gameHandler == null || getCurrentScreen() != mobile.gameHandler)
            return null;
        return mobile.gameHandler.game;
    }

    public final void paintControl(Graphics g, Widget widget)
    {
        Collision game = game();
        if(game != null)
            game.drawItem(g, widget);
        else
            Renderer.getInstance().paintItem(g, widget);
    }

    public final boolean onControlEvent(Widget widget, short event)
    {
        Collision game = game();
        if(game != null)
            return game.handleButtonEvent(widget, event);
        return Renderer.getInstance().handleEvent(widget, event);
    }

    public final boolean onKey(int key, boolean pressed)
    {
        return game() == null && Renderer.getInstance().handleKey(key, pressed);
    }

    // ---- screen stack ----

    private void enter(ScreenHandler h, int code, Object data)
    {
        // enterScreen is set before the call, so a false result is retried each frame and refresh
        // does not paint the screen meanwhile.
        enterScreen = h;
        enterCode = code;
        enterData = data;
        if(h.handleEvent(Mobile.getInstance(), 65531, code, data))
            enterScreen = null;
    }

    public final boolean show(ScreenHandler h)
    {
        return show(h, 0, NO_ARG);
    }

    public final boolean show(ScreenHandler h, int code)
    {
        return show(h, code, NO_ARG);
    }

    /** Pushes h and sends it 65531 (code, data). */
    public final boolean show(ScreenHandler h, int code, Object data)
    {
        // The screen is pushed before it enters, so inside 65531 it is already getCurrentScreen.
        screens.addElement(h);
        enter(h, code, data);
        return true;
    }

    /** Makes h the only screen. */
    public final void setScreen(ScreenHandler h)
    {
        // Every screen on the stack gets 65532 before h is pushed.
        reset();
        show(h);
    }

    /** Empties the stack; every screen gets 65532. */
    public final void reset()
    {
        popScreens(screens.size());
    }

    private ScreenHandler pop(int code, Object data)
    {
        if(screens.isEmpty())
            return null;
        ScreenHandler h = (ScreenHandler)screens.lastElement();
        screens.removeElementAt(screens.size() - 1);
        // Popping a screen that is still entering stops its retries.
        if(enterScreen == h)
            enterScreen = null;
        // 65532 is sent after removal, so the handler already sees the screen below as current.
        h.handleEvent(Mobile.getInstance(), 65532, code, data);
        return h;
    }

    public final boolean popScreen()
    {
        return popScreenWithData(0, NO_ARG);
    }

    public final boolean popScreenWithCode(int code)
    {
        return popScreenWithData(code, NO_ARG);
    }

    /** Pops the top screen; the one revealed gets 65531 (code, data). */
    public final boolean popScreenWithData(int code, Object data)
    {
        if(pop(code, data) == null)
            return false;
        ScreenHandler top = getCurrentScreen();
        // The revealed screen gets the same code and data as the popped one.
        if(top != null)
            enter(top, code, data);
        return true;
    }

    /** Pops n screens without entering the ones between. */
    public final boolean popScreens(int n)
    {
        // Popping more than the stack holds is harmless, because pop returns null on an empty
        // stack.
        for(int i = 0; i < n; i++)
            pop(0, NO_ARG);
        return true;
    }

    /** Pops down to h and sends it 65531 (code, data); pushes h if it is not on the stack. */
    public final boolean popToScreenWithData(ScreenHandler h, int code, Object data)
    {
        if(!screens.contains(h))
            return show(h, code, data);
        // Each screen above h gets 65532 with this code and data before h gets 65531.
        while(getCurrentScreen() != h)
            pop(code, data);
        enter(h, code, data);
        return true;
    }

    public final int getScreenCount()
    {
        return screens.size();
    }

    public final ScreenHandler getCurrentScreen()
    {
        return screens.isEmpty() ? null : (ScreenHandler)screens.lastElement();
    }

    public final ScreenHandler getLastScreen()
    {
        return getCurrentScreen();
    }

    public final void setReturnScreen(ScreenHandler h)
    {
        returnScreen = h;
    }

    /** The menu has no group left: go back to the screen it was opened from, if any. */
    public final void closeMenu()
    {
        ScreenHandler h = returnScreen;
        returnScreen = null;
        // returnScreen is cleared even when h is no longer on the stack, and then nothing is
        // popped.
        if(h != null && screens.contains(h))
            popToScreenWithData(h, 0, NO_ARG);
    }

    /** h is pushed at the next enablePendingScreen. */
    public final void setPendingScreen(ScreenHandler h)
    {
        pendingScreen = h;
    }

    public final void enablePendingScreen()
    {
        ScreenHandler h = pendingScreen;
        if(h == null)
            return;
        // Cleared before the push, so the new screen can set another pending screen while
        // entering.
        pendingScreen = null;
        show(h);
    }

    public final void logScreenStack()
    {
        for(int i = 0; i < screens.size(); i++)
            System.out.println("screen " + i + ": " + screens.elementAt(i));
    }

    // ---- statics ----

    public static void saveClip(Graphics g)
    {
        // One shared slot: a second saveClip before restoreClip overwrites the first.
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    public static void restoreClip(Graphics g)
    {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
