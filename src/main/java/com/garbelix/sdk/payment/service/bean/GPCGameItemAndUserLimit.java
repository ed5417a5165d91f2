package com.garbelix.sdk.payment.service.bean;

import com.garbelix.sdk.payment.bean.GPCGameItem;

import java.util.List;

/**
 * The subscription items, the in-app items and the user's purchase limit (a bit mask of
 * GPCPaymentPurchaseLimitation values) of one load; the lists are kept as passed in.
 */
public class GPCGameItemAndUserLimit {

    private List<GPCGameItem> gameSubItems;
    private List<GPCGameItem> gameItems;
    /**
     * A bit mask, so several limitations can hold at once; test single bits with & rather than
     * comparing with ==.
     */
    private int purchaseLimit;

    /**
     * The lists are stored without copying, so later changes made by the caller show through the
     * getters.
     */
    public GPCGameItemAndUserLimit(List<GPCGameItem> gameSubItems, List<GPCGameItem> gameItems, int purchaseLimit) {
        this.gameSubItems = gameSubItems;
        this.gameItems = gameItems;
        this.purchaseLimit = purchaseLimit;
    }

    public List<GPCGameItem> getGameSubItems() {
        return gameSubItems;
    }

    public List<GPCGameItem> getGameItems() {
        return gameItems;
    }

    public int getPurchaseLimit() {
        return purchaseLimit;
    }
}
