/*
 * Stand-in for Google Play Billing Library's QueryProductDetailsResult (com.android.billingclient:billing, served
 * only from Google's repository). The product details found for a query.
 */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {

    private final List<ProductDetails> mProductDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        mProductDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return mProductDetailsList;
    }
}
