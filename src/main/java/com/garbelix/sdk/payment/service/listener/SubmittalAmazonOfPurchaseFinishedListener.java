package com.garbelix.sdk.payment.service.listener;

/**
 * Receives the gateway's answer to an Amazon receipt: whether it was taken, and whether it was
 * delivered now (false for a receipt already delivered before).
 */
public interface SubmittalAmazonOfPurchaseFinishedListener {
    /**
     * receiptId lets the caller match this answer to the receipt it submitted.
     */
    void onPurchaseSubmittalFinished(boolean isSubmit, boolean isGetReceipt, String receiptId);
}
