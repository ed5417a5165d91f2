/*
 * Forwards the result of a manual-bind handler registered on the proxy to the caller, after the
 * router's validation and its once-only, main-thread delivery.
 */
package com.garbelix.sdk.misc;

import com.garbelix.sdk.account.pgs.GPCPGSAccountProxy;
import com.garbelix.sdk.error.GPCException;

public class ManualBindDispatcher extends PgsAccountRouter.ResultDispatcher<GPCPGSAccountProxy.ManualBindResult> {
    private final GPCPGSAccountProxy.ManualBindCallback callback;

    public ManualBindDispatcher(PgsAccountRouter router, String operationName, GPCPGSAccountProxy.ManualBindCallback callback) {
        router.super(operationName);
        this.callback = callback;
    }

    @Override
    public boolean isValid(GPCPGSAccountProxy.ManualBindResult result) {
        // Any non-null result passes, and its info string is not inspected, so an empty info is
        // accepted.
        return result != null;
    }

    @Override
    public void dispatchComplete(GPCException exception, GPCPGSAccountProxy.ManualBindResult result) {
        callback.onComplete(exception, result);
    }
}
