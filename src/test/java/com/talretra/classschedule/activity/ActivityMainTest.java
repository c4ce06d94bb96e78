/*
 * Robolectric tests for the main timetable screen, ActivityMain. Each test edits the MIDDLE
 * template read from default shared preferences, stores it back and launches the screen. It then
 * checks the grid's text, colours and visibility by view id, and the activities the screen starts.
 * The @Before step sets the term start to the current time, so a freshly launched screen shows
 * week 1. Taps go through click(), which waits out the app's tap window before each one. The last
 * test pauses and stops the screen around each edit and broadcast, then restarts and resumes it,
 * so changes made while it is hidden must show on return.
 */
package com.talretra.classschedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.common.OpenVipDialog;
import com.talretra.classschedule.entity.Class;
import com.talretra.classschedule.entity.Schedules;
import com.talretra.classschedule.entity.SchedulesType;
import com.talretra.classschedule.view.ResideLayout;
import com.xiaotian.util.XiaoTianBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write the timetable here before start(), and the launched screen shows what was
     * stored.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void termStartsThisWeek() {
        // Stamping the start as now makes the current week 1, which the 第1周 checks and the odd and
        // even week cases rely on.
        AppPreferences.dateStartPref.putPreference(preferences, System.currentTimeMillis());
    }

    private Schedules stored() {
        // Tests edit the returned schedule and must pass it to store() before start() for the
        // launch to see the edits.
        return SchedulesType.MIDDLE.schedules.getPreference(preferences);
    }

    private void store(Schedules schedules) {
        SchedulesType.MIDDLE.schedules.putPreference(preferences, schedules);
    }

    private ActivityController<ActivityMain> start() {
        // setup() runs create, start and resume and makes the window visible, so views can be read
        // as soon as this returns.
        return Robolectric.buildActivity(ActivityMain.class, new Intent(app, ActivityMain.class)).setup();
    }

    private static String text(Activity root, int id) {
        // Casts to TextView, so passing the id of a view that is not a TextView throws
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The app drops taps that come within 500 ms of the last one. */
    private static void click(View view) {
        // 600 is above the 500 ms window named in the doc comment, so each call counts as a new
        // tap.
        TestUtil.settle(600);
        view.performClick();
    }

    @Test
    public void gridShowsTheStoredClassesInTheirColoursWithoutHiddenRowsAndColumns_tapOpensTheDetail() {
        Schedules schedules = stored();
        // Cell ids go row then column, and a class sits one column right of its curriculum index.
        // Morning row 0, index 0 is tv_0_1; forenoon row 0, index 2 is tv_3_3; column 0 holds the
        // row label, such as 早读 or 第一节.
        Class chinese = schedules.morning.sequence.get(0).curriculum.get(0);
        chinese.name = "语文";
        chinese.colorText = 0xffff0000;
        chinese.colorBackground = 0xff00ff00;
        schedules.forenoon.sequence.get(0).curriculum.get(2).name = "数学";
        // Day 6 hidden: its heading tv_w_6 and that day's column, for example tv_0_7, are expected
        // to be GONE.
        schedules.weeks.get(6).hidden = true;
        // This hidden morning row is checked through llc_1; llc_2 is expected to be gone as well.
        schedules.morning.sequence.get(1).hidden = true;
        store(schedules);

        ActivityMain main = start().get();

        String[] heads = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        int[] headIds = {R.id.tv_w_0, R.id.tv_w_1, R.id.tv_w_2, R.id.tv_w_3, R.id.tv_w_4, R.id.tv_w_5};
        // Six headings remain, Monday to Saturday, one for each day not hidden.
        for (int i = 0; i < heads.length; i++) assertEquals(heads[i], text(main, headIds[i]));
        assertEquals(View.GONE, main.findViewById(R.id.tv_w_6).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_0_7).getVisibility());
        assertEquals("早上", text(main, R.id.tv_t_0));
        assertEquals("上午", text(main, R.id.tv_t_1));
        assertEquals("下午", text(main, R.id.tv_t_2));
        assertEquals("晚上", text(main, R.id.tv_t_3));
        assertEquals("早读", text(main, R.id.tv_0_0));
        assertEquals(View.GONE, main.findViewById(R.id.llc_1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llc_2).getVisibility());
        assertEquals("第一节", text(main, R.id.tv_3_0));
        assertEquals("数学", text(main, R.id.tv_3_3));
        TextView cell = main.findViewById(R.id.tv_0_1);
        assertEquals("语文", cell.getText().toString());
        assertEquals(0xffff0000, cell.getCurrentTextColor());
        // The class's own colours show as the cell's text colour and as a ColorDrawable
        // background.
        assertEquals(0xff00ff00, ((ColorDrawable) cell.getBackground()).getColor());
        assertEquals("第1周", text(main, R.id.tv_w_c));
        // The date label must read as year, month, day and weekday; if the pattern fails, the
        // message argument prints the actual text.
        assertTrue(text(main, R.id.tv_date), text(main, R.id.tv_date).matches("\\d{4}年\\d{2}月\\d{2}日 星期[日一二三四五六]"));
        // No class has another time, so the next-week arrow stays hidden; the second test covers
        // the opposite case.
        assertEquals(View.GONE, main.findViewById(R.id.iv_next).getVisibility());

        click(cell);
        // The detail screen gets the tapped class serialized under this extra key, and parsing it
        // back shows which class was sent.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityClassDetail.class.getName(), detail.getComponent().getClassName());
        Class sent = new Class.ClassMap().parseValue(detail.getStringExtra("com.talretra.everydayenglish.common.KEY_DATA"));
        assertEquals("语文", sent.name);
    }

    @Test
    public void weekArrowsShowWhenAClassHasAnotherTimeAndMoveTheWeek() {
        Schedules schedules = stored();
        // Afternoon row 0, curriculum index 1, is shown at tv_8_2.
        Class physics = schedules.afternoon.sequence.get(0).curriculum.get(1);
        physics.name = "物理";
        physics.otherClass = new ArrayList<>();
        Class chemistry = new Class();
        chemistry.name = "化学";
        // EVEN_WEEK limits the alternative class to even weeks: week 2 shows 化学, while week 1
        // keeps 物理.
        chemistry.weeks = Class.EVEN_WEEK;
        physics.otherClass.add(chemistry);
        store(schedules);

        ActivityMain main = start().get();
        View pre = main.findViewById(R.id.iv_pre), next = main.findViewById(R.id.iv_next), today = main.findViewById(R.id.iv_today);
        assertEquals(View.VISIBLE, pre.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        // The back-to-today button shows only while a week other than the current one is on
        // screen.
        assertEquals(View.GONE, today.getVisibility());

        click(next);
        assertEquals("第2周", text(main, R.id.tv_w_c));
        assertEquals(View.VISIBLE, today.getVisibility());
        assertEquals("化学", text(main, R.id.tv_8_2));
        click(next);
        assertEquals("第3周", text(main, R.id.tv_w_c));
        click(pre);
        assertEquals("第2周", text(main, R.id.tv_w_c));
        click(today);
        assertEquals("第1周", text(main, R.id.tv_w_c));
        assertEquals(View.GONE, today.getVisibility());
        // No week before the first.
        click(pre);
        assertEquals("第1周", text(main, R.id.tv_w_c));
        // Back in week 1, which is odd, the cell shows the main class again.
        assertEquals("物理", text(main, R.id.tv_8_2));
    }

    @Test
    public void sideMenuOpensAndClosesAndItsItemsStartTheirScreens() {
        ActivityMain main = start().get();
        ResideLayout reside = main.findViewById(R.id.reside_layout);
        View menuButton = main.findViewById(R.id.iv_left);

        click(menuButton);
        // Each menu change in this test is checked only after a 500 wait.
        TestUtil.settle(500);
        assertTrue(reside.isOpen());
        // A tap on the shifted timetable closes the menu.
        float x = reside.getWidth() - 5, y = reside.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, five pixels in from the right edge and
        // half-way down.
        reside.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reside.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestUtil.settle(500);
        assertFalse(reside.isOpen());

        // Each row pairs a menu label with what it should start: an activity class name, the asset
        // file HtmlActivity receives, or null when no activity starts.
        String[][] items = {
                {"课程设置", ActivityClassSetter.class.getName()},
                {"万年历", ActivityCalendar.class.getName()},
                {"生日提醒", ActivityBirthday.class.getName()},
                {"课表插件", ActivityClassWidgetSetting.class.getName()},
                {"意见反馈", ActivityFeedback.class.getName()},
                {"关于", ActivityAbout.class.getName()},
                {"用户协议", "network.html"},
                {"隐私政策", "privacy.html"},
                {"任课老师", null}, {"记事本", null}, {"小黑板", null},
                {"数据同步", null}, {"分享应用", null}, {"支持我们", null},
        };
        // The menu is taken as the layout's first child, and findText searches its whole tree.
        ViewGroup menu = (ViewGroup) reside.getChildAt(0);
        for (String[] item : items) {
            // An item that starts nothing may leave the menu open, so the menu is reopened only
            // when it is closed.
            if (!reside.isOpen()) click(menuButton);
            click(findText(menu, item[0]));
            TestUtil.settle(500);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (item[1] == null) {
                assertNull(item[0], started);
            } else if (item[1].endsWith(".html")) {
                assertEquals(HtmlActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(item[1], started.getStringExtra("assetFileName"));
            } else {
                assertEquals(item[0], item[1], started.getComponent().getClassName());
                // Only items that start one of the app's own activities are checked for closing
                // the menu.
                assertFalse(reside.isOpen());
            }
        }
        // Sharing the timetable is a VIP feature: without a paid order it offers VIP.
        click(findText(menu, "分享课表"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenVipDialog);
    }

    @Test
    public void coloursPassFromSectionRowAndDayToTheirClassesWhenAppliedToClasses() {
        Schedules schedules = stored();
        // Index 1 of weeks is Tuesday, column 2; applyToClass passes its blue background to that
        // day's classes.
        schedules.weeks.get(1).colorBackground = 0xff0000ff;
        schedules.weeks.get(1).applyToClass = true;
        schedules.forenoon.colorText = 0xff00ff00;
        schedules.forenoon.applyToClass = true;
        // Forenoon row 1 (cell ids in row 4) gets a red background applied to its classes.
        schedules.forenoon.sequence.get(1).colorBackground = 0xffff0000;
        schedules.forenoon.sequence.get(1).applyToClass = true;
        // Without applyToClass, this yellow stays on the row label tv_8_0.
        schedules.afternoon.sequence.get(0).colorText = 0xffffff00;
        schedules.forenoon.sequence.get(1).curriculum.get(3).colorBackground = 0xff888888;
        store(schedules);

        ActivityMain main = start().get();
        // tv_3_2 is Tuesday in the first forenoon row, and tv_4_1 is Monday in the second.
        TextView tuesdayFirst = main.findViewById(R.id.tv_3_2), mondaySecond = main.findViewById(R.id.tv_4_1);
        // The forenoon's text colour and Tuesday's background; the row's background wins over the day's.
        assertEquals(0xff00ff00, tuesdayFirst.getCurrentTextColor());
        assertEquals(0xff0000ff, ((ColorDrawable) tuesdayFirst.getBackground()).getColor());
        assertEquals(0xffff0000, ((ColorDrawable) main.findViewById(R.id.tv_4_2).getBackground()).getColor());
        assertEquals(0xff00ff00, mondaySecond.getCurrentTextColor());
        // Monday has no day colour, so the cell takes the row's red and the forenoon's green text.
        assertEquals(0xffff0000, ((ColorDrawable) mondaySecond.getBackground()).getColor());
        // A class's own colour wins.
        assertEquals(0xff888888, ((ColorDrawable) main.findViewById(R.id.tv_4_4).getBackground()).getColor());
        // Not applied to classes: only the row label takes it.
        assertEquals(0xffffff00, ((TextView) main.findViewById(R.id.tv_8_0)).getCurrentTextColor());
        // The class cell next to the label keeps 0xff333333 when no colour is applied to it.
        assertEquals(0xff333333, ((TextView) main.findViewById(R.id.tv_8_1)).getCurrentTextColor());
        // Tuesday's blue still reaches the afternoon, because a day colour spans every section.
        assertEquals(0xff0000ff, ((ColorDrawable) main.findViewById(R.id.tv_8_2).getBackground()).getColor());
    }

    /**
     * Depth-first search of the group's descendants in child order. It returns the first TextView
     * whose text equals the string, or null, and click(null) would then throw
     * NullPointerException.
     */
    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return child;
            if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void editorChangesShowOnReturn() {
        ActivityController<ActivityMain> controller = start();
        ActivityMain main = controller.get();
        // The default template starts with an empty first morning cell.
        assertEquals("", text(main, R.id.tv_0_1));
        // The screen is stopped before the edit, so it must pick up the change on its way back.
        controller.pause().stop();

        // The editor saves a class and broadcasts the change.
        Schedules schedules = stored();
        schedules.morning.sequence.get(0).curriculum.get(0).name = "英语";
        store(schedules);
        // The broadcast reports changed data to the stopped screen, and settle(0) runs before
        // restart.
        XiaoTianBroadcastManager.getInstance(app).sendBroadcast("com.talretra.everydayenglish.common.ACTION_CLASS_DATA_CHANGE");
        TestUtil.settle(0);
        controller.restart().resume();
        assertEquals("英语", text(main, R.id.tv_0_1));

        // A change that comes with a payload is taken the same way.
        controller.pause().stop();
        // The same schedule object is edited again and stored again.
        schedules.morning.sequence.get(0).curriculum.get(0).name = "数学";
        store(schedules);
        // Calls the receiver directly with a Schedules payload rather than going through the
        // broadcast manager.
        main.onReceiveXiaoTianBroadcast(app, new Intent("com.talretra.everydayenglish.common.ACTION_CLASS_DATA_CHANGE"), schedules);
        controller.restart().resume();
        assertEquals("数学", text(main, R.id.tv_0_1));

        // The editor switches to the primary-school template: no weekend, no evening, three lessons a morning.
        assertEquals("第九节", text(main, R.id.tv_13_0));
        controller.pause().stop();
        // PRIMARY becomes the schedule type, and the screen reloads from that template, whose
        // first morning cell is empty.
        AppPreferences.scheduleTypePref.putPreference(preferences, SchedulesType.PRIMARY);
        XiaoTianBroadcastManager.getInstance(app).sendBroadcast("com.talretra.everydayenglish.common.ACTION_CLASS_TYPE_CHANGE");
        TestUtil.settle(0);
        controller.restart().resume();
        assertEquals("", text(main, R.id.tv_0_1));
        // Saturday's heading and its cell tv_3_6, the evening label tv_t_3, row 13 and llc_6 are
        // hidden, while row 5, the third forenoon lesson, stays.
        assertFalse(main.findViewById(R.id.tv_w_5).isShown());
        assertFalse(main.findViewById(R.id.tv_3_6).isShown());
        assertFalse(main.findViewById(R.id.tv_t_3).isShown());
        assertFalse(main.findViewById(R.id.tv_13_0).isShown());
        assertFalse(main.findViewById(R.id.tv_13_1).isShown());
        assertFalse(main.findViewById(R.id.llc_6).isShown());
        assertTrue(main.findViewById(R.id.tv_5_0).isShown());
    }
}
