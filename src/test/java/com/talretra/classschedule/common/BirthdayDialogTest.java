/*
 * Opens the person form for a person born on the tenth of February 2000 and checks its birthday
 * dialog. The dialog's wheels open on the stored date, and the day wheel's length follows the
 * picked year and month. The chosen date is written back to the form. turn moves a wheel by a
 * single tap, and each tap is followed by a settle so the wheel and the dependent day list update
 * before the next check.
 */
package com.talretra.classschedule.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talretra.classschedule.R;
import com.talretra.classschedule.TestUtil;
import com.talretra.classschedule.activity.ActivityPersonNew;
import com.talretra.classschedule.entity.Person;
import com.talretra.classschedule.view.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BirthdayDialogTest {

    @Test
    public void theDayWheelHoldsTheDaysOfThePickedYearAndMonthIncludingLeapFebruary() {
        Person person = new Person();
        person.type = Person.TYPE_TEACHER;
        person.name = "王老师";
        // Parsed by the form into year, month and day for the wheels.
        person.birthday = "2000年2月10日";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPersonNew.class)
                .putExtra("type", Person.TYPE_TEACHER).putExtra("person", Person.PersonMap.INSTANCE.formatValue(person));
        ActivityPersonNew form = Robolectric.buildActivity(ActivityPersonNew.class, intent).setup().get();
        form.findViewById(R.id.ll_birthday).performClick();
        BirthdayDialog dialog = (BirthdayDialog) ShadowDialog.getLatestDialog();
        TestUtil.settle(100);

        // The wheels open on the stored birthday, with February of a leap year.
        assertArrayEquals(new String[]{"2000", "2", "10"}, dialog.getSelectedDate());
        // 2000 is a leap year, being divisible by 400, so February has 29 days.
        assertEquals(29, dialog.dayPicker.getDisplayedValues().length);
        // Year 2000 to 2001, not a leap year, so February shrinks to 28 days.
        turn(dialog.yearPicker);
        assertEquals(28, dialog.dayPicker.getDisplayedValues().length);
        // Two turns move the month from 2 to 4, and April has 30 days.
        turn(dialog.monthPicker);
        turn(dialog.monthPicker);
        assertEquals(30, dialog.dayPicker.getDisplayedValues().length);
        // Month 4 to 5; May has 31 days.
        turn(dialog.monthPicker);
        assertEquals(31, dialog.dayPicker.getDisplayedValues().length);

        dialog.findViewById(R.id.tv_positive).performClick();
        // The day stays at 10 through every change, giving 10 May 2001.
        assertEquals("2001年5月10日", ((TextView) form.findViewById(R.id.tv_birthday)).getText().toString());
    }

    /** Taps the wheel one row below its middle, which turns it to the next value. */
    private static void turn(NumberPickerView picker) {
        float x = picker.getWidth() / 2f;
        // For a 500 pixel tall wheel this is 250 + 100 = 350.
        float y = picker.getHeight() / 2f + picker.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 50 ms apart, form a tap rather than a drag or fling.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Waits for the wheel's scroll and the day list update it triggers.
        TestUtil.settle(500);
    }
}
