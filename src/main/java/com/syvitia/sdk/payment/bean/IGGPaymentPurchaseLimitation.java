package com.syvitia.sdk.payment.bean;

/**
 * The purchase limitation of a user. The values are bits, so several limitations can be combined
 * into one purchase limit.
 */
public enum IGGPaymentPurchaseLimitation {
    /**
     * None is 0, so it adds nothing when combined with other limitations.
     */
    IGGPaymentPurchaseLimitationNone(0),
    IGGPaymentPurchaseLimitationUser(1),
    IGGPaymentPurchaseLimitationRunOutOfQuota(1 << 1),
    /**
     * For example, User and Device combine to 1 | 4 = 5.
     */
    IGGPaymentPurchaseLimitationDevice(1 << 2);

    private final int value;

    IGGPaymentPurchaseLimitation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
