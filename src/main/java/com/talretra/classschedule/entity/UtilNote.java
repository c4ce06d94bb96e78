/*
 * Reads and writes notes and note categories through a content provider. The two entity types
 * share one lock and four lazily cached statics: a URI and a column projection for each type. Note
 * queries return pages in descending id order by appending LIMIT/OFFSET to the sort-order
 * argument. queryQuote adds a text search over five columns. The two save overloads insert when
 * the entity has no id and otherwise update by _id.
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
import com.xiaotian.util.UtilNotNull;

import java.util.ArrayList;
import java.util.List;

public class UtilNote {

    /**
     * One lock covers all four caches, so resolving the note URI and the category URI never run at
     * the same time.
     */
    private static final Object LOCK = new Object();

    /**
     * Each pair is filled on first use by the matching *_URI or *_PROJECTS method and never
     * cleared.
     */
    private static String[] projectsNote;
    private static Uri contentUriNote;

    private static String[] projectsCategory;
    private static Uri contentUriCategory;

    /**
     * Separate serializers are needed because Note and NoteCategory map to different columns.
     */
    private final static UtilSQLEntityAnnotation<Note> utilNote = new UtilSQLEntityAnnotation<Note>() {
        @Override
        public java.lang.Class<?> getExtendsedClass() {
            return getClass();
        }
    };
    private final static UtilSQLEntityAnnotation<NoteCategory> utilCategory = new UtilSQLEntityAnnotation<NoteCategory>() {
        @Override
        public java.lang.Class<?> getExtendsedClass() {
            return getClass();
        }
    };

    private Context mContext;

    public UtilNote(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Resolves the URI on first call inside LOCK and returns the stored value after that. The
     * other three accessors follow the same pattern.
     */
    private Uri NOTE_URI() {
        synchronized (LOCK) {
            if (null != contentUriNote) {
                return contentUriNote;
            }
            contentUriNote = UtilSQLContentProviderAnnotation.getContentURI(Note.class);
            return contentUriNote;
        }
    }

    private String[] NOTE_PROJECTS() {
        synchronized (LOCK) {
            if (null != projectsNote) {
                return projectsNote;
            }
            projectsNote = UtilSQLEntityAnnotation.getSQLEntityProjects(Note.class);
            return projectsNote;
        }
    }

    private Uri CATEGORY_URI() {
        synchronized (LOCK) {
            if (null != contentUriCategory) {
                return contentUriCategory;
            }
            contentUriCategory = UtilSQLContentProviderAnnotation.getContentURI(NoteCategory.class);
            return contentUriCategory;
        }
    }

    private String[] CATEGORY_PROJECTS() {
        synchronized (LOCK) {
            if (null != projectsCategory) {
                return projectsCategory;
            }
            projectsCategory = UtilSQLEntityAnnotation.getSQLEntityProjects(NoteCategory.class);
            return projectsCategory;
        }
    }

    /**
     * Returns every category with no filter and no paging, newest id first. The result is empty
     * rather than null when there are none, and rows that fail to deserialize are logged and
     * skipped.
     */
    public List<NoteCategory> queryCategory() {
        List<NoteCategory> rst = new ArrayList<>();

        Cursor cursor = mContext.getContentResolver().query(//
                CATEGORY_URI(), //
                CATEGORY_PROJECTS(), //
                null, //
                null, //
                "_id DESC");

        if (cursor.moveToFirst()) {
            do {
                try {
                    rst.add(utilCategory.deSerialize(cursor));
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
     * page is zero-based. For page 2 with dataNumber 10, the sort becomes "_id DESC LIMIT 10
     * OFFSET 20", which returns the 21st to 30th newest notes. The offset is an int product of the
     * two arguments.
     */
    public List<Note> queryNote(int page, int dataNumber) {
        List<Note> rst = new ArrayList<>();

        // The limit clause travels inside the sortOrder argument because query has no separate
        // limit parameter.
        final String limit = String.format("_id DESC LIMIT %1$d OFFSET %2$d", dataNumber, page * dataNumber);
        Cursor cursor = mContext.getContentResolver().query(//
                NOTE_URI(), //
                NOTE_PROJECTS(), //
                null, //
                null, //
                limit);

        // Returns an empty list when the page is past the end. queryQuote returns null in that
        // case.
        if (cursor.moveToFirst()) {
            do {
                try {
                    rst.add(utilNote.deSerialize(cursor));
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

    public List<Note> queryQuote(String quote, int page, int dataNumber) {

        final String limit = String.format("_id DESC LIMIT %1$d OFFSET %2$d", dataNumber, page * dataNumber);

        Cursor cursor;
        // When quote passes UtilNotNull.check the notes are filtered. Otherwise this returns the
        // same unfiltered page that queryNote would.
        if (UtilNotNull.check(quote)) {
            // Each of the five placeholders needs its own argument. A quote of "rain" becomes
            // "%rain%" and matches it anywhere in date, weather, title, description or content.
            // Any % or _ inside quote also acts as a LIKE wildcard.
            final String[] selectionArgs = new String[] { //
                    String.format("%%%1$s%%", quote), //
                    String.format("%%%1$s%%", quote), //
                    String.format("%%%1$s%%", quote), //
                    String.format("%%%1$s%%", quote), //
                    String.format("%%%1$s%%", quote) //
            };

            cursor = mContext.getContentResolver().query(//
                    NOTE_URI(), //
                    NOTE_PROJECTS(), //
                    "date like ? OR weather like ? OR title like ? OR description like ? OR content like ?", //
                    selectionArgs, //
                    limit);

        } else {
            cursor = mContext.getContentResolver().query(//
                    NOTE_URI(), //
                    NOTE_PROJECTS(), //
                    null, //
                    null, //
                    limit);
        }

        // Unlike queryNote, a query with no rows returns null, so callers must check for null
        // before using the list.
        if (cursor.moveToFirst()) {
            List<Note> rst = new ArrayList<>();

            do {
                try {
                    rst.add(utilNote.deSerialize(cursor));
                } catch (SQLException sql) {
                    Mylog.printStackTrace(sql);
                } catch (Exception e) {
                    Mylog.printStackTrace(e);
                }
            } while (cursor.moveToNext());
            // The cursor is closed on both branches before returning.
            cursor.close();

            return rst;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Returns -1 for null data, a failed insert or a non-numeric id in the insert URI. Otherwise
     * it returns the new row id on insert or the number of rows changed on update. _id is removed
     * from the update values so only the selection picks the row.
     */
    public long save(Note data) {
        if (null == data) {
            return -1;
        }

        ContentValues values = utilNote.serialize(data);

        //新增
        if (null == data.getId()) {
            Uri uri = mContext.getContentResolver().insert(NOTE_URI(), values);
            Mylog.info(uri);
            if (null == uri) {
                return -1;
            }

            try {
                return Long.parseLong(uri.getLastPathSegment());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return -1;

        } else {
            values.remove("_id");
            return mContext.getContentResolver().update(//
                    NOTE_URI(), //
                    values, //
                    "_id=?", //
                    new String[]{String.valueOf(data.getId())});
        }
    }

    /**
     * Follows the same contract as save(Note), but against the category URI and serializer.
     */
    public long save(NoteCategory data) {
        if (null == data) {
            return -1;
        }

        ContentValues values = utilCategory.serialize(data);

        //新增
        if (null == data.getId()) {
            Uri uri = mContext.getContentResolver().insert(CATEGORY_URI(), values);
            Mylog.info(uri);
            if (null == uri) {
                return -1;
            }

            try {
                return Long.parseLong(uri.getLastPathSegment());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return -1;

        } else {
            values.remove("_id");
            return mContext.getContentResolver().update(//
                    CATEGORY_URI(), //
                    values, //
                    "_id=?", //
                    new String[]{String.valueOf(data.getId())});
        }
    }

}
