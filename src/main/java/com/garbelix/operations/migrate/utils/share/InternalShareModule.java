package com.garbelix.operations.migrate.utils.share;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.utils.modules.Module;
import com.garbelix.sdk.GPCConfigurationManager;

/**
 * The core SDK's picture sharing, run by the Operations SDK's module list. Pre-init passes the
 * core's configuration; the IGX id is the core's user id.
 */
public class InternalShareModule extends com.garbelix.sdk.utils.modules.share.InternalShareModule implements Module {

    /**
     * The config argument is ignored; the core's shared configuration is passed on.
     */
    @Override
    public void onPreInit(Context context, Configuration config) {
        onPreInit(context, GPCConfigurationManager.sharedInstance().configuration());
    }

    /**
     * The remaining lifecycle callbacks come from the core superclass.
     */
    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
        onUserIdChange(oldIGXId, igxId);
    }
}
