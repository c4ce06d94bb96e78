/*
 * Launch screen that takes the app from startup to ActivityMain. onCreate starts a background task
 * that types out a version label and then either shows PrivacyDialog or calls requestPermissions.
 * Agreeing in the dialog fetches the ad status first and then calls requestPermissions. The
 * permission step and its callbacks lead to enterMainActivity, which uses AdConfig to pick one of
 * two ad paths or opens ActivityMain directly, and the ad callbacks open ActivityMain when the ad
 * ends, fails or is skipped. The finished flag, showCount and the rejectPermissionPref preference
 * are the state these paths share.
 */
package com.talretra.classschedule.activity;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.common.DeviceUtil;
import com.talretra.classschedule.common.MyApplication;
import com.talretra.classschedule.entity.ADStatus;
import com.talretra.classschedule.launch.AdDisplayer;
import com.talretra.classschedule.launch.FloatAdLoader;
import com.talretra.classschedule.remote.AppServerClient;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;
import com.xiaotian.common.Mylog;
import com.xiaotian.net.HttpAsyncExecutor;
import com.xiaotian.util.UtilDateTime;

import java.util.ArrayList;
import java.util.List;

public class ActivityAccess extends FragmentActivity implements AdDisplayer.Listener, SplashADZoomOutListener {
    /**
     * AdConfig.hasPermissions checks this array as a whole and AdConfig.requestPermissions
     * requests it, so an entry added here goes into both the check and the request.
     */
    public static final String[] permissions = new String[]{permission.VIBRATE, permission.INTERNET, permission.WAKE_LOCK};
    HttpAsyncExecutor executor = HttpAsyncExecutor.getInstance();
    private ViewGroup splashContainer;
    /**
     * Only onClickSkip sets this. Once it is true, the version task and the ad-status task return
     * without showing the dialog or asking for permissions, so a skip is not followed by a second
     * navigation.
     */
    private boolean finished = false;
    private TextView versionView;
    private SharedPreferences preferences;
    private TextView skipView;
    /**
     * Raised by onRetryAd; once it is above 1, showSplashAd and showTTAd open ActivityMain instead
     * of requesting another ad.
     */
    private int showCount;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This must run before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any exception from locking portrait is swallowed so that startup goes on in whatever
        // orientation the system allows.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_access);
        skipView = findViewById(R.id.skip_view);
        versionView = findViewById(R.id.id_version);
        splashContainer = findViewById(R.id.splash_container);
        // privateServicePref stays true until the user agrees in PrivacyDialog. If consent was
        // already given, the ad status is only refreshed here with showAd false, and navigation
        // comes from the version task instead.
        if (!AppPreferences.privateServicePref.getPreference(preferences).booleanValue()) {
            fetchAdStatus(false);
        }

        // Runs alongside any ad-status fetch; when consent already exists, its post-execute step
        // is what moves startup forward.
        executor.execute(getActivity(), new HttpAsyncExecutor.RequestTask<String, String, String>() {
            long startTime;

            @Override
            protected String doInBackground(String... params) {
                startTime = System.currentTimeMillis();
                try {
                    DeviceUtil.clearCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Types the label out with 200 ms between steps: "版本 v4.2.3" has 9 characters,
                    // so prefixes of 1 to 8 characters are sent over about 1.6 s and the full text
                    // last, which also sets how long the splash lasts at minimum.
                    String version = String.format("版本 v%1$s", "4.2.3");
                    for (int i = 1; i < version.length(); i++) {
                        sendProgressUpdate(new String[]{version.substring(0, i)});
                        Thread.sleep(200);
                    }
                    sendProgressUpdate(new String[]{version});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @SuppressLint("ResourceAsColor")
            @Override
            protected void onProgressUpdate(String[] values) {
                showVersionProgress(values);
            }

            @SuppressLint("ResourceAsColor")
            protected void showVersionProgress(String[] values) {
                versionView.setText(values[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                onSplashFinished(s);
            }

            // Reads the consent flag again rather than reusing the value from onCreate, so the
            // dialog appears only if consent is still pending when the animation ends.
            protected void onSplashFinished(String result) {
                if (finished) {
                    return;
                }
                if (AppPreferences.privateServicePref.getPreference(preferences)) {
                    new PrivacyDialog(ActivityAccess.this).show();
                } else {
                    requestPermissions();
                }
            }
        });

    }

    /**
     * Sets finished before navigating so that in-flight tasks stop; enterMainActivity may still
     * show an ad rather than going straight to ActivityMain.
     */
    public void onClickSkip(View view) {
        finished = true;
        enterMainActivity();
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Each branch either starts an ad whose callbacks later open ActivityMain, or opens
     * ActivityMain now and finishes, and the incoming intent extras are forwarded each time.
     * Checks go in order: ads off, then the first provider flag, then the second, and an exception
     * while reading the status falls back to ActivityMain.
     */
    public void enterMainActivity() {// 进入主界面 选择不同的广告进行启动
        if (!AdConfig.isAdEnabled()) {
            startActivity(new Intent(getActivity(), ActivityMain.class).putExtras(getIntent()));
            finish();
            return;
        }
        try {
            ADStatus adStatus = AdConfig.getAdStatus();
            if (adStatus.isCreateTXAD()) {
                showSplashAd();
            } else if (adStatus.isCreateTTAD()) {
                showTTAd();
            } else {
                startActivity(new Intent(getActivity(), ActivityMain.class).putExtras(getIntent()));
                finish();
            }
        } catch (Exception e) {
            startActivity(new Intent(getActivity(), ActivityMain.class).putExtras(getIntent()));
            finish();
        }
    }

    void onClickExit(View view) {
        finish();
    }

    /**
     * Initialises the SDKs only after consent and clears the pending flag so later launches skip
     * the dialog. It then fetches the ad status with showAd true, so the fetch's callback goes on
     * to the permission check.
     */
    void onClickAgree(View view) {
        MyApplication app = (MyApplication) getApplication();
        if (app != null) {
            app.initThirdPartySdks();
        }
        AppPreferences.privateServicePref.putPreference(preferences, false);
        fetchAdStatus(true);
    }

    void onClickProtocol(View view) {
        HtmlActivity.openAssetFile(this, "network.html");
    }

    void onClickPrivacyPolicy(View view) {
        HtmlActivity.openAssetFile(this, "privacy.html");
    }

    /**
     * showAd decides whether the result continues startup; with false, the fetch only stores the
     * status through AdConfig.applyAdStatus.
     */
    void fetchAdStatus(final boolean showAd) {
        executor.execute(getActivity(), new HttpAsyncExecutor.RequestTask<Context, Void, ADStatus>() {
            @Override
            protected ADStatus doInBackground(Context... params) {
                try {
                    AppServerClient client = new AppServerClient();
                    ADStatus adStatus = client.fetchAdStatus(params[0]);
                    AdConfig.applyAdStatus(preferences, adStatus);
                    return adStatus;
                } catch (Exception e) {
                    // Failures are logged and give a null result; onAdStatusReceived ignores the
                    // result, so startup continues either way.
                    Mylog.printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(ADStatus result) {
                onAdStatusReceived(result);
            }

            protected void onAdStatusReceived(ADStatus status) {
                if (finished) {
                    return;
                }

                if (!showAd) {
                    return;
                }
                splashContainer.postInvalidate();
                requestPermissions();
            }

        }, this);
    }

    /**
     * If the permissions are held, startup goes straight on. If a denial was remembered, a dialog
     * offers to continue anyway or to open system settings. Otherwise the system request is made,
     * and its outcome arrives in onRequestPermissionsResult.
     */
    public void requestPermissions() {

        if (AdConfig.hasPermissions(this, permissions)) {
            enterMainActivity();
        } else {
            boolean refusePermission = AppPreferences.rejectPermissionPref.getPreference(preferences);
            if (refusePermission) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("授权提示")
                        .setMessage("您已拒绝部分授权 请到设置里授权")
                        .setPositiveButton("继续使用", this::continueToMain).setNegativeButton("去授权", this::openPermissionSettings).create().show();
            } else {
                AdConfig.requestPermissions(this, permissions);
            }
        }
    }

    /**
     * With showCount at 0 or 1 a new ad is requested; from 2 on, ActivityMain opens instead. This
     * activity receives the ad's callbacks, from onNoAD to onADDismissed.
     */
    void showSplashAd() {
        if (showCount > 1) {
            startActivity(new Intent(getActivity(), ActivityMain.class).putExtras(getIntent()));
            finish();
            return;
        }
        new SplashAD(this, "YOUR_SPLASH_POS_ID", this, 0).fetchAndShowIn(splashContainer);
    }

    void showTTAd() {
        if (showCount > 1) {
            startActivity(new Intent(getActivity(), ActivityMain.class).putExtras(getIntent()));
            finish();
            return;
        }
        // The displayer reports back through onAdReady, onRetryAd and onSkipToMain.
        new AdDisplayer(this).showAd(skipView, splashContainer, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result tests the permissions again and updates the remembered denial flag
        // to match, before continuing or showing the settings dialog again.
        if (AdConfig.hasPermissions(this, permissions)) {
            AppPreferences.rejectPermissionPref.putPreference(preferences, false);
            enterMainActivity();
        } else {
            AppPreferences.rejectPermissionPref.putPreference(preferences, true);
            new AlertDialog.Builder(getActivity())
                    .setTitle("授权提示")
                    .setMessage("您已拒绝部分授权 请到设置里授权")
                    .setPositiveButton("继续使用", this::continueToMainAfterResult).setNegativeButton("去授权", this::openPermissionSettingsAfterResult).create().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 256 is handled. An empty grantResults, which Android gives when the
        // request is interrupted, falls through without navigating or showing a dialog.
        switch (requestCode) {
            case 256: {
                if (grantResults.length > 0) {
                    List<String> permissionList = new ArrayList<>();
                    // grantResults and permissions are parallel arrays, so index i in each refers
                    // to the same permission; the names of the denied ones are collected for the
                    // log.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permissionList.add(permissions[i]);
                        }
                    }
                    Mylog.info(permissionList);
                    // A single denial counts as refusal and is remembered, so the next launch
                    // shows the settings dialog instead of asking again.
                    if (permissionList.isEmpty()) {
                        AppPreferences.rejectPermissionPref.putPreference(preferences, false);
                        enterMainActivity();
                    } else {
                        AppPreferences.rejectPermissionPref.putPreference(preferences, true);
                        new AlertDialog.Builder(getActivity())
                                .setTitle("授权提示")
                                .setMessage("您已拒绝部分授权 请到设置里授权")
                                .setPositiveButton("继续使用", this::continueToMainAfterRequest).setNegativeButton("去授权", this::openPermissionSettingsAfterRequest).create().show();
                    }
                }
            }
            break;
        }
    }

    /**
     * Reached from onAdReady, onADPresent and onADExposure, so it can run several times per ad.
     * The skip view is made transparent on each call, but the visibility check creates the
     * FloatAdLoader only the first time.
     */
    void showAdLayout() {
        skipView.setAlpha(0);
        View rootView = findViewById(R.id.fl_0);
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
            new FloatAdLoader(this, rootView);
        }
    }

    @Override
    public void onRetryAd() {
        // showSplashAd runs before the increment and sees the old count, so retries at 0 and 1
        // show ads and the third retry opens ActivityMain. This always takes the splash path,
        // whichever provider ran first.
        showSplashAd();
        showCount++;

    }

    @Override
    public void onSkipToMain() {
        startActivity(new Intent(getActivity(), ActivityMain.class).putExtras(getIntent()));
        finish();
    }

    @Override
    public void onAdReady() {
        showAdLayout();
    }

    private void openPermissionSettings(DialogInterface dialog, int which) {
        // Opens the general system settings screen; when the user comes back, onActivityResult
        // runs.
        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0x101);
    }

    private void continueToMain(DialogInterface dialog, int which) {
        enterMainActivity();
    }

    private void openPermissionSettingsAfterResult(DialogInterface dialog, int which) {
        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0x101);
    }

    private void continueToMainAfterResult(DialogInterface dialog, int which) {
        enterMainActivity();
    }

    private void openPermissionSettingsAfterRequest(DialogInterface dialog, int which) {
        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0x101);
    }

    private void continueToMainAfterRequest(DialogInterface dialog, int which) {
        enterMainActivity();
    }

    @Override
    public void onNoAD(AdError error) {
        startActivity(new Intent(getActivity(), ActivityMain.class).putExtras(getIntent()));
        finish();
    }

    @Override
    public void onADPresent() {
        showAdLayout();
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Rounds the remaining time to whole seconds: 4600 ms becomes 4.6 and is shown as 5.
        skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADExposure() {
        showAdLayout();
    }

    @Override
    public void onADDismissed() {
        startActivity(new Intent(getActivity(), ActivityMain.class).putExtras(getIntent()));
        finish();
    }


    @Override
    public boolean isSupportZoomOut() {
        // Zoom-out is declined; the two zoom-out callbacks below do nothing.
        return false;
    }

    @Override
    public void onZoomOutPlayFinish() {

    }

    @Override
    public void onZoomOut() {

    }

    @Override
    public void onADLoaded(long expireTimestamp) {
    }

    /**
     * The user cannot close this consent dialog with back or an outside touch, so they must pick
     * one of its two buttons. The buttons and spans cast the context to ActivityAccess, so the
     * dialog must be built with this activity.
     */
    class PrivacyDialog extends Dialog implements View.OnClickListener {
        Context context;

        public PrivacyDialog(Context context) {
            super(context, R.style.dialog);
            this.context = context;
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_launcher_service, null);
            view.findViewById(R.id.tv_cancel).setOnClickListener(this);
            view.findViewById(R.id.tv_positive).setOnClickListener(this);
            TextView tvPolicy = view.findViewById(R.id.tv_policy);
            SpannableString spannableString = new SpannableString(
                    "我们非常重视您的个人信息和隐私保护。为了有效保障您的个人权益，在使“桌面课表”服务前，请您务必认真阅读《用户协议》与《隐私政策》内的所有条款，尤其是\n" +
                            "1、我们对您的个人信息收集/保存/使用/对外提供/保护等视则条款，以及您的用户权利等条款\n" +
                            "2、约定我们的限制责任、免责条款;\n" +
                            "3、以及用颜色或加粗进行标识的重要条款。\n" +
                            "如果同意上述协议及声明的内容，请点击“同意并继续”开始使用产品和服务。如后再次使用桌面课表，即表示您已同意《用户协议与隐私政策》。否则请退出本应用程序并建议删除卸载本应用。");
            // The spans use fixed character offsets into the text above, so changing the wording
            // means recounting these ranges; the grey span covers the last 80 characters whatever
            // the text.
            spannableString.setSpan(new ProtocolSpan(context), 51, 57,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new PolicySpan(context), 58, 64,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, R.color.gray_33)), spannableString.length() - 80,
                    spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod delivers taps to the ClickableSpans; without it the links are
            // drawn but do nothing.
            tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            tvPolicy.setText(spannableString);
            // A transparent highlight removes the background flash drawn on a tapped span.
            tvPolicy.setHighlightColor(Color.TRANSPARENT);
            setContentView(view);
        }

        @Override
        public void onClick(View v) {
            // Only the two buttons dismiss the dialog; any other view returns early and leaves it
            // open.
            if (v.getId() == R.id.tv_cancel) {
                ((ActivityAccess) context).onClickExit(v);
            } else if (v.getId() == R.id.tv_positive) {
                ((ActivityAccess) context).onClickAgree(v);
            } else {
                return;
            }
            dismiss();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The width is 80% of the screen width; for example, 1080 px gives 864.
            lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);// 设置宽度
            lp.gravity = Gravity.CENTER;
            getWindow().setAttributes(lp);
        }

        class ProtocolSpan extends ClickableSpan {
            Context context;

            public ProtocolSpan(Context context) {
                this.context = context;
            }

            @Override
            public void onClick(View view) {
                // Taps that UtilDateTime.isClickFast flags are dropped before the page is opened.
                if (UtilDateTime.isClickFast()) {
                    return;
                }
                ((ActivityAccess) context).onClickProtocol(view);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the primary colour and removes the underline that
                // ClickableSpan draws by default.
                ds.setColor(ActivityCompat.getColor(context, R.color.colorPrimary));
                ds.setUnderlineText(false);
            }
        }

        class PolicySpan extends ClickableSpan {
            Context context;

            public PolicySpan(Context context) {
                this.context = context;
            }

            @Override
            public void onClick(View view) {
                // Drops fast taps the same way ProtocolSpan does.
                if (UtilDateTime.isClickFast()) {
                    return;
                }
                ((ActivityAccess) context).onClickPrivacyPolicy(view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Same link styling as ProtocolSpan, so both links look alike.
                ds.setColor(ActivityCompat.getColor(context, R.color.colorPrimary));
                ds.setUnderlineText(false);
            }
        }
    }

}
