/*
 * Decides which remote-notification payloads this module handles by the value under the
 * "m_web_app" key, and keeps a list of web app ids that callers register. Opening a web app builds
 * a CommonWebDataWrapper and hands it to CommonWebAppController.showPanel. openWithPath joins a
 * path onto the base URL from getWebUrl("goto"), and the shorter open overload reuses the URL as
 * the home URL. A web app id must go through registerWebApp before enableNotifyWebAppData or
 * enableTriggerNoticeHub can return true for it.
 */
package com.garbelix.webapp.extended;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.base.BaseAppearance;
import com.garbelix.operations.base.OperationsSDKBaseModule;
import com.garbelix.operations.notification.DefaultActivityNotificationImpl;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.util.LogUtils;
import com.garbelix.webapp.bean.CommonWebDataWrapper;
import com.garbelix.webapp.bean.WebAppAppearance;
import com.garbelix.webapp.ui.CommonWebAppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebApp extends OperationsSDKBaseModule {
    private static final String TAG = "WebApp";

    /**
     * Payload key whose value names the web app that a notification targets.
     */
    public static final String WEB_APP_ID = "m_web_app";
    /**
     * Filled only by registerWebApp, which rejects empty and repeated ids, so each entry is
     * non-empty and appears once.
     */
    private final List<String> registeredWebApps = new ArrayList<>();

    /**
     * Accepts any payload that carries a non-empty web app id, whether or not that id was
     * registered. A missing key gives null, and TextUtils.isEmpty treats null as empty.
     */
    @Override
    public boolean enableDidReceiveRemoteNotifications(Map<String, String> payload) {
        String webAppId = payload.get(WEB_APP_ID);
        if (TextUtils.isEmpty(webAppId)) {
            LogUtils.d(TAG, "webAppId is empty");
            return false;
        }

        return true;
    }

    /**
     * True only for ids that were passed to registerWebApp earlier. A missing key gives null,
     * which never matches because null is never added.
     */
    @Override
    public boolean enableNotifyWebAppData(Map<String, String> payload) {
        String webAppId = payload.get(WEB_APP_ID);
        return registeredWebApps.contains(webAppId);
    }

    @Override
    public boolean enableTriggerNoticeHub(Map<String, String> payload) {
        String webAppId = payload.get(WEB_APP_ID);
        return registeredWebApps.contains(webAppId);
    }

    public List<String> getRegisteredWebApps() {
        return registeredWebApps;
    }

    @Override
    public void notification(Application application, NotificationConfig notificationConfig) {
        DefaultActivityNotificationImpl activityNotification = new DefaultActivityNotificationImpl();
        activityNotification.notification(application, notificationConfig);
    }

    /**
     * A null payload becomes an empty map, so the wrapper always holds a map. Without an
     * appearance, the icon and header-color setters are skipped.
     */
    public void open(Context context, String appName, String url,
                     String redirectUrl, Map<String, String> payload,
                     BaseAppearance appearance, int flags) {
        CommonWebDataWrapper wrapper = new CommonWebDataWrapper();
        wrapper.setAppName(appName);
        wrapper.setUrl(url);
        wrapper.setHomeUrl(redirectUrl);
        wrapper.setFlags(flags);
        wrapper.setPayload(payload == null ? new HashMap<>() : payload);
        if (appearance != null) {
            wrapper.setBackBtnResourceId(appearance.getBackBtnIcon());
            wrapper.setCloseBtnResourceId(appearance.getExitBtnIcon());
            wrapper.setHeaderBarBackgroundColor(appearance.getHeaderBackgroundColor());
        }
        CommonWebAppController.showPanel(context, wrapper);
    }

    public void open(Context context, String appName, String url, Map<String, String> payload, BaseAppearance appearance, int flags) {
        // The same URL serves as both the start URL and the home URL.
        open(context, appName, url, url, payload, appearance, flags);
    }

    public void openWithPath(Context context, String appName, String path, Map<String, String> payload, WebAppAppearance webAppAppearance, int flags) {
        // A null or empty path only logs, and nothing is opened.
        if(TextUtils.isEmpty(path)) {
            LogUtils.e(TAG, "openWithPath path is empty");
            return;
        }
        String baseUrl = APIHelperKt.getWebUrl("goto");
        // Joins the path and base with exactly one slash between them. For example, base "b/" with
        // "/p" gives "b/p", and base "b" with "p" gives "b/p".
        if(path.startsWith("/")) {
            if(baseUrl.endsWith("/")) {
                baseUrl += path.substring(1);
            } else {
                baseUrl += path;
            }
        } else {
            if(baseUrl.endsWith("/")) {
                baseUrl += path;
            } else {
                baseUrl = baseUrl + "" + "/" + path;
            }
        }

        // WebAppAppearance is passed where a BaseAppearance is expected, so it must be a subtype
        // of it.
        open(context, appName, baseUrl, payload, webAppAppearance, flags);
    }

    public void registerWebApp(String webAppId) {
        if (TextUtils.isEmpty(webAppId)) {
            LogUtils.e(TAG, "registerWebApp webAppId is empty");
            return;
        }

        // A repeated id is logged and skipped, which keeps the list free of duplicates.
        if (registeredWebApps.contains(webAppId)) {
            LogUtils.e(TAG, "registerWebApp webAppId already registered");
            return;
        }

        registeredWebApps.add(webAppId);
    }
}
