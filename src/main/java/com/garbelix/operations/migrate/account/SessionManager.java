package com.garbelix.operations.migrate.account;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;

/**
 * The core SDK's sessions (GPCSessionManager, one per process). When the core SDK runs its own
 * module list with it, the core drives it; otherwise the Operations SDK's module list does.
 */
public class SessionManager implements Module {

    private static SessionManager sInstance;

    public static synchronized SessionManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new SessionManager();
        }
        return sInstance;
    }

    /**
     * Always the core's single instance; this class only forwards to it.
     */
    private static GPCSessionManager target() {
        return GPCSessionManager.sharedInstance();
    }

    private static boolean drivenByCore() {
        // Checked on every call, so whichever list holds the core module decides, and no hook runs
        // twice.
        return com.garbelix.sdk.utils.modules.ModulesManager.module(GPCSessionManager.class) != null;
    }

    @Override
    public void onPreInit(Context context, Configuration config) {
        if (!drivenByCore()) {
            // Given the core SDK's configuration, not the Operations Configuration passed in.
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
            // The IGX id change is forwarded as the core's user id change.
            target().onUserIdChange(oldIGXId, igxId);
        }
    }

    @Override
    public void onDestroy() {
        if (!drivenByCore()) {
            // Destroyed here only when the core is not driving it, so the core's own list keeps
            // its instance.
            target().onDestroy();
        }
    }
}
