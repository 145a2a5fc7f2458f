package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import TigerWoodsPGATOUR07.EASports.Mobile;
import TigerWoodsPGATOUR07.EASports.ScreenHandler;

/**
 * The menu as a screen: owns the MenuScreen (made again on enter when it was dropped) and passes
 * the screen events to it.
 */
public final class MenuHandler implements ScreenHandler
{
    /** Milliseconds of menu loading per enter attempt. */
    private static final long LOAD_TIME = 40L;

    public MenuScreen state;

    /**
     * Only the enter event (65531) can make the screen. Enter answers false while the menu is
     * still loading, so the canvas sends it again.
     */
    public final boolean handleEvent(MIDlet midlet, int event, int arg, Object data)
    {
        Mobile mobile = (Mobile)midlet;
        if(event == 65531)
        {
            if(state == null)
                state = new MenuScreen();
            // Not entered until the menu's resources have loaded; the canvas repeats the enter.
            if(state.waitForLoad(LOAD_TIME) < 99)
                return false;
            // Dialog 8 (menu action 2) asks whether to leave the application.
            if(arg == 8 && data instanceof Integer && ((Integer)data).intValue() == 1)
            {
                mobile.quit();
                return true;
            }
            return state.onEnter2(mobile, arg, data);
        }
        // Before the first enter there is no screen, so every other event is taken as handled and
        // dropped.
        if(state == null)
            return true;
        switch(event)
        {
        case 258:
            return state.handleKey(mobile, arg);

        case 28673:
            return state.handleKeyEvent(mobile, arg);

        case 65535:
            state.update(mobile);
            return true;

        case 65530:
            state.paint(mobile, (Graphics)data);
            return true;

        default:
            return true;
        }
    }
}
