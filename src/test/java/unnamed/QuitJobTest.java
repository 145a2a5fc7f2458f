package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static unnamed.MenuRun.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Quit: the right soft key of the main menu asks first (dialog 8); No returns to the menu,
 * Yes ends the MIDlet.
 */
public class QuitJobTest {

    @Test
    public void quitAsksFirstNoReturnsYesEndsTheMidlet() throws Exception {
        // start() comes from MenuRun and leaves the main menu on screen.
        start();
        key(SOFT_R);
        assertSame(mobile.dialog, mobile.canvas.getCurrentScreen());
        assertEquals(101, Renderer.getInstance().menuGroup);
        tap(1054);                  // No, by touch
        waitFor(0);
        key(SOFT_R);
        key(SOFT_L);                // Yes
        Thread.sleep(500);
        assertNotNull(mobile);
        // After Yes the MIDlet has no context any more, though the Mobile reference itself is
        // still held.
        assertNull(MIDletBridge.getMIDletContext(mobile));
    }
}
