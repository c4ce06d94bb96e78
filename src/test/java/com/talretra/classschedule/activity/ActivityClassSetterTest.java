/*
 * Robolectric tests for the class setter, the editor for the timetable template. Tests either
 * reach the editor the way a user does, by tapping the timetable's editor icon, or build it
 * directly. The shared main controller is set only by openFromTimetable and is reused by
 * backToTimetable, so backToTimetable must come after openFromTimetable. Edits go through the
 * class dialog, the title dialog with its colour picker, and the overflow menu, and the results
 * are checked on screen, in the stored Schedules, and on the timetable after returning to it.
 * Without a stored paid order, every edit instead opens the VIP dialog and leaves storage
 * untouched.
 */
package com.talretra.classschedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.common.ClassInputDialog;
import com.talretra.classschedule.common.EditTitleDialog;
import com.talretra.classschedule.common.OpenVipDialog;
import com.talretra.classschedule.entity.Schedules;
import com.talretra.classschedule.entity.SchedulesType;
import com.talretra.classschedule.view.TextViewSetter;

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
public class ActivityClassSetterTest {

    /**
     * Parallel to WEEK_IDS: index 0 to 6 gives the expected header text of each day column.
     */
    private static final String[] WEEK_NAMES = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final int[] WEEK_IDS = {R.id.tv_w_0, R.id.tv_w_1, R.id.tv_w_2, R.id.tv_w_3, R.id.tv_w_4, R.id.tv_w_5, R.id.tv_w_6};

    private Application app;
    private SharedPreferences prefs;
    /**
     * Null until openFromTimetable runs, so tests that use openEditor cannot call backToTimetable
     * or main.get().
     */
    private ActivityController<ActivityMain> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void theTimetableOpensTheEditorWithTheWholeStoredWeek() {
        // Edits the MIDDLE template, which the spinner check below shows is the template in use
        // when no type has been chosen.
        Schedules middle = SchedulesType.MIDDLE.schedules.getPreference(prefs);
        // Cells map as tv_(sequence+3)_(curriculum+1) in the forenoon, so curriculum 2 of sequence
        // 0 is shown in tv_3_3.
        middle.forenoon.sequence.get(0).curriculum.get(2).name = "英语";
        SchedulesType.MIDDLE.schedules.putPreference(prefs, middle);

        ActivityClassSetter editor = openFromTimetable().get();

        for (int day = 0; day < 7; day++) {
            TextViewSetter head = editor.findViewById(WEEK_IDS[day]);
            assertEquals(View.VISIBLE, head.getVisibility());
            assertEquals(WEEK_NAMES[day], head.textView.getText().toString());
        }
        assertEquals("上午", text(editor.findViewById(R.id.tv_t_1)));
        // Column 0 of a row holds the sequence title, so tv_3_0 is the title of forenoon sequence
        // 0.
        assertEquals("第一节", text(editor.findViewById(R.id.tv_3_0)));
        assertEquals("英语", text(editor.findViewById(R.id.tv_3_3)));
        assertEquals(View.GONE, editor.findViewById(R.id.llc_2).getVisibility()); // the hidden third morning slot
        assertEquals("中学课程表", ((Spinner) editor.findViewById(R.id.spinner)).getSelectedItem());
        assertTrue(editor.findViewById(R.id.tv_3_3).hasOnClickListeners());
    }

    @Test
    public void switchingTheTemplateStoresItAndBothScreensShowIt() {
        Schedules university = SchedulesType.UNIVERSITY.schedules.getPreference(prefs);
        university.forenoon.sequence.get(0).curriculum.get(0).name = "高数";
        SchedulesType.UNIVERSITY.schedules.putPreference(prefs, university);
        ActivityController<ActivityClassSetter> controller = openFromTimetable();
        ActivityClassSetter editor = controller.get();

        ((Spinner) editor.findViewById(R.id.spinner)).setSelection(2);
        // Lets the spinner's selection callback run before the checks.
        TestUtil.settle(200);

        assertEquals(SchedulesType.UNIVERSITY, AppPreferences.scheduleTypePref.getPreference(prefs));
        // Row 0 and the gone llc_1 row differ from the middle template, which shows that the
        // editor redrew with the new template.
        assertEquals("升旗", text(editor.findViewById(R.id.tv_0_0)));
        assertEquals(View.GONE, editor.findViewById(R.id.llc_1).getVisibility());
        assertEquals("高数", text(editor.findViewById(R.id.tv_3_1)));
        // The timetable is resumed after the change and must show the same template and class.
        backToTimetable(controller);
        assertEquals("升旗", text(main.get().findViewById(R.id.tv_0_0)));
        assertEquals("高数", text(main.get().findViewById(R.id.tv_3_1)));
    }

    @Test
    public void aClassCellIsEditedThroughTheClassDialogAndShownAtOnceAndOnTheTimetable() {
        // A paid order is needed; without one this tap would open the VIP dialog, as the last test
        // shows.
        TestUtil.storePaidOrder(prefs, System.currentTimeMillis());
        ActivityController<ActivityClassSetter> controller = openFromTimetable();
        ActivityClassSetter editor = controller.get();

        tap(editor.findViewById(R.id.tv_3_1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ClassInputDialog && dialog.isShowing());
        assertEquals("文本颜色 ", text(dialog.findViewById(R.id.tv_color))); // the swatch replaces the space
        ((EditText) dialog.findViewById(R.id.et_content)).setText("数学");
        // The picked colours are held by the dialog and reach the cell and storage only on the
        // positive tap.
        pickColour(dialog, R.id.tv_color, 0f);
        pickColour(dialog, R.id.tv_background, 0.5f);
        tap(dialog.findViewById(R.id.tv_positive));

        assertFalse(dialog.isShowing());
        TextView cell = editor.findViewById(R.id.tv_3_1);
        assertEquals("数学", text(cell));
        assertEquals(Color.RED, cell.getCurrentTextColor());
        assertEquals(Color.CYAN, ((ColorDrawable) cell.getBackground()).getColor());
        // tv_3_1 is stored at forenoon sequence 0, curriculum 0.
        com.talretra.classschedule.entity.Class stored = SchedulesType.MIDDLE.schedules.getPreference(prefs).forenoon.sequence.get(0).curriculum.get(0);
        assertEquals("数学", stored.name);
        assertEquals(Color.RED, stored.colorText);
        assertEquals(Color.CYAN, stored.colorBackground);
        backToTimetable(controller);
        assertEquals("数学", text(main.get().findViewById(R.id.tv_3_1)));
    }

    @Test
    public void titlesAreRenamedColouredAndHiddenThroughTheTitleDialog() {
        TestUtil.storePaidOrder(prefs, System.currentTimeMillis());
        Schedules middle = SchedulesType.MIDDLE.schedules.getPreference(prefs);
        // Sequence 2, curriculum 4 is cell tv_5_5, whose text colour is checked after the group
        // colour is applied to its classes.
        middle.forenoon.sequence.get(2).curriculum.get(4).name = "物理";
        SchedulesType.MIDDLE.schedules.putPreference(prefs, middle);
        ActivityClassSetter editor = openEditor();

        tap(editor.findViewById(R.id.tv_t_1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EditTitleDialog);
        assertEquals("上午", text(dialog.findViewById(R.id.et_content)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_del_group).getVisibility());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("上午课");
        pickColour(dialog, R.id.tv_color, 0f);
        ((CheckBox) dialog.findViewById(R.id.cb_all)).setChecked(true);
        tap(dialog.findViewById(R.id.tv_positive));
        assertEquals("上午课", text(editor.findViewById(R.id.tv_t_1)));
        assertEquals(Color.RED, ((TextViewSetter) editor.findViewById(R.id.tv_t_1)).textView.getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) editor.findViewById(R.id.tv_5_5)).getCurrentTextColor()); // applied to its classes

        // Weekday title 2 maps to weeks index 2; deleting it hides the header and that day's
        // cells, such as tv_3_3.
        tap(editor.findViewById(R.id.tv_w_2));
        assertEquals("星期三", text(ShadowDialog.getLatestDialog().findViewById(R.id.et_content)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_del));
        assertEquals(View.GONE, editor.findViewById(R.id.tv_w_2).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.tv_3_3).getVisibility());
        // tv_4_0 is the title of forenoon sequence 1; deleting it hides row llc_4 and marks that
        // sequence hidden.
        tap(editor.findViewById(R.id.tv_4_0));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_del));
        assertEquals(View.GONE, editor.findViewById(R.id.llc_4).getVisibility());
        // tv_t_2 is the afternoon group title; tv_del_group hides only the title text
        // (hiddenText), not the group itself.
        tap(editor.findViewById(R.id.tv_t_2));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_del_group));
        assertEquals(View.GONE, editor.findViewById(R.id.tv_t_2).getVisibility());

        Schedules stored = SchedulesType.MIDDLE.schedules.getPreference(prefs);
        assertEquals("上午课", stored.forenoon.name);
        assertEquals(Color.RED, stored.forenoon.colorText);
        assertTrue(stored.forenoon.applyToClass);
        assertTrue(stored.weeks.get(2).hidden);
        assertTrue(stored.forenoon.sequence.get(1).hidden);
        assertTrue(stored.afternoon.hiddenText);
        assertFalse(stored.afternoon.hidden);
    }

    @Test
    public void theMenuResetsTheTableClearsTheClassesAndOpensHelp() {
        TestUtil.storePaidOrder(prefs, System.currentTimeMillis());
        Schedules middle = SchedulesType.MIDDLE.schedules.getPreference(prefs);
        middle.forenoon.sequence.get(0).curriculum.get(0).name = "语文";
        middle.weeks.get(2).hidden = true;
        middle.forenoon.name = "上午课";
        SchedulesType.MIDDLE.schedules.putPreference(prefs, middle);
        ActivityClassSetter editor = openEditor();

        // Reset restores hidden days and group names but keeps class names, so 语文 survives.
        menu(editor, R.id.tv_reset);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tv_w_2).getVisibility());
        assertEquals("上午", text(editor.findViewById(R.id.tv_t_1)));
        assertEquals("语文", text(editor.findViewById(R.id.tv_3_1)));
        Schedules stored = SchedulesType.MIDDLE.schedules.getPreference(prefs);
        assertFalse(stored.weeks.get(2).hidden);
        assertEquals("语文", stored.forenoon.sequence.get(0).curriculum.get(0).name);

        // Reset class clears class names to null in storage, which the cell shows as an empty
        // string.
        menu(editor, R.id.tv_reset_class);
        assertEquals("", text(editor.findViewById(R.id.tv_3_1)));
        assertNull(SchedulesType.MIDDLE.schedules.getPreference(prefs).forenoon.sequence.get(0).curriculum.get(0).name);

        menu(editor, R.id.tv_help);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityClassSetterHelp.class.getName(), help.getComponent().getClassName());
        // Building the help screen from the sent intent checks that it starts with what the editor
        // passes.
        Robolectric.buildActivity(ActivityClassSetterHelp.class, help).setup();
    }

    @Test
    public void withoutAPaidOrderEveryEditOpensTheVipDialogAndChangesNothing() {
        Schedules middle = SchedulesType.MIDDLE.schedules.getPreference(prefs);
        middle.forenoon.sequence.get(0).curriculum.get(0).name = "语文";
        SchedulesType.MIDDLE.schedules.putPreference(prefs, middle);
        // The raw serialized MIDDLE schedule is captured so that any change to it during the loop
        // fails the final comparison.
        String before = prefs.getString("SchedulesType.MIDDLE.schedules", null);
        ActivityClassSetter editor = openEditor();

        Dialog previous = null;
        // Covers a class cell, a group title, a weekday title and both menu resets; menu items are
        // reached through the popup, the others by a direct tap.
        for (int id : new int[]{R.id.tv_3_1, R.id.tv_t_1, R.id.tv_w_0, R.id.tv_reset, R.id.tv_reset_class}) {
            if (id == R.id.tv_reset || id == R.id.tv_reset_class) menu(editor, id);
            else tap(editor.findViewById(id));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof OpenVipDialog && dialog.isShowing());
            // Shows that each action opened a fresh dialog rather than leaving the earlier one as
            // the latest.
            assertNotSame(previous, dialog);
            dialog.dismiss();
            previous = dialog;
        }
        assertEquals(before, prefs.getString("SchedulesType.MIDDLE.schedules", null));
        assertEquals("语文", text(editor.findViewById(R.id.tv_3_1)));
    }

    /** Starts the timetable and taps its editor icon, as a user does. */
    private ActivityController<ActivityClassSetter> openFromTimetable() {
        // Kept in the field so backToTimetable can resume this same timetable.
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        TestUtil.settle(200);
        tap(main.get().findViewById(R.id.iv_right));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityClassSetter.class.getName(), next.getComponent().getClassName());
        // Pausing the timetable before the editor starts and stopping it afterwards follows
        // Android's order when one activity opens over another.
        main.pause();
        ActivityController<ActivityClassSetter> editor = Robolectric.buildActivity(ActivityClassSetter.class, next).setup();
        main.stop();
        TestUtil.settle(200);
        return editor;
    }

    private ActivityClassSetter openEditor() {
        ActivityClassSetter editor = Robolectric.buildActivity(ActivityClassSetter.class, new Intent(app, ActivityClassSetter.class)).setup().get();
        TestUtil.settle(200);
        return editor;
    }

    private void backToTimetable(ActivityController<ActivityClassSetter> editor) {
        editor.pause();
        // The timetable is brought back through restart, start and resume before the editor is
        // stopped and destroyed, the order Android uses when returning.
        main.restart().start().resume();
        editor.stop().destroy();
        TestUtil.settle(200);
    }

    /** Opens the editor's menu and taps one of its items. */
    private static void menu(ActivityClassSetter editor, int itemId) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the overflow button by its text and taps the first match.
        editor.getWindow().getDecorView().findViewsWithText(found, "更多", View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
        // Menu items live in the latest popup window's content view.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(itemId));
    }

    /** Picks a full, opaque colour of the given hue (0 red, 0.5 cyan) in the picker a swatch opens. */
    private static void pickColour(Dialog dialog, int swatchId, float hue) {
        tap(dialog.findViewById(swatchId));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View hueBar = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // Touch height scales with hue: 0 touches the top of the bar and 0.5 its middle, which the
        // doc above names red and cyan.
        touch(hueBar, 0, hueBar.getMeasuredHeight() * hue);
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // The top-right corner of the square gives full saturation and brightness.
        touch(square, square.getMeasuredWidth(), 0);
        touch(picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_alphaCheckered), 0, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.settle(50);
    }

    private static void touch(View view, float x, float y) {
        // A single ACTION_UP event at the given point, with down time, event time and meta state
        // all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits out the app's double-tap guards (real time and the looper clock), then taps. */
    private static void tap(View view) {
        // 550 ms before the click clears the guards; 50 ms after lets posted work finish.
        TestUtil.settle(550);
        // performClick returns true only when a listener handled the click, so a tap on a view
        // without a listener fails here.
        assertTrue(view.performClick());
        TestUtil.settle(50);
    }

    private static String text(View view) {
        // TextViewSetter holds its text in the textView field; any other view must itself be a
        // TextView.
        TextView textView = view instanceof TextViewSetter ? ((TextViewSetter) view).textView : (TextView) view;
        return textView.getText().toString();
    }
}
