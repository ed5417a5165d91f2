package com.garbelix.sdk.payment;

/**
 * Where a game item's standard price comes from: the card list just loaded from the network, or
 * the cached copy of an earlier answer.
 */
public enum GPCGameItemPriceSource {
    /**
     * Nothing here records when a cached copy was made.
     */
    GPCGameItemPriceSourceRealTime,
    GPCGameItemPriceSourceCache
}
