/*
 * Robolectric tests for the class-widget settings screen. A timetable widget is placed through the
 * WidgetHost shadow and the settings activity is opened. Each click on a theme radio button or
 * switch is then checked three ways: in the screen's own preview, in the preferences read back
 * through ThemeManager, and in the placed widget's views, which the host redraws. The first test
 * reopens the screen to show that the choices were saved. The second stores a term start 364 days
 * back and reads the week count in the preview title.
 */
package com.talretra.classschedule.widget;

import static com.talretra.classschedule.widget.WidgetHost.host;
import static com.talretra.classschedule.widget.WidgetHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.activity.ActivityClassWidgetSetting;
import com.talretra.classschedule.view.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class ActivityClassWidgetSettingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences are where the screen's choices land, so assertions read saved
     * settings here directly instead of through the activity.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Used for the first open and for the reopen, so every screen instance is past its delay
     * before any click reaches it.
     */
    private static Activity open() {
        Activity activity = Robolectric.buildActivity(ActivityClassWidgetSetting.class).setup().get();
        TestUtil.settle(600); // the screen listens to its switches half a second after it opens
        return activity;
    }

    @Test
    public void themeAndSwitchesShowInThePreviewAreSavedAndTheWidgetFollows() {
        // The widget is placed before the screen opens, so each setting change has to reach a
        // widget that already exists.
        int id = host().createWidget(ClassScheduleWidget.class, R.layout.widget_class_layout);
        Activity screen = open();
        TextView previewTitle = screen.findViewById(R.id.tv_title);
        // Nothing has been stored yet, so the light theme is the default the screen starts from.
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_light)).isChecked());
        assertEquals(0xFF3F8FD2, previewTitle.getCurrentTextColor());

        screen.findViewById(R.id.rb_dark).performClick();
        // settle(0) runs the pending work so that both the preview and the widget are redrawn
        // before the assertions.
        TestUtil.settle(0);
        assertEquals(ThemeManager.LayoutSettings.dark_Theme, ThemeManager.getLayoutSettings(preferences));
        assertEquals(0xFF90CAF9, ((TextView) screen.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals(0xFF90CAF9, text(id, R.id.tv_title).getCurrentTextColor());

        // Auto-wrap shortens the names of a narrow widget.
        assertEquals("星期一", text(id, R.id.tv_w_0).getText().toString());
        screen.findViewById(R.id.sb_wrap).performClick();
        TestUtil.settle(0);
        assertTrue(ThemeManager.LayoutSettings.dark_Theme.autoWrap.getPreference(preferences));
        // Wrapping shortens both the weekday header and the lesson-row label to their last
        // character.
        assertEquals("一", text(id, R.id.tv_w_0).getText().toString());
        assertEquals("一", text(id, R.id.tv_3_0).getText().toString());

        String title = ((TextView) screen.findViewById(R.id.tv_title)).getText().toString();
        // Takes the text between '(' and the final character, so "第1周 (星期三)" gives "星期三".
        String weekday = title.substring(title.indexOf('(') + 1, title.length() - 1);
        // Turning this switch off leaves only the weekday in the title, in the preview and in the
        // widget alike.
        screen.findViewById(R.id.sb_weeks).performClick();
        TestUtil.settle(0);
        assertEquals(weekday, ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(weekday, text(id, R.id.tv_title).getText().toString());
        screen.findViewById(R.id.sb_week).performClick();
        TestUtil.settle(0);
        assertEquals("桌面课程表", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("桌面课程表", text(id, R.id.tv_title).getText().toString());

        screen.finish();
        // The reopened screen can only have read these states from saved preferences. Both
        // switches were clicked once and now show unchecked, so both started checked.
        Activity again = open();
        assertTrue(((RadioButton) again.findViewById(R.id.rb_dark)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.sb_wrap)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.sb_weeks)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.sb_week)).isChecked());
        assertEquals("桌面课程表", ((TextView) again.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void thePreviewCountsTheWeeksOfATermThatBeganInTheYearBefore() {
        // 364 days is exactly 52 weeks, so today falls in week 52 + 1 = 53. The trailing 1000L
        // makes the last multiplication long; 364 * 24 * 3600 still fits in an int.
        AppPreferences.dateStartPref.putPreference(preferences, System.currentTimeMillis() - 364 * 24 * 3600 * 1000L);
        Activity screen = open();
        assertTrue(((TextView) screen.findViewById(R.id.tv_title)).getText().toString().startsWith("第53周 ("));
    }
}
