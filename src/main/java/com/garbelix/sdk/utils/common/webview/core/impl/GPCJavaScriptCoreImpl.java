/*
 * Routes calls from a web page to native handlers held by an ordered list of registered bridges,
 * and reports bridge versions in several formats. call answers the built-in
 * "BridgeCore.GetJSBridgeVersion" handler itself. Otherwise it looks up the handler name in each
 * bridge's register in registration order and invokes the first match. It reports code 100404 when
 * no bridge matches and 100405 when an exception escapes. The version methods walk the same list,
 * return null when it is empty, and build a name-to-version map, a header map, a query string or a
 * User-Agent fragment.
 */
package com.garbelix.sdk.utils.common.webview.core.impl;

import android.text.TextUtils;

import com.garbelix.sdk.utils.common.webview.core.api.GPCJavaScriptBridge;
import com.garbelix.sdk.utils.common.webview.core.api.GPCJavaScriptCore;
import com.garbelix.sdk.utils.common.webview.core.api.GPCJavaScriptHandler;
import com.garbelix.sdk.utils.common.webview.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptResponser;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GPCJavaScriptCoreImpl implements GPCJavaScriptCore {
    private static final String KEY_HANDLER_BRIDGE_CORE_GET_JS_BRIDGE_VERSION = "BridgeCore.GetJSBridgeVersion";
    private static final String TAG = "GPCJavaScriptCoreImpl";

    /**
     * Order matters: the first bridge whose register holds a name wins, so a later bridge with the
     * same handler name is never reached. Adding the same bridge twice keeps both entries.
     */
    private List<GPCJavaScriptBridge> bridges;

    public GPCJavaScriptCoreImpl() {
        bridges = new ArrayList<>();
    }

    @Override
    public void call(GPCJavaScriptCaller caller, GPCJavaScriptHandlerCallback callback) {
        LogUtils.d(TAG, "call: " + caller.toString());
        try {
            // The built-in version handler is checked before any bridge, so a bridge that
            // registers the same name never receives it.
            if (KEY_HANDLER_BRIDGE_CORE_GET_JS_BRIDGE_VERSION.equals(caller.getHandler())) {
                GPCJavaScriptResponser response = new GPCJavaScriptResponser(caller);
                Map<String, String> versionData = getJavaScriptBridgeVersion();
                response.putDataParameter(new JSONObject(versionData));
                response.setSuccessParameter();
                callback.onResponse(response);
                return;
            }

            // The empty-name check sits inside the loop, so it runs only when at least one bridge
            // exists. With no bridges, an empty name reaches the 100404 response; otherwise the
            // call ends after logging without invoking callback.
            for (GPCJavaScriptBridge bridge : bridges) {
                HashMap<String, GPCJavaScriptHandler> register = bridge.getRegister();
                if (TextUtils.isEmpty(caller.getHandler())) {
                    LogUtils.e(TAG, "call: handler is null");
                    return;
                }
                GPCJavaScriptHandler handler = register.get(caller.getHandler());
                if (handler == null) {
                    continue;
                }
                LogUtils.d(TAG, "find handler: " + caller.getHandler()
                        + " in bridge: " + bridge.getBridgeName() + " and call it");
                // call returns right after handing off and never invokes callback for a found
                // handler, so any response must come from the handler.
                handler.handle(caller, callback);
                return;
            }

            // Handler not found.
            GPCJavaScriptResponser response = new GPCJavaScriptResponser(caller
            );
            // Reached when no bridge has the name or none is registered. The message carries the
            // requested name so the page can tell which call failed.
            response.setFailedParameter("100404",
                    "Unregistered handler: " + caller.getHandler());
            callback.onResponse(response);
        } catch (Exception e) {
            LogUtils.e(TAG, "call: ", e);
            GPCJavaScriptResponser response = new GPCJavaScriptResponser(caller
            );
            // Covers exceptions from the built-in path and from a handler's handle call. A handler
            // that replied before throwing gets a second response, code 100405, with the exception
            // message.
            response.setFailedParameter("100405",
                    e.getMessage());
            callback.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getJavaScriptBridgeVersion() {
        // Returns null rather than an empty map when no bridges exist, and all four version
        // methods follow this rule.
        if (bridges == null || bridges.isEmpty()) {
            return null;
        }

        Map<String, String> versions = new HashMap<>();
        for (GPCJavaScriptBridge bridge : bridges) {
            versions.put(bridge.getBridgeName()
                    , bridge.getBridgeVersion());
        }
        return versions;
    }

    @Override
    public Map<String, String> getJavaScriptBridgeVersionInHeader() {
        if (bridges == null || bridges.isEmpty()) {
            return null;
        }

        // Each entry ends with ";": bridges A 1.0 and B 2.0 give "A/1.0;B/2.0;" under the key
        // x_gpc_jsbridge.
        StringBuilder sb = new StringBuilder();
        for (GPCJavaScriptBridge bridge : bridges) {
            sb.append(bridge.getBridgeName())
                    .append("/")
                    .append(bridge.getBridgeVersion())
                    .append(";");
        }

        Map<String, String> result = new HashMap<>();
        result.put("x_gpc_jsbridge", sb.toString());
        return result;
    }

    @Override
    public String getJavaScriptBridgeVersionInQueries() {
        if (bridges == null || bridges.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (GPCJavaScriptBridge bridge : bridges) {
            sb.append(bridge.getBridgeName())
                    .append("/")
                    .append(bridge.getBridgeVersion())
                    .append(";");
        }

        // Same text as the header form with "x_gpc_jsbridge=" in front, for example
        // "x_gpc_jsbridge=A/1.0;". The value is not URL-encoded.
        String result = "x_gpc_jsbridge" + "=" + sb;
        LogUtils.d(TAG, "getJavaScriptBridgeVersionInQueries: " + result);
        return result;
    }

    @Override
    public String getJavaScriptBridgeVersionInUserAgent() {
        if (bridges == null || bridges.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (Iterator<GPCJavaScriptBridge> iterator = bridges.iterator(); iterator.hasNext(); ) {
            GPCJavaScriptBridge bridge = iterator.next();
            sb.append(bridge.getBridgeName())
                    .append("/")
                    .append(bridge.getBridgeVersion());

            // Puts the separator only between entries, so A 1.0 and B 2.0 give "A/1.0;B/2.0" with
            // no trailing semicolon, unlike the header and query forms.
            if (iterator.hasNext()) {
                sb.append(";");
            }
        }

        return sb.toString();
    }

    @Override
    public void registerJavaScriptBridge(GPCJavaScriptBridge bridge) {
        LogUtils.d(TAG, "registerJavaScriptBridge: " + bridge.getBridgeName());
        bridges.add(bridge);
    }

    @Override
    public void removeAllJavaScriptBridge() {
        LogUtils.d(TAG, "removeAllJavaScriptBridge");
        bridges.clear();
    }

    @Override
    public void removeJavaScriptBridge(GPCJavaScriptBridge bridge) {
        LogUtils.d(TAG, "removeJavaScriptBridge: " + bridge.getBridgeName());
        // List.remove matches by equals and drops only the first occurrence, so a bridge added
        // twice stays once.
        bridges.remove(bridge);
    }
}
