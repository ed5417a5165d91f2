/*
 * Receives Firebase Cloud Messaging callbacks. A data message is copied into an Intent whose
 * extras carry only the msg, m_qid, m_display and m_crm fields, and is handed to the handler that
 * the concrete subclass supplies. A message with no data payload is only logged. A new token is
 * sent straight to the device service as an FCM registration.
 */
package com.syvitia.sdk.push;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.sdk.push.bean.PushType;
import com.syvitia.sdk.push.service.MobileDeviceService;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.util.LogUtils;

import java.util.Map;

public abstract class IGGFCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d(TAG, "From: " + remoteMessage.getFrom());
        
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.d(TAG, "Message data payload: " + remoteMessage.getData());
            
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            Map<String, String> data = remoteMessage.getData();
            // A key missing from the payload puts a null value in the bundle; data keys other than
            // these four are dropped.
            bundle.putString("msg", data.get("msg"));
            bundle.putString("m_qid", data.get("m_qid"));
            bundle.putString("m_display", data.get("m_display"));
            bundle.putString("m_crm", data.get("m_crm"));
            intent.putExtras(bundle);
        	
        	IGGPushMessageHandler handler = getIGGPushMessageHandler();
            // With a null handler the message is dropped without notice.
            if (handler != null) {
            	handler.handle(intent);
            }
        }

    }

    public abstract IGGPushMessageHandler getIGGPushMessageHandler();

    /*
    This method is called if the ID ever changes which should be rare.
     */
    @Override
    public void onNewToken(@NonNull String refreshedToken) {
        super.onNewToken(refreshedToken);
        LogUtils.d(TAG, "onNewToken");

        // Registers with only the type and token, unlike the five-argument call in the base class,
        // so no IGG ID, ADID or game ID is sent from here.
        MobileDeviceService service = MiscFactory.getMobileDeviceService(getApplicationContext());
        service.register(PushType.FCM.toString(), refreshedToken);
    }
}
