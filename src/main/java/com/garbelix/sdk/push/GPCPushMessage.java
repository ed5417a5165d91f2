/*
 * Holds one push message and turns it into an in-app broadcast and, when conditions allow, a
 * system notification. Instances come from create(Bundle) or create(JSONObject), which read the
 * same "msg"/"m_*" and "extra"/"ex_*" keys that toBundle writes back. notify first broadcasts a
 * summary bundle to the app's own package, then dispatchNotification asks shouldNotify whether to
 * post at all and uses layout to choose a plain notification or a rich one from
 * RichNotificationHelper. Plain notifications open the app's launcher activity and post to a fixed
 * channel on API levels above 25. setNotificationsEnabledInGame must be called before notify to
 * affect the decision.
 */
package com.garbelix.sdk.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbelix.sdk.push.helper.RichNotificationHelper;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;
import com.garbelix.util.Utils;
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONObject;

public class GPCPushMessage {

    public static final String TAG = "GPCPushMessage";

    /**
     * Resource id for the large icon of plain notifications; zero or negative makes showOnChannel
     * and buildNotification fall back to the application icon bitmap.
     */
    public int iconRes;
    public String msg;
    public String crmInfo;
    public String messageId;
    public String display;
    /**
     * isTargetSource accepts an empty value or "0" and rejects anything else.
     */
    public String source;
    /**
     * Snapshot of the message's keys, set by the full constructor or setOriginalData and handed to
     * rich notifications as originalData; the short constructor leaves it null.
     */
    public Bundle originBundle;


    /**
     * Read by showOnChannel every time it creates the channel and builds a notification, so a
     * change here affects later posts.
     */
    public static String CHANNEL_ID = "1";
    public static String CHANNEL_NAME = "Channel1";

    /**
     * "0" or empty selects the plain notification; "1" to "4" select rich styles in
     * showLayoutNotification, and any other value falls back to plain.
     */
    public String layout = "0";
    public String title;
    public String content;
    public String imageUrl;
    public String buttonName;
    public String buttonExtra;
    public String extra;
    /**
     * When true, shouldNotify skips the running and foreground checks, so a notification is posted
     * even while the app is in front.
     */
    public boolean notificationsEnabledInGame = false;


    /**
     * Leaves layout at "0", every rich field null and originBundle null, so dispatch always takes
     * the plain path.
     */
    public GPCPushMessage(int imageRes, String msg, String crmInfo, String messageId, String display, String source) {
        this.iconRes = imageRes;
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
        this.source = source;
    }

    /**
     * A null layout argument replaces the "0" default; dispatchNotification still treats it as
     * plain through TextUtils.isEmpty.
     */
    public GPCPushMessage(int imageRes, String msg, String crmInfo, String messageId, String display, String source,
                          String layout, String title, String content, String imageUrl, String buttonName,
                          String buttonExtra,String extra) {
        this.iconRes = imageRes;
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
        this.source = source;
        this.layout = layout;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.buttonName = buttonName;
        this.buttonExtra = buttonExtra;
        this.extra = extra;
        // Runs after every field is assigned because toBundle reads them; moving it earlier would
        // snapshot nulls.
        this.originBundle = toBundle();
    }

    /**
     * Uses the exact keys create(Bundle) reads, so create(toBundle(), icon) rebuilds the same
     * strings; iconRes and notificationsEnabledInGame are not carried.
     */
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Original Value
        bundle.putString("msg", msg);
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        bundle.putString("m_source", source);
        // Advanced Value
        bundle.putString("extra", extra);
        bundle.putString("ex_layout", layout);
        bundle.putString("ex_title", title);
        bundle.putString("ex_content", content);
        bundle.putString("ex_image_url", imageUrl);
        bundle.putString("ex_button_name", buttonName);
        bundle.putString("ex_button_extra", buttonExtra);
        return bundle;
    }

    /**
     * Returns null only when data is null; absent keys simply become null fields. For example, a
     * bundle holding only "msg"="Hi" yields msg "Hi" with every other string field null.
     */
    public static GPCPushMessage create(Bundle data, int iconRes) {
        GPCPushMessage message = null;

        if (data != null) {
            String msg = data.getString("msg");
            String crmInfo = data.getString("m_crm");
            String messageId = data.getString("m_qid");
            String display = data.getString("m_display");
            String source = data.getString("m_source");
            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:" + messageId + ",display:" + display + ",source:" + source);

            String extra = data.getString("extra");
            String layout = data.getString("ex_layout");
            String title = data.getString("ex_title");
            String content = data.getString("ex_content");
            String imageUrl = data.getString("ex_image_url");
            String buttonName = data.getString("ex_button_name");
            String buttonExtra = data.getString("ex_button_extra");
            LogUtils.d(TAG, "extra:" + extra + ",layout:" + layout + ",title:" + title +
                    ",content:" + content + ",imageUrl:" + imageUrl + ",buttonName:" + buttonName +
                    ",buttonExtra:" + buttonExtra);
            message = new GPCPushMessage(iconRes, msg, crmInfo, messageId, display, source, layout,
                    title, content, imageUrl, buttonName, buttonExtra, extra);
        }

        return message;
    }

    /**
     * Requires "msg" and "m_qid"; a missing key or JSON null for either logs an error and returns
     * null. A null json throws inside the try, is caught, and also yields null.
     */
    public static GPCPushMessage create(JSONObject json, int iconRes) {
        GPCPushMessage message = null;

        Bundle data = new Bundle();
        try {
            if (json.isNull("msg")) {
                LogUtils.e(TAG, "The data is illegal. msg not found.");
                return null;
            } else if (json.isNull("m_qid")) {
                LogUtils.e(TAG, "The data is illegal. m_qid not found.");
                return null;
            }
            String msg = json.getString("msg");
            String messageId = json.getString("m_qid");

            // Optional "m_*" values default to "" here, unlike create(Bundle) which leaves null;
            // shouldNotify and isTargetSource test with TextUtils.isEmpty, so both behave the
            // same.
            String crmInfo = "";
            if (!json.isNull("m_crm")) {
                crmInfo = json.getString("m_crm");
            }

            String display = "";
            if (!json.isNull("m_display")) {
                display = json.getString("m_display");
            }

            String source = "";
            if (!json.isNull("m_source")) {
                source = json.getString("m_source");
            }

            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:" + messageId + ",display:" + display + ",source:" + source);

            // optString returns "" for a missing key, so an absent "ex_layout" gives layout "" and
            // the plain notification path.
            String extra = json.optString("extra");
            String layout = json.optString("ex_layout");
            String title = json.optString("ex_title");
            String content = json.optString("ex_content");
            String imageUrl = json.optString("ex_image_url");
            String buttonName = json.optString("ex_button_name");
            String buttonExtra = json.optString("ex_button_extra");
            LogUtils.d(TAG, "extra:" + extra + ",layout:" + layout + ",title:" + title +
                    ",content:" + content + ",imageUrl:" + imageUrl + ",buttonName:" + buttonName +
                    ",buttonExtra:" + buttonExtra);
            message = new GPCPushMessage(iconRes, msg, crmInfo, messageId, display, source, layout,
                    title, content, imageUrl, buttonName, buttonExtra, extra);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return message;
    }

    public boolean isNotificationsEnabledInGame() {
        return notificationsEnabledInGame;
    }

    public void setNotificationsEnabledInGame(boolean notificationsEnabledInGame) {
        this.notificationsEnabledInGame = notificationsEnabledInGame;
    }

    public String getCrmInfo() {
        return crmInfo;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMsg() {
        return msg;
    }

    public String getDisplay() {
        return display;
    }

    public String getSource() {
        return source;
    }

    public String getLayout() {
        return layout;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getButtonExtra() {
        return buttonExtra;
    }

    public String getExtra(){return extra;}

    /**
     * Example: source null or "" returns true, "0" returns true, "2" logs "ignore" and returns
     * false.
     */
    public boolean isTargetSource() {
        if (TextUtils.isEmpty(source)) {
            LogUtils.d(TAG, "source is null.");
            return true;
        }
        if ("0".equals(source)) {
            LogUtils.d(TAG, "source is " + source);
            return true;
        }
        LogUtils.d(TAG, "source is " + source + ", ignore.");
        return false;
    }

    /**
     * The broadcast is sent before and regardless of the notification decision, so the message
     * center sees messages that never reach the status bar.
     */
    public void notify(Context context, boolean showNotification, int notificationIcon, String appName) {
        sendToMessageCenter(context);
        dispatchNotification(context, showNotification, notificationIcon, appName);
    }

    public void sendToMessageCenter(Context context) {
        Intent msgIntent = new Intent();
        msgIntent.setAction("action.GPCNotification_message_rceiver");
        // Restricting the intent to the app's own package keeps the broadcast from reaching
        // receivers in other apps.
        msgIntent.setPackage(context.getPackageName());
        Bundle msgBundle = buildMessageCenterBundle(context);
        msgIntent.putExtras(msgBundle);
        context.sendBroadcast(msgIntent);
    }

    /**
     * Narrower than toBundle: omits source and every "ex_*" field, and adds "m_state" from
     * GPCMessageMarker.getAPPState.
     */
    public Bundle buildMessageCenterBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        bundle.putString("m_state", GPCMessageMarker.getAPPState(context));
        return bundle;
    }

    public void dispatchNotification(Context context, boolean showNotification, int notificationIcon, String appName) {
        if (shouldNotify(context, showNotification)) {
            // A null or empty layout counts as "0", so messages without rich data always use
            // showNotification.
            if (TextUtils.isEmpty(layout) || "0".equals(layout)) {
                showNotification(context, notificationIcon, appName);
            } else {
                showLayoutNotification(context, notificationIcon, appName);
            }
        }
    }

    /**
     * Rejects first: a non-empty crmInfo, an empty msg, or showNotification true (the log calls it
     * isCustom). Otherwise the in-game flag allows posting; failing that, posting needs the app to
     * be stopped or in the background. Example: crmInfo "", msg "Hi", showNotification false, flag
     * false, app running in front gives false.
     */
    public boolean shouldNotify(Context context, boolean showNotification) {
        if (!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || showNotification) {
            LogUtils.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom");
            return false;
        }

        LogUtils.i(TAG, "notificationsEnabledInGame: " + notificationsEnabledInGame);
        if (notificationsEnabledInGame) {
            return true;
        }

        try {
            boolean appRun = DeviceUtil.isAPPRun(context);
            LogUtils.d(TAG, "isAPPRun: " + appRun);
            // 应用完全退出
            if (!appRun) {
                return true;
            }

            // 应用在后台
            if (!SDKBackgroundUtil.isIGGSDKAppInForeground(context)) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return false;
    }

    /**
     * The rich path puts the same "messageId" and "messageState" keys in the intent extras as the
     * plain path, so the opened screen reads them the same way.
     */
    public final void showLayoutNotification(Context context, int notificationIcon, String appName) {
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        bundle.putString("messageState", GPCMessageMarker.getAPPState(context));
        RichNotificationHelper.NotificationConfig2 config = new RichNotificationHelper.NotificationConfig2();
        config.title = this.title;
        // An empty title shows appName instead, matching the plain notification title.
        if (TextUtils.isEmpty(config.title)) {
            config.title = appName;
        }
        config.content = content;
        config.extra = extra;
        config.imageUrl = imageUrl;
        config.buttonName = buttonName;
        config.buttonExtra = buttonExtra;
        // Both icons use notificationIcon here; iconRes is not consulted on the rich path.
        config.smallIcon = notificationIcon;
        config.largeIcon = notificationIcon;
        config.intentExtra = bundle;
        config.originalData = originBundle;
        LogUtils.i(TAG, "layout : " + layout);
        // Layouts "2" and "4" load imageUrl before showing; "1" and "3" show text only, with "3"
        // and "4" adding the button.
        if ("1".equals(layout)) {
            RichNotificationHelper.showBigTextNotification(context, config);
        } else if ("2".equals(layout)) {
            RichNotificationHelper.loadImageThenShowBigPicture(context, config);
        } else if ("3".equals(layout)) {
            RichNotificationHelper.showBigTextWithAction(context, config);
        } else if ("4".equals(layout)) {
            RichNotificationHelper.loadImageThenShowBigPictureWithAction(context, config);
        } else {
            // Unknown values such as "5" fall back to the plain notification.
            showNotification(context, notificationIcon, appName);
        }
    }

    public void showNotification(Context context, int notificationIcon, String appName) {
        Class<?> targetActivity = getLaunchActivity(context);
        // Without a resolvable launcher class nothing is posted, although the broadcast from
        // notify has already gone out.
        if (targetActivity == null) {
            return;
        }
        LogUtils.d(TAG, "launchActivity:" + targetActivity.getName());

        int notificationId = 0;

        Intent intent = new Intent(context, targetActivity);
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        bundle.putString("messageState", GPCMessageMarker.getAPPState(context));
        intent.putExtras(bundle);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the launch activity, delivering
        // this intent to it and clearing activities above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Version Adapter
        int version = Build.VERSION.SDK_INT;

        // The random request code keeps PendingIntents for different messages apart, since
        // FLAG_UPDATE_CURRENT would otherwise replace the extras of an earlier matching intent and
        // every notification would open with the latest messageId.
        notificationId = generateRandomId();
        PendingIntent contentIntent = PendingIntent
                .getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // SDK_INT above 25 means API 26 or later, where notifications must name a channel; older
        // levels build one without a channel.
        if (version > 25) {
            showOnChannel(context, notificationIcon, appName, contentIntent);
        } else {
            Notification notification = buildNotification(context, notificationIcon, appName, contentIntent);

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Assigning rather than OR-ing sets lights as the only default, so no default sound or
            // vibration is requested.
            notification.defaults = Notification.DEFAULT_LIGHTS;

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationId = generateRandomId();
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Returns a value from 0 to 49999 inclusive, used both as a PendingIntent request code and as
     * a notification id.
     */
    public int generateRandomId() {
        Random r = new Random();
        int randomIntValue = r.nextInt(50000);
        LogUtils.i(TAG, "randomIntValue:" + randomIntValue);
        return randomIntValue;
    }

    /**
     * Resolves the launcher activity's class name through the package manager, then loads that
     * class by name; a loading failure is logged and null returned, which showNotification treats
     * as nothing to show.
     */
    public Class<?> getLaunchActivity(Context context) {
        Context appContext = context.getApplicationContext();
        String pkgName = appContext.getPackageName();
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
        ComponentName componentName = launchIntent.getComponent();
        String activityName = componentName.getClassName();

        Class<?> classActivityName = null;
        try {
            classActivityName = Class.forName(activityName);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return classActivityName;
    }

    /**
     * Reached from showNotification when SDK_INT is above 25; the channel is created on every post
     * using CHANNEL_ID and CHANNEL_NAME with default importance.
     */
    @TargetApi(25)
    public void showOnChannel (Context context, int notificationIcon, String appName, PendingIntent contentIntent) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
        // A non-positive iconRes uses the application icon bitmap instead of decoding a resource.
        Bitmap largeIcon = iconRes <= 0 ?
                Utils.getApplicationIconBitmap(context) :
                BitmapFactory.decodeResource(context.getResources(), iconRes);
        builder.setSmallIcon(notificationIcon)
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent)
                .setContentTitle(appName)
                .setAutoCancel(true)
                .setContentText(msg);

        // The notification id comes from a fresh random draw, separate from the PendingIntent
        // request code, so two messages normally get separate entries rather than replacing one
        // another.
        notificationManager.notify(generateRandomId(), builder.build());
    }

    /**
     * Channel-less builder for API 25 and below; showNotification adds auto-cancel and the lights
     * default after it returns.
     */
    public Notification buildNotification(Context context, int notificationIcon, String appName, PendingIntent contentIntent) {
        Bitmap largeIcon = iconRes <= 0 ?
                Utils.getApplicationIconBitmap(context) :
                BitmapFactory.decodeResource(context.getResources(), iconRes);

        return new Notification.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(appName)
                .setContentText(msg)
                .setSmallIcon(notificationIcon)
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent)
                .build();
    }


    /**
     * Looks up setLatestEventInfo by reflection; when it is absent or fails, the failure is logged
     * and the notification comes back with only its icon set.
     */
    public Notification buildLegacyNotification(Context context, int notificationIcon, String appName, PendingIntent contentIntent) {
        Notification notification = new Notification();
        notification.icon = notificationIcon;

        // setLatestEventInfo is called via reflection since it is not available in newer SDKs
        try {
            Method setLatestEventInfoMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
            setLatestEventInfoMethod.invoke(notification, context, appName, msg, contentIntent);
        } catch(NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            LogUtils.w(TAG, "Method not found", ex);
        }

        return notification;
    }

    /**
     * Replaces the snapshot later passed to rich notifications as originalData, including one
     * built by the full constructor.
     */
    public void setOriginalData(Bundle bundle){
        this.originBundle = bundle;
    }

    /**
     * Returns the stored snapshot: the one from the full constructor or setOriginalData, otherwise
     * null.
     */
    public Bundle getOriginBundle(Bundle bundle){
        return originBundle;
    }

}
