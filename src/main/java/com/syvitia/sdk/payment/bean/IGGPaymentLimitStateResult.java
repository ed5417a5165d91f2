package com.syvitia.sdk.payment.bean;

/**
 * One limit state returned by the payment hub: the kind of limitation, whether it applies, and
 * the server's message about it.
 */
public class IGGPaymentLimitStateResult {
    /**
     * Null until set; limit says whether this limitation is in force.
     */
    private IGGPaymentPurchaseLimitation limitation;
    /**
     * Defaults to false, so an unset result reads as not limited.
     */
    private boolean limit;
    private String message;

    public IGGPaymentPurchaseLimitation getLimitation() {
        return limitation;
    }

    public void setLimitation(IGGPaymentPurchaseLimitation limitation) {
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
