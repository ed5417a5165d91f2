package com.garbelix.sdk.eventcollection;

/**
 * Supplies the ids that go into every event packet's context and decide the per-IGGID limits.
 * The default one reads the current session and configuration; a game may set its own through
 * EventHub.setProxy.
 */
public interface GPCEventCollectionCompatProxy {

    /**
     * The IGG id of the current user, or null when nobody is logged in.
     */
    String getUserID();

    /**
     * The default proxy reads this from the current configuration on each call, not from the
     * session.
     */
    String getGameId();
}
