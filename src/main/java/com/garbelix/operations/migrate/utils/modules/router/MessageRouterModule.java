package com.garbelix.operations.migrate.utils.modules.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.listener.ContactCustomerServiceListener;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.util.LogUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state apart from the log tag: each Message it builds is new, and each callback reads
 * what it needs from the incoming Message and the OperationsSDK and CompatProxyManager singletons.
 */
public class MessageRouterModule implements Module {

    private static final String TAG = "GlobalMessageModule";

    /**
     * Flattens one level of a JSON object into String pairs for the SDK payload methods. A null
     * object yields an empty map, so callers can pass optJSONObject results straight in. Each
     * value goes through optString, so {"level":3,"vip":true} becomes level -> "3" and vip ->
     * "true", and a nested object or array becomes its JSON text.
     */
    private HashMap<String, String> jsonObjectToMap(JSONObject object) {
        if (object == null) {
            return new HashMap<>();
        }

        HashMap<String, String> map = new HashMap<>();
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, object.optString(key));
        }

        return map;
    }

    /**
     * Builds the failure reply: the request's bundle plus code set to errorCode, and no obj. In
     * this class 20001 answers a missing bundle, 20002 a missing Activity or web app target, 20005
     * any exception during handling, and 20006 an unknown web app target type.
     */
    public Message buildErrorMessage(int errorCode, Message requestMessage) {
        Message message = new Message();
        try {
            // what is set before the bundle copy, so if the copy throws, the returned Message is
            // still marked as a RESPONSE.
            message.what = MessageRouterState.RESPONSE.getCode();
            // Copying the request bundle keeps its uid, router and payload_json entries in the
            // reply next to the added code; a null requestMessage throws here, and the catch logs
            // it and returns the Message with only what set.
            Bundle data = new Bundle(requestMessage.getData());
            data.putInt("code", errorCode);
            message.setData(data);
            // A reply never carries the Activity that came in as the request's obj.
            message.obj = null;
        } catch (Exception e) {
            LogUtils.e(TAG, "buildResponseMessage failed, requestMessage: " + requestMessage, e);
        }

        return message;
    }

    /**
     * Creates the REQUEST form that the callbacks below consume: the route string goes under
     * router, the Activity into obj, and the payload, when given, goes as JSON text under
     * payload_json, which is where the panel callbacks read it.
     */
    public Message buildRequestMessage(String msg, Activity activity, JSONObject payload) {
        Message message = new Message();
        try {
            message.what = MessageRouterState.REQUEST.getCode();
            Bundle data = new Bundle();
            // uid is the wall-clock time in milliseconds at build time; the response builders copy
            // it into the reply.
            data.putLong("uid", System.currentTimeMillis());
            data.putString("router", msg);
            // With a null payload the key is absent, so the panel callbacks read their empty
            // default and open the plain variant.
            if (payload != null) {
                data.putString("payload_json", payload.toString());
            }
            message.setData(data);
            message.obj = activity;
        } catch (Exception e) {
            LogUtils.e(TAG, "buildRequestMessage failed, msg: " + msg, e);
        }

        return message;
    }

    /**
     * Success reply: a copy of the request bundle with code 200, plus the data serialized under
     * data_json when it is non-null. Most routes pass an empty JSONObject, which gives data_json
     * "{}"; the version route sends {"version": name}.
     */
    public Message buildSuccessMessage(Message requestMessage, JSONObject data) {
        Message message = new Message();
        try {
            message.what = MessageRouterState.RESPONSE.getCode();
            Bundle bundle = new Bundle(requestMessage.getData());
            bundle.putInt("code", 200);
            if (data != null) {
                bundle.putString("data_json", data.toString());
            }
            message.setData(bundle);
            message.obj = null;
        } catch (Exception e) {
            LogUtils.e(TAG, "buildResponseMessage failed, requestMessage: " + requestMessage, e);
        }

        return message;
    }

    /**
     * None of the Module lifecycle hooks below do any work, and this module keeps no state for
     * init, id changes or destroy to update.
     */
    @Override
    public void onPreInit(Context context, Configuration config) {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onGameIdChange(String oldGameId, String gameId) {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String sessionId) {

    }

    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Builds a fresh map of eight routes on each call, with new anonymous callbacks each time.
     * Callbacks return true after posting a success reply and false after posting an error reply.
     */
    public Map<String, Handler.Callback> getCallbacks() {
        Map<String, Handler.Callback> map = new HashMap<>();
        // 获取当前 SDK 版本
        map.put("gpcoperations://operations/version", new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    // Only JSONException is caught in this callback; other exceptions propagate to
                    // the caller.
                    JSONObject payload = new JSONObject();
                    payload.put("version", OperationsSDK.sharedInstance().getVersion().getInProductionVersionName());

                    // 回传处理结果
                    Message msg = buildSuccessMessage(message, payload);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return true;
                } catch (JSONException e) {
                    LogUtils.e(TAG, "handleMessage failed, message object is not valid", e);

                    // 回传处理结果
                    Message msg = buildErrorMessage(20005, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                }

                return false;
            }
        });
        // 关闭账号
        map.put("gpcoperations://operations/show_closing_account", new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The checks run in this order, so a request that lacks both the Activity and the
                // bundle is answered with 20002, not 20001; the panel routes below use the same
                // order.
                if (message.obj == null) {
                    LogUtils.e(TAG, "handleMessage failed, message object is null");

                    // 回传处理结果
                    Message msg = buildErrorMessage(20002, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
                if (message.getData() == null) {
                    LogUtils.e(TAG, "handleMessage failed, message data is null");

                    // 回传处理结果
                    Message msg = buildErrorMessage(20001, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }

                try {
                    // An obj that is not an Activity throws ClassCastException here, and the catch
                    // answers it with 20005.
                    Activity activity = (Activity)message.obj;
                    String payloadJson = message.getData().getString("payload_json", "");
                    // A missing or empty payload_json selects the plain call. Any other text must
                    // parse as a JSON object, or the JSONException also ends in 20005. For
                    // example, payload_json {"source":"menu"} calls the WithPayload variant with
                    // source -> "menu".
                    if (TextUtils.isEmpty(payloadJson)) {
                        OperationsSDK.sharedInstance().ticketService().showClosingAccount(activity);
                    } else {
                        JSONObject payload = new JSONObject(payloadJson);
                        HashMap<String, String> metaMap = jsonObjectToMap(payload);
                        OperationsSDK.sharedInstance().ticketService().showClosingAccountWithPayload(activity, metaMap);
                    }
                    // 回传处理结果
                    Message msg = buildSuccessMessage(message, new JSONObject());
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "handleMessage failed", e);

                    // 回传处理结果
                    Message msg = buildErrorMessage(20005, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
            }
        });
        // 联系客服
        map.put("gpcoperations://operations/contact_customer_service", new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Unlike the panel routes, this route has no bundle check, since it reads nothing
                // from payload_json.
                if (message.obj == null) {
                    LogUtils.e(TAG, "handleMessage failed, message object is null");

                    // 回传处理结果
                    Message msg = buildErrorMessage(20002, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }

                try {
                    Activity activity = (Activity)message.obj;
                    // The listener only logs completion; the success reply below is posted once
                    // this call returns, whether or not onComplete has fired.
                    OperationsSDK.sharedInstance().contactCustomerService(activity, new ContactCustomerServiceListener() {
                        @Override
                        public void onComplete(GPCException e) {
                            LogUtils.d(TAG, "contactCustomerService onComplete, ex: " + e.getReadableUniqueCode());
                        }
                    });

                    // 回传处理结果
                    Message msg = buildSuccessMessage(message, new JSONObject());
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "handleMessage failed", e);

                    // 回传处理结果
                    Message msg = buildErrorMessage(20005, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
            }
        });
        // 前往用户反馈面板
        map.put("gpcoperations://operations/show_ticket_service_panel", new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.obj == null) {
                    LogUtils.e(TAG, "handleMessage failed, message object is null");

                    // 回传处理结果
                    Message msg = buildErrorMessage(20002, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
                if (message.getData() == null) {
                    LogUtils.e(TAG, "handleMessage failed, message data is null");

                    // 回传处理结果
                    Message msg = buildErrorMessage(20001, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }

                try {
                    Activity activity = (Activity)message.obj;
                    // The same optional-payload rule as the closing-account route applies: an
                    // empty value picks showPanel, otherwise the top-level keys become the meta
                    // map.
                    String payloadJson = message.getData().getString("payload_json", "");
                    if (TextUtils.isEmpty(payloadJson)) {
                        OperationsSDK.sharedInstance().ticketService().showPanel(activity);
                    } else {
                        JSONObject payload = new JSONObject(payloadJson);
                        HashMap<String, String> metaMap = jsonObjectToMap(payload);
                        OperationsSDK.sharedInstance().ticketService().showPanelWithPayload(activity, metaMap);
                    }
                    // 回传处理结果
                    Message msg = buildSuccessMessage(message, new JSONObject());
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "handleMessage failed", e);

                    // 回传处理结果
                    Message msg = buildErrorMessage(20005, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
            }
        });
        // 前往在线客服面板
        map.put("gpcoperations://operations/show_live_chat_panel", new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.obj == null) {
                    LogUtils.e(TAG, "handleMessage failed, message object is null");

                    // 回传处理结果
                    Message msg = buildErrorMessage(20002, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
                if (message.getData() == null) {
                    LogUtils.e(TAG, "handleMessage failed, message data is null");

                    // 回传处理结果
                    Message msg = buildErrorMessage(20001, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }

                try {
                    Activity activity = (Activity)message.obj;
                    // The same optional-payload rule applies, sent to the live chat service.
                    String payloadJson = message.getData().getString("payload_json", "");
                    if (TextUtils.isEmpty(payloadJson)) {
                        OperationsSDK.sharedInstance().liveChat().showPanel(activity);
                    } else {
                        JSONObject payload = new JSONObject(payloadJson);
                        HashMap<String, String> metaMap = jsonObjectToMap(payload);
                        OperationsSDK.sharedInstance().liveChat().showPanelWithPayload(activity, metaMap);
                    }
                    // 回传处理结果
                    Message msg = buildSuccessMessage(message, new JSONObject());
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "handleMessage failed", e);

                    // 回传处理结果
                    Message msg = buildErrorMessage(20005, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
            }
        });
        // 前往 prime 面板
        map.put("gpcoperations://operations/show_prime_membership_panel", new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.obj == null) {
                    LogUtils.e(TAG, "handleMessage failed, message object is null");

                    // 回传处理结果
                    Message msg = buildErrorMessage(20002, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
                if (message.getData() == null) {
                    LogUtils.e(TAG, "handleMessage failed, message data is null");

                    // 回传处理结果
                    Message msg = buildErrorMessage(20001, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }

                try {
                    Activity activity = (Activity)message.obj;
                    // The same optional-payload rule applies, sent to the prime membership
                    // service.
                    String payloadJson = message.getData().getString("payload_json", "");
                    if (TextUtils.isEmpty(payloadJson)) {
                        OperationsSDK.sharedInstance().primeMembership().showPanel(activity);
                    } else {
                        JSONObject payload = new JSONObject(payloadJson);
                        HashMap<String, String> metaMap = jsonObjectToMap(payload);
                        OperationsSDK.sharedInstance().primeMembership().showPanelWithPayload(activity, metaMap);
                    }
                    // 回传处理结果
                    Message msg = buildSuccessMessage(message, new JSONObject());
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "handleMessage failed", e);

                    // 回传处理结果
                    Message msg = buildErrorMessage(20005, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
            }
        });
        // 前往游戏社区首页
        map.put("gpcoperations://operations/show_game_community_panel", new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.obj == null) {
                    LogUtils.e(TAG, "handleMessage failed, message object is null");

                    // 回传处理结果
                    Message msg = buildErrorMessage(20002, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
                if (message.getData() == null) {
                    LogUtils.e(TAG, "handleMessage failed, message data is null");

                    // 回传处理结果
                    Message msg = buildErrorMessage(20001, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }

                try {
                    Activity activity = (Activity)message.obj;
                    String payloadJson = message.getData().getString("payload_json", "");
                    if (TextUtils.isEmpty(payloadJson)) {
                        // Both branches pass an empty string as the second argument; only the meta
                        // map differs between them.
                        OperationsSDK.sharedInstance().gameCommunity().showPanel(activity, "");
                    } else {
                        JSONObject payload = new JSONObject(payloadJson);
                        HashMap<String, String> metaMap = jsonObjectToMap(payload);
                        OperationsSDK.sharedInstance().gameCommunity().showPanelWithPayload(activity, "", metaMap);
                    }
                    // 回传处理结果
                    Message msg = buildSuccessMessage(message, new JSONObject());
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "handleMessage failed", e);

                    // 回传处理结果
                    Message msg = buildErrorMessage(20005, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
            }
        });
        // 打开 WebApp
        map.put("gpcoperations://operations/show_web_app_panel", new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.obj == null) {
                    LogUtils.e(TAG, "handleMessage failed, message object is null");

                    // 回传处理结果
                    Message msg = buildErrorMessage(20002, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
                if (message.getData() == null) {
                    LogUtils.e(TAG, "handleMessage failed, message data is null");

                    // 回传处理结果
                    Message msg = buildErrorMessage(20001, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
                try {
                    Activity activity = (Activity)message.obj;
                    // Unlike the panel routes, payload_json is required here: a missing or empty
                    // value makes new JSONObject("") throw, and the catch answers that with 20005.
                    String payloadJson = message.getData().getString("payload_json", "");
                    JSONObject argument = new JSONObject(payloadJson);
                    // The argument is expected to hold a webApp name, a target object, an optional
                    // payload object used as meta data, and an optional options.inject array; a
                    // missing webApp becomes an empty string.
                    String webApp = argument.optString("webApp");
                    JSONObject target = argument.optJSONObject("target");
                    JSONObject payload = argument.optJSONObject("payload");
                    JSONObject options = argument.optJSONObject("options");
                    JSONArray inject = options != null ? options.optJSONArray("inject") : null;
                    // 注入选项位标志：1 = gameId，2 = ssoToken
                    int options2 = 0;
                     // Each recognised item ORs in its bit and any other item is skipped, so
                     // ["ssoToken","gameId","ssoToken"] gives 3 and ["foo"] leaves 0.
                     if (inject != null) {
                         for (int i = 0; i < inject.length(); i++) {
                             String item = inject.optString(i);
                             if ("gameId".equals(item)) {
                                 options2 |= 1;
                             } else if ("ssoToken".equals(item)) {
                                 options2 |= 2;
                             }
                         }
                     }
                    // A missing payload gives an empty meta map through jsonObjectToMap's null
                    // check.
                    HashMap<String, String> metaMap = jsonObjectToMap(payload);
                    if (target != null) {
                        String type = target.optString("type");
                        // Only "path" and "url" targets are opened; any other type, including a
                        // missing one (read as an empty string), is answered with 20006.
                        if ("path".equals(type)) {
                            String path = target.optString("path", "");
                            JSONObject query = target.optJSONObject("query");
                            // An absent or empty query leaves the path unchanged.
                            if (query != null && query.length() > 0) {
                                StringBuilder pathBuilder = new StringBuilder(path);
                                // The separator depends on whether the path already has a query:
                                // "/home?a=1" with query {"b":"2"} becomes "/home?a=1&b=2", and
                                // "/home" becomes "/home?b=2". Keys and values are appended
                                // verbatim, in the JSON object's key order.
                                pathBuilder.append(path.contains("?") ? "&" : "?");
                                Iterator<String> iterator = query.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    pathBuilder.append(key)
                                            .append("=")
                                            .append(query.optString(key));
                                    // An & goes only between pairs, so no trailing separator is
                                    // left.
                                    if (iterator.hasNext()) {
                                        pathBuilder.append("&");
                                    }
                                }
                                path = pathBuilder.toString();
                            }
                            OperationsSDK.sharedInstance().getWebApp().openWithPath(activity, webApp, path, metaMap, options2);
                        } else if ("url".equals(type)) {
                            String url = target.optString("url");
                            JSONObject query = target.optJSONObject("query");
                            if (query != null && query.length() > 0) {
                                // Rebuilds the query so that query entries replace same-named
                                // ones: existing parameters not named in query come first, then
                                // every query entry is appended. For example, a URL whose query is
                                // a=1&b=2, given query {"b":"9"}, ends with a=1&b=9.
                                Uri currentUri = Uri.parse(url);
                                Uri.Builder builder = currentUri.buildUpon().clearQuery();
                                // A name repeated in the original URL keeps only its first value,
                                // because getQueryParameter returns only the first.
                                for (String key : currentUri.getQueryParameterNames()) {
                                    if (!query.has(key)) {
                                        builder.appendQueryParameter(key, currentUri.getQueryParameter(key));
                                    }
                                }
                                Iterator<String> iterator = query.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    builder.appendQueryParameter(key, query.optString(key));
                                }
                                url = builder.build().toString();
                            }
                            // options2 goes unchanged to both open methods.
                            OperationsSDK.sharedInstance().getWebApp().open(activity, webApp, url, metaMap, options2);
                        } else {
                            LogUtils.e(TAG, "handleMessage failed, unsupported target type: " + type);

                            // 回传处理结果
                            Message msg = buildErrorMessage(20006, message);
                            CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                            return false;
                        }
                    } else {
                        // A missing target is answered with 20002, the same code used when obj is
                        // null.
                        LogUtils.e(TAG, "handleMessage failed, target is null");

                        // 回传处理结果
                        Message msg = buildErrorMessage(20002, message);
                        CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                        return false;
                    }
                    // 回传处理结果
                    Message msg = buildSuccessMessage(message, new JSONObject());
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return true;
                } catch (Exception e) {
                    LogUtils.e(TAG, "handleMessage failed", e);

                    // 回传处理结果
                    Message msg = buildErrorMessage(20005, message);
                    CompatProxyManager.sharedInstance().getProxy().postGlobalMessage(msg, null);
                    return false;
                }
            }
        });

        return map;
    }

}
