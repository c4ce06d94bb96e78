/*
 * Reads and writes Birthday rows through a content provider whose URI is derived from the Birthday
 * class, with an annotation-based mapper converting between rows and objects. Deletion is soft:
 * delete sets record_delete to 1, and queryAll only returns rows where it is 0. Each insert,
 * update and delete also stamps record_order_id with a value UtilRecordOrderId computes from the
 * current maximum. hasBirthday matches month and day against the list loaded on its first call.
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

public class UtilBirthday {

    private static final Object LOCK = new Object();
    /**
     * This is an anonymous subclass. getExtendsedClass returns the subclass's own class, the one
     * that declares Birthday as its type argument.
     */
    private static final UtilSQLEntityAnnotation<Birthday> util = new UtilSQLEntityAnnotation<Birthday>(){
        @Override
        public java.lang.Class<?> getExtendsedClass() {
            return getClass();
        }
    };
    private static String[] projects;
    private static Uri contentUri;

    public static final String FORMAT = "%1$tY年%<tm月%<td日";

    /**
     * The column list and the URI are computed once and cached in static fields shared by all
     * instances. LOCK serializes the first calls so only one value is stored.
     */
    private String[] PROJECTS() {
        synchronized (LOCK) {
            if (projects != null) return projects;
            return projects = UtilSQLEntityAnnotation.getSQLEntityProjects(Birthday.class);
        }
    }

    private Uri URI() {
        synchronized (LOCK) {
            if (contentUri != null) return contentUri;
            return contentUri = UtilSQLContentProviderAnnotation.getContentURI(Birthday.class);
        }
    }

    private Context mContext;
    private List<Birthday> birthdays;
    private UtilRecordOrderId utilId;

    public UtilBirthday(Context context) {
        this.mContext = context;
        this.utilId = new UtilRecordOrderId();
    }

    public int delete(Birthday condition) {
        // Returns -1 when there is nothing to identify the row; otherwise returns the count of
        // rows the provider updated.
        if (condition == null) return -1;
        if (condition.getId() != null) {
            ContentValues cv = new ContentValues();
            cv.put("record_delete", 1);
            cv.put("record_order_id", utilId.getNextUserDeleteId(utilId.getMaxRecordOrderId(mContext, URI())));
            return mContext.getContentResolver().update(URI(), cv, "_id=?", new String[] { String.valueOf(condition.getId()) });
        }
        return -1;
    }

    public List<Birthday> queryAll() {
        List<Birthday> all = new ArrayList<Birthday>();
        // Rows come newest first by _id. A row that fails to convert is logged and skipped, so the
        // list can be shorter than the cursor.
        Cursor cursor = mContext.getContentResolver().query(URI(), PROJECTS(), "record_delete = ?", new String[] { "0" }, "_id DESC");
        if (cursor.moveToFirst()) {
            do
                try
                {
                    all.add(util.deSerialize(cursor));
                }
                catch (SQLException ex)
                {
                    Mylog.printStackTrace(ex);
                }
                catch (Exception ex)
                {
                    Mylog.printStackTrace(ex);
                }
            while (cursor.moveToNext());
        }
        cursor.close();
        return all;
    }

    public long save(Birthday birthday) {
        if (birthday == null) return -1;
        /**将数据库实体类转换为ContentValues类*/
        ContentValues cv = util.serialize(birthday);
        // No id means a new row. The provider's returned URI ends with the new id, which is parsed
        // here; the result is -1 if there is no URI or the last segment is not numeric.
        if (birthday.getId() == null) {
            cv.put("record_order_id", utilId.getNextId(utilId.getMaxRecordOrderId(mContext, URI())));
            Uri uri = mContext.getContentResolver().insert(URI(), cv);
            Mylog.info(uri);
            if (uri != null) {
                try {
                    return Long.parseLong(uri.getLastPathSegment());
                }
                catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
            return -1;
        }
        // _id is removed from the values so the update cannot change the row's key; the id is used
        // only to select the row.
        cv.remove("_id");
        cv.put("record_order_id", utilId.getNextUpdateId(utilId.getMaxRecordOrderId(mContext, URI())));
        return mContext.getContentResolver().update(URI(), cv, "_id=?", new String[] { String.valueOf(birthday.getId()) });
    }

    public boolean hasBirthday(Calendar calendar) {
        // The list is loaded on the first call and reused afterwards, so later saves and deletes
        // through this instance are not reflected here.
        if (birthdays == null) birthdays = queryAll();
        if (birthdays == null) return false;

        // A birthday recurs every year: getBirthdaySolar, in the zero-padded FORMAT, must end
        // with the month and day of the calendar, whatever its year.
        String time = String.format("年%1$tm月%<td日", calendar);
        // For example, 5 March gives "年03月05日", which "1990年03月05日" ends with, while 15 March
        // gives "年03月15日", which it does not.
        for (int i = 0; i < birthdays.size(); i++) {
            Birthday birthday = birthdays.get(i);
            if (birthday.getBirthdaySolar() != null && birthday.getBirthdaySolar().endsWith(time)) return true;
        }
        return false;
    }
}
