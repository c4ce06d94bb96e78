package com.talretra.classschedule.common;

import com.talretra.classschedule.entity.PayOrder;
import com.xiaotian.prefs.Preference;

/**
 * Names the payment dialog uses for preferences that AppPreferences holds.
 */
public class PreferenceStore {

    public static final Preference<PayOrder> PAY_ORDER = AppPreferences.closeAdOrderPref;
}
