/*
 * Callbacks for when a verification panel is shown and when it is closed.
 */
package com.garbelix.sdk.agreementsigning.listener;

public interface GPCCOPPAVerificationPanelListener {

    void onClosed();

    void onShow();
}
