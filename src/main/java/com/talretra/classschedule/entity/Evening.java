/*
 * Builds the evening block of the timetable, a Title whose sequence list holds the evening
 * periods, and converts it to and from JSON. createDefault lays out three period slots for each
 * schedule type. Its second overload builds the named slots from the matching entries of an
 * existing Evening's sequence list, so that list must be long enough for the type. EveningMap
 * writes the Title fields plus the sequence list, which goes through Sequence.SequenceMap via
 * DeviceUtil.
 */
package com.talretra.classschedule.entity;

import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.common.DeviceUtil;
import com.xiaotian.prefs.text.Mapper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晚上
 */
public class Evening extends Title {
    public Evening() {
    }

    public Evening(String name) {
        this.name = name;
    }

    /**
     * Each of the four types yields exactly three entries. PRIMARY hides the whole title and fills
     * all three slots with one hidden Sequence instance, so the entries are the same object.
     * MIDDLE and UNIVERSITY get 第九节 and 第十节 plus a hidden filler.
     */
    public static Evening createDefault(SchedulesType type) {
        Evening title = new Evening("晚上");
        title.sequence = new ArrayList<>();
        Sequence sequence;
        switch (type) {
            case PRIMARY:
                title.hidden = true;
                sequence = new Sequence();
                sequence.hidden = true;
                title.sequence.add(sequence);
                title.sequence.add(sequence);
                title.sequence.add(sequence);
                break;
            case MIDDLE:
            case UNIVERSITY:
                sequence = new Sequence();
                sequence.hidden = true;
                title.sequence.add(new Sequence("第九节"));
                title.sequence.add(new Sequence("第十节"));
                title.sequence.add(sequence);
                break;
            case CUSTOM:
                title.sequence.add(new Sequence("十四节"));
                title.sequence.add(new Sequence("十五节"));
                title.sequence.add(new Sequence("十六节"));
                break;
        }
        return title;
    }

    /**
     * Filler slots are always new hidden Sequences, never taken from data. MIDDLE and UNIVERSITY
     * read data.sequence indices 0 to 1, and CUSTOM reads 0 to 2; a shorter list throws
     * IndexOutOfBoundsException. PRIMARY ignores data.
     */
    public static Evening createDefault(SchedulesType type, Evening data) {
        Evening title = new Evening("晚上");
        title.sequence = new ArrayList<>();
        Sequence sequence;
        switch (type) {
            case PRIMARY:
                title.hidden = true;
                sequence = new Sequence();
                sequence.hidden = true;
                title.sequence.add(sequence);
                title.sequence.add(sequence);
                title.sequence.add(sequence);
                break;
            case MIDDLE:
            case UNIVERSITY:
                sequence = new Sequence();
                sequence.hidden = true;
                title.sequence.add(new Sequence("第九节", data.sequence.get(0)));
                title.sequence.add(new Sequence("第十节", data.sequence.get(1)));
                title.sequence.add(sequence);
                break;
            case CUSTOM:
                title.sequence.add(new Sequence("第十四节", data.sequence.get(0)));
                title.sequence.add(new Sequence("第十五节", data.sequence.get(1)));
                title.sequence.add(new Sequence("第十六节", data.sequence.get(2)));
                break;
        }
        return title;
    }

    public static class EveningMap implements Mapper<Evening> {
        @Override
        public String formatValue(Evening evening) {
            // A null evening gives null. A JSONException is logged and the partly filled JSON text
            // is still returned.
            if (evening == null)
                return null;
            JSONObject root = new JSONObject();
            try {
                root.putOpt("hidden", evening.hidden);
                root.putOpt("hiddenText", evening.hiddenText);
                root.putOpt("name", evening.name);
                root.putOpt("colorText", evening.colorText);
                root.putOpt("colorBackground", evening.colorBackground);
                root.putOpt("applyToClass", evening.applyToClass);
                root.putOpt("sequence", DeviceUtil.toJsonArray(evening.sequence, new Sequence.SequenceMap()));
            } catch (JSONException e) {
                AppLog.logException(e);
            }
            return root.toString();
        }

        @Override
        public Evening parseValue(String jsonData) {
            // Missing keys fall back to false or to the Title color defaults. Malformed JSON is
            // logged and yields null.
            try {
                JSONObject root = new JSONObject(jsonData);
                Evening evening = new Evening();
                evening.hidden = root.optBoolean("hidden", false);
                evening.hiddenText = root.optBoolean("hiddenText", false);
                evening.name = root.optString("name", null);
                evening.colorText = root.optInt("colorText", Title.DEFAULT_COLOR_TEXT);
                evening.colorBackground = root.optInt("colorBackground", Title.DEFAULT_COLOR_BACKGROUND);
                evening.applyToClass = root.optBoolean("applyToClass", false);
                // The stored sequence array is read back as raw text and parsed by DeviceUtil with
                // the same mapper used for writing.
                evening.sequence = DeviceUtil.fromJsonArray(root.optString("sequence", null), new Sequence.SequenceMap());
                return evening;
            } catch (JSONException e) {
                AppLog.logException(e);
            }
            return null;
        }
    }
}
