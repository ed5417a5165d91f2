/*
 * Carries a notified subscription's state and the user id.
 */
package com.garbelix.sdk.payment.service.bean;

public class GPCNotifySubscriptionResult {
    public GPCNotifySubscriptionResultState state;
    public String userId;

    public boolean isSuccess() {
        // A null state counts as failure.
        return state == GPCNotifySubscriptionResultState.SUCCESS;
    }
}
