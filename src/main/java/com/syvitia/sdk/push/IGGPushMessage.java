/*
 * Holds one push message (text, crm data, message id, display value and large-icon resource) and
 * delivers it in two ways. It always sends a broadcast to IGGNotificationMessageCenter. When there
 * is no crm data and custom handling is off, it also posts a system notification that opens the
 * launch activity. The create factories build it from a Bundle or a JSONObject using the keys msg,
 * m_qid, m_crm and m_display, the same keys buildExtras writes. showNotification picks one of
 * three builders by API level and marks the message through IGGMessageMarker with the current app
 * state.
 */
package com.syvitia.sdk.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.util.LogUtils;
import com.syvitia.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONObject;

public class IGGPushMessage {

    private static final String TAG = "IGGPushMessage";

    /**
     * 消息内容
     */
    private String msg;

    /**
     * profile
     */
    private String crmInfo;

    /**
     * 消息ID
     */
    private String messageId;

    private String display;

    /**
     * 通知图标
     */
    private int iconResId;


    public IGGPushMessage(int iconResId, String msg, String crmInfo, String messageId, String display) {
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
        this.iconResId = iconResId;
    }

    /**
     * The broadcast always goes out first; the system notification follows only if
     * shouldShowNotification allows it.
     */
    public void notify(Context context, boolean needCustomHandle, int smallIcon, String appName) {
        sendToMessageCenter(context);
        notifyIfNeeded(context, needCustomHandle, smallIcon, appName);
    }

    public void sendToMessageCenter(Context context) {
        Intent intent = new Intent();
        intent.setAction(IGGNotificationMessageCenter.ACTION_CODE_RECEIVER);
        // Setting the package keeps the broadcast inside this app, where the receiver registered
        // as not exported can get it.
        intent.setPackage(context.getPackageName());
        intent.putExtras(buildExtras(context));
        context.sendBroadcast(intent);
    }

    private void notifyIfNeeded(Context context, boolean needCustomHandle, int smallIcon, String appName) {
        // 没有需要TS处理的消息的情况，如果缺省行为需自行实现
        if (shouldShowNotification(needCustomHandle)) {
            showNotification(context, smallIcon, appName);
        }
    }

    private boolean shouldShowNotification(boolean needCustomHandle) {
        // True only when crm data is empty, message text is present and custom handling is off.
        // Example: crm "", msg "Hi" and needCustomHandle false shows it. Any non-empty crm, empty
        // msg or true flag suppresses it, leaving the broadcast as the only delivery.
        if (TextUtils.isEmpty(crmInfo) && !TextUtils.isEmpty(msg) && !needCustomHandle) {
            return true;
        }
        LogUtils.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom");
        return false;
    }

    /**
     * Returns a new random value from 0 to 49999 on each call. The request code and the
     * notification id in one showNotification call are therefore drawn separately.
     */
    private int nextNotificationId() {
        Random random = new Random();
        int randomIntValue = random.nextInt(50000);
        LogUtils.i(TAG, "randomIntValue:" + randomIntValue);
        return randomIntValue;
    }

    private void showNotification(Context context, int smallIcon, String appName) {
        Class<?> launchActivity = getLaunchActivity(context);
        // Without a loadable launch activity, nothing is shown and the message is not marked.
        if (null == launchActivity) return;

        LogUtils.d(TAG, "launchActivity:" + launchActivity.getName());
        Intent intent = new Intent(context, launchActivity);
        Bundle messageExtras = new Bundle();
        messageExtras.putString("messageId", messageId);
        // The app state at build time is stored in the tap intent alongside the message id.
        messageExtras.putString("messageState", IGGMessageMarker.getAPPState(context));
        intent.putExtras(messageExtras);
        // With these flags, an existing instance of the launch activity is reused and the
        // activities above it are cleared, rather than a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, nextNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The message is marked with the same id and state as the tap intent before the
        // notification is posted.
        IGGMessageMarker.onMessage(context, intent);

        // API 26 and above need a channel, so that path builds and posts its own notification and
        // returns. API 20 to 25 use Notification.Builder, and API 19 or lower use the reflective
        // legacy path. Example: API 23 goes to buildModernNotification.
        if (Build.VERSION.SDK_INT > 25) {
            showChannelNotification(context, smallIcon, appName, resultPendingIntent);
            return;
        }

        Notification notification;
        if (Build.VERSION.SDK_INT <= 19) {
            notification = buildLegacyNotification(context, smallIcon, appName, resultPendingIntent);
        } else {
            notification = buildModernNotification(context, smallIcon, appName, resultPendingIntent);
        }
        // Auto-cancel removes the notification when it is tapped; only the lights default is
        // applied, not sound or vibration.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(nextNotificationId(), notification);
    }

    @NonNull
    private Notification buildLegacyNotification(Context context, int smallIcon, String appName, PendingIntent pendingIntent) {
        // 生成一个notification
        Notification notification = new Notification();
        notification.icon = smallIcon;
        try {
            // setLatestEventInfo is called through reflection. If it cannot be found or invoked,
            // the error is logged and the notification is returned with only its icon set.
            Method m = notification.getClass().getMethod("setLatestEventInfo", // 找到这个方法名
                    new Class[]{Context.class, CharSequence.class, //指定这个方法的参数类型
                            CharSequence.class, PendingIntent.class});
            m.invoke(notification, // 调用这个方法
                    context, appName, msg,
                    pendingIntent);// 将要传递的参数给方法
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            LogUtils.w(TAG, "Method not found", e);
        }
        return notification;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification buildModernNotification(Context context, int smallIcon, String appName, PendingIntent pendingIntent) {
        Bitmap igcIc;
        // A positive iconResId selects a resource for the large icon; 0 or less falls back to the
        // application icon.
        if (iconResId > 0) {
            igcIc = BitmapFactory.decodeResource(context.getResources(),
                    iconResId);
        }else {
            igcIc = Utils.getApplicationIconBitmap(context);
        }
        return new Notification.Builder(context)
                .setWhen(System.currentTimeMillis())// 设置时间发生时间
                .setContentTitle(appName)// 设置图标标题
                .setContentText(msg)// 设置图标备注内容
                .setSmallIcon(smallIcon)// 设置通知图标
                .setLargeIcon(igcIc)
                .setContentIntent(pendingIntent)// 设置点击执行的动作
                .build();// 将Builder对象转变成普通的notification
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void showChannelNotification(Context context, int smallIcon, String appName, PendingIntent pendingIntent) {
        // 获取 Notification管理器
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created with the fixed id "1" for every notification, and the builder is
        // tied to that same id.
        String id = "1";
        String name= "Channel1";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setShowBadge(true);// 设置是否允许该类Notifications时可显示小圆点
        notificationManager.createNotificationChannel(channel);// 最后在notificationManager中创建该通知通道
        Notification.Builder builder = new Notification.Builder(context, id);

        Bitmap igcIc;
        if (iconResId > 0) {
            igcIc = BitmapFactory.decodeResource(context.getResources(),
                    iconResId);
        }else {
            igcIc = Utils.getApplicationIconBitmap(context);
        }

        builder.setSmallIcon(smallIcon)
                .setLargeIcon(igcIc)
                .setContentIntent(pendingIntent)
                .setContentTitle(appName)
                .setAutoCancel(true)
                .setContentText(msg)
                .setNumber(3);// 在TextView的右方显示的数字,可放大才看出效果
        notificationManager.notify(nextNotificationId(), builder.build());
    }

    @NonNull
    private Bundle buildExtras(Context context) {
        // The keys written here are the ones BroadcastCodeReceiver and create(Bundle) read back,
        // so renaming one means changing those readers too.
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        // 将消息ID，消息的返回模板以及消息的状态信息也传递到消息管理的里面
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        bundle.putString("m_state", IGGMessageMarker.getAPPState(context));
        return bundle;
    }

    public Class<?> getLaunchActivity(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
        String className = launchIntent.getComponent().getClassName();

        Class<?> launchActivity = null;
        try {
            launchActivity = Class.forName(className);
        } catch (Exception e) {
            LogUtils.e(TAG, "",e);
        }
        return launchActivity;
    }


    public static IGGPushMessage create(Bundle extras, int iconResId) {
        IGGPushMessage iggPushMessage = null;
        Bundle bundle = extras;
        // A null bundle gives a null message, which IGGPushMessageHandler checks before using it.
        if (bundle != null) {
            String msg = bundle.getString("msg");
            String crmInfo = bundle.getString("m_crm");
            String messageId = bundle.getString("m_qid");
            String display = bundle.getString("m_display");
            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:" + messageId + ",display:" + display);
            iggPushMessage = new IGGPushMessage(iconResId, msg, crmInfo, messageId, display);
        }
        return iggPushMessage;
    }

    public static IGGPushMessage create(JSONObject data, int iconResId) {

        IGGPushMessage message = null;
        try {
            // msg and m_qid are required: if either is missing, getString throws, the exception is
            // caught and null is returned. m_crm defaults to an empty string, and display is
            // always set to an empty string.
            String msg = data.getString("msg");
            String messageId = data.getString("m_qid");
            String crmInfo = "";
            if(!data.isNull("m_crm")) {
                crmInfo = data.getString("m_crm");
            }
            if(!data.isNull("m_display")) {
                data.getString("m_display");
            }

            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:" + messageId + ",display:");

            message = new IGGPushMessage(iconResId, msg, crmInfo, messageId, "");

        } catch (Exception ex) {
            LogUtils.e(TAG, "",ex);
        }
        return message;
    }


    public String getMsg() {
        return msg;
    }

    public String getCrmInfo() {
        return crmInfo;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getDisplay() {
        return display;
    }
}
