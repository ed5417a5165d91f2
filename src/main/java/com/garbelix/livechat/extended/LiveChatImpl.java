package com.garbelix.livechat.extended;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.garbelix.livechat.LiveChat;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.OperationsSDKBaseModule;
import com.garbelix.operations.notification.DefaultActivityNotificationImpl;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.util.LogUtils;
import com.garbelix.webapp.extended.WebApp;

import java.util.Map;

/**
 * Opens the game's live chat page (chat id = game id) through the shared web app screen, with the
 * user's SSO token and game id, and takes the pushes addressed to the live chat web app.
 */
public class LiveChatImpl extends OperationsSDKBaseModule implements LiveChat {

    private static final String TAG = "LiveChatImpl";

    public static final String WEB_APP_ID = "livechat";

    private final WebApp webApp;

    public LiveChatImpl(WebApp webApp) {
        this.webApp = webApp;
    }

    @Override
    public void showPanel(Activity activity) {
        showPanelWithPayload(activity, null);
    }

    @Override
    public void showPanelWithPayload(Activity activity, Map<String, String> payload) {
        String gameId = CompatProxyManager.sharedInstance().getProxy().getGameId();
        String url = APIHelperKt.livechat(activity, gameId, null);
        LogUtils.d(TAG, "showPanel url:" + url);
        webApp.open(activity, WEB_APP_ID, url, payload, null, 3);
    }

    @Override
    public boolean enableDidReceiveRemoteNotifications(Map<String, String> payload) {
        return TextUtils.equals(WEB_APP_ID, payload.get(KEY_WEB_APP));
    }

    @Override
    public boolean enableNotifyWebAppData(Map<String, String> payload) {
        return true;
    }

    @Override
    public boolean enableTriggerNoticeHub(Map<String, String> payload) {
        return true;
    }

    @Override
    public void notification(Application application, NotificationConfig notificationConfig) {
        new DefaultActivityNotificationImpl().notification(application, notificationConfig);
    }
}
