/*
 * Shows an email password page in a dialog: the caller sets the URL, listener and close-button
 * options, then shows it, and onCreate builds the views, installs the clients and loads the URL
 * once. Navigation stays inside the WebView except for gpcsdk links, one of which dismisses the
 * dialog. A progress bar follows page loading, and every dismissal is reported to the listener.
 */
package com.garbelix.sdk.account.emailauthentication;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garbelix.sdk.R;
import com.garbelix.util.LogUtils;

/**
 * A dialog holding a WebView with an optional close button, for the email password pages. The URL
 * and close icon settings must be set before the first show, because onCreate reads them.
 */
public class GPCWebViewer extends Dialog implements View.OnClickListener {
    private static final String TAG = "GPCWebViewer";

    public interface GPCWebViewerListener {
        void onClose();
    }

    private RelativeLayout backLayout;
    private ImageView closeIcon;
    private ProgressBar progressBar;
    private WebView webView;

    private GPCWebViewerListener listener;
    private String url;
    /**
     * By default the close control is shown with the SDK's own close icon.
     */
    private int closeIconVisible = View.VISIBLE;
    private int closeIconResId = R.drawable.gpc_a_core_webviewer_close;

    public GPCWebViewer(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gpc_a_core_web_viewer);

        backLayout = findViewById(R.id.rl_back);
        closeIcon = findViewById(R.id.iv_back);
        progressBar = findViewById(R.id.pb_web_content_load_progress);
        webView = findViewById(R.id.wv_auth_content);

        // The visibility value applies to the whole back area, and that area, not the icon, takes
        // the clicks.
        backLayout.setVisibility(closeIconVisible);
        closeIcon.setBackgroundResource(closeIconResId);
        backLayout.setOnClickListener(this);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String uri) {
                Uri url = Uri.parse(uri);
                // gpcsdk links are never loaded; the page closes the dialog with
                // gpcsdk://account.emailauthentication/close_actived_dialog.
                if ("gpcsdk".equals(url.getScheme())) {
                    if ("account.emailauthentication".equals(url.getAuthority())
                            && "close_actived_dialog".equals(url.getPath().replace("/", ""))) {
                        dismiss();
                    }
                    return true;
                }
                view.loadUrl(uri);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so a later page load
                // brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // The listener field is read only at dismiss time, so a listener set after show is still
        // called; this covers the close button, the page's close link and a cancel.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // Loaded only here, and onCreate runs on the first show, so a URL set afterwards is not
        // loaded.
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_back) {
            dismiss();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIGGWebViewerListener(GPCWebViewerListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a View visibility constant such as View.GONE; like the URL it only takes effect if set
     * before the first show.
     */
    public void setCloseIconVisible(int closeIconVisible) {
        this.closeIconVisible = closeIconVisible;
    }

    /**
     * The id is kept only if the drawable loads; a bad id is logged and the previous icon stays.
     */
    public void setCloseIconResId(int closeIconResId) {
        try {
            getContext().getResources().getDrawable(closeIconResId);
            this.closeIconResId = closeIconResId;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }
}
