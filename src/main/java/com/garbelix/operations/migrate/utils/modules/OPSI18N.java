package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.sdk.i18n.GPCI18NHelper;

/**
 * The Operations SDK's texts follow the game: they are loaded for the game id at init and again
 * whenever the game id changes.
 */
public class OPSI18N implements Module {

    /**
     * Set only in pre-init. Until then it is null, so a game id change is ignored.
     */
    private Context context;

    @Override
    public void onPreInit(Context context, Configuration config) {
        this.context = context;
        // With no configuration, the texts are loaded for a null game id.
        GPCI18NHelper.init(context, config == null ? null : config.getGameId());
    }

    @Override
    public void onGameIdChange(String oldGameId, String gameId) {
        if (context != null) {
            GPCI18NHelper.init(context, gameId);
        }
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String sessionId) {
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
    }

    @Override
    public void onDestroy() {
    }
}
