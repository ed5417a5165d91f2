/*
 * Keeps the host given to onCreate and clears it in onDestroy, for subclasses that call these
 * super methods.
 */
package com.garbelix.sdk.kit;

import android.content.Context;

import com.garbelix.sdk.kit.stub.Stub;

public abstract class StubBase implements Stub {
    public StubHost host;

    @Override
    public void onCreate(StubHost host, Context context) {
        this.host = host;
    }

    @Override
    public void onDestroy() {
        this.host = null;
    }
}
