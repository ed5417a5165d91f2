/*
 * Dispatcher used by PgsAccountRouter.newDispatcher for the login, device-login and
 * create-and-login handlers; it forwards the session to the caller.
 */
package com.garbelix.sdk.misc;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.pgs.GPCPGSAccountProxy;
import com.garbelix.sdk.error.GPCException;

public class SessionDispatcher extends PgsAccountRouter.ResultDispatcher<GPCSession> {
    private final GPCPGSAccountProxy.SessionCallback callback;

    public SessionDispatcher(PgsAccountRouter router, String tag, GPCPGSAccountProxy.SessionCallback callback) {
        router.super(tag);
        this.callback = callback;
    }

    @Override
    public boolean isValid(GPCSession result) {
        // The router turns a success that has no session into error 117401.
        return result != null;
    }

    @Override
    public void dispatchComplete(GPCException exception, GPCSession result) {
        callback.onComplete(exception, result);
    }
}
