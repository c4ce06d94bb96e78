/*
 * Robolectric tests for the person picker (ActivityClassSetterPerson) and the person form
 * (ActivityPersonNew) it opens for adding and editing. Each test first writes persons, and
 * sometimes a class binding, into the default SharedPreferences through
 * AppPreferences.scheduleTypePref. It then opens the picker with a person type and an optional
 * classId and drives it with real clicks. Finally it checks both the RecyclerView rows on screen
 * and the list read back from preferences. Results between activities are handed over by hand with
 * receiveResult, and TestUtil.settle lets the picker's asynchronous list refresh finish before
 * rows are read.
 */
package com.talretra.classschedule.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.common.ConfirmDialog;
import com.talretra.classschedule.entity.Class;
import com.talretra.classschedule.entity.Person;
import com.talretra.classschedule.entity.Schedules;
import com.talretra.classschedule.entity.SchedulesType;
import com.xiaotian.util.UtilDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonTest {
    /**
     * The test application and its default preferences, which hold the current template, its
     * persons and its schedules; every helper below seeds and reads through these.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The picker shows only persons of the requested type, in stored order. Deleting a row removes
     * it from both the screen and the store. Tapping a row's check icon finishes the screen with
     * that person as the result.
     */
    @Test
    public void theTeacherListShowsStoredTeachersDeletesAnUnusedOneAndReturnsThePickedOne() {
        Person wang = person(Person.TYPE_TEACHER, "王老师");
        // The student is stored too, so the assertion below proves that a teacher screen filters
        // by type.
        store(wang, person(Person.TYPE_TEACHER, "李老师"), person(Person.TYPE_STUDENT, "小明"));
        // A null classId means no class is being edited, so any class binding would count against
        // a delete.
        ActivityClassSetterPerson screen = open(Person.TYPE_TEACHER, null);
        assertEquals("选择任课教师", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(List.of("王老师", "李老师"), names(screen));

        ConfirmDialog confirm = delete(screen, "李老师");
        assertFalse(confirm.isShowing());
        assertEquals(List.of("王老师"), names(screen));
        // The student is still stored, so a delete takes one entry out of the whole shared list
        // rather than rewriting it with only the shown type.
        assertEquals(List.of("王老师", "小明"), storedNames());

        click(row(screen, "王老师").findViewById(R.id.iv_check));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Person.TYPE_TEACHER, result.getIntExtra("type", 0));
        // The returned person travels as PersonMap text in the "person" extra; it is compared by
        // the id generateId gave it, since a parsed copy is a different object.
        assertEquals(wang.id, Person.PersonMap.INSTANCE.parseValue(result.getStringExtra("person")).id);
    }

    /**
     * Adding goes through the form and back into the stored list with every field set. Editing
     * reopens the form already filled in and replaces the same stored person, keeping its id and
     * not appending a second entry.
     */
    @Test
    public void newAndEditOpenThePersonFormWhichSavesEveryFieldIntoTheStoredList() {
        ActivityClassSetterPerson screen = open(Person.TYPE_STUDENT, null);
        // The add action is found by its label text rather than by id.
        click(find(screen.getWindow().getDecorView(), "新增"));
        // getNextStartedActivity removes the intent it returns, so the later call for the edit
        // form sees only the next start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPersonNew.class.getName(), intent.getComponent().getClassName());
        // The form is built from the very intent the picker sent, so it gets the picker's type
        // extra and shows the student title.
        ActivityPersonNew form = Robolectric.buildActivity(ActivityPersonNew.class, intent).setup().get();
        assertEquals("新增学生信息", ((Toolbar) form.findViewById(R.id.toolbar)).getTitle().toString());

        // Without a name nothing is returned.
        click(find(form.getWindow().getDecorView(), "保存"));
        // Saving with an empty name only shows this toast and leaves the form open.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // fields and values line up by index: values[i] is typed into fields[i].
        int[] fields = {R.id.et_name, R.id.et_phone, R.id.et_qq, R.id.et_wechat, R.id.et_email, R.id.et_address, R.id.et_note};
        String[] values = {"小红", "13800000000", "10001", "xh_wx", "xh@mail.cn", "人民路1号", "数学课代表"};
        for (int i = 0; i < fields.length; i++) ((EditText) form.findViewById(fields[i])).setText(values[i]);
        click(form.findViewById(R.id.ll_sex));
        // The sex choice is a popup window rather than a dialog; tv_f picks female, which the form
        // shows as text and stores as SEX_FEMALE.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_f).performClick();
        assertEquals("女", ((TextView) form.findViewById(R.id.tv_sex)).getText().toString());
        click(form.findViewById(R.id.ll_birthday));
        // Accepting the birthday dialog without turning any wheel gives the date asserted next for
        // a person with no birthday yet.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        assertEquals("2000年1月1日", ((TextView) form.findViewById(R.id.tv_birthday)).getText().toString());
        click(find(form.getWindow().getDecorView(), "保存"));
        assertTrue(form.isFinishing());
        // The form's result is passed to the picker by hand; the picker then stores the new
        // person.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());

        List<Person> stored = stored();
        assertEquals(1, stored.size());
        Person red = stored.get(0);
        // Both lists follow the same field order, so a mismatch points at the field that was lost.
        assertEquals(List.of(Person.TYPE_STUDENT, "小红", Person.SEX_FEMALE, "2000年1月1日", "13800000000", "10001", "xh_wx", "xh@mail.cn", "人民路1号", "数学课代表"),
                Arrays.asList(red.type, red.name, red.sex, red.birthday, red.phone, red.qq, red.wechat, red.email, red.address, red.notes));
        // The picker reloads its rows after storing, so the rows are read only after that work has
        // run.
        TestUtil.settle(100);
        assertEquals(List.of("小红"), names(screen));

        // Editing opens the form filled in and updates the same stored person.
        click(row(screen, "小红").findViewById(R.id.iv_update));
        Intent editIntent = shadowOf(app).getNextStartedActivity();
        ActivityPersonNew edit = Robolectric.buildActivity(ActivityPersonNew.class, editIntent).setup().get();
        assertEquals("修改学生信息", ((Toolbar) edit.findViewById(R.id.toolbar)).getTitle().toString());
        EditText phone = edit.findViewById(R.id.et_phone);
        assertEquals("13800000000", phone.getText().toString());
        phone.setText("13900000000");
        click(find(edit.getWindow().getDecorView(), "保存"));
        shadowOf(screen).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        TestUtil.settle(100);
        assertEquals(1, stored().size());
        // The same id as before shows that the edit replaced the stored person in place.
        assertEquals(red.id, stored().get(0).id);
        assertEquals("13900000000", stored().get(0).phone);
        // The row on screen is refreshed as well as the stored data.
        assertEquals("13900000000", ((TextView) row(screen, "小红").findViewById(R.id.tv_phone)).getText().toString());
    }

    /**
     * A teacher used as a class's teacherId cannot be deleted from the screen of a different
     * class; the picker shows a refusal instead. From the bound class's own screen the same delete
     * succeeds, because that class's binding is left out of the check.
     */
    @Test
    public void aPersonBoundToAnotherClassIsNotDeleted() {
        Person wang = person(Person.TYPE_TEACHER, "王老师");
        store(wang);
        SchedulesType type = AppPreferences.scheduleTypePref.getPreference(prefs);
        Schedules schedules = type.schedules.getPreference(prefs);
        // Binds the teacher to the first class of the first forenoon sequence of the current
        // template.
        schedules.forenoon.sequence.get(0).curriculum.get(0).teacherId = wang.id;
        type.schedules.putPreference(prefs, schedules);
        // Read back from preferences to get the stored class, whose id is passed to the picker
        // below.
        Class bound = type.schedules.getPreference(prefs).forenoon.sequence.get(0).curriculum.get(0);

        // This classId matches no class, so the binding above counts and the delete must be
        // refused.
        ActivityClassSetterPerson other = open(Person.TYPE_TEACHER, "another class");
        ConfirmDialog confirm = delete(other, "王老师");
        assertFalse(confirm.isShowing());
        // The refusal is a second ConfirmDialog, opened after the confirm dialog closed.
        ConfirmDialog refusal = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertEquals("该教师已绑定课程不能删除", refusal.contentView.getText().toString());
        assertEquals(List.of("王老师"), names(other));
        assertEquals(List.of("王老师"), storedNames());

        // The class being edited is not counted, so from its own class the person can be deleted.
        ActivityClassSetterPerson own = open(Person.TYPE_TEACHER, bound.id);
        delete(own, "王老师");
        assertEquals(List.of(), storedNames());
    }

    /**
     * Builds an unsaved person with a fresh id; the tests match rows and results by that id.
     */
    private Person person(int type, String name) {
        Person person = new Person();
        person.type = type;
        person.name = name;
        person.generateId();
        return person;
    }

    /**
     * Replaces the current template's whole persons list; the ArrayList copy gives the preference
     * a mutable list rather than the fixed-size one from Arrays.asList.
     */
    private void store(Person... persons) {
        AppPreferences.scheduleTypePref.getPreference(prefs).persons.putPreference(prefs, new ArrayList<>(Arrays.asList(persons)));
    }

    /**
     * Reads the list afresh on each call, so callers always see what the screens last stored; when
     * nothing is stored it returns an empty list instead of null.
     */
    private List<Person> stored() {
        List<Person> persons = AppPreferences.scheduleTypePref.getPreference(prefs).persons.getPreference(prefs);
        return persons == null ? List.of() : persons;
    }

    private List<String> storedNames() {
        List<String> names = new ArrayList<>();
        for (Person person : stored()) names.add(person.name);
        return names;
    }

    /**
     * The classId extra is put even when null. The settle lets the screen's initial load fill the
     * list.
     */
    private ActivityClassSetterPerson open(int type, String classId) {
        Intent intent = new Intent(app, ActivityClassSetterPerson.class).putExtra("type", type).putExtra("classId", classId);
        ActivityClassSetterPerson screen = Robolectric.buildActivity(ActivityClassSetterPerson.class, intent).setup().get();
        TestUtil.settle(600);
        return screen;
    }

    /** Taps the row's delete icon and confirms; returns the confirm dialog. */
    private static ConfirmDialog delete(Activity screen, String name) {
        click(row(screen, name).findViewById(R.id.iv_delete));
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        click(confirm.positiveView);
        // Lets the list refresh after the delete before callers read rows or the store.
        TestUtil.settle(100);
        return confirm;
    }

    /** Clicks once UtilDateTime's fast-click guard has lapsed, whatever click an earlier test left in it. */
    static void click(View view) {
        // Calling the guard first and then moving the clock on by a second makes the tap below
        // fall after a long gap, whatever state the guard held.
        UtilDateTime.isClickFast();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // performClick returns false when the view has no click listener, so a wrong target fails
        // here.
        assertTrue(view.performClick());
    }

    /**
     * Only rows the RecyclerView has laid out as children are searched; a name in a row off screen
     * is reported as missing.
     */
    private static View row(Activity screen, String name) {
        RecyclerView recycler = find(screen.findViewById(R.id.pullRefreshView), RecyclerView.class);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView nameView = recycler.getChildAt(i).findViewById(R.id.tv_name);
            if (nameView != null && nameView.getText().toString().equals(name)) return recycler.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Children with no tv_name are skipped, so only person rows are counted, in on-screen order.
     */
    private static List<String> names(Activity screen) {
        RecyclerView recycler = find(screen.findViewById(R.id.pullRefreshView), RecyclerView.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView nameView = recycler.getChildAt(i).findViewById(R.id.tv_name);
            if (nameView != null) names.add(nameView.getText().toString());
        }
        return names;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given text, or null. contentEquals compares the content of any CharSequence, including
     * spanned text.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first like the text search, returning the root itself when it already has the type,
     * else the first match among its descendants, or null.
     */
    static <T extends View> T find(View root, java.lang.Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
