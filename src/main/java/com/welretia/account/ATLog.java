/*
 * Writes debug messages to the Android log under one tag, but only after OpenLog has turned the
 * static flag on; the flag starts off.
 */
package com.welretia.account;

import android.util.Log;

/** The account module's log, off until OpenLog(true). */
public class ATLog {
    private static final String TAG = "ATLogin";
    private static boolean open = false;

    public static void OpenLog(Boolean Switch) {
        open = Switch;
    }

    public static void d(String msg) {
        if (open) {
            Log.d(TAG, msg);
        }
    }
}
