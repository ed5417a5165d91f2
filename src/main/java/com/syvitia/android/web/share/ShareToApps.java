/*
 * Shares text through the system chooser by wrapping it in an ACTION_SEND text/plain intent, and
 * returns false when there is no activity, nothing to share, or the chooser cannot be started.
 */
package com.syvitia.android.web.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.android.util.MLog;

/**
 * 分享文字和链接到其他应用
 */
public class ShareToApps {
    private static final String TAG = "ShareToApps";

    public static boolean share(Activity activity, String comment, String url) {
        if (activity == null || (TextUtils.isEmpty(comment) && TextUtils.isEmpty(url))) {
            return false;
        }
        // Joins with a single space when both parts are present: "hi" and "u" give "hi u"; if one
        // part is empty, only the other is sent.
        String text = TextUtils.isEmpty(comment) ? url : TextUtils.isEmpty(url) ? comment : comment + " " + url;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            // Exceptions from startActivity, such as ActivityNotFoundException, are logged and
            // turned into false.
            activity.startActivity(Intent.createChooser(intent, null));
            return true;
        } catch (Exception e) {
            MLog.e(TAG, "share " + e.getMessage());
            return false;
        }
    }
}
