/*
 * Routes SDK-internal Android Messages between a requester and a handler registered under a route
 * string, and pairs each request with its reply through a numeric uid kept in the message Bundle.
 * A request built by buildRequestMessage goes through postGlobalMessage, which stores the caller's
 * callback in pendingCallbackMap under the uid and then runs the handler that handlers holds for
 * the "router" key. Each handler answers by building a reply with buildSuccessMessage or
 * buildErrorMessage and posting it back. Both builders copy the request Bundle, so the reply keeps
 * its uid; postGlobalMessage sees the response code in what, removes the stored callback and calls
 * it. Built-in routes are loaded in onPreInit, and onDestroy empties both maps.
 */
package com.garbelix.sdk.utils.modules.router;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.eventcollection.bean.GPCEventEscalation;
import com.garbelix.sdk.eventcollection.bean.GPCEventImportance;
import com.garbelix.sdk.eventcollection.internal.bean.GPCInternalEvent;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.ServerTimeModule;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPC SDK 内部的消息模块（提供消息的发送和通信）
 *
 */
public class GlobalMessageModule implements Module, GlobalMessageCenter {

    private static final String TAG = "GlobalMessageModule";
    /**
     * Bundle key for the result code: CODE_SUCCESS on success, otherwise one of the
     * MessageRouterCode error values.
     */
    private static final String MESSAGE_KEY_CODE = "code";

    /**
     * Maps a route string to its handler; filled by onPreInit and registerGlobalCallback, and read
     * by postGlobalMessage for each request.
     */
    private final Map<String, Handler.Callback> handlers = new HashMap<>();
    // 所有等待回调的消息，Long 是消息的唯一标识的 uid
    private final Map<Long, Handler.Callback> pendingCallbackMap = new ConcurrentHashMap<>();


    /**
     * GPC SDK 内部用到的消息通信
     *
     */
    private Map<String, Handler.Callback> getGPCSDKRouterCallback() {
        // Each built-in handler posts its reply through postGlobalMessage with a null callback, so
        // the reply is routed by uid to whoever posted the request.
        Map<String, Handler.Callback> callbacks = new HashMap<>();

        // events
        // gpcsdk://event/log_internal
        callbacks.put(MessageRouter.GPCSDKRouter.ROUTER_LOG_INTERNAL, new Handler.Callback() {

            /**
             * JSON 格式如下：
             * {
             *   name:string,
             *   escalation:number,
             *   object:{}
             * }
             *
             */
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String payload = "{}";
                    if (null != msg.getData()) {
                        payload = msg.getData().getString("payload_json", "{}");
                    }

                    // The payload must hold name, object and escalation. A missing key or
                    // malformed text throws JSONException; for example, a request without
                    // payload_json parses "{}", fails on name and is answered with
                    // CODE_JSON_FORMAT_ERROR.
                    JSONObject msgJson = new JSONObject(payload);

                    String name = msgJson.getString("name");
                    JSONObject object = msgJson.getJSONObject("object");
                    int escalation = msgJson.getInt("escalation");

                    GPCInternalEvent internalEvent = new GPCInternalEvent(name, object);

                    // Escalation 1 and 2 map to LEVEL_1 and LEVEL_2; any other number, such as 0
                    // or 5, falls to NONE. Importance is CRUCIAL in every case.
                    if (escalation == 1) {
                        SDKEventHelper.Companion
                                .getCollection()
                                .pushWithPlanB(internalEvent, GPCEventEscalation.LEVEL_1, GPCEventImportance.CRUCIAL);
                    } else if (escalation == 2) {
                        SDKEventHelper.Companion
                                .getCollection()
                                .pushWithPlanB(internalEvent, GPCEventEscalation.LEVEL_2, GPCEventImportance.CRUCIAL);
                    } else {
                        SDKEventHelper.Companion
                                .getCollection()
                                .pushWithPlanB(internalEvent, GPCEventEscalation.NONE, GPCEventImportance.CRUCIAL);
                    }

                    // The success reply carries an empty data object, so its data_json is "{}".
                    Message responseMsg = buildSuccessMessage(msg, new JSONObject());
                    postGlobalMessage(responseMsg, null);

                    return true;
                } catch (JSONException e) {
                    // The handler returns false only after the error reply has been posted, so the
                    // requester still gets an answer through its callback.
                    LogUtils.e(TAG, "handleMessage failed, message object is not valid", e);
                    Message responseMsg = buildErrorMessage(MessageRouterCode.CODE_JSON_FORMAT_ERROR, msg);
                    postGlobalMessage(responseMsg, null);
                    return false;
                }
            }
        });

        // appConf
        // gpcsdk://appConf/domain_general
        callbacks.put(MessageRouter.GPCSDKRouter.ROUTER_DOMAIN_GENERAL, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // The domain may be null; JSONObject.put with a null value removes the key, so
                    // the reply then has no domain field.
                    String domain = ModulesManager.getLocalConfigManager().getGeneralDomain();
                    JSONObject object = new JSONObject();
                    object.put("domain", domain);

                    Message responseMsg = buildSuccessMessage(msg, object);
                    postGlobalMessage(responseMsg, null);
                    return true;
                } catch (JSONException e) {
                    LogUtils.e(TAG, "handleMessage failed, build response message failed", e);
                    Message responseMsg = buildErrorMessage(MessageRouterCode.CODE_JSON_FORMAT_ERROR, msg);
                    postGlobalMessage(responseMsg, null);
                    return false;
                }
            }
        });
        // gpcsdk://appConf/domain_web
        callbacks.put(MessageRouter.GPCSDKRouter.ROUTER_DOMAIN_WEB, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String domain = ModulesManager.getLocalConfigManager().getWebDomain();
                    JSONObject object = new JSONObject();
                    object.put("domain", domain);

                    Message responseMsg = buildSuccessMessage(msg, object);
                    postGlobalMessage(responseMsg, null);
                    return true;
                } catch (JSONException e) {
                    LogUtils.e(TAG, "handleMessage failed, build response message failed", e);
                    Message responseMsg = buildErrorMessage(MessageRouterCode.CODE_JSON_FORMAT_ERROR, msg);
                    postGlobalMessage(responseMsg, null);
                    return false;
                }
            }
        });
        // gpcsdk://appConf/server_timestamp
        callbacks.put(MessageRouter.GPCSDKRouter.ROUTER_SERVER_TIMESTAMP, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // This reply has the same shape as the domain routes, with the server time as
                    // a long under timestamp.
                    long timestamp = ServerTimeModule.sharedInstance().getSeverTimestamp();
                    JSONObject object = new JSONObject();
                    object.put("timestamp", timestamp);

                    Message responseMsg = buildSuccessMessage(msg, object);
                    postGlobalMessage(responseMsg, null);
                    return true;
                } catch (JSONException e) {
                    LogUtils.e(TAG, "handleMessage failed, build response message failed", e);
                    Message responseMsg = buildErrorMessage(MessageRouterCode.CODE_JSON_FORMAT_ERROR, msg);
                    postGlobalMessage(responseMsg, null);
                    return false;
                }
            }
        });
        // gpcsdk://sdk/lifecycle_id
        callbacks.put(MessageRouter.GPCSDKRouter.ROUTER_LIFECYCLE_ID, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // The lifecycle id is returned under lifecycleId, in the same reply shape as
                    // the routes above.
                    String id = GPCIdsManager.sharedInstance().getLifecycleID();
                    JSONObject object = new JSONObject();
                    object.put("lifecycleId", id);

                    Message responseMsg = buildSuccessMessage(msg, object);
                    postGlobalMessage(responseMsg, null);
                    return true;
                } catch (JSONException e) {
                    LogUtils.e(TAG, "handleMessage failed, build response message failed", e);
                    Message responseMsg = buildErrorMessage(MessageRouterCode.CODE_JSON_FORMAT_ERROR, msg);
                    postGlobalMessage(responseMsg, null);
                    return false;
                }
            }
        });

        return callbacks;
    }

    /**
     * 处理 response 消息
     *
     */
    private void handleResponseMessage(Message msg) {
        // Replies keep the request uid because the builders copy the request Bundle. A missing uid
        // reads as -1, and the reply is then dropped with only a log.
        long uid = msg.getData().getLong("uid", -1);
        if (-1 == uid) {
            LogUtils.e(TAG, "handleMessage failed, uid is invalid");
            return;
        }

        // Using remove rather than get answers each uid at most once; a second reply with the same
        // uid finds nothing and is logged.
        Handler.Callback callback = pendingCallbackMap.remove(uid);
        if (null != callback) {
            callback.handleMessage(msg);
        } else {
            LogUtils.e(TAG, "handleResponseMessage: no pending callback for uid=" + uid);
        }
    }


    /**
     * 构建发送出去的消息
     *
     * @param code 错误码
     * @param requestMessage 发送出去的请求
     *
     * @return 如果中途异常，会返回一个 null data 的空 message
     *
     */
    public Message buildErrorMessage(int code, Message requestMessage) {
        // Copies every key of the request Bundle, including uid, router and payload_json, then
        // overwrites code. Setting what to RESPONSE makes postGlobalMessage hand the message to
        // handleResponseMessage.
        Message msg = new Message();

        try {
            msg.what = MessageRouterState.RESPONSE.getCode();

            Bundle bundle = new Bundle(requestMessage.getData());
            bundle.putInt(MESSAGE_KEY_CODE, code);

            msg.setData(bundle);
            // Clearing obj keeps the request's target Activity out of the reply.
            msg.obj = null;
        } catch (Exception e) {
            // On failure the partly filled Message is still returned, possibly with what set but
            // no data attached.
            LogUtils.e(TAG, "buildResponseMessage failed, requestMessage: " + requestMessage, e);
        }

        return msg;
    }

    /**
     * 请求发送出去的消息
     *
     * @param router 目标消息的类型
     * @param target 目标消息的执行环境
     * @param payload payload
     *
     * @return 如果中途异常，会返回一个 null data 的空 message
     *
     */
    public Message buildRequestMessage(String router, Activity target, JSONObject payload) {
        Message msg = new Message();

        try {
            msg.what = MessageRouterState.REQUEST.getCode();

            Bundle bundle = new Bundle();
            bundle.putLong("uid", System.currentTimeMillis()); // 标识一个请求，回复中的 uid 与请求相同
            bundle.putString("router", router); // 执行的消息类型
            // A null or empty payload leaves payload_json out, and the log_internal handler then
            // parses "{}".
            if (null != payload && payload.length() > 0) {
                bundle.putString("payload_json", payload.toString()); // 执行这个消息需要的参数
            }

            msg.setData(bundle);
            msg.obj = target; // 消息需要执行的目标

        } catch (Exception e) {
            LogUtils.e(TAG, "buildRequestMessage failed, msg: " + router, e);
        }

        return msg;
    }

    /**
     * 构建发送出去的消息
     *
     * @param requestMessage 发送出去的请求
     * @param data 数据的 JSON 格式
     *
     * @return 如果中途异常，会返回一个 null data 的空 message
     *
     */
    public Message buildSuccessMessage(Message requestMessage, JSONObject data) {
        Message msg = new Message();

        try {
            msg.what = MessageRouterState.RESPONSE.getCode();

            // Copies the Bundle as buildErrorMessage does, with CODE_SUCCESS (200) as code and the
            // data object serialized under data_json, e.g. {"domain":"..."}. A null data leaves
            // data_json out.
            Bundle bundle = new Bundle(requestMessage.getData());
            bundle.putInt(MESSAGE_KEY_CODE, MessageRouterCode.CODE_SUCCESS);

            if (null != data) {
                bundle.putString("data_json", data.toString());
            }

            msg.setData(bundle);
            msg.obj = null;
        } catch (Exception e) {
            LogUtils.e(TAG, "buildResponseMessage failed, requestMessage: " + requestMessage, e);
        }

        return msg;
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        // Built-in routes are added here, so a later registerGlobalCallback for one of these route
        // strings is ignored.
        handlers.putAll(getGPCSDKRouterCallback());
    }

    @Override
    public void onInitFinish() {
        // nothing
    }

    @Override
    public void onSessionIdChange(String sessionId, String callerModuleName) {
        // nothing
    }

    @Override
    public void onUserIdChange(String userId, String callerModuleName) {
        // nothing
    }

    @Override
    public void onGameIdChange(String gameId, String callerModuleName) {
        // nothing
    }

    @Override
    public void onAsyncInit() {
        // nothing
    }

    @Override
    public void onDelayedInit() {
        // nothing
    }

    @Override
    public void onDestroy() {
        // Pending callbacks are dropped without being called, so requests still in flight get no
        // reply.
        handlers.clear();
        pendingCallbackMap.clear();
    }


    @Override
    public void postGlobalMessage(Message msg, Handler.Callback callbackHandler) {
        // 如果消息是响应消息则处理响应消息
        if (msg.what == MessageRouterState.RESPONSE.getCode()) {
            // Any what equal to RESPONSE's code is treated as a reply. Every other value, not only
            // REQUEST's, takes the request path below.
            handleResponseMessage(msg);
            return;
        }

        if (null == callbackHandler) {
            // A null callback is replaced so that the error paths and the later reply always have
            // something to call; the replacement only logs.
            callbackHandler = new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    LogUtils.d(TAG, "postGlobalMessage with default callback, message: " + message);
                    return false;
                }
            };
        }

        if (null == msg.getData()) {
            LogUtils.e(TAG, "postGlobalMessage with callback failed, message data is null");
            // Errors found before the uid is stored are handed straight to the callback rather
            // than posted, since no pending entry exists to match them.
            callbackHandler.handleMessage(buildErrorMessage(MessageRouterCode.CODE_EMPTY_DATA, msg));
            return;
        }

        // -1 also serves as the missing marker, so a request whose uid really is -1 is refused
        // with CODE_INVALID_UID.
        long uid = msg.getData().getLong("uid", -1);
        if (uid == -1) {
            LogUtils.e(TAG, "postGlobalMessage with callback failed, uid is invalid");
            callbackHandler.handleMessage(buildErrorMessage(MessageRouterCode.CODE_INVALID_UID, msg));
            return;
        }

        // 存储消息的处理函数
        pendingCallbackMap.put(uid, callbackHandler);


        // 消息如果是请求消息则执行消息
        String router = msg.getData().getString("router");
        // The callback is stored before the handler runs because the built-in handlers reply
        // synchronously. If it were stored later, the reply would find no entry and the callback
        // would never be called.
        Handler.Callback callback = handlers.get(router);
        if (null != callback) {
            callback.handleMessage(msg);
        } else {
            LogUtils.e(TAG, "postGlobalMessage failed, no callback found for msg: " + router);
            Message responseMessage = buildErrorMessage(MessageRouterCode.CODE_INVALID_ROUTER, msg);
            // The entry stored above is removed first, so the callback is called only once,
            // directly here.
            pendingCallbackMap.remove(uid);
            callbackHandler.handleMessage(responseMessage);
        }
    }

    @Override
    public void registerGlobalCallback(Map<String, Handler.Callback> callbacks) {
        // A null map registers nothing and only logs.
        if (null == callbacks) {
            LogUtils.e(TAG, "registerGlobalCallback failed, callbacks is null");
            return;
        }

        for (Map.Entry<String, Handler.Callback> entry : callbacks.entrySet()) {
            // The first registration wins: a route already present, whether built in or registered
            // earlier, keeps its handler and the new one is skipped.
            if (handlers.containsKey(entry.getKey())) {
                LogUtils.e(TAG, "registerGlobalCallback: router already registered, ignored: " + entry.getKey());
                continue;
            }

            handlers.put(entry.getKey(), entry.getValue());
        }
    }

}
