/*
 * Shows the password-reset web page in a newly built IGGWebViewer each time show runs. The query
 * carries the language and game id from the compat proxy and no session key. Close-icon settings
 * pass through to the viewer, and its dismissal is reported to the optional listener.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

public class IGGEmailPasswordRetrieveDialog {

    private static final String TAG = "EmailPasswordRetrieve";

    private Context context;

    private IGGWebViewer webViewer;

    private IGGEmailPasswordDialogCompatProxy compatProxy = new IGGEmailPasswordRetrieveDefaultCompatProxy();

    private IGGEmailPasswordDialogListener listener;

    private int closeIconVisible;
    /**
     * Both are zero unless set. A visibility of 0 is View.VISIBLE, and a resource id of 0 fails
     * the drawable lookup in IGGWebViewer, leaving its default icon.
     */
    private int closeIconResId;

    public IGGEmailPasswordRetrieveDialog(Context context) {
        this.context = context;
    }

    public void setCompatProxy(IGGEmailPasswordDialogCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    public void setCloseIconVisible(int closeIconVisible) {
        this.closeIconVisible = closeIconVisible;
    }

    public void setCloseIconResId(int closeIconResId) {
        this.closeIconResId = closeIconResId;
    }

    public void setListener(IGGEmailPasswordDialogListener listener) {
        this.listener = listener;
    }

    /**
     * The proxy and close-icon settings are read here, so changing them afterward affects only the
     * next show. The listener is read only when the viewer closes.
     */
    public void show(){
        webViewer = new IGGWebViewer(context);

        webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);

        webViewer.setCancelable(true);

        webViewer.setUrl("https://passport.sdkvendor.example/game/reset_password.php?lang=" + compatProxy.getLang()+"&gameid="+compatProxy.getGameId());

        webViewer.setCloseIconVisible(closeIconVisible);

        webViewer.setCloseIconResId(closeIconResId);

        webViewer.setIGGWebViewerListener(new IGGWebViewer.IGGWebViewerListener() {
            @Override
            public void onClose() {
                if (listener != null){
                    listener.onClose();
                }
            }
        });

        webViewer.show();
    }

    public void close(){
        if (webViewer != null && webViewer.isShowing()){
            webViewer.dismiss();
        }
    }
}
