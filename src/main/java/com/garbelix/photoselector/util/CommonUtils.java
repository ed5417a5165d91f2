/*
 * Starts an activity with optional extras, and reads the display width in pixels.
 */
package com.garbelix.photoselector.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class CommonUtils {

    public static void launchActivity(Context context, Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(context, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A non-Activity context has no task to start into, so NEW_TASK is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static int getWidthPixels(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The width for the current orientation, in pixels.
        return metrics.widthPixels;
    }
}
