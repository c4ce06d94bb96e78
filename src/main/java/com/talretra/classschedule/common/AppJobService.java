package com.talretra.classschedule.common;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AppJobService extends JobService {

    public static void scheduleJob(Context context) {

    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("TAG", "");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
