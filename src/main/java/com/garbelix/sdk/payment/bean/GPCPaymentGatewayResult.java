package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.service.GPCPaymentDeliveryState;

/**
 * The gateway's answer to a delivered purchase: its delivery state, the game item bought (null
 * when the item is not among the loaded items) and the user it was delivered to.
 */
public class GPCPaymentGatewayResult {
    /**
     * For subscriptions GPCNewPayment sets only the user id, so the delivery state stays null. For
     * in-app items it comes from the gateway.
     */
    private GPCPaymentDeliveryState deliveryState;
    private GPCGameItem item;
    private String userId;

    public GPCPaymentDeliveryState deliveryState() {
        return deliveryState;
    }

    public void setDeliveryState(GPCPaymentDeliveryState deliveryState) {
        this.deliveryState = deliveryState;
    }

    public GPCGameItem getItem() {
        return item;
    }

    /**
     * GPCNewPayment sets the item from the items cache after delivery, replacing whatever the
     * gateway result held.
     */
    public void setItem(GPCGameItem item) {
        this.item = item;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
