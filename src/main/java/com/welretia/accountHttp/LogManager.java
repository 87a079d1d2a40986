package com.welretia.accountHttp;

import android.util.Log;

/** The account HTTP module's log, off until OpenLog(true). */
public class LogManager {
    private static final String TAG = "WelretiaHttp";
    private static boolean open = false;

    public static void OpenLog(boolean Switch) {
        open = Switch;
    }

    public static void MLog(String msg) {
        if (open) {
            Log.d(TAG, msg);
        }
    }
}
