/*
 * Stand-in for the Amazon Appstore SDK's Receipt (com.amazon.device.iap; Amazon's own
 * download, not Maven Central): a purchase of an item, by its receipt id.
 */
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the SDK's Receipt, which works out isCanceled from a cancel date, this stub takes a plain
 * flag and keeps no dates.
 */
public final class Receipt {

    public enum ProductType {
        CONSUMABLE,
        ENTITLED,
        SUBSCRIPTION
    }

    private final String mReceiptId;
    private final String mSku;
    private final ProductType mProductType;
    private final boolean mCanceled;

    public Receipt(String receiptId, String sku, ProductType productType, boolean canceled) {
        mReceiptId = receiptId;
        mSku = sku;
        mProductType = productType;
        mCanceled = canceled;
    }

    public String getReceiptId() {
        return mReceiptId;
    }

    public String getSku() {
        return mSku;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("receiptId", mReceiptId);
            json.put("sku", mSku);
            json.put("itemType", mProductType);
            json.put("isCanceled", mCanceled);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
