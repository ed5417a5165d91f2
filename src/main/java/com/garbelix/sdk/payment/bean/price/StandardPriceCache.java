package com.garbelix.sdk.payment.bean.price;

/**
 * A standard price read from the cached card list.
 */
public class StandardPriceCache extends BaseStandardPrice {
}
