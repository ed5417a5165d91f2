/*
 * Stand-in for the Amazon Appstore SDK's Product (com.amazon.device.iap; Amazon's own
 * download, not Maven Central): an item of the store's catalogue.
 */
package com.amazon.device.iap.model;

public final class Product {

    private final String mSku;
    private final Receipt.ProductType mProductType;
    private final String mPrice;

    public Product(String sku, Receipt.ProductType productType, String price) {
        mSku = sku;
        mProductType = productType;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public Receipt.ProductType getProductType() {
        return mProductType;
    }

    public String getPrice() {
        return mPrice;
    }
}
