package com.garbelix.sdk.account.devices.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.devices.manager.bean.GPCLoginedDevicesManagerAppearance;
import com.garbelix.sdk.account.devices.manager.listener.GPCLoginedDeviceManagerListener;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

/**
 * Opens the panel that lists the devices logged in to the current account. The page needs the
 * web SSO token of the current session.
 */
public class GPCLoginedDevicesManager {
    public static final String TAG = "GPCLoginedDevicesManager";

    /**
     * May stay null. Whatever is set here is handed to the panel on each showPanel call.
     */
    public GPCLoginedDevicesManagerAppearance appearance;

    public void setAppearance(GPCLoginedDevicesManagerAppearance appearance) {
        this.appearance = appearance;
    }

    /**
     * The context must be an Activity (the panel needs it). Without a session or a token the
     * listener gets an error and no panel opens.
     */
    public void showPanel(final Context context, final GPCLoginedDeviceManagerListener listener) {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        if (session == null) {
            LogUtils.e(TAG, "no session");
            if (listener != null) {
                // Both the missing-session case and the missing-token case report "1001", so a
                // listener cannot tell them apart.
                listener.onError(GPCException.exception("1001"));
            }
            return;
        }
        // The page needs the web SSO token that came with the session's access key.
        String ssoToken = session.getWebSSOToken();
        if (TextUtils.isEmpty(ssoToken)) {
            LogUtils.e(TAG, "no web sso token.");
            if (listener != null) {
                listener.onError(GPCException.exception("1001"));
            }
            return;
        }
        LoginedDevicesManagerPanel panel = new LoginedDevicesManagerPanel(context);
        panel.setAppearance(appearance);
        // onClose fires on any dismissal of the panel, not only on a close button. It never fires
        // when showPanel returned early with an error.
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // The second argument is always null. The game id is read from the shared configuration at
        // show time, not cached.
        panel.show(ssoToken, null, GPCConfigurationManager.sharedInstance().configuration().getGameId());
    }
}
