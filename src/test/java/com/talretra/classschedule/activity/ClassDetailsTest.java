/*
 * Robolectric tests for the three screens reached from the class dialog in ActivityClassSetter:
 * ActivityClassSetterChose, ActivityClassSetterMore and ActivityClassSetterCycle. Each child
 * screen is built from the intent its parent started for a result and driven through its views.
 * Its result code and intent are then handed to the parent with receiveResult, as the framework
 * would on return. The saved class is read from the MIDDLE schedule in default shared preferences,
 * and setUp first stores a paid order and moves the shadow clock past both fast-tap guards.
 */
package com.talretra.classschedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.common.DeviceUtil;
import com.talretra.classschedule.entity.Class;
import com.talretra.classschedule.entity.Person;
import com.talretra.classschedule.entity.Schedules;
import com.talretra.classschedule.entity.SchedulesType;
import com.xiaotian.util.UtilDateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The class dialog's three further screens: pick an existing class, more info, week cycle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ClassDetailsTest {
    /**
     * The default shared preferences of the test application, assigned again before each test.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        TestUtil.storePaidOrder(prefs, System.currentTimeMillis());
        // The fast-tap guards keep their last tap from an earlier test: step the clock past it.
        while (UtilDateTime.isClickFast() | DeviceUtil.isFastClick()) ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        // A finger, not a keypad: lists draw no selected row.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void pickingAnExistingClassListsEachOnceAndFillsAndSavesTheCell() {
        Schedules schedules = SchedulesType.MIDDLE.schedules.getPreference(prefs);
        // Two cells get 语文 with equal colours from separate named() calls, and one gets 英语; the
        // chooser must list each name once.
        schedules.forenoon.sequence.get(1).curriculum.set(0, named("语文", 0xff112233, 0xff445566));
        schedules.forenoon.sequence.get(2).curriculum.set(3, named("语文", 0xff112233, 0xff445566));
        schedules.afternoon.sequence.get(0).curriculum.set(1, named("英语", 0xff000000, 0xffffffff));
        SchedulesType.MIDDLE.schedules.putPreference(prefs, schedules);

        ActivityClassSetter setter = Robolectric.buildActivity(ActivityClassSetter.class).setup().get();
        Dialog dialog = openCell(setter);
        click(dialog.findViewById(R.id.tv_chose));
        // The tap starts the chooser for a result; the request is read from the shadow and the
        // chooser is built from it by hand.
        IntentForResult chose = shadowOf(setter).getNextStartedActivityForResult();
        assertEquals(ActivityClassSetterChose.class.getName(), chose.intent.getComponent().getClassName());

        ActivityClassSetterChose list = Robolectric.buildActivity(ActivityClassSetterChose.class, chose.intent).setup().get();
        TestUtil.settle(500);
        List<View> rows = rows(list);
        List<String> names = new ArrayList<>();
        for (View row : rows) names.add(((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // The two 语文 cells collapse into one row.
        assertEquals(List.of("语文", "英语"), names);

        click(rows.get(0).findViewById(R.id.cv));
        // Tapping a row finishes the chooser at once.
        assertTrue(list.isFinishing());
        // The chooser's result code and intent go back to the setter as its activity result.
        shadowOf(setter).receiveResult(chose.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("语文", ((EditText) dialog.findViewById(R.id.et_content)).getText().toString());
        // The chosen class is saved to the tapped cell with both colours, without pressing the
        // dialog's positive button.
        Class saved = SchedulesType.MIDDLE.schedules.getPreference(prefs).forenoon.sequence.get(0).curriculum.get(0);
        assertEquals("语文", saved.name);
        assertEquals(0xff112233, saved.colorText);
        assertEquals(0xff445566, saved.colorBackground);
        // tv_3_1 is the first forenoon row's Monday cell, the one openCell taps.
        assertEquals("语文", ((TextView) setter.findViewById(R.id.tv_3_1)).getText().toString());
    }

    @Test
    public void moreInfoEditsSlotsWhichAreSavedWithTheClassAndShownInTheirWeeks() {
        ActivityClassSetter setter = Robolectric.buildActivity(ActivityClassSetter.class).setup().get();
        Dialog dialog = openCell(setter);
        ((EditText) dialog.findViewById(R.id.et_content)).setText("数学");
        click(dialog.findViewById(R.id.tv_more));
        IntentForResult open = shadowOf(setter).getNextStartedActivityForResult();
        assertEquals(ActivityClassSetterMore.class.getName(), open.intent.getComponent().getClassName());

        ActivityClassSetterMore more = Robolectric.buildActivity(ActivityClassSetterMore.class, open.intent).setup().get();
        TestUtil.settle(700);
        // The screen opens with one info row and each 添加 adds one, so two taps make three.
        click(find(more.getWindow().getDecorView(), "添加"));
        TestUtil.settle(700);
        click(find(more.getWindow().getDecorView(), "添加"));
        TestUtil.settle(700);
        assertEquals(3, rows(more).size());
        // Row 1 is the first added slot, and titles count from 1, so it reads 课程信息 2.
        View slot = rows(more).get(1);
        assertEquals("课程信息 2", text(slot, R.id.tv_title));
        ((EditText) slot.findViewById(R.id.et_content)).setText("数学实验");
        // Text colour through the picker: the bottom of the saturation/value square is black.
        click(slot.findViewById(R.id.tv_color));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // The touch lands at x 0 and y equal to the square's full height, its bottom-left corner.
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, square.getMeasuredHeight(), 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(slot.findViewById(R.id.ll_cycle));
        // tv_even in the cycle dialog sets 双周, which is saved as Class.EVEN_WEEK.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_even));
        assertEquals("双周", text(slot, R.id.tv_cycle));
        click(slot.findViewById(R.id.ll_room));
        enter("A101");
        click(slot.findViewById(R.id.ll_note));
        enter("带实验报告");
        click(slot.findViewById(R.id.ll_representative));
        IntentForResult person = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(ActivityClassSetterPerson.class.getName(), person.intent.getComponent().getClassName());
        // The type extra asks the person picker for students.
        assertEquals(Person.TYPE_STUDENT, person.intent.getIntExtra("type", 0));
        Person representative = new Person();
        representative.id = "p1";
        representative.type = Person.TYPE_STUDENT;
        representative.name = "小李";
        // The picked person returns serialized by PersonMap, with the type repeated in the result.
        shadowOf(more).receiveResult(person.intent, Activity.RESULT_OK,
                new Intent().putExtra("type", Person.TYPE_STUDENT).putExtra("person", Person.PersonMap.INSTANCE.formatValue(representative)));
        TestUtil.settle(100);
        slot = rows(more).get(1);
        assertEquals("A101", text(slot, R.id.tv_room));
        assertEquals("带实验报告", text(slot, R.id.tv_note));
        assertEquals("小李", text(slot, R.id.tv_representative));
        // Deleting row 2, the second added slot, leaves two rows.
        click(rows(more).get(2).findViewById(R.id.iv_delete));
        TestUtil.settle(700);
        assertEquals(2, rows(more).size());

        // 确定 sets the More screen's result, the setter takes it in, and the dialog's positive
        // button then saves the cell.
        click(find(more.getWindow().getDecorView(), "确定"));
        shadowOf(setter).receiveResult(open.intent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        click(dialog.findViewById(R.id.tv_positive));
        Class saved = SchedulesType.MIDDLE.schedules.getPreference(prefs).forenoon.sequence.get(0).curriculum.get(0);
        assertEquals("数学", saved.name);
        // Two rows were left but one other class is stored: row 0 is the cell's own class, and row
        // 1 becomes the entry in otherClass.
        assertEquals(1, saved.otherClass.size());
        Class stored = saved.otherClass.get(0);
        assertEquals("数学实验", stored.name);
        // Black, from the touch at the picker square's corner.
        assertEquals(0xff000000, stored.colorText);
        assertEquals(Class.EVEN_WEEK, stored.weeks);
        assertEquals("A101", stored.classroom);
        assertEquals("带实验报告", stored.notes);
        assertEquals("p1", stored.representativeId);
        assertEquals("小李", stored.representativeName);

        // The timetable starts in week 1 (odd), the next week (even) shows the slot.
        AppPreferences.dateStartPref.putPreference(prefs, System.currentTimeMillis());
        // Week 1 is odd, so the cell shows 数学; in week 2 the even-week slot takes its place.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestUtil.settle(600);
        assertEquals("数学", ((TextView) main.findViewById(R.id.tv_3_1)).getText().toString());
        click(main.findViewById(R.id.iv_next));
        assertEquals("第2周", ((TextView) main.findViewById(R.id.tv_w_c)).getText().toString());
        assertEquals("数学实验", ((TextView) main.findViewById(R.id.tv_3_1)).getText().toString());
    }

    @Test
    public void customCycleShowsTheGivenWeeksAndReturnsTheChosenOnes() {
        Class clazz = named("物理", 0xff333333, 0);
        // weeks holds comma-separated week numbers; here weeks 3 and 5, shown as 3周,5周.
        clazz.weeks = "3,5";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityClassSetterMore.class)
                .putExtra("name", "物理").putExtra("class", Class.ClassMap.share.formatValue(clazz));
        ActivityClassSetterMore more = Robolectric.buildActivity(ActivityClassSetterMore.class, intent).setup().get();
        TestUtil.settle(700);
        assertEquals("3周,5周", text(rows(more).get(0), R.id.tv_cycle));
        click(rows(more).get(0).findViewById(R.id.ll_cycle));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_customer));
        IntentForResult open = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(ActivityClassSetterCycle.class.getName(), open.intent.getComponent().getClassName());

        ActivityClassSetterCycle cycle = Robolectric.buildActivity(ActivityClassSetterCycle.class, open.intent).setup().get();
        TestUtil.settle(800);
        GridView grid = find(cycle.findViewById(R.id.pullRefreshView), GridView.class);
        // The grid offers 36 weeks, and position 35 reads 第36周, so position n shows week n+1.
        assertEquals(36, grid.getAdapter().getCount());
        assertEquals("第36周", grid.getAdapter().getItem(35));
        List<String> selected = new ArrayList<>();
        // The weeks given in the class show as selected grid cells.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView week = grid.getChildAt(i).findViewById(R.id.tv);
            if (week.isSelected()) selected.add(week.getText().toString());
        }
        assertEquals(List.of("第3周", "第5周"), selected);

        // Nothing chosen: the screen stays open.
        find(cycle.getWindow().getDecorView(), "第3周").performClick();
        // Each tap toggles a week, so these two clear the preset weeks 3 and 5.
        find(cycle.getWindow().getDecorView(), "第5周").performClick();
        click(find(cycle.getWindow().getDecorView(), "保存"));
        assertEquals("请选择上课周期", ShadowToast.getTextOfLatestToast());
        assertFalse(cycle.isFinishing());
        find(cycle.getWindow().getDecorView(), "第5周").performClick();
        find(cycle.getWindow().getDecorView(), "第12周").performClick();
        find(cycle.getWindow().getDecorView(), "第4周").performClick();
        // Picked in the order 5, 12, 4 but returned as 4,5,12: the weeks are sorted by number,
        // since sorting as text would put 12 first.
        click(find(cycle.getWindow().getDecorView(), "保存"));
        Intent result = shadowOf(cycle).getResultIntent();
        // Index 0 matches row 0, from which the cycle screen was opened.
        assertEquals(0, result.getIntExtra("index", -1));
        assertEquals("4,5,12", result.getStringExtra("weeks"));
        shadowOf(more).receiveResult(open.intent, shadowOf(cycle).getResultCode(), result);
        TestUtil.settle(100);
        assertEquals("4周,5周,12周", text(rows(more).get(0), R.id.tv_cycle));
        click(find(more.getWindow().getDecorView(), "确定"));
        // 确定 writes the new weeks into the class returned to the caller.
        assertEquals("4,5,12", Class.ClassMap.share.parseValue(shadowOf(more).getResultIntent().getStringExtra("class")).weeks);
    }

    @Test
    public void anOddOrEvenWeeksCycleOpensTheCustomCycleWithNoWeekChosen() {
        Class clazz = named("物理", 0xff333333, 0);
        // With ODD_WEEK the custom grid starts with nothing selected, so saving at once is refused
        // with a toast.
        clazz.weeks = Class.ODD_WEEK;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityClassSetterMore.class)
                .putExtra("name", "物理").putExtra("class", Class.ClassMap.share.formatValue(clazz));
        ActivityClassSetterMore more = Robolectric.buildActivity(ActivityClassSetterMore.class, intent).setup().get();
        TestUtil.settle(700);
        click(rows(more).get(0).findViewById(R.id.ll_cycle));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_customer));
        Intent open = shadowOf(more).getNextStartedActivityForResult().intent;
        ActivityClassSetterCycle cycle = Robolectric.buildActivity(ActivityClassSetterCycle.class, open).setup().get();
        TestUtil.settle(800);
        click(find(cycle.getWindow().getDecorView(), "保存"));
        assertEquals("请选择上课周期", ShadowToast.getTextOfLatestToast());
        for (String week : new String[]{"第9周", "第1周", "第5周", "第2周"}) {
            find(cycle.getWindow().getDecorView(), week).performClick();
        }
        click(find(cycle.getWindow().getDecorView(), "保存"));
        // Picked as 9, 1, 5, 2 and returned in ascending order.
        assertEquals("1,2,5,9", shadowOf(cycle).getResultIntent().getStringExtra("weeks"));
    }

    /**
     * Each call builds a new Class and runs generateId on it, so cells filled by separate calls
     * hold separate objects even when names and colours match.
     */
    private static Class named(String name, int text, int background) {
        Class clazz = new Class();
        clazz.name = name;
        clazz.colorText = text;
        clazz.colorBackground = background;
        clazz.generateId();
        return clazz;
    }

    /** Taps the editor's first forenoon Monday cell and returns the class dialog it opens. */
    private static Dialog openCell(ActivityClassSetter setter) {
        TestUtil.settle(600); // DeviceUtil's fast-click guard counts real time
        // tv_3_1 is the first forenoon row's Monday cell.
        click(setter.findViewById(R.id.tv_3_1));
        // The class dialog is taken as the latest dialog shown after the tap.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills in and confirms the text dialog that a slot row opened, taken as the latest dialog
     * shown.
     */
    private static void enter(String text) {
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_content)).setText(text);
        click(input.findViewById(R.id.tv_positive));
    }

    /** A user's tap: later than the app's fast-click window. */
    private static void click(View view) {
        // One second on the shadow clock clears the app's fast-click window before every tap, and
        // settle(0) runs before returning.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        TestUtil.settle(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<View> rows(Activity activity) {
        // If no RecyclerView lies under pullRefreshView, find returns null and this throws
        // NullPointerException.
        RecyclerView recycler = find(activity.findViewById(R.id.pullRefreshView), RecyclerView.class);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (recycler.getChildAt(i) instanceof ViewGroup) rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    /**
     * Depth-first search that checks the view itself, then its children in order. It returns the
     * first TextView whose text matches exactly, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Walks the tree like find(View, String) but matches with isInstance, so subclasses count too;
     * java.lang.Class is written out because the entity Class is imported.
     */
    private static <T extends View> T find(View view, java.lang.Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
