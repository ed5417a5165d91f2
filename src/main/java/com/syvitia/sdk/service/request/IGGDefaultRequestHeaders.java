/*
 * Builds the default request headers. IGG-UIID comes from a UiidProvider over the SDK application,
 * and IGG-UDID from the registered device id in guest form. A new map is built on every call.
 */
package com.syvitia.sdk.service.request;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.UiidProvider;

import java.util.HashMap;

public class IGGDefaultRequestHeaders implements IGGService.HeaderDelegate {
    private static final String TAG = "DefaultRequestHeaders";

    @Override
    public HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        try {
            // UIID
            UiidProvider uiidProvider = new UiidProvider(IGGSDK.sharedInstance().getApplication());
            header.put("IGG-UIID", uiidProvider.getUiid());
            // UDID
            header.put("IGG-UDID", IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
        } catch (Exception e) {
            // The failure is logged, and the map is returned with whatever entries were added
            // before it, possibly none.
            Log.e(TAG, "", e);
        }
        return header;
    }
}
