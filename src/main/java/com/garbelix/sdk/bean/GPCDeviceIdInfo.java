/*
 * Holds a device's gaid, oaid and uuid plus an emulator flag. toGuestDeviceId picks one of the ids
 * for the guest account and caches the choice. It falls back to uuid whenever isAbnormalId rejects
 * the chosen id. toJson and fromJson convert the fields to and from a JSON text.
 */
package com.garbelix.sdk.bean;

import android.text.TextUtils;

import com.garbelix.util.LogUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * GPCDeviceIdInfo
 *
 * Model class for the device id information
 * Included fields: gaid, oaid, uuid
 * The uuid field is used when the device is an emulator or when gaid and oaid are empty or abnormal
 * The isEmulator field: true if the device is running in an emulator
 */
public class GPCDeviceIdInfo {
    private static final String TAG = "GPCDeviceIdInfo";
    public boolean isEmulator = false;
    /**
     * Cache for toGuestDeviceId; an empty value means no id has been chosen yet.
     */
    private String deviceId = "";

    public String gaid;

    public String oaid;

    public String uuid;

    /*
     * Picks the device id used for the guest account
     */
    public String toGuestDeviceId() {
        // A cached id is returned even if the fields change later; an empty result is never
        // cached, so it is worked out again on each call.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // Emulators always use uuid; otherwise the first non-empty id in the order gaid, oaid,
        // uuid wins.
        if (isEmulator)
            deviceId = uuid;
        else {
            if (!TextUtils.isEmpty(gaid)) {
                deviceId = gaid;
            }
            else if (!TextUtils.isEmpty(oaid)) {
                deviceId = oaid;
            }
            else
                deviceId = uuid;
        }

        // Example: gaid "00000000-0000-0000-0000-000000000000" is one repeated character, so uuid
        // replaces it; uuid itself is not checked.
        if (isAbnormalId(deviceId)) {
            deviceId = uuid;
        }

        return deviceId;
    };

    /*
     * Serializes the information as a device info json text
     */
    public String toJson() {
        JSONObject obj = new JSONObject();

        // is_emulator is always written; the three ids are written only when non-empty, so empty
        // ids are left out rather than written as "".
        try {
            obj.put("is_emulator", isEmulator);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        if (!TextUtils.isEmpty(uuid)) {
            try {
                obj.put("uuid", uuid);
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        if (!TextUtils.isEmpty(gaid)) {
            try {
                obj.put("gaid", gaid);
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        if (!TextUtils.isEmpty(oaid)) {
            try {
                obj.put("oaid", oaid);
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
        }

        return obj.toString();
    }

    /**
     * Missing keys keep their defaults. Any exception is logged, and fields read before it stay
     * set, so a bad string yields a partial or empty object, never null.
     */
    public static GPCDeviceIdInfo fromJson(String jsonString) {
        GPCDeviceIdInfo object = new GPCDeviceIdInfo();
        try {
            JSONObject json = new JSONObject(jsonString);

            if (json.has("is_emulator")) {
                object.isEmulator = json.getBoolean("is_emulator");
            }
            if (json.has("uuid")) {
                object.uuid = json.getString("uuid");
            }
            if (json.has("gaid")) {
                object.gaid = json.getString("gaid");
            }
            if (json.has("oaid")) {
                object.oaid = json.getString("oaid");
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return object;
    }

    /**
     * Returns true for an empty id, one shorter than 8 characters, or one whose letters and digits
     * (case ignored, other characters dropped) are all the same character; "aaaa-AAAA" gives true,
     * "ABC12345" false.
     */
    public static boolean isAbnormalId(String string) {
        boolean res = true;
        int i, j;
        if (TextUtils.isEmpty(string))
            return res;

        // Length is counted before separators are stripped, so "--------" passes here, strips to
        // empty, and the loop leaves res true.
        if (string.length() < 8)
            return res;

        string = string.toUpperCase(Locale.US);

        String upperNumberStr = string.replaceAll("[^0-9A-Z]+", "");

        // res turns false as soon as any later character differs from an earlier one.
        for (i = 0; i < upperNumberStr.length(); i++) {
            char temp = upperNumberStr.charAt(i);
            for (j = i + 1; j < upperNumberStr.length(); j++) {
                if (temp != upperNumberStr.charAt(j)) {
                    res = false;
                    break;
                }
            }
        }

        return res;
    }
}
