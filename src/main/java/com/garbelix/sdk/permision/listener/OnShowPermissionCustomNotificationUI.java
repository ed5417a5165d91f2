package com.garbelix.sdk.permision.listener;

import android.app.Activity;

/**
 * CUSTOM mode: the game shows its own notification permission UI and reports the user's answer
 * through the listener (positive continues, negative ends the request).
 */
public interface OnShowPermissionCustomNotificationUI {
    /**
     * Before the system asks for the permission.
     */
    void onShowRequestPermissionUI(Activity activity, OnPermissionDialogClickListener listener);

    /**
     * The permission was refused for good; positive opens the settings page.
     */
    void onShowToSettingPageUI(Activity activity, OnPermissionDialogClickListener listener);
}
