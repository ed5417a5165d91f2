/*
 * Stand-in for play-services-games-v2's Player (Google's repository only): a Play Games player,
 * with the members this project reads.
 */
package com.google.android.gms.games;

public class Player {

    private final String mPlayerId;
    private final String mDisplayName;
    private final String mTitle;
    private final long mRetrievedTimestamp;

    public Player(String playerId, String displayName, String title, long retrievedTimestamp) {
        mPlayerId = playerId;
        mDisplayName = displayName;
        mTitle = title;
        mRetrievedTimestamp = retrievedTimestamp;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getRetrievedTimestamp() {
        return mRetrievedTimestamp;
    }
}
