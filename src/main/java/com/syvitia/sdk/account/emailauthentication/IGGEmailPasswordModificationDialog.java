/*
 * Shows the password-change web page in an IGGWebViewer that is built anew on each show. The query
 * values come from the compat proxy, and the close-icon settings pass through to the viewer. The
 * viewer's close event is forwarded to the optional listener.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

public class IGGEmailPasswordModificationDialog {

    private static final String TAG = "EmailPasswordModification";

    private Context context;

    private IGGWebViewer webViewer;

    /**
     * Replace this before show to change where the query values come from; show reads them only
     * when building the URL.
     */
    private IGGEmailPasswordDialogCompatProxy compatProxy = new IGGEmailPasswordModificationDefaultCompatProxy();

    private IGGEmailPasswordDialogListener listener;

    private int closeIconVisible;
    /**
     * Left at 0 unless set; IGGWebViewer rejects 0 as an unknown drawable and keeps its own
     * default icon. closeIconVisible likewise defaults to 0, which is View.VISIBLE.
     */
    private int closeIconResId;

    public IGGEmailPasswordModificationDialog(Context context) {
        this.context = context;
    }

    public void setCompatProxy(IGGEmailPasswordDialogCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    public void setListener(IGGEmailPasswordDialogListener listener) {
        this.listener = listener;
    }

    public void setCloseIconVisible(int closeIconVisible) {
        this.closeIconVisible = closeIconVisible;
    }

    public void setCloseIconResId(int closeIconResId) {
        this.closeIconResId = closeIconResId;
    }

    public void show(){

        webViewer = new IGGWebViewer(context);

        webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);

        webViewer.setCancelable(true);

        webViewer.setUrl("https://passport.sdkvendor.example/game/change_password.php?signed_key=" + compatProxy.getAccessKey() + "&gameid=" + compatProxy.getGameId() + "&lang=" + compatProxy.getLang());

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
        // Dismissing runs the viewer's dismiss listener, which calls onClose on this dialog's
        // listener if one is set.
        if (webViewer != null && webViewer.isShowing()){
            webViewer.dismiss();
        }
    }
}
