/*
 * Decides foreground state by scanning the running processes ActivityManager reports for the one
 * whose name equals the package name.
 */
package com.syvitia.util.backgroundcheck;

import android.app.ActivityManager;
import android.content.Context;

import com.syvitia.util.LogUtils;

import java.util.List;

/**
 * Tells whether the app is in the foreground.
 */
public class SDKBackgroundUtil {
    private static final String TAG = "SDKBackgroundUtil";

    /**
     * True when this app's main process is running with foreground importance.
     */
    public static boolean isIGGSDKAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null process list is treated as background.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only an exact name match counts, so secondary processes whose names extend the
            // package name are skipped; no match at all also reads as background.
            if (packageName.equals(process.processName)) {
                // Only IMPORTANCE_FOREGROUND counts; visible or service importance reads as
                // background.
                boolean foreground = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                LogUtils.d(TAG, "importance:" + process.importance);
                return foreground;
            }
        }
        return false;
    }
}
