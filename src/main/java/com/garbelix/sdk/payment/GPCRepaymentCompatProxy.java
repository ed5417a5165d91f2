package com.garbelix.sdk.payment;

/**
 * Supplies the user a repayment is made for.
 */
public interface GPCRepaymentCompatProxy {
    /**
     * The default implementation reads this from the current session.
     */
    String getUserId();
}
