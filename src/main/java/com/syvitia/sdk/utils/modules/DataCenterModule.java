/*
 * Keeps a string-keyed map of arbitrary objects that modules use to hand data to each other. The
 * device registration info is stored under the key "DeviceRegisterId" through the typed helpers at
 * the end.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.bean.IGGDeviceIdInfo;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * DataCenterModule 用于数据流转
 * 
 */
public class DataCenterModule implements Module {
    
    private final static String TAG = "DataCenterModule";

    private Map<String, Object> dataMap = new HashMap<>();

    @Override
    public void onPreInit(Context context) {
        
    }

    @Override
    public void onAsyncInit() {
        
    }

    @Override
    public void onInitFinish() {
        
    }

    @Override
    public void onDestroy() {
        dataMap.clear();
        // After destroy the module starts with an empty map, so later get calls return null until
        // values are put again.
        dataMap = new HashMap<>();
    }

    @Override
    public void onGameIdChange(String oldGameID, String newGameID) {
        
    }

    @Override
    public void onIGGIdChange(String oldIGGID, String newIGGID) {

    }

    public <T> void put(String key, T data) {
        LogUtils.d(TAG, "put key:" + key + ", data: " + data.toString());
        dataMap.put(key, data);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        // An absent key yields null rather than an error.
        if (!dataMap.containsKey(key)) {
            return null;
        }
        
        try {
            // The generic cast is unchecked, so a stored value of another type surfaces as a
            // ClassCastException where the caller uses the result.
            return (T) dataMap.get(key);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return null;
    }

    // Const Data
    public void setDeviceRegisterId(IGGDeviceIdInfo deviceRegisterId) {
        put("DeviceRegisterId", deviceRegisterId);
    }
    public IGGDeviceIdInfo getDeviceRegisterId() {
        return get("DeviceRegisterId");
    }
    public String getGuestDeviceId() {
        IGGDeviceIdInfo info = get("DeviceRegisterId");
        // Returns an empty string, never null, when no info is stored or the info has no guest id.
        if (info == null) return "";
        return (info.toGuestDeviceId() != null) ? info.toGuestDeviceId() : "";
    }
}
