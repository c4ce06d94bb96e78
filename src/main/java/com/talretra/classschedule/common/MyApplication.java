/*
 * Serves as the Application entry point. onCreate applies preference defaults and an init hook,
 * records a first-launch access flag, and lets AdConfig reconsider ads from the clock and
 * connectivity. It then sets up the ad and crash-report SDKs depending on privateServicePref,
 * watches app foreground state, and schedules the daily AppJobService job. A TimingLogger records
 * a split before each phase and dumps them at the end of onCreate. initThirdPartySdks holds the
 * same SDK setup but runs only when privateServicePref is true, while onCreate runs it only when
 * that preference is false.
 */
package com.talretra.classschedule.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TimingLogger;
import android.view.LayoutInflater;

import androidx.multidex.MultiDex;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.comm.managers.GDTAdSdk;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaotian.util.UtilDevice;
import com.xiaotian.util.XiaoTianBroadcastManager;

public class MyApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
    public Context appContext = null;
    public LayoutInflater layoutInflater = null;

    /**
     * Read from the separate "class_schedule" preferences file, not the default preferences used
     * elsewhere in this class.
     */
    private Boolean accessGranted = false;

    private void loadAccessFlag() {
        SharedPreferences preferences = getSharedPreferences("class_schedule", MODE_PRIVATE);
        // On the first launch the key is written as true while the field stays false for this run;
        // later launches read the stored true. commit writes synchronously before onCreate
        // continues.
        if (preferences.contains("isAccess")) {
            this.accessGranted = preferences.getBoolean("isAccess", false);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isAccess", true);

            editor.commit();
        }
    }

    public void initThirdPartySdks() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns early unless privateServicePref is true.
        if (!AppPreferences.privateServicePref.getPreference(preferences)) {
            return;
        }
AppLog.logInfo("初始化第三方SDK");

        com.google.android.gms.ads.MobileAds.initialize(this, "");
        com.google.android.gms.ads.MobileAds.setAppMuted(true);
        timingLogger.addSplit("");
        GDTAdSdk.init(getApplicationContext(), "");
        timingLogger.addSplit("initTT");
        // appContext must already be set, since onCreate assigns it and it is passed to the TT SDK
        // here.
        TTAdSdk.init(appContext,
                new TTAdConfig.Builder()
                        .appId("")
                        .build(),
                new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void fail(int code, String msg) {
                    }
                });
        timingLogger.addSplit("initBugly");
        CrashReport.initCrashReport(getApplicationContext(),
                "", false);
        CrashReport.setAppChannel(getApplicationContext(), "");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // on devices without native multidex support.
        MultiDex.install(this);
    }

    /**
     * Instance field initializers run during construction, so the logger exists before onCreate
     * even though it is declared below it.
     */
    private final TimingLogger timingLogger = new TimingLogger("ClassSchedule", "onCreate");

    @Override
    public void onCreate() {
        // Clears any earlier splits before timing this launch.
        timingLogger.reset();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        timingLogger.addSplit("");
        super.onCreate();
        // Defaults are written before AppInitHook runs and before privateServicePref is read
        // below, so a fresh install sees default values.
        AppPreferences.initDefaults(this, preferences);
        AppInitHook.onInit(this, preferences);
        timingLogger.addSplit("onPostCreate");
        // Assigned before the SDK block, which passes appContext to TTAdSdk.init.
        appContext = getBaseContext();
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        timingLogger.addSplit("loadData");
        loadAccessFlag();
        timingLogger.addSplit("initDataBase");
        // Can only switch ads on; whether it does depends on the time check and on current
        // connectivity.
        AdConfig.updateAdEnabledByTime(System.currentTimeMillis(), new UtilDevice(this).netWorkIsConnected());
        XiaoTianBroadcastManager.getInstance(this);
        if (!AppPreferences.privateServicePref.getPreference(preferences)) {
            AppLog.logInfo("初始化第三方SDK");
            timingLogger.addSplit("initMobileAds");
            timingLogger.addSplit("initADMOB");
            com.google.android.gms.ads.MobileAds.initialize(this, "");
            com.google.android.gms.ads.MobileAds.setAppMuted(true);
            timingLogger.addSplit("");
            GDTAdSdk.init(getApplicationContext(), "");
            timingLogger.addSplit("initTT");
            TTAdSdk.init(appContext,
                    new TTAdConfig.Builder()
                            .appId("")
                            .build(),
                    new TTAdSdk.InitCallback() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void fail(int code, String msg) {
                        }
                    });
            timingLogger.addSplit("initBugly");
            CrashReport.initCrashReport(getApplicationContext(),
                    "", false);
            CrashReport.setAppChannel(getApplicationContext(), "");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            new ForegroundWatcher().register(this, new ForegroundWatcher.ForegroundCallback() {
                @Override
                public void onForeground() {
                }

                @Override
                public void onBackground() {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "");
                }
            });
        }
        // JobScheduler exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //安卓Job机制

            AppJobService.scheduleJob(this);
        }
        // TimingLogger prints the collected splits only when its tag is loggable at VERBOSE.
        timingLogger.dumpToLog();
    }

    /**
     * Turns per-activity start and stop events into app-level foreground and background calls by
     * counting started activities.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static class ForegroundWatcher {
        private Application.ActivityLifecycleCallbacks lifecycleCallbacks
                = new Application.ActivityLifecycleCallbacks() {

            // 已启动的 Activity 数量
            private int startedCount = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                // Moving between activities starts the new one before the old one stops, so the
                // count stays above zero and no foreground or background event fires.
                startedCount++;

                if (startedCount == 1 && callback != null) {
                    callback.onForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount--;

                if (startedCount == 0 && callback != null) {
                    callback.onBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

        };

        private ForegroundCallback callback;

        public void register(Application application, ForegroundCallback callback) {
            // The callback is stored before registering, so the first lifecycle event already sees
            // it.
            this.callback = callback;
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        public static abstract class ForegroundCallback {
            abstract void onForeground();

            abstract void onBackground();
        }
    }

    //程序终止的时候执行
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

}
