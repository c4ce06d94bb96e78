/*
 * Models one period row of a timetable: its time, a week-type number, one Class per column, an
 * optional nested row in oddSequence, and the hidden flag and colours inherited from Title. The
 * colour getters resolve a final colour by falling back from the row to the schedule and, in the
 * two-argument forms, to the week. A colour equal to the Title default counts as unset.
 * SequenceMap converts a row to JSON text and back, storing curriculum and oddSequence inside as
 * nested values of their own.
 */
package com.talretra.classschedule.entity;

import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.common.DeviceUtil;
import com.xiaotian.prefs.text.Mapper;
import com.xiaotian.util.UtilNotNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程节次
 */
public class Sequence extends Title {

    /**所在周的类型*/
    public int weekType = 0;
    /**节次时间*/
    public String time;
    /**课程集合*/
    public List<Class> curriculum;
    /**单周节次*/
    public Sequence oddSequence;

    /**
     * Delegates with a null name, so a row built for parsing starts with seven empty classes,
     * which parseValue then replaces.
     */
    public Sequence() {
        this(null);
    }

    /**
     * Creates exactly seven separate Class objects.
     */
    public Sequence(String name) {
        this.name = name;
        this.curriculum = new ArrayList<>(7);
        this.curriculum.add(new Class());
        this.curriculum.add(new Class());
        this.curriculum.add(new Class());
        this.curriculum.add(new Class());
        this.curriculum.add(new Class());
        this.curriculum.add(new Class());
        this.curriculum.add(new Class());
    }

    /**
     * Copies time, weekType and a new Class for each source class, but not the Title flags or
     * colours; the name comes from the argument. If src's curriculum fails the check, the copy's
     * curriculum stays null rather than holding seven empty classes.
     */
    public Sequence(String name, Sequence src) {
        this.name = name;
        this.time = src.time;
        this.weekType = src.weekType;
        if (UtilNotNull.check(src.curriculum)) {
            List<Class> curriculum = new ArrayList<>();
            for (Class cls : src.curriculum) {
                curriculum.add(new Class(cls));
            }
            this.curriculum = curriculum;
        }
        // The nested row gets its own Sequence object under its own name instead of being shared
        // with src.
        if (src.oddSequence != null) {
            this.oddSequence = new Sequence(src.oddSequence.name, src.oddSequence);
        }
    }

    /**
     * 获取当前课程表节次的背景颜色
     * @param schedule 课程表标题
     */
    public int getColorBackground(Title schedule) {
        // Unlike the two-argument form, the row's own colour wins whenever it is set, whatever its
        // applyToClass. For example, a row colour of 0xffff0000 returns that colour. With the row
        // at the default, a schedule with applyToClass true and 0xff00ff00 gives 0xff00ff00;
        // otherwise the default is returned.
        return colorBackground != DEFAULT_COLOR_BACKGROUND ? colorBackground : (schedule.applyToClass && schedule.colorBackground != DEFAULT_COLOR_BACKGROUND ? schedule.colorBackground : DEFAULT_COLOR_BACKGROUND);
    }

    /**
     * 获取当前课程表节次的背景颜色
     * @param week 当前周标题
     * @param schedule 课程表标题
     */
    public int getColorBackground(Week week, Title schedule) {
        // Precedence runs from this row to the schedule to the week. Each level counts only if its
        // applyToClass is true and its colour differs from the default.
        return applyToClass && colorBackground != DEFAULT_COLOR_BACKGROUND ? colorBackground :
                (schedule.applyToClass && schedule.colorBackground != DEFAULT_COLOR_BACKGROUND ? schedule.colorBackground :
                        (week.applyToClass && week.colorBackground != DEFAULT_COLOR_BACKGROUND ? week.colorBackground : DEFAULT_COLOR_BACKGROUND));
    }

    /**
     * 获取当前课程表节次的文本颜色
     * @param schedule 课程表标题
     */
    public int getColorText(Title schedule) {
        return colorText != DEFAULT_COLOR_TEXT ? colorText : (schedule.applyToClass && schedule.colorText != DEFAULT_COLOR_TEXT ? schedule.colorText : DEFAULT_COLOR_TEXT);
    }

    /**
     * 获取当前课程表节次的文本颜色
     * @param week 当前周标题
     * @param schedule 课程表标题
     */
    public int getColorText(Week week, Title schedule) {
        return applyToClass && colorText != DEFAULT_COLOR_TEXT ? colorText :
                (schedule.applyToClass && schedule.colorText != DEFAULT_COLOR_TEXT ? schedule.colorText :
                        (week.applyToClass && week.colorText != DEFAULT_COLOR_TEXT ? week.colorText : DEFAULT_COLOR_TEXT));
    }

    /**
     * 当前课程表是否需要隐藏
     * @param schedule 课程表/自习/班会
     */
    public boolean getHidden(Title schedule) {
        // The row counts as hidden if either the schedule or the row itself is hidden.
        return schedule.hidden ? true : hidden;
    }

    public static class SequenceMap implements Mapper<Sequence> {

        @Override
        public String formatValue(Sequence src) {
            // putOpt drops null values, so a null name or time leaves its key out, and parseValue
            // reads the absent key back as null.
            if (src == null) return null;
            JSONObject object = new JSONObject();
            try {
                object.putOpt("hidden", src.hidden);
                object.putOpt("name", src.name);
                object.putOpt("time", src.time);
                object.putOpt("colorText", src.colorText);
                object.putOpt("colorBackground", src.colorBackground);
                object.putOpt("applyToClass", src.applyToClass);
                object.putOpt("curriculum", DeviceUtil.toJsonArray(src.curriculum, new Class.ClassMap()));
                object.putOpt("weekType", src.weekType);
                // The nested row is written as JSON text, not as an object, which is why
                // SchedulesType.inline later expands the oddSequence key.
                object.putOpt("oddSequence", formatValue(src.oddSequence));
            }
            catch (JSONException ex) {
                AppLog.logException(ex);
            }
            return object.toString();
        }

        @Override
        public Sequence parseValue(String src) {
            // Missing keys fall back to the defaults that Title and Sequence declare, so the flag,
            // colour and weekType fields of a minimal object match a fresh row.
            if (!UtilNotNull.check(src)) return null;
            try {
                JSONObject object = new JSONObject(src);
                Sequence sequence = new Sequence();
                sequence.hidden = object.optBoolean("hidden", false);
                sequence.name = object.optString("name", null);
                sequence.time = object.optString("time", null);
                sequence.colorText = object.optInt("colorText", DEFAULT_COLOR_TEXT);
                sequence.colorBackground = object.optInt("colorBackground", DEFAULT_COLOR_BACKGROUND);
                sequence.applyToClass = object.optBoolean("applyToClass", false);
                // optString accepts both the text written by formatValue and an inlined array,
                // because a non-string value is returned as its text.
                sequence.curriculum = DeviceUtil.fromJsonArray(object.optString("curriculum", null), new Class.ClassMap());
                sequence.weekType = object.optInt("weekType", 0);
                // Recurses on the nested row's text. An oddSequence that was inlined as an object
                // is read through its text the same way.
                sequence.oddSequence = parseValue(object.optString("oddSequence", null));
                return sequence;
            }
            catch (JSONException ex) {
                AppLog.logException(ex);
            }
            return null;
        }
    }
}
