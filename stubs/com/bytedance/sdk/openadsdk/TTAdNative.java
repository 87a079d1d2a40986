// Stand-in for the CSJ ad SDK's loader (not the vendor's code): a load with a code id succeeds and
// one without calls onError; the answer comes later on the main thread, as from the network.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    static final Handler main = new Handler(Looper.getMainLooper());

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private static boolean refused(final AdSlot slot, final NativeExpressAdListener banner,
                                   final FullScreenVideoAdListener full, final RewardVideoAdListener reward) {
        if (slot.codeId != null && !slot.codeId.isEmpty()) {
            return false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                String message = "no code id";
                if (banner != null) banner.onError(40004, message);
                if (full != null) full.onError(40004, message);
                if (reward != null) reward.onError(40004, message);
            }
        });
        return true;
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        if (!refused(slot, listener, null, null)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(slot)));
                }
            });
        }
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        if (!refused(slot, null, listener, null)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                    listener.onFullScreenVideoCached();
                }
            });
        }
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        if (!refused(slot, null, null, listener)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                    listener.onRewardVideoCached();
                }
            });
        }
    }
}
