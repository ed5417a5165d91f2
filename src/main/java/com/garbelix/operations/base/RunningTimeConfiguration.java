package com.garbelix.operations.base;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.Module;

/**
 * Switches the game sets at run time. They outlive a re-init, since the game sets them before
 * init and expects them to stay.
 */
public class RunningTimeConfiguration implements Module {

    /**
     * Created lazily by getInstance and never reset, so the switches outlive the module lifecycle.
     */
    private static RunningTimeConfiguration sInstance;

    /**
     * Pick media through the system picker (an Intent) instead of the SDK's selector screen.
     */
    public boolean isIntentModel = false;

    /**
     * Open the ticket service as the in-game dialog instead of its own screen.
     */
    public boolean isTSHDialogModel = false;

    /**
     * Synchronized so concurrent first callers share one instance.
     */
    public static synchronized RunningTimeConfiguration getInstance() {
        if (sInstance == null) {
            sInstance = new RunningTimeConfiguration();
        }
        return sInstance;
    }

    @Override
    public void onPreInit(Context context, Configuration config) {
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onGameIdChange(String oldGameId, String gameId) {
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String sessionId) {
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
    }

    /**
     * Left empty on purpose: destroy must not reset the switches the game set before init.
     */
    @Override
    public void onDestroy() {
    }
}
