/*
 * Checks how ScheduleViews counts the current week from the term start in dateStartPref and what
 * its date text ends with. Also checks when it finds a visible class that carries alternate-week
 * classes.
 */
package com.talretra.classschedule.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talretra.classschedule.entity.Class;
import com.talretra.classschedule.entity.Schedules;
import com.talretra.classschedule.entity.SchedulesType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleViewsTest {

    private static final long DAY = 24 * 3600 * 1000L;

    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final ScheduleViews views = new ScheduleViews();

    @Test
    public void weekNumberCountsFromTheTermStartAndTheDateNamesToday() {
        long now = System.currentTimeMillis();
        AppPreferences.dateStartPref.putPreference(preferences, now);
        // The week number is the number of whole weeks since the start plus one: a start of now
        // gives 1, and 14 days back gives 14 / 7 + 1 = 3.
        assertEquals(1, views.getCurrentWeekNumber(preferences));
        AppPreferences.dateStartPref.putPreference(preferences, now - 14 * DAY);
        assertEquals(3, views.getCurrentWeekNumber(preferences));
        // A term that began 52 weeks ago, in the year before, counts on across the year end.
        AppPreferences.dateStartPref.putPreference(preferences, now - 364 * DAY);
        // 364 days is 52 whole weeks, which gives week 53.
        assertEquals(53, views.getCurrentWeekNumber(preferences));
        // A term that starts next week has not begun.
        AppPreferences.dateStartPref.putPreference(preferences, now + 7 * DAY);
        // A start in the future gives -1 instead of a week number.
        assertEquals(-1, views.getCurrentWeekNumber(preferences));

        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so dayOfWeek - 1 indexes
        // a string that begins with Sunday.
        assertTrue(views.getCurrentDateText().endsWith(" 星期" + "日一二三四五六".charAt(dayOfWeek - 1)));
    }

    @Test
    public void weekArrowsAreWantedOnlyForAShownClassWithOtherTimes() {
        Schedules schedules = SchedulesType.MIDDLE.schedules.getPreference(preferences);
        // The untouched MIDDLE template has no class with otherClass entries.
        assertFalse(views.hasVisibleOtherClass(schedules));
        Class cls = schedules.afternoon.sequence.get(1).curriculum.get(4);
        cls.otherClass = new ArrayList<>();
        // An empty otherClass list does not count; only a list with at least one entry does.
        assertFalse(views.hasVisibleOtherClass(schedules));
        cls.otherClass.add(new Class());
        assertTrue(views.hasVisibleOtherClass(schedules));

        // Hiding at any of the three levels makes the class count as invisible: the class itself,
        // its slot in the sequence, or the whole period.
        cls.hidden = true;
        assertFalse(views.hasVisibleOtherClass(schedules));
        cls.hidden = false;
        schedules.afternoon.sequence.get(1).hidden = true;
        assertFalse(views.hasVisibleOtherClass(schedules));
        schedules.afternoon.sequence.get(1).hidden = false;
        schedules.afternoon.hidden = true;
        assertFalse(views.hasVisibleOtherClass(schedules));
    }
}
