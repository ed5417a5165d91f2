package com.garbelix.sdk.payment.bean;

/**
 * Why the user may not buy now. Each value is its own bit, so several limits combine into one mask
 * (User | Device is the "both" value 3).
 */
public enum GPCPaymentPurchaseLimitation {
    GPCPaymentPurchaseLimitationNone(0),
    GPCPaymentPurchaseLimitationUser(1),
    GPCPaymentPurchaseLimitationDevice(2),
    /**
     * Every value is a power of two, so a new limitation needs the next free bit (8) to stay
     * combinable in a mask.
     */
    GPCPaymentPurchaseLimitationRunOutOfQuota(4);

    private final int value;

    GPCPaymentPurchaseLimitation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
