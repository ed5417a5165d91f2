/*
 * Holds a cached real-name verification result together with the time it was saved and the MD5 of
 * the access key it was saved under. toJson and fromJson convert it to and from JSON with the same
 * keys, and isValid decides whether the cache may stand in for a server answer.
 */
package com.syvitia.sdk.realname.helper;

import android.text.TextUtils;

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameBackupState {

    private static final String TAG = "RealNameBackupState";

    private IGGRealNameVerificationResult result;
    /**
     * Milliseconds since the epoch when the backup was written, as set by its writer from
     * System.currentTimeMillis.
     */
    private long timestamp;
    /**
     * MD5 of the access key, compared in isValid against the current one.
     */
    private String accessKeyMd5;

    public IGGRealNameVerificationResult getResult() {
        return result;
    }

    public void setResult(IGGRealNameVerificationResult result) {
        this.result = result;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAccessKeyMd5() {
        return accessKeyMd5;
    }

    public void setAccessKeyMd5(String accessKeyMd5) {
        this.accessKeyMd5 = accessKeyMd5;
    }

    /**
     * Valid only when the duration is nonzero, the expiry (seconds) has not passed and the access
     * key hash matches.
     */
    public boolean isValid(String currentAccessKeyMd5) {
        // expiresAt is in seconds and the clock in milliseconds, hence the factor 1000; with
        // expiresAt 5 the backup is valid only while the clock reads below 5000 ms.
        return result.getDuration() != 0
                && System.currentTimeMillis() - 1000 * result.getExpiresAt() < 0
                && TextUtils.equals(currentAccessKeyMd5, accessKeyMd5);
    }

    /**
     * Returns "" if serialization fails; reading that back gives null.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // State is stored by its numeric value so fromJson can map it back to the enum.
            json.put("state", result.getState().getValue());
            json.put("juvenilesLevel", result.getJuvenilesLevel());
            json.put("isMinor", result.isMinor());
            json.put("duration", result.getDuration());
            json.put("expires_at", result.getExpiresAt());
            // JSONObject.put drops a key whose value is null, so a null hash is not written and
            // fromJson then discards the backup.
            json.put("accesskey_md5", accessKeyMd5);
            json.put("backupsTimeStamp", timestamp);
            return json.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";
    }

    /**
     * A missing required key discards the whole backup (null). Holiday is not stored, so a restored
     * result is never a holiday.
     */
    public static RealNameBackupState fromJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            IGGRealNameVerificationResult result = new IGGRealNameVerificationResult();
            // An unknown value leaves the state at IGGRealNameVerificationUnknow; the loop has no
            // break, so the last matching value wins.
            int state = json.getInt("state");
            result.setState(IGGRealNameVerificationState.IGGRealNameVerificationUnknow);
            for (IGGRealNameVerificationState value : IGGRealNameVerificationState.values()) {
                if (value.getValue() == state) {
                    result.setState(value);
                }
            }
            result.setJuvenilesLevel(json.getInt("juvenilesLevel"));
            result.setMinor(json.getBoolean("isMinor"));
            result.setDuration(json.getLong("duration"));
            result.setExpiresAt(json.getLong("expires_at"));
            result.setHoliday(false);

            RealNameBackupState backup = new RealNameBackupState();
            backup.setResult(result);
            backup.setTimestamp(json.getLong("backupsTimeStamp"));
            backup.setAccessKeyMd5(json.getString("accesskey_md5"));
            return backup;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }
}
