package com.garbelix.noticehub.extended;

import android.app.Application;

import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.helper.ServerMessagePayload;

import java.util.Map;

import org.json.JSONObject;

/**
 * What NoticeHubModule hands the notice hub: pushes, long-link messages and the events of the web
 * panels. Each method returns true when the hub acted on it.
 */
public interface INoticeHub {

    boolean didReceiveRemoteNotifications(Application application, Map<String, String> payload, OperationsSDKNotificationConfig config);

    boolean didReceiveRemoteNotifications(Application application, JSONObject payload, OperationsSDKNotificationConfig config);

    boolean didReceiveLinkOneMessage(int category, ServerMessagePayload payload);

    /**
     * A web panel is about to close.
     */
    boolean onActionModulePreClose(String webAppId);

    /**
     * A web page reported its unread count.
     */
    boolean onActionModuleNoticeCountUpdate(String webAppId, int unreadCount);

    /**
     * A push asked for fresh counts.
     */
    boolean onActionNotificationNoticeHubTrigger();
}
