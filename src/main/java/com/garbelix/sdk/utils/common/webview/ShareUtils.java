package com.garbelix.sdk.utils.common.webview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ShareUtils {

    /**
     * Offers the text (and the image URL, when there is one) to the apps that share text.
     */
    public static void share(Context context, String title, String content, String imageUrl) {
        // The image goes only as its URL on a new line, since the share type is plain text.
        String text = TextUtils.isEmpty(imageUrl) ? content : content + "\n" + imageUrl;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        // Needed because the context may not be an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
