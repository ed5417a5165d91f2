/*
 * Entry facade through which the game sets up the SDK and reaches its feature components. The
 * constructor creates and starts IGGSDKFundamental. setConfigurationProvider must come before
 * initialize. initialize builds the configuration, replaces MainStub for the provider's
 * Application, and runs fundamental initialization, reporting success or fallback to the caller's
 * listener. primaryAppConfig is filled by that callback, by a fallback backup or by later
 * primary-config notifications, and it chooses the agreement-signing and app-rating modes. Most
 * getPrepared methods read from mainStub's components, so initialize must have created mainStub
 * first.
 */
package com.syvitia.sdk;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginDelegate;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.agreementsigning.IGGAgreementSigning;
import com.syvitia.sdk.apprating.IGGAppRating;
import com.syvitia.sdk.apprating.bean.IGGAppRatingMode;
import com.syvitia.sdk.apprating.bean.IGGAppRatingStatus;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.compliance.IGGCompliance;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.eventcollection.IGGEventCollection;
import com.syvitia.sdk.eventcollection.IGGExperimentalEventCollection;
import com.syvitia.sdk.incident.IGGIncidentCollector;
import com.syvitia.sdk.ingamereporting.IGGInGameReporting;
import com.syvitia.sdk.kit.listener.IGGOnPreparedListener;
import com.syvitia.sdk.kit.listener.IGGQuickLoginListener;
import com.syvitia.sdk.framework.stub.MainStub;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.risk.IGGRiskManagement;
import com.syvitia.sdk.storage.IGGStorage;
import com.syvitia.sdk.translate.IGGTranslator;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

/**
 * Registers itself as a notification observer so a newly loaded primary app config can replace the
 * stored one.
 */
public class Kungfu implements IGGNotificationCenter.Observer {
    public static final String TAG = "Kungfu";
    private IGGSDKFundamental fundamental;
    /**
     * Stays null until setConfigurationProvider runs. initialize, switchGameId and startup each
     * check it, and do nothing, or return false, without it.
     */
    private IGGConfigurationProvider configurationProvider = null;
    /**
     * Created only in initialize, and only when the provider returns an Application. It is
     * destroyed and nulled in onDestroy.
     */
    private MainStub mainStub;

    /**
     * Null until initialization succeeds, a usable backup arrives, or a notification delivers one.
     * The agreement and rating getters fall back to ASAP and Minimized while it is null.
     */
    private IGGPrimaryAppConfig primaryAppConfig;

    public Kungfu() {
    	LogUtils.i(TAG, "Kungfu");
        fundamental = new IGGSDKFundamental();
        // Fundamental is started at construction, before any configuration exists, and is torn
        // down again in onDestroy.
        fundamental.onCreate();
    }

    public String UDID(){
        // Returns "" rather than null when the data center module is absent or not yet
        // initialised.
        if (ModulesManager.dataCenterModule() != null && ModulesManager.isInited()) {
            LogUtils.i(TAG, "return UDID");
        	return ModulesManager.dataCenterModule().getDeviceRegisterId().toGuestDeviceId();
        }else{
            LogUtils.e(TAG, "Please init first.");
        }
        return "";
    }

    public void setConfigurationProvider(IGGConfigurationProvider configurationProvider) {
    	// The provider must be non-null, because toString is called on it before it is stored.
    	LogUtils.i(TAG,"setConfigurationProvider "+configurationProvider.toString());
        this.configurationProvider = configurationProvider;
    }

    public String getGameId(){
        LogUtils.i(TAG,"getGameId ");
        // Reads the game id from IGGConfigurationManager's shared configuration, not from
        // configurationProvider, so it shows whatever that manager currently holds.
        return IGGConfigurationManager.sharedInstance().configuration().getGameId();
    }

    public void initialize(String preferredLanguage, final IGGSDKInitFinishedListener listener) {
        LogUtils.i(TAG,"==================== Kungfu initialize ============================");
        LogUtils.i(TAG,"Kungfu initialize:"+preferredLanguage);
    	IGGConfigurationBuilder configBuilder = new IGGConfigurationBuilder();
        // Without a provider, only an error is logged and the listener is never called, so callers
        // waiting on it get no callback.
        if(configurationProvider != null){
            configBuilder.setAppId(configurationProvider.getAppId())
                .setFamily(configurationProvider.getFamily())
                .setPaymentKey(configurationProvider.getPaymentKey())
                .setGameId(configurationProvider.getGameId())
                .setSecretKey(configurationProvider.getSecretKey())
                .setRegionalCenter(configurationProvider.getRegionalCenter())
                .setDataCenter(configurationProvider.getDataCenter())
                .setChinaMainland(configurationProvider.isChinaMainland())
                .setSwitchHttps(configurationProvider.isSwitchHttps())
                .setComplianceReviewConfiguration(configurationProvider.getComplianceReviewConfiguration())
                .setGameDelegate(configurationProvider.getGameDelegate());
            // Logs the game id with a masked marker; the secret key set above is not logged.
            LogUtils.i(TAG,configurationProvider.getGameId() + ":***");
            if (configurationProvider != null && configurationProvider.getApplication() != null) {
            	LogUtils.i(TAG,"create Stub");
            	// On a repeated initialize, the previous stub is destroyed before the new one is
            	// created, so only one stub stays live.
            	if(mainStub != null){
            		LogUtils.e(TAG,"mainStub exist, make sure SDK is reset?");
            		mainStub.onDestroy();
            	}
            	mainStub = new MainStub();
            	LogUtils.i(TAG,"mainStub :"+mainStub.toString());
            	mainStub.onCreate(configurationProvider.getApplication());
            }
            // When the Application is null, this branch is skipped and the else reports onFailback
            // with no backup and the device clock time.
            if (configurationProvider != null && configurationProvider.getApplication() != null) {
                LogUtils.i(TAG,"IGGSDKFundamental initialize");
                fundamental.initialize(configurationProvider.getApplication(), configBuilder, preferredLanguage, new IGGSDKFundamental.IGGSDKInitFinishedListener() {
                    @Override
                    public void onInitialized(IGGPrimaryAppConfig appConfig, @NonNull IGGEasternStandardTime serverTime) {
                    	LogUtils.i(TAG,"IGGSDKFundamental onInitialized");
                        LogUtils.i(TAG, "fundamental.initialize onInitialized listener:" + listener);
                        LogUtils.i(TAG, "fundamental.initialize onInitialized primaryConfig:" + appConfig);
                        LogUtils.i(TAG, "fundamental.initialize onInitialized serverTime:" + serverTime);
                        // The config is stored before the caller's listener runs, so getPrepared
                        // calls made inside onInitialized already see it.
                        primaryAppConfig = appConfig;
                        ModulesManager.notificationCenter()
								.addObserver("primary_app_config_notification", Kungfu.this);
                        listener.onInitialized(appConfig, serverTime);
                    }

                    @Override
                    public void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, @NonNull IGGEasternStandardTime current) {
                        LogUtils.i(TAG, "IGGSDKFundamental onFailback, time:" + current.toString());
                        LogUtils.i(TAG,"fundamental.initialize onInitialized listener:"+listener);
                        LogUtils.i(TAG,"fundamental.initialize onInitialized appConfigBackup:"+appConfigBackup);
                        LogUtils.i(TAG,"fundamental.initialize onInitialized current:"+current);
                        // With no backup, primaryAppConfig keeps its earlier value, or null, and
                        // the caller is told the backup is null.
                        if(appConfigBackup == null){
                            LogUtils.d(TAG, "IGGSDKFundamental onFailback : appConfigBackup is null.");
                            listener.onFailback(null, current);
                        }else{
                            LogUtils.d(TAG, "IGGSDKFundamental onFailback : appConfigBackup is not null.");
                            // A backup's appConf becomes the active config, so agreement and
                            // rating modes follow it as they would after a normal init.
                            primaryAppConfig = appConfigBackup.appConf;
                            listener.onFailback(appConfigBackup, current);
                        }
                    }
                });
            } else {
                LogUtils.e(TAG, "Please check IGGConfigurationProvider is not null or Application is not null!");
                IGGEasternStandardTime current = new IGGEasternStandardTime();
                // Converts device milliseconds to whole seconds, e.g. 1700000000123 becomes
                // 1700000000.
                current.initWithTimestampOfSecond(System.currentTimeMillis() / 1000L);
                listener.onFailback(null, current);
            }
        }else{
            LogUtils.e(TAG, "initialize error, configurationProvider is null!!!");
        }
    }
    /**
     * Returns true only when both ids are non-null and differ; fundamental then gets the new id.
     */
    protected boolean switchGameId(String gameId){
        LogUtils.d(TAG, "switchGameId:" + gameId);
        if(configurationProvider != null){
            LogUtils.d(TAG, "configurationProvider.getGameId():" + configurationProvider.getGameId());
            // Compares against the provider's game id, which this method does not change, so
            // calling it again with the same new id returns true again. A null argument or a null
            // provider id returns false.
            if(gameId != null && configurationProvider.getGameId() != null && !configurationProvider.getGameId().equals(gameId)){
                LogUtils.d(TAG, "gameId changed:" + configurationProvider.getGameId() + "=>" + gameId);
                fundamental.setGameId(gameId);
                return true;
            }
        }else{
            LogUtils.d(TAG, "configurationProvider is null.");
        }
        return false;
    }

    protected void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
		// The observer is removed first, so no config notification reaches this object during or
		// after teardown.
		ModulesManager.notificationCenter()
				.removeObserver("primary_app_config_notification", this);
		// The null check lets onDestroy run even when initialize never created a stub. fundamental
		// is destroyed either way.
		if (mainStub != null) {
			mainStub.onDestroy();
			mainStub = null;
		}
        fundamental.onDestroy();
        LogUtils.i(TAG, "onDestroy end");
    }

	@Override
	public void onNotification(IGGNotification notification) {
		if (notification == null) {
			return;
		}
		String notificationName = notification.getName();
		// Acts only on this notification name carrying a LoadedPrimaryAppConfigEvent. Other names
		// and payloads leave primaryAppConfig unchanged.
		if ("primary_app_config_notification".equals(notificationName) && notification.getObject() != null
				&& (notification.getObject() instanceof LoadedPrimaryAppConfigEvent)) {
			LoadedPrimaryAppConfigEvent event = (LoadedPrimaryAppConfigEvent) notification.getObject();
            LogUtils.i(TAG, "rec Primary AppConfig notify.");
			this.primaryAppConfig = event.getPrimaryAppConfig();
		}
	}

    public void setLoginDelegate(IGGLoginDelegate delegate){
		LogUtils.i(TAG,"setLoginDelegate, is null?"+(delegate == null));
        // Needs mainStub, so initialize must already have run with an Application.
        this.mainStub.getComponents().getLogin().setLoginDelegate(delegate);
    }
    public void quickLogin(final IGGQuickLoginListener listener){
        LogUtils.i(TAG,"quickLogin,listener is null?"+(listener==null));
        IGGLogin igglogin = this.mainStub.getComponents().getLogin();
        try {
			igglogin.start(new IGGLoginListener() {
				@Override
				public void onLoginFinished(IGGException error, IGGSession session) {
					// The branch relies on the error object being non-null and on isOccurred to
					// tell failure from success.
					if (error.isOccurred()) {
						listener.OnError(error);
					} else {
						listener.OnLoggedIn(session);
					}
				}
			});
        } catch (Exception e) {
		    LogUtils.e(TAG, "", e);
		    // An exception thrown synchronously by start is turned into an IGGException with fixed
		    // codes and reported through OnError, so the listener still gets exactly one callback.
		    listener.OnError(IGGExceptionUtils.instantiatedIGGException("110101", "10", 1001));
        }
    }
    public void startup(){
    	LogUtils.i(TAG,"startup");
    	// Returns quietly without a provider. With one, it forwards the provider to the stub,
    	// which must already exist.
    	if(configurationProvider == null){
    		LogUtils.e(TAG,"configurationProvider is null, please check it!");
    		return;
    	}
		this.mainStub.onStartUp(configurationProvider);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	LogUtils.i(TAG,"onActivityResult requestCode:"+requestCode+", resultCode:"+resultCode);
    	if(data != null){
    		LogUtils.i(TAG,"onActivityResult data:"+data.toString());
    	}
    	// Results arriving before initialize are only logged and ignored, which keeps the payment
    	// and account lookups below from running.
    	if(mainStub == null){
    		LogUtils.w(TAG,"Kungfu not init yet!");
			return;
    	}
        // The same result is handed to payment first, then to the passport binding scene, then to
        // the passport login scene.
        if (getPreparedInAppPurchase() != null) {
        	getPreparedInAppPurchase().onActivityResult(requestCode, resultCode, data);
		}
		
        // The guideline is reached through IGGSDK.kungfu() rather than through this object's own
        // getter.
        if (IGGSDK.kungfu().getPreparedAccountManagementGuideline() != null) {
			IGGAccountManagementGuideline accountMgr = IGGSDK.kungfu().getPreparedAccountManagementGuideline();
			// Both scene getters receive null, and each returned scene gets the same request code,
			// result code and data.
			accountMgr.getAccountBindScene(null).getIGGPassportBindingScene().onActivityResult(requestCode, resultCode, data);
			accountMgr.getAccountLoginScene(null).getIGGPassportLoginScene().onActivityResult(requestCode, resultCode, data);
		}

    }
    /**
     *  Agreement Signing 
     */
    
    public void prepareAgreementSigning(IGGOnPreparedListener listener){
    	// Reports success at once; no preparation is done here. Most of the prepare methods below
    	// behave the same way.
    	listener.onPrepared(IGGException.noneException());
    }
    
    public IGGAgreementSigning getPreparedAgreementSigning(){
    	LogUtils.i(TAG,"getPreparedAgreementSigning");
    	// The inform type comes from the loaded config. Without a config, the ASAP type is used.
    	if(primaryAppConfig != null){
            LogUtils.i(TAG,"getPreparedAgreementSigning:"+primaryAppConfig.getInformType());
    		return this.mainStub.getComponents().getAgreementSigning(primaryAppConfig.getInformType());
    	}else{
            LogUtils.i(TAG,"getPreparedAgreementSigning: appConfig is null. ASAP model.");
    		return this.mainStub.getComponents().getAgreementSigning(IGGAgreementSigning.Companion.getINFORM_TYPE_ASAP());
    	}
    }

    /**
     *  AppRating
     */
    
    public void prepareAppRating(IGGOnPreparedListener listener){
    	listener.onPrepared(IGGException.noneException());
    }
    public IGGAppRating getPreparedAppRating(){
    	LogUtils.i(TAG,"getPreparedAppRating");
    	if(primaryAppConfig != null && primaryAppConfig.getAppRatingStatus() != null){
    		LogUtils.i(TAG,"getAppRating:"+primaryAppConfig.getAppRatingStatus());
    		try {
    			// The status string must parse as an int, e.g. "2" maps through
    			// IGGAppRatingMode.getByValue(2). A non-numeric value such as "" throws, is caught
    			// and logged, and control falls through to the Minimized default below.
    			int ratingModeInt = Integer.parseInt(primaryAppConfig.getAppRatingStatus());
    			IGGAppRatingStatus status = new IGGAppRatingStatus(IGGAppRatingMode.getByValue(ratingModeInt));
				return this.mainStub.getComponents().getAppRating(status);
			} catch (Exception e) {
		        LogUtils.e(TAG, "", e);
			}
    	}
        // Reached both when no config or status exists and when parsing failed, so the log text
        // covers only the first case.
        LogUtils.d(TAG,"getAppRating:appConfig is null. Minimized");
        return this.mainStub.getComponents().getAppRating(new IGGAppRatingStatus(IGGAppRatingMode.Minimized));
    }

    /**
     * 事件收集
     */
    public void prepareEventCollection(IGGOnPreparedListener listener){
        listener.onPrepared(IGGException.noneException());
    }
    public IGGEventCollection getPreparedEventCollection(){
        LogUtils.i(TAG,"getPreparedEventCollection");
        return this.mainStub.getComponents().getEventCollection();
    }

    /**
     * IGGExperimentalEventCollection
     */
    public void prepareExperimentalEventCollection(IGGOnPreparedListener listener){
        listener.onPrepared(IGGException.noneException());
    }
    public IGGExperimentalEventCollection getPreparedExperimentalEventCollection(){
        LogUtils.i(TAG,"IGGExperimentalEventCollection");
        return this.mainStub.getComponents().getExperimentalEventCollection();
    }

    /**
     *  AccountManagementGuideline
     */

    public void prepareAccountManagementGuideline(IGGOnPreparedListener listener){
    	listener.onPrepared(IGGException.noneException());
    }
    public IGGAccountManagementGuideline getPreparedAccountManagementGuideline(){
    	LogUtils.i(TAG,"getPreparedAccountManagementGuideline");
        return this.mainStub.getComponents().getAccountManagementGuideline();
    }
    
    /**
     *  Storage
     */

    public void prepareStorage(IGGOnPreparedListener listener){
    	listener.onPrepared(IGGException.noneException());
    }
    public IGGStorage getPreparedStorage(){
    	LogUtils.i(TAG,"getPreparedStorage");
        return this.mainStub.getComponents().getStorage();
    }
    
    /**
     *  Compliance
     */

    public void prepareCompliance(IGGOnPreparedListener listener){
    	listener.onPrepared(IGGException.noneException());
    }
    public IGGCompliance getPreparedCompliance(){
    	LogUtils.i(TAG,"getPreparedCompliance");
        return this.mainStub.getComponents().getCompliance();
    }
    
    /**
     *  IncidentCollector
     */

    public void prepareIncidentCollector(IGGOnPreparedListener listener){
    	listener.onPrepared(IGGException.noneException());
    }
    public IGGIncidentCollector getPreparedIncidentCollector(){
    	LogUtils.i(TAG,"getPreparedIncidentCollector");
        return this.mainStub.getComponents().getIncidentCollector();
    }
    
    /**
     *  IGGInGameReporting
     */

    public void prepareInGameReporting(IGGOnPreparedListener listener){
    	listener.onPrepared(IGGException.noneException());
    }
    public IGGInGameReporting getPreparedInGameReporting(){
    	LogUtils.i(TAG,"getPreparedInGameReporting");
        return this.mainStub.getComponents().getInGameReporting();
    }
    
    /**
     *  IGGRiskManagement
     */

    public void prepareRiskManagement(IGGOnPreparedListener listener){
    	listener.onPrepared(IGGException.noneException());
    }
    public IGGRiskManagement getPreparedRiskManagement(){
    	LogUtils.i(TAG,"getPreparedRiskManagement");
        return this.mainStub.getComponents().getRiskManagement();
    }
    
    /**
     *  IGGTranslator
     */
    public void prepareTranslator(IGGOnPreparedListener listener){
    	listener.onPrepared(IGGException.noneException());
    }
    public IGGTranslator getPreparedTranslator(){
    	LogUtils.i(TAG,"getPreparedIGGTranslator");
        return this.mainStub.getComponents().getTranslator();
    }
    
    /**
     *  Product
     */
    public void prepareInAppPurchase(Activity activity, IGGSDKConstant.PaymentType paymentType, IGGPayment.IGGPurchaseListener listener){
		// Unlike the other prepare methods, this one passes activity, payment type and listener to
		// the components, and does not report success itself.
		this.mainStub.getComponents().preparePayment(activity, paymentType,listener);
    }
    public IGGPayment getPreparedInAppPurchase(){

        // Also used by onActivityResult to decide whether payment should receive the result.
        return this.mainStub.getComponents().getPayment();
    }
    
    /**
     *  IGGURLBundle
     */
    public void prepareURLBundle(IGGOnPreparedListener listener){
    	listener.onPrepared(IGGException.noneException());
    }
    
    public IGGURLBundle getPreparedURLBundle(){
    	// Served from the URL bundle's shared instance rather than from mainStub, so it does not
    	// depend on initialize having created the stub.
    	return IGGURLBundle.sharedInstance();
    }
    /**
     * onInitialized carries the fetched config and server time. onFailback carries a backup, or
     * null, and a current time, which may be the device clock when no Application was available.
     */
    public interface IGGSDKInitFinishedListener {
        void onInitialized(IGGPrimaryAppConfig appConfig, @NonNull IGGEasternStandardTime serverTime);

        void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, @NonNull IGGEasternStandardTime current);
    }

}
