package com.welretia.sdk;

/** What the game hears of a rewarded video. */
public interface IAdsListener {
    void onAdsLoaded();

    void onAdsComplete();
}
