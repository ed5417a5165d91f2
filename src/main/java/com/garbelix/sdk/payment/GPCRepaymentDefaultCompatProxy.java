package com.garbelix.sdk.payment;

import com.garbelix.sdk.account.GPCSessionManager;

public class GPCRepaymentDefaultCompatProxy implements GPCRepaymentCompatProxy {

    /**
     * This needs a current session: with none, currentSession() is null and the call throws.
     */
    @Override
    public String getUserId() {
        // Read from the current session when called, that is, during initialize.
        return GPCSessionManager.sharedInstance().currentSession().getUserId();
    }
}
