package com.welretia.sdk.plugin;

import android.util.Log;

import java.util.Map;

/** Logs the SDK's events; no analytics service is joined in this project. */
public class WelretiaAnalytics {
    private static final WelretiaAnalytics instance = new WelretiaAnalytics();

    public static WelretiaAnalytics getInstance() {
        return instance;
    }

    public void event(String name, Map<String, String> params) {
        Log.i("WelretiaAnalytics", "event: " + name + (params == null ? "" : " " + params));
    }
}
