/*
 * Opens a chooser of mail apps with the recipient, subject and body filled in.
 */
package com.garbelix.sdk.utils.common.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class EmailUtils {

    /**
     * Lets the user pick any mail app, with the mail filled in.
     */
    public static void sendEmailWithAllApps(Context context, String title, String to, String content) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        Intent chooser = Intent.createChooser(intent, title);
        // Needed because the context may not be an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
