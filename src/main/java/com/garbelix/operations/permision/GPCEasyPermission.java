package com.garbelix.operations.permision;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.garbelix.operations.permision.impl.GPCUIPermission;
import com.garbelix.operations.permision.listener.OnPermissionDialogClickListener;
import com.garbelix.operations.permision.listener.OnRequestPermissionResultListener;
import com.garbelix.operations.permision.ui.GPCPermissionDialogInfo;
import com.garbelix.util.LogUtils;

/**
 * The post-notifications permission flow. Granted: the listener hears true at once. Refused for
 * good: the settings-page dialog (when enabled) and false. Otherwise the request dialog; a yes
 * there starts the system request, whose result comes back through handlePermissionResult.
 * The dialogs are the SDK's own (DEFAULT) or the game's (CUSTOM).
 */
public class GPCEasyPermission extends GPCUIPermission {

    private static final String TAG = "GPCEasyPermission";

    /**
     * handlePermissionResult filters on this value alone, so it must differ from the host
     * activity's other request codes.
     */
    public static final int REQUEST_CODE_POST_NOTIFICATIONS = 10005;

    /**
     * One per process, so a later setRequestPermissionResultListener replaces the earlier
     * listener.
     */
    private static GPCEasyPermission sInstance;

    private OnRequestPermissionResultListener requestPermissionResultListener;

    public static synchronized GPCEasyPermission sharedInstance() {
        if (sInstance == null) {
            sInstance = new GPCEasyPermission();
        }
        return sInstance;
    }

    public void setRequestPermissionResultListener(OnRequestPermissionResultListener listener) {
        this.requestPermissionResultListener = listener;
    }

    /**
     * Before Android 13 notifications need no runtime permission, only the app's switch in the
     * system settings.
     */
    public boolean hasNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            return hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no notification manager the check counts as granted.
        return manager == null || manager.areNotificationsEnabled();
    }

    public void requestNotificationPermission(final Activity activity) {
        if (hasNotificationPermission(activity)) {
            notifyResult(true);
            return;
        }
        // Before Android 13 there is no runtime request, so a disabled switch always takes the
        // settings-page path.
        boolean refusedForGood = Build.VERSION.SDK_INT < 33
                || isPermanentlyDenied(activity, Manifest.permission.POST_NOTIFICATIONS);
        if (refusedForGood) {
            showToSettingPage(activity);
        } else {
            showRequest(activity);
        }
    }

    private void showRequest(final Activity activity) {
        OnPermissionDialogClickListener listener = new OnPermissionDialogClickListener() {
            @Override
            public void negativeButtonClick(Dialog dialog) {
                notifyResult(false);
            }

            @Override
            public void positiveButtonClick(Dialog dialog) {
                requestPermission(activity, Manifest.permission.POST_NOTIFICATIONS, REQUEST_CODE_POST_NOTIFICATIONS);
            }
        };
        // CUSTOM mode: the game's UI shows the dialog. Without one the flow ends with false; it
        // does not fall back to the SDK's dialog.
        if (configuration != null && !configuration.isDefaultUI()) {
            if (configuration.getPermissionCustomNotificationUI() == null) {
                LogUtils.e(TAG, "CUSTOM mode without a notification UI");
                notifyResult(false);
                return;
            }
            configuration.getPermissionCustomNotificationUI().onShowRequestPermissionUI(activity, listener);
            return;
        }
        GPCPermissionDialogInfo info = configuration == null ? null : configuration.getNotificationRequestDialog();
        // Default mode with no request dialog configured goes straight to the system request.
        if (info == null) {
            listener.positiveButtonClick(null);
            return;
        }
        showDialog(activity, info, listener);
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
                // false is reported at once; a change made in settings is only seen by the next
                // check.
                notifyResult(false);
            }
        };
        if (configuration != null && !configuration.isDefaultUI()) {
            if (configuration.getPermissionCustomNotificationUI() == null) {
                notifyResult(false);
                return;
            }
            configuration.getPermissionCustomNotificationUI().onShowToSettingPageUI(activity, listener);
            return;
        }
        // The SDK's settings dialog is opt-in. When it is off, or there is no configuration, the
        // flow just reports false.
        if (configuration == null || !configuration.isNoAskedNotificationUIEnable()) {
            notifyResult(false);
            return;
        }
        showDialog(activity, configuration.getNotificationNoAskedDialog(), listener);
    }

    /**
     * Hand the activity's onRequestPermissionsResult here; other request codes are ignored.
     */
    public void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_POST_NOTIFICATIONS) {
            return;
        }
        // grantResults are not read. The permission is checked again, so the result always matches
        // hasNotificationPermission.
        notifyResult(hasNotificationPermission(activity));
    }

    /**
     * The app's notification settings (its details page before Android 8).
     */
    public void gotoAppPermissionSettingPage(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 26) {
            // From Android 8 the notification settings page takes the package as an extra; before
            // that, the app details page takes a package: URI.
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            // A device may lack these settings screens; the failure is only logged.
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "no settings page", e);
        }
    }

    private void notifyResult(boolean granted) {
        LogUtils.d(TAG, "notification permission granted:" + granted);
        // With no listener set, the result is only logged.
        if (requestPermissionResultListener != null) {
            requestPermissionResultListener.onRequestPermissionResult(granted);
        }
    }
}
