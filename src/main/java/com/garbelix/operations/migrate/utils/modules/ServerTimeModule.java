package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.sdk.GPCConfigurationManager;

/**
 * The core SDK's server time module, run by the Operations SDK's module
 * list. Pre-init passes the core's configuration; the IGX id is the core's user id.
 */
public class ServerTimeModule extends com.garbelix.sdk.utils.modules.ServerTimeModule implements Module {

    private static ServerTimeModule sInstance;

    public static synchronized ServerTimeModule sharedInstance() {
        if (sInstance == null) {
            sInstance = new ServerTimeModule();
        }
        return sInstance;
    }

    @Override
    public void onPreInit(Context context, Configuration config) {
        onPreInit(context, GPCConfigurationManager.sharedInstance().configuration());
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
        onUserIdChange(oldIGXId, igxId);
    }
}
