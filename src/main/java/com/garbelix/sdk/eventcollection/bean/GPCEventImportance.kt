package com.garbelix.sdk.eventcollection.bean

/**
 * Values are spaced 1, 4, 7 rather than consecutive, so the gaps are part of the scale and
 * changing them shifts every stored or sent importance.
 */
enum class GPCEventImportance(val value: Int) {
    /**
     * General events
     */
    BASIC(1),
    /**
     * Important events
     */
    IMPORTANT(4),
    /**
     * Crucial events
     */
    CRUCIAL(7);
}
