/*
 * Holds process-wide ad state and helpers. applyAdStatus takes a server-supplied ADStatus and
 * combines its network flags with install age and any paid ad-removal order kept in
 * SharedPreferences. The result goes into the static adEnabled flag, read through isAdEnabled.
 * getAdStatus falls back to ADStatus.NORMAL until a non-null status has been applied, and
 * savePayOrder or updateAdEnabledByTime can still change the flag later. The nested classes and
 * pickRandom draw pseudo-random ad unit ids and banner sizes from fixed tables, while the other
 * methods check and request runtime permissions and build an MD5 device fingerprint.
 */
package com.talretra.classschedule.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talretra.classschedule.entity.ADStatus;
import com.talretra.classschedule.entity.PayOrder;
import com.xiaotian.util.UtilMD5;

import java.util.ArrayList;
import java.util.List;

public class AdConfig {
    /**
     * The last status passed to applyAdStatus. It stays null until then, and a null argument
     * resets it, so getAdStatus returns the fallback again.
     */
    private static ADStatus adStatus = null;
    /**
     * Starts true, so ads count as enabled before any remote status arrives. Being static, it
     * lasts for the whole process and is shared by every caller.
     */
    private static boolean adEnabled = true;

    public static final String[] splashAdIds = {
            "", "", "", "", "", "", "", "", "", "", "", ""
    };
    public static final String[] feedAdIds = {
            "", "", "", "", "", "", ""
    };

    /**
     * Indexed 0 to 6 with Sunday first, which lines up with Calendar.DAY_OF_WEEK minus one, since
     * Calendar.SUNDAY is 1.
     */
    public static final String[] weekNames = {
            "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"
    };

    public static final String[] requiredPermissions = {"android.permission.VIBRATE",
            "android.permission.INTERNET",
            "android.permission.WAKE_LOCK",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    public static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Never returns null: before a non-null status is applied it hands back ADStatus.NORMAL, so
     * shouldShowVip can dereference the result directly.
     */
    public static ADStatus getAdStatus() {
        if (adStatus == null) {
            AppLog.logInfo("网络配置失败,本地配置");
            return ADStatus.NORMAL;
        } else {
            AppLog.logInfo("");
            return adStatus;
        }
    }

    /**
     * Math.random() * 1000 is cut to an int in 0..999 and reduced modulo the argument count, e.g.
     * 737 % 3 = 2 picks the third item. A call with no arguments divides by zero and throws
     * ArithmeticException.
     */
    public static <T> T pickRandom(T... items) {
        return items[(int) (Math.random() * 1000) % items.length];
    }

    /**
     * Only ever turns ads on, never off. With a connection, and now more than ten days
     * (10*24*3600*1000 = 864,000,000 ms) past the fixed reference instant, adEnabled becomes true.
     */
    public static void updateAdEnabledByTime(long now, boolean netWorkEnabled){
        if (now - 1721040277584L > 10 * 24 * 3600 * 1000L && netWorkEnabled) {
            AppLog.logInfo("本地时间判断开启广告");
            adEnabled = true;
        }
    }

    public static void applyAdStatus(SharedPreferences preferences, ADStatus status) {
        // Taken before anything else: true when the stored install time is less than 86,400,000 ms
        // (one day) before now.
        boolean installToday = System.currentTimeMillis() - AppPreferences.installedTimePref.getPreference(preferences) < 1L * 3600 * 24 * 1000;

        // Stored even when null; the block below is then skipped and adEnabled keeps its previous
        // value.
        adStatus = status;
        if (adStatus != null) {
            boolean gdtEnable = false;
            boolean admobEnable = false;
            // The network flags give adEnabled its first value; the isTTEnable flag feeds the same
            // local as the GDT flag, so either one is enough.
            if (adStatus.isGDTEnable()) {
                AppLog.logInfo("网络开启广点通");
                gdtEnable = true;
            }
            if (adStatus.isAdMobEnable()) {
                AppLog.logInfo("");
                admobEnable = true;
            }
            if (adStatus.isTTEnable()) {
                AppLog.logInfo("网络开启头条");
                gdtEnable = true;
            }
            // Later steps can still override this value: first the install-day rule, then an
            // active paid order.
            adEnabled = gdtEnable || admobEnable;
            // The stored order id is reset to its default on every non-null status, before any
            // order carried in the status is saved.
            AppPreferences.closeAdOrderIdPref.putDefault(preferences);
            // A paid order delivered in the status is persisted here, before the isPaidVipActive
            // check below, so an order with a future deadline already turns ads off in this same
            // call.
            if (status.adOrder != null && status.adOrder.length() > 0) {
                PayOrder.Map map = new PayOrder.Map();
                PayOrder order = map.parseValue(adStatus.adOrder);
                if (order != null && order.isPayed()) {
                    AppPreferences.closeAdOrderPref.putPreference(preferences, order);
                }
            }
            // On the install day isTodayEnable alone decides, overriding the network flags, e.g.
            // GDT on, installed 3 hours ago and isTodayEnable false ends with adEnabled false.
            if (installToday) {
                if (adStatus.isTodayEnable()) {
                    adEnabled = true;
                    AppLog.logInfo("今日安装网络开启");
                } else {
                    AppLog.logInfo("今日安装关闭");
                    adEnabled = false;
                }
            }
            if (!gdtEnable && !admobEnable) {
                AppLog.logInfo("");
            }
            // An unexpired paid order overrides every earlier step.
            if (isPaidVipActive(preferences)) {
                adEnabled = false;
                AppLog.logInfo("");
            }
            // vipStatus is forced to "0" on the shared status object whenever ads stay on.
            if (adEnabled) {
                adStatus.vipStatus = "0";
            }
        }
    }

    /**
     * Persists the order and turns ads off at once, without checking isPayed or the deadline. A
     * later applyAdStatus or updateAdEnabledByTime can turn them back on.
     */
    public static void savePayOrder(SharedPreferences preferences, PayOrder payOrder) {
        AppPreferences.closeAdOrderPref.putPreference(preferences, payOrder);
        adEnabled = false;
        AppLog.logInfo("");
    }

    /**
     * Collects every permission not yet granted and returns true only when none are missing; an
     * empty argument list returns true.
     */
    public static boolean hasPermissions(Activity activity, String... permissions) {
        List<String> list = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                list.add(p);
            }
        }
        return list.isEmpty();
    }

    /**
     * The VIP offer shows only when the current or fallback status allows it and no paid order is
     * still running.
     */
    public static boolean shouldShowVip(SharedPreferences preferences) {
        return getAdStatus().isShowVip() && !isPaidVipActive(preferences);
    }

    /**
     * Requests nothing when all are granted. Otherwise the whole array is requested, granted ones
     * included, under request code 256, so the result reaches the activity's
     * onRequestPermissionsResult with that code.
     */
    public static void requestPermissions  (Activity activity, String... permissions) {
        if (hasPermissions(activity, permissions)) {
            return;
        }
        // Activity.requestPermissions exists from API 23; below that, ActivityCompat handles the
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, 256);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, 256);
        }
    }

    public static boolean isAdEnabled() {
        return adEnabled;
    }

    /**
     * Active means a stored order that is paid and whose deadline is later than the current time
     * in milliseconds; a missing order counts as inactive.
     */
    public static boolean isPaidVipActive(SharedPreferences preferences) {
        PayOrder order = AppPreferences.closeAdOrderPref.getPreference(preferences);
        return order != null && order.isPayed() && order.getDeadline() > System.currentTimeMillis();
    }

    public static String randomText() {
        return pickRandom("");
    }

    public static String randomAdMobUnitId() {
        return pickRandom("");
    }

    /**
     * Joins ten Build fields without separators in a fixed order and hashes the string with
     * UtilMD5. The same device and OS build give the same value, and changing the fields or their
     * order changes every fingerprint.
     */
    public static String buildDeviceFingerprint() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Build.VERSION.SDK_INT);
        buffer.append(Build.VERSION.RELEASE);
        buffer.append(Build.VERSION.CODENAME);
        buffer.append(Build.MODEL);
        buffer.append(Build.PRODUCT);
        buffer.append(Build.MANUFACTURER);
        buffer.append(Build.BOARD);
        buffer.append(Build.HARDWARE);
        buffer.append(Build.BOOTLOADER);
        buffer.append(Build.ID);
        AppLog.logInfo("" + buffer + "" + UtilMD5.MD5(buffer.toString()));
        return UtilMD5.MD5(buffer.toString());
    }

    public static final class GdtNativeAdIds {
        public static final String nextId() {
            // The bucket is 0..27 from (int)(Math.random()*1000) % 28, and each bucket has its own
            // case, so the trailing return is reached only when no case matches.
            switch ((int)(Math.random() * 1000) % 28) {
                case 0:
                    return "";
                case 1:
                    return "";
                case 2:
                    return "";
                case 3:
                    return "";
                case 4:
                    return "";
                case 5:
                    return "";
                case 6:
                    return "";
                case 7:
                    return "";
                case 8:
                    return  "";
                case 9:
                    return "";
                case 10:
                    return "";
                case 11:
                    return "";
                case 12:
                    return "";
                case 13:
                    return "";
                case 14:
                    return "";
                case 15:
                    return "";
                case 16:
                    return "";
                case 17:
                    return "";
                case 18:
                    return "";
                case 19:
                    return "";
                case 20:
                    return "";
                case 21:
                    return "";
                case 22:
                    return "";
                case 23:
                    return "";
                case 24:
                    return "";
                case 25:
                    return "";
                case 26:
                    return "";
                case 27:
                    return "";
            }
            return "";
        }
    }

    public static final class TTInteractionAdIds {
        public static final String nextId() {
            switch ((int)(Math.random() * 1000) % 3) {
                case 0:
                    return  "";
                case 1:
                    return "";
                case 2:
                    return "";
            }
            return "";
        }
    }

    public static final class TTRewardVideoAdIds {
        public static final String nextId() {
            // Only bucket 0 of the eight has its own case; buckets 1 to 7 fall through to the
            // final return.
            switch ((int)(Math.random() * 1000) % 8) {
                case 0:
                    return "";
            }
            return "";
        }
    }

    public static final class TTFullScreenVideoAdIds {
        public static final String nextId() {
            switch ((int)(Math.random() * 1000) % 8) {
                case 0:
                    return "";
            }
            return "";
        }
    }

    public static final class ScreenSizes {
        /**
         * The constructor takes doubles and truncates them to int pixels, so callers can pass
         * float literals such as 1080f.
         */
        public static class ScreenSize {
            public String name;
            public int width;
            public int height;

            public ScreenSize(String name, double width, double height) {
                this.name = name;
                this.width = (int) width;
                this.height = (int) height;
            }
        }

        /**
         * Picks one of eight 1080-wide presets with heights from 100 to 900. The trailing 1080×162
         * size is reached only if no case matches.
         */
        public static final  ScreenSize randomSize() {
            switch ((int)(Math.random() * 1000) % 8) {
                case 0:
                    return new ScreenSize("", 1080f, 684f);
                case 1:
                    return new ScreenSize("", 1080f, 100f);
                case 2:
                    return new ScreenSize("", 1080f, 270f);
                case 3:
                    return new ScreenSize("", 1080f, 162f);
                case 4:
                    return new ScreenSize("", 1080f, 468f);
                case 5:
                    return new ScreenSize("", 1080f, 900f);
                case 6:
                    return new ScreenSize("", 1080f, 720f);
                case 7:
                    return new ScreenSize("", 1080, 540f);
            }
            return new ScreenSize("", 1080f, 162f);
        }
    }
}
