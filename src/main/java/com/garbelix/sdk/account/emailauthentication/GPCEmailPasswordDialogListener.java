package com.garbelix.sdk.account.emailauthentication;

/**
 * Told when a password dialog has been closed.
 */
public interface GPCEmailPasswordDialogListener {
    /**
     * Carries no result, only that the dialog is gone.
     */
    void onClose();
}
