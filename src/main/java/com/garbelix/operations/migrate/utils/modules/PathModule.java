package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;
import com.garbelix.sdk.GPCConfigurationManager;

import java.io.File;

/**
 * The core SDK's path module, run by the Operations SDK's module list, plus the folder of the
 * resource storage's files. Pre-init passes the core's configuration; the IGX id is the core's
 * user id.
 */
public class PathModule extends com.garbelix.sdk.utils.modules.PathModule implements Module {

    /**
     * The config argument is ignored; the core's shared configuration is passed on.
     */
    @Override
    public void onPreInit(Context context, Configuration config) {
        onPreInit(context, GPCConfigurationManager.sharedInstance().configuration());
    }

    @Override
    public void onIGXIdChange(String oldIGXId, String igxId) {
        onUserIdChange(oldIGXId, igxId);
    }

    /**
     * Folder of the cropped, copied and downloaded resource files; made when missing.
     */
    public String getResourceStorageMediaPath() {
        // Lives under the app's private files folder, so it needs no storage permission and is
        // removed with the app.
        File dir = new File(ModulesManager.getContext().getFilesDir(), "ops_resource_storage");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
