package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet headless and walks the first-run path by keys: language choice, sound prompt,
 * logos, main menu. The MIDlet's classes come from MicroEmulator's own class loader, so they are
 * reached by reflection.
 */
public class StartPathTest {

    private static Object field(Object o, String name) throws Exception {
        // getField sees only public fields, inherited ones included. Any other name throws
        // NoSuchFieldException.
        return o.getClass().getField(name).get(o);
    }

    private static Object call(Object o, String name) throws Exception {
        return o.getClass().getMethod(name).invoke(o);
    }

    /** The top screen, read from the canvas's stack (fields only: no repeated reflective calls). */
    private static Object top(Object canvas) throws Exception {
        // getDeclaredField searches only the canvas's own class, not its superclasses.
        // setAccessible is needed because the field is not public.
        java.lang.reflect.Field f = canvas.getClass().getDeclaredField("screens");
        f.setAccessible(true);
        java.util.Vector screens = (java.util.Vector)f.get(canvas);
        return screens.isEmpty() ? null : screens.lastElement();
    }

    private static void key(Object canvas, int code) throws Exception {
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, code);
        Thread.sleep(100);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, code);
        Thread.sleep(400);
    }

    @Test
    public void firstRunReachesTheMainMenuAndStoresTheLanguage() throws Exception {
        // AWT reads this property when it first starts, so it must be set before the emulator
        // starts.
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"TigerWoodsPGATOUR07.EASports.Mobile"});
        MIDlet midlet = null;
        // Waits up to about 10 s for the emulator to create the MIDlet.
        for (int i = 0; i < 100 && (midlet = MIDletBridge.getCurrentMIDlet()) == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(midlet);
        Object canvas = field(midlet, "canvas");
        Thread.sleep(1000);
        assertEquals("SplashScreen", top(canvas).getClass().getSimpleName());
        assertEquals(0, ((Number)field(field(midlet, "profile"), "language")).intValue());

        key(canvas, -4);            // second language
        key(canvas, -6);            // choose it
        key(canvas, -6);            // sound prompt: confirm

        Object top = null;
        // Up to 200 polls of 100 ms. The handler can be on top before its menu exists, so the loop
        // breaks only once state and currentMenu are set.
        for (int i = 0; i < 200; i++) {
            top = top(canvas);
            if (top.getClass().getSimpleName().equals("MenuHandler")
                && field(top, "state") != null && field(field(top, "state"), "currentMenu") != null) {
                break;
            }
            Thread.sleep(100);
        }
        assertEquals("MenuHandler", top.getClass().getSimpleName());
        Thread.sleep(500);
        assertEquals(0, ((Number)field(field(field(top, "state"), "currentMenu"), "groupId")).intValue());

        // The choice is in tw.dat: a fresh profile reads it back.
        Object fresh = midlet.getClass().getClassLoader().loadClass("unnamed.CourseData").newInstance();
        assertTrue(((Boolean)call(fresh, "loadState")).booleanValue());
        assertEquals(2, ((Number)field(fresh, "language")).intValue());
    }
}
