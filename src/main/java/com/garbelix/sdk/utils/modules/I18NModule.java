package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.i18n.GPCI18NHelper;

/**
 * Loads the SDK texts for the game: the language follows the game id, so they are loaded again
 * when it changes.
 */
public class I18NModule implements Module {

    private Context context;

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        this.context = context;
        // A null configuration passes a null game id to init.
        GPCI18NHelper.init(context, configuration == null ? null : configuration.getGameId());
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
        // Reuses the context saved at pre-init. A game id change before pre-init passes a null
        // context.
        GPCI18NHelper.init(context, newValue);
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onUserIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {
    }
}
