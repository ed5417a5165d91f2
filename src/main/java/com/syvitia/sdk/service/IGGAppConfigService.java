/*
 * Fetches a named app config by trying remote addresses one after another, and falls back to the
 * stored copy when every request fails. loadConfig and loadPrimaryConfig each wrap the caller's
 * listener in a LoadCallback and pass it to load. load either starts the chain at the static
 * address or queues the request while another chain is running. Each stage builds a
 * LoadAppConfigFormServerRunnable and moves on from its failure callback: static, then dynamic,
 * then SND, then local storage. Both end points, onAppConfigLoadFinished and
 * onAppConfigLoadFromLocal, call finishLoad, which starts the next queued request or clears the
 * loading flag.
 */
package com.syvitia.sdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGAppConfigBackup;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.bean.LoadedAppConfigEvent;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.sdk.service.interceptors.UserDefined304Interceptor;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.sdk.utils.common.config.AppConfigStorage;
import com.syvitia.sdk.utils.common.config.bean.AppConfigBackup;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGBusinessFlowLogger;
import com.syvitia.util.LogUtils;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the AppConfig from the static, dynamic and SND addresses in turn,
 * falling back to the locally stored copy.
 */
public class IGGAppConfigService {

    private static String TAG = IGGAppConfigService.class.getSimpleName();

    /**
     * Set while a chain is running. It is checked and changed together with pending under the
     * pending lock, so an incoming request is either started or queued and is not lost between the
     * check and the enqueue.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Requests that arrived while a chain was running; finishLoad serves them first in, first out.
     */
    private final ArrayDeque<LoadRequest> pending = new ArrayDeque<>();

    private Context context;
    private AppConfigStorage storage;

    private ILegacyServiceClient service;

    /**
     * Request of the chain now running. Every stage reads its name, format, type and callback from
     * here, and finishLoad replaces it with the next queued request.
     */
    private LoadRequest config;

    /**
     * Holds the runnable for the static-address stage; the dynamic and SND fields below do the
     * same for their stages, and each new chain overwrites them.
     */
    private LoadAppConfigFormServerRunnable taskByStaticAddress;
    private LoadAppConfigFormServerRunnable taskByDynamicAddress;
    private LoadAppConfigFormServerRunnable taskBySNDAddress;

    /**
     * Public result contract for regular configs. On failure the backup is null when no stored
     * copy exists, while time and e are always supplied.
     */
    public interface AppConfigListener {
        void onAppConfigLoadFinished(IGGAppConfig appConf, @NonNull IGGEasternStandardTime time);

        void onAppConfigLoadFailed(IGGAppConfigBackup appConfBackup, @NonNull IGGEasternStandardTime time, @NonNull IGGException e);
    }

    public interface PrimaryAppConfigListener {
        void onAppConfigLoadFinished(IGGPrimaryAppConfig appConf, @NonNull IGGEasternStandardTime time);

        void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup appConfBackup, @NonNull IGGEasternStandardTime time, @NonNull IGGException e);
    }

    /**
     * Every load from this instance goes through this one service client, with the
     * UserDefined304Interceptor added once here.
     */
    public IGGAppConfigService() {
        this.context = ModulesManager.getContext();
        this.storage = new AppConfigStorage(context);
        this.service = Factory.serviceFactory().createService();
        this.service.addHTTPInterceptor(new UserDefined304Interceptor());
    }

    /**
     * Requests type 2, the regular config. On failure the internal AppConfigBackup is turned into
     * the public IGGAppConfigBackup by copying its two fields.
     */
    public void loadConfig(String configName, final AppConfigListener listener) {

        this.load(configName, IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, 2, new LoadCallback<IGGAppConfig>() {

            @Override
            public void onLoadFinished(IGGAppConfData data) {
                listener.onAppConfigLoadFinished(data.createAppConfig(), data.getTime());
            }

            @Override
            public void onLoadFailed(AppConfigBackup<IGGAppConfig> appconf, @NonNull IGGEasternStandardTime time, @NonNull IGGException e) {
                // Null here means no stored copy was found, and it is passed on as a null backup.
                if (appconf == null) {
                    listener.onAppConfigLoadFailed(null, time, e);
                } else {
                    IGGAppConfigBackup exposeconf = new IGGAppConfigBackup();
                    exposeconf.appConf = appconf.appConf;
                    exposeconf.backupsTimeStamp = appconf.backupsTimeStamp;

                    listener.onAppConfigLoadFailed(exposeconf, time, e);
                }
            }
        });

    }

    /**
     * Works like loadConfig but with type 1, so both the result and the local lookup use the
     * primary config, and the result is built with createPrimaryAppConfig.
     */
    public void loadPrimaryConfig(String configName, final PrimaryAppConfigListener listener) {

        this.load(configName, IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, 1, new LoadCallback<IGGPrimaryAppConfig>() {

            @Override
            public void onLoadFinished(IGGAppConfData data) {
                listener.onAppConfigLoadFinished(data.createPrimaryAppConfig(), data.getTime());
            }

            @Override
            public void onLoadFailed(AppConfigBackup<IGGPrimaryAppConfig> appconf, @NonNull IGGEasternStandardTime time, @NonNull IGGException e) {

                if (appconf == null) {
                    listener.onAppConfigLoadFailed(null, time, e);
                } else {
                    IGGPrimaryAppConfigBackup exposeconf = new IGGPrimaryAppConfigBackup();
                    exposeconf.appConf = appconf.appConf;
                    exposeconf.backupsTimeStamp = appconf.backupsTimeStamp;

                    listener.onAppConfigLoadFailed(exposeconf, time, e);
                }
            }

        });

    }

    private void load(String configName, IGGSDKConstant.IGGAppConfigContentFormat format, int type, LoadCallback callback) {

        // Only one load runs at a time per service instance; a second call while one is pending is
        // queued and started when the running load ends in onAppConfigLoadFinished or
        // onAppConfigLoadFromLocal.
        synchronized (pending) {
            if (!isLoading.compareAndSet(false, true)) {
                LogUtils.w(TAG, "A load on the unfinished, later again.");
                LoadRequest request = new LoadRequest();
                request.callback = callback;
                request.configName = configName;
                request.contentFormat = format;
                request.type = type;
                pending.add(request);
                return;
            }
        }
        // Only a request that starts now is logged here; a queued one is logged when finishLoad
        // takes it.
        LogUtils.logFlow("AppConf", "load:" + configName);

        // A fresh LoadRequest is made for each load, so a later queued request never shares fields
        // with the one now running.
        this.config = new LoadRequest();
        config.callback = callback;
        config.configName = configName;
        config.contentFormat = format;
        config.type = type;
        loadFromStaticAddress();


    }

    /**
     * Ends the current chain: takes the oldest queued request and runs it with the same
     * static-first order, or clears isLoading when the queue is empty. Polling and clearing under
     * the lock pairs with the check in load. A caller arriving at that moment is either queued and
     * picked up here, or finds the flag clear and starts its own chain.
     */
    private void finishLoad() {
        LoadRequest next;
        synchronized (pending) {
            next = pending.poll();
            if (next == null) {
                isLoading.set(false);
                return;
            }
        }
        LogUtils.logFlow("AppConf", "load:" + next.configName);
        this.config = next;
        loadFromStaticAddress();
    }

    /**
     * First stage. Success ends the chain through onAppConfigLoadFinished, and any failure,
     * including the runnable's timeout, starts the dynamic-address stage.
     */
    private void loadFromStaticAddress() {

        LogUtils.logFlow("AppConf", "load StaticAddress");

        taskByStaticAddress = new LoadAppConfigFormServerRunnable(
                service,
                IGGURLHelper.getAppConfigURL(config.configName, config.contentFormat, IGGSDKConstant.CDNType.STATIC_ADDRESS),
                context);

        taskByStaticAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {

            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData data, long spanTime) {

                LogUtils.logFlow("AppConf", "load StaticAddress succcess.");

                IGGAppConfigService.this.onAppConfigLoadFinished(data, spanTime);

            }

            @Override
            public void onAppConfigLoadFail(IGGException e) {

                LogUtils.logFlow("AppConf", "load StaticAddress Falid:" + e.toString());
                IGGAppConfigService.this.loadFromDynamicAddress();

            }

        });
    }

    /**
     * Second stage, with the same shape as the static one but the dynamic CDN type; failure moves
     * on to the SND address.
     */
    private void loadFromDynamicAddress() {

        LogUtils.logFlow("AppConf", "load DynamicAddress");

        taskByDynamicAddress = new LoadAppConfigFormServerRunnable(
                service,
                IGGURLHelper.getAppConfigURL(config.configName, config.contentFormat, IGGSDKConstant.CDNType.DYNAMIC_ADDRESS),
                context);

        taskByDynamicAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {

            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData data, long spanTime) {

                LogUtils.logFlow("AppConf", "load DynamicAddress succcess.");
                IGGAppConfigService.this.onAppConfigLoadFinished(data, spanTime);
            }

            @Override
            public void onAppConfigLoadFail(IGGException e) {

                LogUtils.logFlow("AppConf", "load DynamicAddress Falid:" + e.toString());

                IGGAppConfigService.this.loadFromSNDAddress();
            }
        });

    }

    /**
     * Last remote stage, whose URL is built without a CDN type. On failure it reads the stored
     * copy for the current name and type and hands it, possibly null, to onAppConfigLoadFromLocal.
     */
    private void loadFromSNDAddress() {

        LogUtils.logFlow("AppConf", "load SNDAddress");

        taskBySNDAddress = new LoadAppConfigFormServerRunnable(
                service,
                IGGURLHelper.getAppConfigURL(config.configName, config.contentFormat),
                context);

        taskBySNDAddress.start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {

            @Override
            public void onAppConfigLoadSuccess(IGGAppConfData data, long spanTime) {

                LogUtils.logFlow("AppConf", "load SNDAddress succcess.");
                IGGAppConfigService.this.onAppConfigLoadFinished(data, spanTime);
            }

            @Override
            public void onAppConfigLoadFail(final IGGException e) {

                LogUtils.logFlow("AppConf", "load DynamicAddress Falid:" + e.toString());

                // All remote addresses failed: fall back to the locally stored config
                final IGGAppConfData localData = storage.getLocalConfig(config.configName, config.type);

                if (null == localData) {
                    LogUtils.logFlow("AppConf", "load localAppconf Falid.");
                } else {
                    LogUtils.logFlow("AppConf", "load localAppconf success.");
                }
                // The local result is delivered on the main thread. config is still this chain's
                // request when the runnable runs, because isLoading stays set until
                // onAppConfigLoadFromLocal calls finishLoad.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        IGGAppConfigService.this.onAppConfigLoadFromLocal(config.callback, localData, e);
                    }
                });
            }
        });


    }

    /**
     * If either the callback or the data is null, nothing is saved or notified, but the load
     * still ends so later loads can run.
     */
    protected void onAppConfigLoadFinished(IGGAppConfData appConf, long spanTime) {

        if (null != config.callback && null != appConf) {
            // The requested type is set on the data before anything checks, posts, saves or hands
            // it to the callback.
            appConf.setConfigType(config.type);
            if (appConf.isPrimaryAppConfig()) {
                // Only a primary config records its name as the last primary config name.
                storage.saveLastPrimaryConfigName(config.configName);
            }

            // The notification is posted first, then the copy used by later local fallbacks is
            // saved, then the caller's callback runs. A notification error is caught inside
            // postAppConfig and does not stop the save.
            logAppConfigLoadSuccess();
            postAppConfig(appConf, spanTime);

            storage.saveLocalConfig(config.configName, appConf);

            this.config.callback.onLoadFinished(appConf);

            LogUtils.logFlow("AppConf", "onAppConfigLoadFinished success");
        }

        // Runs after the callback, so this.config still refers to the finished request while it is
        // in use.
        finishLoad();

    }

    /**
     * Handles the end of a chain in which every remote address failed. The callback comes in as a
     * parameter because finishLoad may replace this.config with the next queued request before the
     * callback is invoked. A stored copy is still reported through onLoadFailed, wrapped with its
     * local timestamp and passed together with the remote error.
     */
    protected void onAppConfigLoadFromLocal(LoadCallback callback, IGGAppConfData conf, IGGException e) {

        LogUtils.i(TAG, "onAppConfigLoadFromLocal");
        e.printReadableUniqueCode();

        // Ended before the null check, so a missing callback cannot leave the service stuck in
        // the loading state.
        finishLoad();

        if (null == callback) {
            LogUtils.w(TAG, "listener is null");
            return;
        }

        if (null != conf) {
            logAppConfigLoadSuccess();
            // No request was made, so -1 is passed as the span; postAppConfig uses it only for the
            // primary event's request time.
            postAppConfig(conf, -1);
            AppConfigBackup ab;
            IGGEasternStandardTime time = conf.getTime();

            LogUtils.d(TAG, "isPrimaryAppConfig:" + conf.isPrimaryAppConfig());
            // The backup is built with createPrimaryAppConfig for a primary config and with
            // createAppConfig otherwise.
            if (conf.isPrimaryAppConfig()) {

                ab = new AppConfigBackup<IGGPrimaryAppConfig>();
                ab.appConf = conf.createPrimaryAppConfig();
                ab.backupsTimeStamp = conf.getLocalTimestamp();

            } else {
                ab = new AppConfigBackup<IGGAppConfig>();
                ab.appConf = conf.createAppConfig();
                ab.backupsTimeStamp = conf.getLocalTimestamp();
            }

            callback.onLoadFailed(ab, time, e);
        } else {
            logAppConfigLoadFail();

            // Without a stored copy there is no config time, so the current clock is used in whole
            // seconds: 1700000000123 ms becomes 1700000000.
            IGGEasternStandardTime time = new IGGEasternStandardTime();
            time.initWithTimestampOfSecond(System.currentTimeMillis () / 1000L);
            callback.onLoadFailed(null, time, e);

        }
    }


    private void logAppConfigLoadSuccess() {

        IGGBusinessFlowLogger.logi("AppConfig", "AppConfig Load Success");
    }

    private void logAppConfigLoadFail() {

        IGGBusinessFlowLogger.logw("AppConfig", "AppConfig Load Fail");
    }

    /**
     * Broadcasts the result on the notification center under one of two names, chosen by
     * isPrimaryAppConfig; only the primary event carries spanTime. Exceptions from posting are
     * logged and swallowed, so the caller goes on with saving and callbacks.
     */
    private void postAppConfig(IGGAppConfData conf, long spanTime) {

        LogUtils.d(TAG, "postAppConfigNotification:" + conf.toJson());
        IGGNotification notification = null;

        if (!conf.isPrimaryAppConfig()) {
            LoadedAppConfigEvent appConfigEvent = new LoadedAppConfigEvent();
            appConfigEvent.setAppConfig(conf.createAppConfig());
            appConfigEvent.setTime(conf.getTime());
            notification = new IGGNotification("app_config_notification", appConfigEvent);
        } else {
            LoadedPrimaryAppConfigEvent appConfigEvent = new LoadedPrimaryAppConfigEvent();
            appConfigEvent.setPrimaryAppConfig(conf.createPrimaryAppConfig());
            appConfigEvent.setTime(conf.getTime());
            appConfigEvent.setRequestTime(spanTime);
            notification = new IGGNotification("primary_app_config_notification", appConfigEvent);
        }
        try {
            ModulesManager.notificationCenter().postNotification(notification);
        } catch (Exception e) {
            LogUtils.e(TAG, "Notify appconfig exception.", e);
        }
    }


    /**
     * Internal bridge between load and the two public listeners; T is the config class that the
     * backup holds.
     */
    private interface LoadCallback<T> {

        void onLoadFinished(IGGAppConfData conf);

        void onLoadFailed(AppConfigBackup<T> appconf, @NonNull IGGEasternStandardTime time, @NonNull IGGException e);
    }

    /**
     * Parameters of a queued or running load; load always sets type, so the default of 2 is
     * overwritten.
     */
    private class LoadRequest {
        String configName;
        LoadCallback callback;
        IGGSDKConstant.IGGAppConfigContentFormat contentFormat;
        // 1: primary config, 2: regular config
        int type = 2;
    }

}
