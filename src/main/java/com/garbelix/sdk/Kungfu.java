/*
 * Kungfu is the facade an app holds to drive the SDK. Its constructor builds and starts a
 * GPCSDKFundamental, and an initialize overload builds a StubHost from the provider's Application;
 * most getPrepared… methods read their module objects from that stub. The usual order is
 * setConfigurationProvider, then initialize, and only then startup or any getter that reads
 * mainStub, because those getters do not check for null. The primaryAppConfig field is written by
 * the initialize and loadAppConf callbacks and by the "primary_app_config_notification" observer,
 * and it decides which agreement-signing and app-rating variants are returned. Messaging, request
 * headers and crypto config are passed straight to the fundamental object.
 */
package com.garbelix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginDelegate;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.agreementsigning.GPCAgreementSigning;
import com.garbelix.sdk.agreementsigning.GPCAgreementSigningImpl;
import com.garbelix.sdk.agreementsigning.GPCAgreementSigningV2;
import com.garbelix.sdk.apprating.GPCAppRating;
import com.garbelix.sdk.apprating.bean.GPCAppRatingMode;
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.blacklistedword.GPCBlackListedWord;
import com.garbelix.sdk.compliance.GPCCompliance;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.eventcollection.GPCEventCollection;
import com.garbelix.sdk.eventcollection.GPCExperimentalEventCollection;
import com.garbelix.sdk.incident.GPCIncidentCollector;
import com.garbelix.sdk.ingamereporting.GPCInGameReporting;
import com.garbelix.sdk.kit.StubHost;
import com.garbelix.sdk.kit.listener.GPCOnPreparedListener;
import com.garbelix.sdk.kit.listener.GPCQuickLoginListener;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.bean.ActivityResultWrapper;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.permision.PermissionsController;
import com.garbelix.sdk.risk.GPCRiskManagement;
import com.garbelix.sdk.storage.GPCStorage;
import com.garbelix.sdk.translate.GPCTranslator;
import com.garbelix.sdk.utils.common.webview.CommonWebViewLayout;
import com.garbelix.sdk.utils.modules.DataCenterModule;
import com.garbelix.sdk.utils.modules.I18NModule;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.familyurl.LocalConfigManager;
import com.garbelix.sdk.utils.modules.router.GlobalMessageCenter;
import com.garbelix.util.LogUtils;

import java.util.Map;

/**
 * SDK核心引擎门面类
 */
public class Kungfu implements GlobalMessageCenter, GPCNotificationCenter.Observer {

    public static final String TAG = "Kungfu";

    /**
     * Created and started in the constructor; destroy calls its onDestroy but keeps the reference,
     * so the same object serves the whole life of this instance.
     */
    public GPCSDKFundamental fundamental;

    /**
     * Null until createStub runs from an initialize overload, replaced on every initialize, and
     * released and set back to null by destroy; the module getters read it without a null check.
     */
    public StubHost mainStub;
    /**
     * Must be set through setConfigurationProvider before initialize, loadAppConf or startup;
     * those methods read the Application, game id and configuration from it.
     */
    public GPCConfigurationProvider configurationProvider = null;
    /**
     * Set to true by createStub and back to false by destroy; of the methods here, only
     * setLoginDelegate reads it.
     */
    public boolean inited = false;
    /**
     * Latest app config: set by a successful initialize or loadAppConf, by a non-null backup on
     * failback, or by a config notification. A null value makes the agreement and rating getters
     * fall back to ASAP and Minimized.
     */
    public GPCPrimaryAppConfig primaryAppConfig;

    /**
     * onCreate runs at once, so every new Kungfu starts its own fundamental before any provider is
     * set.
     */
    public Kungfu() {
        LogUtils.i(TAG, "Kungfu:" + instanceTag());
        fundamental = new GPCSDKFundamental();
        fundamental.onCreate();
    }

    /**
     * 是否进入开发者模式
     */
    public static void setDebugMode(boolean enable) {
        GPCSDKFundamental.setDebugMode(enable);
    }

    /**
     * 获取当前应用的UDID（登录前机器的唯一设备标识）
     */
    public String UDID() {
        // Before the module manager is up, the caller gets an empty string instead of an id, so it
        // cannot tell an error apart from a real id by type alone.
        if (ModulesManager.dataCenterModule() == null || !ModulesManager.isInited()) {
            LogUtils.e(TAG, instanceTag() + "Please init first.");
            return "";
        }

        // The delayed-init check applies only when the provider reports delay init; with no delay,
        // the id is available as soon as ModulesManager is inited.
        if (configurationProvider.isDelayInit() && !ModulesManager.isDelayedInited()) {
            LogUtils.e(TAG, instanceTag() + "Please finish Delay init first.");
            return "";
        }

        LogUtils.i(TAG, instanceTag() + "return UDID");
        return ModulesManager.dataCenterModule().getDeviceRegisterId().toGuestDeviceId();
    }

    /**
     * 销毁 SDK。
     */
    public void destroy() {
        LogUtils.i(TAG, instanceTag() + "onDestroy");
        // inited is cleared first, so a setLoginDelegate call made during or after teardown is
        // rejected.
        inited = false;
        // The observer added by initialize or loadAppConf is removed so config notifications stop
        // updating this instance.
        if (ModulesManager.notificationCenter() != null) {
            ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", this);
        }

        // After the stub is released and nulled, onActivityResult returns early; the module
        // getters, by contrast, would dereference null.
        if (null != mainStub) {
            mainStub.release();
            mainStub = null;
        }

        // Shuts down the fundamental last, after the observer and stub that depend on the module
        // layer are gone.
        fundamental.onDestroy();
        LogUtils.i(TAG, instanceTag() + "onDestroy end");
    }

    /**
     * 继续完成初始化。
     */
    public void continueInitialize(final GPCContinueInitFinishedListener listener) {
        // Maps the fundamental's success to a no-error GPCException and its failure to code
        // "900202"; listener must be non-null because both branches call it.
        this.fundamental.continueInitialize(new GPCSDKFundamental.ContinueInitFinishedListener() {
            @Override
            public void onSuccess() {
                LogUtils.i(TAG, "Kunfu continueInitialize onSuccess.");
                listener.onComplete(GPCException.noneException());
            }

            @Override
            public void onFailed() {
                LogUtils.i(TAG, "Kunfu continueInitialize onFailed.");
                listener.onComplete(GPCException.exception("900202"));
            }
        });
    }

    /**
     * 获取屏蔽词实体。
     *
     * @return 屏蔽词实体
     */
    public GPCBlackListedWord getBlackListedWord() {
        LogUtils.d(TAG, instanceTag() + "getPreparedUserGeneratedContent");
        // Requires a stub created by initialize; the log text names a different method from the
        // one that runs.
        return mainStub.getModules().getBlackListedWord();
    }

    /**
     * 此游戏在GPC的游戏ID。
     */
    public String getGameId() {
        LogUtils.i(TAG, instanceTag() + "getGameId ");
        // Reads the game id from the shared GPCConfigurationManager configuration, not from
        // configurationProvider, so it can differ from the value switchGameId compares against.
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    public I18NModule getI18N() {
        return fundamental.getI18N();
    }

    /**
     * 获取权限管理器实例。
     *
     * @return 权限管理器实例。
     */
    public PermissionsController getPermissionsController() {
        return fundamental.getPermissionsController();
    }

    /**
     * 获取预先准备好的账户管理指引实体。
     *
     * @return 准备好的账户管理指引实体。
     */
    public GPCAccountManagementGuideline getPreparedAccountManagementGuideline() {
        LogUtils.d(TAG, instanceTag() + "getPreparedAccountManagementGuideline");
        return mainStub.getModules().getAccountManagementGuideline();
    }

    /**
     * 获取预先准备好的协议签署实体。
     *
     * @return 准备好的协议签署实体。
     */
    public GPCAgreementSigning getPreparedAgreementSigning() {
        LogUtils.d(TAG, instanceTag() + "getPreparedAgreementSigning");

        // The module picks the agreement-signing variant from the config's inform type; with no
        // config loaded yet, ASAP is used.
        if (null != primaryAppConfig) {
            LogUtils.i(TAG, instanceTag() + "getPreparedAgreementSigning:" + primaryAppConfig.getInformType());
            return mainStub.getModules().getAgreementSigning(primaryAppConfig.getInformType());
        } else {
            LogUtils.d(TAG, instanceTag() + "getPreparedAgreementSigning: appConfig is null. ASAP model.");
            return mainStub.getModules().getAgreementSigning(GPCAgreementSigningImpl.INFORM_TYPE_ASAP);
        }
    }

    /**
     * 获取预先准备好的协议签署实体。
     *
     * @return 准备好的协议签署实体。
     */
    public GPCAgreementSigningV2 getPreparedAgreementSigningV2() {
        LogUtils.d(TAG, instanceTag() + "getPreparedAgreementSigning");
        // Unlike the V1 getter, this one ignores primaryAppConfig and takes no inform type.
        return mainStub.getModules().getAgreementSigningV2();
    }

    /**
     * 读取预准备好的评价引导实体。
     *
     * @return 评价引导实体。
     */
    public GPCAppRating getPreparedAppRating() {
        LogUtils.d(TAG, instanceTag() + "getPreparedAppRating");
        // The status string is parsed as an int and mapped through GPCAppRatingMode.getByValue;
        // for example "abc" makes parseInt throw, the exception is logged, and control falls
        // through to the Minimized rating below.
        if (null != primaryAppConfig && null != primaryAppConfig.getAppRatingStatus()) {
            LogUtils.i(TAG, instanceTag() + "getAppRating:" + primaryAppConfig.getAppRatingStatus());

            try {
                int status = Integer.parseInt(primaryAppConfig.getAppRatingStatus());
                GPCAppRatingStatus ratingStatus = new GPCAppRatingStatus(GPCAppRatingMode.getByValue(status));
                return mainStub.getModules().getAppRating(ratingStatus);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }

        // Reached both when no config or status is present and when parsing or the lookup above
        // threw, so the log text covers only the first case.
        LogUtils.d(TAG, instanceTag() + "getAppRating:appConfig is null. Minimized");
        return mainStub.getModules().getAppRating(new GPCAppRatingStatus(GPCAppRatingMode.Minimized));
    }

    /**
     * 读取预准备好的合规实体。
     *
     * @return 合规实体。
     */
    public GPCCompliance getPreparedCompliance() {
        LogUtils.d(TAG, instanceTag() + "getPreparedCompliance");
        return mainStub.getModules().getCompliance();
    }

    /**
     * 读取预准备好的埋点收集实体。
     *
     * @return 读取预准备好的埋点收集实体。
     */
    public GPCEventCollection getPreparedEventCollection() {
        LogUtils.d(TAG, instanceTag() + "getPreparedEventCollection");
        return mainStub.getModules().getEventCollection();
    }

    /**
     * 读取预准备好的实验性埋点收集实体。
     *
     * @return 读取预准备好的实验性埋点收集实体
     */
    public GPCExperimentalEventCollection getPreparedExperimentalEventCollection() {
        LogUtils.d(TAG, instanceTag() + "GPCExperimentalEventCollection");
        return mainStub.getModules().getExperimentalEventCollection();
    }

    /**
     * 读取预准备好的支付实体。
     *
     * @return 读取预准备好的支付实体。
     */
    public GPCPayment getPreparedInAppPurchase() {
        // Unlike the other getters, this one writes no log; onActivityResult calls it twice per
        // result.
        return mainStub.getModules().getPayment();
    }

    /**
     * 读取预准备好的游戏内举报实体。
     *
     * @return 读取预准备好的游戏内举报实体。
     */
    public GPCInGameReporting getPreparedInGameReporting() {
        LogUtils.d(TAG, instanceTag() + "getPreparedInGameReporting");
        return mainStub.getModules().getInGameReporting();
    }

    /**
     * 读取预准备好的异常收集实体。
     *
     * @return 读取预准备好的异常收集实体。
     */
    public GPCIncidentCollector getPreparedIncidentCollector() {
        LogUtils.d(TAG, instanceTag() + "getPreparedIncidentCollector");
        return mainStub.getModules().getIncidentCollector();
    }

    /**
     * 读取预准备好的风控管理实体。
     *
     * @return 风控管理实体。
     */
    public GPCRiskManagement getPreparedRiskManagement() {
        LogUtils.d(TAG, instanceTag() + "getPreparedRiskManagement");
        return mainStub.getModules().getRiskManagement();
    }

    /**
     * 读取预准备好的存储实体。
     *
     * @return 读取预准备好的存储实体。
     */
    public GPCStorage getPreparedStorage() {
        LogUtils.d(TAG, instanceTag() + "getPreparedStorage");
        return mainStub.getModules().getStorage();
    }

    /**
     * 读取预准备好的翻译实体。
     *
     * @return 读取预准备好的翻译实体。
     */
    public GPCTranslator getPreparedTranslator() {
        LogUtils.d(TAG, instanceTag() + "getPreparedTranslator");
        return mainStub.getModules().getTranslator();
    }

    /**
     * 获取预先准备好的 URL 包实体。
     *
     * @return 准备好的 URL 包实体。
     */
    public GPCURLBundle getPreparedURLBundle() {
        // Comes from a shared singleton and does not touch mainStub, so it works before
        // initialize.
        return GPCURLBundle.sharedInstance();
    }

    /**
     * 读取预准备好的公用网页布局实体。
     *
     * @param context 启动网页的当前页面Activity。
     * @return 读取预准备好的公用网页布局实体。
     */
    public GPCWebViewLayout getPreparedWebViewLayout(Activity context) {
        LogUtils.d(TAG, instanceTag() + "getPreparedWebViewLayout");
        // Builds a new layout bound to the given Activity on every call; nothing is cached on this
        // instance or taken from the stub.
        return new CommonWebViewLayout(context);
    }

    /**
     * 启动初始化SDK服务，并首先获取AppConfig。
     *
     * @param type     传给初始化的类型标识
     * @param listener 初始化完毕的监听。
     */
    public void initialize(String type, final GPCAppConfListener listener) {
        LogUtils.i(TAG, "==================== Kungfu initialize ============================");
        LogUtils.i(TAG, instanceTag() + "Kungfu initialize:" + type);

        // With no provider or Application, the method reports failback at once with a null backup
        // and the device clock in whole seconds; for example 12,345,678 ms becomes 12,345 s.
        if (null == configurationProvider || null == configurationProvider.getApplication()) {
            LogUtils.e(TAG, instanceTag() + "Please check GPCConfigurationProvider is not null or Application is not null!");
            GPCEasternStandardTime timeResponse = new GPCEasternStandardTime();
            timeResponse.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);

            listener.onFailback(null, timeResponse);
            return;
        }

        // The stub is created, and inited set, before the fundamental starts, so both stay in
        // place even if initialization later fails.
        createStub(configurationProvider.getApplication());
        GPCConfiguration configuration = this.configurationProvider.createConfiguration();
        LogUtils.i(TAG, "Game ID:" + configurationProvider.getGameId());

        // 初始化SDK服务。
        LogUtils.i(TAG, instanceTag() + "GPCSDKFundamental initialize");
        // The type string is passed to the fundamental unchanged; its listener's result is
        // translated into this class's GPCAppConfListener callbacks.
        fundamental.initialize(configurationProvider.getApplication(), configuration, type, new GPCSDKFundamental.GPCSDKInitFinishedListener() {
            @Override
            public void onInitialized(GPCPrimaryAppConfig primaryConfig, GPCEasternStandardTime serverTime) {
                LogUtils.i(TAG, instanceTag() + "GPCSDKFundamental onInitialized");
                LogUtils.d(TAG, instanceTag() + "fundamental.initialize onInitialized listener:" + listener);
                LogUtils.d(TAG, instanceTag() + "fundamental.initialize onInitialized primaryConfig:" + primaryConfig);
                LogUtils.d(TAG, instanceTag() + "fundamental.initialize onInitialized serverTime:" + serverTime);

                // The config is stored before the listener runs, so getters called from inside the
                // listener already see it; the observer keeps it current after this.
                primaryAppConfig = primaryConfig;
                ModulesManager.notificationCenter().addObserver("primary_app_config_notification", Kungfu.this);
                listener.onInitialized(primaryConfig, serverTime);
            }

            @Override
            public void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime serverTime) {
                // The failback path does not register the config observer, so later config
                // notifications do not reach this instance until a successful load registers it.
                LogUtils.i(TAG, instanceTag() + "GPCSDKFundamental onFailback, time:" + serverTime.toString());
                LogUtils.d(TAG, instanceTag() + "fundamental.initialize onInitialized listener:" + listener);
                LogUtils.i(TAG, instanceTag() + "fundamental.initialize onInitialized appConfigBackup:" + appConfigBackup);
                LogUtils.d(TAG, instanceTag() + "fundamental.initialize onInitialized current:" + serverTime);

                // A null backup leaves primaryAppConfig as it was; a non-null backup replaces it
                // with the backup's appConf before the listener is told.
                if (null == appConfigBackup) {
                    LogUtils.d(TAG, instanceTag() + "GPCSDKFundamental onFailback : appConfigBackup is null.");
                    listener.onFailback(null, serverTime);
                } else {
                    LogUtils.d(TAG, instanceTag() + "GPCSDKFundamental onFailback : appConfigBackup is not null.");
                    primaryAppConfig = appConfigBackup.appConf;
                    listener.onFailback(appConfigBackup, serverTime);
                }
            }
        });
    }

    /**
     * 加载AppConfig。
     *
     * @param type     传给加载的类型标识
     * @param listener 加载完毕的监听。
     */
    public void loadAppConf(String type, final GPCAppConfListener listener) {
        // Same checks and callbacks as initialize(type, listener), but it creates no stub and no
        // configuration and asks the fundamental only for the app config.
        LogUtils.i(TAG, instanceTag() + "Kungfu loadAppConf:" + type);

        if (null == configurationProvider || null == configurationProvider.getApplication()) {
            LogUtils.e(TAG, instanceTag() + "Please check GPCConfigurationProvider is not null or Application is not null!");
            GPCEasternStandardTime timeResponse = new GPCEasternStandardTime();
            timeResponse.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);

            listener.onFailback(null, timeResponse);
            return;
        }

        // A success stores the config and registers the observer just as initialize does; a
        // non-null failback backup also replaces primaryAppConfig.
        fundamental.getAppConfig(type, new GPCSDKFundamental.GPCSDKInitFinishedListener() {
            @Override
            public void onInitialized(GPCPrimaryAppConfig primaryConfig, GPCEasternStandardTime serverTime) {
                LogUtils.i(TAG, instanceTag() + "GPCSDKFundamental onInitialized");
                LogUtils.d(TAG, instanceTag() + "fundamental.initialize onInitialized listener:" + listener);
                LogUtils.d(TAG, instanceTag() + "fundamental.initialize onInitialized primaryConfig:" + primaryConfig);
                LogUtils.d(TAG, instanceTag() + "fundamental.initialize onInitialized serverTime:" + serverTime);

                primaryAppConfig = primaryConfig;
                ModulesManager.notificationCenter().addObserver("primary_app_config_notification", Kungfu.this);
                listener.onInitialized(primaryConfig, serverTime);
            }

            @Override
            public void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime serverTime) {
                LogUtils.i(TAG, instanceTag() + "GPCSDKFundamental onFailback, time:" + serverTime.toString());
                LogUtils.d(TAG, instanceTag() + "fundamental.initialize onInitialized listener:" + listener);
                LogUtils.i(TAG, instanceTag() + "fundamental.initialize onInitialized appConfigBackup:" + appConfigBackup);
                LogUtils.d(TAG, instanceTag() + "fundamental.initialize onInitialized current:" + serverTime);

                if (null == appConfigBackup) {
                    LogUtils.d(TAG, instanceTag() + "GPCSDKFundamental onFailback : appConfigBackup is null.");
                    listener.onFailback(null, serverTime);
                } else {
                    LogUtils.d(TAG, instanceTag() + "GPCSDKFundamental onFailback : appConfigBackup is not null.");
                    primaryAppConfig = appConfigBackup.appConf;
                    listener.onFailback(appConfigBackup, serverTime);
                }
            }
        });
    }

    /**
     * 将入口Activity的activity result转发给SDK内的支付、账户管理指引等模块，并发出通知。
     *
     * @param requestCode A code sent by opening activity.
     * @param resultCode  The result code returned by the foreign Activity's execution.
     * @param data        The data returned by the foreign Activity's execution.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, instanceTag() + "onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (null != data) {
            LogUtils.d(TAG, instanceTag() + "onActivityResult data:" + data.toString());
        }

        // Without a stub, nothing is forwarded and no notification is posted, so results that
        // arrive before initialize or after destroy are dropped.
        if (null == mainStub) {
            LogUtils.w(TAG, instanceTag() + "Kungfu not init yet!");
            return;
        }

        // Payment gets the result first, then the passport bind and login scenes, then the
        // broadcast notification.
        if (null != getPreparedInAppPurchase()) {
            getPreparedInAppPurchase().onActivityResult(requestCode, resultCode, data);
        }

        // The guideline is fetched through GPCSDK.kungfu(), not through this instance, so it comes
        // from whichever instance that call returns. Both the bind and login passport scenes, each
        // fetched with a null argument, receive the same result.
        if (null != GPCSDK.kungfu().getPreparedAccountManagementGuideline()) {
            GPCAccountManagementGuideline guideline = GPCSDK.kungfu().getPreparedAccountManagementGuideline();
            guideline.getAccountBindScene(null).getPassportBindingScene().onActivityResult(requestCode, resultCode, data);
            guideline.getAccountLoginScene(null).getPassportLoginScene().onActivityResult(requestCode, resultCode, data);
        }

        // The notification is posted only once ModulesManager is inited, and it carries the
        // request code, result code and data wrapped together.
        if (ModulesManager.isInited()) {
            GPCNotification notification = new GPCNotification(
                    "activity_result_received",
                    new ActivityResultWrapper(requestCode, resultCode, data)
            );
            ModulesManager.notificationCenter().postNotification(notification);
        }
    }

    /**
     * 设置游戏会话ID。
     *
     * @param gameSessionId 游戏SessionID。
     */
    public void onGameSessionCreated(String gameSessionId) {
        LogUtils.i(TAG, instanceTag() + " createGameSession:" + gameSessionId);
        // Set through a static call on DataCenterModule rather than through this instance's stub,
        // so it needs no initialize first.
        DataCenterModule.setSessionId(gameSessionId);
    }

    @Override
    public void onNotification(GPCNotification notification) {
        // Only a "primary_app_config_notification" whose object is a LoadedPrimaryAppConfigEvent
        // changes state; every other notification, or a wrong object type, is ignored.
        if (null == notification) {
            return;
        }

        if ("primary_app_config_notification".equals(notification.getName())) {
            if (null != notification.getObject() && notification.getObject() instanceof LoadedPrimaryAppConfigEvent) {
                LoadedPrimaryAppConfigEvent event = (LoadedPrimaryAppConfigEvent) notification.getObject();
                LogUtils.i(TAG, instanceTag() + "rec Primary AppConfig notify.");
                // Replaces the config outright, so later agreement-signing and app-rating lookups
                // follow the event's config.
                primaryAppConfig = event.getPrimaryAppConfig();
            }
        }
    }

    /**
     * 发送一条全局消息
     *
     * @param msg      信息体
     * @param callback 发送结果回调。
     */
    @Override
    public void postGlobalMessage(Message msg, Handler.Callback callback) {
        // Handled entirely by the fundamental; this class adds nothing, which is how it satisfies
        // GlobalMessageCenter.
        fundamental.postGlobalMessage(msg, callback);
    }

    /**
     * 注册关注的每个事件所对应的回调。
     */
    @Override
    public void registerGlobalCallback(Map<String, Handler.Callback> key2CallbackMap) {
        // Each key maps to the callback run for messages of that key; the fundamental does the
        // registering.
        fundamental.registerGlobalCallback(key2CallbackMap);
    }

    /**
     * 准备账户管理指引实体，结果通过监听回调。
     * {@link GPCAccountManagementGuideline}
     *
     * @param listener 用以监听准备结果
     */
    public void prepareAccountManagementGuideline(GPCOnPreparedListener listener) {
        // This and the other listener-only prepare methods report success synchronously and do no
        // work; the entity itself comes from the matching getPrepared… getter.
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * 准备协议签署实体，结果通过监听回调。
     * {@link GPCAgreementSigning}
     *
     * @param listener 用以监听准备结果
     */
    public void prepareAgreementSigning(GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * 准备评价引导实体，结果通过监听回调。
     * {@link GPCAppRating}
     *
     * @param listener 用以监听准备结果
     */
    public void prepareAppRating(GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * 准备合规实体，结果通过监听回调。
     * {@link GPCCompliance}
     *
     * @param listener 用以监听准备结果
     */
    public void prepareCompliance(GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * 准备埋点收集实体，结果通过监听回调。
     * {@link GPCEventCollection}
     *
     * @param listener 用以监听准备结果
     */
    public void prepareEventCollection(GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * 准备实验性埋点收集实体，结果通过监听回调。
     * {@link GPCExperimentalEventCollection}
     *
     * @param listener 用以监听准备结果
     */
    public void prepareExperimentalEventCollection(GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * 尝试预先获取内购所需的信息。
     * {@link GPCPayment}
     *
     * @param activity 当前游戏的Activity实例
     * @param listener 回调
     */
    public void prepareInAppPurchase(Activity activity, GPCSDKConstant.PaymentType paymentType, GPCPayment.GPCPurchaseListener listener) {
        // Unlike the other prepare methods, this one does real work through the stub's modules, so
        // it needs initialize to have created mainStub; the result reaches the purchase listener.
        mainStub.getModules().preparePayment(activity, paymentType, listener);
    }

    /**
     * 准备游戏内举报实体，结果通过监听回调。
     * {@link GPCInGameReporting}
     *
     * @param listener 用以监听准备结果
     */
    public void prepareInGameReporting(GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * 准备异常收集实体，结果通过监听回调。
     * {@link GPCIncidentCollector }
     *
     * @param listener 用以监听准备结果
     */
    public void prepareIncidentCollector(GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * 准备风控管理实体，结果通过监听回调。
     * {@link GPCRiskManagement}
     *
     * @param listener 用以监听准备结果
     */
    public void prepareRiskManagement(GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * 准备存储实体，结果通过监听回调。
     * {@link GPCStorage}
     *
     * @param listener 用以监听准备结果
     */
    public void prepareStorage(GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * 准备翻译实体，结果通过监听回调。
     * {@link GPCTranslator}
     *
     * @param listener 用以监听准备结果
     */
    public void prepareTranslator(GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * 准备 URL 包，结果通过监听回调。
     * {@link GPCURLBundle}
     *
     * @param listener 用以监听准备结果
     */
    public void prepareURLBundle(GPCOnPreparedListener listener) {
        listener.onPrepared(GPCException.noneException());
    }

    /**
     * 快速启动登录流程。
     * {@link GPCLogin}
     *
     * @param listener 用以监听登录结果
     */
    public void quickLogin(GPCQuickLoginListener listener) {
        LogUtils.i(TAG, instanceTag() + "quickLogin,listener is null?" + (listener == null));
        // The listener is not null-checked; a null listener only fails once login finishes and the
        // callback calls it. An exception thrown synchronously by start, such as a missing login
        // delegate, reaches the listener as the auto-login error "110101".
        GPCLogin login = mainStub.getModules().getLogin();

        try {
            login.start(new GPCLoginListener() {
                @Override
                public void onLoginFinished(GPCException ex, GPCSession session) {
                    // ex must be non-null, since isOccurred is called on it; with no error,
                    // OnLoggedIn runs even when session is null, and the new-user log is only
                    // skipped.
                    if (ex.isOccurred()) {
                        listener.OnError(ex);
                    } else {
                        if (null != session) {
                            LogUtils.d(TAG, "【事件】当前登录会话是否是新用户:" + session.isAccountNewlyCreated());
                        }
                        listener.OnLoggedIn(session);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, instanceTag(), e);
            listener.OnError(GPCExceptionUtils.instantiatedException("110101", "10", 1001));
        }
    }

    /**
     * 设置登录代理。
     * {@link GPCLogin}
     *
     * @param delegate 代为处理登录逻辑的回调
     */
    public void setLoginDelegate(final GPCLoginDelegate delegate) {
        LogUtils.i(TAG, instanceTag() + "setLoginDelegate, is null?" + (delegate == null));
        // Before createStub or after destroy, the delegate is dropped with only a log line, so it
        // has to be set again after initialize.
        if (!inited) {
            LogUtils.e(TAG, "Kungfu is not inited.");
            return;
        }

        mainStub.getModules().getLogin().setLoginDelegate(delegate);
    }

    /**
     * 为所有请求应用添加指定的数据请求Header。
     */
    public void setCommonApiRequestHeaders(Map<String, String> headers) {
        // Passed to the fundamental, which applies them to data requests.
        fundamental.setCommonApiRequestHeaders(headers);
    }

    /**
     * 为所有网页应用添加指定的网页请求Header。
     */
    public void setCommonWebViewRequestHeaders(Map<String, String> headers) {
        // Passed to the fundamental, which applies them to web view requests.
        fundamental.setCommonWebViewRequestHeaders(headers);
    }

    /**
     * 设置SDK配置文件的名字。
     */
    public void setConfFileName(String newName) {
        LogUtils.i(TAG, "setConfFileName:" + newName);
        // Writes a static field on LocalConfigManager, so it affects every instance and only
        // config loads that read the field after this call.
        LocalConfigManager.S_CONF_FILE_NAME = newName;
    }

    /**
     * 设置配置信息提供方。
     *
     * @param configurationProvider 配置信息提供方实例
     */
    public void setConfigurationProvider(GPCConfigurationProvider configurationProvider) {
        // configurationProvider must be non-null, because toString is called on it before the
        // assignment.
        LogUtils.d(TAG, instanceTag() + "setConfigurationProvider " + configurationProvider.toString());
        this.configurationProvider = configurationProvider;
    }

    /**
     * 设置加密配置。
     */
    public void setCryptoConfig(byte[] raw) {
        // The raw bytes go to the fundamental unchanged.
        fundamental.setCryptoConfig(raw);
    }

    /**
     * 启动此实例，需先设置好有效的GPCConfigurationProvider。
     */
    public void startup() {
        LogUtils.i(TAG, instanceTag() + "startup");
        // This checks only the provider, so mainStub must already exist from initialize or the
        // next line fails.
        if (null == configurationProvider) {
            LogUtils.e(TAG, instanceTag() + "configurationProvider is null, please check it!");
            return;
        }

        this.mainStub.startup(configurationProvider);
    }

    /**
     * An existing stub is released before it is replaced, so calling initialize again does not
     * leave two attached stubs; inited is set only after the new stub is attached.
     */
    public void createStub(Application application) {
        LogUtils.i(TAG, instanceTag() + "create Stub");
        if (mainStub != null) {
            LogUtils.e(TAG, instanceTag() + "mainStub exist, make sure SDK is reset?");
            mainStub.release();
        }

        mainStub = new StubHost();

        LogUtils.i(TAG, instanceTag() + "mainStub :" + mainStub.toString());

        mainStub.attach(application);
        inited = true;
    }

    /**
     * Tags log lines with this object's hash code in hex, for example 255 gives "[ff]", so lines
     * from several instances can be told apart; if hashing throws, "[Unknown]" is used.
     */
    public String instanceTag() {
        try {
            return "[" + Integer.toHexString(this.hashCode()) + "]";
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return "[Unknown]";
        }
    }

    /**
     * 切换GameID，如果本次GameID和上次记录GameID不一致，则配置有变动。
     *
     * @return GameID 是否有变动
     */
    public boolean switchGameId(String newGameId) {
        // Returns true and passes the new id to the fundamental only when both ids are non-null
        // and differ; for example provider "A" and new "B" gives true, while a null or equal new
        // id, or no provider, gives false.
        LogUtils.d(TAG, instanceTag() + "switchGameId:" + newGameId);
        if (null != configurationProvider) {
            LogUtils.d(TAG, instanceTag() + "configurationProvider.getGameId():" + configurationProvider.getGameId());
            if (null != newGameId && null != configurationProvider.getGameId()
                    && !configurationProvider.getGameId().equals(newGameId)) {
                LogUtils.d(TAG, instanceTag() + "gameId changed:" + configurationProvider.getGameId() + "=>" + newGameId);
                fundamental.setGameId(newGameId);
                return true;
            }
        } else {
            LogUtils.d(TAG, instanceTag() + "configurationProvider is null.");
        }
        return false;
    }

    /**
     * Caller-side listener for initialize(type, …) and loadAppConf: onInitialized carries the
     * loaded config, while onFailback carries a possibly null backup; both carry a server time.
     */
    public interface GPCAppConfListener {
        void onInitialized(GPCPrimaryAppConfig primaryConfig, GPCEasternStandardTime serverTime);

        void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime serverTime);
    }

    /**
     * Overload with no type that reports through a GPCException: "900002" when the provider or
     * Application is missing, "900201" when the fundamental fails, none on success. It neither
     * stores an app config nor registers the config observer.
     */
    public void initialize(final GPCInitializationListener listener) {
        LogUtils.i(TAG, "==================== Kungfu initialize ============================");

        if (null == configurationProvider || null == configurationProvider.getApplication()) {
            LogUtils.e(TAG, instanceTag() + "Please check GPCConfigurationProvider is not null or Application is not null!");
            listener.onComplete(GPCException.exception("900002"));
            return;
        }

        createStub(configurationProvider.getApplication());
        GPCConfiguration configuration = this.configurationProvider.createConfiguration();
        LogUtils.i(TAG, "Game ID:" + configurationProvider.getGameId());

        // 初始化SDK服务。
        LogUtils.i(TAG, instanceTag() + "GPCSDKFundamental initialize");
        fundamental.initialize(configurationProvider.getApplication(), configuration, new GPCSDKFundamental.InitFinishedListener() {
            @Override
            public void onSuccess() {
                LogUtils.i(TAG, "Kunfu initialize onSuccess.");
                listener.onComplete(GPCException.noneException());
            }

            @Override
            public void onFailed() {
                LogUtils.i(TAG, "Kunfu initialize onFailed.");
                listener.onComplete(GPCException.exception("900201"));
            }
        });
    }


    /**
     * Completion callback for initialize(listener); a GPCException with no error marks success.
     */
    public interface GPCInitializationListener {
        /**
         * 初始化完毕回调。
         *
         * @param ex 初始化过程中遇到的错误/异常。
         */
        void onComplete(GPCException ex);
    }

    /**
     * Completion callback for continueInitialize; failure arrives as code "900202".
     */
    public interface GPCContinueInitFinishedListener {
        void onComplete(GPCException ex);
    }
}
