package com.garbelix.sdk.accountmanagementguideline;

import com.garbelix.sdk.account.GPCSession;

/**
 * Set on the guideline to hear when the session has expired.
 */
public interface GPCAccountManagementGuidelineDelegate {
    /**
     * Receives the session that expired.
     */
    void onSessionExpired(GPCSession session);
}
