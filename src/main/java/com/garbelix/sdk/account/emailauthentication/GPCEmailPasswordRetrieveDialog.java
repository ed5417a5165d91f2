/*
 * Opens a password-reset web page in a GPCWebViewer dialog. The setters store the proxy, listener
 * and close-icon values, and show() reads them at call time to build the address and configure a
 * new viewer. close() dismisses that viewer if it is showing.
 */
package com.garbelix.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

import com.garbelix.sdk.utils.common.GPCConstant;
import com.garbelix.sdk.utils.modules.matcher.domain.IURLDomain;

public class GPCEmailPasswordRetrieveDialog {

    private static final String TAG = "EmailPasswordRetrieve";

    /**
     * Static, so every instance shares the domain GPCConstant.sIGXDomain held when this class was
     * initialised.
     */
    private static IURLDomain urlDomain = GPCConstant.sIGXDomain;
    private Context context;
    private GPCWebViewer webViewer;
    private int closeIconVisible;
    private int closeIconResId;
    private GPCEmailPasswordDialogListener listener;
    /**
     * Defaults to the retrieve proxy, so show() works without setCompatProxy.
     */
    private GPCEmailPasswordDialogCompatProxy compatProxy = new GPCEmailPasswordRetrieveDefaultCompatProxy();

    public GPCEmailPasswordRetrieveDialog(Context context) {
        this.context = context;
    }

    public void setCompatProxy(GPCEmailPasswordDialogCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    public void setCloseIconVisible(int visible) {
        closeIconVisible = visible;
    }

    public void setCloseIconResId(int resId) {
        closeIconResId = resId;
    }

    public void setListener(GPCEmailPasswordDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        // A new viewer is created on each call and replaces webViewer, so close() affects only the
        // latest one.
        webViewer = new GPCWebViewer(context);
        webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webViewer.setCancelable(true);
        // Unlike the change-password page, this address carries only the language and game id and
        // no access key.
        String url = "https://passport." + urlDomain.domain()
                + "/game/reset_password.php?lang=" + compatProxy.getLang()
                + "&gameid=" + compatProxy.getGameId();
        webViewer.setUrl(url);
        webViewer.setCloseIconVisible(closeIconVisible);//关闭按钮图标是否显示
        webViewer.setCloseIconResId(closeIconResId);//关闭按钮图标设置
        // The listener field is read when the viewer closes, so a listener set after show() still
        // receives onClose.
        webViewer.setIGGWebViewerListener(new GPCWebViewer.GPCWebViewerListener() {
            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        webViewer.show();
    }

    public void close() {
        if (webViewer != null && webViewer.isShowing()) {
            webViewer.dismiss();
        }
    }

}
