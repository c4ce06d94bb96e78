package com.talretra.classschedule.common;

import com.talretra.classschedule.entity.SchedulesType;
import com.xiaotian.prefs.Preference;

/**
 * Names the timetable editor uses for preferences that AppPreferences holds.
 */
public class Preferences {

    public static final Preference<SchedulesType> schedulesTypePref = AppPreferences.scheduleTypePref;

    public static final Preference<SchedulesType> schedulesType = AppPreferences.scheduleTypePref;

    public static final Preference<Boolean> rejectPermissionPref = AppPreferences.rejectPermissionPref;
}
