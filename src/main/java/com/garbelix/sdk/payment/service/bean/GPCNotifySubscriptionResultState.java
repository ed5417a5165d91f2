package com.garbelix.sdk.payment.service.bean;

/**
 * The state of a subscription notified to the gateway.
 */
public enum GPCNotifySubscriptionResultState {
    SUCCESS,
    /**
     * Every state but SUCCESS, null included, fails isSuccess.
     */
    FAIL
}
