package com.garbelix.sdk.payment.service.bean;

import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;

/**
 * The gateway's view of a subscription about to be bought: whether the user's linked subscription
 * may be changed into it, the promotion offer to use, and the payload of the subscription the user
 * already holds (null when none).
 */
public class GPCCheckSubscriptionResult {
    /**
     * Stays false until set, so a result the gateway never marked changeable forbids changing the
     * linked subscription.
     */
    private boolean changeable;
    /**
     * The tag and token stay null until set, so a missing promotion offer reads as null rather
     * than as an empty value.
     */
    private String promotionTag;
    private String promotionToken;
    /**
     * Null until set; it is only meaningful together with changeable.
     */
    private String linkedProductId;
    private GPCSubscriptionPayload subscriptionPayload;

    public boolean isChangeable() {
        return changeable;
    }

    public void setChangeable(boolean changeable) {
        this.changeable = changeable;
    }

    public String getPromotionTag() {
        return promotionTag;
    }

    public void setPromotionTag(String promotionTag) {
        this.promotionTag = promotionTag;
    }

    public String getPromotionToken() {
        return promotionToken;
    }

    public void setPromotionToken(String promotionToken) {
        this.promotionToken = promotionToken;
    }

    public String getLinkedProductId() {
        return linkedProductId;
    }

    public void setLinkedProductId(String linkedProductId) {
        this.linkedProductId = linkedProductId;
    }

    public GPCSubscriptionPayload getSubscriptionPayload() {
        return subscriptionPayload;
    }

    public void setSubscriptionPayload(GPCSubscriptionPayload subscriptionPayload) {
        this.subscriptionPayload = subscriptionPayload;
    }
}
