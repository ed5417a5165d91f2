/*
 * Checks and forwards the result of an auto-bind handler registered on the proxy. PgsAccountRouter
 * validates the result with isValid, then calls dispatchComplete once on the main thread, which
 * passes it to the caller's callback.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.garbelix.sdk.account.pgs.GPCPGSAccountProxy;
import com.garbelix.sdk.error.GPCException;

public class AutoBindDispatcher extends PgsAccountRouter.ResultDispatcher<GPCPGSAccountProxy.AutoBindResult> {
    private final GPCPGSAccountProxy.AutoBindCallback callback;

    public AutoBindDispatcher(PgsAccountRouter router, String operationName, GPCPGSAccountProxy.AutoBindCallback callback) {
        router.super(operationName);
        this.callback = callback;
    }

    @Override
    public boolean isValid(GPCPGSAccountProxy.AutoBindResult result) {
        // A successful bind counts only if it has a non-empty player id. A null result or an empty
        // id makes the router report 117401 instead.
        return result != null && !TextUtils.isEmpty(result.getPlayerId());
    }

    @Override
    public void dispatchComplete(GPCException exception, GPCPGSAccountProxy.AutoBindResult result) {
        callback.onComplete(exception, result);
    }
}
