package com.garbelix.gamecommunity;

import android.app.Activity;

import java.util.Map;

/**
 * The game's community pages (OperationsSDK.gameCommunity()).
 */
public interface GameCommunity {

    /**
     * communityId may be empty for the game's default community.
     */
    void showPanel(Activity activity, String communityId);

    void showPanelWithPayload(Activity activity, String communityId, Map<String, String> payload);
}
