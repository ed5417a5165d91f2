package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

public class GPCDefaultRequestHeaders implements HTTPRequestHeadersDelegate {

    private static final String TAG = "DefaultRequestHeaders";

    @Override
    public HashMap<String, String> getHeaders() {
        // A new map is built on each call, so the header values are read fresh every time.
        HashMap<String, String> headers = new HashMap<>();
        // If reading either ID fails, the exception is logged and the headers gathered so far are
        // returned, so x-gpc-udid can be absent.
        try {
            // Order matters for the partial result. A failure on this line leaves the map empty,
            // and a failure on the next line keeps only x-gpc-uiid.
            headers.put("x-gpc-uiid", GPCIdsManager.sharedInstance().getUIID());
            headers.put("x-gpc-udid", ModulesManager.dataCenterModule().getGuestDeviceId());
        } catch (Exception e){
            LogUtils.e(TAG,"",e);
        }
        return headers;
    }
}
