/*
 * Checks battle-record files and uploads them to a storage endpoint through a legacy service
 * client, and downloads records by URL into a local directory. upload checks the name length, the
 * ".gz" suffix, that the file exists and is not empty, its size, and where it is stored. It then
 * signs the request, starts an asynchronous post and returns a CDN URL at once. That URL is built
 * from the lifetime in days and the current GMT-5 date and hour. Outcomes reach callers only
 * through listener callbacks. The Android context comes from ModulesManager when the instance is
 * created.
 */
package com.syvitia.sdk.battlerecordstoring;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.battlerecordstoring.bean.IGGBattleRecord;
import com.syvitia.sdk.battlerecordstoring.bean.IGGStorageLifeTime;
import com.syvitia.sdk.battlerecordstoring.error.IGGBattleRecordErrorCode;
import com.syvitia.sdk.battlerecordstoring.listener.IGGBattleRecordDownloadListener;
import com.syvitia.sdk.battlerecordstoring.listener.IGGBattleRecordUploadListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.garbelix.util.FileUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;
import com.syvitia.util.PermissionsChecker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGBattleRecordStoring {

    private static final String TAG = "IGGBattleRecordStoring";
    /**
     * The limit is 1,048,576 bytes. A file of exactly that size passes, and one byte more is
     * rejected as too large.
     */
    private static final long FILE_MAX_SIZE = 1024 * 1024;
    /**
     * The limit applies to uniqueName, which includes the "br_" prefix. A base name of up to 27
     * characters passes.
     */
    private static final int FILE_NAME_MAX_LENGTH = 30;
    private static final String GZ = ".gz";

    /**
     * This context is read once, at construction. The cache-directory check and the permission
     * check both use it.
     */
    private Context context = ModulesManager.contextModule().getContext();

    /**
     * If the URL, filename or path is empty, the listener is called synchronously with
     * PARAM_ILLEGAL and an empty path, and no request is made.
     */
    public void download(String url, String filename, String path, final IGGBattleRecordDownloadListener listener) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filename) || TextUtils.isEmpty(path)) {
            listener.onComplete(IGGException.exception(IGGBattleRecordErrorCode.BATTLE_RECORD_DOWNLOAD_PARAM_ILLEGAL), "");
            return;
        }
        ILegacyServiceClient serviceClient = Factory.serviceFactory().createService();
        serviceClient.downloadFileRequest(url, new HashMap<String, String>(), path, filename, new IGGDefaultRequestHeaders(), new ILegacyServiceClient.DownloadRequestListener() {
            @Override
            public void onDownloadRequestFinished(IGGException error, String filename, File downloadFile) {
                LogUtils.d(TAG, filename);
                // Any failure the client reports becomes WRITE_FAILED, with the client's error
                // attached as the underlying cause and an empty path.
                if (error.isOccurred()) {
                    IGGException igGBattleRecordException = IGGException.exception(IGGBattleRecordErrorCode.BATTLE_RECORD_DOWNLOAD_WRITE_FAILED);
                    igGBattleRecordException.underlyingException(error);
                    listener.onComplete(igGBattleRecordException, "");
                    return;

                }
                // On success, the listener gets the client's own non-occurred error object and the
                // downloaded file's absolute path.
                listener.onComplete(error, downloadFile.getAbsolutePath());
            }
        });
    }

    /**
     * Maps DAY_8 to 8 and DAY_30 to 30. DAY_3 and the default branch give 3. A null lifetime
     * throws NullPointerException at the switch.
     */
    private int getDay(IGGStorageLifeTime iggStorageLifeTime) {
        int day = 3;
        switch (iggStorageLifeTime) {
            case DAY_8:
                day = 8;
                break;
            case DAY_30:
                day = 30;
                break;
            default:
                day = 3;
        }
        return day;
    }

    /**
     * Returns the expected download URL, or null when a check fails. Every check failure calls the
     * listener synchronously before that null is returned.
     */
    public String upload(IGGBattleRecord battleRecord, IGGStorageLifeTime iggStorageLifeTime, final IGGBattleRecordUploadListener listener) {
        String uniqueName = battleRecord.uniqueName();
        // Example: replay.gz becomes br_replay.gz, which is 12 characters and passes. A
        // 28-character base name gives 31 and is rejected.
        if (uniqueName.length() > FILE_NAME_MAX_LENGTH) {
            listener.onComplete(IGGException.exception(IGGBattleRecordErrorCode.BATTLE_RECORD_UPLOAD_FILENAME_ILLEGAL));
            return null;
        }
        // uniqueName ends with the file's own name, so this requires the local file to be named
        // with a .gz suffix.
        if (!uniqueName.endsWith(GZ)) {
            listener.onComplete(IGGException.exception(IGGBattleRecordErrorCode.BATTLE_RECORD_UPLOAD_FILE_NOT_SUPPORT));
            return null;
        }
        long fileSize = battleRecord.getLocalFile().length();
        // File.length() is 0 for a missing file, so empty files are reported with the same
        // FILE_NOT_EXIT code as missing ones.
        if (fileSize <= 0 || !battleRecord.getLocalFile().exists()) {
            listener.onComplete(IGGException.exception(IGGBattleRecordErrorCode.BATTLE_RECORD_UPLOAD_FILE_NOT_EXIT));
            return null;
        }
        if (fileSize > FILE_MAX_SIZE) {
            listener.onComplete(IGGException.exception(IGGBattleRecordErrorCode.BATTLE_RECORD_UPLOAD_FILE_TOO_LARGE));
            return null;
        }
        String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        int day = getDay(iggStorageLifeTime);
        // The timestamp is in seconds since the epoch. It is sent as a parameter but is not part
        // of the signature.
        long timeStamp = System.currentTimeMillis() / 1000;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("v", "3");
        parameters.put("g_id", gameId);
        parameters.put("day", "" + day);
        parameters.put("timestamp", "" + timeStamp);
        // The hash covers only the game id, the unique name and a fixed salt string. Changing the
        // day or the timestamp does not change the signature.
        String hashStr = gameId + uniqueName + "YOUR_SIGN_SALT";
        String signature = new MD5().getMD5ofStr(hashStr).toLowerCase(Locale.US);
        parameters.put("sign", signature);
        ILegacyServiceClient serviceClient = ModulesManager.serviceFactory().getService();
        HashMap<String, Object> files = new HashMap<>();
        if (battleRecord.getLocalFile() != null) {
            File file = battleRecord.getLocalFile();
            // A file inside the app's cache directory is accepted on any API level. Outside it,
            // API 29 and above is refused outright, and older levels also need both
            // external-storage permissions. Both refusals use the download no-write-permission
            // code.
            if (FileUtils.isFileInCacheDir(context, file.getAbsolutePath())) {
                files.put("video", battleRecord.getLocalFile());
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    LogUtils.e(TAG, "Build.VERSION.SDK_INT >= 29 ,file need in cache dir.");
                    listener.onComplete(IGGException.exception(IGGBattleRecordErrorCode.BATTLE_RECORD_DOWNLOAD_FILE_NO_WRITE_PERMISSION));
                    return null;
                }
                if (isLackPermissionsForWork()) {
                    LogUtils.e(TAG, "Lack Permissions please request external storage permissions.");
                    listener.onComplete(IGGException.exception(IGGBattleRecordErrorCode.BATTLE_RECORD_DOWNLOAD_FILE_NO_WRITE_PERMISSION));
                    return null;
                }
                files.put("video", battleRecord.getLocalFile());
            }
        }
        // The file is posted by path under the form field "video", with uniqueName as its upload
        // name. The call is asynchronous, so upload returns before this callback runs.
        serviceClient.postFileRequest("/storage/game_storage/push",
                battleRecord.getLocalFile().getPath(), battleRecord.uniqueName(), "video", parameters, new IGGDefaultRequestHeaders(),
                new ILegacyServiceClient.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException error, Integer statusCode, String responseString) {
                        // On a transport failure, the client's error goes to the listener
                        // unchanged.
                        if (error.isOccurred()) {
                            LogUtils.w(TAG, "request failed: " + responseString);
                            listener.onComplete(error);
                            return;
                        }
                        try {
                            JSONObject jObj = new JSONObject(responseString);
                            // The response must contain both "errcode" and "errmsg". If either is
                            // missing, JSONException is thrown and reported as
                            // UPLOAD_NETWORK_ERROR.
                            String errorCode = jObj.getString("errcode");
                            jObj.getString("errmsg");
                            // When errcode is not "0", an exception carrying the server code is
                            // created and attached as the cause of REMOTE_FAILED.
                            if (!"0".equals(errorCode)) {
                                IGGException iggException = (IGGException.exception(errorCode));
                                IGGException exception = IGGException.exception(IGGBattleRecordErrorCode.BATTLE_RECORD_UPLOAD_REMOTE_FAILED);
                                exception.underlyingException(iggException);
                                listener.onComplete(exception);
                                return;
                            }
                            listener.onComplete(error);
                        } catch (JSONException e) {
                            LogUtils.e(TAG, "", e);
                            listener.onComplete(IGGException.exception(IGGBattleRecordErrorCode.BATTLE_RECORD_UPLOAD_NETWORK_ERROR));
                        }
                    }
                });
        // The URL is computed from the local clock when upload returns, not taken from the server
        // reply. Example: DAY_8, game G and br_replay.gz give data_8days, then the GMT-5 date as
        // yyyyMMdd, then the two-digit hour (00 to 23), then G.br_replay.gz.
        Date nowDate = new Date();
        TimeZone timeZone = TimeZone.getTimeZone("GMT-5:00");
        SimpleDateFormat simpleDateFormatAM = new SimpleDateFormat("yyyyMMdd", Locale.US);
        simpleDateFormatAM.setTimeZone(timeZone);

        String dateStr = simpleDateFormatAM.format(nowDate);
        SimpleDateFormat timeFormatAM = new SimpleDateFormat("HH", Locale.US);
        timeFormatAM.setTimeZone(timeZone);
        String hourStr = timeFormatAM.format(nowDate);

        return String.format("https://cdn.battlerecords.example/storage/data_%sdays/%s/%s/%s.%s", day + "", dateStr, hourStr, gameId, uniqueName);
    }

    /**
     * Reports whatever PermissionsChecker says about the read and write external-storage
     * permissions together.
     */
    private boolean isLackPermissionsForWork() {
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return PermissionsChecker.lacksPermissions(context, permissions);
    }
}
