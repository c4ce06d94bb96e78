/*
 * Exercises the SQLite-backed stores of birthdays, national holidays, notes and note categories.
 * It works through their content providers and through the UtilBirthday and UtilNationalHoliday
 * helpers. The helpers soft-delete rows: the row stays in the provider but is dropped from helper
 * queries. Dates are built by day() as local midnight Calendars, and holiday() sets the holiday,
 * its start and its end from those Calendars.
 */
package com.talretra.classschedule.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.xiaotian.model.provider.UtilSQLContentProviderAnnotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntityStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theCalendarWidgetFindsSavedBirthdaysAndStoredHolidays() {
        Birthday birthday = new Birthday();
        birthday.setName("小明");
        // The solar birthday is stored as text formatted with UtilBirthday.FORMAT from the
        // Calendar, and hasBirthday then matches that same date.
        birthday.setBirthdaySolar(String.format(UtilBirthday.FORMAT, day(2000, Calendar.MAY, 10)));
        new UtilBirthday(app).save(birthday);
        // A second instance reads the birthday back, so the lookup comes from the stored rows and
        // not from the instance that saved it.
        UtilBirthday birthdays = new UtilBirthday(app);
        assertTrue(birthdays.hasBirthday(day(2000, Calendar.MAY, 10)));
        assertFalse(birthdays.hasBirthday(day(2000, Calendar.MAY, 11)));

        UtilNationalHoliday store = new UtilNationalHoliday(app);
        // Type 0 marks a span of rest days and type 1 a span of working days: October 1 to 8 and
        // September 28 to 30 respectively.
        store.save(holiday(0, day(2024, Calendar.OCTOBER, 1), day(2024, Calendar.OCTOBER, 8)));
        store.save(holiday(1, day(2024, Calendar.SEPTEMBER, 28), day(2024, Calendar.SEPTEMBER, 30)));
        UtilNationalHoliday holidays = new UtilNationalHoliday(app);
        assertTrue(holidays.hasHolidayRest(day(2024, Calendar.OCTOBER, 3)));
        assertFalse(holidays.hasHolidayWorking(day(2024, Calendar.OCTOBER, 3)));
        assertTrue(holidays.hasHolidayWorking(day(2024, Calendar.SEPTEMBER, 29)));
        // The end is October 8 at midnight, so October 9 falls outside the span.
        assertFalse(holidays.hasHolidayRest(day(2024, Calendar.OCTOBER, 9)));
    }

    @Test
    public void theFourProvidersInsertQueryInCallersOrderUpdateAndDelete() {
        ContentResolver resolver = app.getContentResolver();
        // Each row holds the entity class, a text column and the soft-delete flag column. Note and
        // NoteCategory name that flag "delete", the other two "record_delete".
        Object[][] tables = {
                {Birthday.class, "name", "record_delete"},
                {NationalHoliday.class, "name", "record_delete"},
                {Note.class, "title", "delete"},
                {NoteCategory.class, "name", "delete"},
        };
        for (Object[] table : tables) {
            Uri uri = UtilSQLContentProviderAnnotation.getContentURI((java.lang.Class<?>) table[0]);
            String text = (String) table[1];
            String deleted = (String) table[2];
            Uri first = resolver.insert(uri, values(text, "a"));
            resolver.insert(uri, values(text, "b"));

            ContentValues change = values(text, "c");
            change.put(deleted, 1);
            // The update addresses the first row by _id, using the id from the last segment of the
            // URI that insert returned.
            assertEquals(1, resolver.update(uri, change, "_id=?", new String[]{first.getLastPathSegment()}));
            // The caller's "_id DESC" sort puts the later row "b" first. The raw provider query
            // still returns the flagged row, so count stays 2.
            try (Cursor cursor = resolver.query(uri, new String[]{"_id", text, deleted}, null, null, "_id DESC")) {
                assertEquals(2, cursor.getCount());
                cursor.moveToFirst();
                assertEquals("b", cursor.getString(1));
                assertEquals(0, cursor.getInt(2));
                cursor.moveToNext();
                assertEquals(ContentUris.parseId(first), cursor.getLong(0));
                assertEquals("c", cursor.getString(1));
                assertEquals(1, cursor.getInt(2));
            }

            // Deleting through the row URI removes one row from the provider, leaving one of the
            // two.
            assertEquals(1, resolver.delete(first, null, null));
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                assertEquals(1, cursor.getCount());
            }
        }
    }

    @Test
    public void softDeleteHidesARowRecordOrderIdsGrowAndAnUpdateKeepsTheId() {
        UtilBirthday store = new UtilBirthday(app);
        Birthday first = new Birthday();
        first.setName("小明");
        // For a new row, save returns the new id. For an existing row, save returns the number of
        // rows updated (1, as asserted below).
        int firstId = (int) store.save(first);
        Birthday second = new Birthday();
        second.setName("小红");
        store.save(second);
        List<Birthday> all = store.queryAll();
        assertEquals("小红", all.get(0).getName());
        // The later save, 小红, comes first and has the larger record order.
        assertTrue(all.get(0).getRecordOrderId() > all.get(1).getRecordOrderId());

        first = all.get(1);
        first.setName("小刚");
        assertEquals(1, store.save(first));
        all = store.queryAll();
        assertEquals(2, all.size());
        assertEquals(firstId, (int) all.get(1).getId());
        assertEquals("小刚", all.get(1).getName());
        // After the update the row keeps its id and its list position, but its record order now
        // exceeds the other row's.
        assertTrue(all.get(1).getRecordOrderId() > all.get(0).getRecordOrderId());

        // Deleting through the helper hides the row from queryAll, while the provider still holds
        // both rows.
        assertEquals(1, store.delete(all.get(0)));
        all = store.queryAll();
        assertEquals(1, all.size());
        assertEquals("小刚", all.get(0).getName());
        try (Cursor cursor = app.getContentResolver().query(UtilSQLContentProviderAnnotation.getContentURI(Birthday.class),
                null, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }

        // A holiday at noon on the year's last day is one of that year's; deleting a holiday hides it.
        UtilNationalHoliday holidays = new UtilNationalHoliday(app);
        Calendar lastDayNoon = day(2024, Calendar.DECEMBER, 31);
        // Noon on December 31 checks that a time later in the year's last day still counts for
        // 2024.
        lastDayNoon.set(Calendar.HOUR_OF_DAY, 12);
        holidays.save(holiday(0, lastDayNoon, lastDayNoon));
        holidays.save(holiday(0, day(2024, Calendar.OCTOBER, 1), day(2024, Calendar.OCTOBER, 8)));
        List<NationalHoliday> year = holidays.query(2024);
        assertEquals(2, year.size());
        // The October holiday is listed first. Once it is deleted, only the December 31 holiday
        // remains for 2024.
        assertEquals(1, holidays.delete(year.get(0)));
        assertEquals(lastDayNoon.getTimeInMillis(), (long) holidays.query(2024).get(0).getHolidayStart());
    }

    private static Calendar day(int year, int month, int date) {
        Calendar day = Calendar.getInstance();
        // clear() zeroes every field, including hour and milliseconds, so the result is midnight
        // of the given date.
        day.clear();
        day.set(year, month, date);
        return day;
    }

    private static NationalHoliday holiday(int type, Calendar start, Calendar end) {
        NationalHoliday holiday = new NationalHoliday();
        holiday.setName("国庆节");
        holiday.setType(type);
        holiday.setHoliday(start.getTimeInMillis());
        holiday.setHolidayStart(start.getTimeInMillis());
        holiday.setHolidayEnd(end.getTimeInMillis());
        return holiday;
    }

    private static ContentValues values(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }
}
