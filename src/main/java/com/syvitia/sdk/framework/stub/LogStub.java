/*
 * Uploads the app's log files as zipped incidents when an "upload_vip_log" notification lists the
 * current session's IGGId, at most once per day per IGGId. onCreate registers the observer and
 * onDestroy removes it. On a match, a background task empties and recreates PathStub's temp log
 * directory, copies the log storage directory into it, zips each file there, and submits every
 * .zip as its own incident through IGGIncidentCollector. A shared UploadBatch counts successful
 * callbacks. Only after every zip succeeds is the temp directory deleted and the time stored in
 * PersistenceStub, which restarts the one-day wait.
 */
package com.syvitia.sdk.framework.stub;

import android.content.Context;
import android.os.Build;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGConfigurationProvider;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.incident.IGGIncident;
import com.syvitia.sdk.incident.IGGIncidentCollector;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.garbelix.util.FileUtils;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogStub extends BaseStub {
    private static final String TAG = "LogStub";
    /**
     * 86,400,000 ms is 24 × 60 × 60 × 1000. It is the minimum gap between uploads for one IGGId.
     */
    private static final int ONE_DAY = 86400000;
    /**
     * The IGGId is appended to this prefix, so each user has its own last-upload time, for example
     * "last_upload_time_12345".
     */
    private static final String KEY_LAST_UPLOAD_TIME = "last_upload_time_";

    protected Context context;

    private IGGNotificationCenter.Observer uploadVipLogObserver = new IGGNotificationCenter.Observer() {

        @Override
        public void onNotification(IGGNotification notification) {
            IGGSession session = IGGSessionManager.sharedInstance().currentSession();
            // The notification object must be a list of IGGId strings; any other type throws
            // ClassCastException at this cast.
            @SuppressWarnings("unchecked")
            List<String> vips = (List<String>) notification.getObject();
            // Without a session or a list nothing is uploaded, and the stored timestamp stays
            // unchanged.
            if (session == null || vips == null) {
                LogUtils.d(TAG, "session == null || vips == null");
                return;
            }
            final String currIGGId = session.getIGGId();
            if (!isCurrentIGGID(vips, currIGGId)) {
                LogUtils.d(TAG, "current iggid is not vip.iggId:" + currIGGId);
                return;
            }
            long lastUploadTime = getLastUploadTimestamp(currIGGId);
            final long currentTime = System.currentTimeMillis();
            // For example, a last upload at 1,000,000 and a current time of 50,000,000 gives a gap
            // of 49,000,000 ms. That is below 86,400,000, so the upload is skipped.
            if (currentTime - lastUploadTime < ONE_DAY) {
                LogUtils.d(TAG, "last upload time is " + lastUploadTime + ", Stop upload.");
                return;
            }
            LogUtils.d(TAG, "start upload task.");
            // The file copying, zipping and uploading are handed to IGGSDKTask instead of running
            // inside the notification callback.
            new IGGSDKTask().excuteForTimeConsuming(
                    new IGGSDKTask.IGGSDKTaskRunnable<Void>() {

                        @Override
                        public Void run() throws Exception {
                            String srcPath = ModulesManager.pathModule().getLogStrogeDir();
                            String destPath = PathStub.sharedInstance().getTempLogDir();
                            LogUtils.d(TAG, "srcPath:" + srcPath);
                            LogUtils.d(TAG, "destPath:" + destPath);
                            // Emptying the directory first keeps leftover zips from an earlier
                            // unfinished run from being uploaded again.
                            FileUtils.deleteDirectory(destPath);
                            File destDir = FileUtils.createDirectory(destPath);                 // 创建拷贝的目的地址
                            processLogFile(srcPath, destPath);

                            if (destDir != null && destDir.exists() && destDir.isDirectory()) { // 目录存在
                                // listFiles returns null when the directory cannot be listed. An
                                // empty array instead yields an empty batch, which never triggers
                                // a completion callback, so no timestamp is recorded.
                                File[] zips = destDir.listFiles();
                                if (zips == null) {                             // 文件目录中没有文件,直接返回
                                    LogUtils.e(TAG, "destDir is not any file exist.");
                                    return null;
                                }

                                // 上传zip包
                                UploadBatch batch = new UploadBatch();
                                // After processLogFile the directory holds both the copied
                                // originals and their .zip versions; only the .zip files join the
                                // batch.
                                for (File zipFile : zips) {
                                    if (zipFile.getName().endsWith(".zip")) {
                                        LogUtils.d(TAG, "upload zip:" + zipFile.getAbsolutePath());
                                        batch.zipFiles.add(zipFile);
                                    } else {
                                        LogUtils.d(TAG, "ignore file:" + zipFile.getAbsolutePath());
                                    }
                                }
                                uploadZipFiles(currIGGId, batch);
                            } else {
                                LogUtils.e(TAG, "destDir is error.maybe not exists.");
                            }
                            return null;
                        }
                    }, null);
        }

    };

    public LogStub() {
    }

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        super.onCreate(mainStub, context);
        this.context = context;

        // The same topic string is used in onDestroy to remove this observer.
        ModulesManager.notificationCenter().addObserver("upload_vip_log", uploadVipLogObserver);
    }

    @Override
    public void onDestroy() {
        ModulesManager.notificationCenter().removeObserver("upload_vip_log", uploadVipLogObserver);
        // uploadZipFile reads the app version through this context.
        context = null;
    }

    /**
     * Does a linear scan with case-sensitive equals; an empty list gives false.
     */
    private boolean isCurrentIGGID(List<String> vips, String iggId) {
        for (String vIggId : vips) {
            if (vIggId.equals(iggId)) {
                return true;
            }
        }
        return false;
    }

    private long getLastUploadTimestamp(String iggId) {
        return PersistenceStub.sharedInstance().readLong(KEY_LAST_UPLOAD_TIME + iggId);
    }

    /**
     * Stores the time the last upload finished, not the time it started.
     */
    private void recordLastUploadTimestamp(String iggId) {
        PersistenceStub.sharedInstance().writeLong(KEY_LAST_UPLOAD_TIME + iggId, System.currentTimeMillis());
    }

    /**
     * Shared by every upload callback of one run. Its methods are synchronized so that counting
     * and the completion check see the same count.
     */
    private static class UploadBatch {
        List<File> zipFiles = new ArrayList<File>();
        int uploadedCount = 0;

        synchronized void markOneUploaded() {
            uploadedCount++;
        }

        synchronized boolean isComplete() {
            // For example, with 3 zips the batch completes only on the third successful callback.
            // A failed upload never increments the count, so that batch never completes.
            return zipFiles.size() == uploadedCount;
        }
    }

    /**
     * 上传ZIP文件
     *
     * @param batch Note: 该参数是修改中间值
     */
    private void uploadZipFiles(final String iggId, final UploadBatch batch) {
        // Starts all uploads without waiting. The success callback that brings the count to the
        // total does the cleanup and records the timestamp.
        for (File zipFile : batch.zipFiles) {
            uploadZipFile(iggId, zipFile, new IGGIncidentCollector.IncidentListener() {

                @Override
                public void onFinished(IGGException exception, boolean success, String iggPostErrorCode, String errorResponse) {
                    // Failures are ignored and leave the stored timestamp unchanged, so a later
                    // notification can try again.
                    if (success) {

                        batch.markOneUploaded();
                        if (batch.isComplete()) {
                            LogUtils.d(TAG, "all log files upload success.time:" + System.currentTimeMillis());   // 全部上传成功
                            FileUtils.deleteDirectory(PathStub.sharedInstance().getTempLogDir());
                            recordLastUploadTimestamp(iggId);
                        }
                    }
                }
            });
        }
    }

    /**
     * 上传ZIP文件
     */
    private void uploadZipFile(String iggId, File zipFile, final IGGIncidentCollector.IncidentListener listener) {
        // Each zip becomes its own incident, tagged with the IGGId, game id, device model, guest
        // device id and app version.
        IGGIncident incident = new IGGIncident();
        incident.setIggId(iggId);
        incident.setGid(IGGConfigurationManager.sharedInstance().configuration().getGameId());
        incident.setDeviceMode(Build.MODEL);
        incident.setDeviceId(ModulesManager.dataCenterModule().getGuestDeviceId());
        incident.setGameVersion(DeviceUtil.getAppVersionName(context));
        incident.setDevicePlatform(3);
        incident.setPostFile(zipFile);
        new IGGIncidentCollector().saveIncident(incident, new IGGIncidentCollector.IncidentListener() {

            @Override
            public void onFinished(IGGException ex, boolean result, String user_data,
                                   String secondary_id) {
                LogUtils.d(TAG, "IGGIncidentCollector result : success:" + result + ", ex:" + ex.getCode());
                // Passes the collector's result unchanged to the batch listener.
                listener.onFinished(ex, result, user_data, secondary_id);
            }
        });
    }

    /**
     * 拷贝文件到指定目录,然后将每个文件做zip压缩
     *
     * @param srcPath  待拷贝的目录
     * @param destPath 目标目录
     */
    private void processLogFile(String srcPath, String destPath) {
        // A failed copy is only logged; zipping still runs over whatever reached the destination.
        if (!FileUtils.copyDir(srcPath, destPath)) {
            LogUtils.e(TAG, "copy " + srcPath + " to " + destPath + " failed!");
        }

        File destDir = new File(destPath);
        if (destDir.isDirectory()) {
            File[] files = destDir.listFiles();
            if (files == null) {
                LogUtils.e(TAG, "destPath not exist any files.");
                return;
            }

            // 已经执行了ZIP动作,后续不再进行检查
            for (File file : files) {
                // Skipping existing .zip files keeps an already zipped log from becoming .zip.zip.
                if (file.getName().endsWith(".zip")) {
                    continue;
                }
                // Each file is zipped beside itself, for example app.log into app.log.zip, and the
                // original stays in place.
                if (!FileUtils.zip(file, new File(file.getAbsolutePath() + ".zip"))) {
                    LogUtils.e(TAG, "zip " + file.getAbsolutePath() + " failed");
                }
            }
        }
    }

    @Override
    public void onStartUp(IGGConfigurationProvider config) {

    }
}
