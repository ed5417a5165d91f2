package com.garbelix.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.garbelix.util.LogUtils;

/**
 * 用于处理Notification消息
 */
public abstract class GPCPushMessageHandler {

    private static final String TAG = "GPCPushMessageHandler";

    private Context context;

    /**
     * Passed to GPCPushMessage.create for the message itself. The small icon comes separately from
     * notificationIcon().
     */
    private int iconResId;

    /**
     * constructor
     * @param context 上下文
     * @param iconResId 自定义通知大图标
     */
    public GPCPushMessageHandler(Context context, int iconResId) {
        this.context = context;
        this.iconResId = iconResId;
    }

    /**
     * 消息处理
     * @param intent 消息内容对象
     */
    public void handle(Intent intent) {
        LogUtils.d(TAG, "GPCPushMessageHandler:onMessage");
        GPCPushMessage pushMessage = GPCPushMessage.create(intent.getExtras(), iconResId);
        // 判断message是否是存在的, and whether it was sent for the SDK (other sources are left to
        // their own handlers)
        if (pushMessage == null || !pushMessage.isTargetSource()) {
            LogUtils.d(TAG, "pushMessage is null or not for the SDK");
            return;
        }

        // Kept as "2" if getAPPState throws.
        String messageState = "2";// 默认不是前台
        // Stays null if getAPPState or getLaunchActivity throws. Because getAPPState runs first,
        // its failure also skips getLaunchActivity.
        Class<?> launchActivity = null;
        try {
            messageState = GPCMessageMarker.getAPPState(context);
            launchActivity = pushMessage.getLaunchActivity(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        // If the subclass returns true, it has shown its own notification, and the message is only
        // broadcast inside the app.
        if (!generateNotification(context, pushMessage.getMsg(), pushMessage.getMessageId(), messageState, launchActivity)) {
            // Set before notify, so notify sees the in-game choice for this message.
            pushMessage.setNotificationsEnabledInGame(areNotificationsEnabledInGame());
            pushMessage.notify(context, isCustomHandle(), notificationIcon(), notificationTitle());
        } else {
            pushMessage.sendToMessageCenter(context);
        }
    }

    /**
     * 自定义生成通知
     * 返回true通知不会显示，需要自行处理; 返回false消息系统会自动显示
     * @param context 上下文
     * @param content 消息内容
     * @param messageId 消息id
     * @param messageState 消息状态
     * @param launchActivity 启动activity信息
     * @return true生成成功，false生成失败
     */
    public boolean generateNotification(Context context, String content, String messageId, String messageState, Class<?> launchActivity) {
        // Defaults to false, so the SDK posts the notification itself unless a subclass overrides
        // this.
        return false;
    }

    /**
     * 自定义应用小图标
     * @return 图标ID
     */
    public abstract int notificationIcon();

    /**
     * 自定小应用标题
     * @return 自定标题
     */
    public abstract String notificationTitle();

    /**
     * 是否自定义消息处理
     * @return true代表自定义处理，false代表系统处理
     */
    public boolean isCustomHandle() {
        return false;
    }

    /**
     * Whether the notification is shown even while the game is in the foreground.
     */
    public boolean areNotificationsEnabledInGame() {
        return false;
    }
}
