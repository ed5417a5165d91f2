/*
 * Keeps the device and session identifiers of the SDK in a process-wide singleton driven by the
 * module lifecycle. onPreInit must run first to store the context and configuration. onAsyncInit
 * then builds, once, a UIID kept in device storage and a fresh lifecycle ID, plus the ADID and
 * OAID unless delayed init is on; in delayed mode onDelayedInit creates the ADID and OAID later
 * instead. The getters return "" and log until the matching flag is set, and onDestroy clears the
 * cached values so the next onAsyncInit starts over.
 */
package com.garbelix.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.utils.common.GPCDeviceStorage;
import com.garbelix.sdk.utils.common.GPCThrowException;
import com.garbelix.sdk.utils.factory.Factory;
import com.garbelix.util.LogUtils;

import java.util.UUID;

public class GPCIdsManager implements com.garbelix.sdk.utils.modules.Module {
    private static final String TAG = "GPCIdsManager";
    private Context context;
    private GPCDeviceStorage deviceStorage;

    private String UIIDstr;
    private String ADIDstr;
    private String OAIDstr;
    private String UUIDstr;
    private String lifecycleIDstr;

    /**
     * hasInited covers the UIID and lifecycle ID. The ADID and OAID flags are separate because
     * delayed init sets them later than hasInited.
     */
    private boolean hasInited = false;
    private boolean hasADIDInited = false;
    private boolean hasOAIDInited = false;

    protected GPCConfiguration configuration = null;
    private static GPCIdsManager sInstance;

    private GPCIdsManager() {
    }

    public static synchronized GPCIdsManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new GPCIdsManager();
        }
        return sInstance;
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration config) {
        LogUtils.d(TAG, "onPreInit isOAIDEnabled:" + config.isOAIDEnabled());
        LogUtils.d(TAG, "onPreInit isDelayInit:" + config.isDelayInit());
        this.context = context;
        configuration = config;
        if (!config.isDelayInit()) {
            //check OAID SDK integrate or not
            checkOAIDImport();
        }
    }

    @Override
    public void onAsyncInit() {
        // The guard turns repeated calls into no-ops until onDestroy resets hasInited; it relies
        // on the context and configuration stored by onPreInit.
        if (!hasInited) {
            deviceStorage = new GPCDeviceStorage(context);

            UIIDstr = createUIID();
            LogUtils.d(TAG, "UIID:" + UIIDstr);

            // A new random lifecycle ID is made on each init, unlike the UIID, which is reused
            // from storage.
            lifecycleIDstr = createLifecycleID();
            LogUtils.i(TAG, "lifecycle Id :" + lifecycleIDstr);

            hasInited = true;

            if (!configuration.isDelayInit()) {
                ADIDstr = createADID();
                hasADIDInited = true;
                LogUtils.d(TAG, "ADID:" + ADIDstr);

                OAIDstr = createOAID();
                hasOAIDInited = true;
                LogUtils.d(TAG, "OAID:" + OAIDstr);
            }
        }
    }

    @Override
    public void onDelayedInit() {
        // Has no guard of its own, so each call in delayed mode creates the ADID and OAID again;
        // with delayed init off it does nothing.
        if (configuration.isDelayInit()) {
            ADIDstr = createADID();
            hasADIDInited = true;
            LogUtils.d(TAG, "ADID:" + ADIDstr);

            checkOAIDImport();

            OAIDstr = createOAID();
            hasOAIDInited = true;
            LogUtils.d(TAG, "OAID:" + OAIDstr);
        }
    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onUserIdChange(String oldUserId, String newUserId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onDestroy() {
        // delete all cache values
        deviceStorage = null;
        // context and configuration are kept, so onAsyncInit can run again without another
        // onPreInit, and the UIID is then read back from device storage.
        UIIDstr = "";
        ADIDstr = "";
        UUIDstr = "";
        OAIDstr = "";
        lifecycleIDstr = "";

        hasInited = false;
        hasOAIDInited = false;
        hasADIDInited = false;
    }


    /**
     * Each call returns a new random UUID; getUUID holds the cached one.
     */
    public String createUUID() {
        String result = UUID.randomUUID().toString();
        LogUtils.d(TAG, "createUUID:" + result);
        return result;
    }

    private String createOAID() {
        LogUtils.d(TAG, "createOAID");
        // Returns "" when there is no configuration, OAID is off, or the generator throws
        // anything, errors included, so an OAID failure never propagates from here.
        if (configuration == null) {
            LogUtils.i(TAG, "configuration is null or configuration.isOAIDEnabled():false");
            return "";
        }
        if (!configuration.isOAIDEnabled()) {
            LogUtils.i(TAG, "configuration.isOAIDEnabled():false");
            return "";
        }
        LogUtils.d(TAG, "enableCollectOAID:" + configuration.isOAIDEnabled());


        String tmpOAID;
        try {
            tmpOAID = Factory.getOAIDgenerator(LogUtils.isDebugMode()).generate(context);
        } catch (Throwable e) {
            LogUtils.e(TAG, "", e);
            return "";
        }

        OAIDstr = tmpOAID;
        return tmpOAID;
    }

    private String createADID() {
        // Unlike in createOAID, a generator failure here is not caught and propagates to the init
        // method that called it.
        if (!configuration.isADIDEnabled()) {
            LogUtils.i(TAG, "configuration.isADIDEnabled():false");
            return "";
        }
        return Factory.getADIDgenerator().generate(context);
    }

    public void checkOAIDImport() {
        LogUtils.d(TAG, "checkOAIDImport");
        if (configuration.isOAIDEnabled()) {
            LogUtils.i(TAG, "isOAIDEnabled is true.");
            // A GPCThrowException is rethrown as is and any other exception is wrapped in one, so
            // callers see a single exception type.
            try {
                if (!Factory.getOAIDgenerator(LogUtils.isDebugMode()).isAvailable()) {
                    LogUtils.e(TAG, "isOAIDEnabled is true, Please implementation SkyUnionLibs or OAID AAR !!!");
                    throw new GPCThrowException("isOAIDEnabled is true, Please implementation SkyUnionLibs or OAID AAR !!!");
                }
            } catch (GPCThrowException e) {
                throw e;
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
                throw new GPCThrowException("isOAIDEnabled is true, unknow Exception", e);
            }
        }
        LogUtils.d(TAG, "checkOAIDImport end");
    }

    public String createUIID() {
        // deviceStorage is set only in onAsyncInit, so this must not run before it. A stored UIID
        // is reused; otherwise a new one is generated and saved, which keeps it the same across
        // launches for as long as that storage holds it.
        String deviceStorageStr = deviceStorage.getUIID();
        if (!TextUtils.isEmpty(deviceStorageStr)) {
            LogUtils.d(TAG, "create UIID(DeviceStorage):" + deviceStorageStr);
            return deviceStorageStr;
        }
        String uiid = UUID.randomUUID().toString();
        deviceStorage.setUIID(uiid);
        return uiid;
    }

    private String createLifecycleID() {
        return UUID.randomUUID().toString();
    }

    public String getUUID() {
        String result;
        // Created on first use and then cached; after onDestroy empties it, the next call makes a
        // different UUID.
        if (TextUtils.isEmpty(UUIDstr)) {
            UUIDstr = result = createUUID();
        } else {
            result = UUIDstr;
        }
        return result;
    }


    public String getOAID() {
        String result;
        // Before the OAID exists, this logs an error with a stack trace in normal mode but only a
        // debug line in delayed mode. Either way it returns "" and throws nothing.
        if (!hasOAIDInited) {
            if (!configuration.isDelayInit()) {
                LogUtils.e(TAG, "", new RuntimeException("Please init IdsManager"));
            } else {
                LogUtils.d(TAG, "DelayInit getOAID is null");
            }
            result = "";
        } else {
            result = OAIDstr;
        }
        return result;
    }

    public String getADID() {
        String adid;
        if (!hasADIDInited) {
            if (!configuration.isDelayInit()) {
                LogUtils.e(TAG, "", new RuntimeException("Please init IdsManager"));
            } else {
                LogUtils.d(TAG, "DelayInit getADID is null");
            }
            adid = "";
        } else {
            adid = ADIDstr;
        }
        return adid;
    }

    public String getUIID() {
        if (!hasInited) {
            LogUtils.e(TAG, "", new RuntimeException("Please init IdsManager"));
            return "";
        }
        return UIIDstr;
    }

    public boolean isHasInited() {
        return hasInited;
    }

    public String getLifecycleID() {
        if (!hasInited) {
            LogUtils.e(TAG, "", new RuntimeException("Please init IdsManager"));
            return "";
        }
        return lifecycleIDstr;
    }

    /**
     * These setters write state directly and bypass the init path; apart from setHasInited, they
     * leave the flags unchanged.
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

    public void setOAIDstr(String OAIDstr) {
        this.OAIDstr = OAIDstr;
    }

    public void setUUIDstr(String UUIDstr) {
        this.UUIDstr = UUIDstr;
    }

    public void setLifecycleIDstr(String lifecycleIDstr) {
        this.lifecycleIDstr = lifecycleIDstr;
    }

    public void setConfiguration(GPCConfiguration configuration) {
        this.configuration = configuration;
    }

}
