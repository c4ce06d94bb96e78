/*
 * Builds the forenoon block of the timetable, a Title whose sequence list holds the morning
 * periods, and converts it to and from JSON. createDefault lays out exactly five slots for each of
 * the four schedule types, padding with hidden entries where a type uses fewer periods. The
 * overload taking an existing Forenoon builds each named slot from the entry at the same index of
 * that Forenoon's sequence list. ForenoonMap writes the Title fields plus the sequence list
 * through Sequence.SequenceMap, and parseValue reads the same keys back.
 */
package com.talretra.classschedule.entity;

import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.common.DeviceUtil;
import com.xiaotian.prefs.text.Mapper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上午
 */
public class Forenoon extends Title {
    public Forenoon() {
    }

    public Forenoon(String name) {
        this.name = name;
    }

    /**
     * PRIMARY has three visible periods, and its last two slots hold one shared hidden Sequence
     * instance. MIDDLE and UNIVERSITY have four visible periods plus a hidden filler. CUSTOM has
     * five visible slots named 第四节 through 第八节.
     */
    public static Forenoon createDefault(SchedulesType type) {
        Forenoon title = new Forenoon("上午");
        title.sequence = new ArrayList<>();
        Sequence sequence;
        switch (type) {
            case PRIMARY: /* 最多 上午三节课 */
                sequence = new Sequence();
                sequence.hidden = true;
                title.sequence.add(new Sequence("第一节"));
                title.sequence.add(new Sequence("第二节"));
                title.sequence.add(new Sequence("第三节"));
                title.sequence.add(sequence);
                title.sequence.add(sequence);
                break;
            case MIDDLE: /* 最多 上午四节课 */
            case UNIVERSITY:
                sequence = new Sequence();
                sequence.hidden = true;
                title.sequence.add(new Sequence("第一节"));
                title.sequence.add(new Sequence("第二节"));
                title.sequence.add(new Sequence("第三节"));
                title.sequence.add(new Sequence("第四节"));
                title.sequence.add(sequence);
                break;
            case CUSTOM:
                title.sequence.add(new Sequence("第四节"));
                title.sequence.add(new Sequence("第五节"));
                title.sequence.add(new Sequence("第六节"));
                title.sequence.add(new Sequence("第七节"));
                title.sequence.add(new Sequence("第八节"));
                break;
        }
        return title;
    }

    /**
     * Named slots take their settings from data.sequence by position: PRIMARY reads indices 0 to
     * 2, MIDDLE and UNIVERSITY 0 to 3, and CUSTOM 0 to 4. A list shorter than that throws
     * IndexOutOfBoundsException. Hidden fillers are always new objects rather than copies from
     * data.
     */
    public static Forenoon createDefault(SchedulesType type, Forenoon data) {
        Forenoon title = new Forenoon("上午");
        title.sequence = new ArrayList<>();
        Sequence sequence;
        switch (type) {
            case PRIMARY: /* 最多 上午三节课 */
                sequence = new Sequence();
                sequence.hidden = true;
                title.sequence.add(new Sequence("第一节", data.sequence.get(0)));
                title.sequence.add(new Sequence("第二节", data.sequence.get(1)));
                title.sequence.add(new Sequence("第三节", data.sequence.get(2)));
                // Both trailing slots refer to the one hidden Sequence created above, so a change
                // made through either affects both.
                title.sequence.add(sequence);
                title.sequence.add(sequence);
                break;
            case MIDDLE: /* 最多 上午四节课 */
            case UNIVERSITY:
                sequence = new Sequence();
                sequence.hidden = true;
                title.sequence.add(new Sequence("第一节", data.sequence.get(0)));
                title.sequence.add(new Sequence("第二节", data.sequence.get(1)));
                title.sequence.add(new Sequence("第三节", data.sequence.get(2)));
                title.sequence.add(new Sequence("第四节", data.sequence.get(3)));
                title.sequence.add(sequence);
                break;
            case CUSTOM:
                title.sequence.add(new Sequence("第四节", data.sequence.get(0)));
                title.sequence.add(new Sequence("第五节", data.sequence.get(1)));
                title.sequence.add(new Sequence("第六节", data.sequence.get(2)));
                title.sequence.add(new Sequence("第七节", data.sequence.get(3)));
                title.sequence.add(new Sequence("第八节", data.sequence.get(4)));
                break;
        }
        return title;
    }

    public static class ForenoonMap implements Mapper<Forenoon> {
        @Override
        public String formatValue(Forenoon forenoon) {
            // A null forenoon gives null. A JSONException is logged and whatever keys were already
            // written are still returned as text.
            if (forenoon == null)
                return null;
            JSONObject root = new JSONObject();
            try {
                root.putOpt("hidden", forenoon.hidden);
                root.putOpt("hiddenText", forenoon.hiddenText);
                root.putOpt("name", forenoon.name);
                root.putOpt("colorText", forenoon.colorText);
                root.putOpt("colorBackground", forenoon.colorBackground);
                root.putOpt("applyToClass", forenoon.applyToClass);
                root.putOpt("sequence", DeviceUtil.toJsonArray(forenoon.sequence, new Sequence.SequenceMap()));
            } catch (JSONException e) {
                AppLog.logException(e);
            }
            return root.toString();
        }

        @Override
        public Forenoon parseValue(String jsonData) {
            // Missing keys fall back to false or to the Title color defaults. Malformed JSON is
            // logged and yields null instead of a partial object.
            try {
                JSONObject root = new JSONObject(jsonData);
                Forenoon forenoon = new Forenoon();
                forenoon.hidden = root.optBoolean("hidden", false);
                forenoon.hiddenText = root.optBoolean("hiddenText", false);
                forenoon.name = root.optString("name", null);
                forenoon.colorText = root.optInt("colorText", Title.DEFAULT_COLOR_TEXT);
                forenoon.colorBackground = root.optInt("colorBackground", Title.DEFAULT_COLOR_BACKGROUND);
                forenoon.applyToClass = root.optBoolean("applyToClass", false);
                // The stored sequence array is read back as raw text and parsed by DeviceUtil with
                // the same SequenceMap used when writing, so the two directions stay in step.
                forenoon.sequence = DeviceUtil.fromJsonArray(root.optString("sequence", null), new Sequence.SequenceMap());
                return forenoon;
            } catch (JSONException e) {
                AppLog.logException(e);
            }
            return null;
        }
    }
}
