// Stand-in for the CSJ ad SDK's video player (not the vendor's code): a dialog with a "跳过" button
// that plays for PLAY_MILLIS and then ends by itself, unless the user skips it first.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

class VideoScreen {
    static final long PLAY_MILLIS = 15000;

    interface Player {
        void onShow();

        void onEnd();

        void onSkip();

        void onClose();
    }

    static void play(final Activity activity, final Player player) {
        TTAdNative.main.post(new Runnable() {
            @Override
            public void run() {
                final Dialog screen = new Dialog(activity);
                Button skip = new Button(activity);
                skip.setText("跳过");
                skip.setTextColor(Color.WHITE);
                skip.setBackgroundColor(Color.DKGRAY);
                screen.setContentView(skip);
                final Runnable end = new Runnable() {
                    @Override
                    public void run() {
                        // When the play time runs out, the screen closes itself and reports end
                        // and then close at once. In the CSJ SDK the ad stays open after the video
                        // completes, until the user closes it.
                        screen.dismiss();
                        player.onEnd();
                        player.onClose();
                    }
                };
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TTAdNative.main.removeCallbacks(end);
                        screen.dismiss();
                        player.onSkip();
                        player.onClose();
                    }
                });
                screen.show();
                player.onShow();
                TTAdNative.main.postDelayed(end, PLAY_MILLIS);
            }
        });
    }
}
