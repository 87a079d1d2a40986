/*
 * Reads the device's ANDROID_ID from the system's secure settings through the context's content
 * resolver.
 */
package com.welretia.sdk.utils;

import android.content.Context;
import android.provider.Settings;

public class GUtils {
    /** The device's ANDROID_ID. */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
