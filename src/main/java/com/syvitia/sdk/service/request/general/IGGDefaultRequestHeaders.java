/*
 * Supplies identity headers for a request: each getHeaders call builds a new map holding IGG-UIID
 * and IGG-UDID, taken from the ids manager and the data center module.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

public class IGGDefaultRequestHeaders implements HTTPRequestHeadersDelegate {

    private static final String TAG = "DefaultRequestHeaders";

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // A lookup that throws is only logged, so the map can come back holding just IGG-UIID, or
        // empty.
        try {
            headers.put("IGG-UIID", IGGIdsManager.sharedInstance().getUIID());
            headers.put("IGG-UDID", ModulesManager.dataCenterModule().getGuestDeviceId());
        } catch (Exception e){
            LogUtils.e(TAG,"",e);
        }
        return headers;
    }
}
