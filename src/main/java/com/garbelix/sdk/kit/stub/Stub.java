package com.garbelix.sdk.kit.stub;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.kit.StubHost;

public interface Stub {
    /**
     * Called by the host when it is attached, before onStartUp; receives the host and the
     * application context.
     */
    void onCreate(StubHost host, Context context);

    /**
     * Receives the provider given to StubHost.startup, in the host's stub order.
     */
    void onStartUp(GPCConfigurationProvider provider);

    void onDestroy();
}
