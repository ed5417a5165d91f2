package com.garbelix.sdk.payment.service.listener;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.sdk.payment.service.bean.IGGRequestRetryProfile;

/**
 * Receives the gateway's is_available of a subscription item: true when the subscription is
 * available to (held by) the user.
 */
public interface GPCSubscriptionAvailableListener {
    /**
     * Check exception before isAvailable, because a boolean alone cannot tell a failed call from
     * an unavailable subscription.
     */
    void onResult(GPCException exception, boolean isAvailable, IGGRequestRetryProfile retryProfile);
}
