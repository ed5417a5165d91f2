package com.garbelix.operations.migrate.service.helper.prefixengine;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.sdk.GPCConfigurationManager;

/**
 * The core SDK's service URL builder module, run by the Operations SDK's module
 * list. Pre-init passes the core's configuration; the IGX id is the core's user id.
 */
public class ServiceURLBuilderManager extends com.garbelix.sdk.service.helper.prefixengine.ServiceURLBuilderManager implements Module {

    /**
     * The config argument is ignored; the module reads the core's shared configuration, not the
     * Operations one.
     */
    @Override
    public void onPreInit(Context context, Configuration config) {
        onPreInit(context, GPCConfigurationManager.sharedInstance().configuration());
    }

    /**
     * The other lifecycle callbacks are inherited unchanged from the core superclass.
     */
    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
        onUserIdChange(oldIGXId, igxId);
    }
}
