/*
 * Shows a calendar screen in which LunarView displays months, and each picked date fills solar,
 * lunar, ganzhi and almanac text views through onDatePick. onCreate sets the layout, runs Injector
 * to fill the annotated view fields, wires the listeners, and, when the launching intent carries
 * year, month and day, posts a jump to that date. Tapping the solar date text opens one of two
 * date-picker dialogs chosen by API level. Both dialogs share the dialogShowing flag so that only
 * one is open at a time, and both end in lunarView.showDate with a zero-based month. When ads are
 * enabled, the frame layouts are filled 200 ms after creation.
 */
package com.talretra.classschedule.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.coolerfall.widget.lunar.LunarView;
import com.coolerfall.widget.lunar.MonthDay;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.launch.AdDispatcher;
import com.xiaotian.util.inject.InjectId;
import com.xiaotian.util.inject.Injector;

import java.util.Calendar;

/**
 * Registered with lunarView in onCreate, so the view calls back onMonthChange when the visible
 * month changes and onDatePick when a date is selected.
 */
public class ActivityCalendar extends AppCompatActivity implements LunarView.OnDatePickListener {

    /**
     * These fields stay null until Injector.injecting(this) runs in onCreate, so no method may
     * touch them before that point.
     */
    @InjectId(id = R.id.main_lunar_view)
    LunarView lunarView;
    @InjectId(id = R.id.main_tv_date_solar)
    TextView tvDateSolar;
    @InjectId(id = R.id.main_tv_date_solar_day)
    TextView tvDateSolarDay;
    @InjectId(id = R.id.main_tv_date_lunar)
    TextView tvDateLunar;
    @InjectId(id = R.id.main_tv_date_lunar_year)
    TextView tvDateLunarYear;
    @InjectId(id = R.id.main_tv_date_lunar_geomancy)
    TextView tvDateLunarGeomancy;
    @InjectId(id = R.id.tv_hint)
    TextView tvHint;
    @InjectId(id = R.id.iv_hint)
    ImageView ivHint;
    @InjectId(id = R.id.fab)
    FloatingActionButton fab;
    /**
     * frameLayoutB0 receives a banner ad and frameLayout0 to frameLayout9 receive ads from
     * AdDispatcher in setupFrameLayouts.
     */
    @InjectId(id = R.id.fl_b0)
    FrameLayout frameLayoutB0;
    @InjectId(id = R.id.fl_0)
    FrameLayout frameLayout0;
    @InjectId(id = R.id.fl_1)
    FrameLayout frameLayout1;
    @InjectId(id = R.id.fl_2)
    FrameLayout frameLayout2;
    @InjectId(id = R.id.fl_3)
    FrameLayout frameLayout3;
    @InjectId(id = R.id.fl_4)
    FrameLayout frameLayout4;
    @InjectId(id = R.id.fl_5)
    FrameLayout frameLayout5;
    @InjectId(id = R.id.fl_6)
    FrameLayout frameLayout6;
    @InjectId(id = R.id.fl_7)
    FrameLayout frameLayout7;
    @InjectId(id = R.id.fl_8)
    FrameLayout frameLayout8;
    @InjectId(id = R.id.fl_9)
    FrameLayout frameLayout9;

    /**
     * The month is zero-based here: the picker path passes DatePicker.getMonth() unchanged and the
     * legacy path passes the typed month minus one.
     */
    private void showDate(int year, int month, int date) {

        lunarView.showDate(year, month, date);

    }

    /**
     * Order matters: the banner and frameLayout0 are requested before initAdWithOptions, and
     * frameLayout1 to frameLayout9 after it.
     */
    private void setupFrameLayouts(Activity activity) {
        AdDispatcher.showBannerAd(activity, frameLayoutB0);
        AdDispatcher.showAd(activity, frameLayout0);

        AdDispatcher.initAdWithOptions(activity, 5, 1, true );
        AdDispatcher.showAd(activity, frameLayout1);
        AdDispatcher.showAd(activity, frameLayout2);
        AdDispatcher.showAd(activity, frameLayout3);
        AdDispatcher.showAd(activity, frameLayout4);
        AdDispatcher.showAd(activity, frameLayout5);
        AdDispatcher.showAd(activity, frameLayout6);
        AdDispatcher.showAd(activity, frameLayout7);
        AdDispatcher.showAd(activity, frameLayout8);
        AdDispatcher.showAd(activity, frameLayout9);
    }

    /**
     * The extra keys "year", "month" and "day" must match the keys onCreate reads, and month must
     * be zero-based because it goes straight to lunarView.showDate. A context that is not an
     * Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity, and NO_HISTORY keeps the screen
     * out of the back stack once the user leaves it.
     */
    public static void start(Context context, int year, int month, int date) {

        Intent intent = new Intent(context, ActivityCalendar.class);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        intent.putExtra("day", date);

        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        }

        context.startActivity(intent);
    }

    private void onSolarDateClick(View view) {
        showDatePicker();
    }

    /**
     * This is set true only after a dialog is shown and cleared by its positive button, negative
     * button or cancel, so a second tap while a dialog is open does nothing.
     */
    boolean dialogShowing;

    // Empty field becomes 1, otherwise adds one up to the given maximum
    private static String increaseValue(EditText editText, int max) {
        String text = editText.getText().toString().trim();
        if ("".equals(text)) {
            return String.valueOf(1);
        }
        int val = Integer.parseInt(text);
        return String.valueOf(val < max ? val + 1 : val);
    }

    // Empty field becomes 1, otherwise subtracts one down to 0
    private static String decreaseValue(EditText editText) {
        String text = editText.getText().toString().trim();
        if ("".equals(text)) {
            return String.valueOf(1);
        }
        int val = Integer.parseInt(text);
        return String.valueOf(val >= 1 ? val - 1 : 0);
    }

    /**
     * The method picks the field by comparing v by reference with each button, and a view that
     * matches none changes nothing. The caps are 2100 years, 12 months and 31 days, with no check
     * of the day against the month's length.
     */
    static void adjustDateField(Button yearsBtnUp
            , EditText yearsTxt
            , Button yearsBtnDn

            , Button monthsBtnUp
            , EditText monthsTxt
            , Button monthsBtnDn

            , Button daysBtnUp
            , EditText daysTxt
            , Button daysBtnDn

            , View v) {

        try {

            if (v == yearsBtnUp) {

                yearsTxt.setText(increaseValue(yearsTxt, 2100));

            } else if (v == yearsBtnDn) {

                yearsTxt.setText(decreaseValue(yearsTxt));

            } else if (v == monthsBtnUp) {

                monthsTxt.setText(increaseValue(monthsTxt, 12));

            } else if (v == monthsBtnDn) {

                monthsTxt.setText(decreaseValue(monthsTxt));

            } else if (v == daysBtnUp) {

                daysTxt.setText(increaseValue(daysTxt, 31));

            } else if (v == daysBtnDn) {

                daysTxt.setText(decreaseValue(daysTxt));

            }

        } catch (RuntimeException e) {
            /* ignore */
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showDatePickerDialog() {

        if (dialogShowing) {
            return;
        }

        ContextThemeWrapper ctx = new ContextThemeWrapper(ActivityCalendar.this, R.style.Theme_AppCompat);
        LayoutInflater layoutInflater = (LayoutInflater)
                ctx .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.dialog_calendar_date_picker, null);

        DatePicker datePicker = view.findViewById(R.id.dialog_calendar_date);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        AlertDialog dialog = builder.create();
        dialog.setView(view);

        dialog.setTitle("选取日期");

        // getInstance keeps the current time of day in both bounds.
        Calendar max = Calendar.getInstance();
        max.set(2100, Calendar.DECEMBER, 30);
        datePicker.setMaxDate(max.getTimeInMillis());

        Calendar min = Calendar.getInstance();
        min.set(1900, Calendar.JANUARY, 1);
        datePicker.setMinDate(min.getTimeInMillis());

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogShowing = false;
                // Clearing focus commits a value typed into a field of the picker.
                datePicker.clearFocus();
                lunarView.showDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogShowing = false;
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogShowing = false;
            }
        });

        dialog.show();

        dialogShowing = true;

    }

    private void finishActivity(View v) {
        finish();
    }

    /**
     * This fallback for API levels below HONEYCOMB uses three text fields with up and down
     * buttons, prefilled with today's date, in place of a DatePicker. It uses the activity's own
     * context with no theme wrapper.
     */
    private void showLegacyDatePickerDialog() {

        if (dialogShowing) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater)
            getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.dialog_calendar_date_picker_9, null);

        final Button yearsBtnUp = view.findViewById(R.id.yearsBtnUp);
        final Button yearsBtnDn = view.findViewById(R.id.yearsBtnDn);

        final Button monthsBtnUp = view.findViewById(R.id.monthsBtnUp);
        final Button monthsBtnDn = view.findViewById(R.id.monthsBtnDn);

        final Button daysBtnUp = view.findViewById(R.id.daysBtnUp);
        final Button daysBtnDn = view.findViewById(R.id.daysBtnDn);

        final EditText yearsTxt = view.findViewById(R.id.yearsTxt);
        final EditText monthsTxt = view.findViewById(R.id.monthsTxt);
        final EditText daysTxt = view.findViewById(R.id.daysTxt);

        // All six buttons share one listener, and adjustDateField works out which field to change
        // from the clicked view.
        View.OnClickListener onClickListener = v ->
                adjustDateField(
                        yearsBtnUp
                        , yearsTxt
                        , yearsBtnDn

                        , monthsBtnUp
                        , monthsTxt
                        , monthsBtnDn

                        , daysBtnUp
                        , daysTxt
                        , daysBtnDn
                        , v);


        yearsBtnUp.setOnClickListener(onClickListener);
        yearsBtnDn.setOnClickListener(onClickListener);

        monthsBtnUp.setOnClickListener(onClickListener);
        monthsBtnDn.setOnClickListener(onClickListener);

        daysBtnUp.setOnClickListener(onClickListener);
        daysBtnDn.setOnClickListener(onClickListener);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        String yearValue = String.valueOf(calendar.get(Calendar.YEAR));
        yearsTxt.setText(yearValue);

        // Calendar.MONTH is zero-based, so the field shows one more: an index of 2 displays as
        // "3".
        String monthsValue = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        monthsTxt.setText(monthsValue);

        String daysValue = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        daysTxt.setText(daysValue);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();

        dialog.setView(view);

        dialog.setTitle("选取日期");

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialogShowing = false;

                // If any field is empty or non-numeric, parseInt throws, the exception is
                // swallowed and the calendar stays where it was, although the dialog still closes
                // and the flag is already cleared.
                try {

                    String yearsStr = yearsTxt.getText().toString().trim();
                    String monthsStr = monthsTxt.getText().toString().trim();
                    String daysStr = daysTxt.getText().toString().trim();

                    int years = Integer.parseInt(yearsStr);
                    int months = Integer.parseInt(monthsStr);
                    int days = Integer.parseInt(daysStr);

                    // Values are capped only at the top: 2150 becomes 2100, 13 becomes 12, 40
                    // becomes 31. Nothing raises a zero or negative value. The field shows 1 to
                    // 12 and lunarView.showDate takes the month zero-based.
                    if (years > 2100) {
                        years = 2100;
                    }

                    if (months > 12) {
                        months = 12;
                    }

                    if (days > 31) {
                        days = 31;
                    }

                    lunarView.showDate(years, months - 1, days);

                } catch (RuntimeException rex) {
                    /* ignore */
                }
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogShowing = false;
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogShowing = false;
            }
        });

        dialog.show();

        dialogShowing = true;
    }

    /**
     * The elements are concatenated with no separator, and commas appear only where an element
     * contains a newline. For example, {"a\n", "b"} gives "a,b", while {"a", "b"} gives "ab".
     */
    String joinWithComma(String[] names) {

        StringBuffer sb = new StringBuffer();

        for (String name : names) {
            sb.append(name);
        }

        return sb.toString().replaceAll("\n", ",");
    }

    /**
     * The guard here repeats the one in each dialog method, so a tap while a dialog is open
     * returns before any version check.
     */
    public void showDatePicker() {

        if (dialogShowing) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  // API 11 and above
            showDatePickerDialog();
        } else {  // API 10 and below
            showLegacyDatePickerDialog();
        }

    }

    /**
     * The floating button, which leads back to today, is hidden while the current month is shown
     * and appears only when the user has paged to another month.
     */
    @Override
    public void onMonthChange(int offset) {

        if (offset == lunarView.getIndexOfCurrentMonth()) {
            fab.hide();
        } else {
            fab.show();
        }

    }

    /**
     * The month from Calendar is zero-based, hence month + 1, and %02d pads it. For example, month
     * index 2 and day 5 are shown as "03月05日", followed by the lunar weekday name.
     */
    @Override
    public void onDatePick(LunarView view, MonthDay date) {
        AppLog.logInfo("onDatePick");

        int year = date.getCalendar().get(Calendar.YEAR);
        int month = date.getCalendar().get(Calendar.MONTH);
        int day = date.getCalendar().get(Calendar.DAY_OF_MONTH);

        String weekDay = date.getLunar().getWeekdayName();
        String lunarMonthName = date.getLunar().getMonthName();
        String lunarDayName = date.getLunar().getDayName();

        String animal = date.getLunar().getAnimal();
        String yearGanZhi = date.getLunar().getYearGanZhi();
        String monthGanZhi = date.getLunar().getMonthGanZhi();
        String dayGanZhi = date.getLunar().getDayGanZhi();

        tvDateSolar.setText(String.format("%d年%02d月%02d日 星期%s", year, month + 1, day, weekDay));
        tvDateSolarDay.setText(String.valueOf(day));
        tvDateLunar.setText(String.format("%s月%s", lunarMonthName, lunarDayName));
        tvDateLunarYear.setText(String.format("%s年【%s年】\n%s月 %s日", yearGanZhi, animal, monthGanZhi, dayGanZhi));

        // setText here replaces the text left by the previous pick, and the four appends that
        // follow add to it, so this call must come first.
        tvDateLunarGeomancy.setText(String.format("彭祖百忌: %s", joinWithComma(date.getLunar().getPengZuTaboos())));
        tvDateLunarGeomancy.append(String.format("\n\n凶神冲煞: %s", date.getLunar().getClashAndSha()));
        tvDateLunarGeomancy.append(String.format("\n\n二十八星宿: %s", date.getLunar().getMansion()));
        tvDateLunarGeomancy.append(String.format("\n\n阴阳五行: %s", date.getLunar().getNaYin()));
        tvDateLunarGeomancy.append(String.format("\n\n胎神吉位: %s", date.getLunar().getFetalGod()));

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendar);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener( v-> {
            finishActivity(v);
        });

        // This must run before any annotated field is used. The listener and hint lines below
        // would otherwise hit null views.
        Injector.injecting(this);

        lunarView.setOnDatePickListener(this);

        tvDateSolar.setOnClickListener( v -> {
            onSolarDateClick(v);
        });

        // -1 marks a missing extra. The jump happens only when all three are present, so a plain
        // launch opens on LunarView's default month.
        final int year = getIntent().getIntExtra("year", -1);
        final int month = getIntent().getIntExtra("month", -1);
        final int day = getIntent().getIntExtra("day", -1);

        if (year != -1 && month != -1 && day != -1) {
            // post defers the jump until the view's message queue runs after onCreate, so showDate
            // acts on an attached view.
            lunarView.post(() -> showDate(year, month, day));
        }

        // One preference controls both the hint text and its image, which are shown or hidden
        // together.
        boolean showHint = AppPreferences.hintCalendarPref.getPreferenceNoError(
                PreferenceManager.getDefaultSharedPreferences(this));

        tvHint.setVisibility(showHint? View.VISIBLE : View.GONE);
        ivHint.setVisibility(showHint? View.VISIBLE : View.GONE);

        if (AdConfig.isAdEnabled()) {

            // The ads load 200 ms later through the lunar view's queue, after the screen is first
            // laid out.
            lunarView.postDelayed(() -> setupFrameLayouts(ActivityCalendar.this), 200);

        }

    }

    public void onBtnTodayClick(View view) {
        // 回到当前日期
        lunarView.backToToday();
    }

    public void onClickBack(View view) {
        finish();
    }

    public void onClickSetting(View view) {
        // Opens the widget settings screen on top of this one, without finishing it.
        startActivity(new Intent(this, ActivityCalendarWidgetSetting.class));
    }
}
