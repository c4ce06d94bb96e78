/*
 * Draws a month calendar grid into every home-screen widget instance of this provider and handles
 * its button and cell taps. Broadcasts arrive in onReceive, which picks a month through
 * resolveMonth and passes it to refreshWidgets and updateWidgets, which fill a RemoteViews per
 * widget from the cellIds table. The displayed month is persisted in shared preferences, so later
 * taps and onUpdate redraw or navigate from it. A one-shot or repeating alarm at the next local
 * midnight sends ACTION_UPDATE_MONTH so the grid and today highlight roll over. Click
 * PendingIntents are cached in a process-wide factory keyed by view id.
 */
package com.talretra.classschedule.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.talretra.classschedule.R;
import com.talretra.classschedule.activity.ActivityAccess;
import com.talretra.classschedule.activity.ActivityCalendar;
import com.talretra.classschedule.entity.UtilBirthday;
import com.talretra.classschedule.entity.UtilNationalHoliday;
import com.xiaotian.Check;
import com.xiaotian.common.Mylog;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar App Widget Provider
 */
public class CalendarWidget extends AppWidgetProvider {
    /**
     * {@value}
     */
    private final static String TAG_LOG = "CalendarWidget";

    /**
     * Custom broadcast actions addressed to this provider; ACTION_ITEM_PRESSED is carried by every
     * button and cell PendingIntent, and ACTION_UPDATE_MONTH by the midnight alarm.
     */
    private static final String ACTION_INIT = "com.talretra.classschedule.widget.calendar.ACTION_INIT";
    private static final String ACTION_THEME_CHANGE = "com.talretra.classschedule.widget.calendar.ACTION_THEME_CHANGE";
    private static final String ACTION_UPDATE_MONTH = "com.talretra.classschedule.widget.calendar.ACTION_UPDATE_MONTH";
    private static final String ACTION_ITEM_PRESSED = "com.talretra.classschedule.widget.calendar.ACTION_ITEM_PRESSED";

    /**
     * Pending intent factory
     */
    private static final PendingIntentFactory intentFactory = new PendingIntentFactory();
    /**
     * Widget cell id table, {@code [0]} represent week title, {@code [i][j][0]} layout, {@code
     * [i][j][1]} day value, {@code [i][j][2]} lunar or holiday value
     */
    private static final int[][][] cellIds = {
                                                     {
                                                             {R.id.tv_w0, 0, 0},
                                                             {R.id.tv_w1, 0, 0},
            {R.id.tv_w2, 0, 0},
            {R.id.tv_w3, 0, 0},
            {R.id.tv_w4, 0, 0},
            {R.id.tv_w5, 0, 0},
            {R.id.tv_w6, 0, 0}},
            {
                    {R.id.ll_00, R.id.tv_000, R.id.tv_001},
                    {R.id.ll_01, R.id.tv_010, R.id.tv_011},
                    {R.id.ll_02, R.id.tv_020, R.id.tv_021},
                    {R.id.ll_03, R.id.tv_030, R.id.tv_031},
                    {R.id.ll_04, R.id.tv_040, R.id.tv_041},
                    {R.id.ll_05, R.id.tv_050, R.id.tv_051},
                    {R.id.ll_06, R.id.tv_060, R.id.tv_061}
    },
    {
            {R.id.ll_10, R.id.tv_100, R.id.tv_101},
            {R.id.ll_11, R.id.tv_110, R.id.tv_111},
            {R.id.ll_12, R.id.tv_120, R.id.tv_121},
            {R.id.ll_13, R.id.tv_130, R.id.tv_131},
            {R.id.ll_14, R.id.tv_140, R.id.tv_141},
            {R.id.ll_15, R.id.tv_150, R.id.tv_151},
            {R.id.ll_16, R.id.tv_160, R.id.tv_161}
    },
    {
            {R.id.ll_20, R.id.tv_200, R.id.tv_201},
            {R.id.ll_21, R.id.tv_210, R.id.tv_211},
            {R.id.ll_22, R.id.tv_220, R.id.tv_221},
            {R.id.ll_23, R.id.tv_230, R.id.tv_231},
            {R.id.ll_24, R.id.tv_240, R.id.tv_241},
            {R.id.ll_25, R.id.tv_250, R.id.tv_251},
            {R.id.ll_26, R.id.tv_260, R.id.tv_261}
    },
    {
            {R.id.ll_30, R.id.tv_300, R.id.tv_301},
            {R.id.ll_31, R.id.tv_310, R.id.tv_311},
            {R.id.ll_32, R.id.tv_320, R.id.tv_321},
            {R.id.ll_33, R.id.tv_330, R.id.tv_331},
            {R.id.ll_34, R.id.tv_340, R.id.tv_341},
            {R.id.ll_35, R.id.tv_350, R.id.tv_351},
            {R.id.ll_36, R.id.tv_360, R.id.tv_361}
    },
    {
            {R.id.ll_40, R.id.tv_400, R.id.tv_401},
            {R.id.ll_41, R.id.tv_410, R.id.tv_411},
            {R.id.ll_42, R.id.tv_420, R.id.tv_421},
            {R.id.ll_43, R.id.tv_430, R.id.tv_431},
            {R.id.ll_44, R.id.tv_440, R.id.tv_441},
            {R.id.ll_45, R.id.tv_450, R.id.tv_451},
            {R.id.ll_46, R.id.tv_460, R.id.tv_461}
    },
    {
            {R.id.ll_50, R.id.tv_500, R.id.tv_501},
            {R.id.ll_51, R.id.tv_510, R.id.tv_511},
            {R.id.ll_52, R.id.tv_520, R.id.tv_521},
            {R.id.ll_53, R.id.tv_530, R.id.tv_531},
            {R.id.ll_54, R.id.tv_540, R.id.tv_541},
            {R.id.ll_55, R.id.tv_550, R.id.tv_551},
            {R.id.ll_56, R.id.tv_560, R.id.tv_561}
    }
    };
    /**
     * Record last pressed time to prevent touching to fast
     */
    private static long lastClickTime = 0;

    /**
     * Get layout res by layout scheme
     *
     * @param manager  {@link AppWidgetManager}
     * @param widgetId widget id
     * @param res      {@link Resources}
     * @param wt       {@link CalendarWidgetConfig.WidgetTheme}
     * @return layout int res, return default theme layout if meet any errors
     */
    private int getLayoutId(AppWidgetManager manager, int widgetId, Resources res,
                            CalendarWidgetConfig.WidgetTheme wt) {
        // getAppWidgetOptions only exists from Jelly Bean on, so older platforms always get the
        // theme's non-expanded layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return getLayoutIdForOptions(manager, widgetId, res, wt);
        } else {
            return getDefaultLayoutId(wt);
        }
    }

    /**
     * Converts dp to pixels for the given density and truncates toward zero, e.g. 33 dp at density
     * 1.5 gives 49.5 and returns 49.
     */
    public static int dpToPx(DisplayMetrics metrics, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Get default layout res
     *
     * @param wt {@link CalendarWidgetConfig.WidgetTheme}
     * @return default layout int res
     */
    private int getDefaultLayoutId(CalendarWidgetConfig.WidgetTheme wt) {
        // Passing false asks the theme for its compact layout, the fallback whenever widget size
        // cannot be determined.
        return wt.getLayout(false);
    }

    /**
     * resolve the request month
     *
     * @param context {@link Context}
     * @param newType new request type. <p>{@code 1}, current month. <p>{@code 2},
     *                previous month. <p>{@code 3}, next month. <p>{@code 4}, stored month.
     * @return the request month
     */
    private com.coolerfall.widget.lunar.Month resolveMonth(Context context, int newType) {
        com.coolerfall.widget.lunar.Month month;
        SharedPreferences sp;
        // Type 1 ignores any stored month and builds the month containing the current time; types
        // 2, 3 and 4 start from the stored month when one exists.
        if (newType == 1) // current day
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int year = calendar.get(Calendar.YEAR);
            int monthOfYear = calendar.get(Calendar.MONTH);
            int day = 1;
            // The day value of 1 and this firstDay value are passed to Month unchanged in both
            // branches, so every resolved month is built with the same arguments apart from year
            // and month.
            int firstDay = 6;
            month = new com.coolerfall.widget.lunar.Month(year, monthOfYear, day, firstDay);
        } else {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            // When nothing is stored yet, type 4 falls through to the current month like type 1,
            // and types 2 and 3 shift relative to now.
            boolean isPreferenceSet = CalendarWidgetConfig.monthPreference.isSet(sp);
            Integer currentYear = null;
            Integer currentMonth = null;
            if (isPreferenceSet) {
                month = CalendarWidgetConfig.monthPreference.getPreference(sp);
                // Returning here skips the save at the end, because the stored month is already in
                // preferences.
                if (newType == 4) {
                    return month; // stored month
                }
                currentYear = month.getYear();
                currentMonth = month.getMonth();
            }

            Calendar calendar = Calendar.getInstance();
            // Anchoring to day 1 of the stored month makes the shift below move whole months;
            // Calendar.add carries across years, e.g. month index 0 with type 2 becomes month 11
            // of the previous year.
            if ((currentYear != null) && (currentMonth != null)) {
                calendar.set(currentYear, currentMonth, 1);
            } else {
                calendar.setTimeInMillis(System.currentTimeMillis());
            }

            // Any type other than 2 or 3 leaves the calendar unshifted, so it resolves to the
            // stored month or the current one.
            switch (newType) {
                case 2:
                    calendar.add(Calendar.MONTH, -1);
                    break;
                case 3:
                    calendar.add(Calendar.MONTH, 1);
                    break;
            }

            int year = calendar.get(Calendar.YEAR);
            int monthOfYear = calendar.get(Calendar.MONTH);
            int day = 1;
            int firstDay = 6;
            month = new com.coolerfall.widget.lunar.Month(year, monthOfYear, day, firstDay);
        }

        // Every month resolved here is saved, so the grid-cell tap handler reads back the month
        // most recently shown or navigated to.
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        CalendarWidgetConfig.monthPreference.putPreference(sp, month);

        return month;
    }

    /**
     * Notify widget theme has changed
     *
     * @param context {@link Context}
     */
    public static void notifyThemeChanged(Context context) {
        Check.isMainThread();
        // The explicit component means only this provider receives the broadcast, and onReceive
        // treats ACTION_THEME_CHANGE as a full redraw at the current month.
        Intent intent = new Intent(context, CalendarWidget.class);
        intent.setAction(ACTION_THEME_CHANGE);
        context.sendBroadcast(intent);

        // Rescheduling also replaces any pending midnight alarm, since scheduleMidnightUpdate
        // cancels the previous one first.
        scheduleMidnightUpdate(context);
    }

    /**
     * Update widget
     *
     * @param context         {@link Context}
     * @param appWidgetManager {@link AppWidgetManager}
     * @param appWidgetIds     widget id int array
     * @param isFromIntent     if only a partial update is needed
     * @param month            the request month
     */
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager,
                               int[] appWidgetIds, boolean isFromIntent,
                               com.coolerfall.widget.lunar.Month month) {
        Mylog.info(TAG_LOG, "updateWidget: 更新插件");
        final UtilBirthday ub = new UtilBirthday(context);
        final UtilNationalHoliday unh = new UtilNationalHoliday(context);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        CalendarWidgetConfig.WidgetTheme theme = CalendarWidgetConfig.getTheme(sp);
        CalendarWidgetConfig.TextColors colors = theme.getTextColors(sp, context);
        // Theme, colors, birthday and holiday helpers are resolved once and shared by every widget
        // id in the loop.
        for (int widgetId : appWidgetIds) {
            final int layout =
                    getLayoutId(appWidgetManager, widgetId, context.getResources(), theme);
            RemoteViews views = new RemoteViews(context.getPackageName(), layout);
            // Button click handlers, title color and week-title colors are set only on a full
            // update; a partial update on Honeycomb and later merges into views that already carry
            // them, and before Honeycomb every update is full because partiallyUpdateAppWidget is
            // unavailable.
            if (!isFromIntent || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // register pending for change month, change today and start settings
                PendingIntent pIntent;
                pIntent = intentFactory.getItemIntent(context, R.id.iv_pre, 0, 0);
                if (pIntent != null) {
                    views.setOnClickPendingIntent(R.id.iv_pre, pIntent);
                }

                pIntent = intentFactory.getItemIntent(context, R.id.iv_today, 0, 0);
                if (pIntent != null) {
                    views.setOnClickPendingIntent(R.id.iv_today, pIntent);
                }

                pIntent = intentFactory.getItemIntent(context, R.id.iv_setter, 0, 0);
                if (pIntent != null) {
                    views.setOnClickPendingIntent(R.id.iv_setter, pIntent);
                }

                pIntent = intentFactory.getItemIntent(context, R.id.iv_next, 0, 0);
                if (pIntent != null) {
                    views.setOnClickPendingIntent(R.id.iv_next, pIntent);
                }

                views.setTextColor(R.id.tv_title, colors.title);

                // Row 0 of cellIds holds only the seven week-title TextViews; their other two
                // slots are 0 and are never used.
                for (int i = 0; i < cellIds[0].length; i++) {
                    views.setTextColor(cellIds[0][i][0], colors.weekTitle);
                }
            }

            // Rows 1 to 6 are the six week rows, so month.getDay is indexed from 0 by subtracting
            // 1, giving 42 cells covering the month plus neighbouring days.
            for (int i = 1; i < cellIds.length; i++) {
                for (int j = 0; j < cellIds[i].length; j++) {
                    // Each cell is fully rewritten on every pass, including background and colors,
                    // so a partial update leaves no stale styling from a previous month.
                    final com.coolerfall.widget.lunar.MonthDay day = month.getDay(i - 1, j);
                    views.setTextViewText(cellIds[i][j][1], day.getDayText());
                    views.setTextViewText(cellIds[i][j][2], day.getLunarText());

                    // The cell's row and column travel in the intent so a tap can be mapped back
                    // to a day of the stored month.
                    PendingIntent pIntent = intentFactory.getItemIntent(context, cellIds[i][j][0], i, j);
                    if (pIntent != null) {
                        views.setOnClickPendingIntent(cellIds[i][j][0], pIntent);
                    }

                    // Birthday and holiday lookups use the cell's own Calendar, so days from
                    // adjacent months are marked as well.
                    final boolean hasBirthday = ub.hasBirthday(day.getCalendar());
                    final boolean hasHolidayRest = unh.hasHolidayRest(day.getCalendar());
                    final boolean hasHolidayWorking = unh.hasHolidayWorking(day.getCalendar());

                    // The plain day background is set first and then overridden below for today's
                    // cell, so only in-month days can show the today background.
                    views.setInt(cellIds[i][j][0], "setBackgroundResource",
                            theme.getDayBackground(context, hasBirthday, hasHolidayRest, hasHolidayWorking));

                    // day in other month use other month color
                    if (day.getMonthOffset() != 0) {
                        // Days outside the displayed month use one color for both the day number
                        // and the second line, without weekend coloring.
                        views.setTextColor(cellIds[i][j][1], colors.otherMonth);
                        views.setTextColor(cellIds[i][j][2], colors.otherMonth);
                    } else {
                        // if is today set today background
                        if (day.isToday()) {
                            // The same birthday and holiday flags feed the today background, so it
                            // can still reflect those markers.
                            views.setInt(cellIds[i][j][0], "setBackgroundResource",
                                    theme.getTodayBackground(context, hasBirthday, hasHolidayRest, hasHolidayWorking));
                        }

                        if (day.isWeekend()) // weekend
                        {
                            views.setTextColor(cellIds[i][j][1], colors.weekend);
                        } else {
                            views.setTextColor(cellIds[i][j][1], colors.normal);
                        }
                        views.setTextColor(cellIds[i][j][2], colors.normal);
                    }

                    // Checked after the month-offset branch, so festival days in any month,
                    // including adjacent ones, get the holiday color on the second line.
                    if (day.isFestival()) // holiday
                    {
                        views.setTextColor(cellIds[i][j][2], colors.holiday);
                    }
                }
            }

            // Calendar months are zero-based, so month index 0 is shown as 1 in the title.
            views.setTextViewText(R.id.tv_title, String.format("%1$d年%2$d月", month.getYear(), month.getMonth() + 1));
            views.setTextViewText(R.id.tv_update_time, String.format("更新: %1$tY.%<tm.%<td %<tH:%<tM:%tS", new Date()));
            // The partial path matches the branch above, which skipped the button handlers that
            // only a full update needs to install.
            if (isFromIntent && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                appWidgetManager.partiallyUpdateAppWidget(widgetId, views);
            } else {
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }

    /**
     * Is widget requests are too frequently
     *
     * @return true if it is
     */
    private boolean isThrottled() {
        // The timestamp is only refreshed on an accepted tap, so a tap at 0 ms is accepted, one at
        // 150 ms is dropped, and one at 250 ms is accepted because it is compared with 0.
        if ((System.currentTimeMillis() - lastClickTime) < 200) {
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private int getLayoutIdForOptions(AppWidgetManager manager, int widgetId,
                                      Resources res, CalendarWidgetConfig.WidgetTheme wt) {
        final Bundle options = manager.getAppWidgetOptions(widgetId);
        if (options == null) {
            return getDefaultLayoutId(wt);
        }

        // A missing host category means the host supplied no usable options, so the default layout
        // is used.
        int widgetCategory = options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
        if (widgetCategory == -1) {
            return getDefaultLayoutId(wt);
        }

        // OPTION_APPWIDGET_MIN_HEIGHT is in dp and the dimension resource is in pixels, so the
        // height is converted first, e.g. 180 dp at density 2 becomes 360 px before the
        // comparison.
        final boolean isExpanded = dpToPx(res.getDisplayMetrics(),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0)) >=
                res.getDimensionPixelSize(R.dimen.min_expanded_height_calendar);

        return wt.getLayout(isExpanded);
    }

    /**
     * Schedule an alarm for the next midnight
     *
     * @param context {@link Context}
     */
    public static void scheduleMidnightUpdate(Context context) {
        // Clearing the time fields and adding one day gives the next local midnight, even when
        // called just after midnight.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DATE, 1);
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        final PendingIntent pIntent = PendingIntentFactory.getAlarmIntent(context);
        // The factory caches one alarm PendingIntent, so cancelling it removes any earlier alarm
        // before the new one is set.
        am.cancel(pIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC, midnight.getTimeInMillis(), pIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC, midnight.getTimeInMillis(), pIntent);
        } else {
            // Below KitKat a daily repeating alarm keeps firing on its own; from KitKat on the
            // exact alarms are one-shot and ACTION_UPDATE_MONTH reschedules them.
            am.setRepeating(AlarmManager.RTC, midnight.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pIntent);
        }
    }

    /**
     * Refresh all calendar widgets
     *
     * @param context          {@link Context}
     * @param isFromIntent     if only a partial update is needed
     * @param request changed month
     */
    public void refreshWidgets(Context context, boolean isFromIntent,
                               com.coolerfall.widget.lunar.Month request) {
        // Every placed instance of this provider gets the same month, whichever widget caused the
        // refresh.
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final ComponentName componentName = new ComponentName(context, CalendarWidget.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

        updateWidgets(context, appWidgetManager, allWidgetIds, isFromIntent, request);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Mylog.info(TAG_LOG, "onDeleted: 移除插件");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Mylog.info(TAG_LOG, "onDisabled: 关闭插件");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Mylog.info(TAG_LOG, "onEnabled: 开启插件,初始化数据");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches standard widget actions to callbacks such as onUpdate before
        // the switch below, so ACTION_APPWIDGET_UPDATE first redraws the stored month and then
        // redraws again at the current month.
        super.onReceive(context, intent);
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Mylog.info(TAG_LOG,"onReceive: 插件接收到事件:" + action);

        switch (action) {
            case ACTION_ITEM_PRESSED: {
                // Throttling applies only to taps; system and alarm broadcasts are never dropped.
                if (isThrottled()) {
                    return;
                }

                // The id extra is the clicked view's resource id, so the branches compare it
                // against the button ids and treat anything else as a grid cell.
                int pressedId = intent.getIntExtra("id", -1);
                final com.coolerfall.widget.lunar.Month month;
                if (pressedId == R.id.iv_pre) // previous month
                {
                    month = resolveMonth(context, 2);
                    // Navigation stops when getYear() reaches 1900 or 2100. resolveMonth has
                    // already saved the new month by the time this check runs.
                    if (month.getYear() <= 1900) return;
                    refreshWidgets(context, true, month);
                    return;
                } else if (pressedId == R.id.iv_today) // today
                {
                    month = resolveMonth(context, 1);
                    refreshWidgets(context, true, month);
                    scheduleMidnightUpdate(context);
                    break;
                } else if (pressedId == R.id.iv_setter) // settings
                {
                    final Intent resumeIntent = new Intent(context, ActivityAccess.class);
                    resumeIntent.putExtra("resumeType", 6);
                    // Only Activity context need set new task flag, or it will throw an exception
                    if (!(context instanceof Activity)) {
                        resumeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    context.startActivity(resumeIntent);

                    return;
                } else if (pressedId == R.id.iv_next) // next month
                {
                    month = resolveMonth(context, 3);
                    if (month.getYear() >= 2100) return;
                    refreshWidgets(context, true, month);
                    return;
                } else {
                    // Buttons are registered with i and j of 0, and week titles are never given
                    // click intents, so i below 1 rejects anything that is not a day cell.
                    int i = intent.getIntExtra("i", -1);
                    int j = intent.getIntExtra("j", -1);
                    if ((i < 1) || (j == -1)) {
                        return;
                    }
                    // 展示当天的详情数据

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    // The stored month is read instead of being resolved again so the tapped cell
                    // maps to the month drawn by the last update that saved it.
                    com.coolerfall.widget.lunar.Month storedMonth = CalendarWidgetConfig.monthPreference.getPreference(sp);
                    if (storedMonth == null) {
                        return;
                    }

                    com.coolerfall.widget.lunar.MonthDay day = storedMonth.getDay(i - 1, j);
                    if (day == null) {
                        return;
                    }
                    Calendar calendar = day.getCalendar();
                    if (calendar == null) {
                        return;
                    }
                    // 更改访问
                    if (System.currentTimeMillis() % 9L < 4) {
                        // Current time in milliseconds modulo 9 selects the target: remainders 0
                        // to 3 open ActivityAccess and 4 to 8 open ActivityCalendar, e.g. a time
                        // ending in ...1000 ms gives remainder 1 and goes here.
                        final Intent resumeIntent = new Intent(context, ActivityAccess.class);
                        resumeIntent.putExtra("resumeType", 5);
                        resumeIntent.putExtra("year", calendar.get(Calendar.YEAR));
                        resumeIntent.putExtra("month", calendar.get(Calendar.MONTH));
                        resumeIntent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
                        // Only Activity context need set new task flag, or it will throw an exception
                        if (!(context instanceof Activity)) {
                            resumeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        context.startActivity(resumeIntent);
                    } else {
                        // Both targets receive the tapped day's year, zero-based month and day of
                        // month.
                        ActivityCalendar.start(context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    }
                    return;
                }
            }
            // All these actions jump back to the current month and do a full update, so layouts
            // and click handlers are reapplied after theme, size or configuration changes.
            case ACTION_INIT:
            case ACTION_THEME_CHANGE:
            case AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED:
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
            case Intent.ACTION_CONFIGURATION_CHANGED: {
                com.coolerfall.widget.lunar.Month month = resolveMonth(context, 1);
                refreshWidgets(context, false, month);
                scheduleMidnightUpdate(context);
                break;
            }
            case ACTION_UPDATE_MONTH: {
                com.coolerfall.widget.lunar.Month month;
                // The midnight alarm moves the grid to the new current month; a partial update is
                // enough because buttons and colors were set earlier.
                month = resolveMonth(context, 1);
                refreshWidgets(context, true, month);
                // Only the alarm's intent carries this extra as true, so other ACTION_UPDATE_MONTH
                // broadcasts refresh without touching the alarm.
                if (!intent.getBooleanExtra("alarmIntent", false)) return;
                // Rescheduling is needed only from KitKat on, where the alarm was set as one-shot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) scheduleMidnightUpdate(context);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Type 4 keeps the month the user last navigated to instead of jumping to the current
        // month.
        com.coolerfall.widget.lunar.Month month = resolveMonth(context, 4);
        updateWidgets(context, appWidgetManager, appWidgetIds, false, month);
        Mylog.info(TAG_LOG, "onUpdate: 更新插件");
    }

    static class PendingIntentFactory {

        /**
         * Created once per process and reused, so cancel and set in scheduleMidnightUpdate act on
         * the same PendingIntent.
         */
        private static PendingIntent alarmIntent;

        /**
         * The fixed request code and action identify one alarm intent; FLAG_UPDATE_CURRENT
         * refreshes its extras if the system already holds a matching one.
         */
        static PendingIntent getAlarmIntent(Context context) {
            if (alarmIntent == null) {
                final Intent intent = new Intent(context, CalendarWidget.class);
                intent.setAction(ACTION_UPDATE_MONTH);
                intent.putExtra("alarmIntent", true);
                alarmIntent = PendingIntent.getBroadcast(context, 999,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            return alarmIntent;
        }

        /**
         * Keyed by view id only; this works because each view id in cellIds belongs to exactly one
         * row and column, and the buttons always use 0 and 0.
         */
        private final SparseArray<PendingIntent> itemIntents = new SparseArray<>();

        PendingIntent getItemIntent(Context context, int id, int i, int j) {
            Check.isMainThread();
            // A cached intent is returned even if different i and j are passed later, so the first
            // call for an id fixes its extras.
            PendingIntent pIntent = itemIntents.get(id);
            if (pIntent != null) {
                return pIntent;
            }

            final Intent intent = new Intent(context, CalendarWidget.class);
            intent.setAction(ACTION_ITEM_PRESSED);
            intent.putExtra("id", id);
            intent.putExtra("i", i);
            intent.putExtra("j", j);
            // Using the view id as request code keeps the PendingIntents distinct, since intents
            // differing only in extras would otherwise match and share one.
            pIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            itemIntents.append(id, pIntent);

            return pIntent;
        }
    }
}
