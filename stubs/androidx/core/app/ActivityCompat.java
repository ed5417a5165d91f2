/*
 * Stand-in for androidx.core:core's ActivityCompat (served only as an .aar from Google's
 * repository). Only the members this project calls; each hands on to the framework.
 */
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
