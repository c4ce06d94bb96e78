package com.talretra.classschedule.common;

import com.talretra.classschedule.entity.PayOrder;
import com.xiaotian.prefs.Preference;

/**
 * Names the payment dialog and the timetable views use for preferences that AppPreferences holds.
 */
public class PreferenceStore {

    public static final Preference<PayOrder> PAY_ORDER = AppPreferences.closeAdOrderPref;

    public static final Preference<Long> dateStartPref = AppPreferences.dateStartPref;
}
