/*
 * Stand-in for Amazon Device Messaging's ADM client (com.amazon.device.messaging; Amazon's own
 * download, not Maven Central). Only the members this project calls. ADM is there only on a
 * device whose system offers the com.amazon.device.messaging library; registering asks that
 * system service, which answers through the app's ADMMessageHandlerBase. The registration id
 * that handler receives is kept in the app's preferences.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public class ADM {

    static final String ADM_LIBRARY = "com.amazon.device.messaging";
    static final String PREFS = "com.amazon.device.messaging";
    static final String KEY_REGISTRATION_ID = "registration_id";

    private static final String ACTION_REGISTER = "com.amazon.device.messaging.intent.REGISTER";
    private static final String ACTION_UNREGISTER = "com.amazon.device.messaging.intent.UNREGISTER";

    private final Context mContext;

    public ADM(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isSupported() {
        String[] libraries = mContext.getPackageManager().getSystemSharedLibraryNames();
        return libraries != null && Arrays.asList(libraries).contains(ADM_LIBRARY);
    }

    public String getRegistrationId() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, null);
    }

    public void startRegister() {
        sendToAdm(ACTION_REGISTER);
    }

    public void startUnregister() {
        sendToAdm(ACTION_UNREGISTER);
    }

    private void sendToAdm(String action) {
        mContext.startService(new Intent(action).setPackage(ADM_LIBRARY)
                .putExtra("app", mContext.getPackageName()));
    }
}
