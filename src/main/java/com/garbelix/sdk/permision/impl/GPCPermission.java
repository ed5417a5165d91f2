package com.garbelix.sdk.permision.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission basics. It remembers which permissions were asked for once, since the system
 * gives no other way to tell "never asked" from "refused for good".
 */
public class GPCPermission {

    /**
     * Preferences file of asked-once flags, keyed by permission name; clearing the app's data
     * makes a permission refused for good read as never asked.
     */
    private static final String STORE = "gpc_permission_state";

    public boolean hasPermission(Context context, String permission) {
        // 23 is Android 6.0; below it, permissions are granted at install, so every check passes.
        return Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity activity, String permission, int requestCode) {
        // The flag is written before the request, so isPermanentlyDenied sees it even if the
        // process ends while the system dialog is open.
        activity.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putBoolean(permission, true).apply();
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Asked before, refused, and the system no longer shows its own dialog.
     */
    public boolean isPermanentlyDenied(Activity activity, String permission) {
        SharedPreferences store = activity.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        // The stored flag is needed because shouldShowRequestPermissionRationale is also false for
        // a permission never asked.
        return !hasPermission(activity, permission)
                && store.getBoolean(permission, false)
                && !activity.shouldShowRequestPermissionRationale(permission);
    }
}
