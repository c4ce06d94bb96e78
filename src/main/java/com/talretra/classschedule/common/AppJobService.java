/*
 * Registers a daily periodic JobScheduler job that runs this service, whose start callback only
 * logs and finishes at once.
 */
package com.talretra.classschedule.common;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AppJobService extends JobService {

    public static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1 is fixed, so calling this on each launch replaces the earlier job rather than
        // adding another.
        scheduler.schedule(new JobInfo.Builder(1, new ComponentName(context, AppJobService.class))
                .setPeriodic(AlarmManager.INTERVAL_DAY).build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("TAG", "");
        // Returning false tells the scheduler the work is already done, so nothing is held past
        // this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
