/*
 * Wraps an ad library's loader to serve banner, full-screen interstitial and rewarded video ads
 * for one host Activity through a single shared instance. initSDK must run first. It reads slot
 * IDs and layout settings from SDKParams and then asks for the phone-state permission. Only after
 * that permission is granted does it create the loader and preload one interstitial and one
 * rewarded video. The show methods post to the main thread and consume a cached ad, and the ad
 * callbacks request a new one after a video completes or is skipped. Banners are requested on
 * demand and attached to the Activity's content view once rendered, with show and click events
 * sent to the analytics plugin.
 */
package com.welretia.sdk.channel.csj.ad;

import android.Manifest;
import android.app.Activity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.IAdsListener;
import com.welretia.sdk.SDKParams;
import com.welretia.sdk.plugin.WelretiaAnalytics;
import com.welretia.sdk.utils.PermissionUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdSDK {
    private static final String TAG = "WelretiaSDKCSJ";
    /**
     * Holder idiom: the instance is built when getInstance first touches Holder, and class
     * initialisation guarantees it is built once.
     */
    private static class Holder {
        private static final AdSDK instance = new AdSDK();
    }
    private AdSDK() {}
    public static AdSDK getInstance() {
        return Holder.instance;
    }

    /**
     * Set true by the load and cached callbacks and false on load error, completion or skip;
     * showVideo shows only when this is true and ttRewardVideoAd is non-null.
     */
    boolean loaded = false;
    /**
     * Set by initSDK and used by every load, toast and view change, so any other public method
     * called before initSDK dereferences null.
     */
    private Activity context;
    private String bannerAdPosId;
    private String interstitialAdPosId;
    private String videoAdPosId;
    /**
     * Passed unchanged to the rewarded slot's setOrientation; the interstitial slot always uses a
     * fixed vertical orientation.
     */
    private int orientation;
    /**
     * Created only in initAd after the permission is granted; until then showBanner has no loader
     * to call.
     */
    private TTAdNative mTtAdNative;
    private TTNativeExpressAd mTTAd;
    /**
     * True places the banner at bottom centre, false at top centre.
     */
    boolean bannerPosition = false;
    /**
     * The banner view currently attached to the content view; replaced on each successful render
     * and removed on load error or dislike.
     */
    private View mBannerContainer;
    private TTFullScreenVideoAd mttFullVideoAd;
    private TTRewardVideoAd ttRewardVideoAd;
    /**
     * Replaced by each showVideo call, so reward completion is reported to the most recent caller
     * only.
     */
    private IAdsListener listener;

    /**
     * Parameters must be parsed before the permission callback reaches initAd, because the load
     * methods read the slot IDs and orientation.
     */
    public void initSDK(Activity context,SDKParams sdkParams){
        this.context = context;
        parseSDKParams(sdkParams);
        openPermissions();
    }

    private void openPermissions(){
        Log.d(TAG, "openPermissions");
        // One permission mapped to the display label that PermissionUtil receives with it.
        Map<String, String>  permissions = Collections.singletonMap(Manifest.permission.READ_PHONE_STATE,"读取电话");
        PermissionUtil.withPermission(context, context.getPackageName(), permissions, new PermissionUtil.PermissionRequestCallback() {
            @Override
            public void granted() {
                Log.d(TAG, "openPermissions -> granted");
                initAd();
            }

            @Override
            public void denied() {
                Log.d(TAG, "openPermissions -> denied");
                // Denial ends the whole process with status 0 instead of continuing without ads.
                System.exit(0);
            }
        });
    }

    private void initAd(){
        Log.d(TAG, "initAd");
        // The loader is bound to the Activity stored in initSDK.
        mTtAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // Both preloads only start requests; their ads arrive later through the listeners in
        // loadVideoAd and loadIntersAd.
        loadVideoAd();
        loadIntersAd();
        Log.d(TAG, "initAd end ");
    }

    private void parseSDKParams (SDKParams sdkParams) {
        this.bannerAdPosId = sdkParams.getString("CSJ_AD_BANNER");
        this.bannerPosition = sdkParams.getBoolean("CSJ_AD_BANNER_BOTTOM");       //banner广告位置
        this.interstitialAdPosId = sdkParams.getString("CSJ_AD_INTERSTITIAL");
        this.videoAdPosId = sdkParams.getString("CSJ_AD_VIDEO");       //视频广告ID(String)
        this.orientation = sdkParams.getInt("CSJ_VIDEO_ORIENTATION");
        Log.d(TAG, "bannerAdPosId: " + this.bannerAdPosId);
        Log.d(TAG, "interstitialAdPosId: " + this.interstitialAdPosId);
        Log.d(TAG, "videoAdPosId: " + this.videoAdPosId);
    }

    public void showBanner() {
        Log.d(TAG, "showBanner，" + this.bannerAdPosId);
        // The width is read on the calling thread and captured by the posted Runnable.
        Display display = context.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // Integer division happens before the float conversion, e.g. a 1081 px display gives 1081
        // / 4 = 270, then 270.0f; a height of 0 is passed with it below.
        float expressViewWidth = width /4 ;
        WelretiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(bannerAdPosId)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(640,320)
                        .setExpressViewAcceptedSize(expressViewWidth,0)
                        .setAdCount(1)
                        .build();

                // On error any banner currently shown is removed, so a failed request leaves no
                // banner on screen.
                mTtAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.d(TAG, "showBanner -> onError, " + code + " -message:" + message);
                        ViewGroup content = context.findViewById(android.R.id.content);
                        content.removeView(mBannerContainer);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        Log.d(TAG, "showBanner -> onNativeExpressAdLoad");
                        // A null or empty result returns silently and mTTAd keeps its previous
                        // value.
                        if (ads == null || ads.size() == 0) {
                            return;
                        }
                        // Only the first ad is used, matching setAdCount(1).
                        mTTAd = ads.get(0);
                        bindAdListener(mTTAd);
                        // render leads to onRenderSuccess or onRenderFail in bindAdListener; the
                        // view is attached only on success.
                        mTTAd.render();
                    }
                });
            }
        });
    }

    /**
     * Show and click events go to analytics, and a successful render swaps the rendered view into
     * the content view.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d(TAG, "广告被点击");
                WelretiaAnalytics.getInstance().event("banner点击",null);
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d(TAG, "广告已经展示");
                WelretiaAnalytics.getInstance().event("banner展示",null);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d(TAG, "广告渲染失败, " + code + " -msg: "  + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d(TAG, "广告渲染成功");
                // The old banner is removed before the new one is added, so repeated showBanner
                // calls keep at most one banner attached.
                if (mBannerContainer != null) {
                    ViewGroup content = context.findViewById(android.R.id.content);
                    content.removeView(mBannerContainer);
                }
                mBannerContainer = view;
                FrameLayout.LayoutParams mFrameParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                if (bannerPosition)
                    mFrameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                else
                    mFrameParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                // Gravity alone decides placement; the bottom margin stays 0.
                mFrameParams.bottomMargin = 0;
                // addContentView places the banner over the Activity's existing content instead of
                // reflowing it.
                context.addContentView(mBannerContainer, mFrameParams);
            }
        });
        // Dislike handling is bound to the same ad so the user can dismiss the banner.
        bindDislike(ad, false);
    }

    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        ad.setDislikeCallback(context, new TTAdDislike.DislikeInteractionCallback() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                ViewGroup content = context.findViewById(android.R.id.content);
                // Removes whatever banner is current in mBannerContainer, which may be newer than
                // the ad whose dialog fired.
                content.removeView(mBannerContainer);
            }
        });
    }

    /**
     * Nothing is loaded here; it relies on the ad preloaded by initAd or requested again after
     * completion or skip, and shows a toast when none is cached.
     */
    public void showInterstitial() {
        Log.d(TAG, "showInterstitial，" + this.interstitialAdPosId);
        WelretiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The cached ad is cleared after showing, so each loaded ad is shown only once.
                if (mttFullVideoAd != null) {
                    mttFullVideoAd.showFullScreenVideoAd(context);
                    mttFullVideoAd = null;
                } else {
                    Toast.makeText(context, "请先加载插屏广告", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Builds a portrait full-screen slot; called from initAd and from this listener after
     * completion or skip, which keeps at most one interstitial cached. onError only logs and
     * leaves the cache as it was.
     */
    private void loadIntersAd() {
        Log.d(TAG, "loadIntersAd");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(interstitialAdPosId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        mTtAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "showInterstitial -> onError, " + code + " -message:" + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.d(TAG, "全屏视频在加载");
                // The ad is cached before its interaction listener is set; both happen in this
                // callback.
                mttFullVideoAd = ad;
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "插屏视频广告展示");
                        WelretiaAnalytics.getInstance().event("插屏展示",null);
                    }
                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "插屏视频广告被点击");
                        WelretiaAnalytics.getInstance().event("插屏点击",null);
                    }
                    @Override
                    public void onAdClose() {
                        // Closing alone requests no new ad; only completion or skip does.
                        Log.d(TAG, "插屏视频广告完成关闭");
                    }
                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "插屏视频广告展示完成");
                        // A new interstitial is requested once one plays to the end or is skipped.
                        loadIntersAd();
                        WelretiaAnalytics.getInstance().event("插屏完整展示",null);
                    }
                    @Override
                    public void onSkippedVideo() {
                        Log.d(TAG, "跳过插屏视频广告");
                        loadIntersAd();
                    }
                });
            }
            @Override
            public void onFullScreenVideoCached() {
                Log.d(TAG, "全屏视频已经缓存");
            }
        });
    }

    /**
     * The listener is stored before posting so onRewardVerify can reach it; onAdsLoaded fires just
     * before the ad is shown.
     */
    public void showVideo(IAdsListener listener) {
        Log.d(TAG, "showVideo，" + this.videoAdPosId);
        this.listener = listener;
        WelretiaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Three outcomes: cached and loaded shows the ad; cached but not loaded shows a
                // toast and keeps the ad; nothing cached shows a different toast.
                if (ttRewardVideoAd != null) {
                    if (loaded){
                        listener.onAdsLoaded();
                        ttRewardVideoAd.showRewardVideoAd(context);
                        // Cleared so each rewarded ad is shown once; the next arrives from
                        // loadVideoAd after completion or skip.
                        ttRewardVideoAd = null;
                    }else{
                        Toast.makeText(context, "广告未加载完成,请重新加载广告", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "请先加载视频广告", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Rewarded slot with a fixed reward name, amount 3, user ID and media extra, and the
     * orientation read from SDKParams.
     */
    private void loadVideoAd() {
        Log.d(TAG, "loadVideoAd");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(videoAdPosId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)
                .setUserID("user")
                .setMediaExtra("media_extra")
                .setOrientation(orientation)
                .build();
        mTtAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                // An error clears loaded but leaves any cached ttRewardVideoAd in place.
                loaded = false;
                Log.d(TAG, "loadVideoAd -> onError code: " + code + " -message: " + message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // loaded is set here and again in onRewardVideoCached, so showVideo accepts the ad
                // as soon as this callback runs.
                loaded = true;
                ttRewardVideoAd = ad;
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "视频广告已经展示");
                        WelretiaAnalytics.getInstance().event("激励视频展示",null);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "视频广告被点击");
                        WelretiaAnalytics.getInstance().event("激励视频点击",null);
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "视频广告被关闭");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "视频广告播放完成");
                        // The flag is reset before the reload so showVideo refuses until the next
                        // ad arrives. A skipped video triggers the same reload.
                        loaded = false;
                        loadVideoAd();
                        WelretiaAnalytics.getInstance().event("激励视频完整展示",null);
                    }

                    @Override
                    public void onVideoError() {
                        Log.d(TAG, "视频广告展示错误");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Completion is reported only for a verified reward.
                        if (rewardVerify) {
                            // Uses the listener field, i.e. the one passed to the latest showVideo
                            // call.
                            listener.onAdsComplete();
                        }
                        Log.d(TAG, "onRewardVerify verify:" + rewardVerify + " amount:" + rewardAmount
                                + " name:" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        // This path sends no analytics event and calls no listener method.
                        loaded = false;
                        loadVideoAd();
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                Log.d(TAG, "缓存视频广告");
                // Sets the same flag as the load callback, so either order of the two callbacks
                // leaves loaded true.
                loaded = true;
            }
        });
    }
}
