/*
 * Stub base that holds the owning MainStub from onCreate until onDestroy; onStartUp is left to
 * subclasses.
 */
package com.syvitia.sdk.framework.stub;

import android.content.Context;

public abstract class BaseStub implements Stub {

    protected MainStub mainStub;

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        this.mainStub = mainStub;
    }

    @Override
    public void onDestroy() {
        mainStub = null;
    }
}
