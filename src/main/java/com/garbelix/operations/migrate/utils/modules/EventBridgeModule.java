/*
 * Sends log events toward the EC layer in two ways. Each event is first wrapped in a request
 * message for the internal log route and posted through the global message proxy. Only when the
 * reply callback does not report success is the event sent again, by reflectively calling a static
 * post method on a bridge class. The lifecycle hooks are empty, so the module does its work only
 * when postECEvent is called.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.router.MessageRouterCode;
import com.garbelix.util.LogUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * EventBridge 的桥接模块
 * 通过 Message API 或反射调用 EventBridge，用于向 EC 层发送日志
 */
public class EventBridgeModule implements Module {
    private static final String TAG = "EventBridgeModule";

    /**
     * 通过 Message API 发送内部日志事件
     */
    private boolean postByMessage(String name, JSONObject eventObject, Handler.Callback callback) {
        try {
            // The request payload has the form {"name": name, "object": event}. The router comes
            // from ModulesManager.messageRouterCenter(), which builds and initialises one on the
            // spot if none is registered.
            JSONObject messageObject = new JSONObject();
            messageObject.put("name", name);
            messageObject.put("object", eventObject);
            Message message = ModulesManager.messageRouterCenter().buildRequestMessage("gpcsdk://event/log_internal", null, messageObject);
            CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(message, callback);
            // True only means the message was built and handed to the proxy; whether a receiver
            // handled it is reported later through the callback.
            return true;
        } catch (Exception e) {
            // Any failure while building or posting becomes a logged false, so callers never see
            // the exception.
            LogUtils.e(TAG, "postByMessage failed", e);
            return false;
        }
    }

    
    /**
     * 反射调用 EventBridge.post 方法
     */
    private boolean postByReflection(String eventName, String eventData) {
        try {
            // The bridge class and its post method are looked up on every call. A missing class, a
            // missing post(String, String) or a null result that fails unboxing all land in the
            // catch and give false.
            Class<?> eventBridgeClass = Class.forName("com.garbelix.sdk.utils.modules.EventBridge");
            Method postMethod = eventBridgeClass.getDeclaredMethod("post", String.class, String.class);
            // The null receiver means post must be static.
            return (Boolean) postMethod.invoke(null, eventName, eventData);
        } catch (Exception e) {
            LogUtils.e(TAG, "Error invoking post method ", e);
        }
        return false;
    }

    /**
     * 优先使用 Message API 发送 EC 事件，未被消费时在回调中降级到反射调用
     */
    public boolean postECEvent(String eventName, String eventData) {
        try {
            LogUtils.d(TAG, "Posting EC event, name: " + eventName + ", data: " + eventData);
            // eventData must be JSON object text. If it is not, the JSONException is logged and
            // nothing is sent at all, not even by reflection, because the fallback lives inside
            // the callback.
            postByMessage(eventName, new JSONObject(eventData), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message response) {
                    boolean consumed = false;
                    try {
                        if (response.getData() != null) {
                            Bundle data = response.getData();
                            // A reply without a data bundle, or with any code other than
                            // CODE_SUCCESS, counts as not consumed.
                            consumed = data.getInt("code", -1) == MessageRouterCode.CODE_SUCCESS;
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "Error parsing message response", e);
                    }
                    
                    // Message API未消费，回退到反射调用
                    if (!consumed) {
                        try {
                            LogUtils.d(TAG, "postByMessage not consumed, try postByReflection");
                            JSONObject reflectionData = new JSONObject();
                            reflectionData.put("event_name", eventName);
                            reflectionData.put("event_data", eventData);
                            // The fallback sends the fixed name EC_SDK_EVENT with {"event_name":
                            // name, "event_data": text}, where event_data is the original string
                            // rather than a nested object.
                            consumed = postByReflection("EC_SDK_EVENT", reflectionData.toString());
                        } catch (Exception e) {
                            LogUtils.e(TAG, "Error in postByReflection fallback", e);
                        }
                    }
                    
                    LogUtils.d(TAG, "EC event " + eventName + " consumed: " + consumed);
                    return consumed;
                }
            });
        } catch (JSONException e) {
            LogUtils.e(TAG, "Error creating JSON object for EC event", e);
        }
        
        // Returns true on every path, including after a parse failure, so the result says nothing
        // about delivery.
        return true;
    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onIGXIdChange(String oldIGXId, String newIGXId) {

    }

    @Override
    public void onDestroy() {

    }
}
