/*
 * Displays web content in an AppWebView from one of three extras: inline HTML under "html", an
 * address under "url", or an asset file under "assetFileName". loadContent checks these in that
 * order. openUrl and openAssetFile build such an intent and also request the status-bar spacer.
 * onCreate finds the views and installs a WebViewClient that logs load errors. It also installs a
 * WebChromeClient that sets the title, lifts the network-image block when loading completes, and
 * handles fullscreen video. It then calls loadContent and may start ads. Fullscreen video sits in
 * a touch-consuming VideoContainer added to the window's decor view and removed when the page ends
 * the video.
 */
package com.talretra.classschedule.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.common.DeviceUtil;
import com.talretra.classschedule.launch.AdDispatcher;
import com.talretra.classschedule.remote.AssetFileReader;
import com.talretra.classschedule.remote.StatusBarUtil;
import com.talretra.classschedule.view.AppWebView;
import com.xiaotian.util.UtilNotNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 按如下方式传递参数
 * Bundle bundle = new Bundle();
 * bundle.putString("html", this.FILENAME);
 * this.startActivity(new Intent(this, HtmlActivity.class).putExtras(bundle));
 * 或
 * Bundle bundle = new Bundle();
 * bundle.putString("url", this.FILENAME);
 * this.startActivity(new Intent(this, HtmlActivity.class).putExtras(bundle));
 * 或
 * Bundle bundle = new Bundle();
 * bundle.putString("assetFileName", this.FILENAME);
 * this.startActivity(new Intent(this, HtmlActivity.class).putExtras(bundle));
 */
public class HtmlActivity extends BaseActivity implements AppWebView.WebErrorListener {
    AppWebView webView;
    ImageButton navButton;
    RelativeLayout headerLayout;
    TextView titleView;
    View statusBarHolder;

    public static void openUrl(Activity context, String url) {
        Intent intent = new Intent(context, HtmlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // Tells loadContent to paint the status bar white and size the spacer to the status bar
        // height.
        bundle.putBoolean("presentStatusBar", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openAssetFile(Activity context, String fileName) {
        Intent intent = new Intent(context, HtmlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("assetFileName", fileName);
        bundle.putBoolean("presentStatusBar", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////
    ///
    ///  处理全屏播放相关
    ///
    ///////////////////////////////////////////////////////////////////////////

    private FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    /**
     * Callback for the custom view on screen; calling its onCustomViewHidden tells the WebView the
     * view has been taken down.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout fullscreenContainer;

    /**
     * Non-null exactly while a fullscreen custom view is attached; showCustomView and
     * hideCustomView use it as their on/off state.
     */
    private View customView;

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        // The decor view is cast to FrameLayout so the container can be stacked at full size over
        // the whole activity content.
        FrameLayout decorView = (FrameLayout) this.getWindow().getDecorView();
        fullscreenContainer = new VideoContainer(this);
        fullscreenContainer.addView(view, fullscreenParams);
        decorView.addView(fullscreenContainer, fullscreenParams);
        customView = view;
        // Passing false sets FLAG_FULLSCREEN, hiding the status bar while the video plays.
        setFullscreen(false);
        customViewCallback = callback;
    }

    private void setFullscreen(boolean enabled) {
        Window window = this.getWindow();
        int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The mask is always FLAG_FULLSCREEN, so only that flag changes: true writes 0 and clears
        // it, false writes the flag and sets it.
        int flag = enabled ? 0 : bits;
        window.setFlags(flag, bits);
    }

    /**
     * 自动切换设备横竖屏
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void toggleOrientation() {
        try {
            // Flips whichever orientation is current; called on both show and hide, so a video
            // opened in portrait turns landscape and returns to portrait when it closes.
            // Exceptions are swallowed.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
        }
    }

    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        // Hide the custom view.
        setFullscreen(true);
        // Remove the custom view from its container.
        FrameLayout decorView = (FrameLayout) this.getWindow().getDecorView();
        // Removing the container also takes the custom view inside it off the screen.
        decorView.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        // Show the content view.
        webView.setVisibility(View.VISIBLE);
    }

    ////////////////////////////////////////////视频全屏播放 end

    public void loadContent() {
        // The launching intent must carry extras; openUrl and openAssetFile always put some.
        Bundle bundle = getIntent().getExtras();
        boolean presentStatusBar = bundle.getBoolean("presentStatusBar", false);
        // The spacer is resized only on Lollipop and later and only when the extra asks for it;
        // otherwise it keeps its layout height.
        if (presentStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置沉浸式状态栏
            DeviceUtil.setStatusBarColor(this.getActivityContext(), Color.WHITE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarHolder.getLayoutParams();
            params.height = DeviceUtil.getStatusBarHeight(this.getActivityContext());
            statusBarHolder.setLayoutParams(params);
        }

        // A margin extra applies only when above 0, with -1 as the default for a missing key, so 0
        // or a negative value keeps the layout's margin. The params are fetched once on first need
        // and set back once; marginLeft 24 with the others absent changes only leftMargin.
        LinearLayout.LayoutParams layoutParams = null;
        if (bundle.getInt("marginLeft", -1) > 0) {
            layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.leftMargin = bundle.getInt("marginLeft");
        }
        if (bundle.getInt("marginRight", -1) > 0) {
            if (layoutParams == null)
                layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.rightMargin = bundle.getInt("marginRight");
        }
        // The key "topRight" drives the top margin.
        if (bundle.getInt("topRight", -1) > 0) {
            if (layoutParams == null)
                layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.topMargin = bundle.getInt("topRight");
        }
        if (layoutParams != null) {
            webView.setLayoutParams(layoutParams);
        }
        // Only the first extra that passes UtilNotNull.check is loaded, in the order html, url,
        // assetFileName; with none of them the WebView stays blank.
        if (UtilNotNull.check(bundle.getString("html"))) {
            // The default font is 16 CSS pixels, which the WebView scales to the display density.
            webView.getSettings().setDefaultFontSize(16);
            try {
                // loadData expects percent-encoding, URLEncoder turns spaces into '+'
                String htmlEnc = URLEncoder.encode(bundle.getString("html"), "UTF-8").replace("+", "%20");
                webView.loadData(htmlEnc, "text/html; charset=UTF-8", null);
            } catch (UnsupportedEncodingException e) {
                // Fallback passes the raw, unencoded HTML; Java always supports UTF-8, so encode
                // does not throw for that charset name.
                webView.loadData(bundle.getString("html"), "text/html; charset=UTF-8", null);
            }
        } else if (UtilNotNull.check(bundle.getString("url"))) {
            webView.loadUrl(bundle.getString("url"));
        } else if (UtilNotNull.check(bundle.getString("assetFileName"))) {
            String content = AssetFileReader.readAsset(this.getAssets(), bundle.getString("assetFileName"));
            // With a null base URL the asset's text is loaded as data with about:blank as its
            // base.
            webView.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", null, null);
        }
    }

    @Override
    public void onError(int errorLevel) {
        // Only logs the level AppWebView reports; the page is left as it is.
        AppLog.logInfo("AppWebView->onError:" + errorLevel);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first and leaves the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public void onClickBack(View view) {
        this.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        StatusBarUtil.setDarkStatusBar(this);
        statusBarHolder = findViewById(R.id.v_status_holder);
        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webView);
        headerLayout = findViewById(R.id.rl_header_view);
        navButton = findViewById(R.id.btn_nav);
        // 设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                AppLog.logInfo("网页视图: onReceivedError");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                AppLog.logInfo("网页视图: onReceivedHttpError");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default super behaviour cancels the load, so a page with a certificate error
                // does not load; this override adds only a log line.
                super.onReceivedSslError(view, handler, error);
                AppLog.logInfo("网页视图: onReceivedSslError");
            }
        });
        webView.setErrorListener(this);
        WebSettings settings = webView.getSettings();
        // Network images stay blocked until onProgressChanged reports 100, so images are fetched
        // only after the page has finished loading.
        settings.setBlockNetworkImage(true);
        // 设置webChromeClient 如果要播放网页视频，这个是必须的
        webView.setWebChromeClient(new WebChromeClient() {

            // Scroll offsets captured when a video goes fullscreen and reapplied after it closes.
            int savedScrollX, savedScrollY;

            private void restoreScroll() {
                webView.scrollTo(savedScrollX, savedScrollY);
            }

            private void setTitleText(String titleStr) {
                titleView.setText(titleStr);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Runs on the UI thread because it changes the title TextView.
                HtmlActivity.this.runOnUiThread(() -> setTitleText(title));
            }

            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size frame serves as the video loading view.
                FrameLayout frameLayout = new FrameLayout(HtmlActivity.this);
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view,
                                         CustomViewCallback callback) {
                // The orientation flips first; then the view is attached, the screen is kept on,
                // and the scroll is saved before super runs.
                toggleOrientation();
                showCustomView(view, callback);
                webView.setKeepScreenOn(true);
                savedScrollX = webView.getScrollX();
                savedScrollY = webView.getScrollY();
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                toggleOrientation();
                hideCustomView();
                webView.setKeepScreenOn(false);
                // Posted to the WebView's queue so the saved offsets are applied after the hide
                // and orientation change have been handled, not during them.
                webView.post(this::restoreScroll);
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Lifts the image block set in onCreate once a load reaches 100.
                if (newProgress >= 100) {
                    // 禁用拦截图片
                    view.getSettings().setBlockNetworkImage(false);
                }
            }
        });
        // Content loads before any ad code runs, and it needs the views found above.
        loadContent();
        if (AdConfig.isAdEnabled()) {
            // When this preference is true, onCreate returns early and no ads start.
            if (AppPreferences.privateServicePref.getPreference(getAppPreferences())) {
                return;
            }
            AdDispatcher.initAdWithOptions(this, 5, 1, true);
        }
    }


    //region 解决全屏视频播放触摸问题 穿透到web内容上
    static class VideoContainer extends FrameLayout {
        public VideoContainer(@NonNull Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consuming every touch here keeps taps on the video area from reaching the web page
            // underneath.
            return true;
        }
    }
    //endregion
}
