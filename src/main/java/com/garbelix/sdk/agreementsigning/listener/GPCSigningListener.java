package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Result of a signing or consent submission; success is a none exception.
 */
public interface GPCSigningListener {
    /**
     * Non-null even on success; call isOccurred to tell a failure apart.
     */
    void onSigned(GPCException exception);
}
