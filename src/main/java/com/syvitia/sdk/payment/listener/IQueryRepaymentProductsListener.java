package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGProduct;

import java.util.List;

/**
 * Receives the repayment products and whether the store holds an order for one of them.
 */
public interface IQueryRepaymentProductsListener {

    /**
     * Check the exception before relying on hasOrder or the products.
     */
    void onQueried(IGGException exception, boolean hasOrder, List<IGGProduct> products);
}
