/*
 * Singleton that supplies the scratch directory used to stage log files before upload, and tracks
 * through its created flag whether onCreate has run since the last onDestroy.
 */
package com.garbelix.sdk.kit;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.utils.modules.ModulesManager;

public class LogTempStore extends StubBase{

    public static LogTempStore instance;

    public boolean created = false;
    public static synchronized LogTempStore getInstance() {
        if (instance == null) {
            instance = new LogTempStore();
        }
        return instance;
    }

    /**
     * Built on each call from the path module's temp directory; e.g. a temp dir of /t yields
     * /t/kunfu-log-temp.
     */
    public String getTempLogDir() {
        return ModulesManager.pathModule().getTempDir() + "/kunfu-log-temp";
    }

    @Override
    public void onStartUp(GPCConfigurationProvider provider) {

    }

    @Override
    public void onCreate(StubHost host, Context context) {
        super.onCreate(host, context);
        if (created) {
            return;
        }
        created = true;
    }

    /**
     * Resets created so the next onCreate gets past its guard; unlike onCreate, it does not call
     * the superclass.
     */
    @Override
    public void onDestroy() {
        created = false;
    }
}
