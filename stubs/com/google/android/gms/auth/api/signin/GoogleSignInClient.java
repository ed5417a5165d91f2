/*
 * Stand-in for play-services-auth's GoogleSignInClient (Google's repository only). Only the
 * members this project calls: the sign-in screen's intent, and sign-out, which forgets the
 * signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context mContext;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mContext = context;
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(mContext.getPackageName())
                .putExtra("serverClientId", mOptions.serverClientId)
                .putExtra("requestEmail", mOptions.requestEmail);
    }

    public Task<Void> signOut() {
        GoogleSignIn.sSignedInAccount = null;
        return Tasks.forResult(null);
    }
}
