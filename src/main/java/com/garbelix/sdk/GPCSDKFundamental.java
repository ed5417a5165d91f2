/*
 * Drives SDK startup and lifecycle by handing work to ModulesManager and keeping the shared
 * configuration in GPCConfigurationManager up to date. The plain initialize copies the caller's
 * configuration, runs synchronous module pre-init, then starts a background task that stores the
 * game id, runs async module init and the post-init hook, and reports to an InitFinishedListener.
 * The four-argument initialize chains onto it: only after that succeeds does it load the primary
 * app config from the server, so its listener hears onInitialized or onFailback. The application
 * and the last loaded app config are per-instance state, while the debug flag is static and shared
 * by all instances.
 */
package com.garbelix.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCExternalAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.jarvis.utils.JLogUtils;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.permision.PermissionsController;
import com.garbelix.sdk.service.GPCAppConfigService;
import com.garbelix.sdk.utils.common.GPCThrowException;
import com.garbelix.sdk.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.sdk.utils.cryptoconfig.CryptoConfigManager;
import com.garbelix.sdk.utils.modules.I18NModule;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.router.GlobalMessageCenter;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SDKTask;
import com.garbelix.util.VersionUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Implements GlobalMessageCenter by passing both of its methods straight to the global message
 * object owned by ModulesManager.
 */
public class GPCSDKFundamental implements GlobalMessageCenter{
    private static final String TAG = "GPCSDKFundamental";
    /**
     * Static, so one setDebugMode call affects every instance and also switches JLogUtils through
     * setDebugMode.
     */
    private static boolean sIsDebugMode = false; /* default is false*/
    private Application application;
    /**
     * Set by getAppConfig from the loaded config, or from the backup's appConf on failure, and
     * cleared in onDestroy.
     */
    private GPCPrimaryAppConfig appConfig;

    public GPCSDKFundamental() {
        // getVersion returns the shared VersionUtil.version object, so both log lines describe the
        // same parsed version.
        LogUtils.i(TAG, "GPCSDK Version:" + this.getVersion().getGeneralName());
        LogUtils.i(TAG, "GPCSDK CodeBase Version:" + this.getVersion().getCodebaseVersionName());
    }

    public static boolean isDebugMode() {
        return sIsDebugMode;
    }

    /**
     * 发送通知将主activity传递给其他模块
     * @param _mainActivity GPCConfiguration中的主Activity
     */
    public static void notifycationUpdateMainActivity(Activity _mainActivity){
        // The activity is sent as-is, so modules can receive null when updateMainActivity is
        // called with null.
        GPCNotification notifycation = new GPCNotification("main_activity_setted", _mainActivity);
        ModulesManager.notificationCenter().postNotification(notifycation);
    }

    /**
     * Set the current sdk mode is dev mode or not.
     * The default mode is release mode.
     *
     * @param debugMode true => is debug mode, false => is release mode
     */
    public static void setDebugMode(boolean debugMode) {
        LogUtils.i(TAG, "setDebugMode : " + debugMode);
        sIsDebugMode = debugMode;
        JLogUtils.setDebugMode(debugMode);
    }

    /**
     * 更新当前显示的Activity，Activity各生命周期中调用此方法
     * @param activity 当前显示的Activity
     */
    public static void updateMainActivity(Activity activity)
    {
        if (activity == null) {
            LogUtils.i(TAG, "updateMainActivity:null");
        } else {
            LogUtils.i(TAG, "updateMainActivity:"+activity.getLocalClassName());
        }
        // The configuration is updated only when one exists, but the notification below is posted
        // either way.
        if (GPCConfigurationManager.sharedInstance().configuration() != null) {
            GPCConfigurationManager.sharedInstance().configuration().setMainActivity(activity);
        }
        GPCSDKFundamental.notifycationUpdateMainActivity(activity);
    }

    /**
     * Continue initialization after SDK_Core has been initialized in the GPC SDK.
     */
    public void continueInitialize(final ContinueInitFinishedListener finishedListener) {
        LogUtils.i(TAG, "continueInitialize");
        
        try {
            SDKTask task = new SDKTask();
            // Delayed module init runs on a background task, so the listener is called off the
            // calling thread.
            task.excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Object>() {
                        @Override
                        public Object run() throws Exception {
                            Object result = null;
                            try {
                                LogUtils.d(TAG, "continueInitialize async part start.");
                                ModulesManager.onDelayedInit();
                                // onSuccess is inside the try, so an exception thrown by the
                                // caller's own onSuccess also leads to onFailed being called.
                                finishedListener.onSuccess();
                            } catch (Exception e) {
                                LogUtils.e(TAG, "", e);
                                finishedListener.onFailed();
                            }
                            // The task produces no value; success and failure are reported only
                            // through the listener.
                            return result;
                        }
                    },
                    new SDKTask.SDKTaskResultListener<Object>() {
                        @Override
                        public void onResult(GPCException e, Object _result) {
                            // Covers errors recorded by the task wrapper itself, which the inner
                            // try did not catch.
                            if (e.isOccurred()) {
                                LogUtils.e(TAG, e);
                                finishedListener.onFailed();
                            }
                        }
                    });
        } catch (Exception e) {
            // GPCThrowException is rethrown to the caller; any other exception from creating or
            // starting the task becomes onFailed. finishedListener must be non-null, because every
            // path calls it without a check.
            if (e instanceof GPCThrowException) {
                throw e;
            }
            LogUtils.e(TAG, "", e);
            finishedListener.onFailed();
        }
    }

    /**
     * Stores the current game id and runs the asynchronous init of all modules.
     */
    private void processModuelsWork(){
        // Depends on application having been set by initialize, which calls this only from its
        // background task.
        LocalStorage localStorage = new LocalStorage(application, "getui_push_message");

        String currentGameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // The game id is written under key "gameId" before onAsyncInit starts async init in the
        // modules.
        localStorage.writeString("gameId", currentGameId);
        ModulesManager.onAsyncInit();
    }

    /**
     * Get app config from the designated url. Configurations can be requested from the server if you need GPCSDK functionality
     * like Analysis service, Submit error, Web feature and so on.
     */
    public void getAppConfig(String appKey, final GPCSDKInitFinishedListener listener) {
        LogUtils.d(TAG, "getAppConfig");
        GPCAppConfigService appConfigService = new GPCAppConfigService();
        // On success the loaded config is stored and forwarded. On failure the exception code is
        // printed, and the backup's appConf replaces appConfig only when a backup exists; with no
        // backup, appConfig keeps its previous value and the listener gets null.
        appConfigService.loadPrimaryConfig(appKey, new GPCAppConfigService.PrimaryAppConfigListener(){
            @Override
            public void onAppConfigLoadFinished(GPCPrimaryAppConfig __config, GPCEasternStandardTime _serverTime) {
                LogUtils.d(TAG, "onAppConfigLoadFinished");
                appConfig = __config;
                listener.onInitialized(__config, _serverTime);
            }

            @Override
            public void onAppConfigLoadFailed(GPCPrimaryAppConfigBackup _config, GPCEasternStandardTime _serverTime, GPCException __exception) {
                LogUtils.e(TAG, "onAppConfigLoadFailed");
                __exception.printReadableUniqueCode();
                if (_config != null) {
                    appConfig = _config.appConf;
                    listener.onFailback(_config, _serverTime);
                } else {
                    listener.onFailback(null, _serverTime);
                }
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Get i18n
     */
    public I18NModule getI18N()
    {
        return ModulesManager.I18NModule();
    }

    /**
     * 获取权限相关类
     */
    public PermissionsController getPermissionsController(){
        // A new controller is created on every call; nothing is cached.
        return new PermissionsController();
    }
    /**
     * Get the GPC software version
     */
    public GPCVersion getVersion() {
        return VersionUtil.version;
    }

    /**
     * SDK initialization.
     * The initialized method must be launched before use any other features of the GpcSDK.
     * If not we can't guarantee the GPCSDK is work properly!
     * @param _application application.
     * @param _configuration GPC SDK system initialization configurations.
     * @param _finishedListener initialization result listener
     */
    public void initialize(final Application _application,
                           final GPCConfiguration _configuration,
                           final InitFinishedListener _finishedListener) {
        LogUtils.i(TAG, "initialize");
        try {
            // Stored first because processModuelsWork, run later on the background task, reads
            // this field.
            application = _application;

            LogUtils.d(TAG, " ModulesManager.onPreInit before");
            // The caller's values are copied onto the shared configuration object instead of
            // replacing it, so other code holding the manager sees them.
            GPCConfiguration savedConfig = GPCConfigurationManager.sharedInstance().configuration();
            // just assign  SDK new config default insure can get some value
            savedConfig.copyFrom(_configuration);

            // A missing main activity is only logged; initialization goes on.
            if(savedConfig.getMainActivity() == null){
                LogUtils.e(TAG,
                        "Main Activity is null! Some functions do not work properly, Please config Main Activity!");
            }

            // Pre-init and the main-activity notification run on the calling thread, before the
            // background task is started.
            ModulesManager.onPreInit(application, savedConfig);
            LogUtils.d(TAG, "initialize sync part end.");
            notifycationUpdateMainActivity(savedConfig.getMainActivity());

            SDKTask task = new SDKTask();
            // Async order is fixed: store game id and run async module init, then the post-init
            // hook, then the listener. A failure at any step skips the rest and calls onFailed. A
            // null listener is allowed and only produces a warning.
            task.excuteForTimeConsuming(
                    new SDKTask.SDKTaskRunnable<Object>() {
                        @Override
                        public Object run() throws Exception {
                            Object resultReturn = null;
                            try {
                                LogUtils.d(TAG, "initialize async part start.");

                                processModuelsWork();

                                onInitSDKFinish(); // 所有模块init后的工作放在这个函数统一处理
                                if (_finishedListener != null) {
                                    _finishedListener.onSuccess();
                                } else {
                                    LogUtils.w(TAG, "InitFinishedListener is null! No callback will be triggered after SDK initialized!");
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "", e);
                                if (_finishedListener != null) {
                                    _finishedListener.onFailed();
                                } else {
                                    LogUtils.w(TAG, "InitFinishedListener is null! No callback will be triggered after SDK initialized!");
                                }
                            }
                            return resultReturn;
                        }
                    }, new SDKTask.SDKTaskResultListener<Object>() {
                        @Override
                        public void onResult(GPCException e, Object _result) {
                            // Reached only for errors the task wrapper reports, since exceptions
                            // inside run are already caught there.
                            if (e.isOccurred()) {
                                LogUtils.e(TAG, e);
                                if (_finishedListener != null) {
                                    _finishedListener.onFailed();
                                } else {
                                    LogUtils.w(TAG, "InitFinishedListener is null! No callback will be triggered after SDK initialized!");
                                }
                            }
                        }
                    });
       } catch (Exception e) {
            // GPCThrowException escapes to the caller; any other synchronous failure, such as in
            // copyFrom or onPreInit, is reported through onFailed.
            if (e instanceof GPCThrowException) {
                throw e;
            }
            LogUtils.e(TAG, "", e);
            if (_finishedListener != null) {
                _finishedListener.onFailed();
            } else {
                LogUtils.w(TAG, "InitFinishedListener is null! No callback will be triggered after SDK initialized!");
            }
        }
    }

    /**
     * Callbacks for the plain initialize; onSuccess is called from the background task after all
     * module init steps and the post-init hook.
     */
    public interface InitFinishedListener {
        /**
         * Called when initialization succeeded.
         */
        void onSuccess();

        /**
         * Called when initialization failed.
         */
        void onFailed();
    }

    /**
     * Callbacks for continueInitialize; onFailed can follow onSuccess if onSuccess itself throws.
     */
    public interface ContinueInitFinishedListener {
        /**
         * Called when the continued initialization succeeded.
         */
        void onSuccess();

        /**
         * Called when the continued initialization failed.
         */
        void onFailed();
    }

    /**
     * Outcome of loading the server config. getAppConfig passes the backup or null to onFailback,
     * and the four-argument initialize also uses onFailback, with a null config and device time,
     * when local init fails.
     */
    public interface GPCSDKInitFinishedListener {
        /**
         * 当GPCSDK初始化完成后，并成功获取到服务端相关信息后将调用该接口
         * */
        void onInitialized(GPCPrimaryAppConfig _config, GPCEasternStandardTime _serverTime);
        /**
         * 当GPCSK初始化完成后,但获取服务端相关信息失败后将调用该接口
         * */
        void onFailback(GPCPrimaryAppConfigBackup _config, GPCEasternStandardTime _serverTime);

    }

    /**
     * 当SDK初始化成功时,此方法将被调用
     */
    public void onCreate() {
        LogUtils.d(TAG, "onCreate");
        // Relays the create event to every module through ModulesManager.
        ModulesManager.onCreate();
    }

    /**
     * 当SDK即将被销毁时,此方法将被调用
     */
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        // Modules are destroyed first, then the cached app config is dropped.
        ModulesManager.onDestroy();
        appConfig = null;
    }

    /**
     * 所有模块SDK初始化完成的处理在这里
     */
    public void onInitSDKFinish(){
        LogUtils.d(TAG, "onInitSDKFinish");
        // This runs outside the try below, so an exception here reaches initialize's async catch
        // and becomes onFailed. Errors in the debug-mode reporting after it are only logged.
        ModulesManager.onInitSDKFinish();

        try{
            if (isDebugMode()) {
                LogUtils.w(TAG, "============== " +
                        "Please turn off Debug mode in the release package! "+
                        "==============");
                JSONObject jsonObject = new JSONObject();
                // Sends the event with an empty JSON payload; the event name alone marks that
                // debug mode is on.
                SDKEventHelper.Companion.sdkLog("debug.mode.opened", jsonObject);
            }
        }catch (Exception e){
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Post the external app config.
     * @param _externalConfig the external app config
     */
    public void postExternalConfig(GPCExternalAppConfig _externalConfig) {
        try {
            LogUtils.i(TAG, "postExternalConfig");
            GPCAppConfigService appConfigService = new GPCAppConfigService();
            // getApplication is null until initialize runs. Any exception here is logged and
            // swallowed, so the caller gets no error signal.
            appConfigService.postExternalAppConfig(getApplication(), _externalConfig);
        } catch (Exception e) {
            LogUtils.e(TAG, "postExternalConfig", e);
        }
    }

    @Override
    public void postGlobalMessage(Message _msg, Handler.Callback _callback) {
        ModulesManager.getGlobalMessage().postGlobalMessage(_msg, _callback);
    }

    @Override
    public void registerGlobalCallback(Map<String, Handler.Callback> messageNamesAndCallbacks) {
        ModulesManager.getGlobalMessage().registerGlobalCallback(messageNamesAndCallbacks);
    }

    public void setCommonApiRequestHeaders(Map<String, String> map) {
        // Headers go to the module service factory, which holds the common API request headers.
        ModulesManager.serviceFactory().setCommonApiRequestHeaders( map);
    }

    public void setCommonWebViewRequestHeaders(Map<String,String> map){
        ModulesManager.serviceFactory().setCommonWebViewRequestHeaders( map);
    }

    /**
     * 设置加解密配置文件
     * **非公有类接口**
     */
    public void setCryptoConfig(byte[] crypConfig) {
        // The bytes are handed unchanged to the shared CryptoConfigManager instance.
        CryptoConfigManager.shareInstance().setCryptoConfig(crypConfig);
    }

    /**
     * Set the current game id.
     * @param _gameId the game id of account login
     */
    public void setGameId(String _gameId) {
        LogUtils.i(TAG, "setGameId : " + _gameId);
        String originalGameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        LogUtils.i(TAG, "setGameId : original gameid " + originalGameId);
        // For example, with an original id of "100", setting "100" returns here without any
        // notification. Setting "200" goes on to update the config and notify.
        if (originalGameId.equals(_gameId)) {
            LogUtils.i(TAG, "current gameid is the same as original gameid " + _gameId);
            return;
        }

        // The configuration is updated before modules and listeners are told, so they read the new
        // id.
        GPCConfigurationManager.sharedInstance().configuration().setGameId(_gameId);
        // Before initialize sets application, modules are not told of the change, but the
        // "game_id_changed" notification below is still posted with the old and new ids.
        if (application != null){
            ModulesManager.onGameIdChange(originalGameId, _gameId);
        }
        GPCNotification gpcNotification =
                new GPCNotification("game_id_changed", originalGameId, _gameId);
        ModulesManager.notificationCenter().postNotification(gpcNotification);
    }

    /**
     * The GPCSDK initialization.
     * @param _application application.
     * @param _builder GPC SDK system initialization configurations.
     * @param _finishedListener initialization result listener
     * @deprecated Configuration Builder is not recommend, please use {@link GPCConfiguration} instead.
     */
    @Deprecated
    public void initialize(final Application _application,
                           final GPCConfigurationBuilder _builder,
                           final InitFinishedListener _finishedListener) {
        // The builder fills a fresh configuration, which then follows the same path as the
        // GPCConfiguration overload.
        GPCConfiguration configuration = new GPCConfiguration();
        _builder.build(configuration);
        initialize(_application, configuration, _finishedListener);
    }

    /**
     * The GPCSDK initialization.
     * This method is not recommend. Please use the {@link #initialize(Application, GPCConfiguration, String, GPCSDKInitFinishedListener)}
     * @param _application application.
     * @param _builder GPC SDK system initialization configurations.
     * @param _appKey The unique key of the game, dynamically configured by the backend system.
     * @param _listener initialization result listener
     * @deprecated replace by {@link #initialize(Application, GPCConfiguration, String, GPCSDKInitFinishedListener)}
     */
    @Deprecated
    public void initialize(final Application _application,
                           final GPCConfigurationBuilder _builder,
                           final String _appKey,
                           final GPCSDKInitFinishedListener _listener) {
        // Builds a configuration the same way, then goes through the four-argument
        // GPCConfiguration overload.
        GPCConfiguration configuration = new GPCConfiguration();
        _builder.build(configuration);
        initialize(_application, configuration, _appKey, _listener);
    }

    /**
     * The GPCSDK initialization.
     * @param _application application.
     * @param _configuration GPC SDK system initialization configurations.
     * @param _appKey The unique key of the game, dynamically configured by the backend system.
     * @param _listener initialization result listener
     */
    public void initialize(final Application _application,
                           final GPCConfiguration _configuration,
                           final String _appKey,
                           final GPCSDKInitFinishedListener _listener) {
        LogUtils.i(TAG, "initialize:" + _appKey);
        // The server config is requested only after local initialization reports success.
        initialize(_application, _configuration, new InitFinishedListener() {
            @Override
            public void onSuccess() {
                getAppConfig(_appKey, new GPCSDKInitFinishedListener() {
                    @Override
                    public void onInitialized(GPCPrimaryAppConfig _config, GPCEasternStandardTime _serverTime) {
                        LogUtils.i(TAG, "onInitialized serverTime:" + _serverTime.toString());
                        _listener.onInitialized(_config, _serverTime);
                    }

                    @Override
                    public void onFailback(GPCPrimaryAppConfigBackup _config, GPCEasternStandardTime _serverTime) {
                        LogUtils.i(TAG, "onFailback current:" + _serverTime.toString() + ", primaryConfig == null?" + (_config == null));
                        _listener.onFailback(_config, _serverTime);
                    }
                });
            }

            @Override
            public void onFailed() {
                LogUtils.e(TAG, "onFailed!");
                // When local init fails, device time stands in for server time. For example,
                // 12345678 ms divided by 1000 gives 12345 seconds, and the listener gets a null
                // config.
                GPCEasternStandardTime fallbackServerTime = new GPCEasternStandardTime();
                long systemTimestamp = System.currentTimeMillis()/1000L;
                fallbackServerTime.initWithTimestampOfSecond(systemTimestamp);
                _listener.onFailback(null, fallbackServerTime);
            }
        });
    }
}
