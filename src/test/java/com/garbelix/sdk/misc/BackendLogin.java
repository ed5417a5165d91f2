package com.garbelix.sdk.misc;

import com.garbelix.sdk.GPCModules;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;

import org.json.JSONObject;

import backend.GameBackendStandIn;

/** A new account of the backend stand-in as the current session (with its web SSO token). */
public final class BackendLogin {

    /** Returns the account's "gameId/userId", the key of the stand-in's per-user state. */
    public static String login() throws Exception {
        String sso = GameBackendStandIn.addLoggedInUser(GPCModules.GAME_ID);
        GameBackendStandIn.Account account = GameBackendStandIn.SSO_TOKENS.get(sso);
        long now = System.currentTimeMillis() / 1000;
        GPCSSOToken token = GPCSSOToken.createFormJsonForAccessKeyReponse(account.accessToken,
                new JSONObject().put("sso_token", sso).put("create_at", now).put("expires_at", now + 7200));
        GPCSessionManager.sharedInstance().quickCreate(GPCSDKConstant.GPCLoginType.GUEST, String.valueOf(account.id),
                account.accessToken, false, "", "", "", token);
        return GPCModules.GAME_ID + "/" + account.id;
    }
}
