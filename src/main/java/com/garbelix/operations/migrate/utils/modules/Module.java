package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;

/**
 * A part of the Operations SDK that ModulesManager runs through the SDK lifecycle, in
 * registration order.
 */
public interface Module {

    /**
     * config may be null: OPSI18N and FamilyUrlManager both allow for it.
     */
    void onPreInit(Context context, Configuration config);

    void onAsyncInit();

    void onInitFinish();

    void onGameIdChange(String oldGameId, String gameId);

    void onSessionIdChange(String oldSessionId, String sessionId);

    void onIGXIdChange(String oldIGXId, String igxId);

    void onDestroy();
}
