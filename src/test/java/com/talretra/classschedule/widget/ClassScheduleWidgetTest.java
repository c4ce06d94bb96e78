/*
 * Robolectric tests for the weekly timetable widget, placed through WidgetHost after a timetable
 * has been written to preferences. storeMondayClass sets the term start and fills the first
 * forenoon lesson of the current schedule type's template, which the widget shows in tv_3_1 with
 * its row label in tv_3_0. The tests follow the title's week number through paging, an
 * editor-style save with requestUpdate, the midnight alarm and the settings button. They also
 * check a term begun 364 days back, classes for odd and even weeks, that text shows whole at three
 * placed sizes, and which colours each theme applies.
 */
package com.talretra.classschedule.widget;

import static com.talretra.classschedule.widget.WidgetHost.host;
import static com.talretra.classschedule.widget.WidgetHost.tap;
import static com.talretra.classschedule.widget.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.activity.ActivityClassWidgetSetting;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.entity.Class;
import com.talretra.classschedule.entity.Schedules;
import com.talretra.classschedule.entity.SchedulesType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class ClassScheduleWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /** Term starts this week; stores the template with the given Monday first-lesson class. */
    private Schedules storeMondayClass(Class monday) {
        // A term starting now makes the current week week 1.
        AppPreferences.dateStartPref.putPreference(preferences, System.currentTimeMillis());
        // The stored schedule type decides which template preference is read and written back, so
        // the widget reads the same entry the test changes.
        SchedulesType type = AppPreferences.scheduleTypePref.getPreference(preferences);
        Schedules schedules = type.schedules.getPreference(preferences);
        schedules.forenoon.sequence.get(0).curriculum.set(0, monday);
        type.schedules.putPreference(preferences, schedules);
        // The same object is returned, so a test can change it and store it again.
        return schedules;
    }

    private static Class lesson(String name, int colorText) {
        // Only the name and text colour are set; other fields keep the Class defaults.
        Class lesson = new Class();
        lesson.name = name;
        lesson.colorText = colorText;
        return lesson;
    }

    @Test
    public void showsThisWeeksTimetableAndItsButtonsChangeTheWeekRedrawAndOpenTheSettings() {
        Schedules schedules = storeMondayClass(lesson("语文", 0xFFAA0000));
        int id = host().createWidget(ClassScheduleWidget.class, R.layout.widget_class_layout);

        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday = 1, so subtracting one indexes this Sunday-first array.
        String thisWeek = String.format("第1周 (%s)", new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"}[now.get(Calendar.DAY_OF_WEEK) - 1]);
        assertEquals(thisWeek, text(id, R.id.tv_title).getText().toString());
        // Zero-padded, dot-separated date, e.g. "2024.02.10".
        assertEquals(String.format("%1$tY.%<tm.%<td", now), text(id, R.id.tv_date).getText().toString());
        assertEquals("星期一", text(id, R.id.tv_w_0).getText().toString());
        assertEquals("第一节", text(id, R.id.tv_3_0).getText().toString());
        assertEquals("语文", text(id, R.id.tv_3_1).getText().toString());
        assertEquals(0xFFAA0000, text(id, R.id.tv_3_1).getCurrentTextColor());

        tap(id, R.id.iv_next);
        // Only the current week's title carries the weekday in brackets.
        assertEquals("第2周", text(id, R.id.tv_title).getText().toString());
        tap(id, R.id.iv_pre);
        assertEquals(thisWeek, text(id, R.id.tv_title).getText().toString());
        tap(id, R.id.iv_next);
        tap(id, R.id.iv_today);
        assertEquals(thisWeek, text(id, R.id.tv_title).getText().toString());

        // The editor saves and asks the widget to redraw.
        schedules.forenoon.sequence.get(0).curriculum.get(0).name = "数学";
        // The widget shows the change only after requestUpdate and the settle that follows it.
        AppPreferences.scheduleTypePref.getPreference(preferences).schedules.putPreference(preferences, schedules);
        ClassScheduleWidget.requestUpdate(app);
        TestUtil.settle(0);
        assertEquals("数学", text(id, R.id.tv_3_1).getText().toString());

        // At midnight the alarm redraws this week and sets the next alarm.
        tap(id, R.id.iv_next);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm midnight = alarms.getNextScheduledAlarm();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(midnight.triggerAtTime);
        // Hour, minute and second sum to zero only when the alarm is set for exactly 00:00:00.
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY) + next.get(Calendar.MINUTE) + next.get(Calendar.SECOND));
        // The midnight must be the next one, later than now and no more than 24 hours ahead.
        assertTrue(midnight.triggerAtTime > System.currentTimeMillis() && midnight.triggerAtTime <= System.currentTimeMillis() + 86400000L);
        app.sendBroadcast(shadowOf(midnight.operation).getSavedIntent());
        TestUtil.settle(0);
        assertEquals(thisWeek, text(id, R.id.tv_title).getText().toString());
        // Firing the alarm sets the next one, and a single scheduled alarm remains.
        assertEquals(1, alarms.getScheduledAlarms().size());

        tap(id, R.id.iv_setter);
        Intent screen = WidgetHost.throughAccess(shadowOf(app).getNextStartedActivity());
        assertEquals(ActivityClassWidgetSetting.class.getName(), screen.getComponent().getClassName());
        assertEquals(-1, screen.getIntExtra("resumeType", 0)); // the launch's extras are passed on
    }

    @Test
    public void aTermThatBeganInTheYearBeforeCountsItsWeeksOnAcrossTheYearEnd() {
        storeMondayClass(lesson("语文", 0xFFAA0000));
        // This overwrites the start that storeMondayClass set; 364 days is 52 whole weeks, so
        // today is week 53.
        AppPreferences.dateStartPref.putPreference(preferences, System.currentTimeMillis() - 364 * 24 * 3600 * 1000L);
        int id = host().createWidget(ClassScheduleWidget.class, R.layout.widget_class_layout);
        assertTrue(text(id, R.id.tv_title).getText().toString().startsWith("第53周 ("));
    }

    @Test
    public void previousStopsAtWeekOneAndEachWeekShowsItsOwnClasses() {
        Class odd = lesson("语文", 0xFFAA0000);
        Class even = lesson("英语", 0xFF00AA00);
        // The even-week class is attached as the odd class's alternative, so which one shows
        // depends on the parity of the week number.
        even.weeks = Class.EVEN_WEEK;
        odd.otherClass = java.util.Collections.singletonList(even);
        storeMondayClass(odd);
        int id = host().createWidget(ClassScheduleWidget.class, R.layout.widget_class_layout);
        String thisWeek = text(id, R.id.tv_title).getText().toString();
        assertTrue(thisWeek.startsWith("第1周 ("));

        tap(id, R.id.iv_pre);
        // Previous at week 1 keeps week 1, both in the title and in the stored week preference.
        assertEquals(thisWeek, text(id, R.id.tv_title).getText().toString());
        assertEquals(1, (int) ClassScheduleWidget.weekPreference.getPreference(preferences));
        assertEquals("语文", text(id, R.id.tv_3_1).getText().toString());

        // Week 1 with next gives week 2 (even, 英语), next again gives week 3 (odd, 语文), and
        // previous returns to week 2.
        String[] shown = {"第2周 英语", "第3周 语文", "第2周 英语"};
        int[] buttons = {R.id.iv_next, R.id.iv_next, R.id.iv_pre};
        for (int i = 0; i < buttons.length; i++) {
            tap(id, buttons[i]);
            assertEquals(shown[i], text(id, R.id.tv_title).getText() + " " + text(id, R.id.tv_3_1).getText());
        }
        // On an even week the alternative class keeps its own text colour.
        assertEquals(0xFF00AA00, text(id, R.id.tv_3_1).getCurrentTextColor());
    }

    /** The launcher places the widget at the size of class_schedule_widget_info.xml (250 x 180 dp), then 4 x 4 cells. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void atThePlacedSizesEveryRowAndClassNameShowsWhole() {
        storeMondayClass(lesson("高等数学", 0xFFAA0000));
        int id = host().createWidget(ClassScheduleWidget.class, R.layout.widget_class_layout);
        // Converts dp to pixels for the measure specs; 250 dp at density 2 becomes 500 px.
        float density = app.getResources().getDisplayMetrics().density;
        for (int[] size : new int[][]{{250, 180}, {250, 250}, {320, 400}}) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, size[0]);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, size[1]);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN);
            // The options are stored first, and the broadcast then makes the widget redraw for the
            // new size.
            AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, null, app, ClassScheduleWidget.class));
            TestUtil.settle(0);
            View widget = host().getViewFor(id);
            // Measuring and laying out at the exact pixel size gives each TextView a Layout for
            // assertShownWhole to inspect.
            widget.measure(View.MeasureSpec.makeMeasureSpec((int) (size[0] * density), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) (size[1] * density), View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
            assertEquals("高等数学", text(id, R.id.tv_3_1).getText().toString());
            assertShownWhole(widget, size[0] + "x" + size[1], density);
        }
    }

    /**
     * Walks the tree recursively and skips views that are not visible, together with their
     * children. Every non-empty TextView must have text at least 6 dp high, a layout no taller
     * than its padded height, and no ellipsized or over-wide line.
     */
    private static void assertShownWhole(View view, String size, float density) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            TextView text = (TextView) view;
            Layout layout = text.getLayout();
            String where = size + " " + view.getResources().getResourceEntryName(view.getId()) + " " + text.getText();
            assertTrue(where, text.getTextSize() >= 6 * density);
            assertTrue(where, layout.getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
            for (int line = 0; line < layout.getLineCount(); line++) {
                assertEquals(where, 0, layout.getEllipsisCount(line));
                assertTrue(where, layout.getLineWidth(line) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight());
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertShownWhole(((ViewGroup) view).getChildAt(i), size, density);
        }
    }

    @Test
    public void theThemeColoursTheHeadersAndTheClassesThatHaveNoColourOfTheirOwn() {
        Schedules schedules = storeMondayClass(lesson("语文", 0xFFAA0000));
        // Header column 1 gets a colour of its own, so tv_w_1 must keep it under every theme.
        schedules.weeks.get(1).colorText = 0xFF0000AA;
        AppPreferences.scheduleTypePref.getPreference(preferences).schedules.putPreference(preferences, schedules);
        int id = host().createWidget(ClassScheduleWidget.class, R.layout.widget_class_layout);

        // Rows follow the order of LayoutSettings.values(): light first, dark second, matching the
        // colours the settings-screen test sees. The array has two rows, so it assumes there are
        // two themes.
        int[][] expected = {{0xFF3F8FD2, 0xFF333333}, {0xFF90CAF9, 0xFFEEEEEE}}; // header, cell
        ThemeManager.LayoutSettings[] themes = ThemeManager.LayoutSettings.values();
        for (int i = 0; i < themes.length; i++) {
            ThemeManager.themePref.putPreference(preferences, themes[i]);
            // The stored theme is applied only after this notification and the settle.
            ClassScheduleWidget.notifyThemeChanged(app);
            TestUtil.settle(0);
            assertEquals(expected[i][0], text(id, R.id.tv_title).getCurrentTextColor());
            assertEquals(expected[i][0], text(id, R.id.tv_w_0).getCurrentTextColor());
            assertEquals(0xFF0000AA, text(id, R.id.tv_w_1).getCurrentTextColor());
            assertEquals(expected[i][1], text(id, R.id.tv_3_0).getCurrentTextColor());
            // tv_3_2 holds no class here and tv_3_0 is a row label, so both take the theme's cell
            // colour, while tv_3_1 keeps the class's own colour.
            assertEquals(expected[i][1], text(id, R.id.tv_3_2).getCurrentTextColor());
            assertEquals(0xFFAA0000, text(id, R.id.tv_3_1).getCurrentTextColor());
        }
    }
}
