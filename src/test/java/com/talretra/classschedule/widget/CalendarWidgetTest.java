/*
 * Robolectric tests for the month-calendar widget, driven through WidgetHost. They store birthdays
 * and national holidays with the app's Util classes, place the widget, and read back its title,
 * day numbers, text colours and the drawable behind each day cell. Cells are looked up by resource
 * names built from grid row and column, so cellOf and id must match the layout's naming. The first
 * test uses the current month and follows month paging, the midnight alarm, and the launch path
 * through ActivityAccess into ActivityCalendar and the settings screen. The second checks February
 * and January 2024 in detail.
 */
package com.talretra.classschedule.widget;

import static com.talretra.classschedule.widget.WidgetHost.host;
import static com.talretra.classschedule.widget.WidgetHost.tap;
import static com.talretra.classschedule.widget.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.activity.ActivityAccess;
import com.talretra.classschedule.activity.ActivityCalendar;
import com.talretra.classschedule.activity.ActivityCalendarWidgetSetting;
import com.talretra.classschedule.entity.Birthday;
import com.talretra.classschedule.entity.NationalHoliday;
import com.talretra.classschedule.entity.UtilNationalHoliday;
import com.talretra.classschedule.entity.UtilBirthday;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class CalendarWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The cell of a day in a month grid that starts on Sunday: {row, column}. */
    private static int[] cellOf(Calendar day) {
        // Works on a clone, so the caller's calendar keeps its day.
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The first day's offset from Sunday plus the day number minus one. In February 2024 the
        // 1st is a Thursday (DAY_OF_WEEK 5, offset 4), so the 10th gives 4 + 9 = 13, which is row
        // 1, column 6.
        int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        return new int[]{index / 7, index % 7};
    }

    private int id(String prefix, int[] cell, String suffix) {
        // Builds names such as "tv_" + 1 + 6 + "0" = "tv_160". A name the layout lacks yields 0
        // from getIdentifier.
        return app.getResources().getIdentifier(prefix + cell[0] + cell[1] + suffix, "id", app.getPackageName());
    }

    private int background(int widgetId, int[] cell) {
        // The drawable's shadow reports the resource it was inflated from, which is what gets
        // compared against the R.drawable constants.
        return shadowOf(host().getViewFor(widgetId).findViewById(id("ll_", cell, "")).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsThisMonthWithTodayAndBirthdaysItsButtonsChangeTheMonthAndDaysOpenTheCalendar() {
        Calendar today = Calendar.getInstance();
        Calendar birthday = (Calendar) today.clone();
        // The birthday is the 10th, or the 11th when today is the 10th, so its cell never
        // coincides with today's. Both days exist in every month.
        birthday.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10);
        Birthday person = new Birthday();
        person.setName("小明");
        person.setBirthdaySolar(String.format(UtilBirthday.FORMAT, birthday));
        new UtilBirthday(app).save(person);

        // The data is stored before the widget is placed, so the first draw already includes the
        // birthday.
        int id = host().createWidget(CalendarWidget.class, R.layout.widget_calendar_layout_collapsed);
        // Calendar.MONTH counts from zero, hence the + 1; for example "2024年2月".
        String thisMonth = String.format("%1$tY年%2$d月", today, today.get(Calendar.MONTH) + 1);
        assertEquals(thisMonth, text(id, R.id.tv_title).getText().toString());
        assertEquals("日", text(id, R.id.tv_w0).getText().toString());
        int[] todayCell = cellOf(today);
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), text(id, id("tv_", todayCell, "0")).getText().toString());
        // The cell's second line, which holds text such as a festival name in the other test, must
        // not be blank.
        assertTrue(text(id, id("tv_", todayCell, "1")).getText().length() > 0);
        assertEquals(R.drawable.bg_calendar_today, background(id, todayCell));
        assertEquals(R.drawable.bg_calendar_day_b, background(id, cellOf(birthday)));

        tap(id, R.id.iv_next);
        Calendar month = (Calendar) today.clone();
        // Setting day 1 before adding a month stops a day such as the 31st from clamping or
        // spilling into another month. Year changes are carried into %tY.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, 1);
        assertEquals(String.format("%1$tY年%2$d月", month, month.get(Calendar.MONTH) + 1), text(id, R.id.tv_title).getText().toString());
        tap(id, R.id.iv_pre);
        tap(id, R.id.iv_pre);
        // One step forward and two back leaves the previous month.
        month.add(Calendar.MONTH, -2);
        assertEquals(String.format("%1$tY年%2$d月", month, month.get(Calendar.MONTH) + 1), text(id, R.id.tv_title).getText().toString());
        tap(id, R.id.iv_today);
        assertEquals(thisMonth, text(id, R.id.tv_title).getText().toString());

        // At midnight the alarm redraws this month.
        tap(id, R.id.iv_next);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Sending the pending intent's saved broadcast stands in for the alarm firing. The widget
        // had been left on next month and must come back to this one.
        app.sendBroadcast(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        TestUtil.settle(0);
        assertEquals(thisMonth, text(id, R.id.tv_title).getText().toString());

        // A day opens the calendar on that day, now and then by way of the launch screen.
        Intent opened = null;
        // Taps again until a tap launches ActivityAccess, which throughAccess expects. A tap that
        // starts nothing leaves opened null and the loop carries on, up to 40 taps. Each tap
        // already waits past the widget's 200 ms tap filter.
        for (int i = 0; i < 40 && (opened == null || !opened.getComponent().getClassName().equals(ActivityAccess.class.getName())); i++) {
            tap(id, id("ll_", cellOf(birthday), ""));
            opened = shadowOf(app).getNextStartedActivity();
        }
        Intent calendar = WidgetHost.throughAccess(opened);
        assertEquals(ActivityCalendar.class.getName(), calendar.getComponent().getClassName());
        // The month extra counts from zero, like Calendar.MONTH.
        assertEquals(birthday.get(Calendar.YEAR), calendar.getIntExtra("year", -1));
        assertEquals(birthday.get(Calendar.MONTH), calendar.getIntExtra("month", -1));
        assertEquals(birthday.get(Calendar.DAY_OF_MONTH), calendar.getIntExtra("day", -1));
        // The intent is built into a real ActivityCalendar to show that the date extras select the
        // day displayed, e.g. "2024年02月14日…" with two-digit month and day.
        Activity calendarScreen = Robolectric.buildActivity(ActivityCalendar.class, calendar).setup().get();
        TestUtil.settle(0);
        assertTrue(((TextView) calendarScreen.findViewById(R.id.main_tv_date_solar)).getText().toString()
                .startsWith(String.format("%1$tY年%<tm月%<td日", birthday)));

        tap(id, R.id.iv_setter);
        // throughAccess runs the launch screen and ActivityMain, and hands back the screen finally
        // started.
        Intent screen = WidgetHost.throughAccess(shadowOf(app).getNextStartedActivity());
        assertEquals(ActivityCalendarWidgetSetting.class.getName(), screen.getComponent().getClassName());
        assertEquals(-1, screen.getIntExtra("resumeType", 0)); // the launch's extras are passed on, as to the calendar
    }

    private static long at(int month, int day, int hour) {
        // clear() zeroes every field, including seconds and milliseconds. Times are in the default
        // zone, the year is fixed at 2024, and the month counts from zero.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    /** A holiday on its first day (a UTC date) from 00:00 of that day to the last moment of its last day. */
    private void storeHoliday(int type, int month, int firstDay, int lastDay) {
        NationalHoliday holiday = new NationalHoliday();
        holiday.setType(type);
        // The holiday's own date is kept as UTC midnight, while its start and end use local time
        // from at().
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(2024, month, firstDay);
        holiday.setHoliday(utc.getTimeInMillis());
        holiday.setHolidayStart(at(month, firstDay, 0));
        // Midnight after the last day minus 1 ms. For 10–17 February the end is the last
        // millisecond of the 17th, so the 18th lies outside.
        holiday.setHolidayEnd(at(month, lastDay + 1, 0) - 1);
        new UtilNationalHoliday(app).save(holiday);
    }

    @Test
    public void aMonthGridMarksWeekendsOtherMonthsFestivalsBirthdaysRestAndWorkDays() {
        Birthday person = new Birthday();
        // 14 February 2024 is index 4 + 13 = 17, which is cell {2, 3}, inside the Spring Festival
        // rest days.
        person.setBirthdaySolar("1996年02月14日"); // marked every year
        new UtilBirthday(app).save(person);
        storeHoliday(0, Calendar.FEBRUARY, 10, 17); // Spring Festival rest days
        storeHoliday(1, Calendar.FEBRUARY, 4, 4); // a Sunday worked instead
        storeHoliday(0, Calendar.JANUARY, 1, 1); // New Year's Day, after the grid's 2023-12-31
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        int id = host().createWidget(CalendarWidget.class, R.layout.widget_calendar_layout_collapsed);
        // March 2024 is stored as the shown month. The previous-month tap then redraws from that
        // stored month and lands on February.
        CalendarWidgetConfig.monthPreference.putPreference(preferences, new com.coolerfall.widget.lunar.Month(2024, Calendar.MARCH, 1, 6));
        tap(id, R.id.iv_pre);

        assertEquals("2024年2月", text(id, R.id.tv_title).getText().toString());
        // Sunday first: 2024-01-28 opens the grid, 2024-02-01 is a Thursday.
        assertEquals("28", text(id, R.id.tv_000).getText().toString());
        // The 28th belongs to January, so it takes the colour that the 1 March cell also gets
        // below.
        assertEquals(0xFFBBBBBB, text(id, R.id.tv_000).getCurrentTextColor());
        assertEquals("1", text(id, R.id.tv_040).getText().toString());
        assertEquals(0xFF333333, text(id, R.id.tv_040).getCurrentTextColor());
        // Cell {4, 5} is index 33, which would be day 30; February 2024 has 29 days, so this is 1
        // March.
        assertEquals(0xFFBBBBBB, text(id, R.id.tv_450).getCurrentTextColor()); // 2024-03-01
        // 2024-02-10, a Saturday: the Spring Festival.
        assertEquals("10", text(id, R.id.tv_160).getText().toString());
        assertEquals(0xFFE57373, text(id, R.id.tv_160).getCurrentTextColor());
        assertEquals("春节", text(id, R.id.tv_161).getText().toString());
        assertEquals(0xFFE53935, text(id, R.id.tv_161).getCurrentTextColor());
        // Cell {2, 0} is index 14, that is 11 February.
        assertEquals("初二", text(id, R.id.tv_201).getText().toString());

        // Traced with offset 4: {0,3} is 31 January, a plain day; {1,0} is 4 February, the worked
        // Sunday; {1,6} is the 10th, a rest day; {2,3} is the 14th, rest plus birthday; {2,6} is
        // the 17th, the last rest day; {3,0} is the 18th, a plain day again.
        int[][] cells = {{0, 3}, {1, 0}, {1, 6}, {2, 3}, {2, 6}, {3, 0}};
        int[] backgrounds = {R.drawable.bg_calendar_day, R.drawable.bg_calendar_day_hw, R.drawable.bg_calendar_day_hr,
                R.drawable.bg_calendar_day_hrb, R.drawable.bg_calendar_day_hr, R.drawable.bg_calendar_day};
        for (int i = 0; i < cells.length; i++) {
            assertEquals("cell " + cells[i][0] + cells[i][1], backgrounds[i], background(id, cells[i]));
        }

        tap(id, R.id.iv_pre);
        assertEquals("2024年1月", text(id, R.id.tv_title).getText().toString());
        // 1 January 2024 is a Monday, so the grid opens on 31 December at {0, 0}. New Year's Day
        // sits at {0, 1} and the 2nd at {0, 2} is a plain day again.
        assertEquals(R.drawable.bg_calendar_day_hr, background(id, new int[]{0, 1}));
        assertEquals(R.drawable.bg_calendar_day, background(id, new int[]{0, 2}));
    }
}
