package com.garbelix.sdk.payment.bean.price;

/**
 * A standard price read from a card list just loaded from the network.
 */
public class StandardPrice extends BaseStandardPrice {
}
