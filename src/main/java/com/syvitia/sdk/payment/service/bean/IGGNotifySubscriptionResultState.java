package com.syvitia.sdk.payment.service.bean;

/**
 * <p>
 * <code>IGGNotifySubscriptionResultState</code> defines the state of notify subscription result.
 * </p>
 */
public enum IGGNotifySubscriptionResultState {

    /**
     * Success
     */
    SUCCESS,

    /**
     * Fail
     */
    FAIL;
}
