package com.garbelix.operations.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class WebViewUtils {

    /**
     * Opens the URL in the system browser.
     */
    public static void showURL(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}
