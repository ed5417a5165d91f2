package com.garbelix.sdk.payment.service;

/**
 * How far the gateway got with a purchase it accepted: acknowledged, being processed, or the item
 * delivered to the character.
 */
public enum GPCPaymentDeliveryState {
    /**
     * Mapped from the gateway's state values 0, 1 and 2, in this order.
     */
    REQUEST_ACK,
    PROCESSING,
    DELIVERED
}
