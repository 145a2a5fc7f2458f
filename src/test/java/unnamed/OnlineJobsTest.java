package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import TigerWoodsPGATOUR07.EASports.Mobile;

/**
 * Downloads, downloaded packs, the online account (with the nickname entry, the score after a
 * career and telling a friend) and "more games" through the MIDlet against the
 * stand-in server of stubs/ (compiled and started here on a free loopback port; the descriptor key
 * Online-Server points the game at it). The MIDlet shares this class loader, so its state is read
 * directly; input goes in as key presses. "More games" ends the MIDlet, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineJobsTest {

    private static Object server;
    private static Mobile mobile;

    @BeforeClass
    public static void start() throws Exception {
        File dir = Files.createTempDirectory("stub").toFile();
        // Compiles the server source into a temporary directory, which needs a JDK compiler; a
        // result of 0 means it compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), "stubs/GameServer.java"));
        // Loaded in its own class loader and reached only by reflection, so the test sources never
        // refer to GameServer.
        Class<?> c = new URLClassLoader(new URL[] {dir.toURI().toURL()}).loadClass("GameServer");
        server = c.getConstructor(File.class).newInstance(new File("src/main/resources"));
        // Port 0 lets start pick a free port, and the port it returns goes into the descriptor
        // below.
        int port = (Integer) c.getMethod("start", int.class).invoke(server, 0);
        File jad = new File(dir, "test.jad");
        try (FileWriter w = new FileWriter(jad)) {
            // Online-Server and the promo preview link both point at the local server, so no
            // request leaves the machine.
            w.write("MIDlet-1: Golf, , TigerWoodsPGATOUR07.EASports.Mobile\nMIDlet-Name: Golf\nTAF_MAX_DIGITS: 15\n"
                + "Online-Server: http://127.0.0.1:" + port + "\nPromo-Games: tet\n"
                + "Promo-tet-Preview: http://127.0.0.1:" + port + "/preview/tet\n");
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "TigerWoodsPGATOUR07.EASports.Mobile"});
        for (int i = 0; i < 100 && (mobile = (Mobile) MIDletBridge.getCurrentMIDlet()) == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(mobile);
        Thread.sleep(1000);
        ResourceLoader.deleteFile("vs.pak");         // packs of an earlier run
        ResourceLoader.deleteFile("jd.pak");
        // user.home is not replaced here, so the profile can survive an earlier run; the language
        // and sound prompts appear only while no language is stored.
        if (mobile.profile.language == 0) {
            key(-6);                 // language
            key(-6);                 // sound prompt
        }
        waitFor(() -> mobile.canvas.getCurrentScreen() == mobile.handler && MenuRun.entered(mobile) && menu().currentMenu != null
            && menu().currentMenu.groupId == 0, 200);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.getClass().getMethod("stop").invoke(server);
    }

    private static MenuScreen menu() {
        return mobile.handler.state;
    }

    private static void key(int code) throws Exception {
        // Keys go straight to the canvas here rather than through the emulator's display input as
        // in MenuRun.
        mobile.canvas.keyPressed(code);
        Thread.sleep(100);
        mobile.canvas.keyReleased(code);
        Thread.sleep(400);
    }

    interface Cond { boolean ok(); }

    private static void waitFor(Cond c, int tenths) throws Exception {
        for (int i = 0; i < tenths && !c.ok(); i++) {
            Thread.sleep(100);
        }
        // Checked once more after the loop, so a timeout fails here instead of going on silently.
        assertTrue(c.ok());
    }

    /** The dialog on top shows text id. */
    private static void dialogShows(int id) throws Exception {
        waitFor(() -> mobile.canvas.getCurrentScreen() == mobile.dialog, 150);
        assertEquals(id, text());
    }

    private static int text() throws Exception {
        // textId is declared on OverlayScreen, so it is looked up there; a lookup on the dialog's
        // own class would not find it.
        java.lang.reflect.Field f = OverlayScreen.class.getDeclaredField("textId");
        f.setAccessible(true);
        return ((Number) f.get(mobile.dialog)).intValue();
    }

    private static void mainMenuRow(int textId) throws Exception {
        // Each row search starts from the main menu, whatever screen the last test ended on.
        menu().openMainMenu(mobile);
        Thread.sleep(300);
        for (int i = 0; i < 20 && menu().currentMenu.getItemText(mobile.strings, menu().currentMenu.getSelected()).toString()
                 .indexOf(mobile.strings.getString(textId).toString()) < 0; i++) {
            key(-2);
        }
        key(-6);
    }

    @Test
    public void a_downloadsALockedGolferPackAndUnlocksOnlyIt() throws Exception {
        assertFalse(mobile.profile.ironFound[1]);
        mainMenuRow(21);                             // play: golfer/course set-up (group 7)
        assertEquals(7, menu().currentMenu.groupId);
        // The trial skips locked golfers when cycling; the full version's cycling stops on one.
        mobile.profile.topAll = 1;
        key(-2);
        key(-1);                                     // row 0 again: the soft key now offers the download
        key(-6);
        dialogShows(427);                            // network warning
        key(-6);
        // Accepts either screen, because the download can finish before the online screen is seen.
        waitFor(() -> mobile.canvas.getCurrentScreen() == mobile.onlineScreen || mobile.canvas.getCurrentScreen() == mobile.dialog, 50);
        dialogShows(295);                            // done
        assertTrue(ResourceLoader.fileExists("vs.pak"));
        assertTrue(mobile.profile.ironFound[1]);
        assertFalse(mobile.profile.ironFound[2]);
        assertFalse(mobile.fullVersion);
        // The golfer's sprite sets load from the pack.
        assertArrayEquals(ResourceLoader.loadBytes("tw_iron.spr"), ResourceLoader.loadBytes("vs/vs_iron.spr"));
        key(-6);
    }

    @Test
    public void b_deletesAPackTheSavedRoundUsesAndResetsTheRound() throws Exception {
        // A two-byte file is enough for refreshIron to count golfer 2 (jd) as present.
        ResourceLoader.writeFile("jd.pak", new byte[] {0, 0}, 2, false);
        mobile.profile.refreshIron();
        menu().openMainMenu(mobile);
        menu().switchGroup(mobile, 23);              // the trial removes the menu entry (436) to this list
        Thread.sleep(300);
        // Moves to the list entry whose id is 2, with at most 6 presses.
        for (int i = 0; i < 6 && menu().itemIds[menu().selectedIndex] != 2; i++) {
            key(-2);
        }
        mobile.profile.stageQ = 2;                   // the saved round plays golfer jd
        mobile.profile.mapId = 4;                    // and is in progress
        mobile.profile.topAll = 2;                   // jd is the chosen golfer
        key(-6);
        dialogShows(439);                            // delete, and the saved round with it
        key(-6);
        waitFor(() -> !ResourceLoader.fileExists("jd.pak"), 30);
        assertFalse(mobile.profile.ironFound[2]);
        // Deleting the pack the saved round uses puts mapId back to 1.
        assertEquals(1, mobile.profile.mapId);
        menu().openMainMenu(mobile);
        waitFor(() -> mobile.profile.topAll == 0, 30);   // the main menu moves a gone golfer to the first
    }

    @Test
    public void c_createsAnAccountRefusesAWrongPasswordAndChecksFields() throws Exception {
        mainMenuRow(346);                            // online (group 15)
        assertEquals(15, menu().currentMenu.groupId);
        key(-2);                                     // row 1: create account (group 17)
        key(-6);
        assertEquals(17, menu().currentMenu.groupId);
        CourseData p = mobile.profile;
        // The form fields are filled through the profile's buffers instead of typed; only the
        // birth date goes in by keypad.
        p.pathBuffer.append("Ann");
        p.infoBuffer.append("ann@example.org");
        p.labelBuffer.append("pw12");
        p.textBuffer.append("ann");
        key(-6);                                     // empty birth date
        dialogShows(427);
        key(-6);
        dialogShows(396);
        key(-6);
        for (int i = 0; i < 10 && menu().currentMenu.getSelected() != 8; i++) {
            key(-2);                                 // to the birth date field
        }
        // Key codes 50 to 53 are the keypad digits 2 to 5.
        key(50); key(51); key(52); key(53); key(50); key(51); key(52); key(53);   // birth date by keypad
        // Gives the keypad entry time to settle before the buffer is read.
        Thread.sleep(2200);
        assertEquals("23452345", p.keyBuffer.toString());
        key(-6);
        dialogShows(427);
        key(-6);
        dialogShows(295);                            // created
        assertEquals(1, p.stageU);
        key(-6);
        // log in with a wrong password
        p.stageU = 0;
        menu().switchGroup(mobile, 16);
        p.detailBuffer.append("Ann");
        p.statusBuffer.append("ann@example.org");
        p.outputBuffer.append("pw13");
        key(-6);
        dialogShows(427);
        key(-6);
        dialogShows(296);                            // refused
        assertEquals(0, p.stageU);
        key(-6);
    }

    @Test
    public void d_nicknameTakenLeadsToTheNicknameEntry() throws Exception {
        mainMenuRow(346);
        key(-2);
        key(-6);                                     // create account: nickname "ann" again
        CourseData p = mobile.profile;
        // The nickname buffer still holds "ann" from the last test; only the e-mail changes, so
        // the nickname is what the server refuses.
        p.infoBuffer.setLength(0);
        p.infoBuffer.append("bob@example.org");
        p.labelBuffer.append("pw12");
        key(-6);
        dialogShows(427);
        key(-6);
        dialogShows(296);                            // taken
        key(-6);
        waitFor(() -> mobile.canvas.getCurrentScreen() == mobile.handler && menu().currentMenu.groupId == 22, 50);
        // Key 53 is the keypad digit 5.
        key(53);                                     // a new nickname
        Thread.sleep(2200);
        key(-6);
        dialogShows(427);
        key(-6);
        dialogShows(295);                            // created
        assertEquals(1, p.stageU);
        key(-6);
    }

    /** Starts the career's target challenge, wins it as the last stage and confirms the result boxes. */
    private static void careerWon() throws Exception {
        mobile.profile.tutorialSeen = 0;             // the career's first stage: a target challenge
        mainMenuRow(32);                             // career (group 11)
        key(-6);
        if (mobile.canvas.getCurrentScreen() == mobile.dialog) {
            key(-6);                                 // the saved round is given up
        }
        // Waits up to 150 × 200 ms = 30 s for the game state, pressing fire whenever the hole card
        // is up and chargeLevel has reached 100.
        for (int i = 0; i < 150 && !(mobile.canvas.getCurrentScreen() == mobile.gameHandler && mobile.gameHandler.game.currentState == 5); i++) {
            if (mobile.canvas.getCurrentScreen() != mobile.gameHandler && mobile.gameHandler.game != null && mobile.gameHandler.game.chargeLevel == 100) {
                key(-5);                             // hole card
            }
            Thread.sleep(200);
        }
        mobile.profile.tutorialSeen = 2;             // played as the last stage
        mobile.gameHandler.game.hitHazard = false;
        mobile.gameHandler.game.nextState = 28;
        // Confirms each dialog in turn, at most 20 times, until the career-won dialog (305) is on
        // top.
        for (int i = 0; i < 20 && !(mobile.canvas.getCurrentScreen() == mobile.dialog && text() == 305); i++) {
            if (mobile.canvas.getCurrentScreen() == mobile.dialog) {
                key(-6);                             // stage won, records
            }
            Thread.sleep(300);
        }
        dialogShows(305);                            // career won (state 9)
        key(-6);
    }

    @Test
    public void e_scoreAfterTheCareerGoesOnlineOrTheOnlineMenuIsOffered() throws Exception {
        mobile.profile.stageU = 1;                   // logged in: Ann's e-mail is in the log-in form since the account test
        careerWon();
        dialogShows(295);                            // the stand-in took the score
        key(-6);
        // Logged out, the score cannot be sent, so the online menu (group 15) is offered instead.
        mobile.profile.stageU = 0;
        careerWon();
        waitFor(() -> mobile.canvas.getCurrentScreen() == mobile.handler && menu().currentMenu.groupId == 15, 50);
        waitFor(() -> Renderer.getInstance().menuGroup == 15, 20);   // with its own touch rows
    }

    @Test
    public void f_tellsAFriendTheNumberAndAShortOneIsRefused() throws Exception {
        mainMenuRow(346);
        key(-2);
        key(-2);
        key(-6);                                     // tell a friend (group 20)
        assertEquals(20, menu().currentMenu.groupId);
        // Key codes 49 and 50 are the keypad digits 1 and 2.
        key(49);
        key(50);
        key(-6);
        dialogShows(296);                            // "12" is too short
        key(-6);
        key(49);
        key(50);
        key(51);
        key(-6);
        dialogShows(295);                            // "123" sent
        key(-6);
    }

    @Test
    public void g_previewRequestsTheLinkAndEndsTheMidlet() throws Exception {
        mainMenuRow(302);                            // more games (group 12)
        assertEquals(12, menu().currentMenu.groupId);
        key(-6);                                     // preview
        dialogShows(385);
        key(-6);
        // The MIDlet's context is gone once it has ended; the g_ prefix keeps this test last,
        // since nothing can run after it.
        waitFor(() -> MIDletBridge.getMIDletContext(mobile) == null, 50);     // link requested, MIDlet ended
    }
}
