// Stand-in for the CSJ ad SDK's dislike callback (not the vendor's code).
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onCancel();

        void onSelected(int position, String value);
    }
}
