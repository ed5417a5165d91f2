package com.syvitia.util;

/**
 * A user's sex; it is sent as its ordinal, so the order is part of the protocol.
 */
public enum Sex {
    /**
     * Ordinal 0; add new values only at the end so existing ordinals keep their meaning.
     */
    UNKNOWN,
    MALE,
    FEMALE
}
