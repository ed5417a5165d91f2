/*
 * Runs the provider-independent lifecycle for registering a device's push token with a backend
 * through MobileDeviceManager. Subclasses supply token fetching, the push type name and
 * onUninitialized, and the FCM subclass also supplies isSupported. The first initialize call
 * stores the user id; when supported, it also observes session invalidation and requests a token.
 * The token passes through requestPushToken into register, which proceeds only while initialized
 * and when the RequestThrottle allows it for that game, user and token. uninitialize reverses
 * this: it drops the observer, unregisters the stored token and triggers onUninitialized.
 * Receivers added through registerReceiver are tracked so onDestroy can unregister them.
 */
package com.garbelix.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.misc.MobileDeviceManager;
import com.garbelix.sdk.misc.RequestThrottle;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.push.IGGPushNotificationProfile;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Class BasePushNotification.
 */
public abstract class BasePushNotification implements IGPCPushNotification, GPCNotificationCenter.Observer{
    public static final String TAG = "BasePushNotification";
    public static final String PUSH_SERVICE_STATE_ACTION = "com.garbelix.sdk.push.PUSH_SERVICE_STATE_ACTION";
    public static final String PUSH_SERVICE_STATE_EXTRA_KEY = "com.garbelix.sdk.push.PUSH_SERVICE_STATE";

    /**
     * Filled by registerReceiver and emptied by unregisterAllReceivers.
     */
    public ArrayList<BroadcastReceiver> registeredReceivers;

    public MobileDeviceManager registrar;
    public IGGPushNotificationProfile profile;
    /**
     * initialize and uninitialize flip this with compareAndSet, so repeated calls of either act
     * only once per transition. While it is false, register skips and unRegister returns at once.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);
    public RequestThrottle sessionGuard;
    /**
     * Latest token seen here. register, requestPushToken and the FCM subclass write it; it is
     * separate from the profile's id returned by getRegistrationId.
     */
    public String registrationId;
    /**
     * Replaced from the configuration on every register call.
     */
    public String gameId = "";
    public String userId;
    public Context context;


    public abstract void reinitializeWithSession();
    public static class GPC_PUSH_SERVICE_STATE{
        public static final int PUSH_SERVICE_INIT_SUCCESS = 1;
        public static final int PUSH_SERVICE_INIT_FAIL = -1;
    }

    /**
     * Instantiates a new base push notification.
     *
     * @param context the context
     */
    public BasePushNotification(Context context) {
        this.context = context;
        registrar = MiscFactory.getMobileDeviceService(context);
        profile = new IGGPushNotificationProfile(context);
        sessionGuard = new RequestThrottle(context);
        this.registeredReceivers = new ArrayList<BroadcastReceiver>();
    }

    /**
     * Fetch token.
     *
     * @param callback the callback
     */
    public abstract void fetchToken(IGetPushTokenCallback callback);

    /**
     * Gets the push type name.
     *
     * @return the push type name
     */
    public abstract String getPushTypeName();


    /**
     * Gets the push notification token currently stored for the user.
     *
     * @return current user's push notification token currently registered
     */
    public final String getRegistrationId() {
        // Reads the id kept by IGGPushNotificationProfile rather than the registrationId field.
        return profile.currentRegId();
    }

    public final void requestPushToken() {
        fetchToken(new IGetPushTokenCallback() {
            @Override
            public void onGot(String newToken) {
                BasePushNotification.this.registrationId = newToken;

                LogUtils.d(TAG, "registrationId :" + registrationId);
                LogUtils.d(TAG, "userId:" + userId);
                LogUtils.d(TAG, "ADID:" + GPCIdsManager.sharedInstance().getADID());
                // Empty tokens, which the FCM fetch reports on failure, are not registered.
                if (!TextUtils.isEmpty(registrationId)) {
                    register(registrationId, GPCIdsManager.sharedInstance().getADID());
                }

            }
        });
    }

    public final void unregisterAllReceivers() {
        // unregisterReceiver throws for a receiver that is not registered. Catching per receiver
        // lets the loop finish, and the list is cleared afterwards in every case.
        for (BroadcastReceiver br : registeredReceivers) {
            if (br != null) {
                try {
                    context.unregisterReceiver(br);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        }
        registeredReceivers.clear();
    }



    @Override
    public void initialize(String userId) {
        this.userId = userId;
        // The flag flips before isSupported is checked. On an unsupported device the object still
        // counts as initialized, and a second initialize call does nothing.
        if (initialized.compareAndSet(false, true) && isSupported()) {
            ModulesManager.notificationCenter().addObserver("session_has_been_invalid", this);
            requestPushToken();
        }
    }

    @Override
    public void onDestroy() {
        unregisterAllReceivers();
    }

    @Override
    public void onNotification(GPCNotification gpcNotification){
        // Only the session-invalid notification is handled here; the FCM subclass handles its own
        // notification name first and forwards the rest to this method.
        if("session_has_been_invalid".equals(gpcNotification.getName())){
            LogUtils.d(TAG, "rec session invalid");
            sessionGuard.reset();
        }
    }

    /**
     * Register current user's push notification token.
     *
     * @param to The new "to" value
     * @param adid the advertising id
     */
    public void register(String to, String adid) {
        registrationId = to;
        // gameId is read again on each call. The registration is skipped when
        // shouldSkipRegistration finds the object uninitialized or the throttle declines this
        // game, user and token.
        gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        LogUtils.d(TAG, "registrationId:" + this.registrationId);
        LogUtils.d(TAG, "gameId:" + gameId);
        if (shouldSkipRegistration(this.gameId, this.userId, this.registrationId)) {
            LogUtils.i(TAG, "canRegister: " + false);
            return;
        }
        registrar.registerDevice(getPushTypeName(), registrationId, adid, userId, gameId);
    }

    /**
     * Register a receiver for push service state broadcasts.
     *
     * @param br the receiver
     */
    public void registerReceiver(BroadcastReceiver br) {
        // From Android 13 on, the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
        // cannot deliver this action to it. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(br,
                    new IntentFilter(PUSH_SERVICE_STATE_ACTION), Context.RECEIVER_NOT_EXPORTED);
        }else{
            context.registerReceiver(br,
                    new IntentFilter(PUSH_SERVICE_STATE_ACTION));
        }
        registeredReceivers.add(br);
    }

    /**
     * Unregister current push notification token.
     *
     * @param to The old "to" value to unregister
     */
    public void unRegister(String to) {
        // Does nothing before initialize or for an empty token.
        if (!initialized.get()) {
            return;
        }
        if (!TextUtils.isEmpty(to)) {
            registrar.unregisterDevice(to);
        }
    }

    @Override
    public void uninitialize() {
        // unregisterDevice is called directly because initialized is already false at this point,
        // so unRegister would return early. For the same reason, releaseRegistration(false) here
        // only leads to onUninitialized.
        if (initialized.compareAndSet(true, false)) {
            ModulesManager.notificationCenter().removeObserver("session_has_been_invalid", this);
            String storedToken = getRegistrationId();
            if (!TextUtils.isEmpty(storedToken)) {
                registrar.unregisterDevice(storedToken);
            }
            releaseRegistration(false);
        }
    }

    /**
     * Returns true, meaning skip, when the object is not initialized or when
     * sessionGuard.shouldRefresh returns false. The throttle is asked only while initialized.
     */
    public final boolean shouldSkipRegistration(String gameId, String userId, String currentRegistrationId) {
        boolean canRegister = true;
        if (!initialized.get()) {
            canRegister = false;
        } else if (!sessionGuard.shouldRefresh(gameId, userId, currentRegistrationId)) {
            canRegister = false;
        }
        return !canRegister;
    }

    /**
     * With discardAll set, the stored token is unregistered first, which takes effect only while
     * still initialized. onUninitialized runs only when isSupported is true.
     */
    public final void releaseRegistration(boolean discardAll) {
        if (discardAll) {
            unRegister(getRegistrationId());
        }
        if (isSupported()) {
            onUninitialized();
        }
    }

    /**
     * Called when the push notification is uninitialized.
     */
    public abstract void onUninitialized();
}
