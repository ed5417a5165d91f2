package com.syvitia.sdk.account.emailauthentication;

/**
 * Told when a password web dialog is dismissed, whatever closed it.
 */
public interface IGGEmailPasswordDialogListener {

    /**
     * No result is passed; the listener only learns that the dialog has closed.
     */
    void onClose();
}
