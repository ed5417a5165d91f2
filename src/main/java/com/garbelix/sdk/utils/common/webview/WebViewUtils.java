/*
 * Opens a URL outside the app, in whichever app handles it.
 */
package com.garbelix.sdk.utils.common.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebViewUtils {

    /**
     * Opens the URL in the device's browser.
     */
    public static void showURL(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Lets a context that is not an activity start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
