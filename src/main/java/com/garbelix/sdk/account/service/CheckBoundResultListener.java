package com.garbelix.sdk.account.service;

import com.garbelix.sdk.error.GPCException;

import java.util.List;

/**
 * Result of a binding profile request: each bound account as its JSON text.
 */
public interface CheckBoundResultListener {
    /**
     * The entries are unparsed JSON texts, and each receiver parses them itself.
     */
    void onComplete(GPCException exception, List<String> boundResult);
}
