/*
 * Shows a web page in a dialog docked to the bottom of the screen and destroys the web view when
 * the dialog is dismissed.
 */
package com.garbelix.sdk.utils.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page in a sheet along the bottom of the screen, three quarters of its height.
 */
public class BottomSheetWebDialog extends Dialog {

    private final WebView webView;

    public BottomSheetWebDialog(Activity activity) {
        super(activity);
        // Must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // On a 1920-pixel-tall screen this is 1920 * 3 / 4 = 1440 pixels.
            int height = activity.getResources().getDisplayMetrics().heightPixels * 3 / 4;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        // loadUrl must not be used after dismissal, because the web view is destroyed then.
        setOnDismissListener(dialog -> webView.destroy());
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
