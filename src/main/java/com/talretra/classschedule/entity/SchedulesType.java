/*
 * Names the four schedule layouts and binds each to two stored preferences: its timetable under
 * "SchedulesType.<NAME>.schedules" and its person list under "SchedulesType.<NAME>.persons".
 * loadSchedulesType parses a JSON document into a Schedules object and a person list, fills
 * missing parts with the layout's defaults, then saves both along with the current type.
 * formatSchedulesType reads one constant's two preferences and emits a single JSON text. That text
 * carries the "type" and "persons" keys that loadSchedulesType reads, with nested parts expanded
 * by inline from strings into objects and arrays.
 */
package com.talretra.classschedule.entity;

import android.content.SharedPreferences;

import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.common.AppPreferences;
import com.xiaotian.prefs.Preference;
import com.xiaotian.prefs.StringPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum SchedulesType {
    /**
     * Each constant passes its own pair of keys, the matching Schedules constant, an empty list,
     * and the shared mapper instances.
     */
    PRIMARY(StringPreference.ofTypedValue("SchedulesType.PRIMARY.schedules", Schedules.PRIMARY, Schedules.SchedulesMap.INSTANCE),
            StringPreference.ofTypedValue("SchedulesType.PRIMARY.persons", new ArrayList<>(), Person.PersonListMap.INSTANCE)),
    MIDDLE(StringPreference.ofTypedValue("SchedulesType.MIDDLE.schedules", Schedules.MIDDLE, Schedules.SchedulesMap.INSTANCE),
            StringPreference.ofTypedValue("SchedulesType.MIDDLE.persons", new ArrayList<>(), Person.PersonListMap.INSTANCE)),
    UNIVERSITY(StringPreference.ofTypedValue("SchedulesType.UNIVERSITY.schedules", Schedules.UNIVERSITY, Schedules.SchedulesMap.INSTANCE),
            StringPreference.ofTypedValue("SchedulesType.UNIVERSITY.persons", new ArrayList<>(), Person.PersonListMap.INSTANCE)),
    CUSTOM(StringPreference.ofTypedValue("SchedulesType.CUSTOM.schedules", Schedules.CUSTOM, Schedules.SchedulesMap.INSTANCE),
            StringPreference.ofTypedValue("SchedulesType.CUSTOM.persons", new ArrayList<>(), Person.PersonListMap.INSTANCE));

    private SchedulesType(Preference<Schedules> schedules, Preference<ArrayList<Person>> persons) {
        this.schedules = schedules;
        this.persons = persons;
    }

    /**
     * These are public so callers read and write a layout's data through its preference directly,
     * as loadSchedulesType does after parsing.
     */
    public final Preference<Schedules> schedules;
    public final Preference<ArrayList<Person>> persons;

    /**
     * Every one of the four constants has its own case, so none of them reaches the empty default.
     */
    public String nameCN() {
        switch (this) {
            case PRIMARY: return "小学课程表";
            case MIDDLE: return "中学课程表";
            case UNIVERSITY: return "大学课程表";
            case CUSTOM: return "自定课程表";
            default: return "";
        }
    }

    /**
     * 加载课程表类型
     * @param data 课程表数据
     * @return 成功加载课程表后，返回课程表类型
     * @throws JSONException 加载课程表失败异常
     */
    public static SchedulesType loadSchedulesType(String data, SharedPreferences sp) throws JSONException {
        // Every section is optional: optJSONObject and optJSONArray give null for a missing or
        // wrongly typed key, and each null later selects a default. Only text that is not a JSON
        // object makes this line throw JSONException.
        JSONObject object = new JSONObject(data),
                morning = object.optJSONObject("morning"),
                forenoon = object.optJSONObject("forenoon"),
                afternoon = object.optJSONObject("afternoon"),
                evening = object.optJSONObject("evening");
        JSONArray persons = object.optJSONArray("persons"),
                weeks = object.optJSONArray("weeks");
        // A missing "type" gives an empty string, and valueOf then throws
        // IllegalArgumentException, not JSONException, so callers face both. For example,
        // "type":"MIDDLE" selects MIDDLE and its preferences.
        SchedulesType schedulesType = SchedulesType.valueOf(object.optString("type"));
        Schedules schedules = new Schedules();
        ArrayList<Week> parsedWeeks = new ArrayList<>();
        // Weeks the mapper returns as null are dropped. If none survive, including when "weeks" is
        // absent or empty, the layout's default weeks are used.
        for (int i = 0; weeks != null && i < weeks.length(); i++) {
            Week week = new Week.WeekMap().parseValue(weeks.optJSONObject(i).toString());
            if (week != null) parsedWeeks.add(week);
        }
        if (parsedWeeks.isEmpty()) schedules.weeks = Week.createDefault(schedulesType);
        else schedules.weeks = parsedWeeks;
        // Each section is parsed from its own JSON text when present, otherwise built by that
        // section's createDefault for the chosen type.
        schedules.morning = morning != null ? new Morning.MorningMap().parseValue(morning.toString()) : Morning.createDefault(schedulesType);
        schedules.forenoon = forenoon != null ? new Forenoon.ForenoonMap().parseValue(forenoon.toString()) : Forenoon.createDefault(schedulesType);
        schedules.afternoon = afternoon != null ? new Afternoon.AfternoonMap().parseValue(afternoon.toString()) : Afternoon.createDefault(schedulesType);
        schedules.evening = evening != null ? new Evening.EveningMap().parseValue(evening.toString()) : Evening.createDefault(schedulesType);
        ArrayList<Person> list = new ArrayList<>();
        if (persons != null) list = Person.PersonListMap.INSTANCE.parseValue(persons.toString());
        // All parsing finishes before this first write, so an exception while reading leaves the
        // stored type, schedules and persons as they were. The writes then overwrite the chosen
        // type's earlier data.
        AppPreferences.scheduleTypePref.putPreference(sp, schedulesType);
        schedulesType.schedules.putPreference(sp, schedules);
        schedulesType.persons.putPreference(sp, list);
        return schedulesType;
    }

    /**
     * 将课程表转换为字符串
     * @return 课程表字符串，如果转换失败那么返回null
     */
    public String formatSchedulesType(SharedPreferences sp) {
        try {
            // Nested values come out as JSON strings. inline parses them back into objects and
            // arrays, so they appear inline, e.g. "persons":"[...]" becomes "persons":[...], and
            // the user's own quotes and backslashes stay escaped once.
            JSONObject object = Schedules.SchedulesMap.INSTANCE.formatJson(schedules.getPreference(sp));
            // The enum name is written because valueOf in loadSchedulesType accepts exactly that
            // form.
            object.put("type", name());
            object.put("persons", Person.PersonListMap.INSTANCE.formatValue(persons.getPreference(sp)));
            return inline(object).toString();
        }
        catch (Exception ex) {
            AppLog.logException(ex);
        }
        return null;
    }

    /** Keys whose values the mappers write as JSON text: sections, and lists of weeks, rows, classes and persons. */
    private static final List<String> NESTED = Arrays.asList("weeks", "morning", "forenoon", "afternoon", "evening", "persons", "sequence", "curriculum", "oddSequence");

    /** Replaces, depth first, each nested JSON text under a NESTED key, and each element of those lists, by its object or array. */
    private static Object inline(Object value) throws JSONException {
        if (value instanceof String) {
            String text = (String) value;
            // Text that starts with neither bracket, such as a name or a time, is returned
            // unchanged.
            return text.startsWith("[") ? inline(new JSONArray(text)) : text.startsWith("{") ? inline(new JSONObject(text)) : text;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (String key : NESTED) {
                if (object.has(key)) object.put(key, inline(object.get(key)));
            }
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            // The array is rewritten in place. Non-string elements such as numbers or booleans
            // pass through unchanged.
            for (int i = 0; i < array.length(); i++) array.put(i, inline(array.get(i)));
        }
        // Objects and arrays are changed in place and the same instance is returned, so the
        // argument and the result are interchangeable.
        return value;
    }
}
