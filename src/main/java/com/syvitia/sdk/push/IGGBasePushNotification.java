/*
 * Runs the lifecycle shared by every push back end. initialize stores the IGG ID and, once per
 * initialized state, checks support, subscribes to session invalidation and registers the device.
 * Subclasses supply the push type, the registration ID fetch and teardown, while this class sends
 * the token with the ADID, IGG ID and game ID to the device service, gated by the initialized flag
 * and a registration guard. uninitialize reverses this by clearing the flag, unsubscribing,
 * unregistering the stored ID and calling the subclass teardown. Broadcast receivers added here
 * are kept in a list and released in onDestroy.
 */
package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.push.service.MobileDeviceService;
import com.syvitia.sdk.push.strategy.IGGSwitcherOfDeviceRegister;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IGGBasePushNotification implements IGGNotificationCenter.Observer, IIGGPushNotification{
	
    public static class IGG_PUSH_SERVICE_STATE {
    	/**推送服务初始化成功*/
        public static final int PUSH_SERVICE_INIT_SUCCESS = 1; 
        /**推送服务初始化失败*/
        public static final int PUSH_SERVICE_INIT_FAIL = -1;
    }
    
	/*
	 *广播的Action
	 */
    public static final String IGG_PUSH_SERVICE_STATE_ACTION = "com.syvitia.sdk.push.PUSH_SERVICE_STATE_ACTION";
    public static final String IGG_PUSH_SERVICE_STATE_EXTRA_KEY = "com.syvitia.sdk.push.PUSH_SERVICE_STATE";
    
    private static final String TAG = "IGGBasePushNotification";
    
    protected Context context;
    /**
     * compareAndSet on this flag lets initialize and uninitialize do their work only on a real
     * state change, so a repeated call does nothing.
     */
    protected AtomicBoolean initialized;

    protected String registrationId;
	/**
	 * iggid
	 */
	private String iggId;
	
	private String gameId = "";
	
	private IGGPushNotificationProfile profile;
	
	private IGGSwitcherOfDeviceRegister registrationGuard;
    
    private MobileDeviceService deviceService;
    
    private ArrayList<BroadcastReceiver> receivers;

    protected abstract String getPushType();

    protected abstract void initializeWithSession();

    protected abstract String fetchRegistrationId();

    protected abstract void onUninitialized();


    public IGGBasePushNotification(Context context) {
        initialized = new AtomicBoolean(false);
        this.context = context;
    	this.deviceService = MiscFactory.getMobileDeviceService(context);
    	this.profile = new IGGPushNotificationProfile(context);
    	this.registrationGuard = new IGGSwitcherOfDeviceRegister(context);
    	
        receivers = new ArrayList<BroadcastReceiver>();
    }

    @Override
    public void onNotification(IGGNotification notification) {
        // Only session invalidation is acted on here; it tells the guard to register forcibly on
        // the next attempt, and any other notification name is ignored by this base handler.
        if ("session_has_been_invalid".equals(notification.getName())) {
        	LogUtils.d(TAG, "rec session invalid");
        	this.registrationGuard.registerForciblyNextTime();
        }
    }

    @Override
    public void initialize(String iggId) {
        this.iggId = iggId;
        // Only the first call after construction or after uninitialize gets past this check, yet
        // the IGG ID above is stored on every call.
        if (initialized.compareAndSet(false, true)) {
            if (isSupported()) {
                // Subscribes only when the back end is supported, while uninitialize removes the
                // observer either way.
                ModulesManager.notificationCenter().addObserver("session_has_been_invalid", this);
                registerDevice();
            }
        }
    }

    private void registerDevice() {
        // Subclasses may return null or empty when no ID is ready; then nothing is sent, and
        // registration waits for a later call to register.
        registrationId = fetchRegistrationId();
        LogUtils.i(TAG, "registrationId :" + registrationId);
        LogUtils.d(TAG, "IGGID:" + iggId);
        LogUtils.d(TAG, "ADID:" + IGGIdsManager.sharedInstance().getADID());
        if (!TextUtils.isEmpty(registrationId)) {
        	register(registrationId, IGGIdsManager.sharedInstance().getADID());
        }
    }
    
	private boolean cannotRegister(String gameId, String iggId, String registrationId) {
		return !initialized.get() || !registrationGuard.canRegister(gameId, iggId, registrationId);
	}

	 /**
	 * 注册推送服务
	 * @param registrationId 
	 */
	public void register(String registrationId, String adId){
		this.registrationId = registrationId;
		// The game ID is read from the configuration on every call, not cached between calls.
		gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
		LogUtils.d(TAG, "registrationId:"+this.registrationId);
        LogUtils.d(TAG, "gameId:"+gameId);
        // Skips the server call when the instance is not initialized or when the guard rejects
        // this game ID, IGG ID and token combination.
        if (cannotRegister(gameId, iggId, this.registrationId)) {
        	LogUtils.i(TAG, "canRegister: false");
			return;
		}
        deviceService.register(
        		getPushType(),
        		registrationId,
        		adId,
        		iggId,
        		gameId);
	}

    @Override
    public void uninitialize() {
        // Only a change from true to false gets through, so a second uninitialize does nothing.
        if (initialized.compareAndSet(true, false)) {
            ModulesManager.notificationCenter().removeObserver("session_has_been_invalid", this);
            unregisterAndStop(true);
        }
    }

    private void unregisterAndStop(boolean needUnregister){
        // Not through unRegister, which returns at once here: uninitialize has cleared the flag.
        if (needUnregister && !TextUtils.isEmpty(getRegistrationId())) {
            // Unregisters the ID held in the profile, not the registrationId field, so the two may
            // differ.
            this.deviceService.unregisterDevice(getRegistrationId());
        }
        // Teardown runs only while the back end still reports support; for ADM, isSupported also
        // rebuilds the client that onUninitialized uses.
        if (isSupported()) {
            onUninitialized();
        }
    }
    
    @Override
    public void onDestroy() {
    	this.unregisterReceivers();
    }

	private String getRegistrationId() {
		return profile.currentRegId();
	}
    
	/**
	 * 注销推送服务
	 * @param registrationId
	 */
	public void unRegister(String registrationId) {
		// Does nothing before initialize or after uninitialize; an empty ID is also skipped.
		if(initialized.get() == false){
			return;
		}
		if (!TextUtils.isEmpty(registrationId)) {
			//device token can not be empty
			this.deviceService.unregisterDevice(registrationId);
		}
	}
	
	 /**
     * unregister all receivers
     * @return void
     */
	private void unregisterReceivers() {
    	for (BroadcastReceiver receiver : receivers) {
    		if(receiver != null ){
    			try{
    				context.unregisterReceiver(receiver);
    			}catch(Exception e){
    				LogUtils.e(TAG, "", e);
    			}
    		}
    	}
    	// Emptying the list stops a later onDestroy from unregistering the same receivers again.
    	receivers.clear();
    }
    
	 /**
     * register receiver for push service state broadcasts; receivers are unregistered in onDestroy.
     * @param receiver the receiver to register
     * @return void
     */
	public void registerReceiver(BroadcastReceiver receiver) {
    	// The receiver only gets broadcasts with IGG_PUSH_SERVICE_STATE_ACTION from this app and
    	// stays registered until onDestroy.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		context.registerReceiver(receiver, new IntentFilter(IGG_PUSH_SERVICE_STATE_ACTION), Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		context.registerReceiver(receiver, new IntentFilter(IGG_PUSH_SERVICE_STATE_ACTION));
    	}
    	// Kept so unregisterReceivers can release it; a receiver added twice is stored twice, and
    	// the second unregister error is logged.
    	receivers.add(receiver);
    }
    
}
