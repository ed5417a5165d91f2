package com.garbelix.sdk.kit;

import android.app.Application;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.kit.stub.Stub;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stubs of one Kungfu instance and the feature instances it hands out.
 */
public class StubHost {
    public static final String TAG = "StubHost";

    /**
     * List order sets the callback order: the config store and the temp log dir first, because
     * LogUploadStub reads both.
     */
    public List<Stub> stubs = new ArrayList<Stub>();
    public Application application;
    public Modules modules;

    /**
     * ConfigStore and LogTempStore come from getInstance, while the other two stubs are created
     * for each host.
     */
    public StubHost() {
        stubs.add(ConfigStore.getInstance());
        stubs.add(LogTempStore.getInstance());
        stubs.add(new LogUploadStub());
        stubs.add(new PushStub());
    }

    /**
     * Each attach builds a new Modules, which drops any instances handed out before.
     */
    public void attach(Application application) {
        this.application = application;
        this.modules = new Modules(application);
        for (Stub stub : stubs) {
            stub.onCreate(this, application);
        }
    }

    public void startup(GPCConfigurationProvider provider) {
        for (Stub stub : stubs) {
            stub.onStartUp(provider);
        }
    }

    /**
     * Stubs are destroyed before the instances are cleared. modules is null if attach never ran.
     */
    public void release() {
        LogUtils.d(TAG, "release");
        for (Stub stub : stubs) {
            stub.onDestroy();
        }
        if (null != modules) {
            modules.clear();
        }
    }

    public Modules getModules() {
        return modules;
    }
}
