/*
 * Keeps one process-wide IGGConfiguration behind a lazily created singleton. onPreInit seeds the
 * app id with the package name, generatorConfiguration copies a builder's values over it, and
 * configuration hands out that same object rather than a copy. The other module callbacks do
 * nothing.
 */
package com.syvitia.sdk;

import android.content.Context;

import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.LogUtils;

/**
 * 业务配置管理类, 主要对IGGConfiguration进行操作
 */
public class IGGConfigurationManager implements Module {
    private static final String TAG = "IGGConfigurationManager";

    private IGGConfiguration configuration = new IGGConfiguration();

    private IGGConfigurationManager() {
    }

    private static IGGConfigurationManager sInstance;

    /**
     * 获取IGGConfigurationManager实例
     * @return IGGConfigurationManager
     */
    public synchronized static IGGConfigurationManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new IGGConfigurationManager();
        }
        return sInstance;
    }

    /**
     * 设置业务配置参数
     *
     * @param builder builder
     */
    public synchronized void generatorConfiguration(IGGConfigurationBuilder builder) {
        LogUtils.d(TAG, "setConfigurationValue");
        // If this runs after onPreInit, a builder without setAppId overwrites the package-name app
        // id with null.
        builder.build(configuration);
    }

    /**
     * 获取业务配置
     * @return IGGConfiguration
     */
    public synchronized IGGConfiguration configuration() {
        return configuration;
    }

    @Override
    public void onPreInit(Context context) {
        // 提前设置appId（包名）
        configuration.setAppId(context.getPackageName());
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onGameIdChange(String gameId1, String gameId) {
    }

    @Override
    public void onIGGIdChange(String iggId1, String iggId) {
    }

    /**
     * Swaps the whole object, so callers that kept the earlier instance from configuration() keep
     * seeing the old values.
     */
    public void setConfiguration(IGGConfiguration config) {
        configuration = config;
    }

    @Override
    public void onAsyncInit() {
    }
}
