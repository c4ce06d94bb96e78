/*
 * Switches an activity's status bar to dark icons and text. setDarkStatusBar first tries two
 * vendor-specific window flags through reflection, each of which does nothing when its class or
 * field is missing. Then, on API 23 and up, it sets the platform light-status-bar flag on the
 * decor view.
 */
package com.talretra.classschedule.remote;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 修改状态栏为深色字体
 *
 */
public class StatusBarUtil {
    @TargetApi(Build.VERSION_CODES.M)
    public static void setDarkStatusBar(Activity activity) {
        Window window =  activity.getWindow();
        //修改miui状态栏为深色字体的代码
        setMiuiStatusBarDarkMode(activity, true);

        //修改魅族状态栏字体为深色的代码
        setMeizuStatusBarDarkMode(activity, true);

        // The version check guards the light-status-bar flag, which exists only from API 23;
        // @TargetApi only silences lint.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            View  decorView = window.getDecorView();
            //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            // This replaces the whole visibility value, so flags set earlier on this decor view
            // are cleared. LAYOUT_FULLSCREEN lets content draw under the status bar, so layouts
            // need to leave room at the top.
            decorView.setSystemUiVisibility(option);

        }
    }

    ///修改MIUI状态栏颜色
    private static void setMiuiStatusBarDarkMode(@NonNull Activity activity, boolean isDarkMode){
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            // The class is looked up by name; where it is absent, forName throws and the empty
            // catch turns the call into a no-op.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method method = clazz.getMethod("setExtraFlags",int.class,int.class);
            // setExtraFlags takes a value and a mask. Passing the flag as the mask and either the
            // flag or 0 as the value sets or clears only that bit.
            method.invoke(activity.getWindow(),isDarkMode ? darkModeFlag : 0,darkModeFlag);
        } catch (Exception e) {
        }
    }

    ///修改魅族状态栏为深色字体
    private static void setMeizuStatusBarDarkMode(@NonNull Activity activity, boolean isDarkMode){
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag is a static field, so it is read with a null receiver; the flags field is
            // read from this window's params.
            int bit = darkFlag.getInt(null);
            int flags = meizuFlags.getInt(lp);
            // For example, with bit 0x200 and flags 0x1, dark mode gives 0x201 and clearing gives
            // 0x1.
            if (isDarkMode) {
                flags |= bit;
            } else {
                flags &= ~bit;
            }
            meizuFlags.setInt(lp, flags);
            // The edited params take effect only once they are written back to the window.
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {

        }
    }
}
