/*
 * Immutable holder for the three identifiers of a completed RuStore payment, set once through the
 * constructor and read back through getters; the constructor does no checks, so any of them may be
 * null.
 */
package com.garbelix.sdk.channel.rustore;

/**
 * A payment RuStore completed: its purchase, order and product.
 */
public class RustorePurchaseResultInfo {
    private final String purchaseId;
    private final String orderId;
    private final String productId;

    public RustorePurchaseResultInfo(String purchaseId, String orderId, String productId) {
        this.purchaseId = purchaseId;
        this.orderId = orderId;
        this.productId = productId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
}
