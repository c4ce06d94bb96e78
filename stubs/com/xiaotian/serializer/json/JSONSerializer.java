// Replacement for the unavailable com.xiaotian utility library, written from the app's callers.
package com.xiaotian.serializer.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Replacement for the unavailable com.xiaotian utility library: creates an object and fills its
 * {@link JSONField} fields (of any visibility, also those declared in superclasses) from a JSON
 * object. Written from its callers.
 */
public class JSONSerializer {

    public JSONSerializer() {
    }

    /**
     * A key that is missing or JSON null leaves its field as it is (null for object fields).
     *
     * @return a new instance of cls, or null when json is null
     */
    public Object deSerialize(JSONObject json, Class<?> cls) throws JSONSerializingException {
        if (json == null) {
            return null;
        }
        Object entity;
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new JSONSerializingException(1, e);
        }
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JSONField annotation = field.getAnnotation(JSONField.class);
                if (annotation == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String key = jsonKey(annotation, field);
                if (json.isNull(key)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(entity, readValue(json, key, field.getType()));
                } catch (JSONException | IllegalAccessException | IllegalArgumentException e) {
                    throw new JSONSerializingException(2, e);
                }
            }
        }
        return entity;
    }

    private static String jsonKey(JSONField annotation, Field field) {
        if (annotation.name().length() > 0) {
            return annotation.name();
        }
        if (annotation.value().length() > 0) {
            return annotation.value();
        }
        return field.getName();
    }

    /**
     * Reads the value as the field's Java type. Strings and numbers are converted into each other
     * as org.json does.
     */
    private static Object readValue(JSONObject json, String key, Class<?> type) throws JSONException {
        if (type == String.class) {
            return json.getString(key);
        }
        if (type == Integer.class || type == int.class) {
            return json.getInt(key);
        }
        if (type == Long.class || type == long.class) {
            return json.getLong(key);
        }
        if (type == Short.class || type == short.class) {
            return (short) json.getInt(key);
        }
        // Any other field type takes the parsed value as it is; Field.set rejects a mismatch.
        return json.get(key);
    }
}
