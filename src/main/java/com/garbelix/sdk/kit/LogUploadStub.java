/*
 * Uploads the device's log files when an "upload_vip_log" notification lists the current user. The
 * observer registered in onCreate checks the session, the user list and a per-user throttle. It
 * then hands a runnable to SDKTask that refills the temp log directory from log storage, zips each
 * entry and sends every .zip through uploadFile. A LogBatch counts successful callbacks; once all
 * have succeeded, the temp directory is deleted and the time is stored in ConfigStore, which the
 * throttle reads later.
 */
package com.garbelix.sdk.kit;

import android.content.Context;
import android.os.Build;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.incident.GPCIncident;
import com.garbelix.sdk.incident.GPCIncidentCollector;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.FileUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SDKTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogUploadStub extends StubBase {
    public static final String TAG = "LogStub";
    public Context context;

    /**
     * Joined with the user id to form the ConfigStore key, e.g. user 42 maps to
     * last_upload_time_42.
     */
    public static final String UPLOAD_TIME_KEY_PREFIX = "last_upload_time_";
    /**
     * 5 * 60 * 1000 = 300000 ms must pass between completed uploads for the same user.
     */
    public static final int UPLOAD_INTERVAL_MS =  5 * 60 * 1000;

    public GPCNotificationCenter.Observer uploadObserver = new GPCNotificationCenter.Observer() {

        @Override
        public void onNotification(GPCNotification notification) {
            GPCSession session = GPCSessionManager.sharedInstance().currentSession();
            @SuppressWarnings("unchecked")
            final List<String> vips = (List<String>) notification.getObject();
            if (session == null || vips == null) {
                LogUtils.d(TAG, "session == null || vips == null");
                return;
            }
            final String userId = session.getUserId();
            if (!containsUserId(vips, userId)) {
                LogUtils.d(TAG, "current userId is not vip.userId:" + userId);
                return;
            }
            long lastUpload = getLastUploadTime(userId);
            // E.g. a last upload at 1000000 ms and a current time of 1200000 ms gives 200000 <
            // 300000, so this request is dropped.
            if (System.currentTimeMillis() - lastUpload < UPLOAD_INTERVAL_MS) {
                LogUtils.d(TAG, "last upload time is " + lastUpload + ", Stop upload.");
                return;
            }
            LogUtils.d(TAG, "start upload task.");

            SDKTask task = new SDKTask();
            task.excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Void>() {

                @Override
                public Void run() throws Exception {
                    String srcPath = ModulesManager.pathModule().getLogStrogeDir();
                    String destPath = LogTempStore.getInstance().getTempLogDir();
                    LogUtils.d(TAG, "srcPath:" + srcPath);
                    LogUtils.d(TAG, "destPath:" + destPath);
                    // Clearing the destination first keeps files from an earlier, unfinished run
                    // out of this batch.
                    FileUtils.deleteDirectory(destPath);
                    File destDir = FileUtils.createDirectory(destPath);
                    copyAndZipDir(srcPath, destPath);
                    // Checked after copying because createDirectory may return null; copyAndZipDir
                    // works from the path, not from this File.
                    if (destDir == null || !destDir.exists() || !destDir.isDirectory()) {
                        LogUtils.e(TAG, "destDir is error.maybe not exists.");
                        return null;
                    }
                    File[] files = destDir.listFiles();
                    if (files == null ) {
                        LogUtils.e(TAG, "destDir is not any file exist.");
                        return null;
                    }
                    LogBatch batch = new LogBatch();
                    // Only the archives are uploaded; the unzipped copies stay in the directory
                    // and are skipped.
                    for (File f : files) {
                        if (f.getName().endsWith(".zip")) {
                            LogUtils.d(TAG, "upload zip:" + f.getAbsolutePath());
                            batch.files.add(f);
                        } else {
                            LogUtils.d(TAG, "ignore file:" + f.getAbsolutePath());
                        }
                    }
                    // If no .zip file was found, the batch is empty, so no callback fires and no
                    // upload time is recorded.
                    uploadAllFiles(userId, batch);
                    return null;
                }
            }, null);
        }
    };

    @Override
    public void onCreate(StubHost host, Context context) {
        super.onCreate(host, context);
        this.context = context;
        // Notifications reach the observer only between this registration and its removal in
        // onDestroy.
        ModulesManager.notificationCenter().addObserver("upload_vip_log", uploadObserver);
    }

    @Override
    public void onDestroy() {
        ModulesManager.notificationCenter().removeObserver("upload_vip_log", uploadObserver);
        this.context = null;
    }

    @Override
    public void onStartUp(GPCConfigurationProvider provider) {
    }

    public final void recordUploadTime(String userId) {
        ConfigStore.getInstance().putLong(UPLOAD_TIME_KEY_PREFIX + userId, System.currentTimeMillis());
    }

    /**
     * Exact, case-sensitive comparison with each id; an empty list gives false.
     */
    public final boolean containsUserId(List<String> vips, String userId) {
        for (String vip : vips) {
            if (vip.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the value that recordUploadTime stored under the same prefixed key.
     */
    public final long getLastUploadTime(String userId) {
        return ConfigStore.getInstance().getLong(UPLOAD_TIME_KEY_PREFIX + userId);
    }

    /**
     * One batch is shared by every upload callback of a run; the synchronized methods keep the
     * count consistent if callbacks arrive on different threads.
     */
    public static class LogBatch {
        public List<File> files = new ArrayList<File>();
        public int uploadedCount = 0;
        public synchronized boolean allFilesUploaded() {
            // Equality test, so any failed file leaves the count short and cleanup never runs;
            // e.g. 3 files with 2 successes stays false.
            return files.size() == uploadedCount;
        }

        public synchronized void markOneUploaded() {
            uploadedCount++;
        }
    }

    public final void uploadAllFiles(final String userId, final LogBatch batch) {
        for (File file : batch.files) {
            uploadFile(userId, file, new GPCIncidentCollector.IncidentListener() {
                @Override
                public void onFinished(GPCException exception, boolean success, String response, String detail) {
                    // Failures are neither counted nor retried, so the stored time is unchanged
                    // and a later notification can try again.
                    if (success) {
                        batch.markOneUploaded();
                        if (batch.allFilesUploaded()) {
                            LogUtils.d(TAG, "all log files upload success.time:" + System.currentTimeMillis());
                            FileUtils.deleteDirectory(LogTempStore.getInstance().getTempLogDir());
                            recordUploadTime(userId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds one incident carrying the file plus user, game, device and app version details, and
     * passes the collector's result to listener unchanged.
     */
    public final void uploadFile(final String userId, File file,
                            final GPCIncidentCollector.IncidentListener listener) {

        GPCIncident incident =  new GPCIncident();
        incident.setUserId(userId);
        incident.setGid(GPCConfigurationManager.sharedInstance().configuration().getGameId());
        incident.setDeviceMode(Build.MODEL);
        incident.setDeviceId(ModulesManager.dataCenterModule().getGuestDeviceId());
        incident.setGameVersion(DeviceUtil.getAppVersionName(context));
        incident.setDevicePlatform(3);
        incident.setPostFile(file);
        GPCIncidentCollector collector = new GPCIncidentCollector();
        collector.saveIncident(incident, new GPCIncidentCollector.IncidentListener() {
            @Override
            public void onFinished(GPCException exception, boolean success, String response, String detail) {
                LogUtils.d(TAG, "GPCIncidentCollector result : success:" + success + ", ex:" + exception.getCode());
                listener.onFinished(exception, success, response, detail);
            }
        });
    }

    public final void copyAndZipDir(String srcPath, String destPath) {
        // A copy failure is only logged; zipping still runs on whatever reached destPath.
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
            for (File f : files) {
                // Entries already ending in .zip are skipped so that existing archives are not
                // zipped again.
                if (!f.getName().endsWith(".zip")) {
                    // Each remaining entry gets a sibling archive named by appending .zip, e.g.
                    // app.log becomes app.log.zip.
                    if (!FileUtils.zip(f, new File(f.getAbsolutePath() + ".zip"))) {
                        LogUtils.e(TAG, "zip " + f.getAbsolutePath() + " failed");
                    }
                }
            }
        }
    }
}
