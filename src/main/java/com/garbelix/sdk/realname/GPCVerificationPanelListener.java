package com.garbelix.sdk.realname;

import com.garbelix.sdk.error.GPCException;

/**
 * @see com.garbelix.sdk.realname.helper.RealNameVerification#showPanel(android.content.Context, GPCVerificationPanelListener)
 */
public interface GPCVerificationPanelListener {

    /**
     * Callback of closing the verification panel
     */
    void onClose();

    /**
     * Error callback
     *
     * @param error Error exception
     */
    void onError(GPCException error);
}
