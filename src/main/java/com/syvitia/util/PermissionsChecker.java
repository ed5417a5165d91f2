/*
 * Checks runtime permissions for a context through ContextCompat.
 */
package com.syvitia.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {
    @SuppressWarnings("unused")
    private static final String TAG = "PermissionsChecker";

    /**
     * Returns true at the first denied permission; with no permissions passed the loop is skipped
     * and the result is false.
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
        // Only PERMISSION_DENIED counts as lacking; any other result counts as granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    public static boolean isWriteExternalStoragePermissionGranted(Context context) {
        return !PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
