/*
 * Decides, for one push payload, who hears about it and whether a system notification appears.
 * Subclasses answer four per-payload questions through the abstract hooks and supply the posting
 * itself through notification. didReceiveRemoteNotifications copies the payload into a
 * NotificationConfig, offers it to the open page through EventHub, optionally fires the notice
 * hub, and then checks the app's foreground state. The in-game flag is set through
 * setNotificationsEnabledInGame and is read again for each later payload.
 */
package com.garbelix.operations.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.garbelix.noticehub.extended.UOPS;
import com.garbelix.operations.OperationsSDKModule;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.util.LogUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Push handling shared by the web features. A payload the module claims is first handed to its
 * open page (ACTION_WEB_APP_NOTIFICATION) and, when asked, to the notice hub; a system
 * notification is posted in the background always, in the foreground only when no page took the
 * payload and in-game notifications are on.
 */
public abstract class OperationsSDKBaseModule implements OperationsSDKModule {

    private static final String TAG = "OperationsSDKBaseModule";

    /**
     * These keys are read from the push map, and KEY_WEB_APP and KEY_WEB_APP_PAYLOAD are also the
     * JSON keys of the event data sent to the page.
     */
    public static final String KEY_TITLE = "m_title";
    public static final String KEY_CONTENT = "msg";
    public static final String KEY_WEB_APP = "m_web_app";
    public static final String KEY_WEB_APP_PAYLOAD = "web_app_payload";

    /**
     * With the default false, nothing is posted while the app is in the foreground until the game
     * turns this on.
     */
    protected boolean enableNotificationsInGame = false;

    /**
     * Returning false here makes didReceiveRemoteNotifications return false at once, so no other
     * hook, event or notification runs.
     */
    public abstract boolean enableDidReceiveRemoteNotifications(Map<String, String> payload);

    public abstract boolean enableNotifyWebAppData(Map<String, String> payload);

    public abstract boolean enableTriggerNoticeHub(Map<String, String> payload);

    public abstract void notification(Application application, NotificationConfig notificationConfig);

    @Override
    public boolean didReceiveRemoteNotifications(Application application, Map<String, String> payload, OperationsSDKNotificationConfig config) {
        // Returning false tells the caller the payload was not claimed; a null payload is never
        // claimed.
        if (payload == null || !enableDidReceiveRemoteNotifications(payload)) {
            return false;
        }

        // Missing payload keys leave the matching fields null, and the icons are set only when a
        // config is given.
        NotificationConfig notificationConfig = new NotificationConfig();
        notificationConfig.setTitle(payload.get(KEY_TITLE));
        notificationConfig.setContent(payload.get(KEY_CONTENT));
        notificationConfig.setWebAppId(payload.get(KEY_WEB_APP));
        notificationConfig.setWebAppPayload(payload.get(KEY_WEB_APP_PAYLOAD));
        if (config != null) {
            notificationConfig.setSmallIcon(config.getSmallIcon());
            notificationConfig.setLargeIcon(config.getLargeIcon());
        }

        // This stays false when page delivery is disabled, so a foreground notification then
        // depends only on the in-game flag.
        boolean takenByPage = false;
        if (enableNotifyWebAppData(payload)) {
            takenByPage = notifyWebApp(notificationConfig);
        }
        // The notice hub fires whatever the page answered, and is skipped when UOPS has no notice
        // hub module.
        if (enableTriggerNoticeHub(payload) && UOPS.sharedInstance().getNoticeHubModule() != null) {
            UOPS.sharedInstance().getNoticeHubModule().triggerNoticeHub();
        }

        // Trace: in the background a notification is posted. In the foreground with the page
        // having taken the payload, nothing is posted. In the foreground with no page taker and
        // the flag on, a notification is posted; with the flag off, nothing is.
        if (!isAppInForeground(application)) {
            notification(application, notificationConfig);
        } else if (!takenByPage && enableNotificationsInGame) {
            notification(application, notificationConfig);
        }
        // The result is true even when nothing was posted, because true means the module claimed
        // the payload.
        return true;
    }

    /**
     * True when an open page of this web app took the payload.
     */
    protected boolean notifyWebApp(NotificationConfig config) {
        // If a put throws, the event is still posted with whatever was added before the failure.
        JSONObject data = new JSONObject();
        try {
            data.put(KEY_WEB_APP, config.getWebAppId());
            // An empty payload is left out, so the page sees no key rather than an empty string.
            if (!TextUtils.isEmpty(config.getWebAppPayload())) {
                data.put(KEY_WEB_APP_PAYLOAD, config.getWebAppPayload());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "notifyWebApp", e);
        }
        // This return value from EventHub is what the caller uses as takenByPage.
        return EventHub.postEvent("ACTION_WEB_APP_NOTIFICATION", data.toString());
    }

    /**
     * Any failure of the check counts as background, so a notification is posted.
     */
    protected boolean isAppInForeground(Application application) {
        try {
            ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            // A null process list is treated as background.
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only this process's own entry is checked, and only IMPORTANCE_FOREGROUND counts,
                // so a visible or service importance means background.
                if (process.pid == android.os.Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "isAppInForeground", e);
        }
        // Reached when this pid is not in the list or after a failure.
        return false;
    }

    @Override
    public boolean didReceiveLinkOneMessage(int category, String payload) {
        // Long-link messages are not claimed unless a subclass overrides this.
        return false;
    }

    @Override
    public void setNotificationsEnabledInGame(boolean enabled) {
        this.enableNotificationsInGame = enabled;
    }
}
