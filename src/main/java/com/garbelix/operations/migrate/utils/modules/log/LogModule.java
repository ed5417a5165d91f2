/*
 * Keeps a Profiling object for the logging module and updates it from configuration sync
 * notifications. onPreInit sets the shared log-init flag and registers the observer under the sync
 * notification key, and onDestroy removes it again, so the two calls belong together. When a
 * notification carrying a GPCSyncConfigration arrives, its meta config string is parsed into a new
 * Profiling that replaces the current one. Until then, getProfiling returns the default built in
 * the constructor, which has a new FlowLog and RemoteApi.
 */
package com.garbelix.operations.migrate.utils.modules.log;

import android.content.Context;
import android.util.Log;

import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.notification.NotificationCenter;
import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.sdk.notification.GPCNotification;
import com.syvitia.sdk.utils.modules.log.bean.FlowLog;
import com.syvitia.sdk.utils.modules.log.bean.Profiling;
import com.syvitia.sdk.utils.modules.log.bean.RemoteApi;

public class LogModule implements Module {

    public static final String TAG = "LogModule";

    /**
     * Whether to add the local logback adapter
     */
    protected static boolean sIsAddLogbackAdapter = true;

    /**
     * Is log init
     */
    protected static boolean isLogInit = false;

    /**
     * The flag is static, so every LogModule instance shares it; onPreInit also sets it to true.
     */
    public static void setIsLogInit(boolean isLogInit) {
        LogModule.isLogInit = isLogInit;
    }

    public static void setShadowIsAddLogbackAdapter(boolean isAddLogbackAdapter) {
        sIsAddLogbackAdapter = isAddLogbackAdapter;
    }

    protected NotificationCenter.Observer observer = new NotificationCenter.Observer() {
        @Override
        public void onNotification(GPCNotification notification) {
            if (notification != null) {
                // A notification whose object is null fails this instanceof check too, so it is
                // logged and skipped instead of being cast.
                if (!(notification.getObject() instanceof GPCSyncConfigration)) {
                    Log.e(TAG, "error type:" + notification.getObject());
                    return;
                }
                GPCSyncConfigration gpcSyncConfigration = (GPCSyncConfigration) notification.getObject();
                String meta = gpcSyncConfigration.getMetaConfig();
                // Replaces the whole Profiling object, so the FlowLog and RemoteApi defaults set
                // in the constructor are dropped in favour of what the parsed meta string holds.
                LogModule.this.profiling = Profiling.parseFromJson(meta);
            }
        }
    };

    /**
     * Field initializers run before the constructor body, so profiling is already non-null when
     * the constructor attaches its parts.
     */
    protected Profiling profiling = new Profiling();

    public LogModule() {
        FlowLog flowLog = new FlowLog();
        RemoteApi remoteApi = new RemoteApi();
        profiling.setFlowLog(flowLog);
        profiling.setRemoteApi(remoteApi);
    }

    public synchronized Profiling getProfiling() {
        return this.profiling;
    }

    public void setProfiling(Profiling other) {
        this.profiling = other;
    }

    @Override
    public void onDestroy() {
        // The key must match the one used in onPreInit, or the observer stays registered after
        // destroy.
        ModulesManager.notificationCenter().removeObserver("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", observer);
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onPreInit(Context context, Configuration configuration) {
        // This only moves the flag from false to true; within this class only setIsLogInit can
        // clear it.
        if (!isLogInit) {
            isLogInit = true;
        }
        ModulesManager.notificationCenter().addObserver("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE_V1", observer);
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onSessionIdChange(String oldId, String newId) {
    }

    @Override
    public void onGameIdChange(String oldId, String newId) {
    }

    @Override
    public void onIGXIdChange(String oldId, String newId) {
    }
}
