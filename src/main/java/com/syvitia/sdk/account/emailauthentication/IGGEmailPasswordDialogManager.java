/*
 * Keeps at most one password-change dialog and one password-reset dialog. Each is created lazily
 * on first show with the given context and reused until closed. Show methods refresh the
 * close-icon visibility before showing. Close methods dismiss the dialog and drop it, so the next
 * show builds a fresh one. All methods are synchronized on the manager.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;

public class IGGEmailPasswordDialogManager {

    private static final String TAG = "EmailPasswordDialogManager";

    private static IGGEmailPasswordDialogManager instance;

    private IGGEmailPasswordModificationDialog modificationDialog;
    private IGGEmailPasswordRetrieveDialog retrieveDialog;

    /**
     * A dialog dismissed some other way, such as by its close area, stays held here. A later call
     * reuses it with its original context, and show builds a new viewer inside it.
     */
    public synchronized void showPasswordModificationDialog(Context context,int closeIconVisible){
        if (this.modificationDialog == null){
            this.modificationDialog = new IGGEmailPasswordModificationDialog(context);
        }
        this.modificationDialog.setCloseIconVisible(closeIconVisible);
        this.modificationDialog.show();
    }

    public synchronized void closePasswordModificationDialog(){
        if (this.modificationDialog != null){
            this.modificationDialog.close();
            this.modificationDialog = null;
        }
    }

    public synchronized void showPasswordRetrieveDialog(Context context,int closeIconVisible){
        if (this.retrieveDialog == null){
            this.retrieveDialog = new IGGEmailPasswordRetrieveDialog(context);
        }
        this.retrieveDialog.setCloseIconVisible(closeIconVisible);
        this.retrieveDialog.show();
    }

    public synchronized void closePasswordRetrieveDialog(){
        if (this.retrieveDialog != null) {
            this.retrieveDialog.close();
            this.retrieveDialog = null;
        }
    }

    public synchronized void closeActivedDialog(){
        closePasswordModificationDialog();

        closePasswordRetrieveDialog();
    }
}
