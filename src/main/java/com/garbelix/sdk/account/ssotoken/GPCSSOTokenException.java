/*
 * Wraps a GPCException for SSO token results and passes its checks and printing straight through
 * to it.
 */
package com.garbelix.sdk.account.ssotoken;

import com.garbelix.sdk.error.GPCException;

/**
 * Outcome of a web SSO token request, wrapping the GPCException that describes it.
 */
public class GPCSSOTokenException {
    private final GPCException exception;

    public GPCSSOTokenException(GPCException exception) {
        // A null argument is replaced by the none exception, so the pass-through methods below
        // never dereference null and a null input reads as no error.
        this.exception = exception == null ? GPCException.noneException() : exception;
    }

    public GPCException getException() {
        return exception;
    }

    public boolean isOccurred() {
        return exception.isOccurred();
    }

    public boolean isNone() {
        return exception.isNone();
    }

    public void printReadableUniqueCode() {
        exception.printReadableUniqueCode();
    }
}
