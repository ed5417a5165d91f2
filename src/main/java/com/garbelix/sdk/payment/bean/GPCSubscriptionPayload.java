package com.garbelix.sdk.payment.bean;

import com.syvitia.sdk.payment.bean.IGGPaymentPayload;

/**
 * A subscription the user holds: when it expires (seconds, as the gateway gives it) and the
 * payment payload (character, server, custom values) it was bought with.
 */
public class GPCSubscriptionPayload {
    /**
     * In seconds, so multiply by 1000 before comparing with System.currentTimeMillis(): 1700000000
     * becomes 1700000000000. It is 0 until set.
     */
    private long expiredAt;
    private IGGPaymentPayload associatedPaymentPayload;

    public long getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }

    public IGGPaymentPayload getAssociatedPaymentPayload() {
        // Null until set.
        return associatedPaymentPayload;
    }

    public void setAssociatedPaymentPayload(IGGPaymentPayload associatedPaymentPayload) {
        this.associatedPaymentPayload = associatedPaymentPayload;
    }
}
