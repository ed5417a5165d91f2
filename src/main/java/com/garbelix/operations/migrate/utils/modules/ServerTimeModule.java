package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.sdk.GPCConfigurationManager;

/**
 * The core SDK's server time (one per process). When the core SDK runs its own module list with
 * it, the core drives it; otherwise the Operations SDK's module list does.
 */
public class ServerTimeModule implements Module {

    /**
     * One wrapper per process; the work is always done by the core's own singleton.
     */
    private static ServerTimeModule sInstance;

    public static synchronized ServerTimeModule sharedInstance() {
        if (sInstance == null) {
            sInstance = new ServerTimeModule();
        }
        return sInstance;
    }

    private static com.garbelix.sdk.utils.modules.ServerTimeModule target() {
        return com.garbelix.sdk.utils.modules.ServerTimeModule.sharedInstance();
    }

    /**
     * Checked on every callback. While the core's module list holds its server time module, the
     * core calls it already, and forwarding as well would run each callback twice.
     */
    private static boolean drivenByCore() {
        return com.garbelix.sdk.utils.modules.ModulesManager.module(com.garbelix.sdk.utils.modules.ServerTimeModule.class) != null;
    }

    @Override
    public void onPreInit(Context context, Configuration config) {
        if (!drivenByCore()) {
            target().onPreInit(context, GPCConfigurationManager.sharedInstance().configuration());
        }
    }

    @Override
    public void onAsyncInit() {
        if (!drivenByCore()) {
            target().onAsyncInit();
        }
    }

    @Override
    public void onInitFinish() {
        if (!drivenByCore()) {
            target().onInitFinish();
        }
    }

    @Override
    public void onGameIdChange(String oldGameId, String gameId) {
        if (!drivenByCore()) {
            target().onGameIdChange(oldGameId, gameId);
        }
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String sessionId) {
        if (!drivenByCore()) {
            target().onSessionIdChange(oldSessionId, sessionId);
        }
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
        if (!drivenByCore()) {
            // The core has no IGX id; its user id stands for it.
            target().onUserIdChange(oldIGXId, igxId);
        }
    }

    @Override
    public void onDestroy() {
        if (!drivenByCore()) {
            target().onDestroy();
        }
    }
}
