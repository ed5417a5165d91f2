package com.garbelix.sdk.eventcollection;

import android.text.TextUtils;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

/**
 * Gates the log and unmanaged collectors behind an unlock code derived from the game id.
 */
public class GPCExperimentalEventCollection {

    private static final String TAG = "GPCExperimentalEventCollection";
    protected static final String SALT = "SALT_PLACEHOLDER";

    private GPCUnmanagedEventCollector unmanagedEventCollector = null;
    private GPCLogCollector logCollector;

    /**
     * Starts locked. Only a matching unlock() clears it, and nothing sets it back.
     */
    private boolean isLocked;

    public GPCExperimentalEventCollection() {
        // A collector with a null client is assigned first, so the field is never null when the
        // event hub is absent.
        logCollector = new GPCLogCollector(null);
        isLocked = true;
        if (ModulesManager.eventHub() != null) {
            logCollector = new GPCLogCollector(ModulesManager.eventHub().getExperimentalClient());
        }
    }

    /**
     * Get log collector.
     *
     * @return GPCLogCollector
     * @throws Exception if the collection has not been unlocked
     */
    public GPCLogCollector logCollector() throws Exception {
        if (isLocked) {
            LogUtils.e(TAG, "need to unlock!");
            throw new Exception("need to unlock!");
        } else {
            return logCollector;
        }
    }

    public void purgeBuffer() {
        ModulesManager.eventHub().purgeBuffer();
    }

    /**
     * Set a compatibility proxy on the event hub.
     *
     * @param proxy GPCEventCollectionCompatProxy compatProxy
     */
    public void setCompatProxy(GPCEventCollectionCompatProxy proxy) {
        ModulesManager.eventHub().setProxy(proxy);
    }

    /**
     * Unlock experimental features using unlock code
     *
     * @param unlockCode code derived from the game id
     */
    public void unlock(int unlockCode) {
        try {
            String gameId = ModulesManager.eventHub().getProxy().getGameId();
            if (!TextUtils.isEmpty(gameId)) {
                // Ids shorter than four characters throw here. The exception is caught below and
                // the collection stays locked.
                String subGameId = gameId.substring(0, 4);
                // expected code: "f" + first four hex digits of MD5(first four chars of game id + salt), read as hex
                if (unlockCode == Integer.parseInt("f" + (new MD5()).getMD5ofStr(subGameId + SALT).substring(0, 4), 16)) {
                    LogUtils.d(TAG, "unlock");
                    isLocked = false;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * Get unmanaged event collector.
     *
     * @return GPCUnmanagedEventCollector
     * @throws Exception if the collection has not been unlocked
     */
    public GPCUnmanagedEventCollector unmanagedEventCollector() throws Exception {
        if (isLocked) {
            LogUtils.e(TAG, "need to unlock!");
            throw new Exception("need to unlock!");
        } else {
            if (ModulesManager.eventHub().getGameClient() == null) {
                LogUtils.w(TAG, "Event Collection is not ready yet.");
            }
            // Created once and then reused. It is created even when the game client is not ready,
            // which only logs a warning.
            if (unmanagedEventCollector == null) {
                unmanagedEventCollector = new GPCUnmanagedEventCollector(ModulesManager.eventHub().getExperimentalClient());
            }
            return unmanagedEventCollector;
        }
    }
}
