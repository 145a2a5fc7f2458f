package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import TigerWoodsPGATOUR07.EASports.Mobile;

/**
 * A Quick Play round of three random holes on course bay with golfer 0, played by keys and touch
 * as the program joins it: main menu row 1, setup group 7, a refused weak tee shot, the pause
 * menu, tee shot, putts, the 12-stroke limit, the scorecard, the results and back to the main menu. The tests run in name order on one MIDlet.
 * The MIDlet runs on the system class loader, so its objects are read directly.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickPlayTest {

    /**
     * Static because every test drives the one MIDlet started in startQuickPlay, and the tests run
     * in name order, so each test starts where the one before it left off.
     */
    private static Mobile mobile;
    private static GameScreen canvas;
    /**
     * Strokes on golfer 0's card, taken while state 22 shows, because the assertion only runs once
     * the menu is back.
     */
    private static int lastOnCard;
    /**
     * Power read in waitShotOver once the shot has started, so d_ can check it after the shot is
     * over.
     */
    private static int lastPower;

    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 40 ms and checks once more after the deadline, so a condition that comes true at
     * the last moment still counts and a zero wait still checks once. Returns false rather than
     * failing, for callers that go on either way.
     */
    private static boolean waitFor(Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (c.holds()) {
                return true;
            }
            Thread.sleep(40);
        }
        return c.holds();
    }

    /**
     * The failure message comes from where(), so a timeout names the top screen and the game
     * state.
     */
    private static void await(Condition c, long ms) throws Exception {
        boolean held = waitFor(c, ms);
        assertTrue(where(), held);
    }

    /**
     * The 300 ms after the release lets the game take the release before the next key arrives.
     */
    private static void hold(int code, int ms) throws Exception {
        canvas.keyPressed(code);
        Thread.sleep(ms);
        canvas.keyReleased(code);
        Thread.sleep(300);
    }

    private static void key(int code) throws Exception {
        hold(code, 100);
    }

    /**
     * Null until the MIDlet and its game handler are up, so conditions polled during startup don't
     * throw.
     */
    private static Collision game() {
        return mobile == null || mobile.gameHandler == null ? null : mobile.gameHandler.game;
    }

    /**
     * Only the exact class counts; a subclass on top does not.
     */
    private static boolean top(Class k) {
        Object t = canvas.getCurrentScreen();
        return t != null && t.getClass() == k;
    }

    /**
     * A game state counts only while the game screen is on top, not while it sits under an overlay
     * or a menu.
     */
    private static boolean inState(int state) {
        return top(GameEventHandler.class) && game() != null && game().currentState == state;
    }

    private static void awaitState(final int state, long ms) throws Exception {
        await(new Condition() {
            public boolean holds() throws Exception {
                return inState(state);
            }
        }, ms);
    }

    /** Waits for the next hole: closes its card once loaded, then waits for the tee shot. */
    private static void nextTee() throws Exception {
        // The condition presses a key itself. Once the card closes, loaded() is false, so the key
        // is not pressed again.
        await(new Condition() {
            public boolean holds() throws Exception {
                if (loaded()) {
                    key(-5);
                }
                return inState(5);
            }
        }, 30000);
    }

    /** The hole card is up and the hole loaded (LoadingScreen at 100 %). */
    private static boolean loaded() throws Exception {
        // progress is private, so it is read by reflection.
        java.lang.reflect.Field f = LoadingScreen.class.getDeclaredField("progress");
        f.setAccessible(true);
        // top() is checked first, so progress is only read while the loading screen is on top.
        return top(LoadingScreen.class) && f.getInt(mobile.loadingScreen) == 100;
    }

    private static String where() {
        Object t = canvas == null ? null : canvas.getCurrentScreen();
        return (t == null ? "none" : t.getClass().getSimpleName()) + " state " + (game() == null ? -1 : game().currentState);
    }

    private static byte hole() {
        return mobile.profile.currentHole();
    }

    /**
     * Arms the swing with the right soft key, then holds it for ms and lets go. A slow frame that
     * takes the press and the release together swings with no power, which the game takes back to
     * the armed shot; then the swing is tried again.
     */
    private static void swing(int ms) throws Exception {
        // Up to three tries. If all three fail, this returns quietly and the caller's next await
        // fails instead.
        for (int i = 0; i < 3; i++) {
            key(-7);
            hold(-7, ms);
            if (waitFor(new Condition() {
                public boolean holds() throws Exception {
                    int cs = game().currentState;
                    // Counts as swung once a message overlay is up, some power is registered, or
                    // the game has left states 4, 5, 6, 8 and 9.
                    return top(OverlayScreen.class) || game().camera.power > 0 || cs != 4 && cs != 5 && cs != 6 && cs != 8 && cs != 9;
                }
            }, 3000)) {
                return;
            }
        }
    }

    /** Waits for the shot to start, then for a message, the next shot (5/9) or the hole's end. */
    private static void waitShotOver() throws Exception {
        await(new Condition() {
            public boolean holds() throws Exception {
                // The shot has started once the game leaves states 4, 5, 6, 8 and 9.
                int cs = game().currentState;
                return cs != 4 && cs != 5 && cs != 6 && cs != 8 && cs != 9;
            }
        }, 6000);
        // Read here, after the shot has started and before the next shot can change it.
        lastPower = game().camera.power;
        await(new Condition() {
            public boolean holds() throws Exception {
                Collision g = game();
                return top(OverlayScreen.class) || g != null && top(GameEventHandler.class)
                    && (g.currentState == 5 || g.currentState == 9 || g.currentState >= 22 && g.currentState <= 30);
            }
        }, 40000);
    }

    @BeforeClass
    public static void startQuickPlay() throws Exception {
        // Set before the emulator starts, so AWT needs no display.
        System.setProperty("java.awt.headless", "true");
        // --usesystemclassloader lets the test cast the MIDlet to Mobile and read its fields
        // directly.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "400",
            "TigerWoodsPGATOUR07.EASports.Mobile"});
        await(new Condition() {
            public boolean holds() throws Exception {
                return MIDletBridge.getCurrentMIDlet() != null;
            }
        }, 10000);
        mobile = (Mobile)MIDletBridge.getCurrentMIDlet();
        canvas = mobile.canvas;
        // MenuRun's helpers (tap, field, entered) act on this same MIDlet.
        MenuRun.mobile = mobile;
        Thread.sleep(1000);
        key(-6);                    // language
        key(-6);                    // sound prompt
        await(new Condition() {
            public boolean holds() throws Exception {
                return top(MenuHandler.class) && MenuRun.entered(mobile) && mobile.handler.state.currentMenu != null
                    && mobile.handler.state.currentMenu.groupId == 0;
            }
        }, 30000);
        Thread.sleep(500);
        key(-6);                    // row 1 (quick play): left soft opens its setup, group 7
        await(new Condition() {
            public boolean holds() throws Exception {
                return mobile.handler.state.currentMenu.groupId == 7;
            }
        }, 5000);
        key(-2);
        key(-2);
        key(-2);                    // the holes row
        key(-4);
        key(-4);
        key(-4);                    // 18 -> front 9 -> back 9 -> 3 random
        key(-6);                    // play
        await(new Condition() {
            public boolean holds() throws Exception {
                return loaded();
            }
        }, 30000);
        Thread.sleep(500);
        key(-5);                    // close the hole card
        awaitState(5, 10000);
    }

    @Test
    public void a_quickPlayStartsThreeRandomHolesWithTheBallOnTheTee() {
        Collision g = game();
        assertNotNull(g);
        assertEquals(0, g.lieType);
        assertEquals(3, mobile.profile.spinCount);
        // the hole set: three different holes of the eighteen, the first one in play
        assertEquals(3, Integer.bitCount(mobile.profile.timeLeft & 0x3ffff));
        // - binds tighter than <<, so this is 1 << (hole() - 1).
        assertTrue((mobile.profile.timeLeft & 1 << hole() - 1) != 0);
        assertEquals(mobile.scene.ballPos.x, g.aimState.restPos.x);
        assertEquals(mobile.scene.ballPos.z, g.aimState.restPos.z);
        assertEquals(1, g.aimState.surfaceType);
        assertEquals(0, mobile.profile.getRoundCount(hole()));
        // the HUD's wind: the strongest wind (1738 cm/s) is 39 mph or 63 km/h
        assertEquals(39, mobile.convertDistance(FixedMath.toFixed(1738) * 3600, 3, 0));
        assertEquals(63, mobile.convertDistance(FixedMath.toFixed(1738) * 3600, 3, 1));
    }

    @Test
    public void aa_aTeeShotReleasedAtThirtyPercentOrLessIsRefused() throws Exception {
        // 300 ms is far short of the 1700 ms that gives full power.
        swing(300);
        await(new Condition() {
            public boolean holds() throws Exception {
                // textId is private and is read through MenuRun.field.
                return top(OverlayScreen.class) && ((Number)MenuRun.field(mobile.dialog, "textId")).intValue() == 329;
            }
        }, 5000);
        // The refused shot adds no stroke.
        assertEquals(0, mobile.profile.getRoundCount(hole()));
        key(-6);
        awaitState(5, 5000);
    }

    @Test
    public void ab_thePauseButtonOpensThePauseMenuAndResumeGoesBackToTheShot() throws Exception {
        final byte h = hole();
        MenuRun.tap(2999);
        await(new Condition() {
            public boolean holds() throws Exception {
                return top(MenuHandler.class) && MenuRun.entered(mobile) && mobile.handler.state.currentMenu.groupId == 8;
            }
        }, 5000);
        assertTrue(mobile.gameHandler.isActive());
        key(-2);
        key(-2);
        key(-2);
        key(-5);                    // row 3: the round's scorecard (group 9)
        await(new Condition() {
            public boolean holds() throws Exception {
                return mobile.handler.state.currentMenu.groupId == 9;
            }
        }, 5000);
        assertEquals(3, mobile.scorecard.rowCount);
        // Checked right after the key with no wait; the 300 ms in hold is the only delay.
        key(-7);                    // closed: back in the pause menu, on row 0
        assertEquals(8, mobile.handler.state.currentMenu.groupId);
        key(-5);                    // resume
        awaitState(5, 10000);
        // Resuming keeps the same hole, with no stroke added.
        assertEquals(h, hole());
        assertEquals(0, mobile.profile.getRoundCount(h));
    }

    @Test
    public void ac_aimTheClubMenuAndTheTargetViewChangeTheShot() throws Exception {
        Collision g = game();
        int angle = g.aimAngles.x;
        MenuRun.tap(2300);          // the aim menu
        hold(-3, 500);              // turns the aim left
        // Checked before turning back, since turning right restores the angle.
        assertTrue(angle != g.aimAngles.x);
        hold(-4, 500);              // and back right
        MenuRun.tap(2300);          // closed again
        int slot = g.camera.currentClubSlot();
        key(-6);                    // the club menu
        key(-3);                    // the next club
        assertTrue(slot != g.camera.currentClubSlot());
        key(-6);                    // closed again
        MenuRun.tap(2200);          // the target view
        awaitState(6, 5000);
        Thread.sleep(1000);
        assertTrue("the target marker on screen", mobile.scene.project(g.targetVector, new Point()));
        MenuRun.tap(2201);          // back to the shot
        awaitState(5, 5000);
    }

    @Test
    public void b_aFullTouchSwingCarriesTheClubsDistanceAndTheBallRestsOnTheCourse() throws Exception {
        Collision g = game();
        final byte h = hole();
        Vector3 tee = new Vector3();
        tee.set(g.aimState.restPos);
        ValueSelector club = g.camera.clubs[g.camera.currentClubSlot()];
        // The club's carry is looked up by the squared distance from the tee to aimPoint2.
        int carry = club.selectA(Collision.squaredDistance(tee, g.aimPoint2));
        // As with the right soft key in swing(), the first tap only arms the swing.
        MenuRun.tap(2204);          // by touch: the swing button arms the swing, then is held
        MenuRun.hold(2204, 1700);   // difficulty 0: 1700 ms is full power
        await(new Condition() {
            public boolean holds() throws Exception {
                return game().currentState == 12;
            }
        }, 8000);
        assertTrue(g.camera.power >= 90);
        waitShotOver();
        assertEquals(1, mobile.profile.getRoundCount(h));
        int dx = g.aimState.restPos.x - tee.x;
        int dz = g.aimState.restPos.z - tee.z;
        // Squared in double so that large coordinates cannot overflow int.
        int moved = (int)Math.sqrt((double)dx * dx + (double)dz * dz);
        // carry plus roll, give or take the wind
        assertTrue("moved " + moved + " for carry " + carry, moved > carry * 7 / 10 && moved < carry * 3 / 2);
        assertTrue(g.aimState.surfaceType != 0 && g.aimState.surfaceType != 8);
    }

    @Test
    public void c_theHoleIsPuttedOutForABirdieCelebratedAndScoredWithItsBand() throws Exception {
        final byte h = hole();
        int strokes = mobile.profile.getRoundCount(h);
        int shots = 0;
        // Stops at the next hole, at 12 strokes or after 20 swings, whichever comes first.
        while (hole() == h && strokes < 12 && shots < 20) {
            if (top(OverlayScreen.class)) {
                Thread.sleep(500);
                key(-6);
                continue;
            }
            Collision g = game();
            if (inState(5) || inState(9)) {
                Thread.sleep(500);
                if (inState(9)) {
                    // the putting HUD's readout (yards and inches, metres and cm) is the pin distance
                    int inches = mobile.convertDistance(FixedMath.sqrtFixed256(g.aimAngle2), 2, 0);
                    int cm = mobile.convertDistance(FixedMath.sqrtFixed256(g.aimAngle2), 2, 1);
                    // Rounding may differ between the two paths, so the yards from inches / 36 and
                    // the yards from the >> 4 value may differ by one.
                    assertTrue(inches / 36 + " yd", Math.abs(inches / 36 - mobile.convertDistance(FixedMath.sqrtFixed256(g.aimAngle2) >> 4, 0, 0)) <= 1);
                    assertTrue(cm / 100 + " m", Math.abs(cm / 100 - mobile.convertDistance(FixedMath.sqrtFixed256(g.aimAngle2) >> 4, 0, 1)) <= 1);
                }
                // each shot would hole out for a birdie: par - 1 strokes, one under par
                mobile.profile.addRoundCount(h, (byte)(g.clubDistances[h - 1] - 2 - mobile.profile.getRoundCount(h)));
                mobile.profile.rankB = -2;
                strokes = mobile.profile.getRoundCount(h) + 1;
                shots++;
                // On the tee the hold is clampedLevel * 17 ms, kept between 150 and 1700; a
                // clampedLevel of 50 gives 850 ms. Putts always hold for 850 ms.
                swing(inState(5) ? Math.max(150, Math.min(1700, g.clampedLevel * 17)) : 850);
                waitShotOver();
            } else if (top(GameEventHandler.class) && g.currentState == 26) {
                break;
            } else {
                Thread.sleep(100);
            }
        }
        // the birdie is celebrated with the sink animation (state 39) before the game goes on
        awaitState(39, 5000);
        Collision g = game();
        assertEquals(strokes, mobile.profile.playerCounts[0][h - 1]);
        // the score to par of the round so far (rankB per stroke, added up when the hole ends)
        assertEquals(strokes - g.clubDistances[h - 1], mobile.profile.fuel);
        // -1 means the round so far is this hole's birdie alone.
        assertEquals(-1, mobile.profile.fuel);
        java.lang.reflect.Field band = Collision.class.getDeclaredField("distanceBand");
        band.setAccessible(true);
        // distanceBand is private.
        assertEquals(1, band.getInt(g));    // the birdie band
    }

    /** Sets the strokes of the hole in play to 11 (the key path would take minutes). */
    private static void elevenStrokes() {
        byte h = hole();
        // A delta from the current count to 11, so the next swing is the 12th stroke.
        mobile.profile.addRoundCount(h, (byte)(11 - mobile.profile.getRoundCount(h)));
    }

    @Test
    public void d_theTwelfthStrokeEndsTheHole() throws Exception {
        nextTee();
        final byte h = hole();
        elevenStrokes();
        // the power curve: half the full-power hold time gives about half power
        swing(850);
        waitShotOver();
        assertTrue("power " + lastPower, lastPower >= 35 && lastPower <= 65);
        await(new Condition() {
            public boolean holds() throws Exception {
                // Any message shown on the way to the next hole is dismissed.
                if (top(OverlayScreen.class)) {
                    key(-6);
                }
                return hole() != h;
            }
        }, 20000);
        // The card shows the limit of 12 however far the ball lay from the hole.
        assertEquals(12, mobile.profile.playerCounts[0][h - 1]);
        // the card between holes counts the two holes played, not the next one
        await(new Condition() {
            public boolean holds() throws Exception {
                return loaded();
            }
        }, 30000);
        byte me = mobile.profile.cursorMode;
        assertEquals(h, mobile.profile.holesPlayed[me]);
        Method total = ScorecardView.class.getDeclaredMethod("itemTotal", Mobile.class, int.class);
        total.setAccessible(true);
        int toPar = 0;
        for (int i = 0; i < h; i++) {
            // Only holes whose bit is set in timeLeft count; the other holes below h add 0.
            toPar += (mobile.profile.timeLeft & 1 << i) == 0 ? 0 : mobile.profile.playerCounts[me][i] - mobile.gameHandler.readByte(i);
        }
        // itemTotal is private, so it is called by reflection.
        assertEquals(toPar, ((Integer)total.invoke(mobile.scorecard, mobile, me)).intValue());
    }

    @Test
    public void e_theRoundEndsInTheMenuWithTheStatisticsSaved() throws Exception {
        nextTee();
        elevenStrokes();
        swing(1700);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                if (inState(22)) {
                    lastOnCard = mobile.profile.playerCounts[0][hole() - 1];
                }
                // Overlays and states 22 and 28 are keyed through until the menu is back.
                if (top(OverlayScreen.class) || inState(22) || inState(28)) {
                    Thread.sleep(300);
                    key(-6);
                }
                return top(MenuHandler.class);
            }
        }, 60000);
        // The waitFor result is ignored; this assertion fails with where() instead.
        assertTrue(where(), top(MenuHandler.class));
        // A new CourseData reads back what was saved, apart from the running game's objects.
        CourseData saved = new CourseData();
        assertTrue(saved.loadState());
        assertEquals(1, saved.readyFlag);
        // holes played at difficulty 0: the three of this round
        assertEquals(3, saved.drives[0]);
        // The eleven strokes set by elevenStrokes() plus the one swing.
        assertEquals(12, lastOnCard);
    }
}
