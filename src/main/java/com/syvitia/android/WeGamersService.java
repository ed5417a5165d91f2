/*
 * Runs as an Android service that takes actions by Intent and reports results to registered
 * IRemoteCallback listeners. Each start puts WeGamersSDKParams into the intent as JSON.
 * onStartCommand saves that JSON to shared preferences and rebuilds the params, or reloads the
 * saved JSON when the intent carries none. It then dispatches action_init (token check, then
 * new-message check), action_check_notice or action_polling. A main-looper Handler repeats
 * new-message checks at the server's nextReqTime or every 60 seconds. The service registers with
 * EventBus in onCreate to relay red-dot changes from the browser, and unregisters and stops
 * polling in onDestroy.
 */
package com.syvitia.android;

import internal.support.net.callback.handler.ApiResultHandler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.ErrorCode;
import com.syvitia.android.core.model.FromBrowserMessage;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.NewMessageModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.core.net.ApiCallBack;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.SharedPreferencesUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * WeGamers服务: 登录 (action_init), 检查公告 (action_check_notice), 轮询新消息 (action_polling),
 * 结果通过IRemoteCallback回调给SDK
 */
public class WeGamersService extends ServiceCompat {
    private static final String TAG = "WeGamersService";
    /**
     * Key of the params JSON extra: start writes it and onStartCommand reads it.
     */
    static final String EXTRA_PARAMS = "extra_params";
    /** 轮询间隔 (秒), 服务器没有给出 nextReqTime 时使用 */
    private static final int DEFAULT_POLLING_TIME = 60;

    /**
     * Bound to the main looper, so the polling task and its checkNewMessage calls run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on first use by getHttpCore from the current mSdkParams.
     */
    private HttpCore mHttpCore;
    private WeGamersSDKParams mSdkParams;
    /**
     * The scheduled polling Runnable, or null when not polling; it is kept so stopPolling can
     * remove it.
     */
    private Runnable mPollingTask;

    public static void start(Context context, IntentServiceConnection connection, String action) {
        start(context, WeGamersService.class, connection, null, action);
    }

    public static void start(Context context, IntentServiceConnection connection, WeGamersSDKParams params, String action) {
        start(context, WeGamersService.class, connection, params, action);
    }

    /**
     * Package-private so the subclass can start itself with the same intent layout. Null params
     * leave the extra out, and the service falls back to saved params.
     */
    static void start(Context context, Class<?> serviceClass, IntentServiceConnection connection,
                      WeGamersSDKParams params, String action) {
        Intent intent = new Intent(context, serviceClass);
        intent.setAction(action);
        if (params != null) {
            intent.putExtra(EXTRA_PARAMS, new Gson().toJson(params));
        }
        ServiceCompat.startService(context, connection, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering lets onFromBrowserMessage receive events. onDestroy unregisters so EventBus
        // drops its reference to the destroyed service.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Removing the task first stops it from reposting itself after the service is gone.
        stopPolling();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String json = intent.getStringExtra(EXTRA_PARAMS);
        if (!TextUtils.isEmpty(json)) {
            // BrowserWebActivity reads the params under the same key.
            SharedPreferencesUtils.setEntryPreference(this, "key_params_json", json);
            mSdkParams = new Gson().fromJson(json, WeGamersSDKParams.class);
            // Cleared so that the next getHttpCore call re-inits with the new params' server type
            // and URL.
            mHttpCore = null;
        } else if (mSdkParams == null) {
            json = SharedPreferencesUtils.getStringPreference(this, "key_params_json", null);
            if (TextUtils.isEmpty(json)) {
                MLog.e(TAG, "WeGamersSDKParams is null");
                return START_NOT_STICKY;
            }
            mSdkParams = new Gson().fromJson(json, WeGamersSDKParams.class);
        }
        String action = intent.getAction();
        MLog.e(TAG, "onStartCommand " + action);
        // Unknown actions do nothing beyond the params handling above.
        if ("action_init".equals(action)) {
            init();
        } else if ("action_check_notice".equals(action)) {
            checkNotice();
        } else if ("action_polling".equals(action)) {
            startPolling();
        }
        return START_NOT_STICKY;
    }

    /**
     * Needs mSdkParams to be set, which onStartCommand ensures before any action runs.
     */
    private HttpCore getHttpCore() {
        if (mHttpCore == null) {
            mHttpCore = new HttpCore();
            mHttpCore.init(this, mSdkParams.getServerType(), mSdkParams.getHttpUrl());
        }
        return mHttpCore;
    }

    private void init() {
        getHttpCore().loadWhiteUrlList();
        getHttpCore().checkToken(mSdkParams, new ApiCallBack<LoginModel>(new ApiResultHandler()) {
            @Override
            public void onResult(int resultCode, String resultMsg, LoginModel data) {
                MLog.e(TAG, "login result " + resultCode + " " + resultMsg);
                // ERR_SYS_VER sets the SDK-wide WegamersSDK.isNotCanUse flag, and like every
                // non-OK result it skips the callbacks.
                if (resultCode == ErrorCode.ERR_SYS_VER) {
                    WegamersSDK.isNotCanUse = true;
                }
                if (resultCode != ErrorCode.HTTP_OK) {
                    return;
                }
                // Iterating over a copy lets callbacks register or unregister during dispatch. A
                // RemoteException from one callback is printed and does not stop the rest.
                for (IRemoteCallback callback : new ArrayList<>(callbacks)) {
                    try {
                        callback.onInitComplete();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // The first new-message check runs only after a successful login.
                checkNewMessage();
            }
        });
    }

    private void checkNotice() {
        getHttpCore().checkNewNoticeMessage(mSdkParams, new ApiCallBack<NoticeModel>(new ApiResultHandler()) {
            @Override
            public void onResult(int resultCode, String resultMsg, NoticeModel data) {
                if (resultCode != ErrorCode.HTTP_OK || data == null) {
                    return;
                }
                // The notice rides on an event whose red-dot flags are read from the saved status.
                MessageEvent event = getReddotEvent();
                event.noticeMsg = data;
                sendMessage(event);
            }
        });
    }

    private void checkNewMessage() {
        getHttpCore().checkNewMessage(mSdkParams, new ApiCallBack<NewMessageModel>(new ApiResultHandler()) {
            @Override
            public void onResult(int resultCode, String resultMsg, NewMessageModel data) {
                if (resultCode != ErrorCode.HTTP_OK || data == null) {
                    return;
                }
                // Both statuses are saved for the game account before getReddotEvent reads them
                // back, so the event reflects this response.
                getHttpCore().saveSnsNewStatus(data.snsNewMsg, mSdkParams.getGameAccountId());
                getHttpCore().saveGameNewStatus(data.gameNewMsg, mSdkParams.getGameAccountId());
                MessageEvent event = getReddotEvent();
                MLog.e("WeGamersService isHasGameNewMsg 1 " + event.isHasGameNewMsg);
                // Posted on EventBus for subscribers in this process, and also sent to the remote
                // callbacks.
                EventBus.getDefault().post(event);
                sendMessage(event);
            }
        });
    }

    private MessageEvent getReddotEvent() {
        MessageEvent event = new MessageEvent();
        event.isHasSnsNewMsg = getHttpCore().isSnsNewReddot(mSdkParams.getGameAccountId());
        event.isHasGameNewMsg = getHttpCore().isGameNewRedot(mSdkParams.getGameAccountId());
        return event;
    }

    private void sendMessage(MessageEvent event) {
        String json = new Gson().toJson(event);
        // Uses the same copy-and-continue loop as the init callbacks, with the event sent as one
        // JSON string.
        for (IRemoteCallback callback : new ArrayList<>(callbacks)) {
            try {
                callback.onNoticeMessage(json);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void startPolling() {
        // Cancelling any earlier task stops repeated action_polling starts from running several
        // loops at once.
        stopPolling();
        mPollingTask = new Runnable() {
            @Override
            public void run() {
                checkNewMessage();
                LoginModel loginModel = getHttpCore().getLoginModel();
                // nextReqTime is in seconds, so 30 reschedules after 30000 ms. A missing login
                // model or config, or a value of 0 or below, falls back to 60 seconds.
                int seconds = loginModel != null && loginModel.config != null && loginModel.config.nextReqTime > 0
                        ? loginModel.config.nextReqTime : DEFAULT_POLLING_TIME;
                // Reposting this same Runnable keeps mPollingTask valid for removeCallbacks.
                mHandler.postDelayed(this, seconds * 1000L);
            }
        };
        // The first check runs as soon as the main looper reaches it, with no delay.
        mHandler.post(mPollingTask);
    }

    private void stopPolling() {
        if (mPollingTask != null) {
            mHandler.removeCallbacks(mPollingTask);
            mPollingTask = null;
        }
    }

    /**
     * 浏览器里的红点变化 (如进入个人主页) 转给SDK
     */
    @Subscribe
    public void onFromBrowserMessage(FromBrowserMessage message) {
        // Ignored until params are known, since getReddotEvent needs the game account id.
        if (mSdkParams != null) {
            sendMessage(getReddotEvent());
        }
    }
}
