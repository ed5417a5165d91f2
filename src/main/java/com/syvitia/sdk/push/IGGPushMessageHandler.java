package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.syvitia.util.LogUtils;

/**
 * 用于处理Notification消息
 */
public abstract class IGGPushMessageHandler {

    private static final String TAG = "IGGPushMessageHandler";

    private Context context;

    private int iconResId;
    /**
     * constructor
     * @param context 上下文
     * @param iconResId 自定义通知小图标
     */
    public IGGPushMessageHandler(Context context, int iconResId) {
        this.context = context;
        this.iconResId = iconResId;
    }
    /**
     * constructor
     * @param context 上下文
     */
    public IGGPushMessageHandler(Context context) {
        this.context = context;
        this.iconResId = 0;
    }
    /**
     * 消息处理
     * @param intent 消息内容对象
     */
    public void handle(Intent intent) {
        LogUtils.e(TAG, "IGGPushMessageHandler:onMessage");
        // Only logged; a null context goes on to be used below.
        if(context == null) {
            LogUtils.e(TAG, "context is null!");
        } else {
            LogUtils.d(TAG, "context is not null!");
        }
        IGGPushMessage iggPushMessage = IGGPushMessage.create(intent.getExtras(), iconResId);
        // 判断message是否是存在的
        if(iggPushMessage==null) {
            LogUtils.d(TAG, "pushMessage is null");
            return;
        }

        // Kept as "2" if getAPPState throws.
        String messageState = "2";// 默认不是前台

        Class<?> launchActivity = null;
        try {
            messageState = IGGMessageMarker.getAPPState(context);
            launchActivity = iggPushMessage.getLaunchActivity(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "",e);
        }

        // If the subclass returns true, it has shown its own notification, and the message is only
        // broadcast inside the app.
        if(!generateNotification(context, iggPushMessage.getMsg(), iggPushMessage.getMessageId(), messageState, launchActivity)) {
            LogUtils.d(TAG, "generateNotification false");
            iggPushMessage.notify(context, isCustomHandle(), notificationIcon(), notificationTitle());
        } else {
            LogUtils.d(TAG,"sendToMessageCenter");
            // 开发者消息
            iggPushMessage.sendToMessageCenter(context);
        }
    }
    /**
     * 自定义生成通知
     * @note
     * 返回true通知不会显示，需要自行处理<br/>
     * 返回false消息系统会自动显示，系统会显示通知，并把消息交给IGGPushMessageHandler处理<br/>
     * @param context 上下文
     * @param content 消息内容
     * @param messageId 消息id
     * @param messageState 消息状态
     * @param launchActivity 启动activity信息
     * @return true生成成功，false生成失败
     */
    public boolean generateNotification(Context context, String content, String messageId, String messageState, Class<?> launchActivity) {
        // Override and return true to take over showing the notification.
        return false;
    }

    /**
     * 自定义应用小图标
     * @note
     * 小图标对应resID
     * @return 图标ID
     */
    public abstract int notificationIcon();

    /**
     * 自定小应用标题
     * @note
     * 小标题
     * @return 自定标题
     */
    public abstract String notificationTitle();

    /**
     * 是否自定义消息处理
     * @note
     * 是否自定义消息处理（系统UI处理方式也属于自定义处理）
     * @return true代表自定义处理，false代表系统处理
     */
    public boolean isCustomHandle() {
        // true suppresses the default notification; the message is still broadcast inside the app.
        return false;
    }
}
