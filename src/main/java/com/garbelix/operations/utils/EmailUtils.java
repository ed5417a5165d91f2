package com.garbelix.operations.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class EmailUtils {

    /**
     * Lets the user pick any mail app, with recipient, subject and body filled in.
     */
    public static void sendEmailWithAllApps(Activity activity, String title, String to, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
