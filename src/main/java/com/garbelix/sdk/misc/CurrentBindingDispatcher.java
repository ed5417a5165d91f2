/*
 * Validates and forwards results from a current-binding query handler registered on the proxy to
 * the caller's callback, using PgsAccountRouter's once-only, main-thread delivery.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.garbelix.sdk.account.pgs.GPCPGSAccountProxy;
import com.garbelix.sdk.error.GPCException;

public class CurrentBindingDispatcher extends PgsAccountRouter.ResultDispatcher<GPCPGSAccountProxy.CurrentBindingResult> {
    private final GPCPGSAccountProxy.CurrentBindingCallback callback;

    public CurrentBindingDispatcher(PgsAccountRouter router, String operationName, GPCPGSAccountProxy.CurrentBindingCallback callback) {
        // ResultDispatcher is a non-static inner class of the router, so this qualified super call
        // ties the dispatcher to that router instance.
        router.super(operationName);
        this.callback = callback;
    }

    @Override
    public boolean isValid(GPCPGSAccountProxy.CurrentBindingResult result) {
        // Uses the same rule as the binding check, applied to the player id: an unbound result
        // passes, and a bound one needs a non-empty id.
        return result != null && (!result.hasBound() || !TextUtils.isEmpty(result.getPlayerId()));
    }

    @Override
    public void dispatchComplete(GPCException exception, GPCPGSAccountProxy.CurrentBindingResult result) {
        callback.onComplete(exception, result);
    }
}
