package com.garbelix.operations.utils;

import android.content.Context;
import android.content.Intent;

public class IntentHelper {

    /**
     * The app's launcher intent, bringing an existing task to the front; null when the app has no
     * launcher activity.
     */
    public static Intent getAppLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK lets a non-activity context start it; RESET_TASK_IF_NEEDED brings an
            // existing task forward as the launcher would.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }
}
