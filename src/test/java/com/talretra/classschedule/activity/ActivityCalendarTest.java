/*
 * Tests the calendar screen and the lunar library behind it. The screen tests cover opening on
 * today, tapping and flinging the month grid, the go-to-date dialogs on new and old API levels,
 * widget date extras and the settings entry; the last test fixes lunar dates, leap months, solar
 * terms and almanac lines for known days. Expected screen texts are built from the library's
 * Month, MonthDay and Lunar values, so those tests check the screen's formatting and wiring. open
 * builds an activity and idles the looper for a second, touch sends raw MotionEvents, and day
 * finds a date in a six-row, Sunday-first grid.
 */
package com.talretra.classschedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.coolerfall.widget.lunar.Lunar;
import com.coolerfall.widget.lunar.LunarView;
import com.coolerfall.widget.lunar.Month;
import com.coolerfall.widget.lunar.MonthDay;
import com.talretra.classschedule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ActivityCalendarTest {

    private static ActivityCalendar open(Intent intent) {
        ActivityCalendar activity = Robolectric.buildActivity(ActivityCalendar.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // One second of looper time runs posted work and any messages delayed up to a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(ActivityCalendar activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, long time, float x, float y) {
        // Down time and meta state are 0; the event comes from obtain's pool, so it is recycled
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The day of a Sunday-first month grid (0-based month) at that date. */
    private static MonthDay day(int year, int month, int day) {
        // The third argument 1 equals Calendar.SUNDAY, and the loops below read 6 rows of 7 cells.
        Month grid = new Month(year, month, 1, 6);
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                MonthDay cell = grid.getDay(i, j);
                // getMonthOffset() == 0 skips the neighbouring months' days that fill the grid and
                // share day numbers with this month.
                if (cell.getMonthOffset() == 0 && cell.getCalendar().get(Calendar.DAY_OF_MONTH) == day) {
                    return cell;
                }
            }
        }
        // Every real day of the month sits in the grid, so this is reached only for a day the
        // month lacks, such as 30 in February.
        throw new AssertionError();
    }

    private static void assertShows(ActivityCalendar activity, String solar, String lunar) {
        assertEquals(solar, text(activity, R.id.main_tv_date_solar));
        assertEquals(lunar, text(activity, R.id.main_tv_date_lunar));
    }

    @Test
    public void opensOnTodayPicksATappedDayAndPagesBackToToday() {
        ActivityCalendar activity = open(new Intent(RuntimeEnvironment.getApplication(), ActivityCalendar.class));
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        Lunar todayLunar = day(year, month, today.get(Calendar.DAY_OF_MONTH)).getLunar();
        // month is 0-based, hence month + 1, and %02d pads both numbers, so 5 March prints as
        // 03月05日.
        String todaySolar = String.format("%d年%02d月%02d日 星期%s", year, month + 1,
                today.get(Calendar.DAY_OF_MONTH), todayLunar.getWeekdayName());
        assertShows(activity, todaySolar, todayLunar.getMonthName() + "月" + todayLunar.getDayName());
        View fab = activity.findViewById(R.id.fab);
        // The today button stays hidden while today is shown.
        assertTrue(fab.getVisibility() != View.VISIBLE);

        // Tap the middle of a day in row 2 (not today) of the grid below its weekday header.
        int col = new Month(year, month, 1, 6).getDay(2, 3).isToday() ? 4 : 3;
        LunarView lunarView = activity.findViewById(R.id.main_lunar_view);
        // The weekday header is taken as 28 sp; scaledDensity converts it to pixels, and the six
        // day rows share the remaining height.
        float header = 28 * activity.getResources().getDisplayMetrics().scaledDensity;
        // Half a column past col gives its centre: on a 700 px view, col 3 is 700 / 7 * 3.5 = 350
        // px.
        float x = lunarView.getWidth() / 7f * (col + 0.5f);
        // 2.5 rows below the header is the middle of row 2: a 600 px view with an 84 px header
        // gives 84 + 516 / 6 * 2.5 = 299 px.
        float y = header + (lunarView.getHeight() - header) / 6 * 2.5f;
        long now = SystemClock.uptimeMillis();
        touch(lunarView, MotionEvent.ACTION_DOWN, now, x, y);
        // DOWN and UP 50 ms apart at one point form a tap, not a fling or long press.
        touch(lunarView, MotionEvent.ACTION_UP, now + 50, x, y);
        MonthDay tapped = new Month(year, month, 1, 6).getDay(2, col);
        Lunar lunar = tapped.getLunar();
        assertShows(activity, String.format("%d年%02d月%02d日 星期%s", year, month + 1,
                tapped.getCalendar().get(Calendar.DAY_OF_MONTH), lunar.getWeekdayName()), lunar.getMonthName() + "月" + lunar.getDayName());
        assertEquals(tapped.getDayText(), text(activity, R.id.main_tv_date_solar_day));
        assertEquals(String.format("%s年【%s年】\n%s月 %s日", lunar.getYearGanZhi(), lunar.getAnimal(), lunar.getMonthGanZhi(), lunar.getDayGanZhi()),
                text(activity, R.id.main_tv_date_lunar_year));
        String panel = text(activity, R.id.main_tv_date_lunar_geomancy);
        // The first taboo is trimmed before the comma, so a trailing newline in it, as the last
        // test shows, does not break the match.
        assertTrue(panel, panel.startsWith("彭祖百忌: " + lunar.getPengZuTaboos()[0].trim() + "," + lunar.getPengZuTaboos()[1]));
        assertTrue(panel, panel.contains("凶神冲煞: " + lunar.getClashAndSha()) && panel.contains("二十八星宿: " + lunar.getMansion())
                && panel.contains("阴阳五行: " + lunar.getNaYin()) && panel.contains("胎神吉位: " + lunar.getFetalGod()));

        // A fling to the left pages to the next month; the today button comes back to today.
        now = SystemClock.uptimeMillis();
        // Four events 10 ms apart moving 250 px to the left make a fast leftward fling, which
        // pages to the next month.
        touch(lunarView, MotionEvent.ACTION_DOWN, now, x + 200, y);
        touch(lunarView, MotionEvent.ACTION_MOVE, now + 10, x + 100, y);
        touch(lunarView, MotionEvent.ACTION_MOVE, now + 20, x, y);
        touch(lunarView, MotionEvent.ACTION_UP, now + 30, x - 50, y);
        idle();
        // Calendar.add keeps the date valid, so 31 January becomes the last day of February and
        // December rolls over into January of the next year.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // Only year and month are checked, since the selected day after paging is not asserted.
        assertTrue(text(activity, R.id.main_tv_date_solar),
                text(activity, R.id.main_tv_date_solar).startsWith(String.format("%d年%02d月",
                        next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1)));
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        idle();
        assertShows(activity, todaySolar, todayLunar.getMonthName() + "月" + todayLunar.getDayName());
        assertTrue(fab.getVisibility() != View.VISIBLE);
    }

    @Test
    public void theGoToDateDialogsShowAndPickTheChosenDate() {
        ActivityCalendar activity = open(new Intent(RuntimeEnvironment.getApplication(), ActivityCalendar.class));

        activity.findViewById(R.id.main_tv_date_solar).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        DatePicker picker = dialog.findViewById(R.id.dialog_calendar_date);
        // Calendar.AUGUST is the 0-based month 7, so confirming shows 8 August 2008.
        picker.updateDate(2008, Calendar.AUGUST, 8);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertShows(activity, "2008年08月08日 星期五", "七月初八");
        // Any date other than today shows the today button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());

        // A year typed into the picker's field counts when 确定 is pressed at once.
        activity.findViewById(R.id.main_tv_date_solar).performClick();
        idle();
        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker fields = typed.findViewById(R.id.dialog_calendar_date);
        // The year field is the EditText showing the picker's year; day and month fields never
        // show a four-digit number, so the search cannot land on them.
        EditText year = find(fields, String.valueOf(fields.getYear()));
        // Focusing the field and setting text without leaving it leaves the year uncommitted when
        // the button is pressed.
        year.requestFocus();
        year.setText("2024");
        typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Month and day are read back from the picker, so only the typed year is expected to
        // change.
        assertTrue(text(activity, R.id.main_tv_date_solar).startsWith(
                String.format("2024年%02d月%02d日", fields.getMonth() + 1, fields.getDayOfMonth())));

        // Below API 11 the fields with +/- buttons are used; the month field counts from 1.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection only around the click that builds the dialog and
        // restored in finally, so later code and tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        try {
            activity.findViewById(R.id.main_tv_date_solar).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        AlertDialog legacy = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog must be showing, not the picker dialog from before.
        assertTrue(legacy != dialog && legacy.isShowing());
        Calendar today = Calendar.getInstance();
        // The legacy month field starts at today's month counted from 1, unlike DatePicker's
        // 0-based month.
        assertEquals(String.valueOf(today.get(Calendar.MONTH) + 1),
                ((EditText) legacy.findViewById(R.id.monthsTxt)).getText().toString());
        ((EditText) legacy.findViewById(R.id.yearsTxt)).setText("2023");
        ((EditText) legacy.findViewById(R.id.monthsTxt)).setText("2");
        ((EditText) legacy.findViewById(R.id.daysTxt)).setText("23");
        // From 2023, 2, 23: month up gives 3 and day down gives 22, so 22 March 2023 is expected,
        // which the last test places on 闰二月初一.
        legacy.findViewById(R.id.monthsBtnUp).performClick();
        legacy.findViewById(R.id.daysBtnDn).performClick();
        legacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertShows(activity, "2023年03月22日 星期三", "闰二月初一");
    }

    private static EditText find(View view, String text) {
        // The view itself is checked before its children, so a match higher in the tree wins.
        if (view instanceof EditText && text.equals(((EditText) view).getText().toString())) return (EditText) view;
        // For a view that is not a group the loop condition fails at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theWidgetsDateExtrasAreShown() {
        // CalendarWidget starts the screen with a zero-based month: 1 is February.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCalendar.class)
                .putExtra("year", 2024).putExtra("month", 1).putExtra("day", 10);
        ActivityCalendar activity = open(intent);

        // Month 1 with day 10 is 10 February 2024, the lunar new year day the last test also
        // checks.
        assertShows(activity, "2024年02月10日 星期六", "正月初一");
        assertEquals("甲辰年【龙年】\n丙寅月 甲辰日", text(activity, R.id.main_tv_date_lunar_year));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void theSettingsEntryOpensTheWidgetSettings() {
        ActivityCalendar activity = open(new Intent(RuntimeEnvironment.getApplication(), ActivityCalendar.class));
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // Toolbar items appear as TextView children; every child with exactly that text is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && "插件设置".contentEquals(((TextView) child).getText())) {
                child.performClick();
            }
        }

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityCalendarWidgetSetting.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void lunarDatesOfTheGridFollowTheCalendarRules() {
        // Spring Festival 2024: 甲辰 dragon year, the eve ends the 癸卯 rabbit year on 腊月三十.
        MonthDay festival = day(2024, Calendar.FEBRUARY, 10);
        // getLunarText gives a festival name in place of the lunar day where one applies.
        assertEquals("春节", festival.getLunarText());
        assertEquals("正月初一 甲辰 龙", festival.getLunar().getMonthName() + "月" + festival.getLunar().getDayName() + " " + festival.getLunar().getYearGanZhi() + " " + festival.getLunar().getAnimal());
        MonthDay eve = day(2024, Calendar.FEBRUARY, 9);
        assertEquals("除夕 腊月三十 癸卯 兔", eve.getLunarText() + " " + eve.getLunar().getMonthName() + "月" + eve.getLunar().getDayName() + " " + eve.getLunar().getYearGanZhi() + " " + eve.getLunar().getAnimal());

        // Leap months: 2023 闰二月 from 22 March, then 三月 from 20 April (a 谷雨 day); 2033 闰冬月.
        MonthDay leap = day(2023, Calendar.MARCH, 22);
        assertEquals("闰二月", leap.getLunarText());
        assertEquals("闰二初一", leap.getLunar().getMonthName() + leap.getLunar().getDayName());
        // 21 March 2023 is the thirtieth of month 二, the last day before the leap month starts.
        assertEquals("二三十", day(2023, Calendar.MARCH, 21).getLunar().getMonthName() + day(2023, Calendar.MARCH, 21).getLunar().getDayName());
        assertEquals("三初一 谷雨", day(2023, Calendar.APRIL, 20).getLunar().getMonthName() + day(2023, Calendar.APRIL, 20).getLunar().getDayName()
                + " " + day(2023, Calendar.APRIL, 20).getLunarText());
        assertEquals("闰冬初一", day(2033, Calendar.DECEMBER, 22).getLunar().getMonthName() + day(2033, Calendar.DECEMBER, 22).getLunar().getDayName());

        // Solar terms: 立春 on 4 Feb 2024 starts the 丙寅 month; 冬至 on 21 Dec 2024 and 22 Dec 2023.
        assertEquals("立春", day(2024, Calendar.FEBRUARY, 4).getLunarText());
        // The month stem-branch changes on the 立春 day, not at lunar new year: 3 and 4 February
        // 2024 both fall before 10 February, yet their months differ.
        assertEquals("乙丑 丙寅", day(2024, Calendar.FEBRUARY, 3).getLunar().getMonthGanZhi() + " " + day(2024, Calendar.FEBRUARY, 4).getLunar().getMonthGanZhi());
        assertEquals("冬至 冬至", day(2024, Calendar.DECEMBER, 21).getLunarText() + " " + day(2023, Calendar.DECEMBER, 22).getLunarText());
        assertEquals("小寒", day(2024, Calendar.JANUARY, 6).getLunarText());

        // Day stem-branch: 1 Oct 1949 was a 甲子 day, and its almanac lines follow from it.
        Lunar jiaZi = day(1949, Calendar.OCTOBER, 1).getLunar();
        // getWeekdayName gives 六, so 1 October 1949 falls on a Saturday.
        assertEquals("甲子 六 八月初十", jiaZi.getDayGanZhi() + " " + jiaZi.getWeekdayName() + " " + jiaZi.getMonthName() + "月" + jiaZi.getDayName());
        assertEquals("甲不开仓财物耗散\n子不问卜自惹祸殃", jiaZi.getPengZuTaboos()[0] + jiaZi.getPengZuTaboos()[1]);
        assertEquals("冲马(戊午)煞南 海中金 占门碓外东南", jiaZi.getClashAndSha() + " " + jiaZi.getNaYin() + " " + jiaZi.getFetalGod());

        // The Sunday-first grid of February 2024 starts on Sunday 28 January, the previous month.
        MonthDay first = new Month(2024, Calendar.FEBRUARY, 1, 6).getDay(0, 0);
        // Day text 28 with offset -1 marks a cell of the previous month, the kind day() skips.
        assertEquals("28 -1", first.getDayText() + " " + first.getMonthOffset());
    }
}
