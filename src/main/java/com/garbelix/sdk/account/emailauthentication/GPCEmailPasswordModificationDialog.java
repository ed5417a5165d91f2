/*
 * Opens a password-change web page in a GPCWebViewer dialog. Callers set the compat proxy,
 * listener and close icon through the setters, then call show(), which reads those values at that
 * moment to build the page address and configure the viewer. Setter calls made after show() affect
 * only the next show(), except the listener, which is read only when the close event fires.
 * close() dismisses the viewer from the latest show().
 */
package com.garbelix.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

import com.garbelix.sdk.utils.common.GPCConstant;
import com.garbelix.sdk.utils.modules.matcher.domain.IURLDomain;

public class GPCEmailPasswordModificationDialog {

    private static final String TAG = "EmailPasswordModification";

    /**
     * Static, so every instance shares the value GPCConstant.sIGXDomain held when this class was
     * initialised.
     */
    private static IURLDomain urlDomain = GPCConstant.sIGXDomain;
    private Context context;
    private GPCWebViewer webViewer;
    private GPCEmailPasswordDialogListener listener;
    /**
     * Defaults to the modification proxy, so show() works without setCompatProxy. The proxy
     * supplies the access key, game id and language for the address.
     */
    private GPCEmailPasswordDialogCompatProxy compatProxy = new GPCEmailPasswordModificationDefaultCompatProxy();

    /**
     * Both stay 0 unless their setters run before show().
     */
    private int closeIconVisible;
    private int closeIconResId;

    public GPCEmailPasswordModificationDialog(Context context) {
        this.context = context;
    }

    public void setCompatProxy(GPCEmailPasswordDialogCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    public void setListener(GPCEmailPasswordDialogListener listener) {
        this.listener = listener;
    }

    public void setCloseIconVisible(int visible) {
        closeIconVisible = visible;
    }

    public void setCloseIconResId(int resId) {
        closeIconResId = resId;
    }

    public void show() {
        // Each call creates a new viewer and replaces webViewer, so close() can reach only the
        // most recent one.
        webViewer = new GPCWebViewer(context);
        webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webViewer.setCancelable(true);
        // The proxy's access key, game id and language go into the query string as returned, with
        // no encoding applied here.
        String url = "https://passport." + urlDomain.domain()
                + "/game/change_password.php?signed_key=" + compatProxy.getAccessKey()
                + "&gameid=" + compatProxy.getGameId() + "&lang=" + compatProxy.getLang();
        webViewer.setUrl(url);
        webViewer.setCloseIconVisible(closeIconVisible);
        webViewer.setCloseIconResId(closeIconResId);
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
