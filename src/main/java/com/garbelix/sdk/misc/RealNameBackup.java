/*
 * Holds one cached real-name verification result, together with the MD5 of the access key it was
 * fetched with and the time the backup was written. toJson and fromJson convert it to and from a
 * flat JSON object under fixed keys. isBackupValid decides whether a copy read back from storage
 * may still stand in for a fresh request.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameBackup {

    public static final String TAG = "RealNameVerificationResultBackup";
    public GPCRealNameVerificationResult result;
    /**
     * Time the backup was made; the cache service stores System.currentTimeMillis() here.
     */
    public long timestamp;
    public String accessKeyMd5;

    public RealNameBackup() {
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public GPCRealNameVerificationResult getResult() {
        return result;
    }

    /**
     * Requires result to be set, since its getters are called without a null check; a
     * JSONException is logged and yields an empty string.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("state", result.getState().getValue());
            json.put("pi", result.getPi());
            json.put("juvenilesLevel", result.getJuvenilesLevel());
            json.put("isMinor", result.isMinor());
            json.put("duration", result.getDuration());
            json.put("expires_at", result.getExpiresAt());
            json.put("name", result.getName());
            json.put("idcard", result.getIdcard());
            // org.json drops a key whose value is null, so a backup without an access key MD5 is
            // written without accesskey_md5, and fromJson then returns null for that text.
            json.put("accesskey_md5", accessKeyMd5);
            json.put("backupsTimeStamp", timestamp);
            return json.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

    public void setResult(GPCRealNameVerificationResult result) {
        this.result = result;
    }

    /**
     * Valid only when all three conditions hold: duration is non-zero, expires_at (multiplied by
     * 1000 to compare with milliseconds) is still in the future, and the given MD5 equals the
     * stored one; e.g. expires_at 500 stays valid until currentTimeMillis reaches 500000.
     */
    public boolean isBackupValid(String currentAccessKeyMD5) {
        LogUtils.i(TAG, "Duration:" + result.getDuration());
        LogUtils.i(TAG, "current TimeMillis:" + System.currentTimeMillis());
        LogUtils.i(TAG, "ExpiresAt:" + result.getExpiresAt());
        LogUtils.i(TAG, "currentAccessKeyMD5:" + currentAccessKeyMD5);
        LogUtils.i(TAG, "cache accessKeyMD5:" + accessKeyMd5);
        return result.getDuration() != 0
                && (System.currentTimeMillis() - 1000 * result.getExpiresAt() < 0)
                && TextUtils.equals(currentAccessKeyMD5, accessKeyMd5);
    }

    public void setAccessKeyMd5(String accessKeyMd5) {
        this.accessKeyMd5 = accessKeyMd5;
    }

    public String getAccessKeyMd5() {
        return accessKeyMd5;
    }

    /**
     * Returns null when the text isn't JSON, or when it lacks or mistypes any of state,
     * juvenilesLevel, isMinor, duration, expires_at, backupsTimeStamp or accesskey_md5; pi, name
     * and idcard are optional.
     */
    public static RealNameBackup fromJson(String jsonString) {
        try {
            GPCRealNameVerificationResult result = new GPCRealNameVerificationResult();
            JSONObject json = new JSONObject(jsonString);

            int state = json.getInt("state");

            // The stored state number is matched against each known state value; any other number
            // becomes Unknown.
            if (state == GPCRealNameVerificationState.GPCRealNameVerificationSumbitted.getValue()) {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationSumbitted);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationAuthorized.getValue()) {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationAuthorized);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationDenied.getValue()) {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationDenied);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized.getValue()) {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationExempted.getValue()) {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationExempted);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationUnknown.getValue()) {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationUnknown);
            } else {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationUnknown);
            }
            result.setJuvenilesLevel(json.getInt("juvenilesLevel"));
            result.setMinor(json.getBoolean("isMinor"));

            // isNull is true for a missing key as well as for a JSON null, so absent optional
            // fields stay unset.
            if (!json.isNull("pi")) {
                result.setPi(json.getString("pi"));
            }

            result.setDuration(json.getLong("duration"));
            result.setExpiresAt(json.getLong("expires_at"));


            if (!json.isNull("name")) {
                result.setName(json.getString("name"));
            }
            if (!json.isNull("idcard")) {
                result.setIdcard(json.getString("idcard"));
            }
            // toJson doesn't store holiday, so it is always restored as false.
            result.setHoliday(false);


            RealNameBackup cacheNew = new RealNameBackup();
            cacheNew.setResult(result);
            cacheNew.setTimestamp(json.getLong("backupsTimeStamp"));
            cacheNew.setAccessKeyMd5(json.getString("accesskey_md5"));

            return cacheNew;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);

        }

        return null;
    }
}
