/*
 * Checks the start-up work of the app's Application class, run by Robolectric before each test
 * body. A first start stores the MIDDLE template with its seven-week timetable, the
 * private-service flag and an installed time, and schedules exactly one job. Running initDefaults
 * again keeps a template that is already stored.
 */
package com.talretra.classschedule.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talretra.classschedule.entity.Schedules;
import com.talretra.classschedule.entity.SchedulesType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartStoresTheDefaultTemplateAndItsTimetableAndSchedulesTheJob() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application class named in the manifest, so its start-up code
        // has already run here.
        assertTrue(app instanceof MyApplication);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

        assertTrue(preferences.contains("schedulesType"));
        SchedulesType type = AppPreferences.scheduleTypePref.getPreference(preferences);
        assertEquals(SchedulesType.MIDDLE, type);
        assertTrue(preferences.contains("SchedulesType.MIDDLE.schedules"));
        Schedules schedules = type.schedules.getPreference(preferences);
        // The default timetable holds seven entries in weeks.
        assertEquals(7, schedules.weeks.size());
        assertTrue(AppPreferences.privateServicePref.getPreference(preferences));
        assertTrue(preferences.contains("installedTime"));

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly one job is pending after start-up.
        assertEquals(1, scheduler.getAllPendingJobs().size());
    }

    @Test
    public void aStoredTemplateIsKeptOnTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        AppPreferences.scheduleTypePref.putPreference(preferences, SchedulesType.UNIVERSITY);

        // Repeats the defaults step as a later start would, with a template already stored.
        AppPreferences.initDefaults(app, preferences);

        assertEquals(SchedulesType.UNIVERSITY, AppPreferences.scheduleTypePref.getPreference(preferences));
    }
}
