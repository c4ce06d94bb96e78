/*
 * Holds a weekly class timetable: a row of day headers plus four periods of the day, each a list
 * of slots whose curricula hold classes. It also keeps four template timetables, which the static
 * block fills. reset rebuilds an instance from a SchedulesType, and resetClass clears only the
 * class data; both then save through the type. containPerson and setAllSameNameClassData walk
 * every class in morning, forenoon, afternoon and evening order. SchedulesMap converts a timetable
 * to and from JSON and stores each period as nested JSON text.
 */
package com.talretra.classschedule.entity;

import android.content.SharedPreferences;

import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.common.DeviceUtil;
import com.xiaotian.prefs.text.Mapper;
import com.xiaotian.util.UtilNotNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程表实体类
 */
public class Schedules {

    /**
     * Template timetables built once in the static block. Every template has seven week headers
     * and 3, 5, 5 and 3 slots in the morning, forenoon, afternoon and evening. They are mutable
     * public objects, so a change made through one is seen by every later reader.
     */
    public static final Schedules PRIMARY = new Schedules();
    public static final Schedules MIDDLE = new Schedules();
    public static final Schedules UNIVERSITY = new Schedules();
    public static final Schedules CUSTOM = new Schedules();

    /**
     * 星期头信息
     */
    public List<Week> weeks;
    /**
     * 早晨信息
     */
    public Morning morning;
    /**
     * 上午信息
     */
    public Forenoon forenoon;
    /**
     * 下午信息
     */
    public Afternoon afternoon;
    /**
     * 晚上信息
     */
    public Evening evening;

    static {
        //默认不可見的數據類型
        Week weekHidden = new Week();
        // weekHidden and sequenceHidden are single instances placed at every hidden position in
        // PRIMARY, MIDDLE and UNIVERSITY, so changing a field on one hidden slot changes all of
        // them.
        weekHidden.hidden = true;
        Sequence sequenceHidden = new Sequence();
        sequenceHidden.hidden = true;

        //默认小学类型数据
        PRIMARY.weeks = new ArrayList<>();
        PRIMARY.weeks.add(new Week("星期一"));
        PRIMARY.weeks.add(new Week("星期二"));
        PRIMARY.weeks.add(new Week("星期三"));
        PRIMARY.weeks.add(new Week("星期四"));
        PRIMARY.weeks.add(new Week("星期五"));
        // Saturday and Sunday stay as hidden placeholders so the primary template still has seven
        // columns.
        PRIMARY.weeks.add(weekHidden);
        PRIMARY.weeks.add(weekHidden);

        PRIMARY.morning = new Morning("早上");
        PRIMARY.morning.sequence = new ArrayList<>();
        PRIMARY.morning.sequence.add(new Sequence("早读"));
        PRIMARY.morning.sequence.add(new Sequence("早操"));
        PRIMARY.morning.sequence.add(sequenceHidden);

        PRIMARY.forenoon = new Forenoon("上午");
        PRIMARY.forenoon.sequence = new ArrayList<>();
        PRIMARY.forenoon.sequence.add(new Sequence("第一节"));
        PRIMARY.forenoon.sequence.add(new Sequence("第二节"));
        PRIMARY.forenoon.sequence.add(new Sequence("第三节"));
        PRIMARY.forenoon.sequence.add(sequenceHidden);
        PRIMARY.forenoon.sequence.add(sequenceHidden);

        PRIMARY.afternoon = new Afternoon("下午");
        PRIMARY.afternoon.sequence = new ArrayList<>();
        PRIMARY.afternoon.sequence.add(new Sequence("第一节"));
        PRIMARY.afternoon.sequence.add(new Sequence("第二节"));
        PRIMARY.afternoon.sequence.add(new Sequence("第三节"));
        PRIMARY.afternoon.sequence.add(sequenceHidden);
        PRIMARY.afternoon.sequence.add(sequenceHidden);

        PRIMARY.evening = new Evening("晚上");
        // In the primary template the whole evening period is flagged hidden, and its three
        // placeholder slots keep the evening slot count at 3.
        PRIMARY.evening.hidden = true;
        PRIMARY.evening.sequence = new ArrayList<>();
        PRIMARY.evening.sequence.add(sequenceHidden);
        PRIMARY.evening.sequence.add(sequenceHidden);
        PRIMARY.evening.sequence.add(sequenceHidden);

        //默认初中类型数据
        Week WeekMonday = new Week("星期一");
        Week WeekTuesday = new Week("星期二");
        Week WeekWednesday = new Week("星期三");
        Week WeekThursday = new Week("星期四");
        Week WeekFriday = new Week("星期五");
        Week WeekSaturday = new Week("星期六");
        Week WeekSunday = new Week("星期日");

        Sequence MorningRead = new Sequence("早读");
        Sequence MorningExercises = new Sequence("早操");

        Sequence Sequence1 = new Sequence("第一节");
        Sequence Sequence2 = new Sequence("第二节");
        Sequence Sequence3 = new Sequence("第三节");
        Sequence Sequence4 = new Sequence("第四节");

        Sequence Sequence5 = new Sequence("第五节");
        Sequence Sequence6 = new Sequence("第六节");
        Sequence Sequence7 = new Sequence("第七节");
        Sequence Sequence8 = new Sequence("第八节");

        Sequence Sequence9 = new Sequence("第九节");
        Sequence Sequence10 = new Sequence("第十节");

        MIDDLE.weeks = new ArrayList<>();
        MIDDLE.weeks.add(WeekMonday);
        MIDDLE.weeks.add(WeekTuesday);
        MIDDLE.weeks.add(WeekWednesday);
        MIDDLE.weeks.add(WeekThursday);
        MIDDLE.weeks.add(WeekFriday);
        MIDDLE.weeks.add(WeekSaturday);
        MIDDLE.weeks.add(WeekSunday);

        MIDDLE.morning = new Morning("早上");
        MIDDLE.morning.sequence = new ArrayList<>();
        MIDDLE.morning.sequence.add(MorningRead);
        MIDDLE.morning.sequence.add(MorningExercises);
        MIDDLE.morning.sequence.add(sequenceHidden);

        MIDDLE.forenoon = new Forenoon("上午");
        MIDDLE.forenoon.sequence = new ArrayList<>();
        MIDDLE.forenoon.sequence.add(Sequence1);
        MIDDLE.forenoon.sequence.add(Sequence2);
        MIDDLE.forenoon.sequence.add(Sequence3);
        MIDDLE.forenoon.sequence.add(Sequence4);
        MIDDLE.forenoon.sequence.add(sequenceHidden);

        MIDDLE.afternoon = new Afternoon("下午");
        MIDDLE.afternoon.sequence = new ArrayList<>();
        MIDDLE.afternoon.sequence.add(Sequence5);
        MIDDLE.afternoon.sequence.add(Sequence6);
        MIDDLE.afternoon.sequence.add(Sequence7);
        MIDDLE.afternoon.sequence.add(Sequence8);
        MIDDLE.afternoon.sequence.add(sequenceHidden);

        MIDDLE.evening = new Evening("晚上");
        MIDDLE.evening.sequence = new ArrayList<>();
        MIDDLE.evening.sequence.add(Sequence9);
        MIDDLE.evening.sequence.add(Sequence10);
        MIDDLE.evening.sequence.add(sequenceHidden);

        //默认大学类型数据
        Week WeekMonday2 = new Week("星期一");
        Week WeekTuesday2 = new Week("星期二");
        Week WeekWednesday2 = new Week("星期三");
        Week WeekThursday2 = new Week("星期四");
        Week WeekFriday2 = new Week("星期五");
        Week WeekSaturday2 = new Week("星期六");
        Week WeekSunday2 = new Week("星期日");

        // The university morning has one visible slot; the other two positions reuse
        // sequenceHidden.
        Sequence MorningExercises2 = new Sequence("升旗");

        Sequence Sequence11 = new Sequence("第一节");
        Sequence Sequence12 = new Sequence("第二节");
        Sequence Sequence13 = new Sequence("第三节");
        Sequence Sequence14 = new Sequence("第四节");

        Sequence Sequence15 = new Sequence("第五节");
        Sequence Sequence16 = new Sequence("第六节");
        Sequence Sequence17 = new Sequence("第七节");
        Sequence Sequence18 = new Sequence("第八节");

        Sequence Sequence19 = new Sequence("第九节");
        Sequence Sequence20 = new Sequence("第十节");

        UNIVERSITY.weeks = new ArrayList<>();
        UNIVERSITY.weeks.add(WeekMonday2);
        UNIVERSITY.weeks.add(WeekTuesday2);
        UNIVERSITY.weeks.add(WeekWednesday2);
        UNIVERSITY.weeks.add(WeekThursday2);
        UNIVERSITY.weeks.add(WeekFriday2);
        UNIVERSITY.weeks.add(WeekSaturday2);
        UNIVERSITY.weeks.add(WeekSunday2);

        UNIVERSITY.morning = new Morning("早上");
        UNIVERSITY.morning.sequence = new ArrayList<>();
        UNIVERSITY.morning.sequence.add(MorningExercises2);
        UNIVERSITY.morning.sequence.add(sequenceHidden);
        UNIVERSITY.morning.sequence.add(sequenceHidden);

        UNIVERSITY.forenoon = new Forenoon("上午");
        UNIVERSITY.forenoon.sequence = new ArrayList<>();
        UNIVERSITY.forenoon.sequence.add(Sequence11);
        UNIVERSITY.forenoon.sequence.add(Sequence12);
        UNIVERSITY.forenoon.sequence.add(Sequence13);
        UNIVERSITY.forenoon.sequence.add(Sequence14);
        UNIVERSITY.forenoon.sequence.add(sequenceHidden);

        UNIVERSITY.afternoon = new Afternoon("下午");
        UNIVERSITY.afternoon.sequence = new ArrayList<>();
        UNIVERSITY.afternoon.sequence.add(Sequence15);
        UNIVERSITY.afternoon.sequence.add(Sequence16);
        UNIVERSITY.afternoon.sequence.add(Sequence17);
        UNIVERSITY.afternoon.sequence.add(Sequence18);
        UNIVERSITY.afternoon.sequence.add(sequenceHidden);

        UNIVERSITY.evening = new Evening("晚上");
        UNIVERSITY.evening.sequence = new ArrayList<>();
        UNIVERSITY.evening.sequence.add(Sequence19);
        UNIVERSITY.evening.sequence.add(Sequence20);
        UNIVERSITY.evening.sequence.add(sequenceHidden);

        //默认自定义类型数据
        Week WeekMonday3 = new Week("星期一");
        Week WeekTuesday3 = new Week("星期二");
        Week WeekWednesday3 = new Week("星期三");
        Week WeekThursday3 = new Week("星期四");
        Week WeekFriday3 = new Week("星期五");
        Week WeekSaturday3 = new Week("星期六");
        Week WeekSunday3 = new Week("星期日");

        // The custom template has no hidden slots, and its labels continue across the day. The
        // morning holds slots one to three, the forenoon four to eight, the afternoon nine to
        // thirteen and the evening fourteen to sixteen, so 3+5+5+3 gives 16 slots.
        Sequence Sequence22 = new Sequence("第四节");

        Sequence Sequence23 = new Sequence("第五节");
        Sequence Sequence24 = new Sequence("第六节");
        Sequence Sequence25 = new Sequence("第七节");
        Sequence Sequence26 = new Sequence("第八节");

        Sequence Sequence27 = new Sequence("第九节");
        Sequence Sequence28 = new Sequence("第十节");
        Sequence Sequence29 = new Sequence("十一节");
        Sequence Sequence30 = new Sequence("十二节");
        Sequence Sequence31 = new Sequence("十三节");

        Sequence Sequence32 = new Sequence("十四节");
        Sequence Sequence33 = new Sequence("十五节");
        Sequence Sequence34 = new Sequence("十六节");

        CUSTOM.weeks = new ArrayList<>();
        CUSTOM.weeks.add(WeekMonday3);
        CUSTOM.weeks.add(WeekTuesday3);
        CUSTOM.weeks.add(WeekWednesday3);
        CUSTOM.weeks.add(WeekThursday3);
        CUSTOM.weeks.add(WeekFriday3);
        CUSTOM.weeks.add(WeekSaturday3);
        CUSTOM.weeks.add(WeekSunday3);

        CUSTOM.morning = new Morning("早上");
        CUSTOM.morning.sequence = new ArrayList<>();
        CUSTOM.morning.sequence.add(new Sequence("第一节"));
        CUSTOM.morning.sequence.add(new Sequence("第二节"));
        CUSTOM.morning.sequence.add(new Sequence("第三节"));

        CUSTOM.forenoon = new Forenoon("上午");
        CUSTOM.forenoon.sequence = new ArrayList<>();
        CUSTOM.forenoon.sequence.add(Sequence22);
        CUSTOM.forenoon.sequence.add(Sequence23);
        CUSTOM.forenoon.sequence.add(Sequence24);
        CUSTOM.forenoon.sequence.add(Sequence25);
        CUSTOM.forenoon.sequence.add(Sequence26);

        CUSTOM.afternoon = new Afternoon("下午");
        CUSTOM.afternoon.sequence = new ArrayList<>();
        CUSTOM.afternoon.sequence.add(Sequence27);
        CUSTOM.afternoon.sequence.add(Sequence28);
        CUSTOM.afternoon.sequence.add(Sequence29);
        CUSTOM.afternoon.sequence.add(Sequence30);
        CUSTOM.afternoon.sequence.add(Sequence31);

        CUSTOM.evening = new Evening("晚上");
        CUSTOM.evening.sequence = new ArrayList<>();
        CUSTOM.evening.sequence.add(Sequence32);
        CUSTOM.evening.sequence.add(Sequence33);
        CUSTOM.evening.sequence.add(Sequence34);

    }

    /**
     * 检查课程表中是否存在指定人员
     *
     * @param person 指定的人员
     */
    public boolean containPerson(Person person) {
        // Passing null for classId skips no class, because String.equals(null) is false.
        return containPerson(person, null);
    }

    /**
     * 检查课程表中是否存在指定人员
     *
     * @param person 指定的人员
     * @param classId 查找时跳过此ID的班级，为null时查找全部
     */
    public boolean containPerson(Person person, String classId) {
        // A null person, or one that fails UtilNotNull.check, gives false. Past this point
        // person.id is dereferenced and must be non-null.
        if (person == null) {
            return false;
        }
        if (!UtilNotNull.check(person)) {
            return false;
        }

        // The four periods, their sequence lists and each slot's curriculum are walked without
        // null checks, so every one of them must be non-null here.
        Title[] titles = new Title[]{morning, forenoon, afternoon, evening};
        for (Title title : titles) {
            for (Sequence sequence : title.sequence) {
                for (Class clazz : sequence.curriculum) {
                    // Skipping the class with classId lets a caller ask whether the person is used
                    // anywhere besides the class being edited. For example, if the person teaches
                    // only class c1, containPerson(p, "c1") returns false while containPerson(p)
                    // returns true.
                    if (clazz.id.equals(classId)) {
                        continue;
                    }
                    if (person.id.equals(clazz.teacherId)) {
                        //存在此人是班级老师
                        return true;
                    } else if (person.id.equals(clazz.representativeId)) {
                        //存在此人是班级代表
                        return true;
                    } else if (clazz.otherClass != null) {
                        // Classes in otherClass are checked for both roles with the same classId
                        // skip. They are reached only when the outer class matched neither role,
                        // since a match returns at once.
                        for (int i = 0; i < clazz.otherClass.size(); i++) {
                            if (clazz.otherClass.get(i).id.equals(classId)) {
                                continue;
                            }
                            if (person.id.equals(clazz.otherClass.get(i).teacherId)) {
                                return true;
                            } else if (person.id.equals(clazz.otherClass.get(i).representativeId)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 按类型重置课程表(包括星期表头)并保存
     *
     * @param preferences 保存用的配置
     * @param type   课程表类型
     */
    public void reset(SharedPreferences preferences, SchedulesType type) {
        // The headers are replaced outright, while each period's factory receives the current
        // period and decides what to do with it. Saving happens only after all five parts are
        // replaced.
        this.weeks = Week.createDefault(type);
        this.morning = Morning.createDefault(type, this.morning);
        this.forenoon = Forenoon.createDefault(type, this.forenoon);
        this.afternoon = Afternoon.createDefault(type, this.afternoon);
        this.evening = Evening.createDefault(type, this.evening);
        // Saving goes through type.schedules, so the type passed in decides where this timetable
        // is written.
        type.schedules.putPreference(preferences, this);
    }

    /**
     * 重置课程表中的课程信息(不包括星期表头)并保存
     *
     * @param preferences 保存用的配置
     * @param type   课程表类型
     */
    public void resetClass(SharedPreferences preferences, SchedulesType type) {
        // Null periods are skipped rather than created, and weeks are left untouched. The
        // timetable is saved even if every period was null.
        if (morning != null) {
            morning.resetClassData();
        }
        if (forenoon != null) {
            forenoon.resetClassData();
        }
        if (afternoon != null) {
            afternoon.resetClassData();
        }
        if (evening != null) {
            evening.resetClassData();
        }
        type.schedules.putPreference(preferences, this);
    }

    /**
     * 设置所有与指定班级同名的班级的信息
     *
     * @param clazz 参考的班级数据
     */
    public void setAllSameNameClassData(Class clazz) {
        if (clazz == null) {
            return;
        }
        // A null class, or one whose name fails UtilNotNull.check, changes nothing.
        if (!UtilNotNull.check(clazz.name)) {
            return;
        }

        Title[] titles = new Title[]{morning, forenoon, afternoon, evening};
        for (Title title : titles) {
            for (Sequence sequence : title.sequence) {
                for (Class c : sequence.curriculum) {
                    // Every class with an equal name receives the data, including clazz itself if
                    // it sits in the table. Classes in otherClass lists are not visited, and
                    // nothing is saved here, so the caller must persist the change.
                    if (clazz.name.equals(c.name)) {
                        c.setData(clazz);
                    }
                }
            }
        }
    }

    /**
     * <p>
     * 课程表实体类转换器
     * </p>
     */
    public static class SchedulesMap implements Mapper<Schedules> {

        /**
         * Single shared instance; the mapper keeps no state.
         */
        public static final SchedulesMap INSTANCE = new SchedulesMap();

        @Override
        public String formatValue(Schedules value) {
            JSONObject object = new JSONObject();
            try {
                // weeks are converted by DeviceUtil.toJsonArray, while each period is stored as
                // the string its own map produces, so the period values are nested JSON text.
                // parseValue relies on this by reading them with optString. putOpt leaves out a
                // key whose value is null.
                object.putOpt("weeks", DeviceUtil.toJsonArray(value.weeks, new Week.WeekMap()));
                object.putOpt("morning", new Morning.MorningMap().formatValue(value.morning));
                object.putOpt("forenoon", new Forenoon.ForenoonMap().formatValue(value.forenoon));
                object.putOpt("afternoon", new Afternoon.AfternoonMap().formatValue(value.afternoon));
                object.putOpt("evening", new Evening.EveningMap().formatValue(value.evening));
            } catch (JSONException e) {
                AppLog.logException(e);
            }
            return object.toString();
        }

        /**
         * Same content as formatValue but returned as a JSONObject, or null if putting a value
         * throws JSONException.
         */
        public JSONObject formatJson(Schedules value) {
            JSONObject object = new JSONObject();
            try {
                object.putOpt("weeks", DeviceUtil.toJsonArray(value.weeks, new Week.WeekMap()));
                object.putOpt("morning", new Morning.MorningMap().formatValue(value.morning));
                object.putOpt("forenoon", new Forenoon.ForenoonMap().formatValue(value.forenoon));
                object.putOpt("afternoon", new Afternoon.AfternoonMap().formatValue(value.afternoon));
                object.putOpt("evening", new Evening.EveningMap().formatValue(value.evening));
                return object;
            } catch (JSONException e) {
                AppLog.logException(e);
            }
            return null;
        }

        @Override
        public Schedules parseValue(String text) {
            // Null or empty text gives null; malformed JSON is logged and also gives null.
            if (text == null || text.isEmpty()) {
                return null;
            }
            try {
                JSONObject object = new JSONObject(text);
                Schedules value = new Schedules();
                // optString without a default returns an empty string for a missing key, so
                // fromJsonArray and each period map receive that instead of null when a part was
                // not saved.
                value.weeks = DeviceUtil.fromJsonArray(object.optString("weeks"), new Week.WeekMap());
                value.morning = new Morning.MorningMap().parseValue(object.optString("morning"));
                value.forenoon = new Forenoon.ForenoonMap().parseValue(object.optString("forenoon"));
                value.afternoon = new Afternoon.AfternoonMap().parseValue(object.optString("afternoon"));
                value.evening = new Evening.EveningMap().parseValue(object.optString("evening"));
                return value;
            } catch (JSONException e) {
                AppLog.logException(e);
            }
            return null;
        }

        /**
         * Takes an already parsed object; null, or an object with no keys, gives null.
         */
        public Schedules parseJson(JSONObject object) {
            if (object == null || object.length() < 1) {
                return null;
            }
            try {
                Schedules value = new Schedules();
                value.weeks = DeviceUtil.fromJsonArray(object.optString("weeks"), new Week.WeekMap());
                value.morning = new Morning.MorningMap().parseValue(object.optString("morning"));
                value.forenoon = new Forenoon.ForenoonMap().parseValue(object.optString("forenoon"));
                value.afternoon = new Afternoon.AfternoonMap().parseValue(object.optString("afternoon"));
                value.evening = new Evening.EveningMap().parseValue(object.optString("evening"));
                return value;
            } catch (Exception e) {
                AppLog.logException(e);
            }
            return null;
        }
    }
}
