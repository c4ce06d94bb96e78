/*
 * Stores national holiday rows through a content provider and answers whether a given day is a
 * rest day or a working day. The content URI and column list are resolved once per process, under
 * a shared lock, and reused by every call. query loads one year's live rows, and both hasHoliday*
 * methods keep that list in a per-instance cache that is reloaded only when the year changes. save
 * inserts or updates depending on whether the entity has an id, and delete only flags the row.
 */
package com.talretra.classschedule.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.xiaotian.common.Mylog;
import com.xiaotian.model.SQLException;
import com.xiaotian.model.UtilSQLEntityAnnotation;
import com.xiaotian.model.provider.UtilSQLContentProviderAnnotation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class UtilNationalHoliday {

    /**
     * Guards the two static caches below, which all instances share.
     */
    private static final Object LOCK = new Object();

    private static String[] projects;

    private static Uri contentUri;

    /**
     * Converts NationalHoliday to ContentValues and builds one back from the current cursor row.
     * It is an anonymous subclass whose getExtendsedClass returns that subclass's own class.
     */
    private static final UtilSQLEntityAnnotation<NationalHoliday> util = new UtilSQLEntityAnnotation<NationalHoliday>() {
        @Override
        public java.lang.Class<?> getExtendsedClass() {
            return getClass();
        }
    };

    private Context mContext;

    public UtilNationalHoliday(Context context) {
        this.mContext = context;
    }

    /**
     * The first call resolves the projection and stores it. Later calls return the stored array.
     * Because the check and the store both happen inside the lock, a concurrent first call waits
     * and then sees the non-null value.
     */
    private String[] PROJECTS() {
        synchronized (LOCK) {
            if (null != projects) {
                return projects;
            }
            projects = UtilSQLEntityAnnotation.getSQLEntityProjects(NationalHoliday.class);
            return projects;
        }
    }

    private Uri URI() {
        synchronized (LOCK) {
            if (null != contentUri) {
                return contentUri;
            }
            contentUri = UtilSQLContentProviderAnnotation.getContentURI(NationalHoliday.class);
            return contentUri;
        }
    }

    /**
     * 删除
     */
    public int delete(NationalHoliday data) {
        // Returns -1 for null data or data without an id. Otherwise it sets column record_delete to
        // 1 instead of removing the row, and returns the updated row count.
        if (null == data) {
            return -1;
        }

        if (null != data.getId()) {
            ContentValues values = new ContentValues();
            values.put("record_delete", 1);
            return mContext.getContentResolver().update(//
                    URI(), //
                    values, //
                    "_id=?", //
                    new String[]{String.valueOf(data.getId())});
        } else {
            return -1;
        }
    }

    /**
     * Per-instance cache of the holidays of nationalHolidaysYear, loaded again when
     * hasHolidayRest or hasHolidayWorking asks about a day of another year.
     */
    private List<NationalHoliday> nationalHolidays;

    /**
     * Year of the rows in nationalHolidays. It has meaning only once that list has been loaded.
     */
    private int nationalHolidaysYear;

    /**
     * 查询某天是否为假期
     *
     * @param day 目标日期
     * @return true为需要休假/休息
     */
    public boolean hasHolidayRest(Calendar day) {
        int year = day.get(Calendar.YEAR);
        // The list is reloaded when nothing is cached yet or when the year differs. For example, a
        // cache for 2023 asked about a day in 2024 calls query(2024). Calls that alternate between
        // years therefore query the provider every time.
        if (null == nationalHolidays || year != nationalHolidaysYear) {
            nationalHolidaysYear = year;
            nationalHolidays = this.query(year);
        }

        //未查询到数据
        if (null == nationalHolidays) {
            return false;
        }

        // This instance is reused only for its time in millis. Calendar.before and after compare
        // instants, so the device time zone does not affect the result.
        Calendar target = Calendar.getInstance();

        for (int i = 0; i < nationalHolidays.size(); i++) {
            NationalHoliday holiday = nationalHolidays.get(i);
            //节假日休息类型
            if (holiday.getType() == 0) {
                target.setTimeInMillis(holiday.getHolidayStart());
                // Both ends are inclusive and compared to the millisecond. With start 1000 and end
                // 5000, a day at 1000 or 5000 returns true and a day at 5001 returns false. The
                // first matching range ends the scan.
                if (!day.before(target)) {
                    target.setTimeInMillis(holiday.getHolidayEnd());
                    if (!day.after(target)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 查询某天是否需要上班
     *
     * @param day 目标日期
     * @return true为需要上班
     */
    public boolean hasHolidayWorking(Calendar day) {
        // Shares the year cache with hasHolidayRest, so checking both rest and work for days in
        // one year costs a single query.
        int year = day.get(Calendar.YEAR);
        if (null == nationalHolidays || year != nationalHolidaysYear) {
            nationalHolidaysYear = year;
            nationalHolidays = this.query(year);
        }

        //未查询到数据
        if (null == nationalHolidays) {
            return false;
        }

        Calendar target = Calendar.getInstance();

        for (int i = 0; i < nationalHolidays.size(); i++) {
            NationalHoliday holiday = nationalHolidays.get(i);
            //节假日工作类型
            if (holiday.getType() == 1) {
                target.setTimeInMillis(holiday.getHolidayStart());
                if (!day.before(target)) {
                    target.setTimeInMillis(holiday.getHolidayEnd());
                    if (!day.after(target)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 按年份查询
     */
    public List<NationalHoliday> query(int year) {
        // The range is computed in UTC, not the device zone. It runs from Jan 1 00:00:00.000 to
        // one year later minus one millisecond, which is Dec 31 23:59:59.999.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.set(year, Calendar.JANUARY, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);

        String startTime = String.valueOf(cal.getTimeInMillis());

        cal.add(Calendar.YEAR, 1);
        cal.add(Calendar.MILLISECOND, -1);

        String endTime = String.valueOf(cal.getTimeInMillis());

        List<NationalHoliday> rst = new ArrayList<>();

        Mylog.info("holiday: " + startTime + " ~ " + endTime);

        // The filter is on the holiday column, with inclusive BETWEEN bounds given as millisecond
        // strings. record_delete=0 hides rows that delete has flagged. Rows come newest id first.
        Cursor cursor = mContext.getContentResolver().query(//
                URI(), //
                PROJECTS(), //
                "record_delete=? AND (holiday BETWEEN ? AND ?)", //
                new String[]{"0", startTime, endTime}, //
                "_id DESC");

        // An empty cursor yields an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                // A row that fails to deserialize is logged and skipped, so the list can hold
                // fewer rows than the cursor.
                try {
                    rst.add(util.deSerialize(cursor));
                } catch (SQLException sql) {
                    Mylog.printStackTrace(sql);
                } catch (Exception e) {
                    Mylog.printStackTrace(e);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return rst;
    }

    /**
     * 保存或更新
     */
    public long save(NationalHoliday data) {
        if (null == data) {
            return -1;
        }

        // A null entity returns -1 before this line, so serialize always gets an object.
        ContentValues values = util.serialize(data);

        //新增
        if (null == data.getId()) {
            // A missing id means a new row. Any other id updates the row with that _id.
            Uri uri = mContext.getContentResolver().insert(URI(), values);
            Mylog.info(uri);
            if (null == uri) {
                return -1;
            }

            try {
                // The insert URI ends in the new row id, for example …/42 gives 42. A null URI or
                // a non-numeric last segment returns -1.
                return Long.parseLong(uri.getLastPathSegment());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return -1;

        } else {
            // _id is dropped from the values and passed only in the selection, so the update never
            // rewrites the key. The result is the number of rows changed, which is 0 when no row
            // has that id.
            values.remove("_id");
            return mContext.getContentResolver().update(//
                    URI(), //
                    values, //
                    "_id=?", //
                    new String[]{String.valueOf(data.getId())});
        }
    }

}
