package com.garbelix.noticehub.extended;

import android.app.Application;

import com.garbelix.operations.OperationsSDKModule;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.helper.ServerMessagePayload;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.util.LogUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Feeds the notice hub: long-link messages and pushes from OperationsSDK, the panel events
 * ACTION_MODULE_PRE_CLOSE (data: the web app id) and ACTION_MODULE_NOTICE_COUNT_UPDATE (data:
 * {"webAppId":"...","count":n}) from the web pages, and notice hub triggers from other modules.
 * Without a hub everything is left unhandled.
 */
public class NoticeHubModule implements OperationsSDKModule, EventHub.OnEventListener {

    private static final String TAG = "NoticeHubModule";

    public static final String ACTION_MODULE_PRE_CLOSE = "ACTION_MODULE_PRE_CLOSE";
    public static final String ACTION_MODULE_NOTICE_COUNT_UPDATE = "ACTION_MODULE_NOTICE_COUNT_UPDATE";

    private INoticeHub noticeHub;

    public NoticeHubModule() {
        EventHub.register(ACTION_MODULE_PRE_CLOSE, this);
        EventHub.register(ACTION_MODULE_NOTICE_COUNT_UPDATE, this);
    }

    public void setNoticeHub(INoticeHub noticeHub) {
        this.noticeHub = noticeHub;
    }

    /**
     * Asks the hub for fresh counts; false without a hub.
     */
    public boolean triggerNoticeHub() {
        return noticeHub != null && noticeHub.onActionNotificationNoticeHubTrigger();
    }

    @Override
    public boolean didReceiveLinkOneMessage(int category, String payload) {
        if (noticeHub == null) {
            return false;
        }
        return noticeHub.didReceiveLinkOneMessage(category, ServerMessagePayload.parse(payload));
    }

    @Override
    public boolean didReceiveRemoteNotifications(Application application, Map<String, String> payload, OperationsSDKNotificationConfig config) {
        return noticeHub != null && noticeHub.didReceiveRemoteNotifications(application, payload, config);
    }

    /**
     * The hub posts no notifications itself, so there is nothing to switch.
     */
    @Override
    public void setNotificationsEnabledInGame(boolean enabled) {
        LogUtils.d(TAG, "setNotificationsEnabledInGame:" + enabled);
    }

    @Override
    public boolean onReceive(String eventName, String msg) {
        if (noticeHub == null) {
            return false;
        }
        if (ACTION_MODULE_PRE_CLOSE.equals(eventName)) {
            return noticeHub.onActionModulePreClose(msg);
        }
        if (ACTION_MODULE_NOTICE_COUNT_UPDATE.equals(eventName)) {
            try {
                JSONObject json = new JSONObject(msg);
                return noticeHub.onActionModuleNoticeCountUpdate(json.optString("webAppId"), json.optInt("count"));
            } catch (Exception e) {
                LogUtils.e(TAG, "bad count update: " + msg, e);
            }
        }
        return false;
    }
}
