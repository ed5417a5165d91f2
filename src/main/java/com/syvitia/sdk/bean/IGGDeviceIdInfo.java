/*
 * Holds device identifiers, picks which one serves as the guest device ID, and round-trips them
 * through a JSON string. toJson writes only the non-empty IDs and fromJson reads only the keys
 * that are present, so absent values stay null.
 */
package com.syvitia.sdk.bean;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备 ID 信息
 */
public class IGGDeviceIdInfo {
    private final static String TAG = "IGGDeviceIdInfo";

    public String uuid;
    public String gaid;
    public boolean isEmulator = false;

    /**
     * Emulators use uuid; otherwise a non-empty gaid wins and uuid is the fallback. For example,
     * isEmulator=false with gaid="" returns uuid, which may itself be null.
     */
    public String toGuestDeviceId() {
        if (this.isEmulator) {
            return this.uuid;
        } else if (!TextUtils.isEmpty(this.gaid)) {
            return this.gaid;
        }
        return this.uuid;
    }


    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_emulator", isEmulator);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        if (!TextUtils.isEmpty(uuid)) {
            try {
                jsonObject.put("uuid", uuid);
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        if (!TextUtils.isEmpty(gaid)) {
            try {
                jsonObject.put("gaid", gaid);
            } catch (JSONException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return jsonObject.toString();
    }

    /**
     * @param jsonString 传入从 {@link IGGDeviceIdInfo#toJson()} 获取的字符串
     */
    public static IGGDeviceIdInfo fromJson(String jsonString) {
        IGGDeviceIdInfo idInfo = new IGGDeviceIdInfo();
        try {
            // Malformed input is logged, not thrown, and the object keeps whatever fields were
            // read before the failure. For example, a numeric is_emulator aborts parsing and
            // leaves uuid and gaid null.
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("is_emulator")) {
                idInfo.isEmulator = jsonObject.getBoolean("is_emulator");
            }
            if (jsonObject.has("uuid")) {
                idInfo.uuid = jsonObject.getString("uuid");
            }
            if (jsonObject.has("gaid")) {
                idInfo.gaid = jsonObject.getString("gaid");
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return idInfo;
    }

}
