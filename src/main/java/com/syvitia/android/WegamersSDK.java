/*
 * Gives a game one shared object that checks its account parameters, starts a background service
 * and opens browser screens. Each call picks the separate-process or in-process variant of the
 * service and browser by the same WeGamersUtil check. initialize stores the context and listener,
 * validates the parameters and starts the service with the init action. onResume restarts the
 * service and onPause and onDestroy stop it. On connect, a remote callback is registered; it marks
 * init complete and turns JSON notice messages into red-dot callbacks and a notice dialog, all
 * posted to the main thread.
 */
package com.syvitia.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.model.MessageEvent;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.service.ServiceCompat;
import com.syvitia.android.util.DisplayUtil;
import com.syvitia.android.util.LanguageUtil;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.SimpleImageLoader;
import com.syvitia.android.util.SkinManageUtil;
import com.syvitia.android.util.WeGamersUtil;
import com.syvitia.wegamers.sns.sdk.R;

public class WegamersSDK {
    /**
     * Logged by initialize on every call, before the parameter result is known.
     */
    public static final int ANDROID_SDK_VERSION = 30000013;
    private static final String TAG = "WegamersSDK";
    private static WegamersSDK mInstance;
    /**
     * Static, so it is shared by every instance. When true, checkISCanUser reports the entrance
     * hidden and checkNewNoticeMessage(Activity) returns 6003.
     */
    public static boolean isNotCanUse = false;
    /**
     * Set by initialize and replaced by checkNewNoticeMessage(Activity); the notice dialog appears
     * only while this is an Activity that is not finishing.
     */
    private Context ctx;

    /**
     * Main-looper handler: listener calls and dialog work are posted here because the remote
     * callbacks may arrive off the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reset to false by initialize and set to true only by the service's onInitComplete callback;
     * while false, checkNewNoticeMessage waits 3000 ms before checking.
     */
    private boolean isInitComplete;
    private WGSDKInitListener mInitListener;
    private WeGamersSDKParams mSdkParams;
    private WGMsgReddotListener mReddotListener;
    private boolean isInComBat;// 是否战斗中。战斗中时，不会显示通知信息。
    /**
     * Created lazily by getConnection and reused by every service start; stopService drops it, so
     * the next start gets a fresh connection.
     */
    private WGServiceConnection mWGServiceConnection;
    /**
     * Built on the first onServiceConnected that finds it null and registered with the service;
     * onServiceDisconnected clears it so the next connection registers a new stub.
     */
    private IRemoteCallback.Stub mServiceCallback;
    /**
     * Non-null while a notice is open and used as a guard so a second notice is skipped; cleared
     * on cancel, by either button and by onDestroy.
     */
    private Dialog mNoticeDialog;

    /**
     * Does nothing without a listener; otherwise reports true unless isNotCanUse is set.
     */
    private void checkISCanUser() {
        if (!isNotCanUse) {
            if (mInitListener != null) {
                mInitListener.onShowEntrance(true);
            }
        } else {
            if (mInitListener != null) {
                mInitListener.onShowEntrance(false);
            }
        }
    }

    private void checkMessage() {
        // Cleared here so the notice this check produces is not blocked by an earlier combat flag.
        isInComBat = false;
        MLog.e("WeGamersSDK checkNewNoticeMessage start");
        if (WeGamersUtil.isTryWeGamersProcess()) {
            // Unlike the init and polling starts, this start passes no parameters, only the
            // action.
            WeGamersServiceForProcess.start(ctx, getConnection(),
                    "action_check_notice");
        } else {
            WeGamersService.start(ctx, getConnection(),
                    "action_check_notice");
        }
    }

    /**
     * Returns 0 when valid, else the code of the first failed check in order: 6004 no params, 6000
     * empty account id, 6001 empty sdk id, 6002 empty session key. For example, params with an
     * account id but an empty sdk id give 6001 whatever the session key is. Callers treat any
     * positive value as failure.
     */
    private int checkParams() {
        if (mSdkParams == null) {
            MLog.e(TAG, "game params == null");
            return 6004;
        }
        if (TextUtils.isEmpty(mSdkParams.getGameAccountId())) {
            MLog.e(TAG, "game id == null");
            return 6000;
        }
        if (TextUtils.isEmpty(mSdkParams.getSdkId())) {
            MLog.e(TAG, "game sdkId == null");
            return 6001;
        }
        if (TextUtils.isEmpty(mSdkParams.getSessionkey())) {
            MLog.e(TAG, "game sessionkey == null");
            return 6002;
        }
        return 0;
    }

    private ServiceCompat.IntentServiceConnection getConnection() {
        if (mWGServiceConnection == null) {
            mWGServiceConnection = new WGServiceConnection();
        }
        return mWGServiceConnection;
    }

    public static WegamersSDK getInstance() {
        // Created lazily; onDestroy clears it, so the next call builds an instance with no
        // context, params or listeners.
        if (mInstance == null) {
            mInstance = new WegamersSDK();
        }
        return mInstance;
    }

    private synchronized void showNoticeDialog(final MessageEvent event) {
        // Returns without showing anything if the event or its notice is missing, the context is
        // not a live Activity, the game is in combat, or a notice is already open.
        if (event == null || event.noticeMsg == null) {
            return;
        }
        if (ctx == null || !(ctx instanceof Activity
        ) || ((Activity) ctx).isFinishing()) {
            return;
        }
        if (isInComBat) {
            return;
        }
        if (mNoticeDialog != null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Combat is checked again because setInComBat may run between posting and running
                // this task.
                if (isInComBat) {
                    return;
                }
                ViewGroup dialogView = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.layout_notice_dialog,
                        null);
                mNoticeDialog = new Dialog(ctx, R.style.Dialog);
                mNoticeDialog.setContentView(dialogView);
                mNoticeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Clears the field only if it still points to this dialog, so a newer
                        // dialog is kept.
                        if (mNoticeDialog == dialog) {
                            mNoticeDialog = null;
                        }
                    }
                });
                ImageView ivImg = dialogView.findViewById(R.id.iv_img);
                TextView tvContent = dialogView.findViewById(R.id.tv_content);
                TextView txtViewNotice = dialogView.findViewById(R.id.txt_view_notice);
                txtViewNotice.setText(SkinManageUtil.getCharString(ctx, 4, LanguageUtil.getShowLanguage()));
                int screenWidth = DisplayUtil.getScreenWidth();
                int screenHeight = DisplayUtil.getScreenHeight();
                // Landscape bounds the text width by screen height: for 1920x1080, max is 1080
                // minus dp2px(80) and min is 540. Portrait uses width minus dp2px(180) as max and
                // half the width as min.
                if (screenWidth > screenHeight) {
                    tvContent.setMaxWidth(screenHeight - DisplayUtil.dp2px(90 - 10));
                    tvContent.setMinWidth(screenHeight / 2);
                } else {
                    tvContent.setMaxWidth(screenWidth - DisplayUtil.dp2px(180));
                    tvContent.setMinWidth(screenWidth / 2);
                }
                tvContent.setText(event.noticeMsg.content);
                // The image is loaded only when a URL is present; otherwise the ImageView keeps
                // its layout default.
                if (!TextUtils.isEmpty(event.noticeMsg.imgUrl)) {
                    SimpleImageLoader.getInstance().displayImage(ivImg, event.noticeMsg.imgUrl);
                }
                // Window flag 8 is set before show() and cleared right after the immersive call,
                // so it is in effect only while the dialog first appears.
                mNoticeDialog.getWindow().setFlags(8, 8);
                mNoticeDialog.show();
                WeGamersUtil.fullScreenImmersive(mNoticeDialog.getWindow().getDecorView());
                mNoticeDialog.getWindow().clearFlags(8);
                // Dismisses and clears the guard, then opens the browser at the notice's target
                // URL with the whole notice passed as JSON.
                txtViewNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNoticeDialog.dismiss();
                        mNoticeDialog = null;
                        if (WeGamersUtil.isTryWeGamersProcess()) {
                            BrowserWebActivityForProcess.startBrowserWebActivity(ctx, event.noticeMsg.targetUrl,
                                    new Gson().toJson(event.noticeMsg));
                        } else {
                            BrowserWebActivity.startBrowserWebActivity(ctx,
                                    event.noticeMsg.targetUrl, new Gson().toJson(event.noticeMsg));
                        }
                    }
                });
                // Closing only dismisses and clears the guard so a later notice can be shown.
                dialogView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNoticeDialog.dismiss();
                        mNoticeDialog = null;
                    }
                });
            }
        });
    }

    /**
     * Sends the stored params with the polling action; startBrowser calls this before opening the
     * browser.
     */
    private void startPolling() {
        if (WeGamersUtil.isTryWeGamersProcess()) {
            WeGamersServiceForProcess.start(ctx, getConnection(), mSdkParams,
                    "action_polling");
        } else {
            WeGamersService.start(ctx, getConnection(), mSdkParams,
                    "action_polling");
        }
    }

    private void stopService() {
        // Uses the same process check as the start calls, so it stops the variant that was
        // started.
        if (WeGamersUtil.isTryWeGamersProcess()) {
            ServiceCompat
                    .stopService(ctx, new Intent(ctx, WeGamersServiceForProcess.class));
        } else {
            ServiceCompat
                    .stopService(ctx, new Intent(ctx, WeGamersService.class));
        }
        // Dropping the connection makes getConnection build a new one on the next start.
        mWGServiceConnection = null;
    }

    /**
     * 请设置WeGamers游戏参数
     * 必须设置
     *
     * @param sdkParams
     */
    public void setSdkParams(WeGamersSDKParams sdkParams) {
        mSdkParams = sdkParams;
    }

    /**
     * 不是战斗中，需要调用，这里在战斗中表现就是不弹dialog
     *
     * @param isInComBat
     */
    public void setInComBat(boolean isInComBat) {
        // checkMessage sets this back to false, so a game still in combat must set it again after
        // each message check.
        this.isInComBat = isInComBat;
    }

    public void setWGMsgReddotListener(WGMsgReddotListener listener) {
        mReddotListener = listener;
    }

    /**
     * 检查是否有新消息
     *
     * @return 请查看错误码
     */
    @Deprecated
    public int checkNewNoticeMessage() {
        // The deprecated form works only when the stored context is an Activity; otherwise it
        // returns -1 without checking.
        if (ctx instanceof Activity) {
            return checkNewNoticeMessage((Activity) ctx);
        }
        return -1;
    }

    public Handler getHandler() {
        // Rebuilt on the main looper if the field was cleared.
        if (handler != null) {
            return handler;
        }
        handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /**
     * 初始化SDK
     *
     * @param context 游戏的context
     * @return 请查看错误码。
     */
    public int initialize(Context context) {
        return initialize(context, null);
    }

    /**
     * 请在游戏的destroy()中调用
     */
    public void onDestroy() {
        // A no-op if initialize never ran. The dialog reference is dropped without dismissing it,
        // and the singleton is cleared.
        if (ctx == null) {
            return;
        }
        MLog.e(TAG, "onDestroy");
        stopService();
        mNoticeDialog = null;
        mInstance = null;
    }

    /**
     * 请在游戏的pause()中调用
     */
    public void onPause() {
        if (ctx == null) {
            return;
        }
        MLog.e(TAG, "onPause");
        // The service stays stopped until onResume starts it again with the init action.
        stopService();
    }

    /**
     * 请在游戏的resume()中调用
     */
    public void onResume() {
        // Needs both context and params but, unlike initialize, does not validate param fields or
        // reset isInitComplete.
        if (ctx == null || mSdkParams == null) {
            return;
        }
        MLog.e(TAG, "onResume");
        if (WeGamersUtil.isTryWeGamersProcess()) {
            WeGamersServiceForProcess.start(ctx, getConnection(), mSdkParams,
                    "action_init");
        } else {
            WeGamersService.start(ctx, getConnection(), mSdkParams,
                    "action_init");
        }
    }

    /**
     * 初始化SDK
     *
     * @param ctx          : 游戏的context
     * @param initListener : SDK初始化完成回调，可以为null
     * @return 请查看错误码
     */
    public int initialize(Context ctx, final WGSDKInitListener initListener) {
        // Context and listener are stored before validation, so a failing call still replaces the
        // earlier ones.
        this.ctx = ctx;
        this.mInitListener = initListener;
        int iRet = checkParams();
        MLog.e("WeGamersSDK version " + ANDROID_SDK_VERSION);
        MLog.e("WeGamersSDK initialize check iRet =" + iRet);
        // Error codes are positive; 0 means valid and carries on to start the service.
        if (iRet > 0) {
            return iRet;
        }
        MLog.e("WeGamersSDK initialize start");
        // Reset so that message checks wait until the restarted service reports init complete.
        isInitComplete = false;
        // The entrance callback fires before the service start, based only on isNotCanUse.
        checkISCanUser();
        if (WeGamersUtil.isTryWeGamersProcess()) {
            WeGamersServiceForProcess.start(ctx, getConnection(), mSdkParams,
                    "action_init");
        } else {
            WeGamersService.start(ctx, getConnection(), mSdkParams,
                    "action_init");
        }
        return iRet;
    }

    /**
     * 检查是否有新消息
     *
     * @param ctx
     * @return 请查看错误码
     */
    public int checkNewNoticeMessage(Activity ctx) {
        // Returns -1 for a null activity, 6003 when unusable, a checkParams code on bad params,
        // else 0 with the check run now or scheduled.
        if (ctx == null) {
            return -1;
        }
        this.ctx = ctx;
        if (isNotCanUse) {
            return 6003;
        }
        int iRet = checkParams();
        if (iRet > 0) {
            return iRet;
        }
        if (!isInitComplete) {
            MLog.e("WeGamersSDK isInitComplete false");
            // 初始化尚未完成时延迟检查
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkMessage();
                }
            }, 3000);
        } else {
            checkMessage();
        }
        return iRet;
    }

    /**
     * 进入WeGamersSDK
     *
     * @param ctx : 进入WeGamersSDK的activity context
     * @return 请查看错误码
     */
    @Deprecated
    public int startBrowser(Context ctx, String pluginAssetsPath) {
        // The deprecated form passes pluginAssetsPath as the browser's second argument and neither
        // starts polling nor resets the red dot.
        int iRet = checkParams();
        if (iRet > 0) {
            return iRet;
        }
        MLog.e("WeGamersSDK startBrowser2 start");
        if (WeGamersUtil.isTryWeGamersProcess()) {
            BrowserWebActivityForProcess.startBrowserWebActivity(ctx, pluginAssetsPath, null);
        } else {
            BrowserWebActivity.startBrowserWebActivity(ctx, pluginAssetsPath, null);
        }
        return iRet;
    }

    /**
     * 进入WeGamersSDK
     *
     * @param ctx 进入WeGamersSDK的activity context
     * @return 请查看错误码
     */
    public int startBrowser(Context ctx) {
        int iRet = checkParams();
        if (iRet > 0) {
            return iRet;
        }
        MLog.e("WeGamersSDK startBrowser start");
        // Polling is started before the browser opens, then the red-dot listener is told false to
        // clear the indicator.
        startPolling();
        if (WeGamersUtil.isTryWeGamersProcess()) {
            BrowserWebActivityForProcess.startBrowserWebActivity(ctx);
        } else {
            BrowserWebActivity.startBrowserWebActivity(ctx);
        }
        if (mReddotListener != null) {
            mReddotListener.onMsgReddot(false);
        }
        return iRet;
    }

    /**
     * 进入WeGamersSDK话题板块
     *
     * @param ctx     进入WeGamersSDK的activity context
     * @param topicId 话题Id
     * @return 请查看错误码
     */
    public int startTopicBrowser(Context ctx, String topicId) {
        int iRet = checkParams();
        if (iRet > 0) {
            return iRet;
        }
        // Checked after the params, so a params error takes precedence over 6005.
        if (TextUtils.isEmpty(topicId)) {
            return 6005;
        }
        MLog.e("WeGamersSDK startBrowser start topicId " + topicId);
        if (WeGamersUtil.isTryWeGamersProcess()) {
            BrowserWebActivityForProcess.startBrowserWebActivity(ctx, topicId);
        } else {
            BrowserWebActivity.startBrowserWebActivity(ctx, topicId);
        }
        return iRet;
    }

    /**
     * SDK初始化完成回调
     */
    public interface WGSDKInitListener {
        /**
         * SDK初始化完成回调
         */
        void onInitComplete();

        /**
         * Receives the checkISCanUser result during initialize.
         */
        void onShowEntrance(boolean isShow);
    }

    /**
     * 消息通知回调
     */
    public interface WGMsgReddotListener {

        /**
         * 消息通知回调
         */
        void onMsgReddot(boolean isGameNoticeMsg);
    }

    public enum NET_SERVER {
        NET_SERVER_DEV, // 开发环境
        NET_SERVER_QA, // 测试环境
        NET_SERVER_OUT, // 外网环境
    }

    /**
     * Bridges the service connection to this instance: it registers the remote callback once the
     * service is bound and unregisters it on disconnect.
     */
    class WGServiceConnection extends ServiceCompat.IntentServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            super.onServiceConnected(name, binder);
            // Registers only when a service reference is present and no callback exists yet, so
            // reconnecting does not register twice.
            if (mIntentService != null) {
                try {
                    if (mServiceCallback == null) {
                        mServiceCallback = new IRemoteCallback.Stub() {
                            @Override
                            public void onInitComplete() throws RemoteException {
                                MLog.e(TAG, "onInitComplete");
                                // Set before the context check, so the flag records completion
                                // even if the context is gone.
                                isInitComplete = true;
                                if (ctx == null) {
                                    return;
                                }
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mInitListener != null) {
                                            mInitListener.onInitComplete();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onNoticeMessage(String msgContent) throws RemoteException {
                                MLog.e(TAG, "onNoticeMessage " + msgContent);
                                if (TextUtils.isEmpty(msgContent)) {
                                    return;
                                }
                                // Parsed on the calling thread; the red-dot update is posted to
                                // the main thread and showNoticeDialog posts its own work.
                                final MessageEvent event = new Gson().fromJson(msgContent, MessageEvent.class);
                                if (ctx == null) {
                                    return;
                                }
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mReddotListener != null) {
                                            MLog.e(TAG, "onMsgReddot");
                                            // Passes the parsed event's new-game-message flag, so
                                            // a notice can report the red dot as on or off.
                                            mReddotListener.onMsgReddot(event.isHasGameNewMsg);
                                        } else {
                                            MLog.e(TAG, "mReddotListener is Null");
                                        }
                                    }
                                });
                                showNoticeDialog(event);
                            }
                        };
                        mIntentService.registerRemote(mServiceCallback);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Acts only when a service reference exists; the superclass is told about the
            // disconnect last.
            if (mIntentService != null) {
                try {
                    MLog.e(TAG, "onServiceDisconnected");
                    // Unregistration happens before the references are cleared; they are
                    // cleared even when it throws a RemoteException.
                    mIntentService.unregisterRemote();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mIntentService = null;
                mServiceCallback = null;
            }
            super.onServiceDisconnected(name);
        }
    }
}
