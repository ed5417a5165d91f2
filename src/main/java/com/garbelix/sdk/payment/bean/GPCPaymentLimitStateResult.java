package com.garbelix.sdk.payment.bean;

/**
 * One limit rule of the user as the server reports it: which limitation, whether it applies now,
 * and the message to show.
 */
public class GPCPaymentLimitStateResult {
    /**
     * Starts at None, so a result whose limitation was never set reads as no limitation rather
     * than null. limit starts false and message null.
     */
    private GPCPaymentPurchaseLimitation limitation = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone;
    private boolean limit;
    private String message;

    public GPCPaymentPurchaseLimitation getLimitation() {
        return limitation;
    }

    public void setLimitation(GPCPaymentPurchaseLimitation limitation) {
        this.limitation = limitation;
    }

    public boolean isLimit() {
        return limit;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
