package com.garbelix.sdk.utils.common;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.garbelix.util.DeviceUtil;

public class GoogleADIDGenerator implements ADIDGenerator {

    /**
     * get Adid
     *
     * @param context context
     * @return advertising id, or null if it is unavailable
     */
    @Override
    public String generate(Context context) {
        // null is returned when the info is unavailable. Callers must handle that before storing,
        // for example in setADID, which maps null to "".
        String adid = null;
        AdvertisingIdClient.Info info = DeviceUtil.getAdvertisingIdInfo(context);
        if (info != null) {
            adid = info.getId();
        }
        return adid;
    }
}
