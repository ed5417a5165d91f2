package com.garbelix.sdk.utils.modules.log;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.syvitia.sdk.utils.modules.log.bean.FlowLog;
import com.syvitia.sdk.utils.modules.log.bean.Profiling;
import com.syvitia.sdk.utils.modules.log.bean.RemoteApi;
import com.garbelix.util.LogUtils;
import com.syvitia.util.log.adapter.IGGLogbackAdapter;
import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.filter.IGGLogFilter;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class LogModule implements Module {

    public static final String TAG = "LogModule";

    /**
     * Static flags, shared by every LogModule instance, so logging is set up once per process.
     */
    protected static boolean isLogInit = false;
    protected static boolean sIsAddLogbackAdapter = true;

    protected Profiling profiling;

    public LogModule() {
        profiling = new Profiling();
        FlowLog flowLog = new FlowLog();
        RemoteApi remoteApi = new RemoteApi();
        profiling.setFlowLog(flowLog);
        profiling.setRemoteApi(remoteApi);
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        // Guarded so repeated pre-init calls do not add the logback adapter twice.
        if (!isLogInit) {
            LogUtils.init(context);

            LogUtils.loadDefaultLogAdapters();

            if (sIsAddLogbackAdapter) {
                LogUtils.addLogAdapter(new IGGLogbackAdapter(context,
                        ModulesManager.pathModule().getLogStrogeDir(), new IGGFlowLogFilter()));
            }

            isLogInit = true;
        }

        // The observer is registered on every call, outside the init guard; onDestroy removes it
        // again.
        ModulesManager.notificationCenter().addObserver(
                "primary_app_config_notification", observer);
    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onGameIdChange(String newGameId, String oldGameId) {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onDestroy() {
        ModulesManager.notificationCenter().removeObserver(
                "primary_app_config_notification", observer);
    }

    @Override
    public void onUserIdChange(String newIGGId, String oldIGGId) {
        // The VIP notification is posted only when flow logging is on and the VIP list is
        // non-empty; otherwise only a debug line is written.
        if (profiling.getFlowLog().isOpen()) {
            if (profiling.getFlowLog().getVips() != null && profiling.getFlowLog().getVips().size() != 0) {
                GPCNotification notification = new GPCNotification("upload_vip_log", profiling.getFlowLog().getVips());
                ModulesManager.notificationCenter().postNotification(notification);
                return;
            }
        }
        LogUtils.d(TAG, "should not notify vip log");
    }


    public class IGGFlowLogFilter implements IGGLogFilter {

        @Override
        public boolean onValid(@NotNull IGGLogEntity iggLogEntity) {
            // With no profiling or flow-log config yet, every entry passes the filter.
            if (profiling != null && profiling.getFlowLog() != null) {
                return profiling.getFlowLog().isOpen();
            }

            return true;
        }
    }

    public synchronized Profiling getProfiling() {
        return profiling;
    }

    public void setProfiling(Profiling profiling) {
        this.profiling = profiling;
    }

    protected GPCNotificationCenter.Observer observer = new GPCNotificationCenter.Observer() {

        @Override
        public void onNotification(GPCNotification notification) {
            if (notification != null && notification.getObject() != null
                    && notification.getObject() instanceof LoadedPrimaryAppConfigEvent) {
                LogUtils.d(TAG, "rec Primary AppConfig notify.");
                String profilingJson = ((LoadedPrimaryAppConfigEvent) notification.getObject()).getPrimaryAppConfig().getMetaData();
                // Replaces the whole profiling object with the parsed config, so defaults come
                // back for any key the metadata lacks.
                profiling = Profiling.parseFromJson(profilingJson);
            }
        }
    };

    /**
     * Resetting this lets the next onPreInit run logging setup again.
     */
    public static void setIsLogInit(boolean isLogInit) {
        LogModule.isLogInit = isLogInit;
    }

    /**
     * Must be set before onPreInit to take effect; it is read only inside the init guard.
     */
    public static void setShadowIsAddLogbackAdapter(boolean isAddLogbackAdapter) {
        LogModule.sIsAddLogbackAdapter = isAddLogbackAdapter;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {

    }
}
