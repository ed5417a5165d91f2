package com.syvitia.sdk.payment.service.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.service.bean.IGGRequestRetryProfile;

/**
 * Receives the result of a subscription status fetch; shouldNotify tells the caller whether a
 * notification step should follow.
 */
public interface IGGSubscriptionAvailableListener {
    /**
     * Called after the subscription information is fetched.
     *
     * @param error error which occurs during subscription status fetching.
     * @param shouldNotify whether a notification is needed
     * @param subscriptionInfo subscription information.
     */
    void onResult(IGGException error, boolean shouldNotify, IGGRequestRetryProfile subscriptionInfo);
}
