package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import TigerWoodsPGATOUR07.EASports.Mobile;

/**
 * The round types other than quick play: hole selection (group 10), the tournament against the
 * computer field (group 13), the career (group 11) and continuing a saved round. The MIDlet runs
 * headless on the system class loader, so the game's objects are used directly; each job is
 * started from the main menu by keys. Where a whole hole would take minutes of swings, the hole is
 * ended through the game's own state machine (nextState).
 */
public class RoundTypesTest {

    /**
     * Set once in start() and shared by every test, so each test begins with mainMenu() to leave
     * whatever state the previous one left behind.
     */
    private static Mobile m;

    private interface Cond {
        boolean ok() throws Exception;
    }

    /**
     * Polls every 50 ms, up to 300 times, which gives about 15 s before the test fails with the
     * named wait.
     */
    private static void waitFor(String what, Cond c) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (c.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Like waitFor, closing the game's messages (results, records). They are closed through the
     * screen stack: the release of a key that closes one reaches the result state under it and
     * ends the round there (reported).
     */
    private static void waitClosing(String what, Cond c) throws Exception {
        // Up to 100 polls at 150 ms, about 15 s. Each poll pops a dialog on top, so results and
        // record messages never block the wait.
        for (int i = 0; i < 100; i++) {
            if (c.ok()) {
                return;
            }
            if (m.canvas.getCurrentScreen() == m.dialog) {
                m.canvas.popScreen();
            }
            Thread.sleep(150);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * The 60 ms between press and release lets a game frame see them apart. The 250 ms after gives
     * the game time to act before the next key.
     */
    private static void key(int code) throws Exception {
        m.canvas.keyPressed(code);
        Thread.sleep(60);
        m.canvas.keyReleased(code);
        Thread.sleep(250);
    }

    private static void keys(int code, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            key(code);
        }
    }

    private static Collision game() {
        return m.gameHandler.game;
    }

    @BeforeClass
    public static void start() throws Exception {
        // This must be set before the emulator starts, so that no AWT window is needed.
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--usesystemclassloader", "TigerWoodsPGATOUR07.EASports.Mobile"});
        // The MIDlet starts on another thread. This waits up to 10 s for it to register.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(100);
        }
        m = (Mobile)MIDletBridge.getCurrentMIDlet();
        assertNotNull(m);
        // Gives the splash screen time to come up before checking for it.
        Thread.sleep(1000);
        // The splash asks for language, then sound, each closed by the left soft key. Without it,
        // the menu is reached directly.
        if (m.canvas.getCurrentScreen() instanceof SplashScreen) {
            key(-6);    // language
            key(-6);    // sound
        }
        waitFor("main menu", new Cond() { public boolean ok() { return inGroup(0); } });
    }

    private static boolean inGroup(int g) {
        // Holds only while the menu handler is the top screen and has finished entering, so a
        // half-built menu is never read.
        return m.canvas.getCurrentScreen() == m.handler && MenuRun.entered(m) && m.handler.state != null
            && m.handler.state.currentMenu != null && m.handler.state.currentMenu.groupId == g;
    }

    /** Leaves any game and opens the main menu again, as quitting from the pause menu does. */
    private static void mainMenu() throws Exception {
        // Stops any running round first, so its frames no longer change the screen while the menu
        // opens.
        m.gameHandler.stop();
        m.canvas.setScreen(m.handler);
        // Four tries in all, 200 ms apart. The fourth failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                m.handler.state.openMainMenu(m);   // from this thread it may meet a frame in paint
                break;
            } catch (RuntimeException e) {
                if (i == 3) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        waitFor("main menu", new Cond() { public boolean ok() { return inGroup(0); } });
        // Lets the menu settle before keys are sent.
        Thread.sleep(300);
    }

    /** Moves the main-menu selection to row r (row 0, "continue", shows while a round is saved). */
    private static void row(int r) throws Exception {
        // At most 8 key presses. -2 raises the selection and -1 lowers it. The assert then catches
        // a row that never came up.
        for (int i = 0; i < 8 && m.handler.state.currentMenu.getSelected() != r; i++) {
            key(m.handler.state.currentMenu.getSelected() < r ? -2 : -1);
        }
        assertEquals(r, m.handler.state.currentMenu.getSelected());
    }

    /** Left soft key "play"; a saved round is given up in the dialog that asks first. */
    private static void play() throws Exception {
        // A mapId of 1 marks a finished or discarded round (see roundRecordSurvivesSaveAndLoad),
        // so any other value means a round is saved and play first asks to give it up.
        boolean saved = m.profile.mapId != 1;
        key(-6);
        if (saved && m.canvas.getCurrentScreen() == m.dialog) {
            key(-6);
        }
    }

    /** Waits for the hole to load, closes the hole card and waits for the aim state. */
    private static void waitForTee() throws Exception {
        // Up to 200 polls at 150 ms, about 30 s. The tee counts as reached only with no state
        // queued and the game in state 5 or 9.
        for (int i = 0; i < 200; i++) {
            Object top = m.canvas.getCurrentScreen();
            Collision g = game();
            if (g != null && top == m.gameHandler && g.nextState == 0 && (g.currentState == 5 || g.currentState == 9)) {
                return;
            }
            // Keys are sent only once chargeLevel is 100. Earlier presses during loading would be
            // lost.
            if (g != null && g.chargeLevel == 100 && (top instanceof LoadingScreen || top == m.dialog)) {
                key(-5);                       // hole card, then any message of the hole
            } else if (g != null && top == m.gameHandler && g.nextState == 0 && g.currentState == 6) {
                key(-5);                       // the key that closed a message opened the target view
            }
            Thread.sleep(150);
        }
        Collision g = game();
        throw new AssertionError("timed out waiting for the player on the tee: top "
            + m.canvas.getCurrentScreen() + (g == null ? " no game" : " state " + g.currentState + " mode " + g.lieType));
    }

    /** Queues state s in the game and waits until it has been entered. */
    private static void enter(final int s) throws Exception {
        // s is read back through a byte, so only values up to 127 can be queued. The wait ends
        // once the game has taken the queued state and overwritten nextState.
        game().nextState = (byte)s;
        waitFor("state " + s, new Cond() { public boolean ok() { return game().nextState != s; } });
        Thread.sleep(300);
    }

    private static Object call(Object o, String name, Class[] types, Object[] args) throws Exception {
        // getDeclaredMethod finds only methods declared on the object's own class, not inherited
        // ones.
        Method f = o.getClass().getDeclaredMethod(name, types);
        f.setAccessible(true);
        return f.invoke(o, args);
    }

    /** The HUD's lower right text in its second phase, as the game draws it (painting paused meanwhile). */
    private static String hudCounter() throws Exception {
        // Pausing keeps the paint thread from drawing at the same time as the direct call below.
        // The 100 ms lets a frame in progress finish.
        m.canvas.paused = true;
        Thread.sleep(100);
        try {
            java.lang.reflect.Field phase = Collision.class.getDeclaredField("ballPhase");
            phase.setAccessible(true);
            // ballPhase 1 selects the second phase of the HUD text.
            phase.setByte(game(), (byte)1);
            call(game(), "drawShotInfo", new Class[] {Graphics.class, boolean.class},
                new Object[] {Image.createImage(240, 400).getGraphics(), Boolean.FALSE});
            return MenuRun.field(game(), "clubText").toString();
        } finally {
            m.canvas.paused = false;
        }
    }

    // ---- the jobs, through the game ----

    @Test
    public void holeSelectionRoundPlaysOnlyTheTickedHoles() throws Exception {
        mainMenu();
        // Starts with no hole ticked, so the empty-selection warning below is reached.
        m.profile.elapsedTicks = 0;
        row(2);
        key(-5);                                   // row "hole selection" -> group 10
        assertTrue(inGroup(10));
        keys(-2, 3);
        // -3 steps the tour mode down from 0, wrapping around to 5.
        key(-3);                                   // tour mode 0 -> 5 (custom holes)
        assertEquals(5, m.profile.dropCount);
        play();                                    // play with no hole ticked: warning dialog
        assertTrue(m.canvas.getCurrentScreen() == m.dialog);
        key(-5);
        waitFor("group 10", new Cond() { public boolean ok() { return inGroup(10); } });
        keys(-2, 6);                               // row 6 = hole 3
        key(-4);
        keys(-2, 2);                               // row 8 = hole 5
        key(-4);
        // Hole n is bit n-1: hole 3 is 4 and hole 5 is 16, which makes 20.
        assertEquals((1 << 2) | (1 << 4), m.profile.elapsedTicks);
        play();
        waitForTee();
        assertEquals(6, game().lieType);
        // The round's hole mask is the ticked set, 20. The first hole played is its lowest set
        // bit, hole 3.
        assertEquals(20, m.profile.timeLeft);
        assertEquals(3, m.profile.currentHole());

        enter(27);                                 // hole 3 done: the next ticked hole is 5
        waitFor("hole 5", new Cond() { public boolean ok() { return m.profile.currentHole() == 5; } });
        waitForTee();
        enter(27);                                 // hole 5 done: no hole left, round over
        waitFor("round end", new Cond() { public boolean ok() { return game().currentState == 28; } });
        assertEquals(5, m.profile.currentHole());
    }

    @Test
    public void tournamentFieldIsSimulatedAndATieForFirstStartsAPlayoff() throws Exception {
        mainMenu();
        row(4);
        key(-5);                                   // row "tournament" -> group 13
        assertTrue(inGroup(13));
        key(-3);                                   // golfer 0 -> 5, the created golfer
        play();
        waitForTee();
        assertEquals(2, game().lieType);
        final byte me = m.profile.cursorMode;
        // The message shows topAll if the golfer slot differs.
        assertEquals("golfer " + m.profile.topAll, 5, me);
        // each leaderboard row names the golfer in its slot; the player's row the player's golfer
        for (int i = 0; i < 6; i++) {
            assertEquals(m.getGolferName(i).toString(), m.getPlayerName(i).toString());
        }
        int cpus = 0;
        for (int i = 0; i < 6; i++) {
            // All six slots take part in the tournament round.
            assertTrue((m.profile.bonus & 1 << i) != 0);
            if (i == me) {
                continue;
            }
            cpus++;
            // A computer player is one hole ahead: hole 1 scored at par -2 .. par +2.
            assertEquals(1, m.profile.holesPlayed[i]);
            // Par of hole 1 is byte 0 of the hole data. Hole n's par is byte n-1.
            int toPar = m.profile.playerCounts[i][0] - m.gameHandler.readByte(0);
            assertTrue("cpu " + i + " " + toPar, toPar >= -2 && toPar <= 2);
        }
        assertEquals(5, cpus);

        // The player holes out level with the best computer player after hole 1.
        m.profile.timeLeft = 1;
        m.scorecard.prepare(m);
        int lead = m.scorecard.playerAtRank(m, 1);
        int best = m.profile.playerCounts[lead][0];
        // The player's hole 1 score equals the leader's. The hole is then marked played, so the
        // leaderboard counts it.
        m.profile.addRoundCount((byte)1, (byte)best);
        m.profile.setCurrentHole((byte)2);
        m.profile.holesPlayed[me] = 1;
        assertEquals(me, m.scorecard.playerAtRank(m, 1));
        // winnersMask has a bit for every golfer tied for first. Removing the player's bit leaves
        // only rivals.
        int rivals = m.scorecard.winnersMask(m) & ~(1 << me);
        if (rivals == 0) {
            // Make the player's nearest rival share the lead.
            int second = m.scorecard.playerAtRank(m, 2);
            m.profile.playerCounts[second][0] = (byte)best;
        }
        enter(28);                                 // round end: tie for first
        assertTrue(game().forceMiss);
        for (int i = 0; i < 40 && game().lieType != 7; i++) {
            key(-6);                               // the tie message; then the playoff starts
        }
        assertEquals(7, game().lieType);
        waitForTee();
        // A playoff is played over exactly one hole. For example, mask 4 means hole 3, since its
        // trailing zero count is 2.
        assertEquals(1, Integer.bitCount(m.profile.timeLeft));
        assertEquals(Integer.numberOfTrailingZeros(m.profile.timeLeft) + 1, m.profile.currentHole());
    }

    @Test
    public void careerRoundWonMovesOnToTheNextRoundType() throws Exception {
        mainMenu();
        // Starts the career at round 1 with no medals, whatever earlier tests left.
        m.profile.tutorialSeen = 0;
        m.profile.resetRecords();
        row(3);
        key(-5);                                   // row "career" -> group 11
        assertTrue(inGroup(11));
        assertEquals(3, m.course.parts.length);
        assertEquals(4, m.course.parts[0].kind);
        play();                                    // round 1 of 3: target challenge
        waitForTee();
        assertEquals(5, game().lieType);

        game().hitHazard = false;
        enter(28);                                 // challenge met: round 2, single-hole challenge
        waitClosing("round 2", new Cond() { public boolean ok() { return game().lieType == 1; } });
        assertEquals(1, m.profile.tutorialSeen);
        // The won round earned its medal on this course at this difficulty.
        assertEquals(1, m.profile.tileFlags[0][m.profile.selectedSlot][m.profile.difficulty]);
        waitForTee();
        // The ball lies at the challenge position of the course's career data.
        assertEquals(m.course.pinX((byte)1, (byte)0, (byte)0), game().aimState.restPos.x);

        game().hitHazard = false;
        enter(28);                                 // met again: round 3, match over the front nine
        waitClosing("round 3", new Cond() { public boolean ok() { return game().lieType == 3; } });
        assertEquals(2, m.profile.tutorialSeen);
        waitForTee();
        // 511 is 0x1ff, bits 0 to 8, which means holes 1 to 9.
        assertEquals(511, m.profile.timeLeft);
        int opponent = m.course.parts[2].param;
        // The match opponent is the golfer slot given by the third round's param, and it must be
        // in the field.
        assertTrue((m.profile.bonus & 1 << opponent) != 0);

        // The career position is in tw.dat.
        CourseData fresh = new CourseData();
        assertTrue(fresh.loadState());
        assertEquals(2, fresh.tutorialSeen);

        // The match is lost after hole 1; the player takes the offered retry.
        byte me = m.profile.cursorMode;
        int par = m.gameHandler.readByte(0);
        // Three over par against the opponent's par loses the match after hole 1.
        m.profile.playerCounts[me][0] = (byte)(par + 3);
        m.profile.setCurrentHole((byte)2);
        m.profile.holesPlayed[me] = 1;
        m.profile.playerCounts[opponent][0] = (byte)par;
        m.profile.holesPlayed[opponent] = 1;
        m.scorecard.prepare(m);
        enter(28);
        waitFor("retry question", new Cond() { public boolean ok() { return m.canvas.getCurrentScreen() == m.dialog; } });
        key(-6);                                   // yes
        waitForTee();
        assertEquals(3, game().lieType);
        assertEquals(1, m.profile.currentHole());
        assertEquals(0, m.profile.getRoundCount((byte)1));  // the lost round's strokes are gone
        assertEquals(2, m.profile.tutorialSeen);
    }

    /** The career setup's medal column (x below 60) as the menu paints it (the canvas paused). */
    private static int[] medalColumn() throws Exception {
        m.canvas.paused = true;
        Thread.sleep(100);
        try {
            Image image = Image.createImage(240, 400);
            m.handler.handleEvent(m, 65530, 0, image.getGraphics());
            // 60 columns by 400 rows, 24000 pixels, taken from the left edge of a 240 by 400
            // image.
            int[] rgb = new int[60 * 400];
            image.getRGB(rgb, 0, 60, 0, 0, 60, 400);
            return rgb;
        } finally {
            m.canvas.paused = false;
        }
    }

    @Test
    public void careerSetupShowsTheRoundUnderItsMedals() throws Exception {
        mainMenu();
        m.profile.tutorialSeen = 0;
        row(3);
        key(-5);
        assertTrue(inGroup(11));
        int[] first = medalColumn();
        m.profile.tutorialSeen = 1;                // "2/3" in place of "1/3"
        // Only the round counter changes between the two renders, so any pixel change in the
        // column comes from it.
        assertFalse(java.util.Arrays.equals(first, medalColumn()));
        // Resets the counter so later tests start from round 1.
        m.profile.tutorialSeen = 0;
    }

    @Test
    public void chosenCourseAndItsCareerRoundStayWhenTheMainMenuOpensAgain() throws Exception {
        mainMenu();
        m.profile.tutorialSeen = 0;
        row(3);
        key(-5);
        key(-2);                                   // the course row
        // Each -4 steps the course by one. At most 6 steps are taken, and the assert below catches
        // a course never reached.
        for (int i = 0; i < 6 && m.profile.topSuit != 2; i++) {
            key(-4);                               // bay -> and
        }
        try {
            assertEquals(2, m.profile.topSuit);
            play();                                // and's first event, its target challenge
            waitForTee();
            game().hitHazard = false;
            enter(28);                             // won: round 2
            waitClosing("round 2", new Cond() { public boolean ok() { return game().lieType == 1; } });
            mainMenu();
            row(3);
            key(-5);
            assertEquals(2, m.profile.topSuit);    // still and, at its round 2/3
            assertEquals(1, m.profile.tutorialSeen);
            play();
            waitForTee();
            assertEquals(2, m.profile.selectedSlot);
            assertEquals(1, game().lieType);       // and's second event: a single-hole challenge
        } finally {
            // The chosen course persists across main-menu visits, so it is put back even when an
            // assert fails.
            m.profile.topSuit = 1;                 // the other tests play bay
        }
    }

    @Test
    public void targetChallengeCountsOnlyABallWithinTheRadius() throws Exception {
        mainMenu();
        m.profile.tutorialSeen = 0;
        row(3);
        key(-5);
        play();
        waitForTee();
        assertEquals(5, game().lieType);
        // The target radius comes from the career data of the first round. A zero radius could
        // never count a ball.
        int radius = m.course.getCoordD((byte)0, (byte)0, (byte)0);
        assertTrue(radius > 0);
        final Collision g = game();
        assertEquals("1/" + m.course.parts[0].groupCount, hudCounter());   // the first of the targets

        // A ball still on the tee is far outside the radius, so the target stays open and lockFlag
        // stays 0.
        g.aimState.restPos.set(m.scene.ballPos);   // at rest on the tee, far outside: target open
        enter(19);
        waitClosing("next shot", new Cond() { public boolean ok() { return g.currentState == 4 || g.currentState == 5; } });
        assertEquals(0, m.profile.lockFlag);

        // aimPoint2 is the hole position, so a ball resting there is within any positive radius.
        g.aimState.restPos.set(g.aimPoint2);       // at rest by the hole: target met, stage done
        enter(19);
        waitClosing("stage done", new Cond() { public boolean ok() { return m.profile.lockFlag == 1; } });
        waitClosing("hole done", new Cond() { public boolean ok() { return g.currentState == 26 || g.currentState == 28; } });
    }

    @Test
    public void singleHoleChallengeGivesAnAttemptAShotAndEndsWithItsResult() throws Exception {
        mainMenu();
        m.profile.tutorialSeen = 1;                // the career's second event
        m.profile.resetRecords();
        row(3);
        key(-5);
        play();
        waitForTee();
        assertEquals(1, game().lieType);
        final Collision g = game();
        // Its footer shows the club, as every round type's does.
        final String club = m.strings.getString(g.camera.currentClub().spare1).toString().toUpperCase();
        waitClosing("the footer's club", new Cond() { public boolean ok() throws Exception {
            return MenuRun.field(g, "distanceText2").toString().startsWith(club); } });
        // 500 units along x puts the ball away from the hole, which counts as a miss.
        g.aimState.restPos.x += 500;               // the shot rests away from the hole: a miss
        enter(19);
        waitClosing("attempt 2", new Cond() { public boolean ok() { return g.currentState == 5 || g.currentState == 9; } });
        assertEquals(1, m.profile.stageZ);         // the next attempt, from its start
        // The second attempt starts from the position the career data gives for round 2, attempt
        // 2.
        assertEquals(m.course.pinX((byte)1, (byte)1, (byte)0), g.aimState.restPos.x);
        // ballHit2 makes the next shot count as meeting the target, whatever the ball's position.
        g.ballHit2 = true;                         // the next shot meets the target
        enter(19);
        waitClosing("event 3", new Cond() { public boolean ok() { return game().lieType == 3; } });
        assertEquals(2, m.profile.tutorialSeen);
        assertEquals(1, m.profile.tileFlags[1][m.profile.selectedSlot][m.profile.difficulty]);
    }

    @Test
    public void pauseMenuRowsOfASingleHoleChallengeOpenTheRowTapped() throws Exception {
        mainMenu();
        m.profile.tutorialSeen = 1;                // the career's second event
        row(3);
        key(-5);
        play();
        waitForTee();
        assertEquals(1, game().lieType);
        waitClosing("the hole's banner", new Cond() { public boolean ok() {
            return game().pauseFlag == 0 && m.canvas.getCurrentScreen() == m.gameHandler; } });
        MenuRun.mobile = m;
        MenuRun.tap(2999);                         // pause: rows S23, S542, S584, S543 (row 3 hidden)
        waitFor("pause menu", new Cond() { public boolean ok() { return inGroup(8); } });
        MenuRun.tap(1002);
        MenuRun.tap(1002);                         // the third drawn row, S584: its confirm box
        assertSame(m.dialog, m.canvas.getCurrentScreen());
        assertEquals(220, MenuRun.field(m.dialog, "textId"));
        key(-7);                                   // no
        waitFor("pause menu", new Cond() { public boolean ok() { return inGroup(8); } });
        MenuRun.tap(1003);
        MenuRun.tap(1003);                         // the last drawn row, S543: to the main menu
        waitFor("main menu", new Cond() { public boolean ok() { return inGroup(0); } });
    }

    @Test
    public void theTapInOptionTapsInACloseBirdiePuttAndReplaysIt() throws Exception {
        mainMenu();
        row(7);
        key(-5);                                   // options
        waitFor("options", new Cond() { public boolean ok() { return inGroup(1); } });
        keys(-2, 4);
        key(-4);                                   // row 4: tap-in and replay on
        key(-6);                                   // saved
        waitFor("main menu", new Cond() { public boolean ok() { return inGroup(0); } });
        // Row 4 of the options is stored in profile.volume. 1 means on.
        assertEquals(1, m.profile.volume);
        row(4);
        key(-5);
        play();                                    // a tournament round
        waitForTee();
        final Collision g = game();
        final byte h = m.profile.currentHole();
        final int par = m.gameHandler.readByte(h - 1);
        // Records a score three under par on this hole before the putt.
        m.profile.addRoundCount(h, (byte)(par - 3));
        g.aimState.restPos.set(g.aimPoint2);       // on the green, 2.5 m short of the hole
        g.aimState.restPos.x -= 40;
        enter(4);
        waitFor("putt", new Cond() { public boolean ok() { return g.currentState == 9; } });
        Thread.sleep(500);
        // If a slow frame took press and release together, power stays 0. The putt is then
        // retried, up to three times.
        for (int i = 0; i < 3 && g.camera.power == 0; i++) {   // again if a slow frame took press and release together
            key(-7);                               // a putt short of the hole
            m.canvas.keyPressed(-7);
            // The hold time is scaled by the game's clampedLevel.
            Thread.sleep(g.clampedLevel * 7);
            m.canvas.keyReleased(-7);
            Thread.sleep(300);
        }
        waitFor("tap-in offered", new Cond() { public boolean ok() { return g.currentState == 39 && g.isAnimating; } });
        key(-5);                                   // tapped in: a birdie, to be replayed
        waitFor("tap-in", new Cond() { public boolean ok() { return g.isHooked; } });
        waitClosing("replay", new Cond() { public boolean ok() { return g.currentState == 39 && !g.isHooked; } });
        // The tap-in leaves the hole at one under par, a birdie.
        assertEquals(par - 1, m.profile.getRoundCount(h));
        key(-5);                                   // the replay hands play back: the next hole
        waitClosing("next hole", new Cond() { public boolean ok() { return m.profile.currentHole() != h; } });
    }

    @Test
    public void savedRoundIsContinuedFromTheMainMenu() throws Exception {
        mainMenu();
        // Bit 6 is hole 7 only.
        m.profile.elapsedTicks = 1 << 6;           // hole 7 only
        row(2);
        key(-5);
        keys(-2, 3);
        // Steps the tour mode until it reaches 5, the custom holes mode that plays the ticked
        // mask.
        while (m.profile.dropCount != 5) {
            key(-4);
        }
        play();
        waitForTee();
        assertEquals(7, m.profile.currentHole());
        // After a shot: one stroke, the ball away from the tee.
        m.profile.addRoundCount((byte)7, (byte)1);
        // Distinct coordinates, so the assertions after loading show where the rest position came
        // from.
        game().aimState.restPos.x = 1234;
        game().aimState.restPos.z = 5678;
                enter(3);                                  // the shot is saved

        // Pause: the game keeps its round and the main menu offers "continue" (row 0).
        mainMenu();
        // With a round saved, the main menu offers "continue" as row 0 and selects it.
        assertEquals(0, m.handler.state.currentMenu.getSelected());
        // Clobbers the in-memory hole and lastSeen, so the values asserted after continuing must
        // come from the stored round.
        m.profile.setCurrentHole((byte)1);           // a restart reads the round back from tw.dat
        m.profile.lastSeen = 0;
        assertTrue(m.profile.loadState());
        key(-5);                                   // continue
        waitForTee();
        assertEquals(6, game().lieType);
        assertEquals(7, m.profile.currentHole());
        assertEquals(1234, game().aimState.restPos.x);
        assertEquals(5678, game().aimState.restPos.z);
        assertEquals(m.profile.topAll, m.profile.stageT);
    }

    // ---- the rules they rest on ----

    @Test
    public void computerHoleScoreIsParPlusTheSkillBand() throws Exception {
        // classifyRange is static, so it is invoked on null.
        Method band = Collision.class.getDeclaredMethod("classifyRange", new Class[] {byte.class, int.class});
        band.setAccessible(true);
        int[] easy = new int[100];
        for (int v = 0; v < 100; v++) {
            // v runs over 0 to 99, one band value per roll. For difficulty 0 the band goes from -2
            // up to +2 as v rises.
            easy[v] = ((Integer)band.invoke(null, new Object[] {new Byte((byte)0), new Integer(v)})).intValue();
        }
        assertEquals(-2, easy[4]);
        assertEquals(-1, easy[5]);
        assertEquals(0, easy[25]);
        assertEquals(1, easy[60]);
        assertEquals(2, easy[99]);
        for (int d = 0; d < 3; d++) {
            int sum = 0;
            for (int v = 0; v < 100; v++) {
                sum += ((Integer)band.invoke(null, new Object[] {new Byte((byte)d), new Integer(v)})).intValue();
            }
            // The field is stronger on a higher difficulty.
            assertTrue("difficulty " + d + " sum " + sum, d == 0 || sum <= 0);
        }
    }

    @Test
    public void leaderboardIsSortedByScoreToParWithThePlayerFirstOnTies() throws Exception {
        CourseData p = m.profile;
        // The player slot and hole mask are put back at the end, because other tests read them.
        byte oldMode = p.cursorMode;
        int oldMask = p.timeLeft;
        p.cursorMode = 2;
        p.bonus = 1 | 2 | 4 | 8 | 16 | 32;
        // 3 sets bits 0 and 1, so only holes 1 and 2 count.
        p.timeLeft = 3;                             // holes 1 and 2
        int par1 = m.gameHandler.readByte(0), par2 = m.gameHandler.readByte(1);
        int[][] strokes = {{par1 + 1, par2}, {par1, par2 - 1}, {par1 - 1, par2}, {par1 + 2, par2 + 2}, {par1 - 1, par2 - 1}, {par1 - 3, par2}};
        for (int i = 0; i < 6; i++) {
            p.playerCounts[i][0] = (byte)strokes[i][0];
            p.playerCounts[i][1] = (byte)strokes[i][1];
            p.holesPlayed[i] = 2;
        }
        m.scorecard.prepare(m);
        // To par: 0:+1 1:-1 2:-1 3:+4 4:-2; slot 5 (the created golfer) plays only as the player.
        assertEquals(4, m.scorecard.playerAtRank(m, 1));
        // Slots 2 and 1 are both at -1. Slot 2 is the player here, so it ranks first on the tie.
        assertEquals(2, m.scorecard.playerAtRank(m, 2));
        assertEquals(1, m.scorecard.playerAtRank(m, 3));
        assertEquals(0, m.scorecard.playerAtRank(m, 4));
        assertEquals(3, m.scorecard.playerAtRank(m, 5));
        assertEquals(1 << 4, m.scorecard.winnersMask(m));
        p.playerCounts[2][1] = (byte)(par2 - 1);   // player 2 draws level at -2
        assertEquals((1 << 4) | (1 << 2), m.scorecard.winnersMask(m));
        // The player moved to slot 6 (opponent = own golfer) is ranked too.
        p.cursorMode = 6;
        p.bonus = (1 << 1) | (1 << 6);
        p.playerCounts[6][0] = (byte)(par1 - 1);
        p.playerCounts[6][1] = (byte)par2;
        p.holesPlayed[6] = 2;
        assertEquals(6, m.scorecard.playerAtRank(m, 1));
        p.cursorMode = oldMode;
        p.timeLeft = oldMask;
    }

    @Test
    public void holeMaskOfEachTourMode() throws Exception {
        mainMenu();
        // Positive entries are exact masks. 0x3ffff is all 18 holes, 0x1ff is holes 1 to 9 and
        // 0x3fe00 is holes 10 to 18. Negative entries are a count of holes, 3 or 9, that must all
        // lie within the 18.
        int[] expect = {0x3ffff, 0x1ff, 0x3fe00, -3, -9};
        for (int mode = 0; mode < 5; mode++) {
            m.profile.dropCount = (byte)mode;
            // Opens the round directly, without the menu. Group 10 selects the hole-selection
            // round.
            m.canvas.show(m.gameHandler, 10);         // hole-selection round, as action 7 sends it
            waitForTee();
            if (expect[mode] > 0) {
                assertEquals(expect[mode], m.profile.timeLeft);
            } else {
                assertEquals(-expect[mode], Integer.bitCount(m.profile.timeLeft));
                assertEquals(0, m.profile.timeLeft & ~0x3ffff);
            }
            // Every mode starts on the lowest hole in its mask.
            assertEquals(Integer.numberOfTrailingZeros(m.profile.timeLeft) + 1, m.profile.currentHole());
            mainMenu();
        }
    }

    @Test
    public void roundRecordSurvivesSaveAndLoad() throws Exception {
        CourseData p = new CourseData();
        p.mapId = 5;
        p.lastSeen = 6;
        p.timeLeft = 20;
        p.cursorMode = 3;
        p.selectedSlot = 1;
        p.stageT = 3;
        p.setCurrentHole((byte)5);
        p.addRoundCount((byte)3, (byte)4);
        p.playerTwoScore.x = -400;
        p.playerTwoScore.z = 900;
        p.playerOneScore.z = 3;
        p.aimAngles.y = 55;
        // Written to tw.dat. The new instance below shares nothing with p except the store.
        assertTrue(p.saveState());
        CourseData q = new CourseData();
        assertTrue(q.loadState());
        assertEquals(5, q.mapId);
        assertEquals(6, q.lastSeen);
        assertEquals(20, q.timeLeft);
        assertEquals(3, q.cursorMode);
        assertEquals(1, q.selectedSlot);
        assertEquals(3, q.stageT);
        assertEquals(5, q.currentHole());
        assertEquals(4, q.getRoundCount((byte)3));
        assertEquals(-400, q.playerTwoScore.x);
        assertEquals(900, q.playerTwoScore.z);
        assertEquals(3, q.playerOneScore.z);
        assertEquals(55, q.aimAngles.y);
        // A finished or discarded round is marked 1: the main menu hides "continue".
        q.resetAll();
        assertEquals(1, q.mapId);
    }
}
