// Stand-in for the CSJ ad SDK's express banner (not the vendor's code): the banner is a solid
// placeholder, "广告" (a click is reported) beside "关闭" (the user's dislike).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TTNativeExpressAd {
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private Activity activity;
    private TTAdDislike.DislikeInteractionCallback dislike;

    TTNativeExpressAd(AdSlot slot) {
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.activity = activity;
        this.dislike = callback;
    }

    public void render() {
        if (activity == null) {
            listener.onRenderFail(null, "no activity", 40006);
            return;
        }
        final LinearLayout banner = new LinearLayout(activity);
        TextView ad = new TextView(activity);
        ad.setText("广告");
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.parseColor("#FFC107"));
        ad.setMinWidth((int) slot.expressWidth);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(banner, 1);
            }
        });
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dislike.onSelected(0, "不感兴趣");
            }
        });
        banner.addView(ad);
        banner.addView(close);
        // Success and show are both reported from inside render(), with height 0, before the
        // banner is attached anywhere; the CSJ SDK reports the rendered view's measured width and
        // height, and reports a show once the view is displayed.
        listener.onRenderSuccess(banner, slot.expressWidth, 0);
        listener.onAdShow(banner, 1);
    }
}
