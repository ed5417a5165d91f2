/*
 * Supplies HTTP request headers: the advertising id, UIID and guest device id are gathered into a
 * map, flattened into one query-style string under x-gpc-device, and merged with the shared
 * headers from GPCStringContentCacheInterceptor.
 */
package com.garbelix.sdk.payment;

import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.service.interceptors.GPCStringContentCacheInterceptor;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

public class DeviceInfoHeaderDelegate implements HTTPRequestHeadersDelegate {

    public static final String TAG = "GPCDeviceInfoHeaderDelegate";

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> deviceInfo = new HashMap<>();
        String gid = GPCIdsManager.sharedInstance().getADID();
        LogUtils.d(TAG, "gid:" + gid);
        deviceInfo.put("adid", gid);
        deviceInfo.put("UIID", GPCIdsManager.sharedInstance().getUIID());
        deviceInfo.put("UDID", ModulesManager.dataCenterModule().getGuestDeviceId());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-gpc-device", buildDeviceHeader(deviceInfo));
        // Added after x-gpc-device, so an entry with that same key in HEADERS would replace the
        // device string.
        headers.putAll(GPCStringContentCacheInterceptor.HEADERS);
        return headers;
    }

    /**
     * Builds OS=Android followed by &key=value per entry, e.g. {adid=a1} gives OS=Android&adid=a1.
     * Pair order follows HashMap iteration rather than insertion, values are appended as they are,
     * and a null id appears as the text null.
     */
    public final String buildDeviceHeader(HashMap<String, String> deviceInfo) {
        String result = "OS=Android";
        for (String info : deviceInfo.keySet()) {
            result += "&" + info + "=" + deviceInfo.get(info);
        }
        return result;
    }
}
