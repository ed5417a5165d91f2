/*
 * Gives callers one entry point for the post-notifications permission. It assembles the localized
 * texts that a caller-drawn prompt needs, checks and requests the permission, and opens the app's
 * permission settings. Checking, requesting and opening settings all go through the shared
 * GPCEasyPermission instance. A request first installs a CUSTOM-mode configuration and the result
 * listener on that instance, then starts.
 */
package com.garbelix.operations.permision;

import android.app.Activity;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.permision.listener.OnRequestPermissionResultListener;
import com.garbelix.operations.permision.listener.OnShowPermissionCustomNotificationUI;
import com.garbelix.operations.permision.ui.GPCPermissionUIConfiguration;
import com.garbelix.operations.permision.ui.GPCPermissionUIMode;
import com.garbelix.operations.utils.PackageHelperKt;

public class PermissionsController {

    /**
     * Builds the same texts that the configuration builder uses for its default notification
     * dialogs, from the same keys and in the same layout, so a custom UI matches the built-in one;
     * change both together.
     */
    public PostNotificationsPermissionText getPostNotificationsPermissionText() {
        PostNotificationsPermissionText permissionText = new PostNotificationsPermissionText();
        permissionText.setTitle(GPCI18NHelper.getString("ops_a_request_notification_permissions_dialog_new_title"));
        // The request text has two lines: the title template with the app name filled into its
        // placeholder, a newline, then the message, for example "<title with app
        // name>\n<message>".
        permissionText.setRequestPermissionText(String.format(GPCI18NHelper.getString("ops_a_request_notification_permissions_dialog_title"),
                PackageHelperKt.getAppName(OperationsSDKApplication.sApplication))
                + "\n" + String.format(GPCI18NHelper.getString("ops_a_request_notification_permissions_dialog_message")));
        // The settings-page text keeps the same first line, but its second line is the tip
        // message, which is also formatted with the app name.
        permissionText.setToSettingPageText(String.format(GPCI18NHelper.getString("ops_a_request_notification_permissions_dialog_title"),
                PackageHelperKt.getAppName(OperationsSDKApplication.sApplication))
                + "\n" + String.format(GPCI18NHelper.getString("ops_a_request_notification_permissions_tip_dialog_message"),
                PackageHelperKt.getAppName(OperationsSDKApplication.sApplication)));
        // Cancel and OK match the request dialog's buttons, while Known and Go-to-settings reuse
        // the keys of the builder's no-asked dialog buttons.
        permissionText.setCancelBtn(GPCI18NHelper.getString("ops_a_request_permissions_dialog_cancel"));
        permissionText.setGrantBtn(GPCI18NHelper.getString("ops_a_request_permissions_dialog_ok"));
        permissionText.setKnownBtn(GPCI18NHelper.getString("ops_a_request_permissions_tip_dialog_know"));
        permissionText.setSettingBtn(GPCI18NHelper.getString("ops_a_request_permissions_tip_dialog_go_setting"));
        return permissionText;
    }

    public void gotoPermissionSettingPage(Activity activity) {
        GPCEasyPermission.sharedInstance().gotoAppPermissionSettingPage(activity);
    }

    public boolean hasPostNotificationsPermission(Activity activity) {
        return GPCEasyPermission.sharedInstance().hasNotificationPermission(activity);
    }

    /**
     * Both setters run before requestNotificationPermission, so the request starts with this
     * caller's UI callback and result listener already set on the shared instance.
     */
    public void requestPostNotificationsPermission(Activity activity,
                                                   OnRequestPermissionResultListener onRequestPermissionResultListener,
                                                   OnShowPermissionCustomNotificationUI onShowPermissionCustomNotificationUI) {
        // CUSTOM mode with the caller's callback; all four dialog infos are left unset, so build()
        // fills them with localized defaults.
        GPCPermissionUIConfiguration configuration = new GPCPermissionUIConfiguration.Builder()
                .UIMode(GPCPermissionUIMode.CUSTOM)
                .onShowCustomNotificationUI(onShowPermissionCustomNotificationUI)
                .build();

        GPCEasyPermission.sharedInstance().setUIConfiguration(configuration);
        GPCEasyPermission.sharedInstance().setRequestPermissionResultListener(onRequestPermissionResultListener);
        GPCEasyPermission.sharedInstance().requestNotificationPermission(activity);
    }
}
