/*
 * Represents one weekday column title and builds the default seven-entry weekday list for a
 * schedule type. WeekMap converts a Week to a JSON string and back, so it can be saved as a text
 * preference through Mapper.
 */
package com.talretra.classschedule.entity;

import com.xiaotian.common.Mylog;
import com.xiaotian.prefs.text.Mapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Week extends Title {

    public Week(String name) {
        super();
        this.name = name;
    }

    public Week() {
        super();
    }

    /**
     * 创建某课表对应的星期列表
     */
    public static List<Week> createDefault(SchedulesType type) {
        List<Week> rst = new ArrayList<>();

        rst.add(new Week("星期一"));
        rst.add(new Week("星期二"));
        rst.add(new Week("星期三"));
        rst.add(new Week("星期四"));
        rst.add(new Week("星期五"));

        Week dayOfSaturday;
        Week dayOfSundays;

        // Types other than PRIMARY get seven named days, Monday to Sunday. PRIMARY gets five named
        // days plus one hidden, unnamed Week added twice, so the list still has seven slots but
        // both weekend slots hold the same object.
        if (type != SchedulesType.PRIMARY) {
            dayOfSaturday = new Week("星期六");
            rst.add(dayOfSaturday);
            dayOfSundays = new Week("星期日");

        } else {
            //隐藏周六周末
            dayOfSaturday = new Week();
            dayOfSaturday.hidden = true;
            rst.add(dayOfSaturday);
            dayOfSundays = dayOfSaturday;
        }

        rst.add(dayOfSundays);

        return rst;
    }

    public static class WeekMap implements Mapper<Week> {

        @Override
        public String formatValue(Week value) {
            // putOpt skips null values, so a null name is left out of the JSON and is read back by
            // optString as an empty string.
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("hidden", value.hidden);
                obj.putOpt("name", value.name);
                obj.putOpt("colorText", value.colorText);
                obj.putOpt("colorBackground", value.colorBackground);
                obj.putOpt("applyToClass", value.applyToClass);
            } catch (JSONException e) {
                Mylog.printStackTrace(e);
            }

            return obj.toString();
        }

        @Override
        public Week parseValue(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                Week rst = new Week();
                rst.hidden = obj.optBoolean("hidden", false);
                rst.name = obj.optString("name");
                // Missing or non-numeric colours fall back to the DEFAULT_COLOR_* constants, and
                // missing flags fall back to false.
                rst.colorText = obj.optInt("colorText", DEFAULT_COLOR_TEXT);
                rst.colorBackground = obj.optInt("colorBackground", DEFAULT_COLOR_BACKGROUND);
                rst.applyToClass = obj.optBoolean("applyToClass", false);

                return rst;
            } catch (JSONException e) {
                Mylog.printStackTrace(e);
                return null;
            }
        }
    }

}
