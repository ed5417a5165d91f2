package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.sdk.payment.bean.IGGProduct;

import java.util.List;

/**
 * Receives the repayment products and whether one of them already has a purchase in the store.
 */
public interface IQueryRepaymentProductsListener {
    /**
     * A true flag means a store purchase already exists for one of the products.
     */
    void onQueried(GPCException exception, boolean hasPurchasedProduct, List<IGGProduct> products);
}
