// Replacement for the unavailable com.xiaotian utility library: entities served through a ContentProvider, written from its callers.
package com.xiaotian.model.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.xiaotian.model.SQLColumn;
import com.xiaotian.model.SQLColumnType;
import com.xiaotian.model.SQLId;
import com.xiaotian.model.SQLTable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Serves the table of entity T, named by a subclass such as {@code class NoteProvider extends
 * SQLTableContentProvider<Note>}. The database file, table and version come from T's @SQLTable,
 * the URI from its @SQLContentProvider, and the columns from its @SQLId and @SQLColumn fields.
 * Identifiers are quoted because some column names are SQL keywords (delete). The sort order is
 * passed to SQL unchanged, so callers may append LIMIT and OFFSET to it.
 */
public class SQLTableContentProvider<T> extends ContentProvider {

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private SQLiteOpenHelper helper;
    private String table;
    private String authority;
    private String contentPath;

    public SQLTableContentProvider() {
    }

    @Override
    public boolean onCreate() {
        Class<?> entity = entityClass();
        SQLTable sqlTable = entity.getAnnotation(SQLTable.class);
        SQLContentProvider provider = entity.getAnnotation(SQLContentProvider.class);
        if (sqlTable == null || provider == null) {
            throw new IllegalStateException(entity.getName() + " needs @SQLTable and @SQLContentProvider");
        }
        table = sqlTable.name();
        authority = provider.authorities();
        contentPath = provider.contentPath();
        final Map<String, String> columns = columnDefinitions(entity);
        helper = new SQLiteOpenHelper(getContext(), sqlTable.databaseName(), null, sqlTable.version()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(createTableSql(columns));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Keep the rows: create the table if it is missing and add any new columns.
                db.execSQL(createTableSql(columns));
                Set<String> existing = new HashSet<>();
                Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
                try {
                    int nameIndex = cursor.getColumnIndexOrThrow("name");
                    while (cursor.moveToNext()) existing.add(cursor.getString(nameIndex));
                } finally {
                    cursor.close();
                }
                for (Map.Entry<String, String> column : columns.entrySet()) {
                    if (existing.contains(column.getKey())) continue;
                    db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + column.getValue());
                }
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = null;
        if (projection != null) {
            columns = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                columns[i] = IDENTIFIER.matcher(projection[i]).matches() ? quote(projection[i]) : projection[i];
            }
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(quote(table), columns, withId(uri, selection), selectionArgs, null, null, sortOrder);
        Context context = getContext();
        if (context != null) cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String kind = idOf(uri) == null ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/";
        return kind + "vnd." + authority + "." + contentPath;
    }

    /**
     * Returns uri/<rowId>, or null when the row could not be inserted.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        long rowId = db.insert(quote(table), null, quoteKeys(values));
        if (rowId < 0) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete(quote(table), withId(uri, selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.update(quote(table), quoteKeys(values), withId(uri, selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        if (context != null) context.getContentResolver().notifyChange(uri, null);
    }

    /** The path is contentPath, or contentPath/<id> for one row. */
    private String idOf(Uri uri) {
        checkUri(uri);
        List<String> segments = uri.getPathSegments();
        return segments.size() == 2 ? segments.get(1) : null;
    }

    private void checkUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (!authority.equals(uri.getAuthority()) || segments.isEmpty() || segments.size() > 2
                || !contentPath.equals(segments.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private String withId(Uri uri, String selection) {
        String id = idOf(uri);
        if (id == null) return selection;
        String byId = "_id=" + Long.parseLong(id);
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    private String createTableSql(Map<String, String> columns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
        String separator = "";
        for (String definition : columns.values()) {
            sql.append(separator).append(definition);
            separator = ", ";
        }
        return sql.append(")").toString();
    }

    /** Column name to its DDL, _id first. */
    private static Map<String, String> columnDefinitions(Class<?> entity) {
        Map<String, String> columns = new LinkedHashMap<>();
        columns.put("_id", quote("_id") + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> cls = entity; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                SQLColumn column = field.getAnnotation(SQLColumn.class);
                if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(SQLId.class)) continue;
                if (column == null || !column.persistent()) continue;
                String name = column.name().isEmpty() ? field.getName() : column.name();
                boolean text = column.type() == SQLColumnType.TEXT;
                StringBuilder definition = new StringBuilder(quote(name)).append(text ? " TEXT" : " INTEGER");
                String defaultValue = column.defaultValue();
                if (!defaultValue.isEmpty()) {
                    definition.append(" DEFAULT ");
                    if (!text && defaultValue.matches("-?\\d+")) {
                        definition.append(defaultValue);
                    } else {
                        definition.append('\'').append(defaultValue.replace("'", "''")).append('\'');
                    }
                }
                columns.put(name, definition.toString());
            }
        }
        return columns;
    }

    /** The entity named by the subclass's type argument. */
    private Class<?> entityClass() {
        Class<?> cls = getClass();
        while (cls != null && cls.getSuperclass() != SQLTableContentProvider.class) {
            cls = cls.getSuperclass();
        }
        if (cls != null) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class) return (Class<?>) argument;
            }
        }
        throw new IllegalStateException(getClass().getName() + " must extend SQLTableContentProvider<Entity>");
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    /** A copy whose keys are quoted identifiers, since SQLiteDatabase puts keys into SQL as they are. */
    private static ContentValues quoteKeys(ContentValues values) {
        ContentValues quoted = new ContentValues();
        if (values == null) return quoted;
        for (String key : values.keySet()) {
            Object value = values.get(key);
            String column = quote(key);
            if (value == null) {
                quoted.putNull(column);
            } else if (value instanceof String) {
                quoted.put(column, (String) value);
            } else if (value instanceof Integer) {
                quoted.put(column, (Integer) value);
            } else if (value instanceof Long) {
                quoted.put(column, (Long) value);
            } else if (value instanceof Short) {
                quoted.put(column, (Short) value);
            } else if (value instanceof Byte) {
                quoted.put(column, (Byte) value);
            } else if (value instanceof Boolean) {
                quoted.put(column, (Boolean) value);
            } else if (value instanceof Double) {
                quoted.put(column, (Double) value);
            } else if (value instanceof Float) {
                quoted.put(column, (Float) value);
            } else if (value instanceof byte[]) {
                quoted.put(column, (byte[]) value);
            } else {
                quoted.put(column, value.toString());
            }
        }
        return quoted;
    }
}
