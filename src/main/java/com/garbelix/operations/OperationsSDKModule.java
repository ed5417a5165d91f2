package com.garbelix.operations;

import android.app.Application;

import java.util.Map;

/**
 * A feature OperationsSDK offers push payloads and long-link messages to; the first module that
 * returns true has handled it.
 */
public interface OperationsSDKModule {

    boolean didReceiveLinkOneMessage(int category, String payload);

    boolean didReceiveRemoteNotifications(Application application, Map<String, String> payload, OperationsSDKNotificationConfig config);

    void setNotificationsEnabledInGame(boolean enabled);
}
