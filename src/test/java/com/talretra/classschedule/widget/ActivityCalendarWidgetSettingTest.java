/*
 * Drives the calendar widget settings screen under Robolectric. The WidgetHost shadow gives it a
 * hosted calendar widget whose drawn views can be read by id. pickWhite taps a colour label,
 * touches the picker's top-left corner and confirms. The tests then compare the saved theme
 * colour, the preview and the widget. Colours are kept per theme in the default preferences, and
 * reset restores the light theme's defaults.
 */
package com.talretra.classschedule.widget;

import static com.talretra.classschedule.widget.WidgetHost.host;
import static com.talretra.classschedule.widget.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.activity.ActivityCalendarWidgetSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * WidgetHost replaces the platform widget host, so host() and text() can create a widget and read
 * its drawn views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class ActivityCalendarWidgetSettingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Taps a colour label and picks white in the picker: the top left of its saturation and
     * brightness square. The screen drops taps within half a second of the last.
     */
    private static void pickWhite(Activity screen, int labelId) {
        TestUtil.settle(600);
        screen.findViewById(labelId).performClick();
        TestUtil.settle(0);
        // The dialog opened by the label tap is the colour picker.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        long now = SystemClock.uptimeMillis();
        picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The wait passes the half-second window again before the positive button is pressed.
        TestUtil.settle(600);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.settle(0);
    }

    @Test
    public void aColourPickedForTheThemeShowsInThePreviewIsSavedAndTheWidgetFollowsUntilReset() {
        // createWidget returns the id used to read that widget's views through text().
        int id = host().createWidget(CalendarWidget.class, R.layout.widget_calendar_layout_collapsed);
        Activity screen = Robolectric.buildActivity(ActivityCalendarWidgetSetting.class).setup().get();
        TestUtil.settle(0);
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_light)).isChecked());
        assertEquals("标题  ", ((TextView) screen.findViewById(R.id.tv_c_title)).getText().toString());
        // The light theme's default title colour, shared by the preview and, after reset, the
        // widget.
        assertEquals(0xFF3F8FD2, ((TextView) screen.findViewById(R.id.tv_title)).getCurrentTextColor());

        pickWhite(screen, R.id.tv_c_title);
        CalendarWidgetConfig.WidgetTheme light = CalendarWidgetConfig.WidgetTheme.light_Theme;
        // The picked white appears in the light theme's stored colours, the preview and the hosted
        // widget.
        assertEquals(Color.WHITE, light.getTextColors(preferences, app).title);
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(Color.WHITE, text(id, R.id.tv_title).getCurrentTextColor());

        // Each theme keeps its own colours.
        screen.findViewById(R.id.rb_dark).performClick();
        TestUtil.settle(0);
        assertEquals(CalendarWidgetConfig.WidgetTheme.dark_Theme, CalendarWidgetConfig.getTheme(preferences));
        // The dark theme shows its own title colour, and switching back to light brings back the
        // white chosen earlier.
        assertEquals(0xFF90CAF9, ((TextView) screen.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(0xFF90CAF9, text(id, R.id.tv_title).getCurrentTextColor());
        screen.findViewById(R.id.rb_light).performClick();
        TestUtil.settle(0);
        assertEquals(Color.WHITE, text(id, R.id.tv_title).getCurrentTextColor());

        TestUtil.settle(600);
        screen.findViewById(R.id.tv_reset).performClick();
        TestUtil.settle(0);
        // Reset puts the light title back to 0xFF3F8FD2 in the preferences, the preview and the
        // widget.
        assertEquals(0xFF3F8FD2, light.getTextColors(preferences, app).title);
        assertEquals(0xFF3F8FD2, ((TextView) screen.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(0xFF3F8FD2, text(id, R.id.tv_title).getCurrentTextColor());
    }

    /** The first day cell line ("0" the day, "1" the lunar text) of the widget drawn in a colour. */
    private int cellIn(int widgetId, String line, int color) {
        for (int cell = 0; cell < 42; cell++) {
            // The 42 cells form six rows of seven, and the view id is built from row, column and
            // line: cell 9 gives row 1, column 2, and with line "0" the id tv_120.
            int viewId = app.getResources().getIdentifier("tv_" + cell / 7 + cell % 7 + line, "id", app.getPackageName());
            if (text(widgetId, viewId).getCurrentTextColor() == color) return viewId;
        }
        // Fails when no cell has the colour, so a changed default cannot pass unnoticed.
        throw new AssertionError("no cell in " + Integer.toHexString(color));
    }

    @Test
    public void eachColourLabelColoursItsOwnPartOfTheWidget() {
        int id = host().createWidget(CalendarWidget.class, R.layout.widget_calendar_layout_collapsed);
        // Cells for holidays, weekends and plain days are found by their default colours, because
        // which cell shows which kind of day depends on the month.
        int[][] labelAndView = {
                {R.id.tv_c_title, R.id.tv_title},
                {R.id.tv_c_week, R.id.tv_w0},
                {R.id.tv_c_holiday, cellIn(id, "1", 0xFFE53935)},
                {R.id.tv_c_weekend, cellIn(id, "0", 0xFFE57373)},
                {R.id.tv_c_day, cellIn(id, "0", 0xFF333333)},
                {R.id.tv_c_othermonth, R.id.tv_560}};
        Activity screen = Robolectric.buildActivity(ActivityCalendarWidgetSetting.class).setup().get();
        for (int[] pair : labelAndView) {
            // Each view starts in a colour other than white, so the pick is seen to reach its own
            // part of the widget.
            assertTrue(text(id, pair[1]).getCurrentTextColor() != Color.WHITE);
            pickWhite(screen, pair[0]);
            assertEquals(Color.WHITE, text(id, pair[1]).getCurrentTextColor());
        }
    }
}
