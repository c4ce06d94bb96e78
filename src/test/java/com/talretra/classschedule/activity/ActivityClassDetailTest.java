/*
 * Robolectric tests for the class detail screen, driven through shared preferences. Each test
 * stores persons and a class into the first lesson of the current template, then opens the detail
 * screen either by tapping that cell on the main timetable or by building it from an intent that
 * carries the formatted class. Views are checked by their texts and by the resource id of each
 * name's right-hand gender drawable. The share test first checks that the VIP dialog blocks
 * sharing, then stores a paid order and checks that both the timetable and the detail screen start
 * a chooser for a PNG served by the file provider.
 */
package com.talretra.classschedule.activity;

import static com.talretra.classschedule.activity.PersonTest.click;
import static com.talretra.classschedule.activity.PersonTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.common.OpenVipDialog;
import com.talretra.classschedule.entity.Class;
import com.talretra.classschedule.entity.Person;
import com.talretra.classschedule.entity.Schedules;
import com.talretra.classschedule.entity.SchedulesType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityClassDetailTest {

    /**
     * Runs before every test, ahead of any activity that writes and shares a picture through the
     * file provider.
     */
    @Before
    public void forgetSharedRoots() {
        TestUtil.forgetFileProviderRoots();
    }

    /**
     * Extra key under which openDetail puts the formatted class; the detail screen must read the
     * same key, or it opens without a class.
     */
    private static final String KEY_DATA = "com.talretra.everydayenglish.common.KEY_DATA";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default preferences, shared by storeClass, the paid-order helper and the activities under
     * test.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void tappingAClassOnTheTimetableShowsItsDetailsWithTheTeacherAndRepresentativeCards() {
        // The teacher gets every contact field filled so all eight teacher text views can be
        // matched in one ordered list.
        Person wang = person(Person.TYPE_TEACHER, "王老师", Person.SEX_MALE);
        wang.phone = "13800000000";
        wang.birthday = "1980年3月1日";
        wang.email = "wang@mail.cn";
        wang.wechat = "wang_wx";
        wang.qq = "10001";
        wang.address = "人民路1号";
        wang.notes = "班主任";
        Person red = person(Person.TYPE_STUDENT, "小红", Person.SEX_FEMALE);
        red.phone = "13900000000";
        storeClass("数学", wang, red);

        // Built only after storeClass has written its data, so the timetable renders the stored
        // class in its first cell.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestUtil.settle(600); // DeviceUtil's fast-click guard counts real time
        // Cleared so getNextStartedActivity returns the intent from this click rather than one
        // started during setup.
        shadowOf(app).clearNextStartedActivities();
        click(find(main.getWindow().getDecorView(), "数学"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityClassDetail.class.getName(), intent.getComponent().getClassName());
        // Builds the detail screen from the very intent the timetable sent, so whatever extras the
        // timetable chose are what the detail screen reads.
        ActivityClassDetail detail = Robolectric.buildActivity(ActivityClassDetail.class, intent).setup().get();

        // Room and note are the fixed values from storeClass; the cycle label comes from the class
        // as stored, which storeClass leaves unset.
        assertEquals(Arrays.asList("数学", "201", "每周", "带课本"), texts(detail, R.id.et_content, R.id.tv_room, R.id.tv_cycle, R.id.tv_note));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cv_teacher).getVisibility());
        // With a teacher present this view stays gone; the next test shows it becomes visible when
        // the class has no teacher.
        assertEquals(View.GONE, detail.findViewById(R.id.fl_main_teacher).getVisibility());
        assertEquals(Arrays.asList("王老师", "13800000000", "1980年3月1日", "wang@mail.cn", "wang_wx", "10001", "人民路1号", "班主任"),
                texts(detail, R.id.tv_teacher, R.id.tv_teacher_phone, R.id.tv_teacher_birthday, R.id.tv_teacher_email,
                        R.id.tv_teacher_wechat, R.id.tv_teacher_qq, R.id.tv_teacher_address, R.id.tv_teacher_note));
        assertEquals(R.drawable.ic_sex_m, genderIcon(detail, R.id.tv_teacher));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cv_representative).getVisibility());
        assertEquals(Arrays.asList("小红", "13900000000"), texts(detail, R.id.tv_representative, R.id.tv_representative_phone));
        assertEquals(R.drawable.ic_sex_f, genderIcon(detail, R.id.tv_representative));
    }

    @Test
    public void aClassWithARepresentativeButNoTeacherShowsTheRepresentativeCard() {
        Person ming = person(Person.TYPE_STUDENT, "小明", Person.SEX_MALE);
        // A null teacher leaves teacherId as it was stored and keeps the teacher out of the person
        // list.
        Class math = storeClass("数学", null, ming);
        ActivityClassDetail detail = openDetail(math);

        assertEquals(View.VISIBLE, detail.findViewById(R.id.fl_main_teacher).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cv_representative).getVisibility());
        assertEquals(Arrays.asList("小明"), texts(detail, R.id.tv_representative));
        assertEquals(R.drawable.ic_sex_m, genderIcon(detail, R.id.tv_representative));
    }

    @Test
    public void sharingTheTimetableOrAClassAsksUnpaidUsersToPayAndOtherwiseOffersThePicture() {
        // A class without persons is enough for sharing; the detail screen opened later shares
        // this same class.
        Class math = storeClass("数学", null, null);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestUtil.settle(300);
        shadowOf(app).clearNextStartedActivities();
        // No paid order is stored yet, so the tap must open the VIP dialog and start nothing.
        click(find(main.getWindow().getDecorView(), "分享课表"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenVipDialog);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Stores a paid order dated now; after this the same button starts the chooser.
        TestUtil.storePaidOrder(prefs, System.currentTimeMillis());
        click(find(main.getWindow().getDecorView(), "分享课表"));
        assertSharesAPicture(shadowOf(app).getNextStartedActivity());

        // The paid order is still stored, so the detail screen's share button must also produce a
        // picture.
        ActivityClassDetail detail = openDetail(math);
        click(find(detail.getWindow().getDecorView(), "分享"));
        assertSharesAPicture(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Unwraps the chooser to reach its send intent, then resolves the stream uri through the
     * content resolver and also reads the file from disk.
     */
    private void assertSharesAPicture(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.talretra.classschedule.fileprovider", uri.getAuthority());
        // The provider finds the written picture behind the uri.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("shareImage.png", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertTrue(cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
        // Decoding the file proves it holds a real image, beyond having a positive size.
        assertNotNull(BitmapFactory.decodeFile(app.getExternalFilesDir(null) + "/classschedule/shareImage.png"));
    }

    /**
     * generateId gives the person the id that storeClass copies into teacherId or
     * representativeId.
     */
    private Person person(int type, String name, String sex) {
        Person person = new Person();
        person.type = type;
        person.name = name;
        person.sex = sex;
        person.generateId();
        return person;
    }

    /** Stores the persons and puts a class with them into Monday's first lesson; returns it as stored. */
    private Class storeClass(String name, Person teacher, Person representative) {
        // Reads the current template so the class lands in the schedules the timetable is showing.
        SchedulesType type = AppPreferences.scheduleTypePref.getPreference(prefs);
        ArrayList<Person> persons = new ArrayList<>();
        Schedules schedules = type.schedules.getPreference(prefs);
        Class cls = schedules.forenoon.sequence.get(0).curriculum.get(0);
        cls.name = name;
        cls.classroom = "201";
        cls.notes = "带课本";
        if (teacher != null) {
            persons.add(teacher);
            cls.teacherId = teacher.id;
        }
        if (representative != null) {
            persons.add(representative);
            cls.representativeId = representative.id;
        }
        // The stored person list is written from this call's persons only.
        type.persons.putPreference(prefs, persons);
        type.schedules.putPreference(prefs, schedules);
        // Reads the class back instead of returning cls, so callers get it as it comes out of
        // storage, which is the form openDetail formats.
        return type.schedules.getPreference(prefs).forenoon.sequence.get(0).curriculum.get(0);
    }

    private ActivityClassDetail openDetail(Class cls) {
        // ClassMap.formatValue turns the class into the string extra the detail screen parses.
        Intent intent = new Intent(app, ActivityClassDetail.class).putExtra(KEY_DATA, new Class.ClassMap().formatValue(cls));
        return Robolectric.buildActivity(ActivityClassDetail.class, intent).setup().get();
    }

    private static List<String> texts(ActivityClassDetail detail, int... ids) {
        List<String> texts = new ArrayList<>();
        // Each id must name a TextView, or the cast throws ClassCastException.
        for (int id : ids) texts.add(((TextView) detail.findViewById(id)).getText().toString());
        return texts;
    }

    private static int genderIcon(ActivityClassDetail detail, int id) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; the shadow reports the
        // resource id it was created from.
        return shadowOf(((TextView) detail.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId();
    }
}
