package com.syvitia.sdk.payment.service;

/**
 * <p>
 * <code>IGGPaymentDeliveryState</code> defines the delivery state of a purchase reported by the
 * payment gateway.
 * </p>
 */
public enum IGGPaymentDeliveryState {

    /**
     * The item has been delivered to the user.
     */
    DELIVERED,

    /**
     * The gateway is still delivering the item.
     */
    PROCESSING,

    /**
     * The gateway accepted the purchase; the store purchase can be consumed or acknowledged.
     */
    REQUEST_ACK
}
