/*
 * Holds how the permission flow presents itself: a UI mode, a flag for the no-asked prompt,
 * request and no-asked dialog texts for both notification and media permissions, and optional
 * custom-UI callbacks for each. Instances come from the nested Builder. Its build() replaces any
 * dialog left null with localized defaults that include the app name from the base application,
 * then copies all fields across. After building, only the mode and the four dialogs have setters;
 * the flag and the callbacks stay as built.
 */
package com.garbelix.sdk.permision.ui;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.sdk.permision.GPCPackageHelperKt;
import com.garbelix.sdk.permision.listener.OnShowPermissionCustomMediaUI;
import com.garbelix.sdk.permision.listener.OnShowPermissionCustomNotificationUI;
import com.garbelix.util.backgroundcheck.GPCBaseApplication;

public class GPCPermissionUIConfiguration {
    /*
       * 顯示哪一種UI 模式
       */
    private GPCPermissionUIMode permissionUIMode;

    /**
     * true 表示顯示「未詢問」提示視窗
     */
    private boolean noAskedNotificationUIEnable = true;

    /*
     * UI Resource
     */

    /**
     * notification未詢問對話框
     */
    private GPCPermissionDialogInfo notificationNoAskedDialog;
    /**
     * notification詢問對話框
     */
    private GPCPermissionDialogInfo notificationRequestDialog;
    /**
     * Media未詢問對話框
     */
    private GPCPermissionDialogInfo mediaNoAskedDialog;
    /**
     * Media詢問對話框
     */
    private GPCPermissionDialogInfo mediaRequestDialog;
    /**
     * 自訂UI Notification
     */
    private OnShowPermissionCustomNotificationUI permissionCustomNotificationUI;
    /**
     * 自訂UI Media
     */
    private OnShowPermissionCustomMediaUI permissionCustomMediaUI;

    /*
     * Getter
     */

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

    public GPCPermissionUIMode getPermissionUIMode() {
        return permissionUIMode;
    }

    public boolean isNoAskedNotificationUIEnable() {
        return noAskedNotificationUIEnable;
    }

    /**
     * Returns true only for DEFAULT. CUSTOM gives false, and so does a null mode, which
     * UIMode(null) or setPermissionUIMode(null) would leave.
     */
    public boolean isDefaultUI() {
        return permissionUIMode == GPCPermissionUIMode.DEFAULT;
    }

    /*
     * Setter
     */

    public void setMediaNoAskedDialog(GPCPermissionDialogInfo mediaNoAskedDialog) {
        this.mediaNoAskedDialog = mediaNoAskedDialog;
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

    /**
     * Changes the mode on this instance only; dialogs and callbacks are untouched, so switching to
     * CUSTOM here keeps whatever callbacks the builder had, possibly null.
     */
    public void setPermissionUIMode(GPCPermissionUIMode permissionUIMode) {
        this.permissionUIMode = permissionUIMode;
    }

    /**
     * Private, so instances come through build(), which fills in any missing dialog first.
     */
    private GPCPermissionUIConfiguration() {}

    /**
     * Starts in DEFAULT mode with the no-asked prompt enabled and every dialog and callback null;
     * each setter returns the builder for chaining.
     */
    public static class Builder {
        /*
         * 顯示哪一種UI 模式
         */
        private GPCPermissionUIMode uiMode = GPCPermissionUIMode.DEFAULT;

        /**
         * true 表示顯示「未詢問」提示視窗
         */
        private boolean noAskedNotificationUIEnable = true;

        /*
         * UI Resource
         */

        /**
         * notification未詢問對話框
         */
        private GPCPermissionDialogInfo notificationNoAskedDialog;
        /**
         * notification詢問對話框
         */
        private GPCPermissionDialogInfo notificationRequestDialog;
        /**
         * Media未詢問對話框
         */
        private GPCPermissionDialogInfo mediaNoAskedDialog;
        /**
         * Media詢問對話框
         */
        private GPCPermissionDialogInfo mediaRequestDialog;
        /**
         * 自訂UI Notification
         */
        private OnShowPermissionCustomNotificationUI permissionCustomNotificationUI;
        /**
         * 自訂UI Media
         */
        private OnShowPermissionCustomMediaUI permissionCustomMediaUI;

        /**
         * A null mode is accepted and stored as is, and the built configuration then reports
         * isDefaultUI() as false.
         */
        public Builder UIMode(GPCPermissionUIMode mode) {
            this.uiMode = mode;
            return this;
        }

        /**
         * Defaults are written into the builder's own fields, not just into the new configuration.
         * A second build() from the same builder therefore reuses the dialog objects and texts
         * looked up during the first build instead of reading the resources again.
         */
        public GPCPermissionUIConfiguration build() {
            GPCPermissionUIConfiguration configuration = new GPCPermissionUIConfiguration();

            // Media request default: the title is the request pattern formatted with the app name,
            // and the message and buttons are plain lookups (cancel as negative, OK as positive).
            if (mediaRequestDialog == null) {
                mediaRequestDialog =
                        new GPCPermissionDialogInfo
                                .Builder()
                            .title(String.format(
                                    GPCI18NHelper.getString("gpc_a_request_permissions_dialog_title"),
                                    GPCPackageHelperKt.getAppName(GPCBaseApplication.getBaseApplication())
                                    )
                            )
                            .message(
                                    GPCI18NHelper.getString("gpc_a_request_permissions_dialog_message")
                            )
                            .negativeBtnText(
                                    GPCI18NHelper.getString("gpc_a_request_permissions_dialog_cancel")
                            )
                            .positiveBtnText(
                                    GPCI18NHelper.getString("gpc_a_request_permissions_dialog_ok")
                            )
                        .build();

            }

            // Media no-asked default: both title and message are formatted with the app name, and
            // the buttons are the acknowledge text (negative) and the go-to-settings text
            // (positive).
            if (mediaNoAskedDialog == null) {
                mediaNoAskedDialog =
                        new GPCPermissionDialogInfo
                                .Builder()
                                .title(
                                        String.format(
                                                GPCI18NHelper.getString("gpc_a_request_permissions_tip_dialog_title"),
                                                GPCPackageHelperKt.getAppName(GPCBaseApplication.getBaseApplication())
                                        )
                                )
                                .message(
                                        String.format(
                                                GPCI18NHelper.getString("gpc_a_request_permissions_tip_dialog_message"),
                                                GPCPackageHelperKt.getAppName(GPCBaseApplication.getBaseApplication())
                                            )
                                )
                                .negativeBtnText(
                                        GPCI18NHelper.getString("gpc_a_request_permissions_tip_dialog_know")
                                )
                                .positiveBtnText(
                                        GPCI18NHelper.getString("gpc_a_request_permissions_tip_dialog_go_setting")
                                )
                        .build();
            }

            // The notification defaults differ from the media ones: a fixed new-title string
            // becomes the dialog title, and the app-name line moves into the message.
            if (notificationRequestDialog == null) {
                String title = String.format(
                        GPCI18NHelper.getString("gpc_a_request_notification_permissions_dialog_title"),
                        GPCPackageHelperKt.getAppName(GPCBaseApplication.getBaseApplication())
                );

                // Formatted without arguments, so the resource text is still parsed as a format
                // pattern; a "%%" in it comes out as "%".
                String message = String.format(
                        GPCI18NHelper.getString("gpc_a_request_notification_permissions_dialog_message")
                );

                // The message is the app-name line, a newline, then the body. For an app named
                // "Demo" and a pattern "%s wants to notify you", it starts "Demo wants to notify
                // you\n". getPostNotificationsPermissionText builds the same string as its request
                // text.
                notificationRequestDialog = new GPCPermissionDialogInfo
                        .Builder()
                        .title(
                                GPCI18NHelper.getString("gpc_a_request_notification_permissions_dialog_new_title")
                        )
                        .message(
                                title +
                                "\n" +
                                message
                        )
                        .negativeBtnText(
                                GPCI18NHelper.getString("gpc_a_request_permissions_dialog_cancel")
                        )
                        .positiveBtnText(
                                GPCI18NHelper.getString("gpc_a_request_permissions_dialog_ok")
                        )
                        .build();
            }

            // The notification no-asked default reuses the same app-name first line but follows it
            // with the settings tip, which is itself formatted with the app name.
            if (notificationNoAskedDialog == null) {
                String title = String.format(
                        GPCI18NHelper.getString("gpc_a_request_notification_permissions_dialog_title"),
                        GPCPackageHelperKt.getAppName(GPCBaseApplication.getBaseApplication())
                );

                String message = String.format(
                        GPCI18NHelper.getString("gpc_a_request_notification_permissions_tip_dialog_message"),
                        GPCPackageHelperKt.getAppName(GPCBaseApplication.getBaseApplication())
                );

                // Uses the same title as the request dialog, so both notification dialogs share
                // one heading. They differ in message and buttons: acknowledge and go-to-settings
                // instead of cancel and OK.
                notificationNoAskedDialog = new GPCPermissionDialogInfo
                        .Builder()
                        .title(
                                GPCI18NHelper.getString("gpc_a_request_notification_permissions_dialog_new_title")
                        )
                        .message(
                                title +
                                        "\n" +
                                        message
                        )
                        .negativeBtnText(
                                GPCI18NHelper.getString("gpc_a_request_permissions_tip_dialog_know")
                        )
                        .positiveBtnText(
                                GPCI18NHelper.getString("gpc_a_request_permissions_tip_dialog_go_setting")
                        )
                        .build();
            }

            // Copied only after the defaults are filled, so each dialog field gets either the
            // caller's object or a default; the callbacks are copied as given and may be null.
            configuration.permissionUIMode = uiMode;
            // The builder's flag overrides the enclosing class's own initial true.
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
         * Any dialog info passed to these setters is used as is; build() replaces only a null one
         * with a default.
         */
        public Builder mediaNoAskedInfo(GPCPermissionDialogInfo mediaNoAskedDialog) {
            this.mediaNoAskedDialog = mediaNoAskedDialog;
            return this;
        }

        public Builder mediaRequestInfo(GPCPermissionDialogInfo mediaRequestDialog) {
            this.mediaRequestDialog = mediaRequestDialog;
            return this;
        }

        /**
         * Defaults to true; the value is only stored for readers of
         * isNoAskedNotificationUIEnable() and is not consulted inside this class.
         */
        public Builder noAskedNotificationUIEnable(boolean enable) {
            this.noAskedNotificationUIEnable = enable;
            return this;
        }

        public Builder notificationNoAskedInfo(GPCPermissionDialogInfo notificationNoAskedDialog) {
            this.notificationNoAskedDialog = notificationNoAskedDialog;
            return this;
        }

        public Builder notificationRequestInfo(GPCPermissionDialogInfo notificationRequestDialog) {
            this.notificationRequestDialog = notificationRequestDialog;
            return this;
        }

        /**
         * Callbacks are optional; if none is set, they stay null in the built configuration, even
         * in CUSTOM mode.
         */
        public Builder onShowCustomMediaUI(OnShowPermissionCustomMediaUI listener) {
            this.permissionCustomMediaUI = listener;
            return this;
        }

        public Builder onShowCustomNotificationUI(OnShowPermissionCustomNotificationUI listener) {
            this.permissionCustomNotificationUI = listener;
            return this;
        }
    }
}
