package com.garbelix.sdk.agreementsigning.auth;

/**
 * Callbacks for the guardian verification panel's lifecycle.
 */
public interface GPCGuardianVerificationPanelListener {

    /**
     * Lifecycle only; neither callback carries the verification result.
     */
    void onShow();

    void onClosed();
}
