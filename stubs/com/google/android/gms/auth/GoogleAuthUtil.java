/*
 * Stand-in for play-services-auth-base's GoogleAuthUtil (Google's repository only). Only the
 * members this project calls, worked through the framework's AccountManager: getToken finds
 * the "com.google" account of that name and its cached token for the scope. No account means
 * not signed in (GoogleAuthException "BadUsername"); an account without a token for the scope
 * needs the user's consent (UserRecoverableAuthException). A test signs in by adding the
 * account and its token to the AccountManager.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // Unlike the library, a main-thread call is not refused, and no token is ever fetched
        // anew.
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                String token = accountManager.peekAuthToken(account, scope);
                if (token == null) {
                    Intent consent = new Intent(ACTION_CONSENT)
                            .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                            .putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, scope);
                    throw new UserRecoverableAuthException("NeedPermission", consent);
                }
                return token;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }

    @Deprecated
    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
