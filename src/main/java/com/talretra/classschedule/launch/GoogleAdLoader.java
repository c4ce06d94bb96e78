package com.talretra.classschedule.launch;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d;
import com.google.android.gms.ads.g;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppLog;

/**
 * Loads one Google ad for a slot as the interstitial g (the only Google ad type here); on failure the container is left as it is.
 */
public class GoogleAdLoader {
    private Activity activity;
    private g interstitial;

    public GoogleAdLoader(Activity activity, ViewGroup container) {
        this.activity = activity;
        load();
    }

    public GoogleAdLoader(Activity activity, ViewGroup container, int mod, int threhold) {
        this.activity = activity;
        // 按随机比例决定是否加载
        if (Math.random() * 1000 % mod > threhold) {
            return;
        }
        load();
    }

    private void load() {
        try {
            interstitial = new g(activity);
            interstitial.a(AdConfig.randomLabel());
            interstitial.a(new b_2() {
                @Override
                public void a() {//当广告已经成功加载时
                    if (interstitial.a() && !activity.isFinishing()) {
                        interstitial.b();
                    }
                }

                @Override
                public void a(int errorCode) {
                    AppLog.logInfo("谷歌广告加载失败: " + errorCode);
                }

                @Override
                public void b() {
                }

                @Override
                public void c() {
                }

                @Override
                public void d() {
                }
            });
            interstitial.a(new d.a_2().a());
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }
}
