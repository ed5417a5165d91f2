package com.garbelix.webapp;

import android.content.Context;

import com.garbelix.util.LogUtils;
import com.garbelix.webapp.extended.WebApp;

import java.util.Map;

/**
 * Public entry for opening web apps (OperationsSDK.getWebApp()), with the SDK's own header look. flags choose what is appended to
 * the page URL: 1 the game id, 2 the SSO token, 3 both, -1 neither.
 */
public class GPCWebApp {

    private static final String TAG = "GPCWebApp";

    private final WebApp webApp;

    /**
     * webApp does the opening; this class only logs and forwards.
     */
    public GPCWebApp(WebApp webApp) {
        this.webApp = webApp;
    }

    public void open(Context context, String webAppId, String url, Map<String, String> payload, int flags) {
        LogUtils.d(TAG, "open webApp:" + webAppId + ", url:" + url);
        // flags go through unchanged; the class comment lists their values.
        webApp.open(context, webAppId, url, payload, null, flags);
    }

    /**
     * path is relative to the web app host, e.g. "/game/event/123".
     */
    public void openWithPath(Context context, String webAppId, String path, Map<String, String> payload, int flags) {
        LogUtils.d(TAG, "openWithPath webApp:" + webAppId + ", path:" + path);
        // Unlike open, no full URL is given; only a path under the web app host.
        webApp.openWithPath(context, webAppId, path, payload, null, flags);
    }
}
