package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import TigerWoodsPGATOUR07.EASports.Mobile;

/**
 * Starts the MIDlet headless for a new user (own record store, descriptor golf.jad) and drives it
 * through MicroEmulator's key and pointer input, as a user does.
 */
final class MenuRun {

    /**
     * Negative canvas key codes for the arrows, fire and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

    static Mobile mobile;

    /** Starts the MIDlet, picks language 1, turns sound on and waits for the main menu. */
    static Mobile start() throws Exception {
        // A new user.home for each run gives the emulator an empty record store, so every start is
        // a first start.
        File home = new File(System.getProperty("java.io.tmpdir"), "menurun" + System.nanoTime());
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        // Set before Headless.main, so that the emulator opens no window.
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", "golf.jad",
            "TigerWoodsPGATOUR07.EASports.Mobile"});
        MIDlet m = null;
        // Waits up to 100 × 100 ms = 10 s for the MIDlet to be created.
        for (int i = 0; i < 100 && (m = MIDletBridge.getCurrentMIDlet()) == null; i++) {
            Thread.sleep(100);
        }
        mobile = (Mobile)m;
        assertNotNull(mobile);
        // Gives the first screen (the language prompt) time to appear before keys are sent.
        Thread.sleep(1000);
        key(SOFT_L);                // language 1
        key(RIGHT);                 // sound prompt: on
        key(SOFT_L);
        waitFor(0);
        return mobile;
    }

    static DisplayAccess input() {
        return MIDletBridge.getMIDletAccess(mobile).getDisplayAccess();
    }

    static MenuScreen menu() {
        return mobile.handler.state;
    }

    static int group() {
        MenuScreen s = menu();
        return s == null || s.currentMenu == null ? -1 : s.currentMenu.groupId;
    }

    static void key(int code) throws Exception {
        DisplayAccess in = input();
        in.keyPressed(code);
        // Separate pauses let the MIDlet's thread see the press and the release as distinct
        // events, then react.
        Thread.sleep(60);
        in.keyReleased(code);
        Thread.sleep(300);
    }

    static void tap(int x, int y) throws Exception {
        input().pointerPressed(x, y);
        Thread.sleep(100);
        input().pointerReleased(x, y);
        Thread.sleep(300);
    }

    /** Taps the middle of the visible touch control with this id. */
    static void tap(int id) throws Exception {
        hold(id, 100);
    }

    /** Presses the middle of the visible touch control with this id (waited for) for ms, then lets go. */
    static void hold(int id, int ms) throws Exception {
        Widget w = null;
        // Polls up to 30 times, 100 ms apart, because touch controls are rebuilt when the screen
        // changes.
        for (int j = 0; j < 30 && w == null; j++) {
            Thread.sleep(j == 0 ? 0 : 100);
            for (int i = 0; i < TouchGameCanvas.touchControls.size() && w == null; i++) {
                w = (Widget)TouchGameCanvas.touchControls.elementAt(i);
                w = w.id == id && w.visible ? w : null;
            }
        }
        assertNotNull("control " + id, w);
        input().pointerPressed(w.originX + w.width / 2, w.originY + w.height / 2);
        Thread.sleep(ms);
        input().pointerReleased(w.originX + w.width / 2, w.originY + w.height / 2);
        Thread.sleep(300);
    }

    /** A fast horizontal or vertical drag from (x, y) by (dx, dy). */
    static void swipe(int x, int y, int dx, int dy) throws Exception {
        input().pointerPressed(x, y);
        for (int i = 1; i <= 4; i++) {
            Thread.sleep(20);
            // Four even steps: a dx of -100 drags to offsets -25, -50, -75 and -100.
            input().pointerDragged(x + dx * i / 4, y + dy * i / 4);
        }
        input().pointerReleased(x + dx, y + dy);
        Thread.sleep(400);
    }

    /** Waits until the menu is the top screen and shows this group. */
    static void waitFor(int groupId) throws Exception {
        // Waits up to 20 s for the group to show, the menu to be on top and the screen to have
        // entered; the asserts then report which of these failed.
        for (int i = 0; i < 200 && !(group() == groupId && mobile.canvas.getCurrentScreen() == mobile.handler && entered(mobile)); i++) {
            Thread.sleep(100);
        }
        assertSame(mobile.handler, mobile.canvas.getCurrentScreen());
        assertEquals(groupId, group());
        Thread.sleep(300);
    }

    /** From the main menu, moves down to the row with this text and fires it. */
    static void open(int textId) throws Exception {
        waitFor(0);
        // Texts are compared by reference; after at most 20 DOWN presses FIRE runs whatever row is
        // selected.
        for (int i = 0; i < 20 && menu().currentMenu.getItemText(mobile.strings, menu().currentMenu.getSelected())
            != mobile.strings.getString(textId); i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** True once the top screen has entered; the menu enters only when its resources have loaded. */
    static boolean entered(Mobile m) {
        try {
            // A null enterScreen means no screen is still waiting to enter.
            return field(m.canvas, "enterScreen") == null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not on its
        // superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
