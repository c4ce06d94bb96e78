/*
 * Requests and shows an advertisement from the Tencent (com.qq.e), ByteDance open-ad (TT) or
 * Google Mobile Ads SDK when an instance is constructed. The network comes from the ad status that
 * AdConfig returns, and the format comes from a random draw. The constructor first passes a
 * process-wide five-second throttle and a random percentage gate, then calls one load method. Each
 * load method builds an SDK request whose listener shows the ad on hostActivity once the SDK
 * reports it ready. All listeners of one instance share two flags: adShowing stops a second show
 * while an ad is up, and fallbackUsed limits how often a failed load hands off to another network.
 */
package com.talretra.classschedule.launch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.entity.ADStatus;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdLoader {
    /**
     * Holds the current Tencent interstitial or full-screen ad. Both Tencent loaders write this
     * one field, and their listeners read the field rather than a captured object, so a later load
     * changes which ad an earlier listener's callbacks act on.
     */
    private UnifiedInterstitialAD interstitialAd;
    /**
     * Reassigned on every loadTencentRewardVideo call, including the re-request made from its own
     * onVideoCached. Listeners read it through the field in the same way as interstitialAd.
     */
    private RewardVideoAD rewardAd;
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;
    /**
     * Context for every SDK call and the Activity that ads are shown on. It is assigned before the
     * throttle check, so an instance the gates rejected can still run its public load methods.
     */
    private Activity hostActivity;
    private com.google.android.gms.ads.reward.RewardedVideoAd googleRewardedAd;
    /**
     * Per-instance guard. Most show paths return early when it is true and set it after showing;
     * close, click and failure callbacks clear it. It does not span instances, so two AdLoader
     * objects can each show an ad.
     */
    private boolean adShowing=false;
    /**
     * Static, so every AdLoader in the process shares one throttle. The value -1 makes the first
     * delta far larger than 5000 ms, so the first request always passes.
     */
    private static long lastRequestTime=-1;
    /**
     * The defaults are range 10 and percent 10. Math.random()*1000 % 10 lies in [0,10) and is
     * never above 10, so the percentage gate never rejects; only the throttle and AdConfig decide,
     * and no toast is shown.
     */
    public AdLoader(Activity activity){
        this(activity,10,10,false);
    }
    public AdLoader(Activity activity, int range, int percent, boolean toast){
        hostActivity = activity;
        // Checked before the random gate. isThrottled stamps the time whenever it passes, so a
        // construction that the gate then rejects still blocks every other instance for 5 seconds.
        if (isThrottled()) return;
        // Example with range 10 and percent 3: a draw of 7.2 exceeds 3 and returns, while 2.5 goes
        // on, so about 30% of unthrottled calls proceed. When percent is at least range, the gate
        // always lets the call through.
        if (Math.random() * 1000 % range > percent) {
            return;
        }
        // A null status means no ad. The branches exclude each other and are checked in order, so
        // a status with several create flags uses Tencent, then TT, then Google. An isCloseAD
        // status or an all-false status falls through and does nothing.
        ADStatus data = AdConfig.getAdStatus();
        if(data!=null){
            if(data.isCreateTXAD()) {
                // rd is uniform in [0,100). Above 5 (about 95%) picks the interstitial, above 1 up
                // to 5 (about 4%) the full-screen ad, and 1 or below (about 1%) the reward video.
                double rd=Math.random()*100%100;
                AppLog.logInfo("MyADAlert","创建腾讯: "+rd);
                if(rd>5) {
                    loadTencentInterstitial();//插页广告95%的几率创建
                }else if(rd>1){
                    loadTencentFullScreen();//全屏广告
                }else{
                    loadTencentRewardVideo();//1% 的几率激励视频广告
                }
                // The toast appears as soon as the request starts, before any ad arrives, and
                // stays shown even if the load later fails.
                if(toast) showLoadingToast();
            }else if(data.isCreateTTAD()){
                // Same 95/4/1 split as the Tencent branch, here across the three TT formats.
                double rd=Math.random()*100%100;
                AppLog.logInfo("MyADAlert","创建头条: "+rd);
                if(rd>5){
                    loadTTInteractionAd();
                }else if(rd>1){
                    loadTTFullScreenVideo();
                }else{
                    loadTTRewardVideo();
                }
                if(toast) showLoadingToast();
            }else if(data.isCreateGoogleAD()){
                double rd=Math.random()*100%100;
                AppLog.logInfo("MyADAlert","创建谷歌:"+rd);
                // rd is 0 only when Math.random() returns exactly 0, so this branch practically
                // always loads the interstitial.
                if(rd>0){
                    loadGoogleInterstitial();
                }else{
                    loadGoogleRewarded();
                }
                if(toast) showLoadingToast();
            }else if(data.isCloseAD()){
                //never show
            }
        }
    }

    /**
     * Returns true when less than 5000 ms have passed since the last unthrottled call. It is not a
     * pure query: a false result stamps the current time and starts a new 5-second window for
     * every instance.
     */
    public boolean isThrottled() {
        long delta=System.currentTimeMillis()-lastRequestTime;
        if(delta<5000){
            return true;
        }else{
            lastRequestTime=System.currentTimeMillis();
        }
        return false;
    }

    /**
     * Tencent and TT failure handlers set this before handing off, so the next failure on this
     * instance ends the chain. The Google failure handlers read it but never set it.
     */
    private boolean fallbackUsed=false;//是否已经fallback过一次了，再来就忽略。
    /**
     * Creates the Tencent interstitial, configures video playback and starts the load. The ad is
     * shown from whichever of onADReceive, onVideoCached or onRenderSuccess finds it valid.
     */
    public void loadTencentInterstitial(){
        interstitialAd = new UnifiedInterstitialAD(hostActivity, "YOUR_GDT_INTERSTITIAL_POS_ID",
                new UnifiedInterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        AppLog.logInfo("接收到广告");
                        if(interstitialAd!=null&&interstitialAd.isValid()) {
                            // Ads of this pattern are left to onVideoCached, which shows them once
                            // the video is cached.
                            if(interstitialAd.getAdPatternType()==2){//不处理视频插页广告
                                return;
                            }else if(adShowing){
                                return;
                            }
                            interstitialAd.showAsPopupWindow();
                            adShowing=true;
                        }
                    }
                    @Override
                    public void onVideoCached() {
                        // When the cached ad is no longer valid, a Tencent reward video is
                        // requested in its place, without touching fallbackUsed.
                        if(interstitialAd!=null&&interstitialAd.isValid()) {
                            if(adShowing){
                                return;
                            }
                            interstitialAd.showAsPopupWindow();
                            adShowing=true;
                        }else{
                            loadTencentRewardVideo();
                        }
                    }
                    @Override
                    public void onNoAD(AdError error) {
                        // Cleared so that a fallback ad or a later show on this instance is not
                        // blocked.
                        adShowing=false;
                        AppLog.logInfo("MyADAlert", String.format("onError, error code: %1$d, error msg: %2$s", error.getErrorCode(),
                                error.getErrorMsg()));
                        ADStatus status=AdConfig.getAdStatus();
                        // Hands off to the Google interstitial only when three conditions hold:
                        // the error code is not 3001, the current status allows Google, and this
                        // instance has made no earlier hand-off. The flag is set before loading so
                        // that a Google failure cannot start another round.
                        if(error.getErrorCode()!=3001&&status!=null&&status.isCreateGoogleAD()&&!fallbackUsed) {
                            AppLog.logInfo("加载激励视频失败,尝试加载弹框");
                            fallbackUsed=true;
                            loadGoogleInterstitial();
                        }
                    }
                    @Override
                    public void onADOpened() {

                    }
                    @Override
                    public void onADExposure() {

                    }
                    @Override
                    public void onADClicked() {//当广告点击时

                        // A click clears the guard, so another show on this instance is allowed
                        // afterwards.
                        adShowing=false;
                    }

                    @Override
                    public void onADLeftApplication() {

                    }
                    @Override
                    public void onADClosed() {//当广告被用户主动关闭时 触发回调
                        adShowing=false;

                    }

                    @Override
                    public void onRenderSuccess() {
                        AppLog.logInfo("渲染成功展示");
                        // Unlike the other show paths in this listener, this one neither checks
                        // nor sets adShowing.
                        if(interstitialAd!=null&&interstitialAd.isValid()) {
                            interstitialAd.showAsPopupWindow();
                        }
                    }

                    @Override
                    public void onRenderFail() {
                        adShowing=false;
                    }

                });

        // Requests muted autoplay in the ad and sound on the detail page, and limits videos to 5
        // to 60 seconds. All options are set before loadAD is called.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(true) // 静音自动播放
                .setAutoPlayPolicy(1) // 自动播放策略
                .setDetailPageMuted(false) // 详情页不静音
                .build();
        interstitialAd.setVideoOption(videoOption);
        interstitialAd.setMinVideoDuration(5); // 设置视频广告的最小时长，单位为秒
        interstitialAd.setMaxVideoDuration(60); // 设置视频广告的最大时长，单位为秒

        interstitialAd.loadAD();

    }

    /**
     * Full-screen Tencent variant. It reuses the interstitialAd field, shows through
     * showFullScreenAD from onADReceive, and starts with loadFullScreenAD rather than loadAD.
     */
    public void loadTencentFullScreen(){
        //全屏广告
        interstitialAd = new UnifiedInterstitialAD(hostActivity, "YOUR_GDT_FULLSCREEN_POS_ID", new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                AppLog.logInfo("广告加载成功 ！");
                // The field is read without a null check; this method assigned it before
                // loadFullScreenAD ran.
                if(interstitialAd.isValid()) {
                    if(adShowing){
                        return;
                    }
                    interstitialAd.showFullScreenAD(hostActivity);
                    adShowing=true;
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError error) {
                adShowing=false;
                AppLog.logInfo("MyADAlert", String.format("onError, error code: %1$d, error msg: %2$s", error.getErrorCode(),
                        error.getErrorMsg()));
                ADStatus status=AdConfig.getAdStatus();
                // Same hand-off rule as the interstitial: the code is not 3001, Google is allowed,
                // and no earlier hand-off has happened.
                if(error.getErrorCode()!=3001&&status!=null&&status.isCreateGoogleAD()&&!fallbackUsed) {
                    fallbackUsed=true;
                    AppLog.logInfo("腾讯弹框失败,加载谷歌");
                    loadGoogleInterstitial();
                }
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClicked() {//当广告点击时
                adShowing=false;

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {//当广告被用户主动关闭时 触发回调
                adShowing=false;
            }

            @Override
            public void onRenderSuccess() {
                AppLog.logInfo("渲染成功展示");
                if(interstitialAd!=null&&interstitialAd.isValid()) {
                    // Render success shows the ad as a popup window rather than full screen, and
                    // does not consult adShowing.
                    interstitialAd.showAsPopupWindow();
                }
            }

            @Override
            public void onRenderFail() {
                adShowing=false;
            }

        });

        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(true) // 静音自动播放
                .setAutoPlayPolicy(1) // 自动播放策略
                .setDetailPageMuted(false) // 详情页不静音
                .build();
        interstitialAd.setVideoOption(videoOption);
        interstitialAd.setMinVideoDuration(5); // 设置视频广告的最小时长，单位为秒
        interstitialAd.setMaxVideoDuration(60); // 设置视频广告的最大时长，单位为秒

        interstitialAd.loadFullScreenAD();

    }
    /**
     * Requests a Tencent reward video. Load completion only logs pricing and request data; the ad
     * is shown from onVideoCached.
     */
    public void loadTencentRewardVideo(){
        rewardAd = new RewardVideoAD(hostActivity, "YOUR_GDT_REWARD_VIDEO_POS_ID", new RewardVideoADListener() {
            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onADLoad() {
                // Type 0 also logs the video duration. Types other than 0 and 1 log nothing.
                if(rewardAd.getRewardAdType() == 0) {// 视频类激励广告
                    AppLog.logInfo("eCPMLevel = " + rewardAd.getECPMLevel() + ", ECPM: " + rewardAd.getECPM()
                            + " ,video duration = " + rewardAd.getVideoDuration()
                            + ", testExtraInfo:" + rewardAd.getExtraInfo().get("mp") + ", request_id:" + rewardAd.getExtraInfo().get("request_id"));
                }else if(rewardAd.getRewardAdType() == 1) {// 页面类激励广告
                    AppLog.logInfo("eCPMLevel = " + rewardAd.getECPMLevel() + ", ECPM: " + rewardAd.getECPM()
                            + ", testExtraInfo:" + rewardAd.getExtraInfo().get("mp") + ", request_id:" + rewardAd.getExtraInfo().get("request_id"));
                }
            }

            @Override
            public void onVideoCached() {
                AppLog.logInfo("MyADAlert", "缓存完成,执行展示");
                // Shows the ad only if it is unshown and still valid. Otherwise a fresh request
                // replaces rewardAd and goes through these same callbacks again.
                if(rewardAd!=null&&!rewardAd.hasShown()&&rewardAd.isValid()) {
                    if(adShowing){
                        return;
                    }
                    rewardAd.showAD(hostActivity); // 展示广告
                    adShowing=true;
                }else{
                    loadTencentRewardVideo();
                }
            }
            @Override
            public void onError(AdError error) {
                adShowing=false;
                AppLog.logInfo("MyADAlert",String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                        error.getErrorCode(), error.getErrorMsg()));
                ADStatus status=AdConfig.getAdStatus();
                // Same hand-off rule, here from the reward video to the Google interstitial.
                if(error.getErrorCode()!=3001&&status!=null&&status.isCreateGoogleAD()&&!fallbackUsed) {
                    AppLog.logInfo("加载激励视频失败,尝试加载弹框");
                    fallbackUsed=true;
                    loadGoogleInterstitial();
                }
            }

            @Override
            public void onADExpose() {
            }
            @Override
            public void onADShow() {
            }

            @Override
            public void onReward(Map<String, Object> map) {
            }
            @Override
            public void onADClick() {
                adShowing=false;
            }
            @Override
            public void onADClose() {
                adShowing=false;
            }
        }, false);
        rewardAd.loadAD();

    }

    /**
     * Builds a Google interstitial on the unit id from AdConfig.randomAdMobUnitId and shows it
     * from onAdLoaded. A failed load can hand off to a Tencent reward video.
     */
    public void loadGoogleInterstitial(){
        String adUnitId= AdConfig.randomAdMobUnitId();
        googleInterstitial = new com.google.android.gms.ads.InterstitialAd(hostActivity);
        googleInterstitial.setAdUnitId(adUnitId);
        googleInterstitial.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {//当广告已经成功加载时
                if(googleInterstitial.isLoaded()){//判断广告是否加载完成
                    if(adShowing){
                        return;
                    }
                    googleInterstitial.show();
                    adShowing=true;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adShowing=false;
                ADStatus status=AdConfig.getAdStatus();
                // Hands off when the error code is not 2, no hand-off has happened and the status
                // allows Tencent. Because fallbackUsed stays false here, the Tencent failure
                // handler decides whether the chain continues.
                if(errorCode!=2&&status!=null&&!fallbackUsed&&status.isCreateTXAD()){
                    AppLog.logInfo("谷歌弹框失败,尝试加载腾讯");
                    loadTencentRewardVideo();
                }
            }
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {//当广告关闭时
                adShowing=false;
            }
            @Override
            public void onAdLeftApplication() {
            }
        });
        // The listener is attached before loadAd, so the load result always reaches it.
        com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();
        googleInterstitial.loadAd(request);
    }
    /**
     * Takes the rewarded-video instance from MobileAds for hostActivity, registers a listener that
     * shows the ad once loaded, and then requests it.
     */
    public void loadGoogleRewarded() {
        googleRewardedAd = MobileAds.getRewardedVideoAdInstance(hostActivity);
        googleRewardedAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener(){
            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
                //获取激励奖励
            }
            @Override
            public void onRewardedVideoAdLoaded() {
                //当广告加载完成时
                if(googleRewardedAd.isLoaded()){
                    if(adShowing){
                        return;
                    }
                    googleRewardedAd.show();
                    adShowing=true;
                }
            }
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // Same hand-off condition as the Google interstitial, but adShowing is not cleared
                // on this failure path.
                ADStatus status=AdConfig.getAdStatus();
                if(errorCode!=2&&status!=null&&!fallbackUsed&&status.isCreateTXAD()){
                    AppLog.logInfo("谷歌弹框失败,尝试加载腾讯");
                    loadTencentRewardVideo();
                }
            }
            @Override
            public void onRewardedVideoAdOpened() {
            }
            @Override
            public void onRewardedVideoStarted() {
            }
            @Override
            public void onRewardedVideoAdClosed() {
                //广告关闭时
                adShowing=false;
            }
            @Override
            public void onRewardedVideoAdLeftApplication() {
            }
            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        googleRewardedAd.loadAd("YOUR_ADMOB_REWARDED_AD_UNIT_ID",new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    /**
     * Requests one TT interaction express ad. The ad has to render before it is shown, so showing
     * waits for onRenderSuccess.
     */
    public void loadTTInteractionAd(){
        //交互广告
        int adNum = 1;
        //广告位ID
        String codeId;
        // The slot id comes from AdConfig.TTInteractionAdIds. With a count of 1, only the first
        // returned ad is used.
        codeId=AdConfig.TTInteractionAdIds.nextId();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(adNum)
                .build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(hostActivity);
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // TT failures hand off to a Tencent format without checking the ad status.
                // fallbackUsed is set first, so Tencent's own failure handler will not hand off
                // again.
                if(!fallbackUsed) {
                    AppLog.logInfo("头条弹框失败,尝试加载腾讯:"+code+" "+message);
                    fallbackUsed = true;
                    loadTencentInterstitial();
                }
            }

            private TTNativeExpressAd express;
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty list ends the request quietly, with no hand-off.
                if(list == null || list.size() == 0){
                    return;
                }
                // Kept in a listener field so that the render callback below shows this same ad.
                express = list.get(0);
                express.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener(){
                    @Override
                    public void onAdClicked(View view, int i) {
                        adShowing=false;
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                        adShowing=false;
                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                        if(adShowing){
                            return;
                        }
                        express.showInteractionExpressAd(hostActivity);
                        adShowing=true;
                    }
                });
                // render() leads to onRenderSuccess or onRenderFail, and only success shows the
                // ad.
                express.render();
            }
        });
    }
    /**
     * Loads a TT full-screen video. The ad object arrives in onFullScreenVideoAdLoad and is shown
     * from the no-argument onFullScreenVideoCached, which relies on the load callback having
     * stored it first.
     */
    public void loadTTFullScreenVideo() {
        //全屏视频
        String codeId=AdConfig.TTFullScreenVideoAdIds.nextId();
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(hostActivity);
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if(!fallbackUsed) {
                    AppLog.logInfo("头条弹框失败,尝试加载腾讯:"+code+" "+message);
                    fallbackUsed = true;
                    // A full-screen failure falls back to the Tencent full-screen ad.
                    loadTencentFullScreen();
                }
            }

            TTFullScreenVideoAd fullScreenVideoAd;
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                // Stored for the cached callback; nothing is shown yet.
                fullScreenVideoAd = ttFullScreenVideoAd;
            }

            // This one-argument cached callback does nothing; the no-argument one below does the
            // showing.
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
            }
            @Override
            public void onFullScreenVideoCached() {
                if(adShowing){
                    return;
                }
                // The interaction listener is attached just before showing. adShowing becomes true
                // only when onAdShow reports the ad on screen, not here.
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        adShowing=true;
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        adShowing=false;
                    }

                    @Override
                    public void onAdClose() {
                        adShowing=false;
                    }

                    @Override
                    public void onVideoComplete() {
                        adShowing=true;
                    }

                    @Override
                    public void onSkippedVideo() {
                        adShowing=false;
                    }
                });
                fullScreenVideoAd.showFullScreenVideoAd(hostActivity);
            }
        });
    }
    /**
     * Loads a TT reward video in the same store-then-show-on-cache order as the full-screen
     * loader.
     */
    public void loadTTRewardVideo() {
        //激励视频
        String codeId=AdConfig.TTRewardVideoAdIds.nextId();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(hostActivity);
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if(!fallbackUsed) {
                    AppLog.logInfo("头条弹框失败,尝试加载腾讯:"+code+" "+message);
                    fallbackUsed = true;
                    // A reward-video failure falls back to the Tencent full-screen ad, not to a
                    // Tencent reward video.
                    loadTencentFullScreen();
                }
            }

            TTRewardVideoAd ad;
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                ad = ttRewardVideoAd;
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

            }
            @Override
            public void onRewardVideoCached() {
                if(adShowing){
                    return;
                }
                // Uses the ad stored by onRewardVideoAdLoad; the listener is attached before
                // showRewardVideoAd so the show callbacks reach it.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        adShowing=true;
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // Here a bar click keeps the flag set, whereas the TT full-screen listener
                        // clears it on the same event.
                        adShowing=true;
                    }

                    @Override
                    public void onAdClose() {
                        adShowing=false;
                    }

                    @Override
                    public void onVideoComplete() {
                        adShowing=true;
                    }

                    @Override
                    public void onVideoError() {
                        adShowing=false;
                    }

                    @Override
                    public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

                    }

                    @Override
                    public void onSkippedVideo() {
                        adShowing=false;
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {

                    }
                });
                ad.showRewardVideoAd(hostActivity);
            }
        });
    }
    /**
     * The constructor calls this only when toast is true and a network branch was taken.
     * hostActivity is its context.
     */
    public void showLoadingToast(){
        Toast.makeText(hostActivity,"感谢您的支持 广告加载中...",Toast.LENGTH_SHORT).show();
    }

}
