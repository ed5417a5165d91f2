package com.garbelix.operations.migrate.utils.modules.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.utils.modules.cache.ICache;

/**
 * The core SDK's caches, run by the Operations SDK's module list, plus the notice hub's. Pre-init
 * passes the core's configuration; the IGX id is the core's user id.
 */
public class CacheModule extends com.garbelix.sdk.utils.modules.cache.CacheModule implements Module {

    private static final String NOTICE_HUB_UPDATE_CACHE = "ops_notice_hub_update_cache";

    /**
     * Set in pre-init. Calling createNoticeHubUpdateCache before then throws NullPointerException.
     */
    private Context context;

    @Override
    public void onPreInit(Context context, Configuration config) {
        this.context = context;
        onPreInit(context, GPCConfigurationManager.sharedInstance().configuration());
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
        onUserIdChange(oldIGXId, igxId);
    }

    /**
     * The last unread counts of each game and user.
     */
    public ICache createNoticeHubUpdateCache() {
        final SharedPreferences preferences = context.getSharedPreferences(NOTICE_HUB_UPDATE_CACHE, Context.MODE_PRIVATE);
        return new ICache() {
            @Override
            public String read(String key) {
                // A missing key reads as an empty string, never null.
                return preferences.getString(key, "");
            }

            @Override
            public void write(String key, String value) {
                // apply writes to disk in the background, but read sees the new value at once.
                preferences.edit().putString(key, value).apply();
            }
        };
    }
}
