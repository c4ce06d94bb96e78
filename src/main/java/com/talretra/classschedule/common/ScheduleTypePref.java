package com.talretra.classschedule.common;

import android.content.SharedPreferences;

import com.talretra.classschedule.entity.SchedulesType;

/**
 * The stored timetable template, as the class chooser reads it: AppPreferences.scheduleTypePref.
 */
public class ScheduleTypePref {

    public static SchedulesType getPreferenceNoError(SharedPreferences preferences) {
        return AppPreferences.scheduleTypePref.getPreferenceNoError(preferences);
    }
}
