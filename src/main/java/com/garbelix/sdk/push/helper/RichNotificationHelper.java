/*
 * Builds and posts rich notifications (big picture or big text, each with or without one action
 * button) from a NotificationConfig2, and runs a DownloadManager image download whose completion
 * is matched back to its caller. The loadImageThen… entry points pass the image URL to
 * ImageDownloadHelper and, in its callback, pick the picture variant or the matching text variant.
 * Each show method creates the channel, builds body-tap and button intents that carry the config's
 * extras, and posts under config.getNotificationId(). The local download path records a
 * DownloadTask in the static DOWNLOAD_TASKS map keyed by download id, registers DOWNLOAD_RECEIVER
 * for completion broadcasts and schedules a timeout check on the main looper. The receiver looks
 * the id up, reads the status, removes the entry and calls the callback with the file path or an
 * empty string.
 */
package com.garbelix.sdk.push.helper;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.garbelix.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

/**
 * 用于展示大图/大文本通知至通知栏上
 */

public class RichNotificationHelper {
    public static final String TAG = "GPCRichNotificationHelper";
    public static final int DEFAULT_CODE = 0x1010;
    /**
     * randomNotificationId adds nextInt(1000) to this base, so notification ids and PendingIntent
     * request codes fall in 28929..29928.
     */
    public static final int NOTIFICATION_ID_BASE = 28929;

    /* 通知栏上 intent 的来源 */
    public static final int SOURCE_NOTIFICATION = 1;
    /**
     * Stored under the "source" extra: buildLauncherIntent writes SOURCE_NOTIFICATION and
     * buildOperateIntent writes SOURCE_BUTTON, so the launched activity can tell a tap on the body
     * from a tap on the button.
     */
    public static final int SOURCE_BUTTON = 2;

    /* 图片下载超时时间 */
    public static final long DOWNLOAD_TIMEOUT_MS = 30 * 1000;

    /**
     * Bound to the main looper, so the timeout runnable from scheduleDownloadTimeoutCheck runs on
     * the main thread DOWNLOAD_TIMEOUT_MS (30 000 ms) later, whatever thread started the download.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * One static receiver serves every download; each broadcast goes through onDownloadReceive to
     * onDownloadComplete, which matches the id against DOWNLOAD_TASKS and only logs ids it does
     * not hold.
     */
    public static final BroadcastReceiver DOWNLOAD_RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadReceive(context, intent);
        }
    };

    /**
     * Pending downloads keyed by DownloadManager id; downloadImage adds an entry after enqueueing,
     * and only onDownloadSuccess or onDownloadFailed removes one.
     */
    public static final HashMap<Long, DownloadTask> DOWNLOAD_TASKS = new HashMap<>();

    /**
     * 加载完图片再显示大小通知
     */
    public static void loadImageThenShowBigPictureWithAction(final Context context, final NotificationConfig2 config) {
        // Both an empty completion path and onError fall back to showBigTextWithAction, so the
        // button variant is posted whether or not the image arrives.
        LogUtils.d(TAG, "enter generateBigPictureStyleFourNotificationEx" + config.toString());
        ImageDownloadHelper.downloadImage(context, config.imageUrl, new ImageDownloadHelper.OnDownloadListener() {
            @Override
            public void onComplete(String path) {
                // An empty path is the failure signal; a non-empty path can still decode to null,
                // and showBigPictureWithAction then falls back to text itself.
                if (TextUtils.isEmpty(path)) { // download failed
                    // show big text
                    showBigTextWithAction(context, config);
                } else {
                    // show big picture
                    Bitmap bitmap = ImageDownloadHelper.decodeBitmap(path);
                    // The bitmap is passed by writing it into the config, which
                    // showBigPictureWithAction reads; the config keeps the bitmap afterwards.
                    config.bitmap = bitmap;
                    showBigPictureWithAction(context, config);
                }
            }

            @Override
            public void onError(String path) {
                // show big text
                showBigTextWithAction(context, config);
            }
        });
    }

    /**
     * 大图和带按钮的文本
     */
    public static void showBigPictureWithAction(Context context, NotificationConfig2 config) {
        // Posts the big picture layout plus one action button; the title is bolded and content
        // serves as the summary line.
        LogUtils.d(TAG, "enter generateBigPictureStyleFourNotification" + config.toString());

        // When decoding gives no bitmap, the big text variant with the button is shown instead.
        if (config.bitmap == null) {
            LogUtils.e(TAG, "generateBigPictureStyleFourNotification input bitmap is null!");
            showBigTextWithAction(context, config);
            return;
        }

        // 1.适配android 8.0 ，创建NotificationChannel
        String channelId = createNotificationChannel2(context);

        // 2.创建Style对象
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

        // 3.设置bitmap
        bigPictureStyle.bigPicture(config.bitmap);

        // 4.设置BigContentTitle
        bigPictureStyle.setBigContentTitle(buildBoldTitle(true, config.title));

        // 5.设置Summary
        bigPictureStyle.setSummaryText(config.content);

        // 6.设置启动的意图
        Intent launcherIntent = buildLauncherIntent(context, config);
        // The request code is random, so two notifications usually get separate PendingIntents; if
        // codes collide for the same target, FLAG_CANCEL_CURRENT cancels the earlier one rather
        // than updating its extras as the other builders do. FLAG_IMMUTABLE satisfies the
        // mutability flag newer Android releases demand.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                randomNotificationId(), launcherIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 7.设置点击按钮的点击事件
        Intent operateIntent = buildOperateIntent(context, config);
        // The button intent carries ACTION_MAIN while the body intent has no action, so
        // Intent.filterEquals tells them apart and they never merge into one PendingIntent, even
        // if both random request codes match.
        PendingIntent actionActivityPendingIntent = PendingIntent.getActivity(context,
                randomNotificationId(), operateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 8.设置按钮
        NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(0,
                config.buttonName, actionActivityPendingIntent);
        // Built with icon id 0 and config.buttonName as its label; tapping it fires the operate
        // intent above.
        NotificationCompat.Action action = actionBuilder.build();

        // 9.构建NotificationCompat对象
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, channelId);
        // The bold title is set on both the style and the builder so the collapsed view is bold
        // too; PRIORITY_HIGH and DEFAULT_ALL govern behaviour below Android 8.0, where channels do
        // not exist, and auto-cancel dismisses the notification when the body is tapped.
        notificationCompatBuilder
                .setStyle(bigPictureStyle)
                .setContentTitle(buildBoldTitle(true, config.title))
                .setContentText(config.content)
                .setSmallIcon(config.smallIcon)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(action)
                .setAutoCancel(true);

        // set category
        notificationCompatBuilder.setCategory(NotificationCompat.CATEGORY_REMINDER);

        // 10.创建通知
        Notification notification = notificationCompatBuilder.build();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // buildLauncherIntent already called getNotificationId, so the id placed in the extras
        // equals the one posted here; posting the same config again replaces the earlier
        // notification.
        notificationManagerCompat.notify(config.getNotificationId(), notification);
    }

    /**
     * 加载完图片再显示大图通知
     */
    public static void loadImageThenShowBigPicture(final Context context, final NotificationConfig2 config) {
        // Same flow as loadImageThenShowBigPictureWithAction, but every failure path falls back to
        // showBigTextNotification, which has no button.
        LogUtils.d(TAG, "enter generateBigPictureStyleTwoNotificationEx" + config.toString());
        ImageDownloadHelper.downloadImage(context, config.imageUrl, new ImageDownloadHelper.OnDownloadListener() {
            @Override
            public void onComplete(String path) {
                // An empty path means the download failed; a non-empty path that decodes to null
                // is handled by the null check in showBigPictureNotification.
                if (TextUtils.isEmpty(path)) { // download failed
                    // show big text
                    showBigTextNotification(context, config);
                } else {
                    // show big picture
                    Bitmap bitmap = ImageDownloadHelper.decodeBitmap(path);
                    config.bitmap = bitmap;
                    showBigPictureNotification(context, config);
                }
            }

            @Override
            public void onError(String path) {
                showBigTextNotification(context, config);
            }
        });
    }

    /**
     * 大图显示
     */
    public static void showBigPictureNotification(Context context, NotificationConfig2 config) {
        // Same layout as showBigPictureWithAction without the action button; the only tap target
        // is the notification body.
        LogUtils.d(TAG, "enter generateBigPictureStyleTwoNotification" + config.toString());

        // When decoding gives no bitmap, the plain big text variant is shown instead.
        if (config.bitmap == null) {
            LogUtils.e(TAG, "generateBigPictureStyleFourNotification input bitmap is null!");
            showBigTextNotification(context, config);
            return;
        }

        // 1.适配android 8.0 ，创建NotificationChannel
        String channelId = createNotificationChannel2(context);

        // 2.创建Style对象
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

        // 3.设置bitmap
        bigPictureStyle.bigPicture(config.bitmap);

        // 4.设置BigContentTitle
        bigPictureStyle.setBigContentTitle(buildBoldTitle(true, config.title));

        // 5.设置Summary
        bigPictureStyle.setSummaryText(config.content);

        // 6.点击启动的意图
        Intent launcherIntent = buildLauncherIntent(context, config);
        // Body-tap intent; FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent
        // that has the same target and request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                randomNotificationId(), launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 7.构建NotificationCompat对象
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, channelId);
        // No addAction here, unlike the WithAction variants, so the expanded picture has no button
        // row.
        notificationCompatBuilder
                .setStyle(bigPictureStyle)
                .setContentTitle(buildBoldTitle(true, config.title))
                .setContentText(config.content)
                .setSmallIcon(config.smallIcon)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true);

        // set category
        notificationCompatBuilder.setCategory(NotificationCompat.CATEGORY_REMINDER);

        // 8.创建通知
        Notification notification = notificationCompatBuilder.build();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Posts under the config's lazily assigned id, the same value written into the intent
        // extras.
        notificationManagerCompat.notify(config.getNotificationId(), notification);
    }

    /**
     * 显示大文本通知
     */
    public static void showBigTextNotification(Context context, NotificationConfig2 config) {
        // Final fallback of loadImageThenShowBigPicture and showBigPictureNotification; it needs
        // no bitmap, and content fills both the expanded text and the summary.
        LogUtils.d(TAG, "enter generateBigTextStyleOneNotification:" + config.toString());

        // 1.适配android 8.0 ，创建NotificationChannel
        String channelId = createNotificationChannel2(context);

        // 2.创建Style对象
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        // 3.设置大文本
        bigTextStyle.bigText(config.content);

        // 4.设置BigContentTitle
        bigTextStyle.setBigContentTitle(buildBoldTitle(true, config.title));

        // 5.设置Summary
        bigTextStyle.setSummaryText(config.content);

        // 6.设置启动的意图
        Intent launcherIntent = buildLauncherIntent(context, config);
        // Random request code in 28929..29928 keeps separate notifications from sharing one
        // PendingIntent in most cases.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                randomNotificationId(), launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 7.构建NotificationCompat对象
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, channelId);
        // The builder chain matches the picture variant except for the style, so both look the
        // same when collapsed.
        notificationCompatBuilder
                .setStyle(bigTextStyle)
                .setContentTitle(buildBoldTitle(true, config.title))
                .setContentText(config.content)
                .setSmallIcon(config.smallIcon)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true);

        // set category
        notificationCompatBuilder.setCategory(NotificationCompat.CATEGORY_REMINDER);

        // 8.创建通知
        Notification notification = notificationCompatBuilder.build();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Posting again with the same config id replaces the previous notification rather than
        // adding one.
        notificationManagerCompat.notify(config.getNotificationId(), notification);
    }

    /**
     * 显示带按钮的大文本
     */
    public static void showBigTextWithAction(Context context, NotificationConfig2 config) {
        // Final fallback of the WithAction picture flow: expanded text plus the same button and
        // operate intent as showBigPictureWithAction.
        LogUtils.d(TAG, "enter generateBigTextStyleThreeNotification" + config.toString());

        // 1.适配android 8.0 ，创建NotificationChannel
        String channelId = createNotificationChannel2(context);

        // 2.创建Style对象
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        // 3.设置大文本
        bigTextStyle.bigText(config.content);

        // 4.设置BigContentTitle
        bigTextStyle.setBigContentTitle(buildBoldTitle(true, config.title));

        // 5.设置Summary
        bigTextStyle.setSummaryText(config.content);

        // 6.设置启动的意图
        Intent launcherIntent = buildLauncherIntent(context, config);
        // Body tap opens the launcher activity with source = SOURCE_NOTIFICATION and the config's
        // extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                randomNotificationId(), launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 7.设置点击按钮的事件 intent
        Intent operateIntent = buildOperateIntent(context, config);
        // Button tap opens the same activity with source = SOURCE_BUTTON and button_extra instead
        // of extra.
        PendingIntent actionActivityPendingIntent = PendingIntent.getActivity(context,
                randomNotificationId(), operateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 8.设置按钮
        NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(0,
                config.buttonName, actionActivityPendingIntent);
        NotificationCompat.Action action = actionBuilder.build();

        // 9.构建NotificationCompat对象
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, channelId);
        // The same chain as showBigTextNotification plus addAction.
        notificationCompatBuilder
                .setStyle(bigTextStyle)
                .setContentTitle(buildBoldTitle(true, config.title))
                .setContentText(config.content)
                .setSmallIcon(config.smallIcon)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(action)
                .setAutoCancel(true);

        // set category
        notificationCompatBuilder.setCategory(NotificationCompat.CATEGORY_REMINDER);

        // 10.创建通知
        Notification notification = notificationCompatBuilder.build();

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // Same id as the one in both intents' extras, so the activity can cancel or match this
        // notification.
        notificationManagerCompat.notify(config.getNotificationId(), notification);
    }

    /**
     * Builds the explicit intent for a tap on the notification body, aimed at the app's own
     * launcher activity.
     */
    public static Intent buildLauncherIntent(Context context, NotificationConfig2 config) {
        LogUtils.d(TAG, "getLauncherIntent");

        Bundle bundle = new Bundle();
        // Bundle.getString returns null for values that are not strings, so non-string entries
        // arrive as null strings. A null intentExtra throws inside the loop, the exception is
        // caught, and the intent is still built without copied keys.
        try {
            Bundle intentExtra = config.intentExtra;
            for (String key : intentExtra.keySet()) {
                String value = intentExtra.getString(key);
                bundle.putString(key, value);
                LogUtils.d(TAG, "getLauncherIntent put : " + key + " —— " + value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fixed keys are written after the copy, so they overwrite any same-named key that
        // came from intentExtra.
        bundle.putInt("source", SOURCE_NOTIFICATION);
        bundle.putInt("notification_id", config.getNotificationId());
        LogUtils.d(TAG, "getNotificationId : " + config.getNotificationId());
        bundle.putString("extra", config.extra);
        // original_data is nested as a whole bundle and only added when present, so the activity
        // sees no such key rather than a null one.
        if (config.originalData != null) {
            LogUtils.d(TAG, "originalData:" + config.originalData);
            bundle.putBundle("original_data", config.originalData);
        }
        Intent intent = new Intent(context, getLauncherActivityClass(context));
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Mirror of buildLauncherIntent for the action button: source is SOURCE_BUTTON, button_extra
     * replaces extra, and ACTION_MAIN is set.
     */
    public static Intent buildOperateIntent(Context context, NotificationConfig2 config) {
        LogUtils.d(TAG, "getOperateIntent");

        Bundle bundle = new Bundle();
        try {
            Bundle intentExtra = config.intentExtra;
            for (String key : intentExtra.keySet()) {
                String value = intentExtra.getString(key);
                bundle.putString(key, value);
                LogUtils.d(TAG, "getOperateIntent put : " + key + " —— " + value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putInt("source", SOURCE_BUTTON);
        bundle.putInt("notification_id", config.getNotificationId());
        bundle.putString("button_extra", config.buttonExtra);
        if (config.originalData != null) {
            LogUtils.d(TAG, "originalData:" + config.originalData);
            bundle.putBundle("original_data", config.originalData);
        }
        Intent intent = new Intent(context, getLauncherActivityClass(context));
        intent.putExtras(bundle);
        // Setting an action also makes this intent differ from the launcher intent under
        // filterEquals, keeping their PendingIntents apart.
        intent.setAction(Intent.ACTION_MAIN);

        return intent;
    }

    /**
     * Only delegates to randomNotificationId; NotificationConfig2.getNotificationId calls this
     * when no id has been assigned.
     */
    public static int newNotificationId() {
        return randomNotificationId();
    }

    /**
     * 对 title 进行加粗处理
     *
     * @param lunch 加粗
     * @param title 通知标题
     * @return SpannableString
     */
    public static SpannableString buildBoldTitle(boolean lunch, String title) {
        // With lunch true, one bold StyleSpan covers the whole title, e.g. "Sale" gets a span from
        // 0 to 4; with lunch false the text is returned unstyled.
        SpannableString spannableString = new SpannableString(title);
        if (lunch) {
            StyleSpan builder = new StyleSpan(android.graphics.Typeface.BOLD);
            spannableString.setSpan(builder, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static int randomNotificationId() {
        // A new Random each call; nextInt(1000) yields 0..999, so a draw of 71 gives 29000. Ids
        // repeat across calls only by chance.
        Random random = new Random();
        int randomIntValue = random.nextInt(1000) + NOTIFICATION_ID_BASE;
        LogUtils.i(TAG, "randomIntValue:" + randomIntValue);
        return randomIntValue;
    }

    /**
     * Finds the activity class that the package manager's launch intent for this app's own package
     * points to, and loads it by name.
     */
    public static Class<?> getLauncherActivityClass(Context context) {
        Class<?> launchActivityClazz = null;

        String packageName = context.getApplicationContext().getPackageName();
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(packageName);

        ComponentName componentName = launchIntentForPackage.getComponent();
        String className = componentName.getClassName();


        // A failed Class.forName is logged and null is returned.
        try {
            launchActivityClazz = Class.forName(className);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return launchActivityClazz;
    }

    /**
     * EXTRA_DOWNLOAD_ID defaults to -1 when absent; ids not found in DOWNLOAD_TASKS, including
     * other apps' or already handled downloads, are only logged.
     */
    public static void onDownloadComplete(Context context, Intent intent) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        HashMap<Long, DownloadTask> downloads = DOWNLOAD_TASKS;
        LogUtils.i(TAG, "downloadFile onReceive mapping values:" + downloads.toString());
        LogUtils.i(TAG, "downloadFile onReceive downloadId:" + downloadId);

        DownloadTask downloadTask = downloads.get(downloadId);
        if (downloadTask != null) {
            try {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // Queries DownloadManager by the task's own id to learn how the download ended.
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadTask.getDownloadId()));
                // An id with no row in DownloadManager is reported as a failure.
                if (cursor.moveToFirst()) {
                    /*
                     * 获取状态
                     */
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // A missing status column counts as failure.
                    if (columnIndex != -1) {
                        int status = cursor.getInt(columnIndex);
                        // Any status other than STATUS_SUCCESSFUL is reported as a failure,
                        // including statuses that are not final.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) { // download success
                            LogUtils.i(TAG, "downloadFile onReceive status is success!");
                            onDownloadSuccess(context, downloadTask);
                        } else {
                            // download failed
                            LogUtils.i(TAG, "downloadFile onReceive status is failed!");
                            onDownloadFailed(context, downloadTask);
                        }

                    } else {
                        // not found stats, download failed
                        LogUtils.i(TAG, "downloadFile onReceive not found stats");
                        onDownloadFailed(context, downloadTask);
                    }
                } else { // not found download id
                    onDownloadFailed(context, downloadTask);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.i(TAG, "downloadFile onReceive not found id:" + downloadId);
        }
    }

    /**
     * Removes the task before calling back, so a callback that starts a new download for the same
     * URL finds no old entry; the empty string is DownloadCallback's failure signal.
     */
    public static void onDownloadFailed(Context context, DownloadTask downloadTask) {
        LogUtils.i(TAG, "downloadFile onReceive download failed:" + downloadTask.toString());
        HashMap<Long, DownloadTask> downloads = DOWNLOAD_TASKS;
        downloads.remove(downloadTask.getDownloadId());
        DownloadCallback listener = DownloadTask.extractListener(downloadTask);
        listener.onComplete("");
    }

    /**
     * Hands the callback the destination path worked out at enqueue time, which is also where
     * DownloadManager was told to write.
     */
    public static void onDownloadSuccess(Context context, DownloadTask downloadTask) {
        LogUtils.i(TAG, "downloadFile onReceive download success:" + downloadTask.toString());
        HashMap<Long, DownloadTask> downloads = DOWNLOAD_TASKS;
        downloads.remove(downloadTask.getDownloadId());
        DownloadCallback downloadCallback = DownloadTask.extractListener(downloadTask);
        String downloadTaskPath = DownloadTask.extractPath(downloadTask);
        downloadCallback.onComplete(downloadTaskPath);
    }

    /**
     * Cache hit: an existing non-empty file at getDownloadPath is returned at once on the caller's
     * thread and nothing is enqueued; otherwise DownloadManager fetches the file and the result
     * arrives later through the broadcast receiver.
     */
    public static void downloadImage(Context context, String imageUrl, DownloadCallback listener) {
        LogUtils.i(TAG, "downloadFile imageUrl:" + imageUrl);
        // 通过文件链接得到下载路径
        String downloadPath = getDownloadPath(context, imageUrl);
        LogUtils.i(TAG, "downloadFile downloadPath:" + downloadPath);
        File downloadedFile = new File(downloadPath);
        if (downloadedFile.exists() && downloadedFile.length() > 0L) {
            listener.onComplete(downloadPath);
        } else { // download again
            // 通过文件链接得到文件名
            String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
            LogUtils.i(TAG, "downloadFile fileName:" + fileName);
            Uri uri = Uri.parse(imageUrl);

            // add timestamp
            Uri.Builder uriBuilder = uri.buildUpon();
            // A v parameter with the current millis makes every request URL different, bypassing
            // HTTP caches; the file name was taken beforehand, so it is unaffected.
            uriBuilder.appendQueryParameter("v", String.valueOf(System.currentTimeMillis()));
            String newUrl = uriBuilder.build().toString();
            LogUtils.i(TAG, "downloadFile new url:" + newUrl);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newUrl));

            // Same directory type and file name as getDownloadPath, so the cache check finds this
            // file on the next call and onDownloadSuccess reports the right path.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setShowRunningNotification(false);
            request.setVisibleInDownloadsUi(false);
            // These settings control DownloadManager's own progress notification and Downloads app
            // listing, and allow the download while roaming.
            request.setAllowedOverRoaming(true);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The returned id is what completion broadcasts carry and what DOWNLOAD_TASKS and the
            // timeout check look up.
            long downloadId = downloadManager.enqueue(request);
            LogUtils.i(TAG, "downloadFile downloadId:" + downloadId);

            // 保存请求
            DownloadTask downloadTask = new DownloadTask(downloadId, downloadPath, listener);
            HashMap<Long, DownloadTask> downloads = DOWNLOAD_TASKS;
            // The entry is stored before the receiver is registered and the timeout scheduled, so
            // a completion broadcast always finds it.
            downloads.put(downloadId, downloadTask);
            /*
             *  注册广播接收者，监听下载状态
             */
            context.registerReceiver(DOWNLOAD_RECEIVER, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            // 启动定时器进行超时检查
            scheduleDownloadTimeoutCheck(context, downloadTask);
        }
    }

    /**
     * Derives the local cache path from the URL, e.g. a URL ending in /img/pic.png maps to pic.png
     * inside the app's external Downloads files directory.
     */
    public static String getDownloadPath(Context context, String imageUrl) {
        // 通过文件链接得到文件名
        String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
        String path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName;
        return path;
    }

    /**
     * Entry point of DOWNLOAD_RECEIVER; all processing happens in onDownloadComplete.
     */
    public static void onDownloadReceive(final Context context, final Intent intent) {
        onDownloadComplete(context, intent);
    }

    /**
     * After DOWNLOAD_TIMEOUT_MS, a download that has not succeeded is removed from
     * DownloadManager. This check neither touches DOWNLOAD_TASKS nor calls the callback; those
     * happen only from the completion broadcast path.
     */
    public static void scheduleDownloadTimeoutCheck(final Context context, final DownloadTask downloadTask) {
        // 启动定时器进行超时检查
        MAIN_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "startDownloadTimeoutCheck:" + downloadTask.toString());
                try {
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadTask.getDownloadId()));
                    // A missing row, for example a download already removed, leaves nothing to do
                    // and the cursor is just closed.
                    if (cursor.moveToFirst()) {
                        /*
                         * 获取状态
                         */
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (columnIndex != -1) {
                            int status = cursor.getInt(columnIndex);
                            // A successful download is only logged here; its callback comes from
                            // the completion broadcast.
                            if (status == DownloadManager.STATUS_SUCCESSFUL) { // download success
                                LogUtils.i(TAG, "startDownloadTimeoutCheck download success!");
                            } else { // download failed, cancel it
                                LogUtils.i(TAG, "startDownloadTimeoutCheck download failed!");
                                downloadManager.remove(downloadTask.getDownloadId());
                            }

                        } else {
                            LogUtils.i(TAG, "startDownloadTimeoutCheck download id not found");
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, DOWNLOAD_TIMEOUT_MS);
    }

    /**
     * Mutable input shared by the show and build methods; the load methods also write the decoded
     * bitmap into it, so one instance carries state across the async download.
     */
    public static class NotificationConfig2 {
        public String title;
        public String content;
        public String imageUrl;
        /**
         * Null sends the picture methods to their big text fallback.
         */
        public Bitmap bitmap;
        public String buttonName;
        public String extra;
        public String buttonExtra;
        public int smallIcon;
        public int largeIcon;
        /**
         * Starts as an empty bundle; its string values are copied into both intents before the
         * fixed keys.
         */
        public Bundle intentExtra = new Bundle();
        /**
         * -1 means not yet assigned; getNotificationId then draws one and keeps it.
         */
        public int notificationId = -1;
        /**
         * Passed through as a nested bundle under original_data when non-null.
         */
        public Bundle originalData;

        /**
         * Lazy and cached: the first call stores a random id such as 29321, so the intents and the
         * notify call all use the same value. Setting -1 makes the next call draw a new one.
         */
        public int getNotificationId() {
            if (notificationId == -1) {
                notificationId = newNotificationId();
            }

            return notificationId;
        }

        public void setNotificationId(int notificationId) {
            this.notificationId = notificationId;
        }

        @Override
        public String toString() {
            return "Config{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", bitmap=" + bitmap +
                    ", buttonName='" + buttonName + '\'' +
                    ", extra='" + extra + '\'' +
                    ", buttonExtra='" + buttonExtra + '\'' +
                    ", smallIcon=" + smallIcon +
                    ", largeIcon=" + largeIcon +
                    ", intentExtra=" + intentExtra +
                    ", notificationId=" + notificationId +
                    '}';
        }
    }

    /**
     * Ties a DownloadManager id to the destination path and the callback to run when its
     * completion broadcast arrives.
     */
    public static class DownloadTask {
        public long downloadId;
        public String path;
        public DownloadCallback listener;

        public DownloadTask(long downloadId, String path, DownloadCallback listener) {
            this.downloadId = downloadId;
            this.path = path;
            this.listener = listener;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public DownloadCallback getListener() {
            return listener;
        }

        public void setListener(DownloadCallback listener) {
            this.listener = listener;
        }

        public long getDownloadId() {
            return downloadId;
        }

        public void setDownloadId(long downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public String toString() {
            return "Download{" +
                    "id=" + downloadId +
                    ", path='" + path + '\'' +
                    ", listener=" + listener +
                    '}';
        }

        /**
         * Static accessors equivalent to getListener and getPath, used by the completion handlers.
         */
        public static DownloadCallback extractListener(DownloadTask downloadTask) {
            return downloadTask.listener;
        }

        public static String extractPath(DownloadTask downloadTask) {
            return downloadTask.path;
        }
    }

    /**
     * onComplete receives the local file path on success or a cache hit, and an empty string on
     * failure.
     */
    public interface DownloadCallback {
        void onComplete(String path);
    }

    /**
     * On Android 8.0 and later, registers channel "1" at default importance with green lights and
     * badges on every call; the system keeps the settings of a channel that already exists. Below
     * 8.0 it returns an empty id, which NotificationCompat.Builder does not use there.
     */
    public static String createNotificationChannel2(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String id = "1";
            String name = "Channel1";
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            return id;
        }
        return "";
    }
}
