/*
 * Builds the headers sent with each payment gateway request in these files. getHeaders reads the
 * advertising id, the UIID and the guest device id, and packs them into one query-style string in
 * the X-IGG-DEVICE header. It then adds the shared headers from IGGStringContentCacheInterceptor.
 * A new map is built on every call, so callers get the ids as they stand at that moment.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.service.interceptors.IGGStringContentCacheInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

public class IGGDeviceInfoHeaderDelegate implements HTTPRequestHeadersDelegate {

    static final String TAG = "HeaderDelegate";
    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> deviceInfo = new HashMap<>();
        String gid = IGGIdsManager.sharedInstance().getADID();
        LogUtils.i(TAG, "gid:" + gid);
        deviceInfo.put("adid", gid);
        deviceInfo.put("UIID", IGGIdsManager.sharedInstance().getUIID());
        deviceInfo.put("UDID", ModulesManager.dataCenterModule().getGuestDeviceId());
        String deviceInfoStr = makeQueryStringFromMap(deviceInfo);
        HashMap<String, String> headers = new HashMap<>();
        // The shared headers are copied in after this one, so a shared entry with the same name
        // would replace the device string.
        headers.put("X-IGG-DEVICE", deviceInfoStr);
        headers.putAll(IGGStringContentCacheInterceptor.HEADERS);
        return headers;
    }
    /**
     * Starts from "OS=Android" and appends "&key=value" for each entry, with values as-is and a
     * null value written as "null". For example, {adid=a1, UIID=u2} gives
     * "OS=Android&adid=a1&UIID=u2". The order after OS follows HashMap iteration, not the order of
     * insertion.
     */
    private  String makeQueryStringFromMap(HashMap<String, String> map) {
        String osName = "OS=Android";
        String query = osName;
        for (String key : map.keySet()) {
            query += "&" + key + "=" + map.get(key);
        }
        return query;
    }
}
