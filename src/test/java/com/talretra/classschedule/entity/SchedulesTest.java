/*
 * Exercises the timetable operations the editor saves through: copying an edit to classes of the
 * same name, resetting a template, clearing classes, hiding, and round-tripping through shared
 * text. Each test loads a Schedules from its SchedulesType's preference, changes it, stores it,
 * and reads it back to check what was kept. classAt picks a class by period, slot and weekday.
 * hidden asks a class whether it is hidden, given its weekday, period and slot.
 */
package com.talretra.classschedule.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The rules the editor's saves rest on, on timetables kept where the editor keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {

    /**
     * Set in setUp to the default preferences that the SchedulesType preferences read from.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void applyingToTheSameNameCopiesTheEditToThatNameOnly() {
        // Four cells are prepared: the one being edited, one with the same name, one with another
        // name, and one with an empty name.
        Schedules schedules = SchedulesType.MIDDLE.schedules.getPreference(prefs);
        Class edited = classAt(schedules.forenoon, 0, 0);
        Class sameName = classAt(schedules.evening, 1, 6);
        Class otherName = classAt(schedules.afternoon, 0, 3);
        Class blank = classAt(schedules.morning, 0, 1);
        sameName.name = "数学";
        otherName.name = "语文";
        blank.name = "";

        // as the editor's class dialog listener saves with "apply to the same name" checked
        edited.name = "数学";
        edited.colorText = Color.RED;
        edited.colorBackground = Color.CYAN;
        // This follows the editor listener's sequence: the id is generated, the data is copied to
        // same-named classes, and then the timetable is stored.
        edited.generateId();
        schedules.setAllSameNameClassData(edited);
        SchedulesType.MIDDLE.schedules.putPreference(prefs, schedules);

        Schedules stored = SchedulesType.MIDDLE.schedules.getPreference(prefs);
        // The copy reaches the 数学 class in another period but leaves the 语文 class at the default
        // text colour.
        assertEquals(Color.RED, classAt(stored.evening, 1, 6).colorText);
        assertEquals(Color.CYAN, classAt(stored.evening, 1, 6).colorBackground);
        assertEquals(Title.DEFAULT_COLOR_TEXT, classAt(stored.afternoon, 0, 3).colorText);

        // an empty name is saved on its cell alone
        Class emptied = classAt(stored.afternoon, 0, 3);
        emptied.name = "";
        emptied.colorText = Color.BLUE;
        // With an empty name, nothing is copied to the other blank-named cell.
        stored.setAllSameNameClassData(emptied);
        assertEquals(Title.DEFAULT_COLOR_TEXT, classAt(stored.morning, 0, 1).colorText);
    }

    @Test
    public void resetRestoresEachTemplatesTitlesAndSlotsAndKeepsTheClasses() {
        for (SchedulesType type : SchedulesType.values()) {
            Schedules schedules = type.schedules.getPreference(prefs);
            // A second read is left unchanged and serves as the reference for the template's
            // values.
            Schedules template = type.schedules.getPreference(prefs);
            schedules.weeks.get(0).name = "周一";
            schedules.weeks.get(0).hidden = true;
            schedules.morning.colorText = Color.RED;
            schedules.forenoon.hidden = true;
            schedules.forenoon.sequence.get(0).hidden = true;
            classAt(schedules.forenoon, 0, 0).name = "语文";

            // reset stores the result itself, so the check reads it back from the preferences.
            schedules.reset(prefs, type);

            Schedules stored = type.schedules.getPreference(prefs);
            assertEquals(7, stored.weeks.size());
            for (int day = 0; day < 7; day++) {
                assertEquals(type + " day " + day, template.weeks.get(day).hidden, stored.weeks.get(day).hidden);
            }
            // The weekday names, colours, hidden flags and slot counts of 3, 5, 5 and 3 come back
            // from the template, while the 语文 class stays.
            assertEquals("星期一", stored.weeks.get(0).name);
            assertEquals(Title.DEFAULT_COLOR_TEXT, stored.morning.colorText);
            assertFalse(stored.forenoon.hidden);
            assertFalse(stored.forenoon.sequence.get(0).hidden);
            assertEquals(template.evening.hidden, stored.evening.hidden);
            assertEquals(type + " slots", 3, stored.morning.sequence.size());
            assertEquals(5, stored.forenoon.sequence.size());
            assertEquals(5, stored.afternoon.sequence.size());
            assertEquals(3, stored.evening.sequence.size());
            assertEquals(template.morning.sequence.get(0).name, stored.morning.sequence.get(0).name);
            assertEquals("语文", classAt(stored.forenoon, 0, 0).name);
        }
    }

    @Test
    public void clearingEmptiesEveryClassAndKeepsTheTitles() {
        Schedules schedules = SchedulesType.CUSTOM.schedules.getPreference(prefs);
        Title[] periods = {schedules.morning, schedules.forenoon, schedules.afternoon, schedules.evening};
        for (Title period : periods) {
            Class clazz = classAt(period, 1, 6);
            clazz.name = "体育";
            clazz.teacherName = "王老师";
            // Every period gets a class with a name, a teacher and one alternate class in slot 1
            // on day 6.
            clazz.otherClass = Collections.singletonList(new Class());
        }
        schedules.weeks.get(6).hidden = true;
        schedules.afternoon.name = "下午课";

        // resetClass empties the classes to null but keeps week and period settings, such as the
        // hidden Sunday and the renamed afternoon.
        schedules.resetClass(prefs, SchedulesType.CUSTOM);

        Schedules stored = SchedulesType.CUSTOM.schedules.getPreference(prefs);
        for (Title period : new Title[]{stored.morning, stored.forenoon, stored.afternoon, stored.evening}) {
            assertNull(classAt(period, 1, 6).name);
            assertNull(classAt(period, 1, 6).teacherName);
            assertNull(classAt(period, 1, 6).otherClass);
        }
        assertTrue(stored.weeks.get(6).hidden);
        assertEquals("下午课", stored.afternoon.name);
    }

    @Test
    public void aHiddenTitleHidesTheClassesUnderItAndStaysHidden() {
        Schedules schedules = SchedulesType.MIDDLE.schedules.getPreference(prefs);
        schedules.weeks.get(2).hidden = true;
        schedules.forenoon.sequence.get(1).hidden = true;
        schedules.evening.hidden = true;
        schedules.afternoon.hiddenText = true;
        SchedulesType.MIDDLE.schedules.putPreference(prefs, schedules);

        Schedules stored = SchedulesType.MIDDLE.schedules.getPreference(prefs);
        // A hidden weekday hides day 2, a hidden slot hides all of slot 1, and a hidden period
        // hides everything in the evening.
        assertTrue(hidden(stored, stored.forenoon, 0, 2));
        assertTrue(hidden(stored, stored.forenoon, 1, 0));
        assertTrue(hidden(stored, stored.evening, 0, 0));
        assertTrue(stored.evening.sequence.get(0).getHidden(stored.evening));
        assertFalse(hidden(stored, stored.forenoon, 0, 0));
        assertFalse(hidden(stored, stored.afternoon, 0, 0)); // hiding a period's label leaves its classes
        assertTrue(stored.afternoon.hiddenText);
        assertFalse(stored.afternoon.hidden);
    }

    @Test
    public void sharedTextKeepsQuotesBackslashesAndBracesInNames() throws Exception {
        // The name mixes quotes, backslashes, braces and brackets, which the text format must
        // carry without change.
        String name = "他说\"好\" C:\\课\\ {\"a\"} [\"b\"]";
        Schedules schedules = SchedulesType.MIDDLE.schedules.getPreference(prefs);
        classAt(schedules.forenoon, 0, 0).name = name;
        SchedulesType.MIDDLE.schedules.putPreference(prefs, schedules);
        Person person = new Person();
        person.name = name;
        SchedulesType.MIDDLE.persons.putPreference(prefs, new java.util.ArrayList<>(Collections.singletonList(person)));

        String text = SchedulesType.MIDDLE.formatSchedulesType(prefs);
        // MIDDLE's stored timetable is overwritten with UNIVERSITY's, so the later values can only
        // have come back from the text.
        SchedulesType.MIDDLE.schedules.putPreference(prefs, SchedulesType.UNIVERSITY.schedules.getPreference(prefs));
        // loadSchedulesType recognises the type from the text and restores both the class name and
        // the person's name.
        assertEquals(SchedulesType.MIDDLE, SchedulesType.loadSchedulesType(text, prefs));
        assertEquals(name, classAt(SchedulesType.MIDDLE.schedules.getPreference(prefs).forenoon, 0, 0).name);
        assertEquals(name, SchedulesType.MIDDLE.persons.getPreference(prefs).get(0).name);
    }

    /**
     * Slot indexes the period's sequence and day indexes the slot's curriculum.
     */
    private static Class classAt(Title period, int slot, int day) {
        return period.sequence.get(slot).curriculum.get(day);
    }

    private static boolean hidden(Schedules schedules, Title period, int slot, int day) {
        Sequence sequence = period.sequence.get(slot);
        // The class decides its hidden state from its weekday title, its period and its slot.
        return sequence.curriculum.get(day).getHidden(schedules.weeks.get(day), period, sequence);
    }
}
