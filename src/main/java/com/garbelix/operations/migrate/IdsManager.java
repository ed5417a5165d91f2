package com.garbelix.operations.migrate;

import android.content.Context;

import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCIdsManager;

/**
 * The device ids are the core SDK's (GPCIdsManager, one per process). The Operations SDK's module
 * list initialises them only when the core has not, passes id changes on, and leaves their
 * teardown to the core.
 */
public class IdsManager implements Module {

    private static IdsManager sInstance;

    public static synchronized IdsManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new IdsManager();
        }
        return sInstance;
    }

    public String getUIID() {
        return GPCIdsManager.sharedInstance().getUIID();
    }

    @Override
    public void onPreInit(Context context, Configuration config) {
        if (!GPCIdsManager.sharedInstance().isHasInited()) {
            GPCIdsManager.sharedInstance().onPreInit(context, GPCConfigurationManager.sharedInstance().configuration());
        }
    }

    @Override
    public void onAsyncInit() {
        if (!GPCIdsManager.sharedInstance().isHasInited()) {
            GPCIdsManager.sharedInstance().onAsyncInit();
        }
    }

    @Override
    public void onInitFinish() {
        GPCIdsManager.sharedInstance().onInitFinish();
    }

    @Override
    public void onGameIdChange(String oldGameId, String gameId) {
        GPCIdsManager.sharedInstance().onGameIdChange(oldGameId, gameId);
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String sessionId) {
        GPCIdsManager.sharedInstance().onSessionIdChange(oldSessionId, sessionId);
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
        GPCIdsManager.sharedInstance().onUserIdChange(oldIGXId, igxId);
    }

    @Override
    public void onDestroy() {
    }
}
