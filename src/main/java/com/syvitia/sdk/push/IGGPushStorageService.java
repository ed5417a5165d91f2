package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * Stores the push message handling flag in local storage
 */
public class IGGPushStorageService {

    /**
     * Declared as a key name but never read here; the constructor opens the store under a
     * different name, so the two must not be assumed equal.
     */
    public static final String storagePushName = "igg_push_storage_message";
    private LocalStorage storage;

    public IGGPushStorageService(Context context) {
        storage = new LocalStorage(context, "getui_push_message");
    }

    /**
     * Whether received messages are handled by custom code
     *
     * @return the stored custom handling flag
     */
    public boolean isCustomHandleMessage() {
        // Returns whatever the store yields for a missing key when the flag was never written.
        return this.storage.readBoolean("pushMessageHandleFlag");
    }

    /**
     * Sets whether received messages are handled by custom code
     *
     * @param flag the custom handling flag to store
     */
    public synchronized void setCustomHandleMessageFlag(boolean flag) {
        storage.writeBoolean("pushMessageHandleFlag", flag);
    }
}
