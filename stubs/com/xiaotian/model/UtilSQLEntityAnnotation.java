// Replacement for the unavailable com.xiaotian utility library: annotation-driven SQLite entities, written from its callers.
package com.xiaotian.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts an @SQLEntity object to ContentValues and a cursor row back to the object. Subclass it
 * anonymously with the entity as T and return getClass() from getExtendsedClass(), so that T can
 * be read from the subclass's generic superclass.
 */
public abstract class UtilSQLEntityAnnotation<T> {

    private static final String ID = "_id";

    private Class<T> entityClass;

    public abstract Class<?> getExtendsedClass();

    /**
     * Column name to value for the id (when set) and every persistent column. Null fields are
     * left out, so the column defaults apply on insert.
     */
    public ContentValues serialize(T entity) {
        ContentValues values = new ContentValues();
        for (Field field : storedFields(entity.getClass())) {
            Object value;
            try {
                value = field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) continue;
            String column = columnName(field);
            if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Short) {
                values.put(column, (Short) value);
            } else if (value instanceof Byte) {
                values.put(column, (Byte) value);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else if (value instanceof Float) {
                values.put(column, (Float) value);
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    /**
     * Creates a T and fills its id and persistent columns from the cursor's current row. Columns
     * missing from the cursor are left alone; SQL NULL gives null (primitives keep their value).
     */
    public T deSerialize(Cursor cursor) throws SQLException {
        Class<T> cls = getEntityClass();
        T entity;
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new SQLException("Cannot create " + cls.getName(), e);
        }
        for (Field field : storedFields(cls)) {
            String column = columnName(field);
            int index = cursor.getColumnIndex(column);
            if (index < 0) continue;
            Class<?> type = field.getType();
            try {
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) field.set(entity, null);
                } else if (type == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (type == Integer.class || type == int.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (type == Long.class || type == long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (type == Short.class || type == short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (type == Byte.class || type == byte.class) {
                    field.set(entity, (byte) cursor.getInt(index));
                } else if (type == Boolean.class || type == boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                } else if (type == Double.class || type == double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (type == Float.class || type == float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else {
                    throw new SQLException("Unsupported type " + type.getName() + " of " + field.getName());
                }
            } catch (IllegalAccessException | RuntimeException e) {
                throw new SQLException("Cannot read column " + column + " into " + field.getName(), e);
            }
        }
        return entity;
    }

    /**
     * The projection of an entity: _id followed by every persistent column.
     */
    public static String[] getSQLEntityProjects(Class<?> entity) {
        List<String> columns = new ArrayList<>();
        columns.add(ID);
        for (Field field : storedFields(entity)) {
            if (field.isAnnotationPresent(SQLId.class)) continue;
            columns.add(columnName(field));
        }
        return columns.toArray(new String[0]);
    }

    @SuppressWarnings("unchecked")
    private synchronized Class<T> getEntityClass() throws SQLException {
        if (entityClass != null) return entityClass;
        Class<?> cls = getExtendsedClass();
        while (cls != null && cls.getSuperclass() != UtilSQLEntityAnnotation.class) {
            cls = cls.getSuperclass();
        }
        if (cls != null) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return entityClass = (Class<T>) argument;
                }
            }
        }
        throw new SQLException("No entity type argument on " + getExtendsedClass());
    }

    /** The @SQLId field and the persistent @SQLColumn fields, superclass fields first. */
    private static List<Field> storedFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        if (cls == null || cls == Object.class) return fields;
        fields.addAll(storedFields(cls.getSuperclass()));
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            SQLColumn column = field.getAnnotation(SQLColumn.class);
            if (field.isAnnotationPresent(SQLId.class) || (column != null && column.persistent())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnName(Field field) {
        if (field.isAnnotationPresent(SQLId.class)) return ID;
        String name = field.getAnnotation(SQLColumn.class).name();
        return name.isEmpty() ? field.getName() : name;
    }
}
