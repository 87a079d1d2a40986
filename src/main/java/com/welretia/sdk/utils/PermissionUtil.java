package com.welretia.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs a callback once the permissions are granted: at once when they are held, else after the
 * system's request, which PermissionActivity makes and whose answer it hands back.
 */
public class PermissionUtil {
    private static final String TAG = "PermissionUtil";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1001;
    private static PermissionRequestCallback pending;

    public interface PermissionRequestCallback {
        void granted();

        void denied();
    }

    /** permissions maps each permission to what it is for, which is logged for the user's support. */
    public static void withPermission(Activity context, String packageName, Map<String, String> permissions,
                                      PermissionRequestCallback callback) {
        List<String> missing = new ArrayList<>();
        for (Map.Entry<String, String> permission : permissions.entrySet()) {
            if (context.checkSelfPermission(permission.getKey()) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, packageName + " asks for " + permission.getKey() + ": " + permission.getValue());
                missing.add(permission.getKey());
            }
        }
        if (missing.isEmpty()) {
            callback.granted();
            return;
        }
        pending = callback;
        context.startActivity(new Intent(context, PermissionActivity.class)
                .putExtra(EXTRA_PERMISSIONS, missing.toArray(new String[0])));
    }

    /** Asks the system for the permissions and answers the pending callback with the user's choice. */
    public static class PermissionActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PermissionRequestCallback callback = pending;
            pending = null;
            finish();
            if (callback != null) {
                if (granted) {
                    callback.granted();
                } else {
                    callback.denied();
                }
            }
        }
    }
}
