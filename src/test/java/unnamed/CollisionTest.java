/*
 * Reaches Collision's private history methods by reflection, and checks how GameEventHandler
 * answers two events when no game is passed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** The round's record pop-up queue, and the events that reach the round before it exists. */
public class CollisionTest {

    @Test
    public void recordPopUpsQueueEvent60LastAfterTheOthers() throws Exception {
        Collision game = new Collision();
        Method push = Collision.class.getDeclaredMethod("pushHistory", byte.class);
        Method pop = Collision.class.getDeclaredMethod("popHistory");
        push.setAccessible(true);
        pop.setAccessible(true);
        for (int i = 38; i < 46; i++) {
            push.invoke(game, (byte) i);
        }
        push.invoke(game, (byte) 60);
        // 60 was pushed last, yet it comes out only after 45 down to 38, and 30 follows once every
        // pushed entry is gone.
        for (int i = 45; i >= 38; i--) {
            assertEquals((byte) i, pop.invoke(game));
        }
        assertEquals((byte) 60, pop.invoke(game));
        assertEquals((byte) 30, pop.invoke(game));
    }

    @Test
    public void keyReleaseAndCloseBeforeTheGameExistsAreIgnored() {
        GameEventHandler handler = new GameEventHandler();
        // With a null game, the first event returns false and the second returns true.
        assertFalse(handler.handleEvent(null, 28673, -5, null));
        assertTrue(handler.handleEvent(null, 65532, 8, null));
    }
}
