/*
 * Loads a named app configuration by trying three remote addresses in turn (static, dynamic and
 * SND) and, when all three fail, falling back to the copy kept in local storage. Loads are
 * serialized: one chain runs at a time, and calls made meanwhile wait in a FIFO queue that
 * finishLoad drains. The shared fields config, isLoading and pending carry the current request and
 * the queue state across the asynchronous task callbacks. A remote success is stamped with its
 * type, posted as a notification, saved locally and passed to onLoadSuccess. A local fallback goes
 * to onLoadFailed, with a backup or with null. loadConfig and loadPrimaryConfig adapt the public
 * listener interfaces to this callback.
 */
package com.garbelix.sdk.service;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.bean.GPCAppConfig;
import com.garbelix.sdk.bean.GPCAppConfigBackup;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCExternalAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.bean.LoadedAppConfigEvent;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.service.appconf.AppConfMatcher;
import com.garbelix.sdk.service.appconf.GPCAppConfData;
import com.garbelix.sdk.service.appconf.LoadAppConfigFormServerRunnable;
import com.garbelix.sdk.service.interceptors.UserDefined304Interceptor;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.common.config.AppConfDataGenerator;
import com.garbelix.sdk.utils.common.config.AppConfigStorage;
import com.garbelix.sdk.utils.common.config.bean.AppConfigBackup;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.sdk.utils.factory.Factory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.util.BusinessFlowLogger;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SDKTask;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class GPCAppConfigService {
    private static String TAG = GPCAppConfigService.class.getSimpleName();
    /**
     * True from the moment a chain starts until finishLoad finds the queue empty; it is read and
     * written only while holding the pending monitor.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * FIFO queue guarded by its own monitor: add puts requests at the tail and poll takes them
     * from the head, so queued loads run in the order they were requested.
     */
    private final ArrayDeque<LoadRequest> pending = new ArrayDeque<>();

    //task
    private LoadRequest config;
    /**
     * Each attempt replaces its field with a fresh task, so these hold only the most recent task
     * for each address kind.
     */
    private LoadAppConfigFormServerRunnable taskByStaticAddress;
    private LoadAppConfigFormServerRunnable taskByDynamicAddress;
    private LoadAppConfigFormServerRunnable taskBySNDAddress;

    /**
     * Field initializers run before the constructor body, so the context, the storage and the
     * service client already exist when the interceptor is added.
     */
    private Context context = ModulesManager.getContext();
    private AppConfigStorage storage = new AppConfigStorage(context);
    private ILegacyServiceClient service = Factory.serviceFactory().createService();

    /**
     * Internal callback for one chain: onLoadSuccess after a remote success, onLoadFailed with a
     * local backup or with null after all three remote attempts fail.
     */
    public interface AppConfigCallback<T> {
        void onLoadSuccess(GPCAppConfData data);
        void onLoadFailed(AppConfigBackup<T> appConfigBackup, GPCEasternStandardTime time, GPCException e);
    }

    /**
     * One queued or running load. configType defaults to 2, the value loadConfig passes;
     * loadPrimaryConfig passes 1.
     */
    public class LoadRequest {
        public int configType = 2;
        public AppConfigCallback listener;
        public GPCSDKConstant.GPCAppConfigContentFormat format;
        public String configName;
    }

    public GPCAppConfigService() {
        // Every request sent through this service's client passes through this interceptor.
        service.addHTTPInterceptor(new UserDefined304Interceptor());
    }

    // Tries the static address first, then the dynamic one, then the SND one, and finally the local copy.
    private void load(String name, GPCSDKConstant.GPCAppConfigContentFormat format, int configType, AppConfigCallback listener) {
        // Only one load runs at a time, and a second call made while the flag is set is queued
        // and started when the running chain ends. The chain ends only in onAppConfigLoadFinished
        // or onAppConfigLoadFromLocal, so a chain that never reports back leaves every later load
        // waiting.
        synchronized (pending) {
            // The test-and-set and the queueing share the lock that finishLoad holds while it
            // polls and clears the flag. Without the lock, a request could be queued just after
            // finishLoad saw an empty queue, and it would never start.
            if (!isLoading.compareAndSet(false, true)) {
                LogUtils.w(TAG, "A load on the unfinished, later again.");
                LoadRequest request = new LoadRequest();
                request.listener = listener;
                request.configName = name;
                request.format = format;
                request.configType = configType;
                pending.add(request);
                return;
            }
        }
        LogUtils.logFlow("AppConf", "load:" + name);

        // config is read by every step and callback of the chain; it is replaced only here and in
        // finishLoad, while isLoading is set.
        config = new LoadRequest();
        config.listener = listener;
        config.configName = name;
        config.format = format;
        config.configType = configType;

        loadFromStaticAddress();
    }

    private void loadFromDynamicAddress() {
        LogUtils.logFlow("AppConf", "load DynamicAddress");
        // The URL is built from the global configuration, the config name, the format and a CDN
        // type. The three load methods differ only in that type and in where a failure goes next.
        IURLMatcher matcher = new AppConfMatcher(GPCConfigurationManager.sharedInstance().configuration(), config.configName, config.format, GPCSDKConstant.CDNType.DYNAMIC_ADDRESS);
        taskByDynamicAddress = new LoadAppConfigFormServerRunnable(service, matcher.URL(), context);
        taskByDynamicAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
            @Override
            public void onAppConfigLoadSuccess(GPCAppConfData data, long requestTime) {
                LogUtils.logFlow("AppConf", "load DynamicAddress succcess.");
                onAppConfigLoadFinished(data, requestTime);
            }

            @Override
            public void onAppConfigLoadFail(GPCException e) {
                LogUtils.logFlow("AppConf", "load DynamicAddress Falid:" + e.toString());
                // Second fallback: a dynamic-address failure moves on to the SND address.
                loadFromSNDAddress();
            }
        });
    }

    private void loadFromSNDAddress() {
        LogUtils.logFlow("AppConf", "load SNDAddress");
        IURLMatcher matcher = new AppConfMatcher(GPCConfigurationManager.sharedInstance().configuration(), config.configName, config.format, GPCSDKConstant.CDNType.SND_ADDRESS);
        taskBySNDAddress = new LoadAppConfigFormServerRunnable(service, matcher.URL(), context);
        taskBySNDAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
            @Override
            public void onAppConfigLoadSuccess(GPCAppConfData data, long requestTime) {
                LogUtils.logFlow("AppConf", "load SNDAddress succcess.");
                onAppConfigLoadFinished(data, requestTime);
            }

            @Override
            public void onAppConfigLoadFail(final GPCException e) {
                LogUtils.logFlow("AppConf", "load DynamicAddress Falid:" + e.toString());
                // Last remote attempt failed, so look up the stored copy by name and type; null
                // means nothing was stored.
                GPCAppConfData localData = storage.getLocalConfig(config.configName, config.configType);
                if (localData == null) {
                    LogUtils.logFlow("AppConf", "load localAppconf Falid.");
                } else {
                    LogUtils.logFlow("AppConf", "load localAppconf success.");
                }
                final GPCAppConfData finalLocalData = localData;
                // The result is handed to the main looper, and onAppConfigLoadFromLocal ends the
                // chain there.
                new SDKTask().excuteInMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        onAppConfigLoadFromLocal(config.listener, finalLocalData, e);
                    }
                });
            }
        });
    }

    private void loadFromStaticAddress() {
        LogUtils.logFlow("AppConf", "load StaticAddress");
        IURLMatcher matcher = new AppConfMatcher(GPCConfigurationManager.sharedInstance().configuration(), config.configName, config.format, GPCSDKConstant.CDNType.STATIC_ADDRESS);
        taskByStaticAddress = new LoadAppConfigFormServerRunnable(service, matcher.URL(), context);
        taskByStaticAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
            @Override
            public void onAppConfigLoadSuccess(GPCAppConfData data, long requestTime) {
                LogUtils.logFlow("AppConf", "load StaticAddress succcess.");
                onAppConfigLoadFinished(data, requestTime);
            }

            @Override
            public void onAppConfigLoadFail(GPCException e) {
                LogUtils.logFlow("AppConf", "load StaticAddress Falid:" + e.toString());
                // First fallback: a static-address failure moves on to the dynamic address.
                loadFromDynamicAddress();
            }
        });
    }

    private void finishLoad() {
        LoadRequest next;
        synchronized (pending) {
            // If the queue has another request, the flag stays set and that request starts at
            // once, so isLoading never drops between queued loads. Example: A is running while B
            // and C wait; A ends and B starts, B ends and C starts, C ends, the queue is empty and
            // the flag clears.
            next = pending.poll();
            if (next == null) {
                isLoading.set(false);
                return;
            }
        }
        LogUtils.logFlow("AppConf", "load:" + next.configName);
        config = next;
        // The next chain is started on the thread that ended the previous one.
        loadFromStaticAddress();
    }

    private void logAppConfigLoadFail() {
        BusinessFlowLogger.logw("AppConfig", "AppConfig Load Fail");
    }

    private void logAppConfigLoadSuccess() {
        BusinessFlowLogger.logi("AppConfig", "AppConfig Load Success");
    }

    private void postAppConfig(GPCAppConfData data, long requestTime) {
        LogUtils.d(TAG, "postAppConfigNotification:" + data.toString());
        GPCNotification notification;
        // Plain and primary configs go out under different notification names; only the primary
        // event carries requestTime.
        if (!data.isPrimaryAppConfig()) {
            LoadedAppConfigEvent appConfigEvent = new LoadedAppConfigEvent();
            appConfigEvent.setAppConfig(data.createAppConfig());
            appConfigEvent.setTime(data.getTime());

            notification = new GPCNotification("app_config_notification", appConfigEvent);
        } else {
            LoadedPrimaryAppConfigEvent primaryAppConfigEvent = new LoadedPrimaryAppConfigEvent();
            primaryAppConfigEvent.setPrimaryAppConfig(data.createPrimaryAppConfig());
            primaryAppConfigEvent.setTime(data.getTime());
            primaryAppConfigEvent.setRequestTime(requestTime);

            notification = new GPCNotification("primary_app_config_notification", primaryAppConfigEvent);
        }
        try {
            // Errors from the notification center are logged and swallowed, so a failed post does
            // not stop saving the data or calling the listener.
            ModulesManager.notificationCenter().postNotification(notification);

        } catch (Exception e) {
            LogUtils.e(TAG, "Notify appconfig exception.", e);
        }
    }

    public void loadConfig(String name, final AppConfigListener listener) {
        AppConfigCallback callback = new AppConfigCallback<GPCAppConfig>() {
            @Override
            public void onLoadSuccess(GPCAppConfData data) {
                // Converts the generic data into a GPCAppConfig for the public listener.
                listener.onAppConfigLoadFinished(data.createAppConfig(), data.getTime());
            }

            @Override
            public void onLoadFailed(AppConfigBackup<GPCAppConfig> appConfigBackup, GPCEasternStandardTime time, GPCException e) {
                // A null backup means no stored copy existed; otherwise appConf and
                // backupsTimeStamp are copied into the public backup type.
                if (appConfigBackup == null) {
                    listener.onAppConfigLoadFailed(null, time, e);
                } else {
                    final GPCAppConfigBackup backup = new GPCAppConfigBackup();
                    backup.appConf = appConfigBackup.appConf;
                    backup.backupsTimeStamp = appConfigBackup.backupsTimeStamp;
                    listener.onAppConfigLoadFailed(backup, time, e);
                }
            }
        };
        load(name, GPCSDKConstant.GPCAppConfigContentFormat.DEFAULT, 2, callback);
    }

    public void loadPrimaryConfig(String name, final PrimaryAppConfigListener listener) {
        AppConfigCallback callback = new AppConfigCallback<GPCPrimaryAppConfig>() {
            @Override
            public void onLoadSuccess(GPCAppConfData data) {
                listener.onAppConfigLoadFinished(data.createPrimaryAppConfig(), data.getTime());
            }

            @Override
            public void onLoadFailed(AppConfigBackup<GPCPrimaryAppConfig> appConfigBackup, GPCEasternStandardTime time, GPCException e) {
                if (appConfigBackup == null) {
                    listener.onAppConfigLoadFailed(null, time, e);

                    try {
                        // The event is logged after the listener has returned, and any error from
                        // logging is ignored.
                        SDKEventHelper.Companion.sdkLog("appconf.fallflat", Locale.getDefault().getDisplayName());
                    } catch (Exception e1) {
                    }

                } else {
                    final GPCPrimaryAppConfigBackup backup = new GPCPrimaryAppConfigBackup();
                    backup.appConf = appConfigBackup.appConf;
                    backup.backupsTimeStamp = appConfigBackup.backupsTimeStamp;
                    listener.onAppConfigLoadFailed(backup, time, e);

                    try {
                        SDKEventHelper.Companion.sdkLog("appconf.backup", Locale.getDefault().getDisplayName());
                    } catch (Exception e1) {
                    }
                }
            }
        };
        // Type 1 marks the primary config; the format is DEFAULT, as in loadConfig.
        load(name, GPCSDKConstant.GPCAppConfigContentFormat.DEFAULT, 1, callback);
    }

    /**
     * Ends a chain after a remote success. The chain is ended even when data or the listener is
     * null. In that case nothing is saved, posted or reported, so the caller gets no callback at
     * all.
     */
    public void onAppConfigLoadFinished(GPCAppConfData data, long requestTime) {
        if (config.listener != null && data != null) {
            // The requested type is stamped on the data before it is checked, posted and saved.
            data.setConfigType(config.configType);
            if (data.isPrimaryAppConfig()) {
                // Records this name as the last primary config that was loaded.
                storage.saveLastPrimaryConfigName(config.configName);
            }
            logAppConfigLoadSuccess();
            postAppConfig(data, requestTime);

            // Saved after the notification and before the listener runs, so the next local
            // fallback for this name and type can find it.
            storage.saveLocalConfig(config.configName, data);

            config.listener.onLoadSuccess(data);
            LogUtils.logFlow("AppConf", "onAppConfigLoadFinished success");
        }

        // finishLoad runs after the listener returns, so a listener that calls load again finds
        // the flag still set; its request is queued and started here.
        finishLoad();
    }

    public void onAppConfigLoadFromLocal(AppConfigCallback listener, GPCAppConfData localData, GPCException exception) {
        // The chain is ended first, so it ends even when the listener is null and the method
        // returns early.
        finishLoad();
        LogUtils.i(TAG, "onAppConfigLoadFromLocal");
        // exception is used before any null check, so callers must pass a non-null exception; the
        // SND failure path passes the error from the last attempt.
        exception.printReadableUniqueCode();
        if (listener == null) {
            LogUtils.w(TAG, "listener is null");
            return;
        }
        if (localData != null) {
            logAppConfigLoadSuccess();
            // A requestTime of -1 marks data posted from local storage rather than from a request.
            postAppConfig(localData, -1);

            final GPCEasternStandardTime appConfigTime = localData.getTime();
            LogUtils.d(TAG, "isPrimaryAppConfig:" + localData.isPrimaryAppConfig());
            if (localData.isPrimaryAppConfig()) { // PrimaryAppConfig
                AppConfigBackup<GPCPrimaryAppConfig> backup = new AppConfigBackup<>();
                backup.appConf = localData.createPrimaryAppConfig();
                // backupsTimeStamp comes from getLocalTimestamp, while the time passed alongside
                // is the config's own time.
                backup.backupsTimeStamp = localData.getLocalTimestamp();
                listener.onLoadFailed(backup, appConfigTime, exception);
            } else { // AppConfig
                AppConfigBackup<GPCAppConfig> backup = new AppConfigBackup<>();
                backup.appConf = localData.createAppConfig();
                backup.backupsTimeStamp = localData.getLocalTimestamp();
                listener.onLoadFailed(backup, appConfigTime, exception);
            }
        } else {

            logAppConfigLoadFail();
            // With no stored copy, the current time is used, truncated to whole seconds: 5,999 ms
            // gives 5.
            final GPCEasternStandardTime time = new GPCEasternStandardTime();
            time.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);

            LoadedPrimaryAppConfigEvent primaryAppConfigEvent = new LoadedPrimaryAppConfigEvent();
            primaryAppConfigEvent.setPrimaryAppConfig(null);
            primaryAppConfigEvent.setTime(time);
            primaryAppConfigEvent.setRequestTime(0);
            // This primary-config failure notification is posted for either config type whenever
            // no stored copy exists.
            GPCNotification failNotification = new GPCNotification("primary_app_config_load_failed_notification", primaryAppConfigEvent);
            try {
                ModulesManager.notificationCenter().postNotification(failNotification);
            } catch (Exception e) {
                LogUtils.e(TAG, "Notify appconfig exception.", e);
            }
            // The caller receives a null backup together with the current time and the original
            // error.
            listener.onLoadFailed(null, time, exception);
        }
    }

    /**
     * Public listener for plain configs; loadConfig converts the internal callback results into
     * these calls.
     */
    public interface AppConfigListener {
        public void onAppConfigLoadFinished(GPCAppConfig appConfig, GPCEasternStandardTime time);

        public void onAppConfigLoadFailed(GPCAppConfigBackup appConfigBackup, GPCEasternStandardTime time, GPCException gpcError);
    }

    /**
     * Public listener for primary configs, used by loadPrimaryConfig in the same way.
     */
    public interface PrimaryAppConfigListener {
        public void onAppConfigLoadFinished(GPCPrimaryAppConfig appConfig, GPCEasternStandardTime time);

        public void onAppConfigLoadFailed(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime time, GPCException gpcError);
    }

    public void postExternalAppConfig(Context context, GPCExternalAppConfig externalAppConfig) {
        LogUtils.d(TAG, "postAppConfig");

        GPCAppConfData gpcAppConfData;
        // A null external config is dropped without any notification.
        if (externalAppConfig == null) {
            LogUtils.d(TAG, "External AppConfig is null");
            return;
        } else {
            AppConfDataGenerator generator = new AppConfDataGenerator(context);
            gpcAppConfData = generator.create(context, externalAppConfig);
        }

        // Posted with requestTime 0. This path skips the load queue, does not touch isLoading and
        // saves nothing to storage.
        postAppConfig(gpcAppConfData,0);
    }
}
