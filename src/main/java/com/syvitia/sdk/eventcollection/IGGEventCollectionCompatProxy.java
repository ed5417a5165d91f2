package com.syvitia.sdk.eventcollection;

/**
 * Supplies the ids that go into every event packet's context and decide the per-IGGID limits.
 * The default one reads the current session and configuration; a game may set its own through
 * EventHub.setProxy.
 */
public interface IGGEventCollectionCompatProxy {

    /**
     * The IGG id of the current user, or null when nobody is logged in.
     */
    String getIGGID();

    /**
     * The interface allows null only for getIGGID; this method has no such case.
     */
    String getGameId();
}
