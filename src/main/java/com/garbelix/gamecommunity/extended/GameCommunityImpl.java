package com.garbelix.gamecommunity.extended;

import android.app.Activity;

import com.garbelix.gamecommunity.GameCommunity;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.util.LogUtils;
import com.garbelix.webapp.extended.WebApp;

import java.util.Map;

/**
 * Opens a community page through the shared web app screen, with the user's SSO token and game
 * id.
 */
public class GameCommunityImpl implements GameCommunity {

    private static final String TAG = "GameCommunityImpl";

    public static final String WEB_APP_ID = "game_community";

    private final WebApp webApp;

    public GameCommunityImpl(WebApp webApp) {
        this.webApp = webApp;
    }

    @Override
    public void showPanel(Activity activity, String communityId) {
        showPanelWithPayload(activity, communityId, null);
    }

    @Override
    public void showPanelWithPayload(Activity activity, String communityId, Map<String, String> payload) {
        String url = APIHelperKt.gameCommunity(communityId, null);
        LogUtils.d(TAG, "showPanel url:" + url);
        webApp.open(activity, WEB_APP_ID, url, payload, null, 3);
    }
}
