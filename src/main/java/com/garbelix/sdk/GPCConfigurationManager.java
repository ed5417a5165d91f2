/*
 * Holds the process-wide GPCConfiguration behind a lazily created singleton and joins the SDK
 * module lifecycle with empty hooks. setConfiguration replaces the held object rather than copying
 * into it, so anyone who kept the old reference goes on seeing the old values.
 */
package com.garbelix.sdk;

import android.content.Context;

import com.garbelix.sdk.utils.modules.Module;

/**
 * 业务配置管理类, 主要对GPCConfiguration进行操作
 */
public class GPCConfigurationManager implements Module {
    private static final String TAG = "GPCConfigurationManager";

    /**
     * Created eagerly so configuration() never returns null before initialize copies into it.
     */
    private GPCConfiguration configuration = new GPCConfiguration();

    private GPCConfigurationManager() {
    }

    /**
     * Created on the first sharedInstance call; the private constructor leaves that as the only
     * way to get one.
     */
    private static GPCConfigurationManager sInstance;

    /**
     * 获取GPCConfigurationManager实例
     * @return GPCConfigurationManager
     */
    public synchronized static GPCConfigurationManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new GPCConfigurationManager();
        }
        return sInstance;
    }

    /**
     * 获取业务配置
     * @return GPCConfiguration
     */
    public synchronized GPCConfiguration configuration() {
        return configuration;
    }

    public void setConfiguration(GPCConfiguration config) {
        configuration = config;
    }

    /**
     * The configuration passed in here is not stored; only setConfiguration replaces the held one.
     */
    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onUserIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {
    }
}
