package com.garbelix.sdk.misc;

import com.garbelix.sdk.GPCModules;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;

import org.json.JSONObject;

import java.util.UUID;

import backend.GameBackendStandIn;

/** A new account of the backend stand-in as the current session (with its web SSO token). */
public final class BackendLogin {

    /** Returns the account's "gameId/userId", the key of the stand-in's per-user state. */
    public static String login() throws Exception {
        // A random device id makes each login a new guest account.
        String accessToken = GameBackendStandIn.signInGuest(GPCModules.GAME_ID, UUID.randomUUID().toString());
        String sso = GameBackendStandIn.ssoTokenFor(accessToken);
        GameBackendStandIn.Account account = GameBackendStandIn.accountOf(accessToken);
        // Seconds, not milliseconds. The token expires 7200 s, or two hours, after creation.
        long now = System.currentTimeMillis() / 1000;
        GPCSSOToken token = GPCSSOToken.createFormJsonForAccessKeyReponse(account.accessToken,
                new JSONObject().put("sso_token", sso).put("create_at", now).put("expires_at", now + 7200));
        GPCSessionManager.sharedInstance().quickCreate(GPCSDKConstant.GPCLoginType.GUEST, String.valueOf(account.id),
                account.accessToken, false, "", "", "", token);
        return GPCModules.GAME_ID + "/" + account.id;
    }
}
