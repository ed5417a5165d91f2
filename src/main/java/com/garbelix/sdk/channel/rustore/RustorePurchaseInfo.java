package com.garbelix.sdk.channel.rustore;

/**
 * A RuStore purchase in the payment client's terms. RuStore has no purchase token, so the
 * purchase id stands for it; state uses the Play Billing values (1 purchased, 2 pending), and a
 * confirmed purchase counts as acknowledged.
 */
public class RustorePurchaseInfo {
    private String itemType;
    private String orderId;
    private String purchaseId;
    private String sku;
    /**
     * Milliseconds since the epoch, or 0 when RuStore gave no time.
     */
    private long purchaseTime;
    private String developerPayload;
    private int state;
    private boolean acknowledged;

    public RustorePurchaseInfo(String itemType, String orderId, String purchaseId, String sku, long purchaseTime,
                               String developerPayload, int state, boolean acknowledged) {
        this.itemType = itemType;
        this.orderId = orderId;
        this.purchaseId = purchaseId;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.state = state;
        this.acknowledged = acknowledged;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Callers asking for a token get the purchase id, which is what consumeAsync and
     * getPurchaseInfoById take.
     */
    public String getToken() {
        return purchaseId;
    }

    /**
     * RuStore renews subscriptions until they are cancelled.
     */
    public boolean isAutoRenewing() {
        // Follows from the item type alone, not from any subscription state RuStore reports.
        return "subs".equals(itemType);
    }

    public int getState() {
        return state;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
