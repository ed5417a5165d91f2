/*
 * Process-wide singleton that supplies the temporary log directory, a fixed subfolder under the
 * path module's temp directory. The hasCreate flag only records whether onCreate has run since the
 * last onDestroy.
 */
package com.syvitia.sdk.framework.stub;

import android.content.Context;

import com.syvitia.sdk.IGGConfigurationProvider;
import com.syvitia.sdk.utils.modules.ModulesManager;

public class PathStub extends BaseStub {

    private static PathStub instance;

    private boolean hasCreate = false;

    private PathStub() {

    }

    public synchronized static PathStub sharedInstance() {
        if (instance == null) {
            instance = new PathStub();
        }
        return instance;
    }

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        super.onCreate(mainStub, context);
        if (!hasCreate) {
            hasCreate = true;
        }
    }

    @Override
    public void onDestroy() {
        hasCreate = false;
    }

    public String getTempLogDir() {
        // This path is recomputed on each call; for example, a temp dir of /data/tmp gives
        // /data/tmp/kunfu-log-temp.
        return ModulesManager.pathModule().getTempDir() + "/" + "kunfu-log-temp";
    }

    @Override
    public void onStartUp(IGGConfigurationProvider config) {

    }

}
