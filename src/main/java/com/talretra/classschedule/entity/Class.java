/*
 * Represents one timetable lesson and its alternate slots, with helpers that turn the weeks string
 * into a display label, pick which alternate applies in a given week, and resolve colors and
 * hidden state by falling back to the enclosing sequence, title and week. The weeks field holds
 * either a comma list of week numbers or one of the ODD_WEEK and EVEN_WEEK tokens. getWeeksName,
 * isContinuousNumber and getCurrentClass all read it by splitting on commas. ClassMap converts
 * instances to and from JSON and derives ids as an MD5 of the content fields. setData and
 * generateId reach it through the shared ClassMap.share instance.
 */
package com.talretra.classschedule.entity;

import com.xiaotian.common.Mylog;
import com.xiaotian.prefs.text.Mapper;
import com.xiaotian.util.UtilMD5;
import com.xiaotian.util.UtilNotNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单节课
 */
public class Class {
    public String id;
    public String name;
    public String time;
    public String classroom;
    public String classIcon;
    public String teacherId;
    public String teacherName;
    public String representativeId;
    public String representativeName;
    /**
     * Comma-separated week numbers such as "1,3,5", or ODD_WEEK or EVEN_WEEK alone; when
     * UtilNotNull.check rejects it, getWeeksName reports every week.
     */
    public String weeks;
    public String notes;
    /* 字体颜色 */
    public int colorText = Title.DEFAULT_COLOR_TEXT;
    /**
     * Left at the Title defaults, both colors count as unset, so the getColor methods fall back to
     * the enclosing levels.
     */
    public int colorBackground = Title.DEFAULT_COLOR_BACKGROUND;
    /*
     * 该课程的其它时间
     * 例如: 每周两节课  一节在周一下午 ，一节在周五下午
     */
    public List<Class> otherClass;

    /**
     * The parity tokens are checked first. Three or more consecutive numbers give a range, e.g.
     * "3,4,5" gives 第3周 ~ 第5周. Otherwise each entry gets 周 appended and the entries are joined
     * with commas, so "1,3" gives 1周,3周, and "2,3" also gives 2周,3周 because two entries never form
     * a range.
     */
    public String getWeeksName() {
        if (!UtilNotNull.check(weeks))
            return "每周";
        if (weeks.equals(ODD_WEEK))
            return "单周";
        if (weeks.equals(EVEN_WEEK))
            return "双周";
        String[] weeksArr = weeks.split(",");
        // isContinuousNumber only runs for three or more entries, so a non-numeric entry in a
        // shorter list is printed as-is instead of being parsed.
        if (weeksArr.length > 2 && isContinuousNumber(weeksArr))
            return String.format("第%1$s周 ~ 第%2$s周", weeksArr[0],
                    weeksArr[weeksArr.length - 1]);
        StringBuffer buffer = null;
        for (String value : weeksArr) {
            // The buffer is created on the first value, so a comma goes before every entry except
            // the first.
            if (buffer == null)
                buffer = new StringBuffer();
            else
                buffer.append(",");
            buffer.append(value);
            buffer.append("周");
        }
        return buffer.toString();
    }

    /**
     * 生成 id
     */
    public void generateId() {
        // The id is a hash of the content fields, so two lessons with identical content get the
        // same id.
        id = ClassMap.share.generateId(this);
    }

    /**
     * 获取 文本颜色
     */
    public int getColorText(int sequenceColor, int titleColor, int weekColor) {
        if (colorText != Title.DEFAULT_COLOR_TEXT)
            return colorText;
        if (sequenceColor != Title.DEFAULT_COLOR_TEXT)
            return sequenceColor;
        if (titleColor != Title.DEFAULT_COLOR_TEXT)
            return titleColor;
        return weekColor;
    }

    /**
     * Same chain as the three-argument form, with classColor checked between the lesson's own
     * color and the sequence color.
     */
    public int getColorText(int classColor, int sequenceColor, int titleColor, int weekColor) {
        if (colorText != Title.DEFAULT_COLOR_TEXT)
            return colorText;
        if (classColor != Title.DEFAULT_COLOR_TEXT)
            return classColor;
        if (sequenceColor != Title.DEFAULT_COLOR_TEXT)
            return sequenceColor;
        if (titleColor != Title.DEFAULT_COLOR_TEXT)
            return titleColor;
        return weekColor;
    }

    /**
     * Only levels whose applyToClass flag is set may pass their color down. When none qualifies,
     * the default is returned instead of the week color.
     */
    public int getColorText(Week week, Title title, Sequence sequence) {
        if (colorText != Title.DEFAULT_COLOR_TEXT)
            return colorText;
        if (sequence.applyToClass && sequence.colorText != Title.DEFAULT_COLOR_TEXT)
            return sequence.colorText;
        if (title.applyToClass && title.colorText != Title.DEFAULT_COLOR_TEXT)
            return title.colorText;
        if (week.applyToClass && week.colorText != Title.DEFAULT_COLOR_TEXT)
            return week.colorText;
        return Title.DEFAULT_COLOR_TEXT;
    }

    /**
     * 获取 背景颜色
     */
    public int getColorBackground(int sequenceColor, int titleColor, int weekColor) {
        if (colorBackground != Title.DEFAULT_COLOR_BACKGROUND)
            return colorBackground;
        if (sequenceColor != Title.DEFAULT_COLOR_BACKGROUND)
            return sequenceColor;
        if (titleColor != Title.DEFAULT_COLOR_BACKGROUND)
            return titleColor;
        return weekColor;
    }

    /**
     * Mirrors the object-based text lookup: sequence, then title, then week, each only when
     * applyToClass is set and its background is not the default.
     */
    public int getColorBackground(Week week, Title title, Sequence sequence) {
        if (colorBackground != Title.DEFAULT_COLOR_BACKGROUND)
            return colorBackground;
        if (sequence.applyToClass && sequence.colorBackground != Title.DEFAULT_COLOR_BACKGROUND)
            return sequence.colorBackground;
        if (title.applyToClass && title.colorBackground != Title.DEFAULT_COLOR_BACKGROUND)
            return title.colorBackground;
        if (week.applyToClass && week.colorBackground != Title.DEFAULT_COLOR_BACKGROUND)
            return week.colorBackground;
        return Title.DEFAULT_COLOR_BACKGROUND;
    }

    /**
     * Each entry must equal the first entry plus its index, e.g. "5,6,7" passes and "5,7" fails at
     * index 1. Integer.parseInt throws NumberFormatException on a non-numeric entry.
     */
    public boolean isContinuousNumber(String[] arr) {
        int index = Integer.parseInt(arr[0]);
        for (int i = 1; i < arr.length; i++) {
            int num = index + i;
            int val = Integer.parseInt(arr[i]);
            if (num != val)
                return false;
        }
        return true;
    }

    /**
     * Copies the identity and text fields only; weeks, the colors and hidden keep their initial
     * values. otherClass is assigned by reference, so both objects hold the same list. A null
     * argument leaves an empty lesson.
     */
    public Class(Class cls) {
        if (cls == null)
            return;
        id = cls.id;
        name = cls.name;
        time = cls.time;
        teacherId = cls.teacherId;
        teacherName = cls.teacherName;
        representativeId = cls.representativeId;
        representativeName = cls.representativeName;
        classroom = cls.classroom;
        classIcon = cls.classIcon;
        notes = cls.notes;
        otherClass = cls.otherClass;
    }

    public Class() {
    }

    /**
     * Clears every reference field, but leaves colorText, colorBackground and hidden as they are.
     */
    public void reset() {
        id = null;
        name = null;
        time = null;
        classroom = null;
        classIcon = null;
        teacherId = null;
        teacherName = null;
        representativeId = null;
        representativeName = null;
        weeks = null;
        notes = null;
        otherClass = null;
    }

    public static final String ODD_WEEK = "O";
    public static final String EVEN_WEEK = "E";
    /**
     * The lesson's own hidden flag; getHidden lets any enclosing level override it to true.
     */
    public boolean hidden = false;

    /**
     * Any hidden enclosing level hides the lesson whatever its own flag says. A hidden level can
     * never be undone by a lesson flagged visible.
     */
    public boolean getHidden(Week week, Title title, Sequence sequence) {
        if (week.hidden)
            return true;
        if (title.hidden)
            return true;
        if (sequence.hidden)
            return true;
        return hidden;
    }

    /**
     * Copies all content except hidden, and shares cls.otherClass by reference. An existing id is
     * kept; otherwise cls.id is adopted. If both are null, the id is generated last, so the hash
     * covers the fields just copied.
     */
    public void setData(Class cls) {
        name = cls.name;
        time = cls.time;
        classroom = cls.classroom;
        classIcon = cls.classIcon;
        teacherId = cls.teacherId;
        teacherName = cls.teacherName;
        representativeId = cls.representativeId;
        representativeName = cls.representativeName;
        weeks = cls.weeks;
        notes = cls.notes;
        colorText = cls.colorText;
        colorBackground = cls.colorBackground;
        otherClass = cls.otherClass;
        if (id == null)
            id = cls.id;
        if (id == null)
            generateId();
    }

    /**
     * 获取 当前课
     */
    public Class getCurrentClass(int currentWeek) {
        if (!UtilNotNull.check(otherClass))
            return this;
        String week = String.valueOf(currentWeek);
        for (Class cls : otherClass) {
            if (!UtilNotNull.check(cls.weeks))
                continue;
            String[] weeksArr = cls.weeks.split(",");
            for (String listedWeek : weeksArr) {
                if (listedWeek.equals(week))
                    return cls;
            }
        }
        // Week 7 gives ODD_WEEK and week 4 gives EVEN_WEEK. If no alternate matches either way,
        // the lesson itself is returned.
        String parity = currentWeek % 2 == 0 ? EVEN_WEEK : ODD_WEEK;
        for (Class cls : otherClass) {
            if (!UtilNotNull.check(cls.weeks))
                continue;
            String[] weeksArr = cls.weeks.split(",");
            for (String listedWeek : weeksArr) {
                if (listedWeek.equals(parity))
                    return cls;
            }
        }
        return this;
    }

    public static class ClassMap implements Mapper<Class> {
        public static ClassMap share = new ClassMap();

        @Override
        public String formatValue(Class data) {
            // Returns null when UtilNotNull.check rejects the input; otherwise the JSON text from
            // formatValueToJson.
            if (!UtilNotNull.check(data)) {
                return null;
            }
            return formatValueToJson(data).toString();
        }

        /**
         * Assigns a generated id to data when it has none, so formatting changes the object, and
         * this applies recursively to every alternate. putOpt skips null values, so unset fields
         * are left out of the JSON. A JSONException is logged and the partly filled object is
         * still returned.
         */
        public JSONObject formatValueToJson(Class data) {
            JSONObject root = new JSONObject();
            try {
                if (data.id == null) {
                    data.id = generateId(data);
                }
                root.putOpt("id", data.id);
                root.putOpt("name", data.name);
                root.putOpt("time", data.time);
                root.putOpt("teacherId", data.teacherId);
                root.putOpt("teacherName", data.teacherName);
                root.putOpt("representativeId", data.representativeId);
                root.putOpt("representativeName", data.representativeName);
                root.putOpt("classroom", data.classroom);
                root.putOpt("classIcon", data.classIcon);
                root.putOpt("notes", data.notes);
                root.putOpt("weeks", data.weeks);
                root.putOpt("hidden", data.hidden);
                root.putOpt("colorText", data.colorText);
                root.putOpt("colorBackground", data.colorBackground);

                if (UtilNotNull.check(data.otherClass)) {
                    JSONArray otherClass = new JSONArray();
                    for (Class other : data.otherClass) {
                        otherClass.put(formatValueToJson(other));
                    }
                    root.putOpt("otherClass", otherClass);
                }
            } catch (JSONException e) {
                Mylog.printStackTrace(e);
            }
            return root;
        }

        /**
         * Leaves out id, so the hash depends on content alone; changing any listed field,
         * including colors or hidden, gives a new id. Alternates are serialized through
         * formatValue, which also assigns ids to any alternate that lacks one.
         */
        public String generateId(Class data) {
            JSONObject root = new JSONObject();
            try {
                root.putOpt("name", data.name);
                root.putOpt("time", data.time);
                root.putOpt("teacherId", data.teacherId);
                root.putOpt("teacherName", data.teacherName);
                root.putOpt("representativeId", data.representativeId);
                root.putOpt("representativeName", data.representativeName);
                root.putOpt("classroom", data.classroom);
                root.putOpt("classIcon", data.classIcon);
                root.putOpt("notes", data.notes);
                root.putOpt("weeks", data.weeks);
                root.putOpt("hidden", data.hidden);
                root.putOpt("colorText", data.colorText);
                root.putOpt("colorBackground", data.colorBackground);

                if (UtilNotNull.check(data.otherClass)) {
                    StringBuffer otherClassJson = null;
                    for (Class other : data.otherClass) {
                        // The alternates' JSON texts are joined by hand into a bracketed,
                        // comma-separated string that is stored as a single value.
                        if (otherClassJson == null)
                            otherClassJson = new StringBuffer("[");
                        else
                            otherClassJson.append(",");
                        otherClassJson.append(formatValue(other));
                    }
                    otherClassJson.append("]");
                    root.putOpt("otherClass", otherClassJson);
                }
            } catch (JSONException e) {
                Mylog.printStackTrace(e);
            }
            return UtilMD5.MD5(root.toString());
        }

        @Override
        public Class parseValue(String jsonData) {
            // Empty or null text gives null before any parsing is tried.
            if (!UtilNotNull.check(jsonData)) {
                return null;
            }
            try {
                JSONObject root = new JSONObject(jsonData);
                Class data = new Class();
                // Missing keys fall back to null, or to the same defaults the fields start with.
                data.id = root.optString("id", null);
                data.name = root.optString("name", null);
                data.time = root.optString("time", null);
                data.teacherId = root.optString("teacherId", null);
                data.teacherName = root.optString("teacherName", null);
                data.representativeId = root.optString("representativeId", null);
                data.representativeName = root.optString("representativeName", null);
                data.classroom = root.optString("classroom", null);
                data.classIcon = root.optString("classIcon", null);
                data.notes = root.optString("notes", null);
                data.weeks = root.optString("weeks", null);
                data.hidden = root.optBoolean("hidden", false);
                data.colorText = root.optInt("colorText", Title.DEFAULT_COLOR_TEXT);
                data.colorBackground = root.optInt("colorBackground", Title.DEFAULT_COLOR_BACKGROUND);
                /* 课程 扩展 */
                JSONArray otherClass = root.optJSONArray("otherClass");
                // An absent or empty array leaves otherClass null.
                if (otherClass != null && otherClass.length() > 0) {
                    List<Class> otherClasses = new ArrayList<>();
                    for (int i = 0; i < otherClass.length(); i++) {
                        // Each alternate is parsed recursively. A non-object element throws
                        // JSONException, which makes the whole call return null.
                        otherClasses.add(parseValue(otherClass.getJSONObject(i).toString()));
                    }
                    data.otherClass = otherClasses;
                }
                return data;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
