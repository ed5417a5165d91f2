package com.syvitia.sdk.payment.service.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.service.bean.IGGNotifySubscriptionResult;
import com.syvitia.sdk.payment.service.bean.IGGRequestRetryProfile;

/**
 * Receives the result of a subscription notification, together with the subscription information
 * it was made for.
 */
public interface IGGSubscriptionNotifiedListener {
    /**
     * Called when the subscription notification finished.
     *
     * @param error error which occurs during notification.
     * @param subscriptionNotifyResult notify subscription result
     * @param subscriptionInfo subscription information.
     */
    void onResult(IGGException error, IGGNotifySubscriptionResult subscriptionNotifyResult, IGGRequestRetryProfile subscriptionInfo);
}
