package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MenuRun.FIRE;
import static unnamed.MenuRun.LEFT;
import static unnamed.MenuRun.RIGHT;
import static unnamed.MenuRun.SOFT_L;
import static unnamed.MenuRun.SOFT_R;
import static unnamed.MenuRun.UP;
import static unnamed.MenuRun.field;
import static unnamed.MenuRun.input;
import static unnamed.MenuRun.key;
import static unnamed.MenuRun.open;
import static unnamed.MenuRun.waitFor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import TigerWoodsPGATOUR07.EASports.Mobile;

/**
 * A drive and what follows it, on hole 1 of an 18-hole Quick Play round for a new user who chose
 * metres in the options: spin set with the arrows during the flight moves where the ball ends,
 * and the drive, the first of the profile, shows the longest drive record in metres when it ends.
 * The tests run in name order on one MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShotJobsTest {

    /**
     * Shared by both tests, which run in name order: b measures the drive from the tee and rest
     * that a stored, so b only holds after a.
     */
    private static Mobile mobile;
    private static final Vector3 tee = new Vector3();
    private static final Vector3 rest = new Vector3();

    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 50 ms, up to 600 times (about 30 s), then checks once more, so a condition that
     * turns true on the last poll still passes. A failure reports the game's current state.
     */
    private static void await(String what, Condition c) throws Exception {
        for (int i = 0; i < 600 && !c.holds(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what + ", state " + game().currentState, c.holds());
    }

    private static Collision game() {
        return mobile.gameHandler.game;
    }

    /**
     * The screen check comes first, so a state left in a game that is no longer on screen does not
     * count. A null game gives false.
     */
    private static boolean inState(int s) {
        return mobile.canvas.getCurrentScreen() == mobile.gameHandler && game() != null && game().currentState == s;
    }

    /**
     * Waits 300 ms after the release so the game reads the key before the next one arrives.
     */
    private static void hold(int code, int ms) throws Exception {
        input().keyPressed(code);
        Thread.sleep(ms);
        input().keyReleased(code);
        Thread.sleep(300);
    }

    @BeforeClass
    public static void startQuickPlayInMetres() throws Exception {
        mobile = MenuRun.start();
        open(23);                   // options
        waitFor(1);
        // sound off: this host has no audio line, so a started sound never ends, and the record
        // pop-ups wait for the sound to end
        key(RIGHT);
        key(UP);
        key(UP);                    // the units row
        key(RIGHT);                 // metres
        key(SOFT_L);                // save
        waitFor(0);
        assertEquals(1, mobile.profile.hintLevel);
        assertEquals(0, mobile.profile.soundEnabled);
        // Stops at row 1 when starting above it. A selection already at 0 or 1 is not moved.
        while (MenuRun.menu().currentMenu.getSelected() > 1) {
            key(UP);
        }
        key(SOFT_L);                // row 1, quick play: its setup, group 7
        waitFor(7);
        key(SOFT_L);                // play: 18 holes from hole 1
        await("the hole card", new Condition() {
            public boolean holds() throws Exception {
                return mobile.canvas.getCurrentScreen() == mobile.loadingScreen
                    && ((Integer)field(mobile.loadingScreen, "progress")).intValue() == 100;
            }
        });
        Thread.sleep(500);
        key(FIRE);                  // close it
        await("the tee shot", new Condition() {
            public boolean holds() {
                return inState(5);
            }
        });
        assertEquals(1, mobile.profile.currentHole());
    }

    @Test
    public void a_spinSetDuringTheFlightMovesWhereTheBallEnds() throws Exception {
        final Collision g = game();
        // The tee position is copied before the shot, so both tests measure from where the ball
        // started.
        tee.set(g.aimState.restPos);
        key(SOFT_R);
        hold(SOFT_R, 1700);         // full power
        await("the flight", new Condition() {
            public boolean holds() {
                return g.currentState == 12;
            }
        });
        g.bounceCount = 0;          // no wind: only the spin moves the ball sideways
        hold(LEFT, 2000);           // side spin, to the left
        // Spin is read right after the input, while the flight is still on. The type is asserted
        // only once the ball rests.
        int type = g.aimState.spinType;
        int sx = g.aimState.spinVec.x;
        int sz = g.aimState.spinVec.z;
        await("the ball at rest", new Condition() {
            public boolean holds() {
                return g.currentState != 12 && g.aimState.isSettled();
            }
        });
        rest.set(g.aimState.restPos);
        assertEquals(1, type);
        int dx = rest.x - tee.x;
        int dz = rest.z - tee.z;
        // metres (16 units each) the ball ended off the line of its shot, on the side the spin pushes
        double side = (dx * (double)sx + dz * (double)sz) / Math.sqrt((double)sx * sx + (double)sz * sz) / 16;
        assertTrue("side " + side, side > 15);
    }

    @Test
    public void b_theLongestDriveRecordShowsAfterTheShotInTheChosenUnits() throws Exception {
        double dx = rest.x - tee.x;
        double dz = rest.z - tee.z;
        // Straight-line length in metres. With dx=480 and dz=640 the length is 800 units, so 50.
        int drive = (int)Math.round(Math.sqrt(dx * dx + dz * dz) / 16);
        await("the longest drive record", new Condition() {
            public boolean holds() throws Exception {
                if (mobile.canvas.getCurrentScreen() != mobile.dialog || !MenuRun.entered(mobile)) {
                    return false;
                }
                int text = ((Integer)field(mobile.dialog, "textId")).intValue();
                // Any other dialog is closed with SOFT_L after 300 ms, so pop-ups shown ahead of
                // the record do not stall the wait. Each one costs a poll.
                if (text == 208) {
                    return true;
                }
                Thread.sleep(300);
                key(SOFT_L);
                return false;
            }
        });
        int shown = ((Integer)field(mobile.dialog, "selectionMask")).intValue();
        // A tolerance of 1 lets the game's rounding of the distance differ from Math.round here.
        assertEquals(drive, shown, 1);
        String text = mobile.dialog.stack.buffer.toString();
        assertTrue(text, text.indexOf(String.valueOf(shown)) >= 0);
        assertTrue(text, text.indexOf(mobile.strings.getString(125).toString()) >= 0);   // metres
        key(SOFT_L);
        // Closing the record must lead back to play, so a stuck dialog fails here.
        await("the next shot", new Condition() {
            public boolean holds() {
                return inState(5);
            }
        });
    }
}
