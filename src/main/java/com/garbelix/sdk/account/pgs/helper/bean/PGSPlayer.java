/*
 * Mutable bean of a Play Games player's id, display name, title and retrieval timestamp, filled by
 * PGSClient.getPlayer from the Play Games Player; fields are public as well as reachable through
 * the getters and setters.
 */
package com.garbelix.sdk.account.pgs.helper.bean;

public class PGSPlayer {
    public String displayName;

    public String playerId;

    public String title;


    /**
     * Copied as given from Player.getRetrievedTimestamp; 0 until set.
     */
    public long retrievedTimestamp;



    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }

    public void setRetrievedTimestamp(long retrievedTimestamp) {
        this.retrievedTimestamp = retrievedTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
