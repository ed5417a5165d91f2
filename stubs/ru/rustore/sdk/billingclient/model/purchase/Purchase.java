/*
 * Stand-in for Purchase of the RuStore SDK (ru.rustore.sdk, served from RuStore's own repository, not Maven Central).
 */
package ru.rustore.sdk.billingclient.model.purchase;

import ru.rustore.sdk.billingclient.model.product.ProductType;

import java.util.Date;

/**
 * Holds seven fields, unlike the library's Purchase, which also carries amount, currency, quantity
 * and invoice details.
 */
public final class Purchase {
    private final String mPurchaseId;
    private final String mProductId;
    private final ProductType mProductType;
    private final String mOrderId;
    private final Date mPurchaseTime;
    private final String mDeveloperPayload;
    private final PurchaseState mPurchaseState;

    public Purchase(String purchaseId, String productId, ProductType productType, String orderId, Date purchaseTime,
                    String developerPayload, PurchaseState purchaseState) {
        mPurchaseId = purchaseId;
        mProductId = productId;
        mProductType = productType;
        mOrderId = orderId;
        mPurchaseTime = purchaseTime;
        mDeveloperPayload = developerPayload;
        mPurchaseState = purchaseState;
    }

    public String getPurchaseId() {
        return mPurchaseId;
    }

    public String getProductId() {
        return mProductId;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public Date getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public PurchaseState getPurchaseState() {
        return mPurchaseState;
    }
}
