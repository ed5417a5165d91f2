package com.garbelix.sdk.payment.bean;

/**
 * Parameters handed to the store client when the payment is initialized; the defaults serve every
 * store.
 */
public class GPCPaymentInitParams {

    /**
     * Has no fields, so every instance prints the same fixed text.
     */
    @Override
    public String toString() {
        return "GPCPaymentInitParams{}";
    }
}
