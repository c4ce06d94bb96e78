/*
 * Declares the app's typed preference keys with their defaults, and seeds any missing ones into a
 * SharedPreferences store at startup. initDefaults checks each key with isSet and writes its
 * default only when the key is absent, so values already stored are left as they are. The schedule
 * type is seeded first, from a bundled JSON asset. If the asset is empty or fails to load, it
 * falls back to its plain default.
 */
package com.talretra.classschedule.common;

import android.app.Application;
import android.content.SharedPreferences;

import com.talretra.classschedule.entity.PayOrder;
import com.talretra.classschedule.entity.SchedulesType;
import com.talretra.classschedule.remote.AssetFileReader;
import com.xiaotian.prefs.BooleanPreference;
import com.xiaotian.prefs.LongPreference;
import com.xiaotian.prefs.Preference;
import com.xiaotian.prefs.StringPreference;
import com.xiaotian.util.UtilNotNull;

public class AppPreferences {

    public static final Preference<SchedulesType> scheduleTypePref =
            StringPreference.ofEnum("schedulesType", SchedulesType.MIDDLE, SchedulesType.class);

    public static final Preference<Boolean> hintCalendarPref = BooleanPreference.of("hintCalendar", true);

    public static final Preference<Long> dateStartPref = LongPreference.of("dateStart", 0L);

    public static final Preference<Boolean> privateServicePref = BooleanPreference.of("privateService", true);

    public static final Preference<Boolean> rejectPermissionPref = BooleanPreference.of("rejectPermission", Boolean.FALSE);

    public static final Preference<String> closeAdOrderIdPref = StringPreference.of("closeADOrderId", "");

    public static final Preference<PayOrder> closeAdOrderPref = StringPreference.ofTypedValue("closeADOrder", "", new PayOrder.Map());

    /**
     * The default is the clock reading taken when this class is initialized, so putDefault stores
     * that load time rather than the time of the call.
     */
    public static final Preference<Long> installedTimePref = LongPreference.of("installedTime", System.currentTimeMillis());

    public static void initDefaults(Application application, SharedPreferences pref) {

        if ( ! scheduleTypePref.isSet(pref)) {

            // An unset schedule type triggers a read of the bundled asset. The asset text is then
            // handed to loadSchedulesType together with the store itself.
            String data = AssetFileReader.readAsset(application.getAssets(), "init_class_data.json");
            Boolean success = false;
            if (UtilNotNull.check(data)) {

                try {
                    SchedulesType.loadSchedulesType(data, pref);
                    success = true;
                } catch (Exception e) {

                    AppLog.logException(e);
                }
            }
            // Reached when the asset text fails UtilNotNull.check or when loadSchedulesType threw.
            // In both cases the enum default MIDDLE is written instead.
            if ( ! success)
                scheduleTypePref.putDefault(pref);
        }

        if ( ! dateStartPref.isSet(pref)) {
            dateStartPref.putDefault(pref);
        }

        if ( ! hintCalendarPref.isSet(pref)) {
            hintCalendarPref.putDefault(pref);
        }

        if ( ! privateServicePref.isSet(pref)) {
            privateServicePref.putDefault(pref);
        }
        if ( ! rejectPermissionPref.isSet(pref)) {
            rejectPermissionPref.putDefault(pref);
        }

        if ( ! closeAdOrderIdPref.isSet(pref)) {
            closeAdOrderIdPref.putDefault(pref);
        }

        if ( ! closeAdOrderPref.isSet(pref)) {
            closeAdOrderPref.putDefault(pref);
        }

        if ( ! installedTimePref.isSet(pref)) {
            installedTimePref.putDefault(pref);
        }
    }
}
