/*
 * Stand-in for Amazon Device Messaging's ADMMessageHandlerBase (com.amazon.device.messaging;
 * Amazon's own download, not Maven Central): the app's intent service that the ADM system
 * service starts with registration results and messages; it keeps the registration id and hands
 * each intent to the matching callback.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";

    protected ADMMessageHandlerBase(String name) {
        super(name);
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            String registrationId = intent.getStringExtra(ADM.KEY_REGISTRATION_ID);
            if (error != null) {
                onRegistrationError(error);
            } else if (unregistered != null) {
                storeRegistrationId(null);
                onUnregistered(unregistered);
            } else if (registrationId != null) {
                storeRegistrationId(registrationId);
                onRegistered(registrationId);
            }
        }
    }

    private void storeRegistrationId(String registrationId) {
        getSharedPreferences(ADM.PREFS, Context.MODE_PRIVATE).edit()
                .putString(ADM.KEY_REGISTRATION_ID, registrationId).apply();
    }
}
