/*
 * Base activity that gives its subclasses shared helpers: starting activities with optional extras
 * and request codes, and showing short toasts. It also provides lazily created handles to an HTTP
 * executor, the default shared preferences, a broadcast manager and a loading dialog. Each getter
 * builds its object on the first call and returns the cached one afterwards. onCreate locks every
 * subclass that calls super to portrait. showLoading and hideLoading share one dialog field:
 * hiding a visible dialog drops it, so the next show builds a new one.
 */
package com.talretra.classschedule.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talretra.classschedule.widget.SweetAlert.StyledAlertDialog;
import com.xiaotian.net.HttpAsyncExecutor;
import com.xiaotian.util.XiaoTianBroadcastManager;

public class BaseActivity extends AppCompatActivity {

    private HttpAsyncExecutor httpExecutor;
    private XiaoTianBroadcastManager broadcastManager;
    private SharedPreferences sharedPreferences;
    private boolean destroyed;
    private StyledAlertDialog loadingDialog;

    /**
     * 跳转Activity
     *
     * @param dst 跳转的目标Activity
     */
    public void navigateTo(Class<?> dst) {
        this.startActivity(new Intent(this.getActivityContext(), dst));
    }

    public void navigateForResult(Class<?> dst, int requestCode) {
        this.startActivityForResult(new Intent(this.getActivityContext(), dst), requestCode);
    }

    public void navigateForResult(Class<?> dst, Bundle src) {
        // Launches with request code 0.
        navigateForResult(dst, 0, src);
    }

    public void navigateForResult(Class<?> dst, int requestCode, Bundle src) {
        Intent intent = new Intent(this.getActivityContext(), dst);
        // A null bundle starts the target with no extras.
        if (src != null) {
            intent.putExtras(src);
        }
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转Activity 携带Bundle参数
     *
     * @param dst 跳转的目标Activity
     * @param src Bundle对象
     */
    public void navigateTo(Class<?> dst, Bundle src) {
        Intent intent = new Intent(this.getActivityContext(), dst);
        if (src != null) {
            intent.putExtras(src);
        }
        this.startActivity(intent);
    }

    /**
     * 显示Toast提示
     *
     * @param text 提示文本
     */
    public void showToast(String text) {
        Toast.makeText(this.getActivityContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取当前Activity的this引用.
     *
     * @return 返回当前Activity的this引用.
     */
    public BaseActivity getActivityContext() {
        return this;
    }

    public HttpAsyncExecutor getHttpExecutor() {
        // Cached in the activity after the first call, so later calls skip getInstance.
        if (httpExecutor == null) {
            httpExecutor = HttpAsyncExecutor.getInstance();
        }
        return httpExecutor;
    }

    public SharedPreferences getAppPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return sharedPreferences;
    }

    //region 广播相关
    public XiaoTianBroadcastManager getBroadcastManager() {
        if (broadcastManager == null) {
            broadcastManager = XiaoTianBroadcastManager.getInstance(this);
        }
        return broadcastManager;
    }
    //endregion

    //region 加载中对话框
    public void showLoading() {
        // Built lazily with type 5, with the cancel button and content hidden over a transparent
        // background.
        if (loadingDialog == null) {
            loadingDialog = new StyledAlertDialog(this.getActivityContext(), 5)
                    .setCancelVisible(false).setContentVisible(false).setBackgroundRes(android.R.color.transparent);
        }
        // Calling this while the dialog is already up does nothing, so repeated calls never stack
        // dialogs.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏加载中对话框
     */
    public void hideLoading() {
        if (loadingDialog == null) return;
        // The reference is cleared only when the dialog was showing; a dialog that is not showing
        // stays cached and is reused by the next showLoading.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }
    //endregion

    //region 公共事件监听器
    public void onClickFinish(View view) {
        // Finishes for any view passed in; the argument is not read.
        this.finish();
    }
    //endregion

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Forces portrait for every subclass; an exception from setRequestedOrientation is
            // swallowed so onCreate still completes.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
