/*
 * Draws a weekly class timetable onto every home-screen instance of this widget and handles taps
 * on it. Broadcasts from the static request helpers, the midnight alarm, the widget host and the
 * widget's own buttons all arrive in onReceive. onReceive picks a week, storing it in
 * weekPreference for the navigation buttons, and passes it through refreshWidgets to
 * updateWidgets. updateWidgets builds one RemoteViews per instance: click intents, the weekday
 * header row, four sections of period rows laid out by the slot arrays, and the title and date
 * texts. A static PendingIntentCache and a static tap timestamp are shared by all provider objects
 * in the process, and several handled broadcasts end by re-arming a one-shot alarm for the next
 * local midnight.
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
import android.view.View;
import android.widget.RemoteViews;

import com.talretra.classschedule.R;
import com.talretra.classschedule.activity.ActivityAccess;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.common.ScheduleViews;
import com.talretra.classschedule.entity.Afternoon;
import com.talretra.classschedule.entity.Evening;
import com.talretra.classschedule.entity.Forenoon;
import com.talretra.classschedule.entity.Morning;
import com.talretra.classschedule.entity.Schedules;
import com.talretra.classschedule.entity.Sequence;
import com.talretra.classschedule.entity.Title;
import com.talretra.classschedule.entity.Week;
import com.talretra.classschedule.widget.ThemeManager.LayoutSettings;
import com.talretra.classschedule.widget.ThemeManager.ThemeColors;
import com.xiaotian.Check;
import com.xiaotian.common.Mylog;
import com.xiaotian.prefs.IntegerPreference;

import java.util.Calendar;
import java.util.List;

/**
 * 课表桌面小插件
 */
public class ClassScheduleWidget extends AppWidgetProvider {

    private static final String TAG = "ClassScheduleWidget";
    /**
     * Actions that onReceive switches on; the senders below and the cached PendingIntents address
     * them to this class by an explicit component.
     */
    private static final String ACTION_ITEM_PRESSED = "com.talretra.classschedule.widget.class.ACTION_ITEM_PRESSED";
    private static final String ACTION_INIT = "com.talretra.classschedule.widget.class.ACTION_INIT";
    private static final String ACTION_THEME_CHANGE = "com.talretra.classschedule.widget.class.ACTION_THEME_CHANGE";
    private static final String ACTION_UPDATE_MONTH = "com.talretra.classschedule.widget.class.ACTION_UPDATE_MONTH";
    /**
     * Row indices into ScheduleViews.viewIds for the periods of the morning section. Slot i of an
     * array draws sequence i of its section, so each section needs at least as many sequences as
     * its array has entries. The rows between the groups (1, 5, 11 and 17) hold the section
     * titles.
     */
    public static final int[] morningSlots = {2, 3, 4};
    public static final int[] forenoonSlots = {6, 7, 8, 9, 10};
    public static final int[] afternoonSlots = {12, 13, 14, 15, 16};
    public static final int[] eveningSlots = {18, 19, 20};
    /**
     * Week the navigation buttons step from, kept in the default shared preferences, with -1 when
     * unset. onEnabled and the previous, today and next buttons write it. The other redraw paths
     * show the current week without writing it, so the stored value can differ from the week on
     * screen.
     */
    public static IntegerPreference weekPreference = IntegerPreference.of("com.talretra.classschedule.widget.ClassScheduleWidget.week", -1);
    /**
     * Static so that cached PendingIntents outlive the provider object that built them and are
     * reused by later broadcasts handled in the same process.
     */
    private static final PendingIntentCache intentCache = new PendingIntentCache();
    /**
     * Time in milliseconds of the last tap isThrottled let through; zero until the first one.
     */
    private static long lastClickTime = 0L;


    /**
     * Asks for a partial redraw at the current week. This broadcast lacks the alarm extra, so
     * onReceive returns after drawing and leaves the midnight alarm as it is.
     */
    public static void requestMonthUpdate(Context context) {
        Check.isMainThread();
        Intent intent = new Intent(context, ClassScheduleWidget.class);
        intent.setPackage(context.getPackageName());
        intent.setAction(ACTION_UPDATE_MONTH);
        context.sendBroadcast(intent);
    }

    /** Redraws every timetable widget after the schedule data changed (full update, current week). */
    public static void requestUpdate(Context context) {
        Intent intent = new Intent(context, ClassScheduleWidget.class);
        intent.setAction(ACTION_INIT);
        context.sendBroadcast(intent);
    }

    /**
     * Sends a full-redraw broadcast and re-arms the midnight alarm. onReceive re-arms it again
     * after the redraw, and because scheduleMidnightUpdate cancels the same PendingIntent first,
     * one alarm remains pending.
     */
    public static void notifyThemeChanged(Context context) {
        Check.isMainThread();
        Intent intent = new Intent(context, ClassScheduleWidget.class);
        intent.setAction(ACTION_THEME_CHANGE);
        context.sendBroadcast(intent);
        scheduleMidnightUpdate(context);
    }

    public static void scheduleMidnightUpdate(Context context) {
        // Truncating now to 00:00:00.000 and adding one day gives the next local midnight. At
        // 15:30 on the 4th this is 00:00 on the 5th, and even at exactly midnight it is the
        // following one, never the present instant.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntentCache.getAlarmIntent(context);
        // Cancelling first drops an alarm set earlier with the same PendingIntent, including the
        // daily repeating one used on old releases.
        alarmManager.cancel(alarmIntent);

        // RTC alarms do not wake the device; one that comes due while it sleeps is delivered when
        // it next wakes. From API 23 setExactAndAllowWhileIdle can also fire in Doze, and API 19
        // to 22 use setExact. Older releases repeat every day by themselves, which is why
        // onReceive re-arms after an alarm only from API 19 up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), alarmIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        }
    }

    /**
     * Lazily built PendingIntents: one per view id in the instance map for taps, and a single
     * process-wide one for the midnight alarm.
     */
    static class PendingIntentCache {
        private final SparseArray<PendingIntent> intentCache = new SparseArray<>();

        private static PendingIntent alarmIntent;

        /**
         * The "alarmIntent" extra lets onReceive tell alarm deliveries from requestMonthUpdate
         * broadcasts, which share the action. FLAG_UPDATE_CURRENT makes a matching existing
         * PendingIntent take this intent's extras.
         */
        static PendingIntent getAlarmIntent(Context context) {
            if (alarmIntent == null) {
                Intent intent = new Intent(context, ClassScheduleWidget.class);
                intent.setAction(ClassScheduleWidget.ACTION_UPDATE_MONTH);
                intent.putExtra("alarmIntent", true);
                alarmIntent = PendingIntent.getBroadcast(context, 999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            return alarmIntent;
        }

        /**
         * Keyed by view id alone: row and column are read only when the intent is first built, so
         * later calls for the same view return the first intent with its original extras. The view
         * id is also the request code. That keeps one PendingIntent per view, since intents that
         * differ only in extras would otherwise match and share one.
         */
        PendingIntent getItemIntent(Context context, int viewId, int row, int column) {
            Check.isMainThread();
            PendingIntent pendingIntent = this.intentCache.get(viewId);
            if (pendingIntent != null) {
                return pendingIntent;
            }
            Intent intent = new Intent(context, ClassScheduleWidget.class);
            intent.setAction(ClassScheduleWidget.ACTION_ITEM_PRESSED);
            intent.putExtra("id", viewId);
            intent.putExtra("i", row);
            intent.putExtra("j", column);
            pendingIntent = PendingIntent.getBroadcast(context, viewId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            this.intentCache.append(viewId, pendingIntent);
            return pendingIntent;
        }
    }

    /**
     * Counts teaching weeks in whole weeks from the first day of the stored start date's week to
     * that of today's, across year ends. A value below 1 means term has not started yet.
     */
    private int currentWeekNumber(SharedPreferences sharedPreferences) {
        long dateStart = AppPreferences.dateStartPref.getPreference(sharedPreferences);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateStart);
        // Moving both instants to the first day of their own week, by the locale's Calendar,
        // leaves a gap of whole weeks plus a time-of-day and daylight-saving remainder under a
        // day, which Math.round removes. For example, a 167- or 169-hour gap is 0.994 or 1.006
        // weeks and rounds to 1.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        long startWeek = calendar.getTimeInMillis();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        long nowWeek = calendar.getTimeInMillis();
        int diff = (int) Math.round((nowWeek - startWeek) / (7 * 24 * 3600 * 1000d));
        calendar.add(Calendar.MONTH, 7);
        // Dates before the start week give a negative result and the start week gives 1, so 0 is
        // never returned. For example, with a start two weeks ago this gives 3, in the start week
        // 1, and two weeks before it -2.
        return diff < 0 ? diff : diff + 1;
    }

    /**
     * Only logs; nothing stored or scheduled is changed here.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Mylog.info(TAG, "onDeleted: 移除插件");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Mylog.info(TAG, "onDisabled: 关闭插件");
    }

    /**
     * Runs when the first instance is placed and seeds the stored week with the current one, so
     * the previous and next buttons start from it.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Mylog.info(TAG, "onEnabled: 开启插件,初始化数据");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        weekPreference.putPreference(sharedPreferences, currentWeekNumber(sharedPreferences));
    }

    /**
     * super.onReceive first hands the standard widget broadcasts to onUpdate, onEnabled, onDeleted
     * and onDisabled. For ACTION_APPWIDGET_UPDATE that draws the listed instances, and the switch
     * below then redraws every instance again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // A null or empty action stops here, before any redraw or alarm change.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Mylog.info(TAG, "onReceive: 插件接收到事件:" + action);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Branches that return skip the alarm re-arming at the end. Only today, an alarm-fired
        // month update on API 19 and up, and the full-redraw group break to reach it.
        switch (action) {
            case ACTION_ITEM_PRESSED:
                // Taps less than 200 ms after the last accepted one are dropped, so a quick double
                // tap moves the week once.
                if (isThrottled()) {
                    return;
                }
                int viewId = intent.getIntExtra("id", -1);
                if (viewId == R.id.iv_pre) {
                    // Values below 2, including the unset -1 and pre-term negatives, are ignored,
                    // so this button never lowers the stored week below 1. A stored 5 becomes 4,
                    // and 1 stays 1.
                    int storedWeek = weekPreference.getPreference(sharedPreferences);
                    if (storedWeek < 2) {
                        return;
                    }
                    weekPreference.putPreference(sharedPreferences, storedWeek - 1);
                    refreshWidgets(context, true, storedWeek - 1);
                    return;
                } else if (viewId == R.id.iv_today) {
                    // Before term starts this stores and passes a negative number; updateWidgets
                    // then draws week 1 and shows the start date in the title.
                    int currentWeekNo = currentWeekNumber(sharedPreferences);
                    weekPreference.putPreference(sharedPreferences, currentWeekNo);
                    refreshWidgets(context, true, currentWeekNo);
                    break;
                } else if (viewId == R.id.iv_setter) {
                    Intent accessIntent = new Intent(context, ActivityAccess.class);
                    accessIntent.putExtra("resumeType", 8);
                    // Starting an activity from a receiver's context, which is not an Activity,
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        accessIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(accessIntent);
                    return;
                } else if (viewId == R.id.iv_next) {
                    int storedWeek = weekPreference.getPreference(sharedPreferences);
                    // An unset or negative stored week counts as 1, so the first tap from there
                    // shows week 2; a stored 3 becomes 4.
                    if (storedWeek < 0) {
                        storedWeek = 1;
                    }
                    int nextWeek = storedWeek + 1;
                    weekPreference.putPreference(sharedPreferences, nextWeek);
                    refreshWidgets(context, true, nextWeek);
                    return;
                } else {
                    // Every other cached id, such as weekday headers, section titles, period
                    // labels, class cells and the title texts, lands here and is only logged.
                    Mylog.info("week:" + weekPreference.getPreference(sharedPreferences) + " " + intent.getIntExtra("i", 0) + " " + intent.getIntExtra("j", 0));
                    return;
                }
            case ACTION_UPDATE_MONTH:
                // Redraws with the current week without storing it, so the previous and next
                // buttons still step from the last stored value.
                refreshWidgets(context, true, currentWeekNumber(sharedPreferences));
                // Exact alarms fire only once, so they must be rescheduled
                if (intent.getBooleanExtra("alarmIntent", false)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    break;
                }
                return;
            case Intent.ACTION_CONFIGURATION_CHANGED:
            case ACTION_THEME_CHANGE:
            case ACTION_INIT:
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
            case AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED:
                // Full redraws: click intents are set again because updateAppWidget replaces the
                // whole view tree.
                refreshWidgets(context, false, currentWeekNumber(sharedPreferences));
                break;
            default:
                return;
        }
        scheduleMidnightUpdate(context);
    }

    /**
     * Draws only the instances the host lists, as a full update at the current week.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateWidgets(context, appWidgetManager, appWidgetIds, false,
                currentWeekNumber(PreferenceManager.getDefaultSharedPreferences(context)));
        Mylog.info(TAG, "onUpdate: 更新插件");
    }

    /**
     * Redraws every placed instance of this provider. partial selects partiallyUpdateAppWidget
     * where available, and week drives both the classes shown and the title.
     */
    public void refreshWidgets(Context context, boolean partial, int week) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateWidgets(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, ClassScheduleWidget.class)),
                partial, week);
    }

    /**
     * Settings, theme colors and the schedule of the stored schedule type are read once and shared
     * by all instances in the loop.
     */
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean partial, int week) {
        Mylog.info(TAG, "updateWidget: 更新插件");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        LayoutSettings layoutSettings = ThemeManager.getLayoutSettings(sharedPreferences);
        ThemeColors themeColors = layoutSettings.getThemeColors(sharedPreferences, context);
        Schedules schedules = AppPreferences.scheduleTypePref.getPreference(sharedPreferences).schedules.getPreference(sharedPreferences);
        boolean compact = layoutSettings.autoWrap.getPreference(sharedPreferences).booleanValue();
        int displayWeek;
        // Classes are looked up at week 1 or later, while the unclamped week still drives the
        // title. For -2 the grid shows week 1, and the title, when -2 is the current week, shows
        // the start date.
        if (week < 1) {
            displayWeek = 1;
        } else {
            displayWeek = week;
        }
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    resolveLayoutMode(appWidgetManager, appWidgetId, context.getResources(), layoutSettings));
            boolean isNarrowClassWidth = isNarrowClassWidth(appWidgetManager, appWidgetId, context.getResources(), layoutSettings);
            boolean isShortClassHeight = isShortClassHeight(appWidgetManager, appWidgetId, context.getResources(), layoutSettings);
            // A partial update merges into the views the host already has, so click intents set by
            // an earlier full update persist. partiallyUpdateAppWidget only exists from API 11, so
            // older releases always get a full update and need the intents again.
            if (!partial || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                PendingIntent preIntent = intentCache.getItemIntent(context, R.id.iv_pre, 0, 0);
                if (preIntent != null) {
                    remoteViews.setOnClickPendingIntent(R.id.iv_pre, preIntent);
                }
                PendingIntent todayIntent = intentCache.getItemIntent(context, R.id.iv_today, 0, 0);
                if (todayIntent != null) {
                    remoteViews.setOnClickPendingIntent(R.id.iv_today, todayIntent);
                }
                PendingIntent setterIntent = intentCache.getItemIntent(context, R.id.iv_setter, 0, 0);
                if (setterIntent != null) {
                    remoteViews.setOnClickPendingIntent(R.id.iv_setter, setterIntent);
                }
                PendingIntent nextIntent = intentCache.getItemIntent(context, R.id.iv_next, 0, 0);
                if (nextIntent != null) {
                    remoteViews.setOnClickPendingIntent(R.id.iv_next, nextIntent);
                }
                // Taps on the week text and the title carry ids that no branch of onReceive
                // matches, so they are only logged.
                PendingIntent weekPeriodIntent = intentCache.getItemIntent(context, R.id.tv_w_p, 0, 0);
                if (weekPeriodIntent != null) {
                    remoteViews.setOnClickPendingIntent(R.id.tv_w_p, weekPeriodIntent);
                }
                PendingIntent titleIntent = intentCache.getItemIntent(context, R.id.tv_title, 0, 0);
                if (titleIntent != null) {
                    remoteViews.setOnClickPendingIntent(R.id.tv_title, titleIntent);
                }
            }

            remoteViews.setTextColor(R.id.tv_title, themeColors.headerTextColor);
            // 16 sp when the instance is narrower than the class-width threshold, 23 sp otherwise.
            remoteViews.setTextViewTextSize(R.id.tv_title, TypedValue.COMPLEX_UNIT_SP, isNarrowClassWidth ? 16.0f : 23.0f);

            List<Week> weeks = schedules.weeks;
            // Header column c, from 1, shows weeks[c - 1], while period rows put weeks[c - 2] in
            // their column c. So a day's header index is one less than its index in a period row,
            // and column 0 of the header is left alone.
            for (int column = 1; column < ScheduleViews.viewIds[0].length; column++) {
                updateWeekCell(context, remoteViews, ScheduleViews.viewIds[0][column], column, compact, isNarrowClassWidth, weeks.get(column - 1), themeColors);
            }
            Morning morning = schedules.morning;
            // A short instance hides every section title, as well as titles marked hidden or
            // hiddenText.
            boolean hideTitle = isShortClassHeight || morning.hidden || morning.hiddenText;
            // Title cells are cached with their title row and column 1, so a tap on one reaches
            // only the logging branch.
            PendingIntent sectionIntent = intentCache.getItemIntent(context, ScheduleViews.viewIds[1][1], 1, 1);
            if (sectionIntent != null) {
                remoteViews.setOnClickPendingIntent(ScheduleViews.viewIds[1][1], sectionIntent);
            }
            updateTitleView(remoteViews, ScheduleViews.viewIds[1][1], hideTitle, compact, isShortClassHeight, morning, themeColors);
            // Slot i draws row morningSlots[i] from sequence i; slot 1, for example, is row 3 with
            // sequence 1.
            for (int slot = 0; slot < morningSlots.length; slot++) {
                int row = morningSlots[slot];
                updateSequenceRow(context, remoteViews, ScheduleViews.viewIds[row],
                        row, compact, isNarrowClassWidth, displayWeek, weeks, morning,
                        schedules.morning.sequence.get(slot), themeColors);
            }
            Forenoon forenoon = schedules.forenoon;
            hideTitle = isShortClassHeight || forenoon.hidden || forenoon.hiddenText;
            sectionIntent = intentCache.getItemIntent(context, ScheduleViews.viewIds[5][1], 5, 1);
            if (sectionIntent != null) {
                remoteViews.setOnClickPendingIntent(ScheduleViews.viewIds[5][1], sectionIntent);
            }
            updateTitleView(remoteViews, ScheduleViews.viewIds[5][1], hideTitle, compact, isShortClassHeight, forenoon, themeColors);
            for (int slot = 0; slot < forenoonSlots.length; slot++) {
                int row = forenoonSlots[slot];
                updateSequenceRow(context, remoteViews, ScheduleViews.viewIds[row],
                        row, compact, isNarrowClassWidth, displayWeek, weeks, forenoon,
                        schedules.forenoon.sequence.get(slot), themeColors);
            }
            Afternoon afternoon = schedules.afternoon;
            hideTitle = isShortClassHeight || afternoon.hidden || afternoon.hiddenText;
            sectionIntent = intentCache.getItemIntent(context, ScheduleViews.viewIds[11][1], 11, 1);
            if (sectionIntent != null) {
                remoteViews.setOnClickPendingIntent(ScheduleViews.viewIds[11][1], sectionIntent);
            }
            updateTitleView(remoteViews, ScheduleViews.viewIds[11][1], hideTitle, compact, isShortClassHeight, afternoon, themeColors);
            for (int slot = 0; slot < afternoonSlots.length; slot++) {
                int row = afternoonSlots[slot];
                updateSequenceRow(context, remoteViews, ScheduleViews.viewIds[row],
                        row, compact, isNarrowClassWidth, displayWeek, weeks, afternoon,
                        schedules.afternoon.sequence.get(slot), themeColors);
            }
            Evening evening = schedules.evening;
            hideTitle = isShortClassHeight || evening.hidden || evening.hiddenText;
            sectionIntent = intentCache.getItemIntent(context, ScheduleViews.viewIds[17][1], 17, 1);
            if (sectionIntent != null) {
                remoteViews.setOnClickPendingIntent(ScheduleViews.viewIds[17][1], sectionIntent);
            }
            updateTitleView(remoteViews, ScheduleViews.viewIds[17][1], hideTitle, compact, isShortClassHeight, evening, themeColors);
            for (int slot = 0; slot < eveningSlots.length; slot++) {
                int row = eveningSlots[slot];
                updateSequenceRow(context, remoteViews, ScheduleViews.viewIds[row],
                        row, compact, isNarrowClassWidth, displayWeek, weeks, evening,
                        schedules.evening.sequence.get(slot), themeColors);
            }
            CharSequence titleText;
            Calendar calendar = Calendar.getInstance();
            // Recomputed for each instance. Only when the shown week is the current one does the
            // title name today or the start date; any other week shows just its number.
            if (currentWeekNumber(sharedPreferences) == week) {
                // DAY_OF_WEEK counts Sunday as 1, so index 0 of AdConfig.weekNames is Sunday and a
                // Tuesday reads index 2.
                String weekName = AdConfig.weekNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
                if (week < 1) {
                    calendar.setTimeInMillis(AppPreferences.dateStartPref.getPreference(sharedPreferences));
                    titleText = String.format("%1$tm月%<td日开课", calendar);
                } else {
                    // The settings choose whether the week number and the weekday show.
                    boolean showWeeks = layoutSettings.showWeeks.getPreference(sharedPreferences);
                    boolean showWeek = layoutSettings.showWeek.getPreference(sharedPreferences);
                    // With neither setting on, the title falls back to a fixed label.
                    titleText = showWeeks && showWeek ? String.format("第%1$d周 (%2$s)", week, weekName)
                            : showWeeks ? String.format("第%1$d周", week) : showWeek ? weekName : "桌面课程表";
                }
            } else {
                titleText = String.format("第%1$d周", week);
            }
            remoteViews.setTextViewText(R.id.tv_title, titleText);
            // Reset to now because the pre-term branch moved the calendar to the start date.
            calendar.setTimeInMillis(System.currentTimeMillis());
            remoteViews.setTextViewText(R.id.tv_date, String.format("%1$tY.%<tm.%<td", calendar));
            // The last %tS has no index, so it takes the first ordinary argument, the same
            // calendar the relative ones before it use.
            remoteViews.setTextViewText(R.id.tv_update_time, String.format("更新: %1$tY.%<tm.%<td %<tH:%<tM:%tS", calendar));
            if (partial && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
            } else {
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }

    /**
     * Widget options do not exist below API 16, so the layout choice there falls back to
     * getLayoutId(false).
     */
    private int resolveLayoutMode(AppWidgetManager appWidgetManager, int appWidgetId, Resources resources,
                                  LayoutSettings layoutSettings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return resolveLayoutModeApi16(appWidgetManager, appWidgetId, resources, layoutSettings);
        }
        return getCompatLayoutMode(layoutSettings);
    }

    private int getCompatLayoutMode(LayoutSettings layoutSettings) {
        return layoutSettings.getLayoutId(false);
    }

    /**
     * Hosts that report no category fall back as old releases do. Otherwise the taller layout is
     * chosen when the minimum height, given in dp and converted here, reaches the calendar's
     * expanded-height dimension in px; at density 2 a 180 dp height compares as 360 px.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private int resolveLayoutModeApi16(AppWidgetManager appWidgetManager, int appWidgetId, Resources resources,
                                       LayoutSettings layoutSettings) {
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        if (appWidgetOptions == null) {
            return getCompatLayoutMode(layoutSettings);
        }
        if (appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1) == -1) {
            return getCompatLayoutMode(layoutSettings);
        }
        return layoutSettings.getLayoutId(dpToPx(resources.getDisplayMetrics(), appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0))
                >= resources.getDimensionPixelSize(R.dimen.min_expanded_height_calendar));
    }

    /**
     * Narrow when the host reports a minimum width below the class threshold. An options bundle
     * without the width reads 0 and so counts as narrow, while no bundle or a release before API
     * 16 counts as wide.
     */
    private boolean isNarrowClassWidth(AppWidgetManager appWidgetManager, int appWidgetId, Resources resources,
                                       LayoutSettings layoutSettings) {
        boolean narrow = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            if (appWidgetOptions != null && dpToPx(resources.getDisplayMetrics(), appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0))
                    < resources.getDimensionPixelSize(R.dimen.min_expanded_width_class)) {
                narrow = true;
            }
        }
        return narrow;
    }

    /**
     * Same test on height against the class-height threshold; a bundle without the height reads 0
     * and counts as short.
     */
    private boolean isShortClassHeight(AppWidgetManager appWidgetManager, int appWidgetId, Resources resources,
                                       LayoutSettings layoutSettings) {
        boolean isShort = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            if (appWidgetOptions != null && dpToPx(resources.getDisplayMetrics(), appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0))
                    < resources.getDimensionPixelSize(R.dimen.min_expanded_height_class)) {
                isShort = true;
            }
        }
        return isShort;
    }

    /**
     * A hidden day is collapsed and nothing else of it is set. Otherwise its header gets row 0 and
     * its column as tap extras, and in compact mode on a narrow instance it shows only the last
     * character of its name.
     */
    private void updateWeekCell(Context context, RemoteViews remoteViews, int viewId, int column, boolean compact, boolean narrow, Week week, ThemeColors themeColors) {
        if (week.hidden) {
            Mylog.info(TAG, "星期隐藏:" + week.name);
            remoteViews.setViewVisibility(viewId, View.GONE);
            return;
        }
        remoteViews.setViewVisibility(viewId, View.VISIBLE);
        PendingIntent pendingIntent = intentCache.getItemIntent(context, viewId, 0, column);
        if (pendingIntent != null) {
            remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
        }
        remoteViews.setTextViewText(viewId, abbreviateEnd(compact, narrow, week.name));
        remoteViews.setTextColor(viewId, week.getColorText(themeColors.headerTextColor));
        remoteViews.setInt(viewId, "setBackgroundColor", week.colorBackground);
    }

    /**
     * viewIds[0] is the row container, viewIds[1] the period label and viewIds[2] onward the day
     * cells; a hidden section or sequence collapses the whole row. The section title's colors
     * count only when applyToClass is set, else the Title defaults apply. These feed the
     * sequence's colors, which together with the day's colors feed each class cell.
     */
    private void updateSequenceRow(Context context, RemoteViews remoteViews, int[] viewIds, int row, boolean compact, boolean narrow, int week, List<Week> weeks, Title title, Sequence sequence, ThemeColors themeColors) {
        if (title.hidden || sequence.hidden) {
            remoteViews.setViewVisibility(viewIds[0], View.GONE);
            return;
        }
        remoteViews.setViewVisibility(viewIds[0], View.VISIBLE);
        PendingIntent pendingIntent = intentCache.getItemIntent(context, viewIds[1], row, 1);
        if (pendingIntent != null) {
            remoteViews.setOnClickPendingIntent(viewIds[1], pendingIntent);
        }
        remoteViews.setTextViewText(viewIds[1], stripChapterMarks(compact, narrow, sequence.name));
        int titleColorText;
        int titleColorBackground;
        if (title.applyToClass) {
            titleColorText = title.colorText;
            titleColorBackground = title.colorBackground;
        } else {
            titleColorText = Title.DEFAULT_COLOR_TEXT;
            titleColorBackground = Title.DEFAULT_COLOR_BACKGROUND;
        }
        int colorText = sequence.getColorText(titleColorText, themeColors.cellTextColor);
        int colorBackground = sequence.getColorBackground(titleColorBackground);
        remoteViews.setTextColor(viewIds[1], colorText);
        remoteViews.setInt(viewIds[1], "setBackgroundColor", colorBackground);
        int column = 2;
        while (column < viewIds.length) {
            int weekColorText;
            int weekColorBackground;
            PendingIntent cellIntent;
            Week weekItem = weeks.get(column - 2);
            // getCurrentClass receives the clamped week, never below 1, and the day's curriculum
            // is indexed like weeks, from column 2.
            com.talretra.classschedule.entity.Class currentClass = sequence.curriculum.get(column - 2).getCurrentClass(week);
            // A cell is collapsed when its day or its class for this week is hidden. The header of
            // a hidden day is collapsed too, so that whole column disappears.
            if (weekItem.hidden || currentClass.hidden) {
                Mylog.info(TAG, "隐藏class" + weekItem.name);
                remoteViews.setViewVisibility(viewIds[column], View.GONE);
            } else {
                remoteViews.setViewVisibility(viewIds[column], View.VISIBLE);
                if (weekItem.applyToClass) {
                    weekColorText = weekItem.colorText;
                    weekColorBackground = weekItem.colorBackground;
                } else {
                    weekColorText = Title.DEFAULT_COLOR_TEXT;
                    weekColorBackground = Title.DEFAULT_COLOR_BACKGROUND;
                }
                cellIntent = intentCache.getItemIntent(context, viewIds[column], row, column);
                if (cellIntent != null) {
                    remoteViews.setOnClickPendingIntent(viewIds[column], cellIntent);
                }
                remoteViews.setTextViewText(viewIds[column], abbreviateStart(compact, narrow, currentClass.name));
                remoteViews.setTextColor(viewIds[column], currentClass.getColorText(colorText, titleColorText, weekColorText, themeColors.cellTextColor));
                remoteViews.setInt(viewIds[column], "setBackgroundColor", currentClass.getColorBackground(colorBackground, titleColorBackground, weekColorBackground));
            }
            column++;
        }
    }


    /**
     * Collapses the section title when hidden, or when compact mode meets a short instance;
     * otherwise shows the section's name and colors.
     */
    private void updateTitleView(RemoteViews remoteViews, int viewId, boolean hidden, boolean compact, boolean shortHeight, Title title, ThemeColors themeColors) {
        if (hidden || (compact && shortHeight)) {
            remoteViews.setViewVisibility(viewId, View.GONE);
            return;
        }
        remoteViews.setViewVisibility(viewId, View.VISIBLE);
        remoteViews.setTextViewText(viewId, title.name);
        remoteViews.setTextColor(viewId, title.getColorText(themeColors.cellTextColor));
        remoteViews.setInt(viewId, "setBackgroundColor", title.colorBackground);
    }

    /**
     * Only compact mode on a narrow instance shortens the text, to its first character, so "ABC"
     * gives "A" and null or empty gives "". Otherwise the text, null included, is returned as is.
     */
    public String abbreviateStart(boolean compact, boolean narrow, String text) {
        if (narrow && compact) {
            return (text == null || text.isEmpty()) ? "" : text.substring(0, 1);
        } else {
            return text;
        }
    }

    /**
     * Same rule, keeping the last character instead: "ABC" gives "C".
     */
    public String abbreviateEnd(boolean compact, boolean narrow, String text) {
        if (narrow && compact) {
            return (text == null || text.isEmpty()) ? "" : text.substring(text.length() - 1);
        } else {
            return text;
        }
    }


    /**
     * In compact mode on a narrow instance every 第 and 节 character is removed, so "第3节" becomes
     * "3". In other cases the text is returned unchanged.
     */
    public String stripChapterMarks(boolean compact, boolean narrow, String text) {
        if (narrow && compact) {
            return (text == null || text.isEmpty()) ? "" : text.replaceAll("[第节]", "");
        }
        return text;
    }

    public static int dpToPx(DisplayMetrics displayMetrics, float dp) {
        // The cast truncates, so 110 dp at density 1.5 gives 165 px and 101 dp
        // gives 151 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * The window runs from the last accepted tap, since rejected taps do not move lastClickTime.
     * Taps at 0, 150 and 300 ms pass, drop and pass.
     */
    private boolean isThrottled() {
        if (System.currentTimeMillis() - lastClickTime < 200L) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }
}
