/*
 * Loads one native express ad into a container ViewGroup and swaps it in when it arrives. The
 * constructors store the activity and container and post message 1. The handler builds a
 * NativeExpressAD for the next ad id, with this object as its listener, and requests one ad.
 * onADLoaded destroys any earlier ad view, makes the container visible and empties it. It then
 * adds the new ad at once, or for a video pattern only after the video is cached. onADClosed takes
 * the ad out of the container and destroys it.
 */
package com.talretra.classschedule.launch;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppLog;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class TencentAdLoader implements NativeExpressAD.NativeExpressADListener {
    private ViewGroup container;
    private NativeExpressAD nativeAd;
    private NativeExpressADView adView;
    /**
     * Initialised before the constructor body runs, on the constructing thread's looper, so the
     * request runs after the constructor returns and after activity has been assigned.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // A missing activity or container skips the request.
                    if (activity == null || container == null) {
                        return true;
                    }
                    // Each request takes the next id from AdConfig.GdtNativeAdIds, so repeated
                    // requests may use different ad ids.
                    String adId = AdConfig.GdtNativeAdIds.nextId();
                    nativeAd = new NativeExpressAD(activity, new ADSize(-1, -2), adId, TencentAdLoader.this);
                    // Bounds on video ad length, passed to the SDK before loading.
                    nativeAd.setMinVideoDuration(5);
                    nativeAd.setMaxVideoDuration(60);
                    // Requests a single ad, so onADLoaded uses only the first entry of the list.
                    nativeAd.loadAD(1);
                    AppLog.logInfo("加载广告");
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
            return true;
        }
    });
    private Activity activity;

    public TencentAdLoader(Activity activity, ViewGroup container) {
        this.activity = activity;
        loadInto(container);
    }

    /**
     * Math.random() * 1000 % mod gives a value in [0, mod). With mod 3 and threshold 1, a draw of
     * 2.4 skips and 0.7 loads, so about one in three calls loads. With mod 0 the result is NaN,
     * the comparison is false, and the ad always loads.
     */
    public TencentAdLoader(Activity activity, ViewGroup container, int mod, int threshold) {
        this.activity = activity;
        // 按随机比例决定是否加载
        if (Math.random() * 1000 % mod > threshold) {
            return;
        }
        loadInto(container);
    }

    /**
     * Can be called again to reload into the same container; each call builds a new
     * NativeExpressAD.
     */
    public void requestAd() {
        handler.sendEmptyMessage(1);
    }

    public void loadInto(ViewGroup view) {
        container = view;
        requestAd();
    }

    @Override
    public void onNoAD(AdError error) {
        AppLog.logInfo("TXADTemplate", String.format("onError, error code: %1$d, error msg: %2$s", error.getErrorCode(), error.getErrorMsg())
        );
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        AppLog.logInfo("广告加载成功");
        // Destroys the previous ad so only one live ad view belongs to this loader.
        if (adView != null) {
            adView.destroy();
        }
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        adView = adList.get(0);
        if (adView.getBoundData().getAdPatternType() == 2) {  // 视频广告，缓存后再渲染
            // Only onVideoCached acts: it clears the container again and adds and renders the
            // cached ad; the other callbacks do nothing.
            adView.setMediaListener(new NativeExpressMediaListener() {
                @Override
                public void onVideoInit(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onVideoLoading(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {

                }

                @Override
                public void onVideoStart(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onVideoPause(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onVideoComplete(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {

                }

                @Override
                public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onVideoPageClose(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onVideoCached(NativeExpressADView nativeExpressADView) {
                    if (nativeExpressADView != null) {
                        if (container.getChildCount() > 0) {
                            container.removeAllViews();
                        }
                        container.addView(nativeExpressADView);
                        nativeExpressADView.render();
                    }
                }
            });
            // Starts caching; the ad appears in onVideoCached, not here.
            adView.preloadVideo();
        } else {  // 非视频广告
            // Non-video ads are added and rendered at once.
            container.addView(adView);
            adView.render();
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        // Clears the container tag stored under fl_express_ad, so code keyed on that tag sees the
        // slot as empty, and takes the closed ad out of the slot and releases it.
        if (container != null) {
            container.setTag(R.id.fl_express_ad, null);
            container.removeView(nativeExpressADView);
        }
        // The closed ad is destroyed even when there is no container to remove it from.
        nativeExpressADView.destroy();
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }


}
