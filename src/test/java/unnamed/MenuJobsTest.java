package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MenuRun.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menu jobs as a new user runs them: main menu, options, help and about by keys and by touch,
 * then the rules they rest on (option cycling and cancel). One MIDlet runs
 * headless for the class; the quit job is in QuitJobTest, since it ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    /**
     * Every test in this class shares this one MIDlet and runs in name order, so each test must
     * end back on the main menu (group 0) for the next one to start there.
     */
    @BeforeClass
    public static void startTheMidlet() throws Exception {
        start();
    }

    @Test
    public void a_mainMenuShowsItsRowsAndSoftKeys() throws Exception {
        waitFor(0);
        assertEquals(0, Renderer.getInstance().menuGroup);
        // No saved round: row 0 (resume) is hidden and row 1 (quick play) is selected.
        assertEquals(1, menu().firstRow);
        assertEquals(1, menu().currentMenu.getSelected());
        assertEquals(140, mobile.leftIndex);
        assertEquals(12, mobile.rightIndex);
        boolean promo = false;
        for (int i = 0; i < menu().currentMenu.getItemCount(); i++) {
            StringBuffer text = menu().currentMenu.getItemText(mobile.strings, i);
            // Rows are compared by reference: a row counts only if its text is the very buffer the
            // string table returns for that id.
            promo |= text == mobile.strings.getString(302);
            assertFalse(text == mobile.strings.getString(401));
        }
        // The promo row shows exactly when promoMode is nonzero, and string 401 never shows on
        // this menu.
        assertEquals(mobile.promoMode != 0, promo);
        assertEquals(1, menu().soundOption);
        key(DOWN);
        assertEquals(2, menu().currentMenu.getSelected());
        assertEquals(13, mobile.leftIndex);
        // Puts the selection back on row 1 so that the next test finds the main menu as this one
        // did.
        key(UP);
    }

    @Test
    public void b_touchRowsSlidersAndSoftKeys() throws Exception {
        waitFor(0);
        int row = 0;
        // Counts visible rows from firstRow down to the options row, since a touch row's id is
        // 1000 plus its visible position, not its item index.
        while (menu().currentMenu.getItemText(mobile.strings, menu().firstRow + row) != mobile.strings.getString(23)) {
            row++;
        }
        tap(1000 + row);            // the first tap selects a row ...
        tap(1000 + row);            // ... the second runs it
        waitFor(1);
        tap(1056);                  // lower arrow: next row
        assertEquals(1, menu().currentMenu.getSelected());
        tap(1091);                  // a tap on the selected row changes it: vibration
        assertEquals(0, menu().vibrateOption);
        assertFalse(SoundPlayer2.vibrateEnabled);
        tap(1090);
        tap(1090);                  // sound, selected by the first tap
        assertEquals(0, menu().soundOption);
        tap(1054);                  // right soft key: cancel
        waitFor(0);
    }

    @Test
    public void c_optionsSaveToTwDat() throws Exception {
        open(23);
        waitFor(1);
        key(RIGHT);                 // sound off ...
        assertEquals(0, menu().soundOption);
        assertFalse(SoundPlayer2.sfxEnabled);
        key(RIGHT);                 // on again: the option sound (effect 9, sound9.mid) plays
        assertEquals(9, ResourceManager.getSoundPlayer().currentSound);
        byte vibration = mobile.profile.vibration;
        String text = mobile.strings.getString(23).toString();
        key(DOWN);
        key(RIGHT);                 // vibration
        // From the vibration row (row 1), five DOWN presses reach row 6, the language row.
        for (int i = 0; i < 5; i++) {
            key(DOWN);
        }
        key(RIGHT);                 // language 1 -> 2
        key(SOFT_L);                // save
        waitFor(0);
        assertEquals(2, mobile.profile.language);
        // Vibration is 0 or 1, so the toggled value is 1 - old.
        assertEquals(1 - vibration, mobile.profile.vibration);
        // Compared by contents, because the saved language change reloads the texts.
        assertFalse(text.equals(mobile.strings.getString(23).toString()));   // language 2's texts
        // A new CourseData reads tw.dat back, so this checks what was written rather than the live
        // profile.
        CourseData stored = new CourseData();
        assertTrue(stored.loadState());
        assertEquals(2, stored.language);
        assertEquals(1 - vibration, stored.vibration);
        assertEquals(1, stored.soundEnabled);
    }

    @Test
    public void d_helpTopicsByKeysAndSwipes() throws Exception {
        open(542);
        waitFor(6);
        assertEquals(mobile.strings.getString(59), field(menu(), "headerText"));
        key(RIGHT);
        assertEquals(mobile.strings.getString(57), field(menu(), "headerText"));
        swipe(200, 250, -100, 0);   // a swipe to the left is LEFT
        // The swipe went back from the second topic (57) to the first (59), so LEFT now wraps to
        // the last one.
        key(LEFT);                  // wraps to the last topic
        assertEquals(mobile.strings.getString(370), field(menu(), "headerText"));
        key(SOFT_R);
        waitFor(0);
    }

    @Test
    public void e_aboutShowsTheVersion() throws Exception {
        open(25);
        waitFor(14);
        String about = field(menu(), "versionText").toString();
        // The text is passed as the failure message, so a mismatch shows the actual about line.
        assertTrue(about, about.startsWith(mobile.strings.getString(150) + " 1.0.0~"));
        key(SOFT_R);
        waitFor(0);
    }

    @Test
    public void ruleOptionsWrapAndCancelRestoresEveryOption() throws Exception {
        open(23);
        waitFor(1);
        key(UP);                    // rows wrap: up from the first is the language row
        assertEquals(6, menu().currentMenu.getSelected());
        int language = mobile.profile.language;
        // Stepping LEFT as many times as the language number passes 1 and wraps to 5, e.g. after
        // the options test 2 -> 1 -> 5.
        for (int i = 0; i < language; i++) {
            key(LEFT);
        }
        assertEquals(5, menu().languageIndex);     // 1 - 1 wraps to 5
        key(RIGHT);
        assertEquals(1, menu().languageIndex);
        key(UP);
        key(RIGHT);                 // units
        // hintLevel is 0 or 1, and RIGHT on the units row toggles optionF to the other value.
        assertEquals(1 - mobile.profile.hintLevel, menu().optionF);
        key(DOWN);
        // The first DOWN goes from the units row (5) to language (6), and the second wraps to row
        // 0.
        key(DOWN);                  // down from the last row is the sound row
        assertEquals(0, menu().currentMenu.getSelected());
        key(RIGHT);                 // sound off
        key(DOWN);
        key(RIGHT);                 // vibration
        assertFalse(SoundPlayer2.sfxEnabled);
        key(SOFT_R);                // cancel: nothing changes
        waitFor(0);
        // Cancel puts every option back to the profile's values, including the sound and vibration
        // flags changed live.
        assertEquals(language, menu().languageIndex);
        assertEquals(mobile.profile.hintLevel, menu().optionF);
        assertEquals(1, menu().soundOption);
        assertTrue(SoundPlayer2.sfxEnabled);
        assertEquals(mobile.profile.vibration, menu().vibrateOption);
        assertEquals(mobile.profile.vibration == 1, SoundPlayer2.vibrateEnabled);
    }

    @Test
    public void ruleHelpTextScrollsDownToItsLastLine() throws Exception {
        open(542);
        waitFor(6);
        StringBuffer body = (StringBuffer)field(menu(), "headerSubText");
        // Each appended "~i" piece should add a line, which gives the topic more than 40 lines.
        for (int i = 0; i < 40; i++) {
            body.append('~').append(i);
        }
        key(RIGHT);
        // The topic is laid out when it is shown, so leaving and coming back makes the box take
        // the longer buffer.
        key(LEFT);                  // the topic again, now 40 lines longer
        TextFont box = menu().font;
        java.util.Vector lines = (java.util.Vector)field(box, "lines");
        assertTrue(lines.size() > 40);
        // 25 presses are more than the scroll range, so the box must stop on its last line rather
        // than go past it.
        for (int i = 0; i < 25; i++) {
            key(DOWN);
        }
        int first = ((Integer)field(box, "firstLine")).intValue();
        // Lines visible = (listHeight - box.height) / lineHeight + 1, and at the bottom the first
        // shown line plus that count equals the line total.
        int shown = (menu().listHeight - box.height) / box.lineHeight + 1;
        assertEquals(lines.size(), first + shown);
        key(SOFT_R);
        waitFor(0);
    }
}
