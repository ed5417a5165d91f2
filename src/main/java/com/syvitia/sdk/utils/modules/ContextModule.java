/*
 * Holds the Android Context given at pre-init and answers device and app queries through
 * DeviceUtil. The Android ID, app version name, version code and display string are cached after
 * their first lookup. Country code, language and network state are looked up again on every call.
 * The setters let callers replace the context or preset any cached value, which the matching
 * getter then returns without calling DeviceUtil.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.util.DeviceUtil;

import java.util.Locale;

public class ContextModule implements Module {
    
    /**
     * Set in onPreInit; every getter passes this to DeviceUtil, so the getters depend on onPreInit
     * or setContext having run first.
     */
    private Context context;

    /**
     * An empty string marks "not yet fetched", so a lookup that itself yields an empty value is
     * not cached and runs again on the next call.
     */
    private String androidId = "";
    private String appVersionName = "";
    /**
     * -1 is the not-fetched marker; if DeviceUtil returns -1 the lookup is repeated on every call.
     */
    private int appVersionCode = -1;
    private String deviceDisplay = "";

    @Override
    public void onPreInit(Context context) {
        this.context = context;
    }

    @Override
    public void onAsyncInit() {
        
    }

    @Override
    public void onInitFinish() {
        
    }

    @Override
    public void onDestroy() {
        
    }

    @Override
    public void onGameIdChange(String oldGameID, String newGameID) {

    }

    @Override
    public void onIGGIdChange(String oldIGGID, String newIGGID) {

    }
    
    public String getAndroidId() {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        androidId = DeviceUtil.getAndroidId(context);
        return androidId;
    }

    public String getCountryCode() {
        // Upper-cased with Locale.US so the result does not depend on the device locale's casing
        // rules.
        return DeviceUtil.getCountryCode(context).toUpperCase(Locale.US);
    }

    public String getLanguage() {
        return DeviceUtil.getLanguage(context).toUpperCase(Locale.US);
    }

    public String getAppVersionName() {
        if (!TextUtils.isEmpty(appVersionName)) {
            return appVersionName;
        }
        appVersionName = DeviceUtil.getAppVersionName(context);
        return appVersionName;
    }

    public int getAppVersionCode() {
        if (-1 != appVersionCode) {
            return appVersionCode;
        }
        appVersionCode = DeviceUtil.getAppVersionCode(context);
        return appVersionCode;
    }

    public String getDeviceDisplay() {
        if (!TextUtils.isEmpty(deviceDisplay)) {
            return deviceDisplay;
        }
        deviceDisplay = DeviceUtil.getDeviceDisplay(context);
        return deviceDisplay;
    }

    public String getNetworkState() {
        return DeviceUtil.getNetworkState(context);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setDeviceDisplay(String deviceDisplay) {
        this.deviceDisplay = deviceDisplay;
    }
}
