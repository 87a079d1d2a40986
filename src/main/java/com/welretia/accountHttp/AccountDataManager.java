package com.welretia.accountHttp;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the last login's data on the device. */
public class AccountDataManager {
    private static final String PREFS = "welretia_account";
    private static final String KEY = "login_data";

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void save(Context context, String data) {
        prefs(context).edit().putString(KEY, data).apply();
    }

    /** The saved data, or "" when none is saved. */
    public String load(Context context) {
        return prefs(context).getString(KEY, "");
    }

    public void DeleteData(Context context) {
        prefs(context).edit().remove(KEY).apply();
    }
}
