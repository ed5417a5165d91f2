/*
 * Gives host code a small front for the Android post-notifications permission by handing each
 * operation to the shared GPCEasyPermission instance. A request first installs a CUSTOM-mode UI
 * configuration on that singleton, carrying the caller's notification UI callback and result
 * listener, and only then starts the request. The latest request therefore replaces any
 * configuration and listener set earlier. getPostNotificationsPermissionText builds the same
 * localized texts that the configuration builder uses for its default notification dialogs, for
 * callers that draw their own UI.
 */
package com.garbelix.sdk.permision;

import android.app.Activity;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.sdk.permision.listener.OnRequestPermissionResultListener;
import com.garbelix.sdk.permision.listener.OnShowPermissionCustomNotificationUI;
import com.garbelix.sdk.permision.ui.GPCPermissionUIConfiguration;
import com.garbelix.sdk.permision.ui.GPCPermissionUIMode;
import com.garbelix.util.backgroundcheck.GPCBaseApplication;

public class PermissionsController {
    /*
     * Request Permission
     */
    public void requestPostNotificationsPermission(final Activity activity,
                                                    final OnRequestPermissionResultListener listener,
                                                    final OnShowPermissionCustomNotificationUI onShowPermissionCustomUI) {
        // Only the mode and the custom notification callback are set here, but build() fills every
        // dialog left null with localized defaults, so the configuration still carries default
        // dialog texts.
        GPCPermissionUIConfiguration uiConfiguration = new GPCPermissionUIConfiguration.Builder()
                .UIMode(GPCPermissionUIMode.CUSTOM)
                .onShowCustomNotificationUI(onShowPermissionCustomUI)
                .build();
        // The configuration and the listener go onto the singleton before the request starts, so
        // the request and its later result use them.
        GPCEasyPermission.sharedInstance().setUIConfiguration(uiConfiguration);
        GPCEasyPermission.sharedInstance().setRequestPermissionResultListener(listener);
        GPCEasyPermission.sharedInstance().requestNotificationPermission(activity);
    }

    /*
     * Check Permission
     */
    public boolean hasPostNotificationsPermission(final Activity activity) {
        return GPCEasyPermission.sharedInstance().hasNotificationPermission(activity);
    }

    /*
     * Result callback
     */
    public void onRequestPermissionResult(final Activity activity,
                                           int requestCode,
                                           String[] permissions,
                                           int[] grantResults){
        // Passes the raw result arrays unchanged to the shared instance, the same one that
        // received the listener in requestPostNotificationsPermission.
        GPCEasyPermission.sharedInstance().handlePermissionResult(activity,
                requestCode,
                permissions,
                grantResults);
    }

    /*
     * Goto App User choice Permission Setting Page.
     */
    public void gotoPermissionSettingPage(final Activity activity) {
        GPCEasyPermission.sharedInstance().gotoAppPermissionSettingPage(activity);
    }

    public PostNotificationsPermissionText getPostNotificationsPermissionText() {
        PostNotificationsPermissionText pmPermissionText = new PostNotificationsPermissionText();

        String title       = GPCI18NHelper.getString("gpc_a_request_notification_permissions_dialog_new_title");
        String newMessage  = String.format(
                GPCI18NHelper.getString("gpc_a_request_notification_permissions_dialog_message")
        );
        // This matches the default notification request dialog message: the app-name pattern, a
        // newline, then the message body. For example, with a pattern "%s notifications" and app
        // name "Demo", the text starts "Demo notifications\n".
        String oldMessage  = String.format(
                GPCI18NHelper.getString("gpc_a_request_notification_permissions_dialog_title"),
                GPCPackageHelperKt.getAppName(GPCBaseApplication.getBaseApplication())
                ) +
                "\n" + newMessage;

        String requestPermissionText = oldMessage;
        // This matches the default notification no-asked dialog message: the same app-name line,
        // followed by the settings tip, which is also formatted with the app name.
        String toSettingPageText     =
                String.format(
                        GPCI18NHelper.getString("gpc_a_request_notification_permissions_dialog_title"),
                        GPCPackageHelperKt.getAppName(GPCBaseApplication.getBaseApplication())
                    )
                + "\n" +
                String.format(
                        GPCI18NHelper.getString("gpc_a_request_notification_permissions_tip_dialog_message"),
                        GPCPackageHelperKt.getAppName(GPCBaseApplication.getBaseApplication())
                      )
        ;
        // The cancel/OK pair goes with the request text and the know/go-to-settings pair goes with
        // the settings-page text, as in the builder's notification dialogs.
        String cancelText            = GPCI18NHelper.getString("gpc_a_request_permissions_dialog_cancel");
        String grantText             = GPCI18NHelper.getString("gpc_a_request_permissions_dialog_ok");
        String knownText             = GPCI18NHelper.getString("gpc_a_request_permissions_tip_dialog_know");
        String settingText           = GPCI18NHelper.getString("gpc_a_request_permissions_tip_dialog_go_setting");

        pmPermissionText.setTitle(title);
        pmPermissionText.setRequestPermissionText(requestPermissionText);
        pmPermissionText.setToSettingPageText(toSettingPageText);
        pmPermissionText.setCancelBtn(cancelText);
        pmPermissionText.setGrantBtn(grantText);
        pmPermissionText.setKnownBtn(knownText);
        pmPermissionText.setSettingBtn(settingText);

        return pmPermissionText;
    }
}
