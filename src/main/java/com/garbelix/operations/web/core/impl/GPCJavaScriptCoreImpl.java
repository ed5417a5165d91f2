/*
 * Holds the native GPCJavaScriptBridge objects in registration order and routes JavaScript calls
 * to them by handler name. The name BridgeCore.GetJSBridgeVersion is answered here directly with a
 * map from bridge name to version. Any other name is looked up in each bridge's register in turn,
 * and the first bridge that has it handles the call. Unknown names get error 100404, and
 * exceptions get 100405. The version methods format the same list for a header, a query string or
 * a user agent, and return null when no bridge is registered. The list is a plain ArrayList shared
 * by registration, removal and dispatch.
 */
package com.garbelix.operations.web.core.impl;

import android.text.TextUtils;

import com.garbelix.util.LogUtils;
import com.garbelix.operations.web.core.api.GPCJavaScriptBridge;
import com.garbelix.operations.web.core.api.GPCJavaScriptCore;
import com.garbelix.operations.web.core.api.GPCJavaScriptHandler;
import com.garbelix.operations.web.core.api.GPCJavaScriptHandlerCallback;
import com.garbelix.sdk.utils.common.webview.core.bean.GPCJavaScriptCaller;
import com.garbelix.operations.web.core.bean.GPCJavaScriptResponser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GPCJavaScriptCoreImpl implements GPCJavaScriptCore {

    private static final String TAG = "GPCJavaScriptCoreImpl";

    /**
     * This name is intercepted before any bridge is consulted, so a bridge registering the same
     * name never receives it.
     */
    private static final String KEY_HANDLER_BRIDGE_CORE_GET_JS_BRIDGE_VERSION = "BridgeCore.GetJSBridgeVersion";

    /**
     * 这个类里所有JavaScriptBridge都注册在这个列表里.
     */
    private List<GPCJavaScriptBridge> bridges = new ArrayList<>();

    /**
     * js调用native
     */
    @Override
    public void call(final GPCJavaScriptCaller jsCaller, final GPCJavaScriptHandlerCallback callback) {
        LogUtils.d(TAG, "call: " + jsCaller.toString());

        try{

            if(KEY_HANDLER_BRIDGE_CORE_GET_JS_BRIDGE_VERSION.equals(jsCaller.getHandler())) {
                GPCJavaScriptResponser response = new GPCJavaScriptResponser(jsCaller);
                Map<String, String> versions = getJavaScriptBridgeVersion();
                // For bridges "a" at "1" and "b" at "2", the data sent back is {"a":"1","b":"2"}.
                response.putDataParameter(new JSONObject(versions));
                response.setSuccessParameter();
                callback.onResponse(response);

            } else {
                for (GPCJavaScriptBridge bridge:
                        bridges) {

                    HashMap<String, GPCJavaScriptHandler> register = bridge.getRegister();

                    // This check sits inside the loop. With no bridges registered it is never
                    // reached and the caller gets 100404; otherwise the method returns without
                    // invoking the callback.
                    if(TextUtils.isEmpty(jsCaller.getHandler())) {
                        LogUtils.e(TAG, "call: handler is null");
                        return;
                    }

                    // The first bridge that registers a name wins, and later bridges with the same
                    // name are shadowed.
                    GPCJavaScriptHandler handler = register.get(jsCaller.getHandler());
                    if(handler != null) {
                        LogUtils.d(TAG, "find handler: " + jsCaller.getHandler() + " in bridge: " + bridge.getBridgeName() + " and call it");
                        // The handler now owns the callback and decides when, or whether, to
                        // respond.
                        handler.handle(jsCaller, callback);
                        return;
                    }
                }

                //没有查找到API
                GPCJavaScriptResponser response = new GPCJavaScriptResponser(jsCaller);
                response.setFailedParameter("100404", "Unregistered handler: " + jsCaller.getHandler());
                callback.onResponse(response);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "call: ", e);
            GPCJavaScriptResponser response = new GPCJavaScriptResponser(jsCaller);
            response.setFailedParameter("100405", e.getMessage());
            callback.onResponse(response);
        }
    }

    @Override
    public Map<String, String> getJavaScriptBridgeVersion() {
        if(bridges == null || bridges.isEmpty()) {
            return null;
        }

        // Keys are bridge names, so for duplicate names the last registration's version wins.
        Map<String, String> ret = new HashMap<>();
        for (GPCJavaScriptBridge bridge:
                bridges) {
            ret.put(bridge.getBridgeName(), bridge.getBridgeVersion());
        }

        return ret;
    }

    @Override
    public Map<String, String> getJavaScriptBridgeVersionInHeader() {
        if(bridges == null || bridges.isEmpty()) {
            return null;
        }

        // Every entry ends with a semicolon, so bridges "a" at "1" and "b" at "2" give "a/1;b/2;"
        // under the header key x_gpc_jsbridge.
        StringBuilder builders = new StringBuilder();
        for (GPCJavaScriptBridge bridge :
                bridges) {
            builders.append(bridge.getBridgeName())
                    .append("/")
                    .append(bridge.getBridgeVersion())
                    .append(";");
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x_gpc_jsbridge", builders.toString());

        return headers;
    }

    @Override
    public String getJavaScriptBridgeVersionInQueries() {
        if(bridges == null || bridges.isEmpty()) {
            return null;
        }

        StringBuilder builders = new StringBuilder();
        for (GPCJavaScriptBridge bridge :
                bridges) {
            builders.append(bridge.getBridgeName())
                    .append("/")
                    .append(bridge.getBridgeVersion())
                    .append(";");
        }

        String key = "x_gpc_jsbridge=";

        // The same text as the header, with the key prefixed and no URL encoding:
        // "x_gpc_jsbridge=a/1;b/2;".
        String query = key + builders;
        LogUtils.d(TAG, "getJavaScriptBridgeVersionInQueries: " + query);
        return query;
    }

    @Override
    public String getJavaScriptBridgeVersionInUserAgent() {
        if(bridges == null || bridges.isEmpty()) {
            return null;
        }

        StringBuilder builders = new StringBuilder();
        Iterator<GPCJavaScriptBridge> iterator = bridges.iterator();
        while(iterator.hasNext()) {
            GPCJavaScriptBridge bridge = iterator.next();
            builders.append(bridge.getBridgeName())
                    .append("/")
                    .append(bridge.getBridgeVersion());
            // Unlike the header and query forms, semicolons go only between entries, giving
            // "a/1;b/2".
            if(iterator.hasNext()) {
                builders.append(";");
            }
        }

        return builders.toString();
    }

    @Override
    public void registerJavaScriptBridge(GPCJavaScriptBridge bridge) {
        LogUtils.d(TAG, "registerJavaScriptBridge: " + bridge.getBridgeName());
        // No duplicate check is made, so registering a bridge twice lists it twice.
        this.bridges.add(bridge);
    }

    @Override
    public void removeAllJavaScriptBridge() {
        LogUtils.d(TAG, "removeAllJavaScriptBridge");
        this.bridges.clear();
    }

    @Override
    public void removeJavaScriptBridge(GPCJavaScriptBridge bridge) {
        LogUtils.d(TAG, "removeJavaScriptBridge: " + bridge.getBridgeName());
        // List.remove drops only the first element equal to the given bridge.
        this.bridges.remove(bridge);
    }

}
