package com.garbelix.operations.migrate.utils.modules.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.Module;

/**
 * Hands out the SDK's persistent caches, each in its own preferences file.
 */
public class CacheModule implements Module {

    private static final String NOTICE_HUB_UPDATE_CACHE = "ops_notice_hub_update_cache";

    private Context context;

    @Override
    public void onPreInit(Context context, Configuration config) {
        this.context = context;
    }

    /**
     * The last unread counts of each game and user.
     */
    public ICache createNoticeHubUpdateCache() {
        return new PreferencesCache(context.getSharedPreferences(NOTICE_HUB_UPDATE_CACHE, Context.MODE_PRIVATE));
    }

    private static class PreferencesCache implements ICache {
        private final SharedPreferences preferences;

        PreferencesCache(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        @Override
        public String read(String key) {
            return preferences.getString(key, null);
        }

        @Override
        public void write(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }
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

    @Override
    public void onDestroy() {
    }
}
