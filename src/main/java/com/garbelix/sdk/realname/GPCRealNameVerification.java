/*
 * Runs real-name verification in two ways: as a full-screen web panel, or by submitting a name and
 * ID card straight to a service. showPanel builds the dialog and shows it at once. It then asks
 * compatProxy for a web SSO token and, on success, loads the verify page with that token, the user
 * id, the game id and the proxy's headers. submit also fetches the token first, then calls the
 * submit service and passes its outcome through unchanged. The panel, appearance and compatProxy
 * are shared across calls, so setAppearance and setRealNameVerificationCompatProxy only affect
 * calls made after them.
 */
package com.garbelix.sdk.realname;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenException;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.R;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.helper.RealNameVerification;
import com.garbelix.sdk.realname.service.VerificationSubmitListener;
import com.garbelix.sdk.utils.common.webview.CommonWebViewLayout;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.util.InsetsHelper;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationAppearance;

import java.util.HashMap;
import java.util.Map;

public class GPCRealNameVerification implements RealNameVerification {
    //设置默认proxy
    public GPCRealNameVerificationCompatProxy compatProxy =
            new GPCRealNameVerificationDefaultCompatProxy();
    public final static String logTag = "RealNameVerification";

    /**
     * Used in log lines so only the length of the ID card is recorded, never its digits; null
     * gives 0 and an 18-character string gives 18.
     */
    public static int getIdCardLength(String idCard) {
        return idCard == null ? 0 : idCard.length();
    }

    /**
     * Dialog that hosts the verification web page; the outer class creates, shows and dismisses
     * it.
     */
    public static final class RealNameVerificationPanel extends Dialog{
        public CommonWebViewLayout webViewLayout;
        public String ssoToken;
        public String gameId;
        public String userId;
        public IGGRealNameVerificationAppearance appearance;
        public RelativeLayout contentLayout;
        /**
         * The context must be an Activity or the cast throws ClassCastException; only this
         * constructor sets the owner activity that onCreate hands to CommonWebViewLayout.
         */
        public RealNameVerificationPanel(Context context){
            super(context, R.style.FullScreenDialogTheme);
            setOwnerActivity((android.app.Activity)context);
        }

        public RealNameVerificationPanel(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public RealNameVerificationPanel(Context context, int themeResId) {
            super(context, themeResId);
        }

        /**
         * Runs on the first show(), which comes from showLoading; it builds the web view, so
         * show(configuration, ...) can only load a page after this has run.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gpc_a_misc_real_name_verification_panel);
            contentLayout = findViewById(R.id.rl_content);

            //打开边到边模式
            InsetsHelper.enableEdgeToEdge(getWindow());
            webViewLayout = new CommonWebViewLayout(getOwnerActivity());
            contentLayout.addView(webViewLayout);
            webViewLayout.setWebViewState(new GPCWebViewLayout.WebViewState() {
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                }

                // Hides the back button after every page load, leaving the close button or
                // cancelling as the ways out.
                @Override
                public void onPageFinished(WebView view, String url) {
                    webViewLayout.setBackButtonHidden(true);
                }

                @Override
                public void shouldOverrideUrlLoading(WebView view, String url) {

                }

                // dismiss() fires the dismiss listener set in showPanel, which reports onClose to
                // the caller.
                @Override
                public void closeButtonClickListener() {
                    RealNameVerificationPanel.this.dismiss();
                }
            });
            // appearance is read here, so it must be set before the first show(); showLoading does
            // this by storing it first.
            if (appearance!=null){
                if (!TextUtils.isEmpty(appearance.getHeaderBackgroundColor())){
                    webViewLayout.setHeaderViewBackgroundColor(appearance.getHeaderBackgroundColor());
                }
                if (appearance.getBackBtnIcon()!= 0){
                    webViewLayout.setBackgroundResource(appearance.getBackBtnIcon());
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
        }
        /**
         * 显示Loading
         */
        public void showLoading(IGGRealNameVerificationAppearance realNameVerificationAppearance){
            // Stored before show() because show() triggers onCreate, which applies the header
            // color and icon from this field.
            appearance = realNameVerificationAppearance;
            show();
        }
        /**
         * 隐藏Loading
         */
        public void hideLoading(){}

        /**
         * 显示 Panel
         * */
        public void show(GPCConfiguration configuration, String ssoToken, String userId, String gameId, Map<String, String> headers){
            // Called only after a non-empty SSO token has arrived, while the panel is already on
            // screen.
            this.ssoToken = ssoToken;
            this.userId = userId;
            this.gameId = gameId;

            // The base address comes from the local config entry "verify".
            IURLMatcher matcher = ModulesManager.getLocalConfigManager().getWebUrl("verify");
            Map<String, String> reqHeader = new HashMap<>();
            reqHeader .put("x-gpc-ver","2.2");
            //拼接 common_webview_request_headers 参数
            reqHeader.putAll(headers);
            // For base B, token T, user U and game G, this loads B +
            // "/cn/user?sso_token=T&user_id=U&g_id=G".
            webViewLayout.loadUrl(
                    matcher.URL()+ "/cn/user?sso_token="+ssoToken+"&user_id="+userId+"&g_id="+gameId,reqHeader);
        }
    }
    public RealNameVerificationPanel panel;
    public IGGRealNameVerificationAppearance appearance;

    public GPCRealNameVerification(){
    }
    @Override
    public void setAppearance(IGGRealNameVerificationAppearance appearance) {
        this.appearance = appearance;
    }

    @Override
    public void showPanel(Context context, GPCVerificationPanelListener panelListener) {
        // A new panel is created on every call and replaces the one held in the field, so
        // closePanel only reaches the latest.
        panel = new RealNameVerificationPanel(context);
        panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        panel.setCancelable(true);
        // Fires on every dismissal, whether from the close button, a back-press cancel or
        // closePanel, and each time reports onClose.
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(panelListener != null)panelListener.onClose();
            }
        });
        // The dialog is shown before the token is known, so the user sees the panel while the
        // token request is pending.
        panel.showLoading(appearance);

        compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCSSOTokenException error, String ssoToken) {
                panel.hideLoading();
                // An empty or null token is reported as error "290105", and no page is loaded.
                if(TextUtils.isEmpty(ssoToken)){
                    if(panelListener != null)panelListener.onError(GPCException.exception("290105", null, null, error.getException()));
                    return;
                }
                // User id, game id and headers are read from the proxy at this moment, not when
                // showPanel was called.
                panel.show(GPCConfigurationManager.sharedInstance().configuration(), ssoToken, compatProxy.getUserId(), compatProxy.getGameId(), compatProxy.getCommonWebViewRequestHeaders());
            }
        });
    }

    @Override
    public void submit(String name, String idCard, GPCVerificationSubmitListener listener) {
        // Logs only whether a listener, a name and an ID card length exist, keeping personal data
        // out of logs.
        LogUtils.i(logTag, "submit enter, hasListener:" + (listener != null) + ", hasName:" + !TextUtils.isEmpty(name)
                + ", idCardLength:" + getIdCardLength(idCard));
        compatProxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCSSOTokenException ssoTokenError, String ssoToken) {
                LogUtils.d(logTag, "submit get web sso token complete, hasToken:" + !TextUtils.isEmpty(ssoToken));
                // With no listener, the service is never called, so the submission is dropped.
                if(listener == null){
                    LogUtils.d(logTag, "submit callback ignored because listener is null.");
                    return;
                }
                // A missing token is reported as error "290205" instead of calling the service.
                if(TextUtils.isEmpty(ssoToken)){
                    GPCException error = GPCException.exception("290205", null, null, ssoTokenError.getException());
                    LogUtils.e(logTag, "submit get web sso token failed, errorCode:" + error.getReadableUniqueCode());
                    listener.onResult(error, null);
                    return;
                }
                LogUtils.d(logTag, "submit service start, userId:" + compatProxy.getUserId() + ", gameId:" + compatProxy.getGameId()
                        + ", hasName:" + !TextUtils.isEmpty(name) + ", idCardLength:" + getIdCardLength(idCard));
                //调用sdk接口
                MiscFactory.getRealNameVerificationService().submit(ssoToken, compatProxy.getUserId(), compatProxy.getGameId(), name, idCard, new VerificationSubmitListener() {
                    @Override
                    public void onResult(GPCException error, GPCRealNameVerificationResult realNameVerificationResult) {
                        // The error check only chooses the log level; the error and result are
                        // forwarded to the caller unchanged either way.
                        if(error != null && error.isOccurred()){
                            LogUtils.e(logTag, "submit service failed, errorCode:" + error.getReadableUniqueCode());
                        }else{
                            LogUtils.d(logTag, "submit service success.");
                        }
                        listener.onResult(error, realNameVerificationResult);
                    }
                });
            }
        });
    }

    @Override
    public void requestState(GPCVerificationStateListener listener) {

        // Delegates entirely to the cache service with the current proxy; the state arrives only
        // through the listener.
        MiscFactory.getRealNameVerificationCacheService().checkCachedState(compatProxy, listener);
    }
    @Override
    public void closePanel(){
        // Dismisses only a panel that is visible, which still triggers the onClose callback set in
        // showPanel.
        if (panel != null && panel.isShowing()) {
            panel.dismiss();
        }
    }
    public void setRealNameVerificationCompatProxy(GPCRealNameVerificationCompatProxy realNameVerificationCompatProxy) {
        this.compatProxy = realNameVerificationCompatProxy;
    }
}
