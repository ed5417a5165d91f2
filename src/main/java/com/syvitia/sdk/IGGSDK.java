/*
 * Static entry point to the SDK. kungfu() lazily creates one shared Kungfu and sharedInstance()
 * creates one IGGSDK; both are synchronized on the class, so concurrent first calls cannot create
 * two. The IGGSDK instance holds no state of its own: each getter reads the current
 * IGGConfigurationManager configuration or asks ModulesManager.
 */
package com.syvitia.sdk;

import android.app.Application;

import com.syvitia.sdk.bean.IGGDeviceIdInfo;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

/**
 * SDK 入口: kungfu() 给出唯一的 Kungfu, sharedInstance() 读取当前的业务配置。
 */
public final class IGGSDK {
    private static final String TAG = "IGGSDK";

    /**
     * Both stay null until their accessor is first called, and are written only inside those
     * synchronized accessors.
     */
    private static Kungfu kungfu;
    private static IGGSDK instance;

    private IGGSDK() {
    }

    /**
     * Created on first use; every later call returns the same Kungfu.
     */
    public synchronized static Kungfu kungfu() {
        if (kungfu == null) {
            LogUtils.i(TAG, "create Kungfu");
            kungfu = new Kungfu();
        }
        return kungfu;
    }

    /**
     * Works like kungfu(): the first call creates the instance, and every later call returns that
     * same object.
     */
    public synchronized static IGGSDK sharedInstance() {
        if (instance == null) {
            instance = new IGGSDK();
        }
        return instance;
    }

    /**
     * The getters below read the configuration at each call, so they follow Kungfu.initialize.
     */
    public IGGSDKConstant.IGGFamily getFamily() {
        return IGGConfigurationManager.sharedInstance().configuration().getFamily();
    }

    public String getGameId() {
        return IGGConfigurationManager.sharedInstance().configuration().getGameId();
    }

    public String getSecretKey() {
        return IGGConfigurationManager.sharedInstance().configuration().getSecretKey();
    }

    public IGGSDKConstant.IGGIDC getDataCenter() {
        return IGGConfigurationManager.sharedInstance().configuration().getDataCenter();
    }

    public IGGSDKConstant.IGGIDC getRegionalCenter() {
        return IGGConfigurationManager.sharedInstance().configuration().getRegionalCenter();
    }

    public boolean isSwitchHttps() {
        return IGGConfigurationManager.sharedInstance().configuration().isSwitchHttps();
    }

    public boolean isUMSTransportSecurityEnabled() {
        return IGGConfigurationManager.sharedInstance().configuration().isUMSTransportSecurityEnabled();
    }

    /**
     * Casts whatever context ModulesManager holds, so a non-Application context causes a
     * ClassCastException here.
     */
    public Application getApplication() {
        return (Application) ModulesManager.getContext();
    }

    /**
     * Passes through whatever the data center module returns, without caching it.
     */
    public IGGDeviceIdInfo getDeviceRegisterId() {
        return ModulesManager.dataCenterModule().getDeviceRegisterId();
    }
}
