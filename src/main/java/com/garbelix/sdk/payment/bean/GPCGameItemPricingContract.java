package com.garbelix.sdk.payment.bean;

/**
 * The pricing contract (billing period and phases) behind a game item price; standard prices have
 * none.
 */
public interface GPCGameItemPricingContract {
}
