/*
 * Supplies three device identifiers from a singleton. onPreInit must run first to store the
 * context. onAsyncInit then creates the device storage, loads or creates the UIID and reads the
 * advertising ID, guarded by hasInited. Until then the UIID and ADID getters log an error and
 * return an empty string. The UUID is made lazily and kept only in memory. onDestroy clears all
 * three and the flag, so a later onAsyncInit starts over.
 */
package com.syvitia.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.sdk.utils.common.IGGDeviceStorage;
import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.util.UUID;

public class IGGIdsManager implements Module {
    private static final String TAG = "IGGIdsManager";
    private static IGGIdsManager sInstance;

    private Context context;

    private IGGDeviceStorage deviceStorage;

    private boolean hasInited = false;

    private IGGIdsManager() {
    }

    public synchronized static IGGIdsManager sharedInstance() {
        if (null == sInstance) {
            sInstance = new IGGIdsManager();
        }
        return sInstance;
    }

    @Override
    public void onPreInit(Context context) {
        this.context = context;
    }

    @Override
    public void onAsyncInit() {
        // Only the first call after creation or onDestroy does the work; later calls return at
        // once.
        if (!hasInited) {
            deviceStorage = new IGGDeviceStorage(context);

            UIIDstr = createUIID();
            LogUtils.d(TAG, "UIID:" + UIIDstr);

            // Null when no advertising ID info is available.
            ADIDstr = createADID();
            LogUtils.d(TAG, "ADID:" + ADIDstr);

            // Set last, so the getters keep returning an empty string until both ids are stored.
            hasInited = true;
        }
    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onDestroy() {
        deviceStorage = null;

        UIIDstr = "";
        ADIDstr = "";
        UUIDstr = "";

        hasInited = false;
    }

    @Override
    public void onGameIdChange(String gameId1, String gameId) {

    }

    @Override
    public void onIGGIdChange(String iggId1, String iggId) {

    }

    private String UUIDstr;
    private String UIIDstr;
    private String ADIDstr;

    public String getADID() {
        if (!hasInited) {
            LogUtils.e(TAG, "", new RuntimeException("Please init IdsManager"));
            return "";
        }
        return ADIDstr;
    }

    /**
     * A null or empty value, including the empty string left by onDestroy, triggers a fresh random
     * UUID, so the id differs after a destroy.
     */
    public String getUUID() {
        if(TextUtils.isEmpty(UUIDstr))
            UUIDstr = createUUID();
        return UUIDstr;
    }

    public String getUIID() {
        if (!hasInited) {
            LogUtils.e(TAG, "", new RuntimeException("Please init IdsManager"));
            return "";
        }
        return UIIDstr;
    }

    /**
     * Needs deviceStorage, which only onAsyncInit creates. A stored value is reused; otherwise a
     * random UUID is written back so later calls find it.
     */
    public String createUIID() {
        String uiid = deviceStorage.getUIID();
        if(!TextUtils.isEmpty(uiid)){
            LogUtils.d(TAG, "create UIID(IGGDeviceStorage):"+uiid);
            return uiid;
        }
        uiid = UUID.randomUUID().toString();
        deviceStorage.setUIID(uiid);
        return uiid;
    }

    private String createUUID() {
        String uuid = UUID.randomUUID().toString();
        LogUtils.d(TAG, "createUUID:"+uuid);
        return uuid;
    }

    private String createADID() {
        AdvertisingIdClient.Info advertisingIdInfo = DeviceUtil.getAdvertisingIdInfo(context);
        return advertisingIdInfo != null ? advertisingIdInfo.getId() : null;
    }

    public boolean isHasInited() {
        return hasInited;
    }

    /**
     * Setting true without onAsyncInit lets the getters return whatever the fields hold, null
     * included.
     */
    public void setHasInited(boolean hasInited) {
        this.hasInited = hasInited;
    }

    public void setUIIDstr(String UIIDstr) {
        this.UIIDstr = UIIDstr;
    }

    public void setADIDstr(String ADIDstr) {
        this.ADIDstr = ADIDstr;
    }

    public void setUUIDstr(String UUIDstr) {
        this.UUIDstr = UUIDstr;
    }
}
