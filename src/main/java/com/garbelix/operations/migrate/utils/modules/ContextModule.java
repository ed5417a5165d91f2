package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.sdk.GPCConfigurationManager;

/**
 * The core SDK's context module, run by the Operations SDK's module
 * list. Pre-init passes the core's configuration; the IGX id is the core's user id.
 */
public class ContextModule extends com.garbelix.sdk.utils.modules.ContextModule implements Module {

    /**
     * The config argument is ignored; the core's shared configuration is passed instead.
     */
    @Override
    public void onPreInit(Context context, Configuration config) {
        onPreInit(context, GPCConfigurationManager.sharedInstance().configuration());
    }

    /**
     * The other lifecycle callbacks are inherited from the core superclass.
     */
    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
        onUserIdChange(oldIGXId, igxId);
    }
}
