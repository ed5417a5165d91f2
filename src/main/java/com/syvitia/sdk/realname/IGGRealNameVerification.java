/*
 * Shows a full-screen dialog that hosts the real-name verification web page, and passes
 * verification-state requests on to a cache service. showPanel first puts up the dialog with a
 * loading overlay and asks the compat proxy for a web SSO token. It then builds the page URL from
 * that token, the player ID and the game ID. Closing the dialog by any route reports onClose,
 * while a missing token reports onError. Both operations share the compat proxy, which can be
 * replaced before they are called.
 */
package com.syvitia.sdk.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.sdk.R;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.error.IGGRealNameErrorCode;
import com.syvitia.sdk.realname.helper.RealNameVerification;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.common.WebViewClientRecordException;
import com.syvitia.sdk.utils.factory.MiscFactory;

/**
 * Real-name authentication plugin
 * 
 */
public class IGGRealNameVerification implements  RealNameVerification {
    
    private static final String TAG = "RealNameVerification";
    protected RealNameVerificationPanel panel;
    /**
     * Defaults to session and configuration lookups; a proxy set through the setter is used by
     * every later requestState and showPanel call.
     */
    protected IGGRealNameVerificationCompatProxy compatProxy = new IGGRealNameVerificationDefaultCompatProxy();
    
    /**
     * @param compatProxy
     *            The adapter object
     */
    public void setRealNameVerificationCompatProxy (IGGRealNameVerificationCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    @Override
    public void requestState(final IGGVerificationStateListener callback) {

        // The proxy and callback are handed to the cache service unchanged, so the result reaches
        // the caller only through that service.
        MiscFactory.getRealNameVerificationCacheService().loadBackupState(compatProxy, callback);
    }

    @Override
    public void showPanel(Context context, final IGGVerificationPanelListener panelListener) {

        // A new dialog is built on every call and replaces the field, so closePanel only reaches
        // the most recent one.
        panel = new RealNameVerificationPanel(context);
        panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        panel.setCancelable(true);
        // Back-key cancel, a click on the back area and closePanel all end in dismiss, so this
        // listener is the single place onClose is raised.
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (panelListener != null) {
                    panelListener.onClose();
                }
            }
        });

        // showLoading calls show(), which runs onCreate and inflates the views. hideLoading and
        // show(String...) in the callback need those views, so this call must come first.
        panel.showLoading();
        compatProxy.getSSOTokenForWeb(new IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener() {
            @Override
            public void onComplete(IGGException exception, String ssoToken) {
                panel.hideLoading();
                // A null or empty token skips loading the page. The dialog stays up without
                // content while onError reports the SSO-token error code and passes the proxy's
                // exception along.
                if (!TextUtils.isEmpty(ssoToken)) {
                    panel.show(ssoToken, compatProxy.getIGGId(), compatProxy.getGameId());
                    return;
                }

                String error = IGGRealNameErrorCode.STATE_ERROR_FOR_SSO_TOKEN;
                if (panelListener != null) {
                    panelListener.onError(IGGException.exception(error, null, null, exception));
                }
            }
        });
    }

    @Override
    public void closePanel() {
        // Does nothing if no panel was ever shown or if it is already closed.
        if (panel != null && panel.isShowing()) {
            panel.dismiss();
        }
    }

    /**
     * Full-screen dialog using the platform default theme, holding a back area, a progress bar, a
     * loading overlay and a WebView.
     */
    protected static final class RealNameVerificationPanel extends Dialog implements View.OnClickListener{

        private String accessKey;
        private String iggId;
        private String gameId;

        private RelativeLayout backLayout;
        private RelativeLayout loadingLayout;
        private ProgressBar progressBar;
        private WebView webView;

        public RealNameVerificationPanel(Context context) {
            super(context, android.R.style.Theme);
            // The context must be an Activity, because this cast throws for any other Context.
            setOwnerActivity((Activity) context);
        }

        protected RealNameVerificationPanel(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public RealNameVerificationPanel(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.iggsdk_a_core_real_name_verification_panel);

            backLayout = (RelativeLayout) findViewById(R.id.rl_back);
            progressBar = (ProgressBar) findViewById(R.id.pb_web_content_load_progress);
            webView = (WebView) findViewById(R.id.wv_auth_content);
            loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);

            backLayout.setOnClickListener(this);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClientRecordException() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation loads inside this same WebView; returning true keeps the
                    // system from handing the link to another app.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar is hidden. Any lower value shows it again and sets it, e.g. a
                    // new page reporting 30 brings the bar back at 30.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });

            // The overlay starts visible on each creation and stays until hideLoading runs after
            // the token request.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        public void showLoading () {
            show();
        }

        public void hideLoading() {
            loadingLayout.setVisibility(View.GONE);
        }

        public void show(String accessKey, String iggId, String gameId) {
            this.accessKey = accessKey;
            this.iggId = iggId;
            this.gameId = gameId;
            // The host comes from the URL helper and the token, player ID and game ID are appended
            // as given, e.g. token abc, ID 7 and game 9 give host +
            // /cn/user?sso_token=abc&m_id=7&g_id=9.
            webView.loadUrl(IGGURLHelper.getVerfiyHost() + "/cn/user?sso_token=" + accessKey + "&m_id=" + iggId + "&g_id=" + gameId);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_back) {
                dismiss();
            }
        }
    }
}
