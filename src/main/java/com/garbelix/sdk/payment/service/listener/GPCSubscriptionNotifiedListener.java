package com.garbelix.sdk.payment.service.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.service.bean.GPCNotifySubscriptionResult;
import com.syvitia.sdk.payment.service.bean.IGGRequestRetryProfile;

/**
 * Receives the gateway's answer to a subscription purchase; the result always carries a state.
 */
public interface GPCSubscriptionNotifiedListener {
    /**
     * Test result.isSuccess() rather than state, so that FAIL and a null state read the same.
     */
    void onResult(GPCException exception, GPCNotifySubscriptionResult result, IGGRequestRetryProfile retryProfile);
}
