/*
 * Validates a battle-record file and posts it to the storage's "push.php" endpoint with the game
 * id as "g_id", allowing up to retryTimes extra attempts. upload checks the game id, file
 * existence, name length, ".gz" suffix and size, and throws an Exception at the first failing
 * check. postRecord sends the file, and its callback either sends again or reports to the
 * listener. The field tryCount is shared across attempts and counts the retries made. retryTimes
 * defaults to 0, which means a single attempt.
 */
package com.syvitia.sdk.battle;

import android.util.Log;

import com.syvitia.sdk.utils.common.IGGStorage;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGBattleRecordUploader {
    public interface IGGBattleRecordUpladerListener {
        public void onUploadFinished(IGGException exception, IGGBattleRecord battleRecordFile, int tryTimes);

        public void onUplaoadFailed(IGGException exception, IGGBattleRecord battleRecordFile, int failedCode, String failedResp);
    }

    private static final String TAG = "IGGBattleRecordUplader";
    private String gameId;
    private String uploadUrl;
    /**
     * Reset to 0 only when a failure is reported; after a success it keeps its value.
     */
    private int tryCount = 0;
    private int retryTimes = 0;


    public IGGBattleRecordUploader(String gameId, IGGStorage storage) {
        this.uploadUrl = storage.getAPIURL("push.php");
        this.gameId = gameId;
    }

    public void upload(IGGBattleRecord recordFile, IGGBattleRecordUpladerListener listener) throws Exception {

        String gameId = this.gameId;
        if (gameId == null || gameId.equals("")) {
            Log.e(TAG, "gameId is not null");
            throw new Exception("gameId is not null");
        }

        if (recordFile == null) {
            Log.e(TAG, "recordFile is not null");
            throw new Exception("recordFile is not null");
        }
        if (!recordFile.getLocalFile().exists()) {
            Log.e(TAG, "recordFile is not exists");
            throw new Exception("recordFile is not exists");
        }

        // The limit is 27 characters of the base name, so with the "br_" prefix the name sent is
        // at most 30; a 27-character name yields a 30-character upload name.
        if (recordFile.getBaseName().length() > 27) {
            Log.e(TAG, "recordFile name length is greater than 30");
            throw new Exception("recordFile name length is greater than 30");
        }

        // If the name has no dot, lastIndexOf returns -1 and substring throws before the suffix
        // check runs. The comparison is case-sensitive, so ".GZ" is rejected.
        String suffix = recordFile.getBaseName().substring(recordFile.getBaseName().lastIndexOf("."), recordFile.getBaseName().length());
        Log.e(TAG, "Filename suffix required" + suffix);
        if (!suffix.equals(".gz")) {
            Log.e(TAG, "Filename suffix required .gz");
            throw new Exception("Filename suffix required .gz");
        }

        // The limit is 1,048,576 bytes: exactly that size passes, and one byte more fails.
        if (recordFile.getLocalFile().length() > 1024 * 1024) {
            Log.e(TAG, "recordFile File size is greater than 1M");
            throw new Exception("recordFile File size is greater than 1M");
        }

        postRecord(recordFile, listener);
    }

    private void postRecord(final IGGBattleRecord fileFullPath,
                            final IGGBattleRecordUpladerListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("g_id", gameId);

        IGGService service = new IGGService();
        service.postFileRequest(uploadUrl, fileFullPath.getLocalFile().getPath(), fileFullPath.uniqueName(), "video", params, new IGGDefaultRequestHeaders(), new IGGService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer responseCode, String responseString) {
                if (exception.isOccurred()) {
                    // With retryTimes 2, attempts run with tryCount 0, 1 and 2, and the third
                    // network failure is reported as 101.
                    if (tryCount < retryTimes) {
                        Log.i(TAG, "try times:" + tryCount + " network error");
                        tryCount++;
                        postRecord(fileFullPath, listener);
                    } else {
                        Log.i(TAG, "try times:" + tryCount + " network error");
                        tryCount = 0;
                        listener.onUplaoadFailed(convertException(exception), fileFullPath, 101, exception.getCode());
                    }
                } else {
                    Log.e(TAG, "responseString =>" + responseString);
                    if (responseString != null && !responseString.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            String errCode = jsonObject.getString("errcode");
                            // Only errcode "0" is success; the reported attempt number is tryCount
                            // + 1, so it is 2 after one retry.
                            if (errCode.equals("0")) {
                                Log.i(TAG, "try times:" + tryCount + " startupload success");
                                listener.onUploadFinished(IGGException.noneException(), fileFullPath, tryCount + 1);

                            } else {
                                Log.i(TAG, "try times:" + tryCount + " server error");
                                tryCount = 0;
                                // A nonzero errcode is reported at once as 102 without retrying,
                                // and the parsed errcode is passed to the exception.
                                IGGException igg_exception = IGGExceptionUtils.instantiatedIGGException("230201", "10", Integer.parseInt(errCode));
                                listener.onUplaoadFailed(igg_exception, fileFullPath, 102, responseString);
                            }

                        } catch (JSONException e) {
                            // When the body is not JSON or lacks errcode it is retried and, once
                            // the retries are exhausted, reported as failure 103.
                            if (tryCount < retryTimes) {
                                Log.i(TAG, "try times:" + tryCount + " server error");
                                tryCount++;
                                postRecord(fileFullPath, listener);
                            } else {
                                Log.i(TAG, "try times:" + tryCount + " server error");
                                tryCount = 0;
                                IGGException igg_exception = IGGExceptionUtils.instantiatedIGGException("230204", "10", 103);
                                listener.onUplaoadFailed(igg_exception, fileFullPath, 103, responseString);
                            }
                        }

                    } else {
                        // A null or empty body is treated like an unparseable one: it is retried,
                        // then reported as 103 with "230204".
                        if (tryCount < retryTimes) {
                            Log.i(TAG, "try times:" + tryCount + " server error");
                            tryCount++;
                            postRecord(fileFullPath, listener);
                        } else {
                            Log.i(TAG, "try times:" + tryCount + " server error");
                            tryCount = 0;
                            IGGException igg_exception = IGGExceptionUtils.instantiatedIGGException("230204", "10", 103);
                            listener.onUplaoadFailed(igg_exception, fileFullPath, 103, responseString);
                        }
                    }
                }
            }
        });
    }

    /**
     * The callback reads this value on every attempt; it is not copied when upload starts.
     */
    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }


    public String getHttpUrl() {
        return uploadUrl;
    }


    public String getGameId() {
        return gameId;
    }

    /**
     * Maps upload error codes: 4000 and 6000 map to "230203", and 5000 and 5001 map to "230204".
     * Anything else, including an unparseable code, maps to "230201".
     */
    private IGGException convertException(IGGException e) {
        IGGException convertedException = IGGException.exception(e.getCode());
        int code = 0;
        try {
            code = Integer.parseInt(e.getCode());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        switch (code) {
            case 4000:
            case 6000:
                return IGGException.exception("230203", "32").underlyingException(convertedException);
            case 5000:
            case 5001:
                return IGGException.exception("230204", "20").underlyingException(convertedException);
            default:
                return IGGException.exception("230201", "10").underlyingException(convertedException);
        }
    }
}
