package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.syvitia.sdk.push.bean.PushType;
import com.syvitia.sdk.push.service.MobileDeviceService;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.util.LogUtils;

/**
 * Base for an app's ADM message handler; subclasses supply the notification icon and title and may
 * take over display through generateNotification.
 */
public abstract class IGGADMIntentService extends ADMMessageHandlerBase{
    /**
     * Create instance with default name.
     */
    public IGGADMIntentService() {
        // The base handler needs a service name; this one is used when the subclass gives none.
        super("ADMMessageHandleService");
    }

    /**
     * Create instance with specified name.
     *
     * @param name the service name
     */
    public IGGADMIntentService(String name) {
        super(name);
    }

    private static final String TAG = "ADMIntentService";
    @Override
    protected void onMessage(final Intent intent) {
        LogUtils.d(TAG, "IGGADMIntentService:onMessage");
        final Context context = getApplicationContext();
        // A null result means the extras did not form a push message, and the message is dropped
        // without any notification.
        IGGPushMessage pushMessage = IGGPushMessage.create(intent.getExtras(), 0);
        if (pushMessage == null) {
            return;
        }
       
        // False from generateNotification shows the default notification; true skips it and hands
        // the message to the message center instead.
        if (!generateNotification(context, pushMessage.getMsg(), pushMessage.getMessageId(),
                IGGMessageMarker.getAPPState(context), pushMessage.getLaunchActivity(context))) {
            pushMessage.notify(
                    context,
                    isCustomHandle(),
                    notificationIcon(context),
                    notificationTitle(context));
        } else {
            pushMessage.sendToMessageCenter(context);
        }
    }

    /**
     * Subclasses may override this; by default it follows the message center config for this
     * context.
     */
    protected boolean isCustomHandle(){
        return IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(getApplicationContext());
    }

    /**
     * return the small icon to use in a notification message.
     * @param context
     * @return int
     */
    public abstract int notificationIcon(Context context);

    /**
     * return the notification's title to use.
     * @param context
     * @return String
     */
    public abstract String notificationTitle(Context context);

    /**
     * generate a custom notification
     * @param context
     * @param msg
     * @param messageId
     * @param appState
     * @param launchClazz the launch activity class
     * @return boolean : return false to show the default notification; true sends the message to the message center.
     */
    public boolean generateNotification(Context context, String msg, String messageId, String appState,
                                        Class<?> launchClazz) {
        return false;
    }

    @Override
    protected void onRegistered(String newRegistrationId) {
        LogUtils.d(TAG, "IGGADMIntentService:onRegistered:" + newRegistrationId);
        MobileDeviceService service = MiscFactory.getMobileDeviceService(getApplicationContext());
        // A new ADM id is reported to the device service under the ADM push type.
        service.register(PushType.ADM.toString(), newRegistrationId);
    }

    @Override
    protected void onUnregistered(String oldRegistrationId) {
        LogUtils.d(TAG, "IGGADMIntentService:onUnregistered:" + oldRegistrationId);
        MiscFactory.getMobileDeviceService(getApplicationContext()).unregisterDevice(oldRegistrationId);
    }

    @Override
    protected void onRegistrationError(String errorId)  {
        LogUtils.e(TAG, "IGGADMIntentService:onRegistrationError:" + errorId);
    }
}
