package com.garbelix.sdk.payment.bean;

/**
 * The purchase parameters the flow hands to a store client, plus the product being replaced when
 * a subscription is changed.
 */
public class GPCPaymentPurchaseParams extends GPCPaymentParams {
    /**
     * Set together with the old purchase token when type is 1; null for an ordinary purchase.
     */
    private String oldProductId;

    public String getOldProductId() {
        return oldProductId;
    }

    public void setOldProductId(String oldProductId) {
        this.oldProductId = oldProductId;
    }
}
