package com.garbelix.operations.migrate;

import android.content.Context;

import com.garbelix.operations.migrate.utils.modules.Module;

/**
 * Holds the configuration of the current init; before any init it is an empty configuration, so
 * configuration() is never null.
 */
public class ConfigurationManager implements Module {

    private static ConfigurationManager sInstance;

    /**
     * Never null: setConfiguration and onDestroy both swap in an empty configuration instead.
     */
    private Configuration configuration = new Configuration();

    public static synchronized ConfigurationManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new ConfigurationManager();
        }
        return sInstance;
    }

    public Configuration configuration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        // Null is replaced by an empty configuration so configuration() stays non-null.
        this.configuration = configuration == null ? new Configuration() : configuration;
    }

    @Override
    public void onPreInit(Context context, Configuration config) {
        // Each init replaces the whole configuration of the previous one.
        setConfiguration(config);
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
     * The next init starts from an empty configuration again.
     */
    @Override
    public void onDestroy() {
        configuration = new Configuration();
    }
}
