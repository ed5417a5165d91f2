/*
 * Holds the permission UI settings: default or custom UI mode, a flag for the no-asked
 * notification prompt, callbacks for custom media and notification UI, and four dialog
 * descriptions. The dialogs cover the request prompt and the prompt shown after a refusal, once
 * for media and once for notifications. Instances are made only through Builder, whose build()
 * fills every dialog the caller left unset with localized text and then copies all values across.
 * After building, the mode and the dialogs can still be changed through setters; the callbacks and
 * the flag cannot.
 */
package com.garbelix.operations.permision.ui;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.permision.listener.OnShowPermissionCustomMediaUI;
import com.garbelix.operations.permision.listener.OnShowPermissionCustomNotificationUI;
import com.garbelix.operations.utils.PackageHelperKt;

public class GPCPermissionUIConfiguration {
    private GPCPermissionUIMode permissionUIMode;
    /**
     * Defaults to true both here and in Builder; build() always overwrites it with the builder's
     * value.
     */
    private boolean noAskedNotificationUIEnable = true;

    private OnShowPermissionCustomMediaUI permissionCustomMediaUI;
    private OnShowPermissionCustomNotificationUI permissionCustomNotificationUI;

    /**
     * Non-null right after build(), because the builder supplies defaults, but the setters below
     * accept null.
     */
    private GPCPermissionDialogInfo mediaNoAskedDialog;
    private GPCPermissionDialogInfo mediaRequestDialog;
    private GPCPermissionDialogInfo notificationNoAskedDialog;
    private GPCPermissionDialogInfo notificationRequestDialog;

    public GPCPermissionDialogInfo getMediaNoAskedDialog() {
        return mediaNoAskedDialog;
    }

    public GPCPermissionDialogInfo getMediaRequestDialog() {
        return mediaRequestDialog;
    }

    public GPCPermissionDialogInfo getNotificationNoAskedDialog() {
        return notificationNoAskedDialog;
    }

    public GPCPermissionDialogInfo getNotificationRequestDialog() {
        return notificationRequestDialog;
    }

    public OnShowPermissionCustomMediaUI getPermissionCustomMediaUI() {
        return permissionCustomMediaUI;
    }

    public OnShowPermissionCustomNotificationUI getPermissionCustomNotificationUI() {
        return permissionCustomNotificationUI;
    }

    /**
     * Can be null if the builder was given UIMode(null).
     */
    public GPCPermissionUIMode getPermissionUIMode() {
        return permissionUIMode;
    }

    /**
     * True only for DEFAULT; CUSTOM or a null mode both give false.
     */
    public boolean isDefaultUI() {
        return permissionUIMode == GPCPermissionUIMode.DEFAULT;
    }

    public boolean isNoAskedNotificationUIEnable() {
        return noAskedNotificationUIEnable;
    }

    public void setMediaNoAskedDialog(GPCPermissionDialogInfo noAskedDialog) {
        this.mediaNoAskedDialog = noAskedDialog;
    }

    public void setMediaRequestDialog(GPCPermissionDialogInfo mediaRequestDialog) {
        this.mediaRequestDialog = mediaRequestDialog;
    }

    public void setNotificationNoAskedDialog(GPCPermissionDialogInfo notificationNoAskedDialog) {
        this.notificationNoAskedDialog = notificationNoAskedDialog;
    }

    public void setNotificationRequestDialog(GPCPermissionDialogInfo notificationRequestDialog) {
        this.notificationRequestDialog = notificationRequestDialog;
    }

    public void setPermissionUIMode(GPCPermissionUIMode permissionUIMode) {
        this.permissionUIMode = permissionUIMode;
    }

    /**
     * Private, so every instance comes from Builder.build() with its dialogs filled.
     */
    private GPCPermissionUIConfiguration() {
    }

    /**
     * Collects settings through chained calls; passing null to any of the four dialog-info setters
     * makes build() use the default text for that dialog.
     */
    public static class Builder {
        /**
         * DEFAULT unless UIMode() is called.
         */
        private GPCPermissionUIMode uiMode = GPCPermissionUIMode.DEFAULT;
        private boolean noAskedNotificationUIEnable = true;
        private OnShowPermissionCustomMediaUI permissionCustomMediaUI;
        private OnShowPermissionCustomNotificationUI permissionCustomNotificationUI;
        private GPCPermissionDialogInfo mediaNoAskedDialog;
        private GPCPermissionDialogInfo mediaRequestDialog;
        private GPCPermissionDialogInfo notificationNoAskedDialog;
        private GPCPermissionDialogInfo notificationRequestDialog;

        public Builder UIMode(GPCPermissionUIMode permissionUIMode) {
            this.uiMode = permissionUIMode;
            return this;
        }

        /**
         * Missing dialogs are written back into the builder's own fields. A second build() on the
         * same builder therefore reuses the first build's dialog texts and shares those dialog
         * objects between configurations.
         */
        public GPCPermissionUIConfiguration build() {
            GPCPermissionUIConfiguration configuration = new GPCPermissionUIConfiguration();

            // Texts are read from GPCI18NHelper at build time, so a language change later does not
            // update a built configuration.
            if (mediaRequestDialog == null) {
                //权限申请
                mediaRequestDialog = new GPCPermissionDialogInfo.Builder()
                        .title(String.format(GPCI18NHelper.getString("ops_a_request_permissions_dialog_title"), PackageHelperKt.getAppName(OperationsSDKApplication.sApplication)))
                        .message(GPCI18NHelper.getString("ops_a_request_permissions_dialog_message"))
                        .negativeBtnText(GPCI18NHelper.getString("ops_a_request_permissions_dialog_cancel"))
                        .positiveBtnText(GPCI18NHelper.getString("ops_a_request_permissions_dialog_ok"))
                        .build();
            }
            //权限被拒绝后的提示弹窗
            if (mediaNoAskedDialog == null) {
                // In the no-asked media dialog, both the title and the message templates are
                // formatted with the app name, while its buttons use the tip dialog's Known and
                // Go-to-settings keys.
                mediaNoAskedDialog = new GPCPermissionDialogInfo.Builder()
                        .title(String.format(GPCI18NHelper.getString("ops_a_request_permissions_tip_dialog_title"), PackageHelperKt.getAppName(OperationsSDKApplication.sApplication)))
                        .message(String.format(GPCI18NHelper.getString("ops_a_request_permissions_tip_dialog_message"), PackageHelperKt.getAppName(OperationsSDKApplication.sApplication)))
                        .negativeBtnText(GPCI18NHelper.getString("ops_a_request_permissions_tip_dialog_know"))
                        .positiveBtnText(GPCI18NHelper.getString("ops_a_request_permissions_tip_dialog_go_setting"))
                        .build();
            }

            // The notification dialogs use a fixed title and move the app-named template into the
            // message; for an app called Demo the message becomes "<title template with
            // Demo>\n<request message>".
            if (notificationRequestDialog == null) {
                //权限申请
                String text1 = String.format(GPCI18NHelper.getString("ops_a_request_notification_permissions_dialog_title"), PackageHelperKt.getAppName(OperationsSDKApplication.sApplication));
                // No app name is passed here, unlike the no-asked message below, which takes the
                // app name.
                String text2 = String.format(GPCI18NHelper.getString("ops_a_request_notification_permissions_dialog_message"));
                notificationRequestDialog = new GPCPermissionDialogInfo.Builder()
                        .title(GPCI18NHelper.getString("ops_a_request_notification_permissions_dialog_new_title"))
                        .message(text1 + "\n" + text2)
                        .negativeBtnText(GPCI18NHelper.getString("ops_a_request_permissions_dialog_cancel"))
                        .positiveBtnText(GPCI18NHelper.getString("ops_a_request_permissions_dialog_ok"))
                        .build();
            }
            //权限被拒绝后的提示弹窗
            if (notificationNoAskedDialog == null) {
                // Same first line as the request dialog; only the second line and the button texts
                // differ.
                String text1 = String.format(GPCI18NHelper.getString("ops_a_request_notification_permissions_dialog_title"), PackageHelperKt.getAppName(OperationsSDKApplication.sApplication));
                String text2 = String.format(GPCI18NHelper.getString("ops_a_request_notification_permissions_tip_dialog_message"), PackageHelperKt.getAppName(OperationsSDKApplication.sApplication));
                notificationNoAskedDialog = new GPCPermissionDialogInfo.Builder()
                        .title(GPCI18NHelper.getString("ops_a_request_notification_permissions_dialog_new_title"))
                        .message(text1 + "\n" + text2)
                        .negativeBtnText(GPCI18NHelper.getString("ops_a_request_permissions_tip_dialog_know"))
                        .positiveBtnText(GPCI18NHelper.getString("ops_a_request_permissions_tip_dialog_go_setting"))
                        .build();
            }

            // Values are copied field by field, including null callbacks when none were given.
            configuration.permissionUIMode = uiMode;
            configuration.noAskedNotificationUIEnable = noAskedNotificationUIEnable;
            configuration.permissionCustomMediaUI = permissionCustomMediaUI;
            configuration.permissionCustomNotificationUI = permissionCustomNotificationUI;
            configuration.mediaNoAskedDialog = mediaNoAskedDialog;
            configuration.mediaRequestDialog = mediaRequestDialog;
            configuration.notificationNoAskedDialog = notificationNoAskedDialog;
            configuration.notificationRequestDialog = notificationRequestDialog;
            return configuration;
        }

        /**
         * Stored as given; build() does not check that a callback exists when the mode is CUSTOM.
         */
        public Builder onShowCustomMediaUI(OnShowPermissionCustomMediaUI listener) {
            this.permissionCustomMediaUI = listener;
            return this;
        }

        public Builder onShowCustomNotificationUI(OnShowPermissionCustomNotificationUI listener) {
            this.permissionCustomNotificationUI = listener;
            return this;
        }

        /**
         * Stored and passed to the configuration unchanged; nothing in this class reads it except
         * its getter.
         */
        public Builder noAskedNotificationUIEnable(boolean enable) {
            this.noAskedNotificationUIEnable = enable;
            return this;
        }

        public Builder mediaRequestInfo(GPCPermissionDialogInfo dialogInfo) {
            this.mediaRequestDialog = dialogInfo;
            return this;
        }

        public Builder mediaNoAskedInfo(GPCPermissionDialogInfo dialogInfo) {
            this.mediaNoAskedDialog = dialogInfo;
            return this;
        }

        public Builder notificationRequestInfo(GPCPermissionDialogInfo dialogInfo) {
            this.notificationRequestDialog = dialogInfo;
            return this;
        }

        public Builder notificationNoAskedInfo(GPCPermissionDialogInfo dialogInfo) {
            this.notificationNoAskedDialog = dialogInfo;
            return this;
        }
    }
}
