/*
 * Starts BrowserWebActivityForProcess with an explicit intent that carries either a details URL
 * and notice JSON or a topic id. Both launch paths take the same steps. A null context does
 * nothing. A context that is not an Activity gets a new-task flag. An Activity caller passes on
 * its orientation as an extra and gets a bottom-in, fade-out transition.
 */
package com.syvitia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.wegamers.sns.sdk.R;

/**
 * 在独立的WeGamers进程中运行的BrowserWebActivity
 */
public class BrowserWebActivityForProcess extends BrowserWebActivity {

    static void startBrowserWebActivity(Context context) {
        // Passes null for both extras, so the activity opens with no details URL and no notice
        // JSON.
        startBrowserWebActivity(context, null, null);
    }

    static void startBrowserWebActivity(Context context, String snsUrl, String jsonStr) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserWebActivityForProcess.class);
        intent.putExtra(EXTRA_SNS_DETAILS_URL, snsUrl);
        intent.putExtra(EXTRA_SNS_NOTICE_JSON, jsonStr);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK. Only an Activity has an orientation to hand on.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity) context));
        }
        context.startActivity(intent);
        // overridePendingTransition is called after startActivity so that it applies to this
        // launch.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
        }
    }

    /**
     * Opens the community topic in the separate WeGamers process; topicId is required.
     */
    public static void startBrowserWebActivity(Context context, String topicId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserWebActivityForProcess.class);
        intent.putExtra(EXTRA_SNS_TOPICID, topicId);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.putExtra(EXTRA_ACTIVITY_ORIENTATION, WeGamersUtil.getActivityOrientation((Activity) context));
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.fade_out);
        }
    }
}
