/*
 * Lets the user set up the calendar home-screen widget: choose a light or dark theme, pick a
 * colour for each of six text roles, or reset the colours, while a preview of the widget is
 * redrawn. The preview is inflated from the current theme's layout into a container, and its 6×7
 * grid is filled from a lunar Month built once for today's date. Every change is written to the
 * default SharedPreferences, then refreshCalendar rebuilds the preview and
 * CalendarWidget.notifyThemeChanged tells the widget. Views come from findViewById, and the ad
 * frames come from Injector, which fillAdFrames fills after a short delay when ads are enabled.
 */
package com.talretra.classschedule.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.coolerfall.widget.lunar.Month;
import com.coolerfall.widget.lunar.MonthDay;
import com.talretra.classschedule.R;
import com.talretra.classschedule.launch.AdDispatcher;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.DeviceUtil;
import com.talretra.classschedule.widget.CalendarWidget;
import com.talretra.classschedule.widget.CalendarWidgetConfig;
import com.xiaotian.util.inject.InjectId;
import com.xiaotian.util.inject.Injector;
import yuku.ambilwarna.AmbilWarnaDialog;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日历小部件设置
 */
public class ActivityCalendarWidgetSetting extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AmbilWarnaDialog.OnAmbilWarnaListener {
    /**
     * Frames bound by Injector.injecting from their ids, read only in fillAdFrames.
     */
    @InjectId(id = R.id.fl_b0)
    FrameLayout mFlb0;
    @InjectId(id = R.id.fl_0)
    FrameLayout mFl0;
    @InjectId(id = R.id.fl_1)
    FrameLayout mFl1;
    @InjectId(id = R.id.fl_2)
    FrameLayout mFl2;
    @InjectId(id = R.id.fl_3)
    FrameLayout mFl3;
    @InjectId(id = R.id.fl_4)
    FrameLayout mFl4;
    @InjectId(id = R.id.fl_5)
    FrameLayout mFl5;
    @InjectId(id = R.id.fl_6)
    FrameLayout mFl6;
    @InjectId(id = R.id.fl_7)
    FrameLayout mFl7;
    @InjectId(id = R.id.fl_8)
    FrameLayout mFl8;
    @InjectId(id = R.id.fl_9)
    FrameLayout mFl9;
    /**
     * Default shared preferences; the theme, text colours and widget all read from this one store.
     */
    private SharedPreferences preferences;
    private Toolbar toolbar;
    private RadioGroup themeGroup;
    private RelativeLayout calendarContainer;
    private TextView resetView, titleView, weekView, dayView, weekendView, holidayView, otherMonthView;
    /**
     * Snapshot of the current time taken in onCreate and never advanced, so the preview header
     * stays on the month the screen was opened in.
     */
    private Calendar calendar;
    /**
     * Grid of days for the snapshot month, built once with the same year, month and day as
     * calendar.
     */
    private Month lunarMonth;

	/**
	 * Builds a legend label with a solid 18dp square swatch of the colour after the text. Two
	 * spaces are appended and the ImageSpan covers only the last one, so the other stays as a gap;
	 * "标题" becomes "标题  " (length 4) and the swatch replaces index 3.
	 */
	private SpannableString createColoredSpan(String text, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		Bitmap bitmap = Bitmap.createBitmap(DeviceUtil.dpToPx(this, 18), DeviceUtil.dpToPx(this, 18), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
		SpannableString spannable = new SpannableString(String.format("%1$s  ", text));
		spannable.setSpan(new ImageSpan(this, bitmap), spannable.length() - 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before initViews, which reads the saved theme from it to pick the initial radio
        // button.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setContentView(R.layout.activity_calendar_widget_setting);
        initViews();
        // The annotated FrameLayout fields are filled only after setContentView. They are used
        // only by fillAdFrames, which runs later.
        Injector.injecting(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Month indexes its month the same way Calendar.MONTH does, because the value is passed
        // straight through.
        lunarMonth = new Month(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 6);
        // Deferred with post, so the preview is inflated and filled after onCreate returns rather
        // than inside it.
        calendarContainer.post(this::refreshCalendarLater);

        // Ads are filled 200 ms later on the container's handler, after the first preview render
        // has been posted.
        if (AdConfig.isAdEnabled()) calendarContainer.postDelayed(() -> fillAdFrames(this), 200);
    }

    /**
     * Binds the static controls and legend labels; the preview's own views are bound separately by
     * initCellViews after each inflate.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        themeGroup = findViewById(R.id.rg_theme);
        resetView = findViewById(R.id.tv_reset);
        titleView = findViewById(R.id.tv_c_title);
        weekView = findViewById(R.id.tv_c_week);
        dayView = findViewById(R.id.tv_c_day);
        weekendView = findViewById(R.id.tv_c_weekend);
        holidayView = findViewById(R.id.tv_c_holiday);
        otherMonthView = findViewById(R.id.tv_c_othermonth);
        calendarContainer = findViewById(R.id.rl_calendar_container);

        resetView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        weekView.setOnClickListener(this);
        dayView.setOnClickListener(this);
        weekendView.setOnClickListener(this);
        holidayView.setOnClickListener(this);
        otherMonthView.setOnClickListener(this);

        // The radio button is checked before the change listener is attached, so restoring the
        // saved theme does not trigger onCheckedChanged and its write and widget notification. If
        // the theme matches neither case, no button is checked.
        switch (CalendarWidgetConfig.getTheme(preferences)) {
            case light_Theme:
                themeGroup.check(R.id.rb_light);
                break;
            case dark_Theme:
                themeGroup.check(R.id.rb_dark);
                break;
        }
        themeGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Uses the injected frames, so it must run after Injector.injecting. initAdWithOptions is
     * called between the first showAd and the remaining nine.
     */
    private void fillAdFrames(Activity activity) {
		AdDispatcher.showBannerAd(activity, mFlb0);
		AdDispatcher.showAd(activity, mFl0);
		AdDispatcher.initAdWithOptions(activity, 5, 1, true);
		AdDispatcher.showAd(activity, mFl1);
		AdDispatcher.showAd(activity, mFl2);
		AdDispatcher.showAd(activity, mFl3);
		AdDispatcher.showAd(activity, mFl4);
		AdDispatcher.showAd(activity, mFl5);
		AdDispatcher.showAd(activity, mFl6);
		AdDispatcher.showAd(activity, mFl7);
		AdDispatcher.showAd(activity, mFl8);
		AdDispatcher.showAd(activity, mFl9);
    }

    private void onNavigationClick(View v) {
        finish();
    }

    /**
     * These preview views belong to the layout that refreshCalendar inflates, so they are replaced
     * on every refresh.
     */
    private ImageView preButton, todayButton, setterButton, nextButton;
    private TextView headerTitle;
    private TextView[] weekdayViews = new TextView[7];
    private TextView[][][] cellViews = new TextView[6][7][2];
    /**
     * Must run after each inflate into calendarContainer. removeAllViews discards the old views,
     * so the fields would otherwise point at detached views.
     */
    private void initCellViews() {
        preButton = findViewById(R.id.iv_pre);
        todayButton = findViewById(R.id.iv_today);
        setterButton = findViewById(R.id.iv_setter);
        nextButton = findViewById(R.id.iv_next);
        headerTitle = findViewById(R.id.tv_title);
        weekdayViews[0] = findViewById(R.id.tv_w0);
        weekdayViews[1] = findViewById(R.id.tv_w1);
        weekdayViews[2] = findViewById(R.id.tv_w2);
        weekdayViews[3] = findViewById(R.id.tv_w3);
        weekdayViews[4] = findViewById(R.id.tv_w4);
        weekdayViews[5] = findViewById(R.id.tv_w5);
        weekdayViews[6] = findViewById(R.id.tv_w6);

        cellViews[0][0][0] = findViewById(R.id.tv_000);
        cellViews[0][0][1] = findViewById(R.id.tv_001);
        cellViews[0][1][0] = findViewById(R.id.tv_010);
        cellViews[0][1][1] = findViewById(R.id.tv_011);
        cellViews[0][2][0] = findViewById(R.id.tv_020);
        cellViews[0][2][1] = findViewById(R.id.tv_021);
        cellViews[0][3][0] = findViewById(R.id.tv_030);
        cellViews[0][3][1] = findViewById(R.id.tv_031);
        cellViews[0][4][0] = findViewById(R.id.tv_040);
        cellViews[0][4][1] = findViewById(R.id.tv_041);
        cellViews[0][5][0] = findViewById(R.id.tv_050);
        cellViews[0][5][1] = findViewById(R.id.tv_051);
        cellViews[0][6][0] = findViewById(R.id.tv_060);
        cellViews[0][6][1] = findViewById(R.id.tv_061);
        cellViews[1][0][0] = findViewById(R.id.tv_100);
        cellViews[1][0][1] = findViewById(R.id.tv_101);
        cellViews[1][1][0] = findViewById(R.id.tv_110);
        cellViews[1][1][1] = findViewById(R.id.tv_111);
        cellViews[1][2][0] = findViewById(R.id.tv_120);
        cellViews[1][2][1] = findViewById(R.id.tv_121);
        cellViews[1][3][0] = findViewById(R.id.tv_130);
        cellViews[1][3][1] = findViewById(R.id.tv_131);
        cellViews[1][4][0] = findViewById(R.id.tv_140);
        cellViews[1][4][1] = findViewById(R.id.tv_141);
        cellViews[1][5][0] = findViewById(R.id.tv_150);
        cellViews[1][5][1] = findViewById(R.id.tv_151);
        cellViews[1][6][0] = findViewById(R.id.tv_160);
        cellViews[1][6][1] = findViewById(R.id.tv_161);
        cellViews[2][0][0] = findViewById(R.id.tv_200);
        cellViews[2][0][1] = findViewById(R.id.tv_201);
        cellViews[2][1][0] = findViewById(R.id.tv_210);
        cellViews[2][1][1] = findViewById(R.id.tv_211);
        cellViews[2][2][0] = findViewById(R.id.tv_220);
        cellViews[2][2][1] = findViewById(R.id.tv_221);
        cellViews[2][3][0] = findViewById(R.id.tv_230);
        cellViews[2][3][1] = findViewById(R.id.tv_231);
        cellViews[2][4][0] = findViewById(R.id.tv_240);
        cellViews[2][4][1] = findViewById(R.id.tv_241);
        cellViews[2][5][0] = findViewById(R.id.tv_250);
        cellViews[2][5][1] = findViewById(R.id.tv_251);
        cellViews[2][6][0] = findViewById(R.id.tv_260);
        cellViews[2][6][1] = findViewById(R.id.tv_261);
        cellViews[3][0][0] = findViewById(R.id.tv_300);
        cellViews[3][0][1] = findViewById(R.id.tv_301);
        cellViews[3][1][0] = findViewById(R.id.tv_310);
        cellViews[3][1][1] = findViewById(R.id.tv_311);
        cellViews[3][2][0] = findViewById(R.id.tv_320);
        cellViews[3][2][1] = findViewById(R.id.tv_321);
        cellViews[3][3][0] = findViewById(R.id.tv_330);
        cellViews[3][3][1] = findViewById(R.id.tv_331);
        cellViews[3][4][0] = findViewById(R.id.tv_340);
        cellViews[3][4][1] = findViewById(R.id.tv_341);
        cellViews[3][5][0] = findViewById(R.id.tv_350);
        cellViews[3][5][1] = findViewById(R.id.tv_351);
        cellViews[3][6][0] = findViewById(R.id.tv_360);
        cellViews[3][6][1] = findViewById(R.id.tv_361);
        cellViews[4][0][0] = findViewById(R.id.tv_400);
        cellViews[4][0][1] = findViewById(R.id.tv_401);
        cellViews[4][1][0] = findViewById(R.id.tv_410);
        cellViews[4][1][1] = findViewById(R.id.tv_411);
        cellViews[4][2][0] = findViewById(R.id.tv_420);
        cellViews[4][2][1] = findViewById(R.id.tv_421);
        cellViews[4][3][0] = findViewById(R.id.tv_430);
        cellViews[4][3][1] = findViewById(R.id.tv_431);
        cellViews[4][4][0] = findViewById(R.id.tv_440);
        cellViews[4][4][1] = findViewById(R.id.tv_441);
        cellViews[4][5][0] = findViewById(R.id.tv_450);
        cellViews[4][5][1] = findViewById(R.id.tv_451);
        cellViews[4][6][0] = findViewById(R.id.tv_460);
        cellViews[4][6][1] = findViewById(R.id.tv_461);
        cellViews[5][0][0] = findViewById(R.id.tv_500);
        cellViews[5][0][1] = findViewById(R.id.tv_501);
        cellViews[5][1][0] = findViewById(R.id.tv_510);
        cellViews[5][1][1] = findViewById(R.id.tv_511);
        cellViews[5][2][0] = findViewById(R.id.tv_520);
        cellViews[5][2][1] = findViewById(R.id.tv_521);
        cellViews[5][3][0] = findViewById(R.id.tv_530);
        cellViews[5][3][1] = findViewById(R.id.tv_531);
        cellViews[5][4][0] = findViewById(R.id.tv_540);
        cellViews[5][4][1] = findViewById(R.id.tv_541);
        cellViews[5][5][0] = findViewById(R.id.tv_550);
        cellViews[5][5][1] = findViewById(R.id.tv_551);
        cellViews[5][6][0] = findViewById(R.id.tv_560);
        cellViews[5][6][1] = findViewById(R.id.tv_561);
    }

    /**
     * Rebuilds the whole preview from the saved state: it reads the theme, inflates that theme's
     * layout, rebinds the cells, then colours the legend, header, weekday row and each day cell.
     * Because the views are new each time, nothing from the previous theme or colours carries
     * over.
     */
    private void refreshCalendar() {
        CalendarWidgetConfig.WidgetTheme theme = CalendarWidgetConfig.getTheme(preferences);
        calendarContainer.removeAllViews();
        // getLayout(true) chooses the layout used for this preview; inflating with a root attaches
        // it to the container.
        LayoutInflater.from(this).inflate(theme.getLayout(true), calendarContainer);
        initCellViews();

        // Colours are read per theme, so switching theme shows that theme's own saved palette.
        CalendarWidgetConfig.TextColors colors = theme.getTextColors(preferences, this);
		titleView.setText(createColoredSpan("标题", colors.title));
		weekView.setText(createColoredSpan("　周", colors.weekTitle));
		dayView.setText(createColoredSpan("日期", colors.normal));
		weekendView.setText(createColoredSpan("周末", colors.weekend));
		holidayView.setText(createColoredSpan("节气", colors.holiday));
		otherMonthView.setText(createColoredSpan("跨月", colors.otherMonth));

        headerTitle.setTextColor(colors.title);
        for (int i = 0; i < weekdayViews.length; i++) {
			weekdayViews[i].setTextColor(colors.weekTitle);
        }
        // %< reuses the Calendar argument, giving a four-digit year and a zero-padded month, so
        // March is shown as 03 after 年.
        headerTitle.setText(String.format(Locale.getDefault(), "%1$tY年%<tm月", calendar));
        for (int i = 0; i < cellViews.length; i++) {
            for (int j = 0; j < cellViews[i].length; j++) {
                // getDay(i, j) is read for every cell, all 6 rows by 7 columns, so each cell shows
                // a day, including cells outside the current month.
                MonthDay day = lunarMonth.getDay(i, j);
                cellViews[i][j][0].setText(day.getDayText());
                cellViews[i][j][1].setText(day.getLunarText());
                // A nonzero getMonthOffset() paints both lines in the otherMonth colour and skips
                // the background and weekend handling below.
                if (day.getMonthOffset() != 0) {
					cellViews[i][j][0].setTextColor(colors.otherMonth);
					cellViews[i][j][1].setTextColor(colors.otherMonth);
                } else {
                    // Today's highlight is set on the cell's parent, which the cast requires to be
                    // a LinearLayout in every theme layout.
                    if (day.isToday()) {
                        ((LinearLayout)cellViews[i][j][0].getParent()).setBackgroundResource(theme.getDayBackground(this, false, false, false));
                    }
                    // Only the day number takes the weekend colour; the lunar line of an in-month
                    // day uses the normal colour.
                    cellViews[i][j][0].setTextColor(day.isWeekend() ? colors.weekend : colors.normal);
                    cellViews[i][j][1].setTextColor(colors.normal);
                }
                // Checked after the month-offset branch, so a festival colours the lunar line in
                // the holiday colour even in an out-of-month cell.
                if (day.isFestival()) {
					cellViews[i][j][1].setTextColor(colors.holiday);
                }
            }
        }
    }

    /**
     * Method-reference target for the post in onCreate.
     */
    private void refreshCalendarLater() {
        refreshCalendar();
    }

    @Override
    public void onClick(View v) {
        // A click rejected by isFastClick is dropped, which keeps a double tap from opening two
        // pickers.
        if (DeviceUtil.isFastClick())
            return;

        CalendarWidgetConfig.WidgetTheme theme = CalendarWidgetConfig.getTheme(preferences);
        CalendarWidgetConfig.TextColors colors = theme.getTextColors(preferences, this);
        // Each colour label opens a picker seeded with that role's current colour for the current
        // theme. The label is passed as the anchor so onOk can tell which role to update.
        ColorPickerDialog dialog = null;
        if (v.getId() == R.id.tv_c_title) {
			dialog = new ColorPickerDialog(this, colors.title, this, v);
        } else if (v.getId() == R.id.tv_c_week) {
			dialog = new ColorPickerDialog(this, colors.weekTitle, this, v);
        } else if (v.getId() == R.id.tv_c_day) {
			dialog = new ColorPickerDialog(this, colors.normal, this, v);
        } else if (v.getId() == R.id.tv_c_weekend) {
			dialog = new ColorPickerDialog(this, colors.weekend, this, v);
        } else if (v.getId() == R.id.tv_c_holiday) {
			dialog = new ColorPickerDialog(this, colors.holiday, this, v);
        } else if (v.getId() == R.id.tv_c_othermonth) {
			dialog = new ColorPickerDialog(this, colors.otherMonth, this, v);
        } else if (v.getId() == R.id.tv_reset) {
            // Reset saves through the theme, then redraws and notifies at once. It returns early,
            // so no dialog is shown.
            theme.saveTextColors(preferences, this);
            refreshCalendar();
            CalendarWidget.notifyThemeChanged(this);
            return;
        }

		if (dialog != null) dialog.show();
    }

    /**
     * Cancelling the picker leaves the preferences and preview unchanged.
     */
    @Override
    public void onCancel(AmbilWarnaDialog dialog) {

    }

    /**
     * Adds only the anchor view, which is the legend label that opened the picker; onOk reads it
     * to map the chosen colour back to one field.
     */
    class ColorPickerDialog extends AmbilWarnaDialog {
        View anchorView;
        public ColorPickerDialog(Context context, int color, AmbilWarnaDialog.OnAmbilWarnaListener listener, View anchorView) {
            super(context, color, true, listener);
            this.anchorView = anchorView;
        }
    }

    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        // The same fast-click guard applies here, so an OK that isFastClick rejects returns
        // without saving the colour.
        if (DeviceUtil.isFastClick())
            return;
        // The cast holds because onClick is the only place a dialog with this listener is created,
        // and every one it creates is a ColorPickerDialog.
        View anchorView = ((ColorPickerDialog)dialog).anchorView;
        CalendarWidgetConfig.WidgetTheme theme = CalendarWidgetConfig.getTheme(preferences);
        // Colours are read fresh from preferences, so only the field for the anchor changes and
        // the other five keep their saved values.
        CalendarWidgetConfig.TextColors colors = theme.getTextColors(preferences, this);
        if (anchorView.getId() == R.id.tv_c_title) {
            colors.title = color;
        } else if (anchorView.getId() == R.id.tv_c_week) {
            colors.weekTitle = color;
        } else if (anchorView.getId() == R.id.tv_c_day) {
            colors.normal = color;
        } else if (anchorView.getId() == R.id.tv_c_weekend) {
            colors.weekend = color;
        } else if (anchorView.getId() == R.id.tv_c_holiday) {
            colors.holiday = color;
        } else if (anchorView.getId() == R.id.tv_c_othermonth) {
            colors.otherMonth = color;
        }
        // The whole TextColors object is written back under the current theme. An anchor that
        // matches no branch still rewrites unchanged colours and redraws.
        theme.textColorPreference.putPreference(preferences, colors);
        refreshCalendar();
        CalendarWidget.notifyThemeChanged(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // It reads the group's checked id rather than checkedId, and any id other than rb_light is
        // saved as the dark theme.
        if (group.getCheckedRadioButtonId() == R.id.rb_light) {
            CalendarWidgetConfig.themePreference.putPreference(preferences, CalendarWidgetConfig.WidgetTheme.light_Theme);
        } else {
            CalendarWidgetConfig.themePreference.putPreference(preferences, CalendarWidgetConfig.WidgetTheme.dark_Theme);
        }
        // Redrawing inflates the new theme's layout and palette, then the widget is told to pick
        // up the change.
        refreshCalendar();
        CalendarWidget.notifyThemeChanged(this);
    }
}
