/*
 * Builds the device detail report for one Activity, passing it to JECHelper.value as both Context
 * and Activity, then adds the SDK metadata under "sdks".
 */
package com.syvitia.sdk.jarvis.helper;

import android.app.Activity;
import android.content.Context;

import com.syvitia.sdk.jarvis.utils.JLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JUnityHelper {
    private static final String TAG = "JUnityHelper";

    public static JSONObject getDeviceDetailValue(Activity oneActivity) {
        JLogUtils.i(TAG, "getDeviceDetailValue");
        JSONObject value = JECHelper.value(oneActivity, oneActivity);
        JSONObject sdkParts = sdksParts(oneActivity);
        try {
            // If this put fails, the report is still returned, only without the sdks section.
            value.put("sdks", sdkParts);
        } catch (JSONException e) {
            JLogUtils.e(TAG, "", e);
        }
        return value;
    }

    public static JSONObject sdksParts(Context context) {
        return JECHelper.sdksParts(context);
    }
}
