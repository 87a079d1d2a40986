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

    private static final int NO_CODE_ID = 40004;

    private static boolean hasCodeId(AdSlot slot) {
        return slot.codeId != null && !slot.codeId.isEmpty();
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        // Nothing is fetched here: success depends only on a non-empty code id, and the answer is
        // posted to the main looper, so it arrives only when a test idles that looper. The CSJ SDK
        // instead asks its ad server.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (hasCodeId(slot)) {
                    listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(slot)));
                } else {
                    listener.onError(NO_CODE_ID, "no code id");
                }
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (hasCodeId(slot)) {
                    listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                    listener.onFullScreenVideoCached();
                } else {
                    listener.onError(NO_CODE_ID, "no code id");
                }
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (hasCodeId(slot)) {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                    listener.onRewardVideoCached();
                } else {
                    listener.onError(NO_CODE_ID, "no code id");
                }
            }
        });
    }
}
