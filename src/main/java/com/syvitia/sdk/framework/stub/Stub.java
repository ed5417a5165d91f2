/*
 * Lifecycle contract for each stub; MainStub calls onCreate, onStartUp and onDestroy on every
 * registered stub.
 */
package com.syvitia.sdk.framework.stub;

import android.content.Context;

import com.syvitia.sdk.IGGConfigurationProvider;

public interface Stub {

    void onCreate(MainStub mainStub, Context context);

    void onDestroy();

    void onStartUp(IGGConfigurationProvider config);

}
