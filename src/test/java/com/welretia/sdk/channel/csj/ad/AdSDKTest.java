/*
 * Exercises the CSJ ad wrapper AdSDK under Robolectric with the SDK parameters Game sets up:
 * banners, interstitial full-screen videos and rewarded videos. AdSDK is a singleton whose ads
 * outlive a test, so setup clears its ad fields by reflection before Game.start(). Results come
 * from the activity's content view for banners, the latest dialog for a showing video, toasts,
 * IAdsListener events, and log messages under the analytics and CSJ tags counted by exact text.
 * Time moves only as the tests idle or advance the main looper.
 */
package com.welretia.sdk.channel.csj.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welretia.sdk.Game;
import com.welretia.sdk.IAdsListener;
import com.welretia.sdk.WelretiaSDK;
import com.welretia.sdk.utils.PermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The CSJ ads, run through AdSDK after WelretiaSDK.init as a game runs them. */
@RunWith(RobolectricTestRunner.class)
public class AdSDKTest {
    /**
     * Records listener callbacks in order, so a test can compare the whole sequence as one string.
     */
    private final List<String> adEvents = new ArrayList<>();
    private final IAdsListener adsListener = new IAdsListener() {
        @Override
        public void onAdsLoaded() {
            adEvents.add("loaded");
        }

        @Override
        public void onAdsComplete() {
            adEvents.add("complete");
        }
    };
    private Game game;

    @Before
    public void newProcess() throws Exception {
        // Nulling these three fields on the singleton drops any full-screen video, rewarded video
        // or banner container left by an earlier test. Each name must match a declared field of
        // AdSDK, or getDeclaredField throws.
        for (String name : new String[] {"mttFullVideoAd", "ttRewardVideoAd", "mBannerContainer"}) {
            Field field = AdSDK.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(AdSDK.getInstance(), null);
        }
        game = Game.start();
    }

    private void initAds() {
        // Granting READ_PHONE_STATE first lets initSDK go on without starting the permission
        // activity. Idling then runs the posted load callbacks so the ads are ready.
        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AdSDK.getInstance().initSDK(game.activity, WelretiaSDK.getInstance().getSDKParams());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup content() {
        return game.activity.findViewById(android.R.id.content);
    }

    /** The views in the content view: the game sets none, so these are the banners. */
    private List<View> banners() {
        List<View> banners = new ArrayList<>();
        // The content view is read again on each pass, so the list reflects the views at the time
        // of the call.
        for (int i = 0; i < content().getChildCount(); i++) {
            banners.add(content().getChildAt(i));
        }
        return banners;
    }

    /** Lets the video that is showing play to its end. */
    private void play() {
        // Sixteen seconds of looper time, enough in these tests for the showing video to reach its
        // end and report completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
    }

    /** The user presses "跳过" on the video that is showing. */
    private void skip() {
        // The first idle lets the video dialog appear, the first child of its content is the skip
        // control, and the last idle runs whatever the click posts.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog screen = ShadowDialog.getLatestDialog();
        ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int logged(String tag, String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Counts only messages equal to msg, so the same text logged twice counts 2.
            n += item.msg.equals(msg) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void initAsksForThePhoneStateAndPreloadsOnceGranted() {
        // Without the permission, initSDK starts PermissionUtil's activity. The test builds that
        // activity from the intent and checks that it asked for READ_PHONE_STATE. Until the
        // request is answered nothing loads, so showVideo only shows the not-loaded toast.
        AdSDK.getInstance().initSDK(game.activity, WelretiaSDK.getInstance().getSDKParams());
        Intent ask = shadowOf(game.activity).getNextStartedActivity();
        PermissionUtil.PermissionActivity system = Robolectric.buildActivity(PermissionUtil.PermissionActivity.class, ask).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(system).getLastRequestedPermission().requestedPermissions[0]);
        AdSDK.getInstance().showVideo(adsListener);
        assertEquals("请先加载视频广告", ShadowToast.getTextOfLatestToast());

        // Answering with a grant lets the preload run. After idling, showVideo reports loaded to
        // the listener.
        system.onRequestPermissionsResult(shadowOf(system).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        AdSDK.getInstance().showVideo(adsListener);
        assertEquals("[loaded]", adEvents.toString());
    }

    @Test
    public void bannerAtTheTopReplacedAndRemovedOnDislikeOrError() {
        initAds();
        AdSDK.getInstance().showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest child of the content view is the banner, centred at the top unless
        // CSJ_AD_BANNER_BOTTOM is set.
        View banner = banners().get(banners().size() - 1);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        int withBanner = banners().size();
        // A second showBanner replaces the first: the count stays the same, the old view is gone,
        // and the show event is logged twice.
        AdSDK.getInstance().showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(withBanner, banners().size());
        assertFalse(banners().contains(banner));
        assertEquals(2, logged("WelretiaAnalytics", "event: banner展示"));

        banner = banners().get(banners().size() - 1);
        ((ViewGroup) banner).getChildAt(1).performClick();   // 关闭: the user's dislike
        // The dislike removes the banner, so the count drops by one.
        assertEquals(withBanner - 1, banners().size());

        // This banner takes the count from withBanner - 1 back to withBanner. Clearing
        // CSJ_AD_BANNER and re-initialising makes the next load fail, and the count returning to
        // withBanner - 1 shows that the failure removed the shown banner and added none.
        AdSDK.getInstance().showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        Game.setting("CSJ_AD_BANNER", null);
        initAds();
        AdSDK.getInstance().showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(withBanner - 1, banners().size());
    }

    @Test
    public void bannerAtTheBottom() throws Exception {
        // Game restarted with CSJ_AD_BANNER_BOTTOM set to true.
        game = Game.start("CSJ_AD_BANNER_BOTTOM", "true");
        initAds();
        AdSDK.getInstance().showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        View banner = banners().get(banners().size() - 1);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
    }

    @Test
    public void interstitialShowsTheLoadedOneAndLoadsTheNext() {
        // Before initAds nothing is loaded, so this only shows a toast.
        AdSDK.getInstance().showInterstitial();
        assertEquals("请先加载插屏广告", ShadowToast.getTextOfLatestToast());
        initAds();
        // Load messages already logged by initAds are the baseline for the counts below.
        int loads = logged("WelretiaSDKCSJ", "全屏视频在加载");
        AdSDK.getInstance().showInterstitial();
        AdSDK.getInstance().showInterstitial();   // the shown one is used up
        play();
        // One play yields exactly one show event, one complete event and one more load, started
        // once the shown ad is used.
        assertEquals(1, logged("WelretiaAnalytics", "event: 插屏展示"));
        assertEquals(1, logged("WelretiaAnalytics", "event: 插屏完整展示"));
        assertEquals(loads + 1, logged("WelretiaSDKCSJ", "全屏视频在加载"));

        AdSDK.getInstance().showInterstitial();   // skipped: the next one loads too
        skip();
        // Skipping also starts a load, two past the baseline in all.
        assertEquals(loads + 2, logged("WelretiaSDKCSJ", "全屏视频在加载"));
    }

    @Test
    public void rewardedVideoCompletesOnceAndLoadsTheNext() {
        initAds();
        // The first showVideo uses the preloaded ad; the second finds none ready yet and shows a
        // toast.
        AdSDK.getInstance().showVideo(adsListener);
        AdSDK.getInstance().showVideo(adsListener);   // before the next one arrives
        assertEquals("请先加载视频广告", ShadowToast.getTextOfLatestToast());
        play();
        // Playing to the end gives loaded, then complete, once each.
        assertEquals("[loaded, complete]", adEvents.toString());

        AdSDK.getInstance().showVideo(adsListener);   // skipped: no reward, but the next one loads
        skip();
        AdSDK.getInstance().showVideo(adsListener);
        play();
        // The skipped video adds loaded but no complete; the next one adds both.
        assertEquals("[loaded, complete, loaded, loaded, complete]", adEvents.toString());

        Game.setting("CSJ_AD_VIDEO", null);   // a failed load marks the next one not ready
        initAds();
        AdSDK.getInstance().showVideo(adsListener);
        // This toast differs from the one shown when nothing has been loaded yet.
        assertEquals("广告未加载完成,请重新加载广告", ShadowToast.getTextOfLatestToast());
    }
}
