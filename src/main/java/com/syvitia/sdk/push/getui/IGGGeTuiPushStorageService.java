/*
 * Wraps a LocalStorage named "getui_push_message" that holds three strings under the keys "iggId",
 * "regId" and "gameId"; every instance opened with that name shares the stored values. The setters
 * are synchronized on each instance only, so writes made through separate instances are not
 * serialized against each other.
 */
package com.syvitia.sdk.push.getui;

import android.content.Context;

import com.syvitia.util.LocalStorage;

public class IGGGeTuiPushStorageService {
    public final static String storagePushName = "getui_push_message";
    private LocalStorage storage;

    public IGGGeTuiPushStorageService(Context context) {
        storage = new LocalStorage(context, storagePushName);
    }

    public String currentIGGId() {
        return storage.readString("iggId");
    }

    public synchronized void setIGGId(String iggId) {
        if (iggId == null) {
            // A null IGG id or regId is stored as an empty string; setGameId has no such
            // substitution and passes its argument straight to the store.
            iggId = "";
        }
        storage.writeString("iggId", iggId);
    }

    public String currentRegId() {
        return storage.readString("regId");
    }

    public synchronized void setRegId(String regId) {
        if (regId == null) {
            regId = "";
        }
        storage.writeString("regId", regId);
    }

    public String currentGameId() {
        return storage.readString("gameId");
    }

    public synchronized void setGameId(String gameId) {
        storage.writeString("gameId", gameId);
    }
}
