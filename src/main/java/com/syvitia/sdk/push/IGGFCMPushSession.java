/*
 * Keeps one FCM token in LocalStorage, in the store named fcm_push_session_info under the key
 * token.
 */
package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

public class IGGFCMPushSession {
    public static final String FCM_PUSH_SESSION_INFO = "fcm_push_session_info";
    public static final String TOKEN = "token";
    
    private LocalStorage store;

    public IGGFCMPushSession(Context context) {
        store = new LocalStorage(context, FCM_PUSH_SESSION_INFO);
    }

    public String currentToken(){
        return store.readString(TOKEN);
    }

    /**
     * Overwrites any token written earlier.
     */
    public void updateToken(String token) {
        store.writeString(TOKEN, token);
    }
}
