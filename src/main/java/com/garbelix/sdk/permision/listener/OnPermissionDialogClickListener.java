package com.garbelix.sdk.permision.listener;

import android.app.Dialog;

/**
 * The user's answer in a permission dialog; dialog is the dialog answered, or null for a custom
 * UI without one.
 */
public interface OnPermissionDialogClickListener {
    void negativeButtonClick(Dialog dialog);

    /**
     * Positive may lead to a further step (the system request or the settings page); negative
     * always ends the flow with false.
     */
    void positiveButtonClick(Dialog dialog);
}
