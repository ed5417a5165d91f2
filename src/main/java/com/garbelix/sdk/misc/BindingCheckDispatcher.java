/*
 * Validates and forwards results from a PGS binding-check handler registered on the proxy. The
 * router checks success results with isValid and then calls dispatchComplete once, on the main
 * thread.
 */
package com.garbelix.sdk.misc;

import android.text.TextUtils;

import com.garbelix.sdk.account.pgs.GPCPGSAccountProxy;
import com.garbelix.sdk.error.GPCException;

public class BindingCheckDispatcher extends PgsAccountRouter.ResultDispatcher<GPCPGSAccountProxy.BindingCheckResult> {
    private final GPCPGSAccountProxy.BindingCheckCallback callback;

    public BindingCheckDispatcher(PgsAccountRouter router, String operationName, GPCPGSAccountProxy.BindingCheckCallback callback) {
        router.super(operationName);
        this.callback = callback;
    }

    @Override
    public boolean isValid(GPCPGSAccountProxy.BindingCheckResult result) {
        // An unbound result is always valid, but a bound one needs a user id. For example,
        // hasBound true with an id of "" fails validation and the caller gets 117401.
        return result != null && (!result.hasBound() || !TextUtils.isEmpty(result.getBoundUserId()));
    }

    @Override
    public void dispatchComplete(GPCException exception, GPCPGSAccountProxy.BindingCheckResult result) {
        callback.onComplete(exception, result);
    }
}
