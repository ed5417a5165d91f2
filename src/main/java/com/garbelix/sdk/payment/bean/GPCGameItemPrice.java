package com.garbelix.sdk.payment.bean;

import com.syvitia.sdk.payment.bean.IGGGameItemPrice;

/**
 * com.syvitia's game item price (amount, original amount, currency) with its pricing contract.
 */
public interface GPCGameItemPrice extends IGGGameItemPrice {
    /**
     * Puts the contract next to com.syvitia's amount fields, so one object gives both the price
     * and its billing terms.
     */
    GPCGameItemPricingContract getPriceContract();
}
