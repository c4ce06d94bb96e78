/*
 * Builds and stores the morning part of a schedule layout: a Title subclass named 早上 that holds a
 * list of Sequence rows. Both createDefault methods fill that list according to the school type,
 * and the second also passes each slot's settings from a template Morning into the new Sequence.
 * MorningMap turns a Morning into a JSON string and back, handing the list to DeviceUtil with a
 * Sequence.SequenceMap, so the writer and the parser must use the same keys.
 */
package com.talretra.classschedule.entity;

import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.common.DeviceUtil;
import com.xiaotian.prefs.text.Mapper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于早上的安排
 */

public class Morning extends Title {

    public Morning() {
    }

    public Morning(String name) {
        super();
        this.name = name;
    }

    /**
     * 创建默认的排版数据
     */
    public static Morning createDefault(SchedulesType type) {
        final Morning morning = new Morning("早上");
        morning.sequence = new ArrayList<>();
        Sequence hiddenSequence;
        AppLog.logInfo("typetypetypetype:" + type);
        // PRIMARY has no body and falls through to MIDDLE, and CUSTOM falls into default, which
        // only breaks. Each of the four listed types yields three entries; for example, MIDDLE
        // gives 早读, 早操 and one hidden slot. Any other type leaves the list empty.
        switch (type) {
            case PRIMARY:

            case MIDDLE:

                hiddenSequence = new Sequence();
                hiddenSequence.hidden = true;

                morning.sequence.add(new Sequence("早读"));
                morning.sequence.add(new Sequence("早操"));
                morning.sequence.add(hiddenSequence);
                break;
            case UNIVERSITY:

                hiddenSequence = new Sequence();
                hiddenSequence.hidden = true;

                morning.sequence.add(new Sequence("升旗"));
                // The same hidden Sequence object is added twice, so both slots refer to one
                // instance and a change to its fields shows in both.
                morning.sequence.add(hiddenSequence);
                morning.sequence.add(hiddenSequence);
                break;
            case CUSTOM:
                morning.sequence.add(new Sequence("第一节"));
                morning.sequence.add(new Sequence("第二节"));
                morning.sequence.add(new Sequence("第三节"));

            default:
                break;
        }
        return morning;


    }

    /**
     * 根据学校的类型创建 默认的 的数据
     *
     * @param type    学校类型
     * @param morning 模板
     * @return 处理好的数据
     */
    public static Morning createDefault(SchedulesType type, Morning morning) {
        final Morning title = new Morning("早上");
        title.sequence = new ArrayList<>();
        Sequence hiddenSequence;
        // Reads the template's sequence by position. PRIMARY and MIDDLE need at least two entries,
        // UNIVERSITY one and CUSTOM three, or get throws IndexOutOfBoundsException. A null
        // template or a null list throws NullPointerException.
        switch (type) {
            case PRIMARY:

            case MIDDLE:

                hiddenSequence = new Sequence();
                hiddenSequence.hidden = true;
                title.sequence.add(new Sequence("早读", morning.sequence.get(0)));
                title.sequence.add(new Sequence("早操", morning.sequence.get(1)));
                title.sequence.add(hiddenSequence);
                break;
            case UNIVERSITY:

                hiddenSequence = new Sequence();
                hiddenSequence.hidden = true;
                title.sequence.add(new Sequence("升旗", morning.sequence.get(0)));
                title.sequence.add(hiddenSequence);
                title.sequence.add(hiddenSequence);
                break;
            case CUSTOM:
                title.sequence.add(new Sequence("第一节", morning.sequence.get(0)));
                title.sequence.add(new Sequence("第二节", morning.sequence.get(1)));
                title.sequence.add(new Sequence("第三节", morning.sequence.get(2)));

            default:
                break;
        }
        return title;

    }

    public static class MorningMap implements Mapper<Morning> {

        /**
         * 实现将值格式化为字符串的方法，在保存或更新值的时候，该方法被调用
         *
         * @param value 要格式化的值
         * @return 返回该值的字符串表现形式
         */
        @Override
        public String formatValue(Morning value) {
            // Returns null for a null Morning. putOpt skips keys whose value is null, so a null
            // name is simply absent from the output and reads back as null.
            if (value == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("hidden", value.hidden);
                jsonObject.putOpt("hiddenText", value.hiddenText);
                jsonObject.putOpt("name", value.name);
                jsonObject.putOpt("colorText", value.colorText);
                jsonObject.putOpt("colorBackground", value.colorBackground);
                jsonObject.putOpt("applyToClass", value.applyToClass);
                jsonObject.putOpt("sequence", DeviceUtil.toJsonArray(value.sequence, new Sequence.SequenceMap()));
            } catch (JSONException e) {
                AppLog.logException(e);
            }
            return jsonObject.toString();
        }

        /**
         * 实现该方法将一个值解析为对象，在读取或查询对象的时候，该方法被调用
         *
         * @param string 之前保存的字符串 数据
         * @return 返回解析后的对象
         */
        @Override
        public Morning parseValue(String string) {
            try {
                // Missing keys fall back to defaults: false for the flags, a null name and the
                // Title color constants. The sequence value is read as the text of the stored
                // array and passed to fromJsonArray.
                JSONObject jsonObject = new JSONObject(string);
                Morning morning = new Morning();
                morning.hidden = jsonObject.optBoolean("hidden", false);
                morning.hiddenText = jsonObject.optBoolean("hiddenText", false);
                morning.name = jsonObject.optString("name", null);
                morning.colorText = jsonObject.optInt("colorText", DEFAULT_COLOR_TEXT);
                morning.colorBackground = jsonObject.optInt("colorBackground", DEFAULT_COLOR_BACKGROUND);
                morning.applyToClass = jsonObject.optBoolean("applyToClass", false);
                morning.sequence = DeviceUtil.fromJsonArray(jsonObject.optString("sequence", null), new Sequence.SequenceMap());
                return morning;

            } catch (JSONException e) {
                // Malformed text is logged and null is returned instead of an exception, so
                // callers must handle a null Morning.
                AppLog.logException(e);
            }
            return null;
        }
    }
}
