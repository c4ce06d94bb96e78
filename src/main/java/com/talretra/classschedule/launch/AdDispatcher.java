/*
 * Static entry points that create ad loaders and keep no reference to them. initAd and
 * initAdWithOptions construct AdLoader. showAd and showAdWithOptions ask AdConfig.getAdStatus for
 * a status and create the first matching loader, checked in the order Tencent, then TT, then
 * Google. A null status, or one with only the close flag set, creates nothing. showBannerAd always
 * creates a FloatAdLoader, whatever the status.
 */
package com.talretra.classschedule.launch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.entity.ADStatus;

public class AdDispatcher {

    public static void initAd(Activity activity) {
        new AdLoader(activity);
    }

    public static void initAdWithOptions(Activity activity, int mod, int threshold, boolean toast) {
        new AdLoader(activity, mod, threshold, toast);
    }

    /**
     * Passes mod and threshold through to the chosen loader, which uses them to decide at random
     * whether to load. The view is cast to ViewGroup, so a plain View makes this throw
     * ClassCastException.
     */
    public static void showAdWithOptions(Activity activity, View view, int mod, int threshold) {
        ADStatus adStatus = AdConfig.getAdStatus();
        if (adStatus != null) {
            if (adStatus.isCreateTXAD()) {
                AppLog.logInfo("创建腾讯");
                new TencentAdLoader(activity, (ViewGroup) view, mod, threshold);
            } else if (adStatus.isCreateTTAD()) {
                AppLog.logInfo("创建头条");
                new AdDisplayer(activity, (ViewGroup) view, mod, threshold);
            } else if (adStatus.isCreateGoogleAD()) {
                AppLog.logInfo("创建谷歌");
                new GoogleAdLoader(activity, (ViewGroup) view, mod, threshold);
            } else if (adStatus.isCloseAD()) {
            }
        }
    }

    public static void showAd(Activity activity, View view) {
        ADStatus adStatus = AdConfig.getAdStatus();
        if (adStatus != null) {
            if (adStatus.isCreateTXAD()) {
                AppLog.logInfo("创建腾讯");
                new TencentAdLoader(activity, (ViewGroup) view);
            } else if (adStatus.isCreateTTAD()) {
                AppLog.logInfo("创建头条");
                new AdDisplayer(activity, (ViewGroup) view);
            } else if (adStatus.isCreateGoogleAD()) {
                AppLog.logInfo("创建谷歌");
                new GoogleAdLoader(activity, (ViewGroup) view);
            } else if (adStatus.isCloseAD()) {

            }
        }
    }

    public static void showBannerAd(Activity activity, View view) {
        new FloatAdLoader(activity, view);
    }

}
