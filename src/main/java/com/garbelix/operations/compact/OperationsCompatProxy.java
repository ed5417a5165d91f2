package com.garbelix.operations.compact;

import android.os.Handler;
import android.os.Message;

/**
 * What the host (the game's login SDK) lends the Operations SDK: the ids of the current game and
 * user, the signing key, a web SSO token, and a way to post global messages back.
 */
public interface OperationsCompatProxy {

    String getGameId();

    String getSecretKey();

    String getUserId();

    /**
     * Asks the host for a web SSO token; the listener is completed exactly once.
     */
    void getSSOTokenForWeb(GetWebSSOTokenListener listener);

    /**
     * Posts a message to the host's global message centre; true when it was taken.
     */
    boolean postGlobalMessage(Message msg, Handler.Callback callback);

    /**
     * A failure still calls onComplete with an empty token, so check errorMessage before using the
     * token.
     */
    interface GetWebSSOTokenListener {
        /**
         * @param errorMessage why no token came, or null
         * @param ssoToken     the token, empty on failure
         */
        void onComplete(String errorMessage, String ssoToken);
    }
}
