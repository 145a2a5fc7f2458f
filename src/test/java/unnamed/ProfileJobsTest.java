package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.MenuRun.DOWN;
import static unnamed.MenuRun.FIRE;
import static unnamed.MenuRun.LEFT;
import static unnamed.MenuRun.RIGHT;
import static unnamed.MenuRun.SOFT_L;
import static unnamed.MenuRun.SOFT_R;
import static unnamed.MenuRun.field;
import static unnamed.MenuRun.group;
import static unnamed.MenuRun.key;
import static unnamed.MenuRun.menu;
import static unnamed.MenuRun.waitFor;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import TigerWoodsPGATOUR07.EASports.Mobile;

/**
 * The profile screens as a user runs them: statistics (group 3), awards (4), course medals (5),
 * the four resets of the profile group (2) and create-a-golfer (18). One MIDlet runs headless for
 * the class with a fresh record store; rounds are recorded through Collision's own recordEvent.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileJobsTest {

    /**
     * The low 18 bits set, one per hole: hole h is bit h - 1. 511 is holes 1 to 9.
     */
    private static final int FULL = 0x3ffff;

    private static Mobile mobile;
    private static File home;

    @BeforeClass
    public static void start() throws Exception {
        mobile = MenuRun.start();
        // Kept so the fresh home directory MenuRun.start made can be deleted after the class.
        home = new File(System.getProperty("user.home"));
    }

    @AfterClass
    public static void removeHome() {
        delete(home);
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        // Runs after the children are gone, since a directory is deleted only when empty.
        f.delete();
    }

    private static boolean menuOnTop() {
        return mobile.canvas.getCurrentScreen() == mobile.handler && MenuRun.entered(mobile);
    }

    /** From the current group, moves down to the row leading to target and opens it with fire. */
    private static void open(int target) throws Exception {
        for (int i = 0; i < 20 && menu().currentMenu.getTargetGroup() != target; i++) {
            key(DOWN);
        }
        assertEquals(target, menu().currentMenu.getTargetGroup());
        key(FIRE);
        waitFor(target);
    }

    /** Moves down to the row running action and opens its dialog. */
    private static void choose(int action) throws Exception {
        for (int i = 0; i < 20 && menu().currentMenu.getAction() != action; i++) {
            key(DOWN);
        }
        assertEquals(action, menu().currentMenu.getAction());
        key(FIRE);
        // Waits up to 5 s for the dialog to replace the menu on top.
        for (int i = 0; i < 50 && menuOnTop(); i++) {
            Thread.sleep(100);
        }
        assertTrue(mobile.canvas.getCurrentScreen() == mobile.dialog);
    }

    private static void backTo(int groupId) throws Exception {
        for (int i = 0; i < 5 && group() != groupId; i++) {
            key(SOFT_R);
        }
        waitFor(groupId);
    }

    private static String stat(int row) throws Exception {
        // getStatValue is private, so it is called by reflection.
        java.lang.reflect.Method m = MenuScreen.class.getDeclaredMethod("getStatValue", Mobile.class, int.class);
        m.setAccessible(true);
        return m.invoke(menu(), mobile, row).toString();
    }

    private static byte[] twDat() {
        byte[] data = ResourceLoader.readFile("tw.dat");
        assertNotNull(data);
        // tw.dat is always 549 bytes; the offsets in the tests below index into it.
        assertEquals(549, data.length);
        return data;
    }

    /** The game's recorder, bound to the running MIDlet the way GameEventHandler binds it. */
    private static Collision recorder() {
        Collision c = new Collision();
        c.player = mobile;
        return c;
    }

    /**
     * Records a round of the given holes (hitMask) at difficulty d through Collision.recordEvent,
     * in the order the hole and round ends send them: strokes per hole, a drive per hole (fairway
     * on the odd holes), then the round-end events. Returns the strokes played.
     */
    private static int playRound(Collision c, int d, int mask, int[] strokes, boolean won) {
        CourseData p = mobile.profile;
        int total = 0;
        p.cursorMode = 0;
        for (int h = 1; h <= 18; h++) {
            // Clears player 0's counts for all 18 holes, so holes left out of the mask count
            // nothing from an earlier round.
            p.playerCounts[0][h - 1] = 0;
        }
        for (int h = 1; h <= 18; h++) {
            if ((mask & 1 << (h - 1)) == 0) {
                continue;
            }
            // Per-hole stats start from zero for each hole, as at the start of a real hole.
            p.resetStats();
            p.setCurrentHole((byte)h);
            // Odd holes send a fairway drive, so a full round has 9 fairways (holes 1, 3 ... 17)
            // and the front nine has 5.
            c.recordEvent(25, d, (h & 1) == 1 ? 2 : 0, 0);
            c.recordEvent(1, 0, strokes[h - 1], 0);
            c.recordEvent(12, d, 1, 0);
            total += strokes[h - 1];
        }
        p.timeLeft = mask;
        c.recordEvent(14, d, 1, mask);
        c.recordEvent(17, d, 1, mask);
        c.recordEvent(26, d, 0, mask);
        c.recordEvent(27, d, 0, mask);
        c.recordEvent(15, d, 0, mask);
        c.recordEvent(18, d, 0, mask);
        c.recordSimpleEvent(8, d);
        if (won) {
            c.recordSimpleEvent(9, d);
        }
        // Saved, so tw.dat holds the round for the byte checks.
        p.saveState();
        return total;
    }

    private static int[] holes(int each, int first) {
        int[] s = new int[18];
        for (int i = 0; i < 18; i++) {
            s[i] = each;
        }
        // holes(4, 2) totals 17 × 4 + 2 = 70, and holes(5, 2) totals 87.
        s[0] = first;
        return s;
    }

    // ---- the jobs, through the running MIDlet ----

    /** "--" before any round; after an 18-hole round at the next difficulty, its row values. */
    @Test
    public void a_statisticsShowWhatWasPlayedPerDifficulty() throws Exception {
        open(2);
        open(3);
        int d = mobile.profile.difficulty;
        // Stat values end in a space, and "--" means nothing played at that difficulty.
        assertEquals("-- ", stat(4));
        assertEquals("-- ", stat(7));
        assertEquals("0 ", stat(2));
        // trial: par is 4 per playable course
        assertEquals("0/" + 4 * mobile.profile.countPngFound() + " ", stat(0));

        // Played at the next difficulty, so the shown difficulty stays empty until RIGHT moves to
        // it.
        int played = playRound(recorder(), (d + 1) % 3, FULL, holes(4, 2), true);
        assertEquals(70, played);
        recorder().recordEvent(19, (d + 1) % 3, 250, 0);      // longest drive
        assertEquals("-- ", stat(4));                           // still the other difficulty
        key(RIGHT);
        assertEquals((d + 1) % 3, mobile.profile.difficulty);
        assertEquals("1 ", stat(2));                            // rounds played
        assertEquals("1 ", stat(3));                            // won
        // 70 strokes against par 72 gives -2.
        assertEquals("-2 ", stat(4));                           // best round to par
        assertEquals("-2 ", stat(8));                           // average to par
        assertEquals("50 ", stat(10));                          // drives on the fairway: 9 of 18
        assertEquals("100 ", stat(19));                         // won of played
        assertEquals(mobile.convertDistance(250, 0, mobile.profile.hintLevel) + Mobile.unitSuffix.toString() + " ", stat(9));
        key(LEFT);
        assertEquals(d, mobile.profile.difficulty);
        backTo(2);
        backTo(0);
    }

    /** an eagle earns award 0 at its difficulty; LEFT/RIGHT page through the 18 awards. */
    @Test
    public void b_awardsCountWhatWasEarned() throws Exception {
        recorder().recordEvent(22, 2, -2, 0);
        assertEquals(1, mobile.profile.handCounts[0][2]);
        open(2);
        open(4);
        assertEquals(0, ((Byte)field(menu(), "partIndex")).intValue());
        key(LEFT);
        assertEquals(17, ((Byte)field(menu(), "partIndex")).intValue());
        key(RIGHT);
        assertEquals(0, ((Byte)field(menu(), "partIndex")).intValue());
        // the stored count: handCounts [18][3] at 235, two bytes each
        assertEquals(1, ResourceLoader.getShort(twDatAfterSave(), 235 + 2 * 2));
        backTo(2);
        backTo(0);
    }

    private static byte[] twDatAfterSave() {
        mobile.profile.saveState();
        return twDat();
    }

    /** medals of round types 0..2 on the shown course, the fourth once all three are won. */
    @Test
    public void c_courseMedalsOfTheShownCourse() throws Exception {
        open(2);
        open(5);
        CourseData p = mobile.profile;
        int course = p.topSuit;
        assertTrue(p.pngFound[course]);
        Collision c = recorder();
        // The medal events are recorded for the shown course, once for each round type 0 to 2.
        p.selectedSlot = (byte)course;
        for (int type = 0; type < 3; type++) {
            p.rankA = (byte)type;
            c.recordSimpleEvent(62, 1);
            c.recordSimpleEvent(64, 1);
        }
        assertEquals(1, p.tileFlags[3][course][1]);
        assertEquals(2, p.flags[course]);
        assertEquals(4, p.countTiles(1, false));
        // trial: LEFT/RIGHT skip the locked courses, so the two built-in ones (bay, and) take turns
        key(RIGHT);
        assertEquals(course == 1 ? 2 : 1, p.topSuit);
        key(RIGHT);
        assertEquals(course, p.topSuit);
        backTo(2);
        backTo(0);
    }

    /** the statistics reset (dialog 7) and the awards reset (dialog 6), each on its own part. */
    @Test
    public void d_resetsClearOnlyTheirPart() throws Exception {
        playRound(recorder(), 0, FULL, holes(5, 5), false);
        recorder().recordEvent(22, 0, -2, 0);
        // Sets a medal so the records part differs too; the statistics reset must leave it alone.
        mobile.profile.tileFlags[0][1][0] = 1;
        byte[] before = twDatAfterSave();
        open(2);
        choose(15);
        key(SOFT_L);                                             // yes
        waitFor(2);
        byte[] after = twDat();
        // Ranges are half-open: the statistics reset may change bytes 415 to 540 only.
        assertChangedOnlyIn(before, after, 415, 541);
        assertEquals(0, ResourceLoader.getShort(after, 415));   // rounds played, difficulty 0

        choose(14);
        key(SOFT_R);                                             // no: nothing changes
        waitFor(2);
        // The empty range 0..0 means the whole file must be unchanged.
        assertChangedOnlyIn(after, twDat(), 0, 0);
        choose(14);
        key(SOFT_L);
        waitFor(2);
        byte[] awards = twDat();
        assertChangedOnlyIn(after, awards, 76, 80, 235, 343);   // award bits, awards
        assertEquals(0, ResourceLoader.getShort(awards, 235));
        backTo(0);
    }

    /** Bytes outside the ranges {from, to, from, to, ...} are the same in a and b. */
    private static void assertChangedOnlyIn(byte[] a, byte[] b, int... ranges) {
        for (int i = 0; i < a.length; i++) {
            boolean inside = false;
            for (int r = 0; r < ranges.length; r += 2) {
                // Each range covers from up to, but not including, to.
                inside |= i >= ranges[r] && i < ranges[r + 1];
            }
            if (!inside) {
                assertEquals("byte " + i, a[i], b[i]);
            }
        }
    }

    /** edit, preview, confirm (back/fore animation, pop), and the look is stored. */
    @Test
    public void e_createAGolferPreviewConfirmAndStore() throws Exception {
        open(18);
        MenuScreen s = menu();
        // Soft key action 22 confirms and 23 previews; an edit makes preview come first.
        assertEquals(22, s.currentMenu.getSoftKeyAction(1));   // nothing edited: confirm
        key(RIGHT);                                              // gender
        key(DOWN);
        key(RIGHT);                                              // build
        key(DOWN);
        // LEFT from face 0 wraps to the last face, 5.
        key(LEFT);                                               // face: 0 -> 5
        assertEquals(1, s.gender);
        assertEquals(1, s.build);
        assertEquals(5, s.face);
        assertEquals(23, s.currentMenu.getSoftKeyAction(1));   // preview first
        key(SOFT_L);
        assertEquals(1, s.savedGender);
        assertEquals(5, s.savedFace);
        assertEquals(22, s.currentMenu.getSoftKeyAction(1));
        key(SOFT_L);                                             // confirm: back, fore, pop
        waitFor(0);
        byte[] data = twDat();
        // Bytes 24 to 26 hold the confirmed gender, build and face.
        assertEquals(1, data[24]);
        assertEquals(1, data[25]);
        assertEquals(5, data[26]);
        assertEquals(0, data[27]);

        // back (right soft key) with an unsaved edit asks first (dialog 31); yes stores it and leaves
        open(18);
        key(RIGHT);
        assertEquals(23, s.currentMenu.getSoftKeyAction(1));
        key(SOFT_R);
        assertSame(mobile.dialog, mobile.canvas.getCurrentScreen());
        key(SOFT_L);
        waitFor(0);
        assertEquals(0, mobile.profile.stageV);
        // RIGHT turned gender 1 back to 0, and yes on the dialog stored it.
        assertEquals(0, twDat()[24]);
    }

    // ---- the rules the jobs rest on ----

    /** Nine-hole rounds feed the nine-hole average and best nine, 18-hole rounds their own. */
    @Test
    public void ruleNineAndEighteenHoleRoundsKeepTheirOwnAverages() {
        CourseData p = mobile.profile;
        p.resetStatistics();
        Collision c = recorder();
        playRound(c, 1, FULL, holes(4, 4), false);              // 72
        playRound(c, 1, FULL, holes(5, 2), false);              // 87
        playRound(c, 1, 511, holes(5, 5), false);               // front nine: 45
        // The average is taken with integer division: (72 + 87) / 2 = 79, and 79 - 72 = 7. Only
        // the two 18-hole rounds count.
        assertEquals(7, p.averageRank(1));                      // (72 + 87) / 2 - 72
        // The only nine-hole round is 45 strokes against par 36.
        assertEquals(9, p.averageSum(1));                       // 45 - 36
        assertEquals(72, p.ranks[1]);                           // best round
        assertEquals(45, p.highs[1]);                           // best nine
        assertEquals(3, p.totalPlays[1]);
        assertEquals(0, p.winRate(1));
        // The drives add up to 9 + 9 + 5 = 23 fairways of 18 + 18 + 9 = 45, and 2300 / 45 gives
        // 51.
        assertEquals(51, p.hitRate(1));                        // 23 of 45 drives
    }

    /** The records and progress resets clear their own bytes of the 549-byte file and no other. */
    @Test
    public void ruleRecordsAndProgressResetsClearOnlyTheirPart() {
        CourseData p = mobile.profile;
        playRound(recorder(), 2, FULL, holes(4, 3), true);
        p.tileFlags[1][1][2] = 1;
        p.flags[1] = 4;
        p.readyFlag = 0;
        p.stageP = 1;
        p.fuel = -3;
        byte[] a = twDatAfterSave();
        p.resetRecords();
        byte[] b = twDatAfterSave();
        assertChangedOnlyIn(a, b, 86, 92, 343, 415);            // per-course flags, medals
        // tileFlags[1][1][2] is stored at 343 + 1 × 18 + 1 × 3 + 2 = 366.
        assertEquals(0, b[343 + 1 * 18 + 1 * 3 + 2]);
        p.resetProgress();
        byte[] e = twDat();
        assertChangedOnlyIn(b, e, 17, 24, 28, 86, 92, 235, 541, 549);   // the round and career
        // resetProgress sets readyFlag back to 1 (no saved round), even though the test had set it
        // to 0.
        assertEquals(1, e[545]);                                // readyFlag: no saved round
        assertEquals(0, e[18]);                                 // saved course
        assertEquals(0, ResourceLoader.getShort(e, 70));        // total to par
    }

    /** The created golfer's palette: four 96-byte bands from the gender's 13 pal.bin entries. */
    @Test
    public void rulePaletteOfTheCreatedGolfer() {
        byte[] bin = ResourceLoader.loadBytes("/pal.bin");
        byte[] pal = ShotController.loadPalette((byte)1, (byte)2, (byte)4, (byte)1);
        // 768 bytes in all; the four 96-byte bands fill bytes 0 to 383, and the rest stays zero.
        assertEquals(768, pal.length);
        // Gender 1's block starts at entry 1 × 13 = 13.
        int base = 13;
        // Offsets inside the block: body at 0, faces from 1, hair from 7, builds from 10; e.g.
        // face 4 is entry 13 + 1 + 4 = 18.
        assertBand(Sprite.extractPalette(bin, base + 1 + 4), pal, 0);       // face
        assertBand(Sprite.extractPalette(bin, base + 1 + 6 + 1), pal, 96);  // hair
        assertBand(Sprite.extractPalette(bin, base + 1 + 9 + 2), pal, 192); // build
        assertBand(Sprite.extractPalette(bin, base), pal, 288);             // body
        assertEquals(0, pal[400]);
    }

    private static void assertBand(byte[] src, byte[] pal, int at) {
        // Each band is compared at the same offsets in the source palette it came from.
        for (int i = at; i < at + 96; i++) {
            assertEquals("palette byte " + i, src[i], pal[i]);
        }
    }
}
