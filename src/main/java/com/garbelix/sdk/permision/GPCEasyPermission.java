/*
 * Runs the notification permission request on top of GPCPermission's check, its request and its
 * record of permissions asked before. The UI configuration and the result listener live on the
 * shared instance and are read by every later request, so set them before calling
 * requestNotificationPermission. Each path ends in notifyResult, either straight from a dialog
 * answer or from handlePermissionResult after the system dialog. The activity must forward its
 * permission results there. With no listener set, the outcome is only logged.
 */
package com.garbelix.sdk.permision;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.garbelix.sdk.permision.impl.GPCPermission;
import com.garbelix.sdk.permision.listener.OnPermissionDialogClickListener;
import com.garbelix.sdk.permision.listener.OnRequestPermissionResultListener;
import com.garbelix.sdk.permision.ui.GPCPermissionDialogInfo;
import com.garbelix.sdk.permision.ui.GPCPermissionUIConfiguration;
import com.garbelix.util.LogUtils;

/**
 * The post-notifications permission flow, one per process. Granted: the listener hears true at
 * once. Refused for good (or before Android 13, where only the settings switch exists): the
 * settings-page dialog when enabled, and false. Otherwise the request dialog; a yes there starts
 * the system request, whose result comes back through handlePermissionResult. The dialogs are the
 * SDK's own (DEFAULT) or the game's (CUSTOM).
 */
public class GPCEasyPermission extends GPCPermission {

    private static final String TAG = "GPCEasyPermission";

    /**
     * Tags the system request; handlePermissionResult drops results that carry any other code.
     */
    public static final int REQUEST_CODE_POST_NOTIFICATIONS = 10005;

    private static GPCEasyPermission sInstance;

    /**
     * Null means there are no dialog texts. The request path then goes straight to the system
     * request, and the settings path reports false.
     */
    private GPCPermissionUIConfiguration configuration;
    /**
     * Only one listener is held, so setting another replaces it, even for a request still pending.
     */
    private OnRequestPermissionResultListener requestPermissionResultListener;

    public static synchronized GPCEasyPermission sharedInstance() {
        if (sInstance == null) {
            sInstance = new GPCEasyPermission();
        }
        return sInstance;
    }

    public void setUIConfiguration(GPCPermissionUIConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setRequestPermissionResultListener(OnRequestPermissionResultListener listener) {
        this.requestPermissionResultListener = listener;
    }

    /**
     * Before Android 13 notifications need no runtime permission, only the app's switch in the
     * system settings.
     */
    public boolean hasNotificationPermission(Activity activity) {
        // API 33 is Android 13, the first release with a runtime notification permission.
        if (Build.VERSION.SDK_INT >= 33) {
            return hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no NotificationManager, the check reports granted instead of blocking
        // notifications.
        return manager == null || manager.areNotificationsEnabled();
    }

    public void requestNotificationPermission(Activity activity) {
        if (hasNotificationPermission(activity)) {
            notifyResult(true);
            return;
        }
        // Before API 33 there is nothing to request, so the settings route is the only one. On 33
        // and later, the asked-before record tells a lasting refusal apart from a first request.
        if (Build.VERSION.SDK_INT < 33 || isPermanentlyDenied(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            showToSettingPage(activity);
        } else {
            showRequest(activity);
        }
    }

    private void showRequest(final Activity activity) {
        OnPermissionDialogClickListener listener = new OnPermissionDialogClickListener() {
            @Override
            public void negativeButtonClick(Dialog dialog) {
                // A refusal in the pre-request dialog ends the flow with false, and no system
                // request is made.
                notifyResult(false);
            }

            @Override
            public void positiveButtonClick(Dialog dialog) {
                // The base class records the permission as asked before this request starts, so a
                // later refusal can be detected as permanent.
                requestPermission(activity, Manifest.permission.POST_NOTIFICATIONS, REQUEST_CODE_POST_NOTIFICATIONS);
            }
        };
        if (configuration != null && !configuration.isDefaultUI()) {
            // CUSTOM mode with no notification UI set cannot show anything, so the request ends at
            // once with false.
            if (configuration.getPermissionCustomNotificationUI() == null) {
                LogUtils.e(TAG, "CUSTOM mode without a notification UI");
                notifyResult(false);
                return;
            }
            // The game's UI takes over: a result arrives only when it calls one of the listener's
            // button methods.
            configuration.getPermissionCustomNotificationUI().onShowRequestPermissionUI(activity, listener);
            return;
        }
        if (configuration == null) {
            // No texts to show: straight to the system request.
            listener.positiveButtonClick(null);
            return;
        }
        // DEFAULT mode shows the SDK's AlertDialog with the request texts.
        showDialog(activity, configuration.getNotificationRequestDialog(), listener);
    }

    private void showToSettingPage(final Activity activity) {
        OnPermissionDialogClickListener listener = new OnPermissionDialogClickListener() {
            @Override
            public void negativeButtonClick(Dialog dialog) {
                notifyResult(false);
            }

            @Override
            public void positiveButtonClick(Dialog dialog) {
                gotoAppPermissionSettingPage(activity);
                // Opening the settings grants nothing yet, so false is reported. A later
                // hasNotificationPermission call picks up any change made there.
                notifyResult(false);
            }
        };
        if (configuration != null && !configuration.isDefaultUI()) {
            if (configuration.getPermissionCustomNotificationUI() == null) {
                LogUtils.e(TAG, "CUSTOM mode without a notification UI");
                notifyResult(false);
                return;
            }
            configuration.getPermissionCustomNotificationUI().onShowToSettingPageUI(activity, listener);
            return;
        }
        // In DEFAULT mode the settings dialog appears only when it is enabled; otherwise the
        // refusal is reported at once.
        if (configuration == null || !configuration.isNoAskedNotificationUIEnable()) {
            notifyResult(false);
            return;
        }
        showDialog(activity, configuration.getNotificationNoAskedDialog(), listener);
    }

    private void showDialog(Activity activity, GPCPermissionDialogInfo info, final OnPermissionDialogClickListener listener) {
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick a
        // button, which runs one of the listener's callbacks.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(info.getTitle())
                .setMessage(info.getMessage())
                .setCancelable(false)
                .create();
        // The callbacks get the AlertDialog itself, not the DialogInterface handed to onClick.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, info.getNegativeBtnText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.negativeButtonClick(dialog);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, info.getPositiveBtnText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                listener.positiveButtonClick(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Hand the activity's onRequestPermissionsResult here; other request codes are ignored.
     */
    public void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_POST_NOTIFICATIONS) {
            return;
        }
        // The answer comes from checking the permission again, so permissions and grantResults are
        // never read.
        notifyResult(hasNotificationPermission(activity));
    }

    /**
     * The app's notification settings (its details page before Android 8).
     */
    public void gotoAppPermissionSettingPage(Activity activity) {
        Intent intent;
        // API 26 is Android 8, where the per-app notification settings screen exists.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        // A missing settings activity makes startActivity throw. The exception is only logged, and
        // the caller still reports false afterwards.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "no settings page", e);
        }
    }

    private void notifyResult(boolean granted) {
        LogUtils.d(TAG, "notification permission granted:" + granted);
        // Without a listener the result is only logged.
        if (requestPermissionResultListener != null) {
            requestPermissionResultListener.onRequestPermissionResult(granted);
        }
    }
}
