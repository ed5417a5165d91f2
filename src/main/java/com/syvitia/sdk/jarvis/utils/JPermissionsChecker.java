/*
 * Reports whether any of the given runtime permissions is currently denied to the context.
 */
package com.syvitia.sdk.jarvis.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Permission Detection Tool
 *
 */
public class JPermissionsChecker {

    private static final String TAG = "PermissionsChecker";

    /**
     * Stops at the first denied permission; an empty argument list returns false.
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean lacksPermission(Context context, String permission) {
        // A permission counts as lacking only when the check returns PERMISSION_DENIED.
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }
}
