package com.garbelix.sdk.payment.flow.cache;

/**
 * Where the cached items came from: nothing loaded yet, the cached card list, or the network.
 */
public enum ITEMS_SOURCE {
    /**
     * The state before any load; the other two name the source that delivered the items.
     */
    NONE,
    LOADED_FROM_CACHE,
    LOADED_FROM_NETWORK
}
