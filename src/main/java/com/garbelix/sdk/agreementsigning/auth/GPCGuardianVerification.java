/*
 * Shows a full-screen dialog that loads a guardian verification web page, adding the current
 * session's SSO token and the game id to the URL. Callers either use the static helper, or call
 * setParams (and optionally setGuardianVerificationCompatProxy) and then showPanel. The params
 * object supplies the URL, the header color and the listener that hears onShow and onClosed.
 * showPanel opens the dialog first, so that its onCreate builds the web view, and only then loads
 * the URL into it. closePanel dismisses the most recently shown panel.
 */
package com.garbelix.sdk.agreementsigning.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCWebViewLayout;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.misc.R;
import com.garbelix.sdk.utils.common.webview.CommonWebViewLayout;
import com.garbelix.util.InsetsHelper;

import java.util.HashMap;

public class GPCGuardianVerification implements GuardianVerification {
    public static final String TAG = "GPCGuardianVerification";
    /**
     * Replaced on each showPanel call, so closePanel only reaches the latest panel.
     */
    public GPCGuardianVerificationPanel panel;
    public GPCGuardianVerificationParams params;
    /**
     * Supplies the game id and user id at show time; a replacement takes effect only if set before
     * showPanel.
     */
    public GPCGuardianVerificationCompatProxy compatProxy = new GPCGuardianVerificationDefaultCompatProxy();

    /**
     * Builds params with a fixed header color, the given URL and the listener, then shows a new
     * instance at once; context must be an Activity.
     */
    public static void showGuardianVerificationPanel(Context context, String url, GPCGuardianVerificationPanelListener listener) {
        GPCGuardianVerificationParams params = new GPCGuardianVerificationParams();
        params.setHeaderBackgroundColor("#EEEEEE");
        params.setUrl(url);
        params.setListener(listener);
        GPCGuardianVerification verification = new GPCGuardianVerification();
        verification.setParams(params);
        verification.showPanel(context);
    }
    @Override
    public void closePanel() {
        // Dismissing fires the dismiss listener set in showPanel, so the caller's onClosed also
        // runs here.
        if (panel != null && panel.isShowing()) {
            panel.dismiss();
        }
    }

    @Override
    public void setGuardianVerificationCompatProxy(GPCGuardianVerificationCompatProxy proxy) {
        compatProxy = proxy;
    }

    @Override
    public void setParams(GPCGuardianVerificationParams params) {
        this.params = params;
    }

    /**
     * setParams must come first: params is dereferenced here, by the dialog listeners and when the
     * URL is built.
     */
    @Override
    public void showPanel(Context context) {
        // The panel constructor casts context to Activity, so any other Context throws
        // ClassCastException.
        panel = new GPCGuardianVerificationPanel(context);
        panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A back press cancels the dialog, which dismisses it and so also reaches onClosed.
        panel.setCancelable(true);
        panel.setOnDismissListener(dialog -> {
            if (params.getListener() != null) {
                params.getListener().onClosed();
            }
        });
        panel.setOnShowListener(dialog -> {
            if (params.getListener() != null)
                params.getListener().onShow();
        });
        // showLoading stores params and calls Dialog.show(); the first show runs onCreate, which
        // reads params for the header and creates webViewLayout, so this must come before
        // panel.show below.
        panel.showLoading(params);
        // Stays empty when no session exists, which gives an empty sso_token value in the URL.
        String token = "";
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        if (null != session) {
            token = session.getWebSSOToken();
        }

        panel.hideLoading();
        panel.show(
                GPCConfigurationManager.sharedInstance().configuration(),
                token,
                compatProxy.getUserId(),
                compatProxy.getGameId()
        );
    }

    /**
     * Dialog that hosts a CommonWebViewLayout inside rl_content; the web view exists only after
     * onCreate has run.
     */
    public static final class GPCGuardianVerificationPanel extends Dialog {

        public GPCGuardianVerificationParams params;
        public CommonWebViewLayout webViewLayout;
        public RelativeLayout contentLayout;

        public GPCGuardianVerificationPanel(Context context) {
            super(context, R.style.FullScreenDialogTheme);
            setOwnerActivity((Activity) context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gpc_a_misc_guardian_verification_panel);

            contentLayout = findViewById(R.id.rl_content);

            InsetsHelper.enableEdgeToEdge(getWindow());

            webViewLayout = new CommonWebViewLayout(getOwnerActivity());
            contentLayout.addView(webViewLayout);
            // Only the close button is handled; the load, error and override callbacks do nothing.
            webViewLayout.setWebViewState(new GPCWebViewLayout.WebViewState() {
                @Override
                public void shouldOverrideUrlLoading(WebView view, String url) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                }

                @Override
                public void closeButtonClickListener() {
                    GPCGuardianVerificationPanel.this.dismiss();
                }
            });
            // params is null if the dialog was shown without showLoading, and then the default
            // header styling stays.
            if (params != null) {
                if (!TextUtils.isEmpty(params.getHeaderBackgroundColor()))
                    webViewLayout.setHeaderViewBackgroundColor(params.getHeaderBackgroundColor());
                // An icon id of 0 means none is applied.
                if (params.getBackBtnIcon() != 0)
                    webViewLayout.setBackgroundResource(params.getBackBtnIcon());
            }
        }

        /**
         * Relies on showLoading having run first, so that both params and webViewLayout are set.
         */
        public void show(GPCConfiguration configuration, String token, String paramsUserId, String paramsGameId) {

            HashMap<String, String> headers = new HashMap<>();
            // Example: URL "U", token "T" and game id "G" produce "U?sso_token=T&game_id=G".
            String url = params.getUrl() + "?sso_token="+token+"&game_id="+paramsGameId;
            webViewLayout.loadUrl(url, headers);
        }

        /**
         * params is stored before show() so that onCreate can read it.
         */
        public void showLoading(GPCGuardianVerificationParams params) {
            this.params = params;
            show();
        }

        public void hideLoading() {
        }
    }
}
