/*
 * Receives push messages and new registration tokens for the app. The GPCFCMMessagingService base
 * handles each incoming message first. Its data map then goes to OperationsSDK, with a
 * notification config built from the app's "icon_0" drawable and "app_icon" mipmap. The handler
 * returned by getGPCPushMessageHandler gives the base class the same icons and uses the "app_name"
 * string as the notification title.
 */
package com.zenbevio.androidplugin;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.sdk.push.GPCFCMMessagingService;
import com.garbelix.sdk.push.GPCPushMessageHandler;
import com.garbelix.sdk.utils.modules.ModulesManager;

import java.util.Map;

public class FirebaseMessagingService extends GPCFCMMessagingService {

    private static final String TAG = "FirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        // The proxy is set again on each message, before didReceiveRemoteNotifications uses
        // OperationsSDK.
        OperationsSDK.sharedInstance().setProxy(new OperationsSDKDefaultCompatProxy());
        OperationsSDKNotificationConfig notificationConfig = new OperationsSDKNotificationConfig();
        // Resource ids are looked up by name at run time, and a missing resource gives id 0.
        notificationConfig.setSmallIcon(IGGSDKUtils.getIdentifier("drawable", "icon_0", this.getApplicationContext()));
        notificationConfig.setLargeIcon(IGGSDKUtils.getIdentifier("mipmap", "app_icon", this.getApplicationContext()));
        OperationsSDK.sharedInstance().didReceiveRemoteNotifications(getApplication(), data, notificationConfig);
    }

    @Override
    public GPCPushMessageHandler getGPCPushMessageHandler() {
        return new GPCPushMessageHandler(this.getApplicationContext(), IGGSDKUtils.getIdentifier("mipmap", "app_icon", this.getApplicationContext())) {
            @Override
            public String notificationTitle() {
                return FirebaseMessagingService.this.getApplicationContext().getString(IGGSDKUtils.getIdentifier("string", "app_name", FirebaseMessagingService.this.getApplicationContext()));
            }

            @Override
            public int notificationIcon() {
                return IGGSDKUtils.getIdentifier("drawable", "icon_0", FirebaseMessagingService.this.getApplicationContext());
            }

            // Overridden only to delegate, so the base class still builds the notification.
            @Override
            public boolean generateNotification(Context context, String title, String content, String action, Class<?> destination) {
                return super.generateNotification(context, title, content, action, destination);
            }


            @Override
            public boolean areNotificationsEnabledInGame() {
                return false;
            }
        };
    }

    @Override
    public void onNewToken(String token) {
        // Only forward the token once the SDK's ModulesManager is initialized
        if (ModulesManager.isInited()) {
            // If the modules are not initialized yet, the token is dropped here, not queued.
            super.onNewToken(token);
        }
    }
}
