package com.garbelix.sdk.payment.service.bean;

/**
 * Whether a QR payment order was paid while waiting; false until set.
 */
public class GPCQRWaitingForPayResult {
    /**
     * A plain field with no synchronization, so threads that write and read it must order
     * themselves.
     */
    private boolean paid;

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
