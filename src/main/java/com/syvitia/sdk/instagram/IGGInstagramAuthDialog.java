/*
 * Shows an Instagram login page in a WebView inside a dialog and waits for a redirect to
 * IGGInstagramClient.callbackUrl. onCreate builds a vertical layout with a title bar over the
 * WebView and sizes it for the screen orientation. It then clears WebView cookies. The inner
 * client watches each navigation. A callback redirect yields the code via onComplete and a load
 * error yields onError; both close the dialog. A progress dialog is shown while each page loads
 * and dismissed when it finishes.
 */
package com.syvitia.sdk.instagram;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.sdk.utils.common.WebViewClientRecordException;
import com.syvitia.util.LogUtils;

public class IGGInstagramAuthDialog extends Dialog {
    private static final String TAG = "IGGInstagramAuthDialog";
    static final int DEFAULT_MODE = 4;
    static final int ALT_MODE = 2;
    /**
     * Width and height in dp for each orientation; onCreate converts them to pixels.
     */
    static final float[] landscapeSize = new float[]{460.0F, 260.0F};
    static final float[] portraitSize = new float[]{280.0F, 420.0F};
    static final FrameLayout.LayoutParams FILL_LAYOUT_PARAMS;
    private String url;
    private OAuthDialogListener listener;
    private ProgressDialog progressDialog;
    private WebView webView;
    private LinearLayout contentLayout;
    private TextView titleView;

    public IGGInstagramAuthDialog(Context context, String url, OAuthDialogListener listener) {
        super(context);
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.progressDialog = new ProgressDialog(this.getContext());
        // 1 is Window.FEATURE_NO_TITLE, so the progress dialog has no title bar.
        this.progressDialog.requestWindowFeature(1);
        this.progressDialog.setMessage("Loading...");
        this.contentLayout = new LinearLayout(this.getContext());
        // 1 is LinearLayout.VERTICAL; the title view is added first and so sits above the WebView.
        this.contentLayout.setOrientation(1);
        this.initTitleView();
        this.initWebView();
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        float density = this.getContext().getResources().getDisplayMetrics().density;
        float[] sizes;
        // Width strictly below height picks the portrait size; a square display uses the landscape
        // size.
        if (display.getWidth() < display.getHeight()) {
            sizes = portraitSize;
        } else {
            sizes = landscapeSize;
        }

        // Converts dp to pixels with +0.5 for rounding, e.g. density 2.0 in portrait gives
        // 280*2+0.5=560.5 → 560 by 420*2+0.5=840.5 → 840.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(sizes[0] * density + 0.5F), (int)(sizes[1] * density + 0.5F));
        this.addContentView(this.contentLayout, layoutParams);
        // Removes every cookie in the app's WebView cookie store, not only Instagram's.
        CookieSyncManager.createInstance(this.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private void initTitleView() {
        // Window features must be requested before content is added, which holds here because
        // addContentView runs later in onCreate.
        this.requestWindowFeature(1);
        this.titleView = new TextView(this.getContext());
        this.titleView.setText("Instagram");
        // -1 is opaque white and -16777216 is opaque black, giving white bold text on a black bar.
        this.titleView.setTextColor(-1);
        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        this.titleView.setBackgroundColor(-16777216);
        this.titleView.setPadding(6, 4, 4, 4);
        this.contentLayout.addView(this.titleView);
    }

    private void initWebView() {
        this.webView = new WebView(this.getContext());
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setWebViewClient(new AuthWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl(this.url);
        this.webView.setLayoutParams(FILL_LAYOUT_PARAMS);
        this.contentLayout.addView(this.webView);
    }

    static {
        // -1 is MATCH_PARENT in both directions, so the WebView fills the remaining space in the
        // layout.
        FILL_LAYOUT_PARAMS = new FrameLayout.LayoutParams(-1, -1);
    }

    public interface OAuthDialogListener {
        void onComplete(String code);

        void onError(String error);
    }

    private class AuthWebViewClient extends WebViewClientRecordException {
        private AuthWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d("IGGInstagramAuthDialog", "Redirecting URL " + url);
            // The code is the text between the first and second "=", e.g. "…?code=abc" gives
            // "abc"; returning true keeps the WebView from loading the callback URL.
            if (url.startsWith(IGGInstagramClient.callbackUrl)) {
                String[] ss = url.split("=");
                listener.onComplete(ss[1]);
                IGGInstagramAuthDialog.this.dismiss();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            LogUtils.d("IGGInstagramAuthDialog", "Page error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any page load error reports its description and closes the dialog, so no later
            // redirect is seen.
            listener.onError(description);
            IGGInstagramAuthDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.d("IGGInstagramAuthDialog", "Loading URL: " + url);
            super.onPageStarted(view, url, favicon);
            // Shown on each page start and dismissed in onPageFinished, so redirects show it again
            // for each hop.
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The page's own title replaces the initial "Instagram" text only when it is
            // non-empty.
            String title = webView.getTitle();
            if (title != null && title.length() > 0) {
                titleView.setText(title);
            }

            LogUtils.d("IGGInstagramAuthDialog", "onPageFinished URL: " + url);
            progressDialog.dismiss();
        }
    }
}
