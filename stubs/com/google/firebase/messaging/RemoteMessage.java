/*
 * Stand-in for firebase-messaging's RemoteMessage (Google's repository only): a message read
 * from the extras of the intent that delivered it. Only the members this project calls.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : bundle;
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    /** The data payload: every extra except the ones FCM reserves for itself. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
