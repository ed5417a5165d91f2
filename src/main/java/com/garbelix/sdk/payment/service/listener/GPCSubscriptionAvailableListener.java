package com.garbelix.sdk.payment.service.listener;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.sdk.payment.service.bean.IGGRequestRetryProfile;

/**
 * Receives whether the subscription item may be bought by the user.
 */
public interface GPCSubscriptionAvailableListener {
    void onResult(GPCException exception, boolean isAvailable, IGGRequestRetryProfile retryProfile);
}
